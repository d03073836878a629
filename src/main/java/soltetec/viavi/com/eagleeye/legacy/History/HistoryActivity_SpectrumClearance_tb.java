/*
 * Lets the user browse saved measurement files. A drawer lists the .xml files in the save folder,
 * newest first. Choosing one parses it into traces, which are drawn as coloured markers on either
 * a Google map or an osmdroid map; the preference picks the map, and a zh locale forces osmdroid.
 * For Clearing files, a small spectrum chart beside the map shows the trace behind a tapped
 * marker, and toolbar counters show the total point count and how many points exceed the power
 * limit. Each refresh writes the parsed settings, the marker lists and a parallel list of trace
 * data into shared fields, and each marker's snippet carries the index a tap needs to find its
 * trace. Floating buttons zoom, toggle satellite view, capture the screen, filter to failed points
 * and start a report through a chain of timed delays.
 */
package soltetec.viavi.com.eagleeye.legacy.History;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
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
 * Also acts as a GoogleMap.OnMarkerClickListener. onMarkerClick below only counts clicks on
 * markers that carry an Integer tag; chart updates for tapped trace markers come through the
 * IRewindmodeCallback registered in onResume.
 */
public class HistoryActivity_SpectrumClearance_tb extends AppCompatActivity implements GoogleMap.OnMarkerClickListener {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    public Typeface robo_medium, robo_regular, robo_bold, robo_light;
    ActionBar actionBar;
    FloatingActionsMenu fab_menu;
    private ColorBar cb;
    private TextView tv_maxdata;

    ImageView iv_history_back;
    ImageView iv_report;
    private TextView tv_failed_count, tv_total_count;
    private TextView tv_failed_count_v, tv_total_count_v;
    private ImageView iv_minispec_fold, iv_minispec_full;
    private RelativeLayout rl_map_minispec_spectrogram, rl_map_minispec_specview, rl_map_minispec_control;
    private RelativeLayout rl_map_spectrumhold, rl_spectrumhold, rl_map_mapview;
    RelativeLayout rl_mapcontrol, rl_actionbar, rl_history_titleback;
    TextView tv_title, tv_tb_title, tv_specCtr_title;
    Toolbar toolbar;
    private RelativeLayout rl_tb_history_count, rl_history_rootview;
    private GraphicalView mView;

    private String TAG = "HistoryActivity_SC";
    private String mRoot = "";
    private String mPath = "";
    /**
     * Traces parsed from the selected file, replaced on every refresh. It always holds every trace
     * of the file, even in the failed-only view, so the camera and counters use it.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<>();
    /**
     * Drawer entries, built once in onCreate. The adapter shares this list, so a drawer position
     * is also the index selectItem reads here.
     */
    ArrayList<FileItem> mFileArray = new ArrayList<>();
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
    private IMap mMap;
    private ChartService_spectrum mService;
    private MarkerOptions mMarker;
    /**
     * Trace data of each drawn marker, appended in the same order as the markers. The index
     * written into a marker's snippet therefore selects its entry here. In the failed-only view it
     * holds only the failed traces, matching that view's numbering.
     */
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<>();
    /**
     * Failed traces collected by refreshHistory_onlyFailed. Its size drives the index clamp in the
     * rewind callback while the filter is on.
     */
    ArrayList<Trace> mTraceArray_Failed = new ArrayList<>();
    private ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<>();

    /**
     * Copy of the parsed measure mode, written as the second comma-separated field of every marker
     * snippet.
     */
    private int measuremode = 0;
    SoundEffect mSound;
    final Context mContext = this;
    private int nLoadCount = 0;
    /**
     * The scale and reference level are kept as strings and parsed with Float.parseFloat in
     * RefreshSpectrumGraph, so they must stay numeric. Each refresh overwrites them from the
     * parsed file.
     */
    private String mScale="10";
    private String mRefLevel="0";
    /**
     * Re-read from preferences in every onResume. The value "usb" makes onResume register the USB
     * receiver and onPause unregister it.
     */
    private String conType = "wifi";
    private boolean isMaptypeOn = false;
    private int mSpectrumGraphTheme = 0;

    private final int MAPTYPE_GOOGLEMAP=0;
    private final int MAPTYPE_OSM=1;
    private int mMapType=0;
    private MapView gMapVIew=null;
    private org.osmdroid.views.MapView oMapVIew=null;

    /**
     * Location-source choices. Marker bitmaps are attached as Google icons only when the source is
     * LOC_SOURCE_GOOGLEAPI; onCreate selects the other source for zh.
     */
    public static int LOC_SOURCE_GOOGLEAPI=1;
    public static int LOC_SOURCE_LOCMNG =2;

    private int zoomCnt=0;
    /**
     * Which panel is large: 1 shows the full map with a mini spectrum, 0 shows the full spectrum
     * with a mini map. It starts at 1 because it shares MAPTYPE_OSM's value. changeMainView flips
     * it, and the fold button and setChpBarWidth read it.
     */
    private int mMainViewType=MAPTYPE_OSM;
    private ViewFlipper mapviewFlipper;

    private String mOffMapRoot = EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;
    public int mGPSLocationSource=LOC_SOURCE_GOOGLEAPI;
    /**
     * True while the mini panel is slid away. changeMainView uses it to decide which of the two
     * panels stays visible after a swap.
     */
    private boolean isMinispectrumFolded=false;
    private boolean isFullSpec=false;

    private RelativeLayout mMainCurveLayout, mbottomCurveLayout, rl_chp_bar, rl_chp_bar_parent;
    private LinearLayout mbottomInfoLayout;
    private TextView tv_chartFrequency;
    private int mMeasureMode = 0;

    private double mMeasureBW = 0.0;
    /**
     * Tracking position on a 0 to 500 scale. The value 250 is treated as the centre:
     * setChpBarWidth centres the bar for it and offsets the bar by m_nTrackingPos/500 of the width
     * otherwise.
     */
    private int m_nTrackingPos=250;
    /**
     * These defaults are used only by the sample colour loop at the end of onCreate; each parsed
     * file replaces them. mLimit is also parsed, but the failed test compares against
     * mPowerLimit_current.
     */
    private String mPoor="-100";
    private String mExcellent="0";
    private String mLimit="-50";
    private String strMeasureBW="10";
    /**
     * After a refresh these hold the values of the last trace in the file. mSpan is the divisor in
     * setChpBarWidth, and mCenterFreq becomes the report's frequency.
     */
    private String mCenterFreq="1000000000.0", mSpan="10000000.0";

    private String m_strLanguage;

