/*
 * Shows saved spectrum measurement files as coloured points on a Google or OSM map, with a small
 * or full-screen spectrum chart for the point the user taps. onCreate lists the xml files of the
 * save folder in a drawer, newest first. Picking a file runs selectItem and then refreshHistory,
 * which parses the file, copies its settings into fields and adds one marker per trace, each with
 * an eight-field comma snippet; a trace whose maximum level exceeds the limit also gets a circle
 * and counts as failed. In Clearing mode the filter button rebuilds the map with only failed
 * traces through refreshHistory_onlyFailed. The rewind callback installed in onResume reads field
 * 4 of a marker snippet to pick the matching entry of mTraceArray_forClearance, so marker order
 * and that list must stay aligned. changeMainView swaps the map-first and spectrum-first layouts,
 * and the report button takes a snapshot before opening CreateReportActivity.
 */
package soltetec.viavi.com.eagleeye.History;

import android.app.ActionBar;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import soltetec.viavi.com.eagleeye.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.Maps.IRewindmodeCallback;
import soltetec.viavi.com.eagleeye.Maps.ISetZoomLevelListener;
import soltetec.viavi.com.eagleeye.Maps.OsmMapView;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.report.CreateReportActivity;

import org.achartengine.GraphicalView;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

/**
 * Also acts as a Google Map marker click listener; onMarkerClick returns false, so the map's
 * default marker handling still runs.
 */
public class HistoryActivity_SpectrumClearance_rev extends FragmentActivity implements GoogleMap.OnMarkerClickListener {

    private String TAG = "HistoryActivity_SC";

    /**
     * Set to the save folder in onCreate; every parse joins it with "/" and the chosen file name,
     * so it must not end with a slash of its own.
     */
    private String mRoot = "";
    /**
     * Written only by getFileList and read by getAbsolutePath, so getFileList must have run on a
     * folder before relative names can be resolved.
     */
    private String mPath = "";
    /**
     * All traces of the file parsed last, in file order. It is replaced on every refresh, and
     * marker clicks index into it, directly or through mTraceArray_Failed.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<>();
    /**
     * Drawer rows, filled once in onCreate in newest-first order; selectItem maps a drawer
     * position straight to an index in this list.
     */
    ArrayList<FileItem> mFileArray = new ArrayList<>();
    /**
     * Markers of the unfiltered view, in the same order as mTraceArray; setHistoryPosition reads
     * their snippets.
     */
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
    /**
     * One copy of trace data per marker shown. In filtered mode it holds only failed traces, so
     * entry k always belongs to the k-th marker on the map, which is what the chart lookups rely
     * on.
     */
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<>();
    /**
     * Failed traces from the last filtered refresh, in file order; the rewind callback maps an
     * entry back to its mTraceArray position with indexOf.
     */
    ArrayList<Trace> mTraceArray_Failed = new ArrayList<>();
    /**
     * Markers of the filtered view, parallel to mTraceArray_Failed and numbered from 0 in their
     * snippets.
     */
    private  ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<>();

    private MarkerOptions mMarker;

    SoundEffect mSound;

    /**
     * Copy of the parsed measure mode, written into snippet field 1 of every marker.
     */
    private int measuremode = 0;
    final Context mContext = this;
    private int nLoadCount = 0;
    /**
     * Kept as strings and parsed back with Float.parseFloat in getColor and RefreshSpectrumGraph,
     * so they must always hold numeric text.
     */
    private String mScale = "10";
    private String mRefLevel = "0";
    /**
     * Read from the "ConType" preference in onResume; onPause checks the same value so the USB
     * receiver is unregistered only when it was registered.
     */
    private String conType = "wifi";
    /**
     * Satellite toggle state; its value selects the button icon and colours as well as the map
     * type code.
     */
    private boolean isMaptypeOn = false;
    /**
     * 0 gives the chart a black background, any other value white; also forwarded to the chart
     * service.
     */
    private int mSpectrumGraphTheme = 0;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    private GraphicalView mView;
    private RelativeLayout mMainCurveLayout;
    private RelativeLayout mbottomCurveLayout;
    private LinearLayout mbottomInfoLayout;
    private RelativeLayout rl_map_mapview;
    private ViewFlipper mapviewFlipper;

    /**
     * Map type indices match the "maptype" preference value and the child shown in mapviewFlipper
     * (0 Google, 1 OSM).
     */
    private final int MAPTYPE_GOOGLEMAP = 0;
    private final int MAPTYPE_OSM = 1;
    private int mMapType = MAPTYPE_GOOGLEMAP;

    // Google Map
    private IMap mMap;
    private MapView gMapVIew = null;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    private int zoomCnt = 0;

    // OSM Map
    private org.osmdroid.views.MapView oMapVIew = null;
    /**
     * Folder scanned by loadingOSMmaps and prefixed to file names in selectMapFile.
     */
    private String mOffMapRoot = EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;

    private TextView tv_total_count, tv_failed_count;
    private TextView tv_total_count_v, tv_failed_count_v;

    public Typeface robo_regular, robo_medium;
    public Typeface robo_bold, robo_light;

    private TextView tv_maxdata, tv_chartFrequency;
    private TextView tv_markerFrequency;
    private RelativeLayout rl_chp_bar, rl_chp_bar_parent;

    /**
     * Measure mode parsed from the file: 0 hides the channel-power bar, 1 and 2 show it with
     * different tints.
     */
    private int mMeasureMode;
    /**
     * Measure bandwidth from the file; setChpBarWidth divides it by the span to size the bar.
     */
    private double mMeasureBW = 0;
    /**
     * 250 is treated as the default, centred position; any other value places the bar at
     * m_nTrackingPos/500 of the chart width and selects the tracking overload of setmMeasureMode.
     */
    private int m_nTrackingPos = 250;
    /**
     * Poor and excellent bounds define the clearance colour scale in getColor_clearance; they are
     * overwritten from the file on each refresh.
     */
    private String mPoor = "-100";
    private String mExcellent = "0";
    private String mLimit = "-50";

    /**
     * Defaults that refreshHistory overwrites with the file's and last trace's values; getFreq and
     * setChpBarWidth parse the span and centre frequency.
     */
    private String strMeasureBW = "10";
    private String mCenterFreq = "1000000000.0";
    private String mSpan = "10000000.0";

    private String m_strLanguage;
    public static int LOC_SOURCE_GOOGLEAPI = 1;
    public static int LOC_SOURCE_LOCMNG = 2;
    /**
     * Chosen from the system language in onCreate; markers get a bitmap icon from
     * BitmapDescriptorFactory only when this is LOC_SOURCE_GOOGLEAPI.
     */
    public int mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;

