/*
 * Turns VenueShowTimeSqlBuilder queries into VenueWithShow entities. A builder pushed to either
 * relay goes to the shared converter, which answers with a list model (loadList) or a single
 * response (loadFirst). The converter's column list follows what VenueShowTimeSqlBuilder.withAll
 * selects, in the same order, because convert reads each value by its position in that list.
 */
package pl.norririo.framework.repertoire_framework.repository

import android.database.Cursor
import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.VenueWithShow
import pl.norririo.framework.treespot_database.sqlBuilder.repertoire.VenueShowTimeSqlBuilder
import pl.norririo.framework.treespot_framework.converters.int
import pl.norririo.framework.treespot_framework.converters.string
import pl.norririo.framework.treespot_framework.extensions.toTreespotDate
import pl.norririo.library.state.ResponseModel

/** Show times of the VenueShowTimeSqlBuilders pushed; each query runs when its builder is pushed (again). */
class VenueShowTimeRepository {

    /**
     * One converter backs both relays, so list and single results are filled by the same column
     * mapping.
     */
    private val converter = VenueWithShowConverter()

    val venueShowTimeListCreator = BiRxRelay<VenueShowTimeSqlBuilder, ListScreenModel<VenueWithShow>> { converter.loadList(it) }

    val venueShowTimeCreator = BiRxRelay<VenueShowTimeSqlBuilder, ResponseModel<VenueWithShow>> { converter.loadFirst(it) }

    private class VenueWithShowConverter : ConverterImpl<VenueWithShow>() {
        override fun getColumns(): MutableList<String> = mutableListOf("venue_show_time.time",
            "venue_show_time.show_id", "venue_show_time.venue_id", "show_translation.title", "item_translation.name")

        /**
         * Reads each value by its position in getColumns. A column the query did not select, or a
         * NULL, gives a null time, an id of 0 or an empty string. Returns 5, the count of columns
         * used.
         */
        override fun convert(cursor: Cursor, entity: VenueWithShow): Int {
            entity.time = string(cursor, 0)?.toTreespotDate()
            entity.showId = int(cursor, 1) ?: 0
            entity.venueId = int(cursor, 2) ?: 0
            entity.showTitle = string(cursor, 3).orEmpty()
            entity.venueName = string(cursor, 4).orEmpty()
            return 5
        }

        override fun createInstance(id: Int) = VenueWithShow(id)
    }
}
