package pl.norririo.framework.core.killingDetecion

import android.os.Bundle

/**
 * Tells whether the system killed the process and is restoring its screens, whose in-memory
 * state is then lost. The first screen created in a process decides: it comes with saved state
 * only after such a kill. The answer holds for the life of the process.
 */
object KillDetector {

    private var killed: Boolean? = null

    /** Called as each screen fragment is created; only the first call in a process counts. */
    internal fun onScreenCreated(savedInstanceState: Bundle?) {
        if (killed == null) killed = savedInstanceState != null
    }

    fun wasKilled(): Boolean = killed == true
}
