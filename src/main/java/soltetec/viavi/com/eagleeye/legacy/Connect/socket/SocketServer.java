/*
 * Runs a single-client TCP server that listens on a configurable port, reads newline-terminated
 * text from the first client to connect, and forwards each line to an Android Handler. start() is
 * overridden to launch a separate worker thread instead of this Thread's own run, so listening,
 * accepting and reading all happen on that worker. The worker accepts one connection, reads it in
 * run2() while holding lock, then closes both the client and server sockets and ends. The
 * mConnected flag is set by run2() and cleared by closeSocket(), and the read loop checks it
 * before each line.
 */
package soltetec.viavi.com.eagleeye.legacy.Connect.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

public class SocketServer extends Thread{

    private   String TAG = "EAGLEEYE_SocketServer";
    private ServerSocket sServer = null;
    private Socket mSocket;


    private String mAddr = null;
    /**
     * Default port, replaced by the constructor argument before any socket is opened.
     */
    private int mPort = 56789;

    private boolean mConnected = false;

    private Handler mHandler = null;
    private final int TCP_BUFFER_SIZE = 1024 * 1024;

    // Buffer
    private DataInputStream buffRecv;
    private DataOutputStream buffSend;
    // IO stream
    private ObjectInputStream objInputStream;

    // Connection type
    private byte mConType;
    private final Object lock = new Object();
    // Connection constant
    public static final byte CONNECTION_TYPE_HEARTBEAT =		-116;// /0x8c

    // EAGLEEYE
    public static final byte CONNECTION_TYPE_REQ_CMD = 				97;	
    public static final byte CONNECTION_TYPE_REQ_SETUP_SPEC = 		-126;
    public static final byte CONNECTION_TYPE_UP_SETUP_SPEC = 		-127;

    public static final byte CONNECTION_TYPE_LIVE_FEED_START = 	-63;		//0xC1
    public static final byte CONNECTION_TYPE_LIVE_FEED_STOP = 		-62;			//0xC2

    public static final byte CONNECTION_TYPE_REQ_EQUIP_CHECK = 		0x50;

    public static final byte CONNECTION_TYPE_REQ_LOGGING_START = 	-0x7C;			//0x84
    public static final byte CONNECTION_TYPE_REQ_LOGGING_STOP = 	-0x7B;//0x85
    public static final byte CONNECTION_TYPE_REQ_TRACE_DATA = 	-0x7D;//0x83

    /**
     * Only stores settings; the ServerSocket is created later on the worker thread, so nothing
     * here raises the declared IOException.
     */
    public SocketServer(int port, Handler h, byte contype) throws IOException {
        this.mPort = port;
        this.mHandler = h;
        this.mConType = contype;

        sServer = null;
    }

    /**
     * msg.what carries the enum ordinal, so the Handler must decode it with the same MessageType
     * order; reordering the enum changes the numbers it sees.
     */
    private void makeMessage(EagleeyeUtils.MessageType type, Object obj) {
        Message msg = Message.obtain();
        msg.what = type.ordinal();
        msg.obj = obj;
        this.mHandler.sendMessage(msg);
    }

    @Override
    public void start() {
        Thread thr = new Thread() {
            public void run() {
                try {
                    sServer = new ServerSocket(mPort);
                    Log.d(TAG,"waiting");

                    // The loop repeats only if accept() returned null; after one client is served,
                    // the break ends the server.
                    while(true){
                        mSocket = sServer.accept();
                        if (mSocket != null) {
                            InetAddress inetAddress = mSocket.getInetAddress();
                            Log.d(TAG, "ip = " + inetAddress.getAddress().toString() + "connected");
                            if (mSocket != null) {
                                synchronized (lock) {
                                    run2();

                                    break; // connection end
                                }
                            }
                        }
                    }

                } catch (IOException e) {
                    Log.e(TAG, "server socket error", e);
                } finally {
                    // Runs on both normal end and error, releasing the client socket and the
                    // listening port so the port can be bound again.
                    try {
                        if (mSocket != null) mSocket.close();
                        if (sServer != null) sServer.close();
                    } catch (IOException e) {
                        Log.e(TAG, "socket close error", e);
                    }
                }
            }
        };

        thr.start();
    }
    /**
     * Must run after accept() has set mSocket; it wraps the socket streams, then blocks reading
     * lines until the client closes, an I/O error occurs, or mConnected is false at the next loop
     * check.
     */
    public void run2() {		
        try {

            buffSend = new DataOutputStream(mSocket.getOutputStream());

            buffInputStream = new BufferedInputStream(mSocket.getInputStream());
            buffReader = new BufferedReader(new InputStreamReader(buffInputStream));

        } catch (IOException e) {
            e.printStackTrace();
        }

        mConnected = true;
        Log.d(TAG, "thread run2");
        String data = "";

        try {
            while (mConnected) {
                // For example, "abc\nde" followed by the client closing yields "abc", then "de",
                // then null, which ends the loop.
                String line = buffReader.readLine();
                if (line == null) {
                    break; // client closed the connection
                }
                data = line;
                Log.d(TAG, "rcv msg: " + data);
                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, data);
            }
        } catch (IOException e) {				
            e.printStackTrace();
        }
    }
    synchronized public boolean isConnected() {
        return mConnected;
    }

    synchronized public void setConnected(boolean connected) {
        mConnected = connected;
    }
    private BufferedReader buffReader;
    private BufferedInputStream buffInputStream;
    BufferedReader buffer;
    BufferedWriter bufferWriter;


    /**
     * Only clears the flag; it neither closes the socket nor unblocks a pending readLine(), so the
     * loop stops after the next line arrives.
     */
    public void closeSocket() {
        mConnected = false;
    }

}
