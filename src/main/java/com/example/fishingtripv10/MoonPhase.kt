package com.example.fishingtripv10

import java.util.Calendar
import java.util.Date
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min

/**
 * The maths behind the moon page.
 *
 * The calculation only needs two things: the date of one known new moon, and how long a
 * synodic month is. It works on the Julian date so the numbers are plain arithmetic.
 */
object MoonPhase {

    // Julian date of a known new moon.
    private const val REFERENCE_NEW_MOON_JD = 2451550.1
    /**
     * The mean synodic month in days. One full cycle of phase fractions spans this many days.
     */
    const val SYNODIC_MONTH = 29.530588853

    private const val MS_PER_DAY = 86_400_000.0
    // 1970-01-01 00:00 UT.
    private const val UNIX_EPOCH_JD = 2440587.5

    fun statusFor(day: Calendar): LunarStatus {
        // The value is for a date, sampled at noon of that day.
        val dayAtNoon = (day.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Every time on the same calendar day gives the same result, because it is taken at noon
        // in the Calendar's time zone.
        val instant = dayAtNoon.timeInMillis
        val age = ageAt(instant)
        // A fraction of the cycle in [0, 1), on the same scale as MoonDiscView.cycle.
        val phase = age / SYNODIC_MONTH

        // Half the disc is lit at the quarters.
        val illumination = ((1.0 - cos(2 * PI * phase)) / 2.0 * 100).toInt().coerceIn(0, 100)
        val waxing = phase < 0.5

        val name = when {
            // The new moon band wraps around 0, covering 0.03 of the cycle on either side.
            phase < 0.03 || phase >= 0.97 -> MoonPhaseName.NEW_MOON
            phase < 0.22 -> MoonPhaseName.WAXING_CRESCENT
            phase < 0.28 -> MoonPhaseName.FIRST_QUARTER
            phase < 0.47 -> MoonPhaseName.WAXING_GIBBOUS
            phase < 0.53 -> MoonPhaseName.FULL_MOON
            phase < 0.72 -> MoonPhaseName.WANING_GIBBOUS
            phase < 0.78 -> MoonPhaseName.LAST_QUARTER
            else -> MoonPhaseName.WANING_CRESCENT
        }

        // The rating is highest near a new or full moon and lowest at the quarters.
        val nearestSyzygy = min(min(age, SYNODIC_MONTH - age), abs(age - SYNODIC_MONTH / 2))
        // This is the distance in days to the nearest new or full moon. For example, age 7.4 gives
        // min(7.4, 22.13, 7.365) = 7.365, which is rating 1.
        val rating = when {
            nearestSyzygy <= 1.5 -> 5
            nearestSyzygy <= 3.0 -> 4
            nearestSyzygy <= 5.0 -> 3
            nearestSyzygy <= 6.5 -> 2
            else -> 1
        }
        val note = when (rating) {
            5 -> tr("Peak lunar influence: fish are often most active around dawn and dusk.")
            4 -> tr("Strong lunar influence, close to a new or full moon.")
            3 -> tr("Moderate lunar influence.")
            2 -> tr("Weak lunar influence.")
            else -> tr("Quarter moon: the lunar influence is at its lowest.")
        }

        return LunarStatus(
            phase = name,
            illuminationPercent = illumination,
            ageDays = age,
            isWaxing = waxing,
            nextNewMoon = dateOfNext(instant, 0.0),
            nextFullMoon = dateOfNext(instant, 0.5),
            fishingRating = rating,
            fishingNote = note
        )
    }

    /** The next time the moon reaches this fraction of its cycle, as a date. */
    private fun dateOfNext(fromMillis: Long, targetFraction: Double): Date {
        val currentAge = ageAt(fromMillis)
        var wait = targetFraction * SYNODIC_MONTH - currentAge
        // A target already reached in this cycle, or hit exactly, moves one month on, so the
        // result is always later than fromMillis.
        if (wait <= 0) wait += SYNODIC_MONTH
        return Date(fromMillis + (wait * MS_PER_DAY).toLong())
    }

    /** Days since the last new moon, between 0 and one synodic month. */
    private fun ageAt(millis: Long): Double {
        // Converts epoch milliseconds to a Julian date: 0 ms gives 2440587.5.
        val jd = millis / MS_PER_DAY + UNIX_EPOCH_JD
        val age = (jd - REFERENCE_NEW_MOON_JD) % SYNODIC_MONTH
        // Dates before the reference give a negative remainder from %, so one month is added to
        // keep the age in [0, SYNODIC_MONTH).
        return if (age < 0) age + SYNODIC_MONTH else age
    }
}
