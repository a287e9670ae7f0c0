package pl.norririo.framework.core_treespot_framework.configuration

import androidx.annotation.DrawableRes
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import pl.norririo.framework.core.formatter.ValuesFormatter
import pl.norririo.framework.core_database.configuration.AbstractDatabaseSettings
import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.core_treespot_framework.util.AudioMarkerIcon
import pelrenex.client.PushSettings

/** The application-wide configuration, held as BaseTreespotApplication.settings. */
abstract class AbstractApplicationSettings {
    abstract val applicationVersion: String
    abstract val fontSettings: BaseFontSettings
    abstract val backgroundTaskServiceClass: Class<*>
    abstract val valuesFormatter: ValuesFormatter
    abstract val databaseSettings: AbstractDatabaseSettings
    abstract val pushSettings: PushSettings
    /** The area whose map tiles the offline map download takes. */
    abstract val offlineMapsBounds: LatLngBounds
    /** The maps' start position and zoom. */
    abstract val baseCameraUpdateIngredients: Pair<LatLng, Float>
    @get:DrawableRes
    abstract val placeHolderDrawable: Int
    abstract val introActivityClass: Class<*>
    abstract val menuDefaultDirection: Int
    abstract val audioMarkerIcon: AudioMarkerIcon

    /** Shown when a picture fails to load; -1 means none, so the placeholder is shown instead. */
    @get:DrawableRes
    open val errorDrawable: Int = -1
    /** The size of item pictures in lists and pagers, and of the pictures kept for offline use. */
    open val defaultPhotoSize: ImageSize = ImageSize.MEDIUM
    open val minOfflineMapsZoom: Int = 10
    open val maxOfflineMapsZoom: Int = 15
}
