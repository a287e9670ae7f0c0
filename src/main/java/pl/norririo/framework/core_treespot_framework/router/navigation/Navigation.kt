/*
 * Holds the route a navigation follows, set when it is built.
 */
package pl.norririo.framework.core_treespot_framework.router.navigation

class Navigation(val route: Route)
