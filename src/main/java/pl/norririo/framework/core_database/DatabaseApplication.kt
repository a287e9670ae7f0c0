package pl.norririo.framework.core_database

import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_database.main.DatabaseInterferer

/** Sets up what the database layer reads globally; run once at start, before the managers. */
object DatabaseApplication {

    fun initialize(initializator: DatabaseInitializator) {
        DatabaseInterferer.Memory.context = initializator.application
        LanguageManager.initialize(initializator.application)
    }
}
