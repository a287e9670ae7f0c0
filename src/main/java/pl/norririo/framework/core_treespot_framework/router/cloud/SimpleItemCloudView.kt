package pl.norririo.framework.core_treespot_framework.router.cloud

import android.view.ViewGroup
import library.admistad.pl.map_library.Cloud.BaseCloudView

/** The cloud of items (e.g. the trips of a tapped route) shown on the global map, one row per item. */
class SimpleItemCloudView<T>(container: ViewGroup) : BaseCloudView<T>(container)
