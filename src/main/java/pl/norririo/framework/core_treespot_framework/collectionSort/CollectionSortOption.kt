package pl.norririo.framework.core_treespot_framework.collectionSort

/** A way of sorting a list that a user picks, by [name]. */
data class CollectionSortOption(val name: String)
