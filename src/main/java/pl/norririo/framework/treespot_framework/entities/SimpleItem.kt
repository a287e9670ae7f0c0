/*
 * A list and map place record that adds a numeric distance to the base item's fields. It is
 * parcelled as the base fields followed by that distance, and its companion holds the sort orders
 * that lists offer.
 */
package pl.norririo.framework.treespot_framework.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/** A place (or article) in a list or on a map; [numberDistanceFromUser] in metres, -1 while unknown. */
data class SimpleItem(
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
    var numberDistanceFromUser: Long = -1
) : AbstractSimpleItem(id) {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Base fields first, then the distance. createFromParcel reads them back in the same
        // order: the id, then readFrom, then this long.
        super.writeToParcel(parcel, flags)
        parcel.writeLong(numberDistanceFromUser)
    }

    companion object {
        /**
         * Sorts on numberDistanceFromUser, so the value must be set before sorting; items still at
         * -1 go last.
         */
        val distanceComparator: CollectionComparator<SimpleItem> = distanceComparator { it.numberDistanceFromUser }
        /**
         * Distance is listed first, then name.
         */
        val comparators: List<CollectionComparator<SimpleItem>> = listOf(distanceComparator, nameComparator())

        @JvmField
        val CREATOR = object : Parcelable.Creator<SimpleItem> {
            // Built from the id alone; readFrom then overwrites the constructor's defaults with
            // the parcelled base fields.
            override fun createFromParcel(parcel: Parcel) = SimpleItem(parcel.readInt()).apply {
                readFrom(parcel)
                numberDistanceFromUser = parcel.readLong()
            }

            override fun newArray(size: Int) = arrayOfNulls<SimpleItem>(size)
        }
    }
}
