/*
 * Lists saved measurement files in a navigation drawer and plots the chosen file's signal readings
 * on a Google map. Picking an item runs refreshHistory, which may load preset parameters keyed by
 * file name, parses the file into Trace records, draws a colour-coded circle per reading and fills
 * the shared point lists mLatLng and mLatLng2. drawPolygon, drawGrid and the CalculateCoM family
 * can then work on those lists and on fields such as Max_Power and mLatlngBount_Yellow. They turn
 * readings into grid cell values and weighted centroids marked on the map. The map arrives
 * asynchronously, so mMap is null until onMapReady runs.
 */
package soltetec.viavi.com.eagleeye.legacy.History;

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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;

/**
 * Implements OnMapReadyCallback so that getMapAsync in setUpMapIfNeeded can hand the map back
 * through onMapReady.
 */
public class HistoryActivity_forCOM_groupaverage extends FragmentActivity implements OnMapReadyCallback {
    private String TAG = "EAGLEEYE_HistoryActivity";
    private String mRoot = "";
    private String mPath = "";
    String[] fileList;
    private GoogleMap mMap;
    /**
     * Corners of the rectangle that refreshHistory draws with a yellow stroke; only lat_max2 has
     * an explicit initializer, and the others take the double default of 0.0.
     */
    private double lng_min2, lat_min2, lng_max2, lat_max2 = 0.0; //yellow rect max & min
    /**
     * drawPolygon and drawGrid declare locals with these same names, so those methods read and
     * write their locals rather than these fields.
     */
    private double lng_min, lat_min, lng_max, lat_max = 0.0;

    /**
     * Position of the strongest reading for the loaded test case; drawGrid measures from here to
     * estimate power in cells that hold no reading.
     */
    private LatLng LatLng_max_location;

    /**
     * Rows and columns in drawGrid; refreshHistory sizes the grid arrays from it, so it must not
     * change between that allocation and a drawGrid call.
     */
    private int GRID_COUNT = 15;
    /**
     * Readings at or above this dBm value go into the second coordinate arrays and the drop list
     * in refreshHistory; with -70, a reading of -70 passes and -70.5 does not.
     */
    private int sendPolygonThreshold = -70;  //(RSS level) SET power level in usage :

    /**
     * Selects the band table in setRColor; any value other than 1, 2 or 3 maps every reading to
     * colour index 0.
     */
    private int mPowerThreshold = 1;  //1:regular   2:rough   3:extra_rough
    /**
     * Per-test-case calibration: drawGrid estimates an empty cell as Max_Power minus the distance
     * in meters times pathloss_per_meter.
     */
    private double avg_weight = 0, pathloss_per_meter = 0, Min_Power = 0, Max_Power= 0.0,  Distance_Power= 0.0;
    /**
     * In CalculateCoM_FINAL, a shifted weight above beta_weight_threshold has beta_weight added,
     * so strong cells dominate the centroid.
     */
    private double beta_weight = 1.00;
    private double beta_weight_threshold = 1.00;

    /**
     * Readings parsed from the selected file; replaced on each refreshHistory call.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    private Marker mpreMarker = null;
    /**
     * Raw base station strings read by loadBSArray, each expected as a latitude and a longitude
     * separated by a comma.
     */
    ArrayList<String> BSPoint = new ArrayList<String>();
    /**
     * Seven ARGB colours indexed by the 0 to 6 result of setRColor; all share alpha 0x88, so the
     * circles are partly transparent.
     */
    private int[] AshadeColor = new int[7];
    /**
     * Every reading of a loaded file as a vertex whose weight is its power in dBm; refreshHistory
     * appends to it and does not clear it.
     */
    private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
    /**
     * Readings where power first drops after a start or a rise, collected in refreshHistory and
     * averaged by CalculateCoM2.
     */
    private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();
    private ArrayList<vertex> mLatLng3_vertex = new ArrayList<vertex>();
    /**
     * Holds the Polygon returned for each cell that drawGrid adds to the map.
     */
    private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();
    /**
     * Scratch list that drawGrid clears and refills with one cell's four corners before averaging
     * them.
     */
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    /**
     * Cell centers lying inside mLatlngBount_Yellow, weighted by their cell value; this is the
     * input to CalculateCoM_FINAL, and drawGrid appends to it without clearing.
     */
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();
    /**
     * Per-cell bounds indexed [row][column], allocated in refreshHistory with GRID_COUNT entries
     * each way.
     */
    private LatLngBounds mLatlngBount_GRID[][];
    /**
     * Set by drawPolygon when power_level is not 1; drawGrid calls contains on it, so that
     * drawPolygon call must come first.
     */
    private LatLngBounds mLatlngBount_Yellow;
    private LatLng mLatlng_GRID_center_location[][];

