/*
 * Shows a photo gallery built from the intent extras. On a fresh start a coroutine on the IO
 * dispatcher gathers the photos: from the configured photo item provider if there is one, or else
 * from each multimedia id plus an optional extra URL. It then switches to the main dispatcher,
 * installs the gallery fragment at the starting index and loads the list into it. The coroutine
 * runs under a Job that onDestroy cancels.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core.extensions.index
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_framework.extensions.ids
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.library.android_utils_library.URL
import pl.norririo.library.photo_gallery_library.PhotoGalleryBuilder
import pl.norririo.library.photo_gallery_library.PhotoItem
import pl.norririo.library.photo_utils_library.Photo

class TreespotGalleryActivity : AppCompatActivity(), CoroutineScope {

    private val job = Job()
    /**
     * Every launch here runs on the IO dispatcher by default, so cancelling job stops any load
     * still in progress.
     */
    override val coroutineContext: CoroutineContext = DispatcherProvider.io + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        // The extras bundle must be present, because `!!` throws here if it is missing.
        val url = intent.extras!!.URL
        val index = intent.extras!!.index
        val ids = intent.extras!!.ids

        val photoItemList = mutableListOf<PhotoItem>()

        val configurator = TreespotGalleryConfigurator.Reader(intent.extras)
        val photoItemProvider = configurator.photoItemProvider

        launch {
            // After recreation nothing is loaded or replaced, because the fragment manager
            // restores the existing gallery fragment.
            if (savedInstanceState != null) {
                return@launch
            }

            if(photoItemProvider == null) {
                // blockingGet waits on the IO thread for each record in turn, so the photos keep
                // the order of ids.
                ids.forEach { id ->
                    val multimedia = MultimediaRepository().loadMultimedia(id).blockingGet()
                    val photoItem = PhotoItem(
                        photo = Photo.Url(UrlProvider.getItemPictureUrl(id, ImageSize.XXLARGE)),
                        title = multimedia.title,
                        subtitle = multimedia.author
                    )
                    photoItemList.add(photoItem)
                }

                // The URL photo goes after all id-based photos. For example, ids [3, 7] plus a URL
                // give three items, with the URL at index 2.
                if(url.isNotEmpty()) {
                    val photoItem = PhotoItem(photo = Photo.Url(url))
                    photoItemList.add(photoItem)
                }
            } else {
                val itemList = photoItemProvider.loadPhotoItems()
                photoItemList.addAll(itemList)
            }

            withContext(DispatcherProvider.main) {
                val photoGallery = PhotoGalleryBuilder()
                    .setCurrentItem(index)
                    .build()

                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container, photoGallery)
                    .commitAllowingStateLoss()

                photoGallery.load(photoItemList)
            }
        }
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }
}
