/*
 * Shows a saved spectrum-clearance or hunting history file on a map, with an optional spectrum
 * chart beside it. At startup, the XML files in the save directory are listed in a navigation
 * drawer, newest first. Picking one has HistoryParser read it. The file's settings are copied into
 * string fields, and each trace gets a coloured marker on the map wrapper (mMap); in Clearing
 * mode, traces whose peak is above the limit also get a circle. Marker taps come back through the
 * rewind callback registered in onResume, which uses the index packed into each marker snippet to
 * load that trace into the chart service. The floating buttons handle zoom, snapshot, satellite
 * toggle, report creation and filtering to failed traces only.
 */
package soltetec.viavi.com.eagleeye.legacy.History;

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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.legacy.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;
import soltetec.viavi.com.eagleeye.legacy.Maps.IRewindmodeCallback;
import soltetec.viavi.com.eagleeye.legacy.Maps.ISetZoomLevelListener;
import soltetec.viavi.com.eagleeye.legacy.Maps.OsmMapView;
import soltetec.viavi.com.eagleeye.legacy.report.CreateReportActivity;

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
 * The activity owns all of its state in fields, and the two refresh methods rebuild that state
 * from one file. mTraceArray, mTraceArray_forClearance and the marker lists are kept index-aligned
 * so that a snippet index can be looked up in any of them.
 */
