package pl.norririo.framework.treespot_framework.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.types.CategoryType

/** Opens [activity] (a detail screen) for the item. */
fun Context?.startWithItemId(itemId: Int, activity: Class<out Activity>) = startWithBundle(Bundle().putItemId(itemId), activity)

/** Opens [activity] (a list or category screen) for the kind of items. */
fun Context.startWithCategoryType(type: CategoryType, activity: Class<out Activity>) =
    startWithBundle(Bundle().putCategoryType(type), activity)

/** Offers the item's name and town to the apps that share text. */
fun Context.shareItem(id: Int, name: String, city: String) {
    val text = listOf(name, city).filter { it.isNotBlank() }.joinToString(", ")
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, name).putExtra(Intent.EXTRA_TEXT, text)
        .putExtras(Bundle().putItemId(id))
    startWithDefaultAnimation(Intent.createChooser(send, name))
}
