/*
 * Checks that InfoPager calls the click action only for enabled info items and passes it the
 * entity given to setInfoItems.
 */
package pl.norririo.library.info_pager_library

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InfoPagerTest {

    @Test
    fun onlyEnabledItemsCallTheirClickWithTheEntity() {
        val clicks = mutableListOf<Any?>()
        val icon = android.R.drawable.ic_menu_call
        val pager = InfoPager(RuntimeEnvironment.getApplication())
        pager.setInfoItems(arrayListOf(
            InfoItem(icon, "Call", "", false) { clicks.add("disabled $it") },
            InfoItem(icon, "Visit", "www", true) { clicks.add(it) }
        ), "entity")

        // Child 0 is the disabled "Call" item, so this click must add nothing.
        pager.getChildAt(0).performClick()
        pager.getChildAt(2).performClick() // 1 is the line between the items

        assertEquals(listOf<Any?>("entity"), clicks)
    }
}
