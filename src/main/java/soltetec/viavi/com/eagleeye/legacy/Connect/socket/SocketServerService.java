/*
 * Runs a TCP server that accepts a client on a configured port and reads its data in one of
 * several modes chosen by a connection-type byte, posting the resulting text to an Android Handler
 * as SIMSOCK_DATA messages. One of start, start_sync or start_run binds the ServerSocket and
 * blocks on accept, then hands the accepted socket to run or run_run while holding a shared lock.
 * Those methods build the streams and loop while mConnected is true. mSocket, the streams and
 * mConnected are shared instance state: sendString and sendString5G write through the output
 * stream that run or run_run created, and closeSocket ends the loops by clearing the flag and
 * closing the sockets. packetParsing5G and packetParsing5G_B turn buffered bytes into the posted
 * strings.
 */
package soltetec.viavi.com.eagleeye.legacy.Connect.socket;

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

import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

/**
 * Extends Thread, but run is called directly by the start methods rather than through
 * Thread.start. Because start is overridden, calling start on an instance launches the accept loop
 * instead of a thread that executes run.
 */
public class SocketServerService extends Thread {

    private String TAG = "EAGLEEYE_" + SocketServerService.class.getSimpleName();

    /**
     * Connection-type bytes. mConType picks the read mode in run and run_run, and sendString
     * writes its type argument at offset 2 of each outgoing frame. Types that neither switch
     * handles fall to default, so the method returns without reading.
     */
    public static final byte CONNECTION_TYPE_REQ_SETUP_SPEC = (byte) 0x82;
    public static final byte CONNECTION_TYPE_UP_SETUP_SPEC = (byte) 0x81;
    public static final byte CONNECTION_TYPE_REQ_CMD = (byte) 0x61;
    public static final byte CONNECTION_TYPE_REQ_EQUIP_CHECK = (byte) 0x50;
    public static final byte CONNECTION_TYPE_REQ_TRACE_DATA = (byte) 0x83;
    public static final byte CONNECTION_TYPE_REQ_LOGGING_START = (byte) 0x84;
    public static final byte CONNECTION_TYPE_REQ_LOGGING_STOP = (byte) 0x85;
    public static final byte CONNECTION_TYPE_LIVE_FEED_START = (byte) 0xC1;
    public static final byte CONNECTION_TYPE_LIVE_FEED_SPEC = (byte) 0xC2;
    public static final byte CONNECTION_TYPE_HEARTBEAT = (byte) 0x8C;

    /**
     * The accepted client connection. In start it is replaced on every accept.
     */
    private Socket mSocket;
    private DataInputStream buffRecv;
    private DataOutputStream buffSend;
    /**
     * Buffered byte stream over the socket input. The trace, setup-spec and run_run live-feed
     * modes read from it directly.
     */
    private BufferedInputStream buffInputStream;
    private ObjectInputStream objInputStream;
    /**
     * Line reader built by run over buffInputStream. Because they share one buffer, a given
     * connection should be read through only one of the two.
     */
    private BufferedReader buffReader;

    /**
     * Stays null in the port constructor until a start method binds it.
     */
    private ServerSocket server = null;
    private String mAddr = null;
    private int mPort = 56789;
    /**
     * Loop condition for every read loop. It is set by run or start_run and cleared by closeSocket
     * or setConnected(false). Loops test it only between reads, so a blocked read is not
     * interrupted by clearing it.
     */
    private boolean mConnected = false;

    /**
     * Set only by the three-argument constructor. makeMessage calls it for every notification.
     */
    private Handler mHandler = null;
    private byte mConType;

    /**
     * 1 MiB receive buffer, requested on the ServerSocket before accept so the accepted socket
     * uses it.
     */
    private final int TCP_BUFFER_SIZE = 1024 * 1024;

    private boolean isLiveFeedOn = false;

    private ArrayList<Thread> clist;

    private Thread thread = null;
    private Boolean loop;

    private AsyncTask SockServiceTask;

    /**
     * Held by the start methods around run and run_run, so at most one of those read loops runs at
     * a time across this instance's start paths.
     */
    private final Object lock = new Object();

