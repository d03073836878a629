/*
 * Draws cell-site markers and SpectrumNet report overlays on an osmdroid MapView through
 * OsmMapView, and checks the CSV parsing they rest on. setUp gives each test a new activity,
 * MapView and IMap wrapper, and marker checks read the MapView's overlay list through snippets,
 * matching by snippet suffix. MapsCellSites and MapsSpectrumNet are driven through Host anonymous
 * classes whose callbacks record into small arrays. One test runs the whole MapsActivity on
 * Google's map under the GoogleMapStandIn shadow, after granting all-files access and writing the
 * CSV into the config folder.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.graphics.Bitmap;


import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.GoogleMapStandIn;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteParser;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;
import soltetec.viavi.com.eagleeye.ona800.Maps.OsmMapView;

/** Cell sites and SpectrumNet reports drawn on the offline (OSM) map, and the file rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapsOverlaysTest {
    /**
     * Each field is replaced in setUp, so no overlay carries over from one test to the next.
     */
    private Activity activity;
    /**
     * The code under test draws through map, and the tests inspect this view's overlay list.
     */
    private MapView osm;
    private IMap map;

    /**
     * Marker icons go through Google's BitmapDescriptorFactory even on the OSM map; without Play
     * services here, the map host's stand-in gives its factory a plain wrapper of what it is passed.
     */
    public static void initBitmapDescriptors() {
        GoogleMapStandIn.initFactories();
    }

    /** The host's part: as on a device (Android 11+) whose user has granted the app all-files access. */
    public static void grantAllFilesAccess() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated");   // the device's shared storage volume
        // Sets MANAGE_EXTERNAL_STORAGE to MODE_ALLOWED for this app's uid and package, which is
        // what an AppOpsManager check reports as granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Before
    public void setUp() {
        initBitmapDescriptors();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        osm = new MapView(activity);
        map = new OsmMapView(osm, activity);
    }

    private File write(String name, String text) throws Exception {
        // Files go under the activity's private files directory and are written as UTF-8 bytes,
        // replacing any earlier file of the same name.
        File f = new File(activity.getFilesDir(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /**
     * Non-markers and markers with a null snippet are skipped; the result keeps overlay order, so
     * list comparisons also check drawing order.
     */
    private List<String> snippets(String suffix) {
        List<String> out = new ArrayList<>();
        for (Overlay o : osm.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getSnippet() != null && ((Marker) o).getSnippet().endsWith(suffix)) {
                out.add(((Marker) o).getSnippet());
            }
        }
        return out;
    }

    @Test
    public void cellSiteCsvIsDrawnOnTheMap() throws Exception {
        // The title line and the header row come before two data rows, so two markers are
        // expected.
        File csv = write("sites.csv", "Cell sites\nID,Latitude,Longitude,Azimuth\nA12,37.41,127.11,90\nB7,37.42,127.12,270\n");
        // A one-element array lets the anonymous Host record the callback, because it can capture
        // only effectively final locals.
        boolean[] loaded = new boolean[1];
        // One 8x8 bitmap serves as every icon, because only snippets are checked.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        MapsCellSites sites = new MapsCellSites(new MapsCellSites.Host() {
            @Override public IMap map() { return map; }
            @Override public Activity activity() { return activity; }
            @Override public Bitmap cellSiteIcon() { return icon; }
            @Override public Bitmap azimuthIcon() { return icon; }
            @Override public Bitmap azimuthIconOsm() { return icon; }
            @Override public boolean usingGoogleLocationSource() { return false; }
            @Override public void onLoadedChanged(boolean l) { loaded[0] = l; }
        });

        // load must succeed before showMarkers, and by then the test expects onLoadedChanged(true)
        // to have been called.
        assertTrue(sites.load(csv.getPath()));
        sites.showMarkers();

        assertTrue(loaded[0]);
        // Each snippet is five empty comma-separated fields, the site ID and "CellSite", in the
        // order of the rows in the file.
        assertEquals(List.of(",,,,,A12,CellSite", ",,,,,B7,CellSite"), snippets("CellSite"));
    }

    /** The screen's Load (checkPermission: all-files access granted) on Google's map (its host: GoogleMapStandIn). */
    @Test
    @Config(shadows = GoogleMapStandIn.class)
    public void loadedCellSitesShowOnTheScreensGoogleMap() throws Exception {
        // Access is granted before checkApkFolder and the write into PATH_EAGLE_CONFIG, so both
        // act as they would on a permitted device.
        grantAllFilesAccess();
        EagleeyeUtils.checkApkFolder();
        Files.write(new File(EagleeyeUtils.PATH_EAGLE_CONFIG, "sites.csv").toPath(), "Cell sites\nID,Latitude,Longitude,Azimuth\nA12,37.41,127.11,90\n".getBytes());
        // With the choreographer paused, frame callbacks run only as the looper's clock is
        // advanced by the idleFor calls below.
        ShadowChoreographer.setPaused(true);
        // These preferences are committed before the activity starts; with them, the test expects
        // the Google map fragment to hold the drawing.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("maptype", "0").putString("OperationMode", "0").commit();
        ActivityController<MapsActivity> c = Robolectric.buildActivity(MapsActivity.class, new Intent(activity, MapsActivity.class)
                .putExtra("ipaddr", "127.0.0.1").putExtra("devicename", "ONA-800").putExtra("ConType", "wifi").putExtra("TargetType", "ONA")
                .putExtra("GSSlicense", "false").putExtra("RANTAGSEnable", "false").putExtra("TAGSlicense", "false")).setup();
        // Gives the activity 20 ms of looper time to finish starting before Load is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        c.get().findViewById(R.id.iv_map_control_load).performClick();
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.fileListView);
        // Picks the first entry of the file list dialog, expected to be the sites.csv just
        // written.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        // 600 ms of looper time lets the chosen file be parsed and its markers added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        List<String> shown = new ArrayList<>();
        // The fragment's view is a GoogleMapStandIn.Surface whose drawn list holds everything
        // added to the map; markers are matched by the exact latitude 37.41 parsed from the CSV.
        for (Object o : ((GoogleMapStandIn.Surface) c.get().getSupportFragmentManager().findFragmentById(R.id.googlemap_fragment).getView()).drawn)
            if (o instanceof com.google.android.gms.maps.model.Marker && ((com.google.android.gms.maps.model.Marker) o).getPosition().latitude == 37.41)
                shown.add(((com.google.android.gms.maps.model.Marker) o).getSnippet());
        // The activity is torn down before the assertion, so a failing check still leaves nothing
        // running.
        c.pause().stop().destroy();
        assertEquals(List.of(",,,,,A12,CellSite"), shown);
    }

    /** A second heatmap (a new report) replaces the cells of the first. */
    @Test
    public void secondHeatmapReplacesTheFirst() {
        map.displayHeatMap(new ArrayList<>(List.of(new double[]{37.41, 127.11, 0.5})));
        // Each call passes one cell, so a total of 1 rather than 2 shows that the second call
        // removed the first call's cells.
        map.displayHeatMap(new ArrayList<>(List.of(new double[]{37.42, 127.12, 0.5})));
        int cells = 0;
        // Counts items across every FolderOverlay, so cells left behind in any folder would raise
        // the total.
        for (Overlay o : osm.getOverlays()) if (o instanceof FolderOverlay) cells += ((FolderOverlay) o).getItems().size();
        assertEquals(1, cells);
    }

    @Test
    public void cellSiteCsvSkipsHeadersAndShortRowsAndTrims() throws Exception {
        // Both the "a,b,c,d" line and the header are skipped, the padded row is trimmed, and
        // "B2,37.6" has too few fields to be kept, leaving one site.
        File csv = write("sites2.csv", "a,b,c,d\nID,Latitude,Longitude,Azimuth\n A1 , 37.5 ,127.5, 45\nB2,37.6\n");
        List<CellSiteData> sites = new CellSiteParser().parsings(csv.getPath());
        assertEquals(1, sites.size());
        assertEquals("A1", sites.get(0).getID());
        assertEquals("37.5", sites.get(0).getLatitude());
        assertEquals("45", sites.get(0).getAzimuth());
        // A path that does not exist is expected to give an empty list, not an exception.
        assertTrue(new CellSiteParser().parsings(new File(activity.getFilesDir(), "none.csv").getPath()).isEmpty());
    }

    @Test
    public void spectrumNetReportIsDrawnAndTunesTheInstrument() throws Exception {
        // The report tunes to 1745 MHz with 20 MHz bandwidth and lists three impacted sectors, two
        // of them at 37.41,127.11, plus two heatmap points.
        File json = write("net.json", "{\"interference_event_name\":\"ev1\",\"ul_channel_center_freq_MHz\":1745,"
                + "\"ul_channel_bw_MHz\":20,\"starting_search_point\":{\"latitude\":37.4,\"longitude\":127.1,\"alt\":3},"
                + "\"impacted_cells_list\":["
                + "{\"latitude\":37.41,\"longitude\":127.11,\"antenna_azimuth\":0,\"antenna_horiz_bw_deg\":65,\"interf_pwr_dbm\":-95,\"interf_pwr_meas_bw_kHz\":180},"
                + "{\"latitude\":37.41,\"longitude\":127.11,\"antenna_azimuth\":120,\"antenna_horiz_bw_deg\":65,\"interf_pwr_dbm\":-100,\"interf_pwr_meas_bw_kHz\":180},"
                + "{\"latitude\":37.42,\"longitude\":127.12,\"antenna_azimuth\":240,\"antenna_horiz_bw_deg\":65,\"interf_pwr_dbm\":-90,\"interf_pwr_meas_bw_kHz\":180}],"
                + "\"heatmap\":[[37.41,127.11,0.5],[37.40,127.10,0.001]],\"report_version\":2}");
        // Index 0 records the centre passed to tuneTo and index 1 the bandwidth.
        int[] tuned = new int[2];
        MapsSpectrumNet net = new MapsSpectrumNet(new MapsSpectrumNet.Host() {
            @Override public IMap map() { return map; }
            @Override public Activity activity() { return activity; }
            // Returning false sends the drawing down the OSM path, the one whose overlays the
            // snippets helper reads.
            @Override public boolean isGoogleMap() { return false; }
            @Override public ColorBar colourBar() { return new ColorBar(activity); }
            @Override public String colourPoor() { return "-120"; }
            @Override public String colourExcellent() { return "-80"; }
            @Override public void tuneTo(int c, int bw) { tuned[0] = c; tuned[1] = bw; }
            @Override public void onLoaded() { }
        });

        assertTrue(net.load(json.getPath()));

        // load is expected to call tuneTo with the report's uplink centre and bandwidth as given
        // in MHz.
        assertEquals(1745, tuned[0]);
        assertEquals(20, tuned[1]);
        // sectors sharing a position make one site marker
        assertEquals(2, snippets("Impacted,").size());
        // loadedFileName returns the full path that was passed to load.
        assertEquals(json.getPath(), net.loadedFileName());

        // a report that cannot be read leaves the map empty and the last good report loaded
        assertFalse(net.load(write("bad.json", "{\"heatmap\": [1,").getPath()));
        // The failed load still removes the markers of the earlier report.
        assertTrue(snippets("Impacted,").isEmpty());
        assertEquals(json.getPath(), net.loadedFileName());
    }
}
