/*
 * Builds the photo gallery screen from four kinds of items: phone photos taken on trip dates,
 * catch photos, photos copied into trips, and photos received from other people. It also adds a
 * "Random" group of phone photos taken outside any trip. showGallery draws the layout at once with
 * empty lists and snapshots the shared app state. A worker thread then builds the items and their
 * thumbnails and hands them back on the UI thread to galleryRows and galleryRandom, after which
 * the local render function redraws the grid. A second thread then resolves places for the Random
 * photos. Adding or removing trip photos copies or deletes files off the UI thread, then updates
 * tripPhotos, saves it, schedules a sync and runs a callback that usually rebuilds the gallery.
 */
package com.example.fishingtripv10

import android.Manifest
import android.app.Dialog
import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import java.io.File
import java.text.SimpleDateFormat

import kotlin.math.max

/**
 * Year filter for the gallery, where 0 means all years. It is top-level, so the chosen year
 * survives each rebuild by showGallery; render resets it to 0 when no photo has that year any
 * more.
 */
var galleryYear = 0

/**
 * Merges the candidate items and keeps the newest 100. Phone photos are read only when withPhone
 * is true: up to 24 from each of up to ten trips, so at most 240. Their keys start with "m" and
 * received items' keys start with "r". Catch items are passed in already built.
 */
fun MainActivity.buildGalleryItems(
    tripList: List<Trip>, catchItems: List<GalleryItem>, receivedList: List<SharedPhoto>,
    owner: String, withPhone: Boolean,
): List<GalleryItem> {
    val list = mutableListOf<GalleryItem>()
    // Trips whose date does not parse are dropped before the ten with the greatest date strings
    // are chosen.
    if (withPhone) for (t in tripList.filter { parseDay(it.date) != null }
        .sortedByDescending { it.date }.take(10)) {
        // Each phone photo is marked as having a time, owned by the current user, not received,
        // and a blank trip place is shown as a dash.
        for ((uri, date) in photosTakenOn(t.date).take(24)) {
            list.add(GalleryItem(
                "m$uri", uri, null, date, true, tripLabel(t),
                t.place.ifBlank { "–" }, owner, false,
            ))
        }
    }
    list.addAll(catchItems)
    // A received entry whose file is gone from receivedDir is skipped without a message.
    for (s in receivedList) {
        val f = File(receivedDir(), s.file)
        if (!f.exists()) continue
        list.add(GalleryItem(
            "r${s.id}", null, f, s.taken, s.hasTime, s.trip, s.venue, s.owner, true, s.note,
        ))
    }
    // The cap of 100 applies after merging, so older catch or received items can fall off when
    // there are many newer phone photos.
    return list.sortedByDescending { it.taken }.take(100)
}

/**
 * Scans the media store newest first for photos whose capture day is not a trip day and that were
 * not already copied into a trip. It stops at 40 results or after 600 rows. Keys start with "x",
 * which is what galleryRow and the viewer check before offering "Add to trip". The place text is a
 * placeholder that showGallery later replaces.
 */
fun MainActivity.randomPhotos(
    tripDates: Set<String>, owner: String, addedSources: Set<String>,
): List<GalleryItem> {
    val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    // Days are formatted in the device's default time zone, to match the day strings in tripDates.
    val fmt = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
    val out = mutableListOf<GalleryItem>()
    contentResolver.query(
        collection, arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN),
        "${MediaStore.Images.Media.DATE_TAKEN} > 0", null,
        "${MediaStore.Images.Media.DATE_TAKEN} DESC",
    )?.use { c ->
        val idCol = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
        val dCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)
        var checked = 0
        // checked counts every row read, including skipped ones, so a library full of trip-day
        // photos still ends the scan after 600 rows.
        while (c.moveToNext() && out.size < 40 && checked < 600) {
            checked++
            val date = c.getLong(dCol)
            // A photo from a trip day is left out here because buildGalleryItems already lists it
            // under that trip.
            if (fmt.format(java.util.Date(date)) in tripDates) continue
            val uri = ContentUris.withAppendedId(collection, c.getLong(idCol))
            // Already added to a trip: it shows as that trip's photo instead.
            if (uri.toString() in addedSources) continue
            out.add(GalleryItem(
                "x$uri", uri, null, date, true, tr("No trip"),
                tr("Locating place..."), owner, false,
            ))
        }
    }
    return out
}

