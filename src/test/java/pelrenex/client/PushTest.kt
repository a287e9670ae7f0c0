/*
 * These Robolectric tests cover the push client. A message fed into RxFcm should become a
 * notification shaped by a test creator. The FCM facade should register its token and manage event
 * subscriptions against a local stub push server. Rx plugin overrides set by a test are reset
 * after each test so they do not leak into the next one.
 */
package pelrenex.client

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import pelrenex.FcmReceiverUIBackground
import pelrenex.Message
import pelrenex.internal.RxFcm
import pl.norririo.framework.core_database.staticFactory.createDefaultRetrofit
import pl.norririo.framework.core_treespot_framework.notification.TreespotPushDataReceiver
import pl.norririo.stubs.pushserver.PushServer
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
        RxJavaPlugins.reset()
    }

    /**
     * This singleton creator supplies the values the notification assertions check, and it records
     * every message it is asked to parse.
     */
    object Creator : AbstractNotificationCreator() {
        override val channelId = "news"
        override val title = "Dobra Widawa"
        override val channelName = "Nowości"
        override val baseNotColor = Color.RED
        override val smallIconResId = android.R.drawable.ic_dialog_info
        val parsed = mutableListOf<Message>()
        override fun parseNotificationData(message: Message) {
            parsed += message
        }
    }

    @Test
    fun aDeliveredMessageIsShownThroughTheCreator() {
        TreespotPushDataReceiver().register(app, Creator)
        // The assertions read the notification straight away without idling a looper, so delivery
        // is expected to finish within this call.
        RxFcm.Notifications.onMessageReceived("sender-1", mapOf("body" to "Nowa ścieżka"))

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Dobra Widawa", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Nowa ścieżka", notification.extras.getString(Notification.EXTRA_TEXT))
        // channelId must be the creator's "news" channel, whose registered name is checked next.
        assertEquals(Color.RED to "news", notification.color to notification.channelId)
        assertEquals("Nowości", manager.getNotificationChannel("news").name)
        assertEquals("sender-1", Creator.parsed.single().from())
    }

    @Test
    fun registersSubscribesAndUnsubscribesOnThePushServer() {
        // Trampoline schedulers run the facade's main-thread and IO work on the calling thread, so
        // blockingGet returns without a running looper.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val server = PushServer.start()
        try {
            val facade = FcmPushFacade(app, createDefaultRetrofit(server.url), { it }, FcmReceiverUIBackground { }, Locale("pl"))
            // Before any token has been issued, registering reports ERROR.
            assertEquals(PushApiResult.ERROR, facade.register().blockingGet())

            // A new token lets register succeed, and the server keys its state by that token.
            RxFcm.Notifications.onNewToken("token-1")
            assertEquals(PushApiResult.SUCCESS, facade.register().blockingGet())
            assertEquals(PushApiResult.SUCCESS, facade.subscribeToBroadcast().blockingGet())
            assertEquals(mapOf("token-1" to setOf("broadcast")), server.state)

            // Subscribing again to an event that is already subscribed must send no request, so
            // the request count stays the same.
            val asked = server.requests.size
            assertEquals(PushApiResult.SUCCESS, facade.subscribeToEvent("broadcast").blockingGet())
            assertEquals(asked, server.requests.size)

            assertEquals(PushApiResult.SUCCESS, facade.unsubscribeEvent("broadcast").blockingGet())
            assertEquals(mapOf("token-1" to emptySet<String>()), server.state)
            // The facade's local record of events empties together with the server's.
            assertEquals(emptySet<String>(), facade.getSubscribedEvents())

            // A token refresh registers the new token with the server, which keeps the old entry,
            // so both keys appear.
            RxFcm.Notifications.onNewToken("token-2")
            assertEquals(setOf("token-1", "token-2"), server.state.keys)
        } finally {
            // The stub server is stopped even when an assertion fails.
            server.stop()
        }
    }
}
