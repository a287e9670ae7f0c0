package pl.norririo.stubs.contentserver

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

class ContentServerTest {

    @Test
    fun servesTheSchemasContentTablesAGpxRouteSizedPhotosAnd404s() {
        val server = ContentServer.start()
        fun get(path: String): Pair<Int, ByteArray> {
            val connection = URL(server.url + path).openConnection() as HttpURLConnection
            val code = connection.responseCode
            return code to if (code == 200) connection.inputStream.readBytes() else ByteArray(0)
        }
        try {
            val tables = JsonParser().parse(String(get("api/43/database").second)).asJsonObject["tables"].asJsonObject
            val schema = Regex("CREATE TABLE (\\w+) \\(([^;]*)\\);")
                .findAll(File("../src/main/assets/treespot_schema.sql").readText())
                .associate { it.groupValues[1] to Regex("(\\w+) (?:INTEGER|TEXT|REAL)").findAll(it.groupValues[2]).map { c -> c.groupValues[1] }.toSet() }
            assertEquals(schema.keys - "planner", tables.keySet())
            val rows = tables.entrySet().associate { (name, table) ->
                val columns = table.asJsonObject["columns"].asJsonArray.map { it.asString }
                assertEquals(name, schema[name], columns.toSet())
                name to table.asJsonObject["rows"].asJsonArray.map { row -> columns.zip(row.asJsonArray).toMap() }
            }
            assertTrue(rows.getValue("category").any { it["id"]!!.asInt == 75 && it["type"]!!.asString == "ARTICLE" })
            assertEquals("Przystań kajakowa w Łozinie", rows.getValue("item_translation")
                .first { it["item_id"]!!.asInt == 105 && it["language"]!!.asString == "pl" }["name"]!!.asString)

            val points = rows.getValue("route_point").count { it["segment_id"]!!.asInt == 201 }
            assertEquals(points, Regex("<trkpt lat=").findAll(String(get("api/43/gpx/201.gpx").second)).count())

            val photo = ImageIO.read(get("media/photo/501/200.png").second.inputStream())
            assertEquals(200 to 150, photo.width to photo.height)
            listOf("api/42/database", "media/photo/9999/small.png", "api/43/gpx/101.gpx").forEach { assertEquals(it, 404, get(it).first) }
            assertTrue("/api/43/gpx/201.gpx" in server.requests)
        } finally {
            server.stop()
        }
    }
}
