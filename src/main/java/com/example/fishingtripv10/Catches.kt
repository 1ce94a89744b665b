package com.example.fishingtripv10

import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

// How many of the longest catches are shown with their pictures.
private const val TOP = 5

/** Screen.CATCHES: my biggest catches with their pictures, then the others. */
fun MainActivity.showCatches() {
    screen = Screen.CATCHES; current = null; backCallback.isEnabled = true
    val page = vertical()
    page.add(header(tr("Biggest catch"), back = true))

    val sorted = catches.sortedByDescending { it.lengthCm }
    val top = sectionCard(page, tr("Your top 5"))
    addText(top, tr("Your %s biggest catches, with their pictures", TOP), 13f, false, colHint)
    if (sorted.isEmpty()) addText(top, tr("No catches yet. Log your first fish below."), 14f)
    sorted.take(TOP).forEach { catchRow(top, it, true) }
    add(page, filledButton(tr("+ Log new catch")) { catchDialog(null) })

    if (sorted.size > TOP) {
        val others = sectionCard(page, tr("OTHER CATCHES"))
        sorted.drop(TOP).forEach { catchRow(others, it, false) }
    }
    show(ScrollView(this).apply { addView(page) })
}

// One catch: tapping it opens the editor; the top ones carry their picture.
private fun MainActivity.catchRow(card: LinearLayout, c: Catch, withPhoto: Boolean) {
    val row = LinearLayout(this).apply {
        orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
        setPadding(0, dp(8), 0, dp(8))
        setOnClickListener { catchDialog(c) }
    }
    if (withPhoto) {
        val thumb = roundedImage(12)
        row.addView(thumb, LinearLayout.LayoutParams(dp(64), dp(64)).apply { marginEnd = dp(12) })
        if (c.photo.isNotEmpty()) Backend.pictures {
            val bmp = fileThumb(File(catchPhotoDir(), c.photo), 200) ?: return@pictures
            runOnUiThread { thumb.setImageBitmap(bmp) }
        }
    }
    row.addView(LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(this@catchRow).apply {
            text = catchLine(c); textSize = 16f; setTypeface(typeface, Typeface.BOLD); setTextColor(Color.WHITE)
        })
        addView(TextView(this@catchRow).apply {
            text = listOfNotNull(if (c.weightKg > 0) "${formatNum(c.weightKg)} kg" else null,
                c.place.ifBlank { null }, prettyDate(c.date)).joinToString("  ·  ")
            textSize = 13f; setTextColor(colHint)
        })
    }, LinearLayout.LayoutParams(0, wrap, 1f))
    row.addView(textButton(tr("Share as picture"), colAccent) { shareCatchPicture(c) })
    card.addView(row, lp())
}

/** Logs a new catch ([c] null) or edits [c]; bad input is refused with a toast and the dialog stays. */
private fun MainActivity.catchDialog(c: Catch?) {
    val id = c?.id ?: UUID.randomUUID().toString()
    var photo = c?.photo ?: ""
    val form = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL; setPadding(dp(20), dp(8), dp(20), 0)
    }
    fun field(hint: String, value: String, type: Int): EditText = EditText(this).apply {
        this.hint = hint; setText(value); inputType = type; setSingleLine()
        setTextColor(Color.WHITE); setHintTextColor(colHint); backgroundTintList = tint(colAccent)
    }.also { form.addView(it, lp()) }
    val number = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    val species = field(tr("Species, for example Pike"), c?.species ?: "", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
    val length = field(tr("Length in cm"), c?.let { formatNum(it.lengthCm) } ?: "", number)
    val weight = field(tr("Weight in kg (optional)"), c?.weightKg?.takeIf { it > 0 }?.let { formatNum(it) } ?: "", number)
    val place = field(tr("Venue, for example Lake Lipno"), c?.place ?: "", InputType.TYPE_CLASS_TEXT)
    val date = field(tr("Date (YYYY-MM-DD)"), c?.date ?: SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()), InputType.TYPE_CLASS_DATETIME)
    val photoButton = textButton(if (photo.isEmpty()) tr("Add photo") else tr("Change photo"), colAccent) {}
    photoButton.setOnClickListener {
        onImagesPicked = { uris ->
            // Scaling a camera photo takes a moment: off the UI thread, the name is kept once it is written.
            // Each pick gets a new file, so Cancel leaves the old photo and a changed one is uploaded again.
            val name = "catch_${UUID.randomUUID()}.jpg"
            Thread {
                val ok = saveScaledCopy(uris.first(), File(catchPhotoDir(), name))
                runOnUiThread {
                    if (ok) { photo = name; photoButton.text = tr("Change photo") }
                    else Toast.makeText(this, tr("Couldn't read that picture."), Toast.LENGTH_SHORT).show()
                }
            }.start()
        }
        multiPicker.launch("image/*")
    }
    form.addView(photoButton, lp())

    val dialog = darkDialog().setTitle(if (c == null) tr("Log a catch") else tr("Edit catch")).setView(form)
        .setPositiveButton(tr("Save"), null).setNegativeButton(tr("Cancel"), null).show()
    // Set after show, so a refused entry keeps the dialog open.
    dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener {
        // A decimal comma is accepted too: 42,5 is 42.5.
        val len = length.text.toString().trim().replace(',', '.').toDoubleOrNull()
        val w = weight.text.toString().trim().replace(',', '.').let { if (it.isEmpty()) 0.0 else it.toDoubleOrNull() }
        val d = date.text.toString().trim()
        // parseDay alone would take "2026-1-5" or trailing text; statistics read the month from fixed places.
        val problem = when {
            len == null -> tr("Enter the length in cm.")
            w == null -> tr("The weight must be a number.")
            !Regex("\\d{4}-\\d{2}-\\d{2}").matches(d) || parseDay(d) == null -> tr("Enter the date like 2026-11-14.")
            else -> null
        }
        if (problem != null) { Toast.makeText(this, problem, Toast.LENGTH_SHORT).show(); return@setOnClickListener }
        val target = c ?: Catch(id).also { catches.add(it) }
        target.species = species.text.toString().trim(); target.lengthCm = len!!; target.weightKg = w!!
        target.place = place.text.toString().trim(); target.date = d; target.photo = photo
        saveCatchesTo(prefs, catches)
        scheduleSync()
        dialog.dismiss()
        showCatches()
    }
}
