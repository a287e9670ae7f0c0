/*
 * Formats distances given in metres, elevations, and durations in minutes as short display strings
 * with units. Negative distances become empty strings.
 */
package pl.norririo.framework.treespot_framework.formatter

import java.text.DecimalFormat

import kotlin.math.roundToInt

import pl.norririo.framework.core.R
import pl.norririo.framework.core.formatter.ValuesFormatter
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.units_library.time.Minute

object DefaultValuesFormatter : ValuesFormatter {
    override fun toDistanceString(value: Number): String {
        val distance = value.toDouble()
        val result = when {
            distance < 0 -> ""
            distance < 1000 -> "${distance.roundToInt()} m"
            // String.format gives one decimal with the default locale's separator, so 2345 gives
            // 2.3 km. From 10 km up, the rounded metres are divided as integers, so 15999 gives 15
            // km.
            distance < 10000 -> "${String.format("%.1f", (distance / 1000))} km"
            else -> "${distance.roundToInt() / 1000} km"
        }
        return result
    }

    override fun toPreciseDistanceString(value: Number): String {
        val distance = value.toDouble()
        // "#.#" drops a trailing zero, so 2000 gives 2 km and 2345 gives 2.3 km. From 50 km up,
        // only whole kilometres show, so 52600 gives 53 km.
        val oneDecimalFormat = DecimalFormat("#.#")
        val wholeNumberFormat = DecimalFormat("#")
        val result = when {
            distance < 0 -> ""
            distance < 1000 -> "${distance.roundToInt()} m"
            distance < 50000 -> "${oneDecimalFormat.format(distance / 1000)} km"
            else -> "${wholeNumberFormat.format(distance / 1000)} km"
        }
        return result
    }

    override fun toElevationStringFormat(value: Number): String {
        // toInt drops any fraction, so 123.9 gives 123 m before the localized suffix.
        return "${value.toInt()} m ${BaseTreespotApplication.getString(R.string.spec_npm)}"
    }

    override fun toDurationStringFormat(value: Minute): String {
        val hoursFormat = DecimalFormat("#.##")
        val hours = value.value / 60L
        val minutes = value.value - hours * 60
        var result: String
        // Exactly 60 minutes or fewer takes the else branch, which prints the Minute value through
        // its own string form. Above 60, hours come first and a zero remainder of minutes is left
        // out.
        if (value.value > 60) {
            result = "${hoursFormat.format(value.value / 60)} h"
            if (minutes > 0) {
                result += " $minutes min"
            }
        } else {
            result = "$value min"
        }
        return result
    }

}
