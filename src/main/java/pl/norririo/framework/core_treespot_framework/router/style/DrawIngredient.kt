package pl.norririo.framework.core_treespot_framework.router.style

import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment

/** The segments to draw, from which a stylist is made. */
data class DrawIngredient(val segments: List<RouteSegment>)
