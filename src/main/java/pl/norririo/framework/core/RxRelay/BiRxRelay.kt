package pl.norririo.framework.core.RxRelay

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * Inputs of type I turned into a stream of O: each input pushed switches [observable] over to
 * `function(input)`. [subject] keeps the last input, so it can be pushed again.
 */
open class BiRxRelay<I, O>(function: (I) -> Observable<O>) {

    val subject: Subject<I> = BehaviorSubject.create<I>().toSerialized()

    val observable: Observable<O> = subject.switchMap { function(it) }

    fun pushToRelay(value: I) = subject.onNext(value)
}
