/*
 * Replays a recorded measurement trace on a Google map and feeds it point by point to an
 * InterferenceFinding algorithm, then draws the estimates that come back. Picking a file in the
 * drawer calls refreshHistory, which parses the file, may reverse it, picks a source point by file
 * name, starts the algorithm with the settings read in onResume, and draws one numbered marker and
 * one power-coloured circle per point. The playback buttons or a 500 ms Timer advance
 * currentPointNo, add that point to the algorithm and post MESSAGE_ID_2. The algorithm posts
 * results through AlgHandler, and alg_handleMessage turns them into polygons, markers, a result
 * circle and text on the main thread. The gotoNext flag couples the two sides: past index 4, and
 * once a first result has arrived, the timer waits for each result before it adds the next point.
 */
package soltetec.viavi.com.eagleeye.legacy.History;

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
import android.view.Gravity;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Setting.SettingsActivity;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm.AlgResults;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm.InterferenceFinding;
import soltetec.viavi.com.eagleeye.ona800.GoTest.GetAddress;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;

/**
 * Activity that owns the map, the loaded trace, the playback position and the algorithm instance.
 * All map and view updates go through the main thread, either from click handlers or from
 * algHandler.
 */
public class HistoryActivity_playback extends FragmentActivity implements OnMapReadyCallback{
    private String TAG  = "HistoryActivity_pb";
    final Context mContext = this;
    private int screen_width, screen_height;

    private String mRoot = "";
    /**
     * Message codes shared with InterferenceFinding, which receives algHandler: 0 means ready, 1
     * is a result, 2 moves the position marker, 4 releases the playback gate, and 5 is the result
     * circle.
     */
    private static final int MESSAGE_ID_0 = 0;
    private static final int MESSAGE_ID_1 = 1;
    private static final int MESSAGE_ID_2 = 2;
    private static final int MESSAGE_ID_4 = 4;
    private static final int MESSAGE_ID_5 = 5;
    /**
     * Directory last listed by getFileList. getAbsolutePath builds paths from it.
     */
    private String mPath = ""; 
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mPlanetTitles;
    private GoogleMap mMap;

    /**
     * Points of the loaded file in playback order; index i matches the marker in mMarkerArray at
     * index i and the marker title String.valueOf(i).
     */
    ArrayList<Trace> mTraceArray = new ArrayList<>();
    /**
     * Scratch list used only to reverse mTraceArray when isback is set.
     */
    ArrayList<Trace> mTraceArray_back= new ArrayList<>();
    ArrayList<Trace> mTraceArray_pathloss= new ArrayList<>();
    ArrayList<Trace> mTraceArray_MakePoint= new ArrayList<>();
    ArrayList<Trace> mTraceArray_removeUserSignal= new ArrayList<>();
    /**
     * One marker per trace point, in the same order as mTraceArray. MESSAGE_ID_2 swaps the icon of
     * the entry at currentPointNo to mark it as visited.
     */
    private    ArrayList<Marker> mMarkerArray = new ArrayList<>();
    private Marker mpreMarker = null ;
    ArrayList<String> BSPoint = new ArrayList<>();
    /**
     * Seven fill colours for the 5 m point circles, indexed by the 0..6 result of setRColor.
     */
    private int[] AshadeColor = new int[7];
    /**
     * Selects which table of dBm bounds setRColor uses; the shown code only ever leaves it at 2.
     */
    private int mPowerThreshold = 2;
    ImageButton  ib_play,ib_stop, ib_left, ib_right, ib_setting, ib_save, ib_all, ib_navi ;
    RelativeLayout rl_susarea, rl_susarea_title, rl_susarea_detail ;
    TextView tv_susarea_title_addr, tv_susarea_detail_Taddr, tv_susarea_detail_Faddr ;
    SeekBar sb;
    private ArrayList<vertex> mLatLng = new ArrayList<>();
    private ArrayList<vertex> mLatLng2 = new ArrayList<>();
    private ArrayList<Polygon> mGridBlock = new ArrayList<>();

    private final int GRID_COUNT =20;

    private LatLngBounds[][] mLatlngBount_GRID =   new LatLngBounds[GRID_COUNT][GRID_COUNT];
    private LatLng[][] mLatlng_GRID_center_location =   new LatLng[GRID_COUNT][GRID_COUNT];
    private ArrayList<LatLng> mLatlng_GRID_arraylist =   new ArrayList<LatLng>();
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<>();
    private Double[][] mLatlng_GRID_center_LeastSquare;

    private ArrayList<Marker> mMarker_ArrList = new ArrayList<Marker>();
    private ArrayList<Circle> mCircle_ArrList = new ArrayList<Circle>() ;

    /**
     * Index of the next trace point to hand to the algorithm. It is shared between click handlers,
     * the Timer thread and MESSAGE_ID_2, which reads it to place the position marker.
     */
    private int currentPointNo = 0;
    /**
     * Moving marker for the current playback point. It is created in refreshHistory, so buttons
     * that touch it depend on a file having been loaded.
     */
    private Marker myPositionMarker =null;

    private TextView tv_max, tv_min, tv_index, tv_com_errdis, tv_cha, tv_com_gridpo, tv_nlls_errdis, tv_nlls_gridpo
            , tv_maxgridcell, tv_maxgridcnt, tv_powerlimit;

    /**
     * Non-null only while playback runs; setTimer(false) cancels it and clears it.
     */
    private Timer timer;

    /**
     * Reusable Location pair for distanceTo and bearingTo. Both methods overwrite these two
     * objects, so calls from different threads must not overlap.
     */
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");
    private Marker resMarker = null;
    private Polygon resPolygon =null;
    /**
     * Trace size at load time. Playback stops adding points at index lastalgSize - 2, so with 10
     * points only indexes 0..8 are added by play, next and the timer.
     */
    private int lastalgSize = 0;
    /**
     * Source point used when setSourceLocation does not recognise the file name.
     */
    LatLng alg_source = new LatLng(25.121158, 121.532439);;

    Location alg_loc_source = new Location("dummyprovider");

    GetAddress ga;

    //  Algorithm Settings
    private int alg_interval;
    /**
     * The alg_ fields are read from shared preferences in onResume. They reach the algorithm only
     * when refreshHistory creates it, so changed settings apply to the next file loaded; the seek
     * bar is the exception and updates the power limit live.
     */
    private int alg_grid_extensionRatio;
    private int alg_gridCount;
    private int alg_gridCount_res;
    private int alg_powerLimit;
    private  double lat_max;
    private double lat_min;
    private double lng_max;
    private double lng_min;
    private  double lat_max2;
    private double lat_min2;
    private double lng_max2;
    private double lng_min2;
    private int alg_COMweight;
    private boolean alg_remaincircle;
    private boolean alg_com;
    private boolean alg_makepointmode;
    private boolean alg_resultcircle;

