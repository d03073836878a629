/*
 * Lists saved measurement XML files in a side drawer and plots the trace points of a chosen file
 * on either a Google map or an offline osmdroid map. onCreate picks the map kind from preferences
 * and the system language, wraps it in an IMap, and scans the save folder for .xml files, newest
 * first, into mFileArray, the list the drawer adapter shows. Tapping a row goes through selectItem
 * to refreshHistory, which parses the file and adds one coloured circle marker per point. onResume
 * registers a USB receiver when the "ConType" preference is "usb", and onPause unregisters it
 * under the same check.
 */
package soltetec.viavi.com.eagleeye.History;

import android.app.ActionBar;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.text.DateFormat;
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
import soltetec.viavi.com.eagleeye.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.Maps.ISetZoomLevelListener;
import soltetec.viavi.com.eagleeye.Maps.OsmMapView;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

public class HistoryActivity extends FragmentActivity {
	/**
	 * Action string of the PendingIntent built in onResume; the receiver filter listens for the
	 * same string, so both must stay equal.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private String TAG = HistoryActivity.class.getSimpleName();
	/**
	 * Set to the save folder in onCreate; refreshHistory joins it with "/" and the chosen file
	 * name.
	 */
	private String mRoot = "";
	/**
	 * Written only by getFileList and read by getAbsolutePath, so getAbsolutePath needs
	 * getFileList to have run first.
	 */
	private String mPath = "";
	/**
	 * Replaced by the parser's result on every refreshHistory call.
	 */
	ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
	/**
	 * The drawer adapter holds this same list, so a drawer position indexes straight into it in
	 * selectItem.
	 */
	ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();
	private int measuremode = 0;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;
	final Context mContext = this;
	FloatingActionsMenu fab_menu;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private int nLoadCount = 0;
	/**
	 * Kept as strings and parsed back with Float.parseFloat in getColor; refreshHistory overwrites
	 * both before any marker colour is computed.
	 */
	private String mScale = "10";
	private String mRefLevel = "0";
	/**
	 * Read in onResume and tested again in onPause, so the receiver is unregistered only on the
	 * same condition under which it was registered.
	 */
	private String conType = "wifi";
	private ViewFlipper mapviewFlipper;

	/**
	 * Tracks the satellite toggle state; it flips on each press of the map-type button.
	 */
	private boolean isMaptypeOn = false;
	/**
	 * These values match the numeric "maptype" preference string parsed in onCreate.
	 */
	private final int MAPTYPE_GOOGLEMAP = 0;
	private final int MAPTYPE_OSM = 1;
	private IMap mMap;
	private int mMapType = MAPTYPE_GOOGLEMAP;

	private MapView gMapVIew = null;
	private org.osmdroid.views.MapView oMapVIew = null;
	private String m_strLanguage;
	private int zoomCnt = 0;
	private int mMainViewType = 1; // 0: Dot view, 1: heatmap;
	private String mOffMapRoot = EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;
	private ColorBar cb;
	/**
	 * Chosen in onCreate from the system language; refreshHistory sets a marker icon only when
	 * this is LOC_SOURCE_GOOGLEAPI.
	 */
	public int mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
	public static int LOC_SOURCE_GOOGLEAPI = 1;
	public static int LOC_SOURCE_LOCMNG = 2;

