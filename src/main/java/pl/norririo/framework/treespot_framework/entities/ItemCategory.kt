/*
 * A parcelable category record whose creator reads id, name and parentId in the same order that
 * writeToParcel writes them.
 */
package pl.norririo.framework.treespot_framework.entities

import android.os.Parcel
import android.os.Parcelable
import pl.norririo.library.baseEntity.Entity

/** A category; [parentId] 0 for a top-level one. */
data class ItemCategory(override val id: Int, var name: String = "", var parentId: Int = 0) : Entity(id), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(parentId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemCategory> {
            // Must mirror writeToParcel's order: id and parentId are both ints, so a swap would go
            // unnoticed. A null name comes back as "".
            override fun createFromParcel(parcel: Parcel) =
                ItemCategory(parcel.readInt(), parcel.readString().orEmpty(), parcel.readInt())

            override fun newArray(size: Int) = arrayOfNulls<ItemCategory>(size)
        }
    }
}
