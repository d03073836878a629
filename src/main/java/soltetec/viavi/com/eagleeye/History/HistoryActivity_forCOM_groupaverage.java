/*
 * Replays a saved measurement file on a Google map and estimates where the signal source lies. A
 * side drawer lists the files in the save folder. Picking one runs refreshHistory, which loads
 * tuning constants for three known file names, parses the file into Trace samples, draws each
 * sample as a circle coloured by RSSI band and stores the samples as weighted vertices. drawGrid
 * relies on the yellow box that drawPolygon stores. It splits the sample extent into a GRID_COUNT
 * square grid, gives each cell an averaged or path-loss-estimated power, and hands the cells
 * centred in that box to CalculateCoM_FINAL, which places a weighted-centroid marker. The other
 * CalculateCoM and CalculateGoM methods compute alternative centroids from the raw or falling-edge
 * sample lists, and all drawing goes through mMap, which is set only in onMapReady.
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
 * Keeps all per-file state in fields, so each file shown overwrites the previous file's constants
 * and grid arrays.
 */
public class HistoryActivity_forCOM_groupaverage extends FragmentActivity implements OnMapReadyCallback {

    private String TAG = "EAGLEEYE_HistoryActivity";

    private GoogleMap mMap;

    private String mRoot = "";
    private String mPath = "";
    /**
     * Cells per side of the square grid that drawGrid builds; refreshHistory sets it per file
     * before sizing the grid arrays.
     */
    private int GRID_COUNT = 15;
    /**
     * RSSI cutoff in dBm. Only samples at or above it fill lat_array2/lng_array2 and take part in
     * the falling-edge scan that feeds mLatLng2.
     */
    private int sendPolygonThreshold = -70;
    /**
     * Picks which of setRColor's three dBm band tables is used; only 1, 2 and 3 select a table,
     * and any other value gives index 0.
     */
    private int mPowerThreshold = 1;
    /**
     * pathloss_per_meter is the dB drop per metre that drawGrid subtracts from Max_Power for cells
     * holding no sample.
     */
    private  double avg_weight=0.0, pathloss_per_meter=0.0;
    private  double Min_Power=0.0, Max_Power=0.0, Distance_Power=0.0;

    /**
     * Amount CalculateCoM_FINAL adds to any cell weight above beta_weight_threshold; set per file
     * in refreshHistory.
     */
    private  double beta_weight=1.0;

    /**
     * Compared against power + 120, so a value of 57 gives the bonus to cells stronger than -63
     * dBm.
     */
    private  double beta_weight_threshold=1.0;

    /**
     * Known transmitter position for the test files; CalculateCoM_FINAL and CalculateCoM2 log
     * their result's distance from it through loc_source.
     */
    private LatLng source_point;
    /**
     * Geographic bounds of each grid cell, indexed by row counted south from the top and column
     * counted east from the left; rebuilt by drawGrid.
     */
    private LatLngBounds[][] mLatlngBount_GRID;
    /**
     * Centre of each cell, the mean of its four corners.
     */
    private LatLng[][] mLatlng_GRID_center_location;
    /**
     * Box saved by drawPolygon for any index other than 1. drawGrid reads it, so drawPolygon must
     * run first, and only cell centres inside it reach CalculateCoM_FINAL.
     */
    private LatLngBounds mLatlngBount_Yellow;
    /**
     * Reference point from which drawGrid measures distance when estimating the power of empty
     * cells.
     */
    private LatLng LatLng_max_location;
    private double  lat_max= 0.0;
    private double  lng_max= 0.0;
    private double  lat_min= 0.0;
    private double  lng_min= 0.0;

    private double  lat_max2= 0.0;
    private double  lng_max2= 0.0;
    private double  lat_min2= 0.0;
    private double  lng_min2= 0.0;

    private TextView tv_rssi, tv_freq, tv_lat, tv_lon, tv_center, tv_span;
    /**
     * Samples parsed from the chosen file, in file order.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();


    private Marker mpreMarker = null;

    ArrayList<String> BSPoint = new ArrayList<String>();
    /**
     * Seven semi-transparent ARGB fills indexed by setRColor, from the weakest band (0) to the
     * strongest (6); they are filled at the end of onCreate.
     */
    private int[] AshadeColor = new int[7];



