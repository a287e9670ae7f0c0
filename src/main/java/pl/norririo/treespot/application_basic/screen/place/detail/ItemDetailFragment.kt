/*
 * Shows the detail screen for one place. The view model is shared with the host activity,
 * `observeItem` is started in `onCreate`, and the `onItemLoaded` and `prepareItemViews` overrides
 * fill the screen from the loaded item: an info pager with call, write, visit and map entries, a
 * community label, a navigation button, an optional YouTube thumbnail, an optional audio player
 * and a styled HTML description. A tap on the map entry opens the global map with a raw SQL query
 * that selects only this item by id. Audio goes through the view model's media manager, which
 * follows the fragment's resume, pause and destroy.
 */
package pl.norririo.treespot.application_basic.screen.place.detail

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import io.reactivex.Observable

import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.putIndex
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startGoogleMapNavigation
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.core_treespot_framework.util.CustomWebViewClient
import pl.norririo.framework.core_treespot_framework.you_tube.YouTubeActivity
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.converters.param.EnumParamConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemDetail.AbstractItemDetailFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.extensions.putMapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putIds
import pl.norririo.framework.treespot_framework.extensions.putRawSql
import pl.norririo.framework.treespot_framework.repository.param.EnumParamRepository
import pl.norririo.library.android_utils_library.putURL
import pl.norririo.library.audio_manager_library.player.AudioPlayer
import pl.norririo.library.info_pager_library.HorizontalInfoPager
import pl.norririo.library.info_pager_library.InfoItem
import pl.norririo.library.photo_utils_library.Photo
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseModel
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemDetailViewModel

open class ItemDetailFragment : AbstractItemDetailFragment() {

    // Enum param whose name is shown as the item's community
    private val COMMUNITY_PARAM_ID =   1

    /**
     * Scoped to the activity, not the fragment, so every fragment of the same activity gets one
     * instance and one `mediaManager`. Reading it before the fragment is attached throws, because
     * of `activity!!`.
     */
    open val itemViewModel by lazy {
        ViewModelProviders.of(activity!!).get(ItemDetailViewModel::class.java)
    }

    /**
     * Returns the same object as `itemViewModel`, so the base class and this class work on one
     * view model.
     */
    override val viewModel: AbstractItemDetailViewModel<Item> by lazy {
        itemViewModel
    }

    /**
     * Taken lazily from `viewModel`, so it is resolved on first use and points at the shared
     * activity-scoped model.
     */
    override val itemEmitter: Observable<out ResponseModel<Item>> by lazy {
        viewModel.itemEmitter
    }

    override val layoutId: Int   =  R.layout.fragment_place_detail

    override val mapInfoItemDrawableId: Int = R.drawable.info_location

    override val phoneInfoItemDrawableId: Int =  R.drawable.info_phone

    override val emailInfoItemDrawableId: Int =  R.drawable.info_email

    override val websiteInfoItemDrawableId: Int =   R.drawable.info_www

    /**
     * These pressed-state drawables go as `onClickedDrawableId` to the matching info items built
     * below.
     */
    private val mapInfoItemDrawableIdClicked =   R.drawable.info_location_clicked

    private val phoneInfoItemDrawableIdClicked =   R.drawable.info_phone_clicked

    private val emailInfoItemDrawableIdClicked =   R.drawable.info_email_clicked

    private val websiteInfoItemDrawableIdClicked =   R.drawable.info_www_clicked

    override val hidePagerWhenNoPhoto = false

    /**
     * Only the ids of entries with `isPhoto` set go to the gallery. `selectedIndex` is passed as
     * received.
     */
    override val pagerClick: (pagerItems: List<Multimedia>, selectedIndex: Int) -> Unit = { pagerItems, selectedIndex ->
        val bundle = Bundle()
        bundle.putIds(pagerItems.filter { it.isPhoto }.map { it.id })
        bundle.putIndex(selectedIndex)
        context.startWithBundle(bundle, TreespotGalleryActivity::class.java)
    }

