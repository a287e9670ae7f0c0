package pl.norririo.framework.core.base

interface OnBackPressedListener {
    /** True when the back press was consumed. */
    fun onBackPressed(): Boolean
}
