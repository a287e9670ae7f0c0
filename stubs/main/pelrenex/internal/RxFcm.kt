/* Plain stand-in for the RxFcm push library's RxFcm (renamed package pelrenex), written from its
 * callers. Firebase Cloud Messaging needs Google Play services to get a token, which no machine here
 * has, so nothing is handed on to firebase-messaging: the token and the messages arrive through
 * onNewToken and onMessageReceived, called where FCM's messaging service would call them (tests, the
 * start command). The token is kept in memory only. */
package pelrenex.internal

import android.app.Application
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import pelrenex.FcmReceiverData
import pelrenex.FcmReceiverUIBackground
import pelrenex.FcmRefreshTokenReceiver
import pelrenex.Message

enum class RxFcm {
    Notifications;

    private val token = BehaviorSubject.create<String>()
    private var receivers: Pair<FcmReceiverData, FcmReceiverUIBackground>? = null
    private var refreshTokenReceiver: FcmRefreshTokenReceiver? = null

    /** The current token, or the first one to arrive; completes after it. */
    fun currentToken(): Observable<String> = token.take(1)

    /** Received messages go through [dataReceiver], then to [backgroundReceiver]. */
    fun init(application: Application, dataReceiver: FcmReceiverData, backgroundReceiver: FcmReceiverUIBackground) {
        receivers = dataReceiver to backgroundReceiver
    }

    fun onRefreshToken(receiver: FcmRefreshTokenReceiver) {
        refreshTokenReceiver = receiver
    }

    /** A new token, as FCM's messaging service gets it. */
    fun onNewToken(token: String) {
        this.token.onNext(token)
        refreshTokenReceiver?.onTokenReceive(token)
    }

    /** A data message from [from], as FCM's messaging service gets it; dropped before init. */
    fun onMessageReceived(from: String, data: Map<String, String>) {
        val (dataReceiver, backgroundReceiver) = receivers ?: return
        backgroundReceiver.onNotification(dataReceiver.onNotification(Observable.just(Message(from, data))))
    }
}
