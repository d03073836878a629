/*
 * Wraps Android Location to give the distance in metres and the initial bearing in degrees between
 * two LatLng points.
 */
package soltetec.viavi.com.eagleeye.GoTest.Algorithm;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class GeoUtils {
    /**
     * Both methods overwrite these shared objects, so one instance must serve one thread at a
     * time.
     */
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");


    public float distanceTo(LatLng p1, LatLng p2) {
        loc_p1.setLatitude(p1.latitude);
        loc_p1.setLongitude(p1.longitude);
        loc_p2.setLatitude(p2.latitude);
        loc_p2.setLongitude(p2.longitude);
        return loc_p1.distanceTo(loc_p2);
    }

    public float bearingTo(LatLng p1, LatLng p2) {
        loc_p1.setLatitude(p1.latitude);
        loc_p1.setLongitude(p1.longitude);
        loc_p2.setLatitude(p2.latitude);
        loc_p2.setLongitude(p2.longitude);
        return loc_p1.bearingTo(loc_p2);
    }
}
