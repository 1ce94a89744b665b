package com.example.fishingtripv10

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import java.util.Calendar

/**
 * The trip widget.
 *
 * Two things are shown: the next trip, and what the moon is doing today. It is drawn
 * from the same stored trips as the app and can be rebuilt through [refresh].
 */
class NextTripWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        for (id in ids) {
            manager.updateAppWidget(id, build(context))
        }
    }

    companion object {
        /** Rebuilds every placed widget. */
        fun refresh(context: Context) {
            // Any failure while rebuilding is swallowed, so callers never see an exception from
            // here.
            try {
                val manager = AppWidgetManager.getInstance(context)
                val ids = manager.getAppWidgetIds(ComponentName(context, NextTripWidget::class.java))
                if (ids.isNotEmpty()) {
                    for (id in ids) manager.updateAppWidget(id, build(context))
                }
            } catch (e: Exception) {
                // Widget failures are ignored.
            }
        }

        private fun build(context: Context): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.widget_next_trip)
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val today = Calendar.getInstance()
            // Zero-padded year-month-day keys sort as text in date order, so the string >= below
            // compares dates.
            val todayKey = String.format("%04d-%02d-%02d",
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))

            // The next trip: the earliest one dated today or later.
            var next: Trip? = null
            // If loading fails, next stays null and the widget shows no planned trip.
            try {
                next = loadTripsFrom(prefs)
                    .filter { it.date >= todayKey }
                    .minByOrNull { it.date }
            } catch (e: Exception) {}

            views.setTextViewText(R.id.widget_title, tr("Next trip"))
            if (next == null) {
                views.setTextViewText(R.id.widget_place, tr("No trip planned"))
                views.setTextViewText(R.id.widget_date, "")
            } else {
                views.setTextViewText(R.id.widget_place, if (next.place.isBlank()) tr("Trip") else next.place)
                // How soon, counted as home counts it (Home.kt).
                val soon = daysUntil(next.date)?.let { howSoon(it) } ?: ""
                views.setTextViewText(R.id.widget_date,
                    next.date + (if (soon.isNotEmpty()) "  ·  $soon" else ""))
            }

            // The moon, today.
            val moon = MoonPhase.statusFor(today)
            views.setTextViewText(R.id.widget_moon, moon.phase.emoji)
            // Five symbols in total, for example rating 3 gives ★★★☆☆. coerceAtLeast keeps repeat
            // from getting a negative count.
            views.setTextViewText(R.id.widget_moon_text,
                "${tr(moon.phase.label)}  ·  ${"★".repeat(moon.fishingRating)}${"☆".repeat((5 - moon.fishingRating).coerceAtLeast(0))}")

            // Tapping the widget opens the app.
            val open = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
            // FLAG_UPDATE_CURRENT reuses request code 0 for every rebuild.
            views.setOnClickPendingIntent(R.id.widget_root, open)
            return views
        }
    }
}
