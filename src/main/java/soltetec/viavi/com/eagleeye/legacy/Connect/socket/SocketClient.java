/*
 * Runs one TCP connection on its own thread and reports what happens on it to an Android Handler.
 * run() connects with a 10-second timeout, opens the streams, posts SIMSOCK_CONNECTED, runs the
 * receive loop chosen by the connection type given to the constructor, then posts
 * SIMSOCK_DISCONNECTED and closes the socket. Outgoing commands go through sendString, which
 * frames them as 7F ... checksum 7E and writes them from a new thread on the output stream that
 * run() opened, so a write can only succeed once the connection is up. The shared mConnected flag
 * gates every receive loop and is cleared by closeSocket, setConnected(false) or, in some loops,
 * by errors.
 */
package soltetec.viavi.com.eagleeye.legacy.Connect.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

/**
 * The constructor only stores settings; no network work happens until start() makes run execute on
 * this thread, and a Thread can be started only once.
 */
public class SocketClient extends Thread {
    private String TAG = "EAGLEEYE_SocketClient";

    /**
     * These values go into byte 2 of each frame built by sendString, and some of them, passed to
     * the constructor, choose which receive loop run uses.
     */
    public static final byte CONNECTION_TYPE_REQ_CMD = 0x61;
    public static final byte CONNECTION_TYPE_REQ_TRACE_DATA = (byte) 0x83;
    public static final byte CONNECTION_TYPE_REQ_EQUIP_CHECK = 0x50;
    public static final byte CONNECTION_TYPE_REQ_SETUP_SPEC = (byte) 0x82;
    public static final byte CONNECTION_TYPE_UP_SETUP_SPEC = (byte) 0x81;
    public static final byte CONNECTION_TYPE_HEARTBEAT = (byte) 0x8c;
    public static final byte CONNECTION_TYPE_REQ_LOGGING_START = (byte) 0x84;
    public static final byte CONNECTION_TYPE_REQ_LOGGING_STOP = (byte) 0x85;

    private Socket mSocket;
    private Handler mHandler;
    /**
     * Set true only after the streams are opened in run; every receive loop tests it before each
     * read, so clearing it takes effect only once a blocked read returns.
     */
    private boolean mConnected = false;
    private String mAddr;
    private int mPort;
    /**
     * Null until run has opened the streams; sendString threads write through it.
     */
    private DataOutputStream buffSend;
    private DataInputStream buffRecv;
    private boolean sendpRunning = false;
    private boolean isRunning = false;
    private byte mConType;


    /**
     * addr may be a host name or a literal address because connect resolves it with
     * InetAddress.getByName; handle receives every status and data message.
     */
    public SocketClient(String addr, int port, Handler handle, byte con_type) {
        mAddr = addr;
        mPort = port;
        mHandler = handle;
        mConType = con_type;
    }

    /**
     * msg.what carries the MessageType ordinal, so the receiving Handler must compare against
     * ordinals; the message is handled later on that Handler's own looper.
     */
    private void makeMessage(EagleeyeUtils.MessageType mes_type, Object obj) {
        Message msg = Message.obtain();
        msg.what = mes_type.ordinal();
        msg.obj = obj;
        mHandler.sendMessage(msg);

    }

