package soltetec.viavi.com.eagleeye.legacy.History;

import android.app.ActionBar;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;

import org.achartengine.GraphicalView;

/**
 * History screen for spectrum clearance results, and the click listener for markers on the Google
 * map.
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {
    /**
     * Static, so one permission intent is shared by every instance; the USB receiver passes it to
     * requestPermission, and the result is delivered through it.
     */
    private static PendingIntent mPermissionIntent;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private GraphicalView mView;                            // chart view for graph display
    private ColorBar cb;
    BitmapDrawable bd_map_cellsite = null;
    Bitmap bm_cellsite = null;
    BitmapDrawable bd_map_eNBsector = null;
    Bitmap bm_eNB = null;

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity in memory.
     */
    static class ChpBandHandler extends Handler {
        private final WeakReference<HistoryActivity_SpectrumClearance> mActivity;

        ChpBandHandler(HistoryActivity_SpectrumClearance activity) {
            mActivity = new WeakReference<HistoryActivity_SpectrumClearance>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryActivity_SpectrumClearance activity = mActivity.get();
            // The activity may already have been collected; the message is then dropped.
            if (activity != null) {
                activity.chpband_handleMessage(msg);
            }
        }
    }

    private String TAG = "HistoryActivity_SC";

    private ChartService_history mService;

    private String mRoot = "";
    private String mPath = "";
    private String mLoadFilename = "";

    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();

	/**
	 * One list of strings per clearance trace, kept apart from mTraceArray, which holds Trace
	 * objects.
	 */
	private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();
	ArrayList<Trace> mTraceArray_Failed = new ArrayList<Trace>();
	private ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<MarkerOptions>();
	private int measuremode = 0;//0:hunting, 1:clearing

    String STR_MARKER_SET ;
    String TRACE_CW ;

    /**
     * Name and date are set at construction; mode stays null until setMode is called.
     */
    private class FileItem {
        private String name;
        private String date;
        private String mode;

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
        public String getMode() { return mode; }
        public void setMode(String mode) { this.mode = mode; }

        public FileItem(String name, String date) {
            this.name = name;
            this.date = date;
        }
    }

    private String m_strLanguage;
    /*-----------------------------------------------------------------------*/
    /*Action bar, drawer and title*/
    ActionBar actionBar;
    Toolbar toolbar;
    RelativeLayout rl_actionbar;
    RelativeLayout rl_history_titleback;
    ImageView iv_history_back;
    TextView tv_tb_title, tv_title;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    /*Fonts*/
    public Typeface robo_bold;
    public Typeface robo_light;
    public Typeface robo_medium;
    public Typeface robo_regular;

    private RelativeLayout rl_spec;
    private RelativeLayout rl_spectrumhold, rl_specview_graph;
	private RelativeLayout rl_map_spectrumhold;

    private RelativeLayout rl_chp_bar, rl_chp_bar_parent;

    private RelativeLayout rl_his_fabmenu;
    FloatingActionsMenu fab_menu;
    private FloatingActionButton fab6_filter;
    private FloatingActionButton fab7_cellsite;
    private FloatingActionButton fab8_colorcode;
    private FloatingActionButton fab9_spectrumNet;

    /*Sound Effect*/
    SoundEffect mSound;

    private IMap mMap;
    private MarkerOptions mMarker;
    private MarkerOptions mAzimuthMarker;
    private MarkerOptions mCellSiteMarker;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;

    private ViewFlipper mapviewFlipper;
    private ViewFlipper markerTabFlipper;

    /*Keypad Value Display Start*/
    ImageView iv_keypad_del, iv_keypad_dot,iv_keypad_enter, iv_keypad_exit;
    ImageView iv_keypad_ghz, iv_keypad_mhz, iv_keypad_khz, iv_keypad_hz, iv_keypad_minus;
    RelativeLayout rl_keypad_title;
    TextView tv_keypad_title, tv_keypad_value, tv_keypad_unit;
    /*Keypad Value Display End*/

    /*Color Code Control Start*/
    private ImageView iv_minispec_fold;
    private ImageView iv_minispec_setting, iv_minispec_refresh, iv_minispec_full;

    private RelativeLayout rl_map_minispec_specview,rl_map_minispec_spectrogram;
    private int screen_width, screen_height;
    TextView tv_color_excellent, tv_color_poor;
    TextView tv_custom_excellent, tv_custom_poor;
    EditText et_popup_color_excellent;
    EditText et_popup_color_poor;
    /*Color Code Control End*/

    /*Filter Dlg Popup Control Start*/
    /* Marker popup */
    RelativeLayout rl_marker_popup;
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;
    RelativeLayout rl_marker_title;
    TextView tv_marker_title;
    ImageView iv_marker_exit;
    ImageView iv_marker_popup_cw;
    TextView tv_marker_popup_cw;

    /* Tab Marker */
    RelativeLayout rl_marker_tabm_start, rl_marker_tabm_stop, rl_marker_tabm_center,
                    rl_marker_tabm_title_m, rl_marker_tabm_title_p;
    TextView tv_marker_tabm_start, tv_marker_tabm_stop, tv_marker_tabm_center, tv_marker_tabm_title_m, tv_marker_tabm_title_p;

    /* Tab Peak */
    RelativeLayout rl_peak_np, rl_peak_ps,rl_peak_npl, rl_peak_npr, rl_peak_ap,rl_peak_ms,rl_peak_ActiveM;
    RelativeLayout rl_marker_tabp_title_m, rl_marker_tabp_title_p;
    TextView tv_peak_np, tv_peak_ps,tv_peak_npl, tv_peak_npr, tv_peak_ap,tv_peak_ms, tv_peak_activeM, tv_peak_activeM_t;
    TextView tv_peak_title;
    ImageView iv_peak_always, iv_peak_exit;
    TextView tv_marker_tabp_ms,  tv_marker_tabp_title_m, tv_marker_tabp_title_p;

    /*Popup Panel for keyboard handling*/
    public static final int FLIP_VIEW_MARKER = 0;
    public static final int FLIP_VIEW_KEYPAD = 1;
    public static final int FLIP_VIEW_PEAK = 2;
    public static final int KEYPAD_TYPE_MARKER = 18;

    /*peak action mode*/
    public static final int MACTION_PEAK_SEARCH = 0;
    public static final int MACTION_NEXT_PEAK = 1;
    public static final int MACTION_NEXT_PEAK_RIGHT = 2;
    public static final int MACTION_NEXT_PEAK_LEFT = 3;
    public static final int MACTION_MIN_SEARCH = 4;
    public static final int MACTION_ALWAYS_PEAK = 5;

    private final int MAPTYPE_GOOGLEMAP = 0;
    private final int MAPTYPE_OSM =1;
    private int mMapType = MAPTYPE_GOOGLEMAP;
    private MapView gMapVIew = null;
    private org.osmdroid.views.MapView oMapVIew = null;
    private int zoomCnt = 0;

    private int mMainViewType = FLIP_VIEW_MARKER;

    private String mOffMapRoot = EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;

    public static int LOC_SOURCE_GOOGLEAPI = 1;
    public static int LOC_SOURCE_LOCMNG = 2;
    public int mGPSLocationSource = LOC_SOURCE_GOOGLEAPI; // 1:google api, 2:loc manager

    // for show frequency setting info
    private ViewFlipper btmFlipper;

    private LinearLayout mbottomInfoLayout;
    private RelativeLayout mbottomCurveLayout;
    private RelativeLayout mMainCurveLayout;
    private TextView tv_markerFrequency;
    private TextView tv_chartFrequency;
    private RelativeLayout rl_bottom_marker_control;
    private RelativeLayout rl_map_mapview;
    private RelativeLayout rl_map_minispec_control;

    // minispectrum fold / full screen state
    private boolean isMinispectrumFolded = false;
    private boolean isFullSpec = false;

    // SettingDlg default
    private int mMeasureMode = 0;
    private double mMeasureBW = 0;
    /**
     * 250 is the middle index of a 501-point trace (0..500), matching spectroWCont.
     */
    private int m_nTrackingPos = 250;
    /**
     * Poor and excellent thresholds are kept as decimal strings and parsed where they are used.
     */
    private String mPoor = "-130";
    private String mExcellent = "-70";
    /**
     * Keep this in step with mPowerLimit_current, which holds the same -50 as an int.
     */
    private String mLimit = "-50"; // power limit for the CHP bar
    private String strMeasureBW = "10";
    /**
     * Frequencies are stored as strings. Start, stop and centre all default to 1000000000.0 (1
     * GHz), and the span defaults to 10000000.0 (10 MHz).
     */
    private String mStartFreq = "1000000000.0";
    private String mStopFreq = "1000000000.0";
    private String mCenterFreq = "1000000000.0";
    private String mSpan = "10000000.0";

    /*CHP bar*/
    private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);
    private boolean isPowerLimit_line_current = true;
    private int mPowerLimit_current = -50;
    private String mOperationMode = "";
    private int m_nMarkerNo = 0;
    private int m_nMarkerPos = 0;

    // spectrogram size
    private final int spectroWCont = 501;
    private final int spectroHCont = 100;
    private ArrayList<Integer> spectroDataList;

    private LatLng mFirstCoordinate = null;
    private LatLng mSelectedCoordinate = null;

    private TextView tv_total_count, tv_failed_count;
    private TextView tv_total_count_v, tv_failed_count_v, tv_maxdata;
    private RelativeLayout rl_history_count;
    private RelativeLayout rl_history_rootview;

    private int m_nTotalCount = 0;
    private int m_nFailedCount = 0;

    public static final int MARKER_ON_CW=0;
    public static final int MARKER_ON_MIN=1;
    public static final int MARKER_ON_MAX=2;

    RelativeLayout rl_specctr_marker_tabp_left, rl_specctr_marker_tabp_peak, rl_specctr_marker_tabp_right;
    RelativeLayout rl_specctr_btm_info;
    TextView tv_specCtr_title;

    private String m_strSelectedFilename = "";
    private Boolean m_bFilterAllowed = false;

    private boolean isFilteredResult = false;
    private String rpt_address="", rpt_location="", rpt_imagePath="", rpt_remark="";

    /**
     * Index order matches measuremode: 0 is Hunting, 1 is Clearing.
     */
    private String[] strTabs = {"Hunting", "Clearing"};

    RelativeLayout rl_history_colorcode;

    RelativeLayout rl_mapcontrol;
    private Menu mMenu = null;
    ImageView[] iv_keypad = new ImageView[10];

    // for advanced peak marker
    private boolean mCW_graph = true;
    private int m_nChartIndex = 0;

    EditText et_color_excellent;
    EditText et_color_poor;

    /**
     * Six markers. Every per-marker array here and below is sized 6 and indexed 0..5, so all of
     * them must change together.
     */
    RelativeLayout[] rl_marker_m = new RelativeLayout[6];
    TextView[] tv_marker_m  = new TextView[6];
    TextView[] tv_marker_m_t = new TextView[6];
    RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];
    TextView[] tv_specCtl_info_marker = new TextView[6];

    public int activeMarkerCnt = 0;//accepted markers' count in screen
    public int activeMarkerNo = 0;
    public int priv_marker = 0;
    public int up_marker = 0;
    public int down_marker = 0;
    public int selectedMarker = 0; //moving peak marker by Keypad
    public boolean isselectedMarker = false; //moving peak marker by Keypad
    /**
     * Java starts these arrays as false or 0, so no marker is enabled, active or positioned until
     * set.
     */
    public boolean[] isMarkerEnable = new boolean[6];
    public boolean[] isMarkerActive = new boolean[6];//marker active state
    public boolean[] isMarkerAlwaysPeak = new boolean[6];//peak state of marker
    public int[] isMarkerPosition = new int[6];//marker position
    public int[] isMarkerOnGraph = new int[6];
    public int keypayCallViewno = 2;
    public int keypayType = 0;
    public String keypadTitle = "";
    public boolean keypayisFirstShow = true;
    public boolean isEnterPressed = false;
    Trace tracedata_forMarker  = null;
    int m_PeakPosition = 0;
    int m_CurrentIndex = 0;

    private boolean m_bTraceEnabled = false;

    View mCustomView;
    ArrayList<CellSiteData> mCellSiteArray = new ArrayList<CellSiteData>();
    private ArrayList<MarkerOptions> mCellSiteMarkerArray = new ArrayList<MarkerOptions>();
    private ArrayList<MarkerOptions> mAzimuthMarkerArray = new ArrayList<MarkerOptions>();

    private boolean m_beNBInfoLoaded = false;

    /**
     * Custom colour thresholds start with the same values as mPoor and mExcellent.
     */
    private String mCustom_Poor = "-130";
    private String mCustom_Excellent = "-70";

    UsbManager mUsbManager;

    /**
     * On attach it shows a toast and asks permission for the device; on detach it only shows a
     * toast. mContext is read when a broadcast arrives, so declaring it further down does not
     * matter.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {

                Log.d(TAG, "USB DEVICE ATTACHED");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // check permission to access this device
                mUsbManager.requestPermission(device, mPermissionIntent);

            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {

                Log.d(TAG, "USB DEVICE DETACHED");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
            }
        }
    };

    TextView tv_specctrl_marker_slidetext;
    /**
     * Alias of the activity, used from inner classes such as the USB receiver.
     */
    final Context mContext = this;
    private int nLoadCount = 0;

    private String mScale = "10";
    private String mRefLevel = "0";

    /**
     * Bound to the looper of the thread that builds the activity. Any message, whatever its what
     * value, refreshes the marker text and redraws the chart, so mService must be set before
     * anything is posted here.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            updateMarkerInfoTxt();
            mService.refreshChart(true);
        }
    };

    private String conType = "wifi";
    private boolean isMaptypeOn = false;
    private int mSpectrumGraphTheme = 0;
    /**
     * Runs on the main looper, so the map can be changed from messages sent by other threads. what
     * 0 hides the cell-site markers and what 1 shows them.
     */
    Handler mHandler_displayeNB = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg){
            try {
                switch (msg.what) {
                    case 0: {
                        Log.d(TAG,"cellsite data size = "+mCellSiteArray.size());
                        // With no cell-site data the map is left as it is and the loaded flag is
                        // only cleared.
                        if (mCellSiteArray.size() > 0) {
                            mMap.hideCellSiteMarker();
                            // The flag is cleared before redrawing, so it reads false for the
                            // whole time the markers are hidden.
                            m_beNBInfoLoaded = false;
                            displayCellsiteMarker(true);
                        } else {
                            m_beNBInfoLoaded = false;
                        }
                    }
                    break;
                    case 1: {
                        if (mCellSiteArray.size() > 0) {
                            mMap.showCellSiteMarker();
                            // The flag is set before displayCellsiteMarker(false), so it already
                            // reads true while the markers are drawn.
                            m_beNBInfoLoaded = true;
                            displayCellsiteMarker(false);
                        } else {
                            m_beNBInfoLoaded = false;
                        }
                    }
                    default:
                        break;
                }
            }catch(Exception e){
                // errors while showing cell-site markers are ignored
            }
        }
    };
}
