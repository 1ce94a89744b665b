/*
 * Builds the moon text under the disc and the longer fishing guide from a date string. Both parse
 * it with parseDay and read phase, age, illumination and the next new and full moons from
 * MoonPhase.statusFor. The guide lists four fixed entries and marks the one that matches the day's
 * phase.
 */
package com.example.fishingtripv10

import java.text.SimpleDateFormat

/** One block of the guide, from its lines of text. */
private data class MoonSection(val emoji: String, val label: String, val lines: List<String>)

/** The description under the moon, with the fishing tips for the day. */
fun moonText(date: String): String {
    /**
     * An unparseable date stops here with a prompt instead of a status.
     */
    val day = parseDay(date) ?: return tr("Pick a date to see the moon.")
    val s = MoonPhase.statusFor(day)
    /**
     * One formatter serves both next-moon dates, with the locale's day and short-month pattern.
     */
    val nextDate = SimpleDateFormat(I18n.pattern("d MMM"), I18n.getLocale())
    /**
     * The day count is ageDays truncated plus one, capped at 29: an age of 29.4 days gives 30,
     * which is shown as day 29.
     */
    return listOf(
        "${s.phase.label}  ·  " + tr("%s%% lit", s.illuminationPercent),
        "${s.trend}, " + tr("day %s of 29", (s.ageDays.toInt() + 1).coerceAtMost(29)),
        "🎣 " + tr("Moon influence on fishing: %s of 5.", s.fishingRating) + " " + s.fishingNote,
        tr("Next full moon %s", nextDate.format(s.nextFullMoon)) +
            "  ·  " + tr("next new moon %s", nextDate.format(s.nextNewMoon))
    ).joinToString("\n")
}

/**
 * The long guide: four fixed entries plus the general best times, with the entry
 * closest to the phase of [date] marked.
 */
fun moonGuideText(date: String): String {
    // Stays null for an unparseable date, which leaves the guide unmarked.
    val status = parseDay(date)?.let { MoonPhase.statusFor(it) }
    val now = status?.phase

    val sections = listOf(
        MoonSection("🌑", tr("New moon"), listOf(
            tr("Best feeding activity."),
            tr("Fish are more aggressive."),
            tr("Great for early morning and evening fishing.")
        )),
        MoonSection("🌓", tr("First quarter"), listOf(
            tr("Moderate activity."),
            tr("Fish feed around moonrise and moonset.")
        )),
        MoonSection("🌕", tr("Full moon"), listOf(
            tr("Fish feed heavily at night."),
            tr("Daytime bite may be slower.")
        )),
        MoonSection("🌗", tr("Last quarter"), listOf(
            tr("Similar to the first quarter."),
            tr("Look for peak times at moonrise and moonset.")
        ))
    )

    // The phase of the chosen date is marked.
    val marked = when (now) {
        // The eight phase names map to four entries: crescents count as the new moon entry, and
        // gibbous phases as the full moon entry.
        MoonPhaseName.NEW_MOON, MoonPhaseName.WAXING_CRESCENT, MoonPhaseName.WANING_CRESCENT -> 0
        MoonPhaseName.FIRST_QUARTER -> 1
        MoonPhaseName.FULL_MOON, MoonPhaseName.WAXING_GIBBOUS, MoonPhaseName.WANING_GIBBOUS -> 2
        MoonPhaseName.LAST_QUARTER -> 3
        // -1 matches no index, so no arrow and no closing note are written.
        null -> -1
    }

    return buildString {
        for ((i, s) in sections.withIndex()) {
            // A blank line goes only between blocks, so the text does not start with one.
            if (isNotEmpty()) append("\n\n")
            append(if (i == marked) "▶ " else "").append(s.emoji).append(" ").append(s.label.uppercase(I18n.getLocale()))
            for (line in s.lines) append("\n  • ").append(line)
        }
        append("\n\n⏰ ").append(tr("General best times").uppercase(I18n.getLocale()))
        append("\n  • ").append(tr("Moonrise and moonset"))
        append("\n  • ").append(tr("Dawn and dusk"))
        append("\n  • ").append(tr("Overhead and underfoot moon"))
        if (marked >= 0) {
            append("\n\n").append(tr("The phase closest to that day is marked."))
        }
    }
}
