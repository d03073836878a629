/*
 * Drives SpectrumControl under Robolectric with intent extras and preferences chosen from the
 * running test's method name: "Ca4g" selects CA4G on port 66, "Usb" selects the USB connection
 * type, "Tags" sets ih_mode, and "WithTheGssLicence" grants the licence. open starts
 * InstrumentStandIn on the CA4G port and 5600, opens the screen and, except for USB, waits for a
 * 501-point live spectrum. Tests tap views and the keypad, then check the result through ask (one
 * SCPI query per new socket), toasts, preferences or private fields read by reflection. close
 * leaves by Up, finishes the lifecycle and stops the instrument, so each test starts with fresh
 * ports.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;
import standin.InstrumentStandIn;

/**
 * The legacy spectrum setup screen as the map screen opens it for a CA5G over Wi-Fi (a CA4G in a test so named), against
 * the instrument stand-in on 127.0.0.1:5600 (CA4G: 66).
 */
@RunWith(RobolectricTestRunner.class)
public class SpectrumControlTest {
    /**
     * Null when its ports were already in use, so close never stops a server this test did not
     * start.
     */
    private InstrumentStandIn standIn;
    /**
     * Kept so close and some tests can drive pause, stop and destroy themselves.
     */
    private ActivityController<SpectrumControl> screen;
    private SpectrumControl act;
    /**
     * Exposes the running method's name, from which open picks the setup.
     */
    @Rule public final TestName test = new TestName();

    @Before
    public void open() throws Exception {
        // Case-sensitive substring checks; pauseOfAUsbCa4gSessionUnregistersTheUsbReceiver, for
        // example, sets both flags.
        boolean ca4g = test.getMethodName().contains("Ca4g"), usb = test.getMethodName().contains("Usb");
        int ca4gPort;
        // Outside CA4G tests the CA4G port is a free one, so port 66 is left unbound; the probe
        // socket closes before the instrument binds it.
        try (ServerSocket free = new ServerSocket(0)) { ca4gPort = ca4g ? 66 : free.getLocalPort(); }
        standIn = new InstrumentStandIn(Paths.get("stubs/instrument/route.txt"), "CA5G-STANDIN", ca4gPort, 5600);
        // A BindException means something already serves these ports; the test runs against it and
        // close leaves it alone.
        try { standIn.start(); } catch (BindException alreadyServing) { standIn = null; }
        // what the connection screen stores from the instrument's answer
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("FWVer", "1.0.0")
                // what the main menu's TAGS entry stores
                .putString("ih_mode", test.getMethodName().contains("Tags") ? "1" : "0").commit();
        // Centre 1842.5 MHz with span 10 MHz gives start 1842.5 - 5 = 1837.5 MHz and stop 1847.5
        // MHz, matching the start and stop extras.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SpectrumControl.class)
                .putExtra("ipaddr", "127.0.0.1").putExtra("ConType", usb ? "usb" : "wifi").putExtra("TargetType", ca4g ? "CA4G" : "CA5G")
                .putExtra("devicename", ca4g ? "JD78-STANDIN" : "").putExtra("GSSlicense", test.getMethodName().contains("WithTheGssLicence") ? "true" : "false").putExtra("mHold", "0")
                .putExtra("mCenterFreq", "1842500000").putExtra("mSpan", "10000000").putExtra("mStartFreq", "1837500000")
                .putExtra("mStopFreq", "1847500000").putExtra("mRBW", "100000").putExtra("mVBW", "100000")
                .putExtra("mScale", "10").putExtra("mRefLevel", "-20");
        screen = Robolectric.buildActivity(SpectrumControl.class, i).setup();
        act = screen.get();
        // USB sessions skip this wait, since no live spectrum is awaited over USB here.
        if (!usb) await(() -> spectrumPoints() == 501, "live spectrum on the chart");
    }

    @After
    public void close() {
        // The finally block stops the instrument even if leaving the screen throws.
        try {
            // leave as the user does (Up), which stops the feed and closes the sockets
            while (!act.isFinishing()) {
                shadowOf(act).clickMenuItem(android.R.id.home);
                ShadowLooper.idleMainLooper();
            }
            // as the system then does: onPause closes the feed's server socket that a gated sweep keeps open
            if (!act.isDestroyed()) screen.pause().stop().destroy();
        } finally {
            if (standIn != null) standIn.stop();
        }
    }

