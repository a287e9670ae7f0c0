/*
 * Keeps a persisted set of names under the CACHE key. Each change reads the stored set, builds a
 * new one and writes it back with apply.
 */
package pl.norririo.framework.core_treespot_framework.util

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.android_shared_preferences_library.Preferences

class ApplicationCache: Preferences("BASE_APPLICATION_PREFERENCES", BaseTreespotApplication.application){

    fun contains(name: String): Boolean{
        return prefs.getStringSet(CACHE, HashSet()).contains(name)
    }

    fun add(name: String){
        // Edits a copy, not the set that was read, and adding a name already present changes
        // nothing.
        val set = HashSet(prefs.getStringSet(CACHE, HashSet())!!)
        set.add(name)
        editor.putStringSet(CACHE, set).apply()
    }

    fun remove(name: String){
        val set = HashSet(prefs.getStringSet(CACHE, HashSet())!!)
        set.remove(name)
        editor.putStringSet(CACHE, set).apply()
    }

    fun clear(){
        editor.putStringSet(CACHE, setOf()).apply()
    }

    companion object{
        const val CACHE = "BASE_APPLICATION_CACHE"
    }
}
