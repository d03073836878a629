/*
 * Publishes synthetic fixes through an Android location test provider under the given provider
 * name. A caller first registers the provider with connect or connectNew, then calls pushLocation
 * for each fix, and finally calls shutdown to remove it. pushLocation keeps the last fix that was
 * accepted, so each later fix carries a bearing from it, computed on the WGS-84 ellipsoid by
 * computeDistanceAndBearing.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Log;

import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

/**
 * Pushes synthetic fixes into the system location service through a test provider.
 */
public class MockLocationProvider {

    private static final String TAG = "eagleeye.ona800.GoTest.MockLocationProvider";

    /** Accuracy reported for every pushed fix, in metres. */
    private static final float MOCK_ACCURACY_M = 1f;

    private final String providerName;
    private final Context ctx;

    /**
     * Last fix the location service accepted. It is null until the first successful push, so the
     * first fix carries no bearing.
     */
    private Location prev_Location = null;

    public MockLocationProvider(String providerName, Context ctx) {
        this.providerName = providerName;
        this.ctx = ctx;
    }

    /**
     * Registers and enables the test provider.
     *
     * @return true if the test provider is up and fixes can be pushed
     */
    public boolean connect() {
        try {
            Log.d(TAG, "mock os = " + EagleeyeUtils.getOsVersion()
                    + ", sdk = " + EagleeyeUtils.getSDK()
                    + ", build = " + EagleeyeUtils.getSoftwareBuildVersion());

            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            // The arguments after the name are: requires network, satellite and cell; monetary
            // cost; altitude, speed and bearing support; power requirement; and accuracy class.
            // This throws when the name is already registered or the app may not mock locations,
            // and the catch then returns false.
            locationManager.addTestProvider(
                    providerName,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    0,
                    1);
            locationManager.setTestProviderEnabled(providerName, true);

            return true;
        } catch (Exception e) {
            Log.e(TAG, "could not register the test provider", e);
            return false;
        }
    }

    /**
     * Registers and enables the test provider, tolerating one that is already registered.
     *
     * @return true if the test provider is up and fixes can be pushed
     */
    public boolean connectNew() {
        try {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

            try {
                // Unlike connect, this registration declares speed and bearing support, which
                // matches the bearing that pushLocation sets.
                locationManager.addTestProvider(
                        providerName, false, false, false, false, false, true, true, 1, 1);
            } catch (IllegalArgumentException e) {
                // Already registered: it only needs to be enabled below
                Log.d(TAG, "test provider already registered", e);
            }

            try {
                // Enabling throws IllegalArgumentException when no provider of this name exists,
                // so the fallback registers it once more. A second failure reaches the outer catch
                // and gives false.
                locationManager.setTestProviderEnabled(providerName, true);
            } catch (IllegalArgumentException e) {
                // The provider is not registered: add it again and enable it
                Log.e(TAG, "test provider was not registered, adding it", e);
                locationManager.addTestProvider(
                        providerName, false, false, false, false, false, true, true, 1, 1);
                locationManager.setTestProviderEnabled(providerName, true);
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "could not register the test provider", e);
            return false;
        }
    }

    /**
     * Publishes one fix. The altitude and speed are always 0 and the bearing is
     * computed from the previous published fix, when there is one.
     */
    public void pushLocation(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        Location newLocation = new Location(this.providerName);
        newLocation.setLatitude(latitude);
        newLocation.setLongitude(longitude);
        newLocation.setAltitude(0d);
        // The location service rejects a fix that lacks wall time, elapsed-realtime time or
        // accuracy as incomplete, so all three are set before publishing.
        newLocation.setTime(System.currentTimeMillis());
        newLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        newLocation.setAccuracy(MOCK_ACCURACY_M);
        newLocation.setSpeed(0);
        newLocation.setExtras(null);

        if (this.prev_Location != null) {
            newLocation.setBearing(
                    computeDistanceAndBearing(
                            this.prev_Location.getLatitude(),
                            this.prev_Location.getLongitude(),
                            latitude,
                            longitude));
        }

        try {
            locationManager.setTestProviderLocation(this.providerName, newLocation);
        } catch (Exception e) {
            Log.e(TAG, "could not publish the fix at " + latitude + ", " + longitude, e);
            return;
        }

        // Updated only after a successful publish, so a rejected fix never becomes the origin of
        // the next bearing.
        this.prev_Location = newLocation;
    }

