/*
 * Checks AutoNotifyRecyclerAdapter.populateList: each list pushed with a ScreenModelTag replaces
 * the content, the scroll position is kept unless the tag is SCROLL_TO_TOP, and the finish
 * callback runs once per list. The shown and texts helpers mount the adapter in a RecyclerView
 * without item animations and read each laid-out row's text after idling the looper and laying out
 * at 1000×1000 px.
 */
package pl.norririo.library.lists.recyclerView

import android.os.Looper
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.processors.PublishProcessor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.library.lists.recyclerView.normal.*

@RunWith(RobolectricTestRunner::class)
class ListAdaptersTest {

    private val app = RuntimeEnvironment.getApplication()

    // Casts itemView to TextView, which holds only for the TextView holders this test creates.
    private fun RecyclerView.ViewHolder.label(text: String) { (itemView as TextView).text = text }

    private fun shown(adapter: RecyclerView.Adapter<*>) = RecyclerView(app).apply {
        layoutManager = LinearLayoutManager(app)
        itemAnimator = null
        this.adapter = adapter
    }

    private fun RecyclerView.texts(): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val size = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY)
        measure(size, size)
        layout(0, 0, 1000, 1000)
        // Every row is assumed to be a TextView, as the holders below create.
        return (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun populateListScrollsToTopOnlyWhenTaggedAndFinishes() {
        val adapter = AutoNotifyRecyclerAdapter(object : ViewHolderManager<Int>() {
            override fun getType(item: Int, position: Int) = 0
            override fun createViewHolder(viewType: Int, parent: ViewGroup) =
                object : BaseViewHolder<Int>(TextView(app).apply { height = 100 }) {
                    override fun bind(position: Int, entity: Int) = label("$entity")
                }
        })
        var finished = 0
        adapter.setOnListPopulateFinish { finished++ }
        val list = shown(adapter)
        val lists = PublishProcessor.create<Pair<List<Int>, ScreenModelTag>>()
        adapter.populateList(lists, list)

        lists.onNext((0 until 50).toList() to ScreenModelTag.EMPTY_TAG)
        list.scrollToPosition(40)
        // After scrolling to position 40, a longer list 0..50 tagged EMPTY_TAG is expected to
        // leave "40" as the first visible row.
        lists.onNext((0..50).toList() to ScreenModelTag.EMPTY_TAG)
        assertEquals("40", list.texts().first())

        // The same tag check with SCROLL_TO_TOP: the first row shown is expected to be "1", the
        // item now at position 0.
        lists.onNext((1..50).toList() to ScreenModelTag.SCROLL_TO_TOP)
        assertEquals("1", list.texts().first())
        // Three lists were pushed, so the finish callback is expected to have run three times.
        assertEquals(3, finished)
    }
}
