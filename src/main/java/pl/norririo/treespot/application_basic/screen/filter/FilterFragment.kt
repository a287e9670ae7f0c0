/*
 * Builds the filter menu at runtime by adding labels, accent-coloured text buttons and a trip
 * range bar to the R.id.filter_menu container of the inflated layout. The category filter is a
 * dialog opened from one of these buttons. The button's text changes when the dialog's title
 * emitter emits, through a subscription held in compositeDisposable, and when onNewCategoryTitle
 * is called. The range bar's summary button is rewritten on every pin change. Month dialog models
 * are dropped before linking, and on retain every child DialogFragment is dismissed.
 */
package pl.norririo.treespot.application_basic.screen.filter

import pl.norririo.framework.core.extensions.showIfNotShown
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.appyvet.materialrangebar.RangeBar

import io.reactivex.Observable

import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ItemCategoryWithChilds
import pl.norririo.framework.treespot_framework.filterAndSort.FilterModelType
import pl.norririo.framework.treespot_framework.filterAndSort.TreespotFilterFragment
import pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs.BaseFilterCategoryDialog
import pl.norririo.library.view_utils_library.dip
import pl.norririo.library.view_utils_library.leftPadding
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.rightPadding
import pl.norririo.library.view_utils_library.textColor
import pl.norririo.treespot.application_basic.R

class FilterFragment : TreespotFilterFragment(), CategoryFilterTitleListener {

    override val layoutId = R.layout.fragment_filter
    override var categoryFilterDialog: BaseFilterCategoryDialog = FilterCategoryDialog()
    private var categoryFilterButton: TextView? = null

    override val defaultSmallLabelSize = 18
    override val defaultBigLabelSize = 20

    override fun createCategoryDialog(categories: List<ItemCategoryWithChilds>) {
        // The `!!` throws unless the view exists and filter_menu is a ViewGroup, so this must run
        // after the layout is inflated.
        createLabel("Filtruj po kategorii", (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)!!, defaultBigLabelSize)
        filterViews.add(categoryFilterDialog)
        // The reference is kept so that onNewCategoryTitle can change this button's text later.
        categoryFilterButton =
            createButton("Dowolna kategoria", (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)!!, defaultSmallLabelSize, {
                categoryFilterDialog.showIfNotShown(childFragmentManager, "FILTER_DIALOG")
            }, categoryFilterDialog.getButtonTitleEmitter())
    }

    override fun createLabel(text: String, groupView: ViewGroup, textSpSize: Int) {
        val textView = TextView(context)
        groupView.addView(textView)
        // After addView the parent has assigned layout params, so this cast succeeds only when
        // groupView is a LinearLayout.
        val newLayoutParams = textView.layoutParams as LinearLayout.LayoutParams
        newLayoutParams.topMargin = dip(15)
        textView.text = text
        textView.textColor = Color.BLACK
        textView.textSize = textSpSize.toFloat()
        // The params are set again so that the changed top margin takes effect.
        textView.layoutParams = newLayoutParams
        textView.leftPadding = dip(5)
        textView.rightPadding = dip(5)
        textView.onClick {
        }
    }

    /**
     * Takes the parent's RangeBar, enables and colours it, and adds a text button below the menu
     * that shows the selected range.
     */
    override fun createTripRangePicker(maxLength: Int): RangeBar {
        // For pins "2" and "7" this gives the R.string.between text followed by " 2 - 7".
        fun createTripTextButtonString(leftPinValue: String, rightPinValue: String): String {
            return getString(R.string.between) + " " + leftPinValue + " - " + rightPinValue
        }
        return super.createTripRangePicker(maxLength).also {
            it.setRangeBarEnabled(true)
            it.setSelectorColor(ContextCompat.getColor(it.context, R.color.colorPrimary))
            val initialText = createTripTextButtonString(it.leftPinValue, it.rightPinValue)
            val infoButton = createButton(initialText, (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)!!,
                defaultSmallLabelSize)
            // Each range change rewrites the summary text from the new pin values.
            it.setOnRangeBarChangeListener { _, _, _, leftPinValue, rightPinValue ->
                infoButton.text = createTripTextButtonString(leftPinValue, rightPinValue)
            }
        }
    }

    /**
     * When callback is null, no click listener is set. When titleEmitter is non-null, each emitted
     * title replaces the text, and the subscription stays in compositeDisposable until that
     * container is disposed.
     */
    override fun createButton(text: String, groupView: ViewGroup, textSpSize: Int,
                              callback: ((View) -> Unit)?, titleEmitter: Observable<String>?): TextView {
        val textView = TextView(context)
        groupView.addView(textView)
        val newLayoutParams = textView.layoutParams as LinearLayout.LayoutParams
        newLayoutParams.topMargin = dip(5)
        newLayoutParams.bottomMargin = dip(20)
        textView.text = text
        textView.textColor = ContextCompat.getColor(textView.context, R.color.colorAccent)
        textView.textSize = textSpSize.toFloat()
        textView.layoutParams = newLayoutParams
        textView.leftPadding = dip(5)
        textView.rightPadding = dip(5)
        if (callback != null) {
            textView.setOnClickListener(callback)
        }
        if (titleEmitter != null) {
            compositeDisposable.add(titleEmitter.subscribe { title -> textView.text = title })
        }
        return textView
    }

    /**
     * Before createCategoryDialog runs, the button is null and this call does nothing.
     */
    override fun onNewCategoryTitle(title: String) {
        categoryFilterButton?.text = title
    }

    /**
     * Keeps the original order and removes only FilterModelType.MonthDialog entries.
     */
    override fun linkToFilterModels(models: List<FilterModelType>) = models.filter { model -> model !is FilterModelType.MonthDialog }

    /**
     * Dismisses every dialog fragment in childFragmentManager instead of keeping it.
     */
    override fun tryToRetainDialog() {
        childFragmentManager.fragments.forEach { if (it is DialogFragment) it.dismiss() }
    }
}
