package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy

import android.app.Activity
import android.content.Context
import android.os.Bundle
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.extensions.putCategoryId
import pl.norririo.framework.treespot_framework.extensions.putCategoryType
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory

/**
 * Opens the items of a tapped category of [categoryType]: in the activity [targets] pairs with
 * that type (nothing when none), told to load the category.
 */
open class OnCategoryClickHandler(
    private val categoryType: CategoryType,
    private val context: Context?,
    private vararg val targets: Pair<CategoryType, Class<out Activity>>
) {

    open fun onCategoryClick(categoryId: Int) {
        val activity = targets.firstOrNull { it.first == categoryType }?.second ?: return
        val bundle = Bundle().putCategoryId(categoryId).putCategoryType(categoryType)
            .putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_ID)
        context.startWithBundle(bundle, activity)
    }
}
