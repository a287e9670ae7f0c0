package pl.norririo.framework.core_treespot_framework.tasks

/** What the global map does when started, as task keys of its Bundle (putTask). */
object GlobalMapTasks {
    const val SHOW_ALL_POIS = "SHOW_ALL_POIS"
    const val OBSERVE_SQL_SEGMENTS = "OBSERVE_SQL_SEGMENTS"
    const val ENABLE_POI_FILTER = "ENABLE_POI_FILTER"
    const val PREAPARE_GLOBAL_NAVIGATION_ROUTER = "PREAPARE_GLOBAL_NAVIGATION_ROUTER"
    const val PREAPARE_GLOBAL_GPX_ROUTER = "PREAPARE_GLOBAL_GPX_ROUTER"
    const val PUT_POIS_AS_SIMPLE_ITEMS = "PUT_POIS_AS_SIMPLE_ITEMS"
    const val LOAD_POIS_FROM_RAW_SQL = "LOAD_POIS_FROM_RAW_SQL"
}
