package pl.norririo.library.photopager.model

import pl.norririo.library.photo_utils_library.Photo

/** Keeps the pager's photos across recreation, since Photo does not go into a Bundle. */
object SaveCache {
    var fromCache: List<Photo> = emptyList()
        private set

    fun putToCache(photos: List<Photo>) {
        fromCache = photos.toList()
    }
}
