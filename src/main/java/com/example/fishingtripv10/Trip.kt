package com.example.fishingtripv10

// One saved fishing trip (date, place, a chosen reminder setting, and where it is on the map
// if known).
class Trip(
    val id: String,
    var place: String = "",
    var date: String = "",
    var remind: Int = REMIND_DAY_BEFORE, // reminder setting
    var lat: Double? = null,      // where the trip is on the map,
    var lng: Double? = null,      //   or null if unknown
    var outcome: Int = 0,         // how the trip went
)
