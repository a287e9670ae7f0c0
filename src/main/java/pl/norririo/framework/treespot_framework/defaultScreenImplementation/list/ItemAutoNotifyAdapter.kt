package pl.norririo.framework.treespot_framework.defaultScreenImplementation.list

import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BasePlaceViewHolder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BaseTripViewHolder
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager

/**
 * A list of items that notifies itself row by row: a new list is diffed with the shown one on a
 * background thread, then shown. A changed row gets its new distance from the user as payload, and
 * a place or trip row then only switches its distance text.
 */
class ItemAutoNotifyAdapter<T : AbstractSimpleItem>(viewHolderManager: ViewHolderManager<T>) :
    MultiViewRecyclerAdapter<T>(viewHolderManager), AutoUpdatableItemAdapter {

    private var shown: List<T> = emptyList()
    private var latest: List<T> = emptyList()

    /** The shown list; a list set is shown (and populateList goes on) once its diff is ready, unless a newer one was set meanwhile. */
    override var objects: List<T>
        get() = shown
        set(value) = show(value) {}

    override fun show(list: List<T>, then: () -> Unit) {
        latest = list
        autoNotify(shown, list) { result ->
            if (latest === list) {
                shown = list
                result.dispatchUpdatesTo(this)
                then()
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int, payloads: MutableList<Any>) {
        val distance = payloads.lastOrNull() as? String
        val binder = (holder as? BasePlaceViewHolder)?.itemBinder ?: (holder as? BaseTripViewHolder)?.itemBinder
        if (distance != null && binder != null) binder.rebindDinstanceFromUser(distance)
        else super.onBindViewHolder(holder, position, payloads)
    }
}
