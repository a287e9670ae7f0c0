/*
 * These tests check that AbstractPostFragment's transmitters hold actions sent before a lifecycle
 * point, run them once that point is reached, and run later actions immediately.
 */
package pl.norririo.framework.core.base.postableFragment

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core.extensions.putTask

class TestPostFragment : AbstractPostFragment() {
    val calls = mutableListOf<String>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FrameLayout(requireContext())
    override fun onViewMeasured(view: View, savedInstanceState: Bundle?) {
        calls += "measured ${view.width > 0}"
    }
}

@RunWith(RobolectricTestRunner::class)
class AbstractPostFragmentTest {

    @Test
    fun transmittersQueueActionsUntilTheirMethodRunsThenRunThemAtOnce() {
        val fragment = TestPostFragment().apply { arguments = Bundle().putTask("SHOW") }
        fragment.onViewCreatedTransmitter.transmit<TestPostFragment> { it.calls += "created ${it.view != null}" }
        // The measured-view action should also see the SHOW task put into the arguments.
        fragment.onViewMeasuredTransmitter.transmit<TestPostFragment> { it.calls += "task ${it.taskExists("SHOW")}" }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // commitNow creates the view synchronously, but measuring waits for layout, so only the
        // created action has run.
        assertEquals(listOf("created true"), fragment.calls)

        // Idling the main looper lets layout happen. onViewMeasured then runs with a non-zero
        // width, followed by the queued measured action.
        shadowOf(Looper.getMainLooper()).idle()
        // onViewCreated has already passed, so this action runs at once and is appended last.
        fragment.onViewCreatedTransmitter.transmit<TestPostFragment> { it.calls += "now" }
        assertEquals(listOf("created true", "measured true", "task true", "now"), fragment.calls)
    }
}
