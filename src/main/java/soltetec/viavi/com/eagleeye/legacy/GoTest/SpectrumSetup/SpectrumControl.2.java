package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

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
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.TraceJSONParser;
import soltetec.viavi.com.eagleeye.legacy.GoTest.TraceParser;

/**
 * Activity holding the spectrum setup state and views. Background work reaches it only through the
 * nested handlers, each of which forwards to a method of this activity.
 */
public class SpectrumControl extends AppCompatActivity {

    private ViewFlipper tddTabFlipper;
    private ViewFlipper tddTabFlipper_Rev;
    private ViewFlipper tagsTabFlipper;
    private HorizontalScrollView specControlMenu;
    private Timer timer;
    private Timer timer_livefeed;
    private Timer timer_minmax;
    private Timer timer_tags_autosearch;
    private Timer timer_tags_search;
    private Timer timer_tags_sync;

    /**
     * Refers to the activity itself, so it is valid only as long as this activity is.
     */
    final Context mContext = this;
    private ProgressDialog spectrumSetupDialog;

    private Timer timer_spec;
    private Thread specThread;
    private int mSpectrumGraphTheme = 0;

    /**
     * Null means no address has been set yet.
     */
    private String mAddr = null; // To store the IP address
    private int mPort = 66; // To store the port number
    private int mPort_5G = 5600;
    private int mPort_Svr = 0;

    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;
    private int mMeasureMode = 0;
    private float mMeasureBW = 1.000000f;
    private float mMeasureBW_banCnt = 1.000000f;
    private int mInterval = 500, mDistance = 50, mGPSSource = 1;
    private boolean isPowerLimit_line_current = true;
    private boolean isPowerLimit_line_rssi = true;
    private boolean isPowerLimit_line_chp = true;
    private boolean isPowerLimit_line_peak = true;

    private int mSweepMode = 0;
    private int mSensitivityMode = 0;
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";

    private int mMarkerPos = 0;
    private String mMarkerFreq = "";
    private boolean mCW_graph = true, mMin_graph = false, mMax_graph = false;
    private int mMinMax_interval = 10;

    private String mCenterFreq = "100000000", mStartFreq = "9900000", mStopFreq = "11000000", mSpan = "1000000";
    private String mRBW = "100000", mRefLevel = "0", mScale = "10", mAutoPreamp = "On", mPreamp = "0", mPreamp2 = "Off";
    private String mAtten = "0", mExoff = "0", mAttenMode = "0", mExoffMode = "0";
    private String mRBWMode = "0";
    private String mVBW = "0", mVBWMode = "0", mVBWRBW = "1";
    private String mAVG = "0";
    private String mSweep = "0", mHold = "0";
    private String mGatedSweepMode = "1";
    private String
            devicename = "",
            mRFOptions = "";

    private boolean
            mAlarmOnOff_spectrum = false,
            isHold = false,
            isSetHold = false;

    private SocketClient ssocket = null;
    private String mTargetType = "CA4G";
    private SocketClient5G ssocket5G = null;
    private int m_nMessageType = 0;
    private SocketServerService m_sockserver5G = null;
    private int m_nPort = 59153;
    /**
     * Starts false for each new activity instance.
     */
    private boolean isSetupComplete = false;
    private int m_nDeviceMeasMode = 1;
    private boolean m_bUpdateFlag = false;
    Trace tra = new Trace();
    TraceParser traceparser = new TraceParser();
    TraceJSONParser traJsonparser = new TraceJSONParser();
    SpectrumSetupData m_specData = new SpectrumSetupData();
    private int m_nParsingErrorCnt = 0;
    /**
     * Blank final fields. Java requires each one to be assigned exactly once during construction,
     * so every constructor must set them, and they cannot be reassigned later.
     */
    private final int CHART_INTERVAL;
    private final int CHART_INTERVAL_120;
    private final int timer_counter;
    private final TraceHandler traceHandler;
    private final ChartHandler chartHandler;
    private final ChpBandHandler chpbandHandler;
    private final Trace5GHandler trace5GHandler;
    private String[] scpicmd5G;
    private String[] scpicmdONA;
    private int m_nTotalCnt;
    private int m_nSendCnt;
    private String[] receivedCmd;
    private ArrayList<String> mSpectrumSpec;
    private int m_nSendMsgType;
    private boolean ca5g_6Goption;
    private String m_bGSSLicense;
    /**
     * Fixed-capacity blocking queue of traces. put() waits while the queue is full, and offer()
     * returns false instead. That choice decides whether a producer stalls or drops a trace when
     * the consumer falls behind.
     */
    ArrayBlockingQueue<Trace> q_TraceDataQ;
    Trace tracedata_forMarker;

