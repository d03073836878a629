/*
 * Listens on one TCP port, accepts a single client on a background thread and reports events to an
 * Android Handler, whose messages carry a MessageType ordinal in what. Construct it, call
 * startAsync, and stop it with closeSocket; setHandler may swap or clear the receiver at any time.
 * For the two live-feed connection types the worker reads newline-terminated text and forwards
 * each record, while any other type only announces the connection. The volatile mConnected flag is
 * shared between the worker, which sets it and loops on it, and callers that clear it to end the
 * loop.
 */
package soltetec.viavi.com.eagleeye.ona800.Connect.socket;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

public class SocketServerService {

    private static final String TAG = "eagleeye.ona800.Connect.socket.SocketServerService";

    /**
     * Only LIVE_FEED_START and LIVE_FEED_SPEC change behaviour in this class; any other conType is
     * treated as a control connection.
     */
    public static final byte CONNECTION_TYPE_REQ_CMD = 0x61;
    public static final byte CONNECTION_TYPE_REQ_LOGGING_START = (byte)0x84;
    public static final byte CONNECTION_TYPE_REQ_LOGGING_STOP = (byte)0x85;
    public static final byte CONNECTION_TYPE_REQ_SETUP_SPEC = (byte)0x82;
    public static final byte CONNECTION_TYPE_REQ_TRACE_DATA = (byte)0x83;
    public static final byte CONNECTION_TYPE_LIVE_FEED_START = (byte)0xC1;
    public static final byte CONNECTION_TYPE_UP_SETUP_SPEC = (byte)0x81;
    public static final byte CONNECTION_TYPE_LIVE_FEED_SPEC = (byte)0xC2;
    public static final byte CONNECTION_TYPE_HEARTBEAT = (byte)0x8C;
    public static final byte CONNECTION_TYPE_REQ_EQUIP_CHECK = (byte)0x50;

    private final int mPort;
    private ServerSocket server = null;
    private Socket mSocket;
    private volatile boolean mConnected = false;
    private volatile Handler mHandler = null;

    private final byte mConType;

    /** Last time a live-feed record was received. */
    private volatile long mLastRecordAt = System.currentTimeMillis();

    private String connectionTypeLabel() {
        if (mConType == CONNECTION_TYPE_LIVE_FEED_START || mConType == CONNECTION_TYPE_LIVE_FEED_SPEC) {
            return "live feed";
        }
        return "control";
    }

    /** Size of the TCP receive buffer (1 MB). */
    private static final int TCP_BUFFER_SIZE = 1024 * 1024;

    private final Object lock = new Object();

    public SocketServerService(int nPort, Handler handler, byte conType) {
        mPort = nPort;
        mHandler = handler;
        mConType = conType;

        server = null;
    }

    public void setHandler(Handler handler){
        mHandler = handler;
    }

    private void makeMessage(EagleeyeUtils.MessageType type, Object obj){
        // Reads the volatile handler once so a concurrent setHandler(null) cannot null it between
        // the check and the send; with no handler the event is dropped.
        Handler handler = mHandler;
        if(handler == null)
            return;

        Message msg = Message.obtain();
        msg.what = type.ordinal();
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Returns at once; binding, accepting and reading all happen on the worker, and failures there
     * are only logged, never reported to the caller.
     */
    public void startAsync() {
        final int nPort = mPort;
        mSocket = null;
        AsyncTask<Void, Void, Void> asyncTaskForServer = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    server = new ServerSocket(nPort);
                    // Set the receive buffer before accepting so it applies to the
                    // accepted connection.
                    server.setReceiveBufferSize(TCP_BUFFER_SIZE);

                    Log.d(TAG, "listening on port " + nPort);

                    try{
                        // Blocks until a client connects or the server socket is closed.
                        mSocket = server.accept();
                        Log.d(TAG, "accepted client " + mSocket);
                    }
                    catch (IOException e) {
                        Log.e(TAG, "accept failed: " + e.getMessage());
                    }

                    synchronized (lock) {
                        receiveLoop();
                    }

                } catch (IOException e) {
                    Log.e(TAG, "could not open server socket on port " + nPort + ": " + e.getMessage());
                }
                return null;
            }
        };

        // THREAD_POOL_EXECUTOR lets this long-blocking task run in parallel instead of queuing
        // behind other AsyncTasks on the default serial executor.
        asyncTaskForServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void receiveLoop() {
        // Runs on the worker thread started by startAsync, which holds lock.
        if (mSocket == null) {
            Log.d(TAG, "no accepted socket, nothing to do");
            return;
        }
        BufferedReader bufferedReader;
        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(new BufferedInputStream(mSocket.getInputStream())));
        } catch (IOException e) {
            Log.e(TAG, "could not open socket streams: " + e.getMessage());
            return;
        }

        // Set before any reading so isConnected is true as soon as the client is accepted; for
        // control types nothing below resets it, so it stays true until setConnected or
        // closeSocket clears it.
        mConnected = true;
        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_CONNECTED, "");
        Log.d(TAG, "receive loop started, conType=0x" + Integer.toHexString(mConType)
                + " (" + connectionTypeLabel() + ")");

        // Live feed: lines are accumulated into one record until a line containing '#'
        // arrives; the record is then sent to the handler and the next one starts with '{'.
        if (mConType == CONNECTION_TYPE_LIVE_FEED_START || mConType == CONNECTION_TYPE_LIVE_FEED_SPEC) {
            // Example: lines "a", "b", "#" send "ab"; the next lines "c", "#" send "{c", because
            // the first record has no leading brace and the '#' line itself is never kept.
            StringBuilder currentRecord = new StringBuilder();
            // The flag is only checked after readLine returns, so closeSocket relies on closing
            // the socket to break a blocked read, which lands in the catch below.
            while (mConnected) {
                try {
                    String line = bufferedReader.readLine();
                    if (line == null) break;
                    if (line.contains("#")) {
                        mLastRecordAt = System.currentTimeMillis();
                        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, currentRecord.toString());
                        currentRecord = new StringBuilder("{");
                    } else {
                        currentRecord.append(line);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "read failed (" + connectionTypeLabel() + "): " + e.getMessage());
                    break;
                }
            }
            // the feed has ended
            mConnected = false;
            Log.d(TAG, "live feed loop stopped");
        }

        Log.d(TAG, "receive loop terminated, conType=0x" + Integer.toHexString(mConType)
                + " (" + connectionTypeLabel() + ")");
    }

    public synchronized boolean isConnected()
    {
        return mConnected;
    }

    /** Millis elapsed since the most recent live-feed record arrived. */
    public long millisSinceLastRecord() {
        // Before the first record this counts from construction, since mLastRecordAt starts at the
        // construction time.
        return System.currentTimeMillis() - mLastRecordAt;
    }

    /**
     * Clearing the flag stops the live-feed loop once its current read returns; it does not close
     * the socket.
     */
    public synchronized void setConnected(boolean bConnected)
    {
        mConnected = bConnected;
    }

    /**
     * Clears the flag first, then closes the client socket, which makes a blocked readLine fail
     * and end the loop, and the server socket, which aborts a pending accept; errors are logged,
     * not thrown.
     */
    public void closeSocket() {
        mConnected = false;
        try {
            Log.d(TAG, "closing server socket, conType=0x" + Integer.toHexString(mConType)
                    + " (" + connectionTypeLabel() + ")");
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            if (server != null) {
                server.close();
                server = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "close failed: " + e.getMessage());
        }
    }

}
