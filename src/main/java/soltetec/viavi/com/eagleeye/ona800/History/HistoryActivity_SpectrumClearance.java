/*
 * Replays saved spectrum measurement files on a map and, for "Clearing" files, on a spectrum
 * chart. onCreate lists the xml files in the save folder newest first in a drawer. Picking one
 * calls refreshHistory, which uses HistoryParser to turn it into Trace points and plots each as a
 * colour-coded marker through the IMap wrapper (Google or OSM). Tapping a marker in rewind mode
 * loads that point's trace into ChartService_history, where up to six markers can be moved,
 * peak-searched or typed in. The trace list, the copied data lists in mTraceArray_forClearance and
 * the map marker lists must stay index-aligned, because marker snippets carry the index used to
 * find the trace again.
 */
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
import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;

import org.achartengine.GraphicalView;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import androidx.core.view.GravityCompat;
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
import soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup.OnSwipeTouchListener;
import soltetec.viavi.com.eagleeye.ona800.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.legacy.Maps.ISetZoomLevelListener;
import soltetec.viavi.com.eagleeye.ona800.Maps.OsmMapView;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.config.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MenuItem;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import java.text.DecimalFormat;
import java.util.Set;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.ona800.report.CreateReportActivity;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.view.MotionEvent;
import com.google.android.gms.maps.model.Marker;
import java.util.Objects;
import soltetec.viavi.com.eagleeye.legacy.Maps.IRewindmodeCallback;
import android.graphics.Point;
import android.view.Display;
import android.view.ViewGroup;
import android.util.DisplayMetrics;
import java.util.List;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {

    /**
     * Posts channel-power band colour changes from the chart service back to the activity. It
     * holds the activity only through a WeakReference, so a message still queued after the
     * activity has been collected is dropped rather than keeping the activity alive.
     * spectrumGraphInit hands this handler to ChartService_history.
     */
    static class ChpBandHandler extends Handler {
        private final WeakReference<HistoryActivity_SpectrumClearance> mActivity;

        ChpBandHandler(HistoryActivity_SpectrumClearance activity) {
            mActivity = new WeakReference<HistoryActivity_SpectrumClearance>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the activity has been garbage-collected; the message is then
            // ignored.
            HistoryActivity_SpectrumClearance activity = mActivity.get();
            if (activity != null) {
                activity.chpband_handleMessage(msg);
            }
        }
    }

    //USB
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Static and null until onResume runs with the "usb" connection type; the USB receiver passes
     * it to requestPermission, so it must be set before a device-attached broadcast can arrive.
     */
    private static PendingIntent mPermissionIntent = null;

    /**
     * Keypad type for typing a marker frequency; showKeypad and the enter-key handler both test
     * the literal 18, which must equal this value.
     */
    public static final int KEYPAD_TYPE_MARKER = 18;

    //VIEW FLIPPER INDEX
    public static final int FLIP_VIEW_MARKER = 0;
    public static final int FLIP_VIEW_KEYPAD = 1;
    public static final int FLIP_VIEW_PEAK = 2;

    /**
     * Values stored in isMarkerOnGraph; getRssi reads the current trace for 0, the chart's minimum
     * data for 1 and its maximum data for 2.
     */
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
    /**
     * Set from the parser together with mMeasureMode; this copy is the one written into every map
     * marker snippet.
     */
    private int measuremode = 0;
    private String TAG = "HistoryActivity_SC";
    private String m_strLanguage;    //language type for map
    /**
     * mRoot is the save folder the drawer lists and every parse reads from; mPath is only the
     * directory last passed to getFileList, used by getAbsolutePath.
     */
    private String mRoot = "";
    private String mPath = "";
    private String mLoadFilename = "";
    /**
     * Points of the currently loaded file in file order; in the unfiltered view, index i here is
     * index i in mMarkerArray and mTraceArray_forClearance.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();

    /**
     * One copied data list per plotted map marker, in plotting order. setHistoryPosition and the
     * rewind marker callback index it with the number stored in the marker snippet, so it must be
     * rebuilt whenever the markers are.
     */
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();

    /**
     * Filled only by refreshHistory_onlyFailed; holds the points whose level exceeds the limit,
     * aligned by index with mMarkerArray_Failed and, in that view, with mTraceArray_forClearance.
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
    /**
     * Map wrapper chosen in onCreate from mMapType; every map operation in this class goes through
     * it, so it must be non-null before any listener or refresh runs.
     */
    private IMap mMap;
    /**
     * Chart reference level and scale as text, replaced from each loaded file and parsed with
     * Float.parseFloat by getColor_clearance and RefreshSpectrumGraph, so they must hold numeric
     * text.
     */
    private String mScale = "10";
    private String mRefLevel = "0";
    /**
     * Read from preferences in onResume; only the value "usb" makes onResume register mUsbReceiver
     * and onPause unregister it.
     */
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
    final Context mContext = this;
    private ImageView iv_minispec_fold;
    private ImageView iv_minispec_full;

    /**
     * mMapType holds 0 for Google Maps or 1 for OSM; it comes from the "maptype" preference and is
     * forced to 1 for a Chinese locale.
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

    /**
     * 0 means the spectrum chart fills the screen with a small map; 1 means the map fills the
     * screen with a small spectrum panel. changeMainView flips it, and because onCreate ends with
     * that call the screen opens with the map as main view.
     */
    private int mMainViewType = 0;    //view mode for spectrum analyzer
    private String mOffMapRoot = EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;
    public int mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
    /**
     * Toggled by the fold button; while true, the small panel of the current layout is hidden and
     * changeMainView keeps it hidden when swapping.
     */
    private boolean isMinispectrumFolded = false;
    /**
     * True while the spectrum is the main view; passed to the chart service as the full-size flag.
     */
    private boolean isFullSpec = false;
    private int mMeasureMode = 0;
    private double mMeasureBW = 0;
    /**
     * Chart point index 0..500 that the channel-power bar is centred on; 250 is the middle and
     * selects the centred layout in setChpBarWidth and changeMainView.
     */
    private int m_nTrackingPos = 250;
    /**
     * Colour thresholds as text. Files fill them through String.valueOf(float), giving forms like
     * "-130.0"; getColor_clearance treats the exact strings "-500.0" and "500.0" as unset, so any
     * other formatting of those values would not match.
     */
    private String mPoor = "-130";
    private String mExcellent = "-70";
    private String mLimit = "-50";
    private String strMeasureBW = "10";

    /**
     * Frequencies in Hz held as text and parsed on every use. The plotting loops overwrite
     * mCenterFreq and mSpan with each trace's values, so after a load they hold those of the last
     * trace.
     */
    private String mStartFreq = "1000000000.0";
    private String mStopFreq = "1000000000.0";
    private String mCenterFreq = "1000000000.0";
    private String mSpan = "10000000.0";

    /**
     * Created during field initialisation with this activity, so it exists before
     * spectrumGraphInit passes it to the chart service.
     */
    private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);

    /**
     * The limit line is always on here; mPowerLimit_current is the dBm limit above which a point
     * counts as failed. selectItem resets it to -50 and the loaded file then replaces it.
     */
    private boolean isPowerLimit_line_current = true;
    private int mPowerLimit_current = -50;

    /**
     * "Hunting" or "Clearing" as read from the file; Clearing enables the mini spectrum, counters
     * and filter button, while Hunting makes the filter button return at once.
     */
    private String mOperationMode = "";

    /**
     * Marker number and chart position stored with the file's traces; after plotting they are
     * restored in the chart when the number is 0 or more.
     */
    private int m_nMarkerNo = 0;
    private int m_nMarkerPos = 0;

    /**
     * The chart has 501 points, indexes 0 to 500, which is why marker positions are clamped to 500
     * and 250 is the centre.
     */
    private final int spectroWCont = 501;
    private final int spectroHCont = 100;

    //for MAP
    private LatLng mFirstCoordinate = null;
    private LatLng mSelectedCoordinate = null;
    /**
     * Totals shown in the Clearing counters and written into the report remark, reset at the start
     * of each reload.
     */
    private int m_nTotalCount = 0;
    private int m_nFailedCount = 0;
    /**
     * Name of the file last chosen in the drawer; the filter button and the colour-code reloads
     * parse this same file again.
     */
    private String m_strSelectedFilename = "";

    /**
     * m_bFilterAllowed decides whether the failed-only lists or the full lists are indexed by
     * marker taps and getRssi; isFilteredResult only drives the filter button's toggle state.
     */
    private Boolean m_bFilterAllowed = false;
    private boolean isFilteredResult = false;


    /**
     * Values passed to the report screen; rpt_imagePath is filled from the map's screen file name
     * after a snapshot.
     */
    private String rpt_address = "";
    private String rpt_location = "";
    private String rpt_imagePath = "";
    private String rpt_remark = "";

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
    /**
     * When true, newly enabled markers are placed on the current trace (graph 0) and labelled with
     * TRACE_CW.
     */
    private boolean mCW_graph = true;
    /**
     * Index into the active trace list of the trace now shown in the chart; updateMarkerInfoTxt
     * reads levels from it.
     */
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
     * Six marker tabs; index i is shown to the user as "M" followed by i+1.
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
     * Digit keys; index equals the digit passed to addvalue.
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
     * Per-marker state for the six markers: enabled on the chart, raised as active, continuous
     * peak, chart position 0..500, and data set (see MARKER_ON_*).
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
    /**
     * Position found by the last peakSearch; the peak buttons pass it to updateChartwithMarker, so
     * it keeps its old value when a search returns early.
     */
    int m_PeakPosition = 0;
    int m_CurrentIndex = 0;
    /**
     * Set once a marker tap has loaded a trace into the chart; marker tab taps and the peak button
     * do nothing until then.
     */
    private boolean m_bTraceEnabled = false;

    ArrayList<CellSiteData> mCellSiteArray = new ArrayList<CellSiteData>();
    private ArrayList<MarkerOptions> mCellSiteMarkerArray = new ArrayList<MarkerOptions>();
    private ArrayList<MarkerOptions> mAzimuthMarkerArray = new ArrayList<MarkerOptions>();
    /**
     * True while cell-site markers are shown; the cell-site button reads it to choose hide or
     * show.
     */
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
                case 0:
                    try {
                        Log.d(TAG, "cellsite data size = " + mCellSiteArray.size());
                        // With no cell sites loaded both branches only clear the flag and leave
                        // the map alone.
                        if (mCellSiteArray.size() > 0) {
                            mMap.hideCellSiteMarker();
                            m_beNBInfoLoaded = false;
                            // displayCellsiteMarker(true) switches the button to its hidden-state
                            // look; the argument names the state the button returns to, not marker
                            // visibility.
                            displayCellsiteMarker(true);
                        } else {
                            m_beNBInfoLoaded = false;
                        }
                    } catch (Exception e) {
                        // errors while updating the map are ignored
                    }
                    break;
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

    /**
     * Inline threshold fields; refreshHistory puts the file's thresholds in as hints, and the key
     * listeners use a hint when a field is empty.
     */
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

    /**
     * mUsbManager is assigned only in onResume's usb branch, which also registers this receiver,
     * so it is set before the receiver can run.
     */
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
                // The device comes from the broadcast's EXTRA_DEVICE extra. The permission answer
                // arrives with the permission action, which matches neither branch here.
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE DETACHED");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * One drawer or dialog row: the file name and its modification time formatted as text.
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

        /**
         * Leaves mode null; the setters are the only other way to change the fields.
         */
        public FileItem(String name, String date) {
            this.name = name;
            this.date = date;
        }

    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Log.d(TAG, "#onCreate");
	// The layout must be set before any findViewById below.
	setContentView(R.layout.history_main_clearance);

		mapviewFlipper = (ViewFlipper) findViewById(R.id.mapview_flipper_his);
	    btmFlipper = (ViewFlipper) findViewById(R.id.history_specctrl_flipper);
		btmFlipper.setInAnimation(this, R.anim.slide_top_flip);
		btmFlipper.setOutAnimation(this, R.anim.slide_bottom_flip);
	    // spectrumGraphInit must run first: it creates mService and looks up mMainCurveLayout,
	    // iv_minispec_fold, the keypad keys and other views that SetSpectrumGraphTheme and the
	    // listeners below use.
	    spectrumGraphInit();
	    SetSpectrumGraphTheme();
		
		rl_map_mapview = (RelativeLayout) findViewById(R.id.rl_map_fragment_his);

		SharedPreferences mnopref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The preference holds the map type as text; a non-numeric value makes parseInt throw
		// here.
		mMapType = Integer.parseInt(mnopref.getString("maptype", "0"));
		Locale current = getApplicationContext().getResources().getConfiguration().locale;
		current.getDisplayCountry();
		String country = current.getCountry();
		m_strLanguage = current.getLanguage();
		Log.d(TAG, " language >> " + m_strLanguage + " / country >> " + country);
		
		// A Chinese-language locale forces OSM and the location-manager source regardless of the
		// saved preference.
		if (m_strLanguage.equals("zh")) {
			mGPSLocationSource = LOC_SOURCE_LOCMNG;
			mMapType = 1;
		}else {
			mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;			
		}
		Log.d(TAG, "onCreate maptype old = " + mMapType);
		Log.d(TAG, "[is_demomode] mMapType  = " + mMapType);
		mMap = null;
		// 0 = Google map, 1 = OSM
		switch (mMapType) {
		case 0:
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemap_fragment_his);
			mMap = new GoogleMapView(mContext, mapFragment);
			mapviewFlipper.setDisplayedChild(0);
			break;
		case 1:
			// osmdroid needs a user agent set before it loads tiles.
			Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");
			oMapVIew = (org.osmdroid.views.MapView) findViewById(R.id.osm_fragment);
			// oMapVIew must be found first because selectMapFile sets the tile provider and source
			// on it.
			loadingOSMmaps();
			mMap = new OsmMapView(oMapVIew,mContext);
			mapviewFlipper.setDisplayedChild(1);
			break;
		}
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

		// Bitmaps for cell-site drawing: bm_eNB is passed with each azimuth marker and bm_cellsite
		// becomes the Google cell-site icon.
		bd_map_cellsite = (BitmapDrawable) getResources().getDrawable(R.drawable.azimuth_cell_site_64);
		bm_cellsite = bd_map_cellsite.getBitmap();
		bd_map_eNBsector = (BitmapDrawable) getResources().getDrawable(R.drawable.azimuth_128);
		bm_eNB = bd_map_eNBsector.getBitmap();
		tv_tb_title = (TextView)findViewById(R.id.tb_history_title);
        
		//////////////////////////////////////////////////////
		actionBar = getActionBar();
		tv_title = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv_title.setLayoutParams(llp);
		tv_title.setText(R.string.history);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setTypeface(robo_medium);
		// The size is in raw pixels, so it does not scale with screen density.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48f);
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
		// The counters stay hidden until a Clearing file is loaded.
		rl_history_count.setVisibility(View.GONE);
				
		et_color_poor = (EditText) findViewById(R.id.et_history_color_poor);
		et_color_excellent = (EditText) findViewById(R.id.et_history_color_excellent);
		
		et_color_poor.setTypeface(robo_bold);
		et_color_excellent.setTypeface(robo_bold);

		// One animation instance drives both fields, so they blink together.
		Animation blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		et_color_poor.startAnimation(blink);
		et_color_excellent.startAnimation(blink);

		rl_marker_m[0] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m1);
		rl_marker_m[1] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m2);
		rl_marker_m[2] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m3);
		rl_marker_m[3] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m4);
		rl_marker_m[4] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m5);
		rl_marker_m[5] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m6);
		
		rl_marker_title = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_left);
		
		iv_marker_exit = (ImageView) findViewById(R.id.iv_his_specctrl_btm_marker_exit);
		iv_marker_exit.setVisibility(View.GONE);
		tv_marker_title = (TextView) findViewById(R.id.tv_his_specctrl_marker_title);
		tv_specctrl_marker_slidetext = (TextView) findViewById(R.id.tv_his_specctrl_marker_slidetext);
		
		tv_marker_m[0] = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m1);
		tv_marker_m[1] = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m2);
		tv_marker_m[2] = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m3);
		tv_marker_m[3] = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m4);
		tv_marker_m[4] = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m5);
		tv_marker_m[5] = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m6);
				
		tv_marker_m_t[0] = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m1_t);
		tv_marker_m_t[1] = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m2_t);
		tv_marker_m_t[2] = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m3_t);
		tv_marker_m_t[3] = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m4_t);
		tv_marker_m_t[4] = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m5_t);
		tv_marker_m_t[5] = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m6_t);
		
		iv_marker_popup_cw = (ImageView) findViewById(R.id.iv_his_specCtl_maker_popup_cw);		
		tv_marker_popup_cw = (TextView) findViewById(R.id.tv_his_specCtl_maker_popup_cw);
		
		// Each marker tab's subtitle stays hidden until that marker is enabled.
		for(int xi=0;xi<6;xi++)
		{
			tv_marker_m[xi].setTypeface(robo_medium);
			tv_marker_m_t[xi].setTypeface(robo_light);
			tv_marker_m_t[xi].setVisibility(View.GONE);
		}
		
		rl_marker_tabm_title_m = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_title_m);
		rl_marker_tabm_title_p = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_title_p);

		tv_marker_tabm_title_m = (TextView)findViewById(R.id.tv_specctr_marker_tabm_title_m);
		tv_marker_tabm_title_p = (TextView)findViewById(R.id.tv_specctr_marker_tabm_title_p);
		
		rl_marker_tabm_start = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_start);
		rl_marker_tabm_center = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_center);
		rl_marker_tabm_stop = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_stop);
		
		tv_marker_tabm_start = (TextView)findViewById(R.id.tv_specctr_marker_tabm_start);
		tv_marker_tabm_center = (TextView)findViewById(R.id.tv_specctr_marker_tabm_center);
		tv_marker_tabm_stop = (TextView)findViewById(R.id.tv_specctr_marker_tabm_stop);
		
		tv_marker_tabm_title_m.setTypeface(robo_medium);
		tv_marker_tabm_title_p.setTypeface(robo_light);
		tv_marker_tabm_start.setTypeface(robo_regular);
		tv_marker_tabm_center.setTypeface(robo_regular);
		tv_marker_tabm_stop.setTypeface(robo_regular);
		
		rl_marker_tabp_title_m = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_title_m);
		rl_marker_tabp_title_p= (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_title_p);

		tv_marker_tabp_title_m = (TextView)findViewById(R.id.tv_specctr_marker_tabp_title_m);
		tv_marker_tabp_title_p = (TextView)findViewById(R.id.tv_specctr_marker_tabp_title_p);
		
		tv_marker_tabp_ms= (TextView)findViewById(R.id.tv_specctr_marker_tabp_ms);

		tv_marker_tabp_title_m.setTypeface(robo_light);
		tv_marker_tabp_title_p.setTypeface(robo_medium);
		tv_marker_tabp_ms.setTypeface(robo_regular);
		
		rl_specctr_marker_tabp_left = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_left);
		rl_specctr_marker_tabp_right= (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_right);
		rl_specctr_marker_tabp_peak = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_peak);
		
		//spectrum control peak
		rl_peak_ActiveM = (RelativeLayout)findViewById(R.id.rl_his_specctrl_peak_child_ActiveM);
		rl_peak_ps = (RelativeLayout)findViewById(R.id.rl_his_specctrl_peak_child_ps);
		rl_peak_np = (RelativeLayout)findViewById(R.id.rl_his_specctrl_peak_child_np);
		rl_peak_npr= (RelativeLayout)findViewById(R.id.rl_his_specctrl_peak_child_npr);
		rl_peak_npl= (RelativeLayout)findViewById(R.id.rl_his_specctrl_peak_child_npl);
		rl_peak_ms= (RelativeLayout)findViewById(R.id.rl_his_specctrl_peak_child_ms);

		iv_peak_exit= (ImageView)findViewById(R.id.iv_his_specctrl_btm_peak_exit);
		tv_peak_title = (TextView)findViewById(R.id.tv_his_specctrl_peak_title);
		tv_peak_activeM = (TextView)findViewById(R.id.tv_his_specctrl_peak_child_activeM);
		tv_peak_ps= (TextView)findViewById(R.id.tv_his_specctrl_peak_child_ps);
		tv_peak_np= (TextView)findViewById(R.id.tv_his_specctrl_peak_child_np);
		tv_peak_npr= (TextView)findViewById(R.id.tv_his_specctrl_peak_child_npr);
		tv_peak_npl=(TextView)findViewById(R.id.tv_his_specctrl_peak_child_npl);
		tv_peak_ms= (TextView)findViewById(R.id.tv_his_specctrl_peak_child_ms);
		
		tv_peak_title.setTypeface(robo_medium);
		tv_peak_activeM.setTypeface(robo_medium);
		tv_peak_ps.setTypeface(robo_regular);
		tv_peak_np.setTypeface(robo_regular);
		tv_peak_npr.setTypeface(robo_regular);
		tv_peak_npl.setTypeface(robo_regular);
		tv_peak_ms.setTypeface(robo_regular);
		
		iv_peak_always = (ImageView) findViewById(R.id.iv_specctrl_peak_child_ap);
		
		rl_specCtl_info_marker[0] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m1);
		rl_specCtl_info_marker[1] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m2);
		rl_specCtl_info_marker[2] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m3);
		rl_specCtl_info_marker[3] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m4);
		rl_specCtl_info_marker[4] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m5);
		rl_specCtl_info_marker[5] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m6);
		// Marker info boxes stay hidden until enableMarker or a swipe shows them.
		for(int i=0;i<6;i++)
		{
			rl_specCtl_info_marker[i].setVisibility(View.GONE);
		}

		Resources r = getResources();
		// 96 dp in pixels for the marker popup's first left margin; for example density 2.0 gives
		// 192 px. OnmarkerEnable later recomputes the margin per marker.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, r.getDisplayMetrics());
		int px_int = Math.round(px);
		rl_marker_popup = (RelativeLayout) findViewById(R.id.rl_his_specCtl_maker_popup);
		rl_marker_popup_layparam =  (RelativeLayout.LayoutParams) rl_marker_popup.getLayoutParams();
		rl_marker_popup_layparam.leftMargin = px_int;
		rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);
	
		markerTabFlipper = (ViewFlipper) findViewById(R.id.specctrl_flipper_markertab);
		
		cb = new ColorBar(this);
		cb = (ColorBar) findViewById(R.id.ColorBarHistory);
		cb.setVisibility(View.GONE);
		///////////////////////////////////////////////////////
		
		mSound = new SoundEffect(mContext);
		// The alarm sound follows the "alarmsound_map" preference and defaults to on.
		mSound.setAlarmEnable(mnopref.getBoolean("alarmsound_map", true));
		
		String filename;

		mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;

		try {
			Log.d(TAG, "mRoot = " + mRoot);
			
			File reports_folder = new File(mRoot);
			// Creating the folder first makes listFiles return an array for a fresh install.
			if (!reports_folder.exists()) {
				reports_folder.mkdirs();
			}
			
			File[] filelist2 = reports_folder.listFiles();
			// Newest files first, so the top drawer row is the latest measurement.
			Arrays.sort(filelist2, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
			Log.d(TAG, "filelist2.length = " + filelist2.length);
	        // The pattern uses the default locale, so day and month names follow the device
	        // language.
	        SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");

			// list the saved 'xml' files, newest first
			for (File f : filelist2) {
				filename = f.getName();
				Log.d(TAG, "filename list = " + filename);
				long lastModified = f.lastModified();
				Date date = new Date(lastModified);
				String modidate = formatter.format(date);
				
				// Only names whose text after the last dot is exactly "xml" are listed; the match
				// is case-sensitive.
				if(getExtension(f.getName()).equals("xml"))
				{
					FileItem od = new FileItem(filename, modidate);
					mFileArray.add(od);
				}
			}
		} catch (Exception e2) {
			// An exception ends the scan; rows already added stay in the drawer.
			e2.getStackTrace();
		}
		///////////////////////////////////////////////////////		
	
	
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Drawer positions index mFileArray directly, which selectItem relies on.
        MyAdapter md = new MyAdapter(this,mFileArray);
        mDrawerList.setAdapter(md);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        
        mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,R.drawable.actionbar_back,R.string.drawer_open,R.string.drawer_close) {
            public void onDrawerClosed(View view) {
            	Log.d(TAG, "#setTitle onDrawerClosed >> " + mTitle);
                actionBar.setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
            	Log.d(TAG, "#setTitle onDrawerOpened >> " + mDrawerTitle);
                actionBar.setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The drawer opens at start; nothing is plotted until a file is picked.
        mDrawerLayout.openDrawer(mDrawerList);
		
        rl_history_rootview = (RelativeLayout)findViewById(R.id.rl_history_rootView);
        
    	// Folding slides the control panel 620 px right and, once the slide-out ends, hides
    	// whichever small panel is showing: the mini spectrum when the map is main, the small map
    	// otherwise. Unfolding moves the panel back 620 px and slides that panel in.
    	iv_minispec_fold.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isMinispectrumFolded)
				{
					isMinispectrumFolded = true;
					rl_map_minispec_control.animate().translationX(0).translationXBy(620).setDuration(270);
					Animation slideOut = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_right);
					slideOut.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							
							iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);

							// Hiding waits for the end of the animation so the slide-out stays
							// visible.
							if(mMainViewType==1)
							{
								rl_map_minispec_specview.setVisibility(View.GONE);
							}else
							{
								rl_map_mapview.setVisibility(View.GONE);
							}
						}
					});
					
					if (mMainViewType==1) {
						rl_map_minispec_specview.startAnimation(slideOut);
					}else
						rl_map_mapview.startAnimation(slideOut);
					
				}else
				{
					iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold);
					isMinispectrumFolded = false;
					rl_map_minispec_control.animate().translationX(0).translationXBy(-620).setDuration(230);
					
					if (mMainViewType==1) {
						rl_map_minispec_specview.setVisibility(View.VISIBLE);
						Animation slideIn = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_left);
						rl_map_minispec_specview.startAnimation(slideIn);
					}else {
						rl_map_mapview.setVisibility(View.VISIBLE);
						Animation slideIn = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_left);
						rl_map_mapview.startAnimation(slideIn);
					}
				}
			}
		});
    	
    	// Swaps map and spectrum, then pushes the current file settings into the chart again for
    	// the new size.
    	iv_minispec_full.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//change mainview
				changeMainView();
				RefreshSpectrumGraph();
			}
		});
	    
		fab_menu = (FloatingActionsMenu) findViewById(R.id.his_multiple_actions);
		final FloatingActionButton fab1_zoomin = (FloatingActionButton) findViewById(R.id.his_fab1_zoomin);
		final FloatingActionButton fab2_zoomout = (FloatingActionButton) findViewById(R.id.his_fab2_zoomout);
		final FloatingActionButton fab3_sc = (FloatingActionButton) findViewById(R.id.his_fab3_sc);
		final FloatingActionButton fab4_maptype = (FloatingActionButton) findViewById(R.id.his_fab4_maptype);
		final FloatingActionButton fab5_report = (FloatingActionButton) findViewById(R.id.his_fab5_report);
		fab6_filter = (FloatingActionButton) findViewById(R.id.his_fab6_filter);
		fab7_cellsite = (FloatingActionButton) findViewById(R.id.his_fab7_cellsite);
		fab8_colorcode = (FloatingActionButton) findViewById(R.id.his_fab8_colorcode);
		fab8_colorcode.setVisibility(View.GONE);
		final FloatingActionButton fab9_spectrumnet = (FloatingActionButton) findViewById(R.id.his_fab9_spectrumnet);

		// Zooms one step and reads the level back. At level 21 or more the zoom-in button is
		// disabled, below 3 the zoom-out button is; a middle level re-enables both.
		fab1_zoomin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mMap.animateCamera(1); // zoom in
				int zoomlevel = (int)mMap.getZoomLevel();
				Log.d(TAG, "Current Zoom Level = " + zoomlevel);
				mMap.setZoomLevel(zoomlevel);

				if (zoomlevel < 3) {
					fab2_zoomout.setEnabled(false);
				} else if (zoomlevel >= 21) {
					fab1_zoomin.setEnabled(false);
				} else {
					fab1_zoomin.setEnabled(true);
					fab2_zoomout.setEnabled(true);
				}
			}
		});
		// Same as zoom in, but 3 or less disables zoom-out and more than 21 disables zoom-in.
		fab2_zoomout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mMap.animateCamera(2); // zoom out
				int zoomlevel = (int)mMap.getZoomLevel();
				Log.d(TAG, "Current Zoom Level = " + zoomlevel);
				mMap.setZoomLevel(zoomlevel);
				
				if (zoomlevel <= 3) {
					fab2_zoomout.setEnabled(false);
				} else if (zoomlevel > 21) {
					fab1_zoomin.setEnabled(false);
				} else {
					fab1_zoomin.setEnabled(true);
					fab2_zoomout.setEnabled(true);
				}
			}
		});

		// Fades the root view from full to 40% opacity over 150 ms. The menu collapses and a sound
		// plays when the fade starts; when it ends the screen is captured and handed with the view
		// state to the map's snapshot, and the menu opens again.
		fab3_sc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlphaAnimation ba = new AlphaAnimation(1.0f, 0.4f);
				ba.setDuration(150);
				ba.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						fab_menu.collapse();
						mSound.PlaySound(0, 4);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						Bitmap bm = EagleeyeImage.captureScreen(rl_history_rootview);
						
						mMap.snapshot_history(bm, null, mMainViewType, isMinispectrumFolded, false);
						fab_menu.expand();
					}
				});
				rl_history_rootview.startAnimation(ba);
			}
		});

		// Toggles between satellite (2) and normal (1) map types and swaps the button's icon and
		// colours; the button is shown only for Google maps.
		fab4_maptype.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (isMaptypeOn == false) {
					isMaptypeOn = true;
					fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_down);
					fab4_maptype.setColorNormalResId(R.color.white_menu);
					fab4_maptype.setColorPressedResId(R.color.white_menu_pressed);
					mMap.setMapType(2); // satellite
				} else {
					isMaptypeOn = false;
					fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_up);
					fab4_maptype.setColorNormalResId(R.color.white);
					fab4_maptype.setColorPressedResId(R.color.white_pressed);
					mMap.setMapType(1); // normal
				}
			}
		});
		
		if (mMapType == 0) {
			fab4_maptype.setVisibility(View.VISIBLE);
		}else
			fab4_maptype.setVisibility(View.GONE);
			

		// Collapses the menu and fades the screen; after the fade the camera returns to the first
		// point at zoom 14. One second after the click the screen is captured for the map snapshot
		// and RunReport starts, which later opens the report screen.
		fab5_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				fab_menu.collapse();
				float zoomlevel = mMap.getZoomLevel();
				Log.d(TAG, "rpt zoom = " + zoomlevel + "/ " + mFirstCoordinate);
				
				AlphaAnimation ba = new AlphaAnimation(1.0f, 0.4f);
				ba.setDuration(150);
				ba.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if (mFirstCoordinate != null) {
							mMap.animateCameraWithZoom(mFirstCoordinate, 14.0f);
							mMap.setZoomLevel(14);
						}
					}
				});
				rl_history_rootview.startAnimation(ba);				
				
				zoomlevel = mMap.getZoomLevel();
				Log.d(TAG, "rpt zoom = " + zoomlevel);
				
				// The capture and the report task are posted to run one second after the click.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						Bitmap bm = EagleeyeImage.captureScreen(rl_history_rootview);
						mMap.snapshot_history(bm, null, mMainViewType, isMinispectrumFolded, false);

						new RunReport().execute();
					}
				}, 1000);
			}
		});

		// Has no effect for Hunting files. Otherwise each press re-parses the selected file,
		// alternating between failed-only markers and all markers; the icon shows the action the
		// next press will take.
		fab6_filter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(mOperationMode.equals("Hunting"))
				{
					return;
				}
				
				if (isFilteredResult == false) {
					isFilteredResult = true;
					m_bFilterAllowed = true;
					fab6_filter.setIcon(R.drawable.btn_map_history_fileroff);
					refreshHistory_onlyFailed(m_strSelectedFilename);
				}else
				{					
					isFilteredResult = false;
					m_bFilterAllowed = false;
					fab6_filter.setIcon(R.drawable.btn_map_history_fileron);
					refreshHistory(m_strSelectedFilename);
				}
			}
		});

		// Posts to mHandler_displayeNB: 0 hides the cell sites while they are shown, 1 shows them;
		// with none loaded only a toast appears.
		fab7_cellsite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCellSiteArray.size() == 0)
				{
					Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.mapsactivity_toast_cellsite_notloaded, Toast.LENGTH_LONG).show();
					return;
				}
				
				if(m_beNBInfoLoaded)
				{
					mHandler_displayeNB.sendEmptyMessage(0);
				}else{
					mHandler_displayeNB.sendEmptyMessage(1);
				}
			}
		});

		fab8_colorcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayColorCodePopup();
			}
		});

		fab9_spectrumnet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				loadSpectrumNetConfig();
			}
		});

		// Computes eleven colours for levels -100 to 0 dBm in steps of 10 with the default
		// thresholds; the results only go to the log.
		Log.d(TAG, "sample code = poor = " + mPoor + " / excell = " + mExcellent);
		int codenum = 11;
		String[] colorCode_str = new String[codenum];
		codenum=0;

		for(int xi=-100;xi<=0;xi+=10)
		{
			colorCode_str[codenum] = getColor_clearance(xi);
			Log.d(TAG, "sample code = " + colorCode_str[codenum] + " / " + xi);
			codenum++;
		}
		
		///////////////////////////////////////////////////////////////////////////////////////////////////
		//markers, peaks
		///////////////////////////////////////////////////////////////////////////////////////////////////
		rl_marker_m[0].setOnTouchListener(new OnSwipeTouchListener(this)
		{
			@Override
			public void onSwipeUp() {
				Log.d("onFling", "## onSwipeUp()");
				onmSwipeUp(0);
			}

			@Override
			public void onSwipeDown() {
				Log.d("onFling", "## onSwipeDown()");
				onmSwipeDown(0);
			}

			@Override
			public void onmSingleTapUp() {
				// Taps are ignored until a map marker tap has loaded a trace into the chart.
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				OnmarkerEnable(0);	
			}
		});

		rl_marker_m[1].setOnTouchListener(new OnSwipeTouchListener(this)
		{
			public void onSwipeUp() {
				onmSwipeUp(1);
			}

			public void onSwipeDown() {
				onmSwipeDown(1);
			}

			@Override
			public void onmSingleTapUp() {
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				OnmarkerEnable(1);	
			}
		});

		rl_marker_m[2].setOnTouchListener(new OnSwipeTouchListener(this)
		{
			public void onSwipeUp() {
				onmSwipeUp(2);
			}

			public void onSwipeDown() {
				onmSwipeDown(2);
			}

			@Override
			public void onmSingleTapUp() {
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				OnmarkerEnable(2);	
			}
		});

		rl_marker_m[3].setOnTouchListener(new OnSwipeTouchListener(this)
		{
			public void onSwipeUp() {
				onmSwipeUp(3);
			}

			public void onSwipeDown() {
				onmSwipeDown(3);
			}

			@Override
			public void onmSingleTapUp() {
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				OnmarkerEnable(3);	
			}
		});

		rl_marker_m[4].setOnTouchListener(new OnSwipeTouchListener(this)
		{
			public void onSwipeUp() {
				onmSwipeUp(4);
			}

			public void onSwipeDown() {
				onmSwipeDown(4);
			}

			@Override
			public void onmSingleTapUp() {
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				OnmarkerEnable(4);	
			}
		});

		rl_marker_m[5].setOnTouchListener(new OnSwipeTouchListener(this)
		{
			public void onSwipeUp() {
				onmSwipeUp(5);
			}

			public void onSwipeDown() {
				onmSwipeDown(5);
			}

			@Override
			public void onmSingleTapUp() {
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				OnmarkerEnable(5);	
			}
		});

		// Marker list display
		rl_marker_title.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Child 2 is the peak page.
				btmFlipper.setDisplayedChild(2);
				mService.refreshChart(true);
			}	
		});

		//m mode
		rl_marker_tabm_title_p.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				markerTabFlipper.setDisplayedChild(1);
			}
		});

		//p mode
		rl_marker_tabp_title_m.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				markerTabFlipper.setDisplayedChild(0);
			}
		});

		// Moves the active marker to index 0, the start of the span.
		rl_marker_tabm_start.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Needs at least one raised marker; activeMarkerNo is meaningless otherwise.
				if (activeMarkerCnt == 0 ) {
					return;
                }
				rl_marker_popup.setVisibility(View.GONE);

				disableMarkerReady();

				int mIndex = 0;
				double freq = 0;

				Log.d(TAG, "iv_marker_start  mSpan = " +Double.parseDouble(mSpan));
				Log.d(TAG, "iv_marker_start  mCenterFreq = " + Double.parseDouble(mCenterFreq));
				Log.d(TAG, "iv_marker_start  activeMarkerNo = " + isMarkerPosition[activeMarkerNo] );
				Log.d(TAG, "iv_marker_start  + activeMarkerNo = " + Double.parseDouble(mSpan) / 500 * isMarkerPosition[activeMarkerNo] );
				// This frequency only goes to the log. With centre 1 GHz and span 10 MHz the step
				// is 20 kHz per index.
				freq = Double.parseDouble(mCenterFreq) - Double.parseDouble(mSpan) / 500 * isMarkerPosition[activeMarkerNo];
				Log.d(TAG, "iv_marker_start  freq = " + freq);
				
				mService.getActiveMarkerXvalue(activeMarkerNo);
				
				try{
					// If the chart service throws, the stored position is left unchanged and the
					// chart is still refreshed below.
					mService.setActiveMarkerXvalue(activeMarkerNo, mIndex);
					isMarkerPosition[activeMarkerNo] = mIndex;//change position
				}catch(Exception e)
				{
					
				}

				mService.updateChartwithMarker(mIndex);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}
		});
		
		// Moves the active marker to index 500, the end of the span.
		rl_marker_tabm_stop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (activeMarkerCnt == 0 ) {
					return;
                }
				rl_marker_popup.setVisibility(View.GONE);
				disableMarkerReady();
				int mIndex = 0;
				double freq = 0;
				// This frequency only goes to the log.
				freq = Double.parseDouble(mCenterFreq) + Double.parseDouble(mSpan) / 500 * isMarkerPosition[activeMarkerNo];
				Log.d(TAG, "iv_marker_stop  freq = " + freq);
				
				mService.getActiveMarkerXvalue(activeMarkerNo);
				
				try{					
					mIndex = 500;
					mService.setActiveMarkerXvalue(activeMarkerNo, mIndex);	
					isMarkerPosition[activeMarkerNo] = mIndex;//change position
				}catch(Exception e)
				{
					
				}

				mService.updateChartwithMarker(mIndex);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		// Moves the active marker to index 250, the point that maps to mCenterFreq.
		rl_marker_tabm_center.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (activeMarkerCnt == 0 ) {
					return;
                }
				rl_marker_popup.setVisibility(View.GONE);
				disableMarkerReady();
				int mIndex = 0;
				
				mService.getActiveMarkerXvalue(activeMarkerNo);
				
				try{
					mIndex = 250;
					mService.setActiveMarkerXvalue(activeMarkerNo, mIndex);					
					isMarkerPosition[activeMarkerNo] = mIndex;//change position
				}catch(Exception e)
				{
					
				}

				mService.updateChartwithMarker(mIndex);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});

		//left move click
		rl_specctr_marker_tabp_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setMarkerMove(0);
			}	
		});
		
		rl_specctr_marker_tabp_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setMarkerMove(1);
			}	
		});

		//long click move
		//left
		rl_specctr_marker_tabp_left.setOnLongClickListener(new OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) {
				if (activeMarkerCnt == 0 ) {
					return false;
                }
				if(isMarkerAlwaysPeak[activeMarkerNo])
				{
					isMarkerAlwaysPeak[activeMarkerNo] =false;
				}
				
				// keep moving while the button stays pressed
				Timer t = new Timer();
				TimerTask tt = new TimerTask() {

					@Override
					public void run() {

						if(rl_specctr_marker_tabp_left.isPressed())
						{
							// The move goes through runOnUiThread so chart updates stay on the
							// main thread.
							runOnUiThread(() -> setMarkerMove_longtouch(0));
				        }else
				        {
				        	Log.d(TAG, "unpressed!!! 00");
				        	t.cancel();
							mHandler.obtainMessage(1).sendToTarget();
				        }
					}
				};

				// The task runs every 30 ms after a 30 ms delay, on the Timer's own thread rather
				// than the UI thread. It posts a marker step to the UI thread while the button is held. On
				// release it stops the timer and posts what=1 to mHandler, so the follow-up runs
				// on the handler's thread.
				t.schedule(tt, 30, 30);	
				// One refresh right away; the rest follow from the release message.
				updateMarkerInfoTxt();
				mService.refreshChart(true);
				return true;
			}
		});

		//right
		rl_specctr_marker_tabp_right.setOnLongClickListener(new OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) {
				if (activeMarkerCnt == 0 ) {
					return false;
                }
				if(isMarkerAlwaysPeak[activeMarkerNo])
				{
					isMarkerAlwaysPeak[activeMarkerNo] =false;
				}
				// keep moving while the button stays pressed
				Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {						
						if(rl_specctr_marker_tabp_right.isPressed())
						{
							runOnUiThread(() -> setMarkerMove_longtouch(1));
							
				        }else
				        {
				        	Log.d(TAG, "unpressed!!! 11");
				        	t.cancel();
							mHandler.obtainMessage(1).sendToTarget();
				        }
					}
				};
				t.schedule(tt, 30, 30);	
				updateMarkerInfoTxt();
				mService.refreshChart(true);
				return true;
			}
		});
		
		// Opens the peak page and puts the active marker on a peak: continuous-peak markers use
		// type 5, others the plain peak search, type 0.
		rl_specctr_marker_tabp_peak.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				if (activeMarkerCnt == 0 ) {
					return;
                }
				int flipperna = btmFlipper.getDisplayedChild();
				Log.d(TAG, "flipper num = " + flipperna);
				btmFlipper.setDisplayedChild(2);
				
				if(activeMarkerCnt == 0)
				{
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
					
					if(mMeasureMode==2)
					{
						isMarkerAlwaysPeak[0] = true;
						mService.setMarkerAlwaysP( activeMarkerNo, true);

						peakSearch(5); //continuous peak
					}
					else
					{
						peakSearch(0); //peak search
					}

					setPeakActivedTrace(0);
				}else
				{
					setPeakActivedTrace(activeMarkerNo);

					if(isMarkerAlwaysPeak[activeMarkerNo])
					{
						peakSearch(5); //continuous peak
					}else
						peakSearch(0); //peak search;
				}	
				
				//chage marker position
				mService.setActiveMarkerXvalue(activeMarkerNo,m_PeakPosition);	
				isMarkerPosition[activeMarkerNo] = m_PeakPosition;//change position

				//change marker position at activetraceNum
				mService.updateChartwithMarker(m_PeakPosition);
				
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		////////////////////////////////////////
		iv_peak_exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btmFlipper.setDisplayedChild(0);
			}	
		});
		
		rl_peak_ActiveM.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btmFlipper.setDisplayedChild(0);
			}	
		});

		// Each peak-page button runs one peakSearch type, which moves the marker itself, then
		// redraws with m_PeakPosition. If the search returns early, the redraw uses the previous
		// position.
		rl_peak_ps.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "peak peak search");
				peakSearch(0); //peak search
				mService.updateChartwithMarker(m_PeakPosition);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		rl_peak_np.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "peak next peak");
				peakSearch(1); //next peak
				mService.updateChartwithMarker(m_PeakPosition);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		rl_peak_npr.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "peak next peak right");
				peakSearch(2); //next peak right
				mService.updateChartwithMarker(m_PeakPosition);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		rl_peak_npl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "peak next peak left");
				peakSearch(3); //next peak left
				mService.updateChartwithMarker(m_PeakPosition);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		rl_peak_ms.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "peak min peak");
				peakSearch(4); //minimum search
				mService.updateChartwithMarker(m_PeakPosition);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		// An empty listener makes the view clickable, so touches on it are consumed instead of
		// reaching views beneath.
		rl_spectrumhold.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}	
		});

		//marker info click
		rl_specCtl_info_marker[0].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				Log.d(TAG, "marker info 0 clicked");
				markerTableClick(0);
			}	
		});
		rl_specCtl_info_marker[1].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				markerTableClick(1);
			}	
		});
		rl_specCtl_info_marker[2].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				markerTableClick(2);
			}	
		});
		rl_specCtl_info_marker[3].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				markerTableClick(3);
			}	
		});
		rl_specCtl_info_marker[4].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				markerTableClick(4);
			}	
		});
		rl_specCtl_info_marker[5].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				markerTableClick(5);
			}	
		});
		
		/////////////////////////////////////////
		//keypad - marker input.
		iv_keypad[0].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(0);
			}	
		});
		iv_keypad[1].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(1);
			}	
		});
		iv_keypad[2].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(2);
			}	
		});
		iv_keypad[3].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(3);
			}	
		});
		iv_keypad[4].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(4);
			}	
		});
		iv_keypad[5].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(5);
			}	
		});
		iv_keypad[6].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(6);
			}	
		});
		iv_keypad[7].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(7);
			}	
		});
		iv_keypad[8].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(8);
			}	
		});
		iv_keypad[9].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(9);
			}	
		});
		iv_keypad_minus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(11);
			}	
		});
		iv_keypad_dot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(10);
			}	
		});
		iv_keypad_del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				delvalue();
			}	
		});
		
		iv_keypad_enter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// delvalue leaves a single space rather than an empty string; that passes this
				// check and is then rejected by BigDecimal below.
				if(tv_keypad_value.getText().toString().equals("") || tv_keypad_value.getText().toString().length() ==0)
				{
					Toast.makeText(HistoryActivity_SpectrumClearance.this, getString(R.string.specCtrl_toast_err_invalid), Toast.LENGTH_LONG).show();
					return;
				}
				String strvalue = tv_keypad_value.getText().toString();
				BigDecimal bvalue=null;
				double dvalue = 0;
				
				try {
					// BigDecimal keeps the typed decimal exact through the unit scaling, e.g.
					// 1000.5 MHz becomes exactly 1000500000 Hz.
					bvalue = new BigDecimal(strvalue);
					dvalue = bvalue.doubleValue();
				}catch (Exception e) {
					Log.d(TAG, e.toString());
					Toast.makeText(HistoryActivity_SpectrumClearance.this, getString(R.string.specCtrl_toast_err_invalid) + strvalue, Toast.LENGTH_LONG).show();
					return;
				}
		
				Log.d(TAG, "bvalue = " + bvalue);
				Log.d(TAG, "dvalue = " + dvalue);
				
				BigDecimal bCon = new BigDecimal("1000000000");
				BigDecimal bCon2 = new BigDecimal("1000000");
				BigDecimal bCon3 = new BigDecimal("1000");
				
				int mIndex = 0;
				// 18 = marker frequency input
				if(keypayType == 18)
				{
					String strUnit = tv_keypad_unit.getText().toString();
					Log.d(TAG, "unit = " + strUnit);
					switch (strUnit) {
					case "GHz":
						bvalue = bvalue.multiply(bCon);
						break;
					case "MHz":
						bvalue = bvalue.multiply(bCon2);
						break;
					case "kHz":
						bvalue = bvalue.multiply(bCon3);
						break;
					default:
						break;
					}
					
					Log.d(TAG, "convert > bvalue = " + bvalue);
					Log.d(TAG, "convert > bvalue.doubleValue = " + bvalue.doubleValue());
					
					// The accepted range is the centre ± half the span; centre 1e9 and span 1e7
					// give 995,000,000 to 1,005,000,000 Hz.
					double mStartFreq = Double.parseDouble(mCenterFreq) - (Double.parseDouble(mSpan) / 2);
					double mStopFreq = Double.parseDouble(mCenterFreq) + (Double.parseDouble(mSpan) / 2);
					
					Log.d(TAG, "convert > mStartFreq = "+mStartFreq+" / mStopFreq = "+mStopFreq+" / "+mSpan);
					if (bvalue.doubleValue()<mStartFreq||bvalue.doubleValue()>mStopFreq) 
					{
						Log.d(TAG, bvalue.doubleValue() + " is invalid value.");
						Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
						tv_keypad_value.setText("");
						return;
					}
					
					// Index = (value − start) / (span / 500), truncated. In that example
					// 1,000,000,000 Hz gives 5,000,000 / 20,000 = 250, and the range ends map to 0
					// and 500.
					long lcha = bvalue.longValue()- (long)mStartFreq;
					Log.d(TAG, "convert > lcha = "+lcha);
					mIndex = (int)(lcha/ (Double.parseDouble(mSpan) / 500)) ;

					Log.d(TAG, "convert > mIndex = "+mIndex);
					Log.d(TAG, "convert > activeMarkerNo = "+activeMarkerNo);
					mService.setActiveMarkerXvalue(activeMarkerNo, mIndex);
					isMarkerPosition[activeMarkerNo] = mIndex;//change position
				}

				if (keypayType != 18) setMarkerMove(mIndex);
				// For type 18 the chart is redrawn at the typed index; for other types at
				// m_PeakPosition.
				mService.updateChartwithMarker(keypayType == 18 ? mIndex : m_PeakPosition);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		rl_keypad_title.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				btmFlipper.setDisplayedChild(0);
			}	
		});
		
		// Enter in the poor field hides the keyboard and checks both thresholds: poor must parse,
		// be at least -200 and lie below excellent, an empty field using its hint. Only then are
		// colours reloaded. Returning false leaves the key event to the field.
		et_color_poor.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d(TAG, "onKeyDown >> " + keyCode);
				double dvalue = 0;
				
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
					
					int length = et_color_poor.getText().length();
					Log.d(TAG, " default poor = " + mCustom_Poor);
					mCustom_Poor = et_color_poor.getText().toString();
					if (length == 0) {
						mCustom_Poor = et_color_poor.getHint().toString();
					}

					Log.d(TAG, "custom color poor = " + mCustom_Poor);

					if (mCustom_Poor.contains("-")) {
						try {
							dvalue = Double.parseDouble(mCustom_Poor);
						} catch (NumberFormatException e) {
							e.getMessage();
							Log.d(TAG, "updateColorCode err = " + e.toString());
							Toast.makeText(HistoryActivity_SpectrumClearance.this,
									R.string.map_main_dlg_invalid_color_code,
									Toast.LENGTH_SHORT).show();							
							return false;
						}
					}

					try {
						dvalue = Double.parseDouble(mCustom_Poor);
					} catch (NumberFormatException e) {
						Toast.makeText(HistoryActivity_SpectrumClearance.this,
								R.string.map_main_dlg_invalid_color_code,
								Toast.LENGTH_SHORT).show();
						return false;
					}
					// Below -200 the field is reset to the minimum text from the string resources
					// and nothing reloads.
					if( dvalue < -200)
					{
						Toast.makeText(HistoryActivity_SpectrumClearance.this,
								R.string.map_main_dlg_invalid_color_code_range,
								Toast.LENGTH_LONG).show();
						et_color_poor.setText(R.string.map_main_colorcode_min);
						return false;
					}
					
					//excellent
					length = et_color_excellent.getText().length();
					mCustom_Excellent = et_color_excellent.getText().toString();
					if (length == 0) {
						mCustom_Excellent = et_color_excellent.getHint().toString();
					}
					
					double dExcellentSet;
					try {
						dExcellentSet = Double.parseDouble(mCustom_Excellent);
					} catch(NumberFormatException e) {
						Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
						return false;
					}
					// Poor must be strictly lower: -90 with -60 passes, -60 with -60 is rejected.
					if(dvalue >= dExcellentSet )
					{
						Toast.makeText(HistoryActivity_SpectrumClearance.this,
								R.string.map_main_dlg_invalid_value_color_code,
								Toast.LENGTH_LONG).show();
						return false;
					}
					updateColorCode();
				}else
					Log.d(TAG, "textValue = >> " + et_color_poor.getText().toString());
					
				return false;
			}
		});
				
		// Hides the keyboard once the field loses focus.
		et_color_poor.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "et_poor hasFocus >> " + hasFocus);
				if(!hasFocus)
				{
					InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
				}
			}
		});

		// Mirror of the poor field: excellent must parse, be at most 100 and lie strictly above
		// poor before colours reload.
		et_color_excellent.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d(TAG, "onKeyDown >> " + keyCode);
				double dvalue = 0;
				
				if (keyCode == KeyEvent.KEYCODE_ENTER) {				
					InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(et_color_excellent.getWindowToken(), 0);
					
					int length = et_color_excellent.getText().length();
					Log.d(TAG, " default excellent = " + mCustom_Excellent + " / "+length);
					mCustom_Excellent = et_color_excellent.getText().toString();
					if (length == 0) {
						mCustom_Excellent = et_color_excellent.getHint().toString();
					}

					Log.d(TAG, "custom color excellent = " + mCustom_Excellent);
					
					if (mCustom_Excellent.contains("-")) {
						try {
							dvalue = Double.parseDouble(mCustom_Excellent);
						} catch (NumberFormatException e) {
							e.getMessage();
							Log.d(TAG, "updateColorCode err = " + e.toString());
							Toast.makeText(HistoryActivity_SpectrumClearance.this,
									R.string.map_main_dlg_invalid_color_code,
									Toast.LENGTH_SHORT).show();
							return false;
						}
					}					
					

					try {
						dvalue = Double.parseDouble(mCustom_Excellent);
					} catch (NumberFormatException e) {
						Toast.makeText(HistoryActivity_SpectrumClearance.this,
								R.string.map_main_dlg_invalid_color_code,
								Toast.LENGTH_SHORT).show();
						return false;
					}
					if(dvalue > 100)
					{
						Toast.makeText(HistoryActivity_SpectrumClearance.this,
								R.string.map_main_dlg_invalid_color_code_range,
								Toast.LENGTH_LONG).show();
						et_color_excellent.setText(R.string.map_main_colorcode_max);
						return false;
					}
					
					//poor
					length = et_color_poor.getText().length();
					mCustom_Poor = et_color_poor.getText().toString();
					if (length == 0) {
						mCustom_Poor = et_color_poor.getHint().toString();
					}
					
					double dPoorSet;
					try {
						dPoorSet = Double.parseDouble(mCustom_Poor);
					} catch(NumberFormatException e) {
						Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
						return false;
					}
					if(dvalue <= dPoorSet )
					{
						Toast.makeText(HistoryActivity_SpectrumClearance.this,
								R.string.map_main_dlg_invalid_value_color_code,
								Toast.LENGTH_LONG).show();
						return false;
					}
					
					updateColorCode();
				}else
					Log.d(TAG, "textValue = >> " + et_color_excellent.getText().toString());
					
				return false;
			}
		});
		
		et_color_excellent.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "et_excellent hasFocus >> " + hasFocus);
				if(!hasFocus)
				{
					InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					// Both fields sit in the activity window, so either field's token names the
					// window to hide the keyboard from.
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
				}
			}
		});
		// With mMainViewType still 0 this switches to the map-main layout; it needs every view
		// looked up above.
		changeMainView();
	}

    /**
     * Sets the title of the search menu item; mMenu must be non-null before this is called.
     */
    private void updateMenuTitles(String conType) {

        MenuItem menuItem_search = mMenu.findItem(R.id.menu_search);
        menuItem_search.setTitle(conType);

    }








    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "#onOptionsItemSelected >> " + String.valueOf(item.getItemId()));
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the drawer when it is open and leaves the activity otherwise.
                if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    exitByBackKey();
                } else {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    protected void exitByBackKey() {
        Log.d(TAG, "#exitByBackKey >>");
        finish();
    }

    @Override
    public void finish() {
        // Returns RESULT_OK with the launching intent to the caller on every exit path.
        Intent intent=getIntent();
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "#onDestroy");

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only onResume writes conType, so this check matches the one that registered the
        // receiver; an unregister failure is only logged.
        if(conType.equals("usb")){
            try{
                unregisterReceiver(mUsbReceiver);
                Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
            }
            catch(Exception e){
                Log.e(TAG, e.toString());
            }
        }

    }

    /* Offline Map */

    private void loadingOSMmaps() {

        File f = new File(mOffMapRoot);

        if(!f.exists()){
            f.mkdirs();
        }


        File[] mapfilelist = f.listFiles();
        // listFiles returns null when the folder cannot be read; the map then keeps its default
        // tiles.
        if (mapfilelist == null) return;
        Arrays.sort(mapfilelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

        Log.d(TAG, "mapfilelist.length = " + mapfilelist.length);

        for (File item : mapfilelist) {
            String name =  item.getName();

            if (name.toLowerCase().endsWith(".sqlite")) {
                selectMapFile(name);
                oMapVIew.invalidate();
            }
        }
    }

    /**
     * Loads one offline archive from the offline map folder; the name is appended straight to that
     * path. The tile source is the first source name of the first archive, or the default source
     * when there is none.
     */
    public void selectMapFile(String name) {

        File file = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + name);
        Log.d(TAG, "selected file name : " + file.getName());

        String ext = getExtension(name);

        if (file.exists()) {
            // An empty name is rejected even though the bare folder path exists.
            if (name.length() == 0) {
                return;
            }
            // Only extensions osmdroid has an archive reader for are accepted, and of those only
            // "sqlite" is loaded here.
            if (ArchiveFileFactory.isFileExtensionRegistered(name)) {
                // select SQLite
                if (ext.equals("sqlite")) {
                    try {
                        OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(mContext), new File[]{file});
                        oMapVIew.setTileProvider(tileProvider);


                        IArchiveFile[] archives = tileProvider.getArchives();
                        if (archives.length > 0) {
                            // take the tile source from the first archive
                            IArchiveFile archiveFile = archives[0];
                            Set<String> tileSources = archiveFile.getTileSources();
                            if (!tileSources.isEmpty()) {
                                String sourceName = tileSources.iterator().next();
                                oMapVIew.setTileSource(FileBasedTileSource.getSource(sourceName));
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
    }


    /**
     * Opens the report screen with address, location and the centre frequency as text. Clearing
     * files also get the snapshot image and a remark such as "Total: 120 / Failed: 7"; other files
     * get an empty remark.
     */
    public void createReport() {
        Intent intent = new Intent(HistoryActivity_SpectrumClearance.this, CreateReportActivity.class);
        intent.putExtra("address", rpt_address);
        intent.putExtra("location", rpt_location);


        if (mMeasureMode == 2) {
            intent.putExtra("frequency", EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }else {
            intent.putExtra("frequency",EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }


        Log.d(TAG, "rpt frequency = " + mCenterFreq);

        // The file name extra is always the text "0".
        intent.putExtra("filename", "0");

        if(mOperationMode.equals("Clearing")) {
            intent.putExtra("image1", rpt_imagePath);
            Log.d(TAG, "rpt image path = " + rpt_imagePath);
            rpt_remark = "Total: " + m_nTotalCount + " / Failed: " + m_nFailedCount;

        } else {
            rpt_remark = "";
        }

        intent.putExtra("remark", rpt_remark);

        Log.d(TAG, "go Report FS_address = " + rpt_address);
        Log.d(TAG, "go Report FS_location = " + rpt_location);
        Log.d(TAG, "go Report frequency = " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

        startActivityForResult(intent, 0);
    }

    /* Get File Extension */
    public static String getExtension(String str) {
        String ext = str.substring(str.lastIndexOf(".") +1, str.length());
        return TextUtils.isEmpty(ext) ? null : ext;
    }

    /**
     * With isExt true this returns from the last slash through to the last dot, e.g. "/x/a.xml"
     * gives "/a", and needs a dot after that slash; with false it returns the text after the
     * slash, "a.xml".
     */
    public static String getFileName(String str, boolean isExt) {
        if(isExt) {
            return str.substring(str.lastIndexOf("/"), str.lastIndexOf("."));
        }
        else {
            return str.substring(str.lastIndexOf("/") +1);
        }
    }

    /**
     * Draws a filled, anti-aliased circle in a 50×50 bitmap centred at (25, 25): radius 25 for
     * OSM, which fills the bitmap, and 15 for Google.
     */
    private Bitmap getCircleBitmap(int alphacolor){

        int radius;

        if(mMapType == 1) {
            radius = 25;
        } else {
            radius = 15;
        }

        Bitmap bitmap=Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Bitmap alteredBitmap=bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas=new Canvas(alteredBitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(alphacolor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);

        canvas.drawCircle(25, 25, radius, paint);

        return alteredBitmap;
    }


    /**
     * Parses the whole file only to read its operation mode.
     */
    public String getOperationMode(String szFilename) {

        ArrayList<Trace> mPeekArray = new ArrayList<Trace>();

        HistoryParser mParser = new HistoryParser();
        mParser.parsing(mRoot + "/" + szFilename);

        String operationMode = mParser.getOperationMode();

        Log.d(TAG, "Peek operation mode = " + operationMode);

        return operationMode;
    }


    /**
     * Reloads the chosen file and redraws everything. It clears the map and lists, parses, copies
     * the file settings into fields, then plots cell sites and one coloured marker per trace,
     * counting points above the limit. The chart is refreshed once the last trace has set centre
     * and span. The order matters: markers, trace data copies and traces are appended in step so
     * their indexes match.
     */
    public void refreshHistory(String selectedFilename) {

        // Clear the map
        mMap.clear();

        // Clear Trace Data
        if (this.mTraceArray.size() > 0) {
            this.mTraceArray.clear();
        }
        if (mTraceArray_forClearance.size() > 0) {
            this.mTraceArray_forClearance.clear();
        }

        // Clear Cell Site Data
        if (this.mCellSiteArray.size() > 0) {
            this.mCellSiteArray.clear();
            this.mCellSiteMarkerArray.clear();
            this.mAzimuthMarkerArray.clear();
        }

        // Cleared with the traces so marker indexes start again at 0 for the new file.
        mMarkerArray.clear();
        m_nTotalCount = 0;
        m_nFailedCount = 0;

        Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + selectedFilename);
        /* Restore selected filename */
        m_strSelectedFilename = selectedFilename;
        /* Parse the file */
        HistoryParser mParser = new HistoryParser();
        // The parser returns a new list, which replaces the cleared one.
        mTraceArray = mParser.parsing(mRoot + "/" + selectedFilename);

        /* Parse the Cell Site Data */
        mCellSiteArray = mParser.getCellSiteArray();
        // With cell sites the button shows its "shown" look; without, the button is hidden.
        if(mCellSiteArray.size() > 0) {
            fab7_cellsite.setVisibility(View.VISIBLE);
            displayCellsiteMarker(false);
        } else {
            displayCellsiteMarker(true);
            fab7_cellsite.setVisibility(View.GONE);
        }

        /* Set Configuration */
        mOperationMode = mParser.getOperationMode();
        // Both measure-mode fields get the file's value; measuremode is the one written into
        // snippets.
        mMeasureMode = this.measuremode = mParser.getMeasureMode();
        mRefLevel = String.valueOf(mParser.getRefLevel());
        mScale = String.valueOf(mParser.getScale());
        float fPoor = mParser.getPoor();
        mPoor =  String.valueOf(fPoor);
        float fExcellent = mParser.getExcellent();

        Log.d(TAG, "refreshHistory > fPoor = " + fPoor + " / fExcellent = " + fExcellent);
        mExcellent =  String.valueOf(fExcellent);
        int limit = mParser.getLimit();
        mLimit =  String.valueOf(limit);
        mMeasureBW = mParser.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);

        // The file's limit replaces the -50 that selectItem set.
        mPowerLimit_current = limit;

        m_nMarkerNo = mParser.getMarkerNo();
        m_nMarkerPos = mParser.getMarkerPosition();

        Log.d(TAG, "refreshHistory > mPoor = " + mPoor + " / mExcellent = " + mExcellent);
        Log.d(TAG, "refreshHistory > mRefLevel = " + mRefLevel + " / mScale = " + mScale);

        /* For Operation Mode */
        if (mOperationMode.equals("Clearing")) {
            mService.clearChart();
            rl_history_count.setVisibility(View.VISIBLE);
            RefreshSpectrumGraph();
            fab6_filter.setVisibility(View.VISIBLE);
        } else {
            fab6_filter.setVisibility(View.GONE);
        }

        Log.d(TAG, "refreshHistory > mCellSiteArray = " + mCellSiteArray.size() + "/ mTraceArray = " + mTraceArray.size());
        /* Display Cell Site */
        try {
            // For each cell site only the rotated azimuth marker is added to the map. The whole
            // loop shares one try, so a value that fails to parse skips all remaining sites.
            if(mCellSiteArray.size() != 0){

                for (int i = 0; i < mCellSiteArray.size(); i++) {

                    String fsID = mCellSiteArray.get(i).getID();
                    double fsLatitude = Double.valueOf(mCellSiteArray.get(i).getLatitude());
                    double fsLongitude = Double.valueOf(mCellSiteArray.get(i).getLongitude());
                    double fsAzimuth = Double.valueOf(mCellSiteArray.get(i).getAzimuth());

                    // Equipment - Cell Site
                    LatLng LatLng_s = new LatLng(fsLatitude, fsLongitude);
                    MarkerOptions mMarker_cellsite = new MarkerOptions().position(LatLng_s).title(String.valueOf(fsAzimuth))
                            .flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.azimuth_cell_site_64)).zIndex(0)
                            .snippet("0" + "," + "" + "," + "" + "," + "" + "," + "0" + "," + fsID + "," + "CellSite");
                    MarkerOptions mMarker_eNB = new MarkerOptions().position(LatLng_s).title(String.valueOf(fsAzimuth))
                            .flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.azimuth_128)).zIndex(0)
                            .rotation((float) fsAzimuth + 180)
                            .snippet("0" + "," + "" + "," + "" + "," + "" + "," + "0" + "," + fsID + "," + "CellSite");

                    if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
                        mMarker_cellsite.icon(BitmapDescriptorFactory.fromBitmap(bm_cellsite));
                    }


                    mAzimuthMarker = mMap.addAzimuthMarker(mMarker_eNB, bm_eNB);

                    mAzimuthMarkerArray.add(mAzimuthMarker);
                }
            }
        } catch(Exception e) {
            Log.d(TAG, e.getMessage());
        }

        if (mTraceArray.size() != 0) {
            m_nTotalCount = mTraceArray.size();

            for (int i = 0; i < mTraceArray.size(); i++) {

                double Latitude = mTraceArray.get(i).getLatitude();
                double Longitude = mTraceArray.get(i).getLongitude();

                // Every point gets its LatLng before the plotting loop, which reads getLatLng.
                mTraceArray.get(i).setLatLng(new LatLng(Latitude,Longitude));
            }

            int i;
            float rssi;
            for (i = 0; i < mTraceArray.size(); i++) {

                float freq = mTraceArray.get(i).getFrequency();
                // Each iteration overwrites centre and span, so the last trace's values remain.
                // The float cast turns 1e9 into the text "1.0E9", which Double.parseDouble still
                // reads.
                mCenterFreq = String.valueOf((float) mTraceArray.get(i).getCenterFreq());
                rssi= mTraceArray.get(i).getmMaxTraceData();
                mSpan = String.valueOf((float) mTraceArray.get(i).getSpan());

                m_nMarkerNo = mTraceArray.get(i).getMarkerNo();
                m_nMarkerPos = mTraceArray.get(i).getMarkerPos();

                DecimalFormat fq = new DecimalFormat("###,###,###,###");
                fq.format(freq);

                String alphacolor;
                if (mOperationMode.equals("Clearing")) {
                    alphacolor = getColor_clearance(rssi);
                } else {
                    alphacolor = getColor_clearance(rssi);
                }
                // getColor_clearance returns "#FF" plus six hex digits, which Color.parseColor
                // accepts.
                Bitmap bm = getCircleBitmap(Color.parseColor(alphacolor));

                Log.d(TAG, "history color rssi = " + rssi + " / alphacolor = " + alphacolor);

                // The title is the level rounded to two decimals (-63.456 gives -63.46). Snippet
                // fields: index, measure mode, frequency in Hz, timestamp, index again, trace,
                // marker number, marker position; field 4 is what marker taps read back as the
                // index.
                MarkerOptions marker_option = new MarkerOptions().position(mTraceArray.get(i).getLatLng())
                        .title(String.valueOf(Math.round(rssi * 100.0) / 100.0)).snippet(i + "," + measuremode + "," + (long) (freq) + "," + mTraceArray.get(i).getTimestamp() + "," + i + "," + mTraceArray.get(i).getTrace() + "," + m_nMarkerNo + "," + m_nMarkerPos)
                        .flat(true).anchor(0.5f, 0.5f);

                if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
                    marker_option.icon(BitmapDescriptorFactory.fromBitmap(bm));
                }


                // Keep a copy of the trace data for clearance
                Trace trace = new Trace();
                trace = mTraceArray.get(i);

                int fft_size = mTraceArray.get(i).getTdata().size();
                // A shallow copy: clearing this outer list later does not touch the Trace's own
                // list, though the elements are shared.
                ArrayList copy_trace = new ArrayList<>(mTraceArray.get(i).getTdata());
                this.mTraceArray_forClearance.add(copy_trace);

                // Stored at index i, matching the trace and the data copy just added.
                mMarker = mMap.addMarker(marker_option, bm);
                mMarkerArray.add(mMarker);
                LatLng location = mTraceArray.get(i).getLatLng();


                // Circle Radius Setting
                if (isPowerLimit_line_current == true && rssi > mPowerLimit_current) {
                    CircleOptions circle = new CircleOptions().center(location).radius(10)
                            .fillColor(Color.parseColor(alphacolor)).strokeColor(Color.parseColor(alphacolor)).strokeWidth(7).strokeColor(Color.parseColor("#80bf1e06"));
                    mMap.addCircle(circle).zIndex(4);

                    // Failed count
                    m_nFailedCount++;
                }
            }

            Log.d(TAG, "refreshHistory > m_nMarkerNo " + m_nMarkerNo + " / m_nMarkerPos = " +  m_nMarkerPos );

            // A negative saved marker number means nothing to restore.
            if (m_nMarkerNo >= 0) {
                Log.d(TAG, "refreshHistory > m_nMarkerNo " + m_nMarkerNo + " / m_nMarkerPos = " +  m_nMarkerPos );

                mService.setActiveMarker(m_nMarkerNo);
                mService.setActiveMarkerXvalue(m_nMarkerNo, m_nMarkerPos);
            }

            tv_chartFrequency.setText("Center Freq: " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));


            // Camera and first coordinate use the first point; this runs only when the file has
            // points.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);

            mFirstCoordinate = mTraceArray.get(0).getLatLng();

            // The mini spectrum and counters are shown only for Clearing files.
            if(mOperationMode.equals("Clearing")) {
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
            Log.d(TAG, "refreshHistory > mSpan " + mSpan + " / measureBw = " +  mMeasureBW );
            RefreshSpectrumGraph();

            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }

        Log.d(TAG, "refresh history poor = " + mPoor + " / " + mExcellent);

        // Hints give the empty inline fields the file's thresholds as fallback values.
        et_color_poor.setHint(mPoor);
        et_color_excellent.setHint(mExcellent);

    }

    /**
     * Reloads the file but plots only points above the limit. Their markers are numbered 0, 1, 2…
     * in a separate counter, so snippet field 4 indexes mTraceArray_Failed and
     * mTraceArray_forClearance. The total still counts every point, and cell sites and field hints
     * are not touched.
     */
    public void refreshHistory_onlyFailed(String m_strSelectedFilename)
    {
        mMap.clear();

        if(mTraceArray.size() > 0){
            mTraceArray.clear();
        }
        if(mTraceArray_forClearance.size() > 0){
            mTraceArray_forClearance.clear();
        }

        mTraceArray_Failed.clear();
        mMarkerArray_Failed.clear();
        mMarkerArray.clear();
        m_nTotalCount = 0;
        m_nFailedCount = 0;

        Log.d(TAG, "refresh filter > pathNfilename = "+mRoot + "/" + m_strSelectedFilename);
        HistoryParser historyParser = new HistoryParser();
        mTraceArray = historyParser.parsing(mRoot + "/" + m_strSelectedFilename);
        mOperationMode = historyParser.getOperationMode();
        measuremode = historyParser.getMeasureMode();
        mMeasureMode = measuremode;
        mRefLevel = String.valueOf(historyParser.getRefLevel());
        mScale = String.valueOf(historyParser.getScale());
        mPoor = String.valueOf(historyParser.getPoor());
        mExcellent = String.valueOf(historyParser.getExcellent());
        mLimit = String.valueOf(historyParser.getLimit());
        mMeasureBW = historyParser.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);
        mPowerLimit_current = historyParser.getLimit();

        m_nMarkerNo = historyParser.getMarkerNo();
        m_nMarkerPos = historyParser.getMarkerPosition();

        Log.d(TAG, "onlyFailed > operation mode = "+mOperationMode);
        Log.d(TAG, "onlyFailed > mLimit "+mLimit+" / measureBw = "+mMeasureBW);
        if(mOperationMode.equals("Clearing")) mService.clearChart();
        if(mTraceArray.size() != 0)
        {
            m_nTotalCount = mTraceArray.size();
            for(int i = 0; i < mTraceArray.size();i++)
            {
                double dLatitude = mTraceArray.get(i).getLatitude();
                double dLongitute = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(dLatitude, dLongitute));
            }

            int index = 0;
            for(int i = 0; i< mTraceArray.size(); i++)
            {
                float rssi = 0;
                float freq = mTraceArray.get(i).getFrequency();
                mCenterFreq = String.valueOf((float)mTraceArray.get(i).getCenterFreq());

                rssi = mTraceArray.get(i).getmMaxTraceData();

                mSpan = String.valueOf((float)mTraceArray.get(i).getSpan());

                DecimalFormat df = new DecimalFormat("###,###,###,###");
                String freq_str = df.format(freq);

                String strHexColor = getColor_clearance(rssi);
                int color = Color.parseColor(strHexColor);
                Bitmap bitmap = getCircleBitmap(color);
                Log.d(TAG, "history color rssi = "+ rssi +" / alphacolor = "+strHexColor);
                boolean isColorAdded = false;

                if(isPowerLimit_line_current)
                {
                    // Same strict rule as refreshHistory: the level must exceed the limit.
                    if(rssi > mPowerLimit_current) {
                        isColorAdded = true;
                    }
                }

                if(isColorAdded)
                {
                    mTraceArray_Failed.add(mTraceArray.get(i));
                    MarkerOptions marker_failed = new MarkerOptions()
                            .position(mTraceArray.get(i).getLatLng())
                            .title(String.valueOf(Math.round(rssi*100.0)/100.0))
                            .snippet(index+","+measuremode+","+(long)freq+","+mTraceArray.get(i).getTimestamp()+","+index+","+mTraceArray.get(i).getTrace()+","+m_nMarkerNo+","+m_nMarkerPos)
                            .flat(true)      // 마커를 회전 될 수 있도록 설정함.
                            .anchor(0.5f, 0.5f);   // 이미지의 위도, 경도를 마커의 좌표와 일치시키기 위해 이미지 포지션 설정
                    Log.d(TAG, " >> refresh failed : "+marker_failed.getTitle()+" / "+marker_failed.getPosition()+" / "+index);
                    if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
                        marker_failed.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                    Trace td = new Trace();
                    td = mTraceArray.get(i);
                    ArrayList<String> mdata = new ArrayList<String>();
                    // Each failed point gets its own copy of the data list, appended in step with
                    // its marker.
                    mdata = new ArrayList<String>(mTraceArray.get(i).getTdata());
                    int size = mdata.size();
                    mdata = new ArrayList<String>(mTraceArray.get(i).getTdata());
                    mTraceArray_forClearance.add(mdata);
                    mMarker = mMap.addMarker(marker_failed, bitmap);
                    mMarkerArray_Failed.add(mMarker);		// for multi view
                    LatLng latlng = mTraceArray.get(i).getLatLng();
                    if(isPowerLimit_line_current)
                    {
                        if(rssi > mPowerLimit_current)
                        {
                            CircleOptions c = new CircleOptions()
                                    .center(latlng)
                                    .radius(10)
                                    .fillColor(Color.parseColor(strHexColor))
                                    .strokeColor(Color.parseColor(strHexColor))
                                    .strokeWidth(7)
                                    .strokeColor(Color.parseColor("#80bf1e06"));
                            mMap.addCircle(c).zIndex(4);
                            m_nFailedCount++;
                        }
                    }
                    // Advances only for failed points, keeping marker numbers contiguous.
                    index++;
                }
            }

            Log.d(TAG, "refresh filter mTrace = "+mTraceArray.size()+" / failed = "+mTraceArray_Failed.size());
            // The camera still goes to the file's first point, failed or not.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);

            mFirstCoordinate = mTraceArray.get(0).getLatLng();

            if(mOperationMode.equals("Clearing"))
            {
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);
            }
            else
            {
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);
            }
        }

        if(mOperationMode.equals("Clearing"))
        {
            Log.d(TAG, "onlyFailed > mSpan "+mSpan+" / measureBw = "+mMeasureBW);
            RefreshSpectrumGraph();
            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }
    }

    /**
     * Returns the entry names of a directory sorted by name, or null when the path is not a
     * directory; it also remembers the path for getAbsolutePath.
     */
    public String[] getFileList(String str_Path) {

        // 파라메터로 넘어온 디렉토리 위치를 지정한다.
        File fileRoot = new File(str_Path);

        Log.d(TAG, "getFileList str path = "+str_Path);
        // 디렉토리가 진짜로 디렉토리인지 여부를 묻는다.
        if(fileRoot.isDirectory() != true) {
            Log.d(TAG, "fileRoot.isDirectory() == false");
            return null;
        }

        mPath = str_Path;

        // 디렉토리에서 파일 리스트를 조사한다.
        String[] arr_strFile;
        arr_strFile = fileRoot.list();
        Arrays.sort(arr_strFile);

        return arr_strFile;
    }

    /**
     * Builds a child path from the last listed directory: with mPath "/a/b", "c" gives "/a/b/c"
     * and ".." gives "/a".
     */
    public String getAbsolutePath(String strChild) {

        String str_Path = "";

        // ".." moves up to the parent directory
        if(Objects.equals(strChild, "..")) {
            int pos = mPath.lastIndexOf("/");
            str_Path = mPath.substring(0, pos);
        }
        else {
            str_Path = mPath+"/"+strChild;
        }

        return str_Path;
    }

    /**
     * Called after the drawer click has turned rewind mode off; this turns it back on for chart
     * and map, clears the filter flag, sets the title and the -50 limit, reloads the file and
     * closes the drawer. OSM info windows are closed first.
     */
    private void selectItem(int position) {
        Log.d(TAG, "#selectItem po >> "+position);
        if(mMapType == 1)
            mMap.closeAllInfoWindow();
        mService.setRewindMode(true);
        mMap.setRewindmode(true);
        m_bFilterAllowed = false;
        mDrawerList.setItemChecked(position, true);
        setTitle(mFileArray.get(position).getName());
        mPowerLimit_current = -50;
        refreshHistory(mFileArray.get(position).getName());
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        Log.d(TAG, "#setTitle title >> "+title);
        mTitle = title;
        tv_title.setText(title);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Markers can be tagged with any object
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

    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
        final int action = event.getAction();
        if ( action == MotionEvent.ACTION_DOWN ) {
            Log.d(TAG, "dispatchTouchEvent!!");
            View v = this.getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The connection type is read again on every resume, so a change in settings takes effect
        // here.
        conType = sharedPrefs.getString("ConType", "wifi");

        if(conType.equals("usb")) {
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            mPermissionIntent = PendingIntent.getBroadcast(
                    this, 0,
                    new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.example.USB_PERMISSION");
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "**# [USB Receiver] registerReceiver.");
        }

        // Pushes the current settings into the chart on every resume; the channel-power bar is
        // sized only for non-spectrum measure modes.
        RefreshSpectrumGraph();
        if(mMeasureMode != 0) {
            setChpBarWidth();
        }
        // A callback is registered on every resume; marker taps in rewind mode arrive here.
        mMap.onRewindmodeCallback(new IRewindmodeCallback() {

            @Override
            public void onRewindMarkerClick(String[] traceData) {
                int arrayMaxSize = 0, chartIndex = 0, specIndex = 0;

                // an index past the end of the list falls back to the last entry
                if(!m_bFilterAllowed) {
                    arrayMaxSize = mTraceArray.size();
                    specIndex = arrayMaxSize-Integer.parseInt(traceData[4]);
                    chartIndex = specIndex > 0 ? Integer.parseInt(traceData[4]) : arrayMaxSize-1;
                    Log.d(TAG, "refresh filter index(normal) = "+Integer.parseInt(traceData[4]));
                }
                else {
                    Log.d(TAG, "refresh filter index(filtered) = "+Integer.parseInt(traceData[4]));
                    arrayMaxSize = mTraceArray_Failed.size();
                    specIndex = arrayMaxSize-Integer.parseInt(traceData[4]);
                    chartIndex = specIndex > 0 ? Integer.parseInt(traceData[4]) : arrayMaxSize-1;
                }

                Log.d(TAG, "refresh filter size = "+arrayMaxSize+" specindex = "+specIndex+"  / chartIndex = "+chartIndex);
                try {
                    // The filtered view reads the failed list, matching how the failed markers
                    // were numbered.
                    ArrayList<Trace> traceList = m_bFilterAllowed ? mTraceArray_Failed : mTraceArray;
                    Log.d(TAG, "refresh markerno = "+traceList.get(chartIndex).getMarkerNo()+" / markerpos = "
                            +traceList.get(chartIndex).getMarkerPos());

                    // The chart gets that point's copied data with the marker number and position
                    // saved in it.
                    mService.updateChart_forCleranceMode(mTraceArray_forClearance.get(chartIndex),
                            traceList.get(chartIndex).getMarkerNo(), traceList.get(chartIndex).getMarkerPos());
                    tracedata_forMarker = traceList.get(chartIndex);
                    m_nMarkerNo = traceList.get(chartIndex).getMarkerNo();
                    m_nMarkerPos = traceList.get(chartIndex).getMarkerPos();

                    traceList.get(chartIndex).getMaxT();

                    DecimalFormat df =new DecimalFormat("#.##");
                    // The active marker's box shows e.g. "M1 : <frequency> / -63.46 dBm", the
                    // level from the chosen trace at the saved position.
                    tv_specCtl_info_marker[activeMarkerNo].setText("M"+(activeMarkerNo+1)+" : "+ getFreq(m_nMarkerPos) +
                            " / " + df.format(getRssi(chartIndex, m_nMarkerPos, 0)) + " dBm");
                    mSelectedCoordinate = traceList.get(chartIndex).getLatLng();
                    Log.d(TAG, "selected location = "+mSelectedCoordinate.latitude+" / "+mSelectedCoordinate.longitude);

                    m_nChartIndex = chartIndex;
                    Log.d(TAG, "activeMarkerCnt = "+activeMarkerCnt+" / activeMarkerNo = "+activeMarkerNo);
                    // Re-applies the active marker's highlight after the chart data has been
                    // replaced.
                    if(activeMarkerCnt > 0) keepMarkerEnable(activeMarkerNo);
                    // While the map is main the spectrum is small, so the marker boxes are hidden.
                    if(mMainViewType == 1) {
                        for(int i = 0;i<6;i++) {
                            rl_specCtl_info_marker[i].setVisibility(View.GONE);
                        }
                    }
                    // Marker taps and the peak button are allowed from now on.
                    m_bTraceEnabled = true;
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }

            @Override
            public void OnRewindMapClick() {
            }

            @Override
            public void onRewindMarkerClick_index(int index) {
                // Index-only taps load the chart through setHistoryPosition.
                setHistoryPosition(index);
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

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer icon with the restored drawer state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "#onBackPressed >>");
        // Back closes an open drawer before it leaves the activity.
        if(!mDrawerLayout.isDrawerOpen(mDrawerList)) exitByBackKey();
        else mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Turns a ColorBar value into "#F0" plus its RGB digits: 0xFF12AB34 gives "FF12AB34" and then
     * "#F012AB34". The value's alpha byte must be at least 0x10 so its hex form has eight digits.
     */
    private String getColor(float lRssi) {
        String str_ChartColor = "#F0";
        String color = Integer.toHexString(cb.getColorCode(lRssi, Float.parseFloat(mRefLevel),
                Float.parseFloat(mScale))).toUpperCase();
        str_ChartColor += color.substring(2,8);
        return str_ChartColor;
    }


    /**
     * With both thresholds set, the colour bar is anchored at excellent with one step per tenth of
     * the range: poor -130 and excellent -70 give 6 dB steps. The result is "#FF" plus the RGB
     * digits, with the same eight-digit requirement as getColor.
     */
    private String getColor_clearance (float fSignal) {
        double scale = 0;
        int color = 0;
        if (!mPoor.equals("-500.0") && !mExcellent.equals("500.0")) {
            scale = ((Double.parseDouble(mExcellent) - Double.parseDouble(mPoor)) / 10.0);
            Log.d(TAG, "history color getColor excellent = " + Double.parseDouble(mExcellent) + " / poor = " + mPoor + " / scale = " + scale );
            color = cb.getColorCode(fSignal, Float.parseFloat(mExcellent), (float) scale);
        }
        // With either threshold unset, the colour bar is based on the reference level and display
        // scale instead.
        if (mPoor.equals("-500.0") || mExcellent.equals("500.0")) {
            Log.d(TAG, "history color getColor reflevel = " + mRefLevel + " / scale = " + mScale );
            scale = ((Double.parseDouble(mExcellent) - Double.parseDouble(mPoor)) / 10.0);
            color = cb.getColorCode(fSignal, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        }
        String color_ = Integer.toHexString(color).toUpperCase().substring(2,8);
        return "#FF" + color_;
    }

    /**
     * Same scale rule as getColor_clearance but using the custom thresholds: poor -90 and
     * excellent -60 give 3 dB steps. When either is unset the colour stays 0, whose short hex form
     * selects the fixed fallback colour; so does any colour with an alpha byte below 0x10.
     */
    private String getColor_custom (float fSignal) {
        double scale = 0;
        int color = 0;
        Log.d(TAG, "history color getColor mPoor before = " + mCustom_Poor + " / mExcellent = " + mCustom_Excellent + " / scale = " + mScale );
        if (!mCustom_Poor.equals("-500.0") && !mCustom_Excellent.equals("500.0")) {
            scale = ((Double.parseDouble(mCustom_Excellent) - Double.parseDouble(mCustom_Poor)) / 10.0);
            color = cb.getColorCode(fSignal, Float.parseFloat(mCustom_Excellent), (float) scale);
        }
        Log.d(TAG, "history color getColor custom exc color = " + color + " / scale = " + scale );
        String color_ = Integer.toHexString(color).toUpperCase();
        if (color_.length()<8) {
            return "#FF0000FF";
        } else {
            color_ = Integer.toHexString(color).toUpperCase().substring(2, 8);
            return "#FF" + color_;
        }
    }

    /**
     * Swaps the roles of map and spectrum by building fresh layout params, all in raw pixels, and
     * flipping mMainViewType. It then resizes the channel-power bar and moves the camera to the
     * tapped point or the first point.
     */
    private void changeMainView() {
        Log.d(TAG, "changeMainView");
        int SPACE = 16;
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp1.leftMargin = 100;
        lp1.rightMargin = SPACE;
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp2.leftMargin = 48;
        lp2.rightMargin = SPACE;
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp4.bottomMargin = 120;

        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp2.bottomMargin = 0;

        RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 220);
        lp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40);
        lp8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40);
        lp9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp9.topMargin = 24;
        lp9.rightMargin = 48;

        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
        lp10.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp10.topMargin = SPACE;
        lp10.leftMargin = SPACE;

        RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp11.topMargin = 24;
        lp11.leftMargin = 96;

        RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp12.topMargin = 32;
        lp12.leftMargin = 48;

        // Spectrum to map: the mini spectrum becomes a 606×364 panel at the top right on a white
        // background. The fab menu opens, the colour-code row shows and the bottom marker controls
        // and info boxes are hidden.
        if (mMainViewType == 0) {   //spectrum -> map
            Log.d(TAG, "changeMainView spectrum -> map ");
            fab_menu.expand();
            RelativeLayout.LayoutParams minispecparam = new RelativeLayout.LayoutParams(606,364);
            minispecparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            minispecparam.topMargin = 32;
            minispecparam.rightMargin = 16;

            mMainViewType = 1;
            lp9.topMargin = 72;
            lp9.rightMargin = 20;
            fab_menu.setLayoutParams(lp9);
            rl_map_mapview.setLayoutParams(lp3);
            rl_map_minispec_specview.setLayoutParams(minispecparam);
            rl_specview_graph.setLayoutParams(lp6);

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

            btmFlipper.setVisibility(View.GONE);
            rl_bottom_marker_control.setVisibility(View.GONE);
            for (int i=0 ; i<6 ; i++ ) {
                rl_specCtl_info_marker[i].setVisibility(View.GONE);
            }
            Log.d(TAG, "changeMainView size  = " + isMinispectrumFolded);
            // A folded panel stays folded: the mini spectrum remains hidden and the map visible.
            if (isMinispectrumFolded) {
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_mapview.setVisibility(View.VISIBLE);
            }
            isFullSpec = false;

            // The tracking position goes to the chart service only when it differs from the
            // centre, 250.
            if (m_nTrackingPos != 250) {
                mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
            } else {
                mService.setmMeasureMode(mMeasureMode, isFullSpec);
            }
            // Grid size 0 goes with the small chart and 1 with the full chart.
            mService.setGridSize(0);
            mbottomCurveLayout.setLayoutParams(lp8);
            tv_chartFrequency.setVisibility(View.VISIBLE);

            mbottomInfoLayout.setVisibility(View.GONE);
            // reset frequency
            mService.clearXAxis();

            rl_chp_bar_parent.setLayoutParams(lp2);
            rl_spectrumhold.setLayoutParams(lp12);
            rl_spectrumhold.bringToFront();
            rl_spectrumhold.invalidate();
            fab_menu.bringToFront();
            fab_menu.invalidate();

        }

        else if (mMainViewType == 1) {  //map -> spectrum
            Log.d(TAG, "changeMainView map -> spectrum");
            fab_menu.collapse();
            RelativeLayout.LayoutParams fabpram = new RelativeLayout.LayoutParams(48, 48);
            fabpram.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            fabpram.topMargin = 32;
            fabpram.rightMargin = 28;
            fab_menu.setLayoutParams(fabpram);
            RelativeLayout.LayoutParams minispecparam = new RelativeLayout.LayoutParams(606,364);
            minispecparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            minispecparam.topMargin = 32;
            minispecparam.rightMargin = 16;
            lp3.bottomMargin = 0;
            rl_map_minispec_specview.setLayoutParams(lp5);
            rl_map_minispec_specview.setBackgroundColor(Color.BLACK);
            rl_map_mapview.setLayoutParams(minispecparam);
            rl_specview_graph.setLayoutParams(lp4);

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
            for (int i=0 ; i<6 ; i++ ) {
                if (isMarkerEnable[i]) {
                    rl_specCtl_info_marker[i].setVisibility(View.VISIBLE);
                }
                rl_specCtl_info_marker[i].bringToFront();
                rl_specCtl_info_marker[i].invalidate();
            }
            mMainViewType = 0;
            if (isMinispectrumFolded) {
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_mapview.setVisibility(View.GONE);

            }
            isFullSpec = true;
            if (m_nTrackingPos != 250) {
                mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
            } else {
                mService.setmMeasureMode(mMeasureMode, isFullSpec);
            }
            mService.setGridSize(1);
            mbottomCurveLayout.setLayoutParams(lp7);
            tv_chartFrequency.setVisibility(View.VISIBLE);

            // A restored marker number above 0 shows the first marker's text box.
            if (m_nMarkerNo>0) {
                tv_specCtl_info_marker[0].setVisibility(View.VISIBLE);
            }
            mbottomInfoLayout.setVisibility(View.GONE);
            // reset frequency
            mService.clearXAxis();
            rl_chp_bar_parent.setLayoutParams(lp1);
            rl_spectrumhold.setLayoutParams(lp11);
            rl_spectrumhold.bringToFront();
            rl_spectrumhold.invalidate();
            fab_menu.bringToFront();
            fab_menu.invalidate();

        }


        Log.d(TAG, "position = " + rl_map_minispec_specview.getLayoutParams().width + " / " + rl_map_minispec_specview.getLayoutParams().height );
        // The bar width depends on the layout just chosen, so it is recomputed after the swap.
        setChpBarWidth();
        try {
            // For OSM the camera move is posted 300 ms later; Google moves at once and falls back
            // to the file's first point when no marker was tapped.
            if (mMapType == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSelectedCoordinate != null) {
                            mMap.animateCamera(mSelectedCoordinate);
                        }
                    }
                }, 300);
            } else {
                if (mSelectedCoordinate != null) {
                    mMap.animateCamera(mSelectedCoordinate);
                } else if (mFirstCoordinate != null) {
                    mMap.animateCamera(mFirstCoordinate);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * msg.obj must be a Boolean: true gives the bar one tint, false the other; any other object
     * makes the cast throw.
     */
    private void chpband_handleMessage(Message msg) {
        boolean enable = (boolean) msg.obj;
        if(enable)
            rl_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));
        else
            rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
    }


    /**
     * Looks up the chart and marker views, creates the chart service with the band handler and
     * adds its graphical view to the chart layout. At onCreate time mMeasureMode is still 0, so
     * the switch only hides the channel-power bar.
     */
    private void spectrumGraphInit() {
        mMainCurveLayout = (RelativeLayout) findViewById(R.id.history_graph);
        mbottomInfoLayout = (LinearLayout) findViewById(R.id.rl_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);
        mbottomCurveLayout = (RelativeLayout) findViewById(R.id.rl_history_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);

        tv_chartFrequency = (TextView) findViewById(R.id.tv_chart_frequency);
        tv_chartFrequency.setTypeface(robo_light);
        tv_chartFrequency.setVisibility(View.VISIBLE);

        rl_specCtl_info_marker[0] =(RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m1);
        rl_specCtl_info_marker[1] =(RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m2);
        rl_specCtl_info_marker[2] =(RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m3);
        rl_specCtl_info_marker[3] =(RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m4);
        rl_specCtl_info_marker[4] =(RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m5);
        rl_specCtl_info_marker[5] =(RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m6);

        for (int i=0 ; i<6 ; i++ ) {
        }
        tv_specCtl_info_marker[0] = (TextView) findViewById(R.id.tv_his_specCtl_m1);
        tv_specCtl_info_marker[1] = (TextView) findViewById(R.id.tv_his_specCtl_m2);
        tv_specCtl_info_marker[2] = (TextView) findViewById(R.id.tv_his_specCtl_m3);
        tv_specCtl_info_marker[3] = (TextView) findViewById(R.id.tv_his_specCtl_m4);
        tv_specCtl_info_marker[4] = (TextView) findViewById(R.id.tv_his_specCtl_m5);
        tv_specCtl_info_marker[5] = (TextView) findViewById(R.id.tv_his_specCtl_m6);

        for (int i=0 ; i<6 ; i++ ) {
            tv_specCtl_info_marker[i].setTypeface(robo_light);
        }


        rl_chp_bar_parent = (RelativeLayout) findViewById(R.id.rl_chp_bar_parent);
        rl_chp_bar = (RelativeLayout) findViewById(R.id.rl_chp_bar);

        // Every later mService call depends on this, so this method must run before listeners or
        // refreshes.
        mService = new ChartService_history(this, chpbandHandler);
        mService.setXYMultipleSeriesDataset();
        // The initial limit of -50 matches the default of mPowerLimit_current.
        mService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, -50);
        mView = mService.getGraphicalView();
        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        iv_minispec_fold = (ImageView) findViewById(R.id.iv_his_map_minispec_fold);
        iv_minispec_full = (ImageView) findViewById(R.id.iv_his_map_minispec_fullscreen);
        rl_his_fabmenu = (RelativeLayout) findViewById(R.id.rl_his_fabmenu);
        rl_map_minispec_specview = (RelativeLayout) findViewById(R.id.rl_his_map_minispec_specview);
        rl_map_minispec_control = (RelativeLayout) findViewById(R.id.rl_his_map_minispec_control);
        rl_specview_graph = (RelativeLayout) findViewById(R.id.history_graph);
        // Searched inside the chart layout rather than the whole window.
        rl_spectrumhold = (RelativeLayout) mMainCurveLayout.findViewById(R.id.rl_spectrumhold);
        iv_minispec_fold.setVisibility(View.GONE);
        iv_minispec_full.setVisibility(View.GONE);
        rl_map_minispec_specview.setVisibility(View.GONE);
        rl_map_minispec_control.setVisibility(View.GONE);
        rl_bottom_marker_control = (RelativeLayout) findViewById(R.id.rl_his_chart_bottom);
        rl_history_colorcode = (RelativeLayout) findViewById(R.id.rl_history_colorcode);


        Log.d(TAG, "spectrumGraphInit measure mode= " + mMeasureMode);
        // 0: spectrum, 1: channel power, 2: adjacent channel power
        switch(mMeasureMode) {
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

        rl_keypad_title = (RelativeLayout) findViewById(R.id.rl_keypad_title);
        tv_keypad_title = (TextView) findViewById(R.id.tv_keypad_title);
        tv_keypad_value = (TextView) findViewById(R.id.tv_keypad_value);
        tv_keypad_unit = (TextView) findViewById(R.id.tv_keypad_unit);
        tv_keypad_title.setTypeface(robo_medium);
        tv_keypad_value.setTypeface(robo_medium);
        tv_keypad_unit.setTypeface(robo_regular);
        iv_keypad[0] = (ImageView) findViewById(R.id.iv_keypad_0);
        iv_keypad[1] = (ImageView) findViewById(R.id.iv_keypad_1);
        iv_keypad[2] = (ImageView) findViewById(R.id.iv_keypad_2);
        iv_keypad[3] = (ImageView) findViewById(R.id.iv_keypad_3);
        iv_keypad[4] = (ImageView) findViewById(R.id.iv_keypad_4);
        iv_keypad[5] = (ImageView) findViewById(R.id.iv_keypad_5);
        iv_keypad[6] = (ImageView) findViewById(R.id.iv_keypad_6);
        iv_keypad[7] = (ImageView) findViewById(R.id.iv_keypad_7);
        iv_keypad[8] = (ImageView) findViewById(R.id.iv_keypad_8);
        iv_keypad[9] = (ImageView) findViewById(R.id.iv_keypad_9);
        iv_keypad_minus = (ImageView) findViewById(R.id.iv_keypad_minus);
        iv_keypad_dot = (ImageView) findViewById(R.id.iv_keypad_dot);
        iv_keypad_del = (ImageView) findViewById(R.id.iv_keypad_delete);
        iv_keypad_enter = (ImageView) findViewById(R.id.iv_keypad_enter);
        iv_keypad_exit = (ImageView) findViewById(R.id.iv_keypad_exit);
        iv_keypad_hz = (ImageView) findViewById(R.id.iv_keypad_hz);
        iv_keypad_khz = (ImageView) findViewById(R.id.iv_keypad_khz);
        iv_keypad_mhz = (ImageView) findViewById(R.id.iv_keypad_mhz);
        iv_keypad_ghz = (ImageView) findViewById(R.id.iv_keypad_ghz);
        STR_MARKER_SET = getString(R.string.specctr_keypad_STR_MARKER_SET);

    }


    /**
     * Theme 0 gives a black chart background and any other value white; the service gets the same
     * theme number.
     */
    private void SetSpectrumGraphTheme() {
        if (mSpectrumGraphTheme == 0) {
            mMainCurveLayout.setBackgroundColor(Color.BLACK);
        } else {
            mMainCurveLayout.setBackgroundColor(Color.WHITE);
        }
        mService.set_theme(mSpectrumGraphTheme);
    }

    /**
     * Pushes the loaded file's settings into the chart: measure mode centred at 250, y axis from
     * reference level and scale, span, channel bandwidth and bar for modes 1 and 2, and the limit
     * line. It then resets min/max, redraws and clears the x axis. mRefLevel, mScale and mSpan
     * must hold numeric text.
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
     * Width = base × (measure bandwidth / span). With the map main the base is 501 px, so
     * bandwidth 1 MHz in a 10 MHz span gives 50 px; otherwise the base is the screen width minus a
     * side margin.
     */
    public void setChpBarWidth() {

        if (mMeasureMode == 0)
            return;

        int chpbar_width;
        int temp_width;
        if (mMainViewType == 1)
            temp_width = 501;
        else
            temp_width = getChpBarWidthbyDimension();

        // A span of zero makes this ratio infinite, and the int cast below then gives
        // Integer.MAX_VALUE.
        float value = (float) mMeasureBW / Float.parseFloat(mSpan);
        Log.d(TAG, "setChpBarWidth mMeasureBW = " + mMeasureBW + " / mSpan = " + mSpan);
        chpbar_width = (int) (temp_width * value);
        Log.d(TAG, "setChpBarWidth chpbar_width = " + chpbar_width + " value = " + value);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(chpbar_width, ViewGroup.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        if (m_nTrackingPos != 250) {
            // Shift the bar so that it is centred on the tracking position (0..500)
            param.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            param.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
            double float_chpbar_width = chpbar_width;
            // Left edge = base × position / 500 − half the width: position 300, base 501 and width
            // 50 give 300.6 − 25 = 275.6, stored as 275.
            double chpbar_x = (temp_width * (m_nTrackingPos / 500.0)) - (float_chpbar_width / 2);
            Log.d(TAG, "SPC_chpbar_tracking pos = " + m_nTrackingPos + " / " + chpbar_width);
            Log.d(TAG, "SPC_chpbar_tracking pos(calc) = " + chpbar_x + " / " + temp_width);
            param.setMarginStart((int) chpbar_x);
        } else {
            param.removeRule(RelativeLayout.ALIGN_LEFT);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        rl_chp_bar.setLayoutParams(param);
    }

    /**
     * Stores the default display size in pixels in the screen fields.
     */
    private void getScreenDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;
        Log.d(TAG, "resolution width = " + screen_width + " / height = " + screen_height);
    }

    /**
     * The screen width minus 150 px at 2560 px wide (giving 2410) and minus 148 px otherwise, e.g.
     * 2048 gives 1900.
     */
    private int getChpBarWidthbyDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        int nRetWidth;
        if (screen_width == 2048)
            nRetWidth = size.x - 148;
        else if (screen_width == 2560)
            nRetWidth = size.x - 150;
        else
            nRetWidth = size.x - 148;
        Log.d(TAG, "getChpBarWidthbyDimension nRetWidth = " + nRetWidth);
        return nRetWidth;
    }

    /**
     * Loads the chart from a marker number in the active list. A number equal to the list size is
     * moved to the last marker, and snippet field 4 picks the data copy, falling back to the last
     * one. Every enabled marker is then reset to the centre, 250, and enabled again.
     */
    private void setHistoryPosition(int refresh_time_index) {
        Log.v(TAG, "refresh filter index = " + refresh_time_index + " / mTraceArray_Failed.size() = " + mTraceArray_Failed.size()
                + " / marker = " + mMarkerArray_Failed.size());

        if (m_bFilterAllowed) {
            if (mMarkerArray_Failed.size() == refresh_time_index) {
                refresh_time_index = mMarkerArray_Failed.size() - 1;
                Log.v(TAG, "refresh filter(allowed) = " + refresh_time_index);
            }
        } else {
            if (mMarkerArray.size() == refresh_time_index) {
                refresh_time_index = mMarkerArray.size() - 1;
                Log.v(TAG, "refresh filter(normal) = " + refresh_time_index);
            }
        }

        String s_snippet = "";

        if (m_bFilterAllowed) {
            s_snippet = mMarkerArray_Failed.get(refresh_time_index).getSnippet();
        } else {
            s_snippet = mMarkerArray.get(refresh_time_index).getSnippet();
        }
        // The snippet is split on commas; field 4 is the index written when the marker was
        // plotted.
        String sArray[] = s_snippet.split(",");
        Log.v(TAG, "refresh filter index = " + refresh_time_index + " / " + sArray[4]);


        int traceSize = mTraceArray_forClearance.size();

        // With 10 data copies, field value 10 gives 0 here and selects copy 9; value 4 selects
        // copy 4.
        int spectro_index = (traceSize - Integer.parseInt(sArray[4]));


        int chart_index = Integer.parseInt(sArray[4]);

        if (spectro_index <= 0)
            chart_index = traceSize - 1;


        Log.v(TAG, "refresh filter spectroIndex = " + spectro_index + "  / chartIndex = " + chart_index );

        try {
            mService.updateChart_forClerance(mTraceArray_forClearance.get(chart_index));
            mService.SetCurrentTrace(mTraceArray_forClearance.get(chart_index));
            m_nChartIndex = chart_index;
            for (int i = 0; i < 6; i++) {
                if (isMarkerEnable[i]) {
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
     * Builds a 501×100 all-black bitmap. Color.BLACK is a negative int, so the 500 cut-off never
     * triggers and every pixel is copied.
     */
    private Bitmap getEmptySpectro() {

        int ix = 0;

        spectroDataList = new ArrayList<>(501*100);

        for (int i = 0; i < 501*100; i++) {
            spectroDataList.add(Color.BLACK);
        }

        int[] pixels = new int[spectroDataList.size()];

        for (Integer pixel : spectroDataList) {
            if (pixel >= 500) {
                break;
            }

            pixels[ix] = pixel;
            ix++;
        }

        Bitmap btmap_output = Bitmap.createBitmap(pixels, 501, 100, Bitmap.Config.ARGB_8888);
        return btmap_output;
    }

    /**
     * Makes a marker the active one without the swipe animation and without counting it again. It
     * lowers one other raised marker, highlights this one's box and tab at once and refreshes the
     * text and chart.
     */
    public void keepMarkerEnable(int active_marker_number)
    {

        if (!isMarkerEnable[active_marker_number] || isMarkerActive[active_marker_number])
            Log.d("onFling", active_marker_number + " isMarkerEnable is = " + isMarkerEnable[active_marker_number] + " / isMarkerActive = " + isMarkerActive[active_marker_number]);

        isMarkerActive[active_marker_number] = true;
        activeMarkerNo = active_marker_number;
        Log.d("onFling", "activeMarkerCnt++  = " + activeMarkerCnt);
        Log.d("onFling", "activeMarkerNo  = " + activeMarkerNo);
        up_marker = active_marker_number;

        // downothers lowers the first other raised marker it finds.
        downothers(active_marker_number);

        mService.setActiveMarker(active_marker_number);
        rl_specCtl_info_marker[active_marker_number].setVisibility(View.VISIBLE);
        rl_specCtl_info_marker[active_marker_number].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);

                rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
                tv_marker_m[up_marker].setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
    }

    /**
     * Raises a marker that is enabled but not yet active: it becomes the active marker, the count
     * goes up and one other raised marker is lowered. The tab restyle waits for the slide
     * animation; marker 0 is also moved to the centre, 250.
     */
    public void onmSwipeUp(int active_marker_number)
    {
        Log.d("onFling", "UP!!  no = " + active_marker_number);
        if(!isMarkerEnable[active_marker_number] || isMarkerActive[active_marker_number])
            Log.d("onFling", "onSwipeUp = " + active_marker_number + " isMarkerEnable is = " + isMarkerEnable[active_marker_number] + " / isMarkerActive = " + isMarkerActive[active_marker_number]);
        else
        {
            isMarkerActive[active_marker_number] = true;
            activeMarkerCnt++;
            activeMarkerNo = active_marker_number;
            Log.d("onFling", "onSwipeUp activeMarkerCnt++  = " + activeMarkerCnt);
            Log.d("onFling", "onSwipeUp activeMarkerNo  = " + activeMarkerNo);
            up_marker = active_marker_number;

            downothers(active_marker_number);

            mService.setActiveMarker(active_marker_number);
            rl_specCtl_info_marker[active_marker_number].setVisibility(View.VISIBLE);
            rl_specCtl_info_marker[active_marker_number].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);

            Animation anim1 = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_top_marker);
            anim1.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation anim1) {
                }

                @Override
                public void onAnimationRepeat(Animation anim1) {
                }

                @Override
                public void onAnimationEnd(Animation anim1) {
                        rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
                        tv_marker_m[up_marker].setTextColor(Color.parseColor("#FFFFFFFF"));
                        tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);
                        mService.updateActiveMarkerColor();
                        updateMarkerInfoTxt();
                        mService.refreshChart(true);

                }
            });
            rl_marker_m[up_marker].startAnimation(anim1);

            if(active_marker_number ==0)
                mService.setActiveMarkerXvalue(active_marker_number, 250);
            updateMarkerInfoTxt();
            mService.refreshChart(true);
        }
    }

    /**
     * Lowers an enabled, active marker; if that leaves none raised, the next enabled marker is
     * raised in its place.
     */
    public void onmSwipeDown(int active_marker_number)
    {
        Log.d("onFling", "Down!!  no = " + active_marker_number);
        if (!isMarkerEnable[active_marker_number] || !isMarkerActive[active_marker_number])
            Log.d("onFling", active_marker_number + " isMarkerEnable is = " + isMarkerEnable[active_marker_number] + " / isMarkerActive = " + isMarkerActive[active_marker_number]);
        else
        {
            isMarkerActive[active_marker_number] = false;
            activeMarkerCnt--;
            Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);

            if (activeMarkerCnt == 0)
                goFirstMarkerActive(active_marker_number);

            down_marker = active_marker_number;

            Animation anim2 = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_bottom_marker);


            anim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim2) {
                }

                @Override
                public void onAnimationRepeat(Animation anim2) {
                }

                @Override
                public void onAnimationEnd(Animation anim2) {

                        rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on );
                        tv_marker_m[down_marker].setTextColor(Color.parseColor("#FF500778"));
                        tv_marker_m_t[down_marker].setVisibility(View.VISIBLE);

                }
            });
            rl_marker_m[down_marker].startAnimation(anim2);
        }
    }

    /**
     * Raises the first enabled marker other than the given one and reports whether one was found;
     * 7 excludes none. It still returns true when that marker was already raised and onmSwipeUp
     * changed nothing.
     */
    public boolean goFirstMarkerActive(int active_marker_number)
    {
        for(int i=0; i<6;i++)
        {
            if(i != active_marker_number) {
                if (isMarkerEnable[i])
                {
                    onmSwipeUp(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches the tapped trace's data for the chosen target and moves the active marker there,
     * leaving the result in m_PeakPosition. Only trace 0 loads data; for any other trace number
     * the list stays empty and the first-point read returns early.
     */
    public void peakSearch(int peaktype) {

        if (activeMarkerCnt == 0) {
            return;
        }
        if (activeMarkerNo == 7) {
            return;
        }


        int trace_num = mService.getTraceno(activeMarkerNo);

        Log.d(TAG, ">>> peakSearch > " + " activeMarkerNo = " + activeMarkerNo);
        Log.d(TAG, ">>> peakSearch > " + " trace no = " + trace_num);

        int max_position = 0;
        int min_position = 0;
        int peak_position[] = new int[501];

        double max_data = -1000;
        double min_data = 1000;
        double peak_data[] = new double[501];
        double privdata = 0, cur_data;

        List<?> tdata = new ArrayList<>();

        if (trace_num == 0) {
            try {
                tdata = tracedata_forMarker.getTdata();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                return;
            }
        }

        Log.d("onFling", "peakSearch > setMarkerAlwaysP false" + " activeMarkerNo = " + activeMarkerNo);

        double y_data[] = new double[501];
        // Give up when the trace has no readable first point
        try {
            // An empty or non-numeric first point ends the search with the marker unmoved.
            Double.parseDouble(tdata.get(0).toString());
            privdata = Double.parseDouble(tdata.get(0).toString());
        } catch (Exception ex) {
            return;
        }

        int cur_position;
        try {

            cur_position = mService.getActiveMarkerXvalue(activeMarkerNo);
            Log.d(TAG, ">>>> cur_position = " + cur_position);

            // The level at the marker; next peak uses it as an upper bound.
            cur_data = Double.parseDouble(tdata.get(cur_position).toString());
            Log.d(TAG, ">>>> cur_data = " + cur_data);
            privdata = Double.parseDouble(tdata.get(0).toString());
            Log.d(TAG, ">>>> privdata = " + privdata);
        } catch (Exception ex) {
            ex.getStackTrace();
            return;
        }

        double mdata;
        boolean up = false;
        int peakcnt = 0;
        // Collect local maxima: a point is a peak when the trace stops rising after it,
        // and the last point counts as a peak when the trace is still rising there
        for (int i = 1; i < tdata.size(); i++) {
            try {
                mdata = Double.parseDouble(tdata.get(i).toString());
                y_data[i] = Double.parseDouble(tdata.get(i).toString());
                if ((i == 1) && (privdata > mdata)) {
                    up = true;
                }

                if (privdata < mdata) {
                    if (i == tdata.size() - 1) {
                        peak_position[peakcnt] = i;
                        peak_data[peakcnt++] = mdata;
                    }
                    up = true;
                } else if (up) {
                    peak_position[peakcnt] = i - 1;
                    peak_data[peakcnt++] = privdata;
                    up = false;
                }
                privdata = mdata;

            } catch (Exception ex) {
                Log.d(TAG, " > " + ex.toString());
                ex.printStackTrace();
                continue;
            }
        }

        Log.d(TAG, ">>>> peak Count = " + peakcnt);

        switch (peaktype) {
            // Highest of all peaks; with no peaks the position stays 0.
            case 0:
                for (int i = 0; i < peakcnt; i++) {
                    if (peak_data[i] > max_data) {
                        max_position = peak_position[i];
                        max_data = peak_data[i];
                    }
                }
                Log.d(TAG, ">>>> Max_Position = " + max_position);
                mService.setActiveMarkerXvalue(activeMarkerNo, max_position);
                isMarkerPosition[activeMarkerNo] = max_position;
                break;
            // Highest peak strictly below the marker's level: with peaks at -50, -60 and -70 and
            // the marker on -50, it picks -60.
            case 1:
                for (int i = 0; i < peakcnt; i++) {
                    if (peak_data[i] < cur_data) {
                        if (peak_data[i] > max_data) {
                            max_position = peak_position[i];
                            max_data = peak_data[i];
                        }
                    }
                }
                Log.d(TAG, ">>>> Max_Position = " + max_position);
                mService.setActiveMarkerXvalue(activeMarkerNo, max_position);
                isMarkerPosition[activeMarkerNo] = max_position;
                break;
            // Highest peak to the right of the marker, defaulting to the last peak (or 0 when
            // there are none); the chart is moved only when that differs from the current
            // position.
            case 2:
                max_position = peakcnt > 0 ? peak_position[peakcnt - 1] : 0;
                for (int i = 0; i < peakcnt; i++) {
                    if (peak_position[i] > cur_position) {
                        if (peak_data[i] > max_data) {
                            max_position = peak_position[i];
                            max_data = peak_data[i];
                        }
                        Log.d(TAG, ">>>> Max_data = " + max_data + " / Max_Position = " + max_position);
                    }
                }
                if (peakcnt >= 2) {
                    Log.d(TAG, ">>>> peak_position[peakcnt-2] = " + peak_position[peakcnt - 2]);
                }
                if (max_position != cur_position) {
                    Log.d(TAG, ">>>> Max_Position = " + max_position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, max_position);
                } else {
                    Log.d(TAG, ">>>> Last_Position = " + max_position);
                }
                isMarkerPosition[activeMarkerNo] = max_position;
                break;
            // Highest peak to the left of the marker, defaulting to the first peak entry, which is
            // 0 when there are no peaks.
            case 3:
                max_position = peak_position[0];
                for (int i = 0; i < peakcnt; i++) {
                    if (peak_position[i] < cur_position) {
                        if (peak_data[i] > max_data) {
                            max_position = peak_position[i];
                            max_data = peak_data[i];
                        }
                    }
                }
                if (max_position != cur_position) {
                    Log.d(TAG, ">>>> Max_Position = " + max_position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, max_position);
                } else {
                    Log.d(TAG, ">>>> First_Position = " + max_position);
                }
                isMarkerPosition[activeMarkerNo] = max_position;
                break;
            // Lowest value over all points of the data.
            case 4:
                Log.d(TAG, "peakcnt = " + peakcnt);
                for (int i = 0; i < tdata.size(); i++) {
                    if (y_data[i] < min_data) {
                        min_position = i;
                        min_data = y_data[i];
                    }
                }
                Log.d(TAG, ">>>> Min_data = " + min_data + " / Min_Position = " + min_position);
                mService.setActiveMarkerXvalue(activeMarkerNo, min_position);
                isMarkerPosition[activeMarkerNo] = min_position;
                max_position = min_position;
                break;
        }

        // Callers redraw with this position after the search.
        m_PeakPosition = max_position;
    }

    /**
     * A tap on a marker tab toggles it. An enabled marker is lowered if raised and disabled, and
     * another marker takes over, or 7 when none is left. A disabled marker has its popup placed
     * and is enabled on the current trace while mCW_graph is set.
     */
    public void OnmarkerEnable(int marker_no) {
        rl_marker_popup.setVisibility(View.GONE);
        disableMarkerReady();

        selectedMarker = marker_no;

        Log.d("onFling", "OnmarkerEnable > selectedMarker = " + marker_no);

        if (isMarkerEnable[marker_no]) {// Marker On
            Log.d("onFling", "OnmarkerEnable (>> off)  no = " + marker_no);

            if (isMarkerActive[marker_no]) {
                isMarkerActive[marker_no] = false;
                activeMarkerCnt--;
                Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);

                down_marker = marker_no;

                Animation slide = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_bottom_marker);
                slide.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                        tv_marker_m[down_marker].setTextColor(Color.parseColor("#30FFFFFF"));
                        tv_marker_m_t[down_marker].setVisibility(View.GONE);
                    }
                });

                rl_marker_m[down_marker].startAnimation(slide);
            }

            rl_marker_m[marker_no].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            tv_marker_m[marker_no].setTextColor(Color.parseColor("#30FFFFFF"));
            tv_marker_m_t[marker_no].setVisibility(View.GONE);

            isMarkerEnable[marker_no] = false;
            isMarkerAlwaysPeak[marker_no] = false;

            // With no raised marker left, the next enabled one is raised; if none exists, 7 marks
            // "no active marker" for peakSearch.
            if (activeMarkerCnt == 0) {
                if (!goFirstMarkerActive(7)) {
                    activeMarkerNo = 7;
                }
            }

            mService.setMarkerEnable(marker_no, false, 0);
            // selectedMarker equals marker_no here, so this disables the same marker.
            disableMarker(selectedMarker, 0);
            rl_specCtl_info_marker[marker_no].setVisibility(View.GONE);
        } else {// Marker OFF

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int iad_ad_ll_size = 0;

            if (metrics.density == 2.0) {
                iad_ad_ll_size = 48;
            } else if (metrics.density == 2.25) {
                iad_ad_ll_size = 156;
            } else {
                iad_ad_ll_size = 0;
            }


            // Popup left = round(base × density) + 188 px per marker: density 2.0 and marker 2
            // give 96 + 376 = 472 px; density 2.25 and marker 0 give 351 px.
            int left = Math.round(iad_ad_ll_size * metrics.density) + (marker_no * 188);
            rl_marker_popup_layparam.leftMargin = left;
            rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);


            int cnt = 0;
            if (mCW_graph) {
                tv_marker_popup_cw.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_cw.setEnabled(true);
                cnt = 1;
            } else {
                tv_marker_popup_cw.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_cw.setEnabled(false);
                cnt = 0;
            }

            Log.d("onFling", "OnmarkerEnable (>> on)  no = " + marker_no + " / cnt = " + cnt);
            if (cnt == 0) {
            } else if (cnt == 1) {
                if (mCW_graph) {
                    enableMarker(selectedMarker, 0);
                }
            } else {
                rl_marker_popup.setVisibility(View.VISIBLE);
                rl_marker_m[marker_no].setBackgroundResource(R.drawable.map_spectrum_control_marker_ready);
                isselectedMarker = true;
            }
        }

        mService.refreshChart(true);
    }

    /**
     * Turns a marker on for the given data set at the centre, 250, shows its box and redraws at
     * that point; if no marker is raised yet, this one is raised.
     */
    public void enableMarker(int marker_no, int isgraph) {
        Log.d("onFling", "enableMarker > ON!! " + " no = " + marker_no);
        disableMarkerReady();

        rl_marker_m[marker_no].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
        tv_marker_m[marker_no].setTextColor(Color.parseColor("#FF500778"));

        tv_marker_m_t[marker_no].setVisibility(View.VISIBLE);
        if (isgraph == 0) tv_marker_m_t[marker_no].setText(TRACE_CW);
        isMarkerEnable[marker_no] = true;
        isMarkerOnGraph[marker_no] = isgraph;

        mService.setMarkerEnable(marker_no, true, isgraph);
        rl_specCtl_info_marker[marker_no].setVisibility(View.VISIBLE);

        isMarkerPosition[marker_no] = 250;

        if (activeMarkerCnt == 0) {
            onmSwipeUp(marker_no);
        }

        mService.updateChartwithMarker(isMarkerPosition[marker_no]);
        updateMarkerInfoTxt();

        rl_marker_popup.setVisibility(View.GONE);
    }

    /**
     * Turns a marker off, hides its box and clears it from the chart, storing centre 250 as its
     * position. The onmSwipeUp call on this now-disabled marker passes none of its checks and only
     * logs.
     */
    public void disableMarker(int marker_no, int isgraph) {
        Log.d("onFling", "disable enableMarker > OFF!! " + " no = " + marker_no + " cnt = " + activeMarkerCnt);
        disableMarkerReady();

        rl_marker_m[marker_no].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
        tv_marker_m[marker_no].setTextColor(Color.parseColor("#30FFFFFF"));

        tv_marker_m_t[marker_no].setVisibility(View.VISIBLE);
        if (isgraph == 0) tv_marker_m_t[marker_no].setText(TRACE_CW);
        isMarkerEnable[marker_no] = false;
        isMarkerOnGraph[marker_no] = isgraph;


        mService.setMarkerEnable(marker_no, false, isgraph);
        rl_specCtl_info_marker[marker_no].setVisibility(View.GONE);


        isMarkerPosition[marker_no] = 250;
        if (activeMarkerCnt == 0) {
            onmSwipeUp(marker_no);
        }

        mService.clearMarker(marker_no);
        mService.refreshChart(true);


        rl_marker_popup.setVisibility(View.GONE);
    }

    /**
     * Lowers the first other raised marker with a slide. Its flags and the active count change
     * only when the slide ends, so until then activeMarkerCnt is one higher than the number of
     * raised markers.
     */
    public void downothers(int marker_no) {
        for (int i = 0; i < 6; i++) {
            if (i != marker_no) {
                priv_marker = i;
                rl_specCtl_info_marker[i].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
                if (isMarkerActive[i]) {
                    Animation slide = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_bottom_marker);
                    slide.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isMarkerActive[priv_marker] = false;
                            rl_marker_m[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                            tv_marker_m[priv_marker].setTextColor(Color.parseColor("#FF500778"));
                            tv_marker_m_t[priv_marker].setVisibility(View.VISIBLE);
                            activeMarkerCnt--;
                        }
                    });
                    rl_marker_m[priv_marker].startAnimation(slide);
                    Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                    break;
                }
            }
        }
    }

    /**
     * Shows the keypad page with the current value, MHz highlighted and the dot key on.
     * Currentvalue must parse as a BigDecimal. For type 18 the value is shown in MHz: "1.0E9"
     * divided by 1,000,000 is shown as "1000".
     */
    public void showKeypad(int no, String title, String unit, int type, String keypadTitle, String Currentvalue) {
        BigDecimal mValue = null;
        BigDecimal mKhz = new BigDecimal("1000000");

        Log.d(TAG, "showKeypad  > " + title);

        mValue = new BigDecimal(Currentvalue);

        Log.d(TAG, "showKeypad bValue = " + mValue);

        tv_keypad_title.setText(title);
        tv_keypad_value.setText(mValue.toPlainString());
        tv_keypad_unit.setText(unit);

        iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
        iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
        iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
        iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);

        iv_keypad_dot.setEnabled(true);
        btmFlipper.setDisplayedChild(1);

        keypayCallViewno = no;
        keypayisFirstShow = true;
        keypayType = type;
        this.keypadTitle = keypadTitle;

        Log.d(TAG, "showKeypad type = " + type);
        if (type == 18) {
            tv_keypad_value.setText(mValue.divide(mKhz).toPlainString());
            iv_keypad_minus.setEnabled(true);
            iv_keypad_hz.setEnabled(true);
            iv_keypad_khz.setEnabled(true);
            iv_keypad_mhz.setEnabled(true);
            iv_keypad_ghz.setEnabled(true);
        }
    }


    /**
     * Greys out and disables the four unit keys.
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
     * The first press after the keypad opens starts from an empty value. Digits append; the dot is
     * ignored on an empty value or a second dot; minus toggles a leading sign. Example: "1000"
     * shown, then 5, dot, 2 gives "5.2".
     */
    public void addvalue(int keyno) {
        String mvalue = tv_keypad_value.getText().toString();

        if (mvalue.equals(" ")) mvalue = "";

        if (keypayisFirstShow) {
            keypayisFirstShow = false;
            mvalue = "";
        }

        switch (keyno) {
            case 10:
                if (mvalue.equals("")) return;
                else {
                    if (mvalue.contains(".")) return;
                    else {
                        mvalue = mvalue + ".";
                        tv_keypad_value.setText(mvalue);
                    }
                }

                break;
            case 11:
                if (mvalue.equals("")) tv_keypad_value.setText("-" + mvalue);
                else {
                    if (mvalue.substring(0, 1).equals("-"))
                        tv_keypad_value.setText(mvalue.substring(1, mvalue.length()));
                    else tv_keypad_value.setText("-" + mvalue);
                }
                break;
            default:
                mvalue += String.valueOf(keyno);
                tv_keypad_value.setText(mvalue);
                break;
        }

    }

    /**
     * Removes the last character; removing the only one leaves a single space, which addvalue
     * treats as empty. "5.2" becomes "5.".
     */
    public void delvalue() {
        String orivalue = tv_keypad_value.getText().toString();
        Log.d(TAG, "delvalue > orivalue = " + orivalue);
        if ((orivalue.length() == 0) || (orivalue.equals(" "))) {
            Log.d(TAG, "delvalue > return = ");
            return;
        }
        if (orivalue.length() == 1) {
            tv_keypad_value.setText(" ");
            Log.d(TAG, "delvalue > null ");
        } else {
            String mvalue = String.valueOf(orivalue.substring(0, orivalue.length() - 1));
            tv_keypad_value.setText(mvalue);
            Log.d(TAG, "delvalue > mvalue = " + mvalue);
        }
    }

    /**
     * Moves the active marker one point per timer tick, clamped to 0..500; the info text waits for
     * the release message.
     */
    private void setMarkerMove_longtouch(int direction) {
        int mPosition = mService.getActiveMarkerXvalue(activeMarkerNo);

        if (direction == 0)
            mPosition--;
        else
            mPosition++;

        Log.d(TAG, "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
        Log.d(TAG, "~~! setMarkerMove > mPosition = " + mPosition);

        if (mPosition <= 0)
            mPosition = 0;
        if (mPosition >= 501)
            mPosition = 500;
        try {
            mService.setActiveMarkerXvalue(activeMarkerNo, mPosition);
            isMarkerPosition[activeMarkerNo] = mPosition;

        } catch (Exception e) {
        }

        mService.updateChartwithMarker(mPosition);
    }

    /**
     * Moves the active marker one point, left for 0 and right otherwise, clamped to 0..500, and
     * ends continuous-peak mode for it. The chart is refreshed even when no marker is raised.
     */
    private void setMarkerMove(int mPosition) {
        Log.d(TAG, "activeMarkerNo = " + activeMarkerNo + " / dir = " + mPosition);

        if (activeMarkerCnt != 0) {
            int mPosition_org;
            if (isMarkerAlwaysPeak[activeMarkerNo]) {
                isMarkerAlwaysPeak[activeMarkerNo] = false;
            }

            mPosition_org = mService.getActiveMarkerXvalue(activeMarkerNo);
            Log.d(TAG, "~~! setMarkerMove > mPosition org = " + mPosition_org);

            if (mPosition == 0)
                mPosition_org--;
            else
                mPosition_org++;

            Log.d(TAG, "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
            Log.d(TAG, "~~! setMarkerMove > mPosition next = " + mPosition_org);

            if (mPosition_org <= 0)
                mPosition_org = 0;
            if (mPosition_org >= 501)
                mPosition_org = 500;
            try {
                mService.setActiveMarkerXvalue(activeMarkerNo, mPosition_org);
                isMarkerPosition[activeMarkerNo] = mPosition_org;
            } catch (Exception e) {
            }

            mService.updateChartwithMarker(mPosition_org);
            updateMarkerInfoTxt();
        }
        mService.refreshChart(true);
    }

    /**
     * Opens the frequency keypad with the active marker's frequency: exactly the centre at index
     * 250, otherwise from getFreqtolong.
     */
    private void showMarkerKeypad(int mIndex) {
        Log.d(TAG, "~~! showMarkerKeypad");

        for (int i = 0; i < 6; i++) {
            if (isMarkerEnable[i])
                m_CurrentIndex = mService.getActiveMarkerXvalue(activeMarkerNo);
        }
        Log.d(TAG, "current index = " + m_CurrentIndex);

        // get current frequency value.
        double curFreq;
        if (m_CurrentIndex == 250)
            curFreq = Double.parseDouble(mCenterFreq);
        else {
            curFreq = getFreqtolong(mService.getActiveMarkerXvalue(activeMarkerNo));
        }

        Log.d(TAG, "marker freq = " + curFreq);

        showKeypad(0, STR_MARKER_SET, "MHz", 18, "", String.valueOf(curFreq));
    }

    private void markerTableClick(int mIndex) {
        // blockBottomMenu always returns false, so the keypad always opens here.
        if (blockBottomMenu())
            return;
        // return the bottom menu to its first page before showing the keypad.
        if (btmFlipper.getDisplayedChild() != 0) {
            btmFlipper.setDisplayedChild(0);
        }

        if (activeMarkerNo != mIndex) {
            onmSwipeUp(mIndex);
        }

        showMarkerKeypad(mIndex);
    }

    /**
     * Rewrites the box of every enabled marker as "M<n> : <frequency> / <level> dBm", the level
     * read from the chart's current trace, rounded to two decimals.
     */
    private void updateMarkerInfoTxt() {
        DecimalFormat df = new DecimalFormat("#.##");

        for (int i = 0; i < 6; i++) {
            Log.d(TAG, "marker enable = " + i + " / " + isMarkerEnable[i]);

            if (isMarkerEnable[i]) {
                Log.d(TAG, "marker " + i + " freq = " + mService.getActiveMarkerXvalue(i) + " rssi = " + getRssi(m_nChartIndex, mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i]));
                tv_specCtl_info_marker[i].setText("M" + (i+1) + " : " + (getFreq(mService.getActiveMarkerXvalue(i)) + " / "+df.format(getRssi(m_nChartIndex, mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i])) + " dBm"));
            }
        }
    }

    public void setPeakActivedTrace(int activedMarker) {
        int activedTrace = isMarkerOnGraph[activedMarker];
    }

    /**
     * Frequency = start + position × span/500: centre 1e9 and span 1e7 give 995 MHz at 0, 1 GHz at
     * 250 and 1.005 GHz at 500.
     */
    private String getFreq(int mPosition) {
        double freq = 0;
        double spanVal = Double.parseDouble(mSpan) / 500;
        double spanHalf = Double.parseDouble(mSpan) / 2;
        freq = freq + (Double.parseDouble(mCenterFreq) - spanHalf) + (spanVal * mPosition);

        return EagleeyeConvert.convertToStringRepresentation(freq, true);
    }

    private long getFreqtolong(int mPosition) {
        long freq = (long) (Double.parseDouble(mCenterFreq) - Double.parseDouble(mSpan) / 2);
        // Integer division truncates the step. For example, start 1000 and span 1001 give a step
        // of 2, so position 500 maps to 2000.
        long spanVal = (long) Double.parseDouble(mSpan) / 500;
        freq = freq + (spanVal * mPosition);
        return freq;
    }

    /**
     * Level at one point: data set 0 reads the chosen trace in the active list, 1 and 2 the
     * chart's minimum and maximum data. Any failure or other data set number gives 0.
     */
    private double getRssi(int mTrace, int mIndex, int mColor) {
        double tmpRssi = 0;
        switch (mColor) {
            case 0:
                try {
                    tmpRssi = (m_bFilterAllowed ? mTraceArray_Failed : mTraceArray).get(mTrace).getMarkerT(mIndex);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
            case 1:
                try {
                    tmpRssi = Double.parseDouble(mService.getMinData()[mIndex].toString());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
            case 2:
                try {
                    tmpRssi = Double.parseDouble(mService.getMaxData()[mIndex].toString());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
        }
        return tmpRssi;
    }

    /**
     * true switches the button to its "hidden" look and clears the shown flag; false sets the
     * "shown" look and flag.
     */
    private void displayCellsiteMarker(boolean view) {
        if (view) {
            m_beNBInfoLoaded = false;
            fab7_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_up);
            fab7_cellsite.setColorNormalResId(R.color.white);
            fab7_cellsite.setColorPressedResId(R.color.white_pressed);
        } else {
            m_beNBInfoLoaded = true;
            fab7_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_down);
            fab7_cellsite.setColorNormalResId(R.color.white_menu);
            fab7_cellsite.setColorPressedResId(R.color.white_menu_pressed);
        }
    }

    /**
     * Same reload as refreshHistory but coloured with the custom thresholds; cell sites and the
     * inline hints are left as they were.
     */
    public void refreshHistory_newColor(String filename) {
        mMap.clear();

        if (mTraceArray.size() > 0) {
            mTraceArray.clear();
        }

        if (mTraceArray_forClearance.size() > 0) {
            mTraceArray_forClearance.clear();
        }

        mMarkerArray.clear();

        m_nTotalCount = 0;
        m_nFailedCount = 0;

        Log.d(TAG, "refresh filter > pathNfilename = " + mRoot + "/" + filename);
        HistoryParser parser = new HistoryParser();
        mTraceArray = parser.parsing(mRoot + "/" + filename);

		/*
         additional measurement settings stored with the history
		 */
        mOperationMode = parser.getOperationMode();
        measuremode = parser.getMeasureMode();
        mMeasureMode = measuremode;
        mRefLevel = String.valueOf(parser.getRefLevel());
        mScale =String.valueOf( parser.getScale());
        mPoor = String.valueOf(parser.getPoor());
        mExcellent = String.valueOf(parser.getExcellent());
        mLimit = String.valueOf(parser.getLimit());
        mMeasureBW = parser.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);
        mPowerLimit_current = parser.getLimit();


        m_nMarkerNo = parser.getMarkerNo();
        m_nMarkerPos = parser.getMarkerPosition();

        Log.d(TAG, "refreshHistory_newColor > operation mode = " + mOperationMode + " / length = " + mTraceArray.size());

        if(mOperationMode.equals("Clearing"))
        {
           mService.clearChart();
        }
        if (mTraceArray.size() != 0) {
            m_nTotalCount = mTraceArray.size();
            for (int i = 0; i < mTraceArray.size(); i++) {
                double lat = mTraceArray.get(i).getLatitude();
                double lng = mTraceArray.get(i).getLongitude();

                mTraceArray.get(i).setLatLng(new LatLng(lat, lng));
            }

            int InputArrSize = mTraceArray.size();

            for (int i = 0; i < InputArrSize; i++) {
                float freq = mTraceArray.get(i).getFrequency();
                mCenterFreq = String.valueOf((float)mTraceArray.get(i).getCenterFreq());
                float snippet = mTraceArray.get(i).getmMaxTraceData();
                mSpan = String.valueOf((float)mTraceArray.get(i).getSpan());
                DecimalFormat df = new DecimalFormat("###,###,###,###");
                final String startCenterFreqTxt = df.format(freq);

                // Uses the custom thresholds, so an unset pair gives the fixed fallback colour.
                String alphaColor = getColor_custom(snippet);

                Bitmap bitmap = getCircleBitmap(Color.parseColor(alphaColor));
                Log.d(TAG, "history color rssi = " + snippet + " / alphacolor = " + alphaColor);
                Log.d(TAG, "history limitline = " + isPowerLimit_line_current + " / limit current = " + mPowerLimit_current);

                MarkerOptions options = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title(String.valueOf(Math.round(snippet * 100.0) / 100.0)) // Round to two decimal points
                        .snippet(i + "," + measuremode + "," + (long) freq + "," + mTraceArray.get(i).getTimestamp() + "," + i + "," + mTraceArray.get(i).getTrace() + "," + m_nMarkerNo + "," + m_nMarkerPos)
                        .flat(true)
                        .anchor(0.5f, 0.5f);
                // Google SDK markers take the icon from the options; the map also gets the bitmap
                if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI)
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                Trace trace = new Trace();
                trace = mTraceArray.get(i);

                int index = mTraceArray.get(i).getTdata().size();
                ArrayList<String> list_tmp = new ArrayList<String>(mTraceArray.get(i).getTdata());
                mTraceArray_forClearance.add(list_tmp);

                mMarker = mMap.addMarker(options, bitmap);
                mMarkerArray.add(mMarker);

                final LatLng tempLatLng = mTraceArray.get(i).getLatLng();
                // The same strict above-limit rule decides the failed count.
                if (isPowerLimit_line_current && snippet > (float) mPowerLimit_current) {
                    mMap.addCircle(new CircleOptions().center(tempLatLng)
                            .radius(10)
                            .fillColor(Color.parseColor(alphaColor))
                            .strokeColor(Color.parseColor(alphaColor))
                            .strokeWidth((float) 7)
                            .strokeColor(Color.parseColor("#80bf1e06"))).zIndex(4.0f);
                    m_nFailedCount++;
                }

            }

            // restore the saved marker
            if(m_nMarkerNo>=0)
            {
                mService.setActiveMarker(m_nMarkerNo);
                mService.setActiveMarkerXvalue(m_nMarkerNo,m_nMarkerPos );
            }


            tv_chartFrequency.setText("Center Freq: " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);
            mFirstCoordinate = mTraceArray.get(0).getLatLng();

            if(mOperationMode.equals("Clearing"))
            {
			/*
             show the mini spectrum and counters in clearing mode
			 */
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);
                rl_history_count.setVisibility(View.VISIBLE);
            }
            else
            {
			/*
             hide the mini spectrum and counters in other modes
			 */
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);
                rl_history_count.setVisibility(View.GONE);
            }

        }

        if(mOperationMode.equals("Clearing"))
        {
        RefreshSpectrumGraph();

        tv_total_count_v.setText(String.valueOf(m_nTotalCount));
        tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }

    }

    /**
     * Opens a dialog pre-filled with -60 and -90. OK requires poor to parse and be at least -200
     * and excellent to parse and be at most 200, then stores both and reloads with custom colours.
     * It always returns true.
     */
    private boolean displayColorCodePopup() {
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.dialog_colorcode, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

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
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Called when the hardware KeyboardView recognized
                Log.d(TAG, "onKeyDown >> " + keyCode);

                // Returning false lets the field still receive the key after the soft keyboard is
                // hidden.
                if (keyCode == KeyEvent.KEYCODE_ENTER) { // Enter key event is done.
                    InputMethodManager inputMgr =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);

                }
                return false;
            }
        });

        et_popup_color_excellent.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Called when the hardware KeyboardView recognized
                Log.d(TAG, "onKeyDown >> " + keyCode);

                if (keyCode == KeyEvent.KEYCODE_ENTER) { // Enter key event is done.
                    InputMethodManager inputMgr =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);

                }
                return false;
            }

        });

        // Focus and a forced keyboard are requested before the dialog is shown.
        et_popup_color_excellent.requestFocus();

        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE) ;
        mgr.showSoftInput(et_popup_color_excellent, InputMethodManager.SHOW_FORCED);

        try {
            et_popup_color_excellent.setText("-60");
            et_popup_color_poor.setText("-90");

        }catch (Exception e) {
            e.printStackTrace();
        }

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        // get user input and set it to result
                        double sINrx = 0, sINtx = 0;

                        mCustom_Poor = et_popup_color_poor.getText().toString();
                        try {
                            sINrx = Double.parseDouble(mCustom_Poor);

                        } catch (NumberFormatException e) {
                            e.getMessage();
                            Log.d(TAG, "displayColorCodePopup err = " + e.toString());
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (sINrx < -200) {
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mCustom_Excellent = et_popup_color_excellent.getText().toString();
                        try {
                            sINtx = Double.parseDouble(mCustom_Excellent);

                        } catch (NumberFormatException e) {
                            e.getMessage();
                            Log.d(TAG, "displayColorCodePopup err = " + e.toString());
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (sINtx > 200) {
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Log.d(TAG, "displayColorCodePopup custom > poor " + mCustom_Poor + " / excellent = " + mCustom_Excellent );
                        refreshHistory_newColor(m_strSelectedFilename);

                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        Window window = alertDialog.getWindow();
        // The window is fixed at 926×464 px before it is shown.
        window.setLayout(926, 464);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            }

        });

        if (!alertDialog.isShowing())
            alertDialog.show();

        return true;
    }

    /**
     * Test-parses the poor value when it contains a minus sign, otherwise the excellent value when
     * that one does. Non-empty inline fields then override the custom values before colours reload
     * and both fields lose focus.
     */
    private void updateColorCode(){

        try {
            if (mCustom_Poor.contains("-")) {
                Double.parseDouble(mCustom_Poor);
            } else if (mCustom_Excellent.contains("-")) {
                Double.parseDouble(mCustom_Excellent);
            }
        } catch (NumberFormatException e) {
            e.getMessage();
            Log.d(TAG, "updateColorCode err = " + e.toString());
            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, "updateColorCode custom color code = " + mCustom_Poor + " / " + mCustom_Excellent );

        if (et_color_poor.getText().length() > 0)
            mCustom_Poor = et_color_poor.getText().toString();
        if (et_color_excellent.getText().length() > 0)
            mCustom_Excellent = et_color_excellent.getText().toString();

        Log.d(TAG, "updateColorCode custom > poor " + mCustom_Poor + " / excellent = " + mCustom_Excellent );

        refreshHistory_newColor(m_strSelectedFilename);

        et_color_poor.clearFocus();
        et_color_excellent.clearFocus();
    }

    /**
     * Always false, so markerTableClick never stops here.
     */
    private boolean blockBottomMenu() {
        return false;
    }

    public void disableMarkerReady() {
    }

    /**
     * Reads a whole text file into one string; line breaks are dropped, so lines "{" and "}" give
     * "{}". Returns null on any IOException.
     */
    private String read(String fileName) {
        try {

            Log.d(TAG, "json filename = " + fileName);

            File file = new File(fileName);
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader( fis);
            BufferedReader bufferReader = new BufferedReader(isr);
            StringBuilder  stringBuilder = new StringBuilder();
            String         line = null;

            while ( ( line = bufferReader.readLine() ) != null ) {
                stringBuilder.append(line);
            }

            return stringBuilder.toString();

        }catch (IOException e) {
            return null;
        }
    }

    /**
     * Lists the .json files in the config folder, newest first, in a single-choice dialog; picking
     * one reads that file and passes its text to HistoryJsonParser.
     */
    private void loadSpectrumNetConfig() {
        ContextThemeWrapper wrapper;
        wrapper = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setTitle("Select setup file:");
        // A list and root of its own, so the history drawer and folder stay as they are.
        final ArrayList<FileItem> configFileArray = new ArrayList<FileItem>();
        final String configRoot = EagleeyeUtils.PATH_EAGLE_CONFIG;
        try {
            File dir = new File(configRoot);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File[] files = dir.listFiles();
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            DateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");

            for (File file : files) {
                String name = file.getName();
                String date = dateFormat.format(new Date(file.lastModified()));

                    if (EagleeyeUtils.getExtension(file.getName()).equals("json")) {

                        FileItem item = new FileItem(name, date);
                        configFileArray.add(item);
                    }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
            // Dialog rows are added in the same order as configFileArray.
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

            for ( int dd = 0 ; dd < configFileArray.size() ; dd++ ) {

                arrayAdapter.add( configFileArray.get(dd).getName() );
            }

            builder.setNegativeButton("cancel", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setAdapter(arrayAdapter, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strName = arrayAdapter.getItem(which);

                    // The path is built by simple concatenation, so configRoot must already end with a
                    // separator.
                    mLoadFilename = configRoot + strName;

                    // Null when the file cannot be read; the parser receives it as is.
                    String strJson = read(mLoadFilename);


                    HistoryJsonParser jsonParser = new HistoryJsonParser();
                    jsonParser.parsing(strJson);

                }
            });
            builder.show();

    }


    // Leaves rewind mode and selects the tapped drawer item.
    private class DrawerItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // selectItem turns rewind mode back on for both, so a drawer pick ends with rewind
            // mode on.
            mService.setRewindMode(false);
            mMap.setRewindmode(false);

            selectItem(position);

        }
    }

    /**
     * Drawer adapter; each row shows the file name and its formatted modification date.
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

            // Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated for every call; convertView is not reused.
            View rowView = inflater.inflate(R.layout.drawer_list_item, parent,
                    false);

            // Get file name and date views
            TextView tv_filename = (TextView) rowView
                    .findViewById(R.id.tv_listitem);

            TextView tv_filedate = (TextView) rowView
                    .findViewById(R.id.tv_listitem2);

            tv_filename.setText(itemsArrayList.get(position).getName());
            tv_filedate.setText(itemsArrayList.get(position).getDate());


            tv_filename.setTypeface(robo_regular);
            tv_filedate.setTypeface(robo_regular);

            return rowView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No items are added and the menu is not stored in mMenu.
        return true;
    }

    /**
     * Report sequence run after the capture: a progress dialog shows, the background step waits 3
     * s, the dialog closes, and 3 s later the menu opens and the report screen starts with the
     * map's screen file name.
     */
    private class RunReport extends
            AsyncTask<Void, Void, Boolean> {
        String strTmp = "";
        ProgressDialog asyncDialog;
        ArrayList<String> tmpStr = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            // The runnable is posted to the main looper with no delay. It runs only after
            // onPreExecute returns, so asyncDialog is still null during this method.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    asyncDialog = new ProgressDialog(
                            HistoryActivity_SpectrumClearance.this.mContext);

                    asyncDialog.setMessage(null);
                    asyncDialog.setContentView(R.layout.progress_layout);
                    asyncDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    asyncDialog.setCancelable(false);


                    asyncDialog.show();

                }
            }, 0);



            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                try {
                    // An interrupted sleep is swallowed and the task still reports success.
                    Thread.sleep(3000);

                } catch (Exception e) {
                    e.getMessage();
                }
            } finally {

            }

            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {

            // The dialog is created by a posted runnable, so it can still be null here.
            if (asyncDialog != null)
                asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Same null guard as in onCancelled. The rest is posted to run on the main thread
            // 3 s after the dialog is dismissed.
            if (asyncDialog != null)
                asyncDialog.dismiss();

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fab_menu.expand();
                    // The file name comes from the map snapshot taken before this task started.
                    rpt_imagePath = mMap.getScreenFilename();
                    createReport();
                }
            }, 3000);

        }
    }
}