    /**
     * Every sample of the file as a vertex whose weight is its RSSI. drawGrid averages these per
     * cell, and CalculateCoM and CalculateGoM read them.
     */
    private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
    /**
     * Holds only the first above-threshold sample of each falling run; CalculateCoM2 reads it.
     */
    private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();


    private ArrayList<vertex> mLatLng3_vertex = new ArrayList<vertex>();

    /**
     * Map handles of the grid-cell polygons added by drawGrid.
     */
    private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();
    /**
     * Scratch list reused for each cell's four corners and cleared before each use.
     */
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    /**
     * Cell centres inside the yellow box, each with its averaged or estimated power; this list is
     * the input to CalculateCoM_FINAL.
     */
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();


    /**
     * Reusable Location objects for distance maths; the provider string is only a label. loc_p1
     * and loc_p2 are overwritten by every distanceTo call and by drawPolygon.
     */
    Location loc_source = new Location("dummyprovider");
    Location loc_point = new Location("dummyprovider");
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");


    private int testcaseNo = 1;


    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    String[] fileList;

    private String[] mPlanetTitles = null;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;


    /**
     * Starts the asynchronous map load first, then lists the save folder in the drawer. A missing
     * folder gives an empty array instead of null, so the adapter can still be built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "#onCreate");
        setContentView(R.layout.history_main);

        setUpMapIfNeeded();

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        Log.d(TAG, "mRoot = " + mRoot);

        this.fileList = getFileList(mRoot);
        if (this.fileList == null) {
            this.fileList = new String[0];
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
                R.layout.drawer_list_item, this.fileList));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Swaps the action bar title between the selected file name and the activity title as the
        // drawer closes and opens.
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

        // Runs before AshadeColor is filled, which works because only refreshHistory reads the
        // colours.
        showBaseStation();

        AshadeColor[0] =0x8866FFB2;
        AshadeColor[1] =0x8866FF66;
        AshadeColor[2] =0x88B2FF66;
        AshadeColor[3] =0x88FFFF66;
        AshadeColor[4] =0x88FFB266;
        AshadeColor[5] =0x88FF6666;
        AshadeColor[6] =0x88990000;


    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        Log.d(TAG, "#onDestroy");
    }

    @Override
    protected void onPause(){
        super.onPause();

        Log.d(TAG, "#onPause");
    }

    /**
     * Loads the named file and redraws the map. Known names set their constants first; because the
     * switch has no default, any other name keeps whatever the previous file or the field defaults
     * left.
     */
    public void refreshHistory(String filename){



        switch (filename)
        {

            // Each case fixes the transmitter position, the cutoff, the grid size and the
            // path-loss model for one recorded test. Max_Power and pathloss_per_meter feed
            // drawGrid's estimate, and the beta values feed CalculateCoM_FINAL.
            case "test1.xml":


                source_point = new LatLng(37.652677, 126.698103);
                sendPolygonThreshold = -70;
                GRID_COUNT = 20;

                LatLng_max_location = new LatLng(37.65263818750, 126.69804038250001);
                Min_Power = -80.729067371814270;
                Max_Power = -48.96000035603841400;
                pathloss_per_meter = 0.13788;
                Distance_Power = 230.4099;

                beta_weight = 100.0;
                beta_weight_threshold = 57.0;

                break;


            case "test2.xml":


                source_point = new LatLng(37.651959, 126.697218);
                sendPolygonThreshold = -85;
                GRID_COUNT = 20;

                LatLng_max_location = new LatLng(37.65220218750, 126.69741708750);
                Min_Power = -97.62333424886067;
                Max_Power = -55.19999933242798;
                pathloss_per_meter = 0.10552842;
                Distance_Power = 402.0086;

                beta_weight = 2000.0;
                beta_weight_threshold = 59.0;

                break;

            case "test3.xml":
                source_point = new LatLng(37.652796, 126.694746);
                sendPolygonThreshold = -85;
                GRID_COUNT = 20;

                LatLng_max_location = new LatLng(37.65279393499999, 126.69495229500001);
                Min_Power = -99.88666788736980000;
                Max_Power = -63.72166633605957000;
                pathloss_per_meter = 0.061988;
                Distance_Power = 583.4128;

                beta_weight = 1000.0;
                beta_weight_threshold = 51.0;

                break;
        }



        // loc_source keeps its earlier value when no case has ever set source_point.
        if (source_point != null) {
            loc_source.setLatitude(source_point.latitude);
            loc_source.setLongitude(source_point.longitude);
        }


        // Allocated after the switch so the arrays match this file's GRID_COUNT; for example, 20
        // gives 400 cells.
        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];