    public int selectedMarker;
    public boolean isselectedMarker;
    public int keypayCallViewno;
    public int keypayType;
    public String keypadTitle;
    public boolean keypayisFirstShow;
    public boolean isEnterPressed;
    public int activeMarkerCnt;
    public int activeMarkerNo;
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerActive;
    public boolean[] isMarkerAlwaysPeak;
    public int[] isMarkerPosition;
    public int[] isMarkerOnGraph;
    public int mBWValue;
    public int priv_marker;
    public int up_marker;
    public int down_marker;
    private int btn_info_mode;

    Typeface robo_bold;
    Typeface robo_light;
    Typeface robo_medium;
    Typeface robo_regular;

    Spinner spinner_tags_tech;
    Spinner spinner_tdd_tech;

    private TextView tv_strclt_gtsweepIcon;

    TextView
            tv_specCtr_title,
            tv_sweep_title,
            tv_tdd_title,
            tv_tdd_title_rev,
            tv_marker_title,
            tv_bw_title,
            tv_bwV_title, tv_bwR_title,
            tv_limit_title,
            tv_freq_title,
            tv_peak_title,
            tv_peak_ps,
            tv_peak_ms,
            tv_peak_ap,
            tv_peak_np,
            tv_peak_activeM,
            tv_peak_activeM_t,
            tv_peak_npl,
            tv_peak_npr,
            tv_hold_title,
            tv_hold_cw,
            tv_hold_max,
            tv_hold_min,
            tv_hold_time,
            tv_hold_time1,
            tv_measure_title,
            tv_measure_max,
            tv_measure_rssi,
            tv_measure_bw,
            tv_measure_bw_value,
            tv_measure_tracking,
            tv_measure_tracking_value,
            tv_measure_chp, tv_amp_title, tv_amp_ref,
            tv_amp_ref1,
            tv_amp_scale,
            tv_amp_scale1,
            tv_amp_preamp,
            tv_amp_atten,
            tv_amp_atten1,
            tv_amp_exoff,
            tv_amp_exoff1,
            tv_bw_rbwvbw,
            tv_bw_rbwvbw1,
            tv_bw_avg,
            tv_bw_avg1,
            tv_bw_rbw,
            tv_bw_vbw,
            tv_bw_rbw2,
            tv_bw_vbw2;

    RelativeLayout
            rl_specCtl_info_marker[],
            rl_marker_m[];

    ImageView[] iv_keypad;

