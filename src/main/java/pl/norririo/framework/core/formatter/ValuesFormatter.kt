package pl.norririo.framework.core.formatter

import pl.norririo.library.units_library.time.Minute

/** Turns numbers into the texts the screens show. Distances and elevations are in metres. */
interface ValuesFormatter {
    fun toDistanceString(value: Number): String
    fun toPreciseDistanceString(value: Number): String
    fun toElevationStringFormat(value: Number): String
    fun toDurationStringFormat(value: Minute): String
}
