package soltetec.viavi.com.eagleeye.GoTest;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.BufferedWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.Algorithm.AlgResults;
import soltetec.viavi.com.eagleeye.GoTest.Algorithm.InterferenceFinding;
import soltetec.viavi.com.eagleeye.GoTest.Spectrogram.SpectroSurfaceMini;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.Utils.ScreenCapture;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

import org.achartengine.GraphicalView;

/**
 * Gets fixes through the Play services LocationListener (not the android.location one) and the
 * GoogleApiClient connection callbacks, alongside the LocationManager field below.
 */
public class MapsActivity extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener {
	public static final String				TAG												= "MapsActivity";
	private GoogleApiClient					mGoogleApiClient;
	private LocationRequest					mLocationRequest;
	LocationManager							mLocationManager;
	private boolean							isGPSEnabled;
	private boolean							isNetworkEnabled;
	MockLocationProvider					mock;

	/**
	 * Static fields outlive a single activity instance and are shared by every instance of it.
	 */
	private static PendingIntent mPermissionIntent;
	/**
	 * The PendingIntent for the USB permission request and any filter catching its result must use
	 * this same action string.
	 */
	private static final String ACTION_USB_PERMISSION =
			"com.android.example.USB_PERMISSION";
	private static Handler mHandler;
	private int alg_interval;
	private int alg_gridCount;
	private int alg_gridCount_res;
	private int alg_COMweight;
	private int alg_powerLimit;
	private int alg_grid_extensionRatio;
	private boolean alg_isdebug;
	Location alg_loc_source;
	LatLng alg_source;
	private double alg_sig_lat, alg_sig_lng;
	Location loc_p1;
	Location loc_p2;

	/**
	 * Refers to this activity. It only works as a Context after the framework attaches the base
	 * context, which happens after field initialisers and the constructor run.
	 */
	final Context							mContext										= this;
	private IMap							mMap;

	// Private Chart-related
	
	private Timer							timer;
	/**
	 * A java.util.Timer runs all its tasks on one background thread, so view changes from them
	 * have to go through a handler. A cancelled Timer cannot be scheduled again and must be
	 * replaced with a new one.
	 */
	private Timer							timer_battery;
	private Timer							timer_tagssync;
	private Timer							timer_spec;
	private Timer							timer_minmax;
	private ChartService_spectrum			mService;
	private LinearLayout					mbottomInfoLayout;
	private RelativeLayout					mMainCurveLayout, mMainCurveLayout_rssi;

	private GraphicalView					mView, mView_rssi;
	private ChartService_rssi				mService_rssi;
	private RelativeLayout					mbottomCurveLayout;

	/**
	 * Blank finals: Java requires each to be assigned exactly once in every constructor, and they
	 * cannot change afterwards.
	 */
	private final int CHART_INTERVAL;
	private final int spectroWCont;
	private final int spectroHCont;
	private final int spectroWContL;
	private final int spectroHContL;
	
	private final int CHART_INTERVAL_100;
	private final int CHART_INTERVAL_120;

	public int MAX_Y_VALUE;
	public int MIN_Y_VALUE;
	public int MIN_Y_0_POINT;
	private boolean							isMorebackAnimating;
	public String m_sTrackingFreq;
	public int isMarkerOnGraph;

	boolean sendpRunning, isConnected;
	Trace tra;
	TraceParser traceparser;
	TraceJSONParser traJsonparser;
	/**
	 * Request codes must stay distinct so each result or permission callback can be matched to its
	 * request.
	 */
	private final static int				REQUEST_CODE									= 20000;
	private final static int				REQUEST_PERMISSION_CODE							= 20001;
	private final static int				MANAGE_EXTERNAL_STORAGE_REQUEST_CODE			= 20002;
	/**
	 * Codes 0, 1 and 2; any comparison against them depends on their staying distinct.
	 */
	public static final int					MARKER_ON_CW									= 0;
	public static final int					MARKER_ON_MIN									= 1;
	public static final int					MARKER_ON_MAX									= 2;

	private boolean							isMaincontrolExpanded;
	private boolean							isRunning;
	private boolean							callSpecCtrl;
	private boolean							isMinispectrumFolded;

	private ProgressDialog					spectrumSetupDialog;
	private ProgressDialog 					DeviceConnectProgressDialog;
	private SpectrumSetupTask				setupTask;
	SpectrumSetupData						m_specData;

