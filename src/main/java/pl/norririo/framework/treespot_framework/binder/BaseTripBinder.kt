/*
 * Adds trip distance and trip duration rows to the item binder, and looks up their views lazily
 * the first time they are used. bind runs the whole base binding first. Then, only for SimpleTrip
 * or Trip entities, it reads distance and duration and shows or hides each row together with its
 * icon. For other entity types these views stay as they are.
 */
package pl.norririo.framework.treespot_framework.binder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.core_treespot_framework.extensions.toDurationStringFormat
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.units_library.time.Minute

/**
 * Only the shared view ids are passed to the base class, so the photo container always uses its
 * default id.
 */
open class BaseTripBinder<T : AbstractSimpleItem> constructor(
        itemView: View,
        hidePagerWhenNoPhoto: Boolean = true,
        nameId: Int = R.id.item_name,
        imageId: Int = R.id.item_image,
        addressId: Int = R.id.item_address,
        categoryIconId: Int = R.id.item_category_icon,
        distanceTextSwitcherId: Int = R.id.item_distance_from_user_switcher,
        distanceTextViewId: Int = R.id.item_distance_from_user,
        itemDistanceFromUserIcon: Int = R.id.item_distance_from_user_icon,
        itemDistanceIconId: Int = R.id.item_distance_icon,
        itemDistanceTextViewId: Int = R.id.item_distance,
        itemDurationIconId: Int = R.id.item_duration_icon,
        itemDurationTextViewId: Int = R.id.item_duration
) : BaseItemBinder<T>(
        itemView,
        hidePagerWhenNoPhoto,
        nameId,
        imageId,
        addressId,
        categoryIconId,
        distanceTextSwitcherId,
        distanceTextViewId,
        itemDistanceFromUserIcon
) {

    /**
     * The lookup runs on first access rather than at construction, and gives null if the layout
     * lacks the id.
     */
    protected val distanceTextView: TextView? by lazy { itemView.findViewById<TextView>(itemDistanceTextViewId) }
    protected val durationTextView: TextView? by lazy { itemView.findViewById<TextView>(itemDurationTextViewId) }
    protected val durationIcon: ImageView? by lazy { itemView.findViewById<ImageView>(itemDurationIconId) }
    protected val distanceIcon: ImageView? by lazy { itemView.findViewById<ImageView>(itemDistanceIconId) }

    /**
     * SimpleTrip and Trip have separate branches, and each yields the same (distance, duration)
     * pair. Any other type yields null, and then neither setter runs.
     */
    override fun bind(entity: T) {
        super.bind(entity)

        (when (entity) {
            is SimpleTrip ->
                Pair(entity.distance, entity.duration)
            is Trip ->
                Pair(entity.distance, entity.duration)
            else -> null
        })?.let {
            setTripDistance(this.distanceTextView, it.first)
            setTripDuration(this.durationTextView, it.second)
        }
    }

    protected open fun setTripDuration(view: TextView?, duration: Minute) {
        view?.apply {
            // A zero or negative duration hides both the text and its icon with GONE, so the row
            // takes no space.
            if (duration.value > 0) {
                text = duration.toDurationStringFormat()
                durationIcon?.visibility = View.VISIBLE
                visibility = View.VISIBLE
            } else {
                durationIcon?.visibility = View.GONE
                visibility = View.GONE
            }
        }
    }

    protected open fun setTripDistance(view: TextView?, distance: Double) {
        view?.apply {
            // A non-positive distance hides the row the same way. A positive value is multiplied
            // by 1000 before formatting, so a stored 2.5 reaches toDistanceStringFormat as 2500.0.
            if (distance > 0) {
                text = (distance * 1000).toDistanceStringFormat()
                distanceIcon?.visibility = View.VISIBLE
                visibility = View.VISIBLE
            } else {
                distanceIcon?.visibility = View.GONE
                visibility = View.GONE
            }
        }
    }
}
