/*
 * Base for a category screen that shows a pager of recommended items and a list of categories.
 * When hasCategoryType is called on a fresh start, both SQL builders get a type filter. Items are
 * then loaded through the subclass's loadRecommendedItems, and categories through
 * categoryViewModel, which also receives the screen title. Loaded results from
 * observeRecommendedItems flow through the hooks into a pager, or hide its container if empty.
 * Loaded results from observeCategoryList refill the adapter. Every subscription is added to
 * compositeDisposable.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.sqlBuilder.CategorySqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractCategoryListViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ItemCategoryWithChilds
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.photopager.ItemBuilder
import pl.norririo.library.photopager.ItemPager
import pl.norririo.library.state.ResponseState

abstract class AbstractCategoryListFragment: ArgumentProcessorFragment() {

    /**
     * Selects items with weight above zero, most recommended first. hasCategoryType later adds a
     * type filter to this same builder instance.
     */
    open val itemSqlBuilder = ItemSqlBuilder()
        .withName()
        .withCategoryId()
        .withAddress()
        .withHasPhoto()
        .withPosition()
        .withPhotoId()
        .sortByRecommended { descending() }
        .filterByWeight { greaterThan(0) }

    /**
     * Only top-level categories match, meaning those whose parent id is null.
     */
    open val categorySqlBuilder = CategorySqlBuilder()
        .withName()
        .filterByParentId { isNull() }

    protected open fun hideRecommendedView(fragmentContainerId: Int) {
        view?.findViewById<ViewGroup>(fragmentContainerId)?.visibility = View.GONE
    }

    open fun onRecommendedItemsLoaded(data: List<AbstractSimpleItem>) {

    }

    /**
     * Subclasses may return a different list. The returned list, not the input, is what every
     * later step uses.
     */
    open fun linkBeforeItemsLoaded(items: MutableList<AbstractSimpleItem>): MutableList<AbstractSimpleItem> {
        return items
    }

    @Throws(NoSuchFieldException::class)
    protected open fun prepareRecommendedItems(entities: MutableList<AbstractSimpleItem>, fragmentContainerId: Int, onItemClick: (id: Int) -> Unit) {
        val newEntities = linkBeforeItemsLoaded(entities)
        onRecommendedItemsLoaded(newEntities)

        // An empty result hides the container rather than adding an empty pager.
        if(newEntities.isEmpty()) {
            hideRecommendedView(fragmentContainerId)
            return
        }

        val itemPager = ItemBuilder()
            .setScrollable(true, 5000L)
            .build()
        // The pager position indexes newEntities, so a click at position 0 passes the id of the
        // first entity.
        itemPager.setOnItemClick { position -> onItemClick(newEntities[position].id) }
        loadPagerItems(itemPager, newEntities)

        // commit throws IllegalStateException once the fragment's state is saved. Catching it
        // keeps a late result from crashing the screen.
        try {
            childFragmentManager
                .beginTransaction()
                .add(fragmentContainerId, itemPager)
                .commit()
        } catch (e: IllegalStateException) {
            println(e.printStackTrace())
        }
    }

    protected open fun loadPagerItems(itemPager: ItemPager, data: MutableList<AbstractSimpleItem>) {
        // The ids go to the pager in list order, and the pager hands one back to the factory below
        // for each page.
        val ids = data.map {
            it.id
        }

        itemPager.load(ids, { i ->
            val fragment = fragmentCreator()
            // Items are matched by id. With duplicate ids the first match wins, and an unmatched
            // id yields a fragment with an empty bundle.
            val item = data.firstOrNull {
                it.id == i
            }
            val bundle = Bundle()
            if(item != null) {
                bundle.putParcelable("item", item)
            }
            fragment.arguments = bundle
            return@load fragment
        })
    }

    override fun hasCategoryType(type: CategoryType, savedInstanceState: Bundle?) {
        super.hasCategoryType(type, savedInstanceState)

        // Queries start only on first creation, so a restored fragment issues none and each
        // builder gets its type filter once.
        if(savedInstanceState == null) {
            itemSqlBuilder.filterByType { equalTo(type.id) }
            loadRecommendedItems(itemSqlBuilder)

            categorySqlBuilder.filterByType { equalTo(type.id) }
            categoryViewModel.loadCategoriesWithChild(categorySqlBuilder)

            val title = getString(type.textId)
            categoryViewModel.publishTitle(title)
        }
    }

    open fun onCategoriesLoaded(data: Iterable<ItemCategoryWithChilds>) {

    }

    open fun observeCategoryList(listAdapter: AutoNotifyRecyclerAdapter<ItemCategoryWithChilds>) {
        val stateDisposable = categoryViewModel.listWithChildEmitter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onNext = {
                    if(it is ListScreenModel.Loaded) {
                        // Clearing the adapter first means a repeated Loaded emission replaces the
                        // categories instead of duplicating them.
                        listAdapter.objects = emptyList()
                        listAdapter.notifyDataSetChanged()
                        forceActivityState(ResponseState.SUCCESS)
                        addCategoriesToList(it.data, listAdapter)
                        onCategoriesLoaded(it.data)
                    }
                })
        compositeDisposable.add(stateDisposable)
    }

    protected fun addCategoriesToList(data: Iterable<ItemCategoryWithChilds>, listAdapter: AutoNotifyRecyclerAdapter<ItemCategoryWithChilds>) {
        // Appends categories one by one on the main thread, each time assigning a new list.
        // concatMap keeps their source order.
        val categoryListAnimationDisposable = Observable.fromIterable(data)
            .concatMap { Observable.just(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { listAdapter.objects = listAdapter.objects + it }
        compositeDisposable.add(categoryListAnimationDisposable)
    }

    open fun observeRecommendedItems(emitter: Observable<out ListScreenModel<SimpleItem>>, fragmentContainerId: Int, onItemClick: (id: Int) -> Unit = { }) {
        val disposable = emitter.observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // States other than Loaded are ignored.
                if(it is ListScreenModel.Loaded) {
                    // Copies the SimpleItem list into a mutable list typed as AbstractSimpleItem,
                    // which is the type the hooks and the pager expect.
                    val entities = it.data.toMutableList<AbstractSimpleItem>()
                    prepareRecommendedItems(entities, fragmentContainerId, onItemClick)
                }
            }
        compositeDisposable.add(disposable)
    }

    abstract val fragmentCreator: () -> Fragment
    abstract val loadRecommendedItems: (ItemSqlBuilder) -> Unit
    abstract val categoryViewModel: AbstractCategoryListViewModel
}
