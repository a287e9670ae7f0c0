package pl.norririo.framework.core_treespot_framework.intro

/** The kinds of items whose new entries the intro screen counts; [key] names their preference. */
enum class TreespotItemType {
    PLACE, TRIP, ARTICLE, EVENT;

    val key: String get() = "NEW_ITEMS_$name"
}
