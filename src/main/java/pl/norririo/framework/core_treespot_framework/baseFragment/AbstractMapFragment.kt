package pl.norririo.framework.core_treespot_framework.baseFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.model.TileOverlayOptions
import library.admistad.pl.map_library.ControlledMapView.ControlledMapView
import library.admistad.pl.map_library.LayerPicker.Tile.DefaultTileFactory
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.library.state.ResponseState

/**
 * A map screen: [coreInflater] builds [layoutId], whose root ViewGroup gets the map of
 * [baseMapLayoutId] (a layout whose root is a ControlledMapView) as its bottom child. The map shows
 * the default layer of [tileFactory], offline tiles read from [offlineMapsPath].
 */
abstract class AbstractMapFragment : ArgumentProcessorFragment() {

    abstract val baseMapLayoutId: Int

    /** Inside the app's files, where DOWNLOAD_MAP_TASK keeps the offline tiles. */
    open val offlineMapsPath = FileType.OFFLINE_MAPS.directoryName

    open val tileFactory: DefaultTileFactory by lazy { DefaultTileFactory(requireContext(), offlineMapsPath) }

    val coreInflater by lazy { CoreInflater(context) }

    lateinit var mapView: ControlledMapView
        private set

    private var compassVisible = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val screen = coreInflater.inflate(layoutId)
        val main = coreInflater.mainView as ViewGroup
        mapView = inflater.inflate(baseMapLayoutId, main, false) as ControlledMapView
        main.addView(mapView, 0)
        return screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDefaultMapPaddings(mapView)
        mapView.runOnMap { map ->
            map.addTileOverlay(TileOverlayOptions().tileProvider(tileFactory.createDefaultTile()))
            // Google Maps shows its compass while the map is rotated or tilted.
            mapView.addOnCameraIdleListener {
                val visible = map.cameraPosition.run { bearing != 0f || tilt != 0f }
                if (visible != compassVisible) {
                    compassVisible = visible
                    onCompassVisiblityChanged(visible)
                }
            }
        }
    }

    /** Called with the map view once it is created. */
    open fun setDefaultMapPaddings(mapView: ControlledMapView) {}

    open fun onCompassVisiblityChanged(compassVisible: Boolean) {}

    /** What the map shows has loaded: the screen stops showing it loads. */
    fun onMapContentReady() = forceActivityState(ResponseState.SUCCESS)
}