    /**
     * mSocket is assigned before connecting, so after a failed connect it holds an unconnected
     * socket that run then closes; a failure during name resolution also returns false.
     */
    private boolean connect(String addr, int port) {
        try {
            Log.d(TAG, "socket connect");
            SocketAddress sockaddr = new InetSocketAddress(InetAddress.getByName(addr), port);
            mSocket = new Socket();
            mSocket.connect(sockaddr, 10000);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void run() {

        // When connecting fails, neither a connected nor a disconnected message is posted; the
        // thread just ends.
        if (!connect(mAddr, mPort)) {
            closeSocket();
            return;
        }

        if (mSocket == null)
            return;

        try {
            buffSend = new DataOutputStream(mSocket.getOutputStream());
            buffRecv = new DataInputStream(mSocket.getInputStream());
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        // The flag is set before SIMSOCK_CONNECTED is posted, so a handler that checks isConnected
        // on that message sees true.
        mConnected = true;
        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_CONNECTED, "");
        Log.d(TAG, "@#@# makeMessage(MessageType.SIMSOCK_CONNECTED,");

        Log.d(TAG, "socket_thread loop started");
        String res_data = "";
        // Here each read is taken as one whole frame: the 5 header bytes and the last 2 (checksum
        // and 7E trailer, as sendString lays out frames) are cut off. Example: a 9-byte read 7F 43
        // 50 01 00 'O' 'K' cs 7E gives substring(5, 7) = "OK". Any exception clears mConnected, so
        // the loop stops after the first failure.
        if (mConType == CONNECTION_TYPE_REQ_EQUIP_CHECK) {
            while (mConnected) {
                try {
                    byte[] buff = new byte[10240];
                    int ac = buffRecv.read(buff, 0, buff.length);
                    String data = new String(buff, 0, ac);
                    if (ac == -1) {
                        Log.d(TAG, "<BREAK> ac == -1");
                        break;
                    }
                    data  = data.substring(5, ac - 2);
                    makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, data);
                    Log.d(TAG, "RECEIVED >> ac = " + ac);
                    Log.d(TAG, "## DATA >> " + data);

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                    mConnected = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    mConnected = false;
                    Log.e(TAG, e.toString());
                }
            }

        } else {

            // Types with no case here, such as REQ_CMD, skip every loop and get
            // SIMSOCK_DISCONNECTED right after SIMSOCK_CONNECTED.
            switch (mConType) {
                // The stream is read as text lines, and two collectors run side by side: amplitude
                // gathers cleaned lines of a SpectrumCommon block, and traceTotal gathers lines
                // from "<Trace>" through "</Trace>".
                case CONNECTION_TYPE_REQ_LOGGING_START:

                    isRunning = true;

                    String amplitude = "";
                    String traceTotal = "";

                    boolean s_check = false;
                    boolean t_check = false;

                    // End of stream, a read error or any exception while processing a line ends
                    // this loop; mConnected itself is cleared only after the switch.
                    while (mConnected) {
                        try {
                            String data = null;

                            // A read error or a null line (end of stream) ends the loop.
                            try {
                                // DataInputStream.readLine turns each byte into one char and ends
                                // a line at \n, \r or \r\n.
                                data = buffRecv.readLine();
                                if (data == null) {
                                    // end of stream: the peer closed the connection
                                    break;
                                }
                            } catch (Exception e) {
                                break;

                            }

                            String modiStr ="";

                            // a block can follow the end of the previous frame on its line
                            if(data.endsWith("<SpectrumCommon>")){
                                s_check =true;
                            }

                            // s_check stays set until a cleaned line equals "</SpectrumCommon>",
                            // so every line in between goes through this cleaning.
                            if(s_check){
                                int startIndex = data.indexOf("<");
                                int stopIndex = data.indexOf(">");

                                Log.d(TAG, "## startIndex = " + startIndex + " /  stopIndex = " + stopIndex);
                                // If the first '<' comes after the first '>', or there is no '>'
                                // at all, the line is kept from '<' to its end: "1.5>7<Amp"
                                // becomes "<Amp".
                                if(startIndex> stopIndex)
                                {
                                    modiStr = data.substring(startIndex, data.length());
                                    Log.e(TAG, "#3# " + modiStr);
                                }
                                else if(startIndex== -1 && stopIndex!= -1) {
                                    int vIdx = data.indexOf("V");
                                    modiStr = "<n" + data.substring(vIdx, stopIndex + 1);
                                    Log.e(TAG, "#2# " + modiStr);
                                }
                                else if(startIndex== -1 && stopIndex== -1) {
                                    modiStr = data;
                                    Log.e(TAG, "#4# " + modiStr);
                                }
                                else {
                                    modiStr = data.substring(startIndex, stopIndex + 1);
                                    Log.d(TAG, "#1# " + modiStr);
                                }
                                // Drops seven characters, from the one before '~' through five
                                // after it, then removes every '}'. Example: "<a1~XYZW}b>" has '~'
                                // at index 3, so indices 2 to 8 are dropped, giving "<ab>". A '~'
                                // at index 0 is left alone.
                                if(modiStr.indexOf("~") >0 )
                                {
                                    int ridx  = modiStr.indexOf("~");
                                    String str ="";
                                    for (int i = 0; i < modiStr.length(); i++) {
                                        if(i< ridx-1 || i> ridx+5 ) {
                                            str = str + modiStr.charAt(i);
                                        }
                                    }
                                    modiStr  = str.replace("}","");
                                    Log.e(TAG, "modiStr = " + modiStr);
                                }
                                // the following tag checks work on the cleaned line
                                data = modiStr;

                                // Only cleaned lines longer than 10 chars are kept; the closing
                                // "</SpectrumCommon>" (17 chars) passes, so it is appended before
                                // the block is posted.
                                if(modiStr.length() > 10) {
                                    amplitude = amplitude +   modiStr +  "\n"  ;
                                }

                            }
                            // The start tag is tested before appending, so "<Trace>" itself, and
                            // likewise "</Trace>", end up in traceTotal.
                            if(data.equals("<Trace>")){
                                t_check =true;
                            }

                            if(t_check){
                                traceTotal = traceTotal +   data +  "\n"  ;

                            }

                            // The block is posted and then reset, so the next block starts empty.
                            if(data.equals("</SpectrumCommon>")){
                                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA_SPEC, amplitude);
                                amplitude ="";
                                s_check =false;
                            }
                            if(data.equals("</Trace>")){

                                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, traceTotal);
                                traceTotal ="";
                                t_check =false;
                            }

                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            break;
                        }
                    }

                    break;
                // Reads pile up in buff until one ends with byte 126 (0x7E, the trailer sendString
                // writes); only then is everything gathered parsed and posted. A 7E in the middle
                // of a read does not end the frame.
                case CONNECTION_TYPE_REQ_TRACE_DATA: {
                    int bcount = 0;

                    byte[] buff = new byte[100000];

                    traceLoop:
                    while (mConnected) {
                        try {

                            byte[] tempBuff = new byte[100000];
                            int ac = buffRecv.read(tempBuff, 0, tempBuff.length);

                            if (ac == -1) {
                                Log.d(TAG, "<BREAK> ac == -1");
                                break;
                            }

                            // On overflow, both the bytes gathered so far and the current read are
                            // dropped, and gathering restarts with the next read.
                            if (ac > buff.length - bcount) {
                                Log.e(TAG, "trace data exceeds buffer, discarding " + (bcount + ac) + " bytes");
                                bcount = 0;
                                continue traceLoop;
                            }

                            System.arraycopy(tempBuff, 0, buff, bcount, ac);
                            bcount += ac;


                            if (tempBuff[ac - 1] !=126) {
                                continue traceLoop;
                            }

                            Log.d(TAG, "RECEIVED >> ac = " + ac);

                            String rstr = packaetParsing(buff, bcount);
                            bcount = 0;

                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, rstr);

                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                            break;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());

                        }

                    }
                }
                break;
                // The payloads of successive reads (each cut like a frame: 5 head bytes, 2 tail
                // bytes) are joined into res_data. One message is posted when byte 3 equals byte 4
                // plus one (for example 02 01) and the read ends with 126; the loop then breaks,
                // which closes the connection. If that never comes, nothing is posted.
                case CONNECTION_TYPE_REQ_SETUP_SPEC:

