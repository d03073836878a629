package soltetec.viavi.com.eagleeye.ona800.History;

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
import soltetec.viavi.com.eagleeye.ona800.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;

import org.achartengine.GraphicalView;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive. Once the activity has been collected, messages are silently dropped.
     */
    static class ChpBandHandler extends Handler {
        private final WeakReference<HistoryActivity_SpectrumClearance> mActivity;

        ChpBandHandler(HistoryActivity_SpectrumClearance activity) {
            mActivity = new WeakReference<HistoryActivity_SpectrumClearance>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryActivity_SpectrumClearance activity = mActivity.get();
            if (activity != null) {
                activity.chpband_handleMessage(msg);
            }
        }
    }

    //USB
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Static, so one instance is shared by every instance of this activity.
     */
    private static PendingIntent mPermissionIntent = null;

    public static final int KEYPAD_TYPE_MARKER = 18;

    //VIEW FLIPPER INDEX
    public static final int FLIP_VIEW_MARKER = 0;
    public static final int FLIP_VIEW_KEYPAD = 1;
    public static final int FLIP_VIEW_PEAK = 2;

    public static final int MARKER_ON_CW = 0;
    public static final int MARKER_ON_MIN = 1;
    public static final int MARKER_ON_MAX = 2;

    /*Location*/
    public static int LOC_SOURCE_GOOGLEAPI = 1;
    public static int LOC_SOURCE_LOCMNG = 2;
    //Marker Function Actions
    public static final int MACTION_PEAK_SEARCH = 0;
    public static final int MACTION_NEXT_PEAK = 1;
    public static final int MACTION_NEXT_PEAK_RIGHT = 2;
    public static final int MACTION_NEXT_PEAK_LEFT = 3;
    public static final int MACTION_MIN_SEARCH = 4;
    public static final int MACTION_ALWAYS_PEAK = 5;
    private int measuremode = 0;
    private String TAG = "HistoryActivity_SC";
    private String m_strLanguage;    //language type for map
    private String mRoot = "";
    private String mPath = "";
    private String mLoadFilename = "";
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();

    /**
     * Each inner list is one row of string fields, not a parsed Trace.
     */
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();

    /**
     * Kept apart from mTraceArray, with its own marker list in mMarkerArray_Failed.
     */
    ArrayList<Trace> mTraceArray_Failed = new ArrayList<Trace>();
    private ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<MarkerOptions>();

    private int nLoadCount = 0;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private CharSequence mDrawerTitle;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    private MarkerOptions mAzimuthMarker;
    private MarkerOptions mCellSiteMarker;
    private MarkerOptions mMarker;
    private IMap mMap;
    private String mScale = "10";
    private String mRefLevel = "0";
    private String conType = "wifi";
    private boolean isMaptypeOn = false;
    private int mSpectrumGraphTheme = 0;    //Graph UI

    private int screen_width;
    private int screen_height;

    //Trace UI
    TextView tv_title;
    TextView tv_tb_title;//top
    TextView tv_specctrl_marker_slidetext;
    //Variables
    private ViewFlipper mapviewFlipper;
    private RelativeLayout mMainCurveLayout;
    private RelativeLayout mbottomCurveLayout;
    private LinearLayout mbottomInfoLayout;
    private RelativeLayout rl_chp_bar;
    private RelativeLayout rl_chp_bar_parent;
    private RelativeLayout rl_spectrumhold;
    private RelativeLayout rl_spec;
    private RelativeLayout rl_map_mapview;
    private RelativeLayout rl_map_minispec_control;
    private RelativeLayout rl_map_minispec_spectrogram;
    private RelativeLayout rl_map_spectrumhold;
    private RelativeLayout rl_map_minispec_specview;
    RelativeLayout rl_mapcontrol;
    public Typeface robo_bold;
    public Typeface robo_medium;
    public Typeface robo_light;
    public Typeface robo_regular;
    ImageView iv_marker_exit;
    private ViewFlipper markerTabFlipper;
    ImageView iv_history_back;
    private RelativeLayout rl_his_fabmenu;
    private FloatingActionButton fab6_filter;
    private FloatingActionButton fab7_cellsite;
    private FloatingActionButton fab8_colorcode;
    private FloatingActionButton fab9_spectrumNet;
    FloatingActionsMenu fab_menu;
    /**
     * The activity itself, kept final so the anonymous receiver and handlers can reach it.
     */
    final Context mContext = this;
    private ImageView iv_minispec_fold;
    private ImageView iv_minispec_full;

    /**
     * mMapType takes one of these two values and defaults to 0 (Google Maps). gMapVIew and
     * oMapVIew hold the view for the matching type.
     */
    private final int MAPTYPE_GOOGLEMAP = 0;
    private final int MAPTYPE_OSM = 1;
    private int mMapType = 0;
    private MapView gMapVIew = null;
    private org.osmdroid.views.MapView oMapVIew = null;
    private RelativeLayout rl_specview_graph;
    //for gps location data
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private int zoomCnt = 0;
    private ViewFlipper btmFlipper;
    private ColorBar cb;
    private ImageView iv_minispec_refresh;
    private ImageView iv_minispec_setting;

    private ArrayList<Integer> spectroDataList;        //spectrogram

    private int mMainViewType = 0;    //view mode for spectrum analyzer
    private String mOffMapRoot = EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;
    public int mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
    private boolean isMinispectrumFolded = false;
    private boolean isFullSpec = false;
    private int mMeasureMode = 0;
    private double mMeasureBW = 0;
    private int m_nTrackingPos = 250;
    /**
     * Signal thresholds are kept as numeric strings. The defaults keep poor (-130) below excellent
     * (-70), with the limit (-50) above both.
     */
    private String mPoor = "-130";
    private String mExcellent = "-70";
    private String mLimit = "-50";
    private String strMeasureBW = "10";

    /**
     * Frequencies are held as decimal strings. Start, stop and center all default to 1000000000.0,
     * and the span to 10000000.0 (one hundredth of the center). Callers must parse them before
     * doing arithmetic.
     */
    private String mStartFreq = "1000000000.0";
    private String mStopFreq = "1000000000.0";
    private String mCenterFreq = "1000000000.0";
    private String mSpan = "10000000.0";

    private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);

    /**
     * Integer copy of the power limit. Its default of -50 matches the mLimit string.
     */
    private boolean isPowerLimit_line_current = true;
    private int mPowerLimit_current = -50;

    private String mOperationMode = "";

    private int m_nMarkerNo = 0;
    private int m_nMarkerPos = 0;

    /**
     * Fixed spectrogram grid: 501 columns by 100 rows.
     */
    private final int spectroWCont = 501;
    private final int spectroHCont = 100;

    //for MAP
    private LatLng mFirstCoordinate = null;
    private LatLng mSelectedCoordinate = null;
    private int m_nTotalCount = 0;
    private int m_nFailedCount = 0;
    private String m_strSelectedFilename = "";

    /**
     * Boxed Boolean, so unboxing it in a condition throws NullPointerException if it is ever set
     * to null.
     */
    private Boolean m_bFilterAllowed = false;
    private boolean isFilteredResult = false;


    private String rpt_address = "";
    private String rpt_location = "";
    private String rpt_imagePath = "";
    private String rpt_remark = "";

    /**
     * Tab labels in display order: index 0 is Hunting, index 1 is Clearing.
     */
    private String[] strTabs = {"Hunting", "Clearing"};


    private Menu mMenu = null;
    RelativeLayout rl_actionbar;
    ActionBar actionBar;
    private TextView tv_maxdata;
    private TextView tv_total_count;
    private TextView tv_total_count_v;
    private TextView tv_failed_count;
    private TextView tv_failed_count_v;

    Toolbar toolbar;
    private GraphicalView mView;
    private ChartService_history mService;
    View mCustomView;
    private RelativeLayout rl_history_rootview;
    private boolean mCW_graph = true;
    private int m_nChartIndex = 0;

    //marker
    String STR_MARKER_SET;
    String TRACE_CW;
    ImageView iv_peak_always;
    RelativeLayout rl_peak_ActiveM;
    RelativeLayout rl_marker_popup;

    TextView tv_peak_activeM;
    TextView tv_peak_activeM_t;
    TextView tv_peak_ap;

    TextView tv_peak_np;
    TextView tv_peak_npl;
    TextView tv_peak_npr;
    TextView tv_peak_ms;//min search
    TextView tv_peak_ps;
    /**
     * All per-marker arrays here and below are sized 6, one slot per marker index 0..5. They must
     * keep the same length, since they are indexed together.
     */
    RelativeLayout[] rl_marker_m = new RelativeLayout[6];

    TextView[] tv_marker_m = new TextView[6];
    TextView[] tv_marker_m_t = new TextView[6];

    TextView tv_marker_tabm_title_m;
    TextView tv_marker_tabm_title_p;
    TextView tv_marker_tabm_stop;
    TextView tv_marker_tabm_start;
    TextView tv_marker_tabm_center;

    RelativeLayout rl_marker_tabm_title_m;
    RelativeLayout rl_marker_tabm_title_p;
    RelativeLayout rl_marker_tabm_stop;
    RelativeLayout rl_marker_tabm_start;
    RelativeLayout rl_marker_tabm_center;
    //for marker popup
    TextView tv_marker_popup_cw;
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;
    ImageView iv_marker_popup_cw;

    //tabp
    TextView tv_marker_tabp_title_m;
    TextView tv_marker_tabp_title_p;
    TextView tv_marker_tabp_ms;
    RelativeLayout rl_marker_tabp_title_m;
    RelativeLayout rl_marker_tabp_title_p;
    RelativeLayout rl_peak_ps;
    RelativeLayout rl_peak_npl;
    RelativeLayout rl_peak_np;
    RelativeLayout rl_peak_npr;
    RelativeLayout rl_peak_ap;
    RelativeLayout rl_peak_ms;
    TextView tv_peak_title;


    //specctr
    RelativeLayout rl_specctr_btm_info;
    private TextView tv_chartFrequency;
    private TextView tv_markerFrequency;
    TextView tv_specCtr_title;

    RelativeLayout rl_specctr_marker_tabp_left;
    RelativeLayout rl_specctr_marker_tabp_peak;
    RelativeLayout rl_specctr_marker_tabp_right;

    ImageView iv_keypad_exit;
    RelativeLayout rl_keypad_title;
    TextView tv_keypad_title;
    TextView tv_keypad_value;
    TextView tv_keypad_unit;
    ImageView iv_keypad_dot;
    ImageView iv_keypad_del;
    ImageView iv_keypad_enter;
    ImageView iv_keypad_mhz;
    ImageView iv_keypad_khz;
    ImageView iv_keypad_hz;
    ImageView iv_keypad_ghz;
    ImageView iv_keypad_minus;
    ImageView iv_peak_exit;
    /**
     * Index equals the digit on the key, 0..9.
     */
    ImageView iv_keypad[] = new ImageView[10];    //num key 0~9
    RelativeLayout rl_marker_title;
    TextView tv_marker_title;

    private RelativeLayout rl_bottom_marker_control;

    RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];
    TextView[] tv_specCtl_info_marker = new TextView[6]			;
    //for marker control
    public int activeMarkerCnt = 0;
    public int activeMarkerNo = 0;
    public int priv_marker = 0;
    public int up_marker = 0;
    public int down_marker = 0;
    public int selectedMarker = 0;    //touch select
    public boolean isselectedMarker = false;
    /**
     * Parallel per-marker state, indexed by the same marker number 0..5 as the view arrays above.
     */
    public boolean[] isMarkerEnable = new boolean[6];
    public boolean[] isMarkerActive = new boolean[6];
    public boolean[] isMarkerAlwaysPeak = new boolean[6];
    public int[] isMarkerPosition = new int[6];
    public int[] isMarkerOnGraph = new int[6];
    //keypad
    public int keypayCallViewno = 2;
    public int keypayType = 0;
    public String keypadTitle = "";            //keypad title text
    public boolean keypayisFirstShow = true;    //keypad first display
    public boolean isEnterPressed = false;
    //for marker position calc
    Trace tracedata_forMarker = null;
    int m_PeakPosition = 0;
    int m_CurrentIndex = 0;
    private boolean m_bTraceEnabled = false;

    ArrayList<CellSiteData> mCellSiteArray = new ArrayList<CellSiteData>();
    private ArrayList<MarkerOptions> mCellSiteMarkerArray = new ArrayList<MarkerOptions>();
    private ArrayList<MarkerOptions> mAzimuthMarkerArray = new ArrayList<MarkerOptions>();
    private boolean m_beNBInfoLoaded = false;
    BitmapDrawable bd_map_cellsite = null;
    Bitmap bm_cellsite = null;

    BitmapDrawable bd_map_eNBsector = null;
    Bitmap bm_eNB = null;

    // Refreshes the marker info text and redraws the chart
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateMarkerInfoTxt();
            mService.refreshChart(true);
        }
    };

    // what 0 hides the cell site markers on the map, what 1 shows them
    Handler mHandler_displayeNB = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Hide path: markers are hidden first, then redrawn through
                // displayCellsiteMarker(true), and the loaded flag is cleared.
                case 0:
                    try {
                        Log.d(TAG, "cellsite data size = " + mCellSiteArray.size());
                        if (mCellSiteArray.size() > 0) {
                            mMap.hideCellSiteMarker();
                            m_beNBInfoLoaded = false;
                            displayCellsiteMarker(true);
                        } else {
                            m_beNBInfoLoaded = false;
                        }
                    } catch (Exception e) {
                        // errors while updating the map are ignored
                    }
                    break;
                // Show path, the mirror of case 0: the flag is set only when there is at least one
                // cell site.
                case 1:
                    try {
                        if (mCellSiteArray.size() > 0) {
                            mMap.showCellSiteMarker();
                            m_beNBInfoLoaded = true;
                            displayCellsiteMarker(false);
                        } else {
                            m_beNBInfoLoaded = false;
                        }
                    } catch (Exception e) {
                        // errors while updating the map are ignored
                    }
                    break;
            }
        }
    };

    EditText et_color_excellent;
    EditText et_color_poor;

    //Custom color setting
    private String mCustom_Poor = "-130";
    private String mCustom_Excellent = "-70";
    TextView tv_custom_poor;
    TextView tv_custom_excellent;
    EditText et_popup_color_poor;
    EditText et_popup_color_excellent;
    RelativeLayout rl_history_colorcode;
    private RelativeLayout rl_history_count;
    RelativeLayout rl_history_titleback;
    TextView tv_color_poor;
    TextView tv_color_excellent;

    UsbManager mUsbManager;
    SoundEffect mSound;

    // Shows USB attach/detach and asks for permission on attached devices
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE ATTACHED");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE DETACHED");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * One entry of the history file list. The mode is not set by the constructor and stays null
     * until setMode is called.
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

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public FileItem(String name, String date) {
            this.name = name;
            this.date = date;
        }

    }

}
