/*
 * Lets the user open a saved trace file from a side drawer, plots each trace as an RSSI-colored
 * circle and marker on a Google map, and estimates a source location from the power differences
 * between consecutive traces. Choosing a file calls refreshHistory, which parses it into
 * mTraceArray and draws it; tapping markers copies traces into mTraceArray_MakePoint. The OK
 * button enters algorithm mode on the tapped points or on all points, after which the arrow
 * buttons move currentPointNo and call updateAlg. updateAlg pads the bounding box of the earlier
 * points, drawGrid splits it into a 20 by 20 grid of cell centers, and Cal_NLLS scores each center
 * by squared error and pins the best one. The map arrives asynchronously in onMapReady, so every
 * drawing path relies on mMap having been set there.
 */
package soltetec.viavi.com.eagleeye.History;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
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
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.WriteXml;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class HistoryActivity_Pathloss extends FragmentActivity implements OnMapReadyCallback {

	private String TAG = "EAGLEEYE_HistoryActivity";
	final Context mContext = this;
	private GoogleMap mMap;

	private String mRoot = "";
	private String mPath = "";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mPlanetTitles;
	String[] fileList;
	/**
	 * Traces of the loaded file in file order; the i-th marker in mMarker_ArrList shows the i-th
	 * entry here. refreshHistory("new") points this field at the mTraceArray_MakePoint list
	 * itself, so both names then share one list.
	 */
	ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
	/**
	 * Traces picked by tapping markers, in tap order; a tapped marker is retitled "Selected",
	 * which blocks adding the same marker twice.
	 */
	ArrayList<Trace> mTraceArray_MakePoint = new ArrayList<Trace>();

	private Marker mpreMarker = null;

	ArrayList<String> BSPoint = new ArrayList<String>();

	/**
	 * ARGB fill colors sharing alpha 0x88, indexed 0 to 6 by setRColor from weakest to strongest
	 * signal.
	 */
	private int[] AshadeColor = new int[7];
	/**
	 * Selects which threshold table setRColor uses; only 1, 2 and 3 have a table, any other value
	 * maps every reading to index 0.
	 */
	private int mPowerThreshold = 2;
	private double lat_max;
	private double lat_min;
	private double lng_max;
	private double lng_min;
	private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
	private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();
	private ArrayList<Polygon> mGridBlock  = new ArrayList<Polygon>();

	private double lat_max2;
	private double lat_min2;
	private double lng_max2;
	private double lng_min2;


	/**
	 * Cells per side of the search grid, so each Cal_NLLS call scores 20 x 20 = 400 candidate
	 * centers.
	 */
	private final int GRID_COUNT = 20;
	private LatLngBounds mLatlngBount_GRID[][] = new LatLngBounds[GRID_COUNT][GRID_COUNT];
	/**
	 * Filled by drawGrid and read by Cal_NLLS; row i runs from the north edge down, column j from
	 * the west edge right.
	 */
	private LatLng[][] mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
	private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
	private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();

	/**
	 * Sum of squared residuals per grid cell; it is allocated only in refreshHistory, so Cal_NLLS
	 * must not run before a refreshHistory call.
	 */
	private Double[][] mLatlng_GRID_center_LeastSquare;

	/**
	 * Markers in trace order; the click listener uses a marker's position in this list as its
	 * index into mTraceArray.
	 */
	private ArrayList<Marker> mMarker_ArrList = new ArrayList<Marker>();
	private ArrayList<Circle> mCircle_ArrList = new ArrayList<Circle>();

	/**
	 * Index of the trace shown by myPositionMarker, and also the number of leading traces
	 * updateAlg uses to build the search area.
	 */
	private int currentPointNo = 0;

	Button btn_save, btn_ok;
	ImageButton ib_left, ib_right;
	private Marker myPositionMarker = null;
	/**
	 * Set by the OK button and cleared when a new file loads; the save and arrow buttons do
	 * nothing but toast while it is false.
	 */
	private boolean isAlgmode = false;

	/**
	 * Scratch objects overwritten on every distanceTo call.
	 */
	Location loc_p1 = new Location("dummyprovider");
	Location loc_p2 = new Location("dummyprovider");
	private Marker resMarker = null;
	private Polygon resPolygon = null;

	/**
	 * Size of the point set algorithm mode runs on; the right arrow stops at lastalgSize - 1.
	 */
	private int lastalgSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "#onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_main_makepoint);

		// getMapAsync returns at once, so mMap stays null until onMapReady runs.
		setUpMapIfNeeded();
		mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
		Log.d(TAG, "mRoot = " + mRoot);
		fileList = getFileList(mRoot);
		// getFileList returns null when the save folder is not a directory; an empty array keeps
		// the adapter and selectItem working with no entries.
		if(fileList == null){
			fileList = new String[0];
		}

		// mDrawerTitle is shown while the drawer is open and mTitle is restored on close; setTitle
		// keeps mTitle current.
		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,R.layout.drawer_list_item, fileList));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open, /* "open drawer" description for accessibility */
				R.string.drawer_close /* "close drawer" description for accessibility */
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
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		AshadeColor[0] = 0x8866ffb2;
		AshadeColor[1] = 0x8866ff66;
		AshadeColor[2] = 0x88b2ff66;
		AshadeColor[3] = 0x88ffff66;
		AshadeColor[4] = 0x88ffb266;
		AshadeColor[5] = 0x88ff6666;
		AshadeColor[6] = 0x88990000;

		btn_save = (Button) findViewById(R.id.btn_hisSave);
		btn_ok = (Button) findViewById(R.id.btn_hisOk);

		btn_ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// With no tapped points the user is asked whether to run on every trace; "Yes"
				// returns early when no trace is loaded, because refreshHistory("all") reads the
				// first trace.
				if(mTraceArray_MakePoint.size() == 0){
					new AlertDialog.Builder(HistoryActivity_Pathloss.this).setMessage("포인트가 선택되지 않았습니다. 전체 포인트로 수행하시겠습니까?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which){
							if(mTraceArray.size() == 0){
								return;
							}
							// Alg mode is set before the redraw, and currentPointNo resets to 0 so
							// the first right-arrow press moves to point 1, the first index
							// updateAlg accepts.
							isAlgmode = true;
							refreshHistory("all");
							currentPointNo = 0;
							lastalgSize = mTraceArray.size();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();

				}else{
					isAlgmode = true;
					// "new" replaces mTraceArray with the tapped list, so all later stepping and
					// scoring use only the tapped points, in tap order.
					refreshHistory("new");
					currentPointNo = 0;
					lastalgSize = mTraceArray_MakePoint.size();
				}

			}
		});


		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isAlgmode == false){
					Toast.makeText(HistoryActivity_Pathloss.this, "points is no set.", Toast.LENGTH_SHORT).show();
				}else{

					// In "all" mode with no tapped points this branch is skipped and the tap has
					// no effect.
					if (mTraceArray_MakePoint.size() > 0) {
						Log.d(TAG, "#btn_save.setOnClick");
						LayoutInflater li = LayoutInflater.from(mContext);
						View promptsView = li.inflate(R.layout.savedialog, null);
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

						// set the save dialog layout to the alertdialog builder
						alertDialogBuilder.setView(promptsView);
						final EditText et_save = (EditText) promptsView
								.findViewById(R.id.editTextDialogUserInput);

						// The name field is prefilled with the current time in
						// year-month-day-hour-minute-second form, separated by dashes.
						long now = System.currentTimeMillis();
						String curDate = DateFormat.format("yyyy-MM-dd-HH-mm-ss", now).toString();
						et_save.setText(curDate);

						// set dialog message
						alertDialogBuilder
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {

										String filename;

										filename = et_save.getText().toString();
										// An empty name is rejected with a toast; otherwise the
										// entered name is passed to WriteXml together with 0.
										if (!filename.isEmpty()) {
											new WriteXml(filename, 0);
										} else {
											Toast.makeText(HistoryActivity_Pathloss.this, "File Name is NULL.",
													Toast.LENGTH_SHORT).show();
										}
									}
								})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int id) {
												dialog.cancel();
											}
										});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();

						// show it
						alertDialog.show();
					}
				}
			}

		});
		ib_left = (ImageButton)findViewById(R.id.ib_priv);
		ib_right = (ImageButton)findViewById(R.id.ib_next);

		ib_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(isAlgmode == false){
					Toast.makeText(HistoryActivity_Pathloss.this, "points is not set.", Toast.LENGTH_SHORT).show();
				}else{

					// The index is clamped at 0, and updateAlg runs only for 1 or more because it
					// needs at least one earlier trace for its bounds; stepping from 1 to 0 leaves
					// the last estimate on the map.
					currentPointNo--;
					if(currentPointNo < 0){
						currentPointNo = 0;
					}
					if(currentPointNo >= 1){
						updateAlg();
					}
					Toast.makeText(HistoryActivity_Pathloss.this, "currentPointNo = "+currentPointNo, Toast.LENGTH_SHORT).show();
				}
			}
		});
		ib_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isAlgmode == false){
					Toast.makeText(HistoryActivity_Pathloss.this, "points is no set.", Toast.LENGTH_SHORT).show();
				}else{
					// For example with lastalgSize 5 the index stops at 4; it is raised before
					// updateAlg, so updateAlg always sees at least 1.
					if(currentPointNo < lastalgSize-1){
						currentPointNo++;
						updateAlg();
					}else{
						Toast.makeText(HistoryActivity_Pathloss.this, "Last aPoint.", Toast.LENGTH_SHORT).show();
					}
					Toast.makeText(HistoryActivity_Pathloss.this, "currentPointNo = "+currentPointNo, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Requires currentPointNo of at least 1 and myPositionMarker created by refreshHistory. For
	 * currentPointNo 3 the marker moves to trace 3 and traces 0, 1 and 2 define the search area.
	 */
	public void updateAlg(){
		myPositionMarker.setPosition(mTraceArray.get(currentPointNo).getLatLng());
		int arraycount = 0;
		arraycount = currentPointNo;

		double lat_array[] = new double[arraycount];
		double lng_array[] = new double[arraycount];

		for (int i = 0; i < arraycount; i++) {
			lat_array[i] = mTraceArray.get(i).getLatLng().latitude;
			lng_array[i] = mTraceArray.get(i).getLatLng().longitude;
		}
		// The previous box is removed first so only one search area is drawn.
		if (resPolygon != null)
			resPolygon.remove();
		// drawPolygon sorts both arrays in place, so drawGrid receives them already sorted; both
		// read only the extremes, so the result is the same.
		resPolygon = mMap.addPolygon(drawPolygon(lat_array, lng_array, arraycount));
		drawGrid(lat_array, lng_array, arraycount);
		// Cal_NLLS scores every consecutive pair in mTraceArray, not only the traces used for the
		// bounds.
		Cal_NLLS();
	}
	/**
	 * Builds the same padded box as drawPolygon and stores each cell's bounds and center in the
	 * grid arrays. Example: lat 37.0 to 37.001 and lng 127.0 to 127.0005 give a larger span of
	 * 0.001, a box of 36.997 to 37.004 by 126.997 to 127.0035, and cells 0.00035 high and 0.000325
	 * wide.
	 */
	public void drawGrid(double[] lat, double[] lng, int acount) {
		double lat_max, lng_max;
		double lat_min, lng_min;
		double hight, width, big_vha, lat_cha, lng_cha;


		// Each array is sorted on its own, which breaks the lat/lng pairing, but only the minimum
		// and maximum are read; acount must be at least 1.
		Arrays.sort(lat);
		Arrays.sort(lng);

		lat_max = lat[acount - 1];
		lat_min = lat[0];
		lng_max = lng[acount - 1];
		lng_min = lng[0];
		lat_cha = lat_max - lat_min;
		lng_cha = lng_max - lng_min;

		// The larger span pads both axes, so padding is equal in degrees; if every point is
		// identical the span is 0 and all 400 cells collapse onto that point.
		if (lat_cha > lng_cha) {
			big_vha = lat_cha;
		} else {
			big_vha = lng_cha;
		}

		// widen the area by three times the larger span on each side
		lat_max = lat_max + (3 * big_vha);
		lat_min = lat_min - (3 * big_vha);
		lng_max = lng_max + (3 * big_vha);
		lng_min = lng_min - (3 * big_vha);

		hight = (lat_max - lat_min) / GRID_COUNT;
		width = (lng_max - lng_min) / GRID_COUNT;

		Log.d(TAG, "### drawGrid >> weight = " + width + " , hight = " + hight);

		for (int i = 0; i < GRID_COUNT; i++) {
			for (int j = 0; j < GRID_COUNT; j++) {
				// LatLngBounds takes the southwest corner first, then the northeast corner.
				mLatlngBount_GRID[i][j] = new LatLngBounds(
						new LatLng(lat_max - ((i + 1) * hight), lng_min + (j * width)),
						new LatLng(lat_max - (i * hight), lng_min + ((j + 1) * width)));
				// The list is shared across cells and cleared each time so every center is
				// computed from exactly that cell's four corners.
				mLatlng_GRID_arraylist.clear();
				mLatlng_GRID_arraylist.add(new LatLng(lat_max - (i * hight), lng_min + (j * width)));
				mLatlng_GRID_arraylist.add(new LatLng(lat_max - ((i + 1) * hight), lng_min + (j * width)));
				mLatlng_GRID_arraylist.add(new LatLng(lat_max - ((i + 1) * hight), lng_min + ((j + 1) * width)));
				mLatlng_GRID_arraylist.add(new LatLng(lat_max - (i * hight), lng_min + ((j + 1) * width)));
				mLatlng_GRID_center_location[i][j] = CalculateGoMForGrid(mLatlng_GRID_arraylist);
			}
		}
	}

	/**
	 * Computes the padded box the same way as drawGrid and returns options for a red outline; the
	 * caller adds it to the map. The caller's arrays are sorted in place.
	 */
	public PolygonOptions drawPolygon(double[] lat, double[] lng, int acount) {
		double lat_max, lng_max;
		double lat_min, lng_min;
		double big_vha, lat_cha, lng_cha;

		Arrays.sort(lat);
		Arrays.sort(lng);

		lat_max = lat[acount - 1];
		lat_min = lat[0];
		lng_max = lng[acount - 1];
		lng_min = lng[0];
		lat_cha = lat_max - lat_min;
		lng_cha = lng_max - lng_min;

		if (lat_cha > lng_cha) {
			big_vha = lat_cha;
		} else {
			big_vha = lng_cha;
		}

		lat_max = lat_max + (3 * big_vha);
		lat_min = lat_min - (3 * big_vha);
		lng_max = lng_max + (3 * big_vha);
		lng_min = lng_min - (3 * big_vha);


		Log.d(TAG, "lat_cha = " + lat_cha);
		Log.d(TAG, "lng_cha = " + lng_cha);

		PolygonOptions polygonOptions = new PolygonOptions()
				.add(new LatLng(lat_max,lng_min),
						new LatLng(lat_min,lng_min),
						new LatLng(lat_min,lng_max),
						new LatLng(lat_max,lng_max)).strokeWidth(5);

		polygonOptions.strokeColor(Color.RED);
		return polygonOptions;
	};

	// center of the given vertices, each with weight 1
	private LatLng CalculateGoMForGrid(ArrayList<LatLng> al){

		LatLng returnLatLng = null;
		int vertexcount = al.size();

		// xTemp1 and yTemp1 both just count vertices, so each result is a plain average; four cell
		// corners give the cell center, and an empty list gives 0/0, which is NaN.
		double xTotal = 0, yTotal = 0;
		double xTemp1=0, xTemp2=0, yTemp1=0, yTemp2=0;
		for(int i=0;i<vertexcount;i++){
			xTemp1 += 1;
			xTemp2 += (1 * al.get(i).latitude);
			yTemp1 += 1;
			yTemp2 += (1 * al.get(i).longitude);
		}

		xTotal = xTemp2 / xTemp1;
		yTotal = yTemp2 / yTemp1;

		returnLatLng = new LatLng(xTotal,yTotal);
		return returnLatLng;
	}

	// Algorithm Least Square
	private void Cal_NLLS() {
		// The previous estimate pin is removed so only the newest one stays on the map.
		if (resMarker != null)
			resMarker.remove();
		long start_time = System.currentTimeMillis();
		Log.d(TAG, "### Cal_NLLS START ");

		double Sum_res_err = 0.0;
		int cnt = 0;
		// For each cell center, sums over consecutive trace pairs the squared gap between the
		// measured power drop and the drop predicted by the distance ratio.
		for(int i=0; i< GRID_COUNT; i++) {

			for (int j = 0; j < GRID_COUNT; j++) {
				LatLng xy = mLatlng_GRID_center_location[i][j];
				Sum_res_err = 0;
				for(int k=0; k< mTraceArray.size()-1; k++) {
					// Measured drop from trace k to trace k+1, in the units of getmMaxTraceData.
					double p_kl = mTraceArray.get(k).getmMaxTraceData() - mTraceArray.get(k+1).getmMaxTraceData();
					// Predicted drop is 25 * log10(d(k+1)/d(k)) with distances in meters. Example:
					// d(k) = 10 m and d(k+1) = 25 m give 25 * 0.398 = 9.95; a measured drop from
					// -50 to -60 gives 10, so the residual is 0.05 and adds 0.0025.
					double p_kl_err = Math.log10((distanceTo(mTraceArray.get(k+1).getLatLng(),xy) / distanceTo(mTraceArray.get(k).getLatLng(),xy))) * 25;
					double res_err = p_kl - p_kl_err;
					double res_err1 = Math.pow(res_err,2);
					Sum_res_err = Sum_res_err + res_err1;
					cnt++;
				}

				mLatlng_GRID_center_LeastSquare[i][j] = Sum_res_err;
				Sum_res_err = 0;
			}

		}
		// Cells whose sum is not below 10000000 are never chosen, and strict less-than keeps the
		// first cell in row order on ties; if no cell beats the start value, cell [0][0] is used.
		double min = 10000000;
		int x_point = 0;
		int y_point = 0;
		for(int m=0; m < GRID_COUNT;m++){
			for(int n=0; n < GRID_COUNT;n++){
				if(mLatlng_GRID_center_LeastSquare[m][n] < min){
					x_point = m;
					y_point = n;
					min = mLatlng_GRID_center_LeastSquare[m][n];
				}
			}
		}

		MarkerOptions markerOptions = null;
		markerOptions = new MarkerOptions().position(mLatlng_GRID_center_location[x_point][y_point]).icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon));
		Log.d(TAG, "### RESULT >> [" + x_point + "][" + y_point +"] = " + min );
		resMarker = mMap.addMarker(markerOptions);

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
	 * Location.distanceTo returns meters on the WGS84 ellipsoid; the result is narrowed to float.
	 */
	private float distanceTo(LatLng p1, LatLng p2){
		loc_p1.setLatitude(p1.latitude);
		loc_p1.setLongitude(p1.longitude);
		loc_p2.setLatitude(p2.latitude);
		loc_p2.setLongitude(p2.longitude);
		return (float) loc_p1.distanceTo(loc_p2);


	}

	/**
	 * "new" runs on the tapped points, "all" on the current traces, and any other value is a file
	 * name under mRoot to parse.
	 */
	public void refreshHistory(String filename) {
			// Clearing the map removes every marker, circle and polygon, including the result pin
			// and box; the grid arrays are reallocated so no old cell data remains.
			mMap.clear();
			mMarker_ArrList.clear();
			mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
			mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
			mLatlng_GRID_center_LeastSquare = new Double[GRID_COUNT][GRID_COUNT];
			Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + filename);

			switch (filename){
				case "new":
					mTraceArray = mTraceArray_MakePoint;
					// Needs a non-empty list for get(0); the OK handler only calls this with
					// tapped points present.
					myPositionMarker = mMap.addMarker(new MarkerOptions().title("MYLOCATION").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_1_160px)).position(mTraceArray.get(0).getLatLng()));
					break;
				case "all":
					myPositionMarker = mMap.addMarker(new MarkerOptions().title("MYLOCATION").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_1_160px)).position(mTraceArray.get(0).getLatLng()));
					break;
				default:
					// Loading a file empties both lists, resets the step index and leaves
					// algorithm mode.
					mTraceArray.clear();
					mTraceArray_MakePoint.clear();
					currentPointNo = 0;
					HistoryParser hPa = new HistoryParser();

					mTraceArray = hPa.parsing(mRoot + "/" + filename);
					isAlgmode = false;
					lastalgSize = mTraceArray.size();

					Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());
					break;

			}


			if(mTraceArray.size() ==0){
			}else{
				// Builds each trace's LatLng from its stored coordinates; later code reads
				// positions only through getLatLng.
				for(int i=0; i< mTraceArray.size(); i++){
					double lat = mTraceArray.get(i).getLatitude();
					double lon = mTraceArray.get(i).getLongitude();
					mTraceArray.get(i).setLatLng(new LatLng(lat,lon));
				}

				// Zoom level 18 centered on the first trace.
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(),(float)18));
				PolylineOptions plo = new PolylineOptions().width(10).color(0x5066ffb2).geodesic(true);
		
				double lat_array[] = new double[mTraceArray.size()];
				double lng_array[] = new double[mTraceArray.size()];
		
				int arraycount = mTraceArray.size();
		
				int arraycount2 = 0;
				for (int i = 0; i < arraycount; i++) {
					if (mTraceArray.get(i).getmMaxTraceData() >= -50) {
						arraycount2++;
					}
				}
		
				for (int i = 0; i < arraycount; i++) {
					float freq = 0;
					float rssi = 0;
					double lat = 0;
					double lon = 0;
					
					freq = mTraceArray.get(i).getFrequency();
					rssi = mTraceArray.get(i).getmMaxTraceData();
		
					lat = mTraceArray.get(i).getLatitude();
					lon = mTraceArray.get(i).getLongitude();

					// Groups thousands with separators and drops any fraction, for example
					// 2140000000 becomes 2,140,000,000.
					DecimalFormat formatter = new DecimalFormat("###,###,###,###");
					String freq_str = formatter.format(freq);
					String s = "Frequency = " + freq_str + "   /   \nRSSI = " + rssi;
					double radiusInMeters = 8.0;
					
					MarkerOptions markerOptions = null; 
					markerOptions = new MarkerOptions().position(mTraceArray.get(i).getLatLng()).title(String.valueOf(rssi)).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pinmarker_up));

					// setRColor picks the fill and stroke index from the RSSI; for example -52
					// with mPowerThreshold 2 gives index 4.
					CircleOptions circleOptions = new CircleOptions().center(mTraceArray.get(i).getLatLng()).radius(radiusInMeters).fillColor(AshadeColor[setRColor(rssi)]).strokeColor(AshadeColor[setRColor(rssi)]).strokeWidth(10);

					mCircle_ArrList.add(mMap.addCircle(circleOptions));
					// Markers are appended in trace order after the list was cleared, so list
					// position i matches trace i.
					mMarker_ArrList.add(mMap.addMarker(markerOptions));
					
					lat_array[i] = (mTraceArray.get(i).getLatLng().latitude);
					lng_array[i] = (mTraceArray.get(i).getLatLng().longitude);

                    vertex vt = new vertex();
					vt.setLatitude(lat);
					vt.setLongitude(lon);
					vt.setWeight(rssi);
					// Each trace is also stored as a vertex weighted by its RSSI.
					mLatLng.add(vt);

				}
		}



        // Set again on every refresh, replacing the previous listener.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override            
            public boolean onMarkerClick(Marker marker){

				if("Selected".equals(marker.getTitle())){
					Toast.makeText(HistoryActivity_Pathloss.this,marker.getId()+" is already selected.", Toast.LENGTH_SHORT).show();
				}else {
					// marker ids look like "m<index>"
					String mID = marker.getId();
					String submID = mID.substring(1, mID.length());
					// The position in mMarker_ArrList is used as an index into mTraceArray, because
					// trace markers are added to that list in trace order.
					int submID_int = mMarker_ArrList.indexOf(marker);
					// Markers outside the list, such as the position marker or the result pin,
					// give -1 and the tap is ignored.
					if(submID_int < 0){
						return true;
					}
					// The toast shows the trace index, not the map marker id.
					submID = String.valueOf(submID_int);

					Toast.makeText(HistoryActivity_Pathloss.this, submID, Toast.LENGTH_SHORT).show();

					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
					marker.setTitle("Selected");

					mTraceArray_MakePoint.add(mTraceArray.get(submID_int));
					Log.d(TAG, "mTraceArray_MakePoint.add > " + submID_int);

				}

                // Returning true consumes the tap, so the map neither opens the info window nor
                // moves the camera.
                return true;    
            }    
        });
	}

	/**
	 * Maps a reading to an AshadeColor index using strict greater-than thresholds. With table 2,
	 * -52 fails > -40 and > -50 but passes > -55, giving 4; exactly -50 also gives 4, and anything
	 * at or below -80 stays 0.
	 */
	private int setRColor(float data){
		int resColor = 0;
		switch (mPowerThreshold) {
			case 1:
				if(data > -55){
					resColor = 6;
				}else if(data > -60){
					resColor = 5;
				}else if(data > -65){
					resColor = 4;
				}else if(data > -70){
					resColor = 3;
				}else if(data > -75){
					resColor = 2;
				}else if(data > -80){
					resColor = 1;
				}else if(data > -90){
					resColor = 0;
				}
				break;
			case 2:
				if(data > -40){
					resColor = 6;
				}else if(data > -50){
					resColor = 5;
				}else if(data > -55){
					resColor = 4;
				}else if(data > -60){
					resColor = 3;
				}else if(data > -65){
					resColor = 2;
				}else if(data > -70){
					resColor = 1;
				}else if(data > -80){
					resColor = 0;
				}
				break;
			case 3:
				if(data > -30){
					resColor = 6;
				}else if(data > -40){
					resColor = 5;
				}else if(data > -45){
					resColor = 4;
				}else if(data > -50){
					resColor = 3;
				}else if(data > -55){
					resColor = 2;
				}else if(data > -60){
					resColor = 1;
				}else if(data > -70){
					resColor = 0;
				}
				break;
			default:
				break;
		}
		return resColor;
	}
	
	/**
	 * Returns the entries of a directory sorted by name, or null when the path is not a directory;
	 * on success the path is kept in mPath for getAbsolutePath.
	 */
	public String[] getFileList(String strPath) {

		File fileRoot = new File(strPath);
		Log.d("HISTORY_DEV","getFileList str path = "+strPath);
		if(fileRoot.isDirectory() == false)
		{
			Log.d("HISTORY_DEV","fileRoot.isDirectory() == false");
			return null;
		}

		mPath = strPath;
		String[] fileList = fileRoot.list();
		Arrays.sort(fileList);
		return fileList;
	}

	/**
	 * Resolves against mPath set by getFileList: with mPath "/a/b", ".." gives "/a" and "c" gives
	 * "/a/b/c".
	 */
	public String getAbsolutePath(String strFolder) {
		String strPath;
		if("..".equals(strFolder))
		{
			int pos = mPath.lastIndexOf("/");
			strPath = mPath.substring(0, pos);
		}
		else
		{
			strPath = mPath +"/" +strFolder;
		}
		return strPath;
	}

	/**
	 * Marks the entry, shows its name as the title, loads and draws that file, then closes the
	 * drawer.
	 */
	private void selectItem(int position) {
		mDrawerList.setItemChecked(position, true);
		setTitle(fileList[position]);
		refreshHistory(fileList[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Stores the title so the drawer toggle restores it when the drawer closes.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	/**
	 * Reapplies the map controls on return when the map already exists, since onMapReady runs only
	 * once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "#onResume");
		if (mMap != null) {
			mMap.getUiSettings().setZoomControlsEnabled(true);
			mMap.getUiSettings().setCompassEnabled(true);
			mMap.getUiSettings().setAllGesturesEnabled(true);
			mMap.getUiSettings().setMyLocationButtonEnabled(true);
		}
		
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
	 * syncState runs after state restoration so the drawer indicator matches whether the drawer is
	 * open.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG, "#onBackPressed");
		finish();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	/**
	 * Called once the map fragment has its map; only after this is mMap non-null for drawing.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		setUpMap();
		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.getUiSettings().setAllGesturesEnabled(true);
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
	}

	/**
	 * Requests the map only while mMap is null; the fragment calls onMapReady on this activity
	 * when ready.
	 */
	private void setUpMapIfNeeded(){
		if (mMap == null) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment))
					.getMapAsync(this);
		}
	}

	private void setUpMap() {
	}

    /**
     * Reads base stations from the "BSPoint" preferences: "Status_size" holds the count and
     * "Status_0" onward hold the entries. Returns false and leaves BSPoint empty when the count is
     * 0; a missing entry is added as null.
     */
    public boolean loadBSArray(){

		BSPoint.clear();

		SharedPreferences prefs = getSharedPreferences("BSPoint",0);
		int size = prefs.getInt("Status_size", 0);
		if(size == 0){
			return false;
		}else {
			Log.d(TAG, "BaseStation loadBSArray size = " + size);
			for (int i = 0; i < size; i++) {
				BSPoint.add(prefs.getString("Status_" + i, null));
			}
			return true;
		}
	}

	private void showBaseStation() {

		if(loadBSArray()){
			for (int i = 0; i < BSPoint.size(); i++) {
				// Each entry is split on a comma with optional surrounding spaces, and its first
				// two parts are read as latitude and longitude.
				String[] latLngArray = BSPoint.get(i).split("\\s*,\\s*");
				LatLng LatLng = new LatLng(Double.valueOf(latLngArray[0]), Double.valueOf(latLngArray[1]));
			}
		}

	}

}
