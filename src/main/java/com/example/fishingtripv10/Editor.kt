package com.example.fishingtripv10

import android.Manifest
import android.app.DatePickerDialog
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

/** The trip editor (Screen.EDITOR): place, day, reminder, weather, moon, outcome, photos. Every change is saved at once. */
fun showEditor(a: MainActivity, t: Trip) { with(a) {
    screen = Screen.EDITOR; current = t; backCallback.isEnabled = true
    // Reminder stages the clock has passed since the last visit are dropped before they are shown.
    if (keepReminderAhead(t)) { saveTrips(); scheduleReminder(a, t) }
    val root = vertical()
    root.add(header(tr("Plan trip"), true))

    val where = sectionCard(root, tr("Where"))
    val place = EditText(a).apply {
        hint = tr("Place (lake or river)"); setText(t.place); setTextColor(colText); setHintTextColor(colHint)
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS; backgroundTintList = tint(colAccent)
    }
    place.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // The reminder's text names the place, so the alarm is set again too.
        override fun afterTextChanged(s: Editable?) { t.place = s.toString().trim(); saveTrips(); scheduleReminder(a, t) }
    })
    where.add(place)
    val lat = t.lat; val lng = t.lng
    addText(where, if (lat != null && lng != null) "📍 " + coordsLabel(a, lat, lng)
        else tr("No map position yet. The place name is used to find it."), 13f, color = colHint)
    add(where, filledButton(tr("Pick on map")) { showMap(t) }, wrap)

    val whenCard = sectionCard(root, tr("When"))
    val hasDay = parseDay(t.date) != null
    if (hasDay) addText(whenCard, longDate(t.date), 16f, false)
    // Friends who said they're coming, from the last pull of the shared trips.
    comingTo(t.id).takeIf { it.isNotEmpty() }?.let { addText(whenCard, tr("Coming: %s", it.joinToString(", ")), 14f, color = colHint) }
    add(whenCard, filledButton(if (hasDay) tr("Change date") else tr("Pick a date")) {
        val c = parseDay(t.date) ?: Calendar.getInstance()
        DatePickerDialog(a, { _, y, m, d ->
            t.date = String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d)
            saveTrips(); scheduleReminder(a, t)
            // The day drives the reminder, the moon and the photos: draw it all again.
            showEditor(a, t)
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }, wrap)

    val remind = sectionCard(root, tr("Remind me"))
    val fires = TextView(a)
    val group = RadioGroup(a)
    for ((code, label) in listOf(REMIND_OFF to "No reminder", REMIND_DAY_BEFORE to "The day before, at 18:00", REMIND_SAME_DAY to "On the day, at 07:00")) {
        group.addView(RadioButton(a).apply {
            id = View.generateViewId(); text = tr(label); setTextColor(colText); buttonTintList = tint(colAccent)
            isChecked = t.remind == code
            setOnCheckedChangeListener { _, on ->
                if (!on) return@setOnCheckedChangeListener
                t.remind = code; saveTrips(); scheduleReminder(a, t)
                if (code != REMIND_OFF) askNotifications(a)
                fires.text = reminderLine(t)
            }
        })
    }
    remind.add(group)
    fires.apply { text = reminderLine(t); textSize = 13f; setTextColor(colHint); setPadding(0, dp(6), 0, 0) }
    remind.add(fires)

    val weather = sectionCard(root, tr("Weather on that day"))
    val forecast = addText(weather, tr("Pick the place on the map, or type it above, then tap Check weather."), 14f, false)
    add(weather, filledButton(tr("Check weather")) { checkWeather(a, t, forecast) }, wrap)

    val moon = sectionCard(root, tr("Moon on that day"))
    parseDay(t.date)?.let { day ->
        // ageDays over the synodic month is the cycle fraction the disc draws.
        moon.addView(MoonDiscView(a).apply { cycle = MoonPhase.statusFor(day).ageDays / MoonPhase.SYNODIC_MONTH },
            LinearLayout.LayoutParams(dp(96), dp(96)).apply { gravity = Gravity.CENTER_HORIZONTAL })
    }
    addText(moon, moonText(t.date), 14f)
    addText(sectionCard(root, tr("Fishing by the moon phases")), moonGuideText(t.date), 13f, false)

    val result = sectionCard(root, tr("Did you catch fish?"))
    val row = LinearLayout(a).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
    val label = TextView(a).apply { textSize = 15f; setTextColor(colText); setPadding(dp(12), 0, 0, 0) }
    var box: View? = null
    fun drawResult() {
        val o = tripOutcome(a, t)
        row.removeView(box)
        val b = resultBox(a, o, 32)
        // A tap moves the mark on: not set, fish caught, no fish.
        b.setOnClickListener { t.outcome = (o + 1) % 3; saveTrips(); drawResult() }
        row.addView(b, 0, LinearLayout.LayoutParams(dp(32), dp(32)))
        box = b
        label.text = when (o) { 1 -> tr("Fish caught"); 2 -> tr("No fish"); else -> tr("Not set. Tap the square to mark it.") }
    }
    row.addView(label, LinearLayout.LayoutParams(0, wrap, 1f))
    drawResult()
    result.add(row)

    val photos = sectionCard(root, tr("Photos of this trip"))
    photoStatus = addText(photos, "", 13f, false, colHint)
    photoStrip = LinearLayout(a).apply { orientation = LinearLayout.HORIZONTAL; setPadding(0, dp(8), 0, 0) }
    photos.add(HorizontalScrollView(a).apply { addView(photoStrip) })
    if (!hasPermission(photoPermission()))
        add(photos, textButton(tr("Show photos from that day"), colAccent) { withPhotoAccess { loadPhotos(t) } }, wrap)
    add(photos, filledButton(tr("Add photos from my gallery")) {
        // Set before launching, so the picker's result goes to this trip.
        onImagesPicked = { uris -> attachAllToTrip(uris, t) { if (screen == Screen.EDITOR && current === t) loadPhotos(t) } }
        multiPicker.launch("image/*")
    }, wrap)
    loadPhotos(t)

    addFriendsMediaSection(root, t)

    add(root, textButton(tr("Delete this trip"), colDanger) { deleteTrip(a, t) }, wrap)
    show(ScrollView(a).apply { addView(root) })
} }

