package library.admistad.pl.map_library.Clustering

import android.content.Context
import android.graphics.Color

/** Colours of cluster icons; sizes are in dp, drawn at [density]. */
class IconStyle private constructor(
    val clusterBackgroundColor: Int,
    val clusterTextColor: Int,
    val clusterStrokeColor: Int,
    val density: Float
) {
    class Builder(context: Context?) {
        private val density = context?.resources?.displayMetrics?.density ?: 1f
        private var backgroundColor = Color.DKGRAY
        private var textColor = Color.WHITE
        private var strokeColor = Color.WHITE

        fun setClusterBackgroundColor(color: Int) = apply { backgroundColor = color }

        fun setClusterTextColor(color: Int) = apply { textColor = color }

        fun setClusterStrokeColor(color: Int) = apply { strokeColor = color }

        fun build() = IconStyle(backgroundColor, textColor, strokeColor, density)
    }
}
