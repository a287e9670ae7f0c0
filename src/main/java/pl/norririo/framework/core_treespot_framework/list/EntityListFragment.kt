package pl.norririo.framework.core_treespot_framework.list

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.library.baseEntity.IdentifiableEntity
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager
import pl.norririo.library.state.ResponseState

/**
 * Fragment that encapsulates common logic of showing list with TREESPOT data(and loading from backend).
 * Just implement abstract members; the stream from getListEmitter() is passed to populateList().
 * WARNING: Stream returned by getListEmitter() must be cold!*/

abstract class EntityListFragment<T : IdentifiableEntity> : ArgumentProcessorFragment() {

    /**
     * @property layoutId  layout id which inflates list
     * @property list  view with list
     * */
    override val layoutId = R.layout.base_fragment_list

    /**
     * Looked up in the current view on each read, which must come after the view exists or view!!
     * throws.
     */
    protected val list: RecyclerView get() = view!!.findViewById(R.id.list)

    /**
     * Assigned in onViewCreated; reading it earlier throws.
     */
    lateinit var adapter: AutoNotifyRecyclerAdapter<T>

    // Stream of screen models shown in the list
    abstract fun getListEmitter(): Observable<out ListScreenModel<T>>

    abstract fun onEntityClicked(entity: T)
    abstract fun getViewHolderManager(): ViewHolderManager<T>

    /** Stream that emit new states of screen, basing on emittion we can hide/show empty list info*/
    abstract fun getStateEmitter(): Observable<ResponseState>

    open fun getListLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    open fun onListPopulateFinish() {

    }

    /**
     * Applied to every emitted list before it reaches the adapter; by default the list passes
     * through unchanged.
     */
    open fun linkBeforeEntitiesLoaded(entities: List<T>): List<T> = entities

    protected open fun createAdapter() = AutoNotifyRecyclerAdapter(getViewHolderManager())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before populateList, which attaches this adapter and subscribes it to the
        // stream.
        adapter = createAdapter()
        populateList(getListEmitter())
        observeEmptyState()
        adapter.setOnViewClicked { _, _, entity: T ->
            onEntityClicked(entity)
        }
    }

    private fun populateList(listEmitter: Observable<out ListScreenModel<out T>>) {
        list.adapter = this.adapter
        list.layoutManager = getListLayoutManager()
        // Runs the subclass hook first, then forces the activity state to SUCCESS.
        adapter.setOnListPopulateFinish {
            onListPopulateFinish()
            forceActivityState(ResponseState.SUCCESS)
        }
        val stream = transformToFlowable(listEmitter)
        this.compositeDisposable.add(adapter.populateList(stream, list))
    }

    protected abstract fun loadEntities()

    /**
     * Each emitted list is cast to List<T> unchecked. Any upstream error is replaced by one empty
     * list, after which the stream completes and emits nothing more. LATEST keeps only the newest
     * list when the adapter falls behind.
     */
    protected open fun transformToFlowable(listEmitter: Observable<out ListScreenModel<out T>>): Flowable<Pair<List<T>, ScreenModelTag>> = listEmitter
            .flatMap { it.getEntitiesStream() }
            .map { linkBeforeEntitiesLoaded(it) to ScreenModelTag.EMPTY_TAG }
            .onErrorReturn { listOf<T>() to ScreenModelTag.EMPTY_TAG }
            .toFlowable(BackpressureStrategy.LATEST)
            .doOnNext { Log.d("EntityListFragment", "Emitting list: ${it.first}") }

    private val emptyLayoutId = R.layout.empty_list_layout
    open fun getEmptyLayoutId() = emptyLayoutId

    private var emptyLayoutOfView: View? = null

    /**
     * Inflated and added to the root view on first use in each view, so the root view must be a
     * ViewGroup.
     */
    protected val emptyLayout: View get() = emptyLayoutOfView?.takeIf { it.parent == view }
            ?: layoutInflater.inflate(getEmptyLayoutId(), view as ViewGroup, false).also { (view as ViewGroup).addView(it); emptyLayoutOfView = it }

    open fun observeEmptyState() {
        // Repeated states are dropped. Only LOADING and EMPTY change visibility; other states
        // leave it as it is. An error is printed and ends this subscription.
        getStateEmitter()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { it.printStackTrace() },
                        onNext = {
                            when (it) {
                                is ResponseState.LOADING -> {
                                    showEmptyLayout(false)
                                }
                                is ResponseState.EMPTY -> {
                                    showEmptyLayout(true)
                                }
                                else -> {}
                            }
                        }).also { this.compositeDisposable.add(it) }
    }

    open fun showEmptyLayout(visible: Boolean) {
        emptyLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
