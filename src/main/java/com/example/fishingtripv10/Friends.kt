package com.example.fishingtripv10

import android.app.AlarmManager
import android.content.Context
import android.text.InputType
import android.util.Patterns
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import org.json.JSONObject

// Friends: ask someone by email, answer the requests sent to me, and see my friends and the
// requests still waiting. Accepted friends see each other's trips, catches and photos.
fun MainActivity.showFriends() {
    // Friendships live on the server, so the screen needs an account.
    if (!Backend.loggedIn) { showLogin(true); return }
    screen = Screen.FRIENDS; current = null; backCallback.isEnabled = true
    val root = vertical()
    root.add(header(tr("Friends"), true))

    val ask = sectionCard(root, tr("Add a friend"))
    val email = EditText(this).apply {
        hint = tr("Email"); inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        textSize = 16f; setTextColor(colText); setHintTextColor(colHint); backgroundTintList = tint(colAccent); setSingleLine()
    }
    ask.addView(email, lp())
    // The lists below are filled once the server answers, and again after each change.
    val lists = vertical().apply { setPadding(0, 0, 0, 0) }
    add(ask, filledButton(tr("Send request")) {
        val address = email.text.toString().trim()
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            Toast.makeText(this, tr("That email address doesn't look right."), Toast.LENGTH_SHORT).show()
            return@filledButton
        }
        var people = emptyList<Person>()
        online({ Backend.rpc("add_friend", JSONObject().put("email", address)); people = myFriends() }) {
            // The server makes us friends at once when they had already asked me.
            val now = people.any { it.status == "friend" && it.email.equals(address, true) }
            Toast.makeText(this, if (now) tr("You are now friends!") else tr("Request sent. You'll see their trips once they accept."),
                Toast.LENGTH_LONG).show()
            if (now) pullShared()
            email.setText("")
            if (screen == Screen.FRIENDS) fillPeople(lists, people)
        }
    }, wrap)
    root.addView(lists, lp())
    addText(lists, tr("Loading..."), 14f, color = colHint)
    var people = emptyList<Person>()
    online({ people = myFriends() }, failed = {
        lists.removeAllViews(); addText(lists, tr("Couldn't load your friends."), 14f, color = colHint)
    }) { if (screen == Screen.FRIENDS) fillPeople(lists, people) }

    show(ScrollView(this).apply { addView(root) })
}

/** my_friends rows: friends first, then requests to me, then mine (the server's order). */
private fun myFriends(): List<Person> = Backend.rows(Backend.rpc("my_friends", JSONObject())).map {
    Person(it.optString("id"), it.optString("name"), it.optString("email"), it.optString("status"), it.optString("since"))
}

private fun MainActivity.fillPeople(lists: LinearLayout, people: List<Person>) {
    lists.removeAllViews()
    val incoming = people.filter { it.status == "incoming" }
    if (incoming.isNotEmpty()) {
        val card = sectionCard(lists, tr("Friend requests"))
        for (p in incoming) {
            person(card, p, p.email)
            card.addView(LinearLayout(this).apply {
                addView(filledButton(tr("Accept")) { answer(lists, p, true) })
                addView(textButton(tr("Decline"), colHint) { answer(lists, p, false) })
            }, lp())
        }
    }
    val card = sectionCard(lists, tr("My friends"))
    val mine = people.filter { it.status != "incoming" }
    if (mine.isEmpty()) addText(card, tr("No friends yet. Add one above."), 14f, false, colHint)
    for (p in mine)
        person(card, p, if (p.status == "friend") tr("Friends since %s", prettyDate(p.since.take(10))) else tr("Waiting for an answer"))
}

private fun MainActivity.person(card: LinearLayout, p: Person, line: String) {
    addText(card, p.name.ifBlank { p.email }, 16f, color = if (p.status == "friend") colFriend else colText)
    addText(card, line, 13f, false, colHint)
}

private fun MainActivity.answer(lists: LinearLayout, p: Person, accept: Boolean) {
    var people = emptyList<Person>()
    online({
        Backend.rpc("answer_friend", JSONObject().put("other", p.id).put("accept", accept)); people = myFriends()
    }) {
        // A new friend's trips belong in the calendar now.
        if (accept) { Toast.makeText(this, tr("You are now friends!"), Toast.LENGTH_SHORT).show(); pullShared() }
        if (screen == Screen.FRIENDS) fillPeople(lists, people)
    }
}

/** Sets the repeating friend-photo check (FriendAlerts.kt alertCheckIntent) while signed in. */
fun scheduleFriendAlertChecks(ctx: Context) {
    if (!Backend.loggedIn) return
    // Inexact, so the system can batch it with other wake-ups; setting it again replaces the alarm
    // with the same PendingIntent.
    (ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setInexactRepeating(AlarmManager.RTC,
        System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES,
        alertCheckIntent(ctx))
}
