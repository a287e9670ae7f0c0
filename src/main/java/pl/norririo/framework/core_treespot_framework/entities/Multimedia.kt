package pl.norririo.framework.core_treespot_framework.entities

import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.core_treespot_framework.imageManager.pictureSource
import pl.norririo.library.baseEntity.IdentifiableEntity

/** A photo, YouTube film, sound or panorama of an item (a `multimedia` row), filled by a converter. */
class Multimedia(override val id: Int) : IdentifiableEntity {
    var type: MultimediaType = MultimediaType.PHOTO
    /** NORMAL for the item's own photos and media. */
    var role: String = NORMAL_ROLE
    /** E.g. a YouTube film's URL. */
    var data: String = ""
    var title: String = ""
    var author: String = ""

    val isPhoto: Boolean get() = type == MultimediaType.PHOTO
    val isNormalRole: Boolean get() = role == NORMAL_ROLE

    /** The photo at [size], from its offline copy when there is one. */
    fun getUrl(size: ImageSize): String = pictureSource(id, size)

    companion object {
        const val NORMAL_ROLE = "NORMAL"
    }
}
