package com.example.fishingtripv10

import android.view.View
import java.util.Locale

// Placeholder until the trip editor issue.
fun showEditor(a: MainActivity, t: Trip) { a.current = t; a.showHome() }

/** Starts a new trip on [date] (may be blank) and opens it in the editor. */
fun MainActivity.planTrip(date: String = "") = showHome()

fun tripOutcome(a: MainActivity, t: Trip): Int = t.outcome
fun resultBox(a: MainActivity, outcome: Int, sizeDp: Int): View = View(a)
fun coordsLabel(a: MainActivity, lat: Double, lng: Double): String = String.format(Locale.US, "%.4f, %.4f", lat, lng)