	private String							devicename;
	private int								screenlock_thres;
	private int								screen_width;
	private int								screen_height;
	
	/*
	 * Mgmt values
	 */
	public static int						LOC_SOURCE_GOOGLEAPI							= 1;
	/**
	 * Codes 1 and 2 tell the two location sources apart. These fields are not final, so any class
	 * can reassign them at run time.
	 */
	public static int						LOC_SOURCE_LOCMNG								= 2;

	public int								mGPSLocationSource;
	private int								mGPSSource;
	private String							mOffMapRoot;
	public static int						TIME_OUT										= 1001;

	/**
	 * Blank finals as well, so the two map type values are fixed per instance once construction
	 * finishes.
	 */
	private final int MAPTYPE_GOOGLEMAP;
	private final int MAPTYPE_OSM;
	
	/**
	 * Colors are #AARRGGBB with alpha first. 0x40 = 64/255 (about 25% opaque) and 0x1A = 26/255
	 * (about 10%) alternate over the first six entries; 0x30 (about 19%) and 0x60 (about 38%)
	 * follow. They are parsed once when the class loads, so a malformed string throws during class
	 * initialisation.
	 */
	private final static int[] ALT_CIRCLE_GRADIENT_COLORS = { Color.parseColor("#400084d3"),
			Color.parseColor("#1A0084d3"), Color.parseColor("#400084d3"), 
			Color.parseColor("#1A0084d3"), Color.parseColor("#400084d3"), 
			Color.parseColor("#1A0084d3"), Color.parseColor("#300000FF"),
			Color.parseColor("#60FF0000") };

	private ArrayList<ArrayList<String>> mTraceSpectroArray_forRewindmode;
	private ArrayList<ArrayList<String>> mTraceSpectroArray;
	private ArrayList<ArrayList<String>> mTmpArray;
	private int mSpectroCnt;
	
	private ArrayList<MarkerOptions> mMarkerArray;
	private ArrayList<Integer> mTraceMarkerIndex;
	private List<Trace> mTraceArray;
	private List<Tracelog> mTraceVertexArray;

	private ArrayList<Double> mMaxTraceData;
	private ArrayList<Integer> spectroDataList;

	/**
	 * Static handlers keep only a weak reference to the activity and forward
	 * their messages to it.
	 */
	static class TraceHandler extends Handler {
		private final WeakReference<MapsActivity>	mActivity;

		/**
		 * The no-argument Handler constructor binds to the looper of the thread creating it, so
		 * handleMessage runs on that thread.
		 */
		TraceHandler(MapsActivity activity) {
			mActivity = new WeakReference<MapsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			MapsActivity activity = mActivity.get();
			// The reference is null once the activity has been collected. A message still queued
			// at that point is dropped without any callback.
			if (activity != null) {
				activity.trace_handleMessage(msg);
			}
		}
	}

	static class Trace5GHandler extends Handler {
		private final WeakReference<MapsActivity>	mActivity;

		Trace5GHandler(MapsActivity activity) {
			mActivity = new WeakReference<MapsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			MapsActivity activity = mActivity.get();
			if (activity != null) {
				activity.trace5G_handleMessage(msg);
			}
		}
	}

	static class SpectrumSetupHandler extends Handler {
		private final WeakReference<MapsActivity>	mActivity;

		SpectrumSetupHandler(MapsActivity activity) {
			mActivity = new WeakReference<MapsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			MapsActivity activity = mActivity.get();
			if (activity != null) {
				activity.spectrum_handleMessage(msg);
			}
		}

	}

	/**
	 * Blank finals. Each handler is created once per activity instance and points back only to
	 * that instance.
	 */
	private final TraceHandler			traceHandler;
	private final ChartHandler			chartHandler;
	private final AlgHandler			algHandler;
	private final SpectrogramHandler    spectroHandler;
	private final ChpBandHandler		chpbandHandler;
	private final Trace5GHandler trace5GHandler;
	private final SpectrumSetupHandler	spectrumsetupHandler;

	Intent								batteryStatus;
	BufferedWriter						bout_spectroLog;



	static class ChartHandler extends Handler {
		private final WeakReference<MapsActivity>	mActivity;

		ChartHandler(MapsActivity activity) {
			mActivity = new WeakReference<MapsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			MapsActivity activity = mActivity.get();
			if (activity != null) {
				// The message itself is not passed on; every message, whatever its what value,
				// triggers the same chart update.
				activity.chart_handleMessage();
			}
		}
	}
	static class AlgHandler extends Handler {
		private final WeakReference<MapsActivity>	mActivity;

