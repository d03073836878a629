/*
 * Plays back a recorded measurement file on a map and drives an interference-location algorithm
 * step by step. Picking a file in the drawer calls refreshHistory, which parses the file into
 * Trace points, reverses their order for some file names, draws a marker and a colored circle for
 * each point, and starts a new InterferenceFinding configured from the settings that onResume
 * read. The play, step and run-all buttons pass points to that object. A Timer thread posts
 * message 2 to advance the position marker. AlgHandler, which is also handed to
 * InterferenceFinding, receives numbered messages on the main thread and redraws the estimate
 * overlays. currentPointNo, gotoNext and getFirstAlgRes are shared between the timer thread and
 * the handler and set the playback pace.
 */
package soltetec.viavi.com.eagleeye.History;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.GoTest.Algorithm.AlgResults;
import soltetec.viavi.com.eagleeye.GoTest.Algorithm.InterferenceFinding;
import soltetec.viavi.com.eagleeye.GoTest.GetAddress;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Setting.SettingsActivity;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

/**
 * Implements OnMapReadyCallback, so mMap stays null until onMapReady runs. Any path that draws,
 * such as refreshHistory or the handler cases, depends on that callback having already happened.
 */
public class HistoryActivity_playback extends FragmentActivity implements OnMapReadyCallback {

    private static final int[] ALT_HEATMAP_GRADIENT_COLORS = {
            Color.argb(0, 0, 255, 255),
            Color.argb(170, 0, 255, 255),
            Color.rgb(0, 191, 255),
            Color.rgb(0, 127, 255),
            Color.rgb(0, 63, 255),
            Color.rgb(0, 0, 255),

            Color.rgb(0, 0, 223),
            Color.rgb(0, 0, 191),
            Color.rgb(0, 0, 159),
            Color.rgb(0, 0, 127),

            Color.rgb(63, 0, 91),
            Color.rgb(127, 0, 63),
            Color.rgb(191, 0, 31),
            Color.rgb(255, 0, 0)
    };
    /**
     * Fourteen ascending stops from 0 to 1, one for each color in ALT_HEATMAP_GRADIENT_COLORS. The
     * two arrays must keep the same length.
     */
    public static final float[] ALT_HEATMAP_GRADIENT_START_POINTS = {
            0.0f, 0.05f, 0.1f, 0.20f, 0.25f, 0.3f, 0.35f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f
    };
    private static final int ALT_HEATMAP_RADIUS = 30;
    private static final double ALT_HEATMAP_OPACITY = 0.6;

    /**
     * Fill and stroke table for the result overlays. Case 5 fills the suspect circle with index
     * preresultmode (0, 2 or 4), or with preresultmode+1 when the count is zero. It uses index 7
     * for the circle stroke, and case 1 uses index 6 for the COM2 rectangle. Changing the order
     * changes which shade each mode shows.
     */
    private static final int[] ALT_CIRCLE_GRADIENT_COLORS = {
            Color.parseColor("#400084d3"),
            Color.parseColor("#1A0084d3"),
            Color.parseColor("#400084d3"),
            Color.parseColor("#1A0084d3"),
            Color.parseColor("#400084d3"),
            Color.parseColor("#1A0084d3"),
            Color.parseColor("#800084d3"),
            Color.parseColor("#60FF0000")
    };
    /**
     * When true, case 1 draws the COM marker and its text fields, and refreshHistory passes the
     * flag to findingAlg. onResume sets it from the "alg_com" preference, defaulting to true.
     */
    private boolean alg_com;
    /**
     * These algorithm settings are parsed from string preferences in onResume. They reach the
     * algorithm only when refreshHistory builds a new InterferenceFinding, so changing a setting
     * affects the next loaded file and not the one already running.
     */
    private int alg_interval;
    private int alg_powerLimit;
    private int alg_COMweight;
    private int alg_gridCount;
    private int alg_gridCount_res;
    private int alg_grid_extensionRatio;

    private boolean alg_remaincircle;
    private boolean alg_resultcircle;
    private boolean alg_makepointmode;


    private String TAG = "HistoryActivity_pb";
    final Context mContext = this;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mPlanetTitles;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private GoogleMap mMap;

    Button btn_ok;
    Button btn_save;

    private String mRoot = "";
    private String mPath = "";
    String[] fileList;
    /**
     * Points of the loaded file in playback order, after any reversal. Its indexes line up with
     * mMarkerArray, with the marker titles and with currentPointNo, so all of these must be
     * rebuilt together.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    /**
     * Scratch list that refreshHistory uses to reverse mTraceArray. It is cleared at the start of
     * every load so reversed copies never pile up.
     */
    ArrayList<Trace> mTraceArray_back = new ArrayList<Trace>();
    ArrayList<Trace> mTraceArray_pathloss = new ArrayList<Trace>();
    ArrayList<Trace> mTraceArray_MakePoint = new ArrayList<Trace>();
    ArrayList<Trace> mTraceArray_removeUserSignal = new ArrayList<Trace>();
    /**
     * One map marker per trace, in the same order as mTraceArray. Case 2 changes the icon of the
     * entry at currentPointNo to mark it as visited.
     */
    private ArrayList<Marker> mMarkerArray = new ArrayList<Marker>();
    private Marker mpreMarker = null;
    ArrayList<String> BSPoint = new ArrayList<String>();
    /**
     * Seven translucent shades. setRColor returns an index from 0 to 6 into this array, so the
     * array length and the returned range must match.
     */
    private int AshadeColor[] = new int[7];
    /**
     * Chooses which dBm band table setRColor applies. Only case 2 is used, because no shown code
     * changes this value.
     */
    private int mPowerThreshold = 2;

    private ArrayList<vertex> mLatLng = new ArrayList<>();
    private ArrayList<vertex> mLatLng2 = new ArrayList<>();
    private ArrayList<Polygon> mGridBlock = new ArrayList<>();
    private double lat_max,lng_max,lat_min,lng_min;
    private double lat_max2,lng_max2,lat_min2,lng_min2;

    private final int GRID_COUNT = 20;

    private LatLngBounds mLatlngBount_GRID[][] = new LatLngBounds[GRID_COUNT][GRID_COUNT];
    private LatLng mLatlng_GRID_center_location[][] = new LatLng[GRID_COUNT][GRID_COUNT];
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<>();
    private Double mLatlng_GRID_center_LeastSquare[][];
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<>();

    private ArrayList<Marker> mMarker_ArrList = new ArrayList<Marker>();
    private ArrayList<Circle> mCircle_ArrList = new ArrayList<Circle>();

    /**
     * Index of the next trace to feed to the algorithm. The buttons and the handler change it on
     * the main thread, and the timer task changes it on the Timer thread.
     */
    private int currentPointNo = 0;
    ImageButton ib_play,ib_stop,ib_left,ib_right,ib_setting,ib_save,ib_all,ib_navi;
    private Marker myPositionMarker = null;

