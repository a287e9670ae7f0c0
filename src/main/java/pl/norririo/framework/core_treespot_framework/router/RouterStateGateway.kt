package pl.norririo.framework.core_treespot_framework.router

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import pl.norririo.treespot.core_framework.router.Router

/** Whether the router of the GPX routes is built yet. */
sealed class RouterState {
    object NotReady : RouterState()
    class Ready(val router: Router) : RouterState()
}

/** Hands the router, once built by the router task, to the maps. */
object RouterStateGateway {

    private val state = BehaviorSubject.createDefault<RouterState>(RouterState.NotReady).toSerialized()

    /** The current state to each new subscriber, then each new router. */
    fun getRouterState(): Observable<RouterState> = state.hide()

    fun publish(router: Router) = state.onNext(RouterState.Ready(router))
}
