/*
 * Holds one day and its show hours as an entity that can be passed in an Android Parcel.
 * writeToParcel and Creator.createFromParcel must write and read the fields in the same order. The
 * hour list is written with its length first so that the reader knows how many dates follow.
 */
package pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.detail.cinema_repertoire

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import java.util.Date
import pl.norririo.library.baseEntity.Entity

data class HoursPerDay(
    override val id: Int,
    val day: Date,
    val hours: List<Date>
) : Entity(id), Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            writeSerializable(day)
            writeInt(hours.size)
            hours.forEach {
                writeSerializable(it)
            }
        }
    }

    class Creator : Parcelable.Creator<HoursPerDay> {

        override fun createFromParcel(parcel: Parcel): HoursPerDay {
            return HoursPerDay(
                parcel.readInt(),
                parcel.readSerializable() as Date,
                parcel.readInt().let { size ->
                    ArrayList<Date>(size).apply {
                        repeat(size) {
                            add(parcel.readSerializable() as Date)
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<HoursPerDay?> = arrayOfNulls(size)

    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
