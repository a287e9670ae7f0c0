/*
 * Tile factory that drops the cycle map from the inherited tile names and makes the terrain tile
 * the default.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.map

import android.content.Context

import library.admistad.pl.map_library.LayerPicker.Tile.DefaultTileFactory
import library.admistad.pl.map_library.LayerPicker.Tile.Tile

open class DefaultTreespotTileFactory(context: Context, directory: String): DefaultTileFactory(context, directory) {

    init {
        // Runs after the base constructor, so it edits the list the base built.
        tileNameList.remove(OSM_CYCLEMAP)
    }

    override fun createDefaultTile(): Tile {
        return createTerrainTile(TERRAIN)
    }
}
