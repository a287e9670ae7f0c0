package pl.norririo.framework.treespot_framework.planner

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import pl.norririo.framework.treespot_database.types.PlannerType
import pl.norririo.framework.treespot_framework.repository.PlannerRepository
import pl.norririo.library.android_utils_library.doAsync

/**
 * Obiek odpowiedzialny za obcluge planera
 */
object PlannerManager {

    /**
     * Stan planera
     */
    private val plannerState: Subject<PlannerState> = BehaviorSubject.create()

    /**
     * Repozytorium odpowiedzialne za obsluge stany planera
     */
    private val repository = PlannerRepository()

    /**
     * Wystartowanie steruje stanem planera
     */
    fun observePlanner(): Observable<PlannerState> =
        plannerState.startWith(PlannerState.START)
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Wystarowanie obsluguje item w planerze
     */
    fun observeItem(id: Int, plannerType: PlannerType = PlannerType.REGULAR_TREESPOT): Observable<Boolean> =
        plannerState.startWith(PlannerState.START).flatMapSingle {
            // Every state emission queries the repository again, so an item's status refreshes
            // after each add or remove. A subscriber arriving after a change gets START and then
            // the replayed CHANGED, so it queries twice.
            repository.observeItem(id, plannerType)
        }
            .observeOn(AndroidSchedulers.mainThread())



    /**
     * Funkcja dodaje cos co ma id do planera
     */
    fun addToPlanner(id: Int, plannerType: PlannerType = PlannerType.REGULAR_TREESPOT) {
        doAsync {
            repository.addToPlanner(id, plannerType)
            // Signalled only after the write returns, so the queries it triggers see the new data.
            plannerState.onNext(PlannerState.CHANGED)
        }
    }


    /**
     * Funkcja usuwa z planera element o podanym id
     */
    fun removeFromPlanner(id: Int, plannerType: PlannerType = PlannerType.REGULAR_TREESPOT) {
        doAsync {
            repository.removeFromPlanner(id, plannerType)
            plannerState.onNext(PlannerState.CHANGED)
        }
    }


    /**
     * Funckja zlicza z ilu rzeczy sklada sie planer
     */
    fun itemCountInPlaner(): Observable<Int> =
        plannerState.startWith(PlannerState.START)
            .flatMapSingle {
                // Not moved to the main thread, unlike the other streams here; results arrive on
                // whatever thread delivers them.
                repository.plannerItemCount()
            }

}
