package pl.norririo.framework.core_treespot_framework.intro

/** Remembers the items of each type the user has seen, to count the new ones. */
interface NewItemsPreferences {
    /** Records [items] (ids) as seen. */
    fun setNewItems(type: TreespotItemType, items: List<Int>)

    /** How many of [items] (ids) are new since the last [setNewItems]. */
    fun loadNewItems(type: TreespotItemType, items: List<Int>): Int
}
