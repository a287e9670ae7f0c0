package pl.norririo.framework.core_database.configuration

abstract class AbstractRouterSettings {

    abstract val routerType: RouterType
    /** Id of the segment parameter whose values hold the segment colours. */
    abstract var segmentColorParamId: Int
    abstract var selectedTripWidth: Float
    abstract val selectedTripColor: Int
    open val lineStyle: LineType = LineType.NORMAL
}
