package pl.norririo.framework.core_treespot_framework.state

import io.reactivex.Observable
import pl.norririo.library.state.ResponseState

/** What a list screen holds: its entities once loaded, or why it has none. */
sealed class ListScreenModel<out T> {

    /** A page of entities; [data], [items] and [currentList] all read [model]. */
    class Loaded<T>(val model: List<T>, val currentPage: Int = 1, val hasNextPage: Boolean = false) : ListScreenModel<T>() {
        val data get() = model
        val items get() = model
        val currentList get() = model
    }

    class Success<T>(val data: List<T>) : ListScreenModel<T>()

    class InProgress<T> : ListScreenModel<T>()

    class Error<T>(val throwable: Throwable) : ListScreenModel<T>()

    /** Nothing has been loaded yet. */
    object NotLoaded : ListScreenModel<Nothing>()

    /** The load found nothing. */
    object Empty : ListScreenModel<Nothing>()

    val state: ResponseState get() = toState()

    /** A list with entities is SUCCESS, without any EMPTY; loading until something is loaded. */
    fun toState(): ResponseState = when (this) {
        is Loaded -> if (model.isEmpty()) ResponseState.EMPTY else ResponseState.SUCCESS
        is Success -> if (data.isEmpty()) ResponseState.EMPTY else ResponseState.SUCCESS
        is Error -> ResponseState.FAILURE(throwable.message)
        Empty -> ResponseState.EMPTY
        is InProgress, NotLoaded -> ResponseState.LOADING
    }

    /** Emits the entities of a loaded or empty model; nothing for the others. */
    fun getEntitiesStream(): Observable<List<@UnsafeVariance T>> = when (this) {
        is Loaded -> Observable.just(model)
        is Success -> Observable.just(data)
        Empty -> Observable.just(emptyList())
        else -> Observable.empty()
    }
}
