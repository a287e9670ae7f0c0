package pl.norririo.library.photo_gallery_library

import pl.norririo.library.photo_utils_library.Photo

/** One gallery photo with its optional caption. */
data class PhotoItem(val photo: Photo, val title: String? = null, val subtitle: String? = null)
