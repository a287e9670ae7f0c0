package pl.norririo.framework.treespot_framework.entities.abstractEntities

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import library.admistad.pl.map_library.Clustering.ClusterItem
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.library.baseEntity.Entity

/**
 * An item (`item` row) as lists and maps show it. The data classes redeclare these properties in
 * their constructors so that equality and copy cover them; [toString] is the name (item clouds list
 * items by it). [writeToParcel] writes the id and these properties, [readFrom] reads them back.
 */
abstract class AbstractSimpleItem(id: Int) : Entity(id), Parcelable, ClusterItem {
    open var name: String = ""
    open var address: String = ""
    open var city: String = ""
    /** The main category. */
    open var categoryId: Int = 0
    open var hasPhoto: Boolean = false
    open var photoId: Int = 0
    /** Null when the item has no position. */
    override var position: LatLng? = null
    /** The distance from the user as shown, "" while unknown. */
    open var distanceFromUser: String = ""
    /** Values some converters add, e.g. "dateModify". */
    open var customAttributes: MutableMap<String, String?>? = mutableMapOf()

    val latitude: Double get() = position?.latitude ?: 0.0
    val longitude: Double get() = position?.longitude ?: 0.0

    /** Metres from [location] and their text; -1 and "" without a position. */
    fun calculateDistanceFromUser(location: Location): Pair<Long, String> {
        val position = position ?: return -1L to ""
        val result = FloatArray(1)
        Location.distanceBetween(location.latitude, location.longitude, position.latitude, position.longitude, result)
        return result[0].toLong() to result[0].toDistanceStringFormat()
    }

    final override fun toString() = name

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(city)
        parcel.writeInt(categoryId)
        parcel.writeInt(if (hasPhoto) 1 else 0)
        parcel.writeInt(photoId)
        parcel.writeParcelable(position, flags)
        parcel.writeString(distanceFromUser)
        parcel.writeMap(HashMap<Any?, Any?>(customAttributes.orEmpty()))
    }

    /** Reads what [writeToParcel] wrote after the id. */
    protected fun readFrom(parcel: Parcel) {
        name = parcel.readString().orEmpty()
        address = parcel.readString().orEmpty()
        city = parcel.readString().orEmpty()
        categoryId = parcel.readInt()
        hasPhoto = parcel.readInt() == 1
        photoId = parcel.readInt()
        position = parcel.readParcelable(LatLng::class.java.classLoader)
        distanceFromUser = parcel.readString().orEmpty()
        customAttributes = HashMap<Any?, Any?>().also { parcel.readMap(it, null) }
            .entries.associateTo(mutableMapOf()) { (key, value) -> key as String to value as String? }
    }
}
