/*
 * Displays recorded signal-measurement history on a Google map. A drawer lists the files in the
 * save directory; choosing one parses it into Trace points, draws each point as an RSSI-coloured
 * circle, and outlines two bounding boxes: red for all points and yellow for points at or above a
 * threshold. The all-points box is then split into a GRID_COUNT by GRID_COUNT grid. Each cell is
 * coloured by the mean RSSI inside it or, when empty, by a path-loss estimate from the strongest
 * point. Cell centres inside the yellow box are combined into a weighted centroid, which is marked
 * and measured against a per-file source point. refreshHistory drives this, drawPolygon must set
 * the yellow bounds before drawGrid reads them, and every step needs the map that onMapReady
 * supplies.
 */
package soltetec.viavi.com.eagleeye.History;

import android.content.Context;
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
 * Map activity that turns one history file at a time into markers, boxes, a coloured grid and an
 * estimated centroid; all drawing state lives in the fields below and is rebuilt on each
 * refreshHistory call.
 */
public class HistoryActivity_forCOM extends FragmentActivity implements OnMapReadyCallback {

    private String TAG = "EAGLEEYE_HistoryActivity";
    private GoogleMap mMap;
    /**
     * Directory the drawer lists; set in onCreate from EagleeyeUtils.PATH_EAGLE_SAVE and used as
     * the prefix for every parsed file.
     */
    private String mRoot = "";        // root path
    /**
     * Last directory successfully listed by getFileList; getAbsolutePath builds paths relative to
     * it.
     */
    private String mPath = "";        // current path
    private TextView tv_center, tv_span, tv_lat, tv_lon, tv_freq, tv_rssi;

    /**
     * Cells per side of the grid; the per-file presets in refreshHistory change it, and the grid
     * arrays are allocated from it after the preset runs, so the two always agree.
     */
    private int GRID_COUNT = 15;
    /**
     * Readings with RSSI at or above this value count toward the yellow box and mLatLng2;
     * refreshHistory presets it per file, and unknown file names keep the previous value.
     */
    private int sendPolygonThreshold = -70;
    /**
     * Selects which band table setRColor uses; with the value 4 the bands run from -90 up to -60.
     */
    private int mPowerThreshold = 4;

    private double avg_weight = 0;
    private double pathloss_per_meter = 0;
    /**
     * Min_Power, Max_Power, Distance_Power and pathloss_per_meter are preset per file but
     * recomputed from the parsed traces whenever the file has at least one trace.
     */
    private double Min_Power = 0;
    private double Max_Power = 0;
    private double Distance_Power = 0;
    private double lng_max2, lng_min2, lat_max2, lat_min2;
    /**
     * Used only by CalculateCoM_FINAL: a cell weight above beta_weight_threshold gets beta_weight
     * added, so strong cells dominate the centroid.
     */
    private double beta_weight = 1, beta_weight_threshold = 1;


    /**
     * Parsed readings of the current file; replaced wholesale on each refreshHistory.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<>();
    private Marker mpreMarker = null;
    ArrayList<String> BSPoint = new ArrayList<>();


    private LatLng LatLng_max_location, LatLng_min_location, source_point;
    /**
     * Southwest/northeast bounds of the yellow box, set only by drawPolygon with index 2; drawGrid
     * reads it to choose which cell centres enter the centroid.
     */
    private LatLngBounds mLatlngBount_Yellow;
    private LatLngBounds[][] mLatlngBount_GRID;
    private LatLng[][] mLatlng_GRID_center_location;
    /**
     * Seven semi-transparent fill colours indexed by setRColor's band result, 0 for the weakest
     * band up to 6 for the strongest.
     */
    private int[] AshadeColor = new int[7];

    /**
     * mLatLng holds every trace as a vertex weighted by its RSSI; mLatLng2 holds only those at or
     * above sendPolygonThreshold.
     */
    private ArrayList<vertex> mLatLng = new ArrayList<>();
    private ArrayList<vertex> mLatLng2 = new ArrayList<>();

    private ArrayList<Polygon> mGridBlock = new ArrayList<>();

    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<>();
    /**
     * Grid-cell centres whose positions lie inside the yellow box, weighted by the cell's mean or
     * estimated RSSI; input to CalculateCoM_FINAL.
     */
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();

    // File Array
    String[] fileList;

    // navigation drawer
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    // current title of the action bar
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mPlanetTitles;

    /**
     * Reusable Location objects used only for distance calculations; distanceTo and drawPolygon
     * overwrite loc_p1 and loc_p2, so neither keeps a value across calls.
     */
    Location loc_source = new Location("dummyprovider");
    Location loc_point  = new Location("dummyprovider");
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    private int testcaseNo = 1;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////// ActiviryOverrideAPIs
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before setUpMapIfNeeded looks up the map
        // fragment, and the map itself arrives later through onMapReady, not during onCreate.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");

        setContentView(R.layout.history_main);

        setUpMapIfNeeded();

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        Log.d(TAG, "mRoot = "+mRoot);

