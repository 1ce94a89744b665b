package com.example.fishingtripv10

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject

/** Send the phone's FCM token to the backend, bound to the current user, so push can reach them.
 *  Skipped when this token was already uploaded for the same user. */
fun uploadPushToken(ctx: Context, token: String) {
    if (!Backend.loggedIn) return
    val sh = ctx.getSharedPreferences("health", Context.MODE_PRIVATE)
    // Pairing the token with the user id means a different sign-in with the same token uploads
    // again.
    val claim = token + "|" + Backend.userId
    if (sh.getString("push_uploaded", "") == claim) return   // already uploaded for this user
    Backend.background {
        // on_conflict=token with merge-duplicates turns a repeated token into an upsert rather
        // than a duplicate-key failure.
        Backend.rest(
            "POST", "/device_tokens?on_conflict=token", JSONObject().put("token", token).toString(),
            "resolution=merge-duplicates,return=minimal",
        )
        // If rest throws, the claim isn't saved, so the next call retries.
        sh.edit().putString("push_uploaded", claim).apply()
    }
}

/** Fetch this device's FCM token and upload it, if signed in. */
fun MainActivity.registerPush() {
    if (!Backend.loggedIn) return
    try {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            getSharedPreferences("health", Context.MODE_PRIVATE).edit().putString("push_token", token).apply()
            uploadPushToken(applicationContext, token)
        }
    } catch (_: Exception) {}
}
