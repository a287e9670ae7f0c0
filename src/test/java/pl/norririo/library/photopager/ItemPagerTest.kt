/*
 * Exercises ItemPager after show has loaded the ids, attached the pager to a fresh activity and
 * idled the main looper so its views and child pages exist. The id factory records each id it is
 * asked for and returns a plain fragment. The first test ties the adapter count, the
 * "current/total" counter and the click callback to the page shown; the second checks timed
 * auto-advance and its wrap back to the first page.
 */
package pl.norririo.library.photopager

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ItemPagerTest {

    /**
     * Filled by the factory as pages are built. It is compared after sorting because the pager
     * decides the order in which it creates pages.
     */
    private val created = mutableListOf<Int>()

    private fun show(pager: ItemPager, ids: List<Int>): ItemPager {
        pager.load(ids) { id -> created.add(id); Fragment(R.layout.photo_pager_items) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, pager).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return pager
    }

    @Test
    fun pagesFollowTheIdsAndTheCounterAndClicksFollowThePage() {
        val clicks = mutableListOf<Int>()
        // The click listener is set after show, so it is attached once the pager is already on
        // screen.
        val pager = show(ItemBuilder().build(), listOf(7, 8, 9)).apply { setOnItemClick { clicks.add(it) } }
        assertEquals(3, pager.adapter!!.count)
        assertEquals("1/3", pager.counterView!!.text.toString())

        // Scrolling without animation lets a single looper idle settle the page change and the
        // counter update.
        pager.requireView().findViewById<ViewPager>(R.id.item_pager).setCurrentItem(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(7, 8, 9), created.sorted())
        assertEquals("2/3", pager.counterView!!.text.toString())

        // Pages are found through their PAGE_POSITION argument, not their id. Clicking page 1
        // therefore reports position 1 to the callback, not id 8.
        val page = pager.childFragmentManager.fragments.first { it.requireArguments().getInt(ItemPager.PAGE_POSITION) == 1 }
        page.requireView().performClick()
        assertEquals(listOf(1), clicks)
    }

    @Test
    fun scrollablePagerAdvancesAfterTheIntervalAndWraps() {
        val pager = show(ItemBuilder().setScrollable(true, 5000).build(), listOf(1, 2, 3))
        val looper = shadowOf(Looper.getMainLooper())
        // 4900 ms falls 100 ms short of the 5000 ms interval, so the index is still 0. Each
        // further 5000 ms moves one page: 1, then 2, then back to 0 after the last page, which
        // brings the counter back to "1/3".
        looper.idleFor(Duration.ofMillis(4900))
        assertEquals(0, pager.index)
        listOf(1, 2, 0).forEach {
            looper.idleFor(Duration.ofMillis(5000))
            assertEquals(it, pager.index)
        }
        assertEquals("1/3", pager.counterView!!.text.toString())
    }
}
