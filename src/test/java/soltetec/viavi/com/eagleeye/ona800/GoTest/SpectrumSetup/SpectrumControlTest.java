package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup.SpectrumControlTest.ask;
import static soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup.SpectrumControlTest.settingsReadBackFromTheirFile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

import org.achartengine.model.XYSeries;

/** The spectrum setup screen, opened over Wi-Fi against the instrument stand-in on 127.0.0.1:5600. */
@RunWith(RobolectricTestRunner.class)
public class SpectrumControlTest {
    private static Process standIn;
    private ActivityController<SpectrumControl> screen;
    private TextView centre;

    private static void standInOn5600() throws Exception {
        int ca4gPort;
        try (ServerSocket s = new ServerSocket(5600, 1, InetAddress.getLoopbackAddress()); ServerSocket free = new ServerSocket(0)) {
            ca4gPort = free.getLocalPort();
        } catch (Exception running) {
            return;   // one is already serving
        }
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/instrument/InstrumentStandIn.java",
                "stubs/instrument/route.txt", "ONA-STANDIN", String.valueOf(ca4gPort), "5600")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            try (Socket s = new Socket("127.0.0.1", 5600)) { return; } catch (Exception e) {
                assertTrue("stand-in did not start", System.currentTimeMillis() < end && standIn.isAlive());
            }
        }
    }

    private SpectrumControl open() throws Exception { return open("0"); }

    /** Opens the screen (gssLicence: the extra the main menu gives) and waits (bounded) until the instrument's setup is shown. */
    private SpectrumControl open(String gssLicence) throws Exception {
        if (standIn == null) standInOn5600();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SpectrumControl.class)
                .putExtra("ConType", "wifi").putExtra("ipaddr", "127.0.0.1").putExtra("TargetType", "ONA")
                .putExtra("GSSlicense", gssLicence).putExtra("mHold", "0").putExtra("mPowerLimit_current", -50);
        screen = Robolectric.buildActivity(SpectrumControl.class, i).setup();
        centre = screen.get().findViewById(R.id.tv_specCtl_info_center_value);
        String before = centre.getText().toString();
        for (long end = System.currentTimeMillis() + 20000; centre.getText().toString().equals(before)
                && System.currentTimeMillis() < end; Thread.sleep(100)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return screen.get();
    }

    @After
    public void close() {
        if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    @AfterClass
    public static void stopStandIn() {
        if (standIn != null) { standIn.destroy(); standIn.onExit().join(); }   // its port free before the next class starts one
    }

    @Test
    public void opensAndShowsTheInstrumentSetup() throws Exception {
        SpectrumControl a = open();
        // the stand-in's source frequency, read back from the instrument
        assertEquals("1.842 500 000 GHz", centre.getText().toString());
        // and its sweeps drawn by the chart: 501 points, the source's carrier well above the noise
        Field chart = SpectrumControl.class.getDeclaredField("mSpectrumChartService"), series = ChartService_spectrum_control.class.getDeclaredField("mSeries");
        chart.setAccessible(true);
        series.setAccessible(true);
        XYSeries drawn = (XYSeries) series.get(chart.get(a));
        for (long end = System.currentTimeMillis() + 20000; drawn.getItemCount() < 501
                && System.currentTimeMillis() < end; Thread.sleep(100)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(501, drawn.getItemCount());
        assertTrue(drawn.getMaxY() > -100);
    }

    @Test
    public void markerStateReturnsToTheMap() throws Exception {
        SpectrumControl a = open();
        a.findViewById(R.id.rl_specctr_btm_main_marker).performClick();   // marker menu
        View m2 = a.findViewById(R.id.rl_specctrl_marker_child_m2);
        long t = SystemClock.uptimeMillis();
        m2.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        m2.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);   // closes the menu
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);   // leaves the screen
        ShadowLooper.idleMainLooper();

        assertEquals(2, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(2, r.getIntExtra("activemarker", 0));   // marker 2, numbered from 1 for the map
        assertEquals(0, r.getIntExtra("markertrace", -1));   // on the live trace
        assertEquals(250, r.getIntExtra("markerxvalue", -1));
    }

    private static void await(BooleanSupplier done, String what) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(100)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** One tap turns the gated sweep on, and it stays on as the instrument's records come in; the next tap turns it off. */
    @Test
    public void gatedSweepStaysOnAfterOneTapWithTheGssLicence() throws Exception {
        SpectrumControl a = open("true");
        a.findViewById(R.id.rl_specctr_btm_main_tdd).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing(), "the gated sweep page set up");
        // the gate delay and length show in the boxes the user taps to change them
        TextView delay = a.findViewById(R.id.tv_specctrl_tdd_gatedelay_value_rev), length = a.findViewById(R.id.tv_specctrl_tdd_gatelength_value_rev);
        assertEquals(a.findViewById(R.id.rl_specctrl_tdd_gatedelay_rev), delay.getParent());
        assertEquals(a.findViewById(R.id.rl_specctrl_tdd_gatelength_rev), length.getParent());
        assertTrue(delay.getText() + " / " + length.getText(), (delay.getText() + " " + length.getText()).matches("\\d+\\.\\d{3} ms \\d+\\.\\d{3} ms"));
        a.findViewById(R.id.iv_specctrl_tdd_gated_sweep_rev).performClick();
        await(() -> { try { return ask("SPECtrum:GATEd:SWEEp:MODE?").equals("On"); } catch (Exception e) { return false; } }, "the gated sweep on at the instrument");
        long records = System.currentTimeMillis() + 2000;   // a few of the feed's records
        await(() -> System.currentTimeMillis() > records, "the feed's records");
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_specCtl_gatedsweep_status_icon).getVisibility());
        a.findViewById(R.id.iv_specctrl_tdd_gated_sweep_rev).performClick();
        await(() -> { try { return ask("SPECtrum:GATEd:SWEEp:MODE?").equals("Off"); } catch (Exception e) { return false; } }, "the gated sweep off at the instrument");
    }

    /** A 300 Hz VBW reaches the instrument as such when the gated sweep starts, not rounded to 0 MHz. */
    @Test
    public void gatedSweepKeepsAVbwBelow500Hz() throws Exception {
        SpectrumControl a = open("true");
        for (int key : new int[]{R.id.rl_specctr_btm_main_bw, R.id.rl_specctrl_bw_child_vbw, R.id.rl_specctrl_bwV_child_300, R.id.rl_specctr_btm_main_tdd}) {
            a.findViewById(key).performClick();
            ShadowLooper.idleMainLooper();
        }
        await(() -> !ShadowDialog.getLatestDialog().isShowing(), "the gated sweep page set up");
        a.findViewById(R.id.iv_specctrl_tdd_gated_sweep_rev).performClick();
        await(() -> { try { return ask("SPECtrum:GATEd:SWEEp:MODE?").equals("On"); } catch (Exception e) { return false; } }, "the gated sweep on at the instrument");
        assertEquals("0.0003", ask("SPECtrum:VBW?"));
    }

    @Test
    public void referenceLevelOutOfRangeNamesTheRange() throws Exception {
        SpectrumControl a = open();
        a.findViewById(R.id.rl_specctr_btm_main_amp).performClick();
        a.findViewById(R.id.rl_specctrl_amp_child_ref).performClick();
        for (int key : new int[]{R.id.iv_keypad_2, R.id.iv_keypad_0, R.id.iv_keypad_0, R.id.iv_keypad_enter}) {
            a.findViewById(key).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(a.getString(R.string.specCtrl_toast_err_range_check_decimal_dbm, -150.0, 100.0), ShadowToast.getTextOfLatestToast());
    }

    /** A profile saved with the preamp on at 20 dB (preamp tapped on after setting 20 dB), read back after a restart: entering 15 dB
     *  turns the preamp off, and the instrument gets it off. */
    @Test
    public void savedPreampGoesOffWhenAttenuationAbove10IsEntered() throws Exception {
        SpectrumControl a = open();
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("high_preamp", "1").putString("high_atten", "20").commit();
        settingsReadBackFromTheirFile();
        for (int key : new int[]{R.id.rl_specctr_btm_main_sensitivity, R.id.rl_specctrl_sensitivity_child_atten, R.id.iv_keypad_1, R.id.iv_keypad_5,
                R.id.iv_keypad_enter, R.id.tv_specctrl_btm_sensitivity_apply}) {
            a.findViewById(key).performClick();
            ShadowLooper.idleMainLooper();
        }
        await(() -> { try { return ask("INTERference:SWEEp:TYPE?").equals("Fast"); } catch (Exception e) { return false; } }, "the profile at the instrument");
        assertEquals("15", ask("INTERference:AMPlitude:ATTenuation?"));
        assertEquals("Off", ask("INTERference:AMPlitude:PREAmp:FIRSt?"));
    }

    /** At 20 dB attenuation a tap on the preamp toggle is refused (at most 10 dB with the preamp on), so Apply sends the preamp off. */
    @Test
    public void preampTappedOnAbove10dBIsRefused() throws Exception {
        SpectrumControl a = open();
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("high_preamp", "0").putString("high_atten", "20").commit();
        for (int key : new int[]{R.id.rl_specctr_btm_main_sensitivity, R.id.iv_specctrl_sensitivity_preamp, R.id.tv_specctrl_btm_sensitivity_apply}) {
            a.findViewById(key).performClick();
            ShadowLooper.idleMainLooper();
        }
        await(() -> { try { return ask("INTERference:SWEEp:TYPE?").equals("Fast"); } catch (Exception e) { return false; } }, "the profile at the instrument");
        assertEquals("20", ask("INTERference:AMPlitude:ATTenuation?"));
        assertEquals("Off", ask("INTERference:AMPlitude:PREAmp:FIRSt?"));
    }

    /** Auto-scale waits its sweeps off the UI thread: the tap returns at once, the button disabled until the chart restarts. */
    @Test
    public void autoScaleKeepsItsButtonDisabledWhileItWaits() throws Exception {
        SpectrumControl a = open();
        View auto = a.findViewById(R.id.rl_specctr_btm_main_autoscale);
        auto.performClick();
        assertFalse("auto-scale button enabled right after the tap", auto.isEnabled());
        await(auto::isEnabled, "the auto-scale done");
    }

    /** A centre stepped by the keypad's arrow to 1843 MHz is accepted on enter and reaches the instrument. */
    @Test
    public void centreSteppedWithTheArrowIsAccepted() throws Exception {
        SpectrumControl a = open();
        for (int key : new int[]{R.id.rl_specctr_btm_main_freq, R.id.rl_specctrl_freq_child_center, R.id.ib_right, R.id.iv_keypad_enter}) {
            a.findViewById(key).performClick();
            ShadowLooper.idleMainLooper();
        }
        await(() -> { try { return ask("INTERference:FREQuency:CENTer?").startsWith("1843"); } catch (Exception e) { return false; } }, "the stepped centre at the instrument");
    }

    /** A Wi-Fi connect that times out with retries left reconnects once: one new connect and setup dialog pair. */
    @Test
    public void connectTimeoutWithRetriesLeftReconnectsOnce() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SpectrumControl.class)
                .putExtra("ConType", "wifi").putExtra("ipaddr", "127.0.0.2").putExtra("TargetType", "ONA")
                .putExtra("GSSlicense", "0").putExtra("mHold", "0").putExtra("mPowerLimit_current", -50);
        screen = Robolectric.buildActivity(SpectrumControl.class, i).setup();
        long before = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);   // the connect dialog's timeout
        long after = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
        assertEquals(2, after - before);
    }
}
