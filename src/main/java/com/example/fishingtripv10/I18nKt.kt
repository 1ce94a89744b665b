package com.example.fishingtripv10

import java.util.Locale

/** Translates an English UI text into the current language. Arguments are filled in via %s/%d placeholders. */
fun tr(key: String, vararg args: Any): String {
    // idx is the column in the Translations row. For English, or for a missing key, the English
    // key itself is returned.
    val idx = when (I18n.lang) { "bs" -> 0; "hr" -> 1; "sr" -> 2; else -> -1 }
    val s = if (idx >= 0) Translations.table[key]?.get(idx) ?: key else key
    // Locale.US keeps %d digits the same whatever the device locale is.
    return if (args.isEmpty()) s else String.format(Locale.US, s, *args)
}
