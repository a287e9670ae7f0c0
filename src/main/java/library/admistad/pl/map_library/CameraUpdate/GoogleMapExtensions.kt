package library.admistad.pl.map_library.CameraUpdate

import android.content.res.Resources
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap

fun GoogleMap.getZoom(): Float = cameraPosition.zoom

/**
 * Animates or moves the camera. Before layout the map has no size to fit bounds into, so then the
 * bounds are fitted to the screen, without animation.
 */
fun GoogleMap.safeUpdate(update: SafeCameraUpdate, animate: Boolean) {
    val cameraUpdate = when (update) {
        is SafeCameraUpdate.Position -> update.zoom?.let { CameraUpdateFactory.newLatLngZoom(update.target, it) }
            ?: CameraUpdateFactory.newLatLng(update.target)
        is SafeCameraUpdate.Bounds -> CameraUpdateFactory.newLatLngBounds(update.bounds, update.padding)
    }
    try {
        if (animate) animateCamera(cameraUpdate) else moveCamera(cameraUpdate)
    } catch (e: IllegalStateException) {
        val screen = Resources.getSystem().displayMetrics
        val bounds = update as SafeCameraUpdate.Bounds
        moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.bounds, screen.widthPixels, screen.heightPixels, bounds.padding))
    }
}
