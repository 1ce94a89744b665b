package com.example.fishingtripv10

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The trip alarm: shows the reminder that reminderPendingIntent packed into the extras. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        showReminderNotification(context, intent.getIntExtra("nid", 0),
            intent.getStringExtra("title") ?: "", intent.getStringExtra("text") ?: "")
    }
}
