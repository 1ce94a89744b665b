package com.example.fishingtripv10

import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.max
import org.json.JSONObject

// Longest side and JPEG quality a photo is shrunk to before it is uploaded.
const val UPLOAD_MAX_SIDE = 1200
const val UPLOAD_QUALITY = 75

const val SERVER_PHOTO_DAYS = 30

/**
 * Falls back to [ANGLER_NAME] when no name is saved or the saved one is blank.
 */
fun MainActivity.ownerName() =
    prefs.getString("owner_name", null)?.takeIf { it.isNotBlank() } ?: ANGLER_NAME

// Lets the user set the name shown on pictures they share.
fun MainActivity.renameOwnerDialog() {
    val input = EditText(this).apply {
        setText(ownerName())
        setTextColor(Color.WHITE)
        backgroundTintList = tint(colAccent)
        setSingleLine()
        // Puts the cursor after the current name.
        setSelection(text.length)
    }
    val box = LinearLayout(this).apply {
        setPadding(dp(20), dp(8), dp(20), 0)
        addView(input, lp())
    }
    darkDialog().setTitle(tr("Your name on shared pictures"))
        .setView(box)
        .setPositiveButton(tr("Save")) { _, _ ->
            val n = input.text.toString().trim()
            // Blank input is ignored and the previous name stays.
            if (n.isNotEmpty()) {
                prefs.edit().putString("owner_name", n).apply()
                // The name is always saved locally. The server is told only while logged in.
                if (Backend.loggedIn) Backend.background {
                    Backend.rpc("set_my_name", JSONObject().put("new_name", n))
                }
                // Redraws the current screen so the new name appears.
                when (screen) {
                    Screen.GALLERY -> showGallery()
                    Screen.ACCOUNT -> showAccount()
                    else -> showHome()
                }
            }
        }
        .setNegativeButton(tr("Cancel"), null)
        .show()
}

/**
 * mkdirs on every call, so callers can write into the folder straight away.
 */
fun MainActivity.catchPhotoDir(): File =
    File(filesDir, "catch_photos").apply { mkdirs() }

fun MainActivity.receivedDir(): File =
    File(filesDir, "received").apply { mkdirs() }

fun MainActivity.tripPhotoDir(): File =
    File(filesDir, "trip_photos").apply { mkdirs() }

// A stored day as a short date in the app's language; the raw text if it doesn't parse.
fun MainActivity.prettyDate(date: String): String {
    val c = parseDay(date) ?: return date
    return SimpleDateFormat(I18n.pattern("d MMM yyyy"), I18n.getLocale()).format(c.time)
}

// When a picture was taken, with the time of day only if it is known.
fun MainActivity.takenLabel(taken: Long, hasTime: Boolean): String {
    // A zero or negative time counts as unknown.
    if (taken <= 0) return tr("unknown date")
    val pattern = I18n.pattern(if (hasTime) "d MMM yyyy, HH:mm" else "d MMM yyyy")
    return SimpleDateFormat(pattern, I18n.getLocale()).format(Date(taken))
}

/**
 * If several trips share a date, the first one in the list wins.
 */
fun MainActivity.tripFor(date: String): Trip? = trips.firstOrNull { it.date == date }
fun MainActivity.tripLabel(t: Trip?): String =
    if (t == null) tr("No trip") else prettyDate(t.date)

// Writes an upright JPEG copy of the picture whose longest side is at most maxSide.
fun MainActivity.saveScaledCopy(
    source: Uri, dest: File, maxSide: Int = 1600, quality: Int = 85
): Boolean {
    return try {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, opts) }
        var sample = 1
        // Halves the decode size while the longest side is still over twice maxSide, so the bitmap
        // in memory stays at most 2×maxSide. For example, 4000 px with maxSide 1200 gives sample
        // 2, 2000 px, then scaled to 1200. If the bounds could not be read, outWidth is -1 and
        // sample stays 1.
        while (max(opts.outWidth, opts.outHeight) / sample > maxSide shl 1) sample = sample shl 1

        val decode = BitmapFactory.Options().apply { inSampleSize = sample }
        val bmp = contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, decode) }
            ?: return false

        // Decoding ignores the camera's EXIF rotation, so read it
        // and turn the copy back upright.
        var rotation = 0f
        // If EXIF can't be read, the copy keeps rotation 0. Mirrored orientations also fall to 0.
        try {
            contentResolver.openInputStream(source)?.use { st ->
                val o = ExifInterface(st).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                rotation = when (o) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            }
        } catch (_: Exception) {}

        // Capped at 1 so small pictures are never enlarged.
        val scale = minOf(1f, maxSide.toFloat() / max(bmp.width, bmp.height))
        val m = Matrix().apply { postScale(scale, scale); postRotate(rotation) }
        val scaled = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
        FileOutputStream(dest).use { scaled.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        true
    } catch (e: Exception) {
        false
    }
}

