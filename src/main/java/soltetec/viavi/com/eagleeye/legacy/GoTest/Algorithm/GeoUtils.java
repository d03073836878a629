/*
 * Wraps Android Location to measure the distance in meters and the initial bearing between two
 * LatLng points. Both methods load the points into the same two reused Location objects, so one
 * instance serves one call at a time.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class GeoUtils {
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    public float distanceTo(LatLng start, LatLng end ) {


        loc_p1.setLatitude(start.latitude);
        loc_p1.setLongitude(start.longitude);

        loc_p2.setLatitude(end.latitude);
        loc_p2.setLongitude(end.longitude);

        return loc_p1.distanceTo(loc_p2);
    }

    /**
     * Returns degrees east of true north, from -180 to 180, as Location.bearingTo does.
     */
    public float bearingTo(LatLng start, LatLng end ) {


        loc_p1.setLatitude(start.latitude);
        loc_p1.setLongitude(start.longitude);

        loc_p2.setLatitude(end.latitude);
        loc_p2.setLongitude(end.longitude);

        return loc_p1.bearingTo(loc_p2);
    }
}
