/*
 * Base screen for showing one Item. After the view exists it builds a binder. When the item stream
 * emits a success, it fills name, address, dates, an HTML description, a photo pager and a pager
 * of contact actions (map, phone, website, email), then can follow the user's location to keep the
 * distance text current. Data flows from hasItemId through the view model to itemEmitter, and from
 * there through observeItem, loadItem, prepareItemViews and onItemLoaded. Every subscription goes
 * into compositeDisposable. observeItem must not deliver an item before onViewCreated has run,
 * because binding uses the lateinit baseItemBinder. Subclasses adjust ids, creators and clicks by
 * overriding the open members.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemDetail

import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.google.android.gms.location.LocationRequest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.dialog.PhoneDialog
import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.framework.core.killingDetecion.KillDetector
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.util.CustomWebViewClient
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.library.android_utils_library.openBrowser
import pl.norririo.library.android_utils_library.openDialer
import pl.norririo.library.android_utils_library.openEmail
import pl.norririo.library.android_utils_library.toDefaultString
import pl.norririo.library.info_pager_library.InfoItem
import pl.norririo.library.info_pager_library.InfoPager
import pl.norririo.library.photopager.PagerBuilder
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.state.ResponseModel

abstract class AbstractItemDetailFragment() : ArgumentProcessorFragment() {

    abstract val viewModel: AbstractItemDetailViewModel<Item>
    /**
     * Only ResponseModel.Success emissions reach the screen. Other states are ignored by
     * observeItem.
     */
    abstract val itemEmitter: Observable<out ResponseModel<Item>>

    open fun onItemLoaded(item: Item) {

    }

    open val pagerClick: ((multimedias: List<Multimedia>, selectedPosition: Int) -> Unit)? = null
    open val hidePagerWhenNoPhoto: Boolean = true
    open val observeLocation: Boolean = true
    open val pagerBuilder: PagerBuilder = PagerBuilder()
        .setScrollable(true, 5000L)

    /**
     * The entry is enabled when there is an address or both coordinates are nonzero. For example,
     * an empty address with latitude 52.2 and longitude 0.0 gives a disabled entry. Without an
     * address, the value text falls back to the location_on_map string.
     */
    open val mapInfoItemCreator: (Item) -> InfoItem? = { item ->
        val label = context!!.getString(R.string.map)
        val enabled = item.address.isNotEmpty() || (item.latitude != 0.0 && item.longitude != 0.0)
        val valueText = if (item.address.isNotEmpty()) item.address else getString(R.string.location_on_map)

        InfoItem(
            drawableId = mapInfoItemDrawableId,
            labelText = label,
            valueText = valueText,
            enabled = enabled,
            ctaClick = mapInfoItemClick
        )
    }

    open val mapInfoItemDrawableId: Int = R.drawable.contact_place
    /**
     * By default, clicking the map entry does nothing. Subclasses override this to react to it.
     */
    open val mapInfoItemClick: (Any?) -> Any? = { }

    /**
     * All numbers are shown in one line, joined by preparePhoneNumber. The entry is enabled only
     * when at least one number exists.
     */
    open val phoneInfoItemCreator: (Item) -> InfoItem? = { item ->
        val label = context!!.getString(R.string.call)
        val value = preparePhoneNumber(item.phone)
        val enabled = item.phone.isNotEmpty()
        InfoItem(
            drawableId = phoneInfoItemDrawableId,
            labelText = label,
            valueText = value,
            enabled = enabled,
            ctaClick = phoneInfoItemClick
        )

    }

    open val phoneInfoItemDrawableId: Int = R.drawable.contact_phone
    /**
     * The argument is cast to Item, so the pager must pass the item itself to the click. Two or
     * more numbers open a chooser dialog, exactly one opens the dialer, and an empty list does
     * nothing.
     */
    open val phoneInfoItemClick: (Any?) -> Unit = { item ->

        val phone = (item as Item).phone
        if (phone.size > 1) {
            PhoneDialog.create(ArrayList(phone))
                .show(childFragmentManager, "phoneDialog")
        } else if (phone.size == 1) {
            context.openDialer(phone[0])
        }
    }

    open val websiteInfoItemCreator: (Item) -> InfoItem? = { item ->
        val label = context!!.getString(R.string.visit)
        val value = item.www
        val enabled = item.www.isNotEmpty()
        InfoItem(
            drawableId = websiteInfoItemDrawableId,
            labelText = label,
            valueText = value,
            enabled = enabled,
            ctaClick = websiteInfoItemClick
        )
    }

    open val websiteInfoItemDrawableId: Int = R.drawable.contact_www
    /**
     * The argument is cast to Item in the same way as the phone click. The item's www value is
     * handed to the browser as it stands.
     */
    open val websiteInfoItemClick: (Any?) -> Unit = { item ->
        context.openBrowser((item as Item).www)
    }

    open val emailInfoItemCreator: (Item) -> InfoItem? = { item ->
        val label = context!!.getString(R.string.write)
        val value = item.email
        val enabled = item.email.isNotEmpty()
        InfoItem(
            drawableId = emailInfoItemDrawableId,
            labelText = label,
            valueText = value,
            enabled = enabled,
            ctaClick = emailInfoItemClick
        )

    }

    open val emailInfoItemDrawableId: Int = R.drawable.contact_email
    /**
     * The argument is cast to Item. The item's email value is passed to the mail app.
     */
    open val emailInfoItemClick: (Any?) -> Unit = { item ->
        context.openEmail((item as Item).email)
    }

    open fun getNameId() = R.id.item_name
    open fun getAddressId() = R.id.item_address
    open fun getCategoryIconId() = R.id.item_category_icon
    open fun getDistanceFromUserSwitcherId() = R.id.item_distance_from_user_switcher
    open fun getItemInfoPagerId() = R.id.item_info_pager
    /**
     * This casts the fragment's root view to ViewGroup, so it works only once the view exists and
     * the root is a ViewGroup. onViewCreated meets both conditions.
     */
    open fun createItemBinder(): BaseItemBinder<Item> {
        return BaseItemBinder(
            itemView = view as ViewGroup,
            hidePagerWhenNoPhoto = hidePagerWhenNoPhoto,
            nameId = getNameId(),
            addressId = getAddressId(),
            categoryIconId = getCategoryIconId(),
            distanceTextSwitcherId = getDistanceFromUserSwitcherId(),
            itemPhotoContainer = getPhotoPagerContainerId()

        )
    }

    open fun getPhotoPagerContainerId() = R.id.item_photo_pager_container
    open fun getDescriptionWebViewId() = R.id.item_description_web_view
    /**
     * These getters look the view up again on every access. They return null before the view is
     * created or when the layout lacks the id.
     */
    protected val descriptionWebView get() = view?.findViewById<WebView>(getDescriptionWebViewId())
    open fun getItemDetailPanelId() = R.id.item_detail_panel
    protected val itemDetailPanel get() = view?.findViewById<ViewGroup>(getItemDetailPanelId())
    open fun getDateStartId() = R.id.item_date_start
    protected val dateStartTextView get() = view?.findViewById<TextView>(getDateStartId())
    open fun getDateEndId() = R.id.item_date_end
    protected val dateEndTextView get() = view?.findViewById<TextView>(getDateEndId())
    /**
     * The result is null when the view with that id is not an InfoPager.
     */
    protected val infoItemPager get() = view?.findViewById<View>(getItemInfoPagerId()) as? InfoPager

    lateinit var baseItemBinder: BaseItemBinder<Item>

    /**
     * The steps run in this order: contact pager, description, text fields, then photos. Every
     * step except the description needs baseItemBinder or the view, so this runs only after
     * onViewCreated.
     */
    open fun prepareItemViews(item: Item) {
        setInfoPager(item)
        prepareDescription(item.description, descriptionWebView)
        bindViews(item)
        setPhotoPager(item)
    }

    protected open fun setInfoPager(item: Item) {
        val infoItems = ArrayList(getInfoPagerItems(item))
        // The pager is hidden when no entries exist or when every entry's available flag is false.
        // Otherwise it is shown and filled, with the item passed along for the click handlers.
        if (infoItems.isEmpty() || allNotAvailable(infoItems)) {
            (infoItemPager as? View)?.visibility = View.GONE
        } else {
            (infoItemPager as? View)?.visibility = View.VISIBLE
            infoItemPager?.setInfoItems(infoItems, item)
        }
    }

    open fun setPhotoPager(item: Item) {
        // A photo click forwards the item's multimedia list and the clicked position. When
        // pagerClick is null, clicks are ignored.
        baseItemBinder.setItemPhotoPager(
            entity = item,
            fragmentManager = childFragmentManager,
            pagerBuilder = pagerBuilder,
            onItemClick = { pagerClick?.invoke(item.multimediaList, it) }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseItemBinder = createItemBinder()
    }

    private fun allNotAvailable(infoItems: List<InfoItem>): Boolean {
        // This returns true only when every entry is unavailable. It also returns true for an
        // empty list, which setInfoPager already checks separately.
        return infoItems.count { !it.available } == infoItems.size
    }

    protected fun bindViews(item: Item) {
        baseItemBinder.bind(item)
        setStartDate(dateStartTextView, item)
        setEndDate(dateEndTextView, item)
    }

    open fun setEndDate(dateEndTextView: TextView?, entity: Item) {
        dateEndTextView?.let {
            // A missing date writes an empty string, so text left from an earlier item is cleared
            // rather than kept.
            val date = entity.dateEnd?.toDefaultString() ?: ""
            it.text = date
        }
    }

    open fun setStartDate(dateStartTextView: TextView?, entity: Item) {
        dateStartTextView?.let {
            val date = entity.dateStart?.toDefaultString() ?: ""
            it.text = date
        }
    }

    /**
     * The description is loaded as HTML with no base URL. It is wrapped by WebViewDecorator using
     * the font path, font, colour and size from the application settings, justified and without
     * horizontal scrolling. The custom client receives the detail panel.
     */
    protected open fun prepareDescription(description: String, descriptionWebView: WebView?) {
        descriptionWebView?.let { webView ->
            webView.webViewClient = CustomWebViewClient(context, itemDetailPanel)
            val fontSettings = BaseTreespotApplication.settings.fontSettings
            with(webView.settings) {
                defaultTextEncodingName = "utf-8"
            }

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


    /**
     * listOfNotNull drops any creator that returns null, so an override can remove an entry that
     * way. The argument order sets the pager order.
     */
    open fun getInfoPagerItems(item: Item): List<InfoItem> {
        return listOfNotNull(
            mapInfoItemCreator(item),
            phoneInfoItemCreator(item),
            websiteInfoItemCreator(item),
            emailInfoItemCreator(item)
        )
    }

    /**
     * Numbers are joined with ", " and no trailing separator. For example, ["123", "456"] gives
     * "123, 456", and an empty list gives "".
     */
    protected open fun preparePhoneNumber(phones: List<String>): String {
        val sb = StringBuilder()
        phones.forEachIndexed { index, item ->
            if (index < phones.size - 1) sb.append("$item, ") else sb.append(item)
        }
        return sb.toString()
    }


    override fun hasItemId(itemId: Int, savedInstanceState: Bundle?) {
        // A load is requested only on a fresh start or when KillDetector reports the process was
        // killed. A plain recreation with saved state requests nothing new.
        if (savedInstanceState == null || KillDetector.wasKilled()) {
            viewModel.loadItem(itemId)
        }
    }

    fun observeItem() {
        // Results are switched to the main thread because loadItem touches views.
        val subscription = itemEmitter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response ->
                if (response is ResponseModel.Success) {
                    loadItem(response.data)
                }
            }
        compositeDisposable.add(subscription)
    }

    protected fun loadItem(item: Item) {
        prepareItemViews(item)
        onItemLoaded(item)
        // Subclasses can turn off distance updates by overriding observeLocation.
        if (observeLocation) {
            // observeLocation is invoked anew each time an item loads, so every success emission
            // adds another location subscription.
            observeLocation(item)
        }
    }

    private fun observeLocation(data: Item) {
        // This uses balanced power accuracy. The fastest interval and the normal interval come
        // from 10L and 30L converted by toMilis.
        val locationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setFastestInterval(10L.toMilis())
            .setInterval(30L.toMilis())

        // Non-success location states are filtered out. Consecutive fixes with equal latitude and
        // longitude are collapsed into one. Errors are only printed and end the stream. Each
        // remaining location recomputes the item's distance, uses the pair's second value for the
        // distance text and then rebinds location-dependent views.
        val subscription = observeUserLocation(locationRequest)
            .subscribeOn(Schedulers.computation())
            .flatMap { location -> if (location is LocationState.Success) Observable.just(location.location) else Observable.empty() }
            .distinctUntilChanged { previous, current ->
                previous.latitude == current.latitude && previous.longitude == current.longitude
            }
            // placeholder location so the distance is bound before the first real fix arrives
            .startWith(Location("fake_provider"))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onNext = { location ->
                    val distance = data.calculateDistanceFromUser(location)
                    baseItemBinder.rebindDinstanceFromUser(distance.second)
                    baseItemBinder.rebindOnNewLocation(location)
                }
            )
        compositeDisposable.add(subscription)
    }
}
