package pelrenex.client

import io.reactivex.Single

/** Subscribes the device to events on the push server and keeps the subscribed ones in [pushMemory]. */
class PushSubscriber(private val pushApi: PushApi, private val pushMemory: PushMemory) {

    fun subscribe(eventName: String, token: String): Single<PushApiResult> =
            pushApi.subscribe(token, eventName)
                    .map { pushMemory.addEvent(eventName); PushApiResult.SUCCESS }
                    .onErrorReturnItem(PushApiResult.ERROR)

    fun unsubscribe(eventName: String, token: String): Single<PushApiResult> =
            pushApi.unsubscribe(token, eventName)
                    .map { pushMemory.removeEvent(eventName); PushApiResult.SUCCESS }
                    .onErrorReturnItem(PushApiResult.ERROR)
}
