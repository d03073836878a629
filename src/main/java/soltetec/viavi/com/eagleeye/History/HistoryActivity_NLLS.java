/*
 * Replays a saved signal trace on a Google Map and estimates where its transmitter lies. A file
 * picked from the drawer, which lists the sorted names under EagleeyeUtils.PATH_EAGLE_SAVE, is
 * parsed by HistoryParser in refreshHistory. That method plots every sample as a marker and a
 * colour-banded circle, keeps the samples whose max trace value reaches a cut-off 40% up the
 * file's power range, and outlines both sample sets with bounding rectangles. drawGrid then splits
 * the full rectangle into a square grid of cell centres, and Cal_NLLS marks the centre whose
 * predicted power drops best match the measured ones. It shows that centre's distance to a
 * reference point chosen by digits in the file name; the map must be ready and drawGrid must run
 * before Cal_NLLS.
 */
package soltetec.viavi.com.eagleeye.History;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
 * Registered as the map callback in setUpMapIfNeeded, so mMap stays null until onMapReady runs.
 * Every drawing method below dereferences mMap and so depends on that callback having arrived
 * first.
 */
public class HistoryActivity_NLLS extends FragmentActivity implements OnMapReadyCallback {
    private String TAG = "EAGLEEYE_HistoryActivity";

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String[] mPlanetTitles;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * Directory scanned for trace files in onCreate and prefixed to the chosen name in
     * refreshHistory.
     */
    private String mRoot = "";
    /**
     * Set by getFileList only when its argument is a directory; getAbsolutePath builds paths on
     * it.
     */
    private String mPath = "";
    private GoogleMap mMap;

    private TextView tv_name;
    private TextView tv_alg;
    private TextView tv_ed;
    private TextView tv_lat;
    private TextView tv_lon;
    private TextView tv_freq;
    private TextView tv_rssi;
    private TextView tv_span;
    private TextView tv_center;
    String[] fileList;
    /**
     * Replaced wholesale on each refreshHistory by the parser's result; each Trace gets its LatLng
     * filled in there before any drawing code reads getLatLng().
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    ArrayList<Trace> mTraceArray_modified = new ArrayList<Trace>(); /* threshold 이상으로 잘라낸 array */
    private Marker mpreMarker = null;
    ArrayList<String> BSPoint = new ArrayList<String>();

    /**
     * Seven fill colours indexed by setRColor's 0 to 6 result, with the lowest index used for the
     * weakest band.
     */
    private int[] AshadeColor = new int[7];
    /**
     * Selects which of setRColor's three band tables applies; it stays 1 in the shown code, so the
     * -60 to -90 table is used.
     */
    private int mPowerThreshold = 1;

    private double lat_min;
    private double lat_max;
    private double lng_min;
    private double lng_max;

    private double lat_min2;
    private double lat_max2;
    private double lng_min2;
    private double lng_max2;

    private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
    private ArrayList<vertex> mLatLng2= new ArrayList<vertex>();
    private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();

    /**
     * Cells per side of the search grid. refreshHistory resets it before allocating the three
     * per-cell arrays, whose sizes must match it because drawGrid and Cal_NLLS loop to GRID_COUNT.
     */
    private int GRID_COUNT = 20;
    /**
     * Per-cell bounds, row i counted southward from the top edge and column j eastward from the
     * west edge.
     */
    private LatLngBounds[][] mLatlngBount_GRID;
    /**
     * Per-cell centre, the candidate transmitter position that Cal_NLLS scores.
     */
    private LatLng[][] mLatlng_GRID_center_location;
    /**
     * Per-cell sum of squared residuals; a smaller value means a better fit.
     */
    private Double[][] mLatlng_GRID_center_LeastSquare;
    /**
     * Scratch list reused by drawGrid to pass one cell's four corners to CalculateGoMForGrid; it
     * is cleared before each cell.
     */
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();
    /**
     * Scratch Location objects reused by distanceTo; each call overwrites the coordinates of both.
     */
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    private float narrow_threashold = -80;

