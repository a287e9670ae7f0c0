package pl.norririo.library.photopager

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Pages through fragments with a "2/5" counter, an optional auto-scroll (see [ItemBuilder]) and a
 * click listener told the clicked page's position.
 */
open class ItemPager : Fragment() {

    companion object {
        /** Argument of a page fragment: its position, reported by a click on its view. */
        const val PAGE_POSITION = "ItemPager.PAGE_POSITION"
        private const val SAVED_INDEX = "ItemPager.SAVED_INDEX"
    }

    var index = 0
    var counterView: TextView? = null
    var adapter: PagerAdapter? = null
        set(value) {
            field = value
            pager?.adapter = value
        }
    var onItemClick: ((Int) -> Unit)? = null
        private set

    private var pager: ViewPager? = null
    private var pageListener: ViewPager.OnPageChangeListener? = null
    private var scrollable = false
    private var scrollInterval = 0L
    private val pending = mutableListOf<OnRunnable>()
    private val handler = Handler(Looper.getMainLooper())
    private val scroller = Runnable {
        val count = adapter?.count ?: 0
        pager?.takeIf { count > 1 }?.setCurrentItem((index + 1) % count, true)
    }

    fun setOnItemClick(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scrollable = arguments?.getBoolean(ItemBuilder.SCROLLABLE) ?: false
        scrollInterval = arguments?.getLong(ItemBuilder.SCROLL_INTERVAL) ?: 0L
        index = savedInstanceState?.getInt(SAVED_INDEX) ?: index
        childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                val position = f.arguments?.getInt(PAGE_POSITION, -1) ?: -1
                if (position >= 0) v.setOnClickListener { onItemClick?.invoke(position) }
            }
        }, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.photo_pager_items, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        pending.toList().also { pending.clear() }.forEach { it.run() }
    }

    /** Finds the pager and counter; runs once the view exists. */
    open fun handleViews() {
        pager = requireView().findViewById(R.id.item_pager)
        counterView = requireView().findViewById(R.id.item_pager_counter)
    }

    /** Drops the previous pages and shows the counter only for more than one page. */
    open fun preparePagerLayout(size: Int) {
        handler.removeCallbacks(scroller)
        adapter = null
        counterView?.visibility = if (size > 1) View.VISIBLE else View.GONE
    }

    /** Opens the pager at [index] and keeps [index] and the counter in step with the page shown. */
    fun preparePagerListener(size: Int) {
        val pager = pager ?: return
        pageListener?.let { pager.removeOnPageChangeListener(it) }
        pager.setCurrentItem(index, false)
        index = pager.currentItem
        showCounter(size)
        pageListener = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                index = position
                showCounter(size)
                prepareScroller()
            }
        }.also { pager.addOnPageChangeListener(it) }
    }

    /** With scrolling enabled, moves to the next page (the first after the last) after the interval. */
    fun prepareScroller() {
        handler.removeCallbacks(scroller)
        if (scrollable && (adapter?.count ?: 0) > 1) handler.postDelayed(scroller, scrollInterval)
    }

    /** Runs the action now if the view exists, else once it is created. */
    fun postOnViewReady(action: OnRunnable) {
        if (view != null) action.run() else pending.add(action)
    }

    /** One page per id, each made by [pageCreator] when the pager needs it. */
    fun load(ids: List<Int>, pageCreator: (Int) -> Fragment) {
        postOnViewReady {
            preparePagerLayout(ids.size)
            adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount() = ids.size

                override fun getItem(position: Int) = pageCreator(ids[position]).also {
                    it.arguments = (it.arguments ?: Bundle()).apply { putInt(PAGE_POSITION, position) }
                }
            }
            preparePagerListener(ids.size)
            prepareScroller()
        }
    }

    private fun showCounter(size: Int) {
        counterView?.text = "${index + 1}/$size"
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SAVED_INDEX, index)
    }

    override fun onDestroyView() {
        handler.removeCallbacks(scroller)
        pager = null
        counterView = null
        super.onDestroyView()
    }
}
