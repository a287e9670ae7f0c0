package pl.norririo.framework.treespot_framework.backgroundTasks

import android.content.Context
import android.os.Bundle
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.core_treespot_framework.imageManager.offlinePicture
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/** Keeps the pictures the list and intro pages show, so that they show offline too. */
class PageImageDownloadTask {

    companion object {

        /**
         * Downloads the main photo of every item, at the size the pages load it, to where the
         * image manager looks first; photos kept already are skipped.
         */
        class PageImageTask : ServiceTask("PAGE_IMAGE_TASK") {

            override fun run(context: Context, extras: Bundle) {
                val size = BaseTreespotApplication.settings.defaultPhotoSize
                val sql = RawSql("SELECT DISTINCT photo_id FROM item WHERE has_photo = 1 AND photo_id IS NOT NULL")
                val ids = BaseTreespotApplication.manager.query(sql) { it.getInt(0) }
                ids.map { it to offlinePicture(it, size) }.filterNot { it.second.exists() }.forEach { (id, file) ->
                    TreespotTaskConstants.download(UrlProvider.getItemPictureUrl(id, size), file)
                }
            }
        }
    }
}
