/*
 * Runs a single-connection TCP server that receives measurement data from a peer, forwards it as
 * Android Handler messages, and sends commands back over the same socket. A start method (start,
 * start_sync or start_run) opens a ServerSocket on mPort, waits for a client, and then calls run
 * or run_run under a shared lock; start keeps accepting new clients one after another, while the
 * other two accept once. run and run_run pick one receive loop from the connection type given to
 * the constructor, reassemble chunks or lines into records, and post each record with makeMessage
 * as SIMSOCK_DATA. The loops end on end of stream, on I/O errors, or when mConnected is cleared by
 * closeSocket or setConnected. The output stream they set up is the one sendString and
 * sendString5G write to, so a connection must be served before those calls can succeed.
 */
package soltetec.viavi.com.eagleeye.Connect.socket;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

/**
 * Extends Thread, but start is overridden, so Thread.start never launches this object; start
 * creates its own thread and calls run directly on it.
 */
public class SocketServerService extends Thread {

    private String TAG = "EAGLEEYE_SocketServerService";
     /**
      * Connection type codes. One is passed to the constructor as mConType to choose the receive
      * loop in run and run_run, and sendString writes the value it is given into byte 2 of each
      * outgoing frame.
      */
     public static final byte CONNECTION_TYPE_HEARTBEAT              = (byte) 0x8c;
     public static final byte CONNECTION_TYPE_REQ_EQUIP_CHECK        = (byte) 0x50;
     public static final byte CONNECTION_TYPE_UP_SETUP_SPEC          = (byte) 0x81;
     public static final byte CONNECTION_TYPE_LIVE_FEED_START        = (byte) 0xc1;
     public static final byte CONNECTION_TYPE_LIVE_FEED_SPEC         = (byte) 0xc2;
     public static final byte CONNECTION_TYPE_REQ_CMD                = (byte) 0x61;
     public static final byte CONNECTION_TYPE_REQ_TRACE_DATA         = (byte) 0x83;
     public static final byte CONNECTION_TYPE_REQ_LOGGING_STOP       = (byte) 0x85;
     public static final byte CONNECTION_TYPE_REQ_LOGGING_START      = (byte) 0x84;
     public static final byte CONNECTION_TYPE_REQ_SETUP_SPEC         = (byte) 0x82;
     /**
      * Set once in the constructor. run and run_run switch on it, and a value without a case makes
      * them return without reading anything.
      */
     private byte mConType;

    /**
     * Listening socket. Each start variant creates a new one, and closeSocket closes it.
     */
    private ServerSocket server = null;
    /**
     * Current client connection. start replaces it on each accept, and run and run_run return at
     * once while it is null.
     */
    private Socket mSocket;
    private DataInputStream buffRecv;
    private BufferedInputStream buffInputStream;
    private ObjectInputStream objInputStream;
    private Boolean loop;
    private DataOutputStream buffSend;
    private BufferedReader buffReader;
    private String mAddr = null;
    /**
     * Port used by every start variant. The two-argument constructor replaces this default, while
     * the no-argument constructor ignores it and listens on 9999 directly.
     */
    private int mPort = 56789;
    /**
     * Loop condition for all receive loops. run and start_run set it to true, and closeSocket and
     * setConnected(false) clear it, which stops a loop only after its current blocking read
     * returns.
     */
    private boolean mConnected = false;
    /**
     * Receives every record posted by makeMessage. The no-argument constructor leaves it null.
     */
    private Handler mHandler = null;
    private AsyncTask SockServiceTask;
    /**
     * 1 MiB receive buffer size, set on the listening socket before accept so that accepted
     * connections use it as their receive buffer size.
     */
    private final int TCP_BUFFER_SIZE = (1024* 1024);

    private boolean isLiveFeedOn = false;
    private Thread thread = null;



    private ArrayList<ServerThread> clist;

