/*
 * Robolectric tests drive MapsActivity and read its private state through field(). open() writes
 * the preferences and intent extras the screen reads on creation. The live tests start an
 * InstrumentStandIn server from a written route file and press start. followFix then passes the
 * server's moving fix to the LocationManager while the main looper idles, until a predicate on the
 * activity holds. Other tests drive the finding algorithm, the OSM map adapter or the save and
 * load dialogs directly. The only shared state is stopper, which each test sets when it starts a
 * server and which the @After method closes.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.FusedLocationStandIn;
import standin.GeoServer;
import standin.InstrumentStandIn;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm.AlgResults;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm.InterferenceFinding;
import soltetec.viavi.com.eagleeye.legacy.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;
import soltetec.viavi.com.eagleeye.legacy.Maps.OsmMapView;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsOverlaysTest;

/** The map screen's jobs on the OSM map: live hunt and clearance with the instrument stand-in, the estimate, circle and route, rewind, saving, cell sites. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * Shutdown of the server that startGeo or liveRun started in this test; each start overwrites
     * it, and it stays null in tests that start none.
     */
    private AutoCloseable stopper;

    @After
    public void stopStandIns() throws Exception {
        // Tests that start no server leave stopper null, so there is nothing to close.
        if (stopper != null) stopper.close();
    }

    /**
     * Most tests open the CA4G screen; only the CA5G hunt passes its own target.
     */
    static MapsActivity open(String mapType, String operationMode) {
        return open(mapType, operationMode, "CA4G");
    }

    /** Opens the screen as the family's main menu does (target CA4G or CA5G). */
    static MapsActivity open(String mapType, String operationMode, String target) {
        // the blinking save icon repeats forever: frames run only when the test moves the clock
        ShadowChoreographer.setPaused(true);
        // Committed synchronously before the activity is built, because the screen reads these
        // keys during setup; maptype "1" gives an OsmMapView and "0" a GoogleMapView, as
        // mapIsTheOneTheSettingsChoose checks.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("maptype", mapType).putString("OperationMode", operationMode)
                .putString("FWVer", "5.080.001r").commit(); // the instrument's firmware, as the connection screen keeps it
        // The target string goes in both as devicename and as TargetType.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("ipaddr", "127.0.0.1").putExtra("devicename", target).putExtra("ConType", "wifi")
                .putExtra("TargetType", target).putExtra("GSSlicense", "0").putExtra("RANTAGSEnable", "false");
        // setup() runs create, start and resume; the idle that follows runs what those steps
        // posted to the main looper.
        MapsActivity a = Robolectric.buildActivity(MapsActivity.class, i).setup().get();
        idle();
        return a;
    }

    /** Runs what is due, with the clock moved by one frame so drawing (and what waits on it) happens. */
    static void idle() {
        // With the Choreographer paused, frames and delayed messages run only when the looper
        // clock moves, so each call moves it 20 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Unchecked: a wrong T shows up as a ClassCastException at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field inherited from a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The geocoding/directions stand-in on a free port, set as "maps_api_base". */
    void startGeo() throws Exception {
        // Port 0 lets the system pick a free port, which is read back so the preference points at
        // the real one.
        HttpServer server = GeoServer.start(0);
        int port = server.getAddress().getPort();
        // stop(0) stops the server at once, without waiting for exchanges still in progress.
        stopper = () -> server.stop(0);
        // Written before open() is called, so the screen sends geocoding and directions requests
        // to this local server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("maps_api_base", "http://127.0.0.1:" + port).commit();
    }

    /**
     * Polls at most 800 rounds of 50 ms real sleep plus a 20 ms clock step, about 40 s, and
     * returns quietly on timeout, so the caller's own assertion reports the failure.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            // The real sleep gives background threads (sockets, HTTP) time to work, since moving
            // the looper clock does not advance them.
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void mapIsTheOneTheSettingsChoose() throws Exception {
        // Both screens are opened in one test; each open() rewrites maptype before the activity is
        // built.
        assertTrue(field(open("1", "0"), "mMap") instanceof OsmMapView);
        assertTrue(field(open("0", "0"), "mMap") instanceof GoogleMapView);
    }

    /**
     * More slides the menu left to show Settings and Rewind: they and Back stay on the screen, also after Full screen
     * twice, which raises the map (rl_map_fragment) and puts the panel back: the menu rides in the map, clear of the panel.
     * Fold then hides the panel but leaves its button to bring it back.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void moreShowsSettingsAndRewindOnTheScreen() throws Exception {
        MapsActivity a = open("1", "0");
        a.findViewById(R.id.iv_map_control_moreback).performClick();
        // Ten idles move the clock 200 ms, enough for the menu's slide to finish before positions
        // are measured.
        for (int i = 0; i < 10; i++) idle();
        assertEquals(android.view.View.INVISIBLE, a.findViewById(R.id.iv_map_control_save).getVisibility());
        // A last fix is set by reflection so that full screen, which centres the map on it, finds
        // one.
        Field fix = MapsActivity.class.getDeclaredField("mPreLocation_forBearing");
        fix.setAccessible(true);
        fix.set(a, new android.location.Location("gps")); // the last fix, which the map centres on after each change
        Rect screen = onScreen(a.getWindow().getDecorView());
        // The loop runs twice: taps = 0 checks the first layout, and taps = 2 clicks full screen
        // twice more before checking again.
        for (int taps = 0; taps <= 2; taps += 2) {
            for (int k = 0; k < taps; k++) {
                a.findViewById(R.id.iv_map_minispec_fullscreen).performClick();
                idle();
            }
            Rect panel = onScreen(a.findViewById(R.id.rl_map_minispec_specview));
            for (int id : new int[]{R.id.iv_map_control_setting, R.id.iv_map_control_rewind, R.id.iv_map_control_moreback, R.id.iv_map_control_stop}) {
                Rect at = onScreen(a.findViewById(id));
                ViewParent p = a.findViewById(id).getParent();
                while (p != null && p != a.findViewById(R.id.rl_map_fragment)) p = p.getParent();
                // Every pass needs the button fully on screen and clear of the panel; only after
                // the two taps must it also sit inside the map fragment.
                assertTrue(taps + " taps: " + at, screen.contains(at) && !Rect.intersects(at, panel) && (taps == 0 || p != null));
            }
        }
        android.view.View fold = a.findViewById(R.id.iv_map_minispec_fold);
        fold.performClick();
        android.view.animation.Animation slide = a.findViewById(R.id.rl_map_minispec_specview).getAnimation();
        // Calling getTransformation at 0 ms starts the fold animation and at 1000 ms runs it past
        // its end, so it finishes without waiting on drawn frames.
        for (long ms : new long[]{0, 1000}) slide.getTransformation(ms, new android.view.animation.Transformation()); // the slide runs out
        idle();
        assertEquals(android.view.View.GONE, a.findViewById(R.id.rl_map_minispec_specview).getVisibility());
        // isShown is true only if the button and all its parents are visible, so this proves the
        // fold button sits outside the hidden panel.
        assertTrue("Fold hides the panel, not the button that brings it back", fold.isShown());
    }

    /**
     * Builds a screen rectangle from the view's screen position and its laid-out size; a view that
     * has not been laid out gives a zero-sized rectangle.
     */
    static Rect onScreen(android.view.View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        return new Rect(xy[0], xy[1], xy[0] + v.getWidth(), xy[1] + v.getHeight());
    }

    /** Chinese locale: positions come from the LocationManager, so no Google Play services are needed for the route's markers. */
    @Test
    @Config(qualifiers = "zh")
    public void huntDrawsTheEstimateAndRoutesToTheSource() throws Exception {
        startGeo();
        MapsActivity a = open("1", "0");
        List<Trace> route = AlgorithmTest.route();
        // The route's points are put straight into the screen's marker list, which the hunt uses
        // for the route's markers.
        List<MarkerOptions> markers = field(a, "mMarkerArray");
        for (Trace t : route) markers.add(new MarkerOptions().position(t.getLatLng()));
        // the activity's own algorithm handler receives the results, as during a live hunt
        InterferenceFinding alg = new InterferenceFinding((Handler) field(a, "algHandler"));
        alg.SetThreadInterval(3);
        alg.SetGridRatio(10);
        alg.SetGridSize(20);
        alg.SetGridSize_resnlls(5);
        alg.SetDataDiff(40);
        alg.SetCOMWeight(1000);
        alg.SetSourceLocation(new LatLng(0, 0));
        alg.setIsRunning();
        // One run() first, then run_all over growing prefixes of the route (6, 9, 12 points and so
        // on up to its size), each in a new list so the algorithm never holds the route itself.
        alg.run();
        for (int n = 6; n <= route.size(); n += 3) alg.run_all(new ArrayList<>(route.subList(0, n)));
        idle();

        IMap map = field(a, "mMap");
        assertTrue("estimate circle", map.ALGCL_isEnabled());
        // The estimate circle's centre must lie within 150 m of the known source.
        assertTrue(AlgorithmTest.distance(map.ALGCL_getCenter(), AlgorithmTest.SOURCE) < 150);
        TextView to = a.findViewById(R.id.tv_susarea_detail_Taddr);
        // The address arrives asynchronously from the local geocoding server, so the test waits
        // until the field is filled.
        idleUntil(() -> to.getText().length() > 0);
        assertTrue("address: " + to.getText(), to.getText().toString().contains("Grid Street"));
        // The duration text is checked only for the letter "m".
        assertTrue(((TextView) a.findViewById(R.id.tv_susarea_duration)).getText().toString().contains("m"));
    }

    @Test
    public void huntSavesXmlKmlAndHtml() throws Exception {
        MapsActivity a = open("1", "0");
        List<Tracelog> log = field(a, "mTraceVertexArray");
        // Three points from SaveAndLoadTest, peaks -60 to -70, give the save something to write.
        log.addAll(SaveAndLoadTest.points());
        a.findViewById(R.id.iv_map_control_save).performClick();
        AlertDialog d = null;
        // Several dialogs may have been shown; the one with the name field is the save dialog, and
        // d stays null if none was shown.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.findViewById(R.id.editTextDialogUserInput) != null) d = (AlertDialog) shown;
        ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText("drive1");
        // The positive button writes the files under the entered name.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The XML keeps the bare name, while the KML and HTML get a "_1" suffix; each must be
        // non-empty.
        for (String f : new String[]{"drive1.xml", "drive1_1.kml", "drive1_1.html"})
            assertTrue(f, new File(EagleeyeUtils.PATH_EAGLE_SAVE, f).length() > 0);
    }

    static MapView osmMap() {
        // Marker and circle icons need bitmap descriptors, which are set up here before any map is
        // built.
        MapsOverlaysTest.initBitmapDescriptors();
        return new MapView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
    }

    /** On the OSM map the estimate's circle, given a new radius, keeps it when it moves. */
    @Test
    public void osmCircleKeepsItsNewRadiusWhenItMoves() {
        MapView osm = osmMap();
        IMap map = new OsmMapView(osm, osm.getContext());
        // The circle starts at 100 m, and the radius is then changed to 300 m.
        map.ALGCL_create(new CircleOptions().center(new LatLng(37.4, 127.1)).radius(100));
        map.ALGCL_setRadius(300);
        map.animateCircle(new LatLng(37.41, 127.1));
        Polygon circle = null;
        for (Overlay o : osm.getOverlays()) if (o instanceof Polygon) circle = (Polygon) o;
        // The first outline point must lie 300 m (within 3 m) from the new centre, so moving the
        // circle did not bring back the first radius of 100 m.
        assertEquals(300, new GeoPoint(37.41, 127.1).distanceToAsDouble(circle.getActualPoints().get(0)), 3);
    }

    /** A new SpectrumNet file's heatmap (cleared, then drawn) holds only its own cells. */
    @Test
    public void osmHeatmapOfANewFileHoldsOnlyItsCells() {
        MapView osm = osmMap();
        IMap map = new OsmMapView(osm, osm.getContext());
        map.displayHeatMap(new ArrayList<>(List.of(new double[]{37.41, 127.11, 0.5})));
        map.clearHeatmap();
        map.displayHeatMap(new ArrayList<>(List.of(new double[]{37.42, 127.12, 0.5})));
        // Cells are counted across every FolderOverlay; 1 means the first call's cell was removed
        // by clearHeatmap rather than left beside the second.
        int cells = 0;
        for (Overlay o : osm.getOverlays()) if (o instanceof FolderOverlay) cells += ((FolderOverlay) o).getItems().size();
        assertEquals(1, cells);
    }

    /** Six sweeps with the same peak: the trimmed mean is that peak. */
    @Test
    public void sixEqualSweepsAverageToTheirPeak() throws Exception {
        MapsActivity a = open("1", "0");
        // The screen's averaging queue is filled directly, so no instrument is needed.
        java.util.Queue<Trace> q = field(a, "q_TraceDataQ_forAVG");
        for (int k = 0; k < 6; k++) {
            Trace t = new Trace();
            t.setmMaxTraceData(-70f);
            q.add(t);
        }
        // getMaxData is private and takes no arguments, so it is called through reflection on the
        // open screen.
        java.lang.reflect.Method m = MapsActivity.class.getDeclaredMethod("getMaxData");
        m.setAccessible(true);
        // Whichever sweeps the trimmed mean drops, six values of -70 average to -70.
        assertEquals(-70f, ((Trace) m.invoke(a)).getmMaxTraceData(), 0.001f);
    }

    @Test
    public void cellSitesLoadFromCsv() throws Exception {
        // all-files access granted, as the user does on the settings screen the app opens
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Gives Robolectric an external storage directory to write the config folder into.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage");
        // Grants MANAGE_EXTERNAL_STORAGE through app ops, so the load dialog lists files as it
        // does once the user allows access.
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        new File(EagleeyeUtils.PATH_EAGLE_CONFIG).mkdirs();
        try (FileWriter w = new FileWriter(new File(EagleeyeUtils.PATH_EAGLE_CONFIG, "sites.csv"))) {
            // A title line, a column header, then two sites; only the two site rows become
            // entries.
            w.write("Cell sites\nID,Latitude,Longitude,Azimuth\nA12,37.401,127.101,120\nB7,37.402,127.102,240\n");
        }
        MapsActivity a = open("1", "0");
        a.findViewById(R.id.iv_map_control_load).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView files = d.findViewById(R.id.fileListView);
        idle();
        int pos = -1;
        // Finds sites.csv among the listed names; pos stays -1 if it is absent, which the next
        // assertion reports.
        for (int k = 0; k < files.getAdapter().getCount(); k++) if ("sites.csv".equals(files.getAdapter().getItem(k))) pos = k;
        assertTrue("listed", pos >= 0);
        shadowOf(files).performItemClick(pos);
        // One second of looper clock lets the parse and the marker posting finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<CellSiteData> sites = field(a, "mCellSiteArray");
        assertEquals(2, sites.size());
        // Longitudes are kept as strings, exactly as written in the file.
        assertEquals("127.102", sites.get(1).getLongitude());
        // the markers' icons need Google's BitmapDescriptorFactory, which has no Play services here
        assertTrue((Boolean) field(a, "m_beNBInfoLoaded"));
    }

    /**
     * Each route line is an instruction to the instrument server: a speed, then points to travel
     * between.
     */
    static final String[] DRIVE = {"speed 60", "point 37.39000 127.09500", "point 37.40030 127.10470"};
    /** Towards the source, then laps 60 m around it, at 20 m/s. */
    static final String[] HUNT = {"speed 20", "point 37.39889 127.10432", "point 37.40104 127.10432", "point 37.40104 127.10568",
            "point 37.39996 127.10568", "point 37.39996 127.10432", "point 37.40104 127.10432", "point 37.40104 127.10568"};

    /**
     * Drives the DRIVE route until at least the given number of points are logged.
     */
    MapsActivity liveRun(String operationMode, int points) throws Exception {
        return liveRun("CA4G", operationMode, a -> points(a) >= points, DRIVE);
    }

    /**
     * Reflection failures become an AssertionError, so this can be used inside predicates and
     * lambdas that cannot throw checked exceptions.
     */
    static int points(MapsActivity a) {
        try {
            return ((List<?>) field(a, "mTraceVertexArray")).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Metres from the stand-in's source to the screen's latest estimate (NLLS), or -1 while there is none. */
    static float estimateOff(MapsActivity a) {
        try {
            List<AlgResults> r = field(a, "mAlgresult_ArrList");
            // Only the newest result's NLLS position counts, measured against the same source
            // position written into the route file.
            return r.isEmpty() ? -1 : AlgorithmTest.distance(r.get(r.size() - 1).getResult_NLLS(), new LatLng(37.4005, 127.105));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * With the instrument stand-in (CA4G on port 66, CA5G on 5600; its source 37.4005 127.105) walking the given
     * route, a started run logs the reading at each new position as the phone's GPS follows the instrument's fix
     * (the screen logs moves of 10 m), until done.
     */
    MapsActivity liveRun(String target, String operationMode, java.util.function.Predicate<MapsActivity> done, String... route) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "route.txt");
        // The first line places the source; the route's speed and points follow, one per line.
        java.nio.file.Files.write(file.toPath(), ("source 37.40050 127.10500 1842.5 30 1.0\n" + String.join("\n", route)).getBytes());
        // The CA4G feed is served on port 66 and SCPI on the server's own port, as the screen
        // expects.
        InstrumentStandIn inst = new InstrumentStandIn(file.toPath(), "CA5G-STANDIN", 66, InstrumentStandIn.SCPI_PORT);
        inst.start();
        // Set at once, so the @After method stops the server even if a later step fails.
        stopper = inst::stop;
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Location permission and an enabled GPS provider are set before open(), so the screen
        // finds both in place when it starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        MapsActivity a = open("1", operationMode, target);
        java.util.Queue<?> traces = field(a, "q_TraceDataQ_forAVG");
        // Waits until the first trace has arrived, so the instrument feed is live before start is
        // pressed.
        idleUntil(() -> traces.size() > 0);
        a.findViewById(R.id.iv_map_control_start).performClick();
        followFix(inst, lm, () -> done.test(a));
        return a;
    }

    /** As a receiver does, hands the stand-in's moving GPS fix to the LocationManager's listeners until done. */
    public static void followFix(InstrumentStandIn inst, android.location.LocationManager lm, java.util.function.BooleanSupplier done) throws Exception {
        // A one-element array lets the lambda keep the last forwarded fix between rounds.
        android.location.Location[] last = {null};
        idleUntil(() -> {
            double[] f = inst.fix();
            android.location.Location l = new android.location.Location("gps");
            l.setLatitude(f[0]);
            l.setLongitude(f[1]);
            l.setTime(System.currentTimeMillis());
            // The first fix is always forwarded; later ones only after a move of more than 1 m, so
            // a resting instrument sends no repeated updates.
            if (last[0] == null || l.distanceTo(last[0]) > 1) shadowOf(lm).simulateLocation(last[0] = l);
            return done.getAsBoolean();
        });
    }

    @Test
    @Config(qualifiers = "zh")
    public void liveClearanceMarksEachPointPassOrFail() throws Exception {
        // Set before the run, so each logged point is judged against -60.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("limitline_peak_value", "-60").commit(); // a clearance measures the peak
        MapsActivity a = liveRun("1", 6);
        List<Tracelog> log = field(a, "mTraceVertexArray");
        assertTrue("points " + log.size(), log.size() >= 6);
        int fails = 0;
        for (Tracelog t : log) {
            // Strictly above -60 is FAIL; exactly -60 counts as PASS.
            assertEquals(t.getmMaxTraceData() > -60 ? "FAIL" : "PASS", t.getDecision());
            if (t.getDecision().equals("FAIL")) fails++;
        }
        // The screen's fail counter must equal the FAIL decisions actually logged.
        assertEquals(fails, (int) (Integer) field(a, "m_nFailCount"));
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.rl_notibox).getVisibility());
    }

    /**
     * A hunt with each family's instrument, the finding algorithm run at each new point (settings: interval): the
     * logged peaks rise towards the source, and the estimate lies near it.
     */
    MapsActivity huntFindsTheSource(String target) throws Exception {
        // An interval of 1 runs the finding algorithm at every new point.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("alg_interval", "1").commit();
        MapsActivity a = liveRun(target, "0", m -> points(m) >= 30, HUNT);
        List<Tracelog> log = field(a, "mTraceVertexArray");
        float loudest = log.stream().map(Tracelog::getmMaxTraceData).max(Float::compare).get();
        // The loudest logged peak must beat the first point's peak by more than 6.
        assertTrue("louder near the source", loudest > log.get(0).getmMaxTraceData() + 6);
        float off = estimateOff(a);
        // off >= 0 also proves that an estimate exists, since estimateOff returns -1 when there is
        // none.
        assertTrue("estimate " + off + " m off after " + log.size() + " points", off >= 0 && off < 50);
        return a;
    }

    /** In the device's default language: positions come from Google's location service (its host: FusedLocationStandIn). */
    @Test
    @Config(shadows = {FusedLocationStandIn.class, FusedLocationStandIn.ClientBuilder.class})
    public void liveCa4gHuntFindsTheSourceAndFillsTheMinis() throws Exception {
        // Marker icons are set up before the run, because each logged point draws one.
        soltetec.viavi.com.eagleeye.ona800.GoTest.MapsOverlaysTest.initBitmapDescriptors(); // the point markers' icons, as Play services makes them
        MapsActivity a = huntFindsTheSource("CA4G");
        assertTrue(((List<?>) field(a, "mMaxTraceData")).size() >= 30);         // RSSI mini
        assertTrue(((List<?>) field(a, "mTraceSpectroArray")).size() > 0);     // spectrogram mini
        assertTrue(((TextView) a.findViewById(R.id.tv_map_bottom_gps_v)).getText().length() > 0);
    }

    @Test
    @Config(qualifiers = "zh")
    public void liveCa5gHuntFindsTheSource() throws Exception {
        huntFindsTheSource("CA5G");
    }

    /** At walking pace (5 m a fix) a hunt logs a point each time the walk adds up to 10 m. */
    @Test
    @Config(qualifiers = "zh")
    public void liveHuntAtWalkingPaceLogsPoints() throws Exception {
        // The two DRIVE points at speed 5 make fixes 5 m apart, so every second fix crosses the 10
        // m logging step.
        MapsActivity a = liveRun("CA4G", "0", m -> points(m) >= 3, "speed 5", DRIVE[1], DRIVE[2]);
        assertTrue("points " + points(a), points(a) >= 3);
    }

    @Test
    @Config(qualifiers = "zh")
    public void rewindStopsTheRunAndReplaysItsTraces() throws Exception {
        // A short run in operation mode "0" with at least three points gives rewind traces to
        // replay.
        MapsActivity a = liveRun("0", 3);
        assertTrue(points(a) >= 3);
        a.findViewById(R.id.iv_map_control_rewind).performClick();
        idle();
        // Rewind both enters rewind mode and stops the run, and the replay list must already hold
        // traces.
        assertTrue((Boolean) field(a, "isRewindMode"));
        assertTrue(!(Boolean) field(a, "isRunning"));
        assertTrue(((List<?>) field(a, "mTraceSpectroArray_forRewindmode")).size() > 0);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.ll_map_rssi_divider).getVisibility());
    }
}
