package com.example.fishingtripv10

/**
 * One enum case per pressure bucket, each carrying its [key] (an English-keyed
 * translation lookup resolved through [tr]) and [arrow] glyph together.
 */
enum class PressureTrend(private val key: String, val arrow: String) {
    RISING_FAST("Rising fast", "\u2191\u2191"),
    RISING("Rising", "\u2191"),
    STEADY("Steady", "\u2192"),
    FALLING("Falling", "\u2193"),
    FALLING_FAST("Falling fast", "\u2193\u2193"),
    ;
    /**
     * tr runs on every read, so the label follows the current language rather than being fixed
     * when the enum is created.
     */
    val label: String get() = tr(key)
}
