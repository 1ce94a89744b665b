/*
 * Builds the catch statistics screen and the season export, all filtered by the shared statsYear.
 * Each year chip sets statsYear and calls showStats again to rebuild the whole page, so
 * statsCatches, seasonTrips, seasonComps and seasonName always read the same filter. The summary,
 * species, month, moon phase and place counts are drawn as proportional bar rows by barSection.
 * Export asks for a format, builds a CSV or PDF into cacheDir/share on a background thread, then
 * shares it through FileProvider on the UI thread.
 */
package com.example.fishingtripv10

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.text.DateFormatSymbols
import java.util.Locale

/**
 * An empty value means all years; otherwise it is a four-digit year matched as a prefix of date
 * strings. It lives at top level, so it survives each rebuild of the screen.
 */
var statsYear = ""

private fun MainActivity.statsCatches(): List<Catch> =
        catches.filter { statsYear.isEmpty() || it.date.startsWith(statsYear) }
/**
 * Returns null when parseDay can't read the date, so callers use mapNotNull and such catches are
 * left out of the moon-phase counts.
 */
private fun MainActivity.catchPhase(c: Catch): MoonPhaseName? {
    val cal = parseDay(c.date) ?: return null
    return MoonPhase.statusFor(cal).phase
}
// --- Season export ---
private fun csvCell(s: String): String {
    // Every cell is quoted and inner quotes are doubled, so commas, quotes or line breaks in
    // species or place stay in one field: a"b becomes "a""b".
    val q = "\""
    return q + s.replace(q, q + q) + q
}
fun MainActivity.showStats() {
    // Registers stats as the current screen and enables the back callback before the view is
    // built.
    screen = Screen.STATS; current = null; backCallback.isEnabled = true
    val page = vertical()
    page.add(header(tr("Catch statistics"), back = true))

    // Year selector (only years that have any data)
    val years = (catches.map { it.date.take(4) } + trips.map { it.date.take(4) })
            .filter { it.length == 4 && it.all(Char::isDigit) }.distinct().sortedDescending()
    // Trips count too, so a year with trips but no catches still gets a chip and then shows the
    // empty-catch hint.
    if (years.isNotEmpty()) {
        val sv = HorizontalScrollView(this).apply { isHorizontalScrollBarEnabled = false }
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; setPadding(0, dp(12), 0, 0)
        }
        // The leading empty string becomes the "All" chip, and the chip equal to statsYear is
        // drawn as selected.
        for (y in (listOf("") + years)) {
            val sel = y == statsYear
            val chip = TextView(this).apply {
                text = if (y.isEmpty()) tr("All") else y; textSize = 14f; gravity = Gravity.CENTER
                setPadding(dp(16), dp(8), dp(16), dp(8))
                setTextColor(if (sel) colOnAccent else colText)
                background = if (sel) buttonBox(20) else roundedBox(colCard, colStroke, 20)
                setOnClickListener { statsYear = y; showStats() }
            }
            row.addView(chip, LinearLayout.LayoutParams(wrap, wrap).apply { rightMargin = dp(8) })
        }
        sv.addView(row); page.addView(sv)
    }

    val list = statsCatches()
    // Returning early here also ensures that the !! calls on maxByOrNull below never see an empty
    // list.
    if (list.isEmpty()) {
        addText(sectionCard(page, tr("No catches yet. Log your first fish below.")),
                tr("Log catches and the statistics will show here."), 13f, color = colHint)
        show(ScrollView(this).apply { addView(page) }); return
    }

    // Summary card
    val sum = sectionCard(page, tr("Summary"))
    val biggest = list.maxByOrNull { it.lengthCm }!!
    val heaviest = list.maxByOrNull { it.weightKg }!!
    // Zero lengths are dropped so unmeasured fish don't pull the average down; with none measured
    // the average is 0.
    val avgL = list.map { it.lengthCm }.filter { it > 0 }.let { if (it.isEmpty()) 0.0 else it.average() }
    addText(sum, tr("Catches") + ": " + list.size, 16f, false)
    addText(sum, tr("Longest") + ": " + catchLine(biggest), 15f)
    // The heaviest line appears only when some catch has a positive weight.
    if (heaviest.weightKg > 0) addText(sum, tr("Heaviest") + ": " +
            heaviest.species.ifBlank { tr("Fish") } + ", " + formatNum(heaviest.weightKg) + " kg", 15f)
    // Rounds to one decimal: 42.37 becomes 423.7, rounds to 424, then 42.4.
    addText(sum, tr("Average length") + ": " + formatNum(Math.round(avgL * 10) / 10.0) + " cm", 15f)
    sum.addView(filledButton(tr("Export season (PDF / CSV)")) { exportDialog() },
            lp().apply { topMargin = dp(10) })

    // By species
    barSection(page, tr("By species"),
        list.groupBy { it.species.trim().ifBlank { tr("Fish") } }
            .map { it.key to it.value.size }.sortedByDescending { it.second }.take(8))

    // By month (1-12)
    val months = DateFormatSymbols(Locale.getDefault()).shortMonths
    // Index 0 holds the first month.
    val byMonth = IntArray(12)
    // The month is read from the two characters after the first five of the date, so "07" counts
    // into byMonth[6]; dates without a month from 1 to 12 are skipped.
    list.forEach { c -> val mo = c.date.drop(5).take(2).toIntOrNull(); if (mo != null && mo in 1..12) byMonth[mo - 1]++ }
    // All twelve months are always listed, including zeros, using the device locale's short month
    // names.
    barSection(page, tr("By month"), (0..11).map { months[it] to byMonth[it] })

    // By moon phase
    barSection(page, tr("By moon phase"),
        list.mapNotNull { catchPhase(it) }.groupBy { it }
            .mapValues { it.value.size }
            .let { m -> MoonPhaseName.values().map { "${it.emoji} ${tr(it.label)}" to (m[it] ?: 0) } })
    // Null when no catch date could be parsed, which hides the line; on a tie, maxByOrNull keeps
    // the first phase in eachCount's order.
    val topPhase = list.mapNotNull { catchPhase(it) }.groupingBy { it }.eachCount().maxByOrNull { it.value }
    if (topPhase != null) addText(page, tr("You catch most at: %s",
            "${topPhase.key.emoji} ${tr(topPhase.key.label)}"), 14f, color = colAccent)

    // Top places
    val byPlace = list.groupBy { it.place.trim() }.filterKeys { it.isNotEmpty() }
            .map { it.key to it.value.size }.sortedByDescending { it.second }.take(6)
    // Blank places are dropped and only the six most frequent are shown, so the section disappears
    // when no catch has a place.
    if (byPlace.isNotEmpty()) barSection(page, tr("Top places"), byPlace)

    show(ScrollView(this).apply { addView(page) })
}

