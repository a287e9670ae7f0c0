/*
 * Groups panorama markers with a north offset for one panorama.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.panorama

import pl.norririo.library.panorama_view.model.Marker

data class PanoramaData(
    val markers: List<Marker>,
    val northOffset: Double
)
