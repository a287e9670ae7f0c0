package pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation

import androidx.lifecycle.ViewModel
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_treespot_framework.router.navigation.TripNavigationType

/** What the navigation dialog tells the trip screen: the navigation picked and whether it is shown. */
class BaseNavigationDialogViewModel : ViewModel() {

    /** Each pick once: a screen subscribing later does not start the last navigation again. */
    val navigationRelay = RxRelay<TripNavigationType> { it.publish().autoConnect() }

    val dialogVisibilityRelay = RxRelay<Boolean>()
}
