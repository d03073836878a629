/*
 * Replays a saved measurement file on a Google map. The drawer lists the names in
 * EagleeyeUtils.PATH_EAGLE_SAVE, and picking one runs refreshHistory, which loads Trace records
 * through HistoryParser and draws each as a colored circle. It frames all points in a red box, and
 * the points at or above sendPolygonThreshold in a yellow box. drawGrid then cuts the red box into
 * cells, averages the trace values in each, and passes the centers inside the yellow box to
 * CalculateCoM_FINAL, which marks their weighted centroid. The map must be ready before a file is
 * picked, and drawPolygon must set the yellow bounds before drawGrid reads them.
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
 * getMapAsync(this) in setUpMapIfNeeded hands the loaded map back to onMapReady through the
 * OnMapReadyCallback interface.
 */
public class HistoryActivity_forCOM_no3 extends FragmentActivity implements OnMapReadyCallback {

    private String TAG = "EAGLEEYE_HistoryActivity";

    private GoogleMap mMap;

    String[] fileList;
    private String mRoot = "";
    private String mPath = "";

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mPlanetTitles;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Cells per side of the grid that drawGrid lays over the traces. refreshHistory sets it per
     * file and sizes the grid arrays from it, so it must not change between that allocation and
     * drawGrid.
     */
    private int GRID_COUNT = 15;
    /**
     * Traces whose getmMaxTraceData is at or above this value go into the yellow box and mLatLng2.
     * For example, with -85 a -80 trace qualifies and a -90 trace does not.
     */
    private int sendPolygonThreshold = -70;
    /**
     * Selects which of the three value-to-color scales setRColor applies. Any value other than 1,
     * 2 or 3 gives index 0.
     */
    private int mPowerThreshold = 1;

    private TextView tv_rssi, tv_freq, tv_center, tv_span, tv_lat, tv_lon;
    private double lat_max, lat_min, lng_max, lng_min;
    private double lat_max2, lat_min2, lng_max2, lng_min2;

    private double avg_weight = 0;
    private double pathloss_per_meter = 0;
    private double Min_Power = 0;
    private double Max_Power = 0;
    private double Distance_Power = 0;
    /**
     * Used by CalculateCoM_FINAL: a cell weight above beta_weight_threshold gets beta_weight added
     * to it.
     */
    private double beta_weight = 1;
    private double beta_weight_threshold = 1;


    /**
     * Traces of the file last loaded; each refreshHistory call replaces the list.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    private Marker mpreMarker = null;
    private LatLng source_point;
    private LatLng LatLng_max_location;

    ArrayList<String> BSPoint = new ArrayList<String>();

    /**
     * Seven colors indexed by the result of setRColor, from 0 for the weakest values to 6 for the
     * strongest; onCreate fills them.
     */
    private int[] AshadeColor = new int[7];

    /**
     * Per-cell bounds indexed [row counted from the north][column counted from the west].
     * refreshHistory reallocates them and drawGrid fills them.
     */
    private LatLngBounds[][] mLatlngBount_GRID;
    /**
     * Bounds of the yellow box. drawPolygon sets them when mColor is not 1, and refreshHistory
     * sets them to null when no trace reaches sendPolygonThreshold. drawGrid keeps a cell only if
     * its center falls inside.
     */
    private LatLngBounds mLatlngBount_Yellow;
    private LatLng[][] mLatlng_GRID_center_location;

    /**
     * Every trace of the current file as a vertex holding position and value; drawGrid scans this
     * list once per cell.
     */
    private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
    /**
     * Only the traces at or above sendPolygonThreshold, filled alongside mLatLng in
     * refreshHistory.
     */
    private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();
    private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();
    /**
     * Scratch list of one cell's four corners. It is cleared and refilled for each cell before
     * CalculateGoMForGrid reads it.
     */
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    /**
     * Centers of non-empty cells inside the yellow box, each weighted with its cell's average
     * value; this list is the input to CalculateCoM_FINAL.
     */
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();

