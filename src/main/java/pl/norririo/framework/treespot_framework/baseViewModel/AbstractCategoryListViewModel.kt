/*
 * Feeds SQL builders into a category repository and exposes its category lists as three cached
 * ListScreenModel streams. Each load method pushes a builder into its own relay: the plain list
 * uses one relay, and both child-aware lists use the other. The repository's list creators emit
 * results, which each stream wraps as Loaded or Error after an initial InProgress. On a database
 * change, the builder each relay last carried is pushed again, so subscribers get fresh lists
 * without a new load call.
 */
package pl.norririo.framework.treespot_framework.baseViewModel

import io.reactivex.Observable
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.treespot_database.sqlBuilder.CategorySqlBuilder
import pl.norririo.framework.treespot_framework.converters.ItemCategoryConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ItemCategoryWithChilds
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.framework.treespot_framework.repository.CategoryRepository
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

abstract class AbstractCategoryListViewModel(
    protected val categoryRepository: CategoryRepository = CategoryRepository(ItemCategoryConverter()),
) : TitledViewModel() {

    fun loadCategories(sqlBuilder: SqlBuilder) {
        categoryRepository.categorySubjectRelay.pushToRelay(sqlBuilder)
    }

    fun loadCategoriesWithChild(sqlBuilder: CategorySqlBuilder) {
        // The builder is narrowed with filterByPublicApp before it is pushed, so the child-aware
        // lists get that filter while loadCategories applies none.
        categoryRepository.categoryWithChildRelay.pushToRelay(sqlBuilder.filterByPublicApp { })
    }

    /**
     * Read inside the map of expandableListEmitter on every emission, so a subclass override
     * applies to each loaded list rather than being fixed at construction.
     */
    open var initialParentState = false

    /**
     * replay(1) gives late subscribers the latest state, and autoConnect(1) subscribes upstream on
     * the first subscriber and stores the connection in compositeDisposable. After an error,
     * onErrorReturn emits Error and ends the stream, so later loads don't reach it.
     */
    val simpleListEmitter: Observable<out ListScreenModel<ItemCategory>> =
        categoryRepository.listCreator
            .map<ListScreenModel<ItemCategory>> { ListScreenModel.Loaded(it) }
            .onErrorReturn { ListScreenModel.Error(it) }
            .startWith(ListScreenModel.InProgress())
            .replay(1)
            .autoConnect(1) { compositeDisposable.add(it) }

    val listWithChildEmitter: Observable<out ListScreenModel<ItemCategoryWithChilds>> =
        categoryRepository.listWithChildCreator
            .map<ListScreenModel<ItemCategoryWithChilds>> { ListScreenModel.Loaded(it) }
            .onErrorReturn { ListScreenModel.Error(it) }
            .startWith(ListScreenModel.InProgress())
            .replay(1)
            .autoConnect(1) { compositeDisposable.add(it) }

    val expandableListEmitter: Observable<out ListScreenModel<ExpandableItemCategory>> =
        categoryRepository.listWithChildCreator
            .map<ListScreenModel<ExpandableItemCategory>> { list ->
                ListScreenModel.Loaded(list.map { category ->
                    ExpandableItemCategory(category, initialParentState)
                })
            }
            .onErrorReturn { ListScreenModel.Error(it) }
            .startWith(ListScreenModel.InProgress())
            .replay(1)
            .autoConnect(1) { compositeDisposable.add(it) }

    // Re-pushes the last used builders so both lists reload from the changed database
    override fun onDatabaseChange() {
        super.onDatabaseChange()

        // take(1) limits this to one re-push and then ends the subscription, so it doesn't keep
        // receiving the values it pushes itself.
        compositeDisposable.add(
            categoryRepository.categoryWithChildRelay.subject
                .take(1)
                .subscribe({
                    categoryRepository.categoryWithChildRelay.pushToRelay(it)
                }, { it.printStackTrace() })
        )

        compositeDisposable.add(
            categoryRepository.categorySubjectRelay.subject
                .take(1)
                .subscribe({
                    categoryRepository.categorySubjectRelay.pushToRelay(it)
                }, { it.printStackTrace() })
        )
    }
}
