/*
 * Supplies a trip and its segments for selectWithLoader, which calls both off the main thread;
 * implementations must be Parcelable.
 */
package pl.norririo.framework.treespot_framework.mapHelpers.selectors

import android.os.Parcelable
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

interface TripSelectorLoader<T : AbstractSimpleItem> : Parcelable {

    fun loadSegments(): List<MapSegment>

    fun loadTrip(): T
}
