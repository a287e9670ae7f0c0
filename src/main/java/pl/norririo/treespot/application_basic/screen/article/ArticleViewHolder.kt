/*
 * Reuses the place row binding for articles and adds the item's modification date, hiding the date
 * view when the item has none.
 */
package pl.norririo.treespot.application_basic.screen.article

import android.view.View
import android.widget.TextView
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.abstractEntities.extensionValues.dateModify
import pl.norririo.library.android_utils_library.toDefaultString
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceViewHolder

class ArticleViewHolder(itemView: View): PlaceViewHolder(itemView) {

    override fun bind(position: Int, entity: SimpleItem) {
        super.bind(position, entity)
        println("Entity $entity")

        val dateModify = entity.dateModify
        val tvDateModify = itemView.findViewById<TextView>(R.id.item_date)
        // Both branches set visibility, so a recycled row never keeps the date of an item it
        // showed before.
        if(dateModify != null) {
            tvDateModify.showView()
            tvDateModify.text = dateModify.toDefaultString()
        } else {
            tvDateModify.hideView()
        }
    }
}
