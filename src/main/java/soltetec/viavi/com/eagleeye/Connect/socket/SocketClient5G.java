/*
 * Runs one TCP connection to an instrument on its own thread. run() connects with a 10-second
 * timeout and posts SIMSOCK_CONNECTED to the Handler. It then stays in the receive loop chosen by
 * the connection type given to the constructor, turning incoming bytes into strings that it posts
 * as Handler messages. When that loop ends, run() posts SIMSOCK_DISCONNECTED and closes the
 * socket. Callers send on the same socket with sendString (0x7f header, data, checksum, 0x7e),
 * sendString5G (text plus CR LF) or sendCmdString (raw text), each writing from a new short-lived
 * thread, so writes only reach the socket once run() has opened the streams.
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
import java.util.Arrays;

import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

/**
 * Being a Thread, the client does its work only after start(), and a Thread can be started only
 * once, so connecting again needs a new instance.
 */
public class SocketClient5G extends Thread {
    private String TAG = "EAGLEEYE_"+SocketClient5G.class.getSimpleName();
    private String mAddr = null;
    /**
     * The constructor always replaces this default with its port argument.
     */
    private int mPort = 5600;
    /**
     * Keeps every receive loop in run() alive. Clearing it, through closeSocket,
     * setConnected(false) or a broken pipe in sendString5G, ends a loop only at its next check, so
     * a read that is already blocked waits until data arrives or the socket is closed.
     */
    private boolean mConnected = false;
    private Handler mHandler = null;
    /**
     * Gates the sendPacketAuto heartbeat loop; closeSocket clears it.
     */
    private boolean sendpRunning = false;
    private boolean isRunning = false;

    /**
     * Created in connect and set to null by closeSocket while holding mobj.
     */
    private Socket mSocket;

    // new connection 
    public static final byte CONNECTION_TYPE_REQ_EQUIP_CHECK = (byte) 0x50;       // 'P' , 0x50 
    /**
     * These codes have two roles: the mConType passed to the constructor picks the receive loop in
     * run(), and sendString writes its code as the third byte of each frame header.
     */
    public static final byte CONNECTION_TYPE_REQ_CMD = (byte) 0x61;                // 'a' , 0x61

    //5g
    public static final byte CONNECTION_TYPE_HEARTBEAT = (byte) 0x8C;             //   , 0x8C

    public static final byte CONNECTION_TYPE_REQ_EQUIP_IDN = (byte) 0x90;             //   , 0x90
    public static final byte CONNECTION_TYPE_QUERY_5G_CMD = (byte) 0x94;             //   , 0x94
    public static final byte CONNECTION_TYPE_REQ_5G_CMD = (byte) 0x93;             //   , 0x93

    public static final byte CONNECTION_TYPE_REQ_RF_OPTION = (byte) 0x91;             //   , 0x91
    public static final byte CONNECTION_TYPE_REQ_SW_LICENSE = (byte) 0x92;             //   , 0x92

    public static final byte CONNECTION_TYPE_QUERY_5G_MODE = (byte) 0x95;
    public static final byte CONNECTION_TYPE_QUERY_5G_SSBAUTOSEARCH = (byte) 0x96;

    public static final byte CONNECTION_TYPE_QUERY_5G_TAGSSEARCH = (byte) 0x97;
    public static final byte CONNECTION_TYPE_QUERY_5G_SSBSEARCHSTATUS = (byte) 0x98;
    public static final byte CONNECTION_TYPE_QUERY_5G_SEARCHSTATUS = (byte) 0x99;

    public static final byte CONNECTION_TYPE_QUERY_5G_LTESEARCH = (byte) 0xA0;
    public static final byte CONNECTION_TYPE_QUERY_5G_LTESEARCH_STATUS = (byte) 0xA1;
    public static final byte CONNECTION_TYPE_QUERY_5G_SYNCSTATUS = (byte) 0xA2;

    public static final byte CONNECTION_TYPE_QUERY_BATTERY_STATUS = (byte) 0xD1;