    /**
     * The call entry is enabled only when `phone` is non-empty. Its subtitle is the number after
     * `preparePhoneNumber`.
     */
    override val phoneInfoItemCreator: (Item)-> InfoItem? =  {item ->
        InfoItem(
                drawableId = phoneInfoItemDrawableId,
                title = context!!.getString(pl.norririo.framework.treespot_framework.R.string.call),
                subTitle =  preparePhoneNumber(item.phone),
                enabled = item.phone.isNotEmpty(),
                onClick = phoneInfoItemClick,
                onClickedDrawableId = phoneInfoItemDrawableIdClicked
        )
    }

    /**
     * The subtitle is the trimmed email, while `enabled` tests the untrimmed length.
     */
    override val emailInfoItemCreator: (Item)-> InfoItem? = { item ->
        InfoItem(
                drawableId = emailInfoItemDrawableId,
                title = context!!.getString(pl.norririo.framework.treespot_framework.R.string.write) ,
                subTitle = item.email.trim(),
                enabled = item.email.length > 0,
                onClick = emailInfoItemClick,
                onClickedDrawableId = emailInfoItemDrawableIdClicked)
    }

    /**
     * Each website sits on its own line, and empty lines are dropped. For example, "a\n\nb\n"
     * splits to ["a", "", "b", ""] and joins back to "a\nb". `enabled` still tests the raw
     * `item.www`.
     */
    override val websiteInfoItemCreator: (Item)-> InfoItem? = { item ->
        var www = item.www
        if (www.length > 0) {
            // Drop empty lines from the website list
            www = www
                    .split("\n")
                    .filter { it.length > 0 }
                    .joinToString("\n")
        }

        InfoItem(
                drawableId = websiteInfoItemDrawableId,
                title = context!!.getString(pl.norririo.framework.treespot_framework.R.string.visit) ,
                subTitle = www ,
                enabled = item.www.length > 0,
                onClick = websiteInfoItemClick,
                onClickedDrawableId = websiteInfoItemDrawableIdClicked)
    }

    /**
     * Enabled when there is at least one address line, or when both coordinates are non-zero. A
     * latitude or longitude of exactly 0.0 counts as no position.
     */
    override val mapInfoItemCreator: (Item)-> InfoItem? = {item ->
        val addressList = prepareAddress(item)

        InfoItem(
                drawableId = mapInfoItemDrawableId,
                title = context!!.getString(pl.norririo.framework.treespot_framework.R.string.map),
                subTitle = if (addressList.isNotEmpty()) {
                    // Address lines are joined with a comma. For example, ["Main 1", "00-001
                    // Town"] becomes "Main 1, 00-001 Town".
                    addressList.joinToString(", ")
                } else {
                    // With no address lines, a generic "location on map" text is shown instead.
                    getString(pl.norririo.framework.treespot_framework.R.string.location_on_map)
                },
                enabled =  addressList.isNotEmpty() || (item.latitude != 0.0 && item.longitude != 0.0),
                onClick = mapInfoItemClick,
                onClickedDrawableId = mapInfoItemDrawableIdClicked
        )
    }

    /**
     * Only an `Item` starts the map. Any other value, null included, is ignored. The entity is
     * returned unchanged in both cases.
     */
    override val mapInfoItemClick: (Any?) -> Any? = { entity ->

        if (entity is Item) {
            // Builds a simple item query filtered by id equality, so the map loads just this one
            // point.
            val sql = ItemSqlBuilder()
                    .withSimple()
                    .filterById { FilterOption.EQ(it, entity.id) }
                    .buildSql()

            // Tells the map activity to load points from the raw SQL and to use the POIS update
            // strategy.
            val bundle = Bundle().putTask(GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL)
                    .putRawSql(sql)
                    .putMapUpdateStrategy(MapUpdateStrategy.POIS)
            val intent = Intent(context, GlobalMapActivity::class.java)
            intent.putExtras(bundle)
            context.startWithDefaultAnimation(intent)
        }
        entity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets this fragment add entries to the activity's options menu.
        setHasOptionsMenu(true)
        // Starts watching the item stream during `onCreate`, before any view exists.
        observeItem()

    }

