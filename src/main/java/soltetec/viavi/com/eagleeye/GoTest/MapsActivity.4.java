package soltetec.viavi.com.eagleeye.GoTest;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import soltetec.viavi.com.eagleeye.GoTest.Algorithm.InterferenceFinding;
import soltetec.viavi.com.eagleeye.GoTest.Spectrogram.SpectroSurfaceMini;
import soltetec.viavi.com.eagleeye.History.HistoryActivity_SpectrumClearance;
import soltetec.viavi.com.eagleeye.MapDownloader.OsmDownloaderActivity;
import soltetec.viavi.com.eagleeye.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.Maps.OsmMapView;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Setting.SettingsActivity;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.ScreenCapture;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.report.CreateReportActivity;
import org.osmdroid.config.Configuration;

/**
 * Main measurement screen. It hosts a Google or OSM map, the mini spectrum and spectrogram views,
 * and the recording controls.
 */
public class MapsActivity extends FragmentActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

	SpectroSurfaceMini          SpectroMiniSurfaceView;
	SoundEffect                 mSound;

    private RelativeLayout rl_map_rootview;
	private TextView tv_debugmode;
	private RelativeLayout rl_map_mapview;
	private RelativeLayout rl_map_control_mainmenu;

	private ImageView 		iv_control_start, iv_control_stop, iv_control_save, iv_control_report;
	private ImageView 		iv_control_history, iv_control_setting, iv_control_rewind, iv_control_load, 	iv_control_moreback;
	private ImageView 		iv_minispec_fold, iv_minispec_full;
	private ImageView 		iv_minispec_setting, iv_minispectro_full;
	private RelativeLayout 	rl_map_minispec_tagssync, rl_map_minispec_battery;
	private RelativeLayout 	rl_spec, rl_main_rssichart, rl_main_rssicontrol, rl_chp_bar_parent,rl_chp_bar;
	private RelativeLayout 	rl_map_minispec_specview;
	RelativeLayout 			rl_fullspec_info_marker, rl_spectrum_ihmode;
	private TextView       	tv_bottomInfo_ssbfrequency, tv_bottomInfo_ssbfrequency_v;
	private TextView       	tv_bottomInfo_gscn, tv_bottomInfo_gscn_v;
	ImageView iv_screenlock;
	ImageView iv_gatedsweep;
	private ImageView iv_mapview_sc_notibox;

	private RelativeLayout rl_notibox;


	private RelativeLayout 		rl_map_minispec_spectrogram, rl_map_minispec_spectro_full, rl_map_minispec_spectro_border;
	private RelativeLayout 		rl_map_minispec_colorbar, rl_map_minispec_control, rl_colorcode, rl_spectrumnet_colorcode;
	RelativeLayout 				rl_susarea, rl_susarea_small, rl_susarea_title, rl_susarea_detail,rl_susarea_title_small;
	private TextView       		tv_bottomInfo_gps1, tv_bottomInfo_gps2;
	private TextView       		tv_bottomInfo_freq, tv_bottomInfo_freq_v;
	private TextView       		tv_bottomInfo_span, tv_bottomInfo_span_v;
	private TextView       		tv_bottomInfo_rbw, tv_bottomInfo_rbw_v;
	private TextView       		tv_bottomInfo_vbw, tv_bottomInfo_vbw_v;
	private TextView       		tv_bottomInfo_preamp, tv_bottomInfo_preamp_v;
	private TextView       		tv_bottomInfo_atten, tv_bottomInfo_atten_v;
	private ImageView      		iv_bottomInfo_gps, iv_bottomInfo_freq;
	private ColorBar       		cb;
	private HorizontalScrollView mScrollView;
	private TextView            tv_ColorTableStart;

	final Context     		mContext = this;
	private LatLng    		des_latlng = null;
	private LatLng    		des_latlng_longtouch = null;

	private String devicename;
	private String mConType;

	ImageView iv_navi;
	RelativeLayout rl_mapcontrol;

	FloatingActionsMenu  fab_menu;
	FloatingActionButton fab4_cellsite;
	FloatingActionButton fab7_maptype;
	FloatingActionButton fab8_offlinemap;
	FloatingActionButton fab9_screenlock;

	private LinearLayout ll_map_rssi_divider;
	private LinearLayout ll_map_spectro_divider;

	private EditText et_color_poor, et_color_excellent;

	private EditText et_spectrumnet_color_poor, et_spectrumnet_color_excellent;

	/**
	 * Values for mGPSLocationSource: the Google location API or the platform LocationManager.
	 */
	public static int LOC_SOURCE_GOOGLEAPI = 1;
	public static int LOC_SOURCE_LOCMNG    = 2;

	private ArrayAdapter<String> fileAdapter;
	private List<String>         fileList;
	private ArrayAdapter<String> folderAdapter;
	private String               currentDirectory;


	private ScreenCapture 	screenCapture ;

	private String         m_strLanguage;

	private 		Handler   screenHandler;
	UsbManager mUsbManager;
	/**
	 * Static, so every instance of this activity shares one permission intent.
	 */
	private static 	PendingIntent mPermissionIntent;


	// 干擾源座標值
	private LatLng source_point;

	/**
	 * Spectrogram pixel colours, pre-filled with 50100 black entries in onCreate.
	 */
	private ArrayList<Integer> spectroDataList;

	// 干擾排除演算法參數
	private int alg_interval;
	private int alg_gridCount;
	private int alg_grid_extensionRatio;
	private int alg_powerLimit;
	private int alg_COMweight;
	private int alg_gridCount_res;

	/**
	 * Colour lookup table with 300 entries.
	 */
	private int[] mColorTable;

	private ViewFlipper         mapviewFlipper;
	private IMap                mMap;           // Google map or OSM map view

	Typeface robo_light;
	Typeface robo_medium;
	Typeface robo_bold;
	Typeface robo_reqular;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d("MapsActivity", "####### onCreate! ");
		setContentView(R.layout.activity_main);

		// 初始化Typefave類別
		robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		robo_reqular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");


		// Turn off the screen timeout
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//============= initialize ================================================
		Intent intent = getIntent();
		// Outside debug mode the launching intent must carry extras. mConType and mTargetType are
		// later compared with equals(), so either one being null throws during onCreate.
		if (!isDebugMode) {
			mAddr = intent.getExtras().getString("ipaddr");
			devicename = intent.getExtras().getString("devicename");
			mConType = intent.getExtras().getString("ConType");
			mTargetType = intent.getExtras().getString("TargetType");
			mGSSLicense = intent.getExtras().getString("GSSlicense");
			Log.d("MapsActivity", "setInitData m_bGSSLicense = " + mGSSLicense);

			mTAGSLicense = intent.getExtras().getString("TAGSlicense");
			Log.d("MapsActivity", "mTAGSLicense = " + mTAGSLicense);

			mRANTAGSMode = intent.getExtras().getString("RANTAGSEnable");

			// A missing RANTAGSEnable extra leaves m_bRANTAGSEnable at its current value. Only the
			// exact string "true" turns it on; any other string turns it off.
			if(mRANTAGSMode!=null)
			{

				if(mRANTAGSMode.equals("true")==true)
				{
					m_bRANTAGSEnable = true;
				}
				else
				{
					m_bRANTAGSEnable = false;
				}

				Log.d("MapsActivity", "onCreate ran tags = " + mRANTAGSMode);
			}

		} else {
			// Debug mode uses fixed connection values and reads no license or RAN TAGS extras, so
			// those fields keep their defaults.
			mAddr = "10.82.26.109";
			devicename = "CA5000";
			mConType = "wifi";
			mTargetType = "CA5G";
		}

		tv_zoomlevel = (TextView) findViewById(R.id.tv_zoomlevel);
		tv_debugmode = (TextView) findViewById(R.id.tv_debugmode);
		// The zoom level and debug labels are visible only in debug mode.
		if (isDebugMode) {
			tv_zoomlevel.setVisibility(View.VISIBLE);
			tv_debugmode.setVisibility(View.VISIBLE);
		} else {
			tv_zoomlevel.setVisibility(View.GONE);
			tv_debugmode.setVisibility(View.GONE);
		}


		// 取手機的Country (中/英)
		Locale systemLocale;
		String strCountry;
		systemLocale = getApplicationContext().getResources()
				.getConfiguration().locale;
		systemLocale.getDisplayCountry();
		strCountry = systemLocale.getCountry();
		m_strLanguage = systemLocale.getLanguage();
		Log.d("MapsActivity", " language >>  " + m_strLanguage + " / country >> " + strCountry);

		Log.d("MapsActivity", "[is_demomode]  = " + is_demomode);

		Log.d("MapsActivity", "getExtras ipaddr, mAddr =   " + mAddr);
		Log.d("MapsActivity", "getExtras devicename =   " + devicename);
		Log.d("MapsActivity", "getExtras mAlarmOnOff_map =   " + mAlarmOnOff_map);

		// Chinese locale uses the LocationManager, other locales the Google API
		if (m_strLanguage.equals("zh")) {
			mGPSLocationSource = LOC_SOURCE_LOCMNG;
		} else {
			mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
		}

		mTargetType.equals("CA5G");

		// Hardware volume keys adjust the system stream, the same stream fab6 shows the panel for.
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);



		// 初始各Button
		zoomCnt = 0; // map zoom in / out count
		rl_map_rootview = (RelativeLayout) findViewById(R.id.rl_map_rootView);


		tv_map_measuremode = (TextView) findViewById(R.id.tv_map_measuremode);
		tv_map_measuremode.setTypeface(robo_bold);
		iv_control_start = (ImageView) findViewById(R.id.iv_map_control_start);

		iv_control_stop = (ImageView) findViewById(R.id.iv_map_control_stop);
		iv_control_save = (ImageView) findViewById(R.id.iv_map_control_save);
		iv_control_report = (ImageView) findViewById(R.id.iv_map_control_report);
		iv_control_history = (ImageView) findViewById(R.id.iv_map_control_history);
		iv_control_setting = (ImageView) findViewById(R.id.iv_map_control_setting);
		iv_control_rewind = (ImageView) findViewById(R.id.iv_map_control_rewind);


		iv_control_load = (ImageView) findViewById(R.id.iv_map_control_load);
		iv_control_moreback = (ImageView) findViewById(R.id.iv_map_control_moreback);
		rl_map_control_mainmenu = (RelativeLayout) findViewById(R.id.rl_map_control_mainmenu);

		iv_minispec_fold = (ImageView) findViewById(R.id.iv_map_minispec_fold);
		iv_minispec_full = (ImageView) findViewById(R.id.iv_map_minispec_fullscreen);
		iv_minispec_setting = (ImageView) findViewById(R.id.iv_map_minispec_speccontrol);
		iv_minispectro_full = (ImageView) findViewById(R.id.iv_map_minispectro_fullscreen_spectrogram);

		rl_map_minispec_tagssync = (RelativeLayout) findViewById(R.id.rl_map_tagssync_status);
		rl_map_minispec_battery = (RelativeLayout) findViewById(R.id.rl_map_battery_status);


		rl_map_mapview = (RelativeLayout) findViewById(R.id.rl_map_fragment);

		// d.) Mini Spec VIEW
		rl_map_minispec_specview = (RelativeLayout) findViewById(R.id.rl_map_minispec_specview);

		rl_map_minispec_spectro_full = (RelativeLayout) findViewById(R.id.rl_map_minispec_spectro_full);

		rl_map_minispec_spectro_border = (RelativeLayout) findViewById(R.id.rl_map_minispec_spectro_border);
		rl_map_minispec_spectrogram = (RelativeLayout) findViewById(R.id.rl_map_minispec_spectrogram);
		rl_map_minispec_colorbar = (RelativeLayout) findViewById(R.id.rl_spectro_colorbar);
		rl_map_minispec_control = (RelativeLayout) findViewById(R.id.rl_map_minispec_control);

		rl_spec = (RelativeLayout) findViewById(R.id.rl_spec);
		rl_main_rssichart = (RelativeLayout) findViewById(R.id.rl_main_rssichart);
		rl_main_rssicontrol = (RelativeLayout) findViewById(R.id.rl_main_rssicontrol);
		rl_chp_bar_parent = (RelativeLayout) findViewById(R.id.rl_chp_bar_parent);
		rl_chp_bar = (RelativeLayout) findViewById(R.id.rl_chp_bar);

		// e.) fullspec markerinfo
		rl_fullspec_info_marker = (RelativeLayout) findViewById(R.id.rl_fullspec_markerinfo_m1);
		tv_fullspec_info_marker = (TextView) findViewById(R.id.tv_fullspec_m1);
		tv_fullspec_info_marker.setTypeface(robo_light);


		// f.) full SPEC BOTTOM VIEW
		iv_bottomInfo_gps = (ImageView) findViewById(R.id.iv_map_bottom_gps);
		tv_bottomInfo_gps1 = (TextView) findViewById(R.id.tv_map_bottom_gps);
		tv_bottomInfo_gps2 = (TextView) findViewById(R.id.tv_map_bottom_gps_v);

		iv_bottomInfo_freq = (ImageView) findViewById(R.id.iv_map_bottom_freq);
		tv_bottomInfo_freq = (TextView) findViewById(R.id.tv_map_bottom_freq);
		tv_bottomInfo_freq_v = (TextView) findViewById(R.id.tv_map_bottom_freq_v);

		tv_bottomInfo_span = (TextView) findViewById(R.id.tv_map_bottom_span);
		tv_bottomInfo_span_v = (TextView) findViewById(R.id.tv_map_bottom_span_v);

		tv_bottomInfo_rbw = (TextView) findViewById(R.id.tv_map_bottom_rbw);
		tv_bottomInfo_rbw_v = (TextView) findViewById(R.id.tv_map_bottom_rbw_v);

		tv_bottomInfo_vbw = (TextView) findViewById(R.id.tv_map_bottom_vbw);
		tv_bottomInfo_vbw_v = (TextView) findViewById(R.id.tv_map_bottom_vbw_v);

		tv_bottomInfo_preamp = (TextView) findViewById(R.id.tv_map_bottom_preamp);
		tv_bottomInfo_preamp_v = (TextView) findViewById(R.id.tv_map_bottom_preamp_v);

		tv_bottomInfo_atten = (TextView) findViewById(R.id.tv_map_bottom_atten);
		tv_bottomInfo_atten_v = (TextView) findViewById(R.id.tv_map_bottom_atten_v);

		tv_bottomInfo_ssbfrequency = (TextView) findViewById(R.id.tv_map_bottom_tags_ssbfrequency);
		tv_bottomInfo_ssbfrequency_v = (TextView) findViewById(R.id.tv_map_bottom_tags_ssbfrequency_v);

		tv_bottomInfo_gscn = (TextView) findViewById(R.id.tv_map_bottom_tags_gscn);
		tv_bottomInfo_gscn_v = (TextView) findViewById(R.id.tv_map_bottom_tags_gscn_v);

		tv_bottomInfo_span.setTypeface(robo_medium);
		tv_bottomInfo_span_v.setTypeface(robo_light);

		tv_bottomInfo_rbw.setTypeface(robo_medium);
		tv_bottomInfo_rbw_v.setTypeface(robo_light);

		tv_bottomInfo_vbw.setTypeface(robo_medium);
		tv_bottomInfo_vbw_v.setTypeface(robo_light);

		tv_bottomInfo_preamp.setTypeface(robo_medium);
		tv_bottomInfo_preamp_v.setTypeface(robo_light);

		tv_bottomInfo_atten.setTypeface(robo_medium);
		tv_bottomInfo_atten_v.setTypeface(robo_light);

		tv_bottomInfo_ssbfrequency.setTypeface(robo_medium);
		tv_bottomInfo_ssbfrequency_v.setTypeface(robo_light);

		tv_bottomInfo_gscn.setTypeface(robo_medium);
		tv_bottomInfo_gscn_v.setTypeface(robo_light);

		tv_bottomInfo_gps1.setTypeface(robo_medium);
		tv_bottomInfo_freq.setTypeface(robo_medium);
		tv_bottomInfo_gps2.setTypeface(robo_light);
		tv_bottomInfo_freq_v.setTypeface(robo_light);


		tv_bottomInfo_gps2.setText("");
		tv_bottomInfo_freq_v.setText("");


		mScrollView = (HorizontalScrollView) findViewById(R.id.hscroll_mapspecinfo);

		// 加上動畫效果讓tv_bottominfo scroll 3600格(pixel)
		final int duration = 200;
		// Posted so the scroll runs after the first layout, once the scroll view knows its content
		// width. 3600 px is beyond the content, so the view stops at its right edge after 200 ms.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				ObjectAnimator.ofInt(mScrollView, "scrollX", 3600).setDuration(duration).start();

			}
		});
		tv_maxdata = (TextView) findViewById(R.id.tv_maxdata);
		tv_maxdata.setTypeface(robo_bold);
		tv_maxdata.setText("");
		// Bounded queues holding 10 traces and 7 traces. The start button treats an empty
		// averaging queue as an uninitialised analyzer.
		q_TraceDataQ = new ArrayBlockingQueue<>(10);
		q_TraceDataQ_forAVG = new ArrayBlockingQueue<>(7);
		SpectroMiniSurfaceView = new SpectroSurfaceMini(this);
		rl_map_minispec_spectrogram.addView(SpectroMiniSurfaceView);
		SpectroMiniSurfaceView.setDrawingCacheEnabled(false);

		// Both branches fill 50100 black entries; they differ only in canvas size. The list
		// therefore has its full length before any spectrogram data arrives.
		if (!m_bSpectroFull) {
			SpectroMiniSurfaceView.setCanvasSize(false);
			spectroDataList = new ArrayList<Integer>(50100);

			for (int i = 0; i < 50100; i++) {
				spectroDataList.add(Color.BLACK);
			}
		} else {
			SpectroMiniSurfaceView.setCanvasSize(true);
			spectroDataList = new ArrayList<Integer>(50100);

			for (int i = 0; i < 50100; i++) {
				spectroDataList.add(Color.BLACK);
			}
		}


		cb = new ColorBar(this);
		cb = (ColorBar) findViewById(R.id.ColorBar);

		mColorTable = new int[300];


		m_strVersion = "1.6.4";
		Log.d("MapsActivity", "Apk version = " + m_strVersion);


		// Initialize AlarmSound
		mSound = new SoundEffect(mContext);
		// Defaults: the alarm sound is on, the operation mode is "0", and the ih mode is "0".
		// FWVer stays null until it is stored.
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		mAlarmOnOff_map = SP.getBoolean("alarmsound_map", true);
		mSound.setAlarmEnable(mAlarmOnOff_map);

		mCA5GVer = SP.getString("FWVer", null);
		mOperationMode = SP.getString("OperationMode", "0");
		Log.d("MapsActivity", "mCA5GVer = " + mCA5GVer);

		Log.d("MapsActivity", "operation mode = " + mOperationMode);


		mTAGSMode = SP.getString("ih_mode","0");

		Log.d("MapsActivity", "ih mode = " + mTAGSMode);

		// Only "0" is IA mode; any other stored value turns TAGS mode on.
		if(mTAGSMode.equals("0"))// IA
		{
			m_bTAGSMode = false;
			rl_map_minispec_tagssync.setVisibility(View.GONE);

		}
		else
		{
			m_bTAGSMode = true;
			rl_map_minispec_tagssync.setVisibility(View.VISIBLE);
			try {
				// Pauses the UI thread for 300 ms while onCreate runs. An interruption is ignored.
				Thread.sleep(300);

			} catch (Exception e) {
			}

		}


		screenCapture = new ScreenCapture(this);
		screenHandler = new Handler();

		//============= initialize End ================================================

		iv_control_start.setImageResource(R.drawable.map_main_control_start_flicker);
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
		iv_control_start.startAnimation(myFadeInAnimation);


		getScreenDimension();

		// tv_spectrum_ihmode, rl_spectrum_ihmode and tv_ColorTableStart are used below but are
		// never looked up in onCreate. They must already be non-null when first used, so keep
		// these two calls ahead of those uses.
		spectrumGraphInit();

		// Only "0" and "1" set the mode label and the SSB/GSCN fields. Any other ih_mode value
		// leaves them as the layout defines them, even though TAGS mode is on.
		if(mTAGSMode.equals("0"))
		{
			tv_spectrum_ihmode.setText("IA");
			tv_bottomInfo_ssbfrequency.setVisibility(View.GONE);
			tv_bottomInfo_ssbfrequency_v.setVisibility(View.GONE);
			tv_bottomInfo_gscn.setVisibility(View.GONE);
			tv_bottomInfo_gscn_v.setVisibility(View.GONE);
		}
		else if(mTAGSMode.equals("1"))
		{
			tv_spectrum_ihmode.setText("TAGS");
			tv_bottomInfo_ssbfrequency.setVisibility(View.VISIBLE);
			tv_bottomInfo_ssbfrequency_v.setVisibility(View.VISIBLE);
			tv_bottomInfo_gscn.setVisibility(View.VISIBLE);
			tv_bottomInfo_gscn_v.setVisibility(View.VISIBLE);
		}

		// Operation mode "1" hides the IA/TAGS badge.
		if(mOperationMode.equals("1"))
		{
			rl_spectrum_ihmode.setVisibility(View.GONE);
		}
		else
		{
			rl_spectrum_ihmode.setVisibility(View.VISIBLE);
		}


		iv_screenlock = (ImageView) findViewById(R.id.iv_screenlock);
		iv_gatedsweep = (ImageView) findViewById(R.id.iv_gatedsweep);

		iv_screenlock.setVisibility(View.INVISIBLE);
		iv_gatedsweep.setVisibility(View.GONE);




		tv_mapview_gtsweep_Icon = (TextView) findViewById(R.id.tv_mapview_gtsweep_Icon);
		tv_mapview_gtsweep_Icon.setTypeface(robo_reqular);
		tv_mapview_gtsweep_Icon.setVisibility(View.INVISIBLE);

		rl_colorcode = (RelativeLayout) findViewById(R.id.rl_colorcode);
		rl_notibox = (RelativeLayout) findViewById(R.id.rl_notibox);
		iv_mapview_sc_notibox= (ImageView) findViewById(R.id.iv_sc_notibox);

		iv_mapview_sc_notibox.setVisibility(View.VISIBLE);

		tv_mapview_sc_notibox= (TextView) findViewById(R.id.tv_noti_passfail);

		et_color_poor = (EditText) findViewById(R.id.et_color_poor);
		et_color_excellent = (EditText) findViewById(R.id.et_color_excellent);

		et_spectrumnet_color_poor = (EditText) findViewById(R.id.et_spectrumnet_color_poor);
		et_spectrumnet_color_excellent = (EditText) findViewById(R.id.et_spectrumnet_color_excellent);
		rl_susarea = (RelativeLayout) findViewById(R.id.rl_map_susarea);
		rl_susarea_small = (RelativeLayout) findViewById(R.id.rl_map_susarea_small);
		rl_susarea_title = (RelativeLayout) findViewById(R.id.rl_susarea_title);
		rl_susarea_title_small= (RelativeLayout) findViewById(R.id.rl_susarea_title_small);
		rl_susarea_detail = (RelativeLayout) findViewById(R.id.rl_susarea_detail);

		tv_susarea_title_addr = (TextView) findViewById(R.id.tv_susarea_title_addr);
		tv_susarea_title_addr_small = (TextView) findViewById(R.id.tv_susarea_title_addr_small);
		tv_susarea_detail_Faddr = (TextView) findViewById(R.id.tv_susarea_detail_Faddr);

		tv_susarea_detail_Taddr = (TextView) findViewById(R.id.tv_susarea_detail_Taddr);
		tv_susarea_detail_duration = (TextView) findViewById(R.id.tv_susarea_duration);

		tv_susarea_dlg_title = (TextView) findViewById(R.id.tv_sus_title);
		tv_susarea_dlg_from = (TextView) findViewById(R.id.tv_sus_from);
		tv_susarea_dlg_to = (TextView) findViewById(R.id.tv_sus_to);

		tv_susarea_dlg_title.setTypeface(robo_bold);
		tv_susarea_dlg_from.setTypeface(robo_reqular);
		tv_susarea_dlg_to.setTypeface(robo_reqular);

		tv_susarea_title_addr.setTypeface(robo_bold);
		tv_susarea_detail_Faddr.setTypeface(robo_reqular);
		tv_susarea_detail_Taddr.setTypeface(robo_bold);
		tv_susarea_detail_duration.setTypeface(robo_reqular);
		tv_susarea_title_addr_small.setTypeface(robo_bold);
		tv_susarea_title_addr_small.setTextColor(Color.parseColor("#00A9E0"));


		tv_susarea_title_addr.setSelected(true);
		tv_susarea_title_addr_small.setSelected(true);

		tv_susarea_detail_Faddr.setSelected(true);
		tv_susarea_detail_Taddr.setSelected(true);

		ll_map_rssi_divider = (LinearLayout) findViewById(R.id.ll_map_rssi_divider);
		ll_map_rssi_divider.setVisibility(View.GONE);
		ll_map_spectro_divider = (LinearLayout) findViewById(R.id.ll_spectro_divider);
		ll_map_spectro_divider.setVisibility(View.GONE);

		// 初始圖座標點之引用
		bd_mylocation = (BitmapDrawable) getResources().getDrawable(R.drawable.map_mylocation_new_64px);
		bd_map_direction_startcircle = (BitmapDrawable)getResources().getDrawable(R.drawable.map_direction_startcircle);
		bd_map_direction_arrivelocation= (BitmapDrawable)getResources().getDrawable(R.drawable.map_direction_arrivelocation);

		bm_mylocation = bd_mylocation.getBitmap();

		bm_map_direction_startcircle = bd_mylocation.getBitmap();
		bm_map_direction_arrivelocation = bd_mylocation.getBitmap();
		bd_map_cellsite = (BitmapDrawable) getResources().getDrawable(R.drawable.azimuth_cell_site_64);
		bm_cellsite = bd_map_cellsite.getBitmap();

		bd_map_eNBsector = (BitmapDrawable) getResources().getDrawable(R.drawable.azimuth_128); // 扇形圖Google Map
		bd_map_eNBsector_osm = (BitmapDrawable) getResources().getDrawable(R.drawable.azimuth_128_2x); // 扇形圖OpenStreet Map


		bm_eNB = bd_map_eNBsector.getBitmap();
		bm_eNB_new = bd_map_eNBsector_osm.getBitmap();

		// Spectrum Legend
		rl_spectrumnet_colorcode = (RelativeLayout) findViewById(R.id.rl_spectrumnet_colorcode);
		rl_spectrumnet_colorcode.setVisibility(View.GONE);

		mapviewFlipper = (ViewFlipper) findViewById(R.id.mapview_flipper);

		// Stored as a string preference and parsed here, so a non-numeric value throws.
		// Chinese-language devices default to 1 (OSM); all others default to 0 (Google).
		if (m_strLanguage.equals("zh")) {
			mMapType = Integer.parseInt(SP.getString("maptype", "1")); // 1: Osm map
		} else {
			mMapType = Integer.parseInt(SP.getString("maptype", "0"));
		}


		Log.d("MapsActivity", "onCreate maptype old = " + mMapType);
		Log.d("MapsActivity", "[is_demomode] mMapType  = " + mMapType);

		mMap = null;
		// Only 0 and 1 create a map. Any other value leaves mMap null, and the click listeners
		// below call mMap without a check.
		switch (mMapType) {

			case 0:  //google maps
				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemap_fragment);
				mMap = new GoogleMapView(mContext, mapFragment);
				mapviewFlipper.setDisplayedChild(0);
				break;
			case 1:  //osm
				// osmdroid sends this user agent with tile requests. It is set before
				// loadingOSMmaps() and the OsmMapView are created so that the first requests
				// already use it.
				Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");
				oMapVIew = (org.osmdroid.views.MapView) findViewById(R.id.osm_fragment);
				loadingOSMmaps();
				mMap = new OsmMapView(oMapVIew, mContext);
				mapviewFlipper.setDisplayedChild(1);
				break;
			default:
				break;
		}

		// Register for battery level events
		int          batStatus = ((BatteryManager) getSystemService(Context.BATTERY_SERVICE)).getIntProperty(
				BatteryManager.BATTERY_PROPERTY_CAPACITY);
		Log.d("MapsActivity", " >> Battery level = " + batStatus);
		IntentFilter batfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mBatInfoReceiver, batfilter);

		MapsInitializer.initialize(getApplicationContext());

		// The hints act as the fallback values when a colour field is left empty.
		et_color_poor.setHint(m_strColorPoor);
		et_color_excellent.setHint(m_strColorExcellent);

		et_spectrumnet_color_poor.setHint(m_strSpectrumNetColorPoor);
		et_spectrumnet_color_excellent.setHint(m_strSpectrumNetColorExcellent);

		//================= load file initial ==============
		fileList = new ArrayList<String>();
		fileAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, fileList);

		folderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		// Starting folder for the file explorer dialog.
		currentDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		//================= load file initial end ==============

		rl_mapcontrol = (RelativeLayout) findViewById(R.id.rl_mapcontrol);


		iv_navi = (ImageView) findViewById(R.id.iv_navi);

		iv_navi.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				String packageName = "com.google.android.apps.maps";

				// A destination picked by long touch is used only once: it is copied into
				// des_latlng and the flag is cleared. des_latlng must be non-null by the time of
				// the tap.
				if (isMarkerLongDirection_forNavi == true) {
					des_latlng = des_latlng_longtouch;
					isMarkerLongDirection_forNavi = false;

				}

				String uri = "google.navigation:q=" + des_latlng.latitude + "," + des_latlng.longitude;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				// Run this intent - will open the map or navigation app.
				i.setPackage(packageName);
				startActivity(i);
			}
		});


		// A title tap expands the details and enables map directions. A detail tap collapses them
		// and disables directions only when the slide animation ends, so the title reappears after
		// the slide.
		rl_susarea_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_susarea_detail.setVisibility(View.VISIBLE);
				rl_susarea_title.animate().alpha(1.0f).alphaBy(0.0f).setDuration(50).start();
				rl_susarea_title.setVisibility(View.GONE);

				Animation mAni_right = AnimationUtils.loadAnimation(MapsActivity.this, R.anim.slide_toptobottom);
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

				mMap.DIREC_enable(true);
			}
		});
		rl_susarea_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				Animation mAni_right = AnimationUtils.loadAnimation(MapsActivity.this, R.anim.slide_bottomttotop);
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
						mMap.DIREC_enable(false);

					}
				});
				rl_susarea_detail.startAnimation(mAni_right);


			}
		});

		iv_control_start.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {

				// Stop FLICKING
				iv_control_start.clearAnimation();
				// Recording cannot start or pause while rewind mode is on.
				if (isRewindMode) {
					Toast.makeText(MapsActivity.this, R.string.rewind_mode, Toast.LENGTH_LONG)
							.show();
					return;
				}

				// Before recording starts, GPS must be enabled. Outside demo mode, at least one
				// trace must also be in the averaging queue, which is taken to mean the analyzer
				// is delivering data.
				if (isRunning == false) // record switch on
				{
					// gps disabled check
					if (checkGPSenabled() == false) {
						Log.d("MapsActivity", "onCreate GPS check message");
						Toast.makeText(MapsActivity.this, R.string.gpsdisabled, Toast.LENGTH_LONG)
								.show();
						return;
					}

					// spectrum analyzer initial check
					if (!is_demomode) {
						if (q_TraceDataQ_forAVG.size() == 0) {
							Toast.makeText(MapsActivity.this, R.string.spectrumisnotInit, Toast.LENGTH_LONG)
									.show();
							return;
						}
					}

					// start recording
					isRunning = true;
					zoomCnt = 0;

					iv_control_start.setImageResource(R.drawable.btn_map_control_pause);
					if(mOperationMode.equals("0"))
					{
						// The start sound plays only in operation mode "0".
						mSound.PlaySound(1, 1);
					}
					iv_control_save.setImageResource(R.drawable.map_main_control_save_up);
					Animation myFadeInAnimation = AnimationUtils.loadAnimation(MapsActivity.this, R.anim.blink);
					iv_control_save.startAnimation(myFadeInAnimation);


					Log.d("MapsActivity", "alg grid = " + alg_gridCount + " / " + alg_gridCount_res);


					if (!m_bSpectrumClearanceMode)
					{

						Log.d("MapsActivity", "operation mode(sc) = " + m_bSpectrumClearanceMode);
						if (!is_demomode) {
							// A new InterferenceFinding thread is created on every start. All
							// parameters are set before start() so the thread begins with them.
							findingAlg = new InterferenceFinding(algHandler);
							findingAlg.SetThreadInterval(alg_interval);
							findingAlg.SetGridRatio(alg_grid_extensionRatio);
							findingAlg.SetGridSize(alg_gridCount);
							findingAlg.SetGridSize_resnlls(alg_gridCount_res);
							findingAlg.SetDataDiff(alg_powerLimit);
							findingAlg.SetCOMWeight(alg_COMweight);
							findingAlg.SetSourceLocation(source_point);
							findingAlg.start();
						}
					}
					else
					{
						// In spectrum clearance mode no search algorithm runs. The notice box is
						// shown only when the power limit line is active.
						if(isPowerLimit_line_current)
						{
							rl_notibox.setVisibility(View.VISIBLE);

						}
					}


				} else  // recording -> pause
				{

					// Pausing only removes the algorithm polyline and switches the icons. Recorded
					// markers stay until stop.
					iv_control_start.setImageResource(R.drawable.btn_map_control_start);
					isRunning = false;
					iv_control_save.setImageResource(R.drawable.map_main_control_save_down);

					mMap.removePolylineAlg();
				}
			}
		});

		tv_ColorTableStart.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Sets the dev_mode preference. Returning false leaves the long click unconsumed.
				new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setMessage("Do you want to enagle the DEV MODE??")
						.setPositiveButton(R.string.dialog_yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										Toast.makeText(MapsActivity.this, "Development mode was enabled.", Toast.LENGTH_SHORT).show();
										SharedPreferences           SP      = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
										SharedPreferences.Editor    mEdit1  = SP.edit();
										mEdit1.putBoolean("dev_mode", true);
										mEdit1.apply();

									}
								})
						.setNegativeButton(R.string.dialog_no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
									}
								})
						.show();

				return false;
			}
		});
		iv_control_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop does nothing until at least one marker has been recorded.
				if (mMarkerArray.size() == 0)
					return;

				if (m_bSpectrumClearanceMode) {
					new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle(R.string.mapsactivity_dialog_isstop_title)
							.setMessage(R.string.mapsactivity_dialog_isstop_message_clearance)
							.setPositiveButton(R.string.mapsactivity_dialog_isstop_stop,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {

											rl_notibox.setVisibility(View.GONE);
											recordingStop(); // stop recording
											Log.d("MapsActivity", "total breadcrumbs is = " + mTraceVertexArray.size() + " / fail index = " + m_nFailCount);
											// The fail count is reset only when a clearance
											// recording is stopped, not when it is saved.
											m_nFailCount = 0;
										}
									})
							.setNeutralButton(R.string.mapsactivity_dialog_isstop_save, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// The screen is captured before the notice box is hidden, so
									// the saved snapshot still contains the box.
									mMap.snapshot_sc(
											EagleeyeUtils.captureScreen(rl_map_rootview),
											getCurrentSpectro(),
											mMainViewType,
											isMinispectrumFolded,
											true);

									rl_notibox.setVisibility(View.GONE);
									savexml_clearance();

								}
							})
							.setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {

								}
							})
							.show();


				} else {
					new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle(R.string.mapsactivity_dialog_isstop_title)
							.setMessage(R.string.mapsactivity_dialog_isstop_message)

							.setPositiveButton(R.string.mapsactivity_dialog_isstop_stop,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {

											recordingStop(); // stop recording
										}
									})
							.setNeutralButton(R.string.mapsactivity_dialog_isstop_save, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									savexml();
								}
							})
							.setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							})
							.show();
					// Runs as soon as the dialog is shown, not after a choice. show() does not
					// block, so the flag is cleared even when the user cancels.
					m_bIAHuntingCompleted = false;
				}


			}
		});

		iv_control_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Operation mode "0" saves through savexml; every other mode uses the clearance
				// save.
				if (mOperationMode.equals("0"))
				{
					savexml();
				}
				else
				{
					savexml_clearance();
				}
			}
		});

		iv_control_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MapsActivity.this, CreateReportActivity.class);
				i.putExtra("address", FS_address);
				i.putExtra("location", FS_location);
				// Measure mode 2 always reports the centre frequency. Other modes report the
				// active marker's frequency when one exists. Both strings must parse as doubles,
				// or the tap throws.
				if (mMeasureMode == 2) {
					i.putExtra("frequency", EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
				} else {

					if (m_nActiveMarkerNo > 0) {
						i.putExtra("frequency", EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(m_sMarkerFreq), true));
					} else {
						i.putExtra("frequency", EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

					}

				}
				i.putExtra("filename", "0");
				Log.d("MapsActivity", "go Report FS_address = " + FS_address);
				Log.d("MapsActivity", "go Report FS_location = " + FS_location);
				Log.d("MapsActivity", "go Report frequency = " + EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
				startActivityForResult(i, 0);
			}
		});

		// Go other Record
		iv_control_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				Intent i = new Intent(MapsActivity.this, HistoryActivity_SpectrumClearance.class);

				startActivityForResult(i, 0);

			}
		});

		iv_control_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(MapsActivity.this, SettingsActivity.class);
				i.putExtra("isPlay", isRunning);
				i.putExtra("isGatedsweep", m_bGatedSweep);
				i.putExtra("mTargetType", mTargetType);
				startActivityForResult(i, 0);
			}
		});

		iv_control_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("MapsActivity", "cellsite = " + String.valueOf(m_beNBInfoLoaded));

				if (checkPermission()) {
					showFileExplorerDialog();

				} else {

					// code for deny
					requestPermission(); // Code for permission
				}


			}
		});

		iv_control_rewind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mini spectrum is unfolded before rewind mode is toggled.
				if (isMinispectrumFolded) {
					unfoldMiniSpectrum();

				}
				setRewindMode(!isRewindMode);
			}
		});

		iv_control_moreback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Guards against a second tap during the 80 ms fade. The flag is cleared only in
				// onAnimationEnd, so both branches must keep their listener.
				if (isMorebackAnimating) return;
				isMorebackAnimating = true;
				if (isMaincontrolExpanded == false) {
					isMaincontrolExpanded = true;
					// Expanding shifts the menu 256 px to the left and collapsing shifts it 256 px
					// back. Keep the two shifts mirrored, or the menu drifts on each toggle.
					rl_map_control_mainmenu.animate().translationX(0).translationXBy(-256).setDuration(80).start();
					iv_control_save.setVisibility(View.INVISIBLE);
					iv_control_report.setVisibility(View.INVISIBLE);

					AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
					fade.setDuration(80);
					fade.setAnimationListener(new AlphaAnimation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							iv_control_setting.setVisibility(View.VISIBLE);
							iv_control_rewind.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							isMorebackAnimating = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					iv_control_rewind.startAnimation(fade);
					iv_control_setting.startAnimation(fade);
					iv_control_moreback.setImageResource(R.drawable.btn_map_control_back);


				} else {
					isMaincontrolExpanded = false;
					iv_control_save.setVisibility(View.VISIBLE);
					iv_control_report.setVisibility(View.VISIBLE);

					AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
					fade.setDuration(80);
					fade.setAnimationListener(new AlphaAnimation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							iv_control_rewind.setVisibility(View.INVISIBLE);
							iv_control_setting.setVisibility(View.INVISIBLE);
							isMorebackAnimating = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					iv_control_rewind.startAnimation(fade);
					iv_control_setting.startAnimation(fade);
					iv_control_moreback.setImageResource(R.drawable.btn_map_control_more);

					rl_map_control_mainmenu.animate().translationX(0).translationXBy(256).setDuration(80).start();
				}
			}
		});

		iv_minispec_fold.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("MapsActivity", ">> unfold spectrum");
				setFoldMiniSpectrum();
			}
		});

		iv_minispec_full.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving spectrogram-full mode first so that the spectrum full-screen toggle
				// starts from the normal canvas.
				if (m_bSpectroFull) {
					m_bTouched = false;
					m_bSpectroFull = false;
					changeSpectrogramCanvas(false);
					changeMainViewSpectro();
				}

				Log.d("MapsActivity", "mMainViewType spec == " + mMainViewType + " / " + mMainSpectroType);
				if (mMainViewType == 1)
				{
					iv_minispectro_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_spectrogram_up);
					iv_minispec_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_down);
				} else {
					iv_minispec_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_up);
				}

				changeMainView();
				Log.d("MapsActivity", "mMainViewType spec after == " + mMainViewType);
			}
		});

		iv_minispectro_full.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("MapsActivity", "mMainViewType spectro == " + mMainSpectroType + " / "
						+ mMainViewType + " / " + m_bSpectroFull + " / " + m_bTouched);
				if (mMainViewType == 0)
				{
					changeMainView();
				}


				// m_bTouched records whether the spectrogram is in full mode. A second tap always
				// leaves full mode, whatever mMainSpectroType is.
				if (m_bTouched == false) {
					m_bTouched = true;

					if (mMainSpectroType == 0) {
						m_bSpectroFull = true;
						EagleeyeUtils.setSpectroFull(true);



						Log.d("MapsActivity", "iv_minispectro_full == " + mMainSpectroType + " / "
								+ mMainViewType + " / " + m_bSpectroFull);
						changeSpectrogramCanvas(true);


					} else {
						m_bTouched = false;
						m_bSpectroFull = false;
						EagleeyeUtils.setSpectroFull(false);

						Log.d("MapsActivity", "iv_minispectro_full == " + mMainSpectroType + " / "
								+ mMainViewType + " / " + m_bSpectroFull);
					}

				} else {
					m_bTouched = false;
					m_bSpectroFull = false;
					EagleeyeUtils.setSpectroFull(false);
					changeSpectrogramCanvas(false);


				}

				changeMainViewSpectro();
				Log.d("MapsActivity", "spectro point = " + rl_map_minispec_spectrogram.getX() + " / " + rl_map_minispec_spectrogram.getY());

				if (mMainSpectroType == 1) // spectrogram full mode
				{
					if (mMainViewType == 1)
					{
						iv_minispec_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_up);
					}

					iv_minispectro_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_spectrogram_down);
				} else {
					iv_minispectro_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_spectrogram_up);

				}

			}

		});

		iv_minispec_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While recording, entering spectrum control needs confirmation; when stopped it
				// opens directly.
				if (isRunning) {
					new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.specCtl_enter_title)
							.setMessage(R.string.specCtl_enter_msg)
							.setPositiveButton(R.string.mapsactivity_dialog_isstop_stop,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											mSound.PlaySound(1, 6);
											callSpecCrtl();
										}
									})
							.setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							})
							.show();

				} else {
					callSpecCrtl();
				}
			}
		});

		et_color_poor.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("MapsActivity", "onKeyDown >> " + keyCode);
				// onKey is called for both the down and the up event of Enter, so this validation
				// and the colour update run once for each.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Throws if the input method service is unavailable.
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
					int nInputLength = et_color_poor.getText().length();

					m_strColorPoor = et_color_poor.getText().toString();

					// An empty field falls back to its hint, which holds the last value set into
					// it.
					if (nInputLength == 0) {
						m_strColorPoor = et_color_poor.getHint().toString();
					}

					// Input containing a minus sign is test-parsed first, so malformed negative
					// text shows a toast and returns instead of reaching the parse below.
					if (m_strColorPoor.contains("-") == true) {
						try {
							Double.parseDouble(m_strColorPoor);
						} catch (NumberFormatException e) {
							e.getMessage();

							Log.d("MapsActivity", "updateColorCode err = " + e.toString());
							Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
							return false;
						}
					}


					double fPoor = Double.parseDouble(m_strColorPoor);

					// Poor must be at least -200, excellent at most 100, and poor strictly below
					// excellent. For example, -90/-50 is accepted, while -50/-50 is rejected.
					if (fPoor < -200) {
						Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
						et_color_poor.setText(R.string.map_main_colorcode_min);
						return false;
					}

					int nInputLength1 = et_color_excellent.getText().length();
					m_strColorExcellent = et_color_excellent.getText().toString();

					if (nInputLength1 == 0) {
						m_strColorExcellent = et_color_excellent.getHint().toString();
					}

					double fExcellent = Double.parseDouble(m_strColorExcellent);

					if (fPoor >= fExcellent) {
						Toast.makeText(MapsActivity.this,
								R.string.map_main_dlg_invalid_value_color_code,
								Toast.LENGTH_LONG)
								.show();
						return false;
					}


					updateColorCode();
				}

				else {
					Log.d("MapsActivity", "textValue = >> " + et_color_poor.getText().toString());
				}
				// Returns false so the EditText still handles the key itself.
				return false;
			}
		});

		et_color_poor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("MapsActivity", "et_poor hasFocus >> " + hasFocus);
				if (!hasFocus) // focus lost
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
				}
			}
		});

		et_color_excellent.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("MapsActivity", "onKeyDown >> " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_color_excellent.getWindowToken(), 0);
					int nInputLength = et_color_excellent.getText().length();

					m_strColorExcellent = et_color_excellent.getText().toString();

					if (nInputLength == 0) {
						m_strColorExcellent = et_color_excellent.getHint().toString();
					}

					if (m_strColorExcellent.contains("-") == true) {
						try {
							Double.parseDouble(m_strColorExcellent);
						} catch (NumberFormatException e) {
							e.getMessage();

							Log.d("MapsActivity", "updateColorCode err = " + e.toString());
							Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
							return false;
						}
					}


					double fExcellent = Double.parseDouble(m_strColorExcellent);

					if (fExcellent > 100) {
						Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
						et_color_excellent.setText(R.string.map_main_colorcode_max);
						return false;
					}

					int nInputLength1 = et_color_poor.getText().length();
					m_strColorPoor = et_color_poor.getText().toString();

					if (nInputLength1 == 0) {
						m_strColorPoor = et_color_poor.getHint().toString();
					}

					double fPoor = Double.parseDouble(m_strColorPoor);

					if (fExcellent <= fPoor) {
						Toast.makeText(MapsActivity.this,
								R.string.map_main_dlg_invalid_value_color_code,
								Toast.LENGTH_LONG)
								.show();
						return false;
					}

					updateColorCode();
				} else {
					Log.d("MapsActivity", "textValue = >> " + et_color_excellent.getText().toString());
				}
				return false;
			}
		});

		et_color_excellent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("MapsActivity", "et_excellent hasFocus >> " + hasFocus);
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
				}
			}
		});
		//===================================================================
		// Spectrum Net Color Code
		//===================================================================
		et_spectrumnet_color_poor.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("MapsActivity", "onKeyDown >> " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);
					int nInputLength = et_spectrumnet_color_poor.getText().length();

					m_strSpectrumNetColorPoor = et_spectrumnet_color_poor.getText().toString();

					if (nInputLength == 0) {
						m_strSpectrumNetColorPoor = et_spectrumnet_color_poor.getHint().toString();
					}

					if (m_strSpectrumNetColorPoor.contains("-") == true) {
						try {
							Double.parseDouble(m_strSpectrumNetColorPoor);
						} catch (NumberFormatException e) {
							e.getMessage();

							Log.d("MapsActivity", "updateSpectrumNetColorCode err = " + e.toString());
							Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
							return false;
						}
					}


					double fPoor = Double.parseDouble(m_strSpectrumNetColorPoor);

					if (fPoor < -200) {
						Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
						et_spectrumnet_color_poor.setText(R.string.map_main_colorcode_min);
						return false;
					}

					int nInputLength1 = et_spectrumnet_color_excellent.getText().length();
					m_strSpectrumNetColorExcellent = et_spectrumnet_color_excellent.getText().toString();

					if (nInputLength1 == 0) {
						m_strSpectrumNetColorExcellent = et_spectrumnet_color_excellent.getHint().toString();
					}

					double fExcellent = Double.parseDouble(m_strSpectrumNetColorExcellent);

					if (fPoor >= fExcellent) {
						Toast.makeText(MapsActivity.this,
								R.string.map_main_dlg_invalid_value_color_code,
								Toast.LENGTH_LONG)
								.show();
						return false;
					}


					// The spectrum-net legend is updated through a handler message rather than by
					// a direct call.
					updateSpectrumNetColorHandler.sendEmptyMessage(1);
				}

				else {
					Log.d("MapsActivity", "textValue = >> " + et_spectrumnet_color_poor.getText().toString());
				}
				return false;
			}
		});

		et_spectrumnet_color_poor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("MapsActivity", "et_poor hasFocus >> " + hasFocus);
				if (!hasFocus) // focus lost
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_spectrumnet_color_poor.getWindowToken(), 0);
				}
			}
		});

		et_spectrumnet_color_excellent.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("MapsActivity", "onKeyDown >> " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_spectrumnet_color_excellent.getWindowToken(), 0);
					int nInputLength = et_spectrumnet_color_excellent.getText().length();

					m_strSpectrumNetColorExcellent = et_spectrumnet_color_excellent.getText().toString();

					if (nInputLength == 0) {
						m_strSpectrumNetColorExcellent = et_spectrumnet_color_excellent.getHint().toString();
					}

					if (m_strSpectrumNetColorExcellent.contains("-") == true) {
						try {
							Double.parseDouble(m_strSpectrumNetColorExcellent);
						} catch (NumberFormatException e) {
							e.getMessage();

							Log.d("MapsActivity", "updateColorCode err = " + e.toString());
							Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
							return false;
						}
					}


					double fExcellent = Double.parseDouble(m_strSpectrumNetColorExcellent);


					if (fExcellent > 100) {
						Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
						et_spectrumnet_color_excellent.setText(R.string.map_main_colorcode_max);
						return false;
					}

					int nInputLength1 = et_spectrumnet_color_poor.getText().length();
					m_strSpectrumNetColorPoor = et_spectrumnet_color_poor.getText().toString();

					if (nInputLength1 == 0) {
						m_strSpectrumNetColorPoor = et_spectrumnet_color_poor.getHint().toString();
					}

					double fPoor = Double.parseDouble(m_strSpectrumNetColorPoor);

					if (fExcellent <= fPoor) {
						Toast.makeText(MapsActivity.this,
								R.string.map_main_dlg_invalid_value_color_code,
								Toast.LENGTH_LONG)
								.show();
						return false;
					}

					updateSpectrumNetColorHandler.sendEmptyMessage(1);
				} else {
					Log.d("MapsActivity", "textValue = >> " + et_spectrumnet_color_excellent.getText().toString());
				}
				return false;
			}
		});

		et_spectrumnet_color_excellent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("MapsActivity", "et_excellent hasFocus >> " + hasFocus);
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm == null) throw new AssertionError();
					imm.hideSoftInputFromWindow(et_spectrumnet_color_poor.getWindowToken(), 0);
				}
			}
		});

		// 地圖縮放; ZOOM IN / OUT
		fab_menu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
		FloatingActionButton fab1_mylocation = (FloatingActionButton) findViewById(R.id.fab1_mylocation);
		FloatingActionButton fab2_zoomin = (FloatingActionButton) findViewById(R.id.fab2_zoomin);
		FloatingActionButton fab3_zoomout = (FloatingActionButton) findViewById(R.id.fab3_zoomout);
		FloatingActionButton fab5_sc = (FloatingActionButton) findViewById(R.id.fab5_sc);
		FloatingActionButton fab6_volume = (FloatingActionButton) findViewById(R.id.fab6_volume);
		fab7_maptype = (FloatingActionButton) findViewById(R.id.fab7_maptype);
		fab8_offlinemap = (FloatingActionButton) findViewById(R.id.fab8_offlinemap);
		fab9_screenlock = (FloatingActionButton) findViewById(R.id.fab9_screenlock);
		fab4_cellsite = (FloatingActionButton) findViewById(R.id.fab4_cellsite);

		// Screen lock button only for CA5G / ONA
		if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
			fab9_screenlock.setColorNormalResId(R.color.white_menu);
			fab9_screenlock.setColorPressedResId(R.color.white_menu_pressed);
			fab9_screenlock.setVisibility(View.VISIBLE);
		} else {
			fab9_screenlock.setVisibility(View.GONE);
		}

		fab1_mylocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {


				if (checkGPSenabled() == true) {

					Log.d("MapsActivity", "onCreate fab1 click check message");
					// If no location has been received yet, both calls throw and the exceptions
					// are swallowed. The tap then neither moves the marker nor the camera.
					try {

						mMap.setMyLocation(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()), 90);
					} catch (Exception e) {
						e.getStackTrace();
					}
					try {
						mMap.animateCameraWithZoom(new LatLng(mPreLocation_forBearing.getLatitude(),
								mPreLocation_forBearing.getLongitude()), 16.0f);

						Log.d("MapsActivity", "#mMap###### fab1_mylocation OnClick animateCamera  >> " + mPreLocation_forBearing.getLatitude() + " / " + mPreLocation_forBearing.getLongitude());
					} catch (Exception e) {
						Log.d("MapsActivity", e.toString());
					}


					if (is_demomode) // demo mode
						tv_zoomlevel.setText(String.valueOf(mMap.getZoomLevel()));
				} else {
					Toast.makeText(MapsActivity.this, R.string.gpsdisabled, Toast.LENGTH_LONG).show();
				}
			}
		});

		fab2_zoomin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {


				mMap.animateCamera(1);// 0:동일, 1: zoom+, 2: zoom-;

				if (isDebugMode)
					tv_zoomlevel.setText(String.valueOf(mMap.getZoomLevel()));

				Log.d("MapsActivity", "current(in) zoom level = " + mMap.getZoomLevel());

				// Zoom-in is disabled from level 21 up, and zoom-out below level 3. For example, a
				// zoom-in that ends at 21.0 disables zoom-in; the next zoom-out to 20 re-enables
				// both buttons.
				int nLevel = (int) mMap.getZoomLevel();

				if (nLevel < 3) {
					fab3_zoomout.setEnabled(false);
				} else if (nLevel >= 21) {
					fab2_zoomin.setEnabled(false);
				} else {
					fab2_zoomin.setEnabled(true);
					fab3_zoomout.setEnabled(true);
				}
			}
		});

		fab3_zoomout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {


				mMap.animateCamera(2);// 0:동일, 1: zoom+, 2: zoom-;

				if (isDebugMode)
					tv_zoomlevel.setText(String.valueOf(mMap.getZoomLevel()));

				Log.d("MapsActivity", "current(out) zoom level = " + mMap.getZoomLevel());

				// This handler uses slightly different bounds than zoom-in: zoom-out is disabled
				// at 3 or lower, and zoom-in only above 21. For example, a zoom-out to 3.4
				// truncates to 3 and disables zoom-out.
				int nLevel = (int) mMap.getZoomLevel();

				if (nLevel <= 3) {
					fab3_zoomout.setEnabled(false);
				} else if (nLevel > 21) {
					fab2_zoomin.setEnabled(false);
				} else {
					fab2_zoomin.setEnabled(true);
					fab3_zoomout.setEnabled(true);
				}
			}
		});

		fab5_sc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Fading from full to 0.4 alpha over 150 ms acts as the capture cue. The snapshot
				// is taken only when the fade ends.
				AlphaAnimation fade = new AlphaAnimation(1.0f, 0.4f);
				fade.setDuration(150);
				fade.setAnimationListener(new AlphaAnimation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						mSound.PlaySound(0, 4);
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						Log.d("MapsActivity", "sc folded = " + isMinispectrumFolded + " / " + m_bSpectroFull);


						// In spectrogram-only mode the full spectrogram image is captured, view
						// type 0 is passed, and the last flag is true.
						if(m_bSpectroFull == false)
						{
							mMap.snapshot(
									EagleeyeUtils.captureScreen(rl_map_rootview),
									getCurrentSpectro(),
									mMainViewType,
									isMinispectrumFolded,
									false,
									false);
						}
						else // spectrogram only mode
						{
							mMap.snapshot(
									EagleeyeUtils.captureScreen(rl_map_rootview),
									getCurrentSpectroFull(),
									0,
									isMinispectrumFolded,
									false,
									true);
						}

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				rl_map_rootview.startAnimation(fade);
			}
		});
		fab6_volume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// ADJUST_SAME leaves the volume unchanged and only shows the system volume panel.
				audio.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			}
		});
		fab7_maptype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Map type 2 is shown while the satellite toggle is on; 1 is shown otherwise.
				if (isMaptypeOn == false) {
					isMaptypeOn = true;
					fab7_maptype.setIcon(R.drawable.map_map_control_floating_satellite_down);
					fab7_maptype.setColorNormalResId(R.color.white_menu);
					fab7_maptype.setColorPressedResId(R.color.white_menu_pressed);
					mMap.setMapType(2);
				} else {
					isMaptypeOn = false;
					fab7_maptype.setIcon(R.drawable.map_map_control_floating_satellite_up);
					fab7_maptype.setColorNormalResId(R.color.white);
					fab7_maptype.setColorPressedResId(R.color.white_pressed);
					mMap.setMapType(1);
				}
			}
		});
		fab8_offlinemap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MapsActivity.this, OsmDownloaderActivity.class);
				MapsActivity.this.startActivity(intent);
			}
		});


		fab4_cellsite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Ignored while a lock command is being sent.
				if (m_bLockPressed == true)
					return;



				// A file must be loaded first. mLoadFilename has to be non-null here, because
				// equals() is called on it.
				if (mLoadFilename.equals("")) {
					Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_cellsite_notloaded, Toast.LENGTH_LONG)
							.show();
					return;
				}

				// Both toggles below flip on every tap, independently of each other. The
				// spectrum-net branch runs last, so its state decides the final icon and colours,
				// whatever the cellsite branch set.
				if (m_beNBInfoLoaded == true) {
					m_beNBInfoLoaded = false;
					fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_up);
					fab4_cellsite.setColorNormalResId(R.color.white);
					fab4_cellsite.setColorPressedResId(R.color.white_pressed);
					mHandler_hideeNB.sendEmptyMessage(0);


				} else
				{
					mHandler_loadeNB.sendEmptyMessage(0);
					m_beNBInfoLoaded = true;
					fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_down);
					fab4_cellsite.setColorNormalResId(R.color.white_menu);
					fab4_cellsite.setColorPressedResId(R.color.white_menu_pressed);

				}

				//Spectrum Net Color Loaded => cancel cellsite
				if (m_bSpectrumNetLoaded == true) {
					m_bSpectrumNetLoaded = false;
					rl_spectrumnet_colorcode.setVisibility(View.GONE);

					fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_up);
					fab4_cellsite.setColorNormalResId(R.color.white);
					fab4_cellsite.setColorPressedResId(R.color.white_pressed);

					mHandler_hideSpectrumNet.sendEmptyMessage(0);
				} else {
					mHandler_showSpectrumNet.sendEmptyMessage(0);

					rl_spectrumnet_colorcode.setVisibility(View.VISIBLE);

					m_bSpectrumNetLoaded = true;
					fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_down);
					fab4_cellsite.setColorNormalResId(R.color.white_menu);
					fab4_cellsite.setColorPressedResId(R.color.white_menu_pressed);
				}


			}
		});



		fab9_screenlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// lock or unlock
				if (m_bLockPressed == true)
					return;

				// m_bLockPressed stays true only while sendEquip5GSetupSCPI runs, and the cellsite
				// button checks it too. The local lock state and icon flip before the command is
				// sent, whatever the command's result.
				String strCmd = "";
				if (m_bCA5GScreenLock == true) {
					m_bLockPressed = true;
					strCmd = "SYSTem:TOUCh:UNLOck";
					m_bCA5GScreenLock = false;
					fab9_screenlock.setIcon(R.drawable.map_map_control_floating_unlock_up);
					fab9_screenlock.setColorNormalResId(R.color.white);
					fab9_screenlock.setColorPressedResId(R.color.white_pressed);
				} else {
					m_bLockPressed = true;
					strCmd = "SYSTem:TOUCh:LOCK";
					m_bCA5GScreenLock = true;
					fab9_screenlock.setIcon(R.drawable.map_map_control_floating_unlock_down);
					fab9_screenlock.setColorNormalResId(R.color.white_menu);
					fab9_screenlock.setColorPressedResId(R.color.white_menu_pressed);
				}


				sendEquip5GSetupSCPI(strCmd, false);
				m_bLockPressed = false;

			}
		});


		//======================================================================================================
		// 各處 初始化

		delSpectrodata();
		// Plays a sound once all listeners are attached.
		mSound.PlaySound(1, 0);

		// The USB manager and permission intent exist only for USB connections and stay null for
		// other connection types.
		if (mConType.equals("usb")) {
			mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

			// FLAG_IMMUTABLE is passed because newer Android versions require a PendingIntent to
			// state its mutability. The action string has to match the one the USB permission
			// receiver filters on.
			mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
		}

		Log.d("MapsActivity", "####### onCreate!  END!");

	}
}
