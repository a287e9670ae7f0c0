/*
 * Row holder for the place list that plugs in a custom binder for SimpleItem. The binder colours
 * the distance text with the app's accent colour and shows the city as the address, hiding the
 * address view when the city is empty.
 */
package pl.norririo.treespot.application_basic.screen.place.placeList

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BasePlaceViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_basic.R

open class PlaceViewHolder(itemView: View) : BasePlaceViewHolder(itemView) {

    override val itemBinder: BaseItemBinder<SimpleItem> by lazy {
        // Built lazily, once per holder; the row's root view must be a ViewGroup, or the cast
        // throws.
        object : BaseItemBinder<SimpleItem>(itemView as ViewGroup) {

            override var defaultDistanceFromUserTextColor: Int =
                ContextCompat.getColor(DatabaseInterferer.Memory.context, R.color.colorAccent)

            override fun setItemAddress(addrestTextView: TextView?, entity: SimpleItem) {
                // A missing address view is skipped; an empty city hides the view instead of
                // showing blank text.
                addrestTextView?.run {
                    if (entity.city.isNotEmpty()) {
                        showView()
                        text = entity.city
                    } else hideView()
                }
            }
        }
    }


}
