/*
 * Checks that ControlledRouterImpl holds actions posted before it is alive and runs them with the
 * published router once the main looper delivers it; after that, posted actions run at once.
 */
package pl.norririo.framework.treespot_framework.router

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core_treespot_framework.router.RouterStateGateway
import pl.norririo.treespot.core_framework.router.Router

@RunWith(RobolectricTestRunner::class)
class ControlledRouterImplTest {

    @Test
    fun postedActionsWaitForTheRouterThenRunAtOnce() {
        val controlled = ControlledRouterImpl()
        val runs = mutableListOf<Pair<String, Router>>()
        // Posted before the router is published or listeners exist, so it has to wait.
        controlled.post { runs += "early" to it }
        val router = Router(emptyList())
        RouterStateGateway.publish(router)
        controlled.initListeners()
        // Right after initListeners the router is not alive and nothing has run, so delivery
        // happens only when the main looper is idled.
        assertEquals(listOf(false, 0), listOf(controlled.isAlive(), runs.size))

        // Idling delivers the router: the queued action runs, and the next post runs immediately
        // because the router is now alive.
        shadowOf(Looper.getMainLooper()).idle()
        controlled.post { runs += "late" to it }
        assertEquals(true, controlled.isAlive())
        assertEquals(listOf("early" to router, "late" to router), runs)
    }
}
