/*
 * Shows a saved measurement trace on a map and looks for the grid position whose distances best
 * fit the power changes along the trace. Picking a file in the drawer calls refreshHistory, which
 * parses it into mTraceArray and draws a colored circle and a marker for each point. Tapping
 * markers copies those points into mTraceArray_MakePoint. The OK button starts algorithm mode over
 * the selected points or over all of them, and the arrow buttons move currentPointNo through that
 * set and redraw through updateAlg. updateAlg builds a padded box and a 20 by 20 grid from the
 * points before the current one, and Cal_NLLS scores each cell center and pins the lowest score.
 */
package soltetec.viavi.com.eagleeye.legacy.History;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.android.gms.maps.CameraUpdate;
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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.WriteXml;

/**
 * Registers itself through getMapAsync as the map callback. Every drawing method dereferences
 * mMap, so none of them can run before onMapReady has stored it.
 */
public class HistoryActivity_Pathloss extends FragmentActivity implements OnMapReadyCallback {
    private String TAG = "EAGLEEYE_HistoryActivity";

    private GoogleMap mMap;
    final Context mContext = this;

    /**
     * Save directory whose entries fill the drawer; refreshHistory resolves file names against it.
     */
    private String mRoot = "";
    /**
     * Set by getFileList when the directory is valid, and used as the base path in
     * getAbsolutePath.
     */
    private String mPath = "";
    private String[] mPlanetTitles;
    String[] fileList;

    /**
     * Points of the loaded file; refreshHistory fills in their LatLng. After a "new" run this
     * field refers to the same list object as mTraceArray_MakePoint.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    /**
     * Points picked by tapping markers, kept in tap order. Each entry is an element taken from
     * mTraceArray, and a marker whose title is already "Selected" is not added again.
     */
    ArrayList<Trace> mTraceArray_MakePoint = new ArrayList<Trace>();

    private Marker mpreMarker = null;
    ArrayList<String> BSPoint = new ArrayList<String>();
    /**
     * Filled in onCreate and read only through setRColor, whose result always lies within 0 to 6.
     */
    private int[] AshadeColor = new int[7];
    /**
     * Chooses which band table setRColor uses. Values 1, 2 and 3 have tables; any other value
     * leaves every point at shade 0.
     */
    private int mPowerThreshold = 2;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    ImageButton ib_left, ib_right;
    Button btn_save, btn_ok;

    /**
     * refreshHistory appends one vertex per drawn point, carrying its position and its power as
     * the weight.
     */
    private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
    private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();
    private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();

    /**
     * Number of cells per side of the search grid, so each Cal_NLLS run scores 20 × 20 = 400
     * centers.
     */
    private final int GRID_COUNT = 20;
    private double lat_min, lat_max, lng_min, lng_max;
    private double lat_min2, lat_max2, lng_min2, lng_max2;
    private LatLngBounds[][] mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
    private LatLng[][] mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
    /**
     * Score for each grid cell. It is allocated only in refreshHistory, so Cal_NLLS needs
     * refreshHistory to have run first.
     */
    private Double[][] mLatlng_GRID_center_LeastSquare;
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();

    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();
    private ArrayList<Marker> mMarker_ArrList = new ArrayList<Marker>();
    private ArrayList<Circle> mCircle_ArrList = new ArrayList<Circle>();
    /**
     * Index in mTraceArray of the point that the position marker shows. updateAlg uses only the
     * points before it, so a value of 0 means no points.
     */
    private int currentPointNo = 0;
    private Marker myPositionMarker = null;
    /**
     * Set by the OK button and cleared when a file is loaded. While it is false, the save and
     * arrow buttons only show a toast.
     */
    private boolean isAlgmode = false;

    /**
     * Scratch objects that distanceTo reuses for every distance; the provider string only labels
     * them.
     */
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    /**
     * Result pin and bounding outline from the last step. Each is removed before its replacement
     * is drawn.
     */
    private Marker resMarker = null;
    private Polygon resPolygon = null;

    /**
     * Size of the active point set; the right arrow stops at lastalgSize - 1.
     */
    private int lastalgSize = 0;

