package pl.norririo.framework.core.viewState

/** How much of a screen its main view (e.g. a map) takes, and whether its menu is open. */
enum class FullScreenState {
    OPEN_NORMAL,
    OPEN_WITHOUT_MENU,
    FULL_SCREEN
}
