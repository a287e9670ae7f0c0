/*
 * Builds the view holders for an expandable category filter list, where each parent row has a
 * checkbox image button and each child row has a CheckBox, and turns the ticks into category ids
 * and a filter option. All check state lives on each ExpandableItemCategory, in parentCheck and
 * the childCheck list. The holders change that state on click, ask the adapter to redraw the
 * parent row, then call onPickedCategoryListChange. gatherCategoryIds and gatherSelectedCount read
 * the same state. gatherFilterOptions and gatherCategoryIds give no ids until an adapter is
 * attached.
 */
package pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bignerdranch.expandablerecyclerview.model.Parent

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.framework.treespot_framework.staticFactories.fromCategoryIdsInItem
import pl.norririo.library.lists.recyclerView.expandable.BaseChildViewHolder
import pl.norririo.library.lists.recyclerView.expandable.BaseParentViewHolder
import pl.norririo.library.lists.recyclerView.expandable.ExpandableViewHolderManager
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.onClick

/**
 * Each click handler below calls onPickedCategoryListChange after it changes the state. It is a
 * var, so it can be replaced after construction.
 */
open class BaseFilterCategoryViewHolderManager(
        layoutInflater: LayoutInflater,
        var onPickedCategoryListChange: () -> Unit = {}
)
    : ExpandableViewHolderManager<ExpandableItemCategory, ItemCategory>(layoutInflater) {

    // These layouts are open to override. The holders look up views in them by fixed ids.
    protected open val filterCategoryParentLayoutId = R.layout.base_filter_category_parent
    protected open val filterCategoryChildLayoutId = R.layout.base_filter_category_child

    override fun createParentViewHolder(viewType: Int, parent: ViewGroup?)
            : BaseParentViewHolder<ExpandableItemCategory, ItemCategory> {
        val inflatedView = layoutInflater.inflate(filterCategoryParentLayoutId, parent, false)
        return CategoryParentViewHolder(inflatedView)
    }

    // Parents always report type 0 and children type 1, so the create methods ignore viewType.
    override fun getParentType(parentPosition: Int, parent: Parent<ItemCategory>): Int {
        return 0
    }

    override fun createChildViewHolder(viewType: Int, parent: ViewGroup?)
            : BaseChildViewHolder<ExpandableItemCategory, ItemCategory> {
        val inflatedView = layoutInflater.inflate(filterCategoryChildLayoutId, parent, false)
        return CategoryChildViewHolder(inflatedView)
    }


    override fun getChildType(parentPosition: Int, childPosition: Int, child: ItemCategory): Int {
        return 1
    }

    open fun gatherFilterOptions(items: List<ExpandableItemCategory>) : FilterOption? {
        // Returns null while no adapter is attached. Otherwise the option is built from the ids,
        // which may be an empty list.
        return if (adapter != null) fromCategoryIdsInItem(gatherCategoryIds(items)) else null
    }

    // Counts the parent flag and each checked child separately. For example, parentCheck true with
    // childCheck [true, false, true] gives 3.
    fun gatherSelectedCount(items: List<ExpandableItemCategory>) : Int {
        return items.fold(0) { acc, curr -> acc +
                (if (curr.parentCheck) 1 else 0) +
                curr.childCheck.filter { it }.size}
    }

    fun gatherCategoryIds(items: List<ExpandableItemCategory>) : List<Int> =
            if(adapter != null) {
                // Fills one shared mutable list. A checked parent's id comes first, then the ids
                // of its checked children in order, and duplicates are kept. zip stops at the
                // shorter list, so unmatched flags or categories are skipped. For example,
                // childCheck [false, true] with child ids 5 and 7 adds only 7.
                items.fold(mutableListOf()) { acc, category ->
                    if(category.parentCheck) acc.add(category.itemCategory.parentCategory.id)
                    category.childCheck.zip(category.itemCategory.childCategories)
                            .filter { (isChecked, _) -> isChecked }
                            .map { (_, category) -> category.id }
                            .forEach { acc.add(it) }
                    acc
                }
            } else {
                listOf()
            }


    inner class CategoryParentViewHolder(itemView: View)
        : BaseParentViewHolder<ExpandableItemCategory, ItemCategory>(itemView) {
        override fun bind(position: Int, parent: ExpandableItemCategory) {
            //get views
            val categoryNameTextView = itemView.findViewById<TextView>(R.id.filter_category_parent_text)
            val parentCheckBox = itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox)
            categoryNameTextView.text = parent.itemCategory.parentCategory.name
            // toggling the parent checks or unchecks all of its children
            parentCheckBox.onClick {
                // The new value comes from parentCheck, but only the children are written. When
                // the row is redrawn through notifyParentChanged, setCorrectDrawable recomputes
                // parentCheck from those children.
                val isChecked = !parent.parentCheck
                parent.childCheck.indices.forEach { index -> parent.childCheck[index] = isChecked }
                adapter?.notifyParentChanged(position)
                onPickedCategoryListChange()
            }
            // Overwrites parentCheck from the children on every bind, so a parentCheck set some
            // other way does not survive this path.
            setCorrectDrawable(parent)
            BaseTreespotApplication.imageManager.loadCategoryIcon(
                    parent.itemCategory.parentCategory.id,
                    itemView.findViewById(R.id.filter_category_parent_icon)
            )
        }


        override fun bindEmpty(position: Int, parent: ExpandableItemCategory) {
            //get views
            val categoryNameTextView = itemView.findViewById<TextView>(R.id.filter_category_parent_text)
            categoryNameTextView.text = parent.itemCategory.parentCategory.name
            BaseTreespotApplication.imageManager.loadCategoryIcon(
                    parent.itemCategory.parentCategory.id,
                    itemView.findViewById(R.id.filter_category_parent_icon))
            itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox).onClick {
                onEmptyParentClick(position)
            }
            // The whole row and the button both toggle parentCheck.
            itemView.onClick { onEmptyParentClick(position) }
            // Here the icon follows parentCheck directly rather than the children.
            if(parent.parentCheck)
                itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox).setImageResource(R.drawable.checkbox_active)
            else
                itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox).setImageResource(R.drawable.checkbox_inactive)
        }

        internal fun onEmptyParentClick(position: Int) {
            // Toggles the parent held by this holder, not an argument.
            this.parent.parentCheck = !this.parent.parentCheck
            adapter?.notifyParentChanged(position)
            this@BaseFilterCategoryViewHolderManager.onPickedCategoryListChange()
        }

        internal fun setCorrectDrawable(parent: ExpandableItemCategory) {
            // For example, childCheck [true, false] gives the active icon, parentCheck false and
            // alpha 0.5. [true, true] gives the active icon at alpha 1, and [false, false] gives
            // the inactive icon. An empty list counts as all checked.
            val (drawable,isParentChecked) = getCheckboxDrawable(parent.childCheck)
            parent.parentCheck = isParentChecked
            val drawableToApply = ContextCompat.getDrawable(BaseTreespotApplication.application, drawable )
            if(isHalfActive(drawable to isParentChecked)) itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox).alpha = 0.5f
            else itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox).alpha = 1f
            itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox).setImageDrawable(drawableToApply)
        }

        private fun getCheckboxDrawable(childCheck: List<Boolean>) : Pair<Int,Boolean> =
                when {
                    childCheck.all { it } -> Pair(R.drawable.checkbox_active, true)
                    childCheck.any { it } -> Pair(R.drawable.checkbox_active, false)
                    else -> Pair(R.drawable.checkbox_inactive, false)
                }
        /**
         * Half active means the active icon is shown while not every child is checked.
         */
        fun isHalfActive(pair : Pair<Int,Boolean>) : Boolean = pair.first==R.drawable.checkbox_active && !pair.second
    }

    inner class CategoryChildViewHolder(itemView: View)
        : BaseChildViewHolder<ExpandableItemCategory, ItemCategory>(itemView) {
        override fun bind(parentPosition: Int, childPosition: Int, parent: ExpandableItemCategory,
                          child: ItemCategory) {
            //get views
            val categoryNameTextView = itemView.findViewById<TextView>(R.id.filter_category_child_name)
            categoryNameTextView?.text = child.name

            val selectedCheckBox = itemView.findViewById<CheckBox>(R.id.filter_child_checkbox)
            if(selectedCheckBox != null)
                // childPosition must be a valid index into childCheck.
                selectedCheckBox.isChecked = parent.childCheck[childPosition]
            // The listener reads the CheckBox after it has changed, so it only stores the new
            // state.
            val listener: (View) -> Unit = { onClicked(parent, childPosition, parentPosition) }
            //set listener on select
            itemView.findViewById<CheckBox>(R.id.filter_child_checkbox)?.setOnClickListener(listener)
            // a click on the row toggles the checkbox before handling it
            itemView.onClick {
                // onClicked copies isChecked instead of inverting it. Without this toggle, a row
                // click would store the unchanged value.
                itemView.findViewById<CheckBox>(R.id.filter_child_checkbox)?.toggle()
                listener(it)
            }
            BaseTreespotApplication.imageManager.loadCategoryIcon(
                    child.id,
                    itemView.findViewById<ImageView>(R.id.filter_category_child_icon))
        }

        internal fun onClicked(parent: ExpandableItemCategory, childPosition: Int, parentPosition: Int) {
            // When the CheckBox itself is clicked, Android toggles it before calling the click
            // listener, so the value read here is already the new one.
            parent.childCheck[childPosition] = itemView.findViewById<CheckBox>(R.id.filter_child_checkbox).isChecked
            // Redraws the parent row so that its icon and parentCheck match the children again.
            adapter?.notifyParentChanged(parentPosition)
            this@BaseFilterCategoryViewHolderManager.onPickedCategoryListChange()
        }
    }
}
