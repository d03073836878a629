/*
 * Replays a saved trace file on a map and steps its points, one at a time, into an
 * InterferenceFinding worker, then draws the estimates that come back. onCreate lists the save
 * directory in a side drawer. Picking a file runs refreshHistory, which parses it and uses
 * setSourceLocation to choose a source point and playback direction. It then starts a new worker
 * with the alg_* values that onResume read from preferences, and draws one marker and one colored
 * circle per point. The play, step and stop buttons and the Timer in setTimer move currentPointNo,
 * call addVertex or removeVertex, and post code 2 to AlgHandler; codes 0, 1, 4 and 5 are also
 * handled there on the main thread. The fields currentPointNo, gotoNext and getFirstAlgRes are
 * shared by the timer thread and the main thread, and map drawing needs onMapReady to have set
 * mMap before any file is loaded.
 */
package soltetec.viavi.com.eagleeye.ona800.History;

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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Setting.SettingsActivity;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm.AlgResults;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm.InterferenceFinding;
import soltetec.viavi.com.eagleeye.ona800.GoTest.GetAddress;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.History.vertex;

public class HistoryActivity_playback extends FragmentActivity implements OnMapReadyCallback {

	private String TAG = "HistoryActivity_pb";
	final Context mContext = this;
	/**
	 * Save directory from EagleeyeUtils; refreshHistory joins it with "/" and the chosen file name
	 * to build the path it parses.
	 */
	private String mRoot = "";
	/**
	 * Directory last listed by getFileList; getAbsolutePath builds paths relative to it.
	 */
	private String mPath = "";
	/**
	 * Sorted names shown in the drawer. selectItem reads it by drawer position, so the two orders
	 * must stay the same. It is null when the root is not a directory.
	 */
	String[] fileList;
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private String[] mPlanetTitles;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private GoogleMap mMap;

	/**
	 * Points of the loaded file in playback order, reversed when isback is true. currentPointNo
	 * indexes into it, and mMarkerArray runs parallel to it.
	 */
	ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
	/**
	 * Scratch list that refreshHistory fills in reverse order before copying it back into
	 * mTraceArray.
	 */
	ArrayList<Trace> mTraceArray_back = new ArrayList<Trace>();
	ArrayList<Trace> mTraceArray_pathloss = new ArrayList<Trace>();
	/**
	 * Cleared on every load; the save button only opens its dialog while this list is non-empty.
	 */
	ArrayList<Trace> mTraceArray_MakePoint = new ArrayList<Trace>();
	ArrayList<Trace> mTraceArray_removeUserSignal = new ArrayList<Trace>();

	/**
	 * One marker per trace point, at the same index as in mTraceArray, so handler code 2 can
	 * change the icon of the point just reached.
	 */
	private ArrayList<Marker> mMarkerArray = new ArrayList<Marker>();
	private Marker mpreMarker = null;

	ArrayList<String> BSPoint = new ArrayList<>();

	/**
	 * Seven translucent fill colors for the per-point circles; setRColor returns the index, from 0
	 * for the weakest band to 6 for the strongest.
	 */
	private int[] AshadeColor = new int[7];
	/**
	 * Selects which power table setRColor uses; with 2, for example, anything above -40 dBm maps
	 * to color 6.
	 */
	private int mPowerThreshold = 2;
	private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
	private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();
	private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();
	final private int GRID_COUNT = 20;
	private LatLngBounds[][] mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
	private LatLng[][] mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
	private Double[][] mLatlng_GRID_center_LeastSquare;
	private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
	private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();

	private ArrayList<Marker> mMarker_ArrList = new ArrayList<Marker>();
	private ArrayList<Circle> mCircle_ArrList = new ArrayList<Circle>();

