/*
 * A white, 8dp-padded RelativeLayout holding a HeightProfileView with a close button at its top
 * end. By default it is 200dp tall and pinned to the bottom of a ConstraintLayout parent. The
 * opened flag gates every open and close. The internal variants only change visibility and slide.
 * The public variants also tell stateChangeListener: true after opening, false before closing.
 * Full-screen values are followed from attach to detach, and a false value closes the view through
 * the internal path, without telling the listener.
 */
package pl.norririo.framework.treespot_framework.view.closable

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation.RELATIVE_TO_SELF
import android.view.animation.TranslateAnimation
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import library.admistad.pl.map_library.HeightProfile.HeightProfileView
import pl.norririo.framework.treespot_framework.view.FullScreenAwareView
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt
import pl.norririo.library.view_utils_library.dip

/**
 * The height profile of a route, sliding up from the bottom of the screen (like
 * [ManageableListPager]), with a close button. It starts closed; leaving full screen closes it. A
 * point touched on the chart goes to [onPointSelected].
 */
class ManageableHeightProfile @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr), ManageableView, FullScreenAwareView {

    val heightProfile = HeightProfileView(context)
    override var stateChangeListener: ((Boolean) -> Unit)? = null
    var onPointSelected: ((LatLngAlt) -> Unit)? = null
    private var opened = false

    override val compositeDisposable = CompositeDisposable()

    /**
     * The setter subscribes at once. A new emitter replaces the old one, and its first value can
     * already close the view.
     */
    override var fullScreenEmitter: Observable<Boolean> = Observable.just(false)
        set(value) {
            field = value
            observeFullScreen()
        }

    init {
        setBackgroundColor(Color.WHITE)
        setPadding(dip(8), dip(8), dip(8), dip(8))
        addView(heightProfile, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Chart points are re-wrapped as LatLngAlt before they reach onPointSelected. Nothing is
        // sent while onPointSelected is null.
        heightProfile.onPointSelected = { onPointSelected?.invoke(LatLngAlt(it.latitude, it.longitude, it.altitude)) }
        addView(ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener { publicClose() }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { addRule(ALIGN_PARENT_END) })
        // These defaults assume a ConstraintLayout parent. createDefault replaces them when params
        // are given.
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, dip(200)).apply {
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }
        visibility = View.GONE
    }

    /**
     * Only leaving full screen acts. Entering full screen does not open the view.
     */
    override fun onFullscreenChanged(fullscreen: Boolean) {
        if (!fullscreen) internalClose()
    }

    override fun internalClose() {
        if (!opened) return
        // Slides from its place (0) to one height below it (1).
        slide(0f, 1f)
        visibility = View.GONE
        opened = false
    }

    /**
     * The listener is told false before the view closes, and only when it was open.
     */
    override fun publicClose() {
        if (!opened) return
        stateChangeListener?.invoke(false)
        internalClose()
    }

    override fun internalOpen() {
        if (opened) return
        visibility = View.VISIBLE
        // Slides from one height below (1) up to its place (0). Visibility is set first, so the
        // slide can be seen.
        slide(1f, 0f)
        opened = true
    }

    override fun publicOpen() {
        if (opened) return
        internalOpen()
        stateChangeListener?.invoke(true)
    }

    override fun isOpen() = opened

    /** Slides vertically by fractions of its own height (1: just below its place). */
    private fun slide(from: Float, to: Float) = startAnimation(
        TranslateAnimation(RELATIVE_TO_SELF, 0f, RELATIVE_TO_SELF, 0f, RELATIVE_TO_SELF, from, RELATIVE_TO_SELF, to)
            .apply { duration = 300 }
    )

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttach(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetach(this)
    }

    companion object {
        /**
         * context!! throws when the context is null. The view is added to viewGroup before the
         * emitter and listener are set, so values emitted on subscribe reach a view that is
         * already added.
         */
        fun createDefault(
            context: Context?,
            viewGroup: ViewGroup,
            fullScreenEmitter: Observable<Boolean>,
            stateChangeListener: ((Boolean) -> Unit)?,
            params: ViewGroup.LayoutParams?
        ) = ManageableHeightProfile(context!!).also {
            if (params != null) it.layoutParams = params
            viewGroup.addView(it)
            it.fullScreenEmitter = fullScreenEmitter
            it.stateChangeListener = stateChangeListener
        }
    }
}
