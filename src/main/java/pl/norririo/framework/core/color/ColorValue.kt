package pl.norririo.framework.core.color

/**
 * An ARGB colour with value equality, so equal styles can be told apart from different ones.
 */
data class ColorValue(val color: Int) {
    companion object {
        /**
         * [opaque] is for colours stored without an alpha channel (0xRRGGBB, as the database
         * keeps them): they get full alpha. Other colours are kept as they are.
         */
        fun fromColor(color: Int, opaque: Boolean) = ColorValue(if (opaque) color or 0xFF000000.toInt() else color)
    }
}
