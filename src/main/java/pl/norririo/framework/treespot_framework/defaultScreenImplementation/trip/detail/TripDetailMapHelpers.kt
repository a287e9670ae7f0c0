package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.util.Log
import io.reactivex.functions.BiPredicate
import io.reactivex.functions.Function
import library.admistad.pl.map_library.Clustering.ClusterItem
import library.admistad.pl.map_library.Clustering.ClusterManager
import pl.norririo.framework.core.viewState.FullScreenState

// Helpers of AbstractTripDetailMapFragment.

/** (panel offset, panel height) to (the visible fraction of the panel, 0..1, panel height). */
class PanelPaddingMapper : Function<Pair<Float, Float>, Pair<Float, Float>> {
    override fun apply(offsetAndHeight: Pair<Float, Float>) =
        offsetAndHeight.first.coerceIn(0f, 1f) to offsetAndHeight.second
}

/** Pairs that give the same bottom padding in whole pixels count as equal. */
class PanelOffsetPredicate : BiPredicate<Pair<Float, Float>, Pair<Float, Float>> {
    override fun test(previous: Pair<Float, Float>, current: Pair<Float, Float>) =
        (previous.first * previous.second).toInt() == (current.first * current.second).toInt()
}

/** Whether the POI pager may stay open: only while the map has the whole screen. */
class FullScreenEmitter : Function<FullScreenState, Boolean> {
    override fun apply(state: FullScreenState) = state == FullScreenState.FULL_SCREEN
}

/** Whether the height profile may stay open: while the menu is away (full screen or navigation). */
class HeightProfileFullScreenEmitter : Function<FullScreenState, Boolean> {
    override fun apply(state: FullScreenState) = state != FullScreenState.OPEN_NORMAL
}

object FullScreenErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Log.e("Treespot", "Full-screen state of the trip map failed", error)
    }
}

object FullScreenStateErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Log.e("Treespot", "Trip menu state failed", error)
    }
}

/** Takes the shown items off the map, before new ones are set. */
class ClusterManagerAction : (ClusterManager<*>) -> Unit {
    override fun invoke(manager: ClusterManager<*>) {
        manager.clearItems()
        manager.cluster()
    }
}

/** Keeps the items placed on the map: with a position, and not the 0, 0 placeholder. */
class ClusterItemFilter : (ClusterItem) -> Boolean {
    override fun invoke(item: ClusterItem) = item.position?.let { it.latitude != 0.0 || it.longitude != 0.0 } ?: false
}
