/*
 * Tests the gallery and file imports under Robolectric with native graphics, backed by the Media
 * provider, which the @Before step fills with two dated JPEGs: one on trip t1's day and one
 * outside any trip. Phone photos, trip photos, received shares and competition packages end up in
 * grid rows under a trip or in Random. Tests drive viewing, adding to a trip, sharing, importing,
 * exporting and deleting. Scans and imports run on worker threads, so tests poll with until,
 * mostly on a toast or the gallery's summary line. Static state is reset around each test:
 * FileProvider's root cache before, the remembered gallery and stats years after.
 */
package com.example.fishingtripv10

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

// Native graphics, so ContentResolver.loadThumbnail decodes the phone's photos.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    /** The phone's MediaStore: photos by id, each a capture time and a real JPEG. */
    class Media : ContentProvider() {
        /**
         * Photo id to (capture time in ms, JPEG file); the id is the last path segment of its
         * content URI.
         */
        val photos = mutableMapOf<Long, Pair<Long, File>>()
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Ignores projection and selection; only the arguments and the sort order shape the
         * result.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf("_id", "datetaken")).apply {
                // The day scan passes its range as arguments; Random asks for every dated photo.
                val range = (args?.get(0)?.toLong() ?: 1L) until (args?.get(1)?.toLong() ?: Long.MAX_VALUE)
                val rows = photos.filter { it.value.first in range }.toList().sortedBy { it.second.first }
                (if (sort!!.endsWith("DESC")) rows.reversed() else rows).forEach { addRow(arrayOf(it.first, it.second.first)) }
            }
        /**
         * getValue throws for an id the map doesn't hold.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(photos.getValue(ContentUris.parseId(uri)).second, ParcelFileDescriptor.MODE_READ_ONLY)
        // MediaStore.createDeleteRequest asks the provider for the system's confirmation.
        override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply {
            // An immutable PendingIntent with an arbitrary action, which the delete test answers
            // through the activity result registry.
            putParcelable("result", PendingIntent.getActivity(context, 0, Intent("confirm"), PendingIntent.FLAG_IMMUTABLE))
        }
        /**
         * Reports no rows removed; the provider never deletes anything itself.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Local midnight of [d] plus [hour] hours, in ms.
     */
    private fun day(d: String, hour: Int = 0) = parseDay(d)!!.timeInMillis + hour * 3_600_000L
    /**
     * Writes a real 8x8 JPEG, creating parent folders, and returns the file.
     */
    private fun jpeg(f: File) = f.apply { parentFile?.mkdirs(); ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", this) }
    private fun phoneUri(id: Long) = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    // Worker threads share two busy cores with the build.
    private fun until(done: () -> Boolean) = waitUntil(30_000, done)

    @Before fun phone() {
        // FileProvider caches its roots statically; each test has a new data folder.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // Both permissions let the gallery read phone photos and their location data.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION)
        // Registers Media under the "media" authority, which MediaStore content URIs use.
        val media = Robolectric.setupContentProvider(Media::class.java, "media")
        media.photos[1] = day("2024-06-15", 10) to jpeg(File(app.cacheDir, "phone/1.jpg"))  // on the trip's day
        media.photos[2] = day("2023-03-03", 12) to jpeg(File(app.cacheDir, "phone/2.jpg"))  // outside any trip
    }

    /**
     * Gallery and stats keep their chosen year in globals, so each test starts from the defaults.
     */
    @After fun reset() { galleryYear = 0; statsYear = "" }

    /**
     * Trip t1 falls on the same day as phone photo 1.
     */
    private fun start() = launch().apply { trips.add(Trip("t1", "Sava", "2024-06-15")) }
    private fun MainActivity.gallery() { showGallery(); scanned() }
    /**
     * The scan is done once the summary line with its Random count appears.
     */
    private fun MainActivity.scanned() = until { screen == Screen.GALLERY && hasText(" in Random.") }
    /** Opens grid cell [i] in the viewer and taps [button] in its details. */
    private fun MainActivity.viewer(i: Int, button: String) {
        // The i-th clickable ImageView in layout order is the i-th grid cell; the viewer opens as
        // a dialog whose details hold the buttons.
        views(window.decorView).filter { it is ImageView && it.hasOnClickListeners() }[i].performClick(); idle()
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text == button }.performClick(); idle()
    }
    /**
     * Taps OK on the shown AlertDialog and runs whatever it posts.
     */
    private fun confirm() { shownDialog()!!.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); idle() }
    private fun MainActivity.file(name: String, text: String) = Uri.fromFile(File(cacheDir, name).apply { writeText(text) })
    /**
     * A zip with competition.json first, then one 8x8 JPEG under each given name.
     */
    private fun MainActivity.competitionPackage(c: Competition, vararg photos: String) = Uri.fromFile(File(cacheDir, "${c.id}.zip").also { f ->
        ZipOutputStream(f.outputStream()).use { z ->
            z.putNextEntry(ZipEntry("competition.json")); z.write(competitionToJson(c).toString().toByteArray())
            for (p in photos) { z.putNextEntry(ZipEntry(p)); z.write(jpeg(File(cacheDir, "p.jpg")).readBytes()) }
        }
    })

    /**
     * Photo 1 falls on t1's day and sits under its trip label with a thumbnail, while photo 2 goes
     * to Random; the 2023 filter keeps only the outside photo and 2024 only the trip's.
     */
    @Test fun tripDayPhotosShowUnderTheirTripOthersInRandomAndFiltersNarrow() {
        val a = start()
        a.gallery()
        assertTrue(a.hasText("1 photos and 1 in Random."))
        val (row, thumb) = a.galleryRows.single()
        assertEquals(listOf(phoneUri(1), a.tripLabel(a.trips[0]), "Sava", true), listOf(row.uri, row.trip, row.venue, thumb != null))
        assertEquals(phoneUri(2), a.galleryRandom.single().first.uri)
        a.click("From colleagues")
        assertTrue(a.hasText("Nothing from colleagues yet.") && "Random" !in a.texts())
        a.click("My photos")
        a.click("2023")
        assertTrue(a.hasText("No photos found on the dates of your trips.") && a.hasText("1 photos taken outside your trips"))
        a.click("2024")
        assertFalse("Random" in a.texts() || a.hasText("No photos found"))
    }

    @Test fun aRandomPhotoIsAddedToATripAndRemovedAgain() {
        val a = start()
        a.gallery()
        // Opens Random by clicking the row two levels above its title.
        views(a.window.decorView).first { it is TextView && it.text == "Random" }.let { (it.parent.parent as View).performClick() }
        a.viewer(0, "Add to trip")
        // Picks the first trip offered, the only one; the phone URI is kept as the new photo's
        // source.
        shadowOf(shownDialog()).clickOnItem(0)
        until { toast() == "Photo added to Sava." }
        assertEquals(phoneUri(2).toString(), a.tripPhotos.single().source)
        a.scanned()
        // The added copy and the phone original both count, and Random is now empty.
        assertTrue(a.hasText("2 photos and 0 in Random."))
        val copy = File(a.tripPhotoDir(), a.tripPhotos[0].file)
        // Removal waits for the confirmation; afterwards the copy is gone and photo 2 is back in
        // Random.
        a.removeTripPhoto(a.tripPhotos[0]) { a.showGallery() }
        confirm()
        a.scanned()
        assertTrue(a.hasText("1 photos and 1 in Random.") && a.tripPhotos.isEmpty() && !copy.exists())
    }

    @Test fun aSharedPhotoImportsElsewhereByPickerAndViewIntentOnce() {
        val a = start()
        a.gallery()
        // A trip photo upload's temporary copy, waiting in the same cache folder, outlives the share.
        val uploading = File(a.cacheDir, "share/upload_1.jpg").apply { parentFile!!.mkdirs(); writeText("jpg") }
        // Shares the newest cell, the phone photo; the chooser wraps a send intent whose stream
        // URI ends in .fishphoto.
        a.viewer(0, "Share")
        until { shadowOf(a).peekNextStartedActivity() != null }
        assertTrue(uploading.exists())
        val uri = shadowOf(a).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertTrue(uri.path!!.endsWith(".fishphoto"))
        // Another start answers its picker with the shared file ...
        val b = launch()
        b.showGallery()
        b.click("Import a shared photo")
        // Feeds the shared URI back as the picker's result; the toast names the sharer.
        b.activityResultRegistry.dispatchResult(shadowOf(b).nextStartedActivityForResult.requestCode, Activity.RESULT_OK, Intent().setData(uri))
        until { toast() == "Photo from Robin added to your gallery." }
        // ... and a third opens it again from a file manager.
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup()
        until { toast() == "That photo is already in your gallery." }
        // A plain text file is rejected as not a shared photo.
        b.importFrom(b.file("note.txt", "hello"))
        until { toast() == "That file is not a photo shared from the MYFISHING app." }
    }

    @Test fun competitionFileAndPackageAreStoredShownInTheGalleryAndExported() {
        val a = launch()
        val cup = Competition("cup-1", "Sava Cup", "2024-07-20", venue = "Brod", orgName = "Ana",
            teams = mutableListOf(Team("Pike", "Ivo", "i@x.hr", "091")), swCatches = mutableListOf(5L), swClocks = mutableListOf(7L))
        a.importFrom(a.file("cup.json", competitionToJson(cup).toString()))
        until { toast() == "Invitation added to your competitions." }
        // A bare competition JSON is stored as a received invitation, so received is set on the
        // original before the two are compared.
        cup.received = true
        assertEquals(competitionToJson(cup).toString(), competitionToJson(loadCompetitionsFrom(a.prefs).single()).toString())
        // A package with two photos stores both; each shows in the gallery under a key starting
        // with k, with the competition's title, venue, received flag and date as capture time.
        a.importFrom(a.competitionPackage(Competition("open-2", "Drava Open", "2023-09-09", venue = "Osijek"), "a.jpg", "b.jpg"))
        until { toast() == "Competition with 2 photos added." }
        a.scanned()
        val items = a.galleryRows.map { it.first }.filter { it.key.startsWith("k") }
        assertEquals(2, items.size)
        for (k in items) assertEquals(listOf("Drava Open", "Osijek", true, day("2023-09-09")), listOf(k.trip, k.venue, k.received, k.taken))
        // The season export lists both.
        a.catches.add(Catch("c1", "Pike", 60.0, date = "2024-07-20"))
        a.showStats()
        a.click("Export season (PDF / CSV)")
        // The second export choice writes share/myfishing_all.csv.
        shadowOf(shownDialog()).clickOnItem(1)
        until { shadowOf(a).peekNextStartedActivity() != null }
        val csv = File(a.cacheDir, "share/myfishing_all.csv").readText()
        assertTrue(csv.contains("\"2023-09-09\",\"Drava Open\",\"Osijek\"") && csv.contains("\"Sava Cup\""))
    }

    @Test fun receivedAndTripPhotosAreDeletedFromTheViewer() {
        val a = start()
        // A received photo at 09:00 and a trip photo at 08:00 of t1's day, beside the phone photo
        // at 10:00.
        a.received.add(SharedPhoto("r1", "r1.jpg", "Ana", day("2024-06-15", 9), true, "Sava", "Brod"))
        val r = jpeg(File(a.receivedDir(), "r1.jpg"))
        a.tripPhotos.add(TripPhoto("p1", "t1", "p1.jpg", day("2024-06-15", 8), true, "camera"))
        val t = jpeg(File(a.tripPhotoDir(), "p1.jpg"))
        a.gallery()
        a.viewer(1, "Delete")  // newest first: the phone's photo, the received one, the trip's
        confirm()
        a.scanned()
        // Deleting the received photo removes it from memory, preferences and disk.
        assertTrue(a.received.isEmpty() && loadReceivedFrom(a.prefs).isEmpty() && !r.exists())
        // After the rescan, index 1 is the trip photo.
        a.viewer(1, "Delete")
        confirm()
        a.scanned()
        assertTrue(a.tripPhotos.isEmpty() && !t.exists() && a.hasText("1 photos and 1 in Random."))
    }

    @Test fun aSharePackageRoundTripKeepsItsDetails() {
        val a = launch()
        // buildSharePackage followed by importFrom keeps owner, time, time flag, trip, venue and
        // note.
        val item = GalleryItem("t9", null, jpeg(File(a.cacheDir, "own.jpg")), 1_700_000_000_000, true, "Sava trip", "Brod", "Ana", false, "Big pike")
        a.importFrom(Uri.fromFile(a.buildSharePackage(item)))
        until { a.received.isNotEmpty() }
        val p = a.received.single()
        assertEquals(listOf("Ana", 1_700_000_000_000, true, "Sava trip", "Brod", "Big pike"), listOf(p.owner, p.taken, p.hasTime, p.trip, p.venue, p.note))
    }

    @Test fun readLimitedTakesItsLimitButNoMoreAndYearOfNeedsADate() {
        val a = launch()
        // readLimited returns every byte when the stream fits the limit exactly, and null when it
        // is longer.
        assertEquals(10, a.readLimited(ByteArrayInputStream(ByteArray(10)), 10)!!.size)
        assertNull(a.readLimited(ByteArrayInputStream(ByteArray(20_000)), 19_999))
        // yearOf gives the local year, and 0 for a zero or negative time.
        assertEquals(listOf(2024, 0, 0), listOf(yearOf(day("2024-12-31", 23)), yearOf(0), yearOf(-1)))
    }

    @Test fun competitionImportsNeverDoubleAndSpareMyOwn() {
        val a = launch()
        a.competitions.add(Competition("mine", "My cup"))
        // Resets toasts first, so the wait can't match an earlier identical message.
        fun import(uri: Uri, says: String) { ShadowToast.reset(); a.importFrom(uri); until { toast() == says } }
        fun json(c: Competition) = a.file("c.json", competitionToJson(c).toString())
        import(json(Competition("mine", "Their copy")), "This competition is already yours.")
        import(a.competitionPackage(Competition("mine"), "a.jpg"), "This competition is already yours.")
        // Imports sharing an own competition's id leave it untouched and add no gallery photos.
        assertTrue(a.competitions.single().title == "My cup" && a.competitionGalleryItems().isEmpty())
        import(json(Competition("x", "Cup")), "Invitation added to your competitions.")
        import(json(Competition("x", "Cup, new time")), "Invitation updated.")
        // Re-importing x updates it where it stands instead of adding a second copy.
        assertEquals(listOf("My cup", "Cup, new time"), a.competitions.map { it.title })
        import(a.file("c.json", "{\"title\": \"no id\"}"), "That file is not a competition invitation.")
    }

    /**
     * Each item's key picks how it is deleted; done counts the callbacks that ran.
     */
    @Test fun deleteBranchesByKey() {
        val a = start()
        var done = 0
        // Every delete shows a confirmation whose message depends on the kind of item.
        fun delete(item: GalleryItem, message: String) {
            a.deleteGalleryItem(item) { done++ }
            assertEquals(message, shadowOf(shownDialog()).message)
            confirm()
        }
        // A phone photo waits for the system's confirmation.
        delete(GalleryItem("x2", phoneUri(2), null, 0, true, "", "", "", false), "It will be deleted from your phone gallery too.")
        // Confirming a phone photo only starts the system's delete request; the callback waits for
        // its result.
        assertEquals(0, done)
        // Answering that request runs the callback once and clears afterDelete.
        a.activityResultRegistry.dispatchResult(shadowOf(a).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, null)
        assertTrue(done == 1 && a.afterDelete == null)
        // Other keys lose their app file, even with a uri.
        val r = jpeg(File(a.receivedDir(), "r.jpg"))
        a.received.add(SharedPhoto("r", "r.jpg", "Ana", 0, false, "", ""))
        // A received item with a phone URI still loses its app file and record.
        delete(GalleryItem("rr", phoneUri(1), r, 0, false, "", "", "", true), "This cannot be undone.")
        val k = jpeg(File(a.filesDir, "competitions/cup/k.jpg"))
        delete(GalleryItem("kcup/k.jpg", null, k, 0, false, "", "", "", true), "This cannot be undone.")
        val c = jpeg(File(a.catchPhotoDir(), "c.jpg"))
        a.catches.add(Catch("c", "Pike", photo = "c.jpg"))
        delete(a.catchItem(a.catches[0]), "This cannot be undone.")
        // The catch keeps its record but its photo name is cleared.
        assertTrue(done == 4 && a.received.isEmpty() && !r.exists() && !k.exists() && !c.exists() && a.catches.single().photo.isEmpty())
    }
}
