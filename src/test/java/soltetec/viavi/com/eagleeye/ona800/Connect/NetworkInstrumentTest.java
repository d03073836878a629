/*
 * Starts an InstrumentStandIn from stubs/instrument/route.txt before every test and stops it
 * after. It then drives CheckDevice, NetworkInstrument and ScpiClient against it on 127.0.0.1.
 * Feed events arrive as Messages on a main-looper Handler, whose what is a MessageType ordinal.
 * They are copied into messages, which count() tallies while CheckDeviceTest.waitFor polls.
 * Several tests check how a feed that stops or falls silent becomes one SIMSOCK_DISCONNECTED
 * message. One of them plays the instrument itself with a ServerSocket for control and a Socket
 * for the feed.
 */
package soltetec.viavi.com.eagleeye.ona800.Connect;

import static org.junit.Assert.*;
import static soltetec.viavi.com.eagleeye.legacy.Connect.CheckDeviceTest.waitFor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils.MessageType;
import soltetec.viavi.com.eagleeye.ona800.Connect.socket.ScpiClient;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.TraceJSONParser;
import standin.InstrumentStandIn;

/** ona800's instrument layer against the instrument stand-in: mode switch, options, the trace feed and its rules. */
@RunWith(RobolectricTestRunner.class)
public class NetworkInstrumentTest {
    private InstrumentStandIn instrument;
    private final List<Message> messages = new ArrayList<>();
    /**
     * Message.obtain(m) keeps a copy, because the looper recycles the delivered Message once
     * handleMessage returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message m) { messages.add(Message.obtain(m)); }
    };

    @Before public void start() throws Exception {
        instrument = new InstrumentStandIn(Paths.get("stubs/instrument/route.txt"), "ONA-STANDIN");
        instrument.start();
    }

    @After public void stop() { instrument.stop(); }

    private int count(MessageType t) {
        int n = 0;
        for (Message m : messages) if (m.what == t.ordinal()) n++;
        return n;
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port. The socket closes on leaving the block, so the
        // port is free for the feed listener or, below, has nothing listening on it.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    @Test public void checkDeviceSwitchesModeAndReadsNoOption() {
        CheckDevice c = new CheckDevice(RuntimeEnvironment.getApplication(), "wifi", "127.0.0.1");
        assertEquals("spectrumAnalyzer", c.getCurrentMode());
        c.sendSetIAMode();
        assertEquals("interferenceAnalyzer", c.getCurrentMode());
        // All twelve option slots read "disabled".
        assertEquals(Collections.nCopies(12, "disabled"), c.queryLicense());
    }

    @Test public void feedRecordsAreSplitAtHashLinesAndParse() throws Exception {
        NetworkInstrument n = new NetworkInstrument("127.0.0.1", 5600);
        n.connect();
        // This centre frequency must come back in every parsed feed record below.
        n.write("SPECtrum:FREQuency:CENTer 1840");
        n.startTrace(handler, freePort());
        assertTrue(waitFor(() -> count(MessageType.SIMSOCK_DATA) >= 2, 5000));
        n.close();
        // The connected event must come before any data.
        assertEquals(MessageType.SIMSOCK_CONNECTED.ordinal(), messages.get(0).what);
        for (Message m : messages) {
            if (m.what != MessageType.SIMSOCK_DATA.ordinal()) continue;
            Trace t = new TraceJSONParser().parsing((String) m.obj);
            // The raw record is the assertion message, so a record that fails to parse is shown in
            // the test output.
            assertNotNull((String) m.obj, t);
            assertEquals(501, t.getFloatData().length);
            assertEquals("1840", t.getCenterFreqStr());
            assertEquals("N", t.getNS());
        }
    }

    @Test public void quietFeedIsReportedAsDisconnected() throws Exception {
        NetworkInstrument n = new NetworkInstrument("127.0.0.1", 5600);
        n.connect();
        n.startTrace(handler, freePort());
        assertTrue(waitFor(() -> count(MessageType.SIMSOCK_DATA) >= 1, 5000));
        // A second SCPI connection stops the feed, while n keeps its own control connection open.
        ScpiClient other = new ScpiClient("127.0.0.1");
        other.connect();
        other.write("SYSTem:FEED:STOP");
        other.close();
        // Waits up to 12 s for exactly one disconnect report, then checks that n also counts
        // itself disconnected.
        assertTrue(waitFor(() -> count(MessageType.SIMSOCK_DISCONNECTED) == 1, 12000));
        assertFalse(n.isConnected());
    }

    /** An instrument whose feed stays connected but sends nothing after its first record. */
    @Test public void connectedButSilentFeedIsReportedAsDisconnected() throws Exception {
        int feedPort = freePort();
        // control is the instrument's SCPI port. feed is the socket with which this fake
        // instrument connects out to feedPort, where NetworkInstrument listens.
        try (ServerSocket control = new ServerSocket(0); Socket feed = new Socket()) {
            // Reads command lines until the client closes. On the feed start command it connects
            // and writes one record, then sends nothing more while leaving the feed open.
            new Thread(() -> {
                try (Socket s = control.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    for (String line; (line = in.readLine()) != null; ) {
                        if (!line.equals("SYSTem:FEED:STARt")) continue;
                        feed.connect(new InetSocketAddress("127.0.0.1", feedPort));
                        // One complete record "{ }" closed by a "#" line, then the start of a
                        // second record that never ends. This gives exactly one SIMSOCK_DATA.
                        feed.getOutputStream().write("{\n}\n#{\n".getBytes());
                    }
                } catch (IOException ignored) { }
            }).start();
            NetworkInstrument n = new NetworkInstrument("127.0.0.1", control.getLocalPort());
            n.connect();
            n.startTrace(handler, feedPort);
            assertTrue(waitFor(() -> count(MessageType.SIMSOCK_DATA) == 1, 5000));
            // The feed is still connected here, so the later disconnect comes from the silence
            // alone.
            assertTrue(n.isTraceConnected());
            assertTrue(waitFor(() -> count(MessageType.SIMSOCK_DISCONNECTED) == 1, 12000));
        }
    }

    @Test public void unansweredQueryTimesOutAndClosedPortRefuses() throws Exception {
        // The last two arguments are passed as they stand. With them, the unanswered query below
        // ends in SocketTimeoutException.
        ScpiClient c = new ScpiClient("127.0.0.1", 5600, 1000, 300);
        c.connect();
        assertEquals("0,\"No error\"", c.query("SYSTem:ERRor?"));
        try {
            c.query("MODE interferenceAnalyzer"); // a setting has no answer
            fail();
        } catch (SocketTimeoutException expected) { }
        c.close();
        try {
            // Nothing listens on a freshly freed port, so connect is refused.
            new NetworkInstrument("127.0.0.1", freePort()).connect();
            fail();
        } catch (ConnectException expected) { }
    }
}
