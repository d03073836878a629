package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.EagleEyeConnectionMain;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

/**
 * Activity that configures and shows the spectrum of a CA5G or ONA target, over Wi-Fi sockets or a
 * USBTMC link. Most state lives in fields set up in the constructor.
 */
public class SpectrumControl extends AppCompatActivity {

    /**
     * Message code that mHandler_deviceCheckProgressDialog treats as a connect timeout.
     */
    public static int TIME_OUT = 1001;
    /**
     * Static, so every instance shares it. It is passed to requestPermission when a USB device
     * attaches, so it has to be set before that broadcast arrives.
     */
    private static PendingIntent mPermissionIntent = null;

    final Context mContext = this;
    private String mTargetType = "CA4G";
    private SocketClient5G ssocket5G = null;
    private SocketServerService m_sockserver5G = null;

    private ProgressDialog DeviceConnectProgressDialog, USBDeviceConnectProgressDialog, mSSBAutoSearchDialog, spectrumSetupDialog;

    private Timer timer;
    private ChartService_spectrum_control mService;

    //5g control
    private boolean isSetupComplete = false;

    private int btn_info_mode = 0;
    SpectrumSetupData m_specData = new SpectrumSetupData();

    private final int CHART_INTERVAL = 150; //ms
    private final int CHART_INTERVAL_120 = 120; //ms
    private final int timer_counter = 300;

    //5gcontrol
    private String scpicmd5G[] = {
            "INTERference:FREQuency:CENTer"
            , "INTERference:FREQuency:STARt"
            , "INTERference:FREQuency:STOP"
            , "INTERference:FREQuency:SPAN"
            , "INTERference:AMPlitude:REFerence"
            , "INTERference:AMPlitude:SCALe"
            , "INTERference:AMPlitude:PREAmp:FIRSt"
            , "INTERference:AMPlitude:EXTernal"
            , "INTERference:AMPlitude:EXTernal:MODE"
            , "INTERference:RBW"
            , "INTERference:RBW:MODE"
            , "INTERference:VBW"
            , "INTERference:VBW:MODE"
            , "INTERference:VBW:RBW"
            , "INTERference:AVERage"
            , "INTERference:SWEEp:TYPE"
            , "INTERference:SWEEp:HOLD"
            , "INTERference:AMPlitude:ATTenuation"
            , "INTERference:AMPlitude:MODE"
            , "SPECtrum:GATEd:SWEEp:MEASure:SELect"
            , "INTERference:AMPlitude:PREAmp:SECond"
    };

    /**
     * ONA uses the same order, and replies are labelled by the same positions.
     */
    private String scpicmdONA[] = {
            "INTERference:FREQuency:CENTer"
            , "INTERference:FREQuency:STARt"
            , "INTERference:FREQuency:STOP"
            , "INTERference:FREQuency:SPAN"
            , "INTERference:AMPlitude:REFerence"
            , "INTERference:AMPlitude:SCALe"
            , "INTERference:AMPlitude:PREAmp:FIRSt"
            , "INTERference:AMPlitude:EXTernal"
            , "INTERference:AMPlitude:EXTernal:MODE"
            , "INTERference:RBW"
            , "INTERference:RBW:MODE"
            , "INTERference:VBW"
            , "INTERference:VBW:MODE"
            , "INTERference:VBW:RBW"
            , "INTERference:AVERage"
            , "INTERference:SWEEp:TYPE"
            , "INTERference:SWEEp:HOLD"
            , "INTERference:AMPlitude:ATTenuation"
            , "INTERference:AMPlitude:MODE"
            , "SPECtrum:GATEd:SWEEp:MEASure:SELect"
            , "INTERference:AMPlitude:PREAmp:SECond"
    };



