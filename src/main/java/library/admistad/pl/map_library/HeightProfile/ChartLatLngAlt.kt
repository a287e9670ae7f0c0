package library.admistad.pl.map_library.HeightProfile

/** A route point of the height profile; altitude in metres. */
data class ChartLatLngAlt(val latitude: Double, val longitude: Double, val altitude: Double)