    /**
     * Binds port 9999 immediately. It leaves the handler, type and port fields at their defaults,
     * and a bind failure is only logged, leaving server null.
     */
    public SocketServerService() {
        try {
            server = new ServerSocket(9999);
            Log.d(TAG, "Server Start!");
            clist = new ArrayList<Thread>();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Stores the settings without binding anything. The ServerSocket is created later by one of
     * the start methods.
     */
    public SocketServerService(int port, Handler handler, byte connectionType) throws IOException {
        mPort = port;
        mHandler = handler;
        mConType = connectionType;
        server = null;
    }

    /**
     * Sends type.ordinal() as message.what and data as message.obj. The Handler delivers the
     * message on its own looper thread, so receivers must map what back to MessageType ordinals.
     */
    private void makeMessage(EagleeyeUtils.MessageType type, Object data) {
        Message message = Message.obtain();
        message.what = type.ordinal();
        message.obj = data;
        mHandler.sendMessage(message);
    }

    /**
     * Accept loop on a new thread. Each client is processed synchronously by run, so the next
     * accept happens only after that client's read loop has ended.
     */
    public void start() {
        int nPort = mPort;
        mSocket = null;
        new Thread() {
            public void run() {
                try {
                    server = new ServerSocket(nPort);
                    server.setReceiveBufferSize(TCP_BUFFER_SIZE);

                    Log.d(TAG, "Creating socket server : waiting accept! = " + server);
                    // The loop has no exit condition of its own. It ends only when an exception
                    // escapes, for example when closeSocket closes the server during accept.
                    while(true){
                        Log.d(TAG, "socket server status = " + server);
                        mSocket = server.accept();

                        Log.d(TAG, "socket server status = " + mSocket);
                        if(mSocket != null){
                            mSocket.getInetAddress();

                            synchronized (lock){
                                // Qualified call: a bare run() here would resolve to the anonymous
                                // Thread's own run and re-enter this accept loop.
                                SocketServerService.this.run();
                            }
                        }

                        Log.d(TAG, "socket server status = " + server);
                    }
                } catch (Exception e) {
                    // A bind failure or a closed server ends the loop and the thread. Only the
                    // message is logged.
                    Log.e(TAG, "socket server = " + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Same binding as start, but it serves a single client: after the first successful accept it
     * runs that connection and the task ends.
     */
    public void start_sync() {
        final int nPort = mPort;
        mSocket = null;
        // THREAD_POOL_EXECUTOR keeps this long blocking task from sitting in the serial AsyncTask
        // queue and holding up other tasks.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    server = new ServerSocket(nPort);
                    server.setReceiveBufferSize(TCP_BUFFER_SIZE);

                    Log.d(TAG, "Creating socket server  : waiting accept!");
                    Log.d(TAG, "socket server bef -> server status " + String.valueOf(server));
                    try {
                        // The loop ends after the first accept that returns. An accept failure is
                        // logged here and control still reaches run.
                        while(true){
                            Log.d(TAG, "socket server waiting!! = " + String.valueOf(mSocket));
                            mSocket = server.accept();
                            Log.d(TAG, "socket server waiting2222!! = " + String.valueOf(mSocket));
                            if(mSocket != null){
                                break;
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "socket server I/O error: " + e.getMessage());
                    }
                    Log.d(TAG, "socket server aft -> mSocket status " + String.valueOf(mSocket));
                    // run returns at once if the accept failed and mSocket is still null. The bare
                    // run() resolves to this class because AsyncTask has no run method.
                    synchronized (lock){
                        run();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "socket server I/O error: " + e.getMessage());
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    }


    /**
     * Binds, accepts and reads on the calling thread, because the Runnable is invoked directly.
     * The caller is blocked until the run_run loop ends.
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
                    // run_run does not set this flag itself, and its loops would exit immediately
                    // if it were still false.
                    mConnected = true;

                    synchronized (lock){
                        run_run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Direct invocation, not a new thread.
        runnable.run();
    }

    /**
     * Variant of run that reads through a DataInputStream and does not post SIMSOCK_CONNECTED. Its
     * caller must already have set mConnected.
     */
    public void run_run() {
        Log.d(TAG, "socket server run_run method");
        if (mSocket == null)
            return;

        try {
            buffSend = new DataOutputStream(mSocket.getOutputStream());
            buffInputStream = new BufferedInputStream(mSocket.getInputStream());
            buffRecv = new DataInputStream(buffInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "server thread loop started");

        // Live feed handled as raw bytes: chunks go into a ring buffer, and each '#' in a chunk
        // marks the end of the text to post.
        if (mConType == CONNECTION_TYPE_LIVE_FEED_START) {
            isLiveFeedOn = true;

            int ac;
            String resData = "";

            int totalData = 0;
            RingBufferFillCount<Byte> ringBuf = new RingBufferFillCount<Byte>(1024 * 320);

            while (mConnected) {
                try {
                    // Reads up to 200 KiB per call. ac is the number of bytes actually received in
                    // this chunk.
                    byte[] datas = new byte[1024 * 200];
                    ac = buffInputStream.read(datas, 0, datas.length);
                    Log.d(TAG, "socket server read ac = " + ac);

                    // At end of stream resData is empty, because it is cleared after every post,
                    // so the final message carries an empty string.
                    if(ac == -1){
                        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, resData);
                    }
                    if(ac == -1){
                        break;
                    }

                    // Only the first '#' in the chunk is found. A '#' at index 0 leaves idxx at 0,
                    // the same result as no '#', so that chunk triggers no post.
                    int idxx = 0;
                    for (int i = 0; i < ac; i++) {
                        if (datas[i] == 0x23) {//#(0x23)
                            idxx = i;
                            break;
                        }
                    }

                    ringBuf.put(EagleeyeConvert.toObjects(datas), ac);
                    totalData += ac;

                    if(idxx != 0){
                        Byte[] dd = new Byte[datas.length];
                        // count covers all earlier buffered bytes plus the part of this chunk
                        // before '#'. Example: 1000 bytes buffered and a 500-byte chunk with '#'
                        // at 100 gives totalData 1500 and count 1100.
                        int count = totalData - ac + idxx;
                        ringBuf.take(dd, count);

                        Log.d(TAG, "(live)received status : index = "+idxx+" / "+count+" / "+ totalData);

                        resData = packetParsing5G_B(dd, count);
                        // The '#' stays in the ring buffer as the first byte of the next message,
                        // so it is stripped here from that next message's text.
                        resData = resData.replaceAll("#", "");

                        // Continuing the example, 400 bytes remain: the '#' and the 399 bytes
                        // after it.
                        totalData = totalData - count;

                        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, resData);

                        resData ="";
                    }

                }catch (IOException e){
                    Log.e(TAG, e.toString());
                    break;
                }catch (ArrayIndexOutOfBoundsException e){
                    Log.e(TAG, e.toString());
                    // Drops all buffered bytes and keeps reading.
                    ringBuf.reset();
                }
            }

        }else{

            switch (mConType) {
                // Line mode: lines are concatenated without separators, and a line containing '#'
                // closes a trace, which is posted.
                case CONNECTION_TYPE_REQ_LOGGING_START: {
                    isLiveFeedOn = true;

                    int idx = 0;
                    // set when a line with '#' completes a trace
                    int sendFlag = 0;

                    String resAll = "";
                    String resStr = "";
                    String resData = "";

                    try {
                        while (mConnected) {
                            try{
                                // DataInputStream.readLine converts each byte to a char with no
                                // charset decoding. A null result or any read error ends the loop.
                                resData = buffRecv.readLine();
                                if (resData == null) {
                                    break;
                                }
                            }catch (Exception e){
                                break;
                            }

                            if (resData.equals("{")) {
                                idx = 1;
                            }

                            if(idx != 0){
                                int startpos = resData.indexOf("{");
                                int endpos = resData.indexOf("}");
                                int pp = resData.indexOf("#");
                            }


                            boolean chkSt = resData.contains("information");
                            if(resData.equals("    ]")){
                                sendFlag = 0;
                            }

                            Log.d(TAG, "received status = "+resData.indexOf("#")+" / "+resData.length());

                            // Example: lines "a", "b", "c#" post "abc#". The '#' line is kept in
                            // the posted text.
                            if(resData.contains("#")){
                                Log.d(TAG, "Socket Server recv msg = " + resData);
                                // A lone "#{" line adds nothing, because the reset below already
                                // starts the next trace with "{".
                                if(resData.equals("#{")){
                                    resStr = resStr + "";
                                }else{
                                    resStr = resStr + resData;
                                }

                                sendFlag = 1;
                            }else{
                                resAll = resAll + resData;
                                resStr = resStr + resData;
                            }

                            if(sendFlag != 0){
                                Log.d(TAG, "##[socket]### Received Trace from Socket = "+resStr.length());

                                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, resStr);

                                // Each trace after the first starts with "{". The first trace
                                // starts empty.
                                resStr ="{";
                                sendFlag = 0;
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    break;
                }
                // Byte mode: chunks accumulate in a fixed 320000-byte buffer, and completed traces
                // are cut at '#'.
                case CONNECTION_TYPE_REQ_TRACE_DATA: {
                    isLiveFeedOn = true;

                    byte[] TCPBuffer = new byte[320000];
                    int ac;
                    String resData = "";

                    int totalData = 0;
                    int resStatus = 0;

                    while (mConnected) {
                        try {
                            byte[] datas = new byte[1024 * 100];
                            ac = buffInputStream.read(datas, 0, datas.length);
                            if(ac == -1){
                                Log.d(TAG, "<BREAK> ac == -1");
                                break;
                            }
                            if(ac == -1) continue;

                            int idxx = 0;
                            for (int i = 0; i < ac; i++) {
                                if (datas[i] == 0x23) {//#(0x23)
                                    idxx = i;
                                    break;
                                }
                            }
                            // If a chunk would overflow the buffer, all buffered bytes are
                            // discarded and the chunk is stored from offset 0.
                            if (totalData + ac > TCPBuffer.length) {
                                Log.e(TAG, "trace buffer full : " + totalData + " / " + ac);
                                totalData = 0;
                            }
                            System.arraycopy(datas, 0, TCPBuffer, totalData, ac);
                            totalData = totalData + ac;

                            Log.d(TAG, " # index = "+idxx+" / "+ac+" / "+ totalData);

                            // A chunk that does not start with '{' but ends with '#' posts the
                            // whole buffer, including that final '#', and empties it.
                            if( datas[0] != 0x7b && datas[ac-1] == 0x23){
                                resData = packetParsing5G(TCPBuffer, totalData);
                                totalData = 0;
                                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, resData);

                                Log.d(TAG, "received status : ac = "+ac+" / "+(int)TCPBuffer[ac]);

                            }else{

                                // Otherwise a trace is cut only when this chunk holds a '#' past
                                // index 0.
                                if(idxx != 0){
                                    int idxTCP = 0;
                                    // The scan does not stop at the first match, so idxTCP ends on
                                    // the last '#' in the buffer.
                                    for (int i = 0; i < totalData; i++) {
                                        if (TCPBuffer[i] == 0x23) {//#(0x23)
                                            idxTCP = i;
                                            Log.d(TAG, "index RECEIVED >> last_ac = "+totalData+" / idxx = "+idxTCP);
                                        }
                                    }

                                    // A cut happens only when the buffer starts with '{'. The
                                    // posted text is the idxTCP bytes before the '#', with the '#'
                                    // excluded.
                                    if( TCPBuffer[0] == 0x7b && TCPBuffer[idxTCP] == 0x23){
                                        Log.d(TAG, "index RECEIVED >> ac = "+ac+" / idxx = "+idxTCP);
                                        resData = packetParsing5G(TCPBuffer, idxTCP);
                                        // Example: totalData 900 with the last '#' at 600 posts
                                        // bytes 0–599, then moves the 299 bytes after the '#' to
                                        // the front.
                                        int remain = totalData - (idxTCP + 1);
                                        System.arraycopy(TCPBuffer, idxTCP + 1, TCPBuffer, 0, remain);
                                        totalData = remain;
                                        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, resData);

                                        Log.d(TAG, "received status : ac = "+ac+" / "+(int)TCPBuffer[ac]);
                                    }
                                }

                            }
                        } catch (IOException e) {
                            Log.e(TAG, e.toString());
                            break;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Log.e(TAG, e.toString());
                            resStatus ++;
                            // resStatus is never reset, so the buffer is cleared only when the
                            // tenth index error occurs.
                            if(resStatus == 10){
                                for (int i = 0; i < 320000; i++) {
                                    TCPBuffer[i] = 0;
                                }
                                totalData = 0;
                            }
                        }
                    }
                    break;
                }
                // Request/response mode: frames are appended until one closing frame arrives, and
                // then the loop ends.
                case CONNECTION_TYPE_REQ_SETUP_SPEC: {
                    int ac;
                    String resData = "";
                    while (mConnected) {
                        try {
                            byte[] datas = new byte[1024 * 100];
                            ac = buffRecv.read(datas, 0, datas.length);

                            // Each read is treated as one frame. Its text from offset 5 up to the
                            // last two bytes is appended, dropping the 5-byte header and the two
                            // trailing bytes that, in sendString's layout, hold the checksum and
                            // 0x7E. Bytes are decoded with the platform default charset.
                            String rcvData = new String(datas, 0, ac);
                            if(ac == -1){
                                Log.d(TAG, "~~! <BREAK> ac == -1");
                                break;
                            }
                            //--<CHECK_SUM=UNITY>--
                            resData = resData + rcvData.substring(5, ac-2);
                            // The response is complete when byte 3 is one more than byte 4 (for
                            // example 0x01 and 0x00, as sendString writes them) and the frame ends
                            // with 0x7E.
                            if(datas[3] == datas[4]+1){
                                if(datas[ac-1] == 0x7e){//~
                                    Log.d(TAG, "<res_data> "+ resData);
                                    makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, resData);
                                    // Only one complete response is posted per connection.
                                    break;
                                }
                            }

                            Log.d(TAG, "RECEIVED >> ac = " + 0);
                            Log.d(TAG, "## DATA >> " + resData);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;

                }
            }
    }

    /**
     * Builds the streams, marks the connection live, posts SIMSOCK_CONNECTED with an empty string,
     * and then reads in the mode chosen by mConType.
     */
    public void run() {

        Log.d(TAG, "socket server run method");
        if (mSocket == null)
            return;

        try {
            buffSend = new DataOutputStream(mSocket.getOutputStream());
            buffInputStream = new BufferedInputStream(mSocket.getInputStream());
            // The reader wraps the same buffered stream that the byte modes read from.
            buffReader = new BufferedReader(new InputStreamReader(buffInputStream));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Must be set before the loops below, which test it first.
        mConnected = true;
        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_CONNECTED, "");       /* Socket Connect */

        Log.d(TAG, "server thread loop started");

        // Live feed in line mode: text accumulates until a line containing '#' arrives.
        if (mConType == CONNECTION_TYPE_LIVE_FEED_START
                || mConType == CONNECTION_TYPE_LIVE_FEED_SPEC) {
            isLiveFeedOn = true;

            String resStr = "";
            String resData = "";

            RingBufferFillCount<Byte> ringBuf = new RingBufferFillCount<Byte>(1024 * 400);
            RingBufferFillCount<String> ringBufStr = new RingBufferFillCount<String>(1024 * 400);

            while (mConnected) {
                try {
                    resData = buffReader.readLine();
                    if (resData == null) {
                        break;
                    }
                    if (resData != null) {
                        // The '#' line itself is not included. Example: lines "{", "a", "#" post
                        // "{a". After that, the buffer restarts as "{".
                        if (resData.contains("#")) {
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, resStr);

                            resStr = "{";
                        } else {
                            // readLine strips line terminators, and none are re-added, so the
                            // posted text has no line breaks.
                            resStr = resStr + resData;
                            resData.length();
                        }
                    }

                }catch (IOException e){
                    Log.e(TAG, e.toString());
                    Log.d(TAG, "socket server rcv exception :" + e.getMessage());
                    break;
                }catch (ArrayIndexOutOfBoundsException e){
                    Log.e(TAG, e.toString());
                    // This reset is the only use of either ring buffer in this mode.
                    ringBuf.reset();
                }
            }
            Log.d(TAG, "socket server live feed stopped!" );
        }else{
            switch (mConType) {
                case CONNECTION_TYPE_REQ_SETUP_SPEC: {
                    int ac;
                    String resData = "";
                    while (mConnected) {
                        try {
                            byte[] datas = new byte[1024 * 100];
                            // Here the frame is read from the buffered byte stream, while run_run
                            // reads it through buffRecv. The framing rules are the same as in
                            // run_run.
                            ac = buffInputStream.read(datas, 0, datas.length);

                            String rcvData = new String(datas, 0, ac);
                            if(ac == -1){
                                Log.d(TAG, "~~! <BREAK> ac == -1");
                                break;
                            }
                            //--<CHECK_SUM=UNITY>--
                            resData = resData + rcvData.substring(5, ac-2);
                            if(datas[3] == datas[4]+1){
                                if(datas[ac-1] == 0x7e){//~
                                    Log.d(TAG, "<res_data> "+ resData);
                                    makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, resData);
                                    break;
                                }
                            }

                            Log.d(TAG, "RECEIVED >> ac = " + 0);
                            Log.d(TAG, "## DATA >> " + resData);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                            break;
                        }
                    }
                    break;
                }
                // Same trace cutting as in run_run, with a 560000-byte buffer and reads of up to
                // 200 KiB.
                case CONNECTION_TYPE_REQ_TRACE_DATA: {
                    isLiveFeedOn = true;

                    byte[] TCPBuffer = new byte[560000];
                    int ac;
                    String resData = "";

                    int totalData = 0;
                    int resStatus = 0;

                    while (mConnected) {
                        try {
                            byte[] datas = new byte[1024 * 200];
                            ac = buffInputStream.read(datas, 0, datas.length);
                            if(ac == -1){
                                Log.d(TAG, "<BREAK> ac == -1");
                                break;
                            }
                            if(ac == -1) continue;

                            int idxx = 0;
                            for (int i = 0; i < ac; i++) {
                                if (datas[i] == 0x23) {//#(0x23)
                                    idxx = i;
                                    break;
                                }
                            }
                            // On overflow, the buffered bytes are dropped and the chunk is stored
                            // from the start.
                            if (totalData + ac > TCPBuffer.length) {
                                Log.e(TAG, "trace buffer full : " + totalData + " / " + ac);
                                totalData = 0;
                            }
                            System.arraycopy(datas, 0, TCPBuffer, totalData, ac);
                            totalData = totalData + ac;

                            Log.d(TAG, " # index = "+idxx+" / "+ac+" / "+ totalData);

                            // Whole-buffer post, including the trailing '#'.
                            if( datas[0] != 0x7b && datas[ac-1] == 0x23){
                                resData = packetParsing5G(TCPBuffer, totalData);
                                totalData = 0;
                                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, resData);

                                Log.d(TAG, "received status : ac = "+ac+" / "+(int)TCPBuffer[ac]);

                            }else{

                                if(idxx != 0){
                                    int idxTCP = 0;
                                    // Finds the last '#' in the buffer, not the first.
                                    for (int i = 0; i < totalData; i++) {
                                        if (TCPBuffer[i] == 0x23) {//#(0x23)
                                            idxTCP = i;
                                            Log.d(TAG, "index RECEIVED >> last_ac = "+totalData+" / idxx = "+idxTCP);
                                        }
                                    }

                                    if( TCPBuffer[0] == 0x7b && TCPBuffer[idxTCP] == 0x23){
                                        Log.d(TAG, "index RECEIVED >> ac = "+ac+" / idxx = "+idxTCP);
                                        resData = packetParsing5G(TCPBuffer, idxTCP);
                                        // Moves the bytes after the '#' to the front so the next
                                        // trace continues from offset 0.
                                        int remain = totalData - (idxTCP + 1);
                                        System.arraycopy(TCPBuffer, idxTCP + 1, TCPBuffer, 0, remain);
                                        totalData = remain;
                                        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, resData);

                                        Log.d(TAG, "received status : ac = "+ac+" / "+(int)TCPBuffer[ac]);
                                    }
                                }

                            }
                        } catch (IOException e) {
                            Log.e(TAG, e.toString());
                            break;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Log.e(TAG, e.toString());
                            resStatus ++;
                            // The counter is never reset, so the buffer is wiped only once, on the
                            // tenth index error.
                            if(resStatus == 10){
                                for (int i = 0; i < 560000; i++) {
                                    TCPBuffer[i] = 0;
                                }
                                totalData = 0;
                            }
                        }
                    }
                    break;
                }
                // Same line accumulation as run_run's logging mode, read through the
                // BufferedReader instead.
                case CONNECTION_TYPE_REQ_LOGGING_START: {
                    isLiveFeedOn = true;

                    int idx = 0;
                    // set when a line with '#' completes a trace
                    int sendFlag = 0;

                    String resAll = "";
                    String resStr = "";
                    String resData = "";

                    try {
                        while (mConnected) {
                            try{
                                // A null line or any read exception ends the loop.
                                resData = buffReader.readLine();
                                if (resData == null) {
                                    break;
                                }
                            }catch (Exception e){
                                break;
                            }

                            if (resData.equals("{")) {
                                idx = 1;
                            }

                            if(idx != 0){
                                int startpos = resData.indexOf("{");
                                int endpos = resData.indexOf("}");
                                int pp = resData.indexOf("#");
                            }


                            boolean chkSt = resData.contains("information");
                            if(resData.equals("    ]")){
                                sendFlag = 0;
                            }

                            Log.d(TAG, "received status = "+resData.indexOf("#")+" / "+resData.length());

                            // A line containing '#' is appended, unless it is exactly "#{", and
                            // then closes the trace.
                            if(resData.contains("#")){
                                Log.d(TAG, "Socket Server recv msg = " + resData);
                                if(resData.equals("#{")){
                                    resStr = resStr + "";
                                }else{
                                    resStr = resStr + resData;
                                }

                                sendFlag = 1;
                            }else{
                                resAll = resAll + resData;
                                resStr = resStr + resData;
                            }

                            if(sendFlag != 0){
                                Log.d(TAG, "##[socket]### Received Trace from Socket = "+resStr.length());

                                // The trace is posted with line terminators removed.
                                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, resStr);

                                resStr ="{";
                                sendFlag = 0;
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    break;
                }
                default:
                    break;

            }
        }

        Log.d(TAG, "~~! server socket_thread loop terminated >> = "+mConType);
    }

    /**
     * Synchronized on this instance. The read loops read the field directly.
     */
    public synchronized boolean isConnected() {
        return mConnected;
    }

    /**
     * Clearing the flag stops a loop only after its current blocking read returns.
     */
    public synchronized void setConnected(boolean flag) {
        mConnected = flag;
    }

    /**
     * Extracts the payload of a frame in sendString's layout. On 0x7f it skips five header bytes
     * and starts copying, and it stops copying at the byte just before 0x7e, which leaves out the
     * checksum.
     */
    public String packetParsing(byte[] data, int length) {
        int i = 0;
        int jj = 0;
        boolean bComplete = false;
        byte[] byRet = new byte[length];

        while (true) {
            // The 5-byte jump passes over 0x7f, 'C', the type byte and the two count bytes.
            if (data[i] == 0x7f) {//0x7f --> packet START 
                i = i + 5;
                bComplete = true;
            }

            // Looks one byte ahead so the checksum byte right before 0x7e is not copied.
            if (data[i + 1] == 0x7e) {//7e   --> packet END
                bComplete = false;
            }

            if (bComplete == true) {
                byRet[jj] = data[i];
                jj++;
            }
            i++;
            if (i == length) {
                // stripChar removes 0x7d escape bytes, and the string is then built from the first
                // jj bytes of its result.
                String stringTest = new String(stripChar(byRet, jj), 0, jj);
                return stringTest;
            }
        }
    }

    /**
     * Copies the first length bytes and decodes them with the platform default charset. length
     * must be at least 1, because with 0 the first store overruns the empty array.
     */
    public String packetParsing5G(byte[] data, int length) {
        int i = 0;
        int jj = 0;
        byte[] byRet = new byte[length];

        while (true) {
            byRet[jj] = data[i];
            jj++;

            i++;
            if (i == length) {
                String stringTest = new String(byRet, 0, jj);
                return stringTest;
            }
        }
    }

    /**
     * Boxed-Byte version of packetParsing5G.
     */
    public String packetParsing5G_B(Byte[] data, int length) {
        int i = 0;
        int jj = 0;
        byte[] byRet = new byte[length];
        String stringTest = "";

        try {
            while (true) {
                byRet[jj] = data[i];
                jj++;

                i++;
                if (i == length) {
                    stringTest = new String(byRet, 0, jj);
                    break;
                }
            }
        }catch (Exception e){
            // Any exception, such as unboxing a null element or a length of 0, is logged here, and
            // the method then returns the empty string.
            Log.d(TAG, "packetParsing5G_B error = " + e.getMessage());
        }

        return stringTest;
    }

    /**
     * Concatenates 8 binary digits for each of the first length elements. Example: 0x41 then 0x0F
     * gives "0100000100001111".
     */
    public String packetParsing5G_Hex(Byte[] data, int length) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < length; i++) {
            buffer.append(byteToBinaryString(data[i]));
        }
        // string of bits
        return buffer.toString();
    }

    /**
     * Writes bits most significant first. Example: (byte)0x85 gives "10000101". Sign extension
     * from the shift does not matter, because only bits 0–7 are tested.
     */
    public static String byteToBinaryString(byte b) {
        StringBuilder sb = new StringBuilder("00000000");
        for (int bit = 0; bit < 8; bit++) {
            // Bit n goes to character 7 − n.
            if (((b >> bit) & 1) > 0) {
                sb.setCharAt(7 - bit, '1');
            }
        }
        return sb.toString();
    }

    /**
     * Ends a session: clears the flag and closes the streams, the client socket and the server.
     * The first exception skips the remaining closes and is only logged.
     */
    public void closeSocket() {
        // Cleared first, so loops stop at their next check. Closing the socket below makes a
        // blocked read fail or return −1.
        mConnected = false;

        try {
            Log.d(TAG, "~~! server socket loop terminated >> = "+mConType);

            if (buffRecv != null) {
                buffRecv.close();
                buffRecv = null;
            }
            if (buffSend != null) {
                buffSend.close();
                buffSend = null;
            }
            if (mSocket != null){
                mSocket.close();
            }
            mSocket = null;
            // Closing the server makes an accept that is waiting in start throw, which ends that
            // thread.
            server.close();
            server = null;
        } catch (Exception e) {
            Log.d(TAG, "socket SocketServerService closeSocket error :" + e.getMessage());
        }
    }

    /**
     * Copies bytes while removing each 0x7d escape and adding 0x20 to the byte that follows it.
     * Example: 7d 5e becomes 7e. The result is a fixed 100000-byte array.
     */
    private byte[] stripChar(byte[] orign, int orign_len) {
        byte[] ret = new byte[100000];

        ret[0] = orign[0];
        for (int i = 1, j = 1; i < orign_len; i++) {
            if (orign[i] != 0x7d) {
                ret[j++] = orign[i];
            } else {
                // The following byte is changed in the source array, so it is copied in its
                // adjusted form on the next iteration.
                orign[i + 1] += 0x20;
            }
        }
        return ret;
    }

    /**
     * Builds a frame: 0x7f, 'C', the type argument (which shadows the field), 0x01, 0x00, the data
     * bytes plus 0x0D if there is any data, a checksum, and 0x7E. The frame is written on a new
     * thread per call, so two quick calls may reach the socket in either order.
     */
    public void sendString(final byte mConType, final String data) {
        Log.d(TAG, "~~! sendString mConType = "+mConType);
        Log.d(TAG, "@#@# sendString mData = " + data);
        new Thread(){
            public void run() {
                int length = data != null ? data.length() : 0;
                // 5 header bytes + data + CR + checksum + 0x7E is length + 8. The ninth slot is
                // spare room for checksum stuffing, and the whole array is written, so unused
                // slots go out as zero bytes.
                byte[] mOffBuff = new byte[length + 9];
                mOffBuff[0] = 0x7f;
                mOffBuff[1] = 'C';
                mOffBuff[2] = mConType;
                mOffBuff[3] = 0x01;
                mOffBuff[4] = 0;
                int idx = 5;
                if (length > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        // Each char is cut to its low 8 bits.
                        mOffBuff[idx++] = (byte) data.charAt(i);
                    }
                    mOffBuff[idx] = 0x0D;
                    idx++;
                }
                byte cksum = 0;
                // The sum skips the 0x7f start byte and wraps within a byte. Example: type 0x61
                // and data "A" give 0x43 + 0x61 + 0x01 + 0x00 + 0x41 + 0x0D = 0xF3.
                for (int i = 1; i < idx; i++)
                    cksum += mOffBuff[i];
                mOffBuff[idx++] = cksum;
                mOffBuff[idx] = 0x7E;

                Log.d(TAG, "checksum = " + cksum);

                //-- Check Sum Stuffing --
                if (cksum == 0x7d || cksum == 0x7e || cksum == 0x7f) {
                    // A checksum equal to a frame marker (0x7d, 0x7e or 0x7f) is replaced by 0x05,
                    // and a new sum that includes the 0x05 is appended. Example: 0x7e becomes
                    // 0x05, then 0x83, then 0x7E.
                    mOffBuff[idx - 1] = 0x05;    // check sum stuffing byte
                    byte new_cksum = 0;
                    for (int i = 1; i < idx; i++) {
                        new_cksum += mOffBuff[i];
                    }
                    // This overwrites the earlier 0x7E and uses the spare ninth slot for the new
                    // end marker.
                    mOffBuff[idx++] = new_cksum;
                    mOffBuff[idx] = 0x7E;

                    Log.d(TAG, "new_checksum = " + new_cksum);
                }

                try {
                    // buffSend is set only by run or run_run, so a call made before a client
                    // connects throws here and is only logged.
                    buffSend.write(mOffBuff);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }.start();
    }

    /**
     * Sends the text as one unframed line ending in CR LF. With null or empty data, the two-byte
     * array is sent as two zero bytes.
     */
    public void sendString5G(final String data) {
        Log.d(TAG, "~~! sendString mConType = "+mConType);
        Log.d(TAG, "@#@# sendString mData = " + data);
        new Thread() {
            public void run() {
                int length = data != null ? data.length() : 0;
                // Length plus CR and LF.
                byte[] mOffBuff = new byte[length + 2];

                int idx = 0;
                if (length > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        mOffBuff[idx++] = (byte) data.charAt(i);
                    }

                    mOffBuff[idx++] = 0x0D;
                    mOffBuff[idx++] = 0x0A;
                }

                try {
                    // Like sendString, the write happens on a new thread and failures are only
                    // logged.
                    buffSend.write(mOffBuff);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }.start();
    }

    /**
     * Each byte becomes two lowercase hex digits and a space. Example: {0x0A, (byte)0xFF} gives
     * "0a ff " with a trailing space.
     */
    public static String byteArrayToHexString(byte[] bytes){// bytes 배열을 16진수 문자열로 변환
        StringBuilder sb = new StringBuilder();
        int v;
        for(byte b : bytes) {
            v = b & 0xFF;          // byte to int로 변환
            if(v < 16) sb.append(0);  // 10진수가 16이하인 경우 16진수로 0 -> 0x0으로 표시되는데, 1자리로 나오는것을 방지하고자 0을 한번 append
            sb.append(Integer.toHexString(v));
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Builds uppercase hex digits from the least significant digit up. Example: 255 gives 'F' and
     * then 'F', so "FF". An input of 0 returns the empty string.
     */
    public String DecToHex(int decimal) {
        char[] HEX_DIGITS = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        String temp = "";

        while ( decimal != 0)
        {
            temp = HEX_DIGITS[decimal % 16] + temp;
            decimal /= 16;
        }
        return temp;
    }
}
