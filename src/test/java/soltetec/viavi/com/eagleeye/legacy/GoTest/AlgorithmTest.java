/*
 * Feeds InterferenceFinding a route of Trace points whose power falls with distance from a fixed
 * source, and checks that its estimates land near that source. route() lays out the points in
 * metres converted to degrees. add() sets each point's position, index and a log-distance power.
 * The first test runs the analysis on every third point, as the thread would, and collects
 * AlgResults and final circles from the handler. The second checks that rebuilding over the same
 * points averages the stored powers.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm.AlgResults;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm.InterferenceFinding;

/** The hunt's estimates (NLLS per result, COM bound, final NLLS circle) lie near the source the points were made from. */
@RunWith(RobolectricTestRunner.class)
public class AlgorithmTest {
    static final LatLng SOURCE = new LatLng(37.4000, 127.1000);

    /**
     * Great-circle distance in metres; Location.distanceBetween writes it into the first element
     * of the array.
     */
    static float distance(LatLng a, LatLng b) {
        float[] d = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
        return d[0];
    }

    /** A drive past the source (600 m west to east 20 m south of it, then 600 m south to north 20 m west of it, 8 m a point), then around it. */
    static List<Trace> route() {
        List<Trace> list = new ArrayList<>();
        // Metres to degrees: a degree of latitude is about 111320 m, and a degree of longitude
        // shrinks by cos(latitude), about 0.794 at 37.4 degrees, giving about 88430 m.
        double mLat = 1 / 111320.0, mLng = 1 / (111320.0 * Math.cos(Math.toRadians(SOURCE.latitude)));
        for (int leg = 0; leg < 2; leg++) {
            for (int s = 0; s <= 75; s++) {
                // s from 0 to 75 gives along from -300 to 300 m in 8 m steps, so each leg has 76
                // points.
                double along = -300 + 8 * s;
                double lat = SOURCE.latitude + mLat * (leg == 0 ? -20 : along);
                add(list, lat, SOURCE.longitude + mLng * (leg == 0 ? along : -20));
            }
        }
        // then three laps 40 m around it, as a user closing in does
        for (int s = 0; s < 96; s++) {
            // 32 points per lap, one every 11.25 degrees; 96 points make three laps.
            double ang = s * 2 * Math.PI / 32;
            add(list, SOURCE.latitude + mLat * 40 * Math.sin(ang), SOURCE.longitude + mLng * 40 * Math.cos(ang));
        }
        return list;
    }

    static void add(List<Trace> list, double lat, double lng) {
        Trace t = new Trace();
        LatLng p = new LatLng(lat, lng);
        t.setLatLng(p);
        t.setLatitude(lat);
        t.setLongitude(lng);
        t.setIndex(list.size());
        // Power falls 30 per decade of distance from -30 at 1 m: at 20 m it is about -69, at 100 m
        // it is -90. Flooring the distance at 1 keeps log10 from going negative or to minus
        // infinity.
        t.setmMaxTraceData((float) (-30 - 30 * Math.log10(Math.max(distance(p, SOURCE), 1))));
        list.add(t);
    }

    @Test
    public void estimatesLieNearTheSource() throws Exception {
        final List<AlgResults> results = new ArrayList<>();
        final List<double[]> circles = new ArrayList<>();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                if (m.what == InterferenceFinding.ALG_RESULT && m.obj != null) results.add((AlgResults) m.obj);
                if (m.what == InterferenceFinding.ALG_F_RESULT) circles.add((double[]) m.obj);
            }
        };
        // the settings MapsActivity gives the thread by default
        InterferenceFinding alg = new InterferenceFinding(h);
        alg.SetThreadInterval(3);
        alg.SetGridRatio(10);
        alg.SetGridSize(20);
        alg.SetGridSize_resnlls(5);
        alg.SetDataDiff(40);
        alg.SetCOMWeight(1000);
        alg.SetSourceLocation(new LatLng(0, 0));
        alg.setCOMalgRunning(true);
        // run() prepares the grid and solver; with the loop stopped first it returns at once, and each
        // step then analyses the route so far, as the thread does on every third point
        alg.setIsRunning();
        alg.run();
        List<Trace> route = route();
        // Windows grow 6, 9, 12 and so on. With 76 + 76 + 96 = 248 points that makes 81 runs, the
        // last over 246 points, each run on a fresh list copy.
        for (int n = 6; n <= route.size(); n += 3) alg.run_all(new ArrayList<>(route.subList(0, n)));
        // Results reach the handler through the main looper, so they are collected only once it is
        // drained.
        ShadowLooper.idleMainLooper();

        // More than 15 results are expected from the 81 runs.
        assertTrue("results: " + results.size(), results.size() > 15);
        AlgResults last = results.get(results.size() - 1);
        // Each estimate must fall within 150 m of the source.
        assertTrue("NLLS " + last.getResult_NLLS(), distance(last.getResult_NLLS(), SOURCE) < 150);
        assertTrue("COM " + last.getResult_COM(), distance(last.getResult_COM(), SOURCE) < 150);
        assertNotNull(last.getCom2Bound());
        assertTrue("COM " + last.getCom2Bound().getCenter(), distance(last.getCom2Bound().getCenter(), SOURCE) < 150);
        assertTrue("no final circle", circles.size() > 0);
        double[] c = circles.get(circles.size() - 1);
        assertTrue("circle " + c[0] + "," + c[1], distance(new LatLng(c[0], c[1]), SOURCE) < 150);
    }

    @Test
    public void repeatedBuildsAverageTheMeasuredPowers() {
        InterferenceFinding alg = new InterferenceFinding(new Handler(Looper.getMainLooper()));
        alg.SetGridRatio(10);
        alg.SetGridSize(20);
        alg.SetGridSize_resnlls(5);
        alg.SetDataDiff(40);
        alg.SetSourceLocation(new LatLng(0, 0));
        alg.setIsRunning();
        alg.run();
        // The first 30 points of the west-to-east leg.
        List<Trace> route = route().subList(0, 30);
        // The sum of the first three powers, taken before run_all changes the points in place.
        float first = route.get(2).getmMaxTraceData() + route.get(0).getmMaxTraceData() + route.get(1).getmMaxTraceData();
        // the hunt builds again over the same points as more arrive; each build averages what was measured
        alg.run_all(new ArrayList<>(route));
        alg.run_all(new ArrayList<>(route));
        // The list copies share the Trace objects, so run_all's averaging shows on route's points.
        // After two builds, point 2 holds the mean of points 0 to 2.
        assertEquals(first / 3, route.get(2).getmMaxTraceData(), 1e-4);
    }
}
