/*
 * Builds a trip detail screen and wires two toolbar buttons to the item id read from the launching
 * intent. An activity-scoped view model supplies the title and the item repository. The inflater
 * adds a detail toolbar, and both buttons are looked up in it. The planner button follows a
 * PlannerManager stream and swaps its icon and click action on each emission. The share button
 * queries the trip's name and city and shares the result.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import io.reactivex.rxkotlin.subscribeBy
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.extensions.itemId
import pl.norririo.framework.core_treespot_framework.view.ViewStateStrategy
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.extensions.shareItem
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.planner.PlannerSnackbar
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity
import pl.norririo.treespot.application_core.BaseTreespotActivity

class TripDetailActivity : BaseTreespotActivity() {

    override val layoutId = R.layout.activity_trip_detail

    override var dataFragment: AbstractPostFragment = TripDetailFragment()

    override val viewStateStrategy: ViewStateStrategy? = null

    /**
     * Created on first use through ViewModelProviders scoped to this activity, so later lookups
     * return the same TripDetailViewModel instance.
     */
    val viewModel by lazy { ViewModelProviders.of(this)[TripDetailViewModel::class.java] }

    override val titleProvider: RxRelay<String> by lazy { viewModel.titleProvider }

    override val inflater: CoreInflater by lazy {
        // Adds the detail toolbar layout to the base inflater; the toolbarView searched below for
        // the planner and share buttons comes from it.
        super.inflater.apply { withToolbar(R.layout.toolbar_detail) }
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        val itemId: Int = intent.extras.itemId
        // If the toolbar or button is absent, plannerView is null and every later call on it is
        // skipped by the safe calls.
        val plannerView = inflater.toolbarView?.findViewById<ImageView>(R.id.toolbar_planner)

        // Keeps the planner button's icon and action in sync with the item's planner state
        val disposable = PlannerManager.observeItem(itemId).subscribeBy(
                onError = { throw it },
                onNext = { isInPlanner: Boolean ->
                    if (isInPlanner) {
                        plannerView?.setImageResource(R.drawable.remove_from_planner)
                        // Each emission replaces the previous listener, so a click acts on the
                        // latest state: it removes the item when it is in the planner and adds it
                        // otherwise.
                        plannerView?.setOnClickListener {
                            PlannerManager.removeFromPlanner(itemId)
                            PlannerSnackbar(context).showRemoved()
                        }
                    } else {
                        plannerView?.setImageResource(R.drawable.add_to_planner)
                        plannerView?.setOnClickListener {
                            PlannerManager.addToPlanner(itemId)
                            // The added snackbar carries an action that opens PlannerActivity.
                            PlannerSnackbar(context).showAdded {
                                context.startWithDefaultAnimation(Intent(context, PlannerActivity::class.java))
                            }
                        }
                    }
                }
        )

        val shareView = inflater.toolbarView?.findViewById<ImageView>(R.id.toolbar_share)

        shareView?.onClick {
            // Selects name and city for rows whose trip id equals itemId, which are the fields
            // shareItem needs.
            val query = ItemSqlBuilder().withName().withCity().filterByTripId { FilterOption.EQ(it, itemId) }.buildSql()
            // Waits for the query result before sharing; a null result shares nothing.
            viewModel.itemRepository.getAndConvertItem(query).blockingGet()
                    ?.let { context.shareItem(it.id, it.name, it.city) }
        }

        // Hands the planner subscription to the base activity's onDestroyCompositeDisposable.
        onDestroyCompositeDisposable.add(disposable)

        return super.onCreateView(name, context, attrs)
    }

}
