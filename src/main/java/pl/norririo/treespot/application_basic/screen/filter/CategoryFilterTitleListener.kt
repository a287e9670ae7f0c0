/*
 * Callback a filter dialog uses to report its new category title.
 */
package pl.norririo.treespot.application_basic.screen.filter

interface CategoryFilterTitleListener {
    fun onNewCategoryTitle(title: String)
}
