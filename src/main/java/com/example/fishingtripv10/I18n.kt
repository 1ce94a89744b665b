package com.example.fishingtripv10

import android.content.Context
import java.util.Locale

/**
 * In-app language: English as default, Bosnian, Croatian, Serbian.
 * The texts are written in English in the code,
 * and in other languages they are provided from the Translations table via tr().
 */
object I18n {
    private const val PREFS = PREFS_NAME
    private const val KEY = "lang"

    // App languages: code to display name
    val languages = listOf("en" to "English", "bs" to "Bosanski", "hr" to "Hrvatski", "sr" to "Srpski")

    var lang: String = "en"
        private set
    private var loaded = false

    /**
     * This loads once per process. Later changes go through set().
     */
    fun ensure(ctx: Context) {
        if (loaded) return
        val p = ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val saved = p.getString(KEY, null)
        val sys = Locale.getDefault().language
        lang = when {
            // A saved code counts only if it is listed. Otherwise a bs/hr/sr system language is
            // used, and anything else falls back to English.
            saved != null && languages.any { it.first == saved } -> saved
            sys == "bs" || sys == "hr" || sys == "sr" -> sys
            else -> "en"
        }
        loaded = true
    }

    fun set(ctx: Context, code: String) {
        // Unknown codes are ignored and nothing is saved.
        if (languages.none { it.first == code }) return
        lang = code; loaded = true
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, code).apply()
    }

    /** Locale for formatting dates in the current language. */
    fun getLocale(): Locale = when (lang) {
        "bs" -> Locale.forLanguageTag("bs")
        "hr" -> Locale.forLanguageTag("hr")
        "sr" -> Locale.forLanguageTag("sr-Latn")
        else -> Locale.ENGLISH
    }

    /** Date format for the current language (Bosnian/Croatian/Serbian write "d. MMM" with a dot after the day). */
    fun pattern(p: String): String = if (lang == "en") p else p.replace("d MMM", "d. MMM")
}

/** Translates an English UI text into the current language. Arguments are filled in via %s/%d placeholders. */
fun tr(key: String, vararg args: Any): String {
    // idx is the column in the Translations row. For English, or for a missing key, the English
    // key itself is returned.
    val idx = when (I18n.lang) { "bs" -> 0; "hr" -> 1; "sr" -> 2; else -> -1 }
    val s = if (idx >= 0) Translations.table[key]?.get(idx) ?: key else key
    // Locale.US keeps %d digits the same whatever the device locale is.
    return if (args.isEmpty()) s else String.format(Locale.US, s, *args)
}
