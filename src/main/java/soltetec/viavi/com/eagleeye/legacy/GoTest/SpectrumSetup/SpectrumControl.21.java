package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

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
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;

public class SpectrumControl extends AppCompatActivity {

    // SCPI Command Set
    private String[] scpicmd5G;
    private String[] scpicmdONA;

    private int m_nSendCnt;
    private int m_nTotalCnt;
    private String[] receivedCmd;

    private ArrayList<String> mSpectrumSpec;
    private int m_nMessageType = 0;

    private int watchdog_cnt;

    private int retryCnt;




    //usb tmc
    private DeviceTask deviceTask;
    private boolean isUSBTMCConnected;


    private Handler handler;

    SoundEffect mSound;


    private Timer timer_livefeed;

    private RelativeLayout rl_spc_chp_bar;



    private Runnable updateResults;

    private Thread specThread;


    boolean callSpecCtrl;

    private ProgressDialog DeviceConnectProgressDialog;
    boolean isConnected;

    Handler mHandler_showConlost;




    //Spectrum Control
    private int mMeasureMode = 0;
    private float mMeasureBW = 1.000f;

    SpectrumSetupData m_specData = new SpectrumSetupData();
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

    //Sensitivity
    private String mSensitivity_Span;
    private String mSensitivity_Rbw;
    private String mSensitivity_RbwMode;
    private String mSensitivity_Atten;
    private String mSensitivity_AttenMode;
    private String mSensitivity_Preamp;
    private String mSensitivity_Sweep;

    private Timer timer;
    private String mGatedSweepMode = "1";
    private boolean mTDD_isGatedSweepOn;
    private String mTargetType = "CA4G";
    private String mConType;



    //Server socket & client live feed
    private SocketClient5G ssocket5G = null; //5G socket
    private String mCA5GVer;
    private SocketServerService m_sockserver5G = null;
    private int m_nPort = 59153;

    private boolean m_isTAGSModeOn;
    private boolean m_bRANTAGSEnable;

    private String mTAGSMode;

    //handler
    private final SpectrumControl.ChartHandler chartHandler;


    private final SpectrumControl.Trace5GHandler trace5GHandler;


    private String strCmd;


