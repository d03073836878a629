/*
 * Drives CreateReportActivity under Robolectric and checks the PDFs it writes into
 * EagleeyeUtils.PATH_EAGLE_REPORT by reading them back with PdfReader and PdfTextExtractor. Each
 * report test builds the activity from an Intent, types a title, clicks the create button and then
 * blocks in written() until the worker thread's result dialog replaces the progress dialog. The
 * file name follows the title, so each test first deletes the names it expects. A taken name makes
 * the next create write "Title(1).pdf" instead. The last test reaches the report screen through
 * the clearance history screen rather than from a hand-built Intent.
 */
package soltetec.viavi.com.eagleeye.legacy.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.WriteXml;
import soltetec.viavi.com.eagleeye.legacy.History.HistoryActivity_SpectrumClearance;
import soltetec.viavi.com.eagleeye.legacy.History.HistoryScreensTest;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsOverlaysTest;
import standin.GoogleMapStandIn;

@RunWith(RobolectricTestRunner.class)
public class CreateReportActivityTest {

    @Test
    public void writesTheA4ReportAndSharesIt() throws Exception {
        // the app's folders were fixed by the first test of this sandbox: share from the same storage
        ShadowEnvironment.setExternalStorageDirectory(new File(EagleeyeUtils.PATH_EAGLE_ROOT).getParentFile().toPath());
        // The name must be free: with an older "Site A.pdf" still present, the new report would go
        // to another name and the reader below would open the stale file.
        new File(EagleeyeUtils.PATH_EAGLE_REPORT, "Site A.pdf").delete();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateReportActivity.class)
                .putExtra("filename", "0").putExtra("frequency", "1.850 GHz")
                .putExtra("address", "1 Main St").putExtra("location", "37.4, 127.1");
        // setup() runs create, start and resume, so the title field and create button are in place
        // before they are used.
        CreateReportActivity a = Robolectric.buildActivity(CreateReportActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.et_report_title)).setText("Site A");
        a.findViewById(R.id.iv_report_createpdf).performClick();

        // The checks below read the file, so they must wait until the worker thread has finished
        // it and shown the closing dialog.
        AlertDialog done = written();

        PdfReader pdf = new PdfReader(EagleeyeUtils.PATH_EAGLE_REPORT + "Site A.pdf");
        assertEquals(1, pdf.getNumberOfPages());
        // Page width in PDF points: 595 is the A4 width (595 x 842 points).
        assertEquals(595, (int) pdf.getPageSize(1).getWidth());
        assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("Title: Site A"));

        // The negative button of the "written" dialog starts the activity that views or shares the
        // PDF; idling the main looper runs what the click posted.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(a).getNextStartedActivity();
        // The PDF is handed out as a content URI under this provider authority, not as a plain
        // file path.
        assertEquals("soltetec.viavi.com.soltetec.provider", view.getData().getAuthority());
        assertEquals("application/pdf", view.getType());
    }

    /** Create PDF again after closing the "saved" dialog: the second PDF holds the screenshot once (one page). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void secondCreateHoldsEachImageOnce() throws Exception {
        // A real 40 x 30 PNG for the report's image slot. NATIVE graphics mode makes
        // Bitmap.compress write actual image bytes.
        File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both names are cleared, so the first create writes Twice.pdf and the second writes
        // Twice(1).pdf.
        new File(EagleeyeUtils.PATH_EAGLE_REPORT, "Twice.pdf").delete();
        new File(EagleeyeUtils.PATH_EAGLE_REPORT, "Twice(1).pdf").delete();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateReportActivity.class).putExtra("filename", shot.getPath());
        CreateReportActivity a = Robolectric.buildActivity(CreateReportActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.et_report_title)).setText("Twice");
        a.findViewById(R.id.iv_report_createpdf).performClick();
        // Closing the dialog by cancel returns to the form with the same image and title still
        // loaded, ready for the second click.
        written().cancel();
        a.findViewById(R.id.iv_report_createpdf).performClick();
        written();

        assertEquals(1, new PdfReader(EagleeyeUtils.PATH_EAGLE_REPORT + "Twice(1).pdf").getNumberOfPages());
    }

    /** An image from a photo app whose provider gives no file path (its data column is empty): the slot stays empty, no crash. */
    @Test
    public void pickedImageWithoutAPathLeavesTheSlotEmpty() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateReportActivity.class).putExtra("filename", "0");
        CreateReportActivity a = Robolectric.buildActivity(CreateReportActivity.class, i).setup().get();
        Uri picked = Uri.parse("content://com.example.photos/image/7");
        // The cursor finds one row, gives index 0 for any column and null for its text. This
        // models a provider whose data column is empty.
        shadowOf(a.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return null; }
        });
        // The load button starts the picker; receiveResult feeds that same started Intent back as
        // RESULT_OK with the picked URI.
        a.findViewById(R.id.iv_report_load2).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals("", ((TextView) a.findViewById(R.id.tv_report_file2)).getText().toString());
    }

    /** the dialog that tells the PDF is written (on a worker thread) */
    private static AlertDialog written() throws InterruptedException {
        // Polls up to 200 times at 50 ms each (about 10 s). It keeps going while no dialog is
        // shown or the latest is still the ProgressDialog, which is itself an AlertDialog.
        AlertDialog done = null;
        for (int n = 0; n < 200 && (done == null || done instanceof ProgressDialog); n++) {
            // The real sleep gives the worker thread time, and idleFor lets the main looper run
            // the dialog work it posted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            done = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(done);
        return done;
    }

    /** From the clearance history on Google's map (its host: GoogleMapStandIn): the screenshot and Total / Failed. */
    @Test
    @Config(shadows = GoogleMapStandIn.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clearanceReportHoldsTheScreenshotAndTheCounts() throws Exception {
        // The map screen and its paused frames are prepared as in the map tests, before the
        // history screen builds its map.
        MapsOverlaysTest.initBitmapDescriptors();
        ShadowChoreographer.setPaused(true);
        new File(EagleeyeUtils.PATH_EAGLE_REPORT, "Clearance.pdf").delete();
        // Writes a clearance history named "clear" from four runs and the sites of
        // HistoryScreensTest. The remaining arguments are passed as they stand.
        new WriteXml("clear", 0).writeToXml_Clearance(HistoryScreensTest.run(4), HistoryScreensTest.sites(), 0, "1000000", "0",
                "10", "-130", "-70", "-50", 1, 250);
        Activity history = Robolectric.buildActivity(HistoryActivity_SpectrumClearance.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        HistoryScreensTest.pick(history, 0);
        history.findViewById(R.id.his_fab5_report).performClick();
        Intent report = null;
        // Up to 100 rounds of 100 ms (about 10 s) of real time and looper time. The history screen
        // opens the report only after taking its screenshot.
        for (int n = 0; n < 100 && report == null; n++) {
            Thread.sleep(100);   // the screen takes its screenshot and waits before it opens the report
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            report = shadowOf(history).getNextStartedActivity();
        }

        // The Intent the history screen started carries the screenshot and counts into the report
        // screen.
        CreateReportActivity a = Robolectric.buildActivity(CreateReportActivity.class, report).setup().get();
        ((EditText) a.findViewById(R.id.et_report_title)).setText("Clearance");
        a.findViewById(R.id.iv_report_createpdf).performClick();
        written();

        PdfReader pdf = new PdfReader(EagleeyeUtils.PATH_EAGLE_REPORT + "Clearance.pdf");
        // Page 1 has an XObject dictionary only when an image, here the map screenshot, was drawn
        // on it.
        assertNotNull(pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));   // the screenshot
        // Four runs were written, and the report shows that one of them failed.
        assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("Total: 4 / Failed: 1"));
    }
}