    TextView
            tv_specCtl_info_center,
            tv_specCtl_info_center_v,
            tv_specCtl_info_start,
            tv_specCtl_info_start_v,
            tv_specCtl_info_stop,
            tv_specCtl_info_stop_v,
            tv_specCtl_info_span,
            tv_specCtl_info_span_v,
            tv_specCtl_info_rbw,
            tv_specCtl_info_rbw_v,
            tv_specCtl_info_atten,
            tv_specCtl_info_atten_v,
            tv_specctrl_marker_slidetext,
            tv_specCtl_chp,
            tv_specCtl_chp_bw,
            tv_specCtrl_preamp,
            tv_specCtrl_preamp_v,
            tv_specCtrl_preamp2,
            tv_specCtrl_preamp2_v,
            tv_specCtr_measuremode,
            tv_spectrumhold,
            tv_spectrumhold_set,
            tv_specCtl_info_marker[],
            tv_marker_m[],
            tv_marker_m_t[],
            tv_marker_tabm_title_p,
            tv_marker_tabm_title_m,
            tv_marker_tabp_title_p,
            tv_marker_tabp_title_m,
            tv_marker_tabp_ms,
            tv_marker_tabm_start,
            tv_marker_tabm_center,
            tv_marker_tabm_stop,
            tv_marker_popup_max,
            tv_marker_popup_min,
            tv_marker_popup_cw,
            tv_span,
            tv_start,
            tv_start1,
            tv_stop,
            tv_stop1,
            tv_span1,
            tv_center,
            tv_center1,
            tv_bwV_auto,
            tv_bwV_1k,
            tv_bwV_1k_u,
            tv_bwV_10k,
            tv_bwV_10k_u,
            tv_bwV_100k,
            tv_bwV_100k_u,
            tv_bwV_1m,
            tv_bwV_1m_u,
            tv_bwV_3k,
            tv_bwV_3k_u,
            tv_bwV_30k,
            tv_bwV_30k_u,
            tv_bwV_300k,
            tv_bwV_300k_u,
            tv_bwV_3m,
            tv_bwV_3m_u,
            tv_bwV_1,
            tv_bwV_1_u,
            tv_bwV_10,
            tv_bwV_10_u,
            tv_bwV_100,
            tv_bwV_100_u,
            tv_bwV_3,
            tv_bwV_3_u,
            tv_bwV_30,
            tv_bwV_30_u,
            tv_bwV_300,
            tv_bwV_300_u,
            tv_bwR_0003,
            tv_bwR_001,
            tv_bwR_01,
            tv_bwR_1,
            tv_bwR_003,
            tv_bwR_03,
            tv_limit_dbm,
            tv_limit_value,
            tv_sensitivity_mode,
            tv_sensitivity_span,
            tv_sensitivity_rbw,
            tv_sensitivity_atten,
            tv_sensitivity_apply,
            tv_sensitivity_sweep_title,
            tv_sensitivity_mode_title,
            tv_sensitivity_span_title,
            tv_sensitivity_rbw_title,
            tv_sensitivity_atten_title,
            tv_sensitivity_preamp_title,
            tv_tags_title;
    TextView
            tv_keypad_title,
            tv_keypad_unit,
            tv_keypad_value;

    TextView
            tv_tags_downlink_symbol_value,
            tv_tags_downlinkslot_title,
            tv_tags_downlinkslot_value,
            tv_tags_gscn_title,
            tv_tags_gscn_value,
            tv_tags_lte_bandwidth_unit,
            tv_tags_lte_bandwidth_value,
            tv_tags_lte_specialsubframe_value,
            tv_tags_lte_subframe_value,
            tv_tags_pattern1_title,
            tv_tags_pattern2_title,
            tv_tags_pattern2slot_value,
            tv_tags_slotno_value,
            tv_tags_ssb_frequency_value,
            tv_tags_ssbfrequency_title,
            tv_tags_startsymbolno_value,
            tv_tags_symbolwidth_value,
            tv_tags_technology_title,
            tv_tags_technology_value,
            tv_tags_title_gatewindow,
            tv_tags_title_ltetddconfiguration,
            tv_tags_title_ssbautosearch,
            tv_tags_title_tddconfiguration,
            tv_tags_uplink_symbol_value,
            tv_tags_uplinkslot_title,
            tv_tags_uplinkslot_value;

    TextView tv_bottom_main_freq;
    TextView tv_bottom_main_measure;
    TextView tv_bottom_main_amp;
    TextView tv_bottom_main_bw;
    TextView tv_bottom_main_limit;
    TextView tv_bottom_main_peak;
    TextView tv_bottom_main_autoscale;
    TextView tv_bottom_main_sensitivity;
    TextView tv_bottom_main_tdd;
    TextView tv_bottom_main_marker;
    TextView tv_bottom_main_hold;
    TextView tv_bottom_main_tags;

    private int watchdog_cnt;
    private int m_nWatchDogMaxCount;
    private AlertDialog DeviceNotResponseDialog;
    boolean isConnected;
    boolean callSpecCtrl;
    private int retryCnt;