/** Starts a new trip on [date] (may be blank) and opens it in the editor. */
fun MainActivity.planTrip(date: String = "") {
    val t = Trip(UUID.randomUUID().toString(), date = date, remind = REMIND_DAY_BEFORE)
    trips.add(t)
    saveTrips(); scheduleReminder(this, t)
    askNotifications(this)
    showEditor(this, t)
}

// From Android 13 a reminder shows only once the user allows notifications.
private fun askNotifications(a: MainActivity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !a.hasPermission(Manifest.permission.POST_NOTIFICATIONS))
        a.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
}

/** When the trip's reminder will fire, or why it won't. */
private fun reminderLine(t: Trip): String {
    if (t.remind == REMIND_OFF) return tr("No reminder will be sent.")
    val due = reminderTime(t) ?: return tr("Pick a date to set the reminder.")
    if (due <= System.currentTimeMillis()) return tr("That reminder time has already passed.")
    return tr("You will be reminded on %s",
        SimpleDateFormat(I18n.pattern("d MMM yyyy"), I18n.getLocale()).format(Date(due)) + " " + tr("at") + " " +
            SimpleDateFormat("HH:mm", Locale.US).format(Date(due)))
}

/** The forecast for the trip's day at its pin, or at the typed place found by name. */
private fun checkWeather(a: MainActivity, t: Trip, out: TextView) {
    val lat = t.lat; val lng = t.lng; val name = t.place; val date = t.date
    if ((lat == null || lng == null) && name.isBlank()) { out.text = tr("Type the place or pick it on the map first."); return }
    out.text = tr("Loading the forecast...")
    Backend.background {
        val text = try {
            val pos = if (lat != null && lng != null) lat to lng else geocode(name)
            if (pos == null) tr("Couldn't find \"%s\". Try the map instead.", name) else forecastText(pos.first, pos.second, date)
        } catch (e: IOException) {
            tr("Couldn't reach the weather service. Check your connection.")
        } catch (e: IllegalStateException) {
            e.message ?: tr("Something went wrong.")   // the service's own reason, e.g. a day too far ahead
        } catch (e: IllegalArgumentException) {
            e.message ?: tr("Something went wrong.")   // no date yet
        } catch (e: Exception) {
            tr("Something went wrong.")
        }
        a.runOnUiThread { out.text = text }
    }
}

/** Asks first; then the trip, its alarm and the photos added to it go. */
private fun deleteTrip(a: MainActivity, t: Trip) { with(a) {
    darkDialog()
        .setTitle(tr("Delete this trip?"))
        .setMessage(tr("This can't be undone. Photos you added to this trip from your gallery are removed from the app. The pictures in your phone gallery are not touched."))
        .setPositiveButton(tr("Delete")) { _, _ ->
            cancelReminder(a, t)
            trips.remove(t)
            val mine = tripPhotos.filter { it.tripId == t.id }
            for (p in mine) File(tripPhotoDir(), p.file).delete()
            tripPhotos.removeAll(mine)
            saveTripPhotosTo(prefs, tripPhotos)
            saveTrips()
            showHome()
        }
        .setNegativeButton(tr("Cancel"), null)
        .show()
} }

/** The trip's mark (0 not set, 1 fish caught, 2 no fish); unmarked, the catches logged on its day decide. */
fun tripOutcome(a: MainActivity, t: Trip): Int =
    if (t.outcome != 0) t.outcome else if (t.date.isNotBlank() && a.catches.any { it.date == t.date }) 1 else 0

/** The outcome square: empty when not set, a tick for fish caught, a cross for no fish. */
fun resultBox(a: MainActivity, outcome: Int, sizeDp: Int): View = TextView(a).apply {
    gravity = Gravity.CENTER; textSize = sizeDp * 0.5f
    text = when (outcome) { 1 -> "✓"; 2 -> "✗"; else -> "" }
    setTextColor(a.colOnAccent)
    background = when (outcome) {
        1 -> a.roundedBox(a.colBright, a.colBright, 6, 2)
        2 -> a.roundedBox(a.colDanger, a.colDanger, 6, 2)
        else -> a.roundedBox(0, a.colHint, 6, 2)
    }
    contentDescription = when (outcome) { 1 -> tr("Fish caught"); 2 -> tr("No fish"); else -> tr("Not set") }
}

fun coordsLabel(a: MainActivity, lat: Double, lng: Double): String = String.format(Locale.US, "%.4f, %.4f", lat, lng)
