/*
 * Builds a one-day weather summary for a coordinate by querying a forecast service over HTTP and
 * turning its JSON into emoji-prefixed text lines, and separately resolves a place name to
 * coordinates. forecastText checks the date, builds the query, fetches it through httpGet, reads
 * the first entry of each daily array, maps the weather code through weatherLabel and appends
 * pressure lines from Pressure.fromResponse. Both base hosts can be replaced through system
 * properties. All calls block the calling thread, each connection waiting up to ten seconds.
 */
package com.example.fishingtripv10

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

// =============================================================================
//  WEATHER + AIR PRESSURE — Open-Meteo (no API key). Returns readable text:
//  the weather-code wording, temperature, rain, wind, sun times and the
//  air pressure with its trend and fishing note (see Pressure).
// =============================================================================
@Throws(IOException::class, JSONException::class)
fun forecastText(lat: Double, lng: Double, date: String): String {
    val d = date.trim()
    // Only the yyyy-MM-dd shape is checked, not whether the day exists; a mismatch throws
    // IllegalArgumentException carrying the translated message.
    require(d.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) { tr("Pick a date first.") }
    // start_date and end_date are the same day, so each daily array is expected to hold at most
    // one value.
    val url = System.getProperty("fishingtrip.forecast", "https://api.open-meteo.com") + "/v1/forecast?latitude=$lat&longitude=$lng" +
        "&daily=weather_code,temperature_2m_max,temperature_2m_min," +
        "precipitation_probability_max,precipitation_sum,wind_speed_10m_max,sunrise,sunset" +
        "&hourly=pressure_msl" +
        "&timezone=auto&start_date=$d&end_date=$d"
    val root = JSONObject(httpGet(url))
    // error() throws IllegalStateException, with the service's reason text appended after the
    // translated hint.
    if (root.optBoolean("error", false))
        error(tr("No forecast for %s. Forecasts reach about 16 days ahead, and a few weeks back.", d) +
            " " + root.optString("reason"))

    val daily = root.getJSONObject("daily")
    // Yields null when the key is missing, the array is empty or its first entry is JSON null, so
    // a missing field only drops its own line.
    fun firstD(key: String): Double? = daily.optJSONArray(key)?.let {
        if (it.length() == 0 || it.isNull(0)) null else it.getDouble(0)
    }
    fun firstS(key: String): String? = daily.optJSONArray(key)?.let {
        if (it.length() == 0 || it.isNull(0)) null else it.getString(0)
    }

    val (icon, wording) = weatherLabel(firstD("weather_code")?.toInt() ?: -1)
    val lines = mutableListOf("$icon $wording")
    val lo = firstD("temperature_2m_min"); val hi = firstD("temperature_2m_max")
    if (lo != null && hi != null) lines.add("🌡️ " + tr("%s° to %s° C", Math.round(lo), Math.round(hi)))
    val rain = firstD("precipitation_probability_max"); val mm = firstD("precipitation_sum")
    // Either value alone is enough; a chance of 40.4 with no sum prints "40%" and "0.0 mm".
    // Locale.US keeps the decimal point a dot.
    if (rain != null || mm != null)
        lines.add("💧 " + tr("Rain chance %s, %s mm",
            if (rain != null) "${Math.round(rain)}%" else "?",
            String.format(Locale.US, "%.1f", mm ?: 0.0)))
    firstD("wind_speed_10m_max")?.let { lines.add("💨 " + tr("Wind up to %s km/h", Math.round(it))) }
    // Keeps the clock part after the 'T'; a value without 'T' is kept whole.
    val sunrise = firstS("sunrise")?.substringAfter('T')
    val sunset = firstS("sunset")?.substringAfter('T')
    if (sunrise != null && sunset != null)
        lines.add("🌅 " + tr("Sunrise %s", sunrise) + "  ·  " + tr("Sunset %s", sunset))

    val p = Pressure.fromResponse(root)
    if (p != null) {
        lines.add("🧭 " + tr("Air pressure %s hPa", p.averageHpa) + "  " +
            p.trend.arrow + " " + p.trend.label + "  (" + tr("%s to %s", p.minHpa, p.maxHpa) + ")")
        lines.add(p.fishingNote)
    }
    return lines.joinToString("\n")
}

// Geocode a place name.
// Returns (lat, lng) or null if nothing matched.
@Throws(IOException::class, JSONException::class)
fun geocode(name: String): Pair<Double, Double>? {
    val url = System.getProperty("fishingtrip.geocoding", "https://geocoding-api.open-meteo.com") + "/v1/search?name=" +
        URLEncoder.encode(name.trim(), "UTF-8") + "&count=1&language=en&format=json"
    // A missing or empty "results" array means no match, so null is returned instead of throwing.
    val results = JSONObject(httpGet(url)).optJSONArray("results") ?: return null
    if (results.length() == 0) return null
    val r = results.getJSONObject(0)
    return Pair(r.getDouble("latitude"), r.getDouble("longitude"))
}

@Throws(IOException::class)
private fun httpGet(url: String): String {
    val c = URL(url).openConnection() as HttpURLConnection
    c.connectTimeout = 10000; c.readTimeout = 10000
    c.setRequestProperty("User-Agent", "FishingTripPlanner/1.0")
    val code = c.responseCode
    // Non-2xx bodies are still read from errorStream, which lets forecastText inspect the
    // service's error JSON; a null stream becomes IOException.
    val stream = (if (code in 200..299) c.inputStream else c.errorStream)
        ?: throw IOException("No response")
    return stream.bufferedReader().use { it.readText() }
}

/**
 * Any code not listed, including the -1 used for a missing code, gets the unknown label.
 */
private fun weatherLabel(code: Int): Pair<String, String> = when (code) {
    0 -> "☀️" to tr("Clear sky")
    1 -> "🌤️" to tr("Mostly clear")
    2 -> "⛅" to tr("Partly cloudy")
    3 -> "☁️" to tr("Overcast")
    45, 48 -> "🌫️" to tr("Fog")
    51, 53, 55 -> "🌦️" to tr("Drizzle")
    56, 57 -> "🌧️" to tr("Freezing drizzle")
    61, 63, 65 -> "🌧️" to tr("Rain")
    66, 67 -> "🌧️" to tr("Freezing rain")
    71, 73, 75, 77 -> "❄️" to tr("Snow")
    80, 81, 82 -> "🌦️" to tr("Rain showers")
    85, 86 -> "🌨️" to tr("Snow showers")
    95 -> "⛈️" to tr("Thunderstorm")
    96, 99 -> "⛈️" to tr("Thunderstorm with hail")
    else -> "🌡️" to tr("Weather unknown")
}
