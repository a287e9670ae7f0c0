/*
 * Exposes an empty Koin module, returned by invoking the object.
 */
package pl.norririo.treespot.application_basic

import org.koin.core.module.Module
import org.koin.dsl.module

object AppBasicModule {

    private val module = module {

    }

    operator fun invoke(): Module = module
}
