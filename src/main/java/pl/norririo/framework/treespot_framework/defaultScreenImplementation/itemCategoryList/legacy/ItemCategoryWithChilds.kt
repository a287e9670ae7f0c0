package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy

import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.library.baseEntity.Entity

/** A top-level category and its child categories, in their order. */
data class ItemCategoryWithChilds(val parentCategory: ItemCategory, val childCategories: List<ItemCategory>) :
    Entity(parentCategory.id)
