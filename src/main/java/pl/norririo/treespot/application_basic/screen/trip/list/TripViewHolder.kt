/*
 * Binds a SimpleTrip to a list row through a BaseTripBinder. It colours the distance from the user
 * with colorAccent and formats the trip length.
 */
package pl.norririo.treespot.application_basic.screen.trip.list

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.binder.BaseTripBinder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BaseTripViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.treespot.application_basic.R

class TripViewHolder(itemView: View) : BaseTripViewHolder(itemView) {

    override val itemBinder: BaseItemBinder<SimpleTrip> = object : BaseTripBinder<SimpleTrip>(
        itemView
    ) {

        override var defaultDistanceFromUserTextColor: Int =
            ContextCompat.getColor(BaseTreespotApplication.application, R.color.colorAccent)

        // Multiplies the distance by 1000 before formatting, so 2.5 becomes 2500.0. A missing
        // view, or a distance of zero or less, leaves the text unchanged.
        override fun setTripDistance(distanceTextView: TextView?, distance: Double) {
            if (distanceTextView != null && distance > 0) {
                distanceTextView.text = (distance * 1000).toDistanceStringFormat()
            }
        }

    }
}
