/*
 * Lists places on top of the base item list fragment, which is given a query for items of type
 * PLACE and a copyWithNewDistance hook so rows can carry an updated distance from the user. The
 * view model is taken from the hosting activity, so both share one instance. A name filter over
 * item_translation.name pushes filtered results into customListSubject. After each load of items
 * and location, the map button is shown only for a non-empty list, and its click opens
 * GlobalMapActivity with raw SQL for places, narrowed to the category from the arguments when one
 * is set. Tapping a row opens ItemDetailActivity with that item's id.
 */
package pl.norririo.treespot.application_basic.screen.place.placeList

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.rxkotlin.addTo

import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.getCategoryId
import pl.norririo.framework.treespot_framework.extensions.putMapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putRawSql
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.filter.CustomNameFilterer
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel

open class PlaceListFragment : AbstractItemListFragment<SimpleItem>() {

    /**
     * Keeps every other field and replaces both the formatted distance text and its numeric form,
     * which is used for sorting by distance.
     */
    override fun copyWithNewDistance(
        entity: SimpleItem,
        newDistance: String,
        newNumberDistance: Long
    ): SimpleItem = entity.copy(numberDistanceFromUser = newNumberDistance, distanceFromUser = newDistance)

    /**
     * Query for all item data, restricted to rows whose type equals PLACE.
     */
    override var itemSqlBuilder = ItemSqlBuilder().withAllForItem().filterByType { FilterOption.EQ(it, ItemType.PLACE) }

    /**
     * Set to false after the first load, so the forced scroll to top happens once.
     */
    private var firstTime = true

    override val layoutManager: RecyclerView.LayoutManager by lazy { LinearLayoutManager(context) }

    override val adapter: MultiViewRecyclerAdapter<SimpleItem> by lazy {
        createListAdapter()
    }

    override val viewModel: ItemListViewModel by lazy {
        // Needs the fragment to be attached, since activity!! throws when there is no host
        // activity.
        ViewModelProviders.of(activity!!).get(ItemListViewModel::class.java)
    }

    override val possibleComparators: List<CollectionComparator<SimpleItem>>
        get() = SimpleItem.comparators

    /**
     * Valid only while the fragment has a view, because view!! throws before the view is created
     * or after it is destroyed.
     */
    override val listView: RecyclerView
        get() = view!!.findViewById(R.id.list)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CustomNameFilterer(viewModel, collectionFilterer)
            .prepareCustomNameCollectionFiltering("item_translation.name", {
                // Each filtered result marks the list to scroll to the top and is emitted as a
                // Loaded screen model.
                currentListTag = ScreenModelTag.SCROLL_TO_TOP
                customListSubject.onNext(ListScreenModel.Loaded(it))
            })
            .addTo(compositeDisposable)
    }

    private fun createListAdapter(): MultiViewRecyclerAdapter<SimpleItem> {
        // Each row is inflated from row_place without attaching to the parent and wrapped in a
        // PlaceViewHolder.
        val viewHolderManager = BaseViewHolderManager { parent ->
            val view = layoutInflater.inflate(R.layout.row_place, parent, false)
            return@BaseViewHolderManager PlaceViewHolder(view)
        }
        val adapter = ItemAutoNotifyAdapter(viewHolderManager)

        adapter.setOnViewClicked { _, _, simpleItem ->
            context.startWithItemId(simpleItem.id, ItemDetailActivity::class.java)
        }

        return adapter
    }


    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // After state restore, the picked sort is replaced by a single distance sort option.
        filterViewModel.pickedCollectionSortSubject.onNext(listOf(SimpleItem.distanceComparator.createCollectionSortOption()))
    }

    override fun onItemsAndLocationLoaded(items: List<SimpleItem>, location: Location) {
        super.onItemsAndLocationLoaded(items, location)
        // Only the first load forces SCROLL_TO_TOP; later loads keep whatever tag the superclass
        // set.
        if (firstTime) {
            currentListTag = ScreenModelTag.SCROLL_TO_TOP
            firstTime = false
        }
        // Runs on every load, so button visibility follows the latest list and the click handler
        // is set again each time.
        prepareMapButton(items)
        prepareMapClick()


    }

    protected open fun prepareMapClick() {
        activity?.findViewById<ImageView>(R.id.map_button)?.onClick {
            // Without arguments or a stored category, this is 0, so the map shows every place.
            val selectedCategoryId: Int = arguments?.getCategoryId() ?: 0


            // The map query uses the simple column set rather than the full one used for the list.
            val sql = ItemSqlBuilder().withSimple().filterByType { FilterOption.EQ(it, ItemType.PLACE) }
            // category ids 0 and -1 add no main category filter
            if (selectedCategoryId != 0 && selectedCategoryId != -1) sql.filterByMainCategoryId { FilterOption.EQ(it, selectedCategoryId) }

            // Tells GlobalMapActivity to load points of interest from the SQL built above and to
            // update the map with the POIS strategy.
            val args = Bundle()
                .putTask(GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL)
                .putRawSql(sql.buildSql())
                .putMapUpdateStrategy(MapUpdateStrategy.POIS)

            val context = context
            val intent = Intent(context, GlobalMapActivity::class.java)
            intent.putExtras(args)
            context.startWithDefaultAnimation(intent)
        }
    }

    /**
     * An empty list hides the map button, since there would be nothing to show on the map.
     */
    protected open fun prepareMapButton(items: List<SimpleItem>) {
        if (items.isNotEmpty()) activity?.findViewById<ImageView>(R.id.map_button)?.showView()
        else activity?.findViewById<ImageView>(R.id.map_button)?.hideView()
    }
}
