package pl.norririo.framework.core.taskSystem

/**
 * A job for the background service. [key] names it and is what travels in a Bundle
 * (see putServiceTask), so it must be stable and unique per kind of task.
 */
open class ServiceTask(val key: String)
