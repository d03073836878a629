/*
 * Drives an instrument measurement screen that talks to the device either over a pair of sockets
 * (CA5G and ONA targets) or over USBTMC through DeviceTask. scpiHandler is the hub. A connect
 * message triggers a one-time setup send and starts a repeating chart timer. Each reply string
 * becomes a single setting, a search or sync status, or one item of a batch that is parsed into
 * SpectrumSetupData once complete. USB attach, detach and permission broadcasts go to
 * mUsbReceiver, while timeouts and lost links open mHandler_showConlost dialogs that retry through
 * request_SpectrumSetup or request_SpectrumData_tmc. The handlers are bound to the main looper;
 * the Timer task only posts to chartHandler and bumps watchdog_cnt from its own thread.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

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
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.EagleEyeMain_Rev;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

@SuppressWarnings("deprecation")
public class SpectrumControl extends AppCompatActivity{

	/**
	 * The activity itself, kept in a field so that anonymous handlers and listeners can build
	 * toasts and dialogs with it.
	 */
	final Context mContext = this;

	private int m_nWatchDogMaxCount = 100;
	/**
	 * Incremented on each chart timer tick; once it passes 100 the timer task cancels its own
	 * timer.
	 */
	private int watchdog_cnt = 0;

	private ChartService_spectrum_control mService = null;

	private AlertDialog DeviceNotResponseDialog = null;

	/**
	 * Set by scpiHandler message 0 and cleared on USB detach, socket reconnect (message 10) and
	 * the USB lost dialog's OK. It gates deviceTask.start and the timeout retry logic.
	 */
	boolean isConnected = false;
	boolean callSpecCtrl = false;

	/**
	 * Only "CA5G" and "ONA" take the socket branches in scpiHandler and the retry dialog, so with
	 * the default value those branches are skipped.
	 */
	private String mTargetType = "CA4G";
	private SocketClient5G ssocket5G = null;
	private SocketServerService m_sockserver5G = null;

	private Timer timer;
	
	/**
	 * Either replaced whole when a full reply batch is parsed, or patched in place by
	 * single-setting replies (center frequency, reference level, span gate).
	 */
	SpectrumSetupData m_specData = new SpectrumSetupData();
	/**
	 * Keeps sendSpectrumSetup to one call per connection. It is cleared by socket reconnect
	 * (message 10) and also set by the updateResults runnable.
	 */
	private boolean isSetupComplete = false;

	/**
	 * Static, so it is shared across instances; it is passed to requestPermission on attach, and
	 * its result returns as the USB_PERMISSION broadcast.
	 */
	private static PendingIntent mPermissionIntent;
	private ProgressDialog spectrumSetupDialog;

	private final int CHART_INTERVAL = 150;
	/**
	 * The period the chart timer actually uses in scpiHandler.
	 */
	private final int CHART_INTERVAL_120 = 120;
	private final int timer_counter = 300;

	private final TraceHandler traceHandler = new TraceHandler(this);
	private final ChartHandler chartHandler = new ChartHandler(this);
	private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);
	private final Trace5GHandler trace5GHandler = new Trace5GHandler(this);

    /**
     * 21 query headers; in this code they are indexed by m_nSendCnt only to label log lines, so
     * entry n names the nth reply of a CA5G batch.
     */
    private String[] scpicmd5G = {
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
            "SPECtrum:GATEd:SWEEp:MEASure:SELect",
            "INTERference:AMPlitude:PREAmp:SECond"
    };

    /**
     * Same headers as scpicmd5G, used to label ONA replies in the log.
     */
    private String[] scpicmdONA = {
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
            "SPECtrum:GATEd:SWEEp:MEASure:SELect",
            "INTERference:AMPlitude:PREAmp:SECond"
    };

	/**
	 * 22 slots written at index m_nSendCnt; with a batch size of 20 the index stays within 0..19.
	 */
	private String [] receivedCmd = new String[22];
	/**
	 * Reply strings in arrival order, handed to Spectrum5GParser.parsing when a batch completes;
	 * mHandler_tmcTask message 0 clears it.
	 */
	private ArrayList<String> mSpectrumSpec = new ArrayList<>();
	/**
	 * Number of replies in one batch; every branch that sets it uses 20.
	 */
	private int m_nTotalCnt = 20;
    /**
     * Zero-based position of the next reply within the current batch.
     */
    private int m_nSendCnt = 0;
    /**
     * Selects single-reply handling in scpiHandler: 1 for center frequency, 5 for reference level,
     * 23 for span gate time.
     */
    private int m_nSendMsgType = 0;

    private boolean ca5g_6Goption = false;

	private String m_bGSSLicense = "";

    ArrayBlockingQueue<Trace> q_TraceDataQ = null;
	Trace tracedata_forMarker = null;

	// Marker
    public int selectedMarker = 0;
    public boolean isselectedMarker = false;
    public int keypayCallViewno = 2;
    public int keypayType = 0;
    public String keypadTitle = "";
	public boolean keypayisFirstShow = true;
	public boolean isEnterPressed=false;

	public int activeMarkerCnt = 0;
	public int activeMarkerNo = 0;

	/**
	 * Each marker array has one slot for each of six markers.
	 */
	public boolean[] isMarkerEnable = new boolean[6];
	public boolean[] isMarkerActive = new boolean[6];
	public boolean[] isMarkerAlwaysPeak = new boolean[6];
    public int[] isMarkerPosition = new int[6];
    public int[] isMarkerOnGraph = new int[6];

    public int mBWValue = 0;
    
    public int priv_marker = 0;
    public int up_marker = 0;
    public int down_marker = 0;
    
    private int btn_info_mode = 0;

	RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];
	TextView[] tv_specCtl_info_marker = new TextView[6];
	
	// KeyPad
	ImageView[] iv_keypad = new ImageView[10];
	RelativeLayout[] rl_marker_m = new RelativeLayout[6];
	TextView[] tv_marker_m = new TextView[6];
	TextView[] tv_marker_m_t = new TextView[6];
	
	private ProgressDialog DeviceConnectProgressDialog;
	private ProgressDialog USBDeviceConnectProgressDialog;
	private ProgressDialog mSSBAutoSearchDialog;

	/**
	 * Starts at 3. Each automatic reconnect (mHandler_showConlost message 1) decrements it, and a
	 * successful socket connect resets it to 3.
	 */
	private int retryCnt = 3;

	/**
	 * The only message code mHandler_deviceCheckProgressDialog acts on.
	 */
	public static int TIME_OUT = 1001;
	private String mSensitivity_Span = "";
	private String mSensitivity_Rbw = "";
	private String mSensitivity_RbwMode = "";
	private String mSensitivity_Vbw = "";
	private String mSensitivity_Vbw_Mode = "";
	private String mSensitivity_Atten= "";
	private String mSensitivity_AttenMode = "";
	private String mSensitivity_Preamp = "";
	private String mSensitivity_Sweep = "";

    // XHAUL
    private String mTDD_Span                = "0";
    private String mTDD_Rbw                 = "100";
    private String mTDD_Vbw					= "100";
    private String mTDD_GateDelay			= "1.3";
    private String mTDD_GateDelay2nd		= "1.0";
    private String mTDD_GateLength			= "0.7";
    private String mTDD_GateLength2nd		= "0.7";
    private String mTDD_GatePeriod			= "10";
    private String mTDD_ZeroSpanTime		= "10";
    private boolean mTDD_StdManual			= false;
    private boolean mTDD_isGPSLock          = false;
    private boolean mTDD_SeqPopEnabled      = true;
    private boolean mTDD_isGatedSweepOn = false;
	private boolean mTDD_isGatedSweepMode = false;

    private int mGateDelay				= 0;
    private int mGateDelay2nd			= 0;
    private int mGateDelay1Pos			= 0;
    private int mGateLength				= 0;
    private int mGateLength2nd			= 0;
    private int mTDD_StdSignal			= 0;
    private int mTDD_PrevStdSignal		= 0;
    private double mTDD_fZeroSpanTime		    = 10;
    private double mTDD_fDefaultZeroSpanTime	= 10;
    private double mTDD_fPrevZeroSpanTIme	    = 10;
    private double m_fZeroSpanRatio = 1.0;
    private double m_fZeroSpanRangeRatio = 1.0;
    private final int TDD_STD_LTE			= 0;
    private final int TDD_STD_WIMAX			= 1;
    private final int TDD_STD_CUSTOM		= 2;
    private final int TDD_STD_5GNR			= 3;

    // TAGS
    private final int TAGS_TECH_5GNR			= 0;
    private final int TAGS_TECH_LTE				= 1;

    // Gate Setting
    private boolean  m_bDualGate				= true;
    private int m_nGateDelaySelection = 0;

    private int mTrackingPos_priv           = 250;
    private float mMeasureBW_priv           = 100f;

	private boolean isMarkerSetMode = false;

    private final TrackingSetTextHandler trackingHandler = new TrackingSetTextHandler(this);
    private final GateDelayTextHandler gatedelayHandler = new GateDelayTextHandler(this);
    private final GateLengthTextHandler gatelengthHandler = new GateLengthTextHandler(this);
	private final TAGSSSBAutoSearchHandler tagsAutoSearchHandler = new TAGSSSBAutoSearchHandler(this);
    private final TAGSSearchHandler tagsSearchHandler = new TAGSSearchHandler(this);
    private final GatedSweepMenuHandler gatedSweepHandler = new GatedSweepMenuHandler(this);

	/**
	 * "wifi" enables the socket teardown and automatic retry branches in the timeout handler and
	 * the retry dialog.
	 */
	private String mConType = "wifi";

	UsbManager mUsbManager;
	private DeviceTask deviceTask = null;
	/**
	 * Stays true until a detach or a denied permission clears it.
	 */
	private boolean isUSBTMCPermission = true;

	boolean isTestStart = false;

	// Initial values of the activity's state kept outside this section
	public SpectrumControl() {
		isUSBTMCConnected = true;
		USBDeviceConnectLostDialog = null;
		isRetrying = false;
		testTimer = null;
		strCmd = null;
		strCmdSA = null;
		// A no-argument Handler binds to the looper of the thread constructing the activity, which
		// Android runs on the main thread.
		handler = new Handler();
		m_bAutoScaledPressed = false;
		m_nUpdateCnt = 0;
		mCA5GVer = "";
		m_nSpecCount = 20;
		m_bAutoPreamp = false;
		m_bSpectrumClearanceMode = false;
		mOperationMode = "";
		mSetupFilename = "";
		m_bSaveSetupPressed = false;
		m_bLoadSetupPressed = false;
		mRoot = "";
		mPath = "";
		mLoadFilename = "";
		m_bCA5GScreenLock = true;
		mFileArray = new ArrayList<>();
		arrayList = new ArrayList<>();
		m_bTAGSMode = false;
		m_isTAGSModeOn = false;
		m_bRANTAGSEnable = false;
	}

	/**
	 * Handles three actions: attach requests permission, detach tears down the USB task and shows
	 * the lost dialog, and the permission result either restarts setup or reports the denial.
	 */
	BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)){
				Log.d("SpectrumControl","USB DEVICE ATTACHED");

				isUSBTMCConnected = true;

				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// The answer arrives later as the "com.android.example.USB_PERMISSION" broadcast
				// handled below.
				mUsbManager.requestPermission(device, mPermissionIntent);
				isRetrying = true;

			}else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				Log.d("SpectrumControl", "USB DEVICE DETACHED");
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// A detach intent that carries no device changes nothing.
				if (device != null) {
					isConnected = false;

					isUSBTMCPermission = false;
					isUSBTMCConnected = false;
					isRetrying = false;

					// If deviceTask or the dialog is null, the exception skips the rest of this
					// block and is swallowed, so the alarm switch-off and the lost dialog below
					// still run.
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
			}else if("com.android.example.USB_PERMISSION".equals(action)) {
				// Locks on the anonymous receiver object, not on the activity.
				synchronized (this) {

					isRetrying = true;

					try {
						// The lost dialog may not exist yet; the resulting exception is caught,
						// and the permission result is still handled.
						if (USBDeviceConnectLostDialog.isShowing()) {
							USBDeviceConnectLostDialog.dismiss();
						}
					} catch(Exception e){
						e.getStackTrace();
					}

					Log.d("SpectrumControl","# permission result. isRetrying = " + isRetrying);

					UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// With permission granted but no device in the intent, only isRetrying
					// changes.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {
							Log.d("SpectrumControl", "permission OK. " + device );
							isUSBTMCPermission = true;

							try {
								if(USBDeviceConnectProgressDialog.isShowing()){
									USBDeviceConnectProgressDialog.dismiss();
								}
								if(USBDeviceConnectLostDialog.isShowing()){
									USBDeviceConnectLostDialog.dismiss();
								}
							}catch(Exception e){
								Log.e("SpectrumControl",e.toString());
							}

							Log.d("SpectrumControl","usb permission granted and connect");
							// A granted permission goes straight into a new setup request for the
							// device.
							request_SpectrumSetup();
						}
					} else {
						isUSBTMCPermission = false;

						try {
							if(USBDeviceConnectProgressDialog.isShowing()){
								USBDeviceConnectProgressDialog.dismiss();
							}
						}catch(Exception e){
							Log.e("SpectrumControl",e.toString());
						}
						Toast.makeText(mContext,"Permission denied for USB device",Toast.LENGTH_SHORT).show();
						Log.d("SpectrumControl", "permission denied for device " + device);
					}
				}
			}
		}
	};

	/**
	 * Message 0 resets the collected reply list before a new batch; message 1 starts deviceTask
	 * only when isConnected is already true, and logs any exception.
	 */
	Handler mHandler_tmcTask = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            Spectrum5GParser spectrum5GManager;

            switch(msg.what){

                case 0:

                    // For CA5G both firmware check outcomes give the same batch size of 20.
                    if( mTargetType.equals("CA5G"))
                    {
                        if( EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer) )
                        {
                            m_nTotalCnt = 20;
                        }
                        else
                        {
                            m_nTotalCnt = 20;
                        }
                    }
                    spectrum5GManager = new Spectrum5GParser();
                    mSpectrumSpec.clear();
                    break;
                case 1:
                    try {
                        Log.d("SpectrumControl","# ConnectDevice");

                        if(isConnected) {
                            Log.d("SpectrumControl","# Connected OK - deviceTask.start()");
                            deviceTask.start();
                        }

                    }
                    catch( Exception e ) {
                        Log.e("USBTMC", e.toString());
                    }
                    break;
            }
        }
    };

	/**
	 * On TIME_OUT with no connection and the connect progress dialog still showing, it dismisses
	 * the dialog, then either retries or reports failure (Wi‑Fi only).
	 */
	Handler mHandler_deviceCheckProgressDialog = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == TIME_OUT) {
                if(!isConnected){
                	if(DeviceConnectProgressDialog.isShowing()){
	                	DeviceConnectProgressDialog.dismiss();
	                	if(mConType.equals("wifi")) {
                            // A retryCnt of 3, the value before any retry, falls through to the
                            // failure toast and lost dialog. Only 0..2 posts an automatic retry,
                            // which decrements the count further, so it stops once the count goes
                            // below 0.
                            if (retryCnt != 3 && retryCnt >= 0) {
                                mHandler_showConlost.sendEmptyMessage(1);
                            } 
                            else {
                                Toast.makeText(mContext, R.string.mapsactivity_dialog_devInit_fail_detail, Toast.LENGTH_SHORT).show();
                                showConnectionLostDialog();
                            }
                        }
                	}
                }
            } 
        }
    };

	private Runnable closeDialog = new Runnable() {
		@Override
		public void run() {
			// Fails if mSSBAutoSearchDialog has not been created before this runs.
			mSSBAutoSearchDialog.dismiss();
		}
	};

	/**
	 * When run, closes the setup progress dialog, marks setup done and starts deviceTask; both the
	 * dialog and deviceTask must already exist.
	 */
	private Runnable updateResults = new Runnable() {
		@Override
		public void run() {
			spectrumSetupDialog.dismiss();
			isSetupComplete = true;
			Log.d("SpectrumControl", "#tmc updateResults done");
			deviceTask.start();
		}
	};

    Handler scpiHandler = new Handler(Looper.getMainLooper()) {

		@Override
        public void handleMessage(Message inputMessage) {
			// Grouping is off so that a frequency in Hz formats as plain digits, e.g. "3500500000"
			// with no separators.
			NumberFormat f = NumberFormat.getInstance();
			f.setGroupingUsed(false);
            Spectrum5GParser spectrum5GManager ;

            // Recomputed on every message, before the switch.
            if( mTargetType.equals("CA5G"))
            {
                if( EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer) )
                {
                    m_nTotalCnt = 20;
                }
                else
                {
                    m_nTotalCnt = 20;
                }
            }
            Log.d("SpectrumControl", "MAIN> Handler msg = "+inputMessage.what);
        	switch (inputMessage.what) {
                case 0:
                    // Message 0 means the socket link is up; it takes effect only for socket
                    // targets.
                    if( mTargetType.equals("CA5G") || mTargetType.equals("ONA"))
                    {
                        isConnected = true;
                        if( !isSetupComplete ) {
                            sendSpectrumSetup();
                            isSetupComplete = true;
                        }
                        // Runs on every connect, unlike the setup send guarded above.
                        sendServerSocketInformation();

                        retryCnt = 3;
                        if(DeviceConnectProgressDialog.isShowing()) {
                            DeviceConnectProgressDialog.dismiss();
                        }
                        // The old timer is cancelled first so that only one chart timer runs at a
                        // time.
                        if( timer != null ) { timer.cancel();; timer = null; }
                        timer = new Timer();
                        // First tick after 10 ms, then every 120 ms on the Timer thread; each tick
                        // only posts a message, so chart drawing happens on chartHandler's looper.
                        timer.schedule(new TimerTask() { public void run() {
                            chartHandler.sendMessage(chartHandler.obtainMessage());

                            watchdog_cnt++;
                            // 101 ticks at 120 ms is about 12.1 s of chart refreshes before the
                            // timer stops itself.
                            if(watchdog_cnt > 100) {

                                try {
                                    timer.cancel();
                                }catch(Exception e) {
                                    e.printStackTrace();
                                }

                            }		} }, 10, CHART_INTERVAL_120);
                    } 
                    Log.d("SpectrumControl","CA5G Mapsactivity callback.onConnected(host)");
                    break;
	        	case 3:
					// Message 3 carries one reply string from the instrument.
					String scpimsg = (String) inputMessage.obj;

					Log.d("SpectrumControl","scpiHandler received spec: "+inputMessage.what+" / "+m_nSendMsgType+" / "+ssocket5G.getMessageType()+" / "+scpimsg);

					if( m_nSendMsgType == 1 )	// center frequency
					{
						try {
							double fVal = Double.parseDouble(scpimsg);
							// The reply is in MHz and stored in Hz, e.g. "3500.5" → 3500500000.0 →
							// "3500500000"; a non-numeric reply is logged and m_specData is left
							// as it was.
							double fVal1 = (fVal * 1000000.0);
							String strTmp = f.format(fVal1);
							m_specData.setLiCenterFreq(strTmp);
							updateChart5G( m_specData );
						}catch(Exception e){
							Log.e("SpectrumControl",e.getMessage());
						}
					}
					else if( m_nSendMsgType == 5 )	// ref level
					{
						Log.d("SpectrumControl","scpiHandler received(ref level): "+scpimsg);
						scpimsg = (String) inputMessage.obj;
						m_specData.setfRefLevel(scpimsg);
						updateChart5G( m_specData );
					}
					else if( m_nSendMsgType == 23 ) // span gate time
					{
						Log.d("SpectrumControl","scpiHandler received(span gate): "+scpimsg);
						scpimsg = (String) inputMessage.obj;
						m_specData.setLiSpanGate(scpimsg);
					}

					// This chain runs after the m_nSendMsgType checks in every case, so a
					// single-setting reply whose socket message type is not one of the codes below
					// is also added to the batch.
					if( ssocket5G.getMessageType() == -106 )
					{
						Log.d("SpectrumControl","scpiHandler received(ssb autosearch): "+scpimsg);
						// "Start" marks the SSB auto search as running; any other text ends it and
						// posts code 1 to tagsAutoSearchHandler.
						if(scpimsg.equals("Start"))
						{
							m_bSSBAutoSearchRunning = true;
						}
						else
						{
							m_bSSBAutoSearchRunning = false;
							Log.d("SpectrumControl", "tags sync ssb auto received value: " + scpimsg);
							tagsAutoSearchHandler.sendEmptyMessage(1);
						}
					}
					else if( ssocket5G.getMessageType() == -105 )
					{
						if(scpimsg.equals("Start"))
						{
							m_bTAGSSearchRunning = true;
						}
						else
						{
							m_bTAGSSearchRunning = false;
							Log.d("SpectrumControl", "tags sync received value: " + scpimsg);
							tagsSearchHandler.sendEmptyMessage(1);
						}
					}
					else if( ssocket5G.getMessageType() == -96 )
					{
						if(scpimsg.equals("Start"))
						{
							m_bTAGSSearchRunning = true;
						}
						else
						{
							m_bTAGSSearchRunning = false;
							Log.d("SpectrumControl", "tags sync lte search received value: " + scpimsg);
							tagsSearchHandler.sendEmptyMessage(3);
						}
					}
					else if( ssocket5G.getMessageType() == -104 )
					{
						// A reply of "1" is ignored; any other text posts code 2 to
						// tagsAutoSearchHandler.
						if(scpimsg.equals("1"))
						{
						}
						else
						{
							Log.d("SpectrumControl", "tags sync ssb search received value: "+scpimsg);
							tagsAutoSearchHandler.sendEmptyMessage(2);
						}
					}
					else if( ssocket5G.getMessageType() == -103 )
					{
						// "1" marks all five NR TDD items and SiB1 as updated; any other reply
						// clears them and posts code 2 to tagsSearchHandler.
						if( scpimsg.equals("1"))
						{
							for(int i = 0; i < 5; i++)
							{
								m_bTAGS_NR_TDDUpdate[i] = true;
							}
							m_bSiB1UpdateStatus = true;
						}
						else
						{
							for(int i = 0; i < 5; i++)
							{
								m_bTAGS_NR_TDDUpdate[i] = false;
							}
							m_bSiB1UpdateStatus = false;
							Log.d("SpectrumControl", "scpiHandler received: search status message send = "+scpimsg);
							tagsSearchHandler.sendEmptyMessage(2);
						}
					}
					else if( ssocket5G.getMessageType() == -95 )
					{
						// Same as the NR case but for the three LTE items, posting code 4.
						if( scpimsg.equals("1"))
						{
							for(int i = 0; i < 3; i++)
							{
								m_BTAGS_LTE_TDDUpdate[i] = true;
							}
							m_bSiB1UpdateStatus = true;
						}
						else
						{
							for(int i = 0; i < 3; i++)
							{
								m_BTAGS_LTE_TDDUpdate[i] = false;
							}
							m_bSiB1UpdateStatus = false;
							Log.d("SpectrumControl", "scpiHandler received: lte search status message send = "+scpimsg);
							tagsSearchHandler.sendEmptyMessage(4);
						}
					}
					else if( ssocket5G.getMessageType() == -94 )
					{
						Log.d("SpectrumControl", "scpiHandler received: sync message = "+scpimsg+" / "+scpimsg.length());
						// Stored before posting, because syncStatusHandler reads this field rather
						// than the message.
						mTAGSSyncStatus = scpimsg;
						if( scpimsg.equals("1"))
						{
							syncStatusHandler.sendEmptyMessage(1);
						}
						else
						{
							tagsSearchHandler.sendEmptyMessage(0);
						}
					}
					else
					{
						// Any other reply is the next item of a settings batch.
						try{
							receivedCmd[m_nSendCnt] = scpimsg;
							mSpectrumSpec.add(scpimsg);
							if( mTargetType.equals("CA5G"))
							{
								Log.d("SpectrumControl","scpiHandler "+scpicmd5G[m_nSendCnt]+" = "+scpimsg+" / "+m_nSendCnt+" / "+ m_nTotalCnt );
								if( EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer) )
								{
									m_nTotalCnt = 20;
								}
								else
								{
									m_nTotalCnt = 20;
								}
							}

							if( mTargetType.equals("ONA"))
							{
								Log.d("SpectrumControl","scpiHandler "+scpicmdONA[m_nSendCnt]+" = "+scpimsg+" / "+m_nSendCnt+" / "+ m_nTotalCnt );
								m_nTotalCnt = 20;
							}
							// With m_nTotalCnt 20, the 20th reply (m_nSendCnt 19) triggers
							// parsing, and the counter returns to 0. An exception leaves
							// m_nSendCnt unchanged, so the next reply reuses that position.
							if( m_nSendCnt == (m_nTotalCnt-1))
							{
								Log.d("SpectrumControl","scpiHandler parsing done = "+m_nSendCnt+" / "+ m_nTotalCnt );
								spectrum5GManager = new Spectrum5GParser();
								m_specData = spectrum5GManager.parsing(mSpectrumSpec);
								updateChart5G( m_specData );
								m_nSendCnt = 0;
							}
							else
							{
								m_nSendCnt++;
							}
						}
						catch( Exception e )
						{
							Log.e("SpectrumControl","scpiHandler 5g parser exception = "+e.getMessage() );
						}
					}

					break;

	        	case 9:
	        		
	        		// Message 9 is only logged.
	        		Log.d("SpectrumControl","scpiHandler received query: "+inputMessage.what+" / "+inputMessage.obj+" / ");
	        		break;

				case 10:
					// Message 10 tears down the link and starts a fresh connection. ssocket5G must
					// be non-null here, because it is closed without a check.
					Log.d("SpectrumControl","scpihandler socket reconnect = ");
					isConnected = false;
					isSetupComplete = false;

					// The chart timer is stopped so that no refreshes are posted while the sockets
					// are being rebuilt.
					if(timer != null) timer.cancel();
					timer = null;

					if(m_sockserver5G != null) {
						m_sockserver5G.setConnected(false);
						m_sockserver5G.closeSocket();
						m_sockserver5G = null;
					}

					ssocket5G.setConnected(false);
					ssocket5G.closeSocket();
					ssocket5G = null;

					try{
						// Blocks the main thread for 10 ms between closing the sockets and
						// requesting new data.
						Thread.sleep(10);
					}catch(Exception e){
						Log.d("SpectrumControl",e.getMessage());
					}

					request_SpectrumData();
					refreshMeasureMode();
					break;
            }
        }
    };
    
	/**
	 * Message 0 shows the not-responding dialog, 1 runs an automatic retry, and 2 shows the USB
	 * lost dialog.
	 */
	Handler mHandler_showConlost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what){

			    case 0:

			        try {
						DeviceNotResponseDialog = new AlertDialog.Builder(mContext, 5)
								.setTitle(R.string.mapsactivity_dialog_devNotRes_title)
								.setCancelable(false)
								.setMessage(R.string.mapsactivity_dialog_devNotRes_detail)
								.setPositiveButton(R.string.mapsactivity_dialog_devNotRes_Yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // CLEAR_TOP returns to an existing main screen instance,
                                        // removing the activities above it.
                                        Intent i = new Intent(SpectrumControl.this, EagleEyeMain_Rev.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                    }
							    }).setNeutralButton(R.string.mapsactivity_dialog_devNotRes_Retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Retry closes and drops both sockets for Wi‑Fi socket
                                        // targets so that request_SpectrumSetup starts on fresh
                                        // connections.
                                        if( mTargetType.equals("CA5G") || mTargetType.equals("ONA"))
                                        {
                                            if ( mConType.equals("wifi") ) {
                                                if(ssocket5G!=null){
                                                    ssocket5G.setConnected(false);
                                                    ssocket5G.closeSocket();
                                                    ssocket5G = null;
                                                }
                                                if(m_sockserver5G!=null) {
                                                    m_sockserver5G.setConnected(false);
                                                    m_sockserver5G.closeSocket();
                                                    m_sockserver5G = null;
                                                }
                                            }
                                        }
                                        request_SpectrumSetup();
                                    }
                                }).setNegativeButton(R.string.mapsactivity_dialog_devNotRes_No, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                }).show();
                    }catch(Exception e){
			            Log.e("SpectrumControl",e.toString());
                    }
			        break;

                case 1:

                    Toast.makeText(SpectrumControl.this,getResources().getString(R.string.mapsactivity_dialog_devNotRes_reconnect),Toast.LENGTH_LONG).show();
                    // Decrementing before the request moves the count into the 0..2 range that the
                    // timeout handler treats as retrying.
                    retryCnt--;
                    request_SpectrumSetup();
                    break;

				case 2:
					try {
						// Any progress or lost dialog already showing is closed first, so at most
						// one lost dialog stays on screen.
						if(DeviceConnectProgressDialog!=null && DeviceConnectProgressDialog.isShowing()) {
							DeviceConnectProgressDialog.dismiss();
						}
						if(USBDeviceConnectLostDialog!=null && USBDeviceConnectLostDialog.isShowing()) {
							USBDeviceConnectLostDialog.dismiss();
						}
					} catch (Exception e){
						e.getStackTrace();
					}

					USBDeviceConnectLostDialog = new AlertDialog.Builder(mContext, 5)
							.setTitle(R.string.mapsactivity_dialog_devNotRes_title)
							.setCancelable(false)
							.setMessage(R.string.mapsactivity_dialog_devNotRes_reconnect)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Clearing isConnected before the USB data request makes the
									// new session's connect path run from scratch.
									isConnected = false;
									request_SpectrumData_tmc();
								}
							}).show();
					break;
			}
        }
    };
    
    
    
	/**
	 * Holds the activity weakly and, on code 1, passes the enclosing instance's mTAGSSyncStatus to
	 * updateSyncStatus; other codes are ignored.
	 */
	class TAGSSyncStatusHandler extends Handler {

		private final WeakReference<SpectrumControl> mActivity;

		TAGSSyncStatusHandler(SpectrumControl activity) {
			mActivity = new WeakReference<SpectrumControl>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					SpectrumControl activity = mActivity.get();
					if (activity != null) {
						activity.updateSyncStatus(mTAGSSyncStatus);
					}
					break;
			}
		}
	}

	private boolean m_bSSBAutoSearchPressed = false;
	private boolean m_bSSBAutoSearchStopPressed = false;
	private boolean m_bTAGSSearchPressed = false;
	private boolean m_bTAGSSearchStopPressed = false;
	/**
	 * Set while the instrument reports an SSB auto search as started, and cleared when any other
	 * reply ends it.
	 */
	private boolean m_bSSBAutoSearchRunning = false;
	/**
	 * Shared by the NR and LTE searches (-105 and -96); whichever reply arrives last decides the
	 * value.
	 */
	private boolean m_bTAGSSearchRunning = false;
	private boolean m_bSiB1UpdateStatus = true;
	/**
	 * All five entries are set or cleared together by the -103 reply.
	 */
	private boolean[] m_bTAGS_NR_TDDUpdate = new boolean[5];
	/**
	 * All three entries are set or cleared together by the -95 reply.
	 */
	private boolean[] m_BTAGS_LTE_TDDUpdate = new boolean[3];
	private int mTAGS_TechNo = 0;
	private String mTAGSMode = "";
	private String mTAGS_Technology = "";
	private String mTAGS_Span = "";
	private String mTAGS_SSBPeriodicity = "10";
	private String mTAGS_SSBFrequency = "";
	private String mTAGS_GSCN = "";
	private String mTAGS_DownlinkSlot = "0";
	private String mTAGS_UplinkSlot = "0";
	private String mTAGS_DownlinkSymbol = "0";
	private String mTAGS_UplinkSymbol = "0";
	private String mTAGS_PCIMode = "Manual";
	private String mTAGS_PCI = "";
	private String mTAGS_SlotNo = "0";
	private String mTAGS_StartSymbolNo = "1";
	private String mTAGS_SymbolWidth = "1";
	private String mTAGS_Pattern2Slot = "0";
	private String mTAGS_LTESubFrame = "1";
	private String mTAGS_LTESpecialSubFrame = "1";
	private String mTAGS_LTEBandwidth = "";
	private String mTAGS_SyncStatus = "";
	private int m_nSSBAutoSearchCount = 0;
	private int m_nSiB1SearchCount = 0;
	private int m_nMiB1SearchCount = 0;
	private String mRANTAGSMode = "";
	ArrayList tags_arrayList = new ArrayList<>();
	/**
	 * Last reply received for message type -94.
	 */
	private String mTAGSSyncStatus = "";
	/**
	 * Declared after mTAGSSyncStatus; field initializers run in order, so the handler is created
	 * once the activity's fields above are set.
	 */
	private final TAGSSyncStatusHandler syncStatusHandler = new TAGSSyncStatusHandler(this);

}