                    while (mConnected) {
                        try {
                            byte[] buff = new byte[1024*100];
                            int ac = buffRecv.read(buff, 0, buff.length);
                            String data = new String(buff, 0, ac);
                            if (ac == -1) {
                                Log.d(TAG, "~~! <BREAK> ac == -1");
                                break;
                            }

                            data = data.substring(5,ac-2);
                            res_data = res_data + data;

                            if (buff[3] == buff[4] + 1 && buff[ac - 1] == 126) {
                                Log.d(TAG, "<res_data> " + res_data);
                                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                                break;
                            }

                            Log.d(TAG, "RECEIVED >> ac = 0");
                            Log.d(TAG, "## DATA >> " + res_data);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                            break;
                        }
                    }
                    break;

                // No receive loop for this type; run goes straight to disconnecting.
                case  CONNECTION_TYPE_UP_SETUP_SPEC:
                    break;
            }
        }
        // Posted on every exit that follows a successful connect, including types with no loop.
        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DISCONNECTED, "");
        Log.d(TAG, "~~! socket_thread loop terminated >> = " + mConType);
        closeSocket();
        mConnected = false;
    }


    /**
     * True only between the opening of the streams and the end of the loop or a closeSocket call.
     */
    public synchronized boolean isConnected() {
        return mConnected;
    }

    /**
     * While sendpRunning is set, sends a data-less heartbeat frame every 15 s, the first one 15 s
     * after start. An interrupt is only printed, and the loop goes on while the flag holds;
     * closeSocket clears the flag, so the loop ends after its current sleep.
     */
    class sendPacketAuto extends Thread {

        public void run() {
            super.run();
            while (sendpRunning) {
                try {
                    sleep(15000);
                    sendString(CONNECTION_TYPE_HEARTBEAT, null);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void setConnected(boolean connected) {
        mConnected = connected;
    }

    /**
     * Copies the payload of each frame in the buffer. A 127 byte skips the 5 header bytes and
     * turns copying on; copying turns off at the byte just before a 126, which leaves out the
     * checksum. Example: 7F 43 83 01 00 41 42 C5 7E yields "AB". Several frames in one buffer are
     * joined.
     */
    public String packaetParsing(byte[] data, int length) {
        byte pData[] = new byte[length];


        boolean strFlag = false;
        int sindex = 0;
        if (length > data.length)
            length = data.length;
        for (int i = 0; i < length; ) {
            if (data[i] == 127) {
                i = i + 5;
                strFlag = true;
                if (i >= length)
                    break;
            }

            // The byte just before 0x7E is the checksum, so it is not copied.
            if (i + 1 < length && data[i + 1] == 126)
                strFlag = false;

            if (strFlag) {
                pData[sindex] = data[i];
                sindex++;
            }

            if (i + 1 >= length)
                break;

            i++;
        }

        // stripChar changes pData in place (arrays are passed by reference), and the count below
        // runs on that changed array.
        byte[] stripped = stripChar(pData, sindex);
        int slen = sindex;
        // Takes one off the length for each 125 byte from index 1 on, matching the bytes stripChar
        // dropped, so the String covers only the bytes it kept.
        for (int i = 1; i < sindex; i++) {
            if (pData[i] == 125)
                slen--;
        }
        return new String(stripped, 0, slen);
    }

    /**
     * Undoes byte escaping: a 125 is dropped and 32 is added to the byte after it, so 41 7D 5E
     * becomes 41 7E. The first byte is copied unchecked. The result is always a 100000-byte array,
     * so the caller must track the real length; empty input returns it all zeros.
     */
    private byte[] stripChar(byte[] data, int length) {
        byte[] wData = new byte[100000];
        if (length > data.length)
            length = data.length;
        if (length > wData.length)
            length = wData.length;
        if (length <= 0)
            return wData;
        int index = 0;
        wData[index] = data[0];
        index++;
        for (int i = 1; i < length; i++) {
            if (data[i] != 125) {
                wData[index] = data[i];
                index++;
            } else if (i + 1 < data.length) {
                data[i + 1] = (byte) (data[i + 1] + 32);
            }
        }
        return wData;
    }

    /**
     * Called from another thread, closing the streams makes a read blocked in run throw, which
     * ends its loop. run also calls this at its end, so it can run twice; every exception is
     * swallowed.
     */
    public void closeSocket() {

        try {
            Log.d(TAG, "~~! socket_thread loop terminated >> = " + mConType);
            if (mSocket != null) {
                if (buffRecv != null) {
                    buffRecv.close();
                }
                if (buffSend != null) {
                    buffSend.close();
                }
            }
            sendpRunning = false;
            mConnected = false;
            mSocket.close();
            mSocket = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds 7F 43 type 01 00, then the data chars with a trailing 0D, then checksum and 7E. Each
     * call starts its own thread, so calls made back to back are not bound to reach the socket in
     * call order. Each char is cast to byte, keeping only its low 8 bits.
     */
    public void sendString(final byte mConType, final String data) {
        Log.d(TAG, "~~! sendString mConType = " + mConType);
        Log.d(TAG, "@#@# sendString mData = " + data);
        new Thread() {
            public void run() {
                int data_len = 0;
                if (data != null)
                    data_len = data.length();

                // 9 extra bytes: 5 header bytes, the CR, the checksum, one spare byte for the
                // substitute value and the 7E trailer.
                byte[] mSendBytes = new byte[data_len + 9];

                mSendBytes[0] = 0x7F;
                mSendBytes[1] = 0x43;
                mSendBytes[2] = mConType;
                mSendBytes[3] = 0x01;
                mSendBytes[4] = 0x00;
                int o_end = 4;

                // command string data copy to send bytes
                if (data_len > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        mSendBytes[5 + i] = (byte) data.charAt(i);
                    }
                    mSendBytes[data.length() + 5] = 0x0D;
                    o_end = o_end + data.length() + 1;
                }

                int cal_len = 5 + data_len;
                int checksum = 0x00;

                // The sum covers bytes 1 through 5+data_len and keeps only the low 8 bits.
                // Heartbeat example: 0x43 + (byte)0x8C + 1 + 0 + 0 = 67 - 116 + 1 = -48, so
                // checksum 0xD0 and frame 7F 43 8C 01 00 D0 7E.
                for (int i = 1; i <= cal_len; i++) {
                    checksum = checksum + ((int) mSendBytes[i]);
                }
                checksum = (byte) checksum;
                mSendBytes[o_end + 1] = (byte) checksum;
                mSendBytes[o_end + 2] = 0x7E;
                int frameLen = o_end + 3;

                Log.d(TAG, "checksum = " + checksum);

                // These three values are the escape, trailer and start bytes. The checksum slot
                // then gets 5 and a new sum is written after it, which always equals the old sum
                // plus 5: 125 becomes 130, stored as (byte) -126 = 0x82, and the frame grows by
                // one byte.
                if (checksum == 125 || checksum == 126 || checksum == 127) {
                    checksum = 0x00;        // new checksum calculation
                    mSendBytes[o_end + 1] = 5;        // substitute value for the reserved checksum
                    for (int i = 1; i <= o_end + 1; i++) {
                        checksum += mSendBytes[i];
                    }
                    checksum = (byte) checksum;

                    Log.d(TAG, "new_checksum = " + checksum);

                    mSendBytes[o_end + 2] = (byte) checksum;
                    mSendBytes[o_end + 3] = 0x7E;
                    frameLen++;
                }

                // Before run has opened the streams buffSend is null, so the write throws and is
                // only logged. The log line shows the whole buffer, trailing unused zero bytes
                // included.
                try {
                    Log.d(TAG, byteArrayToHexString(mSendBytes));
                    buffSend.write(mSendBytes, 0, frameLen);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

            }
        }.start();
    }

    /**
     * Gives two lowercase hex digits per byte, each followed by a space: {0x7F, 0x0D} gives "7f 0d
     * ".
     */
    public static String byteArrayToHexString(byte[] bytes_array) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes_array) {
            int intVal = b & 0xff;
            if (intVal < 0x10)
                sb.append("0");
            sb.append(Integer.toHexString(intVal));
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Builds the digits by repeated division, most significant first: 255 gives "FF" and 4096
     * gives "1000"; zero gives an empty string.
     */
    public String DecToHex(int value) {
        String returnHex = "";
        char[] Hex = new char[16];
        Hex[0] = '0';
        Hex[1] = '1';
        Hex[2] = '2';
        Hex[3] = '3';
        Hex[4] = '4';
        Hex[5] = '5';
        Hex[6] = '6';
        Hex[7] = '7';
        Hex[8] = '8';
        Hex[9] = '9';
        Hex[10] = 'A';
        Hex[11] = 'B';
        Hex[12] = 'C';
        Hex[13] = 'D';
        Hex[14] = 'E';
        Hex[15] = 'F';

        while (value != 0) {
            returnHex = Hex[value % 16] + returnHex;
            value = value / 16;
        }
        return returnHex;
    }
}
