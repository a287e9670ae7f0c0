package pl.norririo.framework.core_treespot_framework.extensions

import android.os.Bundle

private const val ITEM_ID = "itemId"

/** The item a screen shows, read back by [itemId] (and by ArgumentProcessorFragment). */
fun Bundle.putItemId(id: Int): Bundle = apply { putInt(ITEM_ID, id) }

/** The item id put by [putItemId]; 0 when there is none. */
val Bundle?.itemId: Int get() = this?.getInt(ITEM_ID) ?: 0
