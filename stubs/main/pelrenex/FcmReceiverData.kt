/* Plain stand-in for the RxFcm push library's FcmReceiverData (renamed package pelrenex), written from
 * its callers: the first stage that every received message passes through. */
package pelrenex

import io.reactivex.Observable

fun interface FcmReceiverData {

    fun onNotification(oMessage: Observable<Message>): Observable<Message>
}
