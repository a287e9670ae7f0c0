package pelrenex.client

import io.reactivex.Single
import java.util.Locale

interface PushFacade {

    fun refreshToken(token: String, locale: Locale)

    fun getSubscribedEvents(): Set<String>

    fun subscribeToEvent(eventName: String): Single<PushApiResult>

    fun subscribeToBroadcast(): Single<PushApiResult>

    fun unsubscribeEvent(eventName: String): Single<PushApiResult>

    fun register(): Single<PushApiResult>
}
