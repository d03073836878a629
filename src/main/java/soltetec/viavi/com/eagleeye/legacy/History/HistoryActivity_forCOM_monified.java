/*
 * Shows saved measurement files in a navigation drawer and, when one is picked, parses its traces,
 * plots them on a Google map and estimates where the signal comes from. selectItem passes the file
 * name to refreshHistory. refreshHistory finds the strongest and weakest samples, draws each
 * sample, frames all samples and the above-threshold ones with drawPolygon, then hands the framed
 * area to drawGrid. drawGrid scores a grid of cells, and CalculateCoM_FINAL turns the cell centers
 * into a weighted point whose distance to a reference source is shown on screen. The map arrives
 * asynchronously in onMapReady, and several methods share the scratch Location fields.
 */
package soltetec.viavi.com.eagleeye.legacy.History;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;

public class HistoryActivity_forCOM_monified extends FragmentActivity implements OnMapReadyCallback{

	private String TAG="EAGLEEYE_HistoryActivity";
	

	/**
	 * Folder the drawer lists; set in onCreate and joined with a file name to build the path
	 * refreshHistory parses.
	 */
	private String mRoot	= "";
	/**
	 * Set by getFileList only when the folder exists; getAbsolutePath builds on it.
	 */
	private String mPath	= "";	
	
	/**
	 * Cells per side of the grid; refreshHistory sets it to 20 and sizes both grid arrays from it
	 * before drawGrid runs.
	 */
	private int GRID_COUNT = 15;
	
	/**
	 * Samples at or above this level form the inner rectangle and the grid; refreshHistory
	 * recomputes it from each file's power range.
	 */
	private double sendPolygonThreshold = -70;		//-70 dBm
	/**
	 * Selects one of the four band tables in setRColor; with 4, levels above -60 get the top shade
	 * and levels at or below -85 get shade 0.
	 */
	private int mPowerThreshold = 4;
	
	
	/**
	 * Power drop per meter between the strongest and weakest samples; drawGrid uses it to estimate
	 * cells that hold no sample.
	 */
	private double pathloss_per_meter = 0;
	private double Min_Power = 0;
	private double Max_Power = 0;
	private double Distance_Power = 0;
	/**
	 * Bonus that CalculateCoM_FINAL adds to a shifted weight above beta_weight_threshold;
	 * refreshHistory sets it to 1000.
	 */
	private double beta_weight = 1;
	private double beta_weight_threshold = 1;
	
	
	private GoogleMap mMap;
	/**
	 * Samples of the current file, replaced on each refreshHistory; every entry gets its LatLng
	 * set there before any later loop reads it.
	 */
	ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
	/**
	 * Positions of the samples holding Max_Power and Min_Power, found in the first pass of
	 * refreshHistory.
	 */
	private LatLng LatLng_max_location;
	private LatLng LatLng_min_location;
	private double lng_max2;
	private double lng_min2;
	private double lat_max2;
	private double lat_min2;
	/**
	 * Per-cell bounds and centers, reallocated at GRID_COUNT by GRID_COUNT in refreshHistory and
	 * filled by drawGrid; row 0 is the northern edge, column 0 the western.
	 */
	private LatLngBounds[][] mLatlngBount_GRID;
	/**
	 * Rectangle around the above-threshold samples, set by drawPolygon with pType 2; drawGrid
	 * reads it, so that call must come first.
	 */
	private LatLngBounds mLatlngBount_Yellow;
	private LatLng[][] mLatlng_GRID_center_location;
	private Marker mpreMarker = null;
	ArrayList<String> BSPoint = new ArrayList<String>(); 
	private LatLng source_point;
	
	/**
	 * Seven fill shades, indexed by the 0 to 6 result of setRColor and filled in onCreate.
	 */
	private int[] AshadeColor = new int[7];

	/**
	 * mLatLng holds every sample of the file and mLatLng2 only those at or above
	 * sendPolygonThreshold; each vertex carries the sample's RSSI as its weight.
	 */
	private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
	private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();
	private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();
	private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
	/**
	 * Grid centers that drawGrid keeps for CalculateCoM_FINAL, each weighted with its cell's
	 * score.
	 */
	private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();
	
	
	

	/**
	 * Holds the reference source, set in refreshHistory and measured against in
	 * CalculateCoM_FINAL.
	 */
	Location loc_source= new Location("dummyprovider");

	/**
	 * Scratch objects for Location.distanceTo; refreshHistory, drawPolygon and distanceTo all
	 * overwrite loc_p1 and loc_p2, so no caller may rely on values left in them.
	 */
	Location loc_point= new Location("dummyprovider");
	Location loc_p1= new Location("dummyprovider");
	Location loc_p2= new Location("dummyprovider");
	
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	String[] fileList;
	private TextView tv_name;
	private TextView tv_freq;
	private TextView tv_rssi;
	private TextView tv_lat;
	private TextView tv_lon;
	private TextView tv_alg;
	private TextView tv_ed;
	private TextView tv_span;
	private TextView tv_center;

	private int mMaxCount = 0;

