package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import soltetec.viavi.com.eagleeye.ona800.GoTest.ActivityHandler;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.TraceJSONParser;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

public class SpectrumControl  extends AppCompatActivity {

    /**
     * This gives anonymous inner classes, such as the USB receiver, a way to reach the activity as
     * a Context.
     */
    final Context mContext = this;
    private int mSpectrumGraphTheme = 0;

    // The instrument is reached over the network when the connection type is Wi-Fi
    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        // The connection type is read on every call, not captured at construction. Changing
        // mInstrumentConnectionType later switches the instrument between network and non-network
        // handling. It must never be null, or equals() throws.
        @Override public boolean isNetwork() { return mInstrumentConnectionType.equals("wifi"); }
    });

    /**
     * The address stays null until it is set, while the port starts at 5600.
     */
    private String mInstrumentIp = null;
    private int mInstrumentPort = 5600;

    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;

    private int mMeasureMode = 0;
    private float mMeasureBW = 1.0f;
    private float mMeasureBW_banCnt = 1.0f;
    private int mInterval = 500;
    private int mDistance = 50;
    private int mGPSSource = 1;

    private boolean mPowerLimit_line_current = true;
    private boolean mPowerLimit_line_rssi = true;
    private boolean mPowerLimit_line_chp = true;
    private boolean mPowerLimit_line_peak = true;

    private int mSweepMode = 0;

    private int mSensitivityMode = 0;

    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";

    private boolean mAlarmOnOff_spectrum = false;

    private boolean mStatusHold = false;

    TraceJSONParser mTraceParser = new TraceJSONParser();

    SpectrumSetupData mSpectrumSetupData = new SpectrumSetupData();

    private int mTraceParseErrorCount = 0;

    ArrayBlockingQueue<Trace> mTraceDataQueue = null;

    Trace mTraceForMarker = null;

    public int mKeypayCallViewNo = 2;
    public int mKeypayType = 0;
    public boolean mKeypayFirstEdit = true;

    private boolean mCW_graph = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private int mMinMax_interval = 10;

    private int mMarkerActiveCnt = 0;
    private int mMarkerActiveNo = 0;
    public int mMarkerSelected = 0;
    public boolean mMarkerSelectionActive = false;
    /**
     * The six-slot marker arrays run in parallel, so index i means the same marker in each. Their
     * sizes must stay equal to each other and to the six-slot view arrays.
     */
    private boolean[] mMarkerEnable = new boolean[6];
    private boolean[] mMarkerActive = new boolean[6];
    private boolean[] mMarkerAlwaysPeak = new boolean[6];
    private boolean[] mGatedSweepSavedMarkerEnable = new boolean[6];
    private boolean[] mGatedSweepSavedMarkerAlwaysPeak = new boolean[6];
    private int[] mGatedSweepSavedMarkerOnGraph = new int[6];
    private int[] mMarkerPosition = new int[6];
    private int[] mMarkerOnGraph = new int[6];

    private ChartService_spectrum_control mSpectrumChartService;

    private ProgressDialog mUsbConnectDialog;
    private UsbManager mUsbManager;

	private ImageView[] iv_keypad = new ImageView[10];


	private TextView tv_start;
	private TextView tv_stop;

	private TextView tv_start1;
	private TextView tv_stop1;

	private TextView tv_spectrumhold;
    private TextView tv_spectrumhold_set;
    private TextView tv_sweep_title;

    private AlertDialog mUsbConnectLostDialog = null;


    /**
     * These view arrays have one slot per marker and match the six-slot marker state arrays.
     */
    private RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];
    private RelativeLayout[] rl_marker_m = new RelativeLayout[6];
    private TextView[] tv_specCtl_info_marker = new TextView[6];
    private TextView[] tv_marker_m = new TextView[6];

	private TextView[] tv_marker_m_t = new TextView[6];

	private TextView tv_specctrl_marker_slidetext;

    private boolean mStatusUsbTmcPermission = true;
    private boolean mStatusUsbTmcConnected = true;
    private boolean mStatusUsbTmcRetrying = false;
    private boolean mStatusSpectrumSetupApplied = false;
    /**
     * The connect timeout is retried at most this many times before giving up.
     */
    private int mConnectTimeoutRetriesLeft = 3;
    private int mChartUpdateCount = 0;

    public int mBWTarget = 0;


    boolean mStatusConnected = false;
    boolean mStatusLeavingScreen = false;


    /**
     * The DISPATCH_* constants are static and declared further down. That is fine because static
     * fields are set when the class loads, before any instance field initializer runs.
     */
    private final Handler chartHandler = new ActivityHandler<>(this, DISPATCH_CHART);
    private final Handler chpbandHandler = new ActivityHandler<>(this, DISPATCH_CHP_BAND);
    private final Handler traceHandler = new ActivityHandler<>(this, DISPATCH_TRACE);

    private final Handler trackingHandler = new ActivityHandler<>(this, DISPATCH_TRACKING_SET_TEXT);
    private final Handler gatedelayHandler = new ActivityHandler<>(this, DISPATCH_GATE_DELAY);
    private final Handler gatelengthHandler = new ActivityHandler<>(this, DISPATCH_GATE_LENGTH);
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity.
     */
    private Handler handler = new Handler();

    private final Handler mHandler_connectTimeout = new ActivityHandler<>(this, DISPATCH_CONNECT_TIMEOUT);

    private final SpectrumScpi mScpi = new SpectrumScpi(
            new SpectrumScpi.Host() {
                @Override public boolean isGatedSweepMode() {
                    // Either flag counts as gated sweep, so the SCPI layer treats the switch-on
                    // phase and the running phase alike.
                    return mTDD_GatedSweepMode || mTDD_GatedSweepActive;
                }
                @Override public boolean isTagsMode() { return mTAGS_ModeActive; }
                @Override public boolean isRanTags() { return mTAGS_RanModeActive; }
                // This mirrors the check in mInstrument's host. Both read the same field, so the
                // SCPI layer and the instrument always agree on the transport.
                @Override public boolean isNetwork() { return mInstrumentConnectionType.equals("wifi"); }
            }, mInstrument);

	private final Handler mConnectionLostHandler = new ActivityHandler<>(this, DISPATCH_CONNECTION_LOST);

    private boolean mOperationClearanceMode = false;
    private boolean mInstrumentScreenLock = true;

    private String mOperationMode = "";
    private String mOperationHuntingMode = "";

    private String mInstrumentVersion = "";
    private String mInstrumentSelectRanTags = "";

    private String mInstrumentFamily = "ONA";
    /**
     * Wi-Fi is the default, so a fresh screen uses the network path until this value is changed.
     */
    private String mInstrumentConnectionType = "wifi";

    private String mInstrumentDeviceName = "";
    private String mInstrumentOptionGatedSweep = "";

    private String mSetupFileRoot = "";

    private String mLoadFilename = "";

    private String mSensitivity_Span = "";
    private String mSensitivity_Rbw = "";
    private String mSensitivity_RbwMode = "";
    private String mSensitivity_Atten = "";
    private String mSensitivity_AttenMode = "";
    private String mSensitivity_Preamp = "";
    private String mSensitivity_Sweep = "";

    /**
     * Frequency settings are kept as strings rather than numbers.
     */
    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";
    private String mSpan = "1000000";
    private String mRBW = "100000";
    private String mVBW = "0";
    private String mRefLevel = "0";

    private String mScale = "10";

    private String mAutoPreamp = "On";
    private String mPreamp = "Off";
    private String mPreamp2 = "Off";

    private long mLastSettingChangedAtMs = 0L;
    private String mPreampEchoLastValue = null;
    private int mPreampEchoStableCount = 0;

    private String mAtten = "0";
    private String mAttenMode = "0";
    private String mExtOff = "0";
    private String mExtOffMode = "Off";
    private String mRBWMode = "0";
    private String mVBWMode = "0";
    private String mVBWRBW = "1";
    private String mAverage = "0";
    private String mSweep = "0";
    private String mHold = "0";
    private String mGatedSweepMode = "1";

    private int mTDD_GateDelayHundredths = 0;
    private int mTDD_GateDelay2ndHundredths = 0;
    private int mTDD_GateLengthHundredths = 0;
    private int mTDD_StdSignal = 0;
    private boolean mTDD_GatedSweepTransitioning = false;

    private int mTDD_GateDelaySelection = 0;

    private String mTDD_GateDelay1st = "1.3";
    private String mTDD_GateDelay2nd = "1.0";
    private String mTDD_GateLength = "0.7";
    private String mTDD_GatePeriod = "10";
    private String mTDD_ZeroSpanTime = "10";
    private boolean mTDD_StdManual = false;
    private boolean mTDD_GpsLock = false;
    private boolean mTDD_SeqPopEnabled = true;

    private boolean mTDD_GatedSweepActive = false;
    private boolean mTDD_GatedSweepMode = false;
    private boolean mTDD_DualGated = true;


    private int mTAGS_TechNo = 0;
    private int mTAGS_AutoSearchPollCount = 0;
    private String mTAGS_Technology = "";
    private String mTAGS_SSBFrequency = "";
    private String mTAGS_GSCN = "";
    private String mTAGS_DownlinkSlot = "0";
    private String mTAGS_UplinkSlot = "0";
    private String mTAGS_DownlinkSymbol = "0";
    private String mTAGS_UplinkSymbol = "0";

    private String mTAGS_SlotNo = "0";
    private String mTAGS_StartSymbolNo = "1";
    private String mTAGS_SymbolWidth = "1";
    private String mTAGS_Pattern2Slot = "0";

    private String mTAGS_LTESubFrame = "1";
    private String mTAGS_LTESpecialSubFrame = "1";
    private String mTAGS_LTEBandwidth = "";

    private String mTAGS_SyncStatus = "";

    private boolean mTAGS_ModeActive = false;
    private boolean mTAGS_RanModeActive = false;
    private boolean mTAGS_SearchPressed = false;
    private boolean mTAGS_SearchRunning = false;

    /**
     * There is one flag per NR field (five) and one per LTE field (three). The array sizes must
     * match the number of fields tracked.
     */
    private boolean[] mTAGS_NR_FieldUpdated = new boolean[5];
    private boolean[] mTAGS_LTE_FieldUpdated = new boolean[3];

    ArrayList<String> mTAGS_TechNames = new ArrayList<>();

    private TextView tv_tags_title_gatewindow;
    private TextView tv_tags_title_ssbautosearch;
    private TextView tv_tags_title_ltetddconfiguration;
    private TextView tv_tags_title_tddconfiguration;

    private TextView tv_tags_title;

    private TextView tv_tags_technology_title;
    private TextView tv_tags_technology_value;

    private TextView tv_tags_ssbfrequency_title;
    private TextView tv_tags_ssb_frequency_value;
    private TextView tv_tags_gscn_title;
    private TextView tv_tags_gscn_value;
    private TextView tv_tags_downlinkslot_title;
    private TextView tv_tags_downlink_symbol_value;
    private TextView tv_tags_downlinkslot_value;
    private TextView tv_tags_uplinkslot_title;
    private TextView tv_tags_uplinkslot_value;
    private TextView tv_tags_uplink_symbol_value;

    private TextView tv_tags_slotno_value;
    private TextView tv_tags_startsymbolno_value;
    private TextView tv_tags_symbolwidth_value;

    private TextView tv_tags_pattern2_title;
    private TextView tv_tags_pattern2slot_value;

    private TextView tv_tags_pattern1_title;
    private TextView tv_tags_lte_subframe_value;
    private TextView tv_tags_lte_specialsubframe_value;
    private TextView tv_tags_lte_bandwidth_value;
    private TextView tv_tags_lte_bandwidth_unit;

    private TextView tv_tdd_title;
    private TextView tv_tdd_title_rev;
    private TextView tv_tdd_mode_title;
    private TextView tv_tdd_mode_title_rev;
    private TextView tv_tdd_stdsignal_title;
    private TextView tv_tdd_stdsignal_title_rev;
    private TextView tv_tdd_stdsignal_value;
    private TextView tv_tdd_dualgate_title;

    private TextView tv_tdd_gatedelay_selection_title;

    private TextView tv_tdd_gatedelay_value;
    private TextView tv_tdd_gatedelay_title;
    private TextView tv_tdd_gatedelay_value_rev;
    private TextView tv_tdd_gatedelay_title_rev;
    private TextView tv_tdd_gatedelay_title2_rev;
    private TextView tv_tdd_gatelength_value;
    private TextView tv_tdd_gatelength_title;
    private TextView tv_tdd_gatelength_value_rev;
    private TextView tv_tdd_gatelength_title2_rev;
    private TextView tv_tdd_gatelength_title_rev;
    private TextView tv_tdd_gateperiod_value;
    private TextView tv_tdd_gateperoid_title;
    private TextView tv_tdd_gateperiod_value_rev;
    private TextView tv_tdd_gateperoid_title_rev;
    private TextView tv_tdd_zerospantime_value;
    private TextView tv_tdd_zerospantime_title;
    private TextView tv_tdd_tagssync;

    /**
     * Being static, this intent is shared by every SpectrumControl instance, not owned by one.
     */
    private static PendingIntent mPermissionIntent;



    /**
     * Each dispatch is a static anonymous class, so it holds no implicit reference to an activity.
     * The target activity arrives as the control argument instead.
     */
    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_CHART = new ActivityHandler.Dispatch<SpectrumControl>() {
        @Override public void handle(SpectrumControl control, Message msg) { control.chart_handleMessage(msg); }
    };

    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_CHP_BAND = new ActivityHandler.Dispatch<SpectrumControl>() {
        @Override public void handle(SpectrumControl control, Message msg) { control.chpband_handleMessage(msg); }
    };

    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_TRACE = new ActivityHandler.Dispatch<SpectrumControl>() {
        @Override public void handle(SpectrumControl control, Message msg) { control.trace_handleMessage(msg); }
    };

    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_CONNECT_TIMEOUT = new ActivityHandler.Dispatch<SpectrumControl>() {
        @Override public void handle(SpectrumControl control, Message msg) {
            // Only what == 1001 ends in onConnectTimedOut; every other code posted to this handler
            // is dropped.
            if (msg.what == 1001) control.onConnectTimedOut();
        }
    };
    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_GATE_DELAY = new ActivityHandler.Dispatch<SpectrumControl>() {
        @Override public void handle(SpectrumControl control, Message msg) {
            // Messages with any what other than 1 are ignored.
            if (msg.what != 1) return;
            control.setGateDelay2ndText(msg);
        }
    };
    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_GATE_LENGTH = new ActivityHandler.Dispatch<SpectrumControl>() {
        @Override public void handle(SpectrumControl control, Message msg) {
            if (msg.what != 1) return;
            control.setGateLength2ndText(msg);
        }
    };
    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_TRACKING_SET_TEXT = new ActivityHandler.Dispatch<SpectrumControl>() {
        @Override public void handle(SpectrumControl control, Message msg) {
            if (msg.what != 1) return;
            control.trackingSetText(msg);
        }
    };
    // Tracks USB attach/detach and the result of the USB permission request
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                android.util.Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb device : attached");
                mStatusUsbTmcConnected = true;
                mStatusUsbTmcRetrying = true;
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                android.util.Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb device : detached");
				// A detach broadcast without a device extra leaves every status flag and the
				// instrument untouched.
				if (device != null) {
                    // All four USB flags are cleared together. A later attach sets connected and
                    // retrying again, and permission is set again only once the permission result
                    // arrives.
                    mStatusConnected = false;
                    mStatusUsbTmcPermission = false;
                    mStatusUsbTmcConnected = false;
                    mStatusUsbTmcRetrying = false;

					// A failure while closing is only logged. The dialog dismissal, alarm
					// switch-off and connection-lost dialog below still run, so the screen always
					// reflects the lost link.
					try {
                        mInstrument.close();
                    } catch (Exception e) {
                        android.util.Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "could not stop the usb live feed", e);
                    }

                    dismissConnectDialog(mUsbConnectDialog, "usb connect");
                    // Turning the alarm off here keeps it from staying on while no traces can
                    // arrive.
                    mSpectrumChartService.setAlarmOnOff(false);

					showConnectionLostDialog();
				}
            } else if ("com.android.example.USB_PERMISSION".equals(action)) {
                // The lock is the receiver object itself, not the activity, because this block
                // sits inside the anonymous BroadcastReceiver. It only orders permission results
                // handled by this receiver.
                synchronized (this) {
                    // Retrying is set before the granted/denied check, so it stays true on a
                    // denial as well.
                    mStatusUsbTmcRetrying = true;
                    dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");

					android.util.Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb permission result, retrying = " + mStatusUsbTmcRetrying);

					// A missing EXTRA_PERMISSION_GRANTED defaults to false and is handled as a
					// denial.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // If permission is granted but the intent has no device, nothing happens:
                        // no setup is requested and the connect dialog stays open.
                        if (device != null) {
                            android.util.Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb permission = granted, device = " + device);
                            mStatusUsbTmcPermission = true;
                            dismissConnectDialog(mUsbConnectDialog, "usb connect");
							dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
							// The spectrum setup request is sent only after permission is granted
							// for a known device.
							request_SpectrumSetup();
                        }
					} else {
                        mStatusUsbTmcPermission = false;
                        dismissConnectDialog(mUsbConnectDialog, "usb connect");
						// mContext is used because inside the receiver "this" is the
						// BroadcastReceiver, not the activity.
						Toast.makeText(mContext, "Permission denied for USB device", Toast.LENGTH_SHORT).show();
                        android.util.Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb permission = denied, device = " + device);
					}
                }
			}
        }
    };

}
