/*
 * Robolectric tests that open the saved-run playback and pathloss screens on prepared save folders
 * and check they cope with having nothing to play. The playback test writes a three-trace run and
 * a trace-less file, then clicks stop and "all" before and after picking each. It has no
 * assertion, so it passes as long as no click throws. The pathloss test removes the save folder
 * and expects an empty file list.
 */
package soltetec.viavi.com.eagleeye.ona800.History;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.legacy.History.HistoryScreensTest;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsOverlaysTest;
import soltetec.viavi.com.eagleeye.ona800.GoTest.WriteXml;
import standin.GoogleMapStandIn;

/** The playback and pathloss screens of saved runs (ONA). */
@RunWith(RobolectricTestRunner.class)
public class HistoryPlaybackTest {

    /** Stop and "all" before a file is picked, and stop after a file without traces, leave playback idle. */
    @Test
    @Config(shadows = GoogleMapStandIn.class)
    public void stopAndAllWithoutATraceDoNothing() throws Exception {
        // Emptying the save folder first means the drawer holds only the two files written below.
        File[] old = new File(EagleeyeUtils.PATH_EAGLE_SAVE).listFiles();
        if (old != null) for (File f : old) f.delete();
        MapsOverlaysTest.initBitmapDescriptors();
        new WriteXml("run1", WriteXml.TYPE_SAVE).writeToXml_new(HistoryScreensTest.run(3), new ArrayList<CellSiteData>(),
                0, "0", "10", "-130", "-70");
        // A root element with no children makes a file that yields no traces.
        try (FileWriter w = new FileWriter(new File(EagleeyeUtils.PATH_EAGLE_SAVE, "run2.xml"))) { w.write("<TraceResult></TraceResult>"); }

        Activity a = Robolectric.buildActivity(HistoryActivity_playback.class).setup().get();
        ShadowLooper.idleMainLooper();   // the map is ready
        a.findViewById(R.id.ib_stop).performClick();
        a.findViewById(R.id.ib_all).performClick();
        // Picks 0 and 1 load the two files in turn, so the stop below runs after the trace-less
        // one is chosen.
        HistoryScreensTest.pick(a, 0);
        HistoryScreensTest.pick(a, 1);
        a.findViewById(R.id.ib_stop).performClick();
    }

    /** On first use the save folder does not exist yet; the pathloss screen opens with an empty list. */
    @Test
    public void pathlossOpensWithoutASaveFolder() {
        File save = new File(EagleeyeUtils.PATH_EAGLE_SAVE);
        File[] old = save.listFiles();
        if (old != null) for (File f : old) f.delete();
        // This holds if the delete worked or the folder was never there; a leftover non-empty
        // subfolder would make it fail.
        assertTrue(save.delete() || !save.exists());
        try {
            // Only create() runs, so the list is checked straight after onCreate.
            Activity a = Robolectric.buildActivity(HistoryActivity_Pathloss.class).create().get();
            assertEquals(0, ((ListView) a.findViewById(R.id.left_drawer)).getAdapter().getCount());
        } finally {
            // Recreated in finally so later tests that write runs find the folder.
            save.mkdirs();
        }
    }
}
