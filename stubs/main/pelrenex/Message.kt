/* Plain stand-in for the RxFcm push library's Message (renamed package pelrenex; Firebase needs Google
 * Play services for a token, which no machine here has), written from its callers: a push message,
 * its sender and its data payload. */
package pelrenex

class Message(private val from: String, private val payload: Map<String, String>) {

    fun from(): String = from

    fun payload(): Map<String, String> = payload
}
