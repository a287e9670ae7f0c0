package pl.norririo.library.photopager.parallax_library

import android.graphics.RectF
import android.view.animation.Interpolator
import kotlin.random.Random

/**
 * Moves between random parts of the drawable, each of the viewport's aspect ratio and 75-100% of the
 * largest such part; a transition starts where the previous one ended while the drawable is unchanged.
 */
class RandomTransitionGenerator(private val duration: Long, private val interpolator: Interpolator) : TransitionGenerator {

    private var last: Transition? = null
    private val lastBounds = RectF()

    override fun generateNextTransition(drawableBounds: RectF, viewport: RectF): Transition {
        val src = last?.dst?.takeIf { drawableBounds == lastBounds } ?: randomRect(drawableBounds, viewport)
        lastBounds.set(drawableBounds)
        return Transition(src, randomRect(drawableBounds, viewport), duration, interpolator).also { last = it }
    }

    private fun randomRect(bounds: RectF, viewport: RectF): RectF {
        val ratio = viewport.width() / viewport.height()
        val width = minOf(bounds.width(), bounds.height() * ratio) * (0.75f + Random.nextFloat() * 0.25f)
        val height = width / ratio
        val left = bounds.left + Random.nextFloat() * (bounds.width() - width)
        val top = bounds.top + Random.nextFloat() * (bounds.height() - height)
        return RectF(left, top, left + width, top + height)
    }
}
