package pl.norririo.framework.core_treespot_framework.collectionSort

/** Sorts a collection one way; [createCollectionSortOption] gives the option that picks it. */
interface CollectionComparator<T> : Comparator<T> {
    fun createCollectionSortOption(): CollectionSortOption
}
