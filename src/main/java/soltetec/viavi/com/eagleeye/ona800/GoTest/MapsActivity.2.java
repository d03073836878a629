package soltetec.viavi.com.eagleeye.ona800.GoTest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm.AlgResults;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm.InterferenceFinding;
import soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;
import org.osmdroid.views.MapView;

public class MapsActivity extends FragmentActivity implements
    LocationListener,
    GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener {

    /**
     * These dispatchers are static and receive the activity as an argument, so none of them holds
     * a reference to a particular MapsActivity. The chart dispatcher does not pass the Message on,
     * so fields set on chart messages are never read.
     */
    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_CHART = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override
        public void handle(MapsActivity activity, Message message) {
            activity.chart_handleMessage();
        }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_ALG = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override
        public void handle(MapsActivity activity, Message message) {
            activity.alg_handleMessage(message);
        }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_CHP_BAND = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override
        public void handle(MapsActivity activity, Message message) {
            activity.chpband_handleMessage(message);
        }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_TRACE = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override
        public void handle(MapsActivity activity, Message message) {
            activity.trace_handleMessage(message);
        }
    };

    private IMap mMap;

    // the instrument is reached over the network when the connection type is "wifi"
    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            // This is read on every call, so changing mInstrumentConnectionType takes effect
            // without building a new MapsInstrument. The match against "wifi" is exact and
            // case-sensitive.
            return mInstrumentConnectionType.equals("wifi");
        }
    });

	private String mInstrumentIp = null;
	private int mInstrumentPort = 5600;

	private int mGPSSource = EagleeyeUtils.GPS_TABLET;
	private int mGPSNotation = 0;
    private int mGPSLocationSource = 1;
    private int mMapType = 0;
    private String mCenterFreq = "2020000000"; // it's actually a number string
    private String mStartFreq = "2020000000";
    private String mStopFreq = "2020000000";

    /**
     * This is the activity itself. The receivers below need it because a BroadcastReceiver is not
     * a Context, so the receiver's own "this" cannot be used for the Toast.
     */
    private final Context mContext = this;

    private boolean mInstrumentScreenLock = true;
    private int mInstrumentBatteryLevel = 0;

	
	private Typeface robo_regular;   // for font
	private Typeface robo_bold;      // for font
	private Typeface robo_medium;
	private Typeface robo_light;

    private boolean mAutoSaveTrace = false;
    private boolean mAutoSaveScreen = false;
    private int mAutosaveScreenCnt = 5;
    /**
     * There is one flag per battery level and per kind of save. Each is set after the first save
     * at that level, so repeated broadcasts at 5 or 1 save only once. Nothing here resets them.
     */
    private boolean mTraceSavedAt5Pct = false;
    private boolean mTraceSavedAt1Pct = false;
    private boolean mScreenSavedAt5Pct = false;
    private boolean mScreenSavedAt1Pct = false;
    private boolean mInstrumentBattery20PctInformed = false;
    private boolean m_bBattery10PInformed     = false;
    private boolean m_bBattery5PInformed  = false;

    private int mSpectroCnt = 1;

    
	// UI decision values
	private int screen_width;
	private int screen_height;
    private boolean mStatusMorebackAnimating = false;
    
    private boolean mTabletScreenLock = false;
    private boolean mTabletScreenLockActive = false;
    private int screenlock_thres;
	
	// loop control value
    private boolean mStatusRunning = false;

	private boolean mStatusOnStop = false;
    private boolean mStatusMainControlExpanded = false;
    private boolean mStatusLeavingScreen = false;
    private boolean mStatusMiniSpectrumFolded = false;
    private boolean mStatusMapTypeSatellite = false;
    private boolean mStatusGpsLock = false;
    private boolean mStatusRewindMode = false;
    private boolean mStatusConnected = false;
    private boolean mStatusSpectrumSetupApplied = false;
    private boolean mStatusSpectroFull = false;
    private boolean mStatusIaHuntingCompleted = false;
    private int mStatusStationaryTicks = 0;

    private int mMainViewType = 1;
    private boolean mStatusFullSpec = false;

    private int mMainSpectroType = 0;

    /**
     * This is passed to requestPermission when a device attaches, so it has to be set before then.
     * Being static, it is shared by every MapsActivity instance.
     */
    private static PendingIntent mPermissionIntent;
    /**
     * Both start true, so the USB link counts as permitted and connected until a detach or a
     * denied permission clears them.
     */
    private boolean mStatusUsbTmcPermission = true;
    private boolean mStatusUsbTmcConnected = true;
    private boolean mStatusRetrying = false;
    private int mConnectTimeoutRetriesLeft = 3;
    private boolean mTrace_min = false;
    private boolean mTrace_max = false;
    private int mTrace_interval = 10;

    private boolean mStatusFindSource = false;
    private int mSweepMode = 0;
    private boolean mGatedSweepActive = false;
    private String mGatedSweepMode = "1";

    private int mSpectrumGraphTheme = 0;
    private int mMeasureMode = 0;
    private float mMeasureBW = 1.0F;
    private float mMaxTData = 0.0F;

    private double mTDD_GateDelay = 0.0;
    private double mTDD_GateLength = 0.0;
    private double mTDD_StdSignal = 0.0;

    private boolean mIsClearanceMode = false;
    private int mClearanceFailCount = 0;

    private boolean mAlarmOnOff_map = false;
    private boolean mAlarmOnOff_spectrum = false;

    private boolean mRanTagsEnable = false;
    private boolean mIsTagsMode = false;
    private boolean mCellSiteShown = false;


	// Layout elements
	private TextView tv_batterylevel;
	private TextView tv_maxdata;
	private TextView tv_mapview_gtsweep_Icon;
	private TextView tv_mapview_sc_notibox;
	private TextView tv_map_measuremode;
	private TextView tv_map_spectrumhold;

	private TextView tv_spectrum_ihmode;
	private TextView tv_spectrumhold;
	private TextView tv_susarea_title_addr;
	private TextView tv_susarea_title_addr_small;
	private TextView tv_fullspec_info_marker;

    private TextView tv_susarea_detail_Faddr;
    private TextView tv_susarea_detail_Taddr;
    private TextView tv_susarea_detail_duration;
	
	private TextView tv_susarea_dlg_from;		// for dialog
	private TextView tv_susarea_dlg_to;      	// for dialog
    private TextView tv_susarea_dlg_title;      // for dialog

	private TextView tv_chartStart;				// for chart
    private TextView tv_chartStart_v;				// for chart
	private TextView tv_chartStop;
    private TextView tv_chartStop_v;				// for chart
	private TextView tv_chartCenter;
    private TextView tv_chartCenter_v;

	private TextView tv_chartSpan;
    private TextView tv_chartSpan_v;
	private TextView tv_chartRbw;
    private TextView tv_chartRbw_v;
	private TextView tv_chartPreamp;
    private TextView tv_chartPreamp_v;

    // for TAGS
    private TextView tv_bottomInfo_ssbfrequency;
    private TextView tv_bottomInfo_ssbfrequency_v;
    private TextView tv_bottomInfo_gscn;
    private TextView tv_bottomInfo_gscn_v;

    private TextView tv_chartFrequency;
    private TextView tv_chartPreamp2;
    private TextView tv_chartPreamp2_v;

    private TextView tv_ColorTableStart;
    private TextView tv_ColorTableEnd;

    private TextView tv_ColorTableStart_spectro;
    private TextView tv_ColorTableEnd_spectro;

    private RelativeLayout rl_map_spectrumhold;
    private RelativeLayout rl_colorcode;

    private RelativeLayout rl_susarea;
    private RelativeLayout rl_susarea_title;
    private RelativeLayout rl_susarea_small;
	private RelativeLayout rl_susarea_detail;

	private TextView tv_chartAtten;
    private TextView tv_chartAtten_v;

	// for bottom info
    private TextView tv_bottomInfo_atten;
    private TextView tv_bottomInfo_atten_v;
    private TextView tv_bottomInfo_preamp;
    private TextView tv_bottomInfo_preamp_v;
    private TextView tv_bottomInfo_span;
    private TextView tv_bottomInfo_span_v;
    private TextView tv_bottomInfo_rbw;
    private TextView tv_bottomInfo_rbw_v;
    private TextView tv_bottomInfo_vbw;
    private TextView tv_bottomInfo_vbw_v;
    private TextView tv_bottomInfo_freq;
    private TextView tv_bottomInfo_freq_v;
    private TextView tv_bottomInfo_gps1;
    private TextView tv_bottomInfo_gps2;

    private RelativeLayout rl_map_minispec_spectro_full;

    private RelativeLayout rl_main_rssichart;
    private RelativeLayout rl_main_rssicontrol;
    private RelativeLayout rl_map_control_mainmenu;
    private RelativeLayout rl_map_mapview;
    private RelativeLayout rl_map_minispec_spectrogram;

    private RelativeLayout rl_map_rootview;
    private RelativeLayout rl_mapcontrol;

    private RelativeLayout rl_spec;
    private RelativeLayout rl_notibox;


	private RelativeLayout rl_chp_bar_parent;
	private RelativeLayout rl_chp_bar;
	
	
	private RelativeLayout rl_spectrum_ihmode;
	private RelativeLayout rl_spectrumhold;


	private RelativeLayout rl_map_minispec_tagssync;
	private RelativeLayout rl_map_minispec_spectro_border;
	private RelativeLayout rl_map_minispec_colorbar;
	private RelativeLayout rl_map_minispec_specview;
	private RelativeLayout rl_fullspec_info_marker;
	private RelativeLayout rl_map_minispec_control;

    private RelativeLayout rl_spectrumnet_colorcode;

    private Bitmap bm_cellsite = null;
    private Bitmap bm_eNBsector = null;
    private Bitmap bm_eNBsector_osm = null;

    private MapView oMapVIew = null;

    private ChartService_spectrum mSpectrumChartService;

    private ProgressDialog mUsbConnectDialog = null;
    private ProgressDialog spectrumSetupDialog;

    private UsbManager mUsbManager;

    private AlertDialog mUsbConnectLostDialog = null;


    private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            // The level is -1 when the broadcast carries no level, which matches neither
            // threshold. The raw level is compared without EXTRA_SCALE.
            int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            // Only the exact values 5 and 1 trigger a save. A drop that skips them, such as 6
            // straight to 4, saves nothing at that step.
            if ((batteryLevel == 5) || (batteryLevel == 1)) {
                boolean is5percent = (batteryLevel == 5);

                boolean traceAutoSaved = (is5percent) ? mTraceSavedAt5Pct : mTraceSavedAt1Pct;
                boolean screenAutoSaved = (is5percent) ? mScreenSavedAt5Pct : mScreenSavedAt1Pct;

                // A save happens only while a test is running. If the level reaches 5 while
                // stopped, the flag stays false, so a later broadcast at 5 during a run still
                // saves.
                if (mAutoSaveTrace && !traceAutoSaved && mStatusRunning) {
                    mExporter.saveAutomatic();

                    if (is5percent) {
                        mTraceSavedAt5Pct = true;
                    } else {
                        mTraceSavedAt1Pct = true;
                    }

                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosaved the trace at battery level = " + batteryLevel);
                }

                if (mAutoSaveScreen && !screenAutoSaved && mStatusRunning) {
                    // Clearance mode takes its snapshot through snapshot_sc instead of the normal
                    // snapshot.
                    if (mIsClearanceMode) {
                        mMap.snapshot_sc(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, true);
                    } else {
                        mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, true/*saveType*/, false/*bShare*/);
                    }

                    if (is5percent) {
                        mScreenSavedAt5Pct = true;
                    } else {
                        mScreenSavedAt1Pct = true;
                    }

                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosaved the screen at battery level = " + batteryLevel);
                }
            }
        }
    };

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The device may be null. The attach branch passes it on unchecked, while the detach
            // and permission-granted branches act only when it is non-null.
            UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");

            // Connected and retrying are set before the permission answer arrives. The spectrum
            // setup request waits for the USB_PERMISSION broadcast.
            if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb device : attached");
                mStatusUsbTmcConnected = true;
                mStatusRetrying = true;
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb device : detached");
                // A detach without a device extra leaves all connection state and dialogs
                // untouched.
                if (device != null) {
                    mStatusConnected = false;
                    mStatusUsbTmcPermission = false;
                    mStatusUsbTmcConnected = false;
                    mStatusRetrying = false;
                    // A failure to close is only logged, so the dialog dismissal, the alarm
                    // switch-off and the connection-lost dialog still run.
                    try {
                        mInstrument.close();
                    } catch (Exception e) {
                        Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not stop the usb live feed", e);
                    }
                    dismissConnectDialog(mUsbConnectDialog, "usb connect");
                    mSpectrumChartService.setAlarmOnOff(false);
                    showConnectionLostDialog();
                }
            } else if ("com.android.example.USB_PERMISSION".equals(action)) {
                // This locks the receiver object, not the activity. It only serialises against
                // other code that synchronises on this same receiver.
                synchronized (this) {
                    mStatusRetrying = true;
                    // The connection-lost dialog is dismissed whatever the permission answer is.
                    dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb permission result, retrying = " + mStatusRetrying);

                    // A missing "permission" extra counts as denied.
                    if (!intent.getBooleanExtra("permission", false)) {
                        mStatusUsbTmcPermission = false;
                        dismissConnectDialog(mUsbConnectDialog, "usb connect");
                        Toast.makeText(mContext, "Permission denied for USB device", Toast.LENGTH_SHORT).show();
                        Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb permission = denied, device = " + device);
                    } else if (device != null) {
                        Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb permission = granted, device = " + device);
                        mStatusUsbTmcPermission = true;
                        dismissConnectDialog(mUsbConnectDialog, "usb connect");
                        dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
                        // The spectrum setup is requested only once permission is granted and a
                        // device is present. A grant with a null device only sets retrying and
                        // dismisses the lost dialog.
                        request_SpectrumSetup();
                    }
                }
            }
        }
    };

    private SpectrumSetupData mSetupData = new SpectrumSetupData();

    /**
     * Both queues stay null until they are created elsewhere, so any code reading them before then
     * sees null.
     */
    private ArrayBlockingQueue<Trace> q_TraceDataQ = null;
    private ArrayBlockingQueue<Trace> q_TraceDataQ_forAVG = null;

    private String mSpan = "20000";

    /**
     * These two objects are final and reused for the activity's whole life. Values written into
     * them are overwritten by the next use, so no reference to them should be kept.
     */
    private final Location mScratchFrom = new Location("dummyprovider");
    private final Location mScratchTo = new Location("dummyprovider");
    private Location mPreLocation = null;
    private Location mPreLocation_forBearing = null;

    private LatLng source_point;
    private LatLng last_circle_latlng = null;

    private Trace mTrace = new Trace();
    private TraceJSONParser mTraceParser = new TraceJSONParser();
    private int mTracesSinceSpecInfo = 0;
    private int mTraceParseErrorCount = 0;

    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
    private ArrayList<Double> mMaxTraceData = new ArrayList<>();
    private List<Tracelog> mTraceVertexArray = new ArrayList<>();
    private ArrayList<ArrayList<String>> mTraceSpectroArray = new ArrayList<>();
    private ArrayList<ArrayList<String>> mTraceSpectroArray_forRewindmode = new ArrayList<>();		// for saving spectrum data in rewind mode.
    private ArrayList<ArrayList<String>> mTmpArray = new ArrayList<>();
    private ArrayList<AlgResults> mAlgResultArray = new ArrayList<>();

    private InterferenceFinding findingAlg = null;

    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = -50;
    private int mPowerLimit_chp = -50;
    private int mPowerLimit_peak = -50;

    private String mRefLevel = "0";
    private String mAverage = "1";
    private String mHold = "0";
    private String mRBW = "100000";
    private String mVBW = "100000";
    private String mRBWMode = "Auto";
    private String mVBWMode = "Auto";
    private String mVBWRBW = "1";

    private String mExtOff = "0";
    private String mExtOffMode = "On";
    private String mAtten = "0";
    private String mAttenMode = "Auto";
    private String mPreamp = "On";
    private String mScale = "10";

    private String mSweepTimeMode = "Normal";
    private String mInstrumentVersion = "";
    private String mInstrumentSelectRanTags = "";
    private String mInstrumentFamily = "ONA";
    private String mInstrumentOptionGatedSweep = "";
    private String mInstrumentOptionTags = "";
    private String mOperationMode = "";
    private String mOperationHuntingMode = "";

    private String mTAGS_Technology = "";
    private String mTAGS_SSBFrequency = "";

    private String mTAGS_GSCN = "";
    private String mTAGSSyncStatus = "";

    private String mFoundSourceAddress = "";
    private String mFoundSourceLocation = "";

    private String mCellSiteFile = "";
    private String mSpectrumNetFile = "";
    private String mSpectrumNetColorPoor = "-150.00";
    private String mSpectrumNetColorExcellent = "-70.00";
    private String mColorPoor = "-130.00";
    private String mColorExcellent = "-70.00";

    private int mMarker_activeNo = 0;

    private String mMarker_freq = "";
    private int mMarker_xPos = 0;

    private int mTrackingPos = 250;
    private String mTrackingFreq = "";
	
    private int mZoomlevel = 15;
	private int mStatusZoomFixCount = 0;
    private int fir_sCircle_mStatusZoomFixCount = 1;
    private int sec_sCircle_mStatusZoomFixCount = 1;
    private int thi_sCircle_mStatusZoomFixCount = 1;
    private int moveToCurrentLocationCnt = 0;
    private int preresultmode = 0;

    private boolean mStatusHold = false;
    private boolean mSpectrumNetShown = false;

	private int mMarker_traceNo = 0;
	private boolean mPowerLimit_line_current = true;
	private boolean mPowerLimit_line_rssi = true;
	private boolean mPowerLimit_line_chp = true;
	private boolean mPowerLimit_line_peak = true;

    private final Handler chartHandler = new ActivityHandler<>(this, DISPATCH_CHART);
    private final Handler algHandler = new ActivityHandler<>(this, DISPATCH_ALG);
    private final Handler chpbandHandler = new ActivityHandler<>(this, DISPATCH_CHP_BAND);
    private final Handler traceHandler = new ActivityHandler<>(this, DISPATCH_TRACE);

	/**
	 * Unlike the four ActivityHandler instances, this handler is tied explicitly to the main
	 * looper whatever thread posts to it.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

}
