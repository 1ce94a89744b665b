/*
 * Tests the catch log, the catch statistics and their export on MainActivity under Robolectric.
 * Native graphics mode lets real JPEGs be encoded and decoded, and ShadowPdfBackend stands in for
 * the PDF engine. Dialogs are driven through their views: fields are found by hint, the photo
 * picker is answered by calling onImagesPicked directly, and shared files are read back through
 * the chooser intent's stream. One test also runs a BackendStub to follow an edited photo up to
 * the server. After each test statsYear and FileProvider's static cache are reset.
 */
package com.example.fishingtripv10

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** Robolectric has no PDF backend: this one keeps each page's text and writes a plain text PDF. */
@Implements(PdfDocument::class)
class ShadowPdfBackend {
    /**
     * The document being shadowed; startPage stores the open page on it through reflection.
     */
    @RealObject lateinit var real: PdfDocument
    /**
     * One entry per started page, in order, pairing its PageInfo with the text operators drawn on
     * it; nativeWriteTo turns these into PDF objects.
     */
    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, MutableList<String>>>()
    /**
     * A fixed handle of 1 stands for the document; no native state is kept, so the finish and
     * close hooks have nothing to do.
     */
    @Implementation protected fun nativeCreateDocument(): Long = 1
    @Implementation protected fun nativeFinishPage(doc: Long) {}
    @Implementation protected fun nativeClose(doc: Long) {}