	private double lat_max, lat_min, lng_max, lng_min;
	private double lat_max2, lat_min2, lng_max2, lng_min2;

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
	public static final float[] ALT_HEATMAP_GRADIENT_START_POINTS = {
			0f, 0.05f, 0.1f, 0.2f, 0.25f, 0.3f, 0.35f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
	private static final double ALT_HEATMAP_OPACITY = 0.6;
	private static final int ALT_HEATMAP_RADIUS = 30;
	/**
	 * Fill and stroke colors for result overlays. Indices 0 to 5 pair a stronger and a fainter
	 * alpha of the same blue, so handler code 5 uses preresultmode (0, 2 or 4) for the normal fill
	 * and preresultmode + 1 for the faded one. Index 6 fills the com2 rectangle and index 7
	 * strokes the result circle.
	 */
	private static final int[] ALT_CIRCLE_GRADIENT_COLORS = {
			Color.parseColor("#400084d3"),// Transparent blue
			Color.parseColor("#1A0084d3"),// Transparent blue
			Color.parseColor("#400084d3"),// Transparent blue
			Color.parseColor("#1A0084d3"),// Transparent blue
			Color.parseColor("#400084d3"),// Transparent blue
			Color.parseColor("#1A0084d3"),// Transparent blue
			Color.parseColor("#800084d3"),// Transparent blue
			Color.parseColor("#60FF0000"),// Transparent red
	};

	/**
	 * Algorithm settings parsed from preferences in onResume and handed to a new worker only when
	 * refreshHistory loads a file.
	 */
	private int alg_interval, alg_gridCount, alg_grid_extensionRatio, alg_gridCount_res, alg_powerLimit, alg_COMweight;
	private boolean alg_makepointmode, alg_com, alg_remaincircle, alg_resultcircle;

	private int screen_width, screen_height;

	/**
	 * Built in the constructor on the thread that creates the activity, so messages posted from
	 * the Timer thread are handled on that thread's looper.
	 */
	private final AlgHandler algHandler;
	private Marker mMarker_alg_nlls, mMarker_alg_com;
	private Marker[] mBoundsMarker = new Marker[4];
	private Polygon resPolygon, mPolyGrid_alg, mPolyGrid_alg_nlls, mPoly_com2;
	/**
	 * Center of the previous com2 rectangle; used to count how many results in a row repeat the
	 * same center.
	 */
	private LatLng mLatlng_com2_last = null;
	private int mLatlng_com2_last_remainCNT = 0;
	private Circle mCircle_alg_nlls1, mCircle_alg_nlls2, mCircle_alg_nlls3, mCircle_alg_nllsA;

	Button btn_ok, btn_save;
	ImageButton ib_play, ib_stop, ib_left, ib_right,
			ib_setting, ib_save, ib_all, ib_navi;

	/**
	 * Background Timer that steps playback; setTimer(false) cancels it and drops the reference.
	 */
	private Timer timer;
	private TextView tv_index, tv_max, tv_min, tv_cha, tv_powerlimit, tv_maxgridcell, tv_maxgridcnt,
			tv_com_errdis, tv_com_gridpo, tv_nlls_errdis, tv_nlls_gridpo;
	SeekBar sb;

	private Marker myPositionMarker = null;
	/**
	 * Index of the next point to feed to the worker. The Timer thread and the click handlers both
	 * change it, and handler code 2 reads whatever value it holds when the message is processed.
	 */
	private int currentPointNo = 0;
	/**
	 * Reusable Location objects that distanceTo and bearingTo overwrite on every call, so each
	 * result is only valid until the next call.
	 */
	Location loc_p1 = new Location("dummyprovider");
	Location loc_p2 = new Location("dummyprovider");
	private Marker resMarker = null;
	/**
	 * Number of parsed points. Stepping stops while currentPointNo < lastalgSize - 1, so with 10
	 * points the indices fed are 0 to 8.
	 */
	private int lastalgSize = 0;
	/**
	 * Default source point, used for any file name that setSourceLocation does not recognise.
	 */
	LatLng alg_source = new LatLng(25.121158, 121.532439);
	Location alg_loc_source = new Location("dummyprovider");

	GetAddress ga;

	ValueAnimator vAnimator = new ValueAnimator();
	ValueAnimator vAnimator2 = new ValueAnimator();

	/**
	 * Result mode set by handler code 5: 0 for far from com2, 2 for near, and 4 for near with
	 * strong evidence. It picks both the minimum circle radius and the circle color.
	 */
	private int preresultmode = 0;
	private boolean isPlay = false;
	/**
	 * Set once a non-empty file is loaded; play and the run-all button do nothing until then.
	 */
	private boolean isAlgmode = false;
	AlgResults res = new AlgResults();
	/**
	 * Set by setSourceLocation; true makes refreshHistory reverse the points so playback starts at
	 * the file's end.
	 */
	private boolean isback = false;
	InterferenceFinding findingAlg;
	/**
	 * Lets the Timer advance. It is cleared after index 5 once a first result exists, and set
	 * again by handler codes 1 and 4, so stepping waits for the worker.
	 */
	private boolean gotoNext = true;
	/**
	 * True until the first non-null result arrives in handler code 1; until then the Timer never
	 * pauses.
	 */
	private boolean getFirstAlgRes = true;

	/**
	 * Every AlgResults received, in arrival order; handler code 5 reads the last one, so it needs
	 * at least one entry.
	 */
	private ArrayList<AlgResults> mAlgresult_ArrList = new ArrayList<>();

	private ArrayList<LatLng> source_point_array = new ArrayList<>();
	private LatLng source_point;
	private LatLng point1 = new LatLng(37.400443, 126.633119);
	private LatLng point2 = new LatLng(37.399443, 126.631011);
	private LatLng point1_circle = new LatLng(37.401429, 126.630109);
	private LatLng point2_circle = new LatLng(37.399750, 126.632116);
	private boolean isPoint1 = false, isPoint2 = false;
	TextView tv_susarea_detail_Faddr, tv_susarea_detail_Taddr, tv_susarea_title_addr;
	RelativeLayout rl_susarea, rl_susarea_detail, rl_susarea_title;
	private int point1_radios = 200, point2_radios = 100;
	/**
	 * Latches the first strong result, so the address lookup, panel and sound run once until a
	 * zero count in mode 4 clears it.
	 */
	private boolean isFindSource = false;
	SoundEffect mSound;
	private float mMaxpower = -200.0f;
	private int mMaxpower_lastindex = 0;

	/**
	 * The handler is created here rather than at the field so it can hold a weak reference to this
	 * instance.
	 */
	public HistoryActivity_playback() {
		algHandler = new AlgHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "#onCreate");
		setContentView(R.layout.history_main_playback);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.history_map_fragment);
		// The map arrives later in onMapReady; mMap stays null until then, and refreshHistory
		// depends on it.
		mapFragment.getMapAsync(this);

		mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.d(TAG, "mRoot = " + mRoot);
		File file = new File(mRoot);
		// Makes the directory first so getFileList finds a directory rather than returning null.
		if (!file.exists())
			file.mkdirs();
		fileList = getFileList(mRoot);

		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		// The adapter shows fileList as it stands now; files saved later appear only after the
		// activity is created again.
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item_ori, fileList));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Switches the action bar title between the file name and the activity title as the drawer
		// closes and opens.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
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
		// Colors ordered from index 0 for weak signals up to 6 for strong; setRColor picks the
		// index.
		AshadeColor[0] = 0x8866FFB2;
		AshadeColor[1] = 0x8866FF66;
		AshadeColor[2] = 0x88B2FF66;
		AshadeColor[3] = 0x88FFFF66;
		AshadeColor[4] = 0x88FFB266;
		AshadeColor[5] = 0x88FF6666;
		AshadeColor[6] = 0x88990000;
		ib_play = (ImageButton) findViewById(R.id.ib_play);
		ib_stop = (ImageButton) findViewById(R.id.ib_stop);
		ib_left = (ImageButton) findViewById(R.id.ib_priv);
		ib_right = (ImageButton) findViewById(R.id.ib_next);
		ib_setting = (ImageButton) findViewById(R.id.ib_settings);
		ib_save = (ImageButton) findViewById(R.id.ib_save);
		ib_all = (ImageButton) findViewById(R.id.ib_all);
		ib_navi = (ImageButton) findViewById(R.id.ib_navi);
		sb = (SeekBar) findViewById(R.id.sb_powerlimit);
		tv_powerlimit = (TextView) findViewById(R.id.tv_powerlimit);
		rl_susarea = (RelativeLayout) findViewById(R.id.rl_susarea);
		rl_susarea_title = (RelativeLayout) findViewById(R.id.rl_susarea_title);
		rl_susarea_detail = (RelativeLayout) findViewById(R.id.rl_susarea_detail);
		tv_susarea_title_addr = (TextView) findViewById(R.id.tv_susarea_title_addr);
		tv_susarea_detail_Taddr = (TextView) findViewById(R.id.tv_susarea_detail_Taddr);
		// Tapping the collapsed title shows the detail panel and slides it in.
		rl_susarea_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_susarea_detail.setVisibility(View.VISIBLE);
				rl_susarea_title.animate().alpha(1f).alphaBy(0.0F).setDuration(50L).start();
				rl_susarea_title.setVisibility(View.GONE);
				Animation a = AnimationUtils.loadAnimation(HistoryActivity_playback.this, R.anim.slide_toptobottom);
				a.setAnimationListener(new Animation.AnimationListener() {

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
				rl_susarea_detail.startAnimation(a);
			}
		});
		// The detail panel slides out first, and only at the end of the animation do the views
		// swap back, so it stays visible while it moves.
		rl_susarea_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation a = AnimationUtils.loadAnimation(HistoryActivity_playback.this, R.anim.slide_bottomttotop);
				a.setAnimationListener(new Animation.AnimationListener() {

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
				rl_susarea_detail.startAnimation(a);
			}
		});
		tv_index = (TextView) findViewById(R.id.tv_index);
		tv_com_errdis = (TextView) findViewById(R.id.tv_com1);
		tv_com_gridpo = (TextView) findViewById(R.id.tv_com2);
		tv_nlls_errdis = (TextView) findViewById(R.id.tv_nlls1);
		tv_nlls_gridpo = (TextView) findViewById(R.id.tv_nlls2);
		tv_max = (TextView) findViewById(R.id.tv_max);
		tv_min = (TextView) findViewById(R.id.tv_min);
		tv_cha = (TextView) findViewById(R.id.tv_cha);
		tv_maxgridcell = (TextView) findViewById(R.id.tv_maxcellpo);
		tv_maxgridcnt = (TextView) findViewById(R.id.tv_maxcellcnt);
		getScreenDimension();
		mSound = new SoundEffect(mContext);

		ib_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until refreshHistory has loaded a non-empty file and created findingAlg.
				if (!isAlgmode)
					return;

				if (!isPlay) {
					isPlay = true;
					// Feeds the current point straight away; the Timer then takes the next one
					// after 10 ms and every 500 ms after that.
					if (currentPointNo < lastalgSize - 1) {
						findingAlg.addVertex(mTraceArray.get(currentPointNo));
						currentPointNo += 1;
					}
					setTimer(true);
				} else {
					isPlay = false;
					setTimer(false);
				}
			}
		});
		ib_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index resets even with no file loaded; the map and worker are only touched
				// once a file is loaded.
				isPlay = false;
				setTimer(false);
				currentPointNo = 0;
				// Rewinding needs a loaded file: both myPositionMarker and the first trace must exist.
				if (!isAlgmode || mTraceArray.size() == 0)
					return;
				myPositionMarker.setPosition(mTraceArray.get(0).getLatLng());
				// Empties the worker's vertices so the next play starts from point 0.
				findingAlg.clearData();
			}
		});
		ib_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPlay = false;
				setTimer(false);

				// The message is queued before the decrement, but it is handled only after this
				// click returns, so code 2 draws the position at the new, lower index.
				if (currentPointNo != 0) {
					findingAlg.removeVertex();
					Message message = Message.obtain();
					message.what = 2;
					algHandler.sendMessage(message);
					currentPointNo -= 1;
				} else
					Toast.makeText(HistoryActivity_playback.this, "First aPoint.", Toast.LENGTH_SHORT).show();

				Toast.makeText(HistoryActivity_playback.this,
						"currentPointNo = " + currentPointNo, Toast.LENGTH_SHORT)
						.show();
			}
		});
		ib_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPlay = false;
				setTimer(false);

				// Same bound as the Timer: with 10 points the last step feeds index 8. Code 2 runs
				// after the increment and moves the marker one point ahead of the vertex just
				// added.
				if (currentPointNo < lastalgSize - 1) {
					findingAlg.addVertex(mTraceArray.get(currentPointNo));
					Message message = Message.obtain();
					message.what = 2;
					algHandler.sendMessage(message);
					currentPointNo += 1;
				} else
					Toast.makeText(HistoryActivity_playback.this, "Last aPoint.", Toast.LENGTH_SHORT).show();

				Toast.makeText(HistoryActivity_playback.this,
						"currentPointNo = " + currentPointNo, Toast.LENGTH_SHORT)
						.show();
			}
		});
		ib_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HistoryActivity_playback.this, SettingsActivity.class);
				startActivity(intent);
			}
		});
		ib_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTraceArray_MakePoint.size() > 0) {
					Log.d(TAG, "#btn_save.setOnClick");
					LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mContext);
					View dialogView = layoutInflaterAndroid.inflate(R.layout.savedialog, null);
					AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(mContext);
					alertDialogBuilderUserInput.setView(dialogView);

					final EditText et_save = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);

					// Proposes a timestamp name such as 2000-01-31-13-05-09, built from the
					// current time.
					et_save.setText(DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString());

					alertDialogBuilderUserInput
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogBox, int id) {
											if (et_save.getText().toString() == null) {
												Toast.makeText(HistoryActivity_playback.this, "File Name is NULL.", Toast.LENGTH_SHORT).show();
											}
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogBox, int id) {
											dialogBox.cancel();
										}
									});

					AlertDialog alertDialog = alertDialogBuilderUserInput.create();
					// Opens the soft keyboard along with the dialog so the name can be edited at
					// once.
					alertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
					);

					alertDialog.show();
				}
			}
		});
		ib_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAlgmode)
					return;
				// Passes the whole point list to the worker in one call instead of stepping.
				findingAlg.run_all(mTraceArray);
			}
		});
		ib_navi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the panel: it hides when it is visible now, otherwise it shows.
				showSuspectedAreaInfoview(rl_susarea.getVisibility() == View.VISIBLE);
			}
		});
	}

	/**
	 * Moves the center of mCircle_alg_nlls1 in a straight line to toPosition over 500 ms,
	 * reposting itself about every 16 ms on a Handler of the calling thread. At 250 ms, t is 0.5
	 * and the center is halfway. The start point goes through a screen-pixel round trip first. It
	 * needs mMap and the circle to exist, and it always returns true.
	 */
	public boolean animateCircle(final LatLng toPosition) {
		Log.d(TAG, "[animateCircle]");
		final Handler handler = new Handler();
		final long startmTime = SystemClock.uptimeMillis();
		Projection proj = mMap.getProjection();
		Point startPoint = proj.toScreenLocation(mCircle_alg_nlls1.getCenter());
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 500;
		final Interpolator interpolator = new LinearInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - startmTime;
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
				mCircle_alg_nlls1.setCenter(new LatLng(lat, lng));
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else {
					mCircle_alg_nlls1.setVisible(true);
				}
			}
		});
		return true;
	}

	/**
	 * isShowing true slides the panel out and hides it when the animation ends; false makes it
	 * visible first so the slide-in can be seen.
	 */
	private void showSuspectedAreaInfoview(boolean isShowing) {
		if (isShowing) {
			Animation a = AnimationUtils.loadAnimation(this, R.anim.push_out_left);
			a.setAnimationListener(new Animation.AnimationListener() {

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
			rl_susarea.startAnimation(a);
		} else {
			rl_susarea.setVisibility(View.VISIBLE);
			Animation a = AnimationUtils.loadAnimation(this, R.anim.pull_in_left);
			a.setAnimationListener(new Animation.AnimationListener() {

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
			rl_susarea.startAnimation(a);
		}
	}

	/**
	 * true starts a new Timer that runs on its own background thread, first after 10 ms and then
	 * every 500 ms; false cancels and clears it. Each tick feeds one point only while gotoNext
	 * allows it.
	 */
	public void setTimer(boolean isplay) {
		if (isplay) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (gotoNext) {
						if (currentPointNo < lastalgSize - 1) {
							Log.d("ALG_PER", " addVertex() currentPointNo = " + currentPointNo);
							findingAlg.addVertex(mTraceArray.get(currentPointNo));
							Message message = Message.obtain();
							message.what = 2;
							algHandler.sendMessage(message);
							// The check runs before the increment, so once a result exists the
							// tick that feeds index 5 or later pauses stepping until the handler
							// sets gotoNext again.
							if (currentPointNo > 4 && !getFirstAlgRes)
								gotoNext = false;
							currentPointNo += 1;
						} else
							timer.cancel();
					}
				}
			}, 10, 500);
		} else {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.getUiSettings().setAllGesturesEnabled(true);
		// Only trace-point markers, whose titles are their index as text, move playback; the named
		// overlay markers and markers already marked Selected return false and get the default
		// click behavior.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				String id = marker.getId();
				String title = marker.getTitle();
				if (title.equals("Selected")
						|| title.equals("MYLOCATION")
						|| title.equals("SOURCE")
						|| title.equals("NLLS")
						|| title.equals("COM"))
					return false;

				int idSubID = Integer.parseInt(id.substring(1, id.length())) - 2;
				// The title holds the point's index in mTraceArray, as set in refreshHistory, so
				// parsing it gives the index to jump to.
				int submID_title = Integer.parseInt(title);
				String tmp = String.valueOf(idSubID);

				// Renaming the marker makes a second click on it take the default path above.
				marker.setTitle("Selected");

				Log.d(TAG, "arg0.getId() = " + id);
				Log.d(TAG, "currentPointNo = " + currentPointNo);
				Log.d(TAG, "submID_title = " + submID_title);
				currentPointNo = submID_title;

				// Returning true consumes the click, so the default camera move and info window do
				// not happen.
				return true;
			}
		});
		mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng latLng) {
			}
		});
	}

	/**
	 * Static, and holds only a weak reference, so queued messages do not keep a destroyed activity
	 * alive; once the activity is collected, messages are dropped.
	 */
	static class AlgHandler extends Handler {
		private final WeakReference<HistoryActivity_playback> mActivity;

		AlgHandler(HistoryActivity_playback activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HistoryActivity_playback hActivity = mActivity.get();
			if (hActivity != null)
				hActivity.alg_handleMessage(msg);
		}
	}

	/**
	 * Runs on the handler's thread. Code 0 reports readiness, 1 carries an AlgResults or null, 2
	 * redraws the current position, 4 only resumes stepping, and 5 carries a double array used for
	 * the result circle.
	 */
	private void alg_handleMessage(Message message) {
		switch (message.what) {
			case 0:
				Toast.makeText(mContext, "Algorithm is Ready!!", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				try {
					Log.d(TAG, "ALG_RESULT");
					// A null result only lets the Timer step on; nothing is drawn.
					if (message.obj == null) {
						gotoNext = true;
					} else {
						res = (AlgResults) message.obj;
						// Earlier overlays are removed before new ones are added, so the map shows
						// only the latest grid and com2 rectangle.
						if (mPolyGrid_alg != null)
							mPolyGrid_alg.remove();
						if (mPoly_com2 != null)
							mPoly_com2.remove();

						PolygonOptions polyOpt_alg = new PolygonOptions()
								.add(res.getGridPosition()[0],
										res.getGridPosition()[1],
										res.getGridPosition()[2],
										res.getGridPosition()[3])
								.strokeWidth(3.0f)
								.strokeColor(Color.RED);
						mPolyGrid_alg = mMap.addPolygon(polyOpt_alg);

						if (mMarker_alg_nlls != null)
							mMarker_alg_nlls.remove();
						// The COM marker is replaced only when COM is enabled, so turning it off
						// leaves the last one on the map.
						if (alg_com && mMarker_alg_com != null)
							mMarker_alg_com.remove();

						mMarker_alg_nlls = mMap.addMarker(new MarkerOptions()
								.position(res.getResult_NLLS())
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_nlls))
								.title("NLLS"));
						tv_index.setText("Index : " + String.valueOf(currentPointNo));
						if (alg_com) {
							mMarker_alg_com = mMap.addMarker(new MarkerOptions()
									.position(res.getResult_COM())
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_com))
									.title("COM"));
							// Math.round(x * 100) / 100.0 keeps two decimals: 12.3456 becomes 1235
							// and then 12.35.
							tv_com_errdis.setText(String.valueOf(Math.round(res.getErrorDistance_COM() * 100.0) / 100.0) + " m");
							tv_com_gridpo.setText(String.valueOf(res.getGridCellPosition_COM()[0] + "," + String.valueOf(res.getGridCellPosition_COM()[1])));
						}
						tv_nlls_errdis.setText(String.valueOf(Math.round(res.getErrorDistance_NLLS() * 100.0) / 100.0) + " m");
						tv_nlls_gridpo.setText(String.valueOf(res.getGridCellPosition_NLLS()[0] + "," + String.valueOf(res.getGridCellPosition_NLLS()[1])));
						tv_cha.setText("Threshold : " + String.valueOf(Math.round(res.getThreshold() * 100.0) / 100.0));

						mAlgresult_ArrList.add(res);

						Log.d(TAG, " [No] " + res.getPointIndex() + " [Cur_Power] " + res.getPointPower() + " [Distance] " + distanceTo(source_point,mTraceArray.get(currentPointNo).getLatLng()) + " [NLLS_Err] " + res.getErrorDistance_NLLS());

						// The corners go NE, NW, SW, SE around the com2 bounds, so the polygon is
						// the rectangle itself and not a crossed shape.
						mPoly_com2 = mMap.addPolygon(new PolygonOptions()
								.add(res.getCom2Bound().northeast)
								.add(new LatLng(res.getCom2Bound().northeast.latitude,res.getCom2Bound().southwest.longitude))
								.add(res.getCom2Bound().southwest)
								.add(new LatLng(res.getCom2Bound().southwest.latitude,res.getCom2Bound().northeast.longitude))
								.strokeColor(ALT_CIRCLE_GRADIENT_COLORS[6])
								.fillColor(ALT_CIRCLE_GRADIENT_COLORS[6]));

						// Placed after all drawing: any exception thrown above skips it, and the
						// Timer then stays paused until code 4 or another result arrives.
						gotoNext = true;
						getFirstAlgRes = false;
						// The first result only records its center. After that, each result with
						// the same center adds one, and any other center resets the count to 0.
						if (mLatlng_com2_last != null) {
							if (mLatlng_com2_last.equals(res.getCom2Bound().getCenter()))
								mLatlng_com2_last_remainCNT += 1;
							else
								mLatlng_com2_last_remainCNT = 0;
						}
						Log.d(TAG, "[com2_last_remainCNT] " + mLatlng_com2_last_remainCNT);
						mLatlng_com2_last = res.getCom2Bound().getCenter();
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
				break;
			case 2:
				try {
					if (currentPointNo > 0) {
						// Bearing from the previous point to this one, in degrees east of true
						// north, so the icon points the way of travel; point 0 keeps its rotation.
						float rotate = bearingTo(mTraceArray.get(currentPointNo - 1).getLatLng(), mTraceArray.get(currentPointNo).getLatLng());
						myPositionMarker.setRotation(rotate);
					}
					LatLng curPostion = mTraceArray.get(currentPointNo).getLatLng();
					myPositionMarker.setPosition(curPostion);
					// Changes the icon of the point just reached so visited points stand apart
					// from the rest.
					mMarkerArray.get(currentPointNo).setIcon(
							BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
					tv_max.setText("Current : " + String.valueOf(Math.round(mTraceArray.get(currentPointNo).getmMaxTraceData() * 100.0) / 100.0) + " dBm");
					tv_min.setText("Max,Min : " + String.valueOf(Math.round(findingAlg.getMaxPower_ori() * 100.0) / 100.0) + " , "
							+ String.valueOf(Math.round(findingAlg.getMinPower_ori() * 100.0) / 100.0));
				} catch (Exception e) {
					e.getStackTrace();
				}
				break;
			case 4:
				gotoNext = true;
				break;
			case 5:
				// The log labels read the four values as latitude, longitude, count and size.
				double[] res_nlls_circle = (double[]) message.obj;
				Log.d(TAG, "[res_nlls_circle[2]] " + res_nlls_circle[2]);
				LatLng res_nlls_latlng = new LatLng(res_nlls_circle[0], res_nlls_circle[1]);
				Log.d(TAG, "[LAT] " + res_nlls_circle[0] + " , [LNG] " + res_nlls_circle[1] + " , [Count] " + res_nlls_circle[2] + " , [Size] " + res_nlls_circle[3]);
				Log.d(TAG, "[mAlgresult_ArrList SIZE] " + mAlgresult_ArrList.size());

				// Stays 0 when the latitude is not positive; the mode minimum below then sets the
				// radius, and the mode keeps its previous value.
				double radios = 0.0;
				if (res_nlls_circle[0] > 0) {
					float com2_to_nlls_distance = distanceTo(res_nlls_latlng, mAlgresult_ArrList.get(mAlgresult_ArrList.size() - 1).getCom2Bound().getCenter());

					// Radius shrinks as count grows: with size 100 and count 10 it is 100 * (1.2 -
					// 0.2) = 100 m, and with count 30 it is 60 m.
					radios = res_nlls_circle[3] * (1.2 - res_nlls_circle[2] * 0.02);
					Log.d(TAG, "[radios] " + radios);
					if (res_nlls_circle[0] > 0) {
						// The NLLS point is compared with the latest com2 center: more than 100 m
						// apart gives mode 0, otherwise mode 2.
						if (com2_to_nlls_distance > 100)
							preresultmode = 0;
						else {
							preresultmode = 2;
						}
						// Mode 4 needs agreement within 100 m plus either a count above 30 or a
						// fill percent above 61.
						if ((res_nlls_circle[2] > 30
								|| mAlgresult_ArrList.get(mAlgresult_ArrList.size() - 1).getmFinalFillPercent() > 61)
								&& com2_to_nlls_distance < 100) {
							preresultmode = 4;
							if (!isFindSource) {
								// Looks up addresses for the current position ("from") and the
								// estimated point ("to"); handleGetDirectionsResult shows only the
								// "to" one.
								ga = new GetAddress("from", myPositionMarker.getPosition().latitude, myPositionMarker.getPosition().longitude, HistoryActivity_playback.this);
								ga.execute();
								ga = new GetAddress("to", res_nlls_circle[0], res_nlls_circle[1], HistoryActivity_playback.this);
								ga.execute();

								showSuspectedAreaInfoview(false);

								mSound.PlaySound(0, 0);
								isFindSource = true;
							}
						}
					}
				}
				// Minimum radius per mode, in meters: for example, mode 2 with a computed 60 m is
				// drawn at 100 m.
				switch (preresultmode) {
					case 0:
						if (radios < 200)
							radios = 200;
						break;
					case 2:
						if (radios < 100)
							radios = 100;
						break;
					case 4:
						if (radios < 50)
							radios = 50;
						break;
				}

				Log.d(TAG, "[preresultmode] = " + preresultmode);
				// A positive count updates or creates the circle; a zero count only fades an
				// existing one to the lighter color of the same pair.
				if (res_nlls_circle[2] > 0) {
					if (mCircle_alg_nlls1 != null) {
						mCircle_alg_nlls1.setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]);
						mCircle_alg_nlls1.setRadius(radios);
						float move_distance = distanceTo(mCircle_alg_nlls1.getCenter(), res_nlls_latlng);
						// Small shifts of 50 m or less leave the center where it is, so the circle
						// does not jitter.
						if (move_distance > 50) {
							animateCircle(res_nlls_latlng);
						}
					} else {
						// Built only once after each file load, because refreshHistory sets this
						// field to null after clearing the map.
						mCircle_alg_nlls1 = mMap.addCircle(new CircleOptions()
								.center(res_nlls_latlng)
								.radius(radios)
								.strokeColor(ALT_CIRCLE_GRADIENT_COLORS[7])
								.strokeWidth(0.0f)
								.fillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]));
						mSound.PlaySound(0, 0);
					}
				} else {
					if (mCircle_alg_nlls1 != null) {
						mCircle_alg_nlls1.setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode + 1]);
						// A zero count while in mode 4 clears the latch so a later strong result
						// announces again.
						if (preresultmode == 4)
							isFindSource = false;
					}
				}

				tv_maxgridcell.setText("[Fill %] " + mAlgresult_ArrList.get(mAlgresult_ArrList.size() - 1).getmFinalFillPercent());
				tv_maxgridcnt.setText("Count : " + String.valueOf(Math.round(res_nlls_circle[2] * 100) / 100.0) + " / Radios : " + radios);

				break;
		}
	}

	/**
	 * Receives an address with a tag; only results not tagged "from" reach the panel title and the
	 * detail text.
	 */
	public void handleGetDirectionsResult(String address, String FT) {
		if (!FT.equals("from")) {
			tv_susarea_title_addr.setText(address);
			tv_susarea_detail_Taddr.setText(address);
		}
	}


	private void drawFCircle(int mode, int runOnce) {
		if (mode == 1) {
			mCircle_alg_nlls1 = mMap.addCircle(new CircleOptions()
					.center(point1_circle)
					.radius(point1_radios)
					.strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
					.strokeWidth(1.0f)
					.fillColor(ALT_CIRCLE_GRADIENT_COLORS[0]));
			mCircle_alg_nllsA = mMap.addCircle(new CircleOptions()
					.center(point1_circle)
					.radius(point1_radios)
					.strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
					.strokeWidth(2.0f));
			createLatLngBoundsObject(mTraceArray.get(currentPointNo).getLatLng(), point1_circle);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point1_circle, 16));
			mSound.PlaySound(0, 0);

			vAnimator.setRepeatCount(ValueAnimator.INFINITE);
			vAnimator.setRepeatMode(ValueAnimator.RESTART);
			vAnimator.setIntValues(50, 400);
			vAnimator.setDuration(1000);
			vAnimator.setEvaluator(new IntEvaluator());
			vAnimator.setInterpolator(new AccelerateInterpolator());
			vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					float val = valueAnimator.getAnimatedFraction();
					Log.e("", "" + val);

					mCircle_alg_nllsA.setRadius(val * 200);
				}
			});
			vAnimator.start();
		} else {
			vAnimator.cancel();
			mCircle_alg_nllsA.remove();

			mCircle_alg_nlls1.remove();

			mCircle_alg_nlls1 = mMap.addCircle(new CircleOptions()
					.center(point2_circle)
					.radius(point2_radios)
					.strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
					.strokeWidth(1.0f)
					.fillColor(ALT_CIRCLE_GRADIENT_COLORS[4]));
			mCircle_alg_nlls2 = mMap.addCircle(new CircleOptions()
					.center(point2_circle)
					.radius(point2_radios * 0.75)
					.strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
					.strokeWidth(1.0f)
					.fillColor(ALT_CIRCLE_GRADIENT_COLORS[4]));
			mCircle_alg_nlls3 = mMap.addCircle(new CircleOptions()
					.center(point2_circle)
					.radius(point2_radios * 0.5)
					.strokeColor(ALT_CIRCLE_GRADIENT_COLORS[1])
					.strokeWidth(1.0f)
					.fillColor(ALT_CIRCLE_GRADIENT_COLORS[4]));
			mCircle_alg_nllsA = mMap.addCircle(new CircleOptions()
					.center(point2_circle)
					.radius(point2_radios)
					.strokeColor(ALT_CIRCLE_GRADIENT_COLORS[5])
					.strokeWidth(2.0f));
			createLatLngBoundsObject(mTraceArray.get(currentPointNo).getLatLng(), point2_circle);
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
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					float val = valueAnimator.getAnimatedFraction();
					Log.e("", "" + val);

					mCircle_alg_nllsA.setRadius(val * 100);
				}
			});
			vAnimator2.start();
		}
	}


	private LatLngBounds createLatLngBoundsObject(LatLng firstLocation,
	                                              LatLng secondLocation) {
		if (firstLocation != null && secondLocation != null) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(firstLocation).include(secondLocation);

			return builder.build();
		}
		return null;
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
	 * Distance in meters between the two points, from Location.distanceTo; it overwrites the
	 * shared loc_p1 and loc_p2.
	 */
	private float distanceTo(LatLng source, LatLng destination) {
		loc_p1.setLatitude(source.latitude);
		loc_p1.setLongitude(source.longitude);
		loc_p2.setLatitude(destination.latitude);
		loc_p2.setLongitude(destination.longitude);
		return loc_p1.distanceTo(loc_p2);
	}

	/**
	 * Initial bearing in degrees east of true north from Location.bearingTo; it also overwrites
	 * loc_p1 and loc_p2.
	 */
	public float bearingTo(LatLng source, LatLng dest) {
		loc_p1.setLatitude(source.latitude);
		loc_p1.setLongitude(source.longitude);
		loc_p2.setLatitude(dest.latitude);
		loc_p2.setLongitude(dest.longitude);

		return loc_p1.bearingTo(loc_p2);
	}

	/**
	 * Loads a file: clears the map and all lists, parses it, and picks its source and direction.
	 * It then reverses the points if needed, starts a new worker and draws every point. Any
	 * exception is only logged, which can leave the screen partly reset.
	 */
	public void refreshHistory(String filename) {
		try {
			Log.d(TAG, "refreshHistory > filename = " + filename);
			// clear removes every overlay, so each stored circle or marker reference now points at
			// something removed; that is why the result circle is nulled next.
			mMap.clear();
			mCircle_alg_nlls1 = null;
			mMarkerArray.clear();
			mTraceArray.clear();
			mTraceArray_MakePoint.clear();
			mTraceArray_back.clear();
			currentPointNo = 0;
			// lastalgSize is taken from this list, so it matches the reversed list too.
			mTraceArray = new HistoryParser().parsing(mRoot + "/" + filename);
			lastalgSize = mTraceArray.size();
			// A name without its own source point keeps this fixed point and forward playback.
			source_point = alg_source;
			isback = false;
			setSourceLocation(filename);

			Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());
			// Reversing the order makes playback start from the file's last point. isback is set
			// by the file name in setSourceLocation.
			if (isback) {
				for (int i = mTraceArray.size() - 1; i >= 0; i--) {
					mTraceArray_back.add(mTraceArray.get(i));
				}
				Log.d(TAG, " is BACK = true,  mTraceArray_back.size() = " + mTraceArray_back.size());
				mTraceArray.clear();
				for (int i = 0; i < mTraceArray_back.size(); i++) {
					mTraceArray.add(mTraceArray_back.get(i));
				}
				Log.d(TAG, " is BACK = true,  mTraceArray.size() = " + mTraceArray.size());
			}
			// An empty file draws nothing and starts no worker, and it leaves isAlgmode as it was.
			if (mTraceArray.size() != 0) {
				isAlgmode = true;
				// Each load gets a new worker set up from the current alg_* values; start runs
				// after all the setters.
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
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {//SeekBar調整監聽器
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,//拖動條進度改變
					                              boolean fromUser) {
						// The label follows the drag; the worker is only updated in
						// onStopTrackingTouch, when the thumb is released.
						tv_powerlimit.setText(String.valueOf(progress));//動態文字顯示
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
					float frequency = mTraceArray.get(i).getFrequency();
					float mMaxData = mTraceArray.get(i).getmMaxTraceData();
					double mLatitude = mTraceArray.get(i).getLatitude();
					double mLongitude = mTraceArray.get(i).getLongitude();

					// Stores the LatLng on each trace so later code can use getLatLng without
					// rebuilding it.
					mTraceArray.get(i).setLatLng(new LatLng(mLatitude, mLongitude));

					DecimalFormat df = new DecimalFormat("###,###,###,###");
					String d = df.format(frequency);
					String tmp = "[" + i + "] " + String.valueOf(mMaxData);

					MarkerOptions opts = new MarkerOptions()
							.position(mTraceArray.get(i).getLatLng())
							.title(String.valueOf(i))
							.snippet(tmp)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pinmarker));
					Marker mMarker1 = mMap.addMarker(opts);
					mMarkerArray.add(mMarker1);

					// A 5 m dot colored by the point's max power through setRColor.
					CircleOptions options = new CircleOptions()
							.center(mTraceArray.get(i).getLatLng())
							.radius(5)
							.fillColor(AshadeColor[setRColor(mMaxData)])
							.strokeColor(AshadeColor[setRColor(mMaxData)])
							.strokeWidth(1);
					Circle mCircle = mMap.addCircle(options);
				}

				MarkerOptions opts = new MarkerOptions()
						.title("MYLOCATION")
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.map_mylocation_1_160px))
						.position(mTraceArray.get(0).getLatLng());
				// Created only after the loop, so code 2 and the stop button depend on a non-empty
				// load having run.
				myPositionMarker = mMap.addMarker(opts);

				MarkerOptions sou = new MarkerOptions()
						.title("SOURCE")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon))
						.position(source_point);
				mMap.addMarker(sou);

				// Zoom 16 centered on point 0, the first point in playback order, which is the
				// file's last point when reversed.
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	private double getPathloss(double distance) {
		double res = 0.0, P0 = 10.0;
		double lamda = 1800;
		double d0 = 1000;
		res = P0 - (32.44 + 20 * (Math.log10(lamda)) + 20 * (Math.log10(distance / d0)));
		return res;
	}

	/**
	 * Returns the directory's names in String order, so "vtest10.xml" sorts before "vtest2.xml".
	 * It returns null when the path is not a directory, and only then does it leave mPath
	 * unchanged.
	 */
	public String[] getFileList(String sdcardRootPath) {
		String str = sdcardRootPath;
		File fileRoot = new File(str);

		Log.d("JBLEE", "getFileList str path = " + str);
		if (!fileRoot.isDirectory()) {
			Log.d("JBLEE", "fileRoot.isDirectory() == false");
			return null;
		}
		mPath = str;
		String[] strList = fileRoot.list();
		Arrays.sort(strList);
		return strList;
	}

	public String getAbsolutePath(String str) {
		String path;
		// ".." drops the last path segment: "/a/b" becomes "/a". Any other name is appended with a
		// slash.
		if ("..".equals(str)) {
			int last = mPath.lastIndexOf("/");
			path = mPath.substring(0, last);
		} else {
			path = mPath + "/" + str;
		}
		return path;
	}


	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		                        long id) {
			selectItem(position);
		}
	}

	/**
	 * The title is set before loading, so it shows the file name even if parsing fails.
	 */
	private void selectItem(int position) {
		mDrawerList.setItemChecked(position, true);
		setTitle(fileList[position]);
		refreshHistory(fileList[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Stored so the drawer-close callback can restore it.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "#onResume");

		// Runs on every resume, including a return from SettingsActivity. The values are stored as
		// strings and parsed with Integer.parseInt, which throws on any non-numeric value. A
		// worker that is already running keeps the settings it got at load time.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		alg_interval = Integer.parseInt(prefs.getString("alg_interval", "3"));
		alg_grid_extensionRatio = Integer.parseInt(prefs.getString("alg_gridratio", "3"));
		alg_gridCount = Integer.parseInt(prefs.getString("alg_gridcount", "20"));
		alg_gridCount_res = Integer.parseInt(prefs.getString("alg_gridcount_resnlls", "5"));
		alg_powerLimit = Integer.parseInt(prefs.getString("alg_powerlimit", "10"));
		alg_COMweight = Integer.parseInt(prefs.getString("alg_comweight", "1000"));
		alg_makepointmode = prefs.getBoolean("alg_makepointmode", false);
		alg_com = prefs.getBoolean("alg_com", true);
		tv_powerlimit.setText(String.valueOf(alg_powerLimit));
		// setProgress only fires onProgressChanged, which updates the label; the worker's limit
		// does not change here.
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
		// Stops the Timer so no points are stepped while the activity is not visible.
		isPlay = false;
		setTimer(false);
		Log.d(TAG, "#onStop");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer icon in line with the drawer state restored after creation.
		mDrawerToggle.syncState();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG, "#onBackPressed");
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		mDrawerToggle.onConfigurationChanged(config);
	}

	/**
	 * Maps known file names to a fixed source point and a playback direction. Unknown names leave
	 * the defaults set by refreshHistory: alg_source and forward order.
	 */
	public void setSourceLocation(String filename){
		source_point_array.add(new LatLng(37.480031, 126.886853));
		source_point_array.add(new LatLng(37.481300, 126.878155));
		source_point_array.add(new LatLng(37.481300, 126.878155));
		source_point_array.add(new LatLng(37.420493, 126.890421));
		source_point_array.add(new LatLng(37.420493, 126.890421));
		source_point_array.add(new LatLng(37.364020, 126.923632));
		source_point_array.add(new LatLng(37.364020, 126.923632));
		source_point_array.add(new LatLng(37.382532, 126.958257));
		source_point_array.add(new LatLng(37.383448, 126.962293));
		source_point_array.add(new LatLng(37.461916, 126.863208));
		source_point_array.add(new LatLng(37.481300, 126.878155));
		source_point_array.add(new LatLng(37.492643, 126.899375));
		source_point_array.add(new LatLng(37.521218, 126.926712));
		source_point_array.add(new LatLng(37.521218, 126.926712));

		// Each vtestN case takes entry N - 1 of source_point_array.
		switch (filename) {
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
	 * Buckets a power value into a color index 0 to 6 using the table picked by mPowerThreshold.
	 * With table 2, -52 is not above -50 but is above -55, so it returns 4. Bounds are strict, so
	 * exactly -40 gives 5. Anything at or below the bottom bound, and any other table number,
	 * gives 0.
	 */
	private int setRColor(float mMaxData) {
		switch (mPowerThreshold) {
			case 1:
				if (mMaxData > -55) return 6;

				else if (mMaxData > -60) return 5;
				else if (mMaxData > -65) return 4;
				else if (mMaxData > -70) return 3;
				else if (mMaxData > -75) return 2;
				else if (mMaxData > -80) return 1;
				else if (mMaxData > -90) return 0;
				else return 0;

			case 2:
				if (mMaxData > -40) return 6;
				else if (mMaxData > -50) return 5;
				else if (mMaxData > -55) return 4;
				else if (mMaxData > -60) return 3;
				else if (mMaxData > -65) return 2;
				else if (mMaxData > -70) return 1;
				else if (mMaxData > -80) return 0;
				else return 0;
			case 3:
				if (mMaxData > -30) return 6;
				else if (mMaxData > -40) return 5;
				else if (mMaxData > -45) return 4;


				else if (mMaxData > -50) return 3;
				else if (mMaxData > -55) return 2;
				else if (mMaxData > -60) return 1;
				else if (mMaxData > -70) return 0;

				else return 0;

			default:
				return 0;
		}
	}

	private void getScreenDimension() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screen_width = size.x;
		screen_height = size.y;
	}
}
