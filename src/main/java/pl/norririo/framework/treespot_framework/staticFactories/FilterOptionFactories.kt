package pl.norririo.framework.treespot_framework.staticFactories

import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/** Keeps the items in any of the categories (main or not); null, no filter, when none is given. */
fun fromCategoryIdsInItem(ids: List<Int>): FilterOption? =
    if (ids.isEmpty()) null else FilterOption.IN("item_category.category_id", ids)
