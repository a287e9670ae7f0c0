package pl.norririo.library.audio_manager_library

import org.koin.core.module.Module
import org.koin.dsl.module

object AudioGuideDatabaseModule {

    private val module = module {

    }

    /**
     * Calling AudioGuideDatabaseModule() always returns this one shared Module instance.
     */
    operator fun invoke(): Module = module
}
