/*
 * Identifies a connected instrument and reports it as a DeviceInfo through the ConnectionCallback.
 * It uses one of three transports: a socket on port 66 for target type 0, a SocketClient5G on port
 * 5600 for other target types, or USB through DeviceTask. Callers set the target type and the
 * callback, then call a start method; replies arrive later as Messages on main-looper handlers.
 * Those handlers parse identity strings, collect license-option replies and track the instrument's
 * current mode. m_nMessageType is shared state: each sender sets it before a query, and the
 * handler reads it to decide how to interpret the next reply.
 */
package soltetec.viavi.com.eagleeye.legacy.Connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.legacy.Connect.network.ConnectionCallback;
import soltetec.viavi.com.eagleeye.legacy.Connect.network.DeviceInfo;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;

/**
 * Many methods block their calling thread with Thread.sleep between sends. Some of that pacing
 * runs inside mHandler, on the main looper.
 */
public class CheckDevice {

    public static int TIME_OUT = 1001;
    private final String TAG = "EAGLEEYE_CheckDevice";
    /**
     * Built up across several replies and passed to callback.onConnected. On the USB path it is
     * replaced wholesale by the DeviceInfo carried in message 4.
     */
    private DeviceInfo host;

    Context mContext;
    private SocketClient ssocket = null;
    private SocketClient5G ssocket5g = null;
    private ConnectionCallback callback = null;

    private String contype = null;
    private DeviceTask UsbDeviceTask = null;

    /**
     * 0 selects the port-66 socket and fixed-column identity parsing. 1 selects the 5600 socket
     * with ca5gOptions. 2 selects the 5600 socket with onaOptions. Handlers read it on every
     * reply, so set it before starting a check.
     */
    private int m_nTargetType = 0;
    /**
     * Tag of the most recent query. Case 8 parses identity fields only when it is -112. Case 9
     * branches on -110 (license status), -108 and -107 (mode replies).
     */
    private int m_nMessageType = 0;

    /**
     * Number of license answers counted in the current round. It is compared with m_nSwCnt to
     * detect completion and is reset to 0 when a round completes or a new 5G check starts.
     */
    private int m_nCheckCount = 0;
    private int m_nRfCnt = 3;
    /**
     * The initial 6 equals ca5gOptions.length. Case 9 overwrites it with the option-list length of
     * the current target type before each comparison.
     */
    private int m_nSwCnt = 6;
    /**
     * Becomes true once a full set of license answers is stored in host. While true, case 8 sends
     * no new license queries and every case 9 reply fires the callback. CheckDeviceFinished clears
     * it for non-zero target types.
     */
    private boolean m_bCheckSWLicenses = false;
    private boolean m_bCheckDone = false;

    /**
     * Set to true by message 0 and read through getConnectionStatus.
     */
    private boolean m_bConnected = false;
    /**
     * Kept so that checkCurrentMode can reopen a socket to the last address used by a 5G start or
     * connect.
     */
    private String mIPAddr = "";

    /**
     * Raw mode text from the last mode reply, with CRLF removed. m_nCurrentMode holds its code:
     * CA5G_IH_MODE, CA5G_GNSS_MODE, or -1 when the text matches neither name.
     */
    private String m_strCurrentMode = "";
	private int m_nCurrentMode = -1;

    private ArrayList<String> mRFOptions = new ArrayList<String>();
    /**
     * Collects license answers for the current round. When the round completes, a copy goes to
     * host and this list is cleared, so the next round starts empty.
     */
    private ArrayList<String> mSWOptions = new ArrayList<String>();
    private StringBuilder tmpLicense = new StringBuilder(6);
    private String[] rfOptions = {"\"F001\"", "\"F002\"", "\"F018\""};

    /**
     * Each identifier already includes its double quotes, so it is sent as a quoted string
     * argument of the status query. Six entries mean six answers complete a round for target type
     * 1.
     */
    private String[] ca5gOptions = {"\"S013\"", "\"S015\"", "\"S002\"", "\"S021\"", "\"S046\"", "\"S004\""};

