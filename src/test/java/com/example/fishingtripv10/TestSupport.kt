package com.example.fishingtripv10

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the app as the launcher does. */
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java,
    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

/** Runs the UI thread's queue until [done] holds (worker threads go on meanwhile). */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}

/** Every view under [root], depth first. */
fun views(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

/** The shown texts of the screen (or of [root]), visible ones only. */
fun Activity.texts(root: View = window.decorView): List<String> =
    views(root).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

fun Activity.hasText(text: String) = texts().any { it.contains(text) }

/** Clicks the shown view whose text is exactly [text]. */
fun Activity.click(text: String, root: View = window.decorView) {
    val v = views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
        ?: error("no \"$text\" among ${texts(root)}")
    v.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Types into the shown field whose hint is [hint]. */
fun Activity.type(hint: String, text: String) {
    val field = views(window.decorView).firstOrNull { it is EditText && it.isShown && it.hint?.toString() == hint }
        as EditText? ?: error("no field \"$hint\"")
    field.setText(text)
}

/** The dialog on top, if one shows. */
fun shownDialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

/** Starts the stand-in server and points the app's settings at it (before launch()). */
fun startServer(): com.example.stubs.BackendStub = com.example.stubs.BackendStub.start().also {
    for (setting in listOf("backend", "forecast", "geocoding")) System.setProperty("fishingtrip.$setting", it.url())
    System.setProperty("fishingtrip.key", com.example.stubs.BackendStub.KEY)
}
