/*
 * Shows saved measurement files on a map and estimates where the measured signal comes from.
 * onCreate lists the save directory in a side drawer, and picking a row calls refreshHistory.
 * refreshHistory parses that file into traces, draws each point as a circle shaded by power, and
 * builds a red box around all points and a yellow box around the points at or above
 * sendPolygonThreshold. drawGrid then cuts the red box into GRID_COUNT by GRID_COUNT cells,
 * averages the power of the points in each, and passes the centres of cells inside the yellow box
 * to CalculateCoM_FINAL, which marks their power-weighted mean. The map arrives later in
 * onMapReady, the yellow drawPolygon call must run before drawGrid because it sets
 * mLatlngBount_Yellow, and loc_p1 and loc_p2 are scratch locations shared by several methods.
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

import com.google.android.gms.maps.CameraUpdate;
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
 * Per-file state lives in fields: refreshHistory resets the vertex lists and reallocates the grid
 * arrays, then the drawing helpers fill them in order, so each selected file is worked from
 * freshly cleared lists.
 */
public class HistoryActivity_forCOM_no4 extends FragmentActivity implements OnMapReadyCallback {
    private String TAG = "EAGLEEYE_HistoryActivity";
    private GoogleMap mMap;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mPlanetTitles;

    String[] fileList;

    private String mRoot = "";
    private String mPath = "";

    /**
     * Cells per side of the analysis grid. refreshHistory sets 20 for the three known files and
     * sizes both grid arrays from it, so drawGrid must see the same value the arrays were built
     * with.
     */
    private int GRID_COUNT = 15;
    /**
     * Power cutoff in dBm: a trace whose max power is at or above it feeds mLatLng2 and the yellow
     * box. Known files set -75 or -85; any other name keeps the last value, which starts at -70.
     */
    private int sendPolygonThreshold = -70;
    /**
     * Selects which band table setRColor uses; only 1, 2 and 3 have tables, and any other value
     * maps every power to index 0.
     */
    private int mPowerThreshold = 1;

    private double avg_weight = 0.0;
    private double pathloss_per_meter = 0.0;
    private double Min_Power = 0.0;
    private double Max_Power = 0.0;
    private double Distance_Power = 0.0;
    /**
     * Used by CalculateCoM_FINAL: a shifted cell weight above beta_weight_threshold gets
     * beta_weight added, so strong cells dominate the final centre.
     */
    private double beta_weight = 1.0;
    private double beta_weight_threshold = 1.0;

    ArrayList<Trace> mTraceArray = new ArrayList<>();
    private Marker mpreMarker = null;

    ArrayList<String> BSPoint = new ArrayList<>();
    private int[] AshadeColor = new int[7];

    /**
     * One vertex per trace point, weighted by its max power in dBm; drawGrid averages these per
     * cell.
     */
    private ArrayList<vertex> mLatLng = new ArrayList<>();
    /**
     * Only the points at or above sendPolygonThreshold; read by CalculateCoM2.
     */
    private ArrayList<vertex> mLatLng2 = new ArrayList<>();
    private ArrayList<Polygon> mGridBlock = new ArrayList<>();
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<>();
    /**
     * Grid cell centres that fall inside the yellow box, each weighted by its cell's average
     * power; this is the input to CalculateCoM_FINAL.
     */
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<>();

    /**
     * Both arrays are sized GRID_COUNT by GRID_COUNT in refreshHistory; drawGrid writes the centre
     * and bounds of cell [i][j].
     */
    private LatLng[][] mLatlng_GRID_center_location;
    private LatLngBounds[][] mLatlngBount_GRID;
    /**
     * Bounds of the strong points, written by drawPolygon with any state other than 1 and read by
     * drawGrid; it stays null until that first write.
     */
    private LatLngBounds mLatlngBount_Yellow;
    private LatLng source_point;
    private double lat_max, lng_max;
    private double lat_min, lng_min;
    private double lat_max2, lng_max2;
    private double lat_min2, lng_min2;

    private LatLng LatLng_max_location;


    private TextView tv_rssi, tv_freq, tv_center, tv_span, tv_lat, tv_lon;
    /**
     * Reused Location objects for distance work: loc_source holds the file's source point and
     * loc_point the computed centre. loc_p1 and loc_p2 are scratch shared by drawPolygon and
     * distanceTo, so each call overwrites them.
     */
    Location loc_source = new Location("dummyprovider");
    Location loc_point = new Location("dummyprovider");
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");


    private int testcaseNo = 1;

