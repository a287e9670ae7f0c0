package pl.norririo.framework.treespot_framework.planner

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.google.android.material.snackbar.Snackbar
import pl.norririo.framework.treespot_framework.R

/** Tells, on the screen of [context]'s activity, that an item went into or out of the planner. */
class PlannerSnackbar(private val context: Context) {

    /** [action] opens the planner. */
    fun showAdded(action: () -> Unit) =
        make(R.string.planner_snackbar_added).setAction(R.string.planner_snackbar_show) { action() }.show()

    fun showRemoved() = make(R.string.planner_snackbar_removed).show()

    private fun make(text: Int): Snackbar {
        val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().first()
        return Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
    }
}