    /**
     * Opens the listening socket on port 9999 immediately. A failure is only logged and leaves
     * server null.
     */
    public SocketServerService() {
        try {
            server = new ServerSocket(9999);
            Log.d(TAG, "Server Start!");
            clist = new ArrayList<>();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }
    /**
     * Stores configuration only. No socket is opened until one of the start methods runs.
     */
    public SocketServerService(int port, Handler handler, byte conType) throws IOException {
        mPort = port;
        mHandler = handler;
        mConType = conType;
        server = null;
    }

    /**
     * Converts the enum to its ordinal for Message.what, so the receiving handler must compare
     * against ordinal values. Message.obtain reuses pooled Message objects instead of allocating
     * new ones.
     */
    private void makeMessage(EagleeyeUtils.MessageType what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what.ordinal();
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Runs the accept loop on a new background thread and returns immediately. Each accepted
     * client is served by calling run synchronously under lock, so the next accept happens only
     * after run returns, and at most one client is handled at a time. The loop ends when an
     * exception escapes, for example when accept fails after closeSocket has closed the server.
     */
    public void start() {
        final int nPort = mPort;
        mSocket = null;
        new Thread() {
            public void run() {
                try{
                    // The ServerSocket is created on the background thread, so a bind failure is
                    // logged here rather than reported to the caller.
                    server = new ServerSocket(nPort);
                    server.setReceiveBufferSize(TCP_BUFFER_SIZE);
                    Log.d(TAG, "Creating socket server : waiting accept! = " + server);
                    do {
                        Log.d(TAG, "socket server status = " + server);
                        mSocket = server.accept();
                        Log.d(TAG, "socket server status = " + mSocket);
                        if (mSocket != null) {
                            mSocket.getInetAddress();
                            // The call is qualified because, inside the anonymous Thread, a bare
                            // run() would call that thread's own run method and re-enter the
                            // accept loop.
                            synchronized (lock) {
                                SocketServerService.this.run();
                            }

                        }
                        Log.d(TAG, "socket server status = " + server);
                    } while (true);


                } catch (Exception e) {
                    Log.e(TAG, "socket server = " + e.getMessage());
                }
            }
        }.start();
    }
    /**
     * Monitor shared by start, start_sync and start_run, so run and run_run never execute
     * concurrently for this instance.
     */
    private final Object lock = new Object();
    /**
     * Accepts a single client, serves it with run, and then finishes. If accept throws, mSocket
     * stays null and run returns at once.
     */
    public void start_sync() {
        final int nPort = mPort;
        mSocket = null;

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... params) {
                try {

                server = new ServerSocket(nPort);
                server.setReceiveBufferSize(TCP_BUFFER_SIZE);


                    Log.d(TAG, "Creating socket server  : waiting accept!");

                    Log.d(TAG, "socket server bef -> server status " + server);
                    try {
                        do {
                            Log.d(TAG, "socket server waiting!! = " + mSocket);
                            mSocket = server.accept();
                            Log.d(TAG, "socket server waiting2222!! = " + mSocket);
                        } while (mSocket == null);
                    } catch (IOException e) {
                        Log.e(TAG, "socket server I/O error: " + e.getMessage());
                    }

                    Log.d(TAG, "socket server aft -> mSocket status " + mSocket);


                    synchronized (lock) {
                       run();
                    }


                } catch (IOException e) {
                    Log.e(TAG, "socket server I/O error: " + e.getMessage());
                }
                return null;
            }



        };

    // THREAD_POOL_EXECUTOR lets this long-running accept-and-receive task run alongside other
    // AsyncTasks instead of blocking the default serial executor.
    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // non serial executer

    }







