/*
 * Declares an Android activity for spectrum setup, with its nested message handlers and the
 * instance state they act on. Each nested Handler is static and keeps only a weak reference to the
 * activity. On each message it checks that the activity is still reachable, then calls one
 * activity method, either for every message or only for a given what code. Two of the handlers
 * read the shared mTargetType field to pick between two setter methods. The rest of the class is
 * fields: view references, timers, socket and USB objects, parser objects, and measurement
 * settings with their starting defaults.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.TraceJSONParser;
import soltetec.viavi.com.eagleeye.GoTest.TraceParser;

/**
 * Most state lives in instance fields that the handler callbacks and the UI code share. Handler
 * callbacks run on the looper thread each handler is bound to, so that is the thread that touches
 * these fields from message delivery.
 */
public class SpectrumControl extends AppCompatActivity {

    // The handlers hold the activity weakly so that pending messages do not keep it alive.
    static class TAGSSSBAutoSearchHandler extends Handler {
        /**
         * Once the activity has been garbage collected, get() returns null and every later message
         * is dropped.
         */
        private final WeakReference<SpectrumControl> mActivity;

        TAGSSSBAutoSearchHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                {
                    // The reference is read again for each message rather than cached, so a
                    // message that arrives after the activity is gone is skipped by the null check
                    // instead of failing.
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.setTAGS_AutoSearchChange(false);
                    }
                    break;
                }
                case 2:
                {
                    // Each case block declares its own local activity variable, so the braces keep
                    // the two declarations in separate scopes.
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.setTAGS_AutoSearchStatus(false);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Does not look at msg.what. Every message, whatever its code, goes to chart_handleMessage,
     * and any choice by code is made inside that method.
     */
    static class ChartHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        ChartHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null result means the activity is no longer reachable, and the message is then
            // discarded without any call.
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.chart_handleMessage(msg);
            }
        }
    }

    /**
     * Has a single case. A message with what equal to 1 calls setChangeGatedSweepMenu with no
     * arguments, so any arg or obj payload on the message is ignored.
     */
    static class GatedSweepMenuHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        GatedSweepMenuHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                {
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.setChangeGatedSweepMenu();
                    }
                    break;
                }
            }

        }
    }

    /**
     * Forwards every message unchanged to trace5G_handleMessage. The Message object is passed
     * through, so its what, arg and obj fields all reach that method.
     */
    static class Trace5GHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        Trace5GHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.trace5G_handleMessage(inputMessage);
            }
        }
    }

    /**
     * Forwards every message to trace_handleMessage. It follows the same pattern as the 5G trace
     * handler, but targets a separate activity method.
     */
    static class TraceHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        TraceHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.trace_handleMessage(inputMessage);
            }
        }
    }

    /**
     * Forwards every message, whatever its code, to chpband_handleMessage.
     */
    static class ChpBandHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        ChpBandHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.chpband_handleMessage(msg);
            }
        }
    }

    /**
     * Only what code 1 is handled. The whole Message is passed to trackingSetText, so that method
     * reads whatever payload the sender attached.
     */
    static class TrackingSetTextHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        TrackingSetTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                {
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.trackingSetText(msg);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Chooses the setter from mTargetType at the moment the message is handled, not when it was
     * sent. For example, with the field still at its initial "CA4G", setGateDelayText runs. Any
     * other value, such as a differently cased "ca4g", runs setGateDelay2ndText, because equals is
     * an exact, case-sensitive comparison.
     */
    static class GateDelayTextHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        GateDelayTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                {
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        // Only an exact match with "CA4G" takes the first branch; every other
                        // string falls through to the else branch.
                        if (activity.mTargetType.equals("CA4G"))
                            activity.setGateDelayText(msg);
                        else
                            activity.setGateDelay2ndText(msg);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Mirrors the gate delay handler. For what code 1, an mTargetType of exactly "CA4G" calls
     * setGateLengthText, and any other value calls setGateLength2ndText.
     */
    static class GateLengthTextHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        GateLengthTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                {
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        if (activity.mTargetType.equals("CA4G"))
                            activity.setGateLengthText(msg);
                        else
                            activity.setGateLength2ndText(msg);
                    }
                    break;
                }
            }
        }
    }
    /**
     * Starts as null because it has no initializer.
     */
    private ArrayList<String> mSpectrumSpec;
    private TextView tv_strclt_gtsweepIcon;
    Typeface robo_regular, robo_medium;

    /**
     * The handler fields are blank finals, so Java requires each one to be assigned exactly once
     * in every constructor path before the constructor finishes.
     */
    private final TAGSSearchHandler tagsSearchHandler;
    /**
     * Six timers are declared together. Each starts as null until a Timer is created and assigned.
     */
    private Timer timer_spec, timer_livefeed, timer_tags_search, timer_tags_autosearch, timer_tags_sync, timer_minmax;
    private final TrackingSetTextHandler trackingHandler;
    private final GateDelayTextHandler gatedelayHandler;
    private final GateLengthTextHandler gatelengthHandler;
    private final TAGSSSBAutoSearchHandler tagsAutoSearchHandler;
    private final GatedSweepMenuHandler gatedSweepHandler;

    private boolean isMarkerSetMode;

    private String mConType;

    TextView tv_bottom_main_marker, tv_bottom_main_measure, tv_bottom_main_amp, tv_bottom_main_bw, tv_bottom_main_tdd, tv_bottom_main_autoscale, tv_bottom_main_hold, tv_bottom_main_sensitivity,
            tv_bottom_main_freq, tv_bottom_main_peak, tv_bottom_main_tags, tv_bottom_main_limit;
    TextView tv_freq_title, tv_start, tv_center, tv_stop, tv_span, tv_keypad_title, tv_keypad_value, tv_keypad_unit;
    TextView tv_start1, tv_center1, tv_stop1, tv_span1;
    Spinner spinner_tags_tech, spinner_tdd_tech;

    TextView tv_amp_title, tv_amp_preamp, tv_amp_atten, tv_amp_exoff, tv_amp_ref, tv_amp_scale, tv_amp_atten1, tv_amp_exoff1, tv_amp_ref1, tv_amp_scale1;

    TextView tv_bw_title, tv_bw_rbw, tv_bw_vbw, tv_bw_avg, tv_bw_rbwvbw, tv_bw_rbw2, tv_bw_vbw2, tv_bw_avg1, tv_bw_rbwvbw1;
    TextView tv_bwV_title, tv_bwV_auto, tv_bwV_1, tv_bwV_3, tv_bwV_10, tv_bwV_30, tv_bwV_100, tv_bwV_300, tv_bwV_1k, tv_bwV_3k, tv_bwV_10k, tv_bwV_30k, tv_bwV_100k, tv_bwV_300k, tv_bwV_1m, tv_bwV_3m,
            tv_bwR_title, tv_bwR_0003, tv_bwR_001, tv_bwR_003, tv_bwR_01, tv_bwR_03, tv_bwR_1,
    tv_bwV_1_u, tv_bwV_3_u, tv_bwV_10_u, tv_bwV_30_u, tv_bwV_100_u, tv_bwV_300_u, tv_bwV_1k_u, tv_bwV_3k_u, tv_bwV_10k_u, tv_bwV_30k_u, tv_bwV_100k_u, tv_bwV_300k_u, tv_bwV_1m_u, tv_bwV_3m_u;

    TextView tv_sweep_title, tv_spectrumhold, tv_spectrumhold_set, tv_specCtr_measuremode, tv_specCtrl_preamp, tv_specCtrl_preamp_v,
            tv_specCtrl_preamp2, tv_specCtrl_preamp2_v, tv_specCtr_title;

    TextView tv_peak_title, tv_peak_ms, tv_peak_npl, tv_peak_np, tv_peak_npr, tv_peak_ap, tv_peak_ps, tv_peak_activeM, tv_peak_activeM_t;

    TextView tv_limit_title, tv_limit_value, tv_limit_dbm;

    TextView tv_marker_title, tv_marker_tabm_title_p, tv_marker_tabm_title_m, tv_marker_tabm_start, tv_marker_tabm_center, tv_marker_tabm_stop, tv_marker_tabp_title_m, tv_marker_tabp_title_p, tv_marker_tabp_ms;
    TextView tv_marker_popup_cw;
    TextView tv_marker_popup_min;
    TextView tv_marker_popup_max;


    TextView tv_measure_title, tv_measure_chp, tv_measure_bw, tv_measure_bw_value, tv_measure_max, tv_measure_rssi, tv_measure_tracking, tv_measure_tracking_value;

    TextView tv_hold_title, tv_hold_cw, tv_hold_max, tv_hold_min, tv_hold_time1, tv_hold_time;

    TextView tv_sensitivity_mode_title, tv_sensitivity_span_title, tv_sensitivity_rbw_title, tv_sensitivity_atten_title, tv_sensitivity_sweep_title,
            tv_sensitivity_span, tv_sensitivity_rbw, tv_sensitivity_mode,
            tv_sensitivity_atten, tv_sensitivity_preamp_title, tv_sensitivity_apply;

    TextView tv_tdd_title, tv_tdd_gateperoid_title, tv_tdd_gatelength_title, tv_tdd_gatedelay_title, tv_tdd_gatedelay_selection_title, tv_tdd_stdsignal_title, tv_tdd_zerospantime_title;
    TextView tv_tdd_title_rev, tv_tdd_gateperoid_title_rev, tv_tdd_gatelength_title_rev, tv_tdd_gatedelay_title_rev, tv_tdd_stdsignal_title_rev;
    TextView tv_tdd_mode_title,tv_tdd_dualgate_title,tv_tdd_tagssync;
    TextView tv_tdd_gatelength_title2_rev, tv_tdd_gatedelay_title2_rev, tv_tdd_mode_title_rev;
    TextView tv_tdd_gateperiod_value, tv_tdd_gatelength_value, tv_tdd_gatedelay_value, tv_tdd_stdsignal_value, tv_tdd_zerospantime_value, tv_tdd_gatedelay_value_rev, tv_tdd_stdsignal_value_rev, tv_tdd_gatelength_value_rev, tv_tdd_gateperiod_value_rev;

    TextView tv_tags_title, tv_tags_title_ltetddconfiguration,tv_tags_title_tddconfiguration,tv_tags_title_gatewindow,tv_tags_title_ssbautosearch;
    TextView tv_tags_gscn_title, tv_tags_ssbfrequency_title, tv_tags_pattern1_title, tv_tags_pattern2_title, tv_tags_slotno_value, tv_tags_gscn_value,
            tv_tags_ssb_frequency_value, tv_tags_pattern2slot_value, tv_tags_downlink_symbol_value, tv_tags_uplink_symbol_value, tv_tags_startsymbolno_value, tv_tags_symbolwidth_value;

    TextView tv_tags_technology_title, tv_tags_technology_value,
            tv_tags_lte_bandwidth_value,tv_tags_lte_bandwidth_unit,tv_tags_lte_subframe_value,tv_tags_lte_specialsubframe_value,
            tv_tags_downlinkslot_title,tv_tags_uplinkslot_title,tv_tags_downlinkslot_value,tv_tags_uplinkslot_value;

    /**
     * Marker views are kept as arrays. They are null until allocated, and any index used must be
     * below the allocated length.
     */
    TextView [] tv_specCtl_info_marker;
    RelativeLayout [] rl_specCtl_info_marker;

    TextView [] tv_marker_m;
    TextView [] tv_marker_m_t;
    RelativeLayout [] rl_marker_m;

    TextView tv_specCtl_chp, tv_specCtl_chp_bw, tv_specctrl_marker_slidetext;
    TextView tv_specCtl_info_span, tv_specCtl_info_atten, tv_specCtl_info_rbw, tv_specCtl_info_start, tv_specCtl_info_stop, tv_specCtl_info_center,
             tv_specCtl_info_span_v, tv_specCtl_info_rbw_v, tv_specCtl_info_atten_v, tv_specCtl_info_start_v, tv_specCtl_info_stop_v, tv_specCtl_info_center_v;

    ImageView [] iv_keypad;

    /**
     * Null until a dialog is created, so code using it has to handle the null case.
     */
    private ProgressDialog spectrumSetupDialog = null;

    /**
     * Null until a thread is assigned.
     */
    private Thread specThread = null;

    private Timer timer = null;

    private ViewFlipper tddTabFlipper, tddTabFlipper_Rev, tagsTabFlipper;

    private HorizontalScrollView specControlMenu;

    int soundId_tick;

    private int btn_info_mode;

    /**
     * Error counter starting at zero.
     */
    private int m_nParsingErrorCnt = 0;

    /**
     * Captures the activity itself when the instance is constructed, so code that needs a Context
     * can use this field.
     */
    final Context mContext = this;
    private int mSpectrumGraphTheme = 0;
    private String mAddr = null;
    /**
     * Port defaults are 66 and 5600, and mPort_Svr starts at 0. Each is an int that can be
     * replaced before a connection is made.
     */
    private int mPort = 66;
    private int mPort_5G = 5600;
    private int mPort_Svr = 0;
    /**
     * The current power limit starts at -50, while the rssi, chp and peak limits start at 0.
     */
    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;
    private int mMeasureMode = 0;
    /**
     * Both bandwidth values start at 1.0F as floats.
     */
    private float mMeasureBW = 1.0F;
    private float mMeasureBW_banCnt = 1.0F;
    /**
     * The int defaults 500 and 50 are stored without units.
     */
    private int mInterval = 500;
    private int mDistance = 50;
    private int mGPSSource = 1;
    private boolean isPowerLimit_line_current = true;
    private boolean isPowerLimit_line_rssi = true;
    private boolean isPowerLimit_line_chp = true;
    private boolean isPowerLimit_line_peak = true;
    private int mSweepMode = 0;
    private int mSensitivityMode = 0;
    /**
     * The tracking position starts at 250 and its frequency text starts as an empty string.
     */
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";
    private int mMarkerPos = 0;
    private String mMarkerFreq = "";
    private boolean mCW_graph = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private int mMinMax_interval = 10;
    /**
     * Frequency, span, bandwidth, level and scale settings are kept as decimal digit strings
     * rather than numbers, so any arithmetic on them requires parsing first.
     */
    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";
    private String mSpan = "1000000";
    private String mRBW = "100000";
    private String mRefLevel = "0";
    private String mScale = "10";
    /**
     * Preamp-related settings mix text values ("On", "Off") and digit strings ("0").
     */
    private String mAutoPreamp = "On";
    private String mPreamp = "0";
    private String mPreamp2 = "Off";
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
    private String mGatedSweepMode = "1";
    private String devicename = "";
    private String mRFOptions = "";
    private boolean mAlarmOnOff_spectrum = false;
    private boolean isHold = false;
    private boolean isSetHold = false;
    /**
     * Both socket clients start as null.
     */
    private SocketClient ssocket = null;
    /**
     * Read by the gate delay and gate length handlers to pick their setter.
     */
    private String mTargetType = "CA4G";
    private SocketClient5G ssocket5G = null;
    private int m_nMessageType = 0;
    /**
     * Starts as null, with its port field defaulting to 59153.
     */
    private SocketServerService m_sockserver5G = null;
    private int m_nPort = 59153;
    private boolean isSetupComplete = false;
    private int m_nDeviceMeasMode = 1;
    private boolean m_bUpdateFlag = false;
    /**
     * One Trace and one of each parser object are created for every activity instance, as part of
     * field initialization before the constructor body runs.
     */
    Trace tra = new Trace();
    TraceParser traceparser = new TraceParser();
    TraceJSONParser traJsonparser = new TraceJSONParser();
    /**
     * Created eagerly, in the same way as the parser objects.
     */
    SpectrumSetupData m_specData = new SpectrumSetupData();

    /**
     * These two interval values and the counter are blank finals, so they are fixed for the life
     * of the instance once the constructor assigns them.
     */
    private final int CHART_INTERVAL;
    private final int CHART_INTERVAL_120;
    private final int timer_counter;
    private final TraceHandler traceHandler;
    private final ChartHandler chartHandler;
    private final ChpBandHandler chpbandHandler;
    private final Trace5GHandler trace5GHandler;
    /**
     * Command arrays start as null.
     */
    private String[] scpicmd5G;
    private String[] scpicmdONA;
    private int m_nTotalCnt;
    private int m_nSendCnt;
    private String[] receivedCmd;
    private int m_nSendMsgType;
    private boolean ca5g_6Goption;
    private String m_bGSSLicense;
    /**
     * ArrayBlockingQueue has a fixed capacity set when it is built. When the queue is full, put
     * blocks and offer returns false. The field itself stays null until assigned.
     */
    ArrayBlockingQueue<Trace> q_TraceDataQ;
    Trace tracedata_forMarker;
    /**
     * These public fields can be changed from outside the class without any checks.
     */
    public int selectedMarker;
    public boolean isselectedMarker;
    public int keypayCallViewno;
    public int keypayType;
    public String keypadTitle;
    public boolean keypayisFirstShow;
    public boolean isEnterPressed;
    public int activeMarkerCnt;
    public int activeMarkerNo;
    /**
     * The per-marker arrays start as null.
     */
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerActive;
    public boolean[] isMarkerAlwaysPeak;
    public int[] isMarkerPosition;
    public int[] isMarkerOnGraph;
    public int mBWValue;
    public int priv_marker;
    public int up_marker;
    public int down_marker;
    /**
     * Both watchdog counters are ints starting at 0.
     */
    private int watchdog_cnt;
    private int m_nWatchDogMaxCount;
    boolean isConnected;
    boolean callSpecCtrl;
    private int retryCnt;

    /**
     * Sensitivity settings are held as strings and start as null.
     */
    private String mSensitivity_Span;
    private String mSensitivity_Rbw;
    private String mSensitivity_RbwMode;
    private String mSensitivity_Vbw;
    private String mSensitivity_Vbw_Mode;
    private String mSensitivity_Atten;
    private String mSensitivity_AttenMode;
    private String mSensitivity_Preamp;
    private String mSensitivity_Sweep;

    /**
     * TDD settings are held as strings and start as null; the int and double TDD fields start at
     * zero.
     */
    private String mTDD_Span;
    private String mTDD_Rbw;
    private String mTDD_Vbw;
    private String mTDD_GateDelay;
    private String mTDD_GateDelay2nd;
    private String mTDD_GateLength;
    private String mTDD_GateLength2nd;
    private String mTDD_GatePeriod;
    private String mTDD_ZeroSpanTime;
    /**
     * TDD flags start as false.
     */
    private boolean mTDD_StdManual;
    private boolean mTDD_isGPSLock;
    private boolean mTDD_SeqPopEnabled;
    private boolean mTDD_isGatedSweepOn;
    private boolean mTDD_isGatedSweepMode;
    private int mGateDelay;
    private int mGateDelay2nd;
    private int mGateDelay1Pos;
    private int mGateLength;
    private int mGateLength2nd;
    private int mTDD_StdSignal;
    private int mTDD_PrevStdSignal;
    private double mTDD_fZeroSpanTime;
    private double mTDD_fDefaultZeroSpanTime;
    private double mTDD_fPrevZeroSpanTIme;
    private double m_fZeroSpanRatio;
    private double m_fZeroSpanRangeRatio;
    /**
     * Standard and technology codes are blank finals, so their values come from the constructor
     * and cannot change afterwards.
     */
    private final int TDD_STD_LTE;
    private final int TDD_STD_WIMAX;
    private final int TDD_STD_CUSTOM;
    private final int TDD_STD_5GNR;
    private final int TAGS_TECH_5GNR;
    private final int TAGS_TECH_LTE;
    private boolean m_bDualGate;
    private int m_nGateDelaySelection;
    private int mTrackingPos_priv;
    private float mMeasureBW_priv;

    /**
     * Starts as null, and both USB status flags start as false.
     */
    private DeviceTask deviceTask;
    private boolean isUSBTMCPermission = false;
    private boolean isUSBTMCConnected = false;

    /**
     * Both alert dialogs start as null.
     */
    private AlertDialog DeviceNotResponseDialog = null;
    private AlertDialog USBDeviceConnectLostDialog = null;

    private boolean isRetrying = false;

    /**
     * Defaults to false.
     */
    boolean isTestStart;
    Timer testTimer;
    private String strCmd;
    private String strCmdSA;
    /**
     * A general Handler reference that starts as null.
     */
    private Handler handler;
    private boolean m_bAutoScaledPressed;
    private int m_nUpdateCnt;

    private String mCA5GVer;

    private int m_nSpecCount;

    /**
     * The explicit false matches Java's default for boolean fields, so the initializer does not
     * change the starting value.
     */
    private boolean m_bAutoPreamp = false;
    private boolean m_bSpectrumClearanceMode = false;

    private String mOperationMode;

    /**
     * Setup save and load state: the filename and path strings start as null and the pressed flags
     * start as false.
     */
    private String mSetupFilename;
    private boolean m_bSaveSetupPressed;
    private boolean m_bLoadSetupPressed;
    private String mRoot;
    private String mPath;
    private String mLoadFilename;
    private boolean m_bCA5GScreenLock;

    /**
     * The second list uses a raw ArrayList type, so the compiler does not check the types of the
     * elements it holds.
     */
    ArrayList<FileItem> mFileArray;
    ArrayList arrayList;

    /**
     * Both TAGS mode flags start as false.
     */
    private boolean m_bTAGSMode;
    private boolean m_isTAGSModeOn;

    /**
     * Explicitly false, the same as the default for a boolean field.
     */
    private boolean m_bRANTAGSEnable = false;
}
