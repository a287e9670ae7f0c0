package pl.norririo.framework.core.extensions

import android.os.Bundle
import pl.norririo.framework.core.taskSystem.ServiceTask

private const val INDEX = "index"
private const val VERSION = "version"
private const val TASK_PREFIX = "task:"
private const val SERVICE_TASK_KEYS = "serviceTaskKeys"
private const val SERVICE_TASK_PRIORITIES = "serviceTaskPriorities"

/** The position to start at, e.g. the first photo a gallery shows. */
val Bundle.index: Int get() = getInt(INDEX)

fun Bundle.putIndex(index: Int): Bundle = apply { putInt(INDEX, index) }

/** The app version to show, under the key "version". */
fun Bundle.putVersion(version: String): Bundle = apply { putString(VERSION, version) }

val Bundle.version: String? get() = getString(VERSION)

/**
 * Marks [task] for the screen started with this Bundle; [data] goes with it. A task key is a
 * plain String, unique among the keys one screen reads.
 */
fun Bundle.putTask(task: String, data: Int = 0): Bundle = apply { putInt(TASK_PREFIX + task, data) }

fun Bundle.taskExists(task: String): Boolean = containsKey(TASK_PREFIX + task)

/**
 * Adds [service] with its [priority] (higher runs first) to the tasks for the background
 * service. A task may be put more than once; each entry is kept, in put order, as two parallel
 * lists: the tasks' keys (String ArrayList "serviceTaskKeys") and priorities (IntArray
 * "serviceTaskPriorities").
 */
fun Bundle.putServiceTask(service: ServiceTask, priority: Int) {
    putStringArrayList(SERVICE_TASK_KEYS, (getStringArrayList(SERVICE_TASK_KEYS) ?: arrayListOf()).apply { add(service.key) })
    putIntArray(SERVICE_TASK_PRIORITIES, (getIntArray(SERVICE_TASK_PRIORITIES) ?: IntArray(0)) + priority)
}

/** The tasks' keys with their priorities, as [putServiceTask] put them (in put order). */
val Bundle.serviceTasks: List<Pair<String, Int>>
    get() = getStringArrayList(SERVICE_TASK_KEYS).orEmpty().zip(getIntArray(SERVICE_TASK_PRIORITIES)?.toList().orEmpty())