    /** Removes the test provider. */
    public void shutdown() {
        try {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            // Throws when the provider was never registered or was already removed. That case is
            // only logged.
            locationManager.removeTestProvider(this.providerName);
        } catch (Exception e) {
            Log.d(TAG, "could not remove the test provider", e);
        }
    }

    /**
     * The bearing between two fixes on the ellipsoid, by Vincenty's iteration.
     *
     * @return the bearing at the target along the path from the origin, in degrees
     */
    private static float computeDistanceAndBearing(double lat1, double lon1, double lat2, double lon2) {
        // WGS-84 flattening
        double f = 1 / 298.257223563;
        // L is the longitude difference, and U1 and U2 are the reduced latitudes on the auxiliary
        // sphere.
        double L = Math.toRadians(lon2 - lon1);

        double U1 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat1)));
        double U2 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat2)));
        double sinU1 = Math.sin(U1);
        double cosU1 = Math.cos(U1);
        double sinU2 = Math.sin(U2);
        double cosU2 = Math.cos(U2);
        double lambda = L;
        double cosU1cosU2 = cosU1 * cosU2;
        double sinU1sinU2 = sinU1 * sinU2;
        double cosLambda = 0;
        double sinLambda = 0;
        int iterations = 0;
        double lambdaPrime;

        // Refines the longitude on the auxiliary sphere until its relative change drops to 1e-12,
        // or stops after 20 passes. For two points on the same meridian, L and lambda stay 0, so
        // the ratio is 0/0. NaN compares false and the loop ends after one pass.
        do {
            iterations++;
            lambdaPrime = lambda;
            if (iterations > 20) {
                break;
            }
            cosLambda = Math.cos(lambda);
            sinLambda = Math.sin(lambda);
            double sinSigma = Math.sqrt(cosU2
                    * sinLambda
                    * (cosU2 * sinLambda)
                    + (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda)
                    * (cosU1 * sinU2
                    - sinU1 * cosU2 * cosLambda));

            double cosSigma = sinU1sinU2 + cosU1cosU2 * cosLambda;
            double sigma = Math.atan2(sinSigma, cosSigma);
            double sinalpha;
            // Coincident points give sinSigma 0, so sinalpha is set to 0 instead of dividing by
            // zero.
            if (sinSigma == 0) {
                sinalpha = 0;
            } else {
                sinalpha = cosU1cosU2 * sinLambda / sinSigma;
            }

            double cosSqalpha = 1 - sinalpha * sinalpha;
            double cos2sigmaM;
            // cosSqalpha is 0 for a path along the equator, so cos2sigmaM is set to 0 there
            // instead of dividing.
            if (cosSqalpha == 0) {
                cos2sigmaM = 0;
            } else {
                cos2sigmaM = cosSigma - 2 * (sinU1sinU2 / cosSqalpha);
            }

            double C = f / 16
                    * cosSqalpha
                    * (4 + f * (4 - 3 * cosSqalpha));

            lambda = L + (1 - C) * f * sinalpha * (sigma + C * sinSigma
                    * (cos2sigmaM + C * cosSigma * (-1 + 2 * cos2sigmaM * cos2sigmaM)));

        } while (Math.abs((lambda - lambdaPrime) / lambda) > 1e-12);

        double a_fwdAzimuth = 0;
        a_fwdAzimuth = Math.atan2(cosU2 * sinLambda,
                cosU1 * sinU2 - sinU1 * cosU2 * cosLambda);
        double a_bkwdAzimuth = 0;
        // Azimuth at the second point, in radians between -π and π, measured clockwise from north.
        a_bkwdAzimuth = Math.atan2(cosU1 * sinLambda,
                -sinU1 * cosU2 + cosU1 * sinU2 * cosLambda);

        // Converted to degrees between -180 and 180. For example, on the equator U1 = U2 = 0, so a
        // path due east gives atan2(sin λ, 0) = 90.
        return (float) Math.toDegrees((float) a_bkwdAzimuth);
    }

}
