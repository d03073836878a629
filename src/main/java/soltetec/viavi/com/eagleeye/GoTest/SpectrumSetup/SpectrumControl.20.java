/*
 * Configures a spectrum measurement on a remote instrument over either a Wi-Fi socket or a USB-TMC
 * device link, picked by comparing mConType with "wifi". setupSpectrumSetup copies settings from
 * the launching intent and from shared preferences into fields and into m_specData, then redraws
 * the chart. The send methods query m_nTotalCnt settings as SCPI commands taken from scpicmd5G or
 * scpicmdONA, chosen by mTargetType. The USB path collects replies on a background thread and
 * reports back through mHandler_tmcTask and handler. sendServerSocketInformation starts the live
 * feed: Wi-Fi opens a local server socket and tells the instrument its port, while USB starts the
 * feed and runs a watchdog timer that can lead to showConnectionLostDialog.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

public class SpectrumControl extends AppCompatActivity {

    private RelativeLayout rl_spc_chp_bar;

    /**
     * chpband_handleMessage acts only when this is 1.
     */
    private int mMeasureMode = 0;//  0:Spectral Scan  1:CHP

    /**
     * Held in Hz: the "masureBW" preference is read in MHz and multiplied by 1,000,000, so "1.5"
     * becomes 1,500,000.
     */
    private float mMeasureBW = 1;

    /**
     * Kept as an int from the intent and mirrored as a string in mSweep for m_specData.
     */
    private int mSweepMode = 0;

    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";
    private String mSpan = "1000000";

    private String mRBW = "100000";
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mPreamp = "0";
    private String mAtten = "0";
    private String mExoff = "0";
    private String mAttenMode = "0";
    private String mExoffMode = "0";
    private String mRBWMode = "0";
    private String mVBW = "0";
    private String mVBWMode = "0";
    private String mVBWRBW = "1";

    private String mAVG = "0";
    private String mSweep = "0";
    private String mHold = "0";

    /**
     * Derived from the "tdd_gatedsweep" preference; "1" is also one of the conditions for sending
     * the interference-analyzer mode commands over Wi-Fi.
     */
    private String mGatedSweepMode = "1"; //"0": Measure Sweep , "1": Measure Zero

    /**
     * "CA5G" selects scpicmd5G in the query loops and any other value selects scpicmdONA; "CA5G"
     * and "ONA" also decide the count checks and the pause before the feed port is sent.
     */
    private String mTargetType = "CA4G";

    private ProgressDialog DeviceConnectProgressDialog;
    /**
     * timer_livefeed runs the USB watchdog every 150 ms; the watchdog cancels timer when the feed
     * counter passes its limit.
     */
    private Timer timer, timer_livefeed;

    private SocketClient5G ssocket5G = null;
    /**
     * Set to -108 before each settings query.
     */
    private int m_nMessageType = 0;

    private Thread specThread;

    private SocketServerService m_sockserver5G = null;

    /**
     * The Wi-Fi path overwrites this with a random port from 50000 to 50009; the USB path sends a
     * fixed port 9999 and leaves this field as it is.
     */
    private int m_nPort = 59153;

    SpectrumSetupData m_specData = new SpectrumSetupData();

    SoundEffect mSound;

    private final ChartHandler chartHandler;
    private final Trace5GHandler trace5GHandler;

    /**
     * Parallel command lists indexed 0 to m_nTotalCnt-1; each entry is sent with "?" appended to
     * make it a query, so each list needs at least m_nTotalCnt entries.
     */
    private String scpicmd5G[];
    private String scpicmdONA[];

    /**
     * m_nTotalCnt is the number of queries per pass; m_nSendCnt is the reply slot being filled and
     * goes back to 0 after the last slot.
     */
    private int m_nTotalCnt;
    private int m_nSendCnt;
    /**
     * receivedCmd keeps raw replies by slot; mSpectrumSpec gets replies with CRLF removed,
     * appended in query order.
     */
    private String receivedCmd[];
    private ArrayList<String> mSpectrumSpec;

    /**
     * Read by the USB live-feed timer; a value above 100 starts the connection-lost handling.
     */
    private int watchdog_cnt;
    boolean isConnected;
    /**
     * When true, showConnectionLostDialog returns without doing anything.
     */
    boolean callSpecCtrl;

    /**
     * When the watchdog fires with this above 0, a retry message goes to mHandler_showConlost;
     * otherwise the dialog path runs and this is set to 3.
     */
    private int retryCnt;
    /**
     * Sensitivity settings as strings; in each mode field "0" maps to Auto, Off or Normal, and any
     * other value maps to Manual, On or Fast.
     */
    private String mSensitivity_Span;
    private String mSensitivity_Rbw;
    private String mSensitivity_RbwMode;
    private String mSensitivity_Atten;
    private String mSensitivity_AttenMode;
    private String mSensitivity_Preamp;
    private String mSensitivity_Sweep;

    private boolean mTDD_isGatedSweepOn = false;

    private String mConType;

    private DeviceTask deviceTask;
    private boolean isUSBTMCConnected;
    private String strCmd;

    private Handler handler;

    private String mCA5GVer;

    /**
     * m_isTAGSModeOn switches the sensitivity commands from the INTERference prefix to TAGS. When
     * it is on, m_bRANTAGSEnable swaps TAGS for RAN on the RBW, attenuation and preamp lines.
     */
    private boolean m_isTAGSModeOn = false;
    private boolean m_bRANTAGSEnable;
    private String mTAGSMode;

    Handler mHandler_tmcTask;
    private Runnable updateResults;
    Handler mHandler_showConlost;

    /**
     * Every step shares one try block. If a step fails, for example because the intent has no
     * extras, the fields set before it keep their new values, the later ones keep their old
     * values, and updateChart5G is skipped.
     */
    private void setupSpectrumSetup(){

        Intent intent = getIntent();

        try{
            mCenterFreq = intent.getExtras().getString("mCenterFreq");
            m_specData.setLiCenterFreq(mCenterFreq);

            mStartFreq = intent.getExtras().getString("mStartFreq");
            m_specData.setLiStartFreq(mStartFreq);

            mStopFreq = intent.getExtras().getString("mStopFreq");
            m_specData.setLiStopFreq(mStopFreq);

            mSpan = intent.getExtras().getString("mSpan");
            m_specData.setLiSpan(mSpan);

            mRBW = intent.getExtras().getString("mRBW");
            m_specData.setnRBW(mRBW);

            mVBW = intent.getExtras().getString("mVBW");
            m_specData.setnVBW(mVBW);

            mScale = intent.getExtras().getString("mScale");
            m_specData.setnScaleDiv(mScale);

            mRefLevel = intent.getExtras().getString("mRefLevel");
            m_specData.setfRefLevel(mRefLevel);

            mAtten = intent.getExtras().getString("mAtten");
            m_specData.setnAttenuation(mAtten);

            mPreamp = intent.getExtras().getString("mPreamp");
            m_specData.setnPreampMode(mPreamp);

            mHold = intent.getExtras().getString("mHold");
            m_specData.setnHold(mHold);

            // Bundle.getInt returns 0 when the key is absent, so a missing extra gives sweep mode
            // 0.
            mSweepMode = intent.getExtras().getInt("mSweepMode");
            Log.d("SpectrumControl", "setupSpectrumSetup mSweepMode = " + mSweepMode);

            mSweep = String.valueOf(mSweepMode);
            m_specData.setnSweepMode(mSweep);

            mAttenMode = intent.getExtras().getString("mAttenMode");
            m_specData.setnAttenuationMode(mAttenMode);

            mExoff = intent.getExtras().getString("mExtOff");
            m_specData.setfExternalOffset(mExoff);

            mExoffMode = intent.getExtras().getString("mExtOffMode");
            m_specData.setnExternalOffsetMode(mExoffMode);

            mRBWMode = intent.getExtras().getString("mRBWMode");
            m_specData.setnRBWMode(mRBWMode);

            mVBWMode = intent.getExtras().getString("mVBWMode");
            m_specData.setnVBWMode(mVBWMode);

            mVBWRBW = intent.getExtras().getString("mVBWRBW");
            Log.d("SpectrumControl", "mVBWRBW = " + mVBWRBW);
            m_specData.setnVBWRBW(mVBWRBW);

            mAVG = intent.getExtras().getString("mAverage");
            m_specData.setnAverage(mAVG);

            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The default "1" gives 1,000,000; a non-numeric preference throws, and the exception
            // ends the rest of this setup.
            mMeasureBW = (float) (1000000 * Double.parseDouble(SP.getString("masureBW", "1")));

            //TDD
            mTDD_isGatedSweepOn = SP.getBoolean("tdd_gatedsweep", false);
            Log.d("SpectrumControl", "setupSpectrumSetup tdd mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
            // Gated sweep on maps to "0"/MeasureSweep; off maps to "1"/MeasureZero.
            if(mTDD_isGatedSweepOn == true) {
                mGatedSweepMode = "0";
                m_specData.setnGatedSweepMode("MeasureSweep");
            }
            else
            {
                mGatedSweepMode = "1";
                m_specData.setnGatedSweepMode("MeasureZero");
            }

            // Redrawn only after every value has been applied to m_specData.
            updateChart5G(m_specData);

        } catch (Exception e) {
            Log.e("SpectrumControl", e.getMessage());
        }

        Log.d("SpectrumControl", "usbtmc send spectrum done");
    }

    /**
     * Runs on the calling thread and sleeps 200 ms before each query, so 20 queries block for
     * about 4 seconds. Queries go out as message type -108, and this method does not read the
     * replies itself.
     */
    private void sendSpectrumSetup(){

        Boolean bSend = true;
        m_nMessageType = -108;

        if(mConType.equals("wifi"))
        {
            Log.d("SpectrumControl", "sendSpectrumSetup mTAGSMode = " + mTAGSMode);

            // The mode switch uses message type 97 and is sent only when gated sweep is off,
            // mTAGSMode is "0" and the socket is connected.
            if(mGatedSweepMode.equals("1") && mTAGSMode.equals("0") &&  ssocket5G.isConnected())
            {
                String strCmd = "";

                strCmd = "MODE interferenceAnalyzer";
                ssocket5G.sendString5G((byte) 97, strCmd);
                Log.d("SpectrumControl", "sendSpectrumSetup IA Mode sent = " + strCmd);

                try{
                    // 100 ms gap between the two mode commands.
                    Thread.sleep(100);
                } catch (Exception e) {}

                strCmd = "INTERference:MODE spectrum";
                ssocket5G.sendString5G((byte) 97, strCmd);
                Log.d("SpectrumControl", "sendSpectrumSetup IA Mode sent = " + strCmd);
            }

            // With either firmware result the count is 20; a target type that is neither CA5G nor
            // ONA leaves m_nTotalCnt at its previous value.
            if(mTargetType.equals("CA5G"))
            {
                if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer))
                {
                    m_nTotalCnt = 20;
                }
                else {
                    m_nTotalCnt = 20;
                }
            }
            if(mTargetType.equals("ONA"))
            {
                if(EagleeyeUtils.checkONAFirmwareVer(mCA5GVer))
                {
                    m_nTotalCnt = 20;
                }
                else{
                    m_nTotalCnt = 20;
                }
            }

            for(int i = 0; i < m_nTotalCnt; i++)
            {
                try{
                    Thread.sleep(200);
                }catch (Exception e) {}

                if(bSend == true)
                {
                    m_nMessageType = -108;

                    // While the socket is down the query is skipped, but the loop keeps running
                    // and sleeping until all m_nTotalCnt slots have passed.
                    if(ssocket5G.isConnected())
                    {
                        if(mTargetType.equals("CA5G"))
                            ssocket5G.sendString5G((byte) -108, scpicmd5G[i] + "?");
                        else
                            ssocket5G.sendString5G((byte) -108, scpicmdONA[i] + "?");
                    }else{
                        Log.d("SpectrumControl", "Socket 5G disconnected!");
                    }

                }
            }
        }
    }

    /**
     * Clears the device buffer first so leftover data is not taken as the first reply. The queries
     * themselves run on specThread so the caller is not blocked.
     */
    private void sendSpectrumSetup_TMC(){
        deviceTask.clearbuffer();

        if(mTargetType.equals("CA5G"))
        {
            if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer))
            {
                m_nTotalCnt = 20;
            }
            else {
                m_nTotalCnt = 20;
            }
        }
        // For ONA with a failing firmware check, m_nTotalCnt keeps its previous value.
        if(mTargetType.equals("ONA"))
        {
            if(EagleeyeUtils.checkONAFirmwareVer(mCA5GVer))
            {
                m_nTotalCnt = 20;
            }
        }

        m_nMessageType = -108;

        specThread = new Thread(new Runnable() {

            boolean isRun = false;
            public void run() {
                isRun = true;

                try{
                    Thread.sleep(200);
                }catch (Exception e) {}

                // Each pass waits 70 ms, sends the query, waits 30 ms and sends it again. An empty
                // second reply triggers a third attempt.
                for(int i = 0; i < m_nTotalCnt; i++) {

                    try{
                        Thread.sleep(70);
                    }catch (Exception e) {}

                    m_nMessageType = -108;

                    // the reply to this first query is discarded; the query is sent again below
                    if(mTargetType.equals("CA5G"))
                        deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                    else
                        deviceTask.sendQuery5G(scpicmdONA[i] + "?", true);

                    try{
                        Thread.sleep(30);
                    }catch (Exception e) {}

                    m_nMessageType = -108;

                    String scpimsg;
                    if(mTargetType.equals("CA5G"))
                        scpimsg = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                    else
                        scpimsg = deviceTask.sendQuery5G(scpicmdONA[i] + "?", true);

                    // A non-empty reply is stored raw in receivedCmd and without CRLF in
                    // mSpectrumSpec, so "1000000\r\n" is added as "1000000". With 20 queries, the
                    // reply in slot 19 sends message 0 to mHandler_tmcTask and resets the slot to
                    // 0.
                    if(scpimsg.length() > 0) {
                        receivedCmd[m_nSendCnt] = scpimsg;
                        scpimsg = scpimsg.replace("\r\n", "");
                        mSpectrumSpec.add(scpimsg);
                        if(m_nSendCnt == m_nTotalCnt-1)
                        {
                            Log.d("SpectrumControl", "sendSpectrumSetup(usbtmc) spectrum data setup!");
                            mHandler_tmcTask.sendEmptyMessage(0);
                            m_nSendCnt = 0;
                        }else
                            m_nSendCnt++;
                    }else {

                        // Third attempt for the same command after an empty reply.
                        String scpimsg_00;
                         if(mTargetType.equals("CA5G"))
                             scpimsg_00 = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                         else
                             scpimsg_00 = deviceTask.sendQuery5G(scpicmdONA[i] + "?", true);

                        if (scpimsg_00.length() > 0) {
                            receivedCmd[m_nSendCnt] = scpimsg_00;
                            scpimsg_00 = scpimsg_00.replace("\r\n", "");
                            mSpectrumSpec.add(scpimsg_00);
                            if (m_nSendCnt == m_nTotalCnt - 1) {
                                Log.d("SpectrumControl", "sendSpectrumSetup(usbtmc) spectrum data setup!");
                                mHandler_tmcTask.sendEmptyMessage(0);
                                m_nSendCnt = 0;
                            } else
                                m_nSendCnt++;
                        } else {
                            // An empty string is still added when the retry also returns nothing,
                            // so mSpectrumSpec keeps one entry per query, in query order.
                            mSpectrumSpec.add(scpimsg_00);
                            // receivedCmd is not written in this branch, so the slot keeps
                            // whatever it held before.
                            if (m_nSendCnt == m_nTotalCnt - 1) {
                                mHandler_tmcTask.sendEmptyMessage(0);
                                m_nSendCnt = 0;
                            } else
                                m_nSendCnt++;
                        }
                    }
                }
                    isRun = false;
                    // Posted once the loop ends, whatever the replies contained.
                    handler.post(updateResults);
            }
        });

        specThread.start();
    }

    /**
     * Builds every sensitivity setting into one string, with lines joined by CRLF, and sends it as
     * a single message. For example, with TAGS off, span "10000000", RBW mode "0" and RBW "30000",
     * it starts "INTERference:FREQuency:SPAN 10000000 Hz", "INTERference:RBW:MODE Auto",
     * "INTERference:RBW 30000 Hz". In TAGS mode the RBW mode, attenuation mode and sweep type
     * lines are left out.
     */
    private void sendSensitivity5GSetup(){

        String strCmd;

        m_nMessageType = -108;
        Log.d("SpectrumControl", "sendSensitivity5GSetup --- Span : " + mSensitivity_Span);
        Log.d("SpectrumControl", "sendSensitivity5GSetup --- RbwMode : " + mSensitivity_RbwMode);
        Log.d("SpectrumControl", "sendSensitivity5GSetup --- Rbw : " + mSensitivity_Rbw);
        Log.d("SpectrumControl", "sendSensitivity5GSetup --- AttenMode : " + mSensitivity_AttenMode);
        Log.d("SpectrumControl", "sendSensitivity5GSetup --- Atten : " + mSensitivity_Atten);
        Log.d("SpectrumControl", "sendSensitivity5GSetup --- Preamp : " + mSensitivity_Preamp);
        Log.d("SpectrumControl", "sendSensitivity5GSetup --- Sweep : " + mSensitivity_Sweep);

        m_nMessageType = -108;


        // The span line always uses the TAGS prefix in TAGS mode, even when RAN is enabled.
        if(m_isTAGSModeOn == false){
            strCmd = "INTERference:FREQuency:SPAN "+mSensitivity_Span+" Hz";
        }
        else
            strCmd = "TAGS:FREQuency:SPAN "+mSensitivity_Span+" Hz";

        strCmd += "\r\n";
        if(m_isTAGSModeOn == false){
            String strVBWMode;
            if(mSensitivity_RbwMode.equals("0"))
                strVBWMode="Auto";
            else
                strVBWMode="Manual";

            strCmd += "INTERference:RBW:MODE "+strVBWMode;
            strCmd += "\r\n";
            strCmd += "INTERference:RBW "+mSensitivity_Rbw+" Hz";
        }
        else {
            strCmd += "\r\n";
            if(!m_bRANTAGSEnable)
                strCmd += "TAGS:RBW "+mSensitivity_Rbw+" Hz";
            else
                strCmd += "RAN:RBW "+mSensitivity_Rbw+" Hz";
        }

        String strAttMode;
        if(m_isTAGSModeOn == false){
            strCmd += "\r\n";
            if(mSensitivity_AttenMode.equals("0"))
                strAttMode="Auto";
            else
                strAttMode="Manual";

            strCmd += "INTERference:AMPlitude:MODE "+strAttMode;
        }
        // Appended in both modes; in TAGS mode this is the line break after the RBW line, since
        // the attenuation-mode block is skipped.
        strCmd += "\r\n";
        if(m_isTAGSModeOn == false){
            strCmd += "INTERference:AMPlitude:ATTenuation "+mSensitivity_Atten;
        }
        else{
            if(!m_bRANTAGSEnable)
                strCmd += "TAGS:AMPlitude:ATTenuation "+mSensitivity_Atten;
            else
                strCmd += "RAN:AMPlitude:ATTenuation "+mSensitivity_Atten;
        }

        strCmd += "\r\n";
        String strPreampMode;
        if(mSensitivity_Preamp.equals("0"))
            strPreampMode = "Off";
        else
            strPreampMode = "On";

        if(m_isTAGSModeOn == false){
            strCmd += "INTERference:AMPlitude:PREAmp:FIRSt "+strPreampMode;
        }
        else{
            if(!m_bRANTAGSEnable)
                strCmd += "TAGS:AMPlitude:PREAmp:FIRSt "+strPreampMode;
            else
                strCmd += "RAN:AMPlitude:PREAmp:FIRSt "+strPreampMode;
        }
        strCmd += "\r\n";

        String strSweepMode;
        if(mSensitivity_Sweep.equals("0"))
            strSweepMode = "Normal";
        else
            strSweepMode = "Fast";

        if(m_isTAGSModeOn == false){
            strCmd += "INTERference:SWEEp:TYPE "+strSweepMode;
        }

        Log.d("SpectrumControl", "sendSensitivity5GSetup = " + strCmd);

        // Wi-Fi sends only while the socket is connected; the USB path passes the whole multi-line
        // string to sendEquip5GSetupSCPI. The 200 ms pause follows either path.
        if(mConType.equals("wifi"))
        {
            if(ssocket5G.isConnected())
                ssocket5G.sendString5G((byte) -108, strCmd);
        }else {
            sendEquip5GSetupSCPI(strCmd, false);
        }

        try{
            Thread.sleep(200);
        }catch(Exception e){
            Log.d("SpectrumControl", e.getMessage());
        }
    }


    /**
     * Blocks the caller with its sleeps: on Wi-Fi about 2.3 s for CA5G and 1.6 s otherwise, plus
     * the server start.
     */
    private void sendServerSocketInformation()
    {
        if(mConType.equals("wifi"))
        {
            Log.d("SpectrumControl", "##### Spectrum Control server socket start >>>>");

            if(ssocket5G.isConnected())
            {
                // Closes any earlier server so only one listener is open when a new port is
                // chosen.
                if(m_sockserver5G != null){
                    m_sockserver5G.closeSocket();
                    m_sockserver5G = null;
                }

                try
                {
                    // Math.random()*10 lies in [0,10) and the cast truncates it, so the port is
                    // 50000 to 50009; for example, 0.734 gives 7 and port 50007.
                    m_nPort = (int)(Math.random() * 10) + 50000;
                    Log.d("SpectrumControl", "server port = " + m_nPort);

                    // Incoming data goes to trace5GHandler tagged -62. If creation throws, the
                    // error is logged and the port is still announced below.
                    m_sockserver5G = new SocketServerService(m_nPort, trace5GHandler, (byte) -62);
                    m_sockserver5G.start_sync();
                    Log.d("SpectrumControl", "socket server is running!");

                } catch(IOException e) {
                    Log.d("SpectrumControl", "socket server create failed! " + e.getMessage());
                }

                long nSleepTime = 100;
                // CA5G gets 800 ms before the port is announced; any other target gets 100 ms.
                if(mTargetType.equals("CA5G"))
                {
                    nSleepTime = 800;
                }
                else if(mTargetType.equals("ONA"))
                {
                    nSleepTime = 100;
                }

                try{
                    Thread.sleep(nSleepTime);
                }catch (Exception e) {}

                // The port is announced first and the feed is started 1 s later, both as message
                // type 97.
                ssocket5G.sendString5G((byte) 97, "SYSTem:FEED:PORT " + m_nPort);
                Log.d("SpectrumControl", "scpiHandler ssocket5G send port number");

                try{
                    Thread.sleep(1000);
                }catch (Exception e) {}

                ssocket5G.sendString5G((byte) 97, "SYSTem:FEED:STARt");

                try {
                    Thread.sleep(500);
                } catch (Exception e) {}
            }else {
                Log.d("SpectrumControl", "socket server  not created! " + ssocket5G);
            }
        }else {

            // The USB path sends a fixed feed port and sends the start command twice, 100 ms
            // apart.
            if (isUSBTMCConnected) {
                try {
                    Thread.sleep(300);
                } catch (Exception e) {}
                strCmd = "SYSTem:FEED:PORT 9999";
                sendEquip5GSetupSCPI(strCmd, false);

                try {
                    Thread.sleep(300);
                } catch (Exception e) {}
                strCmd = "SYSTem:FEED:STARt";
                sendEquip5GSetupSCPI(strCmd, false);

                try {
                    Thread.sleep(100);
                } catch (Exception e) {}
                strCmd = "SYSTem:FEED:STARt";
                sendEquip5GSetupSCPI(strCmd, false);

                try {
                    Thread.sleep(200);
                } catch (Exception e) {}

                // Cancels any earlier timer so only one watchdog runs; it first fires after 100 ms
                // and then every 150 ms.
                if(timer_livefeed != null)
                {
                    timer_livefeed.cancel();
                    timer_livefeed = null;
                }
                timer_livefeed = new Timer();
                timer_livefeed.schedule(new TimerTask() {
                    public void run() {

                        Log.d("SpectrumControl", "send server information = " + watchdog_cnt);

                        // Each tick posts an empty message to chartHandler.
                        chartHandler.sendMessage(chartHandler.obtainMessage());

                        if (watchdog_cnt > 100)
                        {
                            // Any exception in this block is caught and logged, so the timer task
                            // keeps its schedule.
                            try {
                                timer.cancel();

                                Thread.sleep(300);
                                Log.d("SpectrumControl", "retryCnt >>> " + retryCnt);

                                // While retries remain, message 1 asks mHandler_showConlost to
                                // handle it; otherwise the lost-connection path runs and the retry
                                // budget is reset to 3.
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

            } else {
                Log.d("SpectrumControl", "#tmc send request");
                // Called when the USB link is not up; the feed is not started on this pass.
                request_connection_tmc();
            }
        }
    }

    private void sendLiveFeedStartCmd(){

        if(mConType.equals("wifi"))
        {
            // Feed start and stop go out as message type -109 on Wi-Fi and through DeviceTask on
            // USB.
            ssocket5G.sendString5G((byte) -109, "SYSTem:FEED:STARt");
        }
        else
        {
            deviceTask.sendLiveFeedStart();
        }
    }

    private void sendLiveFeedStopCmd(){

        if(mConType.equals("wifi"))
        {
            Log.d("SpectrumControl", "sendLiveFeedStopCmd ssocket5g status = " + ssocket5G.isConnected());

            // Socket errors on stop are logged and not passed to the caller, unlike the start
            // command.
            try{
                ssocket5G.sendString5G((byte) -109, "SYSTem:FEED:STOP");

            }catch(Exception e)
            {
                Log.d("SpectrumControl", "exception SYSTem:FEED:STOP");
            }
        }
        else
        {
            deviceTask.sendLiveFeedStop();
        }
    }

    /**
     * Acts only in CHP mode (mMeasureMode 1). msg.obj must be a non-null Boolean, or the unboxing
     * throws.
     */
    private void chpband_handleMessage(Message msg) {

        if (mMeasureMode != 1)
            return;

        boolean limit = (Boolean)msg.obj;
        // #AARRGGBB colours with alpha 0x40 tint the bar translucent red-orange when limit is true
        // and translucent green otherwise.
        if (limit) {
            rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));
        } else {
            rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
        }
    }

    /**
     * Skipped while callSpecCtrl is set or the connect progress dialog is showing; in those cases
     * isConnected is left unchanged. Otherwise it marks the link lost, plays a sound and sends
     * message 0 for Wi-Fi or 2 for USB, separate from the watchdog's retry message 1.
     */
    public void showConnectionLostDialog() {

        Log.d("SpectrumControl", "showConnectionLostDialog");

        if(callSpecCtrl) {
            Log.d("SpectrumControl", "showConnectionLostDialog return > callSpecCtrl");
            return;
        }

        if(DeviceConnectProgressDialog.isShowing()){
            Log.d("SpectrumControl", "showConnectionLostDialog return > DeviceConnectProgressDialog isShowing");
            return;
        }
        isConnected = false;

        mSound.PlaySound(1, 5);

       if(mConType.equals("wifi"))
       {
           mHandler_showConlost.sendEmptyMessage(0);
       }
       else
       {
           mHandler_showConlost.sendEmptyMessage(2);

       }
    }
}
