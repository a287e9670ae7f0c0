/*
 * Exposes a Koin module, built once, that provides a single Retrofit from BaseRetrofitProvider;
 * invoke returns that same module.
 */
package pl.norririo.framework.core_treespot_framework.networking

import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit

object NetworkingModule {

    /** One Retrofit for the content server (BaseTreespotApplication.manager.baseUrl). */
    private val networkingModule: Module = module {
        single<Retrofit>(definition = BaseRetrofitProvider)
    }

    operator fun invoke(): Module = networkingModule
}