    /**
     * getMapAsync only requests the map, so mMap is still null when this method returns. The
     * listeners set up here use the map only when the user acts later.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        Log.d(TAG, "#onCreate");
        setContentView(R.layout.history_main_makepoint);

        setUpMapIfNeeded();

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        Log.d(TAG, "mRoot = " + mRoot);
        // A missing save directory gives null. An empty array lets the drawer adapter work with no
        // entries.
        fileList = getFileList(mRoot);
        if (fileList == null)
            fileList = new String[0];

        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        mDrawerList.setAdapter(new ArrayAdapter(this, R.layout.drawer_list_item_ori, fileList));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Switches the action bar title between the app title while the drawer is open and the
        // loaded file name once it closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,  R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close){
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

        // translucent shades, index 0 for the weakest signal up to 6 for the strongest
        AshadeColor[0] = 0x8866FFB2;
        AshadeColor[1] = 0x8866FF66;
        AshadeColor[2] = 0x88B2FF66;
        AshadeColor[3] = 0x88FFFF66;
        AshadeColor[4] = 0x88FFB266;
        AshadeColor[5] = 0x88FF6666;
        AshadeColor[6] = 0x88990000;

        btn_save = (Button) findViewById(R.id.btn_hisSave);
        btn_ok = (Button) findViewById(R.id.btn_hisOk);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no selection, the user is asked to confirm a run on every loaded point. Yes
                // still returns early when nothing is loaded, because refreshHistory("all") reads
                // point 0.
                if (mTraceArray_MakePoint.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity_Pathloss.this);
                    builder.setMessage("포인트가 선택되지 않았습니다. 전체 포인트로 수행하시겠습니까?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (mTraceArray.size() == 0)
                                        return;
                                    isAlgmode = true;
                                    refreshHistory("all");
                                    currentPointNo = 0;
                                    // The step limit is the number of loaded points, because "all"
                                    // keeps mTraceArray as it is.
                                    lastalgSize = mTraceArray.size();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).show();
                } else {
                    isAlgmode = true;
                    // The "new" case makes mTraceArray the selection list, so later steps walk the
                    // selected points in tap order. The enclosing else branch guarantees that list
                    // has at least one point.
                    refreshHistory("new");
                    currentPointNo = 0;
                    lastalgSize = mTraceArray_MakePoint.size();
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAlgmode) {
                    Toast.makeText(HistoryActivity_Pathloss.this, "points is no set.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog opens only when some points were tapped. Algorithm mode alone is not
                // enough here.
                if (mTraceArray_MakePoint.size() > 0) {
                    Log.d(TAG, "#btn_save.setOnClick");
                    LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mContext);
                    View promptView = layoutInflaterAndroid.inflate(R.layout.savedialog, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setView(promptView);

                    final EditText et_save = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
                    // The suggested name is the current time as year-month-day-hour-minute-second
                    // joined by dashes, which the user can edit.
                    String FILE_NAME = DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString();
                    et_save.setText(FILE_NAME);

                    alertDialogBuilder.setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // get user input
                                    String fileName = et_save.getText().toString();
                                    // An emptied field shows a toast and writes nothing.
                                    if (fileName.isEmpty()) {
                                        Toast.makeText(HistoryActivity_Pathloss.this, "File Name is NULL.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    WriteXml writer = new WriteXml(fileName, 0);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                }
            }
        });

        ib_left = (ImageButton) findViewById(R.id.ib_priv);
        ib_right = (ImageButton) findViewById(R.id.ib_next);

        ib_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isAlgmode) {
                    Toast.makeText(HistoryActivity_Pathloss.this, "points is not set.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Steps back but never below 0. updateAlg runs only at 1 or more, because it needs
                // at least one earlier point to build the box.
                currentPointNo--;
                if (currentPointNo < 0)
                    currentPointNo = 0;
                if (currentPointNo >= 1)
                    updateAlg();

                Toast.makeText(HistoryActivity_Pathloss.this, "currentPointNo = " + currentPointNo, Toast.LENGTH_SHORT).show();
            }
        });

        //click listener called when ImageButton is clicked
        ib_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isAlgmode) {
                    Toast.makeText(HistoryActivity_Pathloss.this, "points is no set.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stops at the last index of the active set. Moving from 0 to 1 is the first step
                // that gives updateAlg a single earlier point.
                if (currentPointNo < (lastalgSize - 1)) {
                    currentPointNo++;
                    updateAlg();
                } else
                    Toast.makeText(HistoryActivity_Pathloss.this, "Last aPoint.", Toast.LENGTH_SHORT).show();

                Toast.makeText(HistoryActivity_Pathloss.this, "currentPointNo = " + currentPointNo, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Moves the position marker to the current point and uses the currentPointNo points before it
     * to redraw the outline and the grid, then reruns Cal_NLLS. currentPointNo must be at least 1,
     * since drawPolygon and drawGrid read index size - 1; both arrow handlers keep to this.
     * myPositionMarker exists once refreshHistory has run with "all" or "new".
     */
    public void updateAlg() {
        myPositionMarker.setPosition(mTraceArray.get(currentPointNo).getLatLng());

        int size = currentPointNo;
        double lat[] = new double[size];
        double lng[] = new double[size];
        for (int i = 0; i < currentPointNo; i++) {
            lat[i] = mTraceArray.get(i).getLatLng().latitude;
            lng[i] = mTraceArray.get(i).getLatLng().longitude;
        }

        if (resPolygon != null)
            resPolygon.remove();
        // drawPolygon sorts lat and lng in place, so drawGrid then receives arrays that are
        // already sorted. The extremes it reads are the same either way.
        resPolygon = mMap.addPolygon(drawPolygon(lat, lng, size));
        drawGrid(lat, lng, size);

        Cal_NLLS();
    }

