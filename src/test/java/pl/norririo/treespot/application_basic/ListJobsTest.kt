/*
 * Covers the list screens: region articles, attraction and trip category lists, place and trip
 * lists with distance order, search, filters and the hand-off to the map, plus the category grid.
 * File-level helpers open a screen by tapping an id or a text, and shows polls a screen's texts
 * until a predicate holds, reporting the last texts seen if it gives up. all flattens a view tree
 * depth-first, the root first, and started reads the last activity request as its short class name
 * and item id. Assertions compare slices of the shown texts, using take and drop, because toolbar
 * and panel texts surround the rows.
 */
package pl.norririo.treespot.application_basic

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.NETWORK_PROVIDER
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.appyvet.materialrangebar.RangeBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import pl.norririo.framework.core.views.fullScreenAware.FullScreenAwareSlidingPanel
import pl.norririo.framework.core_treespot_framework.extensions.itemId
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.extensions.getRawSql
import pl.norririo.framework.treespot_framework.extensions.startWithCategoryType
import pl.norririo.library.animated_search_view_library.AnimatedSearchView
import pl.norririo.treespot.application_basic.screen.article.ArticleListActivity
import pl.norririo.treespot.application_basic.screen.listCategory.dialog.CategoryListActivity
import pl.norririo.treespot.application_basic.screen.listCategory.legacy.CategoryLegacyListActivity
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceListActivity
import pl.norririo.treespot.application_basic.screen.trip.list.TripListActivity
import pl.norririo.treespot.dobra_widawa_natura.AppDriver
import java.time.Duration
import pl.norririo.treespot.dobra_widawa_natura.R as AppR

/** Taps the view [id] and follows to the screen the app opens. */
internal fun <A : Activity> Activity.open(id: Int): A = findViewById<View>(id).performClick().let { AppDriver.nextScreen() }

/** Taps what shows [text] and follows to the screen the app opens. */
internal fun <A : Activity> Activity.open(text: String): A = AppDriver.tap(window.decorView, text).let { AppDriver.nextScreen() }

/** The texts the screen shows once [done] holds. */
internal fun Activity.shows(done: (List<String>) -> Boolean): List<String> {
    // Declared outside the polled lambda so the failure branch can still report the last texts
    // captured.
    var shown = emptyList<String>()
    try {
        // The predicate both refreshes shown and tests it, so when the wait ends shown holds the
        // texts that satisfied done.
        AppDriver.idleUntil(Duration.ofMillis(100)) { shown = AppDriver.texts(window.decorView); done(shown) }
    } catch (e: AssertionError) {
        // A timeout failure is rethrown as one naming the screen class and listing what it showed,
        // so a mismatch is readable.
        throw AssertionError("${javaClass.simpleName} shows $shown")
    }
    return shown
}

/** The views under this one, this one first. */
internal fun View.all(): Sequence<View> = sequenceOf(this) +
    ((this as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { group.getChildAt(it).all() } } ?: emptySequence())

/** The screen the app asked for last, not started: its class and the item it opens. */
internal fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    .let { it.component!!.shortClassName.substringAfterLast('.') to it.extras?.itemId }

