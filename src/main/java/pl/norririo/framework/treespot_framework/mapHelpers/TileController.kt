package pl.norririo.framework.treespot_framework.mapHelpers

import com.google.android.gms.maps.model.TileOverlayOptions

/** Tile overlays of a map, put on and taken off by tag. */
interface TileController {

    /** Adds an overlay under [tag]; overlays already under it stay. */
    fun addTile(options: TileOverlayOptions, tag: String)

    /** Removes the overlays under [tag]; true when there were any. */
    fun removeTile(tag: String): Boolean
}
