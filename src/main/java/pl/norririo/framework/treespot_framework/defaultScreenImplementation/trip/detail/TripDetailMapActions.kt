package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.view.View
import pl.norririo.framework.core.viewState.FullScreenState
import pl.norririo.framework.treespot_framework.view.closable.ManageableListPager

// Actions of AbstractTripDetailMapFragment on itself.

/** Opens the POI pager when the trip has places, giving the map the whole screen. */
class PoiButtonClickListener(
    private val pager: ManageableListPager,
    private val fragment: AbstractTripDetailMapFragment<*, *>,
    private val hasItems: Boolean
) : (View) -> Unit {
    override fun invoke(view: View) {
        if (!hasItems) return
        fragment.tripViewModel.fullScreenRelay.pushToRelay(FullScreenState.FULL_SCREEN)
        pager.internalOpen()
    }
}

/** Shows the full-screen state on the fragment's full-screen button. */
class FullScreenStateAction(private val fragment: AbstractTripDetailMapFragment<*, *>) : (FullScreenState) -> Unit {
    override fun invoke(state: FullScreenState) = fragment.setFullScreen(state == FullScreenState.FULL_SCREEN)
}
