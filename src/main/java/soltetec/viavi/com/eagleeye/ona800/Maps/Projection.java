package soltetec.viavi.com.eagleeye.ona800.Maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IProjection;
import org.osmdroid.util.GeoPoint;

/**
 * A Google map's projection seen as an osmdroid IProjection, so that both map views hand out the
 * same type.
 */
public class Projection implements IProjection {
    /** Metres per degree of longitude on the equator. */
    private static final double METERS_PER_DEGREE = 111320.0;

    private final com.google.android.gms.maps.Projection mProjection;

    public Projection(com.google.android.gms.maps.Projection projection) {
        mProjection = projection;
    }

    @Override
    public Point toPixels(IGeoPoint in, Point out) {
        Point p = mProjection.toScreenLocation(new LatLng(in.getLatitude(), in.getLongitude()));
        if (out == null) {
            return p;
        }
        out.set(p.x, p.y);
        return out;
    }

    @Override
    public IGeoPoint fromPixels(int x, int y) {
        LatLng latLng = mProjection.fromScreenLocation(new Point(x, y));
        return new GeoPoint(latLng.latitude, latLng.longitude);
    }

    @Override
    public float metersToEquatorPixels(float meters) {
        Point p0 = mProjection.toScreenLocation(new LatLng(0, 0));
        Point p1 = mProjection.toScreenLocation(new LatLng(0, meters / METERS_PER_DEGREE));
        return (float) Math.hypot(p1.x - p0.x, p1.y - p0.y);
    }

    @Override
    public IGeoPoint getNorthEast() {
        VisibleRegion region = mProjection.getVisibleRegion();
        return new GeoPoint(region.latLngBounds.northeast.latitude, region.latLngBounds.northeast.longitude);
    }

    @Override
    public IGeoPoint getSouthWest() {
        VisibleRegion region = mProjection.getVisibleRegion();
        return new GeoPoint(region.latLngBounds.southwest.latitude, region.latLngBounds.southwest.longitude);
    }
}
