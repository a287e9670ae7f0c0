package pl.norririo.framework.core.base.postableFragment

import androidx.fragment.app.Fragment

/**
 * Hands actions to [fragment] for the moment one of its lifecycle methods has run: an action
 * runs at once when [methodExecuted], otherwise it waits in [fragmentRunnables]. The queue takes
 * actions on any fragment type; each is called with [fragment], which must be of that type.
 */
class FragmentMethodTransmitter(val fragment: Fragment) {

    var methodExecuted = false
        private set

    val fragmentRunnables: MutableList<(Nothing) -> Unit> = mutableListOf()

    @Suppress("UNCHECKED_CAST")
    fun <F : Fragment> transmit(action: (F) -> Unit) {
        if (methodExecuted) action(fragment as F) else fragmentRunnables.add(action)
    }

    /** The method has run: queued actions run once, in the order they came. */
    @Suppress("UNCHECKED_CAST")
    internal fun execute() {
        methodExecuted = true
        val queued = fragmentRunnables.toList()
        fragmentRunnables.clear()
        queued.forEach { (it as (Fragment) -> Unit)(fragment) }
    }

    /** The fragment lost its view: later actions wait for the method to run again. */
    internal fun reset() {
        methodExecuted = false
    }
}
