package com.example.fishingtripv10

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min

/**
 * A drawn moon.
 *
 * The lit part is built from a half circle along the rim plus a half ellipse across
 * the disc for the terminator. Both are derived from [cycle] alone.
 *
 * [cycle] runs 0 at a new moon, through a first quarter at 0.25, a full moon at 0.5
 * and a last quarter at 0.75, back to 0.
 */
class MoonDiscView(context: Context) : View(context) {

    /** 0 new, 0.25 first quarter, 0.5 full, 0.75 last quarter. */
    var cycle: Double = 0.0
        set(value) {
            // Kotlin's % keeps the sign of the dividend, so adding 1 and taking % again wraps any
            // value into [0, 1): -0.25 becomes 0.75 and 1.25 becomes 0.25.
            field = ((value % 1.0) + 1.0) % 1.0
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val lit = Path()
    private val oval = RectF()

    // Where the dark patches lie, as a fraction of the radius from the centre.
    private val craters = listOf(
        Triple(-0.35, -0.30, 0.18), Triple(0.25, -0.45, 0.10), Triple(0.40, 0.15, 0.16),
        Triple(-0.10, 0.40, 0.12), Triple(-0.50, 0.20, 0.09), Triple(0.05, -0.05, 0.08),
    )

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // The disc takes 78% of half the shorter side, so the halo radius r / 0.78 reaches exactly
        // half the shorter side.
        val r = min(width, height) / 2f * 0.78f
        // This is 0 at a new moon, 0.5 at either quarter and 1 at a full moon. It is the same
        // curve MoonPhase uses for the lit percentage.
        val litFraction = ((1.0 - cos(2 * PI * cycle)) / 2.0).toFloat()   // fraction of the disc lit

        // A pale halo behind the disc, strongest at full moon.
        paint.style = Paint.Style.FILL
        paint.shader = RadialGradient(cx, cy, r / 0.78f,
            intArrayOf(Color.parseColor("#FFF6C8").faded((40f + 110f * litFraction).toInt()), Color.TRANSPARENT),
            floatArrayOf(0.70f, 1f), Shader.TileMode.CLAMP)
        canvas.drawCircle(cx, cy, r / 0.78f, paint)

        // The dark disc first.
        paint.shader = RadialGradient(cx - r * 0.30f, cy - r * 0.30f, r * 1.4f,
            Color.parseColor("#3A4A40"), Color.parseColor("#1B2620"), Shader.TileMode.CLAMP)
        canvas.drawCircle(cx, cy, r, paint)

        // The path is always built lit on the right. A waning cycle, from 0.5 upward, mirrors it
        // instead of building a second shape.
        val waxing = cycle < 0.5
        // How wide the terminator is, as a factor. 1 is a full moon, 0 a half.
        val term = abs(cos(2 * PI * cycle)).toFloat()

        // The lit region is a closed shape so it can be filled in a single pass.
        lit.reset()
        oval.set(cx - r, cy - r, cx + r, cy + r)

        // The outer edge: the right half of the rim.
        lit.moveTo(cx, cy - r)
        lit.arcTo(oval, -90f, 180f)

        // The inner edge: a half ellipse back across the disc; its width sets how much is lit.
        oval.set(cx - r * term, cy - r, cx + r * term, cy + r)
        // litFraction is below 0.5 only when cycle is under 0.25 or over 0.75, which are the crescent
        // ranges.
        if (litFraction < 0.5f) {
            // Crescent: the terminator bulges towards the lit side.
            lit.arcTo(oval, 90f, -180f)
        } else {
            // Gibbous: it bulges towards the dark side.
            lit.arcTo(oval, 90f, 180f)
        }
        lit.close()

        // A waning moon is lit on the left, so the shape is mirrored.
        val mirrored = !waxing
        canvas.save()
        // Scaling by -1 about cx flips the shape across the vertical line through the centre.
        if (mirrored) canvas.scale(-1f, 1f, cx, cy)
        paint.shader = RadialGradient(cx + r * 0.2f, cy - r * 0.3f, r * 1.5f,
            Color.parseColor("#FFFBE6"), Color.parseColor("#E2D9A8"), Shader.TileMode.CLAMP)
        canvas.drawPath(lit, paint)
        canvas.restore()

        // Maria and craters, offset from the centre of the disc.
        paint.shader = null
        for ((fx, fy, fr) in craters) {
            paint.color = Color.BLACK.faded(34)
            canvas.drawCircle(cx + (fx * r).toFloat(), cy + (fy * r).toFloat(), (fr * r).toFloat(), paint)
        }
        // Inside the lit part the craters are drawn again in a lighter tone.
        canvas.save()
        // The clip must be set under the same mirror as the drawn shape, so the lighter craters
        // land only on the lit area.
        if (mirrored) canvas.scale(-1f, 1f, cx, cy)
        canvas.clipPath(lit)
        // A second flip cancels the first. The clip stays mirrored while the craters below are
        // drawn at the same unmirrored spots as the dark pass.
        if (mirrored) canvas.scale(-1f, 1f, cx, cy)
        paint.color = Color.parseColor("#B8AE7E").faded(112)
        for ((fx, fy, fr) in craters) {
            canvas.drawCircle(cx + (fx * r).toFloat(), cy + (fy * r).toFloat(), (fr * r).toFloat(), paint)
        }
        canvas.restore()

        // A thin rim around the disc.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = r * 0.04f
        paint.color = Color.parseColor("#FFF6C8").faded(85)
        canvas.drawCircle(cx, cy, r, paint)
    }
}