    /**
     * Known transmitter position for the loaded test case; null until a matching file name is
     * chosen.
     */
    private LatLng source_point;
    /**
     * Reused Location objects for distance math. distanceTo and drawPolygon both overwrite loc_p1
     * and loc_p2, so each result must be read before the next call. The provider string is only a
     * label.
     */
    Location loc_source = new Location("dummyprovider") , loc_point = new Location("dummyprovider");
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    /* ------->  Test setting <-------- */
    private int testcaseNo = 1;

    /* for Navigation Drawer */
    private DrawerLayout 			mDrawerLayout;
    private ListView 				mDrawerList;
    private ActionBarDrawerToggle 	mDrawerToggle;
    private CharSequence 			mDrawerTitle;
    private CharSequence 			mTitle;
    private String[] 				mPlanetTitles;
    private TextView tv_rssi, tv_freq, tv_center, tv_span, tv_lat, tv_lon ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");

        setContentView(R.layout.history_main);

        // Only requests the map; mMap stays null until onMapReady, so nothing in onCreate may draw
        // on it.
        setUpMapIfNeeded();

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        Log.d(TAG, "mRoot = " + mRoot);

        // getFileList returns null when the save folder is not a directory; the empty array
        // fallback keeps the adapter and selectItem working with no items.
        fileList = getFileList(mRoot);
        if (fileList == null) fileList = new String[0];

