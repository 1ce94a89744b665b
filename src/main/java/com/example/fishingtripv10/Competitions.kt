package com.example.fishingtripv10

import android.content.SharedPreferences
import android.net.Uri

// Placeholder until the gallery issue: stored and imported competitions.
fun loadCompetitionsFrom(prefs: SharedPreferences): MutableList<Competition> = mutableListOf()
fun MainActivity.competitionGalleryItems(): List<GalleryItem> = emptyList()
fun MainActivity.importCompetitionFrom(uri: Uri) {}
fun MainActivity.importCompetitionPackage(uri: Uri): Boolean = false
