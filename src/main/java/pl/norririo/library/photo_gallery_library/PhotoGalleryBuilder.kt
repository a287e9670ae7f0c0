/*
 * The index travels in the fragment's arguments Bundle, so it is still there when the fragment is
 * recreated; left unset, it is 0, the first photo.
 */
package pl.norririo.library.photo_gallery_library

import android.os.Bundle

/** Builds a [PhotoGalleryFragment] opened at the current item. */
class PhotoGalleryBuilder {
    private var currentItem = 0

    fun setCurrentItem(index: Int): PhotoGalleryBuilder = apply { currentItem = index }

    fun build() = PhotoGalleryFragment().apply {
        arguments = Bundle().apply { putInt(PhotoGalleryFragment.CURRENT_ITEM, currentItem) }
    }
}
