package pl.norririo.framework.treespot_database.sqlBuilder

import pl.norririo.framework.core_database.language.LanguageManager

/** Joins the [table] (`*_translation`) rows of the current content language to [owner]'s rows. */
internal fun translationJoin(table: String, key: String, owner: String) =
    "LEFT JOIN $table ON $table.$key = $owner.id AND $table.language = ?" to
        listOf(LanguageManager.getCurrentLocale().language)