    /**
     * Returns zero, one or two lines: the street address, then postal code and city. The pair is
     * added when either part is non-empty, joined by a space. So with only a city "Town", the
     * second line is " Town", with a leading space.
     */
    fun prepareAddress(entity: Item):List<String> {

        var addressList = mutableListOf<String>()
        if (entity.address.length > 0) {
            addressList.add(entity.address)
        }
        if (entity.postalCode.length > 0 || entity.city.length > 0) {
            addressList.add("${entity.postalCode} ${entity.city}")
        }
        return addressList
    }

    override fun onItemLoaded(item: Item) {

        // Audio and YouTube are set up first; the community lookup follows.
        loadAudioFile(item)
        loadYoutube(item)

        // `blockingGet` holds the calling thread until the community param for this item is
        // loaded.
        val param = EnumParamRepository(EnumParamConverter()).loadParam(COMMUNITY_PARAM_ID, item.id).blockingGet()

        // An empty community name hides the label instead of showing blank text.
        if (param.name.length > 0) {
            requireView().findViewById<TextView>(R.id.community).apply {
                text = param.name
            }
        } else {
            requireView().findViewById<TextView>(R.id.community).apply {
                hideView()
            }
        }

        // The safe call lets layouts without a navigate button skip this step.
        requireView().findViewById<ImageButton>(R.id.navigate)?.onClick {
            // position is read at tap time; a tap on an item with no position does nothing.
            item.position?.let { context.startGoogleMapNavigation(it) }
        }
    }

    /**
     * Open so subclasses can change it. It returns early when the layout lacks either the label or
     * the thumbnail view, so layouts without YouTube views still work.
     */
    protected open fun loadYoutube(item: Item) {

        if (requireView().findViewById<TextView>(R.id.youtube_label) == null) {
            return
        }
        if (requireView().findViewById<ImageView>(R.id.item_youtube_thumb) == null) {
            return
        }
        // Only the first YOUTUBE multimedia entry is used. Inside `run`, `id` and `data` refer to
        // that entry.
        item.multimediaList.firstOrNull { it.type == MultimediaType.YOUTUBE }?.run {

            // The label and thumbnail are shown only when such an entry exists. Otherwise they
            // keep their layout visibility.
            requireView().findViewById<TextView>(R.id.youtube_label).showView()

            val thumb = requireView().findViewById<ImageView>(R.id.item_youtube_thumb)
            thumb.showView()

            // The thumbnail image is fetched from the multimedia URL built from the entry's id.
            Photo
                    .Url(UrlProvider.getMultimediaUrl(id))
                    .load(thumb)
                    .loadInto(thumb)


            thumb.onClick {
                // The entry's `data` is passed to the YouTube screen as its URL.
                val bundle = Bundle().putURL(data)
                val context = requireContext()
                context.startActivity(Intent(context, YouTubeActivity::class.java).putExtras(bundle))
            }
        }

    }