/** The GPS position a photo was taken at, or null when it has none. */
fun MainActivity.gpsOf(uri: Uri): DoubleArray? = try {
    // From Android Q on, setRequireOriginal asks for the file with its location tags intact, which
    // needs the media-location permission; any failure to open or parse ends up as null through
    // the catch.
    val u = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.setRequireOriginal(uri) else uri
    // latLong is null when the EXIF has no GPS tags, and a null stream also gives null.
    contentResolver.openInputStream(u)?.use { input ->
        ExifInterface(input).latLong
    }
} catch (_: Exception) { null }

/** Rounding for the place cache: same neighbourhood → same name, few geocoder calls. */
fun MainActivity.placeName(lat: Double, lng: Double): String {
    // The cache key rounds to two decimals, for example 59.3293, 18.0686 becomes "59.33,18.07", so
    // nearby photos share one geocoder lookup.
    val key = "%.2f,%.2f".format(java.util.Locale.US, lat, lng)
    placeCache[key]?.let { return it }
    // The fallback shows three decimals, so a place with no name still reads as coordinates such
    // as "59.329, 18.069".
    val fallback = "%.3f, %.3f".format(java.util.Locale.US, lat, lng)
    val name = try {
        // getFromLocation blocks while it looks up the name, so this is called from a background
        // thread in showGallery.
        if (Geocoder.isPresent()) {
            val a = Geocoder(this, java.util.Locale.getDefault())
                .getFromLocation(lat, lng, 1)?.firstOrNull()
            if (a != null) {
                // Takes the most specific of locality, sub-admin area and admin area, then adds
                // the country; if both are null the joined text is blank and the fallback is used.
                val part = a.locality ?: a.subAdminArea ?: a.adminArea
                val country = a.countryName
                listOf(part, country).filterNotNull().joinToString(", ")
                    .ifBlank { fallback }
            } else fallback
        } else fallback
    } catch (_: Exception) { fallback }
    // The fallback is cached too, so a failed lookup is not tried again for the same rounded cell.
    placeCache[key] = name
    return name
}

/** The thumbnail of a gallery item: from its content uri or from its local file. */
fun MainActivity.thumbFor(item: GalleryItem): Bitmap? = when {
    // A content uri wins when an item has both a uri and a file.
    item.uri != null -> loadThumb(item.uri)
    item.file != null -> fileThumb(item.file)
    else -> null
}

/** One gallery row: large preview square on the left, details on the right. */
fun MainActivity.galleryRow(item: GalleryItem, thumb: Bitmap?): View =
    LinearLayout(this).apply {
        orientation = LinearLayout.HORIZONTAL
        setPadding(dp(10), dp(10), dp(10), dp(10))
        background = roundedBox(colCard, colStroke, 14)
        addView(roundedImage(10).apply {
            if (thumb != null) setImageBitmap(thumb)
            setOnClickListener { openPhotoItem(item) }
        }, lp(dp(110), dp(110)))
        val info = LinearLayout(this@galleryRow).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(12), 0, 0, 0)
        }
        val facts = ArrayList<String>()
        if (item.note.isNotBlank()) facts.add(item.note)
        facts.add("${tr("Taken:")} ${takenLabel(item.taken, item.hasTime)}")
        facts.add("${tr("Trip:")} ${item.trip}")
        // venueAt is the position of the place fact, counted after the optional note, so the child
        // at that same position of the block is taken as the place line below.
        val venueAt = facts.size
        facts.add("${tr("Place:")} ${item.venue}")
        facts.add("${tr("Owner:")} ${item.owner}${if (item.received) "  ·  ${tr("shared with you")}" else ""}")
        val block = infoBlock(facts)
        // The place line is updated later, once the photo's place is known.
        venueViews[item.key] = block.getChildAt(venueAt) as TextView
        info.addView(block)
        val actions = LinearLayout(this@galleryRow).apply { orientation = LinearLayout.HORIZONTAL }
        actions.addView(smallButton(tr("Share")) { shareItem(item) }, lp(wrap, wrap))
        // Only Random items (key "x") with a uri can be copied into a trip; the gallery is rebuilt
        // once the copy is recorded.
        if (item.key.startsWith("x") && item.uri != null) {
            actions.addView(smallButton(tr("Add to trip")) {
                pickTripDialog { t ->
                    attachToTrip(item.uri, t, item.taken) { showGallery() }
                }
            }, lp(wrap, wrap).apply {
                leftMargin = dp(8)
            })
        }
        // For a trip photo (key "t"), the matching TripPhoto is looked up by id; if it is no
        // longer in tripPhotos, no Remove button is shown.
        if (item.key.startsWith("t")) {
            val tp = tripPhotos.find { "t${it.id}" == item.key }
            if (tp != null) actions.addView(smallButton(tr("Remove")) {
                removeTripPhoto(tp) { showGallery() }
            }, lp(wrap, wrap).apply {
                leftMargin = dp(8)
            })
        }
        info.addView(actions, lp().apply { topMargin = dp(8) })
        addView(info, lp(0, wrap, 1f))
    }

