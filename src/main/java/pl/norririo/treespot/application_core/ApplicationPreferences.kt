/*
 * Stores two boolean flags in a named shared-preferences file through BoolPref delegates, each
 * defaulting to false.
 */
package pl.norririo.treespot.application_core

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.android_shared_preferences_library.Preferences

class ApplicationPreferences : Preferences(name = "APPLICATION_PREFERENCES", context = BaseTreespotApplication.application) {
    companion object {
        const val SEGMENT_CLICK_TUTORIAL = "SEGMENT_CLICK_TUTORIAL"
        const val WAS_FIRST_RUN = "WAS_FIRST_RUN"
    }

    /**
     * With the false default, reading this before any write reports the tutorial as not yet seen.
     */
    var wasTutorialSeen by BoolPref(SEGMENT_CLICK_TUTORIAL, false)
    var wasFirstTimeRun by BoolPref(WAS_FIRST_RUN, false)
}
