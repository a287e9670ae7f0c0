/*
 * Sets up a map fragment that routes data between a subclass-supplied viewModel, the mapView and
 * lazily built map helpers. The tile factory, tile controller, position updater and trip selector
 * are each created on first access. Once the view is measured, zoom requests from the viewModel's
 * item-to-zoom relay go to the position updater. When the selected trip's segments load, the map
 * moves to show them.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.map

import android.os.Bundle
import android.view.View

import library.admistad.pl.map_library.LayerPicker.Tile.DefaultTileFactory

import pl.norririo.framework.core.base.OnBackPressedListener
import pl.norririo.framework.core_treespot_framework.baseFragment.AbstractMapFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.core_treespot_framework.router.style.RouterStylist
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.mapHelpers.BaseMapPositionUpdater
import pl.norririo.framework.treespot_framework.mapHelpers.BaseTileController
import pl.norririo.framework.treespot_framework.mapHelpers.MapPositionUpdater
import pl.norririo.framework.treespot_framework.mapHelpers.TileController
import pl.norririo.framework.treespot_framework.mapHelpers.selectors.BaseDetailMapTripSelector
import pl.norririo.framework.treespot_framework.mapHelpers.selectors.TripSelector

abstract class AbstractRouterMapFragment<T: AbstractSimpleItem, P: AbstractSimpleItem> : AbstractMapFragment(), OnBackPressedListener {

    /**
     * This is lazy because requireContext throws if the fragment is not attached, so the first
     * read must come after attachment.
     */
    override val tileFactory: DefaultTileFactory by lazy {
        DefaultTreespotTileFactory(requireContext(), offlineMapsPath)
    }


    /**
     * Runs super first, then first touches mapPositionUpdater, which builds it here with whatever
     * mapUpdateStrategy holds at that moment.
     */
    override fun onViewMeasured(view: View, savedInstanceState: Bundle?) {
        super.onViewMeasured(view, savedInstanceState)
        mapPositionUpdater.attachItemToZoomEmitter(viewModel.itemToZoomRelay.observable, this)
    }

    open val tileController: TileController by lazy{
        BaseTileController(mapView)
    }
    /**
     * The updater reads this list only once, when it is built, so a subclass must override or set
     * it before onViewMeasured.
     */
    open var mapUpdateStrategy: List<MapUpdateStrategy> = listOf(MapUpdateStrategy.SEGMENTS)
    open val mapPositionUpdater: MapPositionUpdater<P> by lazy{
        BaseMapPositionUpdater(mapUpdateStrategy, mapView)
    }
    open val defaultOneItemZoom = 12f
    open val pickedItemZoom = 16f

    open val tripSelector: TripSelector<T, P> by lazy {
        // The selection style reads the selected trip colour and width from the router settings
        // once, when the selector is first accessed, so later settings changes do not reach it.
        BaseDetailMapTripSelector(this, tileController, viewModel, this, mapView, RouterStylist.OneColorStyling(BaseTreespotApplication.settings.databaseSettings.routerSettings.selectedTripColor, BaseTreespotApplication.settings.databaseSettings.routerSettings.selectedTripWidth))
    }

    open fun onSelectedTripSegmentsLoaded(segments: List<MapSegment>) {
        mapPositionUpdater.moveToSegments(segments)
    }

    abstract val viewModel: AbstractMapViewModel<T, P>
}
