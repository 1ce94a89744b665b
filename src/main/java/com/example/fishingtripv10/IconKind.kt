/*
 * Eleven named icon kinds, with no data or behavior attached.
 */
package com.example.fishingtripv10

enum class IconKind { LIST, CALENDAR, GALLERY, TROPHY, PIN, FRIENDS, PERSON, FLAG, RADAR, FISH, TIMER }
