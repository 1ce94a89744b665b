/*
 * Tests friend features against a local BackendStub server: friend requests, friends' trips on the
 * calendar and shared-trip screen, attendance, photos and catches shared to a trip, push messages
 * and the periodic friend-alert check. Each test starts the server and Backend before it runs;
 * afterwards it signs out, stops the server and clears the calendar's remembered month and day.
 * Backend holds one signed-in user at a time, so tests call signIn before each server call or
 * launch. Several activities stay open at once, each acting as whoever is signed in at that
 * moment.
 */
package com.example.fishingtripv10

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import java.awt.image.BufferedImage
import java.io.File
import java.util.Calendar
import java.util.Locale
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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
class FriendsTest {
    private lateinit var server: com.example.stubs.BackendStub
    private val app get() = RuntimeEnvironment.getApplication()
    private val ann = "ann@x.org"; private val bob = "bob@x.org"; private val cid = "cid@x.org"
    // The 15th of next month.
    private val day = String.format(Locale.US, "%tF", Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 15); add(Calendar.MONTH, 1) })

    /**
     * A new server for each test, so accounts and rows never carry over.
     */
    @Before fun start() { server = startServer(); Backend.init(app) }
    /**
     * Clears the calendar's global month and day, so the next test's calendar opens on its
     * default.
     */
    @After fun stop() { Backend.signOut(); server.stop(); calendarMonth = ""; calendarDay = "" }

    /**
     * The display name is the email's first three letters, capitalised; every account shares one
     * password.
     */
    private fun account(email: String) = Backend.signUp(email.take(3).replaceFirstChar { it.uppercase() }, email, "password1")
    private fun signIn(email: String) = Backend.signIn(email, "password1")
    /** Both ask each other, which the server takes as accepted; ends signed in as [b]. */
    private fun friends(a: String, b: String) {
        // Each side must be signed in to send its own request.
        for ((me, other) in listOf(a to b, b to a)) { signIn(me); Backend.rpc("add_friend", JSONObject().put("email", other)) }
    }
    /** Ann and Bob are friends; Bob's app has uploaded his trip t1 on [day]. Signed in as Bob. */
    private fun bobsTrip(): MainActivity {
        account(ann); account(bob); friends(ann, bob)
        // Adds trip t1 and syncs it, then waits until the server holds exactly one trip row.
        return launch().also { it.trips += Trip("t1", "Lake", day); it.syncTrips(); waitUntil { server.rows("trips").size == 1 } }
    }
    /**
     * Clicks the first TextView whose text starts with [start], so a multi-line label can be hit
     * by its first line.
     */
    private fun tap(a: Activity, start: String) = views(a.window.decorView).first { it is TextView && it.text.startsWith(start) }.performClick()
    /**
     * Exact text match; throws if no such TextView is shown.
     */
    private fun cell(a: MainActivity, n: String) = views(a.window.decorView).first { it is TextView && it.text == n } as TextView
    /**
     * Each posted notification as "title: text", for one-line comparison.
     */
    private fun notes() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" }
    /**
     * Only alarms whose PendingIntent equals alertCheckIntent count, so trip reminder alarms are
     * ignored.
     */
    private fun alertAlarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.filter { it.operation == alertCheckIntent(app) }

    @Test
    fun askByEmailAndAcceptShowsFriendsOnBothSides() {
        launch().also { it.showFriends(); assertEquals(Screen.LOGIN, it.screen) }   // signed out
        account(ann); account(bob); signIn(ann)
        var a = launch(); a.showFriends()
        waitUntil { a.hasText("No friends yet. Add one above.") }
        // Each address gets its own toast: one's own email, an unknown email, then a real account,
        // which leaves a pending request.
        for ((to, said) in listOf(ann to "That's your own email.", "nobody@x.org" to "Nobody uses the app with that email yet.",
                bob to "Request sent. You'll see their trips once they accept.")) {
            a.type("Email", to); a.click("Send request"); waitUntil { ShadowToast.getTextOfLatestToast() == said }
        }
        waitUntil { a.hasText("Waiting for an answer") }
        // After switching accounts and relaunching, the incoming request shows; accepting makes
        // both sides list each other.
        signIn(bob); a = launch(); a.showFriends()
        waitUntil { a.hasText("Friend requests") }
        a.click("Accept"); waitUntil { a.hasText("Friends since") }
        assertTrue(a.hasText("Ann"))
        signIn(ann); a = launch(); a.showFriends()
        waitUntil { a.hasText("Friends since") }
        assertTrue(a.hasText("Bob"))
    }

    @Test
    fun friendsTripOpensFromTheCalendarAndComingFollowsOnBothSides() {
        val b = bobsTrip()
        signIn(ann); val a = launch(); showCalendar(a)
        waitUntil { a.friendTrips().isNotEmpty() }   // the stale list is pulled
        // Day 15 of next month gets the friend colour and lists the trip under its owner's name.
        a.click("Next month"); a.click("15")
        assertEquals(a.colFriend, cell(a, "15").currentTextColor)
        tap(a, "Lake\nBob's trip"); assertEquals(Screen.SHARED_TRIP, a.screen)
        for ((button, shown, coming) in listOf(Triple("I'm coming", "Coming: Ann", listOf("Ann")),
                Triple("I'm not coming", "Nobody has said they're coming yet.", emptyList()))) {
            signIn(ann); a.click(button); waitUntil { a.hasText(shown) }
            signIn(bob); b.pullShared(); waitUntil { b.comingTo("t1") == coming }
            // The owner opens the trip from home's next trip and sees who is coming.
            b.showHome(); (cell(b, "Lake").parent as android.view.View).performClick(); assertEquals(Screen.EDITOR, b.screen)
            assertEquals(coming.map { "Coming: $it" }, b.texts().filter { it.startsWith("Coming: ") })
        }
    }

    @Test
    fun comingFriendAddsPhotosAndTheOwnersAlertCheckNotifies() {
        val b = bobsTrip()
        assertEquals(emptyList<String>(), checkFriendAlerts(app))   // Bob's first check only sets his cursor
        // Inserts an attendee row directly over REST, making the signed-in friend a participant,
        // so the shared screen offers "Add my photos".
        signIn(ann); Backend.rest("POST", "/trip_attendees", JSONObject().put("trip_id", "t1").toString())
        val a = launch(); a.pullShared(); waitUntil { a.friendTrips().isNotEmpty() }
        a.showSharedTrip(a.friendTrips()[0]); waitUntil { a.hasText("Add my photos") }
        a.click("Add my photos")
        // Two small JPEGs are written to the cache and returned as file URIs in one ClipData, as a
        // multi-select picker would.
        val uris = (1..2).map { n -> File(app.cacheDir, "p$n.jpg").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", it) } }
            .map { Uri.fromFile(it) }
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().apply { clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) } })
        // Each uploaded photo shows its uploader as "You".
        waitUntil { a.texts().count { it == "You" } == 2 }
        assertEquals(2, server.rows("trip_photos").size)
        signIn(bob); var owners = emptyList<String>()
        // Signed in as the owner, both photos must come back attributed to the friend's display
        // name.
        b.loadTripMedia("t1") { _, ps -> owners = ps.map { it.ownerName } }
        waitUntil { owners == listOf("Ann", "Ann") }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Sends the alert-check PendingIntent by hand; since the owner's cursor was set earlier,
        // the two new photos are reported in one line.
        alertAlarms().single().operation!!.send()
        waitUntil { notes() == listOf("Friends' photos: Ann added 2 new photos.") }
    }

    @Test
    fun ownersCatchesOfThatDayShowOnTheTrip() {
        // A catch dated the trip's day and synced by the owner is linked to t1 on the server and
        // shows on the friend's view as name and length.
        val b = bobsTrip()
        b.catches += Catch("c1", "Pike", 60.0, date = day); b.syncMedia()
        waitUntil { server.rows("catches").any { it.optString("trip_id") == "t1" } }
        signIn(ann); val a = launch(); a.pullShared(); waitUntil { a.friendTrips().isNotEmpty() }
        a.showSharedTrip(a.friendTrips()[0])
        waitUntil { a.hasText("Pike, 60 cm") }
        assertTrue(a.hasText("Catches on this trip"))
    }

    @Test
    fun pushMessageWithTitleIsNotifiedAndNewTokenUploaded() {
        account(ann)
        // The service is built by hand: Robolectric's create() reflects over FirebaseMessagingService,
        // whose methods name com.google.android.gms.cloudmessaging.Rpc, a class not on this class path.
        val push = PushService().also { s ->
            ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java).apply { isAccessible = true }.invoke(s, app)
        }
        // The new token is uploaded for the signed-in user.
        push.onNewToken("tok-1")
        waitUntil { server.rows("device_tokens").any { it.optString("token") == "tok-1" && it.optString("user_id") == Backend.userId } }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A data message without a title posts nothing; only the titled one becomes a
        // notification.
        push.onMessageReceived(RemoteMessage.Builder("x").addData("body", "no title").build())
        push.onMessageReceived(RemoteMessage.Builder("x").addData("title", "Bite alert").addData("body", "Pike at the dam").build())
        assertEquals(listOf("Bite alert: Pike at the dam"), notes())
    }

    @Test
    fun onlyAcceptedFriendsTripsShowAndAreMarkedApartFromMine() {
        account(ann); account(bob); account(cid); friends(ann, bob)
        signIn(cid); Backend.rpc("add_friend", JSONObject().put("email", ann))   // not answered
        // Each account posts a trip on its own day; only the accepted friend's trip is a friend
        // trip, and the trip of the user signed in last lands in trips.
        for ((who, d) in listOf(bob to "11", cid to "12", ann to "10")) {
            signIn(who); Backend.rest("POST", "/trips", JSONObject().put("id", "t$d").put("day", "2030-05-$d").toString())
        }
        // Waits for the pull to finish before reading either list.
        val a = launch(); a.pullShared(); waitUntil { a.sharedLoadedAt > 0 }
        assertEquals(listOf("t11"), a.friendTrips().map { it.id })
        assertEquals(listOf("t10"), a.trips.map { it.id })
        calendarMonth = "2030-05"; showCalendar(a)
        // Own trip day uses the on-accent colour, the friend's day the friend colour, and the
        // unanswered requester's day plain text.
        assertEquals(listOf(a.colOnAccent, a.colFriend, a.colText), listOf("10", "11", "12").map { cell(a, it).currentTextColor })
        // The unanswered requester's trip can't be reached from the calendar.
        a.click("12"); assertTrue(a.hasText("No trip on this day."))
    }

    @Test
    fun alertCursorIsPerUserAndReportsOnlyNewerAlertsOneLinePerFriend() {
        account(ann); account(bob); account(cid); friends(ann, bob); friends(ann, cid)
        // This user's first check only sets the cursor and reports nothing.
        signIn(ann); assertEquals(emptyList<String>(), checkFriendAlerts(app))
        // Two alerts from one friend sum into one line of 3 photos; a single photo reads in the
        // singular.
        signIn(bob); postPhotoAlert(2); postPhotoAlert(1)
        signIn(cid); postPhotoAlert(1)
        signIn(ann)
        assertEquals(listOf("Bob added 3 new photos.", "Cid added a new photo."), checkFriendAlerts(app))
        // A second check finds nothing newer than the moved cursor.
        assertEquals(emptyList<String>(), checkFriendAlerts(app))
        // Bob's cursor is his own: his first check reports nothing, though Ann's is set.
        signIn(bob); assertEquals(emptyList<String>(), checkFriendAlerts(app))
    }

    @Test
    fun catchGoesToMyTripBeforeAFriendsOneIAmComingTo() {
        val a = launch()
        // f1 lists the current user as attending; f2 lists nobody.
        a.sharedTrips += SharedTrip("f1", "bob", "Bob", "", "2030-05-11", null, null, listOf(Backend.userId to "Me"))
        a.sharedTrips += SharedTrip("f2", "bob", "Bob", "", "2030-05-12", null, null, emptyList())
        val c = Catch("c", date = "2030-05-11")
        assertEquals("f1", a.tripIdForCatch(c))
        a.trips += Trip("t1", date = "2030-05-11")
        assertEquals("t1", a.tripIdForCatch(c))
        assertNull(a.tripIdForCatch(Catch("d", date = "2030-05-12")))   // not coming
    }

    @Test
    fun alertCheckIsSetWhileSignedIn() {
        account(ann); Backend.signOut()
        val a = launch(); assertEquals(0, alertAlarms().size)
        a.click("Log in"); a.type("Email", ann); a.type("Password", "password1")
        // Clicks the form's Button labelled "Log in" rather than any other view with that text.
        views(a.window.decorView).first { it is Button && it.text == "Log in" }.performClick()
        waitUntil { a.screen == Screen.HOME }
        assertEquals(1, alertAlarms().size)
        cancelFriendAlertChecks(app); assertEquals(0, alertAlarms().size)   // as at log-out
        launch(); assertEquals(1, alertAlarms().size)
    }
}
