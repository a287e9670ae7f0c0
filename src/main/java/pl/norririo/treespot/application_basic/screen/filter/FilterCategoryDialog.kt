/*
 * Category filter dialog that, on the first list binding, clears every parent and child check and
 * then re-checks categories from the fragment arguments: all of them, those matching a single id,
 * or those in an id list. Each change of picked parents builds a title and sends it to the parent
 * fragment if it implements CategoryFilterTitleListener. The confirm button only dismisses the
 * dialog.
 */
package pl.norririo.treespot.application_basic.screen.filter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import java.util.Collections
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.extensions.getCategoryId
import pl.norririo.framework.treespot_framework.extensions.getCategorydIds
import pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs.BaseFilterCategoryDialog
import pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs.BaseFilterCategoryViewHolderManager
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R

open class FilterCategoryDialog : BaseFilterCategoryDialog() {

    override val layoutId = R.layout.fragment_category_filter_dialog

    override val viewHolderManagerBase: BaseFilterCategoryViewHolderManager by lazy { FilterCategoryViewHolderManager(layoutInflater) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.confirm).onClick {
            dismiss()
        }
    }

    /**
     * Makes the argument-driven selection run on the first call only; later calls return the list
     * unchanged.
     */
    var first = true
    override fun linkBeforeParentListSet(parentList: List<ExpandableItemCategory>): List<ExpandableItemCategory> {
        if (!first) return parentList
        first = false
        parentList.forEach {
            it.parentCheck = false
            Collections.fill(it.childCheck, false)
        }

        val categoryId = arguments?.getCategoryId()
        val categoryIds = arguments?.getCategorydIds()
        // An id of -1 checks every parent and all its children.
        if (categoryId == -1) {
            parentList.forEach {
                it.parentCheck = true
                Collections.fill(it.childCheck, true)
            }
        } else {
            // findAndFillCategories returns Unit, so the elvis branch runs only when categoryId is
            // null, and then each id in the list is checked. With no arguments, nothing ends up
            // checked.
            categoryId?.let { findAndFillCategories(parentList, categoryId) } ?: run {
                categoryIds?.forEach { categoryId ->
                    findAndFillCategories(parentList, categoryId)
                }
            }
            onPickedCategoryStateChanged(parentList)

        }

        return super.linkBeforeParentListSet(parentList)
    }

    /**
     * Only parent checks are counted: one picked parent gives its own name, several give the
     * multi-category label, and none gives the any-category label.
     */
    override fun onPickedCategoryStateChanged(list: List<ExpandableItemCategory>) {
        val pickedCategories = list.filter { it.parentCheck }
        val categoryName = when {
            pickedCategories.size == 1 -> pickedCategories.first().itemCategory.parentCategory.name
            pickedCategories.size > 1 -> "Wiele kategorii"
            else -> "Dowolna kategoria"
        }

        (parentFragment as? CategoryFilterTitleListener)?.onNewCategoryTitle(categoryName)
    }

    private fun findAndFillCategories(
        parentList: List<ExpandableItemCategory>,
        categoryId: Int
    ) {
        // Only the first parent whose category id matches is checked, together with all its
        // children; an unknown id changes nothing.
        parentList.find { it.itemCategory.parentCategory.id == categoryId }?.let {
            it.parentCheck = true
            Collections.fill(it.childCheck, true)
        }
    }
}