    /**
     * Reference transmitter position, used only to measure the error of the estimate.
     * refreshHistory overwrites this default from source_point_array.
     */
    private LatLng source_point;

    /**
     * RSSI cut-off: samples at or above it feed Cal_NLLS and the second rectangle. It is
     * recomputed per file from the file's power range.
     */
    private double sendPolygonThreshold = -70;

    /**
     * Indexed by file number minus one, so only file numbers 1 to 14 resolve to a point.
     */
    private ArrayList<LatLng> source_point_array = new ArrayList<LatLng>();

    /**
     * Extremes of the per-sample max trace values of the current file, seeded and updated in
     * refreshHistory.
     */
    private double Min_Power = 0;
    private double Max_Power = 0;

    /**
     * Fraction of the span from weakest to strongest sample at which the cut-off sits.
     */
    private double threshold_percentage = 0.4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");
        setContentView(R.layout.history_main);
        setUpMapIfNeeded();

        source_point = new LatLng(37.652677, 126.698103);

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        Log.d(TAG, "mRoot = " + mRoot);

        fileList = getFileList(mRoot);
        // getFileList returns null when mRoot is not a directory; the empty array lets the adapter
        // show an empty drawer instead of failing on null.
        if (fileList == null) fileList = new String[0];

        // Both titles start as the activity title; setTitle later changes only mTitle, which
        // onDrawerClosed restores.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        tv_ed = (TextView) findViewById(R.id.tv_ed);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set up the drawer's list view with items and click listener
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, fileList));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // enable ActionBar app icon to behave as action to toggle nav drawer
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };


        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Loads the base-station entries saved in shared preferences; see loadBSArray and
        // showBaseStation.
        showBaseStation();

        AshadeColor[0] = 0x8866FFB2;
        AshadeColor[1] = 0x8866FF66;
        AshadeColor[2] = 0x88B2FF66;
        AshadeColor[3] = 0x88FFFF66;
        AshadeColor[4] = 0x88FFB266;
        AshadeColor[5] = 0x88FF6666;
        AshadeColor[6] = 0x88990000;

        // 중복 점 있는 GPS 좌표들

        source_point_array.add(new LatLng(37.480031, 126.886853));		// 1
        source_point_array.add(new LatLng(37.481300, 126.878155));		// 2

        source_point_array.add(new LatLng(37.481300, 126.878155));		// 3
        source_point_array.add(new LatLng(37.420493, 126.890421));		// 4

        source_point_array.add(new LatLng(37.420493, 126.890421));		// 5
        source_point_array.add(new LatLng(37.364020, 126.923632));		// 6

        source_point_array.add(new LatLng(37.364020, 126.923632));		// 7
        source_point_array.add(new LatLng(37.382532, 126.958257));		// 8

        source_point_array.add(new LatLng(37.383448, 126.962293));		// 9
        source_point_array.add(new LatLng(37.461916, 126.863208));		// 10

        source_point_array.add(new LatLng(37.481300, 126.878155));		// 11
        source_point_array.add(new LatLng(37.492643, 126.899375));		// 12

        source_point_array.add(new LatLng(37.521218, 126.926712));		// 13
        source_point_array.add(new LatLng(37.521218, 126.926712));		// 14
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

    public void refreshHistory(String filename) {
        // the file number (one or two digits) selects the known source point
        String number;
        // The number comes from fixed offsets. If index 6 holds a dot, the single character at
        // index 5 is used; otherwise the two characters at indices 5 and 6 are used. For example,
        // '7' at index 5 followed by '.' gives "7" and source_point_array index 6. Names shorter
        // than 7 characters make substring throw.
        if (filename.substring(6,7).equals(".")) number = filename.substring(5,6);
        else number = filename.substring(5,7);

        Log.d(TAG, "## file name = " + number);
        // parseInt throws NumberFormatException on non-digits, and get throws
        // IndexOutOfBoundsException for numbers outside 1 to 14.
        source_point = source_point_array.get(Integer.parseInt(number)-1);

        // Used only while the file has no traces; otherwise it is replaced from the power range
        // below.
        sendPolygonThreshold = -85;
        GRID_COUNT = 20; /* 20x20 grid */

        // Removes the previous file's markers, circles and polygons; this needs onMapReady to have
        // set mMap.
        mMap.clear();

        // Fresh per-file arrays, so no cell from the previous file survives. drawGrid fills the
        // first two and Cal_NLLS fills the third.
        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_LeastSquare = new Double[GRID_COUNT][GRID_COUNT];

        Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + filename);
        HistoryParser hPa = new HistoryParser();
        mTraceArray = hPa.parsing(mRoot + "/" + filename);
        // Emptied because kept samples are appended again for each file.
        mTraceArray_modified.clear();
        Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());

        // Because of these seeds, Max_Power never ends below -100 and Min_Power never above 0,
        // whatever the samples are.
        Max_Power = -100;
        Min_Power = 0;

        if (mTraceArray.size() != 0) {
            for (int a = 0; a < mTraceArray.size(); a++) {
                double lat = mTraceArray.get(a).getLatitude();
                double lon = mTraceArray.get(a).getLongitude();
                mTraceArray.get(a).setLatLng(new LatLng(lat, lon));
                float rssi = mTraceArray.get(a).getmMaxTraceData();
                if(Max_Power < rssi)
                {
                    Max_Power = rssi;
                }

                if(Min_Power > rssi)
                {
                    Min_Power = rssi;
                }

            }

            // Worked example: strongest -60 and weakest -90 give cha = 30 × 0.4 = 12 and a cut-off
            // of -78, so -75 is kept and -80 is dropped.
            double cha = (Max_Power-Min_Power) * threshold_percentage;
            sendPolygonThreshold = Min_Power + cha;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));

            new PolylineOptions().width(10).color(0x5066FFB2).geodesic(true);

            double[] lat_array = new double[mTraceArray.size()];
            double[] lng_array = new double[mTraceArray.size()];
            int arraycount = mTraceArray.size();

            /* 포인트가 생각보다 만흠.. 그래서 일정 threshld 처럼 약한것들 제끼고 area 새루다가 array size에 맞춰야함.. */
            int arraycount2 = 0;
            // This counting pass sizes lat_array2 and lng_array2 exactly. The filling pass below
            // uses the same comparison, so count never exceeds arraycount2.
            for(int j=0; j < arraycount; j++) {
                float rssi = mTraceArray.get(j).getmMaxTraceData();
                if (rssi >= sendPolygonThreshold) {
                    arraycount2++;
                }
            }

            double[] lat_array2 = new double[arraycount2];
            double[] lng_array2 = new double[arraycount2];

            int count = 0;
            for (int i = 0; i < arraycount; i++) {
                float freq = mTraceArray.get(i).getFrequency();
                float rssi = mTraceArray.get(i).getmMaxTraceData();
                double lat = mTraceArray.get(i).getLatitude();
                double lon = mTraceArray.get(i).getLongitude();

                // Groups the frequency's digits by thousands with no decimal part, e.g. 433920000
                // becomes 433,920,000 with the locale's separator.
                DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                String str = formatter.format(freq);
                String title = "Frequency = " + str + "   /   \nRSSI = " + rssi;

                double radiusInMeters = 5.0;

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title("[" + lat + ",  " + lon + "] ")
                        .snippet(title)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

                // Fill and stroke share the band colour from setRColor, so each sample shows as a
                // 5 m disc shaded by its strength.
                CircleOptions circleOptions = new CircleOptions()
                        .center(mTraceArray.get(i).getLatLng()) //setting position
                        .radius(radiusInMeters) //radius
                        .fillColor(AshadeColor[setRColor(rssi)]) // shade
                        .strokeColor(AshadeColor[setRColor(rssi)]) // stroke
                        .strokeWidth(10); //strokewidth
                mMap.addCircle(circleOptions);
                mMap.addMarker(markerOptions);

                // Every sample goes into these arrays, which feed the outer rectangle and the
                // grid.
                lat_array[i] = mTraceArray.get(i).getLatLng().latitude;
                lng_array[i] = mTraceArray.get(i).getLatLng().longitude;

                // Only samples at or above the threshold take part in Cal_NLLS, in their recorded order.
                if(rssi >= sendPolygonThreshold){
                    mTraceArray_modified.add(mTraceArray.get(i));

                    lat_array2[count] = mTraceArray.get(i).getLatLng().latitude;
                    lng_array2[count] = mTraceArray.get(i).getLatLng().longitude;
                    count++;
                }

                vertex vt = new vertex();
                vt.setLatitude(lat);
                vt.setLongitude(lon);
                vt.setWeight(rssi);
                mLatLng.add(vt);
            }

            // Marks the reference source position with its own icon so the estimate can be
            // compared with it on the map.
            MarkerOptions markerOptions_source = new MarkerOptions()
                    .position(source_point)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon_small));

            mMap.addMarker(markerOptions_source);

            // drawPolygon sorts the arrays it receives in place. After this line lat_array and
            // lng_array are sorted independently and no longer pair by index; drawGrid needs only
            // their extremes.
            mMap.addPolygon(drawPolygon(lat_array, lng_array, arraycount, 1));
            // drawPolygon reads index acount-1, so this call needs at least one sample at or above
            // the cut-off.
            mMap.addPolygon(drawPolygon(lat_array2, lng_array2, arraycount2, 2));

            // Must run before Cal_NLLS, because it fills the cell-centre array that Cal_NLLS
            // scores.
            drawGrid(lat_array, lng_array, arraycount);

            Cal_NLLS();
        }

        // Returning true consumes the tap, so the map's default reaction (info window and camera
        // move) does not happen.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {
                return true;
            }
        });

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng arg0) {
            }
        });
    }

    /**
     * Builds the axis-aligned bounding rectangle with corners NW, SW, SE, NE. Both arrays are
     * sorted whole, so they must hold exactly acount entries, acount at least 1, for the last
     * entry to be the maximum. index 1 draws red and any other value draws yellow.
     */
    public PolygonOptions drawPolygon(double[] lat, double[] lng, int acount, int index) {
        Arrays.sort(lat);
        Arrays.sort(lng);

        double lat_max = lat[acount-1];
        double lat_min = lat[0];
        double lng_max = lng[acount-1];
        double lng_min = lng[0];

        PolygonOptions polygonOptions = new PolygonOptions()
                .add(new LatLng(lat_max, lng_min), new LatLng(lat_min, lng_min)
                        , new LatLng(lat_min, lng_max), new LatLng(lat_max, lng_max))
                .strokeWidth(5);

        if(index == 1)
            polygonOptions.strokeColor(0xffff0000);
        else
            polygonOptions.strokeColor(0xffffff00);

        return polygonOptions;
    }

    /**
     * Lays a GRID_COUNT × GRID_COUNT grid over the samples' bounding box, storing each cell's
     * bounds and centre and dotting the centre on the map. Like drawPolygon, it sorts the arrays
     * in place and needs acount of at least 1.
     */
    public void drawGrid(double[] lat, double[] lng, int acount) {
        Arrays.sort(lat);
        Arrays.sort(lng);

        double lat_max = lat[acount-1];
        double lat_min = lat[0];
        double lng_max = lng[acount-1];
        double lng_min = lng[0];

        // Worked example: a latitude span of 0.002 over 20 cells gives hight 0.0001. Row 0 then
        // spans lat_max-0.0001 to lat_max, and row 19 ends at lat_min. If all samples share a
        // latitude or longitude, the cells collapse to zero height or width.
        double hight = (lat_max - lat_min)/GRID_COUNT;
        double width = (lng_max - lng_min)/GRID_COUNT;

        Log.d(TAG, "### drawGrid >> weight = " + width + " , hight = " + hight);

        for(int i=0; i<GRID_COUNT; i++) {
            for(int j=0; j<GRID_COUNT; j++) {
                PolygonOptions polygonOptions = new PolygonOptions()
                        .add(new LatLng(lat_max-(hight*(i)), lng_min+(width*(j))),
                                new LatLng((lat_max-(hight*(i+1))), lng_min+(width*(j))),
                                new LatLng((lat_max-(hight*(i+1))), lng_min+(width*(j+1))),
                                new LatLng(lat_max-(hight*(i)), lng_min+(width*(j+1))))
                        .strokeWidth(1)
                        .strokeColor(0xffff0000);

                // LatLngBounds takes the southwest corner first. Rows run downward from lat_max,
                // so the i+1 edge is the southern one.
                mLatlngBount_GRID[i][j] = new LatLngBounds(new LatLng(lat_max-(hight*(i+1)), lng_min+(width*(j))),
                        new LatLng((lat_max-(hight*(i))), lng_min+(width*(j+1))));

                mLatlng_GRID_arraylist.clear();

                mLatlng_GRID_arraylist.add(new LatLng((lat_max-(hight*i)), lng_min+(width*(j))));
                mLatlng_GRID_arraylist.add(new LatLng((lat_max-(hight*(i+1))), lng_min+(width*(j))));
                mLatlng_GRID_arraylist.add(new LatLng((lat_max-(hight*(i+1))), lng_min+(width*(j+1))));
                mLatlng_GRID_arraylist.add(new LatLng((lat_max-(hight*(i))), lng_min+(width*(j+1))));

                // With the four corners equally weighted, this yields the cell's geometric centre.
                mLatlng_GRID_center_location[i][j] = CalculateGoMForGrid(mLatlng_GRID_arraylist);

                CircleOptions circle_bs = new CircleOptions()
                        .center(mLatlng_GRID_center_location[i][j]) //setting position
                        .radius(0.5) //radius
                        .fillColor(0xffff0000) // shade
                        .strokeWidth(0)
                        .strokeColor(0xffff0000); // stroke
                mMap.addCircle(circle_bs);

            }
        }
    }

    /**
     * Grid search for the transmitter. For each cell centre it sums squared residuals between the
     * measured and model power drops over consecutive kept samples. It then marks the cell with
     * the smallest sum and reports that cell's distance to source_point.
     */
    private void Cal_NLLS() {
        System.currentTimeMillis();

        Log.d(TAG, "### Cal_NLLS START ");

        int cnt = 0;

        for(int i=0; i<GRID_COUNT; i++) {
            for (int j = 0; j < GRID_COUNT; j++) {
                LatLng xy = mLatlng_GRID_center_location[i][j];
                double Sum_res_err = 0; //Summation of final error

                // Pairs are consecutive in recording order (k with k+1), giving size-1 terms. With
                // zero or one kept sample every sum stays 0, and cell [0][0] wins.
                for (int k = 0; k < mTraceArray_modified.size() - 1; k++) {
                    // Measured drop in received power from sample k to sample k+1.
                    double p_kl = mTraceArray_modified.get(k).getmMaxTraceData() - mTraceArray_modified.get(k+1).getmMaxTraceData();
                    // Model drop under the log-distance path-loss model with 10·n = 25. Worked
                    // example: if sample k+1 is ten times farther from the candidate than k, the
                    // model gives 25. A measured drop from -60 to -70 gives 10, a residual of -15,
                    // and 225 once squared. A candidate exactly on a sample makes a distance zero,
                    // so the sum becomes infinite or NaN.
                    double p_kl_err = 25 * Math.log10(distanceTo(mTraceArray_modified.get(k + 1).getLatLng(), xy) / distanceTo(mTraceArray_modified.get(k).getLatLng(), xy));
                    double res_err = p_kl - p_kl_err;

                    res_err = Math.pow(res_err, 2.0);
                    Sum_res_err += res_err;

                    cnt++;
                }
                mLatlng_GRID_center_LeastSquare[i][j] = Sum_res_err;

                Log.d(TAG, "### [" + i + "][" + j + "] = " + Sum_res_err);
                Log.d(TAG, "### [CNT] = " + cnt);

                cnt = 0;
            }
        }

        // The strict < keeps the first cell in row-major order on ties. NaN sums never compare
        // lower. If no sum is below 1e7, [0][0] is kept.
        double min = 10000000;

        int x_point = 0;
        int y_point = 0;

        for(int m=0; m<GRID_COUNT; m++) {
            for (int n = 0; n < GRID_COUNT; n++) {
                if(mLatlng_GRID_center_LeastSquare[m][n] < min) {
                    x_point = m;
                    y_point = n;

                    min = mLatlng_GRID_center_LeastSquare[m][n];
                }
            }
        }

        MarkerOptions markerOptions = new MarkerOptions()
                .position(mLatlng_GRID_center_location[x_point][y_point])
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

        // Error distance in metres between the estimated cell centre and the reference source.
        double ed = distanceTo(mLatlng_GRID_center_location[x_point][y_point],source_point);

        Log.d(TAG, "### RESULT >> [" + x_point + "][" + y_point + "] = " + min);
        Log.d(TAG, "### RESULT DISTANCE >>  = " + ed + " m");

        mMap.addMarker(markerOptions);
        Log.d(TAG, "## Distance to Source point  = " + ed + " m");
        refreshText(ed);
    }

    /**
     * Distance in metres from Location.distanceTo. The two member Location objects are reused, and
     * each call overwrites their coordinates.
     */
    private float distanceTo(LatLng p1, LatLng p2) {
        loc_p1.setLatitude(p1.latitude);
        loc_p1.setLongitude(p1.longitude);
        loc_p2.setLatitude(p2.latitude);
        loc_p2.setLongitude(p2.longitude);

        return loc_p1.distanceTo(loc_p2);
    }

    /**
     * Weighted centroid with every weight fixed at 1, so the result is the plain mean of the
     * latitudes and of the longitudes. For example, two corners at 37.0010 and two at 37.0000
     * average 37.0005. An empty list divides 0 by 0 and yields NaN coordinates.
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> al)
    {
        int vertexcount = al.size();

        double weight = 1;
        double xPoint=0, yPoint=0;
        double adivb=0, bdivb=0, xTemp1=0, xTemp2=0, yTemp1=0, yTemp2=0;

        for(int i =0; i< vertexcount; i++)
        {
            adivb = weight;
            bdivb = weight;

            xTemp1 += adivb;
            xTemp2 += al.get(i).latitude*adivb;
            yTemp1 += bdivb;
            yTemp2 += al.get(i).longitude*bdivb;
        }
        xPoint = xTemp2 / xTemp1;
        yPoint = yTemp2 / yTemp1;
        return new LatLng(xPoint, yPoint);

    }

    /**
     * Maps an RSSI to a colour index through descending bands chosen by mPowerThreshold, each band
     * exclusive at its lower bound. In table 1, -72 fails > -70 but passes > -75, giving 3, and
     * exactly -60 gives 5. Values at or below the last bound, and unknown tables, give 0.
     */
    private int setRColor(float data) {
        int resColor = 0;
        switch(mPowerThreshold)
        {
            case 1:
            {
                if(data > -60) resColor = 6;
                else if(data > -65) resColor = 5;
                else if(data > -70) resColor = 4;
                else if(data > -75) resColor = 3;
                else if(data > -80) resColor = 2;
                else if(data > -85) resColor = 1;
                else if(data > -90) resColor = 0;
                break;
            }
            case 2:
            {
                if(data > -40) resColor = 6;
                else if(data > -50) resColor = 5;
                else if(data > -55) resColor = 4;
                else if(data > -60) resColor = 3;
                else if(data > -65) resColor = 2;
                else if(data > -70) resColor = 1;
                else if(data > -80) resColor = 0;
                break;
            }
            case 3:
            {

                if(data > -30) resColor = 6;
                else if(data > -40) resColor = 5;
                else if(data > -45) resColor = 4;
                else if(data > -50) resColor = 3;
                else if(data > -55) resColor = 2;
                else if(data > -60) resColor = 1;
                else if(data > -70) resColor = 0;
                break;
            }
            default:
                break;
        }
        return resColor;
    }

    private void refreshText(double ed) {
        // Rounds to three decimals: 12.34567 × 1000 rounds to 12346, which divided by 1000
        // displays as 12.346.
        tv_ed.setText("Error Distance : " + Math.round(ed*1000)/(double)1000 +" m");
    }

    /**
     * Returns null when the path is not a directory; otherwise it returns entry names sorted
     * lexicographically, so a name with 10 sorts before one with 2 at the same position. mPath is
     * updated only in the directory case.
     */
    public String[] getFileList(String strPath)
    {
        String[] strFiles = null;
        File fileRoot = new File(strPath);

        Log.d("DEVLOG", "getFileList str path = " + strPath);

        if(!fileRoot.isDirectory()) {
            Log.d("DEVLOG", "fileRoot.isDirectory() == false");
            return strFiles;
        }

        mPath = strPath;
        strFiles = fileRoot.list();
        Arrays.sort(strFiles);

        return strFiles;
    }

    /**
     * ".." drops the last path segment, so /a/b becomes /a; any other name is appended after a
     * slash. An mPath with no slash makes lastIndexOf return -1, and substring then throws.
     */
    public String getAbsolutePath(String strFolder)
    {
        String strPath;
        if("..".equals(strFolder))
        {
            int pos;
            pos = mPath.lastIndexOf("/");
            strPath = mPath.substring(0, pos);
        }
        else
        {
            strPath = mPath + "/" + strFolder;
        }

        return strPath;
    }

    /**
     * Forwards drawer taps to selectItem. The position indexes fileList directly because the
     * adapter was built from that same array.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Marks the row, shows the file name as the title, draws the file on the map, then closes the
     * drawer.
     */
    private void selectItem(int position) {
        // Highlight the selected item, update the title, and close the drawer
        mDrawerList.setItemChecked(position, true);
        setTitle(fileList[position]);
        refreshHistory(fileList[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Keeps mTitle in step so that onDrawerClosed restores the selected file name.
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
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        Log.d(TAG, "#onPostResume");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d(TAG, "#onStart");
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(TAG, "#onStop");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // You need to call this way, so the DrawerToggle can pick up the events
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
        // The toggle is told about the new configuration so its drawer indicator stays in step.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The only place mMap is set; refreshHistory clears it and draws on it.
        mMap = googleMap;
        setUpMap();
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment))
                    .getMapAsync(this);
        }
    }
    /**
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {

    }

    /**
     * Reads a count from Status_size, then entries Status_0 upward, from the BSPoint preferences.
     * Returns false when the count is 0 or the key is absent. A missing entry key adds null to
     * BSPoint.
     */
    public boolean loadBSArray() {
        BSPoint.clear();
        SharedPreferences prefs = getSharedPreferences("BSPoint", Context.MODE_PRIVATE);
        int size = prefs.getInt("Status_size", 0);

        if(size == 0)
        {
            return false;
        }
        else
        {
            Log.d(TAG,"BaseStation loadBSArray size = " + size);
            for(int i=0;i<size;i++)
            {
                BSPoint.add(prefs.getString("Status_" + i, null));
            }
        }
        return true;
    }

    private void showBaseStation()
    {
        if(loadBSArray())
        {
            for(int k=0;k<BSPoint.size();k++)
            {
                // Each entry is split on a comma with optional surrounding spaces. A null entry
                // makes split throw, and non-numeric parts make Double.valueOf throw
                // NumberFormatException.
                String[] latLngArray = BSPoint.get(k).split("\\s*,\\s*");
                new LatLng(Double.valueOf(latLngArray[0]),Double.valueOf(latLngArray[1]));
            }
        }
    }
}
