package pl.norririo.framework.treespot_framework.entities

import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/** An event in a list. */
class SimpleEvent(id: Int) : AbstractSimpleItem(id)
