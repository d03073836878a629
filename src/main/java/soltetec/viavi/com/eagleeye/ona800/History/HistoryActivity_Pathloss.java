/*
 * Shows saved measurement files on a Google Map and estimates where a signal comes from. A drawer
 * lists the files in the save directory, and choosing one makes refreshHistory parse it and draw
 * every trace as a tagged marker plus a circle coloured by power. Tapping markers collects picked
 * traces. The OK button switches to algorithm mode using the picked points or all points, and the
 * arrow buttons then move currentPointNo. Each move runs updateAlg, which builds a padded 20×20
 * grid around the earlier points and lets Cal_NLLS pin the grid cell whose centre best fits a
 * log-distance path-loss model. mMap arrives asynchronously in onMapReady and must exist before
 * any file is loaded.
 */
package soltetec.viavi.com.eagleeye.ona800.History;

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
import android.view.WindowManager;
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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.WriteXml;
import soltetec.viavi.com.eagleeye.legacy.History.vertex;


public class HistoryActivity_Pathloss extends FragmentActivity implements OnMapReadyCallback {
	private String TAG = "EAGLEEYE_HistoryActivity";
	final Context mContext = this;
	private String mRoot = "";
	private String mPath = "";
	String[] fileList;
	private GoogleMap mMap;
	private CharSequence mTitle;

	private CharSequence mDrawerTitle;
	private String[] mPlanetTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Traces currently drawn on the map; after refreshHistory("new") this field refers to the same
	 * list object as mTraceArray_MakePoint.
	 */
	ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
	/**
	 * Traces picked by tapping their markers, in tap order; a trace can enter only once per
	 * drawing because its marker is retitled "Selected".
	 */
	ArrayList<Trace> mTraceArray_MakePoint = new ArrayList<Trace>();
	Button btn_save;
	Button btn_ok;
	ImageButton ib_left;
	ImageButton ib_right;
	private Marker mpreMarker = null;
	ArrayList<String> BSPoint = new ArrayList<String>();
	/**
	 * Seven ARGB fill colours that share the same alpha byte, indexed 0 to 6 by setRColor from
	 * weakest to strongest band.
	 */
	private int[] AshadeColor = new int[7];
	/**
	 * Chooses which dBm band table setRColor applies; 2 selects the middle table.
	 */
	private int mPowerThreshold = 2;
	private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
	private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();
	private double lat_max;
	private double lat_min;
	private double lng_max;
	private double lng_min;
	private double lat_max2;
	private double lat_min2;
	private double lng_max2;
	private double lng_min2;
	private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();


	/**
	 * Number of rows and columns in the search grid, so each run evaluates 20 × 20 = 400 candidate
	 * centres.
	 */
	private final int GRID_COUNT = 20;
	private LatLngBounds mLatlngBount_GRID[][] = new LatLngBounds[GRID_COUNT][GRID_COUNT];
	private LatLng[][] mLatlng_GRID_center_location 	= new LatLng[GRID_COUNT][GRID_COUNT];
	/**
	 * Sum of squared path-loss residuals per grid cell; it is allocated only in refreshHistory,
	 * which therefore has to run before Cal_NLLS.
	 */
	private Double[][] mLatlng_GRID_center_LeastSquare;
	private ArrayList<LatLng> mLatlng_GRID_arraylist =  new ArrayList<LatLng>();
	private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();
	private ArrayList<Marker> mMarker_ArrList = new ArrayList<Marker>();
	private ArrayList<Circle> mCircle_ArrList = new ArrayList<Circle>();


