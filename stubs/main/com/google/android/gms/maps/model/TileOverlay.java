/* Stand-in for the Google Maps SDK (play-services-maps), which renders only through the Google Play
 * services app: it keeps what the app adds so that map jobs run and can be read. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> mapOverlays;
    private final TileProvider tileProvider;

    /** Made by GoogleMap.addTileOverlay; mapOverlays is the list of overlays of the map it stands on. */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> mapOverlays) {
        this.mapOverlays = mapOverlays;
        this.tileProvider = options.getTileProvider();
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    /** Nothing is cached here: a reader asks the provider for each tile. */
    public void clearTileCache() {
    }

    public void remove() {
        mapOverlays.remove(this);
    }
}
