package pl.norririo.framework.core_treespot_framework.notification

import android.app.Application
import io.reactivex.Observable
import pelrenex.FcmReceiverData
import pelrenex.FcmReceiverUIBackground
import pelrenex.Message
import pelrenex.client.AbstractNotificationCreator
import pelrenex.internal.RxFcm

/** Lets every push message through and has it shown by the notification creator given to [register]. */
class TreespotPushDataReceiver : FcmReceiverData {

    override fun onNotification(oMessage: Observable<Message>): Observable<Message> = oMessage

    fun register(application: Application, notificationCreator: AbstractNotificationCreator) {
        RxFcm.Notifications.init(application, this, FcmReceiverUIBackground { messages ->
            messages.subscribe { notificationCreator.showNotification(application, it) }
        })
    }
}
