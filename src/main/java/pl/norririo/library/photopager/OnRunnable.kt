package pl.norririo.library.photopager

/** An action deferred by [ItemPager.postOnViewReady]. */
fun interface OnRunnable {
    fun run()
}
