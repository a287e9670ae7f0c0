package pl.norririo.treespot.dobra_widawa_natura

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The settings screen's bindings. It has no view model (it follows the background service through
 * TaskEmitter), and the SynchronizationPreferences come from the framework's BaseSettingsModule.
 */
object SettingsModule {

    private val settingsModule: Module = module {
    }

    operator fun invoke(): Module = settingsModule
}
