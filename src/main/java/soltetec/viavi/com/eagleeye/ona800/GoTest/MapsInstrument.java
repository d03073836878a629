package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.Connect.Instrument;
import soltetec.viavi.com.eagleeye.ona800.Connect.NetworkInstrument;
import soltetec.viavi.com.eagleeye.ona800.Connect.UsbInstrument;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;

/**
 * The instrument side of the map test.
 *
 * <p>Owns the control connection and the trace feed for both transports
 * (network and USB), the write/query primitives, the mode changes, the
 * screen lock and the battery-status poll.</p>
 *
 * <p>The only thing it asks of its caller is the transport choice, through
 * {@link Host}.</p>
 */
public final class MapsInstrument {
    private static final String TAG = "eagleeye.ona800.GoTest.MapsInstrument";

    /** Pause between USB feed-start commands. */
    private static final long FEED_START_SETTLE_MS = 100L;

    /** Pause that lets the trace server settle. */
    private static final long FEED_SERVER_SETTLE_MS = 1200L;

    /** Pause that lets the feed port settle. */
    private static final long FEED_PORT_SETTLE_MS = 2000L;

    /** Pause after a SCPI command. */
    private static final long SCPI_SETTLE_200_MS = 200L;

    /** Pause between setting up the USB task and connecting it. */
    private static final long USB_TASK_SETTLE_MS = 100L;

    /** Settle between flushing the USB input and sending a command or query. */
    private static final long QUERY_SETTLE_MS = 20L;

    /**
     * Last-resort wait for a mode change, see {@link #confirmModeChange(boolean)}.
     */
    private static final long MODE_CHANGE_FALLBACK_SLEEP_MS = 10000L;

    /** Budget for a {@code *OPC?} query. */
    private static final int OPC_TIMEOUT_MS = 20000;

    /** Default budget for a plain query. */
    private static final int DEFAULT_QUERY_TIMEOUT_MS = 2000;

    /** USB TAGS filter code for plain mode. {@link UsbInstrument} takes it as an int. */
    private static final int TAGS_TYPE_PLAIN = 1;

    /** USB TAGS filter code for RAN mode. {@link UsbInstrument} takes it as an int. */
    private static final int TAGS_TYPE_RAN = 2;

    /** USB TAGS filter code for no filter. {@link UsbInstrument} takes it as an int. */
    private static final int TAGS_TYPE_OFF = 0;

    /** USB target type set on the usbtmc task. */
    private static final int USB_TARGET_TYPE = 1;

    /** The {@code INTERference:MODE} submode the interference analyzer is put into. */
    private static final String IA_MODE_SPECTRUM = "spectrum";

    /** The {@code SPECtrum:MODE} submode the spectrum analyzer is put into. */
    private static final String SA_MODE_GATEDSWEEP = "gatedSweep";

    /** Interval between battery polls on the network transport. */
    private static final long STATUS_POLL_PERIOD_MS = 180000L;

    /** Delay before the first battery poll. */
    private static final long STATUS_POLL_DELAY_MS = 10000L;

    /** Message text of the IOException thrown when the control link has broken. */
    private static final String BROKEN_PIPE = "Broken pipe";

    /** Tells which transport is in use; see {@link Host}. */
    private final Host host;

    /** Network writes and queries run here, one at a time, off the calling thread. */
    private final ExecutorService controlWrites = Executors.newSingleThreadExecutor();

    /** The TCP control connection (network transport). */
    private NetworkInstrument mNetworkDevice;

    /** The USB connection. */
    private UsbInstrument mUsbDevice;

    /** Receives the trace feed and the disconnect notice. */
    private Handler mTraceHandler;

    /** The battery poll on the network transport. */
    private Timer statusPollTimer;

    /** The usbtmc task of the USB connection, or null when there is none. */
    public DeviceTask usbTask() {
        return (mUsbDevice == null) ? null : mUsbDevice.task();
    }

    /**
     * @param host tells which transport is in use
     */
    public MapsInstrument(Host host) {
        this.host = host;
    }

    /** Stops the control executor. */
    public void shutdown() {
        // Tasks already queued still run, but anything submitted afterwards is rejected. Call this
        // only after close(), because close() queues the network trace stop on this executor.
        controlWrites.shutdown();
    }

