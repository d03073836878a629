/*
 * Builds a 75-point drive around SOURCE whose readings fall off with distance. It feeds the points
 * one by one into InterferenceFinding, which runs on its own thread, and checks that the last NLLS
 * and COM estimates land near SOURCE. Results come back as Messages on a main-looper Handler.
 * await polls for them, idling the main looper so they are delivered, which keeps the feeding in
 * step with the algorithm.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;

/** The hunt's estimates, fed points measured around a known source as the map screen feeds them. */
@RunWith(RobolectricTestRunner.class)
public class InterferenceFindingTest {
    private static final LatLng SOURCE = new LatLng(37.40, 127.10);

    /** A drive round the source: east 120 m south of it, north 120 m east of it, then west 120 m north of it. */
    private static List<Trace> drive() {
        List<Trace> points = new ArrayList<>();
        // Degrees per metre: 111320 m per degree of latitude, and longitude degrees shrink by
        // cos(latitude). At 37.4°, cos ≈ 0.794, so 1 m east is about 1/88430 degree.
        double mLat = 1 / 111320.0, mLon = 1 / (111320.0 * Math.cos(Math.toRadians(SOURCE.latitude)));
        for (int i = 0; i < 75; i++) {
            // Points 0–29 run east from -600 to 96 m at 120 m south, and points 30–39 run north
            // from -120 to 96 m at 120 m east. Points 40–74 then run west from 120 to -696 m at
            // 120 m north (i=74: 120 - 34·24).
            double east = i < 30 ? -600 + i * 24 : i < 40 ? 120 : 120 - (i - 40) * 24;
            double north = i < 30 ? -120 : i < 40 ? -120 + (i - 30) * 24 : 120;
            Trace t = new Trace();
            t.setIndex(i);
            t.setLatLng(new LatLng(SOURCE.latitude + north * mLat, SOURCE.longitude + east * mLon));
            t.setLatitude(t.getLatLng().latitude);
            t.setLongitude(t.getLatLng().longitude);
            float[] d = new float[1];
            Location.distanceBetween(SOURCE.latitude, SOURCE.longitude, t.getLatLng().latitude, t.getLatLng().longitude, d);
            // Reading in dB: 25 dB lost per tenfold distance. At 100 m it is -20 - 50 = -70, and
            // at 1000 m it is -95.
            t.setmMaxTraceData((float) (-20 - 25 * Math.log10(d[0])));
            points.add(t);
        }
        return points;
    }

    private static double metres(LatLng a, LatLng b) {
        float[] d = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
        return d[0];
    }

    /** Runs the hunt thread as the map screen does and returns its last result. */
    private static AlgResults hunt() throws Exception {
        List<Message> got = new ArrayList<>();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message m) { got.add(Message.obtain(m)); }
        };
        InterferenceFinding alg = new InterferenceFinding(h);
        // the map screen's defaults
        alg.SetThreadInterval(3);
        alg.SetGridRatio(10);
        alg.SetGridSize(20);
        alg.SetGridSize_resnlls(5);
        alg.SetDataDiff(40);
        alg.SetCOMWeight(1000);
        // A source location of 0,0 is passed as it stands.
        alg.SetSourceLocation(new LatLng(0, 0));
        alg.start();
        try {
            // Feeding starts only after the thread has announced ALG_READY once.
            await(got, InterferenceFinding.ALG_READY, 1);
            int results = 0;
            for (Trace t : drive()) {
                alg.addVertex(t);
                // At counts above 4 that divide by 3 (6, 9, 12, ...), the next point waits for one
                // more ALG_RESULT. So each estimate sees exactly the points fed so far.
                if (alg.CheckTraceCount() > 4 && alg.CheckTraceCount() % 3 == 0) await(got, InterferenceFinding.ALG_RESULT, ++results);
            }
        } finally {
            // Called in finally, so it also runs when an await times out.
            alg.setIsRunning();
        }
        AlgResults last = null;
        // Only the last non-null result counts, which is the estimate after the whole drive.
        for (Message m : got) if (m.what == InterferenceFinding.ALG_RESULT && m.obj != null) last = (AlgResults) m.obj;
        return last;
    }

    private static void await(List<Message> got, int what, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // A 10 s deadline. The sleep lets the algorithm thread work, and idleMainLooper delivers
        // what it posted to the handler.
        while (got.stream().filter(m -> m.what == what).count() < count) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no message " + what);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void huntEstimatesEndNearTheSource() throws Exception {
        AlgResults r = hunt();
        assertNotNull(r);
        // NLLS: the grid cell whose path-loss model fits the readings best
        assertTrue(metres(SOURCE, r.getResult_NLLS()) < 50);
        // COM: the strongest cell of the averaged readings
        assertTrue(metres(SOURCE, r.getCom2Bound().getCenter()) < 150);
    }
}