		AlgHandler(MapsActivity activity) {
			mActivity = new WeakReference<MapsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			MapsActivity activity = mActivity.get();
			if (activity != null) {
				activity.alg_handleMessage(msg);
			}
		}
	}
	static class SpectrogramHandler extends Handler {
		private final WeakReference<MapsActivity>	mActivity;

		SpectrogramHandler(MapsActivity activity) 
		{
			mActivity = new WeakReference<MapsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {}

		/**
		 * This takes a Trace, not a Message, so it bypasses the message queue.
		 * Spectrogram_handleMessage runs at once on whichever thread makes the call.
		 */
		public void sendMessage(Trace tta) {

			MapsActivity activity = mActivity.get();
			if (activity != null) {
				activity.Spectrogram_handleMessage(tta);
			}
		}
	}
	static class ChpBandHandler extends Handler {
		private final WeakReference<MapsActivity>	mActivity;

		ChpBandHandler(MapsActivity activity) {
			mActivity = new WeakReference<MapsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			MapsActivity activity = mActivity.get();
			if (activity != null) {
				activity.chpband_handleMessage(msg);
			}
		}
	}

	/**
	 * Fixed-capacity queues: once full, offer returns false and put blocks, and take blocks while
	 * a queue is empty.
	 */
	ArrayBlockingQueue<Trace> q_TraceDataQ;
    ArrayBlockingQueue<Trace> q_TraceDataQ_forAVG;
	
	private int mMapType;
	
	private LatLng des_latlng_longtouch;
	private int mGPSNotation;
	private int	mDistance;
	private int mPowerLimit_current;
	private int	mPowerLimit_rssi;
	private int	mPowerLimit_chp;
	private int	mPowerLimit_peak;
	private int mZoomlevel;
	private boolean	isPowerLimit_line_current;
	private boolean isPowerLimit_line_rssi;
	private boolean isPowerLimit_line_chp;
	private boolean isPowerLimit_line_peak;
	private boolean mMin_graph;
	private boolean mMax_graph;
	private boolean mScreenLock;
	private boolean mScreenLock_current;
	private boolean mAutoSaveTrace;
	private boolean mAutoSaveScreen;
	private int mMinMax_interval;
	private boolean mAlarmOnOff_map;
	private boolean mAlarmOnOff_spectrum;
	private int mSweepMode;
	private int mSpectrumGraphTheme;
	private int mMeasureMode;
	private float mMeasureBW;

	//Spectrum Bottom Information
	private String 	mCenterFreq;
    private String 	mStartFreq;
    private String 	mStopFreq;
	private String 	mSpan;
	private String 	mRBW;
	private String 	mVBW;
	private String 	mScale;
	private String 	mRefLevel;
	private String 	mAtten;
	private String 	mPreamp;
	private String 	mPreamp2;

    private String 	mAttenMode;
    private String 	mExtOff;
    private String 	mExtOffMode;
    private String 	mRBWMode;
    private String 	mVBWMode;
    private String 	mVBWRBW;
    private String 	mAverage;
	private String 	mSweepTimeMode;

	private String 	mSpanGate;
	private String 	mActiveMarker;
	private String 	mMarkerVal;	
	private String 	mHold;
	private String 	mGatedSweepMode;

	private Location mPreLocation;
	private Location mPreLocation_forBearing;
	private float	mMaxTData;
	
	private String	mRFOptions;
	private int		m_byRFOptions;
	private String	mGSSLicense;
	private String	mTAGSLicense;
	private MapView gMapVIew;
	private org.osmdroid.views.MapView oMapVIew;


	private String m_strLanguage;

	private int mAutosaveScreenCnt;
	private ScreenCapture screenCapture;

	private Handler screenHandler;
	SoundEffect mSound;

	private static final String KEY_LAST_FILE_TYPE = "lastFileType";
	private static final String PREFS_NAME = "FileExplorerPrefs";
	private String currentDirectory;
	private ArrayAdapter<String> folderAdapter;
	private ArrayAdapter<String> fileAdapter;
	private List<String> fileList;

    private LatLng cur_latlng;
    private LatLng des_latlng;

    private double cur_lat;
    private double cur_lon;
    private double des_lat;
    private double des_lon;

    private double des_lat2;
    private double des_lon2;

    private MarkerOptions mMarker;
    private MarkerOptions mAzimuthMarker;
    private MarkerOptions mCellSiteMarker;

