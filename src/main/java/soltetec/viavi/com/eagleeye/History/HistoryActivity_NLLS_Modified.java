/*
 * Shows a saved trace file on a map and estimates a transmitter position from its strongest
 * readings. Choosing a file in the drawer calls selectItem, which runs refreshHistory.
 * refreshHistory picks a reference point from the number in the file name, parses the file into
 * Trace objects, draws one colored circle per reading, and outlines a red box around all readings
 * and a yellow box around those above a per-file power cut-off. Cal_NLLS then solves a linear
 * least-squares system with Jama over the kept readings, marks the estimate and shows its distance
 * from the reference point. The map arrives asynchronously through onMapReady, so mMap is null
 * until then.
 */
package soltetec.viavi.com.eagleeye.History;

import Jama.Matrix;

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
import com.google.android.gms.maps.model.Circle;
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
 * Keeps the map, the drawer and the results for the chosen file in fields. refreshHistory rebuilds
 * the parsed traces, the kept readings and the map drawings each time a file is picked.
 */
public class HistoryActivity_NLLS_Modified extends FragmentActivity implements OnMapReadyCallback {
    private String TAG = "EAGLEEYE_HistoryActivity";
    private String mRoot = "";
    private String mPath = "";
    /**
     * Names of the files in mRoot, sorted by getFileList; a drawer row position indexes straight
     * into this array, and it is an empty array when mRoot is not a directory.
     */
    String[] fileList;
    /**
     * Readings parsed from the selected file; each refreshHistory call replaces this list with a
     * new one from HistoryParser.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();

    private GoogleMap mMap;
    /**
     * The marker highlighted by the last click, so the next click can restore its normal icon
     * before highlighting the new one.
     */
    private Marker mpreMarker = null;

    private CharSequence mTitle;
    private CharSequence mDrawerTitle;

    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String[] mPlanetTitles;
    ArrayList<String> BSPoint = new ArrayList<String>();
    /**
     * Seven semi-transparent colors indexed by the 0..6 result of setRColor, from weakest (0) to
     * strongest (6); they are filled in onCreate.
     */
    private int[] AshadeColor = new int[7];
    /**
     * Selects which band table setRColor uses; 1 picks the table whose bands run from above -60
     * down to -90.
     */
    private int mPowerThreshold = 1;


    private TextView tv_freq;
    private TextView tv_rssi;
    private TextView tv_lat;
    private TextView tv_lon;
    private TextView tv_name;
    private TextView tv_alg;
    private TextView tv_ed;
    private TextView tv_span;
    private TextView tv_center;

    /**
     * refreshHistory appends one vertex per reading, with its RSSI as the weight.
     */
    private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
    private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();

    private double lat_max;
    private double lat_min;
    private double lng_max;
    private double lng_min;

    private double lat_max2;
    private double lat_min2;
    private double lng_max2;
    private double lng_min2;
    private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();
    private final int GRID_COUNT = 10;
    private LatLngBounds[][] mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
    private LatLng[][] mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
    private Double[][] mLatlng_GRID_center_LeastSquare = new Double[GRID_COUNT][GRID_COUNT];

    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();
    private LatLng source_point;

    /**
     * Reused by distanceTo, which overwrites their coordinates on every call instead of allocating
     * new Location objects.
     */
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");


    private float narrow_threashold = -80;

    /**
     * Readings whose power is above sendPolygonThreshold, in file order; Cal_NLLS takes the first
     * one as its reference row and overwrites each power value in place with linear power.
     */
    ArrayList<Trace> mTraceArray_modified = new ArrayList<Trace>();
    /**
     * Recomputed for each file in refreshHistory; the -70 starting value only holds until the
     * first file is loaded.
     */
    private double sendPolygonThreshold = -70;

    /**
     * Reference points looked up by the file's number minus one, so entry order matters; the list
     * holds 14 entries, so only file numbers 1 to 14 resolve, and any other number makes get
     * throw.
     */
    private ArrayList<LatLng> source_point_array = new ArrayList<LatLng>();
    private double Min_Power = (double) 0;
    private double Max_Power = (double) 0;

