/*
 * Lists the saved XML measurement files in a navigation drawer, newest first. Picking one parses
 * it with HistoryParser and draws one colored marker per trace on either a Google map or an
 * offline OSM map. For "Clearing" files it also feeds the stored trace data to a spectrum chart in
 * a mini panel that can be swapped with the map. Marker taps come back through a rewind callback
 * registered in onResume. That callback reads the index stored in each marker's snippet, so the
 * trace, marker and chart-data lists must always be rebuilt together by refreshHistory or
 * refreshHistory_onlyFailed. A floating menu offers zoom, screenshot, satellite toggle, report
 * creation and a filter that keeps only traces above the power limit.
 */
package soltetec.viavi.com.eagleeye.History;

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
import android.view.ViewGroup.LayoutParams;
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

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Also a Google Maps marker-click listener; onMarkerClick below keeps a per-marker click counter
 * in the marker tag.
 */
public class HistoryActivity_SpectrumClearance_tb extends AppCompatActivity implements GoogleMap.OnMarkerClickListener {

    private String TAG = "HistoryActivity_SC";
    private String mRoot = "";
    private String mPath = "";
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    ActionBar actionBar;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    TextView tv_title ;
    TextView tv_tb_title;
    /**
     * Traces parsed from the selected file; each refresh replaces the list with a fresh one from
     * the parser after clearing the old one.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<>();
    /**
     * Filled once in onCreate with the XML files found in the save directory, newest first; the
     * drawer adapter shares this list, so a drawer position is also an index here.
     */
    ArrayList<FileItem> mFileArray = new ArrayList<>();
    /**
     * Markers added by refreshHistory in trace order, so index i is trace i; setHistoryPosition
     * reads their snippets when the filter is off.
     */
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
    /**
     * One copy of each marked trace's data strings, appended in the same order as the markers, so
     * a marker's stored index selects its chart data here.
     */
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<>();

    private IMap mMap;
    private MarkerOptions mMarker;
    public static int LOC_SOURCE_GOOGLEAPI=1;
    public static int LOC_SOURCE_LOCMNG=2;
    final Context mContext = this;
    private int measuremode = 0;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * The display settings below are kept as strings but are parsed with Float.parseFloat and
     * Double.parseDouble later, so they must always hold numeric text; refreshHistory overwrites
     * them from the parsed file.
     */
    private String strMeasureBW = "10";
    private String mPoor = "-100";
    private String mLimit = "-50";
    private String mExcellent = "0";
    private String mScale = "10";
    private String mRefLevel = "0";
    Toolbar toolbar;

    private RelativeLayout rl_chp_bar;
    private RelativeLayout rl_chp_bar_parent;
    private RelativeLayout rl_spec;
    private TextView tv_chartFrequency;
    private RelativeLayout mbottomCurveLayout;
    private LinearLayout mbottomInfoLayout;
    //CurveMainView
    private RelativeLayout mMainCurveLayout;
    private RelativeLayout rl_spectrumhold;
    private ChartService_spectrum mService;
    private GraphicalView mView;
    private RelativeLayout rl_tb_history_count;
    private TextView tv_total_count, tv_failed_count;
    private TextView tv_total_count_v, tv_failed_count_v;
    private RelativeLayout rl_map_spectrumhold;
    private RelativeLayout rl_map_minispec_spectrogram;
    private ImageView iv_minispec_fold;
    private ImageView iv_minispec_full;
    private boolean isMaptypeOn = false;
    private RelativeLayout rl_map_minispec_control;
    private RelativeLayout rl_map_minispec_specview;
    private TextView tv_maxdata;
    /**
     * 0 gives the chart a black background and any other value a white one (see
     * SetSpectrumGraphTheme).
     */
    private int mSpectrumGraphTheme=0;

    private final int MAPTYPE_GOOGLEMAP = 0;
    private final int MAPTYPE_OSM = 1;
    /**
     * 0 selects the Google map and 1 the OSM map. onCreate reads it from the "maptype" preference
     * and forces 1 for a Chinese locale.
     */
    private int mMapType = 0;
    private int nLoadCount = 0;
    private MapView gMapVIew = null;
    private org.osmdroid.views.MapView oMapVIew = null;
    private int zoomCnt = 0;
    /**
     * 1 means the map fills the screen with the spectrum in the small corner panel, 0 means the
     * reverse; changeMainView flips it and the fold button uses it to pick which panel to hide.
     */
    private int mMainViewType = 1;
    private String mOffMapRoot= EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;

