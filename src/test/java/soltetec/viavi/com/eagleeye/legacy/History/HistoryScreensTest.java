package soltetec.viavi.com.eagleeye.legacy.History;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.legacy.GoTest.WriteXml;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsOverlaysTest;
import standin.GoogleMapStandIn;

/** In a Chinese locale the screens take OSM and the platform location manager (no Play services). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class HistoryScreensTest {

    @Before
    public void freshSaveFolder() {
        ShadowChoreographer.setPaused(true);   // the clearance screen's colour-code fields blink for ever
        File[] old = new File(EagleeyeUtils.PATH_EAGLE_SAVE).listFiles();
        if (old != null) for (File f : old) f.delete();
    }

    /** n points of a run, 100 m apart, the first one over the limit. */
    public static List<Tracelog> run(int n) {
        List<Tracelog> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Tracelog t = new Tracelog();
            t.setLatLng(new LatLng(37.400 + i * 0.001, 127.100));
            t.setFrequency(1850000000L);
            t.setCenterFreq(1850000000L);
            t.setSpan(10000000L);
            t.setmMaxTraceData(i == 0 ? -40f : -80f - i);
            t.setTimestamp("2026-12-15 02:0" + i + ":00");
            t.setDecision(i == 0 ? "Fail" : "Pass");
            for (int k = 0; k < 501; k++) t.addTdata(String.valueOf(-95 + k % 9));
            list.add(t);
        }
        return list;
    }

    public static ArrayList<CellSiteData> sites() {
        CellSiteData site = new CellSiteData();
        site.setID("eNB-7");
        site.setLatitude("37.401");
        site.setLongitude("127.102");
        site.setAzimuth("120");
        ArrayList<CellSiteData> list = new ArrayList<>();
        list.add(site);
        return list;
    }

    public static void pick(Activity a, int position) {
        ListView drawer = a.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void huntOpensOnTheMap() {
        assertTrue(new WriteXml("hunt", 0).writeToXml_new(run(3), sites(), 0, "0", "10", "-130", "-70"));

        Activity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView drawer = a.findViewById(R.id.left_drawer);
        assertEquals(1, drawer.getAdapter().getCount());
        pick(a, 0);

        MapView osm = a.findViewById(R.id.osm_fragment);
        assertEquals(3, osm.getOverlays().stream().filter(o -> o instanceof Marker).count());
    }

    /**
     * Playback draws only on Google's map (its host: GoogleMapStandIn); the position marker walks the saved run to its
     * end with "Centre of mass" on, which puts a COM marker next to the NLLS one and gives the combined estimate.
     */
    @Test
    @Config(shadows = GoogleMapStandIn.class)
    public void playbackDrawsASavedRunAndPlaysIt() throws Exception {
        MapsOverlaysTest.initBitmapDescriptors();
        new WriteXml("run1", 0).writeToXml_new(run(30), new ArrayList<CellSiteData>(), 0, "0", "10", "-130", "-70");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("alg_interval", "1").putBoolean("alg_com", true).commit();

        FragmentActivity a = Robolectric.buildActivity(HistoryActivity_playback.class).setup().get();
        ListView drawer = a.findViewById(R.id.left_drawer);
        assertEquals("run1.xml", drawer.getAdapter().getItem(0));
        frames(20);   // the map is ready
        pick(a, 0);

        List<com.google.android.gms.maps.model.Marker> markers = new ArrayList<>();
        GoogleMapStandIn.Surface surface = (GoogleMapStandIn.Surface) a.getSupportFragmentManager().findFragmentById(R.id.history_map_fragment).getView();
        for (Object o : surface.drawn)
            if (o instanceof com.google.android.gms.maps.model.Marker) markers.add((com.google.android.gms.maps.model.Marker) o);
        assertEquals("3", markers.get(3).getTitle());
        assertEquals(37.403, markers.get(3).getPosition().latitude, 1e-9);
        com.google.android.gms.maps.model.Marker me = markers.get(30);
        assertEquals("MYLOCATION", me.getTitle());
        assertEquals(37.400, me.getPosition().latitude, 1e-9);

        a.findViewById(R.id.ib_play).performClick();
        for (int i = 0; i < 300 && me.getPosition().latitude < 37.4285; i++) frames(100);
        assertTrue(me.getPosition().latitude > 37.4285);
        List<String> titles = new ArrayList<>();
        boolean combined = false;
        for (Object o : surface.drawn) {
            if (o instanceof com.google.android.gms.maps.model.Marker) titles.add(((com.google.android.gms.maps.model.Marker) o).getTitle());
            combined |= o instanceof Circle;
        }
        assertTrue(titles.toString(), titles.contains("COM") && titles.contains("NLLS"));
        assertTrue("no combined estimate", combined);
        assertFalse(((TextView) a.findViewById(R.id.tv_com1)).getText().toString().isEmpty());   // its error distance
        a.findViewById(R.id.ib_stop).performClick();
    }

    /**
     * Each screen asks its fragment for Google's map, opens and resumes, and draws a picked run on the map once it is
     * ready.
     */
    @Test
    @Config(shadows = GoogleMapStandIn.class)
    public void googleMapScreensDrawAPickedRun() throws Exception {
        MapsOverlaysTest.initBitmapDescriptors();
        List<Tracelog> points = run(6);   // around the source, weaker away from it (the NLLS estimates need this)
        for (int i = 0; i < 6; i++) {
            points.get(i).setLatLng(new LatLng(37.400 + 0.001 * (i % 3), 127.100 + 0.001 * (i / 2)));
            points.get(i).setmMaxTraceData(-40f - 2 * i);
        }
        new WriteXml("hunt_1", 0).writeToXml_new(points, sites(), 0, "0", "10", "-130", "-70");
        for (Class<? extends FragmentActivity> screen : List.of(HistoryActivity_NLLS.class, HistoryActivity_NLLS_Modified.class,
                HistoryActivity_forCOM_groupaverage.class, HistoryActivity_forCOM_monified.class, HistoryActivity_forCOM_no3.class,
                HistoryActivity_forCOM_no4.class, HistoryActivity_forCOM.class, HistoryActivity_Pathloss.class, HistoryActivity_makePoint.class,
                soltetec.viavi.com.eagleeye.ona800.History.HistoryActivity_Pathloss.class)) {
            FragmentActivity a = Robolectric.buildActivity(screen).setup().get();
            frames(20);   // the map is ready
            assertFalse(screen.getName(), a.isFinishing());
            pick(a, 0);
            GoogleMapStandIn.Surface surface = (GoogleMapStandIn.Surface) a.getSupportFragmentManager().findFragmentById(R.id.history_map_fragment).getView();
            assertFalse(screen.getName(), surface.drawn.isEmpty());
        }
    }

    /** The centre-of-mass screen marks the source point of the picked file's number (hunt_1: the first one). */
    @Test
    @Config(shadows = GoogleMapStandIn.class)
    public void monifiedMarksTheSourcePointOfTheFile() throws Exception {
        MapsOverlaysTest.initBitmapDescriptors();
        new WriteXml("hunt_1", 0).writeToXml_new(run(6), sites(), 0, "0", "10", "-130", "-70");
        FragmentActivity a = Robolectric.buildActivity(HistoryActivity_forCOM_monified.class).setup().get();
        frames(20);   // the map is ready
        pick(a, 0);
        GoogleMapStandIn.Surface surface = (GoogleMapStandIn.Surface) a.getSupportFragmentManager().findFragmentById(R.id.history_map_fragment).getView();
        com.google.android.gms.maps.model.Marker source = (com.google.android.gms.maps.model.Marker)
                surface.drawn.stream().filter(o -> o instanceof com.google.android.gms.maps.model.Marker).findFirst().get();
        assertEquals(37.480031, source.getPosition().latitude, 1e-9);
    }

    /** Playback of vtest4 (picked twice) marks its own source point and plays its 3 points from the last one. */
    @Test
    @Config(shadows = GoogleMapStandIn.class)
    public void playbackTakesSourceAndDirectionOfTheFile() throws Exception {
        MapsOverlaysTest.initBitmapDescriptors();
        new WriteXml("vtest4", 0).writeToXml_new(run(3), new ArrayList<CellSiteData>(), 0, "0", "10", "-130", "-70");
        FragmentActivity a = Robolectric.buildActivity(HistoryActivity_playback.class).setup().get();
        frames(20);   // the map is ready
        pick(a, 0);
        pick(a, 0);
        GoogleMapStandIn.Surface surface = (GoogleMapStandIn.Surface) a.getSupportFragmentManager().findFragmentById(R.id.history_map_fragment).getView();
        List<com.google.android.gms.maps.model.Marker> markers = new ArrayList<>();
        for (Object o : surface.drawn)
            if (o instanceof com.google.android.gms.maps.model.Marker) markers.add((com.google.android.gms.maps.model.Marker) o);
        assertEquals(5, markers.size());   // 3 points, my location, source
        assertEquals(37.402, markers.get(3).getPosition().latitude, 1e-9);
        assertEquals(37.420493, markers.get(4).getPosition().latitude, 1e-9);
    }

    /** Saving picked points under an emptied name is refused with a message. */
    @Test
    @Config(shadows = GoogleMapStandIn.class)
    public void pointSaveRefusesAnEmptyName() throws Exception {
        for (Class<? extends FragmentActivity> screen : List.of(HistoryActivity_Pathloss.class, HistoryActivity_makePoint.class,
                soltetec.viavi.com.eagleeye.ona800.History.HistoryActivity_Pathloss.class)) {
            ShadowToast.reset();
            FragmentActivity a = Robolectric.buildActivity(screen).setup().get();
            ReflectionHelpers.<List<Object>>getField(a, "mTraceArray_MakePoint").add(null);   // one picked point
            ReflectionHelpers.setField(a, "isAlgmode", true);
            a.findViewById(R.id.btn_hisSave).performClick();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText("");
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            frames(20);   // the dialog's click waits for its first frame
            assertEquals(screen.getName(), "File Name is NULL.", ShadowToast.getTextOfLatestToast());
        }
    }

    /** lets ms pass on the clock and the app's threads alike */
    private static void frames(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void clearanceCountsResults() {
        assertTrue(new WriteXml("clear", 0).writeToXml_Clearance(run(4), sites(), 0, "1000000", "0", "10",
                "-130", "-70", "-50", 1, 250));

        Activity a = Robolectric.buildActivity(HistoryActivity_SpectrumClearance.class).setup().get();
        pick(a, 0);

        assertEquals("4", ((TextView) a.findViewById(R.id.tv_his_sc_total_v)).getText().toString());
    }

    /** Holding a marker move button steps the marker on the UI thread, not on the timer's thread beside the drawing. */
    @Test
    public void clearanceHeldMarkerButtonStepsOnTheUiThread() throws Exception {
        assertTrue(new WriteXml("clear", 0).writeToXml_Clearance(run(4), sites(), 0, "1000000", "0", "10",
                "-130", "-70", "-50", 1, 250));
        HistoryActivity_SpectrumClearance a = Robolectric.buildActivity(HistoryActivity_SpectrumClearance.class).setup().get();
        pick(a, 0);
        a.enableMarker(0, 0);
        ChartService_history chart = ReflectionHelpers.getField(a, "mService");
        int start = chart.getActiveMarkerXvalue(0);
        View right = a.findViewById(R.id.rl_specctr_marker_tabp_right);
        right.setPressed(true);
        right.performLongClick();
        Thread.sleep(300);
        assertEquals(start, chart.getActiveMarkerXvalue(0));   // the UI thread has not run yet
        right.setPressed(false);
        frames(100);   // a frame runs, then the posted steps
        assertTrue(chart.getActiveMarkerXvalue(0) > start);
    }

    /** A run saved with the poor threshold unset (-500) and the excellent one set still opens and colours its points. */
    @Test
    public void clearanceWithOneColourThresholdUnsetOpens() {
        assertTrue(new WriteXml("half", 0).writeToXml_Clearance(run(4), sites(), 0, "1000000", "0", "10",
                "-500", "-70", "-50", 1, 250));

        Activity a = Robolectric.buildActivity(HistoryActivity_SpectrumClearance.class).setup().get();
        pick(a, 0);

        assertEquals("4", ((TextView) a.findViewById(R.id.tv_his_sc_total_v)).getText().toString());
    }

    @Test
    public void parserReadsTracesAndCellSitesOfASavedHunt() {
        new WriteXml("sites", 0).writeToXml_new(run(2), sites(), 1, "-10", "5", "-120", "-60");
        HistoryParser p = new HistoryParser();

        assertEquals(2, p.parsing(EagleeyeUtils.PATH_EAGLE_SAVE + "sites.xml").size());
        assertEquals(1, p.getMeasureMode());
        assertEquals(5, p.getScale());
        assertEquals("eNB-7", p.getCellSiteArray().get(0).getID());
        assertEquals("127.102", p.getCellSiteArray().get(0).getLongitude());
    }

    @Test
    public void fileThatDoesNotParseGivesNoTraces() throws Exception {
        File bad = new File(EagleeyeUtils.PATH_EAGLE_SAVE, "broken.xml");
        bad.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(bad)) { w.write("<TraceResult><Result><Lat>north</Lat></Result>"); }

        assertTrue(new HistoryParser().parsing(bad.getPath()).isEmpty());
    }

    // playback and pathloss screens

    /** Stop and "all" before a file is picked, and stop after a file without traces, leave playback idle. */
    @Test
    @Config(shadows = GoogleMapStandIn.class)
    public void playbackStopAndAllWithoutATraceDoNothing() throws Exception {
        MapsOverlaysTest.initBitmapDescriptors();
        new WriteXml("run1", 0).writeToXml_new(run(3), new ArrayList<CellSiteData>(), 0, "0", "10", "-130", "-70");
        try (FileWriter w = new FileWriter(new File(EagleeyeUtils.PATH_EAGLE_SAVE, "run2.xml"))) { w.write("<TraceResult></TraceResult>"); }

        FragmentActivity a = Robolectric.buildActivity(HistoryActivity_playback.class).setup().get();
        frames(20);   // the map is ready
        a.findViewById(R.id.ib_stop).performClick();
        a.findViewById(R.id.ib_all).performClick();
        pick(a, 0);
        pick(a, 1);
        a.findViewById(R.id.ib_stop).performClick();
    }

    /** On first use the save folder does not exist yet; the point-picking screen opens with an empty list. */
    @Test
    public void makePointOpensWithoutASaveFolder() {
        File save = new File(EagleeyeUtils.PATH_EAGLE_SAVE);
        assertTrue(save.delete() || !save.exists());
        try {
            Activity a = Robolectric.buildActivity(HistoryActivity_makePoint.class).create().get();
            assertEquals(0, ((ListView) a.findViewById(R.id.left_drawer)).getAdapter().getCount());
        } finally {
            save.mkdirs();
        }
    }

    // history parsers
    /** A config file that is not JSON is refused, not a crash. */
    @Test
    public void configFileThatIsNotJsonIsRefused() {
        assertFalse(new HistoryJsonParser().parsing("{\"results\": [ not json"));
    }

    /** A config file whose lines are joined by the two characters backslash and n parses. */
    @Test
    public void configFileWithEscapedLineBreaksParses() {
        assertTrue(new HistoryJsonParser().parsing("{\"interference_event_name\":\"ev1\",\\n\"latitude\":\"37.4\"}"));
    }

    /** An offline map archive (.sqlite) in the offline map folder becomes the OSM tile provider. */
    @Test
    public void offlineMapArchiveIsLoaded() {
        File archive = offlineArchive();
        try {
            Activity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
            assertTrue(((MapView) a.findViewById(R.id.osm_fragment)).getTileProvider() instanceof OfflineTileProvider);
        } finally {
            archive.delete();
        }
    }

    /** An osmdroid tile archive with one tile source, in the offline map folder. */
    public static File offlineArchive() {
        File f = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP, "city.sqlite");
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("CREATE TABLE tiles (key INTEGER PRIMARY KEY, provider TEXT, tile BLOB)");
        db.execSQL("INSERT INTO tiles (key, provider) VALUES (1, 'Mapnik')");
        db.close();
        return f;
    }
}
