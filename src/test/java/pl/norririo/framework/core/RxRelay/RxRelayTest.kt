/*
 * These tests fix two behaviours: RxRelay replays only its latest pushed value through its
 * function, and BiRxRelay switches to the stream of its latest input.
 */
package pl.norririo.framework.core.RxRelay

import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Test

class RxRelayTest {

    @Test
    fun relayReplaysItsLastValueThroughItsFunction() {
        val relay = RxRelay<String> { it.startWith("title") }
        relay.pushToRelay("a")
        relay.pushToRelay("b")

        // Only "b" survives, prefixed by the function's startWith, while the raw subject replays
        // "b" alone.
        assertEquals(listOf("title", "b"), relay.observable.test().values())
        assertEquals(listOf("b"), relay.subject.take(1).test().values())
    }

    @Test
    fun biRelayFollowsOnlyTheStreamOfTheLatestInput() {
        val streams = mapOf("a" to PublishSubject.create<Int>(), "b" to PublishSubject.create<Int>())
        val relay = BiRxRelay<String, Int> { streams.getValue(it) }
        val results = relay.observable.test()

        relay.pushToRelay("a")
        streams.getValue("a").onNext(1)
        relay.pushToRelay("b")
        streams.getValue("a").onNext(2)
        streams.getValue("b").onNext(3)

        // 2 is dropped because the relay had already switched to stream b.
        results.assertValues(1, 3)
    }
}
