/*
 * Loads a saved trace file chosen from a side drawer, plots each recorded point on a map as a
 * marker and a circle shaded by its RSSI, and estimates a signal source position from those
 * points. Tapping markers collects points into a selection. The OK button enters algorithm mode
 * over that selection or over all points, and the arrow buttons then step through them. Each step
 * calls updateAlg, which outlines a padded box around the points before the current one, splits it
 * into a 20 by 20 grid in drawGrid, and lets Cal_NLLS pin the grid centre whose predicted signal
 * drops best fit the measured ones. refreshHistory must run before any step, because it allocates
 * the grid arrays and places the position marker that updateAlg moves.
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

/**
 * Implements OnMapReadyCallback because the map is delivered asynchronously. Most fields below are
 * state shared between the button listeners, the marker listener and the estimation methods.
 */
public class HistoryActivity_makePoint extends FragmentActivity implements OnMapReadyCallback {

	private String TAG = "EAGLE"+"EYE"+"_HistoryActivity";
	private GoogleMap mMap;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Dialog builders inside anonymous listeners use this field, because there `this` is the
	 * listener rather than the activity.
	 */
	final Context mContext = this;
	private String mRoot = "";
	private String mPath = "";
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private String[] mPlanetTitles;
	

	/**
	 * Sorted names from the save folder; selectItem uses a drawer row position directly as an
	 * index here.
	 */
	String[] fileList;


	/**
	 * Points currently drawn on the map. refreshHistory replaces it with a parsed file, and in
	 * "new" mode it points to the same list object as mTraceArray_MakePoint.
	 */
	ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
	/**
	 * Points picked by tapping markers, in tap order; cleared only when a file is loaded.
	 */
	ArrayList<Trace> mTraceArray_MakePoint = new ArrayList<Trace>();

	Button btn_save;
	Button btn_ok;
	private Marker mpreMarker = null;
	ArrayList<String> BSPoint = new ArrayList<String>();
	
	/**
	 * Seven shade colours indexed by setRColor, from 0 for the weakest band to 6 for the
	 * strongest.
	 */
	private int[] AshadeColor = new int[7];
	
	/**
	 * Chooses which threshold set setRColor applies; 2 selects the MEDIUM band.
	 */
	private int mPowerThreshold = 2;	

	private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
	private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();
	private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();

	// Grid Array
	private final int GRID_COUNT = 20;
	private double lat_max, lat_min, lng_max, lng_min;
	private double lat_max2, lat_min2, lng_max2, lng_min2;
	/**
	 * Bounds of each grid cell as [row][column]. Row 0 is the northernmost row and column 0 the
	 * westernmost.
	 */
	private LatLngBounds mLatlngBount_GRID[][] = new LatLngBounds[GRID_COUNT][GRID_COUNT];
	/**
	 * Cell centres filled by drawGrid and read by Cal_NLLS, which also places its result marker on
	 * one of them.
	 */
	private LatLng mLatlng_GRID_center_location[][] = new LatLng[GRID_COUNT][GRID_COUNT];
	/**
	 * Stays null until refreshHistory allocates it, so Cal_NLLS can only run after a refresh.
	 */
	private Double mLatlng_GRID_center_LeastSquare[][];
	private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();

	private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();

	// tracing result
	private ArrayList<Marker> mMarker_ArrList = new ArrayList<Marker>();
	private ArrayList<Circle> mCircle_ArrList = new ArrayList<Circle>();

	/**
	 * Index of the trace point the position marker sits on. Only points 0 to currentPointNo-1 feed
	 * the estimate.
	 */
	private int currentPointNo = 0;

	private Marker myPositionMarker = null;
	/**
	 * The arrow and save buttons only act while this is true. It is set by the OK button and
	 * cleared when a new file loads.
	 */
	private boolean isAlgmode = false;
	ImageButton ib_left;
	ImageButton ib_right;

	/**
	 * Two reusable Location objects for distanceTo; the constructor needs a provider label, but
	 * only the coordinates set later are used.
	 */
	Location loc_p1 = new Location("dummyprovider");
	Location loc_p2 = new Location("dummyprovider");

