package pl.norririo.library.lists.recyclerView

/** Travels with each list to the adapter; SCROLL_TO_TOP scrolls the list to its first row once it is applied. */
enum class ScreenModelTag {
    EMPTY_TAG,
    SCROLL_TO_TOP
}
