package pl.norririo.framework.mall_framework.entity.wardrobe

import pl.norririo.library.baseEntity.Entity

/** A piece of clothing to try on: its photo file, price, the store selling it and its collection. */
data class WardrobeItem(
        override val id: Int,
        var name: String = "",
        var photoName: String = "",
        var price: Double = 0.0,
        var storeId: Int = 0,
        var collectionId: Int = 0
) : Entity(id)
