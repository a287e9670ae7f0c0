package pl.norririo.framework.mall_framework.entity

import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.library.baseEntity.Entity

/** A shop of the mall: [level] is its floor, [logo] the name of its logo file on the content server. */
data class Store(
        override val id: Int,
        var name: String = "",
        var description: String = "",
        var level: Int = 0,
        var hasPromotions: Boolean = false,
        var logo: String = "",
        var thumbId: Int = 0,
        var phone: String = "",
        var www: String = ""
) : Entity(id) {

    fun getLogoUrl() = "${UrlProvider.baseUrl}media/logo/$logo"
}