private fun MainActivity.barSection(parent: LinearLayout, title: String, data: List<Pair<String, Int>>) {
    val card = sectionCard(parent, title)
    // Forcing the value to at least 1 avoids dividing by zero when data is empty or all counts are
    // zero; the largest count fills its track.
    val max = (data.maxOfOrNull { it.second } ?: 0).coerceAtLeast(1)
    for ((label, count) in data) {
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
        }
        row.addView(TextView(this).apply {
            text = label; textSize = 13f; setTextColor(colText); maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }, LinearLayout.LayoutParams(dp(112), wrap))
        val track = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        // The bar and an empty spacer split the track by layout weight: a count of 3 with max 4
        // gives weights 0.75 and 0.25.
        val pct = count.toFloat() / max
        val bar = View(this).apply { background = buttonBox(4) }
        track.addView(bar, LinearLayout.LayoutParams(0, dp(12), pct))
        track.addView(View(this), LinearLayout.LayoutParams(0, dp(12), 1f - pct))
        row.addView(track, LinearLayout.LayoutParams(0, wrap, 1f))
        row.addView(TextView(this).apply {
            text = count.toString(); textSize = 13f; setTextColor(colHint); gravity = Gravity.END
        }, LinearLayout.LayoutParams(dp(30), wrap))
        card.addView(row, lp().apply { topMargin = dp(6) })
    }
}

