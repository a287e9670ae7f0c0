/*
 * Holds one compile-time category id constant for project-wide use.
 */
package pl.norririo.treespot.application_core

object ProjectSettings {
    const val ABOUT_THE_REGION_CATEGORY_ID = 75
}
