/*
 * Builds a screen's filter menu from the filter models emitted by an activity-scoped view model.
 * On a fresh start it asks that view model to load models for the category type held in the
 * arguments. After a restore that KillDetector does not flag, it instead re-attaches the dialogs
 * still held by the child fragment manager. Each emission passes through linkToFilterModels and is
 * then turned, on the main thread, into buttons, labels and a range bar inside filter_menu. Every
 * control it creates is added to the inherited filterViews list.
 */
package pl.norririo.framework.treespot_framework.filterAndSort

import pl.norririo.framework.core.extensions.showIfNotShown
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.ViewModelProviders

import com.appyvet.materialrangebar.RangeBar

import io.reactivex.android.schedulers.AndroidSchedulers

import pl.norririo.framework.core.killingDetecion.KillDetector
import pl.norririo.framework.core_treespot_framework.filterAndSort.BaseFilterFragment
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.TreespotFilterViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ItemCategoryWithChilds
import pl.norririo.framework.treespot_framework.extensions.getCategoryType
import pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs.BaseFilterCategoryDialog
import pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs.BaseMonthPickerDialog

open class TreespotFilterFragment : BaseFilterFragment() {

    /**
     * Being scoped to the activity, the instance is shared with other fragments of that activity;
     * reading it before the fragment is attached throws because of activity!!.
     */
    override val filterViewModel : TreespotFilterViewModel by lazy { ViewModelProviders.of(activity!!)[TreespotFilterViewModel::class.java] }

    protected open var categoryFilterDialog: BaseFilterCategoryDialog = BaseFilterCategoryDialog()
    protected var monthFilterDialog: BaseMonthPickerDialog = BaseMonthPickerDialog()
    protected var tripLengthBarLayoutId = R.layout.trip_length_bar


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This passes the arguments only to the default dialog; a dialog recovered by
        // tryToRetainDialog replaces the field afterwards.
        categoryFilterDialog.arguments = arguments
        // A load is requested only without saved state or after a detected kill; otherwise the
        // existing dialogs are reused.
        if (savedInstanceState != null && !KillDetector.wasKilled()) {
            tryToRetainDialog()
        } else {
            filterViewModel.loadFilterModels(arguments?.getCategoryType() ?: CategoryType.ERROR)
        }
        observeFilterModel()
    }

    /**
     * Each dialog found by its tag replaces the field and joins filterViews, so the instance on
     * screen is the one this fragment works with.
     */
    protected open fun tryToRetainDialog() {
        val categoryFilterDialog = childFragmentManager.findFragmentByTag(CATEGORY_FILTER_DIALOG_TAG) as? BaseFilterCategoryDialog
        if (categoryFilterDialog != null) {
            this.categoryFilterDialog = categoryFilterDialog
            filterViews.add(categoryFilterDialog)
        }
        val monthFilterDialog = childFragmentManager.findFragmentByTag(MONTH_DIALOG_TAG) as? BaseMonthPickerDialog
        if (monthFilterDialog != null) {
            this.monthFilterDialog = monthFilterDialog
            filterViews.add(monthFilterDialog)
        }
    }

    protected open fun observeFilterModel() {
        // The map step runs on the subject's thread and only view work moves to the main thread;
        // an error is printed and ends the subscription, and an emission is dropped when the view
        // or filter_menu is absent.
        compositeDisposable.add(filterViewModel.filterViewModelSubject
                .map { linkToFilterModels(it.toMutableList()) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ models -> (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)?.let { createViewsBasedOnFilterModelType(models, it) } }, { it.printStackTrace() })
        )
    }

    /**
     * Subclass hook for changing the list; the default returns it unchanged.
     */
    open fun linkToFilterModels(models: List<FilterModelType>): List<FilterModelType>  = models

    open fun createViewsBasedOnFilterModelType(filterTypes: List<FilterModelType>, parentView: ViewGroup) {
        filterTypes.forEach {
            when (it) {
                is FilterModelType.MonthDialog -> createMonthDialog()
                is FilterModelType.CategoryDialog -> createCategoryDialog(it.categories)
                is FilterModelType.TripDistancePicker -> {
                    // Example: longestTrip 12 builds a bar ending at 12, while 9 builds nothing.
                    if (it.longestTrip > 9)
                        createTripRangePicker(it.longestTrip)
                }
            }

        }
    }


    open fun createCategoryDialog(categories: List<ItemCategoryWithChilds>) {
        filterViews.add(categoryFilterDialog)
        // Showing the dialog under its tag lets tryToRetainDialog find it later; the button title
        // follows buttonTitleEmitter, and the !! throws when filter_menu is missing.
        createButton(getString(R.string.select_category), (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)!!, defaultSmallLabelSize, { categoryFilterDialog.showIfNotShown(childFragmentManager, CATEGORY_FILTER_DIALOG_TAG) }, categoryFilterDialog.buttonTitleEmitter)
    }

    open fun createTripRangePicker(maxLength: Int): RangeBar {
        val lengthBar = layoutInflater.inflate(tripLengthBarLayoutId, null) as RangeBar
        createLabel(getString(R.string.length_of_the_route), (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)!!, defaultBigLabelSize)
        (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)?.addView(lengthBar)
        with(lengthBar) {
            // addView has already given the bar default params from filter_menu, so this cast
            // holds only when that parent is a LinearLayout.
            layoutParams = (lengthBar.layoutParams as LinearLayout.LayoutParams)
            setTickEnd(maxLength.toFloat())
            setTickStart(0F)
            setTickInterval(5F)
            filterViews.add(RangeBarFilterView(this))
        }
        return lengthBar
    }

    open fun createMonthDialog() {
        filterViews.add(monthFilterDialog)
        createButton(getString(R.string.month), (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)!!, defaultSmallLabelSize, { monthFilterDialog.showIfNotShown(childFragmentManager, MONTH_DIALOG_TAG) }, monthFilterDialog.buttonTitleEmitter)
    }

    companion object {
        /**
         * These tags link shown dialogs to the lookups in tryToRetainDialog.
         */
        const val CATEGORY_FILTER_DIALOG_TAG = "FILTER_DIALOG"
        const val MONTH_DIALOG_TAG = "MONTH_DIALOG"
    }
}
