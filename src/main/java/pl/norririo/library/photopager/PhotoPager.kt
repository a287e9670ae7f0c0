/*
 * Fragment that shows photos either as a swipeable pager or, for a single photo, as one animated
 * Ken Burns image. Settings come from fragment arguments on first creation and from the
 * saved-state Bundle afterwards, while the photo list itself survives recreation through
 * SaveCache. Each public load or addToList call rewrites the shared files list, then defers
 * preparePager until the view is ready. preparePager sets up the layout and then either the
 * parallax view or a PhotoPagerPhotosAdapter.
 */
package pl.norririo.library.photopager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import androidx.core.content.ContextCompat
import pl.norririo.library.photo_utils_library.Photo
import pl.norririo.library.photopager.PagerBuilder.Companion.PARALLAX_DISABLED
import pl.norririo.library.photopager.PagerBuilder.Companion.PARALLAX_DURATION
import pl.norririo.library.photopager.PagerBuilder.Companion.PLACEHOLDER
import pl.norririo.library.photopager.PagerBuilder.Companion.SCALE_TYPE
import pl.norririo.library.photopager.PagerBuilder.Companion.ZOOM_ENABLED
import pl.norririo.library.photopager.model.SaveCache
import pl.norririo.library.photopager.parallax_library.KenBurnsView
import pl.norririo.library.photopager.parallax_library.RandomTransitionGenerator

class PhotoPager : ItemPager() {

    companion object {
        private val TAG = PhotoPager::class.java.simpleName
        private val SAVED_SCALE_TYPE = TAG+ "SAVED_SCALE_TYPE"
        private val SAVED_PLACEHOLDER = TAG + "SAVED_PLACEHOLDER"
        private val SAVED_ZOOM_ENABLED = TAG + "SAVED_ZOOM_ENABLED"
        private val SAVED_PARALLAX_DURATION = TAG + "SAVED_PARALLAX_DURATION"
        private val SAVED_PARALLAX_DISABLED = TAG + "SAVED_PARALLAX_DISABLED"
    }

    /**
     * When true, a single photo goes through the normal pager instead of the parallax view.
     */
    private var parallaxDisabled = false
    /**
     * Duration handed to RandomTransitionGenerator; 10000 is also the fallback when the argument
     * lookup yields null.
     */
    private var parallaxDuration = 10000L
    internal var photosSize = 0
    internal var placeHolderRes: Int? = null
    internal var zoomEnabled: Boolean = false
    /**
     * Shared by every load variant and by preparePager; it is cleared and refilled in place rather
     * than replaced.
     */
    internal var files: MutableList<Photo> = mutableListOf()
    internal var scaleType: ScaleType = ScaleType.CENTER_CROP

    /**
     * Saved state wins over arguments, since the arguments branch is skipped on recreation. Each
     * argument is read only if its key is present, so missing keys keep the field defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Photos are not stored in the Bundle; they come from the SaveCache filled in
            // onSaveInstanceState.
            files = SaveCache.fromCache.toMutableList()
            if (savedInstanceState.containsKey(SAVED_PLACEHOLDER)) {
                placeHolderRes = savedInstanceState.getInt(SAVED_PLACEHOLDER)
            }
            // The non-null cast relies on onSaveInstanceState always writing this key.
            scaleType = (savedInstanceState.getSerializable(SAVED_SCALE_TYPE) as ScaleType)
            zoomEnabled = savedInstanceState.getBoolean(SAVED_ZOOM_ENABLED)
            parallaxDuration = savedInstanceState.getLong(SAVED_PARALLAX_DURATION)
            parallaxDisabled = savedInstanceState.getBoolean(SAVED_PARALLAX_DISABLED)
        } else {
            if (arguments?.containsKey(PLACEHOLDER) == true) {
                placeHolderRes = arguments?.getInt(PLACEHOLDER)
            }
            if (arguments?.containsKey(SCALE_TYPE) == true) {
                scaleType = (arguments?.getSerializable(SCALE_TYPE) as ScaleType?) ?: ScaleType.CENTER_CROP
            }
            if (arguments?.containsKey(ZOOM_ENABLED) == true) {
                zoomEnabled = arguments?.getBoolean(ZOOM_ENABLED) ?: false
            }
            if (arguments?.containsKey(PARALLAX_DURATION) == true) {
                parallaxDuration = arguments?.getLong(PARALLAX_DURATION) ?: 10000L
            }
            if (arguments?.containsKey(PARALLAX_DISABLED) == true) {
                parallaxDisabled = arguments?.getBoolean(PARALLAX_DISABLED) ?: false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.photo_pager, container, false)
    }

    override fun handleViews() {
        super.handleViews()
        // Replaces the no-photo image only when a placeholder resource was supplied; otherwise the
        // layout's own drawable stays.
        placeHolderRes?.let {
            requireView().findViewById<ImageView>(R.id.no_photo)
                .setImageDrawable(ContextCompat.getDrawable(requireContext(), it))
        }
    }

    /**
     * Expects a non-empty list and uses only its first photo; the transition generator is set
     * before the image is loaded.
     */
    private fun prepareOnePhotoParallax(files: List<Photo>) {
        prepareParallaxTransition()
        val photo = files[0]
        photo.load(requireContext()).loadInto(requireView().findViewById<KenBurnsView>(R.id.parallax_image))
        // Clicks report position 0, the only photo shown.
        requireView().findViewById<KenBurnsView>(R.id.parallax_image).setOnClickListener { onItemClick?.invoke(0) }
    }