    public static final byte CONNECTION_TYPE_REQ_SETUP_SPEC = (byte) 0x82;
    public static final byte CONNECTION_TYPE_UP_SETUP_SPEC = (byte) 0x81;
    public static final byte CONNECTION_TYPE_REQ_TRACE_DATA = (byte) 0x83;
    public static final byte CONNECTION_TYPE_REQ_LOGGING_START = (byte) 0x84;
    public static final byte CONNECTION_TYPE_REQ_LOGGING_STOP = (byte) 0x85;
    public static final byte CONNECTION_TYPE_LIVE_FEED_START = (byte) 0xC1;
    public static final byte CONNECTION_TYPE_LIVE_FEED_SPEC = (byte) 0xC2;


    /**
     * Fixed for this instance. A type with no case in run()'s switch connects, posts
     * SIMSOCK_CONNECTED and then falls straight through to the disconnect message and close.
     */
    private byte mConType;
    private Thread sendThread = null;

    /**
     * Both wrap the socket streams once run() connects. closeSocket sets both to null; after that
     * sendString and sendCmdString fail with a logged exception, and sendString5G skips the write.
     */
    private DataOutputStream buffSend;
    private DataInputStream buffRecv;

    /**
     * Last receive-side error text. run() posts it with the final SIMSOCK_DISCONNECTED, so an
     * empty string there means no error was recorded.
     */
    private String strErrorMessage = "";
    /**
     * Lock used only by closeSocket, so close calls from run() and from another thread do not
     * interleave.
     */
    private final Object mobj = new Object();

    // Constructor
    public SocketClient5G(String addr, int port, Handler handler, byte conType) {
        mAddr = addr;
        mPort = port;
        mHandler = handler;
        mConType = conType;
    }

    /**
     * Holds the exception text from the last failed connect; getErrorMessage returns this field,
     * not strErrorMessage.
     */
    private String m_socketErrorMessage = "";
    /**
     * Sets what to the enum's ordinal, so receivers must compare against MessageType ordinals.
     * mHandler is used without a check and must be non-null. Message.obtain reuses a pooled
     * Message.
     */
    private void makeMessage(EagleeyeUtils.MessageType what , Object obj) {
        Message msg        = Message.obtain();
        msg.what    = what.ordinal();
        msg.obj     = obj;

        mHandler.sendMessage(msg);			// 결과 값을 핸들러에 전달.
    }
    /**
     * Returns false instead of throwing and keeps the exception text for run() to inspect. The
     * 10000 ms timeout covers only the TCP connect, not the name lookup in InetAddress.getByName,
     * which can block on its own.
     */
    private boolean connect(String mAddr2, int mPort2) {
        try {
            // connect timeout 10 sec
            InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(mAddr2), mPort2);
            // The Socket is assigned before connecting, so closeSocket has an object to close when
            // the connect itself times out or is refused.
            mSocket = new Socket();

            mSocket.connect(socketAddress, 10000);
        } catch (Exception e) {
            Log.d(TAG, "socket connect error = "+e.getMessage());
            m_socketErrorMessage = e.getMessage();
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        Log.d(TAG, "connect = "+mAddr+ " / "+mPort);
        // Of the connect failures, only a message containing EHOSTUNREACH reaches the Handler, as
        // SIMSOCK_ERROR. Other errors just close and end the thread, leaving the text for
        // getErrorMessage.
        if(connect(mAddr, mPort) == false) {
            if(m_socketErrorMessage.contains("EHOSTUNREACH")) {
                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_ERROR, m_socketErrorMessage);
            }
            closeSocket();
            return ;
        }

        // TCP client open 되지 않음.
        if (mSocket == null) return;

        // 스트림 얻기.
        try {
            buffSend 		= new DataOutputStream(mSocket.getOutputStream());
            buffRecv = new DataInputStream(mSocket.getInputStream());
        } catch(IOException e) {
            e.printStackTrace();
            Log.d(TAG, "<BREAK> buffRecv status "+ buffRecv);
        }

        mConnected = true;
        Log.d(TAG, "ssocket5g connected flag 1 = "+ mConnected);