    /**
     * Order matters here: the layout must be set before findFragmentById and findViewById, and the
     * file list must exist before it backs the drawer adapter. The map itself arrives later
     * through onMapReady, so nothing in this method draws on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "#onCreate");

        setContentView(R.layout.history_main);

        setUpMapIfNeeded();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment);
        mapFragment.getMapAsync(this);


        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        Log.d(TAG, "mRoot = " + mRoot);
        // getFileList returns null when the path is not a directory; swapping in an empty array
        // lets the adapter show no rows without failing.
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

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item_ori, fileList));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // While the drawer is open the action bar shows the activity title; once it closes it
        // shows mTitle, which setTitle keeps as the selected file name.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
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

        showBaseStation();

        //set Alarm Colors (indexed by setRColor)
        AshadeColor[0] = -2006515790;
        AshadeColor[1] = -2006515866;
        AshadeColor[2] = -2001535130;
        AshadeColor[3] = -1996488858;
        AshadeColor[4] = -1996508570;
        AshadeColor[5] = -1996528026;
        AshadeColor[6] = -2003238912;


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
     * Redraws the map for one saved file name, resolved under mRoot. It needs mMap, so it can only
     * run after onMapReady. The switch loads tuning values for three known names.
     */
    public void refreshHistory(String pathNfilename) {
        switch (pathNfilename) {

            case "test1.xml":
                source_point = (new LatLng(37.652677, 126.698103));
                sendPolygonThreshold = -75;
                GRID_COUNT = 20;
                LatLng_max_location = new LatLng(37.6526381875, 126.69804038250001);
                Min_Power = -80.72906737181427;
                Max_Power = -48.960000356038414;
                pathloss_per_meter = 0.13788;
                Distance_Power = 230.4099;
                beta_weight = 100;
                beta_weight_threshold = 57;
                break;

            case "test2.xml":
                source_point = (new LatLng(37.651959, 126.697218));
                sendPolygonThreshold = -85;
                GRID_COUNT = 20;
                LatLng_max_location = new LatLng(37.6522021875, 126.6974170875);
                Min_Power = -97.62333424886067;
                Max_Power = -55.19999933242798;
                pathloss_per_meter = 0.10552842;
                Distance_Power = 402.0086;
                beta_weight = 2000;
                beta_weight_threshold = 59;
                break;

            case "test3.xml":
                source_point = (new LatLng(37.652796, 126.694746));
                sendPolygonThreshold = -85;
                GRID_COUNT = 20;
                LatLng_max_location = new LatLng(37.65279393499999, 126.69495229500001);
                Min_Power = -99.8866678873698;
                Max_Power = -63.72166633605957;
                pathloss_per_meter = 0.061988;
                Distance_Power = 583.4128;
                beta_weight = 100;
                beta_weight_threshold = 51;
                break;

            // Unknown names fall through with the previous values intact; on the first selection
            // that means GRID_COUNT 15, threshold -70 and no source point.
            default:
                break;
        }


        // Without a source point, loc_source keeps whatever coordinates it held before, and
        // CalculateCoM_FINAL measures its logged distance from there.
        if (source_point != null) {
            loc_source.setLatitude(source_point.latitude);
            loc_source.setLongitude(source_point.longitude);
        }

        // Reallocated on every refresh because GRID_COUNT may have changed with the file.
        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];

