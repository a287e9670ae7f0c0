/*
 * Binds the parent rows of an expandable category filter list, inflated from a layout, showing the
 * category name, its icon and a checkbox. For a row bound by bind, the checkbox state comes from
 * the children's check flags: a tap copies the flipped parent flag into every child flag, redraws
 * the checkbox, refreshes the child rows and reports the change through
 * onPickedCategoryListChange. For a row bound by bindEmpty, a tap flips only the parent flag and
 * refreshes that parent row.
 */
package pl.norririo.treespot.application_basic.screen.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import java.util.Collections

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs.BaseFilterCategoryViewHolderManager
import pl.norririo.library.lists.recyclerView.expandable.BaseParentViewHolder
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R

class FilterCategoryViewHolderManager(layoutInflater: LayoutInflater) : BaseFilterCategoryViewHolderManager(layoutInflater) {

    override val filterCategoryParentLayoutId = R.layout.filter_category_parent

    override fun createParentViewHolder(viewType: Int, parent: ViewGroup?): BaseParentViewHolder<ExpandableItemCategory, ItemCategory> {
        // The view is inflated without being attached, because the adapter adds it to the list
        // itself; parent only supplies layout parameters.
        val view = layoutInflater.inflate(filterCategoryParentLayoutId, parent, false)
        return CategoryParentViewHolder(view)
    }

    inner class CategoryParentViewHolder(itemView: View) : BaseParentViewHolder<ExpandableItemCategory, ItemCategory>(itemView) {

        override fun bind(position: Int, parent: ExpandableItemCategory) {
            itemView.findViewById<TextView>(R.id.filter_category_parent_text).text = parent.itemCategory.parentCategory.name
            // The arrow is shown only when the category has children.
            if (!parent.childList.isEmpty()) itemView.findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
            itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox).onClick { _ ->
                parent.parentCheck = !parent.parentCheck
                // Every child flag takes the new parent value. For example, flipping false to true
                // with three children gives [true, true, true].
                Collections.fill(parent.childCheck, parent.parentCheck)
                setCorrectDrawable(parent)
                // Offset 0 with the full child count refreshes every child row of this parent.
                adapter?.notifyChildRangeChanged(position, 0, parent.childCheck.size)
                onPickedCategoryListChange()
            }
            // This also overwrites parentCheck with the value derived from the children, so a
            // stored parent flag that disagrees with them is replaced here.
            setCorrectDrawable(parent)
            BaseTreespotApplication.imageManager.loadCategoryIcon(parent.itemCategory.parentCategory.id,
                    itemView.findViewById(R.id.filter_category_parent_icon))
        }

        override fun bindEmpty(position: Int, parent: ExpandableItemCategory) {
            itemView.findViewById<TextView>(R.id.filter_category_parent_text).text = parent.itemCategory.parentCategory.name
            BaseTreespotApplication.imageManager.loadCategoryIcon(parent.itemCategory.parentCategory.id,
                    itemView.findViewById(R.id.filter_category_parent_icon))
            itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox).onClick {
                onEmptyParentClick(position)
            }
            itemView.onClick {
                onEmptyParentClick(position)
            }
            // This checkbox reflects parentCheck directly, not the child flags.
            if (parent.parentCheck) itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox).setImageResource(R.drawable.checkbox_active)
            else itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox).setImageResource(R.drawable.checkbox_inactive)
        }

        /**
         * Uses the holder's own parent rather than a parameter.
         */
        private fun onEmptyParentClick(position: Int){
            parent.parentCheck = !parent.parentCheck
            // Only this parent row is refreshed, so bindEmpty runs again and redraws the checkbox
            // from the flipped flag.
            adapter?.notifyParentChanged(position)
            onPickedCategoryListChange()
        }

        private fun setCorrectDrawable(parent: ExpandableItemCategory) {
            val checkbox = getCheckboxDrawable(parent.childCheck)
            val drawableId = checkbox.first
            // The derived value is written back into the parent. With an empty child list, all()
            // is true, so parentCheck becomes true.
            parent.parentCheck = checkbox.second
            val drawable = ContextCompat.getDrawable(BaseTreespotApplication.application, drawableId)
            // A partly checked parent is drawn at half opacity. For example, [true, false] gives
            // checkbox_active with false, which is half active, so alpha is 0.5. Any other state
            // sets alpha back to 1, so the value from an earlier bind does not carry over to a
            // reused row.
            if (isHalfActive(checkbox))
                itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox).alpha = 0.5f
             else  itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox).alpha = 1f
            itemView.findViewById<ImageButton>(R.id.filter_parent_checkbox).setImageDrawable(drawable)

        }

        // All children checked: active and checked; some checked: active but not checked; none: inactive.
        private fun getCheckboxDrawable(childCheck: List<Boolean>): Pair<Int, Boolean> =
                if (childCheck.all { it }) R.drawable.checkbox_active to true
                else if (childCheck.any { it }) R.drawable.checkbox_active to false
                else R.drawable.checkbox_inactive to false

        // Only some of the children are checked.
        fun isHalfActive(pair: Pair<Int, Boolean>) = pair.first == R.drawable.checkbox_active && !pair.second
    }

}