// --- Season export: PDF report or CSV ---
private fun MainActivity.exportDialog() {
    // Index 0 means PDF and 1 means CSV; the same index later picks the MIME type.
    val items = arrayOf(tr("PDF report"), tr("CSV (Excel)"))
    AlertDialog.Builder(this).setTitle(tr("Export season")).setItems(items) { _, which ->
        Toast.makeText(this, tr("Preparing the photo..."), Toast.LENGTH_SHORT).show()
        // Building the file runs off the UI thread. Any exception becomes a null file, and the
        // result returns through runOnUiThread because toasts and startActivity need the main
        // thread.
        Thread {
            val file = try { if (which == 0) buildSeasonPdf() else buildSeasonCsv() } catch (e: Exception) { null }
            runOnUiThread {
                if (file == null) {
                    Toast.makeText(this, tr("Couldn't prepare the photo."), Toast.LENGTH_SHORT).show()
                } else try {
                    // getUriForFile throws when the authority or path isn't configured for the
                    // FileProvider; the catch below turns that into a toast.
                    val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
                    startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                        type = if (which == 0) "application/pdf" else "text/csv"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        // Lets the receiving app read the content URI without any storage
                        // permission.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }, tr("Export season")))
                } catch (e: Exception) {
                    Toast.makeText(this, tr("Couldn't prepare the photo."), Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }.show()
}

private fun MainActivity.seasonName() = statsYear.ifEmpty { "all" }
/**
 * Trips and competitions use the same prefix filter as catches and are sorted by their date
 * strings.
 */
private fun MainActivity.seasonTrips(): List<Trip> =
    trips.filter { statsYear.isEmpty() || it.date.startsWith(statsYear) }.sortedBy { it.date }
private fun MainActivity.seasonComps(): List<Competition> =
    competitions.filter { statsYear.isEmpty() || it.date.startsWith(statsYear) }.sortedBy { it.date }

private fun MainActivity.buildSeasonCsv(): File {
    val sb = StringBuilder()
    // The UTF-8 byte order mark lets Excel detect the encoding of non-ASCII names.
    sb.append('\uFEFF')
    sb.append("CATCHES\n")
    sb.append("date,species,length_cm,weight_kg,place\n")
    // Numbers are written raw, while text fields go through csvCell.
    for (c in statsCatches().sortedBy { it.date })
        sb.append(csvCell(c.date)).append(',').append(csvCell(c.species)).append(',')
          .append(c.lengthCm).append(',').append(c.weightKg).append(',')
          .append(csvCell(c.place)).append('\n')
    // A blank line separates the sections, and each section has its own header row.
    sb.append('\n').append("TRIPS\n").append("date,place\n")
    for (t in seasonTrips())
        sb.append(csvCell(t.date)).append(',').append(csvCell(t.place)).append('\n')
    sb.append('\n').append("COMPETITIONS\n").append("date,title,venue,results\n")
    for (co in seasonComps())
        sb.append(csvCell(co.date)).append(',').append(csvCell(co.title)).append(',')
          .append(csvCell(co.venue)).append(',').append(csvCell(co.results)).append('\n')
    val dir = File(cacheDir, "share").apply { mkdirs() }
    // The file is named after the season, so exporting the same season again overwrites the
    // earlier file.
    val f = File(dir, "myfishing_${seasonName()}.csv")
    f.writeText(sb.toString(), Charsets.UTF_8)
    return f
}

private fun MainActivity.buildSeasonPdf(): File {
    val doc = PdfDocument()
    // A4 in PostScript points, leaving 515 points of usable width between the margins.
    val pageW = 595; val pageH = 842; val margin = 40f
    var pageNo = 1
    var page = doc.startPage(PdfDocument.PageInfo.Builder(pageW, pageH, pageNo).create())
    var canvas = page.canvas
    var y = margin
    val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 11f; color = android.graphics.Color.BLACK }
    val head = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14f; color = android.graphics.Color.rgb(20,90,60); typeface = Typeface.DEFAULT_BOLD }
    val title = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 22f; color = android.graphics.Color.rgb(20,90,60); typeface = Typeface.DEFAULT_BOLD }
    // Draws one line, starting a new page when full and shortening text that is too wide
    fun line(s: String, p: Paint = text, step: Float = 16f) {
        // y is the top of the next line. When adding step would pass the bottom margin, the page
        // is finished, a new one is started and y resets, so page, canvas and y must change only
        // here.
        if (y + step > pageH - margin) { doc.finishPage(page); pageNo++
            page = doc.startPage(PdfDocument.PageInfo.Builder(pageW, pageH, pageNo).create())
            canvas = page.canvas; y = margin }
        var t = s
        // Drops two characters at a time until the text fits the width, but never shortens it
        // below four characters.
        while (p.measureText(t) > pageW - 2 * margin && t.length > 4) t = t.dropLast(2)
        // The baseline sits 4 points above the bottom of the line's step.
        canvas.drawText(t, margin, y + step - 4f, p); y += step
    }

    val list = statsCatches().sortedBy { it.date }
    line("MYFISHING – ${tr("Season report")} ${if (statsYear.isEmpty()) tr("All") else statsYear}", title, 30f)
    line("${tr("Catches")}: ${list.size}   ${tr("Trips")}: ${seasonTrips().size}   ${tr("Competitions")}: ${seasonComps().size}")
    list.maxByOrNull { it.lengthCm }?.let { c -> line("${tr("Longest")}: ${catchLine(c)} (${c.date})") }
    // Adds extra space before each section heading.
    y += 8f
    line(tr("Catches"), head, 22f)
    for (c in list) line("${c.date}   ${catchLine(c)}${if (c.weightKg > 0) ", " + formatNum(c.weightKg) + " kg" else ""}" + if (c.place.isBlank()) "" else "   ${c.place}")
    y += 8f
    line(tr("Trips"), head, 22f)
    for (t in seasonTrips()) line("${t.date}   ${t.place}")
    y += 8f
    line(tr("Competitions"), head, 22f)
    for (co in seasonComps()) line("${co.date}   ${co.title}${if (co.venue.isBlank()) "" else "   ${co.venue}"}")

    // The last open page must be finished before writeTo.
    doc.finishPage(page)
    val dir = File(cacheDir, "share").apply { mkdirs() }
    val f = File(dir, "myfishing_${seasonName()}.pdf")
    f.outputStream().use { doc.writeTo(it) }
    doc.close()
    return f
}
