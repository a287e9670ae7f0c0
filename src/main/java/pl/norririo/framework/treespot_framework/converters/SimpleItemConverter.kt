/*
 * Reads items using only the base item columns. It is open, so it can be subclassed.
 */
package pl.norririo.framework.treespot_framework.converters

import pl.norririo.framework.treespot_framework.entities.SimpleItem

open class SimpleItemConverter : BaseSimpleItemConverter<SimpleItem>() {
    override fun createInstance(id: Int) = SimpleItem(id)
}