    /**
     * Number of replies in one round. m_nSendCnt runs from 0 to m_nTotalCnt-1 and then wraps.
     */
    private int m_nTotalCnt = 20;
    private int m_nSendCnt = 0;
    /**
     * Holds replies by position. Its 22 slots are more than the 20 positions a round uses.
     */
    private String[] receivedCmd = new String[22];
    /**
     * Collects the replies of a round for the parser. mHandler_tmcTask case 0 clears it.
     */
    private ArrayList<String> mSpectrumSpec = new ArrayList<String>();

    /**
     * Selects how a case-3 reply is read: 1 is centre frequency in MHz, 5 is reference level, 23
     * is gate span.
     */
    private int m_nSendMsgType = 0;

    private boolean ca5g_6Goption = false;
    private String m_bGSSLicense = "";


    private final TraceHandler traceHandler = new TraceHandler(this);
    private final ChartHandler chartHandler = new ChartHandler(this);
    private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);
    private final Trace5GHandler trace5GHandler = new Trace5GHandler(this);

    ArrayBlockingQueue<Trace> q_TraceDataQ = null;

    Trace tracedata_forMarker = null;

    // marker
    public int selectedMarker = 0;
    public boolean isselectedMarker = false;

    public int keypayCallViewno = 2;
    public int keypayType = 0 ;
    public String keypadTitle = "";
    public boolean keypayisFirstShow = true;

    public boolean isEnterPressed = false;

    // Marker
    public  int   activeMarkerCnt	=  0;
    public	int    activeMarkerNo   =  0;
    /**
     * The marker arrays hold six entries, one per marker, indexed alike.
     */
    public  boolean [] isMarkerEnable = new boolean[6];
    public  boolean [] isMarkerActive = new boolean[6];
    public  boolean [] isMarkerAlwaysPeak = new boolean[6];
    public  int [] isMarkerPosition = new int[6];
    public  int [] isMarkerOnGraph = new int[6];

    public int mBWValue = 0;
    public int priv_marker =0;
    public int up_marker = 0;
    public int down_marker = 0;

    RelativeLayout [] rl_specCtl_info_marker = new RelativeLayout[6];
    TextView [] tv_specCtl_info_marker = new TextView[6];
    ImageView [] iv_keypad = new ImageView[10];

    RelativeLayout [] rl_marker_m = new RelativeLayout[6];
    TextView [] tv_marker_m = new TextView[6];
    TextView [] tv_marker_m_t = new TextView[6];

    private int watchdog_cnt = 0;
    private int m_nWatchDogMaxCount = 100;
    private AlertDialog DeviceNotResponseDialog = null;
    boolean isConnected = false;
    boolean callSpecCtrl = false;
    /**
     * Starts at 3; see the timeout handler for how the value picks retry or failure.
     */
    private int retryCnt = 3;
    Timer testTimer = null;

    // usb connect
    UsbManager mUsbManager;
    private DeviceTask deviceTask = null;

    private boolean isUSBTMCPermission = true;

    //5G Sensitivity & TDD Measurement
    private String mSensitivity_Span = "";
    private String mSensitivity_Rbw = "";
    private String mSensitivity_RbwMode = "";
    private String mSensitivity_Vbw = "";
    private String mSensitivity_Vbw_Mode = "";
    private String mSensitivity_Atten = "";
    private String mSensitivity_AttenMode = "";
    private String mSensitivity_Preamp = "";
    private String mSensitivity_Sweep = "";

    private String mTDD_Span = "0";
    private String mTDD_Rbw = "100";
    private String mTDD_Vbw = "100";
    private String mTDD_GateDelay = "1.3";
    private String mTDD_GateDelay2nd = "1.0";
    private String mTDD_GateLength = "0.7";
    private String mTDD_GateLength2nd = "0.7";
    private String mTDD_GatePeriod = "10";
    private String mTDD_ZeroSpanTime = "10";

    private boolean mTDD_StdManual = false;
    private boolean mTDD_isGPSLock = false;
    private boolean mTDD_SeqPopEnabled = true;
    private boolean mTDD_isGatedSweepOn = false;
    private boolean mTDD_isGatedSweepMode = false;

    private int mGateDelay = 0;
    private int mGateDelay2nd = 0;
    private int mGateDelay1Pos = 0;
    private int mGateLength = 0;
    private int mGateLength2nd = 0;

    private int mTDD_StdSignal = 0;
    private int mTDD_PrevStdSignal = 0;

    private double mTDD_fZeroSpanTime = 10; //ms
    private double mTDD_fDefaultZeroSpanTime = 10;//ms
    private double mTDD_fPrevZeroSpanTIme = 10;//ms
    private double m_fZeroSpanRatio = 1;
    private double m_fZeroSpanRangeRatio = 1;

    private final int TDD_STD_LTE 	   = 0;
    private final int TDD_STD_WIMAX	   = 1;
    private final int TDD_STD_CUSTOM = 2;
    private final int TDD_STD_5GNR		   = 3;

    private final int TAGS_TECH_5GNR		   = 0;
    private final int TAGS_TECH_LTE		   = 1;

    private boolean m_bDualGate = true;
    private int m_nGateDelaySelection = 0;
    private int mTrackingPos_priv = 250;
    private float mMeasureBW_priv = 100.0f;

    /****************** HANDLER *******************************************/
    private final TrackingSetTextHandler trackingHandler  = new TrackingSetTextHandler(this);
    private final GateDelayTextHandler gatedelayHandler = new GateDelayTextHandler(this);
    private final GateLengthTextHandler gatelengthHandler = new GateLengthTextHandler(this);
    private final TAGSSSBAutoSearchHandler tagsAutoSearchHandler = new TAGSSSBAutoSearchHandler(this);
    private final TAGSSearchHandler tagsSearchHandler = new TAGSSearchHandler(this);
    private final GatedSweepMenuHandler gatedSweepHandler = new GatedSweepMenuHandler(this);

    /// for marker setting
    private boolean isMarkerSetMode = false;

    private String mConType = "wifi";

    /**
     * Runs before onCreate, so no views exist yet. The handlers built below are bound to the main
     * looper. The plain Handler for the watchdog uses the looper of the constructing thread.
     */
    public SpectrumControl() {
        isUSBTMCConnected = true;
        USBDeviceConnectLostDialog = null;
        isRetrying = false;
        isTestStart = false;

        strCmd = null;
        strCmdSA = null;

        /// watchdog
        handler = new Handler();

        m_bAutoScaledPressed = false;
        m_nUpdateCnt = 0;
        mCA5GVer = "";
        m_nSpecCount = 20;
        m_bAutoPreamp = false;
        m_bSpectrumClearanceMode = false;
        mOperationMode = "";

        //setup file
        mSetupFilename = "";
        m_bSaveSetupPressed = false;
        m_bLoadSetupPressed = false;
        mRoot = "";
        mPath = "";
        mLoadFilename = "";
        m_bCA5GScreenLock = true;
        mFileArray = new ArrayList<>();
        arrayList = new ArrayList<>();

        //TAGS
        m_bTAGSMode = false;
        m_isTAGSModeOn = false;
        m_bRANTAGSEnable = false;
        m_bSSBAutoSearchPressed = false;
        m_bSSBAutoSearchStopPressed = false;
        m_bTAGSSearchPressed = false;
        m_bTAGSSearchStopPressed = false;
        m_bSSBAutoSearchRunning = false;
        m_bTAGSSearchRunning = false;
        m_bSiB1UpdateStatus = true;
        // The sizes 5 and 3 match the loop bounds in the -103 and -95 branches.
        m_bTAGS_NR_TDDUpdate = new boolean[5];
        m_BTAGS_LTE_TDDUpdate = new boolean[3];
        mTAGS_TechNo = 0;
        mTAGSMode = "";
        mTAGS_Technology = "";
        mTAGS_Span = "";
        mTAGS_SSBPeriodicity = "10";
        mTAGS_SSBFrequency = "";
        mTAGS_GSCN = "";
        mTAGS_DownlinkSlot = "0";
        mTAGS_UplinkSlot = "0";
        mTAGS_DownlinkSymbol = "0";
        mTAGS_UplinkSymbol = "0";
        mTAGS_PCIMode = "Manual";
        mTAGS_PCI = "";
        mTAGS_SlotNo = "0";
        mTAGS_StartSymbolNo = "1";
        mTAGS_SymbolWidth = "1";
        mTAGS_Pattern2Slot = "0";
        mTAGS_LTESubFrame = "1";
        mTAGS_LTESpecialSubFrame = "1";
        mTAGS_LTEBandwidth = "";
        mTAGS_SyncStatus = "";
        m_nSSBAutoSearchCount = 0;
        m_nSiB1SearchCount = 0;
        m_nMiB1SearchCount = 0;
        mRANTAGSMode = "";
        tags_arrayList = new ArrayList<>();
        mTAGSSyncStatus = "";
        syncStatusHandler = new TAGSSyncStatusHandler(this);

        /**************************** MAIN HANDLER *******************************************/
        mHandler_tmcTask = new Handler(Looper.getMainLooper()){
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 0:

                        // nflte version support
                        if(mTargetType.equals("CA5G")){
                            if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer) == true){
                                m_nTotalCnt = 20;
                            }else{
                                m_nTotalCnt = 20;
                            }
                        }

                        Spectrum5GParser parser = new Spectrum5GParser();
                        mSpectrumSpec.clear();
                        break;

                    case 1:

                        try{
                            Log.d("SpectrumControl", "# ConnectDevice");

                            if(isConnected){
                                Log.d("SpectrumControl", "# Connected OK - deviceTask.start()");

                                //connect
                                deviceTask.start();
                            }
                        }catch (Exception e){
                            Log.e("USBTMC", e.toString());
                        }

                        break;
                }
            }
        };
        /************************************************************************************************/

        /**************************** MAIN HANDLER *******************************************/
        mHandler_deviceCheckProgressDialog = new Handler(Looper.getMainLooper()){
            public void handleMessage(Message msg) {
                if (msg.what == TIME_OUT) {
                    // A TIME_OUT only acts while still unconnected and the progress dialog is
                    // still up. One that arrives after case 0 has connected has no effect.
                    if(isConnected == false){
                        if(DeviceConnectProgressDialog.isShowing() == true){
                            DeviceConnectProgressDialog.dismiss();

                            if(mConType.equals("wifi")){
                                // A timeout with retryCnt at 3 means no retry has begun yet, so it
                                // goes straight to the failure dialog. From 2, 1 or 0 it retries,
                                // and each retry through mHandler_showConlost case 1 subtracts
                                // one. Below 0 the failure dialog shows.
                                if(retryCnt !=3 && retryCnt >= 0){
                                    // retry: reconnect and request again
                                    mHandler_showConlost.sendEmptyMessage(1);
                                    request_SpectrumSetup();
                                }else{
                                    Toast.makeText(mContext, R.string.mapsactivity_dialog_devInit_fail_detail, Toast.LENGTH_SHORT).show();
                                    showConnectionLostDialog();
                                }
                            }
                        }
                    }
                }
            }
        };

        //TAGS
        /* closeDialog will be called and dismiss dialog box when timeout */
        closeDialog = new Runnable() {
            public void run() {
                mSSBAutoSearchDialog.dismiss();
            }
        };

        // Marks setup complete before the device task starts, so a connect event after this does
        // not resend the setup.
        updateResults = new Runnable() {
            public void run() {
                spectrumSetupDialog.dismiss();
                isSetupComplete = true;
                Log.d("SpectrumControl", "#tmc updateResults done");
                deviceTask.start();
            }
        };

        /**************************** MAIN HANDLER *******************************************/
        scpiHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // decimal setting
                NumberFormat f = NumberFormat.getInstance();
                // Grouping is off so the stored frequency has no separators, e.g. "3500000000"
                // rather than "3,500,000,000". The format follows the default locale.
                f.setGroupingUsed(false);

                if(mTargetType.equals("CA5G")){
                    if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer) == true){
                        m_nTotalCnt = 20;
                    }else{
                        m_nTotalCnt = 20;
                    }
                }

                Log.d("SpectrumControl","MAIN> Handler msg = " + msg.what);
                switch (msg.what) {
                    case 3:
                        String str = (String)msg.obj;
                        Log.d("SpectrumControl","scpiHandler received spec: 3 / " + m_nSendMsgType + " / " + ssocket5G.getMessageType() + " / " + str);
                        // main screen
                        if(m_nSendMsgType == 1){
                            try{
                                double freq = Double.parseDouble(str);
                                // The reply is read as MHz and stored in Hz, e.g. "3500.5" becomes
                                // 3500500000.
                                freq = freq * 1000000;
                                String freqStr = f.format(freq);
                                m_specData.setLiCenterFreq(freqStr);
                                updateChart5G(m_specData);
                            }catch(Exception ex){
                                Log.e("SpectrumControl",ex.getMessage());
                            }
                        }else if(m_nSendMsgType == 5){
                            Log.d("SpectrumControl","scpiHandler received(ref level): " + str);
                            str = (String)msg.obj;
                            m_specData.setfRefLevel(str);
                            updateChart5G(m_specData);
                        }else if(m_nSendMsgType == 23){
                            Log.d("SpectrumControl","scpiHandler received(span gate): " + str);
                            str = (String)msg.obj;

                            m_specData.setLiSpanGate(str);
                        }

                        // TAGS
                        if(ssocket5G.getMessageType() == -106){
                            Log.d("SpectrumControl","scpiHandler received(ssb autosearch): " + str);
                            if(str.equals("Start")){
                                m_bSSBAutoSearchRunning = true;
                            }else{
                                m_bSSBAutoSearchRunning = false;
                                Log.d("SpectrumControl", "tags sync ssb auto received value: " + str);
                                tagsAutoSearchHandler.sendEmptyMessage(1);
                            }
                        }
                        else if(ssocket5G.getMessageType() == -105){
                            if(str.equals("Start")){
                                m_bTAGSSearchRunning = true;
                            }else{
                                m_bTAGSSearchRunning = false;
                                Log.d("SpectrumControl", "tags sync received value: " + str);
                                tagsSearchHandler.sendEmptyMessage(1);
                            }
                        }
                        else if(ssocket5G.getMessageType() == -96){
                            if(str.equals("Start")){
                                m_bTAGSSearchRunning = true;
                            }else{
                                m_bTAGSSearchRunning = false;
                                Log.d("SpectrumControl", "tags sync lte search received value: " + str);
                                tagsSearchHandler.sendEmptyMessage(3);
                            }
                        }
                        else if(ssocket5G.getMessageType() == -104){
                            // A reply of "1" is ignored here. Anything else is passed on to the
                            // auto-search handler.
                            if(!str.equals("1")){
                                Log.d("SpectrumControl", "tags sync ssb search received value: " + str);
                                tagsAutoSearchHandler.sendEmptyMessage(2);
                            }
                        }
                        else if(ssocket5G.getMessageType() == -103){
                            // A reply of "1" marks all five NR TDD fields as updated; any other
                            // value clears them and reports the search status. The loop bound
                            // matches the length of m_bTAGS_NR_TDDUpdate.
                            if(str.equals("1")){
                                for(int i=0; i<5; i++){
                                    m_bTAGS_NR_TDDUpdate[i] = true;
                                }
                                m_bSiB1UpdateStatus = true;
                            }else{
                                for(int i=0; i<5; i++){
                                    m_bTAGS_NR_TDDUpdate[i] = false;
                                }
                                m_bSiB1UpdateStatus = false;
                                Log.d("SpectrumControl", "scpiHandler received: search status message send = " + str);
                                tagsSearchHandler.sendEmptyMessage(2);
                            }
                        }
                        else if(ssocket5G.getMessageType() == -95){
                            // Same rule for LTE, with three fields to match m_BTAGS_LTE_TDDUpdate.
                            if(str.equals("1")){
                                for(int i=0; i<3; i++){
                                    m_BTAGS_LTE_TDDUpdate[i] = true;
                                }
                                m_bSiB1UpdateStatus = true;
                            }else{
                                for(int i=0; i<3; i++){
                                    m_BTAGS_LTE_TDDUpdate[i] = false;
                                }
                                m_bSiB1UpdateStatus = false;
                                Log.d("SpectrumControl", "scpiHandler received: lte search status message send = " + str);
                                tagsSearchHandler.sendEmptyMessage(4);
                            }
                        }
                        else if(ssocket5G.getMessageType() == -94){
                            Log.d("SpectrumControl", "scpiHandler received: sync message = " + str + " / " + str.length());
                            mTAGSSyncStatus = str;

                            // Only "1" counts as synced. Any other reply goes to
                            // tagsSearchHandler, and the raw value is kept in mTAGSSyncStatus.
                            if(str.equals("1")){
                                syncStatusHandler.sendEmptyMessage(1);
                            }else{
                                tagsSearchHandler.sendEmptyMessage(0);
                            }

                        }else{
                            //main spectrum
                            try{
                                // Replies are matched to the query lists only by arrival position.
                                // The reply for step n is stored at receivedCmd[n] and logged
                                // against scpicmd5G[n] or scpicmdONA[n]. A lost or extra reply
                                // shifts every later label.
                                receivedCmd[m_nSendCnt] = str;
                                mSpectrumSpec.add(str);
                                if(mTargetType.equals("CA5G")){
                                    Log.d("SpectrumControl", "scpiHandler " + scpicmd5G[m_nSendCnt] + " = " + str + " / " + m_nSendCnt + " / " + m_nTotalCnt);

                                    // nflte version support
                                    if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer) == true){
                                        m_nTotalCnt = 20;
                                    }else{
                                        m_nTotalCnt = 20;
                                    }
                                }
                                if(mTargetType.equals("ONA")){
                                    Log.d("SpectrumControl", "scpiHandler " + scpicmdONA[m_nSendCnt] + " = " + str + " / " + m_nSendCnt + " / " + m_nTotalCnt);
                                    m_nTotalCnt = 20;
                                }
                                // On the last reply of a round (index m_nTotalCnt-1, i.e. 19 for
                                // 20 replies) the whole mSpectrumSpec list is parsed into
                                // m_specData and the counter wraps to 0. Any other reply only
                                // advances the counter.
                                if(m_nSendCnt == m_nTotalCnt-1){
                                    Log.d("SpectrumControl", "scpiHandler parsing done = " + m_nSendCnt + " / " + m_nTotalCnt);
                                    Spectrum5GParser parser = new Spectrum5GParser();
                                    m_specData = parser.parsing(mSpectrumSpec);
                                    updateChart5G(m_specData);

                                    m_nSendCnt = 0;
                                }else{
                                    m_nSendCnt++;
                                }
                            }catch (Exception ex){
                                Log.e("SpectrumControl", "scpiHandler 5g parser exception = " + ex.getMessage());
                            }

                        }
                        break;

                    case 9:
                        Log.d("SpectrumControl","scpiHandler received query: 9 / " + msg.obj + " / ");
                        break;

                    case 0:
                        if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")){

                            //set flag
                            isConnected = true;

                            // The spectrum setup goes out once per connection. Case 10 clears
                            // isSetupComplete, so a reconnect sends it again.
                            if(isSetupComplete == false){
                                sendSpectrumSetup();
                                isSetupComplete = true;
                            }

                            // 5G spectrum socket connect
                            sendServerSocketInformation();
                            // A successful connection restores the full retry budget.
                            retryCnt = 3;

                            if(DeviceConnectProgressDialog.isShowing()){
                                DeviceConnectProgressDialog.dismiss();
                            }

                            // timer
                            if(timer != null){
                                timer.cancel();
                                timer = null;
                            }

                            timer = new Timer();
                            // The first tick comes after 10 ms, then one every 120 ms. The task
                            // runs on the timer thread and only posts to chartHandler, which does
                            // the chart work.
                            timer.schedule(new TimerTask() {
                                public void run() {
                                    chartHandler.sendMessage(chartHandler.obtainMessage());

                                    watchdog_cnt++;

                                    if(watchdog_cnt > 100){
                                        try {
                                            // The task stops its own timer once watchdog_cnt
                                            // passes 100. Counting from 0 at 120 ms per tick, that
                                            // is 101 ticks, about 12.1 s after the first tick.
                                            // Chart updates end with it.
                                            timer.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, 10, CHART_INTERVAL_120);

                        }
                        Log.d("SpectrumControl", "CA5G Mapsactivity callback.onConnected(host)");
                        break;
                    case 10:
                        // close socket when reconnect.
                        Log.d("SpectrumControl","scpihandler socket reconnect = ");
                        // Flags are cleared and the timer stopped before the sockets close, so the
                        // next case 0 resends setup and starts a new ticker.
                        isConnected = false;
                        isSetupComplete = false;
                        if(timer != null){
                            timer.cancel();
                        }
                        timer = null;

                        // Both sockets are closed and dropped, so request_SpectrumData() starts
                        // from new connections.
                        if(m_sockserver5G!=null){
                            m_sockserver5G.setConnected(false);
                            m_sockserver5G.closeSocket();
                            m_sockserver5G = null;
                        }

                        ssocket5G.setConnected(false);
                        ssocket5G.closeSocket();
                        ssocket5G = null;

                        try {Thread.sleep(10);} catch (Exception e) {Log.d("SpectrumControl",e.getMessage());}
                        request_SpectrumData();
                        refreshMeasureMode();
                        break;
                }

            }
        };
        /**************************************************************************************************/

        mHandler_showConlost = new Handler(Looper.getMainLooper()){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        try{

                            DeviceNotResponseDialog = new AlertDialog.Builder(mContext, 5)
                                    .setTitle(R.string.mapsactivity_dialog_devNotRes_title)
                                    .setCancelable(false)
                                    .setMessage(R.string.mapsactivity_dialog_devNotRes_detail)
                                    .setPositiveButton(R.string.mapsactivity_dialog_devNotRes_Yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            // With CLEAR_TOP, an EagleEyeConnectionMain already in
                                            // the task is brought forward and the activities above
                                            // it are finished.
                                            Intent rIntent = new Intent(SpectrumControl.this, EagleEyeConnectionMain.class);
                                            rIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(rIntent);
                                        }
                                    }).setNeutralButton(R.string.mapsactivity_dialog_devNotRes_Retry, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Over Wi-Fi, the old sockets are closed and dropped
                                            // first so the request builds new ones.
                                            if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                                                if(mConType.equals("wifi")){
                                                    if(ssocket5G != null){
                                                        ssocket5G.setConnected(false);
                                                        ssocket5G.closeSocket();
                                                        ssocket5G = null;
                                                    }
                                                    if(m_sockserver5G!=null){
                                                        m_sockserver5G.setConnected(false);
                                                        m_sockserver5G.closeSocket();
                                                        m_sockserver5G = null;
                                                    }
                                                }
                                            }

                                            request_SpectrumSetup();
                                        }
                                    }).setNegativeButton(R.string.mapsactivity_dialog_devNotRes_No, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).show();
                        }catch(Exception e){
                            Log.e("SpectrumControl", e.toString());
                        }
                        break;

                    case 1:
                        String toastString = getResources().getString(R.string.mapsactivity_dialog_devNotRes_reconnect);
                        Toast.makeText(SpectrumControl.this, toastString,Toast.LENGTH_LONG).show();
                        retryCnt--;
                        request_SpectrumSetup();
                        break;

                    // Any open progress or lost dialog is closed first so dialogs do not stack. OK
                    // marks the link down and asks for USBTMC data again.
                    case 2:

                        try {
                            if(DeviceConnectProgressDialog != null){
                                if(DeviceConnectProgressDialog.isShowing()){
                                    DeviceConnectProgressDialog.dismiss();
                                }
                            }

                            if(USBDeviceConnectLostDialog != null){
                                if(USBDeviceConnectLostDialog.isShowing()){
                                    USBDeviceConnectLostDialog.dismiss();
                                }
                            }


                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        USBDeviceConnectLostDialog = new AlertDialog.Builder(mContext, 5)
                                .setTitle(R.string.mapsactivity_dialog_devNotRes_title).setCancelable(false).setMessage(R.string.mapsactivity_dialog_devNotRes_reconnect)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        isConnected = false;
                                        request_SpectrumData_tmc();
                                    }
                                }).show();
                        break;
                }
            }
        };

        // The BroadcastReceiver that tracks USB connections
        mUsbReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                //connect
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    Log.d("SpectrumControl", "USB DEVICE ATTACHED");
                    isUSBTMCConnected = true;

                    //request permission
                    UsbDevice usbdevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // The permission result arrives through mPermissionIntent. It is handled below
                    // when it comes in as the USB_PERMISSION action.
                    mUsbManager.requestPermission(usbdevice, mPermissionIntent);

                    isRetrying = true;

                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    Log.d("SpectrumControl", "USB DEVICE DETACHED");
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A detach without a device extra is ignored.
                    if (device != null) {

                        isConnected = false;
                        isUSBTMCPermission = false;
                        isUSBTMCConnected = false;
                        isRetrying = false;

                        // Errors while closing the task or the dialog are dropped, so the alarm is
                        // still switched off and the lost-connection dialog still shows.
                        try {
                            deviceTask.close();
                            deviceTask = null;
                            if(USBDeviceConnectProgressDialog.isShowing()){
                                USBDeviceConnectProgressDialog.dismiss();
                            }

                        } catch (Exception e) {
                        }

                        mService.setAlarmOnOff(false);
                        showConnectionLostDialog();
                    }
                } else if ("com.android.example.USB_PERMISSION".equals(action)) {
                    // The lock is the receiver object itself, not the activity.
                    synchronized (this) {
                        isRetrying = true;
                        try {
                            if(USBDeviceConnectLostDialog.isShowing()){
                                USBDeviceConnectLostDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        Log.d("SpectrumControl", "# permission result. isRetrying = " + isRetrying);

                        UsbDevice usbdevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // A missing EXTRA_PERMISSION_GRANTED reads as false and takes the denied
                        // branch.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (usbdevice != null) {
                                Log.d("SpectrumControl", "permission OK. " + usbdevice);
                                isUSBTMCPermission = true;

                                try {
                                    if(USBDeviceConnectProgressDialog.isShowing()){
                                        USBDeviceConnectProgressDialog.dismiss();
                                    }

                                    if(USBDeviceConnectLostDialog.isShowing()){
                                        USBDeviceConnectLostDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    Log.e("SpectrumControl", e.toString());
                                }

                                Log.d("SpectrumControl", "usb permission granted and connect");

                                //request spectrum data to device
                                request_SpectrumSetup();
                            }
                        } else {
                            isUSBTMCPermission = false;

                            try {
                                if(USBDeviceConnectProgressDialog.isShowing()){
                                    USBDeviceConnectProgressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                Log.e("SpectrumControl", e.toString());
                            }
                            Toast.makeText(SpectrumControl.this, "Permission denied for USB device", Toast.LENGTH_SHORT).show();
                            Log.d("SpectrumControl", "permission denied for device " + usbdevice);
                        }
                    }
                }
            }
        };
    }


}