fun MainActivity.fileThumb(file: File, size: Int = 256): Bitmap? {
    return try {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, opts)
        var sample = 1
        // Keeps the shortest side at least size. For example, 3000×4000 with size 256 gives sample
        // 8, a 375 px shortest side, while sample 16 would give 187.
        while (minOf(opts.outWidth, opts.outHeight) / (sample shl 1) >= size) sample = sample shl 1
        BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
    } catch (e: Exception) {
        null
    }
}

fun MainActivity.roundedImage(radiusDp: Int): ImageView = ImageView(this).apply {
    scaleType = ImageView.ScaleType.CENTER_CROP
    background = roundedBox(colCardHi, colCardHi, radiusDp)
    clipToOutline = true
}

fun MainActivity.infoBlock(lines: List<String>): LinearLayout = LinearLayout(this).apply {
    orientation = LinearLayout.VERTICAL
    lines.forEach { l ->
        addView(TextView(context).apply {
            text = l
            textSize = 12.5f
            setTextColor(colText)
            setPadding(0, dp(1), 0, dp(1))
        })
    }
}

fun MainActivity.smallButton(label: String, onClick: () -> Unit): TextView = TextView(this).apply {
    text = label
    textSize = 14f
    setTypeface(typeface, Typeface.BOLD)
    setTextColor(colOnAccent)
    gravity = Gravity.CENTER
    setPadding(dp(20), dp(12), dp(20), dp(12))
    minHeight = dp(44)
    background = buttonBox(12)
    isClickable = true
    setOnClickListener { onClick() }
}

// Photos the phone recorded on one day, oldest first, as content Uris.
fun MainActivity.photosOn(date: String): List<Uri> =
    photosTakenOn(date).map { it.first }

// The same gallery scan, with the moment each photo was taken; at most 60 photos.
fun MainActivity.photosTakenOn(date: String): List<Pair<Uri, Long>> {
    // The day runs from start up to the next day's start. Adding a calendar day keeps days of 23
    // or 25 hours whole.
    val start = parseDay(date) ?: return emptyList()
    val end = start.clone() as Calendar
    end.add(Calendar.DAY_OF_MONTH, 1)
    val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val list = mutableListOf<Pair<Uri, Long>>()
    contentResolver.query(
        uri,
        arrayOf("_id", "datetaken"),
        "datetaken >= ? AND datetaken < ?",
        arrayOf(start.timeInMillis.toString(), end.timeInMillis.toString()),
        "datetaken ASC"
    )?.use { c ->
        val idCol = c.getColumnIndexOrThrow("_id")
        val takenCol = c.getColumnIndexOrThrow("datetaken")
        // Stops after 60 rows even if the day has more photos.
        while (c.moveToNext() && list.size < 60) {
            list.add(ContentUris.withAppendedId(uri, c.getLong(idCol)) to c.getLong(takenCol))
        }
    }
    return list
}

// A small preview of a gallery photo: the system thumbnail where available,
// otherwise the picture decoded at an eighth of its size.
fun MainActivity.loadThumb(uri: Uri): Bitmap? {
    return try {
        // loadThumbnail needs API 29. Older versions decode at 1/8 size instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentResolver.loadThumbnail(uri, Size(320, 320), null)
        } else {
            contentResolver.openInputStream(uri)?.use { st ->
                BitmapFactory.decodeStream(st, null,
                    BitmapFactory.Options().apply { inSampleSize = 8 })
            }
        }
    } catch (e: Exception) {
        null
    }
}

// Opens a photo in whatever viewer the device has.
fun MainActivity.openPhoto(uri: Uri) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    } catch (e: Exception) { /* no viewer */ }
}

