/*
 * Supplies the channel, title, colour and icon used for push notifications, and receives the
 * incoming message data.
 */
package pl.norririo.treespot.dobra_widawa_natura

import android.graphics.Color

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

import pelrenex.Message
import pelrenex.client.AbstractNotificationCreator

object NotificationCreator : AbstractNotificationCreator() {

    /**
     * Each read looks the string up again through the application instance, so that instance must
     * exist before these getters run. The title and the channel name both resolve to app_name.
     */
    override val channelId: String
        get() = BaseTreespotApplication.application.getString(R.string.channel_id)
    override val title: String
        get() = BaseTreespotApplication.application.getString(R.string.app_name)
    override val channelName: String
        get() = BaseTreespotApplication.application.getString(R.string.app_name)

    /**
     * Only prints the payload keys and the sender to standard output. Payload values are not
     * printed, and nothing else is done with the message.
     */
    override fun parseNotificationData(message: Message) {
        println("PUSH IN PARSER " + message.payload().keys.toList().toString() + " " + message.from())
    }


    override val baseNotColor: Int
        get() = Color.RED
    override val smallIconResId: Int
        get() = R.mipmap.ic_launcher
}
