/* Plain stand-in for the RxFcm push library's refresh-token receiver (renamed package pelrenex),
 * written from its callers: told of each new token. */
package pelrenex

fun interface FcmRefreshTokenReceiver {

    fun onTokenReceive(token: String)
}
