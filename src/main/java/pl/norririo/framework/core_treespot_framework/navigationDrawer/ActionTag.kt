/*
 * Wraps a String tag as its own type, usually without boxing.
 */
package pl.norririo.framework.core_treespot_framework.navigationDrawer

@JvmInline
value class ActionTag(val tag: String)