    InterferenceFinding findingAlg;
    private TextView tv_index;
    private TextView tv_com_errdis;
    private TextView tv_com_gridpo;
    private TextView tv_nlls_errdis;
    private TextView tv_nlls_gridpo;
    private TextView tv_max;
    private TextView tv_min;
    private TextView tv_cha;
    private TextView tv_maxgridcell,tv_maxgridcnt;
    private TextView tv_powerlimit;
    SeekBar sb;

    /**
     * Two reusable Location objects shared by distanceTo and bearingTo. They avoid an allocation
     * per call, so those helpers must not run at the same time on different threads.
     */
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");
    /**
     * Current playback Timer, or null after setTimer(false). A new one is created each time
     * playback starts.
     */
    private Timer timer;
    private Marker resMarker = null;
    private Polygon resPolygon = null;
    /**
     * Number of points in the loaded file, set before any reversal. The reversal keeps the count,
     * so it still bounds the stepping loops.
     */
    private int lastalgSize = 0;
    private int screen_width;
    private int screen_height;

    /**
     * Reference source location. It is logged as a distance in case 1, drawn as the "SOURCE"
     * marker and passed to the algorithm. refreshHistory resets it to alg_source before
     * setSourceLocation may replace it.
     */
    private LatLng source_point;
    LatLng alg_source = new LatLng(25.121158, 121.532439);
    Location alg_loc_source = new Location("dummyprovider");

    private Marker[] mBoundsMarker = new Marker[4];

    SoundEffect mSound ;
    private Polygon mPolyGrid_alg = null;
    private Polygon mPolyGrid_alg_nlls = null;
    private Polygon mPoly_com2 = null;

    /**
     * Center of the previous COM2 bound. Case 1 compares it with the new center to count how many
     * results in a row stayed in the same place.
     */
    private LatLng mLatlng_com2_last=null;
    private int mLatlng_com2_last_remainCNT=0;

    private Marker mMarker_alg_nlls = null;
    private Marker mMarker_alg_com = null;
    /**
     * Main suspect-area circle, created the first time case 5 reports a non-zero count.
     * refreshHistory sets it back to null because mMap.clear() has already removed the circle from
     * the map.
     */
    private Circle mCircle_alg_nlls1 = null;
    private Circle mCircle_alg_nlls2 = null;
    private Circle mCircle_alg_nlls3 = null;
    private Circle mCircle_alg_nllsA = null;
    ValueAnimator vAnimator = new ValueAnimator();
    ValueAnimator vAnimator2 = new ValueAnimator();

    RelativeLayout rl_susarea,rl_susarea_title,rl_susarea_detail;
    /**
     * Result mode chosen in case 5: 0 when far from the COM2 center, 2 when within 100 m, and 4
     * when also confirmed. It picks both the fill color and the minimum radius, and it keeps its
     * value between messages.
     */
    private int preresultmode = 0;
    /**
     * Latch that ensures the address lookup, info panel and sound for a confirmed source fire once
     * per find. It is released only when a zero-count update arrives while in mode 4.
     */
    private boolean isFindSource = false;

    /**
     * True while the play button has playback running. onStop, stop and the step buttons clear it,
     * and the play button checks it to toggle between starting and stopping.
     */
    private boolean isPlay = false ;
    /**
     * Becomes true once a non-empty file is loaded and findingAlg exists. The play, stop and
     * run-all buttons return early until then.
     */
    private boolean isAlgmode = false;

    /**
     * Most recent result taken from message 1. Each one is also appended to mAlgresult_ArrList.
     */
    AlgResults res = new AlgResults();
    private boolean isback = false;
    /**
     * Pacing gate for the timer task. While it is false, ticks do nothing. Case 1, a null result
     * and message 4 set it back to true.
     */
    private boolean gotoNext = true;
    /**
     * Stays true until the first result arrives. Until then the timer keeps advancing past index 4
     * instead of waiting for each result.
     */
    private boolean getFirstAlgRes = true;

    /**
     * Every result received in case 1. Case 5 reads only the last entry, for its COM2 center and
     * fill percentage.
     */
    private ArrayList<AlgResults> mAlgresult_ArrList = new ArrayList<AlgResults>();;

    GetAddress ga ;
    private ArrayList<LatLng> source_point_array = new ArrayList<LatLng>();

    private LatLng point1 = new LatLng(37.400443, 126.633119);
    private LatLng point2 = new LatLng(37.399443, 126.631011);
    private LatLng point1_circle = new LatLng(37.401429, 126.630109);
    private LatLng point2_circle = new LatLng(37.399750, 126.632116);
    private boolean isPoint1 = false;
    private boolean isPoint2 = false;
    private int point1_radios = 200;
    private int point2_radios = 100;
    private float mMaxpower = -200;
    private int mMaxpower_lastindex = 0;

