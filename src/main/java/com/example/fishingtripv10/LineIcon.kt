/*
 * A custom View that draws one line icon, picked by kind, in a 24-unit coordinate space. onDraw
 * fits a square of the view's smaller side, centres it, and scales the canvas so 24 units span
 * that square. It then hands the canvas to one draw helper and restores it afterwards. Two paints
 * share the given colour: a stroke paint for outlines and a fill paint for small dots. Every
 * helper relies on onDraw's transform and uses grid coordinates only.
 */
package com.example.fishingtripv10

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

/**
 * Single-colour line icons drawn on a 24x24 grid, scaled to the view's
 * smaller side and centred.
 */
class LineIcon(
    context: Context,
    private val kind: IconKind,
    color: Int,
) : View(context) {

    /**
     * The stroke width is in grid units, so it scales with the view; a 48-pixel square gives a
     * scale of 2 and strokes 4 pixels wide.
     */
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        this.color = color
    }
    /**
     * Used only for the solid dots, such as bullets, calendar days, eyes and centre points.
     */
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = color
    }

    override fun onDraw(canvas: Canvas) {
        // Example: width 300 and height 200 give d = 200, a translation of (50, 0) and a scale of
        // 200/24, about 8.33.
        val d = minOf(width, height).toFloat()
        // Saving first and restoring at the end keeps the translate and scale from affecting
        // anything drawn on this canvas after the icon.
        canvas.save()
        canvas.translate((width - d) / 2f, (height - d) / 2f)
        canvas.scale(d / 24f, d / 24f)

        when (kind) {
            IconKind.LIST -> drawList(canvas)
            IconKind.CALENDAR -> drawCalendar(canvas)
            IconKind.GALLERY -> drawGallery(canvas)
            IconKind.TROPHY -> drawTrophy(canvas)
            IconKind.RADAR -> drawRadar(canvas)
            IconKind.PIN -> drawPin(canvas)
            IconKind.PERSON -> drawPerson(canvas)
            IconKind.FRIENDS -> drawFriends(canvas)
            IconKind.FLAG -> drawFlag(canvas)
            IconKind.FISH -> drawFish(canvas)
            IconKind.TIMER -> drawTimer(canvas)
        }

        canvas.restore()
    }

    private fun drawList(c: Canvas) {
        // Three rows, each with a filled bullet at x 4.5 and a line from x 9 to 20.5.
        for (y in listOf(6f, 12f, 18f)) {
            c.drawCircle(4.5f, y, 1.4f, fill)
            c.drawLine(9f, y, 20.5f, y, line)
        }
    }

    private fun drawCalendar(c: Canvas) {
        c.drawRoundRect(3f, 5f, 21f, 21f, 3f, 3f, line)
        c.drawLine(3f, 10f, 21f, 10f, line)
        c.drawLine(8f, 3f, 8f, 7f, line)
        c.drawLine(16f, 3f, 16f, 7f, line)
        for (x in listOf(8f, 12f, 16f)) c.drawCircle(x, 14.5f, 1.2f, fill)
        for (x in listOf(8f, 12f)) c.drawCircle(x, 18f, 1.2f, fill)
    }

    private fun drawGallery(c: Canvas) {
        c.drawRoundRect(3f, 4f, 21f, 20f, 3f, 3f, line)
        c.drawCircle(8.5f, 9f, 1.8f, line)
        val mountains = Path().apply {
            moveTo(3.5f, 18f)
            lineTo(9.5f, 12.5f)
            lineTo(13f, 16f)
            lineTo(15.5f, 13.5f)
            lineTo(20.5f, 18.5f)
        }
        c.drawPath(mountains, line)
    }

    private fun drawTrophy(c: Canvas) {
        val cup = Path().apply {
            moveTo(7f, 4f)
            lineTo(17f, 4f)
            lineTo(17f, 9f)
            // The path is already at (17, 9), the arc's 0° point. On the y-down canvas, the arc
            // sweeps through the bottom (12, 14) to (7, 9), and close() joins back to (7, 4).
            arcTo(RectF(7f, 4f, 17f, 14f), 0f, 180f)
            close()
        }
        c.drawPath(cup, line)
        // Starting at 90° (bottom) and sweeping 180° through the left side gives a handle open
        // towards the cup; the right handle mirrors it from 270°.
        c.drawArc(RectF(3.5f, 5.5f, 8.5f, 10.5f), 90f, 180f, false, line)
        c.drawArc(RectF(15.5f, 5.5f, 20.5f, 10.5f), 270f, 180f, false, line)
        c.drawLine(12f, 14f, 12f, 17.5f, line)
        c.drawRoundRect(8f, 17.5f, 16f, 21f, 1.5f, 1.5f, line)
    }

    private fun drawRadar(c: Canvas) {
        c.drawCircle(12f, 12f, 9f, line)
        c.drawCircle(12f, 12f, 4.5f, line)
        c.drawLine(12f, 12f, 18.5f, 5.5f, line)
        c.drawCircle(12f, 12f, 1.2f, fill)
    }

    private fun drawFish(c: Canvas) {
        c.drawOval(RectF(2.5f, 7f, 17f, 17f), line)
        val tail = Path().apply {
            moveTo(16.5f, 12f)
            lineTo(21.5f, 7.5f)
            lineTo(21.5f, 16.5f)
            close()
        }
        c.drawPath(tail, line)
        c.drawCircle(7f, 11f, 1.1f, fill)
    }

    private fun drawTimer(c: Canvas) {
        c.drawCircle(12f, 13.5f, 7.5f, line)
        c.drawLine(10f, 3f, 14f, 3f, line)
        c.drawLine(12f, 3f, 12f, 6f, line)
        c.drawLine(12f, 13.5f, 12f, 9.5f, line)
        c.drawLine(17.5f, 7.5f, 19f, 6f, line)
    }

    private fun drawFlag(c: Canvas) {
        c.drawLine(5f, 3f, 5f, 21f, line)
        val cloth = Path().apply {
            moveTo(5f, 4f)
            lineTo(19f, 4f)
            lineTo(15.5f, 8.5f)
            lineTo(19f, 13f)
            lineTo(5f, 13f)
        }
        c.drawPath(cloth, line)
    }

    private fun drawPerson(c: Canvas) {
        c.drawCircle(12f, 8f, 4f, line)
        val body = Path().apply {
            moveTo(4.5f, 21f)
            cubicTo(4.5f, 16.5f, 8f, 14f, 12f, 14f)
            cubicTo(16f, 14f, 19.5f, 16.5f, 19.5f, 21f)
        }
        c.drawPath(body, line)
    }

    private fun drawFriends(c: Canvas) {
        c.drawCircle(9f, 8.5f, 3.3f, line)
        val front = Path().apply {
            moveTo(3f, 20.5f)
            cubicTo(3f, 16.5f, 5.7f, 14.3f, 9f, 14.3f)
            cubicTo(12.3f, 14.3f, 15f, 16.5f, 15f, 20.5f)
        }
        c.drawPath(front, line)
        // The 290° sweep runs from 200° round to 130°, leaving a gap on the lower left where the
        // front figure's head sits.
        c.drawArc(RectF(14f, 4.5f, 19.6f, 10.1f), 200f, 290f, false, line)
        val shadow = Path().apply {
            moveTo(16.8f, 13.2f)
            cubicTo(19.5f, 13.4f, 21.5f, 15.4f, 21.5f, 18.5f)
        }
        c.drawPath(shadow, line)
    }

    private fun drawPin(c: Canvas) {
        val drop = Path().apply {
            moveTo(12f, 21.5f)
            // The curve runs from the tip up to the left edge at (4.5, 9.5). The arc then crosses
            // the top, from 180° through 270°, and ends at (19.5, 9.5) for the mirrored curve back
            // to the tip.
            cubicTo(12f, 21.5f, 4.5f, 15f, 4.5f, 9.5f)
            // Bulge of the drop: an arc over the top, then taper to the tip.
            arcTo(RectF(4.5f, 2f, 19.5f, 17f), 180f, 180f)
            cubicTo(19.5f, 15f, 12f, 21.5f, 12f, 21.5f)
            close()
        }
        c.drawPath(drop, line)
        c.drawCircle(12f, 9.5f, 2.6f, line)
    }
}
