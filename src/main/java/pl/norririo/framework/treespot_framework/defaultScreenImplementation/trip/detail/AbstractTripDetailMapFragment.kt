/*
 * Abstract map screen for one trip's detail view, built on the router map fragment. It draws the
 * selected trip segments, with optional tinted start and end markers, and clusters the places on
 * the trip as POI markers. It also wires a menu with three buttons (POI pager, photo gallery,
 * height profile) and a navigation dialog. A successful value on tripViewModel.itemEmitter runs
 * onTripLoaded, then queries itemViewModel for the trip's places, then showMarkers, and finally
 * onMarkersLoaded and onMapContentReady. The full-screen state from tripViewModel.fullScreenRelay
 * opens or closes the menu, and the panel offset and height set the map's bottom padding.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.annotation.CallSuper
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import library.admistad.pl.map_library.Clustering.DefaultCachedIconGenerator
import library.admistad.pl.map_library.Clustering.IconStyle
import library.admistad.pl.map_library.ControlledMapView.ControlledMapView
import library.admistad.pl.map_library.HeightProfile.ChartLatLngAlt
import library.admistad.pl.map_library.Poi.PoiCreator
import pl.norririo.framework.core.extensions.putIndex
import pl.norririo.framework.core.extensions.showIfNotShown
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.viewState.FullScreenState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.extensions.toLatLng
import pl.norririo.framework.core_treespot_framework.router.RoutePoint
import pl.norririo.framework.core_treespot_framework.router.navigation.TripNavigationType
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractRouterMapFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation.BaseNavigationDialog
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation.BaseNavigationDialogViewModel
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.extensions.putIds
import pl.norririo.framework.treespot_framework.router.RouterInitializationService
import pl.norririo.framework.treespot_framework.view.closable.ManageableHeightProfile
import pl.norririo.framework.treespot_framework.view.closable.ManageableListPager
import pl.norririo.framework.treespot_framework.view.closable.ManageableView
import pl.norririo.library.state.ResponseModel
import pl.norririo.library.view_utils_library.dip
import pl.norririo.library.view_utils_library.onClick

/**
 * Note the swapped type arguments: P, the POI item type used by the view models, pager and
 * clusters, is passed second to AbstractRouterMapFragment, and T is passed first.
 */
