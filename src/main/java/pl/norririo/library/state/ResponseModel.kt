package pl.norririo.library.state

/** The load state of a single item. */
sealed class ResponseModel<T> {
    class Success<T>(val data: T) : ResponseModel<T>()
    class InProgress<T> : ResponseModel<T>()
}
