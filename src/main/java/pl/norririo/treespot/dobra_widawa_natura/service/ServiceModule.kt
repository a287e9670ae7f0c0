package pl.norririo.treespot.dobra_widawa_natura.service

import org.koin.core.module.Module
import org.koin.dsl.module
import pl.norririo.framework.core_treespot_framework.tasks.BaseTreespotServiceTaskProvider

object ServiceModule {

    /** The tasks the splash and the background service look up; SynchronizationPreferences come from BaseSettingsModule. */
    private val serviceModule: Module = module {
        single<BaseTreespotServiceTaskProvider> { TreespotServiceTaskProvider(get()) }
    }

    operator fun invoke(): Module = serviceModule
}
