/*
 * Adapts ExpandableItemCategory parents and their ItemCategory children to the expandable
 * recycler. View types and holders come from viewHolderManager, which receives this adapter in
 * init. Parent types are recorded as they are asked for, so isParentViewType can tell them from
 * child types. Binding makes a parent with children expand on tap, while a childless parent, like
 * every child, opens its category through the click handler.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy

import android.view.ViewGroup
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.library.lists.recyclerView.expandable.BaseChildViewHolder
import pl.norririo.library.lists.recyclerView.expandable.BaseParentViewHolder
import pl.norririo.library.lists.recyclerView.expandable.ExpandableViewHolderManager

private typealias ParentHolder = BaseParentViewHolder<ExpandableItemCategory, ItemCategory>
private typealias ChildHolder = BaseChildViewHolder<ExpandableItemCategory, ItemCategory>

/**
 * Top-level categories that a tap opens to their children. [viewHolderManager] gives the view
 * types and holders and gets this adapter as its `adapter`; a parent without children is bound
 * with bindEmpty. With a click handler set, a tap on a child, or on a parent without children,
 * opens that category.
 */
class BaseCategoryRecyclerAdapter(
    parentList: MutableList<ExpandableItemCategory>,
    private val viewHolderManager: ExpandableViewHolderManager<ExpandableItemCategory, ItemCategory>
) : ExpandableRecyclerAdapter<ExpandableItemCategory, ItemCategory, ParentHolder, ChildHolder>(parentList) {

    private var categoryClickHandler: OnCategoryClickHandler? = null

    // Every type getParentViewType has returned so far; the manager's parent and child types must
    // not overlap for isParentViewType to work.
    private val parentTypes = mutableSetOf<Int>()

    init {
        viewHolderManager.adapter = this
    }

    // Listeners are attached only while binding, so rows bound before this call get none until
    // they are bound again.
    fun setOnCategoryClickHandler(handler: OnCategoryClickHandler) {
        categoryClickHandler = handler
    }

    override fun getParentViewType(parentPosition: Int) =
        viewHolderManager.getParentType(parentPosition, parentList[parentPosition]).also { parentTypes += it }

    override fun getChildViewType(parentPosition: Int, childPosition: Int) =
        viewHolderManager.getChildType(parentPosition, childPosition, parentList[parentPosition].childList[childPosition])

    // Depends on getParentViewType having run for this type first; a parent type not yet returned
    // counts as a child type.
    override fun isParentViewType(viewType: Int) = viewType in parentTypes

    override fun onCreateParentViewHolder(parent: ViewGroup, viewType: Int) = viewHolderManager.createParentViewHolder(viewType, parent)

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int) = viewHolderManager.createChildViewHolder(viewType, parent)

    override fun onBindParentViewHolder(holder: ParentHolder, parentPosition: Int, parent: ExpandableItemCategory) {
        // Emptiness is read from itemCategory.childCategories, not from the childList that
        // getChildViewType indexes.
        if (parent.itemCategory.childCategories.isEmpty()) {
            categoryClickHandler?.let { handler -> holder.itemView.setOnClickListener { handler.onCategoryClick(parent.itemCategory.id) } }
            holder.bindEmpty(parentPosition, parent)
        } else {
            // A parent with children gets no category click; a tap expands or collapses it
            // instead.
            holder.setMainItemClickToExpand()
            holder.bind(parentPosition, parent)
        }
    }

    override fun onBindChildViewHolder(holder: ChildHolder, parentPosition: Int, childPosition: Int, child: ItemCategory) {
        categoryClickHandler?.let { handler -> holder.itemView.setOnClickListener { handler.onCategoryClick(child.id) } }
        // The holder also gets the parent at parentPosition, looked up in parentList.
        holder.bind(parentPosition, childPosition, parentList[parentPosition], child)
    }
}
