/*
 * Holds how one segment line is drawn: colour, background colour, width and line type.
 */
package pl.norririo.framework.core_treespot_framework.router.style

import pl.norririo.framework.core.color.ColorValue
import pl.norririo.framework.core_database.configuration.LineType

data class SegmentStyle(val color: ColorValue, val backgroundColor: Int, val width: Float = 2f, val lineType: LineType)
