package library.admistad.pl.map_library.LayerPicker.Tile

import android.content.Context
import java.io.File

/**
 * The layers a user may pick for the map, by name in [tileNameList]. Offline tiles of a layer are
 * kept under [directory]/<name>; a relative directory is taken inside the app's files.
 */
open class DefaultTileFactory(context: Context, directory: String) {
    private val root = File(directory).let { if (it.isAbsolute) it else File(context.filesDir, directory) }

    val tileNameList: MutableList<String> = mutableListOf(OSM, OSM_CYCLEMAP, TERRAIN)

    open fun createDefaultTile(): Tile = createTerrainTile(OSM)

    /** The base layer [name], drawn under everything else on the map. */
    fun createTerrainTile(name: String): Tile = Tile(name, URLS.getValue(name), File(root, name))

    companion object {
        const val OSM = "OSM"
        const val OSM_CYCLEMAP = "OSM_CYCLEMAP"
        const val TERRAIN = "TERRAIN"

        private val URLS = mapOf(
            OSM to "https://tile.openstreetmap.org/{z}/{x}/{y}.png",
            OSM_CYCLEMAP to "https://a.tile-cyclosm.openstreetmap.fr/cyclosm/{z}/{x}/{y}.png",
            TERRAIN to "https://a.tile.opentopomap.org/{z}/{x}/{y}.png"
        )
    }
}