    private fun prepareParallaxTransition() {
        val generator = RandomTransitionGenerator(parallaxDuration, AccelerateDecelerateInterpolator())
        requireView().findViewById<KenBurnsView>(R.id.parallax_image).setTransitionGenerator(generator)
    }

    private fun preparePhotosPager(files: List<Photo>) {
        adapter = PhotoPagerPhotosAdapter(this, files, childFragmentManager)
        preparePagerListener(files.size)
        prepareScroller()
    }

    /**
     * Example: one photo with parallax enabled uses the Ken Burns view, while zero, two or more
     * photos, or one photo with parallax disabled, go to the adapter pager.
     */
    private fun preparePager(files: List<Photo>) {
        preparePagerLayout(files.size)
        if (files.size == 1 && !parallaxDisabled) {
            prepareOnePhotoParallax(files)
        } else {
            preparePhotosPager(files)
        }
    }

    /**
     * With zero photos the placeholder is shown and the parallax view hidden. With one photo, the
     * placeholder and the counter are hidden.
     */
    override fun preparePagerLayout(size: Int) {
        super.preparePagerLayout(size)
        photosSize = size
        if (photosSize == 0) {
            requireView().findViewById<ImageView>(R.id.no_photo).visibility = View.VISIBLE
            requireView().findViewById<KenBurnsView>(R.id.parallax_image).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.no_photo).visibility = View.GONE
        }
        if (photosSize == 1) {
            requireView().findViewById<ImageView>(R.id.no_photo).visibility = View.GONE
            counterView?.visibility = View.GONE
        }
    }

    /**
     * A null array clears the list and loads an empty pager, which shows the placeholder.
     */
    fun load(urls: Array<String>?) {
        files.clear()
        urls?.forEach {
            files.add(Photo.Url(it))
        }
        load()
    }

    fun load(res: IntArray?) {
        files.clear()
        res?.forEach {
            files.add(Photo.Resource(it))
        }
        load()
    }

    fun load(photos: List<Photo>) {
        files.clear()
        files.addAll(photos)
        load()
    }

    /**
     * Appends without clearing, then rebuilds the whole pager from the combined list.
     */
    fun addToList(photos: List<Photo>) {
        files.addAll(photos)
        load()
    }

    private fun load() {
        // Resets the stored position when the new list is shorter, e.g. index 5 with 3 files
        // becomes 0.
        if (files.size < index) {
            index = 0
        }
        // Deferred because preparePager calls requireView, which needs the view to exist.
        postOnViewReady(object : OnRunnable {
            override fun run() {
                preparePager(files)
            }
        })
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onCreate reads this cache back only when a saved Bundle is present.
        SaveCache.putToCache(files)
        placeHolderRes?.let {
            outState.putInt(SAVED_PLACEHOLDER, it)
        }
        outState.putSerializable(SAVED_SCALE_TYPE, scaleType)
        outState.putBoolean(SAVED_ZOOM_ENABLED, zoomEnabled)
        outState.putLong(SAVED_PARALLAX_DURATION, parallaxDuration)
        outState.putBoolean(SAVED_PARALLAX_DISABLED, parallaxDisabled)
    }
}
