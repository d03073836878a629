/*
 * Exercises the connection layer against InstrumentStandIn: a ring-buffer edge case, CheckDevice
 * with nothing listening, and socket sessions on ports 66 and 5600 plus a feed server. Socket
 * threads report through a main-looper Handler that copies every Message into messages. last()
 * picks the newest message of a type from that list. waitFor is the polling helper this test
 * shares with ConnectionScreenTest: it idles the main looper between checks so messages posted
 * from other threads are delivered before the condition is read. checkDevice optionally starts the
 * instrument and wires CheckDevice's connection callback into the connected field.
 */
package soltetec.viavi.com.eagleeye.legacy.Connect;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils.MessageType;
import soltetec.viavi.com.eagleeye.legacy.Connect.network.DeviceInfo;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.RingBufferFillCount;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.TraceJSONParser;
import soltetec.viavi.com.eagleeye.legacy.GoTest.TraceParser;
import standin.InstrumentStandIn;

/** The connection layer against the instrument stand-in on the code's ports (the families' name and option
 * reading is tested through the connection screen, ConnectionScreenTest). */
@RunWith(RobolectricTestRunner.class)
public class CheckDeviceTest {
    private InstrumentStandIn instrument;
    /**
     * Stays null until CheckDevice calls back with the connected device.
     */
    private DeviceInfo connected;
    /**
     * Filled only on the main looper by the handler, and read by the test after waitFor has idled
     * that looper.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // The message is copied because the original is recycled once dispatch returns.
        @Override public void handleMessage(Message m) { messages.add(Message.obtain(m)); }
    };

    private String last(MessageType t) {
        // Scans from the end so the newest message of that type wins; messages match on the
        // MessageType ordinal, and the payload is assumed to be a String.
        for (int i = messages.size() - 1; i >= 0; i--) if (messages.get(i).what == t.ordinal()) return (String) messages.get(i).obj;
        return null;
    }

    /**
     * The target number is passed to setTargetType unchanged; a null model leaves no instrument
     * running.
     */
    private CheckDevice checkDevice(int target, String model) throws Exception {
        if (model != null) {
            instrument = new InstrumentStandIn(Paths.get("stubs/instrument/route.txt"), model);
            instrument.start();
        }
        CheckDevice c = new CheckDevice(RuntimeEnvironment.getApplication());
        c.setTargetType(target);
        c.setConnectionCallback(info -> connected = info);
        return c;
    }

    @After public void stop() { if (instrument != null) instrument.stop(); }

    /**
     * The looper is idled before each check, with a 50 ms sleep after it, so with ms = 1500 there
     * are about 30 checks. It returns true on the first success and false when time runs out.
     */
    public static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    /**
     * In a capacity-4 buffer, putting 4 items, taking 3 and putting 2 more wraps the data around
     * the end.
     */
    @Test public void ringBufferBulkPutOfNothingStoresNothing() {
        RingBufferFillCount<Byte> empty = new RingBufferFillCount<>(4);
        assertEquals(0, empty.put(new Byte[0]));
        assertEquals(0, empty.getPosition());
        RingBufferFillCount<Byte> wrapped = new RingBufferFillCount<>(4);
        wrapped.put(new Byte[] {1, 2, 3, 4});
        wrapped.take(new Byte[3]);
        wrapped.put((byte) 5);
        wrapped.put((byte) 6); // data in slots 3, 0, 1; slot 2 free
        // The test expects this bulk put with a second argument of 0 to store nothing, even though
        // a slot is free.
        assertEquals(0, wrapped.put(new Byte[] {7}, 0));
        // The position must be unchanged by the empty put.
        assertEquals(3, wrapped.getPosition());
    }

    /**
     * Nothing is started on the port, so connecting must give no callback within 1500 ms and a
     * false status.
     */
    @Test public void noInstrumentNoAnswer() throws Exception {
        CheckDevice c = checkDevice(2, null);
        c.CheckDevice5GWIFI_Start("127.0.0.1");
        assertFalse(waitFor(() -> connected != null, 1500));
        assertFalse(c.getConnectionStatus());
    }

