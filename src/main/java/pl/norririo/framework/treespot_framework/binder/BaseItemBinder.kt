/*
 * Binds an AbstractSimpleItem's name, address, image, category icon and distance-from-user text
 * into views that are looked up once from itemView, and can also put a photo pager fragment into a
 * container view. Each view lookup may return null, so a layout can leave out any of these ids and
 * the matching setter then does nothing. bind passes the entity to one overridable setter per
 * field. rebindDinstanceFromUser can be called again later to refresh only the distance text.
 * Subclasses customise the output by overriding the setters or the color hook.
 */
package pl.norririo.framework.treespot_framework.binder

import android.location.Location
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import pl.norririo.framework.core.extensions.assureFactorySetOrSetDefault
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractItem
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.photo_utils_library.Photo
import pl.norririo.library.photopager.PagerBuilder
import pl.norririo.library.photopager.PhotoPager
import pl.norririo.library.view_utils_library.setImageResource as setImageResourceExt
import pl.norririo.library.view_utils_library.setTextColor as setTextColorExt

open class BaseItemBinder<T : AbstractSimpleItem> constructor(
        val itemView: View,
        val hidePagerWhenNoPhoto: Boolean = true,
        nameId: Int = R.id.item_name,
        imageId: Int = R.id.item_image,
        addressId: Int = R.id.item_address,
        categoryIconId: Int = R.id.item_category_icon,
        distanceTextSwitcherId: Int = R.id.item_distance_from_user_switcher,
        distanceTextViewId: Int = R.id.item_distance_from_user,
        itemDistanceIcon: Int = R.id.item_distance_from_user_icon,
        private val itemPhotoContainer: Int = R.id.item_photo_pager_container
) {

    /**
     * findViewById returns null when the layout lacks the id, and every setter below uses safe
     * calls, so a missing view is simply skipped.
     */
    val nameTextView: TextView? = itemView.findViewById(nameId)
    val placeImageView: ImageView? = itemView.findViewById(imageId)
    val addrestTextView: TextView? = itemView.findViewById(addressId)
    val categoryIconImageView: ImageView? = itemView.findViewById(categoryIconId)
    val distanceFromUserTextViewSwitcher: TextSwitcher? = itemView.findViewById(distanceTextSwitcherId)
    val distanceFromUserTextView: TextView? = itemView.findViewById(distanceTextViewId)
    val distanceFromUserIcon: ImageView? = itemView.findViewById(itemDistanceIcon)

    /**
     * Resolved at construction from the application-wide context; setDistanceFromUser applies it
     * to the plain TextView and, through the default customizeDistanceFromUser, to both switcher
     * children.
     */
    open var defaultDistanceFromUserTextColor: Int = ContextCompat.getColor(BaseTreespotApplication.application, R.color.secondAccentColor)

    /**
     * Called by setDistanceFromUser for each of the two TextSwitcher children; override to style
     * them differently from the plain TextView.
     */
    open fun customizeDistanceFromUser(textView: TextView) {
        textView.setTextColorExt(defaultDistanceFromUserTextColor)
    }

    open fun bind(entity: T) {
        setItemName(nameTextView, entity)
        setItemAddress(addrestTextView, entity)
        setItemImage(placeImageView, entity)
        setItemCategoryIcon(categoryIconImageView, entity)
        setDistanceFromUser(distanceFromUserTextView, distanceFromUserTextViewSwitcher, entity)
    }

    /**
     * Does nothing here, so a new location changes no views unless a subclass overrides this.
     */
    open fun rebindOnNewLocation(location: Location) {}

    open fun rebindDinstanceFromUser(distanceFromUser: String) {
        distanceFromUserTextViewSwitcher?.apply {
            // TextSwitcher.setText writes into the switcher's child views, so a factory has to be
            // in place before the text is set.
            assureFactorySetOrSetDefault()
            // An empty string means no distance is known: the text is cleared and the views are
            // made INVISIBLE, which keeps their layout space, unlike GONE.
            if (distanceFromUser.isNotEmpty()) {
                setText(distanceFromUser)
                visibility = View.VISIBLE
                distanceFromUserIcon?.visibility = View.VISIBLE
            } else {
                setText("")
                visibility = View.INVISIBLE
                distanceFromUserIcon?.visibility = View.INVISIBLE
            }
        }
        // When the layout has both the switcher and the plain TextView, both are updated, and the
        // shared icon's visibility is set twice.
        distanceFromUserTextView?.apply {
            if (distanceFromUser.isNotEmpty()) {
                setText(distanceFromUser)
                visibility = View.VISIBLE
                distanceFromUserIcon?.visibility = View.VISIBLE
            } else {
                setText("")
                visibility = View.INVISIBLE
                distanceFromUserIcon?.visibility = View.INVISIBLE
            }
        }
    }

    open fun setDistanceFromUser(distanceFromUserTextView: TextView?,
                                 distanceFromUserTextViewSwitcher: TextSwitcher?,
                                 entity: T) {
        // The text and visibility are set first, and the colors are applied after that.
        rebindDinstanceFromUser(entity.distanceFromUser)
        distanceFromUserTextView?.setTextColorExt(defaultDistanceFromUserTextColor)
        // The casts require the switcher to hold TextViews at child indices 0 and 1; a missing
        // child or a different view type throws here.
        distanceFromUserTextViewSwitcher?.apply {
            (getChildAt(0) as TextView).apply {
                customizeDistanceFromUser(this)
            }
            (getChildAt(1) as TextView).apply {
                customizeDistanceFromUser(this)
            }
        }
    }

    open fun setItemCategoryIcon(categoryIconImageView: ImageView?, entity: T) {
        categoryIconImageView?.apply { BaseTreespotApplication.imageManager.loadCategoryIcon(entity.categoryId, this) }
    }

    open fun setItemImage(itemImageView: ImageView?, entity: T) {
        itemImageView?.apply {
            // Items without a photo get settings.errorDrawable and no image load is started.
            if (entity.hasPhoto) {
                BaseTreespotApplication.imageManager.loadItemPicture(entity.photoId, this, BaseTreespotApplication.settings.defaultPhotoSize)
            } else {
                setImageResourceExt(BaseTreespotApplication.settings.errorDrawable)
            }
        }
    }

    open fun setItemAddress(addrestTextView: TextView?, entity: T) {
        addrestTextView?.apply { text = entity.address }
    }

    open fun setItemName(nameTextView: TextView?, entity: T) {
        nameTextView?.apply { text = entity.name }
    }

    open fun onPhotoClick(index: Int) {
    }

    /**
     * Returns null when the container id is not in itemView. Otherwise it builds a pager, fills it
     * only for AbstractItem entities, attaches onItemClick, and puts the pager into the container
     * as a fragment. Only a null urls argument falls back to preparePhotoPagerUrls; an empty list
     * passed in is treated as having no photos. With no photos, the container is set to GONE when
     * hidePagerWhenNoPhoto is true, and the pager is still added to it. When the flag is false,
     * the pager shows the no_photo drawable instead.
     */
    @Throws(NoSuchFieldException::class)
    open fun setItemPhotoPager(
            entity: T,
            fragmentManager: FragmentManager,
            urls: List<Photo>? = null,
            pagerBuilder: PagerBuilder = PagerBuilder(),
            onItemClick: (index: Int) -> Unit
    ): PhotoPager? {
        var pager: PhotoPager? = null
        itemView.findViewById<FrameLayout>(itemPhotoContainer)?.apply {
            pager = pagerBuilder.build()
            // For entities that are not AbstractItem, nothing is loaded into the pager, but it is
            // still added to the container.
            if (entity is AbstractItem) {
                (urls ?: preparePhotoPagerUrls(entity))
                        .takeIf { it.isNotEmpty() }
                        ?.apply {
                            pager?.load(this)
                        } ?: if (hidePagerWhenNoPhoto) {
                    visibility = View.GONE
                } else {
                    pager?.load(intArrayOf(R.drawable.no_photo))
                }
            }
            pager?.setOnItemClick(onItemClick)
            // The cast throws if the built PhotoPager is not a Fragment. commitAllowingStateLoss
            // does not throw after the host's state is saved, but the change may be lost on
            // restore.
            pager?.also {
                (fragmentManager
                        .beginTransaction()
                        .replace(itemPhotoContainer, it as Fragment))
                        .commitAllowingStateLoss()
            }
        }

        return pager
    }

    /**
     * Keeps only photo entries with the normal role and turns each into a URL at the default size.
     * For example, two photos plus one video in multimediaList give a list of two Photo.Url
     * values.
     */
    open fun preparePhotoPagerUrls(item: AbstractItem): List<Photo> {
        val photoSize = BaseTreespotApplication.settings.defaultPhotoSize
        return item.multimediaList
                .filter {
                    it.isPhoto && it.isNormalRole
                }
                .map {
                    Photo.Url(it.getUrl(photoSize))
                }
    }

}
