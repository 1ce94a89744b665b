package com.example.fishingtripv10

/** A day's pressure summary: average, range, trend, change over the fishing hours and a short note. */
data class PressureInfo(
    val averageHpa: Int,
    val minHpa: Int,
    val maxHpa: Int,
    val trend: PressureTrend,
    val changeHpa: Double,
    val fishingNote: String,
)
