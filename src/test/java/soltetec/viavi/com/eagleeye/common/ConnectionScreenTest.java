/*
 * Drives the connection screen EagleEyeConnectionMain under Robolectric the way a user would. Each
 * test may start an InstrumentStandIn for a model name, answering from stubs/instrument/route.txt.
 * It then builds the activity, taps a transport tile and a product tile, types an IP and presses
 * connect. menuOf polls with CheckDeviceTest.waitFor, which idles the main looper, until the
 * screen starts another activity; the tests then check that activity's class and extras. The
 * instrument field is shared with tearDown, which stops it and resets the global state some tests
 * change.
 */
package soltetec.viavi.com.eagleeye.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static soltetec.viavi.com.eagleeye.legacy.Connect.CheckDeviceTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.EditText;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Setting.SettingsActivity;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;
import standin.InstrumentStandIn;
import standin.UsbTmcStandIn;

/** The connection screen, used as a user would, against the instrument stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionScreenTest {
    /**
     * Set by connect when a model is given, or directly by a test; tearDown stops whatever
     * instance it holds last.
     */
    private InstrumentStandIn instrument;

    @After public void tearDown() {
        if (instrument != null) instrument.stop();
        // Tests replace the default handler after building the screen, so it is cleared again here
        // so the next test starts without one.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Only usbPermissionRequestCanCarryTheAnswer sets this property; clearing it stops the
        // stricter receiver check leaking into later tests in the same JVM.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    /**
     * Defaults the transport to the Wi-Fi tile.
     */
    private Activity connect(String model, int productTile, String ip) throws Exception {
        return connect(model, R.id.ll_type_wifi, productTile, ip);
    }

    /**
     * A null model starts no network instrument: the USB tests attach one through UsbTmcStandIn
     * instead, and the refusal test connects to nothing.
     */
    private Activity connect(String model, int transport, int productTile, String ip) throws Exception {
        if (model != null) {
            instrument = new InstrumentStandIn(Paths.get("stubs/instrument/route.txt"), model);
            instrument.start();
        }
        // setup() runs create, start and resume, so the views can be clicked at once.
        Activity a = Robolectric.buildActivity(EagleEyeConnectionMain.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null); // the screen's handler would end the test JVM
        // The transport is tapped before the product, in the order a user picks them.
        a.findViewById(transport).performClick();
        a.findViewById(productTile).performClick();
        ((EditText) a.findViewById(R.id.et_main_ip)).setText(ip);
        a.findViewById(R.id.btn_main_connect).performClick();
        return a;
    }

    /**
     * A one-element array lets the lambda store the intent; getNextStartedActivity removes it from
     * the queue, so it must be kept the moment it appears.
     */
    private Intent menuOf(Activity a) throws Exception {
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 12000);
        // waitFor gives up after 12000 ms, leaving next[0] null, so a timeout fails here with a
        // readable message.
        assertNotNull("no menu opened", next[0]);
        return next[0];
    }

    @Test public void ca4gOpensInterferenceHuntingMenu() throws Exception {
        // The same ONA-STANDIN model answers here, but the CA4G tile must lead to the
        // interference-hunting menu with the CA4G name and licence pairs.
        Intent i = menuOf(connect("ONA-STANDIN", R.id.ll_product_ca4g, "127.0.0.1"));
        assertEquals(soltetec.viavi.com.eagleeye.legacy.EagleEyeMain_Ready_ih.class.getName(), i.getComponent().getClassName());
        assertEquals("JD78-S", i.getStringExtra("devicename"));
        assertEquals("F001,disable,F002,disable,F018,disable,S001,disable", i.getStringExtra("Devicelicense"));
    }

    @Test public void ca5gOpensLegacyMenu() throws Exception {
        Intent i = menuOf(connect("CA5G-STANDIN", R.id.ll_product_ca5g, "127.0.0.1"));
        assertEquals(soltetec.viavi.com.eagleeye.legacy.EagleEyeMain_Ready.class.getName(), i.getComponent().getClassName());
        assertEquals("CA5000", i.getStringExtra("devicename"));
        // Six "disabled" entries are expected in the CA5G licence list.
        assertEquals("[disabled, disabled, disabled, disabled, disabled, disabled]", i.getStringExtra("Devicelicense"));
        assertEquals("false", i.getStringExtra("GSSlicense"));
    }

    @Test public void onaOpensOna800Menu() throws Exception {
        Intent i = menuOf(connect("ONA-STANDIN", R.id.ll_product_ona800, "127.0.0.1"));
        assertEquals(soltetec.viavi.com.eagleeye.ona800.EagleEyeMain_Ready.class.getName(), i.getComponent().getClassName());
        assertEquals("ONA800", i.getStringExtra("devicename"));
        assertEquals("false", i.getStringExtra("RANTAGSEnable"));
        assertFalse(i.getBooleanExtra("isIHActivate", true));
    }

    @Config(shadows = UsbTmcStandIn.class)
    @Test public void onaOverUsbTmcOpensOna800Menu() throws Exception {
        // The instrument is built with the four-argument constructor and only attached as a USB
        // device, not started on the network.
        UsbTmcStandIn.attach(RuntimeEnvironment.getApplication(),
                new InstrumentStandIn(Paths.get("stubs/instrument/route.txt"), "ONA-STANDIN", 0, 0));
        // A null model and an empty IP: the connection goes only through the attached USB device.
        Intent i = menuOf(connect(null, R.id.ll_type_usb, R.id.ll_product_ona800, ""));
        assertEquals(soltetec.viavi.com.eagleeye.ona800.EagleEyeMain_Ready.class.getName(), i.getComponent().getClassName());
        assertEquals("usb", i.getStringExtra("ConType"));
        // The ONA family over USB reports eleven "disabled" licence entries.
        assertEquals("[disabled, disabled, disabled, disabled, disabled, disabled, disabled, disabled, disabled, disabled, disabled]",
                i.getStringExtra("Devicelicense"));
    }

    /** USB not yet permitted: the permission request's PendingIntent is mutable, so the answer can carry the
     * device and the granted flag that the screen's receiver reads, and the receiver is registered under
     * Android 14's rule for receivers of an app's own broadcasts. */
    @Test public void usbPermissionRequestCanCarryTheAnswer() throws Exception {
        // Makes Robolectric check the export flags of every receiver the screen registers, so a
        // registration without them fails.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        Application app = RuntimeEnvironment.getApplication();
        UsbDevice usb = UsbTmcStandIn.attach(app, new InstrumentStandIn(Paths.get("stubs/instrument/route.txt"), "ONA-STANDIN", 0, 0));
        // Revoking the permission forces the screen to ask for it instead of connecting straight
        // away.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).revokePermission(usb, app.getPackageName());
        // Clearing the static field means the wait below can only succeed on the intent this
        // connect creates, not one left by an earlier test.
        ReflectionHelpers.setStaticField(DeviceTask.class, "mPermissionIntent", null);
        connect(null, R.id.ll_type_usb, R.id.ll_product_ona800, "");
        PendingIntent[] asked = {null};
        assertTrue(waitFor(() -> (asked[0] = ReflectionHelpers.getStaticField(DeviceTask.class, "mPermissionIntent")) != null, 5000));
        // A mutable PendingIntent lets the permission answer add the device and granted extras
        // that the receiver reads.
        assertFalse(shadowOf(asked[0]).isImmutable());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("com.android.example.USB_PERMISSION")));
    }

    @Test public void menuClosedWhileConnectedLeavesSettingsOpen() throws Exception {
        instrument = new InstrumentStandIn(Paths.get("stubs/instrument/route.txt"), "ONA-STANDIN");
        instrument.start();
        // The controller is kept so the test can pause and resume the screen around the returned
        // result.
        ActivityController<EagleEyeConnectionMain> c = Robolectric.buildActivity(EagleEyeConnectionMain.class).setup();
        Activity a = c.get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // No transport tile is tapped, so this relies on the screen's default transport.
        a.findViewById(R.id.ll_product_ona800).performClick();
        ((EditText) a.findViewById(R.id.et_main_ip)).setText("127.0.0.1");
        a.findViewById(R.id.btn_main_connect).performClick();
        Intent menu = menuOf(a);
        // the menu is in front, then finishes with RESULT_OK while still connected
        c.pause();
        // Delivers RESULT_OK with the IP extra to the screen's result handling, as the finished
        // menu would.
        shadowOf(a).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("ipaddr", "127.0.0.1"));
        c.resume();
        a.findViewById(R.id.iv_main_settings).performClick();
        // Read without waiting: the settings screen must be started directly by the click.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test public void refusedConnectionsOpenNoMenu() throws Exception {
        // With no IP typed, the screen must refuse with the enter-an-address toast and start
        // nothing.
        Activity empty = connect(null, R.id.ll_product_ona800, "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_ip_address), ShadowToast.getTextOfLatestToast());

        // an instrument whose name is not of the chosen family: no menu, the timeout ends the try
        Activity wrong = connect("CA5G-STANDIN", R.id.ll_product_ona800, "127.0.0.1");
        // 6000 ms of polling with no menu opened proves the family check rejected the CA5G answer.
        assertFalse(waitFor(() -> shadowOf(wrong).getNextStartedActivity() != null, 6000));
        // Advancing the looper clock 9 s lets the screen's connection timeout run, which shows the
        // failure toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_toast_con_fail), ShadowToast.getTextOfLatestToast());
        // after the refusal, the instrument's own family connects
        wrong.findViewById(R.id.ll_product_ca5g).performClick();
        wrong.findViewById(R.id.btn_main_connect).performClick();
        menuOf(wrong);
        // The first screen, refused for its empty IP, must still not have started anything.
        assertNull(shadowOf(empty).getNextStartedActivity());
    }
}
