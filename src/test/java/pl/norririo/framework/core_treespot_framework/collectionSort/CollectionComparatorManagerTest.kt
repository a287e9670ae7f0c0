package pl.norririo.framework.core_treespot_framework.collectionSort

import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CollectionComparatorManagerTest {

    private fun comparator(name: String, order: Comparator<String>) = object : CollectionComparator<String> {
        override fun compare(a: String, b: String) = order.compare(a, b)
        override fun createCollectionSortOption() = CollectionSortOption(name)
    }

    @Test
    fun thePickedSortOptionGivesTheComparatorThatCreatesIt() {
        val byLength = comparator("length", compareBy { it.length })
        val byName = comparator("name", naturalOrder())
        val manager = CollectionComparatorManager(listOf(byLength, byName))

        assertSame(byName, manager.getByCollectionSortOption(CollectionSortOption("name")))
        assertSame(byLength, manager.getByCollectionSortOption(byLength.createCollectionSortOption()))
        assertNull(manager.getByCollectionSortOption(CollectionSortOption("distance")))
    }
}
