package pl.norririo.treespot.application_basic.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.zxing.integration.android.IntentResult
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.qr_codes.QrListener
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.taskFactories.RouterMapTaskFactory
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.treespot.application_basic.screen.article.ArticleDetailActivity
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.trip.detail.TripDetailActivity

/**
 * A scanned code holding an item id opens that item's detail screen (of a place, trip or
 * article); one holding a web address opens it in the browser. Other codes are ignored.
 */
class CustomQrListener : QrListener {

    override fun obtainQrCode(activity: Activity, result: IntentResult?) {
        // A null result or null contents ends the handling here.
        val contents = result?.contents ?: return
        // Whitespace around an id is allowed, so " 42\n" opens item 42. The URL check uses the
        // untrimmed contents.
        val id = contents.trim().toIntOrNull()
        if (id != null) {
            openItem(activity, id)
        } else if (contents.startsWith("http://") || contents.startsWith("https://")) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(contents)))
        }
    }

    private fun openItem(activity: Activity, id: Int) {
        // The id is bound as a parameter. The type text in the first row must match an ItemType
        // constant name, because valueOf throws otherwise. With no row, the method returns without
        // opening anything. use closes the cursor in both cases.
        val type = BaseTreespotApplication.manager.query(RawSql("SELECT type FROM item WHERE id = ?", listOf("$id")))
            .use { if (it.moveToFirst()) ItemType.valueOf(it.getString(0)) else null } ?: return
        val bundle = Bundle().putItemId(id)
        val screen = when (type) {
            // Only a trip also puts the SELECT_TRIP_BY_ID task into the bundle. Every type other
            // than TRIP and ARTICLE opens ItemDetailActivity.
            ItemType.TRIP -> TripDetailActivity::class.java.also { bundle.putTask(RouterMapTaskFactory.SELECT_TRIP_BY_ID) }
            ItemType.ARTICLE -> ArticleDetailActivity::class.java
            else -> ItemDetailActivity::class.java
        }
        activity.startWithBundle(bundle, screen)
    }
}