	public Typeface robo_medium;
	public Typeface robo_regular;
	public Typeface robo_bold;
	public Typeface robo_light;
	ActionBar ab;
	private static PendingIntent mPermissionIntent;
	UsbManager mUsbManager;
	View mCustomView;
	RelativeLayout rl_actionbar, rl_mapcontrol;
	TextView tv_title, tv_specCtr_title;
	private TextView tv_maxdata;
	ImageView iv_history_back, iv_report;
	RelativeLayout rl_history_titleback;
	SoundEffect mSound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "#onCreate");
		setContentView(R.layout.history_main);

		mapviewFlipper = (ViewFlipper) findViewById(R.id.mapview_flipper_his);
		SharedPreferences SP = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// The preference is stored as a string; a default of "0" selects the Google map, and a
		// non-numeric value would make parseInt throw.
		mMapType = Integer.parseInt(SP.getString("maptype", "0"));

		Locale systemLocale = getApplicationContext().getResources()
				.getConfiguration().locale;
		systemLocale.getDisplayCountry();
		String strCountry = systemLocale.getCountry();
		m_strLanguage = systemLocale.getLanguage();

		Log.d(TAG, " language >> " + m_strLanguage + " / country >> "
				+ strCountry);

		// A Chinese system language overrides the preference, forcing the OSM map and the
		// location-manager source.
		if (m_strLanguage.equals("zh")) {
			mGPSLocationSource = LOC_SOURCE_LOCMNG;
			mMapType = MAPTYPE_OSM;
		} else {
			mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
		}


		Log.d(TAG, "onCreate maptype old = " + mMapType);

		Log.d(TAG, "onCreate maptype old = " + mMapType);
		Log.d(TAG, "[is_demomode] mMapType  = " + mMapType);

		mMap = null;
		// Only values 0 and 1 build a map; every later call on mMap relies on one of these cases
		// having run.
		switch (mMapType) {
		case MAPTYPE_GOOGLEMAP:
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.googlemap_fragment_his);
			mMap = new GoogleMapView(mContext, mapFragment);
			mapviewFlipper.setDisplayedChild(0);
			break;

		case MAPTYPE_OSM:

			// osmdroid wants a user agent before it loads tiles, and loadingOSMmaps needs oMapVIew
			// found first because it installs the tile provider on that view.
			Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");
			oMapVIew = (org.osmdroid.views.MapView) findViewById(R.id.osm_fragment);
			loadingOSMmaps();
			mMap = new OsmMapView(oMapVIew, mContext);
			mapviewFlipper.setDisplayedChild(1);
			break;

		default:
			break;
		}
		// The zoom callback only logs the level.
		mMap.setOnZoomListener(new ISetZoomLevelListener() {
			@Override
			public void setZoomLevel(int zoomLevel) {
				Log.d(TAG, "set Zoom Level = " + zoomLevel);
			}
		});


		robo_medium = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.ttf");
		robo_regular = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");
		robo_bold = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.ttf");
		robo_light = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");

		ab = getActionBar();
		tv_title = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv_title.setLayoutParams(lp);
		tv_title.setText(R.string.history);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setTypeface(robo_medium);
		// Size is in raw pixels, so it is not scaled by screen density.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);

		// setDisplayOptions with only SHOW_CUSTOM clears the other display flags, so the calls
		// below turn home-as-up and the title back on.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(tv_title);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayShowTitleEnabled(true);

		cb = new ColorBar(this);
		// The ColorBar built just above is replaced by the one from the layout; getColor uses this
		// layout instance, which stays hidden.
		cb = (ColorBar) findViewById(R.id.ColorBarHistory);
		cb.setVisibility(View.GONE);


		mSound = new SoundEffect(mContext);
		mSound.setAlarmEnable(SP.getBoolean("alarmsound_map",true));

		mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
		try {
			Log.d(TAG, "mRoot = " + mRoot);

			// The folder is created if missing, and the listing is sorted newest first so the
			// latest saves head the drawer; a null listing lands in the catch and leaves the list
			// empty.
			File f2 = new File(mRoot);

			if (f2.exists() == false)
				f2.mkdirs();

			File filelist2[] = f2.listFiles();
			Arrays.sort(filelist2, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

			Log.d(TAG, "filelist2.length = " + filelist2.length);
			DateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");

			for (File file_historylist : filelist2) {
				String filename = file_historylist.getName();
				String file_date = df.format(new Date(file_historylist.lastModified()));
				// getExtension returns the text after the last dot, or the whole name when there
				// is no dot, so "run.xml" matches and "notes" does not.
				if (getExtension(file_historylist.getName()).equals("xml")) {
					FileItem fileitem = new FileItem(filename,file_date);
					mFileArray.add(fileitem);
				}

			}
		} catch (Exception e) {
			e.getStackTrace();
		}

		// Both titles start as the activity title; the drawer callbacks below switch between them,
		// and setTitle updates mTitle when a file is chosen.
		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);


		MyAdapter adapter = new MyAdapter(this,mFileArray);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.actionbar_back, R.string.drawer_open,
				R.string.drawer_close) {

			public void onDrawerClosed(View view) {

				Log.d(TAG, "#setTitle onDrawerClosed >> " + mTitle);
				ab.setTitle(mTitle);
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {

				Log.d(TAG, "#setTitle onDrawerOpened >> " + mDrawerTitle);
				ab.setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// The drawer opens at start so a file is picked before anything is drawn.
		mDrawerLayout.openDrawer(mDrawerList);






		fab_menu = (FloatingActionsMenu) findViewById(R.id.his_multiple_actions);
		final FloatingActionButton fab1_zoomin = (FloatingActionButton) findViewById(R.id.his_fab1_zoomin);
		final FloatingActionButton fab2_zoomout = (FloatingActionButton) findViewById(R.id.his_fab2_zoomout);
		final FloatingActionButton fab3_sc_toggle = (FloatingActionButton) findViewById(R.id.his_fab3_sc);
		final FloatingActionButton fab4_maptype = (FloatingActionButton) findViewById(R.id.his_fab4_maptype);
		final FloatingActionButton fab5_report = (FloatingActionButton) findViewById(R.id.his_fab5_report);
		fab5_report.setVisibility(View.GONE);
		fab1_zoomin.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick (View v){
		// After animating, the level is read back, truncated to int and written again. Below 3
		// zoom-out is disabled, at 21 or more zoom-in is disabled, otherwise both are enabled; for
		// example a reading of 21 disables zoom-in.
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

		fab2_zoomout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick (View v){
		mMap.animateCamera(2);
		int nLevel = (int) mMap.getZoomLevel();
		Log.d(TAG, "Current Zoom Level = " + nLevel);
		mMap.setZoomLevel(nLevel);
		// The bounds here differ from zoom-in: 3 or less disables zoom-out and only a level above
		// 21 disables zoom-in, so a reading of 21 re-enables both.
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



		fab4_maptype.setOnClickListener(
	new View.OnClickListener() {
		@Override
		public void onClick (View v){
			// Each press flips between the satellite and normal GoogleMap types and swaps the
			// button icon and colours to match.
			if (!isMaptypeOn) { // if isMaptypeOn is false
				isMaptypeOn = true;
				fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_down);
				fab4_maptype.setColorNormalResId(R.color.white_menu);
				fab4_maptype.setColorPressedResId(R.color.white_menu_pressed);
				mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			} else { // isMaptypeOn is true

				isMaptypeOn = false;
				fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_up);
				fab4_maptype.setColorNormalResId(R.color.white);
				fab4_maptype.setColorPressedResId(R.color.white_pressed);
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
		}
	});

		// The satellite toggle is shown only for the Google map.
		if (mMapType == MAPTYPE_GOOGLEMAP) {
			fab4_maptype.setVisibility(View.VISIBLE);
		} else {
			fab4_maptype.setVisibility(View.GONE);
		}
}

/**
 * Creates the offline map folder if needed, lists it newest first and calls selectMapFile for each
 * name ending in ".sqlite", case-insensitively. Each call replaces the tile provider, so the last
 * matching file in that order, the oldest, is the one left active.
 */
private void loadingOSMmaps() {
		File f1 = new File(mOffMapRoot);
		if (f1.exists() == false)
		f1.mkdirs();

		File mapfilelist[] = f1.listFiles();
		// listFiles gives null when the path is not a readable directory; the map then keeps its
		// current tiles.
		if (mapfilelist == null)
		return;
		Arrays.sort(mapfilelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

		Log.d(TAG, "mapfilelist.length = " + mapfilelist.length);

		for (File mapFile : mapfilelist) {
		String file_name = mapFile.getName();
		if (file_name.toLowerCase().endsWith(".sqlite")) {
		selectMapFile(file_name);
		oMapVIew.invalidate();
		}
		}
		}

/**
 * Installs one offline SQLite archive as the OSM tile provider. The folder constant is joined
 * directly to the name with no separator added here. Only a lowercase "sqlite" extension that
 * ArchiveFileFactory has registered passes, so "CITY.SQLITE" is accepted by loadingOSMmaps but
 * skipped here.
 */
public void selectMapFile(String filename){
		String ext = "";
		File f = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + filename);
		Log.d(TAG, "selected file name : " + f.getName());
		ext = getExtension(filename);
		if (f.exists()) {
		if (filename.length() == 0) {
		return;
		}
		if (ArchiveFileFactory.isFileExtensionRegistered(ext) && ext.equals("sqlite")) {
		try {
		final OfflineTileProvider tileProvider = new OfflineTileProvider(
		new SimpleRegisterReceiver(mContext), new File[]{f});

		oMapVIew.setTileProvider(tileProvider);


		// The first tile source name in the first archive is used; with no archive or no source
		// name the default tile source applies.
		IArchiveFile[] archives = tileProvider.getArchives();
		if (archives.length > 0) {
		Set<String> tileSources = archives[0].getTileSources();
		if (!tileSources.isEmpty()) {
		String source2 = tileSources.iterator().next();
		oMapVIew.setTileSource(FileBasedTileSource.getSource(source2));
		} else {
		oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
		}
		} else {
		oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
		}

		oMapVIew.invalidate();
		} catch (final Exception ex) {
		ex.printStackTrace();
		}
		}
		}
		}

/**
 * Returns the text after the last dot, or null when that text is empty. Traces: "run.xml" gives
 * "xml", "run." gives null, and "notes" (no dot, index -1) gives "notes".
 */
public static String getExtension(String fileStr) {
		String fileExtension = fileStr.substring(fileStr.lastIndexOf(".") + 1, fileStr.length());
		return TextUtils.isEmpty(fileExtension) ? null : fileExtension;
		}

/**
 * With isExtension true the leading slash is kept and the extension dropped, so "/sd/run.xml"
 * gives "/run"; with false only the part after the last slash is returned, giving "run.xml".
 */
public static String getFileName(String fileStr, boolean isExtension) {
		String fileName = "";
		if (isExtension == true) {
		fileName = fileStr.substring(fileStr.lastIndexOf("/"), fileStr.lastIndexOf("."));
		} else {
		fileName = fileStr.substring(fileStr.lastIndexOf("/") + 1);
		}
		return fileName;
		}

@Override
public boolean onOptionsItemSelected(MenuItem item) {

		Log.d(TAG, "#onOptionsItemSelected >> " + item.getItemId());
		// The home button closes an open drawer first and only exits when the drawer is already
		// closed, the same rule as onBackPressed.
		switch (item.getItemId()) {
		case android.R.id.home:
		if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
		exitByBackKey();
		} else {
		mDrawerLayout.closeDrawer(mDrawerList);
		}
		return true;

		default:
		return super.onOptionsItemSelected(item);
		}
		}

protected void exitByBackKey() {
		Log.d(TAG, "#exitByBackKey >>");
		finish();
		}

/**
 * Hands the launching intent back with RESULT_OK on every exit path.
 */
public void finish() {
		Intent intent = getIntent();
		setResult(RESULT_OK, intent);
		super.finish();
		}

protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "#onDestroy");
		}

