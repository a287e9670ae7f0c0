/*
 * Binds a SimpleTrip row by passing it to the binder that each subclass must supply. The list
 * position is not used.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder

import android.view.View
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder

/** A trip's row, bound by [itemBinder]. */
abstract class BaseTripViewHolder(itemView: View) : BaseViewHolder<SimpleTrip>(itemView) {

    abstract val itemBinder: BaseItemBinder<SimpleTrip>

    override fun bind(position: Int, entity: SimpleTrip) = itemBinder.bind(entity)
}