    /**
     * Fraction of the file's power span added to its minimum power to get sendPolygonThreshold.
     */
    private double threshold_percentage = 0.4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "#onCreate");

        setContentView(R.layout.history_main);
        // Only requests the map asynchronously; mMap stays null until onMapReady, so
        // refreshHistory must not run before that.
        setUpMapIfNeeded();

        // Default reference point, used until refreshHistory replaces it with an entry from
        // source_point_array.
        source_point = new LatLng(37.652677,126.698103);
        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        Log.d(TAG, "mRoot = " + mRoot);
        fileList = getFileList(mRoot);
        // getFileList returns null when mRoot is not a directory; an empty array takes its place
        // so the adapter gets no null and the drawer simply shows no rows.
        if (fileList == null) {
            fileList = new String[0];
        }

        mTitle = mDrawerTitle = getTitle();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        tv_ed = (TextView) findViewById(R.id.tv_ed);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item, fileList));

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Switches the action bar title between the chosen file name (mTitle) and the activity
        // title (mDrawerTitle) as the drawer closes and opens.
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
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

        // Entry k corresponds to the file whose name carries the number k+1; some points appear
        // more than once so that several numbers share one location.
        source_point_array.add(new LatLng(37.480031,126.886853));//R09650
        source_point_array.add(new LatLng(37.4813,126.878155));
        source_point_array.add(new LatLng(37.4813,126.878155));
        source_point_array.add(new LatLng(37.420493,126.890421));//R0366L
        source_point_array.add(new LatLng(37.420493,126.890421));
        source_point_array.add(new LatLng(37.36402,126.923632));//R08B10
        source_point_array.add(new LatLng(37.36402,126.923632));
        source_point_array.add(new LatLng(37.382532,126.958257));//R08<>1C
        source_point_array.add(new LatLng(37.383448,126.962293));//R031ED
        source_point_array.add(new LatLng(37.461916,126.863208));//R09ACF
        source_point_array.add(new LatLng(37.4813,126.878155));//R0986B
        source_point_array.add(new LatLng(37.492643,126.899375));//R0B4FC
        source_point_array.add(new LatLng(37.521218,126.926712));//R0467B
        source_point_array.add(new LatLng(37.521218,126.926712));//R04B29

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
     * Takes the number from fixed positions in the name. If index 6 is '.', the number is the
     * single character at index 5; otherwise it is the two characters at indexes 5 and 6. For
     * example, "xxxxx3.csv" gives 3 and uses entry 2, and "xxxxx12.csv" gives 12 and uses entry
     * 11. A name shorter than 7 characters throws StringIndexOutOfBoundsException, and non-digits
     * throw NumberFormatException.
     */
    public void refreshHistory(String filename) {
        String number;
        if(filename.substring(6,7).equals(".")){
            number = filename.substring(5,6);
        }
        else{
            number = filename.substring(5,7);
        }
       Log.d(TAG, "## file name = "+ number);
        source_point = source_point_array.get(Integer.parseInt(number)-1);

        // Clears the previous file's circles, markers and boxes and its kept readings, so results
        // from two files never mix.
        mMap.clear();
        mTraceArray_modified.clear();

        Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + filename);

        HistoryParser hPa = new HistoryParser();
        mTraceArray = hPa.parsing(mRoot + "/" + filename);

        Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());
        // An empty file draws nothing and skips Cal_NLLS, though the marker-click listener is
        // still set below.
        if (mTraceArray.size() != 0) {
            Max_Power = mTraceArray.get(0).getmMaxTraceData();
            Min_Power = Max_Power;
            for (int i = 0; i < mTraceArray.size(); i++) {
                double lat = mTraceArray.get(i).getLatitude();
                double lon = mTraceArray.get(i).getLongitude();
                // Caches the position as a LatLng, which the later drawing code and the camera
                // move read back.
                mTraceArray.get(i).setLatLng(new LatLng(lat, lon));

                float rssii = mTraceArray.get(i).getmMaxTraceData();
                if(Max_Power < rssii)
                { Max_Power = rssii;}
                if(Min_Power > rssii)
                { Min_Power = rssii;}
                        }
            // Cut-off is min + 40% of the span. For example, min -90 and max -50 give -90 + 0.4 *
            // 40 = -74. Min_Power and Max_Power are seeded from this file's first trace.
            double d3 = Max_Power;
            double d4 = Min_Power;
            double cha = (d3-d4)*threshold_percentage;
            sendPolygonThreshold = d4+cha;
            // Centers the camera on the first reading at street-level zoom 16.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));

            PolylineOptions polylineOptions = new PolylineOptions().width(10).color(0x5066FFB2).geodesic(true);

            double[] lat_array = new double[mTraceArray.size()];
            double[] lng_array = new double[mTraceArray.size()];
            int arraycount = mTraceArray.size();
            int arraycount2 = 0;
            // The first pass only counts readings at or above the cut-off, so that the second
            // box's coordinate arrays can be sized before they are filled.
            for (int i = 0; i < arraycount; i++) {
                float rssi = mTraceArray.get(i).getmMaxTraceData();
                if(rssi >= sendPolygonThreshold){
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

                // Groups the frequency digits, so for example 1234567 becomes "1,234,567" with the
                // default locale's separator.
                DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                String freq_str = formatter.format(freq);
                String title = "Frequency = " + freq_str + "   /   \nRSSI = " + rssi;

                double radiusInMeters = 5;
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title("[" + lat + ",  " + lon + "] ")
                        .snippet(title)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

                // Each reading gets a 5 m circle whose fill and stroke both come from setRColor's
                // band for its RSSI.
                CircleOptions circleOptions = new CircleOptions()
                        .center(mTraceArray.get(i).getLatLng())
                        .radius(radiusInMeters)
                        .fillColor(AshadeColor[setRColor(rssi)])
                        .strokeColor(AshadeColor[setRColor(rssi)])
                        .strokeWidth(10);

                Circle circle = mMap.addCircle(circleOptions);

                // The draw polygon
                lat_array[i] = mTraceArray.get(i).getLatLng().latitude;
                lng_array[i] = mTraceArray.get(i).getLatLng().longitude;
                // Kept readings are collected in file order; this shares the Trace objects
                // themselves with mTraceArray, so Cal_NLLS's in-place power conversion also
                // changes the entries in mTraceArray.
                if(rssi > sendPolygonThreshold){
                    mTraceArray_modified.add(mTraceArray.get(i));
                    lat_array2[j] = mTraceArray.get(i).getLatLng().latitude;
                    lng_array2[j] = mTraceArray.get(i).getLatLng().longitude;
                    j++;
                }

                // The draw Trace
                vertex vt = new vertex();
                vt.setLatitude(lat);
                vt.setLongitude(lon);
                vt.setWeight(rssi);
                mLatLng.add(vt);
            }
            // Marks the reference point that the estimate's error distance is measured against.
            MarkerOptions markerOptions_source = new MarkerOptions()
                    .position(source_point)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon_small));
            mMap.addMarker(markerOptions_source);
            // drawPolygon sorts these arrays in place, so afterwards the latitude and longitude
            // entries no longer pair up; only their extremes are used.
            mMap.addPolygon(drawPolygon(lat_array,lng_array,arraycount, 1));
            mMap.addPolygon(drawPolygon(lat_array2,lng_array2,arraycount2, 2));
            // Needs at least one kept reading. When every reading has the same power, the cut-off
            // equals that power, nothing is strictly above it, and Cal_NLLS's get(0) throws.
            Cal_NLLS();

        }

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {
                if (mpreMarker != null) {
                    mpreMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
                }
                String mID = arg0.getId();
                String submID = mID.substring(1, mID.length());
                int submID_int = Integer.parseInt(submID);
                submID_int = submID_int - 2;
                submID = String.valueOf(submID_int);

                Toast.makeText(HistoryActivity_NLLS_Modified.this, submID, Toast.LENGTH_SHORT).show();

                arg0.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_256));

                mpreMarker = arg0;

                return true;
            }
        });

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng point) {
            }
        });

    }
    
    /**
     * Returns the axis-aligned box around the points. It sorts both arrays in place, then takes
     * index 0 as the minimum and index acount-1 as the maximum, which is correct only when acount
     * equals the array length. For example, latitudes {37.5, 37.4, 37.6} give min 37.4 and max
     * 37.6. The corners run top-left, bottom-left, bottom-right, top-right. index 1 strokes the
     * box red and any other index strokes it yellow. acount 0 throws on index -1.
     */
    public PolygonOptions drawPolygon(double[] lat, double[] lng, int acount, int index) {

        double lat_max2;
        double lat_min2;
        double lng_max2;
        double lng_min2;

        Arrays.sort(lat);
        Arrays.sort(lng);

            lat_max2 = lat[acount-1];
            lat_min2 = lat[0];
            lng_max2 = lng[acount-1];
            lng_min2 = lng[0];


            PolygonOptions polygonOptions = new PolygonOptions()
                //Shape the Square
                .add(new LatLng(lat_max2,lng_min2),new LatLng(lat_min2,lng_min2),
                        new LatLng(lat_min2,lng_max2),new LatLng(lat_max2,lng_max2) )
                .strokeWidth(5);

        if (index ==1)
                polygonOptions.strokeColor(Color.RED);
            else
                polygonOptions.strokeColor(Color.YELLOW);

        return polygonOptions;


    }


    /**
     * Linearizes the range equations against the first kept reading and solves the normal
     * equations C = (AᵀA)⁻¹AᵀB, then reads the first two entries of C as latitude and longitude.
     * AᵀA is 3x3 and must be invertible, which needs at least three rows that are not degenerate;
     * otherwise Jama's inverse throws.
     */
    private void Cal_NLLS() {

        Log.d(TAG, "### Cal_NLLS START! mTraceArray.size = "+ mTraceArray_modified.size());

        //measure time
        long starttime = System.currentTimeMillis();
        Log.d(TAG, "### mTraceArray.get(0).getmMaxTraceData()e = "+ String.valueOf(mTraceArray_modified.get(0).getmMaxTraceData()));

        //initialization
        int N = mTraceArray_modified.size()-1;
        double data_A[][] = new double[N][3];
        double data_B[] = new double[N];

        //Input
        double p1_r,x1,y1;
        x1 = mTraceArray_modified.get(0).getLatitude();
        y1 = mTraceArray_modified.get(0).getLongitude();
        p1_r = mTraceArray_modified.get(0).getmMaxTraceData();
        p1_r = Math.pow(10,p1_r/10);

        // convert dBm to linear power
        for(int i =0; i <= N ;i++){
            float rssidb = mTraceArray_modified.get(i).getmMaxTraceData();
            float rssinum =(float) Math.pow(10, rssidb/10.0F);
            mTraceArray_modified.get(i).setmMaxTraceData(rssinum);
        }
        for(int i =0; i < N ; i++){
            for(int j=0; j < 3 ;j++ ){
                switch(j){
                    case 0:
                        // Columns 0 and 1 are twice the coordinate offset of reading i+1 from the
                        // reference reading.
                        data_A[i][j] = (mTraceArray_modified.get(i+1).getLatitude() - x1) * 2;
                        break;
                    case 1:
                        data_A[i][j] = (mTraceArray_modified.get(i+1).getLongitude() - y1) * 2;

                        break;
                    case 2:
                        // The inverse square root of linear power, taken relative to the
                        // reference; for example, 1e-7 mW gives about 3162.3.
                        data_A[i][j] = Math.pow(mTraceArray_modified.get(i+1).getmMaxTraceData(),-0.5) - Math.pow(mTraceArray_modified.get(0).getmMaxTraceData(), -0.5) ;
                        Log.d(TAG, "###### data_A[" + i + "]"+ String.valueOf(mTraceArray_modified.get(i+1).getmMaxTraceData()));
                        break;
                }
            }
        }


        for(int i =0; i < N ;i++) {
            // Difference of the squared coordinate norms between reading i+1 and the reference,
            // matching the doubled-offset columns of A.
            data_B[i] = (Math.pow(mTraceArray_modified.get(i + 1).getLatitude(),2) + Math.pow(mTraceArray_modified.get(i + 1).getLongitude(),2)) - (Math.pow(x1,2) + Math.pow(y1,2));
        }

        // least squares solution C = (A^T A)^-1 A^T B
        Matrix A = new Matrix(data_A);
        // Jama's (double[], int) constructor packs the values column by column into N rows, which
        // here gives an N×1 column vector.
        Matrix B = new Matrix(data_B, N);

        Matrix AT = A.transpose();
        // Despite the name, this is AᵀA, a 3x3 matrix.
        Matrix AAT = AT.times(A);
        Matrix AAT_inverse = AAT.inverse();
        Matrix AAT_inverse_AT= AAT_inverse.times(AT);
        Matrix C = AAT_inverse_AT.times(B);

        //Output
        Log.d(TAG, "##!!!!!# C.get(0,0)= "+ C.get(0,0));
        Log.d(TAG, "##!!!!!# C.get(1,0)= "+ C.get(1,0));
        Log.d(TAG, "##!!!!!# C.get(2,0)= "+ C.get(2,0));

        // C is 3x1; its third entry is logged but not used for the position.
        double lat = C.get(0,0);
        double lon = C.get(1,0);

        Log.d(TAG, "##!!!!!# lat = "+ lat);
        Log.d(TAG, "##!!!!!# lon = "+ lon);


        LatLng res = new LatLng(lat, lon);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(res)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
        mMap.addMarker(markerOptions);

        // Error distance in meters between the estimate and the reference point; refreshText shows
        // it.
        double ed = distanceTo(res, source_point);
        Log.d(TAG, "### RESULT DISTANCE >>  = " + ed + " m");
        long endtime = System.currentTimeMillis();
        Log.d(TAG, "### Cal_NLLS STOP >> Time =  "+ (endtime-starttime)) ;
        refreshText(ed);

    }

    /**
     * Copies both points into the shared Location objects and returns Location.distanceTo, which
     * is the distance in meters on the WGS84 ellipsoid.
     */
    private float distanceTo(LatLng p1, LatLng p2) {
        loc_p1.setLatitude(p1.latitude);
        loc_p1.setLongitude(p1.longitude);
        loc_p2.setLatitude(p2.latitude);
        loc_p2.setLongitude(p2.longitude);
        return loc_p1.distanceTo(loc_p2);
    }


    /**
     * Every weight is 1, so this returns the plain mean of the points; for example, (37.0,127.0)
     * and (37.2,127.2) give (37.1,127.1). An empty list divides 0 by 0 and yields NaN coordinates.
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> al){
        int vertexcount = al.size();
        double weight  = 0;
        double xTemp1 = 0.0,xTemp2=0.0,yTemp1=0.0,yTemp2=0.0;

        for (int i = 0; i < vertexcount; i++) {
            weight = 1;
            xTemp1 += weight;
            xTemp2 += (al.get(i).latitude) * weight;
            yTemp1 += weight;
            yTemp2 += (al.get(i).longitude) * weight;
        }

        double xPoint = xTemp2/xTemp1;
        double yPoint = yTemp2/yTemp1;

        return new LatLng(xPoint, yPoint);
    }


    /**
     * Maps an RSSI to a color index 0..6 using strict greater-than bands from the table chosen by
     * mPowerThreshold. With table 1, -62 gives 5 and -88 gives 0. A value at or below the lowest
     * band, or an unknown table number, also returns 0.
     */
    private int setRColor(float data) {
        int resColor = 0;

        switch (mPowerThreshold) {
            case 1: // 0 ~ -90
                if (data > -60) {
                    resColor = 6;
                } else if (data > -65) {
                    resColor = 5;
                } else if (data > -70) {
                    resColor = 4;
                } else if (data > -75) {
                    resColor = 3;
                } else if (data > -80) {
                    resColor = 2;
                } else if (data > -85) {
                    resColor = 1;
                } else if (data > -90) {
                    resColor = 0;
                }
                break;
            case 2: // 0 ~ -80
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
            case 3: // 0 ~ -70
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

            default:
                break;
        }

        return resColor;
    }

    private void refreshText(double ed){
        // Rounds to three decimals: 12.34567 becomes round(12345.67) = 12346, divided by 1000.0,
        // which gives 12.346.
        tv_ed.setText("Error Distance : " + Math.round(ed*1000 )/1000.0 +" m");
    }

    /**
     * mPath is updated only when strPath is a directory, so getAbsolutePath keeps working from the
     * last valid folder.
     */
    public String[] getFileList(String strPath) {
        File fileRoot = new File(strPath);

        Log.d("FILELIST", "getFileList str path = " + strPath);

        if (fileRoot.isDirectory() == false) {
            Log.d("FILELIST", "fileRoot.isDirectory() == false");
            return null;
        }

        mPath = strPath;

        String [] fileNames = fileRoot.list();
        Arrays.sort(fileNames);

        return fileNames;
    }

    /**
     * ".." drops the last path segment, so "/a/b" becomes "/a"; any other name is appended after a
     * slash.
     */
    public String getAbsolutePath(String strFolder) {
        String strPath;

        if ("..".equals(strFolder)) {
            int pos = mPath.lastIndexOf("/");
            strPath = mPath.substring(0, pos);
        } else {
            strPath = mPath + "/" + strFolder;
        }
        return strPath;
    }

    private void selectItem(int position) {
        // Sets the title before loading so the new file name is already stored in mTitle, and
        // closes the drawer afterwards, which makes onDrawerClosed show that name.
        mDrawerList.setItemChecked(position, true);
        setTitle(fileList[position]);
        refreshHistory(fileList[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored so onDrawerClosed can restore the title after the drawer hides it.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");

        ////////////////////
        // Map Basic Part
        ///////////////////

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
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Every other use of mMap depends on this assignment, because setUpMapIfNeeded only
        // requests the map asynchronously.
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
        mMap.setBuildingsEnabled(true);
    }

    ////////////////////////////////////
// BaseStation
///////////////////////////////////
    public boolean loadBSArray() {
        // Cleared first so reloading never duplicates entries. "Status_size" gives the count, and
        // each entry is stored under "Status_" plus its index; an absent entry is added as null.
        BSPoint.clear();
        SharedPreferences prefs = getSharedPreferences("BSPoint", Context.MODE_PRIVATE);
        int size = prefs.getInt("Status_size", 0);
        if (size == 0) {
            return false;
        }
        Log.d(TAG, "BaseStation loadBSArray size = " + size);
        for (int i = 0; i < size; i++) {
            BSPoint.add(prefs.getString("Status_" + i, null));
        }
        return true;
    }

    private void showBaseStation() {
        String[] latLngArray;
        if (loadBSArray()) {
            for (int i = 0; i < BSPoint.size(); i++) {
                // Each stored entry is "lat, lng", split on a comma with any surrounding spaces.
                latLngArray = BSPoint.get(i).split("\\s*,\\s*");
                LatLng centerLatLng = new LatLng(Double.valueOf(latLngArray[0]), Double.valueOf(latLngArray[1]));
            }
        }
    }



    // Drawer List Click Method
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Forwards the tapped row position, which indexes fileList, to selectItem.
            selectItem(position);
        }
    }


}