        // Both titles start as the activity title; setTitle later replaces mTitle with the chosen
        // file name, which onDrawerClosed restores.
        mDrawerTitle = mTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        tv_rssi = (TextView) findViewById(R.id.tv_rssi);
        tv_freq = (TextView) findViewById(R.id.tv_freq);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_span = (TextView) findViewById(R.id.tv_span);
        tv_lat = (TextView) findViewById(R.id.tv_lat);
        tv_lon = (TextView) findViewById(R.id.tv_lon);


        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The adapter shows the same array that selectItem indexes, so list positions map straight
        // to file names.
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item_ori, fileList));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Swaps the action bar title between the drawer title and the current file name as the
        // drawer opens and closes, and rebuilds the options menu each time.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            @Override
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Reads saved base station coordinates from preferences.
        showBaseStation();

        // Index 0 is used for the weakest band and 6 for the strongest, matching setRColor, so the
        // array must keep seven entries.
        AshadeColor[0] = 0x8866ffb2;
        AshadeColor[1] = 0x8866ff66;
        AshadeColor[2] = 0x88b2ff66;
        AshadeColor[3] = 0x88ffff66;
        AshadeColor[4] = 0x88ffb266;
        AshadeColor[5] = 0x88ff6666;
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
     * Loads one file and redraws the map. It applies preset parameters when the name matches a
     * known test file, allocates the grid arrays, clears the map, parses the file and draws a
     * circle per reading coloured by setRColor. It also copies readings that pass the threshold
     * into second coordinate arrays and records falling points in mLatLng2. It calls mMap.clear
     * before any check, so the map must already be ready.
     */
    public  void refreshHistory(  String filename)
    {
        /* Test Case */
        switch (filename) {
            case "test1.xml":
                source_point = new LatLng(37.652677, 126.698103);
                sendPolygonThreshold = -70;
                GRID_COUNT = 20;
                /* MAX Signal Location  */
                LatLng_max_location  =  new LatLng( 37.6526381875,  126.69804038250001);
                Min_Power           = -80.72906737181427;
                Max_Power           = -48.960000356038414;
                pathloss_per_meter  = 0.13788;
                Distance_Power      = 230.4099;
                beta_weight=100.0;
                beta_weight_threshold=57;
                break;
            case "test2.xml":
                source_point = new LatLng(37.651959, 126.697218);
                sendPolygonThreshold = -85;
                GRID_COUNT = 20;
                /* MAX Signal Location  */
                LatLng_max_location  =  new LatLng( 37.6522021875,  126.6974170875);
                Min_Power           = -97.62333424886067;
                Max_Power           = -55.19999933242798;
                pathloss_per_meter  = 0.10552842;
                Distance_Power      = 402.0086;
                beta_weight = 2000.0;
                beta_weight_threshold = 59;
                break;
            case "test3.xml":
                source_point = new LatLng(37.652796, 126.694746);
                sendPolygonThreshold = -85;
                GRID_COUNT = 20;
                /* MAX Signal Location  */
                LatLng_max_location  =  new LatLng( 37.65279393499999,  126.69495229500001);
                Min_Power           = -99.8866678873698;
                Max_Power           = -63.72166633605957;
                pathloss_per_meter  = 0.061988;
                Distance_Power      = 583.4128;
                beta_weight = 1000.0;
                beta_weight_threshold = 51;
                break;
            // Unknown names keep whatever parameter values the fields already hold, including
            // those set by an earlier test file.
            default:
                break;
        }

        // loc_source is updated only when a source point is known; otherwise it keeps its previous
        // coordinates.
        if (source_point != null) {
            loc_source.setLatitude( source_point.latitude  );
            loc_source.setLongitude(source_point.longitude );
        }

        /* dynamic  allocation for array size */
        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        // Both grid arrays are allocated after the switch, so their sizes match the GRID_COUNT the
        // case just set.
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];

        // Removes circles, polygons and markers left from the previous file before drawing.
        mMap.clear();

        String pathNfilename = mRoot + "/" + filename;
        Log.d(TAG, "refreshHistory > pathNfilename = " + pathNfilename);
        HistoryParser parser = new HistoryParser();
        mTraceArray = parser.parsing(pathNfilename);
        Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());


        // An empty or unparsed file skips all drawing; refreshText and the camera move both read
        // element 0.
        if( mTraceArray.size() != 0) {
        refreshText();
        // Each Trace gets a LatLng built from its own latitude and longitude, because the drawing
        // loop below reads positions through getLatLng.
        for (int i = 0; i < mTraceArray.size(); i++) {
            double lat = mTraceArray.get(i).getLatitude();
            double lng = mTraceArray.get(i).getLongitude();
            mTraceArray.get(i).setLatLng(new LatLng(lat,lng));
        }
        // Centers on the first reading at zoom level 16.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));

        MarkerOptions markerOptions = null;

        //Draw Polyline(Route)
        PolylineOptions polylineOptions = new PolylineOptions().width(3).color(Color.BLUE).geodesic(true);
        double lat_array[] = new double[mTraceArray.size()];
        double lng_array[] = new double[mTraceArray.size()];

        // The first pass counts readings at or above the threshold so the second arrays can be
        // sized exactly. The loop below fills them in the same order with the same test, so
        // max_i_index ends equal to max_i.
        int size = mTraceArray.size();
        int max_i = 0;
        for (int i = 0; i < size; i++)
            if (mTraceArray.get(i).getmMaxTraceData() >= sendPolygonThreshold) max_i++;

        double lat_array2[] = new double[max_i];
        double lng_array2[] = new double[max_i];
        int max_i_index = 0;

        // pre_pow holds the power of the last reading that passed the threshold. power_dec_second
        // stays true after a drop is recorded until power rises again, so each falling run adds
        // one vertex.
        float pre_pow = 0;
        boolean power_dec_first = true, power_dec_second = false;
        vertex temp_point = new vertex() ;

        for (int i = 0; i < size; i++) {
            //CircleOptions + PolygonOption + LatLng position
            float freq = mTraceArray.get(i).getFrequency();
            float pow = mTraceArray.get(i).getmMaxTraceData();
            double lat = mTraceArray.get(i).getLatitude();
            double lng = mTraceArray.get(i).getLongitude();

            String latLngStr = "" + lat + ",  " + lng + "";
            String freqStr = "" + new DecimalFormat("###,###,###,###").format(freq) + "";
            String powStr = "" + pow + "";

            markerOptions = new MarkerOptions();
            markerOptions.position(mTraceArray.get(i).getLatLng()).title("[" + latLngStr + "] ").snippet("Frequency = " + freqStr + "   /   " + "\n" +"RSSI = " + powStr);
            // Circle colour comes from setRColor; for example, -65 dBm with mPowerThreshold 1 is
            // above -70 but not above -60, which gives index 3.
            CircleOptions circleOpt = new CircleOptions()
                    .center(mTraceArray.get(i).getLatLng())
                    .radius(5)
                    .fillColor(AshadeColor[setRColor(pow)])
                    .strokeColor(AshadeColor[setRColor(pow)])
                    .strokeWidth(1);
            polylineOptions.add(mTraceArray.get(i).getLatLng());
            lat_array[i] = mTraceArray.get(i).getLatLng().latitude;
            lng_array[i] = mTraceArray.get(i).getLatLng().longitude;

            if (pow >= sendPolygonThreshold  ) {
                lat_array2[max_i_index] = mTraceArray.get(i).getLatLng().latitude;
                lng_array2[max_i_index++] = mTraceArray.get(i).getLatLng().longitude;
                // With passing readings -60, -62, -64, -61, -63: -60 only sets pre_pow, -62 is a
                // drop and is recorded, and -64 is skipped because a drop is already recorded. -61
                // is a rise and clears the flag, and -63 is recorded. Equal powers change nothing.
                if (power_dec_first)
                    power_dec_first = false;
                else {
                    if (pow < pre_pow && power_dec_second == false) {
                        temp_point =  new vertex();
                        temp_point.setLatitude( lat );
                        temp_point.setLongitude( lng );
                        temp_point.setWeight(pow);
                        mLatLng2.add(temp_point);
                        power_dec_second = true;
                    }else if (pow > pre_pow)
                        power_dec_second = false;
                }
                pre_pow = pow;
            }
            // Every reading, whatever its power, is appended to mLatLng with its dBm value as the
            // weight.
            temp_point =  new vertex();
            temp_point.setLatitude( lat );
            temp_point.setLongitude( lng );
            temp_point.setWeight(pow);
            mLatLng.add( temp_point );

            mMap.addCircle(circleOpt);
        }

        // Draws the rectangle spanned by the lat and lng fields ending in 2, with a yellow stroke.
        Polygon polygon2 = mMap.addPolygon( new PolygonOptions()
                .add(
                        new LatLng(lat_max2, lng_min2),
                        new LatLng(lat_min2, lng_min2),
                        new LatLng(lat_min2, lng_max2),
                        new LatLng(lat_max2, lng_max2))
                .strokeWidth(5)
                .strokeColor(Color.YELLOW) );

        MarkerOptions markerOptions2 = new MarkerOptions();
        if (source_point != null)
            markerOptions2.position(source_point).icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon_small));
        }

        // Registers an empty long-press handler, so long presses on the map do nothing.
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
            }});
    }

    /**
     * Returns a rectangle around the coordinates, red when power_level is 1 and yellow otherwise;
     * the yellow case also stores the bounds in mLatlngBount_Yellow for drawGrid. Both arrays are
     * sorted in place, so the caller's arrays come back reordered and no longer pair by index.
     * Index size minus 1 is read as the maximum, so size should equal the array length, and size 0
     * reads index -1.
     */
    public PolygonOptions drawPolygon(double lat_array[], double lng_array[], int size, int power_level) {

        Arrays.sort(lat_array);
        Arrays.sort(lng_array);

        int array_length = size - 1;
        double lat_max, lat_min, lng_max, lng_min;
        lat_max = lat_array[array_length];    // Y
        lat_min = lat_array[0];     // Y
        lng_max = lng_array[array_length];    // X
        lng_min = lng_array[0];     // X

		/* Distance Calculating */
        double width = 0;
        double hight = 0;
        // Height runs along the west edge and width along the north edge, both in meters from
        // Location.distanceTo; they are only logged.
        loc_p1.setLatitude( lat_max  ); loc_p1.setLongitude( lng_min  );
        loc_p2.setLatitude( lat_min  ); loc_p2.setLongitude( lng_min );
        hight = loc_p1.distanceTo(loc_p2);  //미터단위
        loc_p2.setLatitude( lat_max  );	loc_p2.setLongitude( lng_max  );
        width = loc_p1.distanceTo(loc_p2 );
        Log.d(TAG, "### drawGrid >> weight = " + width + " , hight = " + hight);


        /* Making Grid */
        PolygonOptions polygon = new PolygonOptions()
                .add(  new LatLng(lat_max, lng_min),
                        new LatLng(lat_min, lng_min),
                        new LatLng(lat_min, lng_max),
                        new LatLng(lat_max, lng_max) )
                .strokeWidth(5);

        if (power_level == 1)
            polygon.strokeColor(Color.RED);
        else {
            polygon.strokeColor(Color.YELLOW);
            mLatlngBount_Yellow  =  new LatLngBounds(
                    new LatLng(lat_min, lng_min),
                    new LatLng(lat_max, lng_max) );
        }
        return polygon;
    }



    /**
     * Splits the bounding box of the coordinates into GRID_COUNT by GRID_COUNT cells, draws each
     * cell with a small red dot at its center and gives each cell a power value. It needs
     * refreshHistory to have allocated the grid arrays and drawPolygon to have set
     * mLatlngBount_Yellow. Like drawPolygon, it sorts the arrays in place and expects size to
     * equal their length. It ends by marking the weighted centroid of in-bounds cell centers
     * through CalculateCoM_FINAL.
     */
    public void drawGrid(double lat_array[], double lng_array[], int size) {

        Arrays.sort(lat_array);
        Arrays.sort(lng_array);

        int array_length = size - 1;
        double lat_max, lat_min, lng_max, lng_min;

        lat_max = lat_array[ array_length  ];    // Y
        lat_min = lat_array[0];     // Y
        lng_max = lng_array[ array_length  ];    // X
        lng_min = lng_array[0];     // X

        double array[] = new double[2];

		/* Making Grid */
        double current_lat_max, current_lng_max, current_lat_min, current_lng_min;

        // Cell height and width in degrees; for example, a latitude span of 0.002 with GRID_COUNT
        // 20 gives 0.0001 per row.
        double a = ( lat_max - lat_min ) / GRID_COUNT;
        double b = ( lng_max - lng_min ) / GRID_COUNT;

        double last_weight = -100;
        double min_weight = 0;

        vertex temp_vertex = new vertex();
        vertex min_temp_vertex  = new vertex();
        vertex max_temp_vertex  = new vertex();

        for (int i=0; i<GRID_COUNT; i++) {
            for (int j=0; j<GRID_COUNT; j++) {

                PolygonOptions polygon_grid = new PolygonOptions();

                // Row i runs south from lat_max and column j runs east from lng_min, so cell
                // [0][0] is the north-west corner.
                current_lat_max = (lat_max -   a * i) ;
                current_lng_min = (lng_min +   b * j) ;
                current_lat_min = (lat_max -   a * (i+1)) ;
                current_lng_max = (lng_min +   b * (j+1)) ;

                polygon_grid.add(
                        new LatLng(current_lat_max,  current_lng_min),
                        new LatLng(current_lat_min,  current_lng_min),
                        new LatLng(current_lat_min,  current_lng_max),
                        new LatLng(current_lat_max,  current_lng_max) )
                        .strokeWidth(1)
                        .strokeColor(Color.RED);

                // LatLngBounds takes the south-west corner first and the north-east corner second,
                // hence the min corner first.
                mLatlngBount_GRID[i][j] =   new LatLngBounds(
                        new LatLng(current_lat_min, current_lng_min),
                        new LatLng(current_lat_max, current_lng_max) );
                mLatlng_GRID_arraylist.clear();
                mLatlng_GRID_arraylist.add(0,  new LatLng(current_lat_max, current_lng_min) );
                mLatlng_GRID_arraylist.add(1,  new LatLng(current_lat_min,  current_lng_min) );
                mLatlng_GRID_arraylist.add(2,  new LatLng(current_lat_min,  current_lng_max) );
                mLatlng_GRID_arraylist.add(3,  new LatLng(current_lat_max,  current_lng_max) );

                // Averaging the four corners gives the cell center.
                mLatlng_GRID_center_location[i][j] = CalculateGoMForGrid(  mLatlng_GRID_arraylist );

                CircleOptions circleOpt2 = new CircleOptions()
                        .center(mLatlng_GRID_center_location[i][j]  )
                        .radius(0.5)
                        .fillColor(Color.RED)
                        .strokeWidth(0)
                        .strokeColor(Color.RED);

                mMap.addCircle(circleOpt2);

                boolean flag = false;
                double weight = 0;
                int count = 0;
                // Scans every reading. Each one inside the cell paints the cell green and adds its
                // dBm to the sum, so the value becomes the mean of the readings in the cell. Each
                // cell costs one pass over all readings.
                for (int k=0; k< mLatLng.size(); k++) {
                    if(   mLatlngBount_GRID[i][j].contains( new LatLng( mLatLng.get(k).getLatitude() ,  mLatLng.get(k).getLongitude()))) {
                        polygon_grid.fillColor(0x4066ff66);   //Green
                        count++;
                        flag = true;
                        weight += mLatLng.get(k).getWeight();
                    }
                }
                // Cells with no reading get a path-loss estimate instead. With Max_Power -55.2 and
                // pathloss_per_meter 0.10552842, a center 100 m from LatLng_max_location gives
                // about -65.75.
                if( flag == true )
                    array[0] =  weight / count;
                else if( flag == false ){
                    // estimate the power from the distance to the max signal location
                    float real_distance =  distanceTo(   LatLng_max_location    , new LatLng( mLatlng_GRID_center_location[i][j].latitude   , mLatlng_GRID_center_location[i][j].longitude   ) );

                    array[0] = Max_Power - ( real_distance*  pathloss_per_meter);
                }

                temp_vertex =  new vertex();
                temp_vertex.setLatitude( mLatlng_GRID_center_location[i][j].latitude );
                temp_vertex.setLongitude( mLatlng_GRID_center_location[i][j].longitude );
                temp_vertex.setWeight( array[0] );
                // A value of exactly 0 is skipped. last_weight starts at -100, so a value must
                // exceed -100 to become the max. These trackers only feed the log lines after the
                // loops.
                if(array[0]!=0 ){
                    if( array[0] >  last_weight){          max_temp_vertex = temp_vertex;    last_weight = array[0];}
                    if( array[0]  <  last_weight ) {	   min_temp_vertex = temp_vertex;    min_weight = array[0];}
                }

                // Only cells whose center falls inside the yellow bounds feed the final centroid.
                if(  mLatlngBount_Yellow.contains(  new LatLng(  mLatlng_GRID_center_location[i][j].latitude    ,  mLatlng_GRID_center_location[i][j].longitude   ))) {
                    mLatLng_center_vertex.add(  temp_vertex   )  ;
                }

                Log.d(TAG, "### Centered Vertex LatLng =  [" + temp_vertex.getLatitude() + ", "  + temp_vertex.getLongitude() + "  / Weight = " + temp_vertex.getWeight());


                Polygon p = mMap.addPolygon(polygon_grid);
                mGridBlock.add( p );
            }
        }
        Log.d(TAG, "################## ");
        Log.d(TAG, ">> MIN = "  + min_weight);
        Log.d(TAG, ">> MAX = "  + last_weight);
        Log.d(TAG, ">> MAX Location = "  +  max_temp_vertex.getLatitude() + ", " +  max_temp_vertex.longitude    );
        Log.d(TAG, ">> Distance = "   + distanceTo( new LatLng( max_temp_vertex.getLatitude()  ,max_temp_vertex.longitude    )
                , new LatLng( min_temp_vertex.getLatitude()  ,  min_temp_vertex.longitude   ) ));

        /* CenterOfMass from Grid Centered */
        CalculateCoM_FINAL(  mLatLng_center_vertex );
        return ;
    }

    /**
     * Returns the distance in meters between two points, using the shared loc_p1 and loc_p2 and
     * overwriting whatever drawPolygon or an earlier call left there.
     */
    private float distanceTo(LatLng startPoint, LatLng endPoint){
        loc_p1.setLatitude( startPoint.latitude  ); loc_p1.setLongitude( startPoint.longitude  );
        loc_p2.setLatitude( endPoint.latitude  );	loc_p2.setLongitude( endPoint.longitude  );
        return loc_p1.distanceTo(loc_p2 );
    }


    /**
     * Marks the weighted mean position of the given vertices with a pin and logs its distance to
     * loc_source. The parameter shadows the mLatLng field, so the list passed in is what gets
     * averaged.
     */
    private void  CalculateCoM_FINAL(ArrayList<vertex> mLatLng){
        int vertexcount = mLatLng.size();
        Log.d(TAG, "vertexcount = " + vertexcount);

        double twE = 0 ;
        double w = 0;
        double wx = 0, wy = 0, w_x = 0, w_y =0;
        double xPoint, yPoint;

        for (int i = 0; i < vertexcount; i++) {

            // Shifts dBm into a positive weight by adding 120. A weight of 100 or more (a reading
            // at or above -20 dBm) drops to 10, and a weight above beta_weight_threshold has
            // beta_weight added. With the test2.xml values, -55 dBm gives 65, which is above 59
            // and becomes 2065, while -65 dBm stays at 55.
            w =  mLatLng.get(i).getWeight() + 120.0 ;  //N- weight
            if (w >= 100) w=10;
            if(w >beta_weight_threshold )   w=beta_weight+w;
            Log.d(TAG, "#["+i+"] Weight = "+w );

            twE = twE + w;
            wy  = wy + ( mLatLng.get(i).getLatitude() *   w);
            w_y = w_y  +  w;
            wx  = wx + (  mLatLng.get(i).getLongitude()  *   w);
            w_x  = w_x  +  w;
        }

        // xPoint: latitude, yPoint: longitude
        xPoint = wy / twE;
        // twE and w_x hold the same sum of weights, and each coordinate is its weighted sum
        // divided by that total; an empty list leaves both at 0, and 0.0/0.0 yields NaN.
        yPoint = wx / w_x;

        MarkerOptions marker_position = new MarkerOptions().position(new LatLng(xPoint, yPoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79 ));

        mMap.addMarker(marker_position);
        Log.d(TAG, "CalculateCoM_FINAL LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

        loc_point.setLatitude( xPoint  );
        loc_point.setLongitude( yPoint  );
        Log.d(TAG, "## Distance to Source point  = " + loc_source.distanceTo(loc_point) + " m");
    }

    /**
     * Weighted centroid of every reading in mLatLng, drawn as a circle. Each weight is dBm plus
     * 140, multiplied by 11, so -70 dBm gives 70 and then 770. Because every weight gets the same
     * factor, the result equals weighting by dBm plus 140 alone.
     */
    private void CalculateCoM() {
        int vertexcount = mLatLng.size();
        Log.d(TAG, "vertexcount = " + vertexcount);

        double twPWR_cal = 0.0;
        double twPWR = 0.0;

        double w = 0;
        double wx = 0.0, wy = 0.0, w_x = 0.0, w_y = 0.0;
        double xPoint, yPoint; // xPoint: latitude, yPoint: longitude

        for (int i = 0; i < vertexcount; i++) {

            w = mLatLng.get(i).getWeight() + 140.0; // N- weight


            twPWR_cal = w + (w * 10.0);

            twPWR = twPWR + twPWR_cal;
            wy = wy + (mLatLng.get(i).getLatitude() * twPWR_cal);
            w_y = w_y + twPWR_cal;

            wx = wx + (mLatLng.get(i).getLongitude() * twPWR_cal);
            w_x = w_x + twPWR_cal;
        }

        xPoint = wy / twPWR ;
        yPoint = wx / w_x;

        // The later strokeWidth and strokeColor calls overwrite the earlier ones, so the circle
        // ends with width 7 and a cyan stroke.
        CircleOptions CircleOptions_one = new CircleOptions()
                .center(new LatLng(xPoint, yPoint)).radius(4)
                .fillColor(Color.RED).strokeWidth(1)
                .strokeColor(Color.RED)
                .strokeWidth(7).strokeColor(Color.CYAN);

        mMap.addCircle(CircleOptions_one);
        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);
    }

    /**
     * Same weighted mean as CalculateCoM_FINAL, but over mLatLng2 and with only the plus-120
     * shift, without the clamp or the beta boost. Two points at -60 and -90 dBm weigh 60 and 30,
     * so the marker lands two thirds of the way toward the stronger one.
     */
    private void  CalculateCoM2(){
        int vertexcount = mLatLng2.size();
        Log.d(TAG, "vertexcount = " + vertexcount);
        double twE = 0 ;
        double w = 0;
        double wx = 0, wy = 0, w_x = 0, w_y =0;
        double xPoint, yPoint; // xPoint: latitude, yPoint: longitude

        for (int i = 0; i < vertexcount; i++) {

            w =  mLatLng2.get(i).getWeight() + 120.0 ;  //N- weight

            twE = twE + w;
            wy  = wy + ( mLatLng2.get(i).getLatitude() *   w);
            w_y = w_y  +  w;
            wx  = wx + (  mLatLng2.get(i).getLongitude()  *   w);
            w_x  = w_x  +  w;
        }

        xPoint = wy / twE;
        yPoint = wx / w_x;

        MarkerOptions marker_position = new MarkerOptions().position(new LatLng(xPoint, yPoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

        mMap.addMarker(marker_position);
        Log.d(TAG, "CalculateCoM_FINAL LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

        loc_point.setLatitude( xPoint  );
        loc_point.setLongitude( yPoint  );
        Log.d(TAG, "## Distance to Source point  = " + loc_source.distanceTo(loc_point) + " m");
    }


    /**
     * Plain mean of every reading's position in mLatLng, with each point weighted 1.0, drawn as a
     * green circle that ends with a cyan stroke of width 7.
     */
    private void  CalculateGoM(){
        int vertexcount = mLatLng.size();
        Log.d(TAG, "vertexcount = " + vertexcount);

        double sumEnergy = 0.0, move_PWR = 0.0;
        double ox = 0.0, oy = 0.0;


        for (int i = 0; i < vertexcount; i++) {
            move_PWR = 1.0;
            sumEnergy = sumEnergy + move_PWR;
            ox = ox + (mLatLng.get(i).getLatitude() * move_PWR);
            oy = oy + (mLatLng.get(i).getLongitude() * move_PWR);
        }

        double APEX_lat = ox / sumEnergy;
        double APEX_lng = oy / sumEnergy;

        CircleOptions CircleOptions_one = new CircleOptions()
                .center(new LatLng(APEX_lat, APEX_lng)).radius(4)
                .fillColor(Color.GREEN)
                .strokeWidth(1).strokeColor(Color.GREEN)
                .strokeWidth(7).strokeColor(Color.CYAN);

        mMap.addCircle(CircleOptions_one);

        Log.d(TAG, "LatLng(xPoint, yPoint) = " + APEX_lat + " , " + APEX_lng);
    }

    /**
     * Arithmetic mean of the given points; for a cell whose corners have latitudes 37.0 and 37.1,
     * this yields 37.05, the center. The parameter shadows the mLatLng field.
     */
    private LatLng  CalculateGoMForGrid(ArrayList<LatLng> mLatLng ){
        int vertexcount = mLatLng.size();

        double sumEnergy = 0.0, move_PWR = 0.0;
        double ox = 0.0, oy = 0.0;


        for (int i = 0; i < vertexcount; i++) {
            move_PWR = 1.0;
            sumEnergy = sumEnergy + move_PWR;
            ox = ox + (mLatLng.get(i).latitude * move_PWR);
            oy = oy + (mLatLng.get(i).longitude * move_PWR);
        }

        double APEX_lat = ox / sumEnergy;
        double APEX_lng = oy / sumEnergy;

        return new LatLng( APEX_lat ,  APEX_lng );
    }

    /**
     * Maps a dBm reading to a colour index from 0 for the weakest to 6 for the strongest. Table 1
     * uses 10 dB bands from -40 down to -90. Table 2 uses bands at -40, -50 and then every 5 dB
     * down to -70. Table 3 uses bands at -30, -40 and then every 5 dB down to -60. Bounds are
     * strict, so exactly -70 in table 1 falls to index 2.
     */
    private int setRColor(float data) {
        switch (mPowerThreshold) {
            case 1:	//regular
                if (data > (-40)) return 6;
                else if ( data > (-50) ) return 5;
                else if ( data > (-60) ) return 4;
                else if ( data > (-70) ) return 3;
                else if ( data > (-80) ) return 2;
                else if ( data > (-90) ) return 1;
                else return 0;

            case 2:	//rough
                if (data > (-40)) return 6;
                else if ( data > (-50) ) return 5;
                else if ( data > (-55) ) return 4;
                else if ( data > (-60) ) return 3;
                else if ( data > (-65) ) return 2;
                else if ( data > (-70) ) return 1;
                else return 0;

            case 3:	//extra_rough
                if (data > (-30)) return 6;
                else if ( data > (-40) ) return 5;
                else if ( data > (-45) ) return 4;
                else if ( data > (-50) ) return 3;
                else if ( data > (-55) ) return 2;
                else if ( data > (-60) ) return 1;
                else return 0;

            default:
                return 0;
        }
    }

    /**
     * Fills the info panel from the first reading only, so the caller must make sure the list is
     * not empty.
     */
    private void refreshText() {
        tv_rssi.setText(String.valueOf(mTraceArray.get(0).getmMaxTraceData())+" dBm");
        DecimalFormat decFormat = new DecimalFormat("###,###,###,###");
        tv_freq.setText("- FREQ : " + decFormat.format(mTraceArray.get(0).getFrequency()) + " Hz");
        tv_center.setText("- CENTER : " + decFormat.format(mTraceArray.get(0).getCenterFreq()) + " Hz");
        tv_span.setText("- SPAN : " + decFormat.format(mTraceArray.get(0).getSpan()) + " Hz");
        tv_lat.setText(String.valueOf("- LAT : "+mTraceArray.get(0).getLatitude()));
        tv_lon.setText(String.valueOf("- LON : "+mTraceArray.get(0).getLongitude()));
    }

    /**
     * Returns the sorted names in the folder, or null when the path is not a directory; on success
     * it also records the folder in mPath for getAbsolutePath.
     */
    public String[] getFileList(String str) {
        File fileRoot = new File(str);

        Log.d("JBLEE", "getFileList str path = " + str);

        if (!fileRoot.isDirectory()) {
            Log.d("JBLEE", "fileRoot.isDirectory() == false");
            return null;
        }

        mPath = str;
        String[] files = fileRoot.list();
        Arrays.sort(files);
        return files;
    }

    /**
     * Resolves a name against mPath. ".." cuts at the last slash, so /a/b becomes /a, and any
     * other name is appended after a slash.
     */
    public String getAbsolutePath(String str) {
        String temp = "";

        if ("..".equals(str)) {
            int index = mPath.lastIndexOf("/");
            temp = mPath.substring(0, index);
        } else
            temp = mPath + "/" + str;
        return temp;
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Checks the item, shows the file name as the title, then loads the file and closes the
     * drawer; position indexes fileList directly.
     */
    private void selectItem(int position) {
        mDrawerList.setItemChecked(position, true);
        setTitle(fileList[position]);

        refreshHistory(fileList[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Storing the title in mTitle lets onDrawerClosed put it back.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");

        // The map may still be loading here; onMapReady applies the same settings when it arrives.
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
        // Syncs the drawer indicator with the drawer's restored open or closed state.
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
        // Forwards the change so the toggle can update its drawable.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void setUpMapIfNeeded() {
        // Finds the map fragment and asks for the map asynchronously; nothing happens if mMap is
        // already set.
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

    private void setUpMap() { }

    /**
     * Reads a count under Status_size from the private BSPoint preferences, then entries Status_0
     * up to the count minus 1, into BSPoint. It returns false with an empty list when the count is
     * 0, and a missing entry is added as null.
     */
    public boolean loadBSArray() {
        BSPoint.clear();
        SharedPreferences prefs = getSharedPreferences("BSPoint",   MODE_PRIVATE);
        int size = prefs.getInt("Status_size", 0);
        String value = null;
        if( size ==0 ){
            return false;
        }
        Log.d(TAG, "BaseStation loadBSArray size = " + size);
        for (int i = 0; i < size; i++) {
            value = prefs.getString("Status_" + i, null);
            BSPoint.add(value);
        }
        return true;
    }

    private void showBaseStation() {
        if( loadBSArray() == true ){
            String[] latlng_multi_arr = null;
            for (int i = 0; i < BSPoint.size(); i++) {
                // Splits on a comma with any whitespace around it, so "37.65 , 126.69" yields two
                // parts; each part goes through Double.valueOf, which throws on non-numeric text.
                latlng_multi_arr = BSPoint.get(i).split("\\s*,\\s*");
                LatLng BS_LatLng = new LatLng(Double.valueOf(latlng_multi_arr[0]),
                        Double.valueOf(latlng_multi_arr[1]));
            }
        }
    }
}
