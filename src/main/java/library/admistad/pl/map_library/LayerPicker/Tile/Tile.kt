package library.admistad.pl.map_library.LayerPicker.Tile

import com.google.android.gms.maps.model.TileProvider
import java.io.File
import java.io.IOException
import java.net.URL
import com.google.android.gms.maps.model.Tile as MapTile

/**
 * A map layer, put on the map as a tile overlay: 256 px tiles from [urlTemplate] ({z}, {x}, {y}),
 * read first from [directory]/z/x/y.png where they were saved for offline use.
 */
open class Tile(val name: String, val urlTemplate: String, val directory: File) : TileProvider {

    fun url(x: Int, y: Int, zoom: Int) = urlTemplate.replace("{z}", "$zoom").replace("{x}", "$x").replace("{y}", "$y")

    fun file(x: Int, y: Int, zoom: Int) = File(directory, "$zoom/$x/$y.png")

    override fun getTile(x: Int, y: Int, zoom: Int): MapTile = try {
        val file = file(x, y, zoom)
        val bytes = if (file.exists()) file.readBytes() else URL(url(x, y, zoom)).openConnection().run {
            // Tile servers turn away requests that don't say who makes them.
            setRequestProperty("User-Agent", "map_library")
            getInputStream().use { it.readBytes() }
        }
        MapTile(256, 256, bytes)
    } catch (e: IOException) {
        TileProvider.NO_TILE
    }
}
