/*
 * Builds the article list view model on an ItemRepository that uses an ArticleConverter.
 */
package pl.norririo.treespot.application_basic.screen.article

import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository

class ArticleListViewModel: AbstractItemListViewModel<SimpleItem>(
        ItemRepository(ArticleConverter())
)
