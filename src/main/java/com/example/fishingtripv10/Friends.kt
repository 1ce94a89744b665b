package com.example.fishingtripv10

import android.content.Context

// Placeholder until the friends issue: Screen.FRIENDS and the friend-photo alarm.
fun MainActivity.showFriends() = showHome()

/** Sets the repeating friend-photo check (FriendAlertsKt.kt alertCheckIntent) while signed in. */
fun scheduleFriendAlertChecks(ctx: Context) {}
