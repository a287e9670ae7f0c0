/*
 * Lists PLACE items as simple items in a vertical list and passes row clicks to the trip detail
 * view model. Both view models come from the hosting activity, so other fragments in that activity
 * get the same instances. The overrides give the base list fragment its adapter, query,
 * comparators and the way to copy an item with a new distance.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BasePlaceViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel

class PoiFragment : AbstractItemListFragment<SimpleItem>() {

    /**
     * Lazy, so the context is read on first access rather than at construction, when it is still
     * null.
     */
    override val layoutManager: RecyclerView.LayoutManager by lazy {
        LinearLayoutManager(context)
    }

    override val adapter by lazy<MultiViewRecyclerAdapter<SimpleItem>> {
        createListAdapter()
    }

    override val viewModel by lazy {
        ViewModelProviders.of(activity!!).get(ItemListViewModel::class.java)
    }

    override var itemSqlBuilder = ItemSqlBuilder()
        .withSimple()
        .filterByType { FilterOption.EQ(it, ItemType.PLACE) }

    val tripDetailViewModel by lazy {
        ViewModelProviders.of(activity!!).get(TripDetailViewModel::class.java)
    }

    override val possibleComparators: List<CollectionComparator<SimpleItem>> = SimpleItem.comparators

    /**
     * view!! throws if this is read before the view is created or after it is destroyed.
     */
    override val listView: RecyclerView get() = view!!.findViewById(R.id.list)


    private fun createListAdapter(): MultiViewRecyclerAdapter<SimpleItem> =
            ItemAutoNotifyAdapter<SimpleItem>(BaseViewHolderManager {
                BasePlaceViewHolder(layoutInflater.inflate(R.layout.row_place, it, false))
            }).apply {
                // Each row click hands the clicked item to the trip detail view model, and the
                // other two lambda arguments are ignored.
                setOnViewClicked { _, _, item ->
                    tripDetailViewModel.publishClickedMarkerItem(item)
                }
            }

    /**
     * Returns a copy with both the text and the numeric distance replaced, and the passed entity
     * is left unchanged.
     */
    override fun copyWithNewDistance(entity: SimpleItem, newDistance: String, newNumberDistance: Long) =
            entity.copy(distanceFromUser = newDistance, numberDistanceFromUser = newNumberDistance)
}
