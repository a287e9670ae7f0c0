package pelrenex.client

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * The push token, the registered flag and the subscribed events, kept in the application's
 * preferences, so every instance shares them and they survive restarts.
 */
class PushMemory private constructor(private val preferences: SharedPreferences) {

    var isRegistered: Boolean
        get() = preferences.getBoolean(REGISTERED, false)
        set(value) = preferences.edit().putBoolean(REGISTERED, value).apply()

    fun setSubscriberId(token: String) = preferences.edit().putString(SUBSCRIBER_ID, token).apply()

    fun getSubscribedEvents(): Set<String> = preferences.getStringSet(EVENTS, null).orEmpty().toSet()

    fun addEvent(eventName: String) = preferences.edit().putStringSet(EVENTS, getSubscribedEvents() + eventName).apply()

    fun removeEvent(eventName: String) = preferences.edit().putStringSet(EVENTS, getSubscribedEvents() - eventName).apply()

    companion object {
        private const val SUBSCRIBER_ID = "subscriber_id"
        private const val REGISTERED = "registered"
        private const val EVENTS = "events"

        fun getInstance(application: Application) =
                PushMemory(application.getSharedPreferences("pelrenex_push", Context.MODE_PRIVATE))
    }
}
