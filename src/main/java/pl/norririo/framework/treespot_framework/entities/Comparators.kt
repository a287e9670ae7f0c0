/*
 * Builds the named comparators that sorted lists offer, each wrapping a plain Comparator with a
 * sort option that carries its name. For the distance one, distances 500, -1 and 20 sort as 20,
 * 500, -1, since false sorts before true in the first key.
 */
package pl.norririo.framework.treespot_framework.entities

import java.text.Collator
import java.util.Locale
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionSortOption
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/**
 * compare is delegated to comparator unchanged; the name only labels the option that the sort UI
 * builds.
 */
internal fun <T> collectionComparator(name: String, comparator: Comparator<T>): CollectionComparator<T> =
    object : CollectionComparator<T>, Comparator<T> by comparator {
        override fun createCollectionSortOption() = CollectionSortOption(name)
    }

/** Nearest first; items of unknown distance (below 0) last. */
internal fun <T> distanceComparator(distance: (T) -> Long): CollectionComparator<T> =
    collectionComparator("distance", compareBy<T> { distance(it) < 0 }.thenBy(distance))

/** By name, in the order of Polish letters. */
internal fun <T : AbstractSimpleItem> nameComparator(): CollectionComparator<T> =
    collectionComparator("name", compareBy(Collator.getInstance(Locale("pl"))) { it.name })
