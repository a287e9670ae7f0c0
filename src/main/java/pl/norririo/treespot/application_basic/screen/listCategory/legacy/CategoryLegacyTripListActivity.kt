/*
 * Same screen, view model and title as CategoryLegacyListActivity, but it shows the trip fragment
 * instead.
 */
package pl.norririo.treespot.application_basic.screen.listCategory.legacy

import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment

class CategoryLegacyTripListActivity : CategoryLegacyListActivity() {
    override var dataFragment: AbstractPostFragment = CategoryLegacyTripListFragment()
}
