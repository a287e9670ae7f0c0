/*
 * Stores, for each item type, the highest item id seen, and later counts how many ids in a new
 * list are above it. Until setNewItems has stored an id for a type, loadNewItems returns 0 for
 * that type.
 */
package pl.norririo.treespot.dobra_widawa_natura.intro

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.intro.NewItemsPreferences
import pl.norririo.framework.core_treespot_framework.intro.TreespotItemType
import pl.norririo.library.android_shared_preferences_library.Preferences

class CachedNewItemsPreferences : Preferences(
    name = "NEW_ITEMS_PREFERENCES",
    context = BaseTreespotApplication.application
), NewItemsPreferences {

    override fun setNewItems(type: TreespotItemType, items: List<Int>) {
        // An empty list stores -1, which loadNewItems reads as "nothing recorded". Otherwise the
        // maximum is kept, so stored 7 and new list [5, 8, 9] later count as 2.
        prefs.edit().putInt(type.key, items.maxOrNull() ?: -1).apply()
    }

    // Counts the items whose id is above the highest id stored for this type.
    override fun loadNewItems(type: TreespotItemType, items: List<Int>): Int {
        val currentLastTreespotId = prefs.getInt(type.key, -1)
        return if (currentLastTreespotId != -1) {
            items.filter { it > currentLastTreespotId }.size
        } else {
            0
        }
    }

}
