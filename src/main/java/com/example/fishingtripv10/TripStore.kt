/*
 * Converts the app's trips, catches, trip photos and received photos to and from JSON arrays, each
 * stored as one string in SharedPreferences under its own key. Each save function rebuilds the
 * whole array from the given list and overwrites the key, so callers pass the full current list
 * every time. Each load function parses the array back, and returns an empty mutable list when the
 * key is missing or the string fails to parse. Trips can also be built from older flat preference
 * keys when no "trips" array exists yet.
 */
package com.example.fishingtripv10

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

// ---- Trip JSON helpers ----
fun tripToJson(t: Trip): JSONObject = JSONObject().apply {
    put("id", t.id)
    put("place", t.place)
    put("date", t.date)
    put("remind", t.remind)
    // A zero outcome is left out, and tripFromJson reads a missing "outcome" back as 0, so the
    // value round-trips either way.
    if (t.outcome != 0) put("outcome", t.outcome)
    // coordinates are only stored as a pair
    val lat = t.lat
    val lng = t.lng
    if (lat != null && lng != null) {
        put("lat", lat)
        put("lng", lng)
    }
}

/**
 * Accepts partial or older objects: an empty id gets a fresh random UUID, a blank "place" falls
 * back to "name", a missing "remind" becomes REMIND_DAY_BEFORE, and each coordinate is null when
 * its key is absent.
 */
fun tripFromJson(o: JSONObject): Trip = Trip(
    id = o.optString("id").ifEmpty { UUID.randomUUID().toString() },
    place = o.optString("place").ifBlank { o.optString("name") },
    date = o.optString("date"),
    remind = o.optInt("remind", REMIND_DAY_BEFORE),
    lat = if (o.has("lat")) o.getDouble("lat") else null,
    lng = if (o.has("lng")) o.getDouble("lng") else null,
    outcome = o.optInt("outcome", 0)
)

// ---- Trip persistence, with migration from the old single-trip keys ----
fun saveTripsTo(prefs: android.content.SharedPreferences, trips: List<Trip>) {
    val arr = JSONArray()
    for (t in trips) arr.put(tripToJson(t))
    // apply() updates the in-memory preferences at once and writes to disk in the background, so a
    // load right after a save sees the new list.
    prefs.edit().putString("trips", arr.toString()).apply()
}

fun loadTripsFrom(prefs: android.content.SharedPreferences): MutableList<Trip> {
    val raw = prefs.getString("trips", null)
    if (raw == null) {
        // migrate any trip stored under the old single-trip keys
        for (k in listOf("name", "place", "date")) {
            // The first old key found triggers the migration and returns, so exactly one trip is
            // built however many of "name", "place" and "date" exist; "place" wins over "name",
            // and a missing date becomes today's date as yyyy-MM-dd.
            if (prefs.contains(k)) {
                var p = prefs.getString("place", "") ?: ""
                if (p.isBlank()) p = prefs.getString("name", "") ?: ""
                val d = prefs.getString("date", null)
                    ?: SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                // The migrated trip is returned but not written under "trips" here, so this branch
                // runs on each load until saveTripsTo stores an array.
                return mutableListOf(Trip(UUID.randomUUID().toString(), p, d))
            }
        }
        return mutableListOf()
    }
    // Any exception while parsing, including one malformed element, drops the whole list and
    // returns it empty.
    return try {
        val arr = JSONArray(raw)
        val out = mutableListOf<Trip>()
        for (i in 0 until arr.length()) out.add(tripFromJson(arr.getJSONObject(i)))
        out
    } catch (_: Exception) { mutableListOf() }
}

// ---- Catch JSON helpers ----
fun saveCatchesTo(prefs: android.content.SharedPreferences, list: List<Catch>) {
    val arr = JSONArray()
    // lengthCm is stored as "length" and weightKg as "weight"; the loader reads the same names.
    for (c in list) arr.put(
        JSONObject().put("id", c.id).put("species", c.species)
            .put("length", c.lengthCm).put("weight", c.weightKg)
            .put("place", c.place).put("date", c.date)
            .put("photo", c.photo)
    )
    prefs.edit().putString("catches", arr.toString()).apply()
}

fun loadCatchesFrom(prefs: android.content.SharedPreferences): MutableList<Catch> {
    val raw = prefs.getString("catches", null) ?: return mutableListOf()
    return try {
        val arr = JSONArray(raw)
        val out = mutableListOf<Catch>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            out.add(
                Catch(
                    id = o.optString("id").ifEmpty { UUID.randomUUID().toString() },
                    species = o.optString("species"),
                    lengthCm = o.optDouble("length", 0.0),
                    weightKg = o.optDouble("weight", 0.0),
                    place = o.optString("place"),
                    date = o.optString("date"),
                    photo = o.optString("photo")  // "" if no photo attached
                )
            )
        }
        out
    } catch (_: Exception) { mutableListOf() }
}

// ---- Trip-photo persistence (the photos stored for a trip) ----
fun saveTripPhotosTo(prefs: android.content.SharedPreferences, list: List<TripPhoto>) {
    // Photos for all trips sit in one flat array, and each object's "tripId" links it to its trip.
    val arr = JSONArray()
    for (p in list) arr.put(
        JSONObject().put("id", p.id).put("tripId", p.tripId).put("file", p.file)
            .put("taken", p.taken).put("hasTime", p.hasTime).put("source", p.source)
    )
    prefs.edit().putString("trip_photos", arr.toString()).apply()
}

fun loadTripPhotosFrom(prefs: android.content.SharedPreferences): MutableList<TripPhoto> {
    val raw = prefs.getString("trip_photos", null) ?: return mutableListOf()
    return try {
        val arr = JSONArray(raw)
        val out = mutableListOf<TripPhoto>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            out.add(
                TripPhoto(
                    id = o.optString("id"), tripId = o.optString("tripId"),
                    file = o.optString("file"), taken = o.optLong("taken", 0L),
                    hasTime = o.optBoolean("hasTime", false), source = o.optString("source")
                )
            )
        }
        out
    } catch (_: Exception) { mutableListOf() }
}

// ---- Received photos ----
fun saveReceivedTo(prefs: android.content.SharedPreferences, list: List<SharedPhoto>) {
    val arr = JSONArray()
    for (p in list) arr.put(
        JSONObject().put("id", p.id).put("file", p.file).put("owner", p.owner)
            .put("taken", p.taken).put("hasTime", p.hasTime)
            .put("trip", p.trip).put("venue", p.venue).put("note", p.note)
    )
    prefs.edit().putString("received_photos", arr.toString()).apply()
}

fun loadReceivedFrom(prefs: android.content.SharedPreferences): MutableList<SharedPhoto> {
    // Parsing mirrors saveReceivedTo field for field, with 0 and false as the defaults for "taken"
    // and "hasTime".
    val raw = prefs.getString("received_photos", null) ?: return mutableListOf()
    return try {
        val arr = JSONArray(raw)
        val out = mutableListOf<SharedPhoto>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            out.add(
                SharedPhoto(
                    id = o.optString("id"), file = o.optString("file"),
                    owner = o.optString("owner"), taken = o.optLong("taken", 0L),
                    hasTime = o.optBoolean("hasTime", false),
                    trip = o.optString("trip"), venue = o.optString("venue"), note = o.optString("note")
                )
            )
        }
        out
    } catch (_: Exception) { mutableListOf() }
}
