package com.example.fishingtripv10

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

// ---------------- Shared media on the cloud ----------------
// Catch photos, trip photos and catch records are copied to the signed-in
// account, so other members' apps can show them. One cloud file folder per
// user (<user id>/catches/…, <user id>/trips/…); the stored list of uploaded
// files means nothing already uploaded is sent again.

private fun mediaKey() = "synced_media_${Backend.userId}"
/**
 * ISO 8601 with a zone offset, e.g. 2024-05-01T06:30:00+02:00. Locale.US keeps the digits ASCII.
 */
private fun isoTime(ms: Long): String =
    java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", java.util.Locale.US).format(java.util.Date(ms))

/** The trip a catch belongs to: an own trip on that day, else a friend's trip I'm coming to. */
fun MainActivity.tripIdForCatch(c: Catch): String? {
    // A catch without a valid day is never linked to a trip.
    if (parseDay(c.date) == null) return null
    // An own trip on that day wins over a friend's trip.
    return trips.firstOrNull { it.date == c.date }?.id
        ?: sharedTrips.firstOrNull { !it.mine && it.date == c.date && it.iAmComing }?.id
}

/**
 * Uploads new catch photos and trip photos, mirrors catch and trip photo
 * records to the cloud, and removes files that are no longer needed or older
 * than 30 days. Runs in the background and does nothing while signed out.
 */
