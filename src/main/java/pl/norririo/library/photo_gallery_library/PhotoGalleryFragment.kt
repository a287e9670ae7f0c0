/*
 * The photos live only in memory: load stores them and shows them at once when the view exists,
 * and onViewCreated shows them otherwise. show builds a new pager adapter from the current items,
 * jumps to the index from the arguments and keeps the caption in step through a page listener.
 * Nothing here saves the items, so a recreated fragment shows an empty pager until load is called
 * again.
 */
package pl.norririo.library.photo_gallery_library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/** Full-screen photos in a pager, each with its title and subtitle. */
class PhotoGalleryFragment : Fragment() {

    companion object {
        const val CURRENT_ITEM = "PhotoGalleryFragment.CURRENT_ITEM"
    }

    private var items: List<PhotoItem> = emptyList()

    /** Shows the items; kept until the view exists when called before. */
    fun load(items: List<PhotoItem>) {
        // The copy keeps later changes to the caller's list from changing the pages under the
        // adapter.
        this.items = items.toList()
        // Before onCreateView the view is null; onViewCreated then shows the kept items.
        view?.let { show(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.photo_gallery, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        show(view)
    }

    private fun show(view: View) {
        val pager = view.findViewById<ViewPager>(R.id.photo_gallery_pager)
        // Clears the listener from an earlier show, so a second load does not leave two listeners
        // updating the caption.
        pager.clearOnPageChangeListeners()
        pager.adapter = PhotosAdapter(items)
        // ViewPager moves an index past the end to the last page; with no pages the current item
        // does not change.
        pager.setCurrentItem(arguments?.getInt(CURRENT_ITEM) ?: 0, false)
        // Set directly because the listener added below reacts only to later page changes.
        showCaption(view, pager.currentItem)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showCaption(view, position)
        })
    }

    private fun showCaption(view: View, position: Int) {
        // getOrNull gives null for an empty or short list, which hides both texts instead of
        // throwing.
        val item = items.getOrNull(position)
        showText(view.findViewById(R.id.photo_gallery_title), item?.title)
        showText(view.findViewById(R.id.photo_gallery_subtitle), item?.subtitle)
    }

    private fun showText(textView: TextView, text: String?) {
        textView.text = text
        // A null or empty text hides its view, so no blank line is left.
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private class PhotosAdapter(private val items: List<PhotoItem>) : PagerAdapter() {
        override fun getCount() = items.size

        /**
         * instantiateItem returns the ImageView itself as the page key, so identity is the match.
         */
        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any = ImageView(container.context).also {
            container.addView(it)
            items[position].photo.load(it).loadInto(it)
        }

        /**
         * Removes the same ImageView that instantiateItem added.
         */
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
    }
}
