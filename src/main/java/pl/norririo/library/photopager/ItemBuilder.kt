package pl.norririo.library.photopager

import android.os.Bundle

/** Builds an [ItemPager]; only the settings that were set go into its arguments. */
open class ItemBuilder {

    companion object {
        const val SCROLLABLE = "ItemBuilder.SCROLLABLE"
        const val SCROLL_INTERVAL = "ItemBuilder.SCROLL_INTERVAL"
    }

    protected val arguments = Bundle()

    /** Auto-scroll to the next page every [intervalMs] when [enabled]. */
    open fun setScrollable(enabled: Boolean, intervalMs: Long): ItemBuilder = apply {
        arguments.putBoolean(SCROLLABLE, enabled)
        arguments.putLong(SCROLL_INTERVAL, intervalMs)
    }

    open fun build(): ItemPager = withArguments(ItemPager())

    protected fun <T : ItemPager> withArguments(pager: T): T = pager.apply { arguments = Bundle(this@ItemBuilder.arguments) }
}
