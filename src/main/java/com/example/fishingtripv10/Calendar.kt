package com.example.fishingtripv10

// Placeholder until the calendar issue: Screen.CALENDAR.
fun showCalendar(a: MainActivity) = a.showHome()
