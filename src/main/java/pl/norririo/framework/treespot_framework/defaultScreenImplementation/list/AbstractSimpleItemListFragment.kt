/*
 * Shows items of type T from a view model in a RecyclerView, with an empty-state layout, optional
 * swipe-to-remove and a screen title taken from category arguments. On view creation it sets the
 * adapter and the oriented layout manager, and can attach swipe handling. It then subscribes two
 * streams to the view model's list emitter. Loaded models go through linkBeforeItemsLoaded and
 * onItemsLoaded into the adapter, while NotLoaded and Empty models toggle the empty layout.
 * loadItems rewrites itemSqlBuilder and passes it to the view model, and removals or prepared
 * items are pushed back as Loaded models, so both streams react to them.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.list

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject

import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.core.killingDetecion.KillDetector
import pl.norririo.framework.core_database.filterer.Filterer
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.extensions.getListOrientation
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.location_provider_library.location.CustomLocationProvider
import pl.norririo.library.state.ResponseState

abstract class AbstractSimpleItemListFragment<T : AbstractSimpleItem>: ArgumentProcessorFragment(), CustomLocationProvider {
    override val layoutId: Int = R.layout.base_fragment_list

    abstract val viewModel: AbstractItemListViewModel<T>

    abstract var itemSqlBuilder: ItemSqlBuilder

    abstract val listView: RecyclerView

    abstract val layoutManager: RecyclerView.LayoutManager

    abstract val adapter: MultiViewRecyclerAdapter<T>

    open val observeListImmediately = true

    open val emptyLayoutId = R.layout.empty_list_layout

    open val listId: Int = R.id.list

    open val enablePlanner = false

    var currentListTag: ScreenModelTag = ScreenModelTag.EMPTY_TAG

    protected val customListSubject: Subject<ListScreenModel<T>> by lazy { viewModel.itemRepository.customListRelay.subject }

    protected val itemListEmitter: Observable<out ListScreenModel<T>> by lazy { viewModel.listEmitter }

    /**
     * Inflated into the fragment's root view the first time it is read, so it needs a created view
     * that is a ViewGroup.
     */
    protected val emptyLayout: View by lazy {
        layoutInflater.inflate(emptyLayoutId, view as ViewGroup, false).also {
            (view as ViewGroup).addView(it)
        }
    }

    protected val collectionFilterer: Filterer.OnCollection<T> by lazy { viewModel.itemRepository.collectionFilterer }

    open val tryToLoadTitle = true

    protected open val swipeHandler : ItemTouchHelper.SimpleCallback by lazy {
        // Drag flags are 0, so items cannot be moved, only swiped left or right.
        object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                removeAtPosition(viewHolder.adapterPosition)
            }
        }
    }

    open val swipeToDeleteMargin = 30

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // LOADING is set first; SUCCESS comes later from the adapter's populate callback or from
        // showing the empty layout.
        forceActivityState(ResponseState.LOADING)

        listView.adapter = adapter

        // setListOrientation also assigns layoutManager to listView, so this call is what attaches
        // the layout manager.
        prepareListOrientation(arguments)

        if (enablePlanner) {
            ItemTouchHelper(swipeHandler).attachToRecyclerView(listView)
        }

        // When this is false, a subclass must call observeItemList and observeEmptyState itself or
        // the list never renders.
        if (observeListImmediately) {
            observeItemList(adapter)
            observeEmptyState()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if(enablePlanner) {
            // The identity lambda leaves itemSqlBuilder unchanged, so each resume re-runs the last
            // query.
            loadItems { this }
        }
    }

    /**
     * Runs before the switch to the main thread, on whatever thread the emitter delivers on. The
     * returned list is what the adapter shows.
     */
    open fun linkBeforeItemsLoaded(data: List<T>): List<T> = data

    /**
     * Called on the main thread with the linked list, just before the adapter receives it.
     */
    open fun onItemsLoaded(items: List<T>) {
        // No-op by default; subclasses react to freshly loaded items here
    }


    /**
     * Wraps the items in a Loaded model and pushes it through the view model, so observeItemList
     * renders them.
     */
    fun putPreparedItems(preparedItems: List<AbstractSimpleItem> ) {
        try {
            viewModel
                .putListScreenModel(ListScreenModel.Loaded(
                    preparedItems.map { it as T }
                ))
        }
        catch(classCastException: ClassCastException) {
            System.out.println("Wrong items")
        }
    }

    /**
     * Rebuilds the list from the adapter's current objects without the given index, then updates
     * the filterer and the repository. For example, objects [a, b, c] with index 1 push [a, c] as
     * a new Loaded model.
     */
    fun removeAtPosition(index: Int) {
        adapter.objects
            .toMutableList()
            .also { mutableList -> mutableList.removeAt(index) }
            .also { newList ->
                viewModel.itemRepository.collectionFilterer.setCollection(newList)
                viewModel.itemRepository.putListScreenModel(ListScreenModel.Loaded(newList))
            }
    }

    /**
     * Only NotLoaded and Empty models reach the subscriber. Loaded models are filtered out, so the
     * layout is hidden again only by a NotLoaded model. distinctUntilChanged drops consecutive
     * equal models.
     */
    open fun observeEmptyState() {
        itemListEmitter
            .doOnNext { System.out.println(it.toState())}
            .filter { it is ListScreenModel.NotLoaded || it is ListScreenModel.Empty }
            .doOnNext { System.out.println(it) }
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onNext = {
                    if (it.toState() is ResponseState.EMPTY) {
                        showEmptyLayout(true)
                    } else {
                        showEmptyLayout(false)
                    }
                }
            )
            .also {
                compositeDisposable.add(it)
            }
    }


    open fun observeItemList(listAdapter: MultiViewRecyclerAdapter<T>) {

        // Keeps only Loaded models and pairs each linked list with the currentListTag at that
        // moment. BackpressureStrategy.LATEST keeps only the newest pair when the adapter falls
        // behind.
        val flowableStreamOfItems =
            itemListEmitter
            .subscribeOn(Schedulers.computation())
            .flatMap { stream ->
                    if (stream is ListScreenModel.Loaded) Observable.just(stream) else Observable.empty()
            }
                .subscribeOn(Schedulers.computation())
                .filter { it is ListScreenModel.Loaded }
                .concatMap {
                    Observable.just(linkBeforeItemsLoaded(it.data).toMutableList() to currentListTag)
                }

                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { onItemsLoaded(it.first) }
                    .toFlowable(BackpressureStrategy.LATEST)

                    .doOnNext { System.out.println(it.second) }


        // After each population the tag resets to EMPTY_TAG, so a tag set before a load applies
        // only to the next emission.
        listAdapter.setOnListPopulateFinish { forceActivityState(ResponseState.SUCCESS)
            currentListTag = ScreenModelTag.EMPTY_TAG
        }

        // The list is found by listId in the current view; the cast needs a created view whose
        // listId view is a RecyclerView.
        listAdapter.populateList(
                flowableStreamOfItems,
                view?.findViewById<View>(listId) as RecyclerView

        )
            .also { compositeDisposable.add(it)  }
        }


    open fun showEmptyLayout(visible: Boolean) {
        System.out.println("LIST SHOWING EMPTY LAYOUT! $visible")
        emptyLayout.visibility =
            if (visible) {
                // SUCCESS is forced only when the layout is shown; hiding it leaves the activity
                // state unchanged.
                forceActivityState(ResponseState.SUCCESS)
                View.VISIBLE
            }
            else View.GONE
    }


    open fun setListOrientation(orientation: Int) {
        layoutManager
            .apply {
                // Other layout manager types keep their orientation but are still assigned to the
                // list.
                when (this) {
                    is LinearLayoutManager -> {
                        setOrientation(orientation)
                    }
                    is GridLayoutManager -> {
                        setOrientation(orientation)
                    }
                    is StaggeredGridLayoutManager -> {
                        setOrientation(orientation)
                    }
                }
            }
            .also { this@AbstractSimpleItemListFragment.listView.layoutManager = it
            }
    }


    open fun prepareListOrientation(arguments: Bundle?) {
        // Falls back to vertical when there are no arguments or no stored orientation.
        setListOrientation(arguments?.getListOrientation() ?: LinearLayoutManager.VERTICAL)
    }

    override fun hasCategoryId(categoryId: Int, savedInstanceState: Bundle?) {
        // The title is loaded only on a fresh start or after a detected process kill, not on
        // ordinary recreation. An id of -1 skips the lookup.
        if ((savedInstanceState == null || KillDetector.wasKilled()) && tryToLoadTitle) {
            categoryId.also { id ->
                if(id!=-1) {
                    viewModel.itemRepository.getTitleByCategoryId(id)
                        .subscribe { viewModel.publishTitle(it.name) }
                        .also { compositeDisposable.add(it) }
                }

            }
        }

    }

    override fun hasCategoryType(type: CategoryType, savedInstanceState: Bundle?) {
        // ERROR category types never publish a title.
        if ((savedInstanceState == null || KillDetector.wasKilled()) && tryToLoadTitle && type != CategoryType.ERROR) {
            viewModel.publishTitle(getString(type.textId))
        }
    }


    fun setSnapOnList(gravity: Int = Gravity.START) {
        GravitySnapHelper(gravity).attachToRecyclerView(listView)
    }

    /**
     * The lambda receives the current builder, and its result is stored, so later calls such as
     * the one in onResume build on earlier changes.
     */
    open fun loadItems(sqlBuilderCreator : ItemSqlBuilder.()-> ItemSqlBuilder = { this }) {
        itemSqlBuilder = itemSqlBuilder.sqlBuilderCreator()
        viewModel.loadItems(itemSqlBuilder)
    }
}
