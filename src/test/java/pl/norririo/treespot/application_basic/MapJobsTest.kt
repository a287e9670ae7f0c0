/*
 * Tests the map features with fine location permission granted and the network provider enabled
 * before each test launches the intro screen. The GoogleMap behind a ControlledMapView is obtained
 * by polling runOnMap until it hands the map over; its markers, tile overlays, camera and clicks
 * are then checked. Trip tests open the bike trip through the list of all trips and wait for its
 * five markers. Global map tests reach GlobalMapActivity from the intro tile or the planner.
 * Navigation to Google Maps is checked through the directions URL of the next started activity,
 * whose origin comes from a simulated or last known fix.
 */
package pl.norririo.treespot.application_basic

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.NETWORK_PROVIDER
import android.os.Bundle
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.tabs.TabLayout
import library.admistad.pl.map_library.ControlledMapView.ControlledMapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core_treespot_framework.extensions.itemId
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.extensions.putCategoryType
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.map.GlobalMapFragment
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity
import pl.norririo.treespot.application_basic.screen.trip.detail.TripDetailActivity
import pl.norririo.treespot.application_basic.screen.trip.detail.TripDetailFragment
import pl.norririo.treespot.application_basic.screen.trip.list.TripListActivity
import pl.norririo.treespot.dobra_widawa_natura.AppDriver
import java.time.Duration

