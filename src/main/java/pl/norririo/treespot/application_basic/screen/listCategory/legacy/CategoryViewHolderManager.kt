/*
 * Supplies the rows of the expandable category list. Every parent gets view type 0 and a
 * row_category_parent view, and every child gets type 1 and a row_category_child view. The base
 * manager asks for a type and then calls the matching create method with it. Because the types are
 * fixed, the viewType argument and the position arguments are never read.
 */
package pl.norririo.treespot.application_basic.screen.listCategory.legacy

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bignerdranch.expandablerecyclerview.model.Parent
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.library.lists.recyclerView.expandable.BaseChildViewHolder
import pl.norririo.library.lists.recyclerView.expandable.BaseParentViewHolder
import pl.norririo.library.lists.recyclerView.expandable.ExpandableViewHolderManager
import pl.norririo.treespot.application_basic.R

class CategoryViewHolderManager(layoutInflater: LayoutInflater) : ExpandableViewHolderManager<ExpandableItemCategory, ItemCategory>(
    layoutInflater) {

    override fun getParentType(parentPosition: Int, parent: Parent<ItemCategory>): Int {
        return 0
    }

    override fun getChildType(parentPosition: Int, childPosition: Int, child: ItemCategory): Int {
        return 1
    }

    /**
     * Inflating with attachToRoot false gives the row its parent's layout params but leaves
     * attaching the view to the recycler. CategoryParentViewHolder wraps the inflated view.
     */
    override fun createParentViewHolder(viewType: Int, parent: ViewGroup?): BaseParentViewHolder<ExpandableItemCategory, ItemCategory> {
        return layoutInflater.inflate(R.layout.row_category_parent, parent, false).let {
            CategoryParentViewHolder(it)
        }
    }

    override fun createChildViewHolder(viewType: Int, parent: ViewGroup?): BaseChildViewHolder<ExpandableItemCategory, ItemCategory> {
        return layoutInflater.inflate(R.layout.row_category_child, parent, false).let {
            CategoryChildViewHolder(it)
        }
    }

}
