/*
 * Wraps a Google Maps projection and answers osmdroid's IProjection calls by converting between
 * osmdroid GeoPoints and Google LatLngs on every call. Screen points go through Google's
 * toScreenLocation and fromScreenLocation, and the bounds come from the wrapped projection's
 * visible region. metersToEquatorPixels derives a scale from that region's width at the equator.
 */
package soltetec.viavi.com.eagleeye.legacy.Maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IProjection;
import org.osmdroid.util.GeoPoint;

/**
 * Google's map projection seen through osmdroid's IProjection, so that IMap.getProjection answers
 * the same type for both map engines.
 */
public class Projection implements IProjection {
    private final com.google.android.gms.maps.Projection mProjection;

    public Projection(com.google.android.gms.maps.Projection projection) {
        mProjection = projection;
    }

    @Override
    public Point toPixels(IGeoPoint in, Point reuse) {
        Point p = mProjection.toScreenLocation(new LatLng(in.getLatitude(), in.getLongitude()));
        // When reuse is given, the result is copied into it and that same object is returned.
        // Otherwise Google's newly made point is returned.
        if (reuse == null) return p;
        reuse.set(p.x, p.y);
        return reuse;
    }

    @Override
    public IGeoPoint fromPixels(int x, int y) {
        LatLng ll = mProjection.fromScreenLocation(new Point(x, y));
        return new GeoPoint(ll.latitude, ll.longitude);
    }

    @Override
    public float metersToEquatorPixels(float meters) {
        // pixels per metre along the equator at the current zoom, from the visible region's width
        VisibleRegion vr = mProjection.getVisibleRegion();
        Point left = mProjection.toScreenLocation(new LatLng(0, vr.farLeft.longitude));
        Point right = mProjection.toScreenLocation(new LatLng(0, vr.farRight.longitude));
        // 111319.49 is the number of metres per degree of longitude at the equator. Example: a
        // region 0.01 degrees wide is 1113.19 m; spread over 720 px, 100 m comes to 100 × 720 /
        // 1113.19 ≈ 64.7 px.
        double metres = Math.abs(vr.farRight.longitude - vr.farLeft.longitude) * 111319.49;
        // A region of zero width, such as one before the map has any size, returns 0 instead of
        // dividing by zero.
        return metres == 0 ? 0 : (float) (meters * Math.abs(right.x - left.x) / metres);
    }

    @Override
    public IGeoPoint getNorthEast() {
        LatLng ne = mProjection.getVisibleRegion().latLngBounds.northeast;
        return new GeoPoint(ne.latitude, ne.longitude);
    }

    @Override
    public IGeoPoint getSouthWest() {
        LatLng sw = mProjection.getVisibleRegion().latLngBounds.southwest;
        return new GeoPoint(sw.latitude, sw.longitude);
    }
}
