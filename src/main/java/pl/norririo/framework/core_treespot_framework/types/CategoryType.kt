package pl.norririo.framework.core_treespot_framework.types

import androidx.annotation.StringRes
import pl.norririo.framework.core_treespot_framework.R

/** The kind of a category and its items; stored by name in the `type` columns. */
enum class CategoryType(@StringRes val textId: Int) {
    TRIP(R.string.category_type_trip),
    PLACE(R.string.category_type_place),
    ARTICLE(R.string.category_type_article),
    EVENT(R.string.category_type_event),
    /** No type given. */
    ERROR(R.string.category_type_error);

    val id: String get() = name
}
