/* Stand-in for the Google Maps SDK (play-services-maps), which renders only through the Google Play
 * services app: it keeps what the app adds so that map jobs run and can be read. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Made by CameraUpdateFactory; given to GoogleMap.moveCamera or animateCamera. */
public final class CameraUpdate {
    interface Move {
        /** The new camera for a map of this size and padding (left, top, right, bottom). */
        CameraPosition apply(CameraPosition current, int width, int height, int[] padding);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
