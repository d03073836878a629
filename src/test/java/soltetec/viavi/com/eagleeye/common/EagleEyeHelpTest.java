/*
 * Checks that tapping the help icon on the About settings screen copies the bundled help PDF into
 * the app's help folder and starts a view intent for it through the app's file provider. Storage
 * is pointed back at the parent of the app's root path before the screen opens. The test then
 * polls the main looper until the click's work has started an activity. Finally it compares the
 * copied file byte for byte with the asset.
 */
package soltetec.viavi.com.eagleeye.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Setting.AboutPreferenceFragment;
import soltetec.viavi.com.eagleeye.common.Setting.SettingsActivityTest;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

@RunWith(RobolectricTestRunner.class)
public class EagleEyeHelpTest {

    @Test
    public void helpButtonCopiesThePdfAndOpensItThroughTheFileProvider() throws Exception {
        // the app's paths were fixed by the first test of this JVM: storage points back at them
        ShadowEnvironment.setExternalStorageDirectory(new File(EagleeyeUtils.PATH_EAGLE_ROOT).getParentFile().toPath());
        Activity settings = SettingsActivityTest.open(AboutPreferenceFragment.class.getName());
        SettingsActivityTest.shown(settings).getView().findViewById(R.id.iv_about_help).performClick();
        File pdf = new File(EagleeyeUtils.PATH_EAGLE_HELP + "eagleeye_help/EagleEye_Help.pdf");
        Intent view = null;
        // The click's work can finish after the click returns. The loop sleeps and drains the main
        // looper up to 100 times, about five seconds, until an intent is recorded. Without idling
        // the looper, a start posted to it would never be seen.
        for (int i = 0; i < 100 && view == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            view = shadowOf(settings).getNextStartedActivity();
        }
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("soltetec.viavi.com.eagleeye.provider", view.getData().getAuthority());
        // Only the end of the path is checked, because its start depends on where storage points
        // in this run.
        assertTrue(view.getData().getPath().endsWith("/Eagle/Help/eagleeye_help/EagleEye_Help.pdf"));
        try (InputStream asset = settings.getAssets().open("eagleeye_help/EagleEye_Help.pdf")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(pdf.toPath()));
        }
        // The copy also leaves a 1.7.0.txt file beside the PDF; only its presence is asserted, not
        // its content.
        assertTrue(new File(EagleeyeUtils.PATH_EAGLE_HELP + "eagleeye_help/1.7.0.txt").exists());
    }
}
