package pl.norririo.treespot.application_basic

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.treespot.application_basic.screen.article.ArticleDetailActivity
import pl.norririo.treespot.application_basic.screen.article.ArticleListActivity
import pl.norririo.treespot.application_basic.screen.general.AboutAppActivity
import pl.norririo.treespot.application_basic.screen.general.WebViewActivity
import pl.norririo.treespot.application_basic.screen.listCategory.legacy.CategoryLegacyListActivity
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_settings.SettingsActivity
import pl.norririo.treespot.dobra_widawa_natura.AppDriver
import pl.norririo.treespot.dobra_widawa_natura.R as AppR

@RunWith(RobolectricTestRunner::class)
class DetailJobsTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun parkDetail() = AppDriver.launch().open<CategoryLegacyListActivity>(AppR.id.intro_attractions)
        .apply { shows { "ul. Parkowa 1" in it } }.open<ItemDetailActivity>("Park pałacowy w Szczodrem").apply { shows { "Film" in it } }

    private fun WebView.page() = shadowOf(this).run { lastLoadedUrl ?: lastLoadDataWithBaseURL.data }

    @Test
    fun articleRowOpensTheArticleWithItsDescription() {
        val articles = AppDriver.launch().open<ArticleListActivity>(AppR.id.intro_about_region).apply { shows { "Rzeka Widawa" in it } }
        val article = articles.open<ArticleDetailActivity>("Rzeka Widawa")
        assertEquals(listOf("Rzeka Widawa", "Rzeka Widawa"), article.shows { it.size > 1 })
        assertTrue(article.findViewById<WebView>(R.id.item_description_web_view).page().contains("Widawa ma około stu kilometrów długości"))
    }

    @Test
    fun placeDetailShowsThePlaceAndItsContactsAndKeepsItInThePlanner() {
        val park = parkDetail()
        assertEquals(listOf("Park pałacowy w Szczodrem", "1/2", "Park pałacowy w Szczodrem", "ul. Parkowa 1", "Gmina Długołęka",
            "Mapa", "ul. Parkowa 1, 55-095 Szczodre", "Zadzwoń", "+48 71 315 20 11", "Odwiedź", "http://www.szczodre.example",
            "Napisz", "park@szczodre.example", "Film"), park.shows { true })
        assertTrue(park.findViewById<WebView>(R.id.item_description_web_view).page().contains("Pozostałości letniej rezydencji"))
        val opened = listOf("Mapa", "Zadzwoń", "Odwiedź", "Napisz").map { info ->
            AppDriver.tap(park.window.decorView, info)
            shadowOf(app).nextStartedActivity.run { dataString ?: component!!.shortClassName.substringAfterLast('.') }
        }
        assertEquals(listOf("GlobalMapActivity", "tel:+48 71 315 20 11", "http://www.szczodre.example", "mailto:park@szczodre.example"), opened)

        val planner = park.findViewById<View>(R.id.toolbar_planner)
        planner.performClick()
        assertEquals(listOf("Dodano do planera", "Pokaż"), park.shows { "Pokaż" in it }.takeLast(2))
        assertEquals(1, PlannerManager.itemCountInPlaner().blockingFirst())
        planner.performClick()
        assertEquals("Usunięto z planera", park.shows { "Usunięto z planera" in it }.last())
        assertEquals(0, PlannerManager.itemCountInPlaner().blockingFirst())

        park.findViewById<View>(R.id.toolbar_share).performClick()
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Park pałacowy w Szczodrem, Szczodre", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun tappedPhotoOpensTheGalleryThere() {
        val park = parkDetail()
        val pager = park.findViewById<ViewPager>(R.id.item_pager).apply { setCurrentItem(1, false) }
        park.shows { true }
        pager.all().first { it.left == pager.scrollX && it.hasOnClickListeners() }.performClick()
        assertEquals(listOf("Staw pałacowy jesienią", "Anna Kowalczyk"), AppDriver.nextScreen<TreespotGalleryActivity>().shows { it.size > 1 })
    }

    @Test
    fun aboutProjectTileShowsTheAppsPage() {
        val about = AppDriver.launch().open<AboutAppActivity>(AppR.id.intro_about_project)
        assertEquals(listOf("O aplikacji", "O aplikacji", "Wersja 1.0.2"), about.shows { it.size > 2 })
        assertTrue(about.findViewById<WebView>(R.id.web_view).page().endsWith("/page/app-info?language=pl"))
    }

    @Test
    fun settingsPolicyShowsThePrivacyPolicy() {
        val policy = AppDriver.launch().open<SettingsActivity>(AppR.id.intro_settings).open<WebViewActivity>(R.id.policy_privacy)
        assertEquals(listOf("Polityka prywatności"), policy.shows { it.isNotEmpty() })
        assertEquals("http://app-vendor.example/polityka-prywatnosci", policy.findViewById<WebView>(R.id.web_view).page())
    }
}
