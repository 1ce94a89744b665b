package com.example.fishingtripv10

import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Receives push messages and token rotations from FCM; each message with a title is shown as a
 *  local notification. */
class PushService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        getSharedPreferences("health", Context.MODE_PRIVATE).edit().putString("push_token", token).apply()
        // The service can run without MainActivity, so Backend is initialised before
        // uploadPushToken checks loggedIn.
        Backend.init(applicationContext)
        uploadPushToken(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // The notification payload wins over data fields. A message with neither title is dropped.
        val title = message.notification?.title ?: message.data["title"] ?: return
        val body = message.notification?.body ?: message.data["body"] ?: ""
        // The id falls in 5000..104999 and changes with time, so successive messages rarely
        // replace each other.
        showReminderNotification(applicationContext, (System.currentTimeMillis() % 100000).toInt() + 5000, title, body)
    }
}