		/**
		 * Eleven entries, so a round for target type 2 needs eleven counted answers before the
		 * licenses are stored.
		 */
		public String[] onaOptions = {
			"\"ONA_SP_INTAN\"",
			"\"ONA_SP_GSS\"",
			"\"ONA_SP_GNSS\"",
			"\"ONA_SP_TAGS\"",
			"\"ONA_SP_5GRAN\"",
			"\"RA_IA\"", "\"RA_GSS\"",
			"\"RA_GNSS\"",
			"\"RA_TAGS\"",
			"\"RA_5GNR_RAN\"",
			"\"ONA_MF_WIFI\""};

    /**
     * The Context is used for toasts and for building DeviceTask instances. host starts as an
     * empty DeviceInfo that the replies fill in.
     */
    public CheckDevice(Context context){
        mContext = context;
        host = new DeviceInfo();
    }

    /**
     * Must be set before any reply arrives, because the handlers call the callback without
     * checking it for null.
     */
    public void setConnectionCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    // device connection
    //
    public void CheckDeviceWIFI_Start(String strip){

        // For type 0, opens port 66 and sends a fixed command sequence with pauses. The answer is
        // handled as message 1, which parses it and then closes this socket. Any other type only
        // opens port 5600 and leaves the rest to the handler.
        if(m_nTargetType == 0){

            ssocket = new SocketClient(strip, 66, mHandler, (byte) 80);
            ssocket.start();

            // Gives the client started above time before the first send. The 500, 800 and 300 ms
            // pauses add up to about 1.6 s of blocking on the caller's thread.
            try {
                Thread.sleep(500);
            } catch (Exception e) {

            }
            Log.d(TAG, "sendString >>>  SYS:WEB:REM OFF");
            ssocket.sendString((byte) 97, "SYS:WEB:REM OFF");

            try {
                Thread.sleep(800);
            } catch (Exception e) {

            }
            Log.d(TAG, "sendString >>>  MODE:IA START");
            ssocket.sendString((byte) 97, "MODE:IA");

            try {
                Thread.sleep(300);
            } catch (Exception e) {

            }
            Log.d(TAG, "sendString >>>  MODE:IA END");

            // After the two text commands, a type-80 frame is sent with no text.
            ssocket.sendString((byte) 80, null);
        }else{

           // scpi connect
            ssocket = new SocketClient(strip, 5600, mHandler, (byte) 80);

            ssocket.start();

        }
    }

