package pl.norririo.framework.core.taskSystem

import android.content.Context
import android.os.Bundle

/**
 * A job for the background service. [key] names it and is what travels in a Bundle
 * (see putServiceTask), so it must be stable and unique per kind of task.
 */
abstract class ServiceTask(val key: String) {

    /**
     * Does the job, blocking (the service calls it off the main thread); [extras] are the service's
     * start extras (e.g. the offline map's bounds). A failure is thrown.
     */
    abstract fun run(context: Context, extras: Bundle)
}
