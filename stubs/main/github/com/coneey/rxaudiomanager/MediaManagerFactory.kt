/* Replacement for the rx audio manager library's MediaManagerFactory (no registry serves it),
 * written from its callers: hands out a SimpleMediaManager bound to the application context. */
package github.com.coneey.rxaudiomanager

import android.content.Context
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager

object MediaManagerFactory {
    fun getMediaManager(context: Context): SimpleMediaManager = SimpleMediaManager(context.applicationContext)
}