	/**
	 * Index of the trace treated as the current position; only traces with a lower index feed the
	 * grid and polygon.
	 */
	private int currentPointNo	= 0;
	private Marker myPositionMarker = null;
	/**
	 * Set by the OK button and cleared when a new file is parsed; the save and arrow buttons
	 * refuse to act while it is false.
	 */
	private boolean isAlgmode = false;



	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"#onCreate");
		setContentView(R.layout.history_main_makepoint);
		setUpMapIfNeeded();
		mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
		Log.d(TAG,"mRoot = "+mRoot);


		// getFileList returns null when the root is not a directory, so the drawer gets an empty
		// array instead.
		fileList = getFileList(mRoot);
		if (fileList == null) fileList = new String[0];

		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,GravityCompat.START);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item_ori, fileList));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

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

		// Colour table filled here rather than at the field so setRColor indices 0 to 6 map to
		// increasingly warm shades.
		AshadeColor[0] =   0x8866FFB2;
		AshadeColor[1] =   0x8866FF66;
		AshadeColor[2] =   0x88B2FF66;
		AshadeColor[3] =   0x88FFFF66;
		AshadeColor[4] =   0x88FFB266;
		AshadeColor[5] =   0x88FF6666;
		AshadeColor[6] =   0x88990000;



		btn_save = (Button) findViewById(R.id.btn_hisSave);
		btn_ok = (Button) findViewById(R.id.btn_hisOk);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// With no picked points, a dialog asks whether to run on all loaded points; No
				// leaves algorithm mode off.
				if (mTraceArray_MakePoint.size() == 0) {

					new AlertDialog.Builder(HistoryActivity_Pathloss.this)
							.setMessage("포인트가 선택되지 않았습니다. 전체 포인트로 수행하시겠습니까?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// refreshHistory("all") reads mTraceArray.get(0), so an empty
									// trace list must stop here.
									if (mTraceArray.size() == 0) return;
									isAlgmode = true;
									refreshHistory("all");
									currentPointNo = 0;
									// lastalgSize caps how far the right arrow can advance
									// currentPointNo.
									lastalgSize= mTraceArray.size();
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				} else {
					isAlgmode = true;
					// The else branch guarantees at least one picked trace, which the "new" case
					// of refreshHistory reads at index 0.
					refreshHistory("new");
					currentPointNo = 0;
					lastalgSize= mTraceArray_MakePoint.size();
				}
			}
		}
		);



		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
						
				if(!isAlgmode)
				{
					Toast.makeText(HistoryActivity_Pathloss.this, "points is no set.", Toast.LENGTH_SHORT).show();			
					return;
				}				
				
				
				// Saving needs algorithm mode and at least one picked point; otherwise it returns
				// silently or with a toast.
				if(mTraceArray_MakePoint.size() <= 0 ) return;
				
				Log.d(TAG,"#btn_save.setOnClick");
				LayoutInflater li = LayoutInflater.from(mContext);
				View promptsView = li.inflate(R.layout.savedialog, null);
				
	            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
	            alertDialogBuilder.setView(promptsView);

				final EditText et_save = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);				
				// Proposes a timestamp as the default file name, which the user can edit.
				et_save.setText(DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString());				
	            
				alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String fileName = et_save.getText().toString();
						// An empty name is rejected with a toast, and the dialog closes without
						// writing.
						if (fileName.isEmpty()) { 
							Toast.makeText(HistoryActivity_Pathloss.this, "File Name is NULL." , Toast.LENGTH_SHORT).show();
							return;
						}
						// Passes the typed name to WriteXml with a second argument of 0.
						new WriteXml(fileName,0);
					}
				}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();      
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);	            
				alertDialog.show();

			}
		});

		ib_left = (ImageButton) findViewById(R.id.ib_priv);
		ib_right = (ImageButton) findViewById(R.id.ib_next);
		
		ib_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!isAlgmode)
				{
					Toast.makeText(HistoryActivity_Pathloss.this, "points is not set.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				currentPointNo--;
				
				// Clamps at zero so repeated presses never give a negative index.
				if(currentPointNo <0) currentPointNo = 0;
				
				// updateAlg needs at least one earlier point to size its arrays and grid, so index
				// 0 only shows the toast.
				if(currentPointNo >= 1)
					updateAlg();
				
				Toast.makeText(HistoryActivity_Pathloss.this, "currentPointNo = " 
				+ currentPointNo  , Toast.LENGTH_SHORT).show();
			}

		});
		ib_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if(!isAlgmode)
				{
					Toast.makeText(HistoryActivity_Pathloss.this, "points is no set.", Toast.LENGTH_SHORT).show();
					return;
				}
				

				// Advances only while another point remains, since updateAlg reads mTraceArray at
				// currentPointNo.
				if(currentPointNo  < lastalgSize -1  )
				{

					currentPointNo++;
					updateAlg();

				}	
				else
				{
					Toast.makeText(HistoryActivity_Pathloss.this, "Last aPoint.", Toast.LENGTH_SHORT).show();
				}

				Toast.makeText(HistoryActivity_Pathloss.this, "currentPointNo = " 
						+ currentPointNo  , Toast.LENGTH_SHORT).show();


			}

		});		


	}

	/**
	 * Recomputes the estimate for the current step using traces 0 to currentPointNo−1. It moves
	 * the position marker, replaces the red bounding polygon, rebuilds the grid centres and reruns
	 * Cal_NLLS. Callers only invoke it with currentPointNo ≥ 1.
	 */
	public void updateAlg() {
		double[] lat_vfinal = null;
		double[] lng_vfinal = null;		

		// myPositionMarker is created by refreshHistory in its "new" and "all" cases, which the OK
		// button runs before any arrow press can get here.
		myPositionMarker.setPosition(mTraceArray.get(currentPointNo).getLatLng());  	           
		// The arrays hold only points before the current one, so the current point itself is never
		// part of the grid extent.
		lat_vfinal = new double[currentPointNo]; lng_vfinal = new double[currentPointNo];

		for(int k =0; k< currentPointNo  ; k++)	    	{			
			lat_vfinal[k] = mTraceArray.get(k).getLatLng().latitude;			lng_vfinal[k] = mTraceArray.get(k).getLatLng().longitude;
		} 

		// Removes the previous step's polygon so only one bounding box is visible.
		if(resPolygon != null) resPolygon.remove();
		resPolygon = mMap.addPolygon(drawPolygon(lat_vfinal, lng_vfinal, currentPointNo));         

		drawGrid(lat_vfinal, lng_vfinal, currentPointNo);
		Cal_NLLS();
	}    

	/**
	 * Fills mLatlng_GRID_center_location with 400 cell centres that cover the sorted extent of the
	 * given points, widened on every side. Row j counts down from the north edge and column i
	 * counts east from the west edge. Example: spans of 0.001 lat and 0.002 lng give padding of
	 * 0.006, so height = 0.013/20 = 0.00065 and width = 0.014/20 = 0.0007. With one point both
	 * spans are 0, so every cell collapses onto that point.
	 */
	public void drawGrid(double[] lat_arr, double[] lng_arr, int num) {

		// Sorting in place puts the minimum at index 0 and the maximum at num−1; num must be at
		// least 1.
		Arrays.sort(lat_arr);
		Arrays.sort(lng_arr);    	
		double lat_max = lat_arr[num-1];				double lat_min = lat_arr[0];
		double lng_max = lng_arr[num-1];				double lng_min = lng_arr[0];
		double lat_cha = lat_max - lat_min;
		double lng_cha = lng_max - lng_min;

		// widen the area by three times the larger span on every side
		lat_max = lat_max + (lat_cha > lng_cha ? lat_cha *3 : lng_cha *3 );
		lat_min = lat_min - (lat_cha > lng_cha ? lat_cha *3 : lng_cha *3 );	 	
		lng_max = lng_max + (lat_cha > lng_cha ? lat_cha *3 : lng_cha *3 );	 	
		lng_min = lng_min - (lat_cha > lng_cha ? lat_cha *3 : lng_cha *3 );



		int i,j;
		double width;
		double hight;	    	
		hight  = (lat_max - lat_min) / GRID_COUNT;
		width = (lng_max - lng_min) / GRID_COUNT;

		Log.d(TAG, "### drawGrid >> weight = " + width + " , hight = " + hight);

		for(j=0; j<GRID_COUNT; j++){
			for(i=0; i<GRID_COUNT; i++){
				mLatlngBount_GRID[j][i] = new LatLngBounds(new LatLng(lat_max-(hight*(j+1)), lng_min+(width*i)), new LatLng(lat_max-(hight*j), lng_min+(width*(i+1))));
				// The four corners are listed in ring order and averaged by CalculateGoMForGrid,
				// which yields the cell centre.
				mLatlng_GRID_arraylist.clear();
				mLatlng_GRID_arraylist.add(new LatLng(lat_max-(hight*j), lng_min+(width*i)));
				mLatlng_GRID_arraylist.add(new LatLng(lat_max-(hight*(j+1)), lng_min+(width*i)));
				mLatlng_GRID_arraylist.add(new LatLng(lat_max-(hight*(j+1)), lng_min+(width*(i+1))));
				mLatlng_GRID_arraylist.add(new LatLng(lat_max-(hight*j), lng_min+(width*(i+1))));



				mLatlng_GRID_center_location[j][i] = CalculateGoMForGrid(mLatlng_GRID_arraylist);

			}
		}
	}   

	/**
	 * Builds the red rectangle that shows the same padded extent drawGrid divides. The bounds are
	 * computed the same way, so the outline matches the grid's outer edge. The arrays are sorted
	 * in place, which also reorders the caller's arrays.
	 */
	public PolygonOptions drawPolygon(double[] lat_arr, double[] lng_arr, int num) { 

		Arrays.sort(lat_arr);
		Arrays.sort(lng_arr);
		
		double lat_max = lat_arr[num-1];				double lat_min = lat_arr[0];
		double lng_max = lng_arr[num-1];				double lng_min = lng_arr[0];
		double lat_cha = lat_max - lat_min;
		double lng_cha = lng_max - lng_min;

		lat_max = lat_max + (lat_cha > lng_cha ? lat_cha *3 : lng_cha *3 );
		lat_min = lat_min - (lat_cha > lng_cha ? lat_cha *3 : lng_cha *3 );	 	
		lng_max = lng_max + (lat_cha > lng_cha ? lat_cha *3 : lng_cha *3 );	 	
		lng_min = lng_min - (lat_cha > lng_cha ? lat_cha *3 : lng_cha *3 );

		Log.d(TAG,"lat_cha = " + lat_cha  );
		Log.d(TAG,"lng_cha = " + lng_cha  );

		PolygonOptions polyoptions = new PolygonOptions()
		.add(new LatLng(lat_max, lng_min),new LatLng(lat_min, lng_min),new LatLng(lat_min, lng_max),new LatLng(lat_max, lng_max))
		.strokeWidth(5);

		polyoptions.strokeColor(Color.RED);
		return polyoptions;
	} 

	/**
	 * Scores every grid centre against consecutive trace pairs and drops a pin on the lowest
	 * score. For each pair (H, H+1) the residual is P(H) − P(H+1) − 25·log10(d(H+1)/d(H)), where d
	 * is the distance in metres to the centre. Example: if the distance doubles, 25·log10(2) ≈
	 * 7.53, so a measured drop of 7.53 dB gives a residual of 0. The squared residuals are summed
	 * per cell.
	 */
	private void Cal_NLLS() 
	{
		// Removes the previous step's result pin before placing a new one.
		if(resMarker != null) resMarker.remove();

		long startTime = System.currentTimeMillis();
		Log.d(TAG,"### Cal_NLLS START ");	

		// least-squares error of the path-loss model for each grid center
		for(int j=0; j<GRID_COUNT; j++) {
			for(int i=0; i<GRID_COUNT; i++) {
				LatLng centerGrid = mLatlng_GRID_center_location[j][i];  
				double sum1 = 0.0; 
				// The pairs span the whole mTraceArray, while the grid extent comes only from the
				// points before currentPointNo.
				for(int H=0; H<mTraceArray.size()-1; H++) {					

					sum1 = sum1 + (Math.pow(
							mTraceArray.get(H).getmMaxTraceData() - mTraceArray.get(H+1).getmMaxTraceData() 
							- 25.0d * Math.log10
							(distanceTo(mTraceArray.get(H+1).getLatLng(),centerGrid) / distanceTo(mTraceArray.get(H).getLatLng(),centerGrid)), 2));						
				}
				mLatlng_GRID_center_LeastSquare[j][i] = sum1;
			}
		}


		int index_X = 0;
		int index_Y = 0;
		double minValue = 0;	
		// Initial minimum of 10,000,000; if no cell scores lower, the pin falls on cell [0][0].
		minValue = 10000000;

		for(int j=0; j<GRID_COUNT; j++){
			for(int i=0; i<GRID_COUNT; i++){
				// The strict less-than keeps the first cell in row-major order when scores tie.
				if(mLatlng_GRID_center_LeastSquare[j][i] <minValue)
				{
					minValue = mLatlng_GRID_center_LeastSquare[j][i] ;
					index_X = j;
					index_Y = i;
				}			
			}
		}

		MarkerOptions mkOpt = new MarkerOptions().position(mLatlng_GRID_center_location[index_X][index_Y]).
		icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon));
		Log.d(TAG, "### RESULT >> [" +index_X+ "]["+index_Y+"] = " + minValue);

		resMarker =  mMap.addMarker(mkOpt);

	}


	/**
	 * Result pin from the latest Cal_NLLS run, kept so the next run can remove it.
	 */
	private Marker resMarker = null;
	/**
	 * Bounding rectangle from the latest updateAlg call, replaced on each step.
	 */
	private Polygon resPolygon = null;	
	/**
	 * Size of the trace list chosen for the run; the right arrow stops at lastalgSize−1.
	 */
	private int lastalgSize = 0;

	/**
	 * Returns the arithmetic mean latitude and longitude of the given points; for the four corners
	 * of a grid cell this is the cell centre. X and Y both end up equal to the list size.
	 */
	private LatLng CalculateGoMForGrid(ArrayList<LatLng> GridXY)	 {

		double lat = 0;
		double lng = 0;
		double X = 0;
		double Y = 0;
		int ix;   int size = GridXY.size();

		for (ix= 0; ix < size; ix++) 	 {
                  lat += 1*GridXY.get(ix).latitude;
                  lng += 1*GridXY.get(ix).longitude;
                  X += 1;
                  Y += 1;
		}

		lat = lat/X;
		lng = lng/Y;

		return new LatLng(lat, lng);
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG,"#onDestroy");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG,"#onPause");		
	}

	/**
	 * Two Location objects reused on every distanceTo call, so each call overwrites their
	 * coordinates instead of allocating new ones.
	 */
	Location loc_p1 = new Location("dummyprovider");
	Location  loc_p2  = new Location("dummyprovider");
	/**
	 * Straight-line distance in metres from Location.distanceTo, narrowed to float.
	 */
	private  float distanceTo(LatLng p1, LatLng p2) {
		float distance = 0;

		loc_p1.setLatitude(p1.latitude);
		loc_p1.setLongitude(p1.longitude);
		loc_p2.setLatitude(p2.latitude);
		loc_p2.setLongitude(p2.longitude);

		distance = loc_p1.distanceTo(loc_p2); 
		return distance;
	}

	/**
	 * Clears the map and the grid arrays, then decides which trace list to draw. "new" uses the
	 * picked points, "all" keeps the loaded list, and any other value is a file name to parse,
	 * which also resets the picks, the step index and algorithm mode. Every trace then gets an
	 * index-tagged marker, a power-coloured circle and a vertex appended to mLatLng. The marker
	 * click listener is reinstalled at the end.
	 */
	public void refreshHistory(String fileName) {


		mMap.clear();
		mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
		mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
		mLatlng_GRID_center_LeastSquare = new Double[GRID_COUNT][GRID_COUNT];

		Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + fileName);

		switch(fileName) {
		case "new":
			// From here both fields refer to one list, so later picks also grow mTraceArray.
			mTraceArray = mTraceArray_MakePoint;
			myPositionMarker = mMap.addMarker(new MarkerOptions()
			.title("MYLOCATION")
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_1_160px))
			.position(mTraceArray.get(0).getLatLng()));  
			break;
		case "all":
			myPositionMarker = mMap.addMarker(new MarkerOptions()
			.title("MYLOCATION")
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_1_160px))
			.position(mTraceArray.get(0).getLatLng()));  
			break;
		default:
			// Clears both lists before parsing so the earlier file's picks cannot carry into the
			// new one.
			mTraceArray.clear();
			mTraceArray_MakePoint.clear();
			currentPointNo	= 0;
			mTraceArray = new HistoryParser().parsing(mRoot + "/" + fileName);			

			isAlgmode = false;
			lastalgSize= mTraceArray.size();
			Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());
			break;
		}


		if(mTraceArray.size() == 0) {
		} else
		{

			for(int i=0; i<mTraceArray.size(); i++) {
				double la = mTraceArray.get(i).getLatitude();
				double ln = mTraceArray.get(i).getLongitude();
				// Caches a LatLng on each trace because the drawing, grid and distance code read
				// getLatLng rather than the raw coordinates.
				mTraceArray.get(i).setLatLng(new LatLng(la, ln));
			}

			mMap.animateCamera(CameraUpdateFactory
					.newLatLngZoom(mTraceArray.get(0).getLatLng(), 18.0f));

			PolylineOptions lineOptions = new PolylineOptions();
			lineOptions.width(10);
			lineOptions.color(0x5066FFB2).geodesic(true);

			double lat_arr[] = new double[mTraceArray.size()];
			double lng_arr[] = new double[mTraceArray.size()];	    	

			int size = mTraceArray.size();

			float mag[] = new float[mTraceArray.size()];
			for (int i = 0; i < size; i++) {
				mag[i] = mTraceArray.get(i).getmMaxTraceData();
			}

			for (int i = 0; i < size; i++) {
				float freq = mTraceArray.get(i).getFrequency();
				float mPowerdBm = mTraceArray.get(i).getmMaxTraceData();

				double la = mTraceArray.get(i).getLatitude();
				double ln = mTraceArray.get(i).getLongitude();

				DecimalFormat formatter = new DecimalFormat(
				"###,###,###,###");
				String yourFormattedString = formatter.format(freq);

				MarkerOptions mkOpt = new MarkerOptions()
				.position(mTraceArray.get(i).getLatLng())
				.title(String.valueOf(mPowerdBm))
				.icon(BitmapDescriptorFactory
						.fromResource((R.drawable.map_pinmarker_up)));

				CircleOptions circleoptions = new CircleOptions()
				.center(mTraceArray.get(i).getLatLng())
				.radius(8)
				.fillColor(AshadeColor[setRColor(mPowerdBm)])
				.strokeColor(AshadeColor[setRColor(mPowerdBm)]).strokeWidth(10);				  

				mCircle_ArrList.add(mMap.addCircle(circleoptions));


				Marker traceMarker = mMap.addMarker(mkOpt);
				// The tag is the trace's index in mTraceArray, which the click listener uses to
				// find the trace.
				traceMarker.setTag(i);
				mMarker_ArrList.add(traceMarker);

				lat_arr[i] = mTraceArray.get(i).getLatLng().latitude;
				lng_arr[i] = mTraceArray.get(i).getLatLng().longitude;

				vertex v = new vertex();
				v.setLatitude(la);
				v.setLongitude(ln);
				v.setWeight(mPowerdBm);
				mLatLng.add(v);
			}
			
		}
		  mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {

					int num;
					
					// A marker already retitled "Selected" is not added twice.
					if("Selected".equals(marker.getTitle()))
					{
						Toast.makeText(HistoryActivity_Pathloss.this, 
								marker.getId() + " is already selected."
								, Toast.LENGTH_SHORT).show();
						return true;
					}
					Object tag = marker.getTag();
					
					// trace markers carry their trace index as the tag
					if (tag == null) return true;
					num = (Integer) tag;
					
					Toast.makeText(HistoryActivity_Pathloss.this, 
							String.valueOf(num)
							, Toast.LENGTH_SHORT).show();
					
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
					marker.setTitle("Selected");
					// The index stored in the marker tag is used as a position in mTraceArray.
					mTraceArray_MakePoint.add(mTraceArray.get(num));
					Log.d(TAG, "mTraceArray_MakePoint.add > " + num);


					return true;
				}
			});

	}

	/**
	 * Maps a power in dBm to a colour index using the band table chosen by mPowerThreshold. Each
	 * table checks the strongest band first, so the first matching threshold wins. Powers below
	 * the lowest threshold, or an unknown mPowerThreshold, leave the index at 0.
	 */
	@SuppressWarnings("static-access")
	private int setRColor(float mPowerdBm) {
		int Rcolor = 0;

		switch (this.mPowerThreshold) {
		case 1:
			if (mPowerdBm > -55) {
				Rcolor = 6;
			} else if (mPowerdBm > -60) {
				Rcolor = 5;
			} else if (mPowerdBm > -65) {
				Rcolor = 4;
			} else if (mPowerdBm > -70) {
				Rcolor = 3;
			} else if (mPowerdBm > -75) {
				Rcolor = 2;
			} else if (mPowerdBm > -80) {
				Rcolor = 1;
			}
			break;

		case 2:
			if (mPowerdBm > -40) {
				Rcolor = 6;
			} else if (mPowerdBm > -50) {
				Rcolor = 5;
			} else if (mPowerdBm > -55) {
				Rcolor = 4;
			} else if (mPowerdBm > -60) {
				Rcolor = 3;
			} else if (mPowerdBm > -65) {
				Rcolor = 2;
			} else if (mPowerdBm > -70) {
				Rcolor = 1;
			}
			break;

		case 3:

			if (mPowerdBm > -30) {
				Rcolor = 6;
			} else if (mPowerdBm > -40) {
				Rcolor = 5;
			} else if (mPowerdBm > -45) {
				Rcolor = 4;
			} else if (mPowerdBm > -50) {
				Rcolor = 3;
			} else if (mPowerdBm > -55) {
				Rcolor = 2;
			} else if (mPowerdBm > -60) {
				Rcolor = 1;
			}
			break;

		}
		return Rcolor;
	}
	/**
	 * Returns the sorted entry names of the directory and remembers it in mPath for
	 * getAbsolutePath, or returns null when path is not a directory.
	 */
	public String[] getFileList(String path) {

		File fileRoot = new File(path);
		Log.d("MKIM", "getFileList str path = " + path);
		if (fileRoot.isDirectory() == false) {
			Log.d("MKIM", "fileRoot.isDirectory() == false");
			return null;
		}

		mPath = path;

		String[] lstFileAndDir = fileRoot.list();
		Arrays.sort(lstFileAndDir);

		return lstFileAndDir;
	}
	/**
	 * Resolves a name against mPath; ".." cuts mPath at its last slash, so "/a/b" becomes "/a".
	 */
	public String getAbsolutePath(String filename) {
		String str = "";
		if ("..".equals(filename)) {
			int pos = mPath.lastIndexOf("/");
			str = mPath.substring(0, pos);
		} else {
			str = mPath + "/" + filename;
		}
		return str;
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}
	/**
	 * Checks the drawer row, titles the action bar with the file name and loads that file by name,
	 * which also leaves algorithm mode.
	 */
	private void selectItem(int position) {
		mDrawerList.setItemChecked(position, true);
		setTitle(fileList[position]);
		refreshHistory(fileList[position]);
		mDrawerLayout.closeDrawer(mDrawerList);	
	}
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"#onResume");
		// The map may not be ready on the first resume; onMapReady applies the same settings once
		// it arrives.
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
		Log.d(TAG,"#onPostResume");
	}


	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG,"#onStart");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG,"#onStop");		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer toggle's indicator with the drawer state after the activity's state has
		// been restored.
		mDrawerToggle.syncState();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG,"#onBackPressed");
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void setUpMapIfNeeded() {
		// Only requests the map when none is held; the result is delivered to onMapReady.
		if (mMap == null) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment)).getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		if (mMap != null) {
			setUpMap();
			mMap.getUiSettings().setZoomControlsEnabled(true);
			mMap.getUiSettings().setCompassEnabled(true);
			mMap.getUiSettings().setAllGesturesEnabled(true);
			mMap.getUiSettings().setMyLocationButtonEnabled(true);
		}
	}

	/**
	 * Reads base-station entries from the "BSPoint" preferences. The count is stored under
	 * "Status_size" and each entry under "Status_" plus its index. It returns false when the count
	 * is 0.
	 */
	public boolean loadBSArray() {
		BSPoint.clear();
		SharedPreferences prefs = getSharedPreferences("BSPoint", MODE_PRIVATE);
		int size = prefs.getInt("Status_size", 0);
		if (size == 0) {
			return false;
		}
		Log.d(TAG, "BaseStation loadBSArray size = " + size);
		for (int i = 0; i < size; i++) {
			BSPoint.add(prefs.getString("Status_" + i, null));
		}
		return true;
	}

	private void showBaseStation() {
		int size = 0;

		if (loadBSArray()) {
			size = BSPoint.size();
			for (int i = 0; i < size; i++) {
				// Each entry is split on commas with optional surrounding spaces, and the first
				// two parts are read as latitude and longitude.
				String str[] = BSPoint.get(i).split("\\s*,\\s*");
				LatLng BSlatlng = new LatLng(Double.valueOf(str[0]),
						Double.valueOf(str[1]));



			}

		} else {
			return;
		}
	}

	private void setUpMap() {
	}


}