public class HistoryActivity_SpectrumClearance_rev extends FragmentActivity implements
        GoogleMap.OnMarkerClickListener {

    private String TAG = "HistoryActivity_SC";
    private String mRoot = "";
    private String mPath = "";
    /**
     * Parsed traces of the selected file, in file order, are kept here. Both refresh methods
     * replace this list, and the rewind callback indexes it to find the trace behind a tapped
     * marker.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    /**
     * Drawer entries are built once in onCreate from the .xml files found in the save directory.
     * The list is sorted by last-modified time, newest first, and drawer positions index straight
     * into it.
     */
    ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();

    /**
     * Holds what mMap.addMarker returned for every trace in the unfiltered view. Position i
     * matches trace i, and setHistoryPosition splits its snippets to recover the chart index.
     */
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();
    /**
     * One copy of each shown trace's data points (getTdata), in the same order as the markers
     * currently on the map. Unfiltered, it holds every trace; filtered, it holds only the failed
     * ones. It is the row source for both chart-update paths.
     */
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();

    /**
     * Failed traces from the last filtered refresh, as the same Trace objects held in mTraceArray.
     * Because they are the same objects, indexOf in the rewind callback can map a filtered index
     * back to the full list.
     */
    ArrayList<Trace> mTraceArray_Failed = new ArrayList<Trace>();
    /**
     * Markers added in filtered mode; the snippet of each carries its dense index j among failed
     * traces.
     */
    private ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<MarkerOptions>();

    /**
     * Raw measure mode from the parser. It is written into each marker snippet and also copied to
     * mMeasureMode, which drives the chart.
     */
    private int measuremode = 0;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    final Context mContext = this;
    TextView tv_title;
    TextView tv_tb_title;
    RelativeLayout rl_actionbar;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    private int nLoadCount = 0;

    private GraphicalView mView;
    private ChartService_spectrum mService;

    private String mScale		= "10";
    private String mRefLevel	= "0";

    /**
     * Connection type read from the "ConType" preference in onResume. Only the value "usb"
     * registers the USB receiver, and onPause unregisters it under the same test.
     */
    private String conType = "wifi";

    SoundEffect mSound;

    /**
     * True while the Google map shows satellite imagery; the map-type button flips this flag.
     */
    private boolean isMaptypeOn = false;

    private int mSpectrumGraphTheme = 0;

    public Typeface robo_medium;
    public Typeface robo_regular;
    public Typeface robo_bold;
    public Typeface robo_light;

    private final int MAPTYPE_GOOGLEMAP = 0;
    private final int MAPTYPE_OSM = 1;

    private String m_strLanguage;

    private int mMapType = MAPTYPE_GOOGLEMAP;

    private MapView gMapVIew = null;
    private org.osmdroid.views.MapView oMapVIew = null;

    private IMap mMap;
    private MarkerOptions mMarker;

    private int zoomCnt = 0;

    private int mMainViewType = 1;   // 0 : full spectrum / 1 : full map view

    private String mOffMapRoot = EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;

    public static int LOC_SOURCE_GOOGLEAPI = 1;
    public static int LOC_SOURCE_LOCMNG = 2;

    /**
     * The locale check in onCreate switches this to the location-manager source. Markers get an
     * explicit BitmapDescriptor icon only when the value is LOC_SOURCE_GOOGLEAPI.
     */
    public int mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;

    /**
     * True while the small overlay panel is slid off screen. changeMainView reads it to decide
     * which panel stays hidden after the main view is swapped.
     */
    private boolean isMinispectrumFolded = false;
    private ImageView iv_minispec_fold;
    private ImageView iv_minispec_refresh;
    private ImageView iv_minispec_setting;
    private ImageView iv_minispec_full;
    private ViewFlipper mapviewFlipper;

    /**
     * Passed to the chart service so it knows whether the chart currently fills the screen. It is
     * set to true when the spectrum becomes the main view.
     */
    private boolean isFullSpec = false;

    private int mMeasureMode = 0; // 0= SA / 1=CHP / 2=OCC

    private double mMeasureBW = 0;
    /**
     * Position of the channel band on a 0 to 500 scale. At 250 the band is centred; any other
     * value makes setChpBarWidth place it with a computed left margin.
     */
    private int m_nTrackingPos = 250;

    private RelativeLayout mMainCurveLayout;
    private RelativeLayout mbottomCurveLayout;
    private LinearLayout mbottomInfoLayout;
    private TextView tv_chartFrequency;
    private RelativeLayout rl_specCtr_markerinfo;
    private TextView tv_markerFrequency;
    private TextView tv_maxdata;
    private RelativeLayout rl_chp_bar_parent;
    private RelativeLayout rl_chp_bar;

    private RelativeLayout rl_spectrumhold;

    private RelativeLayout rl_his_fabmenu;

    private RelativeLayout rl_map_minispec_specview;
    private RelativeLayout rl_map_minispec_control;
    private RelativeLayout rl_map_mapview;
    private RelativeLayout rl_map_spectrumhold;

    private RelativeLayout rl_history_count;

    private TextView tv_total_count;
    private TextView tv_failed_count;
    private TextView tv_total_count_v;
    private TextView tv_failed_count_v;

    private RelativeLayout rl_spec;

    private RelativeLayout rl_history_rootview;

    private int screen_width;
    private int screen_height;

    /**
     * The thresholds are kept as strings and parsed again each time they are used, so each must
     * hold a number or an empty string. getColor_clearance skips the colour lookup when either
     * threshold is empty.
     */
    private String mPoor        = "-100";
    private String mExcellent   = "0";
    private String mLimit       = "-50";
    private String strMeasureBW     = "10";

    /**
     * Centre frequency and span in hertz, kept as decimal strings. Each refresh overwrites them
     * from every trace in turn, so the last trace's values are the ones the chart and getFreq use.
     */
    private String mCenterFreq      = "1000000000.0";
    private String mSpan            = "10000000.0";

    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    UsbManager mUsbManager ;
    /**
     * The intent is created in onResume when the connection type is usb. The receiver needs it to
     * exist before a device-attached broadcast arrives.
     */
    private static PendingIntent mPermissionIntent;

    /**
     * The chart service is given this handler. It posts Boolean over-limit flags that recolour the
     * channel band on the main thread.
     */
    private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);

    /**
     * The limit line is always drawn. Each refresh sets the limit from the file's stored limit,
     * and a trace counts as failed only when its peak is strictly greater than this value.
     */
    private boolean isPowerLimit_line_current = true;
    private int mPowerLimit_current = -50;

    private String mOperationMode = "";

    private int m_nMarkerNo = 0;
    private int m_nMarkerPos = 0;

    /**
     * Size in pixels of the mini spectrum view. The width doubles as the band base width in
     * map-main mode, and 501 columns match the 0 to 500 index range used by getFreq.
     */
    private final int spectroWCont = 501;
    private final int spectroHCont = 100;

    /**
     * Position of the file's first trace. The report button and changeMainView fall back to it
     * when no marker has been tapped.
     */
    private LatLng mFirstCoordinate = null;
    private LatLng mSelectedCoordinate = null;

    private int m_nTotalCount = 0;
    private int m_nFailedCount = 0;

    /**
     * File shown by the last unfiltered refresh. The filter button reloads this same file in
     * either mode.
     */
    private String m_strSelectedFilename = "";
    private FloatingActionButton fab6_filter;
    /**
     * Tells the rewind callback and setHistoryPosition which marker and trace lists a tapped index
     * belongs to. isFilteredResult only tracks the filter button's own toggle state.
     */
    private Boolean m_bFilterAllowed = Boolean.valueOf(false);

    private boolean isFilteredResult = false;

    /**
     * Values handed to the report screen. rpt_imagePath is filled from the map's last snapshot
     * file just before createReport runs.
     */
    private String rpt_address      = "";
    private String rpt_location     = "";
    private String rpt_imagePath    = "";
    private String rpt_remark       = "";

    private String[] strTabs = new String[]{"Hunting", "Clearing"};

    private ColorBar cb;
    FloatingActionsMenu fab_menu;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The spectrum chart is built before the map, so the chart service and its views exist
        // before the map wrapper and the button listeners that refer to them.
        super.onCreate(savedInstanceState);

        Log.d(TAG, "#onCreate");

        setContentView(R.layout.history_main_clearance);


        // Child 0 of this flipper holds the Google map fragment and child 1 the osmdroid view; the
        // map-type switch below selects one.
        mapviewFlipper = (ViewFlipper)findViewById(R.id.mapview_flipper_his);

        spectrumGraphInit();
        SetSpectrumGraphTheme();

        rl_map_mapview = (RelativeLayout)findViewById(R.id.rl_map_fragment_his);

        SharedPreferences mSPFs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The preference is stored as a string. A value that is not an integer makes parseInt
        // throw here, and only 0 (Google) and 1 (OSM) are handled by the switch.
        mMapType = Integer.parseInt(mSPFs.getString("maptype", "0"));

        Locale l = getApplicationContext().getResources().getConfiguration().locale;
        String strCountry = l.getDisplayCountry();
        String countrySimpleName = l.getCountry();
        m_strLanguage = l.getLanguage();

        Log.d(TAG, " language >> " + m_strLanguage + " / country >> " + countrySimpleName );

        // A Chinese-language locale overrides the saved preference. It forces the OSM map and the
        // location-manager source, which in turn drops the explicit marker icon in the refresh
        // methods.
        if(m_strLanguage.equals("zh")){
            mGPSLocationSource = LOC_SOURCE_LOCMNG;
            mMapType = MAPTYPE_OSM;
        }else{
            mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
        }
        Log.d(TAG, "onCreate maptype old = "  + mMapType);

        Log.d(TAG, "[is_demomode] mMapType  = "  + mMapType);

        mMap = null;

        // mMap is the single map interface used by the rest of the class, whichever map type is
        // selected here.
        switch (mMapType)
        {
            case MAPTYPE_GOOGLEMAP:
                SupportMapFragment mSupportMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.googlemap_fragment_his);
                mMap = new GoogleMapView(mContext, mSupportMapFragment);

                mapviewFlipper.setDisplayedChild(0);

                break;
            case MAPTYPE_OSM:

                // osmdroid sends this value as its HTTP user agent. It is set here, before the map
                // view is created.
                Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");
                oMapVIew = (org.osmdroid.views.MapView)findViewById(R.id.osm_fragment);

                // Offline .sqlite tile archives are attached before the map wrapper is built
                // around the view.
                loadingOSMmaps();

                mMap = new OsmMapView(oMapVIew, mContext);

                mapviewFlipper.setDisplayedChild(1);

                break;
            default:
        }


        // The zoom listener only logs. The zoom buttons read and set the level themselves.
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

        tv_tb_title = (TextView)findViewById(R.id.tb_history_title);

        // The title is drawn by a custom TextView in the action bar, and setTitle below writes to
        // that view rather than the default title.
        actionBar = getActionBar();

        tv_title = new TextView(getApplicationContext());
        RelativeLayout.LayoutParams mTitleLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_title.setLayoutParams(mTitleLayout);
        tv_title.setText(R.string.history);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTypeface(robo_medium);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(tv_title);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        rl_history_count = (RelativeLayout)findViewById(R.id.rl_history_count);
        tv_total_count = (TextView)findViewById(R.id.tv_his_sc_total);
        tv_failed_count = (TextView)findViewById(R.id.tv_his_sc_failed);
        tv_total_count_v = (TextView)findViewById(R.id.tv_his_sc_total_v);
        tv_failed_count_v = (TextView)findViewById(R.id.tv_his_sc_failed_v);

        tv_total_count.setTypeface(robo_regular);
        tv_failed_count.setTypeface(robo_regular);
        tv_total_count_v.setTypeface(robo_bold);
        tv_failed_count_v.setTypeface(robo_bold);


        // Total and failed counts stay hidden until a Clearing file is loaded.
        rl_history_count.setVisibility(View.GONE);

        // The instance created here is immediately replaced by the ColorBar from the layout. The
        // layout view's getColorCode is what turns a level into a marker colour.
        cb = new ColorBar(this);
        cb = (ColorBar)findViewById(R.id.ColorBarHistory);
        cb.setVisibility(View.GONE);

        mSound = new SoundEffect(mContext);

        // The alarm sound follows the "alarmsound_map" preference, which is on by default.
        mSound.setAlarmEnable(mSPFs.getBoolean("alarmsound_map", true));

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;

        // If the directory cannot be listed, listFiles returns null and the sort throws. The catch
        // below swallows that, and the drawer then shows no files.
        try
        {
            Log.d(TAG, "mRoot = "  + mRoot);
            File file = new File(mRoot);
            if (!file.exists()){
                file.mkdirs();
            }

            // LASTMODIFIED_REVERSE from Commons IO puts the most recently modified file first.
            File[] filelist2 = file.listFiles();
            Arrays.sort( filelist2, LastModifiedFileComparator.LASTMODIFIED_REVERSE );
            Log.d(TAG, "filelist2.length = "  + filelist2.length);

            File childfile;
            // Dates are shown in the device's default locale, for example a weekday, month, day,
            // year and 24-hour time.
            DateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            String filename;
            String strExt;
            String strdate;

            for(int ii=0; ii <filelist2.length; ii++)
            {
                childfile = filelist2[ii];
                filename = childfile.getName();
                Log.d(TAG, "filename list = "  + filename);
                strdate = sdf.format(new Date(childfile.lastModified()));

                // Only files whose text after the last dot is exactly "xml" (case-sensitive)
                // become drawer entries. Folders and other files are skipped.
                strExt = getExtension(childfile.getName());

                if(strExt.equals("xml")){
                    FileItem flItem = new FileItem(filename, strdate);
                    mFileArray.add(flItem);
                }

            }

        }
        catch(Exception e)
        {
            e.getStackTrace();
        }

        mTitle = mDrawerTitle = getTitle();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set up the drawer's list view with items and click listener

        MyAdapter mAdapter = new MyAdapter(this, mFileArray);
        // The adapter shares mFileArray, so a drawer position is also an index into that list in
        // selectItem.
        mDrawerList.setAdapter(mAdapter);


        // Picking a file goes through DrawerItemClickListener, which resets rewind mode and then
        // calls selectItem.
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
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
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "#setTitle onDrawerOpened >> " + String.valueOf(mDrawerTitle));
                actionBar.setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        // The toggle listens to the drawer so the title swaps between mDrawerTitle and mTitle as
        // it opens and closes.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // The drawer starts open, so a file is chosen before anything appears on the map.
        mDrawerLayout.openDrawer(mDrawerList);

        rl_history_rootview = (RelativeLayout)findViewById(R.id.rl_history_rootView);

        // The fold button slides the small overlay panel in or out. Which panel is small depends
        // on mMainViewType: the spectrum when the map is main (1), the map when the spectrum is
        // main (0).
        iv_minispec_fold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Folding slides the control strip 600 px to the right over 270 ms and plays the
                // slide animation on the small panel. The panel is set to GONE only in
                // onAnimationEnd, so it stays visible while it slides.
                if(!isMinispectrumFolded){
                    isMinispectrumFolded = true;

                    int newPos = 0;

                    rl_map_minispec_control.animate().translationX(newPos).translationXBy(600).setDuration(270);

                    Animation slide_left = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance_rev.this, R.anim.slide_right);
                    slide_left.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);

                            if (mMainViewType==1){
                                rl_map_minispec_specview.setVisibility(View.GONE);
                            } else {
                                rl_map_mapview.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }
                    });


                    if (mMainViewType==1){
                        rl_map_minispec_specview.startAnimation(slide_left);
                    } else {
                        rl_map_mapview.startAnimation(slide_left);
                    }

                }else{
                    // Unfolding makes the small panel visible before starting its slide-in, and
                    // moves the control strip back by 600 px over 230 ms.
                    iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold);

                    isMinispectrumFolded = false;

                    rl_map_minispec_control.animate().translationX(0).translationXBy(-600).setDuration(230);

                    if (mMainViewType==1){
                        rl_map_minispec_specview.setVisibility(View.VISIBLE);
                        Animation slide_right = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance_rev.this, R.anim.slide_left);
                        rl_map_minispec_specview.startAnimation(slide_right);
                    } else {
                        rl_map_mapview.setVisibility(View.VISIBLE);
                        Animation slide_right = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance_rev.this, R.anim.slide_left);
                        rl_map_mapview.startAnimation(slide_right);
                    }

                }
            }
        });

        // Swaps which view fills the screen, then redraws the chart with the new layout and grid
        // settings.
        iv_minispec_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMainView();

                RefreshSpectrumGraph();

            }
        });

        fab_menu = (FloatingActionsMenu)findViewById(R.id.his_multiple_actions);

        final FloatingActionButton fab1_zoomin = (FloatingActionButton)findViewById(R.id.his_fab1_zoomin);
        final FloatingActionButton fab2_zoomout = (FloatingActionButton)findViewById(R.id.his_fab2_zoomout);
        final FloatingActionButton fab3_sc = (FloatingActionButton)findViewById(R.id.his_fab3_sc);
        final FloatingActionButton fab4_maptype = (FloatingActionButton)findViewById(R.id.his_fab4_maptype);
        final FloatingActionButton fab5_report = (FloatingActionButton)findViewById(R.id.his_fab5_report);
        fab6_filter = (FloatingActionButton)findViewById(R.id.his_fab6_filter);

        // Each zoom button animates one step, reads back the level and stores it. Zoom-out is
        // disabled below level 3 and zoom-in at 21 or above; otherwise both are enabled.
        fab1_zoomin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 : zoom in
                mMap.animateCamera(1);

                // The level is truncated to an int. For example, 15.7 becomes 15 before the
                // thresholds are checked.
                int zoomlevel = (int)mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + zoomlevel);

                mMap.setZoomLevel(zoomlevel);


                if(zoomlevel<3){
                    fab2_zoomout.setEnabled(false);
                }else if(zoomlevel>=21){
                    fab1_zoomin.setEnabled(false);
                }else{
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }
        });
        fab2_zoomout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 : zoom out
                mMap.animateCamera(2);

                int zoomlevel = (int)mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + zoomlevel);

                mMap.setZoomLevel(zoomlevel);

                // The zoom-out bounds are inclusive at 3 and exclusive at 21, one step off from
                // the zoom-in button's checks.
                if(zoomlevel<=3){
                    fab2_zoomout.setEnabled(false);
                }else if(zoomlevel>21){
                    fab1_zoomin.setEnabled(false);
                }else{
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }
        });
        // Snapshot: the root view fades to 40% opacity over 150 ms. The menu collapses and a sound
        // plays at the start of the fade, so the capture is taken with the menu collapsed; the
        // menu expands again after the snapshot.
        fab3_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation animation1 = new AlphaAnimation(1, 0.4f);
                animation1.setDuration(150);
                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        fab_menu.collapse();
                        mSound.PlaySound(0, 4);

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    // The snapshot call receives the current main-view type and fold state, so the
                    // map wrapper knows the layout of the captured screen.
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        mMap.snapshot(EagleeyeImage.captureScreen(rl_history_rootview), null, mMainViewType, isMinispectrumFolded, false, false);

                        fab_menu.expand();
                    }
                });

                rl_history_rootview.startAnimation(animation1);
            }
        });

        // Toggles between satellite and normal Google map types and swaps the button icon and
        // colours. The button is hidden for OSM maps just below.
        fab4_maptype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMaptypeOn == false){
                    isMaptypeOn = true;
                    fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_down);
                    fab4_maptype.setColorNormalResId(R.color.white_menu);
                    fab4_maptype.setColorPressedResId(R.color.white_menu_pressed);

                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }else{
                    isMaptypeOn = false;
                    fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_up);
                    fab4_maptype.setColorNormalResId(R.color.white);
                    fab4_maptype.setColorPressedResId(R.color.white_pressed);

                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }

            }
        });

        if(mMapType==MAPTYPE_GOOGLEMAP){
            fab4_maptype.setVisibility(View.VISIBLE);
        }else{
            fab4_maptype.setVisibility(View.GONE);
        }

        // Report: collapse the menu, fade the screen, then centre the camera on the first trace at
        // zoom 14. The snapshot and the background task follow one second later, and the task ends
        // by calling createReport.
        fab5_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_menu.collapse();

                // The current zoom is read for logging only; the camera is moved to a fixed zoom
                // of 14 at the end of the fade.
                float curZoom = mMap.getZoomLevel();

                Log.d(TAG, "rpt zoom = " + curZoom + "/ " + String.valueOf(mFirstCoordinate));

                AlphaAnimation animation1 = new AlphaAnimation(1, 0.4f);
                animation1.setDuration(150);
                animation1.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        if (mFirstCoordinate != null){

                            mMap.animateCameraWithZoom(mFirstCoordinate, 14);
                            mMap.setZoomLevel(14);


                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }
                });

                rl_history_rootview.startAnimation(animation1);

                Log.d(TAG, "rpt zoom = " + mMap.getZoomLevel());


                // The snapshot and the report task are posted to run one second after the fade
                // starts, so the main thread stays free for the fade and the camera move.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // snapshot_sc writes the capture that RunReport later reads back through
                        // getScreenFilename as the report image path.
                        mMap.snapshot_sc(EagleeyeImage.captureScreen(rl_history_rootview), null, mMainViewType, isMinispectrumFolded, false);

                        RunReport mRunReport = new RunReport();
                        mRunReport.execute();
                    }
                }, 1000);
            }
        });

        // Filter toggle: in Clearing mode it switches between showing only failed traces and
        // reloading every trace of the same file.
        fab6_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hunting files have no pass/fail view, so the filter button does nothing for
                // them.
                if(mOperationMode.equals("Hunting"))
                    return;

                // m_bFilterAllowed must change before the refresh, because the rewind callback and
                // setHistoryPosition use it to choose between the failed lists and the full lists.
                if (!isFilteredResult){
                    isFilteredResult = true;
                    m_bFilterAllowed = true;
                    fab6_filter.setIcon(R.drawable.btn_map_history_fileroff);
                    refreshHistory_onlyFailed(m_strSelectedFilename);

                }else{
                    isFilteredResult = false;
                    m_bFilterAllowed = false;
                    fab6_filter.setIcon(R.drawable.btn_map_history_fileron);
                    refreshHistory(m_strSelectedFilename);
                }
            }
        });

        Log.d(TAG, "sample code = poor = " + mPoor + " / excell = " + mExcellent);

        // Eleven sample colours cover -100 to 0 dB in steps of 10, so the array size of 11 matches
        // the loop. They are only logged.
        String[] sampleCode = new String[11];

        int cnt1 = 0;
        // With the default thresholds (poor -100, excellent 0), getColor_clearance uses reference
        // level 0 and scale (0 - (-100)) / 10 = 10 for each sample.
        for(int i=-100; i<=0; i+=10){
            sampleCode[cnt1++] = getColor_clearance(i);
            Log.d(TAG, "sample code = " + sampleCode[cnt1-1] + " / " + i);
        }

    }

    /**
     * Renames the search menu item. It needs mMenu to have been set, and onCreateOptionsMenu here
     * returns without storing a menu.
     */
    private void updateMenuTitles(String title) {
        mMenu.findItem(R.id.menu_search).setTitle(title);
    }

    /**
     * Returns the entries of a directory sorted by name, or null when the path is not a directory.
     * It also records the path in mPath, which getAbsolutePath builds on.
     */
    public String[] getFileList(String str_path)
    {
        File fileRoot = new File(str_path);

        Log.d(TAG, "getFileList str path = "  + str_path);

        if(!fileRoot.isDirectory())
        {
            Log.d(TAG, "fileRoot.isDirectory() == false"  );
            return null;
        }

        // mPath is updated only after the directory check passes, so a failed lookup keeps the
        // previous base path.
        mPath = str_path;

        String[] nameList = fileRoot.list();

        Arrays.sort(nameList);
        return nameList;

    }

    /**
     * Resolves a name from the last listed directory. ".." drops the last path segment; any other
     * name is appended after a slash. For example, mPath "/data/a/b" with ".." gives "/data/a",
     * and with "c.xml" gives "/data/a/b/c.xml".
     */
    public String getAbsolutePath(String name)
    {
        String absPath;

        // A mPath with no slash makes lastIndexOf return -1, and substring then throws.
        if(Objects.equals(name, "..")){
            int slashIndex = mPath.lastIndexOf("/");

            absPath = mPath.substring(0, slashIndex);
        }else{
            absPath = mPath + "/" + name;
        }

        return absPath;
    }

    protected void exitByBackKey() {
        Log.d(TAG, "#exitByBackKey >>");


        finish();
    }

    @Override
    public void finish(){
        // The result is set before super.finish(), so the calling screen receives RESULT_OK
        // together with the intent that started this one.
        setResult(RESULT_OK, getIntent());

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "#onDestroy");

    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rewind mode is switched off on both the chart and the map before selectItem switches
            // it on again for the new file.
            mService.setRewindMode(false);

            mMap.setRewindmode(false);

            selectItem(position);

        }
    }


    /**
     * Unregisters only under the same usb test that onResume used to register. Any exception, such
     * as the receiver not being registered, is logged instead of thrown.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (conType.equals("usb")){
            try {
                unregisterReceiver(mUsbReceiver);
                Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Receives USB attach and detach broadcasts while the usb connection type is active.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // On attach, permission is requested for the device using the intent built in
            // onResume. The reply comes back as an ACTION_USB_PERMISSION broadcast, which this
            // receiver filters for but does not handle.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE ATTACHED");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE DETACHED");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();

            }
        }
    };




    /**
     * Attaches each .sqlite archive in the offline map directory to the OSM view. The directory is
     * created if missing; when it cannot be listed, the method returns and the view keeps its
     * default tiles.
     */
    private void loadingOSMmaps(){


        File file = new File(mOffMapRoot);
        if (!file.exists()){
            file.mkdirs();
        }
        File[] filelist2 = file.listFiles();

        if (filelist2 == null)
            return;

        // Files are handled newest first. Each .sqlite match replaces the tile provider set by the
        // previous one, so the file handled last in the loop stays in effect.
        Arrays.sort( filelist2, LastModifiedFileComparator.LASTMODIFIED_REVERSE );

        Log.d(TAG, "mapfilelist.length = "  + filelist2.length);

        File childfile;

        String strFilename;

        for(int ii=0; ii <filelist2.length; ii++){
            childfile = filelist2[ii];
            strFilename = childfile.getName();
            // The suffix test ignores case here, but selectMapFile then compares the extension to
            // "sqlite" case-sensitively.
            if(strFilename.toLowerCase().endsWith(".sqlite") ) {
                selectMapFile(strFilename);

                oMapVIew.invalidate();
            }
        }


    }

    /**
     * Sets the OSM view's tile provider to one offline archive file. The file must exist, its
     * extension must be registered with osmdroid's ArchiveFileFactory, and it must be exactly
     * "sqlite".
     */
    public void selectMapFile(String filename){

        // The file name is appended directly to the directory constant, with no separator added
        // here.
        File mapFile = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP+filename);

        Log.d(TAG, "selected file name : "+ mapFile.getName());

        String strExt = getExtension(filename);

        if (mapFile.exists()){

            if (filename.length() == 0)
                return;
            if(ArchiveFileFactory.isFileExtensionRegistered(filename)){
                if(strExt.equals("sqlite")){
                    try {
                        final SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(mContext);

                        // The provider reads tiles only from this single archive. The tile source
                        // is taken from the first source name the archive declares, or the default
                        // source when it declares none.
                        OfflineTileProvider tileProvider = new OfflineTileProvider(simpleReceiver, new File[]{mapFile});
                        oMapVIew.setTileProvider(tileProvider);

                        String source = "";
                        IArchiveFile[] files = tileProvider.getArchives();
                        if (files.length > 0) {
                            //get the tile source property
                            Set<String> tileSources = files[0].getTileSources();
                            if (!tileSources.isEmpty()) {
                                source = tileSources.iterator().next();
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

    }

    /**
     * Starts the report screen with address, location, frequency and remark extras. Clearing files
     * also pass the snapshot image path, and their remark gives the pass/fail counts.
     */
    public void createReport(){
        Intent intent = new Intent(HistoryActivity_SpectrumClearance_rev.this,
                CreateReportActivity.class);

        intent.putExtra("address", rpt_address);
        intent.putExtra("location", rpt_location);

        // The frequency extra is the centre frequency of the last trace from the refresh,
        // converted to a display string.
        if(mMeasureMode == 2){
            intent.putExtra("frequency", EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }else{
            intent.putExtra("frequency", EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }

        Log.d(TAG, "rpt frequency = " + mCenterFreq);
        // The filename extra is always "0" here.
        intent.putExtra("filename", "0");


        if(mOperationMode.equals("Clearing")){

            intent.putExtra("image1", rpt_imagePath);

            Log.d(TAG, "rpt image path = " + rpt_imagePath);

            // For example, 12 traces with 3 above the limit give the remark "Total: 12 / Failed:
            // 3".
            rpt_remark = "Total: " + m_nTotalCount + " / " + "Failed: " +m_nFailedCount;
        }else{
            rpt_remark = "";
        }


        intent.putExtra("remark", rpt_remark);

        Log.d(TAG, "go Report FS_address = "  + rpt_address);
        Log.d(TAG, "go Report FS_location = "  + rpt_location);
        Log.d(TAG, "go Report frequency = "  + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

        // Request code 0; this class does not override onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * Returns the text after the last dot. A name with no dot is returned whole, because
     * lastIndexOf gives -1 and the substring starts at 0. A trailing dot yields null.
     */
    public static String getExtension(String filename) {
        String ext = filename.substring((filename.lastIndexOf(".") + 1), filename.length() );
        return TextUtils.isEmpty(ext) ? null : ext;
    }

    /**
     * With removeExt false, "dir/run.xml" gives "run.xml". With removeExt true, the slash is kept
     * and the extension dropped, giving "/run". A name without a dot makes the removeExt branch
     * throw.
     */
    public static String getFileName(String filename, boolean removeExt) {

        return  removeExt ? filename.substring(filename.lastIndexOf("/"), filename.lastIndexOf(".")) :
                filename.substring(filename.lastIndexOf("/") + 1)  ;
    }

    /**
     * Draws a filled, anti-aliased circle of the given colour centred in a 50 x 50 bitmap to serve
     * as a marker icon. The radius is 15 px for Google maps and 25 px for OSM, where the circle
     * fills the whole bitmap.
     */
    private Bitmap getCircleBitmap(int acolor){
        int radius = 15;

        if (mMapType == MAPTYPE_OSM){
            radius = 25;
        }

        Bitmap icon = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Bitmap imutable = icon.copy(icon.getConfig(), true);

        Canvas c = new Canvas(imutable);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(acolor);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(2);

        c.drawCircle(25, 25, radius, p);


        return imutable;
    }

    /**
     * Parses the whole file under mRoot just to report its operation mode string; the parsed
     * traces are discarded.
     */
    public String getOperationMode(String aFileName){
        String strOpmode;
        ArrayList<Trace> mPeekArray = new ArrayList<Trace>();
        HistoryParser mParser = new HistoryParser();

        mPeekArray = mParser.parsing(mRoot+"/"+aFileName);
        strOpmode = mParser.getOperationMode();

        Log.d(TAG, "Peek operation mode = " + strOpmode);

        return strOpmode;
    }

    /**
     * Rebuilds everything for one file. It clears the map and the lists, reparses the file, copies
     * its settings into the string fields, then adds one marker per trace and counts failures in
     * Clearing mode. It ends by recentring the map and updating the chart and the count labels.
     */
    public void refreshHistory(String filename){
        mMap.clear();

        if(mTraceArray.size()>0)
            mTraceArray.clear();

        if(mTraceArray_forClearance.size()>0)
            mTraceArray_forClearance.clear();

        mMarkerArray.clear();

        m_nTotalCount = 0;
        m_nFailedCount = 0;

        Log.d(TAG, "refreshHistory > pathNfilename = "  + mRoot+"/"+filename);

        // Stored so the filter button can reload the same file.
        m_strSelectedFilename = filename;

        HistoryParser mParser = new HistoryParser();

        // mRoot and the name are joined with "/". Settings are read from the parser right after
        // parsing, so the fields below describe this file.
        mTraceArray = mParser.parsing(mRoot + "/"+filename);
        mOperationMode = mParser.getOperationMode();
        measuremode = mParser.getMeasureMode();

        mMeasureMode = measuremode;

        // These strings are parsed again by RefreshSpectrumGraph, getColor and getFreq, so they
        // must hold numbers.
        mRefLevel		= String.valueOf(mParser.getRefLevel());
        mScale		= String.valueOf(mParser.getScale());

        mPoor       = String.valueOf(mParser.getPoor());
        mExcellent       = String.valueOf(mParser.getExcellent());

        int nLimit = mParser.getLimit();
        mLimit      = String.valueOf(nLimit);

        mMeasureBW = mParser.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);

        // The file's stored limit becomes the pass/fail threshold used in the loop below and by
        // the chart's limit line.
        mPowerLimit_current = nLimit;

        m_nMarkerNo         = mParser.getMarkerNo();
        m_nMarkerPos        = mParser.getMarkerPosition();

        Log.d(TAG, "refreshHistory > operation mode = " + mOperationMode);
        Log.d(TAG, "refreshHistory > mLimit " + mLimit + " / measureBw = " + mMeasureBW);

        // Only Clearing files clear the chart, show the counts and offer the filter button;
        // Hunting files hide the filter.
        if(mOperationMode.equals("Clearing")){

            mService.clearChart();

            rl_history_count.setVisibility(View.VISIBLE);

            RefreshSpectrumGraph();

            fab6_filter.setVisibility(View.VISIBLE);
        }else{
            fab6_filter.setVisibility(View.GONE);
        }


        int markerCount;

        // An empty file leaves the map cleared, the counts at 0 and the camera unchanged, since
        // the block that moves it is skipped.
        if (mTraceArray.size() != 0){
            m_nTotalCount = mTraceArray.size();

            // Builds a LatLng for each trace up front so later steps can read getLatLng.
            for (int tt=0;tt<mTraceArray.size();tt++){
                double latiNum=mTraceArray.get(tt).getLatitude();
                double longNum=mTraceArray.get(tt).getLongitude();
                mTraceArray.get(tt).setLatLng(new LatLng(latiNum,  longNum));
            }

            markerCount=mTraceArray.size();

            // Each pass overwrites mCenterFreq, mSpan and the marker fields, so after the loop
            // they hold the last trace's values.
            for (int i=0;i<markerCount;i++){
                float freq = mTraceArray.get(i).getFrequency();

                mCenterFreq  = String.valueOf(mTraceArray.get(i).getCenterFreq());

                float rssi = mTraceArray.get(i).getmMaxTraceData();

                mSpan  = String.valueOf(mTraceArray.get(i).getSpan());

                m_nMarkerNo         = mTraceArray.get(i).getMarkerNo();
                m_nMarkerPos        = mTraceArray.get(i).getMarkerPos();

                // A positive marker number puts that marker and its x position on the chart; 0
                // means the trace has no marker.
                if(m_nMarkerNo > 0){
                    mService.setActiveMarker(m_nMarkerNo);
                    mService.setActiveMarkerXvalue(m_nMarkerNo, m_nMarkerPos);
                }
                DecimalFormat df = new DecimalFormat("###,###,###,###");
                String formatted = df.format(freq);

                String strAlphaColor;
                // Clearing files colour by the poor/excellent thresholds, Hunting files by the
                // reference level and scale.
                if(mOperationMode.equals("Clearing")){
                    strAlphaColor = getColor_clearance(rssi);
                }else{
                    strAlphaColor = getColor(rssi);
                }

                int feedColor = Color.parseColor(strAlphaColor);

                Bitmap iconMarker = getCircleBitmap(feedColor);

                Log.d(TAG,"history color rssi = "+ rssi + " / alphacolor = " + strAlphaColor);

                // The title is the peak rounded to two decimals, so -42.347 becomes -42.35. The
                // snippet is eight comma-separated fields: index, measure mode, frequency as a
                // whole number, timestamp, index again, trace, marker number, marker position.
                // Field 4 is the chart index read back on taps.
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title(String.valueOf(Math.round(rssi*100.0)/100.0))
                        .snippet(
                                i       + "," +
                                        measuremode  + "," +
                                        (long)freq + "," +
                                        mTraceArray.get(i).getTimestamp()  + "," +
                                        i + "," +
                                        mTraceArray.get(i).getTrace()+ "," +
                                        m_nMarkerNo + "," +
                                        m_nMarkerPos )
                        .flat(true)
                        .anchor(0.5f, 0.5f)		;



                // With the location-manager source, no BitmapDescriptor is set here; the bitmap
                // goes to the map wrapper only through addMarker's second argument.
                if(mGPSLocationSource == LOC_SOURCE_GOOGLEAPI)
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconMarker));


                Trace clearanceTrace = new Trace();
                clearanceTrace = mTraceArray.get(i);

                int nDataSize = mTraceArray.get(i).getTdata().size();

                // A copy of the trace's data, added at the same position as the marker, so chart
                // index i reaches this trace's points.
                ArrayList<String> aTdata = new ArrayList<String>(mTraceArray.get(i).getTdata());

                mTraceArray_forClearance.add(aTdata);


                // addMarker returns MarkerOptions, whose snippets setHistoryPosition reads back.
                mMarker = mMap.addMarker(markerOptions, iconMarker);
                mMarkerArray.add(mMarker);

                LatLng markerloc = mTraceArray.get(i).getLatLng();

                int nRadius = 10;

                // A trace fails when its peak is strictly above the limit. With limit -50, a peak
                // of -42.3 fails and draws a 10 m circle with a fixed translucent stroke, but
                // exactly -50 passes.
                if (isPowerLimit_line_current)
                {
                    if(rssi > mPowerLimit_current){

                        mMap.addCircle(new CircleOptions()
                                .center(markerloc)
                                .radius(nRadius)
                                .fillColor(Color.parseColor(strAlphaColor))
                                .strokeColor(Color.parseColor(strAlphaColor))
                                .strokeWidth(7)
                                .strokeColor(Color.parseColor("#80bf1e06"))).zIndex(4);

                        m_nFailedCount++;
                    }
                }

            }

            tv_chartFrequency.setText("Center Freq: "+ EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

            // The camera centres on the first trace at zoom 16.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);

            mFirstCoordinate = mTraceArray.get(0).getLatLng();

            // The mini spectrum controls and counts are shown only for Clearing files.
            if(mOperationMode.equals("Clearing")){
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);

                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);

                rl_history_count.setVisibility(View.VISIBLE);
            }else{
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);

                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);

                rl_history_count.setVisibility(View.GONE);
            }


        }

        // The chart is redrawn a second time here so it uses the span and centre frequency of the
        // last trace rather than the parser's values.
        if(mOperationMode.equals("Clearing")){

            Log.d(TAG, "refreshHistory > mSpan " + mSpan + " / measureBw = " + mMeasureBW);

            RefreshSpectrumGraph();


            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));

        }


    }

    /**
     * Same rebuild as refreshHistory, but only failed traces get markers. Markers are numbered
     * with a dense index j, so the snippet index selects from mTraceArray_Failed,
     * mMarkerArray_Failed and mTraceArray_forClearance, which here hold failed rows only. It does
     * not update m_strSelectedFilename.
     */
    public void refreshHistory_onlyFailed(String filename){
        mMap.clear();

        if(mTraceArray.size()>0)
            mTraceArray.clear();

        if(mTraceArray_forClearance.size()>0)
            mTraceArray_forClearance.clear();

        mMarkerArray.clear();
        // The failed lists are cleared on every call, so toggling the filter repeatedly never
        // stacks duplicates.
        mTraceArray_Failed.clear();
        mMarkerArray_Failed.clear();

        m_nTotalCount = 0;
        m_nFailedCount = 0;

        Log.d(TAG, "refresh filter > pathNfilename = "  + mRoot+"/"+ filename);

        HistoryParser mParser = new HistoryParser();

        mTraceArray = mParser.parsing(mRoot + "/"+filename);
        mOperationMode = mParser.getOperationMode();
        measuremode = mParser.getMeasureMode();

        mMeasureMode = measuremode;

        mRefLevel		= String.valueOf(mParser.getRefLevel());
        mScale		= String.valueOf(mParser.getScale());

        mPoor       = String.valueOf(mParser.getPoor());
        mExcellent       = String.valueOf(mParser.getExcellent());

        int nLimit = mParser.getLimit();
        mLimit      = String.valueOf(nLimit);

        mMeasureBW = mParser.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);

        mPowerLimit_current = nLimit;

        m_nMarkerNo         = mParser.getMarkerNo();
        m_nMarkerPos        = mParser.getMarkerPosition();

        Log.d(TAG, "refreshHistory > operation mode = " + mOperationMode);
        Log.d(TAG, "refreshHistory > mLimit " + mLimit + " / measureBw = " + mMeasureBW);

        if(mOperationMode.equals("Clearing")){
            mService.clearChart();
        }

        int markerCount;

        if (mTraceArray.size() != 0){
            // The total still counts every trace in the file, while the failed count counts only
            // the markers drawn.
            m_nTotalCount = mTraceArray.size();

            for (int tt=0;tt<mTraceArray.size();tt++){
                double latiNum=mTraceArray.get(tt).getLatitude();
                double longNum=mTraceArray.get(tt).getLongitude();
                mTraceArray.get(tt).setLatLng(new LatLng(latiNum,  longNum));
            }

            markerCount=mTraceArray.size();

            // index among the failed markers only
            int j = 0;
            for (int i=0;i<markerCount;i++){
                float freq = mTraceArray.get(i).getFrequency();
                mCenterFreq  = String.valueOf(mTraceArray.get(i).getCenterFreq());

                float rssi = mTraceArray.get(i).getmMaxTraceData();

                mSpan  = String.valueOf(mTraceArray.get(i).getSpan());

                DecimalFormat df = new DecimalFormat("###,###,###,###");
                String formatted = df.format(freq);

                String strAlphaColor = getColor_clearance(rssi);

                int feedColor = Color.parseColor(strAlphaColor);
                Bitmap iconMarker = getCircleBitmap(feedColor);

                Log.d(TAG,"history color rssi = "+ rssi + " / alphacolor = " + strAlphaColor);

                int nRadius = 10;

                if (isPowerLimit_line_current)
                {
                    // Only traces above the limit pass this test. For example, with limit -50 and
                    // peaks -60, -45, -30, the last two become failed markers with j 0 and 1.
                    if(rssi > mPowerLimit_current){
                        mTraceArray_Failed.add(mTraceArray.get(i));

                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(mTraceArray.get(i).getLatLng())
                                .title(String.valueOf(Math.round(rssi*100.0)/100.0))
                                .snippet(
                                        j       + "," +
                                                measuremode  + "," +
                                                (long)freq + "," +
                                                mTraceArray.get(i).getTimestamp()  + "," +
                                                j + "," +
                                                mTraceArray.get(i).getTrace()+ "," +
                                                m_nMarkerNo + "," +
                                                m_nMarkerPos )
                                .flat(true)
                                .anchor(0.5f, 0.5f)		;



                        Log.d(TAG, " >> refresh failed : "  + markerOptions.getTitle() + " / " + markerOptions.getPosition() + " / " + j);

                        if(mGPSLocationSource == LOC_SOURCE_GOOGLEAPI)
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconMarker));


                        Trace clearanceTrace = new Trace();
                        clearanceTrace = mTraceArray.get(i);

                        int nDataSize = mTraceArray.get(i).getTdata().size();

                        ArrayList<String> aTdata = new ArrayList<String>(mTraceArray.get(i).getTdata());

                        // Chart data is added only for failed traces, so row j lines up with
                        // mTraceArray_Failed index j.
                        mTraceArray_forClearance.add(aTdata);


                        mMarker = mMap.addMarker(markerOptions, iconMarker);
                        mMarkerArray_Failed.add(mMarker);

                        LatLng markerloc1 = mTraceArray.get(i).getLatLng();


                        if(rssi > mPowerLimit_current){

                            mMap.addCircle(new CircleOptions()
                                    .center(markerloc1)
                                    .radius(nRadius)
                                    .fillColor(Color.parseColor(strAlphaColor))
                                    .strokeColor(Color.parseColor(strAlphaColor))
                                    .strokeWidth(7)
                                    .strokeColor(Color.parseColor("#80bf1e06"))).zIndex(4);

                            m_nFailedCount++;
                        }

                        // j advances only after a failed trace is added, keeping the snippet,
                        // marker-list and chart-row positions equal.
                        j++;
                    }
                }

            }

            Log.d(TAG, "refresh filter mTrace = "  + mTraceArray.size() + " / failed = " + mTraceArray_Failed.size());

            // The camera still centres on the first trace of the whole file, whether or not it
            // failed.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);

            mFirstCoordinate = mTraceArray.get(0).getLatLng();

            if(mOperationMode.equals("Clearing")){
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);

                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);

            }else{
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);

                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);

            }
        }

        if(mOperationMode.equals("Clearing")){

            Log.d(TAG, "refreshHistory > mSpan " + mSpan + " / measureBw = " + mMeasureBW);

            RefreshSpectrumGraph();


            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));

        }


    }

    /**
     * Handles a drawer pick. It turns rewind mode on, clears the filter flag, marks the row
     * checked, shows the file name as the title, loads the file unfiltered and closes the drawer.
     */
    private void selectItem(int position) {
        Log.d(TAG, "#selectItem po >> " + position);

        // OSM info windows stay open across map clears, so they are closed before the new file is
        // drawn.
        if(mMapType == MAPTYPE_OSM){
            mMap.closeAllInfoWindow();
        }

        mService.setRewindMode(true);
        mMap.setRewindmode(true);

        // A new file always opens unfiltered, so taps must index the full marker list.
        m_bFilterAllowed = false;

        mDrawerList.setItemChecked(position, true);
        setTitle(mFileArray.get(position).getName());

        mPowerLimit_current = -50;

        refreshHistory(mFileArray.get(position).getName());

        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Hunting colour: ColorBar maps the level using the file's reference level and scale. The
     * alpha digits are then replaced with "F0". For example, an ARGB value whose hex is FF00FF00
     * becomes "#F000FF00".
     */
    private String getColor(float rssi)
    {
        int feedColor;

        feedColor = cb.getColorCode(rssi, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));

        // toHexString gives the eight-digit ARGB form for an opaque colour; characters 2 to 7 are
        // the RGB part.
        String alphaColor = "#F0" + Integer.toHexString(feedColor).toUpperCase().substring(2,8);

        return alphaColor;
    }

    /**
     * Clearing colour: the range from poor to excellent is split into ten steps, with excellent as
     * the reference level. Poor -100 and excellent 0 give a scale of 10 dB. The result is made
     * fully opaque with "#FF".
     */
    private String getColor_clearance(float rssi)
    {
        int feedColor = 0;

        // When either threshold is empty, no colour lookup is made and feedColor stays 0.
        if(!mPoor.equals("") && !mExcellent.equals("")){
            double div =(Double.parseDouble(mExcellent) - Double.parseDouble(mPoor)) / 10;

            float refLevel = Float.parseFloat(mExcellent);
            float scale = (float)div;

            feedColor = cb.getColorCode(rssi, refLevel, scale);
        }
        String alphaColor = "#FF" + Integer.toHexString(feedColor).toUpperCase().substring(2,8);

        return alphaColor;
    }

    /**
     * Overrides the activity title so the text goes to the custom action-bar TextView, and keeps
     * it in mTitle for when the drawer closes.
     */
    @Override
    public void setTitle(CharSequence title) {
        Log.d(TAG, "#setTitle title >> " + title);
        mTitle = title;

        tv_title.setText(mTitle);
    }

    /**
     * Counts clicks only on markers that already carry an Integer tag; markers without a tag are
     * left alone.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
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

        // Return false to indicate that we have not consumed the event.
        return false;
    }

    /**
     * On finger-up in certain screen regions, given in raw pixels, the chart is cleared, the
     * marker label is hidden and the chart is redrawn. The event is always passed on afterwards,
     * so the views still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int nTouchAction = ev.getAction();

        switch(nTouchAction){
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                Log.d(TAG, "touch xy x= " + ev.getX() + " /y= " + ev.getY());

                // Left of x = 1875, two separate tests run and both can fire. A tap at (1700, 100)
                // refreshes twice, while one at (500, 100) refreshes once.
                if (ev.getX() < 1875) {
                    if (!(ev.getY() > 275 && ev.getY() < 650) && !(ev.getY() > 1250)) {
                        Log.d(TAG, "touch xy #1 x= " + ev.getX() + " /y= " + ev.getY());

                        mService.clearChart();

                        rl_specCtr_markerinfo.setVisibility(View.GONE);

                        RefreshSpectrumGraph();
                    }

                    // The second test covers x above 1580, except for the band between y = 1280
                    // and 1450.
                    if (ev.getX() > 1580 && !(ev.getY() > 1280 && ev.getY() < 1450)) {
                        Log.d(TAG, "touch xy #2 x= " + ev.getX() + " /y= " + ev.getY());

                        mService.clearChart();

                        rl_specCtr_markerinfo.setVisibility(View.GONE);

                        RefreshSpectrumGraph();
                    }
                }else {
                    // Right of x = 1875, a tap refreshes unless y is between 275 and 600 or below
                    // 1280.
                    if (!(ev.getY() > 275 && ev.getY() < 600) && !(ev.getY() > 1280)) {
                        Log.d(TAG, "touch xy #3 x= " + ev.getX() + " /y= " + ev.getY());

                        mService.clearChart();

                        rl_specCtr_markerinfo.setVisibility(View.GONE);


                        RefreshSpectrumGraph();
                    }
                }

                break;

        }

        // Calling super after the checks lets map, chart and button touches work as usual.
        boolean result = super.dispatchTouchEvent(ev);

        return result;
    }



    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");

        SharedPreferences mSPFs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        conType = mSPFs.getString("ConType", "wifi");

        // The USB receiver and its permission intent exist only for the usb connection type. The
        // intent is FLAG_IMMUTABLE, since nothing needs to fill it in.
        if (conType.equals("usb")) {
            mUsbManager = (UsbManager)getSystemService(Context.USB_SERVICE);

            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG,"**# [USB Receiver] registerReceiver.");
        }

        // Redraws the chart with the current file's settings each time the screen returns; the
        // channel band is resized for modes other than 0.
        RefreshSpectrumGraph();

        if(mMeasureMode != 0){
            setChpBarWidth();

        }

        // The callback is set on every resume. onRewindMarkerClick receives the tapped marker's
        // split snippet, and onRewindMarkerClick_index receives a marker index.
        mMap.onRewindmodeCallback(new IRewindmodeCallback() {
            @Override
            public void onRewindMarkerClick(String[] strArr) {

                int index = 0;

                int specroIndex;
                int chartIndex;

                // Field 4 of the snippet is the chart index. It is checked against the full trace
                // list, or against the failed list when the filter is on.
                if(!m_bFilterAllowed){
                    {
                        index = mTraceArray.size();
                        specroIndex = index - Integer.parseInt(strArr[4]);
                        chartIndex = Integer.parseInt(strArr[4]);

                        // An index at or past the end is clamped to the last row. For example,
                        // with 5 traces and field 4 equal to 5, specroIndex is 0 and chartIndex
                        // becomes 4.
                        if(specroIndex<=0){
                            chartIndex = index-1;
                        }

                        Log.d(TAG, "refresh filter index(normal) = " + Integer.parseInt(strArr[4]));
                    }
                }else{
                    Log.d(TAG, "refresh filter index(filtered) = " + Integer.parseInt(strArr[4]));
                    {
                        index = mTraceArray_Failed.size();
                        specroIndex = index - Integer.parseInt(strArr[4]);
                        chartIndex = Integer.parseInt(strArr[4]);

                        if(specroIndex<=0){
                            chartIndex = index-1;
                        }
                    }
                }


                Log.d(TAG, "refresh filter size = " + index + " specindex = " + specroIndex + "  / chartIndex = " + chartIndex);

                // Bad indexes or non-numeric fields throw inside this block and are only logged,
                // leaving the chart as it was.
                try{

                    // In filtered mode chartIndex counts failed rows only; traceIndex is the row in
                    // mTraceArray.
                    int traceIndex = m_bFilterAllowed ? mTraceArray.indexOf(mTraceArray_Failed.get(chartIndex)) : chartIndex;

                    // The marker label is shown only when the spectrum is the main view and the
                    // trace has a marker.
                    if (mMainViewType==0)
                    {
                        if(mTraceArray.get(traceIndex).getMarkerNo() > 0){
                            rl_specCtr_markerinfo.setVisibility(View.VISIBLE);
                        }

                    }

                    Log.d(TAG, "refresh markerno = " + mTraceArray.get(traceIndex).getMarkerNo() + " / markerpos = " + mTraceArray.get(traceIndex).getMarkerPos());
                    // The chart row comes from chartIndex, because mTraceArray_forClearance
                    // follows the displayed markers. Marker number and position come from the full
                    // trace at traceIndex.
                    mService.updateChart_forCleranceMode( mTraceArray_forClearance.get(chartIndex), mTraceArray.get(traceIndex).getMarkerNo(),
                            mTraceArray.get(traceIndex).getMarkerPos());

                    m_nMarkerNo         = mTraceArray.get(traceIndex).getMarkerNo();
                    m_nMarkerPos        = mTraceArray.get(traceIndex).getMarkerPos();

                    float mMaxT 		=  (float) mTraceArray.get(traceIndex).getMaxT();

                    DecimalFormat df = new DecimalFormat("#.##");

                    // Shows the marker's frequency, derived from its 0 to 500 position, and the
                    // trace's stored level at that point to two decimals.
                    tv_markerFrequency.setText("M : " + getFreq(m_nMarkerPos) + " / "  + df.format(getRssi(traceIndex, m_nMarkerPos, 0)) + " dBm");

                    // Kept so changeMainView can recentre the map on the last tapped trace.
                    mSelectedCoordinate = mTraceArray.get(traceIndex).getLatLng();

                    Log.d(TAG, "selected location = " + mSelectedCoordinate.latitude + " / " + mSelectedCoordinate.longitude);


                }catch(Exception e){
                    Log.e(TAG, e.toString());
                }

            }

            // Index-based taps go through setHistoryPosition, which reads the snippet from the
            // stored marker list itself.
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
     * syncState runs after onCreate so the toggle icon matches the drawer opened there.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the drawer toggle state once onCreate() has finished
        mDrawerToggle.syncState();
    }

    /**
     * Back closes an open drawer first; only a second press finishes with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "#onBackPressed >>");

        if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
            exitByBackKey();
        } else {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * No menu is inflated, so the action bar holds only the custom title and the home button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Home behaves like back: it closes the drawer if open, otherwise finishes.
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
            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the activity through a WeakReference, so queued band messages do not keep a finished
     * activity alive. Messages that arrive after it is gone are dropped.
     */
    static class ChpBandHandler extends Handler {
        private final WeakReference<HistoryActivity_SpectrumClearance_rev> mActivity;

        ChpBandHandler(HistoryActivity_SpectrumClearance_rev activity) {
            mActivity = new WeakReference<HistoryActivity_SpectrumClearance_rev>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryActivity_SpectrumClearance_rev activity = mActivity.get();
            if (activity != null) {
                activity.chpband_handleMessage(msg);
            }
        }
    }

    /**
     * msg.obj must be a non-null Boolean. true tints the channel band with the over-limit colour,
     * false with the in-limit colour.
     */
    private void chpband_handleMessage(Message msg) {

        boolean isOverLimit = (Boolean) msg.obj;

        if(isOverLimit){
            rl_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));
        }else{
            rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
        }

    }

    /**
     * Builds the chart service with the band handler, adds its GraphicalView to the graph layout,
     * and finds the overlay panels. The overlays stay hidden until a Clearing file is loaded.
     */
    private void spectrumGraphInit(){

        mMainCurveLayout = (RelativeLayout)findViewById(R.id.graph);

        mbottomInfoLayout = (LinearLayout) findViewById(R.id.rl_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);
        mbottomCurveLayout = (RelativeLayout) findViewById(R.id.rLayout_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);
        tv_chartFrequency = (TextView)findViewById(R.id.tv_chart_frequency);
        tv_chartFrequency.setTypeface(robo_light);
        tv_chartFrequency.setVisibility(View.VISIBLE);

        rl_specCtr_markerinfo = (RelativeLayout)findViewById(R.id.rl_specCtr_markerinfo_m1);
        tv_markerFrequency = (TextView)findViewById(R.id.tv_specCtl_m1);
        tv_markerFrequency.setTypeface(robo_light);
        rl_specCtr_markerinfo.setVisibility(View.GONE);

        rl_chp_bar_parent = (RelativeLayout) findViewById(R.id.rl_chp_bar_parent);
        rl_chp_bar = (RelativeLayout) findViewById(R.id.rl_chp_bar);

        // The chart service is created here once and kept for the life of the activity; every
        // later refresh reuses it.
        mService = new ChartService_spectrum(this, chpbandHandler);
        mService.setXYMultipleSeriesDataset();
        // The renderer starts with a limit of -50 until a file's own limit is applied by
        // RefreshSpectrumGraph.
        mService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, -50); // powerlimit

        mView = mService.getGraphicalView();

        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));


        iv_minispec_fold = (ImageView)findViewById(R.id.iv_his_map_minispec_fold);
        iv_minispec_full = (ImageView)findViewById(R.id.iv_his_map_minispec_fullscreen);

        rl_his_fabmenu = (RelativeLayout)findViewById(R.id.rl_his_fabmenu);

        rl_map_minispec_specview = (RelativeLayout)findViewById(R.id.rl_his_map_minispec_specview);
        rl_map_minispec_control = (RelativeLayout)findViewById(R.id.rl_his_map_minispec_control);

        rl_spectrumhold = (RelativeLayout) mMainCurveLayout.findViewById(R.id.rl_spectrumhold);

        iv_minispec_fold.setVisibility(View.GONE);
        iv_minispec_full.setVisibility(View.GONE);

        rl_map_minispec_specview.setVisibility(View.GONE);
        rl_map_minispec_control.setVisibility(View.GONE);

        Log.d(TAG, "spectrumGraphInit measure mode= " + mMeasureMode);

        // Mode 0 hides the channel band. Modes 1 and 2 show it with different tints. At this point
        // mMeasureMode is still 0, since no file has been parsed.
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
     * Theme 0 gives a black chart background, any other value white. The chart service gets the
     * same theme.
     */
    private void SetSpectrumGraphTheme(){
        if(mSpectrumGraphTheme == 0){
            mMainCurveLayout.setBackgroundColor(Color.BLACK);
        }else{
            mMainCurveLayout.setBackgroundColor(Color.WHITE);
        }

        mService.set_theme(mSpectrumGraphTheme);
    }

    /**
     * Pushes the current file's settings into the chart service: measure mode, Y axis from
     * reference level and scale, span, channel bandwidth and the limit line. It then resets
     * min/max and redraws. Each string field must parse as a number.
     */
    private void RefreshSpectrumGraph(){

        // 250 is the centred tracking position on the 0 to 500 scale.
        mService.setmMeasureMode(mMeasureMode, 250, isFullSpec);
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        mService.setSpan(Float.parseFloat(mSpan));

        // Channel bandwidth and band width apply only to modes other than 0.
        if(mMeasureMode != 0){
            mService.setChbw((float)mMeasureBW);

            setChpBarWidth();
        }

        mService.setIsLimitLine(isPowerLimit_line_current);
        mService.setLimitline(mPowerLimit_current);

        Log.d(TAG, "mService is = " + isPowerLimit_line_current + " / Limit = " + mPowerLimit_current);

        // Min/max are reset before refreshChart, so the redraw does not show stale extremes from
        // the previous file.
        mService.setminmax_reset();
        mService.refreshChart(true);
        mService.clearXAxis();

        Log.d(TAG, "RefreshSpectrumGraph measure mode= " + mMeasureMode);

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

        Log.d(TAG,"mService mRefLevel = "    + mRefLevel + "/ mScale = " + mScale + "/ mSpan = " + mSpan );
        Log.d(TAG,"mService mPoor = "    + mPoor + " / mExcellent = "  + mExcellent  );
        Log.d(TAG,"mService mMeasureMode = "    + mMeasureMode  + "/ mMeasureBW = "  + mMeasureBW + " / Limit = " + mPowerLimit_current);

    }

    /**
     * Sizes the channel band as the bandwidth's share of the span, applied to the chart width. For
     * example, bandwidth 2,000,000 over span 10,000,000 gives 0.2, and 0.2 × 501 gives a 100 px
     * band in map-main view.
     */
    public void setChpBarWidth(){
        int base_width;
        int chpbar_width;

        if(mMeasureMode != 0){
            // In map-main view, the chart is the 501 px mini panel; otherwise the width comes from
            // the screen.
            if(mMainViewType == 1){
                base_width = spectroWCont;
            }else{
                base_width = getChpBarWidthbyDimension();
            }

            // A span of zero makes the ratio infinite or NaN before the cast to int.
            float value = (float)mMeasureBW/Float.parseFloat(mSpan);
            Log.d(TAG, "setChpBarWidth mMeasureBW = " + mMeasureBW + " / mSpan = " + mSpan);
            chpbar_width = (int)(base_width * value);

            Log.d(TAG, "setChpBarWidth chpbar_width = " + chpbar_width + " value = " + value);
            RelativeLayout.LayoutParams mChpBar = new RelativeLayout.LayoutParams( chpbar_width, RelativeLayout.LayoutParams.MATCH_PARENT);
            mChpBar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            if (m_nTrackingPos !=250){
                mChpBar.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                mChpBar.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);

                // Off-centre placement puts the band's centre at the tracking fraction of the base
                // width. Position 300 with base 501 and width 100 gives 501 × 0.6 - 50 = 250.6,
                // truncated to a 250 px margin.
                double pos = base_width * (m_nTrackingPos/500.0) - (chpbar_width/2.0);

                Log.d(TAG,"SPC_chpbar_tracking pos = " + m_nTrackingPos + " / "+chpbar_width );

                Log.d(TAG,"SPC_chpbar_tracking pos(calc)"+" = " + pos + " / "+ base_width );

                mChpBar.setMarginStart((int)pos);

            }else{
                mChpBar.removeRule(RelativeLayout.ALIGN_LEFT);
                mChpBar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            rl_chp_bar.setLayoutParams(mChpBar);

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

        Log.d(TAG, "resolution width = " + screen_width + " / height = " + screen_height);

    }

    /**
     * The full-spectrum chart width is the display width minus a fixed margin: 150 px on 2560 px
     * screens, 148 px otherwise. For example, 2048 gives 1900.
     */
    private int getChpBarWidthbyDimension(){
        int nRetWidth;
        // get hardware screen resolution by Point

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screen_width = size.x;

        if(screen_width == 2048)
            nRetWidth = size.x-148;
        else if(screen_width == 2560)
            nRetWidth = size.x-150;
        else
            nRetWidth = size.x-148;


        Log.d(TAG, "getChpBarWidthbyDimension nRetWidth = " + nRetWidth);

        return nRetWidth;
    }

    /**
     * Swaps the main view. Map-main (1) becomes spectrum-main (0), where the spectrum fills the
     * screen and the map shrinks to a 574 x 333 panel. Spectrum-main becomes map-main, with the
     * map full and the spectrum in a 598 x 345 panel. It then updates the chart settings, resizes
     * the band and recentres the map.
     */
    private void changeMainView(){
        Log.d(TAG, "changeMainView");

        // All layout params are created up front; each branch uses the set that fits its target
        // layout.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params1.leftMargin = 100;
        params1.rightMargin = 16;

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params4.leftMargin = 48;
        params4.rightMargin = 16;

        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 115);
        params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 40);
        params7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params8.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params8.topMargin = 24;
        params8.leftMargin = 96;

        RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params9.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params9.leftMargin = 52;

        RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params10.topMargin = 20 + 12;
        params10.leftMargin = 48;


        float curZoom = mMap.getZoomLevel();

        Log.d(TAG, "changeMainView curzoom = " + curZoom);


        // The case value is the view being left, and each branch sets mMainViewType to the other
        // value.
        switch (mMainViewType){
            case 0: //FULL spectrum -> Full MAP VIEW
                Log.d(TAG, "changeMainView Full Spectrum -> FULL MAP VIEW");

                fab_menu.expand();

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        598, 345);

                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params2.topMargin = 56;
                params2.rightMargin = 16;

                // The type is updated before setChpBarWidth runs at the end, which picks the
                // band's base width from it.
                mMainViewType = 1;

                rl_map_mapview.setLayoutParams(params5);
                rl_map_minispec_specview.setLayoutParams(params2);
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


                Log.d(TAG, "changeMainView size  = " + isMinispectrumFolded);
                // If folded, the small spectrum panel stays hidden and the full map shown, so the
                // fold state carries over.
                if(isMinispectrumFolded){
                    rl_map_minispec_specview.setVisibility(View.GONE);
                    rl_map_mapview.setVisibility(View.VISIBLE);
                }


                isFullSpec = false;

                // The chart is told about any tracking offset. Grid size 0 and a 40 px bottom
                // strip fit the small chart.
                if(m_nTrackingPos != 250){
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
                }else{
                    mService.setmMeasureMode(mMeasureMode, isFullSpec);
                }

                mService.setGridSize(0);

                mbottomCurveLayout.setLayoutParams(params7);
                tv_chartFrequency.setVisibility(View.VISIBLE);

                rl_specCtr_markerinfo.setVisibility(View.GONE);

                mbottomInfoLayout.setVisibility(View.GONE);
                mService.clearXAxis();

                rl_chp_bar_parent.setLayoutParams(params4);

                rl_spectrumhold.setLayoutParams(params10);
                rl_spectrumhold.bringToFront();
                rl_spectrumhold.invalidate();

                fab_menu.bringToFront();
                fab_menu.invalidate();

                break;
            // Spectrum-main uses grid size 1 and a 115 px bottom strip, and shows the marker label
            // when a marker is set.
            case 1: //Full Map view -> FULL Spectrum
                Log.d(TAG, "changeMainView Full MAP VIEW -> Full Spectrum");

                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                        574, 333);

                params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params3.topMargin = 65 + 7;
                params3.rightMargin = 28;

                // full spectrum
                params5.bottomMargin = 36 + 12;

                rl_map_minispec_specview.setLayoutParams(params5);
                rl_map_minispec_specview.setBackgroundColor(Color.BLACK);
                rl_map_mapview.setLayoutParams(params3);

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

                // When folded, the small map panel is hidden instead and the full spectrum stays
                // visible.
                if(isMinispectrumFolded){
                    rl_map_minispec_specview.setVisibility(View.VISIBLE);
                    rl_map_mapview.setVisibility(View.GONE);
                }

                isFullSpec = true;

                if(m_nTrackingPos != 250){
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
                }else{
                    mService.setmMeasureMode(mMeasureMode, isFullSpec);
                }

                mService.setGridSize(1);

                mbottomCurveLayout.setLayoutParams(params6);
                tv_chartFrequency.setVisibility(View.VISIBLE);

                if(m_nMarkerNo > 0)
                    rl_specCtr_markerinfo.setVisibility(View.VISIBLE);

                mbottomInfoLayout.setVisibility(View.GONE);
                mService.clearXAxis();

                rl_chp_bar_parent.setLayoutParams(params1);

                rl_spectrumhold.setLayoutParams(params8);
                rl_spectrumhold.bringToFront();
                rl_spectrumhold.invalidate();

                tv_markerFrequency.setLayoutParams(params9);

                fab_menu.bringToFront();
                fab_menu.invalidate();

                break;
        }

        // The base width changed with the view type, so the band is resized here.
        setChpBarWidth();

        try
        {
            Log.d(TAG, "changeMainView animateCameraWithZoom > level = " + curZoom);

            // For OSM, the recentre is posted 300 ms later and only to a tapped trace. Google maps
            // recentre at once, on the tapped trace or else the first trace.
            if (mMapType == MAPTYPE_OSM){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(mSelectedCoordinate != null)
                            mMap.animateCamera(mSelectedCoordinate);
                    }
                }, 300);
            }else{
                if(mSelectedCoordinate != null)
                    mMap.animateCamera(mSelectedCoordinate);
                else if(mFirstCoordinate != null)
                    mMap.animateCamera(mFirstCoordinate);
            }

        }
        catch(Exception ex)
        {
            ex.getStackTrace();
        }
    }

    /**
     * One drawer row: file name and formatted last-modified date.
     */
    private class FileItem
    {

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

        public String getMode()
        {return mode;}
        public void setMode(String mode)
        {this.mode = mode;}


        public FileItem(String name, String date) {
            this.name = name;
            this.date = date;
        }
    }

    /**
     * Drawer adapter that shows each file's name and date in the regular Roboto face.
     */
    private class MyAdapter extends ArrayAdapter<FileItem>{

        private final Context context;
        private final ArrayList<FileItem> itemsArrayList;

        public MyAdapter(Context context, ArrayList<FileItem> itemsArrayList) {

            super(context, R.layout.drawer_list_item, itemsArrayList);

            this.context = context;
            this.itemsArrayList = itemsArrayList;


        }

        /**
         * A new row is inflated for every position; convertView is not reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Get rowView from inflater
            View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);


            TextView tv_name = (TextView) rowView.findViewById(R.id.tv_listitem);
            TextView tv_date = (TextView) rowView.findViewById(R.id.tv_listitem2);


            // Set the text for textView
            tv_name.setText(itemsArrayList.get(position).getName());
            tv_date.setText(itemsArrayList.get(position).getDate());


            tv_name.setTypeface(robo_regular);
            tv_date.setTypeface(robo_regular);



            // return rowView
            return rowView;
        }
    }




    /**
     * Loads a trace's chart row from its marker index. The snippet comes from the filtered or full
     * marker list, depending on m_bFilterAllowed. An index equal to the list size is pulled back
     * to the last marker.
     */
    private void setHistoryPosition(int anIndex){

        String[] strArr;
        int size;
        int specIndex;
        int chartIndex;


        Log.v(TAG, "refresh filter index = " + anIndex + " / mTraceArray_Failed.size() = " + mTraceArray_Failed.size() + " / marker = " + mMarkerArray_Failed.size());

        if(m_bFilterAllowed){
            if(mMarkerArray_Failed.size() == anIndex){
                anIndex = mMarkerArray_Failed.size()-1;

                Log.v(TAG, "refresh filter(allowed) = " + anIndex);
            }

            // Field 4 of the snippet is the chart index written by the refresh methods.
            strArr =  mMarkerArray_Failed.get(anIndex).getSnippet().split(",");
        }else{
            if(mMarkerArray.size() == anIndex){
                anIndex = mMarkerArray.size()-1;

                Log.v(TAG, "refresh filter(normal) = " + anIndex);
            }

            strArr =  mMarkerArray.get(anIndex).getSnippet().split(",");
        }


        Log.v(TAG, "refresh filter index = " + anIndex + " / " + strArr[4]);

        // The index is clamped against mTraceArray_forClearance. For example, with 4 rows and
        // field 4 equal to 4, chartIndex becomes 3.
        size = mTraceArray_forClearance.size();
        specIndex = size - Integer.parseInt(strArr[4]);
        chartIndex = Integer.parseInt(strArr[4]);


        if(specIndex<=0){
            chartIndex = size-1;
        }

        Log.v(TAG, "refresh filter spectroIndex = " + specIndex + "  / chartIndex = " + chartIndex);

        try{
            // This path calls updateChart_forClerance with the data row only, without marker
            // number or position; the rewind callback uses the marker-aware update instead.
            mService.updateChart_forClerance(mTraceArray_forClearance.get(chartIndex));

        }catch(Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Builds a spectroWCont x spectroHCont bitmap (501 x 100) filled with one fixed pixel value.
     */
    private Bitmap getEmptySpectro() {

        spectroDataList = new ArrayList<Integer>(spectroWCont * spectroHCont);

        for(int ii= 0; ii< spectroWCont * spectroHCont ; ii++){
            spectroDataList.add(-16777216);
        }
        int[] spectrogramBuffer = new int[spectroDataList.size()];


        int index = 0;

        for (Integer pixelColor : spectroDataList) {
            if (pixelColor >= (spectroWCont-1)) {
                break;
            }
            spectrogramBuffer[index++] = pixelColor;
        }

        Bitmap bitmap = Bitmap.createBitmap(spectrogramBuffer, spectroWCont, spectroHCont, Bitmap.Config.ARGB_8888);

        return bitmap;
    }

    private ArrayList<Integer> spectroDataList;

    /**
     * Converts a 0 to 500 trace position to a frequency string. The span is split into 500 steps
     * starting at centre minus half the span. With centre 1,000,000,000 and span 10,000,000,
     * position 0 gives 995 MHz, 250 gives 1,000 MHz and 500 gives 1,005 MHz.
     */
    private String getFreq(int index) {
        double freqf = 0;

        double freqGap = Double.parseDouble(mSpan) / 500;
        double freqCenter = Double.parseDouble(mSpan) / 2;

        freqf = Double.parseDouble(mCenterFreq) - freqCenter + freqGap * index;

        return EagleeyeConvert.convertToStringRepresentation(freqf, true);
    }

    /**
     * Reads a level for position index. Role 0 takes the stored marker value of trace idx; roles 1
     * and 2 take the chart's min and max data at that position. Any other role, or any exception,
     * yields 0.
     */
    private double getRssi(int idx, int index, int role) {
        double retval = 0;
        try {
            if (role == 0)	{
                return (double)mTraceArray.get(idx).getMarkerT(index);
            }
            else if (role == 1)
            {
                return Double.parseDouble(mService.getMinData()[index].toString());

            }
            else if (role == 2)
            {
                return Double.parseDouble(mService.getMaxData()[index].toString());

            }
            else	{
                return retval;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return retval;
    }

    ActionBar actionBar;
    View mCustomView ;
    Toolbar toolbar;

    RelativeLayout rl_mapcontrol;

    ImageView iv_history_back;
    RelativeLayout rl_history_titleback;

    TextView tv_specCtr_title;

    private Menu mMenu = null;

    /**
     * Report task: shows a non-cancelable progress dialog, waits three seconds off the main
     * thread, then dismisses it and starts the report three seconds later.
     */
    private class RunReport extends AsyncTask<Void, Void, Boolean>
    {
        ProgressDialog asyncDialog;

        String strTmp = "";
        ArrayList<String> tmpStr = new ArrayList<String>();

        @Override
        protected void onPreExecute()
        {
            // The dialog is posted to the main looper with no delay, so it appears after the
            // current message.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    asyncDialog = new ProgressDialog(mContext);

                    asyncDialog.setMessage(null);
                    asyncDialog.setContentView(R.layout.progress_layout);
                    asyncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    asyncDialog.setCancelable(false);
                    asyncDialog.show();
                }
            },0);

            super.onPreExecute();
        }


        /**
         * The background step only sleeps, giving the snapshot time to be written before its file
         * name is read; an interrupt ends the wait early.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                Thread.sleep(3000);
            }catch(Exception e){
                try{
                    e.getMessage();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            return true;
        }


        /**
         * The dialog is dismissed on cancel too, when it has been created.
         */
        @Override
        protected void onCancelled(Boolean result) {
            if(asyncDialog != null) {
                asyncDialog.dismiss();
            }
        }

        /**
         * The null check covers the case where the posted dialog has not been created yet.
         */
        @Override
        protected void onPostExecute(Boolean result)
        {
            if(asyncDialog != null) {
                asyncDialog.dismiss();
            }

            // After the dialog closes, the report starts three seconds later, posted to the main
            // thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fab_menu.expand();

                    // The image path is read only now, after the waits, so it refers to the
                    // snapshot taken before the task started.
                    rpt_imagePath = mMap.getScreenFilename();

                    createReport();
                }
            }, 3000);
        }


    }

}