fun MainActivity.syncMedia() {
    if (!Backend.loggedIn) return
    val userId = Backend.userId

    // Desired state: local files to upload and records to mirror.
    val files = LinkedHashMap<String, File>()          // cloud path -> local file
    val wantCatches = LinkedHashMap<String, String>()  // catch id -> json row
    for (c in catches) {
        // If the photo file is gone, the catch row is still mirrored, with photo_path set to null.
        val file = c.photo.takeIf { it.isNotEmpty() }?.let { File(catchPhotoDir(), it) }
            ?.takeIf { it.exists() }
        val path = file?.let { "$userId/catches/${c.photo}" }
        if (file != null && path != null) files[path] = file
        wantCatches[c.id] = JSONObject()
            .put("id", c.id).put("species", c.species).put("length_cm", c.lengthCm)
            .put("weight_kg", c.weightKg).put("place", c.place)
            .put("day", if (parseDay(c.date) != null) c.date else JSONObject.NULL)
            .put("trip_id", tripIdForCatch(c) ?: JSONObject.NULL)
            .put("photo_path", path ?: JSONObject.NULL).toString()
    }
    // only photos of own trips that have a valid day
    val wantPhotos = LinkedHashMap<String, String>()   // photo id -> json row
    // Photos whose trip is missing, or has no valid day, are not shared.
    val ownTripIds = trips.filter { parseDay(it.date) != null }.map { it.id }.toSet()
    for (p in tripPhotos) {
        if (p.tripId !in ownTripIds) continue
        val file = File(tripPhotoDir(), p.file).takeIf { it.exists() } ?: continue
        val path = "$userId/trips/${p.file}"
        files[path] = file
        wantPhotos[p.id] = JSONObject()
            .put("id", p.id).put("trip_id", p.tripId).put("path", path)
            .put("taken", if (p.taken > 0) isoTime(p.taken) else JSONObject.NULL).toString()
    }

    Backend.background {
        val state = JSONObject(prefs.getString(mediaKey(), "{}") ?: "{}")
        val haveCatches = state.optJSONObject("catches") ?: JSONObject()
        val havePhotos = state.optJSONObject("photos") ?: JSONObject()
        // Read before any saveState() below, which creates the key; otherwise no sync would ever
        // count as the first.
        val firstSync = !prefs.contains(mediaKey())
        val uploaded = state.optJSONArray("files")
            ?.let { a -> (0 until a.length()).mapTo(LinkedHashSet<String>()) { a.getString(it) } }
            ?: LinkedHashSet<String>()
        val added = state.optJSONObject("at") ?: JSONObject()     // when each file made it up
        val expired = state.optJSONArray("expired")
            ?.let { a -> (0 until a.length()).mapTo(LinkedHashSet<String>()) { a.getString(it) } }
            ?: LinkedHashSet<String>()

        fun saveState() = prefs.edit().putString(mediaKey(), JSONObject()
            .put("catches", haveCatches).put("photos", havePhotos)
            .put("files", JSONArray(uploaded.toList())).put("at", added)
            .put("expired", JSONArray(expired.toList()))
            .toString()).apply()

        // Uploaded files without a recorded upload time are dated to the first
        // sync that sees them.
        val seeded = System.currentTimeMillis()
        // Expired paths are skipped here because they no longer have a time in "at"; dating them
        // again would make step 5 delete them a second time.
        for (f in uploaded) if (!added.has(f) && f !in expired) added.put(f, seeded)

        // 1. files first (a record must never point at a missing file)
        var newFiles = 0
        for ((path, file) in files) {
            // Expired paths stay in `uploaded`, so a file removed after 30 days is never sent
            // again.
            if (path in uploaded) continue
            Backend.upload(path, uploadBytes(file))
            uploaded.add(path); added.put(path, System.currentTimeMillis()); newFiles++
            saveState()                                   // survive a crash mid-batch
        }
        // 2. catch records (only rows that are new or changed)
        val changedCatches = wantCatches.filter { haveCatches.optString(it.key) != it.value }
        if (changedCatches.isNotEmpty()) {
            val body = JSONArray().apply { changedCatches.values.forEach { put(JSONObject(it)) } }
            // merge-duplicates turns the POST into an upsert on the row's key, so changed catches
            // overwrite their old rows.
            Backend.rest("POST", "/catches", body.toString(), "resolution=merge-duplicates,return=minimal")
            // The local copy is updated only after the request returns; if it throws, the rest of
            // this run is skipped and these rows are sent again next time.
            changedCatches.forEach { (id, row) -> haveCatches.put(id, row) }
        }
        // The keys are copied into a list first, so removing them below does not change the
        // iterator while it is in use.
        val goneCatches = haveCatches.keys().asSequence().filter { it !in wantCatches }.toList()
        if (goneCatches.isNotEmpty()) {
            Backend.rest("DELETE", "/catches?id=in.(${goneCatches.joinToString(",")})")
            goneCatches.forEach { haveCatches.remove(it) }
        }
        saveState()
        // 3. trip photo records
        val changedPhotos = wantPhotos.filterKeys { !havePhotos.has(it) }
        if (changedPhotos.isNotEmpty()) {
            val body = JSONArray().apply { changedPhotos.values.forEach { put(JSONObject(it)) } }
            Backend.rest("POST", "/trip_photos", body.toString(), "resolution=ignore-duplicates,return=minimal")
            changedPhotos.forEach { (id, row) -> havePhotos.put(id, row) }
        }
        val gonePhotos = havePhotos.keys().asSequence().filter { it !in wantPhotos }.toList()
        if (gonePhotos.isNotEmpty()) {
            Backend.rest("DELETE", "/trip_photos?id=in.(${gonePhotos.joinToString(",")})")
            gonePhotos.forEach { havePhotos.remove(it) }
        }
        saveState()
        // Picture alert for newly uploaded files, not on the first sync and not for large batches
        if (newFiles > 0 && !firstSync && newFiles <= 20) postPhotoAlert(newFiles)
        // 4. files no record points at any more get deleted from storage
        val orphans = uploaded.filter { it !in files }
        for (path in orphans) {
            try { Backend.removeFile(path) } catch (_: Backend.Problem) {}
            uploaded.remove(path); added.remove(path); expired.remove(path)
        }
        saveState()
        // 5. files uploaded more than 30 days ago are deleted from storage and remembered as expired
        val cutoff = System.currentTimeMillis() - (SERVER_PHOTO_DAYS * 24L * 3600 * 1000)
        // optLong gives 0 for a missing time, and the range starts at 1, so undated entries are
        // never removed. The cutoff is now minus 2,592,000,000 ms (30 days).
        val due = added.keys().asSequence().filter { added.optLong(it).let { t -> t in 1 until cutoff } }.toList()
        for (path in due) {
            try { Backend.removeFile(path) } catch (_: Backend.Problem) {}
            expired.add(path); added.remove(path)
        }
        if (due.isNotEmpty()) {
            saveState()
        }
    }
}

