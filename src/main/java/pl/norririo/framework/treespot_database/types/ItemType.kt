package pl.norririo.framework.treespot_database.types

/** The kind of an item, stored by name in `item.type`. */
enum class ItemType { PLACE, TRIP, ARTICLE, EVENT }
