/*
 * Pans and zooms its drawable by redrawing on every animation frame. Each onDraw maps the current
 * transition's rectangle of the drawable onto the whole view through the image matrix. It asks the
 * generator for a new transition when there is none or the current one has run its duration.
 * Setting a new drawable or generator drops the current transition.
 */
package pl.norririo.library.photopager.parallax_library

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.ImageView

/** An image slowly panned and zoomed along the transitions of its [TransitionGenerator]. */
class KenBurnsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    private var generator: TransitionGenerator? = null
    private var transition: Transition? = null
    /**
     * Uptime in ms when the current transition began; elapsed time is measured from here.
     */
    private var start = 0L
    private val drawableRect = RectF()
    private val viewportRect = RectF()
    private val drawMatrix = Matrix()

    init {
        // MATRIX makes ImageView draw with the imageMatrix set in onDraw instead of fitting the
        // image by itself.
        scaleType = ScaleType.MATRIX
    }

    fun setTransitionGenerator(generator: TransitionGenerator) {
        this.generator = generator
        transition = null
        invalidate()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // The old transition was made for the old drawable's size, so the next draw asks for a new
        // one.
        transition = null
    }

    override fun onDraw(canvas: Canvas) {
        val generator = generator
        val drawable = drawable
        // Without a generator, a drawable with a size, or a laid-out view, no matrix is set and no
        // further frame is requested.
        if (generator != null && drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0 && width > 0 && height > 0) {
            drawableRect.set(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
            viewportRect.set(0f, 0f, width.toFloat(), height.toFloat())
            val now = SystemClock.uptimeMillis()
            var current = transition
            // Example: with a 5000 ms duration started at uptime 1000, a draw at 6000 or later
            // takes the next transition and restarts the clock.
            if (current == null || now - start >= current.duration) {
                current = generator.generateNextTransition(drawableRect, viewportRect)
                transition = current
                start = now
            }
            // FILL stretches the rectangle over the whole view, so a rectangle whose aspect ratio
            // differs from the view's is drawn distorted.
            drawMatrix.setRectToRect(current.rectAt(now - start), viewportRect, Matrix.ScaleToFit.FILL)
            imageMatrix = drawMatrix
            // Requests the next frame, which keeps the animation running for as long as the
            // conditions above hold.
            postInvalidateOnAnimation()
        }
        super.onDraw(canvas)
    }
}
