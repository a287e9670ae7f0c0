package pl.norririo.framework.core.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.android.gms.maps.model.LatLng

/** Starts [intent] and, from an Activity, fades between the screens. Nothing happens without a context. */
fun Context?.startWithDefaultAnimation(intent: Intent) {
    this ?: return
    startActivity(intent)
    if (this is Activity) overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
}

fun Context?.startWithBundle(bundle: Bundle, activity: Class<out Activity>) =
    startWithDefaultAnimation(Intent(this, activity).putExtras(bundle))

/**
 * Opens Google Maps directions (the Maps app, or the browser without it). One point is the
 * destination, reached from where the user is; with more, the first is the origin, the last the
 * destination and those between are waypoints.
 */
fun Context?.startGoogleMapNavigation(vararg points: LatLng) {
    fun LatLng.text() = "$latitude,$longitude"
    val uri = Uri.parse("https://www.google.com/maps/dir/").buildUpon()
        .appendQueryParameter("api", "1")
        .appendQueryParameter("destination", points.last().text())
    if (points.size > 1) uri.appendQueryParameter("origin", points.first().text())
    if (points.size > 2) uri.appendQueryParameter("waypoints", points.drop(1).dropLast(1).joinToString("|") { it.text() })
    startWithDefaultAnimation(Intent(Intent.ACTION_VIEW, uri.build()))
}