fun MainActivity.showGallery() {
    // Marks the gallery as the current screen; the scan results below are dropped if this changes
    // before they arrive.
    screen = Screen.GALLERY
    current = null
    backCallback.isEnabled = true
    val root = vertical()
    root.add(header(tr("Photo gallery"), true))

    val access = sectionCard(root, tr("Add photos"))
    val status = addText(access, tr("Looking for your photos..."), 13f,
        color = colHint)
    access.addView(filledButton(tr("Add photos from my gallery to a trip")) {
        // The callback is stored before the picker launches, so the picked uris go to the trip
        // chooser and then are copied in one batch.
        onImagesPicked = { uris ->
            pickTripDialog { t ->
                attachAllToTrip(uris, t) { showGallery() }
            }
        }
        multiPicker.launch("image/*")
    }, lp().apply { topMargin = dp(6) })
    access.addView(filledButton(tr("Import a shared photo")) {
        importPicker.launch(arrayOf("*/*"))
    }, lp().apply { topMargin = dp(8) })
    // Without photo access the scan finds no phone photos, so that permission is offered first.
    // Only with it granted, on Q and later, is the location permission offered, which gpsOf needs
    // to place Random photos.
    if (!hasPermission(photoPermission())) {
        access.addView(filledButton(tr("Allow access to my photos")) {
            withPhotoAccess { showGallery() }
        }, lp().apply { topMargin = dp(8) })
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
        !hasPermission(Manifest.permission.ACCESS_MEDIA_LOCATION)
    ) {
        access.addView(filledButton(
            tr("Allow photo locations (shows the place of Random photos)"),
        ) { withPhotoAccess { showGallery() } },
            lp().apply { topMargin = dp(8) })
    }

    val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    val tabs = mutableListOf<TextView>()
    val yearBar = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    // Flips true when the scan ran (even with nothing found) – only then is
    // "No photos found" honest to show.
    var scanned = false
    // Clears the results of an earlier visit so the first render shows nothing stale while the
    // scan runs.
    galleryRows = emptyList()
    galleryRandom = emptyList()
    venueViews.clear()
    // Redraws the list from galleryRows and galleryRandom using the current galleryYear and
    // galleryFilter. It runs once before the scan, after the scan, and on each tab, year or Random
    // tap.
    fun render() {
        list.removeAllViews()
        venueViews.clear()
        // Years come from both lists; undated items (year 0) give no pill.
        val years = (galleryRows.map { yearOf(it.first.taken) } +
            galleryRandom.map { yearOf(it.first.taken) })
            .filter { it > 0 }.distinct().sortedDescending()
        // For example, if galleryYear is 2019 and no loaded photo is from 2019, the filter falls
        // back to all years.
        if (galleryYear != 0 && galleryYear !in years) galleryYear = 0
        yearBar.removeAllViews()
        if (years.isNotEmpty()) yearBar.addView(yearPills(years, galleryYear) {
            galleryYear = it
            render()
        })

        val randomView = galleryRandom.filter {
            galleryYear == 0 || yearOf(it.first.taken) == galleryYear
        }
        // Tab i is highlighted when it equals galleryFilter: 0 is All, 1 is My photos, 2 is From
        // colleagues.
        tabs.forEachIndexed { i, tv ->
            val on = i == galleryFilter
            tv.background = if (on) buttonBox(20)
            else roundedBox(colCard, colStroke, 20)
            tv.setTextColor(if (on) colOnAccent else colText)
        }
        // Random: photos taken outside your trips. Hidden on the
        // "From colleagues" filter.
        if (galleryFilter != 2 && randomView.isNotEmpty()) {
            val bar = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(14), dp(14), dp(14), dp(14))
                background = roundedBox(colCardHi, colAccent, 14, 2)
                setOnClickListener {
                    // Toggles the collapsed state and redraws; the grid of Random photos is added
                    // only while randomOpen is true.
                    randomOpen = !randomOpen
                    render()
                }
            }
            bar.addView(
                LineIcon(this, IconKind.GALLERY, Color.parseColor("#E8C65A")),
                LinearLayout.LayoutParams(dp(28), dp(28)).apply { rightMargin = dp(12) },
            )
            val text = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
            text.addView(TextView(this).apply {
                setText(tr("Random")); textSize = 17f; setTypeface(typeface, Typeface.BOLD)
                setTextColor(Color.WHITE)
            })
            text.addView(TextView(this).apply {
                setText(tr("%s photos taken outside your trips", randomView.size)); textSize = 12f
                setTextColor(colHint)
            })
            bar.addView(text, lp(0, wrap, 1f))
            bar.addView(TextView(this).apply {
                setText(if (randomOpen) "▾" else "▸"); textSize = 22f; setTextColor(colAccent)
            })
            list.addView(bar, lp().apply { topMargin = dp(10) })
            if (randomOpen) photoGrid(list, randomView) { showGallery() }
        }

        // After the year filter, filter 1 keeps items not received from others and filter 2 keeps
        // only received ones.
        val rows = galleryRows
            .filter { galleryYear == 0 || yearOf(it.first.taken) == galleryYear }
            .filter { galleryFilter == 0 ||
                (galleryFilter == 1 && !it.first.received) ||
                (galleryFilter == 2 && it.first.received) }
        // The empty message waits for scanned, so an unfinished scan doesn't claim that there are
        // no photos.
        if (rows.isEmpty() && scanned) list.addView(TextView(this).apply {
            setText(
                if (galleryFilter == 2)
                    tr("Nothing from colleagues yet. Ask them to share a photo with you, then tap Import a shared photo.")
                else tr("No photos found on the dates of your trips."),
            )
            setTextColor(colHint); setPadding(dp(4), dp(12), dp(4), 0)
        })
        // The changed callback rebuilds the whole screen after a photo is added or deleted in the
        // viewer.
        photoGrid(list, rows) { showGallery() }
    }

    // Filter pills: All / My photos / From colleagues.
    val tabBar = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
    listOf(tr("All"),
        tr("My photos"), tr("From colleagues")).forEachIndexed { i, label ->
        val tab = TextView(this).apply {
            setText(label); textSize = 13f; setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER; minHeight = dp(48)
            setPadding(dp(14), dp(8), dp(14), dp(8))
            // The tab's index is stored as the filter, matching the numbers render checks.
            setOnClickListener { galleryFilter = i; render() }
        }
        tabs.add(tab)
        tabBar.addView(tab, lp(wrap, wrap).apply {
            rightMargin = dp(8)
        })
    }

    // Photos: one card with the filter pills, the year filter, Random and the grid.
    val photos = sectionCard(root, tr("Photos"))
    photos.addView(HorizontalScrollView(this).apply {
        isHorizontalScrollBarEnabled = false
        addView(tabBar)
    }, lp().apply { topMargin = dp(8) })
    photos.addView(yearBar, lp().apply { topMargin = dp(8) })
    photos.addView(list)
    // First draw with empty lists; the status text tells the user the scan is still running.
    render()
    show(ScrollView(this).apply { addView(root) })

    // These copies and derived sets are made on the UI thread; the worker is given them instead of
    // the live lists.
    val allTrips = trips.toList()
    val tripDates = allTrips.filter { parseDay(it.date) != null }.map { it.date }.toSet()
    // Photos copied into trips whose trip and file still exist become items keyed "t" plus the
    // photo id, owned by the current user.
    val tripPrivate = mutableListOf<GalleryItem>().also { out ->
        tripPhotos.forEach { p ->
            val trip = trips.find { it.id == p.tripId }
            val file = File(tripPhotoDir(), p.file)
            if (trip != null && file.exists()) out.add(
                GalleryItem(
                    "t${p.id}", null, file, p.taken, p.hasTime,
                    tripLabel(trip), trip.place.ifBlank { "–" },
                    ownerName(), false, tr("Added to this trip"),
                ),
            )
        }
    }
    // Source uris of photos already copied into trips, so randomPhotos skips them.
    val tripAdded = tripPhotos.mapTo(HashSet()) { it.source }
    val catchItems = catches.filter { c ->
        c.photo.isNotEmpty() && File(catchPhotoDir(), c.photo).exists()
    }.map { catchItem(it) }
    val catchItemList = catchItems + tripPrivate + competitionGalleryItems()
    val receivedCopy = received.toList()
    val ownerCopy = ownerName()
    val photoAccess = hasPermission(photoPermission())
    // Builds items and decodes thumbnails off the UI thread; any exception becomes null and the
    // status shows a read error.
    Thread {
        val result = try {
            val rows = buildGalleryItems(
                allTrips, catchItemList, receivedCopy, ownerCopy, photoAccess,
            ).map { it to thumbFor(it) }
            val random = if (photoAccess) randomPhotos(
                tripDates, ownerCopy, tripAdded,
            ).map { it to thumbFor(it) }
            else emptyList()
            rows to random
        } catch (_: Exception) { null }
        runOnUiThread {
            // If the user has left the gallery by now, the result is thrown away so this screen
            // doesn't overwrite another one.
            if (screen != Screen.GALLERY) return@runOnUiThread
            if (result == null) {
                status.setText(tr("Couldn't read your photos."))
                return@runOnUiThread
            }
            // The results are stored before scanned is set and render runs, so the empty message
            // and year pills match the new data.
            galleryRows = result.first
            galleryRandom = result.second
            scanned = true
            status.setText(
                tr("%s photos and %s in Random.", result.first.size, result.second.size
                ) + " " + tr(
                    "Your name on shared photos: %s (tap your name on the welcome page to change it).",
                    ownerCopy,
                ) + " " + tr("Tap a photo to open it."),
            )
            render()
            // Fill in the place of the random photos as each one resolves.
            val targets = result.second.map { it.first }
            // Resolves places one by one on a further thread. item.venue is changed in place, so
            // the viewer later shows the name, and any place line registered in venueViews for
            // that key is updated on the UI thread.
            if (targets.isNotEmpty()) Thread {
                for (item in targets) {
                    val u = item.uri
                    val pos = if (u != null) gpsOf(u) else null
                    item.venue = if (pos != null)
                        placeName(pos[0], pos[1]) else tr("Place unknown")
                    runOnUiThread {
                        venueViews[item.key]?.text =
                            "${tr("Place:")} ${item.venue}"
                    }
                }
            }.start()
        }
    }.start()
}

