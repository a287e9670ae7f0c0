/*
 * Fills in the trip detail screen defined by AbstractTripDetailContentFragment by supplying its
 * layout, views, binder, gallery click handler and two view models, both scoped to the host
 * activity so that other screens in that activity share them. The two navigation buttons push
 * TripNavigationType values into the shared navigation relay. When a trip loads, its category type
 * decides which connected items to fetch. For places on the trip, the result is shown in an
 * embedded horizontal PlaceListFragment. The description is rendered as styled HTML in a WebView,
 * and once that page finishes the fragment's height is sent to the view model.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.putIndex
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.viewState.FullScreenState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.router.navigation.TripNavigationType
import pl.norririo.framework.treespot_framework.binder.BaseTripBinder
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation.BaseNavigationDialogViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailContentFragment
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.extensions.putIds
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.treespotConnections.CategoryTypeConnectionProvider
import pl.norririo.framework.treespot_framework.treespotConnections.ConnectedItem
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceListFragment

class TripDetailContentFragment : AbstractTripDetailContentFragment() {

    override val layoutId: Int = R.layout.fragment_trip_detail_content

    /**
     * Scoped to the activity, not the fragment, so the state is shared with the host; activity!!
     * throws if this is first read while detached.
     */
    override val viewModel by lazy { ViewModelProviders.of(activity!!)[TripDetailViewModel::class.java] }

    override val itemEmitter by lazy { viewModel.itemEmitter }

    /**
     * Looked up again on every read; requireView throws before the view is created or after it is
     * destroyed.
     */
    override val dragPanel: TextView get() = requireView().findViewById(R.id.item_name)

    override val scrollView: NestedScrollView get() = requireView().findViewById(R.id.item_detail_scroll_panel)

    /**
     * Each read builds a new binder over the current root view; the cast fails if the view does
     * not exist yet.
     */
    override val tripBinder: BaseTripBinder<Trip> get() =
        object : BaseTripBinder<Trip>(view as ViewGroup) {
            override var defaultDistanceFromUserTextColor: Int = ContextCompat.getColor(requireContext(), R.color.colorAccent)
        }

    /**
     * Only photos go to the gallery, as a list of ids. The index is passed on unchanged; for
     * example, with items photo, video, photo and index 2, the gallery gets two ids and index 2.
     */
    override val pagerClick: (imageList: List<Multimedia>, index: Int) -> Unit = { imageList, index ->
        val bundle = Bundle()
        bundle.putIds(imageList.filter { it.isPhoto }.map { it.id })
        bundle.putIndex(index)
        context.startWithBundle(bundle, TreespotGalleryActivity::class.java)
    }

    val navigationDialogModel
            by lazy {
                ViewModelProviders.of(activity!!)[BaseNavigationDialogViewModel::class.java]
            }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Safe calls let a layout omit either button. The on-trip button switches to full screen
        // without the menu before it asks for router navigation.
        view.findViewById<TextView>(R.id.on_trip_navigation_button)?.setOnClickListener {
            viewModel.fullScreenRelay.pushToRelay(FullScreenState.OPEN_WITHOUT_MENU)
            navigationDialogModel.navigationRelay.pushToRelay(TripNavigationType.ON_TRIP_BY_ROUTER)
        }
        view.findViewById<TextView>(R.id.by_google_navigation_button)?.setOnClickListener {
            navigationDialogModel.navigationRelay.pushToRelay(TripNavigationType.TO_START_BY_GOOGLE)
        }
    }

    override fun onItemLoaded(trip: Trip) {
        super.onItemLoaded(trip)
        // Only PlacesOnTrip is handled; any other connected item kind is ignored.
        CategoryTypeConnectionProvider.getConnectedItems(trip.categoryType)
            .forEach {
                when (it) {
                    is ConnectedItem.PlacesOnTrip -> {
                        val sqlBuilder = it.getSqlBuilder(trip.id)
                        // Adding the subscription to compositeDisposable means clearing that
                        // container also cancels the query.
                        compositeDisposable.add(
                            ItemRepository(SimpleItemConverter())
                                .loadItems(sqlBuilder)
                                .filter { it.isNotEmpty() }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ items ->
                                    val fragment = PlaceListFragment()
                                    // The set-up must wait for the list's view, so it goes through
                                    // the transmitter, which either runs it at once or stores it.
                                    val transmitter = fragment.onViewCreatedTransmitter
                                    val setUp: PlaceListFragment.() -> Unit = {
                                        putPreparedItems(items)
                                        setListOrientation(LinearLayoutManager.HORIZONTAL)
                                        setSnapOnList(Gravity.START)
                                    }
                                    // Run the set-up now if the list's view already exists, otherwise queue it for onViewCreated
                                    val transmitterFragment = transmitter.fragment
                                    // If the transmitter holds no PlaceListFragment, the set-up is
                                    // dropped, but the fragment is still added below.
                                    if (transmitterFragment is PlaceListFragment) {
                                        if (!transmitter.methodExecuted) {
                                            // The queue stores (Fragment) -> Unit, so the
                                            // receiver-typed lambda is cast to fit. It only works
                                            // when it is later called with a PlaceListFragment.
                                            @Suppress("UNCHECKED_CAST")
                                            transmitter.fragmentRunnables.add(setUp as (Fragment) -> Unit)
                                        } else {
                                            transmitterFragment.setUp()
                                        }
                                    }
                                    // This runs only for a non-empty result, because the filter
                                    // above holds back empty lists. Otherwise the section stays as
                                    // the layout sets it.
                                    requireView().findViewById<LinearLayout>(R.id.places_of_trip)
                                        .visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.places_counter)
                                        .text = items.size.toString()
                                    // replace swaps out any list added by an earlier load, so at
                                    // most one stays in the container.
                                    childFragmentManager.beginTransaction()
                                        .replace(R.id.places_in_trip_fragment, fragment)
                                        .commit()
                                }, {
                                    // Rethrowing hands a failed query to RxJava's error handling
                                    // instead of ignoring it.
                                    throw it
                                })
                        )
                    }
                }
            }
    }

    override fun prepareDescription(description: String, descriptionWebView: WebView?) {
        if (descriptionWebView != null) {
            // The height is reported only after the page has finished loading, when the WebView's
            // content has been laid out. A missing view is reported as 0.
            descriptionWebView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    viewModel.panelHeightSubject.onNext(this@TripDetailContentFragment.view?.height?.toFloat()
                        ?: 0f)
                }
            }
            val fontSettings = BaseTreespotApplication.settings.fontSettings
            val webSettings = descriptionWebView.settings
            // Matches the UTF-8 encoding given to loadDataWithBaseURL below.
            webSettings.defaultTextEncodingName = "utf-8"
            val decorator = WebViewDecorator()
                .removeHorizontalScroll()
                .setLineSpace(10)
                .setTextAligment("left")
                .setFont(fontSettings.WEB_VIEW_FONT_PATH, fontSettings.WEB_VIEW_FONT)
                .setFontColor(fontSettings.WEB_VIEW_FONT_COLOR)
                .setFontSize(fontSettings.WEB_VIEW_FONT_SIZE)
                .build(description)
            // A transparent background lets the screen behind show through the styled text.
            descriptionWebView.setBackgroundColor(Color.TRANSPARENT)
            // With a null base URL and null history URL, the decorated HTML loads as an in-memory
            // page.
            descriptionWebView.loadDataWithBaseURL(
                null,
                decorator,
                "text/html",
                "UTF-8",
                null
            )
        }
    }
}