/** Loads a trip's shared catches and photos from the cloud. */
fun MainActivity.loadTripMedia(
    tripId: String,
    failed: () -> Unit = {},
    done: (List<SharedCatch>, List<SharedPicture>) -> Unit,
) {
    Backend.background {
        try {
            // isNull is checked because optString on a JSON null gives the text "null", not an
            // empty value.
            val catches = Backend.rows(Backend.rest("GET",
                "/catches?trip_id=eq.$tripId&select=id,owner,species,length_cm,weight_kg," +
                    "photo_path,who:profiles!catches_owner_fkey(name)&order=length_cm.desc"))
                .map { SharedCatch(it.optString("id"), it.optString("owner"),
                    it.optJSONObject("who")?.optString("name") ?: "", it.optString("species"),
                    it.optDouble("length_cm", 0.0), it.optDouble("weight_kg", 0.0),
                    if (it.isNull("photo_path")) null else it.optString("photo_path")) }
            // Photos without a "taken" time are listed last.
            val photos = Backend.rows(Backend.rest("GET",
                "/trip_photos?trip_id=eq.$tripId&select=id,owner,path," +
                    "who:profiles!trip_photos_owner_fkey(name)&order=taken.asc.nullslast"))
                .map { SharedPicture(it.optString("id"), it.optString("owner"),
                    it.optJSONObject("who")?.optString("name") ?: "", it.optString("path")) }
            // Both callbacks run on the UI thread. Any failure, including one that occurs while
            // parsing, leads only to failed().
            runOnUiThread { done(catches, photos) }
        } catch (_: Exception) { runOnUiThread { failed() } }
    }
}

/** Local cache file for a shared picture. */
fun MainActivity.sharedImageFile(path: String): File {
    val dir = File(filesDir, "shared_pictures").apply { mkdirs() }
    // Turns the cloud path into one file name, e.g. "u1/trips/a.jpg" becomes "u1_trips_a.jpg".
    return File(dir, path.replace('/', '_'))
}

/** Downloads a shared picture into the local cache (once) and shows a thumbnail of it. */
fun MainActivity.showSharedImage(path: String, view: ImageView, size: Int = 320) {
    Backend.pictures {
        val file = sharedImageFile(path)
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            // The picture is written to a temporary file and renamed afterwards. An interrupted
            // download then never leaves a partial file that exists() would treat as cached.
            val tmp = File(file.path + ".part")
            tmp.writeBytes(Backend.download(path))
            tmp.renameTo(file)
        }
        // If the file cannot be decoded, the view keeps whatever it showed before.
        val bmp = fileThumb(file, size) ?: return@pictures
        runOnUiThread { view.setImageBitmap(bmp) }
    }
}

/** Full-screen, zoomable view of a downloaded shared picture. */
fun MainActivity.openSharedImage(path: String, caption: String = "") {
    val file = sharedImageFile(path)
    // Only pictures already downloaded by showSharedImage can be opened.
    if (!file.exists()) return
    // This first pass reads only the width and height, without allocating pixels.
    val opts = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
    android.graphics.BitmapFactory.decodeFile(file.path, opts)
    val size = maxOf(opts.outWidth, opts.outHeight)
    var sample = 1
    // The sample is doubled until the longest side is at most 2400 px. For example, 6000 px needs
    // a sample of 4 and shows at 1500 px.
    while (size / sample > 2400) sample = sample shl 1
    val bmp = android.graphics.BitmapFactory.decodeFile(file.path,
        android.graphics.BitmapFactory.Options().apply { inSampleSize = sample }) ?: return

    val dialog = android.app.Dialog(this,
        android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    val frame = android.widget.FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
    frame.addView(ZoomImageView(this).apply {
        setImageBitmap(bmp); onTap = { dialog.dismiss() }
    }, android.widget.FrameLayout.LayoutParams(match, match))
    if (caption.isNotBlank()) frame.addView(TextView(this).apply {
        text = caption; textSize = 16f; setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor("#99000000"))
        setPadding(dp(16), dp(12), dp(16), dp(24))
    }, android.widget.FrameLayout.LayoutParams(match, wrap, Gravity.BOTTOM))
    dialog.setContentView(frame)
    dialog.show()
}

