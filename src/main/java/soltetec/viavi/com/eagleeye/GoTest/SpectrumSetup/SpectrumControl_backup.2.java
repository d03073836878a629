/*
 * Android activity that holds the state of a spectrum analyzer control screen: connection settings
 * (address, ports, socket clients, USBTMC task), measurement parameters kept mostly as strings,
 * marker arrays, TDD gate settings and sensitivity presets. Several static nested Handler
 * subclasses each keep only a WeakReference to the activity and pass incoming messages to one of
 * its methods, such as trackingSetText, trace_handleMessage or chart_handleMessage. The handlers
 * are created in field initializers, so they bind to the Looper of the thread that constructs the
 * activity. Two groups of final int constants have no initializer, so every constructor must
 * assign them.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
 * Because this extends Activity, the instance itself is the Context that mContext and the Handler
 * constructors receive.
 */
public class SpectrumControl_backup extends Activity {

    private int btn_info_mode;

    /**
     * Holds a name string and a date string, both settable after construction; mFileArray stores a
     * list of these.
     */
    private class FileItem {
        private String name;
        private String date;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public FileItem(String name, String date) {
            this.name = name;
            this.date = date;
        }
    }

    private String mConType;

    TextView tv_tdd_title;
    TextView tv_tdd_mode_title;
    TextView tv_tdd_stdsignal_title;
    TextView tv_tdd_stdsignal_value;
    TextView tv_tdd_gateperoid_title;
    TextView tv_tdd_gatelength_value;
    TextView tv_tdd_gateperiod_value;

    RelativeLayout[] rl_specCtl_info_marker;
    TextView[] tv_specCtl_info_marker;

    TextView[] tv_marker_m;
    TextView[] tv_marker_m_t;
    RelativeLayout[] rl_marker_m;

    ImageView[] iv_keypad;
    private int watchdog_cnt;
    private ArrayList<String> mSpectrumSpec;
    private int mSpectrumGrapgTheme = 0;
    private boolean isUSBTMCPermission;
    private String mAddr = null;
    /**
     * Assigned once when the object is built, so inner code can use the activity as a Context
     * without reaching the outer this.
     */
    final Context mContext = this;
    private int mPort = 66;
    private int mPort_5G = 5600;
    private int mPort_Svr = 0;
    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;
    private int mMeasureMode = 0;
    /**
     * Float rather than int, so the measurement bandwidth can hold fractional values;
     * mMeasureBW_priv has the same type, so the two can be compared or swapped without conversion.
     */
    private float mMeasureBW = 1.0F;
    private float mMeasureBW_banCnt = 1.0F;
    private int mInterval = 500;
    private int mDistance = 50;
    private int mGPSSource = 1;
    private boolean isPowerLimit_line_current = true;
    private boolean isPowerLimit_line_rssi = true;
    private boolean isPowerLimit_line_chp = true;
    private boolean isPowerLimit_line_peak = true;
    private int mSweepMode = 0;
    private int mSensitivityMode = 0;
    private int mTrackingPos = 250;
    private int mTrackingPos_priv;
    private float mMeasureBW_priv;
    private String mTrackingPosFreq = "";
    private int mMarkerPos = 0;
    private String mMarkerFreq = "";
    private boolean mCW_graph = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private int mMinMax_interval = 10;
    private String mCenterFreq = "";
    private String mStartFreq = "";
    private String mStopFreq = "";
    private String mSpan = "";
    /**
     * Most analyzer parameters from here on are kept as strings, not numbers, so any arithmetic on
     * them must parse them first.
     */
    private String mRBW = "100000";
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mAutoPreamp = "On";
    private String mPreamp = "0";
    private String mPreamp2 = "0";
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
    private DeviceTask deviceTask;

    /**
     * Only null at construction; nothing here opens a connection, so code that uses either socket
     * client must check for null first.
     */
    private SocketClient ssocket = null;
    private String mTargetType = "CA4G";
    private SocketClient5G ssocket5G = null;
    private String[] scpicmd5G;
    private int m_nMessageType = 0;
    private SocketServerService m_sockserver5G = null;
    private int m_nPort = 59153;
    private boolean isSetupComplete = false;
    private int m_nTotalCnt;
    private int m_nSendCnt;
    private String mRoot;
    private String mPath;