    /**
     * Only the first SOUND entry is played. With no sound entries, the audio layout is not made
     * visible here.
     */
    private fun loadAudioFile(item: Item) {
        val sounds = item.multimediaList.filter { it.type ==  MultimediaType.SOUND  }
        if (sounds.isNotEmpty()) {

            // Registers a loader for when playback starts. It plays a local "<id>.mp3" from the
            // audio directory if the file provider has it, and otherwise streams from the database
            // base URL under /media/get/<id>.
            requireView().findViewById<AudioPlayer>(R.id.audio_player).loadOnStart { mediaManager ->
                val fileProvider = BaseTreespotApplication.fileSettings.getFileProvider(FileType.AUDIO)
                val fileName =  "${sounds[0].id}.mp3"

                if (fileProvider.exists(fileName)) {

                    mediaManager.loadInternalFileMusic(FileType.AUDIO.directoryName  + "/" + fileName)
                } else {
                    mediaManager.loadStreamMusic("${TreespotDatabaseManager.baseUrl}/media/get/${sounds[0].id}")
                }
            }

            // Hands the player the activity-scoped media manager, so playback state lives in the
            // view model rather than the view.
            requireView().findViewById<AudioPlayer>(R.id.audio_player).prepare(itemViewModel.mediaManager)

            // Reveals the audio section only once a sound has been wired up.
            requireView().findViewById<FrameLayout>(R.id.audio_layout).apply {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * The binder works on the fragment's root view, which must be a `ViewGroup`. The one change is
     * that distance text uses the accent colour.
     */
    override fun createItemBinder(): BaseItemBinder<Item> {
        return object : BaseItemBinder<Item>(view as ViewGroup) {
            override var defaultDistanceFromUserTextColor = ContextCompat.getColor(context!!,  R.color.colorAccent)
        }
    }

    @Throws(NoSuchFieldException::class)
    override fun prepareItemViews(item: Item) {
        super.prepareItemViews(item)
        // The pager entries are copied into a new `ArrayList` before being passed to
        // `setInfoItems`.
        val items = ArrayList(getInfoPagerItems(item))
        (infoItemPager as HorizontalInfoPager).apply {
            setTopLayout(R.layout.info_pager_top_layout)
            setTopLayoutMargin(horizontal = 20, vertical = 20)

            setBottomLayout(R.layout.info_pager_bottom_layoyut)
        }
        // The safe call skips the rest when there is no pager.
        infoItemPager?.apply {
            setLineColor(R.color.transparent)
            setInfoItems(items, item)

        }
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes and pauses together with the fragment.
        itemViewModel.mediaManager.resume()
    }

    override fun onPause() {
        super.onPause()
        itemViewModel.mediaManager.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared media manager is finished only when the activity itself is finishing. On a
        // configuration change it stays alive in the view model.
        if ((context as AppCompatActivity).isFinishing) {
            itemViewModel.mediaManager.finish()
        }
    }

    /**
     * Does nothing when no web view is given. Otherwise it renders the description as HTML.
     */
    override fun prepareDescription(description: String, descriptionWebView: WebView?) {

        descriptionWebView?.run {

            // The custom client is built with the fragment's context and `itemDetailPanel`.
            webViewClient = CustomWebViewClient(this@ItemDetailFragment.context, itemDetailPanel)
            var finalHtmlString = description
            val fontSettings = BaseTreespotApplication.settings.fontSettings
            settings.apply {
                defaultTextEncodingName = "utf-8"
            }
            // Wraps the raw HTML with scroll, spacing, alignment and font styling taken from the
            // app's font settings.
            finalHtmlString = WebViewDecorator()
                    .removeHorizontalScroll()
                    .setLineSpace(10)
                    .setTextAligment(align = "left")
                    .setFont(fontSettings.WEB_VIEW_FONT_PATH, fontSettings.WEB_VIEW_FONT)
                    .setFontColor(fontSettings.WEB_VIEW_FONT_COLOR)
                    .setFontSize(fontSettings.WEB_VIEW_FONT_SIZE)
                    .build(finalHtmlString)
            // A transparent background lets the detail panel show through the description.
            descriptionWebView.setBackgroundColor(Color.TRANSPARENT)
            // With a null base URL and null history URL, the built HTML is loaded as UTF-8
            // text/html.
            loadDataWithBaseURL(
                    null,
                    finalHtmlString,
                    "text/html",
                    "UTF-8",
                    null)
        }

    }

}
