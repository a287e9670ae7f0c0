package pl.norririo.library.android_shared_preferences_library

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    private class Flags : Preferences("APPLICATION_PREFERENCES", RuntimeEnvironment.getApplication()) {
        var wasFirstTimeRun by BoolPref("WAS_FIRST_RUN", false)
    }

    @Test
    fun boolPrefReadsFalseUntilWrittenAndKeepsTheValueForNewInstances() {
        assertFalse(Flags().wasFirstTimeRun)
        Flags().wasFirstTimeRun = true
        assertTrue(Flags().wasFirstTimeRun)
    }
}
