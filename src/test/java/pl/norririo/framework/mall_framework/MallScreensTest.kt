/*
 * Runs the mall screens the way an app would use them. Small subclasses supply view models, row
 * holders and the activities to open. The tests host them in a Robolectric activity, on content
 * that AppDriver loads before each test. Lists are read back by waiting until the RecyclerView has
 * the expected number of children and then collecting one TextView per row. Taps are checked
 * through the next activity the application was asked to start. The last two tests skip the UI and
 * check the store category stream and the wardrobe row converters directly against the loaded
 * database.
 */
package pl.norririo.framework.mall_framework

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.mall_framework.binder.BaseArticleBinder
import pl.norririo.framework.mall_framework.binder.BaseStoreBinder
import pl.norririo.framework.mall_framework.converter.wardrobe.WardrobeCollectionConverter
import pl.norririo.framework.mall_framework.converter.wardrobe.WardrobeItemConverter
import pl.norririo.framework.mall_framework.defaultScreenImplementation.article.AbstractArticleViewModel
import pl.norririo.framework.mall_framework.defaultScreenImplementation.article.list.AbstractArticleListFragment
import pl.norririo.framework.mall_framework.defaultScreenImplementation.store.detail.AbstractStoreDetailFragment
import pl.norririo.framework.mall_framework.defaultScreenImplementation.store.list.AbstractStoreListFragment
import pl.norririo.framework.mall_framework.defaultScreenImplementation.store.viewModel.AbstractStoreViewModel
import pl.norririo.framework.mall_framework.defaultScreenImplementation.storeCategory.AbstractStoreCategoryViewModel
import pl.norririo.framework.mall_framework.entity.Article
import pl.norririo.framework.mall_framework.entity.Store
import pl.norririo.framework.mall_framework.entity.wardrobe.WardrobeCollection
import pl.norririo.framework.mall_framework.entity.wardrobe.WardrobeItem
import pl.norririo.framework.treespot_database.sqlBuilder.mall.StoreCategorySqlBuilder
import pl.norririo.framework.treespot_framework.R
import pl.norririo.library.android_utils_library.getTitle
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.treespot.dobra_widawa_natura.AppDriver

// A caller's screens: the activities they name, and the list and detail fragments with their rows.
class StoreDetailActivity : AppCompatActivity()
class ArticleDetailActivity : AppCompatActivity()

/**
 * Each row inflates the store row layout and lets BaseStoreBinder fill it; the detail activity
 * returned here is the one the tap test expects to be started.
 */
class StoreListFragment : AbstractStoreListFragment() {
    /**
     * An empty anonymous subclass is enough, because AbstractStoreViewModel needs no overrides
     * here.
     */
    override val viewModel = object : AbstractStoreViewModel() {}
    override val viewHolderManager = BaseViewHolderManager { parent ->
        object : BaseViewHolder<Store>(layoutInflater.inflate(R.layout.mall_row_store, parent, false)) {
            override fun bind(position: Int, entity: Store) = BaseStoreBinder(itemView).bind(entity)
        }
    }
    override fun getStoreDetailActivityClass() = StoreDetailActivity::class.java
}

class ArticleListFragment : AbstractArticleListFragment() {
    /**
     * The article fragment reads its view model through getViewModel() rather than an overridden
     * property, so the view model is kept privately and returned there.
     */
    private val viewModel = object : AbstractArticleViewModel() {}
    override val viewHolderManager = BaseViewHolderManager { parent ->
        object : BaseViewHolder<Article>(layoutInflater.inflate(R.layout.mall_row_article, parent, false)) {
            override fun bind(position: Int, entity: Article) = BaseArticleBinder(itemView, itemView.context).bind(entity)
        }
    }
    override fun getViewModel() = viewModel
    override fun getArticleDetailActivityClass() = ArticleDetailActivity::class.java
}

class StoreDetailFragment : AbstractStoreDetailFragment() {
    override val layoutId = R.layout.mall_store_detail
    override val storeViewModel = object : AbstractStoreViewModel() {}
    /**
     * Lazy because requireView() throws until the fragment's view exists, so the binder is built
     * on first use after creation.
     */
    override val storeBinder by lazy { BaseStoreBinder(requireView()) }
}

@RunWith(RobolectricTestRunner::class)
class MallScreensTest {

    @Before
    fun load() = AppDriver.loadContent()