        // Removes every overlay from the previous file before the vertex lists are emptied and
        // refilled below.
        mMap.clear();
        mLatLng.clear();
        mLatLng2.clear();
        mLatLng_center_vertex.clear();

        Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + pathNfilename);
        HistoryParser parser = new HistoryParser();
        // mTraceArray is replaced, not appended to, so every later step sees only this file's
        // traces.
        mTraceArray = parser.parsing(mRoot + "/" + pathNfilename);
        Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());

        // With no traces nothing is drawn, and the map stays cleared.
        if (mTraceArray.size() != 0) {
            refreshText();

            // Stores a LatLng on each trace so the drawing steps below read one object per point.
            for (int i = 0; i < mTraceArray.size(); i++) {
                double _lat = mTraceArray.get(i).getLatitude();
                double _lon = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(_lat, _lon));
            }

            // Centres on the first trace at zoom level 16.
            CameraUpdate center = CameraUpdateFactory
                    .newLatLngZoom(mTraceArray.get(0).getLatLng(), 16);
            mMap.animateCamera(center);

            PolylineOptions polylineOptions = new PolylineOptions().width(3).color(Color.BLUE).geodesic(true);

            //for area calculation
            double latArray[] = new double[mTraceArray.size()];
            double lngArray[] = new double[mTraceArray.size()];

            //for center of mass algorithm
            int arrayCount = 0;
            // The first pass only counts strong points so the two arrays below can be sized
            // exactly; the second pass fills them through index k.
            for (int j = 0; j < mTraceArray.size(); j++) {
                if (mTraceArray.get(j).getmMaxTraceData() >= sendPolygonThreshold)
                    arrayCount++;
            }
            double eagleEyeLat[] = new double[arrayCount];
            double eagleEyeLng[] = new double[arrayCount];

            int k = 0;
            for (int i = 0; i < mTraceArray.size(); i++) {

                float mFreq = mTraceArray.get(i).getFrequency();
                float mPowerdB = mTraceArray.get(i).getmMaxTraceData();

                double mLatitude = mTraceArray.get(i).getLatitude();
                double mLongitude = mTraceArray.get(i).getLongitude();
                String mFreq_str = new DecimalFormat("###,###,###,###").format(mFreq);
                String mTitle_str = "[" + mLatitude + ",  " + mLongitude + "] ";
                String mSnippet_str = "Frequency = " + mFreq_str + "   /   " + "\n" + "RSSI = " + mPowerdB;

                MarkerOptions markerOptions =
                        new MarkerOptions()
                                .position(mTraceArray.get(i).getLatLng())
                                .title(mTitle_str)
                                .snippet(mSnippet_str)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

                // Each point gets a 5 m circle shaded by its power band; for example, -65 dBm with
                // mPowerThreshold 1 maps to index 3.
                CircleOptions circle1 = new CircleOptions()
                        .center(mTraceArray.get(i).getLatLng()).radius(5)
                        .fillColor(AshadeColor[setRColor(mPowerdB)])
                        .strokeColor(AshadeColor[setRColor(mPowerdB)]).strokeWidth(1);

                mMap.addCircle(circle1);

                polylineOptions.add(mTraceArray.get(i).getLatLng());

                // These hold every coordinate, for the red box and the grid. drawPolygon sorts
                // both arrays in place, so afterwards index i no longer pairs a latitude with its
                // longitude; only the extremes are read from then on.
                latArray[i] = mTraceArray.get(i).getLatLng().latitude;
                lngArray[i] = mTraceArray.get(i).getLatLng().longitude;

                ////For center of mass algorithm
                if (mPowerdB >= sendPolygonThreshold) {
                    // Points at or above the cutoff go into the yellow-box arrays and mLatLng2;
                    // for example, -72 passes a -75 cutoff while -80 does not.
                    eagleEyeLat[k] = mTraceArray.get(i).getLatLng().latitude;
                    eagleEyeLng[k] = mTraceArray.get(i).getLatLng().longitude;
                    vertex mvertex = new vertex();
                    mvertex.setLatitude(mLatitude);
                    mvertex.setLongitude(mLongitude);
                    mvertex.setWeight(mPowerdB);


                    mLatLng2.add(mvertex);
                    k++;
                }

                /////////For center of mass algorithm ==============================////////
                vertex mvertex = new vertex();
                mvertex.setLatitude(mLatitude);
                mvertex.setLongitude(mLongitude);
                mvertex.setWeight(mPowerdB);

                // Every point, strong or not, also goes into mLatLng for the per-cell averages in
                // drawGrid.
                mLatLng.add(mvertex);
            }

            //Add a border for final set
            Polygon polygon = mMap.addPolygon(new PolygonOptions()
                    .add(new LatLng(lat_max2, lng_min2),
                            new LatLng(lat_min2, lng_min2),
                            new LatLng(lat_min2, lng_max2),
                            new LatLng(lat_max2, lng_max2)
                    )
                    .strokeWidth(5)
                    .strokeColor(Color.YELLOW));

            //Add a marker for the source point
            if (source_point != null) {
                MarkerOptions mMarker = new MarkerOptions()
                        .position(source_point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon_small));
                mMap.addMarker(mMarker);
            }
            // Red box around all points; arrayCount equals the array length here, so the maximum
            // index is right.
            Polygon polygon1 = mMap.addPolygon(drawPolygon(latArray, lngArray, mTraceArray.size(), 1));    //1 == red
            // This call also sets mLatlngBount_Yellow, which drawGrid reads, so it must run before
            // drawGrid. With no point at or above sendPolygonThreshold, arrayCount is 0 and both
            // calls are skipped.
            if (arrayCount > 0) {
                Polygon polygon2 = mMap.addPolygon(drawPolygon(eagleEyeLat, eagleEyeLng, arrayCount, 2));    //2 == yellow
                drawGrid(latArray, lngArray, mTraceArray.size());
            }


        }

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {

            }
        });

    }

    /**
     * Builds the axis-aligned rectangle spanning the lowest and highest latitude and longitude in
     * the arrays, and returns it for the caller to add. Both arrays are sorted in place.
     * arrayCount must equal their length for index arrayCount - 1 to be the maximum, and 0 would
     * index -1. State 1 colours the box red; any other state colours it yellow and records its
     * bounds in mLatlngBount_Yellow for drawGrid.
     */
    public PolygonOptions drawPolygon(double[] latArray, double[] lngArray, int arrayCount, int state) {

        //DrawPolygon .. 가장 바깥쪽 border 그리기
        Arrays.sort(latArray);
        Arrays.sort(lngArray);

        double lat_max = (latArray[arrayCount - 1]);
        double lat_min = (latArray[0]);

        double lng_max = (lngArray[arrayCount - 1]);
        double lng_min = (lngArray[0]);

        loc_p1.setLatitude(lat_max);
        loc_p1.setLongitude(lng_min);

        loc_p2.setLatitude(lat_min);
        loc_p2.setLongitude(lng_min);


        // Height is the distance in metres between the north-west and south-west corners, and
        // width is the distance from north-west to north-east. loc_p2 is reused for the second
        // measurement, and both values only reach the log.
        double height = loc_p1.distanceTo(loc_p2);

        loc_p2.setLatitude(lat_max);
        loc_p2.setLongitude(lng_max);
        double width = loc_p1.distanceTo(loc_p2);

        Log.d(TAG, "### drawGrid >> weight = " + width + " , hight = " + height);

        PolygonOptions mPolygon = new PolygonOptions().
                add(new LatLng(lat_max, lng_min),
                        new LatLng(lat_min, lng_min),
                        new LatLng(lat_min, lng_max),
                        new LatLng(lat_max, lng_max))
                .strokeWidth(5);
        if (state == 1) {
            mPolygon.strokeColor(Color.RED);
        } else {
            mPolygon.strokeColor(Color.YELLOW);
            // LatLngBounds takes the south-west corner first, then the north-east.
            mLatlngBount_Yellow = new LatLngBounds(
                    new LatLng(lat_min, lng_min),
                    new LatLng(lat_max, lng_max));
        }

        return mPolygon;
    }

    /**
     * Splits the box of all points into GRID_COUNT by GRID_COUNT cells, draws each cell, averages
     * the power of the points inside it and collects the centres inside the yellow box for
     * CalculateCoM_FINAL. It needs mLatlngBount_Yellow already set and the grid arrays sized for
     * the current GRID_COUNT.
     */
    public void drawGrid(double[] latArray, double[] lngArray, int arrayCount) {

        Arrays.sort(latArray); //ascending
        Arrays.sort(lngArray);

        double lat_max = (latArray[arrayCount - 1]);
        double lat_min = (latArray[0]);
        double lng_max = (lngArray[arrayCount - 1]);
        double lng_min = (lngArray[0]);


        // Cell size in degrees; a 0.002 degree latitude span with GRID_COUNT 20 gives lat_h
        // 0.0001. A single point makes the span zero, so every cell collapses onto that point.
        double lat_h = (lat_max - lat_min) / GRID_COUNT;
        double lon_w = (lng_max - lng_min) / GRID_COUNT;

        vertex mMinVertex = new vertex();
        vertex mMaxVertex = new vertex();
        // min and max only feed the log at the end. max starts at -100, so only a cell averaging
        // above -100 dBm can update mMaxVertex.
        double min = 0;
        double max = -100;

        for (int i = 0; i < GRID_COUNT; i++) {
            for (int j = 0; j < GRID_COUNT; j++) {

                /*******************************************************************
                 * Cell [i][j]: row i counted down from lat_max by lat_h,
                 * column j counted right from lng_min by lon_w.
                 *
                 *  NW = (lat_max - lat_h * i,       lng_min + lon_w * j)
                 *  SW = (lat_max - lat_h * (i + 1), lng_min + lon_w * j)
                 *  SE = (lat_max - lat_h * (i + 1), lng_min + lon_w * (j + 1))
                 *  NE = (lat_max - lat_h * i,       lng_min + lon_w * (j + 1))
                 *******************************************************************/

                PolygonOptions mPolygon = new PolygonOptions();
                /*** 격자 사각형 그리기 **/
                mPolygon.add(
                        new LatLng(lat_max - lat_h * i, lng_min + lon_w * j),
                        new LatLng(lat_max - lat_h * (i + 1), lng_min + lon_w * j),
                        new LatLng(lat_max - lat_h * (i + 1), lng_min + lon_w * (j + 1)),
                        new LatLng(lat_max - lat_h * i, lng_min + lon_w * (j + 1))
                )
                        .strokeWidth(1)
                        .strokeColor(Color.RED);

                /*** 각 격자사각형 bounds 저장 **/
                mLatlngBount_GRID[i][j] = new LatLngBounds(
                        new LatLng(lat_max - lat_h * (i + 1), lng_min + lon_w * j),
                        new LatLng(lat_max - lat_h * (i), lng_min + lon_w * (j + 1)));

                {
                /**************************************************************
                 * step.1 >> Add Center address of each block
                 **************************************************************/
                    /*** 격자 사각형 center point  **/
                    mLatlng_GRID_arraylist.clear();
                    mLatlng_GRID_arraylist.add(new LatLng(lat_max - lat_h * (i), lng_min + lon_w * j));
                    mLatlng_GRID_arraylist.add(new LatLng(lat_max - lat_h * (i + 1), lng_min + lon_w * j));
                    mLatlng_GRID_arraylist.add(new LatLng(lat_max - lat_h * (i + 1), lng_min + lon_w * (j + 1)));
                    mLatlng_GRID_arraylist.add(new LatLng(lat_max - lat_h * i, lng_min + lon_w * (j + 1)));

                    // The mean of the four corners is the cell centre; corners at latitude 37.6520
                    // and 37.6521 give a centre latitude of 37.65205.
                    mLatlng_GRID_center_location[i][j] = CalculateGoMForGrid(mLatlng_GRID_arraylist);

                /** GRID center pin **/

                    CircleOptions circle1 = new CircleOptions()
                            .center(mLatlng_GRID_center_location[i][j]).radius(0.5)
                            .fillColor(Color.RED)
                            .strokeWidth(0)
                            .strokeColor(Color.RED);
                    // Each centre is marked with a 0.5 m red dot.
                    mMap.addCircle(circle1);

                }


                /**************************************************************
                 * step.2 >> Calculate Avarage Color Scale of each block
                 **************************************************************/

                boolean setpoint = false;
                int pointCount = 0;
                double avgsum = 0;


                // Every point is checked against every cell, so the work grows with GRID_COUNT
                // squared times the point count; 20 by 20 cells and 300 points mean 120,000
                // checks.
                for (int p = 0; p < mLatLng.size(); p++) {

                    if (mLatlngBount_GRID[i][j].contains(new LatLng(mLatLng.get(p).getLatitude(), mLatLng.get(p).getLongitude()))) {

                        // Any cell holding at least one point is filled translucent green; empty
                        // cells stay unfilled.
                        int color = 0x4066FF66;
                        mPolygon.fillColor(color);
                        pointCount++;
                        avgsum = avgsum + mLatLng.get(p).getWeight();
                        setpoint = true;
                    }

                }
                double average = 0;

                if (setpoint == true) {
                    // Points of -60 and -70 dBm, for example, give an average of -65.
                    average = (avgsum / (double) pointCount);
                } else {
                    // An empty cell gets -119, which CalculateCoM_FINAL shifts to a weight of 1,
                    // so empty cells still pull the centre slightly.
                    average = -119;
                }

                {
                    vertex mvertex = new vertex();
                    mvertex.setLatitude(mLatlng_GRID_center_location[i][j].latitude);
                    mvertex.setLongitude(mLatlng_GRID_center_location[i][j].longitude);
                    mvertex.setWeight(average);

                    if (average != 0) {
                        if (average > max) {
                            mMaxVertex = mvertex;
                            max = average;
                        }
                        if (average < max) {
                            mMinVertex = mvertex;
                            min = average;
                        }
                    }

                    // Only cells whose centre lies in the yellow box of strong points take part in
                    // the final centre, whatever their own average.
                    if (mLatlngBount_Yellow.contains(
                            new LatLng(mLatlng_GRID_center_location[i][j].latitude, mLatlng_GRID_center_location[i][j].longitude)
                    )) {
                        mLatLng_center_vertex.add(mvertex);
                    }

                    Log.d(TAG, "### Centered Vertex LatLng =  [" + mvertex.getLatitude() + ", " + mvertex.getLongitude() + "  / Weight = " + mvertex.getWeight());

                    // Every cell polygon is added to the map and kept in mGridBlock, filled or
                    // not.
                    Polygon mgridBlock = mMap.addPolygon(mPolygon);
                    mGridBlock.add(mgridBlock);
                }
            }
        }
        Log.d(TAG, "################## ");
        Log.d(TAG, ">> MIN = " + min);
        Log.d(TAG, ">> MAX = " + max);
        Log.d(TAG, ">> MAX Location = " + mMaxVertex.getLatitude() + ", " + mMaxVertex.longitude);
        // distanceTo overwrites loc_p1 and loc_p2, which drawPolygon also uses.
        Log.d(TAG, ">> Distance = " + distanceTo(new LatLng(mMaxVertex.getLatitude(), mMaxVertex.longitude), new LatLng(mMinVertex.getLatitude(), mMinVertex.longitude)));


        //////////////////Center of Mass algorithm ==============================////////

        CalculateCoM_FINAL(mLatLng_center_vertex);

    }

    /**
     * Returns the straight-line distance in metres between two points, using Location.distanceTo
     * on the shared scratch objects loc_p1 and loc_p2.
     */
    private float distanceTo(LatLng _pointa, LatLng _pointb) {

        loc_p1.setLatitude(_pointa.latitude);
        loc_p1.setLongitude(_pointa.longitude);

        loc_p2.setLatitude(_pointb.latitude);
        loc_p2.setLongitude(_pointb.longitude);

        return loc_p1.distanceTo(loc_p2);
    }

    /**
     * Puts a marker at the weighted mean of the given cell centres and logs its distance in metres
     * to loc_source. The parameter shadows the mLatLng field. With an empty list both sums stay
     * zero and the division gives NaN.
     */
    private void CalculateCoM_FINAL(ArrayList<vertex> mLatLng) {
        int vertexcount = mLatLng.size();
        Log.d(TAG, "vertexcount = " + vertexcount);
        double x = 0.f, y = 0.f, weight = 0.f, xSum = 0.f, ySum = 0.f;

        for (int i = 0; i < vertexcount; i++) {

            // The shift turns the empty-cell value -119 into a weight of 1, and -65 dBm into 55.
            weight = (mLatLng.get(i).getWeight() + 120);                //119일 때 1 로 바꿈

            // A shifted weight of 100 or more, that is an average of -20 dBm or higher, is
            // replaced by 10.
            if (weight >= 100) weight = 10.0;
            /* 웨이트 평활화 */
            if (weight > beta_weight_threshold) {
                // With the test1 values (threshold 57, boost 100), -60 dBm gives 60, which is
                // above 57, so the weight becomes 160; -65 dBm gives 55 and stays 55.
                weight = weight + beta_weight;
            }
            Log.d(TAG, "#[" + i + "] Weight = " + weight);

            // xSum and ySum always hold the same total. Two cells weighted 160 and 1 put the
            // centre 160/161 of the way toward the first.
            xSum += weight;
            x += mLatLng.get(i).getLatitude() * weight;

            ySum += weight;
            y += mLatLng.get(i).getLongitude() * weight;


        }
        double xPoint = x / xSum;
        double yPoint = y / ySum;

        MarkerOptions mMarker2 = new MarkerOptions()
                .position(new LatLng(xPoint, yPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
        mMap.addMarker(mMarker2);


        Log.d(TAG, "CalculateCoM_FINAL LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

        // loc_point keeps this centre after the method returns.
        loc_point.setLatitude(xPoint);
        loc_point.setLongitude(yPoint);

        Log.d(TAG, "## Distance to Source point  = " + loc_source.distanceTo(loc_point) + " m");

    }

    /**
     * Weighted mean of all trace points using power plus 140, drawn as a red circle with a cyan
     * ring. The factor of 11 applies to every weight and cancels in the ratio, so only the +140
     * offset shapes the position; -70 and -100 dBm weigh 70 and 40 relative to each other.
     */
    private void CalculateCoM() {
        int vertexcount = mLatLng.size();
        Log.d(TAG, "vertexcount = " + vertexcount);
        double x = 0.f, y = 0.f, weight = 0.f, xSum = 0.f, ySum = 0.f;

        for (int i = 0; i < vertexcount; i++) {

            weight = mLatLng.get(i).getWeight() + 140;
            weight = weight + (10 * weight);

            xSum += weight;
            x += mLatLng.get(i).getLatitude() * weight;

            ySum += weight;
            y += mLatLng.get(i).getLongitude() * weight;

        }
        double xPoint = x / xSum;
        double yPoint = y / ySum;
        // The later strokeWidth and strokeColor calls replace the earlier ones, so the ring ends
        // up 7 px wide and cyan.
        CircleOptions circle1 = new CircleOptions()
                .center(new LatLng(xPoint, yPoint)).radius(4)
                .fillColor(Color.RED)
                .strokeWidth(1)
                .strokeColor(Color.RED)
                .strokeWidth(7)
                .strokeColor(Color.CYAN);

        mMap.addCircle(circle1);
        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);


    }

    /**
     * Same scheme as CalculateCoM, but over the strong points in mLatLng2 and shifted by 120
     * instead of 140, drawn yellow with a cyan ring; -70 dBm weighs 50 before the common factor.
     */
    private void CalculateCoM2() {
        int vertexcount = mLatLng2.size();
        Log.d(TAG, "vertexcount = " + vertexcount);
        double x = 0.f, y = 0.f, weight = 0.f, xSum = 0.f, ySum = 0.f;

        for (int i = 0; i < vertexcount; i++) {

            weight = mLatLng2.get(i).getWeight() + 120;
            weight = weight + (10 * weight);

            xSum += weight;
            x += mLatLng2.get(i).getLatitude() * weight;

            ySum += weight;
            y += mLatLng2.get(i).getLongitude() * weight;

        }
        double xPoint = x / xSum;
        double yPoint = y / ySum;
        CircleOptions circle1 = new CircleOptions()
                .center(new LatLng(xPoint, yPoint)).radius(4)
                .fillColor(Color.YELLOW)
                .strokeWidth(1)
                .strokeColor(Color.YELLOW)
                .strokeWidth(7)
                .strokeColor(Color.CYAN);

        mMap.addCircle(circle1);
        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

    }

    /**
     * Unweighted mean of every trace position, drawn green with a cyan ring; each point counts
     * once whatever its power.
     */
    private void CalculateGoM() {
        int vertexcount = mLatLng.size();
        Log.d(TAG, "vertexcount = " + vertexcount);
        double x = 0.f, y = 0.f, weight = 0.f, xSum = 0.f, ySum = 0.f;

        for (int i = 0; i < vertexcount; i++) {
            weight = 1.f;

            xSum += weight;
            x += weight * mLatLng.get(i).getLatitude();

            ySum += weight;
            y += weight * mLatLng.get(i).getLongitude();

        }
        double xPoint = x / xSum;
        double yPoint = y / ySum;
        CircleOptions circle1 = new CircleOptions()
                .center(new LatLng(xPoint, yPoint)).radius(4)
                .fillColor(Color.GREEN)
                .strokeWidth(1)
                .strokeColor(Color.GREEN)
                .strokeWidth(7)
                .strokeColor(Color.CYAN);

        mMap.addCircle(circle1);
        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);


    }

    /**
     * Returns the plain average of the given positions; drawGrid passes a cell's four corners,
     * which yields the cell centre. With an empty list both sums are zero and the division gives
     * NaN.
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> mLatLng) {

        int vertexcount = mLatLng.size();
        double x = 0.f, y = 0.f, weight = 0.f, xSum = 0.f, ySum = 0.f;

        for (int i = 0; i < vertexcount; i++) {
            weight = 1.f;

            xSum += weight;
            x += weight * mLatLng.get(i).latitude;

            ySum += weight;
            y += weight * mLatLng.get(i).longitude;

        }
        double xPoint = x / xSum;
        double yPoint = y / ySum;

        return new LatLng(xPoint, yPoint);
    }


    /**
     * Maps a power in dBm to an index from 0 to 6 into AshadeColor, with a higher index for a
     * stronger signal, using the table picked by mPowerThreshold. Comparisons are strict: in table
     * 1, exactly -70 falls to index 2, -69.9 to index 3, and anything at or below -90 stays 0.
     */
    private int setRColor(float Tweight) {

        int Acolor = 0;

        switch (mPowerThreshold) {
            case 1:
                if (Tweight > -40)
                    Acolor = 6;
                else if (Tweight > -50)
                    Acolor = 5;
                else if (Tweight > -60)
                    Acolor = 4;
                else if (Tweight > -70)
                    Acolor = 3;
                else if (Tweight > -80)
                    Acolor = 2;
                else if (Tweight > -90)
                    Acolor = 1;
                break;

            // Table 2 uses narrower 5 dB bands between -70 and -50.
            case 2:
                if (Tweight > -40)
                    Acolor = 6;
                else if (Tweight > -50)
                    Acolor = 5;
                else if (Tweight > -55)
                    Acolor = 4;
                else if (Tweight > -60)
                    Acolor = 3;
                else if (Tweight > -65)
                    Acolor = 2;
                else if (Tweight > -70)
                    Acolor = 1;
                break;

            // Table 3 moves the bands up, with the top index above -30.
            case 3:
                if (Tweight > -30)
                    Acolor = 6;
                else if (Tweight > -40)
                    Acolor = 5;
                else if (Tweight > -45)
                    Acolor = 4;
                else if (Tweight > -50)
                    Acolor = 3;
                else if (Tweight > -55)
                    Acolor = 2;
                else if (Tweight > -60)
                    Acolor = 1;
                break;


            default:
                break;
        }

        return Acolor;
    }

    /**
     * Shows the first trace's readings in the info panel, so mTraceArray must not be empty. The
     * grouping pattern prints 2400000000 as 2,400,000,000.
     */
    private void refreshText() {

        tv_rssi.setText(String.valueOf(mTraceArray.get(0).getmMaxTraceData()) + " dBm");

        DecimalFormat formatter = new DecimalFormat("###,###,###,###");

        tv_freq.setText("- FREQ : " + formatter.format(mTraceArray.get(0).getFrequency()) + " Hz");
        tv_center.setText("- CENTER : " + formatter.format(mTraceArray.get(0).getCenterFreq()) + " Hz");
        tv_span.setText("- SPAN : " + formatter.format(mTraceArray.get(0).getSpan()) + " Hz");
        tv_lat.setText(String.valueOf("- LAT : " + mTraceArray.get(0).getLatitude()));
        tv_lon.setText(String.valueOf("- LON : " + mTraceArray.get(0).getLongitude()));
    }

    // File List 얻기
    public String[] getFileList(String str) {
        // Returns the sorted names in the directory, or null when the path is not a directory; on
        // success the path is kept in mPath for getAbsolutePath. Names sort by String order, so
        // test10.xml comes before test2.xml.
        File fileRoot = new File(str);

        Log.d("FILELIST_DBG", "getFileList str path = " + str);

        if (fileRoot.isDirectory() == false) {
            Log.d("FILELIST_DBG", "fileRoot.isDirectory() == false");
            return null;
        }

        mPath = str;

        String[] fileList;
        fileList = fileRoot.list();
        Arrays.sort(fileList);

        return fileList;
    }

    // ".."이면 상위 폴더, 아니면 하위 폴더/파일의 절대경로 값을 리턴
    public String getAbsolutePath(String file) {
        // Resolves an entry against mPath: with mPath /data/logs, .. gives /data and a.xml gives
        // /data/logs/a.xml.
        String absPath;

        if ("..".equals(file)) {
            // 상위 폴더로 이동을 눌렀을 경우
            int end = mPath.lastIndexOf("/");
            absPath = mPath.substring(0, end);
        } else
            absPath = mPath + "/" + file;

        return absPath;
    }

    /**
     * Forwards a drawer row tap to selectItem with the row position.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * The position indexes fileList directly, which holds because the same array backs the drawer
     * adapter. The file name becomes the title and is drawn before the drawer closes.
     */
    private void selectItem(int position) {
        mDrawerList.setItemChecked(position, true);
        setTitle(fileList[position]);
        refreshHistory(fileList[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Stores the title in mTitle as well, so the drawer toggle can restore it when the drawer
     * closes.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    /**
     * Reapplies the map UI settings on return; this is skipped until onMapReady has supplied the
     * map.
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
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is assigned only here, asynchronously after getMapAsync. refreshHistory relies on
        // this having run first; onResume skips the map settings until it has.
        mMap = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Turns on 3D buildings; mMap must already be set.
     */
    private void setUpMap() {
        mMap.setBuildingsEnabled(true);
    }

    /**
     * Reloads BSPoint from the private preferences file BSPoint, where Status_size holds the count
     * and Status_0 up to Status_(size-1) hold the entries. Returns false, with BSPoint left empty,
     * when the count is zero or absent; a missing entry is added as null.
     */
    public boolean loadBSArray() {

        BSPoint.clear();

        SharedPreferences prefs = getSharedPreferences("BSPoint", MODE_PRIVATE);
        int size = prefs.getInt("Status_size", 0);

        if (size == 0)
            return false;

        Log.d(TAG, "BaseStation loadBSArray size = " + size);

        for (int i = 0; i < size; i++) {
            String json = prefs.getString("Status_" + i, null);
            BSPoint.add(json);
        }
        return true;
    }

    /**
     * Parses each stored entry as comma-separated fields with optional spaces, the first two being
     * latitude and longitude; 37.65 , 126.69 splits into 37.65 and 126.69.
     */
    private void showBaseStation() {
        if (loadBSArray()) {

            for (int i = 0; i < BSPoint.size(); i++) {
                String[] separate = BSPoint.get(i).split("\\s*,\\s*");

                LatLng bpoint = new LatLng(Double.valueOf(separate[0]), Double.valueOf(separate[1]));
            }
        }
    }


}
