package pl.norririo.framework.core_database.configuration

/** GPX: each trip is its own track (segment id = trip id); NAVIGATION: trips share routable segments. */
enum class RouterType {
    GPX, NAVIGATION, NONE;

    fun isOn(): Boolean = this != NONE
}
