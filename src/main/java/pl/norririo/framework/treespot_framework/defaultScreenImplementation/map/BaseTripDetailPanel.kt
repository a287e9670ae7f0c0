/*
 * Drives a trip detail panel that slides its view in and out and keeps an open flag. Subclasses
 * supply the panel height and the bind methods that fill it with trip data. The public open and
 * close methods notify stateChangeListener and then delegate to the internal ones, which only
 * animate and update the flag. Because every path checks the flag first, repeated calls do
 * nothing.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.map

import android.view.View

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.navigation.Navigation
import pl.norririo.framework.core_treespot_framework.router.navigation.NavigationMessage
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.view.closable.ManageableView
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt
import pl.norririo.library.view_utils_library.dip

abstract class BaseTripDetailPanel(val view: View): ManageableView {

    var opened = false

    override var stateChangeListener: ((Boolean) -> Unit)? = null

    override fun internalClose() {
        if(!opened) return
        onAnimateClose()
        opened = false
    }

    open fun onAnimateClose() {
        // The dp height from getPanelHeightWithPaddings is converted to pixels, so a 200 dp panel
        // slides down by 200 dp worth of pixels while fading out. The view becomes GONE only when
        // the animation ends.
        view.animate().translationY(BaseTreespotApplication.application.dip(getPanelHeightWithPaddings()).toFloat()).alpha(0f).withEndAction {
            view.visibility = View.GONE
        }
    }

    abstract fun getPanelHeightWithPaddings(): Int

    /**
     * The listener hears false before the close animation starts, and it is never called if the
     * panel is already closed.
     */
    override fun publicClose() {
        if(!opened) return
        stateChangeListener?.invoke(false)
        internalClose()
    }

    override fun internalOpen() {
        if(opened) return
        // The view must be visible before animating in, or the slide would not show. The flag
        // flips as the animation starts, not when it ends.
        view.visibility = View.VISIBLE
        onAnimateOpen()
        opened = true
    }

    open fun onAnimateOpen() {
        view.animate().translationY(0f).alpha(1f)
    }

    /**
     * Unlike close, the listener is notified only after the panel has opened.
     */
    override fun publicOpen() {
        if(opened) return
        internalOpen()
        stateChangeListener?.invoke(true)
    }

    override fun isOpen(): Boolean {
        return opened
    }

    abstract fun bindTrip(trip: Trip)

    abstract fun bindTrip(simpleTrip: SimpleTrip)

    abstract fun bindStartPointPosition(startPosition: LatLngAlt)

    abstract fun bindEndPointPosition(endPosition: LatLngAlt)

    abstract fun bindStartPoint(startPoint: String)

    abstract fun bindStartPointDistance(startPointDistance: Long)

    abstract fun bindEndPoint(endPoint: String)

    abstract fun bindEndPointDistance(endPointDistance: Long)

    abstract fun bindSegments(segments: List<MapSegment>)

    abstract fun bindPois(pois: List<AbstractSimpleItem>, fragment: AbstractItemListFragment<*>)

    /**
     * Overrides return the Disposable of any subscription they make; the default subscribes to
     * nothing and returns null.
     */
    open fun bindNavigation(
        navigationEmitter: Observable<NavigationMessage>,
        navigation: Navigation
    ): Disposable? {
        return null
    }
}
