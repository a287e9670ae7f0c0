package pl.norririo.framework.treespot_framework.taskFactories

/** What a trip's map does for each task of its Bundle. */
object RouterMapTaskFactory {

    /** Shows the trip of the Bundle's item id. */
    const val SELECT_TRIP_BY_ID = "SELECT_TRIP_BY_ID"
}