    /**
     * Fills the bounds and center arrays for all cells but draws nothing on the map. Each axis is
     * sorted on its own, so the pairing of latitude and longitude is lost, but only the minimum
     * and maximum of each axis are used.
     */
    public void drawGrid(double lat[], double lng[], int size) {
        Arrays.sort(lat);
        Arrays.sort(lng);

        double latMax = lat[size - 1];
        double latMin = lat[0];
        double lngMax = lng[size - 1];
        double lngMin = lng[0];

        double cha = 0;
        // The larger of the two spans pads both axes equally. For example, spans of 0.001 in
        // latitude and 0.002 in longitude give cha = 0.002.
        if ((latMax - latMin) > (lngMax - lngMin)) {
            cha = (latMax - latMin);
        } else {
            cha = (lngMax - lngMin);
        }

        // The box grows by three spans on each side. In the example above this gives ranges of
        // 0.013 and 0.014, so each cell is 0.00065 high and 0.0007 wide. With a single point both
        // spans are zero and every cell collapses onto that point.
        latMax = latMax + cha * 3;
        latMin = latMin - cha * 3;
        lngMax = lngMax + cha * 3;
        lngMin = lngMin - cha * 3;

        double width, height;    //size of one grid cell in longitude and latitude
        width = (lngMax - lngMin) / (double) GRID_COUNT;
        height = (latMax - latMin) / (double) GRID_COUNT;

        Log.d(TAG, "### drawGrid >> weight = " + width + " , hight = " + height);

        // Row i counts south from latMax and column j counts east from lngMin, so cell [0][0] is
        // the north-west corner.
        for (int i = 0; i < GRID_COUNT; i++)
            for (int j = 0; j < GRID_COUNT; j++) {
                // Corners are given south-west first, then north-east, as LatLngBounds expects.
                // height and width are never negative, so this order always holds.
                mLatlngBount_GRID[i][j] = new LatLngBounds(new LatLng(latMax - height * (i + 1), lngMin + width * j), new LatLng(latMax - height * i, lngMin + width * (j + 1)));
                // One list is reused for every cell and holds its four corners in the order NW,
                // SW, SE, NE. Their mean is the cell center stored below.
                mLatlng_GRID_arraylist.clear();
                mLatlng_GRID_arraylist.add(new LatLng(latMax - height * i, lngMin + width * j));
                mLatlng_GRID_arraylist.add(new LatLng(latMax - height * (i + 1), lngMin + width * j));
                mLatlng_GRID_arraylist.add(new LatLng(latMax - height * (i + 1), lngMin + width * (j + 1)));
                mLatlng_GRID_arraylist.add(new LatLng(latMax - height * i, lngMin + width * (j + 1)));
                mLatlng_GRID_center_location[i][j] = CalculateGoMForGrid(mLatlng_GRID_arraylist);
            }
    }

