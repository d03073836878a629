/*
 * Replays saved signal-measurement files on a Google map and estimates where the signal comes
 * from. The drawer lists the files in the save folder, and picking one runs refreshHistory. That
 * method loads per-file tuning constants, parses the traces, shades each point by its RSSI, and
 * outlines a red box around all points and a yellow box around the points at or above
 * sendPolygonThreshold. drawGrid then splits the red box into GRID_COUNT by GRID_COUNT cells and
 * averages the RSSI inside each one; CalculateCoM_FINAL marks the weighted centroid of qualifying
 * cell centres and logs its distance to the file's source point. The map arrives asynchronously
 * through onMapReady, so a file can only be drawn once mMap is set.
 */
package soltetec.viavi.com.eagleeye.History;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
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

import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

/**
 * Implements OnMapReadyCallback so the map fragment can hand over the GoogleMap it creates; until
 * that happens mMap is null.
 */
public class HistoryActivity_forCOM_no3 extends FragmentActivity implements OnMapReadyCallback {

	private String TAG = "EAGLEEYE_HistoryActivity";
	private TextView tv_rssi, tv_freq, tv_lat, tv_lon, tv_center, tv_span;
	private String mRoot = "";
	private String mPath = "";
	/**
	 * Number of grid rows and of grid columns; refreshHistory sets it to 20 for the known files
	 * and sizes the grid arrays from it before drawGrid fills every cell.
	 */
	private int GRID_COUNT = 15;
	/**
	 * RSSI cut-off in dBm: traces reading at or above it go into mLatLng2 and the yellow box, e.g.
	 * with -75 a -74.5 trace qualifies and a -75.5 trace does not.
	 */
	private int sendPolygonThreshold = -70;
	/**
	 * Selects which of setRColor's three band tables applies; nothing here changes it from 1, so
	 * the -40 to -100 dBm bands are used.
	 */
	private int mPowerThreshold = 1;
	private double avg_weight = 0 , pathloss_per_meter = 0;
	private double Min_Power = 0, Max_Power = 0, Distance_Power = 0;

	/**
	 * Tuning for CalculateCoM_FINAL: a cell whose shifted weight exceeds beta_weight_threshold
	 * gets beta_weight added; both stay 1 for file names the switch does not list.
	 */
	private double beta_weight = 1, beta_weight_threshold = 1;

	/**
	 * Known transmitter location for the selected file, used to draw a pin and to measure how far
	 * the estimate lands from it; null until a listed file is chosen.
	 */
	private LatLng source_point;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mPlanetTitles;
	
	/**
	 * Traces of the file currently shown, replaced on each selection.
	 */
	ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
	private GoogleMap mMap;
	private Marker mpreMarker = null;
	ArrayList<String> BSPoint = new ArrayList<String>();

	/**
	 * Seven semi-transparent ARGB shades, index 0 for the weakest band up to 6 for the strongest,
	 * chosen through setRColor.
	 */
	private int[] AshadeColor = new int[7];

	/**
	 * Every trace of the file as a point weighted by its RSSI; drawGrid averages these per cell.
	 */
	private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
	/**
	 * Only the traces at or above sendPolygonThreshold, weighted the same way.
	 */
	private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();

	private ArrayList<Polygon> mGridBlock = new ArrayList();

	/**
	 * Per-cell bounds indexed [row][column], with row 0 at the northern edge; reallocated on each
	 * refresh to match GRID_COUNT.
	 */
	private LatLngBounds[][] mLatlngBount_GRID;
	private LatLng LatLng_max_location;
	/**
	 * Bounds of the yellow box; set by drawPolygon with an index other than 1 and reset to null on
	 * each refresh, and a null value makes drawGrid accept no cell.
	 */
	private LatLngBounds mLatlngBount_Yellow;

	/**
	 * Scratch list holding the four corners of one cell, cleared before each cell reuses it.
	 */
	private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
	private LatLng[][] mLatlng_GRID_center_location;

	/**
	 * Centres of cells that contain at least one trace and lie inside the yellow box, weighted by
	 * the cell's mean RSSI; this is the input to CalculateCoM_FINAL.
	 */
	private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();

	private double lat_min, lat_max, lng_min, lng_max;
	private double lat_min2, lat_max2, lng_min2, lng_max2;
	/**
	 * Reusable Location objects so Location.distanceTo can give metres between coordinates; the
	 * provider string only satisfies the constructor, and loc_p1 and loc_p2 are overwritten by
	 * both drawPolygon and distanceTo.
	 */
	Location loc_source = new Location("dummyprovider");
	Location loc_point = new Location("dummyprovider");
	Location loc_p1 = new Location("dummyprovider");
	Location loc_p2 = new Location("dummyprovider");
	private int testcaseNo = 1;

