/*
 * Shows an item's detail screen whose toolbar has a planner button, which adds the item to the
 * planner or removes it, and a share button, which shares the item's name and city. The view model
 * is created lazily, and its title relay supplies the screen title. When views are created, the
 * item id is read from the intent and planner membership for that id is observed. Each emission
 * swaps the planner icon and click handler. The subscription is added to a collection that is
 * disposed when the activity is destroyed.
 */
package pl.norririo.treespot.application_basic.screen.place.detail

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
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.extensions.shareItem
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.planner.PlannerSnackbar
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemDetailViewModel
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity
import pl.norririo.treespot.application_core.BaseTreespotActivity

class ItemDetailActivity : BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = ItemDetailFragment()

    internal val viewModel: ItemDetailViewModel by lazy {
        ViewModelProviders.of(this).get(ItemDetailViewModel::class.java)
    }

    override val titleProvider: RxRelay<String> by lazy {
        viewModel.titleProvider
    }

    /**
     * Extends the base inflater with the detail toolbar layout, so the toolbar_planner and
     * toolbar_share views can be found in onCreateView.
     */
    override val inflater: CoreInflater by lazy {
        super.inflater.apply {
            withToolbar(R.layout.toolbar_detail)
        }
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        // The intent must carry extras, or the non-null assertion throws here.
        val itemId = intent.extras!!.itemId
        val plannerImageView = inflater.toolbarView?.findViewById<ImageView>(R.id.toolbar_planner)
        // Each emission replaces the click listener, so a click acts on the latest state: true
        // leads to remove, false leads to add.
        val disposable = PlannerManager.observeItem(itemId).subscribeBy(
                onError = { e -> throw e },
                onNext = { itemExists ->
                    if (itemExists) {
                        plannerImageView?.setImageResource(R.drawable.remove_from_planner)
                        plannerImageView?.setOnClickListener {
                            PlannerManager.removeFromPlanner(itemId)
                            PlannerSnackbar(context).showRemoved()
                        }
                    } else {
                        plannerImageView?.setImageResource(R.drawable.add_to_planner)
                        plannerImageView?.setOnClickListener {
                            PlannerManager.addToPlanner(itemId)
                            // The snackbar action opens the planner screen so the user can view
                            // the item just added.
                            PlannerSnackbar(context).showAdded(action = {
                                context.startWithDefaultAnimation(Intent(context, PlannerActivity::class.java))
                            })
                        }
                    }
                }
        )

        val imageView = inflater.toolbarView?.findViewById<ImageView>(R.id.toolbar_share)
        imageView?.onClick {
            val sql = ItemSqlBuilder().withName()
                    .withCity()
                    .filterByTripId { FilterOption.EQ(it, itemId) }
                    .buildSql()
            // blockingGet waits for the query on the click thread, and a null result shares
            // nothing.
            viewModel.itemRepository.getAndConvertItem(sql).blockingGet()?.let {
                context.shareItem(it.id, it.name, it.city)
            }
        }

        // The subscription is disposed on destroy, which stops icon and listener updates after the
        // screen is gone.
        onDestroyCompositeDisposable.add(disposable)
        return super.onCreateView(name, context, attrs)
    }
}
