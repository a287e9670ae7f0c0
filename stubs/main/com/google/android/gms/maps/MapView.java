/* Stand-in for the Google Maps SDK (play-services-maps), which renders only through the Google Play
 * services app: it keeps what the app adds so that map jobs run and can be read. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** Draws nothing; its map learns the view's size for fitting bounds and for its projection. */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    /** The map is ready at once; the callback comes through the main looper, as the SDK's does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        map.setSize(width, height);
    }
}
