package pl.norririo.framework.treespot_framework.entities.abstractEntities.extensionValues

import java.util.Date
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.extensions.toTreespotDate

/** `item.date_modify`, as a converter put it into the custom attributes ("dateModify"). */
val AbstractSimpleItem.dateModify: Date?
    get() = customAttributes?.get("dateModify")?.toTreespotDate()
