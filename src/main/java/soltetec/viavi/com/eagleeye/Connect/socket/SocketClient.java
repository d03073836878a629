/*
 * Runs one TCP connection to a device on its own thread and reports connection events and received
 * payloads to an Android Handler as Messages. The connection type byte passed to the constructor
 * picks how run() reads the stream: binary frames that start with 0x7F and end with 0x7E, or text
 * lines that carry spectrum and trace sections. sendString builds outgoing frames in the same
 * 0x7F…0x7E layout and writes them on short-lived threads through the output stream that run()
 * opens. Callers should start the thread and wait for SIMSOCK_CONNECTED before sending, because
 * buffSend stays null until then.
 */
package soltetec.viavi.com.eagleeye.Connect.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

/**
 * Each instance serves one connection mode for its whole life; after run() returns, the socket is
 * closed and the object is not reconnected.
 */
public class SocketClient extends Thread {

    private String TAG = "EAGLEEYE_SocketClient";

    /**
     * Created in connect(), used by run(), and set back to null by closeSocket().
     */
    private Socket mSocket;
    private String mAddr=null;
    private int mPort=66;
    /**
     * Loop condition for every receive mode; setConnected(false) only takes effect after the
     * blocking read in progress returns.
     */
    private boolean mConnected=false;
    private Handler mHandler = null;
    /**
     * Chooses the receive loop in run(); it is separate from the type byte that each sendString
     * call puts into its frame.
     */
    private byte mConType;
    private DataOutputStream buffSend;
    private DataInputStream buffRecv;

    /**
     * Keeps sendPacketAuto looping; closeSocket clears it.
     */
    private boolean sendpRunning = false;
    private boolean isRunning = false;

    /**
     * These values serve both as the mode selector in run() and as the third byte of a frame
     * header in sendString.
     */
    public static final byte CONNECTION_TYPE_HEARTBEAT = (byte)140; //0x8C
    public static final byte CONNECTION_TYPE_REQ_CMD = (byte)'a';
    public static final byte CONNECTION_TYPE_REQ_SETUP_SPEC = (byte)130; //0x82
    public static final byte CONNECTION_TYPE_UP_SETUP_SPEC = (byte)129; //0x81
    public static final byte CONNECTION_TYPE_REQ_TRACE_DATA = (byte)131; //0x83
    public static final byte CONNECTION_TYPE_REQ_EQUIP_CHECK = (byte)'P';
    //logging packet
    public static final byte CONNECTION_TYPE_REQ_LOGGING_START = (byte)132; //0x84
    public static final byte CONNECTION_TYPE_REQ_LOGGING_STOP = (byte)133; //0x85

    public SocketClient(String addr, int port, Handler handler, byte conType) {
        this.mAddr = addr;
        this.mPort = port;
        this.mHandler = handler;
        this.mConType = conType;
    }

    /**
     * Message.obtain reuses a pooled Message, and what carries the enum ordinal, so the receiver
     * must compare against ordinal() values; mHandler must not be null.
     */
    private void makeMessage(EagleeyeUtils.MessageType what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what.ordinal();
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Resolves the host, then waits at most 10000 ms for the TCP handshake; any failure, including
     * name lookup, is logged and reported only as false.
     */
    private boolean connect(String addr, int port) {
        boolean connectResult = true;
        try {
            Log.d(TAG, "socket connect");

            InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(addr), port);
            mSocket = new Socket();
            mSocket.connect(socketAddress, 10000); //10 second connexion timer

        } catch (Exception e) {
            connectResult = false;
            e.printStackTrace();
        }
        return connectResult;
    }

