package pl.norririo.framework.core_treespot_framework.router.navigation

/**
 * One navigation step: [currentDistance] is the distance in metres left along the route,
 * [currentSpeed] is in km/h.
 */
data class NavigationMessage(
    val currentDistance: Double,
    val currentSpeed: Int,
    val statusText: String
)