    /**
     * 화면이 상세/미니인지 체크
     */
    private boolean isFullSpec;

    private ImageView iv_control_moreback;
    private ImageView iv_control_save;
	private ImageView	iv_control_report;
	private ImageView	iv_control_history;
	private ImageView 	iv_minispec_full;
	private ImageView 	iv_minispec_fold;
	private ImageView 	iv_minispec_setting;

	private ImageView 	iv_minispec_refresh;
	private ImageView 	iv_minispectro_full;
	private ImageView	iv_bottomInfo_gps;
	private ImageView	iv_bottomInfo_freq;
	private TextView	tv_bottomInfo_gps1;
	private TextView 	tv_bottomInfo_gps2;
	private TextView	tv_bottomInfo_freq;
	private TextView	tv_bottomInfo_freq_v;
	private TextView	tv_bottomInfo_gscn;
	private TextView	tv_bottomInfo_gscn_v;
	private TextView	tv_bottomInfo_ssbfrequency;
	private TextView	tv_bottomInfo_ssbfrequency_v;

	private TextView 	tv_mapview_sc_notibox;

	private ImageView 	iv_control_load;
    private ImageView iv_control_rewind;

	private ImageView 	iv_control_stop;
	private ImageView 	iv_control_setting;

	private ImageView iv_control_start;

	private HorizontalScrollView mScrollView;
	private RelativeLayout rl_spec, rl_spectrumnet_colorcode, rl_colorcode;
	// Bottom information layouts
	private RelativeLayout rl_bottom_rbw, rl_bottom_centerfreq;
	private RelativeLayout rl_bottom_startfreq,rl_bottom_stopfreq,rl_bottom_preamp,rl_bottom_preamp2;
	private RelativeLayout rl_bottom_span, rl_bottom_atten;

	RelativeLayout rl_spectrum_ihmode, rl_spectrumhold;
	TextView tv_spectrum_ihmode, tv_spectrumhold;

	RelativeLayout rl_map_spectrum_ihmode, rl_map_spectrumhold;
	TextView tv_map_spectrum_ihmode, tv_map_spectrumhold;

	RelativeLayout rl_mapcontrol;

	private ImageView iv_batterlevel;
	private TextView tv_batterylevel;
	private RelativeLayout rl_map_minispec_battery;
	private RelativeLayout rl_map_minispec_tagssync;
	private RelativeLayout rl_map_minispec_control;
	private RelativeLayout rl_map_rootview;

	private LinearLayout ll_map_spectro_divider, ll_map_rssi_divider;
	private RelativeLayout rl_main_rssichart, rl_main_rssicontrol;
	
	/**
	 * Bottom RF information text views
	 */
	private TextView tv_bottomInfo_rbw,tv_bottomInfo_rbw_v;
	private TextView tv_bottomInfo_vbw,tv_bottomInfo_vbw_v;
    private TextView tv_bottomInfo_span,tv_bottomInfo_span_v;
	private TextView tv_bottomInfo_preamp,tv_bottomInfo_preamp_v;
		
	private TextView tv_bottomInfo_atten,tv_bottomInfo_atten_v;

	/**
	 * Chart bottom information text views
	 */
	private TextView tv_chartStart,tv_chartStart_v;
	private TextView tv_chartStop,tv_chartStop_v;
    private TextView tv_chartCenter,tv_chartCenter_v;
	private TextView tv_chartRbw,tv_chartRbw_v;
	private TextView tv_chartSpan,tv_chartSpan_v;
	private TextView tv_chartAtten,tv_chartAtten_v;
	private TextView tv_chartPreamp,tv_chartPreamp_v;
	private TextView tv_chartPreamp2,tv_chartPreamp2_v;
	private TextView tv_chartFrequency;

	private TextView tv_debugmode;
	private TextView tv_map_measuremode;
	private TextView tv_maxdata;
	private TextView tv_zoomlevel;

	private EditText et_color_excellent;
	private EditText et_color_poor;
	private EditText et_spectrumnet_color_excellent;
	private EditText et_spectrumnet_color_poor;

	private ViewFlipper mapviewFlipper;

	private double m_fGateDelay;

	private int m_nTriggerSource;

	private double m_fGateLength;

    RelativeLayout rl_fullspec_info_marker;
    TextView tv_fullspec_info_marker;
    
	private LatLngBounds latlngBounds;

