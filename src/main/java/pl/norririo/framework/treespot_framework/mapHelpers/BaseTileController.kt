/*
 * Adds tile overlays to a map under tags and removes all of a tag's overlays at once; a tag may
 * hold several overlays.
 */
package pl.norririo.framework.treespot_framework.mapHelpers

import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import library.admistad.pl.map_library.ControlledMapView.ControlledMapView

class BaseTileController(private val mapView: ControlledMapView) : TileController {

    private val tiles = mutableMapOf<String, MutableList<TileOverlay>>()

    override fun addTile(options: TileOverlayOptions, tag: String) = mapView.runOnMap {
        tiles.getOrPut(tag) { mutableListOf() }.add(it.addTileOverlay(options))
    }

    override fun removeTile(tag: String): Boolean =
        tiles.remove(tag)?.onEach { it.remove() }?.isNotEmpty() == true
}
