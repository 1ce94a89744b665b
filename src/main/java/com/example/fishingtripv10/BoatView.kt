package com.example.fishingtripv10

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import kotlin.math.cos
import kotlin.math.sin

/**
 * A small drawn fishing boat that drifts along the water and bobs gently.
 * Everything is drawn in code (hull, a fisherman, a rod with its line into the
 * water) so it needs no artwork and stays crisp at any size.
 */
class BoatView(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var drift: ObjectAnimator? = null
    private val animators = mutableListOf<ValueAnimator>()

    private var bob = 0f     // gentle vertical sway (0..1 cycle)
    private var wave = 0f    // little wave motion driving the fisherman's arm

    private val dark = Color.parseColor("#0D1F16")
    private val rim = Color.parseColor("#B8964A")

    /** Start drifting back and forth between two x offsets within the water band. */
    fun startDrifting(fromX: Float, toX: Float) {
        // Cancel any earlier run first, so calling this twice never leaves two sets of infinite
        // animators fighting over the same properties.
        stopDrifting()
        translationX = fromX
        // Row to the right, then back again — never vanishes off a side.
        drift = ObjectAnimator.ofFloat(this, "translationX", fromX, toX).apply {
            duration = 9000
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
            // Face the direction of travel: mirror the boat when it reverses so it
            // rows forward instead of inching backwards.
            addUpdateListener { scaleX = if (currentPlayTime / 9000L % 2L == 1L) -1f else 1f }
            start()
        }
        // A lively little wave, driving the arm's swing.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 900
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = LinearInterpolator()
            // This invalidate() is what redraws the view for both wave and bob.
            addUpdateListener { wave = it.animatedValue as Float; invalidate() }
            start(); animators += this
        }
        // Slow heave so the whole hull rides the chop.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2400
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            // No invalidate here: bob changes are picked up by the next redraw the wave animator
            // requests.
            addUpdateListener { bob = it.animatedValue as Float }
            start(); animators += this
        }
    }

    fun stopDrifting() {
        drift?.cancel(); drift = null
        animators.forEach { it.cancel() }; animators.clear()
    }

    /**
     * Infinite animators keep a reference to this view; cancelling on detach stops them running
     * for a view that is no longer shown.
     */
    override fun onDetachedFromWindow() {
        stopDrifting()
        super.onDetachedFromWindow()
    }

    override fun onDraw(c: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        // Gentle heave on the water, plus a rock side to side — a light swell, not a lurch.
        val bobPx = (bob - 0.5f) * h * 0.06f
        c.save()
        c.translate(0f, bobPx)
        // Same cycle, ±1.5° of roll, pivoting near the waterline so the hull rocks about its
        // middle.
        val tilt = (bob - 0.5f) * 3.0f
        c.rotate(tilt, w / 2f, h * 0.80f)

        // --- hull (long low wooden boat sitting on the water) ---
        paint.style = Paint.Style.FILL
        paint.color = dark
        val hull = Path().apply {
            moveTo(w * 0.06f, h * 0.70f)
            lineTo(w * 0.94f, h * 0.70f)
            quadTo(w * 0.84f, h * 0.92f, w * 0.66f, h * 0.92f)
            lineTo(w * 0.34f, h * 0.92f)
            quadTo(w * 0.16f, h * 0.92f, w * 0.06f, h * 0.70f)
            close()
        }
        c.drawPath(hull, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = h * 0.04f
        paint.color = rim
        c.drawLine(w * 0.06f, h * 0.70f, w * 0.94f, h * 0.70f, paint)

        // --- fisherman (head and body) ---
        paint.style = Paint.Style.FILL
        paint.color = dark
        c.drawCircle(w * 0.48f, h * 0.24f, h * 0.10f, paint)
        c.drawRoundRect(w * 0.40f, h * 0.34f, w * 0.57f, h * 0.70f,
            h * 0.06f, h * 0.06f, paint)

        // hat brim
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = h * 0.05f
        // One Paint is shared, so the round cap set here also applies to the arm, rod and fishing
        // line.
        paint.strokeCap = Paint.Cap.ROUND
        c.drawLine(w * 0.40f, h * 0.17f, w * 0.57f, h * 0.17f, paint)

        // arm swinging upward between -70° and -110° with the wave, hand at its end
        val shoulderX = w * 0.55f; val shoulderY = h * 0.38f
        // Screen y grows downward, so negative angles point up: wave 0 gives -70°, wave 1 gives
        // -110°, a 40° swing.
        val angle = Math.toRadians(-70.0 - wave * 40.0)
        val handX = (cos(angle) * h * 0.3f).toFloat() + shoulderX
        val handY = shoulderY + (sin(angle) * h * 0.3f).toFloat()
        paint.strokeWidth = h * 0.07f
        c.drawLine(shoulderX, shoulderY, handX, handY, paint)
        paint.style = Paint.Style.FILL
        c.drawCircle(handX, handY, h * 0.05f, paint)

        // --- rod held out over the side ---
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = h * 0.035f
        val rodTipX = w * 0.14f; val rodTipY = h * 0.18f
        c.drawLine(w * 0.42f, h * 0.45f, rodTipX, rodTipY, paint)
        // thin fishing line from the rod tip down into the water
        paint.strokeWidth = h * 0.012f
        paint.color = faded(rim, 176)
        c.drawLine(rodTipX, rodTipY, w * 0.10f, h * 0.80f, paint)

        // Undoes the heave and tilt; anything drawn after this would sit still.
        c.restore()
    }
}
