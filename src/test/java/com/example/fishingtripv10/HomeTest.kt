/*
 * Robolectric tests that drive MainActivity from a signed-in home screen: saved trips and catches,
 * tile navigation, the next-trip choice, renaming, language, log-out and the first-run tour. Each
 * test writes SharedPreferences before launching, because the activity reads them at start. I18n
 * holds its language in static fields, so @After switches it back to English for later tests.
 */
package com.example.fishingtripv10

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import java.util.Calendar
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val tripPrefs get() = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @After fun english() = I18n.set(ctx, "en")

    /** Starts the app with a saved session, as after a log-in; the welcome tour is marked done. */
    private fun signIn(): MainActivity {
        // Without tour_done the welcome dialog opens over home (see
        // welcomeTourShowsOverTheFirstHomeOnly); commit() writes at once, before launch() reads
        // the prefs.
        ctx.getSharedPreferences("health", Context.MODE_PRIVATE).edit().putBoolean("tour_done", true).commit()
        ctx.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("access", "token")
            .putString("user_id", "u1").putString("name", "Ana").putString("email", "ana@example.com").commit()
        tripPrefs.edit().putString("owner_name", "Ana").commit()
        val a = launch()
        // HOME may come only after queued main-thread work, so waitUntil idles the looper until
        // the screen is reached.
        waitUntil { a.screen == Screen.HOME }
        return a
    }

    /** The date [days] from today, as trips store it. */
    private fun day(days: Int): String = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }
        .let { String.format(Locale.US, "%04d-%02d-%02d", it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH)) }

    /**
     * waitUntil { true } idles the main looper once, so the back press and whatever it posts have
     * run before the caller asserts; positive() does the same for a dialog's OK button.
     */
    private fun back(a: MainActivity) { a.onBackPressedDispatcher.onBackPressed(); waitUntil { true } }

    private fun positive(d: AlertDialog) { d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); waitUntil { true } }

    @Test
    fun homeShowsTheSavedDataAndEachTileOpensItsScreen() {
        // The trip one day ahead is the next trip and reads Tomorrow; the past one still counts in
        // Trips: 2.
        saveTripsTo(tripPrefs, listOf(Trip("t1", "Jarun", day(1)), Trip("t2", "Sava", day(-3))))
        saveCatchesTo(tripPrefs, listOf(Catch("c1", "Pike", 80.0, date = day(-10)), Catch("c2", "Carp", 45.0, place = "Sava", date = day(-3))))
        val a = signIn()
        assertEquals(Screen.HOME, a.screen)
        // Exactly one greeting matches, whichever part of the day the test runs in.
        assertEquals(1, listOf("Good morning", "Good afternoon", "Good evening").count { a.hasText(it) })
        for (t in listOf("Ana", "Jarun", "Tomorrow", "Trips: 2", "Catches: 2", "Biggest: Pike, 80 cm", "Carp, 45 cm",
                "Plan trip", "Calendar", "Biggest catch", "Friends")) assertTrue(t, a.hasText(t))
        assertFalse(a.hasText("Log in"))
        // The drawn scene is on the top card, the boat set drifting once laid out.
        val scene = views(a.window.decorView)
        assertTrue(scene.any { it is LakeView } && scene.any { it is FishJumpView })
        assertTrue(scene.first { it is BoatView }.translationX > 0f)
        // Each pair is a text to tap and the screen it must open; Jarun is the next-trip card and,
        // like Plan trip, opens the editor.
        for ((tile, screen) in listOf("Jarun" to Screen.EDITOR, "Calendar" to Screen.CALENDAR, "Photo gallery" to Screen.GALLERY,
                "Biggest catch" to Screen.CATCHES, "Friends" to Screen.FRIENDS, "Catch statistics" to Screen.STATS,
                "My account" to Screen.ACCOUNT, "Plan trip" to Screen.EDITOR)) {
            // A tap lands on the nearest clickable view around the text, as on a phone.
            var v: android.view.View = views(a.window.decorView).first { it is android.widget.TextView && it.isShown && it.text.toString() == tile }
            while (!v.isClickable) v = v.parent as android.view.View
            v.performClick(); waitUntil { true }
            assertEquals(tile, screen, a.screen)
            back(a)
            assertEquals(Screen.HOME, a.screen)
        }
        // From home the back key is the system's: it closes the app.
        assertFalse(a.backCallback.isEnabled)
        back(a)
        assertTrue(a.isFinishing)
    }

    @Test
    fun nextTripIsTheEarliestFromTodayOnWithHowSoon() {
        // Old is past, Someday has no date and Bad's month and day cannot exist, so Near, one day
        // ahead, is the earliest usable trip.
        saveTripsTo(tripPrefs, listOf(Trip("a", "Old", day(-1)), Trip("b", "Far", day(5)), Trip("c", "Someday", ""),
            Trip("d", "Near", day(1)), Trip("e", "Bad", "2026-13-40")))
        val a = signIn()
        assertTrue(a.hasText("Near") && a.hasText("Tomorrow"))
        a.trips.removeAll { it.id == "d" }; a.showHome()
        assertTrue(a.hasText("Far") && a.hasText("In 5 days"))
        // A trip dated today is earlier than Far, so it takes the card instead.
        a.trips += Trip("f", "", day(0)); a.showHome()
        // A trip without a place shows as "Trip".
        assertTrue("Trip" in a.texts() && a.hasText("Today") && !a.hasText("Far"))
        a.trips.clear(); a.showHome()
        assertTrue(a.hasText("No trip planned yet. Tap Plan trip to start."))
        assertTrue(a.hasText("No catches yet. Tap Biggest catch to log one."))
    }

    @Test
    fun renameFromHomeShowsOnHomeAndSharedPhotosAndIgnoresBlank() {
        val a = signIn()
        fun rename(to: String) {
            // Tapping the owner's name opens a dialog, and its first EditText receives the new
            // name.
            a.click("Ana")
            val d = shownDialog()!!
            (views(d.window!!.decorView).first { it is EditText } as EditText).setText(to)
            positive(d)
        }
        rename("   ")
        assertTrue(a.hasText("Ana"))
        rename("Marko")
        assertEquals(Screen.HOME, a.screen)
        assertTrue(a.hasText("Marko") && !a.hasText("Ana"))
        a.click("Photo gallery")
        // Waits instead of asserting at once so the gallery text has time to appear; it fails
        // after the ten-second default.
        waitUntil { a.hasText("Your name on shared photos: Marko") }
    }

    @Test
    fun croatianChosenInTheAccountStaysAfterARestart() {
        var a = signIn()
        a.click("My account")
        assertTrue(a.hasText("Ana") && a.hasText("ana@example.com"))
        // Hrvatski redraws the account screen in Croatian without leaving it; home follows in
        // Croatian after back().
        a.click("Hrvatski")
        assertEquals(Screen.ACCOUNT, a.screen)
        for (t in listOf("Moj račun", "Jezik", "Promijeni ime", "Odjavi se")) assertTrue(t, a.hasText(t))
        back(a)
        for (t in listOf("Najveći ulov", "Moj račun", "Kalendar")) assertTrue(t, a.hasText(t))
        // A new process, signed out (see signIn): I18n forgets the language and must read it back from the prefs.
        Backend.signOut()
        I18n::class.java.getDeclaredField("loaded").apply { isAccessible = true }.setBoolean(null, false)
        I18n::class.java.getDeclaredField("lang").apply { isAccessible = true }.set(null, "en")
        a = launch()
        assertEquals("hr", I18n.lang)
        // Signed out, the launch opens LOGIN; back leads to home, which offers the Croatian log-in
        // link.
        back(a)
        assertTrue(a.hasText("Najveći ulov") && a.hasText("Prijavi se"))
    }

    @Test
    fun logOutKeepsTripsAndHomeOffersLogIn() {
        saveTripsTo(tripPrefs, listOf(Trip("t1", "Jarun", day(2))))
        val a = signIn()
        a.click("My account")
        a.click("Log out")
        val d = shownDialog()!!
        assertEquals("Your trips stay on this phone. Log in again to share them.", shadowOf(d).message.toString())
        positive(d)
        // Confirming lands on LOGIN and signs out, yet the trip stays in the prefs.
        assertEquals(Screen.LOGIN, a.screen)
        assertFalse(Backend.loggedIn)
        assertEquals(listOf("t1"), loadTripsFrom(tripPrefs).map { it.id })
        back(a)
        assertEquals(Screen.HOME, a.screen)
        assertTrue(a.hasText("Jarun") && a.hasText("Log in") && !a.hasText("My account"))
        a.click("Log in")
        assertEquals(Screen.LOGIN, a.screen)
    }

    @Test
    fun welcomeTourShowsOverTheFirstHomeOnly() {
        // No signIn here: without a session or tour_done the app opens on LOGIN, and the tour
        // waits for home.
        var a = launch()
        assertNull(shownDialog())
        back(a)
        assertEquals(Screen.HOME, a.screen)
        val d = shownDialog()!!
        assertEquals("Welcome to MyFishing", shadowOf(d).title.toString())
        d.dismiss()
        a.click("Catch statistics"); back(a)
        assertNull(shownDialog())
        // A second launch keeps the tour closed, so its done state outlives the activity.
        a = launch()
        back(a)
        assertEquals(Screen.HOME, a.screen)
        assertNull(shownDialog())
    }
}
