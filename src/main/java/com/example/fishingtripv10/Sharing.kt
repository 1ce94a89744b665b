/*
 * Packs a gallery photo into a zip holding an info.json metadata record and photo.jpg, then hands
 * it to the system share sheet through a FileProvider URI. On the receiving side, the same kind of
 * zip is unpacked back into the received-photos list. Building and importing both run on a
 * background thread and switch to the UI thread for toasts, the chooser, and changes to received
 * and the gallery. The id written at build time is derived from the photo's fields, so a repeated
 * import of the same package is recognised. Incoming ACTION_VIEW URIs are tried as competitions
 * before being read as photo packages.
 */
package com.example.fishingtripv10

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.json.JSONObject

/** Builds a shareable photo package (.fishphoto = zip with info.json + photo.jpg).  */
fun MainActivity.buildSharePackage(item: GalleryItem): File {
    val dir = File(cacheDir, "share").apply { mkdirs() }
    // Only one package lives in the share folder at a time, because each build deletes the one
    // the previous build left; other files there (uploads, cards, exports) stay.
    dir.listFiles { f -> f.name.endsWith(".fishphoto") }?.forEach { it.delete() }
    val photoCopy = File(dir, "photo.tmp")
    // A local file is copied byte for byte, while a content URI goes through saveScaledCopy. A
    // false result, like an item with neither source, aborts with IOException, which shareItem
    // turns into its failure toast.
    when {
        item.file != null -> item.file.copyTo(photoCopy, overwrite = true)
        item.uri != null -> if (!saveScaledCopy(item.uri, photoCopy))
            throw IOException("cannot read the picture")
        else -> throw IOException("cannot read the picture")
    }
    // This is a name-based UUID, so the same owner, time, venue and copied-file size always give
    // the same id. importFrom uses that id to spot a photo already received and to name its stored
    // file.
    val id = java.util.UUID.nameUUIDFromBytes(
        "${item.owner}|${item.taken}|${item.venue}|${photoCopy.length()}"
            .toByteArray(Charsets.UTF_8)).toString()
    val info = JSONObject()
        .put("app", "fishingtrip").put("version", 1).put("id", id)
        .put("owner", item.owner).put("taken", item.taken).put("hasTime", item.hasTime)
        .put("trip", item.trip).put("venue", item.venue).put("note", item.note)
    // The modulo keeps only the last five digits of the clock, e.g. 123456789 ms gives
    // fishing_photo_56789.fishphoto.
    val out = File(dir, "fishing_photo_${System.currentTimeMillis() % 100000}.fishphoto")
    // use closes the zip even if a write throws, and each entry is closed before the next one is
    // opened.
    ZipOutputStream(FileOutputStream(out)).use { z ->
        z.putNextEntry(ZipEntry("info.json"))
        z.write(info.toString().toByteArray(Charsets.UTF_8)); z.closeEntry()
        z.putNextEntry(ZipEntry("photo.jpg"))
        photoCopy.inputStream().use { it.copyTo(z) }; z.closeEntry()
    }
    // Only the temporary copy is removed, after it was streamed into the zip; the package stays so
    // the share target can read it.
    photoCopy.delete()
    return out
}

/** Opens the system share sheet so a photo can be sent to a colleague. */
internal fun MainActivity.shareItem(item: GalleryItem) {
    Toast.makeText(this, tr("Preparing the photo..."), Toast.LENGTH_SHORT).show()
    Thread {
        // Any failure while building becomes null, so the UI thread shows one failure toast
        // instead of the thread crashing.
        val file = try { buildSharePackage(item) } catch (e: Exception) { null }
        runOnUiThread {
            if (file == null) {
                Toast.makeText(this, tr("Couldn't prepare the photo."), Toast.LENGTH_SHORT).show()
                return@runOnUiThread
            }
            try {
                // The authority must match a provider declared for the app; a file outside that
                // provider's paths makes getUriForFile throw, which lands in the catch below.
                val uri = FileProvider.getUriForFile(
                    this, "$packageName.fileprovider", file)
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "application/octet-stream"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    putExtra(Intent.EXTRA_TEXT,
                        tr("Fishing photo from %s: %s, %s.", item.owner,
                            takenLabel(item.taken, item.hasTime), item.venue)
                            + " " + tr("In the MYFISHING app open Photo gallery > Import a shared photo."))
                    // Without this grant the receiving app cannot open the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(send, tr("Share photo with a colleague")))
            } catch (e: Exception) {
                Toast.makeText(this, tr("Sharing is not set up yet. Add the FileProvider to the manifest."),
                    Toast.LENGTH_LONG).show()
            }
        }
    }.start()
}

