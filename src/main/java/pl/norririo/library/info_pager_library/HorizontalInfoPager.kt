/*
 * The outer layout stays vertical while the items go into an inner row, whose default horizontal
 * orientation makes InfoPager lay them out as equal-width columns split by vertical lines. The top
 * view is inserted above the row and the bottom view is appended below it.
 */
package pl.norririo.library.info_pager_library

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import pl.norririo.library.view_utils_library.dip

/** InfoPager with the items side by side, between an optional top and bottom layout. */
class HorizontalInfoPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    InfoPager(context, attrs) {

    private val row = LinearLayout(context)
    private var topView: View? = null
    private var bottomView: View? = null

    /**
     * InfoPager reads this container's orientation to choose column layout.
     */
    override val itemContainer: LinearLayout get() = row

    init {
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTopLayout(@LayoutRes layout: Int) {
        // The old view is removed first, so repeated calls replace rather than stack.
        topView?.let { removeView(it) }
        topView = inflate(context, layout, null).also { addView(it, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    }

    /** Margins of the top layout, in dp. */
    fun setTopLayoutMargin(horizontal: Int, vertical: Int) {
        // Does nothing until setTopLayout has created the view, so call it afterwards.
        topView?.let {
            (it.layoutParams as LayoutParams).setMargins(dip(horizontal), dip(vertical), dip(horizontal), dip(vertical))
            it.requestLayout()
        }
    }

    fun setBottomLayout(@LayoutRes layout: Int) {
        bottomView?.let { removeView(it) }
        // Appended last, so it sits below the row and any top view.
        bottomView = inflate(context, layout, null).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    }
}
