package pl.norririo.framework.treespot_database.sqlBuilder

import pl.norririo.framework.core_database.language.LanguageManager

/**
 * Joins the [table] (`*_translation`) rows of the current content language to [owner]'s rows, or to
 * the rows [ownerId] (a column of another table) points to.
 */
internal fun translationJoin(table: String, key: String, owner: String, ownerId: String = "$owner.id") =
    "LEFT JOIN $table ON $table.$key = $ownerId AND $table.language = ?" to
        listOf(LanguageManager.getCurrentLocale().language)
