/*
 * Drives a list screen. onViewCreated puts an AutoNotifyRecyclerAdapter of viewHolderManager into
 * the list, sends row clicks to onEntityClicked and swipes to swipeHandler. It also feeds the
 * adapter the entities of each listEmitter model and passes each stateEmitter state to the
 * activity. onResume then asks the subclass to load, which should make listEmitter emit, and
 * loaded keeps a screen that does not reload from loading twice.
 */
package pl.norririo.framework.core_treespot_framework.list

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager
import pl.norririo.library.state.ResponseState

/**
 * A list of T in the RecyclerView `list` of [layoutId], with rows from [viewHolderManager]. It loads
 * [defaultSqlBuilder] through [loadEntities] when first shown (and on each return when
 * [reloadOnResume]); the entities arrive through [listEmitter], and the activity shows the states
 * of [stateEmitter].
 */
abstract class AbstractBasicListFragment<T, S> : ArgumentProcessorFragment() {

    abstract val defaultSqlBuilder: S

    abstract val listEmitter: Observable<out ListScreenModel<out T>>

    /**
     * Lazy, so the subclass's listEmitter is already set when onViewCreated first reads this.
     */
    open val stateEmitter: Observable<ResponseState> by lazy { listEmitter.map { it.state } }

    abstract val viewHolderManager: ViewHolderManager<T>

    abstract val swipeHandler: ItemTouchHelper.SimpleCallback

    open val reloadOnResume = true

    /**
     * A getter, so each view creation gets a new manager instead of one still tied to an earlier
     * list.
     */
    open val listLayoutManager: RecyclerView.LayoutManager get() = LinearLayoutManager(context)

    /**
     * Set by the first onResume and kept across view recreation while the fragment instance lives.
     */
    private var loaded = false

    abstract fun loadEntities(sqlBuilder: S)

    abstract fun onEntityClicked(entity: T)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = AutoNotifyRecyclerAdapter(viewHolderManager)
        adapter.setOnViewClicked { _, _, entity -> onEntityClicked(entity) }
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.adapter = adapter
        list.layoutManager = listLayoutManager
        ItemTouchHelper(swipeHandler).attachToRecyclerView(list)
        // InProgress, Error and NotLoaded models emit no list, so the adapter keeps showing its
        // last list while a load runs or fails.
        listEmitter.flatMap { it.getEntitiesStream() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { adapter.objects = it }
            .addTo(compositeDisposable)
        stateEmitter.observeOn(AndroidSchedulers.mainThread())
            .subscribe { forceActivityState(it) }
            .addTo(compositeDisposable)
    }

    override fun onResume() {
        super.onResume()
        // With reloadOnResume false, only the first resume loads; returning to the screen later
        // keeps the list it had.
        if (reloadOnResume || !loaded) loadEntities(defaultSqlBuilder)
        loaded = true
    }
}