    /**
     * Sorted names shown in the drawer; a drawer position indexes this array directly.
     */
    String[] fileList; // list of file names


	/**
	 * Builds the screen: requests the map, fills the drawer with the save folder's file names,
	 * wires the drawer toggle, reads stored base-station entries and fills the shade table.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "#onCreate");
		setContentView(R.layout.history_main);

		// Only requests the map; mMap stays null until onMapReady runs, so nothing in onCreate may
		// draw on it.
		setUpMapIfNeeded();
		
		mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
		Log.d(TAG , "mRoot = " + mRoot);

		fileList = getFileList(mRoot);
		// getFileList returns null when the path is not a directory; an empty array keeps the
		// adapter and selectItem working with no entries.
		if (fileList == null) fileList = new String[0];


        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        tv_rssi = (TextView) findViewById(R.id.tv_rssi);
        tv_freq = (TextView) findViewById(R.id.tv_freq);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_span = (TextView) findViewById(R.id.tv_span);
        tv_lat = (TextView) findViewById(R.id.tv_lat);
        tv_lon = (TextView) findViewById(R.id.tv_lon);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set up the drawer's list view with items and click listener
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item,  fileList));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // enable ActionBar app icon to behave as action to toggle nav drawer
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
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

		showBaseStation();

		// Filled before any file can be selected, since every trace circle indexes this table.
		AshadeColor[0] = 0x8866FFB2;
		AshadeColor[1] = 0x8866FF66;
		AshadeColor[2] = 0x88B2FF66;
		AshadeColor[3] = 0x88FFFF66;
		AshadeColor[4] = 0x88FFB266;
		AshadeColor[5] = 0x88FF6666;
		AshadeColor[6] = 0x88990000;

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
	 * Redraws everything for one file in a fixed order: constants, reset of map and lists,
	 * parsing, per-trace circles and vertex lists, the two boxes, then the grid. drawGrid needs
	 * mLatLng and the yellow bounds filled first, and mMap must already be set by onMapReady.
	 */
	public void refreshHistory(String filename) {

		// Names not listed here keep the constants of the last listed file chosen, or the field
		// defaults (GRID_COUNT 15, threshold -70, beta values 1) if none was chosen yet.
		switch(filename)
		{
		case "test1.xml":
			source_point = new LatLng(37.652677, 126.698103);
			sendPolygonThreshold = -75;
			GRID_COUNT = 20;

			LatLng_max_location = new LatLng(37.6526381875, 126.69804038250001);
			Min_Power = -80.72906737181427 ;
			Max_Power = -48.960000356038414;
			pathloss_per_meter = 0.1378800;
			Distance_Power = 230.4099;

			beta_weight = 50;
			beta_weight_threshold = 56;
			break;

		case "test2.xml":
			source_point = new LatLng(37.651959, 126.697218);
			sendPolygonThreshold = -85;
			GRID_COUNT = 20;

			LatLng_max_location = new LatLng(37.6522021875, 126.6974170875);
			Min_Power = -97.62333424886067 ;
			Max_Power = -55.19999933242798;
			pathloss_per_meter = 0.10552842;
			Distance_Power = 402.0086;

			beta_weight = 20;
			beta_weight_threshold = 50;
			break;

		case "test3.xml":
			source_point = new LatLng(37.652796, 126.694746);
			sendPolygonThreshold = -85;
			GRID_COUNT = 20;

			LatLng_max_location = new LatLng(37.65279393499999, 126.69495229500001);
			Min_Power = -99.8866678873698;
			Max_Power = -63.72166633605957;
			pathloss_per_meter = 0.0619880;
			Distance_Power = 583.4128;

			beta_weight = 20;
			beta_weight_threshold = 50;
			break;
		}

		// loc_source changes only when a source is known, so an unlisted file is measured against
		// the previous source.
		if (source_point != null) {
			loc_source.setLatitude(source_point.latitude);
			loc_source.setLongitude(source_point.longitude);
		}
		// New arrays on each call because GRID_COUNT may differ per file and drawGrid writes every
		// [i][j].
		mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
		mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
		// Clearing the map drops the previous file's shapes and markers; the vertex lists and
		// yellow bounds are reset so nothing carries into the new grid.
		mMap.clear();
		mLatLng.clear();
		mLatLng2.clear();
		mLatLng_center_vertex.clear();
		mLatlngBount_Yellow = null;
		Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + filename );

