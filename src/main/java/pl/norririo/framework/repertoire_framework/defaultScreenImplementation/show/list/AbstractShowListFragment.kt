/*
 * Base fragment that shows a two-column grid of shows, fed by a view model that a subclass
 * supplies. The list framework passes a query builder to loadEntities, which narrows it to the
 * cinema id from the arguments and hands it to the view model. Both the list and the response
 * state are read from the view model's single show list emitter. Swiping and dragging are
 * disabled.
 */
package pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.list

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import pl.norririo.framework.core_treespot_framework.list.AbstractBasicListFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.AbstractShowViewModel
import pl.norririo.framework.repertoire_framework.entities.Show
import pl.norririo.framework.treespot_database.sqlBuilder.repertoire.ShowSqlBuilder
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.extensions.getCinemaId
import pl.norririo.library.state.ResponseState

abstract class AbstractShowListFragment : AbstractBasicListFragment<Show, ShowSqlBuilder>() {

    override val layoutId: Int = R.layout.base_fragment_list

    override fun loadEntities(sqlBuilder: ShowSqlBuilder) {
        // Missing arguments or a missing cinema id fall back to 0, which the next line treats as
        // no venue filter, so all shows are loaded.
        val cinemaId = arguments?.getCinemaId() ?: 0
        val finalBuilder = if (cinemaId != 0) sqlBuilder.filterByVenueId { equalTo(cinemaId) } else sqlBuilder
        viewModel.loadShowList(finalBuilder)
    }

    override val defaultSqlBuilder: ShowSqlBuilder = ShowSqlBuilder()
        .withAll()
        .groupByItemId()

    abstract val viewModel: AbstractShowViewModel

    /**
     * Lazy so that the abstract viewModel is read only on first use, after the subclass has set
     * it.
     */
    override val listEmitter: Observable<out ListScreenModel<Show>> by lazy { viewModel.showListModelEmitter }

    override val stateEmitter: Observable<ResponseState> by lazy { viewModel.showListModelEmitter.map { it.state } }

    override val swipeHandler: ItemTouchHelper.SimpleCallback by lazy {
        // Zero drag and swipe flags mean no gesture reaches these callbacks, so they exist only to
        // satisfy the interface.
        object : ItemTouchHelper.SimpleCallback(0, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        }
    }

    override val listLayoutManager: RecyclerView.LayoutManager
        get() = GridLayoutManager(context, 2)

}