    @Test public void ca4gUploadedSetupComesBackInTheLoggingStream() throws Exception {
        checkDevice(0, "ONA-STANDIN");
        // A CA4G-style session on port 66; the trailing byte argument is passed as the code passes
        // it.
        SocketClient s = new SocketClient("127.0.0.1", 66, handler, (byte) 0x84);
        s.start();
        assertTrue(waitFor(s::isConnected, 3000));
        // Uploads a setup with a 1850000000 Hz centre frequency.
        s.sendString((byte) 0x81, "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n<liCenterFreq DValue=\"1850000000\" Unit=\"Hz\" LValue=\"1850000000\"/>\n</SpectrumCommon>");
        // The pause separates the setup upload from the following request.
        Thread.sleep(300);
        s.sendString((byte) 0x84, null);
        // Both the trace stream and the echoed setup must arrive before the socket is closed.
        assertTrue(waitFor(() -> last(MessageType.SIMSOCK_DATA) != null && last(MessageType.SIMSOCK_DATA_SPEC) != null, 5000));
        s.closeSocket();
        assertTrue(last(MessageType.SIMSOCK_DATA_SPEC).contains("<liCenterFreq DValue=\"1850000000\""));
        // The trace must parse into 501 points with the NS field "N".
        Trace t = new TraceParser().parsing(last(MessageType.SIMSOCK_DATA));
        assertEquals(501, t.getTdata().size());
        assertEquals("N", t.getNS());
    }

    /**
     * Stopping the instrument during an SCPI session must produce a disconnect message and end the
     * client thread within 3 s.
     */
    @Test public void ca5gScpiSessionReportsDisconnectWhenInstrumentCloses() throws Exception {
        checkDevice(1, "CA5G-STANDIN");
        SocketClient5G scpi = new SocketClient5G("127.0.0.1", 5600, handler, (byte) 0x84);
        scpi.start();
        assertTrue(waitFor(scpi::isConnected, 3000));
        scpi.sendString5G((byte) 0, "*IDN?");
        assertTrue(waitFor(() -> last(MessageType.SIMSOCK_DATA_SPEC) != null, 3000));
        instrument.stop();
        assertTrue(waitFor(() -> last(MessageType.SIMSOCK_DISCONNECTED) != null, 3000));
        scpi.join(3000);
        assertFalse(scpi.isAlive());
    }

    @Test public void ca5gFeedServerSplitsRecordsAtHashLines() throws Exception {
        checkDevice(1, "CA5G-STANDIN");
        int port;
        // Binding port 0 and closing at once yields a currently free port for the feed server.
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        SocketServerService server = new SocketServerService(port, handler, (byte) 0xC2);
        server.start_sync();
        SocketClient5G scpi = new SocketClient5G("127.0.0.1", 5600, handler, (byte) 0x84);
        scpi.start();
        assertTrue(waitFor(scpi::isConnected, 3000));
        // The instrument is told where to send its feed before the feed is started; the 200 ms gap
        // separates the two commands.
        scpi.sendString5G((byte) 0, "SYSTem:FEED:PORT " + port);
        Thread.sleep(200);
        scpi.sendString5G((byte) 0, "SYSTem:FEED:STARt");
        // At least two records are needed to show the stream was split into separate records.
        assertTrue(waitFor(() -> messages.stream().filter(m -> m.what == MessageType.SIMSOCK_DATA.ordinal()).count() >= 2, 5000));
        server.closeSocket();
        scpi.closeSocket();
        for (Message m : messages) {
            if (m.what != MessageType.SIMSOCK_DATA.ordinal()) continue;
            soltetec.viavi.com.eagleeye.legacy.GoTest.Trace t = new TraceJSONParser().parsing((String) m.obj);
            // Every SIMSOCK_DATA record must parse as JSON on its own; the record text becomes the
            // failure message.
            assertNotNull((String) m.obj, t);
        }
    }
}
