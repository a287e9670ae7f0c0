package pl.norririo.library.photopager.parallax_library

import android.graphics.RectF
import android.view.animation.Interpolator

/** Makes the transitions a [KenBurnsView] plays one after another. */
interface TransitionGenerator {
    /** The next transition over a drawable of [drawableBounds] shown in [viewport]. */
    fun generateNextTransition(drawableBounds: RectF, viewport: RectF): Transition
}

/** A move of the shown part of the drawable from [src] to [dst] over [duration] ms. */
class Transition(val src: RectF, val dst: RectF, val duration: Long, private val interpolator: Interpolator) {

    /** The shown part [elapsed] ms after the start. */
    fun rectAt(elapsed: Long): RectF {
        val t = interpolator.getInterpolation((elapsed.toFloat() / duration).coerceIn(0f, 1f))
        return RectF(
            src.left + t * (dst.left - src.left),
            src.top + t * (dst.top - src.top),
            src.right + t * (dst.right - src.right),
            src.bottom + t * (dst.bottom - src.bottom)
        )
    }
}
