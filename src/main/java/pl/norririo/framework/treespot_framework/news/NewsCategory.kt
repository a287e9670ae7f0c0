package pl.norririo.framework.treespot_framework.news

import pl.norririo.library.baseEntity.Entity

/**
 * Klasa okeslajacabkategorie news
 */
data class NewsCategory(override val id: Int, val name: String): Entity(id)
