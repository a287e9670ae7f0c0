/*
 * Shows the list of shows for one day, optionally limited to one venue, by building a query and
 * handing it to a subclass-supplied view model. The fragment reads a date and a venue id from its
 * arguments in loadEntities, adds time and venue filters to the given builder, and passes it to
 * the view model. The list and its loading state are both read from the view model's single
 * venue-show-time emitter.
 */
package pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.show_per_day

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable

import java.util.Calendar
import java.util.Date

import pl.norririo.framework.core_treespot_framework.list.AbstractBasicListFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.AbstractShowsPerDayViewModel
import pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.VenueWithShow
import pl.norririo.framework.treespot_database.sqlBuilder.repertoire.VenueShowTimeSqlBuilder
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.extensions.cinemaId
import pl.norririo.framework.treespot_framework.extensions.slug
import pl.norririo.framework.treespot_framework.extensions.toTreespotDate
import pl.norririo.library.android_utils_library.isToday
import pl.norririo.library.android_utils_library.toDefaultString
import pl.norririo.library.state.ResponseState

abstract class AbstractShowPerDayFragment : AbstractBasicListFragment<VenueWithShow, VenueShowTimeSqlBuilder>() {

    override val reloadOnResume = false

    override val layoutId = R.layout.fragment_shows_per_day_list

    /**
     * The starting query takes every row, ordered by show time with the earliest first.
     */
    override val defaultSqlBuilder = VenueShowTimeSqlBuilder()
        .withAll()
        .sortByTime { ascending() }

    /**
     * Lazy, because viewModel is an abstract property set in a subclass and would not yet be
     * initialised while this base class is being constructed.
     */
    override val listEmitter: Observable<out ListScreenModel<VenueWithShow>> by lazy { viewModel.venueShowTimeListModelEmitter }

    /**
     * Each emitted list model is reduced to its state, so list and state always come from the same
     * emission.
     */
    override val stateEmitter: Observable<ResponseState> by lazy {
        viewModel
            .venueShowTimeListModelEmitter
            .map { it.state }
    }

    override val swipeHandler: ItemTouchHelper.SimpleCallback by lazy {
        // Zero drag and swipe flags disable both gestures, so the empty overrides are never put to
        // use.
        object : ItemTouchHelper.SimpleCallback(0, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        }
    }

    abstract val viewModel: AbstractShowsPerDayViewModel

    override fun loadEntities(sqlBuilder: VenueShowTimeSqlBuilder) {

        // A null date, from missing arguments or an unparsed slug, leaves the query without a time
        // filter.
        val date = arguments?.slug?.toTreespotDate()

        // If the slug is today and it is 14:37, the range runs from 14:37 to 23:59; for any other
        // day it runs from 00:00 to 23:59.
        val changedSqlBuilder = date?.run {
            val start = Calendar.getInstance().apply {
                time = this@run
                // For today only shows from the current time onwards are listed
                if (isToday) {
                    val now = Date()
                    set(Calendar.HOUR_OF_DAY, now.hours)
                    set(Calendar.MINUTE, now.minutes)
                } else {
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                }
            }
            val end = Calendar.getInstance().apply {
                time = this@run
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
            }
            val startTime = start.time.toDefaultString()
            val endTime = end.time.toDefaultString()
            sqlBuilder.filterByTime { between(startTime, endTime) }
        } ?: sqlBuilder

        // A venue id of 0 or null means no venue filter.
        val sbWithVenueFilter =
            arguments?.cinemaId.takeIf { it != 0 }
                ?.run { changedSqlBuilder.filterByVenueItemId { equal(this@run) } }
                ?: changedSqlBuilder

        viewModel.loadVenueShowTimeList(sbWithVenueFilter)
    }

}
