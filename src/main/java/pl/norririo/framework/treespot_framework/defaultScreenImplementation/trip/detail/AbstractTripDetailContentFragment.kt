/*
 * Shows the detail content of one trip. After the view is created it subscribes to itemEmitter on
 * the main thread. Each Success response sets up the photo pager, binds the trip through
 * tripBinder, renders the description as HTML in a WebView and starts location updates that rebind
 * the distance fields. Loading starts in hasItemId, which filters itemSqlBuilder by id and hands
 * it to viewModel. Every subscription goes into compositeDisposable.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.location.Location
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.widget.NestedScrollView

import com.google.android.gms.location.LocationRequest

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.binder.BaseTripBinder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.library.photopager.PagerBuilder
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.state.ResponseModel

abstract class AbstractTripDetailContentFragment : ArgumentProcessorFragment() {

    /**
     * Receives the load request and the panel height reported when the description page finishes.
     */
    abstract val viewModel: AbstractTripDetailViewModel<SimpleItem>
    /**
     * The stream observeItem subscribes to; only its Success values drive the views.
     */
    abstract val itemEmitter: Observable<out ResponseModel<Trip>>
    abstract val scrollView: NestedScrollView
    abstract val dragPanel: View
    /**
     * When left null, clicks on pager photos do nothing because of the safe-call invoke.
     */
    open val pagerClick: ((List<Multimedia>, Int) -> Unit)? = null

    open val tripBinder: BaseTripBinder<Trip> get() =
        // Built on each access from view!!, so it must not be read before the view exists or
        // after it is destroyed.
        BaseTripBinder<Trip>(view!!,
            nameId = nameId,
            addressId = addressId,
            categoryIconId = categoryIconId,
            distanceTextSwitcherId = distanceFromUserSwitcherId
        )

    /**
     * These ids default to the framework layout and feed both tripBinder and descriptionWebView,
     * so a subclass with its own layout overrides them.
     */
    open val nameId: Int get() = pl.norririo.framework.treespot_framework.R.id.item_name
    open val addressId: Int get() = pl.norririo.framework.treespot_framework.R.id.item_address
    open val categoryIconId: Int get() = pl.norririo.framework.treespot_framework.R.id.item_category_icon
    open val distanceFromUserSwitcherId: Int get() = pl.norririo.framework.treespot_framework.R.id.item_distance_from_user_switcher
    open val descriptionWebViewId: Int get() = pl.norririo.framework.treespot_framework.R.id.item_description_web_view

    /**
     * One shared instance is passed to every setPhotoPager call.
     */
    open val pagerBuilder = PagerBuilder().setScrollable(true, 5000L)


    /**
     * observeItem calls prepareTripViews before this, so the pager is already set when the trip
     * gets bound.
     */
    open fun onItemLoaded(trip: Trip) {
        tripBinder.bind(trip)
        this.prepareDescription(trip.description, descriptionWebView)
    }

    /**
     * A null WebView, such as when the layout lacks descriptionWebViewId, skips rendering
     * entirely.
     */
    open fun prepareDescription(description: String, descriptionWebView: WebView?) {
        descriptionWebView?.let { webView ->

            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Reports the whole fragment view's height, or 0f if the view is already gone,
                    // once the HTML has loaded.
                    viewModel.panelHeightSubject.onNext(this@AbstractTripDetailContentFragment.view?.height?.toFloat() ?: 0f)
                }
            }

            val fontSettings = BaseTreespotApplication.settings.fontSettings

            with(webView.settings) {
                defaultTextEncodingName = "utf-8"
            }

            // The base URL is null, so the HTML comes only from the decorator's output, styled
            // with the app-wide font settings.
            webView.loadDataWithBaseURL(
                null,
                WebViewDecorator()
                    .removeHorizontalScroll()
                    .setTextAligment("justify")
                    .setFont(fontSettings.WEB_VIEW_FONT_PATH, fontSettings.WEB_VIEW_FONT)
                    .setFontColor(fontSettings.WEB_VIEW_FONT_COLOR)
                    .setFontSize(fontSettings.WEB_VIEW_FONT_SIZE)
                    .build(description),
                "text/html",
                "UTF-8",
                null
            )

        }
    }

    open fun prepareTripViews(trip: Trip) {
        setPhotoPager(trip)
    }

    open fun setPhotoPager(trip: Trip) {
        tripBinder.setItemPhotoPager(trip, childFragmentManager, pagerBuilder = pagerBuilder) { position ->
            pagerClick?.invoke(trip.multimediaList, position)
        }
    }


    /**
     * A single builder instance; each hasItemId call adds another id filter to this same object.
     */
    open val itemSqlBuilder: ItemSqlBuilder = ItemSqlBuilder().withAllForItem().withDifficulty().withDistance().withDuration()

    /**
     * Null before onViewCreated, after the view is destroyed, or when the id is missing from the
     * layout.
     */
    protected val descriptionWebView: WebView? get() =
        view?.findViewById<WebView?>(descriptionWebViewId)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeItem()
    }


    override fun hasItemId(itemId: Int, savedInstanceState: Bundle?) {
        // On recreation with saved state no new load is requested.
        if (savedInstanceState == null) {
            itemSqlBuilder.filterById { it.equalTo(itemId) }
            viewModel.loadItem(itemSqlBuilder)
        }
    }

    fun observeItem(){
        itemEmitter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Loading and error responses are ignored here.
                if(it is ResponseModel.Success){
                    prepareTripViews(it.data)
                    onItemLoaded(it.data)
                    // Each Success response starts its own location subscription.
                    observeLocation(it.data)
                }
            }
            .let { compositeDisposable.add(it) }
    }

    private fun observeLocation(data: Trip) {
        LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            .setFastestInterval(10L.toMilis())
            .setInterval(30L.toMilis())
            .let { request ->
                observeUserLocation(request)
                    .subscribeOn(Schedulers.computation())
                    .flatMap { Observable.fromIterable(listOfNotNull((it as? LocationState.Success)?.location)) }
                    .distinctUntilChanged { previous: Location, current: Location ->
                        previous.latitude == current.latitude && previous.longitude == current.longitude
                    }
                    // placeholder location so the views get bound before the first real fix
                    .startWith(Location("fake_provider"))
                    .observeOn(AndroidSchedulers.mainThread())
            }
            .subscribeBy(onError = { it.printStackTrace() },
                onNext = {
                    data.calculateDistanceFromUser(it).second.let {
                        // Only the second value of the pair from calculateDistanceFromUser is
                        // passed on.
                        tripBinder.rebindDinstanceFromUser(it)
                    }
                    tripBinder.rebindOnNewLocation(it)
                })
            .let { compositeDisposable.add(it) }
    }

}
