package pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show

import java.util.Date
import pl.norririo.library.baseEntity.Entity

/** One time of a show at a venue (an item, e.g. a cinema); the id is the time's own. */
data class VenueWithShow(
    override val id: Int,
    var time: Date? = null,
    var showId: Int = 0,
    var showTitle: String = "",
    var venueId: Int = 0,
    var venueName: String = ""
) : Entity(id)