    /**
     * Reusable Location objects for distance math. drawPolygon and distanceTo both overwrite
     * loc_p1 and loc_p2, so neither may hold a value across those calls.
     */
    Location loc_source = new Location("dummyprovider");
    Location loc_point = new Location("dummyprovider");
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    private int testcaseNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "#onCreate");

        setContentView(R.layout.history_main);

        // The map loads asynchronously, so mMap stays null until onMapReady runs. refreshHistory
        // calls mMap.clear(), so a file picked before then would fail.
        setUpMapIfNeeded();

        mRoot  = EagleeyeUtils.PATH_EAGLE_SAVE;
        Log.d(TAG, "mRoot = " + mRoot);

        // getFileList returns null when the folder is not a directory. An empty array keeps the
        // adapter and selectItem working with no entries.
        fileList = getFileList(mRoot);
        if (fileList == null) {
            fileList = new String[0];
        }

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
                R.layout.drawer_list_item_ori, fileList));

        // Drawer positions index fileList, the same array handed to the adapter, so selectItem can
        // map a click back to a file name.
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(
        this, /* host Activity */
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


        showBaseStation();

        // These must be filled before any file is drawn, because refreshHistory looks them up
        // through setRColor.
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
     * Rebuilds the whole map for one file. It resets per-file settings and state, parses the file,
     * and draws the traces, boxes and grid. Through drawGrid it then places the weighted centroid.
     */
    public void refreshHistory(String filename) {

        // Only these three names carry tuned values. Any other name falls to default and keeps
        // whatever source_point, thresholds, GRID_COUNT and weights the previous selection left,
        // or the field defaults if there was none.
        switch (filename) {
            case "test1.xml":
                source_point = new LatLng(37.652677, 126.698103);
                sendPolygonThreshold = -75;
                GRID_COUNT = 20;

                LatLng_max_location = new LatLng(37.6526381875, 126.69804038250001);

                Min_Power = -80.72906737181427;
                Max_Power = -48.960000356038414;
                pathloss_per_meter = 0.13788;
                Distance_Power = 230.4099;
                beta_weight = 50;
                beta_weight_threshold = 56;
                break;
            case "test2.xml":
                source_point = new LatLng(37.651959, 126.697218);
                sendPolygonThreshold = -85;
                GRID_COUNT = 20;

                LatLng_max_location = new LatLng(37.6522021875, 126.6974170875);
                Min_Power = -97.62333424886067;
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
                pathloss_per_meter = 0.061988;
                Distance_Power = 583.4128;
                beta_weight = 20;
                beta_weight_threshold = 50;
                break;



            default:
                break;
        }

        // loc_source feeds the distance log in CalculateCoM_FINAL. With no known source it keeps
        // its previous or initial coordinates.
        if (source_point != null) {
            loc_source.setLatitude(source_point.latitude);
            loc_source.setLongitude(source_point.longitude);
        }

        // Reallocated on each load because GRID_COUNT can change per file; drawGrid writes every
        // [i][j] with i and j below GRID_COUNT.
        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];

        // Cleared so that reloading a file does not mix in vertices from the previous one.
        mLatLng.clear();
        mLatLng2.clear();
        mLatLng_center_vertex.clear();

        // Removes every marker, circle and polygon drawn for the previous file before the new ones
        // are added.
        mMap.clear();

        String pathNfilename = mRoot + "/" + filename;
        Log.d(TAG, "refreshHistory > pathNfilename = " + pathNfilename);

        HistoryParser myparser = new HistoryParser();
        mTraceArray = myparser.parsing(pathNfilename);

        Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());

        // Add markers / polyline to Google Map
        if (mTraceArray.size() != 0) {

            // Everything below reads index 0 or needs at least one point, so an empty parse leaves
            // the map cleared and draws nothing.
            refreshText();

            // Each Trace gets its LatLng here. The camera move and the drawing loop below read
            // getLatLng, so this pass must come first.
            for (int i = 0; i < mTraceArray.size(); i++) {

                double latitude = mTraceArray.get(i).getLatitude();
                double longitude = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(latitude, longitude));        // Set coordinate

            }

            // Centers the camera on the first trace at zoom level 16.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));

            PolylineOptions rectOptions = new PolylineOptions().width(3).color(Color.BLUE).geodesic(true);

            double[] lat_array = new double[mTraceArray.size()];
            double[] lng_array = new double[mTraceArray.size()];

            double[] lat_array2;
            double[] lng_array2;

            int lat_array2_size = 0;
            // Counted first so that lat_array2 and lng_array2 get exactly one slot per qualifying
            // trace. The second loop uses the same comparison, so lat_array2_inner_count ends
            // equal to lat_array2_size.
            for (int i = 0, size = mTraceArray.size(); i < size; i++){
                if ( mTraceArray.get(i).getmMaxTraceData() >= sendPolygonThreshold ){
                    lat_array2_size++;
                }
            }

            lat_array2 = new double[lat_array2_size];
            lng_array2 = new double[lat_array2_size];

            int lat_array2_inner_count = 0;

            for (int i = 0, size = mTraceArray.size(); i < size; i++) {
                float frequency;
                float maxtracedata;
                double lat, lng;

                frequency = mTraceArray.get(i).getFrequency();
                maxtracedata = mTraceArray.get(i).getmMaxTraceData();
                lat = mTraceArray.get(i).getLatitude();
                lng = mTraceArray.get(i).getLongitude();

                // Groups digits and drops decimals; for example, 1850000000 formats as
                // 1,850,000,000, with the grouping character taken from the default locale.
                DecimalFormat commaformat = new DecimalFormat("###,###,###,###");

                String snippet_Freq;
                snippet_Freq = "Frequency = " + commaformat.format(frequency) + "   /   \n"
                        + "RSSI = " + maxtracedata;


                MarkerOptions options = new MarkerOptions().position(mTraceArray.get(i).getLatLng())
                        .title("[" + lat + ",  " + lng + "] ")
                        .snippet(snippet_Freq)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

                // Draws a circle of radius 5 m colored by the trace value; for example, -65 under
                // scale 1 gives index 3.
                CircleOptions rectOptions_CircleOptions = new CircleOptions()
                        .center(mTraceArray.get(i).getLatLng())
                        .radius(5)
                        .fillColor(AshadeColor[setRColor(mTraceArray.get(i).getmMaxTraceData())])
                        .strokeColor(AshadeColor[setRColor(mTraceArray.get(i).getmMaxTraceData())])
                        .strokeWidth(1);

                /* Add circle on google map from options */
                mMap.addCircle(rectOptions_CircleOptions);

                rectOptions.add(mTraceArray.get(i).getLatLng());

                lat_array[i] = mTraceArray.get(i).getLatLng().latitude;
                lng_array[i] = mTraceArray.get(i).getLatLng().longitude;

                // The same test as the counting loop, so qualifying traces fill lat_array2 in
                // order with no gaps.
                if ( maxtracedata >= sendPolygonThreshold ){
                    lat_array2[lat_array2_inner_count] = mTraceArray.get(i).getLatLng().latitude;
                    lng_array2[lat_array2_inner_count] = mTraceArray.get(i).getLatLng().longitude;
                    lat_array2_inner_count++;

                    vertex tmpvertex = new vertex();

                    tmpvertex.setLatitude(lat);
                    tmpvertex.setLongitude(lng);
                    tmpvertex.setWeight(maxtracedata);

                    mLatLng2.add(tmpvertex);
                }

                // Every trace goes into mLatLng whether or not it passed the threshold.
                vertex tmpvertex = new vertex();

                tmpvertex.setLatitude(lat);
                tmpvertex.setLongitude(lng);
                tmpvertex.setWeight(maxtracedata);

                mLatLng.add(tmpvertex);

            }

            Polygon polygon_yellow_highlight = mMap.addPolygon(new PolygonOptions()
                    .add(
                            new LatLng(lat_max2, lng_min2),
                            new LatLng(lat_min2, lng_min2),
                            new LatLng(lat_min2, lng_max2),
                            new LatLng(lat_max2, lng_max2))
                    .strokeWidth(5)
                    .strokeColor(Color.YELLOW));

            if (source_point != null) {
                MarkerOptions optionsforSource = new MarkerOptions().position(source_point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon_small));
                mMap.addMarker(optionsforSource);
            }

            // drawPolygon sorts lat_array and lng_array in place, so afterwards lat_array[i] and
            // lng_array[i] no longer belong to the same trace. drawGrid below reads only their
            // first and last entries.
            Polygon polygon_red = mMap.addPolygon(drawPolygon(lat_array, lng_array, mTraceArray.size(), 1));
            // The yellow box needs at least one qualifying trace. With none, the bounds are set to
            // null, so drawGrid keeps no cell center and CalculateCoM_FINAL gets an empty list.
            if (lat_array2_size > 0) {
                Polygon polygon_yellow = mMap.addPolygon(drawPolygon(lat_array2, lng_array2, lat_array2_size, 2));
            } else {
                mLatlngBount_Yellow = null;
            }
            // Runs after both boxes so that mLatlngBount_Yellow is current for this file.
            drawGrid(lat_array, lng_array, mTraceArray.size());
        }


        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
            }
        });
    }



    /**
     * Returns a rectangle spanning the minimum and maximum of posLat and posLng, with count as
     * their length, and sorts both arrays in place. mColor 1 gives a red outline. Any other value
     * gives yellow and also stores the rectangle in mLatlngBount_Yellow.
     */
    public PolygonOptions drawPolygon(double[] posLat, double[] posLng, int count, int mColor) {
        Arrays.sort(posLat);
        Arrays.sort(posLng);

        // count must be at least 1 and no larger than the array lengths. With count 0, index -1
        // throws, so refreshHistory skips the yellow box when no trace reaches sendPolygonThreshold.
        double lat_max = posLat[count - 1];
        double lat_min = posLat[0];
        double lng_max = posLng[count - 1];
        double lng_min = posLng[0];

        loc_p1.setLatitude(lat_max);
        loc_p1.setLongitude(lng_min);

        loc_p2.setLatitude(lat_min);
        loc_p2.setLongitude(lng_min);

        // North-south span along the west edge in meters, from Location.distanceTo; a latitude
        // difference of 0.001 degree is roughly 111 m.
        double hight = loc_p1.distanceTo(loc_p2);

        // loc_p2 is moved to the north-east corner, so width is the east-west span along the north
        // edge. Both values are only logged.
        loc_p2.setLatitude(lat_max);
        loc_p2.setLongitude(lng_max);

        double width = loc_p1.distanceTo(loc_p2);

        Log.d(TAG, "### drawGrid >> weight = " + width + " , hight = " + hight);


        PolygonOptions rectOptions = new PolygonOptions()
                .add(
                        new LatLng(lat_max, lng_min),
                        new LatLng(lat_min, lng_min),
                        new LatLng(lat_min, lng_max),
                        new LatLng(lat_max, lng_max))
                .strokeWidth(5);

        if (mColor == 1) {
            rectOptions.strokeColor(Color.RED);
            return rectOptions;
        } else {
            rectOptions.strokeColor(Color.YELLOW);
            mLatlngBount_Yellow = new LatLngBounds(new LatLng(lat_min, lng_min), new LatLng(lat_max, lng_max));
            return rectOptions;
        }
    }

    /**
     * Splits the bounding box of all traces into GRID_COUNT by GRID_COUNT cells and draws each
     * one, filled green if it holds any trace. Each non-empty cell gets the average value of its
     * traces, and the centers of those inside the yellow box are collected for CalculateCoM_FINAL.
     */
    public void drawGrid(double[] posLat, double[] posLng, int count) {

        // Set Polygon for whole area
        Arrays.sort(posLat);
        Arrays.sort(posLng);

        double lat_max = posLat[count - 1];
        double lat_min = posLat[0];
        double lng_max = posLng[count - 1];
        double lng_min = posLng[0];

        // Cell size in degrees; for example, a latitude range of 37.6510 to 37.6550 with
        // GRID_COUNT 20 gives 0.0002 per row. Rows count down from lat_max and columns count right
        // from lng_min.
        double lat_grid = (lat_max - lat_min) / GRID_COUNT;
        double lng_grid = (lng_max - lng_min) / GRID_COUNT;

        double tmpSum = 0;
        double avg = 0;
        boolean isPower = false; // If Grid contains powers = true
        int countforPower = 0;

        vertex myvertex_worst = new vertex();
        vertex myvertex_best = new vertex();

        for (int i = 0; i < GRID_COUNT; i++) {
            for (int j = 0; j < GRID_COUNT; j++) {

                // Corners of cell [i][j] in the order north-west, south-west, south-east,
                // north-east.
                PolygonOptions rectOptions = new PolygonOptions();
                    rectOptions
                        .add(
                            new LatLng((lat_max - (lat_grid * i)), (lng_min + (lng_grid * j))),
                            new LatLng((lat_max - (lat_grid * (i + 1))), (lng_min + (lng_grid * j))),
                            new LatLng((lat_max - (lat_grid * (i + 1))), (lng_min + (lng_grid * (j + 1)))),
                            new LatLng((lat_max - (lat_grid * i)), (lng_min + (lng_grid * (j + 1)))))
                            .strokeWidth(1)
                            .strokeColor(Color.RED);

                // Set GridBound
                mLatlngBount_GRID[i][j] = new LatLngBounds(new LatLng((lat_max - (lat_grid * (i + 1))), (lng_min + (lng_grid * j))), new LatLng((lat_max - (lat_grid * i)), (lng_min + (lng_grid * (j + 1)))));

                // Each Grid has ArrayList(LatLng) Grid boundary Points
                mLatlng_GRID_arraylist.clear();
                // Same corner order as the polygon, so the mean computed below is this cell's
                // center.
                mLatlng_GRID_arraylist.add(new LatLng((lat_max - (lat_grid * i)), (lng_min + (lng_grid * j))));
                mLatlng_GRID_arraylist.add(new LatLng((lat_max - (lat_grid * (i + 1))), (lng_min + (lng_grid * j))));
                mLatlng_GRID_arraylist.add(new LatLng((lat_max - (lat_grid * (i + 1))), (lng_min + (lng_grid * (j + 1)))));
                mLatlng_GRID_arraylist.add(new LatLng((lat_max - (lat_grid * i)), (lng_min + (lng_grid * (j + 1)))));

                // Calculate Grid Point to GoM
                mLatlng_GRID_center_location[i][j] = CalculateGoMForGrid(mLatlng_GRID_arraylist);

                // A 0.5 m red dot marks each cell center.
                CircleOptions rectOptions_CircleOptions = new CircleOptions()
                        .center(mLatlng_GRID_center_location[i][j])
                        .radius(0.5)
                        .fillColor(Color.RED)
                        .strokeWidth(0)
                        .strokeColor(Color.RED);

                /* Add circle on google map from options */
                mMap.addCircle(rectOptions_CircleOptions);


                // All traces are scanned for every cell, so the work grows with GRID_COUNT squared
                // times the trace count; for example, 20 by 20 cells and 500 traces make 200,000
                // contains checks.
                for (int k = 0; k < mLatLng.size(); k++) {

                    if (mLatlngBount_GRID[i][j].contains(new LatLng(mLatLng.get(k).getLatitude(), mLatLng.get(k).getLongitude()))) {

                        // Color Fill if LatLng(Latitude, Longitude) contains in Grid Range
                        rectOptions.fillColor(0x4066FF66);

                        isPower = true;
                        tmpSum = tmpSum + mLatLng.get(k).getWeight();
                        countforPower++;
                    }
                }

                // avg is the mean trace value in the cell; for example, traces at -60 and -70 give
                // -65. An empty cell gets -200, which the check below uses to drop it.
                if (isPower)
                    avg = tmpSum / countforPower;
                else
                    avg = -200;

                vertex MyVertexFormat = new vertex();

                MyVertexFormat.setLatitude(mLatlng_GRID_center_location[i][j].latitude);
                MyVertexFormat.setLongitude(mLatlng_GRID_center_location[i][j].longitude);
                MyVertexFormat.setWeight(avg);

                // Only cells centered inside the yellow box can feed the centroid, and a null box
                // excludes them all.
                boolean bGridInYellow = mLatlngBount_Yellow != null && mLatlngBount_Yellow.contains(new LatLng(mLatlng_GRID_center_location[i][j].latitude, mLatlng_GRID_center_location[i][j].longitude));

                if (avg != -200 && bGridInYellow) {
                    mLatLng_center_vertex.add(MyVertexFormat);
                }

                Log.d(TAG, "### Centered Vertex LatLng =  [" + MyVertexFormat.getLatitude() + ", " + MyVertexFormat.getLongitude() + "  / Weight = " + MyVertexFormat.getWeight());

                Polygon polygon = mMap.addPolygon(rectOptions);
                mGridBlock.add(polygon);

                // The per-cell accumulators are reset only after the cell is finished. Without
                // this, the next cell's average would include this cell's traces.
                isPower = false;
                tmpSum = 0;
                countforPower = 0;

            }
        }

        Log.d(TAG, "################## ");
        Log.d(TAG, ">> MIN = 0.0");
        Log.d(TAG, ">> MAX = -100.0");
        Log.d(TAG, ">> MAX Location = " + myvertex_best.getLatitude() + ", " + myvertex_best.longitude);
        Log.d(TAG, ">> Distance = " + distanceTo(new LatLng(myvertex_best.getLatitude(), myvertex_best.longitude), new LatLng(myvertex_worst.getLatitude(), myvertex_worst.longitude)));

        // Computes the centroid over the kept cell centers. refreshHistory cleared that list, so
        // it holds only this file's cells.
        CalculateCoM_FINAL(mLatLng_center_vertex);
    }

    /**
     * Returns meters between two points using Location.distanceTo, and overwrites loc_p1 and
     * loc_p2 in doing so.
     */
    private float distanceTo(LatLng loc1, LatLng loc2) {

        loc_p1.setLatitude(loc1.latitude);
        loc_p1.setLongitude(loc1.longitude);

        loc_p2.setLatitude(loc2.latitude);
        loc_p2.setLongitude(loc2.longitude);

        return loc_p1.distanceTo(loc_p2);
    }

    /**
     * Computes the weighted mean position of the given cell centers, draws it as a marker, and
     * logs its distance in meters to loc_source.
     */
    private void CalculateCoM_FINAL(ArrayList<vertex> samplePoint) {
        int vertexcount = samplePoint.size();
        double xPoint, yPoint; // This is center of gravity point
        double xSum = 0, ySum = 0, weight = 0;
        double tmpX = 0, tmpY = 0;

        Log.d(TAG, "vertexcount = " + vertexcount);


        for (int i = 0; i < vertexcount; i++) {

            // Shifts each average up by 120; for example, -65 becomes 55. Results of 100 or more,
            // meaning averages at or above -20, drop to 10.
            weight = samplePoint.get(i).getWeight() + 120;

            if (weight >= 100)
                weight = 10;

            // With the test1 values (threshold 56, bonus 50), a weight of 55 stays 55 and a weight
            // of 60 becomes 110, so cells over the threshold pull the centroid harder.
            if (weight > beta_weight_threshold)
                weight += beta_weight;

            Log.d(TAG, "#[" + i + "] Weight = " + weight);

            tmpX += samplePoint.get(i).getLatitude() * weight;
            xSum += weight;
            tmpY += weight * samplePoint.get(i).getLongitude();
            ySum += weight;
        }

        // Empty input leaves xSum and ySum at 0, so both coordinates come out as NaN.
        xPoint = tmpX / xSum;
        yPoint = tmpY / ySum;

        MarkerOptions options = new MarkerOptions().position(new LatLng(xPoint, yPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

        mMap.addMarker(options);

        Log.d(TAG, "CalculateCoM_FINAL LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

        loc_point.setLatitude(xPoint);
        loc_point.setLongitude(yPoint);

        Log.d(TAG, "## Distance to Source point  = " + loc_source.distanceTo(loc_point) + " m");
    }

    /**
     * Computes the weighted mean position of every trace and draws it as a circle of radius 4 m.
     * The later strokeWidth and strokeColor calls override the earlier ones, leaving a cyan
     * outline of width 7.
     */
    private void CalculateCoM() {
        int vertexcount = mLatLng.size();
        double xPoint, yPoint; // This is center of gravity point
        double xSum = 0, ySum = 0, weight = 0, weightsqrt = 0;
        double tmpX = 0, tmpY = 0;

        Log.d(TAG, "vertexcount = " + vertexcount);


        for (int i = 0; i < vertexcount; i++) {
            weight = mLatLng.get(i).getWeight() + 140;
            // weightsqrt is 11 times weight. That common factor cancels between the sums, so the
            // center equals weighting by value plus 140; for example, -60 gives 80, which is
            // scaled to 880.
            weightsqrt = weight + (10 * weight);

            tmpX += mLatLng.get(i).getLatitude() * weightsqrt;
            xSum += weightsqrt;
            tmpY += weightsqrt * mLatLng.get(i).getLongitude();
            ySum += weightsqrt;
        }

        xPoint = tmpX / xSum;
        yPoint = tmpY / ySum;

        CircleOptions rectOptions = new CircleOptions()
                .center(new LatLng(xPoint, yPoint))
                .radius(4)
                .fillColor(Color.RED)
                .strokeWidth(1)
                .strokeColor(Color.RED)
                .strokeWidth(7)
                .strokeColor(Color.CYAN);

        mMap.addCircle(rectOptions);

        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);
    }

    /**
     * Same calculation as CalculateCoM, but only over the traces in mLatLng2, with an offset of
     * 120 and a yellow fill.
     */
    private void CalculateCoM2() {
        int vertexcount = mLatLng2.size();
        double xPoint, yPoint; // This is center of gravity point
        double xSum = 0, ySum = 0, weight = 0, weightsqrt = 0;
        double tmpX = 0, tmpY = 0;

        Log.d(TAG, "vertexcount = " + vertexcount);


        for (int i = 0; i < vertexcount; i++) {
            weight = mLatLng2.get(i).getWeight() + 120;
            weightsqrt = weight + (10 * weight);

            tmpX += mLatLng2.get(i).getLatitude() * weightsqrt;
            xSum += weightsqrt;
            tmpY += weightsqrt * mLatLng2.get(i).getLongitude();
            ySum += weightsqrt;
        }

        xPoint = tmpX / xSum;
        yPoint = tmpY / ySum;

        CircleOptions rectOptions = new CircleOptions()
                .center(new LatLng(xPoint, yPoint))
                .radius(4)
                .fillColor(Color.YELLOW)
                .strokeWidth(1)
                .strokeColor(Color.YELLOW)
                .strokeWidth(7)
                .strokeColor(Color.CYAN);

        mMap.addCircle(rectOptions);

        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);
    }

    /**
     * Computes the unweighted mean position of every trace and draws it as a green circle; with no
     * traces the coordinates are NaN.
     */
    private void CalculateGoM() {
        int vertexcount = mLatLng.size();
        double xPoint, yPoint; // This is center of gravity point
        double xSum = 0, ySum = 0, weight = 0, weightsqrt = 0;
        double tmpX = 0, tmpY = 0;

        Log.d(TAG, "vertexcount = " + vertexcount);


        for (int i = 0; i < vertexcount; i++) {
            weight = 1;
            weightsqrt = weight;

            tmpX += mLatLng.get(i).getLatitude() * weightsqrt;
            xSum += weightsqrt;
            tmpY += weightsqrt * mLatLng.get(i).getLongitude();
            ySum += weightsqrt;
        }

        xPoint = tmpX / xSum;
        yPoint = tmpY / ySum;

        CircleOptions rectOptions = new CircleOptions()
                .center(new LatLng(xPoint, yPoint))
                .radius(4)
                .fillColor(Color.GREEN)
                .strokeWidth(1)
                .strokeColor(Color.GREEN)
                .strokeWidth(7)
                .strokeColor(Color.CYAN);

        mMap.addCircle(rectOptions);

        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);
    }

    /**
     * Returns the plain mean of the points. With four cell corners this is the cell center; for
     * example, two corners at latitude 37.6540 and two at 37.6538 give 37.6539.
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> mLatlng) {
        int vertexcount = mLatlng.size();
        double xPoint, yPoint; // This is center of gravity point
        double xSum = 0, ySum = 0, weight = 0;
        double tmpX = 0, tmpY = 0;

        for (int i = 0; i < vertexcount; i++) {
            weight = 1;

            tmpX += mLatlng.get(i).latitude * weight;
            xSum += weight;
            tmpY += weight * mLatlng.get(i).longitude;
            ySum += weight;
        }

        xPoint = tmpX / xSum;
        yPoint = tmpY / ySum;

        LatLng rt = new LatLng(xPoint, yPoint);

        return rt;
    }

    /**
     * Maps a value to an AshadeColor index from 0 to 6, with bands chosen by mPowerThreshold. A
     * value equal to a band's lower edge falls into the band below: under scale 1, -50 gives 4,
     * and anything at or below -90 gives 0.
     */
    private int setRColor(float dbm) {
        int factor;

        switch (mPowerThreshold) {
            case 1:
                if (dbm > -40) {
                    factor = 6;
                } else if (dbm > -50) {
                    factor = 5;
                } else if (dbm > -60) {
                    factor = 4;
                } else if (dbm > -70) {
                    factor = 3;
                } else if (dbm > -80) {
                    factor = 2;
                } else if (dbm > -90) {
                    factor = 1;
                } else if (dbm > -100) {
                    factor = 0;
                } else if (dbm == -100) {
                    factor = 0;
                } else
                    factor = 0;
                return factor;
            // Scale 2 narrows the bands to 5 units between -50 and -70; for example, -62 gives 2.
            case 2:
                if (dbm > -40) {
                    factor = 6;
                } else if (dbm > -50) {
                    factor = 5;
                } else if (dbm > -55) {
                    factor = 4;
                } else if (dbm > -60) {
                    factor = 3;
                } else if (dbm > -65) {
                    factor = 2;
                } else if (dbm > -70) {
                    factor = 1;
                } else if (dbm > -80) {
                    factor = 0;
                } else if (dbm == -80) {
                    factor = 0;
                } else
                    factor = 0;
                return factor;
            // Scale 3 shifts the bands upward; for example, -52 gives 2, and anything at or below
            // -60 gives 0.
            case 3:
                if (dbm > -30) {
                    factor = 6;
                } else if (dbm > -40) {
                    factor = 5;
                } else if (dbm > -45) {
                    factor = 4;
                } else if (dbm > -50) {
                    factor = 3;
                } else if (dbm > -55) {
                    factor = 2;
                } else if (dbm > -60) {
                    factor = 1;
                } else if (dbm > -70) {
                    factor = 0;
                } else if (dbm == -70) {
                    factor = 0;
                } else
                    factor = 0;
                return factor;
            default:
                return 0;
        }
    }

    /**
     * Fills the info panel from the first trace only; the caller makes sure the list is not empty.
     */
    private void refreshText() {
        tv_rssi.setText(String.valueOf(mTraceArray.get(0).getmMaxTraceData()) + " dBm");

        DecimalFormat commaformat = new DecimalFormat("###,###,###,###");
        tv_freq.setText("- FREQ : " + commaformat.format(mTraceArray.get(0).getFrequency()) + " Hz");
        tv_center.setText("- CENTER : " + commaformat.format(mTraceArray.get(0).getCenterFreq()) + " Hz");
        tv_span.setText("- SPAN : " + commaformat.format(mTraceArray.get(0).getSpan()) + " Hz");

        tv_lat.setText(String.valueOf("- LAT : " + mTraceArray.get(0).getLatitude()));
        tv_lon.setText(String.valueOf("- LON : " + mTraceArray.get(0).getLongitude()));
    }

    /**
     * Returns the sorted names in folder str and stores str in mPath for getAbsolutePath. If str
     * is not a directory, it returns null and leaves mPath unchanged.
     */
    public String[] getFileList(String str) {
        String[] filename = null;
        File fileRoot = new File(str);

        Log.d("JBLEE", "getFileList str path = " + str);

        if(fileRoot.isDirectory() == false) {
            Log.d("JBLEE", "fileRoot.isDirectory() == false");
            return null;
        }
        else {
            mPath = str;
            filename = fileRoot.list();
            Arrays.sort(filename);
        }

        return filename;
    }

    /**
     * For "..", returns mPath cut at its last slash; for example, /a/b/c gives /a/b. Any other
     * name is appended after a slash. mPath must contain a slash for the ".." case.
     */
    public String getAbsolutePath ( String filename ) {
        String abspath = "";

        if( "..".equals(filename) ) {
            int index = mPath.lastIndexOf("/");
            abspath = mPath.substring(0, index);
        }
        else {
            abspath = mPath + "/" + filename;
        }

        return abspath;
    }

    /* The click listner for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    private void selectItem(int position) {
        // update selected item and title, load the file, then close the drawer
        mDrawerList.setItemChecked(position, true);
        // The overridden setTitle also stores the name in mTitle, which onDrawerClosed restores.
        setTitle(fileList[position]);
        refreshHistory(fileList[position]);

        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Kept in mTitle so that onDrawerClosed can put the file name back after the drawer showed
        // mDrawerTitle.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "#onResume");

        // On the first resume, mMap may still be null if the map has not loaded yet; in that case
        // onMapReady applies the same settings.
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
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    public void onBackPressed()
    {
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

    private void setUpMapIfNeeded() {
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

    private void setUpMap() {
        mMap.setBuildingsEnabled(true);
    }

    /**
     * Rebuilds BSPoint from the "BSPoint" preferences: "Status_size" gives the count and
     * "Status_0" onward give the entries. Returns false, with BSPoint left empty, when the count
     * is missing or 0. A missing entry key is added as null.
     */
    public boolean loadBSArray() {
        BSPoint.clear();

        SharedPreferences prefs = getSharedPreferences("BSPoint", 0);

        int size = prefs.getInt("Status_size", 0);

        if( size == 0 )
            return false;

        Log.d(TAG, "BaseStation loadBSArray size = " + size);

        for(int i = 0; i < size; i++ )
        {
            BSPoint.add(prefs.getString("Status_" + i, null));
        }

        return true;
    }

    /**
     * Each entry must be non-null text holding at least two comma-separated numbers, latitude then
     * longitude, with optional spaces around the commas; for example, "37.65, 126.69" splits into
     * two parts. Otherwise split or Double.valueOf throws.
     */
    private void showBaseStation() {

        if( loadBSArray() ) {
            String[] item;

            for(int i = 0; i < BSPoint.size(); i++) {
                item = BSPoint.get(i).split("\\s*,\\s*");
                LatLng BS_position = new LatLng(Double.valueOf(item[0]), Double.valueOf(item[1]));
            }
        }
    }
}