/**
 * Every test starts from a fresh AppDriver.launch of the intro screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // a screen tall enough for every row of the lists
class ListJobsTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The intro's attractions tile opens the legacy category list for places.
     */
    private fun attractions() = AppDriver.launch().open<CategoryLegacyListActivity>(AppR.id.intro_attractions)

    @Test
    fun aboutTheRegionTileListsTheRegionsArticlesByWeight() {
        val articles = AppDriver.launch().open<ArticleListActivity>(AppR.id.intro_about_region)
        // The expected list is the title, then pairs of article title and date in the order shown.
        // The wait ends once at least 9 texts are present.
        assertEquals(listOf("O regionie", "Dolina Widawy – obszar Natura 2000", "2024-03-14 09:20", "Rzeka Widawa", "2024-02-02 14:05",
            "Ptaki łąk nad Widawą", "2023-11-20 08:45", "Dzieje pałacu w Szczodrem", "2023-09-05 12:00"), articles.shows { it.size >= 9 })
    }

    @Test
    fun attractionsShowRecommendedPlacesAndCategoriesThatOpenTheirPlaces() {
        val attractions = attractions()
        // Waiting for the last category name means the recommended section and every category are
        // on screen. The first four texts are the title, the section header, the recommended place
        // and its address; the last five are the counter and the category entries.
        val shown = attractions.shows { "Wypoczynek" in it }
        assertEquals(listOf("Atrakcje", "Polecane", "Park pałacowy w Szczodrem", "ul. Parkowa 1"), shown.take(4))
        assertEquals(listOf("1/4", "Wszystkie", "Przyroda", "Zabytki", "Wypoczynek"), shown.takeLast(5))
        AppDriver.tap(attractions.window.decorView, "Park pałacowy w Szczodrem")
        // Tapping the recommended place requests ItemDetailActivity for item 101.
        assertEquals("ItemDetailActivity" to 101, started())

        // Tapping a parent category shows its children on the same screen; the wait for "Łąki i
        // łęgi" ensures the child can be tapped.
        AppDriver.tap(attractions.window.decorView, "Przyroda")
        attractions.shows { "Łąki i łęgi" in it }
        val meadows = attractions.open<PlaceListActivity>("Łąki i łęgi")
        assertEquals(listOf("Łąki i łęgi", "Łęgi nad Widawą w Kiełczowie", "Kiełczów", "Łąki w Ligocie Pięknej", "Ligota Piękna"),
            meadows.shows { "Ligota Piękna" in it }.drop(1).take(5))
    }

    @Test
    fun tripsShowRecommendedTripsAndCategoriesThatOpenTheirTrips() {
        val trips = AppDriver.launch().open<CategoryLegacyListActivity>(AppR.id.intro_trips)
        val shown = trips.shows { "Szlaki kajakowe" in it }
        // Recommended trip rows show name, length and duration, in that order.
        assertEquals(listOf("Trasy", "Polecane", "Rowerem doliną Widawy: Kiełczów – Szczodre", "10 km", "1 h 15 min"), shown.take(5))
        assertEquals(listOf("Wszystkie", "Trasy rowerowe", "Trasy piesze", "Szlaki kajakowe"), shown.takeLast(4))
        AppDriver.tap(trips.window.decorView, "Rowerem doliną Widawy: Kiełczów – Szczodre")
        // Tapping the recommended trip requests TripDetailActivity for item 201.
        assertEquals("TripDetailActivity" to 201, started())

        val walks = trips.open<TripListActivity>("Trasy piesze")
        // Only one walking trip exists, so its three texts are followed directly by the filter
        // panel's label.
        assertEquals(listOf("Trasy piesze", "Pętla wokół Mirkowa", "6,6 km", "1 h 50 min", "Filtruj po kategorii"), walks.shows { "Pętla wokół Mirkowa" in it }.drop(1).take(5))
    }

    @Test
    fun placeListSortsByDistanceSearchesWithPolishLettersFoldedAndOpensTheMap() {
        // Permission and an enabled provider are set before the screens subscribe to the location,
        // so the list can order places by distance.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java)).apply { setProviderEnabled(NETWORK_PROVIDER, true) }
        val attractions = attractions().apply { shows { "ul. Parkowa 1" in it } } // its recommended places follow the user's location
        locations.simulateLocation(Location(NETWORK_PROVIDER).apply { latitude = 51.2; longitude = 17.21 }) // Łozina
        // shows { true } lets pending work on the category screen finish before the full list is
        // opened.
        val places = attractions.apply { shows { true } }.open<PlaceListActivity>(R.id.all_button)
        // Rows are ordered nearest first, with distances of 233 m and 645 m from the simulated
        // fix. drop(2) skips the two texts ahead of the first row.
        assertEquals(listOf("Przystań kajakowa w Łozinie", "Łozina", "233 m", "Dąb „Bartek Widawski” w Łozinie", "Łozina", "645 m",
            "Park pałacowy w Szczodrem"), places.shows { "233 m" in it }.drop(2).take(7))

        // The query has no Polish letters, yet "lozina" still matches "Łozina". The Szczodre park
        // row disappears, which the wait below checks.
        places.findViewById<AnimatedSearchView>(R.id.list_search_view).editText.setText("lozina")
        assertEquals(listOf("Przystań kajakowa w Łozinie", "Łozina", "233 m", "Dąb „Bartek Widawski” w Łozinie", "Łozina", "645 m",
            "Filtruj po kategorii"), places.shows { "Park pałacowy w Szczodrem" !in it }.drop(2).take(7))
        // The map button starts an activity without the test following it. The request is checked
        // for a GlobalMapActivity target, a task extra that loads places by raw SQL, and the query
        // arguments pl and PLACE.
        places.findViewById<View>(R.id.map_button).performClick()
        val map = shadowOf(app).nextStartedActivity
        assertEquals(listOf("GlobalMapActivity", "task:LOAD_POIS_FROM_RAW_SQL"), listOf(map.component!!.shortClassName.substringAfterLast('.'),
            map.extras!!.keySet().first { it.startsWith("task") }))
        assertEquals(listOf("pl", "PLACE"), map.extras.getRawSql().args)
    }

    @Test
    fun tripListSearchesByNameAndOpensATrip() {
        val trips = AppDriver.launch().open<CategoryLegacyListActivity>(AppR.id.intro_trips).open<TripListActivity>(R.id.all_button)
        assertEquals(listOf("Trasy", "Rowerem doliną Widawy: Kiełczów – Szczodre", "10 km", "1 h 15 min", "Pętla wokół Mirkowa", "6,6 km", "1 h 50 min",
            "Spływ Widawą z Łoziny do Wrocławia", "9,4 km", "3 h 30 min"), trips.shows { "3 h 30 min" in it }.drop(1).take(10))
        // "petla" matches "Pętla", so only the Mirków loop remains and is followed by the filter
        // label.
        trips.findViewById<AnimatedSearchView>(R.id.list_search_view).editText.setText("petla")
        assertEquals(listOf("Pętla wokół Mirkowa", "6,6 km", "1 h 50 min", "Filtruj po kategorii"),
            trips.shows { "Spływ Widawą z Łoziny do Wrocławia" !in it }.drop(2).take(4))
        AppDriver.tap(trips.window.decorView, "Pętla wokół Mirkowa")
        // Tapping the remaining row requests TripDetailActivity for item 202.
        assertEquals("TripDetailActivity" to 202, started())
    }

    @Test
    fun filterPanelNarrowsThePlacesToTheCategoriesPickedAndTheTripsToALengthRange() {
        val places = attractions().open<PlaceListActivity>(R.id.all_button).apply { shows { "Łozina" in it } }
        val panel = places.window.decorView.all().filterIsInstance<FullScreenAwareSlidingPanel>().first()
        // Each poll calls computeScroll to advance the panel's settling. The check is a substring
        // test, so "COLLAPSED HIDDEN" accepts either state name.
        fun panelIs(state: String) = AppDriver.idleUntil(Duration.ofMillis(20)) { panel.computeScroll(); panel.panelState.name in state }
        places.findViewById<View>(R.id.toolbar_sliding_panel_button).performClick()
        panelIs("EXPANDED")
        // The expanded panel shows its title, the category type, the filter label, the current
        // choice and the apply button.
        assertEquals(listOf("Filtry", "Atrakcje", "Filtruj po kategorii", "Dowolna kategoria", "Filtruj"), places.shows { true })
        AppDriver.tap(places.window.decorView, "Dowolna kategoria")
        // shows { true } first lets the dialog appear; the latest dialog's decor view is then
        // searched.
        val dialog = places.shows { true }.let { ShadowDialog.getLatestDialog().window!!.decorView }
        for (name in listOf("Przyroda", "Wypoczynek")) // all checked, as the list holds all categories
            // Walks up from the category name's view to the first ancestor holding a row checkbox
            // and clicks that checkbox. After Przyroda and Wypoczynek are toggled, only Zabytki is
            // still chosen.
            generateSequence(AppDriver.find(dialog, name)) { it.parent as View }.firstNotNullOf { it.findViewById<View>(R.id.filter_parent_checkbox) }.performClick()
        AppDriver.tap(dialog, "Gotowe")
        places.shows { "Zabytki" in it }
        AppDriver.tap(places.window.decorView, "Filtruj")
        panelIs("COLLAPSED HIDDEN")
        // Only the two monuments remain, followed by the filter label and the chosen category
        // name.
        assertEquals(listOf("Park pałacowy w Szczodrem", "Szczodre", "Kościół pw. św. Jadwigi w Domaszczynie", "Domaszczyn", "Filtruj po kategorii", "Zabytki"),
            places.shows { "Łozina" !in it }.drop(2).take(6))

        val trips = AppDriver.launch().open<CategoryLegacyListActivity>(AppR.id.intro_trips).open<TripListActivity>(R.id.all_button)
        // filterIsInstance is lazy, so the tree is walked only at first(), after the wait inside
        // apply has let the list and its panel load.
        val bar = trips.window.decorView.all().filterIsInstance<RangeBar>().apply { trips.shows { "Pętla wokół Mirkowa" in it } }.first()
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.width * 2f / 3, 1f, 0)) // pins on 0 and 10 km
        AppDriver.tap(trips.window.decorView, "Filtruj")
        // The wait needs both the bike trip gone and the range label shown, so the list has been
        // refiltered. Only the two trips under 10 km remain.
        assertEquals(listOf("Pętla wokół Mirkowa", "6,6 km", "1 h 50 min", "Spływ Widawą z Łoziny do Wrocławia", "9,4 km", "3 h 30 min"),
            trips.shows { "Rowerem doliną Widawy: Kiełczów – Szczodre" !in it && "Między 0 - 10" in it }.drop(2).take(6))
    }

    @Test
    fun categoryGridOpensAParentsChildrenInADialog() {
        // The category grid is started directly for place categories, not through an intro tile.
        AppDriver.launch().startWithCategoryType(CategoryType.PLACE, CategoryListActivity::class.java)
        val grid = AppDriver.nextScreen<CategoryListActivity>()
        assertEquals(listOf("Atrakcje", "Polecane", "Park pałacowy w Szczodrem", "ul. Parkowa 1"), grid.shows { "Wypoczynek" in it }.take(4))
        // Unlike the legacy list's "1/4", the grid's counter reads "1/7".
        assertEquals(listOf("1/7", "Wszystkie", "Przyroda", "Zabytki", "Wypoczynek"), grid.shows { true }.takeLast(5))
        AppDriver.tap(grid.window.decorView, "Przyroda")
        grid.shows { true }
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // The dialog shows the parent's name followed by its two children.
        assertEquals(listOf("Przyroda", "Łąki i łęgi", "Pomniki przyrody"), AppDriver.texts(dialog))
        AppDriver.tap(dialog, "Pomniki przyrody")
        // Picking a child opens the place list for it; drop(1) skips the first text before the
        // list's title.
        assertEquals(listOf("Pomniki przyrody", "Dąb „Bartek Widawski” w Łozinie", "Łozina"),
            AppDriver.nextScreen<PlaceListActivity>().shows { "Łozina" in it }.drop(1).take(3))
    }
}
