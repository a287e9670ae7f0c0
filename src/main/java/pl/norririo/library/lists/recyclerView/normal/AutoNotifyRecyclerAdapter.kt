package pl.norririo.library.lists.recyclerView.normal

import androidx.recyclerview.widget.DiffUtil
import pl.norririo.library.baseEntity.IdentifiableEntity

/**
 * Adapter that notifies itself item by item: setting objects dispatches the DiffUtil result
 * between the previous and the new list. Entities are matched by id, other rows by equality; a
 * matched row whose content differs is rebound. The diff runs at once, so objects reads back the
 * list just set (callers append with `objects = objects + item`).
 */
open class AutoNotifyRecyclerAdapter<T>(viewHolderManager: ViewHolderManager<T>) :
    MultiViewRecyclerAdapter<T>(viewHolderManager) {

    private var items: List<T> = emptyList()

    override var objects: List<T>
        get() = items
        set(value) {
            val old = items
            items = value
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = old.size

                override fun getNewListSize() = value.size

                override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                    val oldItem = old[oldPosition]
                    val newItem = value[newPosition]
                    return if (oldItem is IdentifiableEntity && newItem is IdentifiableEntity) oldItem.id == newItem.id
                    else oldItem == newItem
                }

                override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition] == value[newPosition]
            }).dispatchUpdatesTo(this)
        }
}
