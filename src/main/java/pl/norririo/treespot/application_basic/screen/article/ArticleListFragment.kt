/*
 * Shows a list of article items: an SQL builder selects articles, the activity-scoped view model
 * supplies them, and an adapter binds each one to an ArticleViewHolder row. Tapping a row opens
 * ArticleDetailActivity for that item's id. Location observation is off here, and
 * copyWithNewDistance gives the base class a way to replace distance values on an immutable item.
 */
package pl.norririo.treespot.application_basic.screen.article

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.treespot.application_basic.R

open class ArticleListFragment : AbstractItemListFragment<SimpleItem>() {

    /**
     * Open so a subclass can swap the row layout; createListAdapter reads it each time a view
     * holder is created.
     */
    open val rowId = R.layout.row_article

    override val possibleComparators: List<CollectionComparator<SimpleItem>>
        get() = SimpleItem.comparators

    override val observeLocation = false

    override val listView: RecyclerView
        get() = view!!.findViewById(R.id.list)

    override val layoutManager: RecyclerView.LayoutManager by lazy { LinearLayoutManager(context) }

    override val adapter: MultiViewRecyclerAdapter<SimpleItem> by lazy { createListAdapter() }

    /**
     * Scoped to the host activity, so fragments in the same activity share one
     * ArticleListViewModel; activity!! throws if the fragment is detached when this is first read.
     */
    override val viewModel: AbstractItemListViewModel<SimpleItem> by lazy { activity!!.run { ViewModelProviders.of(this).get(ArticleListViewModel::class.java) } }

    override val layoutId: Int = R.layout.fragment_list

    override fun copyWithNewDistance(
        entity: SimpleItem,
        newDistance: String,
        newNumberDistance: Long
    ): SimpleItem {
        return entity.copy(distanceFromUser = newDistance, numberDistanceFromUser = newNumberDistance)
    }

    /**
     * Limits the query to ARTICLE items and asks for weight descending, then name ascending
     * ordering.
     */
    override var itemSqlBuilder: ItemSqlBuilder =
            ItemSqlBuilder().withSimple().withWeight().withDesc()
                    .filterByType { FilterOption.EQ(it, ItemType.ARTICLE) }
                    .sortByWeight { SortOption.DESC(it) }
                    .sortByName { SortOption.ASC(it) }

    private fun createListAdapter(): MultiViewRecyclerAdapter<SimpleItem> {
        return ItemAutoNotifyAdapter<SimpleItem>(BaseViewHolderManager {
            // attachToRoot is false so the adapter attaches the row itself, while the parent still
            // supplies layout parameters.
            return@BaseViewHolderManager ArticleViewHolder(layoutInflater.inflate(rowId, it, false))
        }).apply {
            setOnViewClicked { view, position, entity ->
                context.startWithItemId(entity.id, ArticleDetailActivity::class.java)
            }
        }
    }
}
