package soltetec.viavi.com.eagleeye.GoTest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.GoTest.Algorithm.AlgResults;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.Spectrum5GParser;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

public class MapsActivity extends FragmentActivity implements LocationListener
                                                        , GoogleApiClient.ConnectionCallbacks
                                                        , GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so the value is shared by all instances of this activity.
     */
    private static PendingIntent mPermissionIntent;
    /**
     * Message "what" code checked by the connect-timeout handler.
     */
    public static int TIME_OUT = 1001;
    public static int LOC_SOURCE_GOOGLEAPI = 1;

    private ProgressDialog DeviceConnectProgressDialog;
    private ImageView iv_bottomInfo_freq;
    private ImageView iv_bottomInfo_gps;

    SoundEffect mSound;

    private MarkerOptions mCellSiteMarker;
    private MarkerOptions mAzimuthMarker;

    private String mConType;
    private IMap mMap;

    private RelativeLayout rl_map_rootview;
    private RelativeLayout rl_spectrumnet_colorcode;
    private ProgressDialog spectrumSetupDialog;
    private Timer timer;

    SpectrumSetupData m_specData = new SpectrumSetupData();
    public int MAX_Y_VALUE = -20;
    public int MIN_Y_VALUE = -120;
    /**
     * Computed once at construction from the initial MIN_Y_VALUE: -120 × -1 = 120. Later changes
     * to MIN_Y_VALUE do not update it.
     */
    public int MIN_Y_0_POINT = MIN_Y_VALUE*-1;
    public String m_sTrackingFreq = "";
    public int isMarkerOnGraph = 0;

    ArrayBlockingQueue<Trace> q_TraceDataQ = null;
    ArrayBlockingQueue<Trace> q_TraceDataQ_forAVG = null;
    boolean sendpRunning = false;
    boolean isConnected = false;

    LatLng alg_source = new LatLng(40.758755,-73.985108);

    Location alg_loc_source = new Location("dummyprovider");

    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    Trace tra = new Trace();
    TraceParser traceparser = new TraceParser();
    TraceJSONParser traJsonparser = new TraceJSONParser();

    private String mAddr = null;
    private int mPort = 66;
    private int mPort_5G = 5600;
    private int mPort_Svr = 0;
    private int mGPSSource = 1;
    private final int MAPTYPE_GOOGLEMAP = 0;
    private final int MAPTYPE_OSM = 1;
    private int mMapType = 0;
    private int mGPSNotation = 0;
    private int mDistance = 10;
    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = -50;
    private int mPowerLimit_chp = -50;
    private int mPowerLimit_peak = -50;
    private int mZoomlevel = 15;
    private boolean isPowerLimit_line_current = true;
    private boolean isPowerLimit_line_rssi = true;
    private boolean isPowerLimit_line_chp = true;
    private boolean isPowerLimit_line_peak = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private boolean mScreenLock = false;
    private boolean mScreenLock_current = false;
    private boolean mAutoSaveTrace = false;
    private boolean mAutoSaveScreen = false;
    private int mMinMax_interval = 10;
    private boolean mAlarmOnOff_map = false;
    private boolean mAlarmOnOff_spectrum = false;

    private int mSweepMode = 0;

    // spectrum display
    private int mSpectrumGraphTheme = 0;

    private int mMeasureMode = 0;
    private float mMeasureBW = 1f;

    private String mCenterFreq = "2020000000";
    private String mStartFreq = "2020000000";
    private String mStopFreq = "2020000000";
    private String mSpan = "20000";
    private String mRBW = "100000";
    private String mVBW = "100000";
    private String mScale = "10";
    private String mRefLevel = "0";
    private String mAtten = "0";
    private String mPreamp = "On";
    private String mPreamp2 = "On";
    private String mAttenMode = "Auto";
    private String mExtOff = "0";
    private String mExtOffMode = "On";
    private String mRBWMode = "Auto";
    private String mVBWMode = "Auto";
    private String mVBWRBW = "1";
    private String mAverage = "1";
    private String mSweepTimeMode = "Normal";
    private String mSpanGate = "0";
    private String mActiveMarker = "0";
    private String mMarkerVal = "0.0";
    private String mHold = "0";
    private String mGatedSweepMode = "1";
    private Location mPreLocation = null;
    private Location mPreLocation_forBearing = null;
    private float mMaxTData = 0;
    private String mRFOptions = null;
    private int m_byRFOptions = 0;

    private String mGSSLicense = "";
    private String mTAGSLicense = "";

    private MapView gMapVIew = null;
    private org.osmdroid.views.MapView oMapVIew = null;

    private int zoomCnt = 0;
    private int mMainViewType =1;
    private int mMainSpectroType =0;

    private String mOffMapRoot = EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;

    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
    private ArrayList<Double> mMaxTraceData = new ArrayList<>();
    private List<Tracelog> mTraceVertexArray = new ArrayList<>();
    private List<Trace> mTraceArray = new ArrayList<>();
    private ArrayList<Bitmap> mTraceBitmapArray = new ArrayList<>();
    private ArrayList<ArrayList<String>> mTraceSpectroArray = new ArrayList<>();
    private ArrayList<ArrayList<String>> mTraceSpectroArray_forRewindmode = new ArrayList<>();
    private ArrayList<ArrayList<String>> mTmpArray = new ArrayList<>();

    private ArrayList<Integer> mTraceMarkerIndex = new ArrayList<>();

    private boolean isOnStop = false;

    private int mSpectroCnt = 1;

    private SocketClient ssocket     = null;
    private SocketClient5G ssocket5G = null;

    // main spectrum chart service
    private ChartService_spectrum mService;

    private final int CHART_INTERVAL = 150;
    private final int CHART_INTERVAL_100 = 100;
    private final int CHART_INTERVAL_120 = 120;

    // chart size
    private final int spectroWCont = 501;
    private final int spectroHCont = 100;

    /**
     * Twice the spectrogram size above: 501 × 2 = 1002 and 100 × 2 = 200.
     */
    private final int spectroWContL = 1002;
    private final int spectroHContL = 200;

    private final TraceHandler traceHandler = new TraceHandler(this);
    private final ChartHandler chartHandler = new ChartHandler(this);
    private final AlgHandler algHandler = new AlgHandler(this);
    private final SpectrogramHandler spectroHandler = new SpectrogramHandler(this);
    private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);
    private final Trace5GHandler trace5GHandler = new Trace5GHandler(this);
    private final SpectrumSetupHandler spectrumsetupHandler = new SpectrumSetupHandler(this);

    private boolean isMarkerLongDirection = false;

    //USB
    final Context mContext = this;

    UsbManager mUsbManager;

    /**
     * Sets the starting state and creates the handlers and receivers. Handlers bound to the main
     * looper touch views only when a message is handled, never during construction.
     */
    public MapsActivity() {
        isMarkerLongDirection_forNavi = false;

        moveToCurrentLocationCnt = 0;

        bd_mylocation = null;
        bm_mylocation = null;
        bd_map_direction_startcircle = null;
        bm_map_direction_startcircle = null;
        bd_map_direction_arrivelocation = null;
        bm_map_direction_arrivelocation = null;
        bd_map_cellsite = null;
        bm_cellsite = null;
        bd_map_eNBsector = null;
        bd_map_eNBsector_osm = null;
        bm_eNB = null;
        bm_eNB_new = null;

        isMorebackAnimating = false;

        isRunning = false;  // button start-stop status

        isMaincontrolExpanded = false;

        callSpecCtrl = false;

        isMinispectrumFolded = false;

        isFullSpec = false;

        isMarkerOn = true;

        isMaptypeOn = false;

        findingAlg = null;

        mAlgresult_ArrList = new ArrayList<>();
        res = new AlgResults();

        preresultmode = 0;

        isFindSource = false;

        fir_sCircle_zoomCnt = 1;
        sec_sCircle_zoomCnt = 1;
        thi_sCircle_zoomCnt = 1;

        // mark for watchdog
        watchdog_cnt = 0;

        //retry count for reconnection
        retryCnt = 3;

        // Strings for FS info
        FS_address = "";
        FS_location = "";

        // Spectrum setup data
        m_nTriggerSource = 0;
        m_fGateDelay = 0;
        m_fGateLength = 0;
        m_nStdSignal = 0;
        m_GPSLockStatus = false;

        m_bGatedSweep = false;
        m_nActiveMarkerNo = 0;

        //view layer
        m_nMarkerXPos = 0;

        m_nTrackingPos = 250;
        m_sMarkerFreq = "";

        isRewindMode = false;

        ismoving = false;
        mMovingwathchdog = 0;

        deviceTask = null;

        isUSBTMCPermission = true;
        isUSBTMCConnected = true;

        isRetrying = false;

        USBDeviceConnectProgressDialog = null ;
        USBDeviceConnectLostDialog = null ;
        isMODEIA = false;
        isGatedSweepMode = false;
        isHold = false;

        /*********************************
         * technician datas
         ********************************/
        is_demomode = false;

        isDebugMode = false;

        mAutosaveScreenCnt = 5;

        last_circle_latlng = null;

        mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;

        mTargetType = "CA4G";
        //message type for reading response from 5g phone
        m_nMessageType = 0;
        m_sockserver5g = null;

        // Default ports, used for the 5G server socket and the TMC connection respectively.
        m_nPort = 59153;
        m_nPortTMC = 9999;
        isSetupComplete = false;

        // command list for 5G
        scpicmd5G = new String[] {
                "INTERference:FREQuency:CENTer",
                "INTERference:FREQuency:STARt",
                "INTERference:FREQuency:STOP",
                "INTERference:FREQuency:SPAN",
                "INTERference:AMPlitude:REFerence",
                "INTERference:AMPlitude:SCALe",
                "INTERference:AMPlitude:PREAmp:FIRSt",
                "INTERference:AMPlitude:EXTernal",
                "INTERference:AMPlitude:EXTernal:MODE",
                "INTERference:RBW",
                "INTERference:RBW:MODE",
                "INTERference:VBW",
                "INTERference:VBW:MODE",
                "INTERference:VBW:RBW",
                "INTERference:AVERage",
                "INTERference:SWEEp:TYPE",
                "INTERference:SWEEp:HOLD",
                "INTERference:AMPlitude:ATTenuation",
                "INTERference:AMPlitude:MODE",
                "SPECtrum:GATEd:SWEEp:MEASure:SELect"
        };

        // command list for OneAnalyze (without "SPECtrum:GATEd:SWEEp:MEASure:SELect")
        scpicmdONA = new String[] {
                "INTERference:FREQuency:CENTer",
                "INTERference:FREQuency:STARt",
                "INTERference:FREQuency:STOP",
                "INTERference:FREQuency:SPAN",
                "INTERference:AMPlitude:REFerence",
                "INTERference:AMPlitude:SCALe",
                "INTERference:AMPlitude:PREAmp:FIRSt",
                "INTERference:AMPlitude:EXTernal",
                "INTERference:AMPlitude:EXTernal:MODE",
                "INTERference:RBW",
                "INTERference:RBW:MODE",
                "INTERference:VBW",
                "INTERference:VBW:MODE",
                "INTERference:VBW:RBW",
                "INTERference:AVERage",
                "INTERference:SWEEp:TYPE",
                "INTERference:SWEEp:HOLD",
                "INTERference:AMPlitude:ATTenuation",
                "INTERference:AMPlitude:MODE"
        };

        // Equals the number of entries in scpicmd5G. Replies are counted against this total before
        // they are parsed.
        m_nTotalCnt = 20;
        m_nSendCnt = 0;
        receivedCmd = new String[22];

        mSpectrumSpec = new ArrayList<>();

        // socket message type
        m_nSendMsgType = 0;

        handler = new Handler();

        m_nUpdateCnt = 0;
        mCA5GVer = "";
        m_nParsingErrorCnt = 0;

        m_bCA5GScreenLock = true;

        m_bLockPressed = false;

        m_bSpectrumClearanceMode = false;
        mOperationMode = "";

        mResultFilename = "";

        // Color scale bounds are kept as strings. The poor value is lower than the excellent
        // value.
        m_strColorPoor = "-130.0";
        m_strColorExcellent = "-70.0";

        m_nFailCount = 0;

        // auto save flag
        m_b5PTraceSaveCompleted = false;  // autosave trace data @5p
        m_b1PTraceSaveCompleted = false;  // autosave trace data @1p
        m_b5PScreenSaveCompleted = false; // autosave screen @5p
        m_b1PScreenSaveCompleted = false; // autosave screen @1p

        m_bTAGSMode = false;
        m_bRANTAGSEnable = false;
        mTAGSMode = "";

        // TAGS automesaurement related data
        mTAGS_Span = "";
        mTAGS_Technology = "";
        mTAGS_SSBPeriodicity = "10";
        mTAGS_SSBFrequency = "";
        mTAGS_GSCN = "";
        mTAGS_DownlinkSlot = "0";
        mTAGS_UplinkSlot = "0";
        mTAGS_DownlinkSymbol = "0";
        mTAGS_UplinkSymbol = "0";
        mTAGS_PCIMode = "Manual";
        mTAGS_PCI = "";
        mTAGS_Slot = "";
        mTAGS_SlotNo = "0";

        mTAGS_StartSymbolNo = "1";
        mTAGS_SymbolWidth = "1";
        mTAGS_PvsTSlotView = "";
        mTAGS_SymbolPhaseComp = "";

        mRANTAGSMode = "";

        mRoot = "";
        mPath = "";
        mLoadFilename = "";

        m_beNBInfoLoaded = false;
        mFileArray = new ArrayList<>();
        mCellSiteArray = new ArrayList<>();
        mCellSiteMarkerArray = new ArrayList<>();
        mAzimuthMarkerArray = new ArrayList<>();

        m_strVersion = "";

        // battery info
        mBatteryStatus = "";
        m_nBatteryLevel = 0;
        batteryStatusHandler = new BatteryStatusHandler(this);
        m_bBattery20PInformed = false;
        m_bBattery10PInformed = false;
        m_bBattery5PInformed = false;

        mTAGSSyncStatus = "";
        syncStatusHandler = new TAGSSyncStatusHandler(this);

        m_bSpectroFull = false;

        m_bTouched = false;

        m_bIAHuntingCompleted = false;

        objectMapper = new ObjectMapper();

        // SPECTRUM Network shared parameters
        netParser = new SpectrumNetParser();
        mFileName = "";
        mSelectedFileName = "";
        fileFilter = "csv";
        mSpectrumNetArray = new ArrayList<>();
        m_bSpectrumNetLoaded = false;
        spNetBmpList = new ArrayList<>();

        m_strSpectrumNetColorPoor = "-150.0";
        m_strSpectrumNetColorExcellent = "-70.0";

        // spectrumnet handlers
        updateSpectrumNetColorHandler = new SpectrumNetColorHandler(this);

        // Handler for the device connection progress dialog timeout
        mHandler_deviceCheckProgressDialog = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {


                if (msg.what == TIME_OUT) {
                    if (!isConnected) {
                        if (DeviceConnectProgressDialog.isShowing()) {
                            DeviceConnectProgressDialog.dismiss();

                                // disconnected
                                if (mConType.equals("wifi")) {
                                    // Reconnecting only continues once retryCnt has dropped below
                                    // 3 and is not yet negative. On a first timeout (3) or after
                                    // the budget is spent (-1), the failure toast and the
                                    // connection-lost dialog are shown instead.
                                    if (retryCnt != 3 && retryCnt >= 0) {
                                        mHandler_showConlost.sendEmptyMessage(1);
                                        Log.d("MapsActivity","CA5G connection is completed. ");

                                        request_SpectrumSetup();
                                    } else {
                                        Toast.makeText(mContext,R.string.mapsactivity_dialog_devInit_fail_detail, Toast.LENGTH_SHORT).show();

                                        showConnectionLostDialog();
                                    }
                                }
                            }
                        }
                    }
                }
        };

        mHandler_showConlost = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch(msg.what) {
                    case 0:
                        try {

                            Log.d("MapsActivity","mHandler_showConlost msg = " +msg.what + " / "+msg.sendingUid);

                            // The theme argument 5 is the value of
                            // AlertDialog.THEME_DEVICE_DEFAULT_LIGHT.
                            new AlertDialog.Builder(mContext, 5)
                                    .setTitle(R.string.mapsactivity_dialog_devNotRes_title)
                                    .setCancelable(false)
                                    .setMessage(R.string.mapsactivity_dialog_devNotRes_detail)
                                    .setPositiveButton(R.string.mapsactivity_dialog_devNotRes_Yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {

                                            // Before leaving, the trace is saved and the screen
                                            // captured. Clearance mode uses the _sc variants, and
                                            // the last snapshot flag follows m_bSpectroFull.
                                            if (m_bSpectrumClearanceMode) {
                                                savexml_clearance();
                                                mMap.snapshot_sc(
                                                        EagleeyeUtils.captureScreen(rl_map_rootview) ,
                                                        getCurrentSpectro(),
                                                        mMainViewType,
                                                        isMinispectrumFolded,
                                                        true);
                                            } else {
                                                savexml_auto();
                                                if (!m_bSpectroFull) {
                                                    mMap.snapshot(
                                                            EagleeyeUtils.captureScreen(rl_map_rootview) ,
                                                            getCurrentSpectro(),
                                                            mMainViewType,
                                                            isMinispectrumFolded, true, false);
                                                } else {
                                                    mMap.snapshot(
                                                            EagleeyeUtils.captureScreen(rl_map_rootview) ,
                                                            getCurrentSpectro(),
                                                            mMainViewType,
                                                            isMinispectrumFolded, true, true);
                                                }
                                            }

                                            Intent intent = getIntent();
                                            // 0 is the value of RESULT_CANCELED.
                                            // finishAndRemoveTask also removes the task from the
                                            // recent apps list.
                                            setResult(0,intent);
                                            finishAndRemoveTask();
                                        }
                                    })
                                    .setNeutralButton(R.string.mapsactivity_dialog_devNotRes_Retry, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {

                                            // The Retry button drops both 5G sockets only for CA5G
                                            // or ONA over wifi, so request_SpectrumSetup starts
                                            // from fresh connections. Reconnect case 1 below drops
                                            // them for CA5G or ONA regardless of connection type.
                                            if ((mTargetType.equals("CA5G") || mTargetType.equals("ONA")) && mConType.equals("wifi")) {

                                                if (ssocket5G != null) {
                                                    ssocket5G.setConnected(false);
                                                    ssocket5G.closeSocket();
                                                    ssocket5G = null;
                                                }

                                                if (m_sockserver5g != null) {
                                                    m_sockserver5g.setConnected(false);
                                                    m_sockserver5g.closeSocket();
                                                    m_sockserver5g = null;
                                                }
                                            }

                                            request_SpectrumSetup();

                                        }
                                    })
                                    .setNegativeButton(R.string.mapsactivity_dialog_devNotRes_No, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }
                                    }).show();

                        } catch(Exception e) {
                            Log.e("MapsActivity",e.toString());
                        }
                        break;

                    case 1 :
                        Toast.makeText(MapsActivity.this, getResources().getString(R.string.mapsactivity_dialog_devNotRes_reconnect),Toast.LENGTH_LONG).show();

                        // Each reconnect attempt uses up one retry.
                        retryCnt--;

                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
                            if (ssocket5G != null) {
                                ssocket5G.setConnected(false);
                                ssocket5G.closeSocket();
                                ssocket5G = null;
                            }

                            if (m_sockserver5g != null) {
                                m_sockserver5g.setConnected(false);
                                m_sockserver5g.closeSocket();
                                m_sockserver5g = null;
                            }
                        }

                        request_SpectrumSetup();
                        break;
                    // Any progress or lost dialog already on screen is dismissed first, so only
                    // one lost dialog is shown. Pressing OK marks the device as disconnected.
                    case 2 :

                        try {
                            if (DeviceConnectProgressDialog != null) {
                                if (DeviceConnectProgressDialog.isShowing()) {
                                    DeviceConnectProgressDialog.dismiss();
                                }
                            }

                            if (USBDeviceConnectLostDialog != null) {
                                if (USBDeviceConnectLostDialog.isShowing()) {
                                    USBDeviceConnectLostDialog.dismiss();
                                }
                            }

                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        Log.d("MapsActivity","connection lost #4");

                        // Disconnected
                        USBDeviceConnectLostDialog = new AlertDialog.Builder(mContext, 5)
                                .setTitle(R.string.mapsactivity_dialog_devNotRes_title)
                                .setCancelable(false)
                                .setMessage(R.string.mapsactivity_dialog_devNotRes_reconnect)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        isConnected = false;
                                    }
                                }).show();

                        break;
                }
            }
        };

        // autosave on low battery (5% and 1%)
        mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                float batteryPct = level / (float) scale;
                String.valueOf((int) (batteryPct * 100));

                // The comparisons use the raw "level" extra. With a scale of 100 this means 5% and
                // 1%. They only fire on an exact match, so a level that jumps past 5 or 1 triggers
                // nothing. Saving also requires autosave to be enabled and a measurement to be
                // running.
                if (level == 5) {
                    if (m_bSpectrumClearanceMode) {
                        if (mAutoSaveTrace && !m_b5PTraceSaveCompleted && isRunning) {
                            savexml_clearance();
                            m_b5PTraceSaveCompleted = true;
                        }

                        if (mAutoSaveScreen && !m_b5PScreenSaveCompleted && isRunning) {
                            mMap.snapshot_sc(
                                    EagleeyeUtils.captureScreen(rl_map_rootview) ,
                                    getCurrentSpectro(),
                                    mMainViewType,
                                    isMinispectrumFolded,
                                    true);
                            m_b5PScreenSaveCompleted = true;
                        }
                    } else {
                        if (mAutoSaveTrace && !m_b5PTraceSaveCompleted && isRunning) {
                            savexml_auto();
                            m_b5PTraceSaveCompleted = true;
                        }

                        if (mAutoSaveScreen && !m_b5PScreenSaveCompleted && isRunning) {
                            mMap.snapshot(
                                    EagleeyeUtils.captureScreen(rl_map_rootview) ,
                                    getCurrentSpectro(),
                                    mMainViewType,
                                    isMinispectrumFolded, true, false);
                            m_b5PScreenSaveCompleted = true;
                            Log.d("MapsActivity","autosave snapshot = "+level);
                        }
                    }
                } else if (level == 1) {
                    if (m_bSpectrumClearanceMode) {
                        if (mAutoSaveTrace && isRunning && !m_b1PTraceSaveCompleted) {
                            savexml_clearance();
                            m_b1PTraceSaveCompleted = true;
                        }

                        if (mAutoSaveScreen && !m_b1PScreenSaveCompleted && isRunning) {
                            mMap.snapshot_sc(
                                    EagleeyeUtils.captureScreen(rl_map_rootview) ,
                                    getCurrentSpectro(),
                                    mMainViewType,
                                    isMinispectrumFolded,
                                    true);
                            m_b1PScreenSaveCompleted = true;
                        }
                    } else {
                        if (mAutoSaveTrace && !m_b1PTraceSaveCompleted && isRunning) {
                            savexml_auto();
                            m_b1PTraceSaveCompleted = true;
                        }

                        if (mAutoSaveScreen && !m_b1PScreenSaveCompleted && isRunning) {
                            mMap.snapshot(
                                    EagleeyeUtils.captureScreen(rl_map_rootview) ,
                                    getCurrentSpectro(),
                                    mMainViewType,
                                    isMinispectrumFolded, true, false);
                            m_b1PScreenSaveCompleted = true;
                            Log.d("MapsActivity","autosave completed = "+level);
                        }
                    }
                }
            }
        };

        mUsbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Attaching a device only asks for permission. The connection itself starts in the
                // USB_PERMISSION branch once access has been granted.
                if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                    Log.d("MapsActivity","#[USB]# USB DEVICE ATTACHED");
                    isUSBTMCConnected = true;
                    // "device" and "permission" are the key values of UsbManager.EXTRA_DEVICE and
                    // EXTRA_PERMISSION_GRANTED.
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
                    mUsbManager.requestPermission(device, mPermissionIntent);
                    isRetrying = true;

                } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                    Log.d("MapsActivity","#[USB]# USB DEVICE DETACHED");
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
                    // A detach without a device extra is ignored. Otherwise the live feed is
                    // stopped (CA5G/ONA) before deviceTask is closed. Failures during that cleanup
                    // are swallowed, so the alarm is always switched off and the lost dialog is
                    // always shown.
                    if (device != null) {
                        isConnected = false;
                        isUSBTMCPermission = false;
                        isUSBTMCConnected = false;
                        isRetrying = false;

                        try {
                            if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
                                sendLiveFeedStopCmd();
                            }
                            deviceTask.close();

                            if (USBDeviceConnectProgressDialog.isShowing()) {
                                USBDeviceConnectProgressDialog.dismiss();
                            }
                        } catch (Exception e) {

                        }

                        mService.setAlarmOnOff(false);
                        showConnectionLostDialog();
                    }

                } else if ("com.android.example.USB_PERMISSION".equals(action)) {
                    // Locks the receiver instance. Permission results are handled one at a time.
                    synchronized (this) {
                        isRetrying = true;

                        try {
                            if (USBDeviceConnectLostDialog.isShowing()) {
                                USBDeviceConnectLostDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        Log.d("MapsActivity","# permission result. isRetrying = "+isRetrying);
                        UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");

                        // A grant without a device extra does nothing further, so no setup is
                        // requested.
                        if (intent.getBooleanExtra("permission", false)) {
                            if (device != null) {
                                Log.d("MapsActivity","# permission OK. " + device);
                                isUSBTMCPermission = true;

                                try {
                                    if (USBDeviceConnectProgressDialog.isShowing()) {
                                        USBDeviceConnectProgressDialog.dismiss();
                                    }
                                    if (USBDeviceConnectLostDialog.isShowing()) {
                                        USBDeviceConnectLostDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    Log.e("MapsActivity",e.toString());
                                }

                                request_SpectrumSetup();
                            }
                        } else {
                            isUSBTMCPermission = false;

                            try {
                                if (USBDeviceConnectProgressDialog.isShowing()) {
                                    USBDeviceConnectProgressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                Log.e("MapsActivity",e.toString());
                            }

                            Toast.makeText(mContext, "Permission denied for USB device", Toast.LENGTH_SHORT).show();
                            Log.d("MapsActivity","# permission denied for device " + device);
                        }
                    }
                }
            }
        };

        // Case 0 parses the collected replies and then empties mSpectrumSpec for the next round.
        // Case 1 starts deviceTask only while connected.
        mHandler_tmcTask = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch(msg.what) {
                    case 0:
                        Spectrum5GParser spectrum5GParser = new Spectrum5GParser();
                        setSpectrumSetupData(spectrum5GParser.parsing(mSpectrumSpec));
                        mSpectrumSpec.clear();
                        break;

                    case 1:
                        try {
                            Log.d("MapsActivity","# ConnectDevice");
                            if (isConnected) {
                                Log.d("MapsActivity","# Connected OK - deviceTask.start()");
                                deviceTask.start();
                            }
                        } catch (Exception e) {
                            Log.e("USBTMC", e.toString());
                        }
                        break;
                }
            }
        };

        // Runs when the spectrum setup has been received. TAGS type 1 is used when mRANTAGSMode is
        // the string "true", 2 for other TAGS modes, and 0 outside TAGS mode.
        updateResults = new Runnable() {
            @Override
            public void run() {
                spectrumSetupDialog.dismiss();
                isSetupComplete = true;
                deviceTask.start();

                if (m_bTAGSMode) {
                    if (mRANTAGSMode.equals("true")) {
                        deviceTask.setTAGSType(1);
                    } else {
                        deviceTask.setTAGSType(2);
                    }
                } else {
                    deviceTask.setTAGSType(0);
                }

                Log.d("MapsActivity","updateResults # Connected OK - deviceTask.start()");
            }
        };

        scpiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                Log.d("MapsActivity","MAIN> Handler msg = " + inputMessage.what);

                switch (inputMessage.what) {
                    case 0:
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
                            iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_spectrum_active);
                            isConnected = true;

                            mSound.setAlarmEnable(mAlarmOnOff_map);
                            mService.setAlarmOnOff(mAlarmOnOff_map);

                            try {
                                if (mConType.equals("wifi")) {
                                    Log.d("MapsActivity","scpihandler mGatedSweepMode = "+mGatedSweepMode);

                                    // Switches the device to interference analyzer mode once per
                                    // connection (isMODEIA), and only for gated sweep mode "1"
                                    // outside TAGS mode "1".
                                    if (mGatedSweepMode.equals("1") && !mTAGSMode.equals("1") && !isMODEIA) {
                                        if (ssocket5G.isConnected()) {
                                            ssocket5G.sendString5G((byte) 97, "MODE interferenceAnalyzer");
                                            isMODEIA = true;
                                        } else {
                                            Log.d("MapsActivity","socket is not connected!");
                                        }
                                    }

                                    try {
                                        // This handler runs on the main looper, so these sleeps
                                        // pause the UI. They space out the mode switch, the
                                        // spectrum setup and the server socket message.
                                        Thread.sleep(100);
                                    } catch (Exception e1) {

                                    }

                                    // The spectrum setup is sent at most once until case 10 clears
                                    // isSetupComplete. In TAGS mode nothing is sent, but setup is
                                    // still marked complete.
                                    if (!isSetupComplete) {
                                        Log.d("MapsActivity","@#@# scpihandler sendSpec");
                                        if (!m_bTAGSMode) {
                                            sendSpectrumSetup();
                                        }
                                        isSetupComplete = true;
                                    }

                                    sendServerSocketInformation();

                                    try {
                                        Thread.sleep(30);
                                    } catch (Exception e1) {

                                    }

                                    retryCnt = 3;

                                    if (DeviceConnectProgressDialog.isShowing()) {
                                        DeviceConnectProgressDialog.dismiss();
                                    }

                                    // Cancelling the old timer first keeps exactly one watchdog
                                    // running after repeated connect messages.
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }

                                    // watchdog for the server socket
                                    timer = new Timer();
                                    // The watchdog runs on the Timer thread, first after 10 ms and
                                    // then every 100 ms. watchdog_cnt is not reset here, so once
                                    // it passes 100 (about 10.1 s after the first connect), the
                                    // server socket is checked on every tick. When that socket is
                                    // found disconnected, it is closed, dropped and announced to
                                    // the device again.
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            watchdog_cnt++;

                                            if (watchdog_cnt > 100) {
                                                try {
                                                    if (!m_sockserver5g.isConnected()) {
                                                        if (m_sockserver5g != null) {
                                                            m_sockserver5g.setConnected(false);
                                                            m_sockserver5g.closeSocket();
                                                            m_sockserver5g = null;
                                                        }
                                                        sendServerSocketInformation();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }, 10, 100);
                                }
                            } catch (Exception e1) {
                                Log.d("MapsActivity","socket connected failed");
                            }
                        }

                        Log.d("MapsActivity","CA5G Mapsactivity SIMSOCK_CONNECTED = "+watchdog_cnt);
                        break;

                    case 1:
                        String obj = (String) inputMessage.obj;
                        break;

                    case 2:
                        Log.d("MapsActivity","scpihandler socket disconnected!");
                        break;

                    case 3: {
                        String scpimsg = (String) inputMessage.obj;
                        // Every reply is stored by arrival order, so m_nSendCnt must match the
                        // index of the command it answers. receivedCmd has 22 slots and scpicmd5G
                        // has 20, so the counter must stay below 20 or the log line below throws
                        // before the try block.
                        receivedCmd[m_nSendCnt] = scpimsg;
                        mSpectrumSpec.add(scpimsg);

                        Log.d("MapsActivity","mSpectrumSpec size = "+mSpectrumSpec.size() + " / "+m_nSendCnt);

                        if (mTargetType.equals("CA5G")) {
                            if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)) {
                                m_nTotalCnt = 20;
                            } else {
                                m_nTotalCnt = 20;
                            }
                        }

                        // Battery (-47) and sync (-94) replies are passed to their own handlers
                        // and do not advance m_nSendCnt. They have already been stored in
                        // receivedCmd and mSpectrumSpec above.
                        if (ssocket5G.getMessageType() == -47) {
                            Log.d("MapsActivity","scpiHandler received(battery status): "+scpimsg);
                            mBatteryStatus = scpimsg;
                            batteryStatusHandler.sendEmptyMessage(1);
                            break;
                        }

                        if (ssocket5G.getMessageType() == -94) {
                            Log.d("MapsActivity","scpiHandler received(sync status): "+scpimsg);
                            mTAGSSyncStatus = scpimsg;
                            syncStatusHandler.sendEmptyMessage(1);
                            break;
                        }

                        Log.d("MapsActivity","after OnResume scpihandler = "+scpicmd5G[m_nSendCnt]+" = "+scpimsg
                                + " / "+m_nSendCnt + " / "+m_nTotalCnt);

                        try {
                            // The 20th reply (index 19 when m_nTotalCnt is 20) completes the set.
                            // At that point all collected replies are parsed into the setup data
                            // and the counter restarts at 0 for the next round.
                            if (m_nSendCnt == m_nTotalCnt - 1) {
                                Log.d("MapsActivity","scpiHandler parsing done spectrum data = "+m_nSendCnt + " / "+m_nTotalCnt);
                                Spectrum5GParser spectrum5GParser = new Spectrum5GParser();
                                Log.d("MapsActivity","-------- scpihandler setSpectrumSetupData");
                                setSpectrumSetupData(spectrum5GParser.parsing(mSpectrumSpec));
                                m_nSendCnt = 0;
                                break;
                            }
                            m_nSendCnt++;
                        } catch (Exception e1) {
                            Log.d("MapsActivity",e1.getMessage());
                        }
                        break;
                    }

                    case 9:
                        Log.d("MapsActivity","scpiHandler received query: 9 / "+inputMessage.obj + " / ");
                        break;

                    // Full teardown before requesting data again. The connection and setup flags
                    // are cleared, the watchdog is stopped, and both sockets are closed and
                    // dropped so that new ones are created.
                    case 10:
                        Log.d("MapsActivity","scpihandler socket reconnect = ");
                        isConnected = false;
                        isSetupComplete = false;

                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = null;

                        if (m_sockserver5g != null) {
                            m_sockserver5g.setConnected(false);
                            m_sockserver5g.closeSocket();
                            m_sockserver5g = null;
                        }

                        ssocket5G.setConnected(false);
                        ssocket5G.closeSocket();
                        ssocket5G = null;

                        try {
                            Thread.sleep(10);
                        } catch (Exception e1) {
                            Log.d("MapsActivity",e1.getMessage());
                        }

                        request_SpectrumData();
                        break;

                    case 11: {
                        String errmsg = (String) inputMessage.obj;
                        int resId = 0;
                        if (errmsg.contains("EHOSTUNREACH")) {
                            resId = R.string.socket_err_EHOSTUNREACH;
                        }
                        // only errors with a message resource are shown
                        if (resId != 0) {
                            Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                }
            }
        };

        mLocationListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.v("MapsActivity","####### onLocationChanged!!! using LocationManager");
                iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_active);

                // Only fixes from the "gps" and "network" providers are used; any other provider
                // is ignored entirely.
                if (location.getProvider().equals("gps") || location.getProvider().equals("network")) {
                    // round to 7 decimal places
                    double lat = Double.parseDouble(String.format(Locale.US, "%.7f", location.getLatitude()));
                    double lng = Double.parseDouble(String.format(Locale.US, "%.7f", location.getLongitude()));
                    location.setLatitude(lat);
                    location.setLongitude(lng);

                    Log.d("MapsActivity"," >> LocationManager : "+location.getLatitude()+"/ "+location.getLongitude());

                    // The track is extended only while a measurement runs. The previous-location
                    // fields below are still refreshed, so the next tracked point is measured from
                    // the latest fix.
                    if (isRunning) {
                        handleNewLocation(location);
                    }

                    // Both fields refer to the same Location object, not to copies.
                    mPreLocation = location;
                    mPreLocation_forBearing = location;

                    if (mPreLocation_forBearing != null) {
                        Log.d("MapsActivity","mLocationListener mPreLocation_forBearing = "
                                + mPreLocation_forBearing.getLatitude() + " / " + mPreLocation_forBearing.getLongitude());
                    }

                    gotoMyLocation(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        // Builds two markers per cell site: an ID label and an azimuth marker rotated by azimuth +
        // 180 degrees. Sites are loaded only when the list is non-empty; otherwise
        // m_beNBInfoLoaded is cleared.
        mHandler_loadeNB = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                ArrayList<CellSiteData> cellarray = new ArrayList<>();
                double dlat = 0;
                double dlng = 0;

                switch(msg.what) {
                    case 0:
                        try {

                            Log.d("MapsActivity", "cellsite data size = " + mCellSiteArray.size() + " / source = "+mGPSLocationSource);

                            if (mCellSiteArray.size() > 0) {

                                for (int i=0; i<mCellSiteArray.size(); i++) {
                                    String cellsiteid = mCellSiteArray.get(i).getID();
                                    // The coordinates are parsed outside the inner try. A single
                                    // entry that is not a number stops the loop for all remaining
                                    // sites, and control jumps to the outer catch, so
                                    // m_beNBInfoLoaded and the fab menu are left as they were.
                                    double getlat = Double.valueOf(mCellSiteArray.get(i).getLatitude());
                                    double getlng = Double.valueOf(mCellSiteArray.get(i).getLongitude());
                                    double getazi = Double.valueOf(mCellSiteArray.get(i).getAzimuth());

                                    LatLng latlng = new LatLng(getlat,getlng);
                                    // The ID label is placed 0.0008 degrees of latitude south of
                                    // the site, about 89 m (0.0008 × ~111 km), so it does not
                                    // cover the azimuth marker drawn at the site itself.
                                    LatLng latlng_up = new LatLng(getlat-0.0008,getlng);

                                    Log.d("MapsActivity","cellsite data#"+i+" azi =  "+(float)(getazi-90));

                                    try {

                                        // ID string
                                        BitmapDescriptor bm = BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(getApplicationContext(), i, cellsiteid));
                                        MarkerOptions marker = new MarkerOptions().position(latlng_up).title(String.valueOf(getazi))
                                                .flat(true).anchor(0.5f, 0.5f)
                                                .icon(bm)
                                                .zIndex(0.0f).snippet(",,,,,"+cellsiteid+",CellSite");

                                        // Azimuth
                                        MarkerOptions marker_azi = new MarkerOptions().position(latlng).title(String.valueOf(getazi))
                                                .flat(true).anchor(0.5f, 0.5f)
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.azimuth_128))
                                                .zIndex(0.0f)
                                                .rotation((float) getazi + 180f)
                                                .snippet(",,,,,"+cellsiteid+",CellSite");

                                        // Replaces the resource icon set above with bm_eNB, so
                                        // bm_eNB must be set before this handler runs.
                                        marker_azi.icon(BitmapDescriptorFactory.fromBitmap(bm_eNB));

                                        // Azimuth markers are added only when locations come from
                                        // the Google API source.
                                        if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
                                            mAzimuthMarker = mMap.addAzimuthMarker(marker_azi,bm_eNB_new);
                                        }

                                        mCellSiteMarker =  mMap.addCellSiteMarker(marker,bm_cellsite);

                                        mAzimuthMarkerArray.add(mAzimuthMarker);

                                    } catch (Exception e) {
                                        Log.d("MapsActivity","cellsite = "+e.getMessage());
                                    }

                                }

                                m_beNBInfoLoaded = true;
                                enableCellSiteFabMenu(true);
                            } else {
                                m_beNBInfoLoaded = false;
                            }
                        } catch (Exception e) {

                        }
                        break;

                    case 1:
                        try {
                            mMap.setCellsiteLocation(new LatLng(dlat,dlng),90.f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }
        };

        // Markers are hidden only when cell sites exist, but the loaded flag is cleared either
        // way.
        mHandler_hideeNB = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                ArrayList<CellSiteData> cellarray = new ArrayList<>();

                switch(msg.what) {
                    case 0:
                        try {

                            Log.d("MapsActivity", "cellsite data size = " + mCellSiteArray.size());
                            if (mCellSiteArray.size() > 0) {

                                mMap.hideCellSiteMarker();

                                m_beNBInfoLoaded = false;
                            } else {

                                m_beNBInfoLoaded = false;
                            }
                        } catch (Exception e) {

                        }
                        break;
                }
            }
        };

        mHandler_cleareNB = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch(msg.what) {
                    case 0:
                        Log.d("MapsActivity","cellsite clear handler = "+mCellSiteArray.size());
                        try {
                            // The fab menu is disabled before the markers are cleared, so the menu
                            // is never enabled while no markers exist.
                            enableCellSiteFabMenu(false);
                            mMap.clearCellSiteMarker();
                            m_beNBInfoLoaded = false;
                        } catch (Exception e) {

                        }
                        break;
                }
            }
        };

        // Hides both the markers and the heatmap, and clears the loaded flag even when there is no
        // data.
        mHandler_hideSpectrumNet = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                ArrayList<CellSiteData> cellarray = new ArrayList<>();

                switch(msg.what) {
                    case 0:
                        try {

                            Log.d("MapsActivity", "spectrumnet data size = " + mSpectrumNetArray.size());
                            if (mSpectrumNetArray.size() > 0) {

                                mMap.hideSpectrumNetMarker();
                                mMap.hideHeatmap();

                                m_bSpectrumNetLoaded = false;
                            } else {
                                m_bSpectrumNetLoaded = false;
                            }
                        } catch (Exception e) {

                        } finally {

                        }
                        break;
                }
            }
        };

        mHandler_loadSpectrumNet = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch(msg.what) {
                    case 0:
                        try {

                            // If loading throws, the color code and the fab menu stay unchanged.
                            loadjson_SpectrumNet(mFileName);
                            rl_spectrumnet_colorcode.setVisibility(View.VISIBLE);
                            enableSpectrumNetFabMenu(true);
                        } catch (Exception e) {
                            e.getMessage();
                        } finally {
                        }
                        break;
                }
            }
        };

        mHandler_showSpectrumNet = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch(msg.what) {
                    case 0:
                        try {

                            mMap.showSpectrumNetMarker();
                            mMap.showHeatmap();
                            enableSpectrumNetFabMenu(true);
                        } catch (Exception e) {

                            e.getMessage();

                        }
                        break;
                }
            }
        };
    }

}