    /**
     * done is checked before the deadline, so a condition already true passes at once. Otherwise
     * each 100 ms round idles the main looper, and the test fails naming what after 30 s.
     */
    private void await(BooleanSupplier done, String what) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(100)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private void click(int... ids) {
        for (int id : ids) {
            // performClick returns true only if a click listener ran, so a dead view fails here;
            // idling after each tap lets the screen's posted work finish before the next tap.
            assertTrue(act.findViewById(id).performClick());
            ShadowLooper.idleMainLooper();
        }
    }

    /** Points of the spectrum series (index 1) the chart view draws. */
    private int spectrumPoints() {
        // GraphicalView keeps its data in the private field dataset, read by reflection from the
        // graph layout's first child.
        try {
            ViewGroup graph = act.findViewById(R.id.rl_specCtl_specView_graph);
            // Returns 0 until the chart view has been added, so await keeps polling.
            if (graph.getChildCount() == 0) return 0;
            Field f = GraphicalView.class.getDeclaredField("dataset");
            f.setAccessible(true);
            return ((XYMultipleSeriesDataset) f.get(graph.getChildAt(0))).getSeriesAt(1).getItemCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The point of the spectrum series where the trace peaks. */
    private int peakPoint() {
        try {
            ViewGroup graph = act.findViewById(R.id.rl_specCtl_specView_graph);
            Field f = GraphicalView.class.getDeclaredField("dataset");
            f.setAccessible(true);
            org.achartengine.model.XYSeries s = ((XYMultipleSeriesDataset) f.get(graph.getChildAt(0))).getSeriesAt(1);
            int peak = 0;
            // Strict > keeps the first point when several share the maximum.
            for (int i = 1; i < s.getItemCount(); i++) if (s.getY(i) > s.getY(peak)) peak = i;
            return peak;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** One SCPI query to the instrument stand-in on 5600, its answer line (the ONA screen's test asks the same way). */
    public static String ask(String query) throws Exception {
        // Each query opens a new connection, sends the query ended by CRLF, and reads a single
        // answer line.
        try (Socket s = new Socket("127.0.0.1", 5600)) {
            s.getOutputStream().write((query + "\r\n").getBytes());
            return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().trim();
        }
    }

    /** The settings read again from their file, as after a restart of the app: each value a String of its own, not the literal saved. */
    public static void settingsReadBackFromTheirFile() {
        // Clearing ContextImpl's static preferences cache makes the next lookup load the values
        // again from their stored file.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(SpectrumControlTest.class.getClassLoader(), "android.app.ContextImpl"), "sSharedPrefsCache", null);
    }

    /** The instrument's reading, in MHz for frequencies (it answers "1842.5" or "1850000000 Hz"). */
    private static double instrument(String query) throws Exception {
        // "1850000000 Hz" becomes 1850000000 / 1e6 = 1850.0; "1842.5" has no unit and stays
        // 1842.5.
        String[] r = ask(query).split("\\s+");
        return Double.parseDouble(r[0]) / (r.length > 1 && r[1].equals("Hz") ? 1e6 : 1);
    }

    private static boolean centreIs(double mhz) {
        // Compared exactly; a failed query counts as false, so await keeps polling instead of
        // failing.
        try { return instrument("INTERference:FREQuency:CENTer?") == mhz; } catch (Exception e) { return false; }
    }

    private void enterOnKeypad(int... keys) {
        click(keys);
        click(R.id.iv_keypad_enter);
    }

    @Test
    public void centreSetOnTheKeypadReachesTheInstrument() throws Exception {
        // Opens the frequency menu, then its centre entry, and enters 1850 without a unit key; the
        // instrument must end at 1850 MHz.
        click(R.id.rl_specctr_btm_main_freq, R.id.rl_specctrl_freq_child_center);
        enterOnKeypad(R.id.iv_keypad_1, R.id.iv_keypad_8, R.id.iv_keypad_5, R.id.iv_keypad_0);
        await(() -> centreIs(1850), "the new centre at the instrument");
    }

    /** The keypad sends a fractional MHz centre as "1845500000.0" Hz; the instrument keeps it and reports it in whole Hz. */
    @Test
    public void fractionalCentreOnTheCa4gKeypadIsShownBackWithItsTrace() throws Exception {
        click(R.id.rl_specctr_btm_main_freq, R.id.rl_specctrl_freq_child_center);
        // Enters 1845.5 and presses the MHz key, so the new start is 1845.5 - 5 = 1840.5 MHz. With
        // 501 points over 10 MHz (20 kHz apart), the source at 1842.5 sits near point (1842.5 -
        // 1840.5) / 0.02 = 100, well left of the middle point 250.
        enterOnKeypad(R.id.iv_keypad_1, R.id.iv_keypad_8, R.id.iv_keypad_4, R.id.iv_keypad_5, R.id.iv_keypad_dot, R.id.iv_keypad_5, R.id.iv_keypad_mhz);
        android.widget.TextView centre = act.findViewById(R.id.tv_specCtl_info_center_value);
        await(() -> centre.getText().toString().equals(EagleeyeConvert.convertToStringRepresentation(1845500000, true)), "the new centre shown back");
        // the source (1842.5 MHz) now lies left of the middle of the trace
        await(() -> peakPoint() < 240, "the trace following the centre");
    }

    @Test
    public void centreOutsideTheBandIsRefused() throws Exception {
        click(R.id.rl_specctr_btm_main_freq, R.id.rl_specctrl_freq_child_center);
        // 7000 MHz lies outside the CA5G band, so the screen must show the band error toast.
        enterOnKeypad(R.id.iv_keypad_7, R.id.iv_keypad_0, R.id.iv_keypad_0, R.id.iv_keypad_0);
        assertEquals(act.getString(R.string.specCtrl_toast_err_ca5g_6g_freq_center), ShadowToast.getTextOfLatestToast());
        // Gives any wrongly sent command time to reach the instrument before the centre is checked
        // as still 1842.5.
        Thread.sleep(500);
        assertEquals(1842.5, instrument("INTERference:FREQuency:CENTer?"), 1e-6);
    }

    /** The feed's records (MHz) refresh the shown setup, which a later change redraws in Hz. */
    @Test
    public void setupRedrawnAfterAChangeShowsTheInstrumentsSpan() throws Exception {
        click(R.id.rl_specctr_btm_main_amp, R.id.rl_specctrl_amp_child_ref);
        // Sets the reference level to -30; the feed then refreshes the shown setup.
        enterOnKeypad(R.id.iv_keypad_minus, R.id.iv_keypad_3, R.id.iv_keypad_0);
        await(() -> { try { return instrument("INTERference:AMPlitude:REFerence?") == -30; } catch (Exception e) { return false; } }, "the new level");
        // The instrument answers the span in MHz, so it is scaled back to Hz to match the screen's
        // formatting.
        assertEquals(EagleeyeConvert.convertToStringRepresentation(instrument("INTERference:FREQuency:SPAN?") * 1e6, true),
                ((android.widget.TextView) act.findViewById(R.id.tv_specctrl_freq_child_span1)).getText().toString());
    }

    @Test
    public void aLoneMinusSignIsNotANumber() throws Exception {
        click(R.id.rl_specctr_btm_main_amp, R.id.rl_specctrl_amp_child_ref);
        // A lone "-" must be refused with the invalid-input toast ending in "-", leaving the
        // reference at -20.
        enterOnKeypad(R.id.iv_keypad_minus);
        assertEquals(act.getString(R.string.specCtrl_toast_err_invalid) + "-", ShadowToast.getTextOfLatestToast());
        assertEquals(-20, instrument("INTERference:AMPlitude:REFerence?"), 1e-6);
    }

    @Test
    public void savedSetupLoadsBackOntoTheInstrument() throws Exception {
        shadowOf(act).clickMenuItem(R.id.menu_save);
        // Confirms the save dialog; the success toast proves the file was written.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(act.getString(R.string.filesaveok), ShadowToast.getTextOfLatestToast());
        // The centre is changed to 1850 after saving, so the load has something to undo.
        click(R.id.rl_specctr_btm_main_freq, R.id.rl_specctrl_freq_child_center);
        enterOnKeypad(R.id.iv_keypad_1, R.id.iv_keypad_8, R.id.iv_keypad_5, R.id.iv_keypad_0);
        await(() -> centreIs(1850), "the new centre at the instrument");

        shadowOf(act).clickMenuItem(R.id.menu_load);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the load list is taken as the newest file.
        shadowOf(list.getListView()).performItemClick(0);   // the newest file, the one just saved
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the load must send the saved centre of 1842.5 MHz back to the instrument.
        await(() -> centreIs(1842.5), "the saved centre back at the instrument");
    }

    private void loadNewestSetup() throws Exception {
        shadowOf(act).clickMenuItem(R.id.menu_load);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The load counts as finished when the latest dialog is a ProgressDialog that is no longer
        // showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing(), "the load finished");
    }

    /** A setup file without a sweep mode, as the older setup writer left them, loads twice in a row. */
    @Test
    public void setupWithoutASweepModeLoadsTwice() throws Exception {
        shadowOf(act).clickMenuItem(R.id.menu_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        File saved = null;
        for (File f : new File(EagleeyeUtils.PATH_EAGLE_CONFIG).listFiles())
            if (saved == null || f.lastModified() >= saved.lastModified()) saved = f;
        String xml = new String(Files.readAllBytes(saved.toPath()));
        // Strips every SweepMode element from the saved XML before loading.
        Files.write(saved.toPath(), xml.replaceAll("<SweepMode>[^<]*</SweepMode>", "").getBytes());
        loadNewestSetup();
        // Loading twice in a row must finish both times within await's 30 s.
        loadNewestSetup();
    }

    @Test
    public void activeMarkerGoesBackToTheMapScreen() {
        click(R.id.rl_specctr_btm_main_marker);
        View m1 = act.findViewById(R.id.rl_specctrl_marker_child_m1);
        // A touch down and up on M1 makes it the active marker.
        m1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        m1.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        while (!act.isFinishing()) {
            shadowOf(act).clickMenuItem(android.R.id.home);
            ShadowLooper.idleMainLooper();
        }
        // Leaving by Up must return result code 2 with marker 1 active at x value 250.
        assertEquals(2, shadowOf(act).getResultCode());
        assertEquals(1, shadowOf(act).getResultIntent().getIntExtra("activemarker", 0));
        assertEquals(250, shadowOf(act).getResultIntent().getIntExtra("markerxvalue", 0));
    }

    @Test
    public void gatedSweepStartsWithTheGssLicence() throws Exception {
        click(R.id.rl_specctr_btm_main_tdd);
        // With the licence, the TDD button must set GPS gate triggering and the spectrum-analyzer
        // mode at the instrument.
        await(() -> { try { return ask("SPECtrum:GATEd:TRIGger:MODE?").equals("GPS") && ask("MODE?").equals("spectrumAnalyzer"); }
                      catch (Exception e) { return false; } }, "the gated sweep set up at the instrument");
    }

    private static boolean instrumentSays(String query, String answer) {
        // A failed query counts as a wrong answer, so polling continues.
        try { return ask(query).equals(answer); } catch (Exception e) { return false; }
    }

    private void openGatedSweepMenu() throws Exception {
        click(R.id.rl_specctr_btm_main_tdd);
        ViewFlipper menu = act.findViewById(R.id.specctrl_flipper);
        // The menu counts as ready once the CA5G TDD page is shown and the instrument reports a
        // gate length other than "0".
        await(() -> menu.getDisplayedChild() == SpectrumControl.FLIP_VIEW_TDD_5G && !instrumentSays("SPECtrum:GATEd:LENGth?", "0"), "the CA5G TDD menu");
    }

    @Test
    public void gatedSweepSwitchesOnFromTheCa5gTddMenuWithTheGssLicence() throws Exception {
        openGatedSweepMenu();
        click(R.id.iv_specctrl_tdd_gated_sweep_rev);
        // The reversed gated-sweep toggle must switch the sweep on at the instrument.
        await(() -> instrumentSays("SPECtrum:GATEd:SWEEp:MODE?", "On"), "the gated sweep on at the instrument");
    }

    @Test
    public void dualGateSwitchesOffWithTheGssLicence() throws Exception {
        openGatedSweepMenu();
        click(R.id.iv_specctrl_tdd_dualgate);
        // The dual-gate toggle must switch the second window off.
        await(() -> instrumentSays("SPECtrum:GATEd:DUAL:WINdow:MODE?", "Off"), "dual gate off at the instrument");
    }

    /** Held a few 30 ms steps, the CA4G gate length control draws the second gate's end after its start (delays 1.3 and 1.0 ms). */
    @Test
    public void longTouchOnTheCa4gGateLengthDrawsTheSecondGateEndAfterItsStart() throws Exception {
        View longer = act.findViewById(R.id.rl_specctr_tdd_tabl_length_right);
        // The view is held pressed during the long click, and released after 200 ms, so the repeat
        // steps run only while it is pressed.
        longer.setPressed(true);
        assertTrue(longer.performLongClick());
        Thread.sleep(200);
        longer.setPressed(false);
        Thread.sleep(100);
        Field service = SpectrumControl.class.getDeclaredField("mService"), start = ChartService_spectrum_control.class.getDeclaredField("m_fGateDelay2nd"),
                end = ChartService_spectrum_control.class.getDeclaredField("m_fGateLength2nd");
        service.setAccessible(true); start.setAccessible(true); end.setAccessible(true);
        // mService is the screen's chart service, and it holds the gate positions.
        Object chart = service.get(act);
        assertTrue("second gate from x " + start.get(chart) + " to x " + end.get(chart), end.getDouble(chart) > start.getDouble(chart));
    }

    /** A second gate delay stepped on the CA5G TDD menu is saved with the other gate settings on leaving the menu. */
    @Test
    public void secondGateDelayIsSavedOnLeavingTheTddMenuWithTheGssLicence() throws Exception {
        openGatedSweepMenu();
        // Selects the delay control, then steps the second delay right once.
        click(R.id.iv_specctrl_tdd_delay_selection, R.id.rl_specctr_tdd_tabd_delay_right_rev);
        String shown = ((android.widget.TextView) act.findViewById(R.id.tv_specctrl_tdd_gatedelay_value_rev)).getText().toString();
        click(R.id.iv_specctrl_btm_tdd_exit_rev);
        // The saved preference holds the bare number, and the screen shows it with " ms" after it.
        assertEquals(shown, PreferenceManager.getDefaultSharedPreferences(act).getString("tdd_gate_delay2nd", null) + " ms");
    }

    @Test
    public void ssbAutoSearchStartsFromTheTagsMenuWithTheGssLicence() throws Exception {
        click(R.id.rl_specctr_btm_main_tags);
        ViewFlipper menu = act.findViewById(R.id.specctrl_flipper);
        await(() -> menu.getDisplayedChild() == SpectrumControl.FLIP_VIEW_TAGS, "the TAGS menu");
        // the search starts a progress icon that turns for ever: no idling the main looper until it is cleared
        assertTrue(act.findViewById(R.id.rl_specctrl_tags_ssb_search).performClick());
        // The loop does not idle the main looper, only queries the instrument, for the reason
        // given above.
        for (long end = System.currentTimeMillis() + 30000; !instrumentSays("RAN:SSB:MODE?", "Start"); Thread.sleep(100)) {
            assertTrue("timed out waiting for the SSB auto search started at the instrument", System.currentTimeMillis() < end);
        }
        // With the animation cleared, the looper can be idled again by the next click.
        act.findViewById(R.id.iv_specctrl_tags_ssb_autosearch_progress).clearAnimation();
        click(R.id.rl_specctrl_tags_ssb_search_stop);   // the screen is left only once the search is stopped
        await(() -> instrumentSays("RAN:SSB:MODE?", "Stop"), "the SSB auto search stopped at the instrument");
    }

    /** Left by Back and "Yes", the screen's chart timer is stopped once it is gone (a live one takes a new task). */
    @Test
    public void chartTimerStopsWhenTheScreenLeftByBackIsGone() throws Exception {
        act.onBackPressed();
        // Confirms the exit dialog that Back opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The private timer field is read before destroy, so its state can be tested after the
        // screen is gone.
        java.util.Timer chart = ReflectionHelpers.getField(act, "timer");
        screen.pause().stop().destroy();
        try {
            // java.util.Timer throws IllegalStateException when scheduling on a cancelled timer;
            // the 60 s delay keeps the task from running if the timer is still live.
            chart.schedule(new java.util.TimerTask() { public void run() { } }, 60000);
            throw new AssertionError("the chart timer still runs after the screen is gone");
        } catch (IllegalStateException cancelled) { }
    }

    @Test
    public void sensitivityProfileIsAppliedOnTheInstrument() throws Exception {
        // Opens the sensitivity menu and applies the profile the settings choose.
        click(R.id.rl_specctr_btm_main_sensitivity, R.id.tv_specctrl_btm_sensitivity_apply);
        // the profile the settings choose by default is the high one: span 10 MHz, RBW 100 kHz
        await(() -> instrumentSays("INTERference:FREQuency:SPAN?", "10") && instrumentSays("INTERference:RBW?", "0.1"), "the profile at the instrument");
    }

    /** A profile saved with the preamp on at 20 dB (preamp tapped on after setting 20 dB), read back after a restart: entering 15 dB
     *  turns the preamp off, and the instrument gets it off. */
    @Test
    public void savedPreampGoesOffWhenAttenuationAbove10IsEntered() throws Exception {
        // Writes the saved profile with the preamp on at 20 dB, then forces a reload from the
        // file.
        PreferenceManager.getDefaultSharedPreferences(act).edit().putString("high_preamp", "1").putString("high_atten", "20").commit();
        settingsReadBackFromTheirFile();
        click(R.id.rl_specctr_btm_main_sensitivity, R.id.rl_specctrl_sensitivity_child_atten);
        // Entering 15 dB of attenuation must switch the preamp off.
        enterOnKeypad(R.id.iv_keypad_1, R.id.iv_keypad_5);
        click(R.id.tv_specctrl_btm_sensitivity_apply);
        // The Fast sweep type is awaited as the sign that the profile was applied, before
        // attenuation and preamp are checked.
        await(() -> instrumentSays("INTERference:SWEEp:TYPE?", "Fast"), "the profile at the instrument");
        assertEquals("15", ask("INTERference:AMPlitude:ATTenuation?"));
        assertEquals("Off", ask("INTERference:AMPlitude:PREAmp:FIRSt?"));
    }

    @Test
    public void measureModeLabelTogglesTheInstrumentScreenLock() throws Exception {
        Field lock = SpectrumControl.class.getDeclaredField("m_bCA5GScreenLock");
        lock.setAccessible(true);
        // Each tap on the mode label flips the lock: it must be false after the first tap and true
        // after the second.
        click(R.id.tv_specCtr_measuremode);
        assertEquals(false, lock.get(act));
        click(R.id.tv_specCtr_measuremode);
        assertEquals(true, lock.get(act));
    }

    @Test
    public void gatedSweepNeedsTheGssLicence() {
        click(R.id.rl_specctr_btm_main_tdd);
        // Without the licence the screen shows the licence toast and the flipper stays on its
        // first page.
        assertEquals(act.getString(R.string.require_license_gss_ca5g), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((android.widget.ViewFlipper) act.findViewById(R.id.specctrl_flipper)).getDisplayedChild());
    }

    /** A USB CA4G session streams without the setup thread; left by Up, its pause unregisters the USB receiver. */
    @Test
    public void pauseOfAUsbCa4gSessionUnregistersTheUsbReceiver() throws Exception {
        Field task = SpectrumControl.class.getDeclaredField("deviceTask");
        task.setAccessible(true);
        // A non-null deviceTask shows the USB connection was made.
        await(() -> { try { return task.get(act) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } }, "the USB connect");
        shadowOf(act).clickMenuItem(android.R.id.home);
        screen.pause();
        // After Up and pause, no receiver for device-detached broadcasts may remain registered.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)).size());
    }
}
