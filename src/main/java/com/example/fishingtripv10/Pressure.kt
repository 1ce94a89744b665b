package com.example.fishingtripv10

import kotlin.math.abs
import org.json.JSONObject

/** Turns Open-Meteo's raw hourly pressure into a [PressureInfo] for a trip day. Only the hour-of-day
 *  digits of each `time` entry are read. */
object Pressure {
    /** Parses this forecast's hourly pressure series. Returns null if `"hourly"` is missing or has no data. */
    fun fromResponse(json: JSONObject): PressureInfo? {
        val hourly = json.optJSONObject("hourly") ?: return null
        val time = hourly.optJSONArray("time") ?: return null
        val values = hourly.optJSONArray("pressure_msl") ?: return null
        // parallel arrays from one Open-Meteo response, but don't trust that blindly
        val n = minOf(time.length(), values.length())
        // Null pressures and times without a readable hour are dropped, so pts can be shorter than
        // n.
        val pts = (0 until n).mapNotNull { i ->
            if (values.isNull(i)) return@mapNotNull null
            // "2026-07-21T06:00" -> 6
            val hour = time.getString(i).substringAfter('T').substringBefore(':').toIntOrNull() ?: return@mapNotNull null
            hour to values.getDouble(i)
        }
        if (pts.isEmpty()) return null
        val all = pts.map { it.second }
        // only fishing hours (06-18) count toward the change figure; falls back to the whole day if
        // the hourly series lacks that whole window
        val fishing = pts.filter { it.first in 6..18 }.ifEmpty { pts }
        // This is last minus first in array order. For example, 1012.0 at 06:00 and 1009.5 at
        // 18:00 give -2.5, which is FALLING.
        val change = fishing.last().second - fishing.first().second
        // Checked in order, so a change of ±3 or more hits the fast case first. Anything strictly
        // between -1 and 1 is STEADY.
        val trend = when {
            change >= 3.0 -> PressureTrend.RISING_FAST
            change >= 1.0 -> PressureTrend.RISING
            change <= -3.0 -> PressureTrend.FALLING_FAST
            change <= -1.0 -> PressureTrend.FALLING
            else -> PressureTrend.STEADY
        }
        // The average uses every hour, not just fishing hours. toInt truncates, so 1013.8 becomes
        // 1013.
        val avg = all.average()
        return PressureInfo(
            averageHpa = avg.toInt(),
            minHpa = (all.minOrNull() ?: avg).toInt(),
            maxHpa = (all.maxOrNull() ?: avg).toInt(),
            trend = trend,
            changeHpa = change,
            fishingNote = note(avg, trend),
        )
    }

    /** One short fishing hint from the day's average pressure and its trend. */
    private fun note(averageHpa: Double, trend: PressureTrend) = when {
        // Order matters: fast trends and FALLING win over the pressure level. RISING is reached
        // only when the average is strictly between 1000 and 1030.
        trend == PressureTrend.FALLING_FAST -> tr("Pressure dropping quickly: fish can be on edge, and a front may be close.")
        trend == PressureTrend.RISING_FAST -> tr("Pressure climbing quickly: fishing is often slow for a few hours.")
        trend == PressureTrend.FALLING -> tr("Slowly falling pressure: often a good feeding window.")
        averageHpa >= 1030 -> tr("High, stable pressure: bright conditions, and fish may sit deeper.")
        averageHpa <= 1000 -> tr("Low pressure: unsettled weather, so expect changeable bites.")
        trend == PressureTrend.RISING -> tr("Pressure recovering: bites usually improve once it levels off.")
        // Here the average is already between 1000 and 1030, so only 1003–1027 gets this note.
        abs(averageHpa - 1015) <= 12 -> tr("Normal, steady pressure: reliable conditions.")
        else -> tr("Steady pressure.")
    }
}
