package pl.norririo.treespot.application_basic.screen.listCategory.legacy

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.library.lists.recyclerView.expandable.BaseChildViewHolder
import pl.norririo.treespot.application_basic.R

class CategoryChildViewHolder(itemView: View) : BaseChildViewHolder<ExpandableItemCategory, ItemCategory>(itemView) {
    /**
     * Only the child is used; parentPosition, childPosition and parent are ignored.
     */
    override fun bind(parentPosition: Int, childPosition: Int, parent: ExpandableItemCategory, child: ItemCategory) {
        itemView.findViewById<TextView>(R.id.category_child_name)
            .text = child.name
        // Loading by id into this view leaves how and when the icon appears to imageManager.
        BaseTreespotApplication.imageManager.loadCategoryIcon(child.id, itemView.findViewById<ImageView>(R.id.category_child_icon))
    }
}
