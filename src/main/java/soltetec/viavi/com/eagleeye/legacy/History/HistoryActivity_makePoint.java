/*
 * Shows a saved measurement history on a Google map and estimates a source position from it with a
 * grid search. Choosing a file in the drawer parses it into a list of traces and draws each one as
 * a power-colored circle with a tappable marker. Each tap appends that trace, in tap order, to a
 * separate selection list. OK starts step mode on the selected traces, or on all of them. Each
 * step moves the position marker, boxes the earlier traces with a margin, splits the box into a 20
 * by 20 grid, and pins the cell center whose least-squares residual is smallest. Fields carry
 * state between methods: refreshHistory resets the grid arrays, drawGrid fills the cell centers
 * and Cal_NLLS reads them, so that order must hold.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.WriteXml;

/**
 * Implements OnMapReadyCallback because the map arrives asynchronously in onMapReady; until then
 * mMap is null and none of the map-drawing methods can run.
 */
public class HistoryActivity_makePoint extends FragmentActivity implements OnMapReadyCallback {
    private String TAG = "EAGLEEYE_HistoryActivity";
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle, mTitle;
    private String[] mPlanetTitles;
    private GoogleMap mMap;
    Button btn_ok, btn_save;
    final Context mContext = this;
    private String mRoot = "";
    private String mPath = "";
    String[] fileList;
    /**
     * Traces of the loaded history file, each with latitude, longitude, frequency and max power.
     * After refreshHistory("new") this field refers to the same list object as
     * mTraceArray_MakePoint, so a change to one shows in the other.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<>();
    /**
     * Traces the user tapped on the map, appended in tap order. Once OK runs in selection mode,
     * that order is the sequence updateAlg steps through.
     */
    ArrayList<Trace> mTraceArray_MakePoint = new ArrayList<>();
    private Marker mpreMarker = null;
    ArrayList<String> BSPoint = new ArrayList<>();

    private double lat_max, lat_min, lng_max, lng_min;
    private double lat_max2, lat_min2, lng_max2, lng_min2;

    /**
     * Seven colors for the circles' fill and stroke, indexed 0 to 6 by setRColor, with the weakest
     * power band at index 0.
     */
    private int AshadeColor[] = new int[7];
    /**
     * Picks which threshold table setRColor uses. Only 1, 2 and 3 have tables; any other value
     * gives every point index 0.
     */
    private int mPowerThreshold = 2;

    private ArrayList<vertex> mLatLng = new ArrayList<>();
    private ArrayList<vertex> mLatLng2 = new ArrayList<>();

    private ArrayList<Polygon> mGridBlock = new ArrayList<>();

    private final int GRID_COUNT = 20; // 가로, 세로를 N등분 한다.
    /**
     * Bounds of each grid cell. Row i counts down from the box's north edge and column j counts
     * east from its west edge; drawGrid refills them on every step.
     */
    private LatLngBounds[][] mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
    /**
     * Center of each cell, written by drawGrid; these are the candidate positions that Cal_NLLS
     * scores.
     */
    private LatLng[][] mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
    /**
     * Residual sum per cell. It is allocated only in refreshHistory, so Cal_NLLS can run only
     * after at least one refresh.
     */
    private Double[][] mLatlng_GRID_center_LeastSquare;
    /**
     * Scratch list holding one cell's four corners. It is cleared and refilled for every cell
     * before that cell's center is computed.
     */
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<>();
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<>();
    /**
     * Trace markers kept in trace order, so a marker's index here equals its trace's index in
     * mTraceArray. The position marker is never added to this list.
     */
    private ArrayList<Marker> mMarker_ArrList = new ArrayList<>();
    private ArrayList<Circle> mCircle_ArrList = new ArrayList<>();
    /**
     * Step index into mTraceArray. updateAlg puts the position marker on this trace and fits using
     * only the traces before it.
     */
    private int currentPointNo = 0;
    private Marker myPositionMarker = null;
    ImageButton ib_left, ib_right; // moving array index
    /**
     * Set when OK starts step mode and cleared when a file is loaded. While it is false, Save and
     * both step buttons only show a toast.
     */
    private boolean isAlgmode = false;