    private Marker[] mBoundsMarker= new Marker[4];
    private Polygon mPolyGrid_alg =null ;
    private Polygon mPolyGrid_alg_nlls =null ;
    private Polygon mPoly_com2 = null;
    private LatLng mLatlng_com2_last = null;
    private  int mLatlng_com2_last_remainCNT = 0;

    private Marker mMarker_alg_nlls = null;
    private Marker mMarker_alg_com = null;
    private Circle mCircle_alg_nlls1 = null;
    private Circle mCircle_alg_nlls2 = null;
    private Circle mCircle_alg_nlls3 = null;
    private Circle mCircle_alg_nllsA = null;
    ValueAnimator vAnimator = new ValueAnimator();
    ValueAnimator vAnimator2 = new ValueAnimator();

    private static final double ALT_HEATMAP_OPACITY = 0.6;
	private static final int ALT_HEATMAP_RADIUS = 30;

	/**
	 * Fourteen heat-map colours, paired by index with the fourteen start fractions below.
	 */
	private static final int[] ALT_HEATMAP_GRADIENT_COLORS = {
            Color.argb(0,0, 255,255),
            Color.argb(170,0, 255,255),
            Color.rgb(0,191,255),
            Color.rgb(0,127,255),
            Color.rgb(0,63,255),
            Color.rgb(0,0,255),
            Color.rgb(0,0,223),
            Color.rgb(0,0,191),
            Color.rgb(0,0,159),
            Color.rgb(0,0,127),
            Color.rgb(63,0,91),
            Color.rgb(127,0,63),
            Color.rgb(191,0,31),
            Color.rgb(255,0,0)
    };

	/**
	 * Start fraction for each colour above, rising from 0 to 1 in the same order.
	 */
	public static final float[] ALT_HEATMAP_GRADIENT_START_POINTS = {
        0f, 0.05f, 0.1f, 0.2f, 0.25f, 0.3f, 0.35f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f
    };

    /**
     * Result-circle colours. Indexes 0, 2 and 4 are the fills for result modes 0, 2 and 4, and
     * mode + 1 is used when a result has no count. Index 6 fills the com2 polygon and index 7 is
     * the circle stroke.
     */
    private static final int[] ALT_CIRCLE_GRADIENT_COLORS = {
            Color.parseColor("#400084d3"),
            Color.parseColor("#1A0084d3"),
            Color.parseColor("#400084d3"),
            Color.parseColor("#1A0084d3"),
            Color.parseColor("#400084d3"),
            Color.parseColor("#1A0084d3"),
            Color.parseColor("#800084d3"),
            Color.parseColor("#60ff0000"),
    };
    /**
     * Confidence level of the last result circle: 0 is far, 2 is near and 4 means a suspected
     * source. It also selects the minimum radius and the fill colour.
     */
    private int preresultmode = 0;
    /**
     * Set once mode 4 is first reached, so the address lookup, the info panel and the sound fire
     * only once. It is cleared when a later mode-4 result arrives with no count.
     */
    private boolean isFindSource = false;
    /**
     * Play/pause state toggled by ib_play and cleared by stop, step and onStop.
     */
    private boolean isPlay = false;
    /**
     * True once a non-empty file has started the algorithm. Play, stop and run-all do nothing
     * before that.
     */
    private boolean isAlgmode = false;
    AlgResults res = new AlgResults();
    InterferenceFinding findingAlg;
    /**
     * Set by setSourceLocation for files recorded in reverse; refreshHistory then reverses the
     * point order.
     */
    private boolean isback = false;
    /**
     * Gate for the timer. While false, ticks skip adding points; MESSAGE_ID_1 and MESSAGE_ID_4 set
     * it back to true.
     */
    private boolean gotoNext = true;
    /**
     * Stays true until the first algorithm result arrives, so the timer does not wait for results
     * before then.
     */
    private boolean getFirstAlgRes = true;

    /**
     * Every result received. MESSAGE_ID_5 reads its last entry for the com2 centre and the fill
     * percentage, so it assumes at least one result has already arrived.
     */
    private ArrayList<AlgResults> mAlgresult_ArrList= new ArrayList<AlgResults>();
    /**
     * Known source points looked up by fixed index in setSourceLocation.
     */
    private ArrayList<LatLng> source_point_array=  new ArrayList<LatLng>() ;
    /**
     * Source location passed to the algorithm and drawn as the SOURCE marker.
     */
    private LatLng source_point;
    private LatLng point1= new LatLng(37.400443, 126.633119);
    private LatLng point2= new LatLng(37.399443, 126.631011);
    private LatLng point1_circle= new LatLng(37.401429, 126.630109);
    private LatLng point2_circle= new LatLng(37.399750, 126.632116);
    private boolean isPoint1 = false;
    private boolean isPoint2 = false;
    private int point1_radios = 200;
    private int point2_radios = 100;


    private float mMaxpower = -200;
    private int mMaxpower_lastindex = 0;

    SoundEffect mSound ;

