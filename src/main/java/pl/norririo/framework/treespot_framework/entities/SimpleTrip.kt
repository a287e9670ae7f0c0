/*
 * A trip record for lists and clouds that adds the user distance, the trip's length and its
 * duration to the base item's fields. It is parcelled as the base fields followed by these three,
 * and its companion holds the distance-first and name sort orders.
 */
package pl.norririo.framework.treespot_framework.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.units_library.time.Minute

/** A trip in a list or a cloud: its length [distance] in km and [durationMinutes]. */
data class SimpleTrip(
    override val id: Int,
    override var name: String = "",
    override var address: String = "",
    override var city: String = "",
    override var categoryId: Int = 0,
    override var hasPhoto: Boolean = false,
    override var photoId: Int = 0,
    override var position: LatLng? = null,
    override var customAttributes: MutableMap<String, String?>? = mutableMapOf(),
    override var distanceFromUser: String = "",
    var numberDistanceFromUser: Long = -1,
    var distance: Double = 0.0,
    var durationMinutes: Long = 0
) : AbstractSimpleItem(id) {

    /**
     * A new Minute is wrapped around durationMinutes on each read, so changing durationMinutes
     * changes duration too.
     */
    val duration: Minute get() = Minute(durationMinutes)

    /**
     * The order is distance from the user (long), trip length (double), then minutes (long).
     * createFromParcel must read them back in the same order, or the values get mixed up.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeLong(numberDistanceFromUser)
        parcel.writeDouble(distance)
        parcel.writeLong(durationMinutes)
    }

    companion object {
        /**
         * Sorts on the distance from the user, not on the trip's length in distance.
         */
        val distanceComparator: CollectionComparator<SimpleTrip> = distanceComparator { it.numberDistanceFromUser }
        val comparators: List<CollectionComparator<SimpleTrip>> = listOf(distanceComparator, nameComparator())

        @JvmField
        val CREATOR = object : Parcelable.Creator<SimpleTrip> {
            // Reads the id, then the base fields through readFrom, then the three trip fields, in
            // the same order writeToParcel wrote them.
            override fun createFromParcel(parcel: Parcel) = SimpleTrip(parcel.readInt()).apply {
                readFrom(parcel)
                numberDistanceFromUser = parcel.readLong()
                distance = parcel.readDouble()
                durationMinutes = parcel.readLong()
            }

            override fun newArray(size: Int) = arrayOfNulls<SimpleTrip>(size)
        }
    }
}