/**
 * Asks for confirmation, then deletes only the app's own copy, removes the record, saves the list,
 * schedules a sync and runs after.
 */
fun MainActivity.removeTripPhoto(p: TripPhoto, after: () -> Unit) {
    darkDialog()
        .setTitle(tr("Remove this photo from the trip?"))
        .setMessage(tr("The picture in your phone gallery is not touched."))
        .setPositiveButton(tr("Remove")) { _, _ ->
            File(tripPhotoDir(), p.file).delete()
            tripPhotos.remove(p)
            saveTripPhotosTo(prefs, tripPhotos)
            scheduleSync()
            after()
        }
        .setNegativeButton(tr("Cancel"), null)
        .show()
}

/** Reads the capture time from a picture's own EXIF data (0 when it has none). */
fun MainActivity.exifTaken(uri: Uri): Long = try {
    contentResolver.openInputStream(uri)?.use { input ->
        ExifInterface(input).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
            ?.let { java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss", java.util.Locale.US)
                .parse(it)?.time } ?: 0L
    } ?: 0L
} catch (_: Exception) { 0L }

/** Copies a picture into the trip photo folder and records it as a photo of [t]. */
fun MainActivity.attachToTrip(source: Uri, t: Trip, takenAt: Long = 0L, done: () -> Unit) {
    android.widget.Toast.makeText(this, tr("Adding the photo..."),
        android.widget.Toast.LENGTH_SHORT).show()
    Thread {
        val id = java.util.UUID.randomUUID().toString()
        val name = "trip_$id.jpg"
        val ok = saveScaledCopy(source, File(tripPhotoDir(), name))
        // A capture time passed by the caller, as from a Random photo, is used before reading
        // EXIF.
        val taken = if (takenAt > 0) takenAt else exifTaken(source)
        runOnUiThread {
            if (!ok) {
                android.widget.Toast.makeText(this, tr("Couldn't read that picture."),
                    android.widget.Toast.LENGTH_SHORT).show()
                return@runOnUiThread
            }
            // Without a capture time, the trip's parsed day stands in and hasTime is false; if the
            // trip date doesn't parse either, the time is 0. The source uri is kept so
            // randomPhotos stops listing this photo.
            tripPhotos.add(
                TripPhoto(
                    id, t.id, name, if (taken > 0) taken else parseDay(t.date)?.timeInMillis ?: 0L,
                    taken > 0, source.toString(),
                ),
            )
            saveTripPhotosTo(prefs, tripPhotos)
            scheduleSync()
            android.widget.Toast.makeText(this,
                tr("Photo added to %s.", t.place.ifBlank { tr("the trip") }),
                android.widget.Toast.LENGTH_SHORT).show()
            done()
        }
    }.start()
}

