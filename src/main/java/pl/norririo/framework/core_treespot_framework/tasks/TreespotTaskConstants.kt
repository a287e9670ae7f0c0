package pl.norririo.framework.core_treespot_framework.tasks

import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.util.Xml
import com.google.android.gms.maps.model.LatLngBounds
import org.xmlpull.v1.XmlPullParser
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.core_treespot_framework.imageManager.offlinePicture
import pl.norririo.framework.core_treespot_framework.router.RoutePoint
import pl.norririo.framework.core_treespot_framework.router.RouterStateGateway
import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment
import pl.norririo.framework.core_treespot_framework.router.tile.mercator
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.DefaultTreespotTileFactory
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.treespot.core_framework.router.Router
import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.math.floor

/** The background service's tasks: the content update and the downloads for offline use. */
object TreespotTaskConstants {

    val UPDATE_DATABASE_TASK: ServiceTask = task("UPDATE_DATABASE_TASK") { _, _ -> BaseTreespotApplication.manager.update() }

    /** Copies the GPX files bundled in the assets' gpx/ (if any) that are not there yet into the GPX files. */
    val LOAD_GPX_FILES: ServiceTask = task("LOAD_GPX_FILES") { context, _ ->
        val gpx = files(FileType.GPX).apply { mkdirs() }
        context.assets.list("gpx").orEmpty().filterNot { File(gpx, it).exists() }.forEach { name ->
            context.assets.open("gpx/$name").use { input -> File(gpx, name).outputStream().use { input.copyTo(it) } }
        }
    }

    /** The GPX file of each route segment of the database, from the content server. */
    val DOWNLOAD_GPX_TASK: ServiceTask = task("DOWNLOAD_GPX_TASK") { _, _ ->
        val manager = BaseTreespotApplication.manager
        query("SELECT id FROM route_segment") { it.getInt(0) }.forEach { id ->
            download("${manager.baseUrl}api/${manager.apiVersion}/gpx/$id.gpx", File(files(FileType.GPX), "$id.gpx"))
        }
    }

    /** Builds the router from the GPX files (a segment per file, coloured as in the database) and publishes it. */
    val CREATE_BASE_ROUTER_TASK: ServiceTask = task("CREATE_BASE_ROUTER_TASK") { _, _ ->
        val colors = query("SELECT id, color FROM route_segment") { it.getInt(0) to it.getIntOrNull(1) }.toMap()
        val segments = files(FileType.GPX).listFiles { file -> file.extension == "gpx" }.orEmpty().mapNotNull { file ->
            val id = file.nameWithoutExtension.toIntOrNull() ?: return@mapNotNull null
            readGpx(file, id).takeIf { it.isNotEmpty() }?.let { RouteSegment(id, it, colors[id] ?: Color.BLACK) }
        }
        RouterStateGateway.publish(Router(segments.sortedBy { it.id }))
    }

    /** Every photo at the settings' default size, kept where ImageManager looks first. */
    val DOWNLOAD_PICTURES_TASK: ServiceTask = task("DOWNLOAD_PICTURES_TASK") { _, _ ->
        val size = BaseTreespotApplication.settings.defaultPhotoSize
        multimediaIds(MultimediaType.PHOTO).forEach { download(UrlProvider.getItemPictureUrl(it, size), offlinePicture(it, size)) }
    }

    /** Every sound as `<audio>/<id>.mp3`, which the item screen plays instead of streaming. */
    val DOWNLOAD_AUDIO_TASK: ServiceTask = task("DOWNLOAD_AUDIO_TASK") { _, _ ->
        multimediaIds(MultimediaType.SOUND).forEach { download(UrlProvider.getMultimediaUrl(it), File(files(FileType.AUDIO), "$it.mp3")) }
    }

    /** Every panorama as `<panoramas>/<id>.png`. */
    val DOWNLOAD_PANORAMA_TASK: ServiceTask = task("DOWNLOAD_PANORAMA_TASK") { _, _ ->
        multimediaIds(MultimediaType.PANORAMA).forEach { download(UrlProvider.getMultimediaUrl(it), File(files(FileType.PANORAMA), "$it.png")) }
    }

    /**
     * The map tiles of the extras' "offlineMapsBounds" from "minOfflineMapsZoom" to "maxOfflineMapsZoom"
     * (the settings' when absent), into the maps' default layer under the offline maps path.
     */
    val DOWNLOAD_MAP_TASK: ServiceTask = task("DOWNLOAD_MAP_TASK") { context, extras ->
        val settings = BaseTreespotApplication.settings
        val bounds = extras.getParcelable<LatLngBounds>("offlineMapsBounds") ?: settings.offlineMapsBounds
        val layer = DefaultTreespotTileFactory(context, FileType.OFFLINE_MAPS.directoryName).createDefaultTile()
        val baseUrl = BaseTreespotApplication.manager.baseUrl
        for (zoom in extras.getInt("minOfflineMapsZoom", settings.minOfflineMapsZoom)..extras.getInt("maxOfflineMapsZoom", settings.maxOfflineMapsZoom)) {
            val n = 1 shl zoom
            fun tile(latitude: Double, longitude: Double) = mercator(latitude, longitude, n.toDouble())
                .let { (x, y) -> floor(x).toInt().coerceIn(0, n - 1) to floor(y).toInt().coerceIn(0, n - 1) }
            val (left, top) = tile(bounds.northeast.latitude, bounds.southwest.longitude)
            val (right, bottom) = tile(bounds.southwest.latitude, bounds.northeast.longitude)
            for (x in left..right) for (y in top..bottom) download("${baseUrl}tiles/$zoom/$x/$y.png", layer.file(x, y, zoom))
        }
    }

    private fun task(key: String, work: (Context, Bundle) -> Unit): ServiceTask = object : ServiceTask(key) {
        override fun run(context: Context, extras: Bundle) = work(context, extras)
    }

    private fun files(type: FileType): File = BaseTreespotApplication.fileSettings.getFileProvider(type).directory

    private fun <T> query(sql: String, vararg args: String, row: (Cursor) -> T): List<T> =
        BaseTreespotApplication.manager.query(RawSql(sql, args.toList()), row)

    private fun Cursor.getIntOrNull(index: Int): Int? = if (isNull(index)) null else getInt(index)

    private fun multimediaIds(type: MultimediaType): List<Int> =
        query("SELECT id FROM multimedia WHERE type = ?", type.name) { it.getInt(0) }

    /** Writes [url] to [file] through a ".part" file, so an interrupted download leaves no file. */
    internal fun download(url: String, file: File) {
        file.parentFile?.mkdirs()
        val part = File(file.path + ".part")
        URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
        if (!part.renameTo(file)) throw IOException("Cannot write $file")
    }

    /** The track points of a GPX file (`<trkpt lat lon><ele>`), as points of segment [segmentId]. */
    private fun readGpx(file: File, segmentId: Int): List<RoutePoint> = file.inputStream().use { input ->
        val parser = Xml.newPullParser().apply { setInput(input, null) }
        val points = mutableListOf<RoutePoint>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "trkpt" -> points += RoutePoint(
                    parser.getAttributeValue(null, "lat").toDouble(),
                    parser.getAttributeValue(null, "lon").toDouble(),
                    id = points.size, segmentId = segmentId
                )
                "ele" -> points.lastOrNull()?.elevation = parser.nextText().trim().toDouble()
            }
        }
        points
    }
}
