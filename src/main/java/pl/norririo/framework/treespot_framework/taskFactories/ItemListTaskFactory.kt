package pl.norririo.framework.treespot_framework.taskFactories

import android.os.Bundle
import pl.norririo.framework.core.extensions.taskExists
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.extensions.getCategoryId
import pl.norririo.framework.treespot_framework.extensions.getCategoryType
import pl.norririo.framework.treespot_framework.extensions.getCategorydIds
import pl.norririo.framework.treespot_framework.staticFactories.fromCategoryIdsInItem

/** The tasks a list screen's extras carry, and the items each loads. */
object ItemListTaskFactory {

    object Tasks {
        /** The items of the extras' category type. */
        const val LOAD_BY_CATEGORY_TYPE = "LOAD_BY_CATEGORY_TYPE"

        /** The items in any of the extras' category ids. */
        const val LOAD_BY_CATEGORY_IDS = "LOAD_BY_CATEGORY_IDS"

        /** The items in the extras' category id (none or -1: all). */
        const val LOAD_BY_CATEGORY_ID = "LOAD_BY_CATEGORY_ID"
    }

    /**
     * Narrows a list's builder (AbstractSimpleItemListFragment.loadItems) as the task of [extras]
     * says. A category is matched among all categories of an item, in the column the category
     * filter of the filter panel uses, so a category picked there replaces it.
     */
    fun sqlBuilderCreator(extras: Bundle): ItemSqlBuilder.() -> ItemSqlBuilder = {
        when {
            extras.taskExists(Tasks.LOAD_BY_CATEGORY_ID) ->
                fromCategoryIdsInItem(listOfNotNull(extras.getCategoryId()?.takeIf { it > 0 }))?.let(::addFilterOption)
            extras.taskExists(Tasks.LOAD_BY_CATEGORY_IDS) -> fromCategoryIdsInItem(extras.getCategorydIds().orEmpty())?.let(::addFilterOption)
            extras.taskExists(Tasks.LOAD_BY_CATEGORY_TYPE) -> filterByType { extras.getCategoryType() }
        }
        this
    }
}