    /**
     * Although it builds a Runnable, it calls it directly, so the whole accept-and-receive
     * sequence blocks the calling thread until run_run returns. run_run does not set mConnected,
     * so it is set here before the loop starts. Every exception is caught and printed, so the
     * declared IOException never reaches the caller.
     */
    public void start_run() throws IOException {
        final int nPort = mPort;
        mSocket = null;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    server = new ServerSocket(nPort);
                    server.setReceiveBufferSize(TCP_BUFFER_SIZE);
                    Log.d(TAG, "Creating socket server  : waiting accept!");
                    mSocket = server.accept();
                    mSocket.getInetAddress();
                    mConnected = true;
                    synchronized (lock) {
                        run_run();
                    }
                }catch (Exception e)
                {
                e.printStackTrace();
                }
            }
        };
        runnable.run();


    }


    /**
     * Variant of run used by start_run. It posts no SIMSOCK_CONNECTED message, creates no
     * buffReader, uses smaller buffers, and handles LIVE_FEED_START with a ring buffer. It has no
     * LIVE_FEED_SPEC case, so that type falls to default. It returns immediately when no client
     * has been accepted.
     */
    public void run_run() {
        Log.d(TAG, "socket server run_run method");
        if( mSocket == null) return;

        try {
            buffSend = new DataOutputStream(mSocket.getOutputStream());
            buffInputStream = new BufferedInputStream(mSocket.getInputStream());
            buffRecv = new DataInputStream(buffInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int nRcvCnt = 0, nErrCnt = 0;
        int index = 0, last_ac=0;

        Log.d(TAG, "server thread loop started");
        switch (mConType) {
            // Byte-chunk mode reads raw chunks into dest_b and posts a record when a '#' delimiter
            // closes one.
            case CONNECTION_TYPE_REQ_TRACE_DATA:
                isLiveFeedOn = true;
                byte[] dest_b = new byte[320000];
                byte byKey = '#';
                int idx = 0;

                while (mConnected) {
                    try {
                        byte[] src_b = new byte[ 100*1024];
                        // A read returns whatever is available, up to 100 KiB, so one record may
                        // span several chunks or share a chunk with the next record.
                        int ac = buffInputStream.read(src_b, 0, src_b.length);
                        idx = 0;
                        if (ac == -1) {
                            Log.d(TAG, "<BREAK> ac == -1");
                            break;
                        }
                        nRcvCnt++;
                        if (ac != -1) {
                            for (int j = 0; j < ac; j++) {
                                // Only the first '#' in the chunk is recorded. idx stays 0 both
                                // when no '#' is found and when '#' is the chunk's first byte, so
                                // those two cases are treated alike.
                                if (src_b[j] == byKey) {
                                    idx = j;
                                    break;
                                }
                            }
                        }
                            // If the chunk would overflow dest_b, accumulation restarts at offset
                            // 0, which discards the partial record collected so far.
                            if (ac > dest_b.length - last_ac) {
                                last_ac = 0;
                            }
                            System.arraycopy(src_b, 0, dest_b, last_ac, ac);
                            last_ac += ac;

                        Log.d(TAG, " # index = " + idx + " / " + ac + " / " + last_ac);
                        // A chunk that does not start with '{' but ends with '#' flushes the whole
                        // buffer, delimiter included: the chunks "{a:1" and then "}#" post
                        // "{a:1}#".
                        if(src_b[0] != '{' && (src_b[ac-1] == '#')) {
                            String res_data =packetParsing5G(dest_b, last_ac);
                            last_ac = 0;
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                            Log.d(TAG, "received status : ac = " + ac + " / " + dest_b[ac]);
                        }
                        else if(idx != 0) {
                            idx = 0;
                            // Rescans the whole accumulated buffer without breaking, so idx ends
                            // on the last '#'. For chunks "{a:1" and then "}#x", the buffer
                            // "{a:1}#x" gives idx 5, the posted record is "{a:1}" without the
                            // delimiter, and resetting last_ac drops the trailing "x".
                            for (int j = 0; j < last_ac; j++) {
                                if (dest_b[j] == byKey) {
                                    idx = j;
                                    Log.d(TAG, "index RECEIVED >> last_ac = " + last_ac + " / idxx = " + idx);
                                }
                            }
                            if (dest_b[0] == '{' && dest_b[idx] == '#') {
                                Log.d(TAG, "index RECEIVED >> ac = " + ac + " / idxx = " + idx);
                                String res_data =packetParsing5G(dest_b, idx );
                                last_ac = 0;
                                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                                Log.d(TAG, "received status : ac = " + ac + " / " + dest_b[ac]);
                            }
                        }

                    }  catch (IOException e) {
                    Log.e(TAG, e.toString());
                    break;
                } catch ( ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, e.toString());
                    nErrCnt++;
                    if(nErrCnt == 10) {
                        last_ac = 0;
                        for (int i = 0; i < dest_b.length; i++) {
                            dest_b[i] = 0;
                        }
                    }

                 }
                }
                break;

            // Line mode for logging. Each readLine result is appended without its line terminator,
            // and any line containing '#' closes the record, which is posted and then restarted as
            // "{". The lines "{", "a", "#{", "b", "#" post "{a" and then "{b#": the exact line
            // "#{" is not appended, but other '#' lines are.
            case CONNECTION_TYPE_REQ_LOGGING_START:




                String res_data_data ="";
                String res_data_spec = "";
                isLiveFeedOn = true;
                boolean isSpecstarted = false;
                boolean isTraceEnd = false;

                while (mConnected) {
                    String input_data_data = "";
                    // read and parse failures end the loop
                    try {
                            // DataInputStream.readLine turns each byte into one character, so
                            // multi-byte text is not decoded. A null result means the peer closed
                            // the stream.
                            input_data_data = buffRecv.readLine();
                            if (input_data_data == null)
                                break;
                    } catch (Exception e) {
                        break;
                    }
                    try {
                        if (input_data_data.equals("{") ) {
                            isSpecstarted = true;
                        }
                        if (isSpecstarted) {
                            int spec_start = input_data_data.indexOf("{");
                            int spec_end = input_data_data.indexOf("}");
                            int trace_start = input_data_data.indexOf("#");
                        }

                        boolean status = input_data_data.contains("information");
                        if (input_data_data.equals("    ]")) {
                            isTraceEnd = false;

                        }
                        Log.d(TAG, "received status = " + input_data_data.indexOf("#") + " / " + input_data_data.length());

                        if (input_data_data.contains("#")) {
                            isTraceEnd = true;
                            Log.d(TAG, "Socket Server recv msg = " + input_data_data);

                            if (input_data_data.equals("#{") ) {
                                res_data_data +="";
                            }
                            else
                                res_data_data += input_data_data;

                        } else {
                            res_data_spec += input_data_data;
                            res_data_data += input_data_data;
                        }
                        if (isTraceEnd) {
                            Log.d(TAG, "##[socket]### Received Trace from Socket = " + res_data_data.length());
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data_data);
                            isTraceEnd = false;
                            res_data_data ="{";
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        break;
                    }
                }
                break;

            // One-shot reply mode. Each chunk is treated as one frame whose first 5 header bytes
            // and last 2 bytes are dropped before the body is appended. The loop posts the
            // collected body and stops when byte 3 equals byte 4 plus one and the last byte is 126
            // (0x7e), the same trailer that sendString writes.
            case CONNECTION_TYPE_REQ_SETUP_SPEC:
                String res_data = "";
                int ac = 0;
                while (mConnected) {
                    try {


                        byte[] src_b = new byte[ 100*1024];
                        ac = buffRecv.read(src_b, 0, src_b.length);
                        String data = new String(src_b,0, ac);
                       if(ac == -1) {
                            Log.d(TAG, "~~! <BREAK> ac == -1");
                            break;
                        }
                        // For a 12-byte chunk, substring(5, 10) keeps bytes 5 through 9. For ASCII
                        // bodies, character offsets equal byte offsets.
                        res_data += data.substring(5, ac - 2);
                        if(src_b[3] == src_b[4]+1 && src_b[ac-1] == 126) {
                            Log.d(TAG, "<res_data> " + res_data);
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                            break;
                        }
                        else {
                            Log.d(TAG, "RECEIVED >> ac = " + last_ac);
                            Log.d(TAG, "## DATA >> " + res_data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                        break;
                    }
                }
                break;

            // Raw live-feed mode. Chunks are boxed and put into a ring buffer, and last_ac counts
            // bytes put but not yet taken. When a chunk holds '#' past offset 0, everything before
            // that '#' is taken, decoded, stripped of every '#' character, and posted.
            case CONNECTION_TYPE_LIVE_FEED_START:
            res_data = "";
            isLiveFeedOn = true;
            final int size = 100*1024;
            RingBufferFillCount<Byte> rbuffer = new RingBufferFillCount<>(320*1024);
            byKey = '#';
            index = 0;
            last_ac = 0;

            while (mConnected) {
                try {

                    byte[] src_b = new byte[2* size];
                    ac = buffInputStream.read(src_b, 0, src_b.length);
                    Log.d(TAG,"socket server read ac = " + ac);
                    index = 0;
                    // End of stream posts one more SIMSOCK_DATA message before leaving the loop.
                    if(ac == -1){
                        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                        break;
                    }
                    if (ac != -1 ) {
                        for (int j = 0; j < ac; j++) {
                            if (src_b[j] == byKey) {
                                index = j;
                                break;
                            }
                        }

                        Byte[] bySrc = EagleeyeUtils.toObjects(src_b);
                        rbuffer.put(bySrc,ac);
                        last_ac += ac;
                        if(index != 0) {

                            Byte[] output_b = new Byte[size*2];
                            // This is the bytes buffered before this chunk plus the delimiter's
                            // offset. With 50 bytes pending and a 30-byte chunk whose '#' is at
                            // offset 10, last_ac is 80 and pos is 60; after the take, last_ac is
                            // 20, which counts the '#' and the bytes after it.
                            int pos = last_ac - ac + index;
                            rbuffer.take(output_b, pos);
                            Log.d(TAG, "(live)received status : index = " + index + " / " + pos + " / " + last_ac);
                            res_data = packetParsing5G_B(output_b, pos);
                            res_data = res_data.replaceAll("#","");
                            last_ac -=  pos;
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                            res_data = "";
                        }

                    }
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                    break;
                } catch (ArrayIndexOutOfBoundsException e){
                    Log.e(TAG, e.toString());
                    // On an out-of-bounds error, the ring buffer is reset and reading continues.
                    rbuffer.reset();
                }
            }
            break;

            default: break;
        }
    }


    /**
     * Serves the accepted client on the caller's thread. It wraps the socket streams, marks the
     * service connected, posts SIMSOCK_CONNECTED, and then runs the receive loop chosen by
     * mConType, if there is one. buffReader and buffRecv share buffInputStream, and each case
     * reads through only one of them, because BufferedReader pulls bytes into its own buffer where
     * the other wrappers cannot see them.
     */
    public void run() {
        Log.d(TAG, "socket server run method");
        if( mSocket == null) return;

        try {
            buffSend = new DataOutputStream(mSocket.getOutputStream());
            buffInputStream = new BufferedInputStream(mSocket.getInputStream());
            buffReader = new BufferedReader(new InputStreamReader(buffInputStream));
            buffRecv = new DataInputStream(buffInputStream);

        } catch (IOException e) {
            e.printStackTrace();
        }
        mConnected = true;
        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_CONNECTED, "");

        int nRcvCnt = 0, nErrCnt = 0;
        int last_ac=0;

        Log.d(TAG, "server thread loop started");
        switch (mConType) {
            // Same chunk reassembly as in run_run, but with a 560000-byte accumulation buffer and
            // reads of up to 200 KiB.
            case CONNECTION_TYPE_REQ_TRACE_DATA:
                isLiveFeedOn = true;
                byte[] dest_b = new byte[560000];
                byte byKey = '#';
                int idx = 0;
                while (mConnected) {
                    try {
                        byte[] src_b = new byte[ 200*1024];
                        int ac = buffInputStream.read(src_b, 0, src_b.length);
                        idx = 0;

                        if (ac == -1) {
                            Log.d(TAG, "<BREAK> ac == -1");
                            break;
                        }
                        nRcvCnt++;
                        if (ac != -1) {
                            for (int j = 0; j < ac; j++) {
                                if (src_b[j] == byKey) {
                                    idx = j;
                                    break;
                                }
                            }
                        }

                            if (ac > dest_b.length - last_ac) {
                                last_ac = 0;
                            }
                            System.arraycopy(src_b, 0, dest_b, last_ac, ac);
                            last_ac += ac;
                        Log.d(TAG, " # index = " + idx + " / " + ac + " / " + last_ac);
                        if(src_b[0] != '{' && (src_b[ac-1] == '#')) {
                            String res_data =packetParsing5G(dest_b, last_ac);
                            last_ac = 0;
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                            Log.d(TAG, "received status : ac = " + ac + " / " + dest_b[ac]);
                        }
                        else if(idx != 0) {
                            idx = 0;
                            for (int j = 0; j < last_ac; j++) {
                                if (dest_b[j] == byKey) {
                                    idx = j;
                                    Log.d(TAG, "index RECEIVED >> last_ac = " + last_ac + " / idxx = " + idx);
                                }
                            }
                            if (dest_b[0] == '{' && dest_b[idx] == '#') {
                                Log.d(TAG, "index RECEIVED >> ac = " + ac + " / idxx = " + idx);
                                String res_data =packetParsing5G(dest_b, idx );
                                last_ac = 0;
                                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                                Log.d(TAG, "received status : ac = " + ac + " / " + dest_b[ac]);
                            }

                        }


                    }  catch (IOException e) {
                        Log.e(TAG, e.toString());
                        break;
                    } catch ( ArrayIndexOutOfBoundsException e) {
                        Log.e(TAG, e.toString());
                        nErrCnt++;
                        if(nErrCnt == 10) {
                            last_ac = 0;
                            for (int i = 0; i < dest_b.length; i++) {
                                dest_b[i] = 0;
                            }
                        }

                    }
                }
                break;

            // Same line-based logging loop as in run_run.
            case CONNECTION_TYPE_REQ_LOGGING_START:




                String res_data_data ="";
                String res_data_spec = "";
                isLiveFeedOn = true;
                boolean isSpecstarted = false;
                boolean isTraceEnd = false;

                while (mConnected) {
                    String input_data_data = "";
                    // read and parse failures end the loop
                    try {
                        input_data_data = buffRecv.readLine();
                        if (input_data_data == null)
                            break;
                    } catch (Exception e) {
                        break;
                    }
                    try {
                        if (input_data_data.equals("{") ) {
                            isSpecstarted = true;
                        }
                        if (isSpecstarted) {
                            int spec_start = input_data_data.indexOf("{");
                            int spec_end = input_data_data.indexOf("}");
                            int trace_start = input_data_data.indexOf("#");
                        }

                        boolean status = input_data_data.contains("information");
                        if (input_data_data.equals("    ]")) {
                            isTraceEnd = false;

                        }
                        Log.d(TAG, "received status = " + input_data_data.indexOf("#") + " / " + input_data_data.length());

                        if (input_data_data.contains("#")) {
                            isTraceEnd = true;
                            Log.d(TAG, "Socket Server recv msg = " + input_data_data);

                            if (input_data_data.equals("#{") ) {
                                res_data_data +="";
                            }
                            else
                                res_data_data += input_data_data;

                        } else {
                            res_data_spec += input_data_data;
                            res_data_data += input_data_data;
                        }
                        if (isTraceEnd) {
                            Log.d(TAG, "##[socket]### Received Trace from Socket = " + res_data_data.length());
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data_data);
                            isTraceEnd = false;
                            res_data_data ="{";
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        break;
                    }
                }
                break;

            // Same one-shot frame reassembly as in run_run. The break after posting ends the loop
            // and run, but the socket is left open.
            case CONNECTION_TYPE_REQ_SETUP_SPEC:
                String res_data = "";
                int ac = 0;
                while (mConnected) {
                    try {


                        byte[] src_b = new byte[ 100*1024];
                        ac = buffRecv.read(src_b, 0, src_b.length);
                        String data = new String(src_b,0, ac);
                        if(ac == -1) {
                            Log.d(TAG, "~~! <BREAK> ac == -1");
                            break;
                        }
                        res_data += data.substring(5, ac - 2);
                        if(src_b[3] == src_b[4]+1 && src_b[ac-1] == 126) {
                            Log.d(TAG, "<res_data> " + res_data);
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                            break;
                        }
                        else {
                            Log.d(TAG, "RECEIVED >> ac = " + last_ac);
                            Log.d(TAG, "## DATA >> " + res_data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                        break;
                    }
                }
                break;

            // Line mode for both live-feed types. Lines are joined without terminators, and a line
            // containing '#' is not appended; instead it posts the text collected so far and
            // restarts it as "{". The lines "{", "a", "}", "#" post "{a}", and the lines that
            // follow, "b", "}", "#", post "{b}".
            case CONNECTION_TYPE_LIVE_FEED_START:
            case CONNECTION_TYPE_LIVE_FEED_SPEC :
                res_data = "";
                isLiveFeedOn = true;
                final int size2 = 400*1024;
                final RingBufferFillCount<Byte> rbuffer1 = new RingBufferFillCount<>(size2);
                final RingBufferFillCount<Byte> rstrbuffer = new RingBufferFillCount<>(size2);
                last_ac = 0;

                while(mConnected){

                    try{
                        // readLine blocks until it has a full line or reaches end of stream. A
                        // null result means the peer closed the connection, which ends the loop.
                        String strRcv = buffReader.readLine();
                        if( strRcv != null ) {
                            if ( strRcv.contains("#") ) {
                                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                                res_data = "{";

                            }
                            else{
                                res_data += strRcv;
                                last_ac += strRcv.length();

                            }
                        }
                        else {
                            break;
                        }




                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                        Log.d(TAG,"socket server rcv exception :" + e.getMessage());
                        break;
                    } catch (ArrayIndexOutOfBoundsException e){
                        Log.e(TAG, e.toString());
                        rbuffer1.reset();
                    }
                }
               Log.d(TAG,"socket server live feed stopped!");
                break;

            default: break;
        }
        Log.d(TAG, "~~! server socket_thread loop terminated >> = " + mConType);
    }



    /**
     * Synchronized on the instance, which is a different monitor from lock, so these accessors do
     * not wait for a running receive loop.
     */
    public synchronized boolean isConnected() {
        return mConnected;
    }
    /**
     * Clearing the flag stops a receive loop only after its blocking read returns. closeSocket
     * also closes the socket, so a pending read fails instead of waiting.
     */
    public synchronized void setConnected(boolean flag) {
        mConnected = flag;
    }

    /**
     * Extracts frame payloads. A 127 (0x7f) start byte skips the 5-byte header and starts copying,
     * and copying stops at the byte just before a 126 (0x7e) trailer, which leaves the checksum
     * out. For 7f 43 61 01 00 41 0d f3 7e it keeps 41 0d, which then pass through stripChar. b
     * must hold at least one byte past length, because b[i+1] is read on the last step.
     */
    public String packetParsing(byte[] b, int length) {
        int i= 0, j = 0;
        boolean savedata = false;
        byte[] res_b = new byte[length];
        do {
            if(b[i] == 127) {i +=5; savedata = true;}
            if(b[i+1] == 126) savedata = false;
            if(savedata)
                res_b[j++] = b[i];
            i++;

        } while (i != length);

        String res_str = new String(stripChar(res_b, j), 0, j);
        return res_str;
    }

    /**
     * Decodes the first length bytes with the platform default charset. length must be at least 1:
     * the do-while stores a byte before it tests, so a length of 0 throws
     * ArrayIndexOutOfBoundsException on the first store.
     */
    public String packetParsing5G(byte[] b, int length) {
        int i= 0, j = 0;
        byte[] res_b = new byte[length];
        do {
            res_b[j++] = b[i];
        } while (++i != length);

        String res_str = new String(res_b, 0, j);
        return res_str;
    }
    /**
     * Version for boxed arrays, used with the ring buffer. Any exception, such as a null element
     * during unboxing or a length of 0, is logged and yields an empty string.
     */
    public String packetParsing5G_B(Byte[] b, int length) {
        int i= 0, j = 0;
        String res_str = "";
        byte[] res_b = new byte[length];
        try {
            do {
                res_b[j++] = b[i];
            } while (++i != length);

            res_str = new String(res_b, 0, j);
        }catch (Exception e){
            Log.d(TAG, "packetParsing5G_B error = " + e.getMessage());
        }

        return res_str;
    }
    /**
     * Concatenates eight binary digits per element: {5, -1} gives "0000010111111111".
     */
    public String packetParsing5G_Hex(Byte[] b, int length) {
        int i;
        StringBuilder sb1=new StringBuilder();
        for(i = 0;i<length;i++){
            String lpw=byteToBinaryString(b[i]);
            sb1.append(lpw);
        }
        return sb1.toString();
    }

    /**
     * Tests bits 0 to 7 and writes them from the right, so sign extension from the shift never
     * matters: 5 gives "00000101" and -1 gives "11111111".
     */
    public static String byteToBinaryString(byte n) {
        StringBuilder sb = new StringBuilder("00000000");
        for (int bit = 0; bit < 8; bit++) {
            if (((n >> bit) & 1) > 0) {
                sb.setCharAt(7 - bit, '1');
            }
        }
        return sb.toString();
    }
    /**
     * Clears mConnected first so the receive loops see the stop, then closes the streams, the
     * client socket and the listening socket. Closing the sockets makes a blocked read or accept
     * throw, which ends the loops in run and start. Any failure, including a null server, is
     * caught and logged, and the later steps in the try block are skipped.
     */
    public void closeSocket() {
        mConnected = false;
        try {
            Log.d(TAG, "~~! server socket loop terminated >> = " + mConType);
            if(buffRecv != null) {
                buffRecv.close();
                buffRecv = null;
            }
            if(buffSend != null) {
                buffSend.close();
                buffSend = null;
            }
            if(mSocket != null) {
                mSocket.close();
            }
            mSocket = null;
            server.close();
            server = null;
        } catch (Exception e) {
            Log.d(TAG, "socket SocketServerService closeSocket error :" + e.getMessage());
        }
    }


    /**
     * Removes 125 (0x7d) escape bytes. Each one is dropped, and 0x20 is added in place to the
     * following byte of res_b, which the next iteration then copies, so 7d 5e becomes 7e. Index 0
     * is copied without a check, and the result is a new 100000-byte array whose tail stays zero.
     */
    private byte[] stripChar(byte[] res_b, int cnt) {
        byte[] bytebuf = new byte[100*1000];
        int position = 1;
        bytebuf[0] = res_b[0];
        for(int i=1;i<cnt;i++) {
            switch (res_b[i]) {
                case 125:
                    res_b[i + 1] += 0x20;
                    break;
                default:
                    bytebuf[position++] = res_b[i];
                    break;
            }
        }
        return bytebuf;
    }

    /**
     * Builds one command frame and writes it on a new thread. The frame is 0x7f, 0x43, the given
     * type, 0x1, 0x0, the low byte of each character, 0x0d when data is not empty, a checksum over
     * every byte after 0x7f, and finally 0x7e. For type 0x61 and data "A", the bytes 43 61 01 00
     * 41 0d sum to 0xf3, which gives the frame 7f 43 61 01 00 41 0d f3 7e. The parameter shadows
     * the field mConType.
     */
    public void sendString(final byte mConType, final String data) {
        Log.d(TAG, "~~! sendString mConType = " + mConType);
        Log.d(TAG, "@#@# sendString mData = " + data);

        Thread thread = new Thread() {
            public void run() {

                int index = 0, position = 0;
                byte checksum = 0, new_checksum =0;


                if( data != null )  index = data.length();
                // The header, carriage return, checksum and trailer need data.length() + 8 bytes,
                // and the array holds at least one more, which the checksum substitution below
                // uses. write sends the whole array, so any unused slots go out as zero bytes.
                byte[] sndmsg = new byte[9 + index];

                sndmsg[position++] = 0x7f;
                sndmsg[position++] = 0x43;
                sndmsg[position++] = mConType;
                sndmsg[position++] = 0x1;
                sndmsg[position++] = 0x0;

                if(index > 0) {
                    for (int i=0;i<data.length();i++)
                        sndmsg[position++] = (byte) data.charAt(i);

                    sndmsg[position++] = (byte) 0x0d;
                }

                // byte addition wraps, so the checksum is the sum modulo 256.
                for (int i=1;i<position;i++) {
                    checksum += sndmsg[i];
                }
                int checksum_position = position;       sndmsg[position++] = checksum;
                sndmsg[position++] = 0x7e;
                Log.d(TAG, "checksum = " + checksum);

                // A checksum equal to 0x7d, 0x7e or 0x7f would match the escape, trailer or start
                // bytes that stripChar and packetParsing look for. In that case the checksum slot
                // becomes 0x05, and a new checksum (the old one plus 5) is written before 0x7e, so
                // an old checksum of 0x7e becomes 05 83 7e.
                if (checksum == 0x7d || checksum == 0x7e || checksum == 0x7f) {
                    sndmsg[checksum_position++] = 0x05;
                    for (int i=1;i<checksum_position;i++) {
                        new_checksum += sndmsg[i];
                    }
                    sndmsg[checksum_position++] = new_checksum;
                    Log.d(TAG, "new_checksum = " + new_checksum);
                    sndmsg[checksum_position++] = 0x7e;
                }

                try {
                    // buffSend exists only after run or run_run has set up the streams. Before
                    // that, or after closeSocket, the write fails and the error is only logged.
                    buffSend.write(sndmsg);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        };
        thread.start();
    }

    /**
     * Sends the low byte of each character followed by CR LF, with no framing or checksum, on a
     * new thread. For null or empty data, no CR LF is added and the array's two zero bytes are
     * written instead.
     */
    public void sendString5G(final String data){
        Log.d(TAG, "~~! sendString mConType = " + mConType);
        Log.d(TAG, "@#@# sendString mData = " + data);

        Thread thread = new Thread() {
            public void run() {

                int index = 0, position = 0;


                if( data != null )  index = data.length();
                byte[] sndmsg = new byte[2 + index];


                if(index > 0) {
                    for (int i=0;i<data.length();i++)
                        sndmsg[position++] = (byte) data.charAt(i);

                    sndmsg[position++] = (byte) 0x0d;
                    sndmsg[position++] = (byte) 0x0a;


                }

                try {
                    buffSend.write(sndmsg);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        };
        thread.start();
    }



   /**
    * Formats each byte as two lowercase hex digits followed by a space, masking with 0xff so
    * negative bytes print as unsigned: {0x0a, -1} gives "0a ff ".
    */
   public static String byteArrayToHexString(byte[] array) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : array) {
            int intVal = b & 0xff;
            if (intVal < 0x10)
                hexString.append("0");

            hexString.append(Integer.toHexString(intVal)).append(" ");
        }
        return hexString.toString();
    }
    /**
     * Builds upper-case hex digits by repeated division by 16, prepending each remainder: 255
     * gives "FF" and 256 gives "100". An input of 0 yields an empty string, and a negative input
     * gives a negative remainder, which throws ArrayIndexOutOfBoundsException.
     */
    public String DecToHex(int Decimal)
    {
        char[] Hexadecimal = {'0','1','2','3','4','5','6',
                '7','8','9','A','B','C','D','E','F'};

        String Hex="";    //a string to store values.

        while(Decimal!= 0)    //getting remainder and quotient
        {
            int rem=Decimal%16;
            Hex=Hexadecimal[rem]+Hex;
            Decimal/=16;
        }
        return  Hex;       //returning the values
    }
}
