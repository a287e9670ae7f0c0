package pl.norririo.framework.core_treespot_framework.navigationDrawer

/** Sections every Treespot application has, opened through ProjectNavigator. */
object ApplicationTags {
    val aboutAppTag = ActionTag("aboutAppTag")
    val policyPrivacyTag = ActionTag("policyPrivacyTag")
}
