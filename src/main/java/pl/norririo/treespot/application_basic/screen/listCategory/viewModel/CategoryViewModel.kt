package pl.norririo.treespot.application_basic.screen.listCategory.viewModel

import pl.norririo.framework.treespot_framework.baseViewModel.AbstractCategoryListViewModel

/**
 * The category screens' categories and title. Created through ViewModelProviders, so it needs
 * this no-argument constructor.
 */
class CategoryViewModel : AbstractCategoryListViewModel()
