/*
 * Queries an instrument's spectrum setup, starts its live trace feed and turns received traces
 * into chart updates and cached setup values. The connection type in mConType picks the path: over
 * "wifi", SCPI strings go through the SocketClient5G, and a local SocketServerService is opened
 * before the instrument is told its port. Otherwise, DeviceTask queries run on a background
 * thread, and a Timer drives chart messages while checking a watchdog count. Traces are taken from
 * q_TraceDataQ and copied into m_specData, but only on every second trace. The counters m_nSendCnt
 * and m_nUpdateCnt are shared between calls and are reset only by the code that advances them.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

/**
 * Activity whose fields hold connection, feed-timer, chart and setup state shared by the send
 * methods and the trace handlers below.
 */
public class SpectrumControl_backup extends Activity {

    //=======================
    // define
    //=======================
    private int m_nPort = 59153;
    /**
     * Trace queue drained one element per chart message by chart_handleMessage; its poll returns
     * null when the queue is empty.
     */
    ArrayBlockingQueue<Trace> q_TraceDataQ;

    /**
     * Flips between 0 and 1 so that setup values are copied from only every second trace: the
     * first call raises it to 1, the second call copies and sets it back to 0.
     */
    private int m_nUpdateCnt;

    /**
     * Query headers sent with "?" appended, indexed 0 to m_nTotalCnt-1, so the array must hold at
     * least m_nTotalCnt entries.
     */
    private String[] scpicmd5G;


    private SocketClient5G ssocket5G = null;
    private SocketServerService m_sockserver5G = null;
    /**
     * Number of setup queries per pass; for CA5G it is set to 19 or 20 from the firmware check,
     * and for other targets it keeps its earlier value.
     */
    private int m_nTotalCnt;
    /**
     * Answer slot index in the USBTMC pass; it advances on every query and is reset to 0 after the
     * last one.
     */
    private int m_nSendCnt;
    /**
     * One entry per USBTMC query with CRLF removed, including empty answers, so its size grows by
     * m_nTotalCnt each pass.
     */
    private ArrayList<String> mSpectrumSpec = new ArrayList<String>();    // spectrum setup parameter
    /**
     * Raw USBTMC answers, still carrying their line ending; a slot is written only when an answer
     * is non-empty.
     */
    private String[] receivedCmd;
    /**
     * Set to -108 before every setup query and send in this code.
     */
    private int m_nMessageType = 0;
    SpectrumSetupData m_specData = new SpectrumSetupData();


    private String mCA5GVer;

    SoundEffect mSound;
    private ProgressDialog DeviceConnectProgressDialog;


    /**
     * The live-feed timer treats any value above 100 as a lost connection.
     */
    private int watchdog_cnt;

    //=======================
    // define : timers and chart
    //=======================
    private Timer timer_livefeed;
    private ChartService_spectrum_control mService;
    private Timer timer;



    private RelativeLayout rl_spc_chp_bar;

    //=======================
    // define : Message Handler
    //=======================
    private final ChartHandler chartHandler;
    private final Trace5GHandler trace5GHandler;

    Handler mHandler_tmcTask;
    Handler mHandler_showConlost;



    private Thread specThread;

    private int mMeasureMode = 0;
    private String mRefLevel = "0";
    private String mAutoPreamp = "On";
    private String mGatedSweepMode = "1";     // On : 1    Off : 0
    private String mTargetType = "CA4G";

    private String mSensitivity_Span;
    private String mSensitivity_Rbw;
    private String mSensitivity_RbwMode;
    private String mSensitivity_Atten;
    private String mSensitivity_AttenMode;
    private String mSensitivity_Preamp;
    private String mSensitivity_Sweep;

    //=======================
    // define : Time-Division Duplex
    //=======================
    private boolean mTDD_isGatedSweepOn;
    private boolean mTDD_isGatedSweepMode;   // true:SpanGate false:SpanNormal

