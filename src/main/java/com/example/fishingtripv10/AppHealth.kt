/*
 * Extension functions on MainActivity that read the installed version, save an uncaught crash's
 * stack trace and upload it on a later launch, offer an update once per newer version listed in
 * server config, and show a first-start tour. They all use the "health" preferences with the keys
 * "pending_crash", "update_told" and "tour_done". installCrashReporter must be in place before a
 * crash for sendPendingCrash to find anything. Network work runs inside Backend.background, and
 * the update dialog is built back on the UI thread.
 */
package com.example.fishingtripv10

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import org.json.JSONObject

/** App version code from the package manager. */
fun MainActivity.appVersionCode(): Long = try {
    val pi = packageManager.getPackageInfo(packageName, 0)
    // longVersionCode exists from API 28 (P); older devices widen the deprecated int versionCode
    // to Long.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode else @Suppress("DEPRECATION") pi.versionCode.toLong()
} catch (_: Exception) { 0L }

fun MainActivity.appVersionName(): String = try {
    // A null versionName, or any lookup failure, yields an empty string.
    packageManager.getPackageInfo(packageName, 0).versionName ?: ""
} catch (_: Exception) { "" }

/** Keeps the last crash so it is reported on the next start. */
fun MainActivity.installCrashReporter() {
    // The previous handler is kept and called after saving, so the normal crash handling still
    // happens.
    val prev = Thread.getDefaultUncaughtExceptionHandler()
    val prefs = getSharedPreferences("health", Context.MODE_PRIVATE)
    // The trace is capped at 7000 characters and written with a synchronous commit because the
    // process is about to end. A failed write is swallowed so the previous handler still runs, and
    // a newer crash overwrites the stored one.
    Thread.setDefaultUncaughtExceptionHandler { t, e ->
        try { prefs.edit().putString("pending_crash", Log.getStackTraceString(e).take(7000)).commit() } catch (_: Exception) {}
        prev?.uncaughtException(t, e)
    }
}

/** Reports a crash stored by the handler above on the next launch; fire-and-forget. */
fun MainActivity.sendPendingCrash() {
    val prefs = getSharedPreferences("health", Context.MODE_PRIVATE)
    // Returns at once when no crash is stored.
    val stack = prefs.getString("pending_crash", null) ?: return
    val version = appVersionName(); val device = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}"
    Backend.background {
        Backend.anonymous("POST", "/crash_logs", JSONObject().put("version", version).put("device", device).put("stack", stack).toString(), "return=minimal")
        prefs.edit().remove("pending_crash").apply()
    }
}

/** Compares the installed version code with app_config and offers the update once. */
fun MainActivity.checkForUpdate() {
    val prefs = getSharedPreferences("health", Context.MODE_PRIVATE)
    val current = appVersionCode()
    Backend.background {
        val cfg = linkedMapOf<String, String>()
        // Rows become a key-to-value map, and a duplicate key keeps its last value.
        Backend.rows(Backend.anonymous("GET", "/app_config?select=key,value")).forEach { cfg[it.optString("key")] = it.optString("value") }
        // A missing or non-numeric latest_version_code ends the check silently.
        val latestCode = cfg["latest_version_code"]?.toLongOrNull() ?: return@background
        if (latestCode <= current) return@background
        // Example: installed 5, server 7, update_told 7 gives no dialog, but a later server value
        // of 8 shows it again.
        if (prefs.getLong("update_told", 0L) >= latestCode) return@background
        val name = cfg["latest_version_name"] ?: ""
        val message = (cfg["update_message"] ?: "").ifBlank { tr("A new version of the app is available.") }
        // Only an https link gets a Download button, and otherwise the dialog has just OK.
        val url = cfg["download_url"]?.takeIf { it.startsWith("https://") }
        runOnUiThread {
            if (isFinishing) return@runOnUiThread
            // The version counts as told once the dialog is shown, whatever the user taps.
            prefs.edit().putLong("update_told", latestCode).apply()
            val b = darkDialog().setTitle(tr("New version %s", name)).setMessage(message)
            if (url != null) {
                b.setPositiveButton(tr("Download")) { _, _ ->
                    try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                    catch (_: Exception) { Toast.makeText(this, url, Toast.LENGTH_LONG).show() }
                }
                b.setNegativeButton(tr("Later"), null)
            } else b.setPositiveButton(tr("OK"), null)
            b.show()
        }
    }
}

/** A short welcome tour shown once on the first start. */
fun MainActivity.showWelcomeTourOnce() {
    val prefs = getSharedPreferences("health", Context.MODE_PRIVATE)
    if (prefs.getBoolean("tour_done", false)) return
    // The flag is saved before showing, so the tour never repeats even if it is dismissed.
    prefs.edit().putBoolean("tour_done", true).apply()
    darkDialog()
        .setTitle(tr("Welcome to MyFishing"))
        .setMessage(
            "1️⃣  ${tr("Plan a trip: tap 'Plan a water trip' and pick the place and the day.")}\n\n" +
            "2️⃣  ${tr("Log your fish under 'Biggest catch' and share it as a picture.")}\n\n" +
            "3️⃣  ${tr("Add friends under 'Friends' to share trips and see their new photos.")}")
        .setPositiveButton(tr("Let's go"), null)
        .show()
}
