/*
 * Extensions that format distances and durations with the settings' values formatter, and convert
 * between Android's Location, LatLngAlt, MapPoint and Google's LatLng.
 */
package pl.norririo.framework.core_treespot_framework.extensions

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.base.MapPoint
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt
import pl.norririo.library.units_library.time.Minute

/** A distance in metres as the settings' values formatter writes it. */
fun Number.toDistanceStringFormat(): String = BaseTreespotApplication.settings.valuesFormatter.toDistanceString(this)

/**
 * The formatter is read from BaseTreespotApplication.settings on each call.
 */
fun Minute.toDurationStringFormat(): String = BaseTreespotApplication.settings.valuesFormatter.toDurationStringFormat(this)

/**
 * The altitude is dropped.
 */
fun LatLngAlt.toLatLng(): LatLng = LatLng(latitude, longitude)

fun MapPoint.toLatLng(): LatLng = LatLng(latitude, longitude)

/**
 * The altitude is kept as the Location gives it; Android reports 0.0 when the fix has no altitude.
 */
fun Location.toLatLngAlt(): LatLngAlt = LatLngAlt(latitude, longitude, altitude)