    /* TDD/LTE */
    RelativeLayout rl_tdd_tabv_title_length;
    RelativeLayout rl_tdd_tabv_title_delay;
    RelativeLayout rl_tdd_tabv_title_length_rev;
    RelativeLayout rl_tdd_tabv_title_delay_rev;
    RelativeLayout rl_tdd_zerospantime;
    RelativeLayout rl_tdd_videotrigger;
    RelativeLayout rl_tdd_videotrigger_rev;
    TextView tv_tdd_tagssync,
            tv_tdd_mode_title,
            tv_tdd_mode_title_rev,
            tv_tdd_stdsignal_title,
            tv_tdd_stdsignal_title_rev,
            tv_tdd_stdsignal_value,
            tv_tdd_stdsignal_value_rev,
            tv_tdd_gatedelay_title,
            tv_tdd_gatedelay_title_rev,
            tv_tdd_gatedelay_title2_rev,
            tv_tdd_gatedelay_value,
            tv_tdd_gatedelay_value_rev,
            tv_tdd_gateperoid_title,
            tv_tdd_gateperoid_title_rev,
            tv_tdd_gateperiod_value,
            tv_tdd_gateperiod_value_rev,
            tv_tdd_gatelength_title,
            tv_tdd_gatelength_title_rev,
            tv_tdd_gatelength_title2_rev,
            tv_tdd_gatelength_value,
            tv_tdd_gatelength_value_rev,
            tv_tdd_zerospantime_title,
            tv_tdd_zerospantime_value;

    TextView tv_tdd_gatedelay_selection_title,
            tv_tdd_dualgate_title;

    private String mSensitivity_Span,
            mSensitivity_Rbw,
            mSensitivity_RbwMode,
            mSensitivity_Vbw,
            mSensitivity_Vbw_Mode,
            mSensitivity_Atten,
            mSensitivity_AttenMode,
            mSensitivity_Preamp,
            mSensitivity_Sweep;

    private String mTDD_Span,
            mTDD_Rbw,
            mTDD_Vbw,
            mTDD_GateDelay,
            mTDD_GateDelay2nd,
            mTDD_GateLength,
            mTDD_GateLength2nd,
            mTDD_GatePeriod,
            mTDD_ZeroSpanTime;

    private boolean mTDD_StdManual,
            mTDD_isGPSLock,
            mTDD_SeqPopEnabled,
            mTDD_isGatedSweepOn,
            mTDD_isGatedSweepMode;

    private int mGateDelay,
            mGateDelay2nd,
            mGateDelay1Pos,
            mGateLength,
            mGateLength2nd,
            mTDD_StdSignal,
            mTDD_PrevStdSignal;
    private double mTDD_fZeroSpanTime,
            mTDD_fDefaultZeroSpanTime,
            mTDD_fPrevZeroSpanTIme;
    private double
            m_fZeroSpanRatio,
            m_fZeroSpanRangeRatio;
    /**
     * These are blank finals too: they are fixed during construction and cannot change for the
     * life of the activity.
     */
    private final int TDD_STD_LTE;
    private final int TDD_STD_WIMAX;
    private final int TDD_STD_CUSTOM;
    private final int TDD_STD_5GNR;
    private final int TAGS_TECH_5GNR;
    private final int TAGS_TECH_LTE;
    private boolean m_bDualGate;
    private int m_nGateDelaySelection;
    int soundId_tick;
    private int mTrackingPos_priv;
    private float mMeasureBW_priv;
    /**
     * These handler references are final, so each handler is created once per activity instance
     * and every post goes to the same object.
     */
    private final TrackingSetTextHandler trackingHandler;
    private final GateDelayTextHandler gatedelayHandler;
    private final GateLengthTextHandler gatelengthHandler;
    private final TAGSSSBAutoSearchHandler tagsAutoSearchHandler;
    private final GatedSweepMenuHandler gatedSweepHandler;

    private boolean isMarkerSetMode;
    private String mConType;
    private DeviceTask deviceTask;
    private boolean isUSBTMCPermission;
    private boolean isUSBTMCConnected;
    private AlertDialog USBDeviceConnectLostDialog;
    private boolean isRetrying;
    boolean isTestStart;
    Timer testTimer;
    private String strCmd;
    private String strCmdSA;
    private Handler handler;
    private boolean m_bAutoScaledPressed;
    private int m_nUpdateCnt;
    private String mCA5GVer;
    private int m_nSpecCount;
    private boolean m_bAutoPreamp;
    private boolean m_bSpectrumClearanceMode;

/***
 * Handler
 ***/

