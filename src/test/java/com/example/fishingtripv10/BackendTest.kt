/*
 * Drives MainActivity and Backend under Robolectric against a BackendStub that is started before
 * each test and stopped after it. The checks cover the stub's rows and files, the toasts, texts
 * and screen the activity shows, and the shared preferences. The account helper makes accounts
 * through Backend.signUp, so most tests begin signed in. Backend work finishes off the test
 * thread, so each check that depends on it polls with waitUntil rather than asserting at once.
 * drain is used before reading preferences that the worker writes.
 */
package com.example.fishingtripv10

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import android.widget.Button
import com.example.stubs.BackendStub
import java.io.File
import java.net.ConnectException
import java.net.UnknownHostException
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BackendTest {
    /**
     * Assigned anew by up before every test and stopped by down after it, so each test talks to
     * its own stub.
     */
    private lateinit var server: BackendStub
    /**
     * A getter, so each use asks Robolectric for the current test's application instead of keeping
     * one from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun up() { server = startServer() }
    @After fun down() { server.stop() }

    /** An account made as another phone would, then this phone's session is gone again. */
    private fun account(name: String, email: String, signedIn: Boolean = true): String {
        // userId is read right after signUp and before the optional signOut, so the returned id
        // belongs to the new account even when signedIn is false.
        Backend.init(app)
        Backend.signUp(name, email, "password1")
        val id = Backend.userId
        if (!signedIn) Backend.signOut()
        return id
    }

    /**
     * Only a Button that is shown and whose text matches exactly is clicked, so a label that also
     * sits on a hidden part of the view tree is skipped.
     */
    private fun MainActivity.press(text: String) {
        views(window.decorView).first { it is Button && it.isShown && it.text == text }.performClick()
    }

    /** Waits until the work queued on the Backend's worker so far has run. */
    private fun drain() { var done = false; Backend.background { done = true }; waitUntil { done } }

    /**
     * Polls instead of asserting, because the toasts checked here follow Backend calls that finish
     * later; it passes once the latest toast has exactly this text.
     */
    private fun toastIs(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun createAccountGreetsAndRefusesBadForms() {
        val a = launch()
        // On failure the assertion message lists every text on screen, which shows which message
        // appeared instead.
        fun said(text: String) = assertTrue(a.texts().toString(), a.hasText(text))
        // The bad forms are tried in the order the fields are filled: no name, an email without a
        // proper domain (ana@lake), then a 5-character password, each leaving its message on
        // screen.
        a.press("Create account"); said("Type your name.")
        a.type("Your name", "Ana"); a.type("Email", "ana@lake"); a.press("Create account"); said("That email address doesn't look right.")
        a.type("Email", "ana@lake.io"); a.type("Choose a password", "short"); a.press("Create account")
        said("The password needs at least 8 characters.")
        a.type("Choose a password", "password1"); a.press("Create account")
        // The welcome toast comes after the server call, so it is waited for before the screen and
        // the stub are checked.
        toastIs("Welcome, Ana!")
        assertEquals(Screen.HOME, a.screen)
        // Exactly one profile row with the typed name shows the sign-up wrote the profile once.
        assertEquals("Ana", server.rows("profiles").single().getString("name"))

        // Signed out and launched anew, the same email with another password must be refused with
        // the duplicate text, and the form stays on LOGIN.
        Backend.signOut()
        val b = launch()
        b.type("Your name", "Ana"); b.type("Email", "ana@lake.io"); b.type("Choose a password", "password2"); b.press("Create account")
        toastIs("An account with this email already exists. Log in instead.")
        assertEquals(Screen.LOGIN, b.screen)
    }

    @Test
    fun logInWithWrongAndRightPasswordAndResetTheForgottenOne() {
        // The account exists but this phone is signed out, so the log-in form has to succeed on
        // its own.
        account("Ben", "ben@lake.io", signedIn = false)
        val a = launch()
        a.click("Log in")
        // With the Email field still empty, the reset link only shows a hint asking for the email.
        a.press("Forgot your password?")
        assertTrue(a.hasText("Type your email above first."))
        a.type("Email", "ben@lake.io")
        a.press("Forgot your password?")
        waitUntil { a.hasText("We sent you an email with a link to choose a new password.") }
        // A wrong password first, then password1, the one account() always sets; the reset request
        // leaves it working on the stub.
        a.type("Password", "password9"); a.press("Log in")
        toastIs("Wrong email or password.")
        a.type("Password", "password1"); a.press("Log in")
        toastIs("Welcome, Ben!")
        assertTrue(Backend.loggedIn)
    }

    @Test
    fun ownTripsUploadOnlyWhatChangedAndTripsFromAnotherPhoneArrive() {
        account("Cleo", "cleo@lake.io")
        val a = launch()
        val kept = Trip("t-kept", "Drina", "2099-05-01")
        val gone = Trip("t-gone", "Sava", "2099-06-01")
        // saveTrips is followed by two seconds of main-looper time so a scheduled upload can run,
        // and the stub is then polled until both rows exist.
        a.trips += listOf(kept, gone); a.saveTrips()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitUntil { server.rows("trips").size == 2 }
        // The other phone renames the kept trip; this phone's next upload must leave it alone.
        Backend.rest("POST", "/trips", JSONObject().put("id", "t-kept").put("place", "Drina river").put("day", "2099-05-01").toString(),
            "resolution=merge-duplicates,return=minimal")
        // Afterwards the server must hold exactly t-kept and t-new, so the removed trip reaches
        // the server as a delete.
        a.trips.remove(gone); a.trips += Trip("t-new", "Una", "2099-07-01"); a.saveTrips()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitUntil { server.rows("trips").map { it.getString("id") }.toSet() == setOf("t-kept", "t-new") }
        assertEquals("Drina river", server.rows("trips").first { it.getString("id") == "t-kept" }.getString("place"))

        // A row written straight to the server stands for a trip from another phone; pullShared
        // brings it into a.trips, and its callback ends the wait.
        Backend.rest("POST", "/trips", JSONObject().put("id", "t-other").put("place", "Lake Bled").put("day", "2099-08-01").toString(), "return=minimal")
        var pulled = false
        a.pullShared { pulled = true }
        waitUntil { pulled }
        val arrived = a.trips.single { it.id == "t-other" }
        assertEquals("Lake Bled", arrived.place)
        // The arrived trip must also get an alarm at reminderTime of that trip among the
        // AlarmManager shadow's scheduled alarms.
        val alarms = shadowOf(a.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertTrue(alarms.any { it.triggerAtTime == reminderTime(arrived) })

        // A fresh install: home, shown at once by the log-in, is drawn again when the trips arrive.
        Backend.signOut(); a.prefs.edit().clear().commit()
        // With prefs cleared this is a fresh install, and Trips: 3 counts t-kept, t-new and
        // t-other, all taken from the server.
        val b = launch()
        b.click("Log in"); b.type("Email", "cleo@lake.io"); b.type("Password", "password1"); b.press("Log in")
        waitUntil { b.hasText("Trips: 3") }
        assertTrue(Screen.HOME == b.screen && b.hasText("Drina river"))
    }

    @Test
    fun catchesAndTripPhotosGoUpWithTheirFilesAndTheirRemovalFollows() {
        val me = account("Dan", "dan@lake.io")
        val a = launch()
        File(a.catchPhotoDir(), "c1.jpg").writeBytes(byteArrayOf(1, 2, 3))
        File(a.tripPhotoDir(), "p1.jpg").writeBytes(byteArrayOf(4, 5, 6))
        a.trips += Trip("t1", "Drina", "2099-05-01")
        // The catch is given no trip id, yet its row must come back with trip_id t1, the trip with
        // the same place and day.
        a.catches += Catch("c1", "Pike", 80.0, 4.5, "Drina", "2099-05-01", "c1.jpg")
        a.tripPhotos += TripPhoto("p1", "t1", "p1.jpg", 0L, false, "src")
        a.syncMedia()
        waitUntil { server.files().keys == setOf("$me/catches/c1.jpg", "$me/trips/p1.jpg") && server.rows("trip_photos").size == 1 }
        val row = server.rows("catches").single()
        assertEquals("t1", row.getString("trip_id")); assertEquals("$me/catches/c1.jpg", row.getString("photo_path"))

        // Clearing both lists and syncing again must delete both files and both rows on the
        // server.
        a.catches.clear(); a.tripPhotos.clear()
        a.syncMedia()
        waitUntil { server.files().isEmpty() && server.rows("catches").isEmpty() && server.rows("trip_photos").isEmpty() }
    }

    @Test
    fun filesOlderThanThirtyDaysAreRemovedAndNotSentAgain() {
        val me = account("Eva", "eva@lake.io")
        val a = launch()
        File(a.catchPhotoDir(), "c1.jpg").writeBytes(byteArrayOf(1))
        a.catches += Catch("c1", "Carp", 50.0, photo = "c1.jpg", date = "2099-05-01")
        a.syncMedia()
        val path = "$me/catches/c1.jpg"
        waitUntil { path in server.files() }
        // The sync keeps its state in prefs under synced_media_<user id>: an at object of upload
        // times per path and an expired array.
        val key = "synced_media_$me"
        // drain lets the worker finish writing that state before it is read and edited here, so
        // the edit is not overwritten.
        drain()
        val state = JSONObject(a.prefs.getString(key, "{}")!!)
        // Back-dates the upload by 31 days, 31 × 24 × 3600 × 1000 ms, which is past the thirty
        // days in the test's name.
        state.getJSONObject("at").put(path, System.currentTimeMillis() - 31L * 24 * 3600 * 1000)
        a.prefs.edit().putString(key, state.toString()).commit()
        a.syncMedia()
        waitUntil { path !in server.files() }
        // A sync after the removal must not send the file again; drain lets it finish before the
        // path is checked to be listed under expired.
        a.syncMedia()
        drain()
        assertTrue(JSONObject(a.prefs.getString(key, "{}")!!).getJSONArray("expired").toString().contains("c1.jpg"))
        assertFalse(path in server.files())
    }

    @Test
    fun crashUpdateOfferAndPushTokenReachTheServerOnce() {
        val health = app.getSharedPreferences("health", Context.MODE_PRIVATE)
        // A crash stored in the health prefs before launch must be sent as one crash_logs row,
        // after which the key is removed.
        health.edit().putString("pending_crash", "java.lang.RuntimeException: boom").commit()
        // The stub's app_config advertises version code 7 named 2.0, and the launch must answer it
        // with a dialog.
        server.insert("app_config", JSONObject().put("key", "latest_version_code").put("value", "7"))
        server.insert("app_config", JSONObject().put("key", "latest_version_name").put("value", "2.0"))
        val a = launch()
        waitUntil { server.rows("crash_logs").size == 1 && shownDialog() != null }
        assertTrue(server.rows("crash_logs").single().getString("stack").contains("boom"))
        waitUntil { !health.contains("pending_crash") }
        shownDialog()!!.dismiss()
        // A second launch after dismissing gets 300 ms and an idle looper to act, and must show no
        // dialog and add no crash row.
        launch()
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        assertNull(shownDialog())
        assertEquals(1, server.rows("crash_logs").size)

        // Waits until the single device_tokens row carries Finn's id.
        val first = account("Finn", "finn@lake.io")
        uploadPushToken(a, "token-1")
        waitUntil { server.rows("device_tokens").singleOrNull()?.optString("user_id") == first }
        // The same phone signed in as someone else hands the token on.
        val second = account("Gia", "gia@lake.io")
        // Same token under a new user: still one row, now with Gia's id.
        uploadPushToken(a, "token-1")
        waitUntil { server.rows("device_tokens").singleOrNull()?.optString("user_id") == second }
    }

    @Test
    fun serverCodesBecomeTextsAndOfflineIsTold() {
        val a = launch()
        val texts = mapOf(
            "weak_password" to "The password is too weak. Use at least 8 characters.",
            "user_already_exists" to "An account with this email already exists. Log in instead.",
            "invalid_grant" to "Wrong email or password.",
            "email_not_confirmed" to "Confirm your email first: open the link we sent you, then log in.",
            "over_request_rate_limit" to "Too many tries. Wait a minute and try again.",
            "validation_failed" to "That email address doesn't look right.",
            "self" to "That's your own email.",
            "no_such_user" to "Nobody uses the app with that email yet.",
            "session_expired" to "Please log in again.",
        )
        // Each known code maps to its text whatever the message; an unknown code gives "Something
        // went wrong." followed by the message, as "other" and "odd" show.
        for ((code, text) in texts) assertEquals(text, a.problemText(Backend.Problem(code, "x")))
        assertEquals("Something went wrong. odd", a.problemText(Backend.Problem("other", "odd")))
        // An UnknownHostException wrapped in a RuntimeException must still read as offline, so
        // problemText has to look through the wrapper to its cause.
        assertEquals("No internet connection.", a.problemText(RuntimeException(UnknownHostException("nowhere"))))
        assertTrue(Backend.isOffline(ConnectException()))
        // A Problem with status 401 is a server answer, not a lost connection.
        assertFalse(Backend.isOffline(Backend.Problem("bad_jwt", "x", 401)))
    }

    @Test
    fun anExpiredTokenIsRenewedAndNoSessionIsRefused() {
        account("Hana", "hana@lake.io")
        // With the stored token made stale, the GET must still return Hana's profile, so rest has
        // to renew the session by itself.
        server.expireTokens()
        assertEquals("Hana", Backend.rows(Backend.rest("GET", "/profiles?select=name")).single().getString("name"))
        Backend.signOut()
        // Signed out, rest throws a Problem whose code is not_logged_in.
        val refused = runCatching { Backend.rest("GET", "/trips") }.exceptionOrNull() as Backend.Problem
        assertEquals("not_logged_in", refused.code)
        // rows gives an empty list both for JSON that is not an array and for an empty body.
        assertTrue(Backend.rows("{\"not\":\"an array\"}").isEmpty() && Backend.rows("").isEmpty())
    }
}
