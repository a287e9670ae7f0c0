package library.admistad.pl.map_library.Cloud

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/** A cloud listing its items one under another; a tap on a row picks that item. */
open class BaseCloudView<T>(container: ViewGroup) : AbsCloudView<T>(container) {
    private val density = container.resources.displayMetrics.density

    override val view = LinearLayout(container.context).apply {
        orientation = LinearLayout.VERTICAL
        background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = 8 * density
        }
    }

    override fun setItems(items: List<T>) {
        super.setItems(items)
        view.removeAllViews()
        val padding = (12 * density).toInt()
        items.forEach { item ->
            view.addView(TextView(view.context).apply {
                text = itemText(item)
                setTextColor(Color.DKGRAY)
                setPadding(padding, padding, padding, padding)
                setOnClickListener { selectItem(item) }
            })
        }
    }

    /** The row text of an item. */
    open fun itemText(item: T): CharSequence = item.toString()
}