    static class ChartHandler extends Handler {
        /**
         * Only a weak reference to the activity is kept, so a message still queued after the
         * activity is destroyed does not keep it in memory. Once the reference is cleared, the
         * message is dropped with no effect. The class is static for the same reason: an inner
         * class would hold an implicit strong reference to the activity.
         */
        private final WeakReference<SpectrumControl> mActivity;

        /**
         * The no-argument Handler constructor binds to the Looper of the thread that creates it,
         * so messages are handled on that thread. Creating one on a thread that has no Looper
         * throws.
         */
        ChartHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Forwards every message whatever its what code. Any filtering is left to
         * chart_handleMessage.
         */
        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.chart_handleMessage(msg);
            }
        }
    }

    /**
     * Same weak-reference forwarding as ChartHandler, passing every message to
     * chpband_handleMessage.
     */
    static class ChpBandHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        ChpBandHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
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
     * Same weak-reference forwarding, passing every message to trace5G_handleMessage.
     */
    static class Trace5GHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        Trace5GHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.trace5G_handleMessage(msg);
            }
        }
    }

    /**
     * Same weak-reference forwarding, passing every message to trace_handleMessage.
     */
    static class TraceHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        TraceHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.trace_handleMessage(msg);
            }
        }
    }

    /**
     * Unlike the plain forwarders, this one acts only on what == 1. Other codes are ignored, even
     * while the activity is alive.
     */
    static class TrackingSetTextHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        TrackingSetTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                SpectrumControl activity = mActivity.get();
                if (activity != null) {
                    activity.trackingSetText(msg);
                }
            }
        }
    }

    static class GateDelayTextHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        GateDelayTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled. The gate updated depends on mTargetType as it is when the
            // message is delivered, not when it was posted: "CA4G" updates the first gate and
            // every other target type updates the second. Changing mTargetType between post and
            // delivery therefore redirects the update.
            if (msg.what == 1) {
                SpectrumControl activity = mActivity.get();
                if (activity != null) {
                    // equals() is called on mTargetType, so it must not be null at delivery; its
                    // field default keeps it non-null.
                    if (activity.mTargetType.equals("CA4G")) {
                        activity.setGateDelayText(msg);
                    } else {
                        activity.setGateDelay2ndText(msg);
                    }
                }
            }
        }
    }

    /**
     * Weak-reference handler for the gate length text, filtered on what == 1.
     */
    static class GateLengthTextHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        GateLengthTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Mirrors GateDelayTextHandler for the gate length, with the same split on target type
            // at delivery time.
            if (msg.what == 1) {
                SpectrumControl activity = mActivity.get();
                if (activity != null) {
                    if (activity.mTargetType.equals("CA4G")) {
                        activity.setGateLengthText(msg);
                    } else {
                        activity.setGateLength2ndText(msg);
                    }
                }
            }
        }
    }

    /**
     * Weak-reference handler that can only switch the TAGS auto search change and status off.
     */
    static class TAGSSSBAutoSearchHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        TAGSSSBAutoSearchHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            // what 1 calls setTAGS_AutoSearchChange(false) and what 2 calls
            // setTAGS_AutoSearchStatus(false). No path here passes true, and any other code is
            // ignored.
            switch (msg.what) {
                // The braces give each case its own scope, so both cases can declare a local named
                // activity.
                case 1: {
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.setTAGS_AutoSearchChange(false);
                    }
                }
                break;
                case 2: {
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.setTAGS_AutoSearchStatus(false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Weak-reference handler that rebuilds the gated sweep menu on what == 1 and ignores any other
     * code.
     */
    static class GatedSweepMenuHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        GatedSweepMenuHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A local declared directly in a case stays in scope for later cases. A new
                    // case that declares activity again would not compile unless this one is
                    // wrapped in braces, as in TAGSSSBAutoSearchHandler.
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.setChangeGatedSweepMenu();
                    }
                    break;
            }
        }
    }

    //TAGS Search
    private final TAGSSearchHandler tagsSearchHandler;

}