/**
 * Reads the stream to its end in 8 KB chunks and returns all its bytes, or null as soon as the
 * running total passes limit; exactly limit bytes is accepted. The check runs before writing, so
 * at most limit bytes are ever buffered.
 */
fun MainActivity.readLimited(input: InputStream, limit: Int): ByteArray? {
    val out = ByteArrayOutputStream()
    val buf = ByteArray(8192)
    var total = 0
    while (true) {
        val n = input.read(buf); if (n < 0) break
        total += n; if (total > limit) return null
        out.write(buf, 0, n)
    }
    return out.toByteArray()
}

/** Imports a received photo package from a content URI into the gallery. */
fun MainActivity.importFrom(uri: Uri) {
    Thread {
        // Competitions take precedence: a plain competition file starts with a JSON opening brace.
        val firstByte = try {
            contentResolver.openInputStream(uri)?.use { it.read() } ?: -1
        } catch (e: Exception) { -1 }
        if (firstByte == '{'.code) { importCompetitionFrom(uri); return@Thread }
        if (importCompetitionPackage(uri)) return@Thread
        var infoStr: String? = null
        var photoBytes: ByteArray? = null
        try {
            // The URI is reopened because the peek consumed its first byte. Unknown entry names
            // are skipped, a later entry with the same name overwrites the earlier value, and an
            // oversized entry leaves that value null.
            contentResolver.openInputStream(uri)?.use { input ->
                ZipInputStream(input).use { z ->
                    var e = z.nextEntry
                    while (e != null) {
                        when (e.name) {
                            "info.json" -> infoStr = readLimited(z, 100_000)?.toString(Charsets.UTF_8)
                            "photo.jpg" -> photoBytes = readLimited(z, 25_000_000)
                        }
                        e = z.nextEntry
                    }
                }
            }
        } catch (e: Exception) { /* handled below */ }
        // Missing or unparsable metadata ends up as null and fails the check below.
        val info = try { JSONObject(infoStr ?: "") } catch (e: Exception) { null }
        val bytes = photoBytes
        val ok = info != null && bytes != null && bytes.isNotEmpty()
            && info.optString("app") == "fishingtrip"
        if (!ok) {
            runOnUiThread { Toast.makeText(this, tr("That file is not a photo shared from the MYFISHING app."),
                Toast.LENGTH_LONG).show() }
            return@Thread
        }
        // A package without an id gets a random one, so such imports are never recognised as
        // duplicates.
        val id = info!!.optString("id").ifBlank { java.util.UUID.randomUUID().toString() }
        // Keeps letters, digits and hyphens, so a standard UUID string stays unchanged while
        // characters such as '/' or '.' are dropped from the stored file name.
        val fileName = id.replace(Regex("[^A-Za-z0-9-]"), "") + ".jpg"
        // Duplicates are found by id alone; for one, the bytes are not rewritten and no entry is
        // added.
        val already = received.any { it.id == id }
        if (!already) {
            try {
                File(receivedDir(), fileName).writeBytes(bytes!!)
            } catch (e: Exception) {
                runOnUiThread { Toast.makeText(this, tr("Couldn't save the photo."), Toast.LENGTH_LONG).show() }
                return@Thread
            }
        }
        val photo = SharedPhoto(
            id = id, file = fileName,
            owner = info.optString("owner").ifBlank { tr("Unknown") },
            taken = info.optLong("taken", 0L),
            hasTime = info.optBoolean("hasTime", false),
            trip = info.optString("trip").ifBlank { tr("No trip") },
            venue = info.optString("venue").ifBlank { "–" },
            note = info.optString("note"))
        runOnUiThread {
            if (already) Toast.makeText(this, tr("That photo is already in your gallery."),
                Toast.LENGTH_SHORT).show()
            else {
                // received is changed and saved only on the UI thread, and only after the file
                // write succeeded.
                received.add(photo)
                saveReceivedTo(prefs, received)
                Toast.makeText(this, tr("Photo from %s added to your gallery.", photo.owner),
                    Toast.LENGTH_LONG).show()
            }
            galleryFilter = 2
            showGallery()
        }
    }.start()
}

/** Handles an incoming shared photo or competition opened with ACTION_VIEW. */
internal fun MainActivity.handleIncoming(intent: Intent?) {
    val uri = intent?.data ?: return
    if (intent.action != Intent.ACTION_VIEW) return
    // Clearing the data makes a later call with the same intent return at the first check, so one
    // incoming file is imported once.
    intent.data = null
    importFrom(uri)
}
