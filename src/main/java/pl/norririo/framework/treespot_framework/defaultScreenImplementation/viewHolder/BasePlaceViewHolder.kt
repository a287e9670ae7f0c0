/*
 * Binds a SimpleItem row by passing it to a binder that is created from the row's view on first
 * use. Subclasses may override the binder, and the list position is ignored.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder

import android.view.View
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder

/** A place's row, bound by [itemBinder]. */
open class BasePlaceViewHolder(itemView: View) : BaseViewHolder<SimpleItem>(itemView) {

    open val itemBinder: BaseItemBinder<SimpleItem> by lazy { BaseItemBinder<SimpleItem>(itemView) }

    override fun bind(position: Int, entity: SimpleItem) = itemBinder.bind(entity)
}
