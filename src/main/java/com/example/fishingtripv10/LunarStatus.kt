package com.example.fishingtripv10

import java.util.Date

/** Moon phase details for a date, with a fishing rating and note. */
data class LunarStatus(
    val phase: MoonPhaseName,
    val illuminationPercent: Int,
    val ageDays: Double,
    /** True between new moon and full moon, i.e. the bright part is growing. */
    val isWaxing: Boolean,
    val nextNewMoon: Date,
    val nextFullMoon: Date,
    val fishingRating: Int,
    val fishingNote: String,
) {
    /**
     * The label follows isWaxing and passes through tr like the other screen text.
     */
    val trend: String get() = if (isWaxing) tr("Waxing") else tr("Waning")
}