    // Reads the spectrum settings passed in the intent extras into m_specData
    private void setupSpectrumSetup() {
        Intent intent = getIntent();
        // Any failure here, such as missing extras, stops the remaining fields and skips
        // updateChart5G. Fields already read keep their new values.
        try {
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
            // getInt returns 0 when the key is absent, unlike the string getters, which give null.
            mSweepMode = intent.getExtras().getInt("mSweepMode");
            Log.d("SpectrumControl","setupSpectrumSetup mSweepMode = " + mSweepMode);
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
            Log.d("SpectrumControl","mVBWRBW = " + mVBWRBW);
            m_specData.setnVBWRBW(mVBWRBW);
            mAVG = intent.getExtras().getString("mAverage");
            m_specData.setnAverage(mAVG);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The preference holds the bandwidth in MHz, and this converts it to Hz, e.g. "1"
            // gives 1000000. A non-numeric value throws into the catch below.
            mMeasureBW = (float) (Double.parseDouble(prefs.getString("masureBW", "1")) * 1000000);
            mTDD_isGatedSweepOn = prefs.getBoolean("tdd_gatedsweep", false);
            Log.d("SpectrumControl","setupSpectrumSetup tdd mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

            // Gated sweep on maps to "0"/MeasureSweep and off maps to "1"/MeasureZero. Only "1"
            // makes sendSpectrumSetup switch the analyzer mode first.
            if (mTDD_isGatedSweepOn) {
                mGatedSweepMode = "0";
                m_specData.setnGatedSweepMode("MeasureSweep");
            } else {
                mGatedSweepMode = "1";
                m_specData.setnGatedSweepMode("MeasureZero");
            }

            updateChart5G(m_specData);
        } catch (Exception e) {
            Log.e("SpectrumControl", e.getMessage());
        }
        Log.d("SpectrumControl","usbtmc send spectrum done");
    }


    // Send Commands
    private void sendSpectrumSetup() {
        int i;
        // -108 is the same type byte the setup queries are sent with.
        m_nMessageType = -108;

        if(mConType.equals("wifi")){
            Log.d("SpectrumControl","sendSpectrumSetup mTAGSMode = "+ mTAGSMode);
            // Interference analyzer mode is selected before the spectrum sub-mode, with 100 ms
            // between them. This only happens with gated sweep off and TAGS mode "0".
            if(mGatedSweepMode.equals("1") && mTAGSMode.equals("0") && ssocket5G.isConnected()){
                ssocket5G.sendString5G((byte) 97, "MODE interferenceAnalyzer");
                Log.d("SpectrumControl","sendSpectrumSetup IA Mode sent = MODE interferenceAnalyzer");
                try {
                    Thread.sleep(100);
                }catch (Exception e){ }
                ssocket5G.sendString5G((byte) 97, "INTERference:MODE spectrum");
                Log.d("SpectrumControl","sendSpectrumSetup IA Mode sent = INTERference:MODE spectrum");
            }

            // Either branch gives 20 queries. Any other target type keeps the previous
            // m_nTotalCnt, and the command tables must hold at least that many entries.
            if(mTargetType.equals("CA5G")) {
                if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
                    m_nTotalCnt = 20;
                }else{
                    m_nTotalCnt = 20;
                }
            }
            if(mTargetType.equals("ONA")) {
                if(EagleeyeUtils.checkONAFirmwareVer(mCA5GVer)){
                    m_nTotalCnt = 20;
                }else{
                    m_nTotalCnt = 20;
                }
            }

            boolean isRepeat = true;

            // Queries go out 200 ms apart, so 20 commands block the calling thread for about 4 s.
            // Replies are not read here.
            for(i=0;i<m_nTotalCnt;i++) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }

                if (isRepeat) {
                    m_nMessageType = -108;

                    if (ssocket5G.isConnected()) {
                        if (mTargetType.equals("CA5G")) {
                            // Every target other than CA5G uses the ONA command table.
                            ssocket5G.sendString5G((byte) -108, scpicmd5G[i] + "?");
                        } else {
                            ssocket5G.sendString5G((byte) -108, scpicmdONA[i] + "?");
                        }
                    }else{
                        Log.d("SpectrumControl","Socket 5G disconnected!");
                    }
                }
            }
        }
    }

    private void sendSpectrumSetup_TMC() {

        // Clearing first keeps a stale reply from being taken as the answer to the first query.
        deviceTask.clearbuffer();

        if(mTargetType.equals("CA5G")) {
            if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
                m_nTotalCnt = 20;
            }else{
                m_nTotalCnt = 20;
            }
        }
        if(mTargetType.equals("ONA")) {
            if(EagleeyeUtils.checkONAFirmwareVer(mCA5GVer)){
                m_nTotalCnt = 20;
            }
        }


        m_nMessageType = -108;

        // The queries block on the device, so they run off the UI thread. Results come back
        // through handler.
        specThread = new Thread(new Runnable(){
            boolean isRun = false;

            @Override
            public void run() {
                isRun = true;

                int i;
                String temp;
                try {
                    Thread.sleep(200);
                }catch (Exception e){
                }
                // Each command costs at least 100 ms of sleeps plus two or three blocking queries.
                for (i = 0; i < m_nTotalCnt; i++) {

                    try {
                        Thread.sleep(70);
                    }catch (Exception e){
                    }

                    m_nMessageType = -108;

                    if (mTargetType.equals("CA5G")) {
                        // The first reply for each command is dropped. Only the answer to the
                        // second query, sent 30 ms later, is stored.
                        deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                    } else {
                        deviceTask.sendQuery5G(scpicmdONA[i] + "?", true);
                    }

                    try {
                        Thread.sleep(30);
                    }catch (Exception e){
                    }

                    m_nMessageType = -108;

                    if (mTargetType.equals("CA5G")) {
                        temp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                    } else {
                        temp = deviceTask.sendQuery5G(scpicmdONA[i] + "?", true);
                    }
                    // The raw reply goes into receivedCmd. The copy in mSpectrumSpec has its CRLF
                    // pairs removed.
                    if (temp.length() > 0) {
                        receivedCmd[m_nSendCnt] = temp;
                        String str = temp.replace("\r\n", "");

                        mSpectrumSpec.add(str);
                        // m_nSendCnt counts stored replies separately from i. Reaching the last
                        // slot sends message 0 to mHandler_tmcTask and resets the count, so the
                        // next round starts at slot 0.
                        if (m_nSendCnt == m_nTotalCnt - 1) {
                            Log.d("SpectrumControl", "sendSpectrumSetup(usbtmc) spectrum data setup!");

                            mHandler_tmcTask.sendEmptyMessage(0);

                            m_nSendCnt = 0;
                        } else {
                            m_nSendCnt++;
                        }


                    } else {
                        // empty reply, query once more
                        if (mTargetType.equals("CA5G")) {
                            temp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                        } else {
                            temp = deviceTask.sendQuery5G(scpicmdONA[i] + "?", true);
                        }
                        if (temp.length() > 0) {
                            receivedCmd[m_nSendCnt] = temp;
                            String str = temp.replace("\r\n", "");

                            mSpectrumSpec.add(str);

                            if (m_nSendCnt == m_nTotalCnt - 1) {
                                Log.d("SpectrumControl", "sendSpectrumSetup(usbtmc) spectrum data setup!");

                                mHandler_tmcTask.sendEmptyMessage(0);

                                m_nSendCnt = 0;
                            } else {
                                m_nSendCnt++;
                            }


                        } else {
                            // After two empty replies an empty entry is still added, so
                            // mSpectrumSpec keeps one entry per command. This branch never sends
                            // message 0 or resets m_nSendCnt.
                            mSpectrumSpec.add(temp);
                            m_nSendCnt++;
                        }

                    }

                }
                isRun = false;

                // updateResults runs on the handler's thread only after all m_nTotalCnt commands
                // were tried.
                handler.post(updateResults);
            }
        });

        specThread.start();




    }



    private void sendSensitivity5GSetup() {
        String temp = "";
        m_nMessageType = -108;
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Span : " + mSensitivity_Span);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- RbwMode : " + mSensitivity_RbwMode);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Rbw : " + mSensitivity_Rbw);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- AttenMode : " + mSensitivity_AttenMode);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Atten : " + mSensitivity_Atten);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Preamp : " + mSensitivity_Preamp);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Sweep : " + mSensitivity_Sweep);

        m_nMessageType = -108;
        // The commands are joined with CRLF into one string. TAGS mode leaves out the RBW mode,
        // attenuation mode and sweep type lines.
        if (!m_isTAGSModeOn)
            temp = "INTERference:FREQuency:SPAN " + mSensitivity_Span + " Hz";
        else
            temp = "TAGS:FREQuency:SPAN " + mSensitivity_Span + " Hz";

        temp += "\r\n";
        if (!m_isTAGSModeOn) {
            // A mode value of "0" means Auto and any other value means Manual. The preamp and
            // sweep lines below follow the same rule with Off/On and Normal/Fast.
            temp += "INTERference:RBW:MODE " + (mSensitivity_RbwMode.equals("0") ? "Auto" : "Manual");
            temp += "\r\n";
            temp += "INTERference:RBW " + mSensitivity_Rbw + " Hz";
        } else {
            temp += "\r\n";
            // In TAGS mode, m_bRANTAGSEnable picks the RAN prefix over TAGS.
            if (!m_bRANTAGSEnable)
                temp += "TAGS:RBW " + mSensitivity_Rbw + " Hz";
            else
                temp += "RAN:RBW " + mSensitivity_Rbw + " Hz";
        }

        if (!m_isTAGSModeOn) {
            temp += "\r\n";
            temp += "INTERference:AMPlitude:MODE " + (mSensitivity_AttenMode.equals("0") ? "Auto" : "Manual");
        }

        temp += "\r\n";
        if (!m_isTAGSModeOn)
            temp += "INTERference:AMPlitude:ATTenuation " + mSensitivity_Atten;
        else if (!m_bRANTAGSEnable)
            temp += "TAGS:AMPlitude:ATTenuation " + mSensitivity_Atten;
        else
            temp += "RAN:AMPlitude:ATTenuation " + mSensitivity_Atten;

        temp += "\r\n";
        if (!m_isTAGSModeOn)
            temp += "INTERference:AMPlitude:PREAmp:FIRSt " + (mSensitivity_Preamp.equals("0") ? "Off" : "On");
        else if (!m_bRANTAGSEnable)
            temp += "TAGS:AMPlitude:PREAmp:FIRSt " + (mSensitivity_Preamp.equals("0") ? "Off" : "On");
        else
            temp += "RAN:AMPlitude:PREAmp:FIRSt " + (mSensitivity_Preamp.equals("0") ? "Off" : "On");

        // In TAGS mode this leaves a trailing CRLF with no sweep line after it.
        temp += "\r\n";
        if (!m_isTAGSModeOn)
            temp += "INTERference:SWEEp:TYPE " + (mSensitivity_Sweep.equals("0") ? "Normal" : "Fast");

        Log.d("SpectrumControl","sendSensitivity5GSetup = " + temp);

        if(mConType.equals("wifi")){
            if (ssocket5G.isConnected()) {
                ssocket5G.sendString5G((byte) -108, temp);
            }
        }else{
            //usb tmc
            sendEquip5GSetupSCPI(temp,false);

        }

        // This 200 ms pause follows every send, over Wi-Fi or USB TMC.
        try {
            Thread.sleep(200);
        }catch (Exception e){
            Log.d("SpectrumControl",e.getMessage());
        }
    }

    private void sendServerSocketInformation() {
        long millis = 100;
        if(mConType.equals("wifi")){
            Log.d("SpectrumControl","##### Spectrum Control server socket start >>>>");

            if(ssocket5G.isConnected()) {

                // The previous feed server is closed before a new one is made.
                if (m_sockserver5G != null) {
                    m_sockserver5G.closeSocket();
                    m_sockserver5G = null;
                }
                try {
                    // tmp ranges from 0 to 9, so the port is 50000 to 50009, e.g. 0.73 gives
                    // 50007.
                    int tmp = (int) (Math.random() * 10.0D);
                    m_nPort = 50000 + tmp;
                    Log.d("SpectrumControl", "server port = " + m_nPort);
                    m_sockserver5G = new SocketServerService(m_nPort, trace5GHandler, (byte) 194);
                    m_sockserver5G.start_sync();
                    Log.d("SpectrumControl", "socket server is running!");
                } catch (IOException e) {
                    Log.d("SpectrumControl", "socket server create failed! " + e.getMessage());
                }

                // CA5G gets 800 ms for the server to come up before the port is announced. ONA and
                // other targets get 100 ms.
                if (mTargetType.equals("CA5G")) millis = 800;
                else if (mTargetType.equals("ONA")) millis = 100;

                try {
                    Thread.sleep(millis);
                }catch (Exception e){ }


                // The port must be announced before the feed starts. The 1 s pause separates the
                // two commands.
                ssocket5G.sendString5G((byte) 97, "SYSTem:FEED:PORT " + m_nPort);
                Log.d("SpectrumControl", "scpiHandler ssocket5G send port number");

                try { Thread.sleep(1000); }catch (Exception e){ }

                ssocket5G.sendString5G((byte) 97, "SYSTem:FEED:STARt");

                try { Thread.sleep(500); }catch (Exception e){ }
            }else{
                Log.d("SpectrumControl","socket server  not created! "+ssocket5G);
            }
        }else{
            //usb tmc

            if(isUSBTMCConnected) {

                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }

                // Over USB TMC the port is always 9999, and FEED:STARt is sent twice, 100 ms
                // apart.
                strCmd = "SYSTem:FEED:PORT 9999";
                sendEquip5GSetupSCPI("SYSTem:FEED:PORT 9999",false);

                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }

                strCmd = "SYSTem:FEED:STARt";
                sendEquip5GSetupSCPI("SYSTem:FEED:STARt",false);

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                strCmd = "SYSTem:FEED:STARt";
                sendEquip5GSetupSCPI("SYSTem:FEED:STARt",false);

                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }

                // Cancelling the old timer keeps a single live feed timer running.
                if (timer_livefeed != null) {
                    timer_livefeed.cancel();
                    timer_livefeed = null;
                }

                timer_livefeed = new Timer();
                // After a 100 ms delay this fires every 150 ms and pokes chartHandler each time.
                timer_livefeed.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d("SpectrumControl", "send server information = " + watchdog_cnt);
                        chartHandler.sendMessage(chartHandler.obtainMessage());
                        // This only acts once watchdog_cnt exceeds 100. It is not changed in this
                        // task.
                        if (watchdog_cnt > 100) {
                            try {
                                timer.cancel();
                                Thread.sleep(300);
                                Log.d("SpectrumControl","retryCnt >>> "+retryCnt);

                                // With retries left, message 1 reports the USB TMC timeout.
                                // Otherwise the dialog is shown and retryCnt is set to 3.
                                if(retryCnt>0){
                                    mHandler_showConlost.sendEmptyMessage(1); //usb tmc connection timeout
                                }else{
                                    showConnectionLostDialog();
                                    retryCnt = 3;
                                }

                            }catch (Exception e){
                                Log.e("SpectrumControl","timer_livefeed Exception");
                                e.printStackTrace();
                            }
                        }
                    }
                }, 100, 150);

            }else{

                // With no USB TMC connection, no feed commands are sent; a connection request is
                // made instead.
                Log.d("SpectrumControl","#tmc send request");
                //usb tmc
                request_connection_tmc();

            }
        }
    }

    private void sendLiveFeedStartCmd() {
        if(mConType.equals("wifi")){

            // Feed start and stop use type byte -109. Setup queries use -108 and mode or feed
            // setup commands use 97.
            ssocket5G.sendString5G((byte) -109, "SYSTem:FEED:STARt");

        }else{
            //usb tmc
            deviceTask.sendLiveFeedStart();
        }
    }

    private void sendLiveFeedStopCmd() {
        if(mConType.equals("wifi")){
            Log.d("SpectrumControl","sendLiveFeedStopCmd ssocket5g status = "+ssocket5G.isConnected());
            // A failed stop send is only logged and never leaves this method.
            try {
                ssocket5G.sendString5G((byte) -109, "SYSTem:FEED:STOP");
            }catch (Exception e){
                Log.d("SpectrumControl","exception SYSTem:FEED:STOP");
            }


        }else{
            //usb tmc
            deviceTask.sendLiveFeedStop();

        }
    }

    private void chpband_handleMessage(Message msg){

        // The channel power bar is only recoloured in measure mode 1.
        if(mMeasureMode!=1) return;

        // msg.obj must be a non-null Boolean. True gives a translucent red-orange bar and false a
        // translucent green one, both at alpha 0x40.
        if((Boolean) msg.obj){
            rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));
        }else{
            rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
        }

    }


    Handler mHandler_tmcTask;


    public void showConnectionLostDialog(){

        Log.d("SpectrumControl","showConnectionLostDialog");

        // Nothing is shown while callSpecCtrl is set or the connect progress dialog is up. In
        // those cases isConnected is left unchanged.
        if(callSpecCtrl) {
            Log.d("SpectrumControl","showConnectionLostDialog return > callSpecCtrl");
            return;
        }

        if(DeviceConnectProgressDialog.isShowing()){
            Log.d("SpectrumControl","showConnectionLostDialog return > DeviceConnectProgressDialog isShowing");
            return;
        }

        isConnected = false;

        mSound.PlaySound(1,5);

        // Message 0 means Wi-Fi lost and 2 means USB TMC lost. Message 1 is the USB TMC timeout
        // sent by the live feed watchdog.
        if(mConType.equals("wifi")){
            mHandler_showConlost.sendEmptyMessage(0); //wifi
        }else{
            mHandler_showConlost.sendEmptyMessage(2); //usb tmc
        }


    }

}