/** The map jobs, from the intro screen on the content server stand-in, the device's location on. */
@RunWith(RobolectricTestRunner::class)
class MapJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept as a field so the setup and each test act on the same LocationManager shadow, toggling
     * the provider and injecting fixes.
     */
    private val location = shadowOf(app.getSystemService(LocationManager::class.java))
    private lateinit var intro: Activity
    private val bike = "Rowerem doliną Widawy: Kiełczów – Szczodre"
    private val kayak = "Spływ Widawą z Łoziny do Wrocławia"
    private val start = LatLng(51.1455, 17.179) // of the bike trip, where place 102 is
    private val oak = LatLng(51.2032, 17.2177) // place 103
    private val end = LatLng(51.2085, 17.2555) // place 101

    @Before
    fun start() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        location.setProviderEnabled(NETWORK_PROVIDER, true)
        intro = AppDriver.launch()
    }

    /**
     * Unlike a bare Location, whose time is 0, each fix is stamped with the current wall-clock
     * time.
     */
    private fun fix(latitude: Double, longitude: Double) = Location(NETWORK_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        it.time = System.currentTimeMillis()
    }

    /**
     * runOnMap may hand over the map only later, so it is retried under idleUntil until the map
     * has been captured.
     */
    private fun ControlledMapView.map(): GoogleMap {
        var map: GoogleMap? = null
        AppDriver.idleUntil { runOnMap { map = it }; map != null }
        return map!!
    }

    private fun ViewGroup.children() = (0 until childCount).map(::getChildAt)

    /**
     * Clicks, then idles, so the click's effects have settled before the next check.
     */
    private fun View.click() = performClick().also { AppDriver.idleUntil() }

    /** The bike trip's row tapped in the list of all trips (as the trip categories' "all" opens it), then its map drawn. */
    private fun openBikeTrip(): TripDetailActivity {
        // Mirrors the extras the trip categories' "all" button sends: category type TRIP and the
        // LOAD_BY_CATEGORY_TYPE task with argument 1.
        val extras = Bundle().putCategoryType(CategoryType.TRIP).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE, 1)
        val rows = AppDriver.start<TripListActivity>(Intent(app, TripListActivity::class.java).putExtras(extras))
            .findViewById<RecyclerView>(R.id.list)
        val row = { rows.children().firstOrNull { bike in AppDriver.texts(it) } }
        // Waits until all three trips are loaded and the bike trip's row is attached before
        // tapping it.
        AppDriver.idleUntil { rows.adapter?.itemCount == 3 && row() != null }
        row()!!.performClick()
        // Five markers stand for the start and end markers plus the trip's three places.
        return AppDriver.nextScreen<TripDetailActivity>().also { AppDriver.idleUntil { tripMap(it).markers.size == 5 } }
    }

    private fun mapFragment(trip: TripDetailActivity) = (trip.dataFragment as TripDetailFragment).tripDetailMapFragment

    private fun tripMap(trip: TripDetailActivity) = mapFragment(trip).mapView.map()

    private fun globalMap(): Pair<GlobalMapActivity, GlobalMapFragment> =
        AppDriver.nextScreen<GlobalMapActivity>().let { it to it.dataFragment as GlobalMapFragment }

    @Test
    fun tripDetailShowsTheRouteItsPlacesAndTheContentPanel() {
        val trip = openBikeTrip()
        val map = tripMap(trip)
        assertTrue(AppDriver.texts(trip.window.decorView).containsAll(listOf(bike, "10 km", "1 h 15 min", "Miejsca na trasie:", "3")))
        // Start and end markers, the three places on the trip (two of them at its ends), map tiles and the route.
        assertEquals(mapOf(start to 2, oak to 1, end to 2), map.markers.groupingBy { it.position }.eachCount())
        // One overlay is the map tiles and the other is the route.
        assertEquals(2, map.tileOverlays.size)
        assertTrue(LatLngBounds(start, end).contains(map.cameraPosition.target))

        // Tapping the oak's marker opens an info window with only its name. Tapping the window
        // requests ItemDetailActivity for item 103.
        map.clickMarker(map.markers.single { it.position == oak })
        assertEquals(listOf("Dąb „Bartek Widawski” w Łozinie"), AppDriver.texts(map.infoWindowView))
        map.clickInfoWindow()
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(ItemDetailActivity::class.java.name to 103, detail.component!!.className to detail.extras.itemId)

        // The menu's fan (photos, places) is open; the places button slides up the list of the trip's places.
        val fan = (trip.findViewById<View>(R.id.trip_menu_button).parent as ViewGroup).children().filter { it is ImageButton && it.id == View.NO_ID }
        // The fan is made of the ImageButtons without an id that sit beside the menu button. All
        // of them being shown means the fan is open.
        assertTrue(fan.all { it.isShown })
        fan[1].click()
        val places = mapFragment(trip).poiFragment
        AppDriver.idleUntil { places.view?.isShown == true && places.listView.childCount > 0 }
        // The places list holds the trip's three places, with Kiełczów's meadows listed first.
        assertEquals(3 to "Łęgi nad Widawą w Kiełczowie", places.listView.adapter!!.itemCount to AppDriver.texts(places.listView).first())
    }

    @Test
    fun tripNavigationLeadsToTheStartByGoogleMapsAndAlongTheTrip() {
        val trip = openBikeTrip()
        trip.findViewById<View>(R.id.by_google_navigation_button).click()
        location.simulateLocation(fix(51.15, 17.17))
        AppDriver.idleUntil()
        // Origin is the simulated fix and destination is the trip start, with each comma
        // URL-encoded as %2C.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=51.1455%2C17.179&origin=51.15%2C17.17",
            shadowOf(app).nextStartedActivity.dataString)

        trip.findViewById<View>(R.id.on_trip_navigation_button).click()
        // A fix right at the start puts the navigation panel in its on-trip state, showing the
        // full 10 km and a speed of 0 km/h.
        location.simulateLocation(fix(start.latitude, start.longitude))
        val panel = trip.findViewById<View>(R.id.navigation)
        AppDriver.idleUntil { AppDriver.texts(panel).size == 3 }
        assertEquals(listOf("Na trasie", "10 km", "0 km/h"), AppDriver.texts(panel))
        // Back first stops the navigation, then leaves the trip.
        assertEquals(listOf(false, true), listOf(1, 2).map { trip.onBackPressed(); trip.isFinishing })
    }

    @Test
    fun googleNavigationChosenWhileTheLocationIsOffStartsOnceAFixArrives() {
        // The provider is off when Google navigation is chosen, so no directions can start until
        // it is re-enabled and a fix arrives.
        location.setProviderEnabled(NETWORK_PROVIDER, false)
        val trip = openBikeTrip()
        trip.findViewById<View>(R.id.by_google_navigation_button).click()
        location.setProviderEnabled(NETWORK_PROVIDER, true)
        location.simulateLocation(fix(51.15, 17.17))
        AppDriver.idleUntil()
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=51.1455%2C17.179&origin=51.15%2C17.17",
            shadowOf(app).nextStartedActivity?.dataString)
    }

    @Test
    fun globalMapShowsPlacesAndRoutesATappedRoutesTripsAndFiltersPlaces() {
        intro.findViewById<View>(R.id.intro_map).performClick()
        val (screen, fragment) = globalMap()
        val map = fragment.mapView.map()
        // At rest the global map shows eight markers and two tile overlays.
        AppDriver.idleUntil { map.markers.size == 8 && map.tileOverlays.size == 2 }
        assertTrue(AppDriver.texts(screen.window.decorView).contains("Mapa"))

        map.clickMap(LatLng(51.16595, 17.1485)) // on the kayak trip's route
        val clouds = fragment.mapView.getCloudContainer()
        // Tapping on a route brings up one cloud naming the trip there. Clicking its first child
        // selects the trip and shows it in the pager.
        AppDriver.idleUntil { clouds.childCount == 1 }
        val cloud = clouds.getChildAt(0) as ViewGroup
        assertEquals(listOf(kayak), AppDriver.texts(cloud))
        cloud.getChildAt(0).click()
        AppDriver.idleUntil { kayak in AppDriver.texts(fragment.pagerView) }
        // Selecting the trip raises the overlay count from two to three.
        assertEquals(3, map.tileOverlays.size)
        fragment.pagerView.findViewById<RecyclerView>(R.id.list).getChildAt(0).click()
        val trip = shadowOf(app).nextStartedActivity
        // The pager's trip row requests TripDetailActivity for item 203.
        assertEquals(TripDetailActivity::class.java.name to 203, trip.component!!.className to trip.extras.itemId)

        screen.findViewById<View>(R.id.toolbar_sliding_panel_button).apply { performClick() }.click() // tapped twice quickly
        // The filter dialog is found through its fragment tag "TAG".
        val dialog = screen.supportFragmentManager.findFragmentByTag("TAG")!!.requireView()
        val categories = dialog.findViewById<RecyclerView>(R.id.category_list)
        AppDriver.idleUntil { categories.childCount == 3 }
        // Toggling the Zabytki checkbox and confirming leaves two markers: place 101 and the one
        // at 51.219, 17.148. The pager is then hidden.
        categories.children().single { "Zabytki" in AppDriver.texts(it) }.findViewById<View>(R.id.filter_parent_checkbox).click()
        dialog.findViewById<View>(R.id.confirm).click()
        AppDriver.idleUntil { map.markers.size == 2 }
        assertEquals(setOf(end, LatLng(51.219, 17.148)), map.markers.map { it.position }.toSet())
        assertEquals(false, fragment.pagerView.isShown)
        // Back unselects the trip before leaving.
        screen.onBackPressed()
        // After one back press the screen is still open and the selected trip's overlay is gone,
        // leaving two.
        assertEquals(false to 2, screen.isFinishing to map.tileOverlays.size)
    }

    @Test
    fun plannerListsItsPlacesAndTripsAndNavigatesThroughThePlaces() {
        listOf(101, 103, 201).forEach { PlannerManager.addToPlanner(it) } // as the detail screens' planner buttons do
        // The add calls take effect asynchronously, so the test waits for the planner count to
        // reach 3.
        AppDriver.idleUntil { PlannerManager.itemCountInPlaner().blockingFirst() == 3 }
        // The last known fix supplies both the distances shown and the origin of the navigation
        // URL.
        location.setLastKnownLocation(NETWORK_PROVIDER, fix(51.1, 17.0))
        intro.findViewById<View>(R.id.intro_planner).performClick()
        val planner = AppDriver.nextScreen<PlannerActivity>()
        val list = { planner.findViewById<RecyclerView>(R.id.list) }
        // Two rows, the two planned places; the planned trip appears under the second tab.
        AppDriver.idleUntil { list().childCount == 2 }
        val tabs = planner.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Atrakcje", "Trasy"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // Rows show name, locality and distance from the last known fix, nearest first: 19 km,
        // then 21 km.
        assertEquals(listOf("Dąb „Bartek Widawski” w Łozinie", "Łozina", "19 km", "Park pałacowy w Szczodrem", "Szczodre", "21 km"), AppDriver.texts(list()))
        val (map, navigate, tip) = listOf(R.id.map_icon, R.id.navigate, R.id.tip_view).map { planner.findViewById<View>(it) }
        assertTrue(listOf(map, navigate, tip).all { it.isShown })
        navigate.click()
        // The route runs from the last known fix to place 101, with place 103 as its waypoint.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=51.2085%2C17.2555&origin=51.1%2C17.0&waypoints=51.2032%2C17.2177",
            shadowOf(app).nextStartedActivity.dataString)
        tip.click()
        assertEquals(false, tip.isShown)

        // A row swiped aside leaves the list, not the planner.
        val rows = list()
        // The swipe runs at mid-height of the first row: DOWN at x 0, MOVEs in steps of a tenth of
        // the width, and UP at 1.1 widths, each 10 ms apart.
        val y = rows.getChildAt(0).let { it.top + it.height / 2f }
        (0..11).forEach { i -> rows.dispatchTouchEvent(MotionEvent.obtain(0, i * 10L, if (i == 0) ACTION_DOWN else if (i < 11) MotionEvent.ACTION_MOVE else MotionEvent.ACTION_UP, i * rows.width / 10f, y, 0)) }
        AppDriver.idleUntil(Duration.ofSeconds(1)) { rows.childCount == 1 }
        // The swiped oak row leaves the list, yet the planner still counts 3 items.
        assertEquals(listOf("Park pałacowy w Szczodrem", 3), listOf(AppDriver.texts(rows).first(), PlannerManager.itemCountInPlaner().blockingFirst()))

        tabs.getTabAt(1)!!.select()
        // The trips tab brings a new RecyclerView, so the test waits for a different instance
        // holding one row.
        AppDriver.idleUntil { list() !== rows && list().childCount == 1 }
        assertEquals(bike, AppDriver.texts(list()).first())
        map.performClick()
        val plannerMap = globalMap().second.mapView.map()
        // The map opened from the planner marks places 101 and 103; the oak is still there because
        // the swipe only removed it from the list.
        AppDriver.idleUntil { plannerMap.markers.map { it.position }.toSet() == setOf(end, oak) }
    }

    @Test
    fun heightProfileOfTheTripMapPicksARoutePointThatTheGlobalMapMarks() {
        // As a caller would: the profile of the selected trip's route, loaded and opened by the caller and touched
        // mid-way. The load comes after the subscription, as the emitter's latest state may be a later InProgress.
        val trip = openBikeTrip()
        val fragment = mapFragment(trip)
        // Only Loaded states are collected, so the first value seen is the loaded segment list.
        val loaded = fragment.viewModel.segmentEmitter.filter { it is ListScreenModel.Loaded }.test()
        fragment.viewModel.loadSegmentsByTripId(trip.intent.extras.itemId)
        AppDriver.idleUntil { loaded.valueCount() > 0 }
        val segments = loaded.values().first()
        // The route is every segment's points, joined in order.
        val route = (segments as ListScreenModel.Loaded).data.flatMap { it.points }
        val profile = fragment.withHeightProfile(route)
        var picked: LatLngAlt? = null
        profile.onPointSelected = { picked = it }
        profile.publicOpen()
        val chart = profile.heightProfile
        AppDriver.idleUntil { profile.isShown && chart.width > 0 }
        // A touch at the chart's horizontal middle must pick one route point that lies between
        // positions 10 and 20.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, chart.width / 2f, 0f, 0))
        val point = route.single { LatLngAlt(it.latitude, it.longitude, it.altitude) == picked }
        assertTrue(route.indexOf(point) in 10..20)

        intro.findViewById<View>(R.id.intro_map).performClick()
        val global = globalMap().second
        val map = global.mapView.map()
        AppDriver.idleUntil { map.markers.size == 8 }
        // Handing the picked point to the global map must add a marker there, as its last marker,
        // and centre the camera on it.
        global.onPointSelectedOnHeightProfile(picked!!)
        AppDriver.idleUntil()
        assertEquals(listOf(point.latLong, point.latLong), listOf(map.markers.last().position, map.cameraPosition.target))
    }
}