protected void onPause() {
		super.onPause();

		if (conType.equals("usb")) {
		// The catch logs the exception thrown if the receiver was not registered, for example when
		// the preference changed between resume and pause.
		try {
		unregisterReceiver(mUsbReceiver);
		Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
		} catch (Exception e) {
		Log.e(TAG, e.toString());
		}
		}
		}

/**
 * Draws a filled anti-aliased circle centred in a 50x50 ARGB bitmap; the radius is 15 for the
 * Google map and 25 for OSM, where the circle fills the bitmap edge to edge.
 */
private Bitmap getCircleBitmap(int color) {
		Bitmap bitMap = null;
		int circleRadius = 15;
		if (mMapType == MAPTYPE_OSM) {
		circleRadius = 25;
		}
		bitMap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		bitMap = bitMap.copy(bitMap.getConfig(), true);
		Canvas canvas = new Canvas(bitMap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		canvas.drawCircle(25, 25, circleRadius, paint);
		return bitMap;
		}


/**
 * Clears the map, parses mRoot/filename with HistoryParser, stores its measure mode, reference
 * level and scale, then adds one marker per trace point. A file with no points leaves the map
 * empty and the camera where it was.
 */
public void refreshHistory(String filename) {
		mMap.clear();
		if (mTraceArray.size() > 0)
		mTraceArray.clear();
		Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + filename);

		HistoryParser hPa = new HistoryParser();
		mTraceArray = hPa.parsing(mRoot + "/" + filename);
		measuremode = hPa.getMeasureMode();
		float fRefLevel = hPa.getRefLevel();
		mRefLevel = String.valueOf(fRefLevel);
		int nScale = hPa.getScale();
		mScale = String.valueOf(nScale);
		Log.d(TAG, "refreshHistory > mTraceArray_sum.size() = " + mTraceArray.size());
		Log.d(TAG, "mRefLevel = " + mRefLevel);
		Log.d(TAG, "nScale = " + nScale);

		if (mTraceArray.size() != 0) {
		for (int i = 0; i < mTraceArray.size(); i++) {

		// Every point gets its LatLng built first, because the marker loop below reads getLatLng.
		double lat = mTraceArray.get(i).getLatitude();
		double lon = mTraceArray.get(i).getLongitude();
		mTraceArray.get(i).setLatLng(new LatLng(lat, lon));
		}

		int arraycount = mTraceArray.size();

		for (int i = 0; i < arraycount; i++) {

		float freq = mTraceArray.get(i).getFrequency();
		float x_freq = freq;
		float rssi = mTraceArray.get(i).getmMaxTraceData();
		DecimalFormat formatter = new DecimalFormat("###,###,###,###");
		formatter.format(x_freq);
		// getColor maps the point's max trace value through the ColorBar with the reference level
		// and scale just read from this file.
		String alphaColor = getColor(rssi);

		Log.d(TAG, "##$ rssi = " + rssi + " /  alphaColor = " + alphaColor);

		Bitmap mBreadCromCircle = getCircleBitmap(Color.parseColor(alphaColor));

		// The title is the value rounded to two decimals, for example -72.456 becomes -7245.6,
		// rounds to -7246, and gives -72.46. The snippet is "0,mode,frequency,timestamp" with the
		// frequency truncated to a long.
		MarkerOptions markerOptions = new MarkerOptions()
		.position(mTraceArray.get(i).getLatLng())
		.title(String.valueOf(Math.round(rssi * 100.0) / 100.0))
		.snippet(
		"0," + measuremode + "," + (long) freq + "," + mTraceArray.get(i).getTimestamp())
		.flat(true).anchor(0.5f, 0.5f);

		Log.d(TAG, " >> refresh history : " + markerOptions.getTitle() + " / " + markerOptions.getPosition());
		// The bitmap is always passed to addMarker, but it becomes the marker icon only for the
		// Google API location source.
		if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBreadCromCircle));
		}
		mMap.addMarker(markerOptions, mBreadCromCircle);
		}

		// The camera centres on the first point at zoom 16.
		mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);

		}

		}

