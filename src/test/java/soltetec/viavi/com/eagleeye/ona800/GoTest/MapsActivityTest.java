/*
 * Opens the ona800 MapsActivity with the main menu's extras and preferences: map type "1" and the
 * chosen OperationMode. It checks the offline map, the averaging step, and live hunt and clearance
 * runs. A live run writes a route file, starts an InstrumentStandIn on its SCPI port, grants
 * location and enables GPS, and waits for the first trace. It then presses start and hands control
 * to the legacy MapsActivityTest.followFix until the test's predicate holds. Private state is read
 * by name through field(), so renaming those fields breaks these tests. tearDown takes down the
 * controller held in c and stops the instrument.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Queue;

import standin.InstrumentStandIn;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm.AlgResults;

/** The ona800 map screen as the main menu opens it, on the offline (OSM) map; live runs against the instrument stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private InstrumentStandIn inst;
    private ActivityController<MapsActivity> c;

    @After
    public void tearDown() {
        // Runs the lifecycle to its end, so the screen's receivers and threads are released before
        // the next test.
        if (c != null) c.pause().stop().destroy();
        if (inst != null) inst.stop();
    }

    /** Opens the screen with the main menu's extras, in the mode the menu saved (0 hunt, 1 clearance). */
    private MapsActivity open(String operationMode) {
        return open(operationMode, "wifi");
    }

    private MapsActivity open(String operationMode, String conType) {
        MapsOverlaysTest.initBitmapDescriptors();
        EagleeyeUtils.checkApkFolder(); // the app's folders, as the connection screen makes them
        // the start button blinks without end; frames then come only as the clock moves
        ShadowChoreographer.setPaused(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("maptype", "1")
                .putString("OperationMode", operationMode).putString("ih_mode", "0").commit();
        Intent intent = new Intent(app, MapsActivity.class)
                .putExtra("ipaddr", "127.0.0.1").putExtra("devicename", "ONA-800").putExtra("ConType", conType)
                .putExtra("TargetType", "ONA").putExtra("GSSlicense", "false")
                .putExtra("RANTAGSEnable", "false").putExtra("TAGSlicense", "false");
        // setup() runs create, start and resume. The idle after it runs what those posted.
        c = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        idle();
        return c.get();
    }

    static void idle() {
        // Moves the paused main-looper clock by 20 ms and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        // At most 600 rounds of 50 ms (about 30 s). It returns quietly when the time runs out, so
        // callers check the result themselves.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    @Test
    public void opensOnTheOfflineMap() {
        MapsActivity a = open("0");
        ViewFlipper flipper = a.findViewById(R.id.mapview_flipper);
        assertEquals(a.findViewById(R.id.osm_fragment), flipper.getCurrentView());
        assertTrue(flipper.getCurrentView() instanceof MapView);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_map_control_start).getVisibility());
    }

    /** USB, the location permission not given (Chinese locale: LocationManager): onResume stops before the USB receiver, and leaving the screen doesn't crash. */
    @Test
    @Config(qualifiers = "zh")
    public void usbScreenWithoutLocationPermissionCloses() {
        open("0", "usb");
        // c is cleared, so tearDown doesn't run the lifecycle a second time.
        c.pause().stop().destroy();
        c = null;
    }

    /** Six sweeps with the same peak: the trimmed mean is that peak. */
    @Test
    public void sixEqualSweepsAverageToTheirPeak() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("measuremode", "0").commit();
        MapsActivity a = open("0");
        // The queue of sweeps that getMaxData averages, filled by hand here instead of by the
        // instrument.
        Queue<Trace> q = field(a, "q_TraceDataQ_forAVG");
        for (int k = 0; k < 6; k++) {
            Trace t = new Trace();
            t.setmMaxTraceData(-70f);
            q.add(t);
        }
        // getMaxData is private, so it is called through reflection.
        Method m = MapsActivity.class.getDeclaredMethod("getMaxData");
        m.setAccessible(true);
        assertEquals(-70f, ((Trace) m.invoke(a)).getmMaxTraceData(), 0.001f);
    }

    /**
     * The stand-in (SCPI on 5600) feeds traces as it walks at 20 m/s towards its source and then laps 60 m around it;
     * a started run logs the reading at each new position while the tablet's GPS (LocationManager: Chinese locale)
     * follows the instrument's fix, which moves once a second, until done.
     */
    private MapsActivity liveRun(String operationMode, java.util.function.Predicate<MapsActivity> done) throws Exception {
        return liveRun(operationMode, 20, done);
    }

    private MapsActivity liveRun(String operationMode, int speed, java.util.function.Predicate<MapsActivity> done) throws Exception {
        File route = new File(app.getCacheDir(), "route.txt");
        // The route file the InstrumentStandIn reads: a source line, a speed line in m/s, and the
        // points of its path. The source coordinates are those estimateOff measures from.
        Files.write(route.toPath(), String.join("\n", "source 37.40050 127.10500 1842.5 30 1.0", "speed " + speed,
                "point 37.39889 127.10432", "point 37.40104 127.10432", "point 37.40104 127.10568", "point 37.39996 127.10568",
                "point 37.39996 127.10432", "point 37.40104 127.10432", "point 37.40104 127.10568").getBytes());
        // The last two arguments are passed as they stand. The map screen reaches the instrument
        // on InstrumentStandIn.SCPI_PORT.
        inst = new InstrumentStandIn(route.toPath(), "ONA-STANDIN", 0, InstrumentStandIn.SCPI_PORT);
        inst.start();
        // Without the permission and an enabled GPS provider, the screen would not follow the
        // tablet position that followFix sets.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MapsActivity a = open(operationMode);
        Queue<?> traces = field(a, "q_TraceDataQ_forAVG");
        // Start is pressed only after the first trace has arrived, so the run has data from its
        // first point.
        idleUntil(() -> traces.size() > 0);
        a.findViewById(R.id.iv_map_control_start).performClick();
        soltetec.viavi.com.eagleeye.legacy.GoTest.MapsActivityTest.followFix(inst, lm, () -> done.test(a));
        return a;
    }

    /** Metres from the stand-in's source to the screen's latest estimate (NLLS), or -1 while there is none. */
    private static float estimateOff(MapsActivity a) {
        try {
            List<AlgResults> r = field(a, "mAlgResultArray");
            // -1 marks "no estimate yet". The test's check of off >= 0 rejects it.
            if (r.isEmpty()) return -1;
            LatLng e = r.get(r.size() - 1).getResult_NLLS();
            float[] d = new float[1];
            Location.distanceBetween(37.4005, 127.105, e.latitude, e.longitude, d);
            return d[0];
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<Tracelog> log(MapsActivity a) {
        try {
            return field(a, "mTraceVertexArray");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void save(MapsActivity a, String name) {
        a.findViewById(R.id.iv_map_control_save).performClick();
        AlertDialog d = null;
        // The save dialog is the shown dialog that holds the name field.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.findViewById(R.id.editTextDialogUserInput) != null) d = (AlertDialog) shown;
        ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText(name);
        // The positive button saves under the typed name. The idle lets the writing it posts run.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    @Config(qualifiers = "zh")
    public void liveHuntFindsTheSourceAndSaves() throws Exception {
        // the finding algorithm runs at each new point (settings: algorithm interval)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("alg_interval", "1").commit();
        MapsActivity a = liveRun("0", m -> log(m).size() >= 30);
        float loudest = log(a).stream().map(Tracelog::getmMaxTraceData).max(Float::compare).get();
        // The loudest logged point must be over 6 dB above the first one, which was taken farthest
        // along the approach.
        assertTrue("louder near the source", loudest > log(a).get(0).getmMaxTraceData() + 6);
        float off = estimateOff(a);
        assertTrue("estimate " + off + " m off after " + log(a).size() + " points", off >= 0 && off < 50);
        save(a, "hunt1");
        // One name plus the _1.kml and _1.html files that a hunt save writes. Each must be
        // non-empty.
        for (String f : new String[]{"hunt1.xml", "hunt1_1.kml", "hunt1_1.html"})
            assertTrue(f, new File(EagleeyeUtils.PATH_EAGLE_SAVE, f).length() > 0);
    }

    /** At walking pace (5 m a fix) a hunt logs a point each time the walk adds up to 10 m. */
    @Test
    @Config(qualifiers = "zh")
    public void liveHuntAtWalkingPaceLogsPoints() throws Exception {
        // Speed 5 instead of 20, so each fix moves 5 m.
        MapsActivity a = liveRun("0", 5, m -> log(m).size() >= 3);
        assertTrue("points " + log(a).size(), log(a).size() >= 3);
    }

    /** Clearance logs the peak (measure mode 2) against its limit: far points pass, near ones fail; rewind stops the run. */
    @Test
    @Config(qualifiers = "zh")
    public void liveClearanceMarksPointsAgainstTheLimitAndSaves() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("limitline_peak_value", "-62").commit();
        // The run stops as soon as both PASS and FAIL have been logged.
        MapsActivity a = liveRun("1", m -> log(m).stream().map(Tracelog::getDecision).distinct().count() == 2);
        int fails = 0;
        for (Tracelog t : log(a)) {
            // Strictly above the limit fails. A reading equal to -62 passes.
            assertEquals(t.getmMaxTraceData() > -62 ? "FAIL" : "PASS", t.getDecision());
            if ("FAIL".equals(t.getDecision())) fails++;
        }
        assertTrue("passes and fails", fails > 0 && fails < log(a).size());
        // The screen's fail counter must equal the number of FAIL points it logged.
        assertEquals(fails, (int) (Integer) field(a, "mClearanceFailCount"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_notibox).getVisibility());
        // Rewind ends the run, fills the rewind list, and shows the RSSI divider.
        a.findViewById(R.id.iv_map_control_rewind).performClick();
        idle();
        assertTrue((Boolean) field(a, "mStatusRewindMode"));
        assertTrue(!(Boolean) field(a, "mStatusRunning"));
        assertTrue(((List<?>) field(a, "mTraceSpectroArray_forRewindmode")).size() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_map_rssi_divider).getVisibility());
        save(a, "clear1");
        // A clearance save writes the XML, a results CSV and an HTML page.
        for (String f : new String[]{"clear1.xml", "clear1_Results.csv", "clear1_1.html"})
            assertTrue(f, new File(EagleeyeUtils.PATH_EAGLE_SAVE, f).length() > 0);
    }
}
