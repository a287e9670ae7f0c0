package pl.norririo.framework.core_treespot_framework.filterAndSort

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.sortAndFilter.Filterable
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel

/**
 * A filter panel: subclasses add their [filterViews] (with buttons and labels) to it; the
 * `filter_apply` button of the layout hands their options to the activity, which must be
 * [Filterable], and marks [filterViewModel] as processing.
 */
abstract class BaseFilterFragment : ArgumentProcessorFragment() {

    /** A vertical LinearLayout `filter_menu` for the controls, and the `filter_apply` button. */
    override val layoutId = R.layout.base_fragment_filter

    abstract val filterViewModel: BaseFilterViewModel

    val filterViews: MutableList<FilterView> = mutableListOf()

    open val defaultSmallLabelSize = 14

    open val defaultBigLabelSize = 18

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.filter_apply)?.setOnClickListener {
            filterViewModel.processingState.onNext(true)
            (activity as Filterable).applyFilterOptions(filterViews.mapNotNull { it.gatherFilterOptions() })
        }
    }

    /** A button in [groupView] doing [callback]; its text follows [titleEmitter]. */
    open fun createButton(
        text: String,
        groupView: ViewGroup,
        textSpSize: Int,
        callback: ((View) -> Unit)? = null,
        titleEmitter: Observable<String>? = null
    ): TextView = label(text, groupView, textSpSize).apply {
        if (callback != null) setOnClickListener { callback(it) }
        titleEmitter?.observeOn(AndroidSchedulers.mainThread())?.subscribe { this.text = it }?.addTo(compositeDisposable)
    }

    open fun createLabel(text: String, groupView: ViewGroup, textSpSize: Int) {
        label(text, groupView, textSpSize)
    }

    private fun label(text: String, groupView: ViewGroup, textSpSize: Int) = TextView(context).apply {
        this.text = text
        textSize = textSpSize.toFloat()
        groupView.addView(this)
    }
}