    private Handler handler;
    private boolean m_bAutoScaledPressed;
    private boolean m_bSaveSetupPressed;
    private boolean m_bLoadSetupPressed;

    private String mSetupFilename;
    private String mLoadFilename;

    private AlertDialog USBDeviceConnectLostDialog;
    private boolean isUSBTMCConnected;

    private int m_nSendMsgType;

    private boolean m_bAutoPreamp;
    private int m_nDeviceMeasMode = 1;

    /**
     * Trace, TraceParser, TraceJSONParser and SpectrumSetupData are built eagerly with their
     * no-argument constructors, so they are never null at first use.
     */
    Trace tra = new Trace();
    TraceParser traceparser = new TraceParser();
    TraceJSONParser traJsonparser = new TraceJSONParser();
    private String[] receivedCmd;
    SpectrumSetupData m_specData = new SpectrumSetupData();
    Trace tracedata_forMarker;
    private boolean ca5g_6Goption;
    private AlertDialog DeviceNotResponseDialog;
    boolean isConnected;
    boolean callSpecCtrl;
    private int retryCnt;
    private int m_nSpecCount;
    private String mOperationMode;

    private boolean isMarkerSetMode;

    private boolean mTDD_isGatedSweepOn;
    private boolean mTDD_isGatedSweepMode;
    private int mGateDelay;
    private int mGateLength;
    private int mTDD_StdSignal;

    /**
     * Blank finals with no initializer: each constructor must assign each one exactly once, or the
     * class does not compile.
     */
    private final int TDD_STD_LTE;
    private final int TDD_STD_WIMAX;
    private final int TDD_STD_CUSTOM;
    private final int TDD_STD_5GNR;

    private boolean m_bUpdateFlag = false;
    private boolean m_bSpectrumClearanceMode;
    private int m_nUpdateCnt;

    boolean isTestStart;
    Timer testTimer;
    private String strCmd;
    private String mCA5GVer;

    public int activeMarkerNo;
    public int activeMarkerCnt;

    public int selectedMarker;
    public boolean isselectedMarker;
    /**
     * None of the marker arrays has an initializer, so each stays null until some code allocates
     * it; indexing one first throws a NullPointerException.
     */
    public boolean isMarkerAlwaysPeak[];
    public boolean isMarkerEnable[];
    public boolean isMarkerActive[];
    public int isMarkerPosition[];
    public int isMarkerOnGraph[];

    public int up_marker , down_marker, priv_marker;

    public int mBWValue;

    public int keypayCallViewno;
    public int keypayType;
    public String keypadTitle;
    public boolean keypayisFirstShow;
    public boolean isEnterPressed;

    private boolean mTDD_StdManual;
    private boolean mTDD_isGPSLock;
    private boolean mTDD_SeqPopEnabled;

    /**
     * ArrayBlockingQueue is bounded, with its capacity fixed when it is created; this field is
     * null until then.
     */
    ArrayBlockingQueue<Trace> q_TraceDataQ;

    private String mSensitivity_Span;
    private String mSensitivity_Rbw;
    private String mSensitivity_RbwMode;
    private String mSensitivity_Vbw;
    private String mSensitivity_Vbw_Mode;
    private String mSensitivity_Atten;
    private String mSensitivity_AttenMode;
    private String mSensitivity_Preamp;
    private String mSensitivity_Sweep;

    private String mTDD_Span;
    private String mTDD_Rbw;
    private String mTDD_Vbw;
    private String mTDD_GateDelay;
    private String mTDD_GateLength;
    private String mTDD_GatePeriod;

    private String m_bGSSLicense;

    // Handlers hold the activity weakly and forward messages only while it is still alive.
    static class TrackingSetTextHandler extends Handler {

        /**
         * WeakReference.get() returns null once the activity has been collected, so each
         * handleMessage has to check for null.
         */
        private final WeakReference<SpectrumControl_backup> mActivity;

        TrackingSetTextHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message code 1 is acted on; any other what value drops through the switch and
            // is ignored without error.
            switch ( msg.what )
            {
                case 1:
                    // The reference is read once and kept in a local, so the null check and the
                    // call use the same object even if collection happens in between.
                    SpectrumControl_backup activity = mActivity.get();
                    if (activity != null) {
                        activity.trackingSetText(msg);
                    }
                    break;
            }
        }
    }

    /**
     * Being a static nested class, this handler holds no hidden reference to the activity, so the
     * weak reference is its only link to it.
     */
    static class GateLengthTextHandler extends Handler {

        private final WeakReference<SpectrumControl_backup> mActivity;

        GateLengthTextHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what )
            {
                case 1:
                    SpectrumControl_backup activity = mActivity.get();
                    if (activity != null) {
                        activity.setGateLengthText(msg);
                    }
                    break;
            }
        }
    }

    static class GateDelayTextHandler extends Handler {

        private final WeakReference<SpectrumControl_backup> mActivity;

        GateDelayTextHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what )
            {
                case 1:
                    SpectrumControl_backup activity = mActivity.get();
                    if (activity != null) {
                        activity.setGateDelayText(msg);
                    }
                    break;
            }
        }
    }

    /**
     * Field initializers run during construction, so this is the partly built activity; the
     * handlers only store it weakly and call it when a message arrives.
     */
    private final TrackingSetTextHandler trackingHandler = new TrackingSetTextHandler(this);
    private final GateDelayTextHandler gatedelayHandler = new GateDelayTextHandler(this);
    private final GateLengthTextHandler gatelengthHandler = new GateLengthTextHandler(this);

    static class TraceHandler extends Handler {

        private final WeakReference<SpectrumControl_backup> mActivity;

        TraceHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Unlike the tracking and gate handlers, this one passes every message on, whatever its
         * what code, and leaves the dispatch to trace_handleMessage.
         */
        @Override
        public void handleMessage(Message inputMessage){
            SpectrumControl_backup activity = mActivity.get();
            if ( activity != null ) {
                activity.trace_handleMessage(inputMessage);
            }
        }
    }

    private final TraceHandler traceHandler = new TraceHandler(this);

    /**
     * Java lets this field initializer use Trace5GHandler before the nested class declaration
     * appears further down.
     */
    private final Trace5GHandler trace5GHandler = new Trace5GHandler(this);

    /**
     * Same forwarding as TraceHandler, but messages go to trace5G_handleMessage.
     */
    static class Trace5GHandler extends Handler {

        private final WeakReference<SpectrumControl_backup> mActivity;

        Trace5GHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message inputMessage){
            SpectrumControl_backup activity = mActivity.get();
            if ( activity != null ) {
                activity.trace5G_handleMessage(inputMessage);
            }
        }
    }

    /**
     * Passes every message to chpband_handleMessage as long as the activity is still reachable.
     */
    static class ChpBandHandler extends Handler {

        private final WeakReference<SpectrumControl_backup> mActivity;

        ChpBandHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message inputMessage){
            SpectrumControl_backup activity = mActivity.get();
            if ( activity != null ) {
                activity.chpband_handleMessage(inputMessage);
            }
        }
    }

    private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);

    /**
     * Passes every message to chart_handleMessage; the interval constants declared below are blank
     * finals, like the TDD constants.
     */
    static class ChartHandler extends Handler {

        private final WeakReference<SpectrumControl_backup> mActivity;

        ChartHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            SpectrumControl_backup activity = mActivity.get();
            if ( activity != null ) {
                activity.chart_handleMessage(msg);
            }
        }
    }

    /**
     * The interval constants are blank finals, like the TDD constants: each constructor must
     * assign them exactly once.
     */
    private final int CHART_INTERVAL;
    private final int CHART_INTERVAL_120;
    /**
     * Like the other handlers, created during construction and bound to the constructing thread's
     * Looper.
     */
    private final ChartHandler chartHandler = new ChartHandler(this);

    /**
     * Has no initializer, so it is null until a list is assigned; adding FileItem entries first
     * throws a NullPointerException.
     */
    ArrayList<FileItem> mFileArray;

    /**
     * These Handler fields have no initializer, unlike the final handlers above; each is null
     * until assigned, and posting to one first throws a NullPointerException.
     */
    Handler mHandler_tmcTask;
    Handler mHandler_deviceCheckProgressDialog;

    private boolean isRetrying;

    Handler mHandler_showConlost;

    /**
     * Runnables kept as fields so the same instance can be both posted and later removed from a
     * Handler by reference.
     */
    private Runnable closeDialog;
    private Runnable updateResults;
    Handler scpiHandler;

    /**
     * Null until a receiver object is assigned; a BroadcastReceiver must be registered before it
     * gets intents and unregistered with the same instance.
     */
    BroadcastReceiver mUsbReceiver;

}
