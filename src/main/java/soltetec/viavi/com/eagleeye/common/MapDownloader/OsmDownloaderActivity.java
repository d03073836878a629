/*
 * Runs an offline-map screen on osmdroid. The user pans and zooms a map, captures the visible area
 * at zoom 15 or above and names it. The area's tiles are then downloaded into a per-area SQLite
 * archive, and a catalogue database records the area's bounds, zoom, tile count, date and size. On
 * start the screen scans the offline map folder, deletes archives without a catalogue row, and
 * draws each kept area as a shaded polygon with a marker. Kept areas are also listed in a side
 * drawer for selecting, renaming and deleting, and files, catalogue rows, mMapFileItemArray,
 * mMapInfoArray and mMapMarker are matched to one another by area name. A download runs from
 * startDownloadPrompt through a delayed handler message to showCacheManagerDialog and its
 * estimate, then acceptAreaName and startDownload, whose callback records the new area; after the
 * first scan a staged folder with its own catalogue can be imported.
 */
package soltetec.viavi.com.eagleeye.common.MapDownloader;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.VerticalSeekBar;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.cachemanager.CacheManager;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.modules.SqliteArchiveTileWriter;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayWithIW;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Activity that owns the map view, both catalogue helpers and the in-memory lists, and receives
 * drawer row taps and row-menu choices from RecyclerAdapter through onItemClicked and
 * onMenuItemClicked.
 */
public class OsmDownloaderActivity extends FragmentActivity implements RecyclerAdapter.OnRecyclerListener{
    private static final String TAG = "eagleeye.common.MapDownloader.OsmDownloaderActivity";
    private static final String DB_FILE_NAME = "MapList.db";
    private static final String JOURNAL_SUFFIX = "-journal";
    /**
     * Upper zoom level for both the map, set in setupMapView, and the seek bar range, so seek bar
     * progress 0 to 18 maps one-to-one onto map zoom levels.
     */
    private static final int MAX_ZOOM_LEVEL = 18;
    /**
     * Above this tile count the size text in the download dialog is drawn at the smaller size and
     * centred.
     */
    private static final int MANY_TILES = 10000;
    private static final int DATABASE_VERSION = 1;
    private static final int FILESIZE_TEXT_SIZE = 24;
    private static final int FILESIZE_TEXT_SIZE_SMALL = 18;
    private static final int AREA_NAME_MAX_LENGTH = 30;
    private static final int TITLE_TEXT_SIZE_SMALLER = 12;
    private static final int TITLE_LENGTH_SMALLER = 20;
    private static final int TITLE_TEXT_SIZE_SMALLEST = 10;
    private static final int TITLE_LENGTH_SMALLEST = 25;
    private static final int ACTIONBAR_TITLE_TEXT_SIZE_PX = 48;
    private static final int ZOOM_HINT_TEXT_SIZE_PX = 36;
    private static final int ZOOM_HINT_VERTICAL_OFFSET = 27;
    private static final double INITIAL_ZOOM_LEVEL = 3;
    private static final double DEFAULT_ZOOM_LEVEL = 15;
    /**
     * Downloads are refused below this zoom in startDownloadPrompt, and the download dialog's OK
     * button is disabled below it when the dialog shows.
     */
    private static final int MIN_DOWNLOAD_ZOOM_LEVEL = 15;
    private static final int WIDEST_COUNTED_ZOOM = 10;
    private static final int MEDIUM_AREA_MAX_ZOOM = 13;
    /**
     * Above this many entries in the offline map folder, the first scan delays dismissing its
     * progress dialog by FILE_SCAN_DELAY_MS and the drawer starts open.
     */
    private static final int MANY_MAP_FILES = 2;
    /**
     * Per-tile byte figure used in both the free-space check and the small-area size estimate;
     * showDownloadEstimate and estimatedSizeMb trace its use with numbers.
     */
    private static final int BYTES_PER_TILE_ESTIMATE = 100;
    private static final String COLOUR_OK = "#2cb34a";
    private static final String COLOUR_WARNING = "#d50032";
    private static final int DOWNLOAD_DIALOG_WIDTH = 926;
    private static final int DOWNLOAD_DIALOG_HEIGHT = 464;
    /**
     * estimatedSizeMb switches formula at this tile count; see the traced examples there.
     */
    private static final int SMALL_AREA_TILE_COUNT = 103;
    private static final long FILE_SCAN_DELAY_MS = 5000;
    private static final long WIDE_AREA_COUNT_DELAY_MS = 12000;
    private static final long MEDIUM_AREA_COUNT_DELAY_MS = 7000;
    /**
     * Passed to osmdroid as the tile download queue limit in configureOsmdroid.
     */
    private static final short TILE_DOWNLOAD_MAX_QUEUE_SIZE = 40;

    /**
     * The activity itself, used as the Context for toasts, dialogs and the drawer adapter.
     */
    private final Context mContext = this;
    /**
     * Folder holding the per-area .sqlite archives and the MapList.db catalogue; paths are built
     * by plain string concatenation with it.
     */
    private final static String MAP_DIR = EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;
    private MapView mMapView = null;
    /**
     * Starts as a CacheManager over the map view alone and is replaced by a writer-backed one in
     * startDownload; showDownloadEstimate counts tiles through whichever is current.
     */
    private CacheManager mgr;
    /**
     * mZoomMin and mZoomMax hold the map view's whole zoom range, captured when the download
     * dialog opens; the download covers every level between them, not only the current one.
     */
    private double mZoomMin = 0;
    private double mZoomMax = 0;
    /**
     * Current map zoom, written by startDownloadPrompt and showCacheManagerDialog and read later
     * by the download callback as the zoom stored for the new area.
     */
    private double mZoomCurrent = 0;
    /**
     * Visible map bounds captured when the download dialog opens; startDownload downloads exactly
     * this box and the completion callback records its edges.
     */
    private BoundingBox mDownloadArea;
    /**
     * Static so getDownloadingFilename can read it without an instance; acceptAreaName sets it to
     * the name plus ".sqlite" only after every check passes, and it is null until then.
     */
    private static String cache_output;
    /**
     * Rows shown in the drawer, newest file first after a scan; the adapter is built over this
     * list and positions from the adapter index it directly.
     */
    private ArrayList<MapFileItem> mMapFileItemArray = new ArrayList<>();
    /**
     * Per-area bounds and details used for markers, panning and catalogue inserts, found by area
     * name through getMapInfoIndex rather than by drawer position.
     */
    private ArrayList<MapInfo> mMapInfoArray = new ArrayList<>();

    private RecyclerView mDrawerRecycler;
    private RecyclerAdapter mAdapter;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ActionBar ab;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String mAreaName;
    private TextView tv_title;
    private TextView tv_specCtr_title;

    /**
     * Connection type read from the "ConType" preference in onResume; only the value "usb"
     * registers, and later unregisters, the USB receiver.
     */
    private String conType = "wifi";
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private UsbManager mUsbManager;
    private PendingIntent mPermissionIntent;

    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    /**
     * Set true once loadSavedMapAreas finishes its scan without an exception; the file-check
     * handler dismisses its progress dialog and looks for staged imports only when it is true.
     */
    private boolean isFirstLoad = false;
    /**
     * dbHelper is the live catalogue beside the archives; dbTempHelper is opened by checkTempDir
     * over the staged catalogue and read by the import methods.
     */
    private DBHelper dbHelper = null;
    private DBHelper dbTempHelper = null;
    /**
     * Markers drawn by addCustomMarker, found again by title, which is the area name, through
     * indexOfMarker for rename and delete.
     */
    private final ArrayList<Marker> mMapMarker = new ArrayList<>();
    private VerticalSeekBar mSeekBar; //VerticalSeekBar
    private TextView tv_current_zoom;
    private Typeface robo_medium;
    private Typeface robo_regular;
    private Typeface robo_light;
    private CacheManager.CacheManagerCallback callback;
    /**
     * Archive writer for the download in progress; both the completion and failure callbacks
     * detach it.
     */
    private SqliteArchiveTileWriter writer = null;
    private RelativeLayout rl_seekbar_thumb;
    private static final int SEEKBAR_THUMB_INITIAL_Y = 348;
    /**
     * currentLocation is set only by the location listener; lastLocation is also seeded from the
     * last known GPS position in onResume and used there to recentre when no newer position
     * exists.
     */
    private GeoPoint currentLocation = null, lastLocation = null;
    /**
     * Guard against opening a second download prompt; the offline, low-zoom, no-space, OK, Cancel
     * and Enter-key paths set it back to false so the button works again.
     */
    private boolean isMapDownBtnPressed = false;
    private ProgressDialog MapFileProgressDialog, MapDownProgressDialog;
    /**
     * Message codes for the two handlers: TIME_OUT ends the folder-scan progress dialog, MAP_DOWN
     * ends the download wait dialog and opens the download dialog.
     */
    private static final int TIME_OUT = 1001;
    private static final int MAP_DOWN = 1002;
    private static final double NANO_SECONDS = 1E9;//1 second = 1000ms = 10^3ms. 1ms = 1000000ns = 10^6ns, 1 second = 10^9ns

