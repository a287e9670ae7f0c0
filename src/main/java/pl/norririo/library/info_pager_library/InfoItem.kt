package pl.norririo.library.info_pager_library

import androidx.annotation.DrawableRes

/**
 * One entry of an InfoPager: icon, label and value. Only an enabled (available) item reacts to a
 * tap, calling ctaClick with the entity given to InfoPager.setInfoItems.
 */
class InfoItem(
    @DrawableRes val drawableId: Int,
    val labelText: String,
    val valueText: String,
    enabled: Boolean,
    val ctaClick: (Any?) -> Any?
) {
    val available = enabled

    /** Icon shown while the item is pressed. */
    @DrawableRes
    var onClickedDrawableId = drawableId
        private set

    constructor(
        @DrawableRes drawableId: Int,
        title: String,
        subTitle: String,
        enabled: Boolean,
        onClick: (Any?) -> Any?,
        @DrawableRes onClickedDrawableId: Int
    ) : this(drawableId, title, subTitle, enabled, onClick) {
        this.onClickedDrawableId = onClickedDrawableId
    }
}
