/*
 * Registers the device for push and manages event subscriptions, returning each outcome as an Rx
 * Single that never errors and delivers on the main thread. Each request takes the first value of
 * a shared, debounced token stream and answers from cached PushMemory state when it can; otherwise
 * it calls the backend through PushApi or PushSubscriber. A token refresh stores the new
 * subscriber id, clears the registered flag and re-registers in the background. Construction wires
 * the FCM receivers, the token-refresh receiver and a process lifecycle observer to this instance.
 */
package pelrenex.client

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import pelrenex.FcmReceiverData
import pelrenex.FcmReceiverUIBackground
import pelrenex.internal.RxFcm
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Push facade backed by Firebase Cloud Messaging.
 * Manages the state of the push token and provides a simple interface for registering the device,
 * events and broadcasts.
 */
open class FcmPushFacade(application: Application, retrofit: Retrofit,
                         dataReceiver: FcmReceiverData, backgroundPushReceiver: FcmReceiverUIBackground,
                         locale: Locale) : PushFacade {

    /**
     * Shared state read and written by every method: subscriber id, registered flag and subscribed
     * event names.
     */
    private val pushMemory: PushMemory = PushMemory.getInstance(application)
    val pushApi: PushApi

    val tokenStream: Observable<String>
    var pushSubscriber: PushSubscriber
    init {

        this.pushApi = retrofit.create(PushApi::class.java)
        this.pushSubscriber = PushSubscriber(pushApi, pushMemory)

        // "emptyToken" is emitted first so that requests fail fast when no token is available yet
        tokenStream = RxFcm.Notifications.currentToken()
                .startWith("emptyToken")
                .debounce(200, TimeUnit.MILLISECONDS)

        RxFcm.Notifications.init(application, dataReceiver, backgroundPushReceiver)
        RxFcm.Notifications.onRefreshToken(RefreshTokenReceiver(this, locale))

        ProcessLifecycleOwner.get().lifecycle.addObserver(ProcessLifecycleObserver(this))
    }

    override fun refreshToken(token: String, locale: Locale) {
        pushMemory.setSubscriberId(token)
        // Cleared before the request, and the background result is discarded, so the flag stays
        // false and the next register() call contacts the API again.
        pushMemory.isRegistered = false
        pushApi.register(token).subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    override fun getSubscribedEvents(): Set<String> {
        return pushMemory.getSubscribedEvents()
    }

    override fun subscribeToEvent(eventName: String): Single<PushApiResult> {
        val subscribeRequest = { token: String ->
            if (token == "emptyToken") Single.just(PushApiResult.ERROR)
            else pushSubscriber.subscribe(eventName, token)
        }

        return tokenStream.flatMapSingle {
            // An event already stored in memory returns SUCCESS whatever the token, even the
            // placeholder.
            if (pushMemory.getSubscribedEvents().contains(eventName))Single.just(PushApiResult.SUCCESS)
            else subscribeRequest(it)
        }
                .first(PushApiResult.ERROR)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(PushApiResult.ERROR)
    }

    override fun subscribeToBroadcast(): Single<PushApiResult> {
        return subscribeToEvent("broadcast")
    }

    override fun unsubscribeEvent(eventName: String): Single<PushApiResult> {
        // No memory check here, so every call with a real token reaches the backend.
        return tokenStream.flatMapSingle {
            if (it == "emptyToken") Single.just(PushApiResult.ERROR)
            else pushSubscriber.unsubscribe(eventName, it)
        }
                .first(PushApiResult.ERROR)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(PushApiResult.ERROR)
    }

    override fun register(): Single<PushApiResult> {
        val registerRequest = {token: String ->
            if (token == "emptyToken") Single.just(PushApiResult.ERROR)
            else pushApi.register(token).map { PushApiResult.SUCCESS }
        }

        return tokenStream.flatMapSingle {
            if (pushMemory.isRegistered)Single.just(PushApiResult.SUCCESS)
            else registerRequest(it)
        }
                .first(PushApiResult.ERROR)
                .doAfterSuccess {
                    // Runs before onErrorReturnItem, so only a genuine SUCCESS is cached; a
                    // failure mapped to ERROR leaves the flag false.
                    if (it == PushApiResult.SUCCESS) pushMemory.isRegistered = true
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(PushApiResult.ERROR)
    }
}
