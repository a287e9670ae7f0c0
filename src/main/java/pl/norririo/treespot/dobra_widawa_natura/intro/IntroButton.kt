/*
 * A compound view that inflates the intro_button layout into itself. It fills the icon and label
 * from XML attributes declared under the ResidingMenuButton styleable.
 */
package pl.norririo.treespot.dobra_widawa_natura.intro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import pl.norririo.treespot.dobra_widawa_natura.R

class IntroButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.intro_button, this)

        // A view created in code with no attributes keeps whatever icon and text the layout
        // defines.
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ResidingMenuButton)
            try {
                // Attribute 0 is the icon, attribute 1 the label.
                val drawable = typedArray.getDrawable(0)
                // If the attribute is unset, the string is null, which leaves the label empty.
                val text = typedArray.getString(1)
                findViewById<ImageView>(R.id.intro_drawable).setImageDrawable(drawable)
                findViewById<TextView>(R.id.intro_text).text = text
            } finally {
                // Recycling in finally returns the typed array even if setting the views throws.
                typedArray.recycle()
            }
        }
    }

}