abstract class AbstractTripDetailMapFragment<P : AbstractSimpleItem, T : AbstractSimpleItem> :
    AbstractRouterMapFragment<T, P>() {
    abstract val tripViewModel: AbstractTripDetailViewModel<P>
    abstract val tripDetailNavigator: TripNavigator
    abstract val itemViewModel: AbstractItemListViewModel<P>
    /**
     * Maps a trip id to the query for its places; loadConnectedItems calls it twice with the same
     * id, once to load and once to hand the builder to onObjectsLoad.
     */
    protected open val placesOnTripSqlBuilder: (Int) -> ItemSqlBuilder = PlacesOnTripSqlBuilder
    abstract val navigationDialogViewModel: BaseNavigationDialogViewModel

    /**
     * A value of 0 in either drawable id makes setFullScreen leave the button icon as it is for
     * that state.
     */
    open val fullScreenDrawableId = 0
    open val partialScreenDrawableId = 0

    /**
     * Stays null until segments load, so a navigation type picked before then is silently dropped
     * by onNavigationTypeChanged.
     */
    private var onNavigationTypePicked: ((TripNavigationType) -> Unit)? = null
    abstract val showStartEndMarkers: Boolean

    abstract val infoWindowAdapter: AbstractClusterInfoAdapter<P>

    var poiCreator: PoiCreator<P>? = null

    open val menuRadius = 80
    /**
     * Lazy, so context is read on first use rather than at construction, when the fragment has no
     * context yet.
     */
    protected open val tripMenuCreator by lazy { TripMenuCreator(context) }

    open val navigationDialog = BaseNavigationDialog()

    abstract val poiFragment: AbstractItemListFragment<P>

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the shared router if it is not running, before any segment callbacks can depend
        // on it.
        if (!BaseTreespotApplication.controlledRouter.isAlive()) {
            RouterInitializationService.defaultStart()
        }
    }


    override fun onSelectedTripSegmentsLoaded(segments: List<MapSegment>) {
        super.onSelectedTripSegmentsLoaded(segments)
        // Captures this load's segments; each later load replaces the closure, so navigation
        // always uses the most recent segment list.
        onNavigationTypePicked = { navigationType ->
            tripMenuCreator.menu?.close(false)
            tripDetailNavigator.navigateByType(navigationType, segments)
        }
        // Markers are only drawn when enabled and there is at least one segment, because first()
        // and last() would throw on an empty list.
        if (showStartEndMarkers && segments.isNotEmpty()) {
            mapView.runOnMap { googleMap ->
                run {
                    val options = MarkerOptions()
                    // The start marker sits on the first point of the first segment, and the end
                    // marker on the last point of the last segment; anchor 0.5, 0.5 centres each
                    // icon on its point.
                    options.position(segments.first().firstPoint.toLatLng())
                    options.icon(
                        BitmapDescriptorFactory.fromBitmap(
                            createMarker(
                                true,
                                R.drawable.marker_start
                            )
                        )
                    )?.anchor(0.5f, 0.5f)
                    googleMap.addMarker(options)
                }
                run {
                    val options = MarkerOptions()
                    options.position(segments.last().lastPoint.toLatLng())
                    options.icon(
                        BitmapDescriptorFactory.fromBitmap(
                            createMarker(
                                false,
                                R.drawable.marker_end
                            )
                        )
                    )
                    options.anchor(0.5f, 0.5f)
                    googleMap.addMarker(options)
                }
            }
        }

    }

    protected open val iconGenerator: DefaultCachedIconGenerator<P> by lazy { TreespotIconGenerator<P>(context) }

    protected open val minClusterSize: Int = 4

    // Keeps the map's bottom padding in sync with the visible part of the sliding panel
    open fun prepareMapBottomPadding(view: View) {
        // combineLatest emits only after both subjects have a value; the mapped pair's components
        // multiply into pixels, so first 0.25 and second 800 gives a bottom padding of 200. The 50
        // ms debounce collapses bursts of drag updates into one map update.
        Observables.combineLatest(tripViewModel.panelOffsetSubject, tripViewModel.panelHeightSubject)
            .map(PanelPaddingMapper())
            .distinctUntilChanged(PanelOffsetPredicate())
            .debounce(50, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                println("Offset ${it.first} height ${it.second}")
                val paddingBottom = it.first * it.second
                mapView.setMapPaddingBottom(paddingBottom.toInt())
                // Re-applies the last camera update so the visible content shifts with the new
                // padding.
                mapPositionUpdater.moveToLastUpdate(true)

            }.addTo(compositeDisposable)
    }

    // Tints the marker with the selected trip colour; the start marker also gets the mask drawn underneath
    private fun createMarker(
        isFirst: Boolean,
        res: Int
    ): Bitmap {
        // mutableBitmap keeps the untinted image as a base. The SRC_IN filter turns every opaque
        // pixel of bitmapCopy into the trip colour while keeping its alpha. Drawing the tinted
        // copy on top therefore recolours the marker's shape, and for the start marker the mask is
        // drawn first, between the base and the tint.
        val bitmap = BitmapFactory.decodeResource(context?.resources, res)
        val mutableBitmap: Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val maskBitmap = BitmapFactory.decodeResource(context?.resources, R.drawable.marker_start_mask)

        val paint = Paint()
        val filter = PorterDuffColorFilter(
            BaseTreespotApplication.settings.databaseSettings.routerSettings.selectedTripColor,
            PorterDuff.Mode.SRC_IN
        )
        paint.colorFilter = filter
        val canvas = Canvas(mutableBitmap)
        if (isFirst) {
            canvas.drawBitmap(maskBitmap, 0f, 0f, null)
        }
        canvas.drawBitmap(bitmapCopy, 0f, 0f, paint)
        return mutableBitmap
    }

    /**
     * Only photos with the normal role reach the gallery; the index is passed on unchanged.
     */
    open val onGalleryClick: (List<Multimedia>,Int) -> Unit = { multimedia, index ->
        val bundle = Bundle()
        bundle.putIds(multimedia.filter { it.isPhoto && it.isNormalRole }.map { it.id })
        bundle.putIndex(index)
        context?.startWithBundle(bundle, TreespotGalleryActivity::class.java)
    }

    /**
     * Needs an attached context (context!! throws otherwise) and a created view that is a
     * ViewGroup. An empty list leaves the POI button inactive and sets no fragment on the pager.
     */
    open fun withPoiPager(data: List<P>, params: ViewGroup.LayoutParams? = null): ManageableListPager {

        val hasItems = data.isNotEmpty()
        val manageableListPager =
            ManageableListPager.createDefault(
                context!!,
                view as ViewGroup,
                params,
                tripViewModel.fullScreenRelay.observable.map(FullScreenEmitter()),
                { tripMenuCreator.menu?.open(false) }
            )
        tripMenuCreator.setClickListener("POI_BUTTON", PoiButtonClickListener(manageableListPager, this, hasItems))
        tripMenuCreator.setActive("POI_BUTTON", hasItems)
        if (hasItems) {
            manageableListPager.setFragment(poiFragment, childFragmentManager)
        }
        return manageableListPager
    }

    open fun withPhotoGallery(multimediaList: List<Multimedia>) {
        val hasPhotos = multimediaList.isNotEmpty()
        // Opens the gallery at the first photo; the button is greyed out when the list is empty.
        tripMenuCreator.setClickListener("PHOTO_BUTTON"){
            onGalleryClick(multimediaList,0)
        }
        tripMenuCreator.setActive("PHOTO_BUTTON", hasPhotos)
    }
    open fun withHeightProfile(points: List<RoutePoint>, params: ViewGroup.LayoutParams? = null): ManageableHeightProfile {

            // The chart is filled even when every altitude is exactly 0.0; such a route only
            // leaves the chart button inactive.
            val hasAltitude = points.any { it.altitude != 0.0 }
            val heightProfile = ManageableHeightProfile.createDefault(
                context,
                view as ViewGroup,
                tripViewModel.fullScreenRelay.observable.map(HeightProfileFullScreenEmitter()),
                { tripMenuCreator.menu?.open(false) },
                params
            )
            heightProfile.heightProfile.setChartData(ArrayList(points.map { ChartLatLngAlt(it.latitude, it.longitude, it.altitude) }))
            tripMenuCreator.setClickListener("CHART_BUTTON") {
                // Recorded so onBackPressed closes the chart before doing anything else.
                currentOpenView = heightProfile
                heightProfile.internalOpen()
                tripMenuCreator.menu?.close(true)
            }
            tripMenuCreator.setActive("CHART_BUTTON", hasAltitude)
            return heightProfile

    }
    protected var currentOpenView: ManageableView? = null

    override fun setDefaultMapPaddings(mapView: ControlledMapView) {
        super.setDefaultMapPaddings(mapView)
        // dip converts density-independent units to pixels for the current screen.
        mapView.setMapPaddingTop(dip(8))
        mapView.setMapPaddingRight(dip(18))
    }


    @CallSuper
    override fun onViewMeasured(view: View, savedInstanceState: Bundle?) {
        super.onViewMeasured(view, savedInstanceState)
        // Padding is wired here, after measurement, because it uses panel heights that exist only
        // once the layout is measured.
        prepareMapBottomPadding(view)
    }




    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // distinctUntilChanged drops repeated states. The chain is subscribed twice, once to apply
        // the state and once to sync the menu, and each subscription runs independently.
        tripViewModel.fullScreenRelay
            .observable
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .apply {
                subscribeBy(
                    onNext = FullScreenStateAction(this@AbstractTripDetailMapFragment),
                    onError = FullScreenErrorHandler
                ).addTo(compositeDisposable)
                subscribeBy(onNext = {
                    val menu = tripMenuCreator.menu
                    menu?.run {
                        // The menu opens only for OPEN_NORMAL while it is closed; every other case
                        // closes it, including OPEN_NORMAL with the menu already open.
                        if (it == FullScreenState.OPEN_NORMAL && !isOpen()) {
                            open(true)
                        } else {
                            close(true)
                        }
                    }

                }, onError = FullScreenStateErrorHandler).addTo(compositeDisposable)
            }

        tripViewModel.itemEmitter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Loading and error responses are ignored; only a success loads the trip and its
                // connected places.
                if (it is ResponseModel.Success) {
                    onTripLoaded(it.data)
                    loadConnectedItems(it.data.id)
                }
            }.addTo(compositeDisposable)

        navigationButton?.onClick {
            // The tag lets showIfNotShown skip showing the dialog again if it is already on
            // screen.
            navigationDialog.showIfNotShown(childFragmentManager, "TAG")
        }
        navigationDialogViewModel.navigationRelay.observable.observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { this.onNavigationTypeChanged(it) },
                { it.printStackTrace() }
            ).addTo(compositeDisposable)

    }

    private fun loadConnectedItems(id: Int) {
        // filter plus take(1) handles the first Loaded result once, then completes; the is-check
        // inside is still needed for the smart cast to reach data.
        itemViewModel.loadItems(placesOnTripSqlBuilder(id))
            .filter { it is ListScreenModel.Loaded }.take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it is ListScreenModel.Loaded) {
                    onObjectsLoad(it.data, placesOnTripSqlBuilder(id))
                    if (it.data.isNotEmpty()) {
                        showMarkers(it.data)

                    } else {
                        // An empty result still signals markers as loaded, so map-ready handling
                        // runs without any POIs.
                        onMarkersLoaded()
                    }

                }
            }.addTo(compositeDisposable)
    }

    open fun onObjectsLoad(objects: List<P>, sqlBuilder: ItemSqlBuilder) {

    }

    open fun onNavigationTypeChanged(navigationType: TripNavigationType) {
        onNavigationTypePicked?.invoke(navigationType)

    }

    private fun showMarkers(items: List<P>) {
        val builder = configureIconStyle(IconStyle.Builder(context))

        iconGenerator.setIconStyle(builder.build())

        // The creator is built on the first call and reused afterwards; on later calls
        // ClusterManagerAction runs on its cluster manager before the new items replace the old
        // ones.
        poiCreator?.let { it.runOnClusterManager(ClusterManagerAction()) }
        if (poiCreator == null) {
            poiCreator = PoiCreator(
                mapView,
                context,
                infoWindowAdapter,
                minClusterSize,
                onItemClick = {
                    tripViewModel.publishClickedMarkerItem(it)
                    onMarkerClick(it)
                },
                onInfoWindowClick = { item, marker ->
                    onInfoWindowClick(marker, item)
                },
                filter = ClusterItemFilter(),
                iconGenerator = iconGenerator
            )
        }

        poiCreator?.setItems(items)
        onMarkersLoaded()
    }

    abstract val onMarkerClick: (P) -> Boolean

    abstract val onInfoWindowClick: (Marker, P) -> Unit

    open fun onTripLoaded(trip: Trip) {

    }

    /**
     * Looked up in the current view on each read, so null before the view exists.
     */
    protected val navigationButton: ImageButton? get() = view?.findViewById<View>(R.id.navigation_button) as? ImageButton

    protected val fullScreenButton: ImageButton? get() = view?.findViewById<View>(R.id.full_screen_button) as? ImageButton

    open fun configureIconStyle(iconStyle: IconStyle.Builder): IconStyle.Builder = iconStyle

    /**
     * true means the screen is full, so the button shows the partial-screen icon to switch back;
     * false shows the full-screen icon.
     */
    internal fun setFullScreen(state: Boolean) {
        if (state && partialScreenDrawableId != 0) {
            fullScreenButton?.setImageResource(partialScreenDrawableId)
        } else if (!state && fullScreenDrawableId != 0) {
            fullScreenButton?.setImageResource(fullScreenDrawableId)
        }
    }




    /**
     * Subclasses that override this must call onMapContentReady themselves, or the map never
     * reports its content as ready.
     */
    open fun onMarkersLoaded() {
        onMapContentReady()
    }

    /**
     * Back first closes an open panel, then stops active navigation, each consuming the press;
     * otherwise false passes it on to the default handling.
     */
    override fun onBackPressed(): Boolean {
        if (currentOpenView?.isOpen() == true) {
            currentOpenView?.publicClose()
            return true
        }
        if (tripDetailNavigator.isNavigating()) {
            tripDetailNavigator.stopNavigation()
            return true
        }
        return false
    }

    abstract val itemDetailActivityClass: Class<*>


}
