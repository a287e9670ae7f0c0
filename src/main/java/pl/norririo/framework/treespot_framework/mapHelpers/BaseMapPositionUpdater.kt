/*
 * Turns the strategy list into camera updates for a map. Each create method asks the creator for
 * an update, or returns null when the strategy does not call for one. The three methods that
 * return a pair add a flag saying whether to animate. Points are fitted with a 48 dp padding,
 * except in createLatLngsUpdate, which takes its own margin.
 */
package pl.norririo.framework.treespot_framework.mapHelpers

import com.google.android.gms.maps.model.LatLng
import library.admistad.pl.map_library.CameraUpdate.SafeCameraUpdate
import library.admistad.pl.map_library.ControlledMapView.ControlledMapView
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.view_utils_library.dip

/**
 * Fits the camera to all POIs under POIS, to all points of the segments under SEGMENTS (animated
 * under SEGMENTS_ANIMATED), to both navigation points unless NONE; a forced zoom of -1 keeps the
 * current zoom.
 */
class BaseMapPositionUpdater<P : AbstractSimpleItem>(
    strategy: List<MapUpdateStrategy>,
    mapView: ControlledMapView
) : MapPositionUpdater<P>(strategy, mapView) {

    /**
     * 48 dp in pixels, read again on each use.
     */
    private val padding get() = mapView.dip(48)

    /**
     * Items without a position are left out, and the animate flag is always false.
     */
    override fun createPoisUpdate(items: List<P>, strategy: List<MapUpdateStrategy>): Pair<SafeCameraUpdate?, Boolean> =
        (if (MapUpdateStrategy.POIS in strategy) creator.forPoints(items.mapNotNull { it.position }, padding) else null) to false

    override fun createSegmentsUpdate(segments: List<MapSegment>, strategy: List<MapUpdateStrategy>): Pair<SafeCameraUpdate?, Boolean> {
        val animated = MapUpdateStrategy.SEGMENTS_ANIMATED in strategy
        // SEGMENTS_ANIMATED alone is enough; with neither flag there is no update.
        if (!animated && MapUpdateStrategy.SEGMENTS !in strategy) return null to false
        // All segments' points go into one list, so the camera fits every segment at once.
        return creator.forPoints(segments.flatMap { segment -> segment.points.map { it.latLong } }, padding) to animated
    }

    override fun createPositionZoomUpdate(position: LatLng, forcedZoom: Float): SafeCameraUpdate =
        creator.forPosition(position, forcedZoom.takeIf { it != -1F })

    override fun createItemZoomUpdate(item: P): SafeCameraUpdate? = creator.forPoints(listOfNotNull(item.position), padding)

    override fun createLatLngsUpdate(latLngs: List<LatLng>, margin: Int): SafeCameraUpdate =
        creator.forPoints(latLngs, margin) ?: BaseTreespotApplication.defaultCameraUpdate

    override fun createNavigationPointsZoomUpdate(points: Pair<LatLng, LatLng>, strategy: List<MapUpdateStrategy>): Pair<SafeCameraUpdate?, Boolean> =
        (if (MapUpdateStrategy.NONE in strategy) null else creator.forPoints(points.toList(), padding)) to false
}
