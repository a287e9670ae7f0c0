package pl.norririo.framework.treespot_framework.defaultScreenImplementation.settings

import android.widget.TextView
import com.dd.processbutton.iml.ActionProcessButton
import io.reactivex.functions.Consumer
import java.util.Date
import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.framework.core.taskSystem.TaskEmitter.ServiceState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.R
import pl.norririo.library.android_utils_library.toDefaultString

/**
 * Shows the background service's state on the settings' update button: disabled, with the share
 * of the run's tasks done, while it runs; plain and enabled otherwise. When a run finishes, the
 * fragment shows the new last update date.
 */
class UpdateButtonConsumer(
    private val button: ActionProcessButton,
    private val fragment: AbstractSettingsFragment
) : Consumer<ServiceState> {

    init {
        button.setMode(ActionProcessButton.Mode.PROGRESS)
    }

    override fun accept(state: ServiceState) {
        val running = state as? ServiceState.Running
        button.isEnabled = running == null
        // 1 to 99 show progress; 0 is the plain button (100 would be its "complete" look).
        button.progress = running?.run { (done * 100 / total).coerceIn(1, 99) } ?: 0
        if (state is ServiceState.Finished) {
            fragment.view?.findViewById<TextView>(R.id.last_update)?.text =
                Date(BaseTreespotApplication.manager.lastUpdateTime.toMilis()).toDefaultString(fragment.dateFormatter)
        }
    }
}
