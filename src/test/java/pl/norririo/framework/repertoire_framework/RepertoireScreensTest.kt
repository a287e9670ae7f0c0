/*
 * Runs the repertoire screens in one Robolectric activity, on content that AppDriver loads when
 * the test instance is built. Nested subclasses give each abstract screen a view model; the list
 * screens also get rows from rows(), a single TextView per row. shown() replaces the activity's
 * fragment, measures and lays out its view at a fixed size, and waits until the chosen view shows
 * text, so each test reads what a user would see. Dates are computed from today, so the expected
 * rows follow the current day.
 */
package pl.norririo.framework.repertoire_framework

import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.view.View.MeasureSpec
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.repertoire_framework.binder.BaseShowBinder
import pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.*
import pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.detail.AbstractShowDetailFragment
import pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.detail.cinema_repertoire.*
import pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.list.AbstractShowListFragment
import pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.show_per_day.AbstractShowPerDayFragment
import pl.norririo.framework.repertoire_framework.entities.Show
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.extensions.ids
import pl.norririo.framework.treespot_framework.extensions.putSlug
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.android_utils_library.toDefaultString
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.treespot.dobra_widawa_natura.AppDriver
import java.text.SimpleDateFormat
import java.util.Calendar

/** The repertoire screens as a caller runs them: its subclasses below, on the content server stand-in's shows. */
@RunWith(RobolectricTestRunner::class)
class RepertoireScreensTest {

    /**
     * Clicks are ignored, because the list test only reads titles.
     */
    class ShowList : AbstractShowListFragment() {
        override val viewModel = object : AbstractShowViewModel() {}
        /**
         * BaseShowBinder binds straight into the row TextView, so the text it sets is what the
         * list reads back.
         */
        override val viewHolderManager = rows<Show> { show -> BaseShowBinder(this).bind(show) }
        override fun onEntityClicked(entity: Show) {}
    }

    class ShowDetail : AbstractShowDetailFragment() {
        override val layoutId = R.layout.repertoire_show_detail
        override val viewModel = object : AbstractShowViewModel() {}
    }

    class CinemaRepertoire : AbstractCinemaRepertoireFragment() {
        override val layoutId = R.layout.repertoire_cinema
        /**
         * The item view model reads items through a plain ItemRepository built on ItemConverter.
         */
        override val itemViewModel = object : AbstractItemDetailViewModel<Item>(ItemRepository(ItemConverter())) {}
        override val cinemaRepertoireViewModel = object : AbstractCinemaRepertoireViewModel() {}
    }

    class ShowsOfADay : AbstractShowPerDayFragment() {
        override val viewModel = object : AbstractShowsPerDayViewModel() {}
        /**
         * Each row reads as the time and then the title; substring(11) drops the date part of the
         * default date string, leaving for example 10:00.
         */
        override val viewHolderManager = rows<VenueWithShow> { text = "${it.time!!.toDefaultString().substring(11)} ${it.showTitle}" }
        override fun onEntityClicked(entity: VenueWithShow) {}
    }

