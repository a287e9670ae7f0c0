/*
 * Checks which camera update BaseMapPositionUpdater keeps for each MapUpdateStrategy when given
 * the same POIs and route segments. Each cameraFor call builds a new updater on the shared
 * ControlledMapView, passes it POIs and then segments, and reads lastCameraUpdate. bounds builds
 * the expected SafeCameraUpdate.Bounds with 48 dip of padding.
 */
package pl.norririo.framework.treespot_framework.mapHelpers

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import library.admistad.pl.map_library.CameraUpdate.SafeCameraUpdate
import library.admistad.pl.map_library.ControlledMapView.ControlledMapView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.RoutePoint
import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy.*
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.view_utils_library.dip

@RunWith(RobolectricTestRunner::class)
class BaseMapPositionUpdaterTest {

    @Test
    fun fitsTheCameraToWhatTheStrategyNames() {
        // Set before any updater is built, because the NONE case is compared with
        // BaseTreespotApplication.defaultCameraUpdate.
        BaseTreespotApplication.latLngToZoom = LatLng(51.2, 17.4) to 6f
        val mapView = ControlledMapView(RuntimeEnvironment.getApplication())
        // Item 2 has no position, so the POI box is spanned only by items 1 and 3: 51.1 to 51.3
        // and 17.0 to 17.2.
        val pois = listOf(SimpleItem(1, position = LatLng(51.1, 17.0)), SimpleItem(2), SimpleItem(3, position = LatLng(51.3, 17.2)))
        val segments = listOf(RouteSegment(7, listOf(RoutePoint(51.0, 16.9, id = 1), RoutePoint(51.4, 17.5, id = 2)), 0))
        // Segments are always passed after POIs, so with POIS the later segment call must not
        // replace the POI bounds.
        fun cameraFor(vararg strategy: MapUpdateStrategy) = BaseMapPositionUpdater<SimpleItem>(strategy.toList(), mapView)
            .apply { moveToPois(pois); moveToSegments(segments) }.lastCameraUpdate
        fun bounds(south: Double, west: Double, north: Double, east: Double) =
            SafeCameraUpdate.Bounds(LatLngBounds(LatLng(south, west), LatLng(north, east)), mapView.dip(48))

        assertEquals(bounds(51.1, 17.0, 51.3, 17.2), cameraFor(POIS))
        // The segment box spans the two route points, 51.0/16.9 and 51.4/17.5; the animated
        // strategy is expected to keep the same bounds.
        assertEquals(bounds(51.0, 16.9, 51.4, 17.5), cameraFor(SEGMENTS))
        assertEquals(bounds(51.0, 16.9, 51.4, 17.5), cameraFor(SEGMENTS_ANIMATED))
        assertEquals(BaseTreespotApplication.defaultCameraUpdate, cameraFor(NONE))
    }
}
