/*
 * Immutable trip record with nullable coordinates and attendee pairs; ownership and attendance are
 * checked against Backend.userId.
 */
package com.example.fishingtripv10

class SharedTrip(
    val id: String, val owner: String, val ownerName: String,
    val place: String, val date: String, val lat: Double?, val lng: Double?,
    val coming: List<Pair<String, String>>, // first = user id
    val outcome: Int = 0
) {
    val mine get() = owner == Backend.userId
    /**
     * Both getters are evaluated on every access, so they follow any change to Backend.userId.
     */
    val iAmComing get() = coming.any { it.first == Backend.userId }
}