        // Removes every overlay left by the previous file. mMap must already exist, which is true
        // only after onMapReady.
        mMap.clear();
        Log.d(TAG, "refreshHistory > pathNfilename = " +  mRoot + "/" + filename);
        HistoryParser hPa = new HistoryParser();
        mTraceArray = hPa.parsing(mRoot + "/" + filename);
        Log.d(TAG, "refreshHistory > mTraceArray.size() = " +  mTraceArray.size());



        // An empty parse leaves the map cleared and draws nothing.
        if(mTraceArray.size() != 0)
        {
            refreshText();

            // Builds each trace's LatLng once, because the camera and the later loops read
            // getLatLng.
            for (int i = 0; i < mTraceArray.size(); i++) {
                double lat = mTraceArray.get(i).getLatitude();
                double lon = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(lat, lon));
            }

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));
            double radiusInMeters = 5.0;

            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(3).color(Color.BLUE).geodesic(true);


            double[] lat_array = new double[mTraceArray.size()];
            double[] lng_array = new double[mTraceArray.size()];


            int arraycount = mTraceArray.size();
            int arraycount2 = 0;

            // This first pass only counts above-threshold samples so that lat_array2/lng_array2
            // get the exact size. The fill loop below must use the same test, or index j would run
            // past the end.
            for (int i = 0; i < arraycount; i++) {

                float rssi = mTraceArray.get(i).getmMaxTraceData();

                if(rssi >= sendPolygonThreshold)
                {
                    arraycount2++;
                }

            }

            double[] lat_array2 = new double[arraycount2];
            double[] lng_array2 = new double[arraycount2];


            // State for the falling-edge scan: prev_power is the last above-threshold RSSI, and
            // isDown marks that a drop in the current run was already recorded.
            boolean isDown = false;
            boolean isFirst = true;
            float prev_power = 0.0f;
            int j=0;
            vertex vt = new vertex();

            for (int i = 0; i < arraycount; i++) {
                float freq = mTraceArray.get(i).getFrequency();
                float rssi = mTraceArray.get(i).getmMaxTraceData();
                double lat = mTraceArray.get(i).getLatitude();
                double lon = mTraceArray.get(i).getLongitude();

                DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                String freq_str = formatter.format(freq);


                String title = "Frequency = " + freq_str + "   /   \n" + "RSSI = " + rssi;
                MarkerOptions mMarkerOp = new MarkerOptions().position(mTraceArray.get(i).getLatLng())
                        .title("[" + lat + ",  " + lon + "] ")
                        .snippet(title);


                // Fill and stroke share the band colour chosen by setRColor; for example, -65 dBm
                // with scheme 1 gives index 3.
                CircleOptions circleOptions = new CircleOptions().center(mTraceArray.get(i).getLatLng())
                        .radius(radiusInMeters).fillColor(AshadeColor[setRColor(rssi)])
                        .strokeColor(AshadeColor[setRColor(rssi)]).strokeWidth(1);
                polylineOptions.add(mTraceArray.get(i).getLatLng());


                lat_array[i] = mTraceArray.get(i).getLatLng().latitude;
                lng_array[i] = mTraceArray.get(i).getLatLng().longitude;

                // Below-threshold samples are skipped entirely, so they neither update prev_power
                // nor break a falling run.
                if(rssi >= sendPolygonThreshold)
                {
                    lat_array2[j] = mTraceArray.get(i).getLatLng().latitude;
                    lng_array2[j] = mTraceArray.get(i).getLatLng().longitude;

                    // Record the first sample of each falling edge of the signal
                    if(isFirst) { isFirst = false;}
                    else
                    {
                        // An equal power keeps the current state. For -60, -58, -62, -65, -61,
                        // -63, the rises reset isDown, so -62 and -63 are recorded and -65 is not.
                        if(rssi < prev_power && isDown == false)
                        {
                            isDown = true;
                            vt = new vertex();
                            vt.setLatitude(lat);
                            vt.setLongitude(lon);
                            vt.setWeight(rssi);


                            mLatLng2.add(vt);
                        }else if(rssi > prev_power)
                        {
                            isDown = false;
                        }
                    }

                    prev_power = rssi;
                    j++;
                }



                // Every sample, whether above the cutoff or not, is also stored in mLatLng with
                // its RSSI as weight.
                vt = new vertex();
                vt.setLatitude(lat);
                vt.setLongitude(lon);
                vt.setWeight(rssi);


                mLatLng.add(vt);

                mMap.addCircle(circleOptions);
            }

            // Outline whose corners go NW, SW, SE, NE, taken from the
            // lat_max2/lat_min2/lng_min2/lng_max2 fields.
            mMap.addPolygon(new PolygonOptions()
                    .add(new LatLng(lat_max2, lng_min2), new LatLng(lat_min2, lng_min2), new LatLng(lat_min2, lng_max2), new LatLng(lat_max2, lng_max2))
                    .strokeWidth(5)
                    .strokeColor(Color.YELLOW));


            if (source_point != null) {
                MarkerOptions mMarkerOp = new MarkerOptions().position(source_point).icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon_small));
            }


        }

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {


            }
        });


    }


    /**
     * Returns a rectangle around the sample extent. Both arrays are sorted in place, so afterwards
     * lat[i] and lng[i] no longer belong to the same sample; only the extremes are used. acount is
     * read as the filled length, and since lat[acount-1] is taken as the maximum, acount must be
     * at least 1.
     */
    public PolygonOptions drawPolygon(double[] lat, double[] lng, int acount, int index)
    {


        Arrays.sort(lat);
        Arrays.sort(lng);


        double lat_max =  lat[acount-1];
        double lat_min =  lat[0];
        double lng_max =  lng[acount-1];
        double lng_min =  lng[0];

        // loc_p1 is the NW corner, while loc_p2 moves from SW to NE, so the same origin yields
        // both edge lengths.
        loc_p1.setLatitude(lat_max);
        loc_p1.setLongitude(lng_min);
        loc_p2.setLatitude(lat_min);
        loc_p2.setLongitude(lng_min);

        // hight is the west edge in meters and width is the north edge in meters. Both are only
        // logged.
        double hight = loc_p1.distanceTo(loc_p2);

        loc_p2.setLatitude(lat_max);
        loc_p2.setLongitude(lng_max);

        double width = loc_p1.distanceTo(loc_p2);

        Log.d(TAG, "### drawGrid >> weight = " + width + " , hight = " + hight);



        final PolygonOptions polygonOptions = new PolygonOptions()
                .add(new LatLng(lat_max, lng_min),
                                                    new LatLng(lat_min, lng_min),
                                                    new LatLng(lat_min, lng_max),
                                                    new LatLng(lat_max, lng_max))
                .strokeWidth(5);

        // Index 1 draws a red box only; any other index draws a yellow box and saves it for
        // drawGrid.
        if(index == 1)
        {
            polygonOptions.strokeColor(Color.RED);
        }else{
            polygonOptions.strokeColor(Color.YELLOW);

            mLatlngBount_Yellow = new LatLngBounds(new LatLng(lat_min, lng_min), new LatLng(lat_max, lng_max));
        }


        return polygonOptions;

    }

    /**
     * Splits the sample extent into GRID_COUNT by GRID_COUNT cells and draws each one with a red
     * centre dot. Each cell gets a power value, and cells centred in the yellow box are passed to
     * CalculateCoM_FINAL. The caller's arrays are sorted in place, and mLatlngBount_Yellow plus
     * the grid arrays from refreshHistory must already be set.
     */
    public void drawGrid(double[] lat, double[] lng, int acount)
    {
        Arrays.sort(lat);
        Arrays.sort(lng);


        double lat_max =  lat[acount-1];
        double lat_min =  lat[0];
        double lng_max =  lng[acount-1];
        double lng_min =  lng[0];

        // Cell size in degrees; for example, a 0.002-degree latitude span with 20 cells gives rows
        // 0.0001 degrees tall.
        double hight = (lat_max - lat_min) / GRID_COUNT;
        double weight = (lng_max - lng_min) / GRID_COUNT;


        PolygonOptions polyOpt;
        double max = -100;
        double min = 0.0;
        vertex vt;
        vertex vtMAX = new vertex();
        vertex vtMIN = new vertex();

        for(int h = 0; h < GRID_COUNT; h++)
        {
            for( int w = 0; w < GRID_COUNT; w++)
            {
                polyOpt = new PolygonOptions();

                // Row h runs south from lat_max and column w runs east from lng_min; the corners
                // go NW, SW, SE, NE.
                polyOpt.add(
                        new LatLng(lat_max - (h* hight), (w* weight) + lng_min),
                        new LatLng(lat_max - ((h+1)* hight), (w* weight) + lng_min),
                        new LatLng(lat_max - ((h+1)* hight), ((w+1)* weight) + lng_min),
                        new LatLng(lat_max - (h* hight), ((w+1)* weight) + lng_min)
                        ).strokeWidth(1).strokeColor(Color.RED);

                // The bounds take the SW corner first and then the NE corner, as LatLngBounds
                // expects.
                mLatlngBount_GRID[h][w]= new LatLngBounds(new LatLng(lat_max - ((h+1)* hight), (w* weight) + lng_min), new LatLng(lat_max - (h* hight), ((w+1)* weight) + lng_min));



                mLatlng_GRID_arraylist.clear();

                mLatlng_GRID_arraylist.add( new LatLng( (lat_max - (h* hight)), (w* weight) + lng_min  ));
                mLatlng_GRID_arraylist.add( new LatLng(lat_max - ((h+1)* hight), (w* weight) + lng_min ));
                mLatlng_GRID_arraylist.add( new LatLng(lat_max - ((h+1)* hight), ((w+1)* weight) + lng_min ));
                mLatlng_GRID_arraylist.add( new LatLng(lat_max - (h* hight), ((w+1)* weight) + lng_min  ));


                // The mean of the four corners is the cell centre.
                mLatlng_GRID_center_location[h][w] = CalculateGoMForGrid(mLatlng_GRID_arraylist);
                CircleOptions circle_bs = new CircleOptions().center(mLatlng_GRID_center_location[h][w])
                        .radius(0.5).fillColor(Color.RED).strokeWidth(0).strokeColor(Color.RED);
                mMap.addCircle(circle_bs);


                double sum = 0.0;
                int avgcnt = 0;
                boolean isContain = false;
                // Scans every sample for every cell, so the cost grows with cells times samples.
                for(int i = 0; i < mLatLng.size(); i++ )
                {
                    if(mLatlngBount_GRID[h][w].contains(new LatLng(mLatLng.get(i).getLatitude(), mLatLng.get(i).getLongitude()) ))
                    {
                        isContain = true;
                        int testColor = 0x4066FF66;
                        // Cells that hold any sample get a light fill; empty cells are only
                        // outlined.
                        polyOpt.fillColor(testColor);


                        avgcnt++;
                        sum += mLatLng.get(i).getWeight();
                    }
                }

                // Cells without samples get a path-loss estimate from the strongest location
                double avgData;
                if(isContain == true) { avgData = sum / avgcnt;  }
                else{

                    // For test1, a centre 100 m from LatLng_max_location gives -48.96 - 0.13788 *
                    // 100 = -62.75 dBm.
                    float distance = distanceTo(LatLng_max_location, new LatLng(mLatlng_GRID_center_location[h][w].latitude,
                                                                                mLatlng_GRID_center_location[h][w].longitude));
                    avgData = Max_Power - (pathloss_per_meter * distance);
                }


                vt = new vertex();
                vt.setLatitude(mLatlng_GRID_center_location[h][w].latitude);
                vt.setLongitude(mLatlng_GRID_center_location[h][w].longitude);
                vt.setWeight(avgData);


                // Zero values are skipped. max and min are used only in the logs below, and min
                // takes any value below the running max.
                if(avgData != 0)
                {
                    if(avgData > max) {max = avgData; vtMAX = vt; }
                    if(avgData < max) {min = avgData; vtMIN = vt;}
                }


                // Only cells whose centre lies inside the yellow box join the centroid input.
                if(mLatlngBount_Yellow.contains(new LatLng(mLatlng_GRID_center_location[h][w].latitude, mLatlng_GRID_center_location[h][w].longitude)))
                {
                    mLatLng_center_vertex.add(vt);

                }


                Log.d(TAG, "### Centered Vertex LatLng =  [" + vt.getLatitude() + ", " + vt.getLongitude() + "  / Weight = " + vt.getWeight());



                Polygon block = mMap.addPolygon(polyOpt);
                mGridBlock.add(block);

            }
        }


        Log.d(TAG, "################## ");
        Log.d(TAG, ">> MIN = " +  min);
        Log.d(TAG, ">> MAX = " +  max);

        Log.d(TAG, ">> MAX Location = " +  vtMAX.getLatitude()  + ", " + vtMAX.longitude);
        Log.d(TAG, ">> Distance = " +   distanceTo(new LatLng(vtMAX.getLatitude(), vtMAX.longitude), new LatLng(vtMIN.getLatitude(), vtMIN.longitude)));

        CalculateCoM_FINAL(mLatLng_center_vertex);


    }





    /**
     * Returns the Location.distanceTo distance in metres between the two points. It reuses loc_p1
     * and loc_p2, so callers must not rely on those fields keeping earlier values.
     */
    private float distanceTo(LatLng p1, LatLng p2)
    {
        loc_p1.setLatitude(p1.latitude);
        loc_p1.setLongitude(p1.longitude);
        loc_p2.setLatitude(p2.latitude);
        loc_p2.setLongitude(p2.longitude);


        float distance = loc_p1.distanceTo(loc_p2);

        return distance;
    }



    /**
     * Weighted mean of the cell centres. Each weight is power + 120, so -70 dBm counts 50, and a
     * weight of 100 or more (power at or above -20 dBm) drops to 10. An empty list divides zero by
     * zero and gives NaN coordinates.
     */
    private void CalculateCoM_FINAL(ArrayList<vertex> ar)
    {
        int vertexcount = ar.size();
        Log.d(TAG, "vertexcount = " + vertexcount);



        double xTemp1 = 0.0;
        double xTemp2 = 0.0;

        double yTemp1 = 0.0;
        double yTemp2 = 0.0;

        double weight =  0.0;
        for(int i = 0; i < vertexcount; i++)
        {
            weight = ar.get(i).getWeight() + 120;

            if(weight >= 100) { weight = 10; }


            // Boost the strong cells so they dominate the weighted centroid
            if(weight > beta_weight_threshold)
            {
                weight +=  beta_weight;
            }


            Log.d(TAG, "#[" +i+ "] Weight = " + weight);
            xTemp1 += weight;
            xTemp2 += (weight * ar.get(i).getLatitude() );

            yTemp1 += weight;
            yTemp2 += (weight * ar.get(i).getLongitude() );
        }

        // Divides the weighted coordinate sum by the weight sum; x holds latitude and y holds
        // longitude.
        double xPoint = xTemp2 / xTemp1;
        double yPoint = yTemp2 / yTemp1;

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(xPoint, yPoint));


        mMap.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79)));
        Log.d(TAG, "CalculateCoM_FINAL LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);


        // The distance to loc_source is only logged, for comparison with the known source
        // position.
        loc_point.setLatitude(xPoint);
        loc_point.setLongitude(yPoint);

        Log.d(TAG, "## Distance to Source point  = " + loc_source.distanceTo(loc_point) + " m");




    }



    /**
     * Weighted mean of all raw samples with weight (power + 140) * 11; for example, -60 dBm gives
     * 880. The result is drawn as a radius-4 circle, and the later strokeWidth/strokeColor calls
     * overwrite the earlier ones, so the stroke ends up 7 wide and cyan.
     */
    private void CalculateCoM()
    {
        int vertexcount = mLatLng.size();
        Log.d(TAG, "vertexcount = " + vertexcount);



        double xTemp1 = 0.0;
        double xTemp2 = 0.0;

        double yTemp1 = 0.0;
        double yTemp2 = 0.0;

        double weight =  0.0;
        for(int i = 0; i < vertexcount; i++)
        {
            weight = mLatLng.get(i).getWeight() + 140;
            weight += (weight * 10);

            xTemp1 += weight;
            xTemp2 += (weight * mLatLng.get(i).getLatitude() );

            yTemp1 += weight;
            yTemp2 += (weight * mLatLng.get(i).getLongitude() );
        }

        double xPoint = xTemp2 / xTemp1;
        double yPoint = yTemp2 / yTemp1;


        CircleOptions circle_bs = new CircleOptions().center( new LatLng(xPoint, yPoint))
                .radius(4).fillColor(Color.RED).strokeWidth(1).strokeColor(Color.RED).strokeWidth(7).strokeColor(Color.CYAN);
        mMap.addCircle(circle_bs);

        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);
    }

    /**
     * Weighted mean of the falling-edge samples in mLatLng2 with weight power + 120. It is marked
     * with the same pin as CalculateCoM_FINAL and logged against the source position.
     */
    private void CalculateCoM2()
    {
        int vertexcount = mLatLng2.size();
        Log.d(TAG, "vertexcount = " + vertexcount);



        double xTemp1 = 0.0;
        double xTemp2 = 0.0;

        double yTemp1 = 0.0;
        double yTemp2 = 0.0;

        double weight =  0.0;
        for(int i = 0; i < vertexcount; i++)
        {
            weight = mLatLng2.get(i).getWeight() + 120;


            xTemp1 += weight;
            xTemp2 += (weight * mLatLng2.get(i).getLatitude() );

            yTemp1 += weight;
            yTemp2 += (weight * mLatLng2.get(i).getLongitude() );
        }

        double xPoint = xTemp2 / xTemp1;
        double yPoint = yTemp2 / yTemp1;


        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(xPoint, yPoint));


        mMap.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79)));
        Log.d(TAG, "CalculateCoM_FINAL LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);



        loc_point.setLatitude(xPoint);
        loc_point.setLongitude(yPoint);

        Log.d(TAG, "## Distance to Source point  = " + loc_source.distanceTo(loc_point) + " m");


    }


    /**
     * Plain mean of all sample positions, with every weight equal to 1, drawn as a green-filled
     * circle.
     */
    private void CalculateGoM()
    {
        int vertexcount = mLatLng.size();
        Log.d(TAG, "vertexcount = " + vertexcount);



        double xTemp1 = 0.0;
        double xTemp2 = 0.0;

        double yTemp1 = 0.0;
        double yTemp2 = 0.0;

        double weight =  0.0;
        for(int i = 0; i < vertexcount; i++)
        {
            weight = 1;

            xTemp1 += weight;
            xTemp2 += (weight * mLatLng.get(i).getLatitude() );

            yTemp1 += weight;
            yTemp2 += (weight * mLatLng.get(i).getLongitude() );
        }

        double xPoint = xTemp2 / xTemp1;
        double yPoint = yTemp2 / yTemp1;


        CircleOptions circle_bs = new CircleOptions().center( new LatLng(xPoint, yPoint))
                .radius(4).fillColor(Color.GREEN).strokeWidth(1).strokeColor(Color.GREEN).strokeWidth(7).strokeColor(Color.CYAN);
        mMap.addCircle(circle_bs);

        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);
    }


    /**
     * Arithmetic mean of the given points, which for a cell's four corners is the rectangle's
     * centre. An empty list gives NaN.
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> al)
    {
        int vertexcount = al.size();

        double xTemp1 = 0.0;
        double xTemp2 = 0.0;

        double yTemp1 = 0.0;
        double yTemp2 = 0.0;

        double weight =  0.0;
        for(int i = 0; i < vertexcount; i++)
        {
            weight = 1;

            xTemp1 += weight;
            xTemp2 += (weight * al.get(i).latitude );

            yTemp1 += weight;
            yTemp2 += (weight * al.get(i).longitude );
        }

        double xPoint = xTemp2 / xTemp1;
        double yPoint = yTemp2 / yTemp1;




        return new LatLng(xPoint, yPoint);
    }


    /**
     * Maps a power in dBm to an AshadeColor index by walking down fixed band edges. Values above
     * the top edge give 6, and values at or below the lowest edge fall through to 0. With scheme
     * 1, -65 is above -70 and gives 3.
     */
    private int setRColor(float data) {
        int resColor = 0;

        switch (mPowerThreshold) {
            case 1:
                if (data > -40)
                    resColor = 6;
                else if (data > -50)
                    resColor = 5;
                else if (data > -60)
                    resColor = 4;
                else if (data > -70)
                    resColor = 3;
                else if (data > -80)
                    resColor = 2;
                else if (data > -90)
                    resColor = 1;
                else if (data > -100)
                    resColor = 0;
                break;
            case 2:
                if (data > -40)
                    resColor = 6;
                else if (data > -50)
                    resColor = 5;
                else if (data > -55)
                    resColor = 4;
                else if (data > -60)
                    resColor = 3;
                else if (data > -65)
                    resColor = 2;
                else if (data > -70)
                    resColor = 1;
                else if (data > -80)
                    resColor = 0;
                break;
            case 3:
                if (data > -30)
                    resColor = 6;
                else if (data > -40)
                    resColor = 5;
                else if (data > -45)
                    resColor = 4;
                else if (data > -50)
                    resColor = 3;
                else if (data > -55)
                    resColor = 2;
                else if (data > -60)
                    resColor = 1;
                else if (data > -70)
                    resColor = 0;
                break;
        }

        return resColor;
    }




    /**
     * Fills the header views from the first sample only, so mTraceArray must be non-empty when
     * this is called.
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


    /**
     * Returns the sorted names in strPath, or null when strPath is not a directory. On success it
     * also records strPath in mPath for getAbsolutePath.
     */
    public String[] getFileList(String strPath) {

        File fileRoot = new File(strPath);
        Log.d("HISTLOG", "getFileList str path = " + strPath);

        if (fileRoot.isDirectory() == false) {
            Log.d("HISTLOG", "fileRoot.isDirectory() == false");
            return null;
        }

        mPath = strPath;
        String[] fileList = fileRoot.list();
        Arrays.sort(fileList);

        return fileList;
    }

    /**
     * Builds a path relative to mPath. ".." drops the last segment, so /a/b gives /a; any other
     * name is appended, so x gives /a/b/x. The ".." case needs a slash in mPath.
     */
    public String getAbsolutePath(String strFolder) {
        String strPath = "";

        if ("..".equals(strFolder)) {
            int nPos = mPath.lastIndexOf("/");
            strPath = mPath.substring(0, nPos);
        } else {
            strPath = mPath + "/" + strFolder;
        }

        return strPath;
    }




    /**
     * Marks the row, shows the file name as the title, redraws the map, and only then closes the
     * drawer.
     */
    private void selectItem(int position) {

        mDrawerList.setItemChecked(position, true);
        setTitle(fileList[position]);

        refreshHistory(fileList[position]);

        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Keeps mTitle in step so that closing the drawer restores this title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }



    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            selectItem(position);
        }
    }







    /**
     * Reapplies the map UI controls only when the map already exists; on first launch, onMapReady
     * does this instead.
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
     * Syncs the toggle icon with the drawer state after a restore.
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

    /**
     * Stores the map that every drawing method uses; until this runs, mMap is null.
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
     * Requests the map asynchronously; onMapReady receives it.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment))
                    .getMapAsync(this);
        }
    }

    private void setUpMap() {
    }




    /**
     * Reloads BSPoint from the BSPoint preferences: Status_size gives the count and Status_0 to
     * Status_(n-1) hold the entries. It returns false and leaves the list empty when the count is
     * 0, and a missing entry is added as null.
     */
    public boolean loadBSArray() {
        BSPoint.clear();

        SharedPreferences prefs = getSharedPreferences("BSPoint", MODE_PRIVATE);
        int size = prefs.getInt("Status_size", 0);

        if (size == 0) return false;

        Log.d(TAG, "BaseStation loadBSArray size = " + size);

        for (int i = 0; i < size; i++) {
            BSPoint.add(prefs.getString("Status_" + i, null));
        }

        return true;
    }

    /**
     * Parses each saved entry as lat,lon, allowing spaces around the comma; a null or malformed
     * entry throws here.
     */
    private void showBaseStation() {


        if (loadBSArray()) {
            String[] latlon_Arr;
            for (int i = 0; i < BSPoint.size(); i++) {

                latlon_Arr = BSPoint.get(i).split("\\s*,\\s*");


                LatLng point = new LatLng(Double.valueOf(latlon_Arr[0]), Double.valueOf(latlon_Arr[1]));

            }
        }
    }

}
