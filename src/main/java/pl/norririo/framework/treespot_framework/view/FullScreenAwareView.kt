package pl.norririo.framework.treespot_framework.view

import android.view.View
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * A view that follows its screen's full-screen state: each value of [fullScreenEmitter] goes to
 * [onFullscreenChanged] while the view is attached.
 */
interface FullScreenAwareView {
    val compositeDisposable: CompositeDisposable
    var fullScreenEmitter: Observable<Boolean>

    fun onFullscreenChanged(fullscreen: Boolean)

    /** Follows [fullScreenEmitter] instead of any emitter followed before. */
    fun observeFullScreen() {
        compositeDisposable.clear()
        compositeDisposable.add(fullScreenEmitter.subscribe { onFullscreenChanged(it) })
    }

    fun onAttach(view: View) = observeFullScreen()

    fun onDetach(view: View) = compositeDisposable.clear()
}