    public void CheckDevice5GWIFI_Start(String strip){

        // Any previous 5G client is marked disconnected and closed before being replaced, so only
        // the newest one is kept. Errors from closing are only logged.
        if(ssocket5g != null) {
            try {
                ssocket5g.setConnected(false);
                ssocket5g.closeSocket();
            }catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        ssocket5g = new SocketClient5G(strip, 5600, mHandler, (byte) -108);
        ssocket5g.start();

        mIPAddr = strip;

        try {
            Thread.sleep(800);
        } catch (Exception e) {

        }

        // Drops answers left over from an earlier, unfinished license round and resets the
        // counter, so this round counts from zero.
        if(mSWOptions.size() > 0){
            mSWOptions.clear();
            m_nCheckCount = 0;
            Log.d(TAG, "mSWOptions clear size = " + mSWOptions.size());
        }

        // *IDN? is sent only if the client reports connected after the 800 ms wait. Without it no
        // case 8 reply arrives, so no license queries follow.
        if(ssocket5g.isConnected()){
            Log.d(TAG, "ssocket5G is connected before send IDN");
            // Tagging -112 before the send makes case 8 parse the reply as identity fields.
            m_nMessageType = -112;
            ssocket5g.sendString5G((byte) -112, "*IDN?");
        }

        try {
            Thread.sleep(10);
        } catch (Exception e) {

        }

    }

    public void ConnectDevice5G(String strip){

        // Unlike CheckDevice5GWIFI_Start, an existing client is reused rather than replaced. It is
        // only recreated after CheckDeviceFinished has set it to null.
        if(ssocket5g == null) {
            ssocket5g = new SocketClient5G(strip, 5600, mHandler, (byte) -107);
            ssocket5g.start();

            Log.d(TAG, "ssocket5g connected flag c2 = " + ssocket5g.isConnected());
        }else{
            Log.d(TAG, "ssocket5g connected flag c2-1 = " + ssocket5g.isConnected());
            Log.d(TAG, "ih mode already connect = " + ssocket5g.isConnected());
        }

        mIPAddr = strip;

        try {
            Thread.sleep(300);
        } catch (Exception e) {

        }

        Log.d(TAG, "ih mode new connect = " + ssocket5g.isConnected());

    }

    /**
     * Built on the main looper, so callbacks and toasts run on the UI thread whatever thread posts
     * the message. Any sleep in here also blocks that thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            Log.d(TAG, "MAIN> Handler msg = " + msg.what);
            switch (msg.what) {
                case 0:
                    Log.d(TAG, "ssocket5g Checkdevice ih mode SIMSOCK_CONNECTED");
                    m_bConnected = true;
                    break;

                // For type 0 the reply has fixed columns: name in chars 0–5, serial in 20–29,
                // firmware in 40–49, license in 72–122. The reply must therefore be at least 123
                // chars long. For example, substring(72, 123) takes 51 characters.
                case 1:
                    String ms = (String) msg.obj;

                    if(m_nTargetType == 0){

                        host.setDeviceName(ms.substring(0, 6));
                        host.setDeviceSerial(ms.substring(20, 30));
                        host.setDeviceFWVersion(ms.substring(40, 50));
                        host.setDeviceLicense(ms.substring(72, 123));

                        Log.d(TAG, "########################################");
                        Log.d(TAG, " - deviceName : " + host.getDeviceName());
                        Log.d(TAG, " - deviceSerial : " + host.getDeviceSerial());
                        Log.d(TAG, " - deviceFWVersion : " + host.getDeviceFWVersion());
                        Log.d(TAG, " - deviceLicense : " + host.getDeviceLicense());
                        Log.d(TAG, "########################################");

                        callback.onConnected(host);
                        Log.d(TAG, "callback.onConnected(host)");

                        // Closes the port-66 socket once the identity has been reported.
                        CheckDeviceFinished();
                    }else{
                        // For other target types, host is reported as it currently stands, without
                        // parsing this message.
                        callback.onConnected(host);

                        Log.d(TAG, "callback.onConnected(host)");
                    }

                    break;

                case 2:	//SIMSOCK_DISCONNECTED
                    Log.d(TAG, "ssocket5g Checkdevice SIMSOCK_DISCONNECTED = " + msg.obj);
                    String break_result = (String) msg.obj;

                    // Only the exact text "BREAK" is reported, by storing it as the device name.
                    // Any other disconnect text is ignored.
                    if(break_result.equals("BREAK")){
                        host.setDeviceName(break_result);

                        callback.onConnected(host);
                    }
                    break;

                // *IDN? reply, then the license queries are sent
                case 8:

                    if(m_nTargetType == 1){
                        String msg8 = (String) msg.obj;
                        Log.d(TAG, "RECEIVED >> msg = " + msg8 + " / " + msg8.length() + " / " + m_nMessageType);
                        // The identity reply is comma-separated; field 0 is skipped and fields 1–3
                        // become name, serial and firmware. For example, "A,B,C,D" gives name B,
                        // serial C and firmware D. With only "A,B,C", name and serial are set and
                        // then the index error is caught and logged, so firmware keeps its old
                        // value.
                        String[] msgCA5G = msg8.split(",");

                        try {
                            if (m_nMessageType == -112) {
                                host.setDeviceName(msgCA5G[1]);
                                host.setDeviceSerial(msgCA5G[2]);
                                host.setDeviceFWVersion(msgCA5G[3]);

                                Log.d(TAG, "########################################");
                                Log.d(TAG, " - ca5g deviceName : " + host.getDeviceName());
                                Log.d(TAG, " - ca5g deviceSerial : " + host.getDeviceSerial());
                                Log.d(TAG, " - ca5g deviceFWVersion : " + host.getDeviceFWVersion());
                                Log.d(TAG, " - ca5g deviceLicense : " + host.getDeviceLicense());
                                Log.d(TAG, "########################################");
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "*IDN? parsing error = " + e.getMessage());
                        }

                    }else if(m_nTargetType == 2){
                        String msg8 = (String) msg.obj;
                        Log.d(TAG, "RECEIVED >> (ONA) msg = " + msg8 + " / " + msg8.length());
                        String[] msgONA = msg8.split(",");
                            try {
                                if (m_nMessageType == -112) {
                                    host.setDeviceName(msgONA[1]);
                                    host.setDeviceSerial(msgONA[2]);
                                    host.setDeviceFWVersion(msgONA[3]);

                                    Log.d(TAG, "########################################");
                                    Log.d(TAG, " - ona deviceName : " + host.getDeviceName());
                                    Log.d(TAG, " - ona deviceSerial : " + host.getDeviceSerial());
                                    Log.d(TAG, " - ona deviceFWVersion : " + host.getDeviceFWVersion());
                                    Log.d(TAG, " - ona deviceLicense : " + host.getDeviceLicense());
                                    Log.d(TAG, "########################################");
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "*IDN? parsing error = " + e.getMessage());
                            }
                    }

                    // License queries are sent only while no complete round is stored. Target type
                    // 1 uses ca5gOptions; any other type uses onaOptions.
                    if(!m_bCheckSWLicenses) {
                        if(m_nTargetType == 1){
                            checkSWLicenses();
                        }else{
                            checkSWONALicenses();
                        }
                    }

                    break;

                // replies to license and mode queries
                case 9:
                    String msg9 = (String) msg.obj;

                    // Replies longer than 20000 characters are dropped with no state change and no
                    // callback.
                    if(msg9.length() > 20000){
                        return;
                    }

                    if(m_nTargetType != 0){

                        Log.d(TAG, "RECEIVED >> checkdevice message type = " + m_nMessageType);
                        Log.d(TAG, "RECEIVED >> checkdevice (query) msg = " + msg9);

                        if(m_nMessageType == -110){

                            if(m_nTargetType == 1){
                                m_nSwCnt = ca5gOptions.length;
                            }else if(m_nTargetType == 2){
                                m_nSwCnt = onaOptions.length;
                            }

                            if(!m_bCheckSWLicenses){

                                // A reply longer than 12 chars is split on CRLF, and each piece
                                // counts as one answer. For example, "1\r\n" repeated five times
                                // (15 chars) adds five entries and raises the count by 5. A
                                // shorter reply counts as one answer after its CRLF is removed.
                                if(msg9.length() > 12){
                                    Log.d(TAG, "ssocket5g SWLicense rcv = " + msg9 + " / " + msg9.length());
                                    String[] msString = msg9.split("\r\n");
                                    for (int i = 0; i < msString.length; i++){
                                        Log.d(TAG, "SWLicense value = " + msString[i] + " / " + m_nCheckCount + " / " + mSWOptions.size() + " / " + m_nSwCnt);
                                        mSWOptions.add(msString[i]);
                                        tmpLicense.append(msString[i]);
                                        m_nCheckCount++;
                                    }
                                }else{
                                    String value = msg9.replace("\r\n", "");
                                    Log.d(TAG, "SWLicense value = " + value + " / " + m_nCheckCount + " / " + mSWOptions.size() + " / " + m_nSwCnt);
                                    mSWOptions.add(value);
                                    tmpLicense.append(value);
                                    m_nCheckCount++;
                                }

                                // The round completes only when the count equals the list length
                                // exactly, such as 6 for type 1 or 11 for type 2.
                                if(m_nCheckCount == m_nSwCnt) {

                                    Log.d(TAG, "mSWOptions size = " + mSWOptions.size());

                                    // The copy gives host its own list, because mSWOptions is
                                    // cleared right after.
                                    ArrayList<String> sw_options = (ArrayList<String>) mSWOptions.clone();

                                    host.setDevice5GLicenses(sw_options);

                                    mSWOptions.clear();
                                    m_nCheckCount = 0;
                                    m_bCheckSWLicenses = true;
                                }
                            }

                        }else if(m_nMessageType == -108){

                            Log.d(TAG, "RECEIVED >> checkdevice (query cmd) msg = " + msg9);
                            Log.d(TAG, "RECEIVED cmd >> instrument current mode =  " + msg9);
                            String strCurrentMode = msg9.replace("\r\n", "");
                            // Maps the mode name to a code; the raw text is stored in every
                            // branch, including unknown ones.
                            if(strCurrentMode.equals("interferenceAnalyzer")){
                                m_strCurrentMode = strCurrentMode;
                                m_nCurrentMode = CA5G_IH_MODE;
                            }else if(strCurrentMode.equals("AGPGSAnalyzer")){
                                m_strCurrentMode = strCurrentMode;
                                m_nCurrentMode = CA5G_GNSS_MODE;
                            }else if(strCurrentMode.equals("AGPGSAnalyzer")){
                                m_strCurrentMode = strCurrentMode;
                                m_nCurrentMode = CA5G_GNSS_MODE;
                            }else{
                                m_strCurrentMode = strCurrentMode;
                                m_nCurrentMode = -1;
                            }

                        }else if(m_nMessageType == -107){

                            Log.d(TAG, "RECEIVED >> checkdevice ih mode (query mode) msg = " + msg9);

                            Log.d(TAG, "RECEIVED mode >> instrument current mode = " + msg9);
                            String strCurrentMode = msg9.replace("\r\n", "");
                            if(strCurrentMode.equals("interferenceAnalyzer")){
                                m_strCurrentMode = strCurrentMode;
                                m_nCurrentMode = CA5G_IH_MODE;
                            }else if(strCurrentMode.equals("AGPGSAnalyzer")){
                                m_strCurrentMode = strCurrentMode;
                                m_nCurrentMode = CA5G_GNSS_MODE;
                            }else{
                                m_strCurrentMode = strCurrentMode;
                                m_nCurrentMode = -1;
                            }

                            Log.d(TAG, "instrument current mode = " + m_strCurrentMode + " / " + m_nCurrentMode);
                        }

                        // Once a license round is complete, every later case 9 reply, mode replies
                        // included, reports host again. This continues until CheckDeviceFinished
                        // clears the flag.
                        if(m_bCheckSWLicenses) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {

                            }

                            callback.onConnected(host);

                            Log.d(TAG, "ssocket5g Checkdevice CheckDeviceFinished");

                        }else{
                            Log.d(TAG, "ssocket5g Checkdevice failed");
                        }
                    }

                    break;

                case 11:
                	String emsg = (String) msg.obj;

                	int resId = 0;
                	
                	// Only errors containing EHOSTUNREACH get a localized message; any other error
                	// text is shown as received.
                	if (emsg.contains("EHOSTUNREACH"))
                		resId = R.string.socket_err_EHOSTUNREACH;
                	
                	if (resId != 0)
                		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
                	else
                		Toast.makeText(mContext, emsg, Toast.LENGTH_LONG).show();
                	
                	break;
            }
        }
    };

    private void checkSWLicenses(){

        // Each query is tagged -110 on both the field and the client, so case 9 counts the answer
        // as a license. The 300 ms spacing makes the six queries take about 1.8 s.
        for(int i = 0; i < ca5gOptions.length; i++){

            m_nMessageType = -110;
            Log.d(TAG, "socket5g message type = " + m_nMessageType);
            ssocket5g.setMessageType(m_nMessageType);

            // Produces, for example, SYSTem:OPTion:ENAable:STATus? "S013".
            String sendCmd = "SYSTem:OPTion:ENAable:STATus?" + " " + ca5gOptions[i];

            ssocket5g.sendString5G((byte) -108, sendCmd);
            try {
                Thread.sleep(300);
            } catch (Exception e) {

            }
        }
    }

    private void checkSWONALicenses(){

        // Eleven queries at 300 ms spacing take about 3.3 s. Their answers complete a round only
        // when all eleven are counted.
        for(int i = 0; i < onaOptions.length; i++){

            m_nMessageType = -110;
            ssocket5g.setMessageType(m_nMessageType);

            String sendCmd = "SYSTem:OPTion:ENAable:STATus?" + " " + onaOptions[i];

            ssocket5g.sendString5G((byte) -108, sendCmd);
            try {
                Thread.sleep(300);
            } catch (Exception e) {

            }
        }
    }

    // device IA Mode
    //
    private static final int CA5G_IH_MODE = 0;
    /**
     * These codes, together with -1 for unknown, are the values stored in m_nCurrentMode.
     */
    private static final int CA5G_GNSS_MODE = 1;

    public void sendSetIAMode(int nMode){

        try {
            Thread.sleep(80);
        } catch (Exception e) {

        }

        // A mode of CA5G_IH_MODE goes through the socket; any other value goes through USB.
        if(nMode == CA5G_IH_MODE){

            if(ssocket5g.isConnected()) {
                m_nMessageType = -112;
                ssocket5g.sendString5G((byte) -112, "MODE interferenceAnalyzer");
                // Target type 1 also gets the spectrum sub-mode command, 80 ms after the mode
                // switch.
                if(m_nTargetType == 1){

                    try {
                        Thread.sleep(80);
                    } catch (Exception e) {

                    }
                    ssocket5g.sendString5G((byte) 97, "INTERference:MODE spectrum");

                }
            }

        } else{

            // Calls close on the existing task before replacing it, so a USB task must already
            // exist, for example from CheckDeviceUSB_Start.
            Log.d(TAG, "Flow#3>> UsbDeviceTask status = " + UsbDeviceTask);
            UsbDeviceTask.close();
            UsbDeviceTask = null;

            UsbDeviceTask = new DeviceTask(mContext, usbtmcHandler);
            int status = UsbDeviceTask.connect();

            // The mode command is sent only when connect returns 0; the task is closed either way.
            if(status == 0){
                UsbDeviceTask.sendSetIAMode();
            }

            UsbDeviceTask.close();

        }
    }

    public void sendSetIAModeNew(String strIP){

        Log.d(TAG, "ssocket5g connected flag c1 = " + ssocket5g.isConnected());

        try {
            Thread.sleep(80);
        } catch (Exception e) {

        }

        Log.d(TAG, "ih mode sendSetIAMode new status = " + ssocket5g.isConnected() + " / " + m_bConnected);

        if(ssocket5g.isConnected()) {
            // Tagging -107 on the field and the client makes the reply be handled as a mode reply
            // in case 9.
            m_nMessageType = -107;
            ssocket5g.setMessageType(-107);
            ssocket5g.sendString5G((byte) -107, "MODE interferenceAnalyzer");
            if(m_nTargetType == 1){

                try {
                    Thread.sleep(80);
                } catch (Exception e) {

                }
                // Sets the client's tag back to m_nMessageType, which is still -107 at this point.
                ssocket5g.setMessageType(m_nMessageType);
                ssocket5g.sendString5G((byte) 97, "INTERference:MODE spectrum");

            }
        }

        try {
            Thread.sleep(80);
        } catch (Exception e) {

        }
    }



    // device TA/GS Mode
    //
    public void sendSetTAGSMode(int nTAGSMode, boolean bForRAN){

        // Mode 0 uses the socket and any other value uses USB. bForRAN swaps the analyzer-mode
        // switch for the RAN spectrum command.
        if(nTAGSMode == CA5G_IH_MODE){

            Log.d(TAG, "ssocket5g connected flag c1 = " + ssocket5g.isConnected());

            try {
                Thread.sleep(80);
            } catch (Exception e) {
            }

            Log.d(TAG, "ih mode sendSetTAGSMode new status = " + ssocket5g.isConnected() + " / " + m_nTargetType);
            if(ssocket5g.isConnected()) {

                m_nMessageType = -107;

                // Without bForRAN, the mode switch is tagged -107, so its reply updates the mode
                // fields in case 9.
                if(!bForRAN){
                    ssocket5g.sendString5G((byte) -107, "MODE AGPGSAnalyzer");
                } else {
                    ssocket5g.sendString5G((byte) 97, "RAN:MODE spectrum");
                }

                if(m_nTargetType == 1){

                    try {
                        Thread.sleep(80);
                    } catch (Exception e) {

                    }

                    if(!bForRAN){
                        ssocket5g.sendString5G((byte) 97, "TAGS:MODE spectrum");
                    } else {
                        ssocket5g.sendString5G((byte) 97, "RAN:MODE spectrum");
                    }
                }
            }

            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

        } else{

            Log.d(TAG, "Flow#3>> UsbDeviceTask status = " + UsbDeviceTask);
            UsbDeviceTask.close();
            UsbDeviceTask = null;

            UsbDeviceTask = new DeviceTask(mContext, usbtmcHandler);

            int status = UsbDeviceTask.connect();
            Log.d(TAG, "Flow#4-1>> UsbDeviceTask status = " + UsbDeviceTask + " / " + status);

            if(status == 0){

                // The USB task receives 0 for TA/GS and 1 for RAN.
                if(!bForRAN){
                    UsbDeviceTask.sendSetTAGSMode(0);
                } else {
                    UsbDeviceTask.sendSetTAGSMode(1);
                }
            }

            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            // The task is closed even when connect failed.
            UsbDeviceTask.close();
        }
    }
	
    public String getCurrentInstrumentModeString(){
        return m_strCurrentMode;
    }

    public void setCurrentInstrumentModeString(String strMode){
        m_strCurrentMode = strMode;
    }

    public int getCurrentInstrumentMode(){
        return m_nCurrentMode;
    }

    /**
     * Sends MODE? only if a client exists. The answer updates the mode fields later in case 9, so
     * the getters return the old values until it is handled.
     */
    public void checkCurrentModeString(){
		
        if(ssocket5g != null) {
        
			Log.d(TAG, "ssocket5G is connected before send IDN");
			m_nMessageType = -107;
			ssocket5g.setMessageType(-107);
			Log.d(TAG, "socket5g message type = " + m_nMessageType);
        	ssocket5g.sendString5G((byte) -107, "MODE?");
		
		}

    }

    public String checkCurrentModeStringTMC (){

        // Queries the device only when no USB task exists. The new task stays assigned, so later
        // calls return the cached string without asking again.
        if(UsbDeviceTask == null) {
            UsbDeviceTask = new DeviceTask(mContext, usbtmcHandler);
            int status = UsbDeviceTask.connect();
            if(status == 0){

                m_strCurrentMode = UsbDeviceTask.getDeviceMode();
				m_strCurrentMode = m_strCurrentMode.replace("\r\n", "");
				
				Log.d(TAG, "current mode = " + m_strCurrentMode);

            }
        }
        return m_strCurrentMode;
    }

    public void checkCurrentMode(){

        // Opens a new client to the last address given to a 5G start, then tags the MODE? query
        // -108 so the reply takes the -108 branch of case 9.
        ssocket5g = new SocketClient5G(mIPAddr, 5600, mHandler, (byte) -108);
        ssocket5g.start();
        try {
            Thread.sleep(800);
        } catch (Exception e) {

        }

        m_nMessageType = -108;
        ssocket5g.sendString5G((byte) -108, "MODE?");

    }

    public void setTargetType(int nType){
        m_nTargetType = nType;
    }

    public int getTargetType(){
        return m_nTargetType;
    }

    /**
     * Empties the license list stored in host. The m_bCheckSWLicenses flag is left as it is.
     */
    public void clearSWLicences5G(){
        host.clearDevice5GLicenses();
    }

    public boolean getConnectionStatus(){
        return m_bConnected;
    }

    /**
     * Requires a USB task to exist, for example after CheckDeviceUSB_Start.
     */
    public boolean getUSBTMCStatus(){
        return UsbDeviceTask.getConnectedStatus();
    }

    /**
     * Returns the status from DeviceTask.connect, where 0 means connected. The device details
     * arrive later as message 4 on usbtmcHandler.
     */
    public int CheckDeviceUSB_Start() {

        UsbDeviceTask = new DeviceTask(mContext, usbtmcHandler);

        int connect_result = UsbDeviceTask.connect();

        if(mSWOptions.size() > 0){
            mSWOptions.clear();
            Log.d(TAG, "mSWOptions clear size = " + mSWOptions.size());
        }

        if(connect_result == 0){

            // The target type is passed on so the task sends the matching info request. Any type
            // other than 0 or 1 is sent as 2.
            if(m_nTargetType == 0){
                UsbDeviceTask.setTargetType(0);
                UsbDeviceTask.sendDeviceinfo();
            }else if(m_nTargetType == 1){
                UsbDeviceTask.setTargetType(1);
                UsbDeviceTask.sendDeviceinfo5G_();
            }else{
                UsbDeviceTask.setTargetType(2);
                UsbDeviceTask.sendDeviceinfo5G_();
            }

        }

        return connect_result;
    }

    /**
     * Holds CheckDevice only through a weak reference, so queued USB messages do not keep this
     * object alive.
     */
    private final USBTMCHandler usbtmcHandler = new USBTMCHandler(this);

    private void usbtmc_handleMessage(Message message){

        switch(message.what)
        {
            // Message 4 carries a complete DeviceInfo, which replaces host, is reported, and then
            // the USB task is closed.
            case 4:
                host = (DeviceInfo)message.obj;
                Log.d(TAG, "usbtmc connection close");
                callback.onConnected(host);
                UsbDeviceTask.close();
                break;
        }
    }

    /**
     * Type 0 only closes the port-66 socket. Other types also reset the license flags and null the
     * 5G client, so the next ConnectDevice5G creates a fresh one.
     */
    public void CheckDeviceFinished(){

        if(m_nTargetType == 0){

            try {
                ssocket.setConnected(false);
                ssocket.closeSocket();
            }catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }else{

            m_bCheckSWLicenses = false;
            m_bCheckDone = false;
            Log.d(TAG, "ca5g CheckDeviceFinished");

            try {
                ssocket5g.setConnected(false);
                ssocket5g.closeSocket();
                ssocket5g = null;
            }catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Any error from closing, including a missing task, is caught and logged.
     */
    public void CheckUSBDeviceFinished(){
        try {
            UsbDeviceTask.close();
        }catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Being static, it holds no implicit reference to CheckDevice. Messages arriving after that
     * object is collected are dropped.
     */
    static class USBTMCHandler extends Handler {
        private final WeakReference<CheckDevice> mActivity;
        USBTMCHandler(CheckDevice activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CheckDevice activity = mActivity.get();
            if (activity != null) {
                activity.usbtmc_handleMessage(msg);
            }
        }
    }
}
