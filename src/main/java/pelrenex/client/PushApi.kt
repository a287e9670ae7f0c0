package pelrenex.client

import io.reactivex.Single
import retrofit2.http.DELETE
import retrofit2.http.PUT
import retrofit2.http.Path

/** The push server's API; each call answers with the device's state, or fails with 404 for an unknown token. */
interface PushApi {

    @PUT("push/devices/{token}")
    fun register(@Path("token") token: String): Single<PushDevice>

    @PUT("push/devices/{token}/events/{event}")
    fun subscribe(@Path("token") token: String, @Path("event") eventName: String): Single<PushDevice>

    @DELETE("push/devices/{token}/events/{event}")
    fun unsubscribe(@Path("token") token: String, @Path("event") eventName: String): Single<PushDevice>
}

/** A registered device as the push server holds it: its token and subscribed events. */
class PushDevice(val token: String, val events: List<String>)
