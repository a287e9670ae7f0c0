/*
 * Checks that a fragment built on ArgumentProcessorFragment passes each argument it finds to that
 * argument's handler once its view exists. RecordingFragment logs every handler call as a string.
 * The test adds three of them to one activity in a single transaction: one with all three
 * arguments, one with a single argument and one with none. It then compares each log in order.
 */
package pl.norririo.framework.core_treespot_framework.baseFragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.types.CategoryType

/**
 * Records handler calls in the order they arrive, so the assertions also check the order: item,
 * then type, then category.
 */
class RecordingFragment : ArgumentProcessorFragment() {
    override val layoutId = R.layout.base_fragment_container
    val calls = mutableListOf<String>()
    override fun hasItemId(itemId: Int, savedInstanceState: Bundle?) { calls += "item $itemId" }
    override fun hasCategoryType(type: CategoryType, savedInstanceState: Bundle?) { calls += "type $type" }
    override fun hasCategoryId(categoryId: Int, savedInstanceState: Bundle?) { calls += "category $categoryId" }
}

@RunWith(RobolectricTestRunner::class)
class ArgumentProcessorFragmentTest {

    @Test
    fun eachArgumentReachesItsHandlerOnceTheViewIsSetUp() {
        val all = RecordingFragment().apply {
            arguments = Bundle().apply { putInt("itemId", 7); putString("categoryType", "PLACE"); putInt("categoryId", 75) }
        }
        // A negative id still reaches its handler, as the expected log shows, so the call depends
        // on the key being present rather than on its value.
        val one = RecordingFragment().apply { arguments = Bundle().apply { putInt("categoryId", -1) } }
        val none = RecordingFragment()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // commitNow runs the transaction before returning and brings the fragments up to the
        // set-up activity's state, so the logs can be read straight after.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, all).add(android.R.id.content, one).add(android.R.id.content, none).commitNow()

        assertEquals(listOf("item 7", "type PLACE", "category 75"), all.calls)
        assertEquals(listOf("category -1"), one.calls)
        assertEquals(emptyList<String>(), none.calls)
        // The root view id shows that the layout given by layoutId became the fragment's view.
        assertEquals(R.id.fragment_container, all.requireView().id)
    }
}
