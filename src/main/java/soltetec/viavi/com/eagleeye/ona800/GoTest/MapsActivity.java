/*
 * Runs a field measurement screen that ties an instrument, a location source and a map together.
 * Trace messages from the instrument arrive on traceHandler, are parsed and queued, and a Timer
 * sends messages to chartHandler, which takes sweeps off the queue to redraw the spectrum chart,
 * the bottom info strip and the mini spectrogram. Location fixes come either from the fused
 * provider of Google Play services or from the platform LocationManager. While a run is active,
 * handleNewLocation turns the trimmed mean of recent sweeps into a coloured breadcrumb marker, an
 * RSSI chart point and, in hunting mode, a vertex for InterferenceFinding. The algorithm's results
 * come back on algHandler and drive the suspected-source circle, the route request and the
 * suspected-area panel. onCreate builds views and state in a fixed order, onResume re-reads the
 * default shared preferences and reconnects, and onPause closes the connection again.
 */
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
import soltetec.viavi.com.eagleeye.legacy.GoTest.GMapV2Direction;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Spectrogram.SpectroSurfaceMini;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;

import org.achartengine.GraphicalView;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm.AlgResults;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm.InterferenceFinding;
import soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup.SpectrumSetupData;
import org.osmdroid.views.MapView;
import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import java.util.Locale;
import android.animation.ObjectAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.animation.AlphaAnimation;
import com.google.android.gms.maps.MapsInitializer;
import soltetec.viavi.com.eagleeye.common.Setting.SettingsActivity;
import soltetec.viavi.com.eagleeye.ona800.History.HistoryActivity_SpectrumClearance;
import soltetec.viavi.com.eagleeye.ona800.report.CreateReportActivity;
import android.view.KeyEvent;
import soltetec.viavi.com.eagleeye.common.MapDownloader.OsmDownloaderActivity;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl;
import java.util.TimerTask;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import java.util.Arrays;
import soltetec.viavi.com.eagleeye.legacy.Maps.IRewindmodeCallback;
import android.app.Dialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.SupportMapFragment;
import java.io.File;
import java.io.IOException;
import java.util.Set;
import soltetec.viavi.com.eagleeye.ona800.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.ona800.Maps.OsmMapView;
import soltetec.viavi.com.eagleeye.legacy.GoTest.GetDirectionsAsyncTask;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import android.graphics.Point;
import android.os.AsyncTask;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Iterator;
import java.text.NumberFormat;
import android.graphics.Rect;
import android.view.Display;
import java.util.HashMap;
import java.util.Map;
import org.w3c.dom.Document;
import android.view.inputmethod.InputMethodManager;
import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Map screen that takes location fixes from Google Play services and the client's connection
 * results. Handler messages reach it through the static DISPATCH_ tables below, which are passed
 * the activity on each call.
 *
 * Map screen activity for the GoTest measurement view. Its fields are filled in steps:
 * findScreenViews first, then findSuspectedAreaViews, createMeasurementState and readSettings. The
 * later steps use views and state the earlier ones set.
 *
 * Map screen for interference hunting and spectrum clearance runs. It handles the recording
 * controls, saving, reports and the suspected-area panel.
 *
 * Map screen that combines location updates, an instrument on wi-fi or USB, and spectrum, RSSI and
 * spectrogram views. Every onResume rebuilds its state from the default shared preferences.
 *
 * Map screen that shows the spectrum and RSSI charts and draws a suspected-source circle. The
 * circle moves through searching (0), closing in (2) and locked (4) modes.
 *
 * Hosts the spectrum chart, the rssi chart, the mini spectrogram and the bottom info strip. The
 * instrument setup is mirrored in string fields.
 *
 * Map screen for a measurement run, holding the live spectrogram, its rewind copy and the map
 * overlays.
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
    private static final int SPECTRO_WIDTH = 501;
    private static final int SPECTRO_HEIGHT = 100;
    private static final int SPECTRO_LOG_EVERY = 100;
    private static final String SPECTRO_LOG_FILENAME = "spectrolog.txt";
    private static final int SPECTRO_WATCHDOG_LIMIT = 25;

    private RelativeLayout rl_spectrumnet_colorcode;
    private String mSpectrumNetFile = "";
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
    private static final int CIRCLE_LAT = 0;
    private static final int CIRCLE_LON = 1;
    private static final int CIRCLE_SAMPLES = 2;
    private static final int CIRCLE_SIZE = 3;
    private static final float CIRCLE_MOVE_REDRAW_M = 50.0f;
    private static final float SCREEN_LOCK_SPEED_MPS = 5.0f;
    private static final long LOCATION_UPDATE_INTERVAL_MS = 0;
    private static final float LOCATION_UPDATE_MIN_MOVE_M = 0.0f;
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
     * Static, so it outlives a single instance. finishScreenSetup creates it only for a "usb"
     * connection, and mUsbReceiver passes it to requestPermission when a device is attached, so
     * the permission answer comes back as the "com.android.example.USB_PERMISSION" broadcast this
     * activity listens for.
     */
    private static PendingIntent mPermissionIntent;
    private static final String PACKAGE_GOOGLE_MAPS = "com.google.android.apps.maps";
    private static final int BATTERY_WARN_FLOOR_PCT = 1;
    private static final int BATTERY_WARN_PCT = 20;
    private static final int BATTERY_FIRST_AUTOSAVE_PCT = 5;
    private static final int BATTERY_LAST_AUTOSAVE_PCT = 1;
    /**
     * Port handed to mInstrument.startTrace by both the network path and the USB path, so both
     * feeds use the same value.
     */
    private static final int TRACE_FEED_PORT = 59153;
    private static final int TRACE_POINTS = 501;
    private static final int TRACE_CENTRE_POINT = (TRACE_POINTS - 1) / 2;
    private static final double TRACE_INTERVALS = 500.0;
    private static final int TRACE_QUEUE_MAX = 9;
    private static final int TRACE_AVG_QUEUE_MAX = 6;
    private static final int TRACE_AVG_TRIMMED_COUNT = 4;
    private static final int BOTTOM_STRIP_HEIGHT_FULL = 115;
    private static final int BOTTOM_STRIP_HEIGHT_MINI = 40;
    private static final int FULL_SPEC_BOTTOM_MARGIN = 48;
    /**
     * Both fields come from the launch intent in readLaunchIntent. The connection type is compared
     * with "wifi" and "usb" through equals() in many places, so the "ConType" extra has to be
     * present or those calls throw.
     */
    private String mInstrumentDeviceName;
    private String mInstrumentConnectionType;

    // ---- Message-code dispatchers ----
    /**
     * Dispatch table mapping message codes to MapsActivity handlers.
     */

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_CHART = new ActivityHandler.Dispatch<MapsActivity>() {
        // The chart Timer sends empty messages, so the message content is ignored and each one
        // simply triggers a redraw from the trace queue.
        @Override public void handle(MapsActivity a, Message msg) { a.chart_handleMessage(); }
    };

    /**
     * Messages posted by the InterferenceFinding thread through algHandler: what 1 carries one
     * AlgResults, what 5 carries the circle array that alg_handleMessage reads.
     */
    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_ALG = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) { a.alg_handleMessage(msg); }
    };

    /**
     * ChartService_spectrum is built with chpbandHandler and posts here with a Boolean in msg.obj,
     * which picks the background colour of the channel-power bar.
     */
    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_CHP_BAND = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) { a.chpband_handleMessage(msg); }
    };

    /**
     * Carries everything from the instrument link: what 0 is connected, 1 a trace string, 2
     * disconnected and 5 a battery reply from the status poll.
     */
    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_TRACE = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) { a.trace_handleMessage(msg); }
    };

    /**
     * Only what 0 acts. onCsvChosen sends it 500 ms after a successful load, and recordingStop
     * sends it again because mMap.clear() also removes the cell-site markers.
     */
    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_LOAD_ENB = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) {
            if (msg.what == 0) a.mCellSites.showMarkers();
        }
    };

    /**
     * Hiding also clears mCellSiteShown, so the next press of the cell-site button shows the
     * markers again.
     */
    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_HIDE_ENB = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) {
            if (msg.what == 0) { a.mCellSites.hide(); a.mCellSiteShown = false; }
        }
    };

    /**
     * Does the actual load of the JSON file named in mSpectrumNetFile. Spectrum-net and cell sites
     * are kept mutually exclusive: a successful load unloads the cell sites, and onCsvChosen
     * unloads the spectrum net.
     */
    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_LOAD_SPECTRUM_NET = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override
        public void handle(MapsActivity a, Message msg) {
            if (msg.what != 0)
                return;
            if (a.mSpectrumNet.load(a.mSpectrumNetFile)) {
                a.unloadCellSites();
                a.rl_spectrumnet_colorcode.setVisibility(View.VISIBLE);
            } else {
                // Clearing the file name makes the cell-site button treat the spectrum net as not
                // loaded, so a failed load leaves no overlay that can be toggled.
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
            if (msg.what == 0) { a.mSpectrumNet.hide(); a.mSpectrumNetShown = false; }
        }
    };

    /**
     * request_SpectrumSetup schedules MSG_CONNECT_TIMEOUT 10 s ahead and never removes it;
     * onConnectTimedOut itself checks whether the connection came up in the meantime.
     */
    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_CONNECT_TIMEOUT = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) { if (msg.what == MSG_CONNECT_TIMEOUT) a.onConnectTimedOut(); }
    };

    /**
     * The three codes come from showConnectionLostDialog, onConnectTimedOut,
     * onNetworkConnectFailed and the USB connect failure; each one maps to one dialog or to a
     * reconnect.
     */
    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_CONNECTION_LOST = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override public void handle(MapsActivity a, Message msg) {
            switch (msg.what) {
                case CONLOST_ASK_WHAT_TO_DO: a.showDeviceNotRespondingDialog(); break;
                case CONLOST_RECONNECTING:   a.reconnectAfterConnectionLost(); break;
                case CONLOST_USB_LOST:       a.showUsbConnectionLostDialog(); break;
            }
        }
    };

    /**
     * Message codes for mHandler_showConlost: 0 asks the user what to do after a wi-fi loss, 1
     * runs a counted reconnect, 2 shows the USB lost dialog.
     */
    private static final int CONLOST_ASK_WHAT_TO_DO = 0;
    private static final int CONLOST_RECONNECTING = 1;
    private static final int CONLOST_USB_LOST = 2;

    // chart values update interval in ms
    private static final int CHART_INTERVAL_MS = 1000 / 10; // chart display refresh interval
    /**
     * Stroke colour of the ring drawn around a breadcrumb above the power limit, and colour of the
     * line from the current fix to the suspected circle.
     */
    private static final int COLOUR_OVER_LIMIT = Color.parseColor("#80500778");
    /**
     * alg_handleMessage indexes this with preresultmode, which it only sets to 0, 2 or 4, for the
     * fill colour of the suspected circle, and uses entry 7 as the circle's stroke colour.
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
    private static final int HZ_PER_MHZ = 1000000;

    /**
     * Built in createMeasurementState as 501 by 100 pixels and shares mColorTable, so a call to
     * refreshColourScale changes the colours of every sweep drawn afterwards.
     */
    private MapsSpectrogram mSpectrogram;
    private static final float OVER_LIMIT_RING_RADIUS_M = 10;
    private static final float OVER_LIMIT_RING_STROKE_PX = 7;

    private static final float DIRECTION_Z_INDEX = 4;
    private static final float BEARING_REVERSE_DEGREES = 180.0F;
    private static final int SECTOR_SWEEP_DEG = 30;
    private static final String ROUTE_LINE_COLOUR = "#500778";

    private static final int ALARM_POINT_LIMIT = 1200;
    private static final int AUTOSAVE_COUNTER_START = 5;
    private static final int AUTOSAVE_EVERY = 20;
    private static final float AUTOSAVE_CIRCLE_MOVE_M = 500;
    private static final int AUTOSAVE_POINT_LIMIT = 1000;
    private static final String SCALE_DEFAULT_DB = "10";
    private static final int SCALE_MIN_DB = 1;
    private static final int SCALE_MAX_DB = 20;
    private static final int MIN_Y_0_POINT = 120;
    private static final int MIN_Y_VALUE = -120;
    private static final int POWER_LIMIT_DEFAULT_DBM = -50;
    private static final int MAX_Y_VALUE = -20;
    private static final int GRAPH_THEME_BLACK = 0;

    private static final String COLOR_EXCELLENT_DEFAULT_DBM = "-70.00";
    private static final String COLOR_POOR_DEFAULT_DBM = "-130.00";
    private static final int COLOUR_BAR_DIVISIONS = 10;
    private static final float COLOUR_TABLE_FIRST_DBM = -200.0F;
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
    private static final int ZOOM_MAX = 21;
    private static final int ZOOM_MIN = 3;

    private static final long REWIND_READ_STOPPED_POLL_MS = 100L;
    private static final int REWIND_READ_YIELD_EVERY = 100;
    private static final long REWIND_READ_YIELD_MS = 10L;
    private static final int SNIPPET_POINT_INDEX = 0;
    private static final int SNIPPET_SPECTRO_COUNT = 4;


    private static final int AUTOSAVE_MAX_TRACE_POINTS = 1000;

    /**
     * Surface that shows the mini spectrogram; it is added to rl_map_minispec_spectrogram and
     * resized by changeMainSpectroCanvas when the full-screen spectrogram is toggled.
     */
    private SpectroSurfaceMini SpectroMiniSurfaceView;
    /**
     * Parameters for InterferenceFinding, read in readResumeSettings and passed to a new instance
     * each time a hunting run starts.
     */
    private int alg_COMweight;
    private int alg_gridCount;
    private int alg_gridCount_res;
    private int alg_grid_extensionRatio;
    private int alg_interval;
    private int alg_powerLimit;
    private double alg_sig_lat;
    private double alg_sig_lng;
    /**
     * Start of the route: alg_handleMessage sets it to the breadcrumb four places back from the
     * newest one.
     */
    private double cur_lat;
    private LatLng cur_latlng;
    private double cur_lon;
    /**
     * End of the route: the suspected source centre. routeToSuspectedLocation copies des_latlng
     * into these two before asking for directions.
     */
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
    /**
     * Drives chart refreshes; startChartSchedule creates it and stopChartSchedule cancels it, and
     * every start is preceded by a stop so only one timer runs.
     */
    private Timer mChartTimer;
    /**
     * 300 colours, index i standing for -200 + i dBm, so it covers -200 to 99 dBm.
     * refreshColourScale fills it and RewindSpectroRepaintTask reads it with value + 200.
     */
    private int[] mColorTable;
    /**
     * Spinner shown while a connection is set up. onConnectTimedOut only acts while it is still
     * showing, and showConnectionLostDialog stays quiet while it shows.
     */
    private ProgressDialog mConnectDialog;
    /**
     * Kept so handleGetDirectionsResult can read the downloaded directions document once the task
     * calls back.
     */
    private GetDirectionsAsyncTask mDirectionsTask;
    private GoogleApiClient mGoogleApiClient;
    private String mLanguage;
    private LocationManager mLocationManager;
    private LocationRequest mLocationRequest;
    private RelativeLayout mMainCurveLayout;
    private RelativeLayout mMainCurveLayout_rssi;
    /**
     * Either a GoogleMapView or an OsmMapView, replaced by createMapView when the map type
     * changes; every map call in this class goes through this interface.
     */
    private IMap mMap;
    /**
     * FPS overlay helper; besides frame counts it shows GPS, peak window and channel-power bar
     * details pushed by gotoMyLocation, onTraceReceived and applyChpBarWidth.
     */
    private MapsFPS mMapsFps;
    /**
     * Periodically clears the min/max hold traces; applyMinMaxTraceTimer cancels and recreates it
     * on every resume.
     */
    private Timer mMinMaxTimer;
    /**
     * Non-null only while the instrument is the GPS source; its pushed positions reach the
     * platform as GPS_PROVIDER fixes.
     */
    private MockLocationProvider mMockProvider;
    private HorizontalScrollView mScrollView;
    /**
     * RSSI-over-distance chart; it gets the whole mMaxTraceData list on every plotted fix.
     */
    private ChartService_rssi mService_rssi;
    private boolean mSkipGpsLockDebug;
    private SoundEffect mSound;
    /**
     * Spectrum chart; it also owns the alarm, limit line, markers and min/max traces, so most
     * setup changes end in a call on it.
     */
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

    // the instrument is reached over the network when the connection type is "wifi"
    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            return mInstrumentConnectionType.equals("wifi");
        }
    });

	/**
	 * Address and port for the wi-fi control connection used by request_SpectrumData_network.
	 */
	private String mInstrumentIp = null;
	private int mInstrumentPort = 5600;

	/**
	 * GPS_TABLET or GPS_INSTRUMENT. With GPS_INSTRUMENT, onTraceReceived converts the instrument's
	 * position and pushes it into the mock provider; otherwise traces are stamped with the
	 * tablet's last fix.
	 */
	private int mGPSSource = EagleeyeUtils.GPS_TABLET;
	/**
	 * 0 shows coordinates with seven decimals, any other value shows degrees, minutes and seconds
	 * through Location.convert.
	 */
	private int mGPSNotation = 0;
    /**
     * 1 uses the fused provider of Google Play services, 2 uses LocationManager.
     * applySystemLanguage and applyMapType choose 2 only for the "zh" language.
     */
    private int mGPSLocationSource = 1;
    /**
     * 0 is the Google map, 1 the offline OSM map; it is also the child index shown in
     * mapviewFlipper.
     */
    private int mMapType = 0;
    private String mCenterFreq = "2020000000"; // it's actually a number string
    /**
     * Start and stop are read as Hz by getFreq and parseHz, which accept integer text or decimals
     * that get truncated.
     */
    private String mStartFreq = "2020000000";
    private String mStopFreq = "2020000000";

    private final Context mContext = this;

    /**
     * Touch lock on the instrument itself; applySpectrumSettings locks it on every resume and the
     * floating button toggles it.
     */
    private boolean mInstrumentScreenLock = true;
    /**
     * Last numeric reply from the status poll; a non-numeric reply leaves it unchanged.
     */
    private int mInstrumentBatteryLevel = 0;

	
	private Typeface robo_regular;   // for font
	private Typeface robo_bold;      // for font
	private Typeface robo_medium;
	private Typeface robo_light;

    /**
     * Auto-save options read on resume; trace auto-save also runs in onPause.
     */
    private boolean mAutoSaveTrace = false;
    private boolean mAutoSaveScreen = false;
    /**
     * Counts plotted breadcrumbs from 5; an over-limit point takes an auto screenshot only when
     * the counter is a multiple of 20, so the first chance is the 16th plotted point.
     */
    private int mAutosaveScreenCnt = 5;
    /**
     * Each flag makes the battery receiver save once at the 5 % or the 1 % level; none of them is
     * reset, so each save happens at most once per activity instance.
     */
    private boolean mTraceSavedAt5Pct = false;
    private boolean mTraceSavedAt1Pct = false;
    private boolean mScreenSavedAt5Pct = false;
    private boolean mScreenSavedAt1Pct = false;
    /**
     * Each flag makes updateBatteryStatus show its instrument battery toast only once.
     */
    private boolean mInstrumentBattery20PctInformed = false;
    private boolean m_bBattery10PInformed     = false;
    private boolean m_bBattery5PInformed  = false;

    /**
     * Starts at 1 and grows by one for every sweep cached while running. A breadcrumb stores
     * mSpectroCnt - 1, the number of sweeps cached before it, which is its row in the rewind sweep
     * list.
     */
    private int mSpectroCnt = 1;

    
	// UI decision values
	private int screen_width;
	/**
	 * Filled by getScreenDimension and used as the view size when the camera is fitted around two
	 * points.
	 */
	private int screen_height;
    /**
     * Blocks a second press of the more/back button until the 80 ms animation has ended, so the
     * menu state and the animation can't get out of step.
     */
    private boolean mStatusMorebackAnimating = false;
    
    /**
     * Tablet screen lock option: when set, gotoMyLocation locks the controls above 5 m/s; the
     * second flag records whether that lock is currently applied.
     */
    private boolean mTabletScreenLock = false;
    private boolean mTabletScreenLockActive = false;
    /**
     * Read from the preferences on resume.
     */
    private int screenlock_thres;
	
	// loop control value
    private boolean mStatusRunning = false;

	/**
	 * Set in onStop and cleared in onResume; RewindSpectroLoadTask waits in its read loop while it
	 * is set.
	 */
	private boolean mStatusOnStop = false;
    /**
     * True while the extra main-menu buttons are shown.
     */
    private boolean mStatusMainControlExpanded = false;
    /**
     * Set when the screen is being left (spectrum control or back key); while set,
     * showConnectionLostDialog does nothing, because closing the connection is expected then.
     */
    private boolean mStatusLeavingScreen = false;
    /**
     * True while the mini spectrum panel is slid off the screen.
     */
    private boolean mStatusMiniSpectrumFolded = false;
    private boolean mStatusMapTypeSatellite = false;
    /**
     * True while the latest trace carried a position; in gated sweep mode handleNewLocation only
     * plots with a lock unless the instrument is the GPS source.
     */
    private boolean mStatusGpsLock = false;
    /**
     * While true, chart_handleMessage leaves the charts alone so the recorded sweep being shown
     * stays on screen.
     */
    private boolean mStatusRewindMode = false;
    /**
     * Set once the instrument link is up; exitByBackKey reports it as the activity result.
     */
    private boolean mStatusConnected = false;
    /**
     * Cleared by request_SpectrumSetup; the first trace that fills the setup data sets it, clamps
     * the measurement bandwidth to the span and dismisses the setup spinner.
     */
    private boolean mStatusSpectrumSetupApplied = false;
    /**
     * True while the spectrogram fills the screen; changeMainSpectroFull also mirrors it into
     * EagleeyeUtils.
     */
    private boolean mStatusSpectroFull = false;
    /**
     * Set when a route to the suspected source is requested; from then on, handleNewLocation stops
     * feeding vertices to the algorithm until recordingStop clears it.
     */
    private boolean mStatusIaHuntingCompleted = false;
    /**
     * Counts fixes that moved under 10 m. Once it reaches 25, Spectrogram_handleMessage stops
     * caching sweeps for rewind, so standing still doesn't fill the cache.
     */
    private int mStatusStationaryTicks = 0;

    /**
     * 1 shows the map large with the spectrum in a small panel, 0 shows the spectrum large with
     * the map in a small panel; changeMainViewSpectrum switches between them.
     */
    private int mMainViewType = 1;
    /**
     * True when a full-screen spectrum or spectrogram layout is shown; it chooses which hold label
     * and marker panel are visible.
     */
    private boolean mStatusFullSpec = false;

    /**
     * 0 is the normal layout, 1 the full-screen spectrogram layout; changeMainViewSpectro switches
     * between them.
     */
    private int mMainSpectroType = 0;
    /**
     * USB state kept by mUsbReceiver; the retry flag tells connectToInstrument that a permission
     * answer is pending, so onResume doesn't request a second setup.
     */
    private boolean mStatusUsbTmcPermission = true;
    private boolean mStatusUsbTmcConnected = true;
    private boolean mStatusRetrying = false;
    /**
     * Counted down by reconnectAfterConnectionLost and reset to 3 on resume and on a successful
     * connection; onConnectTimedOut gives up once it drops below zero.
     */
    private int mConnectTimeoutRetriesLeft = 3;
    private boolean mTrace_min = false;
    private boolean mTrace_max = false;
    private int mTrace_interval = 10;

    /**
     * Set on the first lock of the suspected source so the route and sound happen once; cleared by
     * recordingStop or when a lock result has no samples.
     */
    private boolean mStatusFindSource = false;
    private int mSweepMode = 0;
    private boolean mGatedSweepActive = false;
    /**
     * "0" for the zero-span gated measurement, "1" otherwise. Mode "1" outside tags mode makes the
     * connect path move the instrument to the interference analyzer.
     */
    private String mGatedSweepMode = "1";

    private int mSpectrumGraphTheme = 0;
    /**
     * 0 is RSSI, 1 channel power, 2 peak power; it selects the limit used in mPowerLimit_current
     * and whether a channel-power bar is shown.
     */
    private int mMeasureMode = 0;
    /**
     * Measurement bandwidth in Hz; the preference holds MHz, so "1" becomes 1,000,000.
     */
    private float mMeasureBW = 1.0F;
    /**
     * Peak value of the latest parsed trace, shown in the marker panel on every chart refresh.
     */
    private float mMaxTData = 0.0F;

    private double mTDD_GateDelay = 0.0;
    private double mTDD_GateLength = 0.0;
    private double mTDD_StdSignal = 0.0;

    /**
     * True when the operation mode is "1"; it switches breadcrumbs to pass/fail decisions and
     * turns off the interference algorithm.
     */
    private boolean mIsClearanceMode = false;
    /**
     * Number of failing breadcrumbs in the current clearance run; handed to the exporter and
     * cleared on stop.
     */
    private int mClearanceFailCount = 0;

    private boolean mAlarmOnOff_map = false;
    private boolean mAlarmOnOff_spectrum = false;

    /**
     * From the "RANTAGSEnable" launch extra; in tags mode it picks the RAN command prefix over the
     * TAGS one.
     */
    private boolean mRanTagsEnable = false;
    /**
     * True when the hunting mode preference is "1"; it shows the sync indicator and the SSB and
     * GSCN fields.
     */
    private boolean mIsTagsMode = false;


	// Layout elements
	private TextView tv_batterylevel;
	private TextView tv_maxdata;
	private TextView tv_mapview_gtsweep_Icon;
	private TextView tv_mapview_sc_notibox;
	private TextView tv_map_measuremode;
	private TextView tv_map_spectrumhold;

	private TextView tv_spectrum_ihmode;
	private TextView tv_spectrumhold;
	private TextView tv_susarea_title_addr;
	private TextView tv_susarea_title_addr_small;
	private TextView tv_fullspec_info_marker;

    private TextView tv_susarea_detail_Faddr;
    private TextView tv_susarea_detail_Taddr;
    private TextView tv_susarea_detail_duration;
	
	private TextView tv_susarea_dlg_from;		// for dialog
	private TextView tv_susarea_dlg_to;      	// for dialog
    private TextView tv_susarea_dlg_title;      // for dialog

	private TextView tv_chartStart;				// for chart
    private TextView tv_chartStart_v;				// for chart
	private TextView tv_chartStop;
    private TextView tv_chartStop_v;				// for chart
	private TextView tv_chartCenter;
    private TextView tv_chartCenter_v;

	private TextView tv_chartSpan;
    private TextView tv_chartSpan_v;
	private TextView tv_chartRbw;
    private TextView tv_chartRbw_v;
	private TextView tv_chartPreamp;
    private TextView tv_chartPreamp_v;

    // for TAGS
    private TextView tv_bottomInfo_ssbfrequency;
    private TextView tv_bottomInfo_ssbfrequency_v;
    private TextView tv_bottomInfo_gscn;
    private TextView tv_bottomInfo_gscn_v;

    private TextView tv_chartFrequency;
    private TextView tv_chartPreamp2;
    private TextView tv_chartPreamp2_v;

    private TextView tv_ColorTableStart;
    private TextView tv_ColorTableEnd;

    private TextView tv_ColorTableStart_spectro;
    private TextView tv_ColorTableEnd_spectro;

    private RelativeLayout rl_map_spectrumhold;
    private RelativeLayout rl_colorcode;

    private RelativeLayout rl_susarea;
    private RelativeLayout rl_susarea_title;
    private RelativeLayout rl_susarea_small;
	private RelativeLayout rl_susarea_detail;

	private TextView tv_chartAtten;
    private TextView tv_chartAtten_v;

	// for bottom info
    private TextView tv_bottomInfo_atten;
    private TextView tv_bottomInfo_atten_v;
    private TextView tv_bottomInfo_preamp;
    private TextView tv_bottomInfo_preamp_v;
    private TextView tv_bottomInfo_span;
    private TextView tv_bottomInfo_span_v;
    private TextView tv_bottomInfo_rbw;
    private TextView tv_bottomInfo_rbw_v;
    private TextView tv_bottomInfo_vbw;
    private TextView tv_bottomInfo_vbw_v;
    private TextView tv_bottomInfo_freq;
    private TextView tv_bottomInfo_freq_v;
    private TextView tv_bottomInfo_gps1;
    private TextView tv_bottomInfo_gps2;

    private RelativeLayout rl_map_minispec_spectro_full;

    private RelativeLayout rl_main_rssichart;
    private RelativeLayout rl_main_rssicontrol;
    private RelativeLayout rl_map_control_mainmenu;
    private RelativeLayout rl_map_mapview;
    private RelativeLayout rl_map_minispec_spectrogram;

    private RelativeLayout rl_map_rootview;
    private RelativeLayout rl_mapcontrol;

    private RelativeLayout rl_spec;
    private RelativeLayout rl_notibox;


	private RelativeLayout rl_chp_bar_parent;
	private RelativeLayout rl_chp_bar;
	
	
	private RelativeLayout rl_spectrum_ihmode;
	private RelativeLayout rl_spectrumhold;


	private RelativeLayout rl_map_minispec_tagssync;
	private RelativeLayout rl_map_minispec_spectro_border;
	private RelativeLayout rl_map_minispec_colorbar;
	private RelativeLayout rl_map_minispec_specview;
	private RelativeLayout rl_fullspec_info_marker;
	private RelativeLayout rl_map_minispec_control;

    private Bitmap bm_cellsite = null;
    private Bitmap bm_eNBsector = null;
    private Bitmap bm_eNBsector_osm = null;

    private MapView oMapVIew = null;

    private ProgressDialog mUsbConnectDialog = null;
    private ProgressDialog spectrumSetupDialog;

    private AlertDialog mUsbConnectLostDialog = null;


    /**
     * Auto-save on low tablet battery, only while a run is active and only at exactly 5 % or 1 %.
     * Each level saves the trace and a screenshot at most once, tracked by the four flags.
     */
    private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            // -1 when the broadcast carries no level; that matches neither 5 nor 1, so nothing is
            // saved.
            int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            if ((batteryLevel == 5) || (batteryLevel == 1)) {
                boolean is5percent = (batteryLevel == 5);

                boolean traceAutoSaved = (is5percent) ? mTraceSavedAt5Pct : mTraceSavedAt1Pct;
                boolean screenAutoSaved = (is5percent) ? mScreenSavedAt5Pct : mScreenSavedAt1Pct;

                // The trace and the screenshot have separate options and flags, so either one may
                // be saved without the other.
                if (mAutoSaveTrace && !traceAutoSaved && mStatusRunning) {
                    mExporter.saveAutomatic();

                    if (is5percent) {
                        mTraceSavedAt5Pct = true;
                    } else {
                        mTraceSavedAt1Pct = true;
                    }

                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosaved the trace at battery level = " + batteryLevel);
                }

                // Clearance runs use the clearance snapshot, others the normal one with auto-save
                // set and sharing off.
                if (mAutoSaveScreen && !screenAutoSaved && mStatusRunning) {
                    if (mIsClearanceMode) {
                        mMap.snapshot_sc(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, true);
                    } else {
                        mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, true/*saveType*/, false/*bShare*/);
                    }

                    if (is5percent) {
                        mScreenSavedAt5Pct = true;
                    } else {
                        mScreenSavedAt1Pct = true;
                    }

                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosaved the screen at battery level = " + batteryLevel);
                }
            }
        }
    };

    /**
     * Follows the USB device: attach requests permission, detach drops the connection and shows
     * the lost dialog, and the permission answer either records a refusal or starts the spectrum
     * setup.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The "device" extra may be missing; the detach and grant branches check for null
            // before acting.
            UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");

            // Setting the retry flag here makes a resume that follows the permission dialog wait
            // for the answer instead of requesting the setup itself.
            if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb device : attached");
                mStatusUsbTmcConnected = true;
                mStatusRetrying = true;
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb device : detached");
                // Detach closes the instrument and turns off the chart alarm so it doesn't sound
                // on stale data.
                if (device != null) {
                    mStatusConnected = false;
                    mStatusUsbTmcPermission = false;
                    mStatusUsbTmcConnected = false;
                    mStatusRetrying = false;
                    try {
                        mInstrument.close();
                    } catch (Exception e) {
                        Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not stop the usb live feed", e);
                    }
                    dismissConnectDialog(mUsbConnectDialog, "usb connect");
                    mSpectrumChartService.setAlarmOnOff(false);
                    showConnectionLostDialog();
                }
            } else if ("com.android.example.USB_PERMISSION".equals(action)) {
                // Receiver-level lock around the whole permission answer.
                synchronized (this) {
                    mStatusRetrying = true;
                    dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb permission result, retrying = " + mStatusRetrying);

                    // A missing "permission" extra counts as a refusal.
                    if (!intent.getBooleanExtra("permission", false)) {
                        mStatusUsbTmcPermission = false;
                        dismissConnectDialog(mUsbConnectDialog, "usb connect");
                        Toast.makeText(mContext, "Permission denied for USB device", Toast.LENGTH_SHORT).show();
                        Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb permission = denied, device = " + device);
                    } else if (device != null) {
                        Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb permission = granted, device = " + device);
                        mStatusUsbTmcPermission = true;
                        dismissConnectDialog(mUsbConnectDialog, "usb connect");
                        dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
                        request_SpectrumSetup();
                    }
                }
            }
        }
    };

    /**
     * Latest spectrum setup as reported by the instrument; chart_handleMessage updates it from
     * traces and refreshSpectrumSetupData copies it into the string fields before spectrum control
     * opens.
     */
    private SpectrumSetupData mSetupData = new SpectrumSetupData();

    /**
     * Created with capacities 10 and 7 in createMeasurementState. The first feeds the chart; the
     * second keeps recent sweeps for the trimmed mean in getMaxData.
     */
    private ArrayBlockingQueue<Trace> q_TraceDataQ = null;
    private ArrayBlockingQueue<Trace> q_TraceDataQ_forAVG = null;

    private String mSpan = "20000";

    /**
     * Reused by distanceTo so that no Location is allocated per call; because they are shared,
     * calls must stay on one thread.
     */
    private final Location mScratchFrom = new Location("dummyprovider");
    private final Location mScratchTo = new Location("dummyprovider");
    /**
     * mPreLocation is the last plotted fix while running and is what handleNewLocation measures
     * movement from; mPreLocation_forBearing is the last fix of any kind and gives the marker
     * bearing and the map centre.
     */
    private Location mPreLocation = null;
    private Location mPreLocation_forBearing = null;

    /**
     * Source position read from the preferences and passed to each new InterferenceFinding.
     */
    private LatLng source_point;
    /**
     * Centre of the previous suspected circle, used to take an auto screenshot when the circle
     * jumps more than 500 m.
     */
    private LatLng last_circle_latlng = null;

    /**
     * Latest parsed trace; onTraceReceived replaces it and getRssi reads the live marker value
     * from it.
     */
    private Trace mTrace = new Trace();
    private TraceJSONParser mTraceParser = new TraceJSONParser();
    private int mTracesSinceSpecInfo = 0;
    /**
     * Counts consecutive parse failures; once above 30, the next trace message forces a reconnect.
     */
    private int mTraceParseErrorCount = 0;

    /**
     * Holds what mMap.addMarker returns, one per plotted fix. Each snippet has the form index,
     * measure mode, frequency, timestamp, spectrogram row, and two empty fields; breadcrumbFields
     * splits it on commas.
     */
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
    /**
     * Peak value of each plotted fix in plotting order; it is the data of the RSSI chart.
     */
    private ArrayList<Double> mMaxTraceData = new ArrayList<>();
    /**
     * One Tracelog per plotted fix; it is what the exporter saves and what the RSSI scrub range is
     * measured against.
     */
    private List<Tracelog> mTraceVertexArray = new ArrayList<>();
    /**
     * Sweeps cached in memory since the last flush to the spectrogram log; it is cleared every 100
     * sweeps once copied into mTmpArray.
     */
    private ArrayList<ArrayList<String>> mTraceSpectroArray = new ArrayList<>();
    private ArrayList<ArrayList<String>> mTraceSpectroArray_forRewindmode = new ArrayList<>();		// for saving spectrum data in rewind mode.
    /**
     * Snapshot of the cache handed to SpectoLoggingToFile, so the writer works on its own list
     * while the cache is cleared.
     */
    private ArrayList<ArrayList<String>> mTmpArray = new ArrayList<>();
    /**
     * Every AlgResults from message what 1; alg_handleMessage compares a new circle with the
     * newest entry.
     */
    private ArrayList<AlgResults> mAlgResultArray = new ArrayList<>();

    /**
     * Created when a hunting run starts; recordingStop calls setIsRunning on it.
     */
    private InterferenceFinding findingAlg = null;

    /**
     * Limits per measure mode from the preferences; applyMeasureModeToScreen copies the one for
     * the current mode into mPowerLimit_current.
     */
    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = -50;
    private int mPowerLimit_chp = -50;
    private int mPowerLimit_peak = -50;

    private String mRefLevel = "0";
    private String mAverage = "1";
    private String mHold = "0";
    private String mRBW = "100000";
    private String mVBW = "100000";
    private String mRBWMode = "Auto";
    private String mVBWMode = "Auto";
    private String mVBWRBW = "1";

    private String mExtOff = "0";
    private String mExtOffMode = "On";
    private String mAtten = "0";
    private String mAttenMode = "Auto";
    private String mPreamp = "On";
    private String mScale = "10";

    private String mSweepTimeMode = "Normal";
    private String mInstrumentVersion = "";
    private String mInstrumentSelectRanTags = "";
    private String mInstrumentFamily = "ONA";
    private String mInstrumentOptionGatedSweep = "";
    private String mInstrumentOptionTags = "";
    private String mOperationMode = "";
    private String mOperationHuntingMode = "";

    private String mTAGS_Technology = "";
    private String mTAGS_SSBFrequency = "";

    private String mTAGS_GSCN = "";
    private String mTAGSSyncStatus = "";

    private String mFoundSourceAddress = "";
    private String mFoundSourceLocation = "";

    private String mCellSiteFile = "";
    private String mSpectrumNetColorPoor = "-150.00";
    private String mSpectrumNetColorExcellent = "-70.00";
    private String mColorPoor = "-130.00";
    private String mColorExcellent = "-70.00";

    /**
     * 0 means no marker; positive values come from spectrum control through onActivityResult, and
     * peak mode forces marker 1.
     */
    private int mMarker_activeNo = 0;

    /**
     * Marker frequency in Hz as text, recomputed from mMarker_xPos by updateMarkerInfoTxt.
     */
    private String mMarker_freq = "";
    /**
     * Marker position as a trace point index, 0 to 500.
     */
    private int mMarker_xPos = 0;

    /**
     * Trace point, 0 to 500, whose value is taken as the trace peak; 250 is the centre and also
     * centres the channel-power bar.
     */
    private int mTrackingPos = 250;
    private String mTrackingFreq = "";
	
    /**
     * Zoom used for the first three plotted fixes of a run and for the first fused fix.
     */
    private int mZoomlevel = 15;
	/**
	 * Plotted fixes since start or stop; below 3 each fix zooms the camera, and at 0 the 10 m
	 * stationary filter is skipped so the first fix is always plotted.
	 */
	private int mStatusZoomFixCount = 0;
    /**
     * Tick counters for the searching, narrowing and locked circle states; alg_handleMessage uses
     * them as modulo counters to space out camera moves and route requests.
     */
    private int fir_sCircle_mStatusZoomFixCount = 1;
    private int sec_sCircle_mStatusZoomFixCount = 1;
    private int thi_sCircle_mStatusZoomFixCount = 1;
    /**
     * Counts plotted fixes; after the first three, the camera pans on every fifth one.
     */
    private int moveToCurrentLocationCnt = 0;
    /**
     * Circle state after the last algorithm result: 0 searching, 2 narrowing, 4 locked.
     */
    private int preresultmode = 0;

    /**
     * Hold state reported in the latest trace; while set, chart_handleMessage redraws from stored
     * values instead of taking new sweeps.
     */
    private boolean mStatusHold = false;

	/**
	 * Which trace the active marker reads: 0 live, 1 min hold, 2 max hold, as used by getRssi.
	 */
	private int mMarker_traceNo = 0;
	private boolean mPowerLimit_line_current = true;
	private boolean mPowerLimit_line_rssi = true;
	private boolean mPowerLimit_line_chp = true;
	private boolean mPowerLimit_line_peak = true;

    /**
     * Handlers built on ActivityHandler with the static dispatch tables above, so messages reach
     * the matching handler method of this activity.
     */
    private final Handler chartHandler = new ActivityHandler<>(this, DISPATCH_CHART);
    private final Handler algHandler = new ActivityHandler<>(this, DISPATCH_ALG);
    private final Handler chpbandHandler = new ActivityHandler<>(this, DISPATCH_CHP_BAND);
    private final Handler traceHandler = new ActivityHandler<>(this, DISPATCH_TRACE);

	/**
	 * Bound to the main looper; background threads use it to touch views, and onResume uses it to
	 * hide the keyboard after a delay.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The exporter gets a fresh Settings snapshot on every call, so it always saves the current
     * breadcrumbs and thresholds; a finished save stops the recording, which clears the run.
     */
    private final MapsExporter mExporter = new MapsExporter(new MapsExporter.Host() {
        @Override
        public Activity activity() { return MapsActivity.this; }
        @Override
        public MapsExporter.Settings settings() {
            return new MapsExporter.Settings(mTraceVertexArray, mCellSites.sites(), mMeasureMode, mRefLevel, mScale,
                    mColorPoor, mColorExcellent, mMeasureBW, mPowerLimit_current, mMarker_activeNo, mMarker_xPos,
                    mClearanceFailCount, "1.7.0", mIsClearanceMode, robo_bold, robo_medium);
        }
        @Override
        public LatLng ensureSuspectedLocation() {
            // Creates a (0, 0) point when no suspected location exists yet, so the exporter always
            // has a value to write.
            if (des_latlng == null) {
                des_latlng = new LatLng(0.0, 0.0);
            }
            return des_latlng;
        }
        @Override
        public void onSaveFinished() { recordingStop(); }
        @Override
        public void clearFailCount() { mClearanceFailCount = 0; }
    });

    /**
     * Builds the screen in a fixed order: each step uses views or fields that an earlier step set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "onCreate start");
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_main);

        robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // Keeps the display on for the whole visit, since a run is watched while driving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Has to run first: finishScreenSetup and the instrument host compare the connection type
        // that comes from the launch intent.
        readLaunchIntent();
        // Sets mLanguage, which initMapType uses to choose the default map type.
        applySystemLanguage();

        // hardware volume keys control the system stream
        this.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        // Makes the first plotted fix of the first run zoom the camera.
        mStatusZoomFixCount = 0;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Finds the views that the next steps attach the spectrogram surface and settings to.
        findScreenViews();

        // Must precede readSettings because it creates the queues and spectrogram that the chart
        // and surface setup expect.
        createMeasurementState();
        readSettings(settings);

        findSuspectedAreaViews();

        // Creates mMap, which every later map call needs.
        initMapType(settings);

        initTabletBatteryAndHints();

        // Click listeners go in only after all views and the map exist.
        wireSuspectedAreaControls();
        wireMainControls();
        wireMiniSpectrumControls();
        wireColourThresholdInputs();

        wireFabMenu();

        // Deletes any old spectrogram log and prepares the USB permission intent.
        finishScreenSetup();
    }

    /**
     * Reads the connection details and licences passed in by the launching screen. A missing
     * extras bundle makes getExtras() return null and this method throw.
     */
    private void readLaunchIntent() {
        Intent intent = this.getIntent();
        mInstrumentIp = intent.getExtras().getString("ipaddr");

        mInstrumentDeviceName = intent.getExtras().getString("devicename");
        mInstrumentConnectionType = intent.getExtras().getString("ConType");
        mInstrumentFamily = intent.getExtras().getString("TargetType"); //<--- "ONA" / "ONE" /"ODE"

        mInstrumentOptionGatedSweep = intent.getExtras().getString("GSSlicense");
        mInstrumentOptionTags = intent.getExtras().getString("TAGSlicense");
        mInstrumentSelectRanTags = intent.getExtras().getString("RANTAGSEnable");
        // Check if RAN-TAGs are enabled
        if (mInstrumentSelectRanTags != null) {
            // Only the text "true" enables RAN tags; a missing extra leaves the flag false.
            mRanTagsEnable = mInstrumentSelectRanTags.equals("true");
        }

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "connecting to " + mInstrumentIp + " as " + mInstrumentDeviceName + " over " + mInstrumentConnectionType + ", target = " + mInstrumentFamily);
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "licences gss = " + mInstrumentOptionGatedSweep + " tags = " + mInstrumentOptionTags + " ran tags = " + mInstrumentSelectRanTags);
    }

    /**
     * Uses the application locale, not the device input language.
     */
    private void applySystemLanguage() {
        android.content.res.Configuration config = getApplicationContext().getResources().getConfiguration();
        mLanguage = config.locale.getLanguage();
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "language = " + mLanguage + " country = " + config.locale.getCountry());
        // For "zh" the platform LocationManager is used (2); otherwise the fused provider (1).
        mGPSLocationSource = "zh".equals(mLanguage) ? 2 : 1;
    }

    /**
     * Called back by the file browser: a CSV becomes the cell-site overlay, a JSON becomes the
     * spectrum-net overlay.
     */
    private final MapsFileBrowser mFileBrowser = new MapsFileBrowser(this, new MapsFileBrowser.Listener() {
        @Override
        public void onCsvChosen(String filename) {
            // A failed load clears the file name and un-presses the button, so later toggles see
            // no overlay.
            if (!mCellSites.load(filename)) {
                mCellSiteFile = "";
                enableCellSiteFabMenu(false);
                Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_cellsite_loadfailed, Toast.LENGTH_LONG).show();
                return;
            }
            mCellSiteFile = filename;
            mCellSiteShown = true;
            // Cell sites replace the spectrum net; the two overlays are never loaded together.
            unloadSpectrumNet(); // remove spectrum net
            // Markers are drawn 500 ms later through the handler instead of at once.
            mHandler_loadeNB.sendEmptyMessageDelayed(0, 500);
        }

        @Override
        public void onJsonChosen(String filename) {
            // Only records the file; the load itself runs in DISPATCH_LOAD_SPECTRUM_NET.
            mSpectrumNetFile = filename;
            mHandler_loadSpectrumNet.sendEmptyMessage(0);
        }
    });

    private final Handler mHandler_loadeNB = new ActivityHandler<>(this, DISPATCH_LOAD_ENB);

    private final Handler mHandler_hideeNB = new ActivityHandler<>(this, DISPATCH_HIDE_ENB);

    private final Handler mHandler_loadSpectrumNet = new ActivityHandler<>(this, DISPATCH_LOAD_SPECTRUM_NET);
    private final Handler mHandler_showSpectrumNet = new ActivityHandler<>(this, DISPATCH_SHOW_SPECTRUM_NET);
    private final Handler mHandler_hideSpectrumNet = new ActivityHandler<>(this, DISPATCH_HIDE_SPECTRUM_NET);

    /**
     * Host for the spectrum-net overlay. Its thresholds fall back to the main colour code when its
     * own are empty, and it can retune the instrument through setCenterFrequency and setSpan.
     */
    private final MapsSpectrumNet mSpectrumNet = new MapsSpectrumNet(new MapsSpectrumNet.Host() {
        @Override
        public Activity activity() { return MapsActivity.this; }
        @Override
        public IMap map() { return mMap; }
        @Override
        public ColorBar colourBar() { return cb; }
        @Override
        public boolean isGoogleMap() { return mMapType == 0; }
        // Forwards both values as instrument commands; the numbers are sent as text.
        @Override
        public void tuneTo(int centerFrequencyHz, int spanHz) {
            setCenterFrequency(String.valueOf(centerFrequencyHz));
            setSpan(String.valueOf(spanHz));
        }
        @Override
        public String colourPoor() {
            // An empty spectrum-net threshold falls back to the breadcrumb threshold.
            return mSpectrumNetColorPoor.isEmpty() ? mColorPoor : mSpectrumNetColorPoor;
        }
        @Override
        public String colourExcellent() {
            return mSpectrumNetColorExcellent.isEmpty() ? mColorExcellent : mSpectrumNetColorExcellent;
        }
        @Override
        public void onLoaded() {
            enableSpectrumNetFabMenu(true);
        }
    });

    /**
     * Host for the cell-site overlay; it gets separate sector icons for the Google and the OSM
     * map.
     */
    private final MapsCellSites mCellSites = new MapsCellSites(new MapsCellSites.Host() {
        @Override
        public Activity activity() { return MapsActivity.this; }
        @Override
        public IMap map() { return mMap; }
        @Override
        public Bitmap azimuthIcon() { return bm_eNBsector; }
        @Override
        public Bitmap azimuthIconOsm() { return bm_eNBsector_osm; }
        @Override
        public Bitmap cellSiteIcon() { return bm_cellsite; }
        // Tells the overlay whether the fused location source, and with it the Google map, is in
        // use.
        @Override
        public boolean usingGoogleLocationSource() { return mGPSLocationSource == 1; }
        @Override
        public void onLoadedChanged(boolean loaded) { enableCellSiteFabMenu(loaded); }
    });

    /**
     * Receives location updates from the platform location manager.
     */
    android.location.LocationListener mLocationListener = new android.location.LocationListener() {
        // Platform location path, used when mGPSLocationSource is 2. Fixes from other providers
        // are dropped; mock fixes are registered as GPS_PROVIDER and so pass.
        @Override
        public void onLocationChanged(Location location) {
            Log.v("eagleeye.ona800.GoTest.MapsActivity", "location changed, source = location manager");
            iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_active);
            // Only GPS and network fixes go on; any other provider returns before the GPS icon
            // state matters.
            if (!location.getProvider().equals(LocationManager.GPS_PROVIDER)
                    && !location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                return;
            }

            // first format to 7 decimal places
            location.setLatitude(Double.parseDouble(String.format(Locale.US, "%.7f", location.getLatitude())));
            // Locale.US keeps a dot as decimal separator, so Double.parseDouble reads the
            // formatted text back in any device locale. For example 37.65267734 becomes
            // 37.6526773.
            location.setLongitude(Double.parseDouble(String.format(Locale.US, "%.7f", location.getLongitude())));

            Log.d("eagleeye.ona800.GoTest.MapsActivity", "location manager fix = " + location.getLatitude() + " / " + location.getLongitude());
            // While a test runs, handleNewLocation keeps mPreLocation at the last plotted fix.
            // Otherwise mPreLocation follows every accepted fix. The camera move happens whether
            // or not a test is running.
            if (mStatusRunning) {
                handleNewLocation(location);
            } else {
                mPreLocation = location;
            }
            // Set before gotoMyLocation, so with this source the bearing comes from the fix's own
            // getBearing value.
            mPreLocation_forBearing = location;
            gotoMyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    // Handler added to handle the socket timeout
    private final Handler mHandler_connectTimeout = new ActivityHandler<>(this, DISPATCH_CONNECT_TIMEOUT);
    /**
     * Shows the connection lost dialogs on the handler's thread; the codes are the CONLOST_
     * constants.
     */
    private final Handler mHandler_showConlost = new ActivityHandler<>(this, DISPATCH_CONNECTION_LOST);

    /**
     * Finds the main views, adds a draggable FPS overlay and sets fonts. The typefaces must
     * already exist, since every setTypeface call here reads them.
     */
    private void findScreenViews() {
        this.rl_map_rootview = (RelativeLayout) findViewById(R.id.rl_map_rootView);

        // Debug overlay; onResume shows it only when the "ona800_fps_debug" preference is set.
        mTvFpsDebug = new TextView( mContext );
        mTvFpsDebug.setTextColor( Color.WHITE );
        mTvFpsDebug.setBackgroundColor( Color.argb( 160, 0, 0, 0 ) );
        mTvFpsDebug.setTextSize( 14.0F );
        mTvFpsDebug.setText("0 (trace) / 0 (chart) FPS");

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        lp.addRule( RelativeLayout.ALIGN_PARENT_START );
        rl_map_rootview.addView(mTvFpsDebug, lp);

        // The second supplier reads q_TraceDataQ when it is called, so it counts the queue created
        // later in createMeasurementState.
        mMapsFps = new MapsFPS( mTvFpsDebug, () -> {
            return new ProgressDialog[ 0 ];
        }, () -> {
            return q_TraceDataQ.size();
        });

        // Lets the FPS overlay be dragged around the screen
        mTvFpsDebug.setOnTouchListener(new View.OnTouchListener() {
            // Offset between the view's corner and the finger, taken at ACTION_DOWN so the view
            // doesn't jump to the finger during the drag.
            private float dX;
            private float dY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The cast holds because the overlay was added to a RelativeLayout with
                // RelativeLayout params.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dX = view.getX() - event.getRawX();
                        dY = view.getY() - event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Margins move the view; the raw coordinate plus the stored offset keeps
                        // the finger at the same spot on it.
                        layoutParams.leftMargin = (int) (event.getRawX() + dX);
                        layoutParams.topMargin = (int) (event.getRawY() + dY);
                        view.setLayoutParams(layoutParams);
                        break;

                    // Any other action, including ACTION_UP, is not consumed.
                    default:
                        return false;
                }
                return true;
            }
        });

        tv_map_measuremode = (TextView)findViewById(R.id.tv_map_measuremode);
        tv_map_measuremode.setTypeface(robo_bold);

        this.iv_control_start = (ImageView)findViewById(R.id.iv_map_control_start);
        this.iv_control_stop = (ImageView)findViewById(R.id.iv_map_control_stop);
        this.iv_control_save = (ImageView)findViewById(R.id.iv_map_control_save);
        this.iv_control_report = (ImageView)findViewById(R.id.iv_map_control_report);
        this.iv_control_history = (ImageView)findViewById(R.id.iv_map_control_history);
        this.iv_control_setting = (ImageView)findViewById(R.id.iv_map_control_setting);
        this.iv_control_rewind = (ImageView)findViewById(R.id.iv_map_control_rewind);
        this.iv_control_load = (ImageView)findViewById(R.id.iv_map_control_load);
        this.iv_control_moreback = (ImageView)findViewById(R.id.iv_map_control_moreback);
        this.rl_map_control_mainmenu = (RelativeLayout)findViewById(R.id.rl_map_control_mainmenu);

        this.iv_minispec_fold = (ImageView)findViewById(R.id.iv_map_minispec_fold);
        this.iv_minispec_full = (ImageView)findViewById(R.id.iv_map_minispec_fullscreen);
        this.iv_minispec_setting = (ImageView)findViewById(R.id.iv_map_minispec_speccontrol);
        this.iv_minispectro_full = (ImageView)findViewById(R.id.iv_map_minispectro_fullscreen_spectrogram);
        this.rl_map_minispec_tagssync = (RelativeLayout)findViewById(R.id.rl_map_tagssync_status);

        this.rl_map_mapview = (RelativeLayout)findViewById(R.id.rl_map_fragment);
        this.rl_map_minispec_specview = (RelativeLayout)findViewById(R.id.rl_map_minispec_specview);
        this.rl_map_minispec_spectro_full = (RelativeLayout)findViewById(R.id.rl_map_minispec_spectro_full);
        this.rl_map_minispec_spectro_border = (RelativeLayout)findViewById(R.id.rl_map_minispec_spectro_border);
        this.rl_map_minispec_spectrogram = (RelativeLayout)findViewById(R.id.rl_map_minispec_spectrogram);
        this.rl_map_minispec_colorbar = (RelativeLayout)findViewById(R.id.rl_spectro_colorbar);
        this.rl_map_minispec_control = (RelativeLayout)findViewById(R.id.rl_map_minispec_control);

        this.rl_spec = (RelativeLayout) findViewById(R.id.rl_spec);

        this.rl_main_rssichart = (RelativeLayout)findViewById(R.id.rl_main_rssichart);
        this.rl_main_rssicontrol = (RelativeLayout) findViewById(R.id.rl_main_rssicontrol);

        this.rl_chp_bar_parent = (RelativeLayout)findViewById(R.id.rl_chp_bar_parent);
        this.rl_chp_bar = (RelativeLayout)findViewById(R.id.rl_chp_bar);

        this.rl_fullspec_info_marker = (RelativeLayout)findViewById(R.id.rl_fullspec_markerinfo_m1);
        this.tv_fullspec_info_marker = (TextView)findViewById(R.id.tv_fullspec_m1);
        this.tv_fullspec_info_marker.setTypeface(robo_light);

        this.iv_bottomInfo_gps = (ImageView)findViewById(R.id.iv_map_bottom_gps);
        this.tv_bottomInfo_gps1 = (TextView)findViewById(R.id.tv_map_bottom_gps);
        this.tv_bottomInfo_gps2 = (TextView)findViewById(R.id.tv_map_bottom_gps_v);
        this.iv_bottomInfo_freq = (ImageView)findViewById(R.id.iv_map_bottom_freq);
        this.tv_bottomInfo_freq = (TextView)findViewById(R.id.tv_map_bottom_freq);
        this.tv_bottomInfo_freq_v = (TextView)findViewById(R.id.tv_map_bottom_freq_v);
        this. tv_bottomInfo_span = (TextView)findViewById(R.id.tv_map_bottom_span);
        this.tv_bottomInfo_span_v = (TextView)findViewById(R.id.tv_map_bottom_span_v);
        this.tv_bottomInfo_rbw = (TextView)findViewById(R.id.tv_map_bottom_rbw);
        this.tv_bottomInfo_rbw_v = (TextView)findViewById(R.id.tv_map_bottom_rbw_v);
        this.tv_bottomInfo_vbw = (TextView)findViewById(R.id.tv_map_bottom_vbw);
        this.tv_bottomInfo_vbw_v = (TextView)findViewById(R.id.tv_map_bottom_vbw_v);
        this.tv_bottomInfo_preamp = (TextView)findViewById(R.id.tv_map_bottom_preamp);
        this.tv_bottomInfo_preamp_v = (TextView)findViewById(R.id.tv_map_bottom_preamp_v);
        this.tv_bottomInfo_atten = (TextView)findViewById(R.id.tv_map_bottom_atten);
        this.tv_bottomInfo_atten_v = (TextView)findViewById(R.id.tv_map_bottom_atten_v);
        this.tv_bottomInfo_ssbfrequency = (TextView)findViewById(R.id.tv_map_bottom_tags_ssbfrequency);
        this.tv_bottomInfo_ssbfrequency_v = (TextView)findViewById(R.id.tv_map_bottom_tags_ssbfrequency_v);
        this.tv_bottomInfo_gscn = (TextView)findViewById(R.id.tv_map_bottom_tags_gscn);
        this.tv_bottomInfo_gscn_v = (TextView)findViewById(R.id.tv_map_bottom_tags_gscn_v);

        this.tv_bottomInfo_span.setTypeface(robo_medium);
        this.tv_bottomInfo_span_v.setTypeface(robo_light);
        this.tv_bottomInfo_rbw.setTypeface(robo_medium);
        this.tv_bottomInfo_rbw_v.setTypeface(robo_light);
        this.tv_bottomInfo_vbw.setTypeface(robo_medium);
        this.tv_bottomInfo_vbw_v.setTypeface(robo_light);
        this.tv_bottomInfo_preamp.setTypeface(robo_medium);
        this.tv_bottomInfo_preamp_v.setTypeface(robo_light);
        this.tv_bottomInfo_atten.setTypeface(robo_medium);
        this.tv_bottomInfo_atten_v.setTypeface(robo_light);
        this.tv_bottomInfo_ssbfrequency.setTypeface(robo_medium);
        this.tv_bottomInfo_ssbfrequency_v.setTypeface(robo_light);
        this.tv_bottomInfo_gscn.setTypeface(robo_medium);
        this.tv_bottomInfo_gscn_v.setTypeface(robo_light);

        this.tv_bottomInfo_gps1.setTypeface(robo_medium);
        this.tv_bottomInfo_freq.setTypeface(robo_medium);
        this.tv_bottomInfo_gps2.setTypeface(robo_light);
        this.tv_bottomInfo_freq_v.setTypeface(robo_light);
        this.tv_bottomInfo_gps2.setText("");
        this.tv_bottomInfo_freq_v.setText("");

        this.mScrollView = (HorizontalScrollView)findViewById(R.id.hscroll_mapspecinfo);
        // Posted so it runs after layout, when the scroll view has a width; animating scrollX to
        // 3600 over 200 ms brings its far end into view.
        this.mScrollView.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator anim = ObjectAnimator.ofInt(mScrollView, "scrollX", 3600);
                anim.setDuration(200);
                anim.start();
            }
        });

        this.tv_maxdata = (TextView)findViewById(R.id.tv_maxdata);
        this.tv_maxdata.setTypeface(robo_bold);
        this.tv_maxdata.setText("");
    }

    /**
     * Finds the suspected-area panels, the dividers and the cell-site icons, and hides the views
     * that only show later.
     */
    private void findSuspectedAreaViews() {

        this.rl_susarea = (RelativeLayout)findViewById(R.id.rl_map_susarea);
        this.rl_susarea_small = (RelativeLayout)findViewById(R.id.rl_map_susarea_small);

        this.rl_susarea_title = (RelativeLayout)findViewById(R.id.rl_susarea_title);
        this.rl_susarea_detail = (RelativeLayout)findViewById(R.id.rl_susarea_detail);
        this.tv_susarea_title_addr = (TextView)findViewById(R.id.tv_susarea_title_addr);
        this.tv_susarea_title_addr_small = (TextView)findViewById(R.id.tv_susarea_title_addr_small);
        this.tv_susarea_detail_Faddr = (TextView)findViewById(R.id.tv_susarea_detail_Faddr);
        this.tv_susarea_detail_Taddr = (TextView)findViewById(R.id.tv_susarea_detail_Taddr);
        this.tv_susarea_detail_duration = (TextView)findViewById(R.id.tv_susarea_duration);
        this.tv_susarea_dlg_title = (TextView)findViewById(R.id.tv_sus_title);
        this.tv_susarea_dlg_from = (TextView)findViewById(R.id.tv_sus_from);
        this.tv_susarea_dlg_to = (TextView)findViewById(R.id.tv_sus_to);
        this.tv_susarea_dlg_title.setTypeface(robo_bold);
        this.tv_susarea_dlg_from.setTypeface(robo_regular);
        this.tv_susarea_dlg_to.setTypeface(robo_regular);
        this.tv_susarea_title_addr.setTypeface(robo_bold);
        this.tv_susarea_detail_Faddr.setTypeface(robo_regular);
        this.tv_susarea_detail_Taddr.setTypeface(robo_bold);
        this.tv_susarea_detail_duration.setTypeface(robo_regular);

        this.tv_susarea_title_addr_small.setTypeface(robo_bold);
        this.tv_susarea_title_addr_small.setTextColor(Color.parseColor("#00A9E0"));

        // Selecting these text views is what lets them scroll long addresses when the layout gives
        // them marquee ellipsizing.
        this.tv_susarea_title_addr.setSelected(true);
        this.tv_susarea_title_addr_small.setSelected(true);
        this.tv_susarea_detail_Faddr.setSelected(true);
        this.tv_susarea_detail_Taddr.setSelected(true);

        this.ll_map_rssi_divider = (LinearLayout)findViewById(R.id.ll_map_rssi_divider);
        this.ll_map_rssi_divider.setVisibility(View.GONE);

        this.ll_map_spectro_divider = (LinearLayout)findViewById(R.id.ll_spectro_divider);
        this.ll_map_spectro_divider.setVisibility(View.GONE);

        // The three bitmaps are handed to the cell-site overlay through its host: site icon,
        // Google sector icon, and a larger OSM sector icon.
        bm_cellsite = ((BitmapDrawable)getResources().getDrawable(R.drawable.azimuth_cell_site_64)).getBitmap();
        bm_eNBsector = ((BitmapDrawable)getResources().getDrawable(R.drawable.azimuth_128)).getBitmap();
        bm_eNBsector_osm = ((BitmapDrawable)getResources().getDrawable(R.drawable.azimuth_128_2x)).getBitmap();

        this.rl_spectrumnet_colorcode = (RelativeLayout)findViewById(R.id.rl_spectrumnet_colorcode);
        this.rl_spectrumnet_colorcode.setVisibility(View.GONE);
    }

    /**
     * Creates the trace queues, the spectrogram surface and the colour table. Runs after
     * findScreenViews, whose layout supplies the surface's parent.
     */
    private void createMeasurementState() {
        // Capacities 10 and 7; onTraceReceived drops the oldest entry before adding so add never
        // meets a full queue.
        this.q_TraceDataQ = new ArrayBlockingQueue<Trace>(10);
        this.q_TraceDataQ_forAVG = new ArrayBlockingQueue<Trace>(7);

        // The canvas size follows mStatusSpectroFull, which is false at this point.
        SpectroMiniSurfaceView = new SpectroSurfaceMini(this);
        rl_map_minispec_spectrogram.addView(SpectroMiniSurfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        SpectroMiniSurfaceView.setDrawingCacheEnabled(false);
        SpectroMiniSurfaceView.setCanvasSize( mStatusSpectroFull );


        cb = (ColorBar)findViewById(R.id.ColorBar);
        mColorTable = new int[300];
        // The table is shared, not copied, so refreshColourScale later recolours new sweeps.
        mSpectrogram = new MapsSpectrogram(501, 100, mColorTable);
        mSpectrogram.fillBlack();

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "apk version = 1.7.0");
    }

    /**
     * Reads the first batch of preferences and builds the chart views. It also calls
     * spectrumGraphInit, which finds views the rest of this method uses.
     */
    private void readSettings(SharedPreferences preferences) {
        mSound = new SoundEffect(mContext);

        boolean temp = preferences.getBoolean("alarmsound_map", true);
        mAlarmOnOff_map = temp;
        mSound.setAlarmEnable(mAlarmOnOff_map);

        mInstrumentVersion = preferences.getString("FWVer", null);
        mOperationMode = preferences.getString("OperationMode", "0");
        mOperationHuntingMode = preferences.getString("ih_mode", "0");
        // Hunting mode "1" means tags mode.
        mIsTagsMode = (mOperationHuntingMode.equals("1")) ? true : false;
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "firmware = " + mInstrumentVersion + " / operation mode = " + mOperationMode + " / hunting mode = " + mOperationHuntingMode);

        // In tags mode the sync indicator is shown and the main thread is held for 300 ms.
        if( mIsTagsMode ) {
            rl_map_minispec_tagssync.setVisibility(View.VISIBLE);
            settle(300);
        } else {
            rl_map_minispec_tagssync.setVisibility(View.GONE);
        }

        // The blinking start button asks for a first start; the blink is cleared on the first
        // press and in onStop.
        iv_control_start.setImageResource(R.drawable.map_main_control_start_flicker);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
        iv_control_start.startAnimation(myFadeInAnimation);

        // Screen size must be known before camera fits are calculated.
        getScreenDimension();

        // Creates both charts and finds tv_spectrum_ihmode and rl_spectrum_ihmode, so it has to
        // come before the branches below that use them.
        spectrumGraphInit();

        // Mode "0" labels the chart "IA" and hides the TAGS fields; mode "1" labels it "TAGS" and
        // shows them; other values leave the layout as it is.
        if( mOperationHuntingMode.equals("0") ) {
            tv_spectrum_ihmode.setText("IA");
            this.tv_bottomInfo_ssbfrequency.setVisibility(View.GONE);
            this.tv_bottomInfo_ssbfrequency_v.setVisibility(View.GONE);
            this.tv_bottomInfo_gscn.setVisibility(View.GONE);
            this.tv_bottomInfo_gscn_v.setVisibility(View.GONE);
        }
        else if(mIsTagsMode){
            tv_spectrum_ihmode.setText("TAGS");
            this.tv_bottomInfo_ssbfrequency.setVisibility(View.VISIBLE);
            this.tv_bottomInfo_ssbfrequency_v.setVisibility(View.VISIBLE);
            this.tv_bottomInfo_gscn.setVisibility(View.VISIBLE);
            this.tv_bottomInfo_gscn_v.setVisibility(View.VISIBLE);
        }

        // In clearance mode ("1") the hunting-mode badge isn't shown.
        if( mOperationMode.equals("1") ) {
            rl_spectrum_ihmode.setVisibility(View.GONE);
        } else {
            rl_spectrum_ihmode.setVisibility(View.VISIBLE);
        }

        iv_screenlock = (ImageView)findViewById(R.id.iv_screenlock);
        iv_gatedsweep = (ImageView)findViewById(R.id.iv_gatedsweep);
        // The lock icon stays invisible until onScreenLock disables the controls.
        iv_screenlock.setVisibility(View.INVISIBLE);
        iv_gatedsweep.setVisibility(View.GONE);

        tv_mapview_gtsweep_Icon = (TextView)findViewById(R.id.tv_mapview_gtsweep_Icon);
        tv_mapview_gtsweep_Icon.setTypeface( robo_regular );
        tv_mapview_gtsweep_Icon.setVisibility(View.INVISIBLE);

        this.rl_colorcode = (RelativeLayout)findViewById(R.id.rl_colorcode);
        this.rl_notibox = (RelativeLayout)findViewById(R.id.rl_notibox);
        iv_mapview_sc_notibox = (ImageView)findViewById(R.id.iv_sc_notibox);
        iv_mapview_sc_notibox.setVisibility(View.VISIBLE);
        tv_mapview_sc_notibox = (TextView)findViewById(R.id.tv_noti_passfail);
        et_color_poor = (EditText)findViewById(R.id.et_color_poor);
        et_color_excellent = (EditText)findViewById(R.id.et_color_excellent);
        et_spectrumnet_color_poor = (EditText)findViewById(R.id.et_spectrumnet_color_poor);
        et_spectrumnet_color_excellent = (EditText)findViewById(R.id.et_spectrumnet_color_excellent);
    }

    /**
     * Picks the map type, defaulting to OSM (1) for "zh" and Google (0) otherwise, and builds the
     * matching map view.
     */
    private void initMapType(SharedPreferences sp)
    {
        mapviewFlipper = ((ViewFlipper) this.findViewById(R.id.mapview_flipper));
        // The preference holds the type as text; a non-numeric value makes parseInt throw.
        mMapType = Integer.parseInt(sp.getString("maptype", "zh".equals(mLanguage) ? String.valueOf(1) : String.valueOf(0)));
        createMapView();
    }

    /**
     * Logs the tablet battery, starts the battery receiver and shows the current colour thresholds
     * as hints.
     */
    private void initTabletBatteryAndHints()
    {
        BatteryManager batteryManager = (BatteryManager) this.getSystemService(Context.BATTERY_SERVICE);

        // Only logged; auto-save decisions come from the receiver.
        int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "tablet battery level = " + batteryLevel);

        // ACTION_BATTERY_CHANGED is sticky, so the receiver is called at once with the current
        // level as well as on later changes.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        MapsInitializer.initialize(getApplicationContext());

        // textOrHint uses the hint when a field is empty, so these hints are the values applied
        // when the user leaves a field blank.
        et_color_poor.setHint(mColorPoor);
        et_color_excellent.setHint(mColorExcellent);
        et_spectrumnet_color_poor.setHint(mSpectrumNetColorPoor);
        et_spectrumnet_color_excellent.setHint(mSpectrumNetColorExcellent);
    }

    /**
     * Wires the navigation button and the two states of the suspected-area panel.
     */
    private void wireSuspectedAreaControls()
    {
        this.iv_navi = (ImageView) this.findViewById(R.id.iv_navi);
        iv_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches turn-by-turn navigation to des_latlng; setPackage restricts the intent
                // to the Google Maps app.
                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + des_latlng.latitude + "," + des_latlng.longitude));
                navigation.setPackage("com.google.android.apps.maps");
                startActivity(navigation);
            }
        });

        // Tapping the title opens the detail view and shows the route overlay.
        this.rl_susarea_title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                rl_susarea_detail.setVisibility(View.VISIBLE);
                rl_susarea_title.animate().alpha(1f).alphaBy(0f).setDuration(50).start();
                rl_susarea_title.setVisibility(View.GONE);
                rl_susarea_detail.startAnimation(AnimationUtils.loadAnimation(MapsActivity.this,R.anim.slide_toptobottom));
                // Enables the drawn directions while the detail is open.
                mMap.DIREC_enable(true);
            }
        });
        this.rl_susarea_detail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Closing waits for the slide-out to end before swapping views and hiding the
                // route, so the animation finishes on screen.
                Animation hideAction = AnimationUtils.loadAnimation(MapsActivity.this,R.anim.slide_bottomttotop);
                hideAction.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_susarea_title.setVisibility(View.VISIBLE);
                        rl_susarea_detail.setVisibility(View.GONE);
                        mMap.DIREC_enable(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rl_susarea_detail.startAnimation(hideAction);

            }
        });
    }


    /**
     * Wires the recording controls: start/pause, stop, save, report, history, settings, file load,
     * rewind and the more/back toggle.
     */
    private void wireMainControls()
    {
        this.iv_control_start.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops the blink that invites the first start.
                iv_control_start.clearAnimation();
                if (mStatusRewindMode)
                {
                    Toast.makeText(MapsActivity.this,R.string.rewind_mode,Toast.LENGTH_LONG).show();
                    return;
                }

                // Pausing keeps every recorded breadcrumb and sweep; only the algorithm line is
                // removed and the save button state changes. The disabled buttons stay disabled
                // until recordingStop.
                if (mStatusRunning)
                {
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "recording pause");
                    // pause recording
                    mStatusRunning = false;
                    iv_control_start.setImageResource(R.drawable.btn_map_control_start);
                    iv_control_save.setImageResource(R.drawable.map_main_control_save_down);
                    mMap.removePolylineAlg();
                }
                else
                {
                    // checkGPSenabled may also attach the mock provider when the instrument is the
                    // GPS source.
                    if (checkGPSenabled() == false)
                    {
                        Log.d("eagleeye.ona800.GoTest.MapsActivity", "cannot start, gps is off");
                        Toast.makeText(MapsActivity.this, R.string.gpsdisabled, Toast.LENGTH_LONG).show();
                        return;
                    }
                    else if (q_TraceDataQ_forAVG.isEmpty())
                    {
                        Log.d("eagleeye.ona800.GoTest.MapsActivity", "cannot start, no trace yet");
                        Toast.makeText(MapsActivity.this,R.string.spectrumisnotInit,Toast.LENGTH_LONG).show();
                        return;
                    }

                    // At least one sweep has to be queued; plotting itself waits until six are
                    // queued, see getMaxData.
                    mStatusRunning = true;
                    mStatusZoomFixCount = 0;
                    iv_control_start.setImageResource(R.drawable.btn_map_control_pause);

                    // Report, history, settings and file load are locked while a run is active or
                    // paused; recordingStop unlocks them.
                    iv_control_report.setEnabled(false);
                    iv_control_report.setAlpha(0.3f);
                    iv_control_history.setEnabled(false);
                    iv_control_history.setAlpha(0.3f);
                    iv_control_setting.setEnabled(false);
                    iv_control_setting.setAlpha(0.3f);
                    iv_control_load.setEnabled(false);
                    iv_control_load.setAlpha(0.3f);

                    iv_control_save.setImageResource(R.drawable.map_main_control_save_up);
                    iv_control_save.startAnimation(AnimationUtils.loadAnimation(MapsActivity.this,R.anim.blink));

                    // Clearance runs show the pass/fail box only when the limit line is on and
                    // never start the interference algorithm.
                    if (mIsClearanceMode)
                    {
                        if (mPowerLimit_line_current)
                        {
                            rl_notibox.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // start algorithm
                        mSound.PlaySound(1, 1);
                        Log.d("eagleeye.ona800.GoTest.MapsActivity", "finding algorithm start, grid = " + alg_gridCount + ", grid res = " + alg_gridCount_res );
                        // A new InterferenceFinding is created with the current parameters on each
                        // start; it reports back on algHandler.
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
            }
        });

        // Stop is ignored when nothing was plotted. Otherwise the dialog offers stop (discard),
        // save, or cancel.
        this.iv_control_stop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty marker list means no fix has been plotted since the last stop.
                if (mMarkerArray.isEmpty())
                {
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "nothing recorded, stop ignored");
                    return;
                }

                // Clearance runs get their own warning text.
                new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.mapsactivity_dialog_isstop_title)
                    .setMessage(mIsClearanceMode ? R.string.mapsactivity_dialog_isstop_message_clearance :R.string.mapsactivity_dialog_isstop_message)
                    .setPositiveButton(R.string.mapsactivity_dialog_isstop_stop, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            Log.d("eagleeye.ona800.GoTest.MapsActivity", "recording stopped, breadcrumbs = " + mTraceVertexArray.size() + ", failed = " + mClearanceFailCount);

                            // Discarding also resets the clearance fail count before recordingStop
                            // clears the data.
                            mClearanceFailCount = 0;
                            if (mIsClearanceMode)
                            {
                                rl_notibox.setVisibility(View.GONE);
                            }
                            recordingStop();
                        }
                    })
                    .setNeutralButton(R.string.mapsactivity_dialog_isstop_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Hunting runs save the trace only; clearance runs first take a
                            // clearance snapshot and then save. The exporter's onSaveFinished
                            // stops the recording afterwards.
                            if (!mIsClearanceMode)
                            {
                                mExporter.promptAndSave(MapsExporter.Format.HUNTING);
                            }
                            else
                            {
                                // capture screen and spectrum
                                Bitmap sc = EagleeyeImage.captureScreen(rl_map_rootview);
                                Bitmap spectrum = getCurrentSpectro();
                                int main_viewType = mMainViewType;
                                mMap.snapshot_sc(sc, spectrum, main_viewType, mStatusMiniSpectrumFolded, true);
                                rl_notibox.setVisibility(View.GONE);
                                mExporter.promptAndSave(MapsExporter.Format.CLEARANCE);
                            }
                        }
                    })
                    .setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel,null)
                    .show();
            }
        });

        // Opens the exporter's save prompt in the format for the current mode; the run ends once
        // the save finishes.
        this.iv_control_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mIsClearanceMode)
                {
                    mExporter.promptAndSave(MapsExporter.Format.CLEARANCE);
                }
                else
                {
                    mExporter.promptAndSave(MapsExporter.Format.HUNTING);
                }
            }
        });

        this.iv_control_report.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Uses the marker frequency when a marker is active outside peak mode, otherwise
                // the centre frequency. For example, marker 1 at 1994000000 in RSSI mode reports
                // that value rather than the centre.
                String frequency = (mMeasureMode != 2 && mMarker_activeNo > 0) ? mMarker_freq : mCenterFreq;

                frequency = freqText(frequency);

                Log.d("eagleeye.ona800.GoTest.MapsActivity", "report address = " + mFoundSourceAddress + ", location = " + mFoundSourceLocation + ", frequency = " + frequency);

                Intent report = new Intent(MapsActivity.this, CreateReportActivity.class);
                report.putExtra("address",mFoundSourceAddress);
                report.putExtra("location",mFoundSourceLocation);
                report.putExtra("frequency",frequency);
                // Request code 0; onActivityResult only acts on result code 2 for this request
                // code.
                report.putExtra("filename","0");
                startActivityForResult(report, 0);
            }
        });

        this.iv_control_history.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent history = new Intent(MapsActivity.this, HistoryActivity_SpectrumClearance.class);
                startActivityForResult(history,0);
            }
        });

        // Passes the running and gated-sweep state so the settings screen can limit what is
        // changed.
        this.iv_control_setting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent setting = new Intent(MapsActivity.this, SettingsActivity.class);
                setting.putExtra("isPlay",mStatusRunning);
                setting.putExtra("isGatedsweep",mGatedSweepActive);
                setting.putExtra("mTargetType",mInstrumentFamily);
                startActivityForResult(setting,0);
            }
        });

        this.iv_control_load.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The file browser needs storage access; without it the permission flow starts and
                // the browser isn't shown until the load button is pressed again.
                if (!checkPermission())
                {
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "load files, asking for storage permission first");
                    requestPermission();
                }
                else
                {
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "load files, cell sites shown = " + mCellSiteShown);
                    showFileExplorerDialog();
                }
            }
        });

        this.iv_control_rewind.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rewind needs the mini spectrum visible, so a folded panel is unfolded before
                // switching mode.
                if (mStatusMiniSpectrumFolded)
                {
                    changeMainFold();
                }

                setRewindMode(!mStatusRewindMode);
            }
        });

        this.iv_control_moreback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // Ignores presses until the running animation's end listener clears the flag.
                if (mStatusMorebackAnimating)
                {
                    return;
                }

                mStatusMorebackAnimating = true;

                // When expanded, save and report hide and settings and rewind show; collapsing
                // reverses that.
                mStatusMainControlExpanded = !mStatusMainControlExpanded;
                int visibility = (mStatusMainControlExpanded) ? View.INVISIBLE :View.VISIBLE;

                iv_control_save.setVisibility(visibility);
                iv_control_report.setVisibility(visibility);
                iv_control_moreback.setImageResource((mStatusMainControlExpanded) ? R.drawable.btn_map_control_back : R.drawable.btn_map_control_more);

                /* for animation */
                AlphaAnimation alphaAnimation;
                if (mStatusMainControlExpanded)
                {
                    alphaAnimation = new AlphaAnimation(0.0f,1.0f);
                }
                else
                {
                    alphaAnimation = new AlphaAnimation(1.0f,0.0f);
                }
                alphaAnimation.setDuration(80);
                // Settings and rewind appear at the start of a fade-in and vanish only at the end
                // of a fade-out, so both animations stay visible.
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (mStatusMainControlExpanded)
                        {
                            iv_control_setting.setVisibility(View.VISIBLE);
                            iv_control_rewind.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!mStatusMainControlExpanded)
                        {
                            iv_control_setting.setVisibility(View.INVISIBLE);
                            iv_control_rewind.setVisibility(View.INVISIBLE);
                        }
                        mStatusMorebackAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                iv_control_rewind.startAnimation(alphaAnimation);
                iv_control_setting.startAnimation(alphaAnimation);

                // The menu slides by 256 px each way: left when expanding, right when collapsing.
                float detl_x = mStatusMainControlExpanded ? -256f :256f;
                rl_map_control_mainmenu.animate().translationX(0f).translationXBy(detl_x).setDuration(80).start();

            }
        });
    }

	/**
	 * Wires fold, full-spectrum, full-spectrogram and the spectrum control button of the mini
	 * panel.
	 */
	private void wireMiniSpectrumControls() {
		iv_minispec_fold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMainFold();
			}
		});

		// Toggles the full-screen spectrum view
		iv_minispec_full.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From the full spectrogram, its normal layout is restored before the spectrum
				// view is switched.
				if (mStatusSpectroFull) {
					changeMainSpectroFull(false);
					changeMainViewSpectro();
				}
				Log.d("eagleeye.ona800.GoTest.MapsActivity", "minispec full pressed, main view = " + mMainViewType + ", spectro view = " + mMainSpectroType);
				if (mMainViewType == 1) {
					iv_minispectro_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_spectrogram_up);
				}
				// The icon is chosen from the view type before the switch: at 1 the spectrum is
				// about to fill the screen, so the "down" icon is shown.
				iv_minispec_full.setImageResource(mMainViewType == 1 ?
						R.drawable.map_mini_spectrum_fullscreen_down : R.drawable.map_mini_spectrum_fullscreen_up);
				changeMainViewSpectrum();
			}
		});

		// Toggles the full-screen spectrogram view
		iv_minispectro_full.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("eagleeye.ona800.GoTest.MapsActivity", "minispectro full pressed, spectro view = " + mMainSpectroType + ", main view = " + mMainViewType + ", spectro full = " + mStatusSpectroFull);
				// If the spectrum fills the screen (type 0), the map layout is restored before the
				// spectrogram switches.
				if (mMainViewType == 0) {
					changeMainViewSpectrum();
				}
				// Full spectrogram is only turned on from the normal layout (type 0) and only when
				// not already full; every other press turns it off.
				changeMainSpectroFull(!mStatusSpectroFull && mMainSpectroType == 0);
				changeMainViewSpectro();
				if (mMainSpectroType == 1 && mMainViewType == 1) {
					iv_minispec_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_up);
				}
				iv_minispectro_full.setImageResource(mMainSpectroType == 1 ?
						R.drawable.map_mini_spectrum_fullscreen_spectrogram_down : R.drawable.map_mini_spectrum_fullscreen_spectrogram_up);
			}
		});

		iv_minispec_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spectrum control opens at once when idle with nothing recorded; otherwise the
				// user has to confirm, since opening it pauses the run.
				if (!mStatusRunning && mMarkerArray.isEmpty()) {
					openSpectrumControl();
				} else {
					new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle(R.string.specCtl_enter_title)
							.setMessage(R.string.specCtl_enter_msg)
							.setPositiveButton(R.string.mapsactivity_dialog_isstop_stop, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mSound.PlaySound(1, 6);
									openSpectrumControl();
								}
							})
							.setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel, null).show();
				}
			}
		});
	}

	/**
	 * Colour threshold fields apply on Enter. Losing focus only hides the keyboard and doesn't
	 * apply the typed value.
	 */
	private void wireColourThresholdInputs() {
		View.OnFocusChangeListener colorcodeFocusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the keyboard for the field that just lost focus.
				if (!hasFocus) {
					hideSoftKeyboard(v);
				}
			}
		};
		View.OnKeyListener colorcodeKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter applies both thresholds together, read through textOrHint.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					hideSoftKeyboard(v);
					updateColorCode();
					// Returns false so the EditText still handles the key itself.
					return false;
				}
				return false;
			}
		};
		et_color_poor.setOnKeyListener(colorcodeKeyListener);
		et_color_excellent.setOnKeyListener(colorcodeKeyListener);
		et_color_poor.setOnFocusChangeListener(colorcodeFocusListener);
		et_color_excellent.setOnFocusChangeListener(colorcodeFocusListener);

		// Spectrum Net color code overlay
		View.OnKeyListener spectrumnetColorcodeKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					hideSoftKeyboard(v);
					updateSpectrumNetColorCode();
					return false;
				}
				return false;
			}
		};
		et_spectrumnet_color_poor.setOnKeyListener(spectrumnetColorcodeKeyListener);
		et_spectrumnet_color_excellent.setOnKeyListener(spectrumnetColorcodeKeyListener);
		et_spectrumnet_color_poor.setOnFocusChangeListener(colorcodeFocusListener);
		et_spectrumnet_color_excellent.setOnFocusChangeListener(colorcodeFocusListener);
	}

	/**
	 * Wires the floating buttons: my location, zoom, screenshot, volume, map type, offline maps,
	 * overlays and instrument touch lock.
	 */
	private void wireFabMenu() {
		fab_menu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
		final FloatingActionButton fab1_mylocation = (FloatingActionButton) findViewById(R.id.fab1_mylocation);
		final FloatingActionButton fab2_zoomin = (FloatingActionButton) findViewById(R.id.fab2_zoomin);
		final FloatingActionButton fab3_zoomout = (FloatingActionButton) findViewById(R.id.fab3_zoomout);
		final FloatingActionButton fab5_sc = (FloatingActionButton) findViewById(R.id.fab5_sc);
		final FloatingActionButton fab6_volume = (FloatingActionButton) findViewById(R.id.fab6_volume);
		fab7_maptype = (FloatingActionButton) findViewById(R.id.fab7_maptype);
		fab8_offlinemap = (FloatingActionButton) findViewById(R.id.fab8_offlinemap);
		fab9_screenlock = (FloatingActionButton) findViewById(R.id.fab9_screenlock);
		fab4_cellsite = (FloatingActionButton) findViewById(R.id.fab4_cellsite);

		// The touch-lock button starts in its pressed colours, matching the lock
		// applyMeasureSettings sets on resume.
		fab9_screenlock.setColorNormalResId(R.color.white_menu);
		fab9_screenlock.setColorPressedResId(R.color.white_menu_pressed);
		fab9_screenlock.setVisibility(View.VISIBLE);


		fab1_mylocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkGPSenabled()) {
					Toast.makeText(MapsActivity.this, R.string.gpsdisabled, Toast.LENGTH_LONG).show();
				} else {
					// Centres on the last fix of any source; before the first fix, it only logs.
					if (mPreLocation_forBearing == null) {
						Log.d("eagleeye.ona800.GoTest.MapsActivity", "my location = no fix yet");
					} else {
						final LatLng location = new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude());
						Log.d("eagleeye.ona800.GoTest.MapsActivity", "my location, lat = " + location.latitude + ", lon = " + location.longitude);
						try {
							mMap.setMyLocation(location, 90f);
							mMap.animateCameraWithZoom(location, 16f);
						} catch (Exception ex) {
							Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not centre on my location", ex);
						}
					}
				}
			}
		});

		fab2_zoomin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.animateCamera(1);
				int mapZoomIn = (int) mMap.getZoomLevel();
				Log.d("eagleeye.ona800.GoTest.MapsActivity", "zoom in level = " + mapZoomIn);
				updateZoomButtons(fab2_zoomin, fab3_zoomout, mapZoomIn < 3, mapZoomIn >= 21);
			}
		});

		fab3_zoomout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.animateCamera(2);
				int mapZoomOut = (int) mMap.getZoomLevel();
				Log.d("eagleeye.ona800.GoTest.MapsActivity", "zoom out level = " + mapZoomOut);
				updateZoomButtons(fab2_zoomin, fab3_zoomout, mapZoomOut <= 3, mapZoomOut > 21);
			}
		});

		fab5_sc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dims the screen from full to 40 % over 150 ms as a shutter effect; the capture
				// happens when the dim ends.
				AlphaAnimation animation = new AlphaAnimation(1.0f, 0.4f);
				animation.setDuration(150);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						mSound.PlaySound(0, 4);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Log.d("eagleeye.ona800.GoTest.MapsActivity", "screenshot, folded = " + mStatusMiniSpectrumFolded + ", spectro full = " + mStatusSpectroFull);
						// With the full-screen spectrogram, the screenshot takes the spectrogram
						// scaled to screen size and view type 0; otherwise the normal snapshot of
						// the current view.
						if (mStatusSpectroFull) {
							mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview),
									getCurrentSpectroFull(), 0, mStatusMiniSpectrumFolded, false, true);
						} else {
							mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview),
									getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, false, false);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

				});
				rl_map_rootview.startAnimation(animation);
			}
		});

		fab6_volume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// ADJUST_SAME with FLAG_SHOW_UI opens the system volume panel without changing the
				// volume.
				audio.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			}
		});

		fab7_maptype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStatusMapTypeSatellite = !mStatusMapTypeSatellite;
				// The button's look follows the satellite flag; the map is told 2 for satellite
				// and 1 for normal.
				paintFab(fab7_maptype, mStatusMapTypeSatellite, R.drawable.map_map_control_floating_satellite_down, R.drawable.map_map_control_floating_satellite_up);
				// 2 = satellite, 1 = normal
				mMap.setMapType(mStatusMapTypeSatellite ? 2 : 1);
			}
		});

		fab8_offlinemap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MapsActivity.this, OsmDownloaderActivity.class);
				startActivity(intent);
			}
		});

		fab4_cellsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each loaded overlay is toggled on its own. The button counts as pressed while
				// either overlay is shown, and with none loaded only a toast appears.
				final boolean hasCellSite = !mCellSiteFile.isEmpty();
				final boolean hasSpectrumNetCsv = !mSpectrumNetFile.isEmpty();
				if (hasCellSite || hasSpectrumNetCsv) {
					if (hasCellSite) {
						// Showing reuses the load handler, which draws the markers again; hiding
						// goes through the hide handler.
						mCellSiteShown = !mCellSiteShown;
						(mCellSiteShown ? mHandler_loadeNB : mHandler_hideeNB).sendEmptyMessage(0);
					}
					if (hasSpectrumNetCsv) {
						mSpectrumNetShown = !mSpectrumNetShown;
						rl_spectrumnet_colorcode.setVisibility(mSpectrumNetShown ? View.VISIBLE : View.GONE);
						(mSpectrumNetShown ? mHandler_showSpectrumNet : mHandler_hideSpectrumNet).sendEmptyMessage(0);
					}
					// One button serves both overlays, so its state is the OR of the two.
					setCellSiteFabPressed(mCellSiteShown || mSpectrumNetShown);
					Log.d("eagleeye.ona800.GoTest.MapsActivity", "overlays, cell sites = " + mCellSiteShown + ", spectrumnet = " + mSpectrumNetShown);
				} else {
					Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_cellsite_notloaded, Toast.LENGTH_LONG).show();
				}
			}
		});

		fab9_screenlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the instrument's touch lock or unlock command and repaints the button to
				// match.
				mInstrumentScreenLock = !mInstrumentScreenLock;
				paintFab(fab9_screenlock, mInstrumentScreenLock, R.drawable.map_map_control_floating_unlock_down, R.drawable.map_map_control_floating_unlock_up);
				mInstrument.write(mInstrumentScreenLock ? "SYSTem:TOUCh:LOCK" : "SYSTem:TOUCh:UNLOck");
			}
		});
	}

	private static void updateZoomButtons(FloatingActionButton fab2_zoomin, FloatingActionButton fab3_zoomout, boolean mapZoomInGreaterThanMax, boolean mapZoomOutLessThanMin) {
		if (mapZoomInGreaterThanMax) {
			fab3_zoomout.setEnabled(false); // disable zoom out button at the lowest zoom levels
		} else if (mapZoomOutLessThanMin) {
			fab2_zoomin.setEnabled(false); // disable zoom in button at the highest zoom levels
		} else {
			fab2_zoomin.setEnabled(true); // enable zoom in button to Re-zoom in
			fab3_zoomout.setEnabled(true); // enable zoom out button to Re-zoom out
		}
	}

	/**
	 * Moves the location marker and keeps the tablet screen lock in line with speed. The first fix
	 * is only stored because a bearing needs two fixes.
	 */
	private void gotoMyLocation(Location location) {
		// With screen lock on, the controls lock when speed exceeds 5 m/s and unlock when it drops
		// back. Only the transitions act, so a steady speed causes no repeated calls.
		if (mTabletScreenLock) {
			final float speed = location.getSpeed();
			final boolean speedMoving = speed > 5.0f;
			Log.i("eagleeye.ona800.GoTest.MapsActivity", "screen lock speed = " + speed + ", moving = " + speedMoving);
			if (speedMoving && !mTabletScreenLockActive) {
				Log.i("eagleeye.ona800.GoTest.MapsActivity", "screen lock = on");
				onScreenLock(false);
				mTabletScreenLockActive = true;
			} else if (!speedMoving && mTabletScreenLockActive) {
				Log.i("eagleeye.ona800.GoTest.MapsActivity", "screen lock = off");
				onScreenLock(true);
				mTabletScreenLockActive = false;
			}
		}

		// Nothing to compute a bearing from yet; the next fix will have one.
		if (mPreLocation_forBearing == null) {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "first fix, no bearing yet, lat = " + location.getLatitude() + ", lon = " + location.getLongitude());
			mPreLocation_forBearing = location;
			return;
		}

		try {
			final LatLng myPosition = new LatLng(location.getLatitude(), location.getLongitude());
			float bearing;
			// With LocationManager the previous fix's own bearing is used. Otherwise bearingTo
			// points from the new fix back to the previous one, and adding 180 turns it into the
			// direction of travel: driving north, the previous fix lies south at 180 degrees,
			// giving 360, which is north.
			if (mGPSLocationSource == 2) {
				bearing = mPreLocation_forBearing.getBearing();
			} else {
				bearing = 180f + location.bearingTo(mPreLocation_forBearing);
			}
			if (mMapsFps != null) {
				mMapsFps.setGpsInfo("lat = " + location.getLatitude()
						+ ", lon = " + location.getLongitude()
						+ ", bearing = " + bearing
						+ ", loc api = " + mGPSLocationSource
						+ ", gps source = " + mGPSSource
						+ (mGPSSource == EagleeyeUtils.GPS_TABLET ? "(T)" : "(I)") // tablet or instrument
						+ ", map type = " + mMapType
						+ ", skip gps lock debug = " + mSkipGpsLockDebug);
			}

			mMap.setMyLocation(myPosition, bearing);

			// Notation 0 shows decimal degrees with seven places, other values degrees, minutes
			// and seconds.
			tv_bottomInfo_gps2.setText(mGPSNotation == 0 ?
					(String.format("%.7f", location.getLatitude()) + "  " + String.format("%.7f", location.getLongitude()))
					: (Location.convert(location.getLatitude(), Location.FORMAT_SECONDS) + "  " + Location.convert(location.getLongitude(), Location.FORMAT_SECONDS)));

		} catch (Exception ex) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not point the location marker", ex);
		}

		// Stored after the marker moves, so the next call measures from this fix.
		mPreLocation_forBearing = location;
	}

	/**
	 * Fused location client with high accuracy and a 500 ms interval; onConnected requests the
	 * updates once the client connects.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
		// Both the normal and the fastest interval are 500 ms, so updates arrive at most twice a
		// second.
		mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(500L)
				.setFastestInterval(500L);
	}

	/**
	 * Starts the location source chosen in mGPSLocationSource. Returns false only when
	 * LocationManager lacks permission, which makes onResume stop before connecting the
	 * instrument.
	 */
	private boolean startLocationUpdates() {
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "location source = " + mGPSLocationSource);
		// The fused path checks permission later, in onConnected.
		if (mGPSLocationSource != 2) {
			buildGoogleApiClient();
			mGoogleApiClient.connect();
		} else {
			mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			// Either fine or coarse location permission is enough.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				Log.d("eagleeye.ona800.GoTest.MapsActivity", "no location permission, location updates not started");
				return false;
			}
			// Zero time and zero distance ask for every update from both GPS and network
			// providers.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
		}
		return true;
	}

	/**
	 * Plots one breadcrumb per accepted fix during a run. A fix is skipped if it is the first,
	 * moved under 10 m, lacks GPS lock in gated sweep, or arrives before six sweeps are queued.
	 * Otherwise it stores the averaged sweep, marker, vertex, RSSI point and clearance decision.
	 */
	private void handleNewLocation(Location newLocation) {
		// The first fix only becomes the reference; mPreLocation moves on only when a fix is
		// plotted.
		if (mPreLocation == null) {
			// first fix: there's nothing to compute distance from, so we only record it.
			mPreLocation = newLocation;
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "first fix, nothing to measure against yet");
			return;
		}

		// Measured from the last plotted fix, so several short moves that add up past 10 m from it
		// still plot.
		float distanceChange = newLocation.distanceTo(mPreLocation);
		// The stationary filter is skipped while mStatusZoomFixCount is 0, so the first fix after
		// start or stop is always plotted.
		if (distanceChange < 10.0f && mStatusZoomFixCount != 0) {
			// practically not moved: counted as stationary, not plotted, not measured
			mStatusStationaryTicks++;
			Log.d("eagleeye.ona800.GoTest.MapsActivity",
					"stationary, distance = " + distanceChange + " m, ticks = " + mStatusStationaryTicks);
			return;
		}
		// Only a real move resets the stationary count that limits spectrogram caching.
		if (distanceChange >= 10.0f) {
			mStatusStationaryTicks = 0;
		}

		// In gated sweep, a fix is only plotted with GPS lock, unless the instrument
		// supplies the GPS position
		if (mGatedSweepActive && !mStatusGpsLock && mGPSSource != EagleeyeUtils.GPS_INSTRUMENT) {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "gated sweep active but GPS not locked, fix not plotted");
			return;
		}

		// Trimmed mean of the last six sweeps in RSSI mode, the strongest sweep in the other
		// modes; null with fewer than six queued.
		Trace temp = getMaxData();
		if (temp == null) {
			// no averaged trace yet: nothing to plot
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "no averaged trace yet, fix not plotted");
			return;
		}

		float maxData = temp.getmMaxTraceData();
		double latitude = newLocation.getLatitude();
		double longitude = newLocation.getLongitude();
		LatLng current_Location_latlng = new LatLng(latitude, longitude);

		// Create color for fill circle
		double colourStep_interval = (Double.parseDouble(mColorExcellent) - Double.parseDouble(mColorPoor)) / 10;
		// The colour step is a tenth of the threshold range: with -70 excellent and -130 poor,
		// (-70 - -130) / 10 gives 6 dB per colour step.
		int intercolor = cb.getColorCode(maxData, Float.parseFloat(mColorExcellent), (float) colourStep_interval);
		// Alpha 0xF0 keeps the dot almost opaque.
		intercolor = MapsGraphics.withAlpha(intercolor, 0xF0); // set alpha to 94%.
		int mTraceCnt = mMarkerArray.size();

		Log.d("eagleeye.ona800.GoTest.MapsActivity", "breadcrumb = " + mTraceCnt + ", lat = " + latitude + ", lon = " + longitude
				+ ", power = " + maxData + " dBm, colour = " + intercolor);

		// Appended in plotting order, so index i in this list matches marker i and vertex i.
		mMaxTraceData.add(Double.valueOf(maxData));

		// The averaged trace gets the fix's position, breadcrumb index and timestamp before it
		// goes to the algorithm.
		temp.setLatLng(current_Location_latlng);
		temp.setLatitude(latitude);
		temp.setLongitude(longitude);
		temp.setIndex(mTraceCnt);
		temp.setTimestamp(getCurrentTimestamp());

		// The vertex is what the exporter saves: the measured value plus mode, frequencies, span,
		// position, index, raw data and timestamp.
		Tracelog vertex_temp = new Tracelog();

		vertex_temp.setmMaxTraceData(maxData);
		vertex_temp.setMasuremode(temp.getMasuremode());
		vertex_temp.setFrequency(temp.getFrequency());
		vertex_temp.setCenterFreq(temp.getCenterFreq());
		vertex_temp.setSpan(temp.getSpan());
		vertex_temp.setLatLng(current_Location_latlng);
		vertex_temp.setLatitude(latitude);
		vertex_temp.setLongitude(longitude);
		vertex_temp.setIndex(mTraceCnt);

		vertex_temp.setTdata(temp.getTdata());
		vertex_temp.setTimestamp(temp.getTimestamp());

		// Dot size depends on the map type, see getCircleBitmap.
		Bitmap intercircle = getCircleBitmap(intercolor);
		// Snippet fields are index, mode, frequency, timestamp, spectrogram row and two empty
		// fields. Rewind reads fields 0 and 4 by position, so none of the values may contain a
		// comma.
		MarkerOptions marker = new MarkerOptions().position(current_Location_latlng)
				.title(String.valueOf(Math.round(maxData * 100.0) / 100.0))
				.flat(true).anchor(0.5f, 0.5f).zIndex(0.0f)
				.snippet(mTraceCnt + "," + temp.getMasuremode() + "," + temp.getFrequency() + "," + temp.getTimestamp() + "," + (mSpectroCnt-1) + ", , ");

		// Google maps powered
		if (mGPSLocationSource == 1) {
			// Only the Google-powered source gets the icon in the options; the bitmap is also
			// passed to addMarker for the map to use.
			marker.icon(BitmapDescriptorFactory.fromBitmap(intercircle));
		}

		// mMarkerArray holds what the map returns, so rewind reads positions and snippets from
		// those objects.
		mMarkerArray.add(mMap.addMarker(marker, intercircle));

		// Showing the result of Clearance Mode
		if (mOperationMode.equals("1")) {
			rl_notibox.setVisibility(mPowerLimit_line_current ? View.VISIBLE : View.GONE);

			// Failing means strictly above the limit: with a limit of -50, -49.5 fails and -50
			// passes.
			boolean isFail = maxData > mPowerLimit_current;
			String decisionText = isFail ? "FAIL" : "PASS";
			if (isFail) {
				mClearanceFailCount++;
			}
			iv_mapview_sc_notibox.setImageResource(isFail ? R.drawable.map_notibox_fail : R.drawable.map_notibox_pass);
			tv_mapview_sc_notibox.setText(isFail ? R.string.clearance_result_fail : R.string.clearance_result_pass);
			// The decision text goes into the saved vertex along with the peak index.
			vertex_temp.setDecision(decisionText); // Recording Pass / Fail

			vertex_temp.setmMaxTraceDataIndex(temp.getmMaxTraceDataIndex());
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "clearance power = " + maxData + ", limit = " + mPowerLimit_current + ", decision = " + decisionText);
		}

		// Added after any clearance decision so the saved vertex carries it.
		mTraceVertexArray.add(vertex_temp);

		// alarm when the power limit is crossed
		if (mPowerLimit_line_current) {
			if (maxData > mPowerLimit_current) {
				// The over-limit alarm sounds only for the first 1200 breadcrumbs.
				if (mTraceVertexArray.size() < 1200) mSound.PlaySound(0, 1);

				// A 10 m ring with a thick stroke marks each over-limit fix.
				mMap.addCircle(new CircleOptions().center(current_Location_latlng).radius(10).fillColor(intercolor)
						.strokeWidth(7).strokeColor(COLOUR_OVER_LIMIT));
				// taking auto screenshot of map
				if (mAutoSaveScreen && mAutosaveScreenCnt % 20 == 0 && mTraceVertexArray.size() < 1000) {
					// Auto screenshots need the option on, the counter at a multiple of 20, and
					// fewer than 1000 breadcrumbs.
					Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosave screenshot = power limit crossed, point = " + mTraceVertexArray.size());
					mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(),
							mMainViewType, mStatusMiniSpectrumFolded, true, false);
				}
			}
		}

		// Counts every plotted fix, not only over-limit ones.
		mAutosaveScreenCnt++;

		// zoom has only to adjust on first 3 positions
		if (mStatusZoomFixCount < 3) {
			// The first three fixes zoom to the configured level; afterwards the camera only pans,
			// on every fifth fix.
			mMap.animateCameraWithZoom(current_Location_latlng, mZoomlevel);
			mStatusZoomFixCount++;
		} else if (moveToCurrentLocationCnt % 5 == 0) {
			// following the user no longer zooms; only pans to the place reached.
			mMap.animateCamera(current_Location_latlng);
		}

		// Counts all plotted fixes, so the every-fifth rule spans the whole session.
		moveToCurrentLocationCnt++;

		// Redraws the RSSI chart with the full list using the current reference level and scale.
		mService_rssi.updateChart(mMaxTraceData, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));

		// This fix becomes the reference for the next distance check.
		mPreLocation = newLocation;

		//Draw Algorithm Polyline
		mMap.removePolylineAlg();

		// While a suspected circle exists, a line is drawn from this fix to its centre; the old
		// line was removed just above.
		if (mMap.ALGCL_isEnabled()) {
			mMap.addPolylineAlg(
					new PolylineOptions().add(current_Location_latlng)
							.add(mMap.ALGCL_getCenter())
							.color(COLOUR_OVER_LIMIT)
							.width(4));
		}

		// Interference calculation with vertex
		if (!mIsClearanceMode && !mStatusIaHuntingCompleted) {
			// latlng & pwr stored in vertex info
			if(findingAlg != null) findingAlg.addVertex(temp);
		}
	}

	/**
	 * One look for all floating buttons: the first drawable and the menu colours when selected,
	 * the second drawable and white otherwise.
	 */
	private static void paintFab(FloatingActionButton fab, boolean selected, int drawable, int drawableR) {
		fab.setIcon(selected ? drawable : drawableR);
		fab.setColorNormalResId(selected ? R.color.white_menu : R.color.white);
		fab.setColorPressedResId(selected ? R.color.white_menu_pressed : R.color.white_pressed);
	}

	/**
	 * Last step of onCreate: clears the old spectrogram log, plays the start sound and, for USB,
	 * builds the permission intent.
	 */
	private void finishScreenSetup() {
		// Deletes the log so rewind in this session can't read sweeps from an earlier one.
		delSpectrodata();
		mSound.PlaySound(1, 0);
		// usb connection
		if (mInstrumentConnectionType.equals("usb")) {
			// USB manager and permission intent are set up only for a USB connection; mUsbReceiver
			// relies on both.
			mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
			// FLAG_MUTABLE gives the mutability flag that Android 12 and later require on a
			// PendingIntent, and lets the system add the device and permission extras.
			mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION").setPackage(getPackageName()),
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
		}
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "onCreate end");
	}

	// get current permission states
	private boolean checkPermission() {
		// Since Android 11 change, must have access to all files to access files stored
		// on phone
		// First checks android version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// From Android 11 the all-files access grant is checked instead of the read
			// permission.
			return Environment.isExternalStorageManager();
		}
		else {
			// checks if read permission is granted (write included)
			int result = ContextCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
			// If value returned as 0, permission has been granted
			return result == PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * Requesting permission to read/write all files
	 */
	private void requestPermission() {
		// Android 11 and later need the all-files access settings screen; earlier versions use the
		// runtime permission dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// First tries the per-app settings page for this package.
			try {
				Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				intent.addCategory("android.intent.category.DEFAULT");
				intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
				startActivityForResult(intent, 20002);
			} catch (Exception e) {
				// Falls back to the general all-files access list if the per-app page can't be
				// opened.
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
				startActivityForResult(intent, 20002);
			}
		}
		else {
			ActivityCompat.requestPermissions(MapsActivity.this,
					new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
					20001);
		}
	}

	/**
	 * Leaves the map for spectrum control: stops the run without clearing it, leaves rewind,
	 * refreshes the setup fields, saves the modes and starts the activity.
	 */
	private void openSpectrumControl() {
		iv_control_start.setImageResource(R.drawable.btn_map_control_start);
		mStatusRunning = false;
		// Marks the screen as being left, so the connection loss that follows in onPause raises no
		// dialog.
		mStatusLeavingScreen = true;

		// Close rewind mode when opening the spectrum screen
		if (mStatusRewindMode) {
			setRewindMode(false);
		}

		// updating global variables in case they were adjusted by mapview
		refreshSpectrumSetupData();

		// saving operation mode so spectrum control reads the current one
		saveOperationModeForSpectrumControl();

		// opening spectrum control
		startActivityForResult(spectrumControlIntent(), 0);
		// Slide transition for entering spectrum control.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * Spectrum control reads these three values from the default shared preferences, so they are
	 * written right before it opens.
	 */
	private void saveOperationModeForSpectrumControl() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		// apply() writes in the background; the in-memory preferences already hold the values for
		// the next reader.
		editor.putString("OperationMode", mOperationMode);
		editor.putString("ih_mode", mOperationHuntingMode);
		editor.putString("RANTAGSEnable", mInstrumentSelectRanTags);
		editor.apply();
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "saved operation mode = " + mOperationMode + " / hunting mode = " + mOperationHuntingMode
				+ " / ran tags = " + mInstrumentSelectRanTags);
	}

	/**
	 * Builds the spectrum control intent with every current setting it needs as an extra.
	 */
	private Intent spectrumControlIntent() {
		Intent intent = new Intent(this, SpectrumControl.class);
		intent.putExtra("mSpectrumGraphTheme", mSpectrumGraphTheme);
		intent.putExtra("ipaddr", mInstrumentIp);
		intent.putExtra("mMasureMode", mMeasureMode);
		intent.putExtra("mGPSSource", mGPSSource);
		intent.putExtra("mAlarmOnOff_spectrum", mAlarmOnOff_spectrum);
		intent.putExtra("mPowerLimit_current", mPowerLimit_current);
		intent.putExtra("mPowerLimit_rssi", mPowerLimit_rssi);
		intent.putExtra("mPowerLimit_chp", mPowerLimit_chp);
		intent.putExtra("mPowerLimit_peak", mPowerLimit_peak);
		intent.putExtra("isPowerLimit_line_current", mPowerLimit_line_current);
		intent.putExtra("isPowerLimit_line_rssi", mPowerLimit_line_rssi);
		intent.putExtra("isPowerLimit_line_chp", mPowerLimit_line_chp);
		intent.putExtra("isPowerLimit_line_peak", mPowerLimit_line_peak);
		intent.putExtra("mMin_graph", mTrace_min);
		intent.putExtra("mMax_graph", mTrace_max);
		intent.putExtra("mMinMax_interval", mTrace_interval);
		intent.putExtra("devicename", mInstrumentDeviceName);
		intent.putExtra("tdd_gpslock", mStatusGpsLock);
		intent.putExtra("ConType", mInstrumentConnectionType);
		intent.putExtra("TargetType", mInstrumentFamily);
		intent.putExtra("mHold", mHold);
		intent.putExtra("GSSlicense", mInstrumentOptionGatedSweep);
		intent.putExtra("TAGSlicense", mInstrumentOptionTags);
		intent.putExtra("inst_screenlock", mInstrumentScreenLock);
		return intent;
	}

	/**
	 * Ends the run and clears everything recorded: breadcrumbs, sweeps, queues, the spectrogram
	 * log, map drawings, algorithm state and counters. It then unlocks the buttons, reloads
	 * visible cell sites and recentres the marker.
	 */
	private void recordingStop() {
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "recording stop, breadcrumbs = " + mTraceVertexArray.size() + ", map type = " + mMapType);

		// Cleared before the lists are emptied, so no plotting runs against half-cleared data.
		mStatusRunning = false;
		mStatusIaHuntingCompleted = false;	//clearing flag for recalculation
		// Tells the algorithm instance to stop; a later start creates a new one.
		if(findingAlg != null) findingAlg.setIsRunning();

		// re-enabling buttons
		iv_control_report.setEnabled(true);
		iv_control_report.setAlpha(1.0f);
		iv_control_history.setEnabled(true);
		iv_control_history.setAlpha(1.0f);
		iv_control_setting.setEnabled(true);
		iv_control_setting.setAlpha(1.0f);
		iv_control_load.setEnabled(true);
		iv_control_load.setAlpha(1.0f);

		// Every list and both queues are emptied, so the next start waits for fresh sweeps.
		mMarkerArray.clear();
		mMaxTraceData.clear(); // A graph
		mTraceVertexArray.clear();
		mTraceSpectroArray.clear();
		mTraceSpectroArray_forRewindmode.clear();
		q_TraceDataQ.clear();
		q_TraceDataQ_forAVG.clear();

		// The on-disk sweep log goes too, and the row counter restarts at 1.
		delSpectrodata();
		mSpectroCnt = 1;
		// mMap.clear() removes every drawing, including cell-site markers, which are redrawn below
		// if they were shown.
		mMap.closeAllInfoWindow();
		mMap.clear();				//we dont need to keep the things on the map

		mMap.removePolylineAlg();
		mMap.ALGCL_remove();
		mMap.remove_Final_Circle(); //remove the circle if any

		// clear zoom status to calibrate to current location
		mStatusZoomFixCount = 0;
		mStatusFindSource = false;

		// reset markers
		fir_sCircle_mStatusZoomFixCount = 1;
		sec_sCircle_mStatusZoomFixCount = 1;
		thi_sCircle_mStatusZoomFixCount = 1;

		// Restarts the auto-screenshot counter at its initial value.
		mAutosaveScreenCnt = 5;

		// Leave rewind mode
		if (mStatusRewindMode) {
			setRewindMode(false);
		}

		// Empties the RSSI chart and hides both suspected-area panels, which also clears the found
		// address.
		mService_rssi.cleargraph();
		showSuspectedAreaInfoview(false);
		showSuspectedAreaInfoview_small(false);

		iv_control_start.setImageResource(R.drawable.btn_map_control_start);

		// if cell sites are shown, load them again
		if (mCellSiteShown && !mCellSiteFile.isEmpty()){
			// Cell sites are drawn again if they were shown before the map was cleared.
			mHandler_loadeNB.sendEmptyMessage(0);
		}

		// bring view back to last gps coordinate
		if (mPreLocation_forBearing == null) {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "no fix yet, leaving the location marker where it is");
			return;
		}
		mMap.setMyLocation(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()), 90f);
	}

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        // Every resume rebuilds the state: location updates, settings, connection, measure mode,
        // chart setup, mock provider, map type, battery poll and rewind callback, in that order.
        super.onResume();

        // make sure we are not thinking that we are in the background
        mStatusOnStop = false;

        // Each visit starts with the full set of connection retries.
        mConnectTimeoutRetriesLeft = 3;

        // prevent the colour edittexts from grabbing focus
        et_color_poor.clearFocus();
        et_color_excellent.clearFocus();

        // also prevent the soft keyboard from popping up
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftKeyboard();
            }
        }, 100L);

        // start location updates, stop here if that is not possible
        if ( !startLocationUpdates() ) return;

        // load settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Debug options read on each resume.
        mTvFpsDebug.setVisibility(prefs.getBoolean("ona800_fps_debug", false) ? View.VISIBLE : View.GONE);
        mSkipGpsLockDebug = prefs.getBoolean("ona800_skip_gps_lock_debug", false);

        // read settings from the preferences
        readResumeSettings(prefs);

        // For USB, a pending permission answer makes this return false and the rest of onResume is
        // skipped; the USB receiver starts the setup once the answer arrives.
        if ( !connectToInstrument() ) return;

        // measure mode
        applyMeasureModeToScreen();

        // init the spectrogram and spectrum with parameters already set in the preferences
        applySpectrumSettings(prefs);

        // min/max hold timer
        applyMinMaxTraceTimer();

        // GPS source
        applyMockProvider();

        // map type
        applyMapType(prefs);

        // Instrument battery replies come back to traceHandler as message what 5.
        startBatteryPoll();

        // Shows a dialog if checkGPSenabled reports no source.
        warnIfNoLocationSource();

        // rewind pins
        wireRewindMarkerCallback();
    }

    /**
     * read settings from the preferences
     */
    private void readResumeSettings(final SharedPreferences prefs) {
        // A resume starts disconnected until the instrument answers.
        mStatusConnected = false;
        mStatusLeavingScreen = false;

        // Graph theme 0 is dark.
        mSpectrumGraphTheme = Integer.parseInt(prefs.getString("spectrumtheme", "0"));
        // the default measure mode depends on the operation mode known before this read
        mMeasureMode = Integer.parseInt ( prefs.getString("measuremode", String.valueOf(mOperationMode.equals("0") ? 0 : 2)) );
        // The measure-mode default above used the operation mode from before this read: "0" gives
        // RSSI (0), anything else peak (2).
        mOperationMode = prefs.getString("OperationMode", "0");

        mapviewFlipper.setFocusable(true);
        rl_colorcode.setFocusable(true);
        rl_colorcode.setFocusableInTouchMode(true);

        // If any one of the four limits isn't an integer, all four fall back to -50.
        try {
            mPowerLimit_current = Integer.parseInt(prefs.getString("powerlimit_current", String.valueOf(-50)));
            mPowerLimit_rssi = Integer.parseInt(prefs.getString("limitline_rssi_value", String.valueOf(-50)));
            mPowerLimit_chp = Integer.parseInt(prefs.getString("limitline_chp_value", String.valueOf(-50)));
            mPowerLimit_peak = Integer.parseInt(prefs.getString("limitline_peak_value", String.valueOf(-50)));
        } catch (Exception ex) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "unusable power limit in the preferences, using = " + -50, ex);
            mPowerLimit_current = -50;
            mPowerLimit_rssi = -50;
            mPowerLimit_chp = -50;
            mPowerLimit_peak = -50;
        }

        // The preference is in MHz: "1.5" becomes 1,500,000 Hz. A bad value becomes 1 MHz and is
        // written back as "1.0".
        try {
            mMeasureBW = Float.parseFloat(prefs.getString("masureBW", "1")) * 1000000f;
        } catch (Exception ex) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "unusable measurement bandwidth in the preferences, using 1 MHz", ex);
            mMeasureBW = 1000000f;

            // write the preferences here!
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putString("masureBW", String.valueOf(mMeasureBW / 1000000f));
            prefEditor.apply();
        }

        // Like most reads here, a non-numeric preference makes parseInt throw out of onResume.
        mZoomlevel = Integer.parseInt(prefs.getString("zoomlevel", "16"));
        mGPSSource = Integer.parseInt(prefs.getString("GPSSource", "1"));
        mGPSNotation = Integer.parseInt(prefs.getString("GPSNotation", "0"));

        mAlarmOnOff_map = prefs.getBoolean("alarmsound_map", true);
        mAlarmOnOff_spectrum = prefs.getBoolean("alarmsound_spectrum", true);
        mSound.setAlarmEnable(mAlarmOnOff_map);

        // power limit lines and min/max hold
        mPowerLimit_line_current = prefs.getBoolean("isPowerLimit_line_current", true);
        mPowerLimit_line_rssi = prefs.getBoolean("limitline_rssi_enable", true);
        mPowerLimit_line_chp = prefs.getBoolean("limitline_chp_enable", true);
        mPowerLimit_line_peak = prefs.getBoolean("limitline_peak_enable", true);
        mTrace_min = prefs.getBoolean("min_trace", false);
        mTrace_max = prefs.getBoolean("max_trace", false);

        mTrackingPos = Integer.parseInt ( prefs.getString("trackingpos", String.valueOf(250)) );
        // Gate values for the gated sweep option.
        mTDD_GateDelay = Double.parseDouble(prefs.getString("tdd_delay", "2.1"));
        mTDD_GateLength = Double.parseDouble(prefs.getString("tdd_length", "0.5"));
        // Parsed as an integer although the field is a double.
        mTDD_StdSignal = Integer.parseInt(prefs.getString("tdd_stdsignal", "2"));
        mGatedSweepActive = prefs.getBoolean("tdd_gatedsweep", false);
        // Gated sweep active means zero mode "0"; inactive means "1", which makes the connect path
        // move to the interference analyzer.
        mGatedSweepMode = mGatedSweepActive ? "0" : "1";

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "measure mode = " + mMeasureMode + ", operation mode = " + mOperationMode + ", gps source = " + mGPSSource +  ", tracking pos = " + mTrackingPos + ", gated sweep = " + mGatedSweepActive + ", gated sweep mode = " + mGatedSweepMode);

        // Pushes the current setup data to the charts and labels before the instrument sends
        // anything new.
        mSetupData.setnGatedSweepMode(mGatedSweepMode);
        // view to user
        setSpectrumSetupData(mSetupData);

        // tablet screenlock
        mTabletScreenLock = prefs.getBoolean("screenlock", false);

        // Auto-save switches used by the battery receiver, handleNewLocation, the algorithm
        // handler and onPause.
        mAutoSaveTrace = prefs.getBoolean("autosavetrace", false);
        mAutoSaveScreen = prefs.getBoolean("autosavescreen", false);

        // A bad refresh interval becomes 0, which turns off the periodic min/max reset.
        try {
            mTrace_interval = Integer.parseInt(prefs.getString("traceRefreshTime", "10")) ;
        } catch (Exception ex) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "unusable min/max refresh interval in the preferences, using 0", ex);
            mTrace_interval = 0;
        }

        // map algorithm parameters
        alg_interval = Integer.parseInt(prefs.getString("alg_interval", "3"));
        alg_grid_extensionRatio = Integer.parseInt(prefs.getString("alg_gridratio", "10"));
        alg_gridCount = Integer.parseInt(prefs.getString("alg_gridcount", "20"));
        alg_gridCount_res = Integer.parseInt(prefs.getString("alg_gridcount_resnlls", "5"));
        // Fixed at 40, not read from the preferences.
        alg_powerLimit = 40;
        alg_COMweight = Integer.parseInt(prefs.getString("alg_comweight", "1000"));
        // Default source position used when no preference is set.
        alg_sig_lat = Double.parseDouble(prefs.getString("alg_source_lat", "37.652677"));
        alg_sig_lng = Double.parseDouble(prefs.getString("alg_source_lng", "126.899375"));
        screenlock_thres = Integer.parseInt(prefs.getString("screenlock_thres", "10"));

        // Passed to each new InterferenceFinding.
        source_point = new LatLng(alg_sig_lat,alg_sig_lng);
    }

    /**
     * connect to the instrument - wi-fi connects or requests usb
     */
    private boolean connectToInstrument() {
        // wi-fi
        if (mInstrumentConnectionType.equals("wifi")) {
            // give the connection some time before the first command
            settle(300L);
            // spectrum setup
            request_SpectrumSetup();
            // Wi-fi waits 300 ms on the main thread and then starts the setup, whose network work
            // runs on its own thread.
            return true;
        }

        // USB
        IntentFilter filter = new IntentFilter();
        // The receiver is registered on every resume and unregistered in onPause.
        filter.addAction("com.android.example.USB_PERMISSION");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        // A failed registration is only logged; the connection attempt goes on.
        try {
            registerReceiver(mUsbReceiver, filter);
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb receiver = registered");
        } catch (Exception ex) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not register the usb receiver", ex);
        }

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb retry in flight = " + mStatusRetrying);
        // only the first pass requests the setup, later passes wait for the retry already in flight
        if ( !mStatusRetrying ) {
            // The first resume requests the setup itself and flags that a USB attempt is in
            // progress.
            request_SpectrumSetup();
            mStatusRetrying = true;
        } else {
            // A later resume with an attempt pending only shows a cancellable spinner and returns
            // false.
            mUsbConnectDialog = ProgressDialog.show(MapsActivity.this, null, null, true, true);
            mUsbConnectDialog.setContentView(R.layout.progress_layout);
            mUsbConnectDialog.setCancelable(true);
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "waiting for the usb retry, skipping the rest of onResume");
            return false;
        }
        return true;
    }

    /**
     * measure mode
     */
    private void applyMeasureModeToScreen() {
        // Chooses the label, the channel-power bar and which limit and limit line are current. An
        // unknown mode leaves all of them as they were.
        switch ( mMeasureMode ) {
            case 0:
                tv_map_measuremode.setText(R.string.measuremode_rssi);

                rl_chp_bar_parent.setVisibility(View.GONE);
                mPowerLimit_current = mPowerLimit_rssi;
                mPowerLimit_line_current = mPowerLimit_line_rssi;

                break;
            case 1:
                tv_map_measuremode.setText(R.string.measuremode_chp);

                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(0x4033FF00);

                mPowerLimit_current = mPowerLimit_chp;
                mPowerLimit_line_current = mPowerLimit_line_chp;

                break;
            case 2:
                tv_map_measuremode.setText(R.string.measuremode_peak);

                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(0x4000FFF2);

                mPowerLimit_current = mPowerLimit_peak;
                mPowerLimit_line_current = mPowerLimit_line_peak;

                break;
        }

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "limit line = " + mPowerLimit_line_current + " / " + mPowerLimit_current);

        // Clearance mode follows the operation mode read on resume; the pass/fail box stays hidden
        // until a run starts.
        mIsClearanceMode = mOperationMode.equals("1");
        rl_notibox.setVisibility(View.GONE);
        // The floating menu stays collapsed in the full-screen spectrogram.
        if ( mMainSpectroType == 1 ) fab_menu.collapse(); else fab_menu.expand();
    }

    /**
     * spectrum - Y axis, span, frequency, coloring
     */
    private void applySpectrumSettings(SharedPreferences prefs) {
        // Reads the last spectrum setup from the preferences; traces later overwrite these through
        // refreshBottomInfo.
        mRefLevel = prefs.getString("mRefLevel", "0");
        mScale = prefs.getString("mScale", "10");
        mCenterFreq = prefs.getString("mCenterFreq", "2000");
        mStartFreq = prefs.getString("mStartFreq", "2000");
        mStopFreq = prefs.getString("mStopFreq", "2000");
        mSpan = prefs.getString("mSpan", "10");
        mRBW = prefs.getString("mRBW", "2000");
        mVBW = prefs.getString("mVBW", "2000");
        mPreamp = prefs.getString("mPreamp", "On");
        mAtten = prefs.getString("mAtten", "20");

        // The instrument touch lock is turned on again on every resume, and the button is painted
        // to match.
        mInstrumentScreenLock = true;

        paintFab(fab9_screenlock, true, R.drawable.map_map_control_floating_unlock_down, R.drawable.map_map_control_floating_unlock_up);
        mInstrument.write("SYSTem:TOUCh:LOCK");

        // A non-integer scale becomes 10, a non-numeric reference level 0, a non-numeric span 10.
        if ( !EagleeyeConvert.isNumeric(mScale) ) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "unusable scale from the preferences = " + mScale + ", using = " + 10);
            mScale = "10";
        }
        if ( !EagleeyeConvert.isNumericDouble(mRefLevel) ) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "unusable ref level from the preferences = " + mRefLevel + ", using = " + 0);
            mRefLevel = "0";
        }
        if ( !EagleeyeConvert.isNumericDouble(mSpan) ) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "unusable span from the preferences = " + mSpan + ", using = " + 10);
            mSpan = "10";
        }

        // The chart's top is the reference level and each of its divisions spans the scale in dB.
        float min = Float.parseFloat(mRefLevel);
        float scaleValue = Float.parseFloat(mScale);

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "centre freq = " + mCenterFreq + ", span = " + mSpan + ", ref level = " + mRefLevel + ", scale = " + mScale);
        mSpectrumChartService.setYAxis(min, scaleValue);
        mSpectrumChartService.setSpan(Float.parseFloat(mSpan));

        // colors/thresholds
        refreshColourScale();

        // spectrogram
        mSpectrogram.fillBlack();

        // coloring
        if ( mColorPoor.isEmpty() ) mColorPoor = "-130.00";
        if ( mColorExcellent.isEmpty() ) mColorExcellent = "-70.00";

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "color poor = " + mColorPoor + ", excellent = " + mColorExcellent);

        // For example, start 1990000000, stop 2010000000 and tracking point 250 give 1990000000 +
        // 250 × (20000000 / 500) = 2000000000 Hz.
        mTrackingFreq = String.valueOf(getFreq(mTrackingPos));
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "tracking freq = " + mTrackingFreq + ", measure bw = " + mMeasureBW);
        // The tracking label here is only set for wi-fi.
        if (mInstrumentConnectionType.equals("wifi")) tv_chartFrequency.setText ( getString(R.string.mapsactivity_minispec_freq) + " " + MapsActivity.freqText(mTrackingFreq) );
        mSpectrumChartService.setChbw(mMeasureBW);

        applySpectrumGraphTheme();

        // now for the view
        mService_rssi.setIsLimitLine(mPowerLimit_line_current);
        // The limit line's colour comes from the ColorBar at the current limit, reference level
        // and scale.
        int colorCode = cb.getColorCode(mPowerLimit_current, min, scaleValue);
        mService_rssi.setLimitline(mPowerLimit_current, min, scaleValue, colorCode);

        applyMeasureMode();
    }

    /**
     * min max hold timer
     */
    private void applyMinMaxTraceTimer() {
        // Reapplies the limit line and min/max options, then restarts or stops the reset timer and
        // refreshes the channel-power bar.
        mSpectrumChartService.setLimitline(mPowerLimit_current);
        mSpectrumChartService.setIsLimitLine(mPowerLimit_line_current);
        mSpectrumChartService.setMinMax_trace(mTrace_min, mTrace_max, mTrace_interval);
        mSpectrumChartService.setminmax_reset();

        // True when either the min or the max trace is shown.
        boolean trace_minmax = mTrace_min || mTrace_max;

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "min/max hold = " + trace_minmax + " / interval = " + mTrace_interval);

        // The old timer is always cancelled; when min/max is now off, the held data is cleared
        // once more.
        if ( mMinMaxTimer != null ) {
            mMinMaxTimer.cancel() ;
            mMinMaxTimer = null;
            // min/max hold is being turned off, reset the data now
            if ( !trace_minmax ) mSpectrumChartService.setminmax_reset();
        }
        // periodically reset the min/max traces
        if ( trace_minmax && mTrace_interval != 0 ) {
            // The Timer thread resets min/max every interval seconds, the first time 10 ms after
            // scheduling. For example 10 s gives a reset every 10,000 ms.
            mMinMaxTimer = new Timer();
            mMinMaxTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mSpectrumChartService.setminmax_reset();
                }
            }, 10L, mTrace_interval * 1000L);
        }
        // tablet speaker
        mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_map);
        // The bar width depends on bandwidth and span, which may have changed.
        setChpBarWidth();
    }

    /**
     * GPS source (instrument or tablet)
     */
    private void applyMockProvider() {
        // With the tablet as GPS source, a provider is created only to shut it down, which clears
        // any test provider left by an earlier visit.
        if ( mGPSSource != EagleeyeUtils.GPS_INSTRUMENT ) {
            MockLocationProvider provider = new MockLocationProvider(LocationManager.GPS_PROVIDER, this);
            provider.shutdown();
            mMockProvider = null;

            return;
        }

        try {
            // With the instrument as GPS source, a working provider ends here; otherwise the user
            // is sent to developer options to allow mock locations.
            mMockProvider = new MockLocationProvider(LocationManager.GPS_PROVIDER, this);
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "mock location provider = " + mMockProvider);
            if ( mMockProvider.connectNew() ) return;

            // mock locations have to be enabled in the developer options
            new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage(R.string.mapsactivity_dialog_need_mocklocation)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                mContext.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                            } catch (Exception ex) {
                                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not open developer options", ex);
                                Toast.makeText(mContext, R.string.mapsactivity_dialog_need_mocklocation, Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .show();
        } catch ( Exception ex ) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not attach the mock location provider", ex);
            Toast.makeText(MapsActivity.this, R.string.mapsactivity_dialog_need_mocklocation, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Chooses the location source from the language, rebuilds the map if the type changed, and
     * shows only the floating button that fits the current map.
     */
    private void applyMapType(SharedPreferences sharedPreferences) {

        // The language default: 1 (OSM) for "zh", else 0 (Google).
        int mapType = "zh".equals(mLanguage) ? 1 : 0;

        // The location source follows the language default, not the stored map type.
        mGPSLocationSource = mapType != 0 ? 2 : 1;
        int newmapType = Integer.parseInt(sharedPreferences.getString("maptype", String.valueOf(mapType)));

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "map type = " + mMapType + ", new map type = " + newmapType + ", location source = "
                + mGPSLocationSource);

        // A changed map type stops the recording, which clears the run, before the new map view is
        // built.
        if (newmapType != mMapType) {
            recordingStop();
            mMapType = newmapType;
            createMapView();
            mMap.setGPSNotation(mGPSNotation);
        }

        // fab7 (satellite) shows for the Google map, fab8 (offline maps) for OSM.
        mapType = mMapType == 0 ? 1 : 0;

        fab7_maptype.setVisibility(mapType != 0 ? View.VISIBLE : View.GONE);
        fab8_offlinemap.setVisibility(mapType != 0 ? View.GONE : View.VISIBLE);

    }

    private void startBatteryPoll() {
        // tagsTypeFor turns tags mode and RAN tags into the poll type.
        mInstrument.startStatusPoll(traceHandler, MapsInstrument.tagsTypeFor(mIsTagsMode, mRanTagsEnable));
    }

    private void stopBatteryPoll() {
        mInstrument.stopStatusPoll();
    }

    private void warnIfNoLocationSource() {

        // checkGPSenabled may also shut down or attach the mock provider.
        if (checkGPSenabled()) {
            return;
        }

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "no location source, warning the user");

        new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.location_disable)
                .setMessage(R.string.location_disable_msg)
                .setPositiveButton(R.string.ok, null)
                .show();

    }

    /**
     * Shows the recorded sweep and RSSI point for a breadcrumb tapped in rewind mode.
     */
    private void wireRewindMarkerCallback() {

        mMap.onRewindmodeCallback(new IRewindmodeCallback() {

            @Override
            public void onRewindMarkerClick(String[] arrayList_MarkerRewind) {

                Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind marker snippet = " + Arrays.toString(arrayList_MarkerRewind));

                // Before the rewind sweeps are loaded, taps do nothing.
                int rewindIndex = mTraceSpectroArray_forRewindmode.size();

                if (rewindIndex == 0) {
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "no rewind sweeps loaded, nothing to show");
                    return;
                }

                // Field 4 is the breadcrumb's spectrogram row. An index at or past the end is
                // clamped to the last row: with 120 rows, 130 becomes 119.
                int tScale = Integer.parseInt(arrayList_MarkerRewind[4]);
                // Only the upper bound is clamped.
                tScale = rewindIndex - tScale <= 0 ? rewindIndex - 1 : tScale;

                Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind chart index = " + tScale + " of " + rewindIndex);

                try {
                    mSpectrumChartService.updateChart_forHistoryMode(mTraceSpectroArray_forRewindmode.get(tScale));

                    mService_rssi.updateChart_forHisMode(mMaxTraceData, Integer.parseInt(arrayList_MarkerRewind[0]),
                            Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
                } catch (Exception e) {
                    Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not show the rewound trace at index " + tScale, e);
                }

            }

            @Override
            public void OnRewindMapClick() {

            }

            @Override
            public void onRewindMarkerClick_index(int rewindIndex) {
                setRewindPosition(rewindIndex); // rewindIndex위치로 이동한다.
            }
        });

    }

    /**
     * Pauses the rewind loader, clears the USB retry flag, stops the mock provider and disconnects
     * the fused client.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // RewindSpectroLoadTask waits while this is set.
        mStatusOnStop = true;
        // Cleared so the next resume requests the USB setup itself.
        mStatusRetrying = false;
        iv_control_start.clearAnimation();
        // The mock provider is shut down only when the instrument is the GPS source.
        if (mGPSSource == EagleeyeUtils.GPS_INSTRUMENT && mMockProvider != null) {
            mMockProvider.shutdown();
            mMockProvider = null;
        }
        try {
            mSpectrumChartService.setIsLimitLine(false);
            // Only the fused client is stopped here; LocationManager updates stop in onPause.
            if (mGPSLocationSource == 1) {
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                    iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_inactive);
                }
            }
        } catch (Exception e) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not stop location updates", e);
        }
    }

    // 1. Close the connection to the instrument.
    // 2. Stop the location updates.
    // 3. Stop a running measurement.
    // 4. Save the trace if auto save is on.
    @Override
    protected void onPause() {
        // Closes the instrument link and its timers, unregisters the USB receiver, stops
        // LocationManager updates and pauses a running run, then auto-saves if enabled.
        super.onPause();
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "onPause, location source = " + mGPSLocationSource);

        // Status poll and chart timer stop before the connection closes, so neither runs on a
        // closed link.
        stopBatteryPoll();
        stopChartSchedule();
        // Closing the link here is why the next resume has to reconnect.
        mInstrument.close();
        mStatusConnected = false;

        // The USB receiver is unregistered only for a "usb" connection. onResume may have
        // returned before registering it, so a failed unregister is only logged.
        if (mInstrumentConnectionType.equals("usb")) {
            try {
                unregisterReceiver(mUsbReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "usb receiver was not registered", e);
            }
        }

        // Remove location updates.
        if (mGPSLocationSource == 2 && mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }

        // A running run is paused, not stopped; its data stays for the next resume.
        if (mStatusRunning) {

            mStatusRunning = false;
            iv_control_start.setImageResource(R.drawable.btn_map_control_start);
            iv_control_save.setImageResource(R.drawable.map_main_control_save_down);
            mMap.removePolylineAlg();
        }

        // Trace auto-save runs on every pause when enabled, running or not.
        if (mAutoSaveTrace) {

            mExporter.saveAutomatic();
        }

    }

    @Override
    protected void onDestroy() {

        // Stops the FPS overlay before the rest of the teardown.
        mMapsFps.stop();

        // Moves the instrument back to the zero measurement if gated sweep was active.
        if (mGatedSweepActive) {

            mInstrument.write("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero");
        }

        // The gated sweep preference is always cleared, so the next start begins without it.
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        prefEditor.putBoolean("tdd_gatedsweep", false);
        prefEditor.apply();

        // Shuts the instrument helper down and finishes the chart service.
        mInstrument.shutdown();
        mSpectrumChartService.onFinish();

        try {
            unregisterReceiver(mBatInfoReceiver);
        } catch (Exception e) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not unregister the battery receiver", e);
        }

        super.onDestroy();
    }

    /**
     * Takes over the back key: it leaves at once when idle with nothing recorded, and otherwise
     * asks first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Other keys are left to the platform.
        if (keyCode != KeyEvent.KEYCODE_BACK) {

            return super.onKeyDown(keyCode, event);
        }


        Log.d("eagleeye.ona800.GoTest.MapsActivity", "back key, connected = " + mStatusConnected + ", running = " + mStatusRunning);

        // Leave at once only when nothing runs and nothing was recorded.
        if (!mStatusRunning && mMarkerArray.isEmpty()) {

            mStatusLeavingScreen = true;
            exitByBackKey();
        } else {

            new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.mapsactivity_dialog_isstop_title)
                    .setMessage(R.string.mapsactivity_dialog_isstop_message)
                    .setPositiveButton(R.string.mapsactivity_dialog_isstop_stop, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            mStatusLeavingScreen = true;
                            exitByBackKey();
                        }
                    })
                    .setNeutralButton(R.string.mapsactivity_dialog_isstop_save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            mExporter.promptAndSave(MapsExporter.Format.HUNTING);
                        }
                    })
                    .setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel, null)
                    .show();

        }

        // The back key is always consumed, so the platform never finishes the activity on its own.
        return true;
    }

    /**
     * Sets the result, resets gated sweep on the instrument and in the preferences, stops the
     * chart timer and finishes.
     */
    protected void exitByBackKey() {
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "exit by back key, connected = " + mStatusConnected);
        // RESULT_OK tells the caller the instrument was connected when the screen was left.
        setResult(mStatusConnected ? RESULT_OK : RESULT_CANCELED, getIntent());

        if (mGatedSweepActive) {
            mInstrument.write("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero");
        }

        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        prefEditor.putBoolean("tdd_gatedsweep", false);
        prefEditor.apply();

        stopChartSchedule();
        finish();
    }

    private String getCurrentTimestamp() {
        return MapsExporter.currentTimestamp();
    }

    /**
     * Dot radius is 25 px on the OSM map and 15 px on the Google map.
     */
    private Bitmap getCircleBitmap(int rssi) {

        return MapsGraphics.circle(rssi, mMapType == 1 ? 25 : 15);
    }

    /**
     * Entering rewind needs recorded breadcrumbs and sweeps; otherwise a toast appears and nothing
     * changes.
     */
    private void setRewindMode(boolean b) {

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind mode = " + b + " / sweeps = " + mTraceSpectroArray.size() + " / breadcrumbs = " + mMarkerArray.size());

        // Both lists have to be non-empty; leaving rewind is always allowed.
        if (b && (mTraceSpectroArray.isEmpty() || mMarkerArray.isEmpty())) {
            Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_save_notestdata, Toast.LENGTH_SHORT)
                    .show();

        } else {

            // Icon and dividers follow the mode.
            mStatusRewindMode = b;
            iv_control_rewind.setImageResource(mStatusRewindMode ? R.drawable.map_main_control_rewind_active : R.drawable.map_main_control_rewind_up);
            ll_map_rssi_divider.setVisibility(mStatusRewindMode ? View.VISIBLE : View.GONE);
            ll_map_spectro_divider.setVisibility(mStatusRewindMode ? View.VISIBLE : View.GONE);

            // Entering pauses a running run, clears the tracking label, starts loading sweeps from
            // the log and jumps the RSSI chart to its end.
            if (b) {
                if (mStatusRunning) {
                    mStatusRunning = false;
                    iv_control_start.setImageResource(R.drawable.btn_map_control_start);
                    Toast.makeText(mContext, R.string.specCtl_enter_title, Toast.LENGTH_SHORT).show();
                }

                tv_chartFrequency.setText("");

                // Loading runs in the background; the charts and map are told about rewind mode
                // below, before the load finishes.
                loadSpectrodata();

                mService_rssi.setXAxisToLast();

                mMap.removePolylineAlg();

            } else {

                // Leaving drops the rewind copy and restores the chart and tracking label.
                mTraceSpectroArray_forRewindmode.clear();
                mService_rssi.setXAxisToInit();

                int freqInt = mCenterFreq.equals(mTrackingFreq) ? R.string.mapsactivity_minispec_freq_center
                        : R.string.mapsactivity_minispec_freq;

                tv_chartFrequency.setText(getString(freqInt) + " " + freqText(mTrackingFreq));

            }

            mSpectrumChartService.setRewindMode(mStatusRewindMode);
            mMap.setRewindmode(mStatusRewindMode);

        }

    }

    /**
     * Distance in metres between two points through the two shared scratch Locations.
     */
    private float distanceTo(LatLng latlngStart, LatLng latlngStop) {

        // The scratch objects are reused, so calls must not overlap across threads.
        mScratchFrom.setLatitude(latlngStart.latitude);
        mScratchFrom.setLongitude(latlngStart.longitude);

        mScratchTo.setLatitude(latlngStop.latitude);
        mScratchTo.setLongitude(latlngStop.longitude);

        return mScratchFrom.distanceTo(mScratchTo);
    }

    /**
     * Parses one trace message, completes it with the current setup, takes the GPS fix from it or
     * from the tablet, and queues it for the chart and the average.
     */
    private void onTraceReceived(Object object) {

        mMapsFps.onTraceReceived();

        // Anything but a String is logged and dropped.
        if (!(object instanceof String)) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "trace message payload was not a string, payload = " + object);
            return;
        }

        // The parser returns null on failure.
        mTrace = mTraceParser.parsing((String) object);

        // After more than 30 failures in a row, the next message forces a reconnect and that trace
        // is discarded: for example the 32nd message after 31 failures.
        if (mTraceParseErrorCount > 30) {
            // too many failed parses: reconnect and set the instrument up again
            mTraceParseErrorCount = 0;
            mInstrument.close();
            settle(100);
            request_SpectrumSetup();

        } else if (mTrace == null) {
            // A failure is counted; a success resets the count.
            mTraceParseErrorCount++;

            Log.e("eagleeye.ona800.GoTest.MapsActivity", "trace parse failed, count = " + mTraceParseErrorCount);

        } else {

            // The setup values come from this screen's fields, not from the trace.
            mTraceParseErrorCount = 0;

            try {
                mTrace.setMasuremode(mMeasureMode);
                mTrace.setMasureBW((long) mMeasureBW);
                mTrace.setSpan(Long.parseLong(mSpan));
                mTrace.setmRBW(Float.parseFloat(mRBW));
                mTrace.setmVBW(Float.parseFloat(mVBW));

                // The trace's value at the tracking point becomes its peak.
                mTrace.setmMaxTraceData((float) mTrace.getMaxT(mTrackingPos));

                if (mMeasureMode == 2) {
                    if (mMapsFps != null) {
                        mMapsFps.setPeakPowerInfo("peak power span = " + mSpan + ", bandwidth = " + mMeasureBW
                                + ", window = " + mTrace.getmPeakWindowStart() + ".." + mTrace.getmPeakWindowStop() + ", peak at " + mTrace.getmMaxTraceDataIndex());
                    }
                }

                mTrace.setmMinTraceData((float) mTrace.getMinT());

                // Needs mCenterFreq as integer Hz; any parse error lands in the catch below and
                // the rest of the block is skipped.
                mTrace.setCenterFreq(Long.parseLong(mCenterFreq)); //"center Freq"对应的值
                // The frequency of the peak index, from the start and stop frequencies.
                mTrace.setFrequency(getFreq(mTrace.getmMaxTraceDataIndex()));

                // Hold is "1" when set; while set, the chart redraws from stored data and a
                // running run is paused.
                mHold = mTrace.getHold();

                if (mHold != null) {
                    mStatusHold = mHold.equals("1");
                    mSpectrumChartService.setHold(mStatusHold);
                    showHoldLabel(mStatusHold);

                    if (mStatusHold && mStatusRunning) {

                        iv_control_start.setImageResource(R.drawable.btn_map_control_start);
                        Toast.makeText(mContext, R.string.specCtl_enter_title, Toast.LENGTH_SHORT).show();

                        mStatusRunning = false;

                    }

                }

                mMaxTData = mTrace.getmMaxTraceData();

                // A missing value leaves the gated state alone; "Off" means sweep mode "1", any
                // other value zero mode "0".
                String gatedSweepMode = mTrace.getGatedSweepMode();
                if (gatedSweepMode != null) {
                    boolean zeroMode = !"Off".equals(gatedSweepMode);

                    mGatedSweepMode = zeroMode ? "0" : "1";

                    setGatedSweepActive(zeroMode);
                }

                // In tags mode the sync status is kept for the indicator.
                if (mIsTagsMode) {

                    mTAGSSyncStatus = mTrace.getSyncStatus();
                }


            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not apply the current setup to the trace", e);
            }

            try {

                // The parser marks "no position" with the text "null"; GPS lock follows it.
                if ("null".equals(mTrace.getLatDeg())) {
                    mStatusGpsLock = false;
                } else {
                    mStatusGpsLock = true;

                    // With the instrument as GPS source, its degrees, minutes and seconds become
                    // decimal degrees rounded to seven places, and the fix is pushed to the mock
                    // provider.
                    if (mGPSSource == EagleeyeUtils.GPS_INSTRUMENT) {
                        mTrace.setLatitude(EagleeyeConvert.ConvertDMSToDegree_5G(mTrace.getLatDeg(), mTrace.getLatMin(),
                                mTrace.getLatSec(), mTrace.getNS()));
                        mTrace.setLongitude(EagleeyeConvert.ConvertDMSToDegree_5G(mTrace.getLonDeg(), mTrace.getLonMin(),
                                mTrace.getLonSec(), mTrace.getEW()));

                        // lat/lng rounded to seven decimal places
                        double traceLatitude = Double.parseDouble(String.format(Locale.US, "%.7f", mTrace.getLatitude()));
                        double traceLongitude = Double.parseDouble(String.format(Locale.US, "%.7f", mTrace.getLongitude()));

                        mTrace.setLatLng(new LatLng(traceLatitude, traceLongitude));

                        // For "zh" the position passes through EagleeyeConvert.wgs2gcj before it
                        // is stored and pushed.
                        if ("zh".equals(mLanguage)) {
                            double[] traceLatLng_offset = EagleeyeConvert.wgs2gcj(traceLatitude, traceLongitude);
                            mTrace.setLatitude(traceLatLng_offset[0]);
                            mTrace.setLongitude(traceLatLng_offset[1]);
                            mTrace.setLatLng(new LatLng(traceLatLng_offset[0], traceLatLng_offset[1]));
                            pushMockLocation(traceLatLng_offset[0], traceLatLng_offset[1]);
                        } else {
                            pushMockLocation(mTrace.getLatitude(), mTrace.getLongitude());
                        }

                    }

                }


            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not read the instrument fix", e);
            }

            try {
                // Dropping the oldest entry first keeps each queue at or below its capacity (10
                // and 7), so add never fails on a full queue.
                if (q_TraceDataQ.size() > 9) {
                    q_TraceDataQ.poll();
                }

                if (q_TraceDataQ_forAVG.size() > 6) {
                    q_TraceDataQ_forAVG.poll();
                }

                // With the tablet as GPS source, the trace is stamped with the tablet's last fix.
                if (mGPSSource != EagleeyeUtils.GPS_INSTRUMENT && mPreLocation_forBearing != null) {

                    mTrace.setLatitude(mPreLocation_forBearing.getLatitude());
                    mTrace.setLongitude(mPreLocation_forBearing.getLongitude());
                    mTrace.setLatLng(
                            new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()));

                }

                // The same trace object goes into both queues; getMaxData returns a copy in RSSI
                // mode so the queued values stay as they are.
                q_TraceDataQ.add(mTrace);
                q_TraceDataQ_forAVG.add(mTrace);

            } catch (Exception e) {
                // On failure, the trace is dropped and mTrace becomes null until the next message.
                mTrace = null;
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not locate or queue the trace", e);
            }

        }

    }

	/**
	 * push a mock location to the provider, logging a refused push
	 * (SecurityException) instead of letting it crash the screen
	 */
	private void pushMockLocation(double lat, double lon) {
		try {
			mMockProvider.pushLocation(lat, lon);
		} catch (SecurityException e) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "mock location push refused", e);
		}
	}

	/*----------------------------Start Listening----------------------------*/
	private void trace_handleMessage(Message msg) {
		// Routes instrument link messages by code; unknown codes are ignored.
		switch (msg.what) {
			// A trace string to parse.
			case 1:     // trace data
				onTraceReceived(msg.obj);
				break;

			case 0:     // instrument connected
				onInstrumentConnected();
				break;

			case 2:     // instrument disconnected
				onInstrumentDisconnected();
				break;

			// battery charge percent string
			case 5:
				// A battery reply from the status poll; a bad reply is only logged.
				String batteryReply = (String) msg.obj;
				try {
					updateBatteryStatus(batteryReply);
				} catch (Exception e) {
					Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not update the battery readout", e);
				}
				break;

			default:
				// we're not using a message type that is received here
				break;
		}
	}

	/**
	 * the connect timer fired while the connect dialog is still showing:
	 * for a wifi connection either retry the setup or, once the retries
	 * are used up, tell the tester and show the connection lost dialog
	 */
	private void onConnectTimedOut() {
		// Nothing to do if the link came up or the connect spinner already went away.
		if (mStatusConnected || mConnectDialog == null || !mConnectDialog.isShowing()) {
			return;
		}
		mConnectDialog.dismiss();

		// A USB timeout only closes the spinner; USB losses are reported by the receiver.
		if (!mInstrumentConnectionType.equals("wifi")) {
			return;
		}

		// Retries run while the counter is 0 or more. Starting at 3 that allows four retries (3,
		// 2, 1, 0), and the fifth timeout gives up.
		if (mConnectTimeoutRetriesLeft < 0) {
			Toast.makeText(mContext, R.string.mapsactivity_dialog_devInit_fail_detail, Toast.LENGTH_SHORT).show();
			showConnectionLostDialog();
		} else {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "connect timed out, retrying, retries left = " + mConnectTimeoutRetriesLeft);
			mHandler_showConlost.sendEmptyMessage(1);
		}
	}

	/**
	 * Saves the trace and a snapshot, then finishes and removes the task, reporting
	 * RESULT_CANCELED.
	 */
	private void autoSaveAndFinish() {
		mExporter.saveAutomatic();

		if (mIsClearanceMode) {
			mMap.snapshot_sc(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, true);
		} else {
			mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, true, mStatusSpectroFull);
		}

		// The caller gets RESULT_CANCELED whether or not the save succeeded.
		setResult(Activity.RESULT_CANCELED, getIntent());
		finishAndRemoveTask();
	}

	// Count one retry, close the previous connection and run the connection setup again.
	private void reconnectAfterConnectionLost() {
		Toast.makeText(this, R.string.mapsactivity_dialog_devNotRes_reconnect, Toast.LENGTH_LONG).show();

		// Counts this attempt against the retry budget onConnectTimedOut checks.
		mConnectTimeoutRetriesLeft--;
		mInstrument.close();   // close the previous connection

		request_SpectrumSetup();
	}

	/**
	 * the instrument connection came up: that's the connect dialog and the
	 * usb connection lost dialog going away, the bottom bar spectrum icon
	 * lighting up, and the chart schedule getting armed
	 */
	private void onInstrumentConnected() {
		// Any earlier timer is cancelled before a new one starts, so two timers never run at once.
		stopChartSchedule();
		boolean isNetwork = mInstrumentConnectionType.equals("wifi");

		dismissConnectDialog(mConnectDialog, "connect");
		dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");

		// Wi-fi charts tick every 100 ms after 10 ms, USB every 80 ms after 30 ms.
		startChartSchedule(isNetwork ? 10L : 30L, isNetwork ? 100L : 80L);

		iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_spectrum_active);
		// A good connection restores the full retry budget.
		mStatusConnected = true;
		mConnectTimeoutRetriesLeft = 3;

		// update the mutable alarm status
		mSound.setAlarmEnable(mAlarmOnOff_map);
		mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_map);
	}

	/**
	 * the instrument went away: drop back to the inactive icon, stop the
	 * chart schedule, and tell the user their connection is gone
	 */
	private void onInstrumentDisconnected() {
		// Drops the link state, stops the chart timer, closes the instrument and turns off the
		// chart alarm.
		dismissConnectDialog(mConnectDialog, "connect");
		dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");

		iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_freq_inactive);
		mStatusConnected = false;
		stopChartSchedule();
		mInstrument.close();
		showConnectionLostDialog();
		// update the mutable alarm status
		mSpectrumChartService.setAlarmOnOff(false);
	}

	/**
	 * The Timer thread only sends messages; chartHandler runs chart_handleMessage for each one.
	 */
	private void startChartSchedule(long delay, long period) {
		mChartTimer = new Timer();
		mChartTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// obtainMessage gives a plain message; its content is ignored.
				chartHandler.sendMessage(chartHandler.obtainMessage());
			}
		}, delay, period);
	}

	private void stopChartSchedule() {
		if (mChartTimer != null) {
			mChartTimer.cancel();
			mChartTimer = null;
		}
	}

	/**
	 * Dismisses only a showing dialog; any exception is logged so a dismiss can't break the
	 * caller.
	 */
	private static void dismissConnectDialog(Dialog dialog, String what) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not dismiss the " + what + " dialog", e);
		}
	}

	/**
	 * The device has lost its connection to the phone / app.
	 * Update the UI accordingly and prompt the user to reconnect.
	 */
	public void showConnectionLostDialog() {
		// Leaving the screen closes the link on purpose, so no dialog is wanted.
		if (mStatusLeavingScreen) {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "connection lost dialog skipped : spectrum control is open");
			return;
		}
		// While the connect spinner shows, onConnectTimedOut deals with the outcome.
		if (mConnectDialog != null && mConnectDialog.isShowing()) {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "skipped, device connect dialog is showing");
			return;
		}
		mStatusConnected = false;
		mSound.PlaySound(1, 5);
		// Wi-fi asks what to do (code 0); USB shows the USB lost dialog (code 2).
		if (mInstrumentConnectionType.equals("wifi")) {
			mHandler_showConlost.sendEmptyMessage(0);
		} else {
			mHandler_showConlost.sendEmptyMessage(2);
		}
	}

	private void showDeviceNotRespondingDialog() {
		try {
			new AlertDialog.Builder(mContext, 5)
					.setTitle(R.string.mapsactivity_dialog_devNotRes_title)
					.setCancelable(false)
					.setMessage(R.string.mapsactivity_dialog_devNotRes_detail)
					.setPositiveButton(R.string.mapsactivity_dialog_devNotRes_Yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Yes - save automatically and leave the screen
							autoSaveAndFinish();
						}
					})
					.setNeutralButton(R.string.mapsactivity_dialog_devNotRes_Retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry - Re-establish the connection with the JD device
							mInstrument.close();
							request_SpectrumSetup();    // run through the connection steps again and test the connection
						}
					})
					.setNegativeButton(R.string.mapsactivity_dialog_devNotRes_No, null)
					.show();
		} catch (Exception e) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not show the device-not-responding dialog", e);
		}
	}

	// Shown when the USB connection to the instrument is lost.
	private void showUsbConnectionLostDialog() {
		// Closes the other connection dialogs and shows a non-cancellable USB lost dialog.
		// Reconnection comes through the USB receiver once the device is attached again.
		dismissConnectDialog(mConnectDialog, "connect");
		dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");

		Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb connection lost");

		// Kept in mUsbConnectLostDialog so the receiver and connect paths can dismiss it.
		mUsbConnectLostDialog = new AlertDialog.Builder(mContext, 5)
				.setTitle(R.string.mapsactivity_dialog_devNotRes_title).setCancelable(false)
				.setMessage(R.string.mapsactivity_dialog_devNotRes_reconnect)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						mStatusConnected = false;       // Let app know it is not connected.
					}
				}).show();
	}

	// --------------------------------------------------Connection
	// setup-----------------------------------------------
	private void request_SpectrumSetup() {
		// Starts a fresh setup: closes every connection dialog, stops the chart timer, shows the
		// connect and setup spinners, arms the 10 s timeout and runs the USB or network connect.
		dismissConnectDialog(mConnectDialog, "connect");
		dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
		dismissConnectDialog(spectrumSetupDialog, "spectrum setup");
		stopChartSchedule();

		// Show Connecting dialog
		mConnectDialog = ProgressDialog.show(MapsActivity.this, null, null, true, true);

		// The progress layout fills the whole screen.
		mConnectDialog.setContentView(R.layout.progress_layout);
		mConnectDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		mConnectDialog.setCancelable(true);

		// If no reply from device after 10 seconds.
		mHandler_connectTimeout.sendEmptyMessageDelayed(1001, 10000L);
		// The first trace that fills the setup sets this again and dismisses the setup spinner.
		mStatusSpectrumSetupApplied = false;    // not applied until the device responds

		// Show Setting spectrum dialog
		spectrumSetupDialog = ProgressDialog.show(MapsActivity.this, null, null, true, true);

		spectrumSetupDialog.setContentView(R.layout.progress_layout);
		spectrumSetupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		// The setup spinner can't be cancelled; chart_handleMessage closes it on the first applied
		// setup.
		spectrumSetupDialog.setCancelable(false);

		// USB connects on this thread; network connects on a new one.
		if (mInstrumentConnectionType.equals("usb")) {
			request_SpectrumData_usb();
		} else {
			request_SpectrumData_network();
		}
	}

	/**
	 * connect the control socket on a background thread, then (gated sweep
	 * mode 1 outside tags mode) move to the interference analyzer, request
	 * the range and start the trace feed; the UI is updated on the main thread
	 */
	private void request_SpectrumData_network() {
		// Connects on a background thread, since socket I/O isn't allowed on the main thread. View
		// changes go through mainHandler.
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "requesting spectrum data over the network");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// False means the control client was already open, which is handled like a
					// failure.
					if (!mInstrument.connectNetwork(mInstrumentIp, mInstrumentPort)) {
						Log.d("eagleeye.ona800.GoTest.MapsActivity", "control client = already open");
						onNetworkConnectFailed("");
						return;
					}
				} catch (IOException e) {
					onNetworkConnectFailed(": " + e);
					return;
				}

				// The analyzer move is only sent for sweep mode "1" outside tags mode.
				if (mGatedSweepMode.equals("1") && !mIsTagsMode) {
					// not sent when the instrument runs in tags mode.
					mInstrument.moveInterferenceAnalyzer();
				}

				// Checks the centre frequency and resets an out-of-range one before the trace feed
				// starts.
				request_SpectrumData_Range();

				// The trace feed starts only if the control connection is open.
				if (mInstrument.isTransportConnected()) {
					try {
						mInstrument.startTrace(traceHandler, TRACE_FEED_PORT);
					} catch (IOException e) {
						Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not start the trace feed: " + e);
					}
				} else {
					Log.d("eagleeye.ona800.GoTest.MapsActivity", "trace feed not started, the control connection is not open");
				}

				// The connected state is set on the main thread once the feed was requested.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_spectrum_active);
						dismissConnectDialog(mConnectDialog, "connect");
						dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
						mStatusConnected = true;
						mSound.setAlarmEnable(mAlarmOnOff_map);
						mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_map);
						mConnectTimeoutRetriesLeft = 3;
					}
				});
			}
		}).start();
	}

	/**
	 * the control socket didn't come up (at all, or with an IOException).
	 * mark the screen disconnected, play the connection lost sound and
	 * throw the instrument-lost prompt for a wifi connection
	 */
	private void onNetworkConnectFailed(final String details) {
		// Posts to the main thread because it is called from the connect thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				mStatusConnected = false;        // Let app know it is not connected.
				Log.d("eagleeye.ona800.GoTest.MapsActivity", "network connect failed, retries left = " + mConnectTimeoutRetriesLeft + details);
				mSound.PlaySound(1, 5);
				mHandler_showConlost.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * open the usb link, then (gated sweep mode 1 outside tags mode) move
	 * to the interference analyzer, request the range, pass the tags
	 * settings and start the trace feed
	 */
	private void request_SpectrumData_usb() {
		// USB path, run on the calling thread: connect, send the analyzer move if needed, check
		// the range, pass the tags settings and start the trace feed.
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "requesting spectrum data over usb");

		// A failed connect marks the screen disconnected and shows the USB lost dialog through
		// code 2.
		try {
			mInstrument.connectUsb(mContext, traceHandler);
		} catch (IOException e) {
			mStatusConnected = false;        // Let app know it is not connected.
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb connect = failed, retries left = " + mConnectTimeoutRetriesLeft + ": " + e);
			mSound.PlaySound(1, 5);
			mHandler_showConlost.sendEmptyMessage(2);
			return;
		}

		// The link is marked connected before the range check and the feed start.
		dismissConnectDialog(mConnectDialog, "connect");
		dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
		mStatusConnected = true;        // Let app know it is connected.

		mSound.setAlarmEnable(mAlarmOnOff_map);
		mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_map);

		// Same rule as the network path: no analyzer move in tags mode.
		if (mGatedSweepMode.equals("1") && !mIsTagsMode) {
			// not sent when the instrument runs in tags mode.
			mInstrument.moveInterferenceAnalyzer();
		}

		request_SpectrumData_Range();

		// pass the tags mode and RAN tags selection to the usb link
		mInstrument.setUsbTagsType(mIsTagsMode, "true".equals(mInstrumentSelectRanTags));

		// A failed feed start is only logged; the screen stays marked connected.
		try {
			mInstrument.startTrace(traceHandler, TRACE_FEED_PORT);
		} catch (IOException e) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not start the usb trace feed: " + e);
		}
	}

	// Load offline map files from PATH_EAGLE_OFFLINEMAP.
	private void loadingOSMmaps() {
		// Looks for offline map files in the offline map folder, creating it if needed.
		File f = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP);
		if (!f.exists()) {
			// Make folder if it does not exist.
			f.mkdirs();
		}
		// listFiles returns null when the folder can't be read.
		File[] files = f.listFiles();

		if (files == null) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "offline map directory unreadable = " + f);
			return;
		}
		// Newest first by modification time.
		Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "offline map files = " + files.length);
		for (File file : files) {
			String fn = file.getName();
			// Only files ending in "sqlite" are tried; each one replaces the tile provider set by
			// the file before it.
			if (fn.toLowerCase(Locale.US).endsWith("sqlite")) {   // only look for OSM offline file
				selectMapFile(fn);
				oMapVIew.invalidate();
			}
		}
	}

	/**
	 * Applies one offline tile archive to the OSM view, if the file exists and its extension is a
	 * registered "sqlite" archive.
	 */
	public void selectMapFile(String f) {
		File mapF = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + f);
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "offline map file = " + mapF.getName());
		String extension = EagleeyeUtils.getExtension(f);
		// The name must be non-empty, registered with osmdroid's archive factory and end in
		// "sqlite".
		if (mapF.exists() && (f.length() != 0) && ArchiveFileFactory.isFileExtensionRegistered(f) && "sqlite".equals(extension)) {
			try {
				// A single-file offline tile provider for this archive.
				OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(this), new File[]{mapF});
				oMapVIew.setTileProvider(tileProvider);
				// This part is pretty much what you normally do to activate a selected map source
				String source = null;
				// The first tile source named in the first archive is used; with none, osmdroid's
				// default tile source is used.
				IArchiveFile[] archives = tileProvider.getArchives();
				if (archives.length > 0) {
					Set<String> tileSources = archives[0].getTileSources();
					if (!tileSources.isEmpty()) {
						source = tileSources.iterator()
								.next();
					}
				}
				oMapVIew.setTileSource(source == null ? TileSourceFactory.DEFAULT_TILE_SOURCE : FileBasedTileSource.getSource(source));
				oMapVIew.invalidate();
			} catch (Exception e) {
				// log and continue: a missing offline tile file shouldn't kill the map
				Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not load the offline map tiles", e);
			}
		}
	}

	/**
	 * Builds the map wrapper for mMapType and shows its child in the flipper; mMap is null until
	 * this returns.
	 */
	private void createMapView() {
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "creating the map view, map type = " + mMapType);

		mMap = null;
		// Google map

		if (mMapType == 0) {
			// The Google map wraps the fragment from the layout.
			SupportMapFragment googleMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemap_fragment);
			mMap = new GoogleMapView(mContext, googleMapFragment);
		}
		// offline OSM map
		else {
			// osmdroid needs a user agent value before it loads tiles.
			org.osmdroid.config.Configuration.getInstance()
					.setUserAgentValue("soltetec.viavi.com.soltetec");
			oMapVIew = (MapView) findViewById(R.id.osm_fragment);
			loadingOSMmaps();
			mMap = new OsmMapView(oMapVIew, mContext);
		}

		// The flipper's children are ordered by map type: Google first, OSM second.
		mapviewFlipper.setDisplayedChild(mMapType);
	}

	/**
	 * block the calling thread for the instrument to settle between two
	 * steps of the connect sequence
	 */
	private static void settle(long millis) {
		// Blocks the calling thread, which is the main thread in readSettings, connectToInstrument
		// and onTraceReceived.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "interrupted while waiting " + millis + " ms for the instrument", e);
		}
	}
	// -------------------------------------------Connection Setup
	// END------------------------------------------

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Only logged; no retry is made.
		Log.e("eagleeye.ona800.GoTest.MapsActivity", "google api client connect failed = " + connectionResult.getErrorMessage());
	}        // Fps for MapsActivity

    /**
     * spectrogram logging to a file
     */
    public class SpectoLoggingToFile extends AsyncTask<Void, Void, String> {
        /**
         * Appends the snapshot in mTmpArray to the spectrogram log, one sweep per line in
         * Arrays.toString form such as "[-80.1, -79.5]". RewindSpectroLoadTask strips the brackets
         * and splits on commas; the leading spaces are harmless because Float.parseFloat trims
         * them.
         */
        @Override
        protected String doInBackground(Void... Void) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "flushing the rewind log at sweep = " + mSpectroCnt);
            ArrayList<String> entry;
            File spectroFile = new File(EagleeyeUtils.PATH_EAGLE_CACHE + "spectrolog.txt");
            // The writer opens in append mode, so each flush adds 100 sweeps after the earlier
            // ones.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(spectroFile, true))) {        // first, open a file
                for (Iterator<ArrayList<String>> i = mTmpArray.iterator(); i.hasNext(); ) {
                    entry = i.next();
                    bw.write(Arrays.toString(entry.toArray()));    // write to a file
                    bw.newLine();
                }
            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not write the spectrogram log", e);
            }
            return null;
        }
    }

    /**
     * Handle message for Chart
     */
    private void chart_handleMessage() {
        // Rewind shows recorded data, so live sweeps are left in the queue and not drawn.
        if (mStatusRewindMode)
            return;

        // In hold mode the chart is redrawn from stored values with the current limit line, and
        // nothing is taken from the queue.
        if (mStatusHold) {        // If in hold mode, then just update from stored values
            boolean enforceLimits = mPowerLimit_line_current;
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "chart handler, limit on = " + enforceLimits);
            if (enforceLimits) {
                mSpectrumChartService.setLimitline(mPowerLimit_current);
            }
            mSpectrumChartService.setIsLimitLine(enforceLimits);
            mSpectrumChartService.refreshChart(enforceLimits);
            mService_rssi.setIsLimitLine(enforceLimits);
            return;
        }

        // Check if item is there
        if (q_TraceDataQ.isEmpty())
            return;

        // Update chart fps
        mMapsFps.onChartUpdate();

        // Update the markerpanel
        tv_maxdata.setText(String.valueOf((Math.round(mMaxTData * 100.0) / 100.0)));

        // Fetch samples off the data queue
        Trace trace = q_TraceDataQ.poll();
        // Each tick draws at most one sweep; the queue holds up to ten, and older sweeps are
        // dropped in onTraceReceived.
        mSpectrumChartService.updateChart(trace);

        try {
            if (mTracesSinceSpecInfo++ % 5 == 0) {
                mTracesSinceSpecInfo = 0;

                // Reads the instrument's reported setup from the trace; any field the trace lacks
                // is left unchanged in mSetupData.
                int attenuation = trace.getAttenuation();
                String preamp = trace.getPreamp();
                String RBW = trace.getRBW();
                String VBW = trace.getVBW();
                String RatioVBWRBW = trace.getVBWRBW();
                String Average = trace.getAverage();
                String centerFreqStr = trace.getCenterFreqStr();
                String startFreqStr = trace.getStartFreqStr();
                String stopFreqStr = trace.getStopFreqStr();
                // In gated sweep the span comes from the gate field.
                String spanForData = mGatedSweepActive ? trace.getSpanGate() : trace.getSpanStr();
                String refLevel = trace.getReferenceLevel();
                String scaleStr = trace.getScale();
                String externalOffset = trace.getExternalOffset();
                String externalOffsetMode = trace.getExternalOffsetMode();
                String preamp2 = trace.getPreampSecond();
                String ssbFrequency = trace.getSSBFrequency();
                String gscnStr = trace.getSyncGSCN();
                String tagsTech = trace.getTechMode();
                String tagsSync = trace.getSyncStatus();

                // The instrument reports MHz; mhzText turns it into integer Hz text, so "2000.5"
                // becomes "2000500000".
                if (centerFreqStr != null)
                    mSetupData.setLiCenterFreq(mhzText(centerFreqStr));

                if (startFreqStr != null)
                    mSetupData.setLiStartFreq(mhzText(startFreqStr));

                if (stopFreqStr != null)
                    mSetupData.setLiStopFreq(mhzText(stopFreqStr));

                if (spanForData != null)
                    mSetupData.setLiSpan(mhzText(spanForData));

                if (preamp != null)
                    mSetupData.setnPreampMode(preamp);

                if (preamp2 != null)
                    mSetupData.setnPreamp2Mode(preamp2);

                if (RBW != null)
                    mSetupData.setnRBW(mhzText(RBW));

                if (VBW != null)
                    mSetupData.setnVBW(mhzText(VBW));

                if (RatioVBWRBW != null)
                    mSetupData.setnVBWRBW((RatioVBWRBW));

                if (Average != null)
                    mSetupData.setnAverage((Average));

                if (refLevel != null)
                    mSetupData.setfRefLevel((refLevel));

                if (scaleStr != null)
                    mSetupData.setnScaleDiv((scaleStr));

                if (externalOffset != null)
                    mSetupData.setfExternalOffset((externalOffset));

                if (externalOffsetMode != null)
                    mSetupData.setnExternalOffsetMode((externalOffsetMode));

                // A negative attenuation is shown as "0".
                mSetupData.setnAttenuation(attenuation >= 0 ? String.valueOf(attenuation) : "0");

                if (tagsTech != null)
                    mSetupData.setTechMode(tagsTech);

                if (ssbFrequency != null)
                    mSetupData.setSSBFrequency(mhzText(ssbFrequency));

                if (gscnStr != null)
                    mSetupData.setGSCN(gscnStr);

                if (tagsSync != null)
                    mSetupData.setTAGSSyncStatus(tagsSync);

                refreshBottomInfo(mSetupData);        // Show the spectrum settings at the bottom
                setChpBarWidth();

                // Runs once per setup request: clamps the bandwidth to the span, logs the setup
                // and closes the setup spinner.
                if (!mStatusSpectrumSetupApplied) {        // Spectrum Information cache
                    mStatusSpectrumSetupApplied = true;

                    //presetting the measurement BW after the bands are known
                    if (EagleeyeConvert.isNumericDouble(mSpan)) {
                        // mSpan holds Hz at this point, as does mMeasureBW.
                        float nBand = Float.parseFloat(mSpan);
                        // A bandwidth wider than the span is cut to the span and saved in MHz. For
                        // example 5,000,000 Hz against a 2,000,000 Hz span becomes 2,000,000 and
                        // is saved as "2.0".
                        if (mMeasureBW > nBand) {
                            mMeasureBW = nBand;
                            mSpectrumChartService.setChbw(nBand);
                            applyMeasureMode();

                            //save the preference
                            SharedPreferences.Editor editor =
                                    PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                            editor.putString("masureBW", String.valueOf(mMeasureBW / 1E06F));
                            editor.apply();
                        }
                    }

                    // log the applied setup
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: first setup applied:");
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: attenuation = " + attenuation);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: preamp = " + preamp);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: rbw = " + RBW);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: vbw = " + VBW);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: vbwRbw = " + RatioVBWRBW);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: average = " + Average);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: centerFreq = " + centerFreqStr);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: startFreq = " + startFreqStr);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: stopFreq = " + stopFreqStr);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: span = " + spanForData);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: refLevel = " + refLevel);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: scale = " + scaleStr);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: preamp2 = " + preamp2);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: ssbFrequency = " + ssbFrequency);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: gscn = " + gscnStr);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: tagsTech = " + tagsTech);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: tagsSync = " + tagsSync);

                    // Closes the spinner request_SpectrumSetup opened.
                    dismissConnectDialog(spectrumSetupDialog, "spectrum setup");
                }
            }
        } catch (Exception e) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "chart handler could not apply the spectrum settings", e);
        }

        // Measure mode 2: show the trace frequency and peak in the marker readout
        if (mMeasureMode == 2) {
            // Peak mode always shows marker 1, with the frequency and value of the trace's peak.
            if (mMarker_activeNo == 0) {
                mMarker_activeNo = 1;
            }
            // Other modes show the active marker's value, if there is one.
            setMarkerReadout(freqText(String.valueOf(trace.getFrequency())), trace.getmMaxTraceData());
        } else {
            updateMarkerInfoTxt();
        }
        // Every drawn sweep is also added to the spectrogram and, while running, to the rewind
        // cache.
        Spectrogram_handleMessage(trace);
    }

    /**
     * Writes a centre-frequency command in MHz. The prefix depends on mode: SPECtrum for gated
     * sweep, INTERference outside tags mode, RAN for RAN tags, TAGS otherwise. "2000" in
     * interference mode becomes "INTERference:FREQuency:CENTer 2000 MHz".
     */
    private void setCenterFrequency(String str) {
        String cmd = mGatedSweepActive ? "SPECtrum:FREQuency:CENTer "
                : !mIsTagsMode ? "INTERference:FREQuency:CENTer "
                : mRanTagsEnable ? "RAN:FREQuency:CENTer " : "TAGS:FREQuency:CENTer ";
        String command = cmd + str + " MHz";
        mInstrument.write(command);
    }

    private String queryCenterFrequency() throws IOException {
        String command = mGatedSweepActive ? "SPECtrum:FREQuency:CENTer"
                : !mIsTagsMode ? "INTERference:FREQuency:CENTer"
                : mRanTagsEnable ? "RAN:FREQuency:CENTer" : "TAGS:FREQuency:CENTer";
        // Same prefixes as setCenterFrequency, as a query; the reply is trimmed.
        return mInstrument.query(command + '?').trim();
    }

    /**
     * Checks the instrument's centre frequency after connecting and resets it to 2000 MHz when out
     * of range.
     */
    private void request_SpectrumData_Range() {
        try {
            String startValue_old = queryCenterFrequency();
            // An empty reply only logs; nothing is reset.
            if (startValue_old.isEmpty()) {
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not query the center frequency on connect: empty reply");
                return;
            }

            // reply is in MHz; reset the center to 2000 MHz if it is out of range
            double dStartValue = Double.parseDouble(startValue_old) * 1000000;
            // The reply in MHz times 1e6 must lie between 9500 Hz and 5.9999995e9 Hz. A reply of
            // "6500" gives 6.5e9, which is out of range.
            if ((dStartValue < 9500.0) || (dStartValue > 5.9999995E09)) {
                mainHandler.post(() -> Toast.makeText(MapsActivity.this, R.string.specCtrl_toast_err_ca5g_6g_freq_center, Toast.LENGTH_LONG).show());
                // The toast goes through mainHandler because this can run on the network thread.
                setCenterFrequency("2000");
            }

        } catch (IOException e) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not query the center frequency on connect: " + e);
        }
    }

    /**
     * Same prefix rules as the centre command, except that RAN tags use "RAN:TSPE:FREQuency:SPAN".
     */
    private void setSpan(String str) {
        String cmd = mGatedSweepActive ? "SPECtrum:FREQuency:SPAN "
                : !mIsTagsMode ? "INTERference:FREQuency:SPAN "
                : mRanTagsEnable ? "RAN:TSPE:FREQuency:SPAN " : "TAGS:FREQuency:SPAN ";
        String command = cmd + str + " MHz";
        mInstrument.write(command);
    }

    private void showHoldLabel(boolean show) {
        // With a full-screen spectrum the map's hold label is used, otherwise the chart's own
        // label; at most one of them shows.
        tv_map_spectrumhold.setVisibility((show && mStatusFullSpec) ? View.VISIBLE : View.GONE);
        tv_spectrumhold.setVisibility(((!show) || mStatusFullSpec) ? View.GONE : View.VISIBLE);
    }

    // ========================================== //
    //        Channel power band handler                //
    // ========================================== //
    private void chpband_handleMessage(Message msg) {
        // msg.obj must be a Boolean; it picks one of two bar colours.
        boolean statusFLag = (boolean) msg.obj;
        rl_chp_bar.setBackgroundColor(statusFLag ? 0x40FF3300 : 0x4033FF00);
    }

    // ========================================== //
    //        Spectrogram handler                //
    // ========================================== //

    private void Spectrogram_handleMessage(Trace trace) {
        // if no trace, do nothing
        if (trace == null)
            return;

        // Add sweep to the library
        Bitmap bmp = mSpectrogram.addSweep(trace.getFloatData());
        // addSweep returns null when there is no image to draw.
        if (bmp != null) {
            // Update the bitmap
            SpectroMiniSurfaceView.drawSpectro(bmp);
            SpectroMiniSurfaceView.invalidate();
        }

        // If Running state and not stationary too long, cache the trace data for the spectrogram log
        if (mStatusRunning && mStatusStationaryTicks < 25) {
            // Cached while running and not stationary for 25 fixes; a copy is kept so later
            // changes to the trace don't touch the cache.
            mTraceSpectroArray.add(MapsSpectrogram.copyOf(trace.getTdata()));
            // Every 100th cached sweep flushes the cache to disk. mSpectroCnt starts at 1, so the
            // first flush holds sweeps 1 to 100, and later flushes follow at 200, 300 and so on.
            if (mSpectroCnt % 100 == 0) { /* flush every 100 sweeps */
                // The writer gets its own clone because the cache is cleared right after.
                mTmpArray = (ArrayList) mTraceSpectroArray.clone();
                new SpectoLoggingToFile().execute();
                // clear the cached sweeps once handed to the log writer
                mTraceSpectroArray.clear();
            }
            // The counter only grows for cached sweeps, which keeps it aligned with rows in the
            // log plus the cache.
            mSpectroCnt++;
        }
    }

    /**
     * Sets a first copy from memory, then reads the log in the background. The task replaces the
     * copy with log rows followed by cached rows, the same order in which breadcrumb row numbers
     * were given.
     */
    private void loadSpectrodata() { /* read spectro data from FS */
        mTraceSpectroArray_forRewindmode = (ArrayList) mTraceSpectroArray.clone();
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "loading spectro, size = " + mTraceSpectroArray.size());
        // Runs on the thread pool so it doesn't wait behind other tasks on the serial executor.
        new RewindSpectroLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes the spectrogram log; a failed delete is only logged.
     */
    private void delSpectrodata() {
        File spectroFile = new File(EagleeyeUtils.PATH_EAGLE_CACHE + "spectrolog.txt");
        if (spectroFile.exists()) {
            boolean result = spectroFile.delete();
            if (!result)
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not delete the rewind log = " + spectroFile);
        }
    }

    /**
     * A copy of the spectrogram as stored; the full version is scaled to the screen resolution.
     */
    private Bitmap getCurrentSpectro() {
        return mSpectrogram.snapshot();
    }

    private Bitmap getCurrentSpectroFull() {
        Point size = EagleeyeUtils.getScreenResolution(this);
        return mSpectrogram.snapshotScaled(size.x, size.y);
    }

    /**
     * Repaints the rewind spectrogram around the breadcrumb's row, then shows that breadcrumb on
     * the map.
     */
    private void setRewindSpectroview(int val) {
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind spectro, index = " + val + ", markers = " + mMarkerArray.size() + ", spectro = " + mTraceSpectroArray.size() + ", spectro for rewind = " + mTraceSpectroArray_forRewindmode.size());
        new RewindSpectroRepaintTask().execute(getMarkerPositionOnSpectro(val), val);
    }

    private void updateSpectro(Bitmap bmp) {
        // Update the bitmap
        SpectroMiniSurfaceView.drawSpectro(bmp);
    }

    private Bitmap makeSpectroBitmap(Trace trace) {
        return mSpectrogram.addSweep(trace.getTdata());
    }

    /**
     * Colour for a level on the breadcrumb scale; with a threshold missing, every level gets an
     * opaque colour from the value 0.
     */
    private int getColor_spectro_clearance(float BandSignalLevel) {
        if (mColorPoor.isEmpty() || mColorExcellent.isEmpty()) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "no clearance colour thresholds set, colouring this point black");
            return MapsGraphics.opaque(0);
        }
        // One step is a tenth of the threshold range, as in handleNewLocation.
        double step = (Double.parseDouble(mColorExcellent) - Double.parseDouble(mColorPoor)) / 10;
        int color = cb.getColorCode(BandSignalLevel, Float.parseFloat(mColorExcellent), (float) step);
        return MapsGraphics.opaque(color);
    }

    /**
     * Updates the colour bar labels and rebuilds the spectrogram colour table from the current
     * thresholds.
     */
    private void refreshColourScale() {
        float refLevel = Float.parseFloat(mRefLevel);
        // The bottom of the chart is ten divisions below the reference level: reference 0 and
        // scale 10 give 0 and -100.
        float dorBottom = refLevel - 10 * Float.parseFloat(mScale);
        tv_ColorTableStart.setText(String.valueOf((int) refLevel));
        tv_ColorTableEnd.setText(String.valueOf((int) dorBottom));
        tv_ColorTableStart_spectro.setText(mColorExcellent);
        tv_ColorTableEnd_spectro.setText(mColorPoor);

        // colour table covers -200 dBm upwards in 1 dB steps
        float tmpLevel = -200.0F;
        // Entry i holds the colour of -200 + i dBm, so the table covers -200 to 99 dBm.
        for (int i = 0; i < 300; i++, tmpLevel++) {
            mColorTable[i] = getColor_spectro_clearance(tmpLevel);
        }
    }

    // ========================================== //
    //             Marker handler                //
    // ========================================== //
    private void applyMeasureMode() {
        // Tells the chart the measure mode, tracking point and whether the spectrum fills the
        // screen.
        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos, mStatusFullSpec);
    }

    private void refreshTrackingFreqLabel() {
        mTrackingFreq = String.valueOf(getFreq(mTrackingPos));
        // "Centre" is shown when the tracking frequency equals the centre, as at point 250 of a
        // symmetric range.
        String prefix = mCenterFreq.equals(mTrackingFreq) ?
                getString(R.string.mapsactivity_minispec_freq_center) : getString(R.string.mapsactivity_minispec_freq);
        String label = prefix + " " + freqText(mTrackingFreq);
        tv_chartFrequency.setText(label);
    }

    /**
     * Shows or hides the gated sweep icon and label with the flag.
     */
    private void setGatedSweepActive(boolean val) {
        iv_gatedsweep.setVisibility(val ? View.VISIBLE : View.INVISIBLE);
        tv_mapview_gtsweep_Icon.setVisibility(val ? View.VISIBLE : View.INVISIBLE);
        mGatedSweepActive = val;
    }

    /**************************************************************************/
    // ALG_HandleMessage
    /**************************************************************************/
    private void alg_handleMessage(Message msg) {
        // What 1 stores a result; what 5 updates the suspected circle, its mode and the routing.
        switch (msg.what) {

            // A null payload is skipped.
            case 1:         // algorithm calculation of power result and location
                if (msg.obj == null)
                    return;

                // Kept so the next circle result can be compared with this one.
                AlgResults mAlgResult = (AlgResults)msg.obj;
                mAlgResultArray.add(mAlgResult);
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "alg point = " + mAlgResult.getPointIndex() + ", power = " + mAlgResult.getPointPower() + ", nlls error distance = " + mAlgResult.getErrorDistance_NLLS() + ", com error distance = " + mAlgResult.getErrorDistance_COM());
                break;

            // Payload is [latitude, longitude, samples, size].
            case 5:         // algorithm search result: centre, samples and size
                double mAlg[] = (double[]) msg.obj;
                LatLng algCenter = new LatLng(mAlg[0], mAlg[1]);
                // The destination follows every result, even one ignored below.
                des_latlng = algCenter;
                // At least four breadcrumbs are needed, since the route start is four places back.
                if (mMarkerArray.size() < 4) {
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "alg result ignored, breadcrumbs = " + mMarkerArray.size());
                    break;
                }

                // The route starts at the breadcrumb four back from the newest.
                LatLng oneStepBackPos = mMarkerArray.get(mMarkerArray.size() - 4).getPosition();
                cur_lat = oneStepBackPos.latitude;
                cur_lon = oneStepBackPos.longitude;
                cur_latlng = oneStepBackPos;

                Log.d("eagleeye.ona800.GoTest.MapsActivity", "alg circle centre = " + mAlg[0] + ", " + mAlg[1] + ", samples = " + mAlg[2] + ", size = " + mAlg[3]);
                // More samples shrink the radius: size 500 gives 500 with 10 samples and 300 with
                // 30; with 60 or more it is 0 or below and the floor below applies.
                double ratio  = mAlg[3] * (1.2 - mAlg[2] * 0.02);  // more samples shrink the radius
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "alg circle radius = " + ratio);
                // Only a positive first element counts as a new result; otherwise the circle is
                // only recoloured or updated.
                if (mAlg[0] > 0) {      // new search result
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "alg result count = " + mAlgResultArray.size() + ", first circle ticks = " + fir_sCircle_mStatusZoomFixCount + ", second circle ticks = " + sec_sCircle_mStatusZoomFixCount + ", third circle ticks = " + thi_sCircle_mStatusZoomFixCount);
                    // The newest stored result; a what 5 message before any what 1 result would
                    // find the list empty.
                    AlgResults prevAlgResult = mAlgResultArray.get(mAlgResultArray.size() - 1);
                    LatLng prevMappedLatLng = prevAlgResult.getCom2Bound().getCenter();
                    // How far the new centre lies from the previous result's centre.
                    float fMoveDis = distanceTo(algCenter, prevMappedLatLng);

                    // While narrowing, a route is requested each time the locked counter is a
                    // multiple of 10.
                    if (preresultmode == 2 && ((thi_sCircle_mStatusZoomFixCount % 10 == 0))){
                        if (EagleeyeUtils.isOnline(mContext)){
                            Toast.makeText(this, R.string.mapsactivity_toast_SearchingD, Toast.LENGTH_SHORT).show();
                        }
                        cur_lat = cur_latlng.latitude;
                        cur_lon = cur_latlng.longitude;
                        routeToSuspectedLocation();
                    }

                    // Every 20th result outside the locked state fits the camera around route
                    // start and destination when they are over 300 m apart, and plays a sound.
                    if (fir_sCircle_mStatusZoomFixCount % 20 == 0 && preresultmode != 4) {
                        if(distanceTo(cur_latlng, des_latlng) > 300) {
                            mMap.animateCamera(cur_latlng, des_latlng, screen_width, screen_height, 400);
                        }
                        if (mAutoSaveScreen) {
                            if(mTraceVertexArray.size() < 1000) {
                                Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosave screenshot = searching tick");
                            }
                        }
                        mSound.PlaySound(1, 2);
                    }

                    // Counts every new result.
                    fir_sCircle_mStatusZoomFixCount++;

                    // A move of more than 150 m means searching again: the locked counter resets
                    // and the suspected panel hides.
                    if (fMoveDis > 150.0f){
                        preresultmode = 0;
                        if (thi_sCircle_mStatusZoomFixCount > 1) {
                            showSuspectedAreaInfoview(false);
                            thi_sCircle_mStatusZoomFixCount = 1;
                        }
                    }
                    else{
                        // Within 150 m the circle is narrowing.
                        preresultmode = 2;
                        des_latlng = algCenter;
                        sec_sCircle_mStatusZoomFixCount++;

                        // Locks when there are over 30 samples, or when the previous fill is above
                        // 61 % and the move is under 100 m.
                        if ( (mAlg[2] > 30 && fMoveDis < 150.0f) ||
                             (prevAlgResult.getmFinalFillPercent() > 61.0f && fMoveDis < 100.0f) ) {
                            preresultmode = 4;
                            thi_sCircle_mStatusZoomFixCount++;
                            // The first lock routes to the source and plays a sound; later locks
                            // don't until the flag is cleared.
                            if (!mStatusFindSource) {
                                if (EagleeyeUtils.isOnline(mContext)){
                                    Toast.makeText(this, R.string.mapsactivity_toast_SearchingD, Toast.LENGTH_SHORT).show();
                                }
                                routeToSuspectedLocation();
                                mSound.PlaySound(0, 0);
                                mStatusFindSource = true;
                            }
                        }
                    }
                }

                // minimum radius per mode; other modes keep the radius as it is
                double sec;
                // Minimum radius per mode: 200 m searching, 100 m narrowing, 50 m locked. A
                // narrowing result of 80 m becomes 100 m.
                switch (preresultmode) {
                    case 0:
                        sec = 200;
                        break;
                    case 2:
                        sec = 100;
                        break;
                    case 4:
                        sec = 50;
                        break;
                    default:
                        sec = ratio;
                        break;
                }
                // Only raises the radius, never lowers it.
                if (ratio < sec)
                    ratio = sec;
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "alg result mode = " + preresultmode + ", radius = " + ratio);

                // With samples, the existing circle is updated, or the first one is created.
                if (mAlg[2] > 0) {      // update the suspected circle, or create the first one
                    // Updates fill and radius; the centre moves only when the jump is over 50 m.
                    if(mMap.ALGCL_isEnabled()) {
                        mMap.ALGCL_setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]);
                        mMap.ALGCL_setRadius(ratio);

                        // A jump of more than 500 m since the last circle triggers an auto
                        // screenshot, under 1000 breadcrumbs.
                        if (distanceTo(mMap.ALGCL_getCenter(), algCenter) > 50) {
                            mMap.animateCircle(algCenter);
                            if (mAutoSaveScreen) {
                                if(last_circle_latlng != null && (distanceTo(last_circle_latlng, algCenter) > 500) && mTraceVertexArray.size() < 1000){
                                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosave screenshot = suspected circle moved");
                                    mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, true, false);
                                }
                            }
                        }
                    } else {
                        // The first circle is drawn on level 3, plays sounds, fits the camera if
                        // the ends are over 300 m apart and takes an auto screenshot.
                        mMap.ALGCL_create(new CircleOptions().center(algCenter).radius(ratio).strokeColor(ALT_CIRCLE_GRADIENT_COLORS[7]).zIndex(3.0F).strokeWidth(0.0F).fillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]));
                        mSound.PlaySound(0, 0);
                        mSound.PlaySound(1, 2);
                        if(distanceTo(cur_latlng, des_latlng) > 300) {
                            mMap.animateCamera(cur_latlng, des_latlng, screen_width, screen_height, 400);
                        }
                        if (mAutoSaveScreen) {
                            Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosave screenshot = first suspected circle");
                            mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, true, false);
                        }
                    }
                } else if (mMap.ALGCL_isEnabled()) {
                    // Without samples only the fill changes; when locked, the flag is cleared so
                    // the next lock routes again.
                    mMap.ALGCL_setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]);
                    if(preresultmode == 4)
                        mStatusFindSource = false;
                }
                // Remembered for the 500 m screenshot check.
                last_circle_latlng = algCenter;
                break;
        }
    }

    /**
     * Called back with an address when no route came back: the large panel closes and the small
     * one shows the address.
     */
    public void handleGetDirectionsResult_address(String address) {
        if (rl_susarea.getVisibility() == View.VISIBLE) {
            showSuspectedAreaInfoview(false);
            mMap.DIREC_enable(false);
        }
        showSuspectedAreaInfoview_small(true);
        tv_susarea_title_addr_small.setText(address);
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "suspected area address = " + address);
    }

    /**
     * Hiding clears the found address and location, so a later report gets empty values.
     */
    private void showSuspectedAreaInfoview(boolean mStatus) {
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "suspected area panel = " + mStatus);
        if (mStatus) {
            rl_susarea.setVisibility(View.VISIBLE);
            rl_susarea.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pull_in_left));
        } else {
            // An already hidden panel isn't animated again.
            if (rl_susarea.getVisibility() == View.GONE)
                return;
            Animation slide_out = AnimationUtils.loadAnimation(this, R.anim.push_out_left);
            slide_out.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    rl_susarea.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            rl_susarea.startAnimation(slide_out);
            mFoundSourceAddress = "";
            mFoundSourceLocation = "";
        }
    }

    /**
     * The small panel simply shows or hides.
     */
    private void showSuspectedAreaInfoview_small(boolean mStatus) {
        rl_susarea_small.setVisibility(mStatus ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets one typeface on each view given.
     */
    private static void applyTypeface(final Typeface typeface, final TextView... textViews) {
        for (final TextView textView : textViews) {
            textView.setTypeface(typeface);
        }
    }


    /**
     * Builds the spectrum and RSSI charts, finds the strip, hold and colour labels, and wires the
     * RSSI chart's rewind scrubbing.
     */
    private void spectrumGraphInit() {
        mMainCurveLayout = findViewById(R.id.graph);
        mbottomCurveLayout = findViewById(R.id.rLayout_chart_bottom);
        mbottomInfoLayout = findViewById(R.id.rl_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);

        // chpbandHandler is how the chart reports the channel-power bar state back.
        mSpectrumChartService = new ChartService_spectrum(this, chpbandHandler);
        mSpectrumChartService.setXYMultipleSeriesDataset();
        mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_spectrum);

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
        tv_chartSpan = (TextView) findViewById(R.id.tv_chart_btm_span);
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
        applyTypeface(robo_light, tv_chartCenter, tv_chartSpan, tv_chartStart, tv_chartStop, tv_chartRbw, tv_chartAtten, tv_chartPreamp, tv_chartPreamp2,
                tv_chartCenter_v, tv_chartSpan_v, tv_chartStart_v, tv_chartStop_v, tv_chartRbw_v, tv_chartAtten_v, tv_chartPreamp_v, tv_chartPreamp2_v);

        rl_spectrum_ihmode = (RelativeLayout)findViewById(R.id.rl_ih_mode);
        tv_spectrum_ihmode = (TextView) findViewById(R.id.tv_chart_ih_mode);
        tv_spectrum_ihmode.setTypeface(robo_medium);

        iv_batterlevel = (ImageView) findViewById(R.id.iv_map_minispec_battery);
        tv_batterylevel = (TextView) findViewById(R.id.tv_chart_battery_status);
        tv_batterylevel.setTypeface(robo_medium);

        iv_batterlevel.setVisibility(View.VISIBLE);
        tv_batterylevel.setVisibility(View.VISIBLE);

        tv_chartPreamp2.setVisibility(View.GONE);
        tv_chartPreamp2_v.setVisibility(View.GONE);

        // spectrum color system
        tv_ColorTableStart = (TextView)findViewById(R.id.tv_colorbar_Max);
        tv_ColorTableEnd = (TextView)findViewById(R.id.tv_colorbar_Min);
        tv_ColorTableStart_spectro = (TextView)findViewById(R.id.tv_colorbar_spectro_Max);
        tv_ColorTableEnd_spectro = (TextView)findViewById(R.id.tv_colorbar_spectro_Min);

        // The renderer takes the theme and the current limit, which are still the starting values
        // at this point.
        mSpectrumChartService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, mPowerLimit_current);
        mView = mSpectrumChartService.getGraphicalView();
        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        mMainCurveLayout_rssi = (RelativeLayout)findViewById(R.id.graph_rssi);
        mService_rssi = new ChartService_rssi(this);
        mService_rssi.setXYMultipleSeriesDataset();
        // The RSSI chart starts with an axis range from 0 to 100.
        mService_rssi.setXYMultipleSeriesRenderer(0.0, 100.0);
        mView_rssi = mService_rssi.getGraphicalView();
        mMainCurveLayout_rssi.addView(mView_rssi, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));


        // The chart's hold label lives in the spectrum layout, the map's in the main layout.
        rl_spectrumhold = (RelativeLayout)mMainCurveLayout.findViewById(R.id.rl_spectrumhold);
        tv_spectrumhold = (TextView)mMainCurveLayout.findViewById(R.id.tv_chart_spectrumhold);
        tv_spectrumhold.setTypeface(robo_medium);

        rl_map_spectrumhold = (RelativeLayout)findViewById(R.id.rl_map_spectrumhold);
        tv_map_spectrumhold = (TextView)findViewById(R.id.tv_map_spectrumhold);
        tv_map_spectrumhold.setTypeface(robo_medium);
        showHoldLabel(mStatusHold);

        // in rewind mode, releasing the RSSI chart moves the rewind position to the chart's centre
        mView_rssi.setOnTouchListener(new View.OnTouchListener() {
            // In rewind, releasing a drag on the RSSI chart moves the rewind position to its
            // x-axis minimum plus 25. A range below -25 snaps to the first point, and one past the
            // vertex count plus 25 snaps to the last.
            public boolean onTouch(View view, MotionEvent event) {
                if (mStatusRewindMode && (event.getAction() == MotionEvent.ACTION_UP)) {
                    // Snaps back when scrolled more than 25 points before the first point.
                    if (mService_rssi.getXAxisMin() <= 25 * (-1d)) {
                        mService_rssi.setXAxisToFirst();
                    }
                    if (mService_rssi.getXAxisMax() >= (mTraceVertexArray.size()+25)) {
                        mService_rssi.setXAxisToLast();
                    }
                    // For example, a minimum of 40 selects breadcrumb 65.
                    int x = (int) mService_rssi.getXAxisMin()+25;
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind scrub, x axis = "+mService_rssi.getXAxisMin()+" to "+mService_rssi.getXAxisMax()+", centre = "+x);
                    setRewindPosition(x);
                }
                // Returns false so the chart still handles the touch for scrolling.
                return false;
            }
        });

        applySpectrumGraphTheme();
    }

    /**
     * Spectrogram row of a breadcrumb, from snippet field 4.
     */
    private int getMarkerPositionOnSpectro(int markerIndex) {
        String[] separated = breadcrumbFields(markerIndex);
        return Integer.parseInt(separated[4]);
    }

    private String[] breadcrumbFields(int markerIndex) {
        // The cast matches what mMap.addMarker returns into the list.
        MarkerOptions marker = (MarkerOptions) mMarkerArray.get(markerIndex);
        return marker.getSnippet().split(",");
    }

	
    
    /**
     * Theme 0 is dark (black, dark grey, white text); any other value is light.
     */
    private void applySpectrumGraphTheme() {
    	
    	int theme = mSpectrumGraphTheme ;
    	boolean isDark = false ;
    	if ( theme == 0)
    	{
    		isDark = true;
    	}
    	
    	Log.d("eagleeye.ona800.GoTest.MapsActivity","graph theme = " + mSpectrumGraphTheme ) ;
    	
    	int backgroundColor_new = Color.WHITE ;
    	int subShadeColor_new = Color.WHITE ;
    	int objectColor = Color.BLACK ;
    	
    	if ( isDark )
    	{
    		backgroundColor_new = Color.BLACK ;
    		subShadeColor_new = Color.DKGRAY ;
        	objectColor = Color.WHITE ;
    	}
    	
    	mMainCurveLayout.setBackgroundColor(backgroundColor_new);
    	mbottomCurveLayout.setBackgroundColor(backgroundColor_new);
    	
    	rl_bottom_startfreq.setBackgroundColor(subShadeColor_new);
    	rl_bottom_centerfreq.setBackgroundColor(subShadeColor_new);
    	rl_bottom_stopfreq.setBackgroundColor(subShadeColor_new);
    	rl_bottom_span.setBackgroundColor(subShadeColor_new);
    	rl_bottom_rbw.setBackgroundColor(subShadeColor_new);
    	rl_bottom_atten.setBackgroundColor(subShadeColor_new);
    	rl_bottom_preamp.setBackgroundColor(subShadeColor_new);
    	rl_bottom_preamp2.setBackgroundColor(subShadeColor_new);
    	
    	tv_chartFrequency.setTextColor(objectColor);
    	tv_fullspec_info_marker.setTextColor(objectColor);
    	
    	
    	tv_chartStart.setTextColor(objectColor);
    	tv_chartCenter.setTextColor(objectColor);
    	tv_chartStop.setTextColor(objectColor);
    	tv_chartSpan.setTextColor(objectColor);
    	tv_chartRbw.setTextColor(objectColor);
    	tv_chartAtten.setTextColor(objectColor);
    	tv_chartPreamp.setTextColor(objectColor);
    	tv_chartPreamp2.setTextColor(objectColor);
    	
    	tv_chartStart_v.setTextColor(objectColor);
    	tv_chartCenter_v.setTextColor(objectColor);
    	tv_chartStop_v.setTextColor(objectColor);
    	tv_chartSpan_v.setTextColor(objectColor);
    	tv_chartRbw_v.setTextColor(objectColor);
    	tv_chartAtten_v.setTextColor(objectColor);
    	tv_chartPreamp_v.setTextColor(objectColor);
    	tv_chartPreamp2_v.setTextColor(objectColor);
    	
    	mSpectrumChartService.set_theme(mSpectrumGraphTheme);
    	
    }
    
    
    /**
     * Only request 0 with result 2 (marker change) is acted on; every result clears the USB retry
     * flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    	Log.d("eagleeye.ona800.GoTest.MapsActivity","activity result, request = " + requestCode + ", result = " + resultCode) ;
    	
    	// Cleared so the next resume starts the USB setup itself.
    	mStatusRetrying = false ;
    	if ( requestCode == 0 && resultCode == 2)  // marker
    	{
    		mMarker_activeNo = intent.getIntExtra("activemarker", 0);
    		mMarker_traceNo = intent.getIntExtra("markertrace", 0);
    		mMarker_xPos = intent.getIntExtra("markerxvalue", 0);
    		mTrackingPos = intent.getIntExtra("trackingpos", 250);
    		
    		// Marker frequency is start + x × span / 500 Hz. Start 1990000000, span 20000000 and x
    		// 100 give 1990000000 + 100 × 40000 = 1994000000.
    		double marker_freq = Long.parseLong(mStartFreq) ;
    		double span = Long.parseLong(mSpan) ;
			// Span over 500 intervals, since the trace has 501 points.
			double hz = span / 500 ;
			
    		double hz_marker_freq = hz * mMarker_xPos;
    				
    		marker_freq += hz_marker_freq ;
			mMarker_freq = String.valueOf(marker_freq) ;
			
    		
    		Log.d("eagleeye.ona800.GoTest.MapsActivity","active marker = " + mMarker_activeNo + ", marker trace = " + mMarker_traceNo + ", marker x = " + mMarker_xPos + ", tracking pos = " + mTrackingPos 
    				+ ", start freq = " + (double) Long.parseLong(mStartFreq) + ", marker freq = " + mMarker_freq + ", tracking freq = " + (Long.parseLong(mStartFreq) + hz * mTrackingPos ));
    		
    		// With an active marker the chart shows it at its position and, in full spectrum, the
    		// marker panel shows.
    		if ( mMarker_activeNo > 0 )
    		{
            	mSpectrumChartService.setActiveMarker(mMarker_activeNo);  // set active marker...
            	mSpectrumChartService.setIsActivedMarkerTraceNo(mMarker_traceNo);
            	mSpectrumChartService.setActiveMarkerXvalue(mMarker_activeNo, mMarker_xPos );
            	mSpectrumChartService.setTrackingPos(mTrackingPos);
            	
            	
            	if ( mStatusFullSpec )
            		rl_fullspec_info_marker.setVisibility(View.VISIBLE);
            	
            	
            	updateMarkerInfoTxt();
            	
    		}
    		else
    		{
            	// Without a marker, the chart keeps the tracking point and marker 1 is parked at
            	// the centre.
            	mSpectrumChartService.setTrackingPos(mTrackingPos);
            	
            	mSpectrumChartService.setActiveMarker(0);
            	mSpectrumChartService.setActiveMarkerXvalue(1, 250 );
    			
    			rl_fullspec_info_marker.setVisibility(View.GONE);
            	
    		}
			
    		
    	}
    }
    
    
    /**
     * Copies the latest setup data into the string fields before spectrum control opens, so its
     * extras and saved state match the instrument.
     */
    private void refreshSpectrumSetupData ()
    {
        // The centre frequency text is trimmed; the others are copied as they are.
        mCenterFreq = mSetupData.getLiCenterFreq().trim();
        mStartFreq = mSetupData.getLiStartFreq();
        mStopFreq = mSetupData.getLiStopFreq();
        mSpan = mSetupData.getLiSpan();
        mScale = mSetupData.getnScaleDiv();
        mRefLevel = mSetupData.getfRefLevel();
        mAtten = mSetupData.getnAttenuation();
        mAttenMode = mSetupData.getnAttenuationMode();
        mPreamp =mSetupData.getnPreampMode();
        mExtOff = mSetupData.getfExternalOffset();
        mExtOffMode = mSetupData.getnExternalOffsetMode();
        mHold = mSetupData.getnHold(); 
        mGatedSweepMode = mSetupData.getnGatedSweepMode();
        mRBW = mSetupData.getnRBW();
        mVBW = mSetupData.getnVBW();
        mRBWMode = mSetupData.getnRBWMode();
        mVBWMode = mSetupData.getnVBWMode();
        mVBWRBW = mSetupData.getnVBWRBW();
        mAverage = mSetupData.getnAverage();

        // sweep time mode sync
        mSweepTimeMode = mSetupData.getnSweepMode();
        // "Normal" and "Fast" map to sweep modes 0 and 1; any other text leaves the mode as it
        // was.
        if ( "Normal".equals( mSweepTimeMode   )  )  {
			mSweepMode = 0;
        }else  if ( "Fast".equals( mSweepTimeMode ) ){
        	 mSweepMode = 1 ;
        }
        
        Log.d("eagleeye.ona800.GoTest.MapsActivity","setup refreshed, scale = " + mScale + ", sweep time = " + mSweepTimeMode) ;

       
    }
    
    
    /**
     * Copies the reported setup into the fields and refreshes the chart and strip labels. In tags
     * mode it also shows NR-only fields and the sync colour.
     */
    private void refreshBottomInfo(SpectrumSetupData setup) {
    	
    	mRefLevel = setup.getfRefLevel();
        mScale = setup.getnScaleDiv();
        
        mAtten = setup.getnAttenuation();
        mPreamp =setup.getnPreampMode();
        
        mRBW = setup.getnRBW();
        mVBW = setup.getnVBW();
        mVBWRBW = setup.getnVBWRBW() ;
        mAverage = setup.getnAverage();
        
        mCenterFreq = setup.getLiCenterFreq();
        mStartFreq = setup.getLiStartFreq();
        mStopFreq = setup.getLiStopFreq();
        
        mSpan = setup.getLiSpan();
        
        // The tags values are only copied in tags mode.
        if ( mIsTagsMode )
        {
        	mTAGS_Technology = setup.getTechMode() ;
        	mTAGS_SSBFrequency = setup.getSSBFrequency() ;
        	mTAGS_GSCN = setup.getGSCN() ;
        	
        	mTAGSSyncStatus = setup.getTAGSSyncStatus() ;
        	
        }
    	
    	try {
    		
    		
    		// Any exception while refreshing labels is caught and logged at the end, leaving the
    		// remaining labels as they were.
    		tv_chartSpan_v.setText(freqText(mSpan));
        	tv_bottomInfo_span_v.setText(freqText(mSpan));
        	
        	tv_chartCenter_v.setText(freqText(mCenterFreq));
    		tv_bottomInfo_freq_v.setText(freqText(mCenterFreq));
    		refreshTrackingFreqLabel();
    		
    		tv_chartStart_v.setText(freqText(mStartFreq));
    		tv_chartStop_v.setText(freqText(mStopFreq));
    		
    		tv_chartAtten_v.setText(mAtten + " dB");
    		tv_bottomInfo_atten_v.setText(mAtten + " dB");
    		
    		if ( mIsTagsMode )
    		{
    			
    			// SSB frequency and GSCN only show for the NR technology.
    			boolean isNR = mTAGS_Technology.equals("NR");
    			
    			int vis = View.GONE ;
    			if ( isNR )
    				vis = View.VISIBLE ;
    			
    			tv_bottomInfo_ssbfrequency.setVisibility(vis);
    			tv_bottomInfo_ssbfrequency_v.setVisibility(vis);
    			tv_bottomInfo_gscn.setVisibility(vis);
    			tv_bottomInfo_gscn_v.setVisibility(vis);
    			
    			
    			if (isNR) {
    				tv_bottomInfo_ssbfrequency_v.setText(freqText(mTAGS_SSBFrequency));
    				
    				// "-999" is shown as "---".
    				if (mTAGS_GSCN.equals("-999")) mTAGS_GSCN = "---";
    				tv_bottomInfo_gscn_v.setText(mTAGS_GSCN);
    				
    			}
    			
    			updateSyncStatus(mTAGSSyncStatus) ;
    			
    		}
    		
    		// Preamp text may be "1"/"On" or "0"/"Off"; anything else leaves the labels alone.
    		String preamp_v = null ;
    		if ( mPreamp.equals("1") || mPreamp.equals("On") )
    		{
    			preamp_v =  "On" ;
    		}
    		else if ( mPreamp.equals("0") || mPreamp.equals("Off") )
    		{
    			preamp_v =  "Off" ;
    		}
    		if ( preamp_v != null )
    		{
    			tv_chartPreamp_v.setText(preamp_v);
    			tv_bottomInfo_preamp_v.setText(preamp_v);
    		}
    		
    		
    		tv_bottomInfo_rbw_v.setText(freqText(mRBW));
    		String freq_vbw = freqText(mVBW) ;
    		
    		// In hunting mode with tags, VBW is shown as "--".
    		if ( mOperationMode.equals("0") && mIsTagsMode) {
    			freq_vbw = "--";
    		}
    		tv_bottomInfo_vbw_v.setText(freq_vbw);
    		tv_chartRbw_v.setText(freqText(mRBW));
    		
    		
    		
    				
    		if ( mRefLevel != null )
    		{
    			// Scale above 20 becomes 10 and below 1 becomes 1: "25" becomes "10", "0" becomes
    			// "1". A non-integer scale throws into the catch below.
    			int scale = Integer.parseInt(mScale);
    			
    			if ( scale > 20)
    			{
    				mScale = "10";
    			}
    			else if ( scale < 1 )
    			{
    				scale = 1;
    				mScale = String.valueOf(scale);
    			}
    			
    			mSpectrumChartService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
                
                
    			refreshColourScale() ;
    		}
        	
    	}catch (Exception e)
    	{
    		Log.e("eagleeye.ona800.GoTest.MapsActivity","could not refresh the bottom info strip",e) ;
    	}
    	
	}


    /**
     * Null or non-numeric text becomes "---"; numbers go through
     * EagleeyeConvert.convertToStringRepresentation.
     */
    private static String freqText(String hz) {
		if (hz != null && EagleeyeConvert.isNumericDouble(hz)) {
			return EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(hz), true);
		}
		return "---";
	}


    /**
     * MHz text to Hz text without grouping separators: "2000.5" becomes "2000500000". Non-numeric
     * input throws.
     */
    private static String mhzText(String mhz) {
		NumberFormat format = NumberFormat.getInstance();
		format.setGroupingUsed(false);
		return format.format(Double.parseDouble(mhz) * 1_000_000d);
	}
   

    /**
     * Applies a full setup to the fields, charts and labels and keeps it as mSetupData. Called on
     * resume with the last known setup.
     */
    private void setSpectrumSetupData(SpectrumSetupData setup)
    {
    	// basic info
        mCenterFreq = setup.getLiCenterFreq();
        mStartFreq = setup.getLiStartFreq();
        mStopFreq = setup.getLiStopFreq();
        mSpan = setup.getLiSpan();
        mRBW = setup.getnRBW();
       mVBW = setup.getnVBW();
        
        mRefLevel = setup.getfRefLevel();
        mAtten = setup.getnAttenuation();
        
        
        mSweepTimeMode = setup.getnSweepMode();
        mGatedSweepMode = setup.getnGatedSweepMode();
        // Preamp is stored as "1" or "0" and hold as a flag, both from the "On" texts.
        mPreamp = "On".equals(setup.getnPreampMode()) ? "1":"0" ;
        mStatusHold = "On".equals(setup.getnHold()) ;
        
        mHold = mStatusHold ? "1":"0" ;
        
        mScale = setup.getnScaleDiv();
        // A non-integer or non-positive scale becomes 10.
        if ( EagleeyeConvert.isNumeric(mScale) == false || Integer.parseInt(mScale) <=0)
        {
        	Log.d("eagleeye.ona800.GoTest.MapsActivity","unusable scale from the instrument = " + mScale + ", using = 10"  ) ;
        	mScale = "10" ;
        }
        
        
        float ref = Float.parseFloat(mRefLevel);
        float scale = Float.parseFloat(mScale);
        float span = Float.parseFloat(mSpan);
        
        
        // The chart's axis and span follow the setup; non-numeric reference level or span throws
        // here.
        mSpectrumChartService.setYAxis(ref, scale );
        mSpectrumChartService.setSpan(span);
        mSpectrumChartService.setHold(mStatusHold);
        
        applyMeasureMode();
        
        
        
        
        // limit line
        int color = cb.getColorCode(mPowerLimit_current, ref , scale) ;
    	// Limit line on the RSSI chart with its ColorBar colour, then that chart's Y axis.
    	mService_rssi.setLimitline( mPowerLimit_current , ref, scale, color);
        mService_rssi.setYAxis(ref, scale);
		

        refreshColourScale() ;
        
        
        String freq_atten = mAtten + " dB";
        String freq_preamp = mPreamp.equals("1") ? "On" : "Off";
        String freq_freq = freqText(mCenterFreq);
        String freq_span =freqText(mSpan);
        String freq_rbw = freqText(mRBW);
        
        tv_chartCenter_v.setText(freq_freq);
        tv_chartStart_v.setText(freqText(mStartFreq));
        tv_chartStop_v.setText(freqText(mStopFreq));
        tv_chartSpan_v.setText(freq_span);
        tv_chartRbw_v.setText(freq_rbw);
        tv_chartAtten_v.setText(freq_atten);
        tv_chartPreamp_v.setText(freq_preamp);
        
        // In rewind the tracking label keeps its rewind text.
        if ( mStatusRewindMode == false )
        	refreshTrackingFreqLabel();
        
        Log.d("eagleeye.ona800.GoTest.MapsActivity","measure bw = " + mMeasureBW + ", span = " + mSpan ) ;
        
        
        setChpBarWidth() ;
        
        tv_bottomInfo_freq_v.setText(freq_freq);
        tv_bottomInfo_span_v.setText(freq_span);
        tv_bottomInfo_rbw_v.setText(freq_rbw);
        
        tv_bottomInfo_vbw_v.setText(freqText(mVBW));
		
		tv_bottomInfo_preamp_v.setText(freq_preamp);
		tv_bottomInfo_atten_v.setText(freq_atten);
		
		
		// Only hunting mode ("0") shows the gated sweep indicator, for mode "0".
		if ( mOperationMode.equals("0"))
		{
			Log.d("eagleeye.ona800.GoTest.MapsActivity","gated sweep mode = " + mGatedSweepMode) ;
			setGatedSweepActive(mGatedSweepMode.equals("0")) ;
			
		}
		
		// Kept by reference, so later updates from traces change this same object.
		mSetupData = setup ;
		
    }
	

	/**
	 * Full-size parent for the channel-power bar with the given left margin and a right margin of
	 * 16 px.
	 */
	private static RelativeLayout.LayoutParams chpBarParams(int leftMarginPx) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = leftMarginPx;
		params.rightMargin = 16;
		return params;
	}


	/**
	 * Bottom strip of the given height aligned to the parent's bottom.
	 */
	private static RelativeLayout.LayoutParams bottomStripParams(int heightPx) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, heightPx);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		return params;
	}


	/**
	 * Right-aligned labels sit 72 px down and 524 px in from the right; left ones 32 px down and
	 * 48 px in.
	 */
	private static RelativeLayout.LayoutParams holdLabelParams(boolean rightAligned) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (rightAligned) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.topMargin = 72;
			params.rightMargin = 524;
		} else {
			params.topMargin = 32;
			params.leftMargin = 48;
		}
		return params;
	}


	/**
	 * Fills the parent, aligned right.
	 */
	private static RelativeLayout.LayoutParams fullViewParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		return params;
	}


	/**
	 * Fixed-size panel pinned to the top right with the given margins.
	 */
	private static RelativeLayout.LayoutParams smallViewParams(int widthPx, int heightPx,
			int topPx, int rightPx) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPx, heightPx);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = topPx;
		params.rightMargin = rightPx;
		return params;
	}


	private static RelativeLayout.LayoutParams colorBarParams(int widthPx) {
		return new RelativeLayout.LayoutParams(
				widthPx, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}


	/**
	 * Brings the view in front of its siblings and redraws it.
	 */
	private static void raise(View view) {
		view.bringToFront();
		view.invalidate();
	}


    /**
     * Marker panel for the map layout: hidden without a marker, shown in full spectrum with one.
     */
    private void updateFullSpecMarkerPanel() {
    	if ( mMarker_activeNo == 0 )
    	{
    		rl_fullspec_info_marker.setVisibility(View.GONE);
    	}
    	else
    	{
    		rl_fullspec_info_marker.setVisibility( mStatusFullSpec ? View.VISIBLE : View.GONE);
    		updateMarkerInfoTxt() ;
    		
    	}
	}


    /**
     * Marker panel for the full layout: without a marker it shows only in peak mode, which always
     * has marker 1 readings.
     */
    private void updateFullSpecMarkerPanelFullView() {
    	if ( mMarker_activeNo == 0 ) {
    		int vis =  View.GONE ;
    		if ( mMeasureMode == 2 )
    			vis = View.VISIBLE ;
    		rl_fullspec_info_marker.setVisibility(vis);
    	}
    	else
    	{
    		int vis =  View.GONE ;
    		if ( mStatusFullSpec )
    			vis = View.VISIBLE ;
    		rl_fullspec_info_marker.setVisibility( vis );
    		updateMarkerInfoTxt() ;
    		
    	}
	}

	/**
	 * Resizes the spectrogram canvas only on a change, then records the state here and in
	 * EagleeyeUtils.
	 */
	private void changeMainSpectroFull(boolean isFullSpectro) {
        if (isFullSpectro != mStatusSpectroFull) {
            changeMainSpectroCanvas(isFullSpectro);
        }
        mStatusSpectroFull = isFullSpectro ;
		// Mirrored in EagleeyeUtils.
		EagleeyeUtils.setSpectroFull(isFullSpectro);
	}

    private void changeMainSpectroCanvas(boolean isFullSpectro) {
    	SpectroMiniSurfaceView.setCanvasSize(isFullSpectro);
    	SpectroMiniSurfaceView.invalidate();
    }


	/**
	 * Value at a trace point from the live trace (0), min hold (1) or max hold (2); a missing
	 * value or unknown type gives 0.
	 */
	private double getRssi(int index, int type) {
		double rssi = 0;

		switch (type) {
		case 0:
			try {
				rssi = Double.parseDouble(mTrace.getTdata().get(index));
			} catch (Exception e) {
				Log.e("eagleeye.ona800.GoTest.MapsActivity", "no reading at marker x = " + index
						+ " on trace " + type, e);
			}
			break;
		case 1:
			try {
				rssi = mSpectrumChartService.getMinData()[index];
			} catch (Exception e) {
				Log.e("eagleeye.ona800.GoTest.MapsActivity", "no reading at marker x = " + index
						+ " on trace " + type, e);
			}
			break;
		case 2:
			try {
				rssi = mSpectrumChartService.getMaxData()[index];
			} catch (Exception e) {
				Log.e("eagleeye.ona800.GoTest.MapsActivity", "no reading at marker x = " + index
						+ " on trace " + type, e);
			}
			break;
		default:
			break;
		}

		return rssi;
	}

	/**
	 * Swaps the large and small panels between map and spectrum with fixed pixel layouts, then
	 * resizes the bar and recentres the map.
	 */
	private void changeMainViewSpectrum() {

		Log.d("eagleeye.ona800.GoTest.MapsActivity", "main view = "
				+ (mMainViewType == 1 ? "full spectrum" : "full map")
				+ ", folded = " + mStatusMiniSpectrumFolded + ", rewind = "
				+ mStatusRewindMode);

		switch (mMainViewType) {
		// From full spectrum back to the map: map full, spectrum in the small panel, small grid
		// and the short strip.
		case 0:
			mMainViewType = 1;
			mStatusFullSpec = false;
			RelativeLayout.LayoutParams minispec_specview_map = fullViewParams();
			rl_map_mapview.setLayoutParams(minispec_specview_map);
			// 598 by 345 px panel, 28 px from the top and 16 px from the right.
			rl_map_minispec_specview.setLayoutParams(smallViewParams(598, 345, 28, 16));
			rl_map_minispec_specview.setBackgroundColor(Color.TRANSPARENT);
			raise(rl_spec);
			raise(rl_map_minispec_specview);
			raise(rl_map_minispec_spectro_full);
			rl_map_minispec_spectro_full.setBackgroundColor(Color.TRANSPARENT);
			raise(rl_notibox);
			// A folded panel stays hidden behind the map.
			if (mStatusMiniSpectrumFolded) {
				rl_map_minispec_specview.setVisibility(View.GONE);
				rl_map_mapview.setVisibility(View.VISIBLE);
			}
			if (!mStatusRewindMode)
				refreshTrackingFreqLabel();

			updateFullSpecMarkerPanel();
			applyMeasureMode();

			mSpectrumChartService.setGridSize(0);
			mbottomCurveLayout.setLayoutParams(bottomStripParams(40));
			tv_chartFrequency.setVisibility(View.VISIBLE);
			mbottomInfoLayout.setVisibility(View.GONE);
			rl_chp_bar_parent
					.setLayoutParams(chpBarParams(48));

			rl_spectrumhold.setLayoutParams(holdLabelParams(false));

			fab_menu.expand();
			break;
		// To full spectrum: spectrum full above a 48 px margin, map in the small panel, large grid
		// and the 115 px strip.
		case 1:
			mMainViewType = 0;
			mStatusFullSpec = true;
			RelativeLayout.LayoutParams minispec_map_specview = fullViewParams();
			minispec_map_specview.bottomMargin = 48;
			rl_map_minispec_specview.setLayoutParams(minispec_map_specview);
			rl_map_minispec_specview.setBackgroundColor(Color.BLACK);
			RelativeLayout.LayoutParams minispec_specview_full = smallViewParams(574, 333, 44, 28);
			rl_map_mapview.setLayoutParams(minispec_specview_full);
			raise(rl_spec);
			raise(rl_map_mapview);
			raise(rl_notibox);
			raise(rl_map_minispec_spectro_full);
			rl_map_minispec_spectro_full.setBackgroundColor(Color.TRANSPARENT);
			// A folded panel is unfolded into view, hiding the map.
			if (mStatusMiniSpectrumFolded) {
				rl_map_minispec_specview.setVisibility(View.VISIBLE);
				rl_map_mapview.setVisibility(View.GONE);
			}

			tv_chartFrequency.setText(R.string.frequency);

			updateFullSpecMarkerPanelFullView();
			applyMeasureMode();

			mSpectrumChartService.setGridSize(1);
			mbottomCurveLayout.setLayoutParams(bottomStripParams(115));
			tv_chartFrequency.setVisibility(View.GONE);
			mbottomInfoLayout.setVisibility(View.VISIBLE);
			rl_chp_bar_parent
					.setLayoutParams(chpBarParams(100));

			rl_map_spectrumhold.setLayoutParams(holdLabelParams(true));
			raise(rl_map_spectrumhold);

			fab_menu.collapse();
			break;

		}
		// The bar width depends on the new layout's width.
		setChpBarWidth();
		recentreMapOnLastFix();

	}

	/**
	 * Switches between the normal layout and the full-screen spectrogram, sizing panels from the
	 * screen resolution and the display height.
	 */
	private void changeMainViewSpectro() {
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "spectro view = "
				+ (mMainSpectroType == 0 ? "full spectrogram" : "full map")
				+ ", folded = " + mStatusMiniSpectrumFolded + ", spectro full = "
				+ mStatusSpectroFull);

		switch (mMainSpectroType) {
		// To full spectrogram: the panel is folded, the RSSI chart and colour code hide, and the
		// spectrogram and spectrum get fixed insets.
		case 0:
			mMainSpectroType = 1;
			mStatusFullSpec = true;
			rl_map_minispec_spectrogram.setVisibility(View.GONE);
			if (!mStatusMiniSpectrumFolded) {
				changeMainFold();
			}

			rl_main_rssichart.setVisibility(View.GONE);
			rl_main_rssicontrol.setVisibility(View.GONE);
			rl_colorcode.setVisibility(View.GONE);
			Point screenResolution = EagleeyeUtils
					.getScreenResolution(MapsActivity.this);
			// The display height in pixels is passed to spectroInset with each view's set of insets.
			int displayHeightPx = mContext.getResources().getDisplayMetrics().heightPixels;
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "screen = " + screenResolution.x + " x "
					+ screenResolution.y + ", panel height = " + displayHeightPx);
			// The insets are picked by spectroInset from the display height: 1536 px gives 428
			// here, so the height is the screen height minus 428.
			RelativeLayout.LayoutParams minispec_specview_map = new RelativeLayout.LayoutParams(
					screenResolution.x - 2,
					screenResolution.y - spectroInset(displayHeightPx, 428, 430, 377, 332));
			minispec_specview_map.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			minispec_specview_map.leftMargin = 64;
			RelativeLayout.LayoutParams minispec_specview_full = new RelativeLayout.LayoutParams(
					screenResolution.x,
					screenResolution.y - spectroInset(displayHeightPx, 516, 504, 452, 380));
			minispec_specview_full.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			minispec_specview_full.topMargin = 1;
			RelativeLayout.LayoutParams minispec_specview_spectro_full = new RelativeLayout.LayoutParams(
					screenResolution.x,
					screenResolution.y - spectroInset(displayHeightPx, 516, 498, 450, 409));
			minispec_specview_spectro_full
					.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			RelativeLayout.LayoutParams minispec_specview_small = new RelativeLayout.LayoutParams(
					screenResolution.x,
					screenResolution.y
							- spectroInset(displayHeightPx, 1114, 1094, 994, 814));
			minispec_specview_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			minispec_specview_small.bottomMargin = 48;
			rl_map_mapview.setLayoutParams(smallViewParams(572, 533, 45, 29));
			rl_map_minispec_spectro_border
					.setLayoutParams(minispec_specview_full);
			rl_map_minispec_spectro_border.setBackgroundColor(Color.BLACK);
			rl_map_minispec_spectro_full
					.setLayoutParams(minispec_specview_spectro_full);
			rl_map_minispec_colorbar.setLayoutParams(colorBarParams(64));
			rl_map_minispec_spectrogram.setLayoutParams(minispec_specview_map);
			rl_map_minispec_specview.setLayoutParams(minispec_specview_small);
			rl_map_minispec_specview.setBackgroundColor(Color.BLACK);
			rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
			raise(rl_map_minispec_spectrogram);
			rl_map_minispec_spectrogram.setBackgroundColor(Color.TRANSPARENT);
			raise(rl_map_minispec_spectro_full);
			rl_map_minispec_spectro_full.setBackgroundColor(Color.TRANSPARENT);
			raise(rl_spec);
			raise(rl_map_minispec_specview);
			raise(rl_map_mapview);
			raise(rl_notibox);

			rl_map_minispec_specview.setVisibility(View.VISIBLE);
			rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
			rl_map_mapview.setVisibility(View.GONE);
			// Unless the spectrogram already fills the screen, the full-spectrum chart setup is
			// applied as well.
			if (!mStatusSpectroFull) {
				updateFullSpecMarkerPanelFullView();
				applyMeasureMode();

				mSpectrumChartService.setGridSize(1);
				mbottomCurveLayout.setLayoutParams(bottomStripParams(115));
				tv_chartFrequency.setVisibility(View.GONE);
				mbottomInfoLayout.setVisibility(View.VISIBLE);
				rl_chp_bar_parent.setLayoutParams(chpBarParams(100));

				rl_map_spectrumhold.setLayoutParams(holdLabelParams(true));
				raise(rl_map_spectrumhold);
			}
			fab_menu.collapse();

			break;
		// Back to the normal layout: spectrogram at the top, spectrum in the small panel, RSSI
		// chart and colour code shown again.
		case 1:
			mMainSpectroType = 0;
			mStatusFullSpec = false;
			RelativeLayout.LayoutParams minispec_specview_massive_right = new RelativeLayout.LayoutParams(
					580,
					306);
			minispec_specview_massive_right
					.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl_map_minispec_spectro_border
					.setLayoutParams(minispec_specview_massive_right);
			// A folded panel is unfolded for the normal layout.
			if (mStatusMiniSpectrumFolded) {
				changeMainFold();
			}

			rl_main_rssichart.setVisibility(View.VISIBLE);
			rl_main_rssicontrol.setVisibility(View.VISIBLE);
			rl_colorcode.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams minispec_specview_top = new RelativeLayout.LayoutParams(
					574,
					200);
			minispec_specview_top.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			minispec_specview_top.topMargin = 2;
			minispec_specview_top.leftMargin = 53;
			RelativeLayout.LayoutParams minispec_specview_small_bottom = new RelativeLayout.LayoutParams(
					574,
					206);
			minispec_specview_small_bottom
					.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			minispec_specview_small_bottom.topMargin = 374;
			Point screenResolution2 = EagleeyeUtils
					.getScreenResolution(MapsActivity.this);
			// The spectrogram panel sits 603 px from the right edge, whatever the screen width.
			minispec_specview_small_bottom.leftMargin = screenResolution2.x
					- 603;
			RelativeLayout.LayoutParams minispec_specview_full2 = fullViewParams();
			rl_map_mapview.setLayoutParams(minispec_specview_full2);

			rl_map_minispec_spectro_border.setBackgroundColor(Color.BLACK);
			rl_map_minispec_spectro_full
					.setLayoutParams(minispec_specview_small_bottom);
			rl_map_minispec_colorbar.setLayoutParams(colorBarParams(53));
			RelativeLayout.LayoutParams minispec_specview_map2 = smallViewParams(598, 345, 28, 16);
			rl_map_minispec_specview.setLayoutParams(minispec_specview_map2);
			rl_map_minispec_specview.setBackgroundColor(Color.TRANSPARENT);
			rl_map_minispec_spectrogram
					.setLayoutParams(minispec_specview_top);
			rl_map_minispec_spectrogram.setBackgroundColor(Color.BLACK);
			raise(rl_notibox);
			raise(rl_spec);
			raise(rl_map_minispec_specview);
			raise(rl_map_minispec_spectro_full);
			rl_map_minispec_spectro_full.setBackgroundColor(Color.TRANSPARENT);
			raise(rl_map_minispec_spectro_border);
			raise(rl_map_minispec_spectrogram);
			rl_map_mapview.setVisibility(View.VISIBLE);
			if (!mStatusRewindMode)
				refreshTrackingFreqLabel();

			updateFullSpecMarkerPanel();
			applyMeasureMode();

			mSpectrumChartService.setGridSize(0);
			mbottomCurveLayout.setLayoutParams(bottomStripParams(40));
			tv_chartFrequency.setVisibility(View.VISIBLE);
			mbottomInfoLayout.setVisibility(View.GONE);
			rl_chp_bar_parent.setLayoutParams(chpBarParams(48));

			rl_spectrumhold.setLayoutParams(holdLabelParams(false));

			fab_menu.expand();
			break;

		}
		// Bar width uses the spectrogram-based width rules.
		setChpBarWidthSpectro();
		recentreMapOnLastFix();
	}

	/**
	 * Slides the control strip, and in tags mode the sync indicator, by the given pixels.
	 */
	private void slidePanels(int sign, int duration) {
		rl_map_minispec_control.animate().translationX(0).translationXBy(sign).setDuration(duration);
		if (mIsTagsMode) {
			rl_map_minispec_tagssync.animate().translationX(0).translationXBy(sign).setDuration(duration);
		}
	}

	/**
	 * Shows the view with the slide-left animation.
	 */
	private void slideIn(View view) {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
	}

	/**
	 * Folds or unfolds the mini spectrum panel; what hides or shows depends on the view type and
	 * the full spectrogram state.
	 */
	private void changeMainFold() {
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "minispec = "
				+ (!mStatusMiniSpectrumFolded ? "fold" : "unfold")
				+ ", main view = " + mMainViewType + ", spectro full = "
				+ mStatusSpectroFull);
		// Folding slides the controls 600 px right over 270 ms; the views hide only when the slide
		// ends.
		if (!mStatusMiniSpectrumFolded) {
			mStatusMiniSpectrumFolded = true;

			slidePanels(600, 270);

            Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_right);
            // Hides different panels per layout when the slide ends, so they stay visible while
            // moving.
            slide.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation param1Animation) {
                    iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);
                    rl_spec.setVisibility(View.GONE);
					if (mMainViewType == 1 && mStatusSpectroFull) {
						rl_map_mapview.setVisibility(View.GONE);
						rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
					} else {
						rl_map_minispec_spectro_border.setVisibility(View.GONE);
						rl_map_minispec_spectro_full.setVisibility(View.GONE);
						if (mMainViewType == 1) {
							rl_map_minispec_specview.setVisibility(View.GONE);
						} else {
							rl_map_minispec_spectrogram.setVisibility(View.GONE);
							rl_map_mapview.setVisibility(View.GONE);
						}
					}
                }

                public void onAnimationRepeat(Animation param1Animation) {}

                public void onAnimationStart(Animation param1Animation) {}
            });
			// Which panel slides depends on the layout; the spectrum container always slides.
			if (mMainViewType != 1) {
				rl_map_mapview.startAnimation(slide);
			} else if (!mStatusSpectroFull) {
                rl_map_minispec_specview.startAnimation(slide);
            }
			rl_spec.startAnimation(slide);
		} else {
			// Unfolding slides the controls back 600 px in 200 ms and shows the panels at once.
			mStatusMiniSpectrumFolded = false;
			iv_minispec_fold
					.setImageResource(R.drawable.btn_map_minispec_fold);

			slidePanels(-600, 200);

			rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
			rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
			if (mMainViewType == 1) {
				if (!mStatusSpectroFull) {
					slideIn(rl_map_minispec_specview);
					slideIn(rl_spec);
				} else {
					rl_map_mapview.setVisibility(View.VISIBLE);
					rl_map_minispec_specview.setVisibility(View.VISIBLE);
					rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
					rl_spec.setVisibility(View.VISIBLE);
					rl_map_minispec_spectro_full.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
				}
			} else {
				slideIn(rl_map_mapview);
				if (mStatusSpectroFull) {
					rl_map_minispec_specview.setVisibility(View.VISIBLE);

				}
				rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
				slideIn(rl_spec);
			}
		}
	}

	/**
	 * Pans to the last fix after a layout change; with no fix yet it does nothing.
	 */
	private void recentreMapOnLastFix() {
		if (mPreLocation_forBearing == null) {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "no fix yet, not re-centring the map");
			return;
		}

		// The OSM map is moved 300 ms later through mainHandler, the Google map at once.
		boolean usePostFix = mMapType == 1;
		final LatLng lastFix = new LatLng(mPreLocation_forBearing.getLatitude(),
				mPreLocation_forBearing.getLongitude());
		try {
			if (usePostFix) {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mMap.animateCamera(lastFix);
					}
				}, 300);
			} else {
				mMap.animateCamera(lastFix);
			}
		} catch (Exception e) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not re-centre the map", e);
		}
	}

	/**
	 * "M1 : <freq> / <value> dBm" with two decimals, formatted in the default locale.
	 */
	private void setMarkerReadout(String freq, double data) {
		tv_fullspec_info_marker.setText("M" + mMarker_activeNo + " : " + freq
				+ " / " + String.format("%.2f", data) + " dBm");
	}

	/**
	 * Refreshes the marker readout; with no active marker it does nothing.
	 */
	private void updateMarkerInfoTxt() {
		if(mMarker_activeNo<=0) return;
		// Frequency of the marker's position, as text in Hz.
		mMarker_freq = String.valueOf(getFreq(mMarker_xPos));
		// The value is read at the chart's own position for the marker, which may differ from
		// mMarker_xPos.
		int conti = mSpectrumChartService.getActiveMarkerXvalue(mMarker_activeNo);
		double rssi;
		rssi = getRssi(conti, mMarker_traceNo);
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "marker value = " + rssi);
		setMarkerReadout(freqText(mMarker_freq), rssi);
	}

	/**
	 * Sizes the bar from the map layout width or the full-screen width; RSSI mode (0) has no bar.
	 */
	public void setChpBarWidth() {
		if(mMeasureMode == 0) return;
		int maxWidth;
		if(mMainViewType == 1) {
			maxWidth = spectroChpBarWidth();
		} else {
			maxWidth = getChpBarWidthbyDimension();
		}
		applyChpBarWidth(maxWidth);
	}

	/**
	 * Same, using the spectrogram-layout width rules.
	 */
	public void setChpBarWidthSpectro() {
		if(mMeasureMode == 0) return;
		applyChpBarWidth(spectroChpBarWidth());
	}

	/**
	 * 501 px in the normal layout, the full-screen width otherwise.
	 */
	private int spectroChpBarWidth() {
		int width = 0;
		if(mMainSpectroType == 0) {
			width = 501;
		} else {
			width = getChpBarWidthbyDimension();
		}
		return width;
	}

	private void applyChpBarWidth(int maxWidth) {

		// Width is the bandwidth's share of the span: 501 px with 1 MHz in a 10 MHz span gives 50
		// px.
		float fBarWidth = maxWidth * ( mMeasureBW/ Float.parseFloat(mSpan));
		int width = (int) fBarWidth;

		RelativeLayout.LayoutParams barParam = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);

		String extra = "";
		// Off-centre tracking places the bar's centre at the tracking point: 501 px and point 100
		// give 100.2 - 25 = 75 px from the left.
		if (mTrackingPos != 250) {
			barParam.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
			double fMargin = maxWidth * (mTrackingPos / 500.0);
			fMargin = fMargin - (width / 2.0);
			extra = ", tracking " + mTrackingPos + " at " + fMargin;
			barParam.setMarginStart((int)fMargin);
		} else {
			// At point 250 the bar is simply centred.
			barParam.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
		}

		if(mMapsFps != null) {
			String info = "chp bar: bandwidth = " + mMeasureBW + ", span = " + mSpan + ", width = " + width + " of " + maxWidth + extra;
			mMapsFps.setChpBarInfo(info);
		}

		rl_chp_bar.setLayoutParams(barParam);
	}

    /**
     * Shows breadcrumb zId in rewind: its value, the recorded sweep for its row, the RSSI chart
     * point and the repainted spectrogram.
     */
    private void setRewindPosition(int zId){
        // zId equal to the breadcrumb count is moved to the last breadcrumb.
        int rewindDataSize = mTraceSpectroArray_forRewindmode.size();
        int loggedDataSize = mMarkerArray.size();

        // SET RELATIVE DATA SIZE bet REWIND and LOGGED //
        if(loggedDataSize==zId) zId=loggedDataSize-1;

        Log.v("eagleeye.ona800.GoTest.MapsActivity", "rewind position = "+zId+" of "+loggedDataSize+" / logged sweeps = "+rewindDataSize);

        // Snippet fields of the breadcrumb, as written in handleNewLocation.
        String[] m = breadcrumbFields(zId);

        // The marker title is the rounded value, shown in the marker panel.
        tv_maxdata.setText(mMarkerArray.get(zId).getTitle());

        int histSpSize = mTraceSpectroArray_forRewindmode.size();
        // Row numbers past the loaded sweeps are clamped to the last one.
        int lookup = Integer.parseInt(m[4]);
        if(histSpSize - lookup<=0) lookup = histSpSize-1;

        Log.v("eagleeye.ona800.GoTest.MapsActivity", "rewind chart index = "+lookup+" of "+histSpSize);
        try{
            // A failure here is logged and the spectrogram repaint still runs.
            mSpectrumChartService.updateChart_forHistoryMode(mTraceSpectroArray_forRewindmode.get(lookup));
            mService_rssi.updateChart_forHisMode(mMaxTraceData,Integer.parseInt(m[0]),Float.parseFloat(mRefLevel),Float.parseFloat(mScale));
        }catch (Exception e){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not show the rewound trace at index " + lookup, e);
        }
        setRewindSpectroview(zId);
    }

    /**
     * Value used for a plotted fix, from the newest six sweeps in q_TraceDataQ_forAVG. RSSI mode
     * gives a trimmed mean on a copy of the newest sweep; the other modes return the strongest
     * queued sweep itself.
     */
    private Trace getMaxData() {
        // With fewer than six sweeps there is nothing to average, and handleNewLocation skips the
        // fix.
        if (q_TraceDataQ_forAVG.size() < 6) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "queued sweeps = "+q_TraceDataQ_forAVG.size()+", too few to average"  );
            return null;
        }
        // The newest six of the queued sweeps (it holds up to seven), oldest first, so index 5 is
        // the newest.
        Trace[] q_dArr_forAVG = q_TraceDataQ_forAVG.toArray(new Trace[0]);
        // The queue can hold seven; only the last six are used.
        q_dArr_forAVG = Arrays.copyOfRange(q_dArr_forAVG, q_dArr_forAVG.length - 6, q_dArr_forAVG.length);
        float maxV = q_dArr_forAVG[0].getmMaxTraceData();
        float minV = q_dArr_forAVG[0].getmMaxTraceData();

        // Indexes of the highest and lowest of the six, both starting at the first one.
        int maxi = 0;
        int mini = 0;
        // Strict comparisons keep the first of equal values, so when all six are equal both
        // indexes stay 0.
        for (int ss = 1; ss < 6; ss++) {
            if (maxV < q_dArr_forAVG[ss].getmMaxTraceData()) {
                maxV =q_dArr_forAVG[ss].getmMaxTraceData();
                maxi = ss;
            }
            if (minV > q_dArr_forAVG[ss].getmMaxTraceData()) {
                minV =q_dArr_forAVG[ss].getmMaxTraceData();
                mini = ss;
            }
        }

        // average of the sweeps left after dropping the highest and the lowest
        float SUM = 0f;
        // Skips the highest and the lowest; when they are the same index, only one is skipped and
        // five remain.
        for (int rr = 0; rr < 6; rr++) {
            if (rr == maxi || rr == mini)
                continue;
            SUM += q_dArr_forAVG[rr].getmMaxTraceData();
        }

        if(mMeasureMode ==0){
            // Mode 0 returns a copy of the newest sweep carrying the trimmed mean, so the queued
            // sweeps keep their own values. For example, values 1, 2, 3, 4, 5, 6 drop 6 and 1 and
            // give (2+3+4+5)/4 = 3.5.
            Trace avg = q_dArr_forAVG[5].clone();
            // With all six at -60, only index 0 is skipped, so -300 / 5 = -60.
            avg.setmMaxTraceData(SUM / (maxi == mini ? 5f : 4f));
            return avg;

        }else{
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "max trace value = "+q_dArr_forAVG[5].getmMaxTraceData());
            // Returned without copying, so later changes to it also change the queued sweep.
            return q_dArr_forAVG[maxi];
        }
    }

    /**
     * Frequency in Hz of a trace point; the span is divided into 500 steps with long division.
     * Start 1990000000 and stop 2010000000 give 40000 Hz per point.
     */
    private long getFreq(int index){
        return parseHz(mStartFreq) +(index*((parseHz(mStopFreq) -parseHz(mStartFreq))/500));
    }
    /**
     * Decimal text is truncated to whole Hz; other text must be an integer.
     */
    private static long parseHz(String freq) {
        return freq.contains(".")?(long)Double.parseDouble(freq):Long.parseLong(freq );
    }

    /**
     * With the fused client connected, checks permission, asks for updates and centres on the last
     * known fix.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "google api client connected");

        // Fine or coarse permission is enough; without either, no updates are requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mContext, R.string.location_permission_fail, Toast.LENGTH_LONG).show();
            return;
        }

        // May be null when no fix is known yet.
        Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);


        // A refused request closes the screen.
        try{
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }catch (SecurityException e){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "location updates refused", e);
            Toast.makeText(mContext, R.string.location_permission_fail, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Both references start at the last known fix, so the first live fix already has a
        // bearing.
        mPreLocation = mCurrentLocation;
        mPreLocation_forBearing = mCurrentLocation;

        if (mCurrentLocation == null) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "google api client has no last known fix yet");
            return;
        }
        LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "last known fix = "+latLng.latitude+" / "+ latLng.longitude);


        try{
            mMap.setMyLocation(latLng, 90f);
            mMap.animateCameraWithZoom(latLng, mZoomlevel);
            iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_active);
        }catch(Exception e){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not centre on the last known fix", e);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("eagleeye.ona800.GoTest.MapsActivity", "google api client suspended, cause = "+cause);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.v("eagleeye.ona800.GoTest.MapsActivity", "location changed, source = google play service");

        // Fused fixes are plotted only while running. Unlike the LocationManager path, they are
        // not rounded, not filtered by provider, and don't update mPreLocation while idle.
        if(mStatusRunning) handleNewLocation(location);

        iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_active);

        gotoMyLocation(location);
    }

    /**
     * true unlocks and false locks the map, the controls, the charts and the floating menu.
     */
    private void onScreenLock(boolean enable){
        Log.i("eagleeye.ona800.GoTest.MapsActivity", "controls enabled = " + enable);

        // The map receives the same flag.
        mMap.setScreenLock(enable);
        iv_control_start.setClickable(enable);
        iv_control_stop.setClickable(enable);
        iv_control_save.setClickable(enable);
        iv_control_report.setClickable(enable);
        iv_control_history.setClickable(enable);
        iv_control_setting.setClickable(enable);
        iv_minispec_fold.setClickable(enable);
        iv_minispec_full.setClickable(enable);
        iv_minispec_setting.setClickable(enable);
        iv_control_moreback.setClickable(enable);
        rl_map_mapview.setClickable(enable);
        rl_map_minispec_specview.setClickable(enable);
        rl_map_minispec_control.setClickable(enable);
        rl_susarea.setClickable(enable);
        rl_susarea_title.setClickable(enable);
        rl_susarea_detail.setClickable(enable);

        mSpectrumChartService.setTouchEnable(enable);
        mService_rssi.setTouchEnable(enable);

        // The lock icon shows only while locked.
        iv_screenlock.setVisibility(enable?View.INVISIBLE:View.VISIBLE);

        if(enable) fab_menu.expand();
        else fab_menu.collapse();

        fab_menu.setEnabled(enable?true:false);
    }

    /**
     * Draws the route, start and end markers, fits the camera, fills the suspected-area panel from
     * the directions document and takes an auto screenshot.
     */
    public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints) {
        // With no route, an address lookup for the destination runs instead; its result reaches
        // handleGetDirectionsResult_address.
        if(directionPoints.isEmpty()){
            Toast.makeText(this, R.string.mapsactivity_toast_nodirection, Toast.LENGTH_SHORT).show();
            try{
                new GetAddress_map(des_lat,des_lon,MapsActivity.this).execute();
            }catch(Exception e){
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not look up the suspected location's address", e);
            }
            return;
        }

        mSound.PlaySound(1, 3);

        // DRAW the route
        PolylineOptions rectLine = new PolylineOptions()
                .width(14.0f).color(Color.parseColor("#500778")).zIndex(4.0f);
        for (LatLng latLng : directionPoints) {
            rectLine.add(latLng);
        }

        // The start marker is the route start, cur_latlng.
        MarkerOptions cur_mp = new MarkerOptions().flat(true).title(getString(R.string.startlocation)).anchor(0.5f, 0.5f).position(cur_latlng).zIndex(4.0f);
        if(mGPSLocationSource ==1){
            cur_mp.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_startcircle));
        }

        LatLng des_latlng_circle = des_latlng;
        MarkerOptions des_mp = new MarkerOptions().flat(true).title(getString(R.string.stoplocation)).anchor(0.5f, 0.5f).position(des_latlng_circle).zIndex(4.0f);
        if(mGPSLocationSource ==1){
            des_mp.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_arrivelocation));
        }
        mMap.DIREC_create(cur_mp,des_mp,rectLine);

        // ZOOM the route
        try{
            // Fits both ends with 150 px padding.
            mMap.animateCamera(cur_latlng,des_latlng_circle,screen_width,screen_height,150);
        }catch (Exception e){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not fit the route into view", e);
        }

        GMapV2Direction md = new GMapV2Direction();
        // The document from the task that produced these points.
        Document doc = mDirectionsTask.getDoc();
        String from = md.getStartAddress(doc); // from my location
        String to = md.getEndAddress(doc);
        String distance = md.getDistanceText(doc);
        String duration = md.getDurationText(doc);
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "route from = "+from+", to = "+to);
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "route distance = "+distance+", duration = "+duration  );
        // Stored for the report screen.
        mFoundSourceAddress = to;
        mFoundSourceLocation = des_latlng.latitude+", "+des_latlng.longitude;

        // The large panel replaces the small one.
        if(rl_susarea_small.getVisibility()==View.VISIBLE) showSuspectedAreaInfoview_small(false);
        showSuspectedAreaInfoview(true);
        tv_susarea_detail_duration.setText(duration+" ("+distance+")");
        tv_susarea_title_addr.setText(to);
        tv_susarea_detail_Faddr.setText(from);
        tv_susarea_detail_Taddr.setText(to);

        if(mAutoSaveScreen){
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosave screenshot = final suspected circle");
            mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(),mMainViewType,mStatusMiniSpectrumFolded,true,false);
        }
    }

    /**
     * Stores the default display size in pixels.
     */
    private void getScreenDimension(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "resolution width = "+screen_width+" / height = "+screen_height);
    }

    /**
     * Full-screen bar width: screen width minus 150 on 2560 px screens, otherwise minus 148. A
     * 1920 px screen gives 1772.
     */
    private int getChpBarWidthbyDimension(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        int CurrentResolution_width = size.x;

        //// SET WIDTH ////
        int result = 0;
        if(screen_width == 2560) result = CurrentResolution_width-150;
        else result = CurrentResolution_width-148;

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "chp bar width = "+result);
        return result;
    }

    /**
     * Requests a driving route from the route start to the suspected source and marks hunting as
     * completed.
     */
    private void routeToSuspectedLocation() {
        des_lat = des_latlng.latitude;
        des_lon = des_latlng.longitude;
        try{
            // Set before the request, so no more vertices go to the algorithm even if the request
            // fails.
            mStatusIaHuntingCompleted = true;
            findDirections(cur_lat, cur_lon, des_lat, des_lon, "driving");
        }catch(Exception e){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not request directions to the suspected location", e);
        }
    }

    public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong ,double toPositionDoubleLat, double toPositionDoubleLong , String mode)
    {
        // Offline, only the destination marker is drawn as the final circle.
        if(!EagleeyeUtils.isOnline(mContext)){
            // offline: only draw the destination circle
            MarkerOptions markerOptions = new MarkerOptions().flat(true).title(getString(R.string.stoplocation)).anchor(0.5f, 0.5f).position(new LatLng(toPositionDoubleLat, toPositionDoubleLong)).zIndex(4.0f);
            if(mGPSLocationSource ==1){
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_arrivelocation));;
            }
            mMap.create_Final_Circle(markerOptions);
            return;
        }

        // Keys expected by GetDirectionsAsyncTask.
        Map<String, String> map = new HashMap<String, String>();

        map.put("user_current_lat", String.valueOf(fromPositionDoubleLat));
        map.put("user_current_long", String.valueOf(fromPositionDoubleLong));
        map.put("destination_lat", String.valueOf(toPositionDoubleLat));
        map.put("destination_long", String.valueOf(toPositionDoubleLong));
        map.put("directions_mode", mode);

        mDirectionsTask = new GetDirectionsAsyncTask(this);
        mDirectionsTask.execute(map);
    }

    /**
     * Checks whether GPS is enabled and, when the instrument is the GPS source,
     * attaches the mock location provider.
     */
    private boolean checkGPSenabled() {
        try{
            // 1. OS VERSION CHECK
            double sdk_version = Double.parseDouble(EagleeyeUtils.getOsVersion());
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "os version = "+sdk_version+" / sdk = "+EagleeyeUtils.getSDK());

            // 2. drop a previous mock provider when the instrument is the GPS source
            if (mGPSSource ==EagleeyeUtils.GPS_INSTRUMENT) {
                // A provider left from an earlier check is shut down before a new one is made.
                if(mMockProvider !=null){
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "mock location = shutting the previous provider down");
                    mMockProvider.shutdown();mMockProvider = null;
                }
            }
            // The result is the GPS provider's enabled state, except with the instrument as GPS
            // source.
            LocationManager service = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
            // 3.1 GPS is running if is enabled.
            boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "gps provider enabled = "+enabled+" / source = "+mGPSSource);

            // With the instrument as source, the result is whether the mock provider could attach:
            // connect on OS versions up to 9.0, connectNew after.
            if (mGPSSource ==EagleeyeUtils.GPS_INSTRUMENT) {
                // 3.2 SET MOCK location fed by the instrument
                try {
                    mMockProvider = new MockLocationProvider(LocationManager.GPS_PROVIDER, this);
                    if (sdk_version <= 9.0) enabled = mMockProvider.connect();
                    else enabled = mMockProvider.connectNew();

                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "mock location attached = "+enabled);
                } catch (Exception e) {
                    Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not attach the mock location provider", e);
                    Toast.makeText(this, R.string.mapsactivity_dialog_need_mocklocation, Toast.LENGTH_LONG).show();
                }
                // A failed attach shows a toast and returns the GPS provider state.
                return enabled;
            }else {
                // shut mock down at least
                new MockLocationProvider(LocationManager.GPS_PROVIDER, this).shutdown();
                mMockProvider =null;
                return enabled;
            }
        }catch(Exception e){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not check whether GPS is enabled", e);
        }
        return false;
    }

    /**
     * Hides the keyboard when a touch lands outside the focused EditText.
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        // Check whether is touching view outside of the EditText.
        if ( ev.getAction() == MotionEvent.ACTION_DOWN ) {
            // Only ACTION_DOWN is checked; the event always goes on to the normal dispatch.
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "touch event dispatched");
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect( outRect );
                if (!outRect.contains( (int)ev.getRawX(), (int)ev.getRawY() )) { // if touch was outside
                    v.clearFocus();
                    hideSoftKeyboard( v );
                }
            }
        }



        return super.dispatchTouchEvent( ev );
    }

    /**
     * Both texts must parse as numbers; otherwise a toast appears.
     */
    private boolean areColourThresholdsValid(String threshold_high_poor, String threshold_low_exellnt){
        if(!(isNumeric(threshold_high_poor) && isNumeric(threshold_low_exellnt))){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "colour thresholds are not numbers, poor = "+threshold_high_poor+", excellent = "+ threshold_low_exellnt);
            Toast.makeText(this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Null, empty or blank text counts as not numeric.
     */
    private static boolean isNumeric(String numberStr){
        if(numberStr==null || numberStr.trim().isEmpty()) return false;

        try {
            Double.parseDouble(numberStr.trim());
        } catch(NumberFormatException error){
            return false;
        }
        return true;
    }

    /**
     * Two decimals with a dot: "-70" becomes "-70.00".
     */
    private static String thresholdText(String value){
        return String.format(Locale.US,"%.2f",Double.parseDouble(value));
    }

    /**
     * An empty field falls back to its hint, which holds the current value.
     */
    private static String textOrHint(EditText field){
        return (field.getText().length()==0) ? field.getHint().toString() : field.getText().toString();
    }

    /**
     * Poor must be at least -200 and excellent at most 100, and poor must be below excellent. -130
     * and -70 pass; -60 and -70 fail.
     */
    private boolean areColourThresholdsUsable(String threshold_high_poor, String threshold_low_exellnt){
        if(!areColourThresholdsValid(threshold_high_poor,threshold_low_exellnt)) return false;

        double min_limit = -200;
        double max_limit = 100;
        double editHighPoor = Double.parseDouble(threshold_high_poor);
        double editLowExcellent = Double.parseDouble(threshold_low_exellnt);

        if (editHighPoor < min_limit || editLowExcellent > max_limit) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "colour thresholds out of range = "+threshold_high_poor+" / "+ threshold_low_exellnt);
            Toast.makeText(this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
            return false;
        }

        // Equal values fail as well.
        if (editHighPoor >= editLowExcellent) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "colour thresholds the wrong way round = "+threshold_high_poor+" / "+ threshold_low_exellnt);
            Toast.makeText(this, R.string.map_main_dlg_invalid_value_color_code, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    /* ********************************************************* */
    /*            functions for update status                    */
    /* ********************************************************* */

    private void updateSpectrumNetColorCode(){
        // Applies the spectrum-net thresholds and reloads the overlay; refused while a run is
        // active.
        String poor = textOrHint(et_spectrumnet_color_poor),
                excellent = textOrHint(et_spectrumnet_color_excellent);

        if (mStatusRunning){
            toastStopTheMeasurementFirst();
        } else {
            if (areColourThresholdsUsable(poor, excellent)) {
                // Stored with two decimals.
                mSpectrumNetColorPoor = thresholdText(poor);
                mSpectrumNetColorExcellent = thresholdText(excellent);
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "spectrumnet colour code = " + mSpectrumNetColorPoor + " / " + mSpectrumNetColorExcellent);
                mSpectrumNet.reload();
            }
        }
        // The fields always show the values in force, so rejected input is replaced.
        et_spectrumnet_color_poor.setText(mSpectrumNetColorPoor);
        et_spectrumnet_color_excellent.setText(mSpectrumNetColorExcellent);
        et_spectrumnet_color_poor.clearFocus();
        et_spectrumnet_color_excellent.clearFocus();
    }

    private void updateColorCode() {
        // Applies the breadcrumb thresholds; refused while a run is active so a run keeps one
        // colour scale.
        String poor = textOrHint(et_color_poor),
                excellent = textOrHint(et_color_excellent);

        if (mStatusRunning){
            toastStopTheMeasurementFirst();
        } else {
            // A new scale rebuilds the colour table and blanks the spectrogram, whose pixels used
            // the old colours.
            if (areColourThresholdsUsable(poor, excellent)) {
                mColorPoor = thresholdText(poor);
                mColorExcellent = thresholdText(excellent);
                refreshColourScale();
                mSpectrogram.fillBlack();
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "clearance colour code = " + mColorPoor + " / " + mColorExcellent);
            }
        }

        // Rejected input is replaced by the values in force.
        et_color_poor.setText(mColorPoor);
        et_color_excellent.setText(mColorExcellent);
        et_color_poor.clearFocus();
        et_color_excellent.clearFocus();
    }

    /**
     * Warning text for hunting ("0") or clearance runs.
     */
    private void toastStopTheMeasurementFirst() {
        Toast.makeText(this,
                mOperationMode.equals("0")
                        ? R.string.mapsactivity_dialog_isstop_message
                        : R.string.mapsactivity_dialog_isstop_message_clearance,
                Toast.LENGTH_SHORT).show();
    }


    public void hideSoftKeyboard() {
        hideSoftKeyboard(getCurrentFocus());
    }

    /**
     * Nothing to do without a focused view.
     */
    private void hideSoftKeyboard(View v){
        if (v == null)
            return;

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Shows the instrument battery and warns once each at exactly 20 %, 10 % and 5 %.
     */
    public void updateBatteryStatus(String inputLevel) {
        // Only integer replies update the level; others are logged.
        if (EagleeyeConvert.isNumeric(inputLevel)) {
            mInstrumentBatteryLevel = Integer.parseInt(inputLevel);
            tv_batterylevel.setText(inputLevel + "%");
        } else {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "unusable battery reading = " + inputLevel);
        }

        // The warning icon shows from 2 % to 20 %.
        iv_batterlevel.setImageResource(mInstrumentBatteryLevel <= 20 && mInstrumentBatteryLevel > 1
                ? R.drawable.icon_info_battery_warning_2x
                : R.drawable.icon_info_battery_normal_2x);

        // Only an exact match raises each toast, so a level that skips a value gives no toast for
        // it.
        if (mInstrumentBatteryLevel == 20 && mInstrumentBattery20PctInformed == false) {
            Toast.makeText(mContext, R.string.main_toast_inst_battery_20_remains, Toast.LENGTH_LONG).show();
            mInstrumentBattery20PctInformed = true;
        }
        if (mInstrumentBatteryLevel == 10 && m_bBattery10PInformed == false) {
            Toast.makeText(mContext, R.string.main_toast_inst_battery_10_remains, Toast.LENGTH_LONG).show();
            m_bBattery10PInformed = true;
        }
        if (mInstrumentBatteryLevel == 5 && m_bBattery5PInformed == false) {
            Toast.makeText(mContext, R.string.main_toast_inst_battery_5_remains, Toast.LENGTH_LONG).show();
            m_bBattery5PInformed = true;
        }
    }

    /**
     * Green when the status is "1", red otherwise; null is ignored.
     */
    public void updateSyncStatus(String inputStatus) {
        if (inputStatus == null)
            return;

        boolean isSynced = inputStatus.equals("1");

        rl_map_minispec_tagssync.setBackgroundColor(Color.parseColor(isSynced ? "#2CB34A" : "#D50032"));
    }

    /**
     * Removes the spectrum-net overlay when one is loaded, so cell sites can be shown.
     */
    private void unloadSpectrumNet(){
        if (mSpectrumNetFile.isEmpty())
            return;

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "spectrumnet = unloaded, cell sites take the map");
        mSpectrumNet.clear();
        mSpectrumNetFile = "";
        mSpectrumNetShown = false;
        rl_spectrumnet_colorcode.setVisibility(View.GONE);
    }

    /**
     * Removes the cell sites when loaded, so the spectrum net can be shown.
     */
    private void unloadCellSites(){
        if (mCellSiteFile.isEmpty())
            return;

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "cell sites = unloaded, spectrumnet takes the map");
        mCellSites.clear();
        mCellSiteFile = "";
        mCellSiteShown = false;
    }

    /**
     * Both overlays share the cell-site button, so each enable call sets its own flag and repaints
     * that one button.
     */
    private void enableCellSiteFabMenu(boolean inputFlag){
        mCellSiteShown = inputFlag;
        setCellSiteFabPressed(mCellSiteShown);
    }

    private void setCellSiteFabPressed(boolean show) {
        paintFab(fab4_cellsite, show, R.drawable.map_map_control_floating_cellsite_down, R.drawable.map_map_control_floating_cellsite_up);
    }

    private void enableSpectrumNetFabMenu(boolean inputFlag){
        mSpectrumNetShown = inputFlag;
        setCellSiteFabPressed(mSpectrumNetShown);
    }

    /**
     * Always true once the browser is shown.
     */
    private boolean showFileExplorerDialog() {
        mFileBrowser.show();
        return true;
    }

    // picks the inset for the given size; 1498 and 1492 share the same one
    private static int spectroInset(int size, int inset1536, int inset1498, int inset1356, int insetOther) {
        if (size == 1536)
            return inset1536;
        // 1498 and 1492 share an inset; 1356 has its own; every other height uses the last value.
        if (size != 1498 && size != 1492) {
            if (size == 1356)
                return inset1356;
            return insetOther;
        }
        return inset1498;
    }


    /**
     * Rebuilds a 501 by 100 spectrogram image around a row of the rewind sweeps, then shows the
     * breadcrumb whose index is passed second.
     */
    private class RewindSpectroRepaintTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... inputs) {
            // First input is the centre row, second the breadcrumb index returned for
            // onPostExecute.
            int centerPosition = inputs[0];

            try {
                // One int per pixel, 501 columns by 100 rows.
                int[] pixels = new int[501 * 100]; // 50100
                int maxPosition = mTraceSpectroArray_forRewindmode.size() - 1;
                int i, j, spectroData;

                Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind repaint centre sweep = " + centerPosition + " of " + mTraceSpectroArray_forRewindmode.size());

                // Rows outside the recorded range stay black.
                Arrays.fill(pixels, 0xFF000000);

                // Image row 0 is centre + 50 and the last row centre - 49, so later sweeps are at
                // the top.
                for (i = centerPosition + 50, j = 0; i > centerPosition - 50; i--, j++) {
                    if (i >= 0 && i <= maxPosition) {
                        List<String> sweep_array = mTraceSpectroArray_forRewindmode.get(i);
                        int len = Math.min(sweep_array.size(), 501); // limit to window size
                        for (int k = 0; k < len; k++) { // at most 501 points per row

                            // Values are truncated to whole dB.
                            spectroData = (int)Float.parseFloat(sweep_array.get(k));
                            // Table index value + 200, so -80 dBm reads entry 120; values outside
                            // -200 to 99 throw and the catch below ends the repaint.
                            pixels[j * 501 + k] = mColorTable[spectroData + 200];
                        }
                    }
                }
                updateSpectro(Bitmap.createBitmap(pixels, 501, 100, Bitmap.Config.ARGB_8888));

            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not rebuild the spectrogram image", e);
            }
            // Passed on to onPostExecute.
            return inputs[1];
        }

        @Override
        protected void onPostExecute(Integer inputPointCnt) {
            super.onPostExecute(inputPointCnt);
            // Shows the breadcrumb's info on the map and moves the camera to it.
            mMap.setRewindmode_showMarkerinfo(inputPointCnt);
            mMap.animateCamera(mMarkerArray.get(inputPointCnt).getPosition());
        }
    }


    /**
     * Reads the spectrogram log in the background with a progress dialog, appends the in-memory
     * sweeps and then shows the last breadcrumb.
     */
    private class RewindSpectroLoadTask extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog  mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancellable horizontal progress up to the number of cached sweeps.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle(getString(R.string.mapsactivity_dialog_rewindmode_title));
            mProgressDialog.setMessage(getString(R.string.mapsactivity_dialog_rewindmode_detail));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressNumberFormat("%1d / %2d");
            mProgressDialog.setMax(mSpectroCnt);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Without a log, the rewind list keeps the in-memory copy set by loadSpectrodata.
            File file = new File(EagleeyeUtils.PATH_EAGLE_CACHE + "spectrolog.txt");
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind log = " + file + ", exists = " + file.exists() + ", sweeps = " + mSpectroCnt);
            if (!file.exists())
                return null;

            int cnt = 0;
            ArrayList<ArrayList<String>> localArray = new ArrayList<>();

            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = in.readLine()) != null) {

                    // Waits while the activity is stopped, checking every 100 ms.
                    while (mStatusOnStop == true) {
                        Thread.sleep(100);
                    }
                    // Progress counts lines read.
                    publishProgress(cnt++);
                    // The brackets written by Arrays.toString are removed and the line is split on
                    // commas; elements keep a leading space, which Float.parseFloat ignores.
                    ArrayList<String> rawarray = new ArrayList<>
                            (Arrays.asList
                                    (line.replaceAll("[\\[\\]]", "")
                                            .split(",")));

                    localArray.add(rawarray);

                    // Pauses 10 ms every 100 lines.
                    if (cnt % 100 == 0)
                        Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not read the spectrogram log", e);
            }

            // Log rows first, then the rows not flushed yet: the same order in which breadcrumb
            // row numbers were given.
            localArray.addAll(mTraceSpectroArray);
            // The new list replaces the rewind copy in one assignment.
            mTraceSpectroArray_forRewindmode = localArray;

            Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind sweeps read = " + cnt + ", available = " + mTraceSpectroArray_forRewindmode.size());
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void param) {
            mProgressDialog.dismiss();
            // Rewind starts at the newest breadcrumb.
            setRewindPosition(mMarkerArray.size() - 1);
        }
    } // SpectoLoggingToFile()
}