        Log.d(TAG, "ssocket5g ih mode flag 1 = "+ mConnected);
        // Posted before any receive loop starts, so a send triggered by this message finds
        // buffSend already set.
        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_CONNECTED, "");

        Log.d(TAG, "@#@# makeMessage(MessageType.SIMSOCK_CONNECTED,");
        Log.d(TAG, "socket_thread loop started");

        String input_data = "";

        int nCount = 0;

        // Each case is a blocking receive loop. Leaving it by break, end of stream or error leads
        // to the shared teardown after the switch.
        switch (mConType) {
            case CONNECTION_TYPE_LIVE_FEED_START:
            case CONNECTION_TYPE_REQ_LOGGING_START:
                // Line-oriented path. DataInputStream.readLine splits on LF, CR or CR LF and maps
                // each byte straight to a char, and each line is posted on its own as
                // SIMSOCK_DATA_SPEC. A null line (end of stream) ends the loop, while a read
                // exception only skips to the next read.
                Log.d(TAG, "##[socket]### @RECEIVE!! CONNECTION_TYPE_REQ_LOGGING_START! = "+ mConnected);
                String res_data_spec = "";
                isRunning = true;
                try {
                    while (mConnected) {
                        String input_data_data ="";
                        try {
                            input_data_data = buffRecv.readLine();
                            if(input_data_data == null)	break;
                        } catch(Exception e1) {
                            Log.d(TAG, "rcv data = "+input_data_data +" / "+e1.getMessage());
                            continue;
                        }
                        Log.d(TAG, "rcv data = "+input_data_data);
                        res_data_spec += input_data_data;
                        Log.d(TAG, "## socket (scpi) received msg = " + res_data_spec);
                        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA_SPEC, res_data_spec);
                        res_data_spec = "";
                        input_data_data = "";
                    }
                }catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
            // Gathers one reply that may span several reads. Each read is treated as one whole
            // frame: its first 5 header bytes and its last 2 bytes are cut off before the rest is
            // appended.
            case CONNECTION_TYPE_REQ_SETUP_SPEC:
                String res_data = "";
                while(mConnected) {
                    try {
                        byte src_b[] 		= new byte[1024*100];
                        int	ac 				= buffRecv.read(src_b, 0, src_b.length);
                        input_data 			= new String(src_b, 0, ac);
                        if(ac == -1) {
                            Log.d(TAG, "~~! <BREAK> ac == -1 : CONNECTION_TYPE_REQ_SETUP_SPEC");
                            break;
                        }
                        input_data = input_data.substring(5, ac-2);	// 스트링 재조정.
                        res_data += input_data;

                        // Stops after a frame whose byte 3 equals byte 4 plus one and whose last
                        // byte is 0x7e, the same relation sendString writes as 0x01 and 0x00. The
                        // joined text is posted once as SIMSOCK_DATA and the thread tears down.
                        // Example: a header 7f 43 82 01 00 completes the reply, while 7f 43 82 02
                        // 00 keeps collecting.
                        if(src_b[3] == src_b[4]+1 && src_b[ac-1] == 0x7e) {
                            Log.d(TAG, "<res_data> "+res_data);
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                            break;
                        } else {
                            Log.d(TAG, "RECEIVED >> ac = "+0);
                            Log.d(TAG, "## DATA >> "+ res_data);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                        break;
                    }
                }
                break;
            // Reassembles frames split across reads in dest_b and parses them with packaetParsing
            // once a read ends in 0x7e.
            case CONNECTION_TYPE_REQ_TRACE_DATA: // 4. 스펙트럼 데이타
                byte dest_b[] 	= new byte[100000];
                int last_ac 	= 0;
                while(mConnected) {
                    try {
                        byte src_b[] = new byte[100000];

                        int ac = buffRecv.read(src_b, 0, src_b.length);
                        if(ac == -1) {
                            Log.d(TAG, "<BREAK> ac == -1 : CONNECTION_TYPE_REQ_TRACE_DATA");
                            break;
                        }
                        // A read that would push past the 100000-byte buffer discards what was
                        // gathered and is stored from offset 0. Example: with 99990 bytes held, a
                        // 20-byte read resets the offset to 0 and stores just those 20.
                        if(last_ac + ac > dest_b.length) {
                            Log.d(TAG, "trace buffer overflow, dropping partial frame : "+last_ac);
                            last_ac = 0;
                        }
                        System.arraycopy(src_b, 0, dest_b, last_ac, ac);
                        last_ac += ac;
                        // Bytes keep accumulating until a chunk ends with 0x7e. Then everything
                        // gathered is parsed and sent, and collection restarts.
                        if(src_b[ac-1] == 0x7e) {
                            Log.d(TAG, "RECEIVED >> ac = "+ac);
                            res_data = packaetParsing(dest_b, last_ac);
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                            last_ac = 0;
                        }
                    } catch(IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                        strErrorMessage = e.toString();
                        break;
                    } catch(ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                    }
                }
                break;
            // Posts each read separately as SIMSOCK_DATA after cutting the 5 header bytes and the
            // last 2 bytes. Any error clears mConnected and ends the loop.
            case CONNECTION_TYPE_REQ_EQUIP_CHECK:
                while(mConnected) {
                    try {
                        byte src_b[] 	= new byte[10240*1];
                        int	ac 			= buffRecv.read(src_b, 0, src_b.length);
                        input_data 		= new String(src_b, 0, ac);
                        if(ac == -1) {
                            Log.d(TAG, "<BREAK> ac == -1 : CONNECTION_TYPE_REQ_EQUIP_CHECK");
                            break;
                        }
                        res_data 		= input_data.substring(5, ac-2);
                        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, res_data);
                        Log.d(TAG, "RECEIVED >> ac = "+ac);
                        Log.d(TAG, "## DATA >> "+ res_data);
                    } catch(IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                        mConnected = false;
                        break;
                    } catch(Exception e) {
                        e.printStackTrace();
                        mConnected = false;
                        Log.e(TAG, e.toString());
                        break;
                    }
                }
                break;

            // Posts each read of up to 20 KiB as soon as it arrives. last_acb is reset after each
            // post, so dest_bb never holds more than one read. Replies containing VIAVI go out as
            // SIMSOCK_QUERY_IDN, everything else as SIMSOCK_QUERY_CMD.
            case CONNECTION_TYPE_REQ_EQUIP_IDN:
            case CONNECTION_TYPE_QUERY_5G_CMD:
                Log.d(TAG, "##[socket]### @RECEIVE!! CONNECTION_TYPE_QUERY_5G_CMD!  ");
                isRunning = true;
                byte dest_bb[] 	= new byte[100000];
                int last_acb 	= 0;
                try {
                    while(mConnected) {
                        if(mConnected == true) {
                            // nCount makes this second SIMSOCK_CONNECTED go out only once, on the
                            // first pass.
                            if(nCount == 0) {
                                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_CONNECTED, "");
                                nCount = 1;
                            }
                        }

                        try {
                            byte src_b[] 	= new byte[1024*20*1];
                            int	ac 			= buffRecv.read(src_b, 0, src_b.length);
                            if(ac == -1) {
                                Log.d(TAG, "<BREAK> ac == -1 : CONNECTION_TYPE_REQ_EQUIP_IDN");

                                // m_nErrorCnt starts at 0 and is reset to 0 after each post, so
                                // every end of stream posts SIMSOCK_DISCONNECTED with BREAK. The
                                // input stream is then closed and the loop left. The teardown
                                // after the switch posts a second SIMSOCK_DISCONNECTED, carrying
                                // the now empty strErrorMessage.
                                m_nErrorCnt++;
                                if(m_nErrorCnt >= -1 ) {
                                    strErrorMessage = "BREAK";
                                    Log.d(TAG, "ssocket5g <BREAK> ac == -1 : "+m_nErrorCnt);
                                    makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DISCONNECTED, strErrorMessage);
                                    m_nErrorCnt = 0;
                                    strErrorMessage = "";
                                }

                                try {
                                    buffRecv.close();
                                    buffRecv = null;
                                    break;
                                } catch (Exception e1) {
                                    strErrorMessage = e1.getMessage();
                                    continue;
                                }
                            }

                            if(ac == -1)	continue;
                            System.arraycopy(src_b, 0, dest_bb, last_acb, ac);
                            last_acb += ac;

                            res_data = packetParsing5G(dest_bb, last_acb);

                            try {
                                Log.d(TAG, "received >> socket5G query = " + res_data +" " + last_acb);
                                Log.d(TAG, "received >> socket5G messageType = " + m_nMessageType);
                                if(res_data.contains("VIAVI")==true) {
                                    makeMessage(EagleeyeUtils.MessageType.SIMSOCK_QUERY_IDN, res_data);
                                } else {
                                    makeMessage(EagleeyeUtils.MessageType.SIMSOCK_QUERY_CMD, res_data);
                                }
                                last_acb = 0;

                            } catch(Exception e) {
                                strErrorMessage = e.getMessage();
                            }
                        } catch(Exception e) {
                            // Errors are recorded and end the loop, as do end of stream and a
                            // cleared mConnected.
                            strErrorMessage = e.getMessage();
                            break;
                        }
                    }//end of while
                } catch (Exception e) {
                    e.printStackTrace();
                    mConnected = false;
                    Log.e(TAG, e.toString());
                    strErrorMessage = e.toString();
                }

                break;

            // Same per-read handling as the IDN and command case, minus the extra
            // SIMSOCK_CONNECTED. Here a failure to close the input stream ends the loop through
            // the catch.
            case CONNECTION_TYPE_QUERY_5G_MODE:
            case CONNECTION_TYPE_QUERY_5G_SSBAUTOSEARCH:
            case CONNECTION_TYPE_QUERY_5G_TAGSSEARCH:
            case CONNECTION_TYPE_QUERY_5G_SSBSEARCHSTATUS:
            case CONNECTION_TYPE_QUERY_5G_SEARCHSTATUS:
            case CONNECTION_TYPE_QUERY_5G_LTESEARCH:
            case CONNECTION_TYPE_QUERY_5G_LTESEARCH_STATUS:
            case CONNECTION_TYPE_QUERY_5G_SYNCSTATUS:
            case CONNECTION_TYPE_QUERY_BATTERY_STATUS:
                byte dest_bc[] 	= new byte[100000];
                int last_acc 	= 0;
                while(mConnected) {
                    try {
                        byte src_b[] 	= new byte[1024*20*1];
                        int	ac 			= buffRecv.read(src_b, 0, src_b.length);
                        if(ac == -1) {
                            Log.d(TAG, "<BREAK> ac == -1 : CONNECTION_TYPE_REQ_EQUIP_IDN");

                            m_nErrorCnt++;
                            if(m_nErrorCnt >= -1 ) {
                                strErrorMessage = "BREAK";
                                Log.d(TAG, "ssocket5g <BREAK> ac == -1 : "+m_nErrorCnt);
                                makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DISCONNECTED, strErrorMessage);
                                m_nErrorCnt = 0;
                                strErrorMessage = "";
                            }


                            buffRecv.close();
                            buffRecv = null;
                            break;
                        }
                        if(ac == -1)	continue;
                        System.arraycopy(src_b, 0, dest_bc, last_acc, ac);
                        last_acc += ac;

                        res_data = packetParsing5G(dest_bc, last_acc);
                        Log.d(TAG, "received >> socket5G query = " + res_data +" " + last_acc);
                        Log.d(TAG, "received >> socket5G messageType = " + m_nMessageType);
                        if(res_data.contains("VIAVI")==true) {
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_QUERY_IDN, res_data);
                        } else {
                            makeMessage(EagleeyeUtils.MessageType.SIMSOCK_QUERY_CMD, res_data);
                        }
                        last_acc = 0;
                    } catch(Exception e) {
                        strErrorMessage = e.getMessage();
                        break;
                    }
                }
                break;
        };
        Log.d(TAG, "~~! socket socket_thread loop terminated >> = "+mConType+" / mConnected = "+mConnected);
        // Every path that got past connect ends here, so the Handler gets a final
        // SIMSOCK_DISCONNECTED before the socket is closed.
        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DISCONNECTED, strErrorMessage);
        closeSocket();
        mConnected = false;
        Log.d(TAG, "ssocket5g connected flag 2 = "+ mConnected);
    }
    private int m_nErrorCnt = 0;

    /**
     * Reads the flag under this object's lock. setConnected(false) asks the receive loop to stop
     * at its next check.
     */
    public synchronized boolean isConnected() {
        return mConnected;
    }

    public synchronized void setConnected(boolean flag) {
        mConnected = flag;
    }

    // unStripped
    public  String packetParsing5G(byte b[], int length) {
        byte res_b[] = new byte[length];
        String res_str = "";
        for(int i=0, j=0; ; ) {
            res_b[j++] = b[i++];

            if(i == length) {
                res_str = new String(res_b,0,j);
                 break;
            }
        }
        return res_str;
    }

    // extracts the framed payload and removes escape bytes
    public  String packaetParsing(byte b[], int length) {
        byte res_b[] = new byte[length];
        String res_str = "";
        boolean savedata =false;
        int i=0, j=0;
        while(i < length) {
            if(b[i] == 0x7f) {
                i = i + 5;
                savedata = true;
                // A 0x7f within 5 bytes of the end leaves no payload, so scanning stops.
                if(i >= length)
                    break;
            }
            if(i + 1 < length && b[i+1] == 0x7e) {
                savedata = false;
            }
            if(savedata)
                res_b[j++] = b[i];

            i++;
        }
        byte[] stripped = stripChar(res_b, j);
        // stripChar always keeps its first input byte, so when nothing was saved (j is 0) it still
        // returns one byte. Capping the length at j turns that case into an empty string.
        res_str = new String(stripped,0,Math.min(j, stripped.length));
        return res_str;
    }

    // removes 0x7d escape bytes and restores the escaped byte
    private byte[] stripChar(byte[] res_b, int cnt) {
        byte[] bytebuf = new byte[100000];
        bytebuf[0] = res_b[0];
        int j = 1;
        for(int i=1; i<cnt; i++) {
            switch(res_b[i]) {
                case 125:
                    if(i + 1 < cnt)
                        res_b[i+1] += 0x20;
                    break;

                default:
                    bytebuf[j++] = res_b[i];
            }
        }
        return Arrays.copyOf(bytebuf, j);
    }

    // sock close
    public void closeSocket() {
        // Can be called from run() or from another thread. Closing the socket makes a read blocked
        // in run() fail with an exception, which stops a receive loop from outside. If mSocket is
        // already null, the resulting exception is caught and logged.
        try {
            Log.d(TAG, "~~! ssocket5g close socket >> = "+Integer.toHexString(mConType));
            synchronized (mobj) {
                if(mSocket != null) {
                    if(buffRecv != null) buffRecv.close();
                    if(buffSend != null) buffSend.close();
                    buffRecv = null;
                    buffSend = null;
                }
                sendpRunning = false;
                mConnected = false;
                Log.d(TAG, "ssocket5g connected flag 3 = "+ mConnected);

                mSocket.close();
                mSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "close socket socket5g exception = "+ e.getMessage());
        }
    }


    // sendString
    public void sendString(byte conType, String mData) {
        Log.d(TAG, "~~! sendString mConType = "+ conType);
        Log.d(TAG, "@#@# sendString mData = "+ mData);

        // Each call writes from its own new thread, so frames from quick successive calls may
        // reach the socket in any order.
        new Thread() {
            @Override
            public void run() {

                int recmsg=0, index = 0;

                if(mData != null)
                    index = mData.length();


                // Room for the 5 header bytes, the data, CR, the checksum and 0x7e, plus one spare
                // byte for the stuffing case below.
                byte[] sndmsg = new byte[9+index];

                // header
                sndmsg[recmsg++] = (byte) 0x7f;
                sndmsg[recmsg++] = (byte) 0x43;
                sndmsg[recmsg++] = (byte) conType;
                sndmsg[recmsg++] = (byte) 0x01;
                sndmsg[recmsg++] = (byte) 0x00;

                if(index > 0) {
                    for(int i=0; i<mData.length(); i++)
                        sndmsg[recmsg++] = (byte) mData.charAt(i);
                    sndmsg[recmsg++] = (byte) 0x0d;
                }

                // Sum of every byte after the leading 0x7f, wrapping modulo 256 in a byte.
                // Heartbeat example: 43+8C+01+00 = 0xD0, giving the frame 7f 43 8c 01 00 d0 7e, 7
                // of the 9 bytes allocated.
                byte checksum = 0;
                for(int i=1; i<recmsg; i++)
                    checksum += sndmsg[i];

                int checksum_position = recmsg;
                sndmsg[recmsg++] = checksum;

                sndmsg[recmsg++] = (byte) 0x7e;

                Log.d(TAG, "checksum = "+checksum);

                // stuffing byte when the checksum equals a frame/escape marker
                if(checksum == 0x7d || checksum == 0x7e || checksum == 0x7f) {
                    recmsg = checksum_position;
                    sndmsg[recmsg++] = (byte) 0x05;

                    byte new_checksum = 0;
                    for(int i=1; i<recmsg; i++)
                        new_checksum += sndmsg[i];
                    sndmsg[recmsg++] = new_checksum;
                    Log.d(TAG, "new_checksum = "+new_checksum);

                    sndmsg[recmsg++] = (byte) 0x7e;
                }
                try {
                    Log.d(TAG, SocketClient5G.byteArrayToHexString(sndmsg));
                    buffSend.write(sndmsg, 0, recmsg);
                } catch(Exception e) {
                    Log.e(TAG, e.toString());
                }
            };
        }.start();
    }

    // sendString
    public synchronized void sendString5G(byte conType, String mData) {
        // Sends plain text ending in CR LF with no framing. synchronized covers only starting the
        // writer thread, not the write itself. A broken pipe clears mConnected and posts
        // SIMSOCK_RECONNECT to the Handler.
        Log.d(TAG, "@#@# sock5G sendString5G mData = "+ mData);

        new Thread() {
            @Override
            public void run() {

                int recmsg=0, index = 0;

                if(mData != null)
                    index = mData.length();

                byte[] sndmsg = new byte[index+2];

                if(index > 0) {
                    for(int i=0; i<mData.length(); i++) {
                        sndmsg[recmsg++] = (byte) mData.charAt(i);
                    }
                    sndmsg[recmsg++] = (byte) 0x0d;
                    sndmsg[recmsg++] = (byte) 0x0a;
                }
                try {
                    if(buffSend != null)
                        buffSend.write(sndmsg);
                } catch(Exception e) {
                    Log.e(TAG, " ##Err "+ mData +" / " + e.toString());
                    if(e.toString().contains("Broken pipe")) {
                        mConnected = false;
                        makeMessage(EagleeyeUtils.MessageType.SIMSOCK_RECONNECT,"");
                    }
                }
            };
        }.start();
    }

    public void sendCmdString(String mData) {
        // Writes the low 8 bits of each char with no framing and no terminator, so the caller
        // supplies any line ending.
        Log.d(TAG, "~~! sendCmdString mConType = "+ mConType);
        Log.d(TAG, "@#@# sendCmdString mData = "+ mData);

        new Thread() {
            @Override
            public void run() {

                int recmsg=0, index = 0;

                if(mData != null)
                    index = mData.length();

                byte[] sndmsg = new byte[index];
                if(index > 0) {
                    for(int i=0; i<mData.length(); i++)
                        sndmsg[recmsg++] = (byte) mData.charAt(i);
                }

                try {
                    Log.d(TAG, SocketClient5G.byteArrayToHexString(sndmsg));
                    buffSend.write(sndmsg);
                } catch(Exception e) {
                    Log.e(TAG, e.toString());
                }
            };
        }.start();
    }


    /**
     * m_nMessageType is only stored here and logged by the receive loops; it does not affect which
     * message is posted.
     */
    public void setMessageType(int nType) {
        m_nMessageType = nType;
    }

    public int getMessageType() {
        return m_nMessageType;
    }

    private int m_nMessageType = 0;

    /**
     * 5G heartbeat
     */
    class sendPacketAuto extends Thread{

        /**
         * Sends a heartbeat frame every 15 s while sendpRunning is true, the first one after the
         * initial sleep. One more may be attempted after closeSocket clears the flag. An interrupt
         * only cuts the current sleep short and skips that send.
         */
        public void run(){
            super.run();
            while(sendpRunning){
                try
                {
                    Thread.sleep(15000);
                    sendString(CONNECTION_TYPE_HEARTBEAT, null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports only connect failures; receive errors reach the Handler with SIMSOCK_DISCONNECTED
     * instead.
     */
    public String getErrorMessage() {
        return m_socketErrorMessage;
    }


    // Byte Array to Hex String
    public static String byteArrayToHexString(byte bytes[]) {

        // Each byte is masked to 0..255 and written as two lowercase hex digits plus a space.
        // Example: {0x7f, 0x05} gives "7f 05 " with a trailing space.
        byte[] bArray = bytes;
        StringBuilder builder = new StringBuilder();
        for (byte b : bArray) {
            int intVal = b & 0xff;
            if (intVal < 0x10) builder.append("0");
            builder.append(Integer.toHexString(intVal)).append(" ");
        }
        return builder.toString();
    }

    // decimal To Hex
    public String DecToHex(int dec) {

        // Builds uppercase hex digits from the lowest one up, with no padding: 255 gives FF, and 0
        // gives an empty string because the loop never runs. dec must not be negative, since a
        // negative remainder is not a valid array index.
        String result = "";
        char hex_last_digit[] = {
                '0', '1', '2', '3', '4', '5', '6' ,'7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };

        while(dec != 0) {
            int last_dec = dec % 16;
            result = hex_last_digit[last_dec] + result;
            dec = dec/16;
        }
        return result;
    }

}