fun MainActivity.attachAllToTrip(
    sources: List<Uri>, t: Trip, done: () -> Unit,
) {
    // One picture goes through attachToTrip, which shows its own messages.
    if (sources.size == 1) return attachToTrip(sources[0], t, done = done)
    android.widget.Toast.makeText(this, tr("Adding photos..."), android.widget.Toast.LENGTH_SHORT).show()
    Thread {
        val added = mutableListOf<TripPhoto>()
        for (source in sources) {
            val id = java.util.UUID.randomUUID().toString()
            val name = "trip_$id.jpg"
            // A picture that can't be copied is skipped and later counted as failed.
            if (!saveScaledCopy(source, File(tripPhotoDir(), name))) continue
            // Each picture's time comes from its EXIF or, failing that, from the trip day.
            exifTaken(source).let { taken ->
                added.add(TripPhoto(
                    id, t.id, name, if (taken > 0) taken else parseDay(t.date)?.timeInMillis ?: 0L,
                    taken > 0, source.toString(),
                ))
            }
        }
        runOnUiThread {
            // Saving and syncing happen only when something was added, but done runs in every
            // case. For example, with 5 picked and 2 unreadable, the toast reports 3 added and 2
            // that couldn't be read.
            if (added.isNotEmpty()) {
                tripPhotos.addAll(added)
                saveTripPhotosTo(prefs, tripPhotos)
                scheduleSync()
            }
            val failed = sources.size - added.size
            android.widget.Toast.makeText(this,
                tr("%d photos added to %s.", added.size, t.place.ifBlank { tr("the trip") }) +
                    (if (failed > 0) " " + tr("%d couldn't be read.", failed) else ""),
                android.widget.Toast.LENGTH_LONG).show()
            done()
        }
    }.start()
}