    /**
     * Created with the field initialisers, before onCreate runs, so spectrumGraphInit can hand it
     * to the chart service.
     */
    private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);
    private ChartService_spectrum mService;

    /**
     * With the line on, a trace whose maximum is strictly greater than mPowerLimit_current counts
     * as failed and gets a circle.
     */
    private boolean isPowerLimit_line_current = true;
    private int mPowerLimit_current = -50;
    /**
     * "Hunting" or "Clearing" as parsed; Clearing turns on the counters, the small spectrum and
     * the filter button, and Hunting makes the filter button return at once.
     */
    private String mOperationMode = "";

    /**
     * Marker number and x position of the trace shown last; a marker number above 0 means a marker
     * is active and its info row may be shown.
     */
    private int m_nMarkerNo = 0;
    private int m_nMarkerPos = 0;
    /**
     * Spectrogram size in pixels used by getEmptySpectro; the width of 501 matches the 501 chart
     * points assumed by getFreq.
     */
    private final int spectroWCont = 501;
    private final int spectroHCont = 100;
    private ArrayList<Integer> spectroDataList;

    /**
     * First trace's position, used to recentre the camera after a refresh, before a report and in
     * changeMainView when no point was picked.
     */
    private LatLng mFirstCoordinate = null;
    /**
     * Position of the trace picked last on the map; changeMainView prefers it when recentring.
     */
    private LatLng mSelectedCoordinate = null;

    /**
     * Counts shown in the counter views and written into the report remark; m_nTotalCount always
     * counts every trace of the file, even when filtered.
     */
    private int m_nTotalCount = 0;
    private int m_nFailedCount = 0;
    /**
     * Kept so the filter button can reparse the same file in either mode.
     */
    private String m_strSelectedFilename = "";


    // screen resolution
    private int screen_width, screen_height;

    /**
     * Folded state of the small pane; changeMainView uses it to decide which of map or spectrum
     * stays hidden after a swap.
     */
    private boolean isMinispectrumFolded = false;
    private boolean isFullSpec = false;

    /**
     * changeMainView flips this between 1 and 0, and setChpBarWidth and the fold button read it.
     */
    private int mMainViewType = 1;      // 0 = Full Spectrum   1 = Map View

    private RelativeLayout rl_spectrumhold;
    private RelativeLayout rl_specCtr_markerinfo;

    private ImageView iv_minispec_fold, iv_minispec_full;
    private ImageView iv_minispec_refresh, iv_minispec_setting;

    private RelativeLayout rl_history_rootview, rl_history_count;
    private RelativeLayout rl_map_minispec_specview, rl_map_minispec_control;
    private RelativeLayout rl_map_minispec_spectrogram, rl_spec;
    private RelativeLayout rl_his_fabmenu, rl_map_spectrumhold;
    /**
     * m_bFilterAllowed selects the failed-only lists in the marker callbacks, while
     * isFilteredResult only drives the filter button; the button sets both together, but
     * selectItem resets only m_bFilterAllowed.
     */
    private Boolean m_bFilterAllowed = false;
    private boolean isFilteredResult = false;

    private ColorBar cb;
    FloatingActionsMenu fab_menu;
    private FloatingActionButton fab6_filter;

    /**
     * Values handed to CreateReportActivity; rpt_imagePath is filled from the map's screenshot
     * file name after the report delay.
     */
    private String rpt_address = "";
    private String rpt_location = "";
    private String rpt_imagePath = "";
    private String rpt_remark = "";

    private String[] strTabs = {"Hunting", "Clearing"};
    ImageView iv_history_back;

    ActionBar actionBar;
    View mCustomView;
    TextView tv_tb_title, tv_title, tv_specCtr_title;
    RelativeLayout rl_mapcontrol,rl_actionbar,rl_history_titleback;
    Toolbar toolbar;
    private Menu mMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, and spectrumGraphInit depends on
        // it.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");
        setContentView(R.layout.history_main_clearance);

        mapviewFlipper = findViewById(R.id.mapview_flipper_his);
        // spectrumGraphInit looks up the fold and full-screen buttons and creates mService, so it
        // must run before their listeners are attached and before SetSpectrumGraphTheme.
        spectrumGraphInit();
        SetSpectrumGraphTheme();

        //map
        rl_map_mapview = findViewById(R.id.rl_map_fragment_his);

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The preference is stored as a string, so it is parsed; text that is not a number makes
        // parseInt throw here.
        mMapType = Integer.parseInt(SP.getString("maptype","0"));

        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
        String strCountry = systemLocale.getDisplayCountry();
        strCountry = systemLocale.getCountry();
        m_strLanguage = systemLocale.getLanguage();
        Log.d(TAG," language >> " + m_strLanguage+" / country >> "+ strCountry);
        // A Chinese system language forces the OSM map and the location-manager source, whatever
        // the map type preference says.
        if(m_strLanguage.equals("zh")){
            mGPSLocationSource = LOC_SOURCE_LOCMNG;
            mMapType = 1;
        }
        else {
            mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
        }

        Log.d(TAG, "onCreate maptype old = " + mMapType);
        Log.d(TAG, "[is_demomode] mMapType  = "+ mMapType);

        mMap = null;
        // Only types 0 and 1 create a map; every later call through mMap assumes one of these
        // cases ran.
        switch (mMapType){
            case MAPTYPE_GOOGLEMAP:
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemap_fragment_his);
                mMap = new GoogleMapView(mContext, mapFragment);
                mapviewFlipper.setDisplayedChild(0);
                break;
            case MAPTYPE_OSM:
                // The osmdroid configuration gets a user agent value before the OSM view is used.
                Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");
                oMapVIew =  findViewById(R.id.osm_fragment);
                // loadingOSMmaps reads oMapVIew, so the view must be looked up first.
                loadingOSMmaps();
                mMap = new OsmMapView(oMapVIew, mContext);
                mapviewFlipper.setDisplayedChild(1);
                break;
        }

        // The zoom listener only logs the level it receives.
        mMap.setOnZoomListener(new ISetZoomLevelListener() {
            @Override
            public void setZoomLevel(int nZoomLevel){
                Log.d(TAG,"set Zoom Level = "+ nZoomLevel);
            }
        });

        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_light= Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        tv_tb_title =  findViewById(R.id.tb_history_title);

        actionBar = getActionBar();
        // A plain TextView replaces the action bar title; the overridden setTitle writes file
        // names into it, and the text size is given in raw pixels (48).
        tv_title = new TextView(getApplicationContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_title.setLayoutParams(lp);
        tv_title.setText(R.string.history);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTypeface(robo_medium);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,48);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(tv_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        rl_history_count = findViewById(R.id.rl_history_count);
        tv_total_count = findViewById(R.id.tv_his_sc_total);
        tv_failed_count = findViewById(R.id.tv_his_sc_failed);
        tv_total_count_v = findViewById(R.id.tv_his_sc_total_v);
        tv_failed_count_v = findViewById(R.id.tv_his_sc_failed_v);

        tv_total_count.setTypeface(robo_regular);
        tv_failed_count.setTypeface(robo_regular);
        tv_total_count_v.setTypeface(robo_bold);
        tv_failed_count_v.setTypeface(robo_bold);
        // Counters stay hidden until a Clearing file is loaded.
        rl_history_count.setVisibility(View.GONE);

        cb = new ColorBar(this);
        cb =  findViewById(R.id.ColorBarHistory);
        cb.setVisibility(View.GONE);                // don't use colorbar in this screen.

        mSound = new SoundEffect(mContext);
        // The map alarm sound follows the "alarmsound_map" preference, which defaults to on.
        mSound.setAlarmEnable(SP.getBoolean("alarmsound_map", true));

        // set root path
        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;

        // get the list of xml files with name and date.
        try {
            Log.d(TAG, "mRoot = " + mRoot);
            File directory = new File(mRoot);
            // The folder is created if missing, so a first run lists an empty folder.
            if (!directory.exists()) directory.mkdirs();
            File[] filelist2 = directory.listFiles();
            // LASTMODIFIED_REVERSE puts the newest file first, which fixes the drawer order.
            Arrays.sort(filelist2, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            Log.d(TAG,"filelist2.length = " + filelist2.length);
            String filename;
            // Pattern of weekday, month, day, year and 24-hour time, used only as the drawer's
            // second line.
            DateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");

            for (File aFilelist2 : filelist2) {
                filename = aFilelist2.getName();
                Log.d(TAG, "filename list = " + filename);
                String file_date = df.format(new Date(aFilelist2.lastModified()));
                // Only names whose text after the last dot is "xml" become drawer rows; everything
                // else in the folder is skipped.
                if (getExtension(aFilelist2.getName()).equals("xml")) {
                    FileItem fileitem = new FileItem(filename, file_date);
                    mFileArray.add(fileitem);
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan early and leaves mFileArray with the rows added so far.
            e.getStackTrace();
        }

        // Both titles start as the activity title; the drawer toggle switches between them.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The adapter wraps mFileArray itself, so drawer positions and list indices match.
        MyAdapter adapter = new MyAdapter(this, mFileArray);

        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new HistoryActivity_SpectrumClearance_rev.DrawerItemClickListener());

        // Opening and closing the drawer swap the action bar title and rebuild the options menu.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.drawable.actionbar_back,R.string.drawer_open,R.string.drawer_close)
        {
            public void onDrawerClosed(View view)
            {
                Log.d(TAG, "#setTitle onDrawerClosed >> " + String.valueOf(mTitle));
                actionBar.setTitle(mTitle);
                invalidateOptionsMenu();
            }
            public void onDrawerOpened(View drawerView)
            {
                Log.d(TAG, "#setTitle onDrawerOpened >> " + String.valueOf(mDrawerTitle));
                actionBar.setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The drawer starts open so a file is chosen first; the map stays empty until then.
        mDrawerLayout.openDrawer(mDrawerList);

        rl_history_rootview = findViewById(R.id.rl_history_rootView);

        // Folding slides the control strip 600 px right and animates the small pane out, which is
        // the spectrum in map view or the map in spectrum view. Unfolding moves the strip back by
        // 600 px and slides that pane in again.
        iv_minispec_fold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(!isMinispectrumFolded){
                    isMinispectrumFolded = true;

                    rl_map_minispec_control.animate().translationX(0).translationXBy(600).setDuration(270);
                    Animation mAni_right = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance_rev.this, R.anim.slide_right);
                    mAni_right.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);
                            if(mMainViewType == 1){
                                rl_map_minispec_specview.setVisibility(View.GONE);
                            }
                            else{
                                rl_map_mapview.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    if(mMainViewType == 1) {
                        rl_map_minispec_specview.startAnimation(mAni_right);
                    }
                    else {
                        rl_map_mapview.startAnimation(mAni_right);
                    }

                }
                else{
                    iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold);
                    isMinispectrumFolded = false;
                    rl_map_minispec_control.animate().translationX(0).translationXBy(-600).setDuration(230);
                    if(mMainViewType==1){
                        rl_map_minispec_specview.setVisibility(View.VISIBLE);
                        rl_map_minispec_specview.startAnimation(AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance_rev.this, R.anim.slide_left));
                    }
                    else{
                        rl_map_mapview.setVisibility(View.VISIBLE);
                        rl_map_mapview.startAnimation(AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance_rev.this, R.anim.slide_left));
                    }
                }
            }
        });

        // Swaps the main view and then redraws the chart, since RefreshSpectrumGraph passes the
        // new isFullSpec.
        iv_minispec_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                changeMainView();
                RefreshSpectrumGraph();
            }
        });

        fab_menu = findViewById(R.id.his_multiple_actions);
        FloatingActionButton fab1_zoomin = findViewById(R.id.his_fab1_zoomin);
        final FloatingActionButton fab2_zoomout = findViewById(R.id.his_fab2_zoomout);
        FloatingActionButton fab3_sc = findViewById(R.id.his_fab3_sc);
        final FloatingActionButton fab4_maptype = findViewById(R.id.his_fab4_maptype);
        FloatingActionButton fab5_report = findViewById(R.id.his_fab5_report);
        fab6_filter = findViewById(R.id.his_fab6_filter);

        // Zooms one step in and re-reads the level: below 3 disables zoom-out, 21 or above
        // disables zoom-in, and anything between enables both.
        fab1_zoomin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMap.animateCamera(1);      // zoom in
                int nLevel = (int) mMap.getZoomLevel();
                Log.d(TAG,"Current Zoom Level = "+nLevel);
                mMap.setZoomLevel(nLevel);
                if(nLevel < 3){
                    fab2_zoomout.setEnabled(false);
                }
                else if(nLevel >= 21){
                    fab1_zoomin.setEnabled(false);
                }
                else{
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }
        });
        // Zooms one step out: a level of 3 or below disables zoom-out, above 21 disables zoom-in,
        // and anything between enables both.
        fab2_zoomout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                mMap.animateCamera(2);      // zoom out
                int nLevel = (int) mMap.getZoomLevel();
                Log.d(TAG,"Current Zoom Level = "+nLevel);
                mMap.setZoomLevel(nLevel);
                if(nLevel <= 3){
                    fab2_zoomout.setEnabled(false);
                }
                else if(nLevel > 21){
                    fab1_zoomin.setEnabled(false);
                }
                else{
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }
        });
        // Dims the screen to 40 % for 150 ms; the menu collapses and a sound plays at the start,
        // and the snapshot is taken at the end with the current view type and fold state, then the
        // menu reopens.
        fab3_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                AlphaAnimation fade = new AlphaAnimation(1, 0.4f);
                fade.setDuration(150);
                fade.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        fab_menu.collapse();
                        mSound.PlaySound(0, 4);
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mMap.snapshot(EagleeyeUtils.captureScreen(rl_history_rootview),null, mMainViewType, isMinispectrumFolded, false, false);
                        fab_menu.expand();
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_history_rootview.startAnimation(fade);
            }
        });

        // Toggles between map type code 2 and code 1 and swaps the button's icon and colours to
        // match.
        fab4_maptype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                if(!isMaptypeOn){
                    isMaptypeOn = true;
                    fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_down);
                    fab4_maptype.setColorNormalResId(R.color.white_menu);
                    fab4_maptype.setColorPressedResId(R.color.white_menu_pressed);
                    mMap.setMapType(2);     // satellite
                }
                else{
                    isMaptypeOn = false;
                    fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_up);
                    fab4_maptype.setColorNormalResId(R.color.white);
                    fab4_maptype.setColorPressedResId(R.color.white_pressed);
                    mMap.setMapType(1);     // normal
                }
            }
        });

        // The satellite button is shown only for Google Maps.
        if(mMapType == MAPTYPE_GOOGLEMAP) {
            fab4_maptype.setVisibility(View.VISIBLE);
        }
        else{
            fab4_maptype.setVisibility(View.GONE);
        }

        // Report sequence: a 150 ms fade, then the camera moves to the first trace at zoom 14, and
        // 1 s later snapshot_sc runs and RunReport starts. RunReport waits 3 s in the background
        // and 3 s more before createReport reads the screenshot name, so about 7 s pass in all.
        fab5_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                fab_menu.collapse();
                float nZoomLevel = mMap.getZoomLevel();

                Log.d(TAG, "rpt zoom = " + nZoomLevel +"/ "+ String.valueOf(mFirstCoordinate));
                // screen capture and report
                AlphaAnimation fade = new AlphaAnimation(1, 0.4f);
                fade.setDuration(150);
                fade.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(mFirstCoordinate != null){
                            mMap.animateCameraWithZoom( mFirstCoordinate,14.0f );
                            mMap.setZoomLevel(14);
                        }
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mMap.snapshot_sc(EagleeyeUtils.captureScreen(rl_history_rootview),null, mMainViewType, isMinispectrumFolded, false);
                                RunReport lTask = new RunReport();
                                lTask.execute();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_history_rootview.startAnimation(fade);
                Log.d(TAG, "rpt zoom = " + mMap.getZoomLevel());
            }
        });

        // Ignored in Hunting mode. Otherwise it toggles between the failed-only view and the full
        // view of the same file, and it swaps the icon and the flag that the marker callbacks
        // read.
        fab6_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                if(mOperationMode.equals("Hunting")) return;
                if(!isFilteredResult){
                    isFilteredResult = true;
                    m_bFilterAllowed = true;
                    fab6_filter.setIcon(R.drawable.btn_map_history_fileroff);
                    refreshHistory_onlyFailed(m_strSelectedFilename);
                }
                else{
                    isFilteredResult = false;
                    m_bFilterAllowed = false;
                    fab6_filter.setIcon(R.drawable.btn_map_history_fileron);
                    refreshHistory(m_strSelectedFilename);
                }
            }
        });
        // color bar test
        Log.d(TAG,"sample code = poor = "+mPoor + " / excell = "+mExcellent);
        String []val = new String[11];
        int index = 0;
        for(int i=-100; i<= 0; i= i+10){
            val[index] = getColor_clearance(i);
            Log.d(TAG,"sample code = "+val[index] +" / "+i);
            index++;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return true;
    }

    /**
     * Needs mMenu to be non-null and to contain a menu_search item.
     */
    private void updateMenuTitles(String value){
        MenuItem bedMenuItem = mMenu.findItem(R.id.menu_search);
        bedMenuItem.setTitle(value);
    }

    /**
     * The home button closes the drawer if it is open; otherwise it leaves the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "#onOptionsItemSelected >> "  + item.getItemId() );

        int curId = item.getItemId();
        switch(curId)
        {
            case android.R.id.home:
                if (!mDrawerLayout.isDrawerOpen(mDrawerList))
                    exitByBackKey();
                else mDrawerLayout.closeDrawer(mDrawerList);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void exitByBackKey() {
        Log.d(TAG,"#exitByBackKey >>");
        finish();
    }
    @Override
    public void finish() {
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "#onDestroy");
    }

    @Override
    protected void onPause(){
        super.onPause();

        if( conType.equals("usb") ){
            try{
                unregisterReceiver(mUsbReceiver);
                Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Scans the offline map folder newest first and passes each .sqlite file to selectMapFile.
     * Each call replaces the tile provider, so the oldest .sqlite file, which comes last, ends up
     * as the one shown.
     */
    private void loadingOSMmaps(){

        File directory = new File(mOffMapRoot);
        if (!directory.exists()) directory.mkdirs();
        File[] mapfilelist = directory.listFiles();
        if (mapfilelist == null) return;
        Arrays.sort(mapfilelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        Log.d(TAG, "mapfilelist.length = "+mapfilelist.length);

        for (File aMapFilelist : mapfilelist) {
            String file_name = aMapFilelist.getName();
            if (file_name.toLowerCase().endsWith(".sqlite")) {
                selectMapFile(file_name);
                oMapVIew.invalidate();
            }

        }
    }

    /**
     * Loads an offline tile archive into the OSM view. The file must exist, have a non-empty name
     * and an extension registered with osmdroid's ArchiveFileFactory, and only "sqlite" is
     * handled.
     */
    public void selectMapFile(String filename) {
        final File f = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + filename);
        Log.d(TAG, "selected file name : "+f.getName());
        String ext = getExtension(filename);

        if (f.exists()) {
            if (filename.length() == 0) {
                return;
            }

            if (!ArchiveFileFactory.isFileExtensionRegistered(filename)) {
                return;
            }

            if (ext.equals("sqlite")) {
                try {
                    OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(mContext), new
                            File[]{f});
                    oMapVIew.setTileProvider(tileProvider);
                    final IArchiveFile[] archives = tileProvider.getArchives();
                    if (archives.length > 0) {
                        // The first tile source named in the first archive is used; with no
                        // archives or no names, the default tile source is used.
                        final Set<String> tileSources = archives[0].getTileSources();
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
                }catch (Exception ex){
                    // A failure while building the provider is printed and leaves the view as it
                    // was.
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Packs the report fields into extras for CreateReportActivity. Both measure-mode branches
     * format the centre frequency the same way, so mCenterFreq must hold numeric text.
     */
    public void createReport(){
        Intent i = new Intent(HistoryActivity_SpectrumClearance_rev.this, CreateReportActivity.class);
        i.putExtra("address", rpt_address);
        i.putExtra("location", rpt_location);
        if(mMeasureMode == 2) {
            i.putExtra("frequency",EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }
        else{
            i.putExtra("frequency", EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }
        Log.d(TAG,"rpt frequency = "+mCenterFreq);
        i.putExtra("filename","0");
        // Only Clearing reports get the screenshot and a count remark; for example 12 traces with
        // 3 failed give "Total: 12 / Failed: 3".
        if(mOperationMode.equals("Clearing")) {
            i.putExtra("image1", rpt_imagePath);
            Log.d(TAG, "rpt image path = " + rpt_imagePath);

            rpt_remark = "Total: "+m_nTotalCount+" / Failed: "+ m_nFailedCount;
        }
        else{
            rpt_remark="";
        }

        i.putExtra("remark",rpt_remark);

        Log.d(TAG, "go Report FS_address = " + rpt_address);
        Log.d(TAG, "go Report FS_location = " + rpt_location);
        Log.d(TAG, "go Report frequency = " + EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

        startActivityForResult(i, 0);
    }

    /**
     * Returns the text after the last dot. A name without a dot comes back whole, because
     * lastIndexOf gives -1 and the start becomes 0, and a name ending in a dot gives null.
     */
    public static String getExtension(String fileStr){
        //[설명] 파일명 혹은 파일경로를 매개변수로 입력시 확장자를 찾아내는 메서드.
        // mp3, png, trimp3 등의 확장자만 추출
        String fileExtension = fileStr.substring(fileStr.lastIndexOf(".")+1, fileStr.length());
        return TextUtils.isEmpty(fileExtension) ? null : fileExtension;
    }

    /**
     * With isExtension true the path must contain a "/" and a later ".", because both positions
     * bound the substring.
     */
    public static String getFileName(String fileStr, boolean isExtension){
        //[설명] 파일경로 매개변수로 입력시 파일명을 추출해내는 메서드
        // ex) /path/aa/bb/test.mp3  => isExtension:true  /test
        // ex) /path/aa/bb/test.mp3  => isExtension:false test.mp3
        String fileName;
        if(isExtension)
            fileName = fileStr.substring(fileStr.lastIndexOf("/"), fileStr.lastIndexOf("."));
        else
            fileName = fileStr.substring(fileStr.lastIndexOf("/")+1);		//test.mp3 이런식으로 출력
        return fileName;
    }

    /**
     * Draws a filled, anti-aliased circle centred in a 50×50 ARGB bitmap for a marker: radius 15
     * on Google Maps, 25 on OSM, where it fills the bitmap.
     */
    private Bitmap getCircleBitmap(int color){
        int circleRadius = 15;
        if(mMapType == 1)
            circleRadius = 25;

        Bitmap bitMap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // copy with mutable set to true gives the Canvas a bitmap it can draw into.
        bitMap = bitMap.copy(bitMap.getConfig(), true);
        final Canvas canvas = new Canvas(bitMap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        canvas.drawCircle(25,25,circleRadius,paint);
        return bitMap;
    }


    /**
     * Parses the whole file only to read its operation mode; the traces parsed are discarded.
     */
    public String getOperationMode(String filename) {
        ArrayList<Trace> mTemp = new ArrayList<>();
        HistoryParser hPa = new HistoryParser();
        hPa.parsing(mRoot + "/" + filename);
        String strMode = hPa.getOperationMode();
        Log.d(TAG, "Peek operation mode = " + strMode);
        return strMode;
    }

    /**
     * Loads one saved file and redraws everything from it. It clears the map, lists and counts,
     * then copies the parsed settings into fields. It adds one coloured marker per trace, marks
     * traces above the limit as failed, and updates the chart, counters and camera.
     */
    public void refreshHistory(String filename) {
        // Old markers, lists and counts are cleared before parsing so they cannot mix with the new
        // file.
        mMap.clear();
        if(mTraceArray.size() >0)       mTraceArray.clear();
        if(mTraceArray_forClearance.size() >0)       mTraceArray_forClearance.clear();
        mMarkerArray.clear();
        m_nTotalCount = 0;
        m_nFailedCount = 0;
        Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + filename);
        m_strSelectedFilename = filename;
        HistoryParser hPa = new HistoryParser();
        mTraceArray = hPa.parsing(mRoot + "/" + filename);
        mOperationMode = hPa.getOperationMode();
        measuremode = hPa.getMeasureMode();
        mMeasureMode = measuremode;
        mRefLevel = String.valueOf(hPa.getRefLevel());
        mScale = String.valueOf(hPa.getScale());
        mPoor = String.valueOf(hPa.getPoor());
        mExcellent = String.valueOf(hPa.getExcellent());
        // The file's limit replaces the -50 that selectItem set, and it becomes the failed
        // threshold below.
        int nLimit = hPa.getLimit();
        mLimit = String.valueOf(nLimit);
        mMeasureBW = hPa.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);

        mPowerLimit_current = nLimit;
        m_nMarkerNo = hPa.getMarkerNo();
        m_nMarkerPos = hPa.getMarkerPosition();

        Log.d(TAG, "refreshHistory > operation mode = " + mOperationMode);
        Log.d(TAG, "refreshHistory > mLimit "+mLimit+" / measureBw = " + mMeasureBW);

        // In Clearing mode the chart is cleared and redrawn with the new settings before markers
        // are added, and the counters and filter button appear.
        if(mOperationMode.equals("Clearing")){
            mService.clearChart();
            rl_history_count.setVisibility(View.VISIBLE);
            RefreshSpectrumGraph();
            fab6_filter.setVisibility(View.VISIBLE);
        }
        else{
            fab6_filter.setVisibility(View.GONE);
        }

        // A file with no traces adds no markers and leaves the camera and the small pane as they
        // were.
        if (mTraceArray.size() != 0) {
            m_nTotalCount = mTraceArray.size();
            // LatLng objects are built for every trace first, because the marker loop and the
            // camera read getLatLng.
            for (int i = 0; i < mTraceArray.size(); i++) {
                double lat = mTraceArray.get(i).getLatitude();
                double lon = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(lat, lon));
            }

            int arraycount = mTraceArray.size();
            // Centre frequency and span are overwritten on every pass, so the last trace's values
            // remain for the axis label, getFreq and setChpBarWidth.
            for (int i = 0; i < arraycount; i++) {
                float freq = mTraceArray.get(i).getFrequency();
                float centerfreq = mTraceArray.get(i).getCenterFreq();
                mCenterFreq = String.valueOf(centerfreq);
                float rssi = mTraceArray.get(i).getmMaxTraceData();
                float span = mTraceArray.get(i).getSpan();
                mSpan = String.valueOf(span);
                m_nMarkerNo = mTraceArray.get(i).getMarkerNo();
                m_nMarkerPos = mTraceArray.get(i).getMarkerPos();
                // A trace with an active marker sets it on the chart service, so the last such
                // trace decides which marker stays active.
                if(m_nMarkerNo > 0){
                    mService.setActiveMarker(m_nMarkerNo);
                    mService.setActiveMarkerXvalue(m_nMarkerNo, m_nMarkerPos);
                }
                float x_freq = freq;
                DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                formatter.format(x_freq);

                String alphaColor ;

                // Clearing colours come from the poor/excellent scale, and other modes from the
                // reference level and scale.
                if(mOperationMode.equals("Clearing")) {
                    alphaColor = getColor_clearance(rssi);
                }
                else{
                    alphaColor = getColor(rssi);
                }
                Bitmap mBreadCromCircle = getCircleBitmap(Color.parseColor(alphaColor));
                Log.d(TAG, "history color rssi = "+rssi+" / alphacolor = "+alphaColor);

                float mmMaxTData = rssi;
                // Snippet fields: 0 index, 1 measure mode, 2 frequency as a long, 3 timestamp, 4
                // index again, 5 trace, 6 marker number, 7 marker position. Field 4 is what the
                // callbacks use, so the fourth trace carries 3 there.
                MarkerOptions markerOptions1 = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title(String.valueOf(Math.round(rssi * 100.0) / 100.0))               // two decimal places
                        .snippet(i + "," + measuremode + "," + (long) freq + "," + mTraceArray.get(i).getTimestamp() + "," + i + "," + mTraceArray.get(i).getTrace() + "," + m_nMarkerNo + "," + m_nMarkerPos)
                        .flat(true)
                        .anchor(0.5f, 0.5f);

                // The circle icon is attached only for the Google location source; both sources
                // still pass the bitmap to addMarker.
                if(mGPSLocationSource == LOC_SOURCE_GOOGLEAPI){
                    markerOptions1.icon(BitmapDescriptorFactory.fromBitmap(mBreadCromCircle));
                }

                // get the trace.
                Trace trace = new Trace();
                trace = mTraceArray.get(i);
                int hhh = mTraceArray.get(i).getTdata().size();
                // The trace data list is copied and added in the same order as the markers,
                // keeping index k of both in step.
                ArrayList<String> tData = new ArrayList<>(mTraceArray.get(i).getTdata());
                mTraceArray_forClearance.add(tData);

                mMarker = mMap.addMarker(markerOptions1,mBreadCromCircle);
                mMarkerArray.add(mMarker);

                LatLng latLng = mTraceArray.get(i).getLatLng();
                // Strictly greater counts as failed: with a limit of -50, a maximum of -49.9 fails
                // and -50.0 passes.
                if(isPowerLimit_line_current && (mmMaxTData > mPowerLimit_current) ){
                    mMap.addCircle(new CircleOptions()
                            .center(latLng)
                            .radius(10)
                            .fillColor(Color.parseColor(alphaColor))
                            .strokeColor(Color.parseColor(alphaColor))
                            .strokeWidth(7)
                            .strokeColor(Color.parseColor("#80bf1e06"))).zIndex(4);
                    m_nFailedCount++;
                }
            }

            // The label shows the centre frequency of the last trace parsed.
            tv_chartFrequency.setText("Center Freq: " + EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

            // The camera centres on the first trace at zoom 16, and that point is kept for the
            // report and for changeMainView.
            mMap.animateCameraWithZoom( mTraceArray.get(0).getLatLng(),16.0f );
            mFirstCoordinate = mTraceArray.get(0).getLatLng();

            // The small spectrum, its buttons and the counters belong to Clearing mode only.
            if(mOperationMode.equals("Clearing")) {
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);
                rl_history_count.setVisibility(View.VISIBLE);
            }
            else{
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);
                rl_history_count.setVisibility(View.GONE);
            }
        }

        // Counters are written after the loop, so the failed count is final.
        if(mOperationMode.equals("Clearing")) {
            Log.d(TAG, "refreshHistory > mSpan " + mSpan+" / measureBw = " + mMeasureBW);
            RefreshSpectrumGraph();

            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }
    }

    /**
     * Same parse as refreshHistory, but only traces above the limit get markers, circles and chart
     * data. Their snippet index nIndex runs from 0 among failed traces, so it indexes
     * mTraceArray_Failed and mTraceArray_forClearance directly. The total count still covers all
     * traces, and m_strSelectedFilename is left unchanged.
     */
    public void refreshHistory_onlyFailed(String filename) {
        mMap.clear();
        if(mTraceArray.size() >0)       mTraceArray.clear();
        if(mTraceArray_forClearance.size() >0)       mTraceArray_forClearance.clear();
        mMarkerArray.clear();
        mTraceArray_Failed.clear();
        mMarkerArray_Failed.clear();
        m_nTotalCount = 0;
        m_nFailedCount = 0;
        int nIndex = 0;
        Log.d(TAG, "refresh filter > pathNfilename = " + mRoot + "/" + filename);
        HistoryParser hPa = new HistoryParser();
        mTraceArray = hPa.parsing(mRoot + "/" + filename);
        mOperationMode = hPa.getOperationMode();
        measuremode = hPa.getMeasureMode();
        mMeasureMode = measuremode;
        mRefLevel = String.valueOf(hPa.getRefLevel());
        mScale = String.valueOf(hPa.getScale());
        mPoor = String.valueOf(hPa.getPoor());
        mExcellent = String.valueOf(hPa.getExcellent());
        int nLimit = hPa.getLimit();
        mLimit = String.valueOf(nLimit);
        mMeasureBW = hPa.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);

        mPowerLimit_current = nLimit;
        m_nMarkerNo = hPa.getMarkerNo();
        m_nMarkerPos = hPa.getMarkerPosition();

        Log.d(TAG, "refreshHistory > operation mode = " + mOperationMode);
        Log.d(TAG, "refreshHistory > mLimit "+mLimit+" / measureBw = " + mMeasureBW);

        if(mOperationMode.equals("Clearing")){
            mService.clearChart();
        }

        if (mTraceArray.size() != 0) {
            m_nTotalCount = mTraceArray.size();
            for (int i = 0; i < mTraceArray.size(); i++) {
                double lat = mTraceArray.get(i).getLatitude();
                double lon = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(lat, lon));
            }

            int arraycount = mTraceArray.size();
            for (int i = 0; i < arraycount; i++) {
                float freq = mTraceArray.get(i).getFrequency();
                float centerfreq = mTraceArray.get(i).getCenterFreq();
                mCenterFreq = String.valueOf(centerfreq);
                float rssi = mTraceArray.get(i).getmMaxTraceData();
                float span = mTraceArray.get(i).getSpan();
                mSpan = String.valueOf(span);
                float x_freq = freq;
                DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                formatter.format(x_freq);

                String alphaColor ;

                // Colours always come from the clearance scale here.
                alphaColor = getColor_clearance(rssi);
                Bitmap mBreadCromCircle = getCircleBitmap(Color.parseColor(alphaColor));
                Log.d(TAG, "history color rssi = "+rssi+" / alphacolor = "+alphaColor);

                float mmMaxTData = rssi;
                LatLng latLng = mTraceArray.get(i).getLatLng();
                if(isPowerLimit_line_current && (mmMaxTData > mPowerLimit_current) ){
                    // Failed traces are collected in file order, the same order as their markers
                    // and chart entries.
                    mTraceArray_Failed.add(mTraceArray.get(i));

                    MarkerOptions markerOptions1 = new MarkerOptions()
                            .position(mTraceArray.get(i).getLatLng())
                            .title(String.valueOf(Math.round(rssi * 100.0) / 100.0))               // two decimal places
                            .snippet(nIndex + "," + measuremode + "," + (long) freq + "," + mTraceArray.get(i).getTimestamp() + "," + nIndex + "," + mTraceArray.get(i).getTrace() + "," + m_nMarkerNo + "," + m_nMarkerPos)
                            .flat(true)
                            .anchor(0.5f, 0.5f);

                    Log.d(TAG, " >> refresh failed : "+markerOptions1.getTitle()+" / "+markerOptions1.getPosition()+" / "+nIndex);

                    if(mGPSLocationSource == LOC_SOURCE_GOOGLEAPI){
                        markerOptions1.icon(BitmapDescriptorFactory.fromBitmap(mBreadCromCircle));
                    }

                    // get the trace.
                    Trace trace = new Trace();
                    trace = mTraceArray.get(i);
                    int hhh = mTraceArray.get(i).getTdata().size();

                    ArrayList<String> tData = new ArrayList<>(mTraceArray.get(i).getTdata());
                    mTraceArray_forClearance.add(tData);


                    mMarker = mMap.addMarker(markerOptions1,mBreadCromCircle);
                    mMarkerArray_Failed.add(mMarker);
                    if(isPowerLimit_line_current && (mmMaxTData > mPowerLimit_current) ){
                        mMap.addCircle(new CircleOptions()
                                .center(latLng)
                                .radius(10)
                                .fillColor(Color.parseColor(alphaColor))
                                .strokeColor(Color.parseColor(alphaColor))
                                .strokeWidth(7)
                                .strokeColor(Color.parseColor("#80bf1e06"))).zIndex(4);
                        m_nFailedCount++;
                    }
                    // Advances only for failed traces, keeping snippet indices dense: 0, 1, 2 …
                    nIndex++;
                }
            }
            Log.d(TAG, "refresh filter mTrace = "+mTraceArray.size()+" / failed = "+mTraceArray_Failed.size());
            // The camera goes to the file's first trace even when that trace did not fail.
            mMap.animateCameraWithZoom( mTraceArray.get(0).getLatLng(),16.0f );
            mFirstCoordinate = mTraceArray.get(0).getLatLng();

            if(mOperationMode.equals("Clearing")) {
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);
            }
            else{
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);
            }
        }

        if(mOperationMode.equals("Clearing")) {
            Log.d(TAG, "refreshHistory > mSpan " + mSpan+" / measureBw = " + mMeasureBW);
            RefreshSpectrumGraph();

            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }
    }

    /**
     * Lists a folder's entry names sorted by name and remembers the folder in mPath; a path that
     * is not a folder gives null and leaves mPath unchanged.
     */
    public String[] getFileList(String strPath){

        File fileRoot = new File(strPath);
        Log.d(TAG,"getFileList str path = "+strPath);
        if (fileRoot.isDirectory() == false) {
            Log.d(TAG,"fileRoot.isDirectory() == false");
            return null;
        }
        else {
            mPath = strPath;
            String[] fileList = fileRoot.list();
            Arrays.sort(fileList);
            return fileList;
        }
    }

    /**
     * Resolves a name against mPath: ".." drops the last segment, so "/a/b" becomes "/a", and any
     * other name is appended after a "/".
     */
    public String getAbsolutePath(String strFolder){
        String strPath;
        if (Objects.equals(strFolder, "..")){
            int pos = mPath.lastIndexOf("/");
            strPath = mPath.substring(0, pos);
        }
        else {
            strPath = mPath + "/" + strFolder;
        }
        return strPath;
    }

    /**
     * Loads the drawer entry at position: closes OSM info windows, turns rewind mode on for chart
     * and map, clears the filter flag, titles the screen with the file name and refreshes, then
     * closes the drawer.
     */
    private void selectItem(int position) {

        Log.d(TAG, "#selectItem po >> " + String.valueOf(position));

        switch (mMapType){
            case MAPTYPE_OSM:
                mMap.closeAllInfoWindow();
                break;
            case MAPTYPE_GOOGLEMAP:
            default:
                break;
        }

        // The drawer listener turns rewind mode off just before this call, so it is switched
        // straight back on for the new file.
        mService.setRewindMode(true);
        mMap.setRewindmode(true);
        m_bFilterAllowed = false;
        mDrawerList.setItemChecked(position, true);
        setTitle(mFileArray.get(position).getName());
        // This reset is overwritten by the limit parsed in refreshHistory.
        mPowerLimit_current = -50;
        refreshHistory(mFileArray.get(position).getName());

        // close the drawer
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        Log.d(TAG, "#setTitle title >> " + String.valueOf(title));
        mTitle = title;
        tv_title.setText(mTitle);
    }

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


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if(ev.getAction() == MotionEvent.ACTION_UP) {
            Log.d(TAG, "touch xy x= " + ev.getX() + " /y= " + ev.getY());

            if(ev.getX() < 1875){
                if(!((ev.getY() > 275) && (ev.getY() < 650) ||  (ev.getY() > 1250)) ){
                    Log.d(TAG, "touch xy #1 x= " + ev.getX() + " /y= " + ev.getY());
                    mService.clearChart();
                    rl_specCtr_markerinfo.setVisibility(View.GONE);
                    RefreshSpectrumGraph();
                }
                // Right of 1580 px a second test can clear the chart again in the same event.
                if(ev.getX() > 1580){
                    if(!((ev.getY() > 1280) && (ev.getY() < 1450))  ){
                        Log.d(TAG, "touch xy #2 x= " + ev.getX() + " /y= " + ev.getY());
                        mService.clearChart();
                        rl_specCtr_markerinfo.setVisibility(View.GONE);
                        RefreshSpectrumGraph();
                    }
                }
            }else{
                if(!((ev.getY() > 275) && (ev.getY() < 600) || (ev.getY() > 1280)) ){
                    Log.d(TAG, "touch xy #3 x= " + ev.getX() + " /y= " + ev.getY());
                    mService.clearChart();
                    rl_specCtr_markerinfo.setVisibility(View.GONE);
                    RefreshSpectrumGraph();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The connection type is read on every resume, so a change made elsewhere applies when the
        // screen returns.
        conType = SP.getString("ConType", "wifi");

        if(conType.equals("usb")){
            // USB connecting
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions; the
            // permission result is broadcast with ACTION_USB_PERMISSION.
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "**# [USB Receiver] registerReceiver.");
        }
        // The chart is redrawn with the current fields, and the bar is resized when the mode shows
        // one.
        RefreshSpectrumGraph();

        if(mMeasureMode != 0)
            setChpBarWidth();

        // Map marker callbacks: a click with snippet info shows that trace on the chart, and a
        // click by index goes through setHistoryPosition.
        mMap.onRewindmodeCallback(new IRewindmodeCallback() {
            @Override
            public void onRewindMarkerClick(String[] info){
                // get position(index).
                int spectroSize, spectroIndex, chartIndex;

                if(!m_bFilterAllowed){
                    spectroSize = mTraceArray.size();
                    // Index from snippet field 4 is clamped to the last entry: with 10 traces, 9
                    // gives spectroIndex 1 and chartIndex 9, and 10 gives spectroIndex 0 and also
                    // chartIndex 9.
                    spectroIndex = spectroSize - Integer.parseInt(info[4]);
                    chartIndex = Integer.parseInt(info[4]);
                    if(spectroIndex<=0)
                        chartIndex = (spectroSize - 1);
                    Log.d(TAG,"refresh filter index(normal) = "+Integer.parseInt(info[4]));
                }
                else{
                    Log.d(TAG,"refresh filter index(filtered) = "+Integer.parseInt(info[4]));
                    spectroSize = mTraceArray_Failed.size();
                    spectroIndex = spectroSize - Integer.parseInt(info[4]);
                    chartIndex = Integer.parseInt(info[4]);
                    if(spectroIndex<=0)
                        chartIndex = (spectroSize - 1);
                }

                Log.d(TAG,"refresh filter size = "+spectroSize + " specindex = "+spectroIndex+"  / chartIndex = "+chartIndex );

                try{
                    // In filtered mode chartIndex points into the failed list, so the trace's
                    // position in the full list is found by identity through indexOf.
                    int traceIndex = m_bFilterAllowed ? mTraceArray.indexOf(mTraceArray_Failed.get(chartIndex)) : chartIndex;
                    // show the marker info in the full spectrum view.
                    if(mMainViewType == 0){
                        if(mTraceArray.get(traceIndex).getMarkerNo()>0){
                            rl_specCtr_markerinfo.setVisibility(View.VISIBLE);
                        }
                    }

                    Log.d(TAG, "refresh markerno = "+ mTraceArray.get(traceIndex).getMarkerNo()+" / markerpos = "+mTraceArray.get(traceIndex).getMarkerPos());

                    // Chart data comes from the per-marker copy at chartIndex, and marker settings
                    // from the trace at traceIndex.
                    mService.updateChart_forCleranceMode(mTraceArray_forClearance.get(chartIndex),mTraceArray.get(traceIndex).getMarkerNo(),mTraceArray.get(traceIndex).getMarkerPos());
                    m_nMarkerNo = mTraceArray.get(traceIndex).getMarkerNo();
                    m_nMarkerPos = mTraceArray.get(traceIndex).getMarkerPos();
                    mTraceArray.get(traceIndex).getMaxT();
                    DecimalFormat form = new DecimalFormat("#.##");
                    // Label reads "M : frequency / level dBm"; the level comes from getRssi and is
                    // shown with up to two decimals.
                    tv_markerFrequency.setText("M : "+getFreq(m_nMarkerPos)+ " / "+form.format(getRssi(traceIndex, m_nMarkerPos, 0)) + " dBm");

                    mSelectedCoordinate = mTraceArray.get(traceIndex).getLatLng();
                    Log.d(TAG,"selected location = "+ mSelectedCoordinate.latitude+" / "+mSelectedCoordinate.longitude);

                }catch (Exception e){
                    // Index or parse errors are logged and leave the chart unchanged.
                    Log.e(TAG, e.toString());
                }
            }

            @Override
            public void OnRewindMapClick(){

            }

            @Override
            public void onRewindMarkerClick_index(int index){
                // Index-based clicks take the snippet route in setHistoryPosition.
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

        // Syncs the drawer toggle's indicator with the drawer state after creation.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG,"#onBackPressed >>");
        // Back closes an open drawer first and leaves the screen only when it is closed.
        if(!mDrawerLayout.isDrawerOpen(mDrawerList))
            exitByBackKey();
        else mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forwards configuration changes so the drawer toggle can update itself.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * One drawer row: file name and formatted modification time; mode is never set by the shown
     * callers.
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

    /**
     * Turns rewind mode off on chart and map, then lets selectItem load the tapped file, which
     * turns it back on.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            mService.setRewindMode(false);
            mMap.setRewindmode(false);
            selectItem(position);
        }
    }

    /**
     * Timed report step: shows a non-cancelable progress dialog, waits 3 s off the main thread,
     * then dismisses it and after 3 s more reads the screenshot name and opens the report.
     */
    private class RunReport extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog asyncDialog;
        String strTmp = "";
        ArrayList<String> tmpStr = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            Handler mHandler = new Handler(Looper.getMainLooper());

            // The dialog is built in a runnable posted with no delay to the main looper, so
            // asyncDialog stays null until that runnable runs.
            mHandler.postDelayed(new Runnable() {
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
        protected Boolean doInBackground(Void... values) {

            try {
                Thread.sleep(3000);
            } catch (Exception e) {
                e.getMessage();
            }
            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            if (asyncDialog != null) asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(asyncDialog!=null) asyncDialog.dismiss();

            // The menu reopens and the report starts 3 s after the dialog closes.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fab_menu.expand();
                    rpt_imagePath = mMap.getScreenFilename();

                    createReport();
                }
            }, 3000);
        }
    }

    /**
     * Drawer adapter that inflates a fresh row for every position, showing the name on the first
     * line and the date on the second.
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

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);

            // Get the two text views from the rowView
            TextView tv_listitem = rowView.findViewById(R.id.tv_listitem);
            TextView tv_listitem2 = rowView.findViewById(R.id.tv_listitem2);
            tv_listitem.setText(itemsArrayList.get(position).getName());
            tv_listitem2.setText(itemsArrayList.get(position).getDate());
            tv_listitem.setTypeface(robo_regular);
            tv_listitem2.setTypeface(robo_regular);
            return rowView;
        }
    }

    //***** USB Connecting*************************************************************************
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Static, so it is shared by every instance; it is rebuilt in onResume when USB is selected.
     */
    private static PendingIntent mPermissionIntent;
    UsbManager mUsbManager;

    /**
     * On attach it shows a toast and asks for permission for the attached device; on detach it
     * shows a toast. The permission result action itself gets no branch here.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE ATTACHED");
                Toast.makeText(HistoryActivity_SpectrumClearance_rev.this.mContext, R.string.usbattached, Toast.LENGTH_LONG).show();

                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                mUsbManager.requestPermission(device, mPermissionIntent);

            }
            // if deattached USB cable
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE DETACHED");
                Toast.makeText(HistoryActivity_SpectrumClearance_rev.this.mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
            }
        }
    };

    // get the color code
    private String getColor(float specvalue) {

        // The ARGB colour from the ColorBar goes to hex and drops its alpha byte, and "#F0" is
        // prefixed: 0xFF12AB34 gives "FF12AB34", then "12AB34", then "#F012AB34".
        int color = cb.getColorCode(specvalue,Float.parseFloat(mRefLevel),Float.parseFloat(mScale));      // color code
        String color2 = Integer.toHexString(color).toUpperCase();

        String alphaColor = "#F0"+color2.substring(2,8);

        return alphaColor;
    }

    // get the color code for spectrum clearance.
    private String getColor_clearance(float specvalue) {
        int color = 0;
        if(!mPoor.equals("") && !mExcellent.equals("")){
            double fScale = (Double.parseDouble(mExcellent)-Double.parseDouble(mPoor))/10.0;
            color = cb.getColorCode(specvalue,Float.parseFloat(mExcellent),(float) fScale);      // color code
        }

        String color2 = Integer.toHexString(color).toUpperCase();

        String alphaColor = "#FF"+color2.substring(2,8);

        return alphaColor;
    }

    //********************************************************************************************
    private void changeMainView() {

        Log.d(TAG,"changeMainView");
        RelativeLayout.LayoutParams params_full = null;
        RelativeLayout.LayoutParams params_small = null;
        RelativeLayout.LayoutParams params_btm_big = null;
        RelativeLayout.LayoutParams params_btm_small = null;

        RelativeLayout.LayoutParams params_chpbar_full = null;
        RelativeLayout.LayoutParams params_chpbar_small = null;
        RelativeLayout.LayoutParams params_hold_full = null;
        RelativeLayout.LayoutParams params_hold_small = null;
        RelativeLayout.LayoutParams params_marker_full = null;

        params_chpbar_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params_chpbar_full.leftMargin = 100;
        params_chpbar_full.rightMargin = 16;

        params_chpbar_small = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params_chpbar_small.leftMargin = 48;
        params_chpbar_small.rightMargin = 16;

        params_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params_full.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        params_btm_big = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 115);
        params_btm_big.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        params_btm_small = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 40);
        params_btm_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        params_hold_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_hold_full.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_hold_full.topMargin = 24;
        params_hold_full.leftMargin = 96;

        params_marker_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_marker_full.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_marker_full.leftMargin = 52;

        params_hold_small = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_hold_small.topMargin = 32;
        params_hold_small.leftMargin = 48;

        float curzoom = mMap.getZoomLevel();
        Log.d(TAG,"changeMainView curzoom = "+curzoom);
        switch (mMainViewType) {
            case 0:
                Log.d(TAG,"changeMainView Full Spectrum -> FULL MAP VIEW");
                fab_menu.expand();
                // full spectrum -> full map
                params_small = new RelativeLayout.LayoutParams(
                        598, 345);
                params_small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params_small.topMargin = 56;
                params_small.rightMargin = 16;
                mMainViewType = 1;
                rl_map_mapview.setLayoutParams(params_full);
                rl_map_minispec_specview.setLayoutParams(params_small);
                // bringToFront changes drawing order, so the calls run from back to front and the
                // FAB menu and counters end on top.
                rl_map_minispec_specview.bringToFront();
                rl_map_minispec_specview.invalidate();
                rl_map_minispec_specview.setBackgroundColor(Color.TRANSPARENT);

                rl_map_minispec_control.setVisibility(View.VISIBLE);
                rl_map_minispec_control.bringToFront();
                rl_map_minispec_control.invalidate();
                rl_his_fabmenu.bringToFront();
                rl_his_fabmenu.invalidate();
                rl_history_count.bringToFront();
                rl_history_count.invalidate();

                Log.d(TAG,"changeMainView size  = "+isMinispectrumFolded);
                // When folded, only the full-size pane stays visible after the swap.
                if(isMinispectrumFolded){
                    rl_map_minispec_specview.setVisibility(View.GONE);
                    rl_map_mapview.setVisibility(View.VISIBLE);
                }

                isFullSpec = false;
                // The default tracking position 250 uses the overload without a position.
                if(m_nTrackingPos != 250)
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos,false);
                else
                    mService.setmMeasureMode(mMeasureMode, false);
                mService.setGridSize(0);
                mbottomCurveLayout.setLayoutParams(params_btm_small);
                tv_chartFrequency.setVisibility(View.VISIBLE);
                rl_specCtr_markerinfo.setVisibility(View.GONE);
                mbottomInfoLayout.setVisibility(View.GONE);
                mService.clearXAxis();
                rl_chp_bar_parent.setLayoutParams(params_chpbar_small);
                rl_spectrumhold.setLayoutParams(params_hold_small);
                rl_spectrumhold.bringToFront();
                rl_spectrumhold.invalidate();
                fab_menu.bringToFront();
                fab_menu.invalidate();
                break;
            case 1:
                Log.d(TAG,"changeMainView Full MAP VIEW -> Full Spectrum");
                // full map -> full spectrum
                params_small = new RelativeLayout.LayoutParams(
                        574, 333);
                params_small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params_small.topMargin = 72;
                params_small.rightMargin = 28;

                params_full.bottomMargin = 48;
                rl_map_minispec_specview.setLayoutParams(params_full);
                rl_map_minispec_specview.setBackgroundColor(Color.BLACK);
                rl_map_mapview.setLayoutParams(params_small);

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

                mMainViewType = 0;
                if(isMinispectrumFolded){
                    rl_map_minispec_specview.setVisibility(View.VISIBLE);
                    rl_map_mapview.setVisibility(View.GONE);
                }

                isFullSpec = true;
                if(m_nTrackingPos != 250)
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, true);
                else
                    mService.setmMeasureMode(mMeasureMode, true);
                mService.setGridSize(1);
                mbottomCurveLayout.setLayoutParams(params_btm_big);
                tv_chartFrequency.setVisibility(View.VISIBLE);
                if(m_nMarkerNo > 0){
                    rl_specCtr_markerinfo.setVisibility(View.VISIBLE);
                }
                mbottomInfoLayout.setVisibility(View.GONE);
                mService.clearXAxis();
                rl_chp_bar_parent.setLayoutParams(params_chpbar_full);
                rl_spectrumhold.setLayoutParams(params_hold_full);
                rl_spectrumhold.bringToFront();
                rl_spectrumhold.invalidate();
                tv_markerFrequency.setLayoutParams(params_marker_full);
                fab_menu.bringToFront();
                fab_menu.invalidate();
                break;
        }

        // Bar width depends on mMainViewType, which has just flipped, so it is recomputed here.
        setChpBarWidth();

        // move to center position of marker.
        try{
            Log.d(TAG,"changeMainView animateCameraWithZoom > level = "+curzoom);
            // OSM recentres after 300 ms and only on a picked point; Google recentres at once and
            // falls back to the first trace.
            if(mMapType == MAPTYPE_OSM){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mSelectedCoordinate!=null){
                            mMap.animateCamera(mSelectedCoordinate);
                        }
                    }
                }, 300);
            }
            else{
                if(mSelectedCoordinate!=null){
                    mMap.animateCamera(mSelectedCoordinate);
                }
                else if(mFirstCoordinate != null) {
                    mMap.animateCamera(mFirstCoordinate);
                }
            }

        }catch (Exception e){
            e.getStackTrace();
        }
    }

    // Handler object to comunicate between threads
    static class ChpBandHandler extends Handler {
        private final WeakReference<HistoryActivity_SpectrumClearance_rev> mActivity;
        ChpBandHandler(HistoryActivity_SpectrumClearance_rev activity){
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg){
            HistoryActivity_SpectrumClearance_rev activity = mActivity.get();
            if(activity != null){
                activity.chpband_handleMessage(msg);
            }
        }
    }

    /**
     * msg.obj must be a Boolean: true paints the channel-power bar in the alarm tint, false in the
     * normal one.
     */
    private void chpband_handleMessage(Message msg){
        boolean limit = (boolean)msg.obj;
        if(limit){
            rl_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));   // alarm
        }
        else {
            rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));   // normal
        }
    }

    /**
     * Finds the chart views, creates the chart service with the handler and builds its dataset and
     * renderer, adds the chart view, and hides the small spectrum controls until a Clearing file
     * loads.
     */
    private void spectrumGraphInit(){

        mMainCurveLayout = findViewById(R.id.graph);
        mbottomInfoLayout =  findViewById(R.id.rl_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);
        mbottomCurveLayout =  findViewById(R.id.rLayout_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);

        tv_chartFrequency = findViewById(R.id.tv_chart_frequency);
        tv_chartFrequency.setTypeface(robo_light);
        tv_chartFrequency.setVisibility(View.VISIBLE);

        rl_specCtr_markerinfo = findViewById(R.id.rl_specCtr_markerinfo_m1);
        tv_markerFrequency = findViewById(R.id.tv_specCtl_m1);
        tv_markerFrequency.setTypeface(robo_light);
        rl_specCtr_markerinfo.setVisibility(View.GONE);

        rl_chp_bar_parent = findViewById(R.id.rl_chp_bar_parent);
        rl_chp_bar = findViewById(R.id.rl_chp_bar);
        mService = new ChartService_spectrum(HistoryActivity_SpectrumClearance_rev.this, chpbandHandler);
        mService.setXYMultipleSeriesDataset();

        // Minimum spectrogram level passed to the renderer.
        int nMinSpectrogramLevel = -50;
        mService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, nMinSpectrogramLevel);

        mView = mService.getGraphicalView();
        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        iv_minispec_fold = findViewById(R.id.iv_his_map_minispec_fold);
        iv_minispec_full = findViewById(R.id.iv_his_map_minispec_fullscreen);

        rl_his_fabmenu = findViewById(R.id.rl_his_fabmenu);
        rl_map_minispec_specview = findViewById(R.id.rl_his_map_minispec_specview);
        rl_map_minispec_control = findViewById(R.id.rl_his_map_minispec_control);

        rl_spectrumhold = mMainCurveLayout.findViewById(R.id.rl_spectrumhold);

        iv_minispec_fold.setVisibility(View.GONE);
        iv_minispec_full.setVisibility(View.GONE);
        rl_map_minispec_specview.setVisibility(View.GONE);
        rl_map_minispec_control.setVisibility(View.GONE);

        Log.d(TAG, "spectrumGraphInit measure mode= "+mMeasureMode);
        // mMeasureMode is still 0 when onCreate calls this, so the bar starts hidden;
        // RefreshSpectrumGraph later applies the parsed mode.
        switch (mMeasureMode){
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
    }
    /**
     * Applies the theme to the layout background and the chart renderer; needs mService from
     * spectrumGraphInit.
     */
    private void SetSpectrumGraphTheme()
    {
        if(mSpectrumGraphTheme == 0) mMainCurveLayout.setBackgroundColor(Color.BLACK);
        else mMainCurveLayout.setBackgroundColor(Color.WHITE);
        mService.set_theme(mSpectrumGraphTheme);
    }

    /**
     * Pushes the current fields to the chart: mode, y axis from reference level and scale, span,
     * channel bandwidth and bar, and limit line. It resets min/max, redraws, clears the x axis and
     * sets the bar's visibility and tint for the mode.
     */
    private void RefreshSpectrumGraph() {

        // Always passes the default tracking position 250 here, unlike changeMainView.
        mService.setmMeasureMode(mMeasureMode, 250, isFullSpec);

        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        mService.setSpan(Float.parseFloat(mSpan));
        if (mMeasureMode != 0){
            // Bandwidth and bar apply only in modes 1 and 2.
            mService.setChbw((float)mMeasureBW);
            setChpBarWidth();
        }

        mService.setIsLimitLine(isPowerLimit_line_current);
        mService.setLimitline(mPowerLimit_current);
        Log.d(TAG, "mService is = "+isPowerLimit_line_current+" / Limit = "+mPowerLimit_current);

        mService.setminmax_reset();

        mService.refreshChart(true);

        mService.clearXAxis();

        Log.d(TAG, "RefreshSpectrumGraph measure mode= "+mMeasureMode);
        switch (mMeasureMode){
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
        Log.d(TAG,"mService mPoor = "+mPoor +" / mExcellent = "+mExcellent);
        Log.d(TAG, "mService mMeasureMode = " + mMeasureMode+ "/ mMeasureBW = " + mMeasureBW +" / Limit = "+mPowerLimit_current);
    }
    /**
     * Bar width = chart width × bandwidth/span; chart width is 501 px in map view or screen-based
     * in spectrum view. For example 5 MHz over 10 MHz in map view gives (int)(501 × 0.5) = 250 px.
     */
    public void setChpBarWidth() {

        if(mMeasureMode != 0){
            int chpwidth ;
            if(mMainViewType == 1){
                chpwidth = 501;
            }
            else{
                chpwidth = getChpBarWidthbyDimension();
            }
            float value = (float) mMeasureBW / Float.parseFloat(mSpan);
            Log.d(TAG,"setChpBarWidth mMeasureBW = "+mMeasureBW+ " / mSpan = "+mSpan);
            int chpbar_width = (int) ( chpwidth * value);
            Log.d(TAG,"setChpBarWidth chpbar_width = "+chpbar_width + " value = "+value);

            RelativeLayout.LayoutParams params_chpbar = new RelativeLayout.LayoutParams(
                    chpbar_width, RelativeLayout.LayoutParams.MATCH_PARENT);
            params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            if (m_nTrackingPos != 250) {
                params_chpbar.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                params_chpbar.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
                // Off-centre bars start at chart width × pos/500 minus half the bar: pos 300,
                // width 501, bar 250 gives 300.6 − 125 = 175.6, stored as 175.
                double nVal = (double) m_nTrackingPos / (double) 500;
                double nPos = ( chpwidth * nVal ) - ( ((double) chpbar_width / 2.0) );
                Log.d(TAG,"SPC_chpbar_tracking pos = "+m_nTrackingPos+" / "+chpbar_width);
                Log.d(TAG,"SPC_chpbar_tracking pos(calc) = "+nPos+" / "+chpwidth);

                params_chpbar.setMarginStart((int) nPos);
            } else {
                params_chpbar.removeRule(RelativeLayout.ALIGN_LEFT);
                params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            rl_chp_bar.setLayoutParams(params_chpbar);
        }
    }

    /**
     * Stores the display size in screen_width and screen_height.
     */
    private void getScreenDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;
        Log.d(TAG, "resolution width = " + screen_width + " / height = "+screen_height);
    }

    /**
     * Full-spectrum chart width is the screen width less a fixed margin: 148 px, or 150 px on a
     * 2560 px screen, so a 2048 px screen gives 1900.
     */
    private int getChpBarWidthbyDimension(){
        int nRetWidth;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        nRetWidth = screen_width;
        if(screen_width == 2048) {
            nRetWidth = (screen_width - 148);
        }
        else if(screen_width == 2560) {
            nRetWidth = (screen_width - 150);
        }
        else {
            nRetWidth = (screen_width - 148);
        }

        Log.d(TAG, "getChpBarWidthbyDimension nRetWidth = " + nRetWidth);

        return nRetWidth;
    }

    /**
     * Shows the chart for the marker at position index in the current list. An index equal to the
     * list size is pulled back to the last marker, and snippet field 4 then picks the chart entry.
     */
    private void setHistoryPosition(int index) {
        String[] info;
        Log.v(TAG, "refresh filter index = "+index+ " / mTraceArray_Failed.size() = "+mTraceArray_Failed.size()+" / marker = "+mMarkerArray_Failed.size());
        if(m_bFilterAllowed){
            if(mMarkerArray_Failed.size() == index) {
                index = mMarkerArray_Failed.size() - 1;
                Log.v(TAG, "refresh filter(allowed) = " +index);
            }
            info = mMarkerArray_Failed.get(index).getSnippet().split(",");
        }
        else{
            if(mMarkerArray.size() == index) {
                index = mMarkerArray.size() - 1;
                Log.v(TAG, "refresh filter(normal) = " +index);
            }
            info = mMarkerArray.get(index).getSnippet().split(",");
        }
        Log.v(TAG, "refresh filter index = "+index+ " / "+info[4]);
        int spectroSize;
        int spectroIndex;
        int chartIndex;
        spectroSize = mTraceArray_forClearance.size();
        // Same clamp as the callback: if field 4 reaches the list size, the last entry is used.
        spectroIndex = spectroSize - Integer.parseInt(info[4]);
        chartIndex = Integer.parseInt(info[4]);
        if(spectroIndex<=0)
            chartIndex = (spectroSize - 1);

        Log.v(TAG,"refresh filter spectroIndex = "+spectroIndex +"  / chartIndex = "+chartIndex);
        try{
            mService.updateChart_forClerance(mTraceArray_forClearance.get(chartIndex));

        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    // not used.
    private Bitmap getEmptySpectro(){
        int[] data = null;
        int count = 0;
        spectroDataList = new ArrayList<>(spectroWCont * spectroHCont);

        for (int i = 0; i < spectroWCont * spectroHCont; i++) {
            spectroDataList.add(Color.BLACK);
        }
        data = new int[spectroDataList.size()];
        for (int i : spectroDataList) {
            if(i>=500)
                break;
            data[count++] = i;
        }

        return Bitmap.createBitmap(data, spectroWCont, spectroHCont, Bitmap.Config.ARGB_8888);
    }

    /**
     * Converts a chart x index (0–500) to a frequency label: step = span/500 and start = centre −
     * span/2. With a 1 GHz centre and 10 MHz span, x = 250 gives 995 MHz + 250 × 20 kHz = 1 GHz.
     */
    private String getFreq(int xvalue){

        String strRet;
        double range = Double.parseDouble(mSpan)/(501-1);
        double fhalf = Double.parseDouble(mSpan)/2.0;
        double startfreq = Double.parseDouble(mCenterFreq)-fhalf;
        strRet = EagleeyeUtils.convertToStringRepresentation((xvalue*range)+startfreq, true);
        return strRet;
    }

    /**
     * Level at x for trace no: source 0 reads the trace's marker value, 1 and 2 read the chart's
     * min and max arrays, and 3 or any other value gives 0.0. Errors are logged and also give 0.0.
     */
    private double getRssi(int no, int xvalue, int traceNo){
        double resdata = 0.00;
        switch(traceNo) {
            case 0:
                try {
                    resdata = mTraceArray.get(no).getMarkerT(xvalue);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
            case 1:
                try {
                    resdata = Double.parseDouble(mService.getMinData()[xvalue].toString());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
            case 2:
                try {
                    resdata = Double.parseDouble(mService.getMaxData()[xvalue].toString());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
            case 3:
                break;
        }
        return resdata;
    }
}
