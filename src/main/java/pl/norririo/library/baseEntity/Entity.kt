/*
 * Base types for entities that carry an integer id.
 */
package pl.norririo.library.baseEntity

interface IdentifiableEntity {
    val id: Int
}

abstract class Entity(override val id: Int) : IdentifiableEntity
