/*
 * Serves map tiles stored as PNG assets under folder/zoom/x/y.png, keeping each tile's bytes in an
 * in-memory cache keyed by asset path. loadTilesFromAssets walks the whole asset tree up front to
 * fill the cache. getTile, the TileProvider entry point, returns a cached tile or reads the asset
 * on first request and stores it. Both paths copy the stream into a byte array through createTile
 * and readBytes.
 */
package pl.norririo.framework.treespot_framework.mapHelpers

import android.content.Context
import android.content.res.AssetManager

import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap

class CustomTileProvider(
    private val context: Context,
    private val folder: String
) : TileProvider {
    /**
     * The key is the full asset path; a concurrent map lets getTile calls from several threads
     * read and fill it at once.
     */
    private val tiles = ConcurrentHashMap<String, Tile>()

    /**
     * Every Tile is declared 512 by 512 pixels, and the PNG's real size is never checked.
     */
    private val SIZE = 512

    // Assets are laid out as folder/zoom/x/y.png; any read error stops the whole load
    fun loadTilesFromAssets() {
        val assetsManager: AssetManager = context.assets
        var input: InputStream? = null
        try {
            val zoomNames = assetsManager.list(folder)
            zoomNames.forEach { zoomName ->
                val zInputDir = folder + File.separator + zoomName
                val xNames = assetsManager.list(zInputDir)
                xNames.forEach { xName ->
                    val xInputDir = zInputDir + File.separator + xName
                    val yNames = assetsManager.list(xInputDir)
                    yNames.forEach { yName ->
                        val yInputDir = xInputDir + File.separator + yName
                        input = assetsManager.open(yInputDir)
                        tiles[yInputDir] = Tile(SIZE, SIZE, createTile(input!!))
                        input?.close()

                        val x = xName.toInt()
                        // Strips the extension: "12.png" splits into ["12", "png"] and gives 12.
                        val y = yName.split('.').dropLastWhile { it.isEmpty() }.toTypedArray()[0].toInt()
                        val zoom = zoomName.toInt()
                        // With plain integer names, the key getTile builds matches the one just
                        // stored, so this call only hits the cache.
                        getTile(x, y, zoom)
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        var input: InputStream? = null
        val fileName = folder + File.separator + zoom + File.separator + x + File.separator + y + ".png"
        if (tiles.containsKey(fileName)) {
            return tiles[fileName]
        }
        try {
            input = context.assets.open(fileName)
            tiles[fileName] = Tile(SIZE, SIZE, createTile(input))
            input.close()

            return tiles[fileName]
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // Reached when the asset is missing or unreadable, so the map gets no tile for that x, y
        // and zoom.
        return null
    }

    private fun createTile(input: InputStream): ByteArray {
        val outputStream = ByteArrayOutputStream()
        input.readBytes(outputStream)
        return outputStream.toByteArray()
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, and returns the total count, which
     * createTile ignores.
     */
    private fun InputStream.readBytes(out: OutputStream): Long {
        var byteCount: Long = 0
        val buffer = ByteArray(4096)
        while (true) {
            val bytes = read(buffer)
            if (bytes == -1) break
            out.write(buffer, 0, bytes)
            byteCount += bytes
        }
        return byteCount
    }
}
