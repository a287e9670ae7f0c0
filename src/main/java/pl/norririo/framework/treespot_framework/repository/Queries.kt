package pl.norririo.framework.treespot_framework.repository

import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/** Runs [sql] on the current database (an update swaps it, so the manager is asked each time). Blocking. */
internal fun <T> ConverterImpl<T>.query(sql: RawSql): List<T> = convertAll(BaseTreespotApplication.manager.query(sql))
