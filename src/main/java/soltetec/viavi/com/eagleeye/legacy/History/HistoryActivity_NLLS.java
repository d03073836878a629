/*
 * Shows one saved measurement file on a Google map and estimates the signal source by a grid
 * search. Picking a file in the drawer runs refreshHistory, which parses the samples, draws a
 * marker and a power-colored circle for each one, outlines the bounding box of all samples and of
 * the strong ones, and splits the full box into a GRID_COUNT by GRID_COUNT grid of centers.
 * Cal_NLLS then scores every center against the strong samples with a log-distance path loss fit,
 * marks the lowest-scoring center, and shows its distance to a reference point chosen by the file
 * number. The map arrives asynchronously through onMapReady, so mMap must be set before any file
 * is chosen.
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
 * Implements OnMapReadyCallback so that the getMapAsync call in setUpMapIfNeeded hands the map
 * back through onMapReady.
 */
public class HistoryActivity_NLLS extends FragmentActivity implements OnMapReadyCallback {

    private String TAG = "EAGLEEYE_HistoryActivity";
    private String mRoot = "", mPath = "";

    String[] fileList;
    /**
     * Holds every sample parsed from the selected file, in file order; each refresh replaces it.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    /**
     * Holds only the samples at or above sendPolygonThreshold, still in file order; Cal_NLLS pairs
     * neighbors in this list, so reordering it changes the result.
     */
    ArrayList<Trace> mTraceArray_modified = new ArrayList<Trace>();

    private GoogleMap mMap;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mPlanetTitles;

    private Marker mpreMarker = null;

    ArrayList<String> BSPoint = new ArrayList<String>();
    /**
     * Holds seven fill colors indexed by the band that setRColor returns, from weakest at 0 to
     * strongest at 6.
     */
    private int[] AshadeColor = new int[7];


    private TextView tv_name, tv_freq, tv_rssi, tv_lat, tv_lon, tv_center, tv_span,tv_ed,tv_alg;
    /**
     * Selects which band table setRColor uses; it stays 1 in this class, so only the first table
     * applies.
     */
    private int mPowerThreshold = 1;
    private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
    private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();

    private double lat_min, lat_max, lng_min, lng_max;
    private double lat_min2, lat_max2, lng_min2, lng_max2;

    private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();

    /**
     * Sets the number of rows and columns of the search grid; the grid arrays are sized from it,
     * and drawGrid and Cal_NLLS loop over it, so all three must see the same value.
     */
    private int GRID_COUNT = 20;

    /**
     * Per-cell arrays indexed [row][column], with row 0 at the northern edge and column 0 at the
     * western edge; refreshHistory reallocates them for each file.
     */
    private LatLngBounds[][] mLatlngBount_GRID;
    private LatLng[][] mLatlng_GRID_center_location;
    private Double[][] mLatlng_GRID_center_LeastSquare;

    /**
     * Scratch list that drawGrid clears and refills with one cell's four corners before it
     * computes that cell's center.
     */
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<>();
    /**
     * Two reused Location objects that distanceTo fills in, which avoids allocating new ones
     * inside the nested search loops.
     */
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");
    private float narrow_threashold = -80;
    /**
     * Minimum sample power for the strong subset; refreshHistory recomputes it from each file's
     * power range.
     */
    private double sendPolygonThreshold = -70;
    private LatLng source_point;
    /**
     * Reference points looked up by file number minus one; refreshHistory measures the error
     * distance against the selected entry.
     */
    private ArrayList<LatLng> source_point_array = new ArrayList<>();

    private double Min_Power = 0;
    private double Max_Power = 0;
    /**
     * Fraction of the power range, counted up from the minimum, at which the strong-sample
     * threshold sits.
     */
    private double threshold_percentage = 0.4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");

        setContentView(R.layout.history_main);
        // Only requests the map here; mMap stays null until onMapReady runs, so refreshHistory
        // depends on that callback having fired first.
        setUpMapIfNeeded();