    /**
     * Builds a red outline of the same padded box that drawGrid computes, but does not add it to
     * the map. The caller adds it and keeps the Polygon so it can be removed later. Sorting
     * changes the caller's arrays.
     */
    public PolygonOptions drawPolygon(double lat[], double lng[], int size) {
        Arrays.sort(lat);
        Arrays.sort(lng);

        double latMax = lat[size - 1];
        double latMin = lat[0];
        double lngMax = lng[size - 1];
        double lngMin = lng[0];
        double cha = 0;
        double lat_cha = (latMax - latMin);
        double lng_cha = (lngMax - lngMin);

        if (lat_cha > lng_cha) {
            cha = lat_cha;
        } else {
            cha = lng_cha;
        }

        // Scaling cha once here gives the same three-span padding that drawGrid applies.
        cha = cha * 3;
        latMax = latMax + cha;
        latMin = latMin - cha;
        lngMax = lngMax + cha;
        lngMin = lngMin - cha;

        Log.d(TAG, "lat_cha = " + lat_cha);
        Log.d(TAG, "lng_cha = " + lng_cha);
        PolygonOptions polygon = new PolygonOptions()
                .add(new LatLng(latMax, lngMin),
                        new LatLng(latMin, lngMin),
                        new LatLng(latMin, lngMax),
                        new LatLng(latMax, lngMax)).strokeWidth(5);
        polygon.strokeColor(Color.RED);

        return polygon;
    }

