package pl.norririo.framework.core.RxRelay

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * A hot stream that keeps its last value: [subject] replays it to each new subscriber, so
 * `subject.take(1)` reads it back. [observable] is the subject as [transform] shapes it.
 */
open class RxRelay<T>(transform: (Subject<T>) -> Observable<T> = { it }) {

    val subject: Subject<T> = BehaviorSubject.create<T>().toSerialized()

    val observable: Observable<T> = transform(subject)

    fun pushToRelay(value: T) = subject.onNext(value)
}
