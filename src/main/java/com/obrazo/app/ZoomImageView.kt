package com.obrazo.app

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows its image fitted and centred; a pinch zooms up to [MAX_ZOOM] times the fit, and a drag
 * moves the image only while it is zoomed. Reports single taps and each change between zoomed and
 * fitted.
 */
class ZoomImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val drawMatrix = Matrix()
    private var fitScale = 1f
    private var scale = 1f
    private var transX = 0f
    private var transY = 0f
    private var zoomed = false
    private var onSingleTap: (() -> Unit)? = null
    private var onZoomChanged: ((Boolean) -> Unit)? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val newScale = (scale * detector.scaleFactor).coerceIn(fitScale, fitScale * MAX_ZOOM)
            val f = newScale / scale
            // Zooms about the pinch focus, so that point stays under the fingers.
            transX = detector.focusX - (detector.focusX - transX) * f
            transY = detector.focusY - (detector.focusY - transY) * f
            scale = newScale
            update()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onSingleTap?.invoke()
            return true
        }
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dX: Float, dY: Float): Boolean {
            if (!zoomed) return false
            transX -= dX
            transY -= dY
            update()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setOnSingleTap(listener: () -> Unit) { onSingleTap = listener }

    fun setOnZoomChanged(listener: (Boolean) -> Unit) { onZoomChanged = listener }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        fit()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fit()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    /** Scales the image to fit the view and centres it. */
    private fun fit() {
        val d = drawable ?: return
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        fitScale = minOf(width.toFloat() / d.intrinsicWidth, height.toFloat() / d.intrinsicHeight)
        scale = fitScale
        update()
    }

    /**
     * Keeps the image centred along a side narrower than the view, else keeps the view covered,
     * then draws and reports a change of the zoomed state.
     */
    private fun update() {
        val d = drawable ?: return
        val w = d.intrinsicWidth * scale
        val h = d.intrinsicHeight * scale
        transX = if (w <= width) (width - w) / 2 else transX.coerceIn(width - w, 0f)
        transY = if (h <= height) (height - h) / 2 else transY.coerceIn(height - h, 0f)
        drawMatrix.setScale(scale, scale)
        drawMatrix.postTranslate(transX, transY)
        imageMatrix = drawMatrix
        val nowZoomed = scale > fitScale * 1.001f
        if (nowZoomed != zoomed) {
            zoomed = nowZoomed
            onZoomChanged?.invoke(zoomed)
        }
    }

    private companion object {
        const val MAX_ZOOM = 4f
    }
}
