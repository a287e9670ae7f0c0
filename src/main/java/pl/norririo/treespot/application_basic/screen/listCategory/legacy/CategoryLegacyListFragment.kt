/*
 * Shows a list of top-level categories of one type, with a pager of recommended places above it.
 * When hasCategoryType runs, it sets up the adapter's click handler and publishes the title. Only
 * on first creation or after process death does it also ask the two activity-scoped view models to
 * run their queries. Results come back through the view models' Rx emitters, which are subscribed
 * in onViewCreated and onStart, observed on the main thread, and passed to the adapter or to a
 * child ItemPager fragment. Every subscription goes into the shared compositeDisposable.
 */
package pl.norririo.treespot.application_basic.screen.listCategory.legacy

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.annotation.IdRes
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_category_list.*

import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.killingDetecion.KillDetector
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.sqlBuilder.CategorySqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.BaseCategoryRecyclerAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.OnCategoryClickHandler
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.putCategoryIds
import pl.norririo.framework.treespot_framework.extensions.putCategoryType
import pl.norririo.framework.treespot_framework.extensions.putSimpleItem
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.framework.treespot_framework.repository.CategoryRepository
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.library.photopager.ItemBuilder
import pl.norririo.library.photopager.ItemPager
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.listCategory.viewModel.CategoryViewModel
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceListActivity
import pl.norririo.treespot.application_basic.screen.place.recommended.RecommendedPlaceFragment
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel

open class CategoryLegacyListFragment : ArgumentProcessorFragment() {

    override val layoutId: Int = R.layout.activity_category_list

    /**
     * Each call builds a new RecommendedPlaceFragment, so every pager page gets its own instance
     * and its own arguments.
     */
    private val fragmentCreator: () -> RecommendedPlaceFragment = { RecommendedPlaceFragment() }

    protected open val title: String by lazy{
        this.getString(R.string.attractions)
    }

