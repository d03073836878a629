package soltetec.viavi.com.eagleeye.legacy.History;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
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
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup.OnSwipeTouchListener;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.legacy.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;
import soltetec.viavi.com.eagleeye.legacy.Maps.ISetZoomLevelListener;
import soltetec.viavi.com.eagleeye.legacy.Maps.OsmMapView;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * History screen for spectrum clearance results. Saved xml result files are listed in a drawer.
 * The selected file is shown on a Google or OSM map next to a spectrum chart with six markers,
 * peak search, a frequency keypad and colour-code thresholds.
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {

    /**
     * Location source values; onCreate picks one from the device language.
     */
    public static int LOC_SOURCE_GOOGLEAPI = 1;
    public static int LOC_SOURCE_LOCMNG = 2;

    final Context mContext = this;
    SoundEffect mSound;
    private boolean isMaptypeOn = false;

    private int mMapType;
    private org.osmdroid.views.MapView oMapVIew = null;             /* org.osmdroid */
    public int mGPSLocationSource;

    private boolean isMinispectrumFolded = false;
    private String mExcellent, mPoor;
    private String mCenterFreq, mSpan, mOperationMode;
    private LatLng mFirstCoordinate;
    private String m_strSelectedFilename;
    private Boolean m_bFilterAllowed;

    private boolean isFilteredResult = false;

    /* Dialog for Color Code */
    EditText et_color_poor, et_color_excellent;

    RelativeLayout rl_keypad_title;
    TextView tv_keypad_value, tv_keypad_unit;
    ImageView iv_keypad_dot, iv_keypad_minus, iv_keypad_del, iv_keypad_enter;
    ImageView[] iv_keypad;

    private boolean mCW_graph=false;

    String TRACE_CW;

    RelativeLayout[] rl_marker_m,rl_specCtl_info_marker;
    RelativeLayout rl_peak_ActiveM, rl_peak_ps, rl_peak_np, rl_peak_npr, rl_peak_npl, rl_peak_ms;
    TextView tv_tb_title;
    ActionBar actionBar;
    TextView tv_title;
    /**
     * activeMarkerNo indexes the six markers (0..5). Handlers that move a marker return early
     * while activeMarkerCnt is 0.
     */
    public int activeMarkerNo,activeMarkerCnt;
    public boolean[] isMarkerEnable,isMarkerAlwaysPeak;
    RelativeLayout rl_marker_popup,rl_marker_title,rl_marker_tabm_title_m,rl_marker_tabm_title_p,rl_marker_tabp_title_m,rl_marker_tabp_title_p;
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;
    RelativeLayout rl_specctr_marker_tabp_left,rl_specctr_marker_tabp_right,rl_specctr_marker_tabp_peak;
    RelativeLayout rl_marker_tabm_start,rl_marker_tabm_center,rl_marker_tabm_stop;
    ImageView iv_marker_exit,iv_marker_popup_cw,iv_peak_exit,iv_peak_always;
    private ViewFlipper markerTabFlipper;
    TextView tv_marker_tabm_title_m,tv_marker_tabm_title_p,tv_marker_tabm_start,tv_marker_tabm_center,tv_marker_tabm_stop;
    TextView tv_marker_tabp_title_m,tv_marker_tabp_title_p,tv_marker_tabp_ms;
    TextView tv_marker_popup_cw,tv_peak_title,tv_peak_activeM,tv_peak_ps,tv_peak_np,tv_peak_npr,tv_peak_npl,tv_peak_ms;
    TextView[] tv_marker_m,tv_marker_m_t;

    TextView tv_marker_title,tv_specctrl_marker_slidetext;

    private int mMeasureMode;

    private String m_strLanguage;
    public Typeface robo_medium, robo_light, robo_regular, robo_bold;
    private ViewFlipper btmFlipper;

    private ViewFlipper mapviewFlipper;
    private RelativeLayout rl_map_mapview;
    private ChartService_history mService;

    private RelativeLayout rl_map_minispec_control, rl_map_minispec_specview;
    private int mMainViewType;

    private RelativeLayout rl_spectrumhold;
    private TextView tv_total_count, tv_failed_count, tv_total_count_v, tv_failed_count_v;
    private ColorBar cb;
    private IMap mMap;

    private String mRoot = "";
    private ImageView iv_minispec_fold, iv_minispec_full;
    /**
     * Filled once in onCreate in newest-first order, and backs the drawer adapter.
     */
    ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();
    private String TAG = "HistoryActivity_SC";

    private FloatingActionButton fab6_filter, fab7_cellsite, fab8_colorcode;
    FloatingActionsMenu fab_menu;
    private RelativeLayout rl_history_count, rl_history_rootview;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");

        setContentView(R.layout.history_main_clearance);

        mapviewFlipper              = (ViewFlipper) findViewById(R.id.mapview_flipper_his);

        btmFlipper                  = (ViewFlipper) findViewById(R.id.history_specctrl_flipper);
        btmFlipper.setInAnimation(this, R.anim.slide_top_flip);
        btmFlipper.setOutAnimation(this, R.anim.slide_bottom_flip);
        
        spectrumGraphInit();
        SetSpectrumGraphTheme();

        rl_map_mapview = (RelativeLayout) findViewById(R.id.rl_map_fragment_his);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The map type is stored as a string preference. A stored value that is not an integer
        // makes parseInt throw here.
        mMapType = Integer.parseInt(pref.getString("maptype", "0"));

        Locale cc = getApplicationContext().getResources().getConfiguration().locale;
        String country = cc.getDisplayCountry();
        country = cc.getCountry();
        m_strLanguage = cc.getLanguage();
        Log.d(TAG, " language >> " + m_strLanguage + " / country >> " + country);
        // A Chinese-language locale overrides the saved map type with 1 (OSM) and takes locations
        // from the location manager. Every other locale keeps the preference and uses the Google
        // API source.
        if (m_strLanguage.equals("zh")){
            mGPSLocationSource = LOC_SOURCE_LOCMNG;
            mMapType = 1;
        }else {
            mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
        }

        Log.d(TAG, "onCreate maptype old = " + mMapType);
        Log.d(TAG, "[is_demomode] mMapType  = " + mMapType);

        mMap = null;
        // Only map types 0 (Google) and 1 (OSM) create mMap. The listener registration and the
        // buttons below call mMap directly, so one of these branches must run.
        if(mMapType == 0) {
            FragmentManager fm = getSupportFragmentManager();
            SupportMapFragment supportmapfragment = (SupportMapFragment) fm.findFragmentById(R.id.googlemap_fragment_his);
            mMap = new GoogleMapView(mContext, supportmapfragment);
            mapviewFlipper.setDisplayedChild(0);
        }else if(mMapType == 1){
            // osmdroid sends this user agent with its tile requests; it is set before the OSM map
            // is loaded.
            org.osmdroid.config.Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");
            oMapVIew = (org.osmdroid.views.MapView) findViewById(R.id.osm_fragment);
            loadingOSMmaps();
            mMap = new OsmMapView(oMapVIew, mContext);
            mapviewFlipper.setDisplayedChild(1);
        }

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

        bd_map_cellsite = (BitmapDrawable) getResources().getDrawable(R.drawable.azimuth_cell_site_64);
        bm_cellsite = bd_map_cellsite.getBitmap();

        bd_map_eNBsector = (BitmapDrawable)getResources().getDrawable(R.drawable.azimuth_128);
        bm_eNB = bd_map_eNBsector.getBitmap();

        tv_tb_title = (TextView) findViewById(R.id.tb_history_title);

        actionBar = getActionBar();
        tv_title = new TextView(getApplicationContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_title.setLayoutParams(lp);
        tv_title.setText(R.string.history);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTypeface(robo_medium);
        // COMPLEX_UNIT_PX makes this 48 raw pixels, unaffected by screen density or the user's
        // font scale.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
        // setDisplayOptions(int) replaces every display flag. The home-as-up, home and title calls
        // below turn those bits back on next to the custom view.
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
        rl_history_count.setVisibility(View.GONE);

        /* init Color Code dialog */
        et_color_poor = (EditText) findViewById(R.id.et_history_color_poor);
        et_color_excellent = (EditText) findViewById(R.id.et_history_color_excellent);
        et_color_poor.setTypeface(robo_bold);
        et_color_excellent.setTypeface(robo_bold);
        // One Animation instance drives both fields, so they blink in step.
        Animation showInLeft = AnimationUtils.loadAnimation(this, R.anim.blink);
        et_color_poor.startAnimation(showInLeft);
        et_color_excellent.startAnimation(showInLeft);

        /* Analyze Window Marker */
        rl_marker_m[0]                   = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m1);
        rl_marker_m[1]                   = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m2);
        rl_marker_m[2]                   = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m3);
        rl_marker_m[3]                   = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m4);
        rl_marker_m[4]                   = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m5);
        rl_marker_m[5]                   = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m6);

        rl_marker_title             = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_left);
        iv_marker_exit              = (ImageView) findViewById(R.id.iv_his_specctrl_btm_marker_exit);
        iv_marker_exit.setVisibility(View.GONE);
        tv_marker_title             = (TextView) findViewById(R.id.tv_his_specctrl_marker_title);
        tv_specctrl_marker_slidetext = (TextView) findViewById(R.id.tv_his_specctrl_marker_slidetext);
        tv_marker_m[0]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m1);
        tv_marker_m[1]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m2);
        tv_marker_m[2]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m3);
        tv_marker_m[3]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m4);
        tv_marker_m[4]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m5);
        tv_marker_m[5]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m6);

        tv_marker_m_t[0]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m1_t);
        tv_marker_m_t[1]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m2_t);
        tv_marker_m_t[2]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m3_t);
        tv_marker_m_t[3]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m4_t);
        tv_marker_m_t[4]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m5_t);
        tv_marker_m_t[5]                   = (TextView) findViewById(R.id.tv_his_specctrl_marker_child_m6_t);

        iv_marker_popup_cw          = (ImageView) findViewById(R.id.iv_his_specCtl_maker_popup_cw);
        tv_marker_popup_cw          = (TextView) findViewById(R.id.tv_his_specCtl_maker_popup_cw);

        // Six markers, indices 0..5. Each name label uses the medium font, and each trace label
        // starts hidden.
        for(int i=0;i<6;i++)
        {
            tv_marker_m[i].setTypeface(robo_medium);
            tv_marker_m_t[i].setTypeface(robo_light);
            tv_marker_m_t[i].setVisibility(View.GONE);
        }

        rl_marker_tabm_title_m      = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_title_m);
        rl_marker_tabm_title_p      = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_title_p);
        tv_marker_tabm_title_m      = (TextView) findViewById(R.id.tv_specctr_marker_tabm_title_m);
        tv_marker_tabm_title_p      = (TextView) findViewById(R.id.tv_specctr_marker_tabm_title_p);
        rl_marker_tabm_start        = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_start);
        rl_marker_tabm_center       = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_center);
        rl_marker_tabm_stop         = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_stop);
        tv_marker_tabm_start        = (TextView) findViewById(R.id.tv_specctr_marker_tabm_start);
        tv_marker_tabm_center       = (TextView) findViewById(R.id.tv_specctr_marker_tabm_center);
        tv_marker_tabm_stop         = (TextView) findViewById(R.id.tv_specctr_marker_tabm_stop);

        tv_marker_tabm_title_m.setTypeface(robo_medium);
        tv_marker_tabm_title_p.setTypeface(robo_light);
        tv_marker_tabm_start.setTypeface(robo_regular);
        tv_marker_tabm_center.setTypeface(robo_regular);
        tv_marker_tabm_stop.setTypeface(robo_regular);

        rl_marker_tabp_title_m      = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_title_m);
        rl_marker_tabp_title_p      = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_title_p);
        tv_marker_tabp_title_m      = (TextView) findViewById(R.id.tv_specctr_marker_tabp_title_m);
        tv_marker_tabp_title_p      = (TextView) findViewById(R.id.tv_specctr_marker_tabp_title_p);
        tv_marker_tabp_ms           = (TextView) findViewById(R.id.tv_specctr_marker_tabp_ms);


        tv_marker_tabp_title_m.setTypeface(robo_light);
        tv_marker_tabp_title_p.setTypeface(robo_medium);
        tv_marker_tabp_ms.setTypeface(robo_regular);

        rl_specctr_marker_tabp_left = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_left);
        rl_specctr_marker_tabp_right= (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_right);
        rl_specctr_marker_tabp_peak = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_peak);

        /* Peak Control */
        rl_peak_ActiveM                 = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_ActiveM);
        rl_peak_ps                      = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_ps);
        rl_peak_np                      = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_np);
        rl_peak_npr                     = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_npr);
        rl_peak_npl                     = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_npl);
        rl_peak_ms                      = (RelativeLayout) findViewById(R.id.rl_his_specctrl_peak_child_ms);
        iv_peak_exit             = (ImageView) findViewById(R.id.iv_his_specctrl_btm_peak_exit);
        tv_peak_title             = (TextView) findViewById(R.id.tv_his_specctrl_peak_title);
        tv_peak_activeM                 = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_activeM);
        tv_peak_ps                      = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_ps);
        tv_peak_np                      = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_np);
        tv_peak_npr                     = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_npr);
        tv_peak_npl                     = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_npl);
        tv_peak_ms                      = (TextView) findViewById(R.id.tv_his_specctrl_peak_child_ms);

        tv_peak_title.setTypeface(robo_medium);
        tv_peak_activeM.setTypeface(robo_medium);
        tv_peak_ps.setTypeface(robo_regular);
        tv_peak_np.setTypeface(robo_regular);
        tv_peak_npr.setTypeface(robo_regular);
        tv_peak_npl.setTypeface(robo_regular);
        tv_peak_ms.setTypeface(robo_regular);
        iv_peak_always                  = (ImageView) findViewById(R.id.iv_specctrl_peak_child_ap);

        rl_specCtl_info_marker[0]        = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m1);
        rl_specCtl_info_marker[1]        = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m2);
        rl_specCtl_info_marker[2]        = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m3);
        rl_specCtl_info_marker[3]        = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m4);
        rl_specCtl_info_marker[4]        = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m5);
        rl_specCtl_info_marker[5]        = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m6);

        for(int i=0;i<6;i++)
            rl_specCtl_info_marker[i].setVisibility(View.GONE);

        // 96dp to px
        float logicalDensity = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        int px = Math.round(96 * logicalDensity);

        rl_marker_popup = (RelativeLayout) findViewById(R.id.rl_his_specCtl_maker_popup);
        rl_marker_popup_layparam             = (RelativeLayout.LayoutParams) rl_marker_popup.getLayoutParams();
        rl_marker_popup_layparam.leftMargin = px;
        rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

        markerTabFlipper            = (ViewFlipper) findViewById(R.id.specctrl_flipper_markertab);

        cb = new ColorBar(this);
        cb = (ColorBar)findViewById(R.id.ColorBarHistory);
        cb.setVisibility(View.GONE);

        //sound
        mSound = new SoundEffect(mContext);
        mSound.setAlarmEnable(pref.getBoolean("alarmsound_map",true));

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        try{
            Log.d(TAG, "mRoot = " + mRoot);
            File root_dir = new File(mRoot);
            if(!root_dir.exists()){
                root_dir.mkdirs();
            }
            File filelist[]     = root_dir.listFiles();

            // Files are ordered newest first, so the drawer lists the latest saved results at the
            // top. If the directory cannot be listed, listFiles returns null, the sort throws, and
            // the catch leaves mFileArray empty.
            Arrays.sort(filelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            Log.d(TAG, "filelist2.length = " + filelist.length);

            // The date pattern uses the device's default locale, so day and month names follow the
            // system language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            String strDate;

            for(File mFile:filelist){
                String filename = mFile.getName();
                Log.d(TAG, "filename list = " + filename);
                Date fileDate = new Date(mFile.lastModified());
                strDate = dateFormat.format(fileDate);

                // Only files with an xml extension become drawer entries. Every file's date is
                // still formatted before this check.
                if(getExtension(mFile.getName()).equals("xml")) {
                    FileItem mfItem = new FileItem(filename, strDate);
                    mFileArray.add(mfItem);
                }
            }
        }catch(Exception e){
            e.getStackTrace();
        }

        // Both titles start as the activity title; the toggle shows mDrawerTitle while the drawer
        // is open and mTitle when it closes.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        MyAdapter adapter = new MyAdapter(this,mFileArray);

        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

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
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "#setTitle onDrawerOpened >> " + String.valueOf(mDrawerTitle));
                actionBar.setTitle(mDrawerTitle);

                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // The file drawer opens on start, so a history file is chosen before anything is shown.
        mDrawerLayout.openDrawer(mDrawerList);

        rl_history_rootview = (RelativeLayout) findViewById(R.id.rl_history_rootView);

        iv_minispec_fold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Folding slides the control panel 620 px right over 270 ms. Unfolding slides it
                // back by -620 px over 230 ms, so the two must stay equal and opposite.
                if(!isMinispectrumFolded){
                    isMinispectrumFolded = true;

                    rl_map_minispec_control.animate().translationX(0).translationXBy(620).setDuration(270);

                    Animation showInRight = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_right);
                    showInRight.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);

                            // mMainViewType 1 folds the mini spectrum view; any other value folds
                            // the map panel. The panel is set GONE only when the slide-out ends,
                            // so the animation stays visible.
                            if(mMainViewType==1){
                                rl_map_minispec_specview.setVisibility(View.GONE);
                            }else{
                                rl_map_mapview.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    if(mMainViewType==1){
                        rl_map_minispec_specview.startAnimation(showInRight);
                    }else{
                        rl_map_mapview.startAnimation(showInRight);
                    }

                }else{
                    iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold);

                    isMinispectrumFolded = false;
                    rl_map_minispec_control.animate().translationX(0).translationXBy(-620).setDuration(230);

                    // On unfold the panel is made visible before its slide-in starts, because a
                    // GONE view does not draw its animation.
                    if(mMainViewType==1){
                        rl_map_minispec_specview.setVisibility(View.VISIBLE);
                        Animation showInRight = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_left);
                        rl_map_minispec_specview.startAnimation(showInRight);
                    }else{
                        rl_map_mapview.setVisibility(View.VISIBLE);
                        Animation showInRight = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_left);
                        rl_map_mapview.startAnimation(showInRight);
                    }
                }
            }
        });

        iv_minispec_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMainView();
                RefreshSpectrumGraph();
            }
        });

        fab_menu = (FloatingActionsMenu) findViewById(R.id.his_multiple_actions);
        final FloatingActionButton fab1_zoomin = (FloatingActionButton) findViewById(R.id.his_fab1_zoomin);
        final FloatingActionButton fab2_zoomout = (FloatingActionButton) findViewById(R.id.his_fab2_zoomout);
        final FloatingActionButton fab3_screenshot = (FloatingActionButton) findViewById(R.id.his_fab3_sc);
        final FloatingActionButton fab4_maptype = (FloatingActionButton) findViewById(R.id.his_fab4_maptype);
        final FloatingActionButton fab5_report = (FloatingActionButton) findViewById(R.id.his_fab5_report);
        fab6_filter = (FloatingActionButton) findViewById(R.id.his_fab6_filter);
        fab7_cellsite = (FloatingActionButton) findViewById(R.id.his_fab7_cellsite);
        fab8_colorcode = (FloatingActionButton) findViewById(R.id.his_fab8_colorcode);
        fab8_colorcode.setVisibility(View.GONE);
        final FloatingActionButton fab9_spectrumnet = (FloatingActionButton) findViewById(R.id.his_fab9_spectrumnet);

        fab1_zoomin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.animateCamera(1);

                int zoomLevel = (int) mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + zoomLevel);
                mMap.setZoomLevel(zoomLevel);

                // The cast drops the fraction, so 20.9 counts as 20. After zooming in, level 21 or
                // more disables zoom-in, and anything between the limits re-enables both buttons.
                if (zoomLevel < 3) {
                    fab2_zoomout.setEnabled(false);
                } else if (zoomLevel >= 21) {
                    fab1_zoomin.setEnabled(false);
                } else {
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }

        });

        fab2_zoomout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.animateCamera(2);

                int zoomLevel = (int) mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + zoomLevel);
                mMap.setZoomLevel(zoomLevel);

                // After zooming out, level 3 or less disables zoom-out, and a level above 21
                // disables zoom-in.
                if (zoomLevel <= 3) {
                    fab2_zoomout.setEnabled(false);
                } else if (zoomLevel > 21) {
                    fab1_zoomin.setEnabled(false);
                } else {
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }
        });

        fab3_screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root view fades to 40% over 150 ms. The menu is collapsed when the fade
                // starts, so the capture at the end is taken with the menu closed, and the menu is
                // reopened afterwards.
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.4f);
                fadeOut.setDuration(150);

                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        fab_menu.collapse();
                        mSound.PlaySound(0, 4);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Bitmap mapSnapshot = EagleeyeImage.captureScreen(rl_history_rootview);
                        mMap.snapshot_history(mapSnapshot, null, mMainViewType, isMinispectrumFolded, false);
                        fab_menu.expand();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                rl_history_rootview.startAnimation(fadeOut);
            }
        });

        fab4_maptype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        if (mMapType == 0) {
            fab4_maptype.setVisibility(View.VISIBLE);
        } else {
            fab4_maptype.setVisibility(View.GONE);
        }

        fab5_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_menu.collapse();
                float cur_zoom = mMap.getZoomLevel();
                Log.d(TAG, "rpt zoom = " + cur_zoom + "/ " + mFirstCoordinate);

                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.4f);
                fadeOut.setDuration(150);

                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The camera jumps to the first coordinate at zoom 14 only when one is
                        // known; otherwise the view stays where it is.
                        if (mFirstCoordinate != null) {
                            mMap.animateCameraWithZoom(mFirstCoordinate, 14.0f);
                            mMap.setZoomLevel(14);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                rl_history_rootview.startAnimation(fadeOut);

                Log.d(TAG, "rpt zoom = " + mMap.getZoomLevel());
                // The one-second pause runs inside the click handler before the capture and the
                // report task.
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bitmap mapSnapshot = EagleeyeImage.captureScreen(rl_history_rootview);
                mMap.snapshot_history(mapSnapshot, null, mMainViewType, isMinispectrumFolded, false);

                new RunReport().execute();
            }
        });

        fab6_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In Hunting mode the filter button does nothing. mOperationMode must be non-null
                // before this button is pressed.
                if (mOperationMode.equals("Hunting")) {
                    return;
                } else {
                    // isFilteredResult and m_bFilterAllowed always flip together. The filtered
                    // branch reloads only failed results; the other branch reloads the full
                    // history of the same file.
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
            }
        });

        fab7_cellsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty cell-site list only shows a toast. Otherwise mHandler_displayeNB
                // receives message 0 when eNB info is loaded and message 1 when it is not.
                if(mCellSiteArray.size() == 0)
                {
                    Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.mapsactivity_toast_cellsite_notloaded,
                            Toast.LENGTH_LONG).show();
                }else {
                    if (m_beNBInfoLoaded)
                    {
                        mHandler_displayeNB.sendEmptyMessage(0);
                    } else
                    {
                        mHandler_displayeNB.sendEmptyMessage(1);
                    }
                }
            }
        });

        fab8_colorcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                displayColorCodePopup();
            }
        });

        fab9_spectrumnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSpectrumNetConfig();
            }
        });


        Log.d(TAG, "sample code = poor = " + mPoor + " / excell = " + mExcellent);
        String[] hexColor = new String[11];

        int color_index = 0;
        // Steps from -100 to 0 in tens, which is 11 values (-100, -90, … 0) and exactly fills
        // hexColor. A wider range or smaller step would overrun the array. The colours are only
        // logged.
        for(int i=-100;i<=0;i+=10)
        {
            hexColor[color_index] = getColor_clearance(i);
            Log.d(TAG, "sample code = " + hexColor[color_index] + " / " + i);
            color_index++;
        }


        rl_marker_m[0].setOnTouchListener(new OnSwipeTouchListener(HistoryActivity_SpectrumClearance.this) {
            public void onSwipeUp() {
                Log.d("onFling", "## onSwipeUp()");
                onmSwipeUp(0);
            }

            public void onSwipeDown() {
                Log.d("onFling", "## onSwipeDown()");
                onmSwipeDown(0);
            }

            public void onmSingleTapUp() {

                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }else{
                    OnmarkerEnable(0);
                }

            }
        });

        rl_marker_m[1].setOnTouchListener(new OnSwipeTouchListener(HistoryActivity_SpectrumClearance.this) {
            public void onSwipeUp() {
                onmSwipeUp(1);
            }

            public void onSwipeDown() {
                onmSwipeDown(1);
            }

            public void onmSingleTapUp() {

                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }else{
                    OnmarkerEnable(1);
                }
            }
        });

        rl_marker_m[2].setOnTouchListener(new OnSwipeTouchListener(HistoryActivity_SpectrumClearance.this) {
            public void onSwipeUp() {
                onmSwipeUp(2);
            }

            public void onSwipeDown() {
                onmSwipeDown(2);
            }

            public void onmSingleTapUp() {

                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }else{
                    OnmarkerEnable(2);
                }
            }
        });

        rl_marker_m[3].setOnTouchListener(new OnSwipeTouchListener(HistoryActivity_SpectrumClearance.this) {
            public void onSwipeUp() {
                onmSwipeUp(3);
            }

            public void onSwipeDown() {
                onmSwipeDown(3);
            }

            public void onmSingleTapUp() {

                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }else{
                    OnmarkerEnable(3);
                }
            }
        });

        rl_marker_m[4].setOnTouchListener(new OnSwipeTouchListener(HistoryActivity_SpectrumClearance.this) {
            public void onSwipeUp() {
                onmSwipeUp(4);
            }

            public void onSwipeDown() {
                onmSwipeDown(4);
            }

            public void onmSingleTapUp() {

                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }else{
                    OnmarkerEnable(4);
                }
            }
        });

        rl_marker_m[5].setOnTouchListener(new OnSwipeTouchListener(HistoryActivity_SpectrumClearance.this) {
            public void onSwipeUp() {
                onmSwipeUp(5);
            }

            public void onSwipeDown() {
                onmSwipeDown(5);

            }

            public void onmSingleTapUp() {

                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }else{
                    OnmarkerEnable(5);
                }
            }
        });

        rl_marker_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btmFlipper.setDisplayedChild(2);

                mService.refreshChart(true);

            }
        });

        rl_marker_tabm_title_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTabFlipper.setDisplayedChild(1);

            }
        });

        rl_marker_tabp_title_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markerTabFlipper.setDisplayedChild(0);
            }
        });

        rl_marker_tabm_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start, centre and stop act on activeMarkerNo, so they do nothing while no marker
                // is active.
                if(activeMarkerCnt == 0)
                    return;
                rl_marker_popup.setVisibility(View.GONE);
                disableMarkerReady();
                Log.d(TAG, "iv_marker_start  mSpan = " + Double.parseDouble(mSpan));
                Log.d(TAG, "iv_marker_start  mCenterFreq = " + Double.parseDouble(mCenterFreq));
                Log.d(TAG, "iv_marker_start  activeMarkerNo = " + isMarkerPosition[activeMarkerNo]);
                Log.d(TAG, "iv_marker_start  + activeMarkerNo = " + Double.parseDouble(mSpan)/500.0 * (double)isMarkerPosition[activeMarkerNo]);

                // The span is split into 500 steps. For example, a 10 MHz span gives 20 kHz per
                // step, and position 100 gives the centre minus 2 MHz. The result is logged only,
                // using the position held before the reset below.
                double freq = Double.parseDouble(mCenterFreq) - (Double.parseDouble(mSpan)/500.0) *  (double)isMarkerPosition[activeMarkerNo];
                Log.d(TAG, "iv_marker_start  freq = " + freq);

                mService.getActiveMarkerXvalue(activeMarkerNo);
                try {
                    // Position 0 is the left edge of the 500-step marker axis. Centre uses 250 and
                    // stop uses 500, so these three buttons always place the marker on a fixed
                    // point. The local isMarkerPosition copy is updated only if the service call
                    // does not throw.
                    mService.setActiveMarkerXvalue(activeMarkerNo, 0);
                    isMarkerPosition[activeMarkerNo] = 0;
                }catch (Exception e)
                {

                }
                mService.updateChartwithMarker(0);
                updateMarkerInfoTxt();
                mService.refreshChart(true);

            }
        });

        rl_marker_tabm_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeMarkerCnt == 0)
                    return;
                rl_marker_popup.setVisibility(View.GONE);
                disableMarkerReady();


                // Same step arithmetic as the start button, but above the centre. For example, a
                // 10 MHz span and position 100 give the centre plus 2 MHz. The result is logged
                // only.
                double freq = Double.parseDouble(mCenterFreq) + (Double.parseDouble(mSpan)/500.0) *  (double)isMarkerPosition[activeMarkerNo];
                Log.d(TAG, "iv_marker_stop  freq = " + freq);

                mService.getActiveMarkerXvalue(activeMarkerNo);
                try {
                    mService.setActiveMarkerXvalue(activeMarkerNo,500);
                    isMarkerPosition[activeMarkerNo]=500;
                }catch (Exception e)
                {

                }
                mService.updateChartwithMarker(500);
                updateMarkerInfoTxt();
                mService.refreshChart(true);

            }
        });

        rl_marker_tabm_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeMarkerCnt == 0)
                    return;
                rl_marker_popup.setVisibility(View.GONE);
                disableMarkerReady();

                mService.getActiveMarkerXvalue(activeMarkerNo);
                try {
                    mService.setActiveMarkerXvalue(activeMarkerNo,250);
                    isMarkerPosition[activeMarkerNo]=250;
                }catch (Exception e)
                {

                }
                mService.updateChartwithMarker(250);
                updateMarkerInfoTxt();
                mService.refreshChart(true);

            }
        });

        rl_specctr_marker_tabp_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setMarkerMove(0);

            }
        });

        rl_specctr_marker_tabp_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setMarkerMove(1);
            }
        });

        rl_specctr_marker_tabp_left.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
           public boolean onLongClick(View v) {

               if(activeMarkerCnt == 0)
                   return false;

               // A long-press move first clears the always-peak flag of the active marker.
               if(isMarkerAlwaysPeak[activeMarkerNo] == true)
               {
                   isMarkerAlwaysPeak[activeMarkerNo] = false;
               }

                // keep moving the marker every 30 ms while the button stays pressed
                Timer timer= new Timer();
                // The TimerTask runs on the timer's own thread, not the UI thread. It polls
                // isPressed every 30 ms after an initial 30 ms. Once the button is released it
                // cancels itself and posts message 1 to mHandler.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (rl_specctr_marker_tabp_left.isPressed()){
                            setMarkerMove_longtouch(0);
                        }else{
                            Log.d(TAG,"unpressed!!! 00");
                            timer.cancel();
                            mHandler.obtainMessage(1).sendToTarget();
                        }
                    }
                }, 30, 30);

                updateMarkerInfoTxt();
                mService.refreshChart(true);
               // Returning true consumes the long click, so the single-step click listener does
               // not also fire when the finger lifts.
               return true;
           }
        });

        rl_specctr_marker_tabp_right.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if(activeMarkerCnt == 0)
                    return false;

                if(isMarkerAlwaysPeak[activeMarkerNo] == true)
                {
                    isMarkerAlwaysPeak[activeMarkerNo] = false;

                }

                Timer timer= new Timer();
                // Mirror of the left long-press: steps right every 30 ms until the button is
                // released, then posts message 1 to mHandler.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (rl_specctr_marker_tabp_right.isPressed()){
                            setMarkerMove_longtouch(1);
                        }
                        else{
                            Log.d(TAG,"unpressed!!! 11");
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
            @Override
            public void onClick(View v) {
                if(!m_bTraceEnabled)
                {
                    Log.d(TAG, "no trace handling!!");
                    return;
                }

                // Peak search needs an active marker to move, so it returns when none is enabled.
                if(activeMarkerCnt == 0)
                    return;

                int cur_page      = btmFlipper.getDisplayedChild();
                Log.d(TAG,"flipper num = " + cur_page);

                btmFlipper.setDisplayedChild(2);

                if(activeMarkerCnt == 0) {
                    Log.d("onFling", "if no marker enabled, enable no 0 marker");
                    rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                    tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));
                    isMarkerEnable[0] = true;
                    activeMarkerNo = 0;
                    tv_marker_m_t[0].setVisibility(View.VISIBLE);

                    if(mCW_graph)
                    {
                        mService.setMarkerEnable(0, true, 0);
                        isMarkerOnGraph[0] = 0;

                        tv_marker_m_t[0].setText(TRACE_CW);
                    }

                    onmSwipeUp(0);

                    if(mMeasureMode == 2) {
                        isMarkerAlwaysPeak[0] = true;
                        mService.setMarkerAlwaysP(activeMarkerNo, true);
                        peakSearch(5);
                    }else{
                        peakSearch(0);
                    }

                    setPeakActivedTrace(0);
                } else {
                    setPeakActivedTrace(activeMarkerNo);
                    // A marker with always-peak set uses search mode 5; any other marker gets a
                    // plain peak search (mode 0).
                    if(isMarkerAlwaysPeak[activeMarkerNo]) {
                        peakSearch(5);
                    }else{
                        peakSearch(0);
                    }
                }
                // m_PeakPosition is set by peakSearch. It is written to both the chart service and
                // isMarkerPosition so the two stay in step.
                mService.setActiveMarkerXvalue(activeMarkerNo, m_PeakPosition);
                isMarkerPosition[activeMarkerNo] = m_PeakPosition;
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        iv_peak_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btmFlipper.setDisplayedChild(0);
            }
        });

        rl_peak_ActiveM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btmFlipper.setDisplayedChild(0);
            }
        });

        rl_peak_ps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "peak peak search");
                // Search modes used by the peak buttons: 0 peak, 1 next peak, 2 next peak right, 3
                // next peak left, 4 minimum. Mode 5 is used only for always-peak markers.
                peakSearch(0);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);

            }
        });

        rl_peak_np.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "peak next peak");
                peakSearch(1);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        rl_peak_npr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "peak next peak right");
                peakSearch(2);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        rl_peak_npl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "peak next peak left");
                peakSearch(3);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        rl_peak_ms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "peak min peak");
                peakSearch(4);
                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        rl_spectrumhold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        rl_specCtl_info_marker[0] .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "marker info 0 clicked");
                markerTableClick(0);
            }
        });

        rl_specCtl_info_marker[1] .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTableClick(1);
            }
        });

        rl_specCtl_info_marker[2] .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTableClick(2);
            }
        });

        rl_specCtl_info_marker[3] .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTableClick(3);
            }
        });

        rl_specCtl_info_marker[4] .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTableClick(4);
            }
        });

        rl_specCtl_info_marker[5] .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTableClick(5);
            }
        });

        iv_keypad[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(0);
            }
        });

        iv_keypad[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(1);
            }
        });

        iv_keypad[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(2);
            }
        });

        iv_keypad[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(3);
            }
        });

        iv_keypad[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(4);
            }
        });

        iv_keypad[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(5);
            }
        });

        iv_keypad[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(6);
            }
        });

        iv_keypad[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(7);
            }
        });

        iv_keypad[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(8);
            }
        });

        iv_keypad[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(9);
            }
        });

        iv_keypad_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(11);
            }
        });

        iv_keypad_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(10);
            }
        });

        iv_keypad_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delvalue();
            }
        });

        iv_keypad_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty entry is refused before parsing.
                if(tv_keypad_value.getText().toString().equals("") || tv_keypad_value.getText().toString().length() == 0)
                {
                    Toast.makeText(HistoryActivity_SpectrumClearance.this, getString(R.string.specCtrl_toast_err_invalid),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                String strValue = tv_keypad_value.getText().toString();

                BigDecimal bvalue;
                double dvalue;
                try {
                    // BigDecimal rejects text that is not a complete number, such as a lone "-" or
                    // "."; a toast shows the rejected text and nothing changes.
                    bvalue = new BigDecimal(strValue);
                    dvalue = bvalue.doubleValue();
                }catch (Exception e) {
                    Log.d(TAG, e.toString());

                    Toast.makeText(HistoryActivity_SpectrumClearance.this, getString(R.string.specCtrl_toast_err_invalid)+strValue,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d(TAG, "bvalue = " + bvalue);
                Log.d(TAG, "dvalue = " + dvalue);

                BigDecimal multiplier = new BigDecimal("1000000000");//GHz
                BigDecimal M_MHz = new BigDecimal("1000000");
                BigDecimal K_MHz = new BigDecimal("1000");

                int mIndex = 0;
                // keypad type 18: marker frequency entry
                if (keypayType == 18) {
                    String strGX = tv_keypad_unit.getText().toString();
                    Log.d(TAG, "unit = " + strGX);
                    // Converts the entry to hertz using the unit label. A label other than GHz,
                    // MHz or kHz leaves the value unchanged, so it is treated as hertz.
                    switch (strGX) {
                        case "GHz":
                            bvalue = bvalue.multiply(multiplier);
                            break;
                        case "MHz":
                            bvalue = bvalue.multiply(M_MHz);
                            break;
                        case "kHz":
                            bvalue = bvalue.multiply(K_MHz);
                            break;
                    }
                    Log.d(TAG, "convert > bvalue = " + bvalue);
                    Log.d(TAG, "convert > bvalue.doubleValue = " + bvalue.doubleValue());

                    // Start and stop are centre minus and plus half the span. For example, centre
                    // 1 GHz and span 10 MHz give 995 MHz and 1005 MHz.
                    double mStartFreq = Double.parseDouble(mCenterFreq) - (Double.parseDouble(mSpan) / 2);
                    double mStopFreq  = Double.parseDouble(mCenterFreq) + (Double.parseDouble(mSpan) / 2);
                    Log.d(TAG, "convert > mStartFreq = " + mStartFreq + " / mStopFreq = " + mStopFreq + " / " + mSpan);
                    // Values outside start..stop are rejected and the field is cleared. This keeps
                    // the marker index computed below between 0 and 500.
                    if(bvalue.doubleValue()< mStartFreq || bvalue.doubleValue()> mStopFreq)
                    {
                        Log.d(TAG, bvalue.doubleValue() + " is invalid value.");
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.specCtrl_toast_err_invalid_tracking,
                                Toast.LENGTH_LONG).show();

                        tv_keypad_value.setText("");

                        return;
                    }

                    // Both the entered value and the start frequency are cut to whole hertz before
                    // subtracting, so any fractional hertz is dropped from the offset.
                    long lcha = bvalue.longValue() - (long) mStartFreq;
                    Log.d(TAG, "convert > lcha = " + lcha);

                    // Converts the offset from the start frequency into one of 500 chart steps.
                    // For example, centre 1 GHz and span 10 MHz give a start of 995 MHz and a step
                    // of 20 kHz, so an entry of 1000 MHz gives an offset of 5,000,000 Hz and index
                    // 250. The range check above keeps the result within 0..500.
                    mIndex = (int) ((double) lcha / (Double.parseDouble(mSpan) / 500));

                    Log.d(TAG, "convert > mIndex = " + mIndex);
                    Log.d(TAG, "convert > activeMarkerNo = " + activeMarkerNo);

                    mService.setActiveMarkerXvalue(activeMarkerNo, mIndex);
                    isMarkerPosition[activeMarkerNo] = mIndex;
                }

                // For keypad types other than 18, mIndex is still 0 when it reaches setMarkerMove.
                setMarkerMove(mIndex);

                mService.updateChartwithMarker(m_PeakPosition);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }
        });

        rl_keypad_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btmFlipper.setDisplayedChild(0);
            }
        });


        // onKey is called for both key down and key up of Enter, so the validation and
        // updateColorCode run on each. Returning false leaves the key event unconsumed for the
        // EditText.
        et_color_poor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                Log.d(TAG,"onKeyDown >> " + i);

                if (i == KeyEvent.KEYCODE_ENTER) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);

                    int poor_length = et_color_poor.getText().length();
                    String mDefault_Poor = mCustom_Poor;
                    Log.d(TAG, " default poor = " + mDefault_Poor);

                    mCustom_Poor = et_color_poor.getText().toString();

                    // An empty field falls back to its hint text. The hint is therefore expected
                    // to hold a parsable number.
                    if (poor_length == 0) {
                        mCustom_Poor = et_color_poor.getHint().toString();
                    }

                    Log.d(TAG, "custom color poor = " + mCustom_Poor);

                    // Text containing a minus sign is test-parsed first. If it fails, a toast is
                    // shown and updateColorCode is not called, but mCustom_Poor already holds the
                    // new text.
                    if(mCustom_Poor.contains("-")){
                        try {
                            Double.parseDouble(mCustom_Poor);
                        } catch(NumberFormatException e) {
                            String str = e.getMessage();
                            Log.d(TAG, "updateColorCode err = " + e.toString());
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();

                            return false;
                        }
                    }

                    double dPoor = Double.parseDouble(mCustom_Poor);
                    // Poor values below -200 are refused, and the field is reset to the minimum
                    // string resource.
                    if(dPoor < -200){
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
                        et_color_poor.setText(R.string.map_main_colorcode_min);

                        return false;
                    }

                    int excellent_length = et_color_excellent.getText().length();

                    mCustom_Excellent = et_color_excellent.getText().toString();
                    if (excellent_length == 0) {
                        mCustom_Excellent = et_color_excellent.getHint().toString();
                    }

                    // Poor must stay strictly below excellent. For example, poor -90 with
                    // excellent -90 is refused, while -91 with -90 is accepted.
                    if(dPoor >= Double.parseDouble(mCustom_Excellent)){
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_value_color_code, Toast.LENGTH_LONG).show();
                        return false;
                    }

                    updateColorCode();
                } else {
                    Log.d(TAG, "textValue = >> " + et_color_poor.getText().toString());
                }
                return false;
            }
        });

        et_color_poor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "et_poor hasFocus >> " + hasFocus);
                if (hasFocus == false) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
                }
            }
        });

        et_color_excellent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                Log.d(TAG,"onKeyDown >> " + i);

                if (i == KeyEvent.KEYCODE_ENTER) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_color_excellent.getWindowToken(), 0);

                    int excellent_length = et_color_excellent.getText().length();
                    String mDefault_Excellent = mCustom_Excellent;
                    Log.d(TAG, " default excellent = " + mDefault_Excellent + " / " + excellent_length);

                    mCustom_Excellent = et_color_excellent.getText().toString();

                    if(excellent_length == 0){
                        mCustom_Excellent = et_color_excellent.getHint().toString();
                    }

                    Log.d(TAG, "custom color excellent = " + mCustom_Excellent);

                    if(mCustom_Excellent.contains("-")){
                        try {
                            Double.parseDouble(mCustom_Excellent);
                        } catch(NumberFormatException e) {
                            String str = e.getMessage();
                            Log.d(TAG, "updateColorCode err = " + e.toString());
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();

                            return false;
                        }
                    }

                    double dExcellent = Double.parseDouble(mCustom_Excellent);
                    // Excellent values above 100 are refused, and the field is reset to the
                    // maximum string resource.
                    if(dExcellent > 100){
                        Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
                        et_color_excellent.setText(R.string.map_main_colorcode_max);

                        return false;
                    }

                    int poor_length = et_color_poor.getText().length();
                    mCustom_Poor = et_color_poor.getText().toString();
                    if (poor_length == 0) {
                        mCustom_Poor = et_color_poor.getHint().toString();
                    }

                    // Excellent must stay strictly above poor; equal values are refused.
                    if(dExcellent <= Double.parseDouble(mCustom_Poor)){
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
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "et_excellent hasFocus >> " + hasFocus);
                if (hasFocus == false) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Both fields belong to the same window, so either field's window token hides
                    // the keyboard.
                    imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
                }
            }
        });


        // The main view is switched only after every view and listener above is set up, since the
        // switch may touch any of them.
        changeMainView();


    }

}
