package pl.norririo.treespot.application_settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.settings.AbstractSettingsFragment
import pl.norririo.library.view_utils_library.onClick

/** The framework's settings; the update button starts the background service with the checked tasks. */
class SettingsFragment : AbstractSettingsFragment() {

    override val backgroundTaskServiceClass: Class<*> = BaseTreespotApplication.settings.backgroundTaskServiceClass

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateButton?.onClick {
            val extras = Bundle()
            val tasks = gatherTaskKeys(extras, databaseCheckbox, photoCheckbox, mapCheckbox)
            // Run in the order gathered: the database first, the map last.
            tasks.forEachIndexed { index, task -> extras.putServiceTask(task, tasks.size - index) }
            if (tasks.isNotEmpty()) requireContext().startService(Intent(requireContext(), backgroundTaskServiceClass).putExtras(extras))
        }
    }
}
