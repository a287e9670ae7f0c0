package library.admistad.pl.map_library.ControlledMapView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import library.admistad.pl.map_library.Cloud.AbsCloudView

/**
 * A map in a view. Map jobs given before the map is ready wait for it; paddings are kept and put
 * on the map; one cloud at a time is shown above its point of the map.
 */
open class ControlledMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val mapView = MapView(context)
    private val cloudContainer = FrameLayout(context)
    private var map: GoogleMap? = null
    private val waitingActions = mutableListOf<(GoogleMap) -> Unit>()
    private val cameraIdleListeners = mutableListOf<() -> Unit>()
    private var mapPaddingTop = 0
    private var mapPaddingRight = 0
    private var mapPaddingBottom = 0
    private var lastCloud: Pair<LatLng, View>? = null

    init {
        addView(mapView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(cloudContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mapView.getMapAsync { googleMap ->
            map = googleMap
            googleMap.setOnCameraIdleListener {
                placeLastCloud(googleMap)
                cameraIdleListeners.forEach { it() }
            }
            waitingActions.forEach { it(googleMap) }
            waitingActions.clear()
        }
    }

    /** Runs [action] now if the map is ready, else once it is, in the order given. */
    fun runOnMap(action: (GoogleMap) -> Unit) {
        val ready = map
        if (ready != null) action(ready) else waitingActions.add(action)
    }

    fun addOnCameraIdleListener(listener: () -> Unit) {
        cameraIdleListeners.add(listener)
    }

    fun setMapPaddingTop(px: Int) {
        mapPaddingTop = px
        updateMapPadding()
    }

    fun setMapPaddingRight(px: Int) {
        mapPaddingRight = px
        updateMapPadding()
    }

    fun setMapPaddingBottom(px: Int) {
        mapPaddingBottom = px
        updateMapPadding()
    }

    private fun updateMapPadding() = runOnMap { it.setPadding(0, mapPaddingTop, mapPaddingRight, mapPaddingBottom) }

    /** The layer above the map that clouds are shown in. */
    fun getCloudContainer(): ViewGroup = cloudContainer

    /** Shows [cloud] with its bottom centre at [point], in place of the last cloud. */
    fun showCloud(point: LatLng, cloud: AbsCloudView<*>) {
        removeLastCloud()
        lastCloud = point to cloud.view
        cloudContainer.addView(cloud.view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        cloud.view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        runOnMap { placeLastCloud(it) }
    }

    fun removeLastCloud() {
        lastCloud?.let { cloudContainer.removeView(it.second) }
        lastCloud = null
    }

    private fun placeLastCloud(map: GoogleMap) {
        val (point, view) = lastCloud ?: return
        val screen = map.projection.toScreenLocation(point)
        view.translationX = screen.x - view.measuredWidth / 2f
        view.translationY = screen.y - view.measuredHeight.toFloat()
    }
}
