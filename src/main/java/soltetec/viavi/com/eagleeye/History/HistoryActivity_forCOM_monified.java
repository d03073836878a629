/*
 * Loads a measurement file picked from a side drawer, plots its readings on a Google map and
 * estimates where the signal comes from. Each click runs refreshHistory, which parses the file
 * into Trace records and draws a colored circle per reading, a red box around all readings and a
 * yellow box around the strong ones. drawGrid splits the yellow box into GRID_COUNT by GRID_COUNT
 * cells and weights each one, then CalculateCoM_FINAL marks the weighted centre and shows its
 * distance to a reference point chosen from the file name. These steps share per-file fields, and
 * onMapReady must have delivered the map before any file is loaded.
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

public class HistoryActivity_forCOM_monified extends FragmentActivity implements OnMapReadyCallback {

    private String TAG = "EAGLEEYE_HistoryActivity";
    private String mRoot = "";
    private String mPath = "";
    /**
     * Starting size only; refreshHistory sets 20 before it allocates the grid arrays, so each
     * loaded file uses a 20 by 20 grid of 400 cells.
     */
    private int GRID_COUNT = 15;

    /**
     * Power cut-off, in the same units as the trace data, that separates strong readings
     * (mLatLng2, yellow box) from the rest; it is recomputed for every file that has readings.
     */
    private double sendPolygonThreshold = -70;
    /**
     * Selects which band table setRColor uses; only the value 4 is ever assigned here.
     */
    private int mPowerThreshold = 4;

    /**
     * Power drop per meter between the strongest and weakest reading; drawGrid uses it to estimate
     * cells that contain no reading.
     */
    private double pathloss_per_meter = 0;
    private double Min_Power = 0;
    private double Max_Power = 0;
    private double Distance_Power = 0;

    /**
     * Bonus added in CalculateCoM_FINAL to a cell whose shifted weight is above
     * beta_weight_threshold; refreshHistory sets it to 1000.
     */
    private double beta_weight = 1;
    private double beta_weight_threshold = 1;
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();

    private Marker mpreMarker = null;
    ArrayList<String> BSPoint = new ArrayList<String>();
    private GoogleMap mMap;
    /**
     * Seven fill colors that share one alpha byte, indexed by the 0 to 6 value from setRColor,
     * from the weakest band to the strongest.
     */
    private int AshadeColor[] = new int[7];
    private ArrayList<vertex> mLatLng = new ArrayList<vertex>(); //전체
    private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>(); //일정 값 이상
    private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();
    /**
     * Scratch list that holds one cell's four corners; drawGrid clears and refills it for every
     * cell.
     */
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    /**
     * Grid cell centres that fall inside the yellow bounds, each weighted by drawGrid; this is the
     * input of CalculateCoM_FINAL.
     */
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();

    private LatLngBounds mLatlngBount_GRID[][];
    /**
     * Set only by drawPolygon when it draws the yellow box, and drawGrid reads it, so that box
     * must be drawn before the grid.
     */
    private LatLngBounds mLatlngBount_Yellow;
    private LatLng mLatlng_GRID_center_location[][];

    private LatLng LatLng_max_location;
    private LatLng LatLng_min_location;

    /**
     * loc_source holds the reference point and loc_point the estimate, and these two are compared
     * by CalculateCoM_FINAL. loc_p1 and loc_p2 are scratch objects that drawPolygon, distanceTo
     * and refreshHistory all overwrite.
     */
    Location loc_source = new Location("dummyprovider");
    Location loc_point = new Location("dummyprovider");
    Location loc_p1 = new Location("dummyprovider");;
    Location loc_p2 = new Location("dummyprovider");;

    private int mMaxCount = 0;



    private double lat_min2 = 0;
    private double lng_min2 = 0;
    private double lat_max2 = 0;
    private double lng_max2 = 0;

    private LatLng source_point;

    String[] fileList;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private TextView tv_name;
    private TextView tv_ed;
    private TextView tv_lat;
    private TextView tv_lon;

    private TextView tv_alg;
    private TextView tv_freq;
    private TextView tv_center;
    private TextView tv_span;
    private TextView tv_rssi;

    private CharSequence mDrawerTitle;

    private CharSequence mTitle;


    /**
     * Entry n-1 is the reference point for a file whose name carries the number n, so valid
     * numbers run from 1 to 14; several numbers share the same coordinates.
     */
    private ArrayList<LatLng> source_point_array = new ArrayList<LatLng>();
    /**
     * Share of the power range above the minimum where the strong-reading cut-off sits: with a
     * maximum of -50 and a minimum of -90 the cut-off is 40 * 0.4 - 90 = -74.
     */
    private double threshold_percentage = 0.4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");
        setContentView(R.layout.history_main);
        // The map arrives asynchronously through onMapReady, so mMap stays null for the rest of
        // onCreate.
        setUpMapIfNeeded();

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        Log.d(TAG, "mRoot = " + mRoot);

        // getFileList returns null when the save path is not a directory; an empty array gives the
        // drawer an empty list instead.
        fileList = getFileList(mRoot);
        if(fileList == null)
            fileList = new String[0];


        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        tv_ed = (TextView) findViewById(R.id.tv_ed);



        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);

        mDrawerList.setAdapter(new ArrayAdapter(this,
                R.layout.drawer_list_item, fileList));

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // The toggle links the drawer to the action bar and swaps the title between the file name
        // and the activity title as the drawer closes and opens.
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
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

        AshadeColor[0] = 0x8866FFB2;
        AshadeColor[1] = 0x8866FF66;
        AshadeColor[2] = 0x88B2FF66;
        AshadeColor[3] = 0x88FFFF66;
        AshadeColor[4] = 0x88FFB266;
        AshadeColor[5] = 0x88FF6666;
        AshadeColor[6] = 0x88990000;
        
        
        // Coordinates are kept in file-number order; refreshHistory reads them by index, so
        // inserting or removing an entry shifts every later file onto a different point.
        source_point_array.add(new LatLng(37.480031, 126.886853));
        source_point_array.add(new LatLng(37.481300, 126.878155));
        source_point_array.add(new LatLng(37.481300, 126.878155));
        
        source_point_array.add(new LatLng(37.420493, 126.890421));
        source_point_array.add(new LatLng(37.420493, 126.890421));

        source_point_array.add(new LatLng(37.364020, 126.923632));
        source_point_array.add(new LatLng(37.364020, 126.923632));

        source_point_array.add(new LatLng(37.382532, 126.958257));
        source_point_array.add(new LatLng(37.383448, 126.962293));

        source_point_array.add(new LatLng(37.461916, 126.863208));
        source_point_array.add(new LatLng(37.481300, 126.878155));

        source_point_array.add(new LatLng(37.492643, 126.899375));
        source_point_array.add(new LatLng(37.521218, 126.926712));
        source_point_array.add(new LatLng(37.521218, 126.926712));
        
                
       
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
     * Rebuilds the whole map for one file. It picks the reference point, finds the power range,
     * sets the thresholds and path loss, and draws circles and boxes. It then hands the strong
     * readings to drawGrid, which ends in CalculateCoM_FINAL and the on-screen error distance.
     */
    public void refreshHistory(String FileName)
    {
        String filnumber = "";
        String pathNfilename;
        // A name without a source number keeps this fixed point.
        source_point = new LatLng(37.652677, 126.698103);
        try {
        // The file number sits at index 5: a dot at index 6 means one digit, so "abcde3.txt" gives
        // "3" and entry 2, otherwise two digits, so "abcde12.txt" gives "12" and entry 11. A short
        // name, non-digits or a number outside 1 to 14 throws, and the catch keeps the default
        // point.
        if(FileName.substring(6,7).equals("."))
            filnumber = FileName.substring(5,6);
        else
            filnumber = FileName.substring(5,7);

        Log.d(TAG, "## file name = " + filnumber);
        source_point = source_point_array.get(Integer.parseInt(filnumber) - 1);
        } catch (RuntimeException e) {
            Log.d(TAG, "## no source point for file name = " + FileName);
        }

        // The threshold values set here are replaced below whenever the file has readings;
        // beta_weight and GRID_COUNT keep these values for the whole load.
        sendPolygonThreshold = -85;
        GRID_COUNT = 20;

        beta_weight = 1000;
        beta_weight_threshold = 50;

        loc_source.setLatitude(source_point.latitude);
        loc_source.setLongitude(source_point.longitude);

        // The arrays are reallocated on every load because GRID_COUNT is set just above and
        // drawGrid fills every cell.
        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];

        // The map and the vertex lists are cleared so that nothing from the previous file is drawn
        // or weighted again.
        mMap.clear();
        mLatLng.clear();
        mLatLng2.clear();
        mLatLng_center_vertex.clear();
        pathNfilename = mRoot + "/" + FileName;
        Log.d(TAG, "refreshHistory > pathNfilename = " + pathNfilename);

        HistoryParser mHistoryParser = new HistoryParser();
        mTraceArray = mHistoryParser.parsing(pathNfilename);
        Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());
        // The search starts at -100 and 0. The first reading always sets the maximum, and a minimum
        // location is recorded only for a reading below 0. Otherwise LatLng_min_location keeps its
        // value from an earlier file, or stays null.
        Max_Power = -100;
        Min_Power = 0;
        // With no readings the map stays cleared and no estimate or error distance is produced.
        if(mTraceArray.size() != 0)
        {
            for(int kk = 0 ; kk < mTraceArray.size() ; kk++)
            {
                double lati = mTraceArray.get(kk).getLatitude();
                double longi = mTraceArray.get(kk).getLongitude();
                float mp = mTraceArray.get(kk).getmMaxTraceData();

                // 계산을 수월하게 하기 위해, LatLng을 따로 저장.
                mTraceArray.get(kk).setLatLng(new LatLng(lati, longi));
                // Max & Min Power를 찾기 위해
                if(Max_Power < mp || kk == 0)
                {
                    Max_Power = mp;
                    LatLng_max_location = mTraceArray.get(kk).getLatLng();
                }

                if(Min_Power > mp)
                {
                    Min_Power = mp;
                    LatLng_min_location = mTraceArray.get(kk).getLatLng();
                }


            }
            // The beta threshold uses the same +120 shift as CalculateCoM_FINAL, so only cells
            // within 5 of the maximum pass it: a maximum of -50 gives 65, which a cell of -52
            // passes as 68 and a cell of -60 misses as 60.
            sendPolygonThreshold = (Max_Power - Min_Power) * threshold_percentage + Min_Power;
            beta_weight_threshold = Max_Power -5 + 120;
            Log.d(TAG, "Max_Power = " + Max_Power);
            Log.d(TAG, "Min_Power = " + Min_Power);
            Log.d(TAG, "sendPolygonThreshold = " + sendPolygonThreshold);
            Log.d(TAG, "beta_weight_threshold = " + beta_weight_threshold);
            // 지도 중심위치 변경
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    mTraceArray.get(0).getLatLng(), 16));
            // 새로운 PolyLine Options.
            PolylineOptions mPline = new PolylineOptions().width(3).color(Color.BLUE).geodesic(true);
            double[] lat_array = new double[mTraceArray.size()];
            double[] lng_array = new double[mTraceArray.size()];

            // The first pass only counts readings at or above the cut-off so the strong arrays can
            // be sized exactly. The cut-off never exceeds Max_Power, so the strongest reading
            // always passes and the count is at least one.
            int maxSize = mTraceArray.size();
            int cnt = 0;
            int cnt2 = 0;
            for(cnt = 0 ; cnt < maxSize ; cnt++)
            {
                float mPower = mTraceArray.get(cnt).getmMaxTraceData();
                if(mPower >= sendPolygonThreshold)
                {
                    cnt2++;
                }
            }

            double[] lat_array2 = new double[cnt2];
            double[] lng_array2 = new double[cnt2];

            // Both counters restart because the second pass reuses cnt2 as the write index into
            // the strong arrays.
            cnt = 0; cnt2 = 0;
            // 최소 - 최대 width, height 구하기.
            for(cnt = 0 ; cnt < maxSize ; cnt++)
            {
                float mFreq = mTraceArray.get(cnt).getFrequency();
                float mPower = mTraceArray.get(cnt).getmMaxTraceData();
                double lati = mTraceArray.get(cnt).getLatitude();
                double longi = mTraceArray.get(cnt).getLongitude();

                // Groups thousands with commas and drops the fraction, so the frequency appears as
                // a whole number in the snippet.
                DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                String yourFormattedString = formatter.format(mFreq);
                String mSnippet = "Frequency = " + yourFormattedString + "   /   \n"
                        + "RSSI = " + mPower;;

                // 마커를 통해서 현재 라틀리튜드 찍어볼 수 있게 설정.
                MarkerOptions mLocation = new MarkerOptions()
                        .position(mTraceArray.get(cnt).getLatLng())
                        .title("["+lati +",  "+ longi+"] ")
                        .snippet(mSnippet)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

                // Circle radius in meters; the color comes from setRColor's band for this
                // reading's power.
                int level = 5;
                // 그 위치에 대한 Circle 생성
                CircleOptions circleOption = new CircleOptions().center(
                        mTraceArray.get(cnt).getLatLng()).radius(level).fillColor(
                        AshadeColor[setRColor(mPower)]).strokeColor(AshadeColor[setRColor(mPower)]).strokeWidth(1);

                mMap.addCircle(circleOption);
                mPline.add(mTraceArray.get(cnt).getLatLng());
                // The coordinates are stored unpaired because drawPolygon and drawGrid sort
                // latitudes and longitudes separately and need only their extremes.
                lat_array[cnt] = mTraceArray.get(cnt).getLatLng().latitude;
                lng_array[cnt] = mTraceArray.get(cnt).getLatLng().longitude;
                
                
                // Same test as the counting pass, so cnt2 ends equal to the strong array length
                // and is passed on as the count.
                if(mPower >= sendPolygonThreshold)
                {
                    lat_array2[cnt2] = mTraceArray.get(cnt).getLatLng().latitude;
                    lng_array2[cnt2] = mTraceArray.get(cnt).getLatLng().longitude;
                    cnt2++;


                    vertex v1 = new vertex();
                    v1.setLatitude(lati);
                    v1.setLongitude(longi);
                    v1.setWeight(mPower);
                    mLatLng2.add(v1);
                }
                // Every reading goes into mLatLng, strong or not; drawGrid averages these inside
                // each cell.
                vertex v = new vertex();
                v.setLatitude(lati);
                v.setLongitude(longi);
                v.setWeight(mPower);

                mLatLng.add(v);

            }

            Distance_Power = (Max_Power - Min_Power);

            loc_p1.setLatitude(LatLng_max_location.latitude); loc_p1.setLongitude(LatLng_max_location.longitude);
            loc_p2.setLatitude(LatLng_min_location.latitude); loc_p2.setLongitude(LatLng_min_location.longitude);
            double distance_minmax = loc_p1.distanceTo(loc_p2);


            // Linear path loss: a 40 dB range between readings 400 m apart gives 0.1 per meter.
            pathloss_per_meter = Distance_Power / distance_minmax;

            Polygon polygon2 = mMap.addPolygon(new PolygonOptions()
                    .add(new LatLng(lat_max2, lng_min2), new LatLng(lat_min2, lng_min2), new LatLng(lat_min2, lng_max2), new LatLng(lat_max2, lng_max2))
                    .strokeWidth(5)
                    .strokeColor(Color.YELLOW));

            // Distance error 계산을 위한, 출발지 Marker 추가
            MarkerOptions mLocation_source = new MarkerOptions()
                    .position(source_point)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon_small));

            // Marker 추가
            mMap.addMarker(mLocation_source);

            // Polygon 도형 그리기를 위한 함수 호출
            mMap.addPolygon(drawPolygon(lat_array, lng_array, maxSize, 1));
            mMap.addPolygon(drawPolygon(lat_array2, lng_array2, cnt2, 2));
            // 지도 그리드 생성하기.
            drawGrid(lat_array2, lng_array2, cnt2);


        }


        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng arg0) {
            }
        });

    }

    /**
     * Sorts both arrays in place and takes their first and last of the first cir values as the box
     * extremes, so cir must be between 1 and the array length. Corners go north-west, south-west,
     * south-east, north-east. Any val other than 1 gives a yellow box and stores its bounds in
     * mLatlngBount_Yellow.
     */
    public PolygonOptions drawPolygon(double[] arr1, double[] arr2, int cir, int val)
    {
        Arrays.sort(arr1);
        Arrays.sort(arr2);
        double lat_max = arr1[cir - 1];
        double lat_min = arr1[0];
        double lng_max = arr2[cir - 1];
        double lng_min = arr2[0];

        // Height and width in meters are measured with the shared scratch locations and used only
        // for the log line.
        loc_p1.setLatitude(lat_max); loc_p1.setLongitude(lng_min);
        loc_p2.setLatitude(lat_min); loc_p2.setLongitude(lng_min);
        double hight = loc_p1.distanceTo(loc_p2);

        loc_p2.setLatitude(lat_max); loc_p2.setLongitude(lng_max);
        double width = loc_p1.distanceTo(loc_p2);

        Log.d(TAG, "### drawGrid >> weight = " + width + " , hight = " + hight);
        PolygonOptions tmpPolygon = new PolygonOptions()
                .add(new LatLng(lat_max, lng_min), new LatLng(lat_min, lng_min), new LatLng(lat_min, lng_max), new LatLng(lat_max, lng_max))
                .strokeWidth(5);

        if(val == 1)
        {
            tmpPolygon.strokeColor(Color.RED);
        }
        else
        {
            tmpPolygon.strokeColor(Color.YELLOW);
            mLatlngBount_Yellow = new LatLngBounds(new LatLng(lat_min, lng_min), new LatLng(lat_max, lng_max));
        }
        return tmpPolygon;
    }

    /**
     * Splits the box around the given points into GRID_COUNT rows and columns and weights each
     * cell. Rows count down from lat_max and columns east from lng_min, so cell [0][0] is the
     * north-west corner. The scan tests every reading against every cell, 400 times the reading
     * count.
     */
    public void drawGrid(double[] arr1, double[] arr2, int cir)
    {
        long startTime = System.currentTimeMillis();
        Log.d(TAG, "### drawGrid START ");

        Arrays.sort(arr1);
        Arrays.sort(arr2);
        double lat_max = arr1[cir - 1];
        double lat_min = arr1[0];
        double lng_max = arr2[cir - 1];
        double lng_min = arr2[0];

        // Cell size in degrees: a 0.002 degree latitude span over 20 rows gives 0.0001 per row.
        double hight_per = (lat_max  - lat_min) / GRID_COUNT;
        double weight_per  = (lng_max - lng_min) / GRID_COUNT;

        // Starting at 0 and -100, only negative weights can set the minimum and only weights above
        // -100 the maximum; both are used just for logging.
        double MIN_WEIGHT = 0;
        double MAX_WEIGHT = -100;

        vertex MIN_VERTEX = new vertex();
        vertex MAX_VERTEX = new vertex();
        for(int hCount = 0 ; hCount < GRID_COUNT ; hCount++)
        {
            for(int wCount = 0 ; wCount < GRID_COUNT ; wCount++)
            {
                // Grid object generation.
                mLatlngBount_GRID[hCount][wCount] = new LatLngBounds(new LatLng(lat_max - ((hCount + 1) * hight_per), wCount * weight_per + lng_min),
                        new LatLng(lat_max - (hCount * hight_per), (wCount + 1) * weight_per + lng_min));

                // LatLng array
                mLatlng_GRID_arraylist.clear();
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - (hCount * hight_per), wCount * weight_per + lng_min));
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - ((hCount + 1) * hight_per), wCount * weight_per + lng_min));
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - ((hCount + 1) * hight_per), (wCount + 1) * weight_per + lng_min));
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - (hCount * hight_per), (wCount + 1) * weight_per + lng_min));
                // Calculate CoM per each grid.
                mLatlng_GRID_center_location[hCount][wCount] = CalculateGoMForGrid(mLatlng_GRID_arraylist);

                // 위 그리드 기준, 그 그리드 내에 가지고 있는 Power vertex 찾아서, 그 weight 값을 평균하여, 그 vertex에 저장
                // - 만약 실측을 한 point가 없는 경우, free space model 적용.
                boolean hasPoint = false;
                int cnt = 0;
                double total = 0;
                for(int pCount = 0 ; pCount < mLatLng.size() ; pCount++)
                {
                    // 그리드 내에 원 위치가 있는지... 즉, vertex가 검출되었는지 파악.
                    if(mLatlngBount_GRID[hCount][wCount].contains(new LatLng(mLatLng.get(pCount).getLatitude(), mLatLng.get(pCount).getLongitude())))
                    {
                        hasPoint = true;
                        cnt++;
                        total += mLatLng.get(pCount).getWeight();
                    }
                }

                // 만약 point가 있는 경우, 모든 vertex points의 weight의 평균 값을, 새로운 vertex의 weight로 계산.
                double newWeight = 0;
                // A cell with readings gets their mean power; an empty cell is estimated from the
                // strongest reading. With Max_Power -50, 0.1 per meter and a centre 200 m away it
                // gets -50 - 20 = -70.
                if(hasPoint)
                    newWeight = total / cnt;
                // 만약 point가 없다면, free pathloss model로 계산
                else
                {
                    float res = distanceTo(LatLng_max_location, new LatLng(mLatlng_GRID_center_location[hCount][wCount].latitude, mLatlng_GRID_center_location[hCount][wCount].longitude));
                    newWeight = Max_Power - (pathloss_per_meter * res);
                }
                vertex v = new vertex();
                v.setLatitude(mLatlng_GRID_center_location[hCount][wCount].latitude);
                v.setLongitude(mLatlng_GRID_center_location[hCount][wCount].longitude);
                v.setWeight(newWeight);


                // A weight of exactly 0 is left out of the min and max search.
                if(newWeight != 0)
                {
                    if(newWeight > MAX_WEIGHT)
                    {
                        MAX_WEIGHT = newWeight;
                        MAX_VERTEX = v;
                    }
                    if(newWeight < MIN_WEIGHT)
                    {
                        MIN_WEIGHT = newWeight;
                        MIN_VERTEX = v;
                    }
                }

                // The yellow bounds come from the same extremes as this grid, so cell centres
                // normally fall inside them; only those cells are used for the final centre of
                // mass.
                if(mLatlngBount_Yellow.contains(new LatLng(mLatlng_GRID_center_location[hCount][wCount].latitude, mLatlng_GRID_center_location[hCount][wCount].longitude)))
                {
                    mLatLng_center_vertex.add(v);
                }
               Log.d(TAG, "### Centered Vertex LatLng =  [" + v.getLatitude() + ", " + v.getLongitude() + "  / Weight = " + v.getWeight());
            }
        }
        Log.d(TAG, "################## ");
        Log.d(TAG, ">> MIN = " + MIN_WEIGHT);
        Log.d(TAG, ">> MAX = " + MAX_WEIGHT);
        Log.d(TAG, ">> MAX Location = " + MAX_VERTEX.getLatitude() + ", " + MAX_VERTEX.longitude);
        Log.d(TAG, ">> Distance = " + distanceTo(new LatLng(MAX_VERTEX.getLatitude(), MAX_VERTEX.longitude), new LatLng(MIN_VERTEX.getLatitude(), MIN_VERTEX.longitude)));
        // mLatLng_center_vertex is cleared in refreshHistory, so it holds only this file's cells.
        CalculateCoM_FINAL(mLatLng_center_vertex);

        long EndTime = System.currentTimeMillis();
        Log.d(TAG, "### STOP >> Time =  " + (EndTime - startTime));
    }

    /**
     * Returns the distance in meters, overwriting loc_p1 and loc_p2, so a caller must not keep
     * values in those fields across this call.
     */
    private float distanceTo(LatLng p1, LatLng p2)
    {

        loc_p1.setLatitude(p1.latitude); loc_p1.setLongitude(p1.longitude);
        loc_p2.setLatitude(p2.latitude); loc_p2.setLongitude(p2.longitude);
        return loc_p1.distanceTo(loc_p2);
    }

    /*
        CoM with filtering, using thresholding value and include very max position we captured.
        Also, beta is used to give more weight to point which have high rssi value
     */
    private void CalculateCoM_FINAL(ArrayList<vertex> mVertex)
    {
        int vertexcount = mVertex.size();
        Log.d(TAG, "vertexcount = " + vertexcount);

        double Ywidth = 0;
        double Ywidth2 = 0;
        double Yheight = 0;
        double Yweight = 0;
        // Finds the first cell with the largest weight; the strict comparison keeps the earlier of
        // equal cells. The 1000 added next stays in that vertex object.
        int maxV = 0;
        for(int ind = 0 ; ind < vertexcount ; ind++)
        {
            if(mVertex.get(maxV).getWeight() < mVertex.get(ind).getWeight())
                maxV = ind;
        }
        mVertex.get(maxV).setWeight(mVertex.get(maxV).getWeight() + 1000);

        for (int i = 0 ; i < vertexcount ; i++)
        {
            double weight = 1;
            // The +120 shift makes typical powers positive: -90 becomes 30. Any shifted weight of
            // 100 or more, including the boosted cell's, is then replaced by 10 before the beta
            // test.
            weight = mVertex.get(i).getWeight() + 120;
            if(weight >= 100)
                weight = 10;

            // Cells near the maximum gain beta_weight, so with 1000 a shifted 68 becomes 1068 and
            // outweighs a plain 40 many times over.
            if(weight > beta_weight_threshold)
                weight += beta_weight;
            Log.d(TAG, "#[" + i + "] Weight = " + weight);
            // Yheight and Ywidth gather the same weight sum; the two quotients below are the
            // weighted mean latitude and longitude.
            Yheight += weight;
            Yweight += (weight * mVertex.get(i).getLatitude());
            Ywidth += weight;
            Ywidth2 += (weight * mVertex.get(i).getLongitude());
        }

        // Point(Xpoint, Ypoint) is CoM location
        double xPoint = (Yweight / Yheight);
        double yPoint = (Ywidth2 / Ywidth);

        MarkerOptions src_pin = new MarkerOptions()
                .position(new LatLng(xPoint, yPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

        // 현재 지도에 업데이트
        mMap.addMarker(src_pin);
        Log.d(TAG, "CalculateCoM_FINAL LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

        loc_point.setLatitude(xPoint); loc_point.setLongitude(yPoint);
        // Error distance in meters between the reference point set in refreshHistory and the
        // estimate.
        double ed = loc_source.distanceTo(loc_point);
        Log.d(TAG, "## Distance to Source point  = " + ed + " m");
        refreshText(ed);
    }

    /*
        기존 CoM 방법...
     */
    private void CalculateCoM()
    {
        // Weighted centre of all readings, each weighted (power + 140) * 11, so -90 gives 550; it
        // draws a circle rather than a marker.
        int vertexcount = mLatLng.size();
        Log.d(TAG, "vertexcount = " + vertexcount);

        double Ywidth = 0;
        double Ywidth2 = 0;
        double Yheight = 0;
        double Yweight = 0;

        for (int i = 0 ; i < vertexcount ; i++)
        {
            double weight = 1;
            weight = mLatLng.get(i).getWeight();
            weight+= 140;
            weight += (weight * 10);
            Yheight += weight;
            Yweight += (weight * mLatLng.get(i).getLatitude());
            Ywidth += weight;
            Ywidth2 += (weight * mLatLng.get(i).getLongitude());
        }

        double xPoint = (Yweight / Yheight);
        double yPoint = (Ywidth2 / Ywidth);

        CircleOptions circleOption_bs = new CircleOptions().center(
                new LatLng(xPoint, yPoint)).radius(4).fillColor(
                Color.RED).strokeColor(Color.RED).strokeWidth(1);

        // The later setters override the earlier ones, leaving a red fill with a 7-pixel cyan
        // stroke.
        circleOption_bs.fillColor(Color.RED);
        circleOption_bs.strokeWidth(1);
        circleOption_bs.strokeColor(Color.RED);
        circleOption_bs.strokeWidth(7);
        circleOption_bs.strokeColor(Color.CYAN);

        mMap.addCircle(circleOption_bs);
        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);
    }

    private void CalculateCoM2()
    {
        // Same pattern over only the strong readings, with a +120 shift, so -90 gives (30) * 11 =
        // 330; the circle ends with a yellow fill and cyan stroke.
        int vertexcount = mLatLng2.size();
        Log.d(TAG, "vertexcount = " + vertexcount);

        double Ywidth = 0;
        double Ywidth2 = 0;
        double Yheight = 0;
        double Yweight = 0;

        for (int i = 0 ; i < vertexcount ; i++)
        {
            double weight = 1;
            weight = mLatLng2.get(i).getWeight();
            weight+= 120;
            weight += (weight * 10);
            Yheight += weight;
            Yweight += (weight * mLatLng2.get(i).getLatitude());
            Ywidth += weight;
            Ywidth2 += (weight * mLatLng2.get(i).getLongitude());
        }


        double xPoint = (Yweight / Yheight);
        double yPoint = (Ywidth2 / Ywidth);

        CircleOptions circleOption_bs = new CircleOptions().center(
                new LatLng(xPoint, yPoint)).radius(4).fillColor(
                Color.YELLOW).strokeColor(Color.YELLOW).strokeWidth(1);

        circleOption_bs.fillColor(Color.YELLOW);
        circleOption_bs.strokeWidth(1);
        circleOption_bs.strokeColor(Color.YELLOW);
        circleOption_bs.strokeWidth(7);
        circleOption_bs.strokeColor(Color.CYAN);

        mMap.addCircle(circleOption_bs);
        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);
    }

    private void CalculateGoM()
    {
        // Unweighted mean position of all readings, drawn as a green circle with a cyan stroke.
        int vertexcount = mLatLng.size();
        Log.d(TAG, "vertexcount = " + vertexcount);

        double Ywidth = 0;
        double Ywidth2 = 0;
        double Yheight = 0;
        double Yweight = 0;

        for (int i = 0 ; i < vertexcount ; i++)
        {
            double weight = 1;
            Yheight += weight;
            Yweight += (weight * mLatLng.get(i).getLatitude());
            Ywidth += weight;
            Ywidth2 += (weight * mLatLng.get(i).getLongitude());
        }

        double xPoint = (Yweight / Yheight);
        double yPoint = (Ywidth2 / Ywidth);

        CircleOptions circleOption_bs = new CircleOptions().center(
                new LatLng(xPoint, yPoint)).radius(4).fillColor(
                Color.GREEN).strokeColor(Color.GREEN).strokeWidth(1);

        circleOption_bs.fillColor(Color.GREEN);
        circleOption_bs.strokeWidth(1);
        circleOption_bs.strokeColor(Color.GREEN);
        circleOption_bs.strokeWidth(7);
        circleOption_bs.strokeColor(Color.CYAN);

        mMap.addCircle(circleOption_bs);
        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);
    }

    /**
     * Plain average of the given points; drawGrid passes a cell's four corners and gets the cell
     * centre back.
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> mLatlng_arrayList)
    {
        int vertexcount = mLatlng_arrayList.size();

        double Ywidth = 0;
        double Ywidth2 = 0;
        double Yheight = 0;
        double Yweight = 0;

        for (int i = 0 ; i < vertexcount ; i++)
        {
            double weight = 1;
            Yheight += weight;
            Yweight += (weight * mLatlng_arrayList.get(i).latitude);
            Ywidth += weight;
            Ywidth2 += (weight * mLatlng_arrayList.get(i).longitude);
        }

        double xPoint = (Yweight / Yheight);
        double yPoint = (Ywidth2 / Ywidth);

        return new LatLng(xPoint, yPoint);
    }

    /**
     * Maps a power to an AshadeColor index from 0 to 6 using the table chosen by mPowerThreshold.
     * In table 4, above -60 gives 6 and each 5-unit step down lowers the index, so -72 gives 3 and
     * anything at or below -85 gives 0. A threshold outside 1 to 4 leaves every power at 0.
     */
    private int setRColor(float data)
    {
        int temp = 0;
        switch(mPowerThreshold) {
            case 1:
                if (data > -40)
                    temp = 6;
                else if (data > -50)
                    temp = 5;
                else if (data > -60)
                    temp = 4;
                else if (data > -70)
                    temp = 3;
                else if (data > -80)
                    temp = 2;
                else if (data > -90)
                    temp = 1;
                else if(data > -100)
                    temp = 0;
                else
                    temp = 0;
                break;
            case 2:
                if (data > -40)
                    temp = 6;
                else if (data > -50)
                    temp = 5;
                else if (data > -55)
                    temp = 4;
                else if (data > -60)
                    temp = 3;
                else if (data > -65)
                    temp = 2;
                else if (data > -70)
                    temp = 1;
                else if(data > -80)
                    temp = 0;
                else
                    temp = 0;
                break;
            case 3:
                if (data > -30)
                    temp = 6;
                else if (data > -40)
                    temp = 5;
                else if (data > -45)
                    temp = 4;
                else if (data > -50)
                    temp = 3;
                else if (data > -55)
                    temp = 2;
                else if (data > -60)
                    temp = 1;
                else if(data > -70)
                    temp = 0;
                else
                    temp = 0;
                break;
            case 4:
                if (data > -60)
                    temp = 6;
                else if (data > -65)
                    temp = 5;
                else if (data > -70)
                    temp = 4;
                else if (data > -75)
                    temp = 3;
                else if (data > -80)
                    temp = 2;
                else if (data > -85)
                    temp = 1;
                else if(data > -90)
                    temp = 0;
                else
                    temp = 0;
                break;

        }
        return temp;

    }

    private void refreshText(double ed)
    {

        // Rounds to three decimals, so 12.34567 shows as 12.346 m.
        tv_ed.setText("Error Distance : " + ((double)(Math.round(ed * 1000d)) / 1000d) + " m");
    }


    /**
     * Returns null when the path is not a directory; otherwise it records the path in mPath for
     * getAbsolutePath and returns the names in plain string order, so "file10" sorts before
     * "file2".
     */
    public String[] getFileList(String strPath) {
        File fileRoot = new File(strPath);
        Log.d("JBLEE", "getFileList str path = " + strPath);
        if(fileRoot.isDirectory() == false)
        {
            Log.d("JBLEE", "fileRoot.isDirectory() == false");
        	return null;
        }
        mPath = strPath;
        String[] filelist = fileRoot.list();
        Arrays.sort(filelist);

        return filelist;
    }

    /**
     * ".." drops the last path segment of mPath, which then must contain a '/'; any other name is
     * appended to mPath.
     */
    public String getAbsolutePath( String strFolder ) {
        String strPath = "";
        if( "..".equals(strFolder) ) {
            int pos = mPath.lastIndexOf("/");
            strPath = mPath.substring(0, pos);
        }
        else
        strPath = mPath + '/' + strFolder;
        return strPath;
    }
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The click position is an index into fileList, the same array the adapter shows.
            selectItem(position);
        }
    }

    /** Loads the selected history file and closes the drawer */
    private void selectItem(int position) {


        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        // Setting the title first stores it in mTitle, which the drawer toggle restores when the
        // drawer closes.
        setTitle(fileList[position]);
        refreshHistory(fileList[position]);

        mDrawerLayout.closeDrawer(mDrawerList);
    }



    /**
     * Keeps mTitle in step so that onDrawerClosed shows the loaded file's name again.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }


    @Override
    protected void onResume(){
        super.onResume();
        Log.d(TAG, "#onResume");

        // On the first resume the map may not have arrived yet; onMapReady applies the same
        // settings when it does.
        if (mMap != null) {
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }


    }

    @Override
    protected void onPostResume(){
        super.onPostResume();
        Log.d(TAG, "#onPostResume");

    }

    @Override
    protected void onStart(){
        super.onStart();
        Log.d(TAG, "#onStart");

    }

    @Override
    protected void onStop(){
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
    public void onBackPressed(){
        super.onBackPressed();
        Log.d(TAG, "#onBackPressed");
        // After super has handled the press, finish ends this activity.
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The only place mMap is assigned; refreshHistory and the CoM methods draw on it and need
        // this callback to have run first.
        mMap = googleMap;
        setUpMap();
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment))
                    .getMapAsync(this);
        }
    }
    private void setUpMap() {
    }

    /**
     * Reads a count under "Status_size" and entries "Status_0" onward from the "BSPoint"
     * preferences. It returns false and leaves BSPoint empty when the count is 0, and an entry
     * that is absent is added as null.
     */
    public boolean loadBSArray() {
        BSPoint.clear();
        // Read Data from Preferences
        SharedPreferences prefs = getSharedPreferences("BSPoint", 0);
        int size = prefs.getInt("Status_size", 0);

        if(size == 0)
            return false;

        Log.d(TAG, "BaseStation loadBSArray size = " + size);
        for (int i = 0; i < size; i++) BSPoint.add((prefs.getString("Status_" + i, null)));
        return true;
    }

    private void showBaseStation()
    {
        if(loadBSArray() == false)
            return;

        for(int index = 0 ; index < BSPoint.size() ; index++)
        {
            // Each entry must read as two numbers split by a comma with optional spaces, or
            // Double.valueOf throws.
            String[] latlng = BSPoint.get(index).split("\\s*,\\s*");
            new LatLng(Double.valueOf(latlng[0]), Double.valueOf(latlng[1]));
        }


    }









}
