/*
 * These Robolectric tests cover the map library. ControlledMapView queues map actions until its
 * map is ready, safeUpdate moves the camera to bounds or positions, and PoiCreator clusters items
 * by zoom. Each test relies on readyMap. readyMap idles the main looper so the map's asynchronous
 * readiness completes, then takes the map through runOnMap.
 */
package library.admistad.pl.map_library

import android.os.Looper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import library.admistad.pl.map_library.CameraUpdate.SafeCameraUpdate
import library.admistad.pl.map_library.CameraUpdate.getZoom
import library.admistad.pl.map_library.CameraUpdate.safeUpdate
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import library.admistad.pl.map_library.Clustering.ClusterItem
import library.admistad.pl.map_library.Clustering.DefaultCachedIconGenerator
import library.admistad.pl.map_library.ControlledMapView.ControlledMapView
import library.admistad.pl.map_library.Poi.PoiCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapLibraryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mapView = ControlledMapView(app)

    /**
     * This is a minimal cluster item; only its position matters to clustering.
     */
    private data class Poi(override val position: LatLng?) : ClusterItem

    private fun readyMap(): GoogleMap {
        // Draining the main looper lets the pending map-ready callbacks run. After that, runOnMap
        // runs its block at once, so map is assigned before the return.
        shadowOf(Looper.getMainLooper()).idle()
        lateinit var map: GoogleMap
        mapView.runOnMap { map = it }
        return map
    }

    @Test
    fun runOnMapWaitsForTheMapThenRunsAtOnce() {
        val runs = mutableListOf<String>()
        // The map is not ready yet, so this action is queued, and the empty list confirms it has
        // not run.
        mapView.runOnMap { runs += "early" }
        assertEquals(emptyList<String>(), runs)
        readyMap()
        mapView.runOnMap { runs += "late" }
        // The queued action ran first when the map became ready, then the late one ran
        // immediately, so call order is kept.
        assertEquals(listOf("early", "late"), runs)
    }

    @Test
    fun safeUpdateFitsBoundsBeforeLayoutAndMovesToPositions() {
        val map = readyMap()
        // The camera should centre on the bounds' midpoint, 51.1 latitude, with a zoom between 8
        // and 12 that fits 0.2 by 0.4 degrees.
        map.safeUpdate(SafeCameraUpdate.Bounds(LatLngBounds(LatLng(51.0, 17.0), LatLng(51.2, 17.4)), 0), true)
        assertEquals(51.1, map.cameraPosition.target.latitude, 0.01)
        assertTrue(map.getZoom() in 8f..12f)
        map.safeUpdate(SafeCameraUpdate.Position(LatLng(50.0, 16.0), 14f), false)
        // This Position gives no zoom, so the 14 set just before is expected to remain.
        map.safeUpdate(SafeCameraUpdate.Position(LatLng(50.5, 16.0)), true)
        assertEquals(LatLng(50.5, 16.0), map.cameraPosition.target)
        assertEquals(14f, map.getZoom())
    }

    @Test
    fun nearItemsClusterWhenThereAreEnoughAndSplitWhenZoomedIn() {
        val icons = DefaultCachedIconGenerator<Poi>(app)
        val adapter = object : AbstractClusterInfoAdapter<Poi>(app) {
            override fun getInfoContents(marker: com.google.android.gms.maps.model.Marker, item: Poi?) = null
            override fun getInfoWindow(marker: com.google.android.gms.maps.model.Marker, item: Poi?) = null
        }
        // The 3 passed here behaves, per this test, as the fewest items that form a cluster: the
        // group of three clusters and the pair does not.
        val poiCreator = PoiCreator(mapView, app, adapter, 3, onItemClick = { true }, onInfoWindowClick = { _, _ -> }, iconGenerator = icons)
        val three = (0..2).map { Poi(LatLng(51.0 + it * 0.001, 17.0)) }
        val two = (0..1).map { Poi(LatLng(52.0 + it * 0.001, 18.0)) }
        poiCreator.setItems(three + two)
        val map = readyMap()
        // At zoom 10 the three nearby items share one cluster marker and the other two stay
        // single, giving 1 + 2 = 3 markers.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(51.5, 17.5), 10f))
        assertEquals(3, map.markers.size)
        // The identity check shows the cluster marker uses the generator's cached icon for size 3.
        assertEquals(1, map.markers.count { it.icon === icons.getClusterIcon(3) })
        // At zoom 18, items 0.001 degrees apart lie far enough apart on screen to split, so all
        // five markers are shown.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(51.5, 17.5), 18f))
        assertEquals(5, map.markers.size)
    }
}