		HistoryParser mParser = new HistoryParser();
		mTraceArray = mParser.parsing(mRoot + "/" + filename);
		Log.d(TAG , "refreshHistory > mTraceArray.size() = " + mTraceArray.size());
		
		// An empty parse result leaves the map blank; refreshText and the camera move read index 0
		// and need at least one trace.
		if(mTraceArray.size() != 0)
		{
			refreshText();
			// Stores a LatLng on each trace first, since the drawing loop and the camera move read
			// getLatLng.
			for (int i = 0; i < mTraceArray.size(); i++) {
				double lat = mTraceArray.get(i).getLatitude();
				double lon = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(lat,lon));
            }
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));

			PolylineOptions polylineOptions = new PolylineOptions().width(3)
					.color(Color.BLUE).geodesic(true);
			
			double[] lat_array = new double[mTraceArray.size()];
			double[] lng_array = new double[mTraceArray.size()];
			
			int arraycount = mTraceArray.size();
			int arraycount2 = 0;

			// Counts qualifying traces first so lat_array2 and lng_array2 are sized exactly;
			// drawPolygon takes their last slot as the maximum.
			for (int i = 0; i < arraycount; i++) {
				float rssi = mTraceArray.get(i).getmMaxTraceData();
				if (rssi >= sendPolygonThreshold) {
					arraycount2++;
				}
			}
			
			double[] lat_array2 = new double[arraycount2];
			double[] lng_array2 = new double[arraycount2];
			
			int j = 0;
			for (int i = 0; i < arraycount; i++) {
                float freq = mTraceArray.get(i).getFrequency();
				float rssi = mTraceArray.get(i).getmMaxTraceData();
				double lat = mTraceArray.get(i).getLatitude();
				double lon = mTraceArray.get(i).getLongitude();

                DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                String freq_str = formatter.format(freq);
                String title = "Frequency = " + freq_str + "   /   \nRSSI = " + rssi ;
                double radiusInMeters = 5.0;

                MarkerOptions options = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title("[" + lat + ",  " + lon + "] ")
                        .snippet(title)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

                CircleOptions circleOptions =
                        new CircleOptions()
                                .center(mTraceArray.get(i).getLatLng())
                                .radius(radiusInMeters)
                                .fillColor(AshadeColor[setRColor(rssi)])
                                .strokeColor(AshadeColor[setRColor(rssi)])
                                .strokeWidth(1f);
                mMap.addCircle(circleOptions);
                polylineOptions.add(mTraceArray.get(i).getLatLng());

				// The full arrays are indexed by trace i, while the qualifying copies use the
				// separate counter j so they stay packed with no gaps.
				lat_array[i] = mTraceArray.get(i).getLatLng().latitude;
				lng_array[i] = mTraceArray.get(i).getLatLng().longitude;
				
				if (rssi >= sendPolygonThreshold) {
					lat_array2[j] = mTraceArray.get(i).getLatLng().latitude;
					lng_array2[j] = mTraceArray.get(i).getLatLng().longitude;
					vertex vt = new vertex();
					vt.setLatitude(lat);
					vt.setLongitude(lon);
					vt.setWeight(rssi);
					mLatLng2.add(vt);
					j++;
				}

				vertex vt = new vertex();
				vt.setLatitude(lat);
				vt.setLongitude(lon);
				vt.setWeight(rssi);
				mLatLng.add(vt);
            }

            mMap.addPolygon(new PolygonOptions().add(
                            new LatLng(lat_max2, lng_min2),
                            new LatLng(lat_min2, lng_min2),
                            new LatLng(lat_min2, lng_max2),
                            new LatLng(lat_max2, lng_max2))
                            .strokeWidth(5)
                            .strokeColor(Color.YELLOW)
            );

			// The source pin appears only once a listed file has set source_point.
			if (source_point != null) {
				MarkerOptions markerOptions_source = new MarkerOptions()
						.position(source_point)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon_small));
				mMap.addMarker(markerOptions_source);
			}

            // Red box over all traces; drawPolygon sorts lat_array and lng_array in place before
            // drawGrid reads their ends.
            mMap.addPolygon(drawPolygon(lat_array,lng_array,arraycount,1));
			// The guard keeps drawPolygon from reading index -1 when no trace reaches the
			// threshold; then mLatlngBount_Yellow stays null and drawGrid collects no centres.
			if (arraycount2 > 0)
				mMap.addPolygon(drawPolygon(lat_array2,lng_array2,arraycount2,2));
			// Must come after the yellow box, whose bounds decide which cell centres feed the
			// final centroid.
			drawGrid(lat_array,lng_array,arraycount);

		}

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng latlng) {
            }
        });
	}

	/**
	 * Builds a rectangle from the minimum and maximum of the coordinate arrays. Both arrays are
	 * sorted independently and in place, so a trace's latitude and longitude no longer share an
	 * index afterwards; only the extremes are used. acount must be at least 1. Index 1 gives a red
	 * outline; any other index gives yellow and also stores the box as mLatlngBount_Yellow.
	 */
	public PolygonOptions drawPolygon(double[] lat, double[] lng, int acount, int index) {

        Arrays.sort(lat);
        Arrays.sort(lng);

		double lat_max = lat[acount-1];
		double lat_min = lat[0];

		double lng_max = lng[acount-1];
		double lng_min = lng[0];

        loc_p1.setLatitude(lat_max);
        loc_p1.setLongitude(lng_min);
        loc_p2.setLatitude(lat_min);
        loc_p2.setLongitude(lng_min);
        // hight is the west edge length in metres and width the north edge length; both are only
        // logged.
        double hight = loc_p1.distanceTo(loc_p2);

        loc_p2.setLatitude(lat_max);
        loc_p2.setLongitude(lng_max);
        double width = loc_p1.distanceTo(loc_p2);

		Log.d(TAG, "### drawGrid >> weight = "
				+ width + " , " + "hight = " + hight);

        // Corners run north-west, south-west, south-east, north-east.
        PolygonOptions polygonOptions = new PolygonOptions().add(
                new LatLng(lat_max, lng_min),
                new LatLng(lat_min, lng_min),
                new LatLng(lat_min, lng_max),
                new LatLng(lat_max, lng_max))
                .strokeWidth(5);

        if (index == 1) {
            polygonOptions.strokeColor(Color.RED);
        }
        else {
            polygonOptions.strokeColor(Color.YELLOW);
            mLatlngBount_Yellow = new LatLngBounds(
                    new LatLng(lat_min, lng_min),
                    new LatLng(lat_max, lng_max));
        }

        return polygonOptions;
	}

	
	/**
	 * Splits the bounding box of all traces into GRID_COUNT rows and columns, draws each cell with
	 * a small centre dot, and records its bounds and centre. For each cell it averages the RSSI of
	 * every trace in mLatLng inside it and fills the cell green when any trace is found. Measured
	 * cells whose centre lies in the yellow box become weighted vertices, and CalculateCoM_FINAL
	 * runs once at the end.
	 */
	public void drawGrid(double[] lat, double[] lng, int acount) {
		double lat_max = 0;
		double lat_min = 0;
		double lng_max = 0;
		double lng_min = 0;

        Arrays.sort(lat);
        Arrays.sort(lng);

        lat_max = lat[acount-1];
		lat_min = lat[0];
		lng_max = lng[acount-1];
		lng_min = lng[0];

		// Cell size in degrees: a latitude span of 0.002 over 20 cells gives 0.0001 per row; rows
		// count southward from lat_max and columns eastward from lng_min.
		double hight = (lat_max - lat_min) / GRID_COUNT;
		double weight = (lng_max - lng_min) / GRID_COUNT;


		double min = 0;
		double max = -100;
		vertex vertex_min = new vertex();
		vertex vertex_max = new vertex();

		for (int i=0; i<GRID_COUNT; i++) {
			for (int j=0; j<GRID_COUNT; j++) {

				PolygonOptions options = new PolygonOptions();
				PolygonOptions polygonOptions = options.add(
						new LatLng(lat_max - i * hight, j * weight + lng_min),
						new LatLng(lat_max - (i + 1) * hight, j * weight + lng_min),
						new LatLng(lat_max - (i + 1) * hight, (j + 1) * weight + lng_min),
						new LatLng(lat_max - i * hight, (j + 1) * weight + lng_min))
						.strokeWidth(1)
						.strokeColor(Color.RED);

				mLatlngBount_GRID[i][j] = new LatLngBounds(
						new LatLng(lat_max - (i + 1) * hight, j * weight + lng_min),
						new LatLng(lat_max - i * hight, (j + 1) * weight + lng_min));
				
				mLatlng_GRID_arraylist.clear();
				mLatlng_GRID_arraylist.add(new LatLng(lat_max - hight * i, j * weight + lng_min));
				mLatlng_GRID_arraylist.add(new LatLng(lat_max - hight * (i+1), j * weight + lng_min));
				mLatlng_GRID_arraylist.add(new LatLng(lat_max - hight * (i+1), (j + 1) * weight + lng_min));
				mLatlng_GRID_arraylist.add(new LatLng(lat_max - hight * i, (j + 1) * weight + lng_min));

				// Averaging the four corners gives the cell midpoint, e.g. corner latitudes
				// 37.6530 and 37.6529 yield a centre latitude of 37.65295.
				mLatlng_GRID_center_location[i][j] = CalculateGoMForGrid(mLatlng_GRID_arraylist);
				
				CircleOptions circle_bs = new CircleOptions()
						.center(mLatlng_GRID_center_location[i][j])
						.radius(0.5)
						.fillColor(Color.RED)
						.strokeWidth(0f)
						.strokeColor(Color.RED);

				mMap.addCircle(circle_bs);				
				
                boolean isContain = false;
                int avgcnt = 0;
                double sum = 0;
                double avg = 0;

                boolean isYellowContained = false;

                // Scans every trace for every cell, so the work grows with GRID_COUNT squared
                // times the number of traces.
                for (int k=0; k<mLatLng.size(); k++) {

                    if (mLatlngBount_GRID[i][j].contains(
                            new LatLng(
                                    mLatLng.get(k).getLatitude(),
                                    mLatLng.get(k).getLongitude())
                            )) {
                        isContain = true;
                        polygonOptions.fillColor(0x4066FF66);
                        avgcnt++;
                        sum += mLatLng.get(k).getWeight();
                    }

                }
                // -200 marks a cell with no traces; it lies below any average the real readings
                // here produce, and such cells are kept out of the centroid.
                if (isContain == true) {
                    avg = sum / avgcnt;
                }
                else
                {
                    avg = -200;
                }

                vertex vt = new vertex();

                vt.setLatitude(mLatlng_GRID_center_location[i][j].latitude);
                vt.setLongitude(mLatlng_GRID_center_location[i][j].longitude);
                vt.setWeight(avg);

                // A null yellow box means no trace reached the threshold, so no cell qualifies.
                isYellowContained = mLatlngBount_Yellow != null &&
                        mLatlngBount_Yellow.contains(
                                new LatLng(mLatlng_GRID_center_location[i][j].latitude,
                                        mLatlng_GRID_center_location[i][j].longitude));

                if(avg != -200 && isYellowContained != false)
                    mLatLng_center_vertex.add(vt);

                Log.d(TAG, "### Centered Vertex LatLng =  [" +
                        vt.getLatitude() + ", " + vt.getLongitude() +
                        "  / Weight = " + vt.getWeight());


                // Every cell is added to the map, including empty ones that remain unfilled.
                Polygon block = mMap.addPolygon(polygonOptions);
				mGridBlock.add(block);
			}
		}

		Log.d(TAG, "################## ");
		Log.d(TAG, ">> MIN = " + min);
		Log.d(TAG, ">> MAX = " + max);
		Log.d(TAG, ">> MAX Location = " + vertex_max.getLatitude() + ", " + vertex_max.longitude );
		Log.d(TAG, ">> Distance = " + distanceTo(
				new LatLng(vertex_max.getLatitude(), vertex_max.longitude),
				new LatLng(vertex_min.getLatitude(), vertex_min.longitude)));

		CalculateCoM_FINAL(mLatLng_center_vertex);
	}	
	
	/**
	 * Returns metres between two points through Location.distanceTo, reusing loc_p1 and loc_p2, so
	 * it overwrites whatever drawPolygon left in them.
	 */
	private float distanceTo(LatLng p1, LatLng p2) {
		loc_p1.setLatitude(p1.latitude);
		loc_p1.setLongitude(p1.longitude);
		loc_p2.setLatitude(p2.latitude);
		loc_p2.setLongitude(p2.longitude);
		return loc_p1.distanceTo(loc_p2);
	}	
	
	/**
	 * Marks the weighted mean of the cell centres and logs its distance in metres to loc_source.
	 * Each weight is the cell's mean RSSI plus 120, cut to 10 when that reaches 100, then raised
	 * by beta_weight when above beta_weight_threshold. With the test1.xml values, -60 dBm gives
	 * 60, which exceeds 56 and becomes 110; -70 gives 50 and stays; -15 gives 105 and drops to 10.
	 */
	private void CalculateCoM_FINAL(ArrayList<vertex> vertices) {
		int vertexcount = vertices.size();
		Log.d(TAG, "vertexcount = " + vertexcount );
		double xNumerator = 0;
		double xDenominator = 0;
		double yNumerator = 0;
		double yDenominator = 0;
		double xPoint = 0;
		double yPoint = 0;
		double m = 0;

		for (int i=0; i<vertexcount; i++) {
			m = vertices.get(i).getWeight() + 120;
			if(m >= 100)
				m = 10;
			if(m > beta_weight_threshold)
			    m = m + beta_weight;
			Log.d(TAG, "#[" + i + "] Weight = " + m);

			xDenominator = xDenominator + m;
			xNumerator = xNumerator + vertices.get(i).getLatitude()*m;
			yDenominator = yDenominator + m;
			yNumerator = yNumerator + vertices.get(i).getLongitude()*m;
		}
		
		xPoint = xNumerator/xDenominator;
		yPoint = yNumerator/yDenominator;

        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(xPoint, yPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
        mMap.addMarker(options);

		Log.d(TAG, "CalculateCoM_FINAL LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

		loc_point.setLatitude(xPoint);
		loc_point.setLongitude(yPoint);
		Log.d(TAG, "## Distance to Source point  = "
				+ loc_source.distanceTo(loc_point) + " m");

	}

	/**
	 * Weighted centroid of all traces drawn as a small circle. Weight is (RSSI + 140) times 11
	 * because m += m*10, e.g. -70 dBm gives 70 * 11 = 770. The later strokeWidth and strokeColor
	 * calls override the earlier ones, leaving a cyan edge of width 7.
	 */
	private void CalculateCoM() {
		int vertexcount = mLatLng.size();
		Log.d(TAG, "vertexcount = " + vertexcount );
		double xNumerator = 0;
		double xDenominator = 0;
		double yNumerator = 0;
		double yDenominator = 0;
		double xPoint = 0;
		double yPoint = 0;
		double m = 0;

		for (int i=0; i<vertexcount; i++) {

			m = mLatLng.get(i).getWeight() + 140;
			m += m*10;

			xDenominator = xDenominator + m;
			xNumerator = xNumerator + mLatLng.get(i).getLatitude()*m;			
			yDenominator = yDenominator + m;
			yNumerator = yNumerator + mLatLng.get(i).getLongitude()*m;			
		}
		
		xPoint = xNumerator/xDenominator;
		yPoint = yNumerator/yDenominator;
		
		CircleOptions circle_bs = new CircleOptions()
				.center(
						new LatLng(
								xPoint,
								yPoint))
				.radius(4)
				.fillColor(Color.RED)
				.strokeWidth(1)
				.strokeColor(Color.RED)
				.strokeWidth(7)
				.strokeColor(Color.CYAN);

		mMap.addCircle(circle_bs);
        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);
	}

	/**
	 * Same scheme as CalculateCoM but over the above-threshold traces with an offset of 120, so
	 * -70 dBm gives 50 * 11 = 550; the fill is yellow.
	 */
	private void CalculateCoM2() {
		int vertexcount = mLatLng2.size();
		Log.d(TAG, "vertexcount = " + vertexcount );
		double xNumerator = 0;
		double xDenominator = 0;
		double yNumerator = 0;
		double yDenominator = 0;
		double xPoint = 0;
		double yPoint = 0;
		double m = 0;

		for (int i=0; i<vertexcount; i++) {

			m = mLatLng2.get(i).getWeight() + 120;
			m += m*10;
			
			xDenominator = xDenominator + m;
			xNumerator = xNumerator + mLatLng2.get(i).getLatitude()*m;			
			yDenominator = yDenominator + m;
			yNumerator = yNumerator + mLatLng2.get(i).getLongitude()*m;			
		}
		
		xPoint = xNumerator/xDenominator;
		yPoint = yNumerator/yDenominator;
		
		CircleOptions circle_bs = new CircleOptions()
				.center(
						new LatLng(
								xPoint,
								yPoint))
				.radius(4)
				.fillColor(Color.YELLOW)
				.strokeWidth(1)
				.strokeColor(Color.YELLOW)
				.strokeWidth(7)
				.strokeColor(Color.CYAN);

		mMap.addCircle(circle_bs);
        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);
	}
	
	/**
	 * Unweighted mean of all trace positions, each weight being 1, drawn as a green circle with
	 * the same cyan edge.
	 */
	private void CalculateGoM() {
		int vertexcount = mLatLng.size();
		Log.d(TAG, "vertexcount = " + vertexcount );
		double xNumerator = 0;
		double xDenominator = 0;
		double yNumerator = 0;
		double yDenominator = 0;
		double xPoint = 0;
		double yPoint = 0;
		double m = 0;

		for (int i=0; i<vertexcount; i++) {

			m = 1;

			xDenominator = xDenominator + m;
			xNumerator = xNumerator + mLatLng.get(i).getLatitude()*m;			
			yDenominator = yDenominator + m;
			yNumerator = yNumerator + mLatLng.get(i).getLongitude()*m;			
		}
		
		xPoint = xNumerator/xDenominator;
		yPoint = yNumerator/yDenominator;
		
		CircleOptions circle_bs = new CircleOptions()
				.center(
						new LatLng(
								xPoint,
								yPoint))
				.radius(4)
				.fillColor(Color.GREEN)
				.strokeWidth(1)
				.strokeColor(Color.GREEN)
				.strokeWidth(7)
				.strokeColor(Color.CYAN);

		mMap.addCircle(circle_bs);
        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);
	}	
	
	
	// Calculate base on Mean of Grid Column => GoM for GRID
	private LatLng CalculateGoMForGrid(ArrayList<LatLng> points) {
		// Plain arithmetic mean of the given points in raw degrees; for the four corners of an
		// axis-aligned cell this is the cell centre.
		int vertexcount = points.size();
		double xNumerator = 0;
		double xDenominator = 0;
		double yNumerator = 0;
		double yDenominator = 0;
		double xPoint = 0;
		double yPoint = 0;
		double m = 0;

		for (int i=0; i<vertexcount; i++) {
			m = 1;
			xDenominator = xDenominator + m;
			xNumerator = xNumerator + points.get(i).latitude*m;			
			yDenominator = yDenominator + m;
			yNumerator = yNumerator + points.get(i).longitude*m;			
		}
		
		xPoint = xNumerator/xDenominator;
		yPoint = yNumerator/yDenominator;
		
		return new LatLng(xPoint, yPoint);
		
	}	
	
	/**
	 * Maps an RSSI in dBm to an AshadeColor index using the band table chosen by mPowerThreshold.
	 * Bounds are strict: in table 1, exactly -70 fails > -70, passes > -80 and gets 2. Readings at
	 * or below a table's lowest bound, and any other mPowerThreshold value, give 0.
	 */
	private int setRColor(float data) {
		int resColor = 0;
		
		switch (mPowerThreshold) {
			case 1:
				if (data > -40) {
					resColor = 6;
				} else if (data > -50) {
					resColor = 5;
				} else if (data > -60) {
					resColor = 4;
				} else if (data > -70) {
					resColor = 3;
				} else if (data > -80) {
					resColor = 2;
				} else if (data > -90) {
					resColor = 1;
				} else if (data > -100) {
					resColor = 0;
				}

				break;
				
			case 2:
				if (data > -40) {
					resColor = 6;
				} else if (data > -50) {
					resColor = 5;
				} else if (data > -55) {
					resColor = 4;
				} else if (data > -60) {
					resColor = 3;
				} else if (data > -65) {
					resColor = 2;
				} else if (data > -70) {
					resColor = 1;
				} else if (data > -80) {
					resColor = 0;
				}	
				
				break;
				
			case 3:
				if (data > -30) {
					resColor = 6;
				} else if (data > -40) {
					resColor = 5;
				} else if (data > -45) {
					resColor = 4;
				} else if (data > -50) {
					resColor = 3;
				} else if (data > -55) {
					resColor = 2;
				} else if (data > -60) {
					resColor = 1;
				} else if (data > -70) {
					resColor = 0;
				}
			break;
		}
		
		return resColor;
	}	

	
	/**
	 * Shows the first trace's RSSI, frequencies and position; the caller must make sure
	 * mTraceArray is not empty.
	 */
	private void refreshText() {
		
		// RX Power Text
		tv_rssi.setText(String.valueOf(mTraceArray.get(0).getmMaxTraceData()) + " dBm");

		// Frequency Text
        DecimalFormat formatter = new DecimalFormat("###,###,###,###");
        // The grouping pattern prints whole numbers with thousands separators, e.g. 2400000000 as
        // 2,400,000,000 in a locale that groups with commas.
        tv_freq.setText("- FREQ : " + formatter.format(mTraceArray.get(0).getFrequency()) + " Hz");
        tv_center.setText("- CENTER : " + formatter.format(mTraceArray.get(0).getCenterFreq()) + " Hz");
        tv_span.setText("- SPAN : " + formatter.format(mTraceArray.get(0).getSpan()) + " Hz");
		
		// Lat Text
		tv_lat.setText(String.valueOf("- LAT : " +  mTraceArray.get(0).getLatitude()));
		
		// Lon Text
		tv_lon.setText(String.valueOf("- LON : " +  mTraceArray.get(0).getLongitude()));
	}

    /**
     * Returns the names in strPath sorted, or null when it is not a directory, and remembers the
     * path as mPath for getAbsolutePath.
     */
    public String[] getFileList(String strPath){
        File fileRoot = new File(strPath); // create File instance

        Log.d("DEVTAG", "getFileList str path = " + strPath);

        if(fileRoot.isDirectory() == false) // check the directory
        {
            Log.d("DEVTAG", "fileRoot.isDirectory() == false");
            return null;
        }

        mPath = strPath; // set current active path

        // create list of files ( or directories )
        String[] fileList = fileRoot.list();
        // Sorting uses String order, so the drawer lists names alphabetically with upper case
        // before lower case.
        Arrays.sort(fileList);
        return fileList;
    }

    /**
     * For ".." it strips the last segment of mPath, e.g. /a/b becomes /a; any other name is
     * appended after a slash. The ".." case needs a slash in mPath, since lastIndexOf returns -1
     * otherwise and substring then throws.
     */
    public String getAbsolutePath(String strFolder){ // construct absolute path
        String strPath;
        if("..".equals(strFolder))
        {
            int pos = mPath.lastIndexOf("/");
            strPath = mPath.substring(0, pos);
        }
        else strPath = mPath + "/" + strFolder;

        return strPath;
    }

    /**
     * Passes the tapped row to selectItem; the row equals the fileList index because the adapter
     * wraps that same array.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Marks the row, shows the file name as the title, redraws the map for that file, then closes
     * the drawer.
     */
    private void selectItem(int position) {
        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        setTitle(fileList[position]);
        refreshHistory(fileList[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Keeps mTitle in step so onDrawerClosed restores the chosen file name.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

	/**
	 * The null check covers a resume that runs before onMapReady; onMapReady applies the same
	 * settings itself.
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

	// Sync the toggle state after onRestoreInstanceState has occurred.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "#onBackPressed");
        
        HistoryActivity_forCOM_no3.this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
	
	/**
	 * Receives the map from getMapAsync, turns on buildings, zoom controls, compass, gestures and
	 * the location button; from here refreshHistory can draw.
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
	 * Requests the fragment's map only while none is held; the result comes back through
	 * onMapReady.
	 */
	private void setUpMapIfNeeded() {

		if (mMap == null) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment))
					.getMapAsync(this);
		}
	}

	private void setUpMap() {
		mMap.setBuildingsEnabled(true);
	}

	/**
	 * Rebuilds BSPoint from the "BSPoint" preferences, reading Status_size and then keys Status_0
	 * up to Status_(size-1). Returns false with BSPoint empty when no size is stored or it is 0; a
	 * missing entry is added as null.
	 */
	public boolean loadBSArray() {
		BSPoint.clear();
		SharedPreferences prefs = getSharedPreferences("BSPoint", MODE_PRIVATE);

		int size = prefs.getInt("Status_size", 0);
		if (size != 0) {
			Log.d(TAG, "BaseStation loadBSArray size = " + size);
		} else {
			return false;
		}

		for (int i = 0; i < size; i++) {
			BSPoint.add(prefs.getString("Status_" + i, null));
		}

		return true;
	}

	/**
	 * Parses each stored entry as "latitude, longitude", allowing spaces around the comma, into a
	 * LatLng. Every entry must be non-null and hold two numbers, or split or Double.valueOf
	 * throws.
	 */
	private void showBaseStation() {
		boolean isBS = false;

		isBS = loadBSArray();

		if(isBS == true) {
			for(int i=0; i<BSPoint.size(); i++) {
				String str = BSPoint.get(i);
				String[] strData  = str.split("\\s*,\\s*"); //Splitting the contents
				LatLng latLng;

				latLng = new LatLng(
						Double.valueOf(strData[0]), Double.valueOf(strData[1]));
			}
		}
	}
}
