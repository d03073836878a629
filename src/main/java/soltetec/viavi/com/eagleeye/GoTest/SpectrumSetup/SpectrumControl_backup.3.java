/*
 * Drives a spectrum-control screen that reaches a test instrument either over sockets (CA5G and
 * ONA targets) or over USB TMC, collects its spectrum settings and refreshes a chart. scpiHandler
 * receives socket events on the main looper. Message 0 marks the link up, sends setup once and
 * starts a periodic chart timer. Message 3 carries one query reply, routed either to a single
 * setting or into an ordered list that is parsed into m_specData once the expected count arrives.
 * Message 10 tears both sockets down and asks for data again, while timeout and connection-lost
 * handlers retry through retryCnt or show dialogs. USB attach, detach and permission broadcasts
 * feed the same setup request through mUsbReceiver.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;
import android.app.Activity;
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

public class SpectrumControl_backup extends Activity {
	/**
	 * Only "CA5G" and "ONA" take the socket paths in scpiHandler case 0 and in the retry button,
	 * so with the default "CA4G" a connect message just logs.
	 */
	private String mTargetType="CA4G";
    private SocketClient5G ssocket5G = null;
	private SocketServerService m_sockserver5G=null;
	private boolean isSetupComplete = false;
	SpectrumSetupData m_specData = new SpectrumSetupData();
	private ArrayList<String> mSpectrumSpec = new ArrayList<String>();
	/**
	 * Routes each reply in scpiHandler case 3: 1 sets the center frequency, 5 the reference level,
	 * 23 the span gate, and any other value feeds the ordered query collection.
	 */
	private int m_nSendMsgType = 0;

	private static PendingIntent mPermissionIntent;
	private boolean isMarkerSetMode = false;
	/**
	 * Only the "wifi" value lets a connect timeout retry or show the lost dialog, and lets Retry
	 * close the sockets first.
	 */
	private String mConType="wifi";
	private DeviceTask deviceTask=null;
	private boolean isUSBTMCPermission=true;
	private boolean isUSBTMCConnected=true;
	private AlertDialog USBDeviceConnectLostDialog=null;
	private boolean isRetrying=false;

	boolean isTestStart = false;
	Timer testTimer = null;
	private String strCmd=null;
	private Handler handler = new Handler();
	private String mCA5GVer="";
	private ProgressDialog USBDeviceConnectProgressDialog;
	private String mRoot="", mPath="", mLoadFilename="";


	private ProgressDialog spectrumSetupDialog;
	private Timer timer;
	/**
	 * Acts only on TIME_OUT while still unconnected with the connect dialog showing. With retryCnt
	 * at 3 or below zero it gives up and shows the lost dialog. Otherwise it posts message 1,
	 * which lowers retryCnt and requests setup again; with retryCnt at 1, one retry drops it to 0,
	 * and the next timeout goes to -1.
	 */
	Handler mHandler_deviceCheckProgressDialog = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg){
			if(msg.what == TIME_OUT){
				if(isConnected == false && DeviceConnectProgressDialog.isShowing()){
					DeviceConnectProgressDialog.dismiss();
					if(mConType.equals("wifi")){
						if(retryCnt == 3 || retryCnt <0){
							Toast.makeText(mContext , R.string.mapsactivity_dialog_devInit_fail_detail, Toast.LENGTH_SHORT).show();
							showConnectionLostDialog();
						}else{
							mHandler_showConlost.sendEmptyMessage(1);
						}
					}
				}
			}
		}
	};
	private Runnable closeDialog = new Runnable(){
		@Override
		public void run(){
			mWaitDailog.dismiss();
		}
	};

	/**
	 * Expects spectrumSetupDialog and deviceTask to exist before it is posted, since it
	 * dereferences both without checks.
	 */
	private Runnable updateResults = new Runnable () {
		@Override
		public void run() {
			spectrumSetupDialog.dismiss();
			isSetupComplete = true;
			deviceTask.start();
		}
	};

	Handler scpiHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message inputMessage) {
			// Grouping is turned off so a frequency such as 3500000000 formats without locale
			// separators before being stored as a string.
			NumberFormat f = NumberFormat.getInstance();
            f.setGroupingUsed(false);
			// The expected reply count is recomputed on every message: 19 when
			// checkCA5GFirmwareVer accepts mCA5GVer, otherwise 20.
			if(mTargetType.equals("CA5G")) {
				if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer))
					m_nTotalCnt = 19;
				else
					m_nTotalCnt = 20;
			}
			Log.d("SpectrumControl", "MAIN> Handler msg = "+inputMessage.what);
			int ncmd_sc=inputMessage.what;
			switch(ncmd_sc) {
				// Clears isConnected and isSetupComplete so the next connect message resends the
				// setup, stops the chart timer and closes both sockets before asking for data
				// again.
				case 10:
					Log.d("SpectrumControl", "scpihandler socket reconnect = ");
					isConnected = false;
					isSetupComplete = false;

					if(timer != null){
						timer.cancel();	//stop timer
					}
					timer = null;

					if(m_sockserver5G != null){
						m_sockserver5G.setConnected(false);
						m_sockserver5G.closeSocket();
						m_sockserver5G = null;
					}

					if(ssocket5G != null){
						ssocket5G.setConnected(false);
						ssocket5G.closeSocket();
						ssocket5G = null;
					}

					// Blocks the main looper for 10 ms between closing the sockets and the new
					// request.
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						Log.d("SpectrumControl", e.getMessage());
					}

					request_SpectrumData();
					break;
				case 9:
					Log.d("SpectrumControl", "scpiHandler received : "+ncmd_sc + " / "+inputMessage.obj);

					break;
				case 3:
					String scpimsg = (String) inputMessage.obj;
					Log.d("SpectrumControl", "scpiHandler received : "+ncmd_sc + " / "+scpimsg);
					if(m_nSendMsgType  == 1) {
						// The reply is scaled by 1,000,000 before storing, so a reply of "3500"
						// becomes "3500000000".
						double fVal = Double.parseDouble(scpimsg)*1000000;
						String strTmp = f.format(fVal);
						m_specData.setLiCenterFreq(strTmp);
						updateChart5G(m_specData);
					}
					else if(m_nSendMsgType == 5) {
						Log.d("SpectrumControl", "scpiHandler received(ref level) : "+scpimsg);
						scpimsg = (String) inputMessage.obj;
						m_specData.setfRefLevel(scpimsg);
						updateChart5G(m_specData);
					}
					else if(m_nSendMsgType == 23) {
						Log.d("SpectrumControl", "scpiHandler received(span gate) : "+scpimsg);
						scpimsg = (String) inputMessage.obj;
						m_specData.setLiSpanGate(scpimsg);
					}
					else {
						// Each reply goes into receivedCmd at index m_nSendCnt and is appended to
						// mSpectrumSpec. With 20 expected, replies at counts 0 to 18 only advance
						// the count, and the 20th, at count 19, is parsed and resets it to 0. An
						// exception is logged and leaves m_nSendCnt as it was.
						try {
							receivedCmd[m_nSendCnt] = scpimsg;
							mSpectrumSpec.add(scpimsg);
							Log.d("SpectrumControl", "scpiHandler "+scpicmd5G[m_nSendCnt]+" = "+scpimsg+" / "+m_nSendCnt+" / "+m_nTotalCnt);
							if(mTargetType.equals("CA5G")) {
								if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer))
									m_nTotalCnt = 19;
								else
									m_nTotalCnt = 20;
							}
							// ONA always expects 19 replies, whatever the firmware check decided
							// above.
							if(mTargetType.equals("ONA"))
								m_nTotalCnt = 19;
							if(m_nSendCnt == m_nTotalCnt-1) {
								Log.d("SpectrumControl", "scpiHandler parsing done = " + m_nSendCnt+" / "+m_nTotalCnt);
								Spectrum5GParser spectrum5GParser = new Spectrum5GParser();
								m_specData = spectrum5GParser.parsing(mSpectrumSpec);
								updateChart5G(m_specData);

								m_nSendCnt = 0;
							} else
								m_nSendCnt++;

						} catch(Exception e) {
							Log.e("SpectrumControl", "scpiHandler 5g parser exception = "+e.getMessage());
						}
					}
					break;
				case 0:
					if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
						isConnected = true;
						// Setup is sent once per connection; only case 10 clears the flag again.
						if(!isSetupComplete) {
							sendSpectrumSetup();
							isSetupComplete = true;
						}
						sendServerSocketInformation();

						// A successful connect restores the full retry budget used by the timeout
						// handler.
						retryCnt = 3;
						if(DeviceConnectProgressDialog.isShowing())
							DeviceConnectProgressDialog.dismiss();

						// The old timer is cancelled first so that only one refresh timer posts to
						// chartHandler.
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						watchdog_cnt = 0;
						timer = new Timer();
						// Runs on the Timer thread and posts a chart message every 120 ms after a
						// 10 ms delay. Unless watchdog_cnt is reset, the tick that takes it past
						// 100 cancels the timer, about 12 s after connecting.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								chartHandler.sendMessage(chartHandler.obtainMessage());
								watchdog_cnt++;
								if (watchdog_cnt > 100) {
									try {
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
			}
		}
	};
	/**
	 * What 0 builds the not-responding dialog, 1 shows a reconnect toast and retries, and 2
	 * replaces any open connect or lost dialog with a USB reconnect notice.
	 */
	Handler mHandler_showConlost = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					try {
						DeviceNotResponseDialog = new AlertDialog.Builder(mContext , AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
								.setTitle(R.string.mapsactivity_dialog_devNotRes_title)
								.setCancelable(false)
								.setMessage(R.string.mapsactivity_dialog_devNotRes_detail)
								.setPositiveButton(R.string.mapsactivity_dialog_devNotRes_Yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent i = new Intent(SpectrumControl_backup.this, EagleEyeMain_Rev.class);
										// CLEAR_TOP removes the activities above an existing main
										// screen instead of stacking a new one.
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
									}
								})
								.setNeutralButton(R.string.mapsactivity_dialog_devNotRes_Retry, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Both sockets are closed and nulled before the new setup
										// request, so it does not reuse a stale connection.
										if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
											if(mConType.equals("wifi")) {
												if (ssocket5G != null) {
													ssocket5G.setConnected(false);
													ssocket5G.closeSocket();
													ssocket5G = null;
												}
												if (m_sockserver5G != null) {
													m_sockserver5G.setConnected(false);
													m_sockserver5G.closeSocket();
													m_sockserver5G = null;
												}
											}
										}
										request_SpectrumSetup();
									}
								})
								.setNegativeButton(R.string.mapsactivity_dialog_devNotRes_No, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {}
								})
								.show();
					} catch (Exception e) {
						Log.e("SpectrumControl", e.toString());
					}
					break;
				case 1:
					Toast.makeText(SpectrumControl_backup.this, getResources().getString(R.string.mapsactivity_dialog_devNotRes_reconnect) ,Toast.LENGTH_LONG).show();
					// Each retry spends one unit of the budget that the timeout handler checks.
					retryCnt--;
					request_SpectrumSetup();
					break;
				case 2:
					// Dismiss failures are ignored, so a dialog that was never created does not
					// stop the new one from showing.
					try {
						if (DeviceConnectProgressDialog != null && DeviceConnectProgressDialog.isShowing())
							DeviceConnectProgressDialog.dismiss();
						if (USBDeviceConnectLostDialog != null && USBDeviceConnectLostDialog.isShowing())
							USBDeviceConnectLostDialog.dismiss();
					} catch (Exception e) {
						e.getStackTrace();
					}
					USBDeviceConnectLostDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle(R.string.mapsactivity_dialog_devNotRes_title)
							.setCancelable(false)
							.setMessage(R.string.mapsactivity_dialog_devNotRes_reconnect)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Pressing OK only marks the link down and starts no
									// reconnect.
									isConnected = false;
								}
							})
							.show();
					break;
			}
		}
	};


	/**
	 * m_nTotalCnt is the number of ordered replies expected, and m_nSendCnt is the slot for the
	 * next one. receivedCmd holds 22 slots, one more than the 21 queries.
	 */
	private int m_nTotalCnt=20;
	private int m_nSendCnt=0;
	private String receivedCmd[] = new String[22];


	// SCPI queries whose replies are collected in order into receivedCmd / mSpectrumSpec
	private String scpicmd5G[] = new String[]{"INTERference:FREQuency:CENTer", "INTERference:FREQuency:STARt", "INTERference:FREQuency:STOP",
			"INTERference:FREQuency:SPAN", "INTERference:AMPlitude:REFerence", "INTERference:AMPlitude:SCALe",
			"INTERference:AMPlitude:PREAmp:FIRSt", "INTERference:AMPlitude:EXTernal", "INTERference:AMPlitude:EXTernal:MODE",
			"INTERference:RBW", "INTERference:RBW:MODE", "INTERference:VBW", "INTERference:VBW:MODE",
			"INTERference:VBW:RBW", "INTERference:AVERage", "INTERference:SWEEp:TYPE", "INTERference:SWEEp:HOLD",
			"SPECtrum:GATEd:SWEEp:MEASure:SELect", "INTERference:AMPlitude:ATTenuation", "INTERference:AMPlitude:PREAmp:SECond",
			"INTERference:AMPlitude:MODE"
	};
	final Context mContext = this;
	private boolean mTDD_isGatedSweepOn = false;
	private boolean mTDD_isGatedSweepMode = false;

	private ProgressDialog mWaitDailog;
	private ProgressDialog DeviceConnectProgressDialog;
	/**
	 * Message code that mHandler_deviceCheckProgressDialog treats as a connect timeout.
	 */
	public static int TIME_OUT=1001;



	private boolean ca5g_6Goption=false;
	private String m_bGSSLicense = "";
	ArrayBlockingQueue<Trace> q_TraceDataQ = null;
	Trace tracedata_forMarker = null;



	public int selectedMarker = 0;
	public boolean isselectedMarker = false;
	public int keypayCallViewno = 2;
	public int keypayType = 0;
	public String keypadTitle = "";
	public boolean keypayisFirstShow = true;
	public boolean isEnterPressed = false;

	public int activeMarkerCnt = 0;
	public int activeMarkerNo = 0;
	/**
	 * Marker state arrays are indexed by marker slot, six slots each.
	 */
	public boolean[] isMarkerEnable = new boolean[6];
	public boolean[] isMarkerActive = new boolean[6];
	public boolean[] isMarkerAlwaysPeak = new boolean[6];
	public int[] isMarkerPosition = new int[6];
	public int[] isMarkerOnGraph = new int[6];

	private ChartService_spectrum_control mService;
	public int mBWValue =0;

	public int priv_marker=0;
	public int up_marker=0;
	public int down_marker=0;
	private int btn_info_mode = 0;
	RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];
	TextView[] tv_specCtl_info_marker = new TextView[6];
	ImageView[] iv_keypad = new ImageView[10];

	RelativeLayout[] rl_marker_m = new RelativeLayout[6];
	TextView[] tv_marker_m = new TextView[6];
	TextView[] tv_marker_m_t = new TextView[6];




	/**
	 * Counts chart timer ticks since the last connect; the timer task stops itself once the count
	 * passes 100.
	 */
	private int watchdog_cnt = 0;
	private final int CHART_INTERVAL = 150; //ms
	private final int CHART_INTERVAL_120 = 120; //ms
	private AlertDialog DeviceNotResponseDialog = null;
	boolean isConnected = false;
	boolean callSpecCtrl = false;
	/**
	 * Starts at 3 and is reset to 3 on each connect; message 1 of mHandler_showConlost lowers it.
	 */
	private int retryCnt=3;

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
	private String mTDD_GateLength = "0.7";
	private String mTDD_GatePeriod = "10";
	private boolean mTDD_StdManual = false;
	private boolean mTDD_isGPSLock = false;
	private boolean mTDD_SeqPopEnabled = true;
	private int mGateDelay = 0;
	private int mGateLength = 0;

	private int mTDD_StdSignal = 0;
	private final int TDD_STD_LTE = 0;
	private final int TDD_STD_WIMAX = 1;
	private final int TDD_STD_CUSTOM = 2;
	private final int TDD_STD_5GNR = 3;
	private int mTrackingPos_priv = 250;
	private float mMeasureBW_priv = 100.0f;

	private final TrackingSetTextHandler trackingHandler = new TrackingSetTextHandler(this);
	private final GateDelayTextHandler gatedelayHandler = new GateDelayTextHandler(this);
	private final GateLengthTextHandler gatelengthHandler = new GateLengthTextHandler(this);


	/**
	 * Attach requests USB permission, detach closes deviceTask and shows the lost dialog, and a
	 * granted permission with a device present leads to request_SpectrumSetup.
	 */
	BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
				Log.d("SpectrumControl", "USB DEVICE ATTACHED");
				isUSBTMCConnected = true;
				UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// Relies on the static mPermissionIntent being set before an attach broadcast
				// arrives.
				mUsbManager.requestPermission(device, mPermissionIntent);
				isRetrying = true;

			} else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
				Log.d("SpectrumControl", "USB DEVICE DETACHED");
				UsbDevice device = (UsbDevice) intent
						.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// A detach without a device extra is ignored and leaves all flags unchanged.
				if (device != null) {
					isConnected = false;
					isUSBTMCPermission = false;
					isUSBTMCConnected = false;
					isRetrying = false;
					// If deviceTask is null or close throws, the rest of this block is skipped,
					// but the alarm is still turned off and the lost dialog still shown.
					try {
						deviceTask.close();
						deviceTask = null;
						if(USBDeviceConnectProgressDialog.isShowing())
							USBDeviceConnectProgressDialog.dismiss();
					} catch(Exception e){}

					mService.setAlarmOnOff(false);
					showConnectionLostDialog();
				}
			} else if ("com.android.example.USB_PERMISSION".equals(action)) {
				// Locks on the receiver itself, so permission results are handled one at a time.
				synchronized (this) {
					isRetrying = true;
					try{
						if(USBDeviceConnectLostDialog.isShowing())
							USBDeviceConnectLostDialog.dismiss();
					}catch(Exception e){e.getStackTrace();}
					Log.d("SpectrumControl", "# permission result. isRetrying = "+isRetrying);
					UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					// A missing grant extra counts as denied, taking the toast branch.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {
							Log.d("SpectrumControl", "permission OK. " + device);
							isUSBTMCPermission = true;
							try{
								if(USBDeviceConnectProgressDialog.isShowing())
									USBDeviceConnectProgressDialog.dismiss();
								if(USBDeviceConnectLostDialog.isShowing())
									USBDeviceConnectLostDialog.dismiss();
							}catch(Exception e){
								Log.e("SpectrumControl", e.toString());
							}
							Log.d("SpectrumControl", "usb permission granted and connect");
							request_SpectrumSetup();
						}
					}
					else {
						isUSBTMCPermission = false;
						try{
							if(USBDeviceConnectProgressDialog.isShowing())
								USBDeviceConnectProgressDialog.dismiss();
						}catch(Exception e){
							Log.e("SpectrumControl", e.toString());
						}
						Toast.makeText(mContext, "Permission denied for USB device", Toast.LENGTH_SHORT).show();
						Log.d("SpectrumControl", "permission denied for device " + device);
					}
				}
			}
		}
	};

	private final TraceHandler traceHandler = new TraceHandler(this);
	private final ChartHandler chartHandler = new ChartHandler(this);
	private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);
    private final Trace5GHandler trace5GHandler = new Trace5GHandler(this);

	UsbManager mUsbManager;

	private boolean m_bAutoScaledPressed=false;
	private int m_nUpdateCnt=0;
	private int m_nSpecCount=20;
	private boolean m_bAutoPreamp = false;
	private boolean m_bSpectrumClearanceMode = false;

	private String mOperationMode="";

	private String mSetupFilename="";

	private boolean m_bSaveSetupPressed=false;
	private boolean m_bLoadSetupPressed=false;

	ArrayList <FileItem> mFileArray=new ArrayList<FileItem>();

	/**
	 * What 0 refreshes the expected count and empties mSpectrumSpec so the next ordered collection
	 * starts from nothing. What 1 starts deviceTask only when isConnected is already true.
	 */
	Handler mHandler_tmcTask = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 0: {
					if(mTargetType.equals("CA5G")) {
						if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer))
							m_nTotalCnt = 19;
						else
							m_nTotalCnt = 20;
					}

					Spectrum5GParser spectrum5GParser = new Spectrum5GParser();
					mSpectrumSpec.clear();


				}
				break;
				case 1: {
					try {
						Log.d("SpectrumControl", "# ConnectDevice");
						if(isConnected) {
							Log.d("SpectrumControl", "# Connected OK - deviceTask.start()");
							deviceTask.start();
						}
					} catch(Exception e) {
						Log.e("USBTMC", e.toString());
					}
				}
				break;
			}
		}
	};
}
