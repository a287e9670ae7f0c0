package pl.norririo.treespot.application_basic.screen.trip.detail

import pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation.BaseNavigationDialog

/** The trip's navigation choices, in the framework's dialog layout. */
class NavigationDialog : BaseNavigationDialog()