    /**
     * loadContent runs once per test instance, after the activity exists and before any fragment
     * is shown.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        .also { AppDriver.loadContent() }

    /** The texts shown by [fragment] (started with [arguments]) once [id]'s views show some. */
    private fun shown(fragment: Fragment, arguments: Bundle, id: Int): List<String> {
        // Arguments are set before the transaction, because a fragment's arguments cannot be
        // changed once its state is saved.
        fragment.arguments = arguments
        // replace rather than add, so the fragment from an earlier call in the same test goes away
        // and only one screen is measured.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        fun texts(): List<String> {
            val view = fragment.requireView()
            // Measuring and laying out at 1000 by 1000 pixels makes lists create their rows, which
            // they do not do in a view that has never been laid out.
            MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY).let { view.measure(it, it) }
            view.layout(0, 0, 1000, 1000)
            return AppDriver.texts(view.findViewById(id))
        }
        // Waits for any text rather than a set count, so the result is whatever is shown once the
        // first data is bound.
        AppDriver.idleUntil { texts().isNotEmpty() }
        return texts()
    }

    /**
     * cinemaId is the argument key the show screens read for the venue.
     */
    private fun cinema(id: Int) = Bundle().apply { putInt("cinemaId", id) }

    /**
     * The date a given number of days from now, with the current time of day kept.
     */
    private fun day(plus: Int) = Calendar.getInstance().apply { add(Calendar.DATE, plus) }.time

    @Test
    fun showsOfACinemaAreListedOnceEachAndTheDetailShowsTheDescription() {
        val film = "Dolina Widawy. Rok nad rzeką"
        // The film shows at both cinemas and appears once in each list, even at 108, where it has
        // two showings today.
        assertEquals(listOf(film, "Ptaki łąk nad Widawą"), shown(ShowList(), cinema(108), R.id.list))
        assertEquals(listOf(film, "Bobry wracają"), shown(ShowList(), cinema(101), R.id.list))

        val detail = ShowDetail()
        assertEquals(listOf(film), shown(detail, Bundle().putItemId(601), R.id.show_title))
        // The description is read from the HTML last loaded into the WebView, through the
        // WebView's shadow.
        val description = shadowOf(detail.requireView().findViewById<WebView>(R.id.description_web_view)).lastLoadDataWithBaseURL.data
        assertTrue(description, "<p>Film przyrodniczy o rozlewiskach" in description)

        // Tapping the image must start an activity whose ids extra lists the single multimedia id
        // 504.
        detail.requireView().findViewById<View>(R.id.image).performClick()
        assertEquals(listOf(504), shadowOf(activity).nextStartedActivity.extras!!.ids)
    }

    @Test
    fun cinemaRepertoireShowsTheShowsHoursForSevenDaysFromToday() {
        // The repertoire needs both the cinema and the show id; its rows alternate between a day
        // label and that day's hours.
        val rows = shown(CinemaRepertoire(), cinema(108).putItemId(601), R.id.cinema_repertoire_days)
        val none = "Brak seansów"
        // Index i is the day offset from today, so the list reads: two showings today, one
        // tomorrow, one five days on, none on the other days. A day with two times joins them with
        // two spaces.
        assertEquals(listOf("10:00  18:00", "10:00", none, none, none, "18:00", none).withIndex()
            .flatMap { (i, hours) -> listOf(SimpleDateFormat("EEE dd.MM").format(day(i)), hours) }, rows)
    }

    @Test
    fun showsOfADayRunFromNowToMidnightInTimeOrder() {
        // The slug is the date part of the default date string, its first ten characters.
        fun slug(plus: Int) = day(plus).toDefaultString().substring(0, 10)
        val now = day(0).toDefaultString().substring(11)
        // Today's times at 108 (one at 23:59, so the list is never empty); yesterday's and tomorrow's are left out.
        val today = listOf("10:00 Dolina Widawy. Rok nad rzeką", "18:00 Dolina Widawy. Rok nad rzeką", "23:59 Ptaki łąk nad Widawą")
        // Times that have already passed are dropped by comparing HH:mm strings, which sort like
        // times; a showing at exactly now is kept.
        assertEquals(today.filter { it.take(5) >= now }, shown(ShowsOfADay(), cinema(108).putSlug(slug(0)), R.id.list))
        // With no cinemaId in the bundle, the day three days on gives the single 21:00 showing.
        assertEquals(listOf("21:00 Dolina Widawy. Rok nad rzeką"), shown(ShowsOfADay(), Bundle().putSlug(slug(3)), R.id.list))
    }

    companion object {
        /** Rows of one TextView (`show_title`), bound by [bind]. */
        fun <T> rows(bind: TextView.(T) -> Unit) = BaseViewHolderManager<T> { parent ->
            object : BaseViewHolder<T>(TextView(parent.context).apply { id = R.id.show_title }) {
                // itemView is always the TextView built above, so the cast holds and bind runs
                // with that TextView as receiver.
                override fun bind(position: Int, entity: T) = (itemView as TextView).bind(entity)
            }
        }
    }
}
