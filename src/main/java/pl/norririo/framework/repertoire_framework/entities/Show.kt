package pl.norririo.framework.repertoire_framework.entities

import pl.norririo.library.baseEntity.Entity

/** A show (a film or a performance); a photoId of 0 means it has no photo. */
data class Show(
    override val id: Int,
    var title: String = "",
    var description: String = "",
    var photoId: Int = 0
) : Entity(id)
