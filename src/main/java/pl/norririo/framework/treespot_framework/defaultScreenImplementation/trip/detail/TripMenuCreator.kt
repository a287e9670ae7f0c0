/*
 * Builds a fan of image buttons keyed by tag, puts them into the parent of a menu button and opens
 * or closes them around it. Callers register each button with createSubActionButton, may set
 * listeners and activity by tag, and then call createMenu. Buttons registered after createMenu are
 * not in the fan, because it copies the list. FanMenu keeps the open flag and moves each button
 * between the menu button's centre and its spot on the arc, animated or at once.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.annotation.DrawableRes
import kotlin.math.cos
import kotlin.math.sin
import pl.norririo.library.view_utils_library.dip

/**
 * A fan menu over the map: the sub-action buttons (by tag) spread on a quarter circle to the left
 * of and above the menu button; a tap on the menu button opens or closes it. An inactive button is
 * dimmed and ignores taps.
 */
class TripMenuCreator(private val context: Context?) {

    /**
     * Insertion-ordered, so the first tag created gets index 0, the left end of the arc. A
     * repeated tag replaces the earlier button but keeps its place in the order.
     */
    private val buttons = LinkedHashMap<String, ImageButton>()

    var menu: FanMenu? = null
        private set

    fun createSubActionButton(@DrawableRes icon: Int, tag: String) {
        buttons[tag] = ImageButton(context).apply {
            setImageResource(icon)
            visibility = View.GONE
        }
    }

    fun setClickListener(tag: String, listener: (View) -> Unit) {
        // The enabled check runs on each tap, so setActive may come before or after this call. An
        // unknown tag is ignored.
        buttons[tag]?.setOnClickListener { if (it.isEnabled) listener(it) }
    }

    fun setActive(tag: String, active: Boolean) {
        buttons[tag]?.apply {
            isEnabled = active
            // The alpha only dims the button; it is the isEnabled check in the click listener that
            // drops taps.
            alpha = if (active) 1f else 0.4f
        }
    }

    /** Puts the sub-action buttons beside [actionButton] (in its parent), [radius] dp from its centre. */
    fun createMenu(radius: Int, actionButton: View) {
        // The menu button must sit in a ViewGroup, since the buttons are added to that same
        // parent; any other parent, or none, makes this cast throw.
        val parent = actionButton.parent as ViewGroup
        buttons.values.forEach { parent.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)) }
        // The FanMenu keeps its own snapshot of the buttons, and the radius is now in pixels.
        val menu = FanMenu(actionButton, buttons.values.toList(), actionButton.dip(radius))
        // Replaces any click listener the menu button had before.
        actionButton.setOnClickListener { if (menu.isOpen()) menu.close(true) else menu.open(true) }
        this.menu = menu
    }

    class FanMenu(private val actionButton: View, private val buttons: List<View>, private val radius: Int) {
        /**
         * Set at the start of open and close, before any animation ends, so a quick second tap
         * reverses the menu.
         */
        private var open = false

        fun isOpen() = open

        fun open(animated: Boolean) {
            open = true
            buttons.forEachIndexed { index, button ->
                button.animate().cancel()
                button.visibility = View.VISIBLE
                // Sizes are known only after layout.
                button.post {
                    // With 3 buttons, indices 0, 1 and 2 get 180°, 225° and 270°: left, up-left
                    // and straight up, since screen y grows downward. For a single button,
                    // coerceAtLeast(1) avoids a division by zero and puts it at 180°.
                    val angle = Math.toRadians(180 + 90.0 * index / (buttons.size - 1).coerceAtLeast(1))
                    // The offset is added to the centred position, so the button's own centre ends
                    // up radius px from the menu button's centre.
                    val x = centreX(button) + (radius * cos(angle)).toFloat()
                    val y = centreY(button) + (radius * sin(angle)).toFloat()
                    if (animated) {
                        // Starts at the centre with zero scale, so the button grows outwards into
                        // place.
                        button.x = centreX(button)
                        button.y = centreY(button)
                        button.scaleX = 0f
                        button.scaleY = 0f
                        button.animate().x(x).y(y).scaleX(1f).scaleY(1f)
                    } else {
                        button.x = x
                        button.y = y
                        button.scaleX = 1f
                        button.scaleY = 1f
                    }
                }
            }
        }

        fun close(animated: Boolean) {
            open = false
            buttons.forEach { button ->
                button.animate().cancel()
                if (animated) {
                    button.animate().x(centreX(button)).y(centreY(button)).scaleX(0f).scaleY(0f)
                        .withEndAction { button.visibility = View.GONE }
                } else {
                    button.visibility = View.GONE
                }
            }
        }

        /**
         * The left edge that centres the button on actionButton, in the shared parent's
         * coordinates. For example, a 100 px action button at x=200 and a 40 px button give 200 +
         * 30 = 230.
         */
        private fun centreX(button: View) = actionButton.x + (actionButton.width - button.width) / 2f

        private fun centreY(button: View) = actionButton.y + (actionButton.height - button.height) / 2f
    }
}
