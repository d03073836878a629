/*
 * Replays a saved measurement file on a Google map and estimates where the signal comes from. The
 * file names in the save folder fill a navigation drawer, and picking one runs refreshHistory.
 * That method parses the file into Trace samples and draws each sample as an RSSI-colored circle.
 * It outlines all samples in red and the samples at or above the threshold in yellow, then splits
 * the red box into a GRID_COUNT by GRID_COUNT grid whose cell means feed a weighted centroid in
 * CalculateCoM_FINAL, logged as a distance to the known source point. The map arrives
 * asynchronously through onMapReady, and refreshHistory needs it before it runs.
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

public class HistoryActivity_forCOM_no4 extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private String TAG="EAGLEEYE_HistoryActivity";
    private String mRoot = "";
    private String mPath="";
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mPlanetTitles;
    String[] fileList;

    /**
     * Number of grid cells along each side; refreshHistory sets it to 20 for the three known test
     * files, and the grid arrays are sized from it on every refresh.
     */
    private int GRID_COUNT=15 ;
    /**
     * RSSI in dBm at or above which a sample counts toward the region of interest (the yellow box
     * and mLatLng2); each known test file replaces the default.
     */
    private int sendPolygonThreshold = -70 ;
    /**
     * Selects which set of RSSI bands setRColor uses, 1 to 3; any other value maps every sample to
     * color index 0.
     */
    private int mPowerThreshold = 1;

    /**
     * Per-test-file constants assigned in refreshHistory's switch.
     */
    private double avg_weight=0,
               pathloss_per_meter=0,
               Min_Power=0,
               Max_Power=0,
               Distance_Power=0;
    /**
     * Bonus that CalculateCoM_FINAL adds to a cell weight above beta_weight_threshold, so strong
     * cells dominate the centroid.
     */
    private double beta_weight=1 ;
    private double beta_weight_threshold=1;


    /**
     * Samples of the currently loaded file, replaced on every refreshHistory.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    private Marker mpreMarker = null;
    ArrayList<String> BSPoint = new ArrayList<String>();
    /**
     * Fill colors indexed by setRColor's result, from 0 for the weakest band up to 6 for the
     * strongest.
     */
    private int AshadeColor[] = new int[7] ;

    private double   lat_max,lat_min,lng_max, lng_min,lat_max2,lat_min2,lng_max2, lng_min2;

    /**
     * Every sample of the loaded file as position plus RSSI weight; drawGrid averages these per
     * cell.
     */
    private ArrayList<vertex> mLatLng = new ArrayList<vertex>() ;
    /**
     * Only the samples at or above sendPolygonThreshold.
     */
    private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>() ;

    private  ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>() ;
    private  ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>() ;
    /**
     * Grid-cell centers that fall inside the yellow box, each carrying its cell's mean RSSI; the
     * input to CalculateCoM_FINAL.
     */
    private  ArrayList<vertex> mLatLng_center_vertex =  new ArrayList<vertex>() ;

    /**
     * Cell bounds indexed [col][row], with col counting south from the north edge and row counting
     * east from the west edge.
     */
    private LatLngBounds[][] mLatlngBount_GRID ;
    /**
     * Bounds of the samples at or above the threshold, set by drawPolygon with index 2 and read by
     * drawGrid for every cell.
     */
    private LatLngBounds mLatlngBount_Yellow ;
    private LatLng[][] mLatlng_GRID_center_location ;

    /**
     * Known transmitter position for the chosen test file; it stays null when the file name
     * matches no case and no earlier file set it.
     */
    private LatLng source_point;
    private LatLng LatLng_max_location;

    // for distance
    Location loc_source = new Location("dummyprovider");
    /**
     * Holds the centroid estimate, compared with loc_source at the end of CalculateCoM_FINAL.
     */
    Location loc_point = new Location("dummyprovider");
    /**
     * loc_p1 and loc_p2 are scratch objects overwritten by both drawPolygon and distanceTo, so
     * their values only hold within one call.
     */
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    private TextView tv_lon;
    private TextView tv_lat;
    private TextView tv_center;
    private TextView tv_span;
    private TextView tv_freq;
    private TextView tv_rssi;


    private int testcaseNo = 1 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "#onCreate");

        setContentView(R.layout.history_main);
        setUpMapIfNeeded();
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.history_map_fragment);
        // The map comes back later through onMapReady; until then mMap is null and refreshHistory
        // must not run.
        mapFragment.getMapAsync(this);

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        Log.d(TAG, "mRoot = " + mRoot);
        // getFileList returns null when the save path is not a directory; the empty array keeps
        // the drawer adapter from receiving null.
        fileList = getFileList(mRoot);
        if (fileList == null) fileList = new String[0];
        // mDrawerTitle keeps the activity label shown while the drawer is open, while mTitle
        // follows setTitle.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mDrawerList = (ListView)findViewById(R.id.left_drawer);
        tv_rssi = (TextView)findViewById(R.id.tv_rssi);
        tv_freq = (TextView)findViewById(R.id.tv_freq);
        tv_center = (TextView)findViewById(R.id.tv_center);
        tv_span = (TextView)findViewById(R.id.tv_span);
        tv_lat = (TextView)findViewById(R.id.tv_lat);
        tv_lon = (TextView)findViewById(R.id.tv_lon);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, fileList));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        // The toggle swaps the action-bar title between the chosen file name and the activity
        // label as the drawer closes and opens.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {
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

        // Semi-transparent colors with alpha 0x88, ordered from the weakest RSSI band at index 0
        // to the strongest at 6.
        AshadeColor[0] = 0x8866FFB2 ;
        AshadeColor[1] = 0x8866FF66 ;
        AshadeColor[2] = 0x88B2FF66 ;
        AshadeColor[3] = 0x88FFFF66 ;
        AshadeColor[4] = 0x88FFB266 ;
        AshadeColor[5] = 0x88FF6666 ;
        AshadeColor[6] = 0x88990000 ;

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
     * Loads one saved file and redraws the map in order: per-file parameters, samples, bounding
     * boxes, grid and centroid. For a name outside the switch, GRID_COUNT, the threshold and the
     * source point keep whatever the field defaults or the previous file left.
     */
    public void  refreshHistory(String filename){


        // per-test-case source point and weighting parameters
        switch(filename){
            case "test1.xml" :
                source_point = new LatLng(37.652677,126.698103);
                sendPolygonThreshold = -75;
                GRID_COUNT=20;
                LatLng_max_location = new LatLng( 37.65263818750   ,    126.69804038250001);
                Min_Power = -80.72906737181427 ;
                Max_Power =-48.960000356038414 ;
                pathloss_per_meter= 0.13788;
                Distance_Power = 230.4099;
                beta_weight= 100;
                beta_weight_threshold = 57 ;



                break ;
            case "test2.xml" :
                source_point = new LatLng(37.651959,126.697218);
                sendPolygonThreshold = -85;
                GRID_COUNT=20;
                LatLng_max_location = new LatLng(  37.65220218750 ,  126.6974170875);
                Min_Power = -97.62333424886067 ;
                Max_Power =-55.19999933242798 ;
                pathloss_per_meter= 0.10552842;
                Distance_Power = 402.0086;
                beta_weight= 2000;
                beta_weight_threshold = 59 ;

                break ;
            case "test3.xml" :
                source_point = new LatLng(37.652796,126.694746);
                sendPolygonThreshold = -85;
                GRID_COUNT=20;
                LatLng_max_location = new LatLng( 37.65279393499999 ,  126.69495229500001);

                Min_Power = -99.8866678873698 ;
                Max_Power =-63.72166633605957 ;
                pathloss_per_meter= 0.061988;
                Distance_Power = 583.4128;
                beta_weight= 100;
                beta_weight_threshold = 51 ;

                break ;


            default : break;

        }// end of switch

        // When source_point is null, loc_source keeps its previous position, and the final
        // distance log then uses that.
        if (source_point != null) {
            loc_source.setLatitude(source_point.latitude);
            loc_source.setLongitude(source_point.longitude);
        }

        // Reallocated on every refresh because GRID_COUNT may differ between files.
        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT] ;
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT] ;

        // Removes every shape of the previous file; the sample lists are emptied so drawGrid and
        // the centroid see only this file.
        mMap.clear();
        mLatLng.clear();
        mLatLng2.clear();
        mLatLng_center_vertex.clear();
        Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/"+ filename);

        HistoryParser hPa = new HistoryParser();
        mTraceArray = hPa.parsing(mRoot + "/"+ filename);

        Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());

        // An empty parse leaves the cleared map with nothing drawn; refreshText and the camera
        // move both read element 0.
        if(mTraceArray.size() != 0) {
            refreshText();

            for (int idx = 0; idx < mTraceArray.size(); idx++) {
                double lat = mTraceArray.get(idx).getLatitude();
                double lon = mTraceArray.get(idx).getLongitude();
                // Caches each sample's LatLng on its Trace; the drawing loop below reads positions
                // from there.
                mTraceArray.get(idx).setLatLng(new LatLng(lat, lon));
            }
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));

            CircleOptions circleOptions = null;
            MarkerOptions markerOptions = null;
            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(3).color(Color.BLUE).geodesic(true);

            double[] lat_array = new double[mTraceArray.size()];
            double[] lng_array = new double[mTraceArray.size()];

            int arraycount = mTraceArray.size();

            // First pass counts samples at or above the threshold so the ROI arrays can be sized
            // exactly before they are filled.
            int arraycount_ROI = 0;
            for (int idx = 0; idx < arraycount; idx++) {
                float rssi = mTraceArray.get(idx).getmMaxTraceData();
                if (rssi >= sendPolygonThreshold) arraycount_ROI++;
            }

            double[] lat_array2 = new double[arraycount_ROI];
            double[] lng_array2 = new double[arraycount_ROI];

            // ii is the next free slot in the ROI arrays and ends equal to arraycount_ROI.
            int ii = 0;
            for (int idx = 0; idx < arraycount; idx++) {

                float freq = mTraceArray.get(idx).getFrequency();
                float rssi = mTraceArray.get(idx).getmMaxTraceData();
                double lat = mTraceArray.get(idx).getLatitude();
                double lon = mTraceArray.get(idx).getLongitude();

                DecimalFormat formatter = new DecimalFormat("###,###,###,###");

                String freq_str = formatter.format(freq);
                String title = "Frequency = " + freq_str + "   /   \nRSSI = " + rssi;
                double radiusInMeters = 5.0;

                markerOptions = new MarkerOptions().position(mTraceArray.get(idx).getLatLng()).title("[" + lat + ",  " + lon + "] ").snippet(title).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

                // Each sample becomes a 5 m circle colored by its RSSI band; for example -65 dBm
                // in mode 1 falls in the -70 to -60 band and gets index 3.
                circleOptions = new CircleOptions().center(mTraceArray.get(idx).getLatLng()).radius(radiusInMeters).fillColor(AshadeColor[setRColor(rssi)]).strokeColor(AshadeColor[setRColor(rssi)]).strokeWidth(1);
                mMap.addCircle(circleOptions);

                polylineOptions.add(mTraceArray.get(idx).getLatLng());

                lat_array[idx] = mTraceArray.get(idx).getLatLng().latitude;
                lng_array[idx] = mTraceArray.get(idx).getLatLng().longitude;
                // Same test as the counting pass, so the ROI slots filled match the size
                // allocated.
                if (rssi >= sendPolygonThreshold) {
                    lat_array2[ii] = mTraceArray.get(idx).getLatLng().latitude;
                    lng_array2[ii] = mTraceArray.get(idx).getLatLng().longitude;
                    ii++;
                    vertex vt = new vertex();
                    vt.setLatitude(lat);
                    vt.setLongitude(lon);
                    vt.setWeight(rssi);
                    mLatLng2.add(vt);
                }
                // Every sample, inside the ROI or not, also goes into mLatLng for the per-cell
                // averages.
                vertex vt = new vertex();
                vt.setLatitude(lat);
                vt.setLongitude(lon);
                vt.setWeight(rssi);
                mLatLng.add(vt);

            }


            Polygon polygonhello = mMap.addPolygon(new PolygonOptions()
                    .add(new LatLng(lat_max2, lng_min2),
                            new LatLng(lat_min2, lng_min2),
                            new LatLng(lat_min2, lng_max2),
                            new LatLng(lat_max2, lng_max2)
                    )
                    .strokeWidth(5)
                    .strokeColor(0xFFFFFF00));

            // The known source is shown only when a test case supplied it.
            if (source_point != null) {
                MarkerOptions markerOptions_source = new MarkerOptions()
                        .position(source_point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon_small));
                mMap.addMarker(markerOptions_source);
            }
            // Red box around all samples; drawPolygon sorts lat_array and lng_array in place, and
            // drawGrid sorts them again and also reads only their extremes.
            mMap.addPolygon(drawPolygon(lat_array, lng_array, arraycount, 1));

            if (arraycount_ROI > 0) {
                // The yellow box must be drawn before drawGrid, since drawPolygon with index 2
                // sets mLatlngBount_Yellow, which drawGrid reads for every cell.
                mMap.addPolygon(drawPolygon(lat_array2, lng_array2, arraycount_ROI, 2));


                // The grid spans all samples, not only the ROI; with no sample at or above the
                // threshold, neither grid nor centroid is drawn.
                drawGrid(lat_array, lng_array, arraycount);
            }
        }

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point1) {
            }

        }) ;


    }
    /**
     * Builds a rectangle from the smallest and largest values of each array; acount must be at
     * least 1 and equal the array length for lat[acount-1] to be the maximum after sorting. Index
     * 1 gives a red outline; any other index gives yellow and records the box as
     * mLatlngBount_Yellow.
     */
    public PolygonOptions drawPolygon( double[] lat, double[] lng,int acount,int index  ){

        // Latitudes and longitudes are sorted separately, which breaks their pairing; only the
        // extremes are used afterwards.
        Arrays.sort(lat);
        Arrays.sort(lng);

        double lat_max = lat[acount-1] ;
        double lat_min = lat[0] ;
        double lng_max = lng[acount-1] ;
        double lng_min = lng[0] ;
        loc_p1.setLatitude(lat_max);
        loc_p1.setLongitude(lng_min);
        loc_p2.setLatitude(lat_min);
        loc_p2.setLongitude(lng_min);
        double hight = loc_p1.distanceTo(loc_p2) ;
        loc_p2.setLatitude(lat_max);
        loc_p2.setLongitude(lng_max);
        // The width in metres along the top edge; hight is the height
        // along the west edge. Both are only logged.
        double width = loc_p1.distanceTo(loc_p2) ;


        Log.d(TAG, "### drawGrid >> weight = " + width + " , hight = " + hight );


        // Corners run north-west, south-west, south-east, north-east.
        PolygonOptions rectOptions = new PolygonOptions()
                .add(new LatLng(lat_max, lng_min),
                        new LatLng(lat_min, lng_min),
                        new LatLng(lat_min, lng_max),
                        new LatLng(lat_max, lng_max)).strokeWidth(5) ;

        if( index ==1 ) rectOptions.strokeColor(0xFFFF0000);
        else {
            rectOptions.strokeColor(0xFFFFFF00);
            // bounds of the region of interest, used to filter grid centers
            mLatlngBount_Yellow = new LatLngBounds(new LatLng(lat_min, lng_min), new LatLng(lat_max, lng_max));
        }

        return  rectOptions ;
    }

    /**
     * Splits the bounding box of all samples into GRID_COUNT by GRID_COUNT cells, draws each cell
     * with a center dot, and averages the RSSI of the samples inside each cell. It collects the
     * centers inside the yellow box for CalculateCoM_FINAL and needs mLatlngBount_Yellow set and
     * the grid arrays sized for the current GRID_COUNT.
     */
    public  void drawGrid( double[] lat, double[] lng,int acount ){
        Arrays.sort(lat);
        Arrays.sort(lng);
        double lat_max = lat[acount-1] ;
        double lat_min = lat[0] ;
        double lng_max = lng[acount-1] ;
        double lng_min = lng[0] ;

        // Cell size in degrees; for example a 0.002 degree latitude span with GRID_COUNT 20 gives
        // cells 0.0001 degrees tall.
        double hight = (lat_max - lat_min)/ GRID_COUNT  ;
        double weight = ( lng_max - lng_min) / GRID_COUNT ;

        // MIN_RSSI starts at 0 and MAX_RSSI at -100, so only a cell mean above -100 can become the
        // maximum, while an empty cell's -119 drops the minimum below any mean above -119.
        double MIN_RSSI = 0 ;
        double MAX_RSSI = -100 ;
        double avg_Rssi = 0 ;


        vertex vertex_min = new vertex() ;
        vertex vertex_max = new vertex() ;

        // col walks south from lat_max and row walks east from lng_min.
        for(int col=0 ; col < GRID_COUNT ; col++){
            for(int row=0;  row < GRID_COUNT ; row++){

                PolygonOptions rectOptions = new PolygonOptions()
                        .add(new LatLng(lat_max - (hight * col), (weight *row)+lng_min),
                                new LatLng(lat_max - (hight * (col + 1)), (weight *row)+lng_min),
                                new LatLng(lat_max -(hight * (col + 1)), (weight *(row+1))+lng_min),
                                new LatLng(lat_max - (hight * col),(weight *(row+1))+lng_min))
                        .strokeWidth(1) ;
                         rectOptions.strokeColor(0xFFFF0000);

                // LatLngBounds takes the south-west then the north-east corner, which are the
                // cell's lower-left and upper-right.
                mLatlngBount_GRID[col][row] = new LatLngBounds( new LatLng(lat_max - (hight * (col + 1)), (weight *row)+lng_min) , new LatLng(lat_max - (hight * col),(weight *(row+1))+lng_min) )  ;

                // One list is reused for every cell; CalculateGoMForGrid returns a new LatLng, so
                // clearing the list does not disturb stored centers.
                mLatlng_GRID_arraylist.clear();
                mLatlng_GRID_arraylist.add( new LatLng( lat_max - (hight*col)   , (weight * row) + lng_min  ) ) ;
                mLatlng_GRID_arraylist.add( new LatLng( lat_max - (hight*(col + 1)) , (weight * row ) + lng_min))  ;
                mLatlng_GRID_arraylist.add( new LatLng( lat_max - (hight*(col + 1)) , (weight *( row + 1) )+ lng_min))  ;
                mLatlng_GRID_arraylist.add( new LatLng( lat_max - (hight*col)   , (weight *( row + 1) )+ lng_min))  ;
                // The mean of the four corners is the cell center.
                mLatlng_GRID_center_location[col][row] = CalculateGoMForGrid(mLatlng_GRID_arraylist) ;
                CircleOptions circle_bs = new CircleOptions().center(mLatlng_GRID_center_location[col][row]).radius(0.5)
                        .fillColor(0xFFFF0000)
                        .strokeWidth(0)
                        .strokeColor(0xFFFF0000);
                mMap.addCircle(circle_bs);

                boolean isContain = false ;
                int avgcnt = 0 ;
                double sum=0 ;

                // Scans every sample for each cell, so the work grows with GRID_COUNT squared
                // times the number of samples.
                for(int cnt=0 ; cnt < mLatLng.size() ; cnt ++){
                    if(mLatlngBount_GRID[col][row].contains(new LatLng( mLatLng.get(cnt).getLatitude() ,  mLatLng.get(cnt).getLongitude() )) )  {
                        isContain = true ;
                        // Cells holding at least one sample are shaded gray.
                        rectOptions.fillColor(0x406E6E66) ;

                        avgcnt ++ ;
                        sum = sum +  mLatLng.get(cnt).getWeight()  ;
                    }
                }

                // Mean RSSI of the cell's samples, for example -60 and -70 give -65; an empty cell
                // gets -119, which becomes weight 1 in CalculateCoM_FINAL.
                if(isContain) avg_Rssi = sum/ avgcnt  ;
                else avg_Rssi = -119  ;

                vertex vt = new vertex();
                vt.setLatitude( mLatlng_GRID_center_location[col][row].latitude);
                vt.setLongitude(mLatlng_GRID_center_location[col][row].longitude);
                vt.setWeight(avg_Rssi);

                // Only a mean of exactly 0 is left out of the min and max tracking.
                if(avg_Rssi != 0){
                    if( avg_Rssi > MAX_RSSI ) {
                        MAX_RSSI = avg_Rssi  ;
                        vertex_max.setLatitude(vt.getLatitude());
                        vertex_max.setLongitude( vt.getLongitude());
                    }
                    if( (avg_Rssi < MIN_RSSI )) {
                        MIN_RSSI =  avg_Rssi ;
                        vertex_min.setLatitude(vt.getLatitude());
                        vertex_min.setLongitude( vt.getLongitude());
                    }
                }
                    // Only centers inside the yellow box enter the centroid input, so cells near
                    // the red box's edge drop out even when they hold samples.
                    if(mLatlngBount_Yellow.contains( new LatLng(mLatlng_GRID_center_location[col][row].latitude , mLatlng_GRID_center_location[col][row].longitude) ))   {
                    mLatLng_center_vertex.add(vt) ;
                }
                Log.d(TAG, "### Centered Vertex LatLng =  [" + vt.getLatitude() + ", " + vt.getLongitude() + "  / Weight = " + vt.getWeight());
                Polygon polygondd = mMap.addPolygon(rectOptions);
                mGridBlock.add(polygondd) ;

            }//for
        }//for

        Log.d(TAG, "################## ");

        Log.d(TAG, ">> MIN = " + MIN_RSSI) ;
        Log.d(TAG, ">> MAX = " + MAX_RSSI) ;

        Log.d(TAG, ">> MAX Location = " + vertex_max.getLatitude() + ", " + vertex_max.longitude );
        // Logs the metres between the strongest and weakest cell centers.
        Log.d(TAG, ">> Distance = " + distanceTo( new LatLng(vertex_max.getLatitude() , vertex_max.longitude)  ,new  LatLng(vertex_min.getLatitude() , vertex_min.longitude)   ));

        CalculateCoM_FINAL( mLatLng_center_vertex) ;


    }
    /**
     * Returns metres between two points through Location.distanceTo, overwriting loc_p1 and
     * loc_p2.
     */
    private float distanceTo(  LatLng p1,  LatLng p2) {

        loc_p1.setLatitude(p1.latitude);
        loc_p1.setLongitude( p1.longitude);
        loc_p2.setLatitude(p2.latitude);
        loc_p2.setLongitude( p2.longitude);
        return loc_p1.distanceTo(loc_p2) ;
    }
    /**
     * Weighted centroid of the given cells, with each weight taken from the cell's mean RSSI; the
     * result is marked with a pin and its distance to loc_source is logged. With test1.xml
     * (threshold 57, bonus 100) a -60 dBm cell weighs 60 + 100 = 160, a -70 dBm cell 50 and an
     * empty cell 1, so strong cells pull the estimate hardest. With an empty list both sums stay 0
     * and the division yields NaN.
     */
    private void CalculateCoM_FINAL( ArrayList<vertex> ar) {
        int vertexcount = ar.size() ;

        Log.d(TAG, "vertexcount = " + vertexcount);
        double xPoint, yPoint,weight ;
        double xTemp1 = 0 , xTemp2 = 0 ,yTemp1= 0 ,yTemp2= 0;
        for(int i=0;i < vertexcount ; i++ ){
            weight = ( ar.get(i).getWeight()) + 120   ;   // shift RSSI (dBm) to a positive weight
            // A mean at or above -20 dBm would weigh 100 or more and is cut to 10 instead.
            if( weight >= 100 )
                weight = 10 ;
            if( weight >beta_weight_threshold ) {
                weight = weight + beta_weight;
            }

            Log.d(TAG, "#["+ i +"] Weight = " + weight);

            // xTemp1 and yTemp1 hold the same weight sum, so latitude and longitude are averaged
            // with identical weights.
            xTemp1 += weight;
            xTemp2 += ar.get(i).getLatitude() * weight ;
            yTemp1 += weight;
            yTemp2 += ar.get(i).getLongitude()*weight ;
        }
        xPoint = xTemp2 / xTemp1;
        yPoint = yTemp2 / yTemp1;
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(xPoint,yPoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
        mMap.addMarker(markerOptions);

        Log.d(TAG, "CalculateCoM_FINAL LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

        loc_point.setLatitude(xPoint);
        loc_point.setLongitude(yPoint);

        Log.d(TAG, "## Distance to Source point  = " + loc_source.distanceTo(loc_point) + " m");
    }


    /**
     * Weighted centroid of all samples with weight 11 × (RSSI + 140), drawn as a red dot with a
     * cyan ring. The factor 11 cancels in the division, so only RSSI + 140 shapes the result; -80
     * dBm weighs 60 against 40 for -100 dBm.
     */
    private void CalculateCoM() {
        int vertexcount = mLatLng.size() ;

        Log.d(TAG, "vertexcount = " + vertexcount);
        double xPoint, yPoint;
        double weight ;
        double xTemp1 = 0 , xTemp2 = 0 ,yTemp1= 0 ,yTemp2= 0;
        for(int i=0;i < vertexcount ; i++ ){
            weight = mLatLng.get(i).getWeight() + 140;
            weight =  ( 10 * weight ) + weight;
            xTemp1 += weight;
            xTemp2 += mLatLng.get(i).getLatitude() * weight ;
            yTemp1 += weight;
            yTemp2 += mLatLng.get(i).getLongitude()*weight ;
        }
        xPoint = xTemp2 / xTemp1;
        yPoint = yTemp2 / yTemp1;

        // The later strokeWidth and strokeColor calls replace the earlier ones, so the ring is
        // cyan with width 7.
        CircleOptions circle_bs = new CircleOptions().center( new LatLng(xPoint , yPoint)).radius(4)
                .fillColor(0xFFFF0000)
                .strokeWidth(1)
                .strokeColor(0xFFFF0000)
                .strokeWidth(7)
                .strokeColor(0xFF00FFFF);
        mMap.addCircle(circle_bs);


        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

    }

    // ROI
    private void CalculateCoM2() {
        // Centroid of the samples at or above the threshold, weighted by 11 × (RSSI + 120) and
        // shown as a yellow dot; a -70 dBm sample weighs 50 before the constant factor, which
        // cancels.
        int vertexcount = mLatLng2.size() ;

        Log.d(TAG, "vertexcount = " + vertexcount);
        double xPoint, yPoint;
        double weight ;
        double xTemp1 = 0 , xTemp2 = 0 ,yTemp1= 0 ,yTemp2= 0;
        for(int i=0;i < vertexcount ; i++ ){
            weight = mLatLng2.get(i).getWeight() + 120 ;
            weight = ( 10 * weight ) + weight ;
            xTemp1 += weight;
            xTemp2 += mLatLng2.get(i).getLatitude() * weight;
            yTemp1 += weight;
            yTemp2 += mLatLng2.get(i).getLongitude()*weight ;
        }
        xPoint = xTemp2 / xTemp1;
        yPoint = yTemp2 / yTemp1;

        CircleOptions circle_bs = new CircleOptions().center( new LatLng(xPoint , yPoint)).radius(4)
                .fillColor(0xFFFFFF00)
                .strokeWidth(1)
                .strokeColor(0xFFFFFF00)
                .strokeWidth(7)
                .strokeColor(0xFF00FFFF);
        mMap.addCircle(circle_bs);


        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

    }
    // unweighted center of all points
    private void CalculateGoM() {
        int vertexcount = mLatLng.size() ;

        Log.d(TAG, "vertexcount = " + vertexcount);
        double xPoint, yPoint;
        double weight ;
        double xTemp1 = 0 , xTemp2 = 0 ,yTemp1= 0 ,yTemp2= 0;
        for(int i=0;i < vertexcount ; i++ ){
            weight = 1 ;
            xTemp1 += weight;
            xTemp2 += mLatLng.get(i).getLatitude() * weight;
            yTemp1 += weight;
            yTemp2 += mLatLng.get(i).getLongitude()*weight ;
        }
        xPoint = xTemp2 / xTemp1;
        yPoint = yTemp2 / yTemp1;

        // Drawn as a green dot with a cyan ring, the last stroke settings taking effect.
        CircleOptions circle_bs = new CircleOptions().center( new LatLng(xPoint , yPoint)).radius(4)
                .fillColor(0xFF00FF00)
                .strokeWidth(1)
                .strokeColor(0xFF00FF00)
                .strokeWidth(7)
                .strokeColor(0xFF00FFFF);
        mMap.addCircle(circle_bs);


        Log.d(TAG, "LatLng(xPoint, yPoint) = " + xPoint + " , " + yPoint);

    }
    /**
     * Arithmetic mean of the given points; drawGrid passes the four corners of a cell, which
     * yields its center. An empty list gives NaN coordinates.
     */
    private LatLng CalculateGoMForGrid( ArrayList<LatLng> al) {

        int vertexcount = al.size() ;
        double  weight ;
        double xPoint, yPoint;
        double xTemp1 = 0 , xTemp2 = 0 ,yTemp1= 0 ,yTemp2= 0;
        for(int i=0;i < vertexcount ; i++ ){
            weight = 1 ;
            xTemp1 += weight;
            xTemp2 += al.get(i).latitude * weight;
            yTemp1 += weight;
            yTemp2 += al.get(i).longitude*weight ;
        }
        xPoint = xTemp2 / xTemp1;
        yPoint = yTemp2 / yTemp1;

        LatLng result =  new LatLng(xPoint , yPoint) ;

        return result ;

    }



    /**
     * Maps an RSSI in dBm to an AshadeColor index. Mode 1 uses 10 dB bands from -100 to -40; modes
     * 2 and 3 use narrower bands shifted upward. In mode 1, -45 gives 5, -85 gives 1 and -95 gives
     * 0, as does anything at or below -100 or any unknown mode.
     */
    private int setRColor(float data) {
        int resColor = 0;

        switch(mPowerThreshold) {
            case 1:
                if(data > -40)  resColor = 6;
                else if (data > -50) resColor = 5;
                else if (data > -60) resColor= 4 ;
                else if (data > -70) resColor= 3 ;
                else if (data > -80) resColor= 2 ;
                else if (data > -90) resColor= 1 ;
                else if (data > -100) resColor= 0 ;
                break;
            case 2:
                if(data > -40)  resColor = 6;
                else if (data > -50) resColor = 5;
                else if (data > -55) resColor= 4 ;
                else if (data > -60) resColor= 3 ;
                else if (data > -65) resColor= 2 ;
                else if (data > -70) resColor= 1 ;
                else if (data > -80) resColor= 0 ;
                break;
            case 3:
                if(data > -30)  resColor = 6;
                else if (data > -40) resColor = 5;
                else if (data > -45) resColor= 4 ;
                else if (data > -50) resColor= 3 ;
                else if (data > -55) resColor= 2 ;
                else if (data > -60) resColor= 1 ;
                else if (data > -70) resColor= 0 ;
                break;
        }
        return resColor;
    }

    private void refreshText() {
        // Shows the first sample's values; refreshHistory calls this only when the list is
        // non-empty.
        tv_rssi.setText(String.valueOf(mTraceArray.get(0).getmMaxTraceData())+" dBm");

        DecimalFormat formatter = new DecimalFormat("###,###,###,###");

        tv_freq.setText("- FREQ : "+formatter.format(mTraceArray.get(0).getFrequency())+" Hz");
        tv_center.setText("- CENTER : "+formatter.format(mTraceArray.get(0).getCenterFreq())+" Hz");
        tv_span.setText("- SPAN : "+formatter.format(mTraceArray.get(0).getSpan())+" Hz");

        tv_lat.setText(String.valueOf("- LAT : "+mTraceArray.get(0).getLatitude()));
        tv_lon.setText(String.valueOf("- LON : " + mTraceArray.get(0).getLongitude()));

    }


    /**
     * Returns the sorted entry names of strPath and remembers the path in mPath for
     * getAbsolutePath, or null when strPath is not a directory.
     */
    public String[] getFileList(String strPath) {
        String[] fileList;
        File fileRoot = new File(strPath);
        Log.d("JBLEE", "getFileList str path = " + strPath);
        if(fileRoot.isDirectory()) {
            mPath = strPath;
            fileList = fileRoot.list();
            Arrays.sort(fileList);
            return fileList;
        }
        else {
            Log.d("JBLEE", "fileRoot.isDirectory() == false");
            return null;
        }
    }

    /**
     * Resolves a name against mPath: ".." drops the last segment and anything else is appended.
     * With mPath /a/b, ".." gives /a and "x" gives /a/b/x; if mPath holds no slash, lastIndexOf
     * returns -1 and substring throws.
     */
    public String getAbsolutePath(String strFolder) {
        String strPath;
        if("..".equals(strFolder)){
            int iPos = mPath.lastIndexOf("/");
            strPath = mPath.substring(0, iPos);
        } else {
            strPath = mPath +"/" + strFolder;
        }
        return strPath;
    }

    /* The click listner for ListView in the navigation drawer */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * position indexes fileList, the same array given to the drawer adapter.
     */
    private void selectItem(int position) {

        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        setTitle(fileList[position]);
        refreshHistory(fileList[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Stores the title so onDrawerClosed can restore it after the drawer shows the activity label.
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
        // mMap stays null until onMapReady, which applies the same settings itself; this repeats
        // them on resumes after the map has arrived.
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
        // All map drawing in refreshHistory depends on this assignment.
        mMap = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Enables 3D building shapes on the map.
     */
    private void setUpMap() {
        mMap.setBuildingsEnabled(true);
    }

    /**
     * Reads base-station entries from the BSPoint preferences, where Status_size holds the count
     * and Status_0 to Status_(n-1) the entries. Returns false, leaving BSPoint empty, when the
     * count is 0 or absent; an absent entry is added as null.
     */
    public boolean loadBSArray(){
        // Cleared first so repeated loads do not duplicate entries.
        BSPoint.clear() ;
        SharedPreferences prefs = getSharedPreferences("BSPoint", Context.MODE_PRIVATE);

        int size = prefs.getInt("Status_size", 0);
        if(size == 0 ) return false ;
        Log.d(TAG, "BaseStation loadBSArray size = " + size);

        for(int i=0;i<size;i++){
            BSPoint.add(prefs.getString("Status_" + i, null));
        }
        return true ;
    }
    private void showBaseStation(){
        String str ;
        if (loadBSArray()) {

            for (int i = 0; i < BSPoint.size(); i++) {
                str = BSPoint.get(i);
                // Entries are "lat, lng" text; the split allows spaces around the comma, and only
                // the first two fields are read.
                String[] latLngArray = str.split("\\s*,\\s*");

                LatLng bs_point = new LatLng(Double.valueOf(latLngArray[0]), Double.valueOf(latLngArray[1]));

            }// for
        }//if
    }





}