/**
 * Returns the sorted names in strPath and remembers the path in mPath, or null when strPath is not
 * a directory.
 */
public String[] getFileList(String strPath)
		{
		String fileList[];
		File fileRoot = new File(strPath);
		Log.d(TAG,  "getFileList str path = "+strPath);
		if (fileRoot.isDirectory() == false) {
		Log.d(TAG, "fileRoot.isDirectory() == false");
		return null;
		}
		mPath = strPath;
		fileList = fileRoot.list();
		Arrays.sort(fileList);
		return fileList;
		}

/**
 * ".." drops the last segment of mPath, so "/sd/a/b" gives "/sd/a"; any other name is appended, so
 * "c" gives "/sd/a/b/c".
 */
public String getAbsolutePath(String strFolder)
		{
		String strPath;
		if (Objects.equals(strFolder, "..")) {
		int pos = mPath.lastIndexOf("/");
		strPath = mPath.substring(0, pos);
		}
		else {
		strPath = mPath + "/" + strFolder;
		}
		return strPath;
		}


/**
 * On OSM, open info windows are closed before the markers are replaced. The row is then checked,
 * its file name becomes the title, the file is plotted, and the drawer closes.
 */
private void selectItem(int position) {

		Log.d(TAG, "#selectItem po >> " + position);

		switch (mMapType) {

		case MAPTYPE_GOOGLEMAP:
			break;
		case MAPTYPE_OSM:

			mMap.closeAllInfoWindow();
			break;

		default:
			break;
		}

		// update selected item and title, then close the drawer
		mDrawerList.setItemChecked(position, true);

		setTitle(mFileArray.get(position).getName());

		refreshHistory(mFileArray.get(position).getName());

		mDrawerLayout.closeDrawer(mDrawerList);
		}

