/*
 * Lists the files in the save directory in a navigation drawer, and when one is picked, parses it
 * into Trace entries and draws them on a Google map. Each entry becomes a circle whose colour
 * comes from its RSSI band. A red rectangle bounds all entries and a yellow one bounds the entries
 * at or above a cut-off derived from the file's power range. Those stronger entries feed a linear
 * least-squares estimate of the source position, which is marked on the map and compared with a
 * reference point picked by the number in the file name; the distance in metres is shown in tv_ed.
 * The map arrives asynchronously through onMapReady, and refreshHistory needs it to be set.
 */
package soltetec.viavi.com.eagleeye.legacy.History;

import Jama.Matrix;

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
 * Implements OnMapReadyCallback so the SupportMapFragment can hand over its GoogleMap; mMap stays
 * null until onMapReady runs.
 */
public class HistoryActivity_NLLS_Modified extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private String TAG = "EAGLEEYE_HistoryActivity";

    /* UI */
    private TextView tv_lat;
    private TextView tv_lon;
    private TextView tv_name;
    private TextView tv_rssi;
    private TextView tv_freq;
    private TextView tv_alg;
    private TextView tv_span;
    private TextView tv_center;
    private TextView tv_ed;

    /* DataBase */
    private String mRoot = "";
    private String mPath = "";

    /**
     * Backs the drawer list, so a drawer position indexes straight into this array in selectItem.
     */
    String[] fileList;

    /**
     * Holds the entries of the file picked last and is replaced on each refreshHistory; its
     * objects are shared with mTraceArray_modified.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    /**
     * The marker highlighted by the last click, so the next click can reset its icon.
     */
    private Marker mpreMarker = null;
    ArrayList<String> BSPoint = new ArrayList<String>();

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /* Color Set */
    private int[] AshadeColor = new int[7];
    /**
     * Selects which band table setRColor applies; at 1 the LOW table is used.
     */
    private int mPowerThreshold = 1; /* 0 : ALL / 1 : LOW / 2 : MID  / 3 : HIGH*/


    /* vertex List*/
    private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
    private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();
    private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();

    /* Grid */
    private final int GRID_COUNT = 10;
    private LatLngBounds mLatlngBount_GRID[][] = new LatLngBounds[GRID_COUNT][GRID_COUNT];
    private LatLng mLatlng_GRID_center_location[][] = new LatLng[GRID_COUNT][GRID_COUNT];
    private Double mLatlng_GRID_center_LeastSquare[][] = new Double[GRID_COUNT][GRID_COUNT];
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();

    // boundaries of grid
    private double lng_min;
    private double lng_min2;
    private double lng_max;

    private double lng_max2;
    private double lat_min;
    private double lat_min2;
    private double lat_max;

    private double lat_max2;




    private LatLng source_point;

    /**
     * Reused by distanceTo on each call rather than allocated per call; the provider name only
     * labels the Location.
     */
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");


    private float narrow_threashold = -80;
    /**
     * Entries at or above sendPolygonThreshold, in file order; Cal_NLLS rewrites their power
     * values from dBm to linear.
     */
    ArrayList<Trace> mTraceArray_modified = new ArrayList<>();
    /**
     * The starting value is replaced on every refresh that parses at least one entry.
     */
    private double sendPolygonThreshold = -70;
    /**
     * Reference positions indexed by file number minus one; some positions appear twice, so
     * different files can share one.
     */
    private ArrayList<LatLng> source_point_array = new ArrayList<LatLng>();

    private double Min_Power = 0;
    private double Max_Power = 0;
    /**
     * Fraction of the way from Min_Power to Max_Power at which the cut-off sits.
     */
    private double threshold_percentage = 0.4;


    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mPlanetTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");
        setContentView(R.layout.history_main);
        /* Default Map Setting */
        setUpMapIfNeeded();

        // Default reference point, used until refreshHistory picks one from source_point_array.
        source_point = new LatLng(37.652677, 126.698103);


        /* Get Database Path */
        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        Log.d(TAG,"mRoot = "+ mRoot);

        /* File List */
        fileList = getFileList(mRoot);
        // Keeps the adapter below from receiving null when the save path is not a directory; the
        // drawer then shows no items.
        if (fileList == null) fileList = new String[0];

        /* Navigation Drawer Menu */
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        tv_ed = (TextView) findViewById(R.id.tv_ed);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item_ori, fileList));

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Swaps the action bar title between mTitle and mDrawerTitle as the drawer closes and
        // opens; both start as the activity title.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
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

        /* Map Settings */
        showBaseStation();

        // Seven colours for setRColor's indices 0 to 6, each with alpha 136 of 255, running from
        // green-cyan through yellow and orange to dark red.
        AshadeColor[0] = Color.argb(136, 102, 255, 178);
        AshadeColor[1] = Color.argb(136, 102, 255, 102);
        AshadeColor[2] = Color.argb(136, 178, 255, 102);
        AshadeColor[3] = Color.argb(136, 255, 255, 102);
        AshadeColor[4] = Color.argb(136, 255, 178, 102);
        AshadeColor[5] = Color.argb(136, 255, 102, 102);
        AshadeColor[6] = Color.argb(136, 153, 0, 0);

        // Fourteen entries, so only file numbers 1 to 14 map to a reference point.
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
     * Clears the map and redraws it for one file: parse, find the power range, draw circles and
     * rectangles, then run the estimate. The marker and long-click listeners are set again on
     * every call, including when the file has no entries.
     */
    public void refreshHistory(String fname) {

        String fileNumber;

        // if fname.substring(6,7) == "." that means file number < 10
        if(fname.substring(6, 7).equals(".")) {
            // A dot at index 6 means the number is the single digit at index 5; for example, a
            // name with '7' at index 5 and '.' at index 6 gives "7".
            fileNumber = fname.substring(5, 6);
        } else {
            // Otherwise two digits are read from indices 5 and 6, so "12" selects
            // source_point_array entry 11.
            fileNumber = fname.substring(5, 7);
        }

        Log.d(TAG, "## file name = " + fileNumber);
       // A number outside 1 to 14 makes get throw, and a name shorter than 7 characters makes
       // substring throw.
       source_point = source_point_array.get(Integer.parseInt(fileNumber)-1);
        /* Get History */
        mMap.clear();
        Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot +"/"+ fname);
        mTraceArray = (new HistoryParser()).parsing(mRoot +"/"+ fname);
        Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());
        if (mTraceArray.size() != 0) {
            /* Reset results of a previously shown file */
            mTraceArray_modified.clear();
            // Both bounds start at entry 0 so the loop below only has to widen them.
            Max_Power = mTraceArray.get(0).getmMaxTraceData();
            Min_Power = mTraceArray.get(0).getmMaxTraceData();

            /* Check RSSI Value */
            for (int i=0 ; i<mTraceArray.size(); i++)
            {

            /* Set the LatLng of TraceData */
            double lat = mTraceArray.get(i).getLatitude();
            double lng = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(lat, lng));
                if(Max_Power<mTraceArray.get(i).getmMaxTraceData())
                {
                    Max_Power = (mTraceArray.get(i).getmMaxTraceData());
                }
                if(Min_Power> mTraceArray.get(i).getmMaxTraceData())
                {
                    Min_Power = mTraceArray.get(i).getmMaxTraceData();
                }
            }

            // The cut-off sits 40% of the way from Min_Power to Max_Power. For example, Min_Power
            // -90 and Max_Power 0 give -90 + 90*0.4 = -54. Only entries at or above it feed the second
            // rectangle and the estimate.
            sendPolygonThreshold = Min_Power + (Max_Power-Min_Power)*threshold_percentage;
            /***********************************************/
            /* Default Position */
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));


            /* Draw */
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.width(10);
            polylineOptions.color(0x5066FFB2);
            polylineOptions.geodesic(true);

            // Hold every entry's coordinates for the red rectangle; drawPolygon sorts them in
            // place.
            double lat_arr[] = new double[mTraceArray.size()];
            double lng_arr[] = new double[mTraceArray.size()];
             int j=0;
            // Counts how many entries reach the cut-off, which sizes lat_arr2/lng_arr2. The fill
            // loop below uses the same test, so k ends at j.
            for (int i=0; i<mTraceArray.size(); i++)
            {
                if(mTraceArray.get(i).getmMaxTraceData()>= sendPolygonThreshold)
                {
                    j++;
                }
            }
            // Sized with the count j so that the fill loop can write one slot per strong entry.
            double lat_arr2[] = new double[j];
            double lng_arr2[] = new double[j];


            for (int i=0, k=0; i<mTraceArray.size(); i++)
            {
                String spectrum_freq_string;
                String averageRSSI_string;

            /* Get Informations */
                float spectrum_freq = mTraceArray.get(i).getFrequency();
                float averageRSSI = mTraceArray.get(i).getmMaxTraceData();
                double latitude = mTraceArray.get(i).getLatitude();
                double longitude = mTraceArray.get(i).getLongitude();

            /* Convert Units */
                DecimalFormat spectrumFormat = new DecimalFormat("###,###,###,###");
                // Groups digits in threes with no decimals, so 2450000000 prints as
                // "2,450,000,000".
                spectrum_freq_string = spectrumFormat.format(spectrum_freq);

                averageRSSI_string = averageRSSI + "";

            /* Make Snippet */
                String snippet = "Frequency = " + spectrum_freq_string + "   /   \n" + "RSSI = " + averageRSSI_string;

            /* Set Marker */
                MarkerOptions mTraceMarker = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title("[" + latitude + ",  " + longitude + "] ")
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

            /* Set Circle */
                CircleOptions circleOptions = new CircleOptions()
                        .center(mTraceArray.get(i).getLatLng()).radius(5)
                        .fillColor(AshadeColor[setRColor(averageRSSI)])
                        .strokeColor(AshadeColor[setRColor(averageRSSI)]).strokeWidth(10);
                // The circle's colour index comes from the entry's RSSI in dBm, before Cal_NLLS
                // converts the values.
                mMap.addCircle(circleOptions);

            /* Collect Coordinates */
                lat_arr[i] = mTraceArray.get(i).getLatLng().latitude;
                lng_arr[i] = mTraceArray.get(i).getLatLng().longitude;

                // Appending here keeps file order, so entry 0 of mTraceArray_modified is the first
                // strong entry in the file, which Cal_NLLS uses as its reference.
                if(averageRSSI >= sendPolygonThreshold){
                    mTraceArray_modified.add(mTraceArray.get(i));
                    lat_arr2[k] = mTraceArray.get(i).getLatLng().latitude;
                    lng_arr2[k] = mTraceArray.get(i).getLatLng().longitude;
                    k++;
                }

                vertex tempVtc = new vertex();

                tempVtc.setLatitude(latitude);
                tempVtc.setLongitude(longitude);
                tempVtc.setWeight(averageRSSI);
                mLatLng.add(tempVtc);

            }

            // Marks the reference point picked from the file number, which is what the estimate's
            // error distance is measured against.
            MarkerOptions origin = new MarkerOptions()
                    .position(source_point)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon_small));
            mMap.addMarker(origin); // origin_point

           /* Set Polygons */
            mMap.addPolygon(drawPolygon(lat_arr, lng_arr, mTraceArray.size(), 1));
            // j is at least one, because the entry holding Max_Power always reaches a cut-off that
            // lies between the two bounds; with one strong entry the yellow rectangle collapses to
            // a point.
            mMap.addPolygon(drawPolygon(lat_arr2, lng_arr2, j, 2));

            // Runs after all drawing because it overwrites the power values on the shared Trace
            // objects with linear ones.
            Cal_NLLS();

        }

        // Restores the previously clicked marker's icon, highlights the clicked one and remembers
        // it for the next click.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if(mpreMarker != null)
                    mpreMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

                String markerId = marker.getId();
                // Drops the first character of the marker id, parses the rest as an integer and
                // subtracts 2 before showing it in the toast.
                String s=String.valueOf(Integer.parseInt((markerId.substring(1,markerId.length())))-2);

                Toast.makeText(HistoryActivity_NLLS_Modified.this,
                s ,Toast.LENGTH_SHORT).show();

                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_256));
                mpreMarker = marker;
                // Returning true consumes the click, so the map's default handling of the click
                // does not run.
                return true;
            }
        });

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener(){

            @Override
            public void onMapLongClick(LatLng point){
            }
        });
    }

    /**
     * Builds an axis-aligned rectangle from the smallest and largest latitude and longitude. Both
     * arrays are sorted separately and in place, so the callers' arrays come back reordered.
     * color_number 1 gives a red outline and any other value gives yellow.
     */
    public PolygonOptions drawPolygon(double lat_arr[] , double lng_arr[], int tracesize, int color_number) {
        // grabbing the four boundaries here
        Arrays.sort(lat_arr);
        Arrays.sort(lng_arr);

        // Only the first tracesize slots are trusted as the range, so tracesize must be between 1
        // and the array length.
        double lat_max = lat_arr[tracesize-1];   //max lat
        double lat_min = lat_arr[0];
        double lng_max = lng_arr[tracesize-1];   //max lng
        double lng_min = lng_arr[0];

        // Corners go top-left, bottom-left, bottom-right, top-right so the outline is traced
        // without crossing.
        return new PolygonOptions()
                .add(new LatLng(lat_max, lng_min), new LatLng(lat_min, lng_min), new LatLng(lat_min,lng_max), new LatLng(lat_max, lng_max))
                .strokeWidth(5)
                .strokeColor((color_number == 1) ? Color.RED : Color.YELLOW);
    }


    /**
     * Estimates the source position by linear least squares over the entries above the threshold.
     * Each entry k is compared with entry 0, giving a row [2(xk-x0), 2(yk-y0), pk^-1 - p0^-1]
     * and a right-hand side xk²+yk² - (x0²+y0²). Coordinates go in as raw degrees, so the first
     * two unknowns come out in degrees. An empty list throws at the first get(0). At least four
     * entries are needed for AᵀA to be invertible.
     */
    private void Cal_NLLS(){
        Log.d(TAG, "### Cal_NLLS START! mTraceArray.size = "+mTraceArray_modified.size());
        long start = System.currentTimeMillis();
        Log.d(TAG, "### mTraceArray.get(0).getmMaxTraceData()e = "+mTraceArray_modified.get(0).getmMaxTraceData());
        // One equation per entry other than the reference entry, so A has A_size rows and three
        // unknown columns.
        int A_size = mTraceArray_modified.size()-1;
        double data_A[][] = new double[A_size][3];
        double data_B[] = new double[A_size];

        //xi,yi is the reference entry (first one above the threshold)
        double xi = mTraceArray_modified.get(0).getLatitude();
        double yi = mTraceArray_modified.get(0).getLongitude();

        float forraw_datalength = mTraceArray_modified.get(0).getmMaxTraceData();
        double forrawdatalength = Math.pow(10, (double)forraw_datalength/10);
        /* Convert dBm to linear power */
        for(int i=0; i<= A_size; i++ ){
            // The loop runs up to A_size inclusive so that the reference entry 0 is converted as
            // well; for example, -60 dBm becomes 10^-6.
            float data_length = mTraceArray_modified.get(i).getmMaxTraceData();

            mTraceArray_modified.get(i).setmMaxTraceData((float) Math.pow(10, data_length/10.0F));
        }

        /* Calculate A_NLLS */
        for(int x_i=0; x_i<A_size;x_i++){
            for(int y_i=0; y_i<3;y_i++ ){
                if(y_i==0){
                    // Columns 0 and 1 hold twice the latitude and longitude offsets from the
                    // reference entry; rows are offset by one because entry 0 is the reference.
                    data_A[x_i][y_i] = 2 * (mTraceArray_modified.get(x_i+1).getLatitude() - xi);
                }else if(y_i==1){
                    data_A[x_i][y_i] = 2 * (mTraceArray_modified.get(x_i+1).getLongitude() - yi);
                }else if(y_i==2){
                    // Under inverse-square falloff p^-1 grows in proportion to squared distance, e.g.
                    // 1e-7 gives 1e7. The third unknown scales this column.
                    data_A[x_i][y_i] = (Math.pow((double) mTraceArray_modified.get(x_i+1).getmMaxTraceData(), -1) - (Math.pow((double) mTraceArray_modified.get(0).getmMaxTraceData(), -1)));
                    Log.d(TAG, "###### data_A["+x_i+"]" + String.valueOf(mTraceArray_modified.get(x_i+1).getmMaxTraceData()));
                }
            }
        }

        for(int b_i=0; b_i<A_size; b_i++){
            // Each right-hand side is the entry's squared coordinate norm minus the reference
            // entry's, matching the row built from the same entry above.
            data_B[b_i] = (Math.pow(mTraceArray_modified.get(b_i+1).getLatitude(), 2)+ Math.pow(mTraceArray_modified.get(b_i+1).getLongitude(), 2)- (Math.pow(xi, 2)+Math.pow(yi, 2)));
        }

        Matrix A = new Matrix(data_A);
        // Jama packs the one-dimensional array by columns, so with A_size rows this is an A_size
        // by 1 column vector.
        Matrix B = new Matrix(data_B, A_size);

        /* Least squares: C = (A^T A)^-1 A^T B */
        Matrix tran_A = A.transpose();
        // Solves the normal equations, giving a 3 by 1 result; Jama's inverse throws a
        // RuntimeException when AᵀA is singular.
        Matrix C = tran_A.times(A).inverse().times(tran_A).times(B);

        Log.d(TAG, "##!!!!!# C.get(0,0)= "+C.get(0, 0));
        Log.d(TAG, "##!!!!!# C.get(1,0)= "+C.get(1, 0));
        Log.d(TAG, "##!!!!!# C.get(2,0)= "+C.get(2, 0));

        // Rows 0 and 1 are read as the source latitude and longitude; row 2 is only logged.
        double lat = C.get(0, 0);
        double lng = C.get(1, 0);

        Log.d(TAG, "##!!!!!# lat = "+lat);
        Log.d(TAG, "##!!!!!# lon = "+lng);
        LatLng source_result = new LatLng(lat, lng);

        MarkerOptions mTraceMarker = new MarkerOptions()
                .position(source_result)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
        mMap.addMarker(mTraceMarker);

        // The result is in metres, and it is rounded for tv_ed by refreshText.
        double distanceTo = distanceTo(source_result, source_point);

        Log.d(TAG, "### RESULT DISTANCE >>  = " + distanceTo + " m");
        long end = System.currentTimeMillis();
        Log.d(TAG, "### Cal_NLLS STOP >> Time =  " + (end - start));
        refreshText(distanceTo);

    }


    /**
     * Copies both points into the reused Location fields and returns Android's distance between
     * them in metres.
     */
    private float distanceTo(LatLng p1, LatLng p2){
        loc_p1.setLatitude(p1.latitude);
        loc_p1.setLongitude(p1.longitude);

        loc_p2.setLatitude(p2.latitude);
        loc_p2.setLongitude(p2.longitude);

        return loc_p1.distanceTo(loc_p2);
    }

    /**
     * Averages the points with a weight of 1 each, so the result is their plain centroid.
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> targetpoint_ll){
        double latitude_GoM= 0f; // grid latitude of mass
        double longitude_GoM=0f;
        double total_w_lat = 0;
        double total_w_lng = 0;
        int count = targetpoint_ll.size();

        for(int i = 0; i < count; i++){
            total_w_lat = total_w_lat + 1;
            latitude_GoM = latitude_GoM + targetpoint_ll.get(i).latitude * 1;

            total_w_lng = total_w_lng + 1;
            longitude_GoM = longitude_GoM + targetpoint_ll.get(i).longitude * 1;
        }

        // An empty list leaves both totals at zero, so the division yields NaN.
        latitude_GoM = latitude_GoM / total_w_lat;
        longitude_GoM = longitude_GoM / total_w_lng;

        return   new LatLng(latitude_GoM, longitude_GoM);
    }


    /**
     * Maps an RSSI in dBm to an AshadeColor index from 0 (weakest) to 6 (strongest) using strict
     * greater-than bands chosen by mPowerThreshold; any other threshold value gives 0.
     */
    private int setRColor(float RSSI) {
        switch (mPowerThreshold) {
            case 1: { /* LOW */
                // With the LOW table, -72 fails the tests for -60, -65 and -70 but passes the one
                // for -75, so it returns 3; exactly -60 returns 5.
                if      (RSSI > -60) return 6;
                else if (RSSI > -65) return 5;
                else if (RSSI > -70) return 4;
                else if (RSSI > -75) return 3;
                else if (RSSI > -80) return 2;
                else if (RSSI > -85) return 1;
                return 0;
            }
            case 2: { /* MIDDLE */
                if      (RSSI > -40) return 6;
                else if (RSSI > -50) return 5;
                else if (RSSI > -55) return 4;
                else if (RSSI > -60) return 3;
                else if (RSSI > -65) return 2;
                else if (RSSI > -70) return 1;
                return 0;
            }
            case 3: { /* HIGH */
                if      (RSSI > -30) return 6;
                else if (RSSI > -40) return 5;
                else if (RSSI > -45) return 4;
                else if (RSSI > -50) return 3;
                else if (RSSI > -55) return 2;
                else if (RSSI > -60) return 1;
                return 0;
            }
            default:
                return 0;
        }
    }

    private void refreshText(double errorDistance)
    {
        // Rounds to three decimals: 12.34567 becomes 12346 / 1000.0, which is 12.346.
        tv_ed.setText("Error Distance : " + (Math.round(errorDistance*1000.0)/1000.0) + " m");
    }



    /*
     * Get File List from Phone Memory
     */
    public String[] getFileList(String str)
    {
        // Returns the directory's entry names in String order, so "file10" sorts before "file2".
        // Returns null when the path is not a directory.
        String[] file_list = null;
        File fileRoot = new File(str);
        Log.d("JDOE", "getFileList str path = "+ str);
        if(fileRoot.isDirectory()){
            // Records the directory as mPath for getAbsolutePath, but only when the listing
            // succeeds.
            mPath = str;
            file_list = fileRoot.list();
            Arrays.sort(file_list);

            return file_list;
        }
        Log.d("JDOE", "fileRoot.isDirectory() == false");
        return null;
    }

    public String getAbsolutePath(String str)
    {
        String returnStr;
        if("..".equals(str)) {
            // ".." drops the last path segment, so "/a/b" becomes "/a"; this expects mPath to
            // contain a slash.
            int a = mPath.lastIndexOf("/");
            String b = mPath.substring(0, a);
            returnStr = b;
        }
        else {
            returnStr = mPath + "/" + str;
        }
        return returnStr;
    }

    /**
     * Forwards drawer clicks to selectItem with the clicked position.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Checks the row, sets the title to the file name, redraws the map for that file, then closes
     * the drawer.
     */
    private void selectItem(int position) {
        // update selected item and title, then close the drawer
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
        Log.d(TAG, "#onResume");
        // On the first resume the map may not have arrived yet, so onMapReady applies the same
        // settings.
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
        // Brings the drawer toggle's indicator in line with the drawer state after the layout has
        // been restored.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "#onBackPressed");
        // Calls finish after super.onBackPressed, so the activity closes even when super did not
        // end it.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle needs the new configuration to update its indicator.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /* Set Base Map */
    private void setUpMapIfNeeded() {
        // getMapAsync delivers the map later through onMapReady, so mMap is still null when
        // onCreate returns.
        if(mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment)).getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if(mMap != null) {
            setUpMap();
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    private void setUpMap() {
        mMap.setBuildingsEnabled(true); /* Display 3D Building */
    }

    /**
     * Reads the count from "Status_size" and then each "Status_i" string from the private
     * "BSPoint" preferences, refilling BSPoint from scratch. Returns false when the count is 0.
     */
    public boolean loadBSArray() {
        BSPoint.clear();

        SharedPreferences savedBSPoint = getSharedPreferences("BSPoint", 0);
        int size = savedBSPoint.getInt("Status_size", 0);

        if(size == 0)
            return false;
        Log.d(TAG, "BaseStation loadBSArray size = " + size);

        for(int i=0;i<size; i++)
        {
            // A missing key adds null to BSPoint.
            BSPoint.add(savedBSPoint.getString("Status_" + i, null));
        }

        return true;
    }

    /**
     * Parses each stored base-station string into a LatLng.
     */
    private void showBaseStation(){
        if(loadBSArray())
        {
            for(int i=0;i<BSPoint.size();i++)
            {
                // Splits on commas with any surrounding whitespace, so "37.5 , 127.0" gives "37.5"
                // and "127.0".
                String arr[] = BSPoint.get(i).split("\\s*,\\s*");
                LatLng p = new LatLng(Double.valueOf(arr[0]), Double.valueOf(arr[1]));
            }
        }

    }


}
