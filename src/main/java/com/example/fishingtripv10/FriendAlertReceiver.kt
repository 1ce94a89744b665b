package com.example.fishingtripv10

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The repeating friend-photo check: one notification per friend with new photos. */
class FriendAlertReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val ctx = context.applicationContext
        val pending = goAsync()
        Backend.background {
            try {
                checkFriendAlerts(ctx).forEachIndexed { i, line ->
                    showReminderNotification(ctx, 7100 + i, tr("Friends' photos"), line)
                }
            } finally { pending.finish() }
        }
    }
}
