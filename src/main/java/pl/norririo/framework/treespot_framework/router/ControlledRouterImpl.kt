package pl.norririo.framework.treespot_framework.router

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import pl.norririo.framework.core_treespot_framework.router.RouterState
import pl.norririo.framework.core_treespot_framework.router.RouterStateGateway
import pl.norririo.framework.core_treespot_framework.router.base.ControlledRouter
import pl.norririo.treespot.core_framework.router.Router

/**
 * Holds the latest router RouterStateGateway hands on; actions posted before there is one wait
 * for it and then run in the order posted, on the main thread.
 */
class ControlledRouterImpl : ControlledRouter {

    private var router: Router? = null
    private val waitingActions = mutableListOf<(Router) -> Unit>()
    private var listener: Disposable? = null

    override fun initListeners() {
        listener?.dispose()
        listener = RouterStateGateway.getRouterState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                if (state is RouterState.Ready) {
                    router = state.router
                    waitingActions.toList().also { waitingActions.clear() }.forEach { it(state.router) }
                }
            }
    }

    override fun post(action: (Router) -> Unit) {
        router?.let(action) ?: waitingActions.add(action)
    }

    override fun isAlive(): Boolean = router != null
}
