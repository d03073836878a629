/*
 * Replays saved measurement history files on a map and a spectrum chart. onCreate lists the .xml
 * files in the save folder, newest first, in a drawer. Picking one runs refreshHistory, which
 * parses the file with HistoryParser, copies its settings into string fields, and places one
 * coloured circle marker per trace through the IMap wrapper (Google or osmdroid). A trace whose
 * maximum is above the power limit also gets a circle and counts as failed; in "Clearing" mode the
 * chart held by ChartService_history is set up as well. Tapping a map marker reaches the rewind
 * callback registered in onResume, which loads that trace into the chart and sets m_nChartIndex,
 * which getRssi and updateMarkerInfoTxt read. Up to six spectrum markers share parallel arrays
 * indexed 0–5 and chart positions 0–500, and the peak search, arrow, keypad and floating buttons
 * all move the active one.
 */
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
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.maps.SupportMapFragment;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup.OnSwipeTouchListener;
import soltetec.viavi.com.eagleeye.legacy.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.legacy.Maps.ISetZoomLevelListener;
import soltetec.viavi.com.eagleeye.legacy.Maps.OsmMapView;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MenuItem;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Set;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.legacy.report.CreateReportActivity;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.view.MotionEvent;
import com.google.android.gms.maps.model.Marker;
import java.util.Objects;
import soltetec.viavi.com.eagleeye.legacy.Maps.IRewindmodeCallback;
import android.graphics.Point;
import android.view.Display;
import android.util.DisplayMetrics;
import java.util.List;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {
    /**
     * Created in onResume only when the "ConType" preference is "usb"; the receiver passes it to
     * requestPermission when a device is attached.
     */
    private static PendingIntent mPermissionIntent;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private GraphicalView mView;                            // chart view for graph display
    /**
     * Assigned from the layout and hidden at once; this class only calls getColorCode on it to
     * turn a level into a colour for markers.
     */
    private ColorBar cb;
    /**
     * Icons decoded once in onCreate; bm_cellsite replaces the cell-site marker icon for the
     * Google location source, and bm_eNB is handed to addAzimuthMarker for every sector marker.
     */
    BitmapDrawable bd_map_cellsite = null;
    Bitmap bm_cellsite = null;
    BitmapDrawable bd_map_eNBsector = null;
    Bitmap bm_eNB = null;

    /**
     * Handler given to the chart service in spectrumGraphInit. It holds the activity through a
     * weak reference, so a queued message does not keep a finished activity reachable; once the
     * activity is collected, messages are dropped.
     */
    static class ChpBandHandler extends Handler {
        private final WeakReference<HistoryActivity_SpectrumClearance> mActivity;

        ChpBandHandler(HistoryActivity_SpectrumClearance activity) {
            mActivity = new WeakReference<HistoryActivity_SpectrumClearance>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null after the activity is collected, and the null check below then
            // skips the message.
            HistoryActivity_SpectrumClearance activity = mActivity.get();
            if (activity != null) {
                activity.chpband_handleMessage(msg);
            }
        }
    }

    private String TAG = "HistoryActivity_SC";

    /**
     * Created in spectrumGraphInit, which onCreate calls before any listener or refresh can use
     * it; nearly every chart action goes through this object.
     */
    private ChartService_history mService;

    /**
     * Set to the save folder in onCreate; every parse builds its path as mRoot + "/" + file name.
     */
    private String mRoot = "";
    /**
     * Written by getFileList and read by getAbsolutePath to resolve "..".
     */
    private String mPath = "";
    /**
     * Full path of the setup file last chosen in loadSpectrumNetConfig.
     */
    private String mLoadFilename = "";

    /**
     * Traces of the last parsed file in file order. In unfiltered mode field 4 of each map
     * marker's snippet is an index into this list.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    /**
     * Rows shown in the drawer; selectItem uses the clicked row position as an index into this
     * list.
     */
    ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();
    /**
     * Marker options returned by addMarker in unfiltered refreshes, in trace order;
     * setHistoryPosition reads their snippets.
     */
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();

	/**
	 * One copy of each plotted trace's data strings, appended in the same order as markers are
	 * added. In filtered mode only failed traces are added, so indices match mTraceArray_Failed
	 * rather than mTraceArray.
	 */
	private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();
	/**
	 * Filled only by refreshHistory_onlyFailed with traces whose maximum exceeds
	 * mPowerLimit_current.
	 */
	ArrayList<Trace> mTraceArray_Failed = new ArrayList<Trace>();
	/**
	 * Markers added in filtered mode, in the same order as mTraceArray_Failed.
	 */
	private ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<MarkerOptions>();
	/**
	 * Overwritten with the parser's measure mode on each refresh and written into field 1 of every
	 * marker snippet.
	 */
	private int measuremode = 0;//0:hunting, 1:clearing

    /**
     * Keypad title text loaded in spectrumGraphInit and passed by showMarkerKeypad.
     */
    String STR_MARKER_SET ;
    /**
     * Label written under a marker tab when the marker follows the current trace (graph type 0).
     */
    String TRACE_CW ;

    /**
     * Row data for the history drawer and the setup-file dialog: a file name and its last-modified
     * time already formatted as text. The mode field is not set by the constructor.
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

        /**
         * Only name and date are set; mode stays null until setMode is called.
         */
        public FileItem(String name, String date) {
            this.name = name;
            this.date = date;
        }
    }

    /**
     * Locale language read in onCreate; "zh" forces the osmdroid map and the location-manager
     * source.
     */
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

    /**
     * rl_chp_bar is the band drawn over the chart; setChpBarWidth sizes and places it and
     * chpband_handleMessage colours it.
     */
    private RelativeLayout rl_chp_bar, rl_chp_bar_parent;

    private RelativeLayout rl_his_fabmenu;
    FloatingActionsMenu fab_menu;
    private FloatingActionButton fab6_filter;
    private FloatingActionButton fab7_cellsite;
    private FloatingActionButton fab8_colorcode;
    private FloatingActionButton fab9_spectrumNet;

    /*Sound Effect*/
    SoundEffect mSound;

    /**
     * Map wrapper chosen in onCreate from mMapType; every map call in this class goes through it,
     * so the rest of the code does not depend on which map is shown.
     */
    private IMap mMap;
    /**
     * Holds the last value returned by addMarker; the lists below keep all of them.
     */
    private MarkerOptions mMarker;
    private MarkerOptions mAzimuthMarker;
    private MarkerOptions mCellSiteMarker;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Child 0 holds the Google map fragment and child 1 the osmdroid view, matching mMapType 0 and
     * 1.
     */
    private ViewFlipper mapviewFlipper;
    /**
     * Child 0 is the marker tab (start, center, stop) and child 1 the peak tab.
     */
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
    /**
     * KEYPAD_TYPE_MARKER has the same value as the literal 18 that showKeypad and the Enter
     * handler test for marker frequency entry.
     */
    public static final int FLIP_VIEW_KEYPAD = 1;
    public static final int FLIP_VIEW_PEAK = 2;
    public static final int KEYPAD_TYPE_MARKER = 18;

    /*peak action mode*/
    public static final int MACTION_PEAK_SEARCH = 0;
    /**
     * Values 0 to 4 match the type codes handled by peakSearch; 5 is what the code passes when
     * always-peak is on.
     */
    public static final int MACTION_NEXT_PEAK = 1;
    public static final int MACTION_NEXT_PEAK_RIGHT = 2;
    public static final int MACTION_NEXT_PEAK_LEFT = 3;
    public static final int MACTION_MIN_SEARCH = 4;
    public static final int MACTION_ALWAYS_PEAK = 5;

    /**
     * The "maptype" preference is parsed into mMapType and compared with these values (0 Google, 1
     * osmdroid).
     */
    private final int MAPTYPE_GOOGLEMAP = 0;
    private final int MAPTYPE_OSM =1;
    private int mMapType = MAPTYPE_GOOGLEMAP;
    private MapView gMapVIew = null;
    /**
     * Set in onCreate only when mMapType is 1; loadingOSMmaps and selectMapFile use it, so they
     * must run after it is assigned.
     */
    private org.osmdroid.views.MapView oMapVIew = null;
    private int zoomCnt = 0;

    /**
     * 1 while the map is the large view with the spectrum in the small pane, 0 while the spectrum
     * is large. It starts at 0 and the changeMainView call at the end of onCreate flips it to 1.
     */
    private int mMainViewType = FLIP_VIEW_MARKER;

    /**
     * Folder scanned for .sqlite offline map archives by loadingOSMmaps.
     */
    private String mOffMapRoot = EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;

    public static int LOC_SOURCE_GOOGLEAPI = 1;
    public static int LOC_SOURCE_LOCMNG = 2;
    /**
     * Besides the map type, the source decides whether marker icons are set from bitmaps: only
     * LOC_SOURCE_GOOGLEAPI calls icon() on the options.
     */
    public int mGPSLocationSource = LOC_SOURCE_GOOGLEAPI; // 1:google api, 2:loc manager

    // for show frequency setting info
    private ViewFlipper btmFlipper;

    /**
     * btmFlipper children: 0 marker control, 1 numeric keypad (showKeypad), 2 peak panel (marker
     * title and peak button).
     */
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
    /**
     * Passed to setmMeasureMode so the chart knows whether it is drawn full size.
     */
    private boolean isFullSpec = false;

    // SettingDlg default
    private int mMeasureMode = 0;
    /**
     * Frequencies and levels are kept as strings and parsed with Double or Float at each use;
     * refreshHistory replaces them from the file, and mCenterFreq and mSpan end up holding the
     * last trace's values.
     */
    private double mMeasureBW = 0;
    /**
     * 250 is the chart center index. This field is not reassigned in this class, so the tracking
     * branches in changeMainView and setChpBarWidth that test for another value do not run.
     */
    private int m_nTrackingPos = 250;
    /**
     * The strings "-500.0" and "500.0" in these two fields mean unset to getColor_clearance;
     * String.valueOf of a float gives exactly that form.
     */
    private String mPoor = "-130";
    private String mExcellent = "-70";
    private String mLimit = "-50"; // power limit for the CHP bar
    private String strMeasureBW = "10";
    private String mStartFreq = "1000000000.0";
    private String mStopFreq = "1000000000.0";
    private String mCenterFreq = "1000000000.0";
    private String mSpan = "10000000.0";

    /*CHP bar*/
    private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);
    private boolean isPowerLimit_line_current = true;
    /**
     * A trace whose maximum is strictly above this value counts as failed and gets a circle;
     * selectItem sets -50 before each load and the parsed limit then replaces it.
     */
    private int mPowerLimit_current = -50;
    /**
     * "Hunting" or "Clearing" from the parsed file; it selects which panels, buttons and counts
     * are shown.
     */
    private String mOperationMode = "";
    /**
     * Marker number and chart position restored from the file; refreshHistory takes the last
     * trace's values.
     */
    private int m_nMarkerNo = 0;
    private int m_nMarkerPos = 0;

    // spectrogram size
    private final int spectroWCont = 501;
    /**
     * 501 × 100 = 50100, the pixel count getEmptySpectro fills.
     */
    private final int spectroHCont = 100;
    private ArrayList<Integer> spectroDataList;

    /**
     * First trace of the loaded file; the report button and changeMainView move the camera here.
     */
    private LatLng mFirstCoordinate = null;
    /**
     * Location of the trace last opened from the map; changeMainView prefers it over
     * mFirstCoordinate.
     */
    private LatLng mSelectedCoordinate = null;

    private TextView tv_total_count, tv_failed_count;
    private TextView tv_total_count_v, tv_failed_count_v, tv_maxdata;
    private RelativeLayout rl_history_count;
    private RelativeLayout rl_history_rootview;

    /**
     * Shown in the count box; the failed count grows once per trace above mPowerLimit_current.
     */
    private int m_nTotalCount = 0;
    private int m_nFailedCount = 0;

    /**
     * Same values as the nGraph argument of getRssi: 0 current trace, 1 min hold, 2 max hold.
     */
    public static final int MARKER_ON_CW=0;
    public static final int MARKER_ON_MIN=1;
    public static final int MARKER_ON_MAX=2;

    RelativeLayout rl_specctr_marker_tabp_left, rl_specctr_marker_tabp_peak, rl_specctr_marker_tabp_right;
    RelativeLayout rl_specctr_btm_info;
    TextView tv_specCtr_title;

    /**
     * Set by refreshHistory; the filter toggle and the colour-code refreshes reload this same
     * file.
     */
    private String m_strSelectedFilename = "";
    /**
     * Chooses which list marker indices refer to: mTraceArray_Failed when true, mTraceArray when
     * false. The rewind callback, setHistoryPosition and getRssi all test it.
     */
    private Boolean m_bFilterAllowed = false;

    /**
     * Toggle state of the filter button, kept in step with m_bFilterAllowed by its listener.
     */
    private boolean isFilteredResult = false;
    /**
     * Passed to CreateReportActivity; rpt_imagePath is filled from the map's screen file name just
     * before the report starts.
     */
    private String rpt_address="", rpt_location="", rpt_imagePath="", rpt_remark="";

    private String[] strTabs = {"Hunting", "Clearing"};

    RelativeLayout rl_history_colorcode;

    RelativeLayout rl_mapcontrol;
    private Menu mMenu = null;
    /**
     * Digit keys indexed by their digit, so iv_keypad[n] calls addvalue(n).
     */
    ImageView[] iv_keypad = new ImageView[10];

    // for advanced peak marker
    private boolean mCW_graph = true;
    /**
     * Index of the trace last loaded into the chart; updateMarkerInfoTxt passes it to getRssi.
     */
    private int m_nChartIndex = 0;

    EditText et_color_excellent;
    EditText et_color_poor;

    RelativeLayout[] rl_marker_m = new RelativeLayout[6];
    TextView[] tv_marker_m  = new TextView[6];
    TextView[] tv_marker_m_t = new TextView[6];
    RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];
    TextView[] tv_specCtl_info_marker = new TextView[6];

    /**
     * Active markers are the raised ones; enabled markers can be on the chart without being
     * active.
     */
    public int activeMarkerCnt = 0;//accepted markers' count in screen
    /**
     * activeMarkerNo is set to 7 when no marker is left; peakSearch returns at once for that
     * value.
     */
    public int activeMarkerNo = 0;
    public int priv_marker = 0;
    public int up_marker = 0;
    public int down_marker = 0;
    public int selectedMarker = 0; //moving peak marker by Keypad
    public boolean isselectedMarker = false; //moving peak marker by Keypad
    /**
     * Parallel arrays of six entries indexed by marker number 0–5, matching rl_marker_m and the
     * info boxes.
     */
    public boolean[] isMarkerEnable = new boolean[6];
    public boolean[] isMarkerActive = new boolean[6];//marker active state
    public boolean[] isMarkerAlwaysPeak = new boolean[6];//peak state of marker
    /**
     * Last chart position (0–500) written for each marker, updated whenever the service position
     * is set.
     */
    public int[] isMarkerPosition = new int[6];//marker position
    /**
     * Graph type of each marker, using the MARKER_ON_* values.
     */
    public int[] isMarkerOnGraph = new int[6];
    public int keypayCallViewno = 2;
    public int keypayType = 0;
    public String keypadTitle = "";
    public boolean keypayisFirstShow = true;
    public boolean isEnterPressed = false;
    /**
     * Trace loaded by the rewind callback; peakSearch reads its data when the active marker is on
     * trace 0.
     */
    Trace tracedata_forMarker  = null;
    /**
     * Result of the last peakSearch; the peak buttons and keypad pass it to updateChartwithMarker.
     */
    int m_PeakPosition = 0;
    int m_CurrentIndex = 0;

    /**
     * Set true once a map marker click loads a trace; marker tab taps and the peak button do
     * nothing before that.
     */
    private boolean m_bTraceEnabled = false;

    View mCustomView;
    /**
     * Cell sites from the parsed file; the cell-site button shows a toast while this is empty.
     */
    ArrayList<CellSiteData> mCellSiteArray = new ArrayList<CellSiteData>();
    private ArrayList<MarkerOptions> mCellSiteMarkerArray = new ArrayList<MarkerOptions>();
    private ArrayList<MarkerOptions> mAzimuthMarkerArray = new ArrayList<MarkerOptions>();

    /**
     * True while cell-site markers are shown; the button listener and the handler below use it to
     * choose show or hide.
     */
    private boolean m_beNBInfoLoaded = false;

    /**
     * Thresholds used by getColor_custom when colours are redrawn with user values; they start
     * equal to the mPoor and mExcellent defaults.
     */
    private String mCustom_Poor = "-130";
    private String mCustom_Excellent = "-70";

    UsbManager mUsbManager;

    /**
     * Registered in onResume and unregistered in onPause, both only when conType is "usb". On
     * attach it shows a toast and asks for permission with mPermissionIntent; on detach it only
     * shows a toast.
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
     * The activity itself, used where an inner class needs a Context.
     */
    final Context mContext = this;
    private int nLoadCount = 0;

    /**
     * Scale and reference level from the file; getColor and the unset-threshold branch of
     * getColor_clearance use them.
     */
    private String mScale = "10";
    private String mRefLevel = "0";

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity. Any message, whatever its what value, redraws the marker text and the chart;
     * the long-press timers send one when the button is released.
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
     * Shows or hides cell-site markers on the main looper. what 0 hides them and resets the
     * button; what 1 shows them and sets the button to its pressed look. With no cell sites either
     * message only clears m_beNBInfoLoaded.
     */
    Handler mHandler_displayeNB = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg){
            try {
                switch (msg.what) {
                    case 0: {
                        Log.d(TAG,"cellsite data size = "+mCellSiteArray.size());
                        if (mCellSiteArray.size() > 0) {
                            mMap.hideCellSiteMarker();
                            m_beNBInfoLoaded = false;
                            // Passing true puts the button in its up state; see
                            // displayCellsiteMarker.
                            displayCellsiteMarker(true);
                        } else {
                            m_beNBInfoLoaded = false;
                        }
                    }
                    break;
                    case 1: {
                        if (mCellSiteArray.size() > 0) {
                            mMap.showCellSiteMarker();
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


    /**
     * Builds the screen: layout, chart, map implementation, fonts, drawer file list and every
     * listener, then opens the drawer so a file is picked first. Order matters: spectrumGraphInit
     * creates mService and finds the views that later listeners use, so it must run before them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");

        // The layout must be set before any findViewById call below, or they return null.
        setContentView(R.layout.history_main_clearance);

        mapviewFlipper              = (ViewFlipper) findViewById(R.id.mapview_flipper_his);

        // The bottom flipper slides between marker control, keypad and peak panels with these
        // animations.
        btmFlipper                  = (ViewFlipper) findViewById(R.id.history_specctrl_flipper);
        btmFlipper.setInAnimation(this, R.anim.slide_top_flip);
        btmFlipper.setOutAnimation(this, R.anim.slide_bottom_flip);
        
        // Creates mService and finds mMainCurveLayout, which SetSpectrumGraphTheme uses on the
        // next line.
        spectrumGraphInit();
        SetSpectrumGraphTheme();

        rl_map_mapview = (RelativeLayout) findViewById(R.id.rl_map_fragment_his);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The preference is stored as a string; a non-numeric value makes parseInt throw.
        mMapType = Integer.parseInt(pref.getString("maptype", "0"));

        Locale cc = getApplicationContext().getResources().getConfiguration().locale;
        String country = cc.getDisplayCountry();
        country = cc.getCountry();
        m_strLanguage = cc.getLanguage();
        Log.d(TAG, " language >> " + m_strLanguage + " / country >> " + country);
        // A Chinese locale overrides the preference: osmdroid map and the location-manager source.
        if (m_strLanguage.equals("zh")){
            mGPSLocationSource = LOC_SOURCE_LOCMNG;
            mMapType = 1;
        }else {
            mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
        }

        Log.d(TAG, "onCreate maptype old = " + mMapType);
        Log.d(TAG, "[is_demomode] mMapType  = " + mMapType);

        mMap = null;
        // Exactly one map implementation is built and the flipper shows the matching child; the
        // other map view is never created.
        if(mMapType == 0) {
            FragmentManager fm = getSupportFragmentManager();
            SupportMapFragment supportmapfragment = (SupportMapFragment) fm.findFragmentById(R.id.googlemap_fragment_his);
            mMap = new GoogleMapView(mContext, supportmapfragment);
            mapviewFlipper.setDisplayedChild(0);
        }else if(mMapType == 1){
            // osmdroid needs a user agent set before it loads tiles.
            org.osmdroid.config.Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");
            oMapVIew = (org.osmdroid.views.MapView) findViewById(R.id.osm_fragment);
            // Must run after oMapVIew is assigned, since selectMapFile sets its tile provider.
            loadingOSMmaps();
            mMap = new OsmMapView(oMapVIew, mContext);
            mapviewFlipper.setDisplayedChild(1);
        }

        // The listener only logs the zoom level.
        mMap.setOnZoomListener(new ISetZoomLevelListener() {
            @Override
            public void setZoomLevel(int zoomLevel) {
                Log.d(TAG, "set Zoom Level = " + zoomLevel);

            }
        });

        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        bd_map_cellsite = (BitmapDrawable) getResources().getDrawable(R.drawable.azimuth_cell_site_64);
        bm_cellsite = bd_map_cellsite.getBitmap();

        bd_map_eNBsector = (BitmapDrawable)getResources().getDrawable(R.drawable.azimuth_128);
        bm_eNB = bd_map_eNBsector.getBitmap();

        tv_tb_title = (TextView) findViewById(R.id.tb_history_title);

        actionBar = getActionBar();
        // A TextView replaces the default action bar title; setTitle later writes into it.
        tv_title = new TextView(getApplicationContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_title.setLayoutParams(lp);
        tv_title.setText(R.string.history);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTypeface(robo_medium);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(tv_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        rl_history_count = (RelativeLayout) findViewById(R.id.rl_history_count);
        tv_total_count = (TextView) findViewById(R.id.tv_his_sc_total);
        tv_failed_count = (TextView) findViewById(R.id.tv_his_sc_failed);
        tv_total_count_v = (TextView) findViewById(R.id.tv_his_sc_total_v);
        tv_failed_count_v = (TextView) findViewById(R.id.tv_his_sc_failed_v);
        tv_total_count.setTypeface(robo_regular);
        tv_failed_count.setTypeface(robo_regular);
        tv_total_count_v.setTypeface(robo_bold);
        tv_failed_count_v.setTypeface(robo_bold);
        // Stays hidden until a "Clearing" file is loaded.
        rl_history_count.setVisibility(View.GONE);

        /* init Color Code dialog */
        et_color_poor = (EditText) findViewById(R.id.et_history_color_poor);
        et_color_excellent = (EditText) findViewById(R.id.et_history_color_excellent);
        et_color_poor.setTypeface(robo_bold);
        et_color_excellent.setTypeface(robo_bold);
        // The same blinking animation object is started on both colour fields.
        Animation showInLeft = AnimationUtils.loadAnimation(this, R.anim.blink);
        et_color_poor.startAnimation(showInLeft);
        et_color_excellent.startAnimation(showInLeft);

        /* Analyze Window Marker */
        rl_marker_m[0]                   = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m1);
        rl_marker_m[1]                   = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m2);
        rl_marker_m[2]                   = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m3);
        rl_marker_m[3]                   = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m4);
        rl_marker_m[4]                   = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m5);
        rl_marker_m[5]                   = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m6);

        rl_marker_title             = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_left);
        iv_marker_exit              = (ImageView) findViewById(R.id.iv_his_specctrl_btm_marker_exit);
        iv_marker_exit.setVisibility(View.GONE);
        tv_marker_title             = (TextView) findViewById(R.id.tv_his_specctrl_marker_title);
        tv_specctrl_marker_slidetext = (TextView) findViewById(R.id.tv_his_specctrl_marker_slidetext);
        tv_marker_m[0]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m1);
        tv_marker_m[1]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m2);
        tv_marker_m[2]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m3);
        tv_marker_m[3]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m4);
        tv_marker_m[4]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m5);
        tv_marker_m[5]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m6);

        tv_marker_m_t[0]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m1_t);
        tv_marker_m_t[1]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m2_t);
        tv_marker_m_t[2]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m3_t);
        tv_marker_m_t[3]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m4_t);
        tv_marker_m_t[4]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m5_t);
        tv_marker_m_t[5]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m6_t);

        iv_marker_popup_cw          = (ImageView) findViewById(R.id.iv_his_specCtl_maker_popup_cw);
        tv_marker_popup_cw          = (TextView) findViewById(R.id.tv_his_specCtl_maker_popup_cw);

        for(int i=0;i<6;i++)
        {
            tv_marker_m[i].setTypeface(robo_medium);
            tv_marker_m_t[i].setTypeface(robo_light);
            tv_marker_m_t[i].setVisibility(View.GONE);
        }

        rl_marker_tabm_title_m      = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_title_m);
        rl_marker_tabm_title_p      = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_title_p);
        tv_marker_tabm_title_m      = (TextView) findViewById(R.id.tv_specctr_marker_tabm_title_m);
        tv_marker_tabm_title_p      = (TextView) findViewById(R.id.tv_specctr_marker_tabm_title_p);
        rl_marker_tabm_start        = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_start);
        rl_marker_tabm_center       = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_center);
        rl_marker_tabm_stop         = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_stop);
        tv_marker_tabm_start        = (TextView) findViewById(R.id.tv_specctr_marker_tabm_start);
        tv_marker_tabm_center       = (TextView) findViewById(R.id.tv_specctr_marker_tabm_center);
        tv_marker_tabm_stop         = (TextView) findViewById(R.id.tv_specctr_marker_tabm_stop);

        tv_marker_tabm_title_m.setTypeface(robo_medium);
        tv_marker_tabm_title_p.setTypeface(robo_light);
        tv_marker_tabm_start.setTypeface(robo_regular);
        tv_marker_tabm_center.setTypeface(robo_regular);
        tv_marker_tabm_stop.setTypeface(robo_regular);

        rl_marker_tabp_title_m      = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_title_m);
        rl_marker_tabp_title_p      = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_title_p);
        tv_marker_tabp_title_m      = (TextView) findViewById(R.id.tv_specctr_marker_tabp_title_m);
        tv_marker_tabp_title_p      = (TextView) findViewById(R.id.tv_specctr_marker_tabp_title_p);
        tv_marker_tabp_ms           = (TextView) findViewById(R.id.tv_specctr_marker_tabp_ms);


        tv_marker_tabp_title_m.setTypeface(robo_light);
        tv_marker_tabp_title_p.setTypeface(robo_medium);
        tv_marker_tabp_ms.setTypeface(robo_regular);

        rl_specctr_marker_tabp_left = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_left);
        rl_specctr_marker_tabp_right= (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_right);
        rl_specctr_marker_tabp_peak = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_peak);

        /* Peak Control */
        rl_peak_ActiveM                 = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_ActiveM);
        rl_peak_ps                      = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_ps);
        rl_peak_np                      = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_np);
        rl_peak_npr                     = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_npr);
        rl_peak_npl                     = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_npl);
        rl_peak_ms                      = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_ms);
        iv_peak_exit             = (ImageView) findViewById(R.id.iv_his_specctrl_btm_peak_exit);
        tv_peak_title             = (TextView) findViewById(R.id.tv_his_specctrl_peak_title);
        tv_peak_activeM                 = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_activeM);
        tv_peak_ps                      = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_ps);
        tv_peak_np                      = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_np);
        tv_peak_npr                     = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_npr);
        tv_peak_npl                     = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_npl);
        tv_peak_ms                      = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_ms);

        tv_peak_title.setTypeface(robo_medium);
        tv_peak_activeM.setTypeface(robo_medium);
        tv_peak_ps.setTypeface(robo_regular);
        tv_peak_np.setTypeface(robo_regular);
        tv_peak_npr.setTypeface(robo_regular);
        tv_peak_npl.setTypeface(robo_regular);
        tv_peak_ms.setTypeface(robo_regular);
        iv_peak_always                  = (ImageView) findViewById(R.id.iv_specctrl_peak_child_ap);

        rl_specCtl_info_marker[0]        = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m1);
        rl_specCtl_info_marker[1]        = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m2);
        rl_specCtl_info_marker[2]        = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m3);
        rl_specCtl_info_marker[3]        = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m4);
        rl_specCtl_info_marker[4]        = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m5);
        rl_specCtl_info_marker[5]        = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m6);

        for(int i=0;i<6;i++)
            rl_specCtl_info_marker[i].setVisibility(View.GONE);

        // 96dp to px
        float logicalDensity = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        int px = Math.round(96 * logicalDensity);

        // The popup is shifted right by 96 dp in pixels; at density 2.0 that is 192 px.
        rl_marker_popup = (RelativeLayout) findViewById(R.id.rl_his_specCtl_maker_popup);
        rl_marker_popup_layparam             = (RelativeLayout.LayoutParams) rl_marker_popup.getLayoutParams();
        rl_marker_popup_layparam.leftMargin = px;
        rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

        markerTabFlipper            = (ViewFlipper) findViewById(R.id.specctrl_flipper_markertab);

        // The second assignment replaces the new ColorBar with the one from the layout; only the
        // layout instance is used afterwards.
        cb = new ColorBar(this);
        cb = (ColorBar)findViewById(R.id.ColorBarHistory);
        cb.setVisibility(View.GONE);

        //sound
        mSound = new SoundEffect(mContext);
        // Alarm sound enable comes from the "alarmsound_map" preference, default true.
        mSound.setAlarmEnable(pref.getBoolean("alarmsound_map",true));

        // Creates the save folder if missing, then lists it newest first.
        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        try{
            Log.d(TAG, "mRoot = " + mRoot);
            File root_dir = new File(mRoot);
            if(!root_dir.exists()){
                root_dir.mkdirs();
            }
            File filelist[]     = root_dir.listFiles();

            // LASTMODIFIED_REVERSE puts the most recently modified file first, so the newest
            // history is the top drawer row.
            Arrays.sort(filelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            Log.d(TAG, "filelist2.length = " + filelist.length);

            // Dates use the default locale with pattern "EEE, MMM d, yyyy HH:mm:ss".
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            String strDate;

            for(File mFile:filelist){
                String filename = mFile.getName();
                Log.d(TAG, "filename list = " + filename);
                Date fileDate = new Date(mFile.lastModified());
                strDate = dateFormat.format(fileDate);

                // Only names whose text after the last dot is exactly "xml" (case-sensitive) are
                // listed.
                if(getExtension(mFile.getName()).equals("xml")) {
                    FileItem mfItem = new FileItem(filename, strDate);
                    mFileArray.add(mfItem);
                }
            }
        }catch(Exception e){
            e.getStackTrace();
        }

        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The adapter holds mFileArray itself, so the drawer rows follow its order.
        MyAdapter adapter = new MyAdapter(this,mFileArray);

        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // The toggle swaps the action bar title between the drawer title and the file title and
        // rebuilds the options menu on each open or close.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.actionbar_back,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                Log.d(TAG, "#setTitle onDrawerClosed >> " + String.valueOf(mTitle));

                actionBar.setTitle(mTitle);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "#setTitle onDrawerOpened >> " + String.valueOf(mDrawerTitle));
                actionBar.setTitle(mDrawerTitle);

                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // The drawer is open when the screen first shows, so the user starts by choosing a file.
        mDrawerLayout.openDrawer(mDrawerList);

        rl_history_rootview = (RelativeLayout) findViewById(R.id.rl_history_rootView);

        // Folds or unfolds the small pane. Folding slides the control 620 px right and, when the
        // slide animation ends, hides whichever pane is small (spectrum when mMainViewType is 1,
        // map otherwise); unfolding shows it and slides the control back.
        iv_minispec_fold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isMinispectrumFolded){
                    isMinispectrumFolded = true;

                    rl_map_minispec_control.animate().translationX(0).translationXBy(620).setDuration(270);

                    Animation showInRight = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_right);
                    showInRight.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);

                            if(mMainViewType==1){
                                rl_map_minispec_specview.setVisibility(View.GONE);
                            }else{
                                rl_map_mapview.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    if(mMainViewType==1){
                        rl_map_minispec_specview.startAnimation(showInRight);
                    }else{
                        rl_map_mapview.startAnimation(showInRight);
                    }

                }else{
                    iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold);

                    isMinispectrumFolded = false;
                    rl_map_minispec_control.animate().translationX(0).translationXBy(-620).setDuration(230);

                    if(mMainViewType==1){
                        rl_map_minispec_specview.setVisibility(View.VISIBLE);
                        Animation showInRight = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_left);
                        rl_map_minispec_specview.startAnimation(showInRight);
                    }else{
                        rl_map_mapview.setVisibility(View.VISIBLE);
                        Animation showInRight = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_left);
                        rl_map_mapview.startAnimation(showInRight);
                    }
                }
            }
        });

        // Swaps which of map and spectrum is large, then pushes the current settings to the chart
        // again.
        iv_minispec_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMainView();
                RefreshSpectrumGraph();
            }
        });

        fab_menu = (FloatingActionsMenu) findViewById(R.id.his_multiple_actions);
        final FloatingActionButton fab1_zoomin = (FloatingActionButton) findViewById(R.id.his_fab1_zoomin);
        final FloatingActionButton fab2_zoomout = (FloatingActionButton) findViewById(R.id.his_fab2_zoomout);
        final FloatingActionButton fab3_screenshot = (FloatingActionButton) findViewById(R.id.his_fab3_sc);
        final FloatingActionButton fab4_maptype = (FloatingActionButton) findViewById(R.id.his_fab4_maptype);
        final FloatingActionButton fab5_report = (FloatingActionButton) findViewById(R.id.his_fab5_report);
        fab6_filter = (FloatingActionButton) findViewById(R.id.his_fab6_filter);
        fab7_cellsite = (FloatingActionButton) findViewById(R.id.his_fab7_cellsite);
        fab8_colorcode = (FloatingActionButton) findViewById(R.id.his_fab8_colorcode);
        fab8_colorcode.setVisibility(View.GONE);
        final FloatingActionButton fab9_spectrumnet = (FloatingActionButton) findViewById(R.id.his_fab9_spectrumnet);

        // Zooms in one step, then reads the zoom level and writes it back. At level 21 or more
        // zoom-in is disabled; below 3 zoom-out is disabled; otherwise both are enabled. For
        // example level 21 disables the zoom-in button.
        fab1_zoomin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.animateCamera(1);

                int zoomLevel = (int) mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + zoomLevel);
                mMap.setZoomLevel(zoomLevel);

                if (zoomLevel < 3) {
                    fab2_zoomout.setEnabled(false);
                } else if (zoomLevel >= 21) {
                    fab1_zoomin.setEnabled(false);
                } else {
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }

        });

        // Mirror of zoom in with slightly different limits: level 3 or less disables zoom-out,
        // above 21 disables zoom-in.
        fab2_zoomout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.animateCamera(2);

                int zoomLevel = (int) mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + zoomLevel);
                mMap.setZoomLevel(zoomLevel);

                if (zoomLevel <= 3) {
                    fab2_zoomout.setEnabled(false);
                } else if (zoomLevel > 21) {
                    fab1_zoomin.setEnabled(false);
                } else {
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }
        });

        // Dims the whole screen to 40% over 150 ms as a capture cue. The menu collapses and a
        // sound plays when the fade starts; when it ends the root view is captured and passed to
        // snapshot_history with the view type and fold state, then the menu expands.
        fab3_screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.4f);
                fadeOut.setDuration(150);

                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        fab_menu.collapse();
                        mSound.PlaySound(0, 4);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Bitmap mapSnapshot = EagleeyeImage.captureScreen(rl_history_rootview);
                        mMap.snapshot_history(mapSnapshot, null, mMainViewType, isMinispectrumFolded, false);
                        fab_menu.expand();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                rl_history_rootview.startAnimation(fadeOut);
            }
        });

        fab4_maptype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMaptypeOn) {
                    isMaptypeOn = true;
                    fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_down);
                    fab4_maptype.setColorNormalResId(R.color.white_menu);
                    fab4_maptype.setColorPressedResId(R.color.white_menu_pressed);
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    isMaptypeOn = false;
                    fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_up);
                    fab4_maptype.setColorNormalResId(R.color.white);
                    fab4_maptype.setColorPressedResId(R.color.white_pressed);
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });

        if (mMapType == 0) {
            fab4_maptype.setVisibility(View.VISIBLE);
        } else {
            fab4_maptype.setVisibility(View.GONE);
        }

        // Collapses the menu, fades the screen, and after the fade moves the camera to the first
        // trace at zoom 14 if one is loaded. The delayed task then captures the screen and starts
        // RunReport, which later reads the map's screen file name into rpt_imagePath.
        fab5_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_menu.collapse();
                float cur_zoom = mMap.getZoomLevel();
                Log.d(TAG, "rpt zoom = " + cur_zoom + "/ " + mFirstCoordinate);

                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.4f);
                fadeOut.setDuration(150);

                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mFirstCoordinate != null) {
                            mMap.animateCameraWithZoom(mFirstCoordinate, 14.0f);
                            mMap.setZoomLevel(14);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                rl_history_rootview.startAnimation(fadeOut);

                Log.d(TAG, "rpt zoom = " + mMap.getZoomLevel());
                // The capture and the report task are posted to run one second after the click.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap mapSnapshot = EagleeyeImage.captureScreen(rl_history_rootview);
                        mMap.snapshot_history(mapSnapshot, null, mMainViewType, isMinispectrumFolded, false);

                        new RunReport().execute();
                    }
                }, 1000);
            }
        });

        // Does nothing for "Hunting" files. Otherwise it toggles between all traces and failed
        // traces only, and sets m_bFilterAllowed with it so later marker indices refer to the
        // matching list.
        fab6_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOperationMode.equals("Hunting")) {
                    return;
                } else {
                    if (!isFilteredResult) {
                        isFilteredResult = true;
                        m_bFilterAllowed = true;
                        fab6_filter.setIcon(R.drawable.btn_map_history_fileroff);
                        refreshHistory_onlyFailed(m_strSelectedFilename);
                    } else {
                        isFilteredResult = false;
                        m_bFilterAllowed = false;
                        fab6_filter.setIcon(R.drawable.btn_map_history_fileron);
                        refreshHistory(m_strSelectedFilename);
                    }
                }
            }
        });

        // With no cell sites it only shows a toast; otherwise message 0 hides the markers if they
        // are shown and message 1 shows them.
        fab7_cellsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mCellSiteArray.size() == 0)
                {
                    Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.mapsactivity_toast_cellsite_notloaded,
                            Toast.LENGTH_LONG).show();
                }else {
                    if (m_beNBInfoLoaded)
                    {
                        mHandler_displayeNB.sendEmptyMessage(0);
                    } else
                    {
                        mHandler_displayeNB.sendEmptyMessage(1);
                    }
                }
            }
        });

        // Opens the colour threshold dialog; the button itself is hidden above.
        fab8_colorcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                displayColorCodePopup();
            }
        });

        // Lets the user pick a .json setup file from the config folder.
        fab9_spectrumnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSpectrumNetConfig();
            }
        });


        // Logs the colours getColor_clearance gives for -100, -90 … 0 using the defaults "-130"
        // and "-70", which give a scale of 6.
        Log.d(TAG, "sample code = poor = " + mPoor + " / excell = " + mExcellent);
        String[] hexColor = new String[11];

        int color_index = 0;
        for(int i=-100;i<=0;i+=10)
        {
            hexColor[color_index] = getColor_clearance(i);
            Log.d(TAG, "sample code = " + hexColor[color_index] + " / " + i);
            color_index++;
        }


        // Each of the six marker tabs takes a swipe up to raise (activate) the marker, a swipe
        // down to lower it, and a tap to enable or disable it. Taps are ignored until a trace has
        // been loaded from the map.
        rl_marker_m[0].setOnTouchListener(new OnSwipeTouchListener(HistoryActivity_SpectrumClearance.this) {
            public void onSwipeUp() {
                Log.d("onFling", "## onSwipeUp()");
                onmSwipeUp(0);
            }

            public void onSwipeDown() {
                Log.d("onFling", "## onSwipeDown()");
                onmSwipeDown(0);
            }

            public void onmSingleTapUp() {

                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }else{
                    OnmarkerEnable(0);
                }

            }
        });

        rl_marker_m[1].setOnTouchListener(new OnSwipeTouchListener(HistoryActivity_SpectrumClearance.this) {
            public void onSwipeUp() {
                onmSwipeUp(1);
            }

            public void onSwipeDown() {
                onmSwipeDown(1);
            }

            public void onmSingleTapUp() {

                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }else{
                    OnmarkerEnable(1);
                }
            }
        });

        rl_marker_m[2].setOnTouchListener(new OnSwipeTouchListener(HistoryActivity_SpectrumClearance.this) {
            public void onSwipeUp() {
                onmSwipeUp(2);
            }

            public void onSwipeDown() {
                onmSwipeDown(2);
            }

            public void onmSingleTapUp() {

                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }else{
                    OnmarkerEnable(2);
                }
            }
        });

        rl_marker_m[3].setOnTouchListener(new OnSwipeTouchListener(HistoryActivity_SpectrumClearance.this) {
            public void onSwipeUp() {
                onmSwipeUp(3);
            }

            public void onSwipeDown() {
                onmSwipeDown(3);
            }

            public void onmSingleTapUp() {

                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }else{
                    OnmarkerEnable(3);
                }
            }
        });

        rl_marker_m[4].setOnTouchListener(new OnSwipeTouchListener(HistoryActivity_SpectrumClearance.this) {
            public void onSwipeUp() {
                onmSwipeUp(4);
            }

            public void onSwipeDown() {
                onmSwipeDown(4);
            }

            public void onmSingleTapUp() {

                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }else{
                    OnmarkerEnable(4);
                }
            }
        });

        rl_marker_m[5].setOnTouchListener(new OnSwipeTouchListener(HistoryActivity_SpectrumClearance.this) {
            public void onSwipeUp() {
                onmSwipeUp(5);
            }

            public void onSwipeDown() {
                onmSwipeDown(5);

            }

            public void onmSingleTapUp() {

                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }else{
                    OnmarkerEnable(5);
                }
            }
        });

        // Opens the peak panel (flipper child 2) and redraws the chart.
        rl_marker_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btmFlipper.setDisplayedChild(2);

                mService.refreshChart(true);

            }
        });

        // Switches the marker panel to its peak tab.
        rl_marker_tabm_title_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTabFlipper.setDisplayedChild(1);

            }
        });

        rl_marker_tabp_title_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markerTabFlipper.setDisplayedChild(0);
            }
        });

        // Moves the active marker to chart index 0, the left edge. The freq value is only logged:
        // center − span/500 × position, e.g. center 1,000,000,000, span 10,000,000, position 100
        // gives 1,000,000,000 − 2,000,000 = 998,000,000.
        rl_marker_tabm_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeMarkerCnt == 0)
                    return;
                rl_marker_popup.setVisibility(View.GONE);
                disableMarkerReady();
                Log.d(TAG, "iv_marker_start  mSpan = " + Double.parseDouble(mSpan));
                Log.d(TAG, "iv_marker_start  mCenterFreq = " + Double.parseDouble(mCenterFreq));
                Log.d(TAG, "iv_marker_start  activeMarkerNo = " + isMarkerPosition[activeMarkerNo]);
                Log.d(TAG, "iv_marker_start  + activeMarkerNo = " + Double.parseDouble(mSpan)/500.0 * (double)isMarkerPosition[activeMarkerNo]);

                double freq = Double.parseDouble(mCenterFreq) - (Double.parseDouble(mSpan)/500.0) *  (double)isMarkerPosition[activeMarkerNo];
                Log.d(TAG, "iv_marker_start  freq = " + freq);

                mService.getActiveMarkerXvalue(activeMarkerNo);
                // If the service rejects the call, isMarkerPosition keeps its old value and the
                // chart is still redrawn below.
                try {
                    mService.setActiveMarkerXvalue(activeMarkerNo, 0);
                    isMarkerPosition[activeMarkerNo] = 0;
                }catch (Exception e)
                {

                }
                mService.updateChartwithMarker(0);
                updateMarkerInfoTxt();
                mService.refreshChart(true);

            }
        });

        // Moves the active marker to index 500, the right edge of the 501-point chart.
        rl_marker_tabm_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeMarkerCnt == 0)
                    return;
                rl_marker_popup.setVisibility(View.GONE);
                disableMarkerReady();


                double freq = Double.parseDouble(mCenterFreq) + (Double.parseDouble(mSpan)/500.0) *  (double)isMarkerPosition[activeMarkerNo];
                Log.d(TAG, "iv_marker_stop  freq = " + freq);

                mService.getActiveMarkerXvalue(activeMarkerNo);
                try {
                    mService.setActiveMarkerXvalue(activeMarkerNo,500);
                    isMarkerPosition[activeMarkerNo]=500;
                }catch (Exception e)
                {

                }
                mService.updateChartwithMarker(500);
                updateMarkerInfoTxt();
                mService.refreshChart(true);

            }
        });

        // Moves the active marker to index 250, the chart center.
        rl_marker_tabm_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeMarkerCnt == 0)
                    return;
                rl_marker_popup.setVisibility(View.GONE);
                disableMarkerReady();

                mService.getActiveMarkerXvalue(activeMarkerNo);
                try {
                    mService.setActiveMarkerXvalue(activeMarkerNo,250);
                    isMarkerPosition[activeMarkerNo]=250;
                }catch (Exception e)
                {

                }
                mService.updateChartwithMarker(250);
                updateMarkerInfoTxt();
                mService.refreshChart(true);

            }
        });

        // A single tap moves the active marker one point left (0) or right (1).
        rl_specctr_marker_tabp_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setMarkerMove(0);

            }
        });

        rl_specctr_marker_tabp_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setMarkerMove(1);
            }
        });

        // Holding the button moves the marker continuously. Returning true consumes the long
        // click, so the tap listener does not also fire on release.
        rl_specctr_marker_tabp_left.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
           public boolean onLongClick(View v) {

               if(activeMarkerCnt == 0)
                   return false;

               // Manual movement turns always-peak off for the active marker.
               if(isMarkerAlwaysPeak[activeMarkerNo] == true)
               {
                   isMarkerAlwaysPeak[activeMarkerNo] = false;
               }

                // keep moving the marker every 30 ms while the button stays pressed
                Timer timer= new Timer();
                // The TimerTask runs on the timer's own thread, not the UI thread. It polls
                // isPressed every 30 ms after an initial 30 ms and posts each step to the UI
                // thread. Once the button is released it cancels itself and posts message 1 to
                // mHandler.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (rl_specctr_marker_tabp_left.isPressed()){
                            runOnUiThread(() -> setMarkerMove_longtouch(0));
                        }else{
                            Log.d(TAG,"unpressed!!! 00");
                            timer.cancel();
                            mHandler.obtainMessage(1).sendToTarget();
                        }
                    }
                }, 30, 30);

                // Redraws once at once; later steps come from the timer and the final redraw from
                // mHandler.
                updateMarkerInfoTxt();
                mService.refreshChart(true);
               return true;
           }
        });

        // Same as the left button, moving right.
        rl_specctr_marker_tabp_right.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if(activeMarkerCnt == 0)
                    return false;

                if(isMarkerAlwaysPeak[activeMarkerNo] == true)
                {
                    isMarkerAlwaysPeak[activeMarkerNo] = false;

                }

                Timer timer= new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (rl_specctr_marker_tabp_right.isPressed()){
                            runOnUiThread(() -> setMarkerMove_longtouch(1));
                        }
                        else{
                            Log.d(TAG,"unpressed!!! 11");
                            timer.cancel();
                            mHandler.obtainMessage(1).sendToTarget();
                        }
                    }
                }, 30, 30);

                updateMarkerInfoTxt();
                mService.refreshChart(true);
                return true;
            }
        });

        // Places the active marker on a peak of the loaded trace. It needs a loaded trace and at
        // least one active marker; it uses the always-peak search (type 5) when that flag is set
        // and the max search (type 0) otherwise.
        rl_specctr_marker_tabp_peak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }

                if(activeMarkerCnt == 0)
                    return;

                // The current page is only logged; the peak panel is then shown.
                int cur_page      = btmFlipper.getDisplayedChild();
                Log.d(TAG,"flipper num = " + cur_page);

                btmFlipper.setDisplayedChild(2);

                if(activeMarkerCnt == 0) {
                    Log.d("onFling", "if no marker enabled, enable no 0 marker");
                    rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                    tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));
                    isMarkerEnable[0] = true;
                    activeMarkerNo = 0;
                    tv_marker_m_t[0].setVisibility(View.VISIBLE);

                    if(mCW_graph)
                    {
                        mService.setMarkerEnable(0, true, 0);
                        isMarkerOnGraph[0] = 0;

                        tv_marker_m_t[0].setText(TRACE_CW);
                    }

                    onmSwipeUp(0);

                    if(mMeasureMode == 2) {
                        isMarkerAlwaysPeak[0] = true;
                        mService.setMarkerAlwaysP(activeMarkerNo, true);
                        peakSearch(5);
                    }else{
                        peakSearch(0);
                    }

                    setPeakActivedTrace(0);
                } else {
                    setPeakActivedTrace(activeMarkerNo);
                    if(isMarkerAlwaysPeak[activeMarkerNo]) {
                        peakSearch(5);
                    }else{
                        peakSearch(0);
                    }
                }
                // m_PeakPosition is the result of peakSearch above, written to both the service
                // and isMarkerPosition.
                mService.setActiveMarkerXvalue(activeMarkerNo, m_PeakPosition);
                isMarkerPosition[activeMarkerNo] = m_PeakPosition;
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        // Both the exit icon and the active-marker row return to the marker panel.
        iv_peak_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btmFlipper.setDisplayedChild(0);
            }
        });

        rl_peak_ActiveM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btmFlipper.setDisplayedChild(0);
            }
        });

        // The five peak buttons call peakSearch with types 0 max, 1 next lower, 2 right, 3 left
        // and 4 min, then redraw at m_PeakPosition.
        rl_peak_ps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "peak peak search");
                peakSearch(0);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);

            }
        });

        rl_peak_np.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "peak next peak");
                peakSearch(1);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        rl_peak_npr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "peak next peak right");
                peakSearch(2);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        rl_peak_npl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "peak next peak left");
                peakSearch(3);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        rl_peak_ms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "peak min peak");
                peakSearch(4);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        // Setting a listener makes the view clickable, so taps on it stop here and do not reach
        // views underneath.
        rl_spectrumhold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Tapping a marker info box raises that marker and opens the keypad with its frequency.
        rl_specCtl_info_marker[0] .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "marker info 0 clicked");
                markerTableClick(0);
            }
        });

        rl_specCtl_info_marker[1] .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTableClick(1);
            }
        });

        rl_specCtl_info_marker[2] .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTableClick(2);
            }
        });

        rl_specCtl_info_marker[3] .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTableClick(3);
            }
        });

        rl_specCtl_info_marker[4] .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTableClick(4);
            }
        });

        rl_specCtl_info_marker[5] .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTableClick(5);
            }
        });

        // Digit keys append their digit; the minus key sends code 11 and the dot key code 10 to
        // addvalue.
        iv_keypad[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(0);
            }
        });

        iv_keypad[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(1);
            }
        });

        iv_keypad[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(2);
            }
        });

        iv_keypad[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(3);
            }
        });

        iv_keypad[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(4);
            }
        });

        iv_keypad[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(5);
            }
        });

        iv_keypad[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(6);
            }
        });

        iv_keypad[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(7);
            }
        });

        iv_keypad[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(8);
            }
        });

        iv_keypad[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(9);
            }
        });

        iv_keypad_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(11);
            }
        });

        iv_keypad_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(10);
            }
        });

        // Deletes the last character of the keypad value.
        iv_keypad_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delvalue();
            }
        });

        // Applies the keypad value. An empty value or text BigDecimal cannot parse shows a toast.
        // For marker entry the value is converted to Hz, checked against the span, turned into a
        // chart index and given to the active marker.
        iv_keypad_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(tv_keypad_value.getText().toString().equals("") || tv_keypad_value.getText().toString().length() == 0)
                {
                    Toast.makeText(HistoryActivity_SpectrumClearance.this, getString(R.string.specCtrl_toast_err_invalid),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                String strValue = tv_keypad_value.getText().toString();

                BigDecimal bvalue;
                double dvalue;
                try {
                    // BigDecimal keeps the typed digits exactly, so the unit multiplication below
                    // adds no rounding.
                    bvalue = new BigDecimal(strValue);
                    dvalue = bvalue.doubleValue();
                }catch (Exception e) {
                    Log.d(TAG, e.toString());

                    Toast.makeText(HistoryActivity_SpectrumClearance.this, getString(R.string.specCtrl_toast_err_invalid)+strValue,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d(TAG, "bvalue = " + bvalue);
                Log.d(TAG, "dvalue = " + dvalue);

                BigDecimal multiplier = new BigDecimal("1000000000");//GHz
                BigDecimal M_MHz = new BigDecimal("1000000");
                BigDecimal K_MHz = new BigDecimal("1000");

                int mIndex = 0;
                // keypad type 18: marker frequency entry
                if (keypayType == 18) {
                    String strGX = tv_keypad_unit.getText().toString();
                    Log.d(TAG, "unit = " + strGX);
                    // The unit label scales the value to Hz; "Hz" or any other text leaves it as
                    // typed.
                    switch (strGX) {
                        case "GHz":
                            bvalue = bvalue.multiply(multiplier);
                            break;
                        case "MHz":
                            bvalue = bvalue.multiply(M_MHz);
                            break;
                        case "kHz":
                            bvalue = bvalue.multiply(K_MHz);
                            break;
                    }
                    Log.d(TAG, "convert > bvalue = " + bvalue);
                    Log.d(TAG, "convert > bvalue.doubleValue = " + bvalue.doubleValue());

                    // These locals shadow the fields with the same names; the fields are not
                    // changed. With center 1,000,000,000 and span 10,000,000 the allowed range is
                    // 995,000,000 to 1,005,000,000.
                    double mStartFreq = Double.parseDouble(mCenterFreq) - (Double.parseDouble(mSpan) / 2);
                    double mStopFreq  = Double.parseDouble(mCenterFreq) + (Double.parseDouble(mSpan) / 2);
                    Log.d(TAG, "convert > mStartFreq = " + mStartFreq + " / mStopFreq = " + mStopFreq + " / " + mSpan);
                    if(bvalue.doubleValue()< mStartFreq || bvalue.doubleValue()> mStopFreq)
                    {
                        Log.d(TAG, bvalue.doubleValue() + " is invalid value.");
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.specCtrl_toast_err_invalid_tracking,
                                Toast.LENGTH_LONG).show();

                        tv_keypad_value.setText("");

                        return;
                    }

                    // Index = (value − start) / (span / 500), truncated. Entering 1000.5 MHz in
                    // the example range gives 5,500,000 / 20,000 = index 275.
                    long lcha = bvalue.longValue() - (long) mStartFreq;
                    Log.d(TAG, "convert > lcha = " + lcha);

                    mIndex = (int) ((double) lcha / (Double.parseDouble(mSpan) / 500));

                    Log.d(TAG, "convert > mIndex = " + mIndex);
                    Log.d(TAG, "convert > activeMarkerNo = " + activeMarkerNo);

                    mService.setActiveMarkerXvalue(activeMarkerNo, mIndex);
                    isMarkerPosition[activeMarkerNo] = mIndex;
                }

                // Only keypad types other than 18 reach setMarkerMove, with mIndex still 0.
                if (keypayType != 18) setMarkerMove(mIndex);

                // Marker entry redraws at the typed index; other types redraw at the last peak
                // position.
                mService.updateChartwithMarker(keypayType == 18 ? mIndex : m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        // Tapping the keypad title returns to the marker panel without applying.
        rl_keypad_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btmFlipper.setDisplayedChild(0);
            }
        });


        // On Enter, validates the poor threshold and applies both thresholds. An empty field falls
        // back to its hint (the file's value); poor must parse, be at least -200 and be below
        // excellent. For example poor "-90" with an empty excellent field whose hint is "-70.0"
        // passes. Returning false lets the field still handle the key.
        et_color_poor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                Log.d(TAG,"onKeyDown >> " + i);

                if (i == KeyEvent.KEYCODE_ENTER) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);

                    int poor_length = et_color_poor.getText().length();
                    String mDefault_Poor = mCustom_Poor;
                    Log.d(TAG, " default poor = " + mDefault_Poor);

                    mCustom_Poor = et_color_poor.getText().toString();

                    if (poor_length == 0) {
                        mCustom_Poor = et_color_poor.getHint().toString();
                    }

                    Log.d(TAG, "custom color poor = " + mCustom_Poor);

                    if(mCustom_Poor.contains("-")){
                        try {
                            Double.parseDouble(mCustom_Poor);
                        } catch(NumberFormatException e) {
                            String str = e.getMessage();
                            Log.d(TAG, "updateColorCode err = " + e.toString());
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();

                            return false;
                        }
                    }

                    double dPoor;
                    try {
                        dPoor = Double.parseDouble(mCustom_Poor);
                    } catch(NumberFormatException e) {
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();

                        return false;
                    }
                    if(dPoor < -200){
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
                        // An out-of-range value is replaced by the minimum text from resources and
                        // not applied.
                        et_color_poor.setText(R.string.map_main_colorcode_min);

                        return false;
                    }

                    int excellent_length = et_color_excellent.getText().length();

                    mCustom_Excellent = et_color_excellent.getText().toString();
                    if (excellent_length == 0) {
                        mCustom_Excellent = et_color_excellent.getHint().toString();
                    }

                    double dExcellentSet;
                    try {
                        dExcellentSet = Double.parseDouble(mCustom_Excellent);
                    } catch(NumberFormatException e) {
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // Equal values are rejected too, since the colour scale is a tenth of
                    // excellent − poor.
                    if(dPoor >= dExcellentSet){
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_value_color_code, Toast.LENGTH_LONG).show();
                        return false;
                    }

                    updateColorCode();
                } else {
                    Log.d(TAG, "textValue = >> " + et_color_poor.getText().toString());
                }
                return false;
            }
        });

        // Losing focus hides the soft keyboard.
        et_color_poor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "et_poor hasFocus >> " + hasFocus);
                if (hasFocus == false) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
                }
            }
        });

        // Mirror of the poor handler for the excellent field: excellent must parse, be at most 100
        // and be above poor.
        et_color_excellent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                Log.d(TAG,"onKeyDown >> " + i);

                if (i == KeyEvent.KEYCODE_ENTER) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_color_excellent.getWindowToken(), 0);

                    int excellent_length = et_color_excellent.getText().length();
                    String mDefault_Excellent = mCustom_Excellent;
                    Log.d(TAG, " default excellent = " + mDefault_Excellent + " / " + excellent_length);

                    mCustom_Excellent = et_color_excellent.getText().toString();

                    if(excellent_length == 0){
                        mCustom_Excellent = et_color_excellent.getHint().toString();
                    }

                    Log.d(TAG, "custom color excellent = " + mCustom_Excellent);

                    if(mCustom_Excellent.contains("-")){
                        try {
                            Double.parseDouble(mCustom_Excellent);
                        } catch(NumberFormatException e) {
                            String str = e.getMessage();
                            Log.d(TAG, "updateColorCode err = " + e.toString());
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();

                            return false;
                        }
                    }

                    double dExcellent;
                    try {
                        dExcellent = Double.parseDouble(mCustom_Excellent);
                    } catch(NumberFormatException e) {
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();

                        return false;
                    }
                    if(dExcellent > 100){
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
                        // An out-of-range value is replaced by the maximum text from resources and
                        // not applied.
                        et_color_excellent.setText(R.string.map_main_colorcode_max);

                        return false;
                    }

                    int poor_length = et_color_poor.getText().length();
                    mCustom_Poor = et_color_poor.getText().toString();
                    if (poor_length == 0) {
                        mCustom_Poor = et_color_poor.getHint().toString();
                    }

                    double dPoorSet;
                    try {
                        dPoorSet = Double.parseDouble(mCustom_Poor);
                    } catch(NumberFormatException e) {
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if(dExcellent <= dPoorSet){
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_value_color_code, Toast.LENGTH_LONG).show();
                        return false;
                    }

                    updateColorCode();
                } else {
                    Log.d(TAG, "textValue = >> " + et_color_excellent.getText().toString());
                }
                return false;
            }
        });

        et_color_excellent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "et_excellent hasFocus >> " + hasFocus);
                if (hasFocus == false) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
                }
            }
        });


        // mMainViewType is 0 here, so this call makes the map the large view before the first file
        // is loaded.
        changeMainView();


    }

	/**
	 * Renames the search item of the stored options menu.
	 */
	private void updateMenuTitles(String title) {
		MenuItem moreMenu = mMenu.findItem(R.id.menu_search);
		moreMenu.setTitle(title);
	}

	/**
	 * The home button closes the drawer if it is open, otherwise finishes the activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.d(TAG, "#onOptionsItemSelected >> " + item.getItemId());

		switch (item.getItemId()) {
		case android.R.id.home:
			if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
				exitByBackKey();
			} else {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finishing goes through the finish override below, which sets the result.
	 */
	protected void exitByBackKey() {
		Log.d(TAG, "#exitByBackKey >>");
		finish();
	}

	/**
	 * Always returns RESULT_OK with the intent that started this activity.
	 */
	public void finish() {
		Intent intent = getIntent();
		setResult(RESULT_OK, intent);
		super.finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "#onDestroy");
	}

	/**
	 * Unregisters the USB receiver only when it was registered in onResume for "usb";
	 * unregistering a receiver that is not registered throws, and that is logged.
	 */
	protected void onPause() {
		super.onPause();
		if (conType.equals("usb")) {
			try {
				unregisterReceiver(mUsbReceiver);
				Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}


	/**
	 * Creates the offline map folder if missing, then calls selectMapFile for each .sqlite file,
	 * newest first. Each call installs a new tile provider, so after the loop the view shows the
	 * last one handled, the oldest file.
	 */
	private void loadingOSMmaps() {		
		File mapfolder = new File(mOffMapRoot);
		
		if (!mapfolder.exists()) {
			mapfolder.mkdirs();
		}
		File[] mapfilelist = mapfolder.listFiles();
		// listFiles returns null when the folder cannot be read; nothing is loaded then.
		if (mapfilelist == null) return;

		Arrays.sort(mapfilelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

		Log.d(TAG, "mapfilelist.length = "+mapfilelist.length);

		for (File eachfile : mapfilelist) {

			String filename = eachfile.getName();
			if (filename.toLowerCase().endsWith(".sqlite")) {
				
				selectMapFile(filename);
				oMapVIew.invalidate();
			}

		}
	}

	/**
	 * Installs one .sqlite archive as the osmdroid tile source. The path is the folder constant
	 * plus the name with no separator added. A missing file or empty name does nothing; otherwise
	 * the first tile source named in the first archive is used, and the default source when there
	 * is none.
	 */
	public void selectMapFile(String selectedFileName) {
		File selectedFile = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + selectedFileName);
		Log.d(TAG, "selected file name : " + selectedFile.getName());
		String fileExtension = getExtension(selectedFileName);

		if (!selectedFile.exists()) {
		} else if (selectedFileName.length() == 0) {

		} else if (ArchiveFileFactory.isFileExtensionRegistered(selectedFileName)) {
			if (fileExtension.equals("sqlite")) {
				try {
					// The provider reads tiles only from the selected file.
					OfflineTileProvider tileProvider = new OfflineTileProvider(
							new SimpleRegisterReceiver(mContext), new File[] { selectedFile });
					oMapVIew.setTileProvider(tileProvider);
					IArchiveFile[] archiveFiles = tileProvider.getArchives();
					if (archiveFiles.length > 0) {
						// Create a custom tile source
						Set<String> tileSources = archiveFiles[0].getTileSources();
						if (!tileSources.isEmpty()) {
							String source = tileSources.iterator().next();
							oMapVIew.setTileSource(FileBasedTileSource.getSource(source));
						} else {
							oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
						}
					} else {
						oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
					}
					oMapVIew.invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Starts CreateReportActivity with address, location, center frequency and a remark.
	 * "Clearing" files add the captured image path and a remark of counts, e.g. 40 traces with 3
	 * above the limit give "Total: 40 / Failed: 3"; other modes send an empty remark.
	 */
	public void createReport() {
		
		String imageFullFilePath1;
		Intent intent = new Intent(this, CreateReportActivity.class);
		intent.putExtra("address", rpt_address);
		intent.putExtra("location", rpt_location);
		// Both branches put the same center frequency text.
		if (mMeasureMode == 2) {
			intent.putExtra("frequency", EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq),
					true));
		} else {
			intent.putExtra("frequency", EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq),
					true));
		}
		Log.d(TAG, "rpt frequency = " + mCenterFreq);
		intent.putExtra("filename", "0");

		if (mOperationMode.equals("Clearing")) {
			imageFullFilePath1 = rpt_imagePath;
			intent.putExtra("image1", imageFullFilePath1);
			Log.d(TAG, "rpt image path = " + imageFullFilePath1);
			rpt_remark = "Total: " + m_nTotalCount + " / Failed: " + m_nFailedCount;
		} else {
			rpt_remark = "";
		}

		intent.putExtra("remark", rpt_remark);
		Log.d(TAG, "go Report FS_address = " + rpt_address);
		Log.d(TAG, "go Report FS_location = " + rpt_location);
		Log.d(TAG, "go Report frequency = "
				+ EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

		// Request code 0; the result is not handled in this class.
		startActivityForResult(intent, 0);

	}

	/**
	 * Returns the text after the last dot: "a.b.xml" gives "xml", a name with no dot gives the
	 * whole name, and a trailing dot gives empty text, returned as null.
	 */
	public static String getExtension(String uri) {
		String file = uri.substring((uri.lastIndexOf(".") + 1), uri.length());
		return (!TextUtils.isEmpty(file)) ? file : null;
	}

	/**
	 * Cuts the file name from a path. With removal the result starts at the slash itself, e.g.
	 * "/x/name.xml" gives "/name"; without removal it gives "name.xml".
	 */
	public static String getFileName(final String pathandFile, final boolean removeFileExtension) {
		int indexStart = pathandFile.lastIndexOf("/");
		int indexEnd = pathandFile.lastIndexOf(".");
		String result;
		if (removeFileExtension) {
			result = pathandFile.substring(indexStart, indexEnd);
		} else {
			result = pathandFile.substring(indexStart + 1);
		}
		return result;
	}

	/**
	 * Draws a filled anti-aliased circle on a transparent 50 × 50 bitmap, centred at (25, 25).
	 * Radius is 25 for osmdroid, filling the bitmap, and 15 for Google Maps.
	 */
	private Bitmap getCircleBitmap(int argb) {

		int radius = (mMapType == 1) ? 25 : 15;

		Bitmap circle = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		Bitmap copy = circle.copy(circle.getConfig(), true);
		Canvas canvas = new Canvas(copy);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(argb);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		canvas.drawCircle((50 / 2), (50 / 2), radius, paint);
		return copy;
	}

	/**
	 * Parses the whole file just to read its operation mode.
	 */
	public String getOperationMode(String mPathnFileName) {
		String opmode = "";
		HistoryParser parser = new HistoryParser();
		parser.parsing(mRoot + "/" + mPathnFileName);
		opmode = parser.getOperationMode();
		Log.d(TAG, "Peek operation mode = " + opmode);
		return opmode;

	}

	/**
	 * Loads a history file and redraws everything for it: clears the map and lists, parses, copies
	 * settings, draws cell sites and one marker per trace, marks traces above the limit as failed,
	 * and in "Clearing" mode sets up the chart and counts. Callers pass a name relative to mRoot.
	 */
	public void refreshHistory(String mPathnFileName) {
		// The map is cleared first so markers and circles of the previous file do not remain.
		mMap.clear();

		boolean isEnB = false;

		if (mTraceArray.size() > 0) {
			mTraceArray.clear();
		}

		if (mTraceArray_forClearance.size() > 0) {
			mTraceArray_forClearance.clear();
		}

		if (mCellSiteArray.size() > 0) {
			mCellSiteArray.clear();
			mCellSiteMarkerArray.clear();
			mAzimuthMarkerArray.clear();
		}

		mMarkerArray.clear();

		m_nTotalCount = 0;
		m_nFailedCount = 0;

		Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + mPathnFileName);
		// Kept so the filter toggle and colour refresh reload the same file.
		m_strSelectedFilename = mPathnFileName;
		HistoryParser parser = new HistoryParser();
		mTraceArray = parser.parsing(mRoot + "/" + mPathnFileName);
		mCellSiteArray = parser.getCellSiteArray();

		// With cell sites the button is shown in its pressed state (displayCellsiteMarker(false));
		// without them the state is reset and the button hidden.
		if (mCellSiteArray.size() > 0) {
			fab7_cellsite.setVisibility(View.VISIBLE);
			isEnB = false;
			displayCellsiteMarker(isEnB);
		} else {
			displayCellsiteMarker(true);
			fab7_cellsite.setVisibility(View.GONE);
		}

		// Settings are copied as strings; String.valueOf of a float gives forms like "-130.0",
		// which getColor_clearance compares against "-500.0" and "500.0".
		mOperationMode = parser.getOperationMode();
		measuremode = parser.getMeasureMode();
		mMeasureMode = measuremode;
		mRefLevel = String.valueOf(parser.getRefLevel());
		mScale = String.valueOf(parser.getScale());
		float fPoor = parser.getPoor();
		mPoor = String.valueOf(fPoor);
		float fExcellent = parser.getExcellent();

		Log.d(TAG, "refreshHistory > fPoor = " + fPoor + " / fExcellent = " + fExcellent);

		mExcellent = String.valueOf(fExcellent);
		int powerLimit = parser.getLimit();
		mLimit = String.valueOf(powerLimit);
		mMeasureBW = parser.getMeasureBW();
		strMeasureBW = String.valueOf(mMeasureBW);

		// The parsed limit replaces the -50 set by selectItem.
		mPowerLimit_current = powerLimit;
		m_nMarkerNo = parser.getMarkerNo();
		m_nMarkerPos = parser.getMarkerPosition();

		Log.d(TAG, "refreshHistory > mPoor = " + mPoor + " / mExcellent = " + mExcellent);
		Log.d(TAG, "refreshHistory > mRefLevel = " + mRefLevel + " / mScale = " + mScale);

		// The first chart refresh uses the file's reference level and scale; mSpan is still the
		// previous value until the loop below sets it, so the chart is refreshed again after the
		// loop.
		if (mOperationMode.equals("Clearing")) {
			mService.clearChart();

			rl_history_count.setVisibility(View.VISIBLE);

			RefreshSpectrumGraph();

			fab6_filter.setVisibility(View.VISIBLE);
		} else {
			fab6_filter.setVisibility(View.GONE);
		}

		Log.d(TAG, "refreshHistory > mCellSiteArray = "+mCellSiteArray.size()+ "/ mTraceArray = "+mTraceArray.size());
		
		try {
			if (mCellSiteArray.size() != 0) {
				// For each cell site a sector marker is added, rotated by azimuth + 180, e.g.
				// azimuth 90 gives 270°. A coordinate or azimuth that does not parse ends the loop
				// through the catch.
				for (int i = 0; i < mCellSiteArray.size(); i++) {
					String strEnbCi = mCellSiteArray.get(i).getID();

					double lat = Double.valueOf(mCellSiteArray.get(i).getLatitude());
					double lng = Double.valueOf(mCellSiteArray.get(i).getLongitude());
					double setBearing = Double.valueOf(mCellSiteArray.get(i).getAzimuth());
					LatLng coor = new LatLng(lat, lng);
					MarkerOptions options = new MarkerOptions().position(coor).title(String.valueOf(setBearing))
							.flat(true).anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.azimuth_cell_site_64)).zIndex(0.0f)
							.snippet("0,,,,0," + strEnbCi + ",CellSite");

					MarkerOptions azimuthMarker = new MarkerOptions().position(coor).title(String.valueOf(setBearing))
							.flat(true).anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.azimuth_128)).zIndex(0.0f)
							.rotation(((float) setBearing) + 180)
							.snippet("0,,,,0," + strEnbCi + ",CellSite");

					if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
						options.icon(BitmapDescriptorFactory.fromBitmap(bm_cellsite));
					}

					// The returned options are kept so all sector markers are listed.
					mAzimuthMarker = mMap.addAzimuthMarker(azimuthMarker, bm_eNB);
					mAzimuthMarkerArray.add(mAzimuthMarker);
				}

			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}

		// Each trace gets a LatLng built from its latitude and longitude before markers are
		// placed.
		if (mTraceArray.size() != 0) {
			m_nTotalCount = mTraceArray.size();

			for (int i = 0; i < mTraceArray.size(); i++) {
				double lat = mTraceArray.get(i).getLatitude();
				double lng = mTraceArray.get(i).getLongitude();
				mTraceArray.get(i).setLatLng(new LatLng(lat, lng));
			}
			int cnt = mTraceArray.size();

			// Each pass overwrites mCenterFreq, mSpan, m_nMarkerNo and m_nMarkerPos, so after the
			// loop they hold the last trace's values.
			for (int i = 0; i < cnt; i++) {
				float freq = mTraceArray.get(i).getFrequency();
				mCenterFreq = String.valueOf(mTraceArray.get(i).getCenterFreq());

				float rssi = mTraceArray.get(i).getmMaxTraceData();
				mSpan = String.valueOf(mTraceArray.get(i).getSpan());


				m_nMarkerNo = mTraceArray.get(i).getMarkerNo();
				m_nMarkerPos = mTraceArray.get(i).getMarkerPos();

				NumberFormat converter = new DecimalFormat("###,###,###,###");
				String freqStr = converter.format(freq);

				String alphacolor = "";
				if (mOperationMode.equals("Clearing")) {
					alphacolor = getColor_clearance(rssi);
				} else {
					alphacolor = getColor_clearance(rssi);
				}

				// getColor_clearance returns "#FF" plus six hex digits, which parseColor accepts.
				Bitmap bmp = getCircleBitmap(Color.parseColor(alphacolor));
				Log.d(TAG, "history color rssi = "+rssi+ " / alphacolor = "+alphacolor);

				// Snippet fields are: index, measure mode, frequency, timestamp, index again,
				// trace, marker number, marker position, e.g.
				// "3,1,1800000000,<timestamp>,3,<trace>,0,250". Field 4 is what the rewind
				// callback and setHistoryPosition read back as the list index.
				MarkerOptions mMarkeOption = new MarkerOptions()
						.position(mTraceArray.get(i).getLatLng())
						.title(String.valueOf(Math.round(rssi * 100.0) / 100.0))
						.snippet(i + "," + measuremode + "," + (long) freq + ","
								+ mTraceArray.get(i).getTimestamp()  + "," + i + ","
								+ mTraceArray.get(i).getTrace() + ","
								+ m_nMarkerNo  + "," + m_nMarkerPos)
						.flat(true).anchor(0.5f, 0.5f);

			

				// Only the Google source sets the icon on the options; the bitmap is also passed
				// to addMarker below.
				if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {

					mMarkeOption.icon(BitmapDescriptorFactory.fromBitmap(bmp));
				}


				Trace traceObj = new Trace();
				traceObj = mTraceArray.get(i);

				int cntmData = mTraceArray.get(i).getTdata().size();
				// A separate list of the trace data is built for the chart list, so it is not the
				// Trace's own list object.
				ArrayList<String> metaData = new ArrayList<String>(mTraceArray.get(i).getTdata());
				mTraceArray_forClearance.add(metaData);
				mMarker = mMap.addMarker(mMarkeOption, bmp);

				mMarkerArray.add(mMarker);

				LatLng mLatLng = mTraceArray.get(i).getLatLng();
				// A strict comparison: with limit -50 a maximum of -48.3 fails and -50 does not.
				// Each failure adds a 10 m circle at the trace and counts once.
				if ((isPowerLimit_line_current)) {

					if (rssi > mPowerLimit_current) {
						mMap.addCircle(new CircleOptions().center(mLatLng).radius(10)
								.fillColor(Color.parseColor(alphacolor))
								.strokeColor(Color.parseColor(alphacolor)).strokeWidth(7)
								.strokeColor(Color.parseColor("#80bf1e06"))).zIndex(4.0f);
						m_nFailedCount++;
					}
				}
			}

			Log.d(TAG, "refreshHistory > m_nMarkerNo " + m_nMarkerNo + " / m_nMarkerPos = " + m_nMarkerPos);

			// The restored marker number and position go to the chart service.
			if (m_nMarkerNo >= 0) {
				Log.d(TAG, "refreshHistory > m_nMarkerNo " + m_nMarkerNo + " / m_nMarkerPos = " + m_nMarkerPos);

				mService.setActiveMarker(m_nMarkerNo);
				mService.setActiveMarkerXvalue(m_nMarkerNo, m_nMarkerPos);
			}

			tv_chartFrequency.setText("Center Freq: " + EagleeyeConvert
					.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));


			// The camera moves to the first trace at zoom 16.
			mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);

			mFirstCoordinate = mTraceArray.get(0).getLatLng();

			// The small spectrum pane and its controls appear only for "Clearing" files.
			if (mOperationMode.equals("Clearing")) {

				iv_minispec_fold.setVisibility(View.VISIBLE);
				iv_minispec_full.setVisibility(View.VISIBLE);

				rl_map_minispec_specview.setVisibility(View.VISIBLE);
				rl_map_minispec_control.setVisibility(View.VISIBLE);
				
				rl_history_count.setVisibility(View.VISIBLE);

			} else {

				iv_minispec_fold.setVisibility(View.GONE);
				iv_minispec_full.setVisibility(View.GONE);

				rl_map_minispec_specview.setVisibility(View.GONE);
				rl_map_minispec_control.setVisibility(View.GONE);
				
				rl_history_count.setVisibility(View.GONE);

			}
		}

		// The second refresh runs after mSpan and mCenterFreq come from the traces; the counts are
		// written after all traces have been checked.
		if (mOperationMode.equals("Clearing")) {

			Log.d(TAG, "refreshHistory > mSpan " + mSpan + " / measureBw = " + mMeasureBW);
			RefreshSpectrumGraph();

			tv_total_count_v.setText(String.valueOf(m_nTotalCount));
			tv_failed_count_v.setText(String.valueOf(m_nFailedCount));

		}

		Log.d(TAG, "refresh history poor = " + mPoor + " / " + mExcellent);
		// The colour fields show the file's thresholds as hints; the Enter handlers use a hint
		// when the field is empty.
		et_color_poor.setHint(mPoor);
		et_color_excellent.setHint(mExcellent);

	}//get usb or wifi by preference

    /**
     * Same load as refreshHistory, but only traces above the limit get markers. Marker index i
     * counts failed traces, so snippet field 4 indexes mTraceArray_Failed and
     * mTraceArray_forClearance, which are appended in the same order. Cell-site data is left as
     * loaded and not redrawn.
     */
    public void refreshHistory_onlyFailed(String historyFileName) {

        mMap.clear();

        if (mTraceArray.size() > 0) mTraceArray.clear();

        if (mTraceArray_forClearance.size() > 0) mTraceArray_forClearance.clear();

        mTraceArray_Failed.clear();
        mMarkerArray_Failed.clear();

        mMarkerArray.clear();

        m_nTotalCount = 0;
        m_nFailedCount = 0;


        String pathNfilename = mRoot + "/" + historyFileName;
        Log.d(TAG, "refresh filter > pathNfilename = " + pathNfilename);

        HistoryParser parser = new HistoryParser();

        mTraceArray = parser.parsing(pathNfilename);

        mOperationMode = parser.getOperationMode();
        // Both fields take the parsed measure mode.
        measuremode = mMeasureMode = parser.getMeasureMode();

        mRefLevel = String.valueOf(parser.getRefLevel());
        mScale = String.valueOf(parser.getScale());
        mPoor = String.valueOf(parser.getPoor());
        mExcellent = String.valueOf(parser.getExcellent());
        int limitfromparse = parser.getLimit();
        mLimit = String.valueOf(limitfromparse);
        mMeasureBW = parser.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);
        mPowerLimit_current = limitfromparse;

        m_nMarkerNo = parser.getMarkerNo();
        m_nMarkerPos = parser.getMarkerPosition();

        Log.d(TAG, "onlyFailed > operation mode = " + mOperationMode);
        Log.d(TAG, "onlyFailed > mLimit " + mLimit + " / measureBw = " + mMeasureBW);

        if (mOperationMode.equals("Clearing")) {
            mService.clearChart();
        }

        if (mTraceArray.size() != 0) {

            m_nTotalCount = mTraceArray.size();

            for (int k = 0; k < mTraceArray.size(); k++) {
                double lat = mTraceArray.get(k).getLatitude();
                double lon = mTraceArray.get(k).getLongitude();
                mTraceArray.get(k).setLatLng(new LatLng(lat, lon));
            }

            int i = 0;
            String strAlphaColor;
            int nMarkerTag;
            int traceSize = mTraceArray.size();
            for (int traceIdx = 0; traceIdx < traceSize; traceIdx++) {

                float freq = mTraceArray.get(traceIdx).getFrequency();
                mCenterFreq = String.valueOf(mTraceArray.get(traceIdx).getCenterFreq());

                float rssi = mTraceArray.get(traceIdx).getmMaxTraceData();
                mSpan = String.valueOf(mTraceArray.get(traceIdx).getSpan());
                String strFreq = new DecimalFormat("###,###,###,###").format(freq);
                strAlphaColor = getColor_clearance(rssi);
                Bitmap bm = getCircleBitmap(Color.parseColor(strAlphaColor)); //0xFFFF0000 / 0xAACC0000 , AA is for transparency

                Log.d(TAG, "history color rssi = " + rssi + " / alphacolor = " + strAlphaColor);

                if (isPowerLimit_line_current) {

                    if (rssi > mPowerLimit_current) {

                        mTraceArray_Failed.add(mTraceArray.get(traceIdx));

                        // The tag counts failed traces only, not the position in mTraceArray.
                        nMarkerTag = i;

                        MarkerOptions markerOption = new MarkerOptions()
                                .position(mTraceArray.get(traceIdx).getLatLng())
                                .title(String.valueOf(Math.round(rssi * 100.0) / 100.0))
                                .snippet(nMarkerTag + "," + measuremode + "," + (long) freq
                                        + "," + mTraceArray.get(traceIdx).getTimestamp()
                                        + "," + i + "," + mTraceArray.get(traceIdx).getTrace()
                                        + "," + m_nMarkerNo + "," + m_nMarkerPos)
                                .flat(true)
                                .anchor(0.5f, 0.5f);

                        Log.d(TAG, " >> refresh failed : " + markerOption.getTitle() + " / " + markerOption.getPosition() + " / " + i);
                        if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI)
                            markerOption.icon(BitmapDescriptorFactory.fromBitmap(bm));


                        Trace tr = new Trace();
                        Trace t_1 = mTraceArray.get(traceIdx);

                        int nSize = mTraceArray.get(traceIdx).getTdata().size();

                        ArrayList<String> fchart_f = new ArrayList<String>(mTraceArray.get(traceIdx).getTdata());

                        mTraceArray_forClearance.add(fchart_f);

                        mMarker = mMap.addMarker(markerOption, bm);
                        mMarkerArray_Failed.add(mMarker);

                        i++;

                        LatLng latlng = mTraceArray.get(traceIdx).getLatLng();

                        if (isPowerLimit_line_current) {
                            if (rssi > mPowerLimit_current) {


                                mMap.addCircle(
                                        new CircleOptions()
                                                .center(latlng)
                                                .radius(10)
                                                .fillColor(Color.parseColor(strAlphaColor))
                                                .strokeColor(Color.parseColor(strAlphaColor))
                                                .strokeWidth(7f)
                                                .strokeColor(Color.parseColor("#80bf1e06"))
                                ).zIndex(4);

                                m_nFailedCount++;

                            }
                        }
                    }
                }
            }

            Log.d(TAG, "refresh filter mTrace = " + mTraceArray.size() + " / failed = " + mTraceArray_Failed.size());

            // The camera goes to the first trace of the file, whether or not it failed.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);
            mFirstCoordinate = mTraceArray.get(0).getLatLng();


            if (mOperationMode.equals("Clearing")) {
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);
            } else {
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);

            }
        }


        // The total stays the count of all traces; the failed count is the number of markers
        // drawn.
        if (mOperationMode.equals("Clearing")) {

            Log.d(TAG, "onlyFailed > mSpan " + mSpan + " / measureBw = " + mMeasureBW);

            RefreshSpectrumGraph();

            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }

    }

    /**
     * Returns the sorted entry names of a folder and remembers it in mPath, or null when the path
     * is not a folder.
     */
    public String[] getFileList(String strPath) {
        File fileRoot = new File(strPath);

        Log.d(TAG, "getFileList str path = " + strPath);

        if (!fileRoot.isDirectory()) {
            Log.d(TAG, "fileRoot.isDirectory() == false");
            return null;

        } else {
            mPath = strPath;
            String[] strList = fileRoot.list();
            Arrays.sort(strList);
            return strList;
        }
    }

    /**
     * ".." returns mPath up to its last slash, e.g. "/a/b" gives "/a"; any other name is appended
     * after a slash.
     */
    public String getAbsolutePath(String strName) {
        if (Objects.equals(strName, "..")) {
            int nIndex = mPath.lastIndexOf("/");
            return mPath.substring(0, nIndex);
        } else {
            return mPath + "/" + strName;
        }
    }


    /**
     * Loads the clicked drawer file. Turns rewind mode on for chart and map, clears the filter
     * flag so indices refer to all traces, sets the title, then refreshes and closes the drawer.
     */
    private void selectItem(int position) {
        Log.d(TAG, "#selectItem po >> " + position);

        // Only the osmdroid view has info windows closed here.
        if (mMapType == 1) {
            mMap.closeAllInfoWindow();
        }

        mService.setRewindMode(true);
        mMap.setRewindmode(true);

        m_bFilterAllowed = false;

        mDrawerList.setItemChecked(position, true);
        setTitle(mFileArray.get(position).getName());
        mPowerLimit_current = -50;
        refreshHistory(mFileArray.get(position).getName());

        // Close the drawer
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Writes the title into the custom action bar view as well as mTitle, which the drawer toggle
     * restores on close.
     */
    @Override
    public void setTitle(CharSequence title) {
        Log.d(TAG, "#setTitle title >> " + title);
        mTitle = title;
        tv_title.setText(title);
    }

    /**
     * Counts clicks in an Integer tag when the marker has one and shows the count.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Retrieve the data from the marker.
        Integer clickCount = (Integer) marker.getTag();

        // Check if a click count was set, then display the click count.
        if (clickCount != null) {
            clickCount = clickCount + 1;
            marker.setTag(clickCount);
            Toast.makeText(this,
                    marker.getTitle() +
                            " has been clicked " + clickCount + " times.",
                    Toast.LENGTH_SHORT).show();
        }

        // Return false to indicate that we have not consumed the event and that we wish
        // for the default behavior to occur (which is for the camera to move such that the
        // marker is centered and for the marker's info window to open, if it has one).
        return false;
    }

    /**
     * 현재 Focus된 View외에 다른 곳을 터치했을 때 Focus clearing
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On each touch down, if an EditText has focus and the raw screen point lies outside its
        // visible rectangle, focus is cleared and the keyboard hidden. The event is always passed
        // on.
        int action = ev.getAction();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            Log.d(TAG, "dispatchTouchEvent!!");

            View view = getCurrentFocus();

            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        conType = pref.getString("ConType", "wifi");
        if (conType.equals("usb")) {
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

            // Android 12 and later require a mutability flag on a PendingIntent; this one is
            // immutable.
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.example.USB_PERMISSION");
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "**# [USB Receiver] registerReceiver.");
        }

        RefreshSpectrumGraph();

        // The band is sized only for measure modes other than 0.
        if (mMeasureMode != 0) {
            setChpBarWidth();
        }

        // The map calls back with a marker's snippet split at commas; field 4 is the list index.
        // The callback loads that trace into the chart with its stored marker, writes the active
        // marker's info text and enables marker handling.
        mMap.onRewindmodeCallback(new IRewindmodeCallback() {
            @Override
            public void onRewindMarkerClick(String[] strMarkerInfo) {
                int size, specIndex, chartIndex;


                if (!m_bFilterAllowed) {

                    size = mTraceArray.size();
                    // An index equal to or past the list size falls back to the last trace: size
                    // 10 and index 10 give specIndex 0 and chartIndex 9.
                    specIndex = size - Integer.parseInt(strMarkerInfo[4]);
                    chartIndex = Integer.parseInt(strMarkerInfo[4]);
                    if (specIndex <= 0) chartIndex = size - 1;

                    Log.d(TAG, "refresh filter index(normal) = " + Integer.parseInt(strMarkerInfo[4]));

                } else {

                    Log.d(TAG, "refresh filter index(filtered) = " + Integer.parseInt(strMarkerInfo[4]));

                    size = mTraceArray_Failed.size();
                    specIndex = size - Integer.parseInt(strMarkerInfo[4]);
                    chartIndex = Integer.parseInt(strMarkerInfo[4]);
                    if (specIndex <= 0) chartIndex = size - 1;
                }


                Log.d(TAG, "refresh filter size = " + size + " specindex = " + specIndex + "  / chartIndex = " + chartIndex);


                try {

                    // The filter flag decides which list the index refers to, matching how the
                    // markers were numbered.
                    ArrayList<Trace> traceList = m_bFilterAllowed ? mTraceArray_Failed : mTraceArray;
                    Log.d(TAG, "refresh markerno = " + traceList.get(chartIndex).getMarkerNo() + " / markerpos = " + traceList.get(chartIndex).getMarkerPos());

                    mService.updateChart_forCleranceMode(mTraceArray_forClearance.get(chartIndex), traceList.get(chartIndex).getMarkerNo(), traceList.get(chartIndex).getMarkerPos());

                    tracedata_forMarker = traceList.get(chartIndex);
                    m_nMarkerNo = traceList.get(chartIndex).getMarkerNo();
                    m_nMarkerPos = traceList.get(chartIndex).getMarkerPos();
                    traceList.get(chartIndex).getMaxT();

                    DecimalFormat format = new DecimalFormat("#.##");

                    // Writes the active marker's text, e.g. "M1 : <frequency> / -72.35 dBm", with
                    // the level read at the stored marker position of this trace.
                    tv_specCtl_info_marker[activeMarkerNo].setText("M" + (activeMarkerNo + 1) + " : " + getFreq(m_nMarkerPos) + " / " + format.format(getRssi(chartIndex, m_nMarkerPos, 0)) + " dBm");
                    mSelectedCoordinate = traceList.get(chartIndex).getLatLng();
                    Log.d(TAG, "selected location = " + mSelectedCoordinate.latitude + " / " + mSelectedCoordinate.longitude);

                    m_nChartIndex = chartIndex;
                    Log.d(TAG, "activeMarkerCnt = " + activeMarkerCnt + " / activeMarkerNo = " + activeMarkerNo);

                    // Keeps the active marker raised and its box shown after a new trace loads.
                    if (activeMarkerCnt > 0) {
                        keepMarkerEnable(activeMarkerNo);
                    }

                    // While the map is large, the marker info boxes stay hidden.
                    if (mMainViewType == 1) {
                        for (int marker = 0; marker < 6; marker++) {
                            rl_specCtl_info_marker[marker].setVisibility(View.GONE);
                        }
                    }
                    // Set only after the loading above succeeds; an exception skips it.
                    m_bTraceEnabled = true;
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

            }

            // Clicks that arrive as an index go to setHistoryPosition.
            @Override
            public void onRewindMarkerClick_index(int index) {
                setHistoryPosition(index);

            }


            @Override
            public void OnRewindMapClick() {

            }


        });

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d(TAG, "#onPostResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "#onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "#onStop");
    }


    /**
     * Syncs the drawer toggle icon after the activity's state is restored.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * Back closes the open drawer first; only a second back finishes.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "#onBackPressed >>");
        // close DrawerLayout if open, otherwise exit
        if (!mDrawerLayout.isDrawerOpen(mDrawerList))
            exitByBackKey();
        else
            mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Colour from the file's reference level and scale, with "#F0" as the alpha prefix. For a code
     * of 0xFF12AB34 the hex text "FF12AB34" is cut to "12AB34", giving "#F012AB34".
     */
    private String getColor(float rssi) {

        return "#F0" + Integer.toHexString(cb.getColorCode(rssi, Float.parseFloat(mRefLevel), Float.parseFloat(mScale))).toUpperCase().substring(2, 8);

    }

    /**
     * Maps a level in dB to an "#FFRRGGBB" colour string. The thresholds "-500.0" (Poor) and
     * "500.0" (Excellent) mean unset. When either is unset it falls back to mRefLevel and
     * mScale.
     */
    private String getColor_clearance(float value_db) {

        // When both thresholds are set, the scale is a tenth of their range: poor -130 and
        // excellent -70 give 6, with excellent as reference. substring(2, 8) needs an eight-digit
        // hex code.
        int mExcellentColorCode = 0;

        // Runs only when both thresholds are set; otherwise the branch below runs.
        if(mPoor.equals("-500.0")==false&&mExcellent.equals("500.0")==false){

            // 1. Poor and Excellent to calculate Scale

            double scale = (Double.parseDouble(mExcellent)-Double.parseDouble(mPoor)) / (double)10;

            Log.d(TAG,"history color getColor excellent = "+Double.parseDouble(mExcellent)+" / poor = "+mPoor+" / scale = "+scale);

            mExcellentColorCode = cb.getColorCode(value_db, Float.parseFloat(mExcellent), (float) scale);

        }

        if(mPoor.equals("-500.0")||mExcellent.equals("500.0")){

            // Poor or Excellent unset: use current mRefLevel and mScale

            Log.d(TAG,"history color getColor reflevel = "+mRefLevel+" / scale = "+mScale);

            // These parses only check that the values are numeric; a non-numeric value throws
            // here.
            Double.parseDouble(mExcellent);
            Double.parseDouble(mPoor);

            mExcellentColorCode = cb.getColorCode(value_db, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        }

        String mColorString =  Integer.toHexString(mExcellentColorCode).toUpperCase().substring(2, 8);

        return "#FF"+mColorString;
    }

    /**
     * Same mapping as getColor_clearance but from the user thresholds. If either is unset, the
     * code stays 0, whose hex text "0" is shorter than eight digits, so the fixed colour
     * "#FF0000FF" is returned.
     */
    private String getColor_custom(float value_db) {

        int mExcellentColorCode = 0;
        double scale = 0;

        Log.d(TAG,"history color getColor "
                +"mPoor before = "+mCustom_Poor
                +" / mExcellent = "+mCustom_Excellent
                +" / scale = "+mScale);

        if(mCustom_Poor.equals("-500.0")==false && mCustom_Excellent.equals("500.0")==false){

            // 1. Poor and Excellent to calculate Scale

            scale = (Double.parseDouble(mCustom_Excellent)-Double.parseDouble(mCustom_Poor)) / (double)10;

            mExcellentColorCode = cb.getColorCode(value_db, Float.parseFloat(mCustom_Excellent), (float) scale);

        }

        Log.d(TAG,"history color getColor custom "
                +"exc color = "+mExcellentColorCode
                +" / scale = "+scale);

        String mColorString =  Integer.toHexString(mExcellentColorCode).toUpperCase();

        if(mColorString.length()>=8){
            mColorString = mColorString.substring(2, 8);
            mColorString = "#FF"+mColorString;
        }else{
            mColorString = "#FF0000FF";
        }

        return mColorString;
    }



    /**
     * Swaps the large and small views. From 0 the map becomes large with a 606 × 364 spectrum pane
     * at top right, and mMainViewType becomes 1; from 1 the spectrum becomes large with the map in
     * that pane, and it becomes 0. The chart mode, grid size, band width and camera follow.
     */
    private void changeMainView(){

        Log.d(TAG,"changeMainView");

        // Layout parameter sets are built fresh each call and only some are used by each branch.
        RelativeLayout.LayoutParams param_spec_view_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param_spec_view_full.leftMargin = 100;
        param_spec_view_full.rightMargin = 16;

        RelativeLayout.LayoutParams param_spec_view_full_bottom_margin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param_spec_view_full_bottom_margin.leftMargin = 48;
        param_spec_view_full_bottom_margin.rightMargin = 16;

        RelativeLayout.LayoutParams param_spec_view_folded = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param_spec_view_folded.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams param_spec_view_folded_bottom_margin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param_spec_view_folded_bottom_margin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams param_map_view_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param_map_view_full.bottomMargin = 120;

        RelativeLayout.LayoutParams param_map_view_full_bottom_margin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        param_spec_view_full_bottom_margin.bottomMargin = 0;

        RelativeLayout.LayoutParams param_chart_bottom_show = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 220);
        param_chart_bottom_show.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams param_chart_bottom_margin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 40);
        param_chart_bottom_margin.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams param_record_top_margin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 40);
        param_record_top_margin.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param_record_top_margin.topMargin = 24;
        param_record_top_margin.rightMargin = 48;

        RelativeLayout.LayoutParams param_bottom_control_bg = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 120);
        param_bottom_control_bg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param_bottom_control_bg.topMargin = 16;
        param_bottom_control_bg.leftMargin = 16;

        RelativeLayout.LayoutParams param_fabmenu_hit = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param_fabmenu_hit.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param_fabmenu_hit.topMargin = 24;
        param_fabmenu_hit.leftMargin = 96;

        RelativeLayout.LayoutParams param_reorded_hit = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param_reorded_hit.topMargin = 32;
        param_reorded_hit.leftMargin = 48;

        if(mMainViewType==0) {

            Log.d(TAG, "changeMainView spectrum -> map ");

            /*
                Spectrum View (Main) -> False, Map View (Main) -> True
             */

            fab_menu.expand(); // Expand Floating Action Button

            // Fixed pixel size of the small spectrum pane while the map is large.
            RelativeLayout.LayoutParams param_specview_msfull = new RelativeLayout.LayoutParams(606, 364);
            param_specview_msfull.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param_specview_msfull.topMargin = 32;
            param_specview_msfull.rightMargin = 16;

            mMainViewType = 1;

            param_record_top_margin.topMargin = 72;
            param_record_top_margin.rightMargin = 20;
            fab_menu.setLayoutParams(param_record_top_margin);

            rl_map_mapview.setLayoutParams(param_spec_view_folded);
            rl_map_minispec_specview.setLayoutParams(param_specview_msfull);
            rl_specview_graph.setLayoutParams(param_map_view_full_bottom_margin);

            rl_map_minispec_specview.bringToFront();
            rl_map_minispec_specview.invalidate();
            rl_map_minispec_specview.setBackgroundColor(Color.WHITE);

            rl_map_minispec_control.setVisibility(View.VISIBLE);
            rl_map_minispec_control.bringToFront();
            rl_map_minispec_control.invalidate();

            rl_his_fabmenu.bringToFront();
            rl_his_fabmenu.invalidate();

            rl_history_count.bringToFront();
            rl_history_count.invalidate();

            rl_history_colorcode.setVisibility(View.VISIBLE);
            rl_history_colorcode.bringToFront();
            rl_history_colorcode.invalidate();

            // Marker controls and info boxes are hidden while the map is large.
            btmFlipper.setVisibility(View.GONE);
            rl_bottom_marker_control.setVisibility(View.GONE);

            for (int i = 0; i < 6; i++) {
                rl_specCtl_info_marker[i].setVisibility(View.GONE);
            }

            Log.d(TAG,"changeMainView size  = "+isMinispectrumFolded);

            // If the small pane is folded, the spectrum stays hidden and the map shown.
            if(isMinispectrumFolded) {
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_mapview.setVisibility(View.VISIBLE);
            }

            isFullSpec = false;

            if(m_nTrackingPos!=250){
                mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, false);
            }else{
                mService.setmMeasureMode(mMeasureMode, false);
            }

            // Grid size 0 is used while the map is large, 1 while the spectrum is large.
            mService.setGridSize(0);

            mbottomCurveLayout.setLayoutParams(param_chart_bottom_margin);
            tv_chartFrequency.setVisibility(View.VISIBLE);
            mbottomInfoLayout.setVisibility(View.GONE);

            mService.clearXAxis();

            rl_chp_bar_parent.setLayoutParams(param_spec_view_full_bottom_margin);
            rl_spectrumhold.setLayoutParams(param_reorded_hit);
            rl_spectrumhold.bringToFront();
            rl_spectrumhold.invalidate();
            fab_menu.bringToFront();
            fab_menu.invalidate();


        }
        else if(mMainViewType==1) {

            Log.d(TAG,"changeMainView map -> spectrum");

            /*
                Spectrum View (Main) -> True, Map View (Main) -> False
             */

            fab_menu.collapse(); // Collapse Floating Action Button

            // The menu shrinks to a 48 × 48 anchor at top right while the spectrum is large.
            RelativeLayout.LayoutParams param_fabmenu_msfull = new RelativeLayout.LayoutParams(48, 48);
            param_fabmenu_msfull.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param_fabmenu_msfull.topMargin = 32;
            param_fabmenu_msfull.rightMargin = 28;
            fab_menu.setLayoutParams(param_fabmenu_msfull);

            RelativeLayout.LayoutParams param_mapview_msfull = new RelativeLayout.LayoutParams(606, 364);
            param_mapview_msfull.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param_mapview_msfull.topMargin = 32;
            param_mapview_msfull.rightMargin = 16;
            param_spec_view_folded.bottomMargin = 0;

            rl_map_minispec_specview.setLayoutParams(param_spec_view_folded_bottom_margin);
            rl_map_minispec_specview.setBackgroundColor(Color.BLACK);
            rl_map_mapview.setLayoutParams(param_mapview_msfull);
            rl_specview_graph.setLayoutParams(param_map_view_full);

            rl_map_minispec_specview.bringToFront();
            rl_map_minispec_specview.invalidate();

            rl_map_minispec_control.bringToFront();
            rl_map_minispec_control.invalidate();


            rl_map_mapview.bringToFront();
            rl_map_mapview.invalidate();

            rl_his_fabmenu.bringToFront();
            rl_his_fabmenu.invalidate();

            rl_history_count.bringToFront();
            rl_history_count.invalidate();

            rl_history_colorcode.setVisibility(View.GONE);

            btmFlipper.setVisibility(View.VISIBLE);
            rl_bottom_marker_control.setVisibility(View.VISIBLE);

            // Only enabled markers get their info boxes back; all are brought in front.
            for (int i = 0; i < 6; i++) {
                if (isMarkerEnable[i]) {
                    rl_specCtl_info_marker[i].setVisibility(View.VISIBLE);
                }
                rl_specCtl_info_marker[i].bringToFront();
                rl_specCtl_info_marker[i].invalidate();
            }


            mMainViewType = 0;

            // Folded state hides the small map and keeps the spectrum.
            if(isMinispectrumFolded) {
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_mapview.setVisibility(View.GONE);
            }

            isFullSpec = true;

            if(m_nTrackingPos!=250){
                mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, true);
            }else{
                mService.setmMeasureMode(mMeasureMode, true);
            }
            mService.setGridSize(1);



            mbottomCurveLayout.setLayoutParams(param_chart_bottom_show);
            tv_chartFrequency.setVisibility(View.VISIBLE);

            if(m_nMarkerNo >0 ) {
                tv_specCtl_info_marker[0].setVisibility(View.VISIBLE);  // show marker 1 info by default
            }

            mbottomInfoLayout.setVisibility(View.GONE);

            mService.clearXAxis();

            rl_chp_bar_parent.setLayoutParams(param_spec_view_full);
            rl_spectrumhold.setLayoutParams(param_fabmenu_hit);
            rl_spectrumhold.bringToFront();
            rl_spectrumhold.invalidate();
            fab_menu.bringToFront();
            fab_menu.invalidate();
        }

        Log.d(TAG,"position = "+rl_map_minispec_specview.getLayoutParams().width+" / "+rl_map_minispec_specview.getLayoutParams().height);

        // Runs after mMainViewType changes, so the band is sized for the new layout.
        setChpBarWidth();

        try {
            // osmdroid moves the camera 300 ms later, after the layout change, and only to the
            // selected trace; Google moves at once, to the selected trace or else the first.
            if (mMapType == 1) {

                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mSelectedCoordinate != null) {
                                mMap.animateCamera(mSelectedCoordinate);
                            }
                        }
                    }, 300);
            }else{

                if(mSelectedCoordinate!=null) {
                    mMap.animateCamera(mSelectedCoordinate);
                }else if(mFirstCoordinate!=null) {
                    mMap.animateCamera(mFirstCoordinate);
                }
            }
        }catch(Exception e){
            e.getStackTrace();
        }

    }

    /**
     * msg.obj must be a Boolean: true gives the alert colour, false the normal colour; a null obj
     * would throw when unboxed.
     */
    private void chpband_handleMessage(Message msg) {

        boolean isChpAlarm = (boolean)msg.obj;

        if(isChpAlarm) {
            rl_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));         // Alert for CHPWR exceed
        }else{
            rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));         // Normal for CHPWR
        }

    }

    /**
     * Finds the chart views, creates the chart service with the band handler, builds its dataset
     * and renderer (theme and -50), and adds the chart view to the layout. It runs before any file
     * is loaded, so mMeasureMode is still 0 and the band is hidden until RefreshSpectrumGraph
     * runs.
     */
    private void spectrumGraphInit(){

        mMainCurveLayout = (RelativeLayout)findViewById(R.id.history_graph);

        mbottomInfoLayout = (LinearLayout)findViewById(R.id.rl_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);

        mbottomCurveLayout = (RelativeLayout)findViewById(R.id.rl_history_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);

        tv_chartFrequency = (TextView)findViewById(R.id.tv_chart_frequency);
        tv_chartFrequency.setTypeface(robo_light);
        tv_chartFrequency.setVisibility(View.VISIBLE);

        rl_specCtl_info_marker[0] = (RelativeLayout)findViewById(R.id.rl_his_specCtr_markerinfo_m1);
        rl_specCtl_info_marker[1] = (RelativeLayout)findViewById(R.id.rl_his_specCtr_markerinfo_m2);
        rl_specCtl_info_marker[2] = (RelativeLayout)findViewById(R.id.rl_his_specCtr_markerinfo_m3);
        rl_specCtl_info_marker[3] = (RelativeLayout)findViewById(R.id.rl_his_specCtr_markerinfo_m4);
        rl_specCtl_info_marker[4] = (RelativeLayout)findViewById(R.id.rl_his_specCtr_markerinfo_m5);
        rl_specCtl_info_marker[5] = (RelativeLayout)findViewById(R.id.rl_his_specCtr_markerinfo_m6);

        for (int i = 0; i< 6; i++) {
        }

        tv_specCtl_info_marker[0] = (TextView)findViewById(R.id.tv_his_specCtl_m1);
        tv_specCtl_info_marker[1] = (TextView)findViewById(R.id.tv_his_specCtl_m2);
        tv_specCtl_info_marker[2] = (TextView)findViewById(R.id.tv_his_specCtl_m3);
        tv_specCtl_info_marker[3] = (TextView)findViewById(R.id.tv_his_specCtl_m4);
        tv_specCtl_info_marker[4] = (TextView)findViewById(R.id.tv_his_specCtl_m5);
        tv_specCtl_info_marker[5] = (TextView)findViewById(R.id.tv_his_specCtl_m6);

        for (int i = 0; i< 6; i++) {
            tv_specCtl_info_marker[i].setTypeface(robo_light);
        }

        rl_chp_bar_parent = (RelativeLayout)findViewById(R.id.rl_chp_bar_parent);
        rl_chp_bar = (RelativeLayout)findViewById(R.id.rl_chp_bar);

        // The service gets chpbandHandler, through which band colour changes arrive.
        mService = new ChartService_history(this, chpbandHandler);

        mService.setXYMultipleSeriesDataset();
        mService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, -50);

        mView = mService.getGraphicalView();
        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        iv_minispec_fold = (ImageView)findViewById(R.id.iv_his_map_minispec_fold);
        iv_minispec_full = (ImageView)findViewById(R.id.iv_his_map_minispec_fullscreen);
        rl_his_fabmenu = (RelativeLayout)findViewById(R.id.rl_his_fabmenu);

        rl_map_minispec_specview = (RelativeLayout)findViewById(R.id.rl_his_map_minispec_specview);
        rl_map_minispec_control = (RelativeLayout)findViewById(R.id.rl_his_map_minispec_control);
        rl_specview_graph = (RelativeLayout)findViewById(R.id.history_graph);
        // rl_spectrumhold is looked up inside the chart layout, not the whole window.
        rl_spectrumhold = (RelativeLayout)mMainCurveLayout.findViewById(R.id.rl_spectrumhold);

        iv_minispec_fold.setVisibility(View.GONE);
        iv_minispec_full.setVisibility(View.GONE);

        rl_map_minispec_specview.setVisibility(View.GONE);
        rl_map_minispec_control.setVisibility(View.GONE);

        rl_bottom_marker_control = (RelativeLayout)findViewById(R.id.rl_his_chart_bottom);
        rl_history_colorcode = (RelativeLayout)findViewById(R.id.rl_history_colorcode);

        Log.d(TAG,"spectrumGraphInit measure mode= "+mMeasureMode);

        // Mode 0 hides the band; modes 1 and 2 show it with their starting colours.
        switch (mMeasureMode) {
            case 0:
                rl_chp_bar_parent.setVisibility(View.GONE);
                break;
            case 1:
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));	// initial color
                break;
            case 2:
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(Color.parseColor("#4000FFF2"));	// initial color
                break;
        }

        rl_keypad_title = (RelativeLayout)findViewById(R.id.rl_keypad_title);
        tv_keypad_title = (TextView)findViewById(R.id.tv_keypad_title);
        tv_keypad_value = (TextView)findViewById(R.id.tv_keypad_value);
        tv_keypad_unit = (TextView)findViewById(R.id.tv_keypad_unit);
        tv_keypad_title.setTypeface(robo_medium);
        tv_keypad_value.setTypeface(robo_medium);
        tv_keypad_unit.setTypeface(robo_regular);

        iv_keypad[0] = (ImageView)findViewById(R.id.iv_keypad_0);
        iv_keypad[1] = (ImageView)findViewById(R.id.iv_keypad_1);
        iv_keypad[2] = (ImageView)findViewById(R.id.iv_keypad_2);
        iv_keypad[3] = (ImageView)findViewById(R.id.iv_keypad_3);
        iv_keypad[4] = (ImageView)findViewById(R.id.iv_keypad_4);
        iv_keypad[5] = (ImageView)findViewById(R.id.iv_keypad_5);
        iv_keypad[6] = (ImageView)findViewById(R.id.iv_keypad_6);
        iv_keypad[7] = (ImageView)findViewById(R.id.iv_keypad_7);
        iv_keypad[8] = (ImageView)findViewById(R.id.iv_keypad_8);
        iv_keypad[9] = (ImageView)findViewById(R.id.iv_keypad_9);
        iv_keypad_minus = (ImageView)findViewById(R.id.iv_keypad_minus);
        iv_keypad_dot = (ImageView)findViewById(R.id.iv_keypad_dot);
        iv_keypad_del = (ImageView)findViewById(R.id.iv_keypad_delete);
        iv_keypad_enter = (ImageView)findViewById(R.id.iv_keypad_enter);
        iv_keypad_exit = (ImageView)findViewById(R.id.iv_keypad_exit);
        iv_keypad_hz = (ImageView)findViewById(R.id.iv_keypad_hz);
        iv_keypad_khz = (ImageView)findViewById(R.id.iv_keypad_khz);
        iv_keypad_mhz = (ImageView)findViewById(R.id.iv_keypad_mhz);
        iv_keypad_ghz = (ImageView)findViewById(R.id.iv_keypad_ghz);

        // Loaded here because the keypad code reads it as a title.
        STR_MARKER_SET = getString(R.string.specctr_keypad_STR_MARKER_SET);

    }

    /**
     * Theme 0 gives a black background, any other value white; the service gets the same theme.
     */
    private void SetSpectrumGraphTheme() {
        if (mSpectrumGraphTheme == 0)
            mMainCurveLayout.setBackgroundColor(Color.BLACK);
        else
            mMainCurveLayout.setBackgroundColor(Color.WHITE);
        mService.set_theme(mSpectrumGraphTheme);
    }

    /**
     * Pushes the current string settings to the chart: mode (position 250), Y axis, span, channel
     * bandwidth and band width for modes other than 0, limit line, min and max reset, redraw, X
     * axis clear. Any setting that does not parse as a number throws here.
     */
    private void RefreshSpectrumGraph() {
        mService.setmMeasureMode(mMeasureMode, 250, isFullSpec);
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        mService.setSpan(Float.parseFloat(mSpan));
        if (mMeasureMode != 0) {
            mService.setChbw((float) mMeasureBW);
            setChpBarWidth();
        }
        mService.setIsLimitLine(isPowerLimit_line_current);
        mService.setLimitline(mPowerLimit_current);
        Log.d(TAG, "mService is = " + isPowerLimit_line_current + " / Limit = " + mPowerLimit_current);

        mService.setminmax_reset();
        mService.refreshChart(true);
        mService.clearXAxis();

        Log.d(TAG, "RefreshSpectrumGraph measure mode= " + mMeasureMode);
        switch (mMeasureMode) {
            case 0:
                rl_chp_bar_parent.setVisibility(View.GONE);
                break;
            case 1:
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
                break;
            case 2:
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(Color.parseColor("#4000FFF2"));
                break;
        }

        Log.d(TAG, "mService mRefLevel = " + mRefLevel + "/ mScale = " + mScale + "/ mSpan = " + mSpan);
        Log.d(TAG, "mService mPoor = " + mPoor + " / mExcellent = " + mExcellent);
        Log.d(TAG, "mService mMeasureMode = " + mMeasureMode + "/ mMeasureBW = " + mMeasureBW + " / Limit = " + mPowerLimit_current);
    }

    /**
     * Band width is the view width times bandwidth/span, e.g. 501 px with 5,000,000 over
     * 10,000,000 gives 250 px. The view width is 501 while the map is large and the screen width
     * minus a margin otherwise. Mode 0 leaves the band as it is.
     */
    public void setChpBarWidth() {
        if (mMeasureMode != 0) {
            int chpbar_width;
            int nImageViewWidth = 0;
            if (mMainViewType == 1)
                nImageViewWidth = 501;
            else
                nImageViewWidth = getChpBarWidthbyDimension();

            // *** calculate chpbar with value *** //
            double targetValue = mMeasureBW;
            String spanString = mSpan;
            float value = Float.parseFloat(spanString);
            value = (float) targetValue / value;

            Log.d(TAG, "setChpBarWidth mMeasureBW = " + mMeasureBW + " / mSpan = " + mSpan);

            chpbar_width = (int) (nImageViewWidth * value);
            Log.d(TAG, "setChpBarWidth chpbar_width = " + chpbar_width + " value = " + value);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(chpbar_width, -1);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

            // **** tracking pos setting ****//
            if (m_nTrackingPos != 250) {
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, -1);

                // Left margin = view width × position/500 − half the band, e.g. position 100 in
                // 501 px with a 250 px band gives 100.2 − 125 = −24.8, cast to −24.
                double ktr_cal = nImageViewWidth * (m_nTrackingPos / 500.0);
                ktr_cal = ktr_cal - (chpbar_width / 2.0);

                Log.d(TAG, "SPC_chpbar_tracking pos = " + m_nTrackingPos + " / " + chpbar_width);
                Log.d(TAG, "SPC_chpbar_tracking pos(calc) = " + ktr_cal + " / " + nImageViewWidth);

                layoutParams.setMarginStart((int) ktr_cal);
            } else {
                layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            }
            rl_chp_bar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Stores the display size in screen_width and screen_height.
     */
    private void getScreenDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screen_width = point.x;
        screen_height = point.y;

        Log.d(TAG, "resolution width = " + screen_width + " / height = " + screen_height);
    }

    /**
     * Screen width minus 148 px, or minus 150 when it is exactly 2560, e.g. 2048 gives 1900.
     */
    private int getChpBarWidthbyDimension() {
        int nRetWidth;
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screen_width = point.x;

        if (screen_width == 2048) {
            nRetWidth = point.x;
            nRetWidth = nRetWidth - 148;
        } else if (screen_width == 2560) {
            nRetWidth = point.x;
            nRetWidth = nRetWidth - 150;
        } else {
            nRetWidth = point.x;
            nRetWidth = nRetWidth - 148;
        }

        Log.d(TAG, "getChpBarWidthbyDimension nRetWidth = " + nRetWidth);

        return nRetWidth;
    }

    /**
     * Loads the trace for a marker index into the chart. The index is first clamped when it equals
     * the list size, then snippet field 4 is taken as the chart list index. Every enabled marker
     * is put back at 250 and enabled again on the new trace.
     */
    private void setHistoryPosition(int idx) {
        int index = idx;
        String markerInfo[];

        Log.v(TAG, "refresh filter index = " + index + " / mTraceArray_Failed.size() = " + mTraceArray_Failed.size() + " / marker = " + mMarkerArray_Failed.size());

        // The filter flag decides which marker list the index refers to, as when markers were
        // added.
        if (m_bFilterAllowed)
        {
            if (mMarkerArray_Failed.size() == index) {
                index = (mMarkerArray_Failed.size() - 1);
                Log.v(TAG, "refresh filter(allowed) = " + index);
            }
            markerInfo = mMarkerArray_Failed.get(index).getSnippet().split(",");
        }
        else
        {
            if (mMarkerArray.size() == index) {
                    index = (mMarkerArray.size() - 1);
                Log.v(TAG, "refresh filter(normal) = " + index);
            }
            markerInfo = mMarkerArray.get(index).getSnippet().split(",");
        }

        Log.v(TAG, "refresh filter index = " + index + " / " + markerInfo[4]);

        int chartSize = mTraceArray_forClearance.size();
        int spectroIndex = (chartSize - Integer.parseInt(markerInfo[4]));
        int chartIndex = Integer.parseInt(markerInfo[4]);

        // an index past the end of the trace list falls back to the last trace
        if(spectroIndex <= 0)
            chartIndex = chartSize - 1;

        Log.v(TAG, "refresh filter spectroIndex = " + spectroIndex + "  / chartIndex = " + chartIndex);

        //*** show the selected trace ***//
        try {
            // The trace goes to the chart both as the drawn data and as the current trace.
            mService.updateChart_forClerance(mTraceArray_forClearance.get(chartIndex));
            mService.SetCurrentTrace(mTraceArray_forClearance.get(chartIndex));
            m_nChartIndex = chartIndex;

            // *** update spectrum graph X position ***//
            for (int i = 0; i < 6; i++) {
                if (isMarkerEnable[i] == true) {
                    mService.setActiveMarker(i);
                    mService.setActiveMarkerXvalue(i, 250);
                    enableMarker(i, 0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Builds a 501 × 100 opaque black bitmap. 0xFF000000 is −16777216 as an int, below 500, so the
     * loop copies all 50100 values.
     */
    private Bitmap getEmptySpectro() {
        spectroDataList = new ArrayList<Integer>(50100);
        for (int j = 0; j < 50100; j++)
            spectroDataList.add(0xFF000000);

        int[] imageToDraw = new int[spectroDataList.size()];

        int ji = 0;
        for (Integer i : spectroDataList) {
            if (i >= 500)
                break;
            imageToDraw[ji] = i;
            ji++;
        }
        return Bitmap.createBitmap(imageToDraw, 501, 100, Bitmap.Config.ARGB_8888);
    }

    /**
     * Raises a marker and shows its box without the checks of onmSwipeUp: it runs even when the
     * marker is disabled or already active, and it does not change activeMarkerCnt. The first test
     * only logs.
     */
    public void keepMarkerEnable(int no)
    {
        if (isMarkerEnable[no] == false || isMarkerActive[no] == true)
        {
            Log.d("onFling", no + " isMarkerEnable is = " + isMarkerEnable[no] + " / isMarkerActive = " + isMarkerActive[no]);
        }

        isMarkerActive[no] = true;
        activeMarkerNo = no;

        Log.d("onFling", "activeMarkerCnt++  = " + activeMarkerCnt);
        Log.d("onFling", "activeMarkerNo  = " + activeMarkerNo);
        up_marker = no;
        downothers(no);
        mService.setActiveMarker(no);
        rl_specCtl_info_marker[no].setVisibility(View.VISIBLE);
        rl_specCtl_info_marker[no].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);
        rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
        tv_marker_m[up_marker].setTextColor(Color.parseColor("#FFFFFFFF"));
        tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);
        updateMarkerInfoTxt();
        mService.refreshChart(true);
    }

    /**
     * Raises an enabled, inactive marker: it becomes active and counted, lowers one other active
     * marker through downothers, and shows its box. Marker 0 is put at the chart center when
     * raised; others keep their positions. Other cases are only logged.
     */
    public void onmSwipeUp(int no) {
        Log.d("onFling", "UP!!  no = " + no);
        if (isMarkerEnable[no] == true && isMarkerActive[no] == false)
        {
            isMarkerActive[no] = true;
            activeMarkerCnt++;
            activeMarkerNo = no;

            Log.d("onFling", "onSwipeUp activeMarkerCnt++  = " + activeMarkerCnt);
            Log.d("onFling", "onSwipeUp activeMarkerNo  = " + activeMarkerNo);
            up_marker = no;
            downothers(no);
            mService.setActiveMarker(up_marker);
            rl_specCtl_info_marker[up_marker].setVisibility(View.VISIBLE);
            rl_specCtl_info_marker[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);
            Animation slideUpMarker = AnimationUtils.loadAnimation(this, R.anim.slide_top_marker);
            // initiate the listener
            slideUpMarker.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // up_marker is a field, so the colours are applied to the marker raised most
                    // recently when the animation ends.
                    rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
                    tv_marker_m[up_marker].setTextColor(Color.parseColor("#FFFFFFFF"));
                    tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);
                    mService.updateActiveMarkerColor();
                    updateMarkerInfoTxt();
                    mService.refreshChart(true);
                }
            });
            rl_marker_m[up_marker].startAnimation(slideUpMarker);

            if (no == 0)
                mService.setActiveMarkerXvalue(no, 250);

            updateMarkerInfoTxt();
            mService.refreshChart(true);
        }
        else
        {
            Log.d("onFling", "onSwipeUp = " + no + " isMarkerEnable is = " + isMarkerEnable[no] + " / isMarkerActive = " + isMarkerActive[no]);
        }
    }

    /**
     * Lowers an active marker. If it was the last active one, the first other enabled marker is
     * raised so one stays active when possible.
     */
    public void onmSwipeDown(int no) {
        Log.d("onFling", "Down!!  no = " + no);
        if (isMarkerEnable[no] == true && isMarkerActive[no] == true)
        {
            isMarkerActive[no] = false;
            activeMarkerCnt--;
            Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
            if (activeMarkerCnt == 0)
            {
                goFirstMarkerActive(no);
            }

            down_marker = no;
            Animation slideDownmarker = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
            // initiate the listener
            slideDownmarker.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                    tv_marker_m[down_marker].setTextColor(Color.parseColor("#FF500778"));
                    tv_marker_m_t[down_marker].setVisibility(View.VISIBLE);
                }
            });
            rl_marker_m[down_marker].startAnimation(slideDownmarker);
        }
        else
        {
            Log.d("onFling", no + " isMarkerEnable is = " + isMarkerEnable[no] + " / isMarkerActive = " + isMarkerActive[no]);
        }
    }

    /**
     * Raises the first enabled marker other than except and reports whether one was found. Passing
     * 7, outside 0–5, excludes none.
     */
    public boolean goFirstMarkerActive(int except)
    {
        boolean result = false;

        for(int i = 0; i < 6; i++)
        {
            if (i == except) continue;
            if (isMarkerEnable[i])
            {
                onmSwipeUp(i);
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * Peak search
     * @param type 0: max, 1: next lower peak, 2: right, 3: left, 4: min
     */
    public void peakSearch(int type) {
        // Returns with nothing changed when no marker is active or activeMarkerNo is 7.
        if (activeMarkerCnt == 0)
            return;
        if (this.activeMarkerNo == 7)
            return;

        // Only trace 0 has data here, from the trace loaded by the map click; for other traces
        // datas stays empty and the first parse below returns.
        int trace_no = mService.getTraceno(this.activeMarkerNo);
        Log.d(TAG, ">>> peakSearch >  activeMarkerNo = " + this.activeMarkerNo);
        Log.d(TAG, ">>> peakSearch >  trace no = " + trace_no);

        List<?> datas = new ArrayList<String>();
        if (trace_no == 0) {

            try {
                datas = tracedata_forMarker.getTdata();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return;
            }
        }

        Log.d("onFling", "peakSearch > setMarkerAlwaysP false activeMarkerNo = " + this.activeMarkerNo);

        int Max_Position = 0;
        int peak_position[] = new int[501];
        double peak_data[] = new double[501];
        double tdata[] = new double[501];
        int peakcnt = 0;
        double Max_data = -1000;
        double Min_data = 1000;
        int isFirst = 0;


        double curData = 0 , privdata = 0;
        int cur_position = 0;
        try {
            // make sure the trace holds numeric data
            Double.parseDouble(datas.get(0).toString());
            Double.parseDouble(datas.get(0).toString());
        }catch(Exception e){
            return;
        }
        try {
            cur_position = mService.getActiveMarkerXvalue(this.activeMarkerNo);
            Log.d(TAG, ">>>> cur_position = " + cur_position);
            curData = Double.parseDouble(datas.get(cur_position).toString());
            Log.d(TAG, ">>>> cur_data = " + curData);
            privdata = Double.parseDouble(datas.get(0).toString());
            Log.d(TAG, ">>>> privdata = " + privdata);
        } catch (Exception e) {
            e.getStackTrace();
            return;
        }

        // A point is a peak when the values rise into it and the next one is not higher; the first
        // point counts if the data falls right after it, and the last if it is still rising. For
        // -80, -70, -75, -60, -65 the peaks are index 1 (-70) and index 3 (-60).
        for (int i = 1; i < datas.size(); i++) {
            try {
                double d = Double.parseDouble(datas.get(i).toString());

                tdata[i] = Double.parseDouble(datas.get(i).toString());
                if (i == 1) {
                    if (privdata > d)
                        isFirst = 1;// start and down
                }

                if (privdata >= d) { // up->down
                    if (isFirst == 1) {
                        peak_position[peakcnt] = i - 1;
                        peak_data[peakcnt] = privdata;// 1 prev
                        peakcnt++;
                        isFirst = 0;
                    }
                } else { // up
                    isFirst = 1;
                    if (i == datas.size() - 1) { // last point is still rising
                        peak_position[peakcnt] = i;
                        peak_data[peakcnt] = d;
                        peakcnt++;
                    }
                }
                privdata = Double.parseDouble(datas.get(i).toString());

            } catch (Exception e) {
                Log.d(TAG, " > " + e.toString());
                e.printStackTrace();
            }
        }
        Log.d(TAG, ">>>> peak Count = " + peakcnt);


        // A type outside 0–4 matches no case, so m_PeakPosition becomes 0.
        switch (type) {
            case 0: // Max search
                // Max search takes the highest peak; in the example that is index 3.
                for (int tt = 0; tt < peakcnt; tt++) {
                    if (peak_data[tt] > Max_data) {
                        Max_data = peak_data[tt];
                        Max_Position = peak_position[tt];
                    }
                }
                Log.d(TAG, ">>>> Max_Position = " + Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                this.isMarkerPosition[this.activeMarkerNo] = Max_Position;
                break;
            case 1: // next lower peak search
                // Takes the highest peak strictly below the level at the current position; from
                // index 3 (-60) the example moves to index 1 (-70). With no lower peak the result
                // is 0.
                for (int tt = 0; tt < peakcnt; tt++) {
                    if (peak_data[tt] >= curData)
                        continue;
                    else {
                        if (peak_data[tt] > Max_data) {
                            Max_data = peak_data[tt];
                            Max_Position = peak_position[tt];
                        }
                    }
                }
                Log.d(TAG, ">>>> Max_Position = " + Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                this.isMarkerPosition[this.activeMarkerNo] = Max_Position;
                break;
            case 2: // Right search
                // Takes the highest peak to the right of the current position; with none to the
                // right it stays at the last peak, or at the current position when there are no
                // peaks.
                Max_Position = (peakcnt > 0) ? peak_position[peakcnt-1] : cur_position;
                for (int tt = 0; tt < peakcnt; tt++) {
                    if (peak_position[tt] > cur_position) {
                        if (peak_data[tt] > Max_data) {
                            Max_data = peak_data[tt];
                            Max_Position = peak_position[tt];
                        }
                        Log.d(TAG, ">>>> Max_data = " + Max_data + " / Max_Position = " + Max_Position);
                    }
                }
                if (peakcnt >= 2)
                    Log.d(TAG, ">>>> peak_position[peakcnt-2] = " + peak_position[peakcnt-2]);
                if (Max_Position != cur_position) {
                    Log.d(TAG, ">>>> Max_Position = " + Max_Position);
                    mService.setActiveMarkerXvalue(this.activeMarkerNo, Max_Position);
                } else  {
                    Log.d(TAG, ">>>> Last_Position = " + Max_Position);
                }
                this.isMarkerPosition[this.activeMarkerNo] = Max_Position;
                break;
            case 3: // Left search
                // Takes the highest peak left of the current position, starting from the first
                // peak; with no peaks it is 0.
                Max_Position = peak_position[0];
                int temp_position = 0;
                for (temp_position = 0; temp_position < peakcnt; temp_position++) {
                    if (peak_position[temp_position] < cur_position) {
                        if (peak_data[temp_position] > Max_data) {
                            Max_data = peak_data[temp_position];
                            Max_Position = peak_position[temp_position];
                        }
                    }
                }

                if (Max_Position != cur_position) {
                    Log.d(TAG, ">>>> Max_Position = " + Max_Position);
                    mService.setActiveMarkerXvalue(this.activeMarkerNo, Max_Position);
                } else {
                    Log.d(TAG, ">>>> First_Position = " + Max_Position);
                }

                this.isMarkerPosition[this.activeMarkerNo] = Max_Position;
                break;

            case 4: // MIN search
                int min_position = 0;
                Min_data = 1000;
                Log.d(TAG, "peakcnt = " + peakcnt);
                // Min search scans every point, not only peaks, and keeps the first lowest one.
                for (int tt = 0; tt < datas.size(); tt++) {
                    double Min_datas = tdata[tt];
                    if (Min_data > Min_datas) {
                        Min_data = Min_datas;
                        min_position = tt;
                    }
                }

                Log.d(TAG, ">>>> Min_data = " + Min_data + " / Min_Position = " + min_position);

                mService.setActiveMarkerXvalue(this.activeMarkerNo, min_position);
                this.isMarkerPosition[this.activeMarkerNo] = min_position;
                Max_Position = min_position;
                break;
        }
        this.m_PeakPosition = Max_Position;
    }

    /**
     * OnMarker enable
     * @param selectedMarker
     */
    public void OnmarkerEnable(int selectedMarker) {
        // Toggles a marker tab. An enabled marker is lowered if active, switched off and cleared
        // from the chart; if no active marker is left another enabled one is raised, or
        // activeMarkerNo becomes 7. A disabled marker is placed and enabled on the current trace.
        rl_marker_popup.setVisibility(View.GONE);
        disableMarkerReady();
        this.selectedMarker = selectedMarker;
        Log.d("onFling", "OnmarkerEnable > selectedMarker = " + selectedMarker);
        if (this.isMarkerEnable[selectedMarker]) {
            Log.d("onFling", "OnmarkerEnable (>> off)  no = " + selectedMarker);
            if (isMarkerActive[selectedMarker]) {
                isMarkerActive[selectedMarker] = false;
                activeMarkerCnt--;
                Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                down_marker = selectedMarker;
                // ANIMATION BEGINS
                Animation mAni = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
                mAni.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                        tv_marker_m[down_marker].setTextColor(Color.parseColor("#30FFFFFF"));
                        tv_marker_m_t[down_marker].setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationStart(Animation animation) {}
                });
                rl_marker_m[down_marker].startAnimation(mAni);
                // ANIMATION ENDS
            }
            rl_marker_m[selectedMarker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            tv_marker_m[selectedMarker].setTextColor(Color.parseColor("#30FFFFFF"));
            tv_marker_m_t[selectedMarker].setVisibility(View.GONE);

            isMarkerEnable[selectedMarker] = false;
            isMarkerAlwaysPeak[selectedMarker] = false;
            if(activeMarkerCnt == 0) {
                if (!this.goFirstMarkerActive(7)) {
                    this.activeMarkerNo = 7;
                }
            }

            mService.setMarkerEnable(this.selectedMarker, false, 0);
            disableMarker(this.selectedMarker, 0);
            rl_specCtl_info_marker[selectedMarker].setVisibility(View.GONE);
        } else {
            int optwith, optunit;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Popup offset: 48 dp at density 2 (96 px), 156 dp at density 2.25 (351 px), otherwise
            // 0, plus 188 px per marker, e.g. density 2 and marker 3 give 96 + 564 = 660.
            optwith = metrics.density == 2?48:metrics.density == 2.25?156:0;
            optunit = Math.round(optwith* metrics.density);
            rl_marker_popup_layparam.leftMargin = optunit + selectedMarker * 188;
            rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

            // mCW_graph is not reassigned in this class, so cnt is always 1 and the marker is
            // enabled directly; case 2 is not reached.
            int cnt = 0;// 0: none selected ,1: cw preset 2: cw
            // 1. checking cnt
            if (mCW_graph) {
                tv_marker_popup_cw.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_cw.setEnabled(true);
                cnt = 1;
            } else {
                tv_marker_popup_cw.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_cw.setEnabled(false);
                cnt = 0;
            }


            Log.d("onFling", "OnmarkerEnable (>> on)  no = " + selectedMarker + " / cnt = " + cnt);

            switch (cnt) {
                case 0:
                    break;
                case 1: // 1 - cw preset
                    if (mCW_graph) { // check cw preset
                        enableMarker(this.selectedMarker, 0);
                    }
                      break;
                case 2: // 2 - popup
                    rl_marker_popup.setVisibility(View.VISIBLE);
                    rl_marker_m[selectedMarker].setBackgroundResource(R.drawable.map_spectrum_control_marker_ready);
                    this.isselectedMarker = true;
                    break;
            }

        }
        mService.refreshChart(true);
    }

    /**
     * enable mark
     *
     */
    public void enableMarker(int markerNo, int type) {
        // Turns a marker on for graph type type, shows its tab and box, and puts it at the chart
        // center 250. If no marker is active it is also raised.
        Log.d("onFling", "enableMarker > ON!!  no = " + markerNo);
        disableMarkerReady();
        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
        tv_marker_m[markerNo].setTextColor(Color.parseColor("#FF500778"));
        tv_marker_m_t[markerNo].setVisibility(View.VISIBLE);

        if (type == 0)
            tv_marker_m_t[markerNo].setText(TRACE_CW);

        isMarkerEnable[markerNo] = true;
        isMarkerOnGraph[markerNo] = type;
        mService.setMarkerEnable(markerNo, true, isMarkerOnGraph[markerNo]);
        rl_specCtl_info_marker[markerNo].setVisibility(View.VISIBLE);
        isMarkerPosition[markerNo] = 250; // chart center

        if (this.activeMarkerCnt == 0)
            this.onmSwipeUp(markerNo);
        mService.updateChartwithMarker(isMarkerPosition[markerNo]); // update when marker position changed.


        this.updateMarkerInfoTxt();
        rl_marker_popup.setVisibility(View.GONE);

    }

    /**
     * disable mark
     *
     */
    public void disableMarker(int markerNo, int type) {
        // Turns a marker off, hides its box, resets its stored position to 250 and asks the
        // service to clear it and redraw.
        Log.d("onFling", "disable enableMarker > OFF!!  no = " + markerNo + " cnt = " + activeMarkerCnt);
        disableMarkerReady();
        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
        tv_marker_m[markerNo].setTextColor(Color.parseColor("#30FFFFFF"));
        tv_marker_m_t[markerNo].setVisibility(View.VISIBLE);

        if (type == 0)
            tv_marker_m_t[markerNo].setText(TRACE_CW);

        isMarkerEnable[markerNo] = false;
        isMarkerOnGraph[markerNo] = type;
        mService.setMarkerEnable(markerNo, false, isMarkerOnGraph[markerNo]);
        rl_specCtl_info_marker[markerNo].setVisibility(View.GONE);
        isMarkerPosition[markerNo] = 250; // chart center

        if (this.activeMarkerCnt == 0)
            this.onmSwipeUp(markerNo);

        mService.clearMarker(markerNo);
        mService.refreshChart(true);
        rl_marker_popup.setVisibility(View.GONE);

    }

    /**
     * Lowers the first other marker found active; its inactive state and the drop in
     * activeMarkerCnt are applied when its animation ends. For example with marker 1 active,
     * raising 2 counts 2 until 1's animation ends, then 1.
     */
    public void downothers(int markerno) {// down other selected markers

        for (int aaa = 0; aaa < 6; aaa++) {
            if (aaa != markerno) {
                priv_marker = aaa;
                rl_specCtl_info_marker[aaa].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);

                if (isMarkerActive[aaa]) { // only the first active one is brought down
                    // ANIMATION BEGINS
                    Animation mAni = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
                    mAni.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rl_marker_m[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                            tv_marker_m[priv_marker].setTextColor(Color.parseColor("#FF500778"));
                            tv_marker_m_t[priv_marker].setVisibility(View.VISIBLE);
                            isMarkerActive[priv_marker] = false;
                            activeMarkerCnt--;
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                        @Override
                        public void onAnimationStart(Animation animation) {}
                    });
                    rl_marker_m[priv_marker].startAnimation(mAni);
                    // ANIMATION ENDS
                    Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                    break;
                }
            }
        }
    }

    /**
     * Shows the numeric keypad
     * @param type
     *
     */
    public void showKeypad(int callViewno, String title, String hintMsg, int type, String tmp_keytitle, String tmp_value) {
        // Shows the keypad panel with title and unit, the MHz unit shown as selected. For marker
        // entry (type 18) the value is shown in MHz: String.valueOf of a double gives forms such
        // as "1.0005E9", which BigDecimal accepts, and dividing by 1,000,000 gives "1000.5". The
        // first key press then replaces the shown value.
        Log.d(TAG, "showKeypad " +
                " > " + title);
        BigDecimal bValue = new BigDecimal(tmp_value);
        BigDecimal bNum = new BigDecimal("1000000");
        Log.d(TAG, "showKeypad bValue = " + bValue);

        tv_keypad_title.setText(title);
        tv_keypad_value.setText(bValue.toPlainString()); // bigdecimal
        tv_keypad_unit.setText(hintMsg);
        iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
        iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
        iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
        iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);

        iv_keypad_dot.setEnabled(true);
        btmFlipper.setDisplayedChild(1);
        keypayCallViewno = callViewno;
        keypayisFirstShow = true;
        keypayType = type;
        keypadTitle = tmp_keytitle;

        Log.d(TAG, "showKeypad type = " + type);

        if (type == 18) {
            tv_keypad_value.setText(bValue.divide(bNum).toPlainString());// frequency shown in MHz
            iv_keypad_minus.setEnabled(true);
            iv_keypad_hz.setEnabled(true);
            iv_keypad_khz.setEnabled(true);
            iv_keypad_mhz.setEnabled(true);
            iv_keypad_ghz.setEnabled(true);
        }
    }


    /**
     * Shows all four unit keys as inactive and disables them.
     */
    public void setDisableHzUnit() {
        iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_inactive);
        iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_inactive);
        iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_inactive);
        iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_inactive);
        iv_keypad_hz.setEnabled(false);
        iv_keypad_khz.setEnabled(false);
        iv_keypad_mhz.setEnabled(false);
        iv_keypad_ghz.setEnabled(false);
    }

    /**
     * Edits the keypad text: digits append, 10 adds one dot unless the text is empty or already
     * has one, 11 adds or removes a leading minus. The first press after showKeypad starts from
     * empty, e.g. "1000.5" then 7 gives "7"; minus on "-7" gives "7". A single space counts as
     * empty.
     */
    public void addvalue(int number) {
        String strvalue = tv_keypad_value.getText().toString();
        if (strvalue.equals(" "))
            strvalue = "";

        if (keypayisFirstShow) {
            strvalue = "";
            keypayisFirstShow = false;
        }

        switch (number) {
            case 10: // .
                if (strvalue.equals(""))
                    return;
                else if (strvalue.contains("."))
                    return;
                else
                    tv_keypad_value.setText(strvalue + ".");
                break;
            case 11: // -
                if (strvalue.equals(""))
                    tv_keypad_value.setText("-" + strvalue);
                else {
                    String strnegavalue = strvalue.substring(0, 1);
                    if (strnegavalue.equals("-"))
                        tv_keypad_value.setText(strvalue.substring(1,strvalue.length()));
                    else
                        tv_keypad_value.setText("-" + strvalue);
                }
                break;
            default:
                tv_keypad_value.setText(strvalue + String.valueOf(number));
                break;
        }

    }

    /**
     * Removes the last character; deleting the only one leaves a single space, which addvalue
     * treats as empty. Empty or space-only text is left as is.
     */
    public void delvalue() {
        String strvalue = tv_keypad_value.getText().toString();
        Log.d(TAG, "delvalue > orivalue = " + strvalue);
        if (strvalue.length() != 0) {
            if (!strvalue.equals(" ")) {
                int index = strvalue.length();
                if (strvalue.length() == 1) {
                    tv_keypad_value.setText(" ");
                    Log.d(TAG, "delvalue > null ");
                } else {
                    String mvalue = String.valueOf(strvalue.substring(0, index - 1));
                    tv_keypad_value.setText(mvalue);
                    Log.d(TAG, "delvalue > mvalue = " + mvalue);
                }
            } else { // blank value
                Log.d(TAG, "delvalue > return = ");
                return;

            }
        } else { // 0 values
            Log.d(TAG, "delvalue > return = ");
            return;
        }
    }
	
	/**
	 * Opens the keypad with the active marker's frequency. Position 250 uses the center frequency
	 * exactly; any other position is converted by getFreqtolong.
	 */
	private void showMarkerKeypad(int markerNo) {
		Log.d(TAG, "~~! showMarkerKeypad");
		for (int i = 0; i < 6; i++) {
			if (isMarkerEnable[i]) {
				m_CurrentIndex = mService.getActiveMarkerXvalue(activeMarkerNo);
			}
		}
		double markerfreq;
		Log.d(TAG, "current index = " + m_CurrentIndex);
		// index 250 is the chart center
		if (m_CurrentIndex == 250) {
			markerfreq = Double.parseDouble(mCenterFreq);		
		} else {
			markerfreq = (double) getFreqtolong(mService.getActiveMarkerXvalue(activeMarkerNo));					
		}
		Log.d(TAG, "marker freq = " + markerfreq);
		showKeypad(0, STR_MARKER_SET, "MHz", 18, "", String.valueOf(markerfreq));
	}

	/**
	 * Shows the marker panel, raises the clicked marker if it is not already the active one, and
	 * opens the keypad for it.
	 */
	private void markerTableClick(int clickedMarkerID) {
		if(blockBottomMenu())
			return;

		if (btmFlipper.getDisplayedChild() != 0) {
			btmFlipper.setDisplayedChild(0);
		}
		if (activeMarkerNo != clickedMarkerID) {
			onmSwipeUp(clickedMarkerID);
		}
		
		showMarkerKeypad(clickedMarkerID);
	}

	/**
	 * Moves the active marker one point and clamps to 0–500: 500 + 1 gives 500 and 0 − 1 gives 0.
	 * With no active marker it only redraws.
	 */
	private void setMarkerMove(int dir) {
		Log.d(TAG, "activeMarkerNo = " + activeMarkerNo + " / dir = " + dir);
		if (activeMarkerCnt != 0) {
			if (isMarkerAlwaysPeak[activeMarkerNo] == true) {
				isMarkerAlwaysPeak[activeMarkerNo] = false;
			}

			int mPostion = mService.getActiveMarkerXvalue(activeMarkerNo);
			Log.d(TAG, "~~! setMarkerMove > mPosition org = " + mPostion);
			// dir 0 moves left, anything else moves right
			if (dir == 0) {
				mPostion -= 1;
			} else {
				mPostion += 1;
			}
			Log.d(TAG, "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
			Log.d(TAG, "~~! setMarkerMove > mPosition next = " + mPostion);
			if (mPostion <= 0) {
				mPostion = 0;
			}
			if (mPostion >= 501) {
				mPostion = 500;
			}

			try {
				mService.setActiveMarkerXvalue(activeMarkerNo, mPostion);
				isMarkerPosition[activeMarkerNo] = mPostion;
			} catch (Exception e) {

			}
			mService.updateChartwithMarker(mPostion);

			updateMarkerInfoTxt();
		}

		mService.refreshChart(true);
	}

	/**
	 * Step used by the long-press timer: no active-count check, no always-peak reset (done once by
	 * the long-press listener) and no text update; the message sent on release redraws text and
	 * chart.
	 */
	private void setMarkerMove_longtouch(int dir) {
		int mPostion = mService.getActiveMarkerXvalue(activeMarkerNo);
		if (dir == 0) {
			mPostion -= 1;
		} else {
			mPostion += 1;
		}
		Log.d(TAG, "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
		Log.d(TAG, "~~! setMarkerMove > mPosition = " + mPostion);
		if (mPostion <= 0) {
			mPostion = 0;
		}
		if (mPostion >= 501) {
			mPostion = 500;
		}

		try {
			mService.setActiveMarkerXvalue(activeMarkerNo, mPostion);
			isMarkerPosition[activeMarkerNo] = mPostion;
		} catch (Exception e) {

		}

		mService.updateChartwithMarker(mPostion);
	}

	/**
	 * Rewrites the info text of every enabled marker as frequency and level at its position on the
	 * trace in m_nChartIndex, with level formatted to at most two decimals.
	 */
	private void updateMarkerInfoTxt() {
		DecimalFormat df = new DecimalFormat("#.##");
		for (int i = 0; i < 6; i++) {
			Log.d(TAG, "marker enable = " + i + " / " + isMarkerEnable[i]);
			if (isMarkerEnable[i]) {
				Log.d(TAG,
						"marker " + i + " freq = "
								+ mService.getActiveMarkerXvalue(i) + " rssi = "
								+ getRssi(m_nChartIndex,
										mService.getActiveMarkerXvalue(i),
										isMarkerOnGraph[i]));
				tv_specCtl_info_marker[i].setText("M" + (i + 1) + " : "
						+ getFreq(mService.getActiveMarkerXvalue(i)) + " / "
						+ df.format(getRssi(m_nChartIndex, mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i])) + " dBm");
			}
		}
	}

	/**
	 * Reads the marker's graph type into a local and returns.
	 */
	public void setPeakActivedTrace(int id) {
		int nOnGraphPeak;
		nOnGraphPeak = isMarkerOnGraph[id];
	}

	/**
	 * Frequency = start + position × span/500, e.g. center 1,000,000,000, span 10,000,000,
	 * position 275 gives 995,000,000 + 5,500,000 = 1,000,500,000, then formatted as text.
	 */
	private String getFreq(int mMarkerXValue) {
		String ret_freq;
		double dFreq;
		double dDiff;
		double span_interval;

		// the chart spans 500 steps
		dDiff = Double.parseDouble(mSpan) / 500.0;
		dFreq = mMarkerXValue * dDiff;

		span_interval = Double.parseDouble(mSpan) / 2.0;

		ret_freq = EagleeyeConvert.convertToStringRepresentation(
				((Double.parseDouble(mCenterFreq) - span_interval) + dFreq),
				true);
		return ret_freq;
	}

	private long getFreqtolong(int mMarkerXValue) {
        long ret_freq;
        long dFreq;
        long dDiff;

        // Integer division truncates the step. A span of 10000 gives 20 per step, but a span
        // under 500 gives a step of 0, so every position maps to the start.
        dDiff = (long) Double.parseDouble(mSpan) / 500L;
        dFreq = mMarkerXValue * dDiff;

        ret_freq = (long) (Double.parseDouble(mCenterFreq) - Double.parseDouble(mSpan) / 2) + dFreq;

        return ret_freq;
    }

	// nGraph: 0 = current trace, 1 = min hold, 2 = max hold
	private double getRssi(int markerIndex, int t_index, int nGraph) {
		// Level at a chart position: type 0 reads the trace at markerIndex from the list chosen by
		// the filter flag, types 1 and 2 read the service's min and max arrays. Any failure, such
		// as an index out of range, returns 0.
		double rd = 0;
		try {
			switch (nGraph) {
			case 0:
				rd = (m_bFilterAllowed ? mTraceArray_Failed : mTraceArray).get(markerIndex).getMarkerT(t_index);
				break;
			case 2:
				rd = Double.parseDouble(mService.getMaxData()[t_index]
						.toString());
				break;
			case 1:
				rd = Double.parseDouble(mService.getMinData()[t_index]
						.toString());
				break;
			}
		} catch (Exception e) {
			rd = 0;
			Log.e(TAG, e.toString());
		}
		return rd;
	}

	/**
	 * Changes only the button look and the shown flag: true gives the up look and clears the flag,
	 * false the pressed look and sets it. The markers themselves are shown or hidden by the
	 * handler.
	 */
	private void displayCellsiteMarker(boolean bEnable)
	{
		if(bEnable)
		{
			m_beNBInfoLoaded = false;
			fab7_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_up);
			fab7_cellsite.setColorNormalResId(R.color.white);
			fab7_cellsite.setColorPressedResId(R.color.white_pressed);
		}
		else
		{
			m_beNBInfoLoaded = true;
			fab7_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_down);
			fab7_cellsite.setColorNormalResId(R.color.white_menu);
			fab7_cellsite.setColorPressedResId(R.color.white_menu_pressed);
		}
	}

	/**
	 * Reloads the file like refreshHistory but colours markers with the user thresholds through
	 * getColor_custom. Cell sites are not redrawn, and the chart is refreshed once after the loop.
	 */
	public void refreshHistory_newColor(String strFile) {
		mMap.clear();
		if (mTraceArray.size() > 0)
			mTraceArray.clear();
		if (mTraceArray_forClearance.size() > 0)
			mTraceArray_forClearance.clear();
		mMarkerArray.clear();
		m_nTotalCount = 0;
		m_nFailedCount = 0;
		
		Log.d(TAG, "refresh filter > pathNfilename = " + mRoot + "/"
				+ strFile);

		HistoryParser hParser = new HistoryParser();
		mTraceArray = hParser.parsing(mRoot + "/" + strFile);

		mOperationMode = hParser.getOperationMode();
		// Both fields take the parsed measure mode.
		mMeasureMode = measuremode = hParser.getMeasureMode();
		mRefLevel = String.valueOf(hParser.getRefLevel());
		mScale = String.valueOf(hParser.getScale());
		mPoor = String.valueOf(hParser.getPoor());
		mExcellent = String.valueOf(hParser.getExcellent());

		int current_limit = hParser.getLimit();
		mLimit = String.valueOf(current_limit);

		mMeasureBW = hParser.getMeasureBW();
		strMeasureBW = String.valueOf(mMeasureBW);
		mPowerLimit_current = current_limit;
		m_nMarkerNo = hParser.getMarkerNo();
		m_nMarkerPos = hParser.getMarkerPosition();
		
		Log.d(TAG,"refreshHistory_newColor > operation mode = " + mOperationMode + " / length = " + mTraceArray.size());
		
		if (mOperationMode.equals("Clearing")) {
			mService.clearChart();
		}

		if (mTraceArray.size() != 0) {
			m_nTotalCount = mTraceArray.size();
			for (int j = 0; j < mTraceArray.size(); j++) {
				double lat = mTraceArray.get(j).getLatitude();
				double lng = mTraceArray.get(j).getLongitude();
				mTraceArray.get(j).setLatLng(new LatLng(lat, lng));
			}
			int mTSize = mTraceArray.size();
			for (int i = 0; i < mTSize; i++) {
				float mFreq = mTraceArray.get(i).getFrequency();
				mCenterFreq = String.valueOf(mTraceArray.get(i).getCenterFreq()); 
				float rssi = mTraceArray.get(i).getmMaxTraceData();
				mSpan = String.valueOf(mTraceArray.get(i).getSpan());
						
				new DecimalFormat("###,###,###,###").format(mFreq);
				String nColor = getColor_custom(rssi);
				
				int colorcode = Color.parseColor(nColor);
				Bitmap clearance_flag = getCircleBitmap(colorcode);
				Log.d(TAG, "history color rssi = " + rssi + " / alphacolor = " + nColor);
				Log.d(TAG, "history limitline = " + isPowerLimit_line_current + " / limit current = " + mPowerLimit_current);
				
				MarkerOptions marker;
				marker = new MarkerOptions()
						.position(mTraceArray.get(i).getLatLng())
						.title(String.valueOf(Math.round((rssi * 100.0)) / 100.0))
						.snippet(i + "," + measuremode + "," + (long) mFreq + ","
								+ mTraceArray.get(i).getTimestamp() + "," + i
								+ "," + mTraceArray.get(i).getTrace() + ","
								+ m_nMarkerNo + "," + m_nMarkerPos)
						.flat(true)
						.anchor(0.5f, 0.5f);
				
				if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
					marker.icon(BitmapDescriptorFactory.fromBitmap(clearance_flag));
				}
				
				Trace temp = new Trace();
				temp = mTraceArray.get(i);
				int tSize = mTraceArray.get(i).getTdata().size();
				ArrayList<String> tArray = new ArrayList<String>(mTraceArray.get(i).getTdata());	
				mTraceArray_forClearance.add(tArray);
				mMarker = mMap.addMarker(marker, clearance_flag);

				mMarkerArray.add(mMarker);

				LatLng mCoordinate;

				mCoordinate = mTraceArray.get(i).getLatLng();
				// Limit Line
							
				if (isPowerLimit_line_current) {
					if (rssi > mPowerLimit_current) {
                        mMap.addCircle(new CircleOptions()
                                .center(mCoordinate).radius(10)
                                .fillColor(Color.parseColor(nColor))
                                .strokeColor(Color.parseColor(nColor))
                                .strokeWidth(7.0f)
                                .strokeColor(Color.parseColor("#80bf1e06")))
                                .zIndex(4);
						m_nFailedCount++;
					}
				}
			}
			
			// The last trace's marker number and position go to the chart service, as in
			// refreshHistory.
			if (m_nMarkerNo >= 0) {
				mService.setActiveMarker(m_nMarkerNo);
				mService.setActiveMarkerXvalue(m_nMarkerNo, m_nMarkerPos);
				
			}
			
			tv_chartFrequency.setText("Center Freq: "
					+ EagleeyeConvert.convertToStringRepresentation(
							Double.parseDouble(mCenterFreq), true));
			
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16f);

			mFirstCoordinate = mTraceArray.get(0).getLatLng(); // set First
																// Coordinator
			
			if (mOperationMode.equals("Clearing")) {
				iv_minispec_fold.setVisibility(View.VISIBLE);
				iv_minispec_full.setVisibility(View.VISIBLE);
				rl_map_minispec_specview.setVisibility(View.VISIBLE);
				rl_map_minispec_control.setVisibility(View.VISIBLE);
				rl_history_count.setVisibility(View.VISIBLE);
			} else {
				iv_minispec_fold.setVisibility(View.GONE);
				iv_minispec_full.setVisibility(View.GONE);
				rl_map_minispec_specview.setVisibility(View.GONE);
				rl_map_minispec_control.setVisibility(View.GONE);
				rl_history_count.setVisibility(View.GONE);
			}
		}
		
		if (mOperationMode.equals("Clearing")) {
			RefreshSpectrumGraph();
			tv_total_count_v.setText(String.valueOf(m_nTotalCount));
			tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
		}
	}

	/**
	 * Returns false, so markerTableClick always continues.
	 */
	private boolean blockBottomMenu() {
		boolean g_block = false;
		return g_block;
	}

	/**
	 * Shows a dialog for custom thresholds, prefilled with -60 and -90. OK requires poor to parse
	 * and be at least -200 and excellent to parse and be at most 200, then reloads the file with
	 * the custom colours; order between the two is not checked. Cancel closes it.
	 */
	private boolean displayColorCodePopup() {
		LayoutInflater li = LayoutInflater.from(mContext);
		View promptsView = li.inflate(R.layout.dialog_colorcode, null);

		final AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mContext, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alertDialogBuilder.setView(promptsView);

		tv_color_poor = (TextView) promptsView.findViewById(R.id.tv_colorcode_poor_title);
		tv_color_excellent = (TextView) promptsView.findViewById(R.id.tv_colorcode_excel_title);

		et_popup_color_poor = (EditText) promptsView.findViewById(R.id.et_colorcode_poor_value);
		et_popup_color_excellent = (EditText) promptsView.findViewById(R.id.et_colorcode_excel_value);

		tv_color_poor.setTypeface(robo_medium);
		tv_color_excellent.setTypeface(robo_medium);

		et_popup_color_poor.setTypeface(robo_medium);
		et_popup_color_excellent.setTypeface(robo_medium);

		et_popup_color_poor.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d(TAG, "onKeyDown >> " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_ENTER) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);

				}
				return false;
			}
		});

		et_popup_color_excellent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d(TAG, "onKeyDown >> " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_ENTER) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);

				}
				return false;
			}
		});

		// The excellent field gets focus and the keyboard is forced open as the dialog is built.
		et_popup_color_excellent.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_popup_color_excellent, InputMethodManager.SHOW_FORCED);

		try {
			et_popup_color_excellent.setText("-60");
			et_popup_color_poor.setText("-90");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// set warning threshold
								double warnningValue;

								mCustom_Poor = et_popup_color_poor.getText().toString();
								try {
									warnningValue = Double.parseDouble(mCustom_Poor);
								} catch (NumberFormatException e) {
									e.getMessage();

									Log.d(TAG, "displayColorCodePopup err = " + e.toString());
									Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
									return;
								}

								if (warnningValue < -200 ) {
									Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
									return;
								}

								mCustom_Excellent = et_popup_color_excellent.getText().toString();
								try {
									warnningValue = Double.parseDouble(mCustom_Excellent);
								} catch (NumberFormatException e) {
									e.getMessage();

									Log.d(TAG, "displayColorCodePopup err = " + e.toString());
									Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
									return;
								}

								if (warnningValue > 200 ) {
									Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
									return;
								}

								Log.d(TAG, "displayColorCodePopup custom > poor " + mCustom_Poor + " / excellent = " + mCustom_Excellent);

								// refresh with the new color code
								refreshHistory_newColor(m_strSelectedFilename);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog and show it
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Fixed pixel size of the dialog window.
		alertDialog.getWindow().setLayout(926, 464);
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);

			}
		});

		// show it
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}

		return true;
	}

	/**
	 * Applies the thresholds typed in the on-screen fields: a value containing "-" must parse,
	 * non-empty fields replace the custom values, the file is reloaded with the custom colours and
	 * both fields lose focus.
	 */
	private void updateColorCode() {

		if (mCustom_Poor.contains("-")) {
			try {
				Double.parseDouble(mCustom_Poor);
			} catch (NumberFormatException e) {
				e.getMessage();

				Log.d(TAG, "updateColorCode err = " + e.toString());
				Toast.makeText(this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
				return;
			}

		} else if (mCustom_Excellent.contains("-")) {
			try {
				Double.parseDouble(mCustom_Excellent);
			} catch (NumberFormatException e) {
				e.getMessage();

				Log.d(TAG, "updateColorCode err = " + e.toString());
				Toast.makeText(this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		Log.d(TAG, "updateColorCode custom color code = " + mCustom_Poor + " / " + mCustom_Excellent);

		if ((et_color_poor.getText().length()) > 0)
			mCustom_Poor = et_color_poor.getText().toString();
		if ((et_color_excellent.getText().length()) > 0)
			mCustom_Excellent = et_color_excellent.getText().toString();

		Log.d(TAG, "updateColorCode custom > poor " + mCustom_Poor + " / excellent = " + mCustom_Excellent);

		refreshHistory_newColor(m_strSelectedFilename);

		et_color_poor.clearFocus();
		et_color_excellent.clearFocus();
	}

	/**
	 * Reads a text file into one string with line breaks removed; returns null on any IOException.
	 */
	private String read(String fileStr) {

		StringBuilder returnString = new StringBuilder();

		try {
			Log.d(TAG, "json filename = " + fileStr);

			File file = new File(fileStr);

			FileInputStream fIn = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fIn);
			BufferedReader input = new BufferedReader(isr);
			String line = "";
			while ((line = input.readLine()) != null) {
				returnString.append(line);
			}

		} catch (IOException e) {
			return null;
		}

		return returnString.toString();
	}

	/**
	 * Lists .json files in the config folder, newest first, in a single-choice dialog. Picking one
	 * reads it and passes the text to HistoryJsonParser. The path is the folder constant plus the
	 * name with no separator added.
	 */
	private void loadSpectrumNetConfig() {

		ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);

		alert.setTitle("Select setup file:");

		final ArrayList<FileItem> configFileArray = new ArrayList<FileItem>();
		final String configRoot = EagleeyeUtils.PATH_EAGLE_CONFIG;
		try {
			File f = new File(configRoot);

			if (!f.exists()) {
				f.mkdirs();
			}
			File[] files = f.listFiles();
			Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

			DateFormat formatter = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");

			for (File inFile : files) {
				String strName = inFile.getName();
				String strDate = formatter.format(new Date(inFile.lastModified()));

				String ext = EagleeyeUtils.getExtension(inFile.getName());
				if (ext.equals("json")) {
					FileItem temp = new FileItem(strName, strDate);
					configFileArray.add(temp);
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.select_dialog_singlechoice);
		for (int i = 0; i < configFileArray.size(); i++) {
			arrayAdapter.add(configFileArray.get(i).getName());
		}

		alert.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						return;
					}
				});

		alert.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						String strName = arrayAdapter.getItem(which);
						mLoadFilename = configRoot + strName;

						String strJson = read(mLoadFilename);

						HistoryJsonParser json_parser = new HistoryJsonParser();
						json_parser.parsing(strJson);
					}
				});
		alert.show();
	}

	/**
	 * Empty; several marker methods call it before changing marker state.
	 */
	public void disableMarkerReady() {
	}

	/**
	 * Returns true without adding items, so the menu is shown empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Drawer adapter: each getView inflates a new row and fills name and date from the list with
	 * the regular font.
	 */
	private class MyAdapter extends ArrayAdapter<FileItem> {
		private final Context context;
		private final ArrayList<FileItem> itemsArrayList;

		public MyAdapter(Context context, ArrayList<FileItem> itemsArrayList) {

			super(context, R.layout.drawer_list_item, itemsArrayList);

			this.context = context;
			this.itemsArrayList = itemsArrayList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 1. Create inflater
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 2. Get rowView from inflater
			View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);

			// 3. Get the two text view from the rowView
			TextView tv_name = (TextView) rowView.findViewById(R.id.tv_listitem);
			TextView tv_date = (TextView) rowView.findViewById(R.id.tv_listitem2);


			// 4. Set the text for textView
			tv_name.setText(itemsArrayList.get(position).getName());
			tv_date.setText(itemsArrayList.get(position).getDate());

			tv_name.setTypeface(robo_regular);
			tv_date.setTypeface(robo_regular);

			// 5. return rowView
			return rowView;
		}
	}

	/**
	 * Turns rewind mode off for chart and map, then selectItem turns it on again before loading
	 * the clicked file.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mService.setRewindMode(false);
			mMap.setRewindmode(false);
			selectItem(position);
		}
	}

	/**
	 * Shows a progress dialog, waits 3 s off the UI thread, closes the dialog, waits 3 s more on
	 * the UI thread, then expands the menu and starts the report with the map's screen file name.
	 */
	private class RunReport extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog asyncDialog;
		String strTmp = "";
		ArrayList<String> tmpStr = new ArrayList<String>();

		@Override
		protected void onPreExecute() {

			Handler handler = new Handler(Looper.getMainLooper());
			// With a zero delay the dialog is built on the next main-looper pass, after
			// onPreExecute has returned.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					asyncDialog = new ProgressDialog(mContext);
					asyncDialog.setMessage(null);
					asyncDialog.setContentView(R.layout.progress_layout);
					asyncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					asyncDialog.setCancelable(false);
					asyncDialog.show();
				}
			}, 0);

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			try {
				// The only work off the UI thread is this 3 s wait.
				Thread.sleep(3000);
			} catch (Exception e) {
				try {
					e.getMessage();

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Throwable throwable) {
				throw throwable;

			}
			return true;
		}

		@Override
		protected void onCancelled(Boolean result) {
			// The dialog is created in a posted runnable and may not exist yet, hence the null
			// check.
			if (asyncDialog != null) {
				asyncDialog.dismiss();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The dialog is dismissed before the 3 s wait. The rest is posted to run on the UI
			// thread after the wait, so the screen stays responsive until the menu expands.
			if (asyncDialog != null) {
				asyncDialog.dismiss();
			}

			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					fab_menu.expand();

					// Read just before createReport, which puts it in the intent as image1 for
					// "Clearing" files.
					rpt_imagePath = mMap.getScreenFilename();

					HistoryActivity_SpectrumClearance.this.createReport();
				}
			}, 3000);
		}
	}
}
