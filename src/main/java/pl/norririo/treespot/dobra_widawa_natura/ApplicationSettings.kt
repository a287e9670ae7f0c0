/*
 * Holds the project-wide configuration as a singleton, which App exposes as appSettings. It points
 * to the other settings objects in this package, the background service and intro activity
 * classes, push handling, offline map limits and drawable resources. Values are set when the
 * object is first used, and the var properties can still be reassigned at runtime.
 */
package pl.norririo.treespot.dobra_widawa_natura

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import pl.norririo.framework.core.formatter.ValuesFormatter
import pl.norririo.framework.core_database.configuration.AbstractDatabaseSettings
import pl.norririo.framework.core_treespot_framework.configuration.AbstractApplicationSettings
import pl.norririo.framework.core_treespot_framework.configuration.BaseFontSettings
import pl.norririo.framework.core_treespot_framework.notification.TreespotPushDataReceiver
import pl.norririo.framework.core_treespot_framework.util.AudioMarkerIcon
import pl.norririo.framework.treespot_framework.formatter.DefaultValuesFormatter
import pl.norririo.treespot.dobra_widawa_natura.intro.IntroActivity
import pl.norririo.treespot.dobra_widawa_natura.service.BackgroundTaskService

import pelrenex.client.PushSettings

object ApplicationSettings : AbstractApplicationSettings() {


    override var applicationVersion: String = "1.0.2"

    override val fontSettings: BaseFontSettings = FontSettings

    override val backgroundTaskServiceClass: Class<*> = BackgroundTaskService::class.java

    override val valuesFormatter: ValuesFormatter = DefaultValuesFormatter

    override val databaseSettings: AbstractDatabaseSettings = DatabaseSettings

    /**
     * The data receiver is constructed once, when the object initializes, and is paired with the
     * shared NotificationCreator object.
     */
    override val pushSettings: PushSettings = PushSettings.WithSimplePush(
            NotificationCreator, TreespotPushDataReceiver()
    )

    /**
     * LatLngBounds takes the southwest corner first and the northeast corner second. Here latitude
     * rises from 51.100586 to 51.399829 and longitude from 17.115751 to 17.580661, so the order
     * holds.
     */
    override val offlineMapsBounds: LatLngBounds = LatLngBounds(
            LatLng(51.100586, 17.115751), LatLng(51.399829, 17.580661)
    )
    override val baseCameraUpdateIngredients: Pair<LatLng, Float> = LatLng(51.214894, 17.387211) to 6f
    override var placeHolderDrawable: Int = R.drawable.no_photo
    override val introActivityClass: Class<*> = IntroActivity::class.java

    override var menuDefaultDirection: Int = 1

    /**
     * This is a compile-time constant, so reading it inlines the value at the call site without
     * initializing the object.
     */
    const val AUDIO_GUIDE_ID: Int = 23

    override val audioMarkerIcon: AudioMarkerIcon = AudioMarkerIcon.Icon(R.drawable.marker_audio_icon)

}