	/**
	 * Reference source points filled in onCreate; entry i-1 belongs to a file whose name carries
	 * number i.
	 */
	private ArrayList<LatLng> source_point_array = new ArrayList<LatLng>();

	/**
	 * Fraction of the power range above Min_Power that sets sendPolygonThreshold: with Max -40 and
	 * Min -90 the threshold is -90 + 50 * 0.4 = -70.
	 */
	private double threshold_percentage=0.4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d(TAG, "#onCreate");

		setContentView(R.layout.history_main);

		// Only requests the map; mMap stays null until onMapReady, so nothing that draws may run
		// before then.
		setUpMapIfNeeded();

		mRoot =  EagleeyeUtils.PATH_EAGLE_SAVE;
		Log.d(TAG,"mRoot = "+mRoot);

		fileList = getFileList(mRoot);
		// getFileList returns null when the folder is missing; the empty array lets the adapter
		// and selectItem work with no entries.
		if (fileList == null) fileList = new String[0];

		// Both titles start as the activity title; the drawer toggle swaps between them on open
		// and close.
		mTitle = mDrawerTitle = getTitle();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		tv_ed = (TextView) findViewById(R.id.tv_ed);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);


		// The adapter shows fileList itself, so a clicked position indexes the same array in
		// selectItem.
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,R.layout.drawer_list_item_ori, fileList));

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);	 

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			public void onDrawerClosed(View view) {

				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu(); // call onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {

				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu(); // call onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Reads stored base station entries from preferences and returns early when none are
		// stored.
		showBaseStation();
		
		
		// Shade 0 is used for the weakest band and 6 for the strongest, matching the range
		// setRColor returns.
		AshadeColor[0] = 0x8866FFB2;
		AshadeColor[1] = 0x8866FF66;
		AshadeColor[2] = 0x88B2FF66;
		AshadeColor[3] = 0x88FFFF66;
		AshadeColor[4] = 0x88FFB266;
		AshadeColor[5] = 0x88FF6666;
		AshadeColor[6] = 0x88990000;
		

	    // Order matters: the file number picks the entry at number minus one, and repeated entries
	    // give two file numbers the same source.
	    source_point_array.add(new LatLng(37.480031,126.886853));
	    source_point_array.add(new LatLng(37.4813,126.878155));
	    source_point_array.add(new LatLng(37.4813,126.878155));
	    source_point_array.add(new LatLng(37.420493,126.890421));
	    source_point_array.add(new LatLng(37.420493,126.890421));
	    source_point_array.add(new LatLng(37.364020,126.923632));
	    source_point_array.add(new LatLng(37.364020,126.923632));
	    source_point_array.add(new LatLng(37.382532,126.958257));
	    source_point_array.add(new LatLng(37.383448,126.962293));

	    source_point_array.add(new LatLng(37.461916,126.863208));
	    source_point_array.add(new LatLng(37.4813,126.878155));
	    source_point_array.add(new LatLng(37.492643,126.899375));
	    source_point_array.add(new LatLng(37.521218,126.926712));
	    source_point_array.add(new LatLng(37.521218,126.926712));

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
	 * Rebuilds the whole map for one file: reference source, parsing, power range, sample drawing,
	 * rectangles, grid scoring and the final estimate. It clears and draws on mMap without a null
	 * check, so the map must already be ready.
	 */
	public void refreshHistory(String name)
	{
		String file_name="";
		LatLng mCDC = new LatLng(37.652677,126.698103);
		// Fallback reference point, kept when the name lookup below fails.
		source_point=mCDC;

		// The file number is read from characters 5 and 6. If character 6 is '.', only the one
		// digit at index 5 is used; otherwise both digits are used. Names shorter than 7
		// characters skip the lookup.
		try
		{
		if(name.substring(6, 7).equals("."))
		{
			file_name = name.substring(5, 6);
		}
		else
		{
			file_name = name.substring(5, 7);
		}

		Log.d(TAG, "## file name = "+file_name);

		// The number is a 1-based index into source_point_array, so it must be between 1 and 14.
		// Anything else skips the lookup and keeps the fixed point set above.
		source_point = source_point_array.get(Integer.parseInt(file_name)-1);
		}
		catch (RuntimeException e)
		{
			Log.d(TAG, "## no source point for name = "+name);
		}
		
		// Whenever the file has samples, sendPolygonThreshold and beta_weight_threshold are
		// overwritten below; beta_weight and GRID_COUNT keep these values.
		sendPolygonThreshold=-85;
		GRID_COUNT =20;
		
		beta_weight = 1000;
		beta_weight_threshold = 50;
		
		
		loc_source.setLatitude(source_point.latitude);
		loc_source.setLongitude(source_point.longitude);

		// Reallocated on every call because GRID_COUNT was just set; drawGrid writes every cell.
		mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
		mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
		
		// Google Map Clear
		
		mMap.clear();
		 
		
		Log.d( TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + name);

		// parse
		
		mTraceArray = new HistoryParser().parsing( mRoot + "/" + name);

		// Cleared so vertices from the previously shown file do not mix into this file's grid and
		// estimate.
		mLatLng.clear();
		mLatLng2.clear();
		mLatLng_center_vertex.clear();

		Log.d( TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());

		// #1 : Max & Min 
		Max_Power=-100;
		Min_Power = 0;
		
		// Max_Power starts at -100 and Min_Power at 0, so only levels above -100 can become the
		// maximum and only levels below 0 the minimum. With no samples the map stays cleared and
		// only the long-click listener is set.
		if( mTraceArray.size() != 0)
		{
			
			for( int i=0; i< mTraceArray.size(); i++)
			{	
				double Latitude = mTraceArray.get(i).getLatitude();
				double Longitude = mTraceArray.get(i).getLongitude();

				float level_db = mTraceArray.get(i).getmMaxTraceData();
				// Stored here because the later loops and the drawing read getLatLng rather than
				// the raw coordinates.
				mTraceArray.get(i).setLatLng(new LatLng(Latitude, Longitude));
				
				if( Max_Power < level_db)
				{	
					Max_Power = level_db;
					LatLng_max_location = mTraceArray.get(i).getLatLng();
				}

				if( Min_Power > level_db)
				{
					Min_Power = level_db;
					LatLng_min_location = mTraceArray.get(i).getLatLng();
				}
			}
			
			// Example: Max -40 and Min -90 give a threshold of -70 and a beta_weight_threshold of
			// (-40 - 5) + 120 = 75, on the shifted scale CalculateCoM_FINAL uses.
			sendPolygonThreshold = Min_Power + (Max_Power - Min_Power)*threshold_percentage;
			beta_weight_threshold = (Max_Power-5) + 120;
			
			Log.d( TAG, "Max_Power = "+Max_Power);
			Log.d( TAG, "Min_Power = "+Min_Power);
			Log.d( TAG, "sendPolygonThreshold = "+sendPolygonThreshold);
			Log.d( TAG, "beta_weight_threshold = "+beta_weight_threshold);
			
			
			// Centers the camera on the first sample at zoom 16.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));
			
			PolylineOptions polylineOpt = new PolylineOptions().width(3).color(Color.BLUE).geodesic(true);	//path
			
			int count = mTraceArray.size();
			double[] lat_array = new double[ count];
			double[] lon_array = new double[ count];

			// Count the points at or above the threshold
			int thresholdCount = 0;
			for( int j=0; j < count; j++)
			{
				if( mTraceArray.get(j).getmMaxTraceData() >=  sendPolygonThreshold )
				{
					thresholdCount++;
				}
			}
			

			// Sized by the count above, which uses the same >= test as the drawing loop, so cnt
			// fills these exactly.
			double[] lat_array2 = new double[ thresholdCount];
			double[] lon_array2 = new double[ thresholdCount];

			int cnt = 0;


			for( int i=0; i < count; i++)
			{
				// Circle
				
				float freq = mTraceArray.get( i).getFrequency();
				
				float rssi = mTraceArray.get(i).getmMaxTraceData();
				
				double lat = mTraceArray.get(i).getLatitude();
				double lon = mTraceArray.get(i).getLongitude();
				
				String snippet = "Frequency = "+ new DecimalFormat("###,###,###,###").format( freq) +"   /   " + "\n" 
							+ "RSSI = "+ rssi;
				
				
				MarkerOptions markerOpt = new MarkerOptions().
					position(mTraceArray.get(i).getLatLng()).
					title("["+lat+",  "+lon+"] ")
					.snippet(snippet)
					.icon(BitmapDescriptorFactory.fromResource( R.drawable.pin_79));
				
				CircleOptions circleOpt = new CircleOptions()
				.center(mTraceArray.get(i).getLatLng())   
				.radius(5)   
				.fillColor(AshadeColor[setRColor(rssi)])
				.strokeColor(AshadeColor[setRColor(rssi)])
				.strokeWidth(1);
				
				mMap.addCircle(circleOpt);
				
				
				polylineOpt.add(mTraceArray.get(i).getLatLng());	//  Polyline No.1
				
				lat_array[i]=mTraceArray.get(i).getLatLng().latitude;
				lon_array[i]=mTraceArray.get(i).getLatLng().longitude;
				
				//---- for Between Threshold Max Power ~ sendPolygonThreshold ----
				// filltering bigger than sendPolygonThreshold
				
				if( rssi >= sendPolygonThreshold)
				{
					// The sample holding Max_Power meets this test, so at least one point lands
					// here whenever the file has a level above -100.
					lat_array2[cnt]=mTraceArray.get(i).getLatLng().latitude;
					lon_array2[cnt]=mTraceArray.get(i).getLatLng().longitude;
					
					vertex v = new vertex();
					v.setLatitude(lat);
					v.setLongitude(lon);
					v.setWeight(rssi);
					
					mLatLng2.add( v);
					
					cnt++;
				}
				
				//---- Between Threshold Max Power ~ sendPolygonThreshold ----
				
				
				
				vertex v2 = new vertex();
				v2.setLatitude(lat);
				v2.setLongitude(lon);
				v2.setWeight(rssi);
				
				// Every sample goes into mLatLng regardless of the threshold; drawGrid averages
				// these when scoring cells.
				mLatLng.add( v2);
				
			}
			
			
			Distance_Power = Max_Power - Min_Power;
			
			// pathloss_per_meter : + 선형 (+값이 안에 있으므로)
			// pathloss_per_meter : (max Power - min Power)  /  distance
			
			loc_p1.setLatitude(LatLng_max_location.latitude);
			loc_p1.setLongitude(LatLng_max_location.longitude);
			loc_p2.setLatitude(LatLng_min_location.latitude);
			loc_p2.setLongitude(LatLng_min_location.longitude);
			
			double diff_distance = loc_p1.distanceTo(loc_p2);
			
			// Example: a 50 dB range between samples 250 m apart gives 0.2 dB per meter.
			pathloss_per_meter = Distance_Power / diff_distance;
			
			
			PolygonOptions p_option = new PolygonOptions().add(new LatLng(lat_max2, lng_min2), new LatLng(lat_min2, lng_min2),new LatLng(lat_min2, lng_max2),new LatLng(lat_max2, lng_max2)).strokeWidth(5).strokeColor(Color.YELLOW);
			mMap.addPolygon( p_option);
			
			// >>> Draw Source point
			
			MarkerOptions m2 = new MarkerOptions()
			.position(source_point)
			.icon(BitmapDescriptorFactory.fromResource(  R.drawable.pinicon_small));
			
			mMap.addMarker( m2);
			// Order matters: the pType 2 call sets mLatlngBount_Yellow and sorts lat_array2 and
			// lon_array2 in place, and drawGrid relies on both.
			mMap.addPolygon(drawPolygon( lat_array, lon_array, count, 1));
			mMap.addPolygon(drawPolygon( lat_array2, lon_array2, cnt, 2));
			
			
			drawGrid( lat_array2, lon_array2, cnt);
		}
		// Long presses are received but do nothing.
		mMap.setOnMapLongClickListener( new GoogleMap.OnMapLongClickListener()
		{

			@Override
			public void onMapLongClick(LatLng point)
			{

			}
		});

	}
	
	/**
	 * Builds the bounding rectangle of the given points as polygon options for the caller to add.
	 * Both arrays are sorted in place, so latitudes and longitudes no longer pair by index and
	 * only their extremes are meaningful afterwards. count must be at least 1 and within the
	 * arrays, since count - 1 indexes the largest value. pType 1 strokes red; any other value
	 * strokes yellow and also stores the rectangle in mLatlngBount_Yellow.
	 */
	public PolygonOptions drawPolygon( double[] lat_array, double[] lon_array, int count, int pType)
	{
		Arrays.sort(lat_array);
		Arrays.sort(lon_array);
		
		int cnt = count - 1;
		
		double lat_max = lat_array[cnt];
		double lat_min = lat_array[0];
		double lng_max = lon_array[cnt];
		double lng_min = lon_array[0];
		
		
		loc_p1.setLatitude(lat_max);
		loc_p1.setLongitude(lng_min);
		loc_p2.setLatitude(lat_min);
		loc_p2.setLongitude(lng_min);
		
		// Measures the west and north edges in meters with the shared scratch Locations; the
		// results are only logged.
		double hight = loc_p1.distanceTo(loc_p2);
		
		loc_p2.setLatitude(lat_max);
		loc_p2.setLongitude(lng_max);

		double width = loc_p1.distanceTo(loc_p2);
		
		Log.d( TAG, "### drawGrid >> weight = "+width + " , hight = "+hight);
		
		PolygonOptions p_option = new PolygonOptions().add(new LatLng(lat_max, lng_min), new LatLng(lat_min, lng_min),new LatLng(lat_min, lng_max),new LatLng(lat_max, lng_max)).strokeWidth(5);
		
		//>> sendPolygonThreshold for Drawing Polygon
		// pType : 1 for path , 2 for Threshold
		
		if( pType == 1)
			p_option.strokeColor(Color.RED);
		else
		{
			p_option.strokeColor(Color.YELLOW);
			mLatlngBount_Yellow = new LatLngBounds( new LatLng( lat_min, lng_min), new LatLng( lat_max, lng_max));
		}
		
		
		return p_option;
		
		
	}
	/**
	 * Splits the rectangle of the threshold points into GRID_COUNT by GRID_COUNT cells, scores
	 * each one, then passes the kept cell centers to CalculateCoM_FINAL. It needs
	 * mLatlngBount_Yellow already set and appends to mLatLng_center_vertex, which refreshHistory
	 * clears beforehand.
	 */
	public void drawGrid(double[] lat_array2, double[] lon_array2, int count) 
	{
		
		long start=System.currentTimeMillis(); 
		
		Log.d(TAG, "### drawGrid START ");
		Arrays.sort(lat_array2);
		Arrays.sort(lon_array2);
		int cnt = count - 1;
		
		double lat_max = lat_array2[cnt];
		double lat_min = lat_array2[0];
		double lng_max = lon_array2[cnt];
		double lng_min = lon_array2[0];
		

		// Example: latitudes from 37.400 to 37.420 with 20 cells give hStep 0.001. With a single
		// threshold point both steps are zero and every cell collapses to that point.
		double hStep = (lat_max - lat_min) / GRID_COUNT;
		double vStep = (lng_max - lng_min) / GRID_COUNT;
		
		vertex max_vertex = new vertex();
		vertex min_vertex = new vertex();
		
		double max_weight = -100;
		double min_weight = 0;
		
		
		for( int i=0; i< GRID_COUNT; i++)
		{
			for( int j=0; j< GRID_COUNT; j++)
			{

				// Set Lat,LngBound for Grids
				
				double lat_south = lat_max - ((i+1) * hStep);
				// Row i counts down from the northern edge and column j counts east from the
				// western edge, so cell (0, 0) is the north-west corner.
				double lng_west = lng_min + (j * vStep);
				double lat_north = lat_max - (i * hStep);
				double lng_east = lng_min + ((j+1) * vStep);
				
				mLatlngBount_GRID[i][j] = new LatLngBounds
				(
						new LatLng( lat_south, 	lng_west),
						new LatLng( lat_north, 	lng_east)
				);
				
				// The list is reused for each cell, so it is cleared before the four corners are
				// added.
				mLatlng_GRID_arraylist.clear();
				
				
				mLatlng_GRID_arraylist.add(new LatLng( lat_north, 	lng_west) );
				mLatlng_GRID_arraylist.add(new LatLng( lat_south, 	lng_west) );
				mLatlng_GRID_arraylist.add(new LatLng( lat_south, 	lng_east) );
				mLatlng_GRID_arraylist.add(new LatLng( lat_north, 	lng_east) );
				
				// The average of the four corners is the cell's midpoint.
				mLatlng_GRID_center_location[i][j] = CalculateGoMForGrid( mLatlng_GRID_arraylist);
				
				double temp_weight = 0;
				int total_mLatLng = 0;
				double total_mWeight = 0;
				boolean b_exist = false;
				
				for( int m=0; m < mLatLng.size(); m++)
				{
					// LatLngBounds.contains includes the edges, so a sample on a shared border
					// counts in both neighbouring cells.
					if( !mLatlngBount_GRID[i][j].contains(new LatLng(mLatLng.get(m).getLatitude(), mLatLng.get(m).getLongitude())))
					{
						continue;
					}
					else
					{
						b_exist = true;
						total_mLatLng++;
						total_mWeight = total_mWeight + mLatLng.get(m).getWeight();
					}
				}
				
				// A cell with samples scores their mean RSSI; an empty cell gets Max_Power minus
				// the path-loss rate times its center's distance from the strongest sample.
				// Example: Max -40, 0.2 dB per meter and 100 m give -60.
				if(b_exist)
				{
					
					temp_weight = total_mWeight/total_mLatLng;
				}
				else
				{
					float dis = distanceTo( LatLng_max_location, new LatLng(mLatlng_GRID_center_location[i][j].latitude, mLatlng_GRID_center_location[i][j].longitude));
					
					temp_weight = Max_Power - (pathloss_per_meter* dis);
				}
				
				vertex v = new vertex();
				v.setLatitude(mLatlng_GRID_center_location[i][j].latitude);
				v.setLongitude(mLatlng_GRID_center_location[i][j].longitude);
				v.setWeight(temp_weight);
				
				if( temp_weight != 0)
				{
					if( temp_weight > max_weight) {max_vertex = v; max_weight = temp_weight;}
					if( temp_weight < max_weight) {min_vertex = v; min_weight = temp_weight;}
				}
				
				// Only centers inside the yellow rectangle reach CalculateCoM_FINAL; the grid is
				// built from the same extremes as that rectangle.
				if( mLatlngBount_Yellow.contains(new LatLng(mLatlng_GRID_center_location[i][j].latitude, mLatlng_GRID_center_location[i][j].longitude))) 
					mLatLng_center_vertex.add(v);
				
				Log.d(TAG, "### Centered Vertex LatLng = "+" [" +v.getLatitude() + ", " + v.getLongitude()+"  / Weight = "+ v.getWeight());
				
			}
		}
		
		
		
		Log.d(TAG, "################## ");
		Log.d(TAG, ">> MIN = "+min_weight);
		Log.d(TAG, ">> MAX = "+ max_weight);
		Log.d(TAG, ">> MAX Location = "+max_vertex.getLatitude()+", "+max_vertex.longitude);
		Log.d(TAG, ">> Distance = "+distanceTo( new LatLng(max_vertex.getLatitude(),  max_vertex.longitude), new LatLng(min_vertex.getLatitude(),  min_vertex.longitude)));
		
		// Runs once, after every cell is scored, on the centers gathered above.
		CalculateCoM_FINAL( mLatLng_center_vertex);
		
		 long stop=System.currentTimeMillis(); 
		 
		 Log.d(TAG, "### STOP >> Time =  "+ (stop-start));
	}

	/**
	 * Returns the straight-line distance in meters between two points through Location.distanceTo,
	 * reusing the scratch fields.
	 */
	private float distanceTo( LatLng latlng1, LatLng latlng2)
	{

		loc_p1.setLatitude(latlng1.latitude);
		loc_p1.setLongitude(latlng1.longitude);
		
		loc_p2.setLatitude(latlng2.latitude);
		loc_p2.setLongitude(latlng2.longitude);
		
		return loc_p1.distanceTo( loc_p2);
	}
	
	
	
	/*
	 * The CriticalPoint Method (Center of Mass)
	 */
	
	private void CalculateCoM_FINAL(ArrayList<vertex> mLatLng3) 
	{
		// Places a marker at the weighted mean of the given vertices and shows its distance from
		// loc_source, which refreshHistory sets from the reference source point. Each weight is
		// shifted by 120 before averaging.
		int n = mLatLng3.size();
		
		Log.d(TAG, "vertexcount = "+n);
		double weighted_lat = 0;
		double sum_weight = 0;
		double  weighted_lng = 0;
		double  sum_weight_lng = 0;
		double _weight = 0;
		double weightHackingTermPlus = 0;
		
		
		
		int min = 0;
		
		
		for( int i=0; i< n; i++)
		{
			if(min < mLatLng3.get(i).getWeight())	{ min=i; }
		}
		
		mLatLng3.get(min).setWeight(mLatLng3.get(min).getWeight()+1000);

		for( int i=0; i< n; i++)
		{
			// Worked values with beta_weight_threshold 75 and beta_weight 1000: -50 becomes 70 and
			// stays; -40 becomes 80, then 1080; -15 becomes 105, which is capped to 10.
			weightHackingTermPlus = mLatLng3.get(i).getWeight();
			
			_weight = weightHackingTermPlus + 120;
			
			if( _weight >= 100)
			{
				_weight = 10;
			}
			
			if( _weight > beta_weight_threshold)
			{
				_weight+=beta_weight;
			}
			
			weightHackingTermPlus = _weight;
			
			Log.d(TAG, "#["+i+"] Weight = "+weightHackingTermPlus);
				
			sum_weight = sum_weight + weightHackingTermPlus;
			
			weighted_lat = weighted_lat + (weightHackingTermPlus * mLatLng3.get(i).getLatitude());
			sum_weight_lng = sum_weight_lng + weightHackingTermPlus;
			weighted_lng = weighted_lng + (weightHackingTermPlus * mLatLng3.get(i).getLongitude());
			
		}
		
		// Latitude and longitude use the same weights, so the two sums are equal and both
		// divisions share one total.
		double xPoint = weighted_lat / sum_weight;
		double yPoint = weighted_lng / sum_weight_lng;
		
		MarkerOptions c = new MarkerOptions().position(new LatLng( xPoint, yPoint)).icon(BitmapDescriptorFactory.fromResource( R.drawable.pin_79));
		
		mMap.addMarker( c);

		Log.d(TAG, "CalculateCoM_FINAL LatLng(xPoint, yPoint) = "+xPoint +" , "+yPoint);
		
		loc_point.setLatitude(xPoint);
		loc_point.setLongitude(yPoint);
		
		// Distance from the estimate to the reference point, shown on screen as the error.
		double distance = loc_source.distanceTo(loc_point);
		
		Log.d(TAG, "## Distance to Source point  = "+distance+" m");
		refreshText(distance);
	}
	
	/**
	 * Draws a circle, red fill with cyan outline, at the mean position of all samples, each
	 * weighted by (RSSI + 140) * 11; for example -60 gives 880 and -90 gives 550.
	 */
	private void CalculateCoM() 
	{
		int n = mLatLng.size();
		
		Log.d(TAG, "vertexcount = "+n);
		double weighted_lat = 0;
		double sum_weight = 0;
		double  weighted_lng = 0;
		double  sum_weight_lng = 0;
		double weightHackingTermPlus = 0;
		
		
		for( int i=0; i< n; i++)
		{
			weightHackingTermPlus = mLatLng.get(i).getWeight() + 140;
			weightHackingTermPlus = weightHackingTermPlus + (10 * weightHackingTermPlus) ;
				
			sum_weight = sum_weight + weightHackingTermPlus;
			weighted_lat = weighted_lat + (weightHackingTermPlus * mLatLng.get(i).getLatitude());
			sum_weight_lng = sum_weight_lng + weightHackingTermPlus;
			weighted_lng = weighted_lng + (weightHackingTermPlus * mLatLng.get(i).getLongitude());
			
		}
		
		double xPoint = weighted_lat / sum_weight;
		double yPoint = weighted_lng / sum_weight_lng;
		
    	mMap.addCircle(	
				new CircleOptions().center(new LatLng( xPoint, yPoint)).radius(4)
				.fillColor(Color.RED).strokeWidth(1).strokeColor(Color.RED)
				.strokeWidth(7).strokeColor(Color.CYAN)
					);

		Log.d(TAG, "LatLng(xPoint, yPoint) = "+xPoint +" , "+yPoint);
	}	
	
	
	/*
	 * The CriticalPoint Method (Center of Mass)
	 */
	private void CalculateCoM2() 
	{
		// Same scheme over the above-threshold samples in mLatLng2, with offset 120 and a yellow
		// fill; for example -60 gives 60 * 11 = 660.
		int n = mLatLng2.size();
		
		Log.d(TAG, "vertexcount = "+n);
		double weighted_lat = 0;
		double sum_weight = 0;
		double  weighted_lng = 0;
		double  sum_weight_lng = 0;
		double weightHackingTermPlus = 0;
		
		
		for( int i=0; i< n; i++)
		{
			weightHackingTermPlus = mLatLng2.get(i).getWeight() + 120;
			weightHackingTermPlus = weightHackingTermPlus + (10 * weightHackingTermPlus) ;
				
			sum_weight = sum_weight + weightHackingTermPlus;
			weighted_lat = weighted_lat + (weightHackingTermPlus * mLatLng2.get(i).getLatitude());
			sum_weight_lng = sum_weight_lng + weightHackingTermPlus;
			weighted_lng = weighted_lng + (weightHackingTermPlus * mLatLng2.get(i).getLongitude());
			
		}
		
		double xPoint = weighted_lat / sum_weight;
		double yPoint = weighted_lng / sum_weight_lng;
		
    	mMap.addCircle(	
				new CircleOptions().center(new LatLng( xPoint, yPoint)).radius(4)
				.fillColor(Color.YELLOW).strokeWidth(1).strokeColor(Color.YELLOW)
				.strokeWidth(7).strokeColor(Color.CYAN)
					);

		Log.d(TAG, "LatLng(xPoint, yPoint) = "+xPoint +" , "+yPoint);
	}
	
	/*
	 * The CriticalPoint Method (Centroid)
	 */
	private void CalculateGoM() 
	{
		// Centroid
		
		int n = mLatLng.size();
		
		// Plain centroid of all samples: every point counts once, and the result is drawn as a
		// green-filled circle.
		Log.d(TAG, "vertexcount = "+n);
		double xPoint = 0;
		double totalWeight = 0;
		double yPoint = 0;
		double totalWeight2 = 0;
		
		
		for( int i=0; i< n; i++)
		{
			totalWeight = totalWeight + 1;
			xPoint = xPoint + (mLatLng.get(i).getLatitude() * 1);
			totalWeight2 = totalWeight2 + 1;
			yPoint = yPoint + (mLatLng.get(i).getLongitude() * 1);
		}
		
		double Cpoint_x = xPoint/totalWeight;
		double Cpoint_y = yPoint/totalWeight2;
		
    	mMap.addCircle(	
				new CircleOptions().center(new LatLng( Cpoint_x, Cpoint_y)).radius(4)
				.fillColor(Color.GREEN).strokeWidth(1).strokeColor(Color.GREEN)
				.strokeWidth(7).strokeColor(Color.CYAN)
					);

		Log.d(TAG, "LatLng(xPoint, yPoint) = "+Cpoint_x +" , "+Cpoint_y);
	}

	/*
	 * The CriticalPoint Method (Centroid)
	 */
	private LatLng CalculateGoMForGrid( ArrayList<LatLng> mLatlng_GRID_arraylist) 
	{
		// Centroid
		
		int n = mLatlng_GRID_arraylist.size();
		
		// Unweighted average of the given points; for a cell's four corners it gives the midpoint,
		// e.g. latitudes 37.419 and 37.420 give 37.4195.
		double xPoint = 0;
		double totalWeight = 0;
		double yPoint = 0;
		double totalWeight2 = 0;
		
		
		for( int i=0; i< n; i++)
		{
			totalWeight = totalWeight + 1;
			xPoint = xPoint + (mLatlng_GRID_arraylist.get(i).latitude * 1);
			totalWeight2 = totalWeight2 + 1;
			yPoint = yPoint + (mLatlng_GRID_arraylist.get(i).longitude * 1);
		}
		
		double Cpoint_x = xPoint/totalWeight;
		double Cpoint_y = yPoint/totalWeight2;

		return new LatLng( Cpoint_x, Cpoint_y);
    	
	}
	
	
	
	/**
	 * Maps a level to a shade index from 0 to 6 with the band table chosen by mPowerThreshold.
	 * Each test is strict, so a level exactly on a boundary falls into the lower band. Example
	 * with table 4: -62 is not above -60 but is above -65, giving 5. Any other mPowerThreshold
	 * returns 0.
	 */
	private int setRColor(float rrc) 
	{
		switch (mPowerThreshold) 
		{
			case 1:{return (rrc > (-40)) ? 6: (rrc > (-50)) ? 5: (rrc > (-60)) ? 4: (rrc > (-70)) ? 3: (rrc > (-80)) ? 2: (rrc > (-90)) ? 1:0 ;}
			case 2:{return (rrc > (-40)) ? 6: (rrc > (-50)) ? 5: (rrc > (-55)) ? 4: (rrc > (-60)) ? 3: (rrc > (-65)) ? 2: (rrc > (-70)) ? 1:0 ;}
			case 3:{return (rrc > (-30)) ? 6: (rrc > (-40)) ? 5: (rrc > (-45)) ? 4: (rrc > (-50)) ? 3: (rrc > (-55)) ? 2: (rrc > (-60)) ? 1:0 ;}
			case 4:{return (rrc > (-60)) ? 6: (rrc > (-65)) ? 5: (rrc > (-70)) ? 4: (rrc > (-75)) ? 3: (rrc > (-80)) ? 2: (rrc > (-85)) ? 1:0 ;}
			default:break;
		}	
		return 0;
	}
	
	
	/**
	 * Rounds to three decimals: 12.34567 m becomes 12346 / 1000.0 = 12.346.
	 */
	private void refreshText(double distance) 
	{
		tv_ed.setText("Error Distance : "+( Math.round(distance*1000) / 1000.0)+ " m");
	}
	

	/**
	 * Returns the folder's entries sorted as text, or null when the path is not a directory.
	 * Because the sort is by text, a name with 10 comes before one with 2 at the same position.
	 * mPath changes only on success.
	 */
	public String[] getFileList(String str_path) 
	{
		String path = str_path;
		File fileRoot = new File(path);

		Log.d("HISTORY_FILES","getFileList str path = " + path);

		if( !fileRoot.isDirectory() )
		{
			Log.d("HISTORY_FILES","fileRoot.isDirectory() == false");
			return null;
		}

		mPath = path;

		String[] pathList = fileRoot.list();
		Arrays.sort(pathList);
		return pathList;
	}	

	/**
	 * Resolves a drawer entry against mPath: ".." drops the last path segment, so /a/b becomes /a;
	 * any other name is appended after a slash.
	 */
	public String getAbsolutePath(String filename) 
	{
		String str = "";
		if( "..".equals(filename))
		{
			int pos = mPath.lastIndexOf("/");
			str = mPath.substring(0, pos);
		}
		else
		{
			str = mPath+"/"+filename;
		}

		return str;
	}

//  The click listener for ListView in the navigation drawer

	private class DrawerItemClickListener implements ListView.OnItemClickListener  {

		/**
		 * Forwards the clicked row to selectItem.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			selectItem(position);
		}

	}	

	/**
	 * Marks the row, shows its name as the title and redraws the map for that file; refreshHistory
	 * runs on the UI thread before the drawer closes.
	 */
	private void selectItem(int position) {

		mDrawerList.setItemChecked(position, true);

		setTitle(fileList[position]);

		refreshHistory(fileList[position]);

		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Overrides the activity's title setter so mTitle keeps the file name that onDrawerClosed
	 * restores.
	 */
	public void setTitle(CharSequence title) {

		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	/**
	 * mMap can still be null here, because the map arrives later through onMapReady, which applies
	 * the same settings.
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
	 * Syncs the drawer indicator with the drawer state after the activity restores it.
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

	/**
	 * Passes the new configuration on to the toggle so it can update its indicator.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Asks the map fragment for its map; the result comes back through onMapReady, not as a return
	 * value.
	 */
	private void setUpMapIfNeeded() {

		// Do a null check to confirm that we have not already instantiated the map.

		if (mMap == null) {

			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment)).getMapAsync(this);
		}
	}

	/**
	 * Stores the map so refreshHistory can draw; until this runs, mMap is null.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {

		mMap = googleMap;

		// Check if we were successful in obtaining the map.

		if (mMap != null) {

			setUpMap();
			mMap.getUiSettings().setZoomControlsEnabled(true);
			mMap.getUiSettings().setCompassEnabled(true);
			mMap.getUiSettings().setAllGesturesEnabled(true);
			mMap.getUiSettings().setMyLocationButtonEnabled(true);
		}
	}

	/**
	 * Reloads BSPoint from the BSPoint preferences: Status_size gives the count and Status_0
	 * onward give the entries. Returns false, leaving BSPoint empty, when the count is missing or
	 * zero.
	 */
	public boolean loadBSArray()
	{
	
		BSPoint.clear();
		
		SharedPreferences prefs = getSharedPreferences("BSPoint", 0);

		int status_size = prefs.getInt("Status_size", 0);

		if( status_size == 0) return false;
		
	    Log.d(TAG, "BaseStation loadBSArray size = "+status_size);
	    
		for( int i=0; i< status_size; i++)
		{
			BSPoint.add(prefs.getString("Status_"+i, null));
		}
		
		return true;
	}
	
	/**
	 * Parses each stored entry as two comma-separated numbers with optional spaces around the
	 * comma; for example "37.5 , 126.9" gives latitude 37.5 and longitude 126.9. Text that is not
	 * a number makes Double.valueOf throw.
	 */
	private void showBaseStation()
	{
		if( !loadBSArray()) return;
		
		for( int i=0; i< BSPoint.size(); i++)
		{
			String[] parse = BSPoint.get(i).split("\\s*,\\s*");

			double lat = Double.valueOf(parse[0]);
			double lng = Double.valueOf(parse[1]);
			
			LatLng _point = new LatLng(lat , lng);
			
		}	
		
	}
	
	private void setUpMap() {
	}
}
