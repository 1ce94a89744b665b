package com.example.fishingtripv10

import android.net.Uri

// Screens and parts whose work belongs to later issues; here they only hold their callers' signatures.
fun MainActivity.showHome() {
    screen = Screen.HOME; current = null; backCallback.isEnabled = false
    val root = vertical()
    root.add(header(tr("Hi, %s", ownerName()), false))
    show(root)
}

fun MainActivity.showAccount() = showHome()
fun showEditor(a: MainActivity, t: Trip) { a.current = t; a.showHome() }
fun showCalendar(a: MainActivity) = a.showHome()
fun tripOutcome(a: MainActivity, t: Trip): Int = t.outcome
fun resultBox(a: MainActivity, outcome: Int, sizeDp: Int): android.view.View = android.view.View(a)
fun coordsLabel(a: MainActivity, lat: Double, lng: Double): String = String.format(java.util.Locale.US, "%.4f, %.4f", lat, lng)
fun loadCompetitionsFrom(prefs: android.content.SharedPreferences): MutableList<Competition> = mutableListOf()
fun MainActivity.competitionGalleryItems(): List<GalleryItem> = emptyList()
fun MainActivity.importCompetitionFrom(uri: Uri) {}
fun MainActivity.importCompetitionPackage(uri: Uri): Boolean = false