    /**
     * Whether the connection of the current transport is up.
     */
    public boolean isTransportConnected() {
        return instrument() != null && instrument().isConnected();
    }

    /**
     * Starts the trace feed for the current transport. Without a
     * connection there is nothing to start.
     *
     * @param traceHandler the handler the feed should report into
     * @param tracePort    the local port the transport is told to push the trace to
     */
    public void startTrace(Handler traceHandler, int tracePort) throws IOException {
        // The handler is stored before the null check, so later broken-pipe reports from writes
        // still reach it even when no feed was started.
        mTraceHandler = traceHandler;
        Instrument instrument = instrument();
        if (instrument == null) {
            Log.e(TAG, "no control connection, cannot start the trace feed");
            return;
        }
        instrument.startTrace(traceHandler, tracePort);
    }

    /**
     * The battery line, or an empty string when it cannot be read.
     *
     * <p>Called from the poller thread.</p>
     */
    String readBatteryStatus() {
        Instrument instrument = instrument();
        if (instrument == null) {
            Log.d(TAG, "battery status not read, no control connection");
            return "";
        }
        Future<String> reply = controlWrites.submit(() -> {
            try {
                String battery = instrument.readBattery();
                Log.d(TAG, "battery = " + battery);
                return battery;
            } catch (IOException e) {
                Log.e(TAG, "could not read the battery status: " + e);
                return "";
            }
        });
        try {
            return reply.get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e(TAG, "could not read the battery status: " + e);
            return "";
        }
    }

    /**
     * The connection of the current transport, or null when there is none.
     */
    private Instrument instrument() {
        // The transport is re-read on every call, so a switch in Host redirects the next command
        // without closing the other connection.
        return host.isNetwork() ? mNetworkDevice : mUsbDevice;
    }

    /**
     * Sends a set command over the current transport.
     *
     * @param cmd the SCPI set command
     */
    public void write(String cmd) {
        if (host.isNetwork()) {
            writeNetwork(cmd);
        } else {
            writeUsb(cmd);
        }
    }

    /**
     * Queues the write on the control executor.
     */
    private void writeNetwork(String cmd) {
        Instrument instrument = instrument();
        if (instrument == null) {
            Log.e(TAG, "no control connection, cannot send " + cmd);
            return;
        }
        // This returns before the command goes out. The connection is captured now, so a later
        // close does not redirect this task. Failures are only logged here, apart from broken-pipe
        // errors, which are passed to onControlWriteFailed.
        controlWrites.execute(() -> {
            try {
                instrument.write(cmd);
            } catch (IOException e) {
                Log.e(TAG, "could not send " + cmd + ": " + e);
                onControlWriteFailed(e);
            }
        });
    }

    /** Tells the trace handler when the link has broken. */
    private void onControlWriteFailed(IOException e) {
        String message = e.getMessage();
        // Only a broken-pipe message is reported as a disconnect; other write errors are only
        // logged. The message code is the enum ordinal, so reordering MessageType changes it.
        if (message != null && message.contains(BROKEN_PIPE) && (mTraceHandler != null)) {
            mTraceHandler.sendMessage(mTraceHandler.obtainMessage(EagleeyeUtils.MessageType.SIMSOCK_DISCONNECTED.ordinal()));
        }
    }

