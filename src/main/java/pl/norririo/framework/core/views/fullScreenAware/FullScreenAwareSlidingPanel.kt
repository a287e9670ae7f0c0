package pl.norririo.framework.core.views.fullScreenAware

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import pl.norririo.framework.core.viewState.FullScreenState

/**
 * A sliding panel that takes part in its screen's full-screen state. The state comes in through
 * [setFullScreenEmitter] and is applied by the behaviour set with [setOnFullScreenChangeBehavior].
 * When the panel settles, it reports back through the method set with [setChangeFullScreenMethod]:
 * collapsed or hidden means FULL_SCREEN; opened again from FULL_SCREEN means OPEN_NORMAL; any
 * other open state keeps the current full-screen state.
 */
class FullScreenAwareSlidingPanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : SlidingUpPanelLayout(context, attrs, defStyle) {

    private var fullScreenState = FullScreenState.OPEN_NORMAL
    private var changeFullScreenMethod: (FullScreenState, PanelState) -> Unit = { _, _ -> }
    private var onFullScreenChange: (FullScreenState) -> Unit = {}
    private var emitterSubscription: Disposable? = null

    val isExpanded: Boolean get() = panelState == PanelState.EXPANDED

    /** Whether the panel is open (expanded or anchored). */
    val isVisible: Boolean get() = panelState == PanelState.EXPANDED || panelState == PanelState.ANCHORED

    init {
        addPanelSlideListener(object : PanelSlideListener {
            override fun onPanelSlide(panel: View?, slideOffset: Float) {}

            override fun onPanelStateChanged(panel: View?, previousState: PanelState?, newState: PanelState) {
                if (newState == PanelState.DRAGGING) return
                val state = when {
                    newState == PanelState.COLLAPSED || newState == PanelState.HIDDEN -> FullScreenState.FULL_SCREEN
                    fullScreenState == FullScreenState.FULL_SCREEN -> FullScreenState.OPEN_NORMAL
                    else -> fullScreenState
                }
                changeFullScreenMethod(state, newState)
            }
        })
    }

    fun setChangeFullScreenMethod(method: (FullScreenState, PanelState) -> Unit) {
        changeFullScreenMethod = method
    }

    fun setOnFullScreenChangeBehavior(behavior: (FullScreenState) -> Unit) {
        onFullScreenChange = behavior
    }

    /** Follows [emitter] (instead of any earlier one) until the panel leaves the window. */
    fun setFullScreenEmitter(emitter: Observable<FullScreenState>) {
        emitterSubscription?.dispose()
        emitterSubscription = emitter.subscribe {
            fullScreenState = it
            onFullScreenChange(it)
        }
    }

    fun expand() {
        panelState = PanelState.EXPANDED
    }

    fun collapse() {
        panelState = PanelState.COLLAPSED
    }

    fun hide() {
        panelState = PanelState.HIDDEN
    }

    override fun onDetachedFromWindow() {
        emitterSubscription?.dispose()
        super.onDetachedFromWindow()
    }
}
