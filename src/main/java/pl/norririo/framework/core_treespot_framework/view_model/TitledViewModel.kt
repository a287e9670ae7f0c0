package pl.norririo.framework.core_treespot_framework.view_model

import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

/**
 * A screen's view model with the screen's title ([titleProvider]). Its subscriptions in
 * [compositeDisposable] end with it; [onDatabaseChange] runs on the main thread after each change
 * of the content database.
 */
abstract class TitledViewModel : ViewModel() {

    val compositeDisposable = CompositeDisposable()

    val titleProvider = RxRelay<String>()

    init {
        BaseTreespotApplication.manager.databaseChanges
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onDatabaseChange() }
            .addTo(compositeDisposable)
    }

    fun publishTitle(title: String) = titleProvider.pushToRelay(title)

    /** Overrides load their data again. */
    open fun onDatabaseChange() {}

    override fun onCleared() {
        compositeDisposable.clear()
    }
}
