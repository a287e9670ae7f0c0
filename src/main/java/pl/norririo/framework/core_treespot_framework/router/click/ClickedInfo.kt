package pl.norririo.framework.core_treespot_framework.router.click

import com.google.android.gms.maps.model.LatLng

/** A tap on the routes: the segments near it and the point of them closest to it. */
data class ClickedInfo(val segmentIds: List<Int>, val closestPoint: LatLng)
