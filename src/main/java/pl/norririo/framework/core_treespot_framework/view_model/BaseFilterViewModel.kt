package pl.norririo.framework.core_treespot_framework.view_model

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import pl.norririo.framework.core.RxRelay.RxRelay

/** A list screen's filtering: the name typed in its search box and whether a filter is running. */
open class BaseFilterViewModel : TitledViewModel() {

    /** True while a filter is applied, false once its list is shown. */
    val processingState: Subject<Boolean> = BehaviorSubject.create<Boolean>().toSerialized()

    /** [processingState] on the main thread. */
    val processingStateEmitter: Observable<Boolean> = processingState.observeOn(AndroidSchedulers.mainThread())

    /**
     * The names typed into the search box. The empty text a search box starts with filters nothing, so it
     * is left out: filtering a list not loaded yet would show it empty.
     */
    val nameFilterRelay = RxRelay<String> { it.skipWhile(String::isEmpty) }
}
