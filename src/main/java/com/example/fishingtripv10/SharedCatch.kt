/*
 * Immutable catch record with owner id, owner name and optional photo path.
 */
package com.example.fishingtripv10

class SharedCatch(
    val id: String, val owner: String, val ownerName: String,
    val species: String, val lengthCm: Double, val weightKg: Double, val photoPath: String?
)
