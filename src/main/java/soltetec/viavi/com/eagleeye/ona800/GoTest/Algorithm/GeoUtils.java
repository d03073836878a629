/*
 * Wraps android.location.Location to give the distance in meters and the initial bearing in
 * degrees between two LatLng points. It reuses two Location objects, so each call overwrites them
 * and concurrent calls on one instance would interfere.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class GeoUtils {
	/**
	 * Shared scratch objects; the provider name is only a label and does not affect the results.
	 */
	Location loc_p1 = new Location("dummyprovider");
	Location loc_p2 = new Location("dummyprovider");

    public float distanceTo(LatLng start, LatLng end) {
		loc_p1.setLatitude(start.latitude);
		loc_p1.setLongitude(start.longitude);
		loc_p2.setLatitude(end.latitude);
		loc_p2.setLongitude(end.longitude);
		return loc_p1.distanceTo(loc_p2);
	}
    
    public float bearingTo(LatLng start, LatLng end) {
        loc_p1.setLatitude(start.latitude);
        loc_p1.setLongitude(start.longitude);
        loc_p2.setLatitude(end.latitude);
        loc_p2.setLongitude(end.longitude);
        return loc_p1.bearingTo(loc_p2);
    }
}
