/*
 * One catch record; every field except id is mutable and defaults to empty or zero.
 */
package com.example.fishingtripv10

class Catch(
    val id: String,
    var species: String = "",
    var lengthCm: Double = 0.0,
    var weightKg: Double = 0.0,
    var place: String = "",
    var date: String = "",
    var photo: String = ""
)
