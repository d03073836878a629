/*
 * Sets up a results-review screen that lists saved .xml result files in a side drawer and shows
 * them on a map, Google Maps or osmdroid, chosen from the "maptype" preference and the system
 * language, next to a spectrum chart drawn by ChartService_history. onCreate looks up views,
 * applies fonts and attaches listeners. The listeners share marker state held in fields: active
 * marker number and count, enable and always-peak flags, and marker positions on a 0 to 500 chart
 * index. Marker and peak handlers mostly set the position in the chart service, mirror it into
 * isMarkerPosition, redraw with updateChartwithMarker, refresh the marker text, then call
 * refreshChart(true).
 */
package soltetec.viavi.com.eagleeye.History;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import soltetec.viavi.com.eagleeye.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.OnSwipeTouchListener;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.Maps.ISetZoomLevelListener;
import soltetec.viavi.com.eagleeye.Maps.OsmMapView;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.config.Configuration;

/**
 * History screen for spectrum clearance results: map, spectrum graph, markers,
 * peak search buttons, keypad and colour code fields.
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity   implements GoogleMap.OnMarkerClickListener {


    /**
     * Log tag for this screen; a few marker and peak logs use the tag "onFling" instead.
     */
    private String TAG = "HistoryActivity_SC";
    /**
     * Sound player built in onCreate. Its alarm flag comes from the "alarmsound_map" preference,
     * which defaults to true, and the screenshot button plays through it.
     */
    SoundEffect mSound;

    /**
     * Holds both map views: child 0 is the Google map fragment and child 1 the osmdroid view,
     * picked in onCreate to match mMapType.
     */
    private ViewFlipper mapviewFlipper;
    /**
     * Map container that the fold button slides out and hides whenever mMainViewType is not 1.
     */
    private RelativeLayout rl_map_mapview;

    /**
     * Map backend index: 0 builds a GoogleMapView and 1 an OsmMapView. It is read from the
     * "maptype" preference, then forced to 1 when the system language is "zh". Only the Google
     * backend shows the map-type button.
     */
    private int mMapType;
    /**
     * Map behind the common IMap interface. The zoom, snapshot, map-type and camera buttons all
     * call through it, so it is created before their listeners are attached.
     */
    private IMap mMap;
    /*for osm */
    private org.osmdroid.views.MapView oMapVIew;


    public Typeface robo_medium;
    public Typeface robo_regular;
    /**
     * Lower and upper colour-code thresholds. They are validated when Enter is pressed, and an
     * empty field falls back to its hint.
     */
    EditText et_color_poor;
    EditText et_color_excellent;
    /**
     * Floating action menu. The screenshot and report buttons collapse it, and the screenshot
     * button expands it again after the capture.
     */
    FloatingActionsMenu fab_menu;

    //location source
    public static int LOC_SOURCE_GOOGLEAPI = 1;
    public static int LOC_SOURCE_LOCMNG = 2;
    /**
     * Set once in onCreate from the system language: LOC_SOURCE_LOCMNG (2) for "zh" and
     * LOC_SOURCE_GOOGLEAPI (1) for any other language.
     */
    public int mGPSLocationSource;

    /**
     * Bottom control flipper. Child 2 is opened by the marker title and by the peak tab. Child 0
     * is restored by the peak exit icon, the active-marker row and the keypad title.
     */
    private ViewFlipper btmFlipper;
    /**
     * Marker tab flipper: child 0 is the M tab with start, center and stop, and child 1 is the P
     * tab with left, right and peak.
     */
    private ViewFlipper markerTabFlipper;

    //marker
    RelativeLayout rl_marker_m[];
    RelativeLayout rl_marker_title;
    ImageView iv_marker_exit;
    TextView tv_marker_title;
    TextView tv_specctrl_marker_slidetext;
    /**
     * Marker button labels, indexed 0 to 5 in the same order as rl_marker_m. onCreate fills all
     * six slots by resource id.
     */
    TextView tv_marker_m[];
    /**
     * Second line under each marker label. It is hidden at start and can show TRACE_CW when the
     * peak tab enables marker 0 on a CW graph.
     */
    TextView tv_marker_m_t[];
    ImageView iv_marker_popup_cw;
    TextView tv_marker_popup_cw;
    /**
     * Text written under marker 0 when the peak tab enables it while mCW_graph is true.
     */
    String TRACE_CW;

    //marker tab m
    RelativeLayout rl_marker_tabm_title_m;
    RelativeLayout rl_marker_tabm_title_p;
    TextView tv_marker_tabm_title_m;
    TextView tv_marker_tabm_title_p;
    RelativeLayout rl_marker_tabm_start;
    RelativeLayout rl_marker_tabm_center;
    RelativeLayout rl_marker_tabm_stop;
    TextView tv_marker_tabm_start;
    TextView tv_marker_tabm_center;
    TextView tv_marker_tabm_stop;

    //marker tab p
    RelativeLayout rl_marker_tabp_title_m;
    RelativeLayout rl_marker_tabp_title_p;
    TextView tv_marker_tabp_title_m;
    TextView tv_marker_tabp_title_p;
    TextView tv_marker_tabp_ms;
    RelativeLayout rl_specctr_marker_tabp_left;
    RelativeLayout rl_specctr_marker_tabp_right;
    RelativeLayout rl_specctr_marker_tabp_peak;

    //peak
    RelativeLayout rl_peak_ActiveM;
    RelativeLayout rl_peak_ps;
    RelativeLayout rl_peak_np;
    RelativeLayout rl_peak_npr;
    RelativeLayout rl_peak_npl;
    RelativeLayout rl_peak_ms;
    ImageView iv_peak_exit;
    TextView tv_peak_title;
    TextView tv_peak_activeM;
    TextView tv_peak_ps;
    TextView tv_peak_np;
    TextView tv_peak_npr;
    TextView tv_peak_npl;
    TextView tv_peak_ms;
    ImageView iv_peak_always;


    //info
    RelativeLayout rl_specCtl_info_marker[];

    //keypad
    TextView tv_keypad_value;
    /**
     * Unit text read by the keypad Enter handler: GHz, MHz and kHz scale the typed number before
     * it is range-checked.
     */
    TextView tv_keypad_unit;

    RelativeLayout rl_keypad_title;
    ImageView iv_keypad_enter;
    ImageView iv_keypad_del;
    ImageView iv_keypad_dot;
    ImageView iv_keypad_minus;
    /**
     * Digit keys 0 to 9. Key i calls addvalue(i), and the dot and minus keys use codes 10 and 11.
     */
    ImageView iv_keypad[];


    /**
     * iv_minispec_fold toggles the side panel fold. iv_minispec_full calls changeMainView and then
     * redraws the spectrum graph.
     */
    private ImageView iv_minispec_fold, iv_minispec_full;
    private RelativeLayout rl_map_minispec_control;
    private RelativeLayout rl_map_minispec_specview;
    /**
     * True while the satellite look is on. Each tap of the map-type button flips it, calling
     * setMapType(2) when turning it on and setMapType(1) when turning it off.
     */
    private boolean isMaptypeOn = false;
    /**
     * mRoot is the folder scanned for result files. m_strLanguage is the system language code that
     * can override the map backend.
     */
    private String mRoot = "", m_strLanguage;
    /**
     * Drawer entries, one per .xml file in mRoot, sorted newest first and handed to MyAdapter in
     * onCreate.
     */
    ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();
    final Context mContext = this;
    private ListView mDrawerList;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    ActionBar actionBar;
    /**
     * Chooses which pane the fold button hides: 1 folds the mini spectrum view, and any other
     * value folds the map view. It is also passed to snapshot_history with each capture.
     */
    private int mMainViewType;
    private ColorBar cb;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * True while the side panel is folded. The fold button flips it, and it is passed to
     * snapshot_history with each capture.
     */
    private boolean isMinispectrumFolded;
    /**
     * Measure mode. Value 2 makes the peak tab turn on always-peak for marker 0 and search with
     * mode 5.
     */
    private int mMeasureMode;

    /**
     * Chart service that holds marker x indexes. Handlers set an index on it, then call
     * updateChartwithMarker and refreshChart(true) to redraw.
     */
    private ChartService_history mService;

    private String mPoor;
    private String mExcellent;
    /**
     * Centre frequency and span are kept as strings and parsed with Double.parseDouble at each
     * use, so they must hold plain numbers before any marker or keypad handler runs. The start and
     * stop frequencies are the centre minus and plus half the span.
     */
    private String mCenterFreq;
    private String mSpan;
    /**
     * Checked by the filter button, which does nothing while this equals "Hunting".
     */
    private String mOperationMode;
    /**
     * First point of the loaded result. When it is not null, the report button moves the camera
     * there at zoom 14.
     */
    private LatLng mFirstCoordinate;
    /**
     * File currently shown. The filter button reloads it either failed-only or in full.
     */
    private String m_strSelectedFilename;
    private Boolean m_bFilterAllowed;
    /**
     * True while only failed points are shown. The filter button toggles it together with
     * m_bFilterAllowed.
     */
    private boolean isFilteredResult;
    private FloatingActionButton fab6_filter, fab7_cellsite, fab8_colorcode;
    RelativeLayout rl_marker_popup;
    /**
     * Layout params of the marker popup, kept so onCreate can apply a 96 dp left margin.
     */
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;
    /**
     * When true, enabling marker 0 from the peak tab also turns it on in the chart service and
     * labels it with TRACE_CW.
     */
    private boolean mCW_graph;
    public Typeface robo_bold;
    public Typeface robo_light;
    /**
     * Root view that the screenshot and report buttons fade and then pass to
     * EagleeyeUtils.captureScreen.
     */
    private RelativeLayout rl_history_rootview;
    private TextView tv_total_count, tv_failed_count;
    private TextView tv_total_count_v, tv_failed_count_v;
    private RelativeLayout rl_history_count;
    private RelativeLayout rl_spectrumhold;
    /**
     * activeMarkerCnt gates the marker controls: when it is 0, the start, stop, center, long-press
     * and peak-tab handlers return early. activeMarkerNo is the 0 to 5 slot that those handlers
     * move.
     */
    public int activeMarkerCnt, activeMarkerNo;
    /**
     * Per-marker enable flag, indexed 0 to 5 like rl_marker_m.
     */
    public boolean[]  isMarkerEnable;
    /**
     * Per-marker always-peak flag. When it is true, the peak tab searches with mode 5. A long
     * press on left or right clears it before moving the marker.
     */
    public boolean isMarkerAlwaysPeak[];
    /**
     * tv_tb_title is the title view found in the layout, and tv_title is the custom action-bar
     * title built in onCreate.
     */
    TextView tv_tb_title;
    TextView tv_title;

    /**
     * Builds the whole screen in one pass. It inflates the layout, picks the map backend, loads
     * fonts, binds views and scans the save folder into the drawer. It then attaches the listeners
     * and finally calls changeMainView. Typefaces are loaded before the setTypeface calls, and
     * mMap is created before the map buttons' listeners that use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");


        setContentView(R.layout.history_main_clearance);

        mapviewFlipper = (ViewFlipper) findViewById(R.id.mapview_flipper_his);

        btmFlipper = (ViewFlipper) findViewById(R.id.history_specctrl_flipper);

        // Each setDisplayedChild on the bottom flipper slides the new panel in with slide_top_flip
        // and the old one out with slide_bottom_flip.
        btmFlipper.setInAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_top_flip);
        btmFlipper.setOutAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_bottom_flip);

        spectrumGraphInit();
        SetSpectrumGraphTheme();

        rl_map_mapview = (RelativeLayout) findViewById(R.id.rl_map_fragment_his);
        SharedPreferences SP = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        // The preference is stored as a string and parsed here, so a non-numeric value throws. The
        // default "0" selects the Google backend.
        mMapType = Integer.parseInt(SP.getString("maptype", "0"));
        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
        systemLocale.getDisplayCountry();
        String strCountry = systemLocale.getCountry();
        m_strLanguage = systemLocale.getLanguage();
        Log.d(TAG, " language >> " + m_strLanguage + " / country >> " + strCountry);
        if (m_strLanguage.equals("zh")) {  // Chinese locale uses OSM maps
            // The language check overrides the saved preference. For "zh" the location source
            // becomes LOC_SOURCE_LOCMNG and mMapType is forced to 1, whatever was stored.
            mGPSLocationSource = LOC_SOURCE_LOCMNG;
            mMapType = 1;
        } else {
            mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
        }
        Log.d(TAG, "onCreate maptype old = " + mMapType);
        Log.d(TAG, "[is_demomode] mMapType  = " + mMapType);

        mMap = null;
        // Each case builds the IMap implementation and shows the matching flipper child. The two
        // must agree, because the buttons only talk to mMap.
        switch (mMapType) {
            case 0:
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemap_fragment_his);
                mMap = new GoogleMapView(mContext, mapFragment);
                mapviewFlipper.setDisplayedChild(0);
                break;
            case 1: //OSM Maps
                // osmdroid's user agent is set before loadingOSMmaps and OsmMapView start using
                // the view.
                Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");
                oMapVIew = (org.osmdroid.views.MapView) findViewById(R.id.osm_fragment);
                loadingOSMmaps();
                mMap = new OsmMapView(oMapVIew, mContext);
                mapviewFlipper.setDisplayedChild(1);
                break;
        }


        // The zoom listener only logs the new level; the zoom buttons do their own enable checks.
        mMap.setOnZoomListener(new ISetZoomLevelListener() {


            @Override
            public void setZoomLevel(int nZoomLevel) {
                Log.d(TAG, "set Zoom Level = " + nZoomLevel);
            }

        });


        // Typefaces are loaded here, before any of the setTypeface calls below that need them.
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        // The cell-site and eNB sector icons are decoded once into bitmaps here.
        bd_map_cellsite = (BitmapDrawable) getResources().getDrawable(
                R.drawable.azimuth_cell_site_64);
        bm_cellsite = bd_map_cellsite.getBitmap();

        bd_map_eNBsector = (BitmapDrawable) getResources().getDrawable(
                R.drawable.azimuth_128);
        bm_eNB = bd_map_eNBsector.getBitmap();


        tv_tb_title = (TextView) findViewById(R.id.tb_history_title);

        actionBar = getActionBar();
        // The action bar shows this view as a custom title. Its size is 48 raw pixels
        // (COMPLEX_UNIT_PX), so it does not scale with screen density or font settings.
        tv_title = new TextView(getApplicationContext());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        tv_title.setLayoutParams(lp);
        tv_title.setText(R.string.history);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTypeface(robo_medium);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);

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
        // The total and failed counters are hidden when the screen opens.
        rl_history_count.setVisibility(View.GONE);

        et_color_poor = (EditText) findViewById(R.id.et_history_color_poor);
        et_color_excellent = (EditText) findViewById(R.id.et_history_color_excellent);

        et_color_poor.setTypeface(robo_bold);
        et_color_excellent.setTypeface(robo_bold);

        // blinking colour code fields
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
        et_color_poor.startAnimation(myFadeInAnimation);
        et_color_excellent.startAnimation(myFadeInAnimation);

        //marker element
        rl_marker_m[0] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m1);
        rl_marker_m[1] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m2);
        rl_marker_m[2] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m3);
        rl_marker_m[3] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m4);
        rl_marker_m[4] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m5);
        rl_marker_m[5] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m6);


        rl_marker_title = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_left);

        iv_marker_exit = (ImageView) findViewById(R.id.iv_his_specctrl_btm_marker_exit);
        // The marker exit icon stays hidden on this screen.
        iv_marker_exit.setVisibility(View.GONE);

        tv_marker_title = (TextView) findViewById(R.id.tv_his_specctrl_marker_title);
        tv_specctrl_marker_slidetext = (TextView) findViewById(R.id.tv_his_specctrl_marker_slidetext);



        // Slot i holds marker m(i+1). The same index selects its swipe listener, its info row and
        // its flags in isMarkerEnable and isMarkerAlwaysPeak.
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

        // All six marker labels get their fonts here, and their second lines stay hidden until a
        // marker is enabled.
        for (int i = 0; i < 6; i++) {
            tv_marker_m[i].setTypeface(robo_medium);
            tv_marker_m_t[i].setTypeface(robo_light);
            tv_marker_m_t[i].setVisibility(View.GONE);

        }
        //marker tab M
        rl_marker_tabm_title_m = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_title_m);
        rl_marker_tabm_title_p = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_title_p);
        tv_marker_tabm_title_m = (TextView) findViewById(R.id.tv_specctr_marker_tabm_title_m);
        tv_marker_tabm_title_p = (TextView) findViewById(R.id.tv_specctr_marker_tabm_title_p);
        rl_marker_tabm_start = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_start);
        rl_marker_tabm_center = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_center);
        rl_marker_tabm_stop = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_stop);
        tv_marker_tabm_start = (TextView) findViewById(R.id.tv_specctr_marker_tabm_start);
        tv_marker_tabm_center = (TextView) findViewById(R.id.tv_specctr_marker_tabm_center);
        tv_marker_tabm_stop = (TextView) findViewById(R.id.tv_specctr_marker_tabm_stop);

        // The M tab starts selected: its M title is medium weight and its P title light, and the P
        // tab below reverses these weights.
        tv_marker_tabm_title_m.setTypeface(robo_medium);
        tv_marker_tabm_title_p.setTypeface(robo_light);
        tv_marker_tabm_start.setTypeface(robo_regular);
        tv_marker_tabm_center.setTypeface(robo_regular);
        tv_marker_tabm_stop.setTypeface(robo_regular);

        //marker tab P
        rl_marker_tabp_title_m = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_title_m);
        rl_marker_tabp_title_p = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_title_p);
        tv_marker_tabp_title_m = (TextView) findViewById(R.id.tv_specctr_marker_tabp_title_m);
        tv_marker_tabp_title_p = (TextView) findViewById(R.id.tv_specctr_marker_tabp_title_p);
        tv_marker_tabp_ms = (TextView) findViewById(R.id.tv_specctr_marker_tabp_ms);

        tv_marker_tabp_title_m.setTypeface(robo_light);
        tv_marker_tabp_title_p.setTypeface(robo_medium);
        tv_marker_tabp_ms.setTypeface(robo_regular);

        // Left and right step the active marker. Their long presses repeat the step every 30 ms.
        rl_specctr_marker_tabp_left = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_left);
        rl_specctr_marker_tabp_right = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_right);

        rl_specctr_marker_tabp_peak = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_peak);

        //peak
        rl_peak_ActiveM = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_ActiveM);
        // Each peak row maps to one peakSearch mode below: ps 0, np 1, npr 2, npl 3 and ms 4.
        rl_peak_ps = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_ps);
        rl_peak_np = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_np);
        rl_peak_npr = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_npr);
        rl_peak_npl = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_npl);
        rl_peak_ms = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_ms);


        iv_peak_exit = (ImageView) findViewById(R.id.iv_his_specctrl_btm_peak_exit);

        tv_peak_title = (TextView) findViewById(R.id.tv_his_specctrl_peak_title);
        tv_peak_activeM = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_activeM);
        tv_peak_ps = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_ps);
        tv_peak_np = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_np);
        tv_peak_npr = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_npr);
        tv_peak_npl = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_npl);
        tv_peak_ms = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_ms);



        tv_peak_title.setTypeface(robo_medium);
        tv_peak_activeM.setTypeface(robo_medium);
        tv_peak_ps.setTypeface(robo_regular);
        tv_peak_np.setTypeface(robo_regular);
        tv_peak_npr.setTypeface(robo_regular);
        tv_peak_npl.setTypeface(robo_regular);
        tv_peak_ms.setTypeface(robo_regular);

        iv_peak_always = (ImageView) findViewById(R.id.iv_specctrl_peak_child_ap);


        //marker info
        rl_specCtl_info_marker[0] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m1);
        rl_specCtl_info_marker[1] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m2);
        rl_specCtl_info_marker[2] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m3);
        rl_specCtl_info_marker[3] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m4);
        rl_specCtl_info_marker[4] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m5);
        rl_specCtl_info_marker[5] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m6);

        // All six info rows start hidden; tapping one calls markerTableClick with its index.
        for (int i = 0; i < 6; i++) {
            rl_specCtl_info_marker[i].setVisibility(View.GONE);
        }


        // Converts 96 dp to pixels for the popup's left margin. At density 2.0 this is
        // Math.round(192.0) = 192 px, and at density 1.5 it is 144 px.
        int nMargin = Math.round(96 * getResources().getDisplayMetrics().density);
        rl_marker_popup = (RelativeLayout) findViewById(R.id.rl_his_specCtl_maker_popup);
        rl_marker_popup_layparam = (RelativeLayout.LayoutParams) rl_marker_popup.getLayoutParams();
        rl_marker_popup_layparam.leftMargin = nMargin;
        rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

        markerTabFlipper = (ViewFlipper) findViewById(R.id.specctrl_flipper_markertab);

        cb = new ColorBar(this);
        cb = (ColorBar) findViewById(R.id.ColorBarHistory);
        // The colour bar used is the one from the layout, and it is hidden when the screen opens.
        cb.setVisibility(View.GONE);
        mSound = new SoundEffect(mContext);
        mSound.setAlarmEnable(SP.getBoolean("alarmsound_map", true));

        // Result files are read from EagleeyeUtils.PATH_EAGLE_SAVE, and the folder is created if
        // missing so that listFiles has a directory to read.
        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;

        try {
            Log.d(TAG, "mRoot = " + mRoot);
            File directory = new File(mRoot);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // File.listFiles returns null on an I/O error; Arrays.sort then throws, the catch
            // below takes over, and the drawer stays empty.
            File[] filelist2 = directory.listFiles();
            // LASTMODIFIED_REVERSE sorts newest first, so the latest result is at the top of the
            // drawer.
            Arrays.sort(filelist2, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            Log.d(TAG, "filelist2.length = " + filelist2.length);
            // The date shows the day name, month name, day, year and 24-hour time, formatted in
            // the default locale.
            DateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            for (File aFilelist2 : filelist2) {
                String filename = aFilelist2.getName();
                Log.d(TAG, "filename list = " + filename);
                String file_date = df.format(new Date(aFilelist2.lastModified()));
                // Only names whose extension is "xml" become drawer entries; other files are
                // logged and skipped.
                if (getExtension(aFilelist2.getName()).equals("xml")) {
                    FileItem fileitem = new FileItem(filename, file_date);
                    mFileArray.add(fileitem);
                }
            }


        } catch (Exception e) {
            e.getStackTrace();
        }


        // Both titles start as the activity title, and the drawer toggle switches the action bar
        // between them.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The drawer shows mFileArray through MyAdapter, and a tap on an entry goes to
        // DrawerItemClickListener.
        MyAdapter adapter = new MyAdapter(this, mFileArray);
        mDrawerList.setAdapter(adapter);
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
            // Closing the drawer puts back mTitle and opening it shows mDrawerTitle. Both then
            // rebuild the options menu.
            public void onDrawerClosed(View view) {
                Log.d(TAG, "#setTitle onDrawerClosed >> " + mTitle);
                actionBar.setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "#setTitle onDrawerOpened >> " + mDrawerTitle);
                actionBar.setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        //set Toggle button
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The drawer is opened right away, so the file list is the first thing shown.
        mDrawerLayout.openDrawer(mDrawerList);

        rl_history_rootview = (RelativeLayout) findViewById(R.id.rl_history_rootView);

        // Folding moves the control strip by +620 px over 270 ms and slides the chosen pane out
        // with slide_right. Unfolding moves it by -620 px over 230 ms and slides the pane back
        // with slide_left. mMainViewType decides whether the pane is the mini spectrum view (1) or
        // the map.
        iv_minispec_fold.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //change state
                if (!isMinispectrumFolded) {
                    isMinispectrumFolded = true;
                    rl_map_minispec_control.animate().translationX(0).translationXBy(620).setDuration(270);
                    Animation mAni_right = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_right);

                    mAni_right.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        // The pane is set GONE only after the slide ends, so it stays visible
                        // while it moves out. The fold icon also changes at that point.
                        public void onAnimationEnd(Animation animation) {

                            iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);
                            if (mMainViewType == 1) {
                                rl_map_minispec_specview.setVisibility(View.GONE);
                            } else {
                                rl_map_mapview.setVisibility(View.GONE);
                            }
                        }
                    });
                    if (mMainViewType == 1) {
                        rl_map_minispec_specview.startAnimation(mAni_right);
                    } else {
                        rl_map_mapview.startAnimation(mAni_right);
                    }

                } else {
                    iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold);

                    isMinispectrumFolded = false;
                    rl_map_minispec_control.animate().translationX(0).translationXBy(-620).setDuration(230);
                    if (mMainViewType == 1) {
                        // The pane is made VISIBLE before slide_left starts, because a GONE view
                        // would not be drawn during the animation.
                        rl_map_minispec_specview.setVisibility(View.VISIBLE);
                        rl_map_minispec_specview.startAnimation(AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_left));
                    } else {
                        rl_map_mapview.setVisibility(View.VISIBLE);
                        rl_map_mapview.startAnimation(AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_left));
                    }
                }

            }
        });
        iv_minispec_full.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeMainView();
                RefreshSpectrumGraph();
            }
        });
        fab_menu = (FloatingActionsMenu) findViewById(R.id.his_multiple_actions);
        FloatingActionButton fab1_zoomin = (FloatingActionButton) findViewById(R.id.his_fab1_zoomin);
        final FloatingActionButton fab2_zoomout = (FloatingActionButton) findViewById(R.id.his_fab2_zoomout);
        FloatingActionButton fab3_sc = (FloatingActionButton) findViewById(R.id.his_fab3_sc);
        final FloatingActionButton fab4_maptype = (FloatingActionButton) findViewById(R.id.his_fab4_maptype);
        FloatingActionButton fab5_report = (FloatingActionButton) findViewById(R.id.his_fab5_report);

        fab6_filter = (FloatingActionButton) findViewById(R.id.his_fab6_filter);
        fab7_cellsite = (FloatingActionButton) findViewById(R.id.his_fab7_cellsite);
        fab8_colorcode = (FloatingActionButton) findViewById(R.id.his_fab8_colorcode);
        fab8_colorcode.setVisibility(View.GONE);
        FloatingActionButton fab9_spectrumnet = (FloatingActionButton) findViewById(R.id.his_fab9_spectrumnet);

        // After animateCamera(1), the level is read back as an int and stored with setZoomLevel.
        // Below 3, zoom-out is disabled; at 21 or more, zoom-in is disabled; any level in between
        // enables both. For example, reaching 21 disables zoom-in, and a zoom-out to 20 enables it
        // again.
        fab1_zoomin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mMap.animateCamera(1);

                int nLevel = (int) mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + nLevel);

                mMap.setZoomLevel(nLevel);
                if (nLevel < 3) {
                    fab2_zoomout.setEnabled(false);
                } else if (nLevel >= 21) {
                    fab1_zoomin.setEnabled(false);
                } else {
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }

            }
        });

        // After animateCamera(2), zoom-out disables itself at level 3 or less and disables zoom-in
        // above 21. Any other level enables both buttons.
        fab2_zoomout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mMap.animateCamera(2);
                int nLevel = (int) mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + nLevel);
                mMap.setZoomLevel(nLevel);
                if (nLevel <= 3) {
                    fab2_zoomout.setEnabled(false);
                } else if (nLevel > 21) {
                    fab1_zoomin.setEnabled(false);
                } else {
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }
        });
        // A 150 ms fade from full to 40% alpha frames the capture. When it starts, the menu is
        // collapsed and a sound plays. When it ends, the root view is captured and handed to
        // snapshot_history, and then the menu expands again.
        fab3_sc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlphaAnimation fade = new AlphaAnimation(1.0f, 0.4f);
                fade.setDuration(150);
                fade.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        fab_menu.collapse();
                        mSound.PlaySound(0, 4);
                    }

                    public void onAnimationEnd(Animation animation) {
                        mMap.snapshot_history(EagleeyeUtils.captureScreen(rl_history_rootview), null, mMainViewType, isMinispectrumFolded, false);
                        fab_menu.expand();
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_history_rootview.startAnimation(fade);


            }
        });
        fab4_maptype.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Toggles the satellite look. The icon and both button colours change together
                // with the map type passed to setMapType.
                if (!isMaptypeOn) {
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
        // Only the Google backend offers the map-type toggle; with OSM the button is hidden.
        if (mMapType == 0) {
            fab4_maptype.setVisibility(View.VISIBLE);
        } else {
            fab4_maptype.setVisibility(View.GONE);
        }
        fab5_report.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                fab_menu.collapse();

                final float nZoomLevel = mMap.getZoomLevel();
                Log.d(TAG, "rpt zoom = " + nZoomLevel + "/ " + mFirstCoordinate);
                // At the end of this 150 ms fade, the camera jumps to mFirstCoordinate at zoom 14
                // if one is set. The delayed capture below therefore runs about 850 ms after the
                // fade ends.
                AlphaAnimation fade = new AlphaAnimation(1.0f, 0.4f);
                fade.setDuration(150);
                fade.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        if (mFirstCoordinate != null) {
                            mMap.animateCameraWithZoom(mFirstCoordinate, 14);
                            mMap.setZoomLevel(14);
                        }
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_history_rootview.startAnimation(fade);

                Log.d(TAG, "rpt zoom = " + mMap.getZoomLevel());
                // The screen is captured and the report task started one second after every tap,
                // whether or not a first coordinate exists.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMap.snapshot_history(EagleeyeUtils.captureScreen(rl_history_rootview), null, mMainViewType, isMinispectrumFolded, false);
                        // The report task starts only after snapshot_history has received the
                        // capture in this same run.
                        RunReport lTask = new RunReport();
                        lTask.execute();
                    }
                }, 1000);

            }
        });
        fab6_filter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // In "Hunting" mode the filter does nothing. Otherwise each tap flips
                // isFilteredResult and m_bFilterAllowed together, swaps the icon, and reloads
                // m_strSelectedFilename either failed-only or in full.
                if (mOperationMode.equals("Hunting")) {
                    return;
                }
                if (!isFilteredResult) {
                    isFilteredResult = true;
                    m_bFilterAllowed = true;
                    fab6_filter.setIcon(R.drawable.btn_map_history_fileroff);
                    refreshHistory_onlyFailed(m_strSelectedFilename);
                } else {
                    isFilteredResult = false;
                    m_bFilterAllowed = false;
                    fab6_filter.setIcon(R.drawable.btn_map_history_fileron);
                    refreshHistory(m_strSelectedFilename);
                }
            }
        });

        fab7_cellsite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without loaded cell sites, only a toast is shown. Otherwise mHandler_displayeNB
                // gets message 0 when eNB info is already loaded and 1 when it is not.
                if (mCellSiteArray.size() == 0) {
                    Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.mapsactivity_toast_cellsite_notloaded, Toast.LENGTH_LONG).show();
                    return;
                }
                if (m_beNBInfoLoaded) {
                    mHandler_displayeNB.sendEmptyMessage(0);
                } else {
                    mHandler_displayeNB.sendEmptyMessage(1);
                }
            }
        });
        // ColorCode
        fab8_colorcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                displayColorCodePopup();
            }
        });
        fab9_spectrumnet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loadSpectrumNetConfig();
            }
        });

        Log.d(TAG, "sample code = poor = " + mPoor + " / excell = " + mExcellent);
        String getcolor = "";
        String[] arr_getcolor = new String[11];
        int count = 0;
        // Builds one sample colour for each step of 10 from -100 to 0. The values i = -100, -90,
        // ..., 0 give 11 entries, so count runs from 0 to 10 and fills the 11 slots exactly. The
        // colours are only logged.
        for (int i = -100; i <= 0; i = i + 10) {
            getcolor = getColor_clearance(i);
            arr_getcolor[count] = getcolor;
            Log.d(TAG, "sample code = " + arr_getcolor[count] + " / " + i);
            count++;
        }

        // Each of the six marker buttons gets its own swipe listener bound to its index. Swipe
        // down and up call onmSwipeDown and onmSwipeUp, and a single tap calls OnmarkerEnable only
        // when m_bTraceEnabled is true.
        rl_marker_m[0].setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onSwipeDown() {
                Log.d("onFling", "## onSwipeDown()");
                onmSwipeDown(0);
            }

            public void onSwipeUp() {
                Log.d("onFling", "## onSwipeUp()");
                onmSwipeUp(0);
            }

            public void onmSingleTapUp() {
                if (!m_bTraceEnabled) {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }
                OnmarkerEnable(0);
            }
        });

        rl_marker_m[1].setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onSwipeDown() {
                onmSwipeDown(1);
            }

            public void onSwipeUp() {
                onmSwipeUp(1);
            }

            public void onmSingleTapUp() {
                if (!m_bTraceEnabled) {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }
                OnmarkerEnable(1);
            }
        });

        rl_marker_m[2].setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onSwipeDown() {
                onmSwipeDown(2);
            }

            public void onSwipeUp() {
                onmSwipeUp(2);
            }

            public void onmSingleTapUp() {
                if (!m_bTraceEnabled) {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }
                OnmarkerEnable(2);
            }
        });

        rl_marker_m[3].setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onSwipeDown() {
                onmSwipeDown(3);
            }

            public void onSwipeUp() {
                onmSwipeUp(3);
            }

            public void onmSingleTapUp() {
                if (!m_bTraceEnabled) {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }
                OnmarkerEnable(3);
            }
        });

        rl_marker_m[4].setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onSwipeDown() {
                onmSwipeDown(4);
            }

            public void onSwipeUp() {
                onmSwipeUp(4);
            }

            public void onmSingleTapUp() {
                if (!m_bTraceEnabled) {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }
                OnmarkerEnable(4);
            }
        });

        rl_marker_m[5].setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onSwipeDown() {
                onmSwipeDown(5);
            }

            public void onSwipeUp() {
                onmSwipeUp(5);
            }

            public void onmSingleTapUp() {
                if (!m_bTraceEnabled) {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }
                OnmarkerEnable(5);
            }
        });


        rl_marker_title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens child 2 of the bottom flipper and redraws the chart.
                btmFlipper.setDisplayedChild(2);
                mService.refreshChart(true);
            }
        });


        // The P title shows marker tab 1, and the M title below returns to tab 0.
        rl_marker_tabm_title_p.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                markerTabFlipper.setDisplayedChild(1);
            }
        });

        rl_marker_tabp_title_m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                markerTabFlipper.setDisplayedChild(0);
            }
        });

        // Start, stop and center move the active marker to fixed indexes on the 0 to 500 chart
        // scale. They do nothing without an active marker, and they hide the marker popup and call
        // disableMarkerReady before moving it.
        rl_marker_tabm_start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activeMarkerCnt == 0) {
                    return;
                }
                rl_marker_popup.setVisibility(View.GONE);
                disableMarkerReady();

                double freq = 0.0;
                Log.d(TAG, "iv_marker_start  mSpan = " + Double.parseDouble(mSpan));

                Log.d(TAG, "iv_marker_start  mCenterFreq = " + Double.parseDouble(mCenterFreq));
                Log.d(TAG, "iv_marker_start  activeMarkerNo = " + isMarkerPosition[activeMarkerNo]);
                Log.d(TAG, "iv_marker_start  + activeMarkerNo = " + (Double.parseDouble(mSpan) / 500.0) * isMarkerPosition[activeMarkerNo]);

                freq = Double.parseDouble(mCenterFreq) - (Double.parseDouble(mSpan) / 500.0) * isMarkerPosition[activeMarkerNo];

                Log.d(TAG, "iv_marker_start  freq = " + freq);

                mService.getActiveMarkerXvalue(activeMarkerNo);
                // Index 0 is the start frequency, because the keypad maps start + 0 × (span / 500)
                // to index 0.
                int mPosition = 0;

                // If setActiveMarkerXvalue throws, isMarkerPosition keeps its old value, but the
                // chart is still redrawn at the new index.
                try {
                    mService.setActiveMarkerXvalue(activeMarkerNo, mPosition);
                    isMarkerPosition[activeMarkerNo] = mPosition;
                } catch (Exception e) {
                }
                mService.updateChartwithMarker(mPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        rl_marker_tabm_stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activeMarkerCnt == 0) {
                    return;
                }
                rl_marker_popup.setVisibility(View.GONE);
                disableMarkerReady();

                double freq = 0.0;
                freq = Double.parseDouble(mCenterFreq) + (Double.parseDouble(mSpan) / 500.0) * isMarkerPosition[activeMarkerNo];

                Log.d(TAG, "iv_marker_stop  freq = " + freq);

                mService.getActiveMarkerXvalue(activeMarkerNo);
                // Index 500 is the stop frequency: start + 500 × (span / 500) = centre − span / 2
                // + span = centre + span / 2.
                int mPosition = 500;

                try {
                    mService.setActiveMarkerXvalue(activeMarkerNo, mPosition);
                    isMarkerPosition[activeMarkerNo] = mPosition;
                } catch (Exception e) {
                }
                mService.updateChartwithMarker(mPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        rl_marker_tabm_center.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activeMarkerCnt == 0) {
                    return;
                }
                rl_marker_popup.setVisibility(View.GONE);
                disableMarkerReady();

                mService.getActiveMarkerXvalue(activeMarkerNo);
                // Index 250 is the centre for any span: start + 250 × (span / 500) = centre − span
                // / 2 + span / 2.
                int mPosition = 250;

                try {
                    mService.setActiveMarkerXvalue(activeMarkerNo, mPosition);
                    isMarkerPosition[activeMarkerNo] = mPosition;
                } catch (Exception e) {
                }
                mService.updateChartwithMarker(mPosition);
                updateMarkerInfoTxt();

                mService.refreshChart(true);
            }
        });

        rl_specctr_marker_tabp_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A single tap steps the active marker once: argument 0 moves it left and argument
                // 1 moves it right.
                setMarkerMove(0);
            }
        });

        rl_specctr_marker_tabp_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMarkerMove(1);
            }
        });


        rl_specctr_marker_tabp_left.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed when no marker is active, so
                // the plain click listener still runs when the button is released.
                if (activeMarkerCnt == 0) {
                    return false;
                }
                // Moving the marker by hand clears always-peak for it, so a later tap on the peak
                // tab searches with mode 0 instead of 5.
                if (isMarkerAlwaysPeak[activeMarkerNo]) {
                    isMarkerAlwaysPeak[activeMarkerNo] = false;
                }

                // While the button stays pressed, the Timer's background thread posts a marker
                // step to the UI thread every 30 ms, starting after 30 ms. On release the timer
                // cancels itself and posts message 1 to mHandler. Each long press creates its own
                // Timer.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (rl_specctr_marker_tabp_left.isPressed()) {
                            runOnUiThread(() -> setMarkerMove_longtouch(0));
                        } else {
                            Log.d(TAG, "unpressed!!! 00");
                            timer.cancel();
                            mHandler.obtainMessage(1).sendToTarget();
                        }
                    }
                }, 30, 30);
                // These two calls run once, when the press starts. The timer's repeated steps call
                // only setMarkerMove_longtouch.
                updateMarkerInfoTxt();
                mService.refreshChart(true);
                return true;
            }
        });

        rl_specctr_marker_tabp_right.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Works like the left long press, but steps with direction 1 and watches the right
                // button's pressed state.
                if (activeMarkerCnt == 0) {
                    return false;
                }
                if (isMarkerAlwaysPeak[activeMarkerNo]) {
                    isMarkerAlwaysPeak[activeMarkerNo] = false;
                }

                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (rl_specctr_marker_tabp_right.isPressed()) {
                            runOnUiThread(() -> setMarkerMove_longtouch(1));
                        } else {
                            Log.d(TAG, "unpressed!!! 11");
                            timer.cancel();
                            mHandler.obtainMessage(1).sendToTarget();
                        }
                    }
                }, 30, 30);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
                return true;
            }
        });

        rl_specctr_marker_tabp_peak.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Needs an enabled trace and an active marker. The tap opens the peak panel (child
                // 2) and marks the active marker there. It searches with mode 5 if that marker has
                // always-peak on and mode 0 otherwise, then moves the marker to m_PeakPosition.
                if (!m_bTraceEnabled) {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }
                if (activeMarkerCnt == 0) {
                    return;
                }

                int nNum = btmFlipper.getDisplayedChild();
                Log.d(TAG, "flipper num = " + nNum);


                btmFlipper.setDisplayedChild(2);


                if (activeMarkerCnt == 0) {
                    Log.d("onFling", "if no marker enabled, enable no 0 marker");

                    rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                    tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));

                    isMarkerEnable[0] = true;
                    activeMarkerNo = 0;

                    tv_marker_m_t[0].setVisibility(View.VISIBLE);
                    if (mCW_graph) {
                        mService.setMarkerEnable(0, true, 0);
                        isMarkerOnGraph[0] = 0;
                        tv_marker_m_t[0].setText(TRACE_CW);
                    }
                    onmSwipeUp(0);
                    if (mMeasureMode == 2) {
                        isMarkerAlwaysPeak[0] = true;
                        mService.setMarkerAlwaysP(activeMarkerNo, true);
                        peakSearch(5);
                    } else {
                        peakSearch(0);
                    }

                    setPeakActivedTrace(0);
                } else {
                    //set peak  Active Mark
                    setPeakActivedTrace(activeMarkerNo);

                    if (isMarkerAlwaysPeak[activeMarkerNo]) {
                        peakSearch(5);
                    } else {
                        peakSearch(0);
                    }
                }

                // The chart service and isMarkerPosition receive the same index, keeping them in
                // step as the start, stop, center and keypad handlers also do.
                mService.setActiveMarkerXvalue(activeMarkerNo, m_PeakPosition);
                isMarkerPosition[activeMarkerNo] = m_PeakPosition;

                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });


        iv_peak_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit icon and the active-marker row both return the bottom flipper to child
                // 0.
                btmFlipper.setDisplayedChild(0);
            }
        });

        rl_peak_ActiveM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        rl_peak_ps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each peak row runs its peakSearch mode, then redraws the chart at m_PeakPosition
                // and refreshes the marker text.
                Log.d(TAG, "peak peak search");
                peakSearch(0);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();

                mService.refreshChart(true);
            }
        });
        rl_peak_np.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "peak next peak");
                peakSearch(1);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();

                mService.refreshChart(true);
            }
        });
        rl_peak_npr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "peak next peak right");
                peakSearch(2);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();

                mService.refreshChart(true);
            }
        });
        rl_peak_npl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "peak next peak left");
                peakSearch(3);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();

                mService.refreshChart(true);
            }
        });
        rl_peak_ms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "peak min peak");
                peakSearch(4);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();

                mService.refreshChart(true);
            }
        });

        rl_spectrumhold.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        //marker info
        rl_specCtl_info_marker[0].setOnClickListener(new View.OnClickListener() {
            // Info row i calls markerTableClick(i).
            public void onClick(View v) {
                Log.d(TAG, "marker info 0 clicked");
                markerTableClick(0);
            }
        });
        rl_specCtl_info_marker[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                markerTableClick(1);
            }
        });
        rl_specCtl_info_marker[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                markerTableClick(2);
            }
        });
        rl_specCtl_info_marker[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                markerTableClick(3);
            }
        });
        rl_specCtl_info_marker[4].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                markerTableClick(4);
            }
        });
        rl_specCtl_info_marker[5].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                markerTableClick(5);
            }
        });

        //keypad
        iv_keypad[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Digit key i sends code i to addvalue; the dot and minus keys below send 10 and
                // 11.
                addvalue(0);
            }
        });

        iv_keypad[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addvalue(1);
            }
        });

        iv_keypad[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addvalue(2);
            }
        });
        iv_keypad[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addvalue(3);
            }
        });
        iv_keypad[4].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addvalue(4);
            }
        });
        iv_keypad[5].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addvalue(5);
            }
        });
        iv_keypad[6].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addvalue(6);
            }
        });
        iv_keypad[7].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addvalue(7);
            }
        });
        iv_keypad[8].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addvalue(8);
            }
        });
        iv_keypad[9].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addvalue(9);
            }
        });
        iv_keypad_minus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addvalue(11);
            }
        });
        iv_keypad_dot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addvalue(10);
            }
        });
        iv_keypad_del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delvalue();
            }
        });

        iv_keypad_enter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty entry is rejected with a toast. If BigDecimal cannot parse the text,
                // the toast shows the raw text appended and nothing moves.
                if (tv_keypad_value.getText().toString().equals("") || tv_keypad_value.getText().toString().length() == 0) {
                    Toast.makeText(HistoryActivity_SpectrumClearance.this, getString(R.string.specCtrl_toast_err_invalid), Toast.LENGTH_LONG).show();
                    return;
                }
                String value = tv_keypad_value.getText().toString();
                BigDecimal bvalue, gNum, mNum, kNum;
                double dvalue;
                try {
                    // BigDecimal keeps the typed digits exact through the unit multiplication
                    // below, and the double copy is only logged.
                    bvalue = new BigDecimal(value);
                    dvalue = bvalue.doubleValue();
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                    Toast.makeText(HistoryActivity_SpectrumClearance.this, getString(R.string.specCtrl_toast_err_invalid) + value, Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d(TAG, "bvalue = " + bvalue);
                Log.d(TAG, "dvalue = " + dvalue);
                gNum = new BigDecimal("1000000000");
                mNum = new BigDecimal("1000000");
                kNum = new BigDecimal("1000");
                int mIndex = 0;

                // Only keypayType 18 has a case here. Its value is read as a frequency in the unit
                // shown by tv_keypad_unit.
                switch (keypayType) {


                    case 18:
                        String unit = tv_keypad_unit.getText().toString();
                        Log.d(TAG, "unit = " + unit);
                        // GHz, MHz and kHz multiply by 10^9, 10^6 and 10^3. Any other unit text
                        // leaves the value as typed.
                        switch (unit) {
                            case "GHz":
                                bvalue = bvalue.multiply(gNum);
                                break;
                            case "MHz":
                                bvalue = bvalue.multiply(mNum);
                                break;
                            case "kHz":
                                bvalue = bvalue.multiply(kNum);
                                break;
                            default:
                                break;
                        }
                        Log.d(TAG, "convert > bvalue = " + bvalue);
                        Log.d(TAG, "convert > bvalue.doubleValue = " + bvalue.doubleValue());

                        double fStartFreq = Double.parseDouble(mCenterFreq) - Double.parseDouble(mSpan) / 2;
                        double fStopFreq = Double.parseDouble(mCenterFreq) + Double.parseDouble(mSpan) / 2;
                        Log.d(TAG, "convert > mStartFreq = " + fStartFreq + " / mStopFreq = " + fStopFreq + " / " + mSpan);

                        // Values outside start..stop are rejected and the entry is cleared. For
                        // example, a centre of 2000000000 and a span of 100000000 give a start of
                        // 1950000000 and a stop of 2050000000, so 1.98 GHz becomes 1980000000 and
                        // passes.
                        if (bvalue.doubleValue() < fStartFreq || bvalue.doubleValue() > fStopFreq) {
                            Log.d(TAG, bvalue.doubleValue() + " is invalid value.");
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
                            tv_keypad_value.setText("");
                            return;
                        }
                        // The offset from the start, divided by one index step (span / 500), gives
                        // the marker index: (1980000000 − 1950000000) / (100000000 / 500) =
                        // 30000000 / 200000 = 150. The int cast truncates, so a value between two
                        // steps lands on the lower index.
                        long lcha = bvalue.longValue() - (long) fStartFreq;
                        Log.d(TAG, "convert > lcha = " + lcha);
                        mIndex = (int) (lcha / (Double.parseDouble(mSpan) / 500.0));
                        Log.d(TAG, "convert > mIndex = " + mIndex);


                        Log.d(TAG, "convert > activeMarkerNo = " + activeMarkerNo);
                        mService.setActiveMarkerXvalue(activeMarkerNo, mIndex);
                        isMarkerPosition[activeMarkerNo] = mIndex;
                        break;
                }

                // For any other keypad type, mIndex stays 0, so setMarkerMove(0) runs and the
                // chart is redrawn at m_PeakPosition. Type 18 redraws at the computed index.
                if (keypayType != 18) setMarkerMove(mIndex);
                mService.updateChartwithMarker(keypayType == 18 ? mIndex : m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        rl_keypad_title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        et_color_poor.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                Log.d(TAG, "onKeyDown >> " + keyCode);

                // Validation and recolouring run only when Enter is
                // pressed, and other keys are just logged.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // The soft keyboard is hidden before validation, so it closes even when the
                    // value is then rejected.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm == null) {
                        throw new AssertionError();
                    }
                    imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
                    int nInputLength = et_color_poor.getText().length();


                    Log.d(TAG, " default poor = " + mCustom_Poor);

                    // An empty field falls back to its hint, so the hint works as the default
                    // threshold.
                    mCustom_Poor = et_color_poor.getText().toString();
                    if (nInputLength == 0) {
                        mCustom_Poor = et_color_poor.getHint().toString();
                    }
                    Log.d(TAG, "custom color poor = " + mCustom_Poor);
                    // Text containing "-" is test-parsed first; a bad value gets a toast and the
                    // key is left unconsumed.
                    if (mCustom_Poor.contains("-")) {
                        try {
                            Double.parseDouble(mCustom_Poor);
                        } catch (NumberFormatException err) {
                            err.getMessage();
                            Log.d(TAG, "updateColorCode err = " + err.toString());
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }

                    double fPoor = Double.parseDouble(mCustom_Poor);

                    // Poor must be -200 or more. Below that, the field is reset to
                    // map_main_colorcode_min and nothing is recoloured.
                    if (fPoor < -200) {
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
                        et_color_poor.setText(R.string.map_main_colorcode_min);
                        return false;
                    }

                    // The excellent field is read the same way, with the same hint fallback, so
                    // poor must be strictly below it. For example, poor -110 with excellent -60
                    // passes, while poor -60 with excellent -60 is rejected.
                    nInputLength = et_color_excellent.getText().length();

                    mCustom_Excellent = et_color_excellent.getText().toString();
                    if (nInputLength == 0) {
                        mCustom_Excellent = et_color_excellent.getHint().toString();

                    }
                    double fExcellent = Double.parseDouble(mCustom_Excellent);

                    if (fPoor >= fExcellent) {
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_value_color_code, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // updateColorCode runs only after the range check and the ordering check have
                    // both passed.
                    updateColorCode();

                } else {
                    Log.d(TAG, "textValue = >> " + et_color_poor.getText().toString());
                }
                // The listener returns false, leaving the key event unconsumed, so the EditText
                // still handles the key itself.
                return false;
            }
        });

        et_color_poor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "et_poor hasFocus >> " + hasFocus);
                // Losing focus hides the soft keyboard.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm == null) {
                        throw new AssertionError();
                    }
                    imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
                }
            }
        });

        et_color_excellent.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                Log.d(TAG, "onKeyDown >> " + keyCode);

                // Mirrors the poor handler with the roles swapped. Excellent may not exceed 100,
                // in which case the field is reset to map_main_colorcode_max, and it must be
                // strictly above poor.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm == null) {
                        throw new AssertionError();
                    }
                    imm.hideSoftInputFromWindow(et_color_excellent.getWindowToken(), 0);
                    int nInputLength = et_color_excellent.getText().length();


                    Log.d(TAG, " default excellent = " + mCustom_Excellent + " / " + nInputLength);

                    mCustom_Excellent = et_color_excellent.getText().toString();
                    if (nInputLength == 0) {
                        mCustom_Excellent = et_color_excellent.getHint().toString();
                    }

                    Log.d(TAG, "custom color excellent = " + mCustom_Excellent);
                    if (mCustom_Excellent.contains("-")) {
                        try {
                            Double.parseDouble(mCustom_Excellent);
                        } catch (NumberFormatException err) {
                            err.getMessage();
                            Log.d(TAG, "updateColorCode err = " + err.toString());
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }

                    double fExcellent = Double.parseDouble(mCustom_Excellent);

                    if (fExcellent > 100) {
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
                        et_color_excellent.setText(R.string.map_main_colorcode_max);
                        return false;
                    }
                    nInputLength = et_color_poor.getText().length();

                    mCustom_Poor = et_color_poor.getText().toString();

                    if (nInputLength == 0) {
                        mCustom_Poor = et_color_poor.getHint().toString();
                    }

                    double fPoor = Double.parseDouble(mCustom_Poor);

                    if (fExcellent <= fPoor) {
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_value_color_code, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    updateColorCode();


                } else {
                    Log.d(TAG, "textValue = >> " + et_color_excellent.getText().toString());
                }
                return false;
            }
        });

        et_color_excellent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "et_excellent hasFocus >> " + hasFocus);
                // Losing focus hides the soft keyboard, using the window token of the poor field.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm == null) {
                        throw new AssertionError();
                    }
                    imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
                }
            }
        });

        // The main view layout is applied last, once the views and listeners above are set up. The
        // full-screen button calls it again on each tap.
        changeMainView();

    }
}
