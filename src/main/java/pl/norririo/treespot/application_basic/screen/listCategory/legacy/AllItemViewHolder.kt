/*
 * Shows a fixed "All" entry as a parent row of the expandable category list, with the same label
 * and icon on every bind, whatever the parent item holds.
 */
package pl.norririo.treespot.application_basic.screen.listCategory.legacy

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.library.lists.recyclerView.expandable.BaseParentViewHolder
import pl.norririo.treespot.application_basic.R

class AllItemViewHolder(itemView: View) : BaseParentViewHolder<ExpandableItemCategory, ItemCategory>(itemView) {
    /**
     * Ignores position and parent, so this holder suits only a row that means every category.
     */
    override fun bind(position: Int, parent: ExpandableItemCategory) {
        // The label is read through the application object, not the view's context.
        itemView.findViewById<TextView>(R.id.category_parent_name)
            .text = BaseTreespotApplication.application.getString(R.string.all)
        itemView.findViewById<ImageView>(R.id.category_parent_icon).setImageResource(R.drawable.all)
    }
}
