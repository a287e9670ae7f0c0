/*
 * Shows a list of stores, with the query, data source and click target filled in for subclasses.
 * The default query selects name, promotions flag, thumbnail, logo and level, and sorts by name
 * ascending. The base list class hands a query to loadEntities, which passes it to the view
 * model's loadStores, and results come back through listEmitter from the view model's store list
 * stream. A tap opens the detail activity given by the subclass, passing the store id and a title.
 */
package pl.norririo.framework.mall_framework.defaultScreenImplementation.store.list

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable

import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.list.AbstractBasicListFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.mall_framework.defaultScreenImplementation.store.viewModel.AbstractStoreViewModel
import pl.norririo.framework.mall_framework.entity.Store
import pl.norririo.framework.treespot_database.sqlBuilder.mall.StoreSqlBuilder
import pl.norririo.framework.treespot_framework.R
import pl.norririo.library.android_utils_library.getTitle
import pl.norririo.library.android_utils_library.putTitle

abstract class AbstractStoreListFragment : AbstractBasicListFragment<Store, StoreSqlBuilder>() {

    override val layoutId = R.layout.base_fragment_list

    /**
     * Used as the query until another one is supplied; each with call adds a column, and
     * sortByName sets ascending order by name.
     */
    override val defaultSqlBuilder: StoreSqlBuilder =
            StoreSqlBuilder()
                    .withName()
                    .withHasPromotions()
                    .withThumbId()
                    .withLogo()
                    .withLevel()
                    .sortByName { asc() }
    /**
     * Lazy because viewModel is abstract: a subclass's override is not set yet while this class's
     * initializers run, so reading it eagerly would fail.
     */
    override val listEmitter: Observable<out ListScreenModel<Store>> by lazy { viewModel.storeListModelEmitter }
    // Swiping is not handled on store list items
    override val swipeHandler: ItemTouchHelper.SimpleCallback by lazy {
        // Zero drag directions and zero swipe directions mean neither gesture is enabled, so
        // onMove and onSwiped are not expected to run.
        object : ItemTouchHelper.SimpleCallback(0, 0) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                                target: RecyclerView.ViewHolder) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }
    }
    abstract val viewModel: AbstractStoreViewModel

    /**
     * The title is the one in this fragment's arguments when present; otherwise the tapped store's
     * name is used.
     */
    override fun onEntityClicked(entity: Store) {
        context.startWithBundle(
                Bundle()
                        .putItemId(entity.id)
                        .putTitle(arguments?.getTitle() ?: entity.name)
        , getStoreDetailActivityClass())
    }

    override fun loadEntities(sqlBuilder: StoreSqlBuilder) {
        viewModel.loadStores(sqlBuilder)
    }

    /**
     * Each subclass names the activity that shows one store's details.
     */
    abstract fun getStoreDetailActivityClass() : Class<out AppCompatActivity>

}
