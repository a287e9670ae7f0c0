package pl.norririo.framework.core_treespot_framework.collectionSort

/** Finds, among the comparators a list offers, the one a picked sort option names. */
class CollectionComparatorManager<T>(private val comparators: List<CollectionComparator<T>>) {

    /** Null when no comparator gives [sortOption]. */
    fun getByCollectionSortOption(sortOption: CollectionSortOption): CollectionComparator<T>? =
        comparators.firstOrNull { it.createCollectionSortOption() == sortOption }
}
