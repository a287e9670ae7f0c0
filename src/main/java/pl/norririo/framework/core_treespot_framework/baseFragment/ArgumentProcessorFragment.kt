package pl.norririo.framework.core_treespot_framework.baseFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.types.CategoryType

/**
 * A screen fragment showing [layoutId] that hands on what its arguments carry, once its view is
 * set up: an item id to [hasItemId], then a category type to [hasCategoryType], then a category id
 * to [hasCategoryId], each with the saved state (null on a fresh start).
 */
abstract class ArgumentProcessorFragment : AbstractPostFragment() {

    abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val arguments = arguments ?: return
        if (arguments.containsKey(ITEM_ID)) hasItemId(arguments.getInt(ITEM_ID), savedInstanceState)
        arguments.getString(CATEGORY_TYPE)?.let { hasCategoryType(CategoryType.valueOf(it), savedInstanceState) }
        if (arguments.containsKey(CATEGORY_ID)) hasCategoryId(arguments.getInt(CATEGORY_ID), savedInstanceState)
    }

    open fun hasItemId(itemId: Int, savedInstanceState: Bundle?) {}

    open fun hasCategoryType(type: CategoryType, savedInstanceState: Bundle?) {}

    /** -1 stands for no category. */
    open fun hasCategoryId(categoryId: Int, savedInstanceState: Bundle?) {}

    private companion object {
        // The keys the bundle extensions (putItemId, putCategoryType, putCategoryId) write.
        const val ITEM_ID = "itemId"
        const val CATEGORY_TYPE = "categoryType"
        const val CATEGORY_ID = "categoryId"
    }
}
