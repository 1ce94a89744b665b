/*
 * Fixed set of screen identifiers; each constant's ordinal follows its declared position.
 */
package com.example.fishingtripv10

enum class Screen {
    HOME, LIST, EDITOR, MAP, CALENDAR, GALLERY, CATCHES, LOGIN, FRIENDS, ACCOUNT, SHARED_TRIP, COMPETITIONS, COMPETITION, COMPETITION_EDIT, STOPWATCH, STOPWATCH_REPORT, TRAINING_LIST, STATS
}
