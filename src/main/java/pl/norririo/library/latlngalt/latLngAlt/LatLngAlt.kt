/*
 * A point with latitude, longitude and altitude; equality compares all three.
 */
package pl.norririo.library.latlngalt.latLngAlt

data class LatLngAlt(val latitude: Double, val longitude: Double, val altitude: Double)