/** Renders a set of shared catches + pictures into the catches / photos cards. */
fun MainActivity.renderTripMedia(
    catchesCard: LinearLayout, photosCard: LinearLayout,
    catchesHere: List<SharedCatch>, photosHere: List<SharedPicture>,
    onlyOthers: Boolean = false,
) {
    val me = Backend.userId
    // With onlyOthers set, the signed-in user's own items are left out.
    val fishes = catchesHere.filterNot { onlyOthers && it.owner == me }
    val pictures = photosHere.filterNot { onlyOthers && it.owner == me }

    if (fishes.isEmpty()) addText(catchesCard, tr("No catches logged on this trip yet."), 14f, color = colHint)
    fishes.forEach { c ->
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setPadding(0, dp(8), 0, dp(8))
        }
        val thumb = roundedImage(12)
        row.addView(thumb, LinearLayout.LayoutParams(dp(64), dp(64)))
        c.photoPath?.let { path ->
            showSharedImage(path, thumb, 200)
            thumb.setOnClickListener { openSharedImage(path) }
        }
        row.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; setPadding(dp(12), 0, 0, 0)
            addView(TextView(this@renderTripMedia).apply {
                text = "${c.species.ifBlank { tr("Fish") }}, ${formatNum(c.lengthCm)} cm"
                textSize = 16f; setTypeface(typeface, Typeface.BOLD); setTextColor(Color.WHITE)
            })
            addView(TextView(this@renderTripMedia).apply {
                text = listOfNotNull(if (c.weightKg > 0) "${formatNum(c.weightKg)} kg" else null,
                    if (c.owner == me) tr("You") else c.ownerName.ifBlank { tr("A friend") })
                    .joinToString("  ·  ")
                textSize = 13f; setTextColor(if (c.owner == me) colHint else colFriend)
            })
        }, LinearLayout.LayoutParams(0, wrap, 1f))
        catchesCard.addView(row, lp())
    }

    if (pictures.isEmpty()) addText(photosCard, tr("No photos on this trip yet."), 14f, color = colHint)
    pictures.chunked(3).forEach { chunk ->
        photosCard.addView(LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; setPadding(0, dp(6), 0, dp(6))
            // Three cells are always added, so a short last row keeps the same cell widths.
            for (i in 0 until 3) {
                val p = chunk.getOrNull(i)
                val cell = LinearLayout(this@renderTripMedia).apply { orientation = LinearLayout.VERTICAL }
                if (p != null) {
                    val img = roundedImage(12)
                    cell.addView(img, LinearLayout.LayoutParams(match, dp(96)))
                    showSharedImage(p.path, img)
                    img.setOnClickListener { openSharedImage(p.path) }
                    cell.addView(TextView(this@renderTripMedia).apply {
                        text = if (p.owner == me) tr("You") else p.ownerName.ifBlank { tr("A friend") }
                        textSize = 12f; setTextColor(if (p.owner == me) colHint else colFriend)
                        gravity = Gravity.CENTER; maxLines = 1; setPadding(0, dp(3), 0, 0)
                    })
                }
                addView(cell, LinearLayout.LayoutParams(0, wrap, 1f).apply {
                    // The edge cells sit flush with the card, and neighbouring cells are 8dp
                    // apart.
                    marginStart = if (i == 0) 0 else dp(4); marginEnd = if (i == 2) 0 else dp(4)
                })
            }
        }, lp())
    }
}

// Other members' catches and photos for one of my trips; the section stays
// hidden unless there is something of theirs to show.
fun MainActivity.addFriendsMediaSection(parent: LinearLayout, t: Trip) {
    if (!Backend.loggedIn || parseDay(t.date) == null) return
    // Added at once so it keeps its place among the sections; it stays hidden until there is data,
    // and for good if the load fails.
    val host = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; visibility = View.GONE }
    parent.addView(host, lp())
    loadTripMedia(t.id, done = { catchesHere, photosHere ->
        val me = Backend.userId
        val others = catchesHere.any { it.owner != me } || photosHere.any { it.owner != me }
        if (!others) return@loadTripMedia  // nothing of theirs, section stays hidden
        val catchesCard = sectionCard(host, tr("Your friends' catches"))
        val photosCard = sectionCard(host, tr("Your friends' photos"))
        renderTripMedia(catchesCard, photosCard, catchesHere, photosHere, onlyOthers = true)
        host.visibility = View.VISIBLE
    })
}
