/*
 * Helpers that check build and screen facts on a Context and open the browser, dialer or email app
 * for a string. The Context? receivers accept null: isPortrait then returns false and the open
 * calls do nothing.
 */
package pl.norririo.library.android_utils_library

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.net.Uri

/** A develop build is a debuggable one. */
fun Context.isDevelop(): Boolean = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

fun Context?.isPortrait(): Boolean =
    this?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT

fun Context?.openBrowser(url: String) = start(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

fun Context?.openDialer(phone: String) = start(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))

fun Context?.openEmail(email: String) = start(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))

/**
 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the activity.
 */
private fun Context?.start(intent: Intent) {
    this?.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
