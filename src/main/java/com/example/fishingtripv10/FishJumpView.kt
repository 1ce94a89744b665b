package com.example.fishingtripv10

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.LinearInterpolator

// =============================================================================
//  SPLASH FISH — a small fish that leaps across the bottom of the view every
//  few seconds, with ripples on the water where it leaves and re-enters.
//  Drawn on a Canvas. Cosmetic only — no interaction.
// =============================================================================
@SuppressLint("ViewConstructor")
class FishJumpView(ctx: Context) : View(ctx) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var anim: ValueAnimator? = null
    private var t = -1f                       // -1 = below the water (hidden), 0..1 = mid-leap
    private val handler = Handler(Looper.getMainLooper())
    private var running = false

    private val jump = Runnable { leap() }

    private fun leap() {
        if (!running) return
        anim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1100                   // out, arc the air, splash back in
            interpolator = LinearInterpolator()
            addUpdateListener { t = it.animatedValue as Float; invalidate() }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(a: Animator) {
                    t = -1f; invalidate()
                    // The next leap comes 3.5 to 8 s after this one ends. It is only queued while
                    // running, so stop() breaks the loop.
                    if (running) handler.postDelayed(jump, (3500 + Math.random() * 4500).toLong())
                }
            })
            start()
        }
    }

    /**
     * The guard stops a second start() from queueing another leap.
     */
    fun start() { if (!running) { running = true; handler.postDelayed(jump, 1500) } }
    /**
     * running is cleared before cancel(). The end listener then resets t without posting another
     * leap.
     */
    fun stop() { running = false; handler.removeCallbacks(jump); anim?.cancel(); t = -1f }
    override fun onDetachedFromWindow() { stop(); super.onDetachedFromWindow() }

    override fun onDraw(c: Canvas) {
        if (t < 0f) return
        val w = width.toFloat(); val h = height.toFloat()
        val waterY = h * 0.92f                // the water surface line
        val startX = w * 0.12f
        val endX = w * 0.88f
        // Arc in from one side, arc out the other as t runs 0 -> 1.
        val x = startX + (endX - startX) * t
        // Parabola with y equal to waterY at t=0 and t=1 and a peak at t=0.5, where 4*0.25 = 1, so
        // the fish rises h*0.78 above the water.
        val y = waterY - 4f * (h * 0.78f) * t * (1f - t)
        // Slope of the arc -> the fish noses up on the way, tails down on the way back in.
        val dy = -4f * (h * 0.78f) * (1f - 2f * t)
        val dx = endX - startX
        val angle = Math.toDegrees(Math.atan2(dy.toDouble(), dx.toDouble())).toFloat()

        // Rings on the water at both entry and exit.
        paint.style = Paint.Style.STROKE; paint.strokeWidth = h * 0.03f
        // Launch rings run over t 0..0.4. Outside that range k leaves 0..1 and drawRipple draws
        // nothing.
        drawRipple(c, w, waterY, h, startX, (t / 0.40f))            // rings at launch
        // Splash-down rings run over t 0.65..1.0, so they start just before the fish reaches endX.
        drawRipple(c, w, waterY, h, endX, ((t - 0.65f) / 0.35f))    // rings at splash-down

        // The fish.
        c.save()
        c.translate(x, y); c.rotate(angle)
        val len = w * 0.16f; val bod = h * 0.13f
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#E9D9A0")
        c.drawOval(-len / 2f, -bod / 2f, len / 2f, bod / 2f, paint)            // body
        val tail = Path().apply {                                              // forked tail
            moveTo(-len / 2f + len * 0.06f, 0f)
            lineTo(-len / 2f - len * 0.28f, -bod * 0.62f)
            lineTo(-len / 2f - len * 0.28f, bod * 0.62f)
            close()
        }
        c.drawPath(tail, paint)
        paint.color = Color.parseColor("#0D1F16")
        c.drawCircle(len * 0.30f, -bod * 0.12f, bod * 0.09f, paint)            // eye
        c.restore()
    }

    private fun drawRipple(c: Canvas, w: Float, waterY: Float, h: Float, cx: Float, k: Float) {
        if (k < 0f || k > 1f) return
        // Alpha goes from 112 at k=0 down to 0 at k=1, so each ring fades out as it grows.
        val a = (112 * (1f - k)).toInt()
        paint.color = faded(Color.WHITE, a)
        // The ring grows from 0.4 to 1.4 times its base size, which is w*0.07 across and h*0.04
        // high.
        val r = w * 0.07f * (0.4f + k)
        val rh = h * 0.04f * (0.4f + k)
        c.drawOval(cx - r, waterY - rh, cx + r, waterY + rh, paint)
    }
}
