/*
 * An article entity whose id goes to the Entity base; all other fields are mutable and default to
 * zero, minus one, empty text or null.
 */
package pl.norririo.framework.mall_framework.entity

import java.util.Date

import pl.norririo.library.baseEntity.Entity

data class Article (
        override val id: Int,
        var thumbId: Int = 0,
        var title: String = "",
        var content: String = "",
        var dateAdd: Date? = null,
        var datePublish: Date? = null,
        var dateExpire : Date? = null,
        var photoId: Int = -1,
        var storeId : Int = -1,
        var storeName: String = ""
) : Entity(id)
