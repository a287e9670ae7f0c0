/*
 * Shows a category tree taken from a shared filter view model and turns the user's picks into a
 * filter option. When the view is created, it builds the adapter, attaches it to the RecyclerView
 * and subscribes to the view model's category stream, refilling the adapter each time a Loaded
 * model arrives. Pick changes reported by the view-holder manager go to an overridable hook.
 * gatherFilterOptions asks the manager for the option, or falls back to fragment arguments when no
 * adapter exists yet.
 */
package pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.TreespotFilterViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.BaseCategoryRecyclerAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.extensions.getCategoryId
import pl.norririo.framework.treespot_framework.extensions.getCategorydIds
import pl.norririo.framework.treespot_framework.filterAndSort.FilterTitledView
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.onClick

open class BaseFilterCategoryDialog : DialogFragment(), FilterTitledView {
    open val layoutId = R.layout.fragment_tree_category_list

    /**
     * Scoped to the activity, so other users of the same activity and class get the same instance;
     * activity!! throws if this is first read while the fragment is detached.
     */
    protected open val viewModel: TreespotFilterViewModel by lazy {
        ViewModelProviders.of(activity!!).get(TreespotFilterViewModel::class.java)
    }
    protected open val viewHolderManagerBase: BaseFilterCategoryViewHolderManager by lazy {
        BaseFilterCategoryViewHolderManager(layoutInflater)
    }
    private val titleSubject: PublishSubject<String> = PublishSubject.create()
    var disposable: Disposable? = null
    protected var adapter: BaseCategoryRecyclerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(layoutId, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = BaseCategoryRecyclerAdapter(
            ArrayList(),
            viewHolderManagerBase
        )
        with(requireView().findViewById<RecyclerView>(R.id.category_list)) {
            layoutManager = LinearLayoutManager(activity!!)
            // A zero change duration makes rows refreshed by repeated setParentList calls redraw
            // at once instead of animating.
            itemAnimator?.changeDuration = 0L
            adapter = this@BaseFilterCategoryDialog.adapter
        }
        // Adapter updates must run on the main thread. Models other than Loaded are ignored, so
        // the last list stays shown.
        disposable = viewModel
            .categoryModelEmitter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it is ListScreenModel.Loaded)
                    adapter?.setParentList(
                        linkBeforeParentListSet(it.data.toMutableList()),
                        true
                    )
            }

        // The labelled return skips the hook while the adapter is null.
        viewHolderManagerBase.onPickedCategoryListChange = change@{
            onPickedCategoryStateChanged(adapter?.parentList ?: return@change)
        }
        requireView().findViewById<Button>(R.id.submit)?.onClick { dismiss() }
    }

    /**
     * Subclasses can reorder or link items before the adapter receives them; the default passes
     * the list through unchanged.
     */
    open fun linkBeforeParentListSet(parentList: List<ExpandableItemCategory>):List<ExpandableItemCategory> =
        parentList

    open fun onPickedCategoryStateChanged(list: List<ExpandableItemCategory>) {}

    /**
     * With an adapter, the manager builds the option from the current parent list. Otherwise
     * arguments decide: a non-zero single id 5 gives EQ on item.category_id with 5, then a
     * non-empty id list gives IN, and anything else gives NEQ -1.
     */
    override fun gatherFilterOptions(): FilterOption =
        adapter
            ?.let {
                viewHolderManagerBase.gatherFilterOptions(it.parentList)
            }
            ?: run {
                val categoryId = arguments?.getCategoryId()
                val categoryIds = arguments?.getCategorydIds()
                when {
                    categoryId != null && categoryId != 0 -> FilterOption.EQ(
                        "item.category_id",
                        categoryId
                    )
                    !categoryIds.isNullOrEmpty() -> FilterOption.IN(
                        "item.category_id",
                        categoryIds
                    )
                    else -> FilterOption.NEQ("item.category_id", -1)
                }
            }

    override fun getButtonTitleEmitter(): Observable<String> = titleSubject

    /**
     * Ends the category subscription started in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }
}
