/*
 * Exposes a Koin module that builds a SplashViewModel for each requesting screen, with the task
 * provider from Koin and the database manager from BaseTreespotApplication.
 */
package pl.norririo.framework.core_treespot_framework.splash

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

object SplashModule {

    /** The task provider comes from the app's modules. */
    private val splashModule: Module = module {
        viewModel { SplashViewModel(get(), BaseTreespotApplication.manager) }
    }

    operator fun invoke(): Module = splashModule
}
