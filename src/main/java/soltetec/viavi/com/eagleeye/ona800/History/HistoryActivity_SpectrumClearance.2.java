package soltetec.viavi.com.eagleeye.ona800.History;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup.OnSwipeTouchListener;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.ona800.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;
import soltetec.viavi.com.eagleeye.ona800.Maps.ISetZoomLevelListener;
import soltetec.viavi.com.eagleeye.ona800.Maps.OsmMapView;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.config.Configuration;

/**
 * History screen for spectrum clearance results. It lists the saved xml files in a drawer and
 * shows the selected one on a Google or OSM map with a spectrum chart. It offers six markers, peak
 * search, keypad frequency entry and poor/excellent color-code thresholds.
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener{
	/**
	 * Location source values. The one used is chosen by locale in onCreate.
	 */
	public static int LOC_SOURCE_GOOGLEAPI = 1;
	public static int LOC_SOURCE_LOCMNG = 2;

	private String mRoot = "";
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;

	final Context mContext = this;

	public boolean[] isMarkerEnable;
	public boolean[] isMarkerAlwaysPeak;

	private ViewFlipper btmFlipper;
	private ViewFlipper markerTabFlipper;
	private ViewFlipper mapviewFlipper;
	
	RelativeLayout[] rl_marker_m;
	RelativeLayout rl_marker_title;
	
	ImageView iv_marker_exit;
	ImageView iv_marker_popup_cw;
	TextView tv_marker_title;
	TextView tv_marker_popup_cw;
	TextView[] tv_marker_m;
	TextView[] tv_marker_m_t; //text
	TextView tv_specctrl_marker_slidetext;
	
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
	
	RelativeLayout rl_marker_tabp_title_m;
	RelativeLayout rl_marker_tabp_title_p;
	
	TextView tv_marker_tabp_title_m;
	TextView tv_marker_tabp_title_p;
	TextView tv_marker_tabp_ms;
	
	RelativeLayout rl_specctr_marker_tabp_left;
	RelativeLayout rl_specctr_marker_tabp_peak;
	RelativeLayout rl_specctr_marker_tabp_right;
	
	RelativeLayout rl_peak_ActiveM;
	RelativeLayout rl_peak_ps;
	RelativeLayout rl_peak_np;
	RelativeLayout rl_peak_npr;
	RelativeLayout rl_peak_npl;
	RelativeLayout rl_peak_ms;
	
	TextView tv_peak_title;
	ImageView iv_peak_exit;
	
	TextView tv_peak_activeM;
	TextView tv_peak_ps;
	TextView tv_peak_np;
	TextView tv_peak_npr;
	TextView tv_peak_npl;
	TextView tv_peak_ms;
	
	RelativeLayout[] rl_specCtl_info_marker;
	RelativeLayout rl_marker_popup;
	public int activeMarkerCnt;
	public int activeMarkerNo;
	
	private ColorBar cb;

	String TRACE_CW;
	
	//map part - MAIN
	private int mMapType;
	private boolean isMaptypeOn = false;
	private IMap mMap;
	private org.osmdroid.views.MapView oMapVIew;
	private int mMainViewType;
	public int mGPSLocationSource;

	private String TAG = "HistoryActivity_SC";

	private boolean isMinispectrumFolded;
	/**
	 * Marker start (0), center (250) and stop (500) map onto the 0..500 chart scale that spans the
	 * measured span.
	 */
	private int mMeasureMode; //0 SP-mode, 2 WF-Mode - peak hold
	
	private String mPoor;
	private String mExcellent;
	
	private String mCenterFreq;
	private String mSpan;
	private String mOperationMode;
	
	private LatLng mFirstCoordinate;
	private String m_strSelectedFilename;
	private Boolean m_bFilterAllowed;
	
	private ChartService_history mService;
	
	//floating button
	FloatingActionsMenu fab_menu;
	private FloatingActionButton fab6_filter;
	private FloatingActionButton fab7_cellsite;
	private FloatingActionButton fab8_colorcode;
	
	private ImageView iv_minispec_fold;
	private ImageView iv_minispec_full;
	
	private RelativeLayout rl_map_minispec_specview;
	private RelativeLayout rl_map_minispec_control;
	private RelativeLayout rl_map_mapview;
	private RelativeLayout rl_spectrumhold;
	private boolean isFilteredResult;
	
	private RelativeLayout.LayoutParams rl_marker_popup_layparam;
	
	ImageView iv_keypad_dot ;
	ImageView iv_keypad_enter;
	ImageView iv_keypad_del;
	ImageView iv_keypad_minus;
	
	ImageView iv_peak_always;
	ImageView[] iv_keypad;
	
	TextView tv_keypad_value;
	TextView tv_keypad_unit;
	
	RelativeLayout rl_keypad_title;
	
	SoundEffect mSound;

	public Typeface robo_medium;
	public Typeface robo_regular;
	public Typeface robo_bold;
	public Typeface robo_light;

	ActionBar actionBar;
	TextView tv_title;
	TextView tv_tb_title;
	
	private RelativeLayout rl_history_count;
	
	private TextView tv_total_count;
	private TextView tv_total_count_v;
	private TextView tv_failed_count;
	private TextView tv_failed_count_v;
	private RelativeLayout rl_history_rootview;
	
	EditText et_color_excellent;
	EditText et_color_poor;
	
	private String m_strLanguage;
	
	private boolean mCW_graph;
	
	/**
	 * Builds the whole screen: map choice, views, the saved-file list and every listener. The map
	 * must exist before setOnZoomListener below, and the six-entry marker arrays must exist before
	 * their elements are assigned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Log.d(TAG, "#onCreate");
	setContentView(R.layout.history_main_clearance);

		mapviewFlipper = (ViewFlipper) findViewById(R.id.mapview_flipper_his);
	    btmFlipper = (ViewFlipper) findViewById(R.id.history_specctrl_flipper);
		btmFlipper.setInAnimation(this, R.anim.slide_top_flip);
		btmFlipper.setOutAnimation(this, R.anim.slide_bottom_flip);
	    spectrumGraphInit();
	    SetSpectrumGraphTheme();
		
		rl_map_mapview = (RelativeLayout) findViewById(R.id.rl_map_fragment_his);

		SharedPreferences mnopref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The map type is stored as a string preference and defaults to "0". A non-numeric value
		// throws here.
		mMapType = Integer.parseInt(mnopref.getString("maptype", "0"));
		Locale current = getApplicationContext().getResources().getConfiguration().locale;
		current.getDisplayCountry();
		String country = current.getCountry();
		m_strLanguage = current.getLanguage();
		Log.d(TAG, " language >> " + m_strLanguage + " / country >> " + country);
		
		// A "zh" locale overrides the stored map type with OSM (1) and uses LOC_SOURCE_LOCMNG. All
		// other languages keep the preference and use LOC_SOURCE_GOOGLEAPI.
		if (m_strLanguage.equals("zh")) {
			mGPSLocationSource = LOC_SOURCE_LOCMNG;
			mMapType = 1;
		}else {
			mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;			
		}
		Log.d(TAG, "onCreate maptype old = " + mMapType);
		Log.d(TAG, "[is_demomode] mMapType  = " + mMapType);
		mMap = null;
		// 0 = Google map, 1 = OSM
		switch (mMapType) {
		case 0:
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemap_fragment_his);
			mMap = new GoogleMapView(mContext, mapFragment);
			mapviewFlipper.setDisplayedChild(0);
			break;
		case 1:
			// osmdroid sends this as the HTTP User-Agent for tile downloads, so it is set before
			// the OSM view is loaded.
			Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");
			oMapVIew = (org.osmdroid.views.MapView) findViewById(R.id.osm_fragment);
			loadingOSMmaps();
			mMap = new OsmMapView(oMapVIew,mContext);
			mapviewFlipper.setDisplayedChild(1);
			break;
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
		bd_map_eNBsector = (BitmapDrawable) getResources().getDrawable(R.drawable.azimuth_128);
		bm_eNB = bd_map_eNBsector.getBitmap();
		tv_tb_title = (TextView)findViewById(R.id.tb_history_title);
        
		//////////////////////////////////////////////////////
		actionBar = getActionBar();
		tv_title = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv_title.setLayoutParams(llp);
		tv_title.setText(R.string.history);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setTypeface(robo_medium);
		// The size is in raw pixels, so the title does not scale with the screen density or font
		// setting.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48f);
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
				
		et_color_poor = (EditText) findViewById(R.id.et_history_color_poor);
		et_color_excellent = (EditText) findViewById(R.id.et_history_color_excellent);
		
		et_color_poor.setTypeface(robo_bold);
		et_color_excellent.setTypeface(robo_bold);

		Animation blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		et_color_poor.startAnimation(blink);
		et_color_excellent.startAnimation(blink);

		rl_marker_m[0] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m1);
		rl_marker_m[1] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m2);
		rl_marker_m[2] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m3);
		rl_marker_m[3] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m4);
		rl_marker_m[4] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m5);
		rl_marker_m[5] = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_child_m6);
		
		rl_marker_title = (RelativeLayout) findViewById(R.id.rl_his_specctrl_marker_left);
		
		iv_marker_exit = (ImageView) findViewById(R.id.iv_his_specctrl_btm_marker_exit);
		iv_marker_exit.setVisibility(View.GONE);
		tv_marker_title = (TextView) findViewById(R.id.tv_his_specctrl_marker_title);
		tv_specctrl_marker_slidetext = (TextView) findViewById(R.id.tv_his_specctrl_marker_slidetext);
		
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
		
		// Six markers, indices 0..5. Marker value texts stay hidden until their marker is enabled.
		for(int xi=0;xi<6;xi++)
		{
			tv_marker_m[xi].setTypeface(robo_medium);
			tv_marker_m_t[xi].setTypeface(robo_light);
			tv_marker_m_t[xi].setVisibility(View.GONE);
		}
		
		rl_marker_tabm_title_m = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_title_m);
		rl_marker_tabm_title_p = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_title_p);

		tv_marker_tabm_title_m = (TextView)findViewById(R.id.tv_specctr_marker_tabm_title_m);
		tv_marker_tabm_title_p = (TextView)findViewById(R.id.tv_specctr_marker_tabm_title_p);
		
		rl_marker_tabm_start = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_start);
		rl_marker_tabm_center = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_center);
		rl_marker_tabm_stop = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_stop);
		
		tv_marker_tabm_start = (TextView)findViewById(R.id.tv_specctr_marker_tabm_start);
		tv_marker_tabm_center = (TextView)findViewById(R.id.tv_specctr_marker_tabm_center);
		tv_marker_tabm_stop = (TextView)findViewById(R.id.tv_specctr_marker_tabm_stop);
		
		tv_marker_tabm_title_m.setTypeface(robo_medium);
		tv_marker_tabm_title_p.setTypeface(robo_light);
		tv_marker_tabm_start.setTypeface(robo_regular);
		tv_marker_tabm_center.setTypeface(robo_regular);
		tv_marker_tabm_stop.setTypeface(robo_regular);
		
		rl_marker_tabp_title_m = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_title_m);
		rl_marker_tabp_title_p= (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_title_p);

		tv_marker_tabp_title_m = (TextView)findViewById(R.id.tv_specctr_marker_tabp_title_m);
		tv_marker_tabp_title_p = (TextView)findViewById(R.id.tv_specctr_marker_tabp_title_p);
		
		tv_marker_tabp_ms= (TextView)findViewById(R.id.tv_specctr_marker_tabp_ms);

		tv_marker_tabp_title_m.setTypeface(robo_light);
		tv_marker_tabp_title_p.setTypeface(robo_medium);
		tv_marker_tabp_ms.setTypeface(robo_regular);
		
		rl_specctr_marker_tabp_left = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_left);
		rl_specctr_marker_tabp_right= (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_right);
		rl_specctr_marker_tabp_peak = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_peak);
		
		//spectrum control peak
		rl_peak_ActiveM = (RelativeLayout)findViewById(R.id.rl_his_specctrl_peak_child_ActiveM);
		rl_peak_ps = (RelativeLayout)findViewById(R.id.rl_his_specctrl_peak_child_ps);
		rl_peak_np = (RelativeLayout)findViewById(R.id.rl_his_specctrl_peak_child_np);
		rl_peak_npr= (RelativeLayout)findViewById(R.id.rl_his_specctrl_peak_child_npr);
		rl_peak_npl= (RelativeLayout)findViewById(R.id.rl_his_specctrl_peak_child_npl);
		rl_peak_ms= (RelativeLayout)findViewById(R.id.rl_his_specctrl_peak_child_ms);

		iv_peak_exit= (ImageView)findViewById(R.id.iv_his_specctrl_btm_peak_exit);
		tv_peak_title = (TextView)findViewById(R.id.tv_his_specctrl_peak_title);
		tv_peak_activeM = (TextView)findViewById(R.id.tv_his_specctrl_peak_child_activeM);
		tv_peak_ps= (TextView)findViewById(R.id.tv_his_specctrl_peak_child_ps);
		tv_peak_np= (TextView)findViewById(R.id.tv_his_specctrl_peak_child_np);
		tv_peak_npr= (TextView)findViewById(R.id.tv_his_specctrl_peak_child_npr);
		tv_peak_npl=(TextView)findViewById(R.id.tv_his_specctrl_peak_child_npl);
		tv_peak_ms= (TextView)findViewById(R.id.tv_his_specctrl_peak_child_ms);
		
		tv_peak_title.setTypeface(robo_medium);
		tv_peak_activeM.setTypeface(robo_medium);
		tv_peak_ps.setTypeface(robo_regular);
		tv_peak_np.setTypeface(robo_regular);
		tv_peak_npr.setTypeface(robo_regular);
		tv_peak_npl.setTypeface(robo_regular);
		tv_peak_ms.setTypeface(robo_regular);
		
		iv_peak_always = (ImageView) findViewById(R.id.iv_specctrl_peak_child_ap);
		
		rl_specCtl_info_marker[0] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m1);
		rl_specCtl_info_marker[1] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m2);
		rl_specCtl_info_marker[2] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m3);
		rl_specCtl_info_marker[3] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m4);
		rl_specCtl_info_marker[4] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m5);
		rl_specCtl_info_marker[5] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m6);
		// Marker info rows start hidden.
		for(int i=0;i<6;i++)
		{
			rl_specCtl_info_marker[i].setVisibility(View.GONE);
		}

		Resources r = getResources();
		// 96 dp in pixels for the popup's left margin. Example: a density of 2.0 gives 192 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, r.getDisplayMetrics());
		int px_int = Math.round(px);
		rl_marker_popup = (RelativeLayout) findViewById(R.id.rl_his_specCtl_maker_popup);
		rl_marker_popup_layparam =  (RelativeLayout.LayoutParams) rl_marker_popup.getLayoutParams();
		rl_marker_popup_layparam.leftMargin = px_int;
		rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);
	
		markerTabFlipper = (ViewFlipper) findViewById(R.id.specctrl_flipper_markertab);
		
		cb = new ColorBar(this);
		cb = (ColorBar) findViewById(R.id.ColorBarHistory);
		cb.setVisibility(View.GONE);
		///////////////////////////////////////////////////////
		
		mSound = new SoundEffect(mContext);
		mSound.setAlarmEnable(mnopref.getBoolean("alarmsound_map", true));
		
		String filename;

		mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;

		try {
			Log.d(TAG, "mRoot = " + mRoot);
			
			File reports_folder = new File(mRoot);
			// listFiles returns null for a folder that does not exist, so the folder is created
			// first.
			if (!reports_folder.exists()) {
				reports_folder.mkdirs();
			}
			
			File[] filelist2 = reports_folder.listFiles();
			// Newest files come first, so the drawer lists the latest measurement at the top.
			Arrays.sort(filelist2, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
			Log.d(TAG, "filelist2.length = " + filelist2.length);
	        // The pattern uses the default locale for the day and month names.
	        SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");

			// list the saved 'xml' files, newest first
			for (File f : filelist2) {
				filename = f.getName();
				Log.d(TAG, "filename list = " + filename);
				long lastModified = f.lastModified();
				Date date = new Date(lastModified);
				String modidate = formatter.format(date);
				
				// Only files whose extension is "xml" become drawer items.
				if(getExtension(f.getName()).equals("xml"))
				{
					FileItem od = new FileItem(filename, modidate);
					mFileArray.add(od);
				}
			}
		} catch (Exception e2) {
			e2.getStackTrace();
		}
		///////////////////////////////////////////////////////		
	
	
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        MyAdapter md = new MyAdapter(this,mFileArray);
        mDrawerList.setAdapter(md);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        
        mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,R.drawable.actionbar_back,R.string.drawer_open,R.string.drawer_close) {
            public void onDrawerClosed(View view) {
            	Log.d(TAG, "#setTitle onDrawerClosed >> " + mTitle);
                actionBar.setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
            	Log.d(TAG, "#setTitle onDrawerOpened >> " + mDrawerTitle);
                actionBar.setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The drawer opens at start so a saved file can be picked before anything is shown.
        mDrawerLayout.openDrawer(mDrawerList);
		
        rl_history_rootview = (RelativeLayout)findViewById(R.id.rl_history_rootView);
        
    	iv_minispec_fold.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Folding slides the control 620 px right in 270 ms. The view is hidden only when
				// the slide-out ends, so the slide stays visible. mMainViewType 1 hides the mini
				// spectrum; any other value hides the map.
				if(!isMinispectrumFolded)
				{
					isMinispectrumFolded = true;
					rl_map_minispec_control.animate().translationX(0).translationXBy(620).setDuration(270);
					Animation slideOut = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_right);
					slideOut.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							
							iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);

							if(mMainViewType==1)
							{
								rl_map_minispec_specview.setVisibility(View.GONE);
							}else
							{
								rl_map_mapview.setVisibility(View.GONE);
							}
						}
					});
					
					if (mMainViewType==1) {
						rl_map_minispec_specview.startAnimation(slideOut);
					}else
						rl_map_mapview.startAnimation(slideOut);
					
				}else
				{
					iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold);
					isMinispectrumFolded = false;
					// Unfolding moves the control back by the same 620 px, in 230 ms.
					rl_map_minispec_control.animate().translationX(0).translationXBy(-620).setDuration(230);
					
					// The view is made visible before the slide-in starts, because a GONE view
					// does not show its animation.
					if (mMainViewType==1) {
						rl_map_minispec_specview.setVisibility(View.VISIBLE);
						Animation slideIn = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_left);
						rl_map_minispec_specview.startAnimation(slideIn);
					}else {
						rl_map_mapview.setVisibility(View.VISIBLE);
						Animation slideIn = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_left);
						rl_map_mapview.startAnimation(slideIn);
					}
				}
			}
		});
    	
    	iv_minispec_full.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//change mainview
				changeMainView();
				// The graph is redrawn after the main view changes.
				RefreshSpectrumGraph();
			}
		});
	    
		fab_menu = (FloatingActionsMenu) findViewById(R.id.his_multiple_actions);
		final FloatingActionButton fab1_zoomin = (FloatingActionButton) findViewById(R.id.his_fab1_zoomin);
		final FloatingActionButton fab2_zoomout = (FloatingActionButton) findViewById(R.id.his_fab2_zoomout);
		final FloatingActionButton fab3_sc = (FloatingActionButton) findViewById(R.id.his_fab3_sc);
		final FloatingActionButton fab4_maptype = (FloatingActionButton) findViewById(R.id.his_fab4_maptype);
		final FloatingActionButton fab5_report = (FloatingActionButton) findViewById(R.id.his_fab5_report);
		fab6_filter = (FloatingActionButton) findViewById(R.id.his_fab6_filter);
		fab7_cellsite = (FloatingActionButton) findViewById(R.id.his_fab7_cellsite);
		fab8_colorcode = (FloatingActionButton) findViewById(R.id.his_fab8_colorcode);
		fab8_colorcode.setVisibility(View.GONE);
		final FloatingActionButton fab9_spectrumnet = (FloatingActionButton) findViewById(R.id.his_fab9_spectrumnet);

		fab1_zoomin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mMap.animateCamera(1); // zoom in
				int zoomlevel = (int)mMap.getZoomLevel();
				Log.d(TAG, "Current Zoom Level = " + zoomlevel);
				mMap.setZoomLevel(zoomlevel);

				// After zooming in, levels below 3 disable zoom-out and levels of 21 or more
				// disable zoom-in. Levels in between enable both.
				if (zoomlevel < 3) {
					fab2_zoomout.setEnabled(false);
				} else if (zoomlevel >= 21) {
					fab1_zoomin.setEnabled(false);
				} else {
					fab1_zoomin.setEnabled(true);
					fab2_zoomout.setEnabled(true);
				}
			}
		});
		fab2_zoomout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mMap.animateCamera(2); // zoom out
				int zoomlevel = (int)mMap.getZoomLevel();
				Log.d(TAG, "Current Zoom Level = " + zoomlevel);
				mMap.setZoomLevel(zoomlevel);
				
				// After zooming out, levels of 3 or less disable zoom-out and levels above 21
				// disable zoom-in. Levels in between enable both.
				if (zoomlevel <= 3) {
					fab2_zoomout.setEnabled(false);
				} else if (zoomlevel > 21) {
					fab1_zoomin.setEnabled(false);
				} else {
					fab1_zoomin.setEnabled(true);
					fab2_zoomout.setEnabled(true);
				}
			}
		});

		fab3_sc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The capture is taken when the fade ends. The menu is collapsed when the fade
				// starts, so it is out of the screenshot, and it is expanded again only after the
				// snapshot.
				AlphaAnimation ba = new AlphaAnimation(1.0f, 0.4f);
				ba.setDuration(150);
				ba.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						fab_menu.collapse();
						mSound.PlaySound(0, 4);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						Bitmap bm = EagleeyeImage.captureScreen(rl_history_rootview);
						
						mMap.snapshot_history(bm, null, mMainViewType, isMinispectrumFolded, false);
						fab_menu.expand();
					}
				});
				rl_history_rootview.startAnimation(ba);
			}
		});

		fab4_maptype.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// isMaptypeOn true means satellite (2) and false means normal (1). The icon and
				// colors follow the same flag.
				if (isMaptypeOn == false) {
					isMaptypeOn = true;
					fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_down);
					fab4_maptype.setColorNormalResId(R.color.white_menu);
					fab4_maptype.setColorPressedResId(R.color.white_menu_pressed);
					mMap.setMapType(2); // satellite
				} else {
					isMaptypeOn = false;
					fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_up);
					fab4_maptype.setColorNormalResId(R.color.white);
					fab4_maptype.setColorPressedResId(R.color.white_pressed);
					mMap.setMapType(1); // normal
				}
			}
		});
		
		// The satellite toggle is shown only for the Google map (type 0).
		if (mMapType == 0) {
			fab4_maptype.setVisibility(View.VISIBLE);
		}else
			fab4_maptype.setVisibility(View.GONE);
			

		fab5_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				fab_menu.collapse();
				float zoomlevel = mMap.getZoomLevel();
				Log.d(TAG, "rpt zoom = " + zoomlevel + "/ " + mFirstCoordinate);
				
				// Same 1.0 to 0.4 fade over 150 ms as the screenshot button. The camera moves to
				// the first coordinate at zoom 14 only when the fade ends.
				AlphaAnimation ba = new AlphaAnimation(1.0f, 0.4f);
				ba.setDuration(150);
				ba.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// With no first coordinate recorded, the camera is left where it is.
						if (mFirstCoordinate != null) {
							mMap.animateCameraWithZoom(mFirstCoordinate, 14.0f);
							mMap.setZoomLevel(14);
						}
					}
				});
				rl_history_rootview.startAnimation(ba);				
				
				zoomlevel = mMap.getZoomLevel();
				Log.d(TAG, "rpt zoom = " + zoomlevel);
				
				try {
					// The listener runs on the main thread, so this one-second pause delays the
					// capture and report below. The screen does not redraw during it.
					Thread.sleep(1000);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
										
				Bitmap bm = EagleeyeImage.captureScreen(rl_history_rootview);
				mMap.snapshot_history(bm, null, mMainViewType, isMinispectrumFolded, false);
							
				// The report task starts after the snapshot call, so it follows the capture.
				new RunReport().execute();
			}
		});

		fab6_filter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Filtering does not apply in "Hunting" mode. mOperationMode must be non-null
				// here.
				if(mOperationMode.equals("Hunting"))
				{
					return;
				}
				
				// Toggles between all results and failed-only results for the selected file. The
				// icon shows the other state, the one the next tap switches to.
				if (isFilteredResult == false) {
					isFilteredResult = true;
					m_bFilterAllowed = true;
					fab6_filter.setIcon(R.drawable.btn_map_history_fileroff);
					refreshHistory_onlyFailed(m_strSelectedFilename);
				}else
				{					
					isFilteredResult = false;
					m_bFilterAllowed = false;
					fab6_filter.setIcon(R.drawable.btn_map_history_fileron);
					refreshHistory(m_strSelectedFilename);
				}
			}
		});

		fab7_cellsite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no cell sites loaded, only a toast is shown.
				if (mCellSiteArray.size() == 0)
				{
					Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.mapsactivity_toast_cellsite_notloaded, Toast.LENGTH_LONG).show();
					return;
				}
				
				// The handler gets 0 when eNB info is already loaded and 1 when it is not.
				if(m_beNBInfoLoaded)
				{
					mHandler_displayeNB.sendEmptyMessage(0);
				}else{
					mHandler_displayeNB.sendEmptyMessage(1);
				}
			}
		});

		fab8_colorcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayColorCodePopup();
			}
		});

		fab9_spectrumnet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				loadSpectrumNetConfig();
			}
		});

		Log.d(TAG, "sample code = poor = " + mPoor + " / excell = " + mExcellent);
		// Builds 11 sample colors for -100..0 in steps of 10. Index 0 is -100 and index 10 is 0,
		// and only the log uses them.
		int codenum = 11;
		String[] colorCode_str = new String[codenum];
		codenum=0;

		for(int xi=-100;xi<=0;xi+=10)
		{
			colorCode_str[codenum] = getColor_clearance(xi);
			Log.d(TAG, "sample code = " + colorCode_str[codenum] + " / " + xi);
			codenum++;
		}
		
		///////////////////////////////////////////////////////////////////////////////////////////////////
		//markers, peaks
		///////////////////////////////////////////////////////////////////////////////////////////////////
		rl_marker_m[0].setOnTouchListener(new OnSwipeTouchListener(this)
		{
			@Override
			public void onSwipeUp() {
				Log.d("onFling", "## onSwipeUp()");
				onmSwipeUp(0);
			}

			@Override
			public void onSwipeDown() {
				Log.d("onFling", "## onSwipeDown()");
				onmSwipeDown(0);
			}

			@Override
			public void onmSingleTapUp() {
				// Without a trace, taps do not enable the marker. Swipes are still handled.
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				OnmarkerEnable(0);	
			}
		});

		rl_marker_m[1].setOnTouchListener(new OnSwipeTouchListener(this)
		{
			public void onSwipeUp() {
				onmSwipeUp(1);
			}

			public void onSwipeDown() {
				onmSwipeDown(1);
			}

			@Override
			public void onmSingleTapUp() {
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				OnmarkerEnable(1);	
			}
		});

		rl_marker_m[2].setOnTouchListener(new OnSwipeTouchListener(this)
		{
			public void onSwipeUp() {
				onmSwipeUp(2);
			}

			public void onSwipeDown() {
				onmSwipeDown(2);
			}

			@Override
			public void onmSingleTapUp() {
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				OnmarkerEnable(2);	
			}
		});

		rl_marker_m[3].setOnTouchListener(new OnSwipeTouchListener(this)
		{
			public void onSwipeUp() {
				onmSwipeUp(3);
			}

			public void onSwipeDown() {
				onmSwipeDown(3);
			}

			@Override
			public void onmSingleTapUp() {
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				OnmarkerEnable(3);	
			}
		});

		rl_marker_m[4].setOnTouchListener(new OnSwipeTouchListener(this)
		{
			public void onSwipeUp() {
				onmSwipeUp(4);
			}

			public void onSwipeDown() {
				onmSwipeDown(4);
			}

			@Override
			public void onmSingleTapUp() {
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				OnmarkerEnable(4);	
			}
		});

		rl_marker_m[5].setOnTouchListener(new OnSwipeTouchListener(this)
		{
			public void onSwipeUp() {
				onmSwipeUp(5);
			}

			public void onSwipeDown() {
				onmSwipeDown(5);
			}

			@Override
			public void onmSingleTapUp() {
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				OnmarkerEnable(5);	
			}
		});

		// Marker list display
		rl_marker_title.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Child 2 of the bottom flipper is the marker list.
				btmFlipper.setDisplayedChild(2);
				mService.refreshChart(true);
			}	
		});

		//m mode
		rl_marker_tabm_title_p.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				markerTabFlipper.setDisplayedChild(1);
			}
		});

		//p mode
		rl_marker_tabp_title_m.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				markerTabFlipper.setDisplayedChild(0);
			}
		});

		rl_marker_tabm_start.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With no marker active, activeMarkerNo has nothing to point at, so start, center
				// and stop do nothing.
				if (activeMarkerCnt == 0 ) {
					return;
                }
				rl_marker_popup.setVisibility(View.GONE);

				disableMarkerReady();

				int mIndex = 0;
				double freq = 0;

				Log.d(TAG, "iv_marker_start  mSpan = " +Double.parseDouble(mSpan));
				Log.d(TAG, "iv_marker_start  mCenterFreq = " + Double.parseDouble(mCenterFreq));
				Log.d(TAG, "iv_marker_start  activeMarkerNo = " + isMarkerPosition[activeMarkerNo] );
				Log.d(TAG, "iv_marker_start  + activeMarkerNo = " + Double.parseDouble(mSpan) / 500 * isMarkerPosition[activeMarkerNo] );
				// The marker scale has 500 steps across the span, so one index equals span/500 Hz.
				// Start, center and stop below use indices 0, 250 and 500. Example: center 1 GHz
				// and span 100 MHz put index 250 at 1 GHz and index 500 at 1.05 GHz.
				freq = Double.parseDouble(mCenterFreq) - Double.parseDouble(mSpan) / 500 * isMarkerPosition[activeMarkerNo];
				Log.d(TAG, "iv_marker_start  freq = " + freq);
				
				mService.getActiveMarkerXvalue(activeMarkerNo);
				
				try{
					// isMarkerPosition changes only if the chart call does not throw, so both stay
					// at the same index.
					mService.setActiveMarkerXvalue(activeMarkerNo, mIndex);
					isMarkerPosition[activeMarkerNo] = mIndex;//change position
				}catch(Exception e)
				{
					
				}

				mService.updateChartwithMarker(mIndex);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}
		});
		
		rl_marker_tabm_stop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (activeMarkerCnt == 0 ) {
					return;
                }
				rl_marker_popup.setVisibility(View.GONE);
				disableMarkerReady();
				int mIndex = 0;
				double freq = 0;
				freq = Double.parseDouble(mCenterFreq) + Double.parseDouble(mSpan) / 500 * isMarkerPosition[activeMarkerNo];
				Log.d(TAG, "iv_marker_stop  freq = " + freq);
				
				mService.getActiveMarkerXvalue(activeMarkerNo);
				
				try{					
					// 500 is the right end of the marker scale.
					mIndex = 500;
					mService.setActiveMarkerXvalue(activeMarkerNo, mIndex);	
					isMarkerPosition[activeMarkerNo] = mIndex;//change position
				}catch(Exception e)
				{
					
				}

				mService.updateChartwithMarker(mIndex);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		rl_marker_tabm_center.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (activeMarkerCnt == 0 ) {
					return;
                }
				rl_marker_popup.setVisibility(View.GONE);
				disableMarkerReady();
				int mIndex = 0;
				
				mService.getActiveMarkerXvalue(activeMarkerNo);
				
				try{
					// 250 is the middle of the 0..500 scale, which is the center frequency.
					mIndex = 250;
					mService.setActiveMarkerXvalue(activeMarkerNo, mIndex);					
					isMarkerPosition[activeMarkerNo] = mIndex;//change position
				}catch(Exception e)
				{
					
				}

				mService.updateChartwithMarker(mIndex);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});

		//left move click
		rl_specctr_marker_tabp_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setMarkerMove(0);
			}	
		});
		
		rl_specctr_marker_tabp_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setMarkerMove(1);
			}	
		});

		//long click move
		//left
		rl_specctr_marker_tabp_left.setOnLongClickListener(new OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) {
				if (activeMarkerCnt == 0 ) {
					return false;
                }
				// A long-press move turns off always-peak for the active marker before the timer
				// starts stepping it.
				if(isMarkerAlwaysPeak[activeMarkerNo])
				{
					isMarkerAlwaysPeak[activeMarkerNo] =false;
				}
				
				// keep moving while the button stays pressed
				Timer t = new Timer();
				TimerTask tt = new TimerTask() {

					@Override
					public void run() {

						if(rl_specctr_marker_tabp_left.isPressed())
						{
							setMarkerMove_longtouch(0);
				        }else
				        {
				        	Log.d(TAG, "unpressed!!! 00");
				        	t.cancel();
							mHandler.obtainMessage(1).sendToTarget();
				        }
					}
				};

				// The task runs every 30 ms after a 30 ms delay, on the Timer's own thread rather
				// than the UI thread. It keeps stepping the marker while the button is held. On
				// release it stops the timer and posts what=1 to mHandler, so the follow-up runs
				// on the handler's thread.
				t.schedule(tt, 30, 30);	
				// Refreshes the info text and chart once at the start of the long press. Later
				// steps come from the timer task.
				updateMarkerInfoTxt();
				mService.refreshChart(true);
				return true;
			}
		});

		//right
		rl_specctr_marker_tabp_right.setOnLongClickListener(new OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) {
				if (activeMarkerCnt == 0 ) {
					return false;
                }
				// Same rule as the left button: holding turns off always-peak for the active
				// marker.
				if(isMarkerAlwaysPeak[activeMarkerNo])
				{
					isMarkerAlwaysPeak[activeMarkerNo] =false;
				}
				// keep moving while the button stays pressed
				Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {						
						if(rl_specctr_marker_tabp_right.isPressed())
						{
							setMarkerMove_longtouch(1);
							
				        }else
				        {
				        	Log.d(TAG, "unpressed!!! 11");
				        	t.cancel();
							mHandler.obtainMessage(1).sendToTarget();
				        }
					}
				};
				// Same 30 ms repeat as the left button, stopped on release.
				t.schedule(tt, 30, 30);	
				updateMarkerInfoTxt();
				mService.refreshChart(true);
				return true;
			}
		});
		
		rl_specctr_marker_tabp_peak.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(m_bTraceEnabled==false)
				{
					Log.d(TAG, "no trace handling!!");
					return;
				}
				// A peak search needs an active marker. With none, the tap is ignored.
				if (activeMarkerCnt == 0 ) {
					return;
                }
				int flipperna = btmFlipper.getDisplayedChild();
				Log.d(TAG, "flipper num = " + flipperna);
				btmFlipper.setDisplayedChild(2);
				
				if(activeMarkerCnt == 0)
				{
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
					
					// In mode 2 the new marker starts in always-peak mode with the continuous
					// search. Other modes run one peak search.
					if(mMeasureMode==2)
					{
						isMarkerAlwaysPeak[0] = true;
						mService.setMarkerAlwaysP( activeMarkerNo, true);

						peakSearch(5); //continuous peak
					}
					else
					{
						peakSearch(0); //peak search
					}

					setPeakActivedTrace(0);
				}else
				{
					setPeakActivedTrace(activeMarkerNo);

					// A marker in always-peak mode gets the continuous search (5); otherwise a
					// single peak search (0) is run.
					if(isMarkerAlwaysPeak[activeMarkerNo])
					{
						peakSearch(5); //continuous peak
					}else
						peakSearch(0); //peak search;
				}	
				
				//chage marker position
				mService.setActiveMarkerXvalue(activeMarkerNo,m_PeakPosition);	
				isMarkerPosition[activeMarkerNo] = m_PeakPosition;//change position

				//change marker position at activetraceNum
				mService.updateChartwithMarker(m_PeakPosition);
				
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		////////////////////////////////////////
		iv_peak_exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btmFlipper.setDisplayedChild(0);
			}	
		});
		
		rl_peak_ActiveM.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btmFlipper.setDisplayedChild(0);
			}	
		});

		rl_peak_ps.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "peak peak search");
				peakSearch(0); //peak search
				mService.updateChartwithMarker(m_PeakPosition);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		rl_peak_np.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "peak next peak");
				peakSearch(1); //next peak
				mService.updateChartwithMarker(m_PeakPosition);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		rl_peak_npr.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "peak next peak right");
				peakSearch(2); //next peak right
				mService.updateChartwithMarker(m_PeakPosition);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		rl_peak_npl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "peak next peak left");
				peakSearch(3); //next peak left
				mService.updateChartwithMarker(m_PeakPosition);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		rl_peak_ms.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "peak min peak");
				peakSearch(4); //minimum search
				mService.updateChartwithMarker(m_PeakPosition);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		rl_spectrumhold.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}	
		});

		//marker info click
		rl_specCtl_info_marker[0].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				Log.d(TAG, "marker info 0 clicked");
				markerTableClick(0);
			}	
		});
		rl_specCtl_info_marker[1].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				markerTableClick(1);
			}	
		});
		rl_specCtl_info_marker[2].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				markerTableClick(2);
			}	
		});
		rl_specCtl_info_marker[3].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				markerTableClick(3);
			}	
		});
		rl_specCtl_info_marker[4].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				markerTableClick(4);
			}	
		});
		rl_specCtl_info_marker[5].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				markerTableClick(5);
			}	
		});
		
		/////////////////////////////////////////
		//keypad - marker input.
		iv_keypad[0].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(0);
			}	
		});
		iv_keypad[1].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(1);
			}	
		});
		iv_keypad[2].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(2);
			}	
		});
		iv_keypad[3].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(3);
			}	
		});
		iv_keypad[4].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(4);
			}	
		});
		iv_keypad[5].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(5);
			}	
		});
		iv_keypad[6].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(6);
			}	
		});
		iv_keypad[7].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(7);
			}	
		});
		iv_keypad[8].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(8);
			}	
		});
		iv_keypad[9].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(9);
			}	
		});
		iv_keypad_minus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				// Keypad codes 0..9 are digits, 10 is the dot and 11 is the minus sign.
				addvalue(11);
			}	
		});
		iv_keypad_dot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				addvalue(10);
			}	
		});
		iv_keypad_del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				delvalue();
			}	
		});
		
		iv_keypad_enter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// An empty entry is refused before parsing, so BigDecimal never sees "".
				if(tv_keypad_value.getText().toString().equals("") || tv_keypad_value.getText().toString().length() ==0)
				{
					Toast.makeText(HistoryActivity_SpectrumClearance.this, getString(R.string.specCtrl_toast_err_invalid), Toast.LENGTH_LONG).show();
					return;
				}
				String strvalue = tv_keypad_value.getText().toString();
				BigDecimal bvalue=null;
				double dvalue = 0;
				
				// BigDecimal accepts only a plain decimal or exponent form. A lone "-", a lone "."
				// or a second dot throws here and ends the handler with a toast.
				try {
					bvalue = new BigDecimal(strvalue);
					dvalue = bvalue.doubleValue();
				}catch (Exception e) {
					Log.d(TAG, e.toString());
					Toast.makeText(HistoryActivity_SpectrumClearance.this, getString(R.string.specCtrl_toast_err_invalid) + strvalue, Toast.LENGTH_LONG).show();
					return;
				}
		
				Log.d(TAG, "bvalue = " + bvalue);
				Log.d(TAG, "dvalue = " + dvalue);
				
				// Multipliers from GHz, MHz and kHz to Hz.
				BigDecimal bCon = new BigDecimal("1000000000");
				BigDecimal bCon2 = new BigDecimal("1000000");
				BigDecimal bCon3 = new BigDecimal("1000");
				
				int mIndex = 0;
				// 18 = marker frequency input
				if(keypayType == 18)
				{
					String strUnit = tv_keypad_unit.getText().toString();
					Log.d(TAG, "unit = " + strUnit);
					// Scales the entry to Hz by the unit shown on the keypad. Any other unit text
					// leaves the number unscaled, so it is taken as Hz.
					switch (strUnit) {
					case "GHz":
						bvalue = bvalue.multiply(bCon);
						break;
					case "MHz":
						bvalue = bvalue.multiply(bCon2);
						break;
					case "kHz":
						bvalue = bvalue.multiply(bCon3);
						break;
					default:
						break;
					}
					
					Log.d(TAG, "convert > bvalue = " + bvalue);
					Log.d(TAG, "convert > bvalue.doubleValue = " + bvalue.doubleValue());
					
					// The valid range is center ± span/2. Both mCenterFreq and mSpan must parse as
					// numbers, and they are in Hz, the same unit as the scaled input. Example:
					// center 1 GHz and span 100 MHz give 950,000,000 to 1,050,000,000.
					double mStartFreq = Double.parseDouble(mCenterFreq) - (Double.parseDouble(mSpan) / 2);
					double mStopFreq = Double.parseDouble(mCenterFreq) + (Double.parseDouble(mSpan) / 2);
					
					Log.d(TAG, "convert > mStartFreq = "+mStartFreq+" / mStopFreq = "+mStopFreq+" / "+mSpan);
					// Out-of-range input clears the entry and leaves the marker where it was.
					if (bvalue.doubleValue()<mStartFreq||bvalue.doubleValue()>mStopFreq) 
					{
						Log.d(TAG, bvalue.doubleValue() + " is invalid value.");
						Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
						tv_keypad_value.setText("");
						return;
					}
					
					// Converts the entered frequency to a chart index on the 0..500 scale, counted
					// from the start frequency. Example: center 1,000,000,000 Hz and span
					// 100,000,000 Hz give start 950,000,000 and a step of 200,000 Hz per index, so
					// 960 MHz gives lcha 10,000,000 and mIndex 50. The cast to long drops any
					// fraction of a Hz, and the int cast rounds the index toward zero.
					long lcha = bvalue.longValue()- (long)mStartFreq;
					Log.d(TAG, "convert > lcha = "+lcha);
					mIndex = (int)(lcha/ (Double.parseDouble(mSpan) / 500)) ;

					Log.d(TAG, "convert > mIndex = "+mIndex);
					Log.d(TAG, "convert > activeMarkerNo = "+activeMarkerNo);
					// The chart is updated first, then the local copy of the marker position.
					// isMarkerPosition mirrors what the chart holds for each marker.
					mService.setActiveMarkerXvalue(activeMarkerNo, mIndex);
					isMarkerPosition[activeMarkerNo] = mIndex;//change position
				}

				setMarkerMove(mIndex);
				mService.updateChartwithMarker(m_PeakPosition);
				updateMarkerInfoTxt();
				mService.refreshChart(true);
			}	
		});
		
		rl_keypad_title.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				btmFlipper.setDisplayedChild(0);
			}	
		});
		
		et_color_poor.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d(TAG, "onKeyDown >> " + keyCode);
				double dvalue = 0;
				
				// 66 = enter key
				if (keyCode == 66) {
					InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
					
					int length = et_color_poor.getText().length();
					Log.d(TAG, " default poor = " + mCustom_Poor);
					mCustom_Poor = et_color_poor.getText().toString();
					if (length == 0) {
						mCustom_Poor = et_color_poor.getHint().toString();
					}

					Log.d(TAG, "custom color poor = " + mCustom_Poor);

					// Reads an empty field as its hint. Poor must be at least -200 and strictly
					// below excellent, otherwise a toast is shown and the color code is not
					// updated.
					if (mCustom_Poor.contains("-")) {
						try {
							dvalue = Double.parseDouble(mCustom_Poor);
						} catch (NumberFormatException e) {
							e.getMessage();
							Log.d(TAG, "updateColorCode err = " + e.toString());
							Toast.makeText(HistoryActivity_SpectrumClearance.this,
									R.string.map_main_dlg_invalid_color_code,
									Toast.LENGTH_SHORT).show();							
							return false;
						}
					}

					dvalue = Double.parseDouble(mCustom_Poor);
					if( dvalue < -200)
					{
						Toast.makeText(HistoryActivity_SpectrumClearance.this,
								R.string.map_main_dlg_invalid_color_code_range,
								Toast.LENGTH_LONG).show();
						// A value below -200 is replaced by the minimum string resource.
						et_color_poor.setText(R.string.map_main_colorcode_min);
						return false;
					}
					
					//excellent
					length = et_color_excellent.getText().length();
					mCustom_Excellent = et_color_excellent.getText().toString();
					if (length == 0) {
						mCustom_Excellent = et_color_excellent.getHint().toString();
					}
					
					if(dvalue >= Double.parseDouble(mCustom_Excellent) )
					{
						Toast.makeText(HistoryActivity_SpectrumClearance.this,
								R.string.map_main_dlg_invalid_value_color_code,
								Toast.LENGTH_LONG).show();
						return false;
					}
					updateColorCode();
				}else
					Log.d(TAG, "textValue = >> " + et_color_poor.getText().toString());
					
				// Returning false lets the EditText handle the key as well.
				return false;
			}
		});
				
		et_color_poor.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "et_poor hasFocus >> " + hasFocus);
				if(!hasFocus)
				{
					InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
				}
			}
		});

		et_color_excellent.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d(TAG, "onKeyDown >> " + keyCode);
				double dvalue = 0;
				
				// 66 = enter key
				if (keyCode == 66) {				
					InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(et_color_excellent.getWindowToken(), 0);
					
					int length = et_color_excellent.getText().length();
					Log.d(TAG, " default excellent = " + mCustom_Excellent + " / "+length);
					mCustom_Excellent = et_color_excellent.getText().toString();
					if (length == 0) {
						mCustom_Excellent = et_color_excellent.getHint().toString();
					}

					Log.d(TAG, "custom color excellent = " + mCustom_Excellent);
					
					// Excellent must be at most 100 and strictly above poor. An empty field counts
					// as its hint.
					if (mCustom_Excellent.contains("-")) {
						try {
							dvalue = Double.parseDouble(mCustom_Excellent);
						} catch (NumberFormatException e) {
							e.getMessage();
							Log.d(TAG, "updateColorCode err = " + e.toString());
							Toast.makeText(HistoryActivity_SpectrumClearance.this,
									R.string.map_main_dlg_invalid_color_code,
									Toast.LENGTH_SHORT).show();
							return false;
						}
					}					
					

					dvalue = Double.parseDouble(mCustom_Excellent);
					if(dvalue > 100)
					{
						Toast.makeText(HistoryActivity_SpectrumClearance.this,
								R.string.map_main_dlg_invalid_color_code_range,
								Toast.LENGTH_LONG).show();
						// A value above 100 is replaced by the maximum string resource.
						et_color_excellent.setText(R.string.map_main_colorcode_max);
						return false;
					}
					
					//poor
					length = et_color_poor.getText().length();
					mCustom_Poor = et_color_poor.getText().toString();
					if (length == 0) {
						mCustom_Poor = et_color_poor.getHint().toString();
					}
					
					if(dvalue <= Double.parseDouble(mCustom_Poor) )
					{
						Toast.makeText(HistoryActivity_SpectrumClearance.this,
								R.string.map_main_dlg_invalid_value_color_code,
								Toast.LENGTH_LONG).show();
						return false;
					}
					
					updateColorCode();
				}else
					Log.d(TAG, "textValue = >> " + et_color_excellent.getText().toString());
					
				return false;
			}
		});
		
		et_color_excellent.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "et_excellent hasFocus >> " + hasFocus);
				if(!hasFocus)
				{
					InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
				}
			}
		});
		// Runs last, after every view and listener above is set up.
		changeMainView();
	}
}
