package pl.norririo.framework.core_treespot_framework.navigationDrawer

import android.content.Context
import android.os.Bundle
import android.view.View

/** Leads from a screen to the application's sections. */
interface ProjectNavigator {

    /**
     * Binds the navigation entries (drawer, intro tiles) found in [activityView], a screen's root.
     * [clear] tells whether screens lie below this one in the task.
     */
    fun initTreespotViews(context: Context, activityView: View, clear: Boolean)

    /** Opens the section of [tag]. */
    operator fun invoke(context: Context, tag: ActionTag, bundle: Bundle? = null)
}
