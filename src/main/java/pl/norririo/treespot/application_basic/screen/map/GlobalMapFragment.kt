/*
 * Shows a global map of SimpleItem points for SimpleTrip data by supplying the pieces that
 * AbstractGlobalMapFragment asks for. Members are built lazily on first use, and the view model is
 * scoped to the activity, so other fragments of that activity share it. In onViewCreated the pager
 * view joins the root layout and the map title is published. When points finish loading,
 * onMapContentReady runs after the base handling.
 */
package pl.norririo.treespot.application_basic.screen.map

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import library.admistad.pl.map_library.Clustering.IconGenerator
import library.admistad.pl.map_library.Clustering.IconStyle
import library.admistad.pl.map_library.Poi.PoiCreator
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractGlobalMapFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractMapViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.BaseTripDetailPanel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.TreespotIconGenerator
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.library.view_utils_library.layoutInflater
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.trip.detail.SimpleItemInfoWindowAdapter

class GlobalMapFragment : AbstractGlobalMapFragment<SimpleTrip, SimpleItem>() {
    /**
     * Inflated with no parent, so it reaches the screen only when onViewCreated adds it to the
     * root view; TripPanel receives this same instance.
     */
    val pagerView: View by lazy {
        context.layoutInflater.inflate(R.layout.managable_item_pager_view_layout, null)
    }
    override val tripPanel: BaseTripDetailPanel by lazy {
        TripPanel(
            childFragmentManager,
            pagerView
        )
    }
    override val baseMapLayoutId: Int = R.layout.base_map_layout
    override val viewModel: AbstractMapViewModel<SimpleTrip, SimpleItem> by lazy {
        // Scoped to the activity rather than the fragment, so the GlobalMapViewModel instance
        // outlives this fragment; activity!! throws if this is read before attach.
        ViewModelProviders.of(
            activity!!
        ).get(GlobalMapViewModel::class.java)
    }
    override val poiCreator: PoiCreator<SimpleItem> by lazy {
        // Tapping an info window opens ItemDetailActivity with the item's id in the bundle;
        // tapping an item returns true.
        PoiCreator(
            mapView,
            context,
            SimpleItemInfoWindowAdapter(context!!),
            4,
            onInfoWindowClick = { item, _ -> context.startWithBundle(Bundle().putItemId(item.id), ItemDetailActivity::class.java) },
            onItemClick = { true },
            iconGenerator = createIconGenerator()
        )
    }

    override val layoutId: Int = R.layout.fragment_map

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as ViewGroup).addView(pagerView)
        viewModel.publishTitle(getString(R.string.map))
    }

    override fun onPoiLoaded(pois: List<SimpleItem>) {
        super.onPoiLoaded(pois)
        onMapContentReady()
    }

    fun createIconGenerator(): IconGenerator<SimpleItem> {
        return TreespotIconGenerator<SimpleItem>(context).apply {
            setIconStyle(IconStyle.Builder(context).apply {
                // Clusters get a cape_palliser fill with white text and stroke; requireContext
                // throws if the fragment is detached.
                setClusterBackgroundColor(ContextCompat.getColor(requireContext(), R.color.cape_palliser))
                setClusterTextColor(Color.WHITE)
                setClusterStrokeColor(Color.WHITE)
            }.build())
        }
    }
}