	FloatingActionButton fab4_cellsite, fab7_maptype, fab8_offlinemap, fab9_screenlock;
	
	FloatingActionsMenu fab_menu;
	
	private SocketClient ssocket;
	private SocketClient5G ssocket5G;
	private String mConType;
	private String mAddr;
	private int mPort,mPort_5G,mPort_Svr;
	private int zoomCnt;
	private int mMainViewType;
	private int mMainSpectroType;
	RelativeLayout rl_susarea;
	RelativeLayout 	rl_susarea_title;
	RelativeLayout 	rl_susarea_title_small;
	RelativeLayout 	rl_susarea_detail;
	RelativeLayout 	rl_susarea_small;
    TextView tv_susarea_detail_Faddr,tv_susarea_detail_Taddr,tv_susarea_detail_duration;
    TextView tv_susarea_title_addr, tv_susarea_title_addr_small;
    TextView tv_susarea_dlg_title, tv_susarea_dlg_from, tv_susarea_dlg_to;

    Typeface robo_reqular;
    Typeface robo_medium;
    Typeface robo_light;
    Typeface robo_bold;
    private RelativeLayout rl_notibox;
    private ImageView iv_mapview_sc_notibox;
    ImageView iv_screenlock;
    ImageView iv_navi;
	private TextView tv_mapview_gtsweep_Icon;
	ImageView iv_gatedsweep;

	private String m_sMarkerFreq;

    private int m_nMessageType;
    private RelativeLayout rl_map_mapview, rl_map_control_mainmenu;
    private RelativeLayout rl_map_minispec_spectro_border;
    private RelativeLayout rl_map_minispec_specview, rl_map_minispec_spectrogram, rl_map_minispec_colorbar,rl_map_minispec_spectro_full,rl_chp_bar,rl_chp_bar_parent;

    BitmapDrawable bd_mylocation;
    Bitmap bm_mylocation;

    BitmapDrawable bd_map_direction_startcircle;
    Bitmap bm_map_direction_startcircle;

    BitmapDrawable bd_map_direction_arrivelocation;
    Bitmap bm_map_direction_arrivelocation;

    BitmapDrawable bd_map_cellsite;
    Bitmap bm_cellsite;

    BitmapDrawable bd_map_eNBsector;
    BitmapDrawable bd_map_eNBsector_osm;
    Bitmap bm_eNB;

    Bitmap bm_eNB_new;

    private ColorBar cb;

    private TextView tv_ColorTableStart;
    private TextView tv_ColorTableEnd;
	private TextView tv_ColorTableStart_spectro;
	private TextView tv_ColorTableEnd_spectro;

    private LatLng source_point;
    private boolean isFindSource;

    private int fir_sCircle_zoomCnt;
    private int sec_sCircle_zoomCnt;
    private int thi_sCircle_zoomCnt;
    private LatLng last_circle_latlng;

    private InterferenceFinding findingAlg;
    private int[] mColorTable;
    private ArrayList<Bitmap> mTraceBitmapArray;

    private int watchdog_cnt;

    private double m_nStdSignal;
    private boolean m_GPSLockStatus;
    private boolean m_bGatedSweep;

    private ArrayList<AlgResults> mAlgresult_ArrList;
    private AlgResults res;
    private int preresultmode;
    private int retryCnt;
    private String FS_address;
    private String FS_location;

    private boolean isOnStop;

	private boolean ismoving;
	private int mMovingwathchdog;

	private boolean isRewindMode;
	GetAddress_map ga;
	private int m_nActiveMarkerNo, m_nTrackingPos, m_nMarkerXPos;
	
	SpectroSurfaceMini SpectroMiniSurfaceView;
    private boolean isUSBTMCPermission;
    private DeviceTask deviceTask;
    
    private boolean isUSBTMCConnected;
    private boolean isRetrying;
    UsbManager mUsbManager;
    private ProgressDialog USBDeviceConnectProgressDialog;
	private AlertDialog USBDeviceConnectLostDialog;
	private boolean isMODEIA;
	private boolean isGatedSweepMode;
	private boolean isHold;
	private boolean is_demomode;
    private boolean isDebugMode;
	GetDirectionsAsyncTask directionsAsyncTask;
	private boolean isMarkerLongDirection;
	private boolean isMarkerLongDirection_forNavi;
	private int moveToCurrentLocationCnt;
    private String mTargetType;

    private Thread specThread;

    private boolean isMarkerOn;
    private boolean isMaptypeOn;



}
