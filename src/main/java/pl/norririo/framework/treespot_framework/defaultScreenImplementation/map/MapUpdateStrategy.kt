package pl.norririo.framework.treespot_framework.defaultScreenImplementation.map

/** What a map fits its camera to: nothing, the route segments (with or without animation) or the POIs. */
enum class MapUpdateStrategy { NONE, SEGMENTS, SEGMENTS_ANIMATED, POIS }
