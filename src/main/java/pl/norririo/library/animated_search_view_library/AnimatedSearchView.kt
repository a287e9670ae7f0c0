/*
 * The layout is built in code: the text field, which takes the width left over, then the search
 * icon at the end. State changes only through expand, which runs on a tap on the layout while
 * collapsed, and the public collapse; isExpanded can be read from outside but is set only by these
 * two.
 */
package pl.norririo.library.animated_search_view_library

import android.content.Context
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Search icon that a tap expands, with an animation, into a text field; collapse() clears the
 * text and folds the field away again.
 */
class AnimatedSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Starts hidden so the collapsed view shows only the icon.
     */
    val editText = EditText(context).apply {
        isSingleLine = true
        visibility = GONE
    }

    var isExpanded = false
        private set

    private val inputMethodManager get() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    init {
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
        // Zero width with weight 1 lets the field fill whatever width the icon leaves.
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(ImageView(context).apply { setImageResource(android.R.drawable.ic_menu_search) })
        // A tap while expanded does nothing; only collapse() folds the field.
        setOnClickListener { if (!isExpanded) expand() }
    }

    private fun expand() {
        isExpanded = true
        // The transition must begin before the visibility change for that change to animate.
        TransitionManager.beginDelayedTransition(this)
        editText.visibility = VISIBLE
        editText.requestFocus()
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun collapse() {
        isExpanded = false
        // The keyboard is hidden through the field's window token before the field is cleared and
        // hidden.
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
        TransitionManager.beginDelayedTransition(this)
        editText.text.clear()
        editText.visibility = GONE
    }
}
