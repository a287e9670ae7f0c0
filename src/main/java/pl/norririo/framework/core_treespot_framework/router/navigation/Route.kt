package pl.norririo.framework.core_treespot_framework.router.navigation

import pl.norririo.framework.core_treespot_framework.router.RoutePoint

/** The points to follow, in order from start to end. */
class Route(val points: List<RoutePoint>)
