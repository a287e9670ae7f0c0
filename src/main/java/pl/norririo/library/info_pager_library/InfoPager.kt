/*
 * The items and entity are kept, and showItems rebuilds every view from them whenever the items or
 * the line colour change. Subclasses override itemContainer, and showItems reads that container's
 * orientation: vertical gives full-width rows with 1px horizontal lines, horizontal gives
 * equal-weight columns with 1px vertical lines. Each item view pairs a state-list icon with a
 * label/value column.
 */
package pl.norririo.library.info_pager_library

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import pl.norririo.library.view_utils_library.dip

/**
 * Rows of info items (icon, label, value) one under another, divided by lines. A disabled item
 * is dimmed and ignores taps.
 */
open class InfoPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var items: List<InfoItem> = emptyList()
    private var entity: Any? = null
    /**
     * Used until setLineColor, which redraws, so lines already shown take the new colour.
     */
    private var lineColor = Color.LTGRAY

    /** Holds the item views and lines. */
    protected open val itemContainer: LinearLayout get() = this

    init {
        orientation = VERTICAL
    }

    /** Shows the items; a tap on an enabled one calls its click with entity. */
    fun setInfoItems(items: ArrayList<InfoItem>, entity: Any?) {
        this.items = items
        this.entity = entity
        showItems()
    }

    fun setLineColor(@ColorRes colorRes: Int) {
        lineColor = ContextCompat.getColor(context, colorRes)
        showItems()
    }

    private fun showItems() {
        val container = itemContainer
        // For example, three items in a horizontal container each get weight 1, a third of the
        // width.
        val vertical = container.orientation == VERTICAL
        // Clearing first makes each call rebuild instead of appending to old views.
        container.removeAllViews()
        // A line goes only before items after the first, so n items get n-1 lines.
        items.forEachIndexed { index, item ->
            if (index > 0) container.addView(View(context).apply { setBackgroundColor(lineColor) },
                if (vertical) LayoutParams(LayoutParams.MATCH_PARENT, 1) else LayoutParams(1, LayoutParams.MATCH_PARENT))
            container.addView(createItemView(item, vertical),
                if (vertical) LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                else LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private fun createItemView(item: InfoItem, vertical: Boolean): View {
        val padding = dip(8)
        val icon = ImageView(context).apply {
            // The icon takes its pressed state from the whole item row, so pressing anywhere on
            // the row swaps the icon.
            isDuplicateParentStateEnabled = true
            setImageDrawable(StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_pressed), ContextCompat.getDrawable(context, item.onClickedDrawableId))
                // The empty state set matches every state and the first match wins, so it must
                // follow the pressed entry.
                addState(intArrayOf(), ContextCompat.getDrawable(context, item.drawableId))
            })
        }
        val texts = LinearLayout(context).apply {
            orientation = VERTICAL
            // Texts align to the start in rows and are centred in columns.
            gravity = if (vertical) Gravity.START else Gravity.CENTER_HORIZONTAL
            setPadding(padding, 0, padding, 0)
            addView(TextView(context).apply { text = item.labelText })
            addView(TextView(context).apply { text = item.valueText })
        }
        return LinearLayout(context).apply {
            orientation = if (vertical) HORIZONTAL else VERTICAL
            gravity = if (vertical) Gravity.CENTER_VERTICAL else Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            addView(icon)
            addView(texts)
            alpha = if (item.available) 1f else 0.4f
            // Setting the listener also makes the row clickable, which is what lets it become
            // pressed; a disabled row is never pressed and keeps its normal icon.
            if (item.available) setOnClickListener { item.ctaClick(entity) }
        }
    }
}
