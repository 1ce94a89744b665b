/*
 * Shows an image through a transform matrix that pinch, double-tap and drag gestures change, and
 * passes single taps and horizontal flings to the host through callbacks. Each gesture edits the
 * shared matrix m, fix() realigns it to the view, and the result is assigned to imageMatrix.
 * reset() recomputes the fit scale from the view and drawable sizes, and runs again whenever the
 * bitmap or the view size changes.
 */
package com.example.fishingtripv10

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView
import kotlin.math.abs

// Simple pinch-to-zoom image view:
// * pinch with two fingers to zoom (fit → 5× ); pan by dragging while zoomed
// * double-tap toggles zoom-in / fit
// * single tap → onTap() (to toggle the app chrome); swipe when NOT zoomed → onSwipe(±1) to page photos
@SuppressLint("ViewConstructor")
class ZoomImageView(context: Context) : ImageView(context) {
    var onTap: () -> Unit = {}
    var onSwipe: (Int) -> Unit = {}               // -1 = a fling to the left, +1 = to the right

    /**
     * Holds only a uniform scale plus a translation, so its X scale is the current zoom.
     */
    private val m = Matrix()
    private val v = FloatArray(9)
    private var fitScale = 1f
    private val maxZoom = 5f

    private val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(d: ScaleGestureDetector): Boolean {
            val cur = scaleNow()
            // Example: with fitScale 0.5 the range is 0.5 to 2.5; at cur 2.0 a factor of 1.5 would
            // give 3.0, so target clamps to 2.5 and f = 1.25 about the pinch focus.
            val target = (cur * d.scaleFactor).coerceIn(fitScale, fitScale * maxZoom)
            val f = target / cur
            m.postScale(f, f, d.focusX, d.focusY); fix(); imageMatrix = m
            return true
        }
    })

    private val taps = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down keeps the detector delivering the rest of the gesture.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean { onTap(); return true }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // The 5% margin keeps float drift just above fit from counting as zoomed; the else
            // branch always lands at 2.5× fitScale around the tapped point.
            if (scaleNow() > fitScale * 1.05f) reset()        // zoomed → back to fit
            else {                                            // fit → zoom in to 2.5×
                val f = (fitScale * 2.5f) / scaleNow()
                m.postScale(f, f, e.x, e.y); fix(); imageMatrix = m
            }
            return true
        }

        // dx and dy are positive when the finger moves left or up, so negating them makes the
        // image follow the finger; panning pauses during a pinch.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (zoomed() && !scaler.isInProgress) { m.postTranslate(-dx, -dy); fix(); imageMatrix = m }
            return true                                       // always swallowed
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float): Boolean {
            // A swipe needs the view unzoomed, a mostly horizontal motion and more than 600 pixels
            // per second; negative vx means a leftward fling.
            if (!zoomed() && abs(vx) > abs(vy) && abs(vx) > 600) { onSwipe(if (vx < 0) -1 else 1); return true }
            return false
        }
    })

    init { scaleType = ScaleType.MATRIX }

    private fun scaleNow(): Float { m.getValues(v); return v[Matrix.MSCALE_X] }
    private fun zoomed() = scaleNow() > fitScale * 1.05f

    /**
     * Posting defers the fit; if the view has no size yet, reset() bails out and onSizeChanged
     * repeats it later.
     */
    override fun setImageBitmap(bm: Bitmap?) { super.setImageBitmap(bm); post { reset() } }
    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) { super.onSizeChanged(w, h, ow, oh); reset() }

    private fun reset() {
        val d = drawable ?: return
        val w = width; val h = height
        if (w == 0 || h == 0) return
        val dw = d.intrinsicWidth.toFloat(); val dh = d.intrinsicHeight.toFloat()
        if (dw <= 0 || dh <= 0) return
        // Example: a 4000×3000 image in a 1000×2000 view gives min(0.25, 0.667) = 0.25, so it
        // shows at 1000×750 and shifts down 625 to be centered.
        fitScale = minOf(w / dw, h / dh)
        m.reset()
        m.postScale(fitScale, fitScale)
        m.postTranslate((w - dw * fitScale) / 2f, (h - dh * fitScale) / 2f)
        imageMatrix = m
    }

    private fun fix() {                                   // center the image when smaller than the view, else close any edge gaps
        val d = drawable ?: return
        val r = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        m.mapRect(r)
        var tx = 0f; var ty = 0f
        // On each axis, an image no larger than the view is centered; a larger one moves only when
        // an edge sits inside the view, e.g. r.left at 40 shifts it by −40.
        if (r.width() <= width) tx = (width - r.width()) / 2f - r.left
        else { if (r.left > 0) tx = -r.left; if (r.right < width) tx = width - r.right }
        if (r.height() <= height) ty = (height - r.height()) / 2f - r.top
        else { if (r.top > 0) ty = -r.top; if (r.bottom < height) ty = height - r.bottom }
        m.postTranslate(tx, ty)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        scaler.onTouchEvent(event); taps.onTouchEvent(event); return true
    }
}
