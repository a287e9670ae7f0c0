package pl.norririo.framework.core_treespot_framework.imageManager

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import java.io.File

/** The content server's base URL, for UrlProvider. */
fun baseUrlInitializer(): String = BaseTreespotApplication.manager.baseUrl

/** Where the offline copy of picture [id] (a photo multimedia) at [size] is kept. */
fun offlinePicture(id: Int, size: ImageSize): File =
    BaseTreespotApplication.fileSettings.getFileProvider(FileType.PHOTO).file("$id-${size.text}.png")

/** Picture [id] at [size]: its offline copy when it was downloaded, else its URL. */
internal fun pictureSource(id: Int, size: ImageSize): String =
    offlinePicture(id, size).takeIf { it.exists() }?.path ?: UrlProvider.getItemPictureUrl(id, size)
