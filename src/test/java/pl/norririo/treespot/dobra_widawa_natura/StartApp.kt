package pl.norririo.treespot.dobra_widawa_natura

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/**
 * The start command (see README): the manifest's launcher under Robolectric with the content
 * server stand-in, from the splash to the intro screen, printing what the intro shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val intro = AppDriver.launch()
        println("Content server stand-in: ${AppDriver.server.url}")
        val content = BaseTreespotApplication.manager.query(RawSql("SELECT type, count(*) FROM item GROUP BY type")).use {
            generateSequence { if (it.moveToNext()) "${it.getInt(1)} ${it.getString(0)}" else null }.joinToString()
        }
        println("Content database downloaded: $content")
        println("Screen: ${intro.javaClass.simpleName}")
        AppDriver.texts(intro.window.decorView).forEach { println("  $it") }
    }
}
