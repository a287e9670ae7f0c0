/*
 * Configures routing to use the GPX router type, along with a segment colour parameter and the
 * selected trip's width and colour.
 */
package pl.norririo.treespot.dobra_widawa_natura

import pl.norririo.framework.core_database.configuration.AbstractRouterSettings
import pl.norririo.framework.core_database.configuration.RouterType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

object RouterSettings : AbstractRouterSettings() {

    override val routerType: RouterType = RouterType.GPX
    override var segmentColorParamId: Int = 2
    override var selectedTripWidth: Float = 1.0f
    /**
     * Resolved from resources on the first read and cached afterwards, so the application must
     * already be available by then.
     */
    override val selectedTripColor: Int by lazy { BaseTreespotApplication.getColor(R.color.cape_palliser) }

}
