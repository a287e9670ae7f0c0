/*
 * Checks the URL shapes UrlProvider builds under the content base URL for item pictures, category
 * icons and markers, and multimedia. It also checks that Multimedia.getUrl switches to a local
 * file path once an offline copy of the picture exists. The test sets the system property and the
 * application singletons before baseUrl is first read, then compares each URL with that base.
 */
package pl.norririo.framework.core_treespot_framework.imageManager

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.file.TreespotFileSettings
import pl.norririo.framework.treespot_database.TreespotDatabaseManager

@RunWith(RobolectricTestRunner::class)
class UrlProviderTest {

    @After
    fun stop() {
        // Clearing the property keeps it from reaching later tests that run in the same JVM.
        System.clearProperty("treespot.contentUrl")
    }

    @Test
    fun picturesComeFromTheContentServersMediaPathsOrTheirOfflineCopy() {
        System.setProperty("treespot.contentUrl", "http://127.0.0.1:1/")
        BaseTreespotApplication.manager = TreespotDatabaseManager
        BaseTreespotApplication.application = RuntimeEnvironment.getApplication()
        BaseTreespotApplication.fileSettings = TreespotFileSettings
        // The base URL is read once: whichever test asks first sets it.
        val base = UrlProvider.baseUrl

        // XXLARGE gives the big file name and MEDIUM gives medium, as the expected paths show.
        assertEquals(base + "media/photo/7/big.png", UrlProvider.getItemPictureUrl(7, ImageSize.XXLARGE))
        assertEquals(base + "media/category/3/icon-small.png", UrlProvider.getCategoryIconUrl(3))
        assertEquals(base + "media/category/3/marker-small.png", UrlProvider.getCategoryMarkerUrl(3))
        assertEquals(base + "media/get/505", UrlProvider.getMultimediaUrl(505))
        assertEquals(base + "media/photo/7/medium.png", Multimedia(7).getUrl(ImageSize.MEDIUM))

        // A single byte is written so that a file exists at the offline path for id 7 and size
        // MEDIUM; from then on getUrl returns that path instead of the server URL.
        val offline = offlinePicture(7, ImageSize.MEDIUM).apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }
        assertEquals(offline.path, Multimedia(7).getUrl(ImageSize.MEDIUM))
    }
}
