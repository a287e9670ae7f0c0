/*
 * Turns a list of map segments into drawing styles keyed by segment id, with one or more
 * SegmentStyle per segment. Each sealed subtype picks colours its own way: random, the route's
 * colour, a per-id colour array, a single colour, or a supplied map. All but the predefined one
 * write into the instance's shared map and return it, so entries from earlier calls stay unless
 * overwritten. Line type mostly comes from the router settings in the application's database
 * settings.
 */
package pl.norririo.framework.core_treespot_framework.router.style

import android.graphics.Color
import pl.norririo.framework.core.color.ColorValue
import pl.norririo.framework.core_database.configuration.LineType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment

sealed class RouterStylist {

    /**
     * Filled by generateSegmentStyles and returned as-is; it is never cleared, so a reused stylist
     * keeps ids from earlier segment lists.
     */
    val map: MutableMap<Int, List<SegmentStyle>> = HashMap()

    abstract fun generateSegmentStyles(segments: List<MapSegment>): Map<Int, List<SegmentStyle>>


    class TestStyling: RouterStylist() {
        override fun generateSegmentStyles(segments: List<MapSegment>): Map<Int, List<SegmentStyle>> {
            segments.forEach {
                // Each channel is 0..255 because Math.random is below 1; for example, 0.5 gives
                // 128. The second style reuses green as its red channel.
                val green = (256 * Math.random()).toInt()
                val blue = (256 * Math.random()).toInt()
                val firstColor = ColorValue.fromColor(Color.rgb((256 * Math.random()).toInt(), green, blue), false)
                val style1 = SegmentStyle(firstColor, 0, lineType = BaseTreespotApplication.settings.databaseSettings.routerSettings.lineStyle)
                val secondColor = ColorValue.fromColor(Color.rgb(green, green, blue), false)
                val style2 = SegmentStyle(secondColor, 0, lineType = BaseTreespotApplication.settings.databaseSettings.routerSettings.lineStyle)
                map[it.id] = listOf(style1, style2)
            }
            return map
        }
    }

    class BasicStyling : RouterStylist() {
        override fun generateSegmentStyles(segments: List<MapSegment>): Map<Int, List<SegmentStyle>> {
            segments.forEach {
                // Only a RouteSegment carries its own colour; any other segment is drawn black.
                val color = if (it is RouteSegment) it.color else Color.BLACK
                val style = SegmentStyle(ColorValue.fromColor(color, true), 0, lineType = BaseTreespotApplication.settings.databaseSettings.routerSettings.lineStyle)
                map[it.id] = listOf(style)
            }
            return map
        }
    }

    data class ParamStyling(private val paramMap: Map<Int, IntArray>, val width: Float = 2f, private val disableSameColorsInSegment: Boolean = false, val showIfNoParam: Boolean = true): RouterStylist() {
        override fun generateSegmentStyles(segments: List<MapSegment>): Map<Int, List<SegmentStyle>> {
            segments.forEach {
                // One style is made per colour in the id's array, so an empty array gives an empty
                // style list.
                val paramArray = paramMap[it.id]
                if (paramArray != null) {
                    // a set drops styles that repeat within the segment
                    val collection: MutableCollection<SegmentStyle> = if (disableSameColorsInSegment) HashSet() else ArrayList()
                    paramArray.forEach { color ->
                        collection.add(SegmentStyle(ColorValue.fromColor(color, true), 0, width, BaseTreespotApplication.settings.databaseSettings.routerSettings.lineStyle))
                    }
                    map[it.id] = collection.toList()
                }
                else if (showIfNoParam) {
                    val styles = mutableListOf<SegmentStyle>()
                    styles.add(SegmentStyle(ColorValue.fromColor(Color.argb(120,255,255,255), false), 0, lineType = BaseTreespotApplication.settings.databaseSettings.routerSettings.lineStyle))
                    map[it.id] = styles
                }
            }
            return map
        }
    }

    data class OneColorStyling(private val selectedColor: Int, private val width: Float = 4f): RouterStylist() {
        override fun generateSegmentStyles(segments: List<MapSegment>): Map<Int, List<SegmentStyle>> {
            segments.forEach {
                // Width and line type are fixed here rather than taken from the router settings.
                map[it.id] = listOf(SegmentStyle(ColorValue.fromColor(selectedColor, false), 0, width, LineType.NORMAL))
            }
            return map
        }
    }

    data class PredefinedStylist(private val styleMap: Map<Int, List<SegmentStyle>>): RouterStylist() {
        override fun generateSegmentStyles(segments: List<MapSegment>): Map<Int, List<SegmentStyle>> {
            // Ignores the segments and the shared map; duplicate styles per id are dropped,
            // keeping first occurrences in their order.
            return styleMap.mapValues { it.value.toSet().toList() }
        }
    }

}
