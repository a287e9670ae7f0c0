package pl.norririo.framework.core.coreInflater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import pl.norririo.framework.core.views.fullScreenAware.FullScreenAwareSlidingPanel

/**
 * Builds a screen around its content layout. The `with…` calls only record layouts (a later
 * call replaces an earlier one); [inflate] builds:
 *
 * ```
 * DrawerLayout                          root of drawerLayout (withNavigationDrawer), no children
 * ├─ vertical LinearLayout              only withToolbar
 * │  ├─ toolbar layout                  → toolbarView
 * │  └─ FullScreenAwareSlidingPanel     root of panel (withSlidingPanel), no children → slidingPanelView
 * │     ├─ content layout               → mainView
 * │     └─ panelContent layout          the part that slides up
 * └─ drawerContent layout               made the start drawer
 * ```
 * Each level is left out when not asked for; [inflate] returns the outermost view. No ids are
 * looked up: the layouts' roots must be of the types named above.
 */
class CoreInflater(private val context: Context?) {

    private var toolbarLayout: Int? = null
    private var slidingPanelLayouts: Pair<Int, Int>? = null
    private var drawerLayouts: Pair<Int, Int>? = null

    var toolbarView: View? = null
        private set

    @get:JvmName("slidingPanel")
    var slidingPanelView: FullScreenAwareSlidingPanel? = null
        private set

    /** The content layout's root; set by [inflate]. */
    lateinit var mainView: View
        private set

    fun withToolbar(@LayoutRes toolbar: Int) = apply { toolbarLayout = toolbar }

    fun withSlidingPanel(@LayoutRes panel: Int, @LayoutRes panelContent: Int) =
        apply { slidingPanelLayouts = panel to panelContent }

    fun withNavigationDrawer(@LayoutRes drawerLayout: Int, @LayoutRes drawerContent: Int) =
        apply { drawerLayouts = drawerLayout to drawerContent }

    fun getSlidingPanelView() = slidingPanelView

    fun inflate(@LayoutRes layoutId: Int): View {
        val inflater = LayoutInflater.from(context)
        val column = toolbarLayout?.let { toolbar ->
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                toolbarView = inflater.inflate(toolbar, this, false).also { addView(it) }
            }
        }
        mainView = inflater.inflate(layoutId, null)
        var screen = mainView
        slidingPanelLayouts?.let { (panel, panelContent) ->
            screen = (inflater.inflate(panel, null) as FullScreenAwareSlidingPanel).apply {
                addView(mainView, MATCH_PARENT, MATCH_PARENT)
                inflater.inflate(panelContent, this, true)
                slidingPanelView = this
            }
        }
        column?.let { screen = it.apply { addView(screen, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f)) } }
        drawerLayouts?.let { (drawerLayout, drawerContent) ->
            screen = (inflater.inflate(drawerLayout, null) as DrawerLayout).apply {
                addView(screen, MATCH_PARENT, MATCH_PARENT)
                addView(inflater.inflate(drawerContent, this, false).apply {
                    (layoutParams as DrawerLayout.LayoutParams).gravity = GravityCompat.START
                })
            }
        }
        return screen
    }
}