    //=======================
    // define : usbtmc equipment
    //=======================
    private String mConType;

    private DeviceTask deviceTask;
    private boolean isUSBTMCConnected;
    private String strCmd;

    //=======================
    // define : usbtmc task
    //=======================
    private Handler handler;

    private Runnable updateResults;

    //=======================
    // define : connection state
    //=======================
    boolean isConnected;
    /**
     * When true, showConnectionLostDialog returns without doing anything.
     */
    boolean callSpecCtrl;  //call Spectrum Control
    /**
     * Checked when the watchdog trips: a positive value sends message 1, and zero or less shows
     * the lost dialog and sets it back to 3.
     */
    private int retryCnt;


    /**
     * Runs over wifi only and blocks the calling thread: with 19 queries at 200 ms each, the loop
     * alone sleeps about 3.8 s.
     */
    private void sendSpectrumSetup() {
        Boolean bSend = true;

        m_nMessageType = -108;

        if(mConType.equals("wifi")) {
            Log.d("SpectrumControl", "sendSpectrumSetup mGatedSweepMode =" + mGatedSweepMode);

            String strCmd = "";

            // Gated sweep mode "1" first switches the instrument's mode with two commands sent 100
            // ms apart, before any query goes out.
            if(mGatedSweepMode.equals("1")) {
                if (ssocket5G.isConnected()) {
                    strCmd = "MODE interferenceAnalyzer";
                    ssocket5G.sendString5G((byte) 97, strCmd);

                    try { Thread.sleep(100); } catch (Exception e) {}

                    strCmd = "INTERference:MODE spectrum";
                    ssocket5G.sendString5G((byte) 97, strCmd);
                }
            }

            // For CA5G the firmware check picks 19 or 20 queries; other targets reuse the current
            // m_nTotalCnt.
            if (mTargetType.equals("CA5G")) {
                if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer))
                    m_nTotalCnt = 19;
                else
                    m_nTotalCnt = 20;
            }

