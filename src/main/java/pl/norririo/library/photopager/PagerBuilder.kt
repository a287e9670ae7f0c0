package pl.norririo.library.photopager

/** Builds a [PhotoPager]. */
class PagerBuilder : ItemBuilder() {

    companion object {
        const val PLACEHOLDER = "PagerBuilder.PLACEHOLDER"
        const val SCALE_TYPE = "PagerBuilder.SCALE_TYPE"
        const val ZOOM_ENABLED = "PagerBuilder.ZOOM_ENABLED"
        const val PARALLAX_DURATION = "PagerBuilder.PARALLAX_DURATION"
        const val PARALLAX_DISABLED = "PagerBuilder.PARALLAX_DISABLED"
    }

    /** A disabled parallax shows a single photo as a still page instead of the Ken Burns animation. */
    fun setParallaxDisabled(disabled: Boolean): PagerBuilder = apply { arguments.putBoolean(PARALLAX_DISABLED, disabled) }

    override fun setScrollable(enabled: Boolean, intervalMs: Long): PagerBuilder = apply { super.setScrollable(enabled, intervalMs) }

    override fun build(): PhotoPager = withArguments(PhotoPager())
}
