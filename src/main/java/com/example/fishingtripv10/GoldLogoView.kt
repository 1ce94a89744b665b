/*
 * Draws the logo_mask bitmap centered and scaled to fit, filled with a moving gold gradient over a
 * thin black outline. onSizeChanged builds the gradient and pre-renders the outline bitmap for
 * each new size, and onDraw reuses both on every frame. While the view is attached, the animator
 * moves shine from 0 to 1 every 2.2 seconds and invalidates, so each cycle shifts the gradient by
 * one period. The gold is painted with SRC_IN into a layer limited to the logo bounds, so it
 * colors only the logo's opaque pixels.
 */
package com.example.fishingtripv10

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.min

class GoldLogoView(context: Context) : View(context) {
    private val logo = BitmapFactory.decodeResource(resources, R.drawable.logo_mask)
    private val logoPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * SRC_IN keeps the layer's existing alpha and replaces its color, so the gold rectangle shows
     * only where the logo was drawn.
     */
    private val goldPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) }
    private val bounds = RectF()
    private var shader: LinearGradient? = null
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        // Tinting with black through SRC_IN turns each logo pixel black while keeping its alpha.
        colorFilter = PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
    }
    private var outline: Bitmap? = null
    /**
     * Stays 0 until the first size change, so an earlier onDraw fits the logo to the full view.
     */
    private var margin = 0f
    private val shineMatrix = Matrix()
    private var shine = 0f
    private var shineWidth = 1f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2200; repeatCount = ValueAnimator.INFINITE; interpolator = LinearInterpolator()
        addUpdateListener { shine = it.animatedValue as Float; invalidate() }
    }

    override fun onAttachedToWindow() { super.onAttachedToWindow(); animator.start() }
    /**
     * Cancelling on detach stops the endless animation from invalidating a view that is off
     * screen.
     */
    override fun onDetachedFromWindow() { animator.cancel(); super.onDetachedFromWindow() }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        // The gradient period is 1.5× the width. Shifting by shine times the gradient vector moves
        // exactly one period per cycle, and REPEAT plus the matching first and last colors hide the
        // wrap. For example, w=400 gives a gradient from (0,0) to (600,150).
        shineWidth = w * 1.5f
        shader = LinearGradient(0f, 0f, shineWidth, shineWidth * 0.25f,
            intArrayOf(Color.parseColor("#7A5A14"), Color.parseColor("#C8962A"), Color.parseColor("#FFE58A"), Color.parseColor("#FFF6C8"),
                Color.parseColor("#E8BD4A"), Color.parseColor("#A8791C"), Color.parseColor("#C8962A"), Color.parseColor("#FFE58A"), Color.parseColor("#7A5A14")),
            floatArrayOf(0f, 0.18f, 0.30f, 0.36f, 0.46f, 0.60f, 0.75f, 0.88f, 1f), Shader.TileMode.REPEAT)
        goldPaint.shader = shader
        buildOutline(w, h)
    }

    // The outline is the logo drawn in black, shifted by a few pixels in all directions.
    // The gold SRC_IN logo drawn on top stays crisp over that thin black frame.
    private fun buildOutline(w: Int, h: Int) {
        if (w <= 0 || h <= 0) return
        margin = w * 0.014f
        // Same fit as onDraw: for a 200x100 logo in a 400x300 view, margin is 5.6 and scale is
        // min(1.944, 2.888) = 1.944.
        val scale = min((w - 2 * margin) / logo.width, (h - 2 * margin) / logo.height)
        val sw = logo.width * scale; val sh = logo.height * scale
        val base = RectF((w - sw) / 2f, (h - sh) / 2f, (w + sw) / 2f, (h + sh) / 2f)
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // Two rings of offsets for a thicker, fuller dark outline
        for (radius in listOf(margin, margin * 0.55f)) {
            // Twenty-four copies 15 degrees apart around each ring.
            for (i in 0 until 24) {
                val angle = i * 2 * Math.PI / 24
                val b = RectF(base)
                b.offset(((Math.cos(angle) * radius).toFloat()), (Math.sin(angle) * radius).toFloat())
                c.drawBitmap(logo, null, b, outlinePaint)
            }
        }
        outline = bmp
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        val scale = min((w - 2 * margin) / logo.width, (h - 2 * margin) / logo.height)
        val sw = logo.width * scale; val sh = logo.height * scale
        bounds.set((w - sw) / 2, (h - sh) / 2, (w + sw) / 2, (h + sh) / 2)
        outline?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        // The layer limits compositing to the logo bounds, so SRC_IN meets only the logo, not the
        // outline or background already on the canvas.
        val save = canvas.saveLayer(bounds, null)
        canvas.drawBitmap(logo, null, bounds, logoPaint)
        // Shifts along the gradient vector; with w=400 and shine=0.5 the offset is (300, 75), half
        // a period.
        shineMatrix.setTranslate(shine * shineWidth, shine * shineWidth * 0.25f)
        shader?.setLocalMatrix(shineMatrix)
        canvas.drawRect(bounds, goldPaint)
        canvas.restoreToCount(save)
    }
}
