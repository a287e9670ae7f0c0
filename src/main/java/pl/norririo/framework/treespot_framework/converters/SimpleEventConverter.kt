/*
 * Reads events using only the base item columns, with no fields of its own.
 */
package pl.norririo.framework.treespot_framework.converters

import pl.norririo.framework.treespot_framework.entities.SimpleEvent

class SimpleEventConverter : BaseSimpleItemConverter<SimpleEvent>() {
    override fun createInstance(id: Int) = SimpleEvent(id)
}
