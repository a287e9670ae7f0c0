/* Stand-in for the Google Maps SDK (play-services-maps), which renders only through the Google Play
 * services app: it keeps what the app adds so that map jobs run and can be read. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((current, width, height, padding) -> CameraPosition.fromLatLngZoom(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height, padding) -> CameraPosition.fromLatLngZoom(latLng, zoom));
    }

    /** Fits the bounds inside the map's padding; throws IllegalStateException before layout, as the SDK does. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height, mapPadding) -> {
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            return fit(bounds, width - mapPadding[0] - mapPadding[2] - 2 * padding,
                    height - mapPadding[1] - mapPadding[3] - 2 * padding);
        });
    }

    /** Fits the bounds into a map of the given size, whatever the map's own size. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, mapWidth, mapHeight, mapPadding) -> fit(bounds, width - 2 * padding, height - 2 * padding));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height) {
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        double spanX = east >= west ? east - west : east + Projection.WORLD - west;
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double zoom = Math.min(Math.log(width / spanX), Math.log(height / (south - north))) / Math.log(2);
        LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude(west + spanX / 2));
        return CameraPosition.fromLatLngZoom(center, (float) zoom);
    }
}