    /**
     * For each cell center, sums over each consecutive pair of points in mTraceArray the square of
     * (P_k − P_{k+1} − 25 × log10(d_{k+1} / d_k)), where d is the distance to that center.
     * Example: powers of -60 and -70 at 10 m and 100 m give (10 − 25 × 1)² = 225. The sum reads
     * every pair in mTraceArray, while the grid comes only from the points before currentPointNo.
     * With fewer than two points every score is 0.
     */
    private void Cal_NLLS() {
        if (resMarker != null)
            resMarker.remove();

        long mStart = System.currentTimeMillis();
        Log.d(TAG, "### Cal_NLLS START ");

        for (int i = 0; i < GRID_COUNT; i++) {
            for (int j = 0; j < GRID_COUNT; j++) {
                LatLng point = mLatlng_GRID_center_location[i][j];
                double kaVal = 0.0;
                for (int k = 0; k < (mTraceArray.size() - 1); k++) {
                    kaVal += Math.pow(mTraceArray.get(k).getmMaxTraceData() - mTraceArray.get(k + 1).getmMaxTraceData() -
                            Math.log10(distanceTo(mTraceArray.get(k + 1).getLatLng(), point) / distanceTo(mTraceArray.get(k).getLatLng(), point)) * 25, 2);
                }
                mLatlng_GRID_center_LeastSquare[i][j] = kaVal;
            }
        }

        // The strict < keeps the first cell in row-major order when scores tie. If no score falls
        // below 10000000, the pin goes to cell [0][0].
        double min = 10000000;
        int minI=0, minJ=0;
        for (int i = 0; i < GRID_COUNT; i++)
            for (int j = 0; j < GRID_COUNT; j++) {
                if (mLatlng_GRID_center_LeastSquare[i][j] < min) {
                    min = mLatlng_GRID_center_LeastSquare[i][j];
                    minI = i;
                    minJ = j;
                }
            }

        // The pin marks the chosen cell's center, not a point interpolated between cells.
        MarkerOptions marker2 = new MarkerOptions().position(mLatlng_GRID_center_location[minI][minJ]).icon(BitmapDescriptorFactory.fromResource(R.drawable.pinicon));
        Log.d(TAG, "### RESULT >> [" + minI + "][" + minJ + "] = " + min);
        resMarker = mMap.addMarker(marker2);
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
     * Returns the distance in meters from Location.distanceTo. The two scratch objects are reused,
     * which avoids two allocations for each of the many calls that Cal_NLLS makes per step.
     */
    private float distanceTo(LatLng l1, LatLng l2) {
        loc_p1.setLatitude(l1.latitude);
        loc_p1.setLongitude(l1.longitude);
        loc_p2.setLatitude(l2.latitude);
        loc_p2.setLongitude(l2.longitude);

        return loc_p1.distanceTo(loc_p2);
    }

    /**
     * The argument is either a file name under mRoot or one of the keywords "all" and "new". The
     * keywords reuse points already loaded and show the position marker at point 0; a file name
     * reloads the points and leaves algorithm mode. Both keyword cases read index 0, so they need
     * at least one point.
     */
    public void refreshHistory(String pathNfilename) {
        // Clearing the map removes every overlay, including the result pin and the outline. The
        // score arrays are also rebuilt here, which Cal_NLLS depends on.
        mMap.clear();
        mMarker_ArrList.clear();

        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_LeastSquare = new Double[GRID_COUNT][GRID_COUNT];

        // The joined path is only logged; the default case builds it again for the parser.
        String uri = mRoot + "/" + pathNfilename;
        Log.d(TAG, "refreshHistory > pathNfilename = " + uri);

        switch (pathNfilename) {
            case "all": {
                myPositionMarker = mMap.addMarker(new MarkerOptions().title("MYLOCATION").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_1_160px)).position(mTraceArray.get(0).getLatLng()));
            }
            break;
            case "new": {
                // From here on both fields refer to the same list. Adding to one shows up in the
                // other, and clearing one clears both.
                mTraceArray = mTraceArray_MakePoint;
                myPositionMarker = mMap.addMarker(new MarkerOptions().title("MYLOCATION").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_1_160px)).position(mTraceArray.get(0).getLatLng()));
            }
            break;
            default: {
                // When the two fields share a list after a "new" run, this also empties the
                // selection before the new file replaces mTraceArray.
                mTraceArray.clear();
                mTraceArray_MakePoint.clear();
                currentPointNo = 0;

                HistoryParser mHistoryParser = new HistoryParser();
                // The parsed list replaces the old one. Its size becomes the step limit until OK
                // sets a new one.
                mTraceArray = mHistoryParser.parsing(mRoot + "/" + pathNfilename);
                isAlgmode = false;
                lastalgSize = mTraceArray.size();

                Log.d(TAG, "refreshHistory > mTraceArray.size() = " + mTraceArray.size());
            }
            break;
        }

        // An empty file draws nothing but still installs the marker click listener below.
        if (mTraceArray.size() != 0) {
            //일단 포인트 생성
            double lat;
            double log;
            // LatLng is derived from the stored latitude and longitude. Later code, including
            // updateAlg and Cal_NLLS, reads it through getLatLng.
            for (int i = 0; i < mTraceArray.size(); i++) {
                lat = mTraceArray.get(i).getLatitude();
                log = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(lat, log));
            }

            // Centers the camera on the first point at zoom level 18.
            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 18);
            mMap.animateCamera(location);
            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(10)
                    .color(0x5066FFB2)
                    .geodesic(true);

            double lat_temp[] = new double[mTraceArray.size()];
            double lng_temp[] = new double[mTraceArray.size()];

            //최대 배열수를 구함
            int size = mTraceArray.size();

            float maxValue = -9999;

            for (int i = 0; i < size; i++) {
                float temp = mTraceArray.get(i).getmMaxTraceData();
                if (temp > maxValue)
                    maxValue = temp;
            }

            float bwvalue;
            String bwstrvalue;
            DecimalFormat decFormat = new DecimalFormat("###,###,###,###");

            for (int i = 0; i < size; i++) {
                float fq = mTraceArray.get(i).getFrequency();
                bwvalue = mTraceArray.get(i).getmMaxTraceData();
                lat = mTraceArray.get(i).getLatitude();
                log = mTraceArray.get(i).getLongitude();
                String fqlat = decFormat.format(fq);
                // The marker title carries the point's power value as text. The click listener
                // later replaces it with "Selected".
                bwstrvalue = String.valueOf(bwvalue);	//파워값만 받음
                MarkerOptions marker = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title(bwstrvalue)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pinmarker_up));


                // An 8 m circle whose fill and stroke both use the shade that setRColor picks for
                // this point's power.
                CircleOptions ConnerConcentricCircle = new CircleOptions()
                        .center(mTraceArray.get(i).getLatLng())
                        .radius(8)
                        .fillColor(AshadeColor[setRColor(bwvalue)])
                        .strokeColor(AshadeColor[setRColor(bwvalue)])
                        .strokeWidth(10);

                mCircle_ArrList.add(mMap.addCircle(ConnerConcentricCircle));
                // Markers are added in mTraceArray order, so a marker's index in mMarker_ArrList
                // equals its point's index. The click listener relies on this.
                mMarker_ArrList.add(mMap.addMarker(marker));

                lat_temp[i] = mTraceArray.get(i).getLatLng().latitude;
                lng_temp[i] = mTraceArray.get(i).getLatLng().longitude;

                // Each vertex carries the point's raw latitude and longitude together with its
                // power as the weight.
                vertex mvertex = new vertex();
                mvertex.setLatitude(lat);
                mvertex.setLongitude(log);
                mvertex.setWeight(bwvalue);
                mLatLng.add(mvertex);
            }
        }

        // Each refresh installs a new listener in place of the previous one. The returned true
        // consumes the tap, so no info window opens.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                if ("Selected".equals(marker.getTitle())) {
                    Toast.makeText(HistoryActivity_Pathloss.this, marker.getId() + " is already selected.", Toast.LENGTH_SHORT).show();
                    return true;
                }

                String markers_text = marker.getId();
                // Looks the marker up in mMarker_ArrList, whose order follows mTraceArray. Markers
                // not in that list, such as the position marker or the result pin, are ignored.
                int markers_int = mMarker_ArrList.indexOf(marker);
                if (markers_int < 0)
                    return true;

                String msg = String.valueOf(markers_int);
                Toast.makeText(HistoryActivity_Pathloss.this, msg, Toast.LENGTH_SHORT).show();
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
                marker.setTitle("Selected");
                // Selection order is tap order, which sets the stepping order after OK runs on the
                // selection.
                mTraceArray_MakePoint.add(mTraceArray.get(markers_int));
                Log.d(TAG, "mTraceArray_MakePoint.add > " + markers_int);
                return true;
            }
        });
    }

    /**
     * Plain mean of the given points: each point adds 1 to both counters, so lat_per and lng_per
     * end equal to size. It is called only with a cell's four corners, which gives the cell's
     * center.
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> mLatlng_arrlist) {
        int size = mLatlng_arrlist.size();
        double lat_sum = 0.0;
        double lng_sum = 0.0;
        double lat_per = 0.0;
        double lng_per = 0.0;

        for (int i = 0; i < size; i++) {
            lat_per = lat_per + 1.0;
            lat_sum = lat_sum + 1.0 * (double) mLatlng_arrlist.get(i).latitude;
            lng_per = lng_per + 1.0;
            lng_sum = lng_sum + 1.0 * (double) mLatlng_arrlist.get(i).longitude;
        }

        double lat_avg = lat_sum / lat_per;
        double lng_avg = lng_sum / lng_per;

        return new LatLng(lat_avg, lng_avg);
    }

    /**
     * Maps a power value to a shade index from 0 to 6 using the table chosen by mPowerThreshold.
     * The bounds are exclusive: with table 2, -45 gives 5 and -50 gives 4. Values at or below a
     * table's last bound, and every value when mPowerThreshold is not 1 to 3, keep the initial 0.
     */
    private int setRColor(float bwvalue) {
        int Rcolor = 0;
        if (mPowerThreshold == 1) {
            if (bwvalue > -55)
                Rcolor = 6;
            else if (bwvalue > -60)
                Rcolor = 5;
            else if (bwvalue > -65)
                Rcolor = 4;
            else if (bwvalue > -70)
                Rcolor = 3;
            else if (bwvalue > -75)
                Rcolor = 2;
            else if (bwvalue > -80)
                Rcolor = 1;
            else if (bwvalue > -90)
                Rcolor = 0;
            else if (bwvalue == -90)
                Rcolor = 0;
        } else if (mPowerThreshold == 2) {
            if (bwvalue > -40)
                Rcolor = 6;
            else if (bwvalue > -50)
                Rcolor = 5;
            else if (bwvalue > -55)
                Rcolor = 4;
            else if (bwvalue > -60)
                Rcolor = 3;
            else if (bwvalue > -65)
                Rcolor = 2;
            else if (bwvalue > -70)
                Rcolor = 1;
            else if (bwvalue > -80)
                Rcolor = 0;
            else if (bwvalue == -80)
                Rcolor = 0;
        } else if (mPowerThreshold == 3) {
            if (bwvalue > -30)
                Rcolor = 6;
            else if (bwvalue > -40)
                Rcolor = 5;
            else if (bwvalue > -45)
                Rcolor = 4;
            else if (bwvalue > -50)
                Rcolor = 3;
            else if (bwvalue > -55)
                Rcolor = 2;
            else if (bwvalue > -60)
                Rcolor = 1;
            else if (bwvalue > -70)
                Rcolor = 0;
            else if (bwvalue == -70)
                Rcolor = 0;
        }
        return Rcolor;
    }

    /**
     * Returns the directory's entry names in String sort order, or null when the path is not a
     * directory. On success it also stores the path in mPath for getAbsolutePath.
     */
    public String[] getFileList(String str) {
        File fileRoot = new File(str);
        Log.d("JBLEE", "getFileList str path = " + str);

        if(fileRoot.isDirectory() == false){
            Log.d("JBLEE", "fileRoot.isDirectory() == false");
            return null;
        }else{
            mPath = str;
            String[] filePath;
            filePath = fileRoot.list();
            Arrays.sort(filePath);
            return filePath;
        }
    }

    /**
     * Resolves a name against mPath: ".." drops the last segment, so "/a/b" becomes "/a"; any
     * other name is appended after a slash.
     */
    public String getAbsolutePath(String fPath) {
        String mPath_new;

        if ("..".equals(fPath)) {
            int i = mPath.lastIndexOf("/");
            mPath_new = mPath.substring(0, i);
        } else {
            mPath_new = mPath + "/" + fPath;
        }

        return mPath_new;
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * position indexes fileList, the same array given to the drawer adapter, so a tap loads that
     * file and replaces whatever was drawn.
     */
    private void selectItem(int position) {

        mDrawerList.setItemChecked(position, true);

        setTitle(fileList[position]);
        refreshHistory(fileList[position]);

        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Keeps mTitle in step with the action bar, so onDrawerClosed restores the loaded file's name.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    /**
     * mMap stays null until onMapReady, which sets the same UI options. Whichever of the two runs
     * later applies them.
     */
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

    protected void onPostResume() {
        super.onPostResume();
        Log.d(TAG, "#onPostResume");
    }

    protected void onStart() {
        super.onStart();
        Log.d(TAG, "#onStart");
    }

    protected void onStop() {
        super.onStop();
        Log.d(TAG, "#onStop");
    }

    /**
     * syncState runs after onCreate and state restore, so the drawer indicator matches whether the
     * drawer is open.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "#onBackPressed");
        finish();
    }

    /**
     * Passes the change on to the toggle so the drawer indicator stays consistent with the new
     * configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);

    }

    /**
     * The map arrives later through onMapReady. The null check keeps a second request from being
     * made once mMap is set.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment)).getMapAsync(this);
        }
    }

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

    }

    /**
     * Reads "Status_size" and then "Status_0" onward from the "BSPoint" preferences into BSPoint.
     * Returns false when the size is missing or 0, and any missing entry is added as null.
     */
    public boolean loadBSArray() {
        BSPoint.clear();
        SharedPreferences prefs = getSharedPreferences("BSPoint", Context.MODE_PRIVATE);
        int size = prefs.getInt("Status_size", 0);
        if (size == 0)
            return false;
        Log.d(TAG, "BaseStation loadBSArray size = " + size);
        for (int i = 0; i < size; i++) {
            BSPoint.add(prefs.getString("Status_" + i, null));
        }
        return true;
    }

    /**
     * Each entry is read as latitude and longitude separated by a comma, with optional whitespace
     * around it. The first two fields are parsed as doubles.
     */
    private void showBaseStation() {
        if (loadBSArray() == true) {
            double latvalue = 0.0;
            double lngvalue = 0.0;
            for (int i = 0; i < BSPoint.size(); i++) {
                String[] arr_str = BSPoint.get(i).split("\\s*,\\s*");
                latvalue = Double.valueOf(arr_str[0]);
                lngvalue = Double.valueOf(arr_str[1]);
                LatLng point = new LatLng(latvalue, lngvalue);
            }
        }
    }
}
