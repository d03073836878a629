package soltetec.viavi.com.eagleeye.ona800.Connect;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.Connect.socket.ScpiClient;
import soltetec.viavi.com.eagleeye.ona800.Connect.socket.SocketServerService;

/**
 * @see Instrument
 * Network connection to the instrument: a SCPI control socket, plus a server socket that
 * receives the trace feed.
 */
public class NetworkInstrument implements Instrument {

    private static final String TAG = "eagleeye.ona800.Connect.NetworkInstrument";

    /* Settle delays and watchdog timing. */
    private static final long FEED_SERVER_SETTLE_MS = 1200;
    /**
     * openTraceFeed sleeps 1200 + 2000 + 100 = 3300 ms on the calling thread on every call, even
     * when the server already exists.
     */
    private static final long FEED_PORT_SETTLE_MS = 2000;
    private static final long FEED_START_SETTLE_MS = 100;
    private static final long TRACE_WATCHDOG_FIRST_TICK_MS = 10;
    /**
     * Checks every 100 ms after a 10 ms start, so with the 10 s silence limit a disconnect is
     * reported within about 10.1 s of the last record.
     */
    private static final long TRACE_WATCHDOG_PERIOD_MS = 100;
    /* Silence on the trace socket longer than this means the feed is gone. */
    private static final long TRACE_SILENCE_LIMIT_MS = 10_000;

    private final ScpiClient mControl;
    /**
     * Set by startTrace before the watchdog starts; the watchdog uses it to report a disconnect.
     */
    private Handler mTraceHandler;
    private int mTracePort;
    private SocketServerService mTraceServer;
    private Timer mTraceWatchdog;

    public NetworkInstrument(String pIp, int pRemotePort) {
        mControl = new ScpiClient(pIp, pRemotePort);
    }

    @Override
    public void connect() throws IOException {
        mControl.connect();
    }

    @Override
    public void close() {
        // Trace side first, so the watchdog is cancelled before the control socket it checks is
        // closed.
        closeTraceServer();
        mControl.close();
    }

    @Override
    public boolean isConnected() {
        return mControl.isConnected();
    }

    @Override
    public void write(String pCmd) throws IOException {
        mControl.write(pCmd);
    }

    @Override
    public String query(String pQuery) throws IOException {
        return mControl.query(pQuery);
    }

    @Override
    public String query(String pQuery, int pTimeout) throws IOException {
        return mControl.query(pQuery, pTimeout);
    }

    @Override
    public String queryIdentity() throws IOException {
        return mControl.queryIdentity();
    }

    @Override
    public List<String> checkOptions(String[] pOptions) throws IOException {
        return mControl.checkOptions(pOptions);
    }

    @Override
    public String queryMode() throws IOException {
        return mControl.query("MODE?");
    }

    @Override
    public String readBattery() throws IOException {
        return mControl.sendBatteryStatus();
    }

    @Override
    public void startTrace(Handler pTraceHandler, int pTracePort) throws IOException {
        mTraceHandler = pTraceHandler;
        mTracePort = pTracePort;

        openTraceFeed();
        startTraceWatchdog();
    }

    private void openTraceFeed() throws IOException {
        // An existing server is reused; the FEED commands below are still sent every time.
        if (mTraceServer == null) {
            mTraceServer = new SocketServerService(mTracePort, mTraceHandler, SocketServerService.CONNECTION_TYPE_LIVE_FEED_START);
            mTraceServer.startAsync();
            Log.d(TAG, "trace server = listening, port = " + mTracePort);
        }
        /* Wait for the server to come up */
        pause(FEED_SERVER_SETTLE_MS);
        // Order matters: the server is listening first, then the instrument gets the port, then
        // the feed starts.
        mControl.write("SYSTem:FEED:PORT " + mTracePort);
        pause(FEED_PORT_SETTLE_MS);
        mControl.write("SYSTem:FEED:STARt");
        pause(FEED_START_SETTLE_MS);
        Log.d(TAG, "trace feed = started, port = " + mTracePort);
    }

    /*
    Closes the connection and reports SIMSOCK_DISCONNECTED to the trace handler when the
    trace feed has gone quiet while the control socket is still connected.
    */
    private void startTraceWatchdog() {
        // Only one watchdog per instance; a repeated startTrace keeps the first timer.
        if (mTraceWatchdog != null) {
            return;
        }
        mTraceWatchdog = new Timer("trace-watchdog");
        mTraceWatchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!mControl.isConnected()) {
                    /* The control socket is gone. */
                    return;
                }
                SocketServerService server = mTraceServer;
                if (server != null && server.millisSinceLastRecord() < TRACE_SILENCE_LIMIT_MS) {
                    /* A record arrived recently enough, keep waiting. */
                    return;
                }
                Log.d(TAG, "trace stream went quiet, closing the connection");
                // close() cancels this timer from inside its own task, which Timer allows; the
                // handler is notified only after the sockets are closed.
                close();
                mTraceHandler.sendMessage(mTraceHandler.obtainMessage(
                        EagleeyeUtils.MessageType.SIMSOCK_DISCONNECTED.ordinal()));
            }
        }, TRACE_WATCHDOG_FIRST_TICK_MS, TRACE_WATCHDOG_PERIOD_MS);
    }

    private void cancelTraceWatchdog() {
        if (mTraceWatchdog != null) {
            mTraceWatchdog.cancel();
            mTraceWatchdog = null;
        }
    }

    /**
     * Closes the trace server socket if it is not already closed.
     */
    public void closeTraceServer() {
        cancelTraceWatchdog();
        releaseTraceServer();
    }

    private void releaseTraceServer() {
        // Repeated calls do nothing once the server has been released.
        if (mTraceServer == null) {
            return;
        }
        mTraceServer.setConnected(false);
        mTraceServer.closeSocket();
        mTraceServer = null;
        Log.d(TAG, "trace server = closed");
    }

    /**
     * Asks the instrument to stop pushing the trace, then tears down our end of the trace socket. The control socket stays open for whatever still needs doing.
     */
    @Override
    public void stopTrace() {
        // The STOP command is skipped when the control socket is down; the trace server is
        // released either way.
        if (mControl.isConnected()) {
            try {
                mControl.write("SYSTem:FEED:STOP");
            } catch (IOException e) {
                Log.e(TAG, "could not stop the trace feed: " + e);
            }
        }
        closeTraceServer();
    }

    @Override
    public boolean isTraceConnected() {
        return mTraceServer != null && mTraceServer.isConnected();
    }

    private static void pause(long pMillis) {
        try {
            Thread.sleep(pMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
