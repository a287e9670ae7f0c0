package pl.norririo.framework.treespot_framework.entities

import java.util.Date
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractItem

/** A place, article or event as its detail screen shows it. */
class Item(id: Int) : AbstractItem(id) {
    var phone: List<String> = emptyList()
    /** Addresses separated by "\n". */
    var www: String = ""
    var email: String = ""
    var postalCode: String = ""
    /** Event dates. */
    var dateStart: Date? = null
    var dateEnd: Date? = null
}
