package pl.norririo.framework.mall_framework.entity.wardrobe

import pl.norririo.library.baseEntity.Entity

/** A collection of clothes in the wardrobe. */
data class WardrobeCollection(override val id: Int, var name: String = "") : Entity(id)
