package pl.norririo.framework.treespot_framework.navigationDrawer

import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag

/** The sections of a Treespot guide, opened through ProjectNavigator. */
object TreespotTags {
    val eventTag = ActionTag("eventTag")
    val tripTag = ActionTag("tripTag")
    val placeTag = ActionTag("placeTag")
    val settingsTag = ActionTag("settingsTag")
    val mapTag = ActionTag("mapTag")
    val plannerTag = ActionTag("plannerTag")
}
