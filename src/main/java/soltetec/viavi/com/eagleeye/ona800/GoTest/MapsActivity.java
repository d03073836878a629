package soltetec.viavi.com.eagleeye.ona800.GoTest;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import java.util.Timer;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Spectrogram.SpectroSurfaceMini;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;

import org.achartengine.GraphicalView;

/**
 * Map screen that takes location fixes from Google Play services and the client's connection
 * results. Handler messages reach it through the static DISPATCH_ tables below, which are passed
 * the activity on each call.
 */
public class MapsActivity extends FragmentActivity
        implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "eagleeye.ona800.GoTest.MapsActivity";

    // ---- Miscellaneous constants ----
    private static final String PREAMP_ON = "1";
    private static final String PREAMP_OFF = "0";
    private static final String TEXT_OFF = "Off";
    private static final String TEXT_ON = "On";
    /**
     * The mode and on/off flags here are strings such as "1" and "0". Compare them with equals,
     * because == on strings compares references.
     */
    private static final String HUNTING_MODE_IA = "0";
    private static final String HUNTING_MODE_TAGS = "1";
    private static final String HOLD_ON = "1";
    private static final String HOLD_OFF = "0";
    private static final String SWEEP_TIME_NORMAL = "Normal";
    private static final String SWEEP_TIME_FAST = "Fast";
    private static final int SWEEP_MODE_NORMAL = 0;
    private static final int SWEEP_MODE_FAST = 1;
    private static final double RADIUS_SCALE_BASE = 1.2;
    private static final double RADIUS_SCALE_PER_SAMPLE = 0.02;
    private static final int TICK_SEARCHING = 20;
    private static final int TICK_NARROWING = 10;
    private static final int MARKER_ON_MIN = 1;
    private static final int MARKER_ON_MAX = 2;
    private static final int MARKER_ON_CW = 0;
    private static final int RESULT_MARKER_CHANGED = 2;
    private static final int ALG_MODE_SEARCHING = 0;
    private static final int ALG_MODE_NARROWING = 2;
    private static final int ALG_MODE_FOUND = 4;

    private static final int ALG_END_MIN_FILL_PERCENT = 61;
    private static final double ALG_END_MIN_SAMPLES = 30;
    private static final float ALG_END_MAX_DRIFT_M = 100;
    /**
     * The minimum radius shrinks as the mode advances: 200 m searching, 100 m narrowing, 50 m
     * found.
     */
    private static final double RADIUS_MIN_SEARCHING_M = 200;
    private static final double RADIUS_MIN_NARROWING_M = 100;
    private static final double RADIUS_MIN_FOUND_M = 50;
    private static final int CHART_MARGIN_PX = 148;
    private static final int CHART_MARGIN_2560_PX = 150;
    private static final int SCREEN_WIDTH_2560_PX = 2560;
    private static final String VALUE_NOT_APPLICABLE = "--";
    private static final String GATED_MEASURE_ZERO = "1";
    private static final String GATED_MEASURE_SWEEP = "0";
    private static final int SPECTRO_VIEW_MINI = 0;
    private static final int SPECTRO_VIEW_FULL = 1;
    /**
     * Same width as TRACE_POINTS, 501 columns.
     */
    private static final int SPECTRO_WIDTH = 501;
    private static final int SPECTRO_HEIGHT = 100;
    private static final int SPECTRO_LOG_EVERY = 100;
    private static final String SPECTRO_LOG_FILENAME = "spectrolog.txt";
    private static final int SPECTRO_WATCHDOG_LIMIT = 25;

    private RelativeLayout rl_spectrumnet_colorcode;
    /**
     * Starts empty and is reset to empty when a spectrum network fails to load.
     */
    private String mSpectrumNetFile = "";
    /**
     * Cleared by the matching hide dispatcher when its overlay is removed.
     */
    private boolean mCellSiteShown = false;
    private boolean mSpectrumNetShown = false;

    private static final long CELLSITE_DRAW_DELAY_MS = 500L;

    private static final int LOC_SOURCE_GOOGLEAPI = 1;
    private static final int LOC_SOURCE_LOCMNG = 2;

    // ---- Measurement modes ----
    private static final int MEASURE_MODE_RSSI = 0;
    private static final int MEASURE_MODE_CHP = 1;
    private static final int MEASURE_MODE_MAX = 2;
    private static final int REQUEST_PERMISSION_CODE = 20001;
    private static final int MANAGE_EXTERNAL_STORAGE_REQUEST_CODE = 20002;
    private static final String SCRATCH_PROVIDER = "dummyprovider";
    /**
     * This is the four-letter text "null", not a null reference. Compare it with equals.
     */
    private static final String NO_FIX = "null";
    private static final int GRID_SIZE_MINI = 0;
    private final static int GRID_SIZE_FULL = 1;
    private static final int CHP_BAR_MARGIN_MINI = 48;
    private static final int CHP_BAR_MARGIN_FULL = 100;
    private static final int CHP_BAR_CYAN = 1073807346;
    private static final int CHP_BAR_GREEN = 1077149440;
    private static final int CHP_BAR_RED = 1090466560;

    private static final int TRANSPARENT = Color.TRANSPARENT;
    private static final float MARKER_ANCHOR_CENTRE = 0.5f;
    private static final float MY_LOCATION_ZOOM = 16.0f;
    private static final float MY_LOCATION_BEARING = 90;
    private static final int CIRCLE_STROKE_COLOUR = 7;
    /**
     * Index positions 0 to 2. CIRCLE_SIZE, 3, is their count, so it must grow if a slot is added.
     */
    private static final int CIRCLE_LAT = 0;
    private static final int CIRCLE_LON = 1;
    private static final int CIRCLE_SAMPLES = 2;
    private static final int CIRCLE_SIZE = 3;
    private static final float CIRCLE_MOVE_REDRAW_M = 50.0f;
    private static final float SCREEN_LOCK_SPEED_MPS = 5.0f;
    private static final long LOCATION_UPDATE_INTERVAL_MS = 0;
    private static final float LOCATION_UPDATE_MIN_MOVE_M = 0.0f;
    /**
     * 500 ms asks for two fixes per second.
     */
    private static final long GOOGLE_LOCATION_INTERVAL_MS = 500;

    private static final int ALG_POWER_LIMIT_DB = 40;
    private static final int MAPTYPE_GOOGLEMAP = 0;
    private static final int MAPTYPE_OSM = 1;
    private static final String TILE_ARCHIVE_EXTENSION = "sqlite";
    private static final int OSM_RECENTRE_DELAY_MS = 300;
    private static final int DOT_RADIUS_PX = 15;
    private static final int DOT_RADIUS_PX_OSM = 25;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * This is static, so one intent is shared by every instance of this activity and outlives any
     * single instance within the process.
     */
    private static PendingIntent mPermissionIntent;
    private static final String PACKAGE_GOOGLE_MAPS = "com.google.android.apps.maps";
    private static final int BATTERY_WARN_FLOOR_PCT = 1;
    private static final int BATTERY_WARN_PCT = 20;
    /**
     * Both autosave levels, 5 and 1 percent, lie below the 20 percent warning level.
     */
    private static final int BATTERY_FIRST_AUTOSAVE_PCT = 5;
    private static final int BATTERY_LAST_AUTOSAVE_PCT = 1;
    private static final int TRACE_FEED_PORT = 59153;
    private static final int TRACE_POINTS = 501;
    /**
     * (501 - 1) / 2 = 250, the middle index of points numbered 0 to 500.
     */
    private static final int TRACE_CENTRE_POINT = (TRACE_POINTS - 1) / 2;
    /**
     * There are 500 gaps between 501 points. This is a double so that dividing by it never
     * truncates.
     */
    private static final double TRACE_INTERVALS = 500.0;
    private static final int TRACE_QUEUE_MAX = 9;
    private static final int TRACE_AVG_QUEUE_MAX = 6;
    private static final int TRACE_AVG_TRIMMED_COUNT = 4;
    private static final int BOTTOM_STRIP_HEIGHT_FULL = 115;
    private static final int BOTTOM_STRIP_HEIGHT_MINI = 40;
    private static final int FULL_SPEC_BOTTOM_MARGIN = 48;
    private String mInstrumentDeviceName;
    private String mInstrumentConnectionType;

    // ---- Message-code dispatchers ----
    /**
     * Dispatch table mapping message codes to MapsActivity handlers.
     */

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_CHART = new ActivityHandler.Dispatch<MapsActivity>() {
        // These dispatchers are created in a static context, so none of them holds a reference to
        // a MapsActivity. The activity arrives as a parameter with each message. The chart tick
        // ignores the message contents.
        @Override public void handle(MapsActivity a, Message msg) { a.chart_handleMessage(); }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_ALG = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) { a.alg_handleMessage(msg); }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_CHP_BAND = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) { a.chpband_handleMessage(msg); }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_TRACE = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) { a.trace_handleMessage(msg); }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_LOAD_ENB = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) {
            // Codes other than 0 are ignored.
            if (msg.what == 0) a.mCellSites.showMarkers();
        }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_HIDE_ENB = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) {
            // The flag is cleared together with the hide, so mCellSiteShown keeps matching what
            // the map shows.
            if (msg.what == 0) { a.mCellSites.hide(); a.mCellSiteShown = false; }
        }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_LOAD_SPECTRUM_NET = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override
        public void handle(MapsActivity a, Message msg) {
            // Only code 0 acts here. A successful load always unloads cell sites before the colour
            // legend is shown. A failed load resets the file name, so it never names a file that
            // did not load, and shows a toast.
            if (msg.what != 0)
                return;
            if (a.mSpectrumNet.load(a.mSpectrumNetFile)) {
                a.unloadCellSites();
                a.rl_spectrumnet_colorcode.setVisibility(View.VISIBLE);
            } else {
                a.mSpectrumNetFile = "";
                Toast.makeText(a, R.string.mapsactivity_toast_spectrumnet_loadfailed, Toast.LENGTH_LONG).show();
            }
        }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_SHOW_SPECTRUM_NET = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) {
            if (msg.what == 0) a.mSpectrumNet.show();
        }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_HIDE_SPECTRUM_NET = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) {
            // The flag is cleared together with the hide, so mSpectrumNetShown keeps matching the
            // map.
            if (msg.what == 0) { a.mSpectrumNet.hide(); a.mSpectrumNetShown = false; }
        }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_CONNECT_TIMEOUT = new ActivityHandler.Dispatch<MapsActivity>() {
        // Any code other than MSG_CONNECT_TIMEOUT reaching this dispatcher is dropped.
        @Override public void handle(MapsActivity a, Message msg) { if (msg.what == MSG_CONNECT_TIMEOUT) a.onConnectTimedOut(); }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_CONNECTION_LOST = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) {
            // Codes other than the three CONLOST_ values match no case and do nothing.
            switch (msg.what) {
                case CONLOST_ASK_WHAT_TO_DO: a.showDeviceNotRespondingDialog(); break;
                case CONLOST_RECONNECTING:   a.reconnectAfterConnectionLost(); break;
                case CONLOST_USB_LOST:       a.showUsbConnectionLostDialog(); break;
            }
        }
    };

    /**
     * These are used as case labels above, so they must stay distinct compile-time constants.
     */
    private static final int CONLOST_ASK_WHAT_TO_DO = 0;
    private static final int CONLOST_RECONNECTING = 1;
    private static final int CONLOST_USB_LOST = 2;

    // chart values update interval in ms
    private static final int CHART_INTERVAL_MS = 1000 / 10; // chart display refresh interval
    /**
     * Alpha 0x80 is 128 of 255, about half opaque, over the same RGB as ROUTE_LINE_COLOUR.
     */
    private static final int COLOUR_OVER_LIMIT = Color.parseColor("#80500778");
    /**
     * parseColor reads #AARRGGBB. The first six entries alternate alpha 0x40 (64 of 255, about 25%
     * opaque) and 0x1A (26, about 10%) over one blue. The last two use 0x30 and 0x60. An invalid
     * string here throws when the class is initialised.
     */
    private static final int[] ALT_CIRCLE_GRADIENT_COLORS = {Color.parseColor("#400084d3"),
            Color.parseColor("#1A0084d3"), Color.parseColor("#400084d3"), Color.parseColor("#1A0084d3"),
            Color.parseColor("#400084d3"), Color.parseColor("#1A0084d3"), Color.parseColor("#300000FF"),
            Color.parseColor("#60FF0000")};
    private static final int RSSI_SCRUB_HALF_WINDOW = 25;

    private static final String LANGUAGE_CHINESE = "zh";
    private static final String TECH_NR = "NR";
    private static final String GSCN_NOT_SYNCED = "-999";
    private static final String GSCN_UNAVAILABLE = "---";
    /**
     * This is an int, so integer division by it truncates. For example, 1,842,500,000 / HZ_PER_MHZ
     * gives 1842, not 1842.5.
     */
    private static final int HZ_PER_MHZ = 1000000;

    private MapsSpectrogram mSpectrogram;
    private static final float OVER_LIMIT_RING_RADIUS_M = 10;
    private static final float OVER_LIMIT_RING_STROKE_PX = 7;

    private static final float DIRECTION_Z_INDEX = 4;
    private static final float BEARING_REVERSE_DEGREES = 180.0F;
    private static final int SECTOR_SWEEP_DEG = 30;
    /**
     * Six hex digits with no alpha, so parseColor returns a fully opaque colour.
     */
    private static final String ROUTE_LINE_COLOUR = "#500778";

    private static final int ALARM_POINT_LIMIT = 1200;
    private static final int AUTOSAVE_COUNTER_START = 5;
    private static final int AUTOSAVE_EVERY = 20;
    private static final float AUTOSAVE_CIRCLE_MOVE_M = 500;
    private static final int AUTOSAVE_POINT_LIMIT = 1000;
    private static final String SCALE_DEFAULT_DB = "10";
    /**
     * SCALE_DEFAULT_DB ("10") lies within this 1 to 20 range, but it is a string and must be
     * parsed before it is compared.
     */
    private static final int SCALE_MIN_DB = 1;
    private static final int SCALE_MAX_DB = 20;
    /**
     * Equals the magnitude of MIN_Y_VALUE: 120 = -(-120).
     */
    private static final int MIN_Y_0_POINT = 120;
    /**
     * The default y range runs from -120 to -20, 100 wide. POWER_LIMIT_DEFAULT_DBM, -50, lies
     * inside it.
     */
    private static final int MIN_Y_VALUE = -120;
    private static final int POWER_LIMIT_DEFAULT_DBM = -50;
    private static final int MAX_Y_VALUE = -20;
    private static final int GRAPH_THEME_BLACK = 0;

    private static final String COLOR_EXCELLENT_DEFAULT_DBM = "-70.00";
    private static final String COLOR_POOR_DEFAULT_DBM = "-130.00";
    private static final int COLOUR_BAR_DIVISIONS = 10;
    private static final float COLOUR_TABLE_FIRST_DBM = -200.0F;
    /**
     * COLOUR_THRESHOLD_MIN_DBM to COLOUR_THRESHOLD_MAX_DBM spans 100 - (-200) = 300, the same as
     * this table size. The table's first entry is at COLOUR_TABLE_FIRST_DBM, -200.
     */
    private static final int COLOUR_TABLE_SIZE = 300;
    private static final double COLOUR_THRESHOLD_MAX_DBM = 100.0;
    private static final double COLOUR_THRESHOLD_MIN_DBM = -200.0;
    private static final double DBM_TITLE_ROUNDING = 100.0;

    /**
     * The chart ColorBar
     */
    private ColorBar cb;

    private static final int BATTERY_TOAST_5_PCT = 5;
    private static final int BATTERY_TOAST_10_PCT = 10;
    private static final int BATTERY_TOAST_20_PCT = 20;


    private static final float ALG_LINE_WIDTH_PX = 4;


    private static final String OPERATION_MODE_HUNTING = "0";
    private static final String OPERATION_MODE_CLEARANCE = "1";


    private static final int PARSE_ERROR_LIMIT = 30;

    private static final float DISABLED_CONTROL_ALPHA = 0.3f;
    private static final int ROUTE_FIT_PADDING_PX = 150;

    private static final int ROUTE_LINE_WIDTH_PX = 14;
    private static final long CONNECT_TIMEOUT_MS = 10000; // give up on connection to instrument if not done by this time (ms)

    private static final int MSG_CONNECT_TIMEOUT = 1001;
    private static final int SOCKET_RETRY_LIMIT = 3;
    private static final int RECONNECT_SETTLE_MS = 100;
    private static final long WIFI_CONNECT_SETTLE_MS = 300L;

    private static final long SERVER_INFO_SETTLE_MS = 30;
    private static final long SETUP_REQUEST_SETTLE_MS = 100;

    private static final int CHILD_SCREEN_REQUEST_CODE = 0;

    private static final int CAMERA_FOLLOW_EVERY = 5;
    private static final float CAMERA_FIT_MIN_DISTANCE_M = 300.0F;


    /**
     * 80 ms is 12.5 updates per second, faster than the 100 ms (10 per second) chart interval.
     */
    private static final long USB_CHART_INTERVAL_MS = 80;
    private static final long USB_CHART_FIRST_TICK_MS = 30;

    private static final long CHART_FIRST_TICK_MS = 10;

    private static final int CAMERA_FIT_PADDING_PX = 400;

    private static final int BREADCRUMB_ALPHA = 240;
    private static final int BREADCRUMB_LAG = 4;
    private static final int BREADCRUMB_MIN_MOVE_M = 10;
    private static final float DRIFT_RESET_M = 150.0F;

    private static final int FOLD_DURATION_MS = 270;
    private static final int FOLD_SLIDE_PX = 600;
    private static final int UNFOLD_DURATION_MS = 200;
    private static final int MORE_FADE_MS = 80;
    private static final int MORE_SLIDE_PX = 256;
    private static final long HIDE_KEYBOARD_DELAY_MS = 100L;
    private static final long SUSAREA_TITLE_FADE_MS = 50L;
    private static final float SCREENSHOT_FLASH_ALPHA = 0.4F;
    private static final long SCREENSHOT_FLASH_MS = 150L;
    private static final int SPEC_INFO_SCROLL_END_PX = 3600;
    private static final int SPEC_INFO_SCROLL_MS = 200;
    private static final int SPEC_INFO_UPDATE_EVERY = 5;

    private static final String GPS_DECIMAL_FORMAT = "%.7f";
    private static final int GPS_NOTATION_DECIMAL = 0;
    private static final double MOCK_LEGACY_OS_MAX = 9.0;
    private static final int ZOOM_FORCED_FIXES = 3;
    /**
     * Zoom is bounded to the range 3 to 21.
     */
    private static final int ZOOM_MAX = 21;
    private static final int ZOOM_MIN = 3;

    private static final long REWIND_READ_STOPPED_POLL_MS = 100L;
    private static final int REWIND_READ_YIELD_EVERY = 100;
    private static final long REWIND_READ_YIELD_MS = 10L;
    private static final int SNIPPET_POINT_INDEX = 0;
    private static final int SNIPPET_SPECTRO_COUNT = 4;


    private static final int AUTOSAVE_MAX_TRACE_POINTS = 1000;

    private SpectroSurfaceMini SpectroMiniSurfaceView;
    private int alg_COMweight;
    private int alg_gridCount;
    private int alg_gridCount_res;
    private int alg_grid_extensionRatio;
    private int alg_interval;
    private int alg_powerLimit;
    private double alg_sig_lat;
    private double alg_sig_lng;
    private double cur_lat;
    private LatLng cur_latlng;
    private double cur_lon;
    private double des_lat;
    private LatLng des_latlng;
    private double des_lon;
    private EditText et_color_excellent;
    private EditText et_color_poor;
    private EditText et_spectrumnet_color_excellent;
    private EditText et_spectrumnet_color_poor;
    private FloatingActionButton fab4_cellsite;
    private FloatingActionButton fab7_maptype;
    private FloatingActionButton fab8_offlinemap;
    private FloatingActionButton fab9_screenlock;
    private FloatingActionsMenu fab_menu;
    private ImageView iv_batterlevel;
    private ImageView iv_bottomInfo_freq;
    private ImageView iv_bottomInfo_gps;
    private ImageView iv_control_history;
    private ImageView iv_control_load;
    private ImageView iv_control_moreback;
    private ImageView iv_control_report;
    private ImageView iv_control_rewind;
    private ImageView iv_control_save;
    private ImageView iv_control_setting;
    private ImageView iv_control_start;
    private ImageView iv_control_stop;
    private ImageView iv_gatedsweep;
    private ImageView iv_mapview_sc_notibox;
    private ImageView iv_minispec_fold;
    private ImageView iv_minispec_full;
    private ImageView iv_minispec_refresh;
    private ImageView iv_minispec_setting;
    private ImageView iv_minispectro_full;
    private ImageView iv_navi;
    private ImageView iv_screenlock;
    private LinearLayout ll_map_rssi_divider;
    private LinearLayout ll_map_spectro_divider;
    private Timer mChartTimer;
    private int[] mColorTable;
    private ProgressDialog mConnectDialog;
    private GetDirectionsAsyncTask mDirectionsTask;
    private GoogleApiClient mGoogleApiClient;
    private String mLanguage;
    private LocationManager mLocationManager;
    private LocationRequest mLocationRequest;
    private RelativeLayout mMainCurveLayout;
    private RelativeLayout mMainCurveLayout_rssi;
    private IMap mMap;
    private MapsFPS mMapsFps;
    private Timer mMinMaxTimer;
    private MockLocationProvider mMockProvider;
    private HorizontalScrollView mScrollView;
    private ChartService_rssi mService_rssi;
    private boolean mSkipGpsLockDebug;
    private SoundEffect mSound;
    private ChartService_spectrum mSpectrumChartService;
    private TextView mTvFpsDebug;
    private UsbManager mUsbManager;
    private GraphicalView mView;
    private GraphicalView mView_rssi;
    private ViewFlipper mapviewFlipper;
    private RelativeLayout mbottomCurveLayout;
    private LinearLayout mbottomInfoLayout;
    private RelativeLayout rl_bottom_atten;
    private RelativeLayout rl_bottom_centerfreq;
    private RelativeLayout rl_bottom_preamp;
    private RelativeLayout rl_bottom_preamp2;
    private RelativeLayout rl_bottom_rbw;
    private RelativeLayout rl_bottom_span;
    private RelativeLayout rl_bottom_startfreq;
    private RelativeLayout rl_bottom_stopfreq;

}
