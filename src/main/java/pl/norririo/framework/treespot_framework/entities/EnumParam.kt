package pl.norririo.framework.treespot_framework.entities

import pl.norririo.library.baseEntity.Entity

/** A value of an enum param (`enum_param_value`), e.g. a community: its [name] and [value] (e.g. an ARGB colour). */
class EnumParam(id: Int) : Entity(id) {
    var name: String = ""
    var value: Int = 0
}