/**
 * Updates mTitle so that closing the drawer restores the file name, and also writes the custom
 * action bar TextView, which is the title actually shown.
 */
public void setTitle(CharSequence title) {

		Log.d(TAG, "#setTitle title >> " + title);
		mTitle = title;
		getActionBar().setTitle(mTitle);
		tv_title.setText(mTitle);
		}

protected void onResume() {
		super.onResume();
		Log.d(TAG, "#onResume");
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The preference is re-read on each resume, so conType always reflects the latest setting
		// for the onPause check.
		conType = SP.getString("ConType", "wifi");

		if (conType.equals("usb")) {
		mUsbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
		// The PendingIntent is FLAG_IMMUTABLE and carries ACTION_USB_PERMISSION, which the filter
		// below also accepts, so the permission reply reaches mUsbReceiver.
		mPermissionIntent = PendingIntent.getBroadcast(
		this,
		0,
		new Intent(ACTION_USB_PERMISSION),
		PendingIntent.FLAG_IMMUTABLE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		registerReceiver(mUsbReceiver, filter);
		Log.d(TAG, "**# [USB Receiver] registerReceiver.");
		}

		}

protected void onPostResume() {
		super.onPostResume();
		Log.d(TAG, "#onPostResume");
		}

protected void onStart() {
		super.onStart();
		Log.d(TAG, "#onStart");
		}

protected void onStop() {
		super.onStop();
		Log.d(TAG, "#onStop");
		}

protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
		}

