/*
 * Runs the detail screens through AppDriver: article and place detail, photo gallery, the about
 * page and the privacy policy. Helpers tap an intro tile, a list row or a text and return the
 * activity AppDriver reports next. description polls the HTML last loaded into the detail's
 * WebView, which stays null until the screen has fetched its content. Intents the app fires are
 * read from the shadow application one at a time, each read consuming the oldest pending intent,
 * so checks must follow the taps in the same order.
 */
package pl.norririo.treespot.application_basic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.treespot.application_basic.screen.article.ArticleDetailActivity
import pl.norririo.treespot.application_basic.screen.general.AboutAppActivity
import pl.norririo.treespot.application_basic.screen.general.WebViewActivity
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_settings.SettingsActivity
import pl.norririo.treespot.dobra_widawa_natura.AppDriver
import pl.norririo.treespot.dobra_widawa_natura.R.id as APP

/** The detail jobs: article and place detail, photo gallery, about page, privacy policy. */
@RunWith(RobolectricTestRunner::class)
class DetailJobsTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Taps the intro tile [tile] and returns the screen it opens. */
    private fun <A : Activity> fromIntro(tile: Int): A {
        // Each call launches the intro screen afresh before tapping, so every helper path starts
        // from the app's entry.
        AppDriver.launch().findViewById<View>(tile).performClick()
        return AppDriver.nextScreen()
    }

    /** Taps the list row showing [name] and returns the screen it opens. */
    private fun <A : Activity> tapRow(list: Activity, name: String): A {
        val rows = list.findViewById<RecyclerView>(R.id.list)
        // Kept as a lambda because RecyclerView children appear only after the data loads. It is
        // re-evaluated on every poll and once more before the click, so the view tapped is the one
        // attached at that moment.
        val row = { (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { name in AppDriver.texts(it) } }
        AppDriver.idleUntil(Duration.ofMillis(100)) { row() != null }
        row()!!.performClick()
        return AppDriver.nextScreen()
    }

    /** Taps the view showing [text] in [screen]. */
    private fun tapText(screen: Activity, text: String) {
        // FIND_VIEWS_WITH_TEXT matches on containment, ignoring case, so several views can come
        // back. The next line keeps the one whose text is exactly equal.
        val views = ArrayList<View>().also { screen.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        // Walks from the matched text up through its parents to the first view with a click
        // listener, because the listener is often set on a container and not on the text itself.
        generateSequence(views.first { (it as TextView).text == text }) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    /**
     * Reads the data of the last loadDataWithBaseURL call on the description WebView. It is null
     * while nothing has been loaded.
     */
    private fun description(screen: Activity) = shadowOf(screen.findViewById<WebView>(R.id.item_description_web_view)).lastLoadDataWithBaseURL?.data

    /** The place list's row of the palace park, tapped: its detail, loaded. */
    private fun parkDetail(): ItemDetailActivity {
        // all_button on the attractions category screen opens the list of every place, in which
        // the park row is searched.
        fromIntro<Activity>(APP.intro_attractions).findViewById<View>(R.id.all_button).performClick()
        return tapRow<ItemDetailActivity>(AppDriver.nextScreen(), "Park pałacowy w Szczodrem").also { place ->
            AppDriver.idleUntil { description(place) != null }
        }
    }

    /**
     * Each call removes one started intent from the shadow queue and returns null when none is
     * left.
     */
    private fun next() = shadowOf(app).nextStartedActivity

    @Test
    fun anArticleRowOpensItsTitleAndDescription() {
        val article = tapRow<ArticleDetailActivity>(fromIntro(APP.intro_about_region), "Dzieje pałacu w Szczodrem")
        AppDriver.idleUntil { description(article) != null }
        assertEquals("Dzieje pałacu w Szczodrem", article.title.toString())
        assertTrue(description(article)!!.contains("Pałac w Szczodrem, dawne Sibyllenort"))
        assertEquals(View.VISIBLE, article.findViewById<View>(R.id.item_photo_pager_container).visibility)
    }

    @Test
    fun aPlaceDetailShowsItsContactsCallsBrowsesPlansAndShares() {
        val place = parkDetail()
        assertEquals("Park pałacowy w Szczodrem", place.title.toString())
        assertTrue(description(place)!!.contains("letniej rezydencji królów saskich"))
        // The info pager's texts come in label–value pairs: map and address, call and phone, visit
        // and web address, write and e-mail.
        assertEquals(listOf("Mapa", "ul. Parkowa 1, 55-095 Szczodre", "Zadzwoń", "+48 71 315 20 11", "Odwiedź", "http://www.szczodre.example",
            "Napisz", "park@szczodre.example"), AppDriver.texts(place.findViewById(R.id.item_info_pager)))
        assertTrue(AppDriver.texts(place.window.decorView).containsAll(listOf("ul. Parkowa 1", "Gmina Długołęka", "Film")))

        tapText(place, "+48 71 315 20 11")
        // Tapping the phone number must start a dial intent whose data is a tel: URI built from
        // the number as shown, spaces included.
        assertEquals(Intent.ACTION_DIAL to "tel:+48 71 315 20 11", next().let { it.action to it.dataString })
        tapText(place, "http://www.szczodre.example")
        assertEquals(Intent.ACTION_VIEW to "http://www.szczodre.example", next().let { it.action to it.dataString })

        val planner = place.findViewById<ImageView>(R.id.toolbar_planner)
        // Reads the resource id the planner icon was created from, so the add and remove states
        // can be told apart.
        val icon = { shadowOf(planner.drawable).createdFromResId }
        // The planner click listener is attached only after loading, so clicking earlier would do
        // nothing.
        AppDriver.idleUntil { planner.hasOnClickListeners() }
        // The first click adds the place, bringing the count to 1, and the second removes it,
        // bringing it back to 0. Each wait also requires the icon to change, so the icon read
        // afterwards reflects that click; the expected result is the remove icon first, then the
        // add icon.
        val icons = listOf(1, 0).map { count ->
            val before = icon()
            planner.performClick()
            AppDriver.idleUntil { PlannerManager.itemCountInPlaner().blockingFirst() == count && icon() != before }
            icon()
        }
        assertEquals(listOf(R.drawable.remove_from_planner, R.drawable.add_to_planner), icons)

        place.findViewById<View>(R.id.toolbar_share).performClick()
        // The share intent arrives wrapped in a chooser, so the actual ACTION_SEND intent is read
        // from its EXTRA_INTENT.
        val share = next().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "Park pałacowy w Szczodrem, Szczodre", share.action to share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun navigateOnADetailWithNoPositionDoesNothing() {
        AppDriver.launch()
        // The detail is started directly with only item id 301 in its extras. Tapping navigate
        // must then start no activity, so next() stays null.
        val article = AppDriver.start<ItemDetailActivity>(Intent(app, ItemDetailActivity::class.java).putExtras(Bundle().putItemId(301)))
        AppDriver.idleUntil { description(article) != null }
        article.findViewById<View>(R.id.navigate).performClick()
        assertEquals(null, next())
    }

    @Test
    fun theSecondPhotoOfADetailOpensTheGalleryAtItWithItsCaption() {
        val place = parkDetail()
        val photos = place.findViewById<ViewPager>(R.id.item_pager)
        // Waits until the photo pager holds more than one page, so that page 1 exists before it is
        // selected.
        AppDriver.idleUntil(Duration.ofMillis(100)) { photos.childCount > 1 }
        photos.setCurrentItem(1, false)
        AppDriver.idleUntil(Duration.ofMillis(100))
        (0 until photos.childCount).map { photos.getChildAt(it) }.first { it.left == photos.scrollX }.performClick()

        val gallery = AppDriver.nextScreen<TreespotGalleryActivity>()
        AppDriver.idleUntil(Duration.ofMillis(100)) { AppDriver.texts(gallery.window.decorView).isNotEmpty() }
        // The gallery opened on the second photo shows exactly two texts: its caption, then its
        // author.
        assertEquals(listOf("Staw pałacowy jesienią", "Anna Kowalczyk"), AppDriver.texts(gallery.window.decorView))
    }

    @Test
    fun theAboutProjectTileOpensTheAppInfoPage() {
        val about = fromIntro<AboutAppActivity>(APP.intro_about_project)
        AppDriver.idleUntil()
        assertEquals("O aplikacji", about.title.toString())
        assertTrue(AppDriver.texts(about.window.decorView).contains("Wersja 1.0.2"))
        // The about page loads the app-info page from the app's content server, with the API path
        // and language pl appended to the server's base URL.
        assertEquals("${AppDriver.server.url}api/43/page/app-info?language=pl", shadowOf(about.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun theSettingsPrivacyEntryOpensThePolicyPage() {
        // The privacy entry lives on the settings screen opened by the intro's settings tile;
        // tapping it leads to a WebView screen.
        fromIntro<SettingsActivity>(APP.intro_settings).findViewById<View>(R.id.policy_privacy).performClick()
        val policy = AppDriver.nextScreen<WebViewActivity>()
        AppDriver.idleUntil()
        assertEquals("Polityka prywatności", policy.title.toString())
        assertEquals("http://app-vendor.example/polityka-prywatnosci", shadowOf(policy.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
