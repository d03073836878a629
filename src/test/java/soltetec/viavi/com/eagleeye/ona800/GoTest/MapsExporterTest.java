/*
 * Builds a three-point run, saves it through MapsExporter in CLEARANCE format by naming it "run1"
 * in the save dialog, and reads every saved file back. The Host passed to MapsExporter supplies
 * the activity, the settings, a fixed suspected location and callbacks that do nothing.
 * promptAndSave only opens the dialog, so the files are expected only after the positive button is
 * clicked and the main looper is idled. The XML is parsed again by HistoryParser, and the CSV, KML
 * and HTML outputs are checked by content or by non-empty length.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.History.HistoryParser;
import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteData;

/** Saving a run from the map screen, and the saved files read back. */
@RunWith(RobolectricTestRunner.class)
public class MapsExporterTest {

    /**
     * Each point is 0.001 degrees north of the last, so index 2 has latitude 37.402, a maximum of
     * -60 - 2 = -62 and the only "Fail" decision, which is what the read-back checks pick out.
     */
    private static List<Tracelog> run() {
        List<Tracelog> traces = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Tracelog t = new Tracelog();
            t.setLatLng(new LatLng(37.4 + i * 0.001, 127.1));
            t.setLatitude(37.4 + i * 0.001);
            t.setLongitude(127.1);
            t.setFrequency(1842500000L);
            t.setCenterFreq(1842500000L);
            t.setSpan(20000000L);
            t.setmMaxTraceData(-60f - i);
            t.setTimestamp("2026/12/15 01:02:0" + i);
            t.setDecision(i == 2 ? "Fail" : "Pass");
            // nCopies returns a fixed list, so it is copied into an ArrayList; the count of 501
            // values is checked again after parsing.
            t.setTdata(new ArrayList<>(Collections.nCopies(501, String.valueOf(-90f - i))));
            traces.add(t);
        }
        return traces;
    }

    @Test
    public void clearanceSaveWritesFilesThatReadBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CellSiteData site = new CellSiteData();
        site.setID("A12");
        site.setLatitude("37.41");
        site.setLongitude("127.11");
        site.setAzimuth("90");
        List<Tracelog> traces = run();
        // The -65 is what the parsed file's limit is compared with, and the one-site list is what
        // its cell-site array is compared with.
        MapsExporter.Settings settings = new MapsExporter.Settings(traces, Collections.singletonList(site), 0,
                "-20", "10", "-110", "-70", 1.0f, -65, 1, 250, 1, "1.7.0", true, null, null);
        MapsExporter exporter = new MapsExporter(new MapsExporter.Host() {
            @Override public Activity activity() { return activity; }
            @Override public MapsExporter.Settings settings() { return settings; }
            @Override public LatLng ensureSuspectedLocation() { return new LatLng(37.405, 127.105); }
            @Override public void clearFailCount() { }
            @Override public void onSaveFinished() { }
        });

        // Nothing is written yet: the save waits for a name and the positive button of the dialog
        // opened here.
        exporter.promptAndSave(MapsExporter.Format.CLEARANCE);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("run1");
        // The typed name "run1" becomes the base of every output file name checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the save posted to the main looper before the files are read.
        ShadowLooper.idleMainLooper();

        HistoryParser parser = new HistoryParser();
        List<Trace> back = parser.parsing(EagleeyeUtils.PATH_EAGLE_SAVE + "run1.xml");
        assertEquals(3, back.size());
        assertEquals(37.402, back.get(2).getLatitude(), 1e-9);
        assertEquals(-62f, back.get(2).getmMaxTraceData(), 0f);
        assertEquals("Fail", back.get(2).getDecision());
        assertEquals(501, back.get(0).getTdata().size());
        assertEquals(-65, parser.getLimit());
        assertEquals("A12", parser.getCellSiteArray().get(0).getID());

        List<String> csv = Files.readAllLines(new File(EagleeyeUtils.PATH_EAGLE_SAVE, "run1_Results.csv").toPath());
        // The last CSV row holds the third point, with its maximum and decision quoted and
        // separated by a comma.
        assertTrue(csv.get(csv.size() - 1).contains("\"-62.0\",\"Fail\""));
        assertTrue(new File(EagleeyeUtils.PATH_EAGLE_SAVE, "run1_Trace.csv").length() > 0);
        String kml = new String(Files.readAllBytes(new File(EagleeyeUtils.PATH_EAGLE_SAVE, "run1.kml").toPath()));
        // KML writes longitude before latitude, so the third point appears as 127.1,37.402.
        assertTrue(kml.contains("127.1,37.402"));
        assertTrue(new File(EagleeyeUtils.PATH_EAGLE_SAVE, "run1_1.html").length() > 0);
    }
}
