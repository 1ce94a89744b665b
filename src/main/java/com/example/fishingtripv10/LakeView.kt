/*
 * Paints a fixed night lake scene, with every position a fraction of the view's width and height:
 * a dark backdrop, a pale moon, layered waves, a fish, a front wave and reed strokes, each drawn
 * over the ones before.
 */
package com.example.fishingtripv10

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View

class LakeView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Fills from a wavy line at height y down to the bottom; each curve bulges half its 10%
     * control offset, so with h=200 and y=110 the left crest reaches 100 and the right trough 120.
     */
    private fun wave(canvas: Canvas, y: Float, color: String) {
        val w = width.toFloat(); val h = height.toFloat()
        paint.style = Paint.Style.FILL; paint.color = Color.parseColor(color)
        val path = Path(); path.moveTo(0f, y)
        path.quadTo(w * 0.25f, y - h * 0.1f, w * 0.5f, y)
        path.quadTo(w * 0.75f, y + h * 0.1f, w, y)
        path.lineTo(w, h); path.lineTo(0f, h); path.close()
        canvas.drawPath(path, paint)
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        paint.style = Paint.Style.FILL; paint.color = Color.parseColor("#14381F")
        canvas.drawRect(0f, 0f, w, h, paint)
        paint.color = Color.parseColor("#E8F5A8"); canvas.drawCircle(w * 0.78f, h * 0.30f, h * 0.16f, paint)
        wave(canvas, h * 0.55f, "#1F6B45"); wave(canvas, h * 0.72f, "#185A3A")
        paint.style = Paint.Style.FILL; paint.color = Color.parseColor("#7BD18F")
        canvas.drawOval(w * 0.30f, h * 0.68f, w * 0.46f, h * 0.82f, paint)
        val tail = Path(); tail.moveTo(w * 0.45f, h * 0.75f); tail.lineTo(w * 0.52f, h * 0.67f)
        tail.lineTo(w * 0.52f, h * 0.83f); tail.close(); canvas.drawPath(tail, paint)
        paint.color = Color.parseColor("#0F2A18"); canvas.drawCircle(w * 0.33f, h * 0.73f, h * 0.02f, paint)
        wave(canvas, h * 0.90f, "#124A30")
        // Stroke mode comes last since wave() and the fills all need FILL; the reeds rise from the
        // bottom edge.
        paint.style = Paint.Style.STROKE; paint.strokeWidth = h * 0.03f; paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.parseColor("#2F8F57")
        canvas.drawLine(w * 0.06f, h, w * 0.06f, h * 0.5f, paint)
        canvas.drawLine(w * 0.10f, h, w * 0.11f, h * 0.6f, paint)
        canvas.drawLine(w * 0.02f, h, w * 0.01f, h * 0.65f, paint)
    }
}
