package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.viewState.FullScreenState
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.state.ResponseModel

/**
 * State of the trip detail screen, shared by its map and content fragments: the trip (with its
 * multimedia, as [multimediaSqlBuilder] selects them; its name becomes the title), the sliding
 * panel's offset, height and state, the full-screen state (OPEN_NORMAL at first) and the item last
 * clicked on the map or in the list of places.
 */
abstract class AbstractTripDetailViewModel<P : AbstractSimpleItem>(
    val itemRepository: ItemRepository<Trip>,
    val poiRepository: ItemRepository<P>
) : TitledViewModel() {

    open val multimediaSqlBuilder: MultimediaSqlBuilder = MultimediaSqlBuilder().sortByOrdinary { asc() }

    private val multimediaRepository = MultimediaRepository()

    private val tripSqlRelay = RxRelay<RawSql>()

    /** InProgress, then the trip, for each load; a trip the query does not find gives no Success. */
    val itemEmitter: Observable<ResponseModel<Trip>> = tripSqlRelay.observable
        .switchMap { sql ->
            itemRepository.getAndConvertItem(sql)
                .flatMapSingle { trip ->
                    multimediaRepository.loadItemMultimedia(multimediaSqlBuilder, trip.id)
                        .map { trip.apply { multimediaList = it } }
                }
                .toObservable()
                .map<ResponseModel<Trip>> { ResponseModel.Success(it) }
                .startWith(ResponseModel.InProgress())
        }
        .doOnNext { if (it is ResponseModel.Success) publishTitle(it.data.name) }
        .replay(1)
        .autoConnect(1) { compositeDisposable.add(it) }

    /** The sliding panel's height in px. */
    val panelHeightSubject: Subject<Float> = BehaviorSubject.create<Float>().toSerialized()

    /** The sliding panel's slide offset (0 collapsed, 1 expanded, below 0 hidden). */
    val panelOffsetSubject: Subject<Float> = BehaviorSubject.create<Float>().toSerialized()

    val fullScreenRelay = RxRelay<FullScreenState>().apply { pushToRelay(FullScreenState.OPEN_NORMAL) }

    val slidingPanelRelay = RxRelay<PanelState>()

    val clickedMarkerItemRelay = RxRelay<AbstractSimpleItem>()

    private var startingPanelState = PanelState.ANCHORED

    fun loadItem(sqlBuilder: ItemSqlBuilder) = tripSqlRelay.pushToRelay(sqlBuilder.buildSql())

    /** The panel state to restore when the screen's view is made again. */
    fun getSlidingPanelStartingState() = startingPanelState

    fun setSlidingPanelStartingState(state: PanelState) {
        startingPanelState = state
    }

    fun publishClickedMarkerItem(item: AbstractSimpleItem) = clickedMarkerItemRelay.pushToRelay(item)

    // Loads the last trip again from the changed database
    override fun onDatabaseChange() {
        super.onDatabaseChange()
        compositeDisposable.add(tripSqlRelay.subject.take(1).subscribe({ tripSqlRelay.pushToRelay(it) }, { it.printStackTrace() }))
    }
}
