package soltetec.viavi.com.eagleeye.legacy.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

@RunWith(RobolectricTestRunner.class)
public class CreateReportActivityTest {

    @Test
    public void writesTheA4ReportAndSharesIt() throws Exception {
        // the app's folders were fixed by the first test of this sandbox: share from the same storage
        ShadowEnvironment.setExternalStorageDirectory(new File(EagleeyeUtils.PATH_EAGLE_ROOT).getParentFile().toPath());
        new File(EagleeyeUtils.PATH_EAGLE_REPORT, "Site A.pdf").delete();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateReportActivity.class)
                .putExtra("filename", "0").putExtra("frequency", "1.850 GHz")
                .putExtra("address", "1 Main St").putExtra("location", "37.4, 127.1");
        CreateReportActivity a = Robolectric.buildActivity(CreateReportActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.et_report_title)).setText("Site A");
        a.findViewById(R.id.iv_report_createpdf).performClick();

        AlertDialog done = null;
        for (int n = 0; n < 200 && (done == null || done instanceof ProgressDialog); n++) {
            Thread.sleep(50);   // the PDF is written on a worker thread
            ShadowLooper.idleMainLooper();
            done = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(done);

        PdfReader pdf = new PdfReader(EagleeyeUtils.PATH_EAGLE_REPORT + "Site A.pdf");
        assertEquals(1, pdf.getNumberOfPages());
        assertEquals(595, (int) pdf.getPageSize(1).getWidth());
        assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("Title: Site A"));

        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("soltetec.viavi.com.soltetec.provider", view.getData().getAuthority());
        assertEquals("application/pdf", view.getType());
    }
}
