package com.example.fishingtripv10

import android.net.Uri
import java.io.File

/**
 * When hasTime is false, taken is not a real timestamp. uri and file may both be null.
 */
class GalleryItem(
    val key: String,     // unique id
    val uri: Uri?,       // content uri, if any
    val file: File?,     // local file, if any
    val taken: Long,     // when the photo was taken
    val hasTime: Boolean, // whether taken holds a real timestamp
    val trip: String,    // name of its trip
    var venue: String,   // where it was taken (free text)
    val owner: String,   // whose photo it is
    val received: Boolean, // whether it came to us as a friend's photo
    val note: String = "", // note accompanying the photo
)
