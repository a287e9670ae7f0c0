/*
 * Checks small rules of the trip detail map screen: how the panel's slide offset becomes map
 * padding, when an offset change counts, which FullScreenState values keep the pagers in full
 * screen, which items get markers, and how the menu creator toggles and ignores inactive buttons.
 * Only the menu test builds views; the others call the rule objects directly with plain values.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core.viewState.FullScreenState
import pl.norririo.framework.treespot_framework.entities.SimpleItem

@RunWith(RobolectricTestRunner::class)
class TripDetailMapRulesTest {

    @Test
    fun mapPaddingFollowsTheVisiblePartOfThePanelInWholePixels() {
        // Offsets are clamped into 0..1 (-0.3 becomes 0, 1.4 becomes 1) while the 600 px height
        // passes through unchanged.
        assertEquals(listOf(0f to 600f, 0.5f to 600f, 1f to 600f), listOf(-0.3f, 0.5f, 1.4f).map { PanelPaddingMapper().apply(it to 600f) })
        // At 600 px, 0.5 and 0.5005 give 300 and 300.3, the same whole pixel, so true is expected;
        // 0.51 gives 306, and false is expected.
        assertEquals(listOf(true, false), listOf(0.5005f, 0.51f).map { PanelOffsetPredicate().test(0.5f to 600f, it to 600f) })
    }

    @Test
    fun poiPagerStaysInFullScreenAndHeightProfileWhileTheMenuIsAway() {
        val states = FullScreenState.values().toList()
        // The expectations follow the enum's declaration order: FullScreenEmitter is true only for
        // the third value, the height profile for the last two.
        assertEquals(listOf(false, false, true), states.map { FullScreenEmitter().apply(it) })
        assertEquals(listOf(false, true, true), states.map { HeightProfileFullScreenEmitter().apply(it) })
    }

    @Test
    fun markersOnlyForPlacedItems() {
        // Both a null position and LatLng(0.0, 0.0) are rejected; only a real coordinate yields a
        // marker.
        assertEquals(listOf(false, false, true), listOf(null, LatLng(0.0, 0.0), LatLng(51.2, 17.1)).map { ClusterItemFilter()(SimpleItem(1, position = it)) })
    }

    @Test
    fun menuButtonTogglesTheFanAndAnInactiveButtonIgnoresTaps() {
        val context = RuntimeEnvironment.getApplication()
        val menuButton = View(context)
        val parent = FrameLayout(context).apply { addView(menuButton) }
        // The test reads the sub-action button as child 1 of the menu button's parent, right after
        // the menu button at index 0.
        val creator = TripMenuCreator(context).apply { createSubActionButton(android.R.drawable.ic_menu_camera, "POI_BUTTON"); createMenu(80, menuButton) }
        var taps = 0
        creator.setClickListener("POI_BUTTON") { taps++ }
        creator.setActive("POI_BUTTON", false)
        // This tap comes while the button is inactive and must not increase taps.
        parent.getChildAt(1).performClick()
        creator.setActive("POI_BUTTON", true)
        parent.getChildAt(1).performClick()
        // Two taps on the menu button are expected to open the fan and then close it again.
        val opened = listOf(menuButton, menuButton).map { it.performClick(); creator.menu!!.isOpen() }
        assertEquals(listOf(1, true, false), listOf(taps) + opened)
    }
}
