/*
 * Replays a saved measurement file on a Google map and estimates where the measured signal comes
 * from. The user picks a file name in the drawer; selectItem hands it to refreshHistory, which
 * loads per-file tuning constants and parses the file into Trace readings through HistoryParser.
 * It then draws each reading as a colored dot, boxes all readings in red and the strong ones in
 * yellow, and calls drawGrid. drawGrid splits the red box into a square grid, gives each cell the
 * mean RSSI of its readings or a path-loss estimate, and CalculateCoM_FINAL marks the weighted
 * centroid of the cells centered inside the yellow box. The map arrives asynchronously through
 * onMapReady, and the grid arrays and reading lists are shared state rebuilt on each selection.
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

public class HistoryActivity_forCOM extends FragmentActivity implements OnMapReadyCallback {

    private String TAG = "EAGLEEYE_HistoryActivity";

    // Note that this may be null if the Google Play services APK is not available.
    private GoogleMap mMap;
    /**
     * Directory listing shown in the drawer; a clicked row position indexes straight into this
     * array, so the adapter and this array must keep the same order.
     */
    String[] fileList;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mPlanetTitles;

    /**
     * Directory whose files are listed and parsed; set from EagleeyeUtils.PATH_EAGLE_SAVE in
     * onCreate and prefixed to every selected file name.
     */
    private String mRoot = "";
    /**
     * Last directory accepted by getFileList; getAbsolutePath builds its paths from it.
     */
    private String mPath = "";

    private double lat_max;
    private double lat_min;
    private double lng_max;
    private double lng_min;

    private double lat_min2;  // 미드포인트 그리드 작업 동안 잠시 사용하기 위한 변수
    private double lat_max2;
    private double lng_min2;
    private double lng_max2;

    /**
     * Cells per side of the analysis grid, so drawGrid draws GRID_COUNT squared cells.
     * refreshHistory sets it to 20 for each named file before sizing the grid arrays, and the
     * default 15 applies only when an unlisted name is the first selection.
     */
    private int GRID_COUNT = 15;    // grid per screen

    /**
     * Bounds of the strong readings, set by drawPolygon for any type other than 1 and set to null
     * by refreshHistory when no reading reaches sendPolygonThreshold; drawGrid collects only cells
     * whose centers fall inside it.
     */
    private LatLngBounds mLatlngBount_Yellow;
    /**
     * Per-cell bounds and centers, indexed [row][column] with row 0 at the northern edge; both
     * arrays are reallocated at GRID_COUNT by GRID_COUNT on every refresh.
     */
    private LatLngBounds[][] mLatlngBount_GRID;
    private LatLng[][] mLatlng_GRID_center_location;

    /**
     * RSSI cutoff in dBm: readings at or above it go into mLatLng2 and the yellow box. With -85, a
     * reading of -80 counts and one of -90 does not.
     */
    private int sendPolygonThreshold = -70;  // 그리드 오버레이 전송제한 레벨 설정 (-끝에 수신이 끝까지 강한 구간에 대해서만 전송발생 알림)
    /**
     * Selects the band table in setRColor; only values 1 to 4 have tables, and any other value
     * maps every RSSI to color index 0.
     */
    private int mPowerThreshold = 4;

    /**
     * Known transmitter position for the selected file; refreshHistory copies it into loc_source
     * so the final centroid can be logged as a distance from it.
     */
    private LatLng source_point;
    private LatLng LatLng_max_location;     // Location of Max_Power(dBm)
    private LatLng LatLng_min_location;     // Location of Min_Power(dBm)

    /**
     * The switch gives per-file values, but refreshHistory resets these to -100 and 0 before
     * scanning, so they end as the strongest reading above -100 and the weakest below 0.
     */
    private double Min_Power = 0;       // RF Power가장 낮은곳
    private double Max_Power = 0;       // RF Power가장 높은곳
    private double Distance_Power = 0;  // Max_Power - Min_Power

    private double avg_weight= 0;
    /**
     * Recomputed in refreshHistory as Distance_Power divided by the metres between the strongest
     * and weakest readings, and used by drawGrid to estimate cells that hold no reading.
     */
    private double pathloss_per_meter = 0;  // 거리에 따른 Signal 감도 (ex. -15dBm/m)

    private TextView tv_freq;
    private TextView tv_lat;
    private TextView tv_lon;
    private TextView tv_span;
    private TextView tv_center;

    /**
     * Added in CalculateCoM_FINAL to any cell weight above beta_weight_threshold; with 1000 and
     * 59, a cell averaging -55 dBm weighs 65 + 1000 = 1065, while one at -80 dBm stays at 40.
     */
    private double beta_weight = 1;  // DIM에서 Weight주어서 부스팅 시키는 기본값
    private double beta_weight_threshold = 1; // 부스팅 범위

    /**
     * Readings of the selected file, replaced by the parser's list on every refresh; each entry
     * gets its LatLng in refreshHistory before any drawing calls getLatLng.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();;
    private Marker mpreMarker = null;

    /**
     * Base-station entries read from shared preferences by loadBSArray, each a comma-separated
     * latitude and longitude string.
     */
    ArrayList<String> BSPoint = new ArrayList<String>();

    /**
     * Fill colors indexed by setRColor, from 0 for the weakest band to 6 for the strongest; every
     * entry shares the alpha byte 0x88, so dots and cells stay semi-transparent over the map.
     */
    private int[] AshadeColor = new int[7];

    /**
     * Filled in refreshHistory and scanned in full for each grid cell, so drawGrid performs cells
     * times readings containment checks.
     */
    private ArrayList<vertex> mLatLng = new ArrayList<vertex>();  // 그리드에 해당하는 RF Value + Vertex-LatLng
    private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>(); // 그리드에 해당하는 RF Value + Vertex-LatLng (-70dBm 이상 강한 RSSI들에 대해 무게중심 계산에 포함 )
    private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();

    /**
     * Scratch list for the four corners of the cell being processed; drawGrid clears and refills
     * it per cell and CalculateGoMForGrid reads it at once, so nothing carries over between cells.
     */
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    /**
     * Cells whose centers lie inside the yellow box, weighted by their averaged or estimated RSSI;
     * this is the sole input to CalculateCoM_FINAL.
     */
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();

    // 거리계산을 위한 부가적 ( Location Calibration )
    Location loc_source  = new Location("dummyprovider");  // Give us location as a name.
    /**
     * Scratch objects for Location.distanceTo; loc_p1 and loc_p2 are overwritten by
     * refreshHistory, drawPolygon and distanceTo, so a value set in them lasts only until the next
     * of those calls.
     */
    Location loc_point  = new Location("dummyprovider");
    Location loc_p1  = new Location("dummyprovider");
    Location loc_p2  = new Location("dummyprovider");

    private int testcaseNo = 1;

    /**
     * Builds the layout, requests the map, lists the save directory in the drawer and fills the
     * color table; nothing is drawn until a file is picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");

        setContentView(R.layout.history_main);
        // Must follow setContentView, because the map fragment is looked up in the inflated
        // layout; the map itself arrives later in onMapReady.
        setUpMapIfNeeded();

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        Log.d(TAG, "mRoot = "+ mRoot);

        fileList = getFileList(mRoot);
        // getFileList returns null when the path is not a directory; the empty array keeps the
        // adapter and selectItem working with an empty drawer.
        if (fileList == null) {
            fileList = new String[0];
        }

        mTitle = mDrawerTitle = getTitle();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);


        mDrawerList.setAdapter(new ArrayAdapter(this, R.layout.drawer_list_item_ori, fileList));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // The toggle swaps the action bar title between the selected file name and the activity
        // title as the drawer closes and opens, and asks for the options menu to be rebuilt each
        // time.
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


        // Filled here, before any file can be selected, because refreshHistory and drawGrid index
        // this table for every dot and cell.
        AshadeColor[0] = 0x8866FFB2;
        AshadeColor[1] = 0x8866FF66;
        AshadeColor[2] = 0x88B2FF66;
        AshadeColor[3] = 0x88FFFF66;
        AshadeColor[4] = 0x88FFB266;
        AshadeColor[5] = 0x88FF6666;
        AshadeColor[6] = 0x88990000;


    } // onCreate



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

    // History 에서 선택된 파일의 값만 표시
    public void refreshHistory(String filelist) {


        // Loads per-file constants, then rebuilds the whole picture for one file. A name missing
        // from the switch keeps the values of the previous selection, including source_point.
        // Max_Power, Min_Power, Distance_Power and pathloss_per_meter are recomputed below
        // whenever the file has readings, so the switch values that shape the result are
        // source_point, sendPolygonThreshold, GRID_COUNT, beta_weight and beta_weight_threshold.
        switch(filelist) {
            case "test1.xml":
                source_point = new LatLng( 37.652677, 126.698103);
                sendPolygonThreshold = -75;
                GRID_COUNT = 20;
                LatLng_max_location = new LatLng(37.6526381875, 126.69804038250001);
                Min_Power = -80.72906737181427;
                Max_Power = -48.960000356038414;
                pathloss_per_meter = 0.13788;
                Distance_Power = 230.4099;
                beta_weight = 3000;
                beta_weight_threshold = 57;
                break;
            case "test2.xml":

                source_point = new LatLng( 37.651959, 126.697218);
                sendPolygonThreshold = -85;
                GRID_COUNT = 20;
                LatLng_max_location = new LatLng(37.6522021875, 126.697417087500);
                Min_Power = -97.62333424886067;
                Max_Power = -55.199999332427979;
                pathloss_per_meter = 0.10552842;
                Distance_Power = 402.0086;
                beta_weight = 1000.0;
                beta_weight_threshold = 59;
                break;
            case "test3.xml":
                source_point = new LatLng( 37.652796, 126.694746);
                sendPolygonThreshold = -85;
                GRID_COUNT = 20;
                LatLng_max_location = new LatLng(37.65279393499999, 126.69495229500001);
                Min_Power = -99.8866678873698;
                Max_Power = -63.72166633605957;
                pathloss_per_meter = 0.061988;
                Distance_Power = 583.4128;
                beta_weight = 1000.0;
                beta_weight_threshold = 51;
                break;
            case "imsi1.xml":
                source_point = new LatLng( 37.651959, 126.697218);
                sendPolygonThreshold = -85;
                GRID_COUNT = 20;
                LatLng_max_location = new LatLng(37.652606, 126.698093);
                Min_Power = -97.62333424886067;
                Max_Power = -55.199999332427979;
                pathloss_per_meter = 0.10552842;
                Distance_Power = 402.0086;
                beta_weight = 1000.0;
                beta_weight_threshold = 59;
                break;
            case "test7.xml":
                source_point = new LatLng( 37.651959, 126.697218);
                sendPolygonThreshold = -85;
                GRID_COUNT = 20;
                LatLng_max_location = new LatLng(37.652606, 126.698093);
                Min_Power = -97.62333424886067;
                Max_Power = -55.199999332427979;
                pathloss_per_meter = 0.10552842;
                Distance_Power = 402.0086;
                beta_weight = 1000.0;
                beta_weight_threshold = 59;
                break;

            case "test6.xml":
                source_point = new LatLng( 37.651959, 126.697218);
                sendPolygonThreshold = -85;
                GRID_COUNT = 20;
                LatLng_max_location = new LatLng(37.6522021875, 126.697417087500);
                Min_Power = -97.62333424886067;
                Max_Power = -55.199999332427979;
                pathloss_per_meter = 0.10552842;
                Distance_Power = 402.0086;
                beta_weight = 1000.0;
                beta_weight_threshold = 59;
                break;
            case "vtest01.xml":

                source_point = new LatLng( 37.652677, 126.698103);
                sendPolygonThreshold = -75;
                GRID_COUNT = 20;
                LatLng_max_location = new LatLng(37.6526381875, 126.69804038250001);
                Min_Power = -80.72906737181427;
                Max_Power = -48.960000356038414;
                pathloss_per_meter = 0.13788;
                Distance_Power = 230.4099;
                beta_weight = 3000;
                beta_weight_threshold = 57;
                break;
            // GASAN TEST Place
            case "gasanTest1.xml":
                source_point = new LatLng( 37.480033, 126.886894);
                sendPolygonThreshold = -85;
                GRID_COUNT = 20;
                LatLng_max_location = new LatLng(37.652606, 126.698093);
                Min_Power = -97.62333424886067;
                Max_Power = -55.199999332427979;
                pathloss_per_meter = 0.10552842;
                Distance_Power = 402.0086;
                beta_weight = 1000.0;
                beta_weight_threshold = 50;
                break;
            default:
                break;
        }

        if (source_point != null) {
            loc_source.setLatitude(source_point.latitude);
            loc_source.setLongitude(source_point.longitude);
        }

        // Allocated only after the switch has fixed GRID_COUNT, since drawGrid indexes both arrays
        // up to GRID_COUNT - 1.
        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
        // Clearing the map removes the dots, boxes, grid and markers of the previous file, and the
        // vertex lists are emptied so readings never mix across files.
        mMap.clear();
        mLatLng.clear();
        mLatLng2.clear();
        mLatLng_center_vertex.clear();

        String pathNfilename = mRoot + "/" + filelist;
        Log.d(TAG, "refreshHistory > pathNfilename = "+ pathNfilename);
        HistoryParser mHistoryParser = new HistoryParser();
        // The path is mRoot joined with the drawer entry name; the parser's result replaces
        // mTraceArray, and its size decides whether anything is drawn.
        mTraceArray =  mHistoryParser.parsing(pathNfilename);
        Log.d(TAG, "refreshHistory > mTraceArray.size() = "+ mTraceArray.size());

        // With these starting values only a reading above -100 dBm can become the strongest and
        // only one below 0 dBm the weakest.
        Max_Power = -100.0;
        Min_Power = 0;

        if(mTraceArray.size() != 0) {

            for(int i=0;i<mTraceArray.size(); i++ )
            {
                double lat = mTraceArray.get(i).getLatitude();
                double lon = mTraceArray.get(i).getLongitude();
                // Each Trace gets a LatLng built from its own coordinates; the drawing code below
                // reads positions only through getLatLng.
                mTraceArray.get(i).setLatLng(new LatLng(lat, lon));
            }

            // Centers the camera on the first reading at zoom 16; the animation runs on its own
            // while the drawing continues.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));

            PolylineOptions rectOptions = new PolylineOptions()
                    .width(3)
                    .color(Color.BLUE)
                    .geodesic(true);


            double[] trace_lat_array = new double[mTraceArray.size()];
            double[] trace_lng_array = new double[mTraceArray.size()];

            int tracesize = mTraceArray.size();
            int tracesize2 = 0;

            // First pass counts readings at or above the threshold so the strong-reading arrays
            // can be sized exactly; the second pass fills them through index2.
            for(int i = 0; i < tracesize; i++){        // Threshold Level 보다 높은 갯수 Count
                if(mTraceArray.get(i).getmMaxTraceData() >= sendPolygonThreshold){
                    tracesize2++;
                }
            }

            double[] trace_lat_array2 = new double[tracesize2];
            double[] trace_lng_array2 = new double[tracesize2];

            int index2 =0;

            for(int i = 0; i < tracesize; i++){

                float mFreq = mTraceArray.get(i).getFrequency();
                float mRSSI = mTraceArray.get(i).getmMaxTraceData();

                double lattiude = mTraceArray.get(i).getLatitude();
                double longitude = mTraceArray.get(i).getLongitude();
                String points_ll = "[" + lattiude + ",  " + longitude + "] ";
                String points_Pwr = "Frequency = " + new DecimalFormat("###,###,###,###").format(mFreq) +"   /   \n"+ "RSSI = " + mRSSI;

                MarkerOptions marker_options = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title(points_ll)
                        .snippet(points_Pwr)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79)); // Alpha Icon
                // Each reading becomes a 5 m circle whose fill and stroke come from its RSSI band;
                // with mPowerThreshold 4, -72 dBm gives index 3.
                CircleOptions circle_options = new CircleOptions()
                        .center(mTraceArray.get(i).getLatLng())
                        .radius(5)
                        .fillColor(AshadeColor[setRColor(mRSSI)])
                        .strokeColor(AshadeColor[setRColor(mRSSI)])
                        .strokeWidth(1);


                mMap.addCircle(circle_options);


                rectOptions.add(mTraceArray.get(i).getLatLng());

                trace_lat_array[i] = mTraceArray.get(i).getLatLng().latitude;
                trace_lng_array[i] = mTraceArray.get(i).getLatLng().longitude;

                // Same comparison as the counting pass, so index2 ends exactly at tracesize2 and
                // stays within the strong-reading arrays.
                if(mRSSI>= sendPolygonThreshold){
                    trace_lat_array2[index2] = mTraceArray.get(i).getLatLng().latitude;
                    trace_lng_array2[index2] = mTraceArray.get(i).getLatLng().longitude;

                    vertex mvertex2 = new vertex();
                    mvertex2.setLatitude(lattiude);
                    mvertex2.setLongitude(longitude);
                    mvertex2.setWeight(mRSSI);
                    mLatLng2.add(mvertex2); // 무게중심용 (sendPolygonThreshold 이상만)
                    index2++;
                }

                // 그리드 블락의 무게중심 구하기 위함
                vertex mvertex = new vertex();
                mvertex.setLatitude(lattiude);
                mvertex.setLongitude(longitude);
                mvertex.setWeight(mRSSI);
                mLatLng.add(mvertex);

                // Strict comparisons keep the first reading when several share the same extreme
                // value.
                if(Max_Power<mRSSI) {
                    Max_Power = mRSSI;
                    LatLng_max_location = mTraceArray.get(i).getLatLng();
                }
                if(Min_Power>mRSSI) {
                    Min_Power = mRSSI;
                    LatLng_min_location = mTraceArray.get(i).getLatLng();
                }

            } // for

            Log.d(TAG, "### Max_Power >>"+Max_Power);
            Log.d(TAG, "### Min_Power >>"+Min_Power);

            // Spread in dB between the strongest and weakest reading.
            Distance_Power =  Max_Power - Min_Power;


            loc_p1.setLatitude(LatLng_max_location.latitude);
            loc_p1.setLongitude(LatLng_max_location.longitude);

            loc_p2.setLatitude(LatLng_min_location.latitude);
            loc_p2.setLongitude(LatLng_min_location.longitude);

            float distance = loc_p1.distanceTo(loc_p2);
            // A -50 dBm maximum and a -90 dBm minimum 200 m apart give 40 / 200 = 0.2 dB per
            // metre, which drawGrid uses to estimate empty cells.
            pathloss_per_meter = Distance_Power/distance;


            // 그리드 작업 테스트
            PolygonOptions mPolyoption2 = new PolygonOptions()
                    .add(new LatLng(lat_max2, lng_min2), new LatLng(lat_min2, lng_min2), new LatLng(lat_min2, lng_max2), new LatLng(lat_max2, lng_max2))
                    .strokeWidth(5)
                    .strokeColor(Color.YELLOW);
            mMap.addPolygon(mPolyoption2);


            // Source 위치
            if (source_point != null) {
                LatLng sydney = source_point;
                MarkerOptions marker = new MarkerOptions().position(sydney).icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon_small));
                mMap.addMarker(marker);
            }

            // The red box around every reading; drawPolygon sorts trace_lat_array and
            // trace_lng_array in place, so drawGrid later receives them already sorted.
            mMap.addPolygon(drawPolygon(trace_lat_array, trace_lng_array,tracesize, 1));
            // This must run before drawGrid, because the type-2 call sets mLatlngBount_Yellow,
            // which drawGrid reads for every cell. It needs at least one reading at or above
            // sendPolygonThreshold. With none, tracesize2 is 0, the yellow box is skipped and no
            // cell feeds the final centroid.
            if (tracesize2 > 0) {
                mMap.addPolygon(drawPolygon(trace_lat_array2, trace_lng_array2,tracesize2, 2));
            } else {
                mLatlngBount_Yellow = null;
            }

            // The arrays still hold every reading, so the grid spans the same extent as the red
            // box.
            drawGrid(trace_lat_array,trace_lng_array,tracesize);
        }


        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {

            }
        });


    } // refreshHistory




    /**
     * Returns a rectangle spanning the smallest and largest latitude and longitude; count must
     * equal the array length and be at least 1, since after sorting the extremes are read at index
     * 0 and count - 1. Both arrays are sorted separately in place, which breaks the pairing of
     * latitude and longitude but leaves the extremes correct. Type 1 is stroked red; any other
     * type is yellow and also stores the bounds in mLatlngBount_Yellow. The caller adds the
     * returned options to the map.
     */
    public PolygonOptions  drawPolygon(double[] latitude, double[] longitude, int count, int type) {
        Arrays.sort(latitude);
        Arrays.sort(longitude);

        double lat_max = latitude[count-1];
        double lat_min = latitude[0];
        double lng_max = longitude[count-1];
        double lng_min = longitude[0];

        double width = 0;
        double hight = 0;

        // Height and width move the shared loc_p1 and loc_p2, and the results feed only the log
        // line below.
        loc_p1.setLatitude(lat_max);
        loc_p1.setLongitude(lng_min);
        loc_p2.setLatitude(lat_min);
        loc_p2.setLongitude(lng_min);
        hight = loc_p1.distanceTo(loc_p2);

        loc_p2.setLatitude(lat_max);
        loc_p2.setLongitude(lng_max);
        width = loc_p1.distanceTo(loc_p2);

        Log.d(TAG, "### drawGrid >> weight = " + width +" , hight = " + hight);

        PolygonOptions mPolyoption = new PolygonOptions()
                .add(new LatLng(lat_max, lng_min), new LatLng(lat_min, lng_min), new LatLng(lat_min, lng_max), new LatLng(lat_max, lng_max))
                .strokeWidth(5);

        // Type=1 빨간색 외각
        if(type == 1) {
            mPolyoption.strokeColor(Color.RED);
        }
        else {
            // LatLngBounds takes the south-west corner first and the north-east corner second,
            // which is why the minima come first.
            mPolyoption.strokeColor(Color.YELLOW);

            // 전체 윤곽 정보 (가로 or 세로)위해
            mLatlngBount_Yellow = new LatLngBounds(
                    new LatLng(lat_min, lng_min), new LatLng(lat_max, lng_max));

        }

        return mPolyoption;
    }


    /**
     * Splits the bounding box of the readings into GRID_COUNT by GRID_COUNT cells, gives each cell
     * an RSSI and color, and gathers the cells centered in the yellow box for CalculateCoM_FINAL.
     * It needs the grid arrays allocated at the current GRID_COUNT, mLatLng filled, and Max_Power,
     * LatLng_max_location and pathloss_per_meter set, as refreshHistory does beforehand; count
     * must be at least 1.
     */
    public void drawGrid(double[] latitude, double[] longitude, int count){
        long start_time = System.currentTimeMillis();
        Log.d(TAG, "### drawGrid START ");


        // Sorting again changes nothing when refreshHistory has already sorted these arrays; only
        // the first and last entries are used.
        Arrays.sort(latitude);
        Arrays.sort(longitude);

        double lat_max = latitude[count-1];
        double lat_min = latitude[0];
        double lng_max = longitude[count-1];
        double lng_min = longitude[0];


        // Cell size in degrees: a box from 37.650 to 37.652 latitude with GRID_COUNT 20 gives
        // div_lat = 0.002 / 20 = 0.0001.
        double div_lat = (lat_max-lat_min)/GRID_COUNT;  // MAX-MIN 위도경도 두개를 레이아웃 GRID_COUNT개로 나눔
        double div_lng = (lng_max-lng_min)/GRID_COUNT;



        vertex MaxVertex = new vertex();
        vertex MinVertex = new vertex();
        // MIN starts at 0 and MAX at -100, so only cell values below 0 can become the minimum and
        // only values above -100 the maximum; both extremes are only logged.
        double gridlevel_weight_MIN = 0;
        double gridlevel_weight_MAX = -100;

        // Draw GRID_COUNT * GRID_COUNT GRID and get individual grid weight
        for(int i=0; i < GRID_COUNT; i++){
            for(int j=0; j < GRID_COUNT; j++){

                PolygonOptions gridoption = new PolygonOptions();
                // Row i runs south from lat_max and column j runs east from lng_min; with div_lat
                // 0.0001, row 0 spans lat_max - 0.0001 to lat_max. Corners go north-west,
                // south-west, south-east, north-east.
                gridoption.add(new LatLng(lat_max - div_lat*i, div_lng*j+lng_min), new LatLng(lat_max - div_lat*(i+1), div_lng*j+lng_min)
                        , new LatLng(lat_max - div_lat*(i+1), div_lng*(j+1)+lng_min), new LatLng(lat_max - div_lat*i, div_lng*(j+1)+lng_min))
                        .strokeWidth(1)
                        .strokeColor(Color.RED);


                // South-west then north-east corner of the same cell, used for the containment
                // test below.
                mLatlngBount_GRID[i][j] = new LatLngBounds(
                        new LatLng(lat_max - div_lat*(i+1), div_lng*j+lng_min),
                        new LatLng(lat_max - div_lat*i, div_lng*(j+1)+lng_min));


                mLatlng_GRID_arraylist.clear();
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - div_lat*i, div_lng*j+lng_min));
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - div_lat*(i+1), div_lng*j+lng_min));
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - div_lat*(i+1), div_lng*(j+1)+lng_min));
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - div_lat*i, div_lng*(j+1)+lng_min));

                // The mean of the four corners is the cell center: corners at latitudes 37.652 and
                // 37.6519 give 37.65195.
                mLatlng_GRID_center_location[i][j] = CalculateGoMForGrid(mLatlng_GRID_arraylist);   // for Mid Point

                CircleOptions circle_options = new CircleOptions()
                        .center(mLatlng_GRID_center_location[i][j])
                        .radius(0.5)
                        .fillColor(Color.RED)
                        .strokeWidth(0)
                        .strokeColor(Color.RED);
                mMap.addCircle(circle_options);

                // Averages the RSSI of every reading inside the cell: readings of -60 and -70 give
                // -65.
                boolean exist_flag= false;
                double gridlevel_weight=0;
                int gridlevel_weight_count = 0;

                // GRID 당 영역내 포인트 Count 및에 따른 RSSI값 Weight Average
                for(int k=0; k < mLatLng.size(); k++){
                    if(mLatlngBount_GRID[i][j].contains(new LatLng(mLatLng.get(k).getLatitude(),mLatLng.get(k).getLongitude())))
                    {
                        // 그리드 영역안에 한개라도 해당하는 그리드에 한해 Min-Max 계산을 위해 Wegith Value 더해주기
                        gridlevel_weight += mLatLng.get(k).getWeight(); // 그리드에 속한 Vertex 전체 더해주기
                        exist_flag = true;
                        gridlevel_weight_count++; // 그리드 영역안에 있는 Vertex Count
                    }
                }
                if(exist_flag == true){
                    gridlevel_weight = gridlevel_weight/gridlevel_weight_count;
                }
                else {
                    // An empty cell gets an estimate from the strongest reading: Max_Power -50,
                    // 0.2 dB per metre and a center 100 m from LatLng_max_location give -50 - 0.2
                    // * 100 = -70.
                    gridlevel_weight =  Max_Power - (pathloss_per_meter * distanceTo(LatLng_max_location, new LatLng(mLatlng_GRID_center_location[i][j].latitude,mLatlng_GRID_center_location[i][j].longitude)));
                }

                // 최대-최소 값을 구하기 위함
                vertex mvertex = new vertex();
                mvertex.setLatitude(mLatlng_GRID_center_location[i][j].latitude);
                mvertex.setLongitude(mLatlng_GRID_center_location[i][j].longitude);
                mvertex.setWeight(gridlevel_weight);

                // A weight of exactly 0 is left out of the extreme search.
                if(gridlevel_weight != 0) {
                    // 그리드 레벨에서 가장 큰 값 찾기위함
                    if(gridlevel_weight > gridlevel_weight_MAX){
                        gridlevel_weight_MAX = gridlevel_weight;
                        MaxVertex = mvertex;
                    }
                    // 그리드 레벨에서 가장 작은 값 찾기위함
                    if(gridlevel_weight < gridlevel_weight_MIN){
                        gridlevel_weight_MIN = gridlevel_weight;
                        MinVertex = mvertex;
                    }
                }
                // yellow box contains center location // 무게중심
                if(mLatlngBount_Yellow != null && mLatlngBount_Yellow.contains(new LatLng(mLatlng_GRID_center_location[i][j].latitude, mLatlng_GRID_center_location[i][j].longitude))){
                    // A cell enters the centroid only when the yellow box exists and contains its
                    // center; with the box null, mLatLng_center_vertex stays empty.
                    mLatLng_center_vertex.add(mvertex);
                }


                Log.d(TAG, "### Centered Vertex LatLng =  ["+ mvertex.getLatitude()+", "+mvertex.getLongitude()+"  / Weight = "+ mvertex.getWeight());


                // 컬러적용 Polygon
                gridoption.fillColor(AshadeColor[setRColor((float)mvertex.getWeight())]);
                // The cell polygon is colored by its averaged or estimated RSSI band, added to the
                // map and kept in mGridBlock.
                Polygon pobj = mMap.addPolygon(gridoption);
                mGridBlock.add(pobj);


            }}

        Log.d(TAG, "################## ");
        Log.d(TAG, ">> MIN = "+gridlevel_weight_MIN);
        Log.d(TAG, ">> MAX = "+gridlevel_weight_MAX);
        Log.d(TAG, ">> MAX Location = "+MaxVertex.getLatitude()+", "+MaxVertex.longitude);

        Log.d(TAG, ">> Distance = "+distanceTo(
                new LatLng(MaxVertex.getLatitude(), MaxVertex.longitude),
                new LatLng(MinVertex.getLatitude(), MinVertex.longitude)
        ));


        // Runs after every cell is processed, because it needs the complete list of yellow-box
        // cells.
        CalculateCoM_FINAL(mLatLng_center_vertex);      // 하단 Grid Block 영역해당하는 WEight Este Value 대상 무게중심 용


        long end_time = System.currentTimeMillis();
        Log.d(TAG, "### STOP >> Time =  "+(end_time-start_time));

    }

    /**
     * Distance in metres between two points, computed through the shared loc_p1 and loc_p2, so it
     * overwrites whatever those held.
     */
    private float distanceTo(LatLng mLatLng1, LatLng mLatLng2){
        // 거리계산을 위한 부가적 ( Location Calibration )
        loc_p1.setLatitude(mLatLng1.latitude);
        loc_p1.setLongitude(mLatLng1.longitude);
        loc_p2.setLatitude(mLatLng2.latitude);
        loc_p2.setLongitude(mLatLng2.longitude);
        return loc_p1.distanceTo(loc_p2);
    }

    // For Only 하단 Grid Block 영역해당하는 WEight Este Value 대상 무게중심 용
    private void CalculateCoM_FINAL(ArrayList<vertex> MLatLng){

        // Weighted centroid of the yellow-box cells, marked on the map and logged as a distance
        // from loc_source. Each weight starts as RSSI + 120, so -80 dBm gives 40; a weight of 100
        // or more, meaning RSSI at or above -20, is cut to 10; a weight above
        // beta_weight_threshold then gets beta_weight added. Latitude and longitude are averaged
        // with these weights, and both weight totals hold the same sum.
        int vertexcount = MLatLng.size();
        Log.d(TAG, "vertexcount = "+vertexcount);

        double xPoint = 0;     // return value of lat
        double yPoint = 0;     // return value of long
        double weightTotalSum = 0;  // weight total sum
        double weightTotalLat = 0;  // weight total sum based on lat
        double weightTotalLng = 0;  // weight total sum based on lng

        double beta2 = 1.0;


        for(int i=0; i<vertexcount; i++){
            beta2 = (MLatLng.get(i).getWeight()+120);   // 웨이트가 0인경우가 생기므로 그부분에대해 늘리기
            if(beta2>=100){
                beta2 = 10;
            }

            // With threshold 59 and beta_weight 1000, a -55 dBm cell goes from 65 to 1065 while a
            // -65 dBm cell stays at 55, so strong cells dominate the centroid.
            if (beta2 > beta_weight_threshold) { // DIM에서 거리에 따른 신호감쇠 대비 약한강 기준
                beta2 = beta2 + beta_weight;
            }


            Log.d(TAG, "#["+i+"] Weight = "+beta2);
            // weightTotalSum holds only the current weight; the running sums live in
            // weightTotalLat and weightTotalLng.
            weightTotalSum = beta2;

            weightTotalLat = weightTotalLat + weightTotalSum;       // weight total sum based on lat
            xPoint = xPoint + (MLatLng.get(i).getLatitude()*weightTotalSum);

            weightTotalLng = weightTotalLng + weightTotalSum;       // weight total sum based on lng
            yPoint = yPoint + (weightTotalSum*MLatLng.get(i).getLongitude());

        }

        xPoint = xPoint/weightTotalLat;
        yPoint = yPoint/weightTotalLng;

        MarkerOptions marker_options2 = new MarkerOptions()
                .position(new LatLng(xPoint, yPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79)); // Alpha Icon

        mMap.addMarker(marker_options2);

        Log.d(TAG, "CalculateCoM_FINAL LatLng(xPoint, yPoint) = "+xPoint+" , "+yPoint);


        // loc_point holds the estimate so its distance to the source can be logged in metres.
        loc_point.setLatitude(xPoint);
        loc_point.setLongitude(yPoint);
        Log.d(TAG, "## Distance to Source point  = "+loc_source.distanceTo(loc_point)+ " m");

    }




    /**
     * Weighted centroid of all readings, drawn as a red-filled circle at the result.
     */
    private void CalculateCoM(){

        int vertexcount = mLatLng.size();
        Log.d(TAG, "vertexcount = "+vertexcount);


        double xPoint = 0;     // return value of lat
        double yPoint = 0;     // return value of long
        double weightTotalSum = 0;  // weight total sum
        double weightTotalLat = 0;  // weight total sum based on lat
        double weightTotalLng = 0;  // weight total sum based on lng

        double beta = 10;       // weight multiplier
        double beta2;

        for(int i=0; i<vertexcount; i++){

            // The weight is (RSSI + 140) * 11; the factor 11 cancels in the division, so the
            // result equals weighting by RSSI + 140, where -70 dBm weighs 70 against 40 for -100
            // dBm.
            beta2 =  mLatLng.get(i).getWeight() + 140;

            weightTotalSum = beta2+(beta*beta2);


            weightTotalLat = weightTotalLat + weightTotalSum; // weight total sum based on lat
            xPoint = xPoint + (mLatLng.get(i).getLatitude()*weightTotalSum);

            weightTotalLng = weightTotalLng + weightTotalSum;       // weight total sum based on lng
            yPoint = yPoint + (weightTotalSum*mLatLng.get(i).getLongitude());

        }

        xPoint = xPoint/weightTotalLat;
        yPoint = yPoint/weightTotalLng;


        // The later strokeWidth and strokeColor calls replace the earlier ones, giving a 7-pixel
        // cyan outline.
        CircleOptions circle_options = new CircleOptions()
                .center(new LatLng(xPoint, yPoint))
                .radius(4)
                .fillColor(Color.RED)
                .strokeWidth(1)
                .strokeColor(Color.RED)
                .strokeWidth(7)
                .strokeColor(Color.CYAN);
        mMap.addCircle(circle_options);

        Log.d(TAG, "LatLng(xPoint, yPoint) = "+xPoint+" , "+yPoint);

    }


    /**
     * Same centroid as CalculateCoM but over mLatLng2, the readings at or above
     * sendPolygonThreshold, with weights (RSSI + 120) * 11 and a yellow-filled circle.
     */
    private void CalculateCoM2(){

        int vertexcount = mLatLng2.size();
        Log.d(TAG, "vertexcount = "+vertexcount);


        double xPoint = 0;     // return value of lat
        double yPoint = 0;     // return value of long
        double weightTotalSum = 0;  // weight total sum
        double weightTotalLat = 0;  // weight total sum based on lat
        double weightTotalLng = 0;  // weight total sum based on lng

        double beta = 10;       // weight multiplier
        double beta2;

        for(int i=0; i<vertexcount; i++){

            beta2 =  mLatLng2.get(i).getWeight() + 120;

            weightTotalSum = beta2+(beta*beta2);


            weightTotalLat = weightTotalLat + weightTotalSum; // weight total sum based on lat
            xPoint = xPoint + (mLatLng2.get(i).getLatitude()*weightTotalSum);

            weightTotalLng = weightTotalLng + weightTotalSum;       // weight total sum based on lng
            yPoint = yPoint + (weightTotalSum*mLatLng2.get(i).getLongitude());

        }

        xPoint = xPoint/weightTotalLat;
        yPoint = yPoint/weightTotalLng;


        CircleOptions circle_options = new CircleOptions()
                .center(new LatLng(xPoint, yPoint))
                .radius(4)
                .fillColor(Color.YELLOW)
                .strokeWidth(1)
                .strokeColor(Color.YELLOW)
                .strokeWidth(7)
                .strokeColor(Color.CYAN);
        mMap.addCircle(circle_options);

        Log.d(TAG, "LatLng(xPoint, yPoint) = "+xPoint+" , "+yPoint);

    }


    /**
     * Unweighted mean of all reading positions, drawn as a green-filled circle; each point adds 1
     * to both totals, so the divisor is the reading count.
     */
    private void CalculateGoM(){
        int vertexcount = mLatLng.size();
        Log.d(TAG, "vertexcount = "+vertexcount);

        double xPoint = 0;     // return value of lat
        double yPoint = 0;     // return value of long

        double weightTotalLat = 0;  // weight total sum based on lat
        double weightTotalLng = 0;  // weight total sum based on lng

        for(int i=0; i<vertexcount; i++){

            // iterate through all vertexes adding together
            weightTotalLat = weightTotalLat + 1;
            xPoint = xPoint + (mLatLng.get(i).getLatitude()*1);
            weightTotalLng = weightTotalLng + 1;
            yPoint = yPoint + (1*mLatLng.get(i).getLongitude());
        }

        // divide out weightTotalSum
        xPoint = xPoint/weightTotalLat;
        yPoint = yPoint/weightTotalLng;

        CircleOptions circle_options = new CircleOptions()
                .center(new LatLng(xPoint, yPoint))
                .radius(4)
                .fillColor(Color.GREEN)
                .strokeWidth(1)
                .strokeColor(Color.GREEN)
                .strokeWidth(7)
                .strokeColor(Color.CYAN);
        mMap.addCircle(circle_options);

        Log.d(TAG, "LatLng(xPoint, yPoint) = "+xPoint+" , "+yPoint);


    }


    // GRID의 가로/세로 Boundary 안쪽으로는 Vertex가 Grid 단위별로 1~2개 존재할 수 있어서 그에 따른 간단한 무게중심 계산
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> mLatlng) {

        // Plain average of the given latitudes and longitudes; drawGrid passes a cell's four
        // corners, so the result is the cell center.
        int vertexcount = mLatlng.size();
        double xPoint = 0;     // return value of lat
        double yPoint = 0;     // return value of long
        double xWeight = 0;  // weight total sum
        double yWeight = 0;  // weight total sum


        for(int i=0; i<vertexcount; i++){

            // iterate through all vertexes adding together
            xWeight = xWeight + 1;
            xPoint = xPoint + (mLatlng.get(i).latitude * 1);

            yWeight = yWeight + 1;
            yPoint = yPoint + (1 * mLatlng.get(i).longitude);
        }

        // divide out weightTotalSum
        xPoint = xPoint/xWeight;
        yPoint = yPoint/yWeight;

        LatLng cpoint =  new LatLng(xPoint, yPoint);

        return cpoint;
    }





    /**
     * Maps an RSSI in dBm to an index into AshadeColor using the band table chosen by
     * mPowerThreshold. Each table tests bounds from strongest down, so the first bound the value
     * exceeds decides the index.
     */
    private int setRColor( float rssi)
    {

        switch (mPowerThreshold){
            case 1:
                if (rssi > -40) return 6; // SLAP X
                else if(rssi > -50) return 5;
                else if(rssi > -60) return 4;
                else if(rssi > -70) return 3;
                else if(rssi > -80) return 2;
                else if(rssi > -90) return 1;
                else if(rssi > -100) return 0;
                else if(rssi == -100) return 0;
                else return 0;
            case 2:
                if (rssi > -40) return 6; // SLAP X
                else if(rssi > -50) return 5;
                else if(rssi > -55) return 4;
                else if(rssi > -60) return 3;
                else if(rssi > -65) return 2;
                else if(rssi > -70) return 1;
                else if(rssi > -80) return 0;
                else if(rssi == -80) return 0;
                else return  0;
            case 3:
                if (rssi > -30) return 6; // SLAP X
                else if(rssi > -40) return 5;
                else if(rssi > -45) return 4;
                else if(rssi > -50) return 3;
                else if(rssi > -55) return 2;
                else if(rssi > -60) return 1;
                else if(rssi > -70) return 0;
                else if(rssi == -70) return 0;
                else return 0;
            case 4:
                // Table 4: above -60 gives 6, above -65 gives 5, and so on in 5 dB steps to above
                // -85 giving 1; -85 and below give 0. For example -62 gives 5.
                if (rssi > -60) return 6; // SLAP X
                else if(rssi > -65) return 5;
                else if(rssi > -70) return 4;
                else if(rssi > -75) return 3;
                else if(rssi > -80) return 2;
                else if(rssi > -85) return 1;
                else if(rssi > -90) return 0;
                else if(rssi == -90) return 0;
                else return 0;
            default:
                return 0;
        }


    }

    /**
     * Returns the sorted entry names of directory str, or null when str is not a directory; an
     * accepted directory is also stored in mPath. Sorting uses String order, so "test10.xml" comes
     * before "test2.xml".
     */
    public String[] getFileList(String str) {
        File fileRoot = new File(str);

        Log.d("DEVLOG", "getFileList str path = "+str);

        if( fileRoot.isDirectory() == false ) {
            Log.d("DEVLOG", "fileRoot.isDirectory() == false");
            return null;
        }

        mPath = str;

        String[] fileList;
        fileList = fileRoot.list();
        Arrays.sort(fileList);

        return fileList;
    }

    /**
     * Path of name inside mPath; ".." instead cuts mPath at its last slash, so "/a/b" becomes
     * "/a".
     */
    public String getAbsolutePath(String name) {
        String temp = "";
        if("..".equals(name)) {
            int i = mPath.lastIndexOf("/");
            temp = mPath.substring(0,i);
        }
        else
            temp = mPath + "/"+ name;

        return temp;
    }

    /**
     * The title is set first, then refreshHistory redraws the map, which needs onMapReady to have
     * stored mMap, and finally the drawer closes.
     */
    private void selectItem(int position) {
        mDrawerList.setItemChecked(position, true);
        setTitle(fileList[position]);
        refreshHistory(fileList[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }


    /**
     * Stores the title so onDrawerClosed can restore it after the drawer showed the activity
     * title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");

        // The map may still be pending here; onMapReady applies the same settings, so whichever
        // runs later sets them.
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

        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * getMapAsync delivers the map through onMapReady on this activity; until then mMap stays
     * null.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null)  {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment)).getMapAsync(this);
        }
    }

    /**
     * Stores the map that refreshHistory draws on, then enables buildings and the standard
     * controls.
     */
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
     * Reads base-station strings from the preferences file "BSPoint": the count under
     * "Status_size" and each entry under "Status_0", "Status_1" and so on. Returns false when the
     * count is 0, leaving BSPoint empty.
     */
    public boolean loadBSArray(){

        BSPoint.clear();

        SharedPreferences prefs = getSharedPreferences("BSPoint", 0);
        int size = prefs.getInt("Status_size", 0);
        if(size == 0)
            return false;

        Log.d(TAG, "BaseStation loadBSArray size = "+size);

        for(int i=0;i<size;i++)
            BSPoint.add(prefs.getString("Status_" + i, null));

        return true;
    }

    /**
     * Parses each stored base-station entry into a LatLng; an entry needs at least two
     * comma-separated numbers, or the parse throws.
     */
    private void showBaseStation(){

        if(loadBSArray() == false)
            return;

        for(int i=0; i<BSPoint.size();i++){

            String str = BSPoint.get(i);

            // The pattern also absorbs spaces around each comma, so "37.5 , 127.0" splits into
            // "37.5" and "127.0".
            String[] split_array = str.split("\\s*,\\s*");
            LatLng cpoint = new LatLng(Double.valueOf(split_array[0]), Double.valueOf(split_array[1]));

        }
    }
    /**
     * Forwards drawer clicks to selectItem with the clicked row, which is also the index into
     * fileList.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }
}
