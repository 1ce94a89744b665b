/*
 * Turns one catch into a shareable JPEG "catch card" and hands it to the system share chooser.
 * shareCatchPicture shows a toast, then renders the card with buildCatchCard on a background
 * thread. It switches back to the UI thread to wrap the file in a FileProvider URI and start
 * ACTION_SEND. buildCatchCard paints a gradient, the photo cropped to fill a rounded rect and text
 * lines drawn by drawCardText, then writes the card to a fixed cache file. A failure while
 * building or sharing shows the same error toast.
 */
package com.example.fishingtripv10

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

/**
 * Share a single catch as a finished picture: a "catch card" with the fish's
 * photo, the species, size, place + date, and the MyFishing branding.
 */
fun MainActivity.shareCatchPicture(c: Catch) {
    Toast.makeText(this, tr("Preparing the photo..."), Toast.LENGTH_SHORT).show()
    Thread {
        // Any exception while decoding, drawing or writing becomes null, which the UI step reports
        // with a toast.
        val card = try { buildCatchCard(this, c) } catch (_: Exception) { null }
        runOnUiThread {
            if (card == null) { Toast.makeText(this, tr("Couldn't prepare the photo."), Toast.LENGTH_SHORT).show(); return@runOnUiThread }
            try {
                // The authority must match a configured FileProvider; if it doesn't, this throws
                // and the catch below shows the error toast.
                val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", card)
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "image/jpeg"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Lets the receiving app read the cache file through the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(send, tr("Share catch as a picture")))
            } catch (_: Exception) { Toast.makeText(this, tr("Couldn't prepare the photo."), Toast.LENGTH_SHORT).show() }
        }
    }.start()
}

private fun buildCatchCard(a: MainActivity, c: Catch): File {
    val W = 1080; val H = 1350
    val bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    val p = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    // background
    p.shader = LinearGradient(0f, 0f, 0f, H.toFloat(), Color.parseColor("#1C6B3D"), Color.parseColor("#06190F"), Shader.TileMode.CLAMP)
    canvas.drawRect(0f, 0f, W.toFloat(), H.toFloat(), p); p.shader = null

    // fish photo (cropped to a rounded rect near the top)
    val photoRect = RectF(60f, 60f, W - 60f, 900f)
    val img = if (c.photo.isNotEmpty()) File(a.catchPhotoDir(), c.photo) else null
    if (img != null && img.exists()) {
        val bm = BitmapFactory.decodeFile(img.path)
        if (bm != null) {
            // A center-crop takes the larger ratio so the image covers the whole rect. For
            // example, a 4000x3000 photo in the 960x840 rect gives max(0.24, 0.28) = 0.28. It is
            // drawn at 1120x840 with 80 px trimmed from each side.
            val s = max(photoRect.width() / bm.width, photoRect.height() / bm.height)
            val dw = bm.width * s; val dh = bm.height * s
            val left = photoRect.left + (photoRect.width() - dw) / 2f
            val top = photoRect.top + (photoRect.height() - dh) / 2f
            // Saving and restoring confines the rounded clip to the photo, so the text drawn later
            // isn't clipped.
            val save = canvas.save()
            val clip = Path().apply { addRoundRect(photoRect, 48f, 48f, Path.Direction.CW) }
            canvas.clipPath(clip)
            canvas.drawBitmap(bm, null, RectF(left, top, left + dw, top + dh), p)
            canvas.restoreToCount(save)
            bm.recycle()
        }
    }

    // species
    drawCardText(canvas, c.species.ifBlank { tr("Fish") }, 70f, 1000f, 72f, Color.WHITE, true)
    // size
    var spec = a.formatNum(c.lengthCm) + " cm"
    // Weight is shown only when positive, while length always appears, even as 0.
    if (c.weightKg > 0) spec += "  •  " + a.formatNum(c.weightKg) + " kg"
    drawCardText(canvas, spec, 70f, 1085f, 60f, Color.parseColor("#E8C14A"), true)
    // place + date (falls back to the trip's place)
    val place = if (c.place.isNotBlank()) c.place else (a.tripFor(c.date)?.place ?: "")
    val meta = (if (place.isNotBlank()) "$place  •  " else "") + a.prettyDate(c.date)
    drawCardText(canvas, meta, 70f, 1160f, 38f, Color.parseColor("#D5E6D2"), false)

    // footer branding
    p.color = Color.parseColor("#33FFFFFF"); canvas.drawRect(70f, 1215f, W - 70f, 1218f, p)
    drawCardText(canvas, "MYFISHING", 70f, 1295f, 54f, Color.parseColor("#E8C14A"), true)
    drawCardText(canvas, "MYFISHING", (W - 70).toFloat(), 1295f, 36f, Color.parseColor("#B9D3B5"), false, Paint.Align.RIGHT)

    // The file name is fixed, so each share overwrites the previous card.
    val dir = File(a.cacheDir, "share").apply { mkdirs() }
    val out = File(dir, "catch_card.jpg")
    // use closes the stream even if compress throws.
    FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.JPEG, 92, it) }
    bmp.recycle()
    return out
}

/**
 * A fresh Paint per call keeps text settings out of the card's shared paint. y is the baseline,
 * and x is the left, center or right edge depending on align.
 */
private fun drawCardText(canvas: Canvas, s: String, x: Float, y: Float, size: Float, color: Int, bold: Boolean = false, align: Paint.Align = Paint.Align.LEFT) {
    val p = Paint(Paint.ANTI_ALIAS_FLAG)
    p.textSize = size; p.color = color; p.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT; p.textAlign = align
    canvas.drawText(s, x, y, p)
}