    /**
     * These two Location objects serve as scratch storage for distanceTo, which overwrites both on
     * every call.
     */
    Location loc_p1 = new Location("dummyprovider"); // Find X,Y Location
    Location loc_p2 = new Location("dummyprovider"); // Find X,Y Location


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");
        setContentView(R.layout.history_main_makepoint);
        // The map is requested asynchronously, so mMap is still null when onCreate finishes.
        setUpMapIfNeeded();

        mRoot =  EagleeyeUtils.PATH_EAGLE_SAVE;					// 디렉토리 루트 경로를 지정한다.
        Log.d(TAG,"mRoot = "+mRoot);
        fileList = getFileList(mRoot);	// 전달받은 루트 경로를 fileList에 넣는다.
        // Replaces the null that getFileList returns for a non-directory, so the drawer adapter
        // always receives an array.
        if (fileList == null) fileList = new String[0];

        // Both titles start as the activity title. selectItem later sets mTitle to the chosen file
        // name, which onDrawerClosed restores.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set up the drawer's list view with items and click listener
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item_ori , fileList));	// adapter 값 지정 fileList는 list 아이템들을 담고 있음
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);


        // setRColor selects from these entries, using index 0 for the weakest band and 6 for the
        // strongest.
        AshadeColor[0] = -2006515790;
        AshadeColor[1] = -2006515866;
        AshadeColor[2] = -2001535130;
        AshadeColor[3] = -1996488858;
        AshadeColor[4] = -1996508570;
        AshadeColor[5] = -1996528026;
        AshadeColor[6] = -2003238912;


        btn_save = (Button) findViewById(R.id.btn_hisSave);
        btn_ok		= (Button) findViewById(R.id.btn_hisOk);


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no tapped points, the user is asked whether to run on every loaded trace
                // instead; otherwise the tapped selection is used.
                if(mTraceArray_MakePoint.size() == 0){
                    new AlertDialog.Builder(HistoryActivity_makePoint.this)
                            .setMessage("\ud3ec\uc778\ud2b8\uac00 \uc120\ud0dd\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4. \uc804\uccb4 \ud3ec\uc778\ud2b8\ub85c \uc218\ud589\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // refreshHistory("all") reads the first trace for the position
                                    // marker, so with no loaded traces this returns before calling
                                    // it.
                                    if (mTraceArray.size() == 0) return;
                                    isAlgmode = true;
                                    // refreshHistory clears the map and recreates the grid arrays
                                    // first; only then are the step index and its upper bound
                                    // reset for the new run.
                                    refreshHistory("all");
                                    currentPointNo = 0;
                                    lastalgSize = mTraceArray.size();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }else{
                    isAlgmode = true;
                    // The "new" mode makes mTraceArray the selection list itself. lastalgSize
                    // below therefore counts the tapped points, and updateAlg walks them in tap
                    // order.
                    refreshHistory("new");
                    currentPointNo = 0;
                    lastalgSize = mTraceArray_MakePoint.size();
                }
            }
        });

        // 저장해야 한다.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // make point record.
                if(isAlgmode == false){
                    Toast.makeText(HistoryActivity_makePoint.this, "points is no set.", Toast.LENGTH_SHORT).show();
                }else{
                    // Saving needs at least one tapped point. After a run on all points the
                    // selection list is empty, so pressing Save does nothing.
                    if(mTraceArray_MakePoint.size() > 0){
                        Log.d(TAG,"#btn_save.setOnClick");
                        LayoutInflater li = LayoutInflater.from(mContext);

                        //Getting the user prompts (which is layout file) as view
                        View promptsView = li.inflate(R.layout.savedialog, null);

                        //Again building the alert dialog with text box , ok and cancel buttons.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                        //Setting the savedialog layout to AlertDialog builder
                        alertDialogBuilder.setView(promptsView);

                        //Getting the reference of the text box
                        final EditText et_save = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

                        // Prefills the name field with the current time, formatted as
                        // year-month-day-hour-minute-second joined by hyphens.
                        CharSequence cs_date = DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis());
                        et_save.setText(cs_date.toString());

                        //Binding the positive and nagative to the alert dialog builder
                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        String user_filename = et_save.getText().toString();
                                        // An empty name only shows a toast; the dialog still
                                        // closes without writing.
                                        if(user_filename.isEmpty()){
                                            Toast.makeText(HistoryActivity_makePoint.this, "File Name is NULL.", Toast.LENGTH_SHORT).show();
                                        }else{
                                            // have a record.
                                            new WriteXml(user_filename,0);
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        //Creating an alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        //Displaying the alert dialog
                        alertDialog.show();
                    }
                }
            }
        });


        ib_left = (ImageButton) findViewById(R.id.ib_priv);
        ib_right = (ImageButton) findViewById(R.id.ib_next);

        ib_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isAlgmode == false){
                    Toast.makeText(HistoryActivity_makePoint.this, "points is not set.", Toast.LENGTH_SHORT).show();
                }else{
                    // Steps back, clamped at 0. Redrawing happens only from 1 upward, because
                    // updateAlg at index 0 would have no earlier traces to box.
                    currentPointNo--;

                    if(currentPointNo < 0) currentPointNo = 0;
                    if(currentPointNo >= 1){
                        updateAlg();
                    }

                    Toast.makeText(HistoryActivity_makePoint.this, "currentPointNo = "+currentPointNo, Toast.LENGTH_SHORT).show();
                }
            }
        });

        ib_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isAlgmode == false){
                    Toast.makeText(HistoryActivity_makePoint.this, "points is no set.", Toast.LENGTH_SHORT).show();
                }else{
                    // Steps forward up to lastalgSize-1. For example, with 5 points the index runs
                    // 1 to 4; at 4 the marker sits on the fifth point and the fit uses the first
                    // four.
                    if(currentPointNo < (lastalgSize-1) ){
                        currentPointNo++;
                        updateAlg();
                    }else{
                        Toast.makeText(HistoryActivity_makePoint.this, "Last aPoint.", Toast.LENGTH_SHORT).show();
                    }

                    Toast.makeText(HistoryActivity_makePoint.this, "currentPointNo = "+currentPointNo, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Redraws one step. It moves the position marker, copies the coordinates of the traces before
     * currentPointNo, replaces the search box, rebuilds the grid, then pins the best cell.
     * drawGrid must run before Cal_NLLS because it writes the centers that Cal_NLLS scores.
     * currentPointNo must be at least 1 and below mTraceArray's size.
     */
    public void updateAlg(){
        //1. move position marker
        myPositionMarker.setPosition(mTraceArray.get(currentPointNo).getLatLng());

        // The arrays hold traces 0 to currentPointNo-1, so the trace under the position marker is
        // left out of the box.
        double[] ary_lat_chk 		= 	new double[currentPointNo];
        double[] ary_lon_chk	 	= 	new double[currentPointNo];
        for(int i=0; i<currentPointNo; i++){
            ary_lat_chk[i] = mTraceArray.get(i).getLatLng().latitude;
            ary_lon_chk[i] = mTraceArray.get(i).getLatLng().longitude;
        }

        //2. reflect the polygon
        if (resPolygon != null) {
            resPolygon.remove();
        }
        // drawPolygon sorts these arrays in place, so drawGrid receives them already sorted.
        // Latitudes and longitudes are sorted separately, which loses their pairing; only each
        // array's minimum and maximum are read.
        resPolygon = mMap.addPolygon(drawPolygon(ary_lat_chk, ary_lon_chk, currentPointNo));

        //3. draw grid
        drawGrid(ary_lat_chk, ary_lon_chk, currentPointNo);

        //4. reflect power
        Cal_NLLS();

    }
    /**
     * Expands the points' bounding box by a margin, splits it into GRID_COUNT by GRID_COUNT cells,
     * and stores each cell's bounds and center in the shared grid arrays. size must be at least 1,
     * since the code reads index size-1 and index 0.
     */
    public void drawGrid(double[] ary_lat_chk, double[] ary_lon_chk, int size){
        double lat_max2,lat_min2;
        double lng_max2,lng_min2;
        double lat_cha,lng_cha;

        Arrays.sort(ary_lat_chk);
        Arrays.sort(ary_lon_chk);

        lat_max2		=	ary_lat_chk[size-1];	//배열의 마지막 값
        lat_min2		=	ary_lat_chk[0];		//배열의 첫번째 값
        lng_max2		=	ary_lon_chk[size-1];	//배열의 마지막 값
        lng_min2		=	ary_lon_chk[0];		//배열의 첫번째 값
        lat_cha		=	lat_max2 - lat_min2;
        lng_cha		=	lng_max2 - lng_min2;

        // the larger span, tripled, is used as margin on every side
        double margin = lat_cha > lng_cha ? lat_cha*3 : lng_cha*3;
        lat_max2 			= 	lat_max2 + margin;
        lat_min2 			= 	lat_min2 - margin;
        lng_max2 			= 	lng_max2 + margin;
        lng_min2 			= 	lng_min2 - margin;

        // Example: a latitude span of 0.001 and a longitude span of 0.002 give a margin of 0.006.
        // The box is then 0.013 high and 0.014 wide, so each cell is 0.00065 by 0.0007 degrees.
        // With a single point both spans are 0 and every cell collapses onto that point.
        double hight 			= 	( lat_max2 - lat_min2  ) / GRID_COUNT;
        double width			=	( lng_max2 - lng_min2 ) / GRID_COUNT;

        Log.d(TAG,"### drawGrid >> weight = "+width+" , hight = "+hight);

        for(int i=0; i<GRID_COUNT; i++){
            for(int j=0; j<GRID_COUNT; j++){
                // LatLngBounds takes the south-west corner, then the north-east one. Row i spans
                // from hight*(i+1) to hight*i below the north edge, and column j spans from
                // width*j to width*(j+1) east of the west edge.
                mLatlngBount_GRID[i][j] = new LatLngBounds(
                        new LatLng(lat_max2-hight*(i+1),lng_min2+width*j),
                        new LatLng(lat_max2-hight*i,lng_min2+width*(j+1))
                );

                mLatlng_GRID_arraylist.clear();
                // The corners go in the order north-west, south-west, south-east, north-east;
                // their average is the cell center.
                mLatlng_GRID_arraylist.add( new LatLng(lat_max2-hight*i,lng_min2+width*j) );
                mLatlng_GRID_arraylist.add( new LatLng(lat_max2-hight*(i+1),lng_min2+width*j) );
                mLatlng_GRID_arraylist.add( new LatLng(lat_max2-hight*(i+1),lng_min2+width*(j+1)) );
                mLatlng_GRID_arraylist.add( new LatLng(lat_max2-hight*i,lng_min2+width*(j+1)) );

                mLatlng_GRID_center_location[i][j] = CalculateGoMForGrid(mLatlng_GRID_arraylist);
            }
        }
    }
    /**
     * Builds a red outline, stroke width 5, of the same expanded box that drawGrid splits, using
     * the same margin rule. It sorts the caller's arrays in place and needs size of at least 1.
     */
    public PolygonOptions drawPolygon(double[] ary_lat_chk, double[] ary_lon_chk, int size){
        double lat_max2, lat_min2;
        double lng_max2, lng_min2;
        double lat_cha, lng_cha;

        Arrays.sort(ary_lat_chk);
        Arrays.sort(ary_lon_chk);
        lat_max2		=	ary_lat_chk[size-1];	//배열의 마지막 값
        lat_min2		=	ary_lat_chk[0];		//배열의 첫번째 값
        lng_max2		=	ary_lon_chk[size-1];	//배열의 마지막 값
        lng_min2		=	ary_lon_chk[0];		//배열의 첫번째 값
        lat_cha		=	lat_max2 - lat_min2;
        lng_cha		=	lng_max2 - lng_min2;

        Log.d(TAG,"lat_cha = "+lat_cha);
        Log.d(TAG,"lng_cha = "+lng_cha);
        // the larger span, tripled, is used as margin on every side
        double margin = lat_cha > lng_cha ? lat_cha*3 : lng_cha*3;
        lat_max2 = lat_max2 + margin;
        lat_min2 = lat_min2 - margin;
        lng_max2 = lng_max2 + margin;
        lng_min2 = lng_min2 - margin;

        PolygonOptions	polyopt = new PolygonOptions()
                .add(
                        new LatLng(lat_max2, lng_min2),
                        new LatLng(lat_min2, lng_min2),
                        new LatLng(lat_min2, lng_max2),
                        new LatLng(lat_max2, lng_max2)
                )
                .strokeWidth(5);

        polyopt.strokeColor(Color.RED);

        return polyopt;
    }
    private Marker resMarker = null;
    private Polygon resPolygon = null;
    private int lastalgSize = 0;
    /**
     * Scores every grid center against consecutive pairs of all traces in mTraceArray, whatever
     * the step index. Each pair adds the square of its power drop minus alpha times log10 of the
     * pair's distance ratio to that center. The lowest sum wins and gets a pin, which replaces the
     * previous one. It reads centers from drawGrid and needs the residual array that
     * refreshHistory allocates.
     */
    private void Cal_NLLS(){
        if (resMarker != null) {
            resMarker.remove();
        }

        Log.d(TAG,"### Cal_NLLS START ");
        for (int i = 0; i < GRID_COUNT; i++) {
            for (int j = 0; j < GRID_COUNT; j++) {
                LatLng	position = mLatlng_GRID_center_location[i][j];
                double alpha = 25.0;
                double val = 0;
                for (int k = 0; k < mTraceArray.size()-1; k++) {
                    // Example: if trace k+1 is ten times as far from the center as trace k, log10
                    // gives 1 and the expected drop is 25. A measured drop of 25 adds 0; a drop of
                    // 20 adds (20-25)^2 = 25.
                    val += Math.pow(mTraceArray.get(k).getmMaxTraceData() - mTraceArray.get(k + 1).getmMaxTraceData() - Math.log10(distanceTo(mTraceArray.get(k + 1).getLatLng(), position) / distanceTo(mTraceArray.get(k).getLatLng(), position)) * alpha, 2.0);
                }
                mLatlng_GRID_center_LeastSquare[i][j] = val ;
            }
        }

        // The search starts at 1.0E7, so a cell wins only with a sum below that. If no cell
        // qualifies, or the sums are NaN (every comparison with NaN is false), cell [0][0] is
        // kept.
        double val = 1.0E7;
        int grid_i = 0, grid_j = 0;
        for(int i=0; i<GRID_COUNT; i++){
            for(int j=0; j<GRID_COUNT; j++){
                if(mLatlng_GRID_center_LeastSquare[i][j] < val)
                {
                    grid_i = i;
                    grid_j = j;
                    val = mLatlng_GRID_center_LeastSquare[i][j];
                }
            }
        }

        MarkerOptions resOpt = new MarkerOptions()
                .position( mLatlng_GRID_center_location[grid_i][grid_j] )
                .icon( BitmapDescriptorFactory.fromResource(R.drawable.pinicon) );
        Log.d(TAG,"### RESULT >> ["+grid_i+"]["+grid_j+"] = "+val);

        // The pin sits at the winning cell's center. The previous pin was removed at the top of
        // this method, so only one result shows at a time.
        resMarker = mMap.addMarker( resOpt );

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"#onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG,"#onPause");
    }

    /**
     * Loads both coordinates into the shared Location fields and returns Location.distanceTo
     * between them, a float in metres. Every call overwrites the same two objects.
     */
    private float distanceTo(LatLng fromLatLng,LatLng tolocation)
    {
        loc_p1.setLatitude(fromLatLng.latitude);
        loc_p1.setLongitude(fromLatLng.longitude);
        loc_p2.setLatitude(tolocation.latitude);
        loc_p2.setLongitude(tolocation.longitude);
        return loc_p1.distanceTo(loc_p2);
    }
    /**
     * Rebuilds the map for one of three inputs. "all" keeps the current traces. "new" swaps in the
     * tapped selection. Any other string is taken as a file name under mRoot and is parsed after
     * both lists and step mode are reset. After that, each trace is drawn as a colored circle with
     * a marker, and a new marker-click listener is installed. "all" and "new" read the first
     * trace, so they need a non-empty list.
     */
    public void refreshHistory(String pathNfilename){

        // Clearing the map removes all circles, markers, polygons and pins. Emptying the marker
        // list alongside it restarts indexing at 0, so indices match the traces again.
        mMap.clear();
        mMarker_ArrList.clear();

        // Fresh grid arrays each time, so no step reuses cell values from an earlier file or run.
        mLatlngBount_GRID 						= 	new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location 			= 	new LatLng[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_LeastSquare 		= 	new Double[GRID_COUNT][GRID_COUNT];

        Log.d(TAG,"refreshHistory > pathNfilename = "+mRoot+"/"+pathNfilename);


        switch(pathNfilename){
            case "all":
                myPositionMarker = mMap.addMarker(new MarkerOptions()
                        .title("MYLOCATION")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_1_160px))
                        .position(mTraceArray.get(0).getLatLng())
                );
                break;
            case "new":
                mTraceArray = mTraceArray_MakePoint;
                myPositionMarker = mMap.addMarker(new MarkerOptions()
                        .title("MYLOCATION")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_1_160px))
                        .position(mTraceArray.get(0).getLatLng())
                );
                break;
            default:
                // 초기화 필요한 data
                mTraceArray.clear();
                mTraceArray_MakePoint.clear();
                currentPointNo = 0;
                // The parsed list replaces mTraceArray, and lastalgSize below is taken from it.
                mTraceArray = new HistoryParser().parsing(mRoot+"/"+pathNfilename);
                // Loading a file leaves step mode, so points must be tapped and OK pressed again.
                isAlgmode = false;
                lastalgSize = mTraceArray.size();
                Log.d(TAG,"refreshHistory > mTraceArray.size() = "+mTraceArray.size());
                break;
        }


        // 리스트 값이 있을 경우에만 동작할 것.
        if(mTraceArray.size() != 0){
            // Each trace's LatLng is rebuilt from its stored latitude and longitude before any
            // marker, circle or camera move uses it.
            for(int i=0; i<mTraceArray.size(); i++){
                double lat = mTraceArray.get(i).getLatitude();
                double lng = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(lat, lng));
            }
            // Centers the camera on the first trace at zoom level 18.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTraceArray.get(0).getLatLng(), 18));

            // Applying the light opacity color
            PolylineOptions p2 = new PolylineOptions()
                    .width(10)
                    .color(0x5066ffb2)
                    .geodesic(true);

            // alg param
            double[] 	ary_lat_chk = 	new double[mTraceArray.size()];
            double[] 	ary_lon_chk = 	new double[mTraceArray.size()];
            int size = mTraceArray.size();
            for(int i=0; i<size; i++){
                mTraceArray.get(i).getmMaxTraceData();
            }
            // set circle dot
            for(int i=0; i<size; i++){
                // retrieved data
                float frequency = mTraceArray.get(i).getFrequency();
                float power 	= mTraceArray.get(i).getmMaxTraceData();
                double latitude = mTraceArray.get(i).getLatitude();
                double longitude = mTraceArray.get(i).getLongitude();
                DecimalFormat df 	= new DecimalFormat("###,###,###,###");
                df.format(frequency);

                MarkerOptions marker = new MarkerOptions()
                        .position( mTraceArray.get(i).getLatLng() )
                        .title( String.valueOf(power) )
                        .icon( BitmapDescriptorFactory.fromResource(R.drawable.map_pinmarker_up) );

                // Each circle has an 8 metre radius, colored by power band. For example, with
                // threshold table 2 a power of -52 gives index 4.
                CircleOptions circleOptions = new CircleOptions()
                        .center( mTraceArray.get(i).getLatLng() )
                        .radius(8)
                        .fillColor(AshadeColor[setRColor(power)])
                        .strokeColor(AshadeColor[setRColor(power)])
                        .strokeWidth(10);

                mCircle_ArrList.add(mMap.addCircle(circleOptions));
                // Markers are appended in trace order; the click listener below relies on this to
                // map a marker to its trace.
                mMarker_ArrList.add(mMap.addMarker(marker));

                // 1 data set
                ary_lat_chk[i] = mTraceArray.get(i).getLatLng().latitude;
                ary_lon_chk[i] = mTraceArray.get(i).getLatLng().longitude;
                //// origin pattern
                vertex latlng = new vertex();
                latlng.setLatitude(latitude);
                latlng.setLongitude(longitude);
                latlng.setWeight(power);
                mLatLng.add(latlng);
            }
        }


        // A new listener replaces the old one on each refresh. Tapping a trace marker swaps its
        // icon, retitles it "Selected" and appends its trace. A second tap on the same marker only
        // shows a toast, so each marker adds its trace once per refresh.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker selectedMarker) {
                if("Selected".equals(selectedMarker.getTitle())){
                    Toast.makeText(HistoryActivity_makePoint.this, selectedMarker.getId()+" is already selected.", Toast.LENGTH_SHORT).show();
                    return true;
                }else{
                    String title = selectedMarker.getId();
                    // The marker's position in mMarker_ArrList is taken as an index into
                    // mTraceArray, since trace markers are added there in list order. Other
                    // markers are not in that list and are ignored.
                    int trimNo = mMarker_ArrList.indexOf(selectedMarker);
                    if (trimNo < 0) return true;
                    Toast.makeText(HistoryActivity_makePoint.this, String.valueOf(trimNo), Toast.LENGTH_SHORT).show();
                    selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_79));
                    selectedMarker.setTitle("Selected");

                    mTraceArray_MakePoint.add(mTraceArray.get(trimNo));
                    Log.d(TAG,"mTraceArray_MakePoint.add > "+trimNo);
                    return true;
                }
            }
        });


    }
    // GoM Calculator, for a Grid
    private LatLng CalculateGoMForGrid (ArrayList<LatLng> pos) {//사각형의 꼭지점에 해당하는 위도, 경도를 갖는 LatLng ArrayList 객체를 전달함
        // Averages the latitudes and longitudes of the given points, with a and b counting them.
        // For the four corners of a cell this gives the cell center. An empty list would divide 0
        // by 0 and give NaN coordinates.
        LatLng	centroid;
        double a = 0, d = 0, Length = 0;
        double b = 0, e = 0, Breadth = 0;
        int size = pos.size();

        for (int i = 0; i < size; i++) {
            d += pos.get(i).latitude * 1.0;a += 1.0;
            e += pos.get(i).longitude * 1.0;b += 1.0;
        }
        Length = (d / a);
        Breadth = (e / b);
        centroid = new LatLng(Length, Breadth);

        return centroid;
    }

    /**
     * Maps a power value to a color index from 0 to 6 using the table that mPowerThreshold picks;
     * each band's bound is exclusive. With table 2, -45 gives 5, -52 gives 4 and -85 gives 0, the
     * same as the weakest band.
     */
    private int setRColor(float rssi) {
        int result = 0;
        switch (mPowerThreshold) {
            case 1:
                if (rssi > -55)
                    result = 6;
                else if (rssi > -60)
                    result = 5;
                else if (rssi > -65)
                    result = 4;
                else if (rssi > -70)
                    result = 3;
                else if (rssi > -75)
                    result = 2;
                else if (rssi > -80)
                    result = 1;
                else if (rssi > -90)
                    result = 0;
                break;

            case 2:
                if (rssi > -40)
                    result = 6;
                else if (rssi > -50)
                    result = 5;
                else if (rssi > -55)
                    result = 4;
                else if (rssi > -60)
                    result = 3;
                else if (rssi > -65)
                    result = 2;
                else if (rssi > -70)
                    result = 1;
                else if (rssi > -80)
                    result = 0;
                break;

            case 3:
                if (rssi > -30)
                    result = 6;
                else if (rssi > -40)
                    result = 5;
                else if (rssi > -45)
                    result = 4;
                else if (rssi > -50)
                    result = 3;
                else if (rssi > -55)
                    result = 2;
                else if (rssi > -60)
                    result = 1;
                else if (rssi > -70)
                    result = 0;
                break;
        }
        return result;
    }


    /**
     * Returns null when the path is not a directory. Otherwise it records the path in mPath and
     * returns the entry names in ascending string order.
     */
    public String[] getFileList(String str) // 주어진 문자열을 루트 경로로 간주하고 리스트를 만든다.
    {
        File fileRoot = new File(str);
        Log.d("FileBrowser", "getFileList str path = "+str);
        if (!fileRoot.isDirectory()) // fileRoot가 디렉토리가 아닌 경우
        {
            Log.d("FileBrowser", "fileRoot.isDirectory() == false");
            return null; // null값을 반환한다
        } else
        // 디렉토리가 맞으면 fileRoot를 mPath로 한다.
        {
            mPath = str;
        }

        String[] fileabsList = fileRoot.list();
        Arrays.sort(fileabsList);
        return fileabsList;
    }

    /**
     * For "..", returns mPath cut at its last slash; for any other name, returns mPath, a slash
     * and the name. It depends on mPath being set by getFileList.
     */
    public String getAbsolutePath(String fileName) // fileName 사용자가 입력한 name 값
    {
        String absPath = "";
        if (fileName == "..") // 이전 디렉토리 버튼을 누른 경우다.
        {
            int end = mPath.lastIndexOf("/");
            absPath = mPath.substring(0, end);
        } else // 경로변경.
        {
            absPath = mPath + "/" + fileName;
        }

        return absPath;
    }

    /**
     * Drawer rows map one to one onto fileList, so the clicked position indexes it directly.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /** Loads the selected history file and closes the drawer */
    private void selectItem(int position) {

        // Highlight the selected item, update the title, and close the drawer
        mDrawerList.setItemChecked(position, true);
        // setTitle stores the file name in mTitle so it survives closing the drawer.
        // refreshHistory then loads that file through its default branch.
        setTitle(fileList[position]);
        refreshHistory(fileList[position]);							// position을 기준으로 Remap 데이터 가져오기 리스트 값을 기준으로 처리하기
        mDrawerLayout.closeDrawer(mDrawerList);
    }
    @Override
    public void setTitle(CharSequence title) {
        // Keeping mTitle lets onDrawerClosed restore the file name after the open drawer showed
        // mDrawerTitle.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"#onResume");
        // onResume can run before onMapReady has delivered the map, hence the null check;
        // onMapReady applies the same settings once the map exists.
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
        Log.d(TAG,"#onPostResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG,"#onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG,"#onStop");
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
        Log.d(TAG,"#onBackPressed");
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map_fragment)).getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // This is the first point where mMap is set; file loading and drawing need the map from
        // here on.
        mMap = googleMap;
        // Check if we were successful in obtaining the map.
        if (mMap != null) {
            setUpMap();      // To set the Google Map UI Elements.
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }


    /**
     * Reads a count from the "Status_size" key of the "BSPoint" preferences, then that many
     * strings keyed "Status_0", "Status_1" and so on. It returns true only when the count is
     * non-zero. A missing key adds null to the list.
     */
    public boolean loadBSArray() {
        boolean existBS;
        BSPoint.clear();
        SharedPreferences sp = getSharedPreferences("BSPoint", MODE_PRIVATE);
        int size = sp.getInt("Status_size", 0);
        if (size != 0) {
            existBS = true;
            Log.d(TAG,"BaseStation loadBSArray size = "+size);
            for (int i = 0; i < size; i++)
            {
                String str2 = sp.getString("Status_" + i, null);
                BSPoint.add(str2);
            }
        } else {
            existBS = false;
        }

        return existBS;
    }
    // Function for make BaseStation Icon...
    private void showBaseStation() {
        if (loadBSArray() == true) {
            for(int i=0;i<BSPoint.size();i++){
                // Each stored entry is split on a comma with optional spaces around it. The first
                // part is parsed as latitude and the second as longitude.
                String[] loc 		= BSPoint.get(i).split("\\s*,\\s*");
                LatLng  splitLatLng = new LatLng(Double.valueOf(loc[0]), Double.valueOf(loc[1]));

            }
        }
    }
    /**
     * Hook for adding markers, lines or listeners to the map.
     * <p/>
     * This should only be called when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {
    }
}
