package com.example.fishingtripv10

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

private const val ALERT_PREFS = "friend_alerts"

/** Posts a photo alert for friends and removes alert rows older than a week. */
fun postPhotoAlert(count: Int) {
    // Nothing is posted when logged out or when count is zero or negative.
    if (!Backend.loggedIn || count <= 0) return
    try {
        // The DELETE runs only if this POST does not throw. Its cutoff is now minus 604,800,000 ms
        // (7 days), computed in Long because of 7L.
        Backend.rest("POST", "/photo_alerts",
            JSONObject().put("owner_name", Backend.name).put("photos", count).toString(), "return=minimal")
        // Remove leftover rows older than a week
        Backend.rest("DELETE", "/photo_alerts?created_at=lt." + utc(System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000))
    } catch (e: Exception) {
        // Failures are ignored
    }
}

private fun utc(t: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(t))

/** Checks for new photo alerts from friends since the last check and returns the alert lines. */
fun checkFriendAlerts(ctx: Context): List<String> {
    Backend.init(ctx)
    if (!Backend.loggedIn) return emptyList()
    val prefs = ctx.getSharedPreferences(ALERT_PREFS, Context.MODE_PRIVATE)
    // The cursor is stored per user, so each account keeps its own "since" value.
    val key = "since_" + Backend.userId
    val since = prefs.getString(key, null)
    // First run: start now and don't fire old events
    if (since == null) { prefs.edit().putString(key, utc(System.currentTimeMillis())).apply(); return emptyList() }
    val rows = Backend.rows(Backend.rpc("friend_photo_alerts", JSONObject().put("since", since)))
    // With no rows, the stored cursor is left unchanged.
    if (rows.isEmpty()) return emptyList()
    var newest = since
    // One line per friend (even if they added several events in one check).
    val per = LinkedHashMap<String, Pair<String, Int>>() // owner -> name, total photos
    for (r in rows) {
        // A missing created_at gives "", which is never greater than since, so it cannot move the
        // cursor back. String order matches time order only for the same format as utc().
        val t = r.optString("created_at"); if (t > newest) newest = t
        val who = r.optString("owner"); val name = r.optString("owner_name")
        val photos = per[who]?.second ?: 0
        // A row without photos counts as 1. The name from the last row for an owner wins.
        // LinkedHashMap keeps owners in the order they were first seen.
        per[who] = name to (photos + r.optInt("photos", 1))
    }
    // The cursor is saved before the text is built, so these rows are not reported again even if
    // formatting fails.
    prefs.edit().putString(key, newest).apply()
    // This loads the language before tr() is used.
    I18n.ensure(ctx)
    return per.values.map { (name, n) ->
        val friend = if (name.isBlank()) tr("A friend") else name
        if (n == 1) tr("%s added a new photo.", friend) else tr("%s added %d new photos.", friend, n)
    }
}

/**
 * cancel() only removes an alarm set with an equal PendingIntent, so request code 7001 and the
 * target receiver must match wherever the alarm is scheduled.
 */
internal fun alertCheckIntent(ctx: Context): PendingIntent =
    PendingIntent.getBroadcast(ctx, 7001, Intent(ctx, FriendAlertReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

/** Cancels the recurring friend alert check. */
fun cancelFriendAlertChecks(ctx: Context) {
    (ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(alertCheckIntent(ctx))
}