/**
 * Lists the trips with the greatest date strings first; with no trips it shows a hint and onPick
 * is never called. The index of the chosen row maps back into the same sorted list.
 */
fun MainActivity.pickTripDialog(onPick: (Trip) -> Unit) {
    val sorted = trips.sortedByDescending { it.date }
    if (sorted.isEmpty()) {
        android.widget.Toast.makeText(this, tr("Plan a trip first, then add photos to it."),
            android.widget.Toast.LENGTH_LONG).show()
        return
    }
    darkDialog()
        .setTitle(tr("Add to which trip?"))
        .setItems(sorted.map {
            "${it.place.ifBlank { tr("Untitled trip") }}  ·  ${prettyDate(it.date)}"
        }.toTypedArray()) { _, i -> onPick(sorted[i]) }
        .setNegativeButton(tr("Cancel"), null)
        .show()
}

/**
 * Three square cells per row with a 3 dp gap, used by photoGrid.
 */
private const val GRID_COLUMNS = 3
private const val GRID_GAP = 3

/**
 * A local file is wrapped in a FileProvider uri under the "<package>.fileprovider" authority so
 * the viewer can open it; an item with neither a uri nor a file does nothing.
 */
fun MainActivity.openPhotoItem(item: GalleryItem) {
    val u = item.uri
        ?: item.file?.let {
            FileProvider.getUriForFile(this, "$packageName.fileprovider", it)
        }
    if (u != null) openPhoto(u)
}

/**
 * Renders photos as an equal-square grid with a date header per day – the flat,
 * chronological view of the gallery. Tapping a cell opens it in the viewer.
 */
