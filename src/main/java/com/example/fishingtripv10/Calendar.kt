package com.example.fishingtripv10

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The month shown ("yyyy-MM") and the chosen day ("yyyy-MM-dd"). Top level, so they survive the
 *  rebuilds and a trip opened from here comes back to the same place; empty means today. */
var calendarMonth = ""
var calendarDay = ""

private fun dayKey(c: Calendar) = String.format(Locale.US, "%04d-%02d-%02d",
    c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))

// A month at a time: days with my trips and days with friends' trips are marked apart, and the
// chosen day lists its trips.
fun showCalendar(a: MainActivity) {
    a.screen = Screen.CALENDAR; a.current = null; a.backCallback.isEnabled = true
    if (calendarDay.isEmpty()) calendarDay = dayKey(Calendar.getInstance())
    if (calendarMonth.isEmpty()) calendarMonth = calendarDay.take(7)
    // Friends' trips come from the server; a list older than a minute is fetched again. pullShared
    // sets sharedLoadedAt before the rebuild, so this runs once.
    if (Backend.loggedIn && System.currentTimeMillis() - a.sharedLoadedAt > 60_000)
        a.pullShared { if (a.screen == Screen.CALENDAR) showCalendar(a) }

    val root = a.vertical()
    root.add(a.header(tr("Calendar"), true))
    val first = parseDay("$calendarMonth-01") ?: Calendar.getInstance()
    val title = SimpleDateFormat("LLLL yyyy", I18n.getLocale()).format(first.time)
        .replaceFirstChar { it.titlecase(I18n.getLocale()) }
    val card = a.sectionCard(root, title)
    val nav = LinearLayout(a).apply { orientation = LinearLayout.HORIZONTAL }
    for ((label, step) in listOf(tr("Previous month") to -1, tr("Next month") to 1))
        nav.addView(a.textButton(label, a.colAccent) {
            first.add(Calendar.MONTH, step); calendarMonth = dayKey(first).take(7); showCalendar(a)
        }, a.lp(0, a.wrap, 1f))
    card.addView(nav, a.lp())

    // Weeks start on Monday.
    val names = DateFormatSymbols(I18n.getLocale()).shortWeekdays
    card.addView(LinearLayout(a).apply {
        for (d in listOf(2, 3, 4, 5, 6, 7, 1)) addView(TextView(a).apply {
            text = names[d]; textSize = 12f; gravity = Gravity.CENTER; setTextColor(a.colHint)
        }, LinearLayout.LayoutParams(0, a.wrap, 1f))
    }, a.lp())
    val mine = a.trips.map { it.date }.toSet()
    val theirs = a.friendTrips().map { it.date }.toSet()
    val lead = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7     // empty cells before the 1st
    val days = first.getActualMaximum(Calendar.DAY_OF_MONTH)
    for (week in 0 until (lead + days + 6) / 7) {
        val row = LinearLayout(a)
        for (col in 0 until 7) {
            val n = week * 7 + col - lead + 1
            val cell = TextView(a).apply { gravity = Gravity.CENTER; textSize = 15f; minHeight = a.dp(40) }
            if (n in 1..days) {
                val key = String.format(Locale.US, "%s-%02d", calendarMonth, n)
                cell.text = n.toString()
                // My trips are filled with the accent, friends' trips outlined in the friends'
                // colour; a day with both shows both.
                cell.setTextColor(if (key in mine) a.colOnAccent else if (key in theirs) a.colFriend else a.colText)
                val fill = if (key in mine) a.colAccent else if (key == calendarDay) a.colCardHi else Color.TRANSPARENT
                val stroke = if (key in theirs) a.colFriend else if (key == calendarDay) a.colHint else Color.TRANSPARENT
                cell.background = a.roundedBox(fill, stroke, 10, 2)
                cell.setOnClickListener { calendarDay = key; showCalendar(a) }
            }
            row.addView(cell, LinearLayout.LayoutParams(0, a.wrap, 1f).apply { setMargins(a.dp(2), a.dp(2), a.dp(2), a.dp(2)) })
        }
        card.addView(row, a.lp())
    }
    card.addView(LinearLayout(a).apply {
        for ((label, colour) in listOf("■ " + tr("Trips") to a.colAccent, "□ " + tr("Friends' trips") to a.colFriend))
            addView(TextView(a).apply { text = label; textSize = 13f; setTextColor(colour); setPadding(0, a.dp(8), a.dp(16), 0) })
    }, a.lp())

    val day = a.sectionCard(root, a.longDate(calendarDay))
    val here = a.trips.filter { it.date == calendarDay }
    val friends = a.friendTrips().filter { it.date == calendarDay }
    if (here.isEmpty() && friends.isEmpty()) a.addText(day, tr("No trip on this day."), 14f, false, a.colHint)
    for (t in here) tripLine(a, day, t.place, tr("Your trip"), a.colAccent) { showEditor(a, t) }
    for (s in friends)
        tripLine(a, day, s.place, tr("%s's trip", s.ownerName.ifBlank { tr("A friend") }), a.colFriend) { a.showSharedTrip(s) }
    a.add(day, a.filledButton(tr("+ Plan trip on this day")) { a.planTrip(calendarDay) }, a.wrap)

    a.show(ScrollView(a).apply { addView(root) })
}

/** One trip of the chosen day: its place over whose it is; tapping opens it. */
private fun tripLine(a: MainActivity, parent: LinearLayout, place: String, whose: String, colour: Int, open: () -> Unit) {
    a.add(parent, TextView(a).apply {
        text = place.ifBlank { tr("Untitled trip") } + "\n" + whose
        textSize = 16f; setTypeface(typeface, Typeface.BOLD); setTextColor(colour)
        background = a.roundedBox(a.colCardHi, colour, 12)
        setPadding(a.dp(14), a.dp(10), a.dp(14), a.dp(10))
        setOnClickListener { open() }
    })
}
