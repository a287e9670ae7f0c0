package pl.norririo.framework.core_database.language

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import java.util.Locale

/**
 * The content language, "pl" or "en": kept across starts, applied to the app's configuration (so
 * resources follow it) and read by the SQL builders to pick the translated rows.
 */
class LanguageManager(private val activity: Activity?) {

    /** Stores the language and applies it to the given context, the activity and the application. */
    fun setLanguage(context: Context, language: String) {
        preferences?.edit()?.putString(LANGUAGE_KEY, language)?.apply()
        current = language
        listOfNotNull(context, activity, context.applicationContext).forEach { apply(it, language) }
    }

    companion object {
        private const val PREFERENCES_NAME = "LANGUAGE_PREFERENCES"
        private const val LANGUAGE_KEY = "LANGUAGE"
        const val DEFAULT_LANGUAGE = "pl"

        private var preferences: SharedPreferences? = null
        private var current = DEFAULT_LANGUAGE

        /** Reads the stored language and applies it to the application; run once at start. */
        fun initialize(context: Context) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            current = preferences?.getString(LANGUAGE_KEY, DEFAULT_LANGUAGE) ?: DEFAULT_LANGUAGE
            apply(context, current)
        }

        fun getCurrentLocale(): Locale = Locale(current)

        @Suppress("DEPRECATION")
        private fun apply(context: Context, language: String) {
            val locale = Locale(language)
            Locale.setDefault(locale)
            val configuration = context.resources.configuration
            configuration.setLocale(locale)
            context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        }
    }
}