    @Override
    public void run() {

        int ac, last_ac = 0;
        String recvInput = "";
        byte[] src_b, dest_b;
        // On a failed connect the method returns before SIMSOCK_DISCONNECTED is sent, so the
        // handler receives neither a connected nor a disconnected event.
        if(!connect(mAddr, mPort)) {
            closeSocket();
            return;
        }

        if(mSocket == null) return;

        try {
            buffSend = new DataOutputStream(mSocket.getOutputStream());
            buffRecv = new DataInputStream(mSocket.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Set before the handler is notified, so a send triggered by SIMSOCK_CONNECTED finds the
        // streams ready.
        mConnected = true;
        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_CONNECTED, "");
        Log.d(TAG, "@#@# makeMessage(MessageType.SIMSOCK_CONNECTED,");

        Log.d(TAG, "socket_thread loop started");
        switch (mConType) {
            // A frame can arrive across several reads, so chunks are appended to dest_b until a
            // read ends with 0x7E; the whole buffer is then unpacked by packaetParsing and the
            // count is reset for the next frame.
            case SocketClient.CONNECTION_TYPE_REQ_TRACE_DATA: //command type 0x83
                dest_b = new byte[100000];
                while (mConnected) {
                    try {
                        src_b = new byte[100000];
                        ac = buffRecv.read(src_b, 0, src_b.length); //receive data
                        if (ac == -1) {
                            Log.d(TAG, "<BREAK> ac == -1");
                            break;
                        }
                        // Caps a frame at 100000 bytes: if the next chunk would overflow, the
                        // partial frame is dropped and the chunk starts a new one.
                        if (last_ac + ac > dest_b.length) {
                            Log.e(TAG, "receive buffer full, discarding " + last_ac + " bytes");
                            last_ac = 0;
                        }
                        System.arraycopy(src_b, 0, dest_b, last_ac, ac);
                        last_ac += ac;
                        if (src_b[ac - 1] == 0x7E) {
                            Log.d(TAG, "RECEIVED >> ac = " + ac);
                            String res_data = packaetParsing(dest_b, last_ac);
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                            last_ac = 0;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                        break;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                        last_ac = 0;
                    }
                }
                break;
            // Collects the payload of a multi-packet reply: each read drops the 5 header bytes and
            // the trailing checksum and 0x7E, and the loop ends after the packet whose header byte
            // 3 is one more than byte 4 (the 0x01, 0x00 pair that sendString writes) and whose
            // last byte is 0x7E.
            case SocketClient.CONNECTION_TYPE_REQ_SETUP_SPEC:
                String res_data = "";
                while (mConnected) {
                    try {
                        src_b = new byte[102400];
                        ac = buffRecv.read(src_b, 0, src_b.length); //receive data
                        String input_data = new String(src_b, 0, ac);

                        if (ac == -1) {
                            Log.d(TAG, "~~! <BREAK> ac == -1");
                            break;
                        }
                        res_data = res_data + input_data.substring(5, ac - 2);
                        if((src_b[3] == src_b[4] + 1) && (src_b[ac - 1] == 0x7E)) {
                            Log.d(TAG, "<res_data> " + res_data);
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                            break;
                        } else {
                            Log.d(TAG, "RECEIVED >> ac = " + last_ac);
                            Log.d(TAG, "## DATA >> " + res_data);
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                        break;
                    }
                }
                break;
            // Treats each read as exactly one frame and forwards its payload without checksum or
            // 0x7E; unlike the spectrum case it keeps listening until the stream ends or an error
            // occurs.
            case SocketClient.CONNECTION_TYPE_REQ_EQUIP_CHECK:   //receive data from server
                while (mConnected) {
                    try {
                        src_b = new byte[10240];
                        ac = buffRecv.read(src_b, 0, src_b.length); //receive data
                        String input = new String(src_b, 0, ac);

                        if (ac == -1) {
                            Log.d(TAG, "<BREAK> ac == -1");
                            break;
                        }
                        recvInput = input.substring(5, ac - 2);
                        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, recvInput);
                        Log.d(TAG, "RECEIVED >> ac = " + ac);
                        Log.d(TAG, "## DATA >> " + recvInput);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                        mConnected = false;
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        mConnected = false;
                        Log.e(TAG, e.toString());
                        break;
                    }
                }
                break;
            // Line-based mode: lines between <SpectrumCommon> and </SpectrumCommon> are reduced to
            // their tag text and sent as SIMSOCK_DATA_SPEC, and lines between <Trace> and </Trace>
            // are sent unchanged as SIMSOCK_DATA, both including their opening and closing tag
            // lines.
            case SocketClient.CONNECTION_TYPE_REQ_LOGGING_START:
                String res_data_spec = "", res_data_data = "";

                boolean isDatastarted = false, isSpecstarted = false;
                isRunning = true;
                try {
                    while (mConnected) {
                        String input_data_data;
                        try {
                            input_data_data = buffRecv.readLine();

                            if (input_data_data == null) {
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }

                        if (input_data_data.equals("<SpectrumCommon>")) {
                            isSpecstarted = true;
                        }

                        if (isSpecstarted) {
                            int startIndex = input_data_data.indexOf("<");
                            int stopIndex = input_data_data.indexOf(">");
                            String modiStr = "";

                            Log.d(TAG, "## startIndex = " + startIndex + " /  stopIndex = " + stopIndex);

                            // Keeps the span from the first '<' through the first '>'; for
                            // example, "ab<x>cd" becomes "<x>". If a '>' comes first, the text
                            // from '<' to the end is kept; if there is no '<', the text from the
                            // first 'V' is kept and prefixed with "<n". A line with '>' but
                            // neither '<' nor 'V' makes substring throw, and the outer catch then
                            // ends logging.
                            if (startIndex > stopIndex) {
                                stopIndex = input_data_data.length();
                                input_data_data = input_data_data.substring(startIndex, stopIndex);
                                Log.e(TAG, "#3# " + input_data_data);
                            } else if (startIndex == -1 && stopIndex != -1) {
                                startIndex = input_data_data.indexOf("V");
                                input_data_data = "<n" + input_data_data.substring(startIndex, stopIndex + 1);
                                Log.e(TAG, "#2# " + input_data_data);
                            } else if (startIndex == -1 && stopIndex == -1) {
                                Log.e(TAG, "#4# " + input_data_data);
                            } else {
                                input_data_data = input_data_data.substring(startIndex, stopIndex + 1);
                                Log.d(TAG, "#1# " + input_data_data);
                            }

                            // A '~' at index 0 is left alone. Otherwise seven characters are
                            // dropped, from one before the '~' to five after it, and every '}' is
                            // then removed.
                            if (input_data_data.indexOf("~") > 0) {
                                int index = input_data_data.indexOf("~");

                                for (int j = 0; j < input_data_data.length(); j++) {
                                    if (j < index - 1 || j > index + 5) {
                                        modiStr = modiStr + input_data_data.charAt(j);
                                    }
                                }
                                modiStr = modiStr.replace("}", "");
                                input_data_data = modiStr;
                                Log.e(TAG, "modiStr = " + modiStr);
                            }

                            // Lines of 10 characters or fewer are left out of the spectrum text;
                            // the tag lines are longer, so they are kept.
                            if (input_data_data.length() > 10) {
                                res_data_spec = res_data_spec + input_data_data + "\n";
                            }
                        }

                        if (input_data_data.equals("<Trace>")) {
                            isDatastarted = true;
                        }

                        if (isDatastarted) {
                            res_data_data = res_data_data + input_data_data + "\n";
                        }

                        if (input_data_data.equals("</SpectrumCommon>")) {
                            isSpecstarted = false;
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA_SPEC, res_data_spec);
                            res_data_spec = "";
                        }

                        if (input_data_data.equals("</Trace>")) {
                            isDatastarted = false;
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data_data);
                            res_data_data = "";
                        }
                    }
                } catch(Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
            default:
                break;
        }

        // Sent after any receive loop ends, including the default case that reads nothing, so the
        // handler always sees a disconnect once it has seen a connect.
        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DISCONNECTED, "");
        Log.d(TAG, "~~! socket_thread loop terminated >> = " + mConType);

        closeSocket();
        mConnected = false;
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    public synchronized void setConnected(boolean flag) {
        mConnected = flag;
    }

    /**
     * Walks the buffered frames. A 0x7F start byte skips i past the 5-byte header so copying
     * begins at the payload, and copying stops at the byte just before a 0x7E, which leaves out
     * the checksum. The escaped bytes are then folded back by stripChar, and len is reduced by one
     * for each 0x7D found after the first byte.
     */
    public String packaetParsing(byte b[], int length) {
        byte[] res_b = new byte[length];
        int j = 0, i = 0;
        boolean savedata = false;
        do {
            if(b[i] == 0x7F) {  // DATA 바로 전전의 값이 0x7F이면 시작, 다음의 값이 0x7E이면 종료.
                i += 5;
                savedata = true;
            }
            if(b[i+1] == 0x7E) savedata = false;

            if(savedata) {
                res_b[j++] = b[i];
            }
        } while(++i != length);
        byte[] stripped = stripChar(res_b, j);
        int len = j;
        for (int k = 1; k < j; k++) {
            if (res_b[k] == 0x7D) len--;
        }
        String res_str = new String(stripped, 0, len);
        return res_str;
    }

    /**
     * Undoes byte stuffing: each 0x7D is dropped and 0x20 is added in place to the byte after it,
     * so 0x7D 0x5E becomes 0x7E. The first byte is always copied, and the result is a fixed
     * 100000-byte array that the caller trims with its own length.
     */
    private byte[] stripChar(byte[] res_b, int cnt) {
        byte[] bytebuf = new byte[100000];
        int i, position=0;
        bytebuf[position++] = res_b[0];
        for(i = 1; i < cnt; i++) {
            switch(res_b[i]) {
                case 0x7D :
                    // escape byte: the following byte is restored by adding 0x20
                    res_b[i+1] += 0x20;
                    break;
                default:
                    bytebuf[position++] = res_b[i];
                    break;
            }
        }
        return bytebuf;
    }

    /**
     * Can be called from run() or from outside; flags are cleared even if closing a stream throws
     * first, because the catch only covers the remaining steps.
     */
    public void closeSocket() {
        try{
            Log.d(TAG, "~~! socket_thread loop terminated >> = " + mConType);
            if(mSocket != null) {
                if(buffRecv != null) buffRecv.close();
                if(buffSend != null) buffSend.close();
            }
            sendpRunning = false;
            mConnected = false;
            mSocket.close();
            mSocket = null;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // sends a heartbeat packet every 15 seconds
    class sendPacketAuto extends Thread {

        @Override
        public void run() {
            super.run();
            // Sleeps first, so the first heartbeat goes out 15 seconds after the loop starts;
            // clearing sendpRunning stops it only after the current sleep ends.
            while (sendpRunning) {
                try {
                    Thread.sleep(15000);
                    sendString(CONNECTION_TYPE_HEARTBEAT, null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // builds a 0x7F ... 0x7E framed packet with checksum and sends it on a separate thread
    public void sendString(final byte mConType, final String data) {
        Log.d(TAG, "~~! sendString mConType = " + mConType);
        Log.d(TAG, "@#@# sendString mData = " + data);

        new Thread() {
            public void run() {
                int position = 0, index=0, checksum_position;
                byte checksum = 0, new_checksum = 0;

                if(data != null) index = data.length();
                // Room for 5 header bytes, the data, 0x0D, the checksum and 0x7E, plus one spare
                // byte used when the checksum has to be adjusted.
                byte[] sndmsg = new byte[index + 9];
                sndmsg[position++] = 0x7F;
                sndmsg[position++] = (byte) 'C';  // 0x43
                sndmsg[position++] = mConType;
                sndmsg[position++] = 0x01;
                sndmsg[position++] = 0x00;

                if(index > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        // Only the low 8 bits of each char are sent, so text outside single-byte
                        // characters is truncated.
                        sndmsg[position++] = (byte) data.charAt(i);
                    }
                    sndmsg[position++] = (byte) 0x0D;
                }
                // The checksum is the wrapping byte sum of everything after 0x7F. For a heartbeat
                // with no data: 0x43 + 0x8C + 0x01 + 0x00 = 0xD0, and the frame is 7F 43 8C 01 00
                // D0 7E.
                for (int i = 1; i < position; i++) {
                    checksum += sndmsg[i];
                }
                checksum_position = position;
                sndmsg[position++] = checksum;
                sndmsg[position] = 0x7E;

                Log.d(TAG, "checksum = " + checksum);

                // A checksum equal to a framing or escape byte would be read as framing, so 0x05
                // takes its slot, a new sum including that 0x05 follows, and 0x7E moves one byte
                // later.
                if (checksum == 0x7E || checksum == 0x7D || checksum == 0x7F) {
                    sndmsg[checksum_position++] = 0x05;

                    for (int i = 1; i < checksum_position; i++) {
                        new_checksum += sndmsg[i];
                    }
                    sndmsg[checksum_position++] = new_checksum;
                    Log.d(TAG, "new_checksum = " + new_checksum);
                    sndmsg[checksum_position] = 0x7E;
                }
                try {
                    Log.d(TAG, byteArrayToHexString(sndmsg));
                    // In the normal case position points at the 0x7E, and in the adjusted case
                    // checksum_position points one byte further, so the larger index plus one is
                    // the frame length.
                    buffSend.write(sndmsg, 0, Math.max(position, checksum_position) + 1);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }.start();
    }

    /**
     * Writes two lowercase hex digits and a space for each byte, for example {0x7F, 0x05} gives
     * "7f 05 ".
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
     * Builds uppercase hex for a positive value by repeated division by 16, so 255 gives "FF"; 0
     * gives an empty string.
     */
    public String DecToHex(int Dec){
        int rem;
        String hex = "";
        char hexchars[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F' };

        while(Dec != 0) {
            rem = Dec % 16;
            hex = hexchars[rem] + hex;
            Dec /= 16;
        }
        return hex;
    }

}
