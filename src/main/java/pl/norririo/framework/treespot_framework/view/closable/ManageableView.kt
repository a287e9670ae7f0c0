package pl.norririo.framework.treespot_framework.view.closable

/**
 * A view that opens and closes over its screen. The public calls tell [stateChangeListener] (true:
 * opened); the internal ones only change the view.
 */
interface ManageableView {
    var stateChangeListener: ((Boolean) -> Unit)?

    fun internalClose()
    fun publicClose()
    fun internalOpen()
    fun publicOpen()
    fun isOpen(): Boolean
}
