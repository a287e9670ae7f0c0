/* Plain stand-in for the RxFcm push library's FcmReceiverUIBackground (renamed package pelrenex),
 * written from its callers: receives the messages that FcmReceiverData let through. */
package pelrenex

import io.reactivex.Observable

fun interface FcmReceiverUIBackground {

    fun onNotification(oMessage: Observable<Message>)
}
