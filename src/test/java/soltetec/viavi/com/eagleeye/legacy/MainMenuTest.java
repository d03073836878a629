/*
 * Opens the two legacy main menus with the preferences and intent extras the connection screen
 * supplies, then clicks buttons and checks the device card, the licence dialog, refusal toasts and
 * the activity started next. open writes those preferences, turns location and GPS on in the
 * shadow LocationManager, and builds the activity through setup. The device options come as a
 * bracketed list of states for CA5G and as letter/state pairs for CA4G. assertRefused checks both
 * the toast text and that no activity was started. tearDown clears the default uncaught exception
 * handler after every test.
 */
package soltetec.viavi.com.eagleeye.legacy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import soltetec.viavi.com.eagleeye.legacy.GoTest.MapsActivity;

/** The legacy main menus as the connection screen opens them: CA5G (EagleEyeMain_Ready), CA4G (_ih). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * One application context serves the preferences, the LocationManager and the intents.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Clears the handler again in case one was installed after open returned.
     */
    @After public void tearDown() { Thread.setDefaultUncaughtExceptionHandler(null); }

    /** Saves what the connection screen saves, sets the tablet's own prefs, and opens the menu with its extras. */
    private <T extends Activity> T open(Class<T> menu, String family, String name, String options, boolean ih, boolean sc) {
        // commit writes synchronously, so the menu reads these values as soon as it is created.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("IPAddress", "127.0.0.1")
                .putString("ConType", "wifi").putString("TargetType", family).putString("FWVer", "1.2.3")
                .putBoolean("isIHActivate", ih).putBoolean("isSCActivate", sc).commit();
        // Location and the GPS provider are both turned on so the menu finds GPS available.
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent i = new Intent(ctx, menu).putExtra("ipaddr", "127.0.0.1").putExtra("devicename", name)
                .putExtra("ConType", "wifi").putExtra("TargetType", family).putExtra("GSSlicense", "false")
                .putExtra("Devicelicense", options).putExtra("isIHActivate", ih).putExtra("isSCActivate", sc);
        // setup takes the activity through create, start and resume before it is returned.
        T a = Robolectric.buildActivity(menu, i).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null); // the menu's handler would end the test JVM
        return a;
    }

    /**
     * Only the first option is enabled, which is enough to allow hunting but not tags.
     */
    private static final String CA5G_IA_ONLY = "[enabled, disabled, disabled, disabled, disabled, disabled]";

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs what the click posted, such as dialogs and toasts, before the assertions
        // look for them.
        ShadowLooper.idleMainLooper();
    }

    @Test public void ca5gMenuShowsDeviceCardAndOptions() {
        EagleEyeMain_Ready a = open(EagleEyeMain_Ready.class, "CA5G", "CA5000",
                "[enabled, disabled, disabled, enabled, disabled, disabled]", true, true);
        assertEquals("CellAdvisor 5G", ((TextView) a.findViewById(R.id.tv_con_name)).getText().toString());
        assertEquals("1.2.3", ((TextView) a.findViewById(R.id.tv_con_fw_text)).getText().toString());
        click(a, R.id.rl_con_license);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.license_installed), ((TextView) d.findViewById(R.id.tv_licenselist_010_status)).getText().toString());
        assertEquals(ctx.getString(R.string.license_notinstalled), ((TextView) d.findViewById(R.id.tv_licenselist_011_status)).getText().toString());
        assertEquals(ctx.getString(R.string.license_installed), ((TextView) d.findViewById(R.id.tv_licenselist_180_status)).getText().toString());
    }

    @Test public void ca5gHuntingSetsModeAndOpensMap() {
        EagleEyeMain_Ready a = open(EagleEyeMain_Ready.class, "CA5G", "CA5000", CA5G_IA_ONLY, true, false);
        click(a, R.id.btn_main_gotest_ih);
        // Hunting first asks for confirmation, and only the positive button goes on to the map.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CA5G", next.getStringExtra("TargetType"));
        // Starting hunting stores OperationMode as "0".
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(ctx).getString("OperationMode", null));
    }

    private void assertRefused(Activity a, int button, int toast) {
        click(a, button);
        assertEquals(ctx.getString(toast), ShadowToast.getTextOfLatestToast());
        // A null next activity shows the refused click started nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test public void ca5gClearanceRefusedWithoutTabletLicence() {
        // isSCActivate is false here, so clearance is refused.
        assertRefused(open(EagleEyeMain_Ready.class, "CA5G", "CA5000", CA5G_IA_ONLY, true, false),
                R.id.btn_main_gotest_sc, R.string.toast_needto_sc_license);
    }

    @Test public void ca5gHuntingRefusedWithoutTabletLicence() {
        // isIHActivate is false here, so hunting is refused.
        assertRefused(open(EagleEyeMain_Ready.class, "CA5G", "CA5000", CA5G_IA_ONLY, false, true),
                R.id.btn_main_gotest_ih, R.string.toast_needto_ih_standard_license);
    }

    @Test public void ca5gTagsRefusedWithoutTagsOption() {
        // Both tablet flags are set, but the tags option is disabled in CA5G_IA_ONLY.
        assertRefused(open(EagleEyeMain_Ready.class, "CA5G", "CA5000", CA5G_IA_ONLY, true, true),
                R.id.btn_main_gotest_ih_tags, R.string.license_tags_disable_toast);
    }

    @Test public void ca5gTestsRefusedWithoutAnalyzerOption() {
        // The first option is disabled while the fourth is enabled, so hunting is refused with the
        // general licence toast.
        assertRefused(open(EagleEyeMain_Ready.class, "CA5G", "CA5000", "[disabled, disabled, disabled, enabled, disabled, disabled]", true, true),
                R.id.btn_main_gotest_ih, R.string.license_disable_toast);
    }

    @Test public void ca4gMenuShowsCardAndHuntingOpensMap() {
        EagleEyeMain_Ready_ih a = open(EagleEyeMain_Ready_ih.class, "CA4G", "JD785A",
                "A,disable,B,enable,C,disable,D,disable,E,disable", false, false);
        assertEquals("CellAdvisor", ((TextView) a.findViewById(R.id.tv_con_name)).getText().toString());
        assertEquals("1.2.3", ((TextView) a.findViewById(R.id.tv_con_fw_text)).getText().toString());
        click(a, R.id.rl_con_license);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // B being enabled shows as installed on row 011.
        assertEquals(ctx.getString(R.string.license_installed), ((TextView) d.findViewById(R.id.tv_licenselist_011_status)).getText().toString());
        // the dialog says what it lists and names each option row (the code sets neither for CA4G)
        assertTrue(((TextView) d.findViewById(R.id.tv_licenselist_title)).getText().length() > 0);
        assertTrue(((TextView) d.findViewById(R.id.tv_licenselist_011)).getText().length() > 0);
        // Closes the dialog before the next click.
        d.dismiss();
        click(a, R.id.btn_main_gotest_ih_solo);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        // The device name from the extras is passed on to the map activity.
        assertEquals("JD785A", next.getStringExtra("devicename"));
    }
}
