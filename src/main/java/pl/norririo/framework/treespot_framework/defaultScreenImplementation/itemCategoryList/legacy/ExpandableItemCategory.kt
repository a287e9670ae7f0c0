/*
 * Wraps a category and its children as an expandable-list parent that starts collapsed, with one
 * check flag for the parent and one per child.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy

import com.bignerdranch.expandablerecyclerview.model.Parent
import pl.norririo.framework.treespot_framework.entities.ItemCategory

data class ExpandableItemCategory(val itemCategory: ItemCategoryWithChilds, val initiallySelected: Boolean = false) : Parent<ItemCategory> {
    var parentCheck = initiallySelected
    /**
     * Every child flag starts with the initiallySelected value.
     */
    val childCheck = itemCategory.childCategories.map { initiallySelected }.toMutableList()

    override fun getChildList(): MutableList<ItemCategory> = itemCategory.childCategories.toMutableList()

    override fun isInitiallyExpanded() = false
}
