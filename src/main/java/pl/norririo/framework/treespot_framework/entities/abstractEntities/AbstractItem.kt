package pl.norririo.framework.treespot_framework.entities.abstractEntities

import pl.norririo.framework.core_treespot_framework.entities.Multimedia

/** An item as its detail screen shows it. */
abstract class AbstractItem(id: Int) : AbstractSimpleItem(id) {
    /** HTML. */
    var description: String = ""
    /** Filled by the detail screen from the multimedia repository. */
    var multimediaList: List<Multimedia> = emptyList()
}
