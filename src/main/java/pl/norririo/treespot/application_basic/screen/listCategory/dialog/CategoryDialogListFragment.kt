/*
 * Category grid screen with a recommended-items pager and an "all" button. Categories arrive
 * through observeCategoryList into a three-column RecyclerView. Recommended items arrive through
 * ItemListViewModel's emitter. Both view models are scoped to the host activity, so
 * CategoryListActivity reads the same CategoryViewModel instance. The view is wired in
 * onViewCreated before observation starts in onStart, which the fragment lifecycle orders, so the
 * adapter is attached before data flows into it. Clicking a category with children opens a
 * CategoryDialog, and clicking a leaf goes straight to the click handler.
 */
package pl.norririo.treespot.application_basic.screen.listCategory.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.wasabeef.recyclerview.animators.LandingAnimator
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.dialog.AbstractCategoryListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.dialog.CategoryDialog
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ItemCategoryWithChilds
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.OnCategoryClickHandler
import pl.norririo.framework.treespot_framework.extensions.getCategoryType
import pl.norririo.framework.treespot_framework.extensions.putCategoryType
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.listCategory.viewModel.CategoryViewModel
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceListActivity
import pl.norririo.treespot.application_basic.screen.place.recommended.RecommendedPlaceFragment
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel

class CategoryDialogListFragment : AbstractCategoryListFragment() {

    override val fragmentCreator: () -> RecommendedPlaceFragment = { RecommendedPlaceFragment() }
    override val loadRecommendedItems: (ItemSqlBuilder) -> Unit = { itemViewModel.loadItems(it, true) }
    /**
     * Activity scoped, so this is the instance whose titleProvider CategoryListActivity exposes;
     * it fails if read while the fragment is detached.
     */
    override val categoryViewModel: CategoryViewModel by lazy {
        ViewModelProviders.of(activity!!).get(CategoryViewModel::class.java)
    }

    override val layoutId: Int = R.layout.activity_category_list

    /**
     * Needs a non-null context, so it is first touched only after the fragment is attached.
     */
    private val viewHolderManager: CategoryListViewHolderManager by lazy { CategoryListViewHolderManager(context!!) }

    private val itemViewModel: ItemListViewModel by lazy {
        ViewModelProviders.of(activity!!).get(ItemListViewModel::class.java)
    }
    private val listAdapter: AutoNotifyRecyclerAdapter<ItemCategoryWithChilds> by lazy {
        AutoNotifyRecyclerAdapter(
            viewHolderManager
        )
    }

    override fun onStart() {
        super.onStart()
        observeCategoryList(listAdapter)
        // Tapping a recommended item opens ItemDetailActivity for that item's id.
        observeRecommendedItems(itemViewModel.listEmitter, R.id.recommended_items_pager) {
            context!!.startWithItemId(it, ItemDetailActivity::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareCategoryList(listAdapter)
        // Built once per view creation from the fragment arguments, which must carry a category
        // type or arguments!! throws. The "all" button then lists every place of that type.
        val allItemBundle = Bundle()
            .putCategoryType(arguments!!.getCategoryType())
            .putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE)
        requireView().findViewById<LinearLayout>(R.id.all_button).onClick {
            context!!.startWithBundle(allItemBundle, PlaceListActivity::class.java)
        }
        // Only CategoryType.PLACE is mapped to a target screen here (PlaceListActivity).
        val categoryClickHandler = OnCategoryClickHandler(
            arguments!!.getCategoryType(),
            activity!!, CategoryType.PLACE to PlaceListActivity::class.java
        )
        // Categories with subcategories open a dialog to pick among them. Leaf categories are
        // handled immediately by their parent category id.
        listAdapter.onViewClicked = { _, _, item ->
            if (item.childCategories.isNotEmpty()) {
                CategoryDialog().putCategories(item.parentCategory, item.childCategories).apply {
                    show(this@CategoryDialogListFragment.childFragmentManager, "categoryDialog")
                    // Set right after show. That call only schedules the fragment transaction, so
                    // the handler is in place before the dialog's lifecycle runs.
                    this.categoryClickHandler = categoryClickHandler
                }
            } else {
                categoryClickHandler.onCategoryClick(item.parentCategory.id)
            }
        }
    }

    /**
     * Three-column vertical grid, so for example 7 categories fill rows of 3, 3 and 1.
     */
    private fun prepareCategoryList(adapter: AutoNotifyRecyclerAdapter<ItemCategoryWithChilds>) {
        requireView().findViewById<RecyclerView>(R.id.category_list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.category_list).layoutManager =
            GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.category_list).itemAnimator = LandingAnimator()
    }


}
