package com.example.fishingtripv10

/** A photo added to one of my trips: a file in tripPhotoDir(), and where it was copied from. */
class TripPhoto(
    val id: String,
    val tripId: String,
    val file: String,
    val taken: Long,
    val hasTime: Boolean,
    val source: String,
)
