package pl.norririo.library.sqlbuilder.sqlBuilder

import java.io.Serializable

/** A built query: its SQL with `?` placeholders and the values bound to them, in order. */
data class RawSql(val sql: String, val args: List<String> = emptyList()) : Serializable {
    override fun toString(): String = sql
}
