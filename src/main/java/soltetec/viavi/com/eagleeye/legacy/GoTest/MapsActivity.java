package soltetec.viavi.com.eagleeye.legacy.GoTest;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import org.achartengine.GraphicalView;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.lang3.StringUtils;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.w3c.dom.Document;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.MapDownloader.OsmDownloaderActivity;
import soltetec.viavi.com.eagleeye.common.Setting.SettingsActivity;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.ParseKml;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm.AlgResults;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm.InterferenceFinding;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Spectrogram.SpectroSurfaceMini;
import soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup.Spectrum5GParser;
import soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup.SpectrumControl;
import soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup.SpectrumParser;
import soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.legacy.History.HistoryActivity_SpectrumClearance;
import soltetec.viavi.com.eagleeye.legacy.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;
import soltetec.viavi.com.eagleeye.legacy.Maps.IRewindmodeCallback;
import soltetec.viavi.com.eagleeye.legacy.Maps.OsmMapView;
import soltetec.viavi.com.eagleeye.legacy.report.CreateReportActivity;
import soltetec.viavi.com.eagleeye.ona800.GoTest.GetAddress_map;
import soltetec.viavi.com.eagleeye.ona800.GoTest.ImpactedCell;
import soltetec.viavi.com.eagleeye.ona800.GoTest.ImpactedRealCell;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MockLocationProvider;
import soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumNetData;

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
	private double alg_sig_lat, alg_sig_lng;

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
	private boolean							isMorebackAnimating;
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

	private ProgressDialog					spectrumSetupDialog;
	private ProgressDialog 					DeviceConnectProgressDialog;
	private SpectrumSetupTask				setupTask;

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
	public static int						TIME_OUT										= 1001;
	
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


	private String m_strLanguage;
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
	private String mConType;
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

    private double m_nStdSignal;
    private boolean m_GPSLockStatus;

    private ArrayList<AlgResults> mAlgresult_ArrList;
    private AlgResults res;
    private int preresultmode;
    private int retryCnt;
    private String FS_address;
    private String FS_location;

	private boolean ismoving;
	GetAddress_map ga;
	private int m_nActiveMarkerNo, m_nMarkerXPos;
	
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
    private boolean isDebugMode;
	GetDirectionsAsyncTask directionsAsyncTask;
	private boolean isMarkerLongDirection_forNavi;
    private String mTargetType;

    private Thread specThread;

    private boolean isMarkerOn;
    private boolean isMaptypeOn;

    private SocketServerService m_sockserver5g;
    private int m_nPort;
    private int m_nPortTMC;

    private String scpicmd5G[];
    private String scpicmdONA[];
    private int m_nTotalCnt, m_nSendCnt;
    private String receivedCmd[];
    private ArrayList<String> mSpectrumSpec;
    private int m_nSendMsgType;
    private Handler handler;
    private String mCA5GVer;
    private boolean m_bCA5GScreenLock;
    private boolean m_bLockPressed;
    private boolean m_bSpectrumClearanceMode;
    private String mOperationMode;

    private String mResultFilename;
    private String m_strColorPoor;
    private String m_strColorExcellent;
    private int m_nFailCount;
    private boolean m_b5PTraceSaveCompleted;
    private boolean m_b1PTraceSaveCompleted;
    private boolean m_b5PScreenSaveCompleted;
    private boolean m_b1PScreenSaveCompleted;
    private boolean m_bRANTAGSEnable;
    //TAGS installation parameters
    private String mTAGSMode;
    private String mTAGS_Span;
    private String mTAGS_Technology;
    private String mTAGS_SSBPeriodicity;
    private String mTAGS_SSBFrequency;
    private String mTAGS_GSCN;
    private String mTAGS_DownlinkSlot, mTAGS_UplinkSlot;
    private String mTAGS_DownlinkSymbol, mTAGS_UplinkSymbol;

    private String mTAGS_PCIMode, mTAGS_PCI, mTAGS_Slot, mTAGS_SlotNo;

    private String mTAGS_StartSymbolNo;
    private String mTAGS_SymbolWidth;
    private String mTAGS_PvsTSlotView;
    private String mTAGS_SymbolPhaseComp;

    private String mRANTAGSMode;

    private String mRoot;
    private String mPath;
    private String mLoadFilename;
    /**
     * Boxed Boolean, so it is null until first assigned, and unboxing it while null throws a
     * NullPointerException.
     */
    private Boolean m_beNBInfoLoaded;

    private ArrayList<FileItem> mFileArray;
    private ArrayList<MarkerOptions> mCellSiteMarkerArray;
    private ArrayList<MarkerOptions> mAzimuthMarkerArray;

    private String m_strVersion;

    private String mBatteryStatus;
    private int m_nBatteryLevel;
    /**
     * Being final, this handler must be assigned exactly once while the activity is constructed
     * and cannot be replaced afterwards.
     */
    private final BatteryStatusHandler batteryStatusHandler;
    private boolean m_bBattery20PInformed;
    private boolean m_bBattery10PInformed;
    private boolean m_bBattery5PInformed;

    private String mTAGSSyncStatus;
    /**
     * Final, so it is assigned once at construction and stays the same instance for the activity's
     * lifetime.
     */
    private final TAGSSyncStatusHandler syncStatusHandler;
    private boolean m_bTouched;

    private ObjectMapper objectMapper;
    private SpectrumNetParser netParser;
    private String mFileName;
    private String mSelectedFileName;
    private String fileFilter;
    private List<Integer> mSpectrumNetArray;
    private boolean m_bSpectrumNetLoaded;
    ArrayList<Bitmap> spNetBmpList;
    private String m_strSpectrumNetColorPoor;
    private String m_strSpectrumNetColorExcellent;
    /**
     * Final, assigned once at construction; its messages look up the current mSelectedFileName
     * when they run.
     */
    private final SpectrumNetColorHandler updateSpectrumNetColorHandler;

    Handler mHandler_deviceCheckProgressDialog;
    Handler mHandler_showConlost;

    private BroadcastReceiver mBatInfoReceiver;

    BroadcastReceiver mUsbReceiver;

    Handler mHandler_tmcTask;

    private Runnable updateResults;

    Handler scpiHandler;

    android.location.LocationListener mLocationListener;

    Handler mHandler_loadeNB;
    Handler mHandler_hideeNB;
    Handler mHandler_cleareNB;

    Handler mHandler_hideSpectrumNet;
    Handler mHandler_loadSpectrumNet;
    Handler mHandler_showSpectrumNet;

    // Forwards message 1 to the activity to refresh the SpectrumNet colour code of the selected file
    class SpectrumNetColorHandler extends Handler
    {
        /**
         * Held weakly so a queued message does not by itself keep the activity reachable; once it
         * is collected, get() returns null and the update is dropped.
         */
        private final WeakReference<MapsActivity> mActivity;

        SpectrumNetColorHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 triggers an update; any other message code is ignored.
            switch (msg.what) {
                case 1:
                    MapsActivity activity = mActivity.get();
                    if (activity != null) {
                        // The file name is read from the enclosing activity's field when the
                        // message is handled, not carried in the message, so the latest selection
                        // set before handling is the one coloured.
                        activity.updateSpectrumNetColorCode(mSelectedFileName);
                    }
                    break;
                default:
            }
        }
    }

    // Forwards message 1 to the activity to show the current battery status
    class BatteryStatusHandler extends Handler
    {
        private final WeakReference<MapsActivity> mActivity;

        BatteryStatusHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 triggers an update; other codes fall through to the empty default.
            switch (msg.what) {
                case 1:
                    MapsActivity activity = mActivity.get();
                    if (activity != null) {
                        // The status string comes from the activity's field at handling time, so
                        // posting message 1 after several status changes shows only the newest
                        // one.
                        activity.updateBatteryStatus(mBatteryStatus);
                    }
                    break;
                default:
            }
        }
    }

    // Forwards message 1 to the activity to show the current TAGS sync status
    class TAGSSyncStatusHandler extends Handler
    {
        private final WeakReference<MapsActivity> mActivity;

        TAGSSyncStatusHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 triggers an update; other codes are ignored.
            switch (msg.what) {
                case 1:
                    MapsActivity activity = mActivity.get();
                    if (activity != null) {
                        // The sync status is read from the field when the message runs, not when
                        // it was sent.
                        activity.updateSyncStatus(mTAGSSyncStatus);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Holds a file name with its date kept as a plain string, exactly as passed to the
     * constructor.
     */
    private class FileItem {

        private String name;
        private String date;

        //Name
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }

        //Date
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
                                                        EagleeyeImage.captureScreen(rl_map_rootview) ,
                                                        getCurrentSpectro(),
                                                        mMainViewType,
                                                        isMinispectrumFolded,
                                                        true);
                                            } else {
                                                savexml_auto();
                                                if (!m_bSpectroFull) {
                                                    mMap.snapshot(
                                                            EagleeyeImage.captureScreen(rl_map_rootview) ,
                                                            getCurrentSpectro(),
                                                            mMainViewType,
                                                            isMinispectrumFolded, true, false);
                                                } else {
                                                    mMap.snapshot(
                                                            EagleeyeImage.captureScreen(rl_map_rootview) ,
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
                                    EagleeyeImage.captureScreen(rl_map_rootview) ,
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
                                    EagleeyeImage.captureScreen(rl_map_rootview) ,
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
                                    EagleeyeImage.captureScreen(rl_map_rootview) ,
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
                                    EagleeyeImage.captureScreen(rl_map_rootview) ,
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

                    // The track is extended only while a measurement runs; handleNewLocation then
                    // keeps mPreLocation at the last kept fix. Otherwise mPreLocation follows every
                    // fix.
                    if (isRunning) {
                        handleNewLocation(location);
                    } else {
                        mPreLocation = location;
                    }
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

	private LatLng    		des_latlng = null;
	private LatLng    		des_latlng_longtouch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d("MapsActivity", "####### onCreate! ");
		setContentView(R.layout.activity_main);

		// 初始化Typefave類別
		robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		robo_reqular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");


		// Turn off the screen timeout
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//============= initialize ================================================
		Intent intent = getIntent();
		// Outside debug mode the launching intent must carry extras. mConType and mTargetType are
		// later compared with equals(), so either one being null throws during onCreate.
		if (!isDebugMode) {
			mAddr = intent.getExtras().getString("ipaddr");
			devicename = intent.getExtras().getString("devicename");
			mConType = intent.getExtras().getString("ConType");
			mTargetType = intent.getExtras().getString("TargetType");
			mGSSLicense = intent.getExtras().getString("GSSlicense");
			Log.d("MapsActivity", "setInitData m_bGSSLicense = " + mGSSLicense);

			mTAGSLicense = intent.getExtras().getString("TAGSlicense");
			Log.d("MapsActivity", "mTAGSLicense = " + mTAGSLicense);

			mRANTAGSMode = intent.getExtras().getString("RANTAGSEnable");

			// A missing RANTAGSEnable extra leaves m_bRANTAGSEnable at its current value. Only the
			// exact string "true" turns it on; any other string turns it off.
			if(mRANTAGSMode!=null)
			{

				if(mRANTAGSMode.equals("true")==true)
				{
					m_bRANTAGSEnable = true;
				}
				else
				{
					m_bRANTAGSEnable = false;
				}

				Log.d("MapsActivity", "onCreate ran tags = " + mRANTAGSMode);
			}

		} else {
			// Debug mode uses fixed connection values and reads no license or RAN TAGS extras, so
			// those fields keep their defaults.
			mAddr = "10.82.26.109";
			devicename = "CA5000";
			mConType = "wifi";
			mTargetType = "CA5G";
		}

		tv_zoomlevel = (TextView) findViewById(R.id.tv_zoomlevel);
		tv_debugmode = (TextView) findViewById(R.id.tv_debugmode);
		// The zoom level and debug labels are visible only in debug mode.
		if (isDebugMode) {
			tv_zoomlevel.setVisibility(View.VISIBLE);
			tv_debugmode.setVisibility(View.VISIBLE);
		} else {
			tv_zoomlevel.setVisibility(View.GONE);
			tv_debugmode.setVisibility(View.GONE);
		}


		// 取手機的Country (中/英)
		Locale systemLocale;
		String strCountry;
		systemLocale = getApplicationContext().getResources()
				.getConfiguration().locale;
		systemLocale.getDisplayCountry();
		strCountry = systemLocale.getCountry();
		m_strLanguage = systemLocale.getLanguage();
		Log.d("MapsActivity", " language >>  " + m_strLanguage + " / country >> " + strCountry);

		Log.d("MapsActivity", "[is_demomode]  = " + is_demomode);

		Log.d("MapsActivity", "getExtras ipaddr, mAddr =   " + mAddr);
		Log.d("MapsActivity", "getExtras devicename =   " + devicename);
		Log.d("MapsActivity", "getExtras mAlarmOnOff_map =   " + mAlarmOnOff_map);

		// Chinese locale uses the LocationManager, other locales the Google API
		if (m_strLanguage.equals("zh")) {
			mGPSLocationSource = LOC_SOURCE_LOCMNG;
		} else {
			mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
		}

		mTargetType.equals("CA5G");

		// Hardware volume keys adjust the system stream, the same stream fab6 shows the panel for.
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);



		// 初始各Button
		zoomCnt = 0; // map zoom in / out count
		rl_map_rootview = (RelativeLayout) findViewById(R.id.rl_map_rootView);


		tv_map_measuremode = (TextView) findViewById(R.id.tv_map_measuremode);
		tv_map_measuremode.setTypeface(robo_bold);
		iv_control_start = (ImageView) findViewById(R.id.iv_map_control_start);

		iv_control_stop = (ImageView) findViewById(R.id.iv_map_control_stop);
		iv_control_save = (ImageView) findViewById(R.id.iv_map_control_save);
		iv_control_report = (ImageView) findViewById(R.id.iv_map_control_report);
		iv_control_history = (ImageView) findViewById(R.id.iv_map_control_history);
		iv_control_setting = (ImageView) findViewById(R.id.iv_map_control_setting);
		iv_control_rewind = (ImageView) findViewById(R.id.iv_map_control_rewind);


		iv_control_load = (ImageView) findViewById(R.id.iv_map_control_load);
		iv_control_moreback = (ImageView) findViewById(R.id.iv_map_control_moreback);
		rl_map_control_mainmenu = (RelativeLayout) findViewById(R.id.rl_map_control_mainmenu);

		iv_minispec_fold = (ImageView) findViewById(R.id.iv_map_minispec_fold);
		iv_minispec_full = (ImageView) findViewById(R.id.iv_map_minispec_fullscreen);
		iv_minispec_setting = (ImageView) findViewById(R.id.iv_map_minispec_speccontrol);
		iv_minispectro_full = (ImageView) findViewById(R.id.iv_map_minispectro_fullscreen_spectrogram);

		rl_map_minispec_tagssync = (RelativeLayout) findViewById(R.id.rl_map_tagssync_status);
		rl_map_minispec_battery = (RelativeLayout) findViewById(R.id.rl_map_battery_status);


		rl_map_mapview = (RelativeLayout) findViewById(R.id.rl_map_fragment);

		// d.) Mini Spec VIEW
		rl_map_minispec_specview = (RelativeLayout) findViewById(R.id.rl_map_minispec_specview);

		rl_map_minispec_spectro_full = (RelativeLayout) findViewById(R.id.rl_map_minispec_spectro_full);

		rl_map_minispec_spectro_border = (RelativeLayout) findViewById(R.id.rl_map_minispec_spectro_border);
		rl_map_minispec_spectrogram = (RelativeLayout) findViewById(R.id.rl_map_minispec_spectrogram);
		rl_map_minispec_colorbar = (RelativeLayout) findViewById(R.id.rl_spectro_colorbar);
		rl_map_minispec_control = (RelativeLayout) findViewById(R.id.rl_map_minispec_control);

		rl_spec = (RelativeLayout) findViewById(R.id.rl_spec);
		rl_main_rssichart = (RelativeLayout) findViewById(R.id.rl_main_rssichart);
		rl_main_rssicontrol = (RelativeLayout) findViewById(R.id.rl_main_rssicontrol);
		rl_chp_bar_parent = (RelativeLayout) findViewById(R.id.rl_chp_bar_parent);
		rl_chp_bar = (RelativeLayout) findViewById(R.id.rl_chp_bar);

		// e.) fullspec markerinfo
		rl_fullspec_info_marker = (RelativeLayout) findViewById(R.id.rl_fullspec_markerinfo_m1);
		tv_fullspec_info_marker = (TextView) findViewById(R.id.tv_fullspec_m1);
		tv_fullspec_info_marker.setTypeface(robo_light);


		// f.) full SPEC BOTTOM VIEW
		iv_bottomInfo_gps = (ImageView) findViewById(R.id.iv_map_bottom_gps);
		tv_bottomInfo_gps1 = (TextView) findViewById(R.id.tv_map_bottom_gps);
		tv_bottomInfo_gps2 = (TextView) findViewById(R.id.tv_map_bottom_gps_v);

		iv_bottomInfo_freq = (ImageView) findViewById(R.id.iv_map_bottom_freq);
		tv_bottomInfo_freq = (TextView) findViewById(R.id.tv_map_bottom_freq);
		tv_bottomInfo_freq_v = (TextView) findViewById(R.id.tv_map_bottom_freq_v);

		tv_bottomInfo_span = (TextView) findViewById(R.id.tv_map_bottom_span);
		tv_bottomInfo_span_v = (TextView) findViewById(R.id.tv_map_bottom_span_v);

		tv_bottomInfo_rbw = (TextView) findViewById(R.id.tv_map_bottom_rbw);
		tv_bottomInfo_rbw_v = (TextView) findViewById(R.id.tv_map_bottom_rbw_v);

		tv_bottomInfo_vbw = (TextView) findViewById(R.id.tv_map_bottom_vbw);
		tv_bottomInfo_vbw_v = (TextView) findViewById(R.id.tv_map_bottom_vbw_v);

		tv_bottomInfo_preamp = (TextView) findViewById(R.id.tv_map_bottom_preamp);
		tv_bottomInfo_preamp_v = (TextView) findViewById(R.id.tv_map_bottom_preamp_v);

		tv_bottomInfo_atten = (TextView) findViewById(R.id.tv_map_bottom_atten);
		tv_bottomInfo_atten_v = (TextView) findViewById(R.id.tv_map_bottom_atten_v);

		tv_bottomInfo_ssbfrequency = (TextView) findViewById(R.id.tv_map_bottom_tags_ssbfrequency);
		tv_bottomInfo_ssbfrequency_v = (TextView) findViewById(R.id.tv_map_bottom_tags_ssbfrequency_v);

		tv_bottomInfo_gscn = (TextView) findViewById(R.id.tv_map_bottom_tags_gscn);
		tv_bottomInfo_gscn_v = (TextView) findViewById(R.id.tv_map_bottom_tags_gscn_v);

		tv_bottomInfo_span.setTypeface(robo_medium);
		tv_bottomInfo_span_v.setTypeface(robo_light);

		tv_bottomInfo_rbw.setTypeface(robo_medium);
		tv_bottomInfo_rbw_v.setTypeface(robo_light);

		tv_bottomInfo_vbw.setTypeface(robo_medium);
		tv_bottomInfo_vbw_v.setTypeface(robo_light);

		tv_bottomInfo_preamp.setTypeface(robo_medium);
		tv_bottomInfo_preamp_v.setTypeface(robo_light);

		tv_bottomInfo_atten.setTypeface(robo_medium);
		tv_bottomInfo_atten_v.setTypeface(robo_light);

		tv_bottomInfo_ssbfrequency.setTypeface(robo_medium);
		tv_bottomInfo_ssbfrequency_v.setTypeface(robo_light);

		tv_bottomInfo_gscn.setTypeface(robo_medium);
		tv_bottomInfo_gscn_v.setTypeface(robo_light);

		tv_bottomInfo_gps1.setTypeface(robo_medium);
		tv_bottomInfo_freq.setTypeface(robo_medium);
		tv_bottomInfo_gps2.setTypeface(robo_light);
		tv_bottomInfo_freq_v.setTypeface(robo_light);


		tv_bottomInfo_gps2.setText("");
		tv_bottomInfo_freq_v.setText("");


		mScrollView = (HorizontalScrollView) findViewById(R.id.hscroll_mapspecinfo);

		// 加上動畫效果讓tv_bottominfo scroll 3600格(pixel)
		final int duration = 200;
		// Posted so the scroll runs after the first layout, once the scroll view knows its content
		// width. 3600 px is beyond the content, so the view stops at its right edge after 200 ms.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				ObjectAnimator.ofInt(mScrollView, "scrollX", 3600).setDuration(duration).start();

			}
		});
		tv_maxdata = (TextView) findViewById(R.id.tv_maxdata);
		tv_maxdata.setTypeface(robo_bold);
		tv_maxdata.setText("");
		// Bounded queues holding 10 traces and 7 traces. The start button treats an empty
		// averaging queue as an uninitialised analyzer.
		q_TraceDataQ = new ArrayBlockingQueue<>(10);
		q_TraceDataQ_forAVG = new ArrayBlockingQueue<>(7);
		SpectroMiniSurfaceView = new SpectroSurfaceMini(this);
		rl_map_minispec_spectrogram.addView(SpectroMiniSurfaceView);
		SpectroMiniSurfaceView.setDrawingCacheEnabled(false);

		// Both branches fill 50100 black entries; they differ only in canvas size. The list
		// therefore has its full length before any spectrogram data arrives.
		if (!m_bSpectroFull) {
			SpectroMiniSurfaceView.setCanvasSize(false);
			spectroDataList = new ArrayList<Integer>(50100);

			for (int i = 0; i < 50100; i++) {
				spectroDataList.add(Color.BLACK);
			}
		} else {
			SpectroMiniSurfaceView.setCanvasSize(true);
			spectroDataList = new ArrayList<Integer>(50100);

			for (int i = 0; i < 50100; i++) {
				spectroDataList.add(Color.BLACK);
			}
		}


		cb = new ColorBar(this);
		cb = (ColorBar) findViewById(R.id.ColorBar);

		mColorTable = new int[300];


		m_strVersion = "1.6.4";
		Log.d("MapsActivity", "Apk version = " + m_strVersion);


		// Initialize AlarmSound
		mSound = new SoundEffect(mContext);
		// Defaults: the alarm sound is on, the operation mode is "0", and the ih mode is "0".
		// FWVer stays null until it is stored.
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		mAlarmOnOff_map = SP.getBoolean("alarmsound_map", true);
		mSound.setAlarmEnable(mAlarmOnOff_map);

		mCA5GVer = SP.getString("FWVer", null);
		mOperationMode = SP.getString("OperationMode", "0");
		Log.d("MapsActivity", "mCA5GVer = " + mCA5GVer);

		Log.d("MapsActivity", "operation mode = " + mOperationMode);


		mTAGSMode = SP.getString("ih_mode","0");

		Log.d("MapsActivity", "ih mode = " + mTAGSMode);

		// Only "0" is IA mode; any other stored value turns TAGS mode on.
		if(mTAGSMode.equals("0"))// IA
		{
			m_bTAGSMode = false;
			rl_map_minispec_tagssync.setVisibility(View.GONE);

		}
		else
		{
			m_bTAGSMode = true;
			rl_map_minispec_tagssync.setVisibility(View.VISIBLE);
			try {
				// Pauses the UI thread for 300 ms while onCreate runs. An interruption is ignored.
				Thread.sleep(300);

			} catch (Exception e) {
			}

		}


		screenCapture = new ScreenCapture(this);
		screenHandler = new Handler();

		//============= initialize End ================================================

		iv_control_start.setImageResource(R.drawable.map_main_control_start_flicker);
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
		iv_control_start.startAnimation(myFadeInAnimation);


		getScreenDimension();

		// tv_spectrum_ihmode, rl_spectrum_ihmode and tv_ColorTableStart are used below but are
		// never looked up in onCreate. They must already be non-null when first used, so keep
		// these two calls ahead of those uses.
		spectrumGraphInit();

		// Only "0" and "1" set the mode label and the SSB/GSCN fields. Any other ih_mode value
		// leaves them as the layout defines them, even though TAGS mode is on.
		if(mTAGSMode.equals("0"))
		{
			tv_spectrum_ihmode.setText("IA");
			tv_bottomInfo_ssbfrequency.setVisibility(View.GONE);
			tv_bottomInfo_ssbfrequency_v.setVisibility(View.GONE);
			tv_bottomInfo_gscn.setVisibility(View.GONE);
			tv_bottomInfo_gscn_v.setVisibility(View.GONE);
		}
		else if(mTAGSMode.equals("1"))
		{
			tv_spectrum_ihmode.setText("TAGS");
			tv_bottomInfo_ssbfrequency.setVisibility(View.VISIBLE);
			tv_bottomInfo_ssbfrequency_v.setVisibility(View.VISIBLE);
			tv_bottomInfo_gscn.setVisibility(View.VISIBLE);
			tv_bottomInfo_gscn_v.setVisibility(View.VISIBLE);
		}

		// Operation mode "1" hides the IA/TAGS badge.
		if(mOperationMode.equals("1"))
		{
			rl_spectrum_ihmode.setVisibility(View.GONE);
		}
		else
		{
			rl_spectrum_ihmode.setVisibility(View.VISIBLE);
		}


		iv_screenlock = (ImageView) findViewById(R.id.iv_screenlock);
		iv_gatedsweep = (ImageView) findViewById(R.id.iv_gatedsweep);

		iv_screenlock.setVisibility(View.INVISIBLE);
		iv_gatedsweep.setVisibility(View.GONE);




		tv_mapview_gtsweep_Icon = (TextView) findViewById(R.id.tv_mapview_gtsweep_Icon);
		tv_mapview_gtsweep_Icon.setTypeface(robo_reqular);
		tv_mapview_gtsweep_Icon.setVisibility(View.INVISIBLE);

		rl_colorcode = (RelativeLayout) findViewById(R.id.rl_colorcode);
		rl_notibox = (RelativeLayout) findViewById(R.id.rl_notibox);
		iv_mapview_sc_notibox= (ImageView) findViewById(R.id.iv_sc_notibox);

		iv_mapview_sc_notibox.setVisibility(View.VISIBLE);

		tv_mapview_sc_notibox= (TextView) findViewById(R.id.tv_noti_passfail);

		et_color_poor = (EditText) findViewById(R.id.et_color_poor);
		et_color_excellent = (EditText) findViewById(R.id.et_color_excellent);

		et_spectrumnet_color_poor = (EditText) findViewById(R.id.et_spectrumnet_color_poor);
		et_spectrumnet_color_excellent = (EditText) findViewById(R.id.et_spectrumnet_color_excellent);
		rl_susarea = (RelativeLayout) findViewById(R.id.rl_map_susarea);
		rl_susarea_small = (RelativeLayout) findViewById(R.id.rl_map_susarea_small);
		rl_susarea_title = (RelativeLayout) findViewById(R.id.rl_susarea_title);
		rl_susarea_title_small= (RelativeLayout) findViewById(R.id.rl_susarea_title_small);
		rl_susarea_detail = (RelativeLayout) findViewById(R.id.rl_susarea_detail);

		tv_susarea_title_addr = (TextView) findViewById(R.id.tv_susarea_title_addr);
		tv_susarea_title_addr_small = (TextView) findViewById(R.id.tv_susarea_title_addr_small);
		tv_susarea_detail_Faddr = (TextView) findViewById(R.id.tv_susarea_detail_Faddr);

		tv_susarea_detail_Taddr = (TextView) findViewById(R.id.tv_susarea_detail_Taddr);
		tv_susarea_detail_duration = (TextView) findViewById(R.id.tv_susarea_duration);

		tv_susarea_dlg_title = (TextView) findViewById(R.id.tv_sus_title);
		tv_susarea_dlg_from = (TextView) findViewById(R.id.tv_sus_from);
		tv_susarea_dlg_to = (TextView) findViewById(R.id.tv_sus_to);

		tv_susarea_dlg_title.setTypeface(robo_bold);
		tv_susarea_dlg_from.setTypeface(robo_reqular);
		tv_susarea_dlg_to.setTypeface(robo_reqular);

		tv_susarea_title_addr.setTypeface(robo_bold);
		tv_susarea_detail_Faddr.setTypeface(robo_reqular);
		tv_susarea_detail_Taddr.setTypeface(robo_bold);
		tv_susarea_detail_duration.setTypeface(robo_reqular);
		tv_susarea_title_addr_small.setTypeface(robo_bold);
		tv_susarea_title_addr_small.setTextColor(Color.parseColor("#00A9E0"));


		tv_susarea_title_addr.setSelected(true);
		tv_susarea_title_addr_small.setSelected(true);

		tv_susarea_detail_Faddr.setSelected(true);
		tv_susarea_detail_Taddr.setSelected(true);

		ll_map_rssi_divider = (LinearLayout) findViewById(R.id.ll_map_rssi_divider);
		ll_map_rssi_divider.setVisibility(View.GONE);
		ll_map_spectro_divider = (LinearLayout) findViewById(R.id.ll_spectro_divider);
		ll_map_spectro_divider.setVisibility(View.GONE);

		// 初始圖座標點之引用
		bd_mylocation = (BitmapDrawable) getResources().getDrawable(R.drawable.map_mylocation_new_64px);
		bd_map_direction_startcircle = (BitmapDrawable)getResources().getDrawable(R.drawable.map_direction_startcircle);
		bd_map_direction_arrivelocation= (BitmapDrawable)getResources().getDrawable(R.drawable.map_direction_arrivelocation);

		bm_mylocation = bd_mylocation.getBitmap();

		bm_map_direction_startcircle = bd_mylocation.getBitmap();
		bm_map_direction_arrivelocation = bd_mylocation.getBitmap();
		bd_map_cellsite = (BitmapDrawable) getResources().getDrawable(R.drawable.azimuth_cell_site_64);
		bm_cellsite = bd_map_cellsite.getBitmap();

		bd_map_eNBsector = (BitmapDrawable) getResources().getDrawable(R.drawable.azimuth_128); // 扇形圖Google Map
		bd_map_eNBsector_osm = (BitmapDrawable) getResources().getDrawable(R.drawable.azimuth_128_2x); // 扇形圖OpenStreet Map


		bm_eNB = bd_map_eNBsector.getBitmap();
		bm_eNB_new = bd_map_eNBsector_osm.getBitmap();

		// Spectrum Legend
		rl_spectrumnet_colorcode = (RelativeLayout) findViewById(R.id.rl_spectrumnet_colorcode);
		rl_spectrumnet_colorcode.setVisibility(View.GONE);

		mapviewFlipper = (ViewFlipper) findViewById(R.id.mapview_flipper);

		// Stored as a string preference and parsed here, so a non-numeric value throws.
		// Chinese-language devices default to 1 (OSM); all others default to 0 (Google).
		if (m_strLanguage.equals("zh")) {
			mMapType = Integer.parseInt(SP.getString("maptype", "1")); // 1: Osm map
		} else {
			mMapType = Integer.parseInt(SP.getString("maptype", "0"));
		}


		Log.d("MapsActivity", "onCreate maptype old = " + mMapType);
		Log.d("MapsActivity", "[is_demomode] mMapType  = " + mMapType);

		mMap = null;
		// Only 0 and 1 create a map. Any other value leaves mMap null, and the click listeners
		// below call mMap without a check.
		switch (mMapType) {

			case 0:  //google maps
				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemap_fragment);
				mMap = new GoogleMapView(mContext, mapFragment);
				mapviewFlipper.setDisplayedChild(0);
				break;
			case 1:  //osm
				// osmdroid sends this user agent with tile requests. It is set before
				// loadingOSMmaps() and the OsmMapView are created so that the first requests
				// already use it.
				Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");
				oMapVIew = (org.osmdroid.views.MapView) findViewById(R.id.osm_fragment);
				loadingOSMmaps();
				mMap = new OsmMapView(oMapVIew, mContext);
				mapviewFlipper.setDisplayedChild(1);
				break;
			default:
				break;
		}

		// Register for battery level events
		int          batStatus = ((BatteryManager) getSystemService(Context.BATTERY_SERVICE)).getIntProperty(
				BatteryManager.BATTERY_PROPERTY_CAPACITY);
		Log.d("MapsActivity", " >> Battery level = " + batStatus);
		IntentFilter batfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mBatInfoReceiver, batfilter);

		MapsInitializer.initialize(getApplicationContext());

		// The hints act as the fallback values when a colour field is left empty.
		et_color_poor.setHint(m_strColorPoor);
		et_color_excellent.setHint(m_strColorExcellent);

		et_spectrumnet_color_poor.setHint(m_strSpectrumNetColorPoor);
		et_spectrumnet_color_excellent.setHint(m_strSpectrumNetColorExcellent);

		//================= load file initial ==============
		fileList = new ArrayList<String>();
		fileAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, fileList);

		folderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		// Starting folder for the file explorer dialog.
		currentDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		//================= load file initial end ==============

		rl_mapcontrol = (RelativeLayout) findViewById(R.id.rl_mapcontrol);


		iv_navi = (ImageView) findViewById(R.id.iv_navi);

		iv_navi.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				String packageName = "com.google.android.apps.maps";

				// A destination picked by long touch is used only once: it is copied into
				// des_latlng and the flag is cleared. des_latlng must be non-null by the time of
				// the tap.
				if (isMarkerLongDirection_forNavi == true) {
					des_latlng = des_latlng_longtouch;
					isMarkerLongDirection_forNavi = false;

				}

				String uri = "google.navigation:q=" + des_latlng.latitude + "," + des_latlng.longitude;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				// Run this intent - will open the map or navigation app.
				i.setPackage(packageName);
				startActivity(i);
			}
		});


		// A title tap expands the details and enables map directions. A detail tap collapses them
		// and disables directions only when the slide animation ends, so the title reappears after
		// the slide.
		rl_susarea_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_susarea_detail.setVisibility(View.VISIBLE);
				rl_susarea_title.animate().alpha(1.0f).alphaBy(0.0f).setDuration(50).start();
				rl_susarea_title.setVisibility(View.GONE);

				Animation mAni_right = AnimationUtils.loadAnimation(MapsActivity.this, R.anim.slide_toptobottom);
				mAni_right.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				rl_susarea_detail.startAnimation(mAni_right);

				mMap.DIREC_enable(true);
			}
		});
		rl_susarea_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				Animation mAni_right = AnimationUtils.loadAnimation(MapsActivity.this, R.anim.slide_bottomttotop);
				mAni_right.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rl_susarea_title.setVisibility(View.VISIBLE);
						rl_susarea_detail.setVisibility(View.GONE);
						mMap.DIREC_enable(false);

					}
				});
				rl_susarea_detail.startAnimation(mAni_right);


			}
		});

		iv_control_start.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {

				// Stop FLICKING
				iv_control_start.clearAnimation();
				// Recording cannot start or pause while rewind mode is on.
				if (isRewindMode) {
					Toast.makeText(MapsActivity.this, R.string.rewind_mode, Toast.LENGTH_LONG)
							.show();
					return;
				}

				// Before recording starts, GPS must be enabled. Outside demo mode, at least one
				// trace must also be in the averaging queue, which is taken to mean the analyzer
				// is delivering data.
				if (isRunning == false) // record switch on
				{
					// gps disabled check
					if (checkGPSenabled() == false) {
						Log.d("MapsActivity", "onCreate GPS check message");
						Toast.makeText(MapsActivity.this, R.string.gpsdisabled, Toast.LENGTH_LONG)
								.show();
						return;
					}

					// spectrum analyzer initial check
					if (!is_demomode) {
						if (q_TraceDataQ_forAVG.size() == 0) {
							Toast.makeText(MapsActivity.this, R.string.spectrumisnotInit, Toast.LENGTH_LONG)
									.show();
							return;
						}
					}

					// start recording
					isRunning = true;
					zoomCnt = 0;

					iv_control_start.setImageResource(R.drawable.btn_map_control_pause);
					if(mOperationMode.equals("0"))
					{
						// The start sound plays only in operation mode "0".
						mSound.PlaySound(1, 1);
					}
					iv_control_save.setImageResource(R.drawable.map_main_control_save_up);
					Animation myFadeInAnimation = AnimationUtils.loadAnimation(MapsActivity.this, R.anim.blink);
					iv_control_save.startAnimation(myFadeInAnimation);


					Log.d("MapsActivity", "alg grid = " + alg_gridCount + " / " + alg_gridCount_res);


					if (!m_bSpectrumClearanceMode)
					{

						Log.d("MapsActivity", "operation mode(sc) = " + m_bSpectrumClearanceMode);
						if (!is_demomode) {
							// A new InterferenceFinding thread is created on every start. All
							// parameters are set before start() so the thread begins with them.
							findingAlg = new InterferenceFinding(algHandler);
							findingAlg.SetThreadInterval(alg_interval);
							findingAlg.SetGridRatio(alg_grid_extensionRatio);
							findingAlg.SetGridSize(alg_gridCount);
							findingAlg.SetGridSize_resnlls(alg_gridCount_res);
							findingAlg.SetDataDiff(alg_powerLimit);
							findingAlg.SetCOMWeight(alg_COMweight);
							findingAlg.SetSourceLocation(source_point);
							findingAlg.start();
						}
					}
					else
					{
						// In spectrum clearance mode no search algorithm runs. The notice box is
						// shown only when the power limit line is active.
						if(isPowerLimit_line_current)
						{
							rl_notibox.setVisibility(View.VISIBLE);

						}
					}


				} else  // recording -> pause
				{

					// Pausing only removes the algorithm polyline and switches the icons. Recorded
					// markers stay until stop.
					iv_control_start.setImageResource(R.drawable.btn_map_control_start);
					isRunning = false;
					iv_control_save.setImageResource(R.drawable.map_main_control_save_down);

					mMap.removePolylineAlg();
				}
			}
		});

		tv_ColorTableStart.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Sets the dev_mode preference. Returning false leaves the long click unconsumed.
				new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setMessage("Do you want to enagle the DEV MODE??")
						.setPositiveButton(R.string.dialog_yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										Toast.makeText(MapsActivity.this, "Development mode was enabled.", Toast.LENGTH_SHORT).show();
										SharedPreferences           SP      = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
										SharedPreferences.Editor    mEdit1  = SP.edit();
										mEdit1.putBoolean("dev_mode", true);
										mEdit1.apply();

									}
								})
						.setNegativeButton(R.string.dialog_no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
									}
								})
						.show();

				return false;
			}
		});
		iv_control_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop does nothing until at least one marker has been recorded.
				if (mMarkerArray.size() == 0)
					return;

				if (m_bSpectrumClearanceMode) {
					new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle(R.string.mapsactivity_dialog_isstop_title)
							.setMessage(R.string.mapsactivity_dialog_isstop_message_clearance)
							.setPositiveButton(R.string.mapsactivity_dialog_isstop_stop,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {

											rl_notibox.setVisibility(View.GONE);
											recordingStop(); // stop recording
											Log.d("MapsActivity", "total breadcrumbs is = " + mTraceVertexArray.size() + " / fail index = " + m_nFailCount);
											// The fail count is reset only when a clearance
											// recording is stopped, not when it is saved.
											m_nFailCount = 0;
										}
									})
							.setNeutralButton(R.string.mapsactivity_dialog_isstop_save, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// The screen is captured before the notice box is hidden, so
									// the saved snapshot still contains the box.
									mMap.snapshot_sc(
											EagleeyeImage.captureScreen(rl_map_rootview),
											getCurrentSpectro(),
											mMainViewType,
											isMinispectrumFolded,
											true);

									rl_notibox.setVisibility(View.GONE);
									savexml_clearance();

								}
							})
							.setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {

								}
							})
							.show();


				} else {
					new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle(R.string.mapsactivity_dialog_isstop_title)
							.setMessage(R.string.mapsactivity_dialog_isstop_message)

							.setPositiveButton(R.string.mapsactivity_dialog_isstop_stop,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {

											recordingStop(); // stop recording
										}
									})
							.setNeutralButton(R.string.mapsactivity_dialog_isstop_save, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									savexml();
								}
							})
							.setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							})
							.show();
					// Runs as soon as the dialog is shown, not after a choice. show() does not
					// block, so the flag is cleared even when the user cancels.
					m_bIAHuntingCompleted = false;
				}


			}
		});

		iv_control_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Operation mode "0" saves through savexml; every other mode uses the clearance
				// save.
				if (mOperationMode.equals("0"))
				{
					savexml();
				}
				else
				{
					savexml_clearance();
				}
			}
		});

		iv_control_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MapsActivity.this, CreateReportActivity.class);
				i.putExtra("address", FS_address);
				i.putExtra("location", FS_location);
				// Measure mode 2 always reports the centre frequency. Other modes report the
				// active marker's frequency when one exists. Both strings must parse as doubles,
				// or the tap throws.
				if (mMeasureMode == 2) {
					i.putExtra("frequency", EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
				} else {

					if (m_nActiveMarkerNo > 0) {
						i.putExtra("frequency", EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(m_sMarkerFreq), true));
					} else {
						i.putExtra("frequency", EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

					}

				}
				i.putExtra("filename", "0");
				Log.d("MapsActivity", "go Report FS_address = " + FS_address);
				Log.d("MapsActivity", "go Report FS_location = " + FS_location);
				Log.d("MapsActivity", "go Report frequency = " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
				startActivityForResult(i, 0);
			}
		});

		// Go other Record
		iv_control_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				Intent i = new Intent(MapsActivity.this, HistoryActivity_SpectrumClearance.class);

				startActivityForResult(i, 0);

			}
		});

		iv_control_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(MapsActivity.this, SettingsActivity.class);
				i.putExtra("isPlay", isRunning);
				i.putExtra("isGatedsweep", m_bGatedSweep);
				i.putExtra("mTargetType", mTargetType);
				startActivityForResult(i, 0);
			}
		});

		iv_control_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("MapsActivity", "cellsite = " + String.valueOf(m_beNBInfoLoaded));

				if (checkPermission()) {
					showFileExplorerDialog();

				} else {

					// code for deny
					requestPermission(); // Code for permission
				}


			}
		});

		iv_control_rewind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mini spectrum is unfolded before rewind mode is toggled.
				if (isMinispectrumFolded) {
					unfoldMiniSpectrum();

				}
				setRewindMode(!isRewindMode);
			}
		});

		iv_control_moreback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Guards against a second tap during the 80 ms fade. The flag is cleared only in
				// onAnimationEnd, so both branches must keep their listener.
				if (isMorebackAnimating) return;
				isMorebackAnimating = true;
				if (isMaincontrolExpanded == false) {
					isMaincontrolExpanded = true;
					// Expanding shifts the menu 256 px to the left and collapsing shifts it 256 px
					// back. Keep the two shifts mirrored, or the menu drifts on each toggle.
					rl_map_control_mainmenu.animate().translationX(0).translationXBy(-256).setDuration(80).start();
					iv_control_save.setVisibility(View.INVISIBLE);
					iv_control_report.setVisibility(View.INVISIBLE);

					AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
					fade.setDuration(80);
					fade.setAnimationListener(new AlphaAnimation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							iv_control_setting.setVisibility(View.VISIBLE);
							iv_control_rewind.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							isMorebackAnimating = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					iv_control_rewind.startAnimation(fade);
					iv_control_setting.startAnimation(fade);
					iv_control_moreback.setImageResource(R.drawable.btn_map_control_back);


				} else {
					isMaincontrolExpanded = false;
					iv_control_save.setVisibility(View.VISIBLE);
					iv_control_report.setVisibility(View.VISIBLE);

					AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
					fade.setDuration(80);
					fade.setAnimationListener(new AlphaAnimation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							iv_control_rewind.setVisibility(View.INVISIBLE);
							iv_control_setting.setVisibility(View.INVISIBLE);
							isMorebackAnimating = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					iv_control_rewind.startAnimation(fade);
					iv_control_setting.startAnimation(fade);
					iv_control_moreback.setImageResource(R.drawable.btn_map_control_more);

					rl_map_control_mainmenu.animate().translationX(0).translationXBy(256).setDuration(80).start();
				}
			}
		});

		iv_minispec_fold.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("MapsActivity", ">> unfold spectrum");
				setFoldMiniSpectrum();
			}
		});

		iv_minispec_full.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving spectrogram-full mode first so that the spectrum full-screen toggle
				// starts from the normal canvas.
				if (m_bSpectroFull) {
					m_bTouched = false;
					m_bSpectroFull = false;
					changeSpectrogramCanvas(false);
					changeMainViewSpectro();
				}

				Log.d("MapsActivity", "mMainViewType spec == " + mMainViewType + " / " + mMainSpectroType);
				if (mMainViewType == 1)
				{
					iv_minispectro_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_spectrogram_up);
					iv_minispec_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_down);
				} else {
					iv_minispec_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_up);
				}

				changeMainView();
				Log.d("MapsActivity", "mMainViewType spec after == " + mMainViewType);
			}
		});

		iv_minispectro_full.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("MapsActivity", "mMainViewType spectro == " + mMainSpectroType + " / "
						+ mMainViewType + " / " + m_bSpectroFull + " / " + m_bTouched);
				if (mMainViewType == 0)
				{
					changeMainView();
				}


				// m_bTouched records whether the spectrogram is in full mode. A second tap always
				// leaves full mode, whatever mMainSpectroType is.
				if (m_bTouched == false) {
					m_bTouched = true;

					if (mMainSpectroType == 0) {
						m_bSpectroFull = true;
						EagleeyeUtils.setSpectroFull(true);



						Log.d("MapsActivity", "iv_minispectro_full == " + mMainSpectroType + " / "
								+ mMainViewType + " / " + m_bSpectroFull);
						changeSpectrogramCanvas(true);


					} else {
						m_bTouched = false;
						m_bSpectroFull = false;
						EagleeyeUtils.setSpectroFull(false);

						Log.d("MapsActivity", "iv_minispectro_full == " + mMainSpectroType + " / "
								+ mMainViewType + " / " + m_bSpectroFull);
					}

				} else {
					m_bTouched = false;
					m_bSpectroFull = false;
					EagleeyeUtils.setSpectroFull(false);
					changeSpectrogramCanvas(false);


				}

				changeMainViewSpectro();
				Log.d("MapsActivity", "spectro point = " + rl_map_minispec_spectrogram.getX() + " / " + rl_map_minispec_spectrogram.getY());

				if (mMainSpectroType == 1) // spectrogram full mode
				{
					if (mMainViewType == 1)
					{
						iv_minispec_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_up);
					}

					iv_minispectro_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_spectrogram_down);
				} else {
					iv_minispectro_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_spectrogram_up);

				}

			}

		});

		iv_minispec_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While recording, entering spectrum control needs confirmation; when stopped it
				// opens directly.
				if (isRunning) {
					new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.specCtl_enter_title)
							.setMessage(R.string.specCtl_enter_msg)
							.setPositiveButton(R.string.mapsactivity_dialog_isstop_stop,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											mSound.PlaySound(1, 6);
											callSpecCrtl();
										}
									})
							.setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							})
							.show();

				} else {
					callSpecCrtl();
				}
			}
		});

		et_color_poor.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("MapsActivity", "onKeyDown >> " + keyCode);
				// onKey is called for both the down and the up event of Enter, so this validation
				// and the colour update run once for each.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Throws if the input method service is unavailable.
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
					int nInputLength = et_color_poor.getText().length();

					m_strColorPoor = et_color_poor.getText().toString();

					// An empty field falls back to its hint, which holds the last value set into
					// it.
					if (nInputLength == 0) {
						m_strColorPoor = et_color_poor.getHint().toString();
					}

					// Input containing a minus sign is test-parsed first, so malformed negative
					// text shows a toast and returns instead of reaching the parse below.
					if (m_strColorPoor.contains("-") == true) {
						try {
							Double.parseDouble(m_strColorPoor);
						} catch (NumberFormatException e) {
							e.getMessage();

							Log.d("MapsActivity", "updateColorCode err = " + e.toString());
							Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
							return false;
						}
					}


					double fPoor = Double.parseDouble(m_strColorPoor);

					// Poor must be at least -200, excellent at most 100, and poor strictly below
					// excellent. For example, -90/-50 is accepted, while -50/-50 is rejected.
					if (fPoor < -200) {
						Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
						et_color_poor.setText(R.string.map_main_colorcode_min);
						return false;
					}

					int nInputLength1 = et_color_excellent.getText().length();
					m_strColorExcellent = et_color_excellent.getText().toString();

					if (nInputLength1 == 0) {
						m_strColorExcellent = et_color_excellent.getHint().toString();
					}

					double fExcellent = Double.parseDouble(m_strColorExcellent);

					if (fPoor >= fExcellent) {
						Toast.makeText(MapsActivity.this,
								R.string.map_main_dlg_invalid_value_color_code,
								Toast.LENGTH_LONG)
								.show();
						return false;
					}


					updateColorCode();
				}

				else {
					Log.d("MapsActivity", "textValue = >> " + et_color_poor.getText().toString());
				}
				// Returns false so the EditText still handles the key itself.
				return false;
			}
		});

		et_color_poor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("MapsActivity", "et_poor hasFocus >> " + hasFocus);
				if (!hasFocus) // focus lost
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
				}
			}
		});

		et_color_excellent.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("MapsActivity", "onKeyDown >> " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_color_excellent.getWindowToken(), 0);
					int nInputLength = et_color_excellent.getText().length();

					m_strColorExcellent = et_color_excellent.getText().toString();

					if (nInputLength == 0) {
						m_strColorExcellent = et_color_excellent.getHint().toString();
					}

					if (m_strColorExcellent.contains("-") == true) {
						try {
							Double.parseDouble(m_strColorExcellent);
						} catch (NumberFormatException e) {
							e.getMessage();

							Log.d("MapsActivity", "updateColorCode err = " + e.toString());
							Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
							return false;
						}
					}


					double fExcellent = Double.parseDouble(m_strColorExcellent);

					if (fExcellent > 100) {
						Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
						et_color_excellent.setText(R.string.map_main_colorcode_max);
						return false;
					}

					int nInputLength1 = et_color_poor.getText().length();
					m_strColorPoor = et_color_poor.getText().toString();

					if (nInputLength1 == 0) {
						m_strColorPoor = et_color_poor.getHint().toString();
					}

					double fPoor = Double.parseDouble(m_strColorPoor);

					if (fExcellent <= fPoor) {
						Toast.makeText(MapsActivity.this,
								R.string.map_main_dlg_invalid_value_color_code,
								Toast.LENGTH_LONG)
								.show();
						return false;
					}

					updateColorCode();
				} else {
					Log.d("MapsActivity", "textValue = >> " + et_color_excellent.getText().toString());
				}
				return false;
			}
		});

		et_color_excellent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("MapsActivity", "et_excellent hasFocus >> " + hasFocus);
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
				}
			}
		});
		//===================================================================
		// Spectrum Net Color Code
		//===================================================================
		et_spectrumnet_color_poor.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("MapsActivity", "onKeyDown >> " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
					int nInputLength = et_spectrumnet_color_poor.getText().length();

					m_strSpectrumNetColorPoor = et_spectrumnet_color_poor.getText().toString();

					if (nInputLength == 0) {
						m_strSpectrumNetColorPoor = et_spectrumnet_color_poor.getHint().toString();
					}

					if (m_strSpectrumNetColorPoor.contains("-") == true) {
						try {
							Double.parseDouble(m_strSpectrumNetColorPoor);
						} catch (NumberFormatException e) {
							e.getMessage();

							Log.d("MapsActivity", "updateSpectrumNetColorCode err = " + e.toString());
							Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
							return false;
						}
					}


					double fPoor = Double.parseDouble(m_strSpectrumNetColorPoor);

					if (fPoor < -200) {
						Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
						et_spectrumnet_color_poor.setText(R.string.map_main_colorcode_min);
						return false;
					}

					int nInputLength1 = et_spectrumnet_color_excellent.getText().length();
					m_strSpectrumNetColorExcellent = et_spectrumnet_color_excellent.getText().toString();

					if (nInputLength1 == 0) {
						m_strSpectrumNetColorExcellent = et_spectrumnet_color_excellent.getHint().toString();
					}

					double fExcellent = Double.parseDouble(m_strSpectrumNetColorExcellent);

					if (fPoor >= fExcellent) {
						Toast.makeText(MapsActivity.this,
								R.string.map_main_dlg_invalid_value_color_code,
								Toast.LENGTH_LONG)
								.show();
						return false;
					}


					// The spectrum-net legend is updated through a handler message rather than by
					// a direct call.
					updateSpectrumNetColorHandler.sendEmptyMessage(1);
				}

				else {
					Log.d("MapsActivity", "textValue = >> " + et_spectrumnet_color_poor.getText().toString());
				}
				return false;
			}
		});

		et_spectrumnet_color_poor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("MapsActivity", "et_poor hasFocus >> " + hasFocus);
				if (!hasFocus) // focus lost
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_spectrumnet_color_poor.getWindowToken(), 0);
				}
			}
		});

		et_spectrumnet_color_excellent.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("MapsActivity", "onKeyDown >> " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_spectrumnet_color_excellent.getWindowToken(), 0);
					int nInputLength = et_spectrumnet_color_excellent.getText().length();

					m_strSpectrumNetColorExcellent = et_spectrumnet_color_excellent.getText().toString();

					if (nInputLength == 0) {
						m_strSpectrumNetColorExcellent = et_spectrumnet_color_excellent.getHint().toString();
					}

					if (m_strSpectrumNetColorExcellent.contains("-") == true) {
						try {
							Double.parseDouble(m_strSpectrumNetColorExcellent);
						} catch (NumberFormatException e) {
							e.getMessage();

							Log.d("MapsActivity", "updateColorCode err = " + e.toString());
							Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
							return false;
						}
					}


					double fExcellent = Double.parseDouble(m_strSpectrumNetColorExcellent);


					if (fExcellent > 100) {
						Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
						et_spectrumnet_color_excellent.setText(R.string.map_main_colorcode_max);
						return false;
					}

					int nInputLength1 = et_spectrumnet_color_poor.getText().length();
					m_strSpectrumNetColorPoor = et_spectrumnet_color_poor.getText().toString();

					if (nInputLength1 == 0) {
						m_strSpectrumNetColorPoor = et_spectrumnet_color_poor.getHint().toString();
					}

					double fPoor = Double.parseDouble(m_strSpectrumNetColorPoor);

					if (fExcellent <= fPoor) {
						Toast.makeText(MapsActivity.this,
								R.string.map_main_dlg_invalid_value_color_code,
								Toast.LENGTH_LONG)
								.show();
						return false;
					}

					updateSpectrumNetColorHandler.sendEmptyMessage(1);
				} else {
					Log.d("MapsActivity", "textValue = >> " + et_spectrumnet_color_excellent.getText().toString());
				}
				return false;
			}
		});

		et_spectrumnet_color_excellent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("MapsActivity", "et_excellent hasFocus >> " + hasFocus);
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_spectrumnet_color_poor.getWindowToken(), 0);
				}
			}
		});

		// 地圖縮放; ZOOM IN / OUT
		fab_menu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
		FloatingActionButton fab1_mylocation = (FloatingActionButton) findViewById(R.id.fab1_mylocation);
		FloatingActionButton fab2_zoomin = (FloatingActionButton) findViewById(R.id.fab2_zoomin);
		FloatingActionButton fab3_zoomout = (FloatingActionButton) findViewById(R.id.fab3_zoomout);
		FloatingActionButton fab5_sc = (FloatingActionButton) findViewById(R.id.fab5_sc);
		FloatingActionButton fab6_volume = (FloatingActionButton) findViewById(R.id.fab6_volume);
		fab7_maptype = (FloatingActionButton) findViewById(R.id.fab7_maptype);
		fab8_offlinemap = (FloatingActionButton) findViewById(R.id.fab8_offlinemap);
		fab9_screenlock = (FloatingActionButton) findViewById(R.id.fab9_screenlock);
		fab4_cellsite = (FloatingActionButton) findViewById(R.id.fab4_cellsite);

		// Screen lock button only for CA5G / ONA
		if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
			fab9_screenlock.setColorNormalResId(R.color.white_menu);
			fab9_screenlock.setColorPressedResId(R.color.white_menu_pressed);
			fab9_screenlock.setVisibility(View.VISIBLE);
		} else {
			fab9_screenlock.setVisibility(View.GONE);
		}

		fab1_mylocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {


				if (checkGPSenabled() == true) {

					Log.d("MapsActivity", "onCreate fab1 click check message");
					// If no location has been received yet, both calls throw and the exceptions
					// are swallowed. The tap then neither moves the marker nor the camera.
					try {

						mMap.setMyLocation(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()), 90);
					} catch (Exception e) {
						e.getStackTrace();
					}
					try {
						mMap.animateCameraWithZoom(new LatLng(mPreLocation_forBearing.getLatitude(),
								mPreLocation_forBearing.getLongitude()), 16.0f);

						Log.d("MapsActivity", "#mMap###### fab1_mylocation OnClick animateCamera  >> " + mPreLocation_forBearing.getLatitude() + " / " + mPreLocation_forBearing.getLongitude());
					} catch (Exception e) {
						Log.d("MapsActivity", e.toString());
					}


					if (is_demomode) // demo mode
						tv_zoomlevel.setText(String.valueOf(mMap.getZoomLevel()));
				} else {
					Toast.makeText(MapsActivity.this, R.string.gpsdisabled, Toast.LENGTH_LONG).show();
				}
			}
		});

		fab2_zoomin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {


				mMap.animateCamera(1);// 0:동일, 1: zoom+, 2: zoom-;

				if (isDebugMode)
					tv_zoomlevel.setText(String.valueOf(mMap.getZoomLevel()));

				Log.d("MapsActivity", "current(in) zoom level = " + mMap.getZoomLevel());

				// Zoom-in is disabled from level 21 up, and zoom-out below level 3. For example, a
				// zoom-in that ends at 21.0 disables zoom-in; the next zoom-out to 20 re-enables
				// both buttons.
				int nLevel = (int) mMap.getZoomLevel();

				if (nLevel < 3) {
					fab3_zoomout.setEnabled(false);
				} else if (nLevel >= 21) {
					fab2_zoomin.setEnabled(false);
				} else {
					fab2_zoomin.setEnabled(true);
					fab3_zoomout.setEnabled(true);
				}
			}
		});

		fab3_zoomout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {


				mMap.animateCamera(2);// 0:동일, 1: zoom+, 2: zoom-;

				if (isDebugMode)
					tv_zoomlevel.setText(String.valueOf(mMap.getZoomLevel()));

				Log.d("MapsActivity", "current(out) zoom level = " + mMap.getZoomLevel());

				// This handler uses slightly different bounds than zoom-in: zoom-out is disabled
				// at 3 or lower, and zoom-in only above 21. For example, a zoom-out to 3.4
				// truncates to 3 and disables zoom-out.
				int nLevel = (int) mMap.getZoomLevel();

				if (nLevel <= 3) {
					fab3_zoomout.setEnabled(false);
				} else if (nLevel > 21) {
					fab2_zoomin.setEnabled(false);
				} else {
					fab2_zoomin.setEnabled(true);
					fab3_zoomout.setEnabled(true);
				}
			}
		});

		fab5_sc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Fading from full to 0.4 alpha over 150 ms acts as the capture cue. The snapshot
				// is taken only when the fade ends.
				AlphaAnimation fade = new AlphaAnimation(1.0f, 0.4f);
				fade.setDuration(150);
				fade.setAnimationListener(new AlphaAnimation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						mSound.PlaySound(0, 4);
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						Log.d("MapsActivity", "sc folded = " + isMinispectrumFolded + " / " + m_bSpectroFull);


						// In spectrogram-only mode the full spectrogram image is captured, view
						// type 0 is passed, and the last flag is true.
						if(m_bSpectroFull == false)
						{
							mMap.snapshot(
									EagleeyeImage.captureScreen(rl_map_rootview),
									getCurrentSpectro(),
									mMainViewType,
									isMinispectrumFolded,
									false,
									false);
						}
						else // spectrogram only mode
						{
							mMap.snapshot(
									EagleeyeImage.captureScreen(rl_map_rootview),
									getCurrentSpectroFull(),
									0,
									isMinispectrumFolded,
									false,
									true);
						}

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				rl_map_rootview.startAnimation(fade);
			}
		});
		fab6_volume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// ADJUST_SAME leaves the volume unchanged and only shows the system volume panel.
				audio.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			}
		});
		fab7_maptype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Map type 2 is shown while the satellite toggle is on; 1 is shown otherwise.
				if (isMaptypeOn == false) {
					isMaptypeOn = true;
					fab7_maptype.setIcon(R.drawable.map_map_control_floating_satellite_down);
					fab7_maptype.setColorNormalResId(R.color.white_menu);
					fab7_maptype.setColorPressedResId(R.color.white_menu_pressed);
					mMap.setMapType(2);
				} else {
					isMaptypeOn = false;
					fab7_maptype.setIcon(R.drawable.map_map_control_floating_satellite_up);
					fab7_maptype.setColorNormalResId(R.color.white);
					fab7_maptype.setColorPressedResId(R.color.white_pressed);
					mMap.setMapType(1);
				}
			}
		});
		fab8_offlinemap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MapsActivity.this, OsmDownloaderActivity.class);
				MapsActivity.this.startActivity(intent);
			}
		});


		fab4_cellsite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Ignored while a lock command is being sent.
				if (m_bLockPressed == true)
					return;



				// A file must be loaded first. mLoadFilename has to be non-null here, because
				// equals() is called on it.
				if (mLoadFilename.equals("")) {
					Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_cellsite_notloaded, Toast.LENGTH_LONG)
							.show();
					return;
				}

				// Both toggles below flip on every tap, independently of each other. The
				// spectrum-net branch runs last, so its state decides the final icon and colours,
				// whatever the cellsite branch set.
				if (m_beNBInfoLoaded == true) {
					m_beNBInfoLoaded = false;
					fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_up);
					fab4_cellsite.setColorNormalResId(R.color.white);
					fab4_cellsite.setColorPressedResId(R.color.white_pressed);
					mHandler_hideeNB.sendEmptyMessage(0);


				} else
				{
					mHandler_loadeNB.sendEmptyMessage(0);
					m_beNBInfoLoaded = true;
					fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_down);
					fab4_cellsite.setColorNormalResId(R.color.white_menu);
					fab4_cellsite.setColorPressedResId(R.color.white_menu_pressed);

				}

				//Spectrum Net Color Loaded => cancel cellsite
				if (m_bSpectrumNetLoaded == true) {
					m_bSpectrumNetLoaded = false;
					rl_spectrumnet_colorcode.setVisibility(View.GONE);

					fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_up);
					fab4_cellsite.setColorNormalResId(R.color.white);
					fab4_cellsite.setColorPressedResId(R.color.white_pressed);

					mHandler_hideSpectrumNet.sendEmptyMessage(0);
				} else {
					mHandler_showSpectrumNet.sendEmptyMessage(0);

					rl_spectrumnet_colorcode.setVisibility(View.VISIBLE);

					m_bSpectrumNetLoaded = true;
					fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_down);
					fab4_cellsite.setColorNormalResId(R.color.white_menu);
					fab4_cellsite.setColorPressedResId(R.color.white_menu_pressed);
				}


			}
		});



		fab9_screenlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// lock or unlock
				if (m_bLockPressed == true)
					return;

				// m_bLockPressed stays true only while sendEquip5GSetupSCPI runs, and the cellsite
				// button checks it too. The local lock state and icon flip before the command is
				// sent, whatever the command's result.
				String strCmd = "";
				if (m_bCA5GScreenLock == true) {
					m_bLockPressed = true;
					strCmd = "SYSTem:TOUCh:UNLOck";
					m_bCA5GScreenLock = false;
					fab9_screenlock.setIcon(R.drawable.map_map_control_floating_unlock_up);
					fab9_screenlock.setColorNormalResId(R.color.white);
					fab9_screenlock.setColorPressedResId(R.color.white_pressed);
				} else {
					m_bLockPressed = true;
					strCmd = "SYSTem:TOUCh:LOCK";
					m_bCA5GScreenLock = true;
					fab9_screenlock.setIcon(R.drawable.map_map_control_floating_unlock_down);
					fab9_screenlock.setColorNormalResId(R.color.white_menu);
					fab9_screenlock.setColorPressedResId(R.color.white_menu_pressed);
				}


				sendEquip5GSetupSCPI(strCmd, false);
				m_bLockPressed = false;

			}
		});


		//======================================================================================================
		// 各處 初始化

		delSpectrodata();
		// Plays a sound once all listeners are attached.
		mSound.PlaySound(1, 0);

		// The USB manager and permission intent exist only for USB connections and stay null for
		// other connection types.
		if (mConType.equals("usb")) {
			mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

			// FLAG_MUTABLE is passed because newer Android versions require a PendingIntent to
			// state its mutability, and it lets the system add the device and permission extras.
			// The action string has to match the one the USB permission receiver filters on.
			mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION").setPackage(getPackageName()),
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
		}

		Log.d("MapsActivity", "####### onCreate!  END!");

	}



	/**
	 * On Android 11 and later this asks for all-files access; below that only the read permission
	 * is checked, so a write-only grant still reports false.
	 */
	private boolean checkPermission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            } else {
                int result = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
                return result == PackageManager.PERMISSION_GRANTED;
            }
    }


	/**
	 * Request code 20002 marks the settings-screen route used on Android 11 and later, and 20001
	 * the runtime dialog used below it, so the two results can be told apart.
	 */
	private void requestPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // If the per-app access screen cannot be started, the catch falls back to the general
            // all-files access list with the same request code.
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
                startActivityForResult(intent, 20002);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 20002);
            }
        } else{
            ActivityCompat.requestPermissions(this, new String[]
                    {
                            READ_EXTERNAL_STORAGE,
                            WRITE_EXTERNAL_STORAGE

                    }, 20001);
		 }

    }

	/**
	 * Stops live acquisition for the current connection type, then opens SpectrumControl with the
	 * current settings. The start button and flags are reset first, before any teardown.
	 */
	private void callSpecCrtl()
	{
		iv_control_start.setImageResource(R.drawable.btn_map_control_start);
		isRunning = false;
		callSpecCtrl = true;
		isSetupComplete = false;
		mSpectrumSpec.clear();
		if ( isRewindMode ) this.setRewindMode(false);

		try
		{
			// Any exception while tearing down the link is only logged, so the SpectrumControl
			// screen still opens.
			if( mConType.equals("wifi")  )
			{

				if (mTargetType.equals("CA4G"))
				{
					ssocket.setConnected(false);

					if(timer_spec != null){
						timer_spec.cancel();
						timer_spec = null;
					}

				}
				else
				{
					// The stop command goes out while the 5G sockets are still open. They are
					// closed and nulled afterwards, so they must be created anew before the next
					// run.
					sendLiveFeedStopCmd();
					if(timer != null){
						timer.cancel();
						timer = null;
					}

					ssocket5G.setConnected(false);
					ssocket5G.closeSocket();
					ssocket5G = null;

					m_sockserver5g.setConnected(false);
					m_sockserver5g.closeSocket();
					m_sockserver5g = null;

				}
			}
			else
			{
				// The order is: flag disconnected, wait 300 ms, send stop, wait 100 ms, close.
				// Together the waits block the calling thread for at least 400 ms.
				deviceTask.setConnected(false);
				if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
					specThread = null;
				}

				try{
					Thread.sleep(300);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				//! 정지 명령 만 보낸다.
				sendLiveFeedStopCmd();
				try{
					Thread.sleep(100);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}


				isConnected = false;

				deviceTask.close();
				deviceTask = null;
			}
		}
		catch(Exception e)
		{
			Log.e("MapsActivity", "callSpecCrtl setConnected Exception");
			Log.e("MapsActivity",e.toString());
		}

		// Only CA5G and ONA targets refresh setup data before the settings are passed on.
		if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
			refreshSpectrumSetupData();
		}


		// SpectrumControl reads these by their exact key strings, including "mMasureMode" and
		// "mMasureBW". A key changed here alone arrives there as a missing extra.
		Intent intent = new Intent(MapsActivity.this, SpectrumControl.class);
		intent.putExtra("mSpectrumGraphTheme", mSpectrumGraphTheme);
		intent.putExtra("ipaddr", mAddr);
		intent.putExtra("mMasureMode", mMeasureMode);
		intent.putExtra("mMasureBW", mMeasureBW);
		intent.putExtra("mGPSSource", mGPSSource);
		intent.putExtra("mGPSNotation", mGPSNotation);
		intent.putExtra("mAlarmOnOff_spectrum", mAlarmOnOff_spectrum);
		intent.putExtra("mPowerLimit_current", mPowerLimit_current);
		intent.putExtra("mPowerLimit_rssi", mPowerLimit_rssi);
		intent.putExtra("mPowerLimit_chp", mPowerLimit_chp);
		intent.putExtra("mPowerLimit_peak", mPowerLimit_peak);

		intent.putExtra("isPowerLimit_line_current", isPowerLimit_line_current);
		intent.putExtra("isPowerLimit_line_rssi", isPowerLimit_line_rssi);
		intent.putExtra("isPowerLimit_line_chp", isPowerLimit_line_chp);
		intent.putExtra("isPowerLimit_line_peak", isPowerLimit_line_peak);

		intent.putExtra("mMin_graph", mMin_graph);
		intent.putExtra("mMax_graph", mMax_graph);
		intent.putExtra("mMinMax_interval", mMinMax_interval);


		intent.putExtra("mCenterFreq", mCenterFreq);
		intent.putExtra("mStartFreq", mStartFreq);
		intent.putExtra("mStopFreq", mStopFreq);
		intent.putExtra("mSpan", mSpan);
		intent.putExtra("mRBW", mRBW);
		intent.putExtra("mVBW", mVBW);
		intent.putExtra("mScale", mScale);
		intent.putExtra("mRefLevel", mRefLevel);
		intent.putExtra("devicename", devicename);
		Log.d("MapsActivity", "devicename - callSpecCrtl " + devicename);
		intent.putExtra("mAtten", mAtten);
		intent.putExtra("mPreamp", mPreamp);
		intent.putExtra("mSweepMode", mSweepMode);
		intent.putExtra("tdd_gate_delay", m_fGateDelay);
		intent.putExtra("tdd_gate_length", m_fGateLength);
		intent.putExtra("tdd_stdsignal", m_nStdSignal);
		intent.putExtra("tdd_gpslock", m_GPSLockStatus);


		intent.putExtra("ConType", mConType);
		intent.putExtra("TargetType", mTargetType);
		intent.putExtra("mHold", mHold);

		intent.putExtra("mAttenMode", mAttenMode);
		intent.putExtra("mExtOff", mExtOff);
		intent.putExtra("mExtOffMode", mExtOffMode);
		intent.putExtra("mRBWMode", mRBWMode);
		intent.putExtra("mVBWMode", mVBWMode);
		intent.putExtra("mVBWRBW", mVBWRBW);
		intent.putExtra("mAverage", mAverage);
		intent.putExtra("mSweepTimeMode", mSweepTimeMode);

		intent.putExtra("GSSlicense", mGSSLicense);

		intent.putExtra("TAGSLicense", mTAGSLicense);

		// These modes go through default shared preferences rather than the intent. apply() writes
		// to disk asynchronously, but the in-memory values are visible at once to readers of the
		// same preferences.
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		SharedPreferences.Editor mEdit1 = SP.edit();

		mEdit1.putString("OperationMode", mOperationMode);


		mEdit1.putString("ih_mode", mTAGSMode);
		Log.d("MapsActivity", "ih_mode = " + mTAGSMode);

		mEdit1.putString("RANTAGSEnable", mRANTAGSMode);

		Log.d("MapsActivity", "setInitData ran tags = " + mRANTAGSMode);

		mEdit1.apply();


		// The screen-lock flag is sent only for CA5G and ONA targets.
		if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
			intent.putExtra("inst_screenlock", m_bCA5GScreenLock);


		}
		// Request code 0 identifies the return from SpectrumControl.
		startActivityForResult (intent, 0);

		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}



	/**
	 * Ends a recording run. It clears the map, traces, spectrogram data, queues and source-finding
	 * overlays, then re-centres on the last known location.
	 */
	private void recordingStop()
	{
		Log.d("MapsActivity", "recordingStop = " + mMapType);

		Log.d("MapsActivity", "mMap@  mMap.clear()");

		isRunning = false;

		if(findingAlg!=null)
		{
			findingAlg.setIsRunning();
		}

		mMap.closeAllInfoWindow();
		mMap.clear();
		mMarkerArray.clear();
		mMaxTraceData.clear();

		zoomCnt = 0;

		//! ##### spectro data clear #########
		mTraceVertexArray.clear();
		mTraceArray.clear();
		mTraceBitmapArray.clear();
		mTraceSpectroArray.clear();
		mTraceSpectroArray_forRewindmode.clear();

		//! Spectro Marker Index
		mTraceMarkerIndex.clear();

		// The spectrogram count restarts at 1, not 0, as do the three circle zoom counters below.
		mSpectroCnt = 1;
		delSpectrodata();

		q_TraceDataQ.clear();
		q_TraceDataQ_forAVG.clear();

		isFindSource = false;
		fir_sCircle_zoomCnt = 1;
		sec_sCircle_zoomCnt = 1;
		thi_sCircle_zoomCnt = 1;
		mMap.removePolylineAlg();
		mMap.ALGCL_remove();
		mMap.remove_Final_Circle();

		if ( isRewindMode ) setRewindMode(false);

		//! spectrogram 정지 시 그래프 부분 UI 내찾기
		mService_rssi.cleargraph();
		showSuspectedAreaInfoview(false);
		showSuspectedAreaInfoview_small(false);

		iv_control_start.setImageResource(R.drawable.btn_map_control_start);

		// A failure inside setMyLocation is swallowed and the reset continues; only a failure
		// building the LatLng ends it.
		try {
			LatLng mLatLngLoc = new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude());

			try {
				mMap.setMyLocation(mLatLngLoc, 90f);
			} catch(Exception e) {

			}
		} catch(Exception e) {
			e.getStackTrace();
			// without a last known location the rest of the reset is skipped
			return;
		}


		// The autosave screen counter is set back to 5 for the next run.
		mAutosaveScreenCnt = 5;

		// Message 0 is posted to mHandler_loadeNB only when cell-site info was loaded and a file
		// name is set.
		if( m_beNBInfoLoaded )
		{
			try
			{
				if( mLoadFilename != null)
					mHandler_loadeNB.sendEmptyMessage(0);
			}
			catch(Exception e){
				Log.d("MapsActivity", "no cellsite info");
			}
		}



	}

    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;

    @Override
    protected void onResume() {
        // Every preference is read again on each resume, so changes made in the settings screens
        // take effect when the user returns here.
        super.onResume();

        isOnStop = false;
        Log.d("MapsActivity", "**# onResume! ");
        Log.d("MapsActivity", "#[USB]# **# onResume! ");
        // Reset on each resume, so every return to the screen starts with three retries.
        retryCnt = 3;

        Log.d("MapsActivity", "#[USB]#  isUSBTMCConnected = " + isUSBTMCConnected);
        Log.d("MapsActivity", "#[USB]#  isUSBTMCPermission = " + isUSBTMCPermission);
        et_color_poor.clearFocus();
        et_color_excellent.clearFocus();
        // Delayed 100 ms so the keyboard is hidden after the resume has finished and both colour
        // fields have lost focus.
        Handler myHandler = new android.os.Handler();
        myHandler.postDelayed(new Runnable() {
            public void run() {
                hideSoftKeyboard();
            }
        }, 100);
        Log.d("MapsActivity", "onResume location source = " + mGPSLocationSource);
        // This reads the source chosen on the previous resume; mGPSLocationSource is set again
        // further down from the language, so a language change affects the location path only from
        // the next resume.
        if (mGPSLocationSource==LOC_SOURCE_LOCMNG) {
            /**
             * LOCATION MANAGER
             */
            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);   // 정확도
            criteria.setPowerRequirement(Criteria.POWER_LOW);   // 전원소비량
            criteria.setAltitudeRequired(false);    // 고도, 높이 값을 얻어 올지를 결정
            criteria.setBearingRequired(true);  // provider 기본 정보(방위, 방향)
            criteria.setSpeedRequired(false);   // 속도
            criteria.setCostAllowed(true);  // 위치 정보를 얻어 오는데 들어가는 금전적 비용

            mLocationManager.getBestProvider(criteria, true);

            // With neither location permission granted the method returns here, so none of the
            // preference, USB, chart or map setup below runs on this resume.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Both providers feed the same listener with no minimum time or distance, so every fix
            // from either provider is delivered.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, mLocationListener);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, mLocationListener);
            mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }else{
            // A new client is built and connected on every resume on this path.
            buildGoogleApiClient();
            mGoogleApiClient.connect();
        }


        watchdog_cnt = 0; //clear watchdog count

        isConnected = false;
        callSpecCtrl = false;

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Integer.parseInt is not guarded here; a non-numeric stored value throws
        // NumberFormatException out of onResume.
        mSpectrumGraphTheme  = Integer.parseInt(SP.getString("spectrumtheme", "0"));

        if(mOperationMode .equals ("0"))
            mMeasureMode = Integer.parseInt(SP.getString("measuremode", "0"));
        else
            mMeasureMode = Integer.parseInt(SP.getString("measuremode", "2"));
        Log.d("MapsActivity", "measure mode = " + mMeasureMode);

        mOperationMode= SP.getString("OperationMode","0");
        Log.d("MapsActivity", "onResume operation mode = "+ mOperationMode);

        mapviewFlipper.setFocusable(true);
        rl_colorcode.setFocusable(true);
        rl_colorcode.setFocusableInTouchMode(true);

        try {
            // One non-numeric value resets all four limits to -50, not only the one that failed.
            mPowerLimit_current = Integer.parseInt(SP.getString("powerlimit_current", "-50"));
            mPowerLimit_rssi = Integer.parseInt(SP.getString("limitline_rssi_value", "-50"));
            mPowerLimit_chp = Integer.parseInt(SP.getString("limitline_chp_value", "-50"));
            mPowerLimit_peak = Integer.parseInt(SP.getString("limitline_peak_value", "-50"));
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
            mPowerLimit_current = -50;
            mPowerLimit_rssi = -50;
            mPowerLimit_chp = -50;
            mPowerLimit_peak = -50;
        }

        try {
            // Stored in MHz and held in Hz: "1" gives 1,000,000. On a bad value the default is
            // written back as "1.0", which is what String.valueOf(1.0f) produces.
            mMeasureBW = Float.parseFloat(SP.getString("masureBW", "1"))*1000000f;
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
            mMeasureBW = 1000000f;

            //SETTING DATA UPDATE
            SharedPreferences.Editor mEdit1 = SP.edit();
            String chResult = String.valueOf(mMeasureBW/1000000f);
            mEdit1.putString("masureBW",chResult );
            mEdit1.apply();
        }

        mZoomlevel = Integer.parseInt(SP.getString("zoomlevel", "16"));
        mGPSSource = Integer.parseInt(SP.getString("GPSSource", "1"));
        mGPSNotation = Integer.parseInt(SP.getString("GPSNotation", "0"));
        mAlarmOnOff_map = SP.getBoolean("alarmsound_map", true);
        mAlarmOnOff_spectrum = SP.getBoolean("alarmsound_spectrum", true);
        mSound.setAlarmEnable(mAlarmOnOff_map);
        isPowerLimit_line_current = SP.getBoolean("isPowerLimit_line_current", true);
        isPowerLimit_line_rssi = SP.getBoolean("limitline_rssi_enable", true);
        isPowerLimit_line_chp = SP.getBoolean("limitline_chp_enable", true);
        isPowerLimit_line_peak = SP.getBoolean("limitline_peak_enable", true);
        mMin_graph = SP.getBoolean("min_trace", false);
        mMax_graph = SP.getBoolean("max_trace", false);

        // 250 is the default position; the marker-mode choice below treats any other value as a
        // user-set tracking position.
        m_nTrackingPos = Integer.parseInt(SP.getString("trackingpos", "250"));
        Log.d("MapsActivity", "onResume --- mGPSSource : " + mGPSSource);

        /* TDD */
        m_nTriggerSource = Integer.parseInt(SP.getString("tdd_triggersource", "2"));
        m_fGateDelay = Double.parseDouble(SP.getString("tdd_gate_delay", "2.1"));
        m_fGateLength = Double.parseDouble(SP.getString("tdd_gate_length", "0.5"));
        m_nStdSignal = Integer.parseInt(SP.getString("tdd_stdsignal", "2"));

        m_bGatedSweep = SP.getBoolean("tdd_gatedsweep", false);
        if( m_bGatedSweep == true )
        {
            mGatedSweepMode = "MeasureSweep";
        }
        else
        {
            mGatedSweepMode ="MeasureZero";
        }

        Log.d("MapsActivity", "OnResume mGatedSweepMode status -----> " + m_bGatedSweep + " / " + mGatedSweepMode );
        // The gated sweep mode is set before setSpectrumSetupData so that the update carries it.
        m_specData.setnGatedSweepMode(mGatedSweepMode);

        Log.d("MapsActivity", "-------- onResume setSpectrumSetupData");
        setSpectrumSetupData(m_specData); //update setting data

        mScreenLock = SP.getBoolean("screenlock", false);
        mAutoSaveTrace= SP.getBoolean("autosavetrace", false);
        mAutoSaveScreen= SP.getBoolean("autosavescreen", false);

        try {
            mMinMax_interval = Integer.parseInt(SP.getString("traceRefreshTime", "10"));
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
            // A non-numeric interval becomes 0, which turns off the periodic min/max reset below
            // while leaving min/max traces enabled.
            mMinMax_interval = 0;
        }

        alg_interval = Integer.parseInt(SP.getString("alg_interval", "3"));
        alg_grid_extensionRatio = Integer.parseInt(SP.getString("alg_gridratio", "10"));
        alg_gridCount = Integer.parseInt(SP.getString("alg_gridcount", "20"));
        alg_gridCount_res = Integer.parseInt(SP.getString("alg_gridcount_resnlls", "5"));
        // Fixed at 40; unlike the other alg_ values it is not read from preferences.
        alg_powerLimit = 40;
        alg_COMweight = Integer.parseInt(SP.getString("alg_comweight", "1000"));
        alg_isdebug = SP.getBoolean("alg_isdebug", false);
        alg_sig_lat = Double.parseDouble(SP.getString("alg_source_lat", "37.652677"));
        alg_sig_lng = Double.parseDouble(SP.getString("alg_source_lng", "126.899375"));
        screenlock_thres = Integer.parseInt(SP.getString("screenlock_thres", "10"));
        source_point = new LatLng(alg_sig_lat, alg_sig_lng);
        alg_source = source_point;
        // alg_loc_source is written through, not replaced, so it must already be non-null when
        // onResume runs.
        alg_loc_source.setLatitude(alg_source.latitude);
        alg_loc_source.setLongitude(alg_source.longitude);

        //USB 로 연결된 경우
        if (mConType.equals("usb")) {
            // The receiver is registered on every resume in USB mode; a failed registration is
            // only logged.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.example.USB_PERMISSION");
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED); // USB connect
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED); // USB disconnect
            try {
                registerReceiver(mUsbReceiver, filter);
            } catch(Exception e){
                Log.e("MapsActivity", e.toString());
            }
            Log.d("MapsActivity", "#[USB]#  [USB Receiver] registerReceiver.");
        }

        //WiFi 로 연결된 경우 setting request
        if (mConType.equals("wifi")) {
            try {
                // Blocks the UI thread for 300 ms before the setup request in Wi-Fi mode.
                Thread.sleep(300);
            } catch (Exception e) {
            }
            request_SpectrumSetup();
        }
        else{
            Log.d("MapsActivity", "#[USB]#  isRetrying = " + isRetrying);
            // The first non-Wi-Fi resume sends the setup request and sets isRetrying. Later
            // resumes while it is still set show a progress dialog and return, skipping all of the
            // chart, map and timer setup below. isRetrying is not cleared in this method.
            if(!isRetrying){
                request_SpectrumSetup();
                isRetrying = true;
            }
            else{
                USBDeviceConnectProgressDialog = ProgressDialog.show(this,
                        null, null, true, true);
                USBDeviceConnectProgressDialog.setContentView(R.layout.progress_layout);
                USBDeviceConnectProgressDialog.setCancelable(true);
                Log.d("MapsActivity", "#[USB]#  return onResume()");
                return;
            }
        }

        // Only modes 0, 1 and 2 are handled; any other value leaves the label and the bar as they
        // were.
        switch (mMeasureMode) {
            case 0: //rssi
                tv_map_measuremode.setText(R.string.measuremode_rssi);
                rl_chp_bar_parent.setVisibility(View.GONE);
                break;
            case 1: //chp
                tv_map_measuremode.setText(R.string.measuremode_chp);
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
                break;
            case 2: //peak
                tv_map_measuremode.setText(R.string.measuremode_peak);
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(Color.parseColor("#4000FFF2"));
                break;
        }

        // The active limit is taken from the mode-specific values. This overrides the
        // "powerlimit_current" and "isPowerLimit_line_current" values read above.
        switch (mMeasureMode) {
            case 0: //rssi
                mPowerLimit_current = mPowerLimit_rssi;
                isPowerLimit_line_current = isPowerLimit_line_rssi;
                break;
            case 1: //chp
                mPowerLimit_current = mPowerLimit_chp;
                isPowerLimit_line_current = isPowerLimit_line_chp;
                break;
            case 2: //peak
                mPowerLimit_current = mPowerLimit_peak;
                isPowerLimit_line_current = isPowerLimit_line_peak;
                break;
        }

        Log.d("MapsActivity", "limit (onResume) = " + isPowerLimit_line_current + " / " + mPowerLimit_current);

        // Operation modes other than "0" and "1" leave m_bSpectrumClearanceMode and the
        // notification box unchanged.
        if(mOperationMode.equals("0")){
            m_bSpectrumClearanceMode = false;
            rl_notibox.setVisibility(View.GONE);
            mTAGSMode.equals("1");
        }
        else if(mOperationMode.equals("1")){
            m_bSpectrumClearanceMode = true;
            rl_notibox.setVisibility(View.GONE);
        }

        if( mMainSpectroType == 1 ) {
            fab_menu.collapse();
        }else{
            fab_menu.expand();
        }

        // For CA5G and ONA the spectrum values come from preferences. For other target types the
        // existing field values are used, and the parses below need them to be numeric.
        if (mTargetType.equals("CA5G")||mTargetType.equals("ONA")) {
            mRefLevel = SP.getString("mRefLevel", "0");
            mScale = SP.getString("mScale", "10");

            mCenterFreq = SP.getString("mCenterFreq", "2000");
            mStartFreq = SP.getString("mStartFreq", "2000");
            mStopFreq = SP.getString("mStopFreq", "2000");
            mSpan = SP.getString("mSpan", "10");
            mRBW = SP.getString("mRBW", "2000");
            mVBW = SP.getString("mVBW", "2000");
            mPreamp = SP.getString("mPreamp", "On");
            mAtten = SP.getString("mAtten", "20");

            Log.d("MapsActivity", "OnResume spectrum Value mCenterFreq = " + mCenterFreq);
            Log.d("MapsActivity", "OnResume spectrum value mRefLevel = " + mRefLevel);
            Log.d("MapsActivity", "OnResume spectrum value mScale = " + mScale);
        }

        // Screen lock is forced on once per activity instance for CA5G and ONA; the flag stops the
        // icon from being set again on later resumes.
        if((mTargetType.equals("CA5G")||mTargetType.equals("ONA"))&&!m_bCA5GScreenLock){
            m_bCA5GScreenLock = true;
            fab9_screenlock.setIcon(R.drawable.map_map_control_floating_unlock_down);
            fab9_screenlock.setColorNormalResId(R.color.white_menu);
            fab9_screenlock.setColorPressedResId(R.color.white_menu_pressed);

        }

        if(mTargetType.equals("CA5G")){
            tv_bottomInfo_preamp.setText(R.string.preamp1);
        }

        //////////////////////////////////////////
        /*
         * SPECTRUM graph
         */
        //////////////////////////////////////////

        // fall back to the default scale when the stored value is not numeric
        if(!EagleeyeConvert.isNumeric(mScale)){
            mScale = "10";
            Log.d("MapsActivity", "onResume wrong mScale value = " + mScale);
        }

        Log.d("MapsActivity", "onResume scale = " +mScale);

        // Only mScale is checked before parsing; a non-numeric mRefLevel or mSpan throws
        // NumberFormatException here.
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        mService.setSpan(Float.parseFloat(mSpan));

        if (mTargetType.equals("CA5G")||mTargetType.equals("ONA")) {
            int num=(int)Float.parseFloat(mRefLevel);
            tv_ColorTableStart.setText(String.valueOf(num));
            // The lower edge of the displayed range is ref level minus ten divisions: ref 0 with
            // scale 10 gives -100.
            tv_ColorTableEnd.setText(String.valueOf((int)(Float.parseFloat(mRefLevel)-Float.parseFloat(mScale)*10)));

            Log.d("MapsActivity","spectrogram max min = "+ mRefLevel + " / " + (Float.parseFloat(mRefLevel)-Float.parseFloat(mScale)*10));
            // Colour table entry a holds the colour for value -200 + a, so 300 entries cover -200
            // to 99. mColorTable must hold at least 300 entries.
            float cnt=-200;

            tv_ColorTableStart_spectro.setText(String.valueOf((int)Float.parseFloat(mRefLevel)));
            tv_ColorTableEnd_spectro.setText(String.valueOf((int)(Float.parseFloat(mRefLevel)-Float.parseFloat(mScale)*10)));

            if(mOperationMode.equals ("0")) {
                //SPECTROGRAM DATA ARRAY SETTING - DASHBOARD
                for (int a=0; a<300; a++){
                    mColorTable[a]=getColor_spectro(cnt);
                    cnt++;
                }
                Log.d("MapsActivity","ih colorcode max min = "+ mRefLevel + " / " + (Float.parseFloat(mRefLevel)-Float.parseFloat(mScale)*10));
            }else{

                Log.d("MapsActivity","sc colorcode poor = "+ m_strColorPoor + " / " + m_strColorExcellent);
                // Empty thresholds default to the edges of the displayed range: ref 0 with scale
                // 10 gives poor "-100" and excellent "0".
                if(m_strColorPoor.equals("")) {
                    m_strColorPoor= String.valueOf((int)(Float.parseFloat(mRefLevel) - Float.parseFloat(mScale) * 10));

                }
                if(m_strColorExcellent.equals("")){
                    m_strColorExcellent = String.valueOf((int)Float.parseFloat(mRefLevel) );
                }
                Log.d("MapsActivity","sc colorcode max min = "+ mRefLevel + " / " + (Float.parseFloat(mRefLevel)-Float.parseFloat(mScale)*10));
                for (int a=0; a<300; a++){
                    mColorTable[a]=getColor_spectro(cnt);
                    cnt++;
                }
            }

            // The tracking frequency is derived from the tracking position. It is shown on the
            // chart label only in Wi-Fi mode.
            long m_dbTrackingFreq = getFreq_TrackingPos(m_nTrackingPos);
            m_sTrackingFreq = String.valueOf(m_dbTrackingFreq);

            Log.d("MapsActivity", "onResume mCenterFreq chart Frequency = " + mCenterFreq + " / " + m_sTrackingFreq + "/ mMeasureBW = " + mMeasureBW);
            if (mConType.equals("wifi")) {
                tv_chartFrequency.setText(getString(R.string.mapsactivity_minispec_freq) + " " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(m_sTrackingFreq), true));
            }
        }

        Log.d("MapsActivity", "onResume mSpan = " + mSpan + " / mMeasureBW = " + mMeasureBW);

        mService.setChbw(mMeasureBW);
        RefreshSpectrumGraphInit();

        mService_rssi.setIsLimitLine(isPowerLimit_line_current);
        // The limit line takes the colour-bar colour that its level has within the current ref
        // level and scale.
        int color = cb.getColorCode(mPowerLimit_current, Float.parseFloat(mRefLevel),Float.parseFloat(mScale));
        mService_rssi.setLimitline(mPowerLimit_current, Float.parseFloat(mRefLevel),Float.parseFloat(mScale), color);

        Log.d("MapsActivity", "onResume mSpan = " + mSpan);
        // A position is passed when a marker is active or the tracking position differs from the
        // default 250; otherwise the overload without a position is used.
        if( m_nActiveMarkerNo > 0)
            mService.setmMeasureMode(mMeasureMode,m_nTrackingPos,isFullSpec);
        else if( m_nTrackingPos != 250 )
            mService.setmMeasureMode(mMeasureMode,m_nTrackingPos,isFullSpec);
        else
            mService.setmMeasureMode(mMeasureMode,isFullSpec);

        mService.setLimitline(mPowerLimit_current);
        mService.setIsLimitLine(isPowerLimit_line_current);

        /** MIN Max Trace & interval reset */
        mService.setMinMax_trace(mMin_graph,mMax_graph,mMinMax_interval);
        // Min/max traces are always reset once on resume, whatever the timer setting.
        mService.setminmax_reset();
        if (((mMin_graph || mMax_graph)) && (mMinMax_interval != 0)) {
            Log.d("MapsActivity", "timer_minmax new!! // mMinMax_interval = " + mMinMax_interval);
            // Any earlier timer is cancelled first so that two reset timers never run together.
            if (timer_minmax != null) {
                timer_minmax.cancel();
                timer_minmax = null;
            }
            timer_minmax = new Timer();
            // The first reset runs after 10 ms, then every interval seconds (10 gives 10,000 ms).
            // The task runs on the Timer's own thread, not on the UI thread.
            timer_minmax.schedule(new TimerTask() {
                @Override
                public void run() {
                    mService.setminmax_reset();
                }
            }, 10, mMinMax_interval * 1000);
        }
        else if (((mMin_graph || mMax_graph)) && (mMinMax_interval == 0)) {
            if (timer_minmax != null) {
                timer_minmax.cancel();
                timer_minmax = null;
            }
        } else {
            Log.d("MapsActivity", "timer_minmax Cancel ");
            // The extra reset happens only when a timer was actually running.
            if (timer_minmax != null) {
                timer_minmax.cancel();
                timer_minmax = null;
                mService.setminmax_reset();
            }
        }

        mService.setAlarmOnOff(mAlarmOnOff_map);

        Log.d("MapsActivity", "onResume - setChpBarWidth mSpan = " + mSpan);
        setChpBarWidth();

        //mock 설정 -- GPS source 가 instrument 일 경우
        //시작할 때 new로 다시 만들어줌, 그 외의 경우 destroy
        if (mGPSSource == EagleeyeUtils.GPS_INSTRUMENT) {

            try {
                mock = new MockLocationProvider(LocationManager.GPS_PROVIDER, this);
                Log.d("MapsActivity", "mock value = " + mock);
                if (!mock.connectNew()) {
                    new AlertDialog.Builder(mContext, 5)
                            .setMessage(R.string.mapsactivity_dialog_need_mocklocation)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    try {
                                        mContext.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                                    } catch (Exception e) {
                                        Toast.makeText(mContext, "Need for mock location permission. \n [Settings > Developer options > Mock location app > EagleEye]", Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .show();
                }
                Log.d("MapsActivity", "[MOCK] new monk onResume");
                Log.d("MapsActivity", "[MOCK] mock = " + mock);
            } catch (Exception e) {
                Log.e("MapsActivity", e.toString());
                Toast.makeText(this, "Need for mock location permission. \n [Settings > Developer options > Mock location app > EagleEye]", Toast.LENGTH_LONG).show();
            }

        } else if (mock != null) {
            mock.shutdown();
            mock = null;
        }
        int mMapType_new = Integer.parseInt(SP.getString("maptype", "0"));

        // Chinese UI uses the LocationManager path and defaults to map type 1; every other
        // language uses the Google API path and defaults to map type 0. Either way, a stored
        // "maptype" wins over the default.
        if(m_strLanguage.equals("zh")){ //chinese selected
            mGPSLocationSource = LOC_SOURCE_LOCMNG;
            mMapType_new = Integer.parseInt(SP.getString("maptype", "1"));
        }
        else{ //normal cases
            mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
            mMapType_new = Integer.parseInt(SP.getString("maptype", "0"));
        }
        Log.d("MapsActivity", "mMapType_new = " + mMapType_new + " / mGPSLocationSource = " + mGPSLocationSource);

        Log.d("MapsActivity", "mMap@ onResume maptype old = " + mMapType);
        Log.d("MapsActivity", "mMap@ onResume maptype new = " + mMapType_new);

        //맵 타입이 바뀐 경우 기존 맵을 지우고 새로 지정
        if (mMapType_new != mMapType) {
            recordingStop(); // stop recording

            mMapType = mMapType_new;
            mMap = null;
            switch (mMapType_new) {
                case 0: // GoogleMap
                    SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemap_fragment));
                    mMap = new GoogleMapView(mContext, mapFragment);
                    mapviewFlipper.setDisplayedChild(0);
                    Log.d("MapsActivity", "mMap@ onResume new GoogleMapView~");
                    break;
                case 1: // OSMMap
                    oMapVIew = (org.osmdroid.views.MapView) findViewById(R.id.osm_fragment);
                    loadingOSMmaps();
                    mMap = new OsmMapView(oMapVIew, mContext);
                    mapviewFlipper.setDisplayedChild(1);
                    Log.d("MapsActivity", "mMap@ onResume new OsmMapView~");
                    break;

            }
            // The coordinate notation is applied only when a new map is built.
            mMap.setGPSNotation(mGPSNotation);   //위도, 경도 표시 형식
        }

        if (mMapType == 0) {
            fab7_maptype.setVisibility(View.VISIBLE);
            fab8_offlinemap.setVisibility(View.GONE);
        }
        else{
            fab7_maptype.setVisibility(View.GONE);
            fab8_offlinemap.setVisibility(View.VISIBLE);
        }

        // Battery polling runs for every target type except CA4G. The first poll is after 10 s,
        // then every 5 s, and any earlier battery timer is cancelled first.
        if (!mTargetType.equals("CA4G")) {

            if (timer_battery != null) {
                timer_battery.cancel();
                timer_battery = null;
            }
            timer_battery = new Timer();

            Log.d("MapsActivity", "timer_battery is running!");
            timer_battery.schedule(new TimerTask() {
                @Override
                public void run() {
                    String strRet = sendEquiptBatteryStatusCmd("");
                    Log.d("MapsActivity", "usbtmc ret(batt) = " + strRet);
                    // Only numeric replies are shown. A trailing CR LF is stripped and "%" is
                    // appended, so "87\r\n" is shown as "87%".
                    if (strRet != "") {
                        Boolean bRet = EagleeyeConvert.isNumericDouble(strRet);
                        if (bRet == true) {
                            if (strRet != null) {
                                strRet = strRet.replace("\r\n", "");
                            }
                            strRet = strRet + "%";
                            tv_batterylevel.setText(strRet);
                        }
                    }
                }
            }, 10000, 5000);// 10s delay, 5s interval
        }

        //GPS enabled check
        if(!checkGPSenabled()){ // GPS disabled
            Log.d("MapsActivity", "onResume GPS check message");
            new AlertDialog.Builder(mContext, 5)
                    .setTitle(R.string.location_disable)
                    .setMessage(R.string.location_disable_msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    })
                    .show();
        }

        // The callback is registered on whichever map is current, on every resume.
        mMap.onRewindmodeCallback(new IRewindmodeCallback() {

            @Override
            public void onRewindMarkerClick(String[] info) {
                // info must hold at least five entries; info[0] and info[4] are parsed as
                // integers.
                Log.d("MapsActivity", "rewind mode = " + info[0] + " / " + info[1] + " / " + info[2]+ " / " + info[3]+ " / " + info[4]);
                int truespectroSize = mTraceSpectroArray_forRewindmode.size();
                // When info[4] is at or beyond the number of stored traces, the chart shows the
                // last trace instead: with 10 traces and info[4] = 12, escapeIdx is -2 and chart
                // index 9 is used. Otherwise info[4] is used directly as the chart index.
                int escapeIdx = truespectroSize-Integer.parseInt(info[4]);
                int escapeIdxForChart = Integer.parseInt(info[4]);

                // fall back to the last stored trace when the marker index is out of range
                if(escapeIdx <= 0){
                    escapeIdxForChart = truespectroSize - 1;
                }
                Log.v("MapsActivity", "Marker click > spectroIndex = " + escapeIdx + "  / chartIndex = " + escapeIdxForChart);
                try {
                    // Failures while redrawing either chart for a marker are logged and otherwise
                    // ignored.
                    mService.updateChart_forHistoryMode(mTraceSpectroArray_forRewindmode.get(escapeIdxForChart));
                    mService_rssi.updateChart_forHisMode(mMaxTraceData, Integer.parseInt(info[0]), Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
                }
                catch(Exception e)
                {
                    Log.e("MapsActivity",e.toString());
                }
            }

            @Override
            public void onRewindMarkerClick_index(int index) {
                setRewindPosition(index);
            }

            @Override
            public void OnRewindMapClick() {
            }
        });

        Log.d("MapsActivity", "SIG Location = LAT : "+source_point.latitude+", LNG : "+source_point.longitude);

        Log.d("MapsActivity", "### onResume~");
        Log.d("MapsActivity", "IP Addr = " + mAddr);
        Log.d("MapsActivity", "mGPSSource = " + mGPSSource);
        Log.d("MapsActivity", "mGPSNotation = " + mGPSNotation);
        Log.d("MapsActivity", "mSpectrumGraphTheme = " + mSpectrumGraphTheme);
        Log.d("MapsActivity", "mMasureMode = " + mMeasureMode);
        Log.d("MapsActivity", "mMasureBW = " + mMeasureBW);
        Log.d("MapsActivity", "mMin_graph = " + mMin_graph);
        Log.d("MapsActivity", "mMax_graph = " + mMax_graph);
        Log.d("MapsActivity", "mMinMax_interval = " + mMinMax_interval);
        Log.d("MapsActivity", "mPowerLimit_current = " + mPowerLimit_current);
        Log.d("MapsActivity", "mPowerLimit_rssi = " + mPowerLimit_rssi);
        Log.d("MapsActivity", "mPowerLimit_chp = " + mPowerLimit_chp);
        Log.d("MapsActivity", "mPowerLimit_peak = " + mPowerLimit_peak);
        Log.d("MapsActivity", "isPowerLimit_line_current = " + isPowerLimit_line_current);
        Log.d("MapsActivity", "isPowerLimit_line_rssi = " + isPowerLimit_line_rssi);
        Log.d("MapsActivity", "isPowerLimit_line_chp = " + isPowerLimit_line_chp);
        Log.d("MapsActivity", "isPowerLimit_line_peak = " + isPowerLimit_line_peak);
        Log.d("MapsActivity", "screenlock_thres = " + screenlock_thres);
        Log.d("MapsActivity", "mAlarmOnOff_map = " + mAlarmOnOff_map);
        Log.d("MapsActivity", "mAlarmOnOff_spectrum = " + mAlarmOnOff_spectrum);
        Log.d("MapsActivity", "alg_interval = " + alg_interval);
        Log.d("MapsActivity", "alg_grid_extensionRatio = " + alg_grid_extensionRatio);
        Log.d("MapsActivity", "alg_gridCount = " + alg_gridCount);
        Log.d("MapsActivity", "alg_gridCount_res = " + alg_gridCount_res);
        Log.d("MapsActivity", "alg_powerLimit = " + alg_powerLimit);
        Log.d("MapsActivity", "alg_COMweight = " + alg_COMweight);
        Log.d("MapsActivity", "mScreenLock = " + mScreenLock);

        //spectro signal log check
        if (isDebugMode){
            //data loading to check spectrogram is properly drawing or not
            if(spectroDataList != null){
                for(int i = 0; i < (250*100+49); i++){
                    spectroDataList.remove(i);
                }
            }
            for(int i = 0; i< ((500*100)+99);i++){
                double dValue = Math.random();
                // Math.random() is in [0, 1), so the index is always 200 to 209.
                int index = (int)(dValue*10)+200;
                if (index < 0)  index = 0;
                if (index > 299) index = 299;
                Log.d("MapsActivity", "SpectroLogging index = " + index);
                spectroDataList.add(mColorTable[index]);
            }
            int[] data=new int[spectroDataList.size()]; //new color data
            // The bitmap is 501 by 100 pixels, which is 50,100 colours.
            int w=501;
            int h=100;
            int lol=0;
            for(int a:spectroDataList)data[lol++]=a;
            Log.d("MapsActivity", "SpectroLogging > #3-1[data] = " + data.length + " / " +lol +" / " + w + " / " + h);
            Bitmap bm = null;
            try {
                Log.d("MapsActivity", "SpectroLogging > #3-2[data] = " + data.length + " / " + w + " / " + h);
                bm = Bitmap.createBitmap(data, w, h, Bitmap.Config.ARGB_8888);
            }catch(Exception e){
                Log.d("MapsActivity", e.getMessage());
            }
            try {
                SpectroMiniSurfaceView.drawSpectro(bm);
                SpectroMiniSurfaceView.invalidate();//repaint
            }catch(Exception e){}
        }
        Log.d("MapsActivity", "####### onResume! END!");
    }


    /**
     * Teardown runs in three separate try blocks, so an exception while closing sockets or timers
     * does not skip the location cleanup or the autosave. The autosave always runs last.
     */
    @Override
    protected void onStop() {
        Log.d("MapsActivity", "### onStop~");
        super.onStop();
        isOnStop = true;
        iv_control_start.clearAnimation();
        try {
            // A mock location provider exists only when the instrument supplies the GPS position.
            if (mGPSSource == EagleeyeUtils.GPS_INSTRUMENT) {
                if (mock != null) {
                    mock.shutdown();
                    mock = null;
                }
            }
            sendpRunning = false;
            if (mConType.equals("wifi")) {
                if (mTargetType.equals("CA4G")) {
                    if (timer_spec != null) {
                        timer_spec.cancel();
                        timer_spec = null;
                    }

                    if (ssocket != null && ssocket.isAlive()) {
                        // The stop byte goes out before the socket is closed. isAlive is checked
                        // again because the connection may have ended during the send.
                        ssocket.sendString((byte) -123, null);
                        if (ssocket.isAlive())
                            ssocket.closeSocket();
                    }
                } else {

                    // Targets other than CA4G over wifi use both the 5G client socket and a local
                    // server socket. Both are nulled after closing, so a later onStop skips them.
                    if (ssocket5G != null && ssocket5G.isAlive()) {
                        sendLiveFeedStopCmd();
                        if (ssocket5G.isAlive()) {
                            ssocket5G.closeSocket();
                            Log.d("MapsActivity", "onStop ssocket5G close socket!");
                            ssocket5G = null;
                        }

                    }
                    Log.d("MapsActivity", "onStop timer stop");
                    Log.d("MapsActivity", "onStop m_SockServer close status = " + m_sockserver5g);
                    if (m_sockserver5g != null) {
                        m_sockserver5g.closeSocket();
                        Log.d("MapsActivity", "onStop m_SockServer close socket!");
                        m_sockserver5g = null;
                    }
                }

            } else if (mTargetType.equals("CA5G")
                    || mTargetType.equals("ONA")) {
                sendLiveFeedStopCmd();
            }

            if (timer_battery != null) {
                timer_battery.cancel();
                timer_battery = null;
            }
            if (timer_tagssync != null) {
                timer_tagssync.cancel();
                timer_tagssync = null;
            }

        } catch (Exception e) {
            Log.e("MapsActivity", "onStop() Exception");
            Log.e("MapsActivity", e.toString());

        }

        try {
            mService.setIsLimitLine(false);
            timer.cancel();
            // Fused updates are removed, and the GPS icon set to inactive, only while the client
            // is still connected.
            if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                    iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_inactive);
                }
            }
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }

        isRetrying = false;
        try {
            if (mAutoSaveTrace) {
                Log.d("MapsActivity", "onStop saveauto = " + mAutoSaveTrace);
                // Clearance mode saves in its own format instead of the regular autosave.
                if (m_bSpectrumClearanceMode) {
                    savexml_clearance();
                } else {
                    savexml_auto();
                }
            }
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MapsActivity", "onPause~");
        // The live-feed stop command must go out before deviceTask is closed. If any USB step
        // throws, the rest of this block is skipped, but the LocationManager cleanup below still
        // runs.
        if (mConType.equals("usb")) {
            try {
                sendLiveFeedStopCmd();
                deviceTask.close();
                unregisterReceiver(mUsbReceiver);
                Log.d("MapsActivity", "**# [USB Receiver] unregisterReceiver.");
            } catch (Exception e) {
                Log.e("MapsActivity", e.toString());
            }
        }
        Log.d("MapsActivity", "onPause mGPSLocationSource = " + mGPSLocationSource);
        // LocationManager updates are removed on pause, while fused Google API updates are removed
        // only in onStop.
        if (mGPSLocationSource == LOC_SOURCE_LOCMNG) {
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("MapsActivity", "### onDestroy~");
        // Every target except CA4G leaves with gated sweep off. The preference is cleared and the
        // instrument is told to select MeasureZero. apply() writes the preference asynchronously.
        if (!mTargetType.equals("CA4G")) {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor mEdit1 = SP.edit();
            mEdit1.putBoolean("tdd_gatedsweep", false);
            mEdit1.apply();
            sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero", false);
            Log.d("MapsActivity", "onDestroy gated sweep off");
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MapsActivity", "### onKeyDown~ " + keyCode);

        // 4 is the Back key. Returning true consumes it, so the default back handling never runs.
        if (keyCode == 4) {
            Log.d("MapsActivity", "### isConnected = " + isConnected);

            // While a measurement is running, Stop exits and Save opens the save dialog without
            // exiting. Cancel only closes the prompt.
            if (isRunning) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(R.string.mapsactivity_dialog_isstop_title)
                        .setMessage(R.string.mapsactivity_dialog_isstop_message)
                        .setPositiveButton(R.string.mapsactivity_dialog_isstop_stop, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                callSpecCtrl = true;
                                exitByBackKey();
                            }
                        }).setNeutralButton(R.string.mapsactivity_dialog_isstop_save, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                savexml();
                            }
                        }).setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).show();
            } else {
                callSpecCtrl = true;
                exitByBackKey();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The caller receives RESULT_OK only while connected. CA4G stores the current ih_mode for the
     * next start, and other targets switch gated sweep off here as well as in onDestroy.
     */
    protected void exitByBackKey() {
        Intent intent = getIntent();
        if (isConnected)
            setResult(RESULT_OK, intent);
        else
            setResult(RESULT_CANCELED, intent);

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor mEdit1 = SP.edit();


        if (!mTargetType.equals("CA4G")) {
            //send again
            sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero", false);
            mEdit1.putBoolean("tdd_gatedsweep", false);
            mEdit1.apply();

        } else {
            mEdit1.putString("ih_mode", mTAGSMode);
            mEdit1.apply();
            Log.d("MapsActivity", "ih mode = " + mTAGSMode);
        }
        finish();
        // finish() does not end this method, so the timer is still cancelled after it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The dash-separated pattern makes this usable in file names. getCurrentTimestamp uses slashes
     * and colons and is meant for display.
     */
    private String getCurrentTime() {
        return DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString();
    }

    private String getCurrentTimestamp() {
        return DateFormat.format("yyyy/MM/dd HH:mm:ss", System.currentTimeMillis()).toString();
    }

    /**
     * Nothing is written and no toast is shown when the trace list is empty. A missing destination
     * is replaced by 0,0 and kept in des_latlng, so later saves also write 0,0.
     */
    private void savexml_auto() {
        if (mTraceVertexArray.size() > 0) {
            String filename = "Autosave_" + getCurrentTime();

            WriteXml writexml = new WriteXml(filename, 0);
            if (des_latlng != null) {
                Log.d("MapsActivity", "dest location : " + des_latlng.latitude + " / " + des_latlng.longitude);
                writexml.setSuspectedLocation(des_latlng);
            } else {
                LatLng tempLatlng = new LatLng(0, 0);
                des_latlng = tempLatlng;
                writexml.setSuspectedLocation(des_latlng);
            }

            if (m_strVersion != "")
                writexml.setApkVersion(m_strVersion);

            if (writexml.writeToXml_new(mTraceVertexArray, mCellSiteArray, mMeasureMode, mRefLevel, mScale, m_strColorPoor, m_strColorExcellent)) {
                Toast.makeText(this, R.string.filesaveok_auto, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.filesaveFail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Always returns true, whether or not anything was saved. With an empty trace list only a
     * toast is shown.
     */
    private boolean savexml() {
        if (mTraceVertexArray.size() > 0) {
            LayoutInflater li = LayoutInflater.from(mContext);
            View promptsView = li.inflate(R.layout.savedialog, null);
            // Building Dialog Box
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            TextView tv_savetitle;
            alertDialogBuilder.setView(promptsView);

            tv_savetitle = (TextView) promptsView.findViewById(R.id.tv_savedlgTitle);
            tv_savetitle.setTypeface(robo_bold);

            final EditText et_save = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
            et_save.setTypeface(robo_medium);
            // The default name is the current time in a format that uses dashes only, with no
            // slashes or colons, so it passes the slash check.
            et_save.setText(getCurrentTime());
            // The dialog cannot be dismissed by Back or by touching outside. It closes only
            // through OK or Cancel.
            alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Validating Edit Text
                    String filename = et_save.getText().toString();

                    // The name is recorded before it is validated, so a rejected empty name or a
                    // name containing a slash is still stored in mResultFilename.
                    mResultFilename = filename;
                    if (filename == null || filename.equals("")) {
                        Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_save_filenameNull, Toast.LENGTH_SHORT).show();
                    } else {
                        // A slash would put the file in a subdirectory, so such names are refused.
                        if (filename.contains("/")) {
                            Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_save_filenameErr, Toast.LENGTH_SHORT).show();
                        } else {
                            WriteXml writexml = new WriteXml(filename, 0);

                            if (des_latlng != null) {
                                Log.d("MapsActivity", "dest location : " + des_latlng.latitude + " / " + des_latlng.longitude);
                                writexml.setSuspectedLocation(des_latlng);
                            } else {
                                LatLng tempLatlng = new LatLng(0, 0);
                                des_latlng = tempLatlng;
                                writexml.setSuspectedLocation(des_latlng);
                            }
                            if (m_strVersion != "")
                                writexml.setApkVersion(m_strVersion);

                            boolean savefile = writexml.writeToXml_new(mTraceVertexArray, mCellSiteArray, mMeasureMode, mRefLevel, mScale, m_strColorPoor, m_strColorExcellent);
                            // The KML file is written whatever the XML result was, and recording
                            // stops afterwards in both cases.
                            savekml();
                            if (savefile) {
                                Toast.makeText(MapsActivity.this, R.string.filesaveok, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MapsActivity.this, R.string.filesaveFail, Toast.LENGTH_SHORT).show();
                            }

                            recordingStop();
                        }
                    }
                }
            })

                    .setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // create an alert dialog
            final AlertDialog alertDialog = alertDialogBuilder.create();
            et_save.addTextChangedListener(new TextWatcher() {
                String input_Text;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reaching 30 characters only shows a warning. The name is not shortened and
                    // saving is not blocked.
                    if (s.toString().length() >= 30) {
                        Toast.makeText(mContext, R.string.mapdowndialog_filenamelimit, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // the OK button is enabled only while a file name is entered
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    String s = et_save.getText().toString();
                    if (s.length() > 0) {
                        button.setEnabled(true);
                    } else {
                        button.setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    input_Text = s.toString();
                }
            });

            alertDialog.show();
        } else {
            Toast.makeText(this, R.string.mapsactivity_toast_save_notestdata, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private void loadingOSMmaps() {


        File directory = new File(mOffMapRoot);
        // The folder is created when missing, so an empty list is returned rather than a missing
        // directory.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File[] mapfilelist = directory.listFiles();
        Arrays.sort(mapfilelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

        Log.d("MapsActivity", "mapfilelist.length = " + mapfilelist.length);
        // Each selectMapFile call replaces the map's tile provider. Because the list is sorted
        // newest first, the .sqlite file handled last, the oldest, is the one left on the map.
        for (File aMapFilelist : mapfilelist) {
            String file_name = aMapFilelist.getName();

            if (file_name.toLowerCase().endsWith(".sqlite")) {
                selectMapFile(file_name);
                oMapVIew.invalidate();
            }

        }

    }

    /**
     * Loads only a file that exists under PATH_EAGLE_OFFLINEMAP whose extension is registered with
     * osmdroid and is exactly lowercase "sqlite". The loop in loadingOSMmaps matches ".sqlite"
     * case-insensitively, so a file named "MAP.SQLITE" is passed in here but not loaded.
     */
    public void selectMapFile(String filename) {
        File f = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + filename);
        Log.d("MapsActivity", "selected file name : " + f.getName());
        String ext = getExtension(filename);
        if (f.exists()) {
            // now possible to access the file
            if (filename.length() == 0) {


            } else if (ArchiveFileFactory.isFileExtensionRegistered(filename) && ext.equals("sqlite")) {
                try {
                    final OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(mContext),
                            new File[]{f});
                    oMapVIew.setTileProvider(tileProvider);

                    //set initial tile source
                    final IArchiveFile[] archives = tileProvider.getArchives();
                    // The tile source comes from the first source of the first archive. When the
                    // archive holds no sources, the osmdroid default is used.
                    if (archives.length > 0) {
                        //set an archive
                        final Set<String> tileSources = archives[0].getTileSources();
                        if (!tileSources.isEmpty()) {
                            final String source = tileSources.iterator().next();
                            oMapVIew.setTileSource(FileBasedTileSource.getSource(source));
                        } else {
                            oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                        }
                    } else {
                        oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                    }
                    oMapVIew.invalidate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the text after the last dot, so "a.b.sqlite" gives "sqlite". With no dot,
     * lastIndexOf is -1 and the whole name comes back, so "map" gives "map". A trailing dot, as in
     * "map.", leaves an empty string and returns null.
     */
    public static String getExtension(String fileStr) {
        String fileExtension = fileStr.substring(fileStr.lastIndexOf(".") + 1,
                fileStr.length());
        return TextUtils.isEmpty(fileExtension) ? null : fileExtension;
    }
        //check the camera move trigger
    private int mMovingwathchdog = 0;        //check for not updating current camera position
    private int mAutosaveScreenCnt = 0;
    private int moveToCurrentLocationCnt=0;
    private boolean isMinispectrumFolded = false;
    public int mGPSLocationSource = -1;
    private List<CellSiteData> mCellSiteArray = new ArrayList<CellSiteData>();

    private boolean m_bIAHuntingCompleted = false;

    /**
     * Asks for a file name, prefilled with the current time, then writes the XML, CSV and KML
     * results under that name. Does nothing but toast when no breadcrumbs exist.
     */
    private boolean savexml_clearance() {
        Log.d("MapsActivity", "(save) mTraceVertexArray size =  " + mTraceVertexArray.size());

		if (mTraceVertexArray.size() > 0) {

			LayoutInflater li = LayoutInflater.from(mContext);
			View promptsView = li.inflate(R.layout.savedialog, null);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext, 5);

			alertDialogBuilder.setView(promptsView);

			TextView tv_savetitle = (TextView) promptsView.findViewById(R.id.tv_savedlgTitle);
			tv_savetitle.setTypeface(robo_bold);
			final EditText et_save = (EditText) promptsView
					.findViewById(R.id.editTextDialogUserInput);
			et_save.setTypeface(robo_medium);
			et_save.setText(getCurrentTime());

			alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									// get user input as the result file name
									String filename = et_save.getText().toString();
									// Stored before validation, so a rejected name still replaces
									// the previous one. savecsv_clearance and savekml read it from
									// here.
									mResultFilename = filename;

									if(filename == null || filename.equals("")){
										Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_save_filenameNull, Toast.LENGTH_SHORT).show();
									}else{
										// A name containing a slash is refused, so the name stays
										// a single path segment.
										if(filename.contains("/")){
											Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_save_filenameErr, Toast.LENGTH_SHORT).show();
										}else{
										//input the file name and save the table data
                                            WriteXml writexml = new WriteXml(filename, 0);
                                            if(des_latlng != null) {
                                                Log.d("MapsActivity", "dest location : "+des_latlng.latitude+" / "+des_latlng.longitude);
                                                writexml.setSuspectedLocation(des_latlng);
                                            }else{
                                                // A missing suspected position is written as 0,0 and
                                                // kept, so later saves also write 0,0.
                                                LatLng temp_latlng = new LatLng(0, 0);
                                                des_latlng = temp_latlng;
                                                writexml.setSuspectedLocation(des_latlng);
                                            }
                                            if(m_strVersion != "") {
                                                writexml.setApkVersion(m_strVersion);
                                            }

                                            Log.d("MapsActivity", "sc result poor = " + m_strColorPoor +" / excellent = "+m_strColorExcellent+" / limit = "+mPowerLimit_current);
											Log.d("MapsActivity", "sc total breadcrumbs is = " + mTraceVertexArray.size() + " / fail index = " + m_nFailCount);
											Log.d("MapsActivity", "sc active marker = " + m_nActiveMarkerNo + " / pos = " + m_nMarkerXPos);

                                            boolean savefile = false;
                                            // Passes null rather than an empty list when no cell
                                            // sites exist.
                                            if (mCellSiteArray.size() > 0) {
                                                savefile = writexml.writeToXml_Clearance(mTraceVertexArray, mCellSiteArray,
                                                        mMeasureMode, String.valueOf(mMeasureBW),
                                                        mRefLevel, mScale, m_strColorPoor, m_strColorExcellent, String.valueOf(mPowerLimit_current), m_nActiveMarkerNo, m_nMarkerXPos);
                                            } else {
                                                savefile = writexml.writeToXml_Clearance(mTraceVertexArray, null,
                                                        mMeasureMode, String.valueOf(mMeasureBW),
                                                        mRefLevel, mScale, m_strColorPoor, m_strColorExcellent, String.valueOf(mPowerLimit_current), m_nActiveMarkerNo, m_nMarkerXPos);
                                            }

											// save CSV
											savecsv_clearance();
											// save KML
											savekml();

											if (savefile) {
												Toast.makeText(MapsActivity.this,
														R.string.filesaveok,
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(MapsActivity.this,
														R.string.filesaveFail,
														Toast.LENGTH_SHORT).show();
											}
											// Recording stops and the fail count resets whether or
											// not the XML save succeeded. The CSV has already used
											// the count by this point.
											recordingStop();
											m_nFailCount=0;
										}
									}
								}
							})
					.setNegativeButton(R.string.dlg_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});


			final AlertDialog alertDialog = alertDialogBuilder.create();
			et_save.addTextChangedListener(new TextWatcher() {
				String input_Text;
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Only warns at 30 characters or more and does not truncate the name.
					if(s.toString().length()>=30) {
						Toast.makeText(mContext, R.string.mapdowndialog_filenamelimit, Toast.LENGTH_LONG).show();
					}
				}

			@Override
			public void afterTextChanged(Editable arg0) {
				// OK is enabled only while the name is non-empty. The preset time text is set
				// before this listener is attached, so OK starts enabled.
				Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				String s = et_save.getText().toString();
				if (s.length() > 0){
					b.setEnabled(true);
				}
				else {
					b.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				input_Text = s.toString();
				}
			});
			alertDialog.show();

        } else {
            Toast.makeText(this, R.string.mapsactivity_toast_save_notestdata, Toast.LENGTH_SHORT).show();
        }
        // Returns true even when there is no data and no dialog is shown.
        return true;
    }
    /**
     * Writes two CSV files from the same breadcrumbs. Returns false only when there are none.
     * Write exceptions are logged and still return true.
     */
    private boolean savecsv_clearance() {
        String filename;
        if (mTraceVertexArray.size() > 0) {
			filename = mResultFilename;
			WriteCSV writecsv = new WriteCSV(filename, 0);
			try {

                Log.d("MapsActivity", "csv save freq = "+mTraceVertexArray.get(0).getFrequency());
                Log.d("MapsActivity", "csv save limit = "+mPowerLimit_current);
                Log.d("MapsActivity", "csv save vertex size = "+mTraceVertexArray.size());
                writecsv.writeToCsv(mTraceVertexArray, m_nFailCount, String.valueOf(mPowerLimit_current));
				writecsv.writeToTraceCsv(mTraceVertexArray, m_nFailCount, String.valueOf(mPowerLimit_current));
            } catch (Exception e) {			
				Log.e("MapsActivity", e.getMessage());
            }
        } else {
            return false;

        }

        return true;
    }

    /**
     * Hunting mode writes the hunting KML but produces its HTML through the clearance routine with
     * flag 1. Clearance mode uses flag 0 for both.
     */
    private boolean savekml() {
	    ParseKml kml = new ParseKml(MapsActivity.this, mResultFilename, m_strColorPoor, m_strColorExcellent);

        Log.d("MapsActivity", ">>>> savekml - "+m_bSpectrumClearanceMode);
        if(!m_bSpectrumClearanceMode) {
            kml.setResultsKml_hunting_new(mTraceVertexArray, mRefLevel, mScale, m_strColorExcellent, m_strColorPoor);
            kml.setResultsHtml_clearance(mTraceVertexArray, 1, mRefLevel, mScale);
        }
        else
        {
            kml.setResultsKml_clearance(mTraceVertexArray, 0, mRefLevel, mScale);
            kml.setResultsHtml_clearance(mTraceVertexArray, 0, mRefLevel, mScale);
        }
        return true;
    }

    /**
     * Draws a filled circle centred in a 50 by 50 bitmap. The radius is 15, or 25 for map type 1,
     * which spans the full width.
     */
    private Bitmap getCircleBitmap(int overlayColor) {
        int nRadius = 15;

        //Draw Bitmap
		if(mMapType == 1)
			nRadius = 25;
        final Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Bitmap immutableBpm = bitmap.copy(bitmap.getConfig(), true);

		final Canvas canvas = new Canvas(immutableBpm);
		final Paint paint = new Paint();


        paint.setAntiAlias(true);
        paint.setColor(overlayColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        canvas.drawCircle(25, 25, nRadius, paint);

        return immutableBpm;
    }

    /**
     * Turns a location fix into a breadcrumb unless it is too close to the last kept one. If the
     * maximum trace cannot be read, the fix is dropped and the reference point is left unchanged.
     */
    private void handleNewLocation(Location location) {

        try {
			float fDistance = location.distanceTo(mPreLocation);
			Log.d("MapsActivity", "handleNewLocation - mPreLocation distance : "+fDistance);
            // Short moves are skipped only after the first breadcrumb is placed (zoomCnt above 0),
            // so the first fix is always logged.
            if ((fDistance < mDistance)) {
                if(zoomCnt != 0) {
                    Log.d("MapsActivity", "Return handleNewLocation // Distance = " + fDistance + "  / mMovingwathchdog =" + mMovingwathchdog);
                    // Counts consecutive fixes skipped for being too close. It is reset once the
                    // device moves far enough.
                    mMovingwathchdog++;
                    return;
                }
            }else{
                mMovingwathchdog = 0; //device has moved far enough
            }
        } catch(Exception e){
			// If the distance check throws, this fix only becomes the reference point and is not
			// logged or drawn.
			mPreLocation = location;
			e.printStackTrace();
			return;
		}

        new Trace();
        Tracelog lData = new Tracelog();
        float mmMaxTData;
        Trace mmMaxTraceData;

        try {
            mmMaxTraceData = getMaxData();
        } catch(Exception e){
            Log.e("MapsActivity", "getMaxData() Exception > "+e.toString());
            return;
        }

        try {
            mmMaxTData = mmMaxTraceData.getmMaxTraceData();
			
        } catch (Exception e){
            Log.d("MapsActivity", e.toString());
            return;
        }

        final double mLatitude = location.getLatitude();
        final double mLongitude = location.getLongitude();

        final LatLng latLng = new LatLng(mLatitude, mLongitude);

        Log.d("MapsActivity", " current location >>  " + mLatitude + " / " + mLongitude);

        Bitmap mBreadCromCircle = null;	// breadcrumb circle
        // One tenth of the span between the two thresholds. For example, excellent -40 and poor
        // -90 give a step of 5. Both strings must parse as numbers, or this throws.
        double fColorScale = (Double.parseDouble(m_strColorExcellent) -
                Double.parseDouble(m_strColorPoor)) / 10;
        int circleColor = (int) cb.getColorCode(mmMaxTData, Float.parseFloat(m_strColorExcellent), (float) fColorScale);

        Log.d("MapsActivity", "color code poor = " + m_strColorPoor+" / excell = " + m_strColorExcellent + " / mode = " + mOperationMode);

        String alphaHexCode = "F0";
        String mHexCode = Integer.toHexString(circleColor)
                .toUpperCase();
        // Keeps RRGGBB and forces the alpha to F0. For example, 0xFF00FF00 gives "FF00FF00", then
        // "00FF00", then "#F000FF00". This needs eight hex digits, so the colour's alpha must be
        // at least 0x10, or substring throws.
        String mAlphaHexColor = "#" + alphaHexCode
                + mHexCode.substring(2, 8);

        Log.d("MapsActivity", "color code fScale = " + fColorScale + " / color = "+circleColor+ " / alphaColor = "+mAlphaHexColor);
        
        // Read before the add below, so it equals the position the new marker takes in
        // mMarkerArray.
        int mMarkerIndex = mMarkerArray.size();

        mTraceSpectroArray.size();

        mMaxTraceData.add((double)mmMaxTData);

        mmMaxTraceData.setLatLng(latLng);
        mmMaxTraceData.setLatitude(mLatitude);
        mmMaxTraceData.setLongitude(mLongitude);
        mmMaxTraceData.setIndex(mMarkerArray.size());
        mmMaxTraceData.setTimestamp(getCurrentTimestamp());

        // MapsActivity vertex data
        lData.setmMaxTraceData(mmMaxTData);
        lData.setMasuremode(mmMaxTraceData.getMasuremode());
        lData.setFrequency(mmMaxTraceData.getFrequency());
        lData.setCenterFreq((long) mmMaxTraceData.getCenterFreq());
        lData.setSpan((long)mmMaxTraceData.getSpan());
        lData.setLatLng(latLng);
        lData.setLatitude(mLatitude);
        lData.setLongitude(mLongitude);
        lData.setIndex(mMarkerArray.size());
        lData.setTdata(mmMaxTraceData.getTdata());
        lData.setTimestamp(getCurrentTimestamp());
        Log.d("MapsActivity","mTraceVertexArray size =  " + mTraceVertexArray.size());

			mBreadCromCircle = getCircleBitmap(Color.parseColor(mAlphaHexColor));
		MarkerOptions markerOptions = new MarkerOptions()
			.position(latLng)
			.title(String.valueOf(Math.round(mmMaxTData * 100.0) / 100.0))
			.flat(true)
			.anchor(0.5f, 0.5f)
			.zIndex(0.0f)
			.snippet(
					// index,measuremode,frequency,timestamp,spectrumindex
					mMarkerIndex + ","+
							mmMaxTraceData.getMasuremode()+","+mmMaxTraceData.getFrequency()+ "," + mmMaxTraceData.getTimestamp()+","+(mSpectroCnt-1)+", , ");

			// Only this source gets the bitmap as the marker icon. Otherwise the bitmap goes only
			// to addMarker.
			if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
				markerOptions.icon(BitmapDescriptorFactory
					.fromBitmap(mBreadCromCircle));
			}

		mMarker = mMap.addMarker(markerOptions, mBreadCromCircle);
		mMarkerArray.add(mMarker);

        if (mOperationMode.equals("1")) { //Spectrum Clearance
            //get current max power

            String fail = "FAIL";
            String pass = "PASS";
            String currentfrequency = "";

            if (isPowerLimit_line_current){
                rl_notibox.setVisibility(View.VISIBLE);
            } else {
                rl_notibox.setVisibility(View.GONE);
            }

            // check for limit level

            if (mmMaxTData > mPowerLimit_current) {	// FAIL
                m_nFailCount++;
                iv_mapview_sc_notibox.setImageResource(R.drawable.map_notibox_fail);
                tv_mapview_sc_notibox.setText(R.string.clearance_result_fail);

                currentfrequency = fail;
            } else {
                iv_mapview_sc_notibox.setImageResource(R.drawable.map_notibox_pass);
                tv_mapview_sc_notibox.setText(R.string.clearance_result_pass);

                currentfrequency = pass;
            }
            lData.setDecision(currentfrequency);
            lData.setmMaxTraceDataIndex(mmMaxTraceData.getmMaxTraceDataIndex());

            Log.d("MapsActivity", "current power = " + mMaxTData + "/ " + mmMaxTData + " / limit level = " + mPowerLimit_peak + " / " +mPowerLimit_current);
        }

        // Added before the sound check below, so the size already counts this fix.
        mTraceVertexArray.add(lData);

        if (isPowerLimit_line_current)
        {
            if (mmMaxTData > mPowerLimit_current) {

                if(mTraceVertexArray.size() < 1200){		//< Limited SoundEffect for Spectrum Clearance test
                    mSound.PlaySound(0, 1);
                }

                mMap.addCircle(new CircleOptions().center(latLng)
                        .radius(10)
                        .fillColor(Color.parseColor(mAlphaHexColor))
                        .strokeColor(Color.parseColor(mAlphaHexColor))
                        .strokeWidth(7)
                        .strokeColor(Color.parseColor("#80500778"))
                ).zIndex(4.0f);

                // The counter advances on every fix, not just failing ones. A screenshot is taken
                // only when a multiple-of-20 fix also exceeds the limit and fewer than 1000
                // breadcrumbs exist.
                if((mAutosaveScreenCnt % 20) == 0) {	// auto save screenshot on every 20th location
                    Log.d("MapsActivity", "mAutosaveScreenCnt = " + mAutosaveScreenCnt);
                    if(mAutoSaveScreen && mTraceVertexArray.size() < 1000) {    // Save Max(1000) files.
                        Log.d("MapsActivity", "mAutoSaveScreen = " + mAutoSaveScreen + " / " + mTraceVertexArray.size());
                        Log.d("MapsActivity", "mAutoSaveScreen Shot! > case #1 limit!");
                        mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, isMinispectrumFolded, true, false);
                    }
                }
            }

        }

        mAutosaveScreenCnt ++;

        // The first three kept fixes zoom to mZoomlevel. After that the camera only pans, on every
        // fifth fix.
        if (zoomCnt < 3) {
            mMap.animateCameraWithZoom(latLng, mZoomlevel);
            zoomCnt++;
            // Limit max zoom count
            if(zoomCnt > 100000){
                zoomCnt = zoomCnt-1000;
            }
        } else {
            if( moveToCurrentLocationCnt % 5 == 0) {
                mMap.animateCamera(latLng);
            }
        }
        moveToCurrentLocationCnt++;

        // The whole per-fix maximum list is redrawn each time, and it grows by one entry per kept
        // fix.
        mService_rssi.updateChart(mMaxTraceData, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        // The reference is updated only for fixes that were kept. Distance is therefore measured
        // from the last breadcrumb, so small drifts add up until they reach mDistance.
        mPreLocation = location;

        //Algorithm polyline (current location <-> algorithm center)
        mMap.removePolylineAlg();

        if(mMap.ALGCL_isEnabled()) {

            mMap.addPolylineAlg(new PolylineOptions()
                            .add(latLng)
                            .add(mMap.ALGCL_getCenter())
                            .color(Color.parseColor("#80500778"))
                            .width(4)
            );
        }

        /** Interference Finding: pass the trace data to the finding algorithm **/
		if(!m_bSpectrumClearanceMode) {
            Log.d("MapsActivity", "IA Hunting completed - direction = "+ m_bIAHuntingCompleted );
			if(!m_bIAHuntingCompleted){
                if(findingAlg != null) {
                    findingAlg.addVertex(mmMaxTraceData);
                }
			}
		}
	}


    /**
     * The marker colour and title come from a fixed level of -90, not from measured data; the
     * title rounds to two decimals, giving "-90.0".
     */
    private void handleNewLocation_fordemo(Location location) {
        int mDistance_fordemo = 0;
        float mmMaxTData = -90.0f;
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();
        LatLng latLng = new LatLng(currentLatitude, currentLongitude);
        try {
            // The threshold is 0 and a distance is never negative, so every fix that gets through
            // this check takes the else branch. That branch moves the camera and resets the
            // watchdog.
            if (location.distanceTo(mPreLocation) < mDistance_fordemo) {
                if (zoomCnt != 0) {
                    Log.d("MapsActivity", "Return handleNewLocation // Distance = " + location.distanceTo(mPreLocation) + "  / mMovingwathchdog =" + mMovingwathchdog);
                    mMovingwathchdog++;
                    return;
                }
            } else {
                Log.d("MapsActivity", "handleNewLocation_fordemo not mocklocation = " + location.getLatitude() + " / " + location.getLongitude());
                mMap.animateCamera(latLng);
                mMovingwathchdog = 0;
            }
        } catch (Exception e) {
            // An exception from the distance check only records this fix as the previous one; no
            // marker is drawn for it.
            mPreLocation = location;
            e.printStackTrace();
            return;
        }
        // mRefLevel and mScale must parse as floats. A parse failure here is outside the try, so
        // it propagates to the caller.
        int color = cb.getColorCode(mmMaxTData, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        String strColor = Integer.toHexString(color).toUpperCase();
        // replace the alpha channel with F0
        String alphaColor = "#F0" + strColor.substring(2, 8);
        // This is the index the new marker will get, so the first marker is 0; it starts the
        // snippet.
        int pointIndex = mMarkerArray.size();
        mTraceSpectroArray.size();
        Bitmap mBreadCromCircle = getCircleBitmap(Color.parseColor(alphaColor));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(String.valueOf(Math.round(mmMaxTData * 100.0) / 100.0));
        markerOptions.flat(true);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.snippet(pointIndex + ",0,2,020,000,000,0, , ");
        markerOptions.zIndex(0.0f);
        // The icon is set only for the Google API source, but addMarker still receives the bitmap
        // either way.
        if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBreadCromCircle));
        }
        mMarker = mMap.addMarker(markerOptions, mBreadCromCircle);
        mMarkerArray.add(mMarker);
        mMaxTraceData.add(Double.valueOf(mmMaxTData));
        mPreLocation = location;
        // The first three drawn markers zoom to mZoomlevel. After that the camera follows only
        // when moveToCurrentLocationCnt is a multiple of 10, for example at 10, 20 and 30, since
        // the count has already reached 3 during zooming.
        if (zoomCnt < 3) {
            mMap.animateCameraWithZoom(latLng, mZoomlevel);
            zoomCnt++;
            if (zoomCnt > 100000) {
                zoomCnt -= 1000;
            }
        } else if (moveToCurrentLocationCnt % 10 == 0) {
            mMap.animateCamera(latLng);
        }
        moveToCurrentLocationCnt++;
    }

    private void setRewindMode(boolean isOn) {

        Log.d("MapsActivity", "setRewindMode isOn = "+isOn+ " / mTraceSpectroArray.size() = "+mTraceSpectroArray.size()+" / markerArray "+mMarkerArray.size());
        if(isOn==true) {

                // Rewind needs at least one stored trace and one marker. Without them only a toast
                // is shown and no mode state changes.
                if(mTraceSpectroArray.size()<1 || mMarkerArray.size() <1){
                    Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_save_notestdata, Toast.LENGTH_SHORT).show();
                    return;
                }

                isRewindMode = true;
                iv_control_rewind.setImageResource(R.drawable.map_main_control_rewind_active);
                tv_chartFrequency.setText("");
                // if rewindmode activated, stop live feed !!!
                if(isRunning){
                    iv_control_start.setImageResource(R.drawable.btn_map_control_start);
                    Toast.makeText(mContext, R.string.specCtl_enter_title, Toast.LENGTH_SHORT).show();

                    // Only the running flag and the start icon change here; this method sends no
                    // stop command.
                    isRunning = false;
                }
                loadSpectrodata();
                ll_map_rssi_divider.setVisibility(View.VISIBLE );
                ll_map_spectro_divider.setVisibility(View.VISIBLE );
                mService_rssi.setXAxisToLast();
                mMap.removePolylineAlg();


        }else
        {
            isRewindMode = false;
            iv_control_rewind.setImageResource(R.drawable.map_main_control_rewind_up);

            ll_map_rssi_divider.setVisibility(View.GONE );
            ll_map_spectro_divider.setVisibility(View.GONE );
            // Leaving rewind drops the copies loaded for rewind and restores the live frequency
            // label. The label says centre when the tracking frequency equals the centre
            // frequency.
            mTraceSpectroArray_forRewindmode.clear();
            mService_rssi.setXAxisToInit();

            String tvname;
            if (mCenterFreq.equals(m_sTrackingFreq)) {
                tvname = getString(R.string.mapsactivity_minispec_freq_center);
            } else {
                tvname = getString(R.string.mapsactivity_minispec_freq);
            }
            tv_chartFrequency.setText(tvname + " " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(m_sTrackingFreq), true));
        }
        mService.setRewindMode(isRewindMode);
        mMap.setRewindmode(isRewindMode);

    }

    /**
     * Reuses the shared loc_p1 and loc_p2 objects, so both must already exist and calls must not
     * overlap.
     */
    private float distanceTo(LatLng LocA, LatLng LocB){

        loc_p1.setLatitude(LocA.latitude);
        loc_p1.setLongitude(LocA.longitude);
        loc_p2.setLatitude(LocB.latitude);
        loc_p2.setLongitude(LocB.longitude);

        return loc_p1.distanceTo(loc_p2);
    }

    private void sendSpectrumSetup() {

            m_nMessageType = -108;
            if (mConType.equals("wifi")) {
                // The instrument is switched to interference analyzer and then to spectrum only in
                // gated sweep mode with TAGS mode off. CA5G gets an extra 100 ms pause after each
                // command.
                if (mGatedSweepMode.equals("1")) {
                    if (ssocket5G.isConnected()) {
                        if (mTAGSMode.equals("1")) {
                            Log.d("MapsActivity", "don't send mode change scpi");
                        } else {
                            ssocket5G.sendString5G((byte) 97, "MODE interferenceAnalyzer");
                            Log.d("MapsActivity", "sendSpectrumSetup mode ia sent");
                            if(mTargetType.equals("CA5G")) {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                }
                                Log.d("MapsActivity", "sendSpectrumSetup mode ia sent");
                            }try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                            }
                            ssocket5G.sendString5G((byte) 97, "INTERference:MODE spectrum");
                            if(mTargetType.equals("CA5G")) {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                }
                                Log.d("MapsActivity", "sendSpectrumSetup mode ia spectrum sent");
                            }
                        }
                    } else {
                        Log.d("MapsActivity", "sendSpectrumSetup - socket ssocket5g disconnected!");
                    }
                }
                // CA5G gets 20 queries with either firmware, ONA gets 19, and any other target
                // keeps the previous count. With a 200 ms pause before each query, 20 queries
                // block this thread for at least 4 s.
                if (mTargetType.equals("CA5G")) {
                    if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)) {
                        m_nTotalCnt = 20;
                    } else {
                        m_nTotalCnt = 20;
                    }
                } else if (mTargetType.equals("ONA")) {
                    m_nTotalCnt = 19;
                }
                Log.d("MapsActivity", "sendSpectrumSetup - socket ssocket5g send! = " + mTargetType);
                for (int i = 0; i < m_nTotalCnt; i++) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                    // Set again before each query, because other senders in this class, such as
                    // sendEquipSyncStatusCmd, overwrite m_nMessageType.
                    m_nMessageType = -108;

                    if (ssocket5G.isConnected()) {
                        // The firmware check, not the target type, picks the command table. The
                        // chosen table needs at least m_nTotalCnt entries.
                        if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)) {
                            ssocket5G.sendString5G((byte) -108, scpicmd5G[i] + "?");
                        } else {
                            ssocket5G.sendString5G((byte) -108, scpicmdONA[i] + "?");
                        }
                    } else {
                        Log.d("MapsActivity", "sendSpectrumSetup - socket ssocket5g disconnected! #2");
                    }
                }
            }
    }

    private void sendSpectrumSetup_TMC() {
        deviceTask.clearbuffer();
        // m_nTotalCnt is set here only for CA5G. Any other target keeps the count left by the last
        // setup, and scpicmd5G must hold at least that many entries.
        if(mTargetType.equals("CA5G")){
            if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
                m_nTotalCnt = 20;
            }else{
                m_nTotalCnt = 20;
            }
        }
        if(mGatedSweepMode.equals("1")){
            if(mTAGSMode.equals("1")){
                // no spectrum setup
            }else{
                sendEquip5GSetupSCPI("MODE interferenceAnalyzer", false);
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }
        if(specThread!=null){
            Log.d("MapsActivity", "deviceTask specThread = "+specThread);
        }
        specThread = new Thread (new Runnable() {
            boolean isRun = false;
            @Override
            public void run() {

                isRun = true;
                String scpimsg;
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }
                try {
                    for(int i =0;i<m_nTotalCnt;i++){

                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        m_nMessageType = -108;
                        // Each command is queried twice and the first reply is discarded; only the
                        // second reply is stored.
                        sendEquip5GQuerySCPI(scpicmd5G[i]+"?", true);
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                        }
                        m_nMessageType = -108;
                        scpimsg = sendEquip5GQuerySCPI(scpicmd5G[i]+"?", true);
                        if(scpimsg.length()>0){
                            // receivedCmd is indexed by m_nSendCnt, so it needs at least
                            // m_nTotalCnt slots.
                            receivedCmd[m_nSendCnt] = scpimsg;
                            scpimsg = scpimsg.replace("\r\n", "");
                            mSpectrumSpec.add(scpimsg);
                            // m_nSendCnt counts stored answers across the loop. Only the answer
                            // that brings it to m_nTotalCnt - 1 notifies mHandler_tmcTask and
                            // resets it to 0. The default-value path below advances the count
                            // without this check, so a run whose last command falls back to a
                            // default sends no message.
                            if(m_nSendCnt == m_nTotalCnt-1) {
                                Log.d("MapsActivity", "sendSpectrumSetup(usbtmc) spectrum data setup!");
                                mHandler_tmcTask.sendEmptyMessage(0);
                                m_nSendCnt = 0;
                            }else{
                                m_nSendCnt++;
                            }
                        }else{
                            // An empty reply gets one more query. If that is also empty,
                            // getInstrumentDefaultValue supplies the value.
                            scpimsg = sendEquip5GQuerySCPI(scpicmd5G[i]+"?", true); // retry
                            if(scpimsg.length()>0){
                                receivedCmd[m_nSendCnt] = scpimsg;
                                scpimsg = scpimsg.replace("\r\n", "");
                                mSpectrumSpec.add(scpimsg);
                                if(m_nSendCnt == m_nTotalCnt-1) {
                                    Log.d("MapsActivity", "sendSpectrumSetup(usbtmc) spectrum data setup!");
                                    mHandler_tmcTask.sendEmptyMessage(0);
                                    m_nSendCnt = 0;
                                }else{
                                    m_nSendCnt++;
                                }
                            }else{
                                scpimsg = getInstrumentDefaultValue(scpicmd5G[i]);
                                mSpectrumSpec.add(scpimsg);
                                m_nSendCnt++;
                            }

                        }
                        Log.d("MapsActivity", "specThread send = "+i);
                    }
                }catch(Exception e){
                    Log.d("MapsActivity", "TmcTask specThread = "+e.getMessage());
                }
                isRun = false;
                handler.post(updateResults);
            }
        });
        specThread.start();
        // The dialog is shown after the worker starts, and the user cannot cancel it.
        spectrumSetupDialog = ProgressDialog.show(mContext, null, null, true, true);
        spectrumSetupDialog.setContentView(R.layout.progress_layout);
        spectrumSetupDialog.setCancelable(false);
        Log.d("MapsActivity", "sendSpectrumSetup_TMC mode is done!");
        Log.d("MapsActivity", "sendSpectrumSetup_TMC mGatedSweepMode = "+mGatedSweepMode);
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
    }

    /**
     * Only the integrated channel power bandwidth has a fallback, "1.23"; every other command
     * falls back to an empty string.
     */
    private String getInstrumentDefaultValue(String scpi){
        String strDefaultValue ="";
        // Spectrum Setup
        if(scpi.equals( "SPECtrum:CHPower:INTergrated:BANDwidth")){
            strDefaultValue ="1.23";
        }
        return strDefaultValue;
    }

    private void sendServerSocketInformation(){
        Log.d("MapsActivity", ">>>>>> Mapsactivity server socket start >>>>");
        if(mConType.equals("wifi")) {
            // use socket server
            if(ssocket5G.isConnected()){
                // The feed server is created once and then reused. If creation fails it stays
                // null, and the port and start commands are still sent.
                if(m_sockserver5g==null){
                    try {
                        m_sockserver5g = new SocketServerService(m_nPort, trace5GHandler, (byte) -63);
                        m_sockserver5g.start_sync();
                        Log.d("MapsActivity", "scpiHandler socket Server created!");
                    } catch (IOException e) {
                        Log.e("MapsActivity", "socket server create error = "+e.getMessage());
                        e.printStackTrace();
                    }
                }
                // These pauses block the calling thread for about 3.3 s in total before the feed
                // starts.
                try {
                    Thread.sleep(1200);
                } catch (Exception e) {
                }
                ssocket5G.sendString5G((byte) 97, "SYSTem:FEED:PORT "+m_nPort);
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                }

                ssocket5G.sendString5G((byte) 97, "SYSTem:FEED:STARt");
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }else{
                Log.d("MapsActivity", "scpiHandler socketserver isconnected");
            }
        }else{
            // use usbtmc
            if(isUSBTMCConnected){
                // Over USBTMC the feed port is fixed at 9999 instead of m_nPort.
                String strCmd = "SYSTem:FEED:PORT 9999";
                sendEquip5GSetupSCPI(strCmd, false);

                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
                strCmd = "SYSTem:FEED:STARt";
                sendEquip5GSetupSCPI(strCmd, false);
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            }
        }
    }

    private void sendLiveFeedStopCmd(){
        if(mConType.equals("wifi")) {
            // Stop is sent only while the socket is alive, which is checked with isAlive rather
            // than isConnected.
            if(ssocket5G.isAlive()) {
                ssocket5G.sendString5G((byte) -109, "SYSTem:FEED:STOP");
            }
        }else{
            deviceTask.sendLiveFeedStop();
        }
    }

    private void sendEquip5GSetupSCPI(String scpicommand, boolean isRecivedata) {
        Log.d("MapsActivity", "send 5G SCPI " + scpicommand + " / isRefreshSpec = " + isRecivedata);
        try {
            if (mConType.equals("wifi")) {
                ssocket5G.sendString5G((byte) 97, scpicommand);
            } else {
                // The buffer is cleared first so a stale reply is not read as the answer to this
                // command.
                deviceTask.clearbuffer();
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
                deviceTask.sendCmd5G(scpicommand, false, 0);

            }
            // Over wifi, the request for data is a separate -126 message with no payload, sent 100
            // ms after the command.
            if (isRecivedata) {
                Thread.sleep(100);
                if (mConType.equals("wifi")) {
                    ssocket5G.sendString5G((byte) -126, null);
                }
            }
            Thread.sleep(100);
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }
    }

    private String sendEquip5GQuerySCPI(String cmd, boolean isrecive) {
        Log.d("MapsActivity", "send 5G SCPI " + cmd + " / isRefreshSpec = " + isrecive);
        String strRecSCPI = "";

        // Returns an empty string if the query throws, and callers treat that as no answer.
        deviceTask.clearbuffer();
        try {
            strRecSCPI = deviceTask.sendQuery5G(cmd, true);
            Thread.sleep(20);
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }
        return strRecSCPI;
    }

    public String sendEquipSyncStatusCmd() {
        String strRecSCPI = "";
        m_nMessageType = -94;
        String cmd;
        // With RAN TAGS enabled the RAN sync state is queried, otherwise the TAGS sync state. Only
        // wifi sends anything, and nothing is read back here, so the result is always an empty
        // string.
        if (!m_bRANTAGSEnable) {
            cmd = "TAGS:SYNC?";
        } else {
            cmd = "RAN:SYNC?";
        }
        Log.d("MapsActivity", "send 5G SCPI - " + cmd);
        try {
            if (mConType.equals("wifi")) {
                ssocket5G.setMessageType((byte) m_nMessageType);
                ssocket5G.sendString5G((byte) -104, cmd);
            }
        } catch (Exception e) {
        }
        return strRecSCPI;
    }

    public String sendEquiptBatteryStatusCmd(String strscpiCmd) {
        String strRecSCPI = "";
        String cmd = "SYSTem:BATTery:REMAIN?";
        Log.d("MapsActivity", "send 5G SCPI - " + cmd);
        try {
            // Only wifi sends the query, and the return value is always empty.
            if (mConType.equals("wifi")) {
                ssocket5G.setMessageType((byte) -47);
                ssocket5G.sendString5G((byte) -47, cmd);
            }
        } catch (Exception e) {
        }
        return strRecSCPI;
    }

    /**
     * Builds a bitmask from the first three comma-separated fields, adding 1, 2 and 4 for each
     * field equal to "enabled". For example, "enabled,disabled,enabled" gives 5 and an empty
     * string gives 0. A non-empty input needs at least three fields.
     */
    public int checkRFOptions(String strOption) {
        Byte byTemp = 0, byTemp1 = 0, byTemp2 = 0;
        String scolam1;
        Log.d("MapsActivity", "checkRFOptions = " + strOption);
        if (strOption.length() == 0)
            return 0;

        String[] scolam = strOption.split(",");

        scolam1 = scolam[0];
        if (scolam1.equals("enabled"))
            byTemp = (byte) 1;
        Log.d("MapsActivity", "checkRFOptions ca5g_6Goption " + scolam1);

        scolam1 = scolam[1];
        if (scolam1.equals("enabled"))
            byTemp1 = (byte) 2;
        Log.d("MapsActivity", "checkRFOptions ca5g_40Goption " + scolam1);

        scolam1 = scolam[2];
        if (scolam1.equals("enabled"))
            byTemp2 = (byte) 4;
        Log.d("MapsActivity", "checkRFOptions ca5g_18Goption " + scolam1);

        byTemp = (byte) (byTemp | byTemp1 | byTemp2);
        return byTemp;
    }


    /**
     * Dispatches on message what: 0 connected, 1 trace data, 2 disconnected, 3 spectrum setup. Any
     * other value is ignored.
     */
    private void trace_handleMessage(Message inputMessage) {
        switch (inputMessage.what) {
            case 0: // socket connected
                Log.d("MapsActivity", "~~! @#@# SIMSOCK_CONNECTED");
                // mConType must be non-null here and in every case that compares it.
                if (mConType.equals("wifi")) {
                    ssocket.sendString((byte) -126, null);
                    if (!isMODEIA) {
                        ssocket.sendString((byte) 97, "MODE:IA");
                        isMODEIA = true;
                    }
                    Log.d("MapsActivity", "@#@# sendString(SocketClient.CONNECTION_TYPE_REQ_CMD");

                    try {
                        // The short pause separates the first commands from the -124 send. An
                        // interrupt is ignored.
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    ssocket.sendString((byte) -124, null);
                    Log.d("MapsActivity", "@#@# sendString(SocketClient.CONNECTION_TYPE_REQ_LOGGING_START");
                    // Cancelling any earlier timer keeps a reconnect from leaving two timers
                    // posting chart messages.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // This fires every 150 ms after a 10 ms delay and drives the chart
                            // refresh.
                            chartHandler.sendMessage(chartHandler.obtainMessage());
                            // watchdog: reset whenever trace data arrives
                            watchdog_cnt++;
                            // Exceeding 100 means 101 ticks of 150 ms without a trace, about 15 s
                            // of silence, before the socket is dropped.
                            if (watchdog_cnt > 100) {
                                try {
                                    timer.cancel();
                                    ssocket.setConnected(false);
                                    Log.d("MapsActivity", "watchDog bark >>> ssocket mConnected false");
                                    if (ssocket != null) {
                                        if (ssocket.isAlive()) {
                                            ssocket.closeSocket();
                                        }
                                    }
                                    Thread.sleep(300);

                                    Log.d("MapsActivity", "retryCnt >>> " + retryCnt);
                                    // retryCnt is reset to 3 on every successful connect; the
                                    // dialog path also sets it back to 3.
                                    if (retryCnt > 0) {
                                        mHandler_showConlost.sendEmptyMessage(1);

                                    } else {
                                        showConnectionLostDialog();
                                        retryCnt = 3;
                                    }
                                } catch (Exception e) {
                                    Log.e("MapsActivity", "SIMSOCK_CONNECTED Exception");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 10, 150);
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            chartHandler.sendMessage(chartHandler.obtainMessage());
                        }
                    }, 10, 150);
                }

                // The previous timer_spec is cancelled first so only one repeating sender exists.
                if (timer_spec != null) {
                    timer_spec.cancel();
                    timer_spec = null;
                }

                timer_spec = new Timer();
                Log.d("MapsActivity", "timer_test is running!");
                // Resends -126 every second after a 2 s delay, but only on wifi while the socket
                // reports connected.
                timer_spec.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (mConType.equals("wifi")) {
                            if (ssocket != null) {
                                if (ssocket.isConnected()) {
                                    ssocket.sendString((byte) -126, null);
                                }
                            }
                        }
                    }
                }, 2000, 1000);

                iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_spectrum_active);

                // The connected state, retry budget and alarm flags are set only after both timers
                // have been started.
                isConnected = true;
                retryCnt = 3;
                mSound.setAlarmEnable(mAlarmOnOff_map);
                mService.setAlarmOnOff(mAlarmOnOff_map);

                break;

            case 1: // trace data received
                try {
                    // The watchdog is cleared before any checks, so an oversized or unparsable
                    // payload still counts as a sign the link is alive.
                    watchdog_cnt = 0;

                    String data = (String)inputMessage.obj;

                    // Payloads over 10000 characters are dropped unparsed and leave the queues and
                    // hold state untouched.
                    if (data.length() > 10000){
                        return;
                    }
                    else {
                        tra = null;
                        tra = traceparser.parsing(data);
                    }

                    if(tra == null){
                        Log.e("MapsActivity", "~~! Parsing ERROR");
                        return;
                    }

                    tra.setMasuremode(mMeasureMode);
                    tra.setMasureBW((long) mMeasureBW); // set Calc BW

                    // mSpan, mRBW, mVBW and mCenterFreq must hold numeric text. Parse failures are
                    // not caught by this case's handler.
                    tra.setSpan( Long.valueOf(mSpan));

                    tra.setmRBW(Float.parseFloat(mRBW));
                    tra.setmVBW(Float.parseFloat(mVBW));

                    tra.setmMaxTraceData((float) tra.getMaxT(m_nTrackingPos));
                    tra.setmMinTraceData((float) tra.getMinT());
                    tra.setCenterFreq(Long.valueOf(mCenterFreq));
                    long freq = getFreq(tra.getmMaxTraceDataIndex());
                    tra.setFrequency(freq);

                    //##  Set Hold
                    mHold = tra.getHold();
                    // A hold value of "1" turns hold on and any other value turns it off. A null
                    // value leaves the current hold state unchanged.
                    if (mHold != null){
                        if (mHold.equals("1")){
                            isHold = true;
                            mService.setHold(true);

                            if (isFullSpec){
                                tv_map_spectrumhold.setVisibility(View.VISIBLE);
                                tv_spectrumhold.setVisibility(View.GONE);
                            } else {
                                tv_spectrumhold.setVisibility(View.VISIBLE);
                                tv_map_spectrumhold.setVisibility(View.GONE);
                            }

                            // Entering hold also stops the running state once and switches the
                            // control button back to its start image.
                            if (isRunning){
                                iv_control_start.setImageResource(R.drawable.btn_map_control_start);
                                Toast.makeText(mContext, R.string.specCtl_enter_title, Toast.LENGTH_SHORT).show();
                                isRunning = false;
                            }
                        } else {
                            isHold = false;
                            mService.setHold(false);

                            if (isFullSpec){
                                tv_map_spectrumhold.setVisibility(View.GONE);
                            } else {
                                tv_spectrumhold.setVisibility(View.GONE);
                            }
                        }
                    }

                    mMaxTData = tra.getmMaxTraceData();

                    if (mGPSSource == EagleeyeUtils.GPS_INSTRUMENT) {
                        try {
                            // A degree string of exactly "0.00" means the instrument has no fix.
                            // Other zero spellings such as "0" do not match.
                            if (!tra.getLatDeg().equals("0.00")) {
                                    tra.setLatitude( EagleeyeConvert.ConvertDMSToDegree(tra.getLatDeg(), tra.getLatMin(), tra.getLatSec(), tra.getNS()) );
                                    tra.setLongitude( EagleeyeConvert.ConvertDMSToDegree(tra.getLonDeg(), tra.getLonMin(), tra.getLonSec(), tra.getEW()) );

                                    double fLat = tra.getLatitude();
                                    double fLong = tra.getLongitude();

                                    // Formatting and parsing again rounds to 7 decimals, for
                                    // example 37.123456789 becomes 37.1234568.
                                    String strTmpLat = String.format("%.7f", fLat);
                                    String strTmpLong = String.format("%.7f", fLong);

                                    tra.setLatLng(new LatLng( Double.parseDouble(strTmpLat), Double.parseDouble(strTmpLong) ));

                                    Log.d("MapsActivity", "Latitude from Instrument(CA4G) = " + tra.getLatLng().latitude + " / " + strTmpLat);
                                    Log.d("MapsActivity", "Longitude from Instrument(CA4G) = " + tra.getLatLng().longitude + " / " + strTmpLong);

                                    // Only for language "zh" are the coordinates converted with
                                    // wgs2gcj before use. Either way the final position is fed to
                                    // the mock provider.
                                    if (m_strLanguage.equals("zh")) {
                                        double[] fTmpGeo = EagleeyeConvert.wgs2gcj(tra.getLatLng().latitude, tra.getLatLng().longitude);

                                        try {
                                            Log.d("MapsActivity", "wgs2gcj Latitude from Instrument = " + fTmpGeo[0] + "/ offset = " + (tra.getLatLng().latitude - fTmpGeo[0]));
                                            Log.d("MapsActivity", "wgs2gcj Longitude from Instrument= " + fTmpGeo[1] + "/ offset = " + (tra.getLatLng().longitude - fTmpGeo[1]));
                                            tra.setLatitude( fTmpGeo[0]);
                                            tra.setLongitude( fTmpGeo[1]);
                                            tra.setLatLng( new LatLng( tra.getLatitude(), tra.getLongitude()));

                                            mock.pushLocation(fTmpGeo[0], fTmpGeo[1]);
                                        } catch (Exception e) {
                                            Log.d("MapsActivity", "from Instrument err= " + e.getMessage());
                                        }

                                    } else {
                                        mock.pushLocation(tra.getLatitude(), tra.getLongitude());
                                    }

                                    m_GPSLockStatus = true;
                            } else {
                                m_GPSLockStatus = false;
                            }
                        } catch (Exception e) {
                            Log.e("MapsActivity", e.toString());
                        }
                    } else {
                        m_GPSLockStatus = false;
                    }

                    // Polling one entry before the add below keeps q_TraceDataQ at no more than 10
                    // traces. For example, size 10 drops to 9 and the add brings it back to 10.
                    if(q_TraceDataQ.size() != 0) {
                        if (q_TraceDataQ.size() > 9){
                            q_TraceDataQ.poll();
                        }
                    }

                    // The averaging queue is trimmed the same way but holds at most 7 traces.
                    if(q_TraceDataQ_forAVG.size() != 0) {
                        if (q_TraceDataQ_forAVG.size() > 6){
                            q_TraceDataQ_forAVG.poll();
                        }
                    }

                    // Without instrument GPS the trace takes the last stored device location.
                    // While that is null, the trace gets no position here.
                    if (mGPSSource != EagleeyeUtils.GPS_INSTRUMENT) {
                        if(mPreLocation_forBearing != null) {
                            try {
                                tra.setLatitude( mPreLocation_forBearing.getLatitude());
                                tra.setLongitude( mPreLocation_forBearing.getLongitude());
                                tra.setLatLng( new LatLng( mPreLocation_forBearing.getLatitude(),  mPreLocation_forBearing.getLongitude()));
                            } catch (Exception e){
                                e.getStackTrace();
                            }
                        }
                    }

                    // The same Trace object goes into both queues, so changing it through one
                    // queue changes what the other holds.
                    q_TraceDataQ.add(tra);
                    q_TraceDataQ_forAVG.add(tra);

                } catch (ClassCastException e){
                    Log.e("MapsActivity", e.toString());
                }

                break;

            case 2: // socket disconnected

                Log.i("MapsActivity", "~~! ssocket DISCONNECTED");

                iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_freq_inactive);

                isConnected = false;
                // After ssocket is set to null, timer_spec keeps running but sends nothing.
                if (mConType.equals("wifi")) {
                    try {

                        if (timer != null)
                            timer.cancel();

                        if (ssocket != null && ssocket != null) {
                            if (ssocket.isAlive()) {
                                ssocket.closeSocket();
                            }
                        }
                        timer = null;
                        ssocket = null;
                    } catch (Exception e) {
                        Log.e("MapsActivity", "SIMSOCK_DISCONNECTED Exception");
                        Log.e("MapsActivity", e.toString());
                    }
                } else {
                    // Connection types other than wifi close through deviceTask instead of the
                    // socket.
                    deviceTask.close();
                }

                mService.setAlarmOnOff(false);

                break;

            case 3: // spectrum setup data received

                Log.i("MapsActivity", "~~! ssocket SIMSOCK_DATA_SPEC");
                String data2 = (String)inputMessage.obj;
                Log.i("MapsActivity", data2);

                // Setup values are applied before the connect progress dialog is dismissed. Errors
                // from the dismiss are ignored.
                SpectrumParser spectrumparser = new SpectrumParser();
                setSpectrumSetupData(spectrumparser.parsing(data2));

                try {
                    if(DeviceConnectProgressDialog.isShowing()){
                        DeviceConnectProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                }

                break;

            default:
                break;
        }
    }

	private boolean isHold = false;

	private boolean callSpecCtrl = false;

	private int watchdog_cnt = 0;
	private int m_nTrackingPos = 0;

	private int m_nParsingErrorCnt = 0;

	/**
	 * Message codes: 0 connected, 2 disconnected, 1 trace text in obj, 5 battery text, 6 sync
	 * text.
	 */
	private void trace5G_handleMessage(Message msg) {
		switch (msg.what) {

			case 0:
				if (mConType.equals("wifi")) {
					Log.d("MapsActivity","~~! @#@# trace5G socket server SIMSOCK_CONNECTED");
					// The old timer is cancelled first so a reconnect never leaves two timers
					// posting to chartHandler.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// Each tick also drives a chart redraw. watchdog_cnt is reset only
							// when a trace message arrives.
							chartHandler.sendMessage(chartHandler.obtainMessage());
							// no data for about 30 s closes the sockets
							watchdog_cnt++;
							if (watchdog_cnt > 300) {
								try {
									// Cancelling from inside the task stops all later ticks, so
									// the sockets are closed once.
									timer.cancel();
									if (ssocket5G != null && ssocket5G.isAlive()) {
										ssocket5G.closeSocket();
										ssocket5G = null;
									}
									if (m_sockserver5g != null) {
										Log.d("MapsActivity","ssocket5g m_sockserver5g crash : "+ m_sockserver5g);
										m_sockserver5g.closeSocket();
										m_sockserver5g = null;
									}
									Thread.sleep(300);
									Log.d("MapsActivity", "socket5G retryCnt >>> " + retryCnt);
									// The lost dialog is shown only once retryCnt is 0 or less,
									// and retryCnt is then re-armed at 3. Above 0, message 1 goes
									// to mHandler_showConlost instead.
									if (retryCnt > 0) {
										Log.d("MapsActivity", "connection lost #3" + retryCnt);
										mHandler_showConlost.sendEmptyMessage(1);
									} else {
										showConnectionLostDialog();
										retryCnt = 3;
									}
								} catch (Exception e) {
									Log.e("MapsActivity","SIMSOCK_CONNECTED Exception");
									e.printStackTrace();
								}
							}
						}
					}, 10, 100);
				} else {
					Log.d("MapsActivity","~~! @#@# trace5G usbtmc SIMSOCK_CONNECTED");

					try {
						if (DeviceConnectProgressDialog.isShowing())
							DeviceConnectProgressDialog.dismiss();
					} catch (Exception e) {
					}
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timer = new Timer();
					// The USB path redraws every 80 ms and has no watchdog.
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							chartHandler.sendMessage(chartHandler.obtainMessage());
						}
					}, 30, 80);
				}
				iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_spectrum_active);
				isConnected = true;
				// Every successful connection restores the full retry count.
				retryCnt = 3;
				mSound.setAlarmEnable(mAlarmOnOff_map);
				mService.setAlarmOnOff(mAlarmOnOff_map);
				break;


			case 2:
				Log.i("MapsActivity","~~! socket server DISCONNECTED");
				try {
					if (DeviceConnectProgressDialog.isShowing()) {
						DeviceConnectProgressDialog.dismiss();
					}
				} catch (Exception e){
					Log.e("MapsActivity","progress dialog exception - " + e.getMessage());
				}
				iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_freq_inactive);
				isConnected = false;

				if (mConType.equals("wifi")) {
					try {
						if (timer != null) {
							timer.cancel();
						}

						if (ssocket != null && ssocket != null && ssocket.isAlive()) {
							ssocket.closeSocket();
						}
						timer = null;
						ssocket = null;
					} catch (Exception e){
						Log.e("MapsActivity","SIMSOCK_DISCONNECTED Exception");
                        Log.e("MapsActivity",e.toString());
					}
				} else {
					// Order matters: mark the device disconnected, send the live-feed stop while
					// the device is still open, and only then close it.
					deviceTask.setConnected(false);
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendLiveFeedStopCmd();
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
					deviceTask.close();
				}
				mService.setAlarmOnOff(false);
				break;


			case 1:
				try {
					watchdog_cnt = 0;
					String strValue = (String) msg.obj;
					// Cleared first so a failed parse leaves null here, not the previous trace.
					tra = null;
					tra = traJsonparser.parsing(strValue);

					// too many parse failures in a row: reconnect and set up the spectrum again
					if(m_nParsingErrorCnt > 30) {
						m_nParsingErrorCnt = 0;
						if (mConType.equals("wifi")) {
							if(ssocket5G != null) {
								ssocket5G.setConnected(false);
								ssocket5G.closeSocket();
								ssocket5G = null;
							}
							if(m_sockserver5g != null) {
								m_sockserver5g.setConnected(false);
								m_sockserver5g.closeSocket();
								m_sockserver5g = null;
							}
						} else {
							if (deviceTask != null)
								deviceTask.close();
						}
						try {
							Thread.sleep(100);
						} catch(Exception exp) {
							Log.d("MapsActivity", exp.getMessage());
						}
						request_SpectrumSetup();
					}

					if (tra == null) {
						m_nParsingErrorCnt++;
						Log.e("MapsActivity","~~! trace5G Parsing ERROR - " + m_nParsingErrorCnt);
					} else {
						// Any good parse resets the failure count.
						m_nParsingErrorCnt = 0;
						try {
							tra.setMasuremode(mMeasureMode);
							tra.setMasureBW((long) mMeasureBW);
							// A non-numeric mSpan, mRBW, mVBW or mCenterFreq throws here, and the
							// remaining setters are skipped, but the trace is still queued by the
							// block below.
							tra.setSpan(Long.valueOf(mSpan));
							tra.setmRBW(Float.parseFloat(mRBW));
							tra.setmVBW(Float.parseFloat(mVBW));
							tra.setmMaxTraceData((float) tra.getMaxT(m_nTrackingPos));
							tra.setmMinTraceData((float) tra.getMinT());
							tra.setCenterFreq(Long.valueOf(mCenterFreq));
							long tFreq = getFreq(tra.getmMaxTraceDataIndex());
							tra.setFrequency(tFreq);
							mHold = tra.getHold();
							// A null hold leaves the hold state and labels as they were. Any value
							// other than "1" releases hold.
							if (mHold != null) {
								if (mHold.equals("1")) {
									isHold = true;
									mService.setHold(true);
									if (isFullSpec) {
										tv_map_spectrumhold.setVisibility(View.VISIBLE);
										tv_spectrumhold.setVisibility(View.GONE);
									} else {
										tv_spectrumhold.setVisibility(View.VISIBLE);
										tv_map_spectrumhold.setVisibility(View.GONE);
									}
									// isRunning is cleared here, so entering hold shows the toast
									// only once.
									if(isRunning){
										iv_control_start.setImageResource(R.drawable.btn_map_control_start);
										Toast.makeText(mContext, R.string.specCtl_enter_title,Toast.LENGTH_SHORT).show();
										isRunning = false;
									}
								} else {
									isHold = false;
									mService.setHold(false);
									if (isFullSpec) {
										tv_map_spectrumhold.setVisibility(View.GONE);
									} else {
										tv_spectrumhold.setVisibility(View.GONE);
									}
								}
							}
							mMaxTData = tra.getmMaxTraceData();
							String strGatedSweepMode = tra.getGatedSweepMode();
							// A null mode keeps the previous gated sweep display and flag.
							if (strGatedSweepMode != null) {
								// "0" means gated sweep is on
								if (strGatedSweepMode.equals("Off"))
									mGatedSweepMode = "1";
								else
									mGatedSweepMode = "0";

								if (mGatedSweepMode.equals("0")) {
									iv_gatedsweep.setVisibility(View.VISIBLE);
									tv_mapview_gtsweep_Icon.setVisibility(View.VISIBLE);
									m_bGatedSweep = true;
								} else {
									iv_gatedsweep.setVisibility(View.INVISIBLE);
									tv_mapview_gtsweep_Icon.setVisibility(View.INVISIBLE);
									m_bGatedSweep = false;
								}
							}
							if (m_bTAGSMode) {
								mTAGSSyncStatus = tra.getSyncStatus();
								Log.d("MapsActivity", "update TAGS sync(trace5G_handleMessage) = " + mTAGSSyncStatus);
							}
						} catch (Exception e) {
							Log.e("MapsActivity", "#Err1 " + e.toString());
						}
						try {
							if(mGPSSource == EagleeyeUtils.GPS_INSTRUMENT) {
                                try {
                                    // position comes from the instrument's GPS
                                    Log.d("MapsActivity", "tra latitude = " + tra.getLatDeg());
                                    Log.d("MapsActivity", "tra latitude = " + tra.getLatitude());
                                    // The string "null" marks an instrument without a fix, so lock
                                    // status is cleared and the trace keeps its parsed position.
                                    if (!tra.getLatDeg().equals("null")) {
                                        tra.setLatitude(EagleeyeConvert.ConvertDMSToDegree_5G(tra.getLatDeg(), tra.getLatMin(), tra.getLatSec(), tra.getNS()));
                                        tra.setLongitude(EagleeyeConvert.ConvertDMSToDegree_5G(tra.getLonDeg(), tra.getLonMin(), tra.getLonSec(), tra.getEW()));
                                        double tmp_lat = tra.getLatitude();
                                        double tmp_lng = tra.getLongitude();
                                        // The position is rounded to 7 decimal places through
                                        // text, e.g. 37.12345678 becomes 37.1234568.
                                        String lat = String.format("%.7f", tmp_lat);
                                        String lng = String.format("%.7f", tmp_lng);
                                        tra.setLatLng(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                                        Log.d("MapsActivity", "5G Geo Location = " + lat + " / " + lng + " / " + m_strLanguage);
                                        // For "zh" the rounded position is converted with wgs2gcj
                                        // before it is stored and pushed to the mock provider.
                                        if (m_strLanguage.equals("zh")) {
                                            double[] tmp = EagleeyeConvert.wgs2gcj(tra.getLatLng().latitude, tra.getLatLng().longitude);
                                            try {
                                                tra.setLatitude(tmp[0]);
                                                tra.setLongitude(tmp[1]);
                                                tra.setLatLng(new LatLng(tra.getLatitude(), tra.getLongitude()));
                                                mock.pushLocation(tmp[0], tmp[1]);
                                            } catch (Exception err) {
                                                Log.d("MapsActivity", "from Instrument err= " + err.getMessage());
                                            }
                                        } else {
                                            Log.d("MapsActivity", "mock push location = " + tra.getLatitude() + " / " + tra.getLongitude());
                                            try {
                                                mock.pushLocation(tra.getLatitude(), tra.getLongitude());
                                            } catch (SecurityException se) {
                                                Log.d("MapsActivity", "[MOCK] push error");
                                                Log.e("MapsActivity", se.getMessage());
                                            }
                                        }
                                        m_GPSLockStatus = true;
                                    } else {
                                        m_GPSLockStatus = false;
                                    }
                                } catch(Exception ee) {
                                    Log.e("MapsActivity", ""+ee.toString());
                                }
							} else
								m_GPSLockStatus = false;
							
							Log.d("MapsActivity","m_GPSLockStatus = " + m_GPSLockStatus + " / " + mGPSSource);
							// Only one element is trimmed per trace, so the queue stays at 10 at
							// most after the add: size 10, poll to 9, add back to 10.
							if (q_TraceDataQ.size() != 0) {
								if (q_TraceDataQ.size() > 9) {
									q_TraceDataQ.poll();
								}
							}

							// The averaging queue is capped the same way at 7 after the add.
							if (q_TraceDataQ_forAVG.size() != 0) {
								if (q_TraceDataQ_forAVG.size() > 6) {
									q_TraceDataQ_forAVG.poll();
								}
							}

							// without instrument GPS the trace takes the last known phone location
							if(mGPSSource != EagleeyeUtils.GPS_INSTRUMENT) {
                                if (mPreLocation_forBearing != null) {
                                    try {
                                        tra.setLatitude(mPreLocation_forBearing.getLatitude());
                                        tra.setLongitude(mPreLocation_forBearing.getLongitude());
                                        tra.setLatLng(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()));
                                    } catch (Exception e){
                                        e.getStackTrace();
                                    }
                                }
                            }
                            q_TraceDataQ.add(tra);

                            q_TraceDataQ_forAVG.add(tra);
						} catch (Exception e) {
							tra = null;
							Log.e("MapsActivity", "#Err2 " + e.toString());
						}
					}
				} catch (ClassCastException e) {
					Log.e("MapsActivity", e.toString());
				}
				break;
			case 5:
				String status5g = (String) msg.obj;
				Log.d("MapsActivity","~~! @#@# trace5G socket server battery = " + status5g);
				try {
					MapsActivity.this.updateBatteryStatus(status5g);
				} catch (Exception e) {
					e.getMessage();
				}
				break;

			case 6:
				String strSyncStatus = (String) msg.obj;
				try {
					updateSyncStatus(strSyncStatus);
				} catch (Exception e) {
					e.getMessage();
				}
				break;
		}
	}

	public void showConnectionLostDialog() {
		Log.d("MapsActivity", "# showConnectionLostDialog");
		// While spectrum control is open or the connect dialog is up, this returns early and
		// isConnected is left unchanged.
		if (callSpecCtrl){
			Log.d("MapsActivity", "# showConnectionLostDialog return > callSpecCtrl");
			return;
		}
		try {
			if (DeviceConnectProgressDialog != null && DeviceConnectProgressDialog.isShowing()) {
				Log.d("MapsActivity", "# showConnectionLostDialog return > DeviceConnectProgressDialog isShowing");
				return;
			}
		} catch (Exception e){
			e.getStackTrace();
		}

		isConnected = false;
		mSound.PlaySound(1, 5);

		// The handler gets 0 for wifi and 2 for any other connection type.
		if (mConType.equals("wifi")) {
			mHandler_showConlost.sendEmptyMessage(0);
		} else {
			Log.d("MapsActivity", "connection lost #1>>> " + retryCnt);
			mHandler_showConlost.sendEmptyMessage(2);
		}
	}

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();

		// Location updates are requested every 500 ms, and no faster.
		mLocationRequest = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(500)
				.setFastestInterval(500);
	}

	private void request_SpectrumSetup() {
		Log.d("MapsActivity", "#~~! request_SpectrumSetup");
		try {
			if (DeviceConnectProgressDialog.isShowing()) {
				DeviceConnectProgressDialog.dismiss();
			}
		} catch (Exception e) {
			Log.e("MapsActivity",e.toString());
		}
		// The "null" title and text are never seen, because the content view is replaced next.
		DeviceConnectProgressDialog = ProgressDialog.show(this,"null", "null",true, true);
		DeviceConnectProgressDialog.setContentView(R.layout.progress_layout);
		DeviceConnectProgressDialog.setCancelable(true);

		// TIME_OUT reaches mHandler_deviceCheckProgressDialog 5 s later. This method does not
		// cancel it.
		mHandler_deviceCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT,5000);
		// Only CA5G and ONA over USB use the TMC request. Every other target uses the socket
		// request whatever the connection type.
		if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
			if (mConType.equals("usb")) {
				if (USBDeviceConnectLostDialog != null && USBDeviceConnectLostDialog.isShowing())
					USBDeviceConnectLostDialog.dismiss();
				request_SpectrumData_tmc();
			} else {
				// over TCP, wait 100 ms before sending the command
				try {
					Thread.sleep(100);
				}catch (Exception ee){}
				request_SpectrumData();
			}
		} else {
			request_SpectrumData();
		}
	}

    private boolean isRunning = false;
    private boolean isRewindMode = false;
    private boolean isSetupComplete = false;
    private int m_nUpdateCnt = 0;
    private boolean m_bTAGSMode = false;
    private boolean m_bSpectroFull = false;

    // request spectrum data (socket over wifi, or USB device)
    private void request_SpectrumData() {


        // Connects on a new thread. Over Wi-Fi, CA4G opens a new SocketClient on every call,
        // reporting to traceHandler; CA5G and all other types create ssocket5G once, reporting to
        // scpiHandler, and reuse it afterwards. Over USB, a CA4G DeviceTask is started here, while
        // other types are only connected. mConType and mTargetType must be non-null, since equals
        // is called on both.
        Log.d("MapsActivity", "#~~! request_SpectrumData");

        // Resets the watchdog count so the new connect attempt starts from zero.
        watchdog_cnt = 0;
        Log.d("MapsActivity", "#~~! ssocket is null >> Create!! new thread.");

        if (mConType.equals("wifi")) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(100);
                        if (mTargetType.equals("CA4G")) {
                            Log.d("MapsActivity", "#~~! ssocket is null >> Create!! new thread. ->" + mAddr);

                            ssocket = new SocketClient(mAddr, mPort, traceHandler, (byte) 0x84);
                            ssocket.start();
                        } else if (mTargetType.equals("CA5G")) {

                            Thread.sleep(100);
                            if (ssocket5G == null) {
                                Log.d("MapsActivity", "#~~! ssocket5G is null >> Create!! new thread. ->" + mAddr);
                                ssocket5G = new SocketClient5G(mAddr, mPort_5G, scpiHandler, (byte) 0x84);
                                ssocket5G.start();
                            } else {
                                Log.d("MapsActivity", "ssocket5G is not null");
                            }

                        } else {
                            // Types other than CA4G and CA5G wait 400 ms in total before opening
                            // the socket.
                            Thread.sleep(300);
                            if (ssocket5G == null) {
                                Log.d("MapsActivity", "#~~! ssocket5G is null (ona) >> Create!! new thread.");
                                ssocket5G = new SocketClient5G(mAddr, mPort_5G, scpiHandler, (byte) 0x84);
                                ssocket5G.start();
                                Log.d("MapsActivity", "#~~! ssocket5G is null >> socket start");
                            } else {
                                Log.d("MapsActivity", "ssocket5G is not null");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("MapsActivity", "request_SpectrumData Exception");
                        Log.e("MapsActivity", e.toString());
                    }

                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                        Log.d("MapsActivity", "# ConnectDevice");

                        if (mTargetType.equals("CA4G")) {
                            deviceTask = new DeviceTask(mContext, traceHandler);
                            // Target type 0 pairs with traceHandler for CA4G; type 1 pairs with
                            // trace5GHandler for every other type.
                            deviceTask.setTargetType(0);
                        } else {
                            deviceTask = new DeviceTask(mContext, trace5GHandler);
                            deviceTask.setTargetType(1);
                        }


                        if (deviceTask.connect() == 0) {
                            // The dismiss has its own try, so a dialog that was never created does
                            // not keep the connection from being marked as established.
                            try {
                                if (USBDeviceConnectLostDialog.isShowing()) {
                                    USBDeviceConnectLostDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                            isConnected = true;
                            Log.d("MapsActivity", "# Connected OK");

                            if (mTargetType.equals("CA4G")) {
                                deviceTask.start();
                            } else {
                                Log.d("MapsActivity", "# Connected OK - deviceTask.start()");
                            }


                        } else {
                            // A failed connect plays the alert sound and posts message 2 to
                            // mHandler_showConlost.
                            isConnected = false;
                            Log.d("MapsActivity", "# Connected Fail");
                            mSound.PlaySound(1, 5);
                            Log.d("MapsActivity", "connection lost #2>>> " + retryCnt);
                            mHandler_showConlost.sendEmptyMessage(2);
                        }

                    } catch (Exception e) {
                        Log.e("USBTMC", e.toString());
                    }
                }
            }).start();

        }
    }

    // request spectrum data - USB TMC
    private void request_SpectrumData_tmc() {

        Log.d("MapsActivity", "#~~! request_SpectrumData");

        watchdog_cnt = 0;

        // Unlike request_SpectrumData, this runs on the calling thread, including the 100 ms sleep
        // and the connect.
        deviceTask = new DeviceTask(mContext, trace5GHandler);
        deviceTask.setTargetType(1);
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        if (deviceTask.connect() == 0) {
            try {
                if (USBDeviceConnectLostDialog.isShowing()) {
                    USBDeviceConnectLostDialog.dismiss();
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
            isConnected = true;
            isSetupComplete = true;
            deviceTask.start();

            Log.d("MapsActivity", "tags status = " + m_bTAGSMode + " / " + mRANTAGSMode);
            // The TAGS type is set after start: 2 when mRANTAGSMode is "true", 1 in other TAGS
            // cases, 0 when TAGS mode is off. mRANTAGSMode must be non-null whenever m_bTAGSMode
            // is set.
            if (m_bTAGSMode) {
                if (mRANTAGSMode.equals("true")) {
                    deviceTask.setTAGSType(2);
                } else {
                    deviceTask.setTAGSType(1);
                }
            } else {
                deviceTask.setTAGSType(0);
            }

        } else {
            isConnected = false;
            Log.d("MapsActivity", "# Connected Fail");
            mSound.PlaySound(1, 5);

            Log.d("MapsActivity", "connection lost #3>>> " + retryCnt);
            mHandler_showConlost.sendEmptyMessage(2);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("MapsActivity", "onConnectionFailed!!!");
    }


    private void chart_handleMessage() {

        NumberFormat f = NumberFormat.getInstance();
        // Grouping is off so Hz values are formatted as plain digits, e.g. 1850500000 rather than
        // 1,850,500,000.
        f.setGroupingUsed(false);

        // In rewind mode nothing is drawn and queued traces are left in place.
        if (isRewindMode) {
            return;
        }
        // On hold only the limit line is redrawn with the current settings; no trace is taken from
        // the queue.
        if (isHold) {


            if (isPowerLimit_line_current) { // On
                Log.d("MapsActivity", "chart handler - limit on : " + isPowerLimit_line_current);
                mService.setLimitline(mPowerLimit_current);
                mService.setIsLimitLine(isPowerLimit_line_current);
                mService.refreshChart(true);
                mService_rssi.setIsLimitLine(isPowerLimit_line_current);
            } else { // Off
                Log.d("MapsActivity", "chart handler - limit off : " + isPowerLimit_line_current);
                mService.setIsLimitLine(isPowerLimit_line_current);
                mService.refreshChart(false);
                mService_rssi.setIsLimitLine(isPowerLimit_line_current);
            }
            return;
        }

        if (q_TraceDataQ.size() != 0) {

            // Rounds to two decimals for display, e.g. -45.678 becomes -45.68.
            tv_maxdata.setText(String.valueOf(Math.round(mMaxTData * 100d) / 100d));

            Trace tta = q_TraceDataQ.poll();

            mService.updateChart(tta); /** update Chart */
            try{
                if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {

                    // refresh the setup info only every 4th trace
                    if (m_nUpdateCnt == 3) {
                        // m_nUpdateCnt cycles 0 to 3, so the setup fields are read from every 4th
                        // trace. An exception in this block, such as a non-numeric frequency,
                        // skips the reset, so the next trace retries the read.
                        int nAtten = tta.getAttenuation();
                        String strPreamp = tta.getPreamp();
                        String strRBW = tta.getRBW();
                        String strVBW = tta.getVBW();
                        String strCenterFreq = tta.getCenterFreqStr();
                        String strStartFreq = tta.getStartFreqStr();
                        String strStopFreq = tta.getStopFreqStr();
                        String strSpan = tta.getSpanStr();
                        String strSpanGate = tta.getSpanGate();
                        String strRefLevel = tta.getReferenceLevel();
                        String strScale = tta.getScale();
                        tta.getAutoPreamp();
                        String strPreampSecond = tta.getPreampSecond();
                        String strSSBFrequency = tta.getSSBFrequency();
                        String strSyncGSCN = tta.getSyncGSCN();
                        String strTAGSTech = tta.getTechMode();
                        String strTAGSSync = tta.getSyncStatus();
                        String strTmp;


                        // The span gate is taken over only when gated sweep mode is "0".
                        if (mGatedSweepMode.equals("0")) {
                            if (strSpanGate != null) {
                                // Trace values are in MHz and are stored in Hz: "1850.5" becomes
                                // 1850500000.
                                double fTmpVal = (double)Double.parseDouble(strSpanGate);
                                fTmpVal *= 1000000;

                                strTmp = f.format(fTmpVal);

                                m_specData.setLiSpanGate(strTmp);
                            }
                        }

                        if (strCenterFreq != null) {
                            double fTmpVal = (double) Double.parseDouble(strCenterFreq);
                            fTmpVal *= 1000000;

                            strTmp = f.format(fTmpVal);
                            m_specData.setLiCenterFreq(strTmp);
                        }
                        if (strStartFreq != null) {
                            double fTmpVal = (double) Double.parseDouble(strStartFreq);
                            fTmpVal *= 1000000;

                            strTmp = f.format(fTmpVal);
                            m_specData.setLiStartFreq(strTmp);
                        }
                        if (strStopFreq != null) {
                            double fTmpVal = (double) Double.parseDouble(strStopFreq);
                            fTmpVal *= 1000000;

                            strTmp = f.format(fTmpVal);
                            m_specData.setLiStopFreq(strTmp);
                        }
                        if (strSpan != null) {
                            double fTmpVal = (double) Double.parseDouble(strSpan);
                            fTmpVal *= 1000000;

                            strTmp = f.format(fTmpVal);
                            m_specData.setLiSpan(strTmp);
                        }
                        // A negative attenuation is stored as "0".
                        if (nAtten >= 0) {
                            m_specData.setnAttenuation(String.valueOf(tta.getAttenuation()));
                        } else {
                            m_specData.setnAttenuation("0");
                        }
                        if (strPreamp != null) {
                            m_specData.setnPreampMode(strPreamp);
                        }
                        if (strPreampSecond != null) {
                            m_specData.setnPreamp2Mode(strPreampSecond);
                        }
                        if (strRBW != null) {
                            double fVal = (double) Double.parseDouble(strRBW);
                            fVal *= 1000000;
                            m_specData.setnRBW(f.format(fVal));
                        }
                        if (strVBW != null) {
                            double fVal = (double) Double.parseDouble(strVBW);
                            fVal *= 1000000;
                            m_specData.setnVBW(f.format(fVal));
                        }
                        if (strRefLevel != null) {
                            mRefLevel = strRefLevel;
                            m_specData.setfRefLevel(strRefLevel);
                        }
                        if (strScale != null) {
                            mScale = strScale;
                            m_specData.setnScaleDiv(strScale);
                        }
                        if (strTAGSTech != null) {
                            mTAGS_Technology = strTAGSTech;
                            m_specData.setTechMode(strTAGSTech);
                        }
                        if(strSSBFrequency != null){
                            double fTmpVal = (double)Double.parseDouble(strSSBFrequency);
                            fTmpVal *= 1000000;

                            strTmp = f.format(fTmpVal);
                            m_specData.setSSBFrequency(strTmp);
                        }
                        if (strSyncGSCN != null) {
                            mTAGS_GSCN = strSyncGSCN;
                            m_specData.setGSCN(strSyncGSCN);
                        }
                        if (strTAGSSync != null) {
                            m_specData.setTAGSSyncStatus(strTAGSSync);
                        }

                        // The bottom info and channel bar are refreshed only when both preamp and
                        // RBW came with the trace.
                        if (strPreamp != null && strRBW != null) {
                            refreshBottomInfo(m_specData);
                            setChpBarWidth();
                        }

                        m_nUpdateCnt = 0;
                    } else {
                        m_nUpdateCnt++;
                    }
                }
            } catch (Exception e) {
                Log.d("MapsActivity", "chart handler update spec exception");
            }

            // Measure mode 2 shows the trace's peak frequency and level; other modes use the
            // regular marker text.
            if (mMeasureMode == 2) {
                updateMarkerInfoTxtPeak(tta.getFrequency(), tta.getmMaxTraceData());
            } else {
                updateMarkerInfoTxt();
            }

            // The spectrogram is updated after the chart, from the same trace.
            spectroHandler.sendMessage(tta);
        } else {
            Log.d("MapsActivity", "charthandler not updated");
        }
    }


    private void chpband_handleMessage(Message msg) {

        // msg.obj must be a Boolean; any other type throws ClassCastException.
        boolean limit = (boolean) msg.obj;

        // Both colors have alpha 0x40, so the bar keeps a translucent red tint while the limit is
        // crossed and a green one otherwise.
        if (limit) {      // limit line occurs
            rl_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));
        } else {
            rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
        }
    }

    private void checkJsonValue(String strValue) {
        StringUtils.countMatches(strValue, "-");
    }

    /**
     * Scrolls the mini spectrogram by one row. The first 501 colors are removed and one color per
     * trace point is appended, so the list stays a 501 x 100 grid (50100 entries) only when every
     * trace brings exactly 501 points that parse. The removal loop runs before any try block, so
     * the list must already hold at least 501 entries.
     */
    private void Spectrogram_handleMessage(Trace tta) {

        if (tta == null) {
            return;
        }

        // drop the oldest line of the spectrogram
        for (int i = 0; i < 501; i++) {
            spectroDataList.remove(0);
        }

        ArrayList<String> tracelistarray = new ArrayList<>(tta.getTdata().size());
        tracelistarray.addAll(tta.getTdata());

        for (int j = 0; j < tracelistarray.size(); j++) {
            try{

                int index;
                if(mTargetType.equals("CA4G")){
                    // Maps a level to a color slot by adding 200 and truncating toward zero, e.g.
                    // -85.7 gives 114.3, which becomes 114. Results below 0 or above 299 are
                    // clamped, so mColorTable needs at least 300 entries.
                    index = (int) Float.parseFloat(tracelistarray.get(j).toString()) + 200;
                }else{
                    if(mConType.equals("usb")) {
                        // USB values for non-CA4G targets are passed through EagleeyeUtils before
                        // parsing. The '-' count is checked before the '.' count, so a string with
                        // two or more of each goes through the '-' replacement.
                        String strOrg = tracelistarray.get(j).toString();
                        String strNew = "";
                        if(EagleeyeConvert.checkJsonValue(strOrg, '-') >= 2){
                            strNew = EagleeyeConvert.replaceJsonValue(strOrg, '-');
                        }else if(EagleeyeConvert.checkJsonValue(strOrg, '.') >= 2){
                            strNew = EagleeyeConvert.replaceJsonValue(strOrg, '.');
                        }else{
                            strNew = EagleeyeConvert.replaceJsonValue2(strOrg);
                        }
                        index = (int) Float.parseFloat(strNew) + 200;
                    }else {
                        index = (int) Float.parseFloat(tracelistarray.get(j).toString()) + 200;
                    }
                }

                if (index < 0) {
                    index = 0;
                }
                if (index > 299) {
                    index = 299;
                }
                spectroDataList.add(mColorTable[index]);

            }catch(Exception e){
                // A point that fails to parse is skipped without a color, so that row ends up
                // shorter than the trace.
                Log.e("MapsActivity", e.toString());
            }
        }

        Log.d("MapsActivity", "SpectroLogging > #2[spectroDataList] = " + spectroDataList.size());

        int[] data;
        try {

            data = new int[spectroDataList.size()];
            int i = 0;
            for (double f : spectroDataList) data[i++] = (int) f;

            Log.d("MapsActivity", "SpectroLogging > #3[data] = " + data.length + " / 501 / 100");
            Bitmap bm = null;
            if(!m_bSpectroFull) {
                try {
                    // createBitmap needs at least 501 * 100 colors in data; when it throws, bm
                    // stays null and the exceptions from the calls below end in the catch blocks.
                    bm = Bitmap.createBitmap(data, 501, 100, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    Log.d("MapsActivity", e.getMessage());
                    EagleeyeUtils.writeTmpCache("SpectroLogging > createBitmap exception "+e.getMessage()+" / "+e.getCause());
                }
            }else{
                try {
                    bm = Bitmap.createBitmap(data, 501, 100, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    Log.d("MapsActivity", e.getMessage());
                    EagleeyeUtils.writeTmpCache("SpectroLogging > createBitmap exception "+e.getMessage()+" / "+e.getCause());
                }
            }
            try {
                SpectroMiniSurfaceView.drawSpectro(bm);
                SpectroMiniSurfaceView.invalidate();
            }catch (Exception e){
                Log.d("MapsActivity", "SpectroLogging > exception1: "+e.getMessage());
            }
            Log.d("MapsActivity", "SpectroLogging > " + isRunning);
            // Rows are buffered for the log file only while running and while mMovingwathchdog is
            // below 25.
            if (isRunning && mMovingwathchdog < 25) {
                mTraceSpectroArray.add(tracelistarray);

                /** file write mode */
                if(mSpectroCnt % 100 == 0){
                    mTmpArray.clone();
                    // Every 100th row, counting from 0, a shallow copy of the buffer is handed to
                    // SpectoLoggingToFile before the buffer is cleared. Clearing the original list
                    // does not empty the copy, and each row list is built fresh per call. The
                    // first write carries one row, later writes 100.
                    mTmpArray = (ArrayList<ArrayList<String>>) mTraceSpectroArray.clone();
                    SpectoLoggingToFile loggingtofile = new SpectoLoggingToFile();
                    loggingtofile.execute();

                    mTraceSpectroArray.clear();
                }
                mSpectroCnt++;
            }
            bm.recycle();
        } catch (Exception e) {
            Log.d("MapsActivity", "SpectroLogging > exception2: "+e.getMessage());
        }
    }



    private void loadSpectrodata(){


        // ArrayList.clone is shallow. Later adds to mTraceSpectroArray do not reach the rewind
        // copy, but the inner row lists are shared.
        mTraceSpectroArray_forRewindmode = (ArrayList<ArrayList<String>>) mTraceSpectroArray.clone();

        Log.d("MapsActivity", "SpectroLogging > Final mTraceSpectroArray =  "+mTraceSpectroArray.size());
        RewindModeInitProgressDlg rewindtask = new RewindModeInitProgressDlg();
        // CA4G uses AsyncTask's serial executor. Other targets run on the thread pool, in parallel
        // with other tasks.
        if(mTargetType.equals("CA4G"))
            rewindtask.execute();
        else
            rewindtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void delSpectrodata(){
        //Spectro
        String filename = "spectrolog.txt";
        File logdata = new File(EagleeyeUtils.PATH_EAGLE_CACHE+filename);
        // The result of delete is ignored. A file that cannot be removed stays in place silently.
        if(logdata.exists())	logdata.delete();
    }


    //Spectro
    private Bitmap getCurrentSpectro(){
        // Assumes spectroDataList holds exactly 501 x 100 colours. createBitmap throws if the
        // array is shorter than width times height.
        final int w = 501;
        final int h = 100;

        int s_index = 0;
        int[] res = new int[spectroDataList.size()];
        for(int i : spectroDataList)	res[s_index++] = i;
        Log.d("MapsActivity","spectroCont w = "+w+" / "+h+" / "+spectroDataList.size());
        return Bitmap.createBitmap(res,w,h,Bitmap.Config.ARGB_8888);
    }


    /**
     * Same 501 x 100 image, scaled to the device screen. A failed createBitmap is swallowed, so
     * this returns null instead of throwing.
     */
    private Bitmap getCurrentSpectroFull(){
        int w = 501;
        int h = 100;

        int s_index = 0;
        int[] res = new int[spectroDataList.size()];
        for(int i : spectroDataList)	res[s_index++] = i;
        Point ptDevice = EagleeyeUtils.getScreenResolution(this);
        w = ptDevice.x;
        h = ptDevice.y;

        Log.d("MapsActivity","spectroCont full w = "+w+" / "+h+" / "+spectroDataList.size());
        Bitmap bOriginal = null, bResult = null;
        try { bOriginal = Bitmap.createBitmap(res,501,100,Bitmap.Config.ARGB_8888); } catch (Exception e) {}
        if (bOriginal != null) bResult = Bitmap.createScaledBitmap(bOriginal,w,h, true);
        Log.d("MapsActivity","spectroCont full resize = "+(bResult != null ? bResult.getWidth() : 0)+" / "+h+" / "+spectroDataList.size());
        return bResult;
    }


    private void setRewindSpectroview(int markerpos_index){


        Log.d("MapsActivity", "Spectro > setRewindSpectroview index =  "+markerpos_index);
        Log.d("MapsActivity", "Spectro > mMarkerArray.size() =  "+mMarkerArray.size());
        Log.d("MapsActivity", "Spectro > mTraceSpectroArray.size() =  "+mTraceSpectroArray.size());
        Log.d("MapsActivity", "Spectro > mTraceSpectroArray_forRewindmode.size() =  "+mTraceSpectroArray_forRewindmode.size());

        SpectroBitmapToImageTask2 task2 = new SpectroBitmapToImageTask2();
        task2.execute(getMarkerPositionOnSpectro(markerpos_index), markerpos_index);
    }


    private void updateSpectro(Bitmap bm){
        SpectroMiniSurfaceView.drawSpectro(bm);
    }



    /**
     * Scrolls the spectrogram by one row: the first 501 colours are dropped and one colour per
     * trace point is appended. The bitmap needs exactly 501 x 100 = 50100 colours, so the list
     * must already hold that many, and the trace must supply 501 points.
     */
    private Bitmap makeSpectroBitmap(Trace tra_d){
        // drop the oldest row, then append the new trace as a row of colours
        for(int i=0;i<501;i++)
            spectroDataList.remove(0);

        int s_index = 0;
        List tracedata = tra_d.getTdata();

        for(int j=0;j<tracedata.size();j++){

            // Trace values are shifted by 200 and clamped to 0..299 to index mColorTable. For
            // example, -85 becomes 115, and -250 clamps to 0. A failed lookup is logged and that
            // pixel is skipped, which leaves the row short.
            int ml = (int) Float.parseFloat(tracedata.get(j).toString());

            ml += 200;

            if(ml < 0)
                ml = 0;
            if(ml > 299)
                ml = 299;

            try{

                spectroDataList.add(mColorTable[ml]);
            }catch(Exception e){
                Log.e("MapsActivity",""+e.toString());
            }
        }


        final int w = 501;
        final int h = 100;
        s_index = 0;
        int[] res = new int[spectroDataList.size()];
        for(int i : spectroDataList)	res[s_index++] = i;
        return Bitmap.createBitmap(res,w,h,Bitmap.Config.ARGB_8888);
    }


    private int getColor_spectro(float specvalue) {
        int col = cb.getColorCode(specvalue, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        // Drops the alpha byte of the ARGB code and forces FF, so spectro colours are always
        // opaque. For example, 0x80123456 becomes "#FF123456". This relies on the hex string
        // having 8 digits.
        String tmp = Integer.toHexString(col).toUpperCase();
        String fina = "#FF"+tmp.substring(2, 8);

        return Color.parseColor(fina);
    }
    private int getColor_spectro_clearance(float specvalue) {

        int col=0;

        if((m_strColorPoor.equals("") == false) && (m_strColorExcellent.equals("")==false)) {
            // Spreads the poor to excellent span over 10 steps, with excellent as the reference
            // level. For example, excellent -50 and poor -100 give a scale of 5.0.
            double fScale = (Double.parseDouble(m_strColorExcellent) - Double.parseDouble(m_strColorPoor))/(double) 10;
            Log.d("MapsActivity", "getColor reflevel= "+mRefLevel +" / scale = "+fScale);
            Log.d("MapsActivity", "getColor reflevel(excellent) = "+Double.parseDouble(m_strColorExcellent) + " / poor = "+m_strColorPoor
                    +" / scale = "+fScale);

            col = cb.getColorCode(specvalue, Float.parseFloat(m_strColorExcellent), (float)fScale);
        }
        String tmp = Integer.toHexString(col).toUpperCase();
        String fina = "#FF"+tmp.substring(2, 8);

        return Color.parseColor(fina);
    }

    /**
     * Message 1 stores one algorithm result. Message 5 carries a double[] of {latitude, longitude,
     * count, size} for the estimated source circle, and draws or updates that circle.
     */
    private void alg_handleMessage(Message inputMessage){
        double r;

        switch (inputMessage.what) {
            case 1:

                if (inputMessage.obj == null) return;

                res = (AlgResults)inputMessage.obj;
                // Message 5 reads the last entry of this list, so at least one message 1 must
                // arrive before the first message 5.
                mAlgresult_ArrList.add(res);

                Log.d("MapsActivity", "[No] "+res.getPointIndex()+" , [Cur Power] "+res.getPointPower()
                        +" , [NLLS Err D] "+res.getErrorDistance_NLLS()+" , [COM Err D] "+res.getErrorDistance_COM());

                break;

            case 5:
                double[] res_nlls_circle = (double[]) inputMessage.obj;
                Log.d("MapsActivity", "[res_nlls_circle[2]] "+ res_nlls_circle[2]);

                float nls_dis_error;
                double drift_radios = 0;
                Log.d("MapsActivity", "ALG_F_RESULT");
                LatLng centerloc  = new LatLng(res_nlls_circle[0], res_nlls_circle[1]);
                des_latlng = centerloc;

                try {
                    // The current position is taken from the fourth-last marker. With fewer than
                    // four markers, the message is dropped before anything is drawn.
                    cur_lat = mMarkerArray.get(mMarkerArray.size()-4).getPosition().latitude;
                    cur_lon = mMarkerArray.get(mMarkerArray.size()-4).getPosition().longitude;
                    cur_latlng = new LatLng(cur_lat, cur_lon);
                } catch (Exception e) {
                    e.getStackTrace();
                    return;
                }

                Log.d("MapsActivity", "[LAT] " + res_nlls_circle[0] + " , [LNG] "+ res_nlls_circle[1] +
                        " , [Count] "+ res_nlls_circle[2] + " , [Size] " + res_nlls_circle[3] );


                // The radius shrinks as the count grows. For example, size 500 and count 10 give
                // 500 x 1.0 = 500, while count 60 or more gives 0 or less. The per-mode minimum
                // below then sets the floor.
                r = res_nlls_circle[3] * (1.2 - res_nlls_circle[2] * 0.02);
                Log.d("MapsActivity", "[radios] " + r);

                // A zero or negative latitude skips all mode and counter updates. The circle is
                // still drawn or recoloured with the previous mode.
                if (res_nlls_circle[0] > 0) {
                    Log.d("MapsActivity", "=[mAlgresult_ArrList SIZE] " + mAlgresult_ArrList.size());
                    Log.d("MapsActivity", "=[fir_sCircle_zoomCnt ] " + fir_sCircle_zoomCnt);
                    Log.d("MapsActivity", "=[sec_sCircle_zoomCnt ] " + sec_sCircle_zoomCnt);
                    Log.d("MapsActivity", "=[thi_sCircle_zoomCnt ] " + thi_sCircle_zoomCnt);

                    // The distance between the new centre and the latest bounding centre decides
                    // the mode below: over 150 m resets to 0, otherwise the mode is 2 or 4.
                    nls_dis_error = distanceTo(centerloc, mAlgresult_ArrList.get(mAlgresult_ArrList.size()-1).getCom2Bound().getCenter());

                    // refresh directions every 10th result while in small-circle mode
                    if (preresultmode == 2 && thi_sCircle_zoomCnt % 10 == 0) {
                        if(EagleeyeUtils.isOnline(mContext)){
                            Toast.makeText(this, R.string.mapsactivity_toast_SearchingD, Toast.LENGTH_SHORT).show();
                        }

                        cur_lat = cur_latlng.latitude;
                        cur_lon = cur_latlng.longitude;
                        des_lat = des_latlng.latitude;
                        des_lon = des_latlng.longitude;

                        try {
                            isMarkerLongDirection = false;
                            isMarkerLongDirection_forNavi = false;
                            m_bIAHuntingCompleted = true;
                            findDirections(cur_lat, cur_lon, des_lat, des_lon, "driving");
                        } catch (Exception e) {
                            Log.d("MapsActivity", e.toString());
                        }
                    }

                    // Tested before the increment, so the very first message also fits the camera
                    // and plays the sound. After that, this runs every 20th message unless the
                    // source was found.
                    if(fir_sCircle_zoomCnt%20 ==0
                            && preresultmode!= 4){


                        // Both points are framed only when they are more than 300 m apart.
                        if(distanceTo(cur_latlng, (des_latlng)) > 300){
                            latlngBounds = createLatLngBoundsObject(cur_latlng, des_latlng);
                            mMap.animateCamera(cur_latlng, des_latlng, screen_width, screen_height, 400);
                        }

                        if(mAutoSaveScreen && mTraceVertexArray.size()<1000){
                            Log.d("MapsActivity", "mAutoSaveScreen Shot! > case #3 every 20sec!");
                        }
                        mSound.PlaySound(1, 2);
                    }

                    fir_sCircle_zoomCnt++;

                    if (nls_dis_error > 150 ) {
                        // result is too far from the bounding centre: start over
                        preresultmode = 0;

                        if (thi_sCircle_zoomCnt > 1) {
                            showSuspectedAreaInfoview(false);
                            thi_sCircle_zoomCnt= 1 ;
                        }
                    }
                    else {
                        preresultmode = 2;
                        des_latlng = centerloc;
                        sec_sCircle_zoomCnt++;

                        // && binds tighter than ||. The test reads as (count > 30 and error < 150)
                        // or (fill > 61% and error < 100).
                        if (res_nlls_circle[2] > 30 && nls_dis_error < 150 ||
                                mAlgresult_ArrList.get(mAlgresult_ArrList.size()-1).getmFinalFillPercent() > 61 && nls_dis_error < 100) {
                            preresultmode = 4;
                            thi_sCircle_zoomCnt++;
                            // isFindSource limits the directions request and sound to once per
                            // find. It is cleared again only when a mode-4 message arrives with
                            // count <= 0.
                            if(isFindSource==false){
                                if(EagleeyeUtils.isOnline(mContext)){
                                    Toast.makeText(this, R.string.mapsactivity_toast_SearchingD, Toast.LENGTH_SHORT).show();
                                }

                                des_lat = des_latlng.latitude;
                                des_lon = des_latlng.longitude;


                                try {
                                    isMarkerLongDirection = false;
                                    isMarkerLongDirection_forNavi = false;
                                    m_bIAHuntingCompleted = true;
                                    findDirections(cur_lat, cur_lon, des_lat, des_lon, "driving");
                                } catch (Exception e) {
                                    Log.d("MapsActivity", e.toString());
                                }

                                mSound.PlaySound(0, 0);
                                isFindSource = true;
                            }

                        }
                    }
                }

                // minimum circle radius per mode
                switch (preresultmode) {
                    case 0:
                        if (r < 200)
                            r = 200;
                        break;
                    case 2:
                        if (r < 100)
                            r = 100;
                        break;
                    case 4:
                        if (r < 50)
                            r = 50;
                        break;
                    default:
                        break;
                }
                Log.d("MapsActivity", "[preresultmode] = " + preresultmode);
                if (res_nlls_circle[2] > 0) {
                    //bounding Box
                    if (mMap.ALGCL_isEnabled()) {

                        mMap.ALGCL_setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]);
                        mMap.ALGCL_setRadius(r);

                        drift_radios = distanceTo(mMap.ALGCL_getCenter(), centerloc);

                        // The circle is moved only when its centre drifts more than 50 m. A
                        // snapshot is taken only after a move of more than 500 m from the last
                        // centre, and while under 1000 trace vertices.
                        if(drift_radios > 50 ){
                            mMap.animateCircle(centerloc);

                            if(mAutoSaveScreen){
                                if(last_circle_latlng!=null&&distanceTo(last_circle_latlng, (centerloc))>500 && mTraceVertexArray.size()<1000){
                                    Log.d("MapsActivity", "mAutoSaveScreen Shot! > case #3 Circle move!");
                                    mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, isMinispectrumFolded, true,false);
                                }
                            }

                        }
                    } else {
                        // First circle: stroke width 0 and z-index 3, so it draws over lower-z map
                        // overlays. The camera is fitted once the circle is created.
                        mMap.ALGCL_create( new CircleOptions()
                                .center(centerloc)
                                .radius(r)
                                .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[7])
                                .zIndex(3f)
                                .strokeWidth(0)
                                .fillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]));
                        mSound.PlaySound(0, 0);

                        mSound.PlaySound(1, 2);

                        if(distanceTo(cur_latlng, (des_latlng)) > 300){
                            mMap.animateCamera(cur_latlng, (des_latlng), screen_width, screen_height, 400);
                        }
                        if(mAutoSaveScreen){
                            Log.d("MapsActivity", "mAutoSaveScreen Shot! > case #2 first Circle!");
                            mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, isMinispectrumFolded, true,false);

                        }

                    }
                } else {
                    //bounding Box
                    if (mMap.ALGCL_isEnabled()) {

                        mMap.ALGCL_setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]);

                        if (preresultmode == 4) {
                            isFindSource = false;
                        }
                    }
                }
                // Updated on every message 5, including ones that draw nothing, so the 500 m check
                // compares against the previous message.
                last_circle_latlng = centerloc;
                break;

            default:
                break;
        }
    }


    /**
     * Closes the large info panel along with its directions, then always shows the small panel
     * with the new address.
     */
    public void handleGetDirectionsResult_address(String addr) {

        if(rl_susarea.getVisibility() == View.VISIBLE){
            showSuspectedAreaInfoview(false);
            mMap.DIREC_enable(false);
        }
        if(rl_susarea_small.getVisibility() == View.VISIBLE){
            showSuspectedAreaInfoview_small(false);
        }

        showSuspectedAreaInfoview_small(true);
        tv_susarea_title_addr_small.setText(addr);
        Log.d("MapsActivity", "[tv_susarea_title_addr_small] SetText = " + addr);
    }
    /**
     * Hiding is animated. The view becomes GONE only when the animation ends, while the stored
     * address and location are cleared at once. An already GONE panel is left alone.
     */
    private void showSuspectedAreaInfoview(boolean isTitleview){
        Log.d("MapsActivity", "[showSuspectedAreaInfoview] = " + isTitleview);
        if(isTitleview==false){
            if(rl_susarea.getVisibility() == View.GONE)        return;
            Animation mAni_right = AnimationUtils.loadAnimation(this, R.anim.push_out_left);
            mAni_right.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation arg0) {
                    rl_susarea.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {}

                @Override
                public void onAnimationStart(Animation arg0) {}

            });
            rl_susarea.startAnimation(mAni_right);

            FS_address = "";
            FS_location = "";
        }
        else{
            // Made VISIBLE before the slide-in starts so the animation can be seen.
            rl_susarea.setVisibility(View.VISIBLE);
            Animation mAni_right = AnimationUtils.loadAnimation(this, R.anim.pull_in_left);
            mAni_right.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {}

                @Override
                public void onAnimationStart(Animation arg0) {}

            });
            rl_susarea.startAnimation(mAni_right);
        }
    }



    private void showSuspectedAreaInfoview_small(boolean isTitleview){

        if(isTitleview==false){
            rl_susarea_small.setVisibility(View.GONE);
        }
        else{
            rl_susarea_small.setVisibility(View.VISIBLE);
        }
    }
 // board type

    /**
     * Binds the chart views and builds both chart services. The views are bound first because
     * RefreshSpectrumGraphInit at the end colours them. mTargetType must be non-null here, since
     * equals is called on it.
     */
    private void spectrumGraphInit(){
        mMainCurveLayout = (RelativeLayout) findViewById(R.id.graph);
        mbottomCurveLayout = (RelativeLayout) findViewById(R.id.rLayout_chart_bottom);
        mbottomInfoLayout = (LinearLayout) findViewById(R.id.rl_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);
        mService = new ChartService_spectrum(MapsActivity.this, chpbandHandler);
        mService.setXYMultipleSeriesDataset();
        mService.setAlarmOnOff(mAlarmOnOff_spectrum);
        rl_bottom_startfreq = (RelativeLayout) findViewById(R.id.rl_bottom_startfreq);
        rl_bottom_centerfreq = (RelativeLayout) findViewById(R.id.rl_bottom_centerfreq);
        rl_bottom_stopfreq = (RelativeLayout) findViewById(R.id.rl_bottom_stopfreq);
        rl_bottom_span = (RelativeLayout) findViewById(R.id.rl_bottom_span);
        rl_bottom_rbw = (RelativeLayout) findViewById(R.id.rl_bottom_rbw);
        rl_bottom_atten = (RelativeLayout) findViewById(R.id.rl_bottom_atten);
        rl_bottom_preamp = (RelativeLayout) findViewById(R.id.rl_bottom_preamp);
        rl_bottom_preamp2 = (RelativeLayout) findViewById(R.id.rl_bottom_preamp2);

        tv_chartFrequency = (TextView) findViewById(R.id.tv_chart_frequency);
        tv_chartFrequency.setTypeface(robo_light);
        tv_chartCenter = (TextView) findViewById(R.id.tv_chart_btm_center);
        tv_chartSpan= (TextView) findViewById(R.id.tv_chart_btm_span);
        tv_chartStart = (TextView) findViewById(R.id.tv_chart_btm_start);
        tv_chartStop = (TextView) findViewById(R.id.tv_chart_btm_stop);
        tv_chartRbw = (TextView) findViewById(R.id.tv_chart_btm_rbw);
        tv_chartAtten = (TextView) findViewById(R.id.tv_chart_btm_atten);
        tv_chartPreamp = (TextView) findViewById(R.id.tv_chart_btm_preamp);
        tv_chartPreamp2 = (TextView) findViewById(R.id.tv_chart_btm_preamp2);

        tv_chartCenter_v = (TextView) findViewById(R.id.tv_chart_btm_center_v);
        tv_chartSpan_v = (TextView) findViewById(R.id.tv_chart_btm_span_v);
        tv_chartStart_v = (TextView) findViewById(R.id.tv_chart_btm_start_v);
        tv_chartStop_v = (TextView) findViewById(R.id.tv_chart_btm_stop_v);
        tv_chartRbw_v = (TextView) findViewById(R.id.tv_chart_btm_rbw_v);
        tv_chartAtten_v = (TextView) findViewById(R.id.tv_chart_btm_atten_v);
        tv_chartPreamp_v = (TextView) findViewById(R.id.tv_chart_btm_preamp_v);
        tv_chartPreamp2_v = (TextView) findViewById(R.id.tv_chart_btm_preamp2_v);

        tv_chartCenter.setTypeface(robo_light);
        tv_chartSpan.setTypeface(robo_light);
        tv_chartStart.setTypeface(robo_light);
        tv_chartStop.setTypeface(robo_light);
        tv_chartRbw.setTypeface(robo_light);
        tv_chartAtten.setTypeface(robo_light);
        tv_chartPreamp.setTypeface(robo_light);
        tv_chartPreamp2.setTypeface(robo_light);

        tv_chartCenter_v.setTypeface(robo_light);
        tv_chartSpan_v.setTypeface(robo_light);
        tv_chartStart_v.setTypeface(robo_light);
        tv_chartStop_v.setTypeface(robo_light);
        tv_chartRbw_v.setTypeface(robo_light);
        tv_chartAtten_v.setTypeface(robo_light);
        tv_chartPreamp_v.setTypeface(robo_light);
        tv_chartPreamp2_v.setTypeface(robo_light);

        rl_spectrum_ihmode = (RelativeLayout) findViewById(R.id.rl_ih_mode);
        tv_spectrum_ihmode = (TextView) findViewById(R.id.tv_chart_ih_mode);
        tv_spectrum_ihmode.setTypeface(robo_medium);
        iv_batterlevel = (ImageView) findViewById(R.id.iv_map_minispec_battery);
        tv_batterylevel = (TextView) findViewById(R.id.tv_chart_battery_status);
        tv_batterylevel.setTypeface(robo_medium);
        // Every board type except CA4G shows the battery icon and text.
        if (!mTargetType.equals("CA4G")) { // if 4G -> hide items related to batter level
            iv_batterlevel.setVisibility(View.VISIBLE);
            tv_batterylevel.setVisibility(View.VISIBLE);
        } else {
            iv_batterlevel.setVisibility(View.GONE);
            tv_batterylevel.setVisibility(View.GONE);
        }

        // The second preamp row is shown only on CA5G. On that board the first preamp label is
        // renamed instead.
        if (!mTargetType.equals("CA5G")) { // if not 5G -> hide items related to preamp2
            tv_chartPreamp2.setVisibility(View.GONE);
            tv_chartPreamp2_v.setVisibility(View.GONE);
        } else {
            tv_chartPreamp.setText(R.string.preamp1dot);
        }

        tv_ColorTableStart = (TextView) findViewById(R.id.tv_colorbar_Max);
        tv_ColorTableEnd = (TextView) findViewById(R.id.tv_colorbar_Min);
        tv_ColorTableStart_spectro = (TextView) findViewById(R.id.tv_colorbar_spectro_Max);
        tv_ColorTableEnd_spectro  = (TextView) findViewById(R.id.tv_colorbar_spectro_Min);

        // The spectrum chart takes the theme and current power limit before its view is fetched
        // and attached.
        mService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, mPowerLimit_current);
        mView = mService.getGraphicalView();
        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        mMainCurveLayout_rssi = (RelativeLayout) findViewById(R.id.graph_rssi);
        mService_rssi = new ChartService_rssi(MapsActivity.this);
        mService_rssi.setXYMultipleSeriesDataset();
        // The RSSI chart's Y range is the stored min and max, both shifted by MIN_Y_0_POINT.
        mService_rssi.setXYMultipleSeriesRenderer(MIN_Y_VALUE + MIN_Y_0_POINT, MAX_Y_VALUE + MIN_Y_0_POINT);
        mView_rssi = mService_rssi.getGraphicalView();
        mMainCurveLayout_rssi.addView(mView_rssi, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        // The hold label for the small chart is searched inside the chart layout, not the whole
        // activity.
        rl_spectrumhold = (RelativeLayout) mMainCurveLayout.findViewById(R.id.rl_spectrumhold);
        tv_spectrumhold = (TextView) mMainCurveLayout.findViewById(R.id.tv_chart_spectrumhold);
        tv_spectrumhold.setTypeface(robo_medium);

        rl_map_spectrumhold = (RelativeLayout) findViewById(R.id.rl_map_spectrumhold);
        tv_map_spectrumhold = (TextView) findViewById(R.id.tv_map_spectrumhold);
        tv_map_spectrumhold.setTypeface(robo_medium);

        // At most one hold label is visible. Full-spectrum mode uses the map label, otherwise the
        // chart label is used.
        if (!isHold) {
            tv_map_spectrumhold.setVisibility(View.GONE);
            tv_spectrumhold.setVisibility(View.GONE);
        } else {
            if (isFullSpec) {
                tv_map_spectrumhold.setVisibility(View.VISIBLE);
                tv_spectrumhold.setVisibility(View.GONE);
            } else {
                tv_spectrumhold.setVisibility(View.VISIBLE);
                tv_map_spectrumhold.setVisibility(View.GONE);
            }
        }

        mView_rssi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only in rewind mode does lifting a finger move the playback position. Returning
                // false in every case leaves the event unconsumed, so the chart view still handles
                // it.
                if (isRewindMode) {
                    // touch event 발생시 자동 scrolling 방지
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Log.v("MapsActivity", "mService_rssi.getgetXAxisMin() = " + mService_rssi.getXAxisMin());
                        Log.v("MapsActivity", "mService_rssi.getgetXAxisMax() = " + mService_rssi.getXAxisMax());
                        // A window left edge at or below -25 means the user scrolled past the
                        // start, so the axis snaps to the first entry.
                        if (mService_rssi.getXAxisMin() <= -25) {
                            mService_rssi.setXAxisToFirst();
                        }
                        // A right edge 25 or more beyond the trace count snaps to the last entry.
                        if (mService_rssi.getXAxisMax() >= mTraceVertexArray.size() + 25) {
                            mService_rssi.setXAxisToLast();
                        }

                        // The rewind position is taken as 25 points right of the window's left
                        // edge. For example, a left edge of 75 selects entry 100.
                        int centerIndex = ((int) mService_rssi.getXAxisMin()) + 25;
                        Log.v("MapsActivity", "mView_rssi centerIndex = " + centerIndex);
                        setRewindPosition(centerIndex);
                        return false;
                    }
                }
                return false;
            }
        });
        // tv_fullspec_info_marker must already be bound before this call, because the theme
        // refresh sets its colour.
        RefreshSpectrumGraphInit();
    }

    /**
     * The marker snippet is a comma-separated list whose fifth field is the marker's spectrogram
     * index. Fewer than five fields or non-numeric text makes this throw.
     */
    private int getMarkerPositionOnSpectro(int markerinx){
        String[] markerchopped = mMarkerArray.get(markerinx).getSnippet().split(",");
        int indexOnSpectrogram = Integer.parseInt(markerchopped[4]);
        return indexOnSpectrogram;
    }


    /**
     * Theme 0 gives a black background with dark grey cells and white text. Any other value gives
     * a white background with black text.
     */
    private void RefreshSpectrumGraphInit(){
        Log.d("MapsActivity", "mCurrent Theme = " + mSpectrumGraphTheme);

        if (mSpectrumGraphTheme == 0) {
            mMainCurveLayout.setBackgroundColor(Color.BLACK);
            mbottomCurveLayout.setBackgroundColor(Color.BLACK);

            rl_bottom_startfreq.setBackgroundColor(Color.DKGRAY);
            rl_bottom_centerfreq.setBackgroundColor(Color.DKGRAY);
            rl_bottom_stopfreq.setBackgroundColor(Color.DKGRAY);
            rl_bottom_span.setBackgroundColor(Color.DKGRAY);
            rl_bottom_rbw.setBackgroundColor(Color.DKGRAY);
            rl_bottom_atten.setBackgroundColor(Color.DKGRAY);
            rl_bottom_preamp.setBackgroundColor(Color.DKGRAY);
            rl_bottom_preamp2.setBackgroundColor(Color.DKGRAY);

            tv_chartFrequency.setTextColor(Color.WHITE);
            tv_chartCenter.setTextColor(Color.WHITE);
            tv_chartSpan.setTextColor(Color.WHITE);
            tv_chartStart.setTextColor(Color.WHITE);
            tv_chartStop.setTextColor(Color.WHITE);
            tv_chartRbw.setTextColor(Color.WHITE);
            tv_chartAtten.setTextColor(Color.WHITE);
            tv_chartPreamp.setTextColor(Color.WHITE);
            tv_chartPreamp2.setTextColor(Color.WHITE);

            tv_chartCenter_v.setTextColor(Color.WHITE);
            tv_chartSpan_v.setTextColor(Color.WHITE);
            tv_chartStart_v.setTextColor(Color.WHITE);
            tv_chartStop_v.setTextColor(Color.WHITE);
            tv_chartRbw_v.setTextColor(Color.WHITE);
            tv_chartAtten_v.setTextColor(Color.WHITE);
            tv_chartPreamp_v.setTextColor(Color.WHITE);
            tv_chartPreamp2_v.setTextColor(Color.WHITE);
            tv_fullspec_info_marker.setTextColor(Color.WHITE);

        } else {
            mMainCurveLayout.setBackgroundColor(Color.WHITE);
            mbottomCurveLayout.setBackgroundColor(Color.WHITE);

            rl_bottom_startfreq.setBackgroundColor(Color.WHITE);
            rl_bottom_centerfreq.setBackgroundColor(Color.WHITE);
            rl_bottom_stopfreq.setBackgroundColor(Color.WHITE);
            rl_bottom_span.setBackgroundColor(Color.WHITE);
            rl_bottom_rbw.setBackgroundColor(Color.WHITE);
            rl_bottom_atten.setBackgroundColor(Color.WHITE);
            rl_bottom_preamp.setBackgroundColor(Color.WHITE);
            rl_bottom_preamp2.setBackgroundColor(Color.WHITE);

            tv_chartFrequency.setTextColor(Color.BLACK);
            tv_chartCenter.setTextColor(Color.BLACK);
            tv_chartSpan.setTextColor(Color.BLACK);
            tv_chartStart.setTextColor(Color.BLACK);
            tv_chartStop.setTextColor(Color.BLACK);
            tv_chartRbw.setTextColor(Color.BLACK);
            tv_chartAtten.setTextColor(Color.BLACK);
            tv_chartPreamp.setTextColor(Color.BLACK);
            tv_chartPreamp2.setTextColor(Color.BLACK);

            tv_chartCenter_v.setTextColor(Color.BLACK);
            tv_chartSpan_v.setTextColor(Color.BLACK);
            tv_chartStart_v.setTextColor(Color.BLACK);
            tv_chartStop_v.setTextColor(Color.BLACK);
            tv_chartRbw_v.setTextColor(Color.BLACK);
            tv_chartAtten_v.setTextColor(Color.BLACK);
            tv_chartPreamp_v.setTextColor(Color.BLACK);
            tv_chartPreamp2_v.setTextColor(Color.BLACK);
            tv_fullspec_info_marker.setTextColor(Color.BLACK);
        }
        // The chart service gets the same theme value so the plot matches the surrounding layout.
        mService.set_theme(mSpectrumGraphTheme);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MapsActivity", "####### OnActivityResult requestCode = " + requestCode);
        Log.d("MapsActivity", "####### OnActivityResult resultCode = " + resultCode);
        // Cleared for every returned result, whatever the request code.
        isRetrying = false;

        switch (requestCode) {
            case 0: { // marker setup
                // RESULT_OK and any code other than 2 leave marker state unchanged.
                if (resultCode != RESULT_OK) {
                    if (resultCode == -1) {
                        break;
                    } else if (resultCode == 2) { // marker apply
                        // For result code 2, data must be non-null, since its extras are read
                        // directly.
                        Log.d("MapsActivity", "OnActivityResult activemarker --> " + data.getIntExtra("activemarker", 0));
                        Log.d("MapsActivity", "OnActivityResult markertrace --> " + data.getIntExtra("markertrace", 0));
                        Log.d("MapsActivity", "OnActivityResult markerxvalue --> " + data.getIntExtra("markerxvalue", 0));
                        Log.d("MapsActivity", "OnActivityResult trackingpos --> " + data.getIntExtra("trackingpos", 0));
                        Log.d("MapsActivity", "OnActivityResult m_nActiveMarkerNo --> " + data.getIntExtra("m_nActiveMarkerNo", 0));


                        m_nActiveMarkerNo = data.getIntExtra("activemarker", 0);
                        isMarkerOnGraph = data.getIntExtra("markertrace", 0);
                        m_nMarkerXPos = data.getIntExtra("markerxvalue", 0);
                        // A missing tracking position defaults to 250, the midpoint of the
                        // 500-point sweep.
                        m_nTrackingPos = data.getIntExtra("trackingpos", 250);

                        double markerfreq = 0.0;
                        // Maps a point index to frequency. For example, a start of 1000000000 with
                        // a span of 10000000 gives 20000 per point, so index 250 is 1005000000.
                        // mStartFreq and mSpan must be plain integer text or parseLong throws.
                        markerfreq = Long.parseLong(mStartFreq) + (((double) Long.parseLong(mSpan) / (double) 500)) * (double) m_nMarkerXPos;

                        double mTrackingPos = 0.0;
                        // The tracking position uses the same 500-point mapping as the marker,
                        // with m_nTrackingPos as the index.
                        if (mTargetType.equals("CA4G"))
                            mTrackingPos = Long.parseLong(mStartFreq) + (((double) Long.parseLong(mSpan) / (double) 500)) * (double) m_nTrackingPos;
                        else {
                            if (m_bGatedSweep)
                                mTrackingPos = Long.parseLong(mStartFreq) + (((double) Long.parseLong(mSpan) / (double) 500)) * (double) m_nTrackingPos;
                            else
                                mTrackingPos = Long.parseLong(mStartFreq) + (((double) Long.parseLong(mSpan) / (double) 500)) * (double) m_nTrackingPos;
                        }

                        Log.d("MapsActivity", "onActivityResult mTrackingPos = " + Long.parseLong(mStartFreq) + " / " + mTrackingPos + " / " + m_nTrackingPos);
                        m_sMarkerFreq = String.valueOf(markerfreq);

                        // A marker number above 0 selects that marker. For 0, markers are turned
                        // off, tracking is still applied, and marker 1 is reset to the midpoint
                        // 250.
                        if (m_nActiveMarkerNo > 0) {
                            mService.setActiveMarker(m_nActiveMarkerNo);
                            mService.setIsActivedMarkerTraceNo(isMarkerOnGraph);
                            mService.setActiveMarkerXvalue(m_nActiveMarkerNo, m_nMarkerXPos);
                            mService.setTrackingPos(m_nTrackingPos);
                        } else {
                            mService.setTrackingPos(m_nTrackingPos);
                            mService.setActiveMarker(0);
                            mService.setActiveMarkerXvalue(1, 250);
                        }

                        mActiveMarker = Long.toString(m_nActiveMarkerNo);
                        mMarkerVal = Double.toString(markerfreq);

                        // The full-spectrum marker panel is shown only in full-spectrum mode, but
                        // it is hidden whenever the marker is turned off.
                        if (m_nActiveMarkerNo > 0) {
                            if (isFullSpec) rl_fullspec_info_marker.setVisibility(View.VISIBLE);
                            updateMarkerInfoTxt();
                        } else {
                            rl_fullspec_info_marker.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;
            // The capture is started only if the user granted permission. On any other result the
            // data is dropped.
            case 20000: { // screen capture permission
                if (resultCode == RESULT_OK) {
                    screenCapture.startCapture(resultCode, data);
                }
                break;
            }
            default:
                break;
        }
    }
    /**
     * Copies the setup data into the string fields used for display and frequency calculations.
     * Only the centre frequency is trimmed, so the start and span must already be free of
     * whitespace for the later parseLong calls.
     */
    private void refreshSpectrumSetupData(){
        mCenterFreq = m_specData.getLiCenterFreq().trim();
        mStartFreq = m_specData.getLiStartFreq();
        mStopFreq = m_specData.getLiStopFreq();
        mSpan = m_specData.getLiSpan();
        mScale = m_specData.getnScaleDiv();
        Log.d("MapsActivity", "refreshSpectrumSetupData mScale = " + mScale);
        mRefLevel = m_specData.getfRefLevel();
        mAtten = m_specData.getnAttenuation();
        mAttenMode = m_specData.getnAttenuationMode();
        mPreamp = m_specData.getnPreampMode();
        mExtOff = m_specData.getfExternalOffset();
        mExtOffMode = m_specData.getnExternalOffsetMode();
        mHold = m_specData.getnHold();
        mGatedSweepMode = m_specData.getnGatedSweepMode();

        mRBW = m_specData.getnRBW();
        mVBW = m_specData.getnVBW();
        mRBWMode = m_specData.getnRBWMode();
        mVBWMode = m_specData.getnVBWMode();
        mVBWRBW = m_specData.getnVBWRBW();

        mAverage = m_specData.getnAverage();
        mSweepTimeMode= m_specData.getnSweepMode();

        // "Normal" maps to 0 and "Fast" maps to 1. Any other text leaves mSweepMode at its
        // previous value, and a null sweep mode throws.
        if (mSweepTimeMode.equals("Normal"))           mSweepMode = 0;
        else if (mSweepTimeMode.equals("Fast"))        mSweepMode = 1;
    }


    /**
     * Copies setup values into the fields and the mini-chart and bottom labels. Any parse or null
     * failure jumps to the catch block and is only logged. Labels after the failing step then keep
     * their previous text.
     */
    private void refreshBottomInfo(SpectrumSetupData spectrumSetupData)
    {
        mRefLevel = spectrumSetupData.getfRefLevel();
        mAtten = spectrumSetupData.getnAttenuation();
        mPreamp = spectrumSetupData.getnPreampMode();
        mRBW = spectrumSetupData.getnRBW();
        mVBW = spectrumSetupData.getnVBW();


        mCenterFreq = spectrumSetupData.getLiCenterFreq();
        mRefLevel = spectrumSetupData.getfRefLevel();

        String mSpanGate = spectrumSetupData.getLiSpanGate();

        mStartFreq = spectrumSetupData.getLiStartFreq();
        mStopFreq = spectrumSetupData.getLiStopFreq();
        mSpan = spectrumSetupData.getLiSpan();
        mPreamp2 = spectrumSetupData.getnPreamp2Mode();


        mTAGS_Technology = spectrumSetupData.getTechMode();
        mTAGS_SSBFrequency = spectrumSetupData.getSSBFrequency();
        mTAGS_GSCN = spectrumSetupData.getGSCN();

        // The sync status is refreshed only in TAGS mode. Otherwise the last received value is
        // kept and is still used below.
        if(m_bTAGSMode == true)
            mTAGSSyncStatus = spectrumSetupData.getTAGSSyncStatus();


        try
        {

            // For CA5G and ONA, a non-zero gate span forces gated mode "0". The span labels then
            // show the gate span instead of the normal span. This write changes the
            // mGatedSweepMode field itself.
            if(mTargetType.equals("CA5G") || mTargetType.equals("ONA") ) {
                if (!mSpanGate.equals("0")){
                    mGatedSweepMode = "0";
                }

                if(mGatedSweepMode.equals("0")) {
                    tv_chartSpan_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpanGate), true));
                    tv_bottomInfo_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpanGate), true));
                }else{
                    tv_chartSpan_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
                    tv_bottomInfo_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
                }
            }else {
                tv_chartSpan_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
                tv_bottomInfo_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));

            }

            tv_chartCenter_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

            // The label uses the "center" wording only when the tracking frequency string matches
            // mCenterFreq exactly. Both must be plain integer strings, so "1.0E9" would not match
            // "1000000000".
            long nTrackingFreq = getFreq_TrackingPos(m_nTrackingPos);
            m_sTrackingFreq = String.valueOf(nTrackingFreq);
            String strTemp = "";

            if(mCenterFreq.equals(m_sTrackingFreq)) {
                strTemp = getString(R.string.mapsactivity_minispec_freq_center);
            } else {
                strTemp = getString(R.string.mapsactivity_minispec_freq);
            }

            // set minispec freq
            tv_chartFrequency.setText(strTemp + " " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(m_sTrackingFreq), true));
            tv_bottomInfo_freq_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

            tv_chartStart_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
            tv_chartStop_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));

            tv_chartAtten_v.setText(mAtten + " dB");

            tv_bottomInfo_atten_v.setText(mAtten + " dB");

            Log.d("MapsActivity", "refreshBottomInfo tags tech = " + mTAGSSyncStatus + " / mode = " + m_bTAGSMode);
            // In TAGS mode, NR shows the SSB frequency and GSCN, and every other technology hides
            // them.
            if(mTAGSMode.equals("1")){
                if(mTAGS_Technology.equals("NR")) {
                    tv_bottomInfo_ssbfrequency.setVisibility(View.VISIBLE);
                    tv_bottomInfo_ssbfrequency_v.setVisibility(View.VISIBLE);
                    tv_bottomInfo_gscn.setVisibility(View.VISIBLE);
                    tv_bottomInfo_gscn_v.setVisibility(View.VISIBLE);

                    // set ssb frequeny , gscn
                    tv_bottomInfo_ssbfrequency_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mTAGS_SSBFrequency), true));
                    // A GSCN of -999 is displayed as "---". The field itself is overwritten with
                    // that text.
                    if(mTAGS_GSCN.equals("-999")) mTAGS_GSCN = "---";
                    tv_bottomInfo_gscn_v.setText(mTAGS_GSCN);
                } else{
                    tv_bottomInfo_ssbfrequency.setVisibility(View.GONE);
                    tv_bottomInfo_ssbfrequency_v.setVisibility(View.GONE);
                    tv_bottomInfo_gscn.setVisibility(View.GONE);
                    tv_bottomInfo_gscn_v.setVisibility(View.GONE);
                }
                // set tags sync
                if(mTAGSSyncStatus != null) {
                    Log.d("MapsActivity", "update TAGS sync(refreshBottomInfo) = " + mTAGSSyncStatus);
                    updateSyncStatus(mTAGSSyncStatus);
                }
            }

            // Both "1"/"On" and "0"/"Off" are accepted. Any other value leaves the preamp labels
            // unchanged.
            if (mPreamp.equals("1") || mPreamp.equals("On")) {
                tv_chartPreamp_v.setText("On");

                tv_bottomInfo_preamp_v.setText("On");

            }else if (mPreamp.equals("0") || mPreamp.equals("Off")) {
                tv_chartPreamp_v.setText("Off");

                tv_bottomInfo_preamp_v.setText("Off");
            }

            // The second preamp label is updated only for CA5G.
            if(mTargetType.equals("CA5G")) {
                if (mPreamp2.equals("1") || mPreamp2.equals("On")) {
                    tv_chartPreamp2_v.setText("On");

                } else if (mPreamp2.equals("0") || mPreamp2.equals("Off")) {
                    tv_chartPreamp2_v.setText("Off");
                }
            }


            // set bottom Info
            tv_bottomInfo_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), true));
            tv_chartRbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), true));

            // VBW is shown as "--" only when operation mode is "0" and TAGS mode is "1".
            if(mOperationMode.equals("0")) {
                if (mTAGSMode.equals("1")){
                    tv_bottomInfo_vbw_v.setText("--");
                } else {
                    tv_bottomInfo_vbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mVBW), true));
                }
            } else {
                tv_bottomInfo_vbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mVBW), true));
            }

            // reference level setting to main spectrum
            if (mRefLevel != null) {
                // Scale values above 20 are set to "10", and values below 1 are set to "1". mScale
                // must hold an integer string here.
                if (Integer.parseInt(mScale) > 20) mScale = "10";
                else if (Integer.parseInt(mScale) < 1) mScale = "1";
                mService.setYAxis(Float.parseFloat(mRefLevel),  Float.parseFloat(mScale));

                // color table reference level setting

                tv_ColorTableStart.setText(String.valueOf((int)Float.parseFloat(mRefLevel)));
                // The colour table spans ten divisions below the reference level. For example, a
                // reference of -20 with scale 10 gives an end of -120. The int cast truncates
                // toward zero, so -20.7 is shown as -20.
                tv_ColorTableEnd.setText(String.valueOf((int)(Float.parseFloat(mRefLevel) - Float.parseFloat(mScale) * 10)));

                tv_ColorTableStart_spectro.setText(String.valueOf((int) Float.parseFloat(mRefLevel)));
                tv_ColorTableEnd_spectro.setText(String.valueOf((int) (Float.parseFloat(mRefLevel) - Float.parseFloat(mScale) * 10)));

                // color table array setting

                if(mOperationMode.equals("0")){
                    // Index i holds the colour for level i - 200, covering -200 up to 99.
                    // mColorTable must have at least 300 entries.
                    int refLevel  = -200;
                    for (int iIndex = 0; iIndex < 300; iIndex++, refLevel++) {
                        mColorTable[iIndex] = getColor_spectro(refLevel);
                    }

                }
                else {
                    int refLevel  = -200;
                    for (int iIndex = 0; iIndex < 300; iIndex++, refLevel++) {
                        mColorTable[iIndex] = getColor_spectro(refLevel);
                    }

                }

            }

        }
        catch(Exception ex)
        {
            Log.e("MapsActivity", ex.getMessage());
        }

    }


    /**
     * Stores the TAGS slot and symbol values from the setup data and logs a few of them. No view
     * is updated here.
     */
    private void refreshBottomInfo_TAGS(SpectrumSetupData spectrumSetupData)
    {

        mTAGS_SSBFrequency = spectrumSetupData.getSSBFrequency();
        mTAGS_GSCN = spectrumSetupData.getGSCN();
        mTAGS_DownlinkSlot = spectrumSetupData.getDownlinkSlot();
        mTAGS_UplinkSlot = spectrumSetupData.getUplinkSlot();
        mTAGS_DownlinkSymbol = spectrumSetupData.getDownlinkSymbol();
        mTAGS_UplinkSymbol  = spectrumSetupData.getUplinkSymbol();
        mTAGS_Slot = spectrumSetupData.getPattern2SLot();
        mTAGS_SlotNo = spectrumSetupData.getSlotNo();
        mTAGS_StartSymbolNo = spectrumSetupData.getStartSymbolNo();
        mTAGS_SymbolWidth = spectrumSetupData.getSymbolWidth();



        try
        {
            Log.d("MapsActivity", "refreshBottomInfo mTAGS_SSBFrequency = " + mTAGS_SSBFrequency + " / mTAGS_GSCN = " + mTAGS_GSCN);

            Log.d("MapsActivity", "refreshBottomInfo mTAGS_DownlinkSlot = " + mTAGS_DownlinkSlot + " / mTAGS_DownlinkSymbol = " + mTAGS_DownlinkSymbol);

            if(mTargetType.equals("CA5G")) {
            } else if(mTargetType.equals("ONA")) {
            }

        }
        catch(Exception ex)
        {
            Log.e("MapsActivity", ex.getMessage());
        }

    }

    /**
     * Applies a full setup to the charts and labels. Unlike refreshBottomInfo there is no try
     * block, so any value that fails to parse throws out to the caller. When that happens, the
     * labels and chart settings after the failing step keep their old values.
     */
    private void setSpectrumSetupData(SpectrumSetupData spectrumSetupData)
    {
        if(mTargetType.equals("CA4G")) {
            mCenterFreq = spectrumSetupData.getLiCenterFreq();
            mStartFreq = spectrumSetupData.getLiStartFreq();
            mStopFreq = spectrumSetupData.getLiStopFreq();
            mPreamp = spectrumSetupData.getnPreampMode();
            mHold = spectrumSetupData.getnHold();
            mGatedSweepMode = spectrumSetupData.getnGatedSweepMode();
        } else {
            mCenterFreq = spectrumSetupData.getLiCenterFreq();
            mStartFreq = spectrumSetupData.getLiStartFreq();
            mStopFreq = spectrumSetupData.getLiStopFreq();
            mPreamp = spectrumSetupData.getnPreampMode();
            mHold = spectrumSetupData.getnHold();
            mGatedSweepMode = spectrumSetupData.getnGatedSweepMode();

            // For every target except CA4G, preamp and hold are normalised here: "On" becomes "1"
            // and anything else becomes "0". CA4G values are kept as received, so they must
            // already be "1" or "0" for the checks further down to work.
            if (mPreamp.equals("On"))
                mPreamp = "1";
            else mPreamp = "0";

            if (mHold.equals("On"))
                mHold = "1";
            else mHold = "0";
        }

        mSpan = spectrumSetupData.getLiSpan();
        mRBW = spectrumSetupData.getnRBW();
        mVBW = spectrumSetupData.getnVBW();
        mScale = spectrumSetupData.getnScaleDiv();
        // A non-numeric, zero or negative scale falls back to "10" divisions. Integer.parseInt
        // below still throws if the value is numeric but not an integer.
        if(!EagleeyeConvert.isNumeric(mScale)) {
            Log.d("MapsActivity","received mScale value = " + mScale);
            mScale = "10";
        }
        if(mScale.equals("0")) {
            Log.d("MapsActivity", "wrong mScale = " + mScale);
            mScale = "10";
        }
        if(Integer.parseInt(mScale) < 0) {
            Log.d("MapsActivity", "wrong mScale = " + mScale);
            mScale = "10";
        }
        mRefLevel = spectrumSetupData.getfRefLevel();
        mAtten = spectrumSetupData.getnAttenuation();
        mSweepTimeMode = spectrumSetupData.getnSweepMode();

        mService.setYAxis(Float.parseFloat(mRefLevel),  Float.parseFloat(mScale));
        mService.setSpan(Float.parseFloat(mSpan));
        mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
        int refLevel = mPowerLimit_current;
        // The colour bar start index is derived from the current power limit. The same index is
        // passed to the RSSI chart limit line so that both use one colour.
        int cbstartIndex = cb.getColorCode(refLevel, Float.parseFloat(mRefLevel), Float.parseFloat(mScale)); // color bar color
        mService_rssi.setLimitline(refLevel, Float.parseFloat(mRefLevel), Float.parseFloat(mScale),  cbstartIndex);
        mService_rssi.setYAxis(Float.parseFloat(mRefLevel),  Float.parseFloat(mScale));
        mService.setHold(isHold);

        tv_ColorTableStart.setText(String.valueOf((int)Float.parseFloat(mRefLevel)));
        tv_ColorTableEnd.setText(String.valueOf((int)(Float.parseFloat(mRefLevel) - Float.parseFloat(mScale) * 10)));

        Log.d("MapsActivity", "spectrogram max min = " + mRefLevel + " / " + (Float.parseFloat(mRefLevel) - Float.parseFloat(mScale) * 10));
        tv_ColorTableStart_spectro.setText(String.valueOf((int) Float.parseFloat(mRefLevel)));
        tv_ColorTableEnd_spectro.setText(String.valueOf((int) (Float.parseFloat(mRefLevel) - Float.parseFloat(mScale) * 10)));

        tv_chartCenter_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq),true));
        tv_chartStart_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq),true));
        tv_chartStop_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq),true));
        tv_chartSpan_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan),true));

        // In rewind mode the mini-spectrum frequency label is left unchanged.
        if (!isRewindMode) {

            long nTrackingFreq = getFreq_TrackingPos(m_nTrackingPos);
            m_sTrackingFreq = String.valueOf(nTrackingFreq);
            String strTemp = "";

            if(mCenterFreq.equals(m_sTrackingFreq)) {
                strTemp = getString(R.string.mapsactivity_minispec_freq_center);
            } else {
                strTemp = getString(R.string.mapsactivity_minispec_freq);
            }

            // set minispec freq
            tv_chartFrequency.setText(strTemp + " " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(m_sTrackingFreq), true));
        }

        // Only "1" turns hold on. After the normalisation above, any other value turns it off.
        if (mHold.equals("1")) {
            isHold = true;
        }else {
            isHold = false;
        }
        tv_chartRbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW),true));

        tv_chartAtten_v.setText(mAtten + " dB");
        if (mPreamp.equals("1")) {
            tv_chartPreamp_v.setText("On");

        }else{
            tv_chartPreamp_v.setText("Off");

        }
        // reset sub_span
        Log.d("MapsActivity", "onActivityResult mMeasureBW = " + mMeasureBW);
        Log.d("MapsActivity", "onActivityResult mSpan = " + mSpan);
        // When the measure bandwidth is wider than the span, it is reset to 3 MHz and saved under
        // "masureBW" in MHz. For example, 3000000 / 1000000 is stored as "3.0".
        if(mMeasureBW > Float.parseFloat(mSpan)) {
            mMeasureBW = Float.parseFloat(mSpan);
            mMeasureBW = 3000000;
            mService.setChbw(3000000f);
            // A tracking position of 250 uses the overload that takes no position.
            if (m_nTrackingPos != 250)
                mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
            else mService.setmMeasureMode(mMeasureMode, isFullSpec);

            SharedPreferences SP;
            SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor mEdit1 = SP.edit();
            mEdit1.putString("masureBW", String.valueOf(mMeasureBW/1000000));
            mEdit1.apply();
        }

        // set CPB
        setChpBarWidth();

        // set colorbar array
        int frameIndex = 0;
        // Fills the same 300 entries. Index 0 is level -200 and index 299 is level 99.
        for(int iIndex = -200; iIndex < 100; iIndex++) {
            mColorTable[frameIndex++] = getColor_spectro(iIndex);
        }

        // set bottom Info
        tv_bottomInfo_freq_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        tv_bottomInfo_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
        tv_bottomInfo_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), true));
        tv_bottomInfo_vbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mVBW), true));

        if (mPreamp.equals("1")) {
            tv_bottomInfo_preamp_v.setText("On");
        } else {
            tv_bottomInfo_preamp_v.setText("Off");
        }

        tv_bottomInfo_atten_v.setText(mAtten + " dB");

        // Gated sweep state is updated only in operation mode "0". Mode "0" means gated sweep is
        // on. In other operation modes, the icon visibility and m_bGatedSweep keep their previous
        // values.
        if(mOperationMode.equals("0")) {

            Log.d("MapsActivity", "setSpectrumSetupData iv_gatedsweep = " + mGatedSweepMode + " / " + mOperationMode);
            if (mGatedSweepMode.equals("0")) {
                iv_gatedsweep.setVisibility(View.VISIBLE);
                tv_mapview_gtsweep_Icon.setVisibility(View.VISIBLE);
                m_bGatedSweep = true;

            } else {
                iv_gatedsweep.setVisibility(View.INVISIBLE);
                tv_mapview_gtsweep_Icon.setVisibility(View.INVISIBLE);
                m_bGatedSweep = false;
            }
        }

        // Keeps a reference to the applied setup data.
        m_specData = spectrumSetupData;

        Log.d("MapsActivity", "onActivityResult modified mMeasureBW = " + mMeasureBW);
    }

    /**
     * Resizes the spectrogram surface and replaces the data list with 50100 black entries. A new
     * list is created, so any holder of the old list keeps the old data. Only the mini-size path
     * invalidates the view first.
     */
    private void changeSpectrogramCanvas(boolean bIsFull) {

        final int size = 50100;
        Integer tempColor = Color.BLACK;


        // resize the spectrogram canvas and reset its data
        if (bIsFull == false) {
            SpectroMiniSurfaceView.invalidate();
            SpectroMiniSurfaceView.setCanvasSize(false);
            spectroDataList = new ArrayList<Integer>(size);
            for( int i=0; i<size; i++ ) spectroDataList.add(tempColor);
        } else {
            SpectroMiniSurfaceView.setCanvasSize(true);
            spectroDataList = new ArrayList<Integer>(size);
            for( int i=0; i<size; i++ ) spectroDataList.add(tempColor);

        }
    }


    /**
     * Change Layout for Spectrum and Map
     */
    private void changeMainView() {
        Log.d("MapsActivity", "changeMainView");
        // All sizes and margins below are raw pixels, since LayoutParams takes pixels, so they do
        // not scale with screen density.
        RelativeLayout.LayoutParams params_chpbar_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params_chpbar_full.leftMargin = 100;
        params_chpbar_full.rightMargin = 16;

        RelativeLayout.LayoutParams params_chpbar_small = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params_chpbar_small.leftMargin = 48;
        params_chpbar_small.rightMargin = 16;

        RelativeLayout.LayoutParams params_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params_full.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams params_btm_big = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 115);
        params_btm_big.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams params_btm_small = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 40);
        params_btm_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Only rl_map_spectrumhold takes this, in the full spectrum layout; rl_spectrumhold takes
        // params_hold_small in the map layout.
        RelativeLayout.LayoutParams params_hold_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_hold_full.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params_hold_full.topMargin = 72;
        params_hold_full.rightMargin = 524;

        RelativeLayout.LayoutParams params_hold_small = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_hold_small.topMargin = 32;
        params_hold_small.leftMargin = 48;

        mMap.getZoomLevel();

        // The view type flips inside each case, so every call toggles. Any other value changes no
        // layout, but the chip bar width and camera steps below still run.
        switch (mMainViewType) {
            case 0:
            {// switch from full spectrum to full map view
                Log.d("MapsActivity", "changeMainView Full Spectrum -> FULL MAP VIEW");
                RelativeLayout.LayoutParams params_small = new RelativeLayout.LayoutParams(
                        598,
                        345
                );
                params_small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params_small.topMargin = 28;
                params_small.rightMargin = 16;

                mMainViewType = 1;

                rl_map_mapview.setLayoutParams(params_full);
                rl_map_minispec_specview.setLayoutParams(params_small);

                // bringToFront stacks in call order, so the view brought last is drawn on top;
                // reordering these calls changes which view covers which.
                rl_spec.bringToFront();
                rl_spec.invalidate();

                rl_map_minispec_specview.bringToFront();
                rl_map_minispec_specview.invalidate();
                rl_map_minispec_specview.setBackgroundColor(Color.TRANSPARENT);

                rl_map_minispec_spectro_full.bringToFront();
                rl_map_minispec_spectro_full.invalidate();
                rl_map_minispec_spectro_full.setBackgroundColor(Color.TRANSPARENT);

                rl_notibox.bringToFront();
                rl_notibox.invalidate();

                if (isMinispectrumFolded == true) {
                    rl_map_minispec_specview.setVisibility(View.GONE);
                    rl_map_mapview.setVisibility(View.VISIBLE);
                }
                // isFullSpec must be set before the marker check and the setmMeasureMode calls
                // read it. Here it is false, so rl_fullspec_info_marker always ends up hidden in
                // the map layout.
                isFullSpec = false;


                // In rewind mode the label keeps its current text instead of following the
                // tracking position.
                if (!isRewindMode) {
                    //set tracking freq as freq
                    long m_lCenterFreq = getFreq(m_nTrackingPos);
                    m_sTrackingFreq = String.valueOf(m_lCenterFreq);
                    String strShowBand = "";
                    // This compares strings, so the center label shows only on an exact text
                    // match: "2400000000" matches String.valueOf(2400000000L), but "2.4E9" would
                    // not. mCenterFreq must not be null here.
                    if (mCenterFreq.equals(m_sTrackingFreq)) {
                        strShowBand = this.getResources().getString(R.string.mapsactivity_minispec_freq_center);// show centerfreq
                    } else {
                        strShowBand = this.getResources().getString(R.string.mapsactivity_minispec_freq);
                    }
                    tv_chartFrequency.setText(strShowBand + " " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(m_sTrackingFreq), true));
            }

            if (m_nActiveMarkerNo == 0) {
                rl_fullspec_info_marker.setVisibility(View.GONE);
                } else {
                if (isFullSpec)
                    rl_fullspec_info_marker.setVisibility(View.VISIBLE);
                else
                    rl_fullspec_info_marker.setVisibility(View.GONE);

                updateMarkerInfoTxt();
            }

            //Change mode
            if (m_nActiveMarkerNo > 0)
                mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
            else {//non-active marker -> center freq
                // A tracking position of 250 uses the overload without a position; any other value
                // passes it through.
                if (m_nTrackingPos != 250) {
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
                } else {
                    mService.setmMeasureMode(mMeasureMode, isFullSpec);
                }
            }

            // Grid size 0 goes with the small chart, and grid size 1 goes with the full spectrum
            // layout.
            mService.setGridSize(0);

            mbottomCurveLayout.setLayoutParams(params_btm_small);
            tv_chartFrequency.setVisibility(View.VISIBLE);
            mbottomInfoLayout.setVisibility(View.GONE);

            rl_chp_bar_parent.setLayoutParams(params_chpbar_small);
            // getWidth still reports the width from the last layout pass, not the width from the
            // params just set.
            Log.d("MapsActivity", "chpbar_width >> small rl_chp_bar_parent with = " + rl_chp_bar_parent.getWidth());
            rl_spectrumhold.setLayoutParams(params_hold_small);// hold button set view

            //btn FAB menu setting
            fab_menu.expand();
            break;
           }
            case 1:
            {// switch from full map view to full spectrum
                Log.d("MapsActivity", "changeMainView Full MAP VIEW -> Full Spectrum");
                RelativeLayout.LayoutParams params_small;
                params_small = new RelativeLayout.LayoutParams(574, 333);
                params_small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params_small.topMargin = 44;
                params_small.rightMargin = 28;

                // params_full is rebuilt on every call, so this bottom margin applies only to the
                // full spectrum layout.
                params_full.bottomMargin = 48;
                rl_map_mapview.setLayoutParams(params_small);
                rl_map_minispec_specview.setLayoutParams(params_full);
                rl_map_minispec_specview.setBackgroundColor(Color.BLACK);

                mMainViewType = 0;

                rl_spec.bringToFront();
                rl_spec.invalidate();

                rl_map_mapview.bringToFront();
                rl_map_mapview.invalidate();

                rl_notibox.bringToFront();
                rl_notibox.invalidate();

                rl_map_minispec_spectro_full.bringToFront();
                rl_map_minispec_spectro_full.invalidate();
                rl_map_minispec_spectro_full.setBackgroundColor(Color.TRANSPARENT);

                tv_chartFrequency.setText(R.string.frequency);

                // When the mini spectrum is folded, the two views swap visibility, so the large
                // spectrum shows and the map inset is hidden.
                if (isMinispectrumFolded == true) {//When folded, if changeview -> minispec view
                    rl_map_minispec_specview.setVisibility(View.VISIBLE);
                    rl_map_mapview.setVisibility(View.GONE);
                }

                isFullSpec = true;
                if (m_nActiveMarkerNo == 0) {
                    rl_fullspec_info_marker.setVisibility(View.GONE);
                    // With no active marker, mode 2 still shows the marker info box in the full
                    // spectrum layout.
                    if (mMeasureMode == 2)
                        rl_fullspec_info_marker.setVisibility(View.VISIBLE);
                } else {
                    rl_fullspec_info_marker.setVisibility(View.VISIBLE);
                    updateMarkerInfoTxt();
                }

                //Change mode
                if (m_nActiveMarkerNo > 0) {
                    Log.d("MapsActivity", "changeMainView m_nTrackingPos = " + m_nTrackingPos + " / " + mMeasureBW);
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
                } else {
                    if (m_nTrackingPos != 250) {
                        mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
                    } else {
                        mService.setmMeasureMode(mMeasureMode, isFullSpec);
                    }
                }
                mService.setGridSize(1);

                mbottomCurveLayout.setLayoutParams(params_btm_big);
                tv_chartFrequency.setVisibility(View.GONE);
                mbottomInfoLayout.setVisibility(View.VISIBLE);

                rl_chp_bar_parent.setLayoutParams(params_chpbar_full);
                Log.d("MapsActivity", "chpbar_width>> full rl_chp_bar_parent with = " + rl_chp_bar_parent.getWidth());
                rl_map_spectrumhold.setLayoutParams(params_hold_full);

                // The hold button goes on top of every view brought forward above, including the
                // spectrogram overlay.
                rl_map_spectrumhold.bringToFront();
                rl_map_spectrumhold.invalidate();

                fab_menu.collapse();
                break;
            }
            default:
                break;
        }
        // This runs after the new params are set, so the chip bar width follows the layout just
        // chosen.
        setChpBarWidth();
        // The try covers only the immediate camera move. The posted Runnable runs after this
        // method returns, outside this try, so a null mPreLocation_forBearing there is not caught.
        try {
            if (mMapType == 1) {
                // delay the camera move until the new layout is applied
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMap.animateCamera(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()));
                    }
                }, 300);
            } else {
                mMap.animateCamera(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()));
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


  // Switches the main view between the full map and the full spectrogram.
  private void changeMainViewSpectro()
  {
    RelativeLayout.LayoutParams params_chpbar_full = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    params_chpbar_full.leftMargin = 100;
    params_chpbar_full.rightMargin = 16;

    RelativeLayout.LayoutParams params_chpbar_small = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    params_chpbar_small.leftMargin = 48;
    params_chpbar_small.rightMargin = 16;

    RelativeLayout.LayoutParams params_full = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    params_full.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    RelativeLayout.LayoutParams params_btm_big = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 115);
    params_btm_big.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    RelativeLayout.LayoutParams params_btm_small = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 40);
    params_btm_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    RelativeLayout.LayoutParams params_hold_full = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params_hold_full.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params_hold_full.topMargin = 72;
    params_hold_full.rightMargin = 524;

    RelativeLayout.LayoutParams params_hold_small = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params_hold_small.topMargin = 32;
    params_hold_small.leftMargin = 48;

    RelativeLayout.LayoutParams param_spectro_custom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    param_spectro_custom.topMargin = 32;
    param_spectro_custom.leftMargin = 48;

    RelativeLayout.LayoutParams param_spec_custom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    param_spec_custom.topMargin = 32;
    param_spec_custom.leftMargin = 48;

    RelativeLayout.LayoutParams param_spectro_null = new RelativeLayout.LayoutParams(580, 306);
    param_spectro_null.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

    // Only 0 (full map, switch to full spectrogram) and 1 (full spectrogram, switch to map) change
    // the layout, and each flips mMainSpectroType to the other value. Any other value skips the
    // switch, but the chip bar width and camera code below still run.
    switch (mMainSpectroType) {
    case 0:
      rl_map_minispec_spectrogram.setVisibility(View.GONE);

      Log.d("MapsActivity", "changeMainViewSpectro full map -> full spectrogram : "+isMinispectrumFolded);
      if (!isMinispectrumFolded)
      {
        setFoldMiniSpectrum();
      }

      rl_main_rssichart.setVisibility(View.GONE);
      rl_main_rssicontrol.setVisibility(View.GONE);
      rl_colorcode.setVisibility(View.GONE);

      RelativeLayout.LayoutParams params_small = new RelativeLayout.LayoutParams(574, 333);
      params_small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params_small.topMargin = 444;
      params_small.rightMargin = 28;

      RelativeLayout.LayoutParams params_small_custom = new RelativeLayout.LayoutParams(572, 533);
      params_small_custom.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params_small_custom.topMargin = 45;
      params_small_custom.rightMargin = 29;

      RelativeLayout.LayoutParams params_colorbar = new RelativeLayout.LayoutParams(64, RelativeLayout.LayoutParams.WRAP_CONTENT);

      Point ptDevice = EagleeyeUtils.getScreenResolution(this);

      Log.d("MapsActivity", "org spectro width = "+metrics.widthPixels+" / height = "+metrics.heightPixels);

      // Spectrogram size depends on the device's display height
      int width = ptDevice.x-2;
      int height;
      // Offsets are chosen by exact metrics.heightPixels, but they are subtracted from ptDevice.y.
      // If ptDevice.y is 1536, the spectrogram is 1108 px tall, the border and full views 1020 px,
      // and the spectrum view 422 px. Any height not listed falls to the last branch.
      if (metrics.heightPixels == 1536) {
        height = ptDevice.y - 428;
      } else if ((metrics.heightPixels == 1498) || (metrics.heightPixels == 1492)) {
        height = ptDevice.y - 430;
      } else if (metrics.heightPixels == 1356) {
        height = ptDevice.y - 377;
      }  else {
        height = ptDevice.y - 332;
      }

      Log.d("MapsActivity", "spectro width = "+width+" / height = "+height);

      // The width is two pixels under the screen width, and the view sits 64 px from the left,
      // beside the 64 px wide colour bar.
      RelativeLayout.LayoutParams param_spectro_custom1 = new RelativeLayout.LayoutParams(width, height);
      param_spectro_custom1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      param_spectro_custom1.topMargin = 0;
      param_spectro_custom1.leftMargin = 64;
      param_spectro_custom1.bottomMargin = 0;

      width = ptDevice.x;
      if (metrics.heightPixels == 1536) {
        height = ptDevice.y - 516;
      } else if ((metrics.heightPixels == 1498) || (metrics.heightPixels == 1492)) {
        height = ptDevice.y - 504;
      } else if (metrics.heightPixels == 1356) {
        height = ptDevice.y - 452;
      } else {
        height = ptDevice.y - 380;
      }

      RelativeLayout.LayoutParams param_spectro_border = new RelativeLayout.LayoutParams(width, height);
      param_spectro_border.addRule(RelativeLayout.ALIGN_PARENT_TOP);

      Log.d("MapsActivity", "spectro border width = "+width+" / height = "+height);

      param_spectro_border.leftMargin = 0;
      param_spectro_border.topMargin = 1;

      if (metrics.heightPixels == 1536) {
        height = ptDevice.y - 516;
      } else if ((metrics.heightPixels == 1498) || (metrics.heightPixels == 1492)) {
        height = ptDevice.y - 498;
      } else if (metrics.heightPixels == 1356) {
        height = ptDevice.y - 450;
      } else {
        height = ptDevice.y - 409;
      }

      RelativeLayout.LayoutParams params_spectro_full = new RelativeLayout.LayoutParams(width, height);
      params_spectro_full.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      params_spectro_full.leftMargin = 0;
      params_spectro_full.topMargin = 0;

      width = ptDevice.x;
      if (metrics.heightPixels == 1536) {
        height = ptDevice.y - 1114;
      } else if ((metrics.heightPixels == 1498) || (metrics.heightPixels == 1492)) {
        height = ptDevice.y - 1094;
      } else if (metrics.heightPixels == 1356) {
        height = ptDevice.y - 994;
      }  else {
        height = ptDevice.y - 814;
      }

      param_spec_custom = new RelativeLayout.LayoutParams(width, height);
      param_spec_custom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

      Log.d("MapsActivity", "spectro spec width = "+width+" / height = "+height);

      param_spec_custom.leftMargin = 0;
      param_spec_custom.bottomMargin = 48;

      params_full.bottomMargin = 48;

      Log.d("MapsActivity", "spectro->map rl_map_mapview width = "+params_full.width+" / height = "+params_full.height);

      rl_map_mapview.setLayoutParams(params_small_custom);

      rl_map_minispec_spectro_border.setLayoutParams(param_spectro_border);
      rl_map_minispec_spectro_border.setBackgroundColor(Color.BLACK);

      rl_map_minispec_spectro_full.setLayoutParams(params_spectro_full);
      rl_map_minispec_spectro_full.setBackgroundColor(Color.BLACK);

      rl_map_minispec_colorbar.setLayoutParams(params_colorbar);

      rl_map_minispec_spectrogram.setLayoutParams(param_spectro_custom1);
      rl_map_minispec_spectrogram.setBackgroundColor(Color.BLACK);

      rl_map_minispec_specview.setLayoutParams(param_spec_custom);
      rl_map_minispec_specview.setBackgroundColor(Color.BLACK);

      mMainSpectroType = 1;

      rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);

      // bringToFront stacks in call order, so the last view raised ends on top. Here the small map
      // and then the notification box end above the spectrogram layers.
      rl_map_minispec_spectrogram.bringToFront();
      rl_map_minispec_spectrogram.invalidate();
      rl_map_minispec_spectrogram.setBackgroundColor(Color.TRANSPARENT);

      rl_map_minispec_spectro_full.bringToFront();
      rl_map_minispec_spectro_full.invalidate();
      rl_map_minispec_spectro_full.setBackgroundColor(Color.TRANSPARENT);

      rl_spec.bringToFront();
      rl_spec.invalidate();

      rl_map_minispec_specview.bringToFront();
      rl_map_minispec_specview.invalidate();

      rl_map_mapview.bringToFront();
      rl_map_mapview.invalidate();

      rl_notibox.bringToFront();
      rl_notibox.invalidate();

      // This reads the fold flag after the possible setFoldMiniSpectrum call above, so it sees
      // whatever state that call left.
      if (isMinispectrumFolded)
      {
        rl_map_minispec_specview.setVisibility(View.VISIBLE);
        rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
        rl_map_mapview.setVisibility(View.GONE);
      }

      isFullSpec = true;

      // When m_bSpectroFull is set, the marker box, measure mode, grid, bottom bar, chip bar and
      // hold button all keep their current state.
      if (!m_bSpectroFull) {
        // With no active marker, the full-spectrum marker box shows only in measure mode 2.
        if (m_nActiveMarkerNo == 0)
        {
          rl_fullspec_info_marker.setVisibility(View.GONE);

          if (mMeasureMode == 2)
          {
            rl_fullspec_info_marker.setVisibility(View.VISIBLE);
          }
        }
        else {
          rl_fullspec_info_marker.setVisibility(View.VISIBLE);
          updateMarkerInfoTxt();
        }

        // An active marker, or a tracking position other than 250, passes the position to the
        // service. Otherwise the overload without a position is used.
        if (m_nActiveMarkerNo > 0) {
          Log.d("MapsActivity", "changeMainViewSpectro m_nTrackingPos = " + m_nTrackingPos + " / " + mMeasureBW);
          mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
        } else if (m_nTrackingPos != 250) {
          mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
        } else {
          mService.setmMeasureMode(mMeasureMode, isFullSpec);
        }
        mService.setGridSize(1);

        // The bottom curve area is 115 px tall in full spectrogram view and 40 px tall in map
        // view.
        mbottomCurveLayout.setLayoutParams(params_btm_big);
        tv_chartFrequency.setVisibility(View.GONE);
        mbottomInfoLayout.setVisibility(View.VISIBLE);

        rl_chp_bar_parent.setLayoutParams(params_chpbar_full);
        Log.d("MapsActivity", "chpbar_width>> full rl_chp_bar_parent with = "+rl_chp_bar_parent.getWidth());

        // Right aligned, 72 px down and 524 px in from the right edge.
        rl_map_spectrumhold.setLayoutParams(params_hold_full);
        rl_map_spectrumhold.bringToFront();
        rl_map_spectrumhold.invalidate();
      }
      fab_menu.collapse();
      break;
    // Java switch cases share one scope, so this case reuses the locals declared under case 0.
    // Each one must be assigned here before it is read, or the code will not compile.
    case 1:
      Log.d("MapsActivity", "changeMainViewSpectro full spectrogram -> full map = "+m_bSpectroFull+" / "+isMinispectrumFolded);

      rl_map_minispec_spectro_full.setLayoutParams(param_spectro_null);
      rl_map_minispec_spectro_full.setBackgroundColor(Color.TRANSPARENT);

      rl_map_minispec_spectro_border.setLayoutParams(param_spectro_null);
      rl_map_minispec_spectro_border.setBackgroundColor(Color.TRANSPARENT);

      rl_map_minispec_spectrogram.setLayoutParams(param_spectro_null);
      rl_map_minispec_spectrogram.setBackgroundColor(Color.TRANSPARENT);

      if (isMinispectrumFolded)
      {
        setFoldMiniSpectrum();
      }

      rl_main_rssichart.setVisibility(View.VISIBLE);
      rl_main_rssicontrol.setVisibility(View.VISIBLE);
      rl_colorcode.setVisibility(View.VISIBLE);

      params_small = new RelativeLayout.LayoutParams(598, 345);
      params_small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params_small.topMargin = 28;
      params_small.rightMargin = 16;

      params_small_custom =  new RelativeLayout.LayoutParams(598, 265);
      params_small_custom.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params_small_custom.topMargin = 10;
      params_small_custom.rightMargin = 32;

      params_colorbar = new RelativeLayout.LayoutParams(53, RelativeLayout.LayoutParams.WRAP_CONTENT);

      mMainSpectroType = 0;

      ptDevice = EagleeyeUtils.getScreenResolution(this);

      width = 574;
      height = 200;

      param_spectro_custom1 = new RelativeLayout.LayoutParams(width, height);
      param_spectro_custom1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      param_spectro_custom1.topMargin = 2;
      param_spectro_custom1.leftMargin = 53;

      width = 574;
      height = 206;

      params_spectro_full = new RelativeLayout.LayoutParams(width, height);
      params_spectro_full.addRule(RelativeLayout.ALIGN_PARENT_TOP);

      Log.d("MapsActivity", "spectro full width = "+width+" / height = "+height);

      // The full and border views are placed 603 px left of the right screen edge. For a 1920 px
      // wide screen that gives a left margin of 1317.
      params_spectro_full.topMargin = 374;
      params_spectro_full.leftMargin = ptDevice.x - 603;

      width = 568;

      param_spectro_border = new RelativeLayout.LayoutParams(width, height);
      param_spectro_border.addRule(RelativeLayout.ALIGN_PARENT_TOP);

      Log.d("MapsActivity", "spectro border width = "+width+" / height = "+height);

      param_spectro_border.topMargin = 374;
      param_spectro_border.leftMargin = ptDevice.x - 603;

      Log.d("MapsActivity", "spectro->map rl_map_mapview width = "+params_full.width+" / height = "+params_full.height);

      rl_map_mapview.setLayoutParams(params_full);

      rl_map_minispec_spectro_border.setBackgroundColor(Color.BLACK);

      rl_map_minispec_spectro_full.setLayoutParams(params_spectro_full);
      rl_map_minispec_spectro_full.setBackgroundColor(Color.BLACK);

      rl_map_minispec_colorbar.setLayoutParams(params_colorbar);

      rl_map_minispec_specview.setLayoutParams(params_small);
      rl_map_minispec_specview.setBackgroundColor(Color.TRANSPARENT);

      rl_map_minispec_spectrogram.setLayoutParams(param_spectro_custom1);
      rl_map_minispec_spectrogram.setBackgroundColor(Color.BLACK);

      // The notification box is raised first here, so every layer raised after it, ending with the
      // spectrogram, stacks above it.
      rl_notibox.bringToFront();
      rl_notibox.invalidate();

      rl_spec.bringToFront();
      rl_spec.invalidate();

      rl_map_minispec_specview.bringToFront();
      rl_map_minispec_specview.invalidate();

      rl_map_minispec_spectro_full.bringToFront();
      rl_map_minispec_spectro_full.invalidate();
      rl_map_minispec_spectro_full.setBackgroundColor(Color.TRANSPARENT);

      rl_map_minispec_spectro_border.bringToFront();
      rl_map_minispec_spectro_border.invalidate();

      rl_map_minispec_spectrogram.bringToFront();
      rl_map_minispec_spectrogram.invalidate();

      if (isMinispectrumFolded)
      {
        Log.d("MapsActivity", "spectro hoi!!!");
        rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
        rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
        rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
        rl_map_mapview.setVisibility(View.VISIBLE);
      }

      rl_map_mapview.setVisibility(View.VISIBLE);
      isFullSpec = false;
      Log.d("MapsActivity", "mMainViewType spectro after = " + mMainSpectroType);

      // In rewind mode the title keeps its current text.
      if(!isRewindMode){
        long freq = getFreq(m_nTrackingPos);
        m_sTrackingFreq = String.valueOf(freq);

        String s_title = getString(R.string.mapsactivity_minispec_freq);

        // This is an exact string match against String.valueOf(long). mCenterFreq must therefore
        // hold the same plain decimal digits (for example "2400000000", not "2.4E9") and must not
        // be null.
        if(mCenterFreq.equals(m_sTrackingFreq)) {
          s_title = getString(R.string.mapsactivity_minispec_freq_center);
        }

        tv_chartFrequency.setText(s_title + " " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(m_sTrackingFreq), true));
      }

      if(m_nActiveMarkerNo == 0){
        rl_fullspec_info_marker.setVisibility(View.GONE);
      }
      else {
        // isFullSpec was set to false above, so this always hides the box. The only effect of this
        // branch is refreshing the marker text.
        if (isFullSpec) rl_fullspec_info_marker.setVisibility(View.VISIBLE);
        else rl_fullspec_info_marker.setVisibility(View.GONE);

        updateMarkerInfoTxt();
      }

      if (m_nActiveMarkerNo > 0) {
        mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
      }
      else if (m_nTrackingPos != 250) {
        mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
      } else {
        mService.setmMeasureMode(mMeasureMode, isFullSpec);
      }
      // Grid size 1 is used for the full spectrogram and 0 for the map view.
      mService.setGridSize(0);

      mbottomCurveLayout.setLayoutParams(params_btm_small);
      tv_chartFrequency.setVisibility(View.VISIBLE);
      mbottomInfoLayout.setVisibility(View.GONE);

      // The chip bar left margin is 48 px in map view and 100 px in full spectrogram view.
      rl_chp_bar_parent.setLayoutParams(params_chpbar_small);

      rl_spectrumhold.setLayoutParams(params_hold_small);

      fab_menu.expand();
    }

    Log.d("MapsActivity", "changeMainView - setChpBarWidth mSpan = " + mSpan);
    setChpBarWidthSpectro();

    try {
      // For map type 1 the camera move is posted 300 ms later on this thread's looper, so it runs
      // after this method returns. An exception inside that Runnable, such as a null
      // mPreLocation_forBearing, is not caught by this try.
      if (mMapType == 1) {
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
          public void run() {
            mMap.animateCamera(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()));
          }
        }
                , 300L);
      }
      else {
        mMap.animateCamera(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()));
      }
    }
    catch (Exception e) {
      // Failures here, such as no stored location yet, are swallowed, and the camera stays where
      // it was.
      e.getStackTrace();
    }
  }

    /**
     * Toggles the mini spectrum. Folding slides the control 600 px right and hides panels only
     * when the slide ends. Unfolding makes panels visible first so the slide-in can be seen. Which
     * panels change depends on mMainViewType, m_bSpectroFull and m_bTAGSMode.
     */
    private void setFoldMiniSpectrum() {
        Log.d("MapsActivity","minispec folded = "+isMinispectrumFolded +" / "+mMainViewType+" / spectrofull= "+ m_bSpectroFull);
        if(isMinispectrumFolded == false) {
            isMinispectrumFolded = true; //fold....
            rl_map_minispec_control.animate().translationX(0).translationXBy(600).setDuration(270);
            if(m_bTAGSMode) {
                rl_map_minispec_tagssync.animate().translationX(0).translationXBy(600).setDuration(270);
            }
            Animation mAni_right = AnimationUtils.loadAnimation(this,R.anim.slide_right);
            mAni_right.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);
                    if(mMainViewType == 1) {
                        if(m_bSpectroFull == false) {
                            rl_map_minispec_spectro_border.setVisibility(View.GONE);
                            rl_map_minispec_spectro_full.setVisibility(View.GONE);
                            rl_map_minispec_specview.setVisibility(View.GONE);
                            rl_spec.setVisibility(View.GONE);
                        } else {
                            Log.d("MapsActivity", "it's me #2");
                            rl_map_mapview.setVisibility(View.GONE);
                            rl_spec.setVisibility(View.GONE);
                            rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(m_bSpectroFull == false) {
                            rl_map_minispec_spectrogram.setVisibility(View.GONE);
                            rl_map_minispec_spectro_border.setVisibility(View.GONE);
                            rl_map_minispec_spectro_full.setVisibility(View.GONE);
                            rl_map_mapview.setVisibility(View.GONE);
                        } else {
                            rl_map_minispec_spectrogram.setVisibility(View.GONE);
                            rl_map_minispec_spectro_border.setVisibility(View.GONE);
                            rl_map_minispec_spectro_full.setVisibility(View.GONE);
                            rl_map_mapview.setVisibility(View.GONE);
                        }
                        rl_spec.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // In view type 1 with a full spectrogram, the spec view is not animated because it is
            // not part of that layout.
            if(mMainViewType == 1) {
                if(m_bSpectroFull==false) {
                    rl_map_minispec_specview.startAnimation(mAni_right);
                }
                rl_spec.startAnimation(mAni_right);
            } else {
                rl_map_mapview.startAnimation(mAni_right);
                rl_spec.startAnimation(mAni_right);
            }
        } else {
            // The button image changes at once on unfold, but on fold only after the slide ends.
            iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold);
            isMinispectrumFolded =  false; //unfold...
            rl_map_minispec_control.animate().translationX(0).translationXBy(-600).setDuration(200);
            if(m_bTAGSMode) {
                rl_map_minispec_tagssync.animate().translationX(0).translationXBy(-600).setDuration(200);
            }
            if(mMainViewType == 1) {
                if(m_bSpectroFull == false) {
                    Log.d("MapsActivity", "it's me again #1");
                    // Visibility must be set before startAnimation, or a GONE view would animate
                    // unseen.
                    rl_map_minispec_specview.setVisibility(View.VISIBLE);
                    rl_map_minispec_specview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                    rl_spec.setVisibility(View.VISIBLE);
                    rl_spec.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                    rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
                } else {
                    Log.d("MapsActivity", "it's me again #2");
                    rl_map_mapview.setVisibility(View.VISIBLE);
                    rl_map_minispec_specview.setVisibility(View.VISIBLE);
                    rl_spec.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_full.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                }
            } else {
                rl_map_mapview.setVisibility(View.VISIBLE);
                rl_map_mapview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                if(m_bSpectroFull == false) {
                    Log.d("MapsActivity", "it's me again #3");
                    rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
                } else {
                    Log.d("MapsActivity", "it's me again #4");
                    rl_map_minispec_specview.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
                }
                rl_spec.setVisibility(View.VISIBLE);
                rl_spec.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
            }
        }
        Log.d("MapsActivity","minispec folded after = "+isMinispectrumFolded +" / "+mMainViewType+" / spectrofull= "+ m_bSpectroFull);
    }

    private void performDesiredAction() {
    }

    public void setChpBarWidth() {
        // Mode 0 has no channel bar to size, so the layout is left as it is.
        if(mMeasureMode == 0) return;
        int DesireWidth_chpbar = 0;
        if(mMainViewType == 1) {
            if(mMainSpectroType == 0) {
                DesireWidth_chpbar = 501;
            } else {
                DesireWidth_chpbar = getChpBarWidthbyDimension();
            }
        } else {
            DesireWidth_chpbar = getChpBarWidthbyDimension();
        }

        // The bar width is the measure bandwidth's share of the span, applied to the drawn width.
        // With 501 px, BW 5 and span 20 this gives 501 * 0.25 = 125 px. mSpan must parse as a
        // float in the same unit as mMeasureBW.
        float calculatedMapWidth = mMeasureBW / Float.parseFloat(mSpan);
        Log.d("MapsActivity", "setChpBarWidth mMeasureBW = " + mMeasureBW + " / mSpan = "+ mSpan);
        final int chpbar_width = (int) (DesireWidth_chpbar * calculatedMapWidth);
        Log.d("MapsActivity", "setChpBarWidth chpbar_width = " + chpbar_width + " value = " + calculatedMapWidth);
        RelativeLayout.LayoutParams params_chpbar = new RelativeLayout.LayoutParams(chpbar_width, RelativeLayout.LayoutParams.MATCH_PARENT);
        // New params start centred and are switched to left alignment plus a margin when tracking
        // is off centre.
        params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        double nLeftPos = 0.0;
        Log.d("MapsActivity","setChpBarWidth m_nActiveMarkerNo = "+m_nActiveMarkerNo);
        // 250 is the middle of the 0..500 tracking range
        if(m_nTrackingPos != 250) {
            params_chpbar.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params_chpbar.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
            double leftPOint = (double) m_nTrackingPos/500;
            // Centres the bar on the tracking position, scaled from 0..500 to the drawn width.
            // Position 100 with width 125 gives 501 * 0.2 - 62.5 = 37 px. Positions near 0 give a
            // negative margin.
            nLeftPos = DesireWidth_chpbar * leftPOint - chpbar_width/2.0;
            Log.d("MapsActivity","MapsActivity - SPC_chpbar_tracking pos = "+m_nTrackingPos+" / "+chpbar_width);
            Log.d("MapsActivity","MapsActivity - SPC_chpbar_tracking pos(calc) = "+nLeftPos + " / "+DesireWidth_chpbar);
            params_chpbar.setMarginStart((int) (nLeftPos));
        } else {
            params_chpbar.removeRule(RelativeLayout.ALIGN_LEFT);
            params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        rl_chp_bar.setLayoutParams(params_chpbar);
    }

    public void setChpBarWidthSpectro() {
        if(mMeasureMode == 0) return;
        int DesireWidth_chpbar;
        if(mMainSpectroType == 0) {
            DesireWidth_chpbar = 501;
        } else {
            DesireWidth_chpbar = getChpBarWidthbyDimension();
        }
        Log.d("MapsActivity","setChpBarWidth mainviewtype = "+mMainViewType+" / spectrotype = "+mMainSpectroType);
        float calculatedMapWidth = mMeasureBW / Float.parseFloat(mSpan);
        final int chpbar_width = (int) (DesireWidth_chpbar* calculatedMapWidth);
        RelativeLayout.LayoutParams params_chpbar = new RelativeLayout.LayoutParams(chpbar_width, RelativeLayout.LayoutParams.MATCH_PARENT);
        params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        double nLeftPos = 0.0;
        if(m_nTrackingPos != 250) {
            params_chpbar.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params_chpbar.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
            double leftPOint = (double) m_nTrackingPos/500;
            // Same placement as setChpBarWidth, but the drawn width depends only on the
            // spectrogram type.
            nLeftPos = DesireWidth_chpbar * leftPOint - chpbar_width/2.0;
            params_chpbar.setMarginStart((int) (nLeftPos));
        } else {
            params_chpbar.removeRule(RelativeLayout.ALIGN_LEFT);
            params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        rl_chp_bar.setLayoutParams(params_chpbar);
    }

    /**
     * Toggles like setFoldMiniSpectrum but ignores m_bTAGSMode and m_bSpectroFull, and moves the
     * spectrogram together with the map in view types other than 1.
     */
    private void unfoldMiniSpectrum() {
        Log.d("MapsActivity","folded = "+mMainViewType);
        if(isMinispectrumFolded == false) {
            isMinispectrumFolded = true; //fold....
            rl_map_minispec_control.animate().translationX(0).translationXBy(600).setDuration(270);
            Animation mAni_right = AnimationUtils.loadAnimation(this,R.anim.slide_right);
            mAni_right.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);
                    if(mMainViewType == 1) {
                        rl_map_minispec_specview.setVisibility(View.GONE);
                        rl_spec.setVisibility(View.GONE);
                    } else {
                        rl_map_mapview.setVisibility(View.GONE);
                        rl_spec.setVisibility(View.GONE);
                        rl_map_minispec_spectrogram.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            if(mMainViewType == 1) {
                rl_map_minispec_specview.startAnimation(mAni_right);
                rl_spec.startAnimation(mAni_right);
            } else {
                Log.d("MapsActivity","slide right here!!");
                rl_map_mapview.startAnimation(mAni_right);
                rl_spec.startAnimation(mAni_right);
                rl_map_minispec_spectrogram.startAnimation(mAni_right);
            }
        } else {
            iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold);
            isMinispectrumFolded = false; //unfold...
            rl_map_minispec_control.animate().translationX(0).translationXBy(-600).setDuration(230);
            if(mMainViewType == 1) {
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                rl_spec.setVisibility(View.VISIBLE);
                rl_spec.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
            } else {
                rl_map_mapview.setVisibility(View.VISIBLE);
                rl_map_mapview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                rl_spec.setVisibility(View.VISIBLE);
                rl_spec.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateMarkerInfoTxt() {
        // Marker number 0 means no marker is active, and the text is left unchanged.
        if(m_nActiveMarkerNo >0) {
            long markerfreq = getFreq(m_nMarkerXPos);
            m_sMarkerFreq = String.valueOf(markerfreq);
            Log.d("MapsActivity", "marker value = " + (getRssi(mService.getActiveMarkerXvalue(m_nActiveMarkerNo),isMarkerOnGraph)));
            final String strMarkerValue;
            // For CA4G the value is printed unformatted; for every other target it is rounded to
            // two decimals. mTargetType must not be null here.
            if(mTargetType.equals("CA4G") == false) {
                strMarkerValue = String.format("%.2f", getRssi(mService.getActiveMarkerXvalue(m_nActiveMarkerNo), isMarkerOnGraph));
                tv_fullspec_info_marker.setText("M" + m_nActiveMarkerNo + " : " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(m_sMarkerFreq), true) + " / " + strMarkerValue + " dBm");
            } else {
                tv_fullspec_info_marker.setText("M" + m_nActiveMarkerNo + " : " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(m_sMarkerFreq), true) + " / " + getRssi(mService.getActiveMarkerXvalue(m_nActiveMarkerNo), isMarkerOnGraph) + " dBm");
            }
        }
    }

    private void updateMarkerInfoTxtPeak(long mFreq, float mPower) {
        // This persistently promotes "no marker" to marker 1, so later calls to
        // updateMarkerInfoTxt will also show text.
        if(m_nActiveMarkerNo == 0) m_nActiveMarkerNo = 1;
        final String strPeakValue = String.format("%.2f",  mPower);
        tv_fullspec_info_marker.setText("M" + m_nActiveMarkerNo + " : " + EagleeyeConvert.convertToStringRepresentation(mFreq,true) + " / " + strPeakValue + " dBm");
    }
    /**
     * traceNo 0 reads the current trace, 1 the min hold and 2 the max hold. Any other number, or
     * any exception such as an index out of range, returns 0.0. A result of 0.0 cannot be told
     * apart from a real 0 dBm reading.
     */
    private double getRssi(int xvalue, int traceNo) {
        double resdata = 0.0;
        switch(traceNo) {
            case 0:
                try {
                    resdata = Double.parseDouble(tra.getTdata().get(xvalue).toString());
                } catch(Exception e) {
                    Log.e("MapsActivity", e.toString());
                }
                break;
            case 1:
                try {
                    resdata = Double.parseDouble(mService.getMinData()[xvalue].toString());
                } catch(Exception e) {
                    Log.e("MapsActivity", e.toString());
                }
                break;
            case 2:
                try {
                    resdata = Double.parseDouble(mService.getMaxData()[xvalue].toString());
                } catch(Exception e) {
                    Log.e("MapsActivity", e.toString());
                }
                break;
        }
        return resdata;
    }

    private void setRewindPosition(int index)
    {
        Log.v("MapsActivity","setRewindPosition = "+index+" / mMarkerArray.size() = "+mMarkerArray.size());
        Log.v("MapsActivity", "spectro mTraceSpectroArray_forRewindmode.size() = " + mTraceSpectroArray_forRewindmode.size());
        // An index equal to the marker count is pulled back to the last marker. Larger indexes are
        // not clamped and fail in get().
        if(mMarkerArray.size() == index) {
            index = mMarkerArray.size()-1;
            Log.v("MapsActivity", "setRewindPosition = " + index);
        }


        String[] info = mMarkerArray.get(index).getSnippet().split(",");
        tv_maxdata.setText(mMarkerArray.get(index).getTitle());

        int spectroSize = mTraceSpectroArray_forRewindmode.size();
        // info[4] from the marker snippet is the chart index. When it is at or past the number of
        // stored spectra, the last one is shown instead; size 100 with info[4] = 120 gives
        // spectroIndex -20 and chartIndex 99.
        int spectroIndex = spectroSize - Integer.parseInt(info[4]);
        int chartIndex = Integer.parseInt(info[4]);

        if( spectroIndex <= 0 ) {
            chartIndex = spectroSize - 1;
        }
        Log.v("MapsActivity", "setRewindPosition spectroIndex = " + spectroIndex + "  / chartIndex = " + chartIndex);

        // Chart failures, including chartIndex -1 when no spectra are stored, are only logged, so
        // the spectro view below still moves to the index.
        try {
            mService.updateChart_forHistoryMode(mTraceSpectroArray_forRewindmode.get(chartIndex));
            mService_rssi.updateChart_forHisMode(mMaxTraceData, Integer.parseInt(info[0]), Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }
        setRewindSpectroview(index);
    }

    // Averages the newest six traces without the highest and lowest one (measure mode 0), otherwise returns the highest
    private Trace getMaxData()
    {
        Trace[] tr;
        int max_count = 0, min_count = 0;
        float max_data, min_data, sum = 0;
        try {
            // The newest six of the queued traces (it holds up to seven). With fewer than six the
            // copy throws, which is caught below and yields null.
            tr = q_TraceDataQ_forAVG.toArray(new Trace[0]);
            tr = Arrays.copyOfRange(tr, tr.length - 6, tr.length);
            max_data = tr[0].getmMaxTraceData();
            min_data = tr[0].getmMaxTraceData();

            for (int i = 1; i < 6; i++) {
                if (max_data < tr[i].getmMaxTraceData()) {
                    max_data = tr[i].getmMaxTraceData();
                    max_count = i;
                }
                if (min_data > tr[i].getmMaxTraceData()) {
                    min_data = tr[i].getmMaxTraceData();
                    min_count = i;
                }
            }

            for (int i = 0; i < 6; i++) {
                if (i != max_count && i != min_count) {
                    sum += tr[i].getmMaxTraceData();
                }
            }

            if (mMeasureMode == 0) {
                // A copy of the newest trace carries the average, so the queued traces keep their
                // own values. For values 1,2,3,4,5,6 the max (index 5) and min (index 0) are
                // dropped: (2+3+4+5)/4 = 3.5.
                Trace avg = tr[5].clone();
                avg.setmMaxTraceData(sum / (max_count == min_count ? 5 : 4));
                return avg;
            } else {
                Log.d("MapsActivity", "### getMaxData()> = "+tr[5].getmMaxTraceData());
                // Outside mode 0 no averaging happens; the trace with the highest value is
                // returned unchanged.
                return tr[max_count];
            }

        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }
        return  null;
    }

    private Trace getTraceData ()
    {
        Trace[] tr;
        int max_count = 0, min_count = 0;
        float max_data, min_data, sum = 0;
        try {
            tr = q_TraceDataQ.toArray(new Trace[6]);
            max_data = tr[0].getmMaxTraceData();
            min_data = tr[0].getmMaxTraceData();

            for (int i = 1; i < 6; i++) {
                if (max_data < tr[i].getmMaxTraceData()) {
                    max_data = tr[i].getmMaxTraceData();
                    max_count = i;
                }
                if (min_data > tr[i].getmMaxTraceData()) {
                    min_data = tr[i].getmMaxTraceData();
                    min_count = i;
                }
            }

            for (int i = 0; i < 6; i++) {
                if (i != max_count && i != min_count) {
                    sum += tr[i].getmMaxTraceData();
                }
            }

            if (mMeasureMode == 0) {
                // Same trimmed mean as getMaxData, but over q_TraceDataQ; the result is written
                // into the queued object at tr[5].
                tr[5].setmMaxTraceData(sum / 4);
                return tr[5];
            } else {
                Log.d("MapsActivity", "### getMaxData()> = "+tr[5].getmMaxTraceData());
                return tr[max_count];
            }

        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }
        return  null;
    }

    // Maps an x position (0..500) to a frequency between start and stop
    private long getFreq(int index){

        long startfreq;
        long stopfreq;

        // A value with a decimal point is parsed as a double and truncated toward zero. Anything
        // non-numeric throws NumberFormatException to the caller.
        if(mStartFreq.contains("."))
            startfreq=(long)Double.parseDouble(mStartFreq);
        else
            startfreq=Long.parseLong(mStartFreq);

        if(mStopFreq.contains("."))
            stopfreq=(long)Double.parseDouble(mStopFreq);
        else
            stopfreq=Long.parseLong(mStopFreq);

        // Integer division drops the remainder, so index 500 can land just below stop. For start
        // 700000000 and stop 800000000, range is 200000 and index 250 gives 750000000.
        long range=(stopfreq-startfreq)/500L;

        long freq=(long)index*range+startfreq;

        return freq;
    }

    private boolean m_bGatedSweep = false;
    private boolean is_demomode = false;

    private long getFreq_TrackingPos(int nTrackingVal ){
        long  nCurPos  = 0;
        long  nSpan    = 0;
        long  nSt_freq = 0 ;
        long  nSp_freq = 0 ;

        String tmpString;

        // A value with a decimal point is parsed as a double and cut to a whole number. Text that
        // is not numeric throws NumberFormatException to the caller.
        if(mStartFreq.contains(".")){
            double fSt_freq = Double.parseDouble(mStartFreq);
            nSt_freq = (long)fSt_freq;
        } else {
            nSt_freq = Long.parseLong(mStartFreq);
        }

        if(mStopFreq.contains(".")){
            double fSp_freq = Double.parseDouble(mStopFreq);
            nSp_freq = (long)fSp_freq;
        } else {
            nSp_freq = Long.parseLong(mStopFreq);
        }

        if (mTargetType.equals("CA4G")){
            nSpan    = Long.parseLong(mSpan);
        } else {
            // With a gated sweep the span comes from the gate setting. If that setting is null the
            // span stays 0.
            if(m_bGatedSweep){
                tmpString = m_specData.getLiSpanGate();
                if(tmpString != null){
                    nSpan = Long.parseLong(tmpString);
                }
            } else {
                nSpan = Long.parseLong(mSpan);
            }
        }

        long nNorm_freq  = nSpan/500;
        long nStFreq = 0;
        long nSpFreq = 0;

        // 500 tracking positions spread over the start..stop range
        nStFreq = nSt_freq;
        // Integer division splits start..stop into 500 equal steps and drops the remainder. For
        // example, with start 1000 and stop 6000 the step is 10, so tracking value 250 gives 3500.
        // A range under 500 gives a step of 0, so every position returns the start frequency.
        nSpFreq = (nSp_freq-nSt_freq)/500;
        nCurPos = nTrackingVal*nSpFreq+nStFreq;
        return nCurPos;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("MapsActivity","#mMap###### onConnected!!!");
        Log.d("MapsActivity","[### onConnected] ");

        Location location;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            Toast.makeText(mContext, R.string.location_permission_fail, Toast.LENGTH_LONG).show();
            return;
        }
        // This may return null when no fix is known yet. The NullPointerException from the two
        // blocks below is caught and logged, so the map is not moved and the GPS icon is not set
        // active.
        location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        try{
            LocationServices.FusedLocationApi.requestLocationUpdates( mGoogleApiClient, mLocationRequest, this);
            mPreLocation = location;
            mPreLocation_forBearing = location;
            if(location != null)
                Log.d("MapsActivity","onConnected mPreLocation_forBearing = "+mPreLocation_forBearing.getLatitude()+" / "+mPreLocation_forBearing.getLongitude());
        }catch(SecurityException ex){
            Log.e("MapsActivity",ex.toString());
            Toast.makeText(mContext, R.string.location_permission_fail, Toast.LENGTH_LONG).show();
            // The activity closes if updates cannot be requested even though permission appeared
            // granted.
            finish();
        }

        try {
            mMap.setMyLocation(new LatLng(location.getLatitude(), location.getLongitude()),90);
        }catch(Exception ex){
            Log.d("MapsActivity",ex.getMessage());
        }

        try{
            Log.d("MapsActivity","#mMap###### animateCamera  >> "+location.getLatitude()+" / "+ location.getLongitude());
            mMap.animateCameraWithZoom(new LatLng(location.getLatitude(), location.getLongitude()), mZoomlevel);
            iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_active);
        }catch(Exception ex){
            Log.e("MapsActivity",ex.toString());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("MapsActivity","onConnectionSuspended!!! >> "+i);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.v("MapsActivity", "####### onLocationChanged!!! using GooglePlayService");
        // New fixes are recorded for the test only while a run is active. The GPS icon and the map
        // position are updated for every fix.
        if(isRunning){
            if (is_demomode) {
                handleNewLocation_fordemo(location);
            } else {
                handleNewLocation(location);
            }
        }
        iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_active);
        gotoMyLocation(location);

    }

    /**
     * onoff true makes every control clickable (unlocked), and false disables them and shows the
     * lock icon. The floating menu is collapsed while locked and expanded on unlock.
     */
    private void onScreenLock(boolean onoff){
        Log.i("MapsActivity","[Screenlock] onScreenLock  onoff = "+onoff);
        mMap.setScreenLock(onoff);

        iv_control_start.setClickable(onoff);
        iv_control_start.setClickable(onoff);
        iv_control_stop.setClickable(onoff);
        iv_control_save.setClickable(onoff);
        iv_control_report.setClickable(onoff);
        iv_control_history.setClickable(onoff);
        iv_control_setting.setClickable(onoff);

        iv_minispec_fold.setClickable(onoff);
        iv_minispec_full.setClickable(onoff);
        iv_minispec_setting.setClickable(onoff);

        iv_control_moreback.setClickable(onoff);
        rl_map_mapview.setClickable(onoff);
        rl_map_minispec_specview.setClickable(onoff);
        rl_map_minispec_control.setClickable(onoff);

        rl_susarea.setClickable(onoff);
        rl_susarea_title.setClickable(onoff);
        rl_susarea_detail.setClickable(onoff);

        mService.setTouchEnable(onoff);
        mService_rssi.setTouchEnable(onoff);

        if(!onoff){
            iv_screenlock.setVisibility(View.VISIBLE);
            fab_menu    .collapse();
        } else {
            iv_screenlock.setVisibility(View.INVISIBLE);
            fab_menu    .expand();
        }
        fab_menu.setEnabled(onoff);
    }

    @SuppressWarnings("deprecation")
    private void gotoMyLocation(Location location){
        Log.d("MapsActivity","mMap@ gotoMyLocation!");
        // Lock the screen while moving, unlock when stopped
        if(mScreenLock){
            Log.i("MapsActivity","[Screenlock] Speed =  "+location.getSpeed());
            // Above 5 m/s the controls are locked, and at or below it they are unlocked.
            // mScreenLock_current records the state already applied, so onScreenLock runs only
            // when the state changes.
            if(location.getSpeed() > 5.0){
                Log.i("MapsActivity","[Screenlock] on Moving!!  ");
                if(!mScreenLock_current){
                    Log.i("MapsActivity","[Screenlock] Lock >>>> ON !!  ");
                    onScreenLock(false);
                    mScreenLock_current = true;
                }
            }else{
                Log.i("MapsActivity","[Screenlock] on Stop!!  ");
                if(mScreenLock_current){
                    Log.i("MapsActivity","[Screenlock] Lock >>>> OFF !!  ");
                    onScreenLock(true);
                    mScreenLock_current = false;
                }
            }
        }

        try {
            Log.d("MapsActivity", "Bearing* >> location = [" + location.getLatitude() + "," + location.getLongitude() + "]");
            Log.d("MapsActivity", "Bearing* >> PreLocation_forBearing = [" + mPreLocation_forBearing.getLatitude() + "," + mPreLocation_forBearing.getLongitude() + "]");
            Log.d("MapsActivity", "Bearing* >> mPreLocation_forBearing = [" + mPreLocation_forBearing.getBearing());

            // bearingTo gives the bearing from this fix back to the previous one, in -180..180.
            // Adding 180 turns it into the heading of travel, in 0..360. For example, if the
            // previous fix lay due south, bearingTo is 180 and curBearing is 360, which is north.
            float curBearing = 180 + location.bearingTo(mPreLocation_forBearing);
            Log.d("MapsActivity", "mMap@ current map source = "+mGPSLocationSource+" / map type = "+mMapType);
            // With the LocationManager source the previous fix's own bearing is used instead of
            // the computed heading.
            if(mGPSLocationSource == LOC_SOURCE_LOCMNG){
                mMap.setMyLocation(new LatLng(location.getLatitude(), location.getLongitude()), mPreLocation_forBearing.getBearing());
            } else {
                mMap.setMyLocation(new LatLng(location.getLatitude(), location.getLongitude()), curBearing);
            }

            String strTmpLat  = String.format("%.7f", location.getLatitude());
            String strTmpLong = String.format("%.7f", location.getLongitude());

            // Notation 0 shows decimal degrees with 7 places. Any other value shows degrees,
            // minutes and seconds.
            if(mGPSNotation == 0){
                tv_bottomInfo_gps2.setText( strTmpLat + "  " + strTmpLong);
            }else{                                          // degrees, minutes, seconds
                String strTmpLat2  = Location.convert(location.getLatitude(),Location.FORMAT_SECONDS);
                String strTmpLong2 = Location.convert(location.getLongitude(),Location.FORMAT_SECONDS);
                tv_bottomInfo_gps2.setText(strTmpLat2 + "  " + strTmpLong2);
            }
        }catch(Exception ex){ }
        // This is updated even when the block above throws, so the next bearing always uses this
        // fix. On the first call the previous fix can be null; the exception is swallowed and only
        // the map and text update are skipped.
        mPreLocation_forBearing = location;
    }

    public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints) {
        // An empty route draws nothing. It only starts an address lookup for the stored
        // destination.
        if(directionPoints.size() == 0){
            Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_nodirection, Toast.LENGTH_SHORT).show();

            try {
                ga = new GetAddress_map(des_lat, des_lon, this);
                ga.execute();
            }catch(Exception ex){
                Log.e("MapsActivity", ex.toString());
            }
            return;
        }

        mSound.PlaySound(1, 3);

        PolylineOptions rectLine = new PolylineOptions().width(14).color(Color.parseColor("#500778")).zIndex(4.0f);
        for (int i = 0; i < directionPoints.size(); i++) {
            rectLine.add(directionPoints.get(i));
        }

        MarkerOptions startMarker = new MarkerOptions().flat(true)
                .title(getString(R.string.startlocation))
                .anchor(0.5f, 0.5f)
                .position(cur_latlng).zIndex(4.0f);

        if(mGPSLocationSource == LOC_SOURCE_GOOGLEAPI){
            startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_startcircle));
        }
        LatLng newDes_latlng;
        // A long-touch destination applies to one route only. The flag is cleared so the next
        // route uses des_latlng again.
        if(isMarkerLongDirection){
            newDes_latlng = des_latlng_longtouch ;
            isMarkerLongDirection = false;
        } else {
            newDes_latlng = des_latlng;
        }
        MarkerOptions stopMarker = new MarkerOptions().flat(true)
                .title(getString(R.string.stoplocation))
                .anchor(0.5f, 0.5f)
                .position(newDes_latlng).zIndex(4.0f);
        if(mGPSLocationSource == LOC_SOURCE_GOOGLEAPI){
            stopMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_arrivelocation));
        }
        mMap.DIREC_create(startMarker,stopMarker,rectLine);

        // This is null if cur_latlng is not set yet.
        latlngBounds = createLatLngBoundsObject(cur_latlng, newDes_latlng);

        try {
            // The camera fits both endpoints with 150 pixels of padding inside the current screen
            // size.
            mMap.animateCamera(cur_latlng, newDes_latlng, screen_width, screen_height, 150);
        } catch (Exception e) {
            e.getStackTrace();
        }

        GMapV2Direction md = new GMapV2Direction();
        // The document comes from the task started by findDirections, so that method must have run
        // before this result arrives.
        final Document doc = directionsAsyncTask.getDoc();

        Log.d("MapsActivity", "###$$ getStartAddress =  "+md.getStartAddress(doc));
        Log.d("MapsActivity", "###$$ getEndAddress =  "+md.getEndAddress(doc));
        Log.d("MapsActivity", "###$$ getDistanceText =  "+md.getDistanceText(doc));
        Log.d("MapsActivity", "###$$ getDistanceValue =  "+md.getDistanceValue(doc));
        Log.d("MapsActivity", "###$$ getDurationText =  "+md.getDurationText(doc));
        Log.d("MapsActivity", "###$$ getDurationValue =  "+md.getDurationValue(doc));

        FS_address  = md.getEndAddress(doc);
        FS_location = newDes_latlng.latitude + ", "+ newDes_latlng.longitude;

        // The small info view is hidden before the full one is shown, so only one is visible at a
        // time.
        if(rl_susarea_small.getVisibility() == View.VISIBLE){
            showSuspectedAreaInfoview_small(false);
        }

        showSuspectedAreaInfoview(true);
        tv_susarea_detail_duration.setText(md.getDurationText(doc)+" ("+md.getDistanceText(doc)+")");
        tv_susarea_title_addr.setText(md.getEndAddress(doc));
        tv_susarea_detail_Faddr.setText(md.getStartAddress(doc));
        tv_susarea_detail_Taddr.setText(md.getEndAddress(doc));


        // The screenshot is taken after the route and the info view are filled in, so both appear
        // in the capture.
        if(mAutoSaveScreen){
            Log.d("MapsActivity","mAutoSaveScreen Shot! > case #4 Final Circle!");
            mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, isMinispectrumFolded, true, false);
        }
    }

    private void getScreenDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;

        Log.d("MapsActivity", "resolution width = " + screen_width + " / height = " + screen_height);
    }

    private int getChpBarWidthbyDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int nRetWidth = 0;
        nRetWidth = size.x;
        screen_width = nRetWidth;

        // A 2560-wide screen loses 150 pixels and every other width loses 148. For example, 2048
        // gives 1900. The raw width is also stored in screen_width.
        if(nRetWidth == 2048){
            nRetWidth = size.x-148;
        } else if(nRetWidth == 2560){
            nRetWidth = size.x-150;
        } else {
            nRetWidth = size.x-148;
        }

        Log.d("MapsActivity", "getChpBarWidthbyDimension nRetWidth = " + nRetWidth);
        return nRetWidth;
    }

    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
        // This returns null unless both points are given.
        if (firstLocation != null && secondLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);

            return builder.build();
        }
        return null;
    }

    public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong, String mode) {
        // Offline, no route is requested and only the destination marker is placed.
        if(!EagleeyeUtils.isOnline(mContext)){
            MarkerOptions stopMarker = new MarkerOptions().flat(true)
                .title(getString(R.string.stoplocation))
                .anchor(0.5f, 0.5f)
                .position(new LatLng(toPositionDoubleLat, toPositionDoubleLong)).zIndex(4.0f);

            if(mGPSLocationSource == LOC_SOURCE_GOOGLEAPI){
                stopMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_arrivelocation));
            }
            mMap.create_Final_Circle(stopMarker);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_current_lat", String.valueOf(fromPositionDoubleLat));
        params.put("user_current_long", String.valueOf(fromPositionDoubleLong));
        params.put("destination_lat", String.valueOf(toPositionDoubleLat));
        params.put("destination_long", String.valueOf(toPositionDoubleLong));
        params.put("directions_mode", mode);
        // The request runs in the background. A new task replaces the stored one, and
        // handleGetDirectionsResult reads its document.
        directionsAsyncTask = new GetDirectionsAsyncTask(this);
        directionsAsyncTask.execute(params);
    }

    public boolean checkGPSenabled(){
        Log.d("MapsActivity", "[MOCK] checkGPSenabled() = "+mGPSSource);
        double fOSVer = 0;
        int nSDKVer = 0;
        try{
            String strOSVer = EagleeyeUtils.getOsVersion();
            Log.d("MapsActivity", "OSVer = "+strOSVer);

            fOSVer = Double.parseDouble(strOSVer);
            nSDKVer = EagleeyeUtils.getSDK();

            Log.d("MapsActivity", "OSVer = "+fOSVer+" / SDKVer = "+nSDKVer);
            // Any earlier mock provider is shut down first, so only one is open at a time.
            if(mGPSSource == EagleeyeUtils.GPS_INSTRUMENT){
                if(mock != null){                    // for Mockname Location
                    Log.d("MapsActivity", "[MOCK] map Call shutdown()");
                    mock.shutdown();
                    mock = null;
                }
            }

            LocationManager mlocManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnable = false;
            isGPSEnable = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            Log.d("MapsActivity", "checkGPSenabled isGPSEnable = " + isGPSEnable + " / " + mGPSSource);
            if(mGPSSource == EagleeyeUtils.GPS_INSTRUMENT){
                try{
                    // GPS가 Enable 되어 있어도 Mock 관련해서 mock permission 없으면 항상 fail
                    mock = new MockLocationProvider(LocationManager.GPS_PROVIDER ,this);
                    boolean bRet = false;
                    // OS versions up to 9 use connect(), and later ones use connectNew().
                    if(fOSVer <= 9){
                        bRet = mock.connect();
                    } else {
                        bRet = mock.connectNew();
                    }
                    // For the instrument source the result is whether the mock provider connected,
                    // not the real GPS state. If creating or connecting it throws, the real GPS
                    // provider state is kept and a hint is shown.
                    isGPSEnable = bRet;

                    Log.d("MapsActivity", "checkGPSenabled bRet = "+bRet);
                } catch(Exception ex){
                    Log.e("MapsActivity", ex.toString());
                    Toast.makeText(MapsActivity.this, "Need for mock location permission." +
                            " \n [Settings > Developer options > Mock location app > EagleEye]", Toast.LENGTH_LONG).show();
                }
            }
            // Any source other than the instrument reports the GPS provider's state.
            return isGPSEnable;
        }catch(Exception ex){
            ex.getStackTrace();
            return false;
        }
    }

    private void spectrum_handleMessage(Message inputMessage) {
        // Only message 1 is handled; it parses mSpectrumSpec into the setup data. Other codes are
        // ignored.
        switch (inputMessage.what) {
            case 1:
                Spectrum5GParser specparser = new Spectrum5GParser();
                Log.d("MapsActivity","-------- spectrum_handleMessage setSpectrumSetupData");
                setSpectrumSetupData(specparser.parsing(mSpectrumSpec));
                break;
        }
    }


    /**
     * Tapping anywhere outside the focused EditText closes the soft keyboard and drops that
     * field's focus. The event is always passed on to super, so the tap still reaches whatever
     * view was touched.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            Log.d("MapsActivity", "dispatchTouchEvent!!");
            View v = getCurrentFocus();
            if ( v instanceof EditText)
            {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-based, so they are compared with the field's global
                // visible rectangle rather than with its local bounds.
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Applies the SpectrumNet poor/excellent thresholds and reloads the overlay from strFileName.
     * Nothing changes while a run is active; a toast asks the user to stop first.
     */
    private void updateSpectrumNetColorCode(String strFileName)
    {
        if (isRunning == true) {
            String msgText = "";
            // mOperationMode must be non-null here. "0" picks the plain stop message, and any
            // other value picks the clearance one.
            if(mOperationMode.equals("0")) {
                msgText = getResources().getString(R.string.mapsactivity_dialog_isstop_message);
            } else {
                msgText = getResources().getString(R.string.mapsactivity_dialog_isstop_message_clearance);
            }
            Toast.makeText(MapsActivity.this, msgText, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a value containing "-" gets a pre-check with a toast. The excellent value is
        // pre-checked only when the poor value has no "-".
        if (m_strSpectrumNetColorPoor.contains("-"))
        {
            try {
                double number = Double.parseDouble(m_strSpectrumNetColorPoor);
            } catch (NumberFormatException e) {
                String error = e.getMessage();
                Log.d("MapsActivity", "updateColorCode err = " + e.toString());
                Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else if (m_strSpectrumNetColorExcellent.contains("-"))
        {
            try {
                double number = Double.parseDouble(m_strSpectrumNetColorExcellent);
            } catch (NumberFormatException e) {
                String error = e.getMessage();
                Log.d("MapsActivity", "updateColorCode err = " + e.toString());
                Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Log.d("MapsActivity", "color code = " + m_strSpectrumNetColorPoor + " / " + m_strSpectrumNetColorExcellent);

        // Any value that is not a number throws NumberFormatException at these parses.
        double mPoor = Double.parseDouble(m_strSpectrumNetColorPoor);
        double mExcellent = Double.parseDouble(m_strSpectrumNetColorExcellent);

        // The bitmaps from the previous load are dropped first, so the reload starts from an empty
        // list.
        if (spNetBmpList.size() > 0)
            spNetBmpList.removeAll(spNetBmpList);

        loadjson_SpectrumNet(strFileName);

        // Focus is cleared so the fields stop showing as being edited once the values are applied.
        et_spectrumnet_color_poor.clearFocus();
        et_spectrumnet_color_excellent.clearFocus();
    }

    /**
     * Same rules as updateSpectrumNetColorCode: refused while running, with a "-" pre-check on one
     * value. It does not reload anything.
     */
    private void updateColorCode()
    {
        if (isRunning == true) {
            String msgText = "";
            if(mOperationMode.equals("0")) {
                msgText = getResources().getString(R.string.mapsactivity_dialog_isstop_message);
            } else {
                msgText = getResources().getString(R.string.mapsactivity_dialog_isstop_message_clearance);
            }
            Toast.makeText(MapsActivity.this, msgText, Toast.LENGTH_SHORT).show();
            return;
        }

        if (m_strColorPoor.contains("-"))
        {
            try {
                double number = Double.parseDouble(m_strColorPoor);
            } catch (NumberFormatException e) {
                String error = e.getMessage();
                Log.d("MapsActivity", "updateColorCode err = " + e.toString());
                Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else if (m_strColorExcellent.contains("-"))
        {
            try {
                double number = Double.parseDouble(m_strColorExcellent);
            } catch (NumberFormatException e) {
                String error = e.getMessage();
                Log.d("MapsActivity", "updateColorCode err = " + e.toString());
                Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Log.d("MapsActivity", "color code = " + m_strColorPoor + " / " + m_strColorExcellent);

        double mPoor = Double.parseDouble(m_strColorPoor);
        double mExcellent = Double.parseDouble(m_strColorExcellent);

        et_color_poor.clearFocus();
        et_color_excellent.clearFocus();
    }

    /**
     * Does nothing when no view has focus.
     */
    public void hideSoftKeyboard()
    {
        Log.d("MapsActivity", "hideSoftKeyboard!!!");

        View view = getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void createMarkerText()
    {

    }

    /**
     * A null or non-numeric value keeps the previous level. The warning icon shows for levels 2 to
     * 20 inclusive; 1 and below show the normal icon.
     */
    public void updateBatteryStatus(String strValue)
    {
        String strBatt = "100" + "%";

        if (strValue != null)
        {
            if (EagleeyeConvert.isNumeric(strValue))
            {
                m_nBatteryLevel = Integer.parseInt(strValue);
            }
        }

        // the label always shows the fixed value
        tv_batterylevel.setText(strBatt);

        if ((m_nBatteryLevel <= 20) && (m_nBatteryLevel > 1))
        {
            iv_batterlevel.setImageResource(R.drawable.icon_info_battery_warning_2x);
        }
        else
        {
            iv_batterlevel.setImageResource(R.drawable.icon_info_battery_normal_2x);
        }

        // Each warning fires only on the exact value 20, 10 or 5, and only once, because its flag
        // is set after the first toast. A jump from 21 to 19 shows no 20% toast.
        if (m_nBatteryLevel == 20)
        {
            if (m_bBattery20PInformed == false)
            {
                Toast.makeText(mContext, R.string.main_toast_inst_battery_20_remains, Toast.LENGTH_LONG).show();
                m_bBattery20PInformed = true;
            }
        }

        if (m_nBatteryLevel == 10)
        {
            if (m_bBattery10PInformed == false)
            {
                Toast.makeText(mContext, R.string.main_toast_inst_battery_10_remains, Toast.LENGTH_LONG).show();
                m_bBattery10PInformed = true;
            }

        }

        if (m_nBatteryLevel == 5)
        {
            if (m_bBattery5PInformed == false)
            {
                Toast.makeText(mContext, R.string.main_toast_inst_battery_5_remains, Toast.LENGTH_LONG).show();
                m_bBattery5PInformed = true;
            }
        }
    }

    /**
     * "1" turns the sync bar green and "0" turns it red. Null or any other value leaves the
     * current colour as it is.
     */
    public void updateSyncStatus(String strValue)
    {
        if (strValue != null)
        {
            if (strValue.equals("1"))
            {
                rl_map_minispec_tagssync.setBackgroundColor(Color.parseColor("#2CB34A"));
            }
            else if (strValue.equals("0"))
            {
                rl_map_minispec_tagssync.setBackgroundColor(Color.parseColor("#D50032"));
            }
        }
    }

    /**
     * Records the cell-site loaded state and styles the shared cell-site button to match: the
     * "down" icon with menu colours when loaded, the "up" icon with plain white otherwise.
     */
    private void enableCellSiteFabMenu(boolean bValue)
    {
        if (bValue)
        {
            m_beNBInfoLoaded = true;
            fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_down);
            fab4_cellsite.setColorNormalResId(R.color.white_menu);
            fab4_cellsite.setColorPressedResId(R.color.white_menu_pressed);
        }
        else
        {
            m_beNBInfoLoaded = false;
            fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_up);
            fab4_cellsite.setColorNormalResId(R.color.white);
            fab4_cellsite.setColorPressedResId(R.color.white_pressed);
        }
    }

    /**
     * Gray label bitmap 50 px high and 21 px wide per character. For example, "ABC" gives 63 x 50.
     * Empty text gives width 0, which Bitmap.createBitmap rejects.
     */
    public Bitmap drawTextToBitmap(Context gContext, int gResId, String gText)
    {
        Resources resources = gContext.getResources();
        float scale = resources.getDisplayMetrics().density;

        Log.d("MapsActivity", "gText size = " + gText.length());
        int width = gText.length() *  21;

        Log.d("MapsActivity", "gText size = " + gText.length() + " / length  = " + width);
        Bitmap bitmap = Bitmap.createBitmap(width, 50, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(Color.parseColor("#7F7F7F"));

        paint.setColor(Color.parseColor("#FFFFFF"));

        // text size in pixels
        paint.setTextSize((int) (14 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        // Centers the text. x is half the spare width, and y is the baseline placed half the text
        // height below the middle.
        int x = (bitmap.getWidth() - bounds.width())/2;
        int y = (bitmap.getHeight() + bounds.height())/2;

        Log.d("MapsActivity", "bitmap width = " + x + " / height = " + y);

        canvas.drawText(gText, x, y, paint);

        return bitmap;
    }

    /**
     * Fills the whole bitmap white, then draws the title in black at 20 px. The caller's paint is
     * left with these settings, and the title is returned unchanged.
     */
    private String drawTextOnCanvas(Paint paint, Bitmap bm, String title, float canvasWidth, float canvasCoorHeight) {

        String retStr = title;
        Canvas canvas = new Canvas(bm);

        paint.setColor(Color.WHITE);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        canvas.drawText(retStr, canvasWidth, canvasCoorHeight, paint);

        return retStr;
    }

    /**
     * The decoded resource is copied as mutable ARGB_8888 because a Canvas can only draw into a
     * mutable bitmap.
     */
    private Bitmap drawTitleOnMarkerIcon(String title, int id, int color)
    {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), id).copy(Bitmap.Config.ARGB_8888, true);

        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        Log.d("MapsActivity", "bitmap width = " + bmWidth + " / height = " + bmHeight);

        int canvasWidth = bmWidth;
        int canvasHeight = bmHeight;

        if (bmWidth > 90)
            bm = Bitmap.createScaledBitmap(bm, canvasWidth, canvasHeight, true);
        else
            bm = Bitmap.createScaledBitmap(bm, canvasWidth, canvasHeight, true);

        Paint paint = new Paint();

        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setTextSize(20);

        // The first text line's baseline sits 26 px below the vertical middle. For example, a 100
        // px high icon gives 50 + 20 + 6 = 76; canvasHeight/2 uses integer division.
        float canvasCoorHeight = (float) (canvasHeight/2 + paint.getTextSize() + 6);

        String retStr = title;

        while (retStr.length() > 0) {
            retStr = drawTextOnCanvas(paint, bm, retStr, canvasWidth, canvasCoorHeight);
            canvasCoorHeight += paint.getTextSize();
        }

        return bm;
    }

    /**
     * The bitmap is sized from the default Paint's measured width and text size. Empty text gives
     * width 0, which Bitmap.createBitmap rejects.
     */
    public BitmapDescriptor createPureTextIcon(String text) {
        Paint textPaint = new Paint();
        float textWidth = textPaint.measureText(text);
        float textHeight = textPaint.getTextSize();
        int width = (int)(textWidth);
        int height = (int)(textHeight);

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        canvas.drawColor(0xff444444);



        // Moves the origin to the bottom edge, so drawing at y = 0 puts the text baseline on the
        // bottom of the bitmap.
        canvas.translate(0, height);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, 0, 0, textPaint);

        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(image);

        return icon;
    }

    /**
     * Lists the .csv files in the config folder, newest first, in a single-choice dialog. Both
     * lists are cleared up front, so the previous cell sites are gone until a file is loaded
     * again.
     */
    private boolean showCsvFileExplorer()
    {
        ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.MyDialogStyle);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(cw);
        builderSingle.setTitle("Select Cell ID file:");

        mFileArray.clear();
        mCellSiteArray.clear();

        mRoot = EagleeyeUtils.PATH_EAGLE_CONFIG;
        try
        {
            Log.d("MapsActivity", "mRoot = " + mRoot);

            File directory = new File(mRoot);
            // The folder is created when missing, so a first run shows an empty list instead of
            // failing.
            if (!directory.exists())
            {
                directory.mkdirs();
            }

            File[] fileArray = directory.listFiles();
            // If listFiles returns null, sorting throws, the catch block swallows it, and the
            // dialog opens with no entries.
            Arrays.sort(fileArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            Log.d("MapsActivity", "fileArray.length = " + fileArray.length);

            // The date pattern uses the default locale for day and month names.
            java.text.DateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            for (int i = 0; i < fileArray.length; i++)
            {
                String filename = fileArray[i].getName();
                String file_date = df.format(new Date(fileArray[i].lastModified()));

                if (EagleeyeUtils.getExtension(fileArray[i].getName()).equals("csv"))
                {
                    MapsActivity.FileItem fileitem = new MapsActivity.FileItem(filename, file_date);
                    mFileArray.add(fileitem);
                }
            }
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

        for (int i=0; i<mFileArray.size(); i++)
        {
            arrayAdapter.add(mFileArray.get(i).getName());
        }

        builderSingle.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.d("MapsActivity", "loaded file name cancel = " + mLoadFilename);
                        // The cell-site list was cleared when the dialog opened. Cancel therefore
                        // re-parses the previously chosen file, when there is one, to bring its
                        // markers back.
                        if (mLoadFilename != null)
                        {
                            mHandler_cleareNB.sendEmptyMessage(0);
                            CellSiteParser cellsite = new CellSiteParser();
                            cellsite.parsing(mRoot + "/" + mLoadFilename);
                            mCellSiteArray = cellsite.parsings(mRoot + "/" + mLoadFilename);

                            // Loading is posted with a delay so the clear message sent just above
                            // gets a head start.
                            mHandler_loadeNB.sendEmptyMessageDelayed(0, 100);
                        }
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Choosing a file parses it at once and shows its cell-site count. Markers
                        // are only posted for loading after OK is pressed.
                        final String strName = arrayAdapter.getItem(which);
                        mLoadFilename = strName;

                        mHandler_cleareNB.sendEmptyMessage(0);
                        CellSiteParser cellsite = new CellSiteParser();
                        cellsite.parsing(mRoot + "/" + mLoadFilename);
                        mCellSiteArray = cellsite.parsings(mRoot + "/" + mLoadFilename);

                        String value = "\n\nCell site count: " + mCellSiteArray.size() + "\n";

                        AlertDialog.Builder builderInner = new AlertDialog.Builder(MapsActivity.this);
                        builderInner.setTitle("Select Cell ID(csv) file: ");

                        builderInner.setMessage("File name: " + strName + value);

                        Log.d("MapsActivity", "load set values = " + value);

                        builderInner.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();

                                Log.d("MapsActivity", "loaded file name ok = " + mLoadFilename);

                                // Half-second delay before the load message, after the immediate
                                // clear message.
                                mHandler_loadeNB.sendEmptyMessageDelayed(0, 500);
                            }
                        });

                        builderInner.show();
                    }
                });
        builderSingle.show();

        return true;
    }



    /**
     * Loads strFileName directly, with no dialog, and remembers it as the last chosen file. The
     * file is always read from the config folder.
     */
    private boolean loadcsv_eNB(String strFileName)
    {
        mFileArray.clear();
        mCellSiteArray.clear();

        mLoadFilename = strFileName;

        mRoot = EagleeyeUtils.PATH_EAGLE_CONFIG;
        try
        {
            Log.d("MapsActivity", "mRoot = " + mRoot);

            File directory = new File(mRoot);
            if (!directory.exists())
                directory.mkdirs();

            File[] fileArray = directory.listFiles();
            Arrays.sort(fileArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            Log.d("MapsActivity", "fileArray.length = " + fileArray.length);

            java.text.DateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            for (int i = 0; i < fileArray.length; i++)
            {
                String filename = fileArray[i].getName();
                String file_date = df.format(new Date(fileArray[i].lastModified()));

                if (EagleeyeUtils.getExtension(fileArray[i].getName()).equals("csv"))
                {
                    MapsActivity.FileItem fileitem = new MapsActivity.FileItem(filename, file_date);
                    mFileArray.add(fileitem);
                }
            }
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

        for (int i=0; i<mFileArray.size(); i++)
        {
            arrayAdapter.add(mFileArray.get(i).getName());
        }

        // Clears the current markers, parses the file, then posts the load 500 ms later, in the
        // same order as the picker's OK path.
        mHandler_cleareNB.sendEmptyMessage(0);

        CellSiteParser cellsite = new CellSiteParser();
        cellsite.parsing(mRoot + "/" + mLoadFilename);
        mCellSiteArray = cellsite.parsings(mRoot + "/" + mLoadFilename);

        String value = "\n\nCell site count: " + mCellSiteArray.size() + "\n";

        mHandler_loadeNB.sendEmptyMessageDelayed(0, 500);

        return true;
    }



    /**
     * Styles the same fab4_cellsite button as enableCellSiteFabMenu, so whichever of the two is
     * called last sets its appearance.
     */
    private void enableSpectrumNetFabMenu(boolean bValue)
    {
        if (bValue)
        {
            m_bSpectrumNetLoaded = true;
            fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_down);
            fab4_cellsite.setColorNormalResId(R.color.white_menu);
            fab4_cellsite.setColorPressedResId(R.color.white_menu_pressed);
        }
        else
        {
            m_bSpectrumNetLoaded = false;
            fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_up);
            fab4_cellsite.setColorNormalResId(R.color.white);
            fab4_cellsite.setColorPressedResId(R.color.white_pressed);
        }
    }

    /**
     * Output height is always 100 px whatever the inputs are, and the bitmaps are drawn from the
     * top at x = 0. An empty list leaves the width at 0, which Bitmap.createBitmap rejects.
     */
    private Bitmap combineImageIntoOne(ArrayList<Bitmap> bitmap)
    {
        int w = 0, h = 0;

        for ( int i = 0; i < bitmap.size(); i++ )
        {
            if ( i < bitmap.size()-1 )
                w = (bitmap.get(i).getWidth() > bitmap.get(i+1).getWidth())?bitmap.get(i).getWidth():bitmap.get(i+1).getWidth();
            h = 100;
        }
        Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);

        int top = 0;

        for ( int i = 0; i < bitmap.size(); i++ )
        {
            Log.d("HTML", "Combine: "+i+"/"+bitmap.size() + "1");
            top = (i==0 ? 0 : top+bitmap.get(i).getHeight());
            canvas.drawBitmap(bitmap.get(i), 0f, top, null);
        }
        return temp;
    }
    /**
     * Later entries in the list are drawn over earlier ones. Anything larger than 128 x 128 is
     * clipped, and an empty list yields a blank transparent icon.
     */
    public BitmapDescriptor combineBitmapDescriptors(List<Bitmap> bitmapList) {
        Bitmap[] bitmaps = new Bitmap[bitmapList.size()];
        for (int i = 0; i < bitmapList.size(); i++) {
            bitmaps[i] = bitmapList.get(i);
        }

        int totalWidth = 0;
        int maxHeight = 0;

        for (Bitmap bitmap : bitmaps) {
            totalWidth += bitmap.getWidth();
            if (bitmap.getHeight() > maxHeight) {
                maxHeight = bitmap.getHeight();
            }
        }

        // fixed output size; all bitmaps are drawn on top of each other
        totalWidth = 128;
        maxHeight = 128;


        Bitmap combinedBitmap = Bitmap.createBitmap(totalWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);

        int currentX = 0;
        for (Bitmap bitmap : bitmaps) {
            canvas.drawBitmap(bitmap, 0f, 0f, null);
            currentX += bitmap.getWidth();
        }

        return BitmapDescriptorFactory.fromBitmap(combinedBitmap);
    }


    /**
     * Draws a filled pie wedge on a transparent 128×128 bitmap, with radius 64 from the center.
     * Angles are in degrees, with 0 pointing right and values growing clockwise, so startAngle 90
     * with sweep 30 fills from straight down towards the lower left.
     */
    private Bitmap drawCustomMarker(int color, int startAngle, int sweepAngle) {
        int width = 128;
        int height = 128;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float centerX = width / 2;
        float centerY = height / 2;
        float radius = Math.min(centerX, centerY);
        Path path = new Path();
        path.moveTo(centerX, centerY); // Center of the pie
        // Start of the arc
        path.lineTo(centerX + (float) Math.cos(Math.toRadians(startAngle)) * radius,
                centerY + (float) Math.sin(Math.toRadians(startAngle)) * radius);
        // Draw the arc
        path.arcTo(centerX - radius, centerY - radius, centerX + radius, centerY + radius, startAngle, sweepAngle, false);
        // Close the pie shape
        path.lineTo(centerX, centerY);
        canvas.drawPath(path, paint); // Draw the path on the canvas
        return bitmap;
    }
    private void addCustomMarker(int nIndex, double flatitude, double flongitude, int nAzimuth, double fPower) {
        LatLng markerPosition = new LatLng(flatitude, flongitude);
        int nColor = cb.getColorCode((float) fPower, -100.0F, 10.0F);
        Log.d("MapsActivity", "marker azimuth = " + nAzimuth + " / color = " + nColor);
        // The azimuth is used directly as the canvas start angle, with a fixed 30-degree sweep.
        BitmapDescriptor customMarker = BitmapDescriptorFactory.fromBitmap(drawCustomMarker(nColor, nAzimuth, 30));
        try {
            // The snippet layout, with nIndex in the first and sixth fields, is the same one
            // addSpectrumNetMarker uses.
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(markerPosition)
                    .icon(customMarker)
                    .title(String.valueOf(nAzimuth))
                    .snippet(nIndex + ",0,0,,0," + nIndex + "," + "Impacted" + ",");

            mMap.addMarker(markerOptions, null);
        }
        catch(Exception e){
            Log.d("MapsActivity", " marker error = " + e.getMessage());
        }
    }
    /**
     * Scales x and y by separate factors, so the aspect ratio is not kept: 256×200 to 128×128
     * gives 0.5 and 0.64. Filtering is off, so pixels are sampled without smoothing.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // Create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // Resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        Log.d("MapsActivity", "getResizedBitmap = " + width + " / " + height);
        // Recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    private void addSpectrumNetMarker(int nIndex, double flatitude, double flongitude, List<Integer> nAzimuth, List<Integer> fPower) {
        LatLng markerPosition = new LatLng(flatitude, flongitude);
        int nDataSize = fPower.size();
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        Bitmap mCircleBitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.map_cell_site_circle);
        int nCircleWidth = mCircleBitmap.getWidth();
        int nCircleHeight = mCircleBitmap.getHeight();
        int newWidth = 128;
        int newHeight = 128;
        Point ptDevice = EagleeyeUtils.getScreenResolution(this);
        int width = ptDevice.x;
        int height = ptDevice.y;
        // Circle size depends on the device screen width
        if(width == 2048){
            newWidth = 128;
            newHeight = 128;
        }
        else if(width == 2560){
            newWidth = 136;
            newHeight = 136;
        }
        else if(width == 2304){
            newWidth = 160;
            newHeight = 160;
        }
        Bitmap resizedBitmap = getResizedBitmap(mCircleBitmap, newWidth, newHeight);
        // nAzimuth must have at least as many entries as fPower, since the same index is read from
        // both.
        for (int i=0;i<nDataSize;i++) {
            int nColor;
            // Uses the spectrum-net color range when both of its values are set, otherwise the
            // general one. Both values of the chosen pair must parse as numbers, and parsing runs
            // outside the try below. fScale is a tenth of the range, so excellent -50 and poor
            // -100 give 5.
            if (m_strSpectrumNetColorPoor != "" && m_strSpectrumNetColorExcellent != "") {
                Log.d("MapsActivity", ">>> spnet poor = " + m_strSpectrumNetColorPoor + " / excellent = " + m_strSpectrumNetColorExcellent);
                double fScale = (Double.parseDouble(m_strSpectrumNetColorExcellent) - Double.parseDouble(m_strSpectrumNetColorPoor)) / 10;
                nColor = cb.getColorCode((float) fPower.get(i), Float.parseFloat(m_strSpectrumNetColorExcellent), (float) fScale);
            }
            else {
                Log.d("MapsActivity", ">>> spnet poor org = " + m_strColorPoor + " / excellent = " + m_strColorExcellent);
                double fScale = (Double.parseDouble(m_strColorExcellent) - Double.parseDouble(m_strColorPoor)) / 10;
                nColor = cb.getColorCode((float) fPower.get(i), Float.parseFloat(m_strColorExcellent), (float) fScale);
            }
            // Each entry adds two layers, the shared circle and then its wedge, so bitmapList
            // holds 2 × n bitmaps drawn in that order.
            bitmapList.add(resizedBitmap);
            bitmapList.add(drawCustomMarker(nColor, nAzimuth.get(i), 30));
            Log.d("MapsActivity", "json result: marker azimuth = " + String.valueOf(nAzimuth.get(i)) + " / power = " + String.valueOf(fPower.get(i)));
        }
        // Uses the list's text form, for example "[120, 240]".
        String strAzimuth = String.valueOf(nAzimuth);
        BitmapDescriptor customMarker = combineBitmapDescriptors(bitmapList);
        try {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(markerPosition)
                    .icon(customMarker)
                    .title(strAzimuth)
                    .snippet(nIndex + ",0,0,,0," + nIndex + "," + "Impacted" + ",");
            // Map type 0 gets the marker without a bitmap, and other types get the combined
            // bitmap. Either way one bitmap per marker is appended to spNetBmpList.
            if(mMapType == 0){
                mMap.addSpectrumNetMarker(markerOptions, null);
                Bitmap spectrumNetBm = EagleeyeImage.combineBitmaps(bitmapList, 128, 128);
                spNetBmpList.add(spectrumNetBm);
            }
            else {
                Bitmap mTmpBmp =  EagleeyeImage.combineBitmaps(bitmapList, 128, 128);
                spNetBmpList.add(mTmpBmp);
                mMap.addSpectrumNetMarker(markerOptions, mTmpBmp);
            }
        }
        catch(Exception e){
            Log.d("MapsActivity", " marker error = " + e.getMessage());
        }
    }
    /**
     * Writes into the app's own external pictures folder and overwrites any file with the same
     * name. The folder is null when shared storage is unavailable. Quality 100 has no effect on
     * PNG, which is lossless.
     */
    public void saveBitmapAsPNG(Bitmap bitmap, String fileName) {
        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if(storageDir == null) {
            Log.d("MapsActivity", "png saved : failed - directory null");
            return;
        }
        File file = new File(storageDir, fileName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            Log.d("MapsActivity", "png saved : " + fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void saveBitmapsSequentially(List<Bitmap> bitmaps) {
        Log.d("MapsActivity", "png saved : size" + bitmaps.size());
        for (int i = 0; i < bitmaps.size(); i++) {
            // Names run from image_1 to image_n, so each call overwrites the files of the previous
            // one.
            String fileName = "image_" + (i + 1); // Generate unique filename
            saveBitmapAsPNG(bitmaps.get(i), fileName);
        }
    }
    private boolean loadjson_SpectrumNet(String strFileName){
        File file = new File(strFileName);
        Log.d("MapsActivity", "loadJson = " + strFileName);
        // Old spectrum-net markers and the heatmap are cleared before the file is read, so a file
        // that fails to parse leaves the map empty rather than showing the previous result.
        mSpectrumNetArray.clear();
        mMap.clearSpectrumNetMarker();
        mMap.clearHeatmap();
        mLoadFilename = strFileName;
        try{
            // Extra fields in the JSON are ignored instead of failing the whole read.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            //Read json
            SpectrumNetData impactedCells = objectMapper.readValue(file, SpectrumNetData.class);
            Map<String, ImpactedRealCell> duplicateLocationsMap = new HashMap<>();
            int nSpectrumNetFreq = impactedCells.getUlChannelCenterFreqMHz();
            impactedCells.getInterferenceBandwidthKHz();
            int nSpectrumNetBW =  impactedCells.getUlChannelBwMHz();
            String strCmd = "";
            //set eagle frequency and span
            if(m_bTAGSMode == true){
                if(m_bRANTAGSEnable == false) {
                    strCmd = "TAGS" + ":FREQuency:CENTer " + nSpectrumNetFreq + " MHz";
                    strCmd = strCmd + ";" + ":TAGS:FREQuency:SPAN " + nSpectrumNetBW + " MHz";
                }
                else{
                    strCmd = "RAN" + ":FREQuency:CENTer " + nSpectrumNetFreq + " MHz";
                    strCmd = strCmd + ";" + ":RAN:TSPE" + ":FREQuency:SPAN " + nSpectrumNetBW + " MHz";
                }
            }
            else {
                strCmd = "INTERference" + ":FREQuency:CENTer " + nSpectrumNetFreq + " MHz";
                strCmd = strCmd + ";" + ":INTERference:FREQuency:SPAN " + nSpectrumNetBW + " MHz";
            }
            if(strCmd != "")
                sendEquip5GSetupSCPI(strCmd, false);
            Log.d("MapsActivity", ">>> spnet impacted cell size = " + impactedCells.cellList.size());
            int nCnt = 0;
            // Merge cells at the same location into one entry
            for (ImpactedCell cell : impactedCells.cellList) {
                // Cells merge only when their coordinates print to the same text, so 37.5 and
                // 37.50001 stay separate markers. The first cell at a spot starts one-element
                // arrays and later ones append, so azimuth, beamwidth and power stay at the same
                // index.
                String locationKey = cell.getLatitude() + "," + cell.getLongitude();
                Log.d("MapsActivity", "json result = " + locationKey);
                if (!duplicateLocationsMap.containsKey(locationKey)) {
                    ImpactedRealCell realCell = new ImpactedRealCell();
                    realCell.setLatitude(cell.getLatitude());
                    realCell.setLongitude(cell.getLongitude());
                    realCell.setAntennaAzimuth(new int[]{cell.getAntennaAzimuth()});
                    realCell.setAntennaHorizBwDeg(new int[]{cell.getAntennaHorizBwDeg()});
                    realCell.setInterfPwrDbm(new int[]{cell.getInterfPwrDbm()});
                    realCell.setInterfPwrMeasBwKHz(new int[]{cell.getInterfPwrMeasBwKHz()});
                    duplicateLocationsMap.put(locationKey, realCell);
                }
                else {
                    ImpactedRealCell realCell = duplicateLocationsMap.get(locationKey);
                    realCell.addAntennaAzimuth(cell.getAntennaAzimuth());
                    realCell.addAntennaHorizBwDeg(cell.getAntennaHorizBwDeg());
                    realCell.addInterfPwrDbm(cell.getInterfPwrDbm());
                    realCell.addInterfPwrMeasBwKHz(cell.getInterfPwrMeasBwKHz());
                }
            }
            ArrayList<double[]> filteredList = new ArrayList<>();
            Log.d("MapsActivity", ">>> spnet result total heatmap = " + impactedCells.heatmap.size());
            double fThreshold = 0.00390625;
            double fLatitude1 = 0.0;
            double fLatitude2 = 0.0;
            // fLatitude1 and fLatitude2 come from the first two rows whether or not those rows
            // pass the filter. With fewer than two rows they stay 0.0. The distance is only
            // logged.
            for (double[] fArray : impactedCells.heatmap) {
                if(nCnt == 0)
                    fLatitude1 = fArray[0];
                else if (nCnt == 1)
                    fLatitude2 = fArray[0];
                // Keeps rows whose third value is above 0.00390625 (1/256). Rows with two values
                // or fewer are dropped.
                if (fArray.length > 2 && fArray[2] > fThreshold) {
                    Log.d("MapsActivity", " heatmap location = " + fArray[0] + " / " + fArray[1]);
                    filteredList.add(fArray);
                }
                nCnt++;
            }
            double fDistance = EagleeyeUtils.calculateDistance(fLatitude1, fLatitude2);
            Log.d("MapsActivity", " impacted lat location = " + fLatitude1 + " / " + fLatitude2);
            Log.d("MapsActivity", " impacted lat distance = " + fDistance);
            Log.d("MapsActivity", ">>> spnet result size = " + filteredList.size());
            for (double[] array : filteredList) {
                // Loop through each element in the current row
                for (double value : array) {
                    Log.d("MapsActivity", "spnet filterd heatmap = " + value);
                }
            }
            Log.d("MapsActivity", "spnet filterd heatmap " + filteredList.size());
            // The heatmap was cleared above, so a file whose rows are all filtered out shows none.
            if(filteredList.size() >= 1){
                mMap.displayHeatMap(filteredList);
            }

            // Add a marker for each merged location
            double fTmpLat = 0;
            double fTmpLon = 0;
            int nIndex = 0;
            Log.d("MapsActivity", ">>> spnet impacted filtered size = " + duplicateLocationsMap.size());
            // HashMap iteration does not follow the file's order, so marker indexes and the order
            // of spNetBmpList are not tied to the JSON order. The camera ends on whichever
            // location comes last here, or on 0,0 when there are no cells.
            for (ImpactedRealCell realCell : duplicateLocationsMap.values()) {
                fTmpLat = realCell.getLatitude();
                fTmpLon = realCell.getLongitude();
                Log.d("MapsActivity", "spnet impacted ant power = " + realCell.getInterfPwrDbm());
                addSpectrumNetMarker(nIndex, fTmpLat, fTmpLon, realCell.getAntennaAzimuth(), realCell.getInterfPwrDbm());
                mSpectrumNetArray.add(nIndex);
                nIndex++;
            }
            mSelectedFileName = strFileName;
            mMap.animateCameraWithZoom(new LatLng(fTmpLat, fTmpLon), 16.0F);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Returns true even after an IOException. mSelectedFileName is set only after all markers
        // are added, so it changes only when a load gets through; mLoadFilename is set before the
        // read.
        return true;
    }
    /**
     * fileFilter must already be "csv" or "json" before this opens, since the listing and the
     * click handlers call equals on it.
     */
    private boolean showFileExplorerDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.file_explorer_layout);

        // Set the dialog's window attributes
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // These sizes are raw pixels and are not scaled for screen density.
        lp.width = 800; // Width of the dialog
        lp.height = 900; // Height of the dialog
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        // Access UI elements
        ListView folderListView = (ListView) dialog.findViewById(R.id.folderListView);
        ListView fileListView = (ListView) dialog.findViewById(R.id.fileListView);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
        final TextView selectedFileTextView = (TextView) dialog.findViewById(R.id.selectedFileTextView);
        RadioGroup filterRadioGroup = (RadioGroup) dialog.findViewById(R.id.filterRadioGroup);
        RadioButton csvRadioButton = (RadioButton) dialog.findViewById(R.id.csvRadioButton);
        RadioButton jsonRadioButton = (RadioButton) dialog.findViewById(R.id.jsonRadioButton);

        // Start in the config directory
        currentDirectory = EagleeyeUtils.PATH_EAGLE_CONFIG;

        folderListView.setAdapter(folderAdapter);
        fileListView.setAdapter(fileAdapter);

        // Set the title text
        titleTextView.setText("Load files - " + currentDirectory);

        // Check the radio button of the current file filter
        if ("csv".equals(fileFilter)) {
            csvRadioButton.setChecked(true);
        } else if ("json".equals(fileFilter)) {
            jsonRadioButton.setChecked(true);
        }

        // Radio button click listener
        filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.csvRadioButton) {
                    fileFilter = "csv";
                } else if (checkedId == R.id.jsonRadioButton) {
                    fileFilter = "json";
                }
                refreshFileList();
            }
        });

        // Folder click listener
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedFolder = folderAdapter.getItem(position);
                // ".." moves to the parent, and any other name is appended after "/".
                if (selectedFolder.equals("..")) {
                    // Navigate to the parent directory
                    currentDirectory = new File(currentDirectory).getParent();
                }
                else{
                    currentDirectory += "/" +selectedFolder;
                }
                refreshFileList();
                loadFolders();
                Log.d("MapsActivity","current dir = " + currentDirectory);
                titleTextView.setText("Load files - " + currentDirectory);
            }
        });

        // File click listener
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedFile = fileAdapter.getItem(position);
                if ((fileFilter.equals("csv") && selectedFile.endsWith(".csv")) || (fileFilter.equals("json") && selectedFile.endsWith(".json"))) {
                    String filePath = currentDirectory + selectedFile;
                    selectedFileTextView.setText("Selected file: " + filePath);
                    // Save the last selected file type
                    SharedPreferences sharedPreferences = getSharedPreferences("FileExplorerPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("lastFileType", fileFilter);
                    editor.apply();

                    if (selectedFile.endsWith(".csv")) {
                        loadcsv_eNB(selectedFile);
                    }
                    else if(selectedFile.endsWith(".json")){
                        // The full path is stored in mFileName before message 0 is posted to
                        // mHandler_loadSpectrumNet, which does the load.
                        mFileName = currentDirectory + "/" + selectedFile;
                        mHandler_loadSpectrumNet.sendEmptyMessage(0);
                    }
                    dialog.dismiss();
                } else {
                    Toast.makeText(mContext, "Only JSON and CSV files are allowed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        loadFolders();
        refreshFileList();
        dialog.show();
        return true;
    }

    private void loadFolders() {
        folderAdapter.clear();
        File currentDir = new File(currentDirectory);
        // listFiles returns null for a missing or unreadable folder, which leaves the list empty.
        File[] files = currentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folderAdapter.add(file.getName());
                }
            }
        }

        // Add ".." to navigate to the parent directory
        if (!currentDirectory.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            folderAdapter.insert("..", 0);
        }
    }
    private void refreshFileList() {
        fileList.clear();
        File currentDir = new File(currentDirectory);
        File[] files = currentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (fileFilter.equals("csv") && file.getName().endsWith(".csv")) {
                        fileList.add(file.getName());
                    } else if (fileFilter.equals("json") && file.getName().endsWith(".json")) {
                        fileList.add(file.getName());
                    }
                }
            }
        }
        // Only the backing list changes here, so fileAdapter must be built over fileList for the
        // new names to show.
        fileAdapter.notifyDataSetChanged();
    }


    /**
     * Queries each command in scpicmd5G with "?" appended, collects non-empty replies, then hands
     * them to Spectrum5GParser.
     */
    private class SpectrumSetupTask extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog asyncDialog;
        String scpimsg="";
        ArrayList<String> tmpStr=new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            asyncDialog = new ProgressDialog(mContext);
            asyncDialog.setContentView(R.layout.progress_layout);
            asyncDialog.setCancelable(false);
            asyncDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // any failure stops the query loop; the task still reports success
            try {
                deviceTask.clearbuffer();
                for (int i = 0; i < scpicmd5G.length; i++) {
                    try {
                        // Gives the instrument 100 ms between queries.
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    // Set before every query so the reply is handled as a spectrum setup answer.
                    m_nMessageType = -108;
                    scpimsg = sendEquip5GQuerySCPI(scpicmd5G[i]+"?", true);

                    Log.d("MapsActivity", "AsyncTask sendSpectrumSetup(usbtmc) spectrum data = " + scpimsg +" / "+ m_nSendCnt);

                    if (scpimsg.length() > 0) {
                        // m_nSendCnt wraps to 0 after m_nTotalCnt - 1, so receivedCmd needs at
                        // least m_nTotalCnt slots; empty replies are skipped and do not advance
                        // the counter.
                        receivedCmd[m_nSendCnt] = scpimsg;
                        mSpectrumSpec.add(scpimsg);

                        if (m_nSendCnt == (m_nTotalCnt - 1)) {
                            Log.d("MapsActivity", "AsyncTask sendSpectrumSetup(usbtmc) spectrum data setup!");
                            m_nSendCnt = 0;
                        } else {
                            m_nSendCnt++;
                        }
                    }
                }
                Log.d("MapsActivity", "AsyncTask sendSpectrumSetup mode is done!");
            } catch (Exception e) {
            }

            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);

            if (asyncDialog != null)
                asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.d("MapsActivity", "AsyncTask sendSpectrumSetup mode is done! - onPostExecute = " + result);
            if (asyncDialog != null)
                asyncDialog.dismiss();

            //start parsing
            Spectrum5GParser spectrum5GParser=new Spectrum5GParser();
            // Parsing runs on the UI thread; mSpectrumSpec is not cleared here, so replies from
            // earlier runs stay ahead of these.
            setSpectrumSetupData(spectrum5GParser.parsing(mSpectrumSpec));
        }
    }


    /**
     * Appends mTmpArray to spectrolog.txt in the cache folder, one bracketed row per line.
     */
    public class SpectoLoggingToFile extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Log.d("MapsActivity", "SpectroLogging > SpectoLoggingToFile, mSpectroCnt = " + mSpectroCnt);

            File file = new File(EagleeyeUtils.PATH_EAGLE_CACHE + "spectrolog.txt");
            BufferedWriter bufferedWriter = null;
            try {
                // Opened in append mode, so each call adds mTmpArray's rows after those already
                // logged.
                bufferedWriter = new BufferedWriter(new FileWriter(file, true));
                for (int i=0; i < mTmpArray.size(); i++) {
                    // Each row is written as "[a, b, c]"; the rewind loader strips the brackets
                    // and splits on commas, leaving entries like " b" that Float.parseFloat still
                    // accepts.
                    bufferedWriter.write(Arrays.toString(mTmpArray.get(i).toArray()));
                    bufferedWriter.newLine();
                }
                bufferedWriter.flush();
            } catch (Exception e) {
            } finally {
                try {
                    // If the writer was never opened this throws on null and is caught below.
                    bufferedWriter.close();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Loads spectrolog.txt plus in-memory traces into mTraceSpectroArray_forRewindmode while
     * showing line-by-line progress.
     */
    public class RewindModeInitProgressDlg extends AsyncTask<String, Integer, String> {
        private ProgressDialog mDlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDlg = new ProgressDialog(mContext);
            mDlg.setTitle(getString(R.string.mapsactivity_dialog_rewindmode_title));
            mDlg.setMessage(getString(R.string.mapsactivity_dialog_rewindmode_detail));
            mDlg.setIndeterminate(false);
            mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDlg.setProgress(0);
            mDlg.setCancelable(false);
            // Shows progress and maximum, such as "250 / 1000".
            mDlg.setProgressNumberFormat("%1d / %2d");
            mDlg.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.d("MapsActivity", "SpectroLogging > RewindModeInitProgressDlg Start , mSpectroCnt =  " + mSpectroCnt);

            ArrayList<ArrayList<String>> savedArrayList = new ArrayList<ArrayList<String>>();
            ArrayList<ArrayList<String>> curDataList = new ArrayList<ArrayList<String>>();
            int readcnt = 0;
            File file = new File(EagleeyeUtils.PATH_EAGLE_CACHE + "spectrolog.txt");

            Log.d("MapsActivity", "SpectroLogging > RewindModeInitProgressDlg file.exists() =  " + file.exists());

            if (file.exists()) {
                // The bar's maximum is the logged line count kept in mSpectroCnt.
                mDlg.setMax(mSpectroCnt);

                FileReader fileReader = null;
                BufferedReader bufferedReader = null;


                String strline = null;

                try {
                    fileReader = new FileReader(file);
                    bufferedReader = new BufferedReader(fileReader);

                    while (true) {

                        // While stopped, the reader polls every 100 ms instead of reading.
                        if(isOnStop){
                            Thread.sleep(100);
                        }else{
                            readcnt++;
                            // Reported before the read, so the bar shows lines already loaded.
                            publishProgress(readcnt-1);
                            strline = bufferedReader.readLine();
                            if (strline == null) {
                                break;
                            }
                            strline = strline.replaceAll("[\\[\\]]","");
                            savedArrayList.add(new ArrayList<String>(Arrays.asList(strline.split(","))));
                            // Yields 10 ms every 100 lines so the progress updates can be drawn.
                            if (readcnt % 100 == 0) {
                                Thread.sleep(10);
                            }
                        }
                        if (strline == null) {
                            break;
                        }

                    }
                } catch (EOFException eof) {

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                            fileReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("MapsActivity", "SpectroLogging > savedArrayList =  " + savedArrayList.size() );
                Log.d("MapsActivity", "SpectroLogging > savedArrayList[0] =  " + savedArrayList.get(0).get(0).toString());

                // The rewind list is the logged rows followed by the rows still in memory, so
                // indexes line up oldest first.
                for (ArrayList<String> llist : savedArrayList) {
                    curDataList.add(llist);
                }

                for (ArrayList<String> llist : mTraceSpectroArray) {
                    curDataList.add(llist);
                }
                // The old list object is emptied before the field is replaced, so any holder of it
                // sees no rows.
                mTraceSpectroArray_forRewindmode.clear();
                // ArrayList.clone is shallow: the row lists are shared, and clearing curDataList
                // afterwards does not affect the copy.
                mTraceSpectroArray_forRewindmode = (ArrayList<ArrayList<String>>) curDataList.clone();
                curDataList.clear();
                savedArrayList.clear();
                Log.d("MapsActivity", "SpectroLogging > RewindModeInit Loaded mTraceSpectroArray_forRewindmode =  " + mTraceSpectroArray_forRewindmode.size());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mDlg.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            mDlg.dismiss();
            // Starts rewind at the last marker.
            setRewindPosition (mMarkerArray.size() - 1);
        }
    }

    private class LoadeNBTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is created in a posted runnable, so asyncDialog stays null until it runs;
            // both dismiss paths check for null.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    asyncDialog = ProgressDialog.show(mContext, null, null, true, false);
                    asyncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    asyncDialog.setContentView(R.layout.progress_layout);
                    asyncDialog.setCancelable(false);
                }
            }, 0);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // No background work; the task only shows and hides the progress dialog.
            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            if (asyncDialog != null)
                asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (asyncDialog != null)
                asyncDialog.dismiss();
        }
    }

    /**
     * Builds a 501 × 100 spectrogram image centred on one trace index, then shows the matching
     * marker.
     */
    private class SpectroBitmapToImageTask2 extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                List<String> tracedata;
                int MAXPOINTS = 501;
                ArrayList<Integer> spectroDataList_forindexs = new ArrayList<Integer>(50100);
                int totalcnt = (mTraceSpectroArray_forRewindmode.size() - 1);
                Log.d("MapsActivity", "Spectro > SpectroBitmapToImageTask2 params =  " + params[0]);
                Log.d("MapsActivity", "Spectro > mTraceSpectroArray_forRewindmode.size() =  " + mTraceSpectroArray_forRewindmode.size());
                Log.d("MapsActivity", "Spectro > totalcnt =  " + totalcnt);

                // 100 lines around the requested index; lines outside the data are black
                for (int i = (params[0] + 50); i > (params[0] - 50); i--) {
                    // With params[0] = 10, rows run from index 60 down to -39; rows above the last
                    // trace or below zero are filled with opaque black so the image is always 100
                    // rows tall.
                    if (i > totalcnt) {
                        for (int l = 0; l < MAXPOINTS; l++) {
                            // Opaque black in ARGB.
                            spectroDataList_forindexs.add(0xff000000);
                        }
                    } else if (i < 0) {
                        for (int j = 0; j < MAXPOINTS; j++) {
                            spectroDataList_forindexs.add(0xff000000);
                        }
                    } else {
                        tracedata = mTraceSpectroArray_forRewindmode.get(i);
                        for (int k = 0; k < tracedata.size(); k++) {
                            // Levels are truncated to int and shifted by 200 to index mColorTable,
                            // so -200 maps to entry 0 and -90.7 maps to entry 109; a level below
                            // -200 or past the table's end throws and no image is produced.
                            int tmpval = (int) Float.parseFloat(tracedata.get(k).toString());
                            tmpval += 200;

                            spectroDataList_forindexs.add(mColorTable[tmpval]);
                        }
                    }
                }

                Log.d("MapsActivity", "Spectro > spectroDataList_forindexs size =  " + spectroDataList_forindexs.size());
                int[] data = new int[spectroDataList_forindexs.size()];

                for (int i=0; i < spectroDataList_forindexs.size(); i++) {
                    data[i] = (int) spectroDataList_forindexs.get(i);
                }
                Log.d("MapsActivity", "Spectro > data size =  " + data.length);
                // The pixel array must hold exactly 501 × 100 = 50100 values (one row per trace,
                // top row first), so every logged trace row has to carry 501 points or the bitmap
                // cannot be built.
                Bitmap bm = Bitmap.createBitmap(data, 501, 100, Bitmap.Config.ARGB_8888);

                // The bitmap is recycled right after this call, so it must not be used once
                // updateSpectro returns.
                updateSpectro(bm);
                bm.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // params[1] is the marker index passed to onPostExecute, so callers must supply two
            // values; the map still moves even if the image failed.
            return params[1];
        }

        @Override
        protected void onPostExecute(Integer index) {
            super.onPostExecute(index);
            mMap.setRewindmode_showMarkerinfo(index);
            mMap.animateCamera(mMarkerArray.get(index).getPosition());
        }
    }
}
