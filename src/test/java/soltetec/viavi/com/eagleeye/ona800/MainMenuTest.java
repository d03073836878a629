/*
 * Opens the main menu activity with a fixed wifi connection to a local ONA target, a chosen list
 * of licence options and the two tablet activation flags, then checks the device card, the licence
 * dialog and which test buttons start the map screen or are refused with a toast. open writes the
 * same connection values both to default shared preferences and to the launch intent, so the
 * screen finds them by either route.
 */
package soltetec.viavi.com.eagleeye.ona800;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsActivity;

/** The ONA main menu as the connection screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /** Option states in the connection screen's order: ONA half (IA, GSS, GNSS, TAGS, RAN), then Denali half. */
    private static final String IA_ONLY = "[enabled, disabled, disabled, disabled, disabled, disabled, disabled, disabled, disabled, disabled, disabled, disabled]";

    /**
     * Cleared again after every test, so an uncaught-exception handler the menu sets after open
     * returns cannot end the JVM during later tests.
     */
    @After public void tearDown() { Thread.setDefaultUncaughtExceptionHandler(null); }

    private EagleEyeMain_Ready open(String options, boolean ih, boolean sc) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("IPAddress", "127.0.0.1")
                .putString("ConType", "wifi").putString("TargetType", "ONA").putString("FWVer", "22.1.0")
                .putBoolean("isIHActivate", ih).putBoolean("isSCActivate", sc).commit();
        // Location and its GPS provider are switched on in the shadow LocationManager before the
        // activity is built, so the menu starts with location available.
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent i = new Intent(ctx, EagleEyeMain_Ready.class).putExtra("ipaddr", "127.0.0.1").putExtra("devicename", "ONA800")
                .putExtra("ConType", "wifi").putExtra("TargetType", "ONA").putExtra("GSSlicense", "false")
                .putExtra("Devicelicense", options).putExtra("isIHActivate", ih).putExtra("isSCActivate", sc);
        EagleEyeMain_Ready a = Robolectric.buildActivity(EagleEyeMain_Ready.class, i).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null); // the menu's handler would end the test JVM
        return a;
    }

    private void click(EagleEyeMain_Ready a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted, so the dialog, toast or started activity is in
        // place for the asserts that follow.
        ShadowLooper.idleMainLooper();
    }

    @Test public void menuShowsDeviceCardAndOptions() {
        // Unlike IA_ONLY, the fourth option (TAGS) is enabled here as well.
        EagleEyeMain_Ready a = open("[enabled, disabled, disabled, enabled, disabled, disabled, disabled, disabled, disabled, disabled, disabled, disabled]", true, true);
        assertEquals("OneAdvisor 800", ((TextView) a.findViewById(R.id.tv_con_name)).getText().toString());
        assertEquals("22.1.0", ((TextView) a.findViewById(R.id.tv_con_fw_text)).getText().toString());
        click(a, R.id.rl_con_license);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.license_installed), ((TextView) d.findViewById(R.id.tv_licenselist_010_status)).getText().toString());
        assertEquals(ctx.getString(R.string.license_notinstalled), ((TextView) d.findViewById(R.id.tv_licenselist_011_status)).getText().toString());
        assertEquals(ctx.getString(R.string.license_installed), ((TextView) d.findViewById(R.id.tv_licenselist_180_status)).getText().toString());
    }

    @Test public void huntingSetsModeAndOpensMap() throws Exception {
        EagleEyeMain_Ready a = open(IA_ONLY, true, false);
        click(a, R.id.btn_main_gotest_ih);
        // Confirms the hunting dialog; the mode switch it starts finishes only later.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = null;
        // Polls up to 200 times at 50 ms, about 10 s, idling the looper each round; if no activity
        // starts, next stays null and the assert below throws a NullPointerException.
        for (int n = 0; n < 200 && next == null; n++) { // the mode switch runs off the UI thread
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ONA", next.getStringExtra("TargetType"));
        // The confirmed choice is stored as ih_mode "0" in default shared preferences.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(ctx).getString("ih_mode", null));
    }

    /**
     * A refusal is exactly the given toast, with no activity started.
     */
    private void assertRefused(EagleEyeMain_Ready a, int button, int toast) {
        click(a, button);
        assertEquals(ctx.getString(toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test public void clearanceRefusedWithoutTabletLicence() {
        // isSCActivate is false, so the clearance button is refused for the tablet licence even
        // though IA is on.
        assertRefused(open(IA_ONLY, true, false), R.id.btn_main_gotest_sc, R.string.toast_needto_sc_license);
    }

    @Test public void huntingRefusedWithoutTabletLicence() {
        // isIHActivate is false, so hunting is refused in the same way.
        assertRefused(open(IA_ONLY, false, true), R.id.btn_main_gotest_ih, R.string.toast_needto_ih_standard_license);
    }

    @Test public void tagsRefusedWithoutTagsOption() {
        // Both tablet flags are on, but IA_ONLY leaves TAGS disabled.
        assertRefused(open(IA_ONLY, true, true), R.id.btn_main_gotest_ih_tags, R.string.license_tags_disable_toast);
    }

    @Test public void testsRefusedWithoutAnalyzerOption() {
        // replaceFirst disables the IA entry, the only enabled one, so all twelve options are off;
        // this refusal comes even with both tablet flags on.
        assertRefused(open(IA_ONLY.replaceFirst("enabled", "disabled"), true, true), R.id.btn_main_gotest_sc, R.string.license_disable_toast);
    }
}
