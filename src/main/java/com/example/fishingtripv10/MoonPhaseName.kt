/*
 * Names the eight moon phases, each with an emoji and a translation key.
 */
package com.example.fishingtripv10

enum class MoonPhaseName(private val key: String, val emoji: String) {
    NEW_MOON("New moon", "🌑"),
    WAXING_CRESCENT("Waxing crescent", "🌒"),
    FIRST_QUARTER("First quarter", "🌓"),
    WAXING_GIBBOUS("Waxing gibbous", "🌔"),
    FULL_MOON("Full moon", "🌕"),
    WANING_GIBBOUS("Waning gibbous", "🌖"),
    LAST_QUARTER("Last quarter", "🌗"),
    WANING_CRESCENT("Waning crescent", "🌘");

    /**
     * Calls tr on each read rather than storing the translated text.
     */
    val label: String get() = tr(key)
}