    /**
     * Registered in onResume only when the connection type is "usb"; on attach it asks UsbManager
     * for permission for the attached device, answered as a broadcast through mPermissionIntent.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB device attached");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "USB device detached");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Builds the screen in a fixed order: osmdroid paths before the layout inflates the MapView,
     * fonts before the title and zoom views use them, the map before its controls, the catalogue
     * before the folder scan checks rows in it, and the scan before the drawer, whose adapter
     * wraps the scanned list and whose open state depends on the scan's count.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        configureOsmdroid();

        // Without write-storage permission on Android O or later, and with no right to request
        // package installs, the screen finishes here, before the layout and every setup step below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Install permission is consulted only when write-storage is not granted; if
                    // installs may be requested the screen carries on without the storage
                    // permission.
                    boolean canInstall = getPackageManager().canRequestPackageInstalls();
                    if (!canInstall) {
                        Toast.makeText(mContext, R.string.install_permission_fail, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                }
            }
        }

        setContentView(R.layout.mapdownloader_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        setupMapView();
        setupActionBar();
        setupMapControls();

        // device location
        mLocationListener = new MyLocationListener();
        // Location updates are not requested here; onResume starts them once a location permission
        // is present and onPause stops them.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        //check tile output directory
        File tileDir = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_CACHES);
        // A failed mkdirs is only logged; the screen continues without the tile cache folder.
        if (!tileDir.exists() && !tileDir.mkdirs())
            Log.e(TAG, "Could not create " + tileDir);
        //open the map catalogue database
        dbHelper = new DBHelper(getApplicationContext(), MAP_DIR+DB_FILE_NAME, null, DATABASE_VERSION);
        // ensureCreated runs before loadSavedMapAreas, whose checkDBFileInfo queries this
        // catalogue for every archive it finds.
        dbHelper.ensureCreated();

        // When offline only a toast is shown here; saved areas still load and draw, and
        // startDownloadPrompt checks the network again before any download.
        if(!EagleeyeUtils.isOnline(mContext))
            Toast.makeText(mContext, R.string.about_update_NetworkFail, Toast.LENGTH_LONG).show();
        // loadSavedMapAreas returns the folder's entry count, which setupDrawer uses to decide
        // whether the drawer starts open.
        setupDrawer(loadSavedMapAreas());
    }

    /**
     * Points osmdroid's base and tile-cache folders at the offline map paths, using the app paths
     * on Android Q and later and folders under the external storage root before that, then sets
     * the download queue size and the user agent.
     */
    private void configureOsmdroid(){
        Log.d(TAG, "external storage = " + Environment.getExternalStorageDirectory());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Configuration.getInstance().setOsmdroidBasePath(new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP));
            Configuration.getInstance().setOsmdroidTileCache(new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_CACHES));
        } else {
            Configuration.getInstance().setOsmdroidBasePath(new File(Environment.getExternalStorageDirectory(), "Eagle/Offlinemap"));
            Configuration.getInstance().setOsmdroidTileCache(new File(Environment.getExternalStorageDirectory(), "Eagle/Offlinemap/tile_Caches"));
        }
        Log.d(TAG, "osmdroid base path = " + Configuration.getInstance().getOsmdroidBasePath().getPath());
        Log.d(TAG, "osmdroid tile cache = " + Configuration.getInstance().getOsmdroidTileCache().getPath());

        Configuration.getInstance().setTileDownloadMaxQueueSize(TILE_DOWNLOAD_MAX_QUEUE_SIZE);
        Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");
    }

    /**
     * Finds the map view, picks its live tile source, caps its zoom and creates the counting-only
     * CacheManager used by the size estimate.
     */
    private void setupMapView(){
        mMapView = findViewById(R.id.osm_mapview);
        mMapView.setMultiTouchControls(true);
        mMapView.invalidate();
        // Live tiles come from MAPNIK until selectMapFile swaps in an offline provider. The cap of
        // 18 is set after the source, so it holds whatever range the source reports. The
        // "osm_tile_url" preference points the same source at another tile server.
        String tileUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("osm_tile_url", TileSourceFactory.MAPNIK.getBaseUrl());
        // Example: an "osm_tile_url" equal to MAPNIK's base URL keeps MAPNIK itself; any other URL
        // builds a source named like MAPNIK with zoom 0 to 19, 256-pixel tiles and .png files
        // fetched from that one server.
        mMapView.setTileSource(tileUrl.equals(TileSourceFactory.MAPNIK.getBaseUrl()) ? TileSourceFactory.MAPNIK
                : new XYTileSource(TileSourceFactory.MAPNIK.name(), 0, 19, 256, ".png", new String[]{tileUrl}));
        Log.d(TAG, "tile source zoom range = " + mMapView.getMinZoomLevel() + " to " + mMapView.getMaxZoomLevel());
        mMapView.setMaxZoomLevel((double) MAX_ZOOM_LEVEL);
        mMapView.setBuiltInZoomControls(false);
        // Created without a tile writer, so at this stage it is only used to count tiles;
        // startDownload replaces it with a writer-backed manager.
        mgr = new CacheManager(mMapView);
    }

    /**
     * Replaces the action bar title with a custom white text view and styles a second title view
     * from the layout; setTitle later writes the same text to both.
     */
    private void setupActionBar(){
        ab = getActionBar();
        tv_title = new TextView(getApplicationContext());
        tv_title.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv_title.setText(R.string.offlinemap_downloader);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTypeface(robo_medium);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ACTIONBAR_TITLE_TEXT_SIZE_PX);
        // DISPLAY_SHOW_CUSTOM is needed for the custom title view set on the next line to appear.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(tv_title);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        tv_specCtr_title = findViewById(R.id.tv_specCtr_title);
        tv_specCtr_title.setTextColor(Color.WHITE);
        tv_specCtr_title.setTypeface(robo_medium);
        tv_specCtr_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ACTIONBAR_TITLE_TEXT_SIZE_PX);
    }

    /**
     * Wires the zoom seek bar, the zoom hint, the recentre, zoom and download buttons, and a map
     * listener, so that map zoom and seek bar progress follow each other in both directions.
     */
    private void setupMapControls(){
        rl_seekbar_thumb = findViewById(R.id.rl_seekbar_thumb_hint);
        mSeekBar = findViewById(R.id.osm_zoomseekbar);
        // The seek bar range of 0 to MAX_ZOOM_LEVEL matches the map's zoom cap, so progress can be
        // passed straight to setZoom.
        mSeekBar.setMax(MAX_ZOOM_LEVEL);

        IMapController mapController = mMapView.getController();
        // start from initialize position (map zoomlevel)
        mapController.setZoom(INITIAL_ZOOM_LEVEL);
        mSeekBar.setThumb(getResources().getDrawable(R.drawable.offliemap_zoomlevel_dragbar));
        mSeekBar.setProgress((int)INITIAL_ZOOM_LEVEL);
        tv_current_zoom = findViewById(R.id.tv_seekbar_hint_value);
        tv_current_zoom.setTypeface(robo_medium);
        tv_current_zoom.setTextSize(TypedValue.COMPLEX_UNIT_PX, ZOOM_HINT_TEXT_SIZE_PX);
        tv_current_zoom.setGravity(Gravity.CENTER);
        tv_current_zoom.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv_current_zoom.setText(String.valueOf((int)INITIAL_ZOOM_LEVEL));
        // Starting hint position for the initial zoom; later moves come from setTextPos.
        rl_seekbar_thumb.setY(SEEKBAR_THUMB_INITIAL_Y);
        mMapView.setMapListener(new MapListener() {
            @Override
            public boolean onZoom(ZoomEvent zoomEvent) {
                // Fractional zoom is truncated for the seek bar, for example 15.7 shows as 15;
                // when the value changes, setting the progress also fires onProgressChanged below,
                // which sets the map to that whole level.
                int zoomLevel = (int) zoomEvent.getZoomLevel();
                mSeekBar.setProgress(zoomLevel);
                tv_current_zoom.setText(String.valueOf(zoomLevel));
                setTextPos();
                Log.d(TAG, "onZoom, seek bar = " + mSeekBar.getProgress() + ", map = "+ mMapView.getZoomLevel());
                return false;
            }
            @Override
            public boolean onScroll(ScrollEvent scrollEvent) {
                return false;
            }
        });
        findViewById(R.id.osm_current_location).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // return to the current device location if we have a fix
                mMapView.getController().setZoom(DEFAULT_ZOOM_LEVEL);
                // Without a location reading the zoom still changes to 15, but the centre stays
                // where it was and a toast explains.
                if (currentLocation != null) {
                    mMapView.getController().setCenter(currentLocation);
                    // Moves the seek bar to the new zoom; its change listener then sets the same
                    // zoom on the map again.
                    mSeekBar.setProgress((int) DEFAULT_ZOOM_LEVEL);
                    Log.d(TAG, "recentred on the current fix, zoom = " + mMapView.getZoomLevel());
                } else {
                    Log.d(TAG, "no fix yet, cannot recentre");
                    Toast.makeText(mContext, R.string.mapdown_toast_gpsinactive, Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.osm_map_zoomin).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The bounds test uses the seek bar's progress as the current zoom; the bar itself
                // moves afterwards through onZoom.
                if (mSeekBar.getProgress() < MAX_ZOOM_LEVEL) {
                    mMapView.getController().zoomIn();
                }
                Log.d(TAG, "zoom in, seek bar = " + mSeekBar.getProgress());
            }
        });

        findViewById(R.id.osm_map_zoomout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // At progress 0 nothing happens, so the map is never asked to zoom out from level
                // 0.
                if (mSeekBar.getProgress() > 0) {
                    mMapView.getController().zoomOut();
                }
                Log.d(TAG, "zoom out, seek bar = " + mSeekBar.getProgress());
            }
        });


        findViewById(R.id.osm_map_download).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // All checks and the wait dialog live in startDownloadPrompt.
                startDownloadPrompt();
            }
        });
        // vertical seekbar listener
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int currentZoom = progress;
                // Any progress change, whether from a drag or from setProgress elsewhere, sets the
                // map to that whole zoom level.
                mMapView.getController().setZoom(currentZoom);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ABOVE, seekBar.getId());
                // The hint text sits ZOOM_HINT_VERTICAL_OFFSET pixels above the thumb's centre; a
                // thumb centre at y 200 gives a top margin of 173.
                params.setMargins(0, mSeekBar.getSeekBarThumb().getBounds().centerY() - ZOOM_HINT_VERTICAL_OFFSET, 0, 0);
                tv_current_zoom.setLayoutParams(params);
                tv_current_zoom.setGravity(Gravity.CENTER);
                tv_current_zoom.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The hint layout becomes visible on the first drag and is not hidden again by
                // this listener.
                rl_seekbar_thumb.setVisibility(View.VISIBLE);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


    }

    /**
     * First step of a download: blocks re-entry, checks the network and the zoom, then shows a
     * non-cancelable wait dialog and posts MAP_DOWN, whose handler opens showCacheManagerDialog.
     */
    private void startDownloadPrompt(){
        if(isMapDownBtnPressed)
            return;
        isMapDownBtnPressed = true;
        InfoWindow.closeAllInfoWindowsOn(mMapView);

        //check the network whether enable
        if(!EagleeyeUtils.isOnline(mContext)){
            // Offline: returns with the guard cleared and no message here; the network toast is
            // shown only in onCreate.
            isMapDownBtnPressed = false;
            return;
        }

        //check the zoom level is high enough to download
        mZoomCurrent = mMapView.getZoomLevel();
        // Example: at zoom 14.9 this toast is shown and no dialog opens; at 15.0 the prompt
        // proceeds.
        if (mZoomCurrent < MIN_DOWNLOAD_ZOOM_LEVEL) {
            Toast.makeText(mContext, R.string.mapdowndialog_zoomlevel16, Toast.LENGTH_LONG).show();
            isMapDownBtnPressed = false;
            return;
        }
        Log.d(TAG, "download requested at zoom " + mZoomCurrent);
        MapDownProgressDialog = ProgressDialog.show(mContext, getString(R.string.mapdownload_dialog_loading_title), getString(R.string.mapdownload_dialog_map_download), true);
        MapDownProgressDialog.setCancelable(false);
        // The message is handled on the main looper, so even with a delay of 0 the download dialog
        // opens only after this click handler has returned.
        mHandler_MapDownloadProgressDialog.sendEmptyMessageDelayed(MAP_DOWN, tileCountDelayMs());
    }


    /**
     * Maps the current zoom to a wait before the download dialog: exactly 10 gives 12000 ms, above
     * 10 up to 13 gives 7000 ms, for example 12.5 gives 7000, and any other zoom, such as 15,
     * gives 0.
     */
    private long tileCountDelayMs() {
        if (mZoomCurrent == WIDEST_COUNTED_ZOOM) {
            return WIDE_AREA_COUNT_DELAY_MS;
        }
        if (mZoomCurrent > WIDEST_COUNTED_ZOOM && mZoomCurrent <= MEDIUM_AREA_MAX_ZOOM) {
            return MEDIUM_AREA_COUNT_DELAY_MS;
        }
        return 0;
    }

    // place the zoom hint beside the seek bar thumb
    private void setTextPos() {
        // Places the zoom hint by progress: ratio is progress over max plus 2, so over 20 for max
        // 18, and y is 720 minus 10.3 per level minus progress times ratio; progress 10 gives
        // ratio 0.5 and y 720 - 103 - 5 = 612.
        int progress = mSeekBar.getProgress();
        int max = mSeekBar.getMax();
        float ratio = (float) progress / (max + 2);
        float posY = (float) (720.0 - progress * 10.3 - progress * ratio);
        Log.d(TAG, "zoom hint y = " + posY + " for progress " + progress + " (" + ratio + ")");
        rl_seekbar_thumb.setY(posY);
    }

    /**
     * Ends the folder-scan progress dialog and then looks for a staged import; it does nothing
     * unless the scan completed and the dialog is still showing.
     */
    Handler mHandler_FileCheckProgressDialog = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_OUT) {
                if(isFirstLoad && MapFileProgressDialog.isShowing()) {
                    MapFileProgressDialog.dismiss();
                    checkTempDir();
                }
            }
        }
    };

    /**
     * Ends the download wait dialog and opens the download dialog; if the wait dialog is no longer
     * showing, the download dialog is not opened.
     */
    Handler mHandler_MapDownloadProgressDialog = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MAP_DOWN) {
                if(MapDownProgressDialog.isShowing()) {
                    MapDownProgressDialog.dismiss();
                    showCacheManagerDialog();
                }
            }
        }
    };

    /**
     * Scans the offline map folder at start-up. Each .sqlite archive without a catalogue row is
     * deleted; each one with a row is listed in the drawer, drawn on the map and passed to
     * selectMapFile, which switches the tile provider to it, so after the loop the map shows the
     * last archive selected, the oldest by modification time.
     */
    private int loadSavedMapAreas() {
        long start = System.nanoTime();
        File[] mapFiles = listMapDir();
        // The dialog is shown before the loop and dismissed only by
        // mHandler_FileCheckProgressDialog, so it stays up at least until onCreate returns.
        MapFileProgressDialog = ProgressDialog.show(mContext, getString(R.string.mapdownload_dialog_loading_title), getString(R.string.mapdownload_dialog_loading_main), true);
        MapFileProgressDialog.setCancelable(false);

        long firstdelay = 0;
        // Example: four folder entries, where archives, journals and MapList.db all count, delay
        // the dismissal by 5000 ms; two entries post it with no delay.
        if (mapFiles.length > MANY_MAP_FILES) {
            firstdelay = FILE_SCAN_DELAY_MS;
        }
        mHandler_FileCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, firstdelay);
        try {
            DateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.US);
            // Files are visited in listMapDir's newest-first order.
            for (File file : mapFiles) {
                String filename = file.getName();
                if (filename.toLowerCase().endsWith(".sqlite")) {
                    String mapfilename = OsmDownloaderUtil.getFileNameNoExt(filename);
                    String size = OsmDownloaderUtil.formatFileSize(file.length());
                    // Archives whose name has no catalogue row are removed from disk here, before
                    // they reach any list.
                    if(!checkDBFileInfo(mapfilename)){
                        OsmDownloaderUtil.deleteMapArchive(MAP_DIR, mapfilename);
                    }else{
                        mMapFileItemArray.add(new MapFileItem(mapfilename, OsmDownloaderUtil.getFileDate(file), size));
                        // This MapInfo carries only the name, date and size; displayMapInfoDb
                        // replaces it by name with one built from the catalogue row, which
                        // supplies the bounds that markers and panning need.
                        MapInfo mapInfo = new MapInfo();
                        mapInfo.setAreaName(mapfilename);
                        mapInfo.setFileDate(sdf.format(new Date(file.lastModified())));
                        mapInfo.setFileSize(size);
                        mMapInfoArray.add(mapInfo);
                        displayMapInfoDb(mapfilename);
                        // Receives the file name with its extension; selectMapFile adds the folder
                        // path itself.
                        selectMapFile(filename);
                    }
                }
            }
            mMapView.invalidate();
            // Set only after every archive was handled; an exception in the loop leaves it false,
            // and the file-check handler then skips its work.
            isFirstLoad = true;
        } catch (Exception e) {
            Log.e(TAG, "Could not draw the saved map areas on first load", e);
        }
        long end = System.nanoTime();
        Log.d(TAG, "loaded the saved map areas in " + (end - start) / NANO_SECONDS + " seconds");
        // Returns the number of folder entries of every type, not only listed archives; for a
        // folder that cannot be listed it is 0.
        return mapFiles.length;
    }

    /**
     * Returns the offline map folder's entries sorted newest first by modification time, creating
     * the folder if it is missing and returning an empty array when it cannot be listed, so
     * callers can loop without a null check.
     */
    private File[] listMapDir(){
        File mapDir = new File(MAP_DIR);
        if (!mapDir.exists() && !mapDir.mkdirs())
            Log.e(TAG, "Could not create " + mapDir);
        File[] mapFiles = mapDir.listFiles();
        if (mapFiles == null) {
            Log.e(TAG, "Could not list " + mapDir);
            return new File[0];
        }
        Arrays.sort(mapFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        Log.d(TAG, "offline map folder holds " + mapFiles.length + " files");
        return mapFiles;
    }

    //draw map item list and dbhelper
    private void setupDrawer(int mapFiles){
        // Builds the left drawer over mMapFileItemArray, ties it to the action bar through
        // ActionBarDrawerToggle, and opens it at start when the folder held more than
        // MANY_MAP_FILES entries.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.mapdownloader_drawer_layout);
        mDrawerRecycler = (RecyclerView) findViewById(R.id.left_drawer_recyclerview);
        mDrawerRecycler.setHasFixedSize(false);
        mDrawerRecycler.setLayoutManager(new LinearLayoutManager(this));
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The activity is passed as the listener, so row taps and row-menu choices arrive in
        // onItemClicked and onMenuItemClicked.
        mAdapter = new RecyclerAdapter(mContext, mMapFileItemArray, this);
        mDrawerRecycler.setAdapter(mAdapter);
        mDrawerRecycler.refreshDrawableState();
        // ActionBarDrawerToggle ties together the proper interactions between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this, // host Activity
                mDrawerLayout, // DrawerLayout object
                R.drawable.actionbar_back, // nav drawer image to replace 'Up' caret
                R.string.drawer_open, // "open drawer" description for accessibility
                R.string.drawer_close // "close drawer" description for accessibility
        ) {
            @Override
            public void onDrawerClosed(View view) {
                Log.d(TAG, "drawer closed, title = " + mTitle);
                ab.setTitle(mTitle);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "drawer opened, title = " + mDrawerTitle);
                ab.setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        // The toggle's open and close callbacks swap the action bar title between mDrawerTitle and
        // mTitle and refresh the options menu.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        //drawer open and close
        if(mapFiles > MANY_MAP_FILES)
            this.mDrawerLayout.openDrawer(mDrawerRecycler);
        else
            this.mDrawerLayout.closeDrawer(mDrawerRecycler);
        //image button to show hide left_drawer
        findViewById(R.id.iv_left_drawer_handle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer handle image opens or closes the drawer depending on its current
                // state.
                if(mDrawerLayout.isDrawerOpen(mDrawerRecycler)){
                    mDrawerLayout.closeDrawer(mDrawerRecycler);
                }else{
                    mDrawerLayout.openDrawer(mDrawerRecycler);
                }
            }
        });
    }
    /**
     * position is a drawer row index into mMapFileItemArray.
     */
    @Override
    public void onItemClicked(int position) {
        selectItem(position);
    }

    /**
     * The item text is not used; only the row position and the menu id decide the action.
     */
    @Override
    public void onMenuItemClicked(int position, String item, int menuId) {
        selectMenuItem(position, menuId);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected, item = " + item.getItemId());
        // The home button closes an open drawer first and leaves the screen only when the drawer
        // is closed, matching onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            if (!mDrawerLayout.isDrawerOpen(mDrawerRecycler)) {
                exitByBackKey();
            }else{
                mDrawerLayout.closeDrawer(mDrawerRecycler);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every exit, including the early one in onCreate and back or home presses, reports RESULT_OK
     * with the launching intent to the caller.
     */
    @Override
    public void finish() {
        Intent data = getIntent();
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
           // unregisterReceiver throws IllegalArgumentException for a receiver that is not
           // registered; any exception here is logged so the rest of onPause still runs.
           if(conType.equals("usb")){
               unregisterReceiver(mUsbReceiver);
               Log.d(TAG, "USB receiver unregistered");
           }
        } catch (Exception e){
            Log.e(TAG, "USB receiver was never registered", e);
        }
        // Stops both the GPS and network updates requested in onResume.
        mLocationManager.removeUpdates(mLocationListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Read again on every resume, so a changed connection preference takes effect when the
        // user returns to the screen.
        conType = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ConType", "wifi");
        if(conType.equals("usb")){
            mUsbManager = (UsbManager)getSystemService(USB_SERVICE);
            // The permission answer is broadcast with ACTION_USB_PERMISSION, which the filter
            // below also includes.
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION),PendingIntent.FLAG_IMMUTABLE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "USB receiver registered");
        }

        // Updates need at least one of fine or coarse location; with neither, the method returns
        // and the recentre button keeps reporting that no position is known.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "location access blocked");
            return;
        }

        // ensure we are looking for location
        try {
            // GPS and network both report with no minimum time or distance into the same listener,
            // so either provider can set currentLocation.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            Log.d(TAG, "requested location updates");

            //last known position
            Location lastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A last GPS position is only stored here, not centred on; centring happens only when
            // GPS has none, using a position remembered from an earlier resume or listener update.
            if (lastLocation != null) {
                Log.d(TAG, "last known fix = " + lastLocation.getLatitude() + ", " + lastLocation.getLongitude());
                this.lastLocation = new GeoPoint(lastLocation.getLatitude(),lastLocation.getLongitude());
            } else {
                if (this.lastLocation != null) {
                    Log.d(TAG, "no fix, recentring on the last known position");
                    mMapView.getController().setCenter(this.lastLocation);
                } else {
                    Log.d(TAG, "no fix and no remembered position, leaving the map as is");
                }
            }
        } catch (Exception e){
            Log.e(TAG, "Could not start location updates, mLocationManager = " + mLocationManager, e);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d(TAG, "onPostResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // sync the state of ActionBarDrawerToggle after the onRestoreInstanceState has occurred
        mDrawerToggle.syncState();
    }

    /**
     * Back closes an open drawer first and leaves the screen only when the drawer is closed.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        if (!mDrawerLayout.isDrawerOpen(mDrawerRecycler)) {
            exitByBackKey();
        }else{
            mDrawerLayout.closeDrawer(mDrawerRecycler);
        }
    }
    private void exitByBackKey() {
        Log.d(TAG, "exitByBackKey");
        finish();
    }

    /**
     * Adds a centred, non-draggable marker at the area's midpoint, titled with the area name so
     * indexOfMarker can find it, with the MapInfo description as its info window text.
     */
    private void addCustomMarker(MapInfo item){

        Marker marker = new Marker(mMapView);
        marker.setDraggable(false);
        marker.setTitle(item.getAreaName());
        // The position comes from MapInfo's centre getters, which parse the bounds strings; a
        // MapInfo without bounds throws here, and displayMapInfoDb's catch then skips the marker.
        marker.setPosition(new GeoPoint(item.getCenterLatitude(), item.getCenterLongitude()));
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);

        marker.setIcon(getResources().getDrawable(R.drawable.offliemap_mapmarker));
        Log.d(TAG, "marker for " + item.getAreaName() +
                ", date = " + item.getFileDate() +
                ", size = " + item.getFileSize());
        marker.setSubDescription(item.getDescription());
        marker.setInfoWindow(new CustomInfoWindow(R.layout.infowindow_offlinemap, mMapView));
        // The marker goes onto the map and into mMapMarker; rename removes it from both, delete
        // only from the list.
        mMapView.getOverlayManager().add(marker);
        mMapMarker.add(marker);

        marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                // Closes every info window on the map, including those grouped inside folder
                // overlays, so only the tapped marker's window is left open.
                for (Overlay mOverlay : mMapView.getOverlayManager()) {
                    if (mOverlay instanceof FolderOverlay) {
                        FolderOverlay folderOverlay = (FolderOverlay) mOverlay;
                        folderOverlay.closeAllInfoWindows();
                    } else {
                        if (mOverlay instanceof OverlayWithIW)
                            ((OverlayWithIW) mOverlay).closeInfoWindow();
                    }
                }
                marker.showInfoWindow();

                // Returning true consumes the tap, so the marker's default click handling does not
                // run as well.
                return true;
            }
        });
    }


    /**
     * Pans with animation to the centre of the area named item; an unknown name leaves the map
     * where it is.
     */
    private void moveToMapInfoDb(String item){
        int position = getMapInfoIndex(item);
        if(position >=0) {
            MapInfo mapInfo = mMapInfoArray.get(position);
            if(mapInfo != null){
                GeoPoint centerPoint = new GeoPoint(mapInfo.getCenterLatitude(), mapInfo.getCenterLongitude());
                mMapView.getController().animateTo(centerPoint);
                Log.d(TAG, "panned to " + item + ", zoom = " + mMapView.getZoomLevel());
            }
        }
    }

    /**
     * Reads the area's catalogue row into a new MapInfo, replaces the same-named entry in
     * mMapInfoArray, then draws the area's bounds as a translucent polygon and adds its marker.
     */
    private void displayMapInfoDb(String item){
        Log.d(TAG, "displayMapInfoDb, area = " + item);
        MapInfo mapInfo = new MapInfo();
        // Row columns by index: 0 id, 1 name, 2 north, 3 south, 4 east, 5 west, 6 and 7 centre
        // latitude and longitude, 8 zoom, 9 tile count, 10 date, 11 size.
        String[] result = dbHelper.getMapInfo(item);
        try {
            if(result.length > 0){
                if(result[0] != null)
                    mapInfo.set_id(Integer.valueOf(result[0]));
                if(result[1] != null)
                    mapInfo.setAreaName(result[1]);
                if (result[2] != null)
                    mapInfo.setNorth(result[2]);
                if (result[3] != null)
                    mapInfo.setSouth(result[3]);
                if (result[4] != null)
                    mapInfo.setEast(result[4]);
                if (result[5] != null)
                    mapInfo.setWest(result[5]);
                if (result[6] != null)
                    mapInfo.setCenterLat(result[6]);
                if (result[7] != null)
                    mapInfo.setCenterLon(result[7]);
                // A non-numeric zoom or tile count throws into the catch below, leaving the later
                // columns unset on this MapInfo.
                if (result[8] != null)
                    mapInfo.setZoomLevel(Integer.parseInt(result[8]));
                if (result[9] != null)
                    mapInfo.setTileCount(Integer.parseInt(result[9]));
                if (result[10] != null && result[11] != null) {
                    mapInfo.setFileDate(result[10]);
                    mapInfo.setFileSize(result[11]);
                    // The description joins the date and size as "date / sizeMB", with no space
                    // before MB, unlike the text built after a download.
                    mapInfo.setDescription(result[10] + " / " + result[11] +"MB");
                }
            }
        } catch (Exception e){
            Log.e(TAG, "Could not read the catalogue row for " + item, e);
        }
        // The row's name must match an entry in mMapInfoArray for the replacement; an area missing
        // from that list is still drawn below but not added to it.
        if (result[1] != null) {
            int id = getMapInfoIndex(result[1]);
            if(id != -1){
                mMapInfoArray.set(id, mapInfo);//update MapInfo
            }
        }

        //display download area to map
        try {
            // Bounds that fail to parse, such as null bounds when no row was found, land in the
            // catch and skip both the polygon and the marker.
            Polygon polygon = new Polygon();
            polygon.setTitle("Download map area");
            polygon.setSubDescription(Polygon.class.getCanonicalName());
            polygon.setFillColor(Color.parseColor("#33000000"));//translucent fill colour
            polygon.setStrokeWidth(0.0f);//line width
            polygon.setStrokeColor(Color.parseColor("#33000000"));//line colour
            polygon.setVisible(true);
            List<GeoPoint> polygonpoints = new ArrayList<>();
            //position setting, must start on top-left, clockwise
            polygonpoints.add(new GeoPoint(Double.parseDouble(mapInfo.getLatNorth()),
                    Double.parseDouble(mapInfo.getLonWest())));
            polygonpoints.add(new GeoPoint(Double.parseDouble(mapInfo.getLatNorth()),
                    Double.parseDouble(mapInfo.getLonEast())));
            polygonpoints.add(new GeoPoint(Double.parseDouble(mapInfo.getLatSouth()),
                    Double.parseDouble(mapInfo.getLonEast())));
            polygonpoints.add(new GeoPoint(Double.parseDouble(mapInfo.getLatSouth()),
                    Double.parseDouble(mapInfo.getLonWest())));
            polygon.setPoints(polygonpoints);
            // The polygon is added before the marker, so the marker is drawn over it.
            mMapView.getOverlays().add(polygon);
            addCustomMarker(mapInfo);
        } catch (Exception e){
            Log.e(TAG, "Could not outline the map area for " + item, e);
        }
    }

    /**
     * Switches the map to tiles from one offline archive and pans to its area; filename includes
     * the extension and is resolved under the offline map folder.
     */
    private void selectMapFile(String filename) {
        File file = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + filename);
        Log.d(TAG, "selected map file = " + file.getName());
        InfoWindow.closeAllInfoWindowsOn(mMapView);
        String extension = OsmDownloaderUtil.getExtension(filename);
        if (file.exists()) {
            // An empty name would make file the folder itself, which exists, so this check is what
            // stops it.
            if (filename.length() == 0) { // there are no db names to show
                return;
            }
            // Only a registered extension that is exactly "sqlite" replaces the tile provider;
            // archives with other registered extensions are still panned to below.
            if (ArchiveFileFactory.isFileExtensionRegistered(extension)) {
                if(extension.equals("sqlite"))
                    try {
                        // The provider is built over this single archive file, replacing whatever
                        // provider was active.
                        OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(mContext), new File[]{file});
                        mMapView.setTileProvider(tileProvider);
                        IArchiveFile[] archives = tileProvider.getArchives();
                        if (archives.length > 0) {
                            // The tile source is named after the first source recorded in the
                            // archive, falling back to the default source when the archive lists
                            // none.
                            Set<String> tileSources = archives[0].getTileSources();
                            if (!tileSources.isEmpty()) {
                                String source = tileSources.iterator().next();
                                mMapView.setTileSource(FileBasedTileSource.getSource(source));
                            } else {
                                mMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                            }
                        } else {
                            mMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                        }
                        mMapView.invalidate();
                    } catch (Exception e) {
                        Log.e(TAG, "Could not open the offline tile archive " + filename, e);
                    }
            }
            // Panning reads mMapInfoArray, so it needs displayMapInfoDb to have filled that area's
            // bounds first.
            moveToMapInfoDb(OsmDownloaderUtil.getFileNameNoExt(filename));
        }
    }
    /**
     * Rebuilds the list and the map from the folder and then animates to the last MapInfo, which
     * after a completed download is the one just appended.
     */
    private void refreshMapFileList(){

        reloadMapFileList();
        //auto go to new map area
        if(!mMapInfoArray.isEmpty()) {
            MapInfo mapInfo = mMapInfoArray.get(mMapInfoArray.size() - 1);
            if (mapInfo != null) {
                GeoPoint centerPoint = new GeoPoint(mapInfo.getCenterLatitude(), mapInfo.getCenterLongitude());
                mMapView.getController().animateTo(centerPoint);
            }
        }
        mMapView.invalidate();
    }
    /**
     * Clears the drawer list and every map overlay, lists the folder's .sqlite archives newest
     * first, redraws each from its catalogue row and installs a fresh adapter over the rebuilt
     * list.
     */
    private void reloadMapFileList(){

        try {
            Log.d(TAG, "reloadMapFileList: list size = " + mMapFileItemArray.size());
            mMapFileItemArray.clear();
            // Clearing the overlays removes all polygons and markers from the map;
            // displayMapInfoDb then adds them again per archive.
            mMapView.getOverlays().clear();

            File[] mapFiles = listMapDir();
            for (File file : mapFiles) {
                String filename = file.getName();
                if (filename.toLowerCase().endsWith(".sqlite")) {
                    String mapfilename = OsmDownloaderUtil.getFileNameNoExt(filename);
                    Log.d(TAG, "reloadMapFileList: filename = " + filename);

                    // Archives are listed here without the catalogue-row check that
                    // loadSavedMapAreas makes before listing.
                    mMapFileItemArray.add(new MapFileItem(mapfilename, OsmDownloaderUtil.getFileDate(file), OsmDownloaderUtil.formatFileSize(file.length())));
                    displayMapInfoDb(mapfilename);
                }
            }
        } catch (Exception e){
            Log.e(TAG, "Could not refresh the map area list", e);
        }
        mAdapter = new RecyclerAdapter(mContext, mMapFileItemArray, this);
        mDrawerRecycler.setAdapter(mAdapter);
        mMapView.invalidate();
    }
    /**
     * Handles a drawer row tap: titles the screen with the area name, sets zoom 15 on the map and
     * seek bar, switches tiles to that archive and pans to it, then closes the drawer.
     */
    private void selectItem(int position) {

        Log.d(TAG, "selectItem, position = " + position);
        setTitle(mMapFileItemArray.get(position).getName());
        // Drawer names carry no extension, so .sqlite is appended for selectMapFile.
        String item = mMapFileItemArray.get(position).getName() + ".sqlite";

        mMapView.getController().setZoom(DEFAULT_ZOOM_LEVEL);
        mSeekBar.setProgress((int) DEFAULT_ZOOM_LEVEL);

        selectMapFile(item);
        mDrawerLayout.closeDrawer(mDrawerRecycler);
    }

    /**
     * Dispatches a drawer row's menu choice by id to rename, delete, or the same action as tapping
     * the row; any exception, for example from a position no longer in the list, is logged instead
     * of ending the screen.
     */
    private void selectMenuItem(int position, int menuid){
        Log.d(TAG, "selectMenuItem, position = " + position + ", menu = " + menuid);
        try {
            switch (menuid) {
                case R.id.menu1_modify:
                    showRenameDialog(position);
                    break;
                case R.id.menu2_delete:
                    showDeleteDialog(position);
                    break;
                case R.id.menu3_info:
                    selectItem(position);
                    break;
                default:
                    break;
            }
        }
        catch (NullPointerException e) {
            Log.e(TAG, "Menu action " + menuid + " hit a missing map area at position " + position, e);
        }
        catch (Exception e){
            Log.e(TAG, "Menu action " + menuid + " failed at position " + position, e);
        }
    }
    /**
     * Path of an area's archive in the offline map folder; journalFor gives the SQLite journal
     * beside it.
     */
    private File archiveFor(String areaName) {
        return new File(MAP_DIR + areaName + ".sqlite");
    }

    private File journalFor(String areaName) {
        return new File(MAP_DIR + areaName + ".sqlite" + JOURNAL_SUFFIX);
    }

    /**
     * Opens a rename dialog prefilled with the row's current name; OK passes the old and new names
     * to renameArea.
     */
    private void showRenameDialog(final int position){
        final String name = mMapFileItemArray.get(position).getName();
        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_filerename, null);
        final EditText et_rename = dialogView.findViewById(R.id.et_area_rename);
        et_rename.setTypeface(robo_regular);
        et_rename.setText(name); //show original filename for editing
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        renameArea(position, name, et_rename.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        et_rename.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reaching AREA_NAME_MAX_LENGTH characters only shows a toast; the text is not cut
                // or rejected here.
                if (s.length() >= AREA_NAME_MAX_LENGTH){
                    Toast.makeText(mContext, R.string.mapdowndialog_filenamelimit, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // OK is disabled whenever the field becomes empty; the prefilled name leaves it
                // enabled at first.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(et_rename.getText().length() > 0);
            }
        });
        alertDialog.show();
    }

    /**
     * Renames an area on disk, in the catalogue, in its drawer row, in its MapInfo and in its
     * marker; an empty name, a name containing "/" or an existing target archive stops it with a
     * toast before anything changes.
     */
    private void renameArea(int position, String oldName, String newName){
        if (newName.isEmpty()){
            Toast.makeText(mContext, R.string.mapsactivity_toast_save_filenameNull, Toast.LENGTH_SHORT).show();
            return;
        }
        if (newName.contains("/")) {
            Toast.makeText(mContext, R.string.mapsactivity_toast_save_filenameErr, Toast.LENGTH_SHORT).show();
            return;
        }

        File newArchive = archiveFor(newName);
        if(newArchive.exists()) {
            Toast.makeText(mContext, R.string.mapdown_toast_filenameexist, Toast.LENGTH_SHORT).show();
            return ;
        }

        File oldArchive = archiveFor(oldName);
        // The file rename result is only logged; the catalogue and list steps below run either
        // way.
        boolean ok = oldArchive.renameTo(newArchive);
        File oldJournal = journalFor(oldName);
        // The journal is renamed along with the archive, and that result is not checked.
        File oldNewJournal = journalFor(newName);
        //noinspection ResultOfMethodCallIgnored
        oldJournal.renameTo(oldNewJournal);

        Log.d(TAG, "rename " + oldName + " to " + newName + " = " + ok);
        updateDB(oldName, newName);
        MapFileItem renamedItem = mMapFileItemArray.get(position);
        renamedItem.setName(newName);
        mAdapter.update(position, renamedItem);
        mAdapter.notifyDataSetChanged();
        mDrawerRecycler.setAdapter(mAdapter);
        mDrawerRecycler.invalidate();
        //update & re-display mapinfo and map marker
        final int index = getMapInfoIndex(oldName);
        // The MapInfo is looked up by the old name before being renamed, and the marker is found
        // by its old title.
        if(index != -1) {
            MapInfo mapInfo = mMapInfoArray.get(index);
            mapInfo.setAreaName(newName);
            int markIndex = indexOfMarker(oldName);
            if (markIndex != -1) {
                Marker oldMarker = mMapMarker.remove(markIndex);
                oldMarker.closeInfoWindow();
                mMapView.getOverlayManager().remove(oldMarker);
            }
            // A fresh marker is created because the title used by indexOfMarker and shown in the
            // info window is taken from the MapInfo name when the marker is built.
            addCustomMarker(mapInfo);
            mMapView.invalidate();
        }
        // setTitle writes the new name to the action bar and both title views.
        setTitle(newName);
    }

    /**
     * Asks for confirmation before deleteArea; the name is read by position when the dialog opens.
     */
    private void showDeleteDialog(final int position){

        final String name = mMapFileItemArray.get(position).getName();
        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alert.setMessage(R.string.mapdownload_dialog_delete_mapfile).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteArea(position,name);
            }
        }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //nothing to do
            }
        }).show();
    }
    /**
     * Deletes an area's archive first; only if that succeeds are its marker entry, catalogue row,
     * drawer row and MapInfo removed and the list and map rebuilt from the folder.
     */
    private void deleteArea(int position, String areaName){

        Log.d(TAG, "deleting area " + areaName + " at position " + position);
        boolean ok = OsmDownloaderUtil.deleteMapArchive(MAP_DIR, areaName);
        if (!ok) {
            Toast.makeText(mContext, R.string.mapdown_toast_deletefail, Toast.LENGTH_LONG).show();
            return;
        }

        int markIndex = indexOfMarker(areaName);
        if (markIndex != -1) {
            // The info window is closed before the marker leaves mMapMarker; the marker overlay
            // itself goes when reloadMapFileList clears the map.
            mMapMarker.get(markIndex).closeInfoWindow();
            mMapMarker.remove(markIndex);
        }
        deleteDB(areaName); //delete database array
        // The adapter removes the row object read by position; reloadMapFileList then rebuilds the
        // list from disk.
        mAdapter.remove(mMapFileItemArray.get(position)); //delete map list
        mAdapter.notifyDataSetChanged();
        mDrawerRecycler.setAdapter(mAdapter);
        mDrawerRecycler.invalidate();

        //delete MapInfo
        final int index = getMapInfoIndex(areaName);
        if(index != -1)
            mMapInfoArray.remove(index);

        //refresh map list
        reloadMapFileList();
        setTitle("");//clear title
    }

    /**
     * Overrides Activity.setTitle to write the title to the action bar, the custom title view and
     * the second title view; it needs setupActionBar to have run, since both views are set up
     * there.
     */
    @Override
    public void setTitle(CharSequence title) {
        Log.d(TAG, "setTitle, title = " + title);
        mTitle = title;
        getActionBar().setTitle(mTitle);
        tv_title.setText(mTitle);
        tv_specCtr_title.setText(mTitle);
    }

    /**
     * Captures the visible bounds and the map's full zoom range, shows the size estimate, and
     * opens a fixed-size dialog asking for an area name; OK validates the name and starts the
     * download.
     */
    private void showCacheManagerDialog()
    {
        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_mapdownload, null);
        int[] area_id = {R.id.tv_zoomlevel_title, R.id.tv_zoomlevel, R.id.tv_tilecount_title, R.id.tv_tilecount,
                R.id.tv_filesize_title, R.id.tv_filesize, R.id.et_mapdownload_areaname_title, R.id.et_mapdownload_areaname,
                R.id.tv_size_message};
        // The TextView cast also covers the EditText entries, since EditText is a TextView.
        for(int id :area_id)
        {
            ((TextView)(dialogView.findViewById(id))).setTypeface(robo_medium);
        }
        final EditText et_areaname = dialogView.findViewById(R.id.et_mapdownload_areaname);
        et_areaname.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, "area name key = " + keyCode);
                // Enter hides the keyboard and clears the re-entry guard while the dialog stays
                // open.
                if(keyCode == KeyEvent.KEYCODE_ENTER){//return key to close keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_areaname.getWindowToken(), 0);
                    isMapDownBtnPressed = false;
                }
                return false;
            }
        });
        // These values define what will be downloaded: every zoom level from the view's minimum to
        // its maximum, capped at 18, over the box visible at this moment.
        mZoomMin = mMapView.getMinZoomLevel();
        mZoomMax = mMapView.getMaxZoomLevel();
        mZoomCurrent = mMapView.getZoomLevel();
        mDownloadArea = mMapView.getBoundingBox();

        Log.d(TAG, "showCacheManagerDialog zoom min/max/current = " + mZoomMin + " / " + mZoomMax + " / " + mZoomCurrent);
        et_areaname.requestFocus();
        //open virtual keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is raised before the estimate runs; when the estimate fails the method
        // returns without building the dialog.
        imm.showSoftInput(et_areaname, InputMethodManager.SHOW_FORCED);
        // False means the estimate exceeded free storage; the toast and the guard reset happen
        // inside showDownloadEstimate.
        if(!showDownloadEstimate(dialogView))
            return ;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setView(dialogView)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isMapDownBtnPressed = false;
                        // The guard is cleared before validation, and the dialog closes on OK
                        // either way, so after a rejected name the user starts again from the
                        // download button.
                        if(acceptAreaName(et_areaname.getText().toString())){
                            startDownload();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        isMapDownBtnPressed = false;
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_areaname.getWindowToken(), 0);
                    }
                });
        // create is called before show so the window size and show listener can be set first.
        final AlertDialog alertDialog = builder.create();
        //adjusted map_download dialog window manually with fixed size
        Objects.requireNonNull(alertDialog.getWindow()).setLayout(DOWNLOAD_DIALOG_WIDTH, DOWNLOAD_DIALOG_HEIGHT);

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if(button == null)
                    return;
                // When the dialog shows, OK is enabled only for zoom 15 or above with a non-empty
                // name.
                button.setEnabled(mZoomCurrent >= MIN_DOWNLOAD_ZOOM_LEVEL && et_areaname.getText().length() > 0);
            }
        });

        et_areaname.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= AREA_NAME_MAX_LENGTH){
                    Toast.makeText(mContext, R.string.mapdowndialog_filenamelimit, Toast.LENGTH_LONG).show();
                    Log.d(TAG, "The area name is limited to " + AREA_NAME_MAX_LENGTH + " characters.");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After any edit OK follows only whether the name is non-empty; the zoom condition
                // from onShow is not checked again.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(et_areaname.getText().length() > 0);
            }
        });
        if(!alertDialog.isShowing())
            alertDialog.show();
    }


    /**
     * Fills the dialog's zoom, tile count and size fields and returns false only when the storage
     * check fails; any exception while estimating is logged and still returns true, leaving the
     * fields as inflated.
     */
    private boolean showDownloadEstimate(View dialogView){
        TextView tv_zoomlevel = dialogView.findViewById(R.id.tv_zoomlevel);
        TextView tv_tilecount = dialogView.findViewById(R.id.tv_tilecount);
        TextView tv_filesize = dialogView.findViewById(R.id.tv_filesize);
        TextView tv_message = dialogView.findViewById(R.id.tv_size_message);
        try {
            // Tiles are counted over every level from mZoomMin to mZoomMax, so the count reflects
            // the whole zoom range, not just the current level.
            int tileCount = mgr.possibleTilesInArea(mDownloadArea, (int) mZoomMin, (int) mZoomMax);
            double megaBytes = estimatedSizeMb(tileCount);
            String estimatedSize = megaBytes + " MB";
            // freeMegs is the available internal memory figure divided by 1024.
            double freeMegs = OsmDownloaderUtil.getAvailableInternalMemorySize() / 1024L;
            // Integer arithmetic runs before the double conversion: 500 tiles give 500 * 100 /
            // 1024 = 48, so fileSize is 48.0 and estimatedFileSize 4800.0, which is compared with
            // freeMegs.
            double fileSize = tileCount * BYTES_PER_TILE_ESTIMATE / 1024;
            double estimatedFileSize = fileSize * 100D;
            Log.d(TAG, "available storage = " + freeMegs + ", estimated download = " + estimatedFileSize);
            if(estimatedFileSize > freeMegs) {
                isMapDownBtnPressed = false;
                Toast.makeText(mContext, R.string.mapdown_toast_spacefail, Toast.LENGTH_SHORT).show();
                return false;
            }
            tv_zoomlevel.setText(String.valueOf((int) mZoomCurrent));
            tv_tilecount.setText(String.valueOf(tileCount));
            // Example: 12000 tiles show the size at text size 18, centred; 9000 tiles show it at
            // 24.
            if(tileCount > MANY_TILES) {
                tv_filesize.setTextSize(FILESIZE_TEXT_SIZE_SMALL);
                tv_filesize.setGravity(Gravity.CENTER);
            }else{
                tv_filesize.setTextSize(FILESIZE_TEXT_SIZE);
            }
            tv_filesize.setText(estimatedSize);
            tv_message.setText(String.format(Locale.US, getString(R.string.mapdowndialog_sizemsg), estimatedSize));
            // A zoom under 15 turns the zoom text to the warning colour and replaces the size
            // message; otherwise the zoom shows in the OK colour.
            if (mZoomCurrent < MIN_DOWNLOAD_ZOOM_LEVEL)
            {
                tv_zoomlevel.setTextColor(Color.parseColor(COLOUR_WARNING));
                tv_message.setText(R.string.mapdowndialog_takelongtime);
            }else{
                tv_zoomlevel.setTextColor(Color.parseColor(COLOUR_OK));
            }
            } catch (Exception e) {
                Log.e(TAG, "Could not update the download size estimate", e);
            }
        return true;
    }

    //check whether new map area name is acceptable
    private boolean acceptAreaName(String name) {
        // Checks a new area name in order: not empty, at most 30 characters, no archive file of
        // that name, no catalogue row of that name; each refusal shows its own toast, and only
        // full success sets cache_output.
        if (name.isEmpty()){
            Toast.makeText(mContext, R.string.mapdown_toast_filenameempty, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Example: a 30-character name passes, a 31-character name is refused.
        if (name.length() > AREA_NAME_MAX_LENGTH){
            Toast.makeText(mContext, R.string.mapdown_toast_filenamelong, Toast.LENGTH_SHORT).show();
            return false;
        }

        File file = archiveFor(name);
        if (file.isFile()) {
            Toast.makeText(mContext, R.string.mapdown_toast_filenameexist, Toast.LENGTH_SHORT).show();
            return false;
        }

        // A non-empty result is read as an existing row, as in checkDBFileInfo, so a name stays
        // taken in the catalogue even when its archive is gone.
        final String rowTitle = dbHelper.getResult(name);
        if (!rowTitle.isEmpty()) {
            Toast.makeText(mContext, R.string.mapdown_toast_filenameexistindb, Toast.LENGTH_SHORT).show();
            return false;
        }
        //remember the output file name for this area
        cache_output = name + ".sqlite";
        return true;
    }

    /**
     * Returns the last accepted name with ".sqlite", or null before any; the value is shared by
     * every instance of the activity.
     */
    public static String getDownloadingFilename() {
        return cache_output;
    }

    /**
     * Returns an estimated size in MB to two decimals, with integer division before any scaling.
     * Below 103 tiles, 50 tiles give 50 * 100 / 1024 = 4, times 10 is 40, divided by 100 is 0.4.
     * From 103 on, 2000 tiles give 2000 * 10 / 1024 = 19, times 100 is 1900, divided by 100 is
     * 19.0.
     */
    private static double estimatedSizeMb(int tileCount){
        double estimatedSize;
        if(tileCount < SMALL_AREA_TILE_COUNT) {//small areas show less than 1MB
            estimatedSize = Math.floor(tileCount * BYTES_PER_TILE_ESTIMATE / 1024 * 10d);
            estimatedSize /= 100d;
        }else {
            estimatedSize = Math.floor(tileCount * 10 / 1024 * 100d);
            estimatedSize /= 100d;
        }
        return estimatedSize;
    }

    /**
     * Starts downloading mDownloadArea into a new SQLite archive named by cache_output, with a
     * callback that records the finished area or deletes the partial files on failure.
     */
    private void startDownload(){
        // Both values come from the dialog: the bounds from showCacheManagerDialog and the file
        // name from acceptAreaName.
        if(mDownloadArea != null && cache_output != null){
            try{
                String cacheOutput = MAP_DIR + cache_output;
                mAreaName = OsmDownloaderUtil.getFileNameNoExt(cache_output);
                Log.d(TAG, "output archive = " + cacheOutput + ", area = " + mAreaName);
                writer = new SqliteArchiveTileWriter(cacheOutput);

                // The writer-backed manager replaces the counting-only one and stays in mgr
                // afterwards, so later estimates also count through it.
                mgr = new CacheManager(mMapView, writer);
                final File archiveFile = new File(cacheOutput);
                final File tempFile = new File(cacheOutput + JOURNAL_SUFFIX);

                final int minZoom = (int)mZoomMin;
                final int maxZoom = (int)mZoomMax;
                // The count uses the same bounds and zoom range as the download and is stored with
                // the area on completion.
                final int tileCount = mgr.possibleTilesInArea(mDownloadArea, minZoom, maxZoom);
                Log.d(TAG, "startDownload zoom " + minZoom + " to " + maxZoom + ", " + tileCount + " tiles");
                // The callback reads mAreaName, mDownloadArea and mZoomCurrent when it runs, not
                // when it is created, so it records whatever those fields hold at completion.
                callback = new CacheManager.CacheManagerCallback() {
                    @Override
                    public void onTaskComplete() {
                        if (writer!=null){
                            // The writer is detached before the archive's length is read for the
                            // size below.
                            writer.onDetach();
                        }

                        try {
                            //add item to arraylist when download completed
                            MapInfo newmapinfo = new MapInfo();
                            newmapinfo.setAreaName(mAreaName);
                            // Only the four edges are stored; the centre written to the catalogue
                            // is derived from them in insertDB.
                            newmapinfo.setNorth(String.valueOf(mDownloadArea.getLatNorth()));
                            newmapinfo.setSouth(String.valueOf(mDownloadArea.getLatSouth()));
                            newmapinfo.setEast(String.valueOf(mDownloadArea.getLonEast()));
                            newmapinfo.setWest(String.valueOf(mDownloadArea.getLonWest()));
                            // The stored zoom is the current map zoom truncated, so 15.6 becomes
                            // 15.
                            newmapinfo.setZoomLevel((int)mZoomCurrent);
                            newmapinfo.setTileCount(tileCount);

                            String date = OsmDownloaderUtil.getFileDate(archiveFile);
                            String size = OsmDownloaderUtil.formatFileSizeValue(archiveFile.length());
                            newmapinfo.setFileDate(date);
                            newmapinfo.setFileSize(size);
                            newmapinfo.setDescription(date + " / " + size + " MB");
                            Log.d(TAG, "downloaded area date = " + date + ", size = " + size);

                            // If the catalogue insert fails, the archive and journal are deleted
                            // so no archive is left without a row.
                            if(!insertDB(newmapinfo)){
                                discardArchive(archiveFile, tempFile);
                                return;
                            }
                            // The new area goes to the end of mMapInfoArray, which
                            // refreshMapFileList then pans to.
                            mMapInfoArray.add(newmapinfo);
                            mMapFileItemArray.add(new MapFileItem(mAreaName, date, size));
                            Log.d(TAG, "download complete, " + mMapFileItemArray.size() + " areas listed");
                            mAdapter.notifyDataSetChanged();
                            // refreshMapFileList rebuilds the drawer list from disk, replacing the
                            // row just added with the one found by the scan.
                            refreshMapFileList();
                            Toast.makeText(mContext, R.string.mapdown_toast_complete, Toast.LENGTH_LONG).show();

                        } catch(Exception e) {
                            Log.e(TAG, "Map download failed, discarding the partial archive", e);
                            discardArchive(archiveFile, tempFile);
                        }
                    }
                    @Override
                    public void downloadStarted() {}

                    @Override
                    public void setPossibleTilesInArea(int total) {}

                    @Override
                    public void updateProgress(int progress, int currentZoomLevel, int zoomMin, int zoomMax) {}

                    // On failure the toast reports the error count, the writer is detached and
                    // both the archive and its journal are deleted, so no catalogue row or list
                    // entry is made.
                    @Override
                    public void onTaskFailed(int errors) {
                    Toast.makeText(mContext, "Download complete with " + errors + " errors", Toast.LENGTH_LONG).show();
                        if(writer != null)
                            writer.onDetach();
                        if (archiveFile.exists())
                            //noinspection ResultOfMethodCallIgnored
                            archiveFile.delete();
                        if (tempFile.exists())
                            //noinspection ResultOfMethodCallIgnored
                            tempFile.delete();
                    }
                };
                // Downloads every level from minZoom to maxZoom over the captured box, reporting
                // through callback.
                mgr.downloadAreaAsync(this, mDownloadArea, minZoom, maxZoom, callback);
            } catch (Exception e){
                Log.e(TAG, "Could not start the map download", e);
            }
        } else {
            Log.e(TAG, "No area was captured, nothing to download");
        }
    }

    /**
     * Deletes an archive and its journal where they exist as files and shows the download-failed
     * toast.
     */
    private void discardArchive(File archiveFile, File journalFile) {
        if(archiveFile.isFile())
            //noinspection ResultOfMethodCallIgnored
            archiveFile.delete();
        if(journalFile.isFile())
            //noinspection ResultOfMethodCallIgnored
            journalFile.delete();
        Toast.makeText(mContext, R.string.mapdown_toast_fail, Toast.LENGTH_LONG).show();
    }

    //get Marker index
    private int indexOfMarker(String title)
    {
        // Linear search by marker title; returns the first match or -1, and Objects.equals lets
        // null titles be compared.
        for(int i = 0; i < mMapMarker.size(); i++) {
            if(Objects.equals(mMapMarker.get(i).getTitle(), title))
                return i;
        }
        return -1;
    }
    //get MapInfo index
    private int getMapInfoIndex(String title)
    {
        // Same search over mMapInfoArray by area name; duplicate names resolve to the first entry.
        for(int i = 0; i < mMapInfoArray.size(); i++) {
            if(Objects.equals(mMapInfoArray.get(i).getAreaName(), title))
                return i;
        }
        return -1;
    }

    //insert database
    private boolean insertDB(MapInfo mapInfo){
        // Writes a catalogue row from a MapInfo with a null id, passing the centre computed from
        // the bounds; returns the helper's result, or false for a null MapInfo.
        if(mapInfo == null)
            return false;
        Log.d(TAG, "insert area " + mapInfo.getAreaName());
        return dbHelper.insert(null, mapInfo.getAreaName(),mapInfo.getLatNorth(), mapInfo.getLatSouth(),
                mapInfo.getLonEast(), mapInfo.getLonWest(), String.valueOf(mapInfo.getCenterLatitude()),
                String.valueOf(mapInfo.getCenterLongitude()), mapInfo.getZoomLevel(), mapInfo.getTileCount(),
                mapInfo.getFileDate(), mapInfo.getFileSize());
    }

    //update database
    private void updateDB(String fromName, String toName ){
        // Renames the catalogue row only; files and lists are handled by renameArea.
        dbHelper.update(fromName, toName);//update by update sql
        Log.d(TAG, "rename area " + fromName + " to " + toName);
    }
    //delete database
    private void deleteDB(String areaName ){
        // Removes only the catalogue row; the archive was already deleted by deleteArea.
        dbHelper.delete(areaName);
        Log.d(TAG, "delete area " + areaName);
    }

    //get .sqlite file info from saved db
    private boolean checkDBFileInfo(String item){
        final String rowTitle;
        // True when the catalogue has a row for the area name, judged by a non-empty getResult.
        final String result = dbHelper.getResult(item);
        rowTitle = (result.isEmpty())?null:result;
        boolean ok = rowTitle != null;
        return ok;
    }

    //check the temp folder for staged map files to import
    private boolean checkTempDir(){
        // Looks for a staged catalogue in the temp folder; without one it returns false and
        // nothing else happens. With one it opens it as dbTempHelper and asks whether to import,
        // leaving the staged files in place if the user declines.
        File tempDir = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_TEMP);
        File mapDB = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_TEMP + DB_FILE_NAME);
        if (!tempDir.exists() && !tempDir.mkdirs())
            Log.e(TAG, "Could not create " + tempDir);
        if (!mapDB.exists())
            return false;

        // dbTempHelper must be open before importStagedMaps and importStagedFile read it.
        dbTempHelper = new DBHelper(getApplicationContext(), EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_TEMP + DB_FILE_NAME, null, DATABASE_VERSION);
        dbTempHelper.ensureCreated();

       AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alert.setMessage(R.string.mapdownload_dialog_apply_mapfile).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                importStagedMaps(tempDir, mapDB);
            }
        }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //nothing to do
            }
        }).show();
        return true;
    }

    /**
     * Imports staged archives as one batch: refuses unless the staged archive count equals the
     * staged catalogue's row count, copies each staged file, then deletes the staged catalogue and
     * archives and rebuilds the list.
     */
    private void importStagedMaps(File stagedDir, File stagedCatalogue) {
        long batchStart = System.nanoTime();
        File[] tempFiles = stagedDir.listFiles();
        File[] staged = OsmDownloaderUtil.listMapArchives(stagedDir);
        // Nothing happens when either listing fails or the staged folder is empty.
        if ((tempFiles == null) || (staged == null) || (tempFiles.length == 0)) {
            Log.d(TAG, "nothing staged to import");
            return;
        }
        //the staged archive count must match the staged catalogue
        long countdb = dbTempHelper.getProfilesCount();
        Log.d(TAG, "staged catalogue holds " + countdb + " rows for " + staged.length + " archives");
        // Example: 3 staged archives with 3 catalogue rows proceed; 3 archives with 2 rows stop
        // here with nothing copied or deleted.
        if (staged.length != countdb) {
            Log.d(TAG, "staged archive count does not match the catalogue, refusing the import");
            return;
        }
        // A copy failure on one file is logged and the loop continues; the staged files are
        // deleted afterwards either way.
        for (File tileFile : tempFiles) {
            try {
                importStagedFile(tileFile);
            } catch (IOException e) {
                Log.e(TAG, "Could not copy the imported map file " + tileFile.getName(), e);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        stagedCatalogue.delete();
        // Staged archives are removed through the same delete helper as live ones, by name without
        // extension.
        for (File mapArchive : staged) {
            OsmDownloaderUtil.deleteMapArchive(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_TEMP, OsmDownloaderUtil.getFileNameNoExt(mapArchive.getName()));
        }
        long batchEnd = System.nanoTime();
        Log.d(TAG, "imported the staged map set in " + (batchEnd - batchStart) / NANO_SECONDS + " seconds");
        mAdapter.notifyDataSetChanged();
        mDrawerRecycler.setAdapter(mAdapter);
        mDrawerRecycler.invalidate();
        // The rebuild from disk replaces the rows added by importStagedFile with those found in
        // the folder.
        reloadMapFileList();
    }

    /**
     * Copies one staged file into the offline map folder if its destination is free; a .sqlite
     * archive also has its staged catalogue row copied into the live catalogue and is listed,
     * drawn and selected.
     */
    private void importStagedFile(File tileFile) throws IOException {
        String filename = tileFile.getName();
        File liveFile = new File(MAP_DIR + filename);
        if (!OsmDownloaderUtil.destinationIsFree(liveFile)) {
            // A clash on MapList.db, the staged catalogue itself, is skipped without a toast.
            if (!filename.equals(DB_FILE_NAME))
                Toast.makeText(mContext, filename + " already exists", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "already in the offline map folder, not copied = " + filename);
            return;
        }
        String lowerCase = filename.toLowerCase();
        boolean isTileSet = lowerCase.endsWith(".sqlite");
        // Only archives and their journals are copied; any other staged file is left in place.
        if (isTileSet || lowerCase.endsWith(".sqlite" + JOURNAL_SUFFIX)) {
            OsmDownloaderUtil.copyFile(tileFile, liveFile);
            Log.d(TAG, "copied = " + filename);
        }
        if (!isTileSet)
            return;

        String mapfilename = OsmDownloaderUtil.getFileNameNoExt(filename);
        // The staged row is inserted before the check below, which confirms it reached the live
        // catalogue.
        dbHelper.insertArray(dbTempHelper.getMapInfo(mapfilename));
        // Without a live row the archive stays copied but is not listed or drawn.
        if (!checkDBFileInfo(mapfilename))
            return;

        // Date and size come from the staged file, read before the staged copies are deleted.
        String date = OsmDownloaderUtil.getFileDate(tileFile);
        String size = OsmDownloaderUtil.formatFileSize(tileFile.length());
        Log.d(TAG, "imported area " + mapfilename + ", size = " + size);
        mMapFileItemArray.add(new MapFileItem(mapfilename, date, size));

        MapInfo mapInfo = new MapInfo();
        mapInfo.setAreaName(mapfilename);
        mapInfo.setFileDate(date);
        mapInfo.setFileSize(size);
        mMapInfoArray.add(mapInfo);
        displayMapInfoDb(mapfilename);
        selectMapFile(filename);
        mMapView.invalidate();
    }

    /**
     * Keeps the newest position from either provider; each update overwrites both currentLocation
     * and lastLocation.
     */
    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(@NonNull Location loc) {
            currentLocation = new GeoPoint(loc);
            //save as last known location
            lastLocation = currentLocation;
            Log.d(TAG, "onLocationChanged, now at " + currentLocation.getLatitude());
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {

        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            Log.d(TAG, "location provider enabled, " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }
    }
    //setup map item menu dialog
    public static class MapFileItem {
        /**
         * Drawer row data; only the name changes, on rename, while date and size keep the values
         * from when the row was built.
         */
        private String name;
        private final String date;
        private final String size;

        public MapFileItem (String name, String date, String size){
            this.name  = name;
            this.date = date;
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDate() { return date; }

        public String getSize() { return size; }
    }

    //for map marker info window
    private static class MapInfo {
        /**
         * getCenterLatitude and getCenterLongitude compute the midpoint from the north, south,
         * east and west strings rather than from strCenterLat and strCenterLon.
         */
        private String mAreaName;
        private int _id;
        private String mNorth;
        private String mSouth;
        private String mEast;
        private String mWest;
        private String strCenterLat;
        private String strCenterLon;
        private int mZoomLevel = 0;
        private int mTileCount = 0;
        private String mDate;
        private String mSize;
        private String mDescription;

        public MapInfo() {

        }
        public String getAreaName() {
            return mAreaName;
        }
        public String getLatNorth() {
            return mNorth;
        }
        public String getLatSouth() {
            return mSouth;
        }
        public String getLonEast() {
            return mEast;
        }
        public String getLonWest() {
            return mWest;
        }
        public int getZoomLevel() {
            return mZoomLevel;
        }
        public int getTileCount() {
            return mTileCount;
        }
        public String getFileDate() { return mDate; }
        public String getFileSize() {
            return mSize;
        }
        /**
         * Example: north 37.6 and south 37.4 give (0.2 / 2) + 37.4 = 37.5; a null bound makes
         * Double.parseDouble throw NullPointerException.
         */
        public double getCenterLatitude(){ return (((Double.parseDouble(mNorth)-Double.parseDouble(mSouth))/2)+Double.parseDouble(mSouth)); }
        public double getCenterLongitude(){ return (((Double.parseDouble(mEast)-Double.parseDouble(mWest))/2)+Double.parseDouble(mWest)); }
        public String getDescription() { return mDescription; }

        public void set_id(int id) {
            this._id = id;
        }
        public void setAreaName(String areaName) {
            this.mAreaName = areaName;
        }
        public void setNorth(String north) {
            this.mNorth = north;
        }
        public void setSouth(String south) {
            this.mSouth= south;
        }
        public void setEast(String east) {
            this.mEast = east;
        }
        public void setWest(String west) {
            this.mWest = west;
        }
        public void setCenterLat(String lat) {
            this.strCenterLat = lat;
        }
        public void setCenterLon(String lon) {
            this.strCenterLon = lon;
        }
        public void setZoomLevel(int zoomlevel) {
            this.mZoomLevel = zoomlevel;
        }
        public void setTileCount(int tilecount) {
            this.mTileCount = tilecount;
        }
        public void setFileDate(String fileDate) {
            this.mDate = fileDate;
        }
        public void setFileSize(String fileSize) {
            this.mSize= fileSize;
        }
        public void setDescription(String description) {
            this.mDescription = description;
        }
    }

    /**
     * Info window for area markers, created per marker in addCustomMarker; shows the marker title
     * and sub-description with a close button.
     */
    private class CustomInfoWindow extends BasicInfoWindow {

        CustomInfoWindow(int layoutResId, MapView mapView) {
            super(layoutResId, mapView);
        }

        @Override
        public void onOpen(Object item) {
            TextView title = mView.findViewById(R.id.tv_downloadedmap_title);
            TextView snippet = mView.findViewById(R.id.tv_downloadedmap_value);
            ImageView btnClose = mView.findViewById(R.id.iv_downloadedmap_close);

            // item is the marker that owns this window, which the cast relies on.
            Marker marker = (Marker) item;
            title.setTypeface(robo_medium);
            snippet.setTypeface(robo_light);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marker.closeInfoWindow();
                }
            });

            // Longer titles shrink: over 25 characters both texts use 10 sp, and 21 to 25
            // characters, such as a 22-character title, set only the title to 12 sp; shorter
            // titles keep the layout sizes.
            int titlelength = marker.getTitle().length();
            if (titlelength > TITLE_LENGTH_SMALLEST) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SMALLEST);
                snippet.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SMALLEST);
            }else if (titlelength > TITLE_LENGTH_SMALLER) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SMALLER);
            }
            title.setText(marker.getTitle());
            // The snippet is the marker's sub-description, the date and size text taken from
            // MapInfo.
            snippet.setText(marker.getSubDescription());
        }

        @Override
        public void onClose() {

        }
    }

}
