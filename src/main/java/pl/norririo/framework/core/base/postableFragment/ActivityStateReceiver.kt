package pl.norririo.framework.core.base.postableFragment

import pl.norririo.library.state.ResponseState

/** An activity that shows the state (loading, success, empty, failure) its fragments force on it. */
interface ActivityStateReceiver {
    fun onActivityStateForced(state: ResponseState)
}
