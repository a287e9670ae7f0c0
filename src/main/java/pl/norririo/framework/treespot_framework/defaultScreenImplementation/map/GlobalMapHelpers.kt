package pl.norririo.framework.treespot_framework.defaultScreenImplementation.map

import android.graphics.Point
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.LatLng
import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import pl.norririo.framework.core_database.filterer.Filterer
import pl.norririo.framework.core_treespot_framework.router.RouterState
import pl.norririo.framework.core_treespot_framework.router.click.ClickedInfo
import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment
import pl.norririo.framework.core_treespot_framework.router.style.DrawIngredient
import pl.norririo.framework.core_treespot_framework.router.style.RouterStylist
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.sqlbuilder.filter.FilterBlock
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.view_utils_library.dip
import pl.norririo.treespot.core_framework.router.Router
import kotlin.math.hypot

// The pieces AbstractGlobalMapFragment wires together: router states, error logs, the segment tap and the POI stream.

/** The global map's POIs are the places. */
internal val defaultPoiSqlBuilderFilter: FilterBlock = { FilterOption.EQ(it, ItemType.PLACE) }

internal val prepareGlobalRouterFilter = Predicate<RouterState> { it is RouterState.Ready }
internal val prepareNavigationGlobalRouterFilter = prepareGlobalRouterFilter

internal fun AbstractGlobalMapFragment<*, *>.prepareGlobalRouterConsumer(
    globalStylistCreator: (DrawIngredient) -> RouterStylist,
    rawSql: RawSql?
) = Consumer<RouterState> { onRouterReady(globalStylistCreator, rawSql, (it as RouterState.Ready).router) }

internal fun AbstractGlobalMapFragment<*, *>.prepareNavigationGlobalRouterConsumer(
    globalStylistCreator: (DrawIngredient) -> RouterStylist,
    rawSql: RawSql?
) = prepareGlobalRouterConsumer(globalStylistCreator, rawSql)

private val logError = Consumer<Throwable> { it.printStackTrace() }
internal val prepareGlobalRouterErrorHandler = logError
internal val prepareNavigationGlobalRouterErrorHandler = logError
internal val segmentsErrorConsumer = logError
internal val observeClickedItemsErrorHandler: (Throwable) -> Unit = logError::accept
internal val observePoisErrorHandler: (Throwable) -> Unit = logError::accept
internal val observeOnDialogDissmissErrorHandler: (Throwable) -> Unit = logError::accept

/** The router keeps the segments the map draws, which [prepareRouterClickAction] matches taps against. */
internal fun drawAllSegmentsAction(segments: List<RouteSegment>): (Router) -> Unit = { it.drawnSegments = segments }

/** How far from a drawn segment a tap still picks it. */
private const val TAP_TOLERANCE_DP = 24

/**
 * A tap of the map picks the drawn segments near it, nearest first, and [fragment] loads their
 * trips into a cloud at the point of the nearest segment closest to the tap.
 */
internal fun prepareRouterClickAction(fragment: AbstractGlobalMapFragment<*, *>): (Router) -> Unit = { router ->
    val segments = router.drawnSegments
    fragment.mapView.runOnMap { map ->
        map.setOnMapClickListener { tap ->
            val at = map.projection.toScreenLocation(tap)
            val hits = segments.map { closestOn(it, map.projection, at) }
                .filter { it.second <= fragment.mapView.dip(TAP_TOLERANCE_DP) }
                .sortedBy { it.second }
            if (hits.isNotEmpty()) {
                fragment.loadTripsForCloudByClickInfo(ClickedInfo(hits.map { it.first.id }, hits[0].third))
            }
        }
    }
}

/** The segment, the distance from [at] to its line on screen (px) and the point of the line closest to [at]. */
private fun closestOn(segment: RouteSegment, projection: Projection, at: Point): Triple<RouteSegment, Double, LatLng> {
    val points = segment.points.map { it.latLong }
    val screen = points.map { projection.toScreenLocation(it) }
    return screen.indices.map { i ->
        val j = minOf(i + 1, screen.lastIndex)
        val dx = (screen[j].x - screen[i].x).toDouble()
        val dy = (screen[j].y - screen[i].y).toDouble()
        val t = if (dx == 0.0 && dy == 0.0) 0.0
        else (((at.x - screen[i].x) * dx + (at.y - screen[i].y) * dy) / (dx * dx + dy * dy)).coerceIn(0.0, 1.0)
        val distance = hypot(screen[i].x + t * dx - at.x, screen[i].y + t * dy - at.y)
        val point = LatLng(points[i].latitude + t * (points[j].latitude - points[i].latitude),
            points[i].longitude + t * (points[j].longitude - points[i].longitude))
        Triple(segment, distance, point)
    }.minBy { it.second }
}

/** The cloud of a tapped segment lists only trips (GPX segment ids are trip ids, which a place may share). */
internal val loadTripsForCloudByClickInfoCallback: (ItemSqlBuilder) -> ItemSqlBuilder =
    { builder -> builder.filterByType { FilterOption.EQ(it, ItemType.TRIP) } }

/** The POIs of a loaded list; nothing while they load or when the load failed. */
internal val <T : AbstractSimpleItem, P : AbstractSimpleItem> AbstractGlobalMapFragment<T, P>.observePoisListStream
    get() = Function<ListScreenModel<P>, ObservableSource<List<P>>> { it.getEntitiesStream() }

/** Puts the picked filter options on the POI query and loads the POIs again. */
internal fun AbstractGlobalMapFragment<*, *>.loadAndObserveFiltersConsumer(filteringStrategy: Filterer.OnDatabase) =
    Consumer<List<FilterOption>> { options ->
        filteringStrategy.addFilters(options)
        filteringStrategy.getFilteredBuilder { loadPois(it) }
    }