fun MainActivity.photoGrid(
    holder: LinearLayout,
    entries: List<Pair<GalleryItem, Bitmap?>>, changed: () -> Unit,
) {
    // Sorting newest first keeps each day's photos together under one header.
    val shown = entries.sortedByDescending { it.first.taken }
    // The viewer gets the same order, so cell i opens photo i.
    val list = shown.map { it.first }
    val gap = dp(GRID_GAP)
    // Width minus 32 dp of padding and two gaps, split into three. For example, at 1080 px wide
    // and 3 px per dp: (1080 − 96 − 18) / 3 = 322 px per cell.
    val cell = (resources.displayMetrics.widthPixels -
        dp(32) - gap * 2) / GRID_COLUMNS
    val dayFmt = SimpleDateFormat(I18n.pattern("EEE d MMM yyyy"), I18n.getLocale())
    var lastDay = ""
    var row: LinearLayout? = null
    var col = 0
    shown.forEachIndexed { i, (item, thumb) ->
        val day = if (item.taken > 0) dayFmt.format(java.util.Date(item.taken)) else tr("unknown date")
        // A new day resets row, so each day starts on a fresh row under its header.
        if (day != lastDay) {
            lastDay = day
            row = null
            holder.addView(TextView(this).apply {
                text = day; textSize = 13f; setTypeface(typeface, Typeface.BOLD)
                setTextColor(colHint)
                setPadding(dp(2), dp(14), 0, dp(6))
            })
        }
        // A new row starts for the first cell of a day or once three cells are filled.
        if (row == null || col == GRID_COLUMNS) {
            col = 0
            row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
                .also { holder.addView(it, lp().apply { topMargin = gap }) }
        }
        row!!.addView(ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundColor(colCard)
            if (thumb != null) setImageBitmap(thumb)
            setOnClickListener { showPhotoViewer(list, i, changed) }
        }, LinearLayout.LayoutParams(cell, cell).apply {
            // The gap goes only between cells, not before the first one.
            if (col > 0) leftMargin = gap
        })
        col++
    }
}

/**
 * Decodes the full picture, scaled down to about [maxSide] and turned upright by
 * its EXIF orientation; null when it can't be read.
 */
fun MainActivity.loadFull(
    item: GalleryItem, maxSide: Int = 1600,
): Bitmap? {
    val uri = item.uri
    val file = item.file
    // Opens a fresh stream on each call, since the bounds pass, the decode and the EXIF read each
    // use up one.
    fun open() = if (uri != null) contentResolver.openInputStream(uri)
    else file?.inputStream()
    return try {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open()?.use { BitmapFactory.decodeStream(it, null, opts) }
        var sample = 1
        // Doubles the sample while the next halving stays at or above maxSide. For a 4000 px side
        // and 1600: 4000/2 = 2000 ≥ 1600 gives 2; 4000/4 = 1000 stops, so the image decodes at
        // 2000. Unreadable bounds give a negative size and a sample of 1.
        while (max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val bitmap = open()?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: return null
        val orientation = try {
            open()?.use { input ->
                ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)
            }
        } catch (_: Exception) { null }
        // Values other than the three pure rotations leave the bitmap as decoded.
        val angle = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        if (angle == 0f) bitmap else {
            val m = Matrix().apply { postRotate(angle) }
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
        }
    } catch (_: Exception) { null } catch (_: OutOfMemoryError) { null }
}

/**
 * Fullscreen viewer for gallery photos: swipe to move between them, tap to show
 * the details with Share, Add to trip and Delete.
 */