        // getFileList returns null when the path is not a directory; it is replaced by an empty
        // array so the adapter and selectItem always see a non-null list.
        fileList = getFileList(mRoot);
        if (fileList == null) {
            fileList = new String[0];
        }

        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The adapter is built on fileList itself, so a clicked position indexes the same array
        // selectItem reads.
        mDrawerList.setAdapter(new ArrayAdapter(this, R.layout.drawer_list_item, fileList));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        ) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Colours are filled at the end of onCreate, before any drawer click can reach
        // refreshHistory and index AshadeColor.
        showBaseStation();

        AshadeColor[0] = 0x8866FFB2;
        AshadeColor[1] = 0x8866FF66;
        AshadeColor[2] = 0x88B2FF66;
        AshadeColor[3] = 0x88FFFF66;
        AshadeColor[4] = 0x88FFB266;
        AshadeColor[5] = 0x88FF6666;
        AshadeColor[6] = 0x88990000;

    }

    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "#onDestroy");
    }

    protected void onPause() {
        super.onPause();
        Log.d(TAG, "#onPause");
    }

    /**
     * Loads one history file and redraws everything. It applies the file's presets, clears the map
     * and vertex lists, and parses the file. It then plots each trace while tracking the strongest
     * and weakest readings, derives a path-loss rate from them, and draws both boxes and the grid.
     * It calls mMap.clear() without a check, so it needs onMapReady to have run first.
     */
    public void refreshHistory(final String filename)
    {
        // Per-file presets keyed by exact file name; any other name skips all branches and keeps
        // the values left by the previous file or the field defaults.
        if(filename.equals("vtest01.xml"))
        {
            source_point = new LatLng(37.652677,126.698103);
            sendPolygonThreshold = -75;
            GRID_COUNT = 20;
            LatLng_max_location = new LatLng(37.6526381875, 126.69804038250001);
            Min_Power = -80.72906737181427;
            Max_Power = -48.960000356038414;
            pathloss_per_meter = 0.13788;
            Distance_Power = 230.4099;
            beta_weight = 3000;
            beta_weight_threshold = 57;
        }
        else if(filename.equals("test1.xml"))
        {
            source_point = new LatLng(37.652677,126.698103);
            sendPolygonThreshold = -75;
            GRID_COUNT = 20;
            LatLng_max_location = new LatLng(37.6526381875, 126.69804038250001);
            Min_Power = -80.72906737181427;
            Max_Power = -48.960000356038414;
            pathloss_per_meter = 0.13788;
            Distance_Power = 230.4099;
            beta_weight = 3000;
            beta_weight_threshold = 57;
        }
        else if(filename.equals("test2.xml"))
        {
            source_point = new LatLng(37.651959,126.697218);
            sendPolygonThreshold = -85;
            GRID_COUNT = 20;
            LatLng_max_location = new LatLng(37.6522021875, 126.6974170875);
            Min_Power = -97.62333424886067;
            Max_Power = -55.19999933242798;
            pathloss_per_meter = 0.10552842;
            Distance_Power = 402.0086;
            beta_weight = 1000;
            beta_weight_threshold = 59;
        }
        else if(filename.equals("test3.xml"))
        {
            source_point = new LatLng(37.652796,126.694746);
            sendPolygonThreshold = -85;
            GRID_COUNT = 20;
            LatLng_max_location = new LatLng(37.65279393499999, 126.69495229500001);
            Min_Power = -99.8866678873698;
            Max_Power = -63.72166633605957;
            pathloss_per_meter = 0.061988;
            Distance_Power = 583.4128;
            beta_weight = 1000;
            beta_weight_threshold = 51;
        }
        else if(filename.equals("test6.xml"))
        {
            source_point = new LatLng(37.651959,126.697218);
            sendPolygonThreshold = -85;
            GRID_COUNT = 20;
            LatLng_max_location = new LatLng(37.6522021875, 126.6974170875);
            Min_Power = -97.62333424886067;
            Max_Power = -55.19999933242798;
            pathloss_per_meter = 0.10552842;
            Distance_Power = 402.0086;
            beta_weight = 1000;
            beta_weight_threshold = 59;
        }

        else if(filename.equals("imsi1.xml"))
        {
            source_point = new LatLng(37.651959,126.697218);
            sendPolygonThreshold = -85;
            GRID_COUNT = 20;
            LatLng_max_location = new LatLng(37.652606,126.698093);
            Min_Power = -97.62333424886067;
            Max_Power = -55.19999933242798;
            pathloss_per_meter = 0.10552842;
            Distance_Power = 402.0086;
            beta_weight = 1000;
            beta_weight_threshold = 59;
        }

        else if(filename.equals("test7.xml"))
        {
            source_point = new LatLng(37.651959,126.697218);
            sendPolygonThreshold = -85;
            GRID_COUNT = 20;
            LatLng_max_location = new LatLng(37.652606,126.698093);
            Min_Power = -97.62333424886067;
            Max_Power = -55.19999933242798;
            pathloss_per_meter = 0.10552842;
            Distance_Power = 402.0086;
            beta_weight = 1000;
            beta_weight_threshold = 59;
        }

        else if(filename.equals("gasanTest1.xml"))
        {
            source_point = new LatLng(37.480033,126.886894);
            sendPolygonThreshold = -85;
            GRID_COUNT = 20;
            LatLng_max_location = new LatLng(37.652606, 126.698093);
            Min_Power = -97.62333424886067;
            Max_Power = -55.19999933242798;
            pathloss_per_meter = 0.10552842;
            Distance_Power = 402.0086;
            beta_weight = 1000;
            beta_weight_threshold = 50;
        }


        // loc_source anchors the final distance log in CalculateCoM_FINAL; it is updated only when
        // some preset has set source_point.
        if (source_point != null) {
            loc_source.setLatitude(source_point.latitude);
            loc_source.setLongitude(source_point.longitude);
        }


        // Grid arrays are sized after the presets so a file that sets GRID_COUNT to 20 gets 20 by
        // 20 arrays.
        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];

        // Clearing the map and all three vertex lists prevents the previous file's shapes and
        // points from mixing into this file's grid and centroid.
        mMap.clear();
        mLatLng.clear();
        mLatLng2.clear();
        mLatLng_center_vertex.clear();

        Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + filename);

        //execute parser
        HistoryParser historyParser = new HistoryParser();
        mTraceArray = historyParser.parsing(mRoot + "/" + filename);

        Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());

        // The search starts at -100 for the maximum and 0 for the minimum. The first reading above
        // -100 becomes the strongest point and the first below 0 becomes the weakest, overriding
        // the presets.
        Max_Power = -100;
        Min_Power = 0;


        if (mTraceArray.size() != 0) {

            for (int j = 0; j < mTraceArray.size(); j++) {
                double lat = mTraceArray.get(j).getLatitude();
                double lon = mTraceArray.get(j).getLongitude();

                mTraceArray.get(j).setLatLng(new LatLng(lat, lon));
            }

            // Centres the camera on the first trace at zoom 16.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));

            PolylineOptions lineOptions = new PolylineOptions().width(3).color(Color.BLUE).geodesic(true);

            double []lat_array = new double[mTraceArray.size()];
            double []lng_array = new double[mTraceArray.size()];

            int j=0;
            int thrCount=0;
            int arraycount = mTraceArray.size();

            // First pass counts readings at or above the threshold so the second-tier coordinate
            // arrays can be sized exactly; the second pass uses the same test, so j never passes
            // thrCount.
            for(int i=0 ; i<arraycount; i++){

                float rssi = (float) mTraceArray.get(i).getmMaxTraceData();
                if(rssi>=sendPolygonThreshold)
                    thrCount++;
            }

            double []lat_array2 = new double[thrCount];
            double []lng_array2 = new double[thrCount];

            for (int i = 0; i < arraycount; i++) {

                float freq = (float) mTraceArray.get(i).getFrequency();
                float rssi = (float) mTraceArray.get(i).getmMaxTraceData();
                double lat = mTraceArray.get(i).getLatitude();
                double lon = mTraceArray.get(i).getLongitude();

                DecimalFormat dFormat = new DecimalFormat("###,###,###,###");
                String freqTitle = dFormat.format(freq);
                String newTitle = "Frequency = "+freqTitle+"   /   \nRSSI = "+rssi;
                double span_d = 5;

                MarkerOptions markerOptions = new MarkerOptions().position(mTraceArray.get(i).getLatLng())
                        .title("[" + lat + ",  " + lon + "] ").snippet(newTitle).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

                // Each reading is drawn as a 5 m circle whose colour comes from setRColor; for
                // example, -72 under band table 4 is not above -70 but is above -75, giving colour
                // index 3.
                CircleOptions circle_bs = new CircleOptions().center(mTraceArray.get(i).getLatLng()).radius(span_d)
                        .fillColor(AshadeColor[setRColor((float) rssi)]) // Specifies the Color of the Center.
                        .strokeColor(AshadeColor[setRColor((float) rssi)]) // Specifies the Color Stroke around the Circle.
                        .strokeWidth(1); // Specifies the Width of the Circle Stroke in Pixels.

                mMap.addCircle(circle_bs);
                lineOptions.add(mTraceArray.get(i).getLatLng());
                lat_array[i] = mTraceArray.get(i).getLatLng().latitude;
                lng_array[i] = mTraceArray.get(i).getLatLng().longitude;

                // Qualifying readings are recorded twice, once as raw coordinates for the yellow
                // box and once as a weighted vertex in mLatLng2.
                if(rssi >= sendPolygonThreshold){
                    lat_array2[j] = mTraceArray.get(i).getLatLng().latitude;
                    lng_array2[j]= mTraceArray.get(i).getLatLng().longitude;
                    j++;
                }

                if (rssi >= sendPolygonThreshold)
                {
                    vertex v = new vertex();
                    v.setLatitude(lat);
                    v.setLongitude(lon);
                    v.setWeight(rssi);
                    mLatLng2.add(v);
                }

                    {
                        // Every reading, regardless of threshold, goes into mLatLng, which
                        // drawGrid averages per cell.
                        vertex v = new vertex();
                        v.setLatitude(lat); // Latitude
                        v.setLongitude(lon); // Longitude
                        v.setWeight(rssi);
                        mLatLng.add(v);
                    }

                // Comparing against the float cast of rssi keeps the test in the same precision as
                // the stored value; the matching LatLng is remembered so distances can be measured
                // from it.
                if (Max_Power < (float) rssi) {
                    Max_Power = rssi;
                    LatLng_max_location = mTraceArray.get(i).getLatLng();
                }
                if (Min_Power > (float) rssi) {
                    Min_Power = rssi;
                    LatLng_min_location = mTraceArray.get(i).getLatLng();
                }
            }

            Log.d(TAG,"### Max_Power >>" +Max_Power);
            Log.d(TAG,"### Min_Power >>" +Min_Power);

            // Spread in dB between strongest and weakest readings; for example, -49 and -81 give
            // 32.
            Distance_Power = Max_Power - Min_Power;

            loc_p1.setLatitude(LatLng_max_location.latitude);
            loc_p1.setLongitude(LatLng_max_location.longitude);
            loc_p2.setLatitude(LatLng_min_location.latitude);
            loc_p2.setLongitude(LatLng_min_location.longitude);
            // Location.distanceTo gives metres, so with 32 dB over 232 m the rate below is about
            // 0.138 dB per metre; if both extremes share one position the distance is 0 and the
            // division gives an infinite or NaN rate.
            double distance_minmax = loc_p1.distanceTo(loc_p2);

            pathloss_per_meter = Distance_Power/distance_minmax;

            Polygon mMplyFillArea = mMap.addPolygon(new PolygonOptions().add(new LatLng(lat_max2, lng_min2), new LatLng(lat_min2,lng_min2), new LatLng(lat_min2, lng_max2), new LatLng(lat_max2, lng_max2)).strokeWidth(5).strokeColor(Color.YELLOW));


            if (source_point != null) {
                MarkerOptions markerOptions_source = new MarkerOptions().position(source_point).icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon_small));
                mMap.addMarker(markerOptions_source);
            }

            // drawPolygon sorts lat_array and lng_array in place, so drawGrid receives already
            // sorted arrays; only their first and last entries matter afterward.
            Polygon polygon_red = mMap.addPolygon(drawPolygon(lat_array, lng_array, arraycount,1));
            if (thrCount > 0) {
                // The yellow box must be drawn before drawGrid because drawPolygon with index 2 is
                // what sets mLatlngBount_Yellow, which drawGrid reads for every cell.
                Polygon polygon_yellow = mMap.addPolygon(drawPolygon(lat_array2, lng_array2, thrCount, 2));

                drawGrid(lat_array, lng_array, arraycount);
            }

        }

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
            }
        });

    }

    /**
     * Builds a rectangle from the minimum and maximum latitude and longitude of the first acount
     * entries, red for index 1 and yellow otherwise. The yellow case also stores the rectangle as
     * bounds. acount must be at least 1 or indexing acount-1 fails; both callers pass a non-zero
     * count.
     */
    public PolygonOptions drawPolygon(double []lat, double[]lng, int acount, int index){


        // Latitudes and longitudes are sorted independently, which breaks their pairing; this is
        // acceptable because only the extremes are read afterward.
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

        // hight is the north-south edge length in metres along lng_min, and width, below, is the
        // east-west edge along lat_max; both are only logged.
        double hight = loc_p1.distanceTo(loc_p2);

        loc_p2.setLatitude(lat_max);
        loc_p2.setLongitude(lng_max);

        double width = loc_p1.distanceTo(loc_p2);


        Log.d(TAG,"### drawGrid >> weight = "+width+" , hight = "+hight);

        // Corners run northwest, southwest, southeast, northeast so the polygon closes as a
        // rectangle.
        PolygonOptions polygonOptions = new PolygonOptions()
                .add(new LatLng(lat_max,lng_min),new LatLng(lat_min,lng_min),new LatLng(lat_min,lng_max),new LatLng(lat_max,lng_max))
                .strokeWidth(5);

        if(index == 1)
        {
            polygonOptions.strokeColor(Color.RED);
        }
        else
        {
            polygonOptions.strokeColor(Color.YELLOW);
            mLatlngBount_Yellow =  new LatLngBounds(
                    new LatLng(lat_min,lng_min), // SW bounds
                    new LatLng(lat_max, lng_max)      // NE bounds
            );

        }

        return polygonOptions;
    }
      /**
       * Splits the all-readings bounding box into GRID_COUNT by GRID_COUNT cells, row i counting
       * down from lat_max and column j counting right from lng_min. It averages mLatLng readings
       * per cell, or estimates empty cells from the path-loss rate, colours each cell, and passes
       * the centres inside the yellow box to CalculateCoM_FINAL. Work grows as cells times
       * readings, for example 400 cells times every trace when GRID_COUNT is 20.
       */
      public void drawGrid(double []lat, double[]lng, int acount){
        long StartTime = System.currentTimeMillis();
        Log.d(TAG,"### drawGrid START ");
        Arrays.sort(lat);
        Arrays.sort(lng);

        double lat_max = lat[acount-1];
        double lat_min = lat[0];
        double lng_max = lng[acount-1];
        double lng_min = lng[0];

        // Cell size in degrees; a latitude span of 0.002 over 20 cells gives 0.0001 per row. Here
        // weight is the longitude step, not a signal weight.
        double hight = (lat_max-lat_min)/GRID_COUNT;
        double weight = (lng_max-lng_min)/GRID_COUNT;

        double MIN=0, MAX=-100;
        vertex MinV=new vertex();
        vertex MaxV=new vertex();

        for(int i=0; i<GRID_COUNT; i++){
            for(int j=0;j< GRID_COUNT; j++) {
                PolygonOptions polygonOptions = new PolygonOptions()
                        .add(new LatLng(lat_max - i * hight, j * weight + lng_min), new LatLng(lat_max - (i + 1) * hight, j * weight + lng_min), new LatLng(lat_max - hight * (i + 1), (j + 1) * weight + lng_min), new LatLng(lat_max - hight * i, (j + 1) * weight + lng_min))
                        .strokeWidth(1)
                        .strokeColor(Color.RED);

                // Stored bounds are used below to test which readings fall inside the cell.
                mLatlngBount_GRID[i][j] = new LatLngBounds(
                        new LatLng(lat_max - ((i + 1) * hight), j * weight + lng_min), // SW bounds
                        new LatLng(lat_max - hight * i, (j + 1) * weight + lng_min)      // NE bounds
                );

                //Center of Grid
                mLatlng_GRID_arraylist.clear();
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - hight * i, j * weight + lng_min));
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - hight * (i + 1), j * weight + lng_min));
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - hight * (i + 1), (j + 1) * weight + lng_min));
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - hight * i, (j + 1) * weight + lng_min));
                mLatlng_GRID_center_location[i][j] = CalculateGoMForGrid(mLatlng_GRID_arraylist);

                CircleOptions circle_bs = new CircleOptions().center(mLatlng_GRID_center_location[i][j]).radius(0.5) // In meters
                        .fillColor(Color.RED) // Specifies the Color of the Center.
                        .strokeWidth(0) // Specifies the Width of the Circle Stroke in Pixels.
                        .strokeColor(Color.RED); // Specifies the Color Stroke around the Circle.

                mMap.addCircle(circle_bs);

                double avg;
                double rssi;
                int avgcnt=0;
                double avgsum = 0;
                boolean isContain = false;


                // Sums the RSSI of every reading whose position lies inside this cell's bounds.
                for(int k=0; k<mLatLng.size(); k++) {

                    if(mLatlngBount_GRID[i][j].contains(new LatLng(mLatLng.get(k).getLatitude(),mLatLng.get(k).getLongitude())))
                    {
                        rssi = mLatLng.get(k).getWeight();
                        isContain = true;

                        avgcnt++;
                        avgsum = avgsum + rssi;

                    }
                }

                if(isContain == true)
                {
                    // A cell with readings takes their mean, for example -60 and -70 give -65.
                    avg = avgsum/avgcnt;
                }
                else
                {
                        // no measurement in this cell: estimate from the path loss relative to the strongest point
                        float distance = distanceTo(LatLng_max_location, new LatLng(mLatlng_GRID_center_location[i][j].latitude,mLatlng_GRID_center_location[i][j].longitude));
                        // Estimate for an empty cell: strongest power minus the rate times metres
                        // from the strongest point, for example -49 minus 0.138 times 100 m gives
                        // about -62.8.
                        avg = Max_Power - pathloss_per_meter*distance;

                }
                vertex V= new vertex();
                V.setLatitude(mLatlng_GRID_center_location[i][j].latitude);
                V.setLongitude(mLatlng_GRID_center_location[i][j].longitude);
                V.setWeight(avg);

                // MIN, MAX, MinV and MaxV only feed the log lines after the loops.
                if(avg != 0) {
                    if (avg > MAX) {
                        MAX = avg;
                        MaxV = V;
                    }
                    if (avg < MAX) {
                        MIN = avg;
                        MinV = V;
                    }
                }

                // Only cells whose centre lies in the above-threshold box enter the centroid;
                // cells outside are still drawn.
                boolean isYellowContained = mLatlngBount_Yellow.contains(new LatLng(mLatlng_GRID_center_location[i][j].latitude,mLatlng_GRID_center_location[i][j].longitude));
                if(isYellowContained)
                    mLatLng_center_vertex.add(V);

                Log.d(TAG,"### Centered Vertex LatLng =  ["+V.getLatitude()+", "+V.getLongitude()+"  / Weight = "+V.getWeight());
                // Cell fill uses the same band colours as the reading circles, applied to the
                // averaged or estimated value.
                polygonOptions.fillColor(AshadeColor[setRColor((float) V.getWeight())]);
                Polygon Block = mMap.addPolygon(polygonOptions);
                mGridBlock.add(Block);

            }

        }

        Log.d(TAG,"################## ");
        Log.d(TAG,">> MIN = "+MIN);
        Log.d(TAG,">> MAX = "+MAX);
        Log.d(TAG,">> MAX Location = "+MaxV.getLatitude()+", "+MaxV.longitude);
        Log.d(TAG,">> Distance = "+distanceTo(new LatLng(MaxV.getLatitude(),MaxV.longitude),new LatLng(MinV.getLatitude(),MinV.longitude)));



        // Runs once per grid build, after every cell has been classified.
        CalculateCoM_FINAL(mLatLng_center_vertex);
        long EndTime = System.currentTimeMillis();
        Log.d(TAG,"### STOP >> Time =  "+(EndTime-StartTime));
    }


     /**
      * Returns metres between two points via the shared loc_p1 and loc_p2, so any value previously
      * held in those objects is overwritten.
      */
     private float distanceTo(LatLng p1, LatLng p2) {
         loc_p1.setLatitude(p1.latitude);
         loc_p1.setLongitude(p1.longitude);
         loc_p2.setLatitude(p2.latitude);
         loc_p2.setLongitude(p2.longitude);

         return loc_p1.distanceTo(loc_p2);

     }


    /**
     * Weighted centroid of the given vertices. Each weight is RSSI plus 120, set to 10 when that
     * reaches 100, and raised by beta_weight when above beta_weight_threshold. For example, with
     * threshold 57 and beta 3000, -55 gives 65 and then 3065, while -70 stays at 50. An empty list
     * leaves both sums at 0 and the position NaN.
     */
    private void CalculateCoM_FINAL(ArrayList<vertex> ar){
        int vertexCount = ar.size();



        Log.d(TAG, "vertexcount = " + vertexCount);

        double xTemp1 = 0;
        double xTemp2 = 0;
        double yTemp1 = 0;
        double yTemp2 = 0;
        double weight = 0;
        double xPoint;
        double yPoint;



        for (int i = 0; i < vertexCount; ++i) {

            // weight input //

            weight = ar.get(i).getWeight() + 120.0;
            // A raw weight of 100 or more means RSSI of -20 or above; such cells are capped at a
            // weight of 10.
            if(weight >= 100)
                weight = 10;

            if(weight > beta_weight_threshold)
                weight = weight + beta_weight;

            Log.d(TAG, "#["+i+
                    "] Weight = " + weight);
            xTemp1 = xTemp1 + weight;
            xTemp2 = xTemp2 + ar.get(i).getLatitude() * weight;
            yTemp1 = yTemp1 + weight;
            yTemp2 = yTemp2 + ar.get(i).getLongitude() * weight;
        }
        // Latitude and longitude are the weighted means, sum of coordinate times weight divided by
        // sum of weights.
        xPoint = xTemp2 / xTemp1;
        yPoint = yTemp2 / yTemp1;

        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(xPoint, yPoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
        mMap.addMarker(markerOptions);

        Log.d(TAG, "CalculateCoM_FINAL LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

        loc_point.setLatitude(xPoint);
        loc_point.setLongitude(yPoint);

        // Distance in metres from the estimated point to the file's preset source; loc_source
        // holds the last preset applied.
        Log.d(TAG,"## Distance to Source point  = "+loc_source.distanceTo(loc_point)+" m");

    }


    /**
     * Weighted centroid of all readings in mLatLng using RSSI plus 140 times 11. The common factor
     * 11 cancels in the division, so -60 and -80 weigh 80 and 60, pulling the point toward the
     * stronger reading. Drawn as a circle.
     */
    private void CalculateCoM(){
        int vertexCount = mLatLng.size();
        Log.d(TAG, "vertexcount = " + vertexCount);

        double xTemp1 = 0;
        double xTemp2 = 0;
        double yTemp1 = 0;
        double yTemp2 = 0;
        double weight = 0;
        double xPoint;
        double yPoint;

        for (int i = 0; i < vertexCount; ++i) {

            // weight input //

            weight = mLatLng.get(i).getWeight() + 140.0;
            weight = (double)(weight + 10*weight);

            xTemp1 = xTemp1 + weight;
            xTemp2 = xTemp2 + mLatLng.get(i).getLatitude() * weight;
            yTemp1 = yTemp1 + weight;
            yTemp2 = yTemp2 + mLatLng.get(i).getLongitude() * weight;
        }
        xPoint = xTemp2 / xTemp1;
        yPoint = yTemp2 / yTemp1;

        // UI에 표시한다//
        CircleOptions circle_bs = new CircleOptions().center(new LatLng(xPoint, yPoint)).radius(4) // In meters
                .fillColor(Color.RED) // Specifies the Color of the Center.
                .strokeWidth(1) // Specifies the Width of the Circle Stroke in Pixels.
                .strokeColor(Color.RED) // Specifies the Color Stroke around the Circle.
                .strokeWidth(7) // Specifies the Width of the Circle Stroke in Pixels.
                .strokeColor(Color.CYAN);

        mMap.addCircle(circle_bs);

        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

    }

    /**
     * Same weighted centroid as CalculateCoM but over the above-threshold readings in mLatLng2,
     * with RSSI plus 120 as the base weight, drawn with a yellow fill.
     */
    private void CalculateCoM2() {
        int vertexCount = mLatLng2.size();
        Log.d(TAG, "vertexcount = " + vertexCount);

        double xTemp1 = 0;
        double xTemp2 = 0;
        double yTemp1 = 0;
        double yTemp2 = 0;
        double weight = 0;
        double xPoint;
        double yPoint;

        for (int i = 0; i < vertexCount; ++i) {

            // weight input //

            weight = mLatLng2.get(i).getWeight() + 120.0;
            weight = (double)(weight + 10*weight);

            xTemp1 = xTemp1 + weight;
            xTemp2 = xTemp2 + mLatLng2.get(i).getLatitude() * weight;
            yTemp1 = yTemp1 + weight;
            yTemp2 = yTemp2 + mLatLng2.get(i).getLongitude() * weight;
        }
        xPoint = xTemp2 / xTemp1;
        yPoint = yTemp2 / yTemp1;

        // UI에 표시한다//
        CircleOptions circle_bs = new CircleOptions().center(new LatLng(xPoint, yPoint)).radius(4) // In meters
                .fillColor(Color.YELLOW) // Specifies the Color of the Center.
                .strokeWidth(1) // Specifies the Width of the Circle Stroke in Pixels.
                .strokeColor(Color.YELLOW) // Specifies the Color Stroke around the Circle.
                .strokeWidth(7) // Specifies the Width of the Circle Stroke in Pixels.
                .strokeColor(Color.CYAN);

        mMap.addCircle(circle_bs);

        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

    }

    /**
     * Unweighted mean position of all readings in mLatLng, drawn as a green-filled circle; an
     * empty list gives 0/0 and a NaN position.
     */
    private void CalculateGoM(){
        int vertexCount = mLatLng.size();
        Log.d(TAG, "vertexcount = " + vertexCount);

        double xTemp1 = 0;
        double xTemp2 = 0;
        double yTemp1 = 0;
        double yTemp2 = 0;
        double weight = 0;
        double xPoint;
        double yPoint;

        for (int i = 0; i < vertexCount; ++i) {

            // weight input //

            weight = 1;

                xTemp1 = xTemp1 + weight;
                xTemp2 = xTemp2 + mLatLng.get(i).getLatitude() * weight;
                yTemp1 = yTemp1 + weight;
                yTemp2 = yTemp2 + mLatLng.get(i).getLongitude() * weight;
        }

        xPoint = xTemp2 / xTemp1;
        yPoint = yTemp2 / yTemp1;

        // UI에 표시한다//
        CircleOptions circle_bs = new CircleOptions().center(new LatLng(xPoint, yPoint)).radius(4) // In meters
                .fillColor(Color.GREEN) // Specifies the Color of the Center.
                .strokeWidth(1) // Specifies the Width of the Circle Stroke in Pixels.
                .strokeColor(Color.GREEN) // Specifies the Color Stroke around the Circle.
                .strokeWidth(7) // Specifies the Width of the Circle Stroke in Pixels.
                .strokeColor(Color.CYAN);

        mMap.addCircle(circle_bs);

        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

    }


    /**
     * Plain average of the given points; with the four corners of a cell it returns the cell
     * centre.
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> al){
        int vertexCount = al.size();

        double xTemp1 = 0;
        double xTemp2 = 0;
        double yTemp1 = 0;
        double yTemp2 = 0;
        double weight = 0;
        double xPoint;
        double yPoint;

        for (int i = 0; i < vertexCount; ++i) {

            // weight input //

            weight = 1;

            xTemp1 = xTemp1 + weight;
            xTemp2 = xTemp2 + al.get(i).latitude * weight;
            yTemp1 = yTemp1 + weight;
            yTemp2 = yTemp2 + al.get(i).longitude * weight;
        }

        xPoint = xTemp2 / xTemp1;
        yPoint = yTemp2 / yTemp1;

        return new LatLng(xPoint, yPoint);
    }


    /**
     * Maps an RSSI to a colour index 0 to 6 using the band table chosen by mPowerThreshold. Each
     * table tests thresholds from strongest down, so the first band the value exceeds wins. Values
     * at or below the lowest band, or any unknown table number, return 0.
     */
    private int setRColor(float data) {

        int resColor = 0;

        switch (mPowerThreshold) {
            case 1:  //-40
                if(data > -40)
                    resColor=6;
                else if(data > -50)
                    resColor=5;
                else if(data > -60)
                    resColor=4;
                else if(data > -70)
                    resColor=3;
                else if(data > -80)
                    resColor=2;
                else if(data > -90)
                    resColor=1;
                else if(data > -100)
                    resColor=0;
                break;
            case 2:  //-40
                if(data > -40)
                    resColor=6;
                else if(data > -50)
                    resColor=5;
                else if(data > -55)
                    resColor=4;
                else if(data > -60)
                    resColor=3;
                else if(data > -65)
                    resColor=2;
                else if(data > -70)
                    resColor=1;
                else if(data > -80)
                    resColor=0;
                break;
            case 3:  //-30
                if(data > -30)
                    resColor=6;
                else if(data > -40)
                    resColor=5;
                else if(data > -45)
                    resColor=4;
                else if(data > -50)
                    resColor=3;
                else if(data > -55)
                    resColor=2;
                else if(data > -60)
                    resColor=1;
                else if(data > -70)
                    resColor=0;
                break;
            // For example, -62 is not above -60 but is above -65, giving 5; -95 matches no band
            // and keeps 0.
            case 4:  //-60
                if(data > -60)
                    resColor=6;
                else if(data > -65)
                    resColor=5;
                else if(data > -70)
                    resColor=4;
                else if(data > -75)
                    resColor=3;
                else if(data > -80)
                    resColor=2;
                else if(data > -85)
                    resColor=1;
                else if(data > -90)
                    resColor=0;
                break;
            default:
                break;
        }

        return resColor;
    }

    /**
     * Lists the directory's entry names in sorted order and records the directory in mPath;
     * returns null when the path is not a directory, leaving mPath unchanged.
     */
    public String[] getFileList(String strPath) {
        File fileRoot = new File(strPath);

        Log.d("JBLEE", "getFileList str path = " + strPath);

        if (fileRoot.isDirectory() == false) {
            Log.d("JBLEE", "fileRoot.isDirectory() == false");
            return null;
        }

        mPath = strPath;
        String[] fileList;
        fileList = fileRoot.list(); // the order returned here is not guaranteed
        Arrays.sort(fileList);

        return fileList;
    }

    /**
     * Builds a path relative to mPath without changing it; ".." drops the last segment, so "/a/b"
     * gives "/a", while any other name is appended, giving "/a/b/name".
     */
    public String getAbsolutePath(String strFolder) {
        String strPath;

        // if parent dir is clicked
        if ("..".equals(strFolder)) {
            int pos = mPath.lastIndexOf("/");
            strPath = mPath.substring(0, pos);
        } else {
            strPath = mPath + "/" + strFolder;
        }
        return strPath;
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /** Loads the selected history file into the map */
    private void selectItem(int position) {
        // update selected item and title, then close the drawer

        mDrawerList.setItemChecked(position, true);

        setTitle(fileList[position]);

        refreshHistory(fileList[position]);

        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored in mTitle so the drawer-close callback can restore this title after the drawer
        // has shown mDrawerTitle.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");

        // The map is requested asynchronously, so it can still be null on the first resume;
        // onMapReady applies the same settings once the map arrives.
        if (mMap != null) {
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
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

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // finish() is called after the default back handling so the activity closes even if super
        // does not close it.
        super.onBackPressed();
        Log.d(TAG, "#onBackPressed");
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////// etc..
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called once the fragment's map is ready; from here refreshHistory can use mMap.
        mMap = googleMap;
        setUpMap();
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    private void setUpMapIfNeeded() {
        // Requests the map only while none is held; the result arrives through onMapReady on this
        // activity.
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment))
                    .getMapAsync(this);
        }
    }

    private void setUpMap() {

        mMap.setBuildingsEnabled(true);

    }


    /**
     * Reads base-station entries stored under keys "Status_0" onward in the "BSPoint" preferences,
     * with the count under "Status_size". It refills BSPoint in order and returns false when the
     * count is 0. Missing entries are added as null.
     */
    public boolean loadBSArray() {
        BSPoint.clear();
        SharedPreferences prefs = this.getSharedPreferences("BSPoint", Context.MODE_PRIVATE); // 0 - for private mode

        int size = prefs.getInt("Status_size", 0); // 0 is the default value.
        if (size == 0) {
            //Basestation not exist
            return false;
        } else {
            Log.d(TAG, "BaseStation loadBSArray size = " + size);
            for (int i = 0; i < size; i++) {
                BSPoint.add(prefs.getString("Status_" + i, null));
            }
        }

        return true;
    }

    private void showBaseStation() {

        if (loadBSArray()) {

            for (int i = 0; i < BSPoint.size(); i++) {
                // Each entry is split on a comma with optional surrounding spaces, so "37.6 ,
                // 126.7" yields "37.6" and "126.7", parsed as latitude then longitude.
                String[] latlng = BSPoint.get(i).split("\\s*,\\s*");
                LatLng bs_point = new LatLng(Double.valueOf(latlng[0]), Double.valueOf(latlng[1]));
            }
        }
    }
}
