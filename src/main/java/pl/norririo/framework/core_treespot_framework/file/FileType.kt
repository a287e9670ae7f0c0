package pl.norririo.framework.core_treespot_framework.file

/** The kinds of files the app keeps, each in its own [directoryName] of the app's files dir. */
enum class FileType(val directoryName: String) {
    AUDIO("audio"),
    GPX("gpx"),
    PHOTO("photos"),
    PANORAMA("panoramas"),
    /** The offline map layers' tiles (`<layer>/<z>/<x>/<y>.png`): the maps' offlineMapsPath. */
    OFFLINE_MAPS("offline_maps")
}