    /**
     * Created at field initialisation, so it already exists when spectrumGraphInit hands it to the
     * chart service during onCreate.
     */
    private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);

    /**
     * A trace counts as failed only when its maximum value is strictly greater than
     * mPowerLimit_current. With the default -50, a value of -50.0 passes and -49.9 fails.
     */
    private boolean isPowerLimit_line_current=true;
    private int mPowerLimit_current=-50;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    UsbManager mUsbManager;
    /**
     * Static and rebuilt in every onResume in USB mode. The receiver passes it when requesting
     * permission for an attached device.
     */
    private static PendingIntent mPermissionIntent = null;

    private String mOperationMode = "";
    private String[] strTabs = new String[]{"Hunting", "Clearing"};

    /**
     * Filled by the refresh methods and shown in the toolbar for Clearing files. createReport also
     * puts them into the report remark.
     */
    private int m_nTotalCount = 0, m_nFailedCount = 0;
    /**
     * Set only by refreshHistory, so the filter button re-parses the file last opened from the
     * drawer.
     */
    private String m_strSelectedFilename = "";
    /**
     * Selects which marker list and which size the tap handlers index: the failed-only lists when
     * true, the full lists when false. selectItem resets it and the filter button sets it.
     */
    private Boolean m_bFilterAllowed = false;
    private String rpt_address = "", rpt_location = "", rpt_imagePath = "", rpt_remark="";
    private Menu mMenu = null;
    View mCustomView;
    /**
     * First trace's position from the latest refresh. The report flow and changeMainView recentre
     * on it, and both skip that step while it is null.
     */
    private LatLng mFirstCoordinate;
    private ImageView iv_minispec_refresh, iv_minispec_setting;

    /**
     * Builds the screen in a fixed order. spectrumGraphInit comes first because the theme call,
     * the fold and full-screen buttons and later refreshes use the views and chart service it
     * assigns. Then come the map back end, toolbar, file list and drawer, and finally the button
     * handlers. No file is parsed here, so the map stays empty until a drawer item is chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");
        setContentView(R.layout.history_main_clearance_rev);

        mapviewFlipper = (ViewFlipper)findViewById(R.id.mapview_flipper_his);

        // Must precede SetSpectrumGraphTheme, which uses mMainCurveLayout and mService, both
        // assigned inside spectrumGraphInit.
        spectrumGraphInit();
        SetSpectrumGraphTheme();

        rl_map_mapview = (RelativeLayout)findViewById(R.id.rl_map_fragment_his);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The preference is stored as a string and parsed here; 0 means the Google map and 1 means
        // osmdroid.
        mMapType = Integer.parseInt(pref.getString("maptype", "0"));

        Locale locale = getApplicationContext().getResources().getConfiguration().locale;
        String country = locale.getDisplayCountry();
        String country1 = locale.getCountry();

        m_strLanguage = locale.getLanguage();

        Log.d(TAG, " language >> " + m_strLanguage + " / country >> " + country1);

        // For language zh, the location source becomes the location manager and the map is forced
        // to osmdroid, overriding the preference. Other languages keep the preference and use the
        // Google API source, under which markers receive bitmap icons.
        if (m_strLanguage.equals("zh"))
        {
            mGPSLocationSource = LOC_SOURCE_LOCMNG;
            mMapType = MAPTYPE_OSM;
        }
        else
        {

            mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;

        }

        Log.d(TAG,"onCreate maptype old = "+mMapType);


        Log.d(TAG,"onCreate maptype old = "+mMapType);

        Log.d(TAG,"[is_demomode] mMapType  = "+mMapType);

        mMap = null;


        // mMap is created only in these two branches. Each branch also selects the matching
        // ViewFlipper child: 0 for the Google fragment, 1 for the osmdroid view.
        switch(mMapType)
        {
            case MAPTYPE_GOOGLEMAP:
                SupportMapFragment mapFragment_history = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.googlemap_fragment_his);
                mMap = new GoogleMapView(mContext, mapFragment_history);
                mapviewFlipper.setDisplayedChild(0);
                break;
            case MAPTYPE_OSM:
                // osmdroid sends this user-agent value with tile requests. The offline archives
                // are loaded into the view before it is wrapped as an IMap.
                Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");
                oMapVIew = (org.osmdroid.views.MapView)findViewById(R.id.osm_fragment);
                loadingOSMmaps();
                mMap = new OsmMapView(oMapVIew, mContext);
                mapviewFlipper.setDisplayedChild(1);
                break;

        }

        // The zoom listener only logs; the zoom buttons handle their own enabled state.
        mMap.setOnZoomListener(new ISetZoomLevelListener() {
            @Override
            public void setZoomLevel(int zoomLevel) {
                Log.d(TAG, "set Zoom Level = " + zoomLevel);
            }
        });

        robo_medium=Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Medium.ttf");

        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Bold.ttf");
        robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        tv_tb_title = (TextView)findViewById(R.id.tb_history_title);
        toolbar = (Toolbar) findViewById(R.id.history_toolbar);
        toolbar.setTitleTextColor(this.getColor(R.color.background));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.bringToFront();

        // The visible title is this TextView, set as the action bar's custom view at 48 px.
        // setTitle later updates it together with the toolbar title.
        tv_title = new TextView(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_title.setLayoutParams(params);
        tv_title.setText(R.string.history);
        tv_title.setTextColor(0xFFFFFFFF);
        tv_title.setTypeface(robo_medium);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(tv_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        rl_tb_history_count = (RelativeLayout)findViewById(R.id.rl_tb_history_count);
        tv_total_count = (TextView)findViewById(R.id.tv_tb_his_sc_total);
        tv_failed_count = (TextView)findViewById(R.id.tv_tb_his_sc_failed);
        tv_total_count_v = (TextView)findViewById(R.id.tv_tb_his_sc_total_v);
        tv_failed_count_v = (TextView)findViewById(R.id.tv_tb_his_sc_failed_v);
        tv_total_count.setTypeface(robo_regular);
        tv_failed_count.setTypeface(robo_regular);
        tv_total_count_v.setTypeface(robo_bold);
        tv_failed_count_v.setTypeface(robo_bold);
        // The counters stay hidden until a Clearing file is shown.
        rl_tb_history_count.setVisibility(View.GONE);

        cb = new ColorBar(this);

        // The ColorBar taken from the layout stays hidden and is used only for colour lookups in
        // getColor_clearance.
        cb = (ColorBar)findViewById(R.id.ColorBarHistory);
        cb.setVisibility(View.GONE);

        mSound = new SoundEffect(mContext);
        // Alarm sound for map captures is on unless the preference turns it off.
        mSound.setAlarmEnable(pref.getBoolean("alarmsound_map", true));

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;

        // Lists the save folder, creating it first if missing. Errors are caught so a listing
        // problem leaves the drawer empty rather than stopping the screen.
        try {
            Log.d(TAG, "mRoot = " + mRoot);
            File fileRoot = new File(mRoot);
            if (!fileRoot.exists()) {
                fileRoot.mkdirs();
            }
            File[] filelist = fileRoot.listFiles();
            // newest files first
            Arrays.sort(filelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            Log.d(TAG, "filelist2.length = " + filelist.length);

            String extension;
            SimpleDateFormat df;
            Date date;
            String currentDate;
            // The date text shown under each file name in the drawer, taken from the file's
            // last-modified time in the default locale.
            df = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            for (File f : filelist) {
                String path = f.getName();
                date = new Date(f.lastModified());
                currentDate = df.format(date);
                // Only names whose text after the last dot is exactly "xml" are listed. The match
                // is case-sensitive, so "run.XML" is skipped.
                extension = getExtension(f.getName());
                if (extension.equals("xml")) {
                    FileItem fItem = new FileItem(path, currentDate);
                    mFileArray.add(fItem);
                }
            }
        }
        catch (Exception ex) {
            ex.getStackTrace();
        }

        // Both titles start as the activity title. The drawer callbacks copy one of them into the
        // toolbar title view when the drawer closes or opens.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set up the drawer's list view with items and click listener
        MyAdapter myAdapter = new MyAdapter(this, mFileArray);
        // The adapter shares mFileArray, so the clicked position maps straight to the file
        // selectItem parses.
        mDrawerList.setAdapter(myAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
        mDrawerLayout, /* DrawerLayout object */
        R.drawable.actionbar_back, /* nav drawer image to replace 'Up' caret */
        R.string.drawer_open, /* "open drawer" description for accessibility */
        R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                Log.d(TAG, "#setTitle onDrawerClosed >> " + mTitle);
                tv_tb_title.setText(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "#setTitle onDrawerOpened >> " + mDrawerTitle);
                tv_tb_title.setText(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        // The drawer is opened at start so a file is picked first. The back key and home button
        // close it before they finish the activity.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.openDrawer(mDrawerList);

        rl_history_rootview = (RelativeLayout)findViewById(R.id.rl_history_rootView);

        // Folds or unfolds whichever mini panel is showing: the mini spectrum when mMainViewType
        // is 1, otherwise the mini map. Folding slides the control strip 600 px right and hides
        // the panel only when its slide animation ends. Unfolding moves the strip back 600 px,
        // makes the panel visible and then slides it in.
        iv_minispec_fold.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isMinispectrumFolded)
                {
                    isMinispectrumFolded = true;

                    rl_map_minispec_control.animate().translationX(0).translationXBy(600).setDuration(270);
                    Animation animSlideLeft = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance_tb.this, R.anim.slide_right);
                    animSlideLeft.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {   }

                        @Override
                        public void onAnimationRepeat(Animation animation) { }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);

                            if (mMainViewType == 1)
                            {
                                rl_map_minispec_specview.setVisibility(View.GONE);
                            }

                            else {
                                rl_map_mapview.setVisibility(View.GONE);
                            }

                        }
                    });
                    if (mMainViewType==1)
                    {
                        rl_map_minispec_specview.startAnimation(animSlideLeft);
                    }
                    else{
                        rl_map_mapview.startAnimation(animSlideLeft);
                    }

                }
                else
                {
                    iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold);
                    isMinispectrumFolded = false;

                    rl_map_minispec_control.animate().translationX(0).translationXBy(-600).setDuration(230);
                    if (mMainViewType == 1)       {
                        rl_map_minispec_specview.setVisibility(View.VISIBLE);
                        rl_map_minispec_specview.startAnimation(AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance_tb.this, R.anim.slide_left));

                    }
                    else {
                        rl_map_mapview.setVisibility(View.VISIBLE);
                        rl_map_mapview.startAnimation(AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance_tb.this, R.anim.slide_left));

                    }
                }
            }
        });

        // Swaps map and spectrum sizes, then reapplies the graph settings, because
        // RefreshSpectrumGraph passes the isFullSpec value that changeMainView has just flipped.
        iv_minispec_full.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeMainView();
                RefreshSpectrumGraph();
            }
        });

        fab_menu = (FloatingActionsMenu) findViewById(R.id.his_multiple_actions);
        final FloatingActionButton fab1_zoomin            = (FloatingActionButton)findViewById(R.id.his_fab1_zoomin);
        final FloatingActionButton fab2_zoomout           = (FloatingActionButton)findViewById(R.id.his_fab2_zoomout);
        final FloatingActionButton fab3_sc                = (FloatingActionButton)findViewById(R.id.his_fab3_sc);
        final FloatingActionButton fab4                   = (FloatingActionButton)findViewById(R.id.his_fab4_maptype);
        final FloatingActionButton fab5_report            = (FloatingActionButton)findViewById(R.id.his_fab5_report);
        final FloatingActionButton fab6_filter            = (FloatingActionButton)findViewById(R.id.his_fab6_filter);

        // Zooms in one step and reads the level back as an int. At 21 or above, zoom-in is
        // disabled; below 3, zoom-out is disabled; otherwise both are enabled. For example, a
        // level of 21.4 truncates to 21 and disables zoom-in.
        fab1_zoomin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                mMap.animateCamera(1);
                int zoom_value = (int) mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + zoom_value);
                mMap.setZoomLevel(zoom_value);
                if (zoom_value < 3) {
                    fab2_zoomout.setEnabled(false);
                } else if (zoom_value >= 21) {
                    fab1_zoomin.setEnabled(false);
                } else {
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }
        });

        // Same scheme as zoom-in with shifted bounds: at 3 or below, zoom-out is disabled; above
        // 21, zoom-in is disabled. A level of 3.0 therefore turns zoom-out off.
        fab2_zoomout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                mMap.animateCamera(2);
                int zoom_value = (int) mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + zoom_value);
                mMap.setZoomLevel(zoom_value);
                if (zoom_value <= 3) {
                    fab2_zoomout.setEnabled(false);
                } else if (zoom_value > 21) {
                    fab1_zoomin.setEnabled(false);
                } else {
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }
        });
        // Screen capture: the root view fades from full to 0.4 alpha over 150 ms as visual
        // feedback, and the capture is taken when the fade ends.
        fab3_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.4f);
                anim.setDuration(150);
                // The menu is collapsed and the sound played at the start of the fade. The menu is
                // therefore already collapsed when the root view is captured at the end, and it is
                // expanded again afterwards.
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation)
                    {
                        fab_menu.collapse();
                        mSound.PlaySound(0, 4);
                    }
                    public void onAnimationRepeat(Animation animation) {}
                    public void onAnimationEnd(Animation animation) {

                        mMap.snapshot(EagleeyeImage.captureScreen(rl_history_rootview), null, mMainViewType,isMinispectrumFolded, false,false);
                        fab_menu.expand();
                    }
                });
                rl_history_rootview.startAnimation(anim);


            }
        });

        // isMaptypeOn tracks the satellite state, and each tap flips it along with the icon and
        // colours. The button is made visible only for the Google map type.
        fab4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                if (!isMaptypeOn)
                {
                    isMaptypeOn = true;
                    fab4.setIcon(R.drawable.map_map_control_floating_satellite_down);
                    fab4.setColorNormalResId(R.color.white_menu);
                    fab4.setColorPressedResId(R.color.white_menu_pressed);
                    mMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE);
                }
                else{
                    isMaptypeOn = false;
                    fab4.setIcon(R.drawable.map_map_control_floating_satellite_up);
                    fab4.setColorNormalResId(R.color.white);
                    fab4.setColorPressedResId(R.color.white_pressed);
                    mMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
                }

            }
        });

        if (mMapType == MAPTYPE_GOOGLEMAP)
        {
            fab4.setVisibility(View.VISIBLE);
        }
        else{
            fab4.setVisibility(View.GONE);
        }

        // Report flow: collapse the menu, fade for 150 ms, recentre on the first trace at zoom 14,
        // wait 1000 ms, take the snapshot, then run RunReport. RunReport adds about six more
        // seconds before createReport reads the saved screen file name.
        fab5_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                fab_menu.collapse();
                float zoom_value = mMap.getZoomLevel();
                Log.d(TAG, "rpt zoom = " + zoom_value + "/ " + mFirstCoordinate);

                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.4f);
                anim.setDuration(150);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation)
                    {

                    }
                    public void onAnimationEnd(Animation animation) {
                        if (mFirstCoordinate!=null)
                        {
                            mMap.animateCameraWithZoom(mFirstCoordinate, 14.f);
                            mMap.setZoomLevel(14);
                        }

                        // The capture runs 1000 ms after the camera move is requested, on the main
                        // looper, because it touches views.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "rpt zoom = " + mMap.getZoomLevel());

                                mMap.snapshot_sc(EagleeyeImage.captureScreen(rl_history_rootview), null, mMainViewType,isMinispectrumFolded, false);

                                RunReport asyncClass = new RunReport();
                                asyncClass.execute();
                            }
                        }, 1000);
                    }
                    public void onAnimationRepeat(Animation animation) {}
                });
                rl_history_rootview.startAnimation(anim);
            }
        });
        // Turns on the failed-only view for the file last opened from the drawer. Rewind mode on
        // the map is switched off first; for Clearing files, the refresh's call to
        // RefreshSpectrumGraph switches it back on.
        fab6_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                m_bFilterAllowed = true;
                mMap.setRewindmode(false);
                refreshHistory_onlyFailed(m_strSelectedFilename);
            }
        });

        Log.d(TAG, "sample code = poor = "+mPoor+" / excell = "+mExcellent);
        // Builds 11 sample colours for -100 through 0 in steps of 10, using the default mPoor and
        // mExcellent, and only logs them. With -100 and 0 the scale is 10, so each sample is one
        // scale step above the previous one.
        String[] colorSet = new String[11];
        for (int value = -100, i=0; value<=0; i++, value+=10)
        {
            colorSet[i] = getColor_clearance(value);
            Log.d(TAG, "sample code = "+colorSet[i]+" / "+value);
        }
    }



    /**
     * Returns true without adding items, so the toolbar shows only the custom title view and the
     * home button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    private void updateMenuTitles(String path) {
        MenuItem bedMenuItem = mMenu.findItem(R.id.menu_search);
        bedMenuItem.setTitle(path);
    }
    /**
     * The home button closes the drawer when it is open and otherwise finishes the activity, the
     * same rule onBackPressed applies.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "#onOptionsItemSelected >> " + item.getItemId());

        if (item.getItemId() == android.R.id.home) {
            if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
                exitByBackKey();

            } else {
                mDrawerLayout.closeDrawer(mDrawerList);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected void exitByBackKey() {

        Log.d(TAG, "#exitByBackKey >>");
        finish();


    }

    /**
     * Both exit paths in this class end here. It hands RESULT_OK and the intent that started the
     * activity back to the caller before finishing.
     */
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

    /**
     * Unregisters only under the same "usb" condition onResume used to register. A failure, such
     * as a receiver that was never registered, is logged instead of thrown.
     */
    @Override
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
     * On attach, the receiver requests permission for the device using the pending intent built in
     * onResume. On detach it only shows a toast. Permission-result broadcasts are in the filter
     * but match neither branch.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE ATTACHED");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
                UsbDevice usbDevice = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                mUsbManager.requestPermission(usbDevice, mPermissionIntent);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

                Log.d(TAG, "USB DEVICE DETACHED");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();

            }
        }
    };

    /**
     * Returns the text after the last dot: "scan.xml" gives "xml". A name without a dot is
     * returned whole, because lastIndexOf gives -1 and the substring starts at 0. A name ending in
     * a dot gives null.
     */
    public static String getExtension(String fp) {
        String f = fp.substring(fp.lastIndexOf(".") + 1, fp.length());
        return TextUtils.isEmpty(f) ? null : f;
    }

    /**
     * With withoutExtension true, "/dir/run.xml" gives "/run", which keeps the slash; with false
     * it gives "run.xml". The path must contain a slash, and in the true case also a dot after it.
     */
    public static String getFileName(String path, boolean withoutExtension) {
        if (withoutExtension) {
            return path.substring(path.lastIndexOf("/"), path.lastIndexOf("."));
        } else {
            return path.substring(path.lastIndexOf("/") + 1);
        }
    }

    private String getColor(float rssi) {

        String color;
        int colorcode;

        colorcode = cb.getColorCode(rssi, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));

        color = "#F0" + Integer.toHexString(colorcode).toUpperCase().substring(2, 8);
        return color;
    }

    /**
     * Maps a trace value onto the ColorBar, using mExcellent as the top reference and a tenth of
     * the poor-to-excellent range as the scale. With poor -100 and excellent 0 the scale is (0 -
     * -100) / 10 = 10, so the lookup is getColorCode(value, 0, 10).
     */
    private String getColor_clearance(float rssi) {

        String color;
        int colorcode=0;

        if (!mPoor.equals("") && !mExcellent.equals(""))
        {
            double poor = Double.parseDouble(mPoor);
            double ex = Double.parseDouble(mExcellent);
            double scale = (ex - poor) / 10;

            colorcode = cb.getColorCode(rssi, Float.parseFloat(mExcellent), (float) scale);
        }

        // Replaces the alpha with FF and keeps the six RGB hex digits. The substring expects an
        // eight-digit hex string, that is, a colour code whose top byte is non-zero.
        color = "#FF" + Integer.toHexString(colorcode).toUpperCase().substring(2, 8);
        return color;
    }

    /**
     * Loads one saved file into the map and chart. It clears the map and all marker and trace
     * lists, parses the file and copies its settings into fields, then adds one coloured marker
     * per trace and a circle for each trace over the limit. The camera moves to the first trace.
     * The mini spectrum views and counters are shown only for Clearing files.
     */
    public void refreshHistory(String finnnnn) {
        mMap.clear();
        if (mTraceArray.size() > 0) mTraceArray.clear();
        if (mTraceArray_forClearance.size() > 0) mTraceArray_forClearance.clear();
        mMarkerArray.clear();
        m_nTotalCount = 0;
        m_nFailedCount = 0;

        // The argument is a bare file name from the drawer, joined to the save folder.
        String pathNfilename = mRoot + "/" + finnnnn;
        Log.d(TAG, "refreshHistory > pathNfilename = " + pathNfilename);
        m_strSelectedFilename = finnnnn;

        // Every parsed setting is stored as a string because the chart and colour code re-parse
        // them later; the power-limit test does not use mLimit.
        HistoryParser planParser = new HistoryParser();
        mTraceArray = planParser.parsing(pathNfilename);
        mOperationMode = planParser.getOperationMode();
        mMeasureMode = planParser.getMeasureMode();
        measuremode = mMeasureMode;
        mRefLevel = String.valueOf(planParser.getRefLevel());
        mScale = String.valueOf(planParser.getScale());
        mPoor = String.valueOf(planParser.getPoor());
        mExcellent = String.valueOf(planParser.getExcellent());
        mLimit = String.valueOf(planParser.getLimit());
        mMeasureBW = planParser.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);


        Log.d(TAG, "refreshHistory > operation mode = " + mOperationMode);
        Log.d(TAG, "refreshHistory > mLimit " + mLimit + " / measureBw = "+mMeasureBW);

        // This first refresh runs before the loop, so it uses the span still held from before. The
        // call after the loop applies the last trace's span.
        if (mOperationMode.equals("Clearing"))
        {
            mService.clearChart();

            rl_tb_history_count.setVisibility(View.VISIBLE);
            RefreshSpectrumGraph();
        }

        if(mTraceArray.size()==0)
        {

        }
        else
        {
            m_nTotalCount = mTraceArray.size();
            // Converts each trace's latitude and longitude into a LatLng through their string
            // forms; markers, circles and the camera all use that LatLng.
            for(int i=0;i<mTraceArray.size();i++)
            {
                String le = String.valueOf(mTraceArray.get(i).getLatitude());
                String lo = String.valueOf(mTraceArray.get(i).getLongitude());
                mTraceArray.get(i).setLatLng(new LatLng(Double.parseDouble(le), Double.parseDouble(lo)));
            }
            String color;
            int arraySize = mTraceArray.size();
            Bitmap tmpBitmap;
            float rssiValue;
            long syncFreq;

            // Each iteration overwrites mCenterFreq and mSpan, so after the loop they hold the
            // last trace's values.
            for (int i = 0; i < arraySize; i++)
            {
                float centerFreq = mTraceArray.get(i).getCenterFreq();
                syncFreq = (long) centerFreq;
                mCenterFreq = String.valueOf(centerFreq);
                rssiValue = mTraceArray.get(i).getmMaxTraceData();
                mSpan = String.valueOf(mTraceArray.get(i).getSpan());
                String formatted = new DecimalFormat("###,###,###,###").format(centerFreq);
                color = getColor_clearance(rssiValue);
                tmpBitmap = getCircleBitmap(Color.parseColor(color));


                Log.d(TAG, "history color rssi = " + rssiValue+ " / alphacolor = "+color);

                // Snippet fields are index, measure mode, centre frequency as a long, timestamp,
                // index again, then the trace. The tap handlers split it on commas and read field
                // 4 as the index.
                MarkerOptions marker_surveyMode = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title(String.valueOf(Math.round(rssiValue * 100d) / 100d))
                        .snippet(i+","+measuremode+","+syncFreq+","+mTraceArray.get(i).getTimestamp()+","+i
                                + "," + mTraceArray.get(i).getTrace())
                        .flat(true)
                        .anchor(0.5f, 0.5f);
                // The bitmap is attached as a Google icon only for the Google API source;
                // addMarker still receives the bitmap in both cases.
                if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI)
                    marker_surveyMode.icon(BitmapDescriptorFactory.fromBitmap(tmpBitmap));

                Trace measuredTrace = null;
                measuredTrace= mTraceArray.get(i);
                int operationCnt = measuredTrace.getTdata().size();
                // Copies this trace's data so its position in mTraceArray_forClearance matches the
                // marker's index i.
                ArrayList<String> returnValueStringList = new ArrayList<String>(mTraceArray.get(i).getTdata());
                mTraceArray_forClearance.add(returnValueStringList);
                mMarker = mMap.addMarker(marker_surveyMode, tmpBitmap);
                mMarkerArray.add(mMarker);

                // mark points above the power limit with a circle
                LatLng center = mTraceArray.get(i).getLatLng();

                // A trace above the limit gets a 10 m circle in its own colour with a translucent
                // outline at z-index 4, and adds one to the failed count.
                if (isPowerLimit_line_current)
                {
                    if (rssiValue > mPowerLimit_current) {
                        mMap.addCircle(new CircleOptions()
                                .center(center)
                                .radius(10)
                                .fillColor(Color.parseColor(color))
                                .strokeColor(Color.parseColor(color))
                                .strokeWidth(7)
                                .strokeColor(Color.parseColor("#80bf1e06"))).zIndex(4);
                        m_nFailedCount++; } }


            }


            // Assumes at least one trace, which this branch guarantees. The first trace becomes
            // the recentring point for the report and view swaps.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16.f);
            mFirstCoordinate = mTraceArray.get(0).getLatLng();
            // The mini spectrum controls and counters are shown only for Clearing files and hidden
            // for every other mode.
            if (mOperationMode.equals("Clearing")) {
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);
                rl_tb_history_count.setVisibility(View.VISIBLE);
            } else {
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);
                rl_tb_history_count.setVisibility(View.GONE);
            }


        }

        // Reapplies the graph with the last trace's span, brings the toolbar above the map views
        // and writes both counters.
        if (mOperationMode.equals("Clearing"))
        {
            Log.d(TAG, "refreshHistory > mSpan " + mSpan + " / measureBw = "+mMeasureBW);
            RefreshSpectrumGraph();
            toolbar.bringToFront();

            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }
    }

    /**
     * Same load as refreshHistory, but markers, circles and chart data are added only for traces
     * above the limit. They are numbered from 0 in the order they are found. m_nTotalCount still
     * counts every trace. The selected file name is kept, and the toolbar counters' visibility is
     * left as refreshHistory set it.
     */
    public void refreshHistory_onlyFailed(String finnnnn) {
        mMap.clear();
        if (mTraceArray.size() > 0) mTraceArray.clear();
        if (mTraceArray_forClearance.size() > 0) mTraceArray_forClearance.clear();
        mTraceArray_Failed.clear();
        mMarkerArray_Failed.clear();
        mMarkerArray.clear();
        m_nTotalCount = 0;
        m_nFailedCount = 0;

        String pathNfilename = mRoot + "/" + finnnnn;
        Log.d(TAG, "refresh filter > pathNfilename = " + pathNfilename);

        HistoryParser planParser = new HistoryParser();
        mTraceArray = planParser.parsing(pathNfilename);
        mOperationMode = planParser.getOperationMode();
        mMeasureMode = planParser.getMeasureMode();
        measuremode = mMeasureMode;
        mRefLevel = String.valueOf(planParser.getRefLevel());
        mScale = String.valueOf(planParser.getScale());
        mPoor = String.valueOf(planParser.getPoor());
        mExcellent = String.valueOf(planParser.getExcellent());
        mLimit = String.valueOf(planParser.getLimit());
        mMeasureBW = planParser.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);


        Log.d(TAG, "refreshHistory > operation mode = " + mOperationMode);
        Log.d(TAG, "refreshHistory > mLimit " + mLimit + " / measureBw = "+mMeasureBW);

        if (mOperationMode.equals("Clearing"))
        {
            mService.clearChart();
        }

        if(mTraceArray.size()==0)
        {

        }
        else
        {
            m_nTotalCount = mTraceArray.size();
            for(int i=0;i<mTraceArray.size();i++)
            {
                String le = String.valueOf(mTraceArray.get(i).getLatitude());
                String lo = String.valueOf(mTraceArray.get(i).getLongitude());
                mTraceArray.get(i).setLatLng(new LatLng(Double.parseDouble(le), Double.parseDouble(lo)));
            }
            String color;
            int arraySize = mTraceArray.size();
            Bitmap tmpBitmap;
            float rssiValue;
            long syncFreq;

            // Running index of failed traces. It becomes the marker's snippet index, so it matches
            // positions in mTraceArray_forClearance and mMarkerArray_Failed.
            int nCount_at = 0;

            for (int i = 0; i < arraySize; i++)
            {
                float centerFreq = mTraceArray.get(i).getCenterFreq();
                syncFreq = (long) centerFreq;
                mCenterFreq = String.valueOf(centerFreq);
                rssiValue = mTraceArray.get(i).getmMaxTraceData();
                mSpan = String.valueOf(mTraceArray.get(i).getSpan());
                String formatted = new DecimalFormat("###,###,###,###").format(centerFreq);
                color = getColor_clearance(rssiValue);
                tmpBitmap = getCircleBitmap(Color.parseColor(color));


                Log.d(TAG, "history color rssi = " + rssiValue+ " / alphacolor = "+color);

                // Traces at or below the limit are skipped entirely: they get no marker, no chart
                // data and no failed count.
                if (isPowerLimit_line_current)
                    if (rssiValue > mPowerLimit_current)
                    {
                        mTraceArray_Failed.add(mTraceArray.get(i));
                        // Snippet layout is the same as in refreshHistory, but both index fields
                        // hold nCount_at instead of the position in the file.
                        MarkerOptions marker_surveyMode = new MarkerOptions()
                                .position(mTraceArray.get(i).getLatLng())
                                .title(String.valueOf(Math.round(rssiValue * 100d) / 100d))
                                .snippet(nCount_at+","+measuremode+","+syncFreq+","+mTraceArray.get(i).getTimestamp()+","+nCount_at
                                        + "," + mTraceArray.get(i).getTrace())
                                .flat(true)
                                .anchor(0.5f, 0.5f);

                        Log.d(TAG, " >> refresh failed : "+marker_surveyMode.getTitle()+" / "+marker_surveyMode.getPosition() +" / "+nCount_at);

                        if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI)
                            marker_surveyMode.icon(BitmapDescriptorFactory.fromBitmap(tmpBitmap));

                        Trace measuredTrace = null;
                        measuredTrace= mTraceArray.get(i);
                        int operationCnt = measuredTrace.getTdata().size();
                        ArrayList<String> returnValueStringList = new ArrayList<String>(mTraceArray.get(i).getTdata());
                        mTraceArray_forClearance.add(returnValueStringList);
                        mMarker = mMap.addMarker(marker_surveyMode, tmpBitmap);
                        mMarkerArray_Failed.add(mMarker);

                        // mark points above the power limit with a circle
                        LatLng center = mTraceArray.get(i).getLatLng();

                        // Inside this branch the same test already holds, so every failed marker
                        // also receives a circle and is counted.
                        if (isPowerLimit_line_current)
                        {
                            if (rssiValue > mPowerLimit_current) {
                                mMap.addCircle(new CircleOptions()
                                        .center(center)
                                        .radius(10)
                                        .fillColor(Color.parseColor(color))
                                        .strokeColor(Color.parseColor(color))
                                        .strokeWidth(7)
                                        .strokeColor(Color.parseColor("#80bf1e06"))).zIndex(4);
                                m_nFailedCount++; } }

                        nCount_at++;
                    }




            }

            Log.d(TAG, "refresh filter mTrace = " + mTraceArray.size()+" / failed = "+mTraceArray_Failed.size());

            // The camera goes to the first trace of the whole file, which may not be a failed one.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16.f);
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

        if (mOperationMode.equals("Clearing"))
        {
            Log.d(TAG, "refreshHistory > mSpan " + mSpan + " / measureBw = "+mMeasureBW);
            RefreshSpectrumGraph();

            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }
    }

    /**
     * Returns the sorted names in strPath, or null when strPath is not a directory. On success it
     * also records strPath as mPath, which getAbsolutePath builds on.
     */
    public String[] getFileList(String strPath) {
        File fileRoot = new File(strPath);
        Log.d(TAG, "getFileList str path = " + strPath);
        if (!fileRoot.isDirectory()) {
            Log.d(TAG, "fileRoot.isDirectory() == false");
            return null;
        }
        mPath = strPath;
        String[] fileList = fileRoot.list();
        Arrays.sort(fileList);
        return fileList;
    }

    /**
     * Resolves a name against mPath, so getFileList must have run first. With mPath "/a/b", ".."
     * gives "/a" and "c" gives "/a/b/c".
     */
    public String getAbsolutePath(String file) {
        String path;
        if (Objects.equals(file, "..")) {
            int pos = mPath.lastIndexOf("/");
            path = mPath.substring(0, pos);
        } else {
            path = mPath + "/" + file;
        }
        return path;
    }

    /**
     * Counts clicks only for markers that already carry an Integer tag; untagged markers show no
     * toast. Returning false keeps the map's default behaviour of centring the marker and opening
     * its info window.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {

        // Retrieve the data from the marker.
        Integer clickCount = (Integer) marker.getTag();

        // Check if a click count was set, then display the click count.
        if (clickCount != null) {
            clickCount = clickCount + 1;
            marker.setTag(clickCount);
            Toast.makeText(this, marker.getTitle() + " has been clicked " + clickCount + " times.",
            Toast.LENGTH_SHORT).show();
        }

        // Return false to indicate that we have not consumed the event and that we wish
        // for the default behavior to occur (which is for the camera to move such that the
        // marker is centered and for the marker's info window to open, if it has one).
        return false;
    }

    /**
     * Re-reads the connection type and registers the USB receiver for permission, attach and
     * detach actions only in "usb" mode; onPause undoes this. It then refreshes the graph and
     * re-registers the map's rewind callback on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        conType = pref.getString("ConType", "wifi");
        if (conType.equals("usb")) {
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            // Immutable broadcast intent with request code 0, used by the receiver when asking for
            // USB permission.
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "**# [USB Receiver] registerReceiver.");
        }

        // Runs on every resume. Before any file is chosen it uses the field defaults, such as span
        // "10000000.0" and measure mode 0.
        RefreshSpectrumGraph();
        if (mMeasureMode!=0)
        {
            setChpBarWidth();
        }

        // Tap callbacks from the map. The String[] form carries a split marker snippet, and the
        // int form carries a marker position that setHistoryPosition resolves.
        mMap.onRewindmodeCallback(new IRewindmodeCallback() {
            @Override
            public void onRewindMarkerClick(String[] str) {

                int nSize = 0;
                int specIndex = 0, chartIndex = 0;
                // Field 4 of the snippet is the marker's index. The size used for clamping is the
                // full trace count normally, and the failed count while the filter is on.
                if (!m_bFilterAllowed)
                {
                    nSize = mTraceArray.size();
                    specIndex = nSize - Integer.parseInt(str[4]);
                    chartIndex = Integer.parseInt(str[4]);
                    // Clamps an index at or past the end to the last entry. With 5 traces and
                    // index 5, specIndex is 0, so chartIndex becomes 4.
                    if (specIndex <= 0)
                    {
                        chartIndex = nSize-1;
                    }
                    Log.d(TAG, "refresh filter index(normal) = " + Integer.parseInt(str[4]));
                }
                else
                {
                    Log.d(TAG, "refresh filter index(filtered) = " + Integer.parseInt(str[4]));
                    nSize = mTraceArray_Failed.size();
                    specIndex = nSize - Integer.parseInt(str[4]);
                    chartIndex = Integer.parseInt(str[4]);
                    if (specIndex <= 0)
                    {
                        chartIndex = nSize-1;
                    }
                }

                Log.d(TAG, "refresh filter size = " + nSize + " specindex = "+specIndex+"  / chartIndex = "+chartIndex);

                try {
                    // Shows the tapped trace's data in the chart. A bad index is caught and
                    // logged, so a tap on a stale marker does not stop the screen.
                    mService.updateChart_forHistoryMode(mTraceArray_forClearance.get(chartIndex));
                }
                catch (Exception error)
                {
                    Log.e(TAG, error.toString());

                }
            }

            // Marker taps that report a position are resolved through the marker lists in
            // setHistoryPosition.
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
     * Slide menu item click listener
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);

        }
    }
    /**
     * One drawer row: the file name, which selectItem passes to the refresh, and its formatted
     * last-modified date.
     */
    private class FileItem {
        private String name;
        private String date;

        public String getName() {
            return this.name;
        }

        public void setName(String menuName) {
            this.name = menuName;
        }

        public String getDate() {
            return this.date;
        }

        public void setDate(String menuTitle) {
            this.date = menuTitle;
        }

        public FileItem(String name, String date) {
            this.name = name;
            this.date = date;
        }
    }
    /**
     * Drawer adapter whose list is the activity's mFileArray, so it reflects any change to that
     * list once notified.
     */
    private class MyAdapter extends ArrayAdapter<FileItem> {
        private final Context context;

        private final ArrayList<FileItem> itemsArrayList;

        public MyAdapter(Context context, ArrayList<FileItem> itemsArrayList) {
            super(context, R.layout.drawer_list_item, itemsArrayList);
            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }

        /**
         * Inflates a new row for every call, without reusing convertView. It fills the two text
         * views with the item's name and date in the regular typeface.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // inflate the layout
            View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);

            // get the name and date views from the rowView
            TextView nameView = (TextView) rowView.findViewById(R.id.tv_listitem);
            TextView textView = (TextView) rowView.findViewById(R.id.tv_listitem2);

            // set individual values from "itemsArrayList" to each item of the list
            nameView.setText(itemsArrayList.get(position).getName());
            textView.setText(itemsArrayList.get(position).getDate());
            nameView.setTypeface(robo_regular);
            textView.setTypeface(robo_regular);
            return rowView;
        }
    }

    /**
     * Syncs the toggle's indicator with the drawer state after the activity has been restored.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * Closes an open drawer first; a second back press then finishes with RESULT_OK.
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

    /**
     * Keeps mTitle, the custom title view, the toolbar's title text view and the toolbar title in
     * step. mTitle is what onDrawerClosed restores.
     */
    @Override
    public void setTitle(CharSequence title) {
        Log.d(TAG, "#setTitle title >> " + title);
        mTitle = title;
        tv_title.setText(title);
        tv_tb_title.setText(mTitle);
        toolbar.setTitle(mTitle);

    }

    /**
     * Opens a drawer file. On osmdroid it closes open info windows first, because the refresh
     * clears the map under them. It clears the failed-only filter, marks the row, shows the file
     * name as title, loads the file and closes the drawer.
     */
    private void selectItem(int position) {
        Log.d(TAG, "#selectItem po >> " + position);
        if(mMapType==MAPTYPE_OSM)
        mMap.closeAllInfoWindow();
        // update selected item and title, then close the drawer
        m_bFilterAllowed = false;
        mDrawerList.setItemChecked(position, true);
        setTitle(mFileArray.get(position).getName());
        refreshHistory(mFileArray.get(position).getName());
        mDrawerLayout.closeDrawer(mDrawerList);



    }


    /**
     * Forwards configuration changes so the drawer toggle can update its indicator.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Draws a filled, anti-aliased circle of the given colour centred in a 50 by 50 ARGB bitmap.
     * The radius is 15 px for Google maps and 25 px for osmdroid, where the circle spans the full
     * bitmap width.
     */
    private Bitmap getCircleBitmap(int color) {
        int radius=15;

        if(mMapType ==MAPTYPE_OSM)
            radius=25;
        Bitmap output = Bitmap.createBitmap(50,
                50, Bitmap.Config.ARGB_8888);
        Bitmap editedBitmap = output.copy(output.getConfig(), true);

        final Canvas canvas = new Canvas(editedBitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        canvas.drawCircle(25, 25, radius, paint);

        return editedBitmap;
    }

    /**
     * Holds the activity only through a WeakReference, so pending messages do not keep it alive.
     * Messages that arrive after it is collected are dropped.
     */
    static class ChpBandHandler extends Handler {
        private final WeakReference<HistoryActivity_SpectrumClearance_tb> mActivity;

        ChpBandHandler(HistoryActivity_SpectrumClearance_tb activity) {
            mActivity = new WeakReference<HistoryActivity_SpectrumClearance_tb>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryActivity_SpectrumClearance_tb activity = mActivity.get();

            if (activity != null) {
                activity.chpband_handleMessage(msg);
            }
        }
    }

    /**
     * Colours the chp bar with one translucent colour when msg.obj is true and another when it is
     * false. The message object must be a non-null Boolean.
     */
    private void chpband_handleMessage(Message msg) {
        Boolean b = (Boolean)(msg.obj);

        int alphacolor;

        if (b) {
            alphacolor = Color.parseColor("#40FF3300");
            rl_chp_bar.setBackgroundColor(alphacolor);

        }
        else    {
            alphacolor = Color.parseColor("#4033FF00");
            rl_chp_bar.setBackgroundColor(alphacolor);

        }
    }

    /**
     * Looks up the chart, mini spectrum and chp bar views, then creates the chart service with
     * chpbandHandler and attaches its view to the main curve layout. The mini spectrum views start
     * hidden until a Clearing file is loaded. It runs during onCreate, before any file is parsed.
     */
    private  void spectrumGraphInit()
    {
        mMainCurveLayout = (RelativeLayout) findViewById(R.id.graph);
        mbottomInfoLayout = (LinearLayout) findViewById(R.id.rl_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);
        mbottomCurveLayout = (RelativeLayout) findViewById(R.id.rLayout_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);
        tv_chartFrequency = (TextView)findViewById(R.id.tv_chart_frequency);
        tv_chartFrequency.setTypeface(robo_light);
        tv_chartFrequency.setVisibility(View.GONE);
        rl_chp_bar_parent = (RelativeLayout) findViewById(R.id.rl_chp_bar_parent);
        rl_chp_bar = (RelativeLayout) findViewById(R.id.rl_chp_bar);

        mService = new ChartService_spectrum(this, chpbandHandler);
        mService.setXYMultipleSeriesDataset();

        mService.setXYMultipleSeriesDataset();
        // The renderer receives the graph theme and -50, and SetSpectrumGraphTheme later applies
        // the matching background.
        mService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, -50);
        mView = mService.getGraphicalView();
        Log.d(TAG, "curve mView w = " + mView.getWidth() + " / h =" + mView.getHeight());
        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        iv_minispec_fold = (ImageView)findViewById(R.id.iv_his_map_minispec_fold);
        iv_minispec_full = (ImageView)findViewById(R.id.iv_his_map_minispec_fullscreen);
        rl_map_minispec_specview = (RelativeLayout)findViewById(R.id.rl_his_map_minispec_specview);
        rl_map_minispec_control = (RelativeLayout)findViewById(R.id.rl_his_map_minispec_control);
        rl_spectrumhold = (RelativeLayout)mMainCurveLayout.findViewById(R.id.rl_spectrumhold);

        iv_minispec_fold.setVisibility(View.GONE);
        iv_minispec_full.setVisibility(View.GONE);
        rl_map_minispec_specview.setVisibility(View.GONE);
        rl_map_minispec_control.setVisibility(View.GONE);


        Log.d(TAG, "spectrumGraphInit measure mode= " + mMeasureMode);
        int alphacolor;
        // mMeasureMode is still 0 during onCreate, so this hides the chp bar. Modes 1 and 2 show
        // it with different translucent colours.
        switch (mMeasureMode) {
            case 0:
                rl_chp_bar_parent.setVisibility(View.GONE);
                break;
            case 1:
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                alphacolor = Color.parseColor("#4033FF00");
                rl_chp_bar.setBackgroundColor(alphacolor);
                break;
            case 2:
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                alphacolor = Color.parseColor("#4000FFF2");
                rl_chp_bar.setBackgroundColor(alphacolor);
        }

    }

    /**
     * Swaps the large and small panels using fixed pixel layouts and flips mMainViewType. It also
     * sets the chart's full-spectrum flag and grid size to match, then recomputes the chp bar
     * width. Finally it recentres the map on the first trace, after a 300 ms delay on osmdroid.
     */
    private void changeMainView()
    {
        Log.d(TAG, "changeMainView");
        RelativeLayout.LayoutParams param204 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param204.leftMargin = 100;
        param204.rightMargin = 16;

        RelativeLayout.LayoutParams param204_2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param204_2.leftMargin = 48;
        param204_2.rightMargin = 16;

        RelativeLayout.LayoutParams param205_at = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param205_at.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1600, 800);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);

        RelativeLayout.LayoutParams param207_at = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 115);
        param207_at.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams param207b_at = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 40);
        param207b_at.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams param209_at = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param209_at.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param209_at.topMargin = 72;
        param209_at.rightMargin = 524;

        RelativeLayout.LayoutParams param209_at_2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param209_at_2.topMargin = 32;
        param209_at_2.leftMargin = 48;

        RelativeLayout.LayoutParams param203_at = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Read for logging only; the recentring later does not restore this zoom.
        float cur_zoom = mMap.getZoomLevel();
        Log.d(TAG, "changeMainView curzoom = "+cur_zoom);

        switch (mMainViewType)
        {
            // Full spectrum to full map: the spectrum shrinks to a 598 by 345 panel at the top
            // right, and the map fills the parent. If the mini panel was folded, the map stays
            // visible and the mini spectrum stays hidden.
            case 0:   // full spectrum -> full map view
                Log.d(TAG, "changeMainView Full Spectrum -> FULL MAP VIEW");
                fab_menu.expand();
                RelativeLayout.LayoutParams param205a_at = new RelativeLayout.LayoutParams(598, 345);
                param205a_at.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                param205a_at.topMargin = 156;
                param205a_at.rightMargin = 16;
                mMainViewType = 1;
                rl_map_mapview.setLayoutParams(param205_at);


                rl_map_minispec_specview.setLayoutParams(param205a_at);

                rl_map_minispec_control.setVisibility(View.VISIBLE);
                rl_map_minispec_control.bringToFront();
                rl_map_minispec_control.invalidate();

                fab_menu.bringToFront();
                fab_menu.invalidate();

                Log.d(TAG, "changeMainView size  = " + isMinispectrumFolded);
                if (isMinispectrumFolded)
                {
                    rl_map_minispec_specview.setVisibility(View.GONE);
                    rl_map_mapview.setVisibility(View.VISIBLE);
                }

                isFullSpec = false;
                // A tracking position other than the centre value 250 is passed through; otherwise
                // the chart keeps its own default position.
                if (m_nTrackingPos!=250)
                {
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
                }
                else
                {
                    mService.setmMeasureMode(mMeasureMode, isFullSpec);
                }

                mService.setGridSize(0);
                mbottomCurveLayout.setLayoutParams(param207b_at);
                tv_chartFrequency.setVisibility(View.GONE);
                mbottomInfoLayout.setVisibility(View.GONE);
                rl_chp_bar_parent.setLayoutParams(param204_2);
                rl_spectrumhold.setLayoutParams(param209_at_2);
                rl_spectrumhold.bringToFront();
                rl_spectrumhold.invalidate();
                break;
            // Full map to full spectrum: the map shrinks to a 574 by 333 panel and the spectrum
            // fills the parent with a 48 px bottom margin. The collapsed menu and the
            // brought-to-front views keep the controls above the chart.
            case 1:  // full map view -> full spectrum

                Log.d(TAG, "changeMainView Full MAP VIEW -> Full Spectrum");

                fab_menu.collapse();
                RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(574, 333);
                params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params5.topMargin = 156;
                params5.rightMargin = 28;

                param205_at.bottomMargin = 48;
                rl_map_minispec_specview.setLayoutParams(param205_at);
                rl_map_minispec_specview.setBackgroundColor(Color.BLACK);
                rl_map_mapview.setLayoutParams(params5);

                mMainViewType = 0;
                rl_map_mapview.bringToFront();
                rl_map_mapview.invalidate();

                rl_map_minispec_specview.bringToFront();
                rl_map_minispec_specview.invalidate();
                rl_map_minispec_control.bringToFront();
                rl_map_minispec_control.invalidate();

                if (isMinispectrumFolded)
                {
                    rl_map_minispec_specview.setVisibility(View.VISIBLE);
                    rl_map_mapview.setVisibility(View.GONE);
                }


                Log.d(TAG, "curve mView w = " + mView.getWidth() + " / h =" + mView.getHeight());
                Log.d(TAG, "curve layout map w=" + rl_map_mapview.getLayoutParams().width + " / h="+ rl_map_mapview.getLayoutParams().height);
                Log.d(TAG, "curve layout w=" + mMainCurveLayout.getLayoutParams().width + " / h=" + mMainCurveLayout.getLayoutParams().height);
                Log.d(TAG, "curve layout w=" + mMainCurveLayout.getLayoutParams().width + " / h=" + mMainCurveLayout.getLayoutParams().height);

                fab_menu.bringToFront();
                fab_menu.invalidate();

                isFullSpec = true;
                if (m_nTrackingPos!=250)
                {
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
                }
                else
                {
                    mService.setmMeasureMode(mMeasureMode, isFullSpec);
                }
                mService.setGridSize(1);
                tv_chartFrequency.setVisibility(View.GONE);
                mbottomInfoLayout.setVisibility(View.GONE);

                rl_chp_bar_parent.setLayoutParams(param204);


                break;
            default:
                break;
        }
        // The chp bar width depends on mMainViewType, which was just flipped, so it is recomputed
        // after the swap.
        setChpBarWidth();
        try {
            Log.d(TAG, "changeMainView animateCameraWithZoom > level = " + cur_zoom);

            // On osmdroid, the recentring waits 300 ms after the layout change. With either map it
            // is skipped while no file has been loaded.
            if (mMapType ==MAPTYPE_OSM)
            {
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                if (mFirstCoordinate !=null)
                                    mMap.animateCamera(mFirstCoordinate);
                            }
                        },
                        300);
            }
            else
            {
                if (mFirstCoordinate !=null)
                    mMap.animateCamera(mFirstCoordinate);
            }

        }
        catch (Exception ex)
        {
            ex.getStackTrace();
        }
    }

    /**
     * Theme 0 gives a black chart background and any other value gives white; the chart service
     * receives the same theme value.
     */
    private void SetSpectrumGraphTheme()
    {
        if (mSpectrumGraphTheme == 0)
        {
            mMainCurveLayout.setBackgroundColor(Color.BLACK);
        }
        else
        {
            mMainCurveLayout.setBackgroundColor(Color.WHITE);
        }
        mService.set_theme(mSpectrumGraphTheme);
    }

    /**
     * Pushes the current parsed settings into the chart: measure mode with the centred tracking
     * position, Y axis from reference level and scale, span, rewind mode, and the limit line. It
     * then resets min/max values, refreshes the chart and clears the X axis. The chp bar is shown
     * and coloured only for measure modes 1 and 2.
     */
    private void RefreshSpectrumGraph()
    {
        mService.setmMeasureMode(mMeasureMode, 250, isFullSpec);
        // The reference level, scale and span strings must parse as floats, which holds for the
        // defaults and for values written from the parser.
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        mService.setSpan(Float.parseFloat(mSpan));
        mService.setRewindMode(true);
        mMap.setRewindmode(true);

        // Channel width and bar size matter only for non-zero measure modes.
        if (mMeasureMode != 0) {
            mService.setChbw((float) mMeasureBW);
            setChpBarWidth();
        }
        mService.setIsLimitLine(isPowerLimit_line_current);
        mService.setLimitline(mPowerLimit_current);
        Log.d(TAG, "mService is = " + isPowerLimit_line_current + " / Limit = " + mPowerLimit_current);

        // Min/max values are reset before the refresh so data from a previously opened file does
        // not carry over.
        mService.setminmax_reset();
        mService.refreshChart(true);

        mService.clearXAxis();

        Log.d(TAG, "RefreshSpectrumGraph measure mode= " + mMeasureMode);

        int alphacolor;
        switch (mMeasureMode) {
            case 0:
                rl_chp_bar_parent.setVisibility(View.GONE);
                break;
            case 1:
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                alphacolor = Color.parseColor("#4033FF00");
                rl_chp_bar.setBackgroundColor(alphacolor);
                break;
            case 2:
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                alphacolor = Color.parseColor("#4000FFF2");
                rl_chp_bar.setBackgroundColor(alphacolor);

        }

        Log.d(TAG, "mService mRefLevel = " + mRefLevel + "/ mScale = "+mScale+"/ mSpan = "+mSpan);
        Log.d(TAG, "mService mPoor = " + mPoor + " / mExcellent = "+mExcellent);
        Log.d(TAG, "mService mMeasureMode = " + mMeasureMode
                + "/ mMeasureBW = " + mMeasureBW +" / Limit = "+mPowerLimit_current);
    }

    /**
     * Sizes the chp bar as the measure bandwidth's share of the span, applied to the chart width.
     * That width is 501 px for the mini spectrum, where mMainViewType is 1, and screen-based for
     * the full spectrum. With 2 MHz over a 10 MHz span, 501 px gives a 100 px bar. The bar is
     * centred unless a tracking position is set.
     */
    public void setChpBarWidth() {
        if (mMeasureMode != 0) {
            int nRetWidth = 501;
            if (mMainViewType!=1)
                nRetWidth = getChpBarWidthbyDimension();
            float tempAvg = 0;
            tempAvg = (float)mMeasureBW / Float.parseFloat(mSpan);
            Log.d(TAG, "setChpBarWidth mMeasureBW = " + mMeasureBW+" / mSpan = "+ mSpan);
            int chpbar_width = (int) (nRetWidth * tempAvg);

            Log.d(TAG, "setChpBarWidth chpbar_width = " + chpbar_width+" value = "+tempAvg);
            RelativeLayout.LayoutParams ll_param;
            ll_param = new RelativeLayout.LayoutParams(chpbar_width, LinearLayout.LayoutParams.MATCH_PARENT);
            ll_param.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);


            if (m_nTrackingPos != 250)
            {
                ll_param.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                ll_param.addRule(RelativeLayout.ALIGN_LEFT, -1);
                // Places the bar's centre at the tracking fraction of the width: with position
                // 400, 501 px and a 100 px bar, 501 × 0.8 − 50 = 350.8, so the start margin
                // becomes 350.
                double nPos = (nRetWidth * (m_nTrackingPos/500.0)) - chpbar_width / 2.0;
                Log.d(TAG, "SPC_chpbar_tracking pos = "+m_nTrackingPos+" / "+ chpbar_width);
                Log.d(TAG, "SPC_chpbar_tracking pos(calc) = "+nPos+" / "+ nRetWidth);
                ll_param.setMarginStart((int)nPos);
            }
            else
            {
                ll_param.removeRule(RelativeLayout.ALIGN_LEFT);
                ll_param.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            }

            rl_chp_bar.setLayoutParams(ll_param);
        }
    }

    private int screen_width, screen_height;
    private void getScreenDimension()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;
        Log.d(TAG, "resolution width = " + screen_width + " / height = " + screen_height);
    }

    /**
     * Full-spectrum chart width is the screen width less a fixed margin: 2560 gives 2410, 2048
     * gives 1900, and any other width, such as 1920, gives 1772.
     */
    private int getChpBarWidthbyDimension()
    {

        int nRetWidth = 1;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        if (screen_width == 2048)
        {
            nRetWidth = size.x;
            nRetWidth -=148;

        }
        else if (screen_width == 2560)
        {
            nRetWidth = size.x;
            nRetWidth -=150;
        }
        else {
            nRetWidth = size.x;
            nRetWidth -=148;
        }

        Log.d(TAG, "getChpBarWidthbyDimension nRetWidth = " + nRetWidth);

        return nRetWidth;
    }

    /**
     * Creates the offline map folder if needed and passes every .sqlite file in it, newest first,
     * to selectMapFile. Each successful call replaces the tile provider, so the map ends up using
     * the last file processed, which with this order is the oldest.
     */
    private void loadingOSMmaps()
    {
        File offlinemapRoot = new File(mOffMapRoot);
        if (!offlinemapRoot.exists()) {
            offlinemapRoot.mkdirs();
        }
        File[] filelist = offlinemapRoot.listFiles();
        if (filelist == null) return;
        Arrays.sort(filelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        Log.d(TAG, "mapfilelist.length = " + filelist.length);
        for (File f : filelist) {
            String filename = f.getName();
            if (filename.toLowerCase().endsWith(".sqlite")) {
                selectMapFile(filename);
                oMapVIew.invalidate();
            }
        }
    }

    /**
     * Builds an offline tile provider for one archive file and installs it on the osmdroid view.
     * The name is appended directly to the offline-map path, so that path must end with a
     * separator for it to name the file just listed. Nothing changes when the file is missing, the
     * name is empty, or osmdroid has no archive type for the extension.
     */
    public void selectMapFile(String files)
    {

        File file_selected = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP+files);
        Log.d(TAG, "selected file name : " + file_selected.getName());

        String filename = files;
        String extension = getExtension(filename);

        if (file_selected.exists()) {
            String name = filename;
            if(name.length() == 0)
                return;

            // osmdroid must recognise the extension as an archive type, and only sqlite files are
            // accepted.
            if(ArchiveFileFactory.isFileExtensionRegistered(files)
                    && extension.equals("sqlite")){
                try {
                    final OfflineTileProvider provider = new OfflineTileProvider(
                            new SimpleRegisterReceiver(mContext),
                            new File[]{file_selected});
                    oMapVIew.setTileProvider(provider);

                    // use the archive's own tile source if it provides one
                    IArchiveFile[] archives = provider.getArchives();
                    // Without any archive or named tile source, the view falls back to osmdroid's
                    // default source.
                    if (archives.length > 0) {
                        Set<String> tileSources = archives[0].getTileSources();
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
                }
                catch (Exception aa) {
                    aa.printStackTrace();
                }
            }

        }
    }

    /**
     * Opens the report screen with address, location, the last trace's centre frequency as
     * formatted text and a summary remark. The captured screen image is attached only for Clearing
     * files. mCenterFreq must parse as a double.
     */
    public void createReport() {

        Intent intentReport = new Intent(this, CreateReportActivity.class);
        intentReport.putExtra("address", rpt_address);
        intentReport.putExtra("location", rpt_location);
        if (mMeasureMode ==2)
        {
            intentReport.putExtra("frequency", EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }
        else
            intentReport.putExtra("frequency", EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        intentReport.putExtra("filename", "0");

        if (mOperationMode.equals("Clearing"))
        {

            intentReport.putExtra("image1", rpt_imagePath);

        }

        Log.d(TAG, "rpt image path = "+rpt_imagePath);

        // For example, 12 traces with 3 over the limit gives "Total: 12 / Failed: 3".
        rpt_remark = "Total: "+m_nTotalCount+" / Failed: "+m_nFailedCount;
        intentReport.putExtra("remark", rpt_remark);
        Log.d(TAG, "go Report FS_address = "+rpt_address);
        Log.d(TAG, "go Report FS_location = "+rpt_location);
        Log.d(TAG, "go Report frequency = "+EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

        startActivityForResult(intentReport, 0);
    }

    /**
     * Maps a marker position to its chart data. The position is looked up in the failed-only or
     * the full marker list depending on the filter, field 4 of that marker's snippet is read, and
     * the entry at that index is shown through updateChart_forClerance.
     */
    private void setHistoryPosition(int pos)
    {
        Log.v(TAG, "refresh filter index = "+pos+" / mTraceArray_Failed.size() = "+mTraceArray_Failed.size()+" / marker = "+mMarkerArray_Failed.size());
        String[] str;
        if (m_bFilterAllowed)
        {
            // A position equal to the list size is moved back to the last marker. Any other
            // out-of-range position is not adjusted.
            if (mMarkerArray_Failed.size()== pos)
            {
                pos = mMarkerArray_Failed.size() - 1;
                Log.v(TAG, "refresh filter(allowed) = "+pos);
            }
            str = mMarkerArray_Failed.get(pos).getSnippet().split(",");
        }
        else
        {
            if (mMarkerArray.size() == pos)
            {
                pos = mMarkerArray.size() - 1;
                Log.v(TAG, "refresh filter(normal) = "+pos);
            }
            str = mMarkerArray.get(pos).getSnippet().split(",");
        }

        Log.v(TAG, "refresh filter index = "+pos+" / "+str[4]);

        // The same index clamp as in the rewind callback, but always against the size of
        // mTraceArray_forClearance, which matches whichever view built it.
        int nSize = mTraceArray_forClearance.size();
        int specIndex = nSize - Integer.parseInt(str[4]);
        int chartIndex = Integer.parseInt(str[4]);
        if (specIndex <= 0)
        {
            chartIndex = nSize-1;
        }

        Log.v(TAG, "refresh filter spectroIndex = "+specIndex+"  / chartIndex = "+chartIndex);

        try {
            mService.updateChart_forClerance(mTraceArray_forClearance.get(chartIndex));
        }
        catch (Exception error)
        {
            Log.e(TAG, error.toString());

        }
    }

    private ArrayList<Integer> spectroDataList;
    private final int spectroWCont = 501, spectroHCont = 100;

    private Bitmap getEmptySpectro() {
        int length = spectroWCont * spectroHCont;

        spectroDataList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            spectroDataList.add(0xFF000000);
        }
        int count = 0;
        int[] newList = new int[spectroDataList.size()];
        for (int data : spectroDataList) {
            if (data >= 500) {
                break;
            }
            newList[count] = data;
            count++;
        }
        Bitmap bmp = Bitmap.createBitmap(newList, spectroWCont, spectroHCont, Bitmap.Config.ARGB_8888);
        return bmp;
    }

    /**
     * Waits out the snapshot before the report opens. A progress dialog covers a 3000 ms
     * background sleep; then, 3000 ms after the dialog closes, the menu is expanded and the saved
     * screen file name is read into rpt_imagePath before createReport uses it.
     */
    private class RunReport extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog asyncDialog;
        String strTmp = "";
        ArrayList<String> tmpStr = new ArrayList<>();

        /**
         * Because the dialog is created later in that posted runnable, asyncDialog can still be
         * null when onCancelled or onPostExecute runs, which is why both check it.
         */
        @Override
        protected void onPreExecute() {
            // The dialog is shown from a posted runnable.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    asyncDialog = new ProgressDialog(mContext);
                    asyncDialog.setMessage(null);
                    asyncDialog.setContentView(R.layout.progress_layout);
                    asyncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    asyncDialog.setCancelable(false);
                    asyncDialog.show();
                }
            }, 0);
            super.onPreExecute();
        }

        /**
         * Sleeps 3000 ms and returns true in every case; an interrupted sleep is ignored.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(3000);
            } catch (Exception ex) {
                ex.getMessage();
            }
            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            if (asyncDialog != null)
                asyncDialog.dismiss();
        }

        /**
         * Runs on the main thread. The further 3000 ms delay comes before the menu is expanded and
         * the screen file name is fetched for the report.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (asyncDialog != null)
                asyncDialog.dismiss();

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

}