// Fills the trip's photo strip: pictures added to the trip first, then the
// gallery's pictures from the trip's day, loaded off the UI thread.
fun MainActivity.loadPhotos(t: Trip) {
    // Read on the UI thread before the thread starts, so the background work and its callback use
    // these views and this snapshot of the trip's photos.
    val status = photoStatus
    val strip = photoStrip
    val date = t.date
    val allowed = hasPermission(photoPermission())
    val mine = tripPhotos.filter { it.tripId == t.id }
    status.text = tr("Looking for photos from %s...", date)
    Thread {
        val found = try {
            val phone = if (allowed) photosOn(date).map { it to loadThumb(it) } else emptyList()
            val added = mine.mapNotNull { p ->
                val f = File(tripPhotoDir(), p.file)
                if (f.exists()) Triple(p, f, fileThumb(f)) else null
            }
            added to phone
        } catch (e: Exception) {
            null
        }
        runOnUiThread {
            strip.removeAllViews()
            // Null only when the scan itself threw. A missing thumbnail just skips that photo.
            if (found == null) {
                status.text = tr("Couldn't read your photos.")
                return@runOnUiThread
            }
            var shown = 0
            for ((photo, f, bmp) in found.first) {
                // Pictures whose thumbnail couldn't be decoded are left out and not counted.
                if (bmp == null) continue
                strip.addView(ImageView(this).apply {
                    setImageBitmap(bmp)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setOnClickListener {
                        // The file sits in private app storage, so the viewer gets a FileProvider
                        // content Uri. openPhoto grants it read access.
                        openPhoto(FileProvider.getUriForFile(this@loadPhotos, "$packageName.fileprovider", f))
                    }
                    setOnLongClickListener {
                        // Reloads the strip once the photo is removed.
                        removeTripPhoto(photo) { loadPhotos(t) }
                        true
                    }
                }, LinearLayout.LayoutParams(dp(110), dp(110)).apply { setMargins(0, 0, dp(6), 0) })
                shown++
            }
            for ((uri, bmp) in found.second) {
                if (bmp == null) continue
                strip.addView(ImageView(this).apply {
                    setImageBitmap(bmp)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setOnClickListener { openPhoto(uri) }
                }, LinearLayout.LayoutParams(dp(110), dp(110)).apply { setMargins(0, 0, dp(6), 0) })
                shown++
            }
            status.text = when {
                shown > 0 -> tr("%s photos. Tap one to open it. Press and hold a photo you added to remove it.", shown)
                allowed -> tr("No photos yet. Pictures taken on %s appear here automatically, or add one from your gallery.", date)
                else -> tr("Allow access to your photos to see the pictures taken on %s, or add one from your gallery.", date)
            }
        }
    }.start()
}

fun MainActivity.longDate(date: String): String {
    val c = parseDay(date) ?: return tr("Pick a date")
    val raw = SimpleDateFormat(I18n.pattern("EEEE, d MMMM yyyy"), I18n.getLocale()).format(c.time)
    // Some locales write weekday names in lower case, so the first letter is raised.
    return raw.replaceFirstChar { it.titlecase(I18n.getLocale()) }
}

// The bytes that get uploaded. The photo is shrunk to a scratch copy, which is
// sent only when it comes out smaller than the original; otherwise the original
// goes byte for byte. The scratch copy is deleted once read.
@Throws(IOException::class)
fun MainActivity.uploadBytes(file: File): ByteArray {
    // A nanoTime name keeps uploads running at the same time from writing over each other's
    // scratch copy.
    val down = File(cacheDir, "share/up_${System.nanoTime()}.jpg")
    down.parentFile?.mkdirs()
    try {
        // An empty copy means the shrink failed. The copy is used only when it is strictly
        // smaller: a 300 KB copy of a 900 KB original is sent, a 950 KB one is not.
        if (saveScaledCopy(Uri.fromFile(file), down, UPLOAD_MAX_SIDE, UPLOAD_QUALITY) &&
            down.length() in 1 until file.length()
        ) {
            return down.readBytes()
        }
        return file.readBytes()
    } catch (e: Exception) {
        return file.readBytes()
    } finally {
        // Runs on every return path. Deleting a copy that was never written just returns false.
        down.delete()
    }
}