    public int mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
    private boolean isMinispectrumFolded = false;
    private boolean isFullSpec = false;
    private int mMeasureMode=0;
    private double mMeasureBW=0.0;
    /**
     * 250 is the center sentinel: setChpBarWidth and changeMainView treat any other value as a
     * position on a 0 to 500 scale and move the channel-power bar there.
     */
    private int m_nTrackingPos=250;
    private RelativeLayout rl_map_mapview, rl_history_rootview;
    /**
     * Overwritten for every trace during a refresh, so after the loop these hold the last trace's
     * center frequency and span.
     */
    private String mCenterFreq = "1000000000.0";
    private String mSpan = "10000000.0";
    /**
     * Handed to the chart service in spectrumGraphInit; its messages carry a Boolean that recolors
     * the channel-power bar.
     */
    private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);
    /**
     * A trace fails when its maximum level is above this limit (-50); failed traces get a
     * red-ringed circle, are counted, and are the only ones kept by the filter.
     */
    private boolean isPowerLimit_line_current = true;
    private int mPowerLimit_current = -50;
    private String mOperationMode = "";
    /**
     * 501 is the reference width of the channel-power bar in the mini spectrum panel and the width
     * of the empty spectrogram; 100 is that spectrogram's height.
     */
    private final int spectroWCont = 501;
    private final int spectroHCont = 100;
    private ImageView iv_minispec_setting;
    SoundEffect mSound;
    FloatingActionsMenu fab_menu;
    private ViewFlipper mapviewFlipper;
    private LatLng mFirstCoordinate=null;
    private String strTabs[] = {"Hunting", "Clearing"};
    /**
     * Counts shown in the toolbar for Clearing files: total traces in the file, and traces above
     * the power limit.
     */
    private int m_nTotalCount = 0;
    private int m_nFailedCount = 0;
    /**
     * Remembered so the filter button can re-parse the same file.
     */
    private String m_strSelectedFilename = "";
    /**
     * True after the filter button, false after a drawer selection. It decides whether marker
     * callbacks index the failed-only lists or the full ones.
     */
    private Boolean m_bFilterAllowed = false;

    private String rpt_address="";
    private String rpt_location ="";
    private String rpt_imagePath ="";
    private String rpt_remark = "";
    RelativeLayout rl_mapcontrol;
    public Typeface robo_medium, robo_regular, robo_bold, robo_light;
    RelativeLayout rl_history_titleback;
    private String m_strLanguage;
    private Menu mMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");
        // The layout must be set first; every findViewById below, including those in
        // spectrumGraphInit, depends on it.
        setContentView(R.layout.history_main_clearance_rev);
        mapviewFlipper = (ViewFlipper) findViewById(R.id.mapview_flipper_his);

        // Runs before the listeners below because it looks up iv_minispec_fold, iv_minispec_full
        // and the mini panels that those listeners and refreshHistory use, and it creates
        // mService.
        spectrumGraphInit();
        SetSpectrumGraphTheme();
        rl_map_mapview = (RelativeLayout) findViewById(R.id.rl_map_fragment_his);

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The preference is stored as a string; a non-numeric value would make parseInt throw
        // here.
        mMapType = Integer.parseInt(SP.getString("maptype", "0"));
        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
        String strCurrentLang;

        strCurrentLang = systemLocale.getDisplayCountry();
        String strCountry = systemLocale.getCountry();
        m_strLanguage = systemLocale.getLanguage();

        // For the Chinese language the location source becomes the location manager and the map
        // type is forced to OSM, whatever the preference says; otherwise the Google API source is
        // used.
        Log.d(TAG, " language >> " + m_strLanguage + " / country >> " + strCountry);
        //chinese
        if(m_strLanguage.equals("zh")){
            mGPSLocationSource= LOC_SOURCE_LOCMNG;
            mMapType=1;
        }else{//english
            mGPSLocationSource= LOC_SOURCE_GOOGLEAPI;
        }
        Log.d(TAG, "onCreate maptype old = " + mMapType);

        Log.d(TAG, "onCreate maptype old = " + mMapType);
        Log.d(TAG, "[is_demomode] mMapType  = " + mMapType);
        mMap = null;
        // Only values 0 and 1 create a map, so the maptype preference must hold one of them; mMap
        // is used right after this switch.
        switch (mMapType) {
            case MAPTYPE_GOOGLEMAP:
                final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.googlemap_fragment_his);
                mMap = new GoogleMapView(mContext, mapFragment);

                mapviewFlipper.setDisplayedChild(0);
                break;
            case MAPTYPE_OSM:
                // osmdroid needs a user agent set before its map view loads tiles.
                Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");
                // Offline tile archives are attached to the OSM view before it is wrapped in
                // OsmMapView, so the wrapper starts with the chosen tile source.
                oMapVIew = (org.osmdroid.views.MapView) findViewById(R.id.osm_fragment);
                // loading OSM Maps
                loadingOSMmaps();
                mMap = new OsmMapView(oMapVIew, mContext);
                mapviewFlipper.setDisplayedChild(1);
                break;
        }

        // The zoom listener only logs the new level.
        mMap.setOnZoomListener(new ISetZoomLevelListener() {
            @Override
            public void setZoomLevel(int nZoomLevel) {
                Log.d(TAG, "set Zoom Level = " + nZoomLevel);
            }
        });
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        tv_tb_title = (TextView)findViewById(R.id.tb_history_title);

        //Introduce an actionBar
        toolbar= (Toolbar) findViewById(R.id.history_toolbar);
        toolbar.setTitleTextColor(getColor(R.color.background));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.bringToFront();

        // The action bar shows this custom TextView as its title; setTitle keeps it in step with
        // the selected file name.
        tv_title= new TextView(getApplicationContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_title.setLayoutParams(lp);
        tv_title.setText(R.string.history);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTypeface(robo_medium);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,48f);

        // setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM, so the following
        // calls turn home-as-up and the title back on.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(tv_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        rl_tb_history_count = (RelativeLayout) findViewById(R.id.rl_tb_history_count);
        tv_total_count = (TextView)findViewById(R.id.tv_tb_his_sc_total);
        tv_failed_count= (TextView)findViewById(R.id.tv_tb_his_sc_failed);
        tv_total_count_v = (TextView)findViewById(R.id.tv_tb_his_sc_total_v);
        tv_failed_count_v= (TextView)findViewById(R.id.tv_tb_his_sc_failed_v);
        tv_total_count.setTypeface(robo_regular);
        tv_failed_count.setTypeface(robo_regular);
        tv_total_count_v.setTypeface(robo_bold);
        tv_failed_count_v.setTypeface(robo_bold);
        // The total/failed counters stay hidden until a Clearing file is loaded.
        rl_tb_history_count.setVisibility(View.GONE);

        // The constructed ColorBar is replaced at once by the one from the layout; that view stays
        // hidden but getColor and getColor_clearance still call getColorCode on it.
        cb = new ColorBar(this);
        cb = (ColorBar) findViewById(R.id.ColorBarHistory);
        cb.setVisibility(View.GONE);
        // init alarm sound
        mSound = new SoundEffect(mContext);
        // Alarm sound is on unless the "alarmsound_map" preference turns it off.
        mSound.setAlarmEnable(SP.getBoolean("alarmsound_map", true));

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        //-----------------------Read Files--------------------
        Log.d(TAG, "mRoot = " + mRoot);
        // If the directory cannot be listed, listFiles returns null and the sort throws; the catch
        // swallows it and the drawer simply stays empty.
        try{
            //get data file list
            File rootDir2 = new File(mRoot);
            if (!rootDir2.exists()) rootDir2.mkdirs();
            File[] filelist2 = rootDir2.listFiles();
            // Sorted newest first, so position 0 in the drawer is the most recently modified file.
            Arrays.sort(filelist2, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            Log.d(TAG, "filelist2.length = " + filelist2.length);
            // Dates are formatted in the default locale, for example "Mon, Mar 3, 2025 14:05:09";
            // only XML files are added to the list.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            for (File file_xml : filelist2)  {
                String filename = file_xml.getName();
                String file_date = dateFormatter.format(new Date(file_xml.lastModified()));

                if (getExtension(file_xml.getName()).equals("xml")) {
                    final FileItem fileitem = new FileItem(filename, file_date);
                    mFileArray.add(fileitem);
                }
            }
        }catch (Exception e)
        {
            e.getStackTrace();
        }

        //--------------------------------------------------------
        mTitle = mDrawerTitle = getTitle();
        // The drawer title and the normal title both start as the activity title; setTitle later
        // changes only mTitle.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set up the drawer's list view with items and click listener
        MyAdapter adapter = new MyAdapter(this, mFileArray);
        // The adapter wraps mFileArray itself, so drawer row positions are the same indexes that
        // selectItem uses on mFileArray.
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new HistoryActivity_SpectrumClearance_tb.DrawerItemClickListener());
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.actionbar_back,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            // On close the toolbar title returns to the selected file name; on open it shows the
            // drawer title. Both invalidate the options menu.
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

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The drawer starts open so the user picks a file before any map or chart data exists.
        mDrawerLayout.openDrawer(mDrawerList);
        rl_history_rootview = (RelativeLayout) findViewById(R.id.rl_history_rootView);

        // The fold button toggles the mini panel. Folding slides the control strip away and, once
        // the slide-right animation ends, hides whichever panel is currently small: the spectrum
        // when the map is main, the map otherwise. Unfolding restores the icon, shows that panel
        // and slides it back in.
        iv_minispec_fold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isMinispectrumFolded) {
                    isMinispectrumFolded = true;
                    rl_map_minispec_control.animate().translationX(0).translationXBy(600).setDuration(270);
                    final Animation mAni_right = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance_tb.this, R.anim.slide_right);
                    mAni_right.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hiding is done in onAnimationEnd so the slide plays before the panel
                            // disappears.
                            iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);
                            if (mMainViewType == 1)
                                rl_map_minispec_specview.setVisibility(View.GONE);
                            else
                                rl_map_mapview.setVisibility(View.GONE);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    if (mMainViewType == 1)
                        rl_map_minispec_specview.startAnimation(mAni_right);
                    else
                        rl_map_mapview.startAnimation(mAni_right);

                } else {
                    iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold);
                    isMinispectrumFolded = false;
                    rl_map_minispec_control.animate().translationX(0).translationXBy(-600).setDuration(230);
                    if(mMainViewType == 1)
                    {
                        rl_map_minispec_specview.setVisibility(View.VISIBLE);
                        final Animation mAni_left = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance_tb.this, R.anim.slide_left);
                        rl_map_minispec_specview.startAnimation(mAni_left);
                    } else {
                        rl_map_mapview.setVisibility(View.VISIBLE);
                        final Animation mAni_left = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance_tb.this, R.anim.slide_left);
                        rl_map_mapview.startAnimation(mAni_left);
                    }
                }
            }
        });

        // Swaps which view is main and then reapplies the chart settings, because changeMainView
        // changes the chart's grid and mode flags.
        iv_minispec_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMainView();
                RefreshSpectrumGraph();
            }
        });

        //=================================Fab=====================================
        fab_menu = (FloatingActionsMenu) findViewById(R.id.his_multiple_actions);
        final FloatingActionButton fab1_zoomin = (FloatingActionButton) findViewById(R.id.his_fab1_zoomin);
        final FloatingActionButton fab2_zoomout = (FloatingActionButton) findViewById(R.id.his_fab2_zoomout);
        final FloatingActionButton fab3_sc = (FloatingActionButton) findViewById(R.id.his_fab3_sc);
        final FloatingActionButton fab4_maptype = (FloatingActionButton) findViewById(R.id.his_fab4_maptype);
        final FloatingActionButton fab5_report = (FloatingActionButton) findViewById(R.id.his_fab5_report);
        final FloatingActionButton fab6_filter = (FloatingActionButton) findViewById(R.id.his_fab6_filter);
        // Zoom-in asks the map to animate, then reads the level and mirrors it back to the map.
        // Below 3 zoom-out is disabled, at 21 or more zoom-in is disabled, and otherwise both are
        // enabled; for example level 21 disables zoom-in.
        fab1_zoomin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMap.animateCamera(1);
                int nLevel = (int) mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + nLevel);
                mMap.setZoomLevel(nLevel);
                if(nLevel < 3)
                    fab2_zoomout.setEnabled(false);
                else if(nLevel >= 21)
                    fab1_zoomin.setEnabled(false);
                else {
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }
        });

        // Zoom-out uses slightly different bounds from zoom-in: at 3 or below zoom-out is
        // disabled, above 21 zoom-in is disabled, and otherwise both buttons are enabled.
        fab2_zoomout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMap.animateCamera(2);
                int nLevel = (int) mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + nLevel);
                mMap.setZoomLevel(nLevel);
                if(nLevel <= 3)
                    fab2_zoomout.setEnabled(false);
                else if(nLevel > 21)
                    fab1_zoomin.setEnabled(false);
                else {
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }
        });
        // Screenshot: a 150 ms fade to 40% opacity marks the capture. At its start the menu
        // collapses and a sound plays. At its end the whole root view is captured and passed to
        // snapshot together with the current view layout and fold state, then the menu expands
        // again.
        fab3_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlphaAnimation fade;
                fade = new AlphaAnimation(1,0.4f);
                fade.setDuration(150);
                fade.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {
                        fab_menu.collapse();
                        mSound.PlaySound(0, 4);
                    }
                    @Override public void onAnimationEnd(Animation animation) {
                        mMap.snapshot(EagleeyeUtils.captureScreen(rl_history_rootview), null, mMainViewType, isMinispectrumFolded,false,false);
                        fab_menu.expand();
                    }
                    @Override public void onAnimationRepeat(Animation animation) { }
                });
                rl_history_rootview.startAnimation(fade);

            }
        });
        fab4_maptype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between map type 2 (satellite icon pressed, lighter colors) and map type
                // 1; isMaptypeOn holds the current choice.
                if(!isMaptypeOn) {
                    isMaptypeOn = true;
                    fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_down);
                    fab4_maptype.setColorNormalResId(R.color.white_menu);
                    fab4_maptype.setColorPressedResId(R.color.white_menu_pressed);
                    mMap.setMapType(2);
                } else {
                    isMaptypeOn = false;
                    fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_up);
                    fab4_maptype.setColorNormalResId(R.color.white);
                    fab4_maptype.setColorPressedResId(R.color.white_pressed);
                    mMap.setMapType(1);
                }
            }
        });
        // The satellite toggle is shown only for the Google map.
        if(mMapType == MAPTYPE_GOOGLEMAP)
            fab4_maptype.setVisibility(View.VISIBLE);
        else
            fab4_maptype.setVisibility(View.GONE);

        // Report button. It collapses the menu and fades the screen; when the fade ends the camera
        // moves to the first trace at zoom 14. One second after the click the screen is captured
        // with snapshot_sc and RunReport starts, which later opens the report screen.
        fab5_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab_menu.collapse();
                float nZoomLevel = mMap.getZoomLevel();
                Log.d(TAG, "rpt zoom = " + nZoomLevel + "/ " + mFirstCoordinate);
                //-----------------------------------
                AlphaAnimation fade;
                fade = new AlphaAnimation(1,0.4f);
                fade.setDuration(150);
                fade.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {
                    }
                    @Override public void onAnimationEnd(Animation animation) {
                        // No trace has been loaded while mFirstCoordinate is null, so the camera
                        // stays where it is.
                        if(mFirstCoordinate != null) {
                            mMap.animateCameraWithZoom(mFirstCoordinate, 14);
                            mMap.setZoomLevel(14);
                        }
                    }
                    @Override public void onAnimationRepeat(Animation animation) { }
                });
                rl_history_rootview.startAnimation(fade);
                //------------------------------------
                Log.d(TAG, "rpt zoom = " + mMap.getZoomLevel());
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMap.snapshot_sc(EagleeyeUtils.captureScreen(rl_history_rootview), null,mMainViewType, isMinispectrumFolded,false);

                        HistoryActivity_SpectrumClearance_tb.RunReport lTask = new HistoryActivity_SpectrumClearance_tb.RunReport();
                        lTask.execute();
                    }
                }, 1000);
            }
        });
        // Filter button. It marks the filter as active, turns map rewind mode off and redraws the
        // current file with only failed traces. For Clearing files, RefreshSpectrumGraph inside
        // that refresh turns rewind mode back on.
        fab6_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_bFilterAllowed = true;
                mMap.setRewindmode(false);
                refreshHistory_onlyFailed(m_strSelectedFilename);
            }
        });

        //test sample code
        Log.d(TAG, "sample code = poor = " + mPoor + " / excell = " + mExcellent);
        //mPoor = -100, mExcellent = 0
        String val[] = new String[11];
        // Logs a sample color for each level from -100 to 0 in steps of 10, which fills all 11
        // slots. With the default poor -100 and excellent 0, getColor_clearance uses a scale of 10
        // per step.
        int index = 0;
        for(int i = -100; i<= 0; i=i+10)
        {
            val[index] = getColor_clearance(i);
            Log.d(TAG, "sample code = " + val[index] + " / " + i);
            index ++;
        }
    }
    //-----------------------------------------------------------------------------
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * A drawer row tap passes its position to selectItem.
         */
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            HistoryActivity_SpectrumClearance_tb.this.selectItem(position);
        }
    }
    //-----------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the (empty) options menu be shown.
        return true;
    }
    private void updateMenuTitles(String value) {
        MenuItem bedMenuItem = mMenu.findItem(R.id.menu_search);
        bedMenuItem.setTitle(value);
    }
    /**
     * The home/up button closes the drawer when it is open; otherwise it leaves the activity, like
     * the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "#onOptionsItemSelected >> " + item.getItemId());
        int curId = item.getItemId();
        switch (curId) {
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
    //-----------------------------------------------------------------------------
    protected void exitByBackKey() {
        // Leaving goes through finish(), which sets the result below.
        Log.d(TAG, "#exitByBackKey >>");
        finish();//back out of current activity
    }
    /**
     * Always reports RESULT_OK to the caller, returning the intent this activity was started with.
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
     * Unregisters only when the connection type is "usb", matching the registration in onResume;
     * an unregister failure is logged instead of thrown.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // conType is the value read in the last onResume, so pause and resume agree on whether the
        // receiver was registered.
        if(conType.equals("usb")) {
            try{
                unregisterReceiver(mUsbReceiver);
                Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
            }catch (Exception e) {
                Log.e(TAG,e.toString());
            }
        }
    }
    /**
     * On USB attach it shows a toast and requests permission for the device, using the
     * PendingIntent and UsbManager set up in onResume; on detach it only shows a toast.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE ATTACHED");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // mUsbManager and mPermissionIntent are assigned in onResume before this receiver
                // is registered, so they exist when an attach arrives.
                mUsbManager.requestPermission(device, mPermissionIntent);

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED
                    .equals(action)) {
                Log.d(TAG, "USB DEVICE DETACHED");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
            }

        }
    };


    /**
     * Scans the offline map directory and hands every ".sqlite" file (case-insensitive) to
     * selectMapFile, newest first. Each call installs a new tile provider, so the file processed
     * last (the oldest) is the one left on the map.
     */
    private void loadingOSMmaps()
    {
        File rootDir = new File(mOffMapRoot);
        if (!rootDir.exists()) rootDir.mkdirs();
        File[] mapfilelist = rootDir.listFiles();
        // listFiles returns null when the directory cannot be read; in that case the OSM view
        // keeps its default tiles.
        if (mapfilelist == null) return;
        Arrays.sort(mapfilelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        Log.d(TAG, "mapfilelist.length = " + mapfilelist.length);
        for(File x:mapfilelist) {
            String file_name = x.getName();
            if (file_name.toLowerCase().endsWith(".sqlite")) {
                selectMapFile(file_name);
                oMapVIew.invalidate();
            }
        }
    }
    /**
     * Installs one offline archive as the OSM tile provider. The full path is the offline-map
     * directory constant followed directly by the file name. The archive's first tile source is
     * used when it lists any; otherwise the default source is used.
     */
    public void selectMapFile(final String filename) {

        File f = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP+filename);

        Log.d(TAG, "selected file name : " + f.getName());

        String ext = getExtension(filename);

        // A missing file, an empty name, an extension osmdroid has not registered or any extension
        // other than lowercase "sqlite" leaves the map unchanged.
        if (f.exists()) {
            if (filename.length() == 0) {
                return;
            } else if (ArchiveFileFactory.isFileExtensionRegistered(filename) && ext.equals("sqlite")) {
                try {
                    OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(mContext), new File[]{f});
                    oMapVIew.setTileProvider(tileProvider);
                    IArchiveFile[] archives = tileProvider.getArchives();
                    // When the provider opened no archive, or the archive lists no tile source,
                    // the default tile source is used.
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
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Builds the extras for the report screen. It passes address and location, the center
     * frequency formatted by EagleeyeUtils, a filename of "0", the screenshot path for Clearing
     * files and a remark with the counts, for example "Total: 12 / Failed: 3".
     */
    public void createReport()
    {
        Intent i = new Intent(HistoryActivity_SpectrumClearance_tb.this, CreateReportActivity.class);
        i.putExtra("address", rpt_address);

        i.putExtra("location", rpt_location);
        if(mMeasureMode==2)
        { i.putExtra("frequency", EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true)); }
        else
        { i.putExtra("frequency", EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true)); }

        i.putExtra("filename", "0");

        // The captured image is attached only in Clearing mode.
        if(mOperationMode.equals("Clearing")){
            i.putExtra("image1", rpt_imagePath);
        }
        Log.d(TAG, "rpt image path = " + rpt_imagePath);

        rpt_remark = "Total: " + m_nTotalCount + " / Failed: " + m_nFailedCount;
        i.putExtra("remark", rpt_remark);

        Log.d(TAG, "go Report FS_address = " +rpt_address);
        Log.d(TAG, "go Report FS_location = " +rpt_location);
        Log.d(TAG, "go Report frequency = " + EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        // Started for a result with request code 0.
        startActivityForResult(i, 0);
    }
    //===============================================================Device manager
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Static, so it holds the PendingIntent from the most recent onResume that used USB.
     */
    private static PendingIntent mPermissionIntent;
    UsbManager mUsbManager;
    private String conType = "wifi";
    /**
     * On every resume it re-reads the connection type, registers the USB receiver when the type is
     * "usb", reapplies the chart settings and registers the map's rewind callbacks again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        conType = SP.getString("ConType", "wifi");


        if(conType.equals("usb"))
        {
            mUsbManager = (UsbManager)getSystemService(Context.USB_SERVICE);

            // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions; the
            // broadcast carries the custom permission action.
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "**# [USB Receiver] registerReceiver.");
        }

        RefreshSpectrumGraph();
        // The channel-power bar is only sized when a measure mode is active.
        if(mMeasureMode != 0) setChpBarWidth();
        //----------------------------------------------------
        mMap.onRewindmodeCallback(new IRewindmodeCallback() {
            @Override
            public void onRewindMarkerClick(String[] info) {

                // info is a marker snippet split on commas; info[4] is the trace index written by
                // the refresh that made the marker. specIndex = size - index; when it is zero or
                // less the chart index is clamped to the last entry. For example, with size 5 and
                // index 5, specIndex is 0 and the chart shows entry 4.
                int size=0, specIndex=0, chartIndex=0;

                // Without the filter the size comes from all traces; with it, from the failed
                // traces. In both cases it equals the number of entries in
                // mTraceArray_forClearance, since each refresh fills that list one-to-one with its
                // markers.
                if (!m_bFilterAllowed) {
                    size = mTraceArray.size() ;
                    specIndex = size - Integer.parseInt(info[4]);
                    chartIndex = Integer.parseInt(info[4]);
                    if (specIndex<= 0) {
                        chartIndex= size - 1;
                    }
                    Log.d(TAG, "refresh filter index(normal) = " + Integer.parseInt(info[4]));


                }else{
                    Log.d(TAG, "refresh filter index(filtered) = " + Integer.parseInt(info[4]));
                    size = mTraceArray_Failed.size() ;
                    specIndex = size - Integer.parseInt(info[4]);
                    chartIndex = Integer.parseInt(info[4]);
                    if (specIndex<= 0) {
                        chartIndex= size - 1;
                    }
                }
                Log.d(TAG, "refresh filter size = " + size + " specindex = " + specIndex
                        + "  / chartIndex = " + chartIndex);

                try {
                    // A bad index or a missing snippet field ends up in the catch and is only
                    // logged.
                    mService.updateChart_forHistoryMode((ArrayList) mTraceArray_forClearance.get(chartIndex));
                } catch(Exception e) { Log.e(TAG,e.toString()); }

            }

            @Override
            public void onRewindMarkerClick_index(int curr_select_index) {
                // Index-based taps go through setHistoryPosition, which looks the snippet up
                // itself.
                setHistoryPosition(curr_select_index);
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
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it leave the
        // activity.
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
        // The drawer toggle must see configuration changes to keep its indicator in sync.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Returns the sorted entry names of strPath, or null if it is not a directory. As a side
     * effect it remembers strPath in mPath for getAbsolutePath.
     */
    public String[] getFileList(String strPath){
        File fileRoot = new File(strPath);
        Log.d(TAG, "getFileList str path = " + strPath);
        if(fileRoot.isDirectory() == false){
            Log.d(TAG, "fileRoot.isDirectory() == false");
            return null;
        }
        mPath = strPath;
        String[] fileList = fileRoot.list();
        Arrays.sort(fileList);
        return fileList;
    }
    /**
     * ".." drops the last path segment of mPath, for example "/data/logs" becomes "/data"; any
     * other name is appended with a slash.
     */
    public String getAbsolutePath(String strFolder) {
        String strPath;
        if (Objects.equals(strFolder, "..")) {
            int po = mPath.lastIndexOf("/");
            strPath = mPath.substring(0, po);
        } else
            strPath = mPath + "/" + strFolder;
        return strPath;
    }
    //-----------------------------------------History List-----------------------------------------
    private class MyAdapter extends ArrayAdapter<HistoryActivity_SpectrumClearance_tb.FileItem> {
        /**
         * Rows show the file name and its formatted modification date, both in Roboto Regular.
         */
        private final Context context;
        private final ArrayList<HistoryActivity_SpectrumClearance_tb.FileItem> itemsArrayList;
        public MyAdapter(Context context, ArrayList<HistoryActivity_SpectrumClearance_tb.FileItem> itemsArrayList) {
            super(context, R.layout.drawer_list_item, itemsArrayList);
            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a fresh row; convertView is not reused.
            View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);
            TextView tv_listitem  = (TextView) rowView.findViewById(R.id.tv_listitem);
            TextView tv_listitem2  = (TextView) rowView.findViewById(R.id.tv_listitem2);
            tv_listitem.setText(itemsArrayList.get(position).getName());
            tv_listitem2.setText(itemsArrayList.get(position).getDate());
            tv_listitem.setTypeface(robo_regular);
            tv_listitem2.setTypeface(robo_regular);
            return rowView;
        }
    }
    /**
     * On OSM, open info windows are closed first. The filter is then reset so marker callbacks use
     * the full lists again, the row is checked, the title becomes the file name, the file is drawn
     * and the drawer closes.
     */
    private void selectItem(int position) {
        Log.d(TAG, "#selectItem po >> " + position);
        switch(mMapType)
        {
            case MAPTYPE_OSM:
                mMap.closeAllInfoWindow();
            break;
        }

        m_bFilterAllowed = false;
        mDrawerList.setItemChecked(position, true);
        setTitle(mFileArray.get(position).getName());
        refreshHistory(mFileArray.get(position).getName());
        mDrawerLayout.closeDrawer(mDrawerList);
    }
    /**
     * Keeps the custom action-bar title, the toolbar text view and the toolbar's own title on the
     * same text, and stores it in mTitle for the drawer toggle.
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
     * A drawer row: file name and its formatted modification date.
     */
    private class FileItem {
        private String name;
        private String date;
        public String getName() { return name; }
        public void setName(String name){ this.name = name; }
        public String getDate() { return date; }
        public void setDate(String date){ this.date = date; }
        public FileItem(String name, String date) {
            this.name = name;
            this.date = date;
        }
    }
    /**
     * Returns the text after the last dot, for example "run.xml" gives "xml". A name with no dot
     * returns the whole name, because lastIndexOf gives -1 and the substring starts at 0. A name
     * ending in a dot returns null.
     */
    public static String getExtension(String fileStr) {
        String fileExtension = fileStr.substring(fileStr.lastIndexOf(".")+1,fileStr.length());
        return  TextUtils.isEmpty(fileExtension) ? null : fileExtension;
    }

    /**
     * With isExtension true the result runs from the last slash (kept) up to the last dot, so
     * "/a/b.xml" gives "/b". Otherwise it is everything after the last slash, "b.xml".
     */
    public static String getFileName(String fileStr, boolean isExtension) {
        String fileName;
        if (isExtension)
            fileName = fileStr.substring(fileStr.lastIndexOf("/"),fileStr.lastIndexOf("."));
        else
            fileName = fileStr.substring(fileStr.lastIndexOf("/") + 1);
        return fileName;
    }
    // marker image in the given color
    private Bitmap getCircleBitmap(int color){
        // Draws a filled anti-aliased circle centered in a 50x50 bitmap: radius 15 for Google
        // maps, 25 for OSM, where it touches the bitmap edges.
        int CIRCLE_RADIUS=15;
        if(mMapType == MAPTYPE_OSM) CIRCLE_RADIUS=25;

        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // copy(..., true) yields a mutable bitmap, which the Canvas requires.
        bitmap=bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas=new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2f);
        canvas.drawCircle(25, 25, CIRCLE_RADIUS, paint);
        return bitmap;
    }

    /**
     * Draws one file. It clears the map and every per-file list and count, parses the file, copies
     * its settings into the display fields, then adds one marker per trace. Traces above the power
     * limit also get a circle and are counted. The camera centers on the first trace. For Clearing
     * files the mini spectrum panel and the counters are shown.
     */
    public void refreshHistory(String filename) {
        mMap.clear();
        if(mTraceArray.size() > 0){
            mTraceArray.clear();
        }
        if(mTraceArray_forClearance.size() > 0){
            mTraceArray_forClearance.clear();
        }
        mMarkerArray.clear();
        m_nTotalCount =0;
        m_nFailedCount = 0;
        Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot+"/"+filename);
        m_strSelectedFilename = filename;
        // A new parser per call, so nothing parsed from the previous file carries over.
        HistoryParser hPa = new HistoryParser();
        mTraceArray = hPa.parsing(mRoot+"/"+filename);
        mOperationMode = hPa.getOperationMode();
        // measuremode (used in snippets) and mMeasureMode (used by the chart and bar) both take
        // the file's mode.
        mMeasureMode = measuremode = hPa.getMeasureMode();
        float fRefLevel = hPa.getRefLevel();
        mRefLevel = String.valueOf(fRefLevel);
        int nScale = hPa.getScale();
        mScale = String.valueOf(nScale);
        float fPoor = hPa.getPoor();
        mPoor =String.valueOf(fPoor);
        float fExcellent = hPa.getExcellent();
        mExcellent =String.valueOf(fExcellent);
        int nLimit = hPa.getLimit();
        mLimit = String.valueOf(nLimit);
        mMeasureBW = hPa.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);
        Log.d(TAG, "refreshHistory > operation mode = " + mOperationMode);
        Log.d(TAG, "refreshHistory > mLimit " + mLimit + " / measureBw = " + mMeasureBW);

        // This first chart refresh uses the new level settings but still the previous mSpan,
        // because mSpan is only updated inside the loop below; the second refresh after the loop
        // applies the last trace's span.
        if(mOperationMode.equals("Clearing")){
            mService.clearChart();
            rl_tb_history_count.setVisibility(View.VISIBLE);
            RefreshSpectrumGraph();
        }

        int trIndex=0;
        double lat, lon;
        // An empty file leaves the map empty, the counts at 0 and the camera and mFirstCoordinate
        // unchanged.
        if(mTraceArray.size() == 0){
        }else{
            m_nTotalCount = mTraceArray.size();

            // LatLng objects are built for every trace first, because markers and circles below
            // read getLatLng.
            for(int i=0;i<mTraceArray.size();i++){
                lat = mTraceArray.get(i).getLatitude();
                lon = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(lat,lon));
            }
            int arraycount = mTraceArray.size();

            for(int i=0; i<arraycount;i++){
                float freq = mTraceArray.get(i).getCenterFreq();
                // Overwritten on each pass, so the report and chart end up with the last trace's
                // frequency and span.
                mCenterFreq = String.valueOf(freq);
                float rssi = mTraceArray.get(i).getmMaxTraceData();
                float span = mTraceArray.get(i).getSpan();
                mSpan = String.valueOf(span);
                float x_freq = freq;
                DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                String freq_string = formatter.format(x_freq);
                // The marker color comes from the trace's maximum level, scaled between the file's
                // poor and excellent values by getColor_clearance.
                String alphaColor = getColor_clearance(rssi);

                Bitmap mBreadCromCircle = getCircleBitmap(Color.parseColor(alphaColor));
                Log.d(TAG, "history color rssi = " + rssi + " / alphacolor = " + alphaColor);

                float mmMaxTData = rssi;

                // The title is the level rounded to two decimals, for example -63.456 gives
                // "-63.46". The snippet holds, comma-separated, the index, measure mode, frequency
                // in whole hertz, timestamp, trace index and trace; callbacks read field 4, which
                // here always equals i.
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title(String.valueOf(Math.round(rssi * 100.0) / 100.0))
                        .snippet(i + "," + measuremode + "," + (long) freq + "," + mTraceArray.get(i).getTimestamp() + "," + trIndex+","
                                + mTraceArray.get(i).getTrace())
                        .flat(true)
                        .anchor(0.5f, 0.5f);
                // The circle icon is set on the options only for the Google API location source;
                // the same bitmap is still passed to addMarker for the map wrapper to use.
                if(mGPSLocationSource == LOC_SOURCE_GOOGLEAPI )markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBreadCromCircle));

                Trace trace = new Trace();
                trace = mTraceArray.get(i);
                int sIndex = mTraceArray.get(i).getTdata().size();
                // A separate copy of the trace's data list, appended in step with the marker so
                // that marker index i maps to entry i.
                ArrayList<String> tData = new ArrayList<>(mTraceArray.get(i).getTdata());
                mTraceArray_forClearance.add(tData);

                // The value returned by the map wrapper is what the callbacks later read snippets
                // from, so it is stored rather than markerOptions itself.
                mMarker = mMap.addMarker(markerOptions, mBreadCromCircle);

                mMarkerArray.add(mMarker);


                LatLng latLng = mTraceArray.get(i).getLatLng();

                // Failure rule: a maximum level above -50 (with the limit line enabled) draws a
                // circle of radius 10 at the trace. The second strokeColor call replaces the
                // first, so the ring is always the translucent red #80bf1e06 while the fill keeps
                // the marker color.
                if(isPowerLimit_line_current && mmMaxTData > mPowerLimit_current) {
                    CircleOptions circleOptions = new CircleOptions();
                    circleOptions
                            .center(latLng)
                            .radius((double)10)
                            .fillColor(Color.parseColor(alphaColor))
                            .strokeColor(Color.parseColor(alphaColor))
                            .strokeWidth(7f)
                            .strokeColor(Color.parseColor("#80bf1e06"));
                    // zIndex 4 draws these circles above lower map overlays.
                    mMap.addCircle(circleOptions).zIndex(4.0f); //ensure rendering priority

                    //for statistic
                    m_nFailedCount++;
                }

                trIndex++;
            }//end-for
            // Centers on the first trace at zoom 16 and remembers it for the report and
            // view-switch recentering.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);
            mFirstCoordinate = mTraceArray.get(0).getLatLng();
            // The mini spectrum controls and counters only make sense for Clearing files, so other
            // modes hide them.
            if(mOperationMode.equals("Clearing")) {
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);
                rl_tb_history_count.setVisibility(View.VISIBLE);
            }else {
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);
                rl_tb_history_count.setVisibility(View.GONE);
            }
        }//end-else

        // Second refresh now that mSpan holds the last trace's span; the toolbar is raised again
        // because the counter bar may have been shown over it.
        if(mOperationMode.equals("Clearing")){
            Log.d(TAG, "refreshHistory > mSpan " + mSpan + " / measureBw = " + mMeasureBW);
            RefreshSpectrumGraph();
            toolbar.bringToFront();

            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }

    }
    /**
     * Failed traces and their markers, filled only by refreshHistory_onlyFailed and read when
     * m_bFilterAllowed is true.
     */
    ArrayList<Trace> mTraceArray_Failed = new ArrayList<>();
    private ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<>();

    /**
     * Same parse and settings as refreshHistory, but markers, chart data and circles are made only
     * for traces above the power limit. The total count still covers every trace in the file. The
     * counter bar's visibility and the early chart refresh are left as they were.
     */
    public void refreshHistory_onlyFailed(String filename) {
        mMap.clear();
        if(mTraceArray.size() > 0){
            mTraceArray.clear();
        }
        if(mTraceArray_forClearance.size() > 0){
            mTraceArray_forClearance.clear();
        }
        mMarkerArray.clear();
        // The failed lists are rebuilt here, while mMarkerArray is cleared and left empty, so only
        // the failed lists are valid afterwards.
        mTraceArray_Failed.clear();
        mMarkerArray_Failed.clear();
        m_nTotalCount =0;
        m_nFailedCount = 0;
        // nIndex counts failed traces only, so snippet index k is the position in
        // mMarkerArray_Failed, mTraceArray_Failed and mTraceArray_forClearance.
        int nIndex=0;
        Log.d(TAG, "refresh filter > pathNfilename = " + mRoot+"/"+filename);
        HistoryParser hPa = new HistoryParser();
        mTraceArray = hPa.parsing(mRoot+"/"+filename);
        mOperationMode = hPa.getOperationMode();
        mMeasureMode = measuremode = hPa.getMeasureMode();
        float fRefLevel = hPa.getRefLevel();
        mRefLevel = String.valueOf(fRefLevel);
        int nScale = hPa.getScale();
        mScale = String.valueOf(nScale);
        float fPoor = hPa.getPoor();
        mPoor =String.valueOf(fPoor);
        float fExcellent = hPa.getExcellent();
        mExcellent =String.valueOf(fExcellent);
        int nLimit = hPa.getLimit();
        mLimit = String.valueOf(nLimit);
        mMeasureBW = hPa.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);
        Log.d(TAG, "refreshHistory > operation mode = " + mOperationMode);
        Log.d(TAG, "refreshHistory > mLimit " + mLimit + " / measureBw = " + mMeasureBW);

        if(mOperationMode.equals("Clearing")){
            mService.clearChart();
        }

        double lat, lon;
        if(mTraceArray.size() == 0){

        }else{
            // The total counts every parsed trace, not just the failed ones.
            m_nTotalCount = mTraceArray.size();

            for(int i=0;i<mTraceArray.size();i++){
                lat = mTraceArray.get(i).getLatitude();
                lon = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(lat,lon));
            }
            int arraycount = mTraceArray.size();

            for(int i=0; i<arraycount;i++){
                float freq = mTraceArray.get(i).getCenterFreq();
                mCenterFreq = String.valueOf(freq);
                float rssi = mTraceArray.get(i).getmMaxTraceData();
                float span = mTraceArray.get(i).getSpan();
                mSpan = String.valueOf(span);
                float x_freq = freq;
                DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                String freq_string = formatter.format(x_freq);
                String alphaColor = getColor_clearance(rssi);

                Bitmap mBreadCromCircle = getCircleBitmap(Color.parseColor(alphaColor));
                Log.d(TAG, "history color rssi = " + rssi + " / alphacolor = " + alphaColor);

                float mmMaxTData = rssi;
                // Only traces above the limit pass; for example, with the limit at -50 a trace at
                // -42 is kept and one at -61 is skipped.
                if(isPowerLimit_line_current && mmMaxTData > mPowerLimit_current) {
                    mTraceArray_Failed.add(mTraceArray.get(i));

                    // The snippet uses nIndex for both the first field and field 4, the value the
                    // callbacks read.
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(mTraceArray.get(i).getLatLng())
                            .title(String.valueOf(Math.round(rssi * 100.0) / 100.0))
                            .snippet(nIndex + "," + measuremode + "," + (long) freq + "," + mTraceArray.get(i).getTimestamp() + "," + nIndex + ","
                                    + mTraceArray.get(i).getTrace())
                            .flat(true)
                            .anchor(0.5f, 0.5f);
                    Log.d(TAG, " >> refresh failed : " + markerOptions.getTitle() + " / " + markerOptions.getPosition() + " / " + nIndex);
                    if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI)
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBreadCromCircle));

                    Trace trace = new Trace();
                    trace = mTraceArray.get(i);
                    int sIndex = mTraceArray.get(i).getTdata().size();
                    ArrayList<String> tData = new ArrayList<>(mTraceArray.get(i).getTdata());
                    // Appended only for failed traces, so this list stays aligned with
                    // mMarkerArray_Failed.
                    mTraceArray_forClearance.add(tData);

                    mMarker = mMap.addMarker(markerOptions, mBreadCromCircle);

                    // The marker goes to the failed list; mMarkerArray stays empty in this mode.
                    mMarkerArray_Failed.add(mMarker);
                    LatLng latLng = mTraceArray.get(i).getLatLng();

                    // This repeats the outer condition, so every failed trace gets a circle and is
                    // counted; m_nFailedCount therefore ends equal to nIndex.
                    if (isPowerLimit_line_current && mmMaxTData > mPowerLimit_current) {
                        CircleOptions circleOptions = new CircleOptions();
                        circleOptions
                                .center(latLng)
                                .radius((double) 10)
                                .fillColor(Color.parseColor(alphaColor))
                                .strokeColor(Color.parseColor(alphaColor))
                                .strokeWidth(7f)
                                .strokeColor(Color.parseColor("#80bf1e06"));
                        mMap.addCircle(circleOptions).zIndex(4.0f); //ensure rendering priority

                        //for statistic
                        m_nFailedCount++;
                    }
                    // Advances only for kept traces, keeping the index dense from 0.
                    nIndex++;
                }
            }//end-for

            Log.d(TAG, "refresh filter mTrace = " + mTraceArray.size()
                    + " / failed = " + mTraceArray_Failed.size() );

            // The camera centers on the file's first trace even when that trace did not fail.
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
        }//end-else

        // Unlike refreshHistory, the counters are updated here without making the counter bar
        // visible.
        if(mOperationMode.equals("Clearing")){
            Log.d(TAG, "refreshHistory > mSpan " + mSpan + " / measureBw = " + mMeasureBW);
            RefreshSpectrumGraph();

            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }

    }

    /**
     * Builds a 501x100 all-black bitmap and also replaces spectroDataList with a list of that many
     * Color.BLACK entries.
     */
    private Bitmap getEmptySpectro() {
        spectroDataList = new ArrayList<Integer>(spectroWCont*spectroHCont);

        for(int i=0;i<spectroWCont*spectroHCont;i++)
            spectroDataList.add(Color.BLACK);

        int[] data = new int[spectroDataList.size()];
        int count = 0;

        for (Integer i : spectroDataList) {
            // Color.BLACK is the negative int 0xFF000000, so this test never stops the copy and
            // all 50100 entries are copied.
            if (i >= 500)
                break;
            data[count++] = i;
        }
        Bitmap bmp = Bitmap.createBitmap(data, spectroWCont, spectroHCont, Bitmap.Config.ARGB_8888);
        return bmp;
    }

    /**
     * Counts clicks in the marker's Integer tag and toasts the total; a marker without a tag is
     * ignored. Returning false keeps the map's default click behavior.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        final Marker topMarker = marker;
        Integer clickCount = (Integer) topMarker.getTag();
        if (clickCount != null) {
            clickCount = clickCount + 1;
            topMarker.setTag(clickCount);
            Toast.makeText(this,
                    topMarker.getTitle() + " has been clicked " + clickCount + " times.",
                    Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    //---------- Choose Color for specvalue------------------------------------
    private ColorBar cb;
    /**
     * Maps a level to a color through the ColorBar, using the file's reference level and scale.
     * The hex string is cut to its last six digits and given alpha F0. This relies on an opaque
     * color, so that toHexString yields eight digits and substring(2, 8) is valid.
     */
    private String getColor(float specvalue) {
        int color = cb.getColorCode(specvalue, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        String color2 = Integer.toHexString(color).toUpperCase();
        // For example a code printing as FF00A0FF becomes "#F000A0FF".
        String AlphaColor = "#F0" + color2.substring(2,8);
        return AlphaColor;
    }
    /**
     * Color for the clearance markers. The scale is one tenth of the span from poor to excellent,
     * and excellent is passed as the top reference, so with -100 and 0 a level of -50 is scaled
     * with 10 per step from 0. The result always has full alpha FF.
     */
    private String getColor_clearance(float specvalue) {
        double fScale = 10;
        double fExcellent;
        double fPoor;
        int color=0;

        // When poor or excellent is an empty string, color stays 0 and nothing is looked up in the
        // ColorBar.
        if(!mPoor.equals("") && !mExcellent.equals("")) {
            fExcellent = Double.parseDouble(mExcellent);
            fPoor = Double.parseDouble(mPoor);
            // For poor -100 and excellent 0: (0 - (-100)) / 10 = 10.
            fScale = (fExcellent - fPoor) / 10;
            color = cb.getColorCode(specvalue, Float.parseFloat(mExcellent), (float) fScale);
        }
        String color2 = Integer.toHexString(color).toUpperCase();
        // Drops the first two hex digits (alpha) and forces FF; the ColorBar code must print as
        // eight hex digits for this substring to work.
        String alphaColor = "#FF" + color2.substring(2,8);
        return alphaColor;
    }


    //---------Full MAP view / Map view-----------
    private void changeMainView() {
        // Swaps the main view. From spectrum-main (0) it makes the map full and puts the spectrum
        // in a 598x345 corner panel; from map-main (1) it makes the spectrum full and puts the map
        // in a 574x333 corner panel. It then re-sizes the channel-power bar and recenters the map
        // on the first trace.
        Log.d(TAG, "changeMainView");
        RelativeLayout.LayoutParams params_full;
        RelativeLayout.LayoutParams params_small;
        RelativeLayout.LayoutParams params_chpbar_full;
        RelativeLayout.LayoutParams params_chpbar_small;
        RelativeLayout.LayoutParams params_btm_full;
        RelativeLayout.LayoutParams params_btm_large;
        RelativeLayout.LayoutParams params_btm_small;
        RelativeLayout.LayoutParams params_hold_small;
        RelativeLayout.LayoutParams params_hold_full;
        RelativeLayout.LayoutParams params_maptype_wrap;

        // Layouts for both states are built up front; each branch applies only the ones for its
        // target state.
        params_chpbar_full = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        params_chpbar_full.leftMargin=100;
        params_chpbar_full.rightMargin=16;

        //chp_bar small
        params_chpbar_small = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params_chpbar_small.leftMargin=48;
        params_chpbar_small.rightMargin=16;

        //minispectrum_view params_full
        params_full = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        params_full.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        //Full-CurveBtn position
        params_btm_full = new RelativeLayout.LayoutParams(1600,800);
        params_btm_full.addRule(RelativeLayout.ALIGN_PARENT_START);

        params_btm_large = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 115);
        params_btm_large.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        //bottom_curve_layout_small
        params_btm_small = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 40);
        params_btm_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        //spectrumhold params_full
        params_hold_full = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params_hold_full.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params_hold_full.topMargin=72;
        params_hold_full.rightMargin=524;

        //spectrumhold params_small
        params_hold_small = new RelativeLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        params_hold_small.topMargin=32;
        params_hold_small.leftMargin=48;

        //Map btn control layout
        params_maptype_wrap = new RelativeLayout.LayoutParams(WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        // Only logged; the recentering below keeps the current zoom.
        float curzoom = mMap.getZoomLevel();
        Log.d(TAG, "changeMainView curzoom = " + curzoom);
        switch (mMainViewType) {
            // Spectrum-main becomes map-main: the menu expands, the map gets the full params and
            // the spectrum the small corner params. The chart switches to its small grid, and the
            // spectrum-hold box moves to the small-view offsets.
            case 0:
                Log.d(TAG, "changeMainView Full Spectrum -> FULL MAP VIEW");
                fab_menu.expand();
                params_small = new RelativeLayout.LayoutParams(598,345);
                params_small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params_small.topMargin = 156;
                params_small.rightMargin = 16;
                mMainViewType = 1;
                rl_map_mapview.setLayoutParams(params_full);
                rl_map_minispec_specview.setLayoutParams(params_small);
                rl_map_minispec_control.setVisibility(View.VISIBLE);
                rl_map_minispec_control.bringToFront();
                rl_map_minispec_control.invalidate();
                fab_menu.bringToFront();
                fab_menu.invalidate();
                Log.d(TAG, "changeMainView size  = " + isMinispectrumFolded);  //if full -> small
                // If the panel was folded, the fold carries over to the new small panel, which is
                // now the spectrum: it is hidden and the map shown.
                if (isMinispectrumFolded == true) {
                    rl_map_minispec_specview.setVisibility(View.GONE);
                    rl_map_mapview.setVisibility(View.VISIBLE);
                }
                isFullSpec = false;
                // The chart is told the same tracking position the bar uses; the default 250 means
                // centered.
                if (m_nTrackingPos != 250)
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, false); //chpbar tracking position
                else
                    mService.setmMeasureMode(mMeasureMode, false);
                mService.setGridSize(0);
                mbottomCurveLayout.setLayoutParams(params_btm_small);
                tv_chartFrequency.setVisibility(View.GONE);
                mbottomInfoLayout.setVisibility(View.GONE);
                rl_chp_bar_parent.setLayoutParams(params_chpbar_small);
                rl_spectrumhold.setLayoutParams(params_hold_small);  //position setup on mainview
                rl_spectrumhold.bringToFront();
                rl_spectrumhold.invalidate();

                break;
            // Map-main becomes spectrum-main: the menu collapses, the spectrum panel fills the
            // parent above a 48 px bottom margin on black, and the map moves to the small corner
            // panel. The bar parent uses the full-width margins.
            case 1:
                Log.d(TAG, "changeMainView Full MAP VIEW -> Full Spectrum");
                fab_menu.collapse();
                params_small = new RelativeLayout.LayoutParams(574, 333);
                params_small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params_small.topMargin = 156;
                params_small.rightMargin = 28;

                params_full.bottomMargin = 48;
                rl_map_minispec_specview.setLayoutParams(params_full);
                rl_map_minispec_specview.setBackgroundColor(Color.BLACK);
                rl_map_mapview.setLayoutParams(params_small); //full->mapview
                mMainViewType = 0;
                rl_map_mapview.bringToFront();
                rl_map_mapview.invalidate();
                rl_map_minispec_specview.bringToFront();
                rl_map_minispec_specview.invalidate();
                rl_map_minispec_control.bringToFront();
                rl_map_minispec_control.invalidate();
                // Folded state carries over: the spectrum, now main, is shown, and the map, now
                // the small panel, is hidden.
                if (isMinispectrumFolded == true) {
                    rl_map_minispec_specview.setVisibility(View.VISIBLE);
                    rl_map_mapview.setVisibility(View.GONE);
                }

                Log.d(TAG, "curve mView w = " + mView.getWidth() + " / h =" + mView.getHeight());

                Log.d(TAG, "curve layout map w=" + rl_map_mapview.getLayoutParams().width + " / h=" + rl_map_mapview.getLayoutParams().height);
                Log.d(TAG, "curve layout w=" + mMainCurveLayout.getLayoutParams().width + " / h=" + mMainCurveLayout.getLayoutParams().height);
                Log.d(TAG, "curve layout w=" + mMainCurveLayout.getLayoutParams().width + " / h=" + mMainCurveLayout.getLayoutParams().height);
                fab_menu.bringToFront();
                fab_menu.invalidate();
                isFullSpec = true;

                if (m_nTrackingPos != 250)
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, true); //chpbar tracking position
                else
                    mService.setmMeasureMode(mMeasureMode, true);
                mService.setGridSize(1);
                tv_chartFrequency.setVisibility(View.GONE);
                mbottomInfoLayout.setVisibility(View.GONE);
                rl_chp_bar_parent.setLayoutParams(params_chpbar_full);
                break;
        }


        // Runs after mMainViewType is updated, so the bar uses the reference width of the new
        // layout.
        setChpBarWidth();
        try {
            Log.d(TAG, "changeMainView animateCameraWithZoom > level = " + curzoom);
            // On OSM the recentering is delayed 300 ms; the Google map recenters immediately. Both
            // skip it when no file has been loaded.
            if(mMapType == MAPTYPE_OSM) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mFirstCoordinate != null)
                            mMap.animateCamera(mFirstCoordinate);
                    }
                }, 300);
            }else{
                if (mFirstCoordinate != null)
                    mMap.animateCamera(mFirstCoordinate);
            }
        }catch(Exception e)
        {
            e.getStackTrace();
        }

    }
    //--------spectrum graph related functions------------------------------
    static class ChpBandHandler extends Handler {

        /**
         * Holds the activity weakly, so queued chart messages do not keep a finished activity
         * alive; messages arriving after it is collected are dropped.
         */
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
    private void chpband_handleMessage(Message msg) {
        // msg.obj must be a Boolean; true turns the bar translucent red, false translucent green.
        boolean limit = (boolean) msg.obj;
        if (limit)
            rl_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));
        else
            rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
    }

    /**
     * Finds the chart and mini-panel views, creates the chart service with the channel-bar handler
     * and adds its graph view to the chart layout. The mini controls start hidden. Since
     * mMeasureMode is still 0 when onCreate calls this, the channel-power bar starts hidden.
     */
    private void spectrumGraphInit()
    {
        mMainCurveLayout = (RelativeLayout) findViewById(R.id.graph);

        mbottomInfoLayout = (LinearLayout) findViewById(R.id.rl_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);
        mbottomCurveLayout = (RelativeLayout) findViewById(R.id.rLayout_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);
        tv_chartFrequency = (TextView) findViewById(R.id.tv_chart_frequency);
        tv_chartFrequency.setTypeface(robo_light);
        tv_chartFrequency.setVisibility(View.GONE);

        //CHP Bar view
        rl_chp_bar_parent = (RelativeLayout) findViewById(R.id.rl_chp_bar_parent);
        rl_chp_bar = (RelativeLayout) findViewById(R.id.rl_chp_bar);

        // The chart service receives chpbandHandler, which is how it reports limit state back to
        // chpband_handleMessage.
        mService = new ChartService_spectrum(this, chpbandHandler);
        mService.setXYMultipleSeriesDataset();
        mService.setXYMultipleSeriesDataset();
        mService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, mPowerLimit_current);
        mView = mService.getGraphicalView();

        Log.d(TAG, "curve mView w = " + mView.getWidth() + " / h =" + mView.getHeight());
        // The graph view fills the chart layout, so its size follows mMainCurveLayout when
        // changeMainView resizes the panels.
        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // minispectrum view
        iv_minispec_fold = (ImageView) findViewById(R.id.iv_his_map_minispec_fold);
        iv_minispec_full = (ImageView) findViewById(R.id.iv_his_map_minispec_fullscreen);
        rl_map_minispec_specview = (RelativeLayout) findViewById(R.id.rl_his_map_minispec_specview);
        rl_map_minispec_control = (RelativeLayout) findViewById(R.id.rl_his_map_minispec_control);
        rl_spectrumhold = (RelativeLayout) mMainCurveLayout.findViewById(R.id.rl_spectrumhold);
        iv_minispec_fold.setVisibility(View.GONE);
        iv_minispec_full.setVisibility(View.GONE);
        rl_map_minispec_specview.setVisibility(View.GONE);
        rl_map_minispec_control.setVisibility(View.GONE);

        Log.d(TAG, "spectrumGraphInit measure mode= " + mMeasureMode);
        // Mode 1 shows the bar in translucent green and mode 2 in translucent cyan; mode 0 hides
        // it. RefreshSpectrumGraph repeats this after a file is loaded.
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

    }
    /**
     * Black background for theme 0, white otherwise; the chart service gets the same theme number
     * so its colors match.
     */
    private void SetSpectrumGraphTheme()
    {
        if (mSpectrumGraphTheme==0) {
            mMainCurveLayout.setBackgroundColor(Color.BLACK);
        } else {
            mMainCurveLayout.setBackgroundColor(Color.WHITE);
        }
        mService.set_theme(mSpectrumGraphTheme);
    }

    /**
     * Pushes the current file's settings into the chart: measure mode at the centered tracking
     * position 250, Y axis from reference level and scale, span, rewind mode on chart and map,
     * channel bandwidth and bar width when a mode is set, and the limit line. It then resets
     * min/max and redraws.
     */
    private void RefreshSpectrumGraph() {
        mService.setmMeasureMode(mMeasureMode, 250,isFullSpec);
        // mRefLevel, mScale and mSpan must be numeric strings; they start with numeric defaults
        // and refresh fills them with String.valueOf of parsed numbers.
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        mService.setSpan( Float.parseFloat(mSpan) );
        // Turns rewind mode on for the chart and the map; the filter button turns the map's off
        // just before its refresh, so Clearing files end with it on again.
        mService.setRewindMode(true);
        mMap.setRewindmode(true);
        if(mMeasureMode != 0) {
            mService.setChbw((float)mMeasureBW);
            setChpBarWidth();
        }
        mService.setIsLimitLine(isPowerLimit_line_current);
        mService.setLimitline(mPowerLimit_current);
        Log.d(TAG, "mService is = " + isPowerLimit_line_current + " / Limit = " + mPowerLimit_current);
        // Min/max are reset before the redraw so values from a previous file are not kept.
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
        Log.d(TAG, "mService mRefLevel = " + mRefLevel + "/ mScale = " + mScale + "/ mSpan = " + mSpan );
        Log.d(TAG, "mService mPoor = " + mPoor + " / mExcellent = " + mExcellent );
        Log.d(TAG, "mService mMeasureMode = " + mMeasureMode + "/ mMeasureBW = " + mMeasureBW + " / Limit = "+mPowerLimit_current);
    }

    // chp layout ---------------------------------
    public void setChpBarWidth() {
        // Bar width is the reference width times bandwidth / span. The reference is 501 when the
        // map is main and roughly the screen width when the spectrum is main. For example,
        // bandwidth 1 MHz over a 10 MHz span in map view gives 501 * 0.1 = 50 px. Mode 0 leaves
        // the bar untouched.
        if(mMeasureMode!=0) {
            int chpwidth;
            if(mMainViewType == 1) chpwidth = spectroWCont;
            else chpwidth = getChpBarWidthbyDimension();
            float value = (float) mMeasureBW / Float.parseFloat(mSpan);
            Log.d(TAG, "setChpBarWidth mMeasureBW = " + mMeasureBW + " / mSpan = " + mSpan);
            int chpbar_width = (int) (chpwidth * value);
            Log.d(TAG, "setChpBarWidth chpbar_width = " + chpbar_width + " value = " + value);
            RelativeLayout.LayoutParams params_chpbar = new RelativeLayout.LayoutParams(chpbar_width, LayoutParams.MATCH_PARENT);

            params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            // A tracking position other than 250 aligns the bar left and offsets it to
            // position/500 of the reference width minus half the bar. For example, position 300,
            // width 501 and bar 50 give 0.6 * 501 - 25 = 275 px.
            if (m_nTrackingPos != 250) {
                params_chpbar.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                params_chpbar.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
                double nVal = (double) m_nTrackingPos/500.0;
                double nPos = (chpwidth * nVal) - ((double) chpbar_width/2);
                Log.d(TAG, "SPC_chpbar_tracking pos = " + m_nTrackingPos + " / " + chpbar_width);
                Log.d(TAG, "SPC_chpbar_tracking pos(calc) = " + nPos + " / " + chpwidth);
                params_chpbar.setMarginStart((int) nPos);
            } else {
                // Centered case: any left alignment is dropped and the bar is centered
                // horizontally.
                params_chpbar.removeRule(RelativeLayout.ALIGN_LEFT);
                params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            rl_chp_bar.setLayoutParams(params_chpbar);
        }
    }

    /**
     * Stores the current display size in screen_width and screen_height.
     */
    private void getScreenDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        screen_width = width;
        screen_height = height;
        Log.d(TAG, "resolution width = " + width + " / height = " + height);
    }
    private int screen_width, screen_height;
    /**
     * Full display width minus the chart's side space: 150 px on a 2560-wide screen, 148 px
     * otherwise. For example 2048 gives 1900 and 1920 gives 1772. It also updates screen_width.
     */
    private int getChpBarWidthbyDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int nRetWidth = size.x;
        screen_width = nRetWidth;
        if(nRetWidth == 2048)//Full hd & chpbar size
            nRetWidth = size.x  - 148;
        else if(nRetWidth == 2560)
            nRetWidth = size.x  - 150;
        else
            nRetWidth = size.x  - 148;
        Log.d(TAG, "getChpBarWidthbyDimension nRetWidth = " + nRetWidth);
        return nRetWidth;

    }

    /**
     * Shows the chart for the marker at curr_select_index. An index equal to the list size is
     * clamped to the last marker; for example, with 8 markers index 8 becomes 7. The failed
     * markers are used when the filter is on. Field 4 of the snippet then selects the chart data
     * with the same clamping as the rewind callback.
     */
    private void setHistoryPosition(int curr_select_index)
    {
        String[] info;
        int size, specIndex, chartIndex;

        Log.v(TAG, "refresh filter index = " + curr_select_index
                + " / mTraceArray_Failed.size() = " + mTraceArray_Failed.size()
                + " / marker = " + mMarkerArray_Failed.size());

        if (!m_bFilterAllowed) {
            if(mMarkerArray.size() == curr_select_index) {
                curr_select_index = mMarkerArray.size() - 1;//set last index
                Log.v(TAG, "refresh filter(normal) = " + curr_select_index);
            }
            info = mMarkerArray.get(curr_select_index).getSnippet().split(",");

        }else {
            if(mMarkerArray_Failed.size() == curr_select_index) {
                curr_select_index = mMarkerArray_Failed.size() - 1;//set last index
                Log.v(TAG, "refresh filter(allowed) = " + curr_select_index);
            }

            info = mMarkerArray_Failed.get(curr_select_index).getSnippet().split(",");
        }
        Log.v(TAG, "refresh filter index = " + curr_select_index + " / " + info[4]);
        // The size comes from the chart-data list, which refreshHistory and
        // refreshHistory_onlyFailed fill one-to-one with the marker list in use.
        size = mTraceArray_forClearance.size() ;
        specIndex = size - Integer.parseInt(info[4]);
        chartIndex = Integer.parseInt(info[4]);
        if (specIndex<= 0) {
            chartIndex= size - 1;
        }
        Log.v(TAG, "refresh filter spectroIndex = " + specIndex
                + "  / chartIndex = " + chartIndex);

        // Chart update errors, such as an out-of-range chart index, are logged rather than thrown.
        try {
            mService.updateChart_forClerance(mTraceArray_forClearance.get(chartIndex));

        } catch(Exception e) { Log.e(TAG,e.toString()); }
    }
    /**
     * Filled only by getEmptySpectro.
     */
    private ArrayList<Integer> spectroDataList;
    /**
     * Report pipeline. A progress dialog is shown, a 3 s background wait lets the screenshot from
     * the report button finish, and 3 s after the dialog closes the menu expands and createReport
     * opens with the map's last screen file. From the report click that is about 7 s in all.
     */
    private class RunReport extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Created inside a posted runnable, so it can still be null if the task ends or is
         * cancelled before that runnable runs; the dismiss calls check for that.
         */
        ProgressDialog asyncDialog;
        String strTmp = "";
        ArrayList<String> tmpStr = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            // Posted to the main looper because the dialog must be created on the UI thread.
            Handler mHandler = new Handler(Looper.getMainLooper());
            // A zero delay still queues the dialog behind the current message, so it appears just
            // after onPreExecute returns.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    asyncDialog = new ProgressDialog(mContext);
                    asyncDialog.setMessage(null);
                    asyncDialog.setContentView(R.layout.progress_layout);
                    asyncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    asyncDialog.setCancelable(false);
                    asyncDialog.show();
                }
            }, 0);
            super.onPreExecute();
        }
        /**
         * The background step only waits; the return inside finally makes the result true even if
         * the sleep is interrupted.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                Thread.sleep(3000);
            }catch(Exception e){
                e.getMessage();
            }
            finally{
                return true;
            }
        }
        @Override
        protected void onCancelled(Boolean result) {
            if (asyncDialog != null) asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean params) {
            // The path is read only after the extra 3 s delay, so the report gets the file name
            // the map wrapper holds at that time.
            if (asyncDialog != null) asyncDialog.dismiss();

            // give a delay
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
