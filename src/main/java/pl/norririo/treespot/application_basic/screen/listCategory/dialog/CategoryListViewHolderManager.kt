/*
 * Supplies the row layout and binding for the category grid. Every item uses a single view type
 * and a single holder that shows the parent category's name and icon.
 */
package pl.norririo.treespot.application_basic.screen.listCategory.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ItemCategoryWithChilds
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager
import pl.norririo.library.view_utils_library.layoutInflater
import pl.norririo.treespot.application_basic.R

class CategoryListViewHolderManager(
    val context: Context
) : ViewHolderManager<ItemCategoryWithChilds>() {


    /**
     * Every row has the same layout, so the type is always 0.
     */
    override fun getType(item: ItemCategoryWithChilds, position: Int): Int = 0

    override fun createViewHolder(viewType: Int, parent: ViewGroup): BaseViewHolder<ItemCategoryWithChilds> {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return CategoryViewHolder(context.layoutInflater.inflate(R.layout.row_category, parent, false))
    }


    class CategoryViewHolder(itemView: View) : BaseViewHolder<ItemCategoryWithChilds>(itemView) {

        /**
         * Shows only the parent category. Child categories are not rendered here and are reached
         * through the click dialog.
         */
        override fun bind(position: Int, entity: ItemCategoryWithChilds) {
            itemView.findViewById<TextView>(R.id.category_name).text = entity.parentCategory.name
            // The icon is looked up by category id through the application-wide image manager.
            BaseTreespotApplication.imageManager.loadCategoryIcon(
                entity.parentCategory.id,
                itemView.findViewById<ImageView>(R.id.category_icon)
            )
        }

    }

}
