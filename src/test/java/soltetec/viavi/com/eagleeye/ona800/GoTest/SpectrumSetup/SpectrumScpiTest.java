/*
 * Each test starts its own InstrumentStandIn process on a free port, connects a MapsInstrument to
 * it over the network and wraps it in a SpectrumScpi. The Host passed to SpectrumScpi reads three
 * mutable mode flags, so a set or query is routed by the flags at the moment of the call, and the
 * tests flip them between calls. After each test the connection is closed and the process is
 * waited on, so its port is free again.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;

import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;

/** Spectrum setup goes through SpectrumScpi to the instrument stand-in and reads back, in the namespace of the active mode. */
@RunWith(RobolectricTestRunner.class)
public class SpectrumScpiTest {
    private Process standIn;
    private MapsInstrument instrument;
    /**
     * The Host reads these on every call rather than once, which is what lets the tests switch
     * mode partway through.
     */
    private boolean gated, tags, ran;
    private SpectrumScpi scpi;

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    @Before
    public void startStandIn() throws Exception {
        int port = freePort();
        // A second freePort call supplies the other port argument; the process serves SCPI on
        // port.
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/instrument/InstrumentStandIn.java",
                "stubs/instrument/route.txt", "ONA-STANDIN", String.valueOf(freePort()), String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) { break; } catch (Exception e) {
                assertTrue("stand-in did not start", System.currentTimeMillis() < end && standIn.isAlive());
                Thread.sleep(200);
            }
        }
        instrument = new MapsInstrument(() -> true);
        instrument.connectNetwork("127.0.0.1", port);
        scpi = new SpectrumScpi(new SpectrumScpi.Host() {
            public boolean isNetwork() { return true; }
            public boolean isGatedSweepMode() { return gated; }
            public boolean isTagsMode() { return tags; }
            public boolean isRanTags() { return ran; }
        }, instrument);
    }

    @After
    public void stopStandIn() {
        // The connection is closed before the MapsInstrument is shut down.
        if (instrument != null) { instrument.close(); instrument.shutdown(); }
        if (standIn != null) { standIn.destroy(); standIn.onExit().join(); }   // its port free before the next class starts one
    }

    @Test
    public void setupIsAppliedAndReadBack() {
        // Values are passed as MHz strings and read back in Hz.
        scpi.setCenterFrequency("1850");
        scpi.setSpan("10");
        scpi.setReferenceLevel("-40");
        SpectrumSetupData d = scpi.readSpectrumSetting();
        assertEquals(1850e6, Double.parseDouble(d.getLiCenterFreq()), 1);
        assertEquals(10e6, Double.parseDouble(d.getLiSpan()), 1);
        // A centre of 1850 MHz and a span of 10 MHz give a start of 1850 - 5 = 1845 MHz.
        assertEquals(1845e6, Double.parseDouble(d.getLiStartFreq()), 1);
        assertEquals(-40, Double.parseDouble(d.getfRefLevel()), 1e-6);
    }

    @Test
    public void eachModeWritesItsOwnNamespace() {
        // With both flags set, 3500 goes to the RAN TAGS namespace.
        ran = true; tags = true;
        scpi.setCenterFrequency("3500");
        // With only tags set, 1800 goes to the TAGS namespace.
        ran = false;
        scpi.setCenterFrequency("1800");
        gated = true;   // gated sweep wins over TAGS
        scpi.setCenterFrequency("2600");
        // 1.3 ms is sent as 1300 microseconds, which is what reads back.
        scpi.setGateDelay1st("1.3");   // ms, sent in microseconds
        assertEquals("1300", scpi.readGatedSweepSetting().getfGateDelay().trim());

        // Each query returns the value written in the namespace of the current mode: 2600 while
        // gated is set.
        assertEquals(2600, Double.parseDouble(scpi.queryCenterFrequency()), 1e-6);
        gated = false;
        scpi.setGateDelay1st("2");     // no gate timing outside gated sweep
        assertEquals(1800, Double.parseDouble(scpi.queryCenterFrequency()), 1e-6);
        ran = true;
        // Setting ran again brings back the 3500 that was written first.
        assertEquals(3500, Double.parseDouble(scpi.queryCenterFrequency()), 1e-6);
        gated = true;
        // The delay is still 1300, so the "2" sent outside gated sweep changed nothing.
        assertEquals("1300", scpi.readGatedSweepSetting().getfGateDelay().trim());
    }
}
