package soltetec.viavi.com.eagleeye.ona800.History;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.views.MapView;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.legacy.History.HistoryScreensTest;
import soltetec.viavi.com.eagleeye.ona800.GoTest.WriteXml;

/** In a Chinese locale the screen takes OSM and the platform location manager (no Play services). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class HistoryClearanceTest {

    @Test
    public void clearanceRunOpensWithItsCounts() {
        ShadowChoreographer.setPaused(true);   // the colour-code fields blink for ever
        File[] old = new File(EagleeyeUtils.PATH_EAGLE_SAVE).listFiles();
        if (old != null) for (File f : old) f.delete();
        List<Tracelog> run = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Tracelog t = new Tracelog();
            t.setLatLng(new LatLng(37.400 + i * 0.001, 127.100));
            t.setFrequency(3500000000L);
            t.setCenterFreq(3500000000L);
            t.setSpan(20000000L);
            t.setmMaxTraceData(-70f - i);
            t.setTimestamp("2026-12-15 02:0" + i + ":00");
            t.setDecision("Pass");
            for (int k = 0; k < 501; k++) t.addTdata(String.valueOf(-95 + k % 9));
            run.add(t);
        }
        CellSiteData site = new CellSiteData();
        site.setID("gNB-1");
        site.setLatitude("37.401");
        site.setLongitude("127.102");
        site.setAzimuth("90");
        ArrayList<CellSiteData> sites = new ArrayList<>();
        sites.add(site);
        assertTrue(new WriteXml("clear", WriteXml.TYPE_SAVE).writeToXml_Clearance(run, sites, 0, "1000000",
                "0", "10", "-130", "-70", "-50", 1, 250));

        Activity a = Robolectric.buildActivity(HistoryActivity_SpectrumClearance.class).setup().get();
        ListView drawer = a.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        ShadowLooper.idleMainLooper();

        assertEquals("3", ((TextView) a.findViewById(R.id.tv_his_sc_total_v)).getText().toString());
        HistoryParser p = new HistoryParser();
        p.parsing(EagleeyeUtils.PATH_EAGLE_SAVE + "clear.xml");
        assertEquals("gNB-1", p.getCellSiteArray().get(0).getID());
    }

    @Test
    public void jsonThatDoesNotParseIsRefused() {
        assertFalse(new HistoryJsonParser().parsing("{\"results\": [ not json"));
        assertTrue(new HistoryJsonParser().parsing("{\"interference_event_name\":\"ev1\",\"latitude\":\"37.4\"}"));
    }

    /** A config file whose lines are joined by the two characters backslash and n parses. */
    @Test
    public void jsonWithEscapedLineBreaksParses() {
        assertTrue(new HistoryJsonParser().parsing("{\"interference_event_name\":\"ev1\",\\n\"latitude\":\"37.4\"}"));
    }

    /** An offline map archive (.sqlite) in the offline map folder becomes the OSM tile provider. */
    @Test
    public void offlineMapArchiveIsLoaded() {
        File archive = HistoryScreensTest.offlineArchive();
        try {
            Activity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
            assertTrue(((MapView) a.findViewById(R.id.osm_fragment)).getTileProvider() instanceof OfflineTileProvider);
        } finally {
            archive.delete();
        }
    }

    /** A saved clearance run of 4 points (1850 MHz, span 10 MHz), the first over the limit, opened on the screen. */
    private static HistoryActivity_SpectrumClearance openRun() {
        ShadowChoreographer.setPaused(true);
        File[] old = new File(EagleeyeUtils.PATH_EAGLE_SAVE).listFiles();
        if (old != null) for (File f : old) f.delete();
        assertTrue(new WriteXml("clear", WriteXml.TYPE_SAVE).writeToXml_Clearance(HistoryScreensTest.run(4),
                HistoryScreensTest.sites(), 0, "1000000", "0", "10", "-130", "-70", "-50", 1, 250));
        HistoryActivity_SpectrumClearance a = Robolectric.buildActivity(HistoryActivity_SpectrumClearance.class).setup().get();
        HistoryScreensTest.pick(a, 0);
        return a;
    }

    /** Tapping the info row of a marker moved off the centre opens the keypad on its frequency. */
    @Test
    public void markerRowOffCentreShowsItsFrequency() {
        HistoryActivity_SpectrumClearance a = openRun();
        a.enableMarker(0, 0);
        a.findViewById(R.id.rl_specctr_marker_tabp_right).performClick();
        a.findViewById(R.id.rl_his_specCtr_markerinfo_m1).performClick();
        assertEquals("1850.02", ((TextView) a.findViewById(R.id.tv_keypad_value)).getText().toString());
    }

    /** A marker frequency entered on the keypad puts the marker on that frequency. */
    @Test
    public void keypadMarkerFrequencyIsWhereTheMarkerGoes() {
        HistoryActivity_SpectrumClearance a = openRun();
        a.enableMarker(0, 0);
        a.findViewById(R.id.rl_his_specCtr_markerinfo_m1).performClick();
        ((TextView) a.findViewById(R.id.tv_keypad_value)).setText("1851");
        a.findViewById(R.id.iv_keypad_enter).performClick();
        a.findViewById(R.id.rl_his_specCtr_markerinfo_m1).performClick();
        assertEquals("1851", ((TextView) a.findViewById(R.id.tv_keypad_value)).getText().toString());
    }

    /** Turning the failed-only filter on, off and on again keeps one entry per failed point. */
    @Test
    public void failedFilterToggledTwiceKeepsOneEntryPerFailedPoint() {
        HistoryActivity_SpectrumClearance a = openRun();
        for (int i = 0; i < 3; i++) a.findViewById(R.id.his_fab6_filter).performClick();
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(a, "mTraceArray_Failed")).size());
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(a, "mMarkerArray_Failed")).size());
    }

    /** Holding a marker move button steps the marker on the UI thread, not on the timer's thread beside the drawing. */
    @Test
    public void heldMarkerButtonStepsOnTheUiThread() throws Exception {
        HistoryActivity_SpectrumClearance a = openRun();
        a.enableMarker(0, 0);
        ChartService_history chart = ReflectionHelpers.getField(a, "mService");
        int start = chart.getActiveMarkerXvalue(0);
        View right = a.findViewById(R.id.rl_specctr_marker_tabp_right);
        right.setPressed(true);
        right.performLongClick();
        Thread.sleep(300);
        assertEquals(start, chart.getActiveMarkerXvalue(0));   // the UI thread has not run yet
        right.setPressed(false);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // a frame runs, then the posted steps
        assertTrue(chart.getActiveMarkerXvalue(0) > start);
    }
}
