// Stand-in for Ramotion's FluidSlider: a plain 0..1 slider view (a bar and a knob). Touch moves the
// position; every change of position is reported to the position listener.
package com.ramotion.fluidslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Draws a grey bar, a filled part up to the knob and a white-centred knob, keeping the value in
 * 0..1 and setting it from the touch's x. Unlike Ramotion's FluidSlider, it draws no rising bubble
 * and no start, end or bubble text.
 */
class FluidSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(63, 81, 181) }
    private val knobPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var positionListener: ((Float) -> Unit)? = null

    /** The slider's value, 0..1. */
    var position: Float = 0.5f
        set(value) {
            val clamped = value.coerceIn(0f, 1f)
            if (clamped == field) return
            field = clamped
            invalidate()
            positionListener?.invoke(clamped)
        }

    /**
     * The library exposes positionListener as a public property; here it can be set only through
     * this method.
     */
    fun setPositionListener(listener: ((Float) -> Unit)?) {
        positionListener = listener
    }

    private val knobRadius: Float
        get() = minOf((height - paddingTop - paddingBottom) / 2f, 16 * density).coerceAtLeast(1f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize((200 * density).toInt(), widthMeasureSpec),
            resolveSize((48 * density).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = knobRadius
        val left = paddingLeft + r
        val right = width - paddingRight - r
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val x = left + (right - left).coerceAtLeast(0f) * position
        canvas.drawRoundRect(left - r, cy - r / 3, right + r, cy + r / 3, r / 3, r / 3, barPaint)
        canvas.drawRoundRect(left - r, cy - r / 3, x, cy + r / 3, r / 3, r / 3, fillPaint)
        canvas.drawCircle(x, cy, r, fillPaint)
        canvas.drawCircle(x, cy, r * 0.7f, knobPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                position = positionAt(event.x)
            }
            MotionEvent.ACTION_MOVE -> position = positionAt(event.x)
            MotionEvent.ACTION_UP -> {
                position = positionAt(event.x)
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> {}
            else -> return super.onTouchEvent(event)
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun positionAt(x: Float): Float {
        val left = paddingLeft + knobRadius
        val span = width - paddingRight - knobRadius - left
        return if (span <= 0f) position else ((x - left) / span).coerceIn(0f, 1f)
    }
}
