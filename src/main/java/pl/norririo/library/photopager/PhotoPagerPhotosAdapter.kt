/*
 * Supplies a ViewPager with one PhotoPageFragment per photo. Each page carries only its position
 * and the pager's scale type in its arguments. When its view is created, the page builds an
 * ImageView, looks up its photo at that position in the parent PhotoPager's files, and loads it
 * through Photo's Glide loader. The position argument also lets ItemPager's child-fragment
 * callback make the page's view report clicks.
 */
package pl.norririo.library.photopager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import pl.norririo.library.photo_utils_library.Photo

/** One page per photo; [ItemPager] reports a page click to [PhotoPager.onItemClick]. */
class PhotoPagerPhotosAdapter(private val photoPager: PhotoPager, private val photos: List<Photo>, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = photos.size

    override fun getItem(position: Int): Fragment = PhotoPageFragment().apply {
        arguments = Bundle().apply {
            // ItemPager's lifecycle callback reads this key with a default of -1 and sets a click
            // listener only for values of 0 or more, so without it the page would not be
            // clickable.
            putInt(ItemPager.PAGE_POSITION, position)
            putSerializable(PagerBuilder.SCALE_TYPE, photoPager.scaleType)
        }
    }
}

/** A photo page; the photo comes from the parent pager's list, which SaveCache keeps across recreation. */
class PhotoPageFragment : Fragment() {
    /**
     * A position outside files makes getOrNull return null, so nothing is loaded and the page
     * stays empty.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(inflater.context).apply {
            // The cast needs the argument that getItem puts in, so the page must be created
            // through this adapter.
            scaleType = requireArguments().getSerializable(PagerBuilder.SCALE_TYPE) as ImageView.ScaleType
            (requireParentFragment() as PhotoPager).files.getOrNull(requireArguments().getInt(ItemPager.PAGE_POSITION))
                ?.load(this)?.loadInto(this)
        }
}