    /**
     * Adds the fragment to a new, fully set up activity and commits at once, so the returned view
     * already exists. Data may still arrive later, which is why callers wait with idleUntil.
     */
    private fun show(fragment: Fragment): View {
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    /**
     * Waits until exactly count rows are attached, then reads the text of view id from each child
     * in display order. It reads only attached children, so every expected row must be laid out.
     */
    private fun RecyclerView.names(id: Int, count: Int): List<String> {
        AppDriver.idleUntil { childCount == count }
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /**
     * Each read takes the next recorded startActivity intent off the shadow application's queue,
     * so two reads give two different intents.
     */
    private val nextStarted: Intent get() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun storeListIsSortedByNameAndATapOpensTheStoreDetail() {
        val list = show(StoreListFragment()).findViewById<RecyclerView>(R.id.list)
        // The count of 3 makes names wait until all stores are bound; the order is by name, with
        // Polish letters where they fall.
        assertEquals(listOf("Bajt", "Kawiarnia Pod Lipą", "Zielona Szafa"), list.names(R.id.store_name, 3))

        // Tapping the first row, Bajt, must start StoreDetailActivity with the store's id as
        // itemId and its name as the title extra.
        list.getChildAt(0).performClick()
        val detail = nextStarted
        assertEquals(listOf(StoreDetailActivity::class.java.name, 2, "Bajt"),
            listOf(detail.component!!.className, detail.extras!!.getInt("itemId"), detail.extras!!.getTitle()))
    }

    @Test
    fun storeDetailCallsAndOpensTheWebsite() {
        // putItemId(1) selects the store whose detail shows Zielona Szafa.
        val view = show(StoreDetailFragment().apply { arguments = Bundle().putItemId(1) })
        val pager = view.findViewById<ViewGroup>(R.id.item_info_pager)
        // Waiting for three pager children waits until the store's contact entries are bound.
        AppDriver.idleUntil { pager.childCount == 3 }
        assertEquals("Zielona Szafa", view.findViewById<TextView>(R.id.store_name).text.toString())

        // 1 is the line between the items
        assertEquals(listOf(Intent.ACTION_DIAL to "tel:+48 71 300 10 01", Intent.ACTION_VIEW to "http://zielona-szafa.example"),
            listOf(0, 2).map { pager.getChildAt(it).performClick(); nextStarted.let { i -> i.action to i.data.toString() } })
    }

    @Test
    fun articleListShowsTheArticlesAndASwipeHidesOne() {
        val fragment = ArticleListFragment()
        val list = show(fragment).findViewById<RecyclerView>(R.id.list)
        assertEquals(listOf("Wiosenna wyprzedaż", "Serwis w jeden dzień"), list.names(R.id.article_name, 2))

        // The swipe handler is called directly, with LEFT, on the first row's holder instead of
        // simulating a drag.
        fragment.swipeHandler.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        // names waits for the row count to fall to 1, so the swipe must remove the article from
        // the list that is shown.
        assertEquals(listOf("Serwis w jeden dzień"), list.names(R.id.article_name, 1))
    }

    @Test
    fun storeCategoriesAreListed() {
        // loadStoreCategories returns a stream of ListScreenModel states; the filter skips the
        // earlier states, and blockingFirst waits for the first Success.
        val models = object : AbstractStoreCategoryViewModel() {}.loadStoreCategories(StoreCategorySqlBuilder())
        val loaded = models.filter { it is ListScreenModel.Success }.blockingFirst() as ListScreenModel.Success
        assertEquals(listOf("Moda", "Elektronika", "Gastronomia"), loaded.data.map { it.name })
    }

    @Test
    fun wardrobeConvertersFillTheirEntitiesFromRows() {
        // Builds a SELECT that gives every column the alias table.column, the name form the
        // converters look up in the cursor.
        fun sql(table: String, vararg columns: String) =
            RawSql(columns.joinToString(prefix = "SELECT ", postfix = " FROM $table") { "$table.$it AS \"$table.$it\"" })
        val manager = BaseTreespotApplication.manager
        // convertAll turns each row into one entity; the collection table gives a single
        // collection here.
        assertEquals(listOf(WardrobeCollection(1, "Wiosna 2025")),
            WardrobeCollectionConverter().convertAll(manager.query(sql("collection", "id", "name"))))
        val items = sql("changing_room_item", "id", "name", "photo_name", "price", "store_id", "collection_id")
        // Price is read as a floating-point number and the store and collection ids as integers,
        // matching the two WardrobeItem values built here.
        assertEquals(listOf(WardrobeItem(1, "Lniana koszula", "lniana-koszula.png", 149.99, 1, 1),
            WardrobeItem(2, "Sukienka w kwiaty", "sukienka.png", 219.0, 1, 1)), WardrobeItemConverter().convertAll(manager.query(items)))
    }
}