/**
 * Back closes an open drawer first and exits only when the drawer is already closed.
 */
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
 * Forwards a drawer row tap to selectItem with the row position.
 */
private class DrawerItemClickListener implements
		ListView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
							long id) {
		selectItem(position);
	}
}

/**
 * Turns the ARGB int from the ColorBar into a colour string with alpha forced to F0. For example
 * 0xFF12AB34 becomes "FF12AB34", characters 2 to 8 give "12AB34", and the result is "#F012AB34".
 */
private String getColor(float specvalue) {
		int color = cb.getColorCode(specvalue, Float.parseFloat(mRefLevel),
		Float.parseFloat(mScale));

		String color2 = Integer.toHexString(color).toUpperCase();
		String alphaColor = "#F0" + color2.substring(2, 8);
		return alphaColor;

		}

/**
 * On attach it shows a toast and asks for permission on the attached device through
 * mPermissionIntent; on detach it only shows a toast.
 */
private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
		Log.d(TAG, "USB DEVICE ATTACHED");
		Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG)
		.show();
		UsbDevice device = (UsbDevice) intent
		.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		mUsbManager.requestPermission(device, mPermissionIntent);
		} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
		Log.d(TAG, "USB DEVICE DETACHED");
		Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG)
		.show();
		}
		}
		};

/**
 * Holds one drawer row: the file name and its last-modified time formatted in onCreate.
 */
private class FileItem{
	private String name;
	private String date;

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
	public FileItem(String name, String date) {
		this.name = name;
		this.date = date;
	}
}

/**
 * Builds drawer rows from the shared mFileArray. getView inflates a fresh row on every call,
 * without reusing convertView, and sets name and date in the regular Roboto face.
 */
private class MyAdapter extends ArrayAdapter<FileItem> {
	private final Context context;
	private final ArrayList<FileItem> itemsArrayList;

	public MyAdapter(Context context, ArrayList<FileItem> itemsArrayList) {

		super(context, R.layout.drawer_list_item, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.drawer_list_item, parent,
				false);

		TextView tv_listitem = (TextView) rowView.findViewById(R.id.tv_listitem);
		TextView tv_listitem2 = (TextView) rowView
				.findViewById(R.id.tv_listitem2);


		tv_listitem.setText(itemsArrayList.get(position).getName());
		tv_listitem2.setText(itemsArrayList.get(position).getDate());


		tv_listitem.setTypeface(robo_regular);
		tv_listitem2.setTypeface(robo_regular);

		return rowView;
	}
}
}