            for (int i = 0; i < m_nTotalCnt; i++) {
                try { Thread.sleep(200); } catch (Exception e) {}

                // bSend is recomputed only for ONA with gating off: index 17 is skipped and index
                // 18 sets it back to true. For all other targets it stays true.
                if (mTargetType.equals("ONA") && !mTDD_isGatedSweepOn) {
                    // skip the gate query when gated sweep is off
                    if (i == 17) {
                        Log.d("SpectrumControl", "send msg = " + scpicmd5G[i]);
                        bSend = false;
                    }else {
                        bSend = true;
                    }
                }

                if(bSend) {
                    m_nMessageType = -108;
                    if (ssocket5G.isConnected()) {
                        // Each query is sent only while the socket reports connected; a
                        // disconnected send is logged and the loop still continues to the next
                        // index.
                        ssocket5G.sendString5G((byte) -108, scpicmd5G[i] + "?");
                    }else {
                        Log.d("SpectrumControl", "Socket 5G disconnected!");
                    }
                }
            }
        }
    }

    /**
     * Clears the device buffer, sizes the arrays and runs the query pass on a new thread. The
     * method returns at once, and completion is signalled by message 0 on mHandler_tmcTask
     * followed by posting updateResults.
     */
    private void sendSpectrumSetup_TMC() {
        deviceTask.clearbuffer();
        if (mTargetType.equals("CA5G")) {
            if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer))
                m_nTotalCnt = 19;
            else
                m_nTotalCnt = 20;
        }
        m_nMessageType = -108;
        // The array is reallocated only when it is missing or too short; a longer array is reused,
        // so slots past m_nTotalCnt keep their old contents.
        if (receivedCmd == null || receivedCmd.length < m_nTotalCnt)
            receivedCmd = new String[m_nTotalCnt];
        specThread = new Thread(new Runnable() {
            boolean isRun = false;

            @Override
            public void run() {
                isRun = true;

                if (1!=0) {
                    try { Thread.sleep(200); } catch (Exception e) {}

                    for (int i = 0; i < m_nTotalCnt; i++) {
                        try { Thread.sleep(70); } catch (Exception e) {}
                        String scpimsg;

                        m_nMessageType = -108;
                        // The answer to this first query is discarded; only the repeat sent 30 ms
                        // later is used.
                        deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);

                        try { Thread.sleep(30); } catch (Exception e) {}

                        m_nMessageType = -108;
                        scpimsg = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);

                        if(scpimsg.length() > 0 ) {
                            // The answer is stored at m_nSendCnt rather than i. The two line up
                            // only if m_nSendCnt is 0 when the loop starts, since every branch
                            // advances it once per query.
                            receivedCmd[m_nSendCnt] = scpimsg;


                            scpimsg = scpimsg.replace("\r\n","");

                            mSpectrumSpec.add(scpimsg);
                            // After the last query, message 0 tells mHandler_tmcTask that all
                            // answers are in, and the counter is reset for the next pass.
                            if (m_nSendCnt == m_nTotalCnt - 1) {
                                Log.d("SpectrumControl", "sendSpectrumSetup(usbtmc) spectrum data setup!");
                                mHandler_tmcTask.sendEmptyMessage(0);
                                m_nSendCnt = 0;
                            }else {
                                m_nSendCnt++;
                            }
                        }else {
                            // empty answer: query once more
                            scpimsg = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);

                            if(scpimsg.length() > 0 ) {
                                receivedCmd[m_nSendCnt] = scpimsg;


                                scpimsg = scpimsg.replace("\r\n", "");

                                mSpectrumSpec.add(scpimsg);
                                if (m_nSendCnt == m_nTotalCnt - 1) {
                                    Log.d("SpectrumControl", "sendSpectrumSetup(usbtmc) spectrum data setup!");
                                    mHandler_tmcTask.sendEmptyMessage(0);
                                    m_nSendCnt = 0;
                                }else {
                                    m_nSendCnt++;
                                }
                            }else {
                                // The empty result is still appended, keeping one mSpectrumSpec
                                // entry per query index, while receivedCmd keeps whatever that
                                // slot held before.
                                mSpectrumSpec.add(scpimsg);
                                if (m_nSendCnt == m_nTotalCnt - 1) {
                                    Log.d("SpectrumControl", "sendSpectrumSetup(usbtmc) spectrum data setup!");
                                    mHandler_tmcTask.sendEmptyMessage(0);
                                    m_nSendCnt = 0;
                                }else {
                                    m_nSendCnt++;
                                }
                            }
                        }
                    }
                    isRun = false;
                    // updateResults runs on the thread that owns handler, after every query of the
                    // pass has been tried.
                    handler.post(updateResults);
                }
            }
        });
        specThread.start();
    }

    /**
     * Builds a single string of CRLF-separated commands; the last command has no trailing CRLF.
     * Every mSensitivity field must be non-null, because equals is called on the mode fields and
     * null values would be sent as text.
     */
    private void sendSensitivity5GSetup() {
        m_nMessageType = -108;

        Log.d("SpectrumControl","sendSensitivity5GSetup --- Span : " + mSensitivity_Span);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- RbwMode : " + mSensitivity_RbwMode);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Rbw : " + mSensitivity_Rbw);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- AttenMode : " + mSensitivity_AttenMode);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Atten : " + mSensitivity_Atten);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Preamp : " + mSensitivity_Preamp);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Sweep : " + mSensitivity_Sweep);

        m_nMessageType = -108;

        String strCmd = "";

        // Example: a span of "20000000" gives "INTERference:FREQuency:SPAN 20000000 Hz".
        strCmd = "INTERference:FREQuency:SPAN " + mSensitivity_Span + " Hz";
        strCmd += "\r\n";

        // A value of "0" selects Auto; any other value, including an empty string, selects Manual.
        // The same test maps the preamp to Off/On and the sweep type to Normal/Fast.
        if(mSensitivity_RbwMode.equals("0")){
            strCmd += "INTERference:RBW:MODE " + "Auto";
        }else{
            strCmd += "INTERference:RBW:MODE " + "Manual";
        }
        strCmd += "\r\n";

        strCmd += "INTERference:RBW " + mSensitivity_Rbw + " Hz";
        strCmd += "\r\n";

        if(mSensitivity_AttenMode.equals("0")){
            strCmd +="INTERference:AMPlitude:MODE " + "Auto";
        }else{
            strCmd +="INTERference:AMPlitude:MODE " + "Manual";
        }
        strCmd +="\r\n";
        strCmd +="INTERference:AMPlitude:ATTenuation " + mSensitivity_Atten;
        strCmd +="\r\n";

        if(mSensitivity_Preamp.equals("0")){
            strCmd += "INTERference:AMPlitude:PREAmp:FIRSt " + "Off";
        }else{
            strCmd += "INTERference:AMPlitude:PREAmp:FIRSt " + "On";
        }
        strCmd += "\r\n";

        if(mSensitivity_Sweep.equals("0")){
            strCmd += "INTERference:SWEEp:TYPE " + "Normal";
        }else{
            strCmd += "INTERference:SWEEp:TYPE " + "Fast";
        }

        Log.d("SpectrumControl", "sendSensitivity5GSetup = " + strCmd);
        // Wifi sends only while connected, and no error is raised otherwise; other connection
        // types hand the string to sendEquip5GSetupSCPI.
        if(mConType.equals("wifi")) {
            if (ssocket5G.isConnected()) {
                ssocket5G.sendString5G((byte) -108, strCmd);
            }
        }else{
            sendEquip5GSetupSCPI(strCmd, false);
        }
        try { Thread.sleep(200); } catch (Exception e) {Log.d("SpectrumControl" , e.getMessage());}
    }

    /**
     * Over wifi, replaces any old local server with a new one on a random port, waits, tells the
     * instrument the port and then starts the feed. Over USBTMC, sends a fixed port and the start
     * command, then starts a polling timer.
     */
    private void sendServerSocketInformation() {
        if (mConType.equals("wifi")) {
            Log.d("SpectrumControl", "##### Spectrum Control server socket start >>>>");
            String strCmd = "";

            if (ssocket5G.isConnected()) {
                if (m_sockserver5G != null) {
                    // The previous server is closed first, so only one local feed server exists at
                    // a time.
                    m_sockserver5G.closeSocket();
                    m_sockserver5G = null;
                }

                try {
                    // Math.random() in [0,1) times 10, cast down, plus 50000; for example, 0.37
                    // gives 3.7, then 3, then port 50003.
                    m_nPort = (int) (Math.random() * 10) + 50000;

                    Log.d("SpectrumControl", "server port = " + m_nPort);
                    m_sockserver5G = new SocketServerService(m_nPort, trace5GHandler, (byte) -62);
                    m_sockserver5G.start_sync();                // socket server start
                    Log.d("SpectrumControl", "socket server is running!");
                } catch (IOException e) {
                    // A failed server start is only logged; the port and start commands below are
                    // still sent.
                    Log.d("SpectrumControl", "socket server create failed! " + e.getMessage());
                }

                long nSleepTime = 100;
                // CA5G waits 800 ms before the port is announced; ONA and all other targets wait
                // 100 ms.
                if (mTargetType.equals("CA5G")) {
                    nSleepTime = 800;
                } else if (mTargetType.equals("ONA")) {
                    nSleepTime = 100;
                }

                try { Thread.sleep(nSleepTime); } catch (Exception e) {}
                strCmd = "SYSTem:FEED:PORT " + m_nPort;
                ssocket5G.sendString5G((byte) 97, strCmd);
                Log.d("SpectrumControl", "scpiHandler ssocket5G send port number");

                // After the port command there is a 1 s pause before SYSTem:FEED:STARt is sent.
                try { Thread.sleep(1000); } catch (Exception e) {}

                strCmd = "SYSTem:FEED:STARt";
                ssocket5G.sendString5G((byte) 97, strCmd);

                try { Thread.sleep(500); } catch (Exception e) {}
            } else {
                Log.d("SpectrumControl", "socket server  not created! " + ssocket5G);
            }
        } else {
            if(isUSBTMCConnected) {
                strCmd = "SYSTem:FEED:PORT 9999";
                sendEquip5GSetupSCPI(strCmd, false);

                try { Thread.sleep(300); } catch (Exception e) {}

                strCmd = "SYSTem:FEED:STARt";
                sendEquip5GSetupSCPI(strCmd, false);

                try { Thread.sleep(100); } catch (Exception e) {}


                // The start command goes out a second time, 100 ms after the first.
                strCmd = "SYSTem:FEED:STARt";
                sendEquip5GSetupSCPI(strCmd, false);
                try { Thread.sleep(200); } catch (Exception e) {}

                // Any earlier feed timer is cancelled so that only one task posts chart messages.
                if(timer_livefeed != null) {
                    timer_livefeed.cancel();
                    timer_livefeed = null;
                }

                // The first tick comes after 100 ms, then one every 150 ms until the timer is
                // cancelled in onDestroy or here.
                timer_livefeed = new Timer();
                timer_livefeed.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Every tick posts one message to chartHandler, whether or not a trace has
                        // arrived.
                        chartHandler.sendMessage(chartHandler.obtainMessage());
                        if (watchdog_cnt > 100) {
                            try {
                                // This cancels the field timer, not timer_livefeed; if timer is
                                // null, the exception is caught and logged.
                                timer.cancel();
                                Thread.sleep(300);
                                Log.d("SpectrumControl", "retryCnt >>> " + retryCnt);
                                if (retryCnt > 0) {
                                    mHandler_showConlost.sendEmptyMessage(1);
                                } else {
                                    showConnectionLostDialog();
                                    retryCnt = 3;
                                }
                            } catch (Exception e) {
                                Log.e("SpectrumControl", "timer_livefeed Exception");
                                e.printStackTrace();
                            }
                        }
                    }
                }, 100, 150);
            }
        }
    }

    /**
     * Wifi sends the start command on the socket; otherwise DeviceTask sends its own feed start.
     */
    private void sendLiveFeedStartCmd() {
        if(mConType.equals("wifi")) {
            ssocket5G.sendString5G((byte) -109, "SYSTem:FEED:STARt");
        }else {
            deviceTask.sendLiveFeedStart();
        }
    }

    private void sendLiveFeedStopCmd() {
        if(mConType.equals("wifi")) {
            Log.d("SpectrumControl", "sendLiveFeedStopCmd ssocket5g status = " + ssocket5G.isConnected());
            try {
                // Any exception from the stop send is logged and swallowed, so the caller always
                // returns normally.
                ssocket5G.sendString5G((byte) -109, "SYSTem:FEED:STOP");

            } catch (Exception e) {
                Log.d("SpectrumControl", "exception SYSTem:FEED:STOP");
            }
        }else {
            deviceTask.sendLiveFeedStop();
        }
    }

    /**
     * Cancelling the feed timer here stops its task from posting to chartHandler after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer_livefeed != null) {
            timer_livefeed.cancel();
            timer_livefeed = null;
        }
    }

    /**
     * Acts only in measure mode 1. msg.obj must be a non-null Boolean, because unboxing null
     * throws; true and false select two different bar backgrounds.
     */
    private void chpband_handleMessage(Message msg) {
        if (mMeasureMode != 1)
            return;

        boolean limit = (Boolean) msg.obj;
        if (limit)
            rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));
        else
            rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
    }

    /**
     * Returns early while callSpecCtrl is set or the connect progress dialog is showing;
     * DeviceConnectProgressDialog must already exist.
     */
    public void showConnectionLostDialog() {
        Log.d("SpectrumControl", "showConnectionLostDialog");

        if (callSpecCtrl) {
            Log.d("SpectrumControl", "showConnectionLostDialog return > callSpecCtrl");
            return;
        }

        if(DeviceConnectProgressDialog.isShowing()) {
            Log.d("SpectrumControl", "showConnectionLostDialog return > DeviceConnectProgressDialog isShowing");
            return;
        }

        // Marks the link down before the handler is told; message 0 is sent for wifi and 2 for any
        // other connection type.
        isConnected = false;
        mSound.PlaySound(1, 5);
        if(mConType.equals("wifi")) {
            mHandler_showConlost.sendEmptyMessage(0);
        } else {
            mHandler_showConlost.sendEmptyMessage(2);
        }
    }

    /**
     * Takes one trace from the queue and passes it to the chart even when it is null. For CA5G or
     * ONA, every second non-null trace copies its setup values into m_specData and mirrors
     * auto-preamp and reference level into the fields used by later sends.
     */
    private void chart_handleMessage(Message msg) {
        int nAtten = 0;
        String strPreamp;
        String strRBW;
        String strVBW;
        String strStartFreq;
        String strStopFreq;
        String strCenterFreq;
        String strSpan;
        String strSpanGate;
        String strRefLevel;
        String strAutoPreamp;
        String strPreamp2;

        Trace tta = q_TraceDataQ.poll();
        mService.updateChart(tta);

        Log.d("SpectrumControl", "~~! @#@# " + "trace5G chartHandler is running! = " + q_TraceDataQ.size() + " / " + tta);
        updateMarkerInfoTxt();

        if(tta != null && (mTargetType.equals("CA5G") || mTargetType.equals("ONA"))) {
            // refresh the setup values only on every second trace
            if (m_nUpdateCnt == 1) {
                nAtten = tta.getAttenuation();
                strPreamp = tta.getPreamp();
                strRBW = tta.getRBW();
                strVBW = tta.getVBW();
                strCenterFreq = tta.getCenterFreqStr();
                strSpan = tta.getSpanStr();
                strStartFreq = tta.getStartFreqStr();
                strStopFreq = tta.getStopFreqStr();
                strAutoPreamp = tta.getAutoPreamp();
                strSpanGate = tta.getSpanGate();
                strRefLevel = tta.getReferenceLevel();
                strPreamp2 = tta.getPreampSecond();

                // In gated mode the span gate wins when present, otherwise the plain span is used;
                // outside gated mode the span is set even when it is null.
                if(mTDD_isGatedSweepMode) {
                    if(strSpanGate != null)
                        m_specData.setLiSpanGate(strSpanGate);
                    else
                        m_specData.setLiSpan(strSpan);
                }else {
                    m_specData.setLiSpan(strSpan);
                }


                if (strCenterFreq != null)
                    m_specData.setLiCenterFreq(strCenterFreq);

                if (strStartFreq != null)
                    m_specData.setLiStartFreq(strStartFreq);
                if (strStopFreq != null)
                    m_specData.setLiStopFreq(strStopFreq);

                Log.d("SpectrumControl","refresh autopreamp = " + strAutoPreamp + " / preamp1 = " + strPreamp + " / preamp2 =" + strPreamp2);

                // A negative attenuation counts as absent, and each setter below runs only for a
                // non-null value, so missing fields keep their previous values.
                if(nAtten >= 0)
                    m_specData.setnAttenuation(String.valueOf(tta.getAttenuation()));
                if(strPreamp != null)
                    m_specData.setnPreampMode(strPreamp);
                if(strPreamp2 != null)
                    m_specData.setnPreamp2Mode(strPreamp2);
                if(strRBW != null)
                    m_specData.setnRBW(strRBW);
                if(strVBW != null)
                    m_specData.setnVBW(strVBW);
                if(strAutoPreamp != null) {
                    mAutoPreamp = strAutoPreamp;
                    m_specData.setnAutoPreampMode(strAutoPreamp);
                }
                if(strRefLevel != null) {
                    mRefLevel = strRefLevel;
                    m_specData.setfRefLevel(strRefLevel);
                }

                // The display is refreshed and the bar width recomputed only when attenuation,
                // preamp, RBW and VBW are all present.
                if(nAtten >= 0 && strPreamp != null && strRBW != null && strVBW != null) {
                    refreshSpectrumValue(m_specData);
                    setChpBarWidth();
                }

                m_nUpdateCnt = 0;

            } else {
                m_nUpdateCnt++;
            }

        }
    }

    /**
     * Same copy rules as chart_handleMessage, but the caller supplies the trace and the gate is a
     * non-empty queue rather than a non-null trace. tta must be non-null whenever the queue has
     * items, and the second preamp and bar width are not touched.
     */
    private void updateTraceData(Trace tta) {
        if(q_TraceDataQ.size() != 0 && (mTargetType.equals("CA5G") || mTargetType.equals("ONA"))) {
            // refresh the setup values only on every second trace
            if (m_nUpdateCnt == 1) {
                int nAtten = tta.getAttenuation();
                String strPreamp = tta.getPreamp();
                String strRBW = tta.getRBW();
                String strVBW = tta.getVBW();
                String strCenterFreq = tta.getCenterFreqStr();
                String strSpan = tta.getSpanStr();
                String strStartFreq = tta.getStartFreqStr();
                String strStopFreq = tta.getStopFreqStr();
                String strAutoPreamp = tta.getAutoPreamp();
                String strSpanGate = tta.getSpanGate();
                String strRefLevel = tta.getReferenceLevel();

                // Chooses between span gate and span using the same rule as the chart handler.
                if(mTDD_isGatedSweepMode) {
                    if(strSpanGate != null)
                        m_specData.setLiSpanGate(strSpanGate);
                    else
                        m_specData.setLiSpan(strSpan);
                }else {
                    m_specData.setLiSpan(strSpan);
                }

                if (strCenterFreq != null) {
                    Log.d("SpectrumControl", "refresh center = " + strCenterFreq);
                    m_specData.setLiCenterFreq(strCenterFreq);
                }
                if (strStartFreq != null)
                    m_specData.setLiStartFreq(strStartFreq);
                if (strStopFreq != null)
                    m_specData.setLiStopFreq(strStopFreq);

                Log.d("SpectrumControl","refresh atten = " + nAtten + " /  preamp = " + strPreamp + " / " + strRBW + " / " + strVBW);
                if(nAtten >= 0)
                    m_specData.setnAttenuation(String.valueOf(tta.getAttenuation()));
                if(strPreamp != null)
                    m_specData.setnPreampMode(strPreamp);
                if(strRBW != null)
                    m_specData.setnRBW(strRBW);
                if(strVBW != null)
                    m_specData.setnVBW(strVBW);
                if(strAutoPreamp != null) {
                    mAutoPreamp = strAutoPreamp;
                    m_specData.setnAutoPreampMode(strAutoPreamp);
                }
                if(strRefLevel != null) {
                    mRefLevel = strRefLevel;
                    m_specData.setfRefLevel(strRefLevel);
                }
                // m_specData is pushed to the display only when attenuation, preamp, RBW and VBW
                // all came from this trace.
                if(nAtten >= 0 && strPreamp != null && strRBW != null && strVBW != null) {
                    refreshSpectrumValue(m_specData);
                }

                // Resetting to 0 makes the next call only count, so the copy happens on every
                // second call.
                m_nUpdateCnt = 0;

            } else {
                m_nUpdateCnt++;
            }

        }
    }

}
