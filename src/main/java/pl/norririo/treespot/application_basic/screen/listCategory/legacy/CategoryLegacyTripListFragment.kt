/*
 * Shows the top-level trip categories with a pager of recommended trips above them. When a
 * category type arrives on a fresh start, it queries root categories of that type and recommended
 * trips, the latter through the activity-shared TripListViewModel. On start it subscribes to that
 * model's list emitter. A loaded list becomes an auto-scrolling pager of RecommendedTripFragment
 * pages, while an empty one hides the pager and its title. Tapping a page opens trip details, and
 * the "all" button opens the full trip list.
 */
package pl.norririo.treespot.application_basic.screen.listCategory.legacy

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.annotation.IdRes
import androidx.lifecycle.ViewModelProviders

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.sqlBuilder.CategorySqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.OnCategoryClickHandler
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.extensions.putCategoryType
import pl.norririo.framework.treespot_framework.extensions.putSimpleTrip
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.framework.treespot_framework.taskFactories.RouterMapTaskFactory
import pl.norririo.library.photopager.ItemBuilder
import pl.norririo.library.photopager.ItemPager
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.recommended.RecommendedTripFragment
import pl.norririo.treespot.application_basic.screen.trip.detail.TripDetailActivity
import pl.norririo.treespot.application_basic.screen.trip.list.TripListActivity
import pl.norririo.treespot.application_basic.screen.trip.list.TripListViewModel

class CategoryLegacyTripListFragment : CategoryLegacyListFragment() {

    private val fragmentCreator = { RecommendedTripFragment() }

    override val layoutId: Int = R.layout.activity_category_trip_list

    /**
     * Scoped to the host activity, so other fragments of the same activity share this instance;
     * first access needs the fragment attached, otherwise activity!! throws.
     */
    private val itemViewModel: TripListViewModel by lazy {
        ViewModelProviders.of(activity!!).get(TripListViewModel::class.java)
    }

    override val title: String by lazy {
        getString(R.string.trips)
    }

    override fun onAllButtonClick() {
        val bundle = Bundle()
            .putCategoryType(CategoryType.TRIP)
            .putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE, 1)
        val intent = Intent(context, TripListActivity::class.java)
        intent.putExtras(bundle)
        context.startWithDefaultAnimation(intent)
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, adding a new subscription each time; the click callback receives
        // the trip id, not the pager position.
        observeRecommendedPagerItems(itemViewModel.listEmitter, R.id.recommended_items_pager) {
            val bundle = Bundle()
                .putItemId(it)
                .putTask(RouterMapTaskFactory.SELECT_TRIP_BY_ID)
            val intent = Intent(context, TripDetailActivity::class.java)
            intent.putExtras(bundle)
            context.startWithDefaultAnimation(intent)
        }
    }


    private fun observeRecommendedPagerItems(
        emitter: Observable<out ListScreenModel<SimpleTrip>>,
        @IdRes fragmentContainerId: Int,
        onItemClick: (Int) -> Unit = {}
    ) {


        compositeDisposable.add(
            emitter
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only Loaded states build the pager; loading or other states are ignored, so
                    // the pager section keeps its current look.
                    if (it is ListScreenModel.Loaded) {
                        prepareRecommendedPagerItems(it.data.toMutableList(), fragmentContainerId, onItemClick)
                    }
                }
        )
    }

    private fun prepareRecommendedPagerItems(
        entities: MutableList<SimpleTrip>,
        fragmentContainerId: Int,
        onItemClick: (Int) -> Unit
    ) {
        // With no recommended trips, both the container and the recommended title are hidden and
        // no pager fragment is added.
        if (entities.isEmpty()) {
            hideRecommendedView(fragmentContainerId)
            return
        }

        val itemPager = ItemBuilder()
            .setScrollable(true, 5000)
            .build()

        // Pager positions index straight into entities, which holds because load receives the ids
        // in the same order as this list.
        itemPager.setOnItemClick { position -> onItemClick(entities[position].id) }

        loadRecommendedPagerItems(itemPager, entities)

        // commit throws IllegalStateException once the fragment state has been saved; catching it
        // leaves the screen without a pager instead of crashing.
        try {
            childFragmentManager
                .beginTransaction()
                .add(fragmentContainerId, itemPager)
                .commit()
        } catch (e: IllegalStateException) {
            println(e.printStackTrace())
        }

    }

    private fun loadRecommendedPagerItems(itemPager: ItemPager, data: List<SimpleTrip>) {
        // For each id the pager asks for a page, a new RecommendedTripFragment is built, carrying
        // the first trip with that id in its arguments; an id with no match gets an empty bundle.
        itemPager.load(data.map { it.id }) { itemId ->
            val bundle = Bundle()

            fragmentCreator().apply {
                arguments = bundle.apply {
                    data.firstOrNull { it.id == itemId }?.let { putSimpleTrip(it) }
                }
            }
        }
    }

    private fun hideRecommendedView(@IdRes fragmentContainerId: Int) {
        // Safe calls make this a no-op when the fragment has no view.
        view?.findViewById<ViewGroup>(fragmentContainerId)?.visibility = View.GONE
        view?.findViewById<View>(R.id.recommended_title)?.visibility = View.GONE
    }

    override fun hasCategoryType(type: CategoryType, savedInstanceState: Bundle?) {
        // Category taps of type TRIP are routed to TripListActivity.
        listAdapter.setOnCategoryClickHandler(
            OnCategoryClickHandler(
                type,
                context,
                CategoryType.TRIP to TripListActivity::class.java
            )
        )
        viewModel.publishTitle(title)

        // Queries run only on a fresh creation; on recreation the activity-scoped view models are
        // relied on to still hold their data.
        if (savedInstanceState == null) {
            // Selects root categories (null parent id) of the given type in ascending sequence,
            // loaded with their children.
            CategorySqlBuilder()
                .withName()
                .withSequence()
                .filterByType { FilterOption.EQ(it, type) }
                .filterByParentId { FilterOption.ISNULL(it) }
                .sortBySequence { SortOption.ASC(it) }
                .let { viewModel.loadCategoriesWithChild(it) }

            // Loads only trips flagged recommended (value 1); the result reaches the pager through
            // listEmitter observed in onStart.
            ItemSqlBuilder()
                .withTripAttributes()
                .withAllForItem()
                .filterByType { FilterOption.EQ(it, CategoryType.TRIP) }
                .filterByRecommended { FilterOption.EQ(it, 1) }
                .let { itemViewModel.loadItems(it) }
        }

    }
}
