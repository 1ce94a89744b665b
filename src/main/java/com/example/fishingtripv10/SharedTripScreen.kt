package com.example.fishingtripv10

import android.graphics.Typeface
import android.net.Uri
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import java.io.File
import java.util.UUID
import org.json.JSONObject

// Shows a trip a friend shared: who's coming, plus the trip's catches and photos.
fun MainActivity.showSharedTrip(s: SharedTrip) {
    val a = this
    a.screen = Screen.SHARED_TRIP
    a.current = null
    a.backCallback.isEnabled = true
    val root = a.vertical()
    // Falls back from place name to coordinates to a generic title.
    val title = s.place.ifBlank { if (s.lat != null && s.lng != null) coordsLabel(a, s.lat, s.lng) else tr("Untitled trip") }
    a.add(root, a.header(title, true))

    val detail = a.sectionCard(root, a.longDate(s.date))
    val owner = LinearLayout(a).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
    owner.addView(TextView(a).apply {
        text = tr("%s's trip", s.ownerName.ifBlank { tr("A friend") }); textSize = 16f; setTypeface(typeface, Typeface.BOLD)
        setTextColor(a.colFriend)
    }, LinearLayout.LayoutParams(0, a.wrap, 1f))
    owner.addView(resultBox(a, s.outcome, 24), LinearLayout.LayoutParams(a.dp(24), a.dp(24)).apply { marginStart = a.dp(8) })
    detail.addView(owner, LinearLayout.LayoutParams(a.match, a.wrap))
    a.addText(detail,
        if (s.coming.isEmpty()) tr("Nobody has said they're coming yet.") else tr("Coming: %s", s.coming.joinToString(", ") { it.second }),
        14f)
    a.add(detail,
        if (s.iAmComing)
            a.textButton(tr("I'm not coming"), a.colHint) { a.setComing(s.id, false) { if (a.screen == Screen.SHARED_TRIP) reopen(a, s) } }
        else
            a.filledButton(tr("I'm coming")) { a.setComing(s.id, true) { if (a.screen == Screen.SHARED_TRIP) reopen(a, s) } },
        a.wrap)

    // Catches and photos are two clearly separate blocks. Each is its own card so
    // they're unmistakably different things stacked on top of one another, never
    // run together as one list.
    val catches = a.sectionCard(root, tr("Catches on this trip"))
    val photos = a.sectionCard(root, tr("Photos from this trip"))
    val loading = a.addText(catches, tr("Loading..."), 14f, false, a.colHint)

    a.loadTripMedia(s.id, {
        loading.text = tr("Couldn't load the catches and photos. Check your internet connection.")
        addPhotoButton(s, a, photos)
    }) { cs, ps ->
        if (a.screen != Screen.SHARED_TRIP) return@loadTripMedia
        catches.removeView(loading)
        a.renderTripMedia(catches, photos, cs, ps)
        addPhotoButton(s, a, photos)
    }

    val scroll = android.widget.ScrollView(a)
    scroll.addView(root)
    a.show(scroll)
}

// After committing or backing out, go back to a fresh copy of this trip rather
// than the pre-change one captured when it was opened.
private fun reopen(a: MainActivity, s: SharedTrip) {
    // After setComing, sharedTrips may no longer hold this trip, so fall back to the calendar.
    val fresh = a.sharedTrips.firstOrNull { it.id == s.id }
    if (fresh != null) a.showSharedTrip(fresh) else showCalendar(a)
}

// Only someone coming on the trip can add photos; everyone else gets a hint instead.
private fun addPhotoButton(s: SharedTrip, a: MainActivity, photos: LinearLayout) {
    if (!s.iAmComing) {
        a.addText(photos, tr("Say you're coming to add your own photos and catches."), 13f, false, a.colHint)
        return
    }
    a.add(photos, a.filledButton(tr("Add my photos")) {
        // Set the handler before launching so the picker's result goes to this trip.
        a.onImagesPicked = { uris -> a.uploadTripPhotos(s, uris) }
        a.multiPicker.launch("image/*")
    }, a.wrap)
}

// Scales each picked image, uploads it under the user's folder, records it
// against the trip, then reopens the trip to show the result.
private fun MainActivity.uploadTripPhotos(s: SharedTrip, uris: List<Uri>) {
    val a = this
    Toast.makeText(a, if (uris.size == 1) tr("Uploading the photo...") else tr("Uploading %d photos...", uris.size), Toast.LENGTH_SHORT).show()
    var uploaded = 0; var skipped = 0
    fun finish() {
        if (a.screen != Screen.SHARED_TRIP) return
        val fresh = a.sharedTrips.firstOrNull { it.id == s.id }
        a.showSharedTrip(fresh ?: s)
    }
    online({
        try {
            for (uri in uris) {
                // One id names the temp file, the remote file and the photo row, so they never
                // clash between picks.
                val id = UUID.randomUUID().toString()
                val temp = File(a.cacheDir, "share/upload_$id.jpg")
                temp.parentFile?.mkdirs()
                // Images that can't be scaled are counted and skipped so the rest of the batch
                // still uploads.
                if (!a.saveScaledCopy(uri, temp, UPLOAD_MAX_SIDE, UPLOAD_QUALITY)) { skipped++; continue }
                val taken = a.exifTaken(uri)
                val path = "${Backend.userId}/trips/trip_$id.jpg"
                Backend.upload(path, temp.readBytes())
                val row = JSONObject().put("id", id).put("trip_id", s.id).put("path", path)
                // taken is zero or less when the image has no capture time, and then the field is
                // left out; Locale.US keeps the digits ASCII in the timestamp.
                if (taken > 0) row.put("taken", java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", java.util.Locale.US).format(java.util.Date(taken)))
                Backend.rest("POST", "/trip_photos", row.toString(), "return=minimal")
                uploaded++
                val keep = a.sharedImageFile(path)
                keep.parentFile?.mkdirs()
                // The upload's temp copy is moved to the local file for the same remote path, so
                // the new photo can be shown without downloading it back.
                temp.renameTo(keep)
            }
        } finally {
            // This runs even when an upload throws partway, so photos already stored are still
            // announced and shown rather than lost from view.
            if (uploaded > 0) postPhotoAlert(uploaded)
            if (uploaded > 0 && uploaded < uris.size) a.runOnUiThread { finish() }
        }
    }) {
        // Nothing uploaded means every picked image was unreadable.
        val note = if (uploaded == 0) tr("Couldn't read that picture.")
            else if (uris.size == 1) tr("Photo added to the trip.")
            else tr("%d photos added to the trip.", uploaded)
        Toast.makeText(a, note + (if (skipped > 0 && uploaded > 0) " " + tr("%d couldn't be read.", skipped) else ""), Toast.LENGTH_LONG).show()
        finish()
    }
}
