/* Stand-in for the Google Maps SDK (play-services-maps), which renders only through the Google Play
 * services app: it keeps what the app adds so that map jobs run and can be read. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> map;
    private final TileProvider tileProvider;

    /** Made by GoogleMap.addTileOverlay; map is the list of overlays it stands on. */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> map) {
        this.map = map;
        this.tileProvider = options.getTileProvider();
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    /** Nothing is cached here: a reader asks the provider for each tile. */
    public void clearTileCache() {
    }

    public void remove() {
        map.remove(this);
    }
}
