package pl.norririo.framework.core_treespot_framework.tasks

import pl.norririo.framework.core.taskSystem.ServiceTask

/** A set of service tasks, each with its priority (higher runs first). */
interface ServiceTasks {
    val tasks: List<Pair<ServiceTask, Int>>
}
