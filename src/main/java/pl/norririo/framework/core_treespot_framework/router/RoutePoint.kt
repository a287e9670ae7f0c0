/*
 * Holds one route point on a map, with position, elevation, zoom and segment. It can be built from
 * a database cursor or restored from a Parcel, and both paths fill the six constructor fields in
 * one order: latitude, longitude, elevation, zoom, id, segmentId. The point type sits outside the
 * constructor, so it is left out of equality and copy and is not parcelled; a restored point gets
 * NORMAL.
 */
package pl.norririo.framework.core_treespot_framework.router

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import pl.norririo.framework.core_treespot_framework.router.base.MapPoint
import pl.norririo.framework.core_treespot_framework.router.navigation.RoutePointType

data class RoutePoint(
    override var latitude: Double = 0.0,
    override var longitude: Double = 0.0,
    override var elevation : Double = 0.0,
    override var zoom: Int = 0,
    override val id: Int,
    override var segmentId: Int = 0
) : MapPoint, Parcelable {

    var type: RoutePointType = RoutePointType.NORMAL

    /**
     * indexes holds cursor column positions in that field order, so it needs at least six entries.
     */
    constructor(cursor: Cursor, indexes: List<Int>) : this(
        cursor.getDouble(indexes[0]),
        cursor.getDouble(indexes[1]),
        cursor.getDouble(indexes[2]),
        cursor.getInt(indexes[3]),
        cursor.getInt(indexes[4]),
        cursor.getInt(indexes[5])
    )

    val latLong: LatLng
        get() = LatLng(latitude, longitude)
    val altitude: Double get() = elevation

    override fun toString(): String {
        return "LAT:$latitude LNG $longitude Z:$zoom"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeDouble(elevation)
        parcel.writeInt(zoom)
        parcel.writeInt(id)
        parcel.writeInt(segmentId)
    }

    class Creator : Parcelable.Creator<RoutePoint?> {
        override fun createFromParcel(parcel: Parcel): RoutePoint? =
            RoutePoint(
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )

        override fun newArray(size: Int): Array<RoutePoint?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Android's Parcelable lookup expects.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<RoutePoint?> = Creator()
    }

}
