package pelrenex.client

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/** Registers the device with the push server whenever the application comes to the foreground. */
class ProcessLifecycleObserver(private val facade: PushFacade) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        facade.register().subscribe()
    }
}
