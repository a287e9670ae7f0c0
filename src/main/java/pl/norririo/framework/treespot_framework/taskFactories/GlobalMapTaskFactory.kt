package pl.norririo.framework.treespot_framework.taskFactories

import pl.norririo.framework.core_treespot_framework.router.style.DrawIngredient
import pl.norririo.framework.core_treespot_framework.router.style.RouterStylist
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractGlobalMapFragment
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

private typealias RouterTask = (RawSql?, (DrawIngredient) -> RouterStylist, AbstractGlobalMapFragment<*, *>) -> Unit

/** What the global map does for each task of its Bundle: each action paired with its GlobalMapTasks key. */
object GlobalMapTaskFactory {

    /** Draws the routes (those of the trips the query selects, or all), taps open a cloud of trips. */
    val prepareGlobalNavigationRouterTask: Pair<RouterTask, String> =
        { rawSql: RawSql?, stylist: (DrawIngredient) -> RouterStylist, fragment: AbstractGlobalMapFragment<*, *> ->
            fragment.prepareNavigationGlobalRouter(rawSql, stylist)
        } to GlobalMapTasks.PREAPARE_GLOBAL_NAVIGATION_ROUTER

    val prepareGlobalRouterTask: Pair<RouterTask, String> =
        { rawSql: RawSql?, stylist: (DrawIngredient) -> RouterStylist, fragment: AbstractGlobalMapFragment<*, *> ->
            fragment.prepareGlobalRouter(rawSql, stylist)
        } to GlobalMapTasks.PREAPARE_GLOBAL_GPX_ROUTER

    /** Shows the POIs of the fragment's default query (the places). */
    val defaultShowPoiTask: (AbstractGlobalMapFragment<*, *>) -> Unit = {
        it.loadPois()
        it.observePois()
    }

    val putPoisTask: Pair<(List<AbstractSimpleItem>, AbstractGlobalMapFragment<*, *>) -> Unit, String> =
        { pois: List<AbstractSimpleItem>, fragment: AbstractGlobalMapFragment<*, *> ->
            fragment.putPois(pois)
            fragment.observePois()
        } to GlobalMapTasks.PUT_POIS_AS_SIMPLE_ITEMS

    val loadPoisTask: Pair<(RawSql, AbstractGlobalMapFragment<*, *>) -> Unit, String> =
        { rawSql: RawSql, fragment: AbstractGlobalMapFragment<*, *> ->
            fragment.loadPois(rawSql)
            fragment.observePois()
        } to GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL

    /** The category filter narrows the default POIs; closing its dialog closes the trip panel. */
    val enablePoiFilterTask: Pair<(AbstractGlobalMapFragment<*, *>) -> Unit, String> =
        { fragment: AbstractGlobalMapFragment<*, *> ->
            fragment.loadAndObserveFilters(fragment.defaultPoiSqlBuilder)
            fragment.observeOnDialogDissmiss()
        } to GlobalMapTasks.ENABLE_POI_FILTER
}
