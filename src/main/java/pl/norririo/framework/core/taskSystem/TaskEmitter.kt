package pl.norririo.framework.core.taskSystem

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Reports what a task runner is doing. [observeServiceState] replays the latest state to each
 * new subscriber; the runner reports through [pushServiceState].
 */
sealed class TaskEmitter {

    sealed class ServiceState {
        object Idle : ServiceState()

        /** [task] runs; [done] of [total] tasks of this run are finished. */
        data class Running(val task: ServiceTask, val done: Int, val total: Int) : ServiceState()

        object Finished : ServiceState()
    }

    private val state = BehaviorSubject.createDefault<ServiceState>(ServiceState.Idle).toSerialized()

    val observeServiceState: Observable<ServiceState> = state.hide()

    fun pushServiceState(serviceState: ServiceState) = state.onNext(serviceState)

    /** The background task service's state. */
    object BackgroundTaskEmitter : TaskEmitter()
}