        // Default reference point; refreshHistory replaces it with the entry chosen by the file
        // name.
        source_point = new LatLng(37.652677, 126.698103);

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        Log.d(TAG, "mRoot = " + mRoot);
        // getFileList returns null when the save path is not a directory, and the replacement with
        // an empty array keeps the adapter and selectItem from receiving null.
        fileList = getFileList(mRoot);
        if (fileList == null)
            fileList = new String[0];
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        tv_ed = (TextView) findViewById(R.id.tv_ed);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The adapter shows the same fileList array that selectItem indexes, so a list position
        // maps straight to a file name.
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item_ori, fileList));


        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Swaps the action bar title between the app title while the drawer is open and the
        // selected file name while it is closed.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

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

        AshadeColor[0] = 0x8866ffb2;
        AshadeColor[1] = 0x8866ff66;
        AshadeColor[2] = 0x88b2ff66;
        AshadeColor[3] = 0x88ffff66;
        AshadeColor[4] = 0x88ffb266;
        AshadeColor[5] = 0x88ff6666;
        AshadeColor[6] = 0x88990000;

        // Entry n holds the reference point for file number n+1, so the list must have at least as
        // many entries as the highest file number.
        source_point_array.add(new LatLng(37.480031,  126.886853));

        source_point_array.add(new LatLng(37.481300,  126.878155));
        source_point_array.add(new LatLng(37.481300,  126.878155));

        source_point_array.add(new LatLng(37.420493,  126.890421));
        source_point_array.add(new LatLng(37.420493,  126.890421));
        source_point_array.add(new LatLng(37.364020,  126.923632));
        source_point_array.add(new LatLng(37.364020,  126.923632));
        source_point_array.add(new LatLng(37.382532,  126.958257));
        source_point_array.add(new LatLng(37.383448,  126.962293));
        source_point_array.add(new LatLng(37.461916,  126.863208));
        source_point_array.add(new LatLng(37.481300,  126.878155));
        source_point_array.add(new LatLng(37.492643,  126.899375));
        source_point_array.add(new LatLng(37.521218,  126.926712));
        source_point_array.add(new LatLng(37.521218,  126.926712));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "#onDestroy");
    }

    /**
     * Forwards a tap on a drawer row to selectItem with the row position.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "#onPause");
    }

    /**
     * Rebuilds the whole map for one file: it resets the per-file state, parses the samples, draws
     * them, builds the grid and then runs the source search. Nothing is drawn when the file has no
     * samples.
     */
    public void refreshHistory(String mFileName) {
        String mName;
        // Reads a one- or two-digit file number that starts at index 5. For "abcde3.txt" index 6
        // is '.', so the number is "3"; for "abcde12.txt" it is "12". Names that are shorter than
        // seven characters, or whose digits are not there, throw at this point.
        if(mFileName.substring(6, 7).equals("."))
            mName = mFileName.substring(5, 6);
        else
             mName = mFileName.substring(5, 7);
        Log.d(TAG, "## file name = "+mName);

        // A file number of 3 selects entry 2 of source_point_array.
        source_point = source_point_array.get(Integer.parseInt(mName)-1);

        // This threshold is only a fallback; when the file has samples it is replaced by the value
        // computed from the power range.
        sendPolygonThreshold = -85;
        GRID_COUNT = 20;

        // Clearing removes every marker, circle and polygon from the previous file before the grid
        // arrays are reallocated for this one.
        mMap.clear();
        mLatlngBount_GRID= new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location =new LatLng[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_LeastSquare= new Double[GRID_COUNT][GRID_COUNT];

        Log.d(TAG, "refreshHistory > pathNfilename = "+mRoot + "/" + mFileName);
        // The path is rebuilt from mRoot and the drawer name, so the file must lie directly inside
        // the save folder.
        mTraceArray = new HistoryParser().parsing(mRoot + "/" + mFileName);
        mTraceArray_modified.clear();
        Log.d(TAG, "refreshHistory > mTraceArray.size() = "+mTraceArray.size());
        // The starting values are bounds, not samples. Max rises to the strongest sample and Min
        // only falls below 0.
        Max_Power = Double.NEGATIVE_INFINITY;
        Min_Power = 0;

        if (mTraceArray.size() != 0) {
            for (int i = 0; i < mTraceArray.size(); i++) {
                double lat, lon;
                lat = mTraceArray.get(i).getLatitude();
                lon = mTraceArray.get(i).getLongitude();
                LatLng position = new LatLng(lat, lon);
                // Caches the LatLng on each Trace, because the drawing and the search below read
                // getLatLng rather than the raw latitude and longitude.
                mTraceArray.get(i).setLatLng(position);

                float tmpFloat= mTraceArray.get(i).getmMaxTraceData();
                if(Max_Power < tmpFloat)
                    Max_Power = tmpFloat;

                if(Min_Power > tmpFloat)
                    Min_Power = tmpFloat;
            }

            // Example: with a strongest sample of -50 and a weakest of -90, the threshold is -90 +
            // 40 × 0.4 = -74, so only samples of -74 or more are kept. Because Min_Power starts at
            // 0, a file whose samples are all positive uses 0 as the low end.
            sendPolygonThreshold = Min_Power + (Max_Power - Min_Power)*threshold_percentage;

            mMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(mTraceArray.get(0).getLatLng(), 16));

            PolylineOptions rectOptions = new PolylineOptions().width(10).color(0x5066ffb2).geodesic(true); //green
            double[] mNamlinglatArray = new double[mTraceArray.size()];
            double[] mNamlinglngArray = new double[mTraceArray.size()];

            // A first pass counts the kept samples so that the arrays below can be sized exactly;
            // the second pass fills them with temp_index.
            int mCount = mTraceArray.size();
            int mSendingCount = 0;
            for(int i=0;i<mCount;i++){
                if(mTraceArray.get(i).getmMaxTraceData()>=sendPolygonThreshold)
                    mSendingCount++;
            }

            double[] mSendinglatArray = new double[mSendingCount];
            double[] mSendinglngArray = new double[mSendingCount];

            int temp_index = 0;

            for (int i = 0; i < mCount; i++) {
                float mTraceData = mTraceArray.get(i).getFrequency();
                float mRData = mTraceArray.get(i).getmMaxTraceData();
                double lat = mTraceArray.get(i).getLatitude();
                double lon = mTraceArray.get(i).getLongitude();

                // Frequencies are shown as whole numbers with grouping separators, so 1850000000.0
                // becomes 1,850,000,000.
                DecimalFormat myFormatter = new DecimalFormat("###,###,###,###");
                String formattedFreqString = myFormatter.format(mTraceData);
                String snippetString= "Frequency = " + formattedFreqString +"   /   "+ "\nRSSI = " + mRData;

                MarkerOptions mMarker1 = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title("[" + lat + ",  " + lon + "] ")
                        .snippet(snippetString)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));

                // Fill and stroke both use the band color from setRColor; for example, -72 falls
                // between -75 and -70 and gets color 3.
                CircleOptions mOption = new CircleOptions()
                        .center(mTraceArray.get(i).getLatLng())
                        .radius(5)
                        .fillColor(AshadeColor[setRColor(mRData)])
                        .strokeColor(AshadeColor[setRColor(mRData)])
                        .strokeWidth(10);

                mMap.addCircle(mOption);
                mMap.addMarker(mMarker1);

                mNamlinglatArray[i] = mTraceArray.get(i).getLatLng().latitude;
                mNamlinglngArray[i] = mTraceArray.get(i).getLatLng().longitude;
                // This uses the same test as the counting loop, which keeps temp_index inside the
                // arrays sized by mSendingCount.
                if(mRData>=sendPolygonThreshold){
                    mTraceArray_modified.add(mTraceArray.get(i));
                    mSendinglatArray[temp_index] = mTraceArray.get(i).getLatLng().latitude;
                    mSendinglngArray[temp_index] = mTraceArray.get(i).getLatLng().longitude;
                    temp_index++;
                }

                // Every sample is also appended to mLatLng as a weighted vertex; this list is not
                // cleared between files.
                vertex tempV = new vertex();
                tempV.setLatitude(lat);
                tempV.setLongitude(lon);
                tempV.setWeight(mRData);
                mLatLng.add(tempV);
            }

            // Marks the reference point looked up from the file number, so the estimate can be
            // compared with it on the map.
            MarkerOptions mMarker2 = new MarkerOptions()
                        .position(source_point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon_small));
            mMap.addMarker(mMarker2);

            // drawPolygon and drawGrid sort these arrays in place, so after this call index i no
            // longer pairs one sample's latitude with its longitude; only the extremes are read
            // afterward.
            PolygonOptions options = drawPolygon(mNamlinglatArray, mNamlinglngArray, mCount, 1);
            PolygonOptions options_modified = drawPolygon(mSendinglatArray, mSendinglngArray, mSendingCount, 2);
            mMap.addPolygon(options);
            mMap.addPolygon(options_modified);
            // The grid spans the bounding box of all samples, not only the strong ones, so the
            // search covers the whole measured area.
            drawGrid(mNamlinglatArray, mNamlinglngArray, mCount);

            // The search must run after drawGrid, because it reads the cell centers that drawGrid
            // stores.
            Cal_NLLS();

        }

        // Returning true consumes marker taps, which stops the map's default info-window and
        // camera behavior.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker arg0) {
                return true;
            }
        });

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng position) {
            }
        });

    }

    /**
     * Builds, but does not add, an axis-aligned rectangle around the given points; opt 1 strokes
     * it red and any other value strokes it yellow. mCount must be at least 1 and no larger than
     * the arrays' length.
     */
    public PolygonOptions drawPolygon(double[] Latarray, double[] Lngarray, int mCount, int opt){
        // lat || lng
        // y-axis || x-axis

        PolygonOptions options;
        double mLatMax = 0.0, mLatMin = 0.0;
        double mLngMax = 0.0, mLngMin =0.0;

        // The two arrays are sorted independently, so the first and last elements give the minimum
        // and maximum of each axis.
        Arrays.sort(Latarray);
        Arrays.sort(Lngarray);

        mLatMax = Latarray[mCount - 1];
        mLatMin = Latarray[0];
        mLngMax = Lngarray[mCount - 1];
        mLngMin = Lngarray[0];

        // Corners run top-left, bottom-left, bottom-right, top-right, with latitude as the
        // vertical axis.
        options = new PolygonOptions()
                .add(new LatLng(mLatMax, mLngMin))
                .add(new LatLng(mLatMin, mLngMin))
                .add(new LatLng(mLatMin, mLngMax))
                .add(new LatLng(mLatMax, mLngMax))
                .strokeWidth(5);
        if(opt==1)
            options.strokeColor(Color.RED);
        else
            options.strokeColor(Color.YELLOW);

        return options;
    }


    /**
     * Splits the bounding box of the given points into GRID_COUNT × GRID_COUNT equal cells and
     * stores each cell's bounds and center. It also draws a small red dot at every center.
     */
    public void drawGrid(double[] Latarray, double[] Lngarray, int mCount){
        double mLatMax = 0.0, mLatMin = 0.0,mLngMax = 0.0, mLngMin =0.0;
        CircleOptions mOption;
        PolygonOptions mGridOptions;
        double Hight, Width;

        Arrays.sort(Latarray);
        Arrays.sort(Lngarray);

        mLatMax = Latarray[mCount - 1];
        mLatMin = Latarray[0];
        mLngMax = Lngarray[mCount - 1];
        mLngMin = Lngarray[0];

        // Example: a longitude span of 0.004 over 20 columns gives cells 0.0002 wide; a span of
        // zero makes every cell zero-sized, and all centers collapse onto one point.
        Width = (mLngMax - mLngMin) / GRID_COUNT;
        Hight = (mLatMax - mLatMin) / GRID_COUNT;
        Log.d(TAG, "### drawGrid >> weight = "+Width + " , hight = "+ Hight);
        int i, j;
        // Row i runs southward from mLatMax and column j runs eastward from mLngMin, matching the
        // indices that Cal_NLLS later reports.
        for (i = 0; i < GRID_COUNT; i++) {
            for (j = 0; j < GRID_COUNT; j++) {
                mGridOptions = new PolygonOptions();
                mGridOptions.add(new LatLng(mLatMax - (Hight * i), (mLngMin + Width * j)), //top-left
                        new LatLng(mLatMax - ((i + 1) * Hight), (mLngMin + Width * j)), //bottom-left
                        new LatLng(mLatMax - ((i + 1) * Hight), (mLngMin + Width * (j + 1))), //bottom-right
                        new LatLng(mLatMax - (Hight * i), mLngMin + Width * (j + 1)) //top-right
                ).strokeWidth(1).strokeColor(Color.RED);

                // LatLngBounds takes the southwest corner first and then the northeast one, so the
                // bottom-left and top-right corners are passed in that order.
                mLatlngBount_GRID[i][j] = new LatLngBounds(new LatLng(mLatMax - ((i + 1) * Hight), (mLngMin + Width * j)), new LatLng(mLatMax - (Hight * i), mLngMin + Width * (j + 1)));
                // The shared list must be cleared for each cell; otherwise the center would
                // average the corners of every earlier cell.
                mLatlng_GRID_arraylist.clear();
                mLatlng_GRID_arraylist.add(new LatLng(mLatMax - (Hight * i), (mLngMin + Width * j))); //top-left
                mLatlng_GRID_arraylist.add(new LatLng(mLatMax - ((i + 1) * Hight), (mLngMin + Width * j))); //bottom-left
                mLatlng_GRID_arraylist.add(new LatLng(mLatMax - ((i + 1) * Hight), (mLngMin + Width * (j + 1)))); //bottom-right
                mLatlng_GRID_arraylist.add(new LatLng(mLatMax - (Hight * i), mLngMin + Width * (j + 1))); //top-right

                mLatlng_GRID_center_location[i][j] = CalculateGoMForGrid(mLatlng_GRID_arraylist);
                //showing a grid center
                mOption = new CircleOptions()
                        .center(mLatlng_GRID_center_location[i][j])
                        .radius(0.5)
                        .fillColor(Color.RED)
                        .strokeColor(Color.RED)
                        .strokeWidth(0);
                mMap.addCircle(mOption);
            }
        }
    }

    /**
     * Scores every grid center as a candidate source and picks the one with the smallest sum of
     * squared residuals. It then places a marker there and reports that center's distance to
     * source_point.
     */
    private void Cal_NLLS() {
        double tempLS = 0.0;
        double tempD1 = 0.0, tempD2 = 0.0;
        float tempP1 = 0.0f, tempP2 = 0.0f;
        double tempP3 = 0.0;
        int CNT =0;
        long start = System.currentTimeMillis();
        Log.d(TAG, "### Cal_NLLS START ");
        for (int i = 0; i < GRID_COUNT; i++) {
            for (int j = 0; j < GRID_COUNT; j++) {
                CNT = 0;
                LatLng tempCenter = mLatlng_GRID_center_location[i][j];
                tempLS = 0.0;
                // sum of squared residuals of the log-distance path loss model over consecutive samples
                for (int k = 0; k < mTraceArray_modified.size()-1; k++) {
                    tempP1 = mTraceArray_modified.get(k).getmMaxTraceData();
                    tempP2 = mTraceArray_modified.get(k+1).getmMaxTraceData();

                    tempD1 = distanceTo(mTraceArray_modified.get(k).getLatLng(),tempCenter);
                    tempD2 = distanceTo(mTraceArray_modified.get(k+1).getLatLng(),tempCenter);

                    // Expected drop from sample k to sample k+1 is 25·log10(d2/d1). For example,
                    // with P1 = -60, P2 = -66, d1 = 100 m and d2 = 200 m, it is 25 × 0.301 ≈ 7.53,
                    // so the residual is 6 − 7.53 = -1.53 and 2.34 is added.
                    tempP3 = Math.log10(tempD2 / tempD1) * 25.0;
                    tempP3 = (tempP1-tempP2-tempP3);

                    tempLS += Math.pow(tempP3, 2);
                    CNT++;

                }
                mLatlng_GRID_center_LeastSquare[i][j] = tempLS;
                Log.d(TAG, "### ["+i +"][" + j + "] = "+ tempLS);
                Log.d(TAG, "### [CNT] = "+ CNT);
            }
        }

        // The starting minimum acts as a cap: a cell is chosen only if its sum is below it, and
        // when none is, the indices stay at cell [0][0].
        double _Min = 10000000;
        double _I = 0, _J = 0;

        for (int i = 0; i < GRID_COUNT; i++) {
            for (int j = 0; j < GRID_COUNT; j++) {
                // The strict comparison keeps the first cell in row-major order on ties. With
                // fewer than two kept samples every sum is 0, so cell [0][0] wins.
                if(mLatlng_GRID_center_LeastSquare[i][j]<_Min){
                    _Min = mLatlng_GRID_center_LeastSquare[i][j];
                    _I = i;
                    _J = j;
                }
            }
        }


        MarkerOptions mMarker = new MarkerOptions()
                .position(mLatlng_GRID_center_location[(int)_I][(int)_J])
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
        double mError = 0;
        // The error is the straight distance in meters between the chosen center and the reference
        // point for this file.
        mError = distanceTo(mLatlng_GRID_center_location[(int)_I][(int)_J], source_point);

        Log.d(TAG, "### RESULT >> ["+(int)_I + "][" + (int)_J+"] = "+_Min);
        Log.d(TAG, "### RESULT DISTANCE >>  = "+ mError+" m");

        mMap.addMarker(mMarker);
        Log.d(TAG, "## Distance to Source point  = " + mError+ " m");
        // The error text is written only when a search runs, so it keeps the previous value when a
        // file has no samples.
        refreshText(mError);
    }


    /**
     * Returns the distance in meters given by Location.distanceTo. Reusing the two fields makes
     * each call overwrite the previous coordinates, so the method is only meant for use on one
     * thread.
     */
    private float distanceTo(LatLng mFrom, LatLng mTo) {
        loc_p1.setLatitude(mFrom.latitude);
        loc_p1.setLongitude(mFrom.longitude);
        loc_p2.setLatitude(mTo.latitude);
        loc_p2.setLongitude(mTo.longitude);
        return loc_p1.distanceTo(loc_p2);
    }

    /**
     * Averages the given points with an equal weight of 1 each, so for a cell's four corners it
     * returns the rectangle's middle. For example, corners at latitudes 10 and 11 and longitudes
     * 20 and 21 give (10.5, 20.5).
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> mArray) {
        double GoX = 0.0, GoY = 0.0;
        double M = 0, Mi = 0;
        int mCount = mArray.size();

        for (int i = 0; i < mCount; i++) {
            Mi = 1.0;
            M += Mi;
            GoX += Mi*mArray.get(i).latitude;
            GoY+= Mi*mArray.get(i).longitude;
        }
        LatLng mLatlng = new LatLng(GoX/M, GoY/M);
        return mLatlng;
    }

    /**
     * Maps a power value to a color index from 0 to 6 through descending cutoffs; each comparison
     * is strict, so a value exactly on a cutoff falls into the lower band. An unmatched
     * mPowerThreshold returns 0.
     */
    private int setRColor(float mRData) {
        int mColorIdx = 0;

        // Example with table 1: -62 is not above -60 but is above -65, so it gets index 5;
        // anything at or below -85 gets 0.
        switch (mPowerThreshold) {
            case 1:
                if (mRData > -60) {
                    mColorIdx = 6;
                } else if (mRData > -65) {
                    mColorIdx = 5;
                } else if (mRData > -70) {
                    mColorIdx = 4;
                } else if (mRData > -75) {
                    mColorIdx = 3;
                } else if (mRData > -80) {
                    mColorIdx = 2;
                } else if (mRData > -85) {
                    mColorIdx = 1;
                } else
                    mColorIdx = 0;
                break;
            case 2:
                if (mRData > -40) {
                    mColorIdx = 6;
                } else if (mRData > -50) {
                    mColorIdx = 5;
                } else if (mRData > -55) {
                    mColorIdx = 4;
                } else if (mRData > -60) {
                    mColorIdx = 3;
                } else if (mRData > -65) {
                    mColorIdx = 2;
                } else if (mRData > -70) {
                    mColorIdx = 1;
                } else
                    mColorIdx = 0;
                break;
            case 3:
                if (mRData > -30) {
                    mColorIdx = 6;
                } else if (mRData > -40) {
                    mColorIdx = 5;
                } else if (mRData > -45) {
                    mColorIdx = 4;
                } else if (mRData > -50) {
                    mColorIdx = 3;
                } else if (mRData > -55) {
                    mColorIdx = 2;
                } else if (mRData > -60) {
                    mColorIdx = 1;
                } else
                    mColorIdx = 0;
                break;

        }
        return mColorIdx;
    }

    /**
     * Shows the error distance rounded to three decimals; for example, 12.34567 becomes
     * round(12345.67) = 12346, which prints as 12.346.
     */
    private void refreshText(double errordistance) {

        errordistance = Math.round(errordistance * 1000);
        errordistance = errordistance/1000;

        tv_ed.setText("Error Distance : "+ errordistance +" m");
    }

    /**
     * Lists the entries of a folder sorted by name and remembers the folder in mPath for
     * getAbsolutePath. It returns null when the path is not a directory.
     */
    public String[] getFileList(String str) {
        File fileRoot = new File(str);
        Log.d("JBLEE", "getFileList str path = " + str);

        if (fileRoot.isDirectory() == false) {
            Log.d("JBLEE", "fileRoot.isDirectory() == false");
            return null;
        }

        mPath = str;

        String[] fileList = fileRoot.list();
        // The sort is lexicographic, so "x10" comes before "x2"; drawer positions follow this
        // order.
        Arrays.sort(fileList);

        return fileList;
    }

    /**
     * Resolves a name against mPath: ".." drops the last path segment, turning "/a/b" into "/a",
     * and any other name is appended after a slash.
     */
    public String getAbsolutePath(String filename) {

        String absoultPath;

        if ("..".equals(filename)) {
            int tempPosition = mPath.lastIndexOf("/");
            absoultPath = mPath.substring(0, tempPosition);
        } else {
            absoultPath = mPath + "/" + filename;
        }

        return absoultPath;
    }

    /**
     * Marks the row, shows the file name as the title, redraws the map for that file and closes
     * the drawer; the redraw needs the map to be ready already.
     */
    private void selectItem(int position) {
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
        // Syncs the drawer indicator with the drawer's restored open or closed state once the
        // activity is set up.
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
        // The toggle needs configuration changes passed on so that its indicator stays in step
        // with the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Asks the map fragment in the layout for the map; the result arrives later through
     * onMapReady.
     */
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
        }
    }

    private void setUpMap() {
    }

    /**
     * Reloads the base station strings from the "BSPoint" preferences, where "Status_size" gives
     * the count and "Status_0" onward hold the entries. It returns false when the count is 0 or
     * missing.
     */
    public boolean loadBSArray() {
        BSPoint.clear();

        SharedPreferences prefs = getSharedPreferences("BSPoint", MODE_PRIVATE);
        // A missing count defaults to 0, which is treated the same as an empty list.
        int size = prefs.getInt("Status_size", /* default value */0);

        if (size == 0)
            return false;

        Log.d(TAG, "BaseStation loadBSArray size = "+ size);

        for (int i = 0; i < size; i++)
            BSPoint.add(prefs.getString("Status_" + i, null));

        return true;

    }

    /**
     * Parses each stored base station entry into a LatLng once loadBSArray has found at least one
     * entry.
     */
    private void showBaseStation() {
        if (loadBSArray() == true) {
            for (int i = 0; i < BSPoint.size(); i++) {

                // Entries are expected as "latitude, longitude"; the split allows spaces around
                // the comma, so "37.5 , 126.9" yields two tokens.
                String[] BSTokens = BSPoint.get(i).split("\\s*,\\s*");
                LatLng BSLatlng = new LatLng(Double.valueOf(BSTokens[0]), Double.valueOf(BSTokens[1]));

            }
        }
    }

}