fun MainActivity.showPhotoViewer(
    items: List<GalleryItem>, start: Int, changed: () -> Unit) {
    if (items.isEmpty()) return
    val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    // Out-of-range start values are clamped to the first or last photo.
    var index = start.coerceIn(0, items.lastIndex)
    // Bumped on every page so a slow load can't show over a newer photo.
    var loadToken = 0
    val photo = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
    val zoom = ZoomImageView(this)
    photo.addView(zoom, FrameLayout.LayoutParams(match, match))
    val caption = TextView(this).apply {
        textSize = 14f; setTextColor(Color.WHITE)
        setPadding(dp(16), dp(14), dp(16), dp(14))
    }
    photo.addView(caption, FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP or Gravity.START))
    val close = TextView(this).apply {
        text = "✕"; textSize = 22f; setTextColor(Color.WHITE)
        setPadding(dp(18), dp(10), dp(18), dp(10))
        contentDescription = tr("Close")
        setOnClickListener { dialog.dismiss() }
    }
    photo.addView(close, FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP or Gravity.END))
    // Bottom details bar, shown and hidden by a tap on the photo.
    val bar = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(16), dp(12), dp(16), dp(16))
        setBackgroundColor(Color.parseColor("#E60F2A18"))
        visibility = View.GONE
        // Being clickable, the bar takes taps on itself instead of letting them toggle it through
        // the photo.
        isClickable = true
    }
    photo.addView(bar, FrameLayout.LayoutParams(match, wrap, Gravity.BOTTOM))
    // Redraws the viewer for items[index]: it clears the old image, starts a full-size load tagged
    // with a new token, and rebuilds the caption and details bar.
    fun fill() {
        val item = items[index]
        caption.text = "${index + 1} / ${items.size}"
        zoom.setImageDrawable(null)
        loadToken++
        val token = loadToken
        Thread {
            val bitmap = loadFull(item)
            runOnUiThread {
                // Only the newest load is shown, and only while the dialog is open.
                if (token == loadToken && dialog.isShowing) zoom.setImageBitmap(bitmap)
            }
        }.start()
        bar.removeAllViews()
        val facts = ArrayList<String>()
        if (item.note.isNotBlank()) facts.add(item.note)
        facts.add("${tr("Taken:")} ${takenLabel(item.taken, item.hasTime)}")
        facts.add("${tr("Trip:")} ${item.trip}")
        facts.add("${tr("Place:")} ${item.venue}")
        facts.add("${tr("Owner:")} ${item.owner}${if (item.received) "  ·  ${tr("shared with you")}" else ""}")
        bar.addView(infoBlock(facts))
        val buttons = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        buttons.addView(smallButton(tr("Share")) { shareItem(item) }, lp(wrap, wrap))
        val uri = item.uri
        if (item.key.startsWith("x") && uri != null) buttons.addView(
            smallButton(tr("Add to trip")) {
                pickTripDialog { t ->
                    attachToTrip(uri, t, item.taken) { dialog.dismiss(); changed() }
                }
            }, lp(wrap, wrap).apply { leftMargin = dp(8) })
        // Deleting closes the viewer and calls changed, which the gallery uses to rebuild itself.
        buttons.addView(smallButton(tr("Delete")) {
            deleteGalleryItem(item) { dialog.dismiss(); changed() }
        }, lp(wrap, wrap).apply { leftMargin = dp(8) })
        bar.addView(buttons, lp().apply { topMargin = dp(8) })
    }
    zoom.onTap = {
        bar.visibility = if (bar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
    // A negative direction moves to the next photo and a positive one to the previous; swipes past
    // either end are ignored.
    zoom.onSwipe = { dir ->
        if (dir < 0 && index < items.lastIndex) {
            index++
            fill()
        } else if (dir > 0 && index > 0) {
            index--
            fill()
        }
    }
    dialog.setContentView(photo)
    dialog.show()
    // fill runs after show, so the first load sees the dialog open.
    fill()
}

/** Reads a year off a capture time, 0 when the photo has no date. */
fun yearOf(taken: Long): Int {
    if (taken <= 0) return 0
    val cal = java.util.Calendar.getInstance().apply { timeInMillis = taken }
    return cal.get(java.util.Calendar.YEAR)
}

/** Year pills (All years, then each year) that filter the photo grid. */
fun MainActivity.yearPills(
    years: List<Int>, selected: Int, onPick: (Int) -> Unit,
): View = LinearLayout(this).apply {
    orientation = LinearLayout.HORIZONTAL
    (listOf(0) + years).forEach { year ->
        val on = year == selected
        val pill = TextView(this@yearPills).apply {
            text = if (year == 0) tr("All years") else "$year"
            textSize = 13f; setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER; minHeight = dp(44)
            setPadding(dp(14), dp(8), dp(14), dp(8))
            background = if (on) buttonBox(20)
            else roundedBox(colCard, colStroke, 20)
            setTextColor(if (on) colOnAccent else colText)
            setOnClickListener { onPick(year) }
        }
        addView(pill, lp(wrap, wrap).apply {
            rightMargin = dp(8)
        })
    }
}.let { bar ->
    android.widget.HorizontalScrollView(this).apply {
        isHorizontalScrollBarEnabled = false; addView(bar)
    }
}
