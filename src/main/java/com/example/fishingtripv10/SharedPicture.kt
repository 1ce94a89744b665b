/*
 * Immutable picture record holding an id, owner id, owner name and path.
 */
package com.example.fishingtripv10

class SharedPicture(
    val id: String, val owner: String, val ownerName: String, val path: String
)
