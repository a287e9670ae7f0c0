/* A stand-in for the content server (DatabaseSettings' treespotUrl), which can't be had here: a small
 * HTTP server on 127.0.0.1 that builds, per request, the content database dump, GPX routes, about
 * pages, generated media (solid PNGs, WAV tones) and map tiles from its own data file
 * (content-server/content.json on the class path). See stubs/content-server/README.md. */
package pl.norririo.stubs.contentserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.LocalDate
import java.util.Collections
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class ContentServer private constructor(port: Int) {

    private val content = ContentServer::class.java.getResourceAsStream("/content-server/content.json")!!
        .reader(Charsets.UTF_8).use { Gson().fromJson(it, Content::class.java) }
    private val categories = mutableListOf<PlacedCategory>().apply {
        fun place(category: Category, parent: PlacedCategory?, sequence: Int) {
            val placed = PlacedCategory(category, parent?.category?.id, sequence, category.type ?: parent!!.type)
            add(placed)
            category.children?.forEachIndexed { i, child -> place(child, placed, i + 1) }
        }
        content.categories.forEachIndexed { i, category -> place(category, null, i + 1) }
    }
    private val log = Collections.synchronizedList(mutableListOf<String>())
    private val executor = Executors.newCachedThreadPool { Thread(it, "content-server").apply { isDaemon = true } }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
        createContext("/") { handle(it) }
        setExecutor(this@ContentServer.executor)
        start()
    }

    /** The base URL, "http://127.0.0.1:PORT/". */
    val url = "http://127.0.0.1:${server.address.port}/"

    /** Every request asked so far (path and query, e.g. "/api/43/page/app-info?language=en"), in order. */
    val requests: List<String> get() = synchronized(log) { log.toList() }

    fun stop() {
        server.stop(0)
        executor.shutdown()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            log.add(exchange.requestURI.toString())
            val response = respond(exchange.requestURI.path.replace(Regex("/+"), "/").removePrefix("/"), exchange.requestURI.query)
            if (response == null) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                exchange.responseHeaders.add("Content-Type", response.first)
                exchange.sendResponseHeaders(200, response.second.size.toLong())
                exchange.responseBody.write(response.second)
            }
        } finally {
            exchange.close()
        }
    }

    private fun respond(path: String, query: String?): Pair<String, ByteArray>? {
        fun match(pattern: String) = Regex(pattern).matchEntire(path)?.groupValues
        mallMedia(path)?.let { return it }
        match("api/$API_VERSION/database")?.let {
            return "application/json; charset=utf-8" to Gson().toJson(mapOf("tables" to dump())).toByteArray()
        }
        match("api/$API_VERSION/gpx/(\\d+)\\.gpx")?.let { return gpx(it[1].toInt()) }
        match("api/$API_VERSION/page/([\\w-]+)")?.let { m ->
            val language = query?.split("&")?.firstOrNull { it.startsWith("language=") }?.substringAfter("=") ?: "pl"
            return page(m[1], language)
        }
        match("media/photo/(\\d+)/(\\w+)\\.png")?.let { m ->
            val (media, item) = media(m[1].toInt())?.takeIf { it.first.type == "PHOTO" || it.first.type == "PANORAMA" } ?: return null
            val width = size(m[2], PHOTO_WIDTHS) ?: return null
            return png(width, width * 3 / 4, shade(colour(item.categories.first())!!, media.id))
        }
        match("media/category/(\\d+)/(icon|marker)-(\\w+)\\.png")?.let { m ->
            val colour = colour(m[1].toInt()) ?: return null
            val side = size(m[3], ICON_SIZES) ?: return null
            return png(side, side, if (m[2] == "icon") colour else shade(colour, 3))
        }
        match("media/get/(\\d+)")?.let { m ->
            val (media, item) = media(m[1].toInt()) ?: return null
            val colour = shade(colour(item.categories.first())!!, media.id)
            return when (media.type) {
                "PHOTO" -> png(1024, 768, colour)
                "PANORAMA" -> png(2048, 1024, colour)
                "SOUND" -> wav(330.0 + 55 * (media.id % 8))
                else -> null
            }
        }
        match("tiles/(\\d+)/(\\d+)/(\\d+)\\.png")?.let { m ->
            val (z, x, y) = m.drop(1).map { it.toInt() }
            if (z > 22 || x >= 1 shl z || y >= 1 shl z) return null
            return png(256, 256, if ((x + y) % 2 == 0) 0xFFE6EFD8.toInt() else 0xFFD9E7C6.toInt())
        }
        return null
    }

    /** Every content table of the schema (planner excluded), built from the data. */
    private fun dump(): Map<String, Table> {
        val tables = LinkedHashMap<String, Table>()
        fun table(name: String, vararg columns: String) = Table(columns.toList()).also { tables[name] = it }
        val item = table("item", "id", "type", "category_id", "date_modify", "weight", "recommended", "latitude",
            "longitude", "city", "address", "postal_code", "phone", "email", "www", "has_photo", "photo_id",
            "distance", "duration", "difficulty")
        val itemTranslation = table("item_translation", "item_id", "language", "name", "description")
        val itemCategory = table("item_category", "item_id", "category_id")
        val event = table("event", "item_id", "date_start", "date_end")
        val category = table("category", "id", "parent_id", "sequence", "type", "public_app")
        val categoryTranslation = table("category_translation", "category_id", "language", "name")
        val multimedia = table("multimedia", "id", "item_id", "type", "role", "author", "ordinary", "data")
        val multimediaTranslation = table("multimedia_translation", "multimedia_id", "language", "title")
        val routeSegment = table("route_segment", "id", "color")
        val routePoint = table("route_point", "id", "segment_id", "latitude", "longitude", "elevation", "zoom")
        val tripSegment = table("trip_segment", "trip_id", "segment_id", "sequence", "reversed")
        val tripItem = table("trip_item", "trip_id", "item_id", "sequence")
        val paramValue = table("enum_param_value", "id", "param_id", "value")
        val paramValueTranslation = table("enum_param_value_translation", "value_id", "language", "name")
        val itemParam = table("item_param", "item_id", "param_id", "value_id")
        val segmentParam = table("segment_param", "segment_id", "param_id", "value_id")

        categories.forEach {
            category.add(it.category.id, it.parentId, it.sequence, it.type, 1)
            LANGUAGES.forEach { language -> categoryTranslation.add(it.category.id, language, it.category.name[language]) }
        }
        content.params.forEach { param ->
            param.values.forEach { value ->
                paramValue.add(value.id, param.id, value.value?.let(::argb))
                LANGUAGES.forEach { paramValueTranslation.add(value.id, it, value.name[it]) }
            }
        }
        var pointId = 0
        content.items.forEach { i ->
            val photo = i.media?.firstOrNull { it.type == "PHOTO" }
            val start = i.route?.first()
            item.add(i.id, i.type, i.categories.first(), i.modified, i.weight, if (i.recommended) 1 else 0,
                i.lat ?: start?.get(0), i.lon ?: start?.get(1), i.city, i.address, i.postalCode,
                i.phones?.joinToString("\n"), i.email, i.www?.joinToString("\n"), if (photo == null) 0 else 1, photo?.id,
                i.route?.let { (kilometres(it) * 10).roundToInt() / 10.0 }, i.duration, i.difficulty)
            LANGUAGES.forEach { itemTranslation.add(i.id, it, i.name[it], i.description[it]) }
            i.categories.forEach { itemCategory.add(i.id, it) }
            if (i.start != null) event.add(i.id, i.start, i.end)
            i.media?.forEachIndexed { n, m ->
                multimedia.add(m.id, i.id, m.type, m.role ?: "NORMAL", m.author, n, m.data)
                m.title?.let { title -> LANGUAGES.forEach { multimediaTranslation.add(m.id, it, title[it]) } }
            }
            i.community?.let { itemParam.add(i.id, COMMUNITY_PARAM, it) }
            i.route?.let { route ->
                // GPX mode: a trip's one segment has the trip's id.
                routeSegment.add(i.id, segmentColour(i))
                route.forEach { routePoint.add(++pointId, i.id, it[0], it[1], it[2], 0) }
                tripSegment.add(i.id, i.id, 0, 0)
                segmentParam.add(i.id, SEGMENT_COLOUR_PARAM, i.colour)
            }
            i.places?.forEachIndexed { n, place -> tripItem.add(i.id, place, n) }
        }

        // Repertoire: each show time is its `day` days after the dump's day (today), so the times stay current.
        val show = table("show", "id", "photo_id")
        val showTranslation = table("show_translation", "show_id", "language", "title", "description")
        val showTime = table("venue_show_time", "id", "show_id", "venue_id", "time")
        content.shows.forEach { s ->
            show.add(s.id, s.photo)
            LANGUAGES.forEach { showTranslation.add(s.id, it, s.title[it], s.description[it]) }
            s.times.forEach { showTime.add(showTime.rows.size + 1, s.id, it.venue, "${LocalDate.now().plusDays(it.day.toLong())} ${it.at}") }
        }
        mallTables(tables)
        return tables
    }

    /** The mall's tables, from the data's `mall`: an article's photo is its thumb. */
    private fun mallTables(tables: MutableMap<String, Table>) {
        fun table(name: String, vararg columns: String) = Table(columns.toList()).also { tables[name] = it }
        val storeCategory = table("store_category", "id", "name")
        val store = table("store", "id", "category_id", "name", "description", "level", "has_promotions", "logo",
            "thumb_id", "phone", "www")
        val article = table("article", "id", "store_id", "title", "content", "thumb_id", "photo_id", "date_add",
            "date_publish", "date_expire")
        val collection = table("collection", "id", "name")
        val changingRoomItem = table("changing_room_item", "id", "name", "photo_name", "price", "store_id", "collection_id")
        content.mall.storeCategories.forEach { storeCategory.add(it.id, it.name) }
        content.mall.stores.forEach {
            store.add(it.id, it.category, it.name, it.description, it.level, if (it.promotions) 1 else 0, it.logo, it.thumb, it.phone, it.www)
        }
        content.mall.articles.forEach {
            article.add(it.id, it.store, it.title, it.content, it.thumb, it.thumb, it.added, it.published, it.expires)
        }
        content.mall.collections.forEach { c ->
            collection.add(c.id, c.name)
            c.items.forEach { changingRoomItem.add(it.id, it.name, it.photo, it.price, it.store, c.id) }
        }
    }

    /** Store logos (`media/logo/{logo}`, 96×96) and the stores' and articles' photos by thumb id, as item photos are. */
    private fun mallMedia(path: String): Pair<String, ByteArray>? {
        Regex("media/logo/(.+)").matchEntire(path)?.let { m ->
            return if (content.mall.stores.any { it.logo == m.groupValues[1] }) png(96, 96, MALL_COLOUR) else null
        }
        val m = Regex("media/(?:photo/(\\d+)/(\\w+)\\.png|get/(\\d+))").matchEntire(path)?.groupValues ?: return null
        val id = (m[1] + m[3]).toInt()
        if (content.mall.stores.none { it.thumb == id } && content.mall.articles.none { it.thumb == id }) return null
        val width = if (m[2].isEmpty()) 1024 else size(m[2], PHOTO_WIDTHS) ?: return null
        return png(width, width * 3 / 4, shade(MALL_COLOUR, id))
    }

    private fun gpx(segmentId: Int): Pair<String, ByteArray>? {
        val route = content.items.firstOrNull { it.id == segmentId }?.route ?: return null
        val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            .append("<gpx version=\"1.1\" creator=\"content-server stand-in\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n")
            .append("<trk><trkseg>\n")
        route.forEach { xml.append("<trkpt lat=\"${it[0]}\" lon=\"${it[1]}\"><ele>${it[2]}</ele></trkpt>\n") }
        xml.append("</trkseg></trk>\n</gpx>\n")
        return "application/gpx+xml; charset=utf-8" to xml.toString().toByteArray()
    }

    private fun page(slug: String, language: String): Pair<String, ByteArray>? {
        val page = content.pages[slug] ?: return null
        val html = "<!DOCTYPE html>\n<html lang=\"$language\"><head><meta charset=\"utf-8\"><title>${page.title[language]}</title></head>" +
            "<body>${page.body[language].replace("{base}", url)}</body></html>\n"
        return "text/html; charset=utf-8" to html.toByteArray()
    }

    private fun media(id: Int) = content.items.asSequence()
        .flatMap { item -> item.media.orEmpty().asSequence().map { it to item } }
        .firstOrNull { it.first.id == id }

    private fun colour(categoryId: Int) = categories.firstOrNull { it.category.id == categoryId }?.let { argb(it.category.color) }

    private fun segmentColour(trip: Item) = content.params.first { it.id == SEGMENT_COLOUR_PARAM }
        .values.first { it.id == trip.colour }.value?.let(::argb)

    private class Table(val columns: List<String>) {
        val rows = mutableListOf<List<Any?>>()
        fun add(vararg values: Any?) {
            rows.add(values.toList())
        }
    }

    // The data file's form (Gson fills these; absent fields stay null, 0 or false).
    private class Text(val pl: String, val en: String) {
        operator fun get(language: String) = if (language == "en") en else pl
    }
    private class Category(val id: Int, val type: String?, val color: String, val name: Text, val children: List<Category>?)
    private class PlacedCategory(val category: Category, val parentId: Int?, val sequence: Int, val type: String)
    private class ParamValue(val id: Int, val value: String?, val name: Text)
    private class Param(val id: Int, val values: List<ParamValue>)
    private class Media(val id: Int, val type: String, val role: String?, val author: String?, val title: Text?, val data: String?)
    private class Item(
        val id: Int, val type: String, val categories: List<Int>, val modified: String?, val weight: Int,
        val recommended: Boolean, val lat: Double?, val lon: Double?, val city: String?, val address: String?,
        val postalCode: String?, val phones: List<String>?, val email: String?, val www: List<String>?,
        val community: Int?, val name: Text, val description: Text, val media: List<Media>?,
        val duration: Int?, val difficulty: Int?, val places: List<Int>?, val colour: Int?,
        val route: List<DoubleArray>?, val start: String?, val end: String?
    )
    private class Page(val title: Text, val body: Text)
    private class Content(val categories: List<Category>, val params: List<Param>, val items: List<Item>, val pages: Map<String, Page>,
        val mall: Mall, val shows: List<Show>)
    private class Mall(val storeCategories: List<StoreCategory>, val stores: List<Store>, val articles: List<Article>, val collections: List<Collection>) {
        class StoreCategory(val id: Int, val name: String)
        class Store(val id: Int, val category: Int, val name: String, val description: String, val level: Int, val promotions: Boolean,
            val logo: String, val thumb: Int, val phone: String?, val www: String?)
        class Article(val id: Int, val store: Int, val title: String, val content: String, val thumb: Int, val added: String,
            val published: String, val expires: String?)
        class WardrobeItem(val id: Int, val name: String, val photo: String, val price: Double, val store: Int)
        class Collection(val id: Int, val name: String, val items: List<WardrobeItem>)
    }
    private class ShowTime(val venue: Int, val day: Int, val at: String)
    private class Show(val id: Int, val photo: Int?, val title: Text, val description: Text, val times: List<ShowTime>)

    companion object {
        const val API_VERSION = 43
        private const val COMMUNITY_PARAM = 1
        private const val SEGMENT_COLOUR_PARAM = 2
        private const val MALL_COLOUR = 0xFF8E24AA.toInt()
        private val LANGUAGES = listOf("pl", "en")
        private val PHOTO_WIDTHS = mapOf("small" to 160, "medium" to 480, "big" to 1024)
        private val ICON_SIZES = mapOf("small" to 48, "medium" to 96, "big" to 192)

        /** Starts a server on 127.0.0.1 at [port] (0: any free port). */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0) = ContentServer(port)

        /** Command line: `ContentServer [port]`; prints the base URL and serves until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            println(start(args.firstOrNull()?.toInt() ?: 0).url)
            Thread.currentThread().join()
        }

        private fun argb(hex: String) = hex.removePrefix("#").padStart(8, 'F').toLong(16).toInt()

        /** A named size or a plain number of pixels. */
        private fun size(text: String, named: Map<String, Int>) = named[text] ?: text.toIntOrNull()?.takeIf { it in 1..4096 }

        /** The colour made lighter by a step from the id, so images of one kind are told apart. */
        private fun shade(argb: Int, id: Int): Int {
            val step = id % 4 * 16
            val channel = { shift: Int -> minOf(255, (argb shr shift and 0xFF) + step) shl shift }
            return (0xFF shl 24) or channel(16) or channel(8) or channel(0)
        }

        private fun png(width: Int, height: Int, argb: Int): Pair<String, ByteArray> {
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            image.setRGB(0, 0, width, height, IntArray(width * height) { argb }, 0, width)
            return "image/png" to ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }

        /** One second of a sine tone, 8 kHz, 16-bit mono PCM. */
        private fun wav(frequency: Double): Pair<String, ByteArray> {
            val rate = 8000
            val data = rate * 2
            val wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(data)
            for (n in 0 until rate) wav.putShort((sin(2 * PI * frequency * n / rate) * 8000).toInt().toShort())
            return "audio/wav" to wav.array()
        }

        private fun kilometres(route: List<DoubleArray>) = route.zipWithNext { a, b ->
            val (lat1, lat2) = Math.toRadians(a[0]) to Math.toRadians(b[0])
            val dLon = Math.toRadians(b[1] - a[1])
            val h = sin((lat2 - lat1) / 2).let { it * it } + cos(lat1) * cos(lat2) * sin(dLon / 2).let { it * it }
            2 * 6371.0 * asin(sqrt(h))
        }.sum()
    }
}
