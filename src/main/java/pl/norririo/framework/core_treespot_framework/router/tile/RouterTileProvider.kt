/*
 * Renders route segments as map tiles. mercator turns latitude and longitude into world pixels,
 * and project shifts them into one tile's pixels. getTile keeps each segment that has a piece near
 * the tile, strokes it once for each of its styles and returns the PNG bytes. The styles and the
 * widest line width are fixed at construction.
 */
package pl.norririo.framework.core_treespot_framework.router.tile

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.core_treespot_framework.router.style.RouterStylist
import java.io.ByteArrayOutputStream
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.tan

/** Web Mercator: the point's position on a square world [worldSize] wide (x east, y south). */
internal fun mercator(latitude: Double, longitude: Double, worldSize: Double): Pair<Double, Double> {
    // Degrees to radians; latitude 0 and longitude 0 land at (worldSize/2, worldSize/2), the
    // middle of the world.
    val lat = latitude * PI / 180
    return (longitude + 180) / 360 * worldSize to (1 - ln(tan(lat) + 1 / cos(lat)) / PI) / 2 * worldSize
}

/**
 * Draws [segments] into map tiles (256 px PNGs) with the styles [stylist] gives each: for each style
 * its background (when not 0) under a line of its colour and width. Tiles no segment crosses are
 * [TileProvider.NO_TILE].
 */
class RouterTileProvider(private val segments: List<MapSegment>, stylist: RouterStylist) : TileProvider {

    /**
     * Segment id to its styles; a segment with no entry is traced but draws nothing.
     */
    private val styles = stylist.generateSegmentStyles(segments)
    /**
     * 0 when there are no styles, which leaves the area the bare 256 px square.
     */
    private val maxWidth = styles.values.flatten().maxOfOrNull { it.width } ?: 0f

    override fun getTile(x: Int, y: Int, zoom: Int): Tile {
        // The tile, widened by the widest line.
        val area = RectF(-maxWidth, -maxWidth, SIZE + maxWidth, SIZE + maxWidth)
        val paths = segments.mapNotNull { segment ->
            val pixels = segment.points.map { project(it.latitude, it.longitude, x, y, zoom) }
            // Tests each piece's bounding box against the widened area, so a line whose centre
            // passes just outside the tile still draws its edge; a segment of one point has no
            // pieces and is never drawn.
            val crosses = pixels.zipWithNext().any { (a, b) ->
                RectF.intersects(area, RectF(minOf(a.x, b.x), minOf(a.y, b.y), maxOf(a.x, b.x), maxOf(a.y, b.y)))
            }
            if (!crosses) return@mapNotNull null
            segment to Path().apply {
                pixels.forEachIndexed { i, p -> if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y) }
            }
        }
        // Lets the map skip empty tiles instead of decoding a blank PNG.
        if (paths.isEmpty()) return TileProvider.NO_TILE
        val bitmap = Bitmap.createBitmap(SIZE.toInt(), SIZE.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        paths.forEach { (segment, path) ->
            styles[segment.id].orEmpty().forEach { style ->
                if (style.backgroundColor != 0) {
                    paint.color = style.backgroundColor
                    // The background is 3 px wider than the line; width 4 gives 7 px, a 1.5 px
                    // halo on each side.
                    paint.strokeWidth = style.width + 2 * BACKGROUND_MARGIN
                    canvas.drawPath(path, paint)
                }
                paint.color = style.color.color
                paint.strokeWidth = style.width
                canvas.drawPath(path, paint)
            }
        }
        val png = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
        bitmap.recycle()
        return Tile(SIZE.toInt(), SIZE.toInt(), png.toByteArray())
    }

    /** The point in pixels of tile [x], [y] at [zoom]. */
    private fun project(latitude: Double, longitude: Double, x: Int, y: Int, zoom: Int): PointF =
        mercator(latitude, longitude, SIZE * (1L shl zoom).toDouble()).let { (px, py) -> PointF((px - x * SIZE).toFloat(), (py - y * SIZE).toFloat()) }

    private companion object {
        /**
         * At zoom z the world is 256·2^z px wide; zoom 1 gives 512, and tile (1, 0) subtracts 256
         * from x.
         */
        const val SIZE = 256f
        const val BACKGROUND_MARGIN = 1.5f
    }
}