    TextView tv_susarea_detail_Faddr,tv_susarea_detail_Taddr,tv_susarea_title_addr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map loads asynchronously. If a file is chosen from the drawer before onMapReady,
        // refreshHistory fails on the null mMap inside its try block, and the load is only logged.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");
        setContentView(R.layout.history_main_playback);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment);
        mapFragment.getMapAsync(this);


        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        // Keeps the display on, because playback can run for a long time without any touch.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d(TAG, "mRoot = "+mRoot);
        File directory = new File(mRoot);
        // Creates the save folder first, so getFileList finds a directory instead of returning
        // null for a fresh install.
        if(!directory.exists()) {
            directory.mkdirs();
        }

        // Drawer positions index straight into this array in selectItem, so the adapter must be
        // built from the same array.
        fileList = getFileList(mRoot);
        mTitle = mDrawerTitle = getTitle();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set up the drawer's list view with items and click listener
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,R.layout.drawer_list_item_ori, fileList));
        // Choosing a file runs selectItem, which loads it through refreshHistory and closes the
        // drawer.
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // enable ActionBar app icon to behave as action to toggle nav drawer
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        // The toggle restores the file title on close and shows the activity title on open. Both
        // callbacks refresh the options menu.
        mDrawerLayout.setDrawerListener(mDrawerToggle);



        AshadeColor[0] = 0x8866FFB2 ;
        AshadeColor[1] = 0x8866FF66 ;
        AshadeColor[2] = 0x88B2FF66 ;
        AshadeColor[3] = 0x88FFFF66 ;
        AshadeColor[4] = 0x88FFB266 ;
        AshadeColor[5] = 0x88FF6666 ;
        AshadeColor[6] = 0x88990000 ;

        ib_play =  (ImageButton) findViewById(R.id.ib_play);
        ib_stop =  (ImageButton) findViewById(R.id.ib_stop);
        ib_left =  (ImageButton) findViewById(R.id.ib_priv);
        ib_right =  (ImageButton) findViewById(R.id.ib_next);
        ib_setting =  (ImageButton) findViewById(R.id.ib_settings);
        ib_save =  (ImageButton) findViewById(R.id.ib_save);
        ib_all =  (ImageButton) findViewById(R.id.ib_all);
        ib_navi  =  (ImageButton) findViewById(R.id.ib_navi);
        sb  = (SeekBar) findViewById(R.id.sb_powerlimit);
        tv_powerlimit  =  (TextView) findViewById(R.id.tv_powerlimit);

        rl_susarea =  (RelativeLayout) findViewById(R.id.rl_susarea);
        rl_susarea_title =  (RelativeLayout) findViewById(R.id.rl_susarea_title);
        rl_susarea_detail =  (RelativeLayout) findViewById(R.id.rl_susarea_detail);
        tv_susarea_title_addr  =  (TextView) findViewById(R.id.tv_susarea_title_addr);
        tv_susarea_detail_Taddr  =  (TextView) findViewById(R.id.tv_susarea_detail_Taddr);

        // Tapping the collapsed address title hides the title and slides the detail panel down.
        // The detail is made visible before its animation starts so the slide can be seen.
        rl_susarea_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rl_susarea_detail.setVisibility(View.VISIBLE);

                rl_susarea_title.animate()
                        .alpha(1.0f)
                        .alphaBy(0.0f)
                        .setDuration(50)
                        .start();
                rl_susarea_title.setVisibility(View.GONE);


                Animation mAni_right = AnimationUtils.loadAnimation(HistoryActivity_playback.this, R.anim.slide_toptobottom);
                mAni_right.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });

                rl_susarea_detail.startAnimation(mAni_right);


            }
        });
        // Tapping the detail panel slides it back up. The visibility swap waits for
        // onAnimationEnd, because hiding it earlier would cut the slide short.
        rl_susarea_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation mAni_right = AnimationUtils.loadAnimation(HistoryActivity_playback.this, R.anim.slide_bottomttotop);
                mAni_right.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_susarea_title.setVisibility(View.VISIBLE);
                        rl_susarea_detail.setVisibility(View.GONE);
                    }
                });

                rl_susarea_detail.startAnimation(mAni_right);
            }
        });

        tv_index = (TextView)findViewById(R.id.tv_index);
        tv_com_errdis = (TextView)findViewById(R.id.tv_com1);
        tv_com_gridpo= (TextView)findViewById(R.id.tv_com2);
        tv_nlls_errdis = (TextView)findViewById(R.id.tv_nlls1);
        tv_nlls_gridpo = (TextView)findViewById(R.id.tv_nlls2);
        tv_max = (TextView)findViewById(R.id.tv_max);
        tv_min = (TextView)findViewById(R.id.tv_min);
        tv_cha = (TextView)findViewById(R.id.tv_cha);
        tv_maxgridcell = (TextView)findViewById(R.id.tv_maxcellpo);
        tv_maxgridcnt = (TextView)findViewById(R.id.tv_maxcellcnt);

        getScreenDimension();

        mSound = new SoundEffect(mContext);


        // Play toggles timed playback. On start it feeds the current point right away so the first
        // step does not wait for the timer's first tick, and then it starts the Timer.
        ib_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before a file has loaded, findingAlg is null, so every algorithm button returns
                // here.
                if(!isAlgmode) {
                    return;
                }

                if(!isPlay){
                    isPlay = true;

                    // The bound is lastalgSize - 1, so the final index is never fed. For example,
                    // with 10 points, only indexes 0 through 8 are added.
                    if (currentPointNo < lastalgSize - 1) {
                        findingAlg.addVertex(mTraceArray.get(currentPointNo));
                        currentPointNo++;
                    }

                    setTimer(true);
                }
                else {
                    isPlay = false;
                    setTimer(false);
                }
            }
        });

        // Stop cancels the timer, rewinds to the first point and clears the data the algorithm has
        // gathered. The size check keeps get(0) from failing on an empty file.
        ib_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlay = false ;
                setTimer(false);

                if(!isAlgmode || mTraceArray.size() == 0) {
                    return;
                }

                currentPointNo = 0;
                // myPositionMarker exists whenever isAlgmode is true, because refreshHistory
                // creates both for a non-empty file.
                myPositionMarker.setPosition(mTraceArray.get(0).getLatLng()) ;
                findingAlg.clearData();
            }
        });

        // Stepping back stops playback and removes the most recently added point from the
        // algorithm. The index is then decremented.
        ib_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlay = false ;
                setTimer(false);
                if (currentPointNo != 0) {
                    findingAlg.removeVertex();

                    // The message is handled after this click returns, so case 2 reads the already
                    // decremented index and moves the marker there.
                    Message msg = Message.obtain();
                    msg.what = 2;
                    algHandler.sendMessage(msg);

                    currentPointNo--;

                } else {
                    Toast.makeText(HistoryActivity_playback.this, "First aPoint.", Toast.LENGTH_SHORT).show();
                }

                Toast.makeText(HistoryActivity_playback.this, "currentPointNo = "+currentPointNo, Toast.LENGTH_SHORT).show();
            }
        });

        // Stepping forward stops playback, adds the point at currentPointNo to the algorithm and
        // then increments the index. Case 2 therefore shows the point after the one just added.
        // For example, adding index 3 leaves the marker on index 4.
        ib_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlay = false ;
                setTimer(false);

                if (currentPointNo < lastalgSize - 1) {
                    findingAlg.addVertex(mTraceArray.get(currentPointNo));
                    Message msg = Message.obtain();
                    msg.what = 2;

                    algHandler.sendMessage(msg);
                    currentPointNo++;
                } else {
                    Toast.makeText(HistoryActivity_playback.this, "Last aPoint.", Toast.LENGTH_SHORT).show();
                }

                Toast.makeText(HistoryActivity_playback.this, "currentPointNo = "+currentPointNo, Toast.LENGTH_SHORT).show();
            }
        });

        ib_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryActivity_playback.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        // The save prompt only opens when mTraceArray_MakePoint has entries, and refreshHistory
        // clears that list on every load.
        ib_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mTraceArray_MakePoint.size()>0) {

                    Log.d(TAG, "#btn_save.setOnClick");

                    LayoutInflater li = LayoutInflater.from(mContext);
                    View promptsView = li.inflate(R.layout.savedialog, null);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setView(promptsView);
                    final EditText et_save = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

                    long   now   =   System.currentTimeMillis();
                    // Pre-fills the name with the current time as
                    // year-month-day-hour-minute-second, joined by hyphens.
                    String stime = DateFormat.format("yyyy-MM-dd-HH-mm-ss", now).toString();
                    et_save.setText(stime);

                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {

                                            // get user input
                                            String filename = et_save.getText().toString();

                                            if(filename == null) {
                                                Toast.makeText(HistoryActivity_playback.this,"File Name is NULL.",Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                        }
                                    })

                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            }
        });

        // Passes the whole trace list to the algorithm at once, without stepping currentPointNo or
        // the position marker.
        ib_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAlgmode) {
                    return;
                }
                findingAlg.run_all(mTraceArray);
            }
        });

        // Toggles the suspect-area panel. Its current visibility decides whether it slides out or
        // in.
        ib_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSuspectedAreaInfoview(rl_susarea.getVisibility()==View.VISIBLE? true : false);
            }
        });

    }
    /**
     * Moves the main suspect circle to toPosition over 500 ms by linear interpolation. It reposts
     * itself every 16 ms on a main-thread Handler. It always returns true, and callers ignore that
     * value.
     */
    public boolean animateCircle(final LatLng toPosition){
        Log.d(TAG,"[animateCircle]");
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        // The start point is the circle's current center, converted to screen pixels and back, so
        // the path begins at the on-screen position.
        Point startPoint = proj.toScreenLocation(mCircle_alg_nlls1.getCenter());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the elapsed fraction. For example, 250 ms into the 500 ms run gives t =
                // 0.5, which puts the center halfway between the start and the target.
                float t = interpolator.getInterpolation((float) elapsed/duration);
                double lng = t * toPosition.longitude + (1-t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1-t) * startLatLng.latitude;
                mCircle_alg_nlls1.setCenter(new LatLng(lat, lng));
                // Frames continue until t reaches 1, and the circle is then made visible at its
                // final center.
                if(t<1.0){
                    handler.postDelayed(this, 16);
                }
                else{
                    mCircle_alg_nlls1.setVisible(true);
                }
            }
        });
        return true;
    }
    /**
     * isview means the panel is currently showing. In that case it slides out and becomes GONE
     * when the animation ends. Otherwise it is made VISIBLE first, so the slide-in can be seen.
     */
    private void showSuspectedAreaInfoview(boolean isview){
        if(isview){
            Animation mAni_right = AnimationUtils.loadAnimation(this, R.anim.push_out_left);
            mAni_right.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rl_susarea.setVisibility(View.GONE);
                }
            });

            rl_susarea.startAnimation(mAni_right);
        }
        else{

            rl_susarea.setVisibility(View.VISIBLE);
            Animation mAni_right = AnimationUtils.loadAnimation(this, R.anim.pull_in_left);
            mAni_right.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            rl_susarea.startAnimation(mAni_right);
        }
    }
    /**
     * true starts a fixed-rate task every 500 ms after a 10 ms delay, and false cancels any
     * running Timer. The task runs on the Timer's own thread, so it only sends messages and never
     * touches views directly.
     */
    public void setTimer(boolean b){
        if(b){
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // When gotoNext is false, ticks are skipped, so playback waits for the
                    // algorithm to answer.
                    if(gotoNext){
                        if(currentPointNo < lastalgSize-1) {

                            Log.d("ALG_PER"," addVertex() currentPointNo = "+currentPointNo);
                            findingAlg.addVertex(mTraceArray.get(currentPointNo));
                            Message msg = Message.obtain();
                            msg.what = 2;
                            algHandler.sendMessage(msg);

                            // Once the first result has arrived, each tick after index 4 closes
                            // the gate until the next result or message 4 reopens it. Until then,
                            // points are fed freely on every tick.
                            if(currentPointNo>4) {
                                if (!getFirstAlgRes) {
                                    gotoNext = false;
                                }
                            }
                            currentPointNo++;

                        }else{
                            // At the last feedable index the task cancels its own Timer. A later
                            // setTimer(false) can still cancel it again harmlessly.
                            timer.cancel();
                        }
                    }
                }
            }, 10, 500);
        }else{
            if(timer != null){
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map and enables zoom controls, compass and gestures. It also installs the
        // marker click handler that lets the user jump playback to a tapped point.
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                String mID = marker.getId();
                String mTitle = marker.getTitle();

                // The fixed markers return false, which keeps the map's default click behavior of
                // showing the info window and centering the camera.
                if(mTitle.equals("Selected") || mTitle.equals("MYLOCATION") || mTitle.equals("SOURCE") || mTitle.equals("NLLS") || mTitle.equals("COM")){
                    return false;
                }

                String submID = mID.substring(1, mID.length());
                int submID_int = Integer.parseInt(submID) - 2;
                // Trace markers are titled with their index in refreshHistory, so the title parses
                // back to a position in mTraceArray.
                int submID_title = Integer.parseInt(mTitle);

                String submID_title_s = String.valueOf(submID_int);

                // After retitling, a second tap on the same marker takes the early-return path
                // above.
                marker.setTitle("Selected");

                Log.d(TAG,"arg0.getId() = "+ mID);
                Log.d(TAG,"currentPointNo = "+ currentPointNo );
                Log.d(TAG,"submID_title = "+ submID_title);

                // This only moves the index. Points between the old and new positions are not
                // added to or removed from the algorithm.
                currentPointNo = submID_title;

                // Returning true consumes the click, so no info window opens for trace markers.
                return true;

            }

        });
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
            }
        });
    }

    /**
     * The handler is built while the activity is constructed on the main thread, so every message
     * it receives is processed on the main thread, where drawing on the map is allowed.
     */
    private final AlgHandler algHandler = new AlgHandler(this);

    /**
     * Dispatches algorithm messages by code: 0 is ready, 1 is a result, 2 is a position update, 4
     * resumes pacing and 5 updates the suspect circle. Only code 2 is sent from this class.
     */
    private void alg_handleMessage(Message inputMessage) {
        switch (inputMessage.what) {
            case 0:
                Toast.makeText(mContext, "Algorithm is Ready!!", Toast.LENGTH_SHORT).show();
                break;

            case 1:

                try{

                    Log.d(TAG, "ALG_RESULT");

                    // A null result still reopens the pacing gate, so playback does not stall when
                    // no estimate was produced.
                    if (inputMessage.obj == null){
                        gotoNext = true;
                        return;
                    }

                    res = (AlgResults) inputMessage.obj;

                    // The previous grid cell and COM2 rectangle are removed first, so only the
                    // latest result is drawn.
                    if(mPolyGrid_alg != null){
                        mPolyGrid_alg.remove();
                    }

                    if(mPoly_com2!= null){
                        mPoly_com2.remove();
                    }

                    // getGridPosition must supply at least four corners, which are drawn in order
                    // as a red outline.
                    PolygonOptions polygonOptions = new PolygonOptions()
                            .add(res.getGridPosition()[0], res.getGridPosition()[1], res.getGridPosition()[2], res.getGridPosition()[3])
                            .strokeWidth(3)
                            .strokeColor(Color.RED);

                    mPolyGrid_alg = mMap.addPolygon(polygonOptions);

                    if(mMarker_alg_nlls!= null){
                        mMarker_alg_nlls.remove();
                    }

                    if(alg_com){
                        if(mMarker_alg_com!= null){
                            mMarker_alg_com.remove();
                        }
                    }


                    mMarker_alg_nlls = mMap.addMarker(new MarkerOptions()
                            .position(res.getResult_NLLS())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_nlls))
                            .title("NLLS"));


                    tv_index.setText("Index : "+String.valueOf(currentPointNo));
                    if(alg_com) {
                        mMarker_alg_com = mMap.addMarker(new MarkerOptions()
                                .position(res.getResult_COM())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_com))
                                .title("COM"));
                        // Rounds to two decimals by scaling by 100. For example, 12.346 becomes
                        // 1234.6, which rounds to 1235 and displays as 12.35.
                        tv_com_errdis.setText(String.valueOf(Math.round(res.getErrorDistance_COM() * 100.0) / 100.0) + " m");
                        tv_com_gridpo.setText(String.valueOf(res.getGridCellPosition_COM()[0] + "," + String.valueOf(res.getGridCellPosition_COM()[1])));
                    }
                    tv_nlls_errdis.setText(String.valueOf(Math.round(res.getErrorDistance_NLLS() * 100.0) / 100.0)+" m");
                    tv_nlls_gridpo.setText(String.valueOf(res.getGridCellPosition_NLLS()[0] + "," + String.valueOf(res.getGridCellPosition_NLLS()[1])));
                    tv_cha.setText("Threshold : " + String.valueOf(Math.round(res.getThreshold() * 100.0) / 100.0));

                    mAlgresult_ArrList.add(res);

                    // The log compares the result with the distance from source_point to the
                    // current point. That distance depends on the file name having chosen a
                    // source.
                    Log.d(TAG, " [No] " +  res.getPointIndex()
                            + " [Cur_Power] " +  res.getPointPower()
                            + " [Distance] " +  distanceTo(source_point, mTraceArray.get(currentPointNo).getLatLng())
                            + " [NLLS_Err] " + res.getErrorDistance_NLLS());

                    // Builds the rectangle from two corners of the bound, going northeast,
                    // northwest, southwest and southeast, so the outline does not cross itself.
                    mPoly_com2 = mMap.addPolygon(new PolygonOptions()
                            .add(res.getCom2Bound().northeast)
                            .add(new LatLng(res.getCom2Bound().northeast.latitude, res.getCom2Bound().southwest.longitude))
                            .add(res.getCom2Bound().southwest)
                            .add(new LatLng(res.getCom2Bound().southwest.latitude, res.getCom2Bound().northeast.longitude))
                            .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[6]).fillColor(ALT_CIRCLE_GRADIENT_COLORS[6]));


                    // Accepting a result reopens the gate and ends the free-running startup phase
                    // of the timer.
                    gotoNext = true;
                    getFirstAlgRes = false;
                    // Counts consecutive results with the same COM2 center. For example, three
                    // identical centers in a row give 0, 1 and then 2. Any change resets the count
                    // to 0.
                    if(mLatlng_com2_last!=null) {
                        if (mLatlng_com2_last.equals(res.getCom2Bound().getCenter())) {
                            mLatlng_com2_last_remainCNT++;
                        } else {
                            mLatlng_com2_last_remainCNT = 0;
                        }
                    }
                    Log.d(TAG, "[com2_last_remainCNT] "+mLatlng_com2_last_remainCNT);
                    mLatlng_com2_last = res.getCom2Bound().getCenter();

                }catch (Exception e){
                    // Any failure is swallowed. If it happens before gotoNext is set, the timer
                    // stays paused until message 4 or another result arrives.
                    e.getStackTrace();
                }
                break;

            case 2:
                try {
                    if (currentPointNo > 0) {
                        // Turns the position marker to face the direction of travel from the
                        // previous point. The first point has no previous one, so it keeps its
                        // rotation.
                        float bearing = bearingTo(mTraceArray.get(currentPointNo - 1).getLatLng(), mTraceArray.get(currentPointNo).getLatLng());
                        myPositionMarker.setRotation(bearing);
                    }

                    LatLng curPosition = mTraceArray.get(currentPointNo).getLatLng();
                    myPositionMarker.setPosition(curPosition);

                    // Marks the point as visited. Stepping backward does not restore the original
                    // icon.
                    mMarkerArray.get(currentPointNo).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
                    tv_max.setText("Current : " + String.valueOf(Math.round(mTraceArray.get(currentPointNo).getmMaxTraceData() * 100.0) / 100.0) + " dBm");
                    tv_min.setText("Max,Min : " + String.valueOf(Math.round(findingAlg.getMaxPower_ori() * 100.0) / 100.0) + " , " + String.valueOf(Math.round(findingAlg.getMinPower_ori() * 100.0) / 100.0));

                }catch (Exception e){
                    e.getStackTrace();
                }

                break;

            // Reopens the pacing gate without drawing anything.
            case 4:
                gotoNext = true;
                break;

            // The payload is a double array holding latitude, longitude, count and size, in that
            // order. There is no try block here, and mAlgresult_ArrList must already hold at least
            // one result from case 1.
            case 5:  // Circle UPDATE

                double[] res_nlls_circle = (double[]) inputMessage.obj;
                double radios = 0;

                Log.d(TAG,"[res_nlls_circle[2]] "+res_nlls_circle[2]);

                LatLng centerloc = new LatLng(res_nlls_circle[0], res_nlls_circle[1]);

                Log.d(TAG, "[LAT] " + res_nlls_circle[0] + " , [LNG] " + res_nlls_circle[1]
                        + " , [Count] " + res_nlls_circle[2] + " , [Size] " + res_nlls_circle[3]);
                Log.d(TAG, "[mAlgresult_ArrList SIZE] "+mAlgresult_ArrList.size());



                // A latitude of zero or less is treated as no estimate. The radius then stays 0,
                // and the previous preresultmode is reused.
                if(res_nlls_circle[0]>0) {
                    // Distance from the estimate to the center of the latest COM2 bound. It
                    // decides whether the two estimates agree within 100 m.
                    float dis = distanceTo(centerloc, mAlgresult_ArrList.get(mAlgresult_ArrList.size()-1).getCom2Bound().getCenter());

                    // The radius shrinks as the count grows. For example, size 300 with count 10
                    // gives 300 × 1.0 = 300 m, and count 30 gives 300 × 0.6 = 180 m. A count above
                    // 60 makes the result negative, which the minimum radius below then corrects.
                    radios = res_nlls_circle[3] * (1.2 - res_nlls_circle[2] * 0.02);
                    Log.d(TAG,"[radios] "+radios);

                    if(res_nlls_circle[0]>0) {
                        if (dis > 100) {
                            preresultmode = 0;
                        } else {
                            preresultmode = 2;
                            // Because && binds tighter than ||, mode 4 needs the estimates within
                            // 100 m together with either a count above 30 or a fill percentage
                            // above 61.
                            if ((res_nlls_circle[2] > 30) && (dis < 100) || (mAlgresult_ArrList.get(mAlgresult_ArrList.size()-1).getmFinalFillPercent() > 61) && (dis < 100)) {
                                preresultmode = 4;
                                // On the first confirmation, two address lookups start, one for
                                // the current position and one for the estimate. The panel slides
                                // in and a sound plays. The latch stops this from repeating on
                                // later messages.
                                if (!isFindSource) {

                                    ga = new GetAddress("from", myPositionMarker.getPosition().latitude , myPositionMarker.getPosition().longitude,HistoryActivity_playback.this);
                                    ga.execute();

                                    ga = new GetAddress("to", res_nlls_circle[0] , res_nlls_circle[1],HistoryActivity_playback.this);
                                    ga.execute();

                                    showSuspectedAreaInfoview(false);

                                    mSound.PlaySound(0, 0);
                                    isFindSource = true;
                                }
                            }
                        }
                    }
                }

                // minimum circle radius for each result mode
                switch (preresultmode) {
                    case 0:
                        // When no estimate came in, the radius of 0 is raised to the minimum for
                        // the kept mode. For example, mode 2 shows 100 m.
                        if (radios < 200) {
                            radios = 200;
                        }
                        break;
                    case 2:
                        if (radios < 100) {
                            radios = 100;
                        }
                        break;
                    case 4:
                        if (radios < 50) {
                            radios = 50;
                        }
                        break;
                }


                Log.d(TAG,"[preresultmode] = " + preresultmode);


                // A positive count either updates the existing circle or creates it the first
                // time, playing a sound when it is created.
                if (res_nlls_circle[2] > 0) {
                    if (mCircle_alg_nlls1 != null) {

                        mCircle_alg_nlls1.setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]);
                        mCircle_alg_nlls1.setRadius(radios);

                        // The circle is only animated when the new center is more than 50 m away.
                        // Smaller moves leave the center unchanged and update only its color and
                        // radius.
                        if (distanceTo(mCircle_alg_nlls1.getCenter(), centerloc) > 50) {
                            animateCircle(centerloc);
                        }
                    } else {
                        mCircle_alg_nlls1 = mMap.addCircle(new CircleOptions()
                                .center(centerloc)
                                .radius(radios)
                                .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[7])
                                .strokeWidth(0)
                                .fillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]));

                        mSound.PlaySound(0, 0);
                    }
                }else{
                    // A zero count keeps the circle and switches it to the next table entry.
                    // Leaving mode 4 this way releases the latch, so a later confirmation
                    // announces itself again.
                    if(mCircle_alg_nlls1 != null) {
                        mCircle_alg_nlls1.setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode+1]);

                        if(preresultmode == 4) {
                            isFindSource = false;
                        }
                    }
                }


                // Shows the fill percentage of the latest result with the count, rounded to two
                // decimals, and the radius actually used.
                tv_maxgridcell.setText("[Fill %] " + mAlgresult_ArrList.get(mAlgresult_ArrList.size()-1).getmFinalFillPercent());
                tv_maxgridcnt.setText("Count : " + String.valueOf(Math.round(res_nlls_circle[2] * 100.0) / 100.0) + " / Radios : " + radios);

        }
    }

    /**
     * Callback for address lookups. Only the result for the estimate, any mode other than "from",
     * is written to the title and detail text.
     */
    public void handleGetDirectionsResult(String addr,String mode){
        if (!mode.equals("from")) {
             tv_susarea_title_addr.setText(addr);
             tv_susarea_detail_Taddr.setText(addr);
        }
    }

    private void drawFCircle(int mode,int radio){

        if(mode == 1) {
            mCircle_alg_nlls1 = mMap.addCircle(new CircleOptions()
                    .center(point1_circle)
                    .radius(point1_radios)
                    .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
                    .strokeWidth(1)
                    .fillColor(ALT_CIRCLE_GRADIENT_COLORS[0]));
            mCircle_alg_nllsA = mMap.addCircle(new CircleOptions()
                    .center(point1_circle)
                    .radius(point1_radios)
                    .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
                    .strokeWidth(2));

            createLatLngBoundsObject(mTraceArray.get(currentPointNo).getLatLng(), point1_circle);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point1_circle, 16.0f));
            mSound.PlaySound(0, 0);


            vAnimator.setRepeatCount(ValueAnimator.INFINITE);
            vAnimator.setRepeatMode(ValueAnimator.RESTART);  /* PULSE */
            vAnimator.setIntValues(50, 400);
            vAnimator.setDuration(1000);
            vAnimator.setEvaluator(new IntEvaluator());
            vAnimator.setInterpolator(new AccelerateInterpolator());
            vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedFraction = valueAnimator.getAnimatedFraction();
                    Log.e("", "" + animatedFraction);


                    mCircle_alg_nllsA.setRadius(
                            200.0f * animatedFraction);
                }
            });
            vAnimator.start();

        }else{

            vAnimator.cancel();
            mCircle_alg_nllsA.remove();
            mCircle_alg_nlls1.remove();

            mCircle_alg_nlls1 = mMap.addCircle(new CircleOptions()
                    .center(point2_circle)
                    .radius(point2_radios)
                    .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
                    .strokeWidth(1)
                    .fillColor(ALT_CIRCLE_GRADIENT_COLORS[4]));

            mCircle_alg_nlls2 = mMap.addCircle(new CircleOptions()
                    .center(point2_circle)
                    .radius(point2_radios*0.75)
                    .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
                    .strokeWidth(1)

                    .fillColor(ALT_CIRCLE_GRADIENT_COLORS[4]));

            mCircle_alg_nlls3 = mMap.addCircle(new CircleOptions()
                    .center(point2_circle)
                    .radius(point2_radios*0.5)
                    .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
                    .strokeWidth(1)
                    .fillColor(ALT_CIRCLE_GRADIENT_COLORS[4]));

            mCircle_alg_nllsA = mMap.addCircle(new CircleOptions()
                    .center(point2_circle)
                    .radius(point2_radios)
                    .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[5])
                    .strokeWidth(2));


            createLatLngBoundsObject(mTraceArray.get(currentPointNo).getLatLng(), point2_circle);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point2_circle, 16.0f));

            mSound.PlaySound(0, 0);


            vAnimator2.setRepeatCount(ValueAnimator.INFINITE);
            vAnimator2.setRepeatMode(ValueAnimator.RESTART);  /* PULSE */
            vAnimator2.setIntValues(50, 200);
            vAnimator2.setDuration(1000);
            vAnimator2.setEvaluator(new IntEvaluator());
            vAnimator2.setInterpolator(new AccelerateInterpolator());
            vAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedFraction = valueAnimator.getAnimatedFraction();
                    Log.e("", "" + animatedFraction);


                    mCircle_alg_nllsA.setRadius(
                            100.0f * animatedFraction);
                }
            });
            vAnimator2.start();

        }

    }


    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
        if (firstLocation != null && secondLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);

            return builder.build();
        }
        return null;
    }


    /**
     * Static, and holds the activity only weakly, so messages still queued after the activity is
     * destroyed do not keep it in memory. Such messages are dropped once the activity is
     * collected.
     */
    static class AlgHandler extends Handler{

        private final WeakReference<HistoryActivity_playback> mActivity;
        AlgHandler(HistoryActivity_playback activity){
            mActivity = new WeakReference<HistoryActivity_playback>(activity);
        }

        @Override
        public void handleMessage(Message inputMessage) {

            HistoryActivity_playback activity = mActivity.get();
            if(activity != null){
                activity.alg_handleMessage(inputMessage);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "#onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "#onPause");
    }

    /**
     * Straight-line distance in meters, computed with the Location class by reusing the two shared
     * Location fields.
     */
    private float distanceTo(LatLng p1, LatLng p2){
        loc_p1.setLatitude(p1.latitude);
        loc_p1.setLongitude(p1.longitude);
        loc_p2.setLatitude(p2.latitude);
        loc_p2.setLongitude(p2.longitude);
        return loc_p1.distanceTo(loc_p2);
    }
    /**
     * Initial bearing from p1 to p2 in degrees east of true north, in the range -180 to 180. It is
     * used directly as the marker rotation.
     */
    public float bearingTo(LatLng p1, LatLng p2){
        loc_p1.setLatitude(p1.latitude);
        loc_p1.setLongitude(p1.longitude);
        loc_p2.setLatitude(p2.latitude);
        loc_p2.setLongitude(p2.longitude);
        return loc_p1.bearingTo(loc_p2);
    }

    /**
     * Loads a file and rebuilds all state: it clears the map and lists, parses the file, picks the
     * source and direction, and draws every point. For a non-empty file it then starts a new
     * algorithm worker. Any exception is only logged, which leaves the map already cleared.
     */
    public void refreshHistory(String filename)
    {
        try {

            Log.d(TAG,"refreshHistory > filename = "+filename);

            // clear() removes every overlay, so any field still holding a removed shape must be
            // reset, as mCircle_alg_nlls1 is here.
            mMap.clear();
            mCircle_alg_nlls1 = null;

            mTraceArray.clear();
            mTraceArray_MakePoint.clear();
            mMarkerArray.clear();
            mTraceArray_back.clear();
            // Playback restarts from the first point of the new file.
            currentPointNo = 0;

            HistoryParser historyParser = new HistoryParser();
            // The path is built as mRoot, a slash and the name, so names come straight from the
            // drawer list of that folder.
            mTraceArray = historyParser.parsing(mRoot+"/"+filename);
            lastalgSize = mTraceArray.size();

            // A name without its own source point keeps this fixed point and forward playback.
            source_point = alg_source;
            isback = false;
            setSourceLocation(filename);

            Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());

            // Some files are replayed backward. For example, the list [a, b, c] is copied into the
            // scratch list as [c, b, a] and then copied back, so index 0 becomes the last recorded
            // point.
            if(isback) {

                for(int i=mTraceArray.size()-1; i >= 0 ; i--){
                    mTraceArray_back.add(mTraceArray.get(i));
                }
                Log.d(TAG," is BACK = true,  mTraceArray_back.size() = " + mTraceArray_back.size());

                mTraceArray.clear();

                for(int i=0; i < mTraceArray_back.size(); i++){
                    mTraceArray.add(mTraceArray_back.get(i));
                }

                Log.d(TAG," is BACK = true,  mTraceArray.size() = " + mTraceArray.size());
            }


            // An empty file draws nothing and starts no worker.
            if(mTraceArray.size() == 0 ){

            }else{

                isAlgmode = true;

                // A new worker is built for each load, using the settings that onResume read, and
                // is started only after all its parameters have been set.
                findingAlg = new InterferenceFinding(algHandler);
                findingAlg.SetThreadInterval(alg_interval);
                findingAlg.SetGridRatio(alg_grid_extensionRatio);
                findingAlg.SetGridSize(alg_gridCount);
                findingAlg.SetGridSize_resnlls(alg_gridCount_res);
                findingAlg.SetDataDiff(alg_powerLimit);
                findingAlg.SetCOMWeight(alg_COMweight);
                findingAlg.SetSourceLocation(source_point);
                findingAlg.setCOMalgRunning(alg_com);
                findingAlg.start();


                // The label follows the slider as it moves. The algorithm's data-difference limit
                // is updated only when the finger is lifted.
                sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        tv_powerlimit.setText(String.valueOf(Integer.valueOf(progress)));

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        findingAlg.SetDataDiff(seekBar.getProgress());
                    }
                });

                for (int i = 0; i < mTraceArray.size(); i++) {

                    float freq = mTraceArray.get(i).getFrequency();
                    float rssi = mTraceArray.get(i).getmMaxTraceData() ;

                    double lat = mTraceArray.get(i).getLatitude();
                    double lon = mTraceArray.get(i).getLongitude();

                    // The LatLng is cached on each Trace, because every other part of the code
                    // reads getLatLng instead of the raw coordinates.
                    mTraceArray.get(i).setLatLng(new LatLng(lat, lon));


                    DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                    String yourFormattedString = formatter.format(freq);

                    String title = "["+i+"] "+String.valueOf(rssi);
                    double radiusInMeters = 5.0;
                    // The title is the bare index, which the marker click handler parses. The
                    // snippet shows the index together with the power value.
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(mTraceArray.get(i).getLatLng())
                            .title(String.valueOf(i))
                            .snippet(title)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pinmarker));
                    mMarkerArray.add(mMap.addMarker(markerOptions));

                    // A 5 m circle under each point, shaded by power band through setRColor.
                    CircleOptions circleOptions = new CircleOptions()
                            .center(mTraceArray.get(i).getLatLng())
                            .radius(radiusInMeters)
                            .fillColor(AshadeColor[setRColor(rssi)])
                            .strokeColor(AshadeColor[setRColor(rssi)])
                            .strokeWidth(1);
                    mMap.addCircle(circleOptions);
                }

                // The moving position marker starts on the first point. Its "MYLOCATION" title
                // exempts it from the index parsing in the click handler.
                MarkerOptions markerOptions_position = new MarkerOptions().title("MYLOCATION").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_1_160px)).position(mTraceArray.get(0).getLatLng());
                myPositionMarker = mMap.addMarker(markerOptions_position);

                MarkerOptions markerOptions_source = new MarkerOptions().title("SOURCE").icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon)).position(source_point);
                mMap.addMarker(markerOptions_source);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16.0f));
            }

        }catch(Exception e){
            Log.e(TAG, e.toString());
        }
    }

    private double getPathloss(double dis){
        double f = 1800;
        double result = (double)(10 - (32.44 + ((20.0)*Math.log10(f))+((20.0)*Math.log10(dis/1000.0))));
        return result;
    }
    /**
     * Returns the entry names of strPath sorted as plain strings, or null if the path is not a
     * directory. The sort is character by character, so "vtest10.xml" comes before "vtest2.xml".
     * It also records the folder in mPath for getAbsolutePath.
     */
    public String[] getFileList(String strPath)
    {
        File fileRoot = new File(strPath);
        Log.d("HistoryFiles","getFileList str path = "+strPath);

        if( fileRoot.isDirectory() == false ){
            Log.d("HistoryFiles","fileRoot.isDirectory() == false");
            return null;
        }
        mPath = strPath;
        String[] fileList = fileRoot.list();
        Arrays.sort(fileList);
        return fileList;
    }
    /**
     * ".." removes the last path segment, turning "/a/b/c" into "/a/b". Any other name is appended
     * after a slash. The ".." branch needs mPath to contain a '/'.
     */
    public String getAbsolutePath(String strFolder)
    {
        String strPath = "";
        int pos = 0;
        if( "..".equals(strFolder) ){

            pos = mPath.lastIndexOf("/");
            strPath = mPath.substring(0, pos);

        }else{
            strPath = mPath + "/" + strFolder;
        }
        return strPath;
    }


    /**
     * Checks the drawer row, shows the file name as the title, loads it and then closes the
     * drawer.
     */
    private void selectItem(int position) {

        mDrawerList.setItemChecked(position, true);

        setTitle(fileList[position]);

        refreshHistory(fileList[position]);

        mDrawerLayout.closeDrawer(mDrawerList);

    }

    /**
     * Stores the title so that closing the drawer puts the file name back in the action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    /**
     * Reloads the algorithm settings on every resume, including the return from SettingsActivity.
     * The values are stored as strings and parsed, so a non-numeric value would throw here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        alg_interval = Integer.parseInt(SP.getString("alg_interval", "3"));
        alg_grid_extensionRatio = Integer.parseInt(SP.getString("alg_gridratio", "3"));
        alg_gridCount = Integer.parseInt(SP.getString("alg_gridcount", "20"));
        alg_gridCount_res= Integer.parseInt(SP.getString("alg_gridcount_resnlls", "5"));
        alg_powerLimit = Integer.parseInt(SP.getString("alg_powerlimit", "10"));
        alg_COMweight = Integer.parseInt(SP.getString("alg_comweight", "1000"));
        alg_makepointmode = SP.getBoolean("alg_makepointmode",false);

        alg_com = SP.getBoolean("alg_com",true);
        tv_powerlimit.setText(String.valueOf(Integer.valueOf(alg_powerLimit)));
        // Setting progress from code only updates the label through onProgressChanged. The running
        // algorithm keeps its old limit until the slider is released or a file is loaded.
        sb.setProgress(alg_powerLimit);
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
        // Stops the timer so that no ticks feed points or post messages while the activity is not
        // visible.
        isPlay = false ;
        setTimer(false);
        Log.d(TAG, "#onStop");
    }

    /**
     * Syncs the drawer icon with the drawer's restored open or closed state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
    @Override
    public void onBackPressed() {

        // Finishes explicitly after the default back handling.
        super.onBackPressed();
        Log.d(TAG, "#onBackPressed");
        finish();

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the drawer toggle adjust to the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * Forwards the tapped row position to selectItem.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Chooses the reference point and playback direction from the exact file name. The match is
     * case-sensitive. Any unlisted name keeps the defaults that refreshHistory set.
     */
    public void setSourceLocation(String fname) {



        // List positions 0 to 13 correspond to the cases vtest1.xml through vtest14.xml below, and
        // several names share the same point.
        source_point_array.add(new LatLng(37.480031, 126.886853));  //vtest1
        source_point_array.add(new LatLng(37.481300, 126.878155));  //vtest2
        source_point_array.add(new LatLng(37.481300, 126.878155));  //vtest3
        source_point_array.add(new LatLng(37.420493, 126.890421));  //vtest4
        source_point_array.add(new LatLng(37.420493, 126.890421));  //vtest5
        source_point_array.add(new LatLng(37.364020, 126.923632));  //vtest6
        source_point_array.add(new LatLng(37.364020, 126.923632));  //vtest7
        source_point_array.add(new LatLng(37.382532, 126.958257));  //vtest8
        source_point_array.add(new LatLng(37.383448, 126.962293));  //vtest9
        source_point_array.add(new LatLng(37.461916, 126.863208));  //vtest10
        source_point_array.add(new LatLng(37.481300, 126.878155));  //vtest11
        source_point_array.add(new LatLng(37.492643, 126.899375));  //vtest12
        source_point_array.add(new LatLng(37.521218, 126.926712));  //vtest13
        source_point_array.add(new LatLng(37.521218, 126.926712));  //vtest14


        // isback = true makes refreshHistory replay the file in reverse order.
        switch (fname) {
            case "ktest01.xml":
                source_point = new LatLng(37.652677, 126.698103);
                isback = false;
                break;
            case "ktest02.xml":
                source_point = new LatLng(37.651959, 126.697218);
                isback = true;
                break;
            case "ktest03.xml":
                source_point = new LatLng(37.652796, 126.694746);
                isback = true;
                break;
            case "vtest1.xml":
                source_point = source_point_array.get(0);
                isback = false;
                break;
            case "vtest2.xml":
                source_point = source_point_array.get(1);
                isback = false;
                break;
            case "vtest3.xml":
                source_point = source_point_array.get(2);
                isback = false;
                break;
            case "vtest4.xml":
                source_point = source_point_array.get(3);
                isback = true;
                break;
            case "vtest5.xml":
                source_point = source_point_array.get(4);
                isback = false;
                break;
            case "vtest6.xml":
                source_point = source_point_array.get(5);
                isback = true;
                break;
            case "vtest7.xml":
                source_point = source_point_array.get(6);
                isback = false;
                break;
            case "vtest8.xml":
                source_point = source_point_array.get(7);
                isback = false;
                break;
            case "vtest9.xml":
                source_point = source_point_array.get(8);
                isback = false;
                break;
            case "vtest10.xml":
                source_point = source_point_array.get(9);
                isback = false;
                break;
            case "vtest11.xml":
                source_point = source_point_array.get(10);
                isback = true;
                break;
            case "vtest12.xml":
                source_point = source_point_array.get(11);
                isback = false;
                break;
            case "vtest13.xml":
                source_point = source_point_array.get(12);
                isback = false;
                break;
            case "vtest14.xml":
                source_point = source_point_array.get(13);
                isback = false;
                break;
        }
    }
    /**
     * Maps a power value in dBm to a shade index from 0 to 6 using the band table chosen by
     * mPowerThreshold. Larger values give higher indexes.
     */
    private int setRColor(float data)    {
        int resColor = 0 ;

        switch(mPowerThreshold)  {
            case 1:

                if (data > -55)   {
                    resColor = 6 ;
                }else if (data > -60)   {
                    resColor = 5 ;
                }else if (data > -65)   {
                    resColor = 4 ;
                }else if (data > -70)   {
                    resColor = 3 ;
                }else if (data > -75)   {
                    resColor = 2 ;
                }else if (data > -80)   {
                    resColor = 1 ;
                }else if (data > -90)   {
                    resColor = 0 ;
                }

                break;
            case 2:

                // With table 2, for example, -52 fails the tests for -40 and -50, passes the test
                // for -55, and returns 4.
                if (data > -40)   {
                    resColor = 6 ;
                }else if (data > -50)   {
                    resColor = 5 ;
                }else if (data > -55)   {
                    resColor = 4 ;
                }else if (data > -60)   {
                    resColor = 3 ;
                }else if (data > -65)   {
                    resColor = 2 ;
                }else if (data > -70)   {
                    resColor = 1 ;
                }else if (data > -80)   {
                    // Values at or below the lowest bound, such as -85 in table 2, keep the
                    // initial 0, the same shade as the lowest band.
                    resColor = 0 ;
                }

                break;
            case 3:

                if (data > -30)   {
                    resColor = 6 ;
                }else if (data > -40)   {
                    resColor = 5 ;
                }else if (data > -45)   {
                    resColor = 4 ;
                }else if (data > -50)   {
                    resColor = 3 ;
                }else if (data > -55)   {
                    resColor = 2 ;
                }else if (data > -60)   {
                    resColor = 1 ;
                }else if (data > -70)   {
                    resColor = 0 ;
                }
                break;

            default:
                break;
        }

        return resColor;
    }

    /**
     * Stores the default display size in pixels in screen_width and screen_height.
     */
    private void getScreenDimension() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;
    }

}
