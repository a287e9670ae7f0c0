package pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery

import android.os.Bundle
import java.io.Serializable
import pl.norririo.library.photo_gallery_library.PhotoItem

/** What the gallery shows instead of the photos of its ids and URL extras. */
object TreespotGalleryConfigurator {

    /** The extra holding a [PhotoItemProvider]. */
    const val PHOTO_ITEM_PROVIDER = "photoItemProvider"

    /** Gives the gallery its photos; called off the main thread. */
    interface PhotoItemProvider : Serializable {
        fun loadPhotoItems(): List<PhotoItem>
    }

    class Reader(extras: Bundle?) {
        val photoItemProvider: PhotoItemProvider? = extras?.getSerializable(PHOTO_ITEM_PROVIDER) as? PhotoItemProvider
    }
}