    /**
     * Returns a real Page built through its hidden constructor around a Canvas on which only
     * drawText is recorded.
     */
    @Implementation protected fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val ops = mutableListOf<String>()
        pages += info to ops
        val canvas = object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                // Backslashes are escaped before the parentheses, as PDF string literals need; the
                // other order would double the backslashes just added for ( and ).
                val esc = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                // PDF's y axis grows upward, so y is flipped: on a page 842 high, text drawn at y
                // = 100 lands at 742.
                ops += "BT /F1 ${paint.textSize} Tf $x ${info.pageHeight - y} Td ($esc) Tj ET"
            }
        }
        val page = PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }.newInstance(canvas, info)
        // The shadowed startPage replaces the real one, so the document's mCurrentPage is set here
        // by reflection.
        PdfDocument::class.java.getDeclaredField("mCurrentPage").apply { isAccessible = true }.set(real, page)
        return page
    }

    /**
     * Builds the whole file at once: object 1 is the catalog, 2 the page tree (filled after the
     * loop), 3 the font, then for each page a content stream followed by its Page object.
     */
    @Implementation protected fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) {
        val objs = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>", "", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        val kids = mutableListOf<Int>()
        for ((info, ops) in pages) {
            val text = ops.joinToString("\n")
            objs += "<< /Length ${text.length} >>\nstream\n$text\nendstream"
            // /Contents reads objs.size before the page is added, which is the stream's number;
            // kids takes the size after, the page's own number, so 4 and 5 for the first page.
            objs += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${info.pageWidth} ${info.pageHeight}] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${objs.size} 0 R >>"
            kids += objs.size
        }
        // Object 2 is filled only now because the Kids list is known once all pages are added.
        objs[1] = "<< /Type /Pages /Kids [${kids.joinToString(" ") { "$it 0 R" }}] /Count ${kids.size} >>"
        val sb = StringBuilder("%PDF-1.4\n")
        // Each offset is the buffer length before its object is appended, which equals its byte
        // offset because ISO-8859-1 writes one byte per char.
        val offsets = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = sb.length
        // One free entry for object 0 plus one per object, hence size + 1; every xref line is
        // exactly 20 bytes, with the offset padded to 10 digits.
        sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
        sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(sb.toString().toByteArray(Charsets.ISO_8859_1))
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPdfBackend::class])
class CatchesTest {
    /**
     * statsYear is set back to empty so a year chosen in one test does not carry over into the
     * next.
     */
    @After fun reset() {
        statsYear = ""
        // FileProvider keeps the first test's cache dir in a static map; each test has its own dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** A real JPEG of one colour, as the picker hands it over. */
    private fun picture(a: MainActivity, color: Int): Uri {
        // A 400×300 picture at quality 90, written to the cache dir and handed over as a file Uri.
        val f = File(a.cacheDir, "picked_$color.jpg")
        val bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(f)
    }

    private fun dialog() = shownDialog()!!
    private fun field(hint: String) = views(dialog().window!!.decorView).filterIsInstance<EditText>().first { it.hint == hint }

    /** Answers the picker of the open catch dialog with [photo] and waits until the copy is written. */
    private fun pick(a: MainActivity, photo: Uri) {
        (views(dialog().window!!.decorView).first { it is TextView && it.text.endsWith(" photo") }).performClick()
        // Threads alive before the pick are noted so that only those the pick starts are joined
        // below.
        val before = Thread.getAllStackTraces().keys
        a.onImagesPicked!!.invoke(listOf(photo))
        // The copy is made on a thread of its own, which hands the file's name to the dialog when done.
        (Thread.getAllStackTraces().keys - before).filter { it.name.startsWith("Thread-") }.forEach { it.join(10_000) }
        waitUntil { true }
    }

    /** Fills the open catch dialog and presses Save. */
    private fun save(values: Map<String, String>) {
        // Only the given fields are set and the rest keep their text, so after a refused save a
        // test passes just the field it corrects.
        values.forEach { (hint, v) -> field(hint).setText(v) }
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    /**
     * Waits for a started ACTION_CHOOSER intent, takes the send intent inside it and reads the
     * shared file through the content resolver, returning both.
     */
    private fun chooserStream(a: MainActivity): Pair<Intent, ByteArray> {
        var chooser: Intent? = null
        waitUntil { shadowOf(a).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }?.also { chooser = it } != null }
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        return send to a.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    }

    @Test
    fun logsCatchesOrderedByLengthAndRefusesBadInput() {
        val a = launch()
        a.showCatches()
        assertTrue(a.hasText("No catches yet. Log your first fish below."))
        a.click("+ Log new catch")
        assertEquals("Log a catch", shadowOf(dialog()).title.toString())
        // Three refusals in turn: a length that is no number, a weight that is no number, then
        // month 13; none of them may add a catch.
        save(mapOf("Species, for example Pike" to "Perch", "Length in cm" to "abc"))
        assertEquals("Enter the length in cm.", ShadowToast.getTextOfLatestToast())
        save(mapOf("Length in cm" to "30", "Weight in kg (optional)" to "x"))
        assertEquals("The weight must be a number.", ShadowToast.getTextOfLatestToast())
        save(mapOf("Weight in kg (optional)" to "", "Date (YYYY-MM-DD)" to "2026-13-01"))
        assertEquals("Enter the date like 2026-11-14.", ShadowToast.getTextOfLatestToast())
        assertTrue(a.catches.isEmpty())
        // With the date fixed, the Perch at 30 cm is saved.
        save(mapOf("Date (YYYY-MM-DD)" to "2026-06-01"))
        a.click("+ Log new catch")
        pick(a, picture(a, Color.RED))
        waitUntil { views(dialog().window!!.decorView).any { it is TextView && it.text == "Change photo" } }
        // "82,5" with a comma must be read as 82.5, and the list shows it with a point.
        save(mapOf("Species, for example Pike" to "Pike", "Length in cm" to "82,5", "Weight in kg (optional)" to "4.2",
            "Venue, for example Lake Lipno" to "Lake Lipno"))
        a.click("+ Log new catch")
        save(mapOf("Species, for example Pike" to "Carp", "Length in cm" to "55"))

        val shown = a.texts().filter { it.endsWith(" cm") }
        // Longest first whatever the order of logging: Pike 82.5, Carp 55, Perch 30, with whole
        // lengths shown without ".0".
        assertEquals(listOf("Pike, 82.5 cm", "Carp, 55 cm", "Perch, 30 cm"), shown)
        assertTrue(a.hasText("4.2 kg  ·  Lake Lipno"))
        val stored = loadCatchesFrom(a.prefs)
        val pike = stored.first { it.species == "Pike" }
        assertTrue(pike.photo.endsWith(".jpg") && File(a.catchPhotoDir(), pike.photo).exists())
        // Carp was saved without a weight and is stored as 0.0.
        assertEquals(0.0, stored.first { it.species == "Carp" }.weightKg, 0.0)
        // Today by default.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()), stored.first { it.species == "Carp" }.date)
    }

    @Test
    fun editsACatchAndChangesItsPhotoOnlyOnSaveAndUploadsTheNewOne() {
        // This test starts its own stub and signs up; the finally block signs out and stops the
        // stub even when an assertion fails.
        val server = startServer()
        try {
            Backend.init(RuntimeEnvironment.getApplication()); Backend.signUp("Ana", "ana@x.org", "password1")
            val a = launch()
            val file = File(a.catchPhotoDir(), "catch_k1.jpg")
            File(picture(a, Color.RED).path!!).copyTo(file)
            a.catches += Catch("k1", "Pike", 70.0, 3.0, "Lake Lipno", "2026-05-02", file.name)
            a.syncMedia()
            // Before any edit, the original photo is on the server under
            // userId/catches/catch_k1.jpg.
            waitUntil { server.files().keys == setOf("${Backend.userId}/catches/catch_k1.jpg") }
            fun edit() {
                a.showCatches()
                (views(a.window.decorView).first { it is TextView && it.text.startsWith("Pike, ") }.parent.parent as android.view.View).performClick()
                assertEquals("Edit catch", shadowOf(dialog()).title.toString())
                pick(a, picture(a, Color.BLUE))
            }
            // Blue is judged at the centre pixel (200, 150) of the 400×300 picture.
            fun blue(bmp: Bitmap?) = bmp != null && Color.blue(bmp.getPixel(200, 150)) > 200
            edit()
            // Cancelling after picking a new photo must keep the old name and leave the old file
            // red.
            dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            assertEquals("catch_k1.jpg", a.catches.single().photo)
            assertFalse(blue(BitmapFactory.decodeFile(file.path)))

            edit()
            assertEquals("70", field("Length in cm").text.toString())
            save(mapOf("Length in cm" to "74"))
            val c = loadCatchesFrom(a.prefs).single()
            assertEquals(74.0, c.lengthCm, 0.0)
            // Saving stores the new photo under a new name instead of writing over catch_k1.jpg.
            assertTrue(c.photo != file.name && blue(BitmapFactory.decodeFile(File(a.catchPhotoDir(), c.photo).path)))
            assertTrue(a.hasText("Pike, 74 cm"))
            // The scheduled sync uploads the new file, points the row at it and removes the old one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val path = "${Backend.userId}/catches/${c.photo}"
            waitUntil { server.files().keys == setOf(path) && server.rows("catches").single().optString("photo_path") == path }
            // The uploaded bytes must decode to the blue picture.
            assertTrue(blue(server.files()[path]!!.let { BitmapFactory.decodeByteArray(it, 0, it.size) }))
        } finally { Backend.signOut(); server.stop() }
    }

    @Test
    fun sharesACatchAsAJpegCard() {
        val a = launch()
        // The red picture becomes the catch's photo file.
        File(picture(a, Color.RED).path!!).copyTo(File(a.catchPhotoDir(), "catch_s1.jpg"))
        a.catches += Catch("s1", "Zander", 61.0, 2.5, "Drina", "2026-09-12", "catch_s1.jpg")
        a.showCatches()
        a.click("Share as picture")
        val (send, bytes) = chooserStream(a)
        assertEquals("image/jpeg", send.type)
        val card = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // (540, 480) is at mid-width and a little above mid-height of the 1350-pixel card.
        assertEquals(1080 to 1350, card.width to card.height)
        // The catch's photo fills the top of the card.
        assertTrue(Color.red(card.getPixel(540, 480)) > 200)
    }

    /**
     * Four catches over two years, three in 2026 and one in 2025; one 2026 pike has no length or
     * weight, and the 2025 pike's species has quotes and a comma.
     */
    private fun seeded(): MainActivity = launch().apply {
        catches += listOf(
            Catch("1", "Pike", 80.0, 4.0, "Lake Lipno", "2026-05-02"),
            Catch("2", "Carp", 60.0, 6.5, "Drina", "2026-07-14"),
            Catch("3", "Pike", 0.0, 0.0, "Lake Lipno", "2026-07-20"),
            Catch("4", "Pike \"big\", old", 90.0, 0.0, "", "2025-08-01"),
        )
        showStats()
    }

    /**
     * In the export dialog item 0 is the PDF and item 1 the CSV, as the tests below use them.
     */
    private fun export(a: MainActivity, item: Int): Pair<Intent, ByteArray> {
        a.click("Export season (PDF / CSV)")
        shadowOf(shownDialog()!!).clickOnItem(item)
        return chooserStream(a)
    }

    @Test
    fun statisticsForTheYearAndAllWithTheSeasonExport() {
        val a = seeded()
        // With no year chosen all four catches count, and the 2025 pike is the longest at 90 cm.
        for (t in listOf("Catches: 4", "Longest: Pike \"big\", old, 90 cm", "Heaviest: Carp, 6.5 kg", "By species",
                "By month", "Jul", "By moon phase", "You catch most at:", "Top places", "Lake Lipno", "2025", "2026"))
            assertTrue(t, a.hasText(t))
        a.click("2026")
        assertEquals("2026", statsYear)
        // Choosing 2026 leaves three catches, and the longest is now the 80 cm pike.
        assertTrue(a.hasText("Catches: 3")); assertTrue(a.hasText("Longest: Pike, 80 cm"))

        val (csvSend, csv) = export(a, 1)
        assertEquals("text/csv", csvSend.type)
        // The CSV starts with a byte-order mark, which is removed before the lines are compared;
        // numbers are written unquoted and text quoted.
        val lines = String(csv, Charsets.UTF_8).removePrefix("\uFEFF").lines()
        assertEquals(listOf("CATCHES", "date,species,length_cm,weight_kg,place"), lines.take(2))
        assertEquals("\"2026-05-02\",\"Pike\",80.0,4.0,\"Lake Lipno\"", lines[2])
        // The year filter: only 2026's catches.
        assertEquals(3, lines.takeWhile { it.isNotEmpty() }.size - 2)

        val (pdfSend, pdf) = export(a, 0)
        assertEquals("application/pdf", pdfSend.type)
        val report = String(pdf, Charsets.ISO_8859_1)
        // ShadowPdfBackend writes each drawText as a "( ) Tj" operator, so a catch's line can be
        // searched as plain text, and the 2025 catch must be absent.
        assertTrue(report.startsWith("%PDF-") && report.contains("(2026-07-14   Carp, 60 cm, 6.5 kg   Drina) Tj"))
        assertFalse(report.contains("2025-08-01"))
    }

    @Test
    fun averageSkipsUnmeasuredFishAndCsvQuotesText() {
        val a = seeded()
        // (80 + 60 + 90) / 3; the unmeasured pike doesn't count.
        assertTrue(a.hasText("Average length: 76.7 cm"))
        // A double quote inside text is doubled and the field kept in quotes so its comma does not
        // split it; the empty place is written as two quotes.
        val csv = String(export(a, 1).second, Charsets.UTF_8)
        assertTrue(csv.contains("\"2025-08-01\",\"Pike \"\"big\"\", old\",90.0,0.0,\"\""))
    }

    @Test
    fun aBrokenCatchListLoadsEmpty() {
        val a = launch()
        // A single element that is not a catch (the 7) makes the whole list load empty, as does
        // text that is not JSON.
        a.prefs.edit().putString("catches", "[{\"id\":\"1\",\"length\":40}, 7]").commit()
        assertTrue(loadCatchesFrom(a.prefs).isEmpty())
        a.prefs.edit().putString("catches", "not json").commit()
        assertTrue(loadCatchesFrom(a.prefs).isEmpty())
    }
}
