/*
 * A store category entity holding its id and display name.
 */
package pl.norririo.framework.mall_framework.entity

import pl.norririo.library.baseEntity.Entity

data class StoreCategory(override val id: Int, var name: String = "") : Entity(id)