    /**
     * Builds the screen and wires the buttons. The map arrives later in onMapReady, so anything
     * that draws needs both onMapReady and a loaded file first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");
        setContentView(R.layout.history_main_playback);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment);
        mapFragment.getMapAsync(this);

        // Creating the save directory before listing it makes getFileList see a directory, which
        // keeps the drawer list from being null on first run.
        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d(TAG, "mRoot = "+mRoot);
        File path = new File(mRoot);
        if(!path.exists()) path.mkdirs();
        fileList = getFileList(mRoot);
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout); 
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START); 
        // The drawer shows the sorted file names; selectItem uses the clicked position as an index
        // into the same fileList array.
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item_ori, fileList));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        // Restores the file title when the drawer closes and shows the activity title while it is
        // open; setTitle keeps mTitle current.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, 
                mDrawerLayout, 
                R.drawable.ic_drawer, 
                R.string.drawer_open,
                R.string.drawer_close
        ) {

            public void onDrawerClosed(View view) { 
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };  

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Fixed ARGB values for the seven power levels of setRColor.
        AshadeColor[0]=-2006515790;
        AshadeColor[1]=-2006515866;
        AshadeColor[2]=-2001535130;
        AshadeColor[3]=-1996488858;
        AshadeColor[4]=-1996508570;
        AshadeColor[5]=-1996528026;
        AshadeColor[6]=-2003238912;

        ib_play = (ImageButton) findViewById(R.id.ib_play);
        ib_stop = (ImageButton) findViewById(R.id.ib_stop);
        ib_left = (ImageButton) findViewById(R.id.ib_priv);
        ib_right = (ImageButton) findViewById(R.id.ib_next);
        ib_setting = (ImageButton) findViewById(R.id.ib_settings);
        ib_save = (ImageButton) findViewById(R.id.ib_save);
        ib_all = (ImageButton) findViewById(R.id.ib_all);
        ib_navi = (ImageButton) findViewById(R.id.ib_navi);
        sb = (SeekBar)findViewById(R.id.sb_powerlimit); // initiate the Seek bar 
        tv_powerlimit = (TextView) findViewById(R.id.tv_powerlimit);
        rl_susarea = (RelativeLayout)findViewById(R.id.rl_susarea);
        rl_susarea_title= (RelativeLayout)findViewById(R.id.rl_susarea_title);
        rl_susarea_detail= (RelativeLayout)findViewById(R.id.rl_susarea_detail);
        tv_susarea_title_addr = (TextView)findViewById(R.id.tv_susarea_title_addr);
        tv_susarea_detail_Taddr = (TextView)findViewById(R.id.tv_susarea_detail_Taddr);
        // Tapping the collapsed address bar hides it and slides the detail panel in from the top.
        rl_susarea_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_susarea_detail.setVisibility(View.VISIBLE);
                rl_susarea_title.animate().alpha(1f).alphaBy(0f).setDuration(50).start();
                rl_susarea_title.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(HistoryActivity_playback.this, R.anim.slide_toptobottom);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rl_susarea_detail.startAnimation(animation);
            }
        });
        rl_susarea_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the detail panel only when its slide-out ends, then shows the title bar
                // again, so the panel stays visible while it animates.
                Animation animation = AnimationUtils.loadAnimation(HistoryActivity_playback.this, R.anim.slide_bottomttotop);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_susarea_title.setVisibility(View.VISIBLE);
                        rl_susarea_detail.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rl_susarea_detail.startAnimation(animation);
            }
        });

        tv_index   = (TextView)findViewById(R.id.tv_index);
        tv_com_errdis   = (TextView)findViewById(R.id.tv_com1);
        tv_com_gridpo   = (TextView)findViewById(R.id.tv_com2);
        tv_nlls_errdis   = (TextView)findViewById(R.id.tv_nlls1);
        tv_nlls_gridpo   = (TextView)findViewById(R.id.tv_nlls2);

        tv_max  = (TextView)findViewById(R.id.tv_max) ;
        tv_min  = (TextView)findViewById(R.id.tv_min) ;
        tv_cha  = (TextView)findViewById(R.id.tv_cha) ;
        tv_maxgridcell  = (TextView)findViewById(R.id.tv_maxcellpo) ;
        tv_maxgridcnt  = (TextView)findViewById(R.id.tv_maxcellcnt) ;

        // Screen size is stored in screen_width and screen_height.
        getScreenDimension();
        mSound = new  SoundEffect(mContext) ;
        // Toggles playback. Starting adds the current point at once and advances, then the timer
        // continues from the next index every 500 ms.
        ib_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // No algorithm exists until a file has loaded.
                if(!isAlgmode)
                    return;
                if(!isPlay) {
                    isPlay = true;
                    if(currentPointNo < lastalgSize -1){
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
        // Stops playback, rewinds to index 0, moves the position marker to the first point and
        // clears the points the algorithm has collected.
        ib_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPlay = false;
                setTimer(false);
                // The index is reset even without a loaded file; the early return below only skips
                // the marker and algorithm calls that need one.
                currentPointNo = 0;
                if(!isAlgmode || mTraceArray.size()==0)
                    return;
                myPositionMarker.setPosition(mTraceArray.get(0).getLatLng());
                findingAlg.clearData();
            }
        });
        // Steps back one point: the algorithm drops its last vertex and the index goes down by
        // one.
        ib_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPlay = false;
                setTimer(false);
                if(currentPointNo !=0 ){
                    findingAlg.removeVertex();
                    // The message is queued from the main thread, so it is handled after this
                    // click handler returns; by then currentPointNo is already decremented, and
                    // the marker shows the new index.
                    Message vMessage = Message.obtain();
                    vMessage.what = MESSAGE_ID_2;
                    algHandler.sendMessage(vMessage);
                    currentPointNo--;
                }
                else{
                    Toast.makeText(HistoryActivity_playback.this, "First aPoint.", Toast.LENGTH_SHORT).show();
                }
                Toast.makeText(HistoryActivity_playback.this, "currentPointNo = "+currentPointNo, Toast.LENGTH_SHORT).show();
            }
        });
        // Steps forward one point, under the same lastalgSize - 1 limit as the timer.
        ib_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPlay = false;
                setTimer(false);
                // Adds the point at the current index, queues the marker update, and then
                // advances; MESSAGE_ID_2 runs afterwards and places the marker at the advanced
                // index.
                if(currentPointNo < lastalgSize -1){
                    findingAlg.addVertex(mTraceArray.get(currentPointNo));
                    Message vMessage = Message.obtain();
                    vMessage.what = MESSAGE_ID_2;
                    algHandler.sendMessage(vMessage);
                    currentPointNo++;
                }
                else{
                    Toast.makeText(HistoryActivity_playback.this, "Last aPoint.", Toast.LENGTH_SHORT).show();
                }
                Toast.makeText(HistoryActivity_playback.this, "currentPointNo = "+currentPointNo, Toast.LENGTH_SHORT).show();
            }
        });
        // Opens the settings screen; onResume reloads the preferences when this activity returns.
        ib_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent i = new Intent(HistoryActivity_playback.this, SettingsActivity.class);
                startActivity(i);
            }
        });

        // Only offers the save dialog when mTraceArray_MakePoint has entries.
        ib_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mTraceArray_MakePoint.size()>0) {
                    Log.d(TAG, "#btn_save.setOnClick");
                    final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.savedialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(dialogView);
                    final EditText et_save = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                    // Proposes a file name from the current time in the pattern
                    // year-month-day-hour-minute-second.
                    et_save.setText(DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString());
                    builder.setCancelable(false).setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (et_save.getText().toString() == null) {
                                        Toast.makeText(HistoryActivity_playback.this, "File Name is NULL.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    builder.setCancelable(false).setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
            }
        });
        // Hands the whole trace to the algorithm in one call instead of point by point.
        ib_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!isAlgmode)
                    return;
                findingAlg.run_all(mTraceArray);
            }
        });

        ib_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes the current visibility, so a visible panel slides out and a hidden one
                // slides in.
                showSuspectedAreaInfoview(rl_susarea.getVisibility()==View.VISIBLE?true:false);
            }
        });


    }
    /**
     * Slides mCircle_alg_nlls1 to toPosition over 500 ms with a linear interpolation and redraws
     * about every 16 ms. Halfway, at 250 ms, t is 0.5 and the centre is the midpoint of start and
     * target. Frames after 500 ms give t above 1, which ends the loop and makes the circle
     * visible.
     */
    public boolean animateCircle(final LatLng toPosition) {
        Log.d(TAG, "[animateCircle]");
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        // The start point goes to screen pixels and back, so the start latitude and longitude are
        // those of the circle centre's pixel.
        Point startPoint = proj.toScreenLocation(mCircle_alg_nlls1.getCenter());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            public void run() {

                long elapsed = SystemClock.uptimeMillis() - start;
                // Elapsed milliseconds divided by the 500 ms duration give the progress fraction.
                float t = interpolator.getInterpolation((float)elapsed
                        / 500);
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                mCircle_alg_nlls1.setCenter(new LatLng(lat, lng));
                // Repost until the target is reached; the last frame may slightly overshoot
                // because t is not clamped.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
                    mCircle_alg_nlls1.setVisible(true);
                }
            }
        });
        return true;
    }
    /**
     * clicked is true when the panel is visible. Then it slides out to the left and becomes GONE
     * only when the animation ends; otherwise it is made visible first, so the slide-in can be
     * seen.
     */
    private void showSuspectedAreaInfoview(boolean clicked){
        if(clicked){
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_out_left);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rl_susarea.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rl_susarea.startAnimation(animation);
        }
        else {
            rl_susarea.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.pull_in_left);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rl_susarea.startAnimation(animation);
        }
    }
    /**
     * Starts or stops a Timer whose task runs on its own background thread every 500 ms, after 10
     * ms. Each run adds the point at currentPointNo to the algorithm and posts MESSAGE_ID_2, so
     * all view work is done on the main thread.
     */
    public void setTimer(boolean s){
        if(s==true){
            // A new Timer is created on every start, because a cancelled Timer cannot be scheduled
            // again.
            timer = new Timer();
            timer.schedule(new TimerTask(){
                public void run() {
                    // While gotoNext is false the tick does nothing, which paces playback to the
                    // algorithm's results.
                    if(gotoNext) {
                        if (currentPointNo < lastalgSize - 1) {
                            Log.d("ALG_PER"," addVertex() currentPointNo = "+currentPointNo);
                            findingAlg.addVertex(mTraceArray.get(currentPointNo));
                            Message vMessage = Message.obtain();
                            vMessage.what = MESSAGE_ID_2;
                            algHandler.sendMessage(vMessage);
                            // Past index 4, and once a first result has arrived, each added point
                            // closes the gate until MESSAGE_ID_1 or MESSAGE_ID_4 opens it.
                            if(currentPointNo > 4 && !getFirstAlgRes){
                                gotoNext = false;
                            }
                            currentPointNo++;
                        } else
                            timer.cancel();
                    }
                }
            }, 10, 500);	//Timer 설정
        }
        else{
            // Safe to call when no timer is running.
            if(timer !=null){
                timer.cancel();
                timer = null;
            }
        }
    }
    /**
     * Keeps the map, turns on zoom buttons, compass and gestures, and installs the marker-click
     * handler that jumps playback.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {
                String str_idd = arg0.getId();
                String str_title = arg0.getTitle();
                // For the fixed-title markers, returning false keeps the map's default click
                // behaviour.
                if(str_title.equals("Selected")||str_title.equals("MYLOCATION")||str_title.equals("SOURCE")||str_title.equals("NLLS")||str_title.equals("COM"))
                    return false;
                // A trace marker's title is its index in mTraceArray, as set in refreshHistory.
                int submID = Integer.parseInt(str_idd.substring(1,str_idd.length()))-2;
                int submID_title = Integer.parseInt(str_title);
                String csub = String. valueOf(submID);

                // The marker is renamed to "Selected", so clicking it again takes the default path
                // above.
                arg0.setTitle("Selected");
                Log.d(TAG, "arg0.getId() = "+str_idd);
                Log.d(TAG, "currentPointNo = "+currentPointNo);
                Log.d(TAG, "submID_title = "+submID_title);

                // Playback continues from the clicked point the next time a point is added.
                currentPointNo =  submID_title;
                return true;
            }
        });
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng arg0) {


            }
        });
    }

    /**
     * Forwards messages to the activity through a weak reference, so a message still queued does
     * not keep a closed activity alive; messages that arrive after it is gone are dropped.
     */
    static class AlgHandler extends Handler {
        private final WeakReference<HistoryActivity_playback> mActivity;
        AlgHandler(HistoryActivity_playback activity) {
            mActivity = new WeakReference<HistoryActivity_playback>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryActivity_playback history = mActivity.get();
            if (history != null) {
                history.alg_handleMessage(msg);
            }
        }
    }

    /**
     * Created during construction on the main thread, so its messages run on the main looper even
     * when the Timer or the algorithm sends them.
     */
    private final AlgHandler algHandler = new AlgHandler(this);

    /**
     * Applies algorithm and playback messages to the map and the text views. Each case depends on
     * state set by refreshHistory, and MESSAGE_ID_5 also depends on at least one MESSAGE_ID_1
     * result.
     */
    private void alg_handleMessage(Message msg){
        switch (msg.what) {
            case MESSAGE_ID_0: { // 생성자,
                Toast.makeText(mContext, "Algorithm is Ready!!", Toast.LENGTH_SHORT).show();
            }
            break;
            case MESSAGE_ID_1: { // Algorithm result
                try {

                    Log.d(TAG, "ALG_RESULT");
                    // A null result still reopens the gate, so playback does not stall when the
                    // algorithm reports nothing.
                    if(msg.obj == null ){
                        gotoNext = true;
                        return;
                    }
                    res = ((AlgResults) msg.obj);
                    // Earlier overlays are removed before the new ones are added, so only the
                    // latest grid and com2 box stay on the map.
                    if(mPolyGrid_alg !=null)mPolyGrid_alg.remove();
                    if(mPoly_com2 !=null)mPoly_com2.remove();

                    // The four grid corners from the result outline the current search grid in
                    // red.
                    PolygonOptions polygonOptions = new PolygonOptions()
                            .add(res.getGridPosition()[0])
                            .add(res.getGridPosition()[1])
                            .add(res.getGridPosition()[2])
                            .add(res.getGridPosition()[3])
                            .strokeWidth(3).strokeColor(Color.RED);
                    mPolyGrid_alg = mMap.addPolygon(polygonOptions);

                    if(mMarker_alg_nlls != null)
                        mMarker_alg_nlls.remove();
                    // The COM marker exists only while the COM option from the preferences is on.
                    if(alg_com){
                        if(mMarker_alg_com !=null)
                            mMarker_alg_com.remove();
                    }


                    mMarker_alg_nlls = mMap.addMarker(new MarkerOptions().position(res.getResult_NLLS()).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_nlls)).title("NLLS"));

                    tv_index.setText("Index : "+String. valueOf(currentPointNo));
                    if(alg_com) {
                        mMarker_alg_com = mMap.addMarker(new MarkerOptions().position(res.getResult_COM()).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_com)).title("COM"));
                        // Distances are rounded to two decimals: 12.3456 becomes round(1234.56) =
                        // 1235, divided by 100.0 gives 12.35.
                        tv_com_errdis.setText(String.valueOf(Math.round(res.getErrorDistance_COM() * 100.0) / 100.0) + " m");
                        tv_com_gridpo.setText(String.valueOf(res.getGridCellPosition_COM()[0] + "," + String.valueOf(res.getGridCellPosition_COM()[1])));
                    }
                    tv_nlls_errdis.setText(String.valueOf(Math.round(res.getErrorDistance_NLLS()*100.0)/100.0)+" m");
                    tv_nlls_gridpo.setText(String.valueOf(res.getGridCellPosition_NLLS()[0] + "," + String.valueOf(res.getGridCellPosition_NLLS()[1])));
                    tv_cha.setText("Threshold : "+String. valueOf(Math.round(res.getThreshold()*100.0)/100.0));
                    // Kept for MESSAGE_ID_5, which reads the newest entry.
                    mAlgresult_ArrList.add(res);

                    Log.d(TAG," [No] " + res.getPointIndex() + " [Cur_Power] " + res.getPointPower() + " [Distance] " + distanceTo(source_point, mTraceArray.get(currentPointNo).getLatLng()) + " [NLLS_Err] " + res.getErrorDistance_NLLS());

                    // Draws the com2 bounds as a filled rectangle from its two corners plus the
                    // two mixed corners.
                    mPoly_com2 = mMap.addPolygon(new PolygonOptions()
                                    .add(res.getCom2Bound().northeast)
                                    .add(new LatLng(res.getCom2Bound().northeast.latitude, res.getCom2Bound().southwest.longitude))
                                    .add(res.getCom2Bound().southwest)
                                    .add(new LatLng(res.getCom2Bound().southwest.latitude, res.getCom2Bound().northeast.longitude))
                                    .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[6]).fillColor(ALT_CIRCLE_GRADIENT_COLORS[6])
                    );
                    // Reopens the timer gate and marks that results are now arriving.
                    gotoNext = true;
                    getFirstAlgRes = false;

                    // Counts how many results in a row keep the same com2 centre; a different
                    // centre resets the count to 0.
                    if(mLatlng_com2_last!=null){
                        if(mLatlng_com2_last.equals(res.getCom2Bound().getCenter())){
                            mLatlng_com2_last_remainCNT++;
                        }
                        else{
                            mLatlng_com2_last_remainCNT = 0;
                        }
                    }
                    Log.d(TAG, "[com2_last_remainCNT] "+mLatlng_com2_last_remainCNT);
                    mLatlng_com2_last = res.getCom2Bound().getCenter();

                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            break;
            case MESSAGE_ID_2: { // GPS point
                try {
                    // Without a previous point no heading exists, so the first point keeps the
                    // marker's current rotation.
                    if(currentPointNo>0) {
                        // Heading in degrees from the previous point to the current one, as
                        // returned by Location.bearingTo.
                        float angle = bearingTo(mTraceArray.get(currentPointNo - 1).getLatLng(), mTraceArray.get(currentPointNo).getLatLng());
                        myPositionMarker.setRotation(angle);
                    }
                    LatLng pos = mTraceArray.get(currentPointNo).getLatLng();
                    myPositionMarker.setPosition(pos);

                    // Marks the marker for this point as visited.
                    mMarkerArray.get(currentPointNo).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

                    tv_max.setText("Current : "+String. valueOf(Math.round(mTraceArray.get(currentPointNo).getmMaxTraceData()*100.0)/100.0)+" dBm");
                    // Shows the power of this point and the max and min the algorithm has seen,
                    // each rounded to two decimals.
                    tv_min.setText("Max,Min : "+String. valueOf(Math.round(findingAlg.getMaxPower_ori()*100.0)/100.0)+" , "+
                            String. valueOf(Math.round(findingAlg.getMinPower_ori()*100.0)/100.0));
                }
                catch(Exception e){
                    e.getStackTrace();
                }

            }
            break;
            // Only reopens the timer gate.
            case MESSAGE_ID_4: { // pointid

                gotoNext = true;

            }
            break;
            case MESSAGE_ID_5: { // result 2 
                // Payload as labelled in the log: [0] latitude, [1] longitude, [2] count, [3]
                // size.
                double[] tempdoublearray = (double[])msg.obj;
                Log.d(TAG, "[res_nlls_circle[2]] "+tempdoublearray[2]);
                LatLng nllspoint = new LatLng(tempdoublearray[0], tempdoublearray[1]);

                // If the payload has no valid latitude, radios stays 0 and is then raised to the
                // minimum of the previous mode below.
                float distance = 0 ;
                double radios = 0;
                Log.d(TAG, "[LAT] "+tempdoublearray[0]+" , [LNG] "+tempdoublearray[1]+" , [Count] "+tempdoublearray[2]+" , [Size] "+tempdoublearray[3]);
                Log.d(TAG, "[mAlgresult_ArrList SIZE] "+mAlgresult_ArrList.size());
                // without a valid point the previous result mode is kept
                if(tempdoublearray[0] >0) {
                    // Distance in metres between the reported point and the centre of the latest
                    // com2 box.
                    distance = distanceTo(nllspoint, mAlgresult_ArrList.get(mAlgresult_ArrList.size() - 1).getCom2Bound().getCenter());
                    // The radius shrinks as the count grows: size 300 with count 10 gives 300 ×
                    // (1.2 − 0.2) = 300 m, and with count 30 it gives 300 × 0.6 = 180 m.
                    radios = tempdoublearray[3]*(1.2-tempdoublearray[2]*0.02);
                    Log.d(TAG, "[radios] "+radios);
                    if (tempdoublearray[0] > 0) {
                        // More than 100 m from the com2 centre is mode 0. Within 100 m it is mode
                        // 2, and it rises to mode 4 when the count is over 30 or the latest fill
                        // percentage is over 61.
                        if (distance > 100 )
                            preresultmode = 0;
                        else {
                            preresultmode = 2;
                            if ((tempdoublearray[2] > 30 && distance < 100)
                                    || (mAlgresult_ArrList.get(mAlgresult_ArrList.size() - 1).getmFinalFillPercent() > 61 && distance < 100))
                                preresultmode = 4;
                            // On the first mode-4 result, addresses are looked up for the current
                            // position and for the estimated point, the info panel opens and a
                            // sound plays.
                            if (!isFindSource && preresultmode == 4) {

                                ga = new GetAddress("from", myPositionMarker.getPosition().latitude, myPositionMarker.getPosition().longitude, this);
                                ga.execute(new Void[0]);
                                ga = new GetAddress("to", tempdoublearray[0], tempdoublearray[1], this);
                                ga.execute(new Void[0]);
                                showSuspectedAreaInfoview(false);
                                mSound.PlaySound(0, 0);
                                isFindSource = true;
                            }
                        }
                    }
                }

                // Each mode has a minimum radius: 200, 100 or 50 m. Size 300 with count 50 gives
                // 300 × 0.2 = 60 m, which mode 0 raises to 200 m but mode 4 leaves at 60 m.
                switch (preresultmode){
                    case 0 :
                        if(radios < 200) radios =200;
                        break;
                    case 2 :
                        if(radios < 100) radios =100;
                        break;
                    case 4 :
                        if(radios < 50) radios =50;
                        break;
                    default:
                        break;
                }

                Log.d(TAG, "[preresultmode] = "+preresultmode);
                // A positive count draws or updates the circle in the mode's fill colour. A zero
                // count only dims an existing circle to the next colour index.
                if (tempdoublearray[2] > 0) {
                    if (mCircle_alg_nlls1 != null) {
                        mCircle_alg_nlls1.setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]);
                        mCircle_alg_nlls1.setRadius(radios);
                        // The circle is only animated when it would move more than 50 m, so small
                        // shifts keep it in place.
                        if(distanceTo(mCircle_alg_nlls1.getCenter(), nllspoint)>50) {
                            animateCircle(nllspoint);
                        }
                    }
                    else {
                        // The first circle appears at its position at once and plays a sound;
                        // later results update it.
                        mCircle_alg_nlls1 = mMap.addCircle(new CircleOptions()
                                .center(nllspoint)
                                .radius(radios)
                                .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[7])
                                .strokeWidth(0)
                                .fillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]));
                        mSound.PlaySound(0, 0);
                    }

                } else {
                    if (mCircle_alg_nlls1 != null) {
                        // Works because each mode's dimmed colour sits at mode + 1 in
                        // ALT_CIRCLE_GRADIENT_COLORS.
                        mCircle_alg_nlls1.setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode+1]);
                        // Losing the count in mode 4 lets a later mode-4 result trigger the
                        // address lookup and the panel again.
                        if(preresultmode == 4){
                            isFindSource = false;
                        }
                    }
                }

                // Reads the newest entry, so this case also needs at least one earlier
                // MESSAGE_ID_1 result.
                tv_maxgridcell.setText("[Fill %] "+mAlgresult_ArrList.get(mAlgresult_ArrList.size()-1).getmFinalFillPercent());

                tv_maxgridcnt.setText("Count : "+String. valueOf(Math.round(tempdoublearray[2]*100)/100.0)+" / Radios : "+radios);
            }
            break;
            default: {
            }
            break;
        }
    }
    /**
     * Receives an address tagged "from" or "to"; only the "to" address, the estimated point from
     * MESSAGE_ID_5, is shown in both panel fields.
     */
    public void handleGetDirectionsResult(String addr, String fromTo    ) {
        if(fromTo.equals("from"))
            return;
        else {
            tv_susarea_title_addr.setText(addr);
            tv_susarea_detail_Taddr.setText(addr);
        }

    }
    /**
     * Draws a fixed circle at point1_circle (index 1) or at point2_circle (any other index), with
     * a ring that repeats a growth every second. The ring radius comes from the animated fraction,
     * not from the int range: fraction 0.5 gives 100 m around point 1 and 50 m around point 2.
     */
    private void drawFCircle(int index, int mode){
        if(index==1) {
            mCircle_alg_nlls1 = mMap.addCircle(new CircleOptions()
                            .center(point1_circle)
                            .radius(point1_radios)
                            .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
                            .strokeWidth(1)
                            .fillColor(ALT_CIRCLE_GRADIENT_COLORS[0])
            );
            mCircle_alg_nllsA = mMap.addCircle(new CircleOptions()
                            .center(point1_circle)
                            .radius(point1_radios)
                            .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
                            .strokeWidth(2)
            );
            // Bounds covering the current point and the circle centre.
            createLatLngBoundsObject( mTraceArray.get(currentPointNo).getLatLng(), point1_circle);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point1_circle, 16));
            mSound.PlaySound(0, 0);
            // INFINITE with RESTART makes the ring grow from the start again each second until
            // cancelled.
            vAnimator.setRepeatCount(ValueAnimator.INFINITE);
            vAnimator.setRepeatMode(ValueAnimator.RESTART);

            vAnimator.setIntValues(50, 400);
            vAnimator.setDuration(1000);
            vAnimator.setEvaluator(new IntEvaluator());
            vAnimator.setInterpolator(new AccelerateInterpolator());
            vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    Log.e("", fraction + "");
                    mCircle_alg_nllsA.setRadius(fraction * 200);
                }
            });
            vAnimator.start();
        }
        else{
            // Stops the first pulse and removes the first circles, so only the point-2 set stays;
            // this branch assumes index 1 was drawn first, or the removals act on null.
            vAnimator.cancel();
            mCircle_alg_nllsA.remove();
            mCircle_alg_nlls1.remove();
            // Three circles at 100%, 75% and 50% of point2_radios: 100, 75 and 50 m with the
            // default 100.
            mCircle_alg_nlls1 = mMap.addCircle(new CircleOptions()
                            .center(point2_circle)
                            .radius(point2_radios)
                            .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
                            .strokeWidth(1)
                            .fillColor(ALT_CIRCLE_GRADIENT_COLORS[4])
            );
            mCircle_alg_nlls2 = mMap.addCircle(new CircleOptions()
                            .center(point2_circle)
                            .radius(point2_radios * 0.75)
                            .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
                            .strokeWidth(1)
                            .fillColor(ALT_CIRCLE_GRADIENT_COLORS[4])
            );
            mCircle_alg_nlls3 = mMap.addCircle(new CircleOptions()
                            .center(point2_circle)
                            .radius(point2_radios * 0.5)
                            .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
                            .strokeWidth(1)
                            .fillColor(ALT_CIRCLE_GRADIENT_COLORS[4])
            );
            mCircle_alg_nllsA = mMap.addCircle(new CircleOptions()
                            .center(point2_circle)
                            .radius(point2_radios)
                            .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[5])
                            .strokeWidth(2)
            );
            createLatLngBoundsObject( mTraceArray.get(currentPointNo).getLatLng(), point2_circle);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point2_circle, 16));
            mSound.PlaySound(0, 0);
            vAnimator2.setRepeatCount(ValueAnimator.INFINITE);
            vAnimator2.setRepeatMode(ValueAnimator.RESTART);

            vAnimator2.setIntValues(50, 200);
            vAnimator2.setDuration(1000);
            vAnimator2.setEvaluator(new IntEvaluator());
            vAnimator2.setInterpolator(new AccelerateInterpolator());
            vAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    Log.e("", fraction + "");
                    mCircle_alg_nllsA.setRadius(fraction * 100);
                }
            });
            vAnimator2.start();
        }
    }
    /**
     * Smallest bounds containing both points, or null when either point is null.
     */
    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
        if (firstLocation != null && secondLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);

            return builder.build();
        }
        return null;
    }
    /**
     * Only logs; stopping the algorithm or the timer is not done here.
     */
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
     * Straight-line distance in metres from Location.distanceTo, using the shared loc_p1 and
     * loc_p2.
     */
    private float distanceTo(LatLng source, LatLng dest) {
        loc_p1.setLatitude(source.latitude);
        loc_p1.setLongitude(source.longitude);
        loc_p2.setLatitude(dest.latitude);
        loc_p2.setLongitude(dest.longitude);
        return loc_p1.distanceTo(loc_p2);
    }
    /**
     * Initial bearing in degrees east of true north, in the range -180 to 180, using the shared
     * loc_p1 and loc_p2.
     */
    public float bearingTo (LatLng source, LatLng dest)
    {
        loc_p1.setLatitude(source.latitude);
        loc_p1.setLongitude(source.longitude);
        loc_p2.setLatitude(dest.latitude);
        loc_p2.setLongitude(dest.longitude);
        return loc_p1.bearingTo(loc_p2);
    }
    /**
     * Loads a trace file and restarts the replay. It clears the map and every list, parses the
     * file, applies the per-file source and direction, starts a new algorithm and draws all
     * points. Any exception is only logged, which can leave the screen half built.
     */
    public void refreshHistory(String filename) {
        try{
            Log.d(TAG, "refreshHistory > filename = "+filename);
            // mMap.clear() removes every overlay, so the cached circle reference is dropped;
            // otherwise MESSAGE_ID_5 would update a circle that is no longer on the map instead of
            // creating a new one.
            mMap.clear();
            mCircle_alg_nlls1 = null;
            // remove all markers
            mTraceArray.clear();
            mTraceArray_MakePoint.clear();
            mMarkerArray.clear();
            mTraceArray_back.clear();
            currentPointNo =0;

            HistoryParser hp= new HistoryParser();

            mTraceArray = hp.parsing(mRoot +"/"+filename);
            // Taken before any reversal; reversing keeps the size, so the bound still holds.
            lastalgSize = mTraceArray.size();
            // A name without its own source point keeps this fixed point and forward playback.
            source_point = alg_source;
            // Reset before the lookup, so a file that is not in the table plays forward.
            isback = false;
            setSourceLocation(filename);
            Log.d(TAG, "refreshHistory > mTraceArray.size() = "+mTraceArray.size());

            // 역방향 정상 수집 되었을 경우.
            if(isback){
                // Builds the reversed copy first and then copies it back, so mTraceArray keeps its
                // object but its order is reversed.
                for(int i = mTraceArray.size()-1; i>=0; i--){
                    mTraceArray_back.add(mTraceArray.get(i));
                }

                Log.d(TAG, " is BACK = true, "+" mTraceArray_back.size() = "+mTraceArray_back.size());
                mTraceArray.clear();
                for(int i = 0; i<mTraceArray_back.size(); i++){
                    mTraceArray.add(mTraceArray_back.get(i));
                }
                Log.d(TAG, " is BACK = true, "+" mTraceArray.size() = "+mTraceArray.size());
            }
            // An empty file leaves isAlgmode as it was and draws nothing.
            if(mTraceArray.size()==0)
                return;

            isAlgmode = true;
            // The algorithm reports back through algHandler, and its settings must be set before
            // start().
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
            // The seek bar label follows the thumb, but the algorithm's power limit changes only
            // when the touch ends.
            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    findingAlg.SetDataDiff(seekBar.getProgress());
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    tv_powerlimit.setText(String.valueOf(Integer.valueOf(progress)));
                }
            }); // set seekbar

            for (int i = 0; i < mTraceArray.size() ; i++) {
                float frequency= mTraceArray.get(i).getFrequency();
                float dbm = mTraceArray.get(i).getmMaxTraceData() ;
                double tmp_latitude = mTraceArray.get(i).getLatitude();
                double tmp_longitude = mTraceArray.get(i).getLongitude();
                // Each point gets its LatLng from the parsed latitude and longitude; the markers,
                // playback and distance code below read getLatLng().
                mTraceArray.get(i).setLatLng(new LatLng(tmp_latitude, tmp_longitude));

                DecimalFormat comma = new DecimalFormat("###,###,###,###"); // 주파수 콤마
                String price = comma.format(frequency);// 주파수 콤마
                String  str_snippet = ("["+(i)+"]"+" "+String.valueOf(dbm));
                // The title is the point index that the marker-click handler parses back into
                // currentPointNo; the snippet shows the index and the dBm value.
                Marker tempmMarker = mMap.addMarker(new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title(String.valueOf(i))
                                .snippet(str_snippet)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pinmarker))
                );
                mMarkerArray.add(tempmMarker);
                // 5 m circle coloured by the point's power level from setRColor.
                mMap.addCircle(new CircleOptions()
                                .center(mTraceArray.get(i).getLatLng())
                                .radius(5)
                                        // In meters
                                .fillColor(AshadeColor[setRColor(dbm)])
                                .strokeColor(AshadeColor[setRColor(dbm)])
                                .strokeWidth(1)
                );
            }
            // The position marker starts on the first point and is moved by MESSAGE_ID_2.
            myPositionMarker  = mMap.addMarker(new MarkerOptions()
                            .title("MYLOCATION")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_1_160px))
                            .position(mTraceArray.get(0).getLatLng())
            );

            // Marks the source point chosen for this file.
            Marker tempmarker= mMap.addMarker(new MarkerOptions()
                    .title("SOURCE")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon))
                    .position(source_point)
            );

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));

        }catch(Exception e){
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Link budget with free-space loss for 1800 MHz and a 10 dB gain, distance in metres: at 1000
     * m the loss is 20·log10(1800) + 32.44 + 0 ≈ 97.55 dB, giving about −87.55.
     */
    private double getPathloss(double distance){
        double freq = 1800;
        double txgain = 10;
        return  txgain - (20 * Math.log10(freq) + 32.44 + 20 * Math.log10(distance/1000));
    }
    /**
     * File names in the save directory, shared by the drawer adapter and selectItem.
     */
    String [] fileList;
    /**
     * Returns the directory's names in sorted order and remembers the directory in mPath; returns
     * null if the path is not a directory.
     */
    public String[] getFileList(String str) {
        File fileRoot = new File(str);
        Log.d("JDOE", "getFileList str path = " + str);
        if (fileRoot.isDirectory() == false) {
            Log.d("JDOE", "fileRoot.isDirectory() == false");
            return null;
        } else {
            mPath = str;
            String[] fileNames = fileRoot.list();
            Arrays.sort(fileNames);
            return fileNames;
        }
    }
    /**
     * ".." removes the last path segment of mPath, so "/a/b" gives "/a"; any other name is
     * appended after a slash.
     */
    public String getAbsolutePath(String str) {
        if ("..".equals(str)) {
            int index = mPath.lastIndexOf("/");
            return mPath.substring(0, index);
        } else {
            return mPath + "/" + str;
        }
    }
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }
    /**
     * Marks the row, shows the file name as the title, loads the file and closes the drawer.
     */
    private void selectItem(int position) {
        // Highlight the selected item, update the title, and close the drawer
        mDrawerList.setItemChecked(position, true);
        setTitle(fileList[position]);
        refreshHistory(fileList[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }
    /**
     * Stores the title so that closing the drawer shows it again.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }
    /**
     * Reloads the algorithm settings every time the activity comes to the front, for example after
     * the settings screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The numeric settings are stored as strings and parsed; a stored value that is not a
        // number throws NumberFormatException.
        alg_interval = Integer.parseInt(sharedPreferences.getString("alg_interval", "3"));
        alg_grid_extensionRatio = Integer.parseInt(sharedPreferences.getString("alg_gridratio", "3"));
        alg_gridCount = Integer.parseInt(sharedPreferences.getString("alg_gridcount", "20"));
        alg_gridCount_res = Integer.parseInt(sharedPreferences.getString("alg_gridcount_resnlls", "5"));
        alg_powerLimit = Integer.parseInt(sharedPreferences.getString("alg_powerlimit", "10"));
        alg_COMweight = Integer.parseInt(sharedPreferences.getString("alg_comweight", "1000"));
        alg_makepointmode = sharedPreferences.getBoolean("alg_makepointmode", false);
        alg_com = sharedPreferences.getBoolean("alg_com",true);
        // The label and the seek bar start from the saved power limit.
        tv_powerlimit.setText(String.valueOf(Integer.valueOf(alg_powerLimit)));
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
    /**
     * Stops the playback timer so it does not keep adding points while the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isPlay=false;
        setTimer(isPlay);
        Log.d(TAG, "#onStop");
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the drawer state after the view hierarchy is
        // restored.
        mDrawerToggle.syncState();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "#onBackPressed");
        finish();
    }
    /**
     * Passes the new configuration on to the drawer toggle.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    /**
     * Sets source_point and isback for the known file names. Every call appends 14 points, so the
     * fixed indexes 0..13 below always hit the first set. Names not listed leave the values
     * refreshHistory set before the call.
     */
    public void setSourceLocation(String filename){
        source_point_array.add( new LatLng(37.480031,126.886853));  //vtest1.xml
        source_point_array.add( new LatLng(37.4813,126.878155));		//vtest2.xml
        source_point_array.add( new LatLng(37.4813,126.878155));		//vtest3.xml
        source_point_array.add( new LatLng(37.420493,126.890421));	//vtest4.xml
        source_point_array.add( new LatLng(37.420493,126.890421));	//vtest5.xml
        source_point_array.add( new LatLng(37.364020,126.923632));	//vtest6.xml
        source_point_array.add( new LatLng(37.364020,126.923632));	//vtest7.xml
        source_point_array.add( new LatLng(37.382532,126.958257));	//vtest8.xml
        source_point_array.add( new LatLng(37.383448,126.962293));	//vtest9.xml
        source_point_array.add( new LatLng(37.461916,126.863208));	//vtest10.xml
        source_point_array.add( new LatLng(37.4813,126.878155));		//vtest11.xml
        source_point_array.add( new LatLng(37.492643,126.899375));	//vtest12.xml
        source_point_array.add( new LatLng(37.521218,126.926712));	//vtest13.xml
        source_point_array.add( new LatLng(37.521218,126.926712));	//vtest14.xml
        // String switch on the exact file name; no case matches a name with different case or a
        // path.
        switch (filename){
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
            case "ktest01.xml":
                source_point = new LatLng(37.652677,126.698103);
                isback = false;
                break;
            case "ktest02.xml":
                source_point = new LatLng(37.651959,126.697218);
                isback = true;
                break;
            case "ktest03.xml":
                source_point = new LatLng(37.652796,126.694746);
                isback = true;
                break;
            default:
                break;
        }
    }
    /**
     * Maps a power in dBm to a colour index 0..6 for the threshold table chosen by
     * mPowerThreshold. With table 2, −58 is not above −55 but is above −60, giving 3. Values at or
     * below the lowest bound, and unknown table numbers, give 0.
     */
    private int setRColor(float a) {
        int returnColor = 0;

        // Each table moves the same seven levels by a different dBm offset; table 3 puts the top
        // level above −30 dBm, table 1 above −55.
        switch (mPowerThreshold) {
            case 1:
                if (a > -55)
                    returnColor = 6;
                else if (a > -60)
                    returnColor = 5;
                else if (a > -65)
                    returnColor = 4;
                else if (a > -70)
                    returnColor = 3;
                else if (a > -75)
                    returnColor = 2;
                else if (a > -80)
                    returnColor = 1;
                else if (a > -90)
                    returnColor = 0;
                else if (a == -90)
                    returnColor = 0;
                break;
                
            case 2:
                if (a > -40)
                    returnColor = 6;
                else if (a > -50)
                    returnColor = 5;
                else if (a > -55)
                    returnColor = 4;
                else if (a > -60)
                    returnColor = 3;
                else if (a > -65)
                    returnColor = 2;
                else if (a > -70)
                    returnColor = 1;
                else if (a > -80)
                    returnColor = 0;
                else if (a == -80)
                    returnColor = 0;
                break;
                
            case 3:
                if (a > -30)
                    returnColor = 6;
                else if (a > -40)
                    returnColor = 5;
                else if (a > -45)
                    returnColor = 4;
                else if (a > -50)
                    returnColor = 3;
                else if (a > -55)
                    returnColor = 2;
                else if (a > -60)
                    returnColor = 1;
                else if (a > -70)
                    returnColor = 0;
                else if (a == -70)
                    returnColor = 0;
                break;
            default:
                break;
        }

        return returnColor;

    }
    /**
     * Reads the display's size in pixels into screen_width and screen_height.
     */
    private void getScreenDimension() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;

    }
}
