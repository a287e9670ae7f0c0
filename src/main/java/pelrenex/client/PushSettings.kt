package pelrenex.client

import pl.norririo.framework.core_treespot_framework.notification.TreespotPushDataReceiver

sealed class PushSettings {

    /** No push notifications. */
    object NoPush : PushSettings()

    /** Push set up by the application itself (e.g. through [FcmPushFacade]). */
    object WithPush : PushSettings()

    /** Messages received through [dataReceiver] are shown by [notificationCreator]. */
    class WithSimplePush(
            val notificationCreator: AbstractNotificationCreator,
            val dataReceiver: TreespotPushDataReceiver
    ) : PushSettings()
}
