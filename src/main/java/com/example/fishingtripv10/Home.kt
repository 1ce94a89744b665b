package com.example.fishingtripv10

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.util.Calendar

/** The start page: greeting, the drawn lake, the next trip, a tile for each area and a short summary. */
fun MainActivity.showHome() {
    // From home the back key is left to the system, which closes the app.
    screen = Screen.HOME; current = null; backCallback.isEnabled = false
    val root = vertical()
    root.add(header(tr(greeting(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))), false))
    // The gallery tells the user to tap the name here to change it.
    root.add(TextView(this).apply {
        text = ownerName(); textSize = 26f; setTypeface(typeface, Typeface.BOLD); setTextColor(colAccent)
        setOnClickListener { renameOwnerDialog() }
    })
    root.addView(lakeScene(), lp().apply { topMargin = dp(12) })

    val next = sectionCard(root, tr("NEXT TRIP"))
    val coming = nextTrip(trips)
    if (coming == null) addText(next, tr("No trip planned yet. Tap Plan trip to start."), 15f, false, colHint)
    else {
        val (t, days) = coming
        addText(next, t.place.ifBlank { tr("Trip") }, 18f, false)
        addText(next, prettyDate(t.date) + "  ·  " + howSoon(days), 14f, color = colHint)
        next.setOnClickListener { showEditor(this, t) }
    }

    val tiles = sectionCard(root, tr("WHAT DO YOU WANT TO DO?"))
    val account = if (Backend.loggedIn) tile(tr("My account"), 0) { showAccount() }
        else tile(tr("Log in"), 0) { showLogin(true) }
    listOf(
        tile(tr("Plan trip"), R.drawable.banner_trips) { planTrip() },
        tile(tr("Calendar"), R.drawable.banner_calendar) { showCalendar(this) },
        tile(tr("Photo gallery"), R.drawable.banner_gallery) { showGallery() },
        tile(tr("Biggest catch"), R.drawable.banner_catches) { showCatches() },
        tile(tr("Friends"), R.drawable.banner_friends) { showFriends() },
        tile(tr("Catch statistics"), 0) { showStats() },
        account,
    ).chunked(2).forEach { pair ->
        // One fixed height, so the banners' own size doesn't set it.
        val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; isBaselineAligned = false }
        pair.forEachIndexed { i, v ->
            row.addView(v, lp(0, dp(72), 1f).apply { if (i > 0) leftMargin = dp(8) })
        }
        tiles.addView(row, lp().apply { topMargin = dp(8) })
    }

    val stats = sectionCard(root, tr("YOUR STATS"))
    addText(stats, tr("Trips") + ": " + trips.size, 15f, false)
    addText(stats, tr("Catches") + ": " + catches.size, 15f)
    catches.maxByOrNull { it.lengthCm }?.let { addText(stats, tr("Biggest") + ": " + catchLine(it), 15f) }

    val recent = sectionCard(root, tr("RECENT CATCH"))
    // sortedBy is stable, so of catches on the same day the one logged last counts as the most recent.
    val last = catches.sortedBy { it.date }.lastOrNull()
    if (last == null) addText(recent, tr("No catches yet. Tap Biggest catch to log one."), 15f, false, colHint)
    else {
        addText(recent, catchLine(last), 16f, false)
        addText(recent, listOf(prettyDate(last.date), last.place).filter { it.isNotBlank() }.joinToString("  ·  "),
            14f, color = colHint)
    }

    show(ScrollView(this).apply { addView(root) })
    showWelcomeTourOnce()
}

private fun greeting(hour: Int): String = when (hour) {
    in 5..11 -> "Good morning"
    in 12..17 -> "Good afternoon"
    else -> "Good evening"
}

/** The earliest trip dated today or later, with the days until it; trips without a valid date are left out. */
private fun nextTrip(list: List<Trip>): Pair<Trip, Int>? =
    list.mapNotNull { t -> daysUntil(t.date)?.takeIf { it >= 0 }?.let { t to it } }.minByOrNull { it.second }

/** Whole days from today to [date], null when it doesn't parse. */
internal fun daysUntil(date: String): Int? {
    val day = parseDay(date) ?: return null
    val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    // Rounded, because a day across a clock change lasts 23 or 25 hours.
    return Math.round((day.timeInMillis - today.timeInMillis) / 86_400_000.0).toInt()
}

internal fun howSoon(days: Int): String = when (days) {
    0 -> tr("Today")
    1 -> tr("Tomorrow")
    else -> tr("In %s days", days)
}

/** One way to an area; [banner] 0 gives a plain card. */
private fun MainActivity.tile(label: String, banner: Int, open: () -> Unit): TextView = TextView(this).apply {
    text = label; textSize = 15f; setTypeface(typeface, Typeface.BOLD); setTextColor(colText)
    gravity = Gravity.BOTTOM or Gravity.START
    setPadding(dp(12), dp(8), dp(12), dp(10))
    background = if (banner != 0) getDrawable(banner) else roundedBox(colCardHi, colStroke, 12)
    setOnClickListener { open() }
}

/** The home's top card: the lake as the water band, the boat drifting on it and a fish leaping at its bottom. */
private fun MainActivity.lakeScene(): View {
    val scene = FrameLayout(this).apply { background = roundedBox(colCard, colStroke, 16); clipToOutline = true }
    scene.addView(LakeView(this), FrameLayout.LayoutParams(match, dp(150)))
    val boat = BoatView(this)
    scene.addView(boat, FrameLayout.LayoutParams(dp(110), dp(64)).apply { topMargin = dp(44) })
    val fish = FishJumpView(this)
    scene.addView(fish, FrameLayout.LayoutParams(match, dp(80), Gravity.BOTTOM))
    // The drift's span is known once the scene is laid out; the views stop themselves when home is left.
    scene.post {
        if (scene.isAttachedToWindow)
            boat.startDrifting(dp(8).toFloat(), (scene.width - boat.width - dp(8)).coerceAtLeast(dp(8)).toFloat())
    }
    fish.start()
    return scene
}

/** The signed-in user's name and email, renaming, the app's language and logging out. */
fun MainActivity.showAccount() {
    screen = Screen.ACCOUNT; current = null; backCallback.isEnabled = true
    val root = vertical()
    root.add(header(tr("My account"), true))

    val me = sectionCard(root, tr("Me"))
    addText(me, ownerName(), 18f, false)
    addText(me, Backend.email, 14f, color = colHint)
    add(me, filledButton(tr("Change name")) { renameOwnerDialog() })
    add(me, textButton(tr("Log out"), colDanger) { confirmLogOut() })

    val language = sectionCard(root, tr("Language"))
    for ((code, label) in I18n.languages) {
        // The language in use is the filled button; choosing another draws the screen again in it.
        add(language, if (code == I18n.lang) filledButton(label) {}
            else textButton(label, colText) { I18n.set(this, code); showAccount() })
    }
    show(ScrollView(this).apply { addView(root) })
}

private fun MainActivity.confirmLogOut() {
    darkDialog().setTitle(tr("Log out?"))
        .setMessage(tr("Your trips stay on this phone. Log in again to share them."))
        .setPositiveButton(tr("Log out")) { _, _ ->
            // Only the session ends: trips, catches and photos stay in the lists and prefs.
            Backend.signOut()
            cancelFriendAlertChecks(this)
            showLogin(true)
        }
        .setNegativeButton(tr("Cancel"), null)
        .show()
}
