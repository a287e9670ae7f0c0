/*
 * Writes one fixed info line to Logcat for each push-notification set-up choice, all under the
 * same tag.
 */
package pl.norririo.framework.core_treespot_framework.logger

import android.util.Log

/** Logs the application's start-up choices under the tag "Treespot". */
class TreespotLogger {

    fun noPushLog() {
        log("Push notifications are off")
    }

    fun withPushLog() {
        log("Push notifications are set up by the application")
    }

    fun simplePushLog() {
        log("Push notifications are shown by the notification creator")
    }

    private fun log(message: String) {
        Log.i("Treespot", message)
    }
}
