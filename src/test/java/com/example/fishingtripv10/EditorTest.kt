/*
 * Exercises MainActivity's trip editor under Robolectric: planning a trip, choosing its place by
 * map search or pin, checking weather, the moon and outcome marks, reminders and deletion. It also
 * covers the pure helpers for reminder times, dates, moon phases, pressure trends and trip JSON.
 * Each UI test starts an activity with launch() and drives it by matching visible text for clicks
 * and typing. It then checks saved preferences, the shadow AlarmManager, the widget or posted
 * notifications. Network tests run inside withStub, and the weather test relies on the forecast
 * property being read again at each check.
 */
package com.example.fishingtripv10

import android.Manifest
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.widget.TextView
import com.example.stubs.BackendStub
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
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
class EditorTest {
    /**
     * Read through a getter so every access returns the current Robolectric application, which is
     * rebuilt for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Today plus [plus] days as yyyy-MM-dd in the default time zone; Calendar.add rolls over month
     * and year ends, and day(0) is today.
     */
    private fun day(plus: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, plus) }.time)
    /**
     * Alarms still registered with the shadow AlarmManager; cancelled ones drop out, which is how
     * tests see a reminder removed.
     */
    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    /**
     * Runs every task queued on the main looper, such as dialog callbacks and posted refreshes,
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Types into the field labelled "Place (lake or river)"; an empty name clears it.
     */
    private fun MainActivity.place(name: String) = type("Place (lake or river)", name)
    /**
     * The object the map page calls as "Android", so a test can fake the page reporting a pin
     * through picked(lat, lng); mapView must be showing or the !! throws.
     */
    private fun bridge(a: MainActivity) = shadowOf(a.mapView!!).getJavascriptInterface("Android") as MapBridge

    /** Open-Meteo's two hosts pointed at the stand-in server for [body]. */
    private fun withStub(body: () -> Unit) {
        // Both hosts share one server URL; finally stops it and clears both properties even when
        // an assertion fails, so later tests don't inherit them.
        val stub = BackendStub.start()
        System.setProperty("fishingtrip.forecast", stub.url()); System.setProperty("fishingtrip.geocoding", stub.url())
        try { body() } finally {
            stub.stop(); System.clearProperty("fishingtrip.forecast"); System.clearProperty("fishingtrip.geocoding")
        }
    }

    /**
     * Walks the whole planning path: OK on the date picker saves the trip, opens the editor,
     * updates the widget and schedules one reminder alarm.
     */
    @Test
    fun planTripSavesItAndSetsTheWidgetAndAlarm() {
        // The widget must exist before the trip is saved, so the save has an instance to update.
        val widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(NextTripWidget::class.java, R.layout.widget_next_trip)
        val a = launch()
        a.planTrip()   // home's "Plan trip"
        a.place("Lake Bled")
        a.click("Pick a date")
        // Five days ahead, so the widget reads "In 5 days" and the default reminder still lies in
        // the future.
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 5) }
        (shownDialog() as DatePickerDialog).run {
            updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Flushes the picker's callback, which saves the trip and refreshes the widget.
        idle()
        val t = a.current!!
        assertEquals(Screen.EDITOR, a.screen)
        assertEquals(listOf("Lake Bled" to day(5)), loadTripsFrom(a.prefs).map { it.place to it.date })
        fun widgetText(id: Int) = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById<TextView>(id).text.toString()
        assertEquals("Lake Bled", widgetText(R.id.widget_place))
        assertEquals(day(5) + "  ·  In 5 days", widgetText(R.id.widget_date))
        // Exactly one alarm, firing at reminderTime for this trip.
        assertEquals(reminderTime(t), alarms().single().triggerAtTime)
        assertTrue(a.hasText("You will be reminded on"))
        // Choosing "No reminder" cancels the alarm as well as changing the text.
        a.click("No reminder")
        assertTrue(alarms().isEmpty())
        assertTrue(a.hasText("No reminder will be sent."))
        // The date is changed on the Trip object itself, and saveTrips must recompute the widget's
        // relative label: one day ahead reads "Tomorrow".
        t.date = day(1); a.saveTrips()
        assertEquals(day(1) + "  ·  Tomorrow", widgetText(R.id.widget_date))
        // Back from the editor returns home, whose list shows the place and the new relative date.
        a.onBackPressedDispatcher.onBackPressed(); idle()
        assertTrue(a.screen == Screen.HOME && a.hasText("Lake Bled") && a.hasText("Tomorrow"))
    }

    /**
     * Covers three ways the map sets a place: a search result, a pin that keeps the typed name,
     * and a search followed by a different pin, which clears the name.
     */
    @Test
    fun mapSearchAndPagePinSaveThePlace() = withStub {
        val a = launch()
        a.planTrip(day(3))
        val t = a.current!!
        a.click("Pick on map")
        // Back from the map without choosing returns to the editor unchanged.
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals(Screen.EDITOR, a.screen)
        a.click("Pick on map")
        a.type("Search for a place", "Lake Lipno")
        a.click("Go")
        val web = a.mapView!!
        // The search finishes off the main thread against the local server, so the test polls
        // until the page has been sent its flyTo call.
        waitUntil { shadowOf(web).lastEvaluatedJavascript != null }
        assertEquals("flyTo(48.63, 14.22);", shadowOf(web).lastEvaluatedJavascript)
        // Fakes the page calling back through the bridge after flyTo drops its pin; idle then
        // applies the pick on the main thread.
        bridge(a).picked(48.63, 14.22)   // the page's flyTo pins it
        idle()
        a.click("Use this place")
        assertEquals(Screen.EDITOR, a.screen)
        assertEquals(Triple("Lake Lipno", 48.63, 14.22), Triple(t.place, t.lat, t.lng))
        // The editor shows the chosen pin to four decimals.
        assertTrue(a.hasText("📍 48.6300, 14.2200"))
        // A pin dropped on the page; the typed name stays.
        a.click("Pick on map")
        // A pin alone, with no search, keeps the earlier name and writes the new coordinates to
        // preferences on "Use this place".
        bridge(a).picked(45.5, 16.25)
        idle()
        a.click("Use this place")
        val saved = loadTripsFrom(a.prefs).single()
        assertEquals(Triple("Lake Lipno", 45.5, 16.25), Triple(saved.place, saved.lat, saved.lng))
        // A search, then a tap elsewhere: the searched name doesn't describe the tapped pin.
        a.place(""); a.click("Pick on map")
        a.type("Search for a place", "Lake Lipno"); a.click("Go")
        waitUntil { shadowOf(a.mapView!!).lastEvaluatedJavascript != null }
        // The second pick differs from the search result, so the name is dropped while lat takes
        // the tapped pin's value.
        bridge(a).picked(48.63, 14.22); bridge(a).picked(45.6, 16.3); idle()
        a.click("Use this place")
        assertEquals("" to 45.6, t.place to t.lat)
    }

    /**
     * Each check taps "Check weather" and polls for the expected line, because the lookup
     * completes off the main thread.
     */
    @Test
    fun weatherByNameAndPinAndItsErrors() = withStub {
        val a = launch()
        a.planTrip(day(2))
        val t = a.current!!
        fun check(expect: String) { a.click("Check weather"); waitUntil { a.hasText(expect) } }
        // With neither a name nor a pin, the editor refuses before any request is made.
        check("Type the place or pick it on the map first.")
        a.place("Plitvice"); check("Air pressure")
        // A name the geocoding server can't resolve yields the suggestion to use the map.
        a.place("Atlantis"); check("Couldn't find \"Atlantis\". Try the map instead.")
        // Setting coordinates directly lets the lookup skip the name, so it succeeds although
        // "Atlantis" still can't be found.
        t.lat = 48.63; t.lng = 14.22; check("Air pressure")   // a pin wins over the name
        // Forty days ahead has no forecast entry; showEditor redraws so the new date is the one
        // used.
        t.date = day(40); showEditor(a, t); check("No forecast for ${day(40)}.")
        // Nothing listens on port 1 of loopback, so the connection fails and the
        // unreachable-service message shows; withStub clears the property afterwards.
        System.setProperty("fishingtrip.forecast", "http://127.0.0.1:1")
        check("Couldn't reach the weather service. Check your connection.")
    }

    /**
     * The same date is asserted as a full moon in moonOnAKnownNewAndFullMoon, so the editor's moon
     * line, label and disc must agree with MoonPhase.
     */
    @Test
    fun moonOfTheDayAndTheOutcomeMark() {
        val a = launch()
        a.planTrip("2024-01-25")
        val t = a.current!!
        assertTrue(a.hasText("Full moon  ·  "))
        assertTrue(a.hasText("▶ 🌕 FULL MOON"))
        // The disc's cycle is a fraction of the lunar month, here 0.5 at full moon, checked to
        // within 0.05.
        assertEquals(0.5, views(a.window.decorView).filterIsInstance<MoonDiscView>().single().cycle, 0.05)
        // Finds the outcome square by its content description, which changes with each tap, so
        // each tap names the state it leaves.
        fun tap(from: String) = views(a.window.decorView).first { it.contentDescription == from }.performClick()
        assertTrue(a.hasText("Not set. Tap the square to mark it."))
        // Taps cycle Not set -> Fish caught -> No fish, and after two taps the stored outcome is
        // 2.
        tap("Not set"); assertTrue(a.hasText("Fish caught"))
        tap("Fish caught"); assertTrue(a.hasText("No fish"))
        assertEquals(2, loadTripsFrom(a.prefs).single().outcome)
        // Unmarked, a catch logged that day counts as fish caught.
        t.outcome = 0
        assertEquals(0, tripOutcome(a, t))
        a.catches.add(Catch("c1", date = "2024-01-25"))
        assertEquals(1, tripOutcome(a, t))
    }

    @Test
    fun reminderFiresWithPlaceAndDate() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val a = launch()
        a.planTrip(day(4))
        // The place is typed after the alarm was first scheduled, yet the notification must still
        // show it.
        a.place("Drina")
        ReminderReceiver().onReceive(app, shadowOf(alarms().single().operation).savedIntent)
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The default day-before reminder is titled for tomorrow.
        assertEquals("Fishing trip tomorrow", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Drina  ·  ${day(4)}", n.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun deleteRemovesTheTripItsAlarmAndPhotos() {
        val a = launch()
        a.planTrip(day(6))
        val t = a.current!!
        val f = File(a.tripPhotoDir(), "trip_p1.jpg").apply { writeText("jpg") }
        a.tripPhotos.add(TripPhoto("p1", t.id, f.name, 0L, false, ""))
        assertEquals(1, alarms().size)
        a.click("Delete this trip")
        // Deletion asks first; only the positive button removes the trip, its alarm, the photo
        // file and the stored photo list.
        shownDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(loadTripsFrom(a.prefs).isEmpty() && a.trips.isEmpty())
        assertTrue(alarms().isEmpty())
        assertFalse(f.exists())
        assertTrue(loadTripPhotosFrom(a.prefs).isEmpty())
    }

    @Test
    fun reminderTimesStagesAndStrictDays() {
        val hour = 3_600_000L
        // Built from local midnight as returned by parseDay: a day-before reminder fires at 18:00
        // the day before the trip, a same-day one at 07:00 on the day.
        assertEquals(parseDay(day(0))!!.timeInMillis + 18 * hour, reminderTime(day(1), REMIND_DAY_BEFORE))
        assertEquals(parseDay(day(1))!!.timeInMillis + 7 * hour, reminderTime(day(1), REMIND_SAME_DAY))
        assertNull(reminderTime(day(1), REMIND_OFF))
        // Stages the clock has passed drop: day before -> on the day -> none.
        val today = Trip("a", date = day(0), remind = REMIND_DAY_BEFORE)
        assertTrue(keepReminderAhead(today))
        val morning = parseDay(day(0))!!.timeInMillis + 7 * hour
        // Which stage is left depends on the wall clock: before 07:00 today it is same-day, after
        // that none.
        assertEquals(if (System.currentTimeMillis() < morning) REMIND_SAME_DAY else REMIND_OFF, today.remind)
        val past = Trip("b", date = "2020-01-01", remind = REMIND_DAY_BEFORE)
        assertTrue(keepReminderAhead(past)); assertEquals(REMIND_OFF, past.remind)
        // Trips far ahead or without a date are left alone and return false.
        for (t in listOf(Trip("c", date = day(30)), Trip("d", date = "", remind = REMIND_SAME_DAY))) assertFalse(keepReminderAhead(t))
        // parseDay trims surrounding spaces and accepts a real leap day.
        assertEquals("2024-02-29", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(parseDay(" 2024-02-29 ")!!.time))
        // An invalid month, a leap day in a non-leap year, a day past the month's end, another
        // format and an empty string all give null; the bad string doubles as the message.
        for (bad in listOf("2024-13-01", "2023-02-29", "2024-02-30", "29.02.2024", "")) assertNull(bad, parseDay(bad))
    }

    @Test
    fun moonOnAKnownNewAndFullMoon() {
        val new = MoonPhase.statusFor(parseDay("2024-01-11")!!)
        assertEquals(MoonPhaseName.NEW_MOON, new.phase); assertEquals(5, new.fishingRating)
        val full = MoonPhase.statusFor(parseDay("2024-01-25")!!)
        assertEquals(MoonPhaseName.FULL_MOON, full.phase); assertTrue(full.illuminationPercent >= 98)
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(full.nextNewMoon), "2024-02-09")
    }

    @Test
    fun pressureTrendsAndNotes() {
        // A day of hourly pressure: [level] moving by [change] over the fishing hours 06-18, [night] outside them.
        fun day(level: Double, change: Double, night: Double = level) = JSONObject().put("hourly", JSONObject()
            .put("time", JSONArray((0..23).map { "2026-07-21T%02d:00".format(it) }))
            .put("pressure_msl", JSONArray((0..23).map { h -> if (h in 6..18) level + change * (h - 6) / 12 else night })))
        // fishingNote is also the failure message, so a mismatch prints the actual note.
        fun check(j: JSONObject, trend: PressureTrend, note: String) =
            Pressure.fromResponse(j)!!.run { assertEquals(trend, this.trend); assertTrue(fishingNote, fishingNote.startsWith(note)) }
        // A 4 hPa drop over the day counts as falling fast and 1.5 as falling; rises of 3.5 and
        // 1.5 split the same way.
        check(day(1012.0, -4.0), PressureTrend.FALLING_FAST, "Pressure dropping quickly")
        check(day(1012.0, 3.5), PressureTrend.RISING_FAST, "Pressure climbing quickly")
        check(day(1012.0, -1.5), PressureTrend.FALLING, "Slowly falling")
        check(day(1015.0, 1.5), PressureTrend.RISING, "Pressure recovering")
        // With only a small change, the note follows the level: 1035 reads high, 995 low, 1015
        // normal.
        check(day(1035.0, 0.5), PressureTrend.STEADY, "High, stable")
        check(day(995.0, 0.5), PressureTrend.STEADY, "Low pressure")
        check(day(1015.0, 0.0, night = 1030.0), PressureTrend.STEADY, "Normal, steady")   // night hours don't move the trend
        check(day(1029.0, 0.0), PressureTrend.STEADY, "Steady pressure.")
        // Average and max cover all 24 hours: 13 hours at 1015 and 11 at 1030 average 1021.875,
        // reported as 1021, so the average is rounded down; the max is 1030.
        assertEquals(1021 to 1030, Pressure.fromResponse(day(1015.0, 0.0, 1030.0))!!.let { it.averageHpa to it.maxHpa })
        // A response without hourly data, or with hourly times but no pressure values, gives null.
        assertNull(Pressure.fromResponse(JSONObject()))
        assertNull(Pressure.fromResponse(JSONObject().put("hourly", JSONObject().put("time", JSONArray(listOf("x"))).put("pressure_msl", JSONArray()))))
    }

    @Test
    fun tripsFromJsonAndTheOldSingleTripKeys() {
        // An older single-trip record with name instead of place loads with the name as place,
        // remind 1, outcome 0, a generated id and no coordinates.
        val old = tripFromJson(JSONObject().put("name", "Sava").put("date", "2024-05-01"))
        assertEquals(listOf("Sava", "2024-05-01", 1, 0), listOf(old.place, old.date, old.remind, old.outcome))
        assertTrue(old.id.isNotEmpty() && old.lat == null)
        // The round trip keeps id, place, remind, coordinates and outcome.
        val back = tripFromJson(tripToJson(Trip("t1", "Drina", "2024-06-01", 2, 44.0, 19.3, 1)))
        assertEquals(listOf("t1", "Drina", 2, 44.0, 19.3, 1), listOf(back.id, back.place, back.remind, back.lat, back.lng, back.outcome))
        // A separate, empty preferences file, so loadTripsFrom starts with nothing.
        val prefs = app.getSharedPreferences("old_trip", 0)
        assertTrue(loadTripsFrom(prefs).isEmpty())
        // The old single-trip keys name and date alone yield one trip.
        prefs.edit().putString("name", "Neretva").putString("date", "2023-09-09").commit()
        assertEquals(listOf("Neretva" to "2023-09-09"), loadTripsFrom(prefs).map { it.place to it.date })
        prefs.edit().putString("trips", "[]").commit()   // once saved as a list, the old keys are ignored
        assertTrue(loadTripsFrom(prefs).isEmpty())
    }
}
