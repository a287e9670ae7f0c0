/*
 * These RxJava helpers move delivery onto the Android main thread, or subscribe so that errors are
 * rethrown rather than ignored.
 */
package pl.norririo.treespot.extensions_rx

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

fun <T> Observable<T>.onMainThread(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.onMainThread(): Single<T> = observeOn(AndroidSchedulers.mainThread())

/** Subscribes with [onNext]; an error is thrown on, not swallowed. */
fun <T> Observable<out T>.subscribeOrThrow(onNext: (T) -> Unit): Disposable = subscribe({ onNext(it) }, { throw it })

/**
 * This is the Single counterpart: an error is rethrown from the error callback instead of being
 * swallowed.
 */
fun <T> Single<out T>.subscribeOrThrow(onSuccess: (T) -> Unit): Disposable = subscribe({ onSuccess(it) }, { throw it })
