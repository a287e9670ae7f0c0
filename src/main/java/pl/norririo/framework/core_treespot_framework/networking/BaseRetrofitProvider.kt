/*
 * Supplies a Koin definition as a function object: on each invocation it ignores the scope and
 * parameters and returns createDefaultRetrofit's result for the base URL read from
 * BaseTreespotApplication.manager at call time.
 */
package pl.norririo.framework.core_treespot_framework.networking

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import pl.norririo.framework.core_database.staticFactory.createDefaultRetrofit
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import retrofit2.Retrofit

internal object BaseRetrofitProvider : (Scope, DefinitionParameters) -> Retrofit {
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): Retrofit {
        return createDefaultRetrofit(BaseTreespotApplication.manager.baseUrl)
    }
}
