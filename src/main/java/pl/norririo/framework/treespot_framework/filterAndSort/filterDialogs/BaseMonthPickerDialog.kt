/*
 * Offers a carousel dialog for picking one month, or any month, and turns the pick into a date
 * filter. Entries emitted on subject are copied into last by a subscription made in onCreate.
 * gatherFilterOptions reads last to build the filter, and the button title stream maps each entry
 * to its label. months must be built before the adapter and itemGetter, which read it. The
 * subscription lasts from onCreate until onDestroy disposes it.
 */
package pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import github.com.coneey.carousellistpicker.CarouselAdapter
import github.com.coneey.carousellistpicker.PickerDialogFragment

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import java.util.Calendar

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.filterAndSort.FilterTitledView
import pl.norririo.library.android_utils_library.isLeapYear
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

open class BaseMonthPickerDialog : PickerDialogFragment<Triple<String, Int, Int>>(), FilterTitledView {

    // Each entry: label, month number (-1 means any month), last day of the month
    val months = listOf(
            Triple(getMonth(R.string.all), -1, -1),
            Triple(getMonth(R.string.january), 1, 31),
            Triple(getMonth(R.string.february), 2, when (Calendar.getInstance().isLeapYear()) {
                true -> 29
                false -> 28
            }),
            Triple(getMonth(R.string.march), 3, 31),
            Triple(getMonth(R.string.april), 4, 30),
            Triple(getMonth(R.string.may), 5, 31),
            Triple(getMonth(R.string.june), 6, 30),
            Triple(getMonth(R.string.july), 7, 31),
            Triple(getMonth(R.string.august), 8, 31),
            Triple(getMonth(R.string.september), 9, 30),
            Triple(getMonth(R.string.october), 10, 31),
            Triple(getMonth(R.string.november), 11, 30),
            Triple(getMonth(R.string.december), 12, 31)
    )

    /**
     * This adapter is built from months at construction, so months must stay declared above it.
     * The carousel wraps this adapter.
     */
    val quickAdapter = QuickAdapter(months)

    override fun gatherFilterOptions(): FilterOption? {
        // Returns null until some entry has been emitted on subject, so no filter applies before a
        // choice is made.
        return last?.let { last ->
            when (last.second) {
                -1 -> {
                    // The "all" entry only requires a start date to be present, with no range on
                    // it.
                    FilterOption.NOTNULL("event.date_start")
                }
                else -> {
                    val month: Int = last.second
                    val lastDay = last.third
                    val monthFilled = String.format("%02d", month)
                    // The bounds always use the current year and a zero-padded month, and both are
                    // included. For March they are "YYYY-03-01" and "YYYY-03-31 23:59", the last
                    // minute of the month. The last day is always at least 28, so it needs no
                    // padding.
                    FilterOption.Between("event.date_start", "${Calendar.getInstance().get(Calendar.YEAR)}-${monthFilled}-01",
                            "${Calendar.getInstance().get(Calendar.YEAR)}-${monthFilled}-${lastDay} 23:59")
                }
            }
        }
    }

    override fun getButtonTitleEmitter(): Observable<String> {
        // Because subject is a BehaviorSubject, a new subscriber gets the current label at once,
        // then the label of each later choice.
        return subject
                .map { it.first }
    }


    override val subject: Subject<Triple<String, Int, Int>> = BehaviorSubject.create()
    /**
     * Maps a carousel index straight into months, so indices run from 0 ("all") to 12 (December).
     */
    override val itemGetter: (index: Int) -> Triple<String, Int, Int> = { months[it] }
    override val carouselAdapter = CarouselAdapter(quickAdapter)
    override val recyclerViewId = R.id.months_list
    override val getLayoutId: Int = R.layout.fragment_moth_filter_dialog

    /**
     * Reads strings from the application object, because the fragment has no context yet while
     * months is being built at construction.
     */
    private fun getMonth(id: Int): String = BaseTreespotApplication.application.getString(id)

    private var last: Triple<String, Int, Int>? = null
    var subscribe: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps last in step with subject, and BehaviorSubject also replays a value emitted before
        // this subscription.
        subscribe = subject.subscribe { last = it }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Clears the default window background so only the layout's own drawing shows. The !!
        // throws if the dialog has no window.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the subscription made in onCreate, so subject no longer writes into last.
        subscribe?.dispose()
    }

    /**
     * Inner so it can use the fragment's layoutInflater. Each row shows only the label of its
     * entry.
     */
    inner class QuickAdapter(val list: List<Triple<String, Int, Int>>) : RecyclerView.Adapter<QuickViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickViewHolder {
            return QuickViewHolder(layoutInflater.inflate(R.layout.test_row, parent, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: QuickViewHolder, position: Int) {
            holder.bind(list[position].first)
        }


    }

    class QuickViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(s: String) {
            // Looks up the title view on every bind rather than keeping it in the holder.
            itemView.findViewById<TextView>(R.id.tittle).also { it.text = s }
        }
    }
}
