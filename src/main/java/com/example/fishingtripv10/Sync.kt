package com.example.fishingtripv10

import android.widget.Toast
import org.json.JSONArray
import org.json.JSONObject

// Own trips and shared trips between the phone and the server.
// Changed own trips are uploaded in the background after a short pause. Shared trips
// are kept in a cache on the phone ("shared_cache…") and refreshed from the server.

private fun tripPayload(t: Trip, outcome: Int): JSONObject? {
    // Trips whose date doesn't parse are never uploaded.
    if (parseDay(t.date) == null) return null
    return JSONObject()
        .put("id", t.id).put("place", t.place).put("day", t.date)
        .put("lat", t.lat ?: JSONObject.NULL).put("lng", t.lng ?: JSONObject.NULL)
        .put("outcome", outcome)
}

/**
 * Any exception from withIt, not just a missing column, triggers the fallback. If the fallback
 * also throws, the exception propagates.
 */
private fun <T> withOrWithoutOutcome(withIt: () -> T, without: () -> T): T =
    try {
        withIt()
    } catch (e: Exception) {
        without()
    }

private fun syncedKey() = "synced_trips_${Backend.userId}"

/** You saved changes to own trips → wait 1.5 seconds (so quick changes cause a single upload) → upload in the background. */
fun MainActivity.scheduleSync() {
    if (!Backend.loggedIn) return
    // Each call restarts the 1.5 second wait, so a burst of saves uploads once.
    syncHandler.removeCallbacks(syncRunnable)
    syncHandler.postDelayed(syncRunnable, 1500)
}

/** Uploads only what actually changed: the previous upload state lives in its own
 *  small cache ("synced_trips…"). Rows are sent with 'outcome'; if the server
 *  rejects that, they are sent again without it. Trips that were uploaded before
 *  but are no longer in the local list get removed from the database. */
fun MainActivity.syncTrips() {
    if (!Backend.loggedIn) return
    val byId = LinkedHashMap<String, String>()          // id → serialized row
    // Rows and outcomes are built on the calling thread before the background work starts.
    trips.forEach { t -> tripPayload(t, tripOutcome(this, t))?.let { byId[t.id] = it.toString() } }
    Backend.background {
        val synced = JSONObject(prefs.getString(syncedKey(), "{}") ?: "{}")
        // optString gives "" for an unknown id, so new trips always count as changed.
        val changed = byId.filter { synced.optString(it.key) != it.value }
        var upgraded = true
        if (changed.isNotEmpty()) {
            val full = JSONArray()
            changed.values.forEach { full.put(JSONObject(it)) }
            // If both uploads fail, the cache write below is never reached, so the next sync
            // retries the same rows.
            withOrWithoutOutcome(
                { Backend.rest("POST", "/trips", full.toString(), "resolution=merge-duplicates,return=minimal") },
                {   // database without the 'outcome' column: send without it, but
                    // keep trying 'outcome' on every save — as soon as the schema is
                    // updated, sync upgrades by itself.
                    val basic = JSONArray()
                    for (i in 0 until full.length()) basic.put(JSONObject(full.getJSONObject(i).toString()).apply { remove("outcome") })
                    Backend.rest("POST", "/trips", basic.toString(), "resolution=merge-duplicates,return=minimal")
                    upgraded = false
                })
        }
        // A previously uploaded trip counts as gone when it left the list or its date no longer
        // parses, so both cases delete it on the server.
        val gone = synced.keys().asSequence().filter { it !in byId }.toList()
        if (gone.isNotEmpty())
            Backend.rest("DELETE", "/trips?id=in.(" + gone.joinToString(",") + ")")
        // Remember what is now on the server — but if 'outcome' could not be sent,
        // don't remember the changed ones as synced, so the full data is uploaded
        // as soon as the column exists.
        val remember = JSONObject()
        // A changed row is kept under its id with an empty value when 'outcome' had to be dropped.
        // The key keeps the trip from being deleted or pulled back in, and the empty value never
        // equals a serialized row, so the next sync sends it again.
        byId.forEach { (id, row) -> remember.put(id, if (upgraded || id !in changed) row else "") }
        prefs.edit().putString(syncedKey(), remember.toString()).apply()
    }
}

/** Fetches the shared trips with owner names and attendees, caches them, and adds
 *  own trips that are only on the server to the local list. */
fun MainActivity.pullShared(after: () -> Unit = {}) {
    if (!Backend.loggedIn) return
    Backend.background {
        val rows = withOrWithoutOutcome(     // with 'outcome' if the DB has it, otherwise without
            { Backend.rest("GET", "/trips?select=id,owner,place,day,lat,lng,outcome,owner_profile:profiles!trips_owner_fkey(name),trip_attendees(user_id,profiles!trip_attendees_user_id_fkey(name))&order=day.asc") },
            { Backend.rest("GET", "/trips?select=id,owner,place,day,lat,lng,owner_profile:profiles!trips_owner_fkey(name),trip_attendees(user_id,profiles!trip_attendees_user_id_fkey(name))&order=day.asc") })
        // Keyed by user so another account on this phone never sees this cache.
        prefs.edit().putString("shared_cache_${Backend.userId}", rows).apply()   // cache
        val synced = JSONObject(prefs.getString(syncedKey(), "{}") ?: "{}")
        // Runs on the UI thread because it replaces sharedTrips and may add to trips.
        runOnUiThread { readShared(rows); addOwnTripsFromServer(synced); sharedLoadedAt = System.currentTimeMillis(); after() }
    }
}

