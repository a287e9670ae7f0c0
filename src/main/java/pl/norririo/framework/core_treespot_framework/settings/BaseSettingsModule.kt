/*
 * Exposes a Koin module with one SynchronizationPreferences singleton made from the Android
 * context; invoke returns that same module.
 */
package pl.norririo.framework.core_treespot_framework.settings

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences

object BaseSettingsModule {

    private val settingsModule: Module = module {
        single { SynchronizationPreferences(androidContext()) }
    }

    operator fun invoke(): Module = settingsModule
}
