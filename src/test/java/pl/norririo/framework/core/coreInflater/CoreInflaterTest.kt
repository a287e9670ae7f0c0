/*
 * This test checks how CoreInflater nests layouts, using a fake inflater that maps integer ids to
 * view factories instead of resources. The context wrapper hands that fake to anything asking for
 * the layout inflater service. The expected result is a DrawerLayout whose first child is a column
 * holding the toolbar and then the sliding panel. The drawer view has start gravity, and the main
 * content sits inside the panel.
 */
package pl.norririo.framework.core.coreInflater

import android.content.Context
import android.content.ContextWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core.views.fullScreenAware.FullScreenAwareSlidingPanel

/** Stands in for layouts: each id makes one view, placed as inflate(id, root, attach) would. */
private class FakeLayouts(context: Context, val layouts: Map<Int, (Context) -> View>) : LayoutInflater(context) {
    /**
     * Returning itself keeps the id map when a caller asks for an inflater in another context.
     */
    override fun cloneInContext(newContext: Context) = this
    override fun inflate(resource: Int, root: ViewGroup?, attachToRoot: Boolean): View {
        val view = layouts.getValue(resource)(context)
        root?.addView(view)
        if (!attachToRoot) root?.removeView(view)
        // With attachToRoot the root is returned, as the platform inflater does.
        return if (attachToRoot) root!! else view
    }
}

@RunWith(RobolectricTestRunner::class)
class CoreInflaterTest {

    @Test
    fun screenIsDrawerAroundToolbarAndSlidingPanelAroundContent() {
        val context = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            val inflater = FakeLayouts(this, mapOf(
                1 to ::DrawerLayout, 2 to ::View, 3 to ::View,
                4 to { c -> FullScreenAwareSlidingPanel(c) }, 5 to ::View, 6 to ::View))
            override fun getSystemService(name: String): Any? =
                if (name == LAYOUT_INFLATER_SERVICE) inflater else super.getSystemService(name)
        }
        // The ids stand for: 1 drawer, 2 drawer content, 3 toolbar, 4 sliding panel, 5 the panel's
        // second child, 6 the screen's main content.
        val coreInflater = CoreInflater(context).withNavigationDrawer(1, 2).withToolbar(3).withSlidingPanel(4, 5)

        val drawer = coreInflater.inflate(6) as DrawerLayout

        val column = drawer.getChildAt(0) as LinearLayout
        assertEquals(Gravity.START, (drawer.getChildAt(1).layoutParams as DrawerLayout.LayoutParams).gravity)
        assertSame(coreInflater.toolbarView, column.getChildAt(0))
        val panel = column.getChildAt(1) as FullScreenAwareSlidingPanel
        assertSame(panel, coreInflater.getSlidingPanelView())
        assertSame(coreInflater.mainView, panel.getChildAt(0))
        // The panel has exactly two children, with the main view first.
        assertEquals(2, panel.childCount)
    }
}
