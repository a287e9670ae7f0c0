/*
 * Shows trips as a scrolling list, with one TripViewHolder row per SimpleTrip. The rows are loaded
 * with the query built in itemSqlBuilder. Tapping a row opens TripDetailActivity for that trip's
 * id. Each time items and the user's location arrive, the map button is shown or hidden and its
 * click is set again. The click opens GlobalMapActivity, filtered by category when one is given.
 * Name filtering and the default distance sort send their results through the base class's
 * subjects, which are shared with the view model from the activity.
 */
package pl.norririo.treespot.application_basic.screen.trip.list

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.core_treespot_framework.list.NameFilterer
import pl.norririo.framework.core_treespot_framework.router.RouterTypePickHelper
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.extensions.getCategoryId
import pl.norririo.framework.treespot_framework.extensions.putMapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putTripRawSql
import pl.norririo.framework.treespot_framework.taskFactories.RouterMapTaskFactory
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.trip.detail.TripDetailActivity

open class TripListFragment: AbstractItemListFragment<SimpleTrip>() {

    /**
     * Makes sure the scroll-to-top tag is forced only on the first load of this fragment instance;
     * later loads keep whatever tag is current.
     */
    private var firstTime: Boolean = true

    /**
     * The list query: all item columns plus trip attributes and the photo id.
     */
    override var itemSqlBuilder: ItemSqlBuilder = ItemSqlBuilder()
        .withAllForItem()
        .withTripAttributes()
        .withPhotoId()

    /**
     * Looked up on each access, so it can only be used between view creation and destruction;
     * otherwise the !! throws.
     */
    override val listView: RecyclerView
        get() = view!!.findViewById(R.id.list)

    override val layoutManager: RecyclerView.LayoutManager by lazy {
        LinearLayoutManager(context)
    }

    /**
     * Taken from the activity's provider rather than the fragment's, so the fragment and
     * TripListActivity share the same instance.
     */
    override val viewModel: TripListViewModel by lazy {
        ViewModelProviders.of(activity!!)[TripListViewModel::class.java]
    }

    override val possibleComparators: List<CollectionComparator<SimpleTrip>>
        get() = SimpleTrip.comparators

    /**
     * Data-class copy that replaces only the two distance fields and keeps every other field of
     * the trip.
     */
    override fun copyWithNewDistance(entity: SimpleTrip, newDistance: String, newNumberDistance: Long) =
        entity.copy(distanceFromUser = newDistance, numberDistanceFromUser = newNumberDistance)

    override val adapter: ItemAutoNotifyAdapter<SimpleTrip> by lazy {
        createListAdapter()
    }

    private fun createListAdapter(): ItemAutoNotifyAdapter<SimpleTrip> {
        // Each row is inflated from row_trip without being attached to the parent, because the
        // RecyclerView attaches it itself.
        val manager = BaseViewHolderManager<SimpleTrip> {
                group ->
            val view = layoutInflater.inflate(R.layout.row_trip, group, false)
            TripViewHolder(
                view
            )
        }
        return ItemAutoNotifyAdapter(manager).apply {
            // Passes only the trip id and the SELECT_TRIP_BY_ID task, so the detail screen has to
            // load the trip itself.
            onViewClicked = { _, _, simpleItem ->
                context.apply {
                    val bundle = Bundle()
                        .putItemId(simpleItem.id)
                        .putTask(RouterMapTaskFactory.SELECT_TRIP_BY_ID)

                    val intent = Intent(this, TripDetailActivity::class.java)
                    intent.putExtras(bundle)
                    startWithDefaultAnimation(intent)
                }

            }
        }
    }

    /**
     * The base class handles the loaded items first. This then sets the tag once, and updates the
     * map button for every load.
     */
    override fun onItemsAndLocationLoaded(items: List<SimpleTrip>, location: Location) {
        super.onItemsAndLocationLoaded(items, location)
        if (firstTime) {
            currentListTag = ScreenModelTag.SCROLL_TO_TOP
            firstTime = false
        }
        prepareMapButton(items)
        // Runs after every load, so the click handler is set again each time.
        prepareMapClick()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Filters on the item_translation.name column. When it completes, the filtered list is
        // pushed as Loaded and the list scrolls to top. The subscription ends with
        // compositeDisposable.
        NameFilterer(viewModel, collectionFilterer)
            .prepareNameCollectionFiltering("item_translation.name",
                onComplete = {
                    currentListTag = ScreenModelTag.SCROLL_TO_TOP
                    customListSubject.onNext(ListScreenModel.Loaded(it))
            })
            .addTo(compositeDisposable)

    }

    /**
     * Open so a subclass can change what the map button opens.
     */
    protected open fun prepareMapClick() {
        activity?.findViewById<ImageView>(R.id.map_button)?.onClick {
            val extras = Bundle()
                .putTask(RouterTypePickHelper.PREAPARE_GLOBAL_ROUTER)
                .putTask(GlobalMapTasks.OBSERVE_SQL_SEGMENTS)
                .putMapUpdateStrategy(MapUpdateStrategy.SEGMENTS)

            // A category id of 0 sends no trip SQL, so the map gets no category filter. For
            // example, with id 7 the map gets SQL filtered by main category EQ 7.
            if (arguments?.getCategoryId() != 0) {
                extras.putTripRawSql(ItemSqlBuilder()
                    .withSimple()
                    .withTripAttributes()
                    .filterByMainCategoryId {
                        FilterOption.EQ(it, arguments?.getCategoryId()!!)
                    }.buildSql()
                )
            }

            with(context) {
                val intent = Intent(this, GlobalMapActivity::class.java)
                intent.putExtras(extras)
                startWithDefaultAnimation(intent)
            }
        }
    }

    /**
     * On every state restore, the picked sort is replaced with a single distance sort, so the list
     * opens sorted by distance from the user.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        filterViewModel.pickedCollectionSortSubject.onNext(listOf(SimpleTrip.distanceComparator.createCollectionSortOption()))
    }

    /**
     * A non-empty list shows the map button and an empty list hides it, so the map is never opened
     * with no trips.
     */
    protected open fun prepareMapButton(items: List<SimpleTrip>) {
        items.let {
            if (it.isNotEmpty())
                activity?.findViewById<ImageView>(R.id.map_button)?.showView()
            else
                activity?.findViewById<ImageView>(R.id.map_button)?.hideView()
        }

    }

}
