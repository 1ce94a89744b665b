/*
 * Draws a slanted white highlight band clipped to a rounded rectangle, placed by progress. Setting
 * progress redraws the drawable, a negative value draws nothing, and stepping it from 0 to 1 moves
 * the band across the bounds.
 */
package com.example.fishingtripv10

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/** A soft light reflection sweeping left to right across rounded bounds. */
private class ShineDrawable(private val radius: Float) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clip = Path()
    var progress: Float = -1f               // 0..1 sweep position, -1 = idle
        set(value) { field = value; invalidateSelf() }
    override fun draw(c: Canvas) {
        if (progress < 0f) return
        val b = bounds
        val band = b.width() * 0.35f
        // For width 100 the band is 35, and center moves from -35 at progress 0 to 135 at progress
        // 1, so the highlight enters and leaves fully outside the edges.
        val center = b.left - band + (b.width() + band * 2) * progress
        // The gradient runs toward 60% of the height, which slants the band; a new shader is
        // needed each frame because center changes.
        paint.shader = LinearGradient(center - band / 2, 0f, center + band / 2, b.height() * 0.6f,
            intArrayOf(Color.TRANSPARENT, faded(Color.WHITE, 112), Color.TRANSPARENT),
            null, Shader.TileMode.CLAMP)
        clip.reset()
        clip.addRoundRect(RectF(b), radius, radius, Path.Direction.CW)
        // The rounded clip keeps the highlight inside the corners, and save/restore removes the
        // clip for later drawing on the canvas.
        c.save(); c.clipPath(clip); c.drawRect(b, paint); c.restore()
    }
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(cf: ColorFilter?) {}
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
