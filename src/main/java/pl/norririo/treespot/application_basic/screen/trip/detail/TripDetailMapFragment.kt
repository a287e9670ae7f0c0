/*
 * Configures the trip detail map for SimpleItem points: cluster colours, marker and info-window
 * callbacks, a POI pager, a photo gallery, a radial trip menu and a navigator. The abstract base
 * drives the flow and calls back into onTripLoaded, onObjectsLoad and onCompassVisiblityChanged.
 * All view models come from the activity scope, so their state is shared with other fragments of
 * the same activity. Every lazy member dereferences context!! or activity!!, so each must first be
 * read while the fragment is attached.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.model.Marker
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import library.admistad.pl.map_library.Clustering.IconStyle
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractMapViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation.BaseNavigationDialog
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation.BaseNavigationDialogViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailMapFragment
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.library.view_utils_library.dip
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.map.GlobalMapViewModel
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder

class TripDetailMapFragment : AbstractTripDetailMapFragment<SimpleItem, SimpleTrip>() {
    override val showStartEndMarkers = true

    /**
     * Returns false for every item.
     */
    override val onMarkerClick = { item: SimpleItem -> false }

    /**
     * The marker argument is unused; only item.id goes into the bundle that starts
     * ItemDetailActivity.
     */
    override val onInfoWindowClick: (Marker, SimpleItem) -> Unit = { marker: Marker, item: SimpleItem ->
        context.startWithBundle(Bundle().putItemId(item.id), ItemDetailActivity::class.java)
    }

    override val poiFragment: AbstractItemListFragment<SimpleItem> = PoiFragment(

    )

    override val itemDetailActivityClass: Class<*> = ItemDetailActivity::class.java

    override val infoWindowAdapter: AbstractClusterInfoAdapter<SimpleItem> by lazy {
        SimpleItemInfoWindowAdapter(context!!)
    }

    override val baseMapLayoutId: Int = R.layout.base_trip_map_layout

    override val layoutId: Int = R.layout.fragment_trip_detail_map

    /**
     * Passed as the radius to tripMenuCreator.createMenu in onViewCreated.
     */
    override val menuRadius: Int = 65

    /**
     * The same activity-scoped instance that TripDetailFragment uses as its viewModel, so both
     * fragments share its state.
     */
    override val tripViewModel: TripDetailViewModel by lazy {
        ViewModelProviders.of(activity!!).get(TripDetailViewModel::class.java)
    }

    override val itemViewModel: ItemListViewModel by lazy {
        ViewModelProviders.of(activity!!).get(ItemListViewModel::class.java)
    }

    /**
     * Declared as the abstract map view model but backed by GlobalMapViewModel from the activity
     * scope; its segmentEmitter feeds the navigator below.
     */
    override val viewModel: AbstractMapViewModel<SimpleTrip, SimpleItem> by lazy {
        ViewModelProviders.of(activity!!).get(GlobalMapViewModel::class.java)
    }

    override val navigationDialogViewModel: BaseNavigationDialogViewModel by lazy {
        ViewModelProviders.of(activity!!).get(BaseNavigationDialogViewModel::class.java)
    }

    override val fullScreenDrawableId = R.drawable.map_full_screen_true_icon

    override val partialScreenDrawableId = R.drawable.map_full_screen_false_icon

    override val navigationDialog: BaseNavigationDialog = NavigationDialog()

    /**
     * First read in onViewCreated after super.onViewCreated, and built from the fragment's main
     * view, the trip view model, the result of observeUserLocation() and the map segment emitter.
     */
    override val tripDetailNavigator: RouterTripDetailNavigator by lazy {
        RouterTripDetailNavigator(
            context!!,
            coreInflater.mainView as ViewGroup,
            tripViewModel,
            observeUserLocation(),
            viewModel.segmentEmitter)
    }

    /**
     * Changes the given builder in place and returns it: accent-coloured cluster background, white
     * stroke and white text.
     */
    override fun configureIconStyle(iconStyle: IconStyle.Builder): IconStyle.Builder {
        iconStyle.setClusterBackgroundColor(ContextCompat.getColor(context!!, R.color.colorAccent))
        iconStyle.setClusterStrokeColor(Color.WHITE)
        iconStyle.setClusterTextColor(Color.WHITE)
        return iconStyle
    }

    /**
     * Base handling runs first, then the trip's multimedia list goes to the photo gallery.
     */
    override fun onTripLoaded(trip: Trip) {
        super.onTripLoaded(trip)
        withPhotoGallery(trip.multimediaList)
    }

    override fun onSelectedTripSegmentsLoaded(segments: List<MapSegment>) {
        super.onSelectedTripSegmentsLoaded(segments)
    }

    /**
     * Does not call super and ignores sqlBuilder; the loaded items only fill the POI pager.
     */
    override fun onObjectsLoad(objects: List<SimpleItem>, sqlBuilder: ItemSqlBuilder) {
        withPoiPager(objects)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading the lazy navigator here creates it and adds it to compositeDisposable, so it is
        // disposed together with the other disposables in that container.
        compositeDisposable.add(tripDetailNavigator)

        // Both sub-action buttons are registered with their tags before createMenu is called with
        // menuRadius and the trip_menu_button view.
        tripMenuCreator.createSubActionButton(R.drawable.ic_photo_menu, "PHOTO_BUTTON")
        tripMenuCreator.createSubActionButton(R.drawable.ic_menu_location, "POI_BUTTON")

        tripMenuCreator.createMenu(menuRadius, requireView().findViewById(R.id.trip_menu_button))
    }

    /**
     * When the compass is shown, the layer button moves down to an offset of dip(50f) with an
     * overshoot; when it is hidden, the button goes back to zero offset.
     */
    override fun onCompassVisiblityChanged(compassVisible: Boolean) {
        requireView().findViewById<ImageButton>(R.id.map_layer_button).animate()
            .translationY(if(compassVisible) dip(50f) else dip(0f))
            .setInterpolator(OvershootInterpolator())
            .start()
    }
}
