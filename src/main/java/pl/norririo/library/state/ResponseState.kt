package pl.norririo.library.state

/** The state of a screen. */
sealed class ResponseState {
    object LOADING : ResponseState()
    object SUCCESS : ResponseState()
    object EMPTY : ResponseState()
    data class FAILURE(val message: String?) : ResponseState()
}
