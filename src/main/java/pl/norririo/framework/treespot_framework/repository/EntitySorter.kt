package pl.norririo.framework.treespot_framework.repository

/** Sorts lists by the picked comparators: the first decides, the next ones break its ties. */
class EntitySorter<T> {

    @Volatile
    private var comparator: Comparator<T>? = null

    fun setSortComparators(comparators: MutableList<out Comparator<in T>>) {
        val picked = comparators.toList()
        comparator = if (picked.isEmpty()) null
        else Comparator { a, b -> picked.asSequence().map { it.compare(a, b) }.firstOrNull { it != 0 } ?: 0 }
    }

    /** The list as it came when no comparator is picked. */
    fun sort(list: MutableList<T>): List<T> = comparator?.let(list::sortedWith) ?: list
}