    /** Sends a set command straight to the usbtmc task. */
    private void writeUsb(String cmd) {
        DeviceTask task = usbTask();
        if (task == null) {
            Log.e(TAG, "no usb task, cannot send " + cmd);
            return;
        }
        try {
            // The input is flushed and given 20 ms so that stale bytes are not read as part of a
            // later reply.
            task.clearbuffer();
            Thread.sleep(QUERY_SETTLE_MS);
            task.sendCmd(cmd, false, 0);
        } catch (InterruptedException e) {
            // If interrupted during the pause, the command is never sent.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Queries the instrument over the current transport.
     *
     * @param cmd the SCPI query
     * @return the response, possibly empty
     */
    public String query(String cmd) {
        return host.isNetwork() ? queryNetwork(cmd) : queryUsb(cmd);
    }

    /**
     * Runs a network query on the control executor and waits for its
     * result, so it is serialised with the writes.
     *
     * @param cmd the SCPI query
     * @return the response, possibly empty
     */
    private String queryNetwork(String cmd) {
        return queryNetwork(cmd, DEFAULT_QUERY_TIMEOUT_MS);
    }

    /**
     * {@link #queryNetwork(String)} with a given budget.
     *
     * @param cmd       the SCPI query
     * @param timeoutMs how long to wait for the answer
     * @return the response, possibly empty
     */
    private String queryNetwork(String cmd, int timeoutMs) {
        Instrument instrument = instrument();
        if (instrument == null) {
            Log.e(TAG, "no control connection, cannot query " + cmd);
            return "";
        }
        // The query is queued behind every pending write, so its reply reflects them. The caller
        // blocks until it finishes. Calling query from a task on controlWrites would deadlock,
        // because the single worker thread would be waiting on itself.
        Future<String> reply = controlWrites.submit(() -> {
            try {
                return instrument.query(cmd, timeoutMs);
            } catch (IOException e) {
                Log.e(TAG, "could not query " + cmd + ": " + e);
                return "";
            }
        });
        try {
            return reply.get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e(TAG, "could not query " + cmd + ": " + e);
            return "";
        }
    }

    /**
     * Queries the instrument through the usbtmc task.
     *
     * @param query the SCPI query
     * @return the response, possibly empty
     */
    private String queryUsb(String query) {
        return queryUsb(query, DEFAULT_QUERY_TIMEOUT_MS);
    }

    /**
     * {@link #queryUsb(String)} with a given budget.
     *
     * @param query     the SCPI query
     * @param timeoutMs how long the task may wait for the instrument to answer
     * @return the response, possibly empty
     */
    private String queryUsb(String query, int timeoutMs) {
        DeviceTask task = usbTask();
        if (task == null) {
            Log.e(TAG, "no usb task, cannot query " + query);
            return "";
        }
        try {
            task.clearbuffer();
            Thread.sleep(QUERY_SETTLE_MS);
            // Any failure inside the task is logged and turned into an empty reply, like a missing
            // task.
            return task.sendQuery(query, timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        } catch (Exception e) {
            Log.e(TAG, "could not query " + query, e);
            return "";
        }
    }

    /**
     * Puts the instrument into interference-analyzer spectrum mode.
     *
     * <p>The main mode is only sent when the instrument reports a different
     * one, and the change is then waited on, see
     * {@link #confirmModeChange(boolean)}. The submode is only sent when the
     * instrument reports a different one.</p>
     */
    public void moveInterferenceAnalyzer() {
        // An empty reply from a failed query never matches, so the mode switch is then attempted.
        String currentMode = query("MODE?").trim();
        if (!currentMode.equals("interferenceAnalyzer")) {
            // what the error queue says decides how the mode change is waited on
            boolean opcOkay = isOPC();
            write("MODE interferenceAnalyzer");
            confirmModeChange(opcOkay);
        }

        // This runs only after the mode wait, so the submode read belongs to the new mode.
        String instrumentSubmode = query("INTERference:MODE?").trim();
        if (!instrumentSubmode.equals(IA_MODE_SPECTRUM)) {
            write("INTERference:MODE " + IA_MODE_SPECTRUM);
        }
    }

    /**
     * Puts the instrument into spectrum-analyzer mode with gated sweep.
     *
     * <p>Mirrors {@link #moveInterferenceAnalyzer()}: the main mode is only
     * sent when the instrument reports a different one, and the change is
     * then waited on. The submode is only sent when the instrument reports a
     * different one.</p>
     */
    public void moveSpectrumAnalyzerGatedSweep() {
        String currentMode = query("MODE?").trim();
        if (!currentMode.equals("spectrumAnalyzer")) {
            // what the error queue says decides how the mode change is waited on
            boolean opcOkay = isOPC();
            write("MODE spectrumAnalyzer");
            confirmModeChange(opcOkay);
        }

        String spectrumSubmode = query("SPECtrum:MODE?").trim();
        if (!spectrumSubmode.equals(SA_MODE_GATEDSWEEP)) {
            write("SPECtrum:MODE " + SA_MODE_GATEDSWEEP);
        }
    }

    /**
     * Reads {@code *OPC?}, logging the response on any deviation.
     *
     * @return true once the instrument reports operation complete
     */
    private boolean waitForOpc() {
        // The budget is 20 s rather than the 2 s default, because *OPC? answers only once the
        // pending operations have completed.
        String reply = host.isNetwork() ? queryNetwork("*OPC?", OPC_TIMEOUT_MS) : queryUsb("*OPC?", OPC_TIMEOUT_MS);
        String trimmed = reply.trim();
        if ("1".equals(trimmed)) {
            return true;
        }
        Log.e(TAG, "*OPC? -> " + trimmed);
        return false;
    }

    /**
     * Resets the instrument, clears its status, starts a sweep and reads the
     * error queue.
     *
     * @return true when the error queue reports code 0; false when it reports
     * an error or cannot be parsed
     */
    private boolean isOPC() {
        write("*RST");
        write("*CLS");

        // On the network transport these three writes and the error query share one queue, so the
        // error queue is read only after INITiate was sent.
        write("INITiate");

        String reply = query("SYSTem:ERRor?").trim();
        int code;
        try {
            // A SCPI error reply has the form code,"text". For example, 0,"No error" gives 0 and
            // -113,"Undefined header" gives -113. The limit of 2 keeps commas in the text out of
            // the code field. An empty reply fails to parse and counts as an error.
            code = Integer.parseInt(reply.split(",", 2)[0].trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "SYSTem:ERRor? -> " + reply);
            return false;
        }
        if (code != 0) {
            Log.e(TAG, "SYSTem:ERRor? -> " + reply);
            return false;
        }
        return true;
    }

    /**
     * Waits out a {@code MODE} switch before the next query goes out.
     *
     * <p>With a clean error queue the wait is a {@link #waitForOpc()};
     * otherwise a fixed sleep of {@link #MODE_CHANGE_FALLBACK_SLEEP_MS}.</p>
     *
     * @param opcOkay the result of {@link #isOPC()}
     */
    private void confirmModeChange(boolean opcOkay) {
        if (opcOkay) {
            waitForOpc();
        } else {
            Log.d(TAG, "isOPC() reported an error, sleeping " + MODE_CHANGE_FALLBACK_SLEEP_MS + " ms for the mode change to land");
            // This blocks the calling thread for the full 10 s.
            sleep(MODE_CHANGE_FALLBACK_SLEEP_MS);
        }
    }

    /**
     * Locks or unlocks the instrument touch-screen.
     *
     * @param lock true to lock, false to unlock
     */
    public void setScreenLock(boolean lock) {
        write(lock ? "SYSTem:TOUCh:LOCK" : "SYSTem:TOUCh:UNLOck");
    }

    /**
     * Polls the instrument's battery status on its own timer, network
     * transport only. Each non-empty report is sent to {@code handler} as
     * message 5.
     *
     * @param handler   receives the battery reports
     * @param postFrame unused
     */
    void startStatusPoll(Handler handler, int postFrame) {
        // Stopping first means a restart never leaves two timers polling.
        stopStatusPoll();
        if (!host.isNetwork()) {
            Log.d(TAG, "status poll not started, usb pushes battery from its own trace loop");
            return;
        }
        // The first poll comes after 10 s, then one every 3 minutes, on the Timer's own thread.
        // Its network queries go through controlWrites, so they stay ordered with the writes.
        statusPollTimer = new Timer();
        statusPollTimer.schedule(new TimerTask() {
            /** Runs on the timer thread. */
            @Override
            public void run() {
                // The handler must treat code 5 as a battery report. Empty readings are not
                // posted.
                postStatus(handler, 5, readBatteryStatus());
            }
        }, STATUS_POLL_DELAY_MS, STATUS_POLL_PERIOD_MS);
    }

    /** Cancels the status-poll timer and releases its thread. */
    void stopStatusPoll() {
        if (statusPollTimer == null) {
            return;
        }
        statusPollTimer.cancel();
        statusPollTimer = null;
    }

    /**
     * Sends a text result to the handler. Empty results are dropped.
     *
     * @param handler the handler to deliver through
     * @param what    the message code
     * @param body    the payload text, dropped when empty
     */
    private static void postStatus(Handler handler, int what, String body) {
        if (body.isEmpty()) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = body;
        handler.sendMessage(msg);
    }

    /**
     * Opens the control connection.
     *
     * @param ip   the instrument address
     * @param port the instrument SCPI control port
     * @return true once connected, false when a connection is already open
     */
    public boolean connectNetwork(String ip, int port) throws IOException {
        if (mNetworkDevice != null) {
            Log.d(TAG, "control client = already open");
            return false;
        }
        // On failure the field is reset below, so the next call retries instead of returning
        // false.
        mNetworkDevice = new NetworkInstrument(ip, port);
        try {
            mNetworkDevice.connect();
        } catch (IOException e) {
            mNetworkDevice = null;
            throw e;
        }
        Log.d(TAG, "control client = connected");
        return true;
    }

    /** Closes and forgets the control client. */
    private void closeControlClient() {
        if (mNetworkDevice != null) {
            mNetworkDevice.close();
            mNetworkDevice = null;
            Log.d(TAG, "control client = closed");
        }
    }

    /**
     * Closes the trace server of the network connection.
     */
    private void closeTraceServer() {
        if (mNetworkDevice != null) {
            mNetworkDevice.closeTraceServer();
        }
    }

    /** Closes both network sockets: the trace server, then the control client. */
    private void closeNetwork() {
        // This order matters: closeControlClient clears mNetworkDevice, so closing the client
        // first would skip closing the trace server.
        closeTraceServer();
        closeControlClient();
    }

    /**
     * Creates the USB connection and connects it (USB transport).
     *
     * @param context the context the USB device is bound in
     * @param traceHandler the handler passed on to the USB connection
     * @throws IOException if the device cannot be connected
     */
    public void connectUsb(Context context, Handler traceHandler) throws IOException {
        mUsbDevice = new UsbInstrument(context, traceHandler);
        // The target type is set on the task before connect().
        mUsbDevice.task().setTargetType(USB_TARGET_TYPE);

        // let the task settle before connecting
        sleep(USB_TASK_SETTLE_MS);
        mUsbDevice.connect();
    }

    /**
     * @param enabled whether the trace filter is active
     * @param ranMode whether the instrument is in RAN mode
     * @see #tagsTypeFor(boolean, boolean)
     */
    public void setUsbTagsType(boolean enabled, boolean ranMode) {
        // connectUsb must have run first; mUsbDevice is used here without a null check.
        mUsbDevice.task().setTAGSType(tagsTypeFor(enabled, ranMode));
    }

    /**
     * Marks the USB trace as running or not; no-op without a USB connection.
     */
    void setUsbConnected(boolean on) {
        if (mUsbDevice != null) {
            mUsbDevice.task().setTraceRunning(on);
        }
    }

    /**
     * Closes and forgets the USB connection.
     */
    private void closeUsb() {
        if (mUsbDevice != null) {
            mUsbDevice.close();
            mUsbDevice = null;
        }
    }

    /**
     * Stops the trace feed of the current transport.
     */
    public void stopTrace() {
        if (host.isNetwork()) {
            stopNetworkTrace();
        } else if (mUsbDevice != null) {
            mUsbDevice.stopTrace();
        }
    }

    /**
     * The network-transport body of {@link #stopTrace()}, queued on the
     * control executor. No-op without a control connection.
     */
    private void stopNetworkTrace() {
        NetworkInstrument device = mNetworkDevice;
        if (device == null) {
            return;
        }
        // The stop is queued, so it goes out after any writes already pending.
        controlWrites.execute(device::stopTrace);
    }

    /** Stops the poll and the trace and closes both transports. */
    public void close() {
        // The poll is stopped first so its timer cannot query a connection that is closing. The
        // feed is stopped before the sockets close.
        stopStatusPoll();
        stopTrace();
        closeNetwork();
        closeUsb();
    }

    /**
     * @return the USB TAGS filter code
     */
    static int tagsTypeFor(boolean capable, boolean ranMode) {
        // With the filter off, ranMode is ignored and the code is always 0.
        if (!capable) return TAGS_TYPE_OFF;
        return ranMode ? TAGS_TYPE_RAN : TAGS_TYPE_PLAIN;
    }

    /**
     * Pauses the calling thread; if interrupted, the interrupt flag is
     * restored.
     *
     * @param millis the pause length
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * What the instrument needs to know from its caller.
     */
    public interface Host {
        /** Whether the instrument is reached over the network (rather than USB). */
        boolean isNetwork();
    }
}