	/**
	 * Each of these holds the single result marker or box outline, so that it can be removed
	 * before the next one is drawn.
	 */
	private Marker resMarker = null;
	private Polygon resPolygon = null;
	/**
	 * Number of points available for stepping; the right arrow stops at lastalgSize-1.
	 */
	private int lastalgSize = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "#onCreate");

		setContentView(R.layout.history_main_makepoint);
		
		// The map arrives later in onMapReady, so mMap may still be null when onCreate returns.
		setUpMapIfNeeded();

		mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
		Log.d(TAG, "mRoot = "+mRoot);

		fileList = getFileList(mRoot);
		// A missing save folder gives null; an empty array keeps the adapter and selectItem
		// working with no rows.
		if(fileList == null)
			fileList = new String[0];

		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, fileList));

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Shows the activity title while the drawer is open and the selected file name once it
		// closes.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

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
		
		AshadeColor[0] = 0x8866FFB2;
		AshadeColor[1] = 0x8866FF66;
		AshadeColor[2] = 0x88B2FF66;
		AshadeColor[3] = 0x88FFFF66;
		AshadeColor[4] = 0x88FFB266;
		AshadeColor[5] = 0x88FF6666;
		AshadeColor[6] = 0x88990000;	

		btn_save = (Button) findViewById(R.id.btn_hisSave);
		btn_ok = (Button) findViewById(R.id.btn_hisOk);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, asks whether to run over every loaded point instead.
				if(mTraceArray_MakePoint.size()==0){
					new AlertDialog.Builder(HistoryActivity_makePoint.this)
				    .setMessage("포인트가 선택되지 않았습니다. 전체 포인트로 수행하시겠습니까?")
				    .setPositiveButton("Yes", new DialogInterface.OnClickListener()
				    {
				        @Override
				        public void onClick(DialogInterface arg0, int arg1)
				        {
				        	if(mTraceArray.size()==0)
				        		return;
				        	isAlgmode = true;
							// The "all" path does not reset currentPointNo, so it is reset here
							// after the refresh. lastalgSize bounds the right arrow.
							refreshHistory("all");
							currentPointNo = 0; // for ALG Mode
							lastalgSize = mTraceArray.size();
				        }
				    })
				    .setNegativeButton("No", new DialogInterface.OnClickListener()
				    {
				        @Override
				        public void onClick(DialogInterface dialog, int which)
				        {

				        }
				    }).show();
					
				}else{
					isAlgmode = true;
					// "new" makes the selection the working trace list, so stepping walks the
					// picked points in tap order.
					refreshHistory("new");
					currentPointNo = 0; // for ALG Mode
					lastalgSize = mTraceArray_MakePoint.size();
				}
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(!isAlgmode){
					Toast.makeText(HistoryActivity_makePoint.this, "points is no set.", Toast.LENGTH_SHORT).show();
					return;
				}

				// After entering algorithm mode through the "all" path the selection is empty, so
				// this click does nothing.
				if(mTraceArray_MakePoint.size()>0){

					Log.d(TAG, "#btn_save.setOnClick");

					LayoutInflater li = LayoutInflater.from(mContext);
					final View promptsView = li.inflate(R.layout.savedialog, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( mContext );//다이얼로그 빌드

					// set savedialog.xml to be the layout file of the alertdialog builder
					alertDialogBuilder.setView(promptsView);

					final EditText et_save = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
					long now = System.currentTimeMillis(); // 현재시간을 msec 으로 구한다.
					// Prefills a timestamp name so that the user can accept it without typing.
					String formatDate = DateFormat.format("yyyy-MM-dd-HH-mm-ss", now).toString();
					et_save.setText(formatDate);
					// set dialog message
					alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {

							String filename = et_save.getText().toString();

							// An empty name only shows a toast; nothing is written.
							if(filename.isEmpty()){
								Toast.makeText(HistoryActivity_makePoint.this, "File Name is NULL.", Toast.LENGTH_SHORT).show();
								return;
							}

							new WriteXml(filename, 0);

						}
					})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();					

				}

			}
		});
		
		ib_left = (ImageButton)findViewById(R.id.ib_priv);
		ib_right = (ImageButton)findViewById(R.id.ib_next);
		
		ib_left.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!isAlgmode){
					Toast.makeText(HistoryActivity_makePoint.this, "points is not set.", Toast.LENGTH_SHORT).show();
					return;
				}
				// Clamps at 0. updateAlg runs only from 1 upward, because drawPolygon and drawGrid
				// read element acount-1 of arrays sized currentPointNo.
				currentPointNo--;
				if(currentPointNo < 0)
					currentPointNo = 0;
				if(currentPointNo >= 1){
					updateAlg();
				}
				Toast.makeText(HistoryActivity_makePoint.this, "currentPointNo = "+currentPointNo, Toast.LENGTH_SHORT).show();
			}
		});
		
		ib_right.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!isAlgmode){
					Toast.makeText(HistoryActivity_makePoint.this, "points is no set.", Toast.LENGTH_SHORT).show();
					return;
				}
				// Example: with lastalgSize 5 the index can rise to 4 at most; a further press
				// only shows a toast.
				if(currentPointNo < lastalgSize-1){
					++currentPointNo;
					updateAlg();
				}else{
					Toast.makeText(HistoryActivity_makePoint.this, "Last aPoint.", Toast.LENGTH_SHORT).show();
				}
				Toast.makeText(HistoryActivity_makePoint.this, "currentPointNo = "+currentPointNo, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * Moves the position marker to the current point, then rebuilds the box, the grid and the
	 * estimate from all earlier points. It needs refreshHistory to have placed myPositionMarker
	 * and allocated the grid arrays.
	 */
	public void updateAlg(){
		myPositionMarker.setPosition(mTraceArray.get(currentPointNo).getLatLng());
		// Example: with currentPointNo 3, points 0, 1 and 2 are used and the marker sits on point
		// 3.
		int arraycount = currentPointNo;
		double[] lat_array = new double[arraycount];
		double[] lng_array = new double[arraycount];
		for(int i=0;i<arraycount;i++){
			lat_array[i] = mTraceArray.get(i).getLatLng().latitude;
			lng_array[i] = mTraceArray.get(i).getLatLng().longitude;
		}
		if(resPolygon != null){
			resPolygon.remove();
		}
		
		// drawPolygon sorts the arrays in place before drawGrid sorts them again; both methods
		// read only the extremes, so the second sort changes nothing.
		resPolygon = mMap.addPolygon(drawPolygon(lat_array,lng_array,arraycount));
		drawGrid(lat_array,lng_array,arraycount);
		
		// Must follow drawGrid, because it reads the cell centres computed there.
		Cal_NLLS();
	}

	public void drawGrid(double[] lat, double[] lng, int acount){
		// Latitudes and longitudes are sorted separately, which breaks their pairing; only the
		// minimum and maximum of each are used afterwards.
		Arrays.sort(lat);
		Arrays.sort(lng);
		double lat_max = lat[acount-1];
		double lat_min = lat[0];
		double lng_max = lng[acount-1];
		double lng_min = lng[0];
		double lat_cha = lat_max - lat_min;
		double lng_cha = lng_max - lng_min;
		double big_vha;
		if(lat_cha>lng_cha)
			big_vha = lat_cha;
		else
			big_vha = lng_cha;

		// Pads every side by three times the larger span. Example: spans of 0.001 in latitude and
		// 0.002 in longitude add 0.006 on each side, giving a box 0.013 by 0.014.
		lat_max += 3*big_vha;
		lat_min -= 3*big_vha;
		lng_max += 3*big_vha;
		lng_min -= 3*big_vha;

		double hight, width;
		// With that example, each cell is 0.013/20 = 0.00065 high and 0.014/20 = 0.0007 wide.
		hight = ((lat_max-lat_min)/GRID_COUNT);
		width = ((lng_max-lng_min)/GRID_COUNT);


		Log.d(TAG,"### drawGrid >> weight = "+width+" , hight = "+hight);
		for(int i=0; i<GRID_COUNT; i++){
			for(int j=0; j<GRID_COUNT; j++){
				// Row i counts down from lat_max and column j counts east from lng_min.
				mLatlngBount_GRID[i][j] = new LatLngBounds(

						new LatLng(lat_max-(i+1)*hight, j*width + lng_min),
						new LatLng(lat_max-(i)*hight, (j+1)*width + lng_min)
						);

				// One list is reused for every cell, so it is cleared before each cell's four
				// corners are added.
				mLatlng_GRID_arraylist.clear();

				mLatlng_GRID_arraylist.add(new LatLng(lat_max-(i)*hight, j*width + lng_min));
				mLatlng_GRID_arraylist.add(new LatLng(lat_max-(i+1)*hight, j*width + lng_min));
				mLatlng_GRID_arraylist.add(new LatLng(lat_max-(i+1)*hight, (j+1)*width + lng_min));
				mLatlng_GRID_arraylist.add(new LatLng(lat_max-(i)*hight, (j+1)*width + lng_min));

				// The centre is the plain average of the four corners, since CalculateGoMForGrid
				// weights each corner by 1.
				mLatlng_GRID_center_location[i][j] = CalculateGoMForGrid(mLatlng_GRID_arraylist);

			}
		}
	}
	
	/**
	 * Computes the same padded bounds as drawGrid and returns a red outline of them; the caller
	 * adds it to the map. acount must be at least 1.
	 */
	public PolygonOptions drawPolygon(double[] lat, double[] lng, int acount){
		Arrays.sort(lat);
		Arrays.sort(lng);
		double lat_max = lat[acount-1];
		double lat_min = lat[0];
		double lng_max = lng[acount-1];
		double lng_min = lng[0];
		double lat_cha = lat_max - lat_min;
		double lng_cha = lng_max - lng_min;
		double big_vha;
		if(lat_cha>lng_cha)
			big_vha = lat_cha;
		else
			big_vha = lng_cha;

		lat_max += 3*big_vha;
		lat_min -= 3*big_vha;
		lng_max += 3*big_vha;
		lng_min -= 3*big_vha;

		Log.d(TAG,"lat_cha = "+lat_cha);
		Log.d(TAG,"lng_cha = "+lng_cha);
		
		PolygonOptions polygonOptions = new PolygonOptions()
		.add(new LatLng(lat_max, lng_min),
				new LatLng(lat_min,lng_min),
				new LatLng(lat_min, lng_max),
				new LatLng(lat_max, lng_max))
				.strokeWidth(5); 
		polygonOptions.strokeColor(Color.RED);
		
		
		return polygonOptions;

	}

	// NLLS (Non-Linear Least Square)
	// log-normal model
	private void Cal_NLLS() {

		// Only the newest estimate stays on the map.
		if(resMarker!=null){
			resMarker.remove();
		}

		long start_time = System.currentTimeMillis();

		Log.d(TAG,"### Cal_NLLS START ");

		LatLng xy;

		double p_kl = 0f;
		double p_kl_err = 0f;
		double res_err = 0f;

		// The search starts at ten million with a strict comparison. Ties keep the first cell in
		// row-major order, and cell [0][0] is chosen if no sum is lower.
		double min = 10000000;
		int x_point=0, y_point=0;
		int cnt=0;

		// each grid's start
		for(int i=0; i<GRID_COUNT; i++){
			for(int j=0; j<GRID_COUNT; j++){
				xy = mLatlng_GRID_center_location[i][j];
				double Sum_res_err = 0.0f;

				// tracing data's start
				for(int k=0; k<currentPointNo-1; k++){

					// Measured drop in maximum trace level from point k to point k+1.
					p_kl = (mTraceArray.get(k).getmMaxTraceData() - mTraceArray.get(k+1).getmMaxTraceData());

					// Drop predicted if the source sat at this cell centre. Example: distances 10
					// m and 20 m give 25*log10(2) ≈ 7.53; a measured drop from -50 to -58 (8)
					// leaves a residual of about 0.47.
					p_kl_err = (double)(25.0*Math.log10((double)distanceTo(mTraceArray.get(k+1).getLatLng(),xy) / (double)distanceTo(mTraceArray.get(k).getLatLng(),xy)));

					res_err = (p_kl - p_kl_err);
					// Squaring makes over- and under-predictions count alike; the cell with the
					// smallest total is taken as the source.
					double exp = Math.pow(res_err,(double)2f);
					Sum_res_err += exp;
					cnt++;
				}
				// each grid's end
				mLatlng_GRID_center_LeastSquare[i][j] = Sum_res_err;
				cnt = 0;
			}
		}

		// find min value and grid number
		for(int m=0; m<GRID_COUNT; m++){
			for(int n=0; n<GRID_COUNT; n++){
				// Row-major scan for the smallest sum of squared residuals over all 400 cells.
				if(mLatlng_GRID_center_LeastSquare[m][n]<min){
					x_point = m;
					y_point = n;
					min = mLatlng_GRID_center_LeastSquare[m][n];
				}
			}

		}

		MarkerOptions markerOptions = new MarkerOptions()
		.position(mLatlng_GRID_center_location[x_point][y_point])
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon));

		Log.d(TAG,"### RESULT >> ["+x_point+"]["+y_point+"] = "+min);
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

	/*
	 * Return the distance between this point and the given point (in meters)
	 */
	private float distanceTo(LatLng p1, LatLng p2) {
		// Overwrites the two shared Location fields on every call, so each result must be used
		// before the next call.
		loc_p1.setLatitude(p1.latitude);
		loc_p1.setLongitude(p1.longitude);
		loc_p2.setLatitude(p2.latitude);
		loc_p2.setLongitude(p2.longitude);
		return loc_p1.distanceTo(loc_p2);
	}




	/**
	 * Redraws the map from a trace list. "new" uses the selection, "all" keeps the current list,
	 * and any other value is parsed as a file name under mRoot. Every path wipes the map and
	 * reallocates the grid arrays that updateAlg and Cal_NLLS read.
	 */
	public void refreshHistory(String filename)
	{
		// Removes every marker, circle and polygon, including earlier results; selected markers
		// are redrawn with their normal icon.
		mMap.clear();
		mMarker_ArrList.clear();
		
		mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
		mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
		mLatlng_GRID_center_LeastSquare = new Double[GRID_COUNT][GRID_COUNT];
	
		
		Log.d(TAG,"refreshHistory > pathNfilename = "+mRoot+"/"+filename);

		switch(filename){
		case "new":
			// From here on both fields refer to the same list object.
			mTraceArray = mTraceArray_MakePoint;
			
			myPositionMarker = mMap.addMarker(new MarkerOptions()
			.title("MYLOCATION")
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_1_160px))
			.position(mTraceArray.get(0).getLatLng())
			);
			
			break;
		case "all":
			myPositionMarker = mMap.addMarker(new MarkerOptions()
			.title("MYLOCATION")
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_1_160px))
			.position(mTraceArray.get(0).getLatLng())
			);
			break;
			
		default:
			// Loading a file drops the earlier points and selection before the new list is parsed.
			mTraceArray.clear();
			mTraceArray_MakePoint.clear();
			currentPointNo = 0; // for ALG mode
			HistoryParser hPa = new HistoryParser();
			mTraceArray = hPa.parsing(mRoot+"/"+filename);
			// A newly loaded file leaves algorithm mode until OK is pressed again.
			isAlgmode = false;
			lastalgSize = mTraceArray.size();
			Log.d(TAG, "refreshHistory > mTraceArray.size() = "+mTraceArray.size());
		}		

		if(mTraceArray.size()!=0){

			// Builds a LatLng for every point so that later code, including updateAlg and
			// Cal_NLLS, can call getLatLng.
			for(int i=0; i<mTraceArray.size(); i++){
				double lat = mTraceArray.get(i).getLatitude();
				double lon = mTraceArray.get(i).getLongitude();
				mTraceArray.get(i).setLatLng(new LatLng(lat,lon));
			}

			// Zoom level 18 centred on the first point.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(),18));
			PolylineOptions rectOptions = new PolylineOptions().width(10).color(0x5066FFB2).geodesic(true);

			double[] lat_array = new double[mTraceArray.size()];
			double[] lng_array = new double[mTraceArray.size()];

			int arraycount = mTraceArray.size();
			int icount=0;

			for(int i=0; i<arraycount; i++){
				if(mTraceArray.get(i).getmMaxTraceData()>=-50){
					icount +=1;
				}
			}
			
			for(int i=0; i<arraycount; i++){

				float freq = mTraceArray.get(i).getFrequency();
				float rssi = mTraceArray.get(i).getmMaxTraceData();
				double lat = mTraceArray.get(i).getLatitude();
				double lon = mTraceArray.get(i).getLongitude();

				DecimalFormat formatter = new DecimalFormat("###,###,###,###");
				String freq_str = formatter.format(freq);

				String s = "Frequency = "+freq_str+"   /   \nRSSI = "+rssi;

				double radiusInMeters = 8;
				
				MarkerOptions markerOptions = new MarkerOptions()
				.position(mTraceArray.get(i).getLatLng())
				.title(String.valueOf(rssi))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pinmarker_up));

				CircleOptions circleOptions = new CircleOptions()
				.center(mTraceArray.get(i).getLatLng())
				.radius(radiusInMeters)
				.fillColor(AshadeColor[setRColor(rssi)])
				.strokeColor(AshadeColor[setRColor(rssi)])
				.strokeWidth(10);

				mCircle_ArrList.add(mMap.addCircle(circleOptions));
				// Markers are added in trace order, so a marker's position in mMarker_ArrList
				// equals its trace index.
				mMarker_ArrList.add(mMap.addMarker(markerOptions));

				lat_array[i] = mTraceArray.get(i).getLatLng().latitude;
				lng_array[i] = mTraceArray.get(i).getLatLng().longitude;

				vertex vt = new vertex();
				vt.setLatitude(lat);
				vt.setLongitude(lon);
				vt.setWeight(rssi);
				mLatLng.add(vt);
			}
		}


		// Set again on every refresh, replacing the previous listener.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				// A picked marker is retitled "Selected", so tapping it again adds nothing.
				if("Selected".equals(marker.getTitle())){

					Toast.makeText(HistoryActivity_makePoint.this, marker.getId()+" is already selected." , Toast.LENGTH_SHORT).show();

				}else{

					String mID = marker.getId();
					// Uses the marker's position in mMarker_ArrList, which follows the order of
					// mTraceArray, as the index. Markers not in that list are ignored.
					int submID_int = mMarker_ArrList.indexOf(marker);
					if(submID_int < 0)
						return true;
					String submID = String.valueOf(submID_int);

					Toast.makeText(HistoryActivity_makePoint.this, submID , Toast.LENGTH_SHORT).show();
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
					marker.setTitle("Selected");

					mTraceArray_MakePoint.add(mTraceArray.get(submID_int));
					
					Log.d(TAG, "mTraceArray_MakePoint.add > "+submID_int);

				}

				// Returning true suppresses the default info window and camera move for the tapped
				// marker.
				return true;
			}
			
		});
	}	

	/**
	 * Weighted mean of the given points with every weight fixed at 1, which makes it a plain
	 * average. Example: corners at latitudes 1, 1, 2 and 2 give 1.5. drawGrid always passes four
	 * corners.
	 */
	private LatLng CalculateGoMForGrid(ArrayList<LatLng> al)
	{
		int vertexcount = al.size();

		double x_temp1 = 0f;
		double x_temp2 = 0f;
		double y_temp1 = 0f;
		double y_temp2 = 0f;
		double signal_average = 1f;

		for(int i=0; i<vertexcount; i++){
			x_temp2 += al.get(i).latitude * signal_average;
			x_temp1 += signal_average;
			y_temp2 += al.get(i).longitude * signal_average;
			y_temp1 += signal_average;
		}

		double x_point = x_temp2 / x_temp1;
		double y_point = y_temp2 / y_temp1;

		return new LatLng(x_point, y_point);

	}

	/**
	 * Maps a level to a shade index 0 to 6 using the thresholds chosen by mPowerThreshold. Example
	 * with MEDIUM: -52 is not above -50 but is above -55, giving 4. Levels at or below the lowest
	 * threshold, or an unknown mPowerThreshold, give 0.
	 */
	private int setRColor(float data)
	{

		int resColor=0;

		switch(mPowerThreshold){
		case 1:		// HIGH

			if(data > -55) resColor = 6;
			else if(data > -60) resColor = 5;
			else if(data > -65) resColor = 4;
			else if(data > -70) resColor = 3;
			else if(data > -75) resColor = 2;
			else if(data > -80) resColor = 1;
			else if(data > -90) resColor = 0;
			break;

		case 2:		// MEDIUM

			if(data > -40) resColor = 6;
			else if(data > -50) resColor = 5;
			else if(data > -55) resColor = 4;
			else if(data > -60) resColor = 3;
			else if(data > -65) resColor = 2;
			else if(data > -70) resColor = 1;
			else if(data > -80) resColor = 0;
			break;

		case 3:		// LOW

			if(data > -30) resColor = 6;
			else if(data > -40) resColor = 5;
			else if(data > -45) resColor = 4;
			else if(data > -50) resColor = 3;
			else if(data > -55) resColor = 2;
			else if(data > -60) resColor = 1;
			else if(data > -70) resColor = 0;
			break;

		}
		return resColor;
	}

	/**
	 * Returns the sorted entry names of a folder, or null if the path is not a folder. It also
	 * remembers the path in mPath for getAbsolutePath.
	 */
	public String[] getFileList(String strPath) {
		File fileRoot = new File(strPath);
		Log.d("JBLEE", "getFileList str path = "+strPath);
		
		if(fileRoot.isDirectory() == false) {
			Log.d("JBLEE", "fileRoot.isDirectory() == false");
			return null;
		}
		mPath = strPath;
		String[] fileList = fileRoot.list();
		Arrays.sort(fileList);
		return fileList;
	}

	/**
	 * Builds a path relative to mPath. ".." cuts at the last slash, so "/a/b" becomes "/a"; any
	 * other name is appended after a slash.
	 */
	public String getAbsolutePath(String strFolder) {
		String strPath = null;

		if("..".equals(strFolder)) {
			int pos = mPath.lastIndexOf("/");
			strPath = mPath.substring(0, pos);
		}
		else {
			strPath = mPath + "/" + strFolder;
		}
		return strPath;
	}

	/**
	 * Forwards a drawer row tap to selectItem with the row position.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	/**
	 * Marks the row, shows the file name as the title, loads the file, then closes the drawer.
	 */
	private void selectItem(int position) {
		mDrawerList.setItemChecked(position, true);
		setTitle(fileList[position]);
		refreshHistory(fileList[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Stored so that the drawer toggle restores this title when the drawer closes.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "#onResume");
		// On the first resume the map may not have arrived yet; onMapReady applies the same
		// settings then.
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

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after state restore so that the drawer indicator matches whether the drawer is
		// open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG, "#onBackPressed");
		// Also finishes the activity explicitly after the default back handling.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the drawer toggle refresh its indicator after a configuration change.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}




	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stores the map delivered by setUpMapIfNeeded's request; setRColor, refreshHistory and
		// the estimation code all draw on it.
		mMap = googleMap;
		setUpMap();
		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.getUiSettings().setAllGesturesEnabled(true);
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
	}

	/**
	 * Asks the map fragment for the map while {@link #mMap} is null. The map arrives in
	 * {@link #onMapReady(GoogleMap)}, which assigns it and calls {@link #setUpMap()}.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment))
					.getMapAsync(this);
		}
	}

	/**
	 * Hook for adding markers, lines or listeners to the map; currently empty.
	 */
	private void setUpMap() {
	}

	/**
	 * Reads base station entries saved under the "BSPoint" preferences as "Status_size" plus one
	 * "Status_i" string each. Returns false and leaves BSPoint empty when the count is 0.
	 */
	public boolean loadBSArray(){
		BSPoint.clear();
		final String PREFS_NAME = "BSPoint";
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		int size = prefs.getInt("Status_size", 0); 

		if(size==0)
			return false;

		Log.d(TAG, "BaseStation loadBSArray size = "+size);

		for(int i=0;i<size;i++) 
			BSPoint.add(prefs.getString("Status_" + i, null)); 

		return true;
	}


	/**
	 * Loads the base station strings and turns each one into a LatLng.
	 */
	private void showBaseStation(){
		if(loadBSArray()){
			LatLng latlng;
			for(int i=0; i<BSPoint.size();i++){
				String str = BSPoint.get(i);
				// Splits on commas with any surrounding spaces, so "37.5 , 127.0" gives two parts:
				// latitude first, then longitude.
				String[] sArray = str.split("\\s*,\\s*");
				latlng = new LatLng(Double.valueOf(sArray[0]),Double.valueOf(sArray[1]));
			}
		}
	}

}
