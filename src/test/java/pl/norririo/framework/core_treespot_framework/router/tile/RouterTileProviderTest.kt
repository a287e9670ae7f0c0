/*
 * Checks that RouterTileProvider paints a route segment only into the map tiles the segment
 * crosses, and that it uses the stylist's colour rather than the segment's own. Tiles the segment
 * misses get TileProvider.NO_TILE. Native graphics mode is needed so that the encoded tile bytes
 * can be decoded back into a bitmap and its pixels read.
 */
package pl.norririo.framework.core_treespot_framework.router.tile

import android.graphics.BitmapFactory
import android.graphics.Color
import com.google.android.gms.maps.model.TileProvider
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import pl.norririo.framework.core_treespot_framework.router.RoutePoint
import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment
import pl.norririo.framework.core_treespot_framework.router.style.RouterStylist

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RouterTileProviderTest {

    @Test
    fun drawsASegmentIntoTheTilesItCrossesOnly() {
        // Along latitude 51.2 from longitude 17.0 to 17.9: at zoom 10 tiles x 560..562 of row y 341.
        val segment = RouteSegment(7, listOf(RoutePoint(51.2, 17.0, id = 1), RoutePoint(51.2, 17.9, id = 2)), Color.BLUE)
        // The segment itself is blue and the stylist is red, so finding red pixels proves that the
        // stylist's colour wins.
        val provider = RouterTileProvider(listOf(segment), RouterStylist.OneColorStyling(Color.RED, 4f))

        for (x in 560..562) {
            val tile = provider.getTile(x, 341, 10)
            assertNotSame(TileProvider.NO_TILE, tile)
            val bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.size)
            // The middle column is scanned top to bottom, so the horizontal line is found wherever
            // latitude 51.2 falls in the tile's height.
            assertTrue((0 until 256).any { bitmap.getPixel(128, it) == Color.RED })
        }
        // Tile 563 lies past the segment's east end and row 343 lies off its row, so neither gets
        // a tile.
        assertSame(TileProvider.NO_TILE, provider.getTile(563, 341, 10))
        assertSame(TileProvider.NO_TILE, provider.getTile(561, 343, 10))
    }
}
