/*
 * Computes reminder times from a trip's date string and its remind mode (0 none, 1 evening before,
 * anything else morning of the day), then schedules them with AlarmManager. Each trip is keyed
 * everywhere by its id's hashCode: it is the PendingIntent request code and the "nid" extra, which
 * showReminderNotification also uses as the notification id, so rescheduling or re-notifying
 * replaces the earlier one. keepReminderAhead changes t.remind in place and reports whether it
 * changed.
 */
package com.example.fishingtripv10

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Strict yyyy-MM-dd parse with lenient off, so a value like month 13 fails instead of rolling
 * over. Any exception gives null.
 */
fun parseDay(date: String): Calendar? = try {
    val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
    fmt.parse(date.trim())?.let { d ->
        Calendar.getInstance().apply {
            // Clearing the time fields makes the result local midnight of that day in the device's
            // default time zone.
            time = d
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
    }
} catch (_: Exception) { null }

fun reminderTime(t: Trip): Long? = reminderTime(t.date, t.remind)

/** Time for a reminder:
 *   0 -> no reminder,
 *   1 -> the evening before (18:00 of the previous day),
 *   otherwise -> the trip day itself (07:00). */
fun reminderTime(date: String, mode: Int): Long? {
    // Mode 0 or an unparsable date both give null, and scheduleReminder then sets nothing.
    if (mode == REMIND_OFF) return null
    val base = parseDay(date) ?: return null
    if (mode == REMIND_DAY_BEFORE) {
        // Calendar.add rolls across months, so a trip on the 1st fires at 18:00 on the last day of
        // the previous month.
        base.add(Calendar.DAY_OF_MONTH, -1); base.set(Calendar.HOUR_OF_DAY, 18)
    } else {
        // Mode 2, or any other value such as 5, means 07:00 on the trip day.
        base.set(Calendar.HOUR_OF_DAY, 7)
    }
    return base.timeInMillis
}

/**
 *  Stages passed by time are dropped:
 *    if "evening before" has already passed -> switch to "on the day"
 *    if "on the morning" has also passed     -> cancel the reminder
 *  Returns true if something changed.
 */
fun keepReminderAhead(t: Trip): Boolean {
    val now = System.currentTimeMillis()
    val before = t.remind
    // An unparsable date maps to Long.MAX_VALUE, so it never counts as passed. Order matters: a
    // mode changed to 2 here is checked again on the next line, so a fully past trip goes from 1
    // to 0 in one call.
    if (t.remind == REMIND_DAY_BEFORE && (reminderTime(t.date, REMIND_DAY_BEFORE) ?: Long.MAX_VALUE) <= now) t.remind = REMIND_SAME_DAY
    if (t.remind == REMIND_SAME_DAY && (reminderTime(t.date, REMIND_SAME_DAY) ?: Long.MAX_VALUE) <= now) t.remind = REMIND_OFF
    return t.remind != before
}

/** Unique id for pending intent so each trip schedules its own alarm. */
fun reminderPendingIntent(ctx: Context, t: Trip): PendingIntent {
    I18n.ensure(ctx)
    // The title is fixed when the alarm is set, from the remind value at that moment.
    val title = if (t.remind == REMIND_DAY_BEFORE) tr("Fishing trip tomorrow") else tr("Fishing trip today")
    val intent = Intent(ctx, ReminderReceiver::class.java).apply {
        putExtra("title", title)
        putExtra("text", "${t.place.ifBlank { tr("Your trip") }}  ·  ${t.date}")
        putExtra("nid", t.id.hashCode())
    }
    // Same component plus the same request code lets cancel match the earlier alarm.
    // FLAG_UPDATE_CURRENT swaps in the new extras.
    return PendingIntent.getBroadcast(
        ctx, t.id.hashCode(), intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}

/** Put an alarm for this trip, cancelling a previous one if it exists. */
fun scheduleReminder(ctx: Context, t: Trip) {
    val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val pi = reminderPendingIntent(ctx, t)
    // Cancelling before the early return means a trip switched to mode 0, or given a new date,
    // leaves no stale alarm.
    am.cancel(pi) // remove the old version first
    val due = reminderTime(t) ?: return
    // Times already past are dropped. setAndAllowWhileIdle can fire in Doze but is not exact.
    if (due > System.currentTimeMillis()) {
        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, due, pi)
    }
}

/** Cancel reminder for this trip. */

fun cancelReminder(ctx: Context, t: Trip) {
    val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    am.cancel(reminderPendingIntent(ctx, t))
}

/** Show a notification unless the user has disabled them for the app.  */

fun showReminderNotification(ctx: Context, nid: Int, title: String, text: String) {
    I18n.ensure(ctx)
    val mgr = NotificationManagerCompat.from(ctx)
    // When notifications are disabled, the method returns before creating the channel.
    if (!mgr.areNotificationsEnabled()) return
    // Notification channels exist only from API 26. Re-creating the same id does not duplicate the
    // channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val ch = NotificationChannel(REMINDER_CHANNEL, tr("Trip reminders"), NotificationManager.IMPORTANCE_HIGH)
        (ctx.getSystemService(NotificationManager::class.java)).createNotificationChannel(ch)
    }
    val open = Intent(ctx, MainActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
    val contentPi = PendingIntent.getActivity(
        ctx, nid, open,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val n = NotificationCompat.Builder(ctx, REMINDER_CHANNEL)
        .setSmallIcon(android.R.drawable.ic_dialog_info)
        .setContentTitle(title).setContentText(text)
        .setContentIntent(contentPi).setAutoCancel(true)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .build()
    // Reusing nid per trip replaces any earlier notification for that trip.
    mgr.notify(nid, n)
}