    /**
     * The adapter starts with an empty parent list, and addObjects fills it later.
     */
    protected val listAdapter: BaseCategoryRecyclerAdapter by lazy {
        BaseCategoryRecyclerAdapter(ArrayList(), CategoryViewHolderManager(layoutInflater))
    }
    /**
     * Both view models are taken from the host activity, so they outlive this fragment; activity!!
     * throws if this is first read while the fragment is detached.
     */
    protected val viewModel: CategoryViewModel by lazy {
        ViewModelProviders.of(this.activity!!).get(CategoryViewModel::class.java)
    }
    private val itemViewModel: ItemListViewModel by lazy {
        ViewModelProviders.of(this.activity!!).get(ItemListViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        all_button?.onClick { onAllButtonClick() }
        category_list.adapter = listAdapter
        category_list.layoutManager = LinearLayoutManager(context)

        // Only Loaded states reach the adapter; every other state from the emitter is ignored
        // here.
        val disposable = viewModel.expandableListEmitter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it is ListScreenModel.Loaded) {
                    addObjects(it.data)
                }
            }
        compositeDisposable.add(disposable)
    }

    /**
     * The bundle always uses the PLACE type, whatever type this fragment was given, and the ids
     * come from the blocking loadChildCategories on the clicking thread.
     */
    protected open fun onAllButtonClick() {
        val bundle = Bundle()
            .putCategoryIds(loadChildCategories(CategoryType.PLACE))
            .putCategoryType(CategoryType.PLACE)
            .putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_IDS)
        context.startWithBundle(bundle, PlaceListActivity::class.java)
    }

    override fun onStart() {
        super.onStart()
        // Each clicked recommended item's id opens ItemDetailActivity.
        observeRecommendedItems(
            itemViewModel.listEmitter,
            R.id.recommended_items_pager
        ) {
            context.startWithItemId(it, ItemDetailActivity::class.java)
        }
    }

    private fun observeRecommendedItems(
        emitter: Observable<out ListScreenModel<SimpleItem>>,
        @IdRes fragmentContainerId: Int,
        onItemClick: (Int) -> Unit = {}
    ) {
        // Every Loaded emission builds and adds a new pager into the given container.
        val disposable = emitter.observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it is ListScreenModel.Loaded) {
                    prepareRecommendedPagerItems(it.data.toMutableList(), fragmentContainerId, onItemClick)
                }
            }
        compositeDisposable.add(disposable)
    }

    private fun prepareRecommendedPagerItems(
        entities: MutableList<SimpleItem>,
        @IdRes fragmentContainerId: Int,
        onItemClick: (Int) -> Unit
    ) {
        // With no recommended items, the pager container and its title are both hidden and no
        // pager is added.
        if (entities.isEmpty()) {
            hideRecommendedView(fragmentContainerId); return
        }
        val pager = ItemBuilder()
            .setScrollable(true, 5000)
            .build()
        // The pager reports a position, which is mapped back to an id through entities, so
        // positions must follow the order of the ids passed to load.
        pager.setOnItemClick { onItemClick(entities[it].id) }
        loadRecommendedPagerItems(pager, entities)
        // A fragment transaction committed after the host has saved its state throws
        // IllegalStateException; here it is only printed, and the pager is then not shown.
        try {
            childFragmentManager.beginTransaction().add(fragmentContainerId, pager).commit()
        }catch (e: IllegalStateException){
            println(e.printStackTrace())
        }
    }

    private fun loadRecommendedPagerItems(itemPager: ItemPager, data: MutableList<SimpleItem>) {
        // The pager is given only ids and asks the lambda for one page fragment per id; the lambda
        // finds the matching SimpleItem and stores it in the fragment's arguments, or leaves the
        // bundle empty if no item has that id.
        itemPager.load(data.map { it.id }) { itemId ->
            val bundle = Bundle()
            val fragment = fragmentCreator()
            data.firstOrNull { it.id == itemId }?.let { bundle.putSimpleItem(it) }
            fragment.arguments = bundle
            fragment
        }
    }

    /**
     * When the view is null, both lookups do nothing.
     */
    private fun hideRecommendedView(@IdRes fragmentContainerId: Int) {
        view?.findViewById<ViewGroup>(fragmentContainerId)?.visibility = View.GONE
        view?.findViewById<View>(R.id.recommended_title)?.visibility = View.GONE
    }

    protected fun addObjects(data: List<ExpandableItemCategory>) {
        // New parents are appended to the existing ones rather than replacing them, so each Loaded
        // emission adds to what is already shown.
        listAdapter.parentList.apply {
            addAll(data)
        }
        listAdapter.notifyParentDataSetChanged(true)
    }

    override fun hasCategoryType(
        type: CategoryType,
        savedInstanceState: Bundle?
    ) {
        // Clicks on PLACE categories are routed to PlaceListActivity.
        listAdapter.setOnCategoryClickHandler(OnCategoryClickHandler(type, context, CategoryType.PLACE to PlaceListActivity::class.java))

        viewModel.publishTitle(title)
        // Queries run on first creation and after the process was killed. The view models are
        // scoped to the activity, so a fragment recreated in a living process does not issue them
        // again.
        if(savedInstanceState == null || KillDetector.wasKilled()){
            // Selects categories of the requested type that have no parent, with name, parent id,
            // sequence and type, sorted by ascending sequence; the view model loads them together
            // with their children.
            CategorySqlBuilder()
                .withName().withParentId().withSequence().withType()
                .filterByType{ FilterOption.EQ(it, type)}
                .filterByParentId{ FilterOption.ISNULL(it) }
                .sortBySequence{ SortOption.ASC(it) }
                .run { viewModel.loadCategoriesWithChild(this)}
            // Selects items of type PLACE whose recommended flag equals 1, which feed the
            // recommended pager.
            ItemSqlBuilder().withAllForItem()
                .filterByType() { FilterOption.EQ(it, CategoryType.PLACE)}
                .filterByRecommended{ FilterOption.EQ(it, 1)}
                .run { itemViewModel.loadItems(this) }
        }
    }

    // Reads the categories synchronously, blocking the calling thread
    protected fun loadChildCategories(type: CategoryType): List<Int>{
        // No parent filter is applied, so categories of the type at every level are returned; for
        // example, categories with ids 3 and 7 give [3, 7].
        return CategorySqlBuilder()
            .filterByType{FilterOption.EQ(it, type)}
            .buildSql()
            .run { CategoryRepository().getAndConvertItems(this) }
            .blockingGet()
            .map(ItemCategory::id)
    }
}
