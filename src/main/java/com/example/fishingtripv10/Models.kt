/*
 * Shared constants: preferences name, angler name, reminder channel and reminder modes.
 */
package com.example.fishingtripv10

const val PREFS_NAME = "trip"
const val ANGLER_NAME = "Robin"
const val REMINDER_CHANNEL = "trip_reminders"

/** Reminder settings. */
const val REMIND_OFF = 0
const val REMIND_DAY_BEFORE = 1
const val REMIND_SAME_DAY = 2
