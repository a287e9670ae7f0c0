/*
 * Moves a ControlledMapView's camera to POIs, route segments, navigation points, single items,
 * positions or coordinate lists. Each moveTo method asks an abstract create method, implemented by
 * a subclass, for a SafeCameraUpdate. It stores that update in lastCameraUpdate and hands it to
 * move, which applies it inside mapView.runOnMap. The first update applied is never animated, and
 * moveToLastUpdate can replay the stored update later.
 */
package pl.norririo.framework.treespot_framework.mapHelpers

import androidx.lifecycle.LifecycleOwner

import com.google.android.gms.maps.model.LatLng

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import library.admistad.pl.map_library.CameraUpdate.CameraUpdateCreator
import library.admistad.pl.map_library.CameraUpdate.SafeCameraUpdate
import library.admistad.pl.map_library.CameraUpdate.safeUpdate
import library.admistad.pl.map_library.ControlledMapView.ControlledMapView

import pl.norririo.framework.core.extensions.releaseOnDestroy
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

abstract class MapPositionUpdater<P : AbstractSimpleItem>(
    protected val strategy: List<MapUpdateStrategy>,
    protected val mapView: ControlledMapView
) {
    protected val creator: CameraUpdateCreator = BaseTreespotApplication.cameraUpdateCreator
    /**
     * Starts as the application default; moveToLastUpdate treats an update equal to that default
     * as meaning nothing has been stored yet.
     */
    var lastCameraUpdate: SafeCameraUpdate = BaseTreespotApplication.defaultCameraUpdate
    /**
     * Cleared by move once the map has applied an update, so only the first applied update ignores
     * the animate request.
     */
    protected var firstUpdateInvoke = true

    /**
     * The pair from createPoisUpdate carries the update and whether to animate; a null update
     * leaves lastCameraUpdate and the camera untouched.
     */
    fun moveToPois(items: List<P>, strategy: List<MapUpdateStrategy> = this.strategy) {
        println("pois strategy ${this.strategy.firstOrNull()?.name}")
        createPoisUpdate(items, strategy).let{
            if (it.first != null) {
                lastCameraUpdate = it.first!!
                move(lastCameraUpdate, it.second)
            }
        }
    }

    fun moveToSegments(segments: List<MapSegment>, strategy: List<MapUpdateStrategy> = this.strategy) {
        createSegmentsUpdate(segments, strategy).let{
            if (it.first != null) {
                lastCameraUpdate = it.first!!
                move(lastCameraUpdate, it.second)
            }
        }
    }

    fun moveToNavigationPoints(points: Pair<LatLng, LatLng>, strategy: List<MapUpdateStrategy> = this.strategy) {
        createNavigationPointsZoomUpdate(points, strategy).let{
            if (it.first != null) {
                lastCameraUpdate = it.first!!
                move(lastCameraUpdate, it.second)
            }
        }
    }

    fun moveToItem(item: P, animate: Boolean) {
        createItemZoomUpdate(item)?.let {
            lastCameraUpdate = it
            move(lastCameraUpdate, animate)
        }
    }

    /**
     * The default forcedZoom of -1F is passed unchanged to createPositionZoomUpdate, which decides
     * how to use it.
     */
    fun moveToPosition(latLng: LatLng, animate: Boolean, forcedZoom: Float = -1F) {
        lastCameraUpdate = createPositionZoomUpdate(latLng, forcedZoom)
        move(lastCameraUpdate, animate)
    }

    fun moveToLatLngs(latLngs: List<LatLng>, margin: Int, animate: Boolean) {
        lastCameraUpdate = createLatLngsUpdate(latLngs, margin)
        move(lastCameraUpdate, animate)
    }

    fun moveToLastUpdate(animate: Boolean) {
        if (lastCameraUpdate != BaseTreespotApplication.defaultCameraUpdate) {
            move(lastCameraUpdate, animate)
        }
    }

    /**
     * Each emitted item is zoomed to with animation on the main thread, and the subscription is
     * passed to releaseOnDestroy with the owner.
     */
    fun attachItemToZoomEmitter(emitter: Observable<P>, lifecycleOwner: LifecycleOwner) {
        emitter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                moveToItem(it, true)
            }.releaseOnDestroy(lifecycleOwner)
    }

    protected open fun move(cameraUpdate: SafeCameraUpdate, animate: Boolean) {
        mapView.runOnMap {
            // Example: a first call with animate true still jumps, because firstUpdateInvoke is
            // true; later calls animate as asked.
            it.safeUpdate(cameraUpdate, animate && !firstUpdateInvoke)
            firstUpdateInvoke = false
        }
    }

    /**
     * Returns a nullable update plus the animate flag to use; returning null makes moveToPois do
     * nothing.
     */
    protected abstract fun createPoisUpdate(
        items: List<P>,
        strategy: List<MapUpdateStrategy>
    ): Pair<SafeCameraUpdate?, Boolean>

    protected abstract fun createSegmentsUpdate(
        segments: List<MapSegment>,
        strategy: List<MapUpdateStrategy>
    ): Pair<SafeCameraUpdate?, Boolean>

    protected abstract fun createPositionZoomUpdate(
        position: LatLng,
        forcedZoom: Float
    ): SafeCameraUpdate

    /**
     * A null result makes moveToItem skip both storing and moving.
     */
    protected abstract fun createItemZoomUpdate(item: P): SafeCameraUpdate?

    protected abstract fun createLatLngsUpdate(latLngs: List<LatLng>, margin: Int): SafeCameraUpdate

    protected abstract fun createNavigationPointsZoomUpdate(
        points: Pair<LatLng, LatLng>,
        strategy: List<MapUpdateStrategy>
    ): Pair<SafeCameraUpdate?, Boolean>
}
