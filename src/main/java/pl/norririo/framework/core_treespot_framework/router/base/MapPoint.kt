package pl.norririo.framework.core_treespot_framework.router.base

/** A point of a router segment. */
interface MapPoint {
    val latitude: Double
    val longitude: Double
    val elevation: Double
    val zoom: Int
    val id: Int
    val segmentId: Int
}
