/*
 * Kinds of route points; NORMAL is the only one defined.
 */
package pl.norririo.framework.core_treespot_framework.router.navigation

enum class RoutePointType {
    NORMAL
}