/** Turns server rows into our "SharedTrip" list. */
fun MainActivity.readShared(text: String) {
    // Each call replaces the whole list.
    sharedTrips.clear()
    for (r in Backend.rows(text)) {
        val coming = mutableListOf<Pair<String, String>>()
        val att = r.optJSONArray("trip_attendees") ?: JSONArray()
        for (j in 0 until att.length()) {
            val a = att.getJSONObject(j)
            val uid = a.optString("user_id")
            val first = a.optJSONObject("profiles")?.optString("name").orEmpty().ifBlank { "?" }
            coming += uid to first
        }
        sharedTrips += SharedTrip(
            r.optString("id"), r.optString("owner"),
            r.optJSONObject("owner_profile")?.optString("name").orEmpty(),
            r.optString("place"), r.optString("day"),
            if (r.isNull("lat")) null else r.optDouble("lat"),
            if (r.isNull("lng")) null else r.optDouble("lng"),
            coming, r.optInt("outcome", 0))
    }
}

/** Own trips the server knows that are neither in the local list nor uploaded from
 *  this phone — they are added locally and get a reminder. */
private fun MainActivity.addOwnTripsFromServer(synced: JSONObject) {
    val have = trips.map { it.id }.toSet()
    var added = false
    for (s in sharedTrips) {
        // Ids in the upload cache were sent from this phone. If one is missing locally, it was
        // deleted here and must not come back.
        if (!s.mine || s.id in have || synced.has(s.id)) continue
        val t = Trip(s.id, s.place, s.date, lat = s.lat, lng = s.lng, outcome = s.outcome)
        // Saved once after the loop, not per trip.
        keepReminderAhead(t); trips += t; scheduleReminder(this, t); added = true
    }
    if (added) { saveTrips(); if (screen == Screen.HOME) showHome() }
}

fun MainActivity.loadSharedCache() {
    if (!Backend.loggedIn) return
    prefs.getString("shared_cache_${Backend.userId}", null)?.let { readShared(it) }
}

fun MainActivity.friendTrips(): List<SharedTrip> = sharedTrips.filter { !it.mine }

fun MainActivity.comingTo(tripId: String): List<String> =
    sharedTrips.firstOrNull { it.id == tripId }?.coming?.map { it.second } ?: emptyList()

fun MainActivity.setComing(tripId: String, coming: Boolean, after: () -> Unit) {
    val ok = { pullShared { syncMedia(); after() } }
    if (coming) {
        val body = JSONObject().put("trip_id", tripId).toString()
        // ignore-duplicates makes joining twice harmless.
        online({ Backend.rest("POST", "/trip_attendees", body, "resolution=ignore-duplicates,return=minimal") }, done = ok)
    } else {
        online({ Backend.rest("DELETE", "/trip_attendees?trip_id=eq.$tripId&user_id=eq.${Backend.userId}") }, done = ok)
    }
}

/** Performs the network work in the background; on success calls done (on screen), on error `failed` + a Toast. */
fun MainActivity.online(work: () -> Unit, failed: () -> Unit = {}, done: () -> Unit) {
    Backend.background {
        // done runs only if work finished without throwing.
        try { work(); runOnUiThread(done) }
        catch (e: Exception) {
            runOnUiThread { Toast.makeText(this, problemText(e), Toast.LENGTH_LONG).show(); failed() }
        }
    }
}

/** Turns a network error into a friendly, translated message. */
fun MainActivity.problemText(e: Exception): String {
    val code = (e as? Backend.Problem)?.code
    return when {
        // Checked first, so an offline error never shows a server code message.
        Backend.isOffline(e) -> tr("No internet connection.")
        code == "weak_password" -> tr("The password is too weak. Use at least 8 characters.")
        code == "email_exists" || code == "user_already_exists" -> tr("An account with this email already exists. Log in instead.")
        code == "invalid_credentials" || code == "invalid_grant" -> tr("Wrong email or password.")
        code == "email_not_confirmed" -> tr("Confirm your email first: open the link we sent you, then log in.")
        code == "over_email_send_rate_limit" || code == "over_request_rate_limit" -> tr("Too many tries. Wait a minute and try again.")
        code == "email_address_invalid" || code == "validation_failed" -> tr("That email address doesn't look right.")
        code == "self" -> tr("That's your own email.")
        code == "no_such_user" -> tr("Nobody uses the app with that email yet.")
        code == "not_logged_in" || code == "session_expired" -> tr("Please log in again.")
        else -> "${tr("Something went wrong.")} ${(e.message ?: "").take(120)}"
    }
}
