package pl.norririo.framework.core_treespot_framework.router.base

import pl.norririo.treespot.core_framework.router.Router

/** The application's router, driven by the maps. */
interface ControlledRouter {
    /** Starts following the router's state (RouterStateGateway). */
    fun initListeners()

    /** Runs [action] on the router, at once when it is ready, else as soon as it is. */
    fun post(action: (Router) -> Unit)

    /** Whether the router is built and running. */
    fun isAlive(): Boolean
}
