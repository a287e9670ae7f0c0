/*
 * Koin module for the intro screen that shares one preferences store and builds IntroViewModel
 * with a background task emitter.
 */
package pl.norririo.treespot.dobra_widawa_natura.intro

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core_treespot_framework.intro.NewItemsPreferences

object IntroModule {

    private val introModule: Module = module {
        // single keeps one instance per Koin container, so all users read and write the same
        // stored ids.
        single<NewItemsPreferences> { CachedNewItemsPreferences() }
        viewModel { IntroViewModel(TaskEmitter.BackgroundTaskEmitter, get()) }
    }

    /**
     * Lets callers write IntroModule() to get the module.
     */
    operator fun invoke(): Module = introModule

}
