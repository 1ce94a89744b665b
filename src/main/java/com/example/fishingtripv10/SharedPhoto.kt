/*
 * Immutable photo record tied to trip and venue strings; note defaults empty.
 */
package com.example.fishingtripv10

class SharedPhoto(
    val id: String,
    val file: String,
    val owner: String,
    val taken: Long,
    val hasTime: Boolean,
    val trip: String,
    val venue: String,
    val note: String = ""
)
