/*
 * Shows saved measurement files on a map: the newest-first list of XML files in the save folder
 * fills a side drawer, and picking one draws its traces as colored circle markers. onCreate picks
 * the map backend from the "maptype" preference, or forces the OpenStreetMap backend with offline
 * sqlite tiles when the UI language is Chinese, and wraps it in an IMap that all later map calls
 * go through. Selecting a drawer row calls selectItem, then refreshHistory, which parses the file
 * with HistoryParser. The parsed reference level and scale feed getColor, which maps each trace's
 * peak level to a marker color. While the connection preference is "usb", a USB attach/detach
 * receiver is registered in onResume and unregistered in onPause.
 */
package soltetec.viavi.com.eagleeye.ona800.History;

import android.app.ActionBar;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;
import soltetec.viavi.com.eagleeye.legacy.Maps.ISetZoomLevelListener;
import soltetec.viavi.com.eagleeye.ona800.Maps.OsmMapView;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

public class HistoryActivity extends FragmentActivity {

    /**
     * Log tag shared by every log call in the activity and its inner classes.
     */
    private String TAG = "HistoryActivity";

    ActionBar ab;
    TextView tv_title;
    TextView tv_specCtr_title;
    RelativeLayout rl_mapcontrol;
    ImageView iv_history_back;
    RelativeLayout rl_history_titleback;
    RelativeLayout rl_actionbar;
    private String mRoot = "";
    private String mPath = "";
    ImageView iv_report;
    /**
     * Traces parsed from the file now shown; refreshHistory replaces the list on each selection.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();


    /**
     * Backing list for the drawer adapter, filled once in onCreate with the XML files found in
     * mRoot, newest first; drawer positions index straight into this list.
     */
    ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();
    /**
     * Measure mode read from the selected file; it is written into each marker snippet as the
     * second comma-separated field.
     */
    private int measuremode = 0;

    //Typeface
    public Typeface robo_medium;
    public Typeface robo_regular;
    public Typeface robo_bold;
    public Typeface robo_light;

    private TextView tv_maxdata;

    private IMap mMap;


    private ColorBar cb;


    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    final Context mContext = this;
    SoundEffect mSound;
    /**
     * Scale and reference level of the selected file, kept as strings and parsed back to float in
     * getColor; the defaults apply until a file is loaded.
     */
    private int nLoadCount = 0;
    View mCustomView;

    private String mScale = "10";
    private String mRefLevel = "0";


    FloatingActionsMenu fab_menu;
    /**
     * Connection type read in onResume; onPause unregisters the USB receiver only when it is
     * "usb", matching the case where onResume registered it.
     */
    private String conType = "wifi";
    UsbManager mUsbManager;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private static PendingIntent mPermissionIntent;

    private boolean isMaptypeOn = false;
    private final int MAPTYPE_GOOGLEMAP = 0;
    private final int MAPTYPE_OSM = 1;
    /**
     * Selects which map view onCreate builds: 0 uses the Google map fragment, 1 uses the
     * OpenStreetMap view.
     */
    private int mMapType = MAPTYPE_GOOGLEMAP;

    private MapView gMapVIew = null;
    private org.osmdroid.views.MapView oMapVIew = null;
    private int zoomCnt = 0;
    private int mMainViewType = 1;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;


    private ViewFlipper mapviewFlipper;

    private String m_strLanguage;

    /**
     * Folder scanned for offline .sqlite tile archives when the OpenStreetMap backend is used.
     */
    private String mOffMapRoot = EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;

    public static int LOC_SOURCE_GOOGLEAPI = 1;  // google location api
    public static int LOC_SOURCE_LOCMNG = 2; //location manager
    /**
     * When this stays LOC_SOURCE_GOOGLEAPI, refreshHistory sets the circle bitmap as the marker
     * icon in MarkerOptions; otherwise only addMarker receives the bitmap.
     */
    public int mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");

        setContentView(R.layout.history_main);
        mapviewFlipper = (ViewFlipper) findViewById(R.id.mapview_flipper_his);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The preference is stored as a string, so it is parsed to int; with no stored value the
        // default "0" selects the Google map.
        mMapType = Integer.parseInt(sharedPref.getString("maptype", "0") );


        Locale current = getApplicationContext().getResources().getConfiguration().locale;
        current.getDisplayCountry();
        String country = current.getCountry();
        m_strLanguage = current.getLanguage();

        Log.d(TAG, " language >> " + m_strLanguage + " / country >> " + country);

        // A Chinese UI language overrides the stored preference: the location manager source and
        // the OpenStreetMap backend are used instead of the Google services.
        if (m_strLanguage.equals("zh")) {
            mGPSLocationSource = LOC_SOURCE_LOCMNG;
            mMapType = MAPTYPE_OSM;
        } else {
            mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
        }
        Log.d(TAG, "onCreate maptype old = " + mMapType);

        Log.d(TAG, "onCreate maptype old = " + mMapType);

        StringBuilder builder = new StringBuilder();
        builder.append("[is_demomode] mMapType  = ");
        builder.append(mMapType);

        Log.d(TAG, builder.toString());

        mMap = null;

        // Flipper child 0 holds the Google map and child 1 the OSM view, so the displayed child
        // must match the backend that mMap wraps.
        switch (mMapType) {
            case MAPTYPE_GOOGLEMAP:

                SupportMapFragment googlemapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.googlemap_fragment_his);
                mMap = new GoogleMapView(this.mContext, googlemapFragment);
                mapviewFlipper.setDisplayedChild(0);
                break;
            case MAPTYPE_OSM:
                // osmdroid sends this user agent value with its tile requests; it is set before
                // the map view is used.
                String appUserAgent = "soltetec.viavi.com.soltetec";
                Configuration.getInstance().setUserAgentValue(appUserAgent);

                oMapVIew = (org.osmdroid.views.MapView) findViewById(R.id.osm_fragment);

                // Offline tiles are loaded into oMapVIew before it is wrapped, so the OsmMapView
                // starts with the archive's tile source already set.
                loadingOSMmaps();

                mMap = new OsmMapView(oMapVIew, this.mContext);

                mapviewFlipper.setDisplayedChild(1);

                break;
            default:
                break;
        }

        mMap.setOnZoomListener( new ISetZoomLevelListener() {
            @Override
            public void setZoomLevel(int level)
            {
                Log.d(TAG, "set Zoom Level = " + level);
            }

        });


        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        ab = getActionBar();

        tv_title = new TextView(this.getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_title.setLayoutParams(params);
        tv_title.setText(R.string.history);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTypeface(robo_medium);
        // The custom title view replaces the default action bar title; setTitle keeps its text in
        // step with the selected file name.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);

        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(tv_title);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);


        cb = new ColorBar(this);
        // The ColorBar found in the layout is the one kept; it stays hidden and is used only as
        // the level-to-color mapper in getColor.
        cb = (ColorBar)findViewById(R.id.ColorBarHistory);
        cb.setVisibility(View.GONE);


        mSound = new SoundEffect(this.mContext);
        boolean isEnableAlram = sharedPref.getBoolean("alarmsound_map", true);
        // The "alarmsound_map" preference defaults to enabled when it has never been set.
        mSound.setAlarmEnable(isEnableAlram);

        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        try {
            Log.d(TAG, "mRoot = " + mRoot);
            File historyRoot = new File(mRoot);
            if (!historyRoot.exists()) {
                // The save folder is created on first run, so the listing below starts from an
                // existing directory.
                historyRoot.mkdirs();
            }


            File filelist2[] = historyRoot.listFiles();
            // Newest files first, so the drawer shows the latest measurement at the top.
            Arrays.sort(filelist2, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            Log.d(TAG, "filelist2.length = " + filelist2.length);


            SimpleDateFormat sdfNow2 = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");


            for (File file : filelist2) {
                String file_name = file.getName();
                String dateformat = sdfNow2.format(new Date(file.lastModified()));
                // Only names whose text after the last dot is "xml" are listed; other files in the
                // folder are ignored.
                if (getExtension(file.getName()).equals("xml")) {
                    FileItem fileitem = new FileItem(file_name, dateformat);
                    mFileArray.add(fileitem);
                }
            }


        } catch (Exception e) {

            e.getStackTrace();
        }
        // Both titles start as the activity title; selecting a file changes mTitle through
        // setTitle, while mDrawerTitle stays the same and is shown whenever the drawer is open.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);


        // The adapter is given mFileArray itself, so its rows follow the list order built above.
        MyAdapter adapter = new MyAdapter(this, mFileArray);

        // set adapter
        mDrawerList.setAdapter(adapter);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // The toggle swaps the action bar title between the drawer title when open and the current
        // file name when closed, and rebuilds the options menu each time.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.actionbar_back,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,
                R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                Log.d(TAG, "#setTitle onDrawerClosed >> " + mTitle);

                ab.setTitle(mTitle);
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "#setTitle onDrawerOpened >> " + mDrawerTitle);

                ab.setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // The drawer opens at start so the user first sees the file list; nothing is drawn on the
        // map until a file is picked.
        mDrawerLayout.openDrawer(mDrawerList);



        fab_menu = (FloatingActionsMenu) findViewById(R.id.his_multiple_actions);

        final FloatingActionButton fab1_zoomin = (FloatingActionButton) findViewById(R.id.his_fab1_zoomin);
        final FloatingActionButton fab2_zoomout = (FloatingActionButton) findViewById(R.id.his_fab2_zoomout);
        final FloatingActionButton fab3_sc = (FloatingActionButton) findViewById(R.id.his_fab3_sc);

        final FloatingActionButton fab4_maptype = (FloatingActionButton) findViewById(R.id.his_fab4_maptype);
        final FloatingActionButton fab5_report = (FloatingActionButton) findViewById(R.id.his_fab5_report);
        // The report button is hidden on this screen.
        fab5_report.setVisibility(View.GONE);

        fab1_zoomin.setOnClickListener(new View.OnClickListener()  {

            @Override
            public void onClick(View v)
            {
                // 1: zoom in
                mMap.animateCamera(1);
                // After animating one step in, the level read back is truncated to int and passed
                // to setZoomLevel before the buttons are updated.
                int zoomlevel = (int) mMap.getZoomLevel();

                Log.d(TAG, "Current Zoom Level = " + zoomlevel );

                mMap.setZoomLevel(zoomlevel);

                // Below level 3 zoom-out is disabled; at 21 or more zoom-in is disabled; otherwise
                // both are enabled. At level 21 zoom-out keeps whatever state it had.
                if (zoomlevel < 3 ){
                    fab2_zoomout.setEnabled(false);
                }else {
                    if (zoomlevel >= 21) {
                        fab1_zoomin.setEnabled(false);
                    } else
                    {
                        fab1_zoomin.setEnabled(true);
                        fab2_zoomout.setEnabled(true);
                    }
                }
            }
        });

        fab2_zoomout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // 2: zoom out
                mMap.animateCamera(2);

                int zoomlevel = (int)mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + zoomlevel );

                mMap.setZoomLevel(zoomlevel);


                // Here the bounds are level 3 or less for disabling zoom-out and more than 21 for
                // disabling zoom-in; a level of 4 to 21 re-enables both buttons.
                if (zoomlevel <= 3  )
                {
                    fab2_zoomout.setEnabled(false);
                } else {
                    if(zoomlevel > 21)
                    {
                        fab1_zoomin.setEnabled(false);
                    } else
                    {
                        fab1_zoomin.setEnabled(true);
                        fab2_zoomout.setEnabled(true);
                    }
                }
            }
        });

        fab4_maptype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips isMaptypeOn and switches between satellite (2) and normal (1) map
                // type, with matching icon and colors so the button shows the current state.
                if(isMaptypeOn == false) {
                    isMaptypeOn = true;
                    fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_down);
                    fab4_maptype.setColorNormalResId(R.color.white_menu);
                    fab4_maptype.setColorPressedResId(R.color.white_menu_pressed);

                    // 2: satellite
                    mMap.setMapType(2);
                } else {
                    isMaptypeOn = false;
                    fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_up);
                    fab4_maptype.setColorNormalResId(R.color.white);
                    fab4_maptype.setColorPressedResId(R.color.white_pressed);
                    // 1: normal
                    mMap.setMapType(1);
                }
            }
        });
        // The map-type button is shown only with the Google map; the OSM view hides it.
        if( mMapType == MAPTYPE_GOOGLEMAP )
        {
            fab4_maptype.setVisibility(View.VISIBLE);
        } else
            fab4_maptype.setVisibility(View.GONE);

    }

    /**
     * Lists the offline map folder newest first and passes every .sqlite file, compared
     * case-insensitively, to selectMapFile. Each call sets a new tile provider on the view, so the
     * file handled last in the loop, the oldest by modification time, is the one left in place. A
     * folder that cannot be listed leaves the view unchanged.
     */
    private void loadingOSMmaps()
    {
        File offmapRoot = new File(mOffMapRoot);

        if (!offmapRoot.exists()) {
            offmapRoot.mkdirs();
        }
        File mapfilelist[] = offmapRoot.listFiles();
        if (mapfilelist == null)
            return;
        Arrays.sort(mapfilelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        Log.d(TAG, "mapfilelist.length = " + mapfilelist.length);

        for (File file : mapfilelist) {
            String file_name = file.getName();

            if (file_name.toLowerCase().endsWith(".sqlite")) {
                selectMapFile(file_name);
                oMapVIew.invalidate();
            }
        }
    }

    /**
     * Builds a tile provider from one sqlite archive and installs it on the OSM view. The name is
     * appended directly to the offline map path, and nothing happens unless the file exists, the
     * name is not empty, osmdroid has an archive type registered for the extension, and that
     * extension is exactly "sqlite". The tile source is the first name the first archive reports,
     * falling back to the default source when there is no archive or no name. Errors while opening
     * the archive are printed and leave the previous provider in place.
     */
    public void selectMapFile(String filename) {

        File selectedFile = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + filename);
        Log.d(TAG, "selected file name : " + selectedFile.getName());

        File[] files = null;

        String ext = getExtension(filename);

        if (selectedFile.exists()) {
            if (filename.length() == 0) {
                return;
            }

            if(ArchiveFileFactory.isFileExtensionRegistered(ext)){
                if(ext.equals("sqlite")) {
                    try
                    {
                        final OfflineTileProvider tileProvider;

                        files = new File[]{selectedFile};

                        final SimpleRegisterReceiver simpleRegisterReceiver = new SimpleRegisterReceiver(this.mContext);

                        tileProvider = new OfflineTileProvider((SimpleRegisterReceiver) simpleRegisterReceiver, files);
                        oMapVIew.setTileProvider(tileProvider);

                        IArchiveFile[] archives = tileProvider.getArchives();
                        if (archives.length > 0) {
                            Set<String> tileSources = archives[0].getTileSources();
                            if (!tileSources.isEmpty()) {
                                String source = tileSources.iterator().next();
                                oMapVIew.setTileSource(FileBasedTileSource.getSource(source));
                            } else {
                                oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                            }
                        }
                        else {
                            oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                        }

                        oMapVIew.invalidate();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
    /**
     * Returns the text after the last dot: "trace.xml" gives "xml". A name with no dot returns the
     * whole name, because lastIndexOf gives -1 and the start becomes 0, and a name ending in a dot
     * returns null instead of an empty string.
     */
    public static String getExtension(String filePath) {

        String extension = filePath.substring(filePath.lastIndexOf(".")+1, filePath.length());

        return (TextUtils.isEmpty(extension) ? null : extension);
    }

    /**
     * With withoutExtension the start index is the last slash itself, so the slash is kept:
     * "/save/run.xml" gives "/run". Without it, the text after the last slash is returned,
     * "run.xml" for the same input. The first form needs both a slash and a dot in the path, or
     * substring gets -1 as an index and throws.
     */
    public static String getFileName(String filePath, boolean withoutExtension) {
        String filename = "";
        if (withoutExtension) {
            filename = filePath.substring(filePath.lastIndexOf("/"), filePath.lastIndexOf("."));
        } else {
            filename = filePath.substring(filePath.lastIndexOf("/")+1);
        }
        return (filename);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "#onOptionsItemSelected >> " + item.getItemId());
        // The action bar home/up action closes an open drawer, otherwise leaves the screen.
        switch (item.getItemId()) {


            // The home button behaves like back: it closes the drawer if open, otherwise leaves
            // the screen.
            case android.R.id.home:
                if(!mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    exitByBackKey();
                } else {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    protected void exitByBackKey() {
        Log.d(TAG, "#exitByBackKey >>");
        finish();
    }

    @Override
    public void finish() {
        // -1 is Activity.RESULT_OK; the caller receives it with the original intent on every exit
        // path that goes through finish.
        setResult(-1, getIntent());

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "#onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering is guarded by conType because onResume registers the receiver only for
        // USB; the catch absorbs the exception thrown if it was not registered.
        if (conType.equals("usb")) {
            try {
                this.unregisterReceiver(mUsbReceiver);
                Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
            } catch (Exception e) {
                Log.e(TAG,e.toString());
            }
        }
    }

    /**
     * Draws a filled, anti-aliased circle centered in a 50 by 50 transparent ARGB bitmap. With OSM
     * the radius is 25, so the circle touches all four edges; with Google it is 15, leaving a 10
     * pixel transparent margin around a 30 pixel circle.
     */
    private Bitmap getCircleBitmap(int color) {
        int radius;

        if(mMapType == MAPTYPE_OSM)
        {
            radius = 25;

        } else
        {
            radius = 15;

        }
        Bitmap bm = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Bitmap output = bm.copy(bm.getConfig(), true);
        Canvas canvas = new Canvas(output);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(2);

        int halfWidth = bm.getWidth()/2;
        int halfHeight = bm.getHeight()/2;
        canvas.drawCircle(halfWidth, halfHeight,radius, p);

        return output;
    }

    /**
     * Loads a history file from mRoot and redraws the map. The old markers and traces are cleared
     * first, then the parser's result replaces mTraceArray and the file's measure mode, reference
     * level and scale are stored for coloring. An empty result returns with the map left cleared.
     * Otherwise each trace gets a LatLng, then a colored marker, and the camera moves to the first
     * trace at zoom 16.
     */
    public void refreshHistory(String pathNfilename) {

        mMap.clear();
        if (mTraceArray.size() > 0) {
            mTraceArray.clear();
        }

        Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + pathNfilename);

        HistoryParser mXMLParser = new HistoryParser();
        // The parser is read for mode, reference level and scale only after parsing, since those
        // values come from the file just parsed.
        mTraceArray = mXMLParser.parsing(mRoot + "/" + pathNfilename);
        measuremode = mXMLParser.getMeasureMode();
        mRefLevel = String.valueOf(mXMLParser.getRefLevel());


        int nScale = mXMLParser.getScale();
        mScale = String.valueOf(nScale);


        Log.d(TAG, "refreshHistory > mTraceArray_sum.size() = " + mTraceArray.size());

        Log.d(TAG, "mRefLevel = " + mRefLevel);
        Log.d(TAG, "nScale = " + nScale);

        if (mTraceArray.size() == 0)
            return;


        for (int i = 0; i < mTraceArray.size(); i++) {
            double mlatitude = mTraceArray.get(i).getLatitude();
            double mlongitude = mTraceArray.get(i).getLongitude();
            LatLng mLatLng = new LatLng(mlatitude, mlongitude);
            mTraceArray.get(i).setLatLng(mLatLng);

        }

        int tarray = mTraceArray.size();
        for (int j = 0; j < tarray; j++) {
            String colorCode = "";
            float mfreq = mTraceArray.get(j).getFrequency();
            float rssi = mTraceArray.get(j).getmMaxTraceData();

            DecimalFormat decimalFormat_plan4 = new DecimalFormat("###,###,###,###");
            String s = decimalFormat_plan4.format(mfreq);



            // The color depends on the file's reference level and scale as well as the level, so
            // the same value can get a different color in another file.
            colorCode = getColor(rssi);

            Log.d(TAG, "##$ rssi = " + rssi + " /  alphaColor = " + colorCode);
            Bitmap bitmap = getCircleBitmap(Color.parseColor(colorCode));

            // The title is the level rounded to two decimals: -63.456 becomes -6345.6, rounds to
            // -6346, giving -63.46. The snippet packs "0", the measure mode, the frequency
            // truncated to a whole number and the timestamp, separated by commas.
            MarkerOptions options = new MarkerOptions()
                    .position(mTraceArray.get(j).getLatLng())
                    .title(String.valueOf(Math.round(rssi * 100.0) / 100.0))
                    .snippet("0," + measuremode + "," + (long) mfreq + "," + mTraceArray.get(j).getTimestamp())
                    .flat(true)
                    .anchor(0.5f, 0.5f);

            Log.d(TAG, " >> refresh history : "+ options.getTitle() + " / " + options.getPosition());

            if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI)
            {
                options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
            mMap.addMarker(options, bitmap);
        }

        // The camera centers on the first trace in file order, not on the middle of all markers.
        mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16.0f);

    }

    /**
     * Returns the sorted entry names of a directory, or null if the path is not a directory. As a
     * side effect it records the path in mPath, which getAbsolutePath then resolves names against,
     * so it must be called first.
     */
    public String[] getFileList(String path) {

        File fileRoot = new File(path);
        Log.d(TAG, "getFileList str path = " + path);


        if (!fileRoot.isDirectory()) {
            Log.d(TAG, "fileRoot.isDirectory() == false");
            return null;
        }

        mPath = path;

        String[] title = fileRoot.list();
        Arrays.sort(title);

        return title;

    }

    public String getAbsolutePath(String title) {
        String path_a;

        // ".." drops the last segment of mPath ("/a/b" gives "/a"); any other name is appended
        // after a slash.
        if (Objects.equals(title, "..")) {
            int last_path = mPath.lastIndexOf("/");
            path_a = mPath.substring(0, last_path);
        } else {
            path_a = mPath + "/" + title;
        }
        return path_a;

    }

    /**
     * Drawer positions match mFileArray indexes because the adapter shows that same list. With
     * OSM, open info windows are closed first so none stay open over the replaced markers.
     */
    private void selectItem(int position) {
        // update selected item and title, then close the drawer
        Log.d(TAG, "#selectItem po >> " + position);

        if (mMapType == MAPTYPE_OSM)
        {
            mMap.closeAllInfoWindow();
        }

        mDrawerList.setItemChecked(position, true);
        // setTitle runs before the drawer closes, so onDrawerClosed shows the new file name rather
        // than the previous one.
        setTitle(mFileArray.get(position).getName());

        refreshHistory(mFileArray.get(position).getName());

        mDrawerLayout.closeDrawer(mDrawerList);
    }


    /**
     * Keeps mTitle, the action bar title and the custom title view in step; onDrawerClosed later
     * shows mTitle again.
     */
    @Override
    public void setTitle(CharSequence title) {
        Log.d(TAG, "#setTitle title >> " + title);
        mTitle = title;
        getActionBar().setTitle(mTitle);
        tv_title.setText(mTitle);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The connection type is reread on every resume, so a change made in settings takes effect
        // when the screen returns.
        conType = sharedPref.getString("ConType", "wifi");
        if(conType.equals("usb")) {
            mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
            // The permission intent is built and stored in a static field before registering,
            // since the receiver's attach branch passes it to requestPermission.
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0x04000000);

            IntentFilter filter = new IntentFilter();
            filter.addAction(HistoryActivity.ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "**# [USB Receiver] registerReceiver.");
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
        Log.d(TAG, "#onBackPressed >>");
        // Back closes an open drawer first; only a second back with the drawer closed leaves the
        // screen.
        if(!mDrawerLayout.isDrawerOpen(mDrawerList)) {
            exitByBackKey();
        } else {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Forwards a tapped drawer row's position to selectItem, which loads that file.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * One drawer row: the file name, used both for display and as the name refreshHistory loads,
     * and its formatted modification date.
     */
    private class FileItem {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        private String date;

        public FileItem(String Name, String Date) {
            this.name = Name;
            this.date = Date;
        }
    }

    private class MyAdapter extends ArrayAdapter<FileItem> {

        private final Context context;
        private final ArrayList<FileItem> itemsArrayList;

        public MyAdapter(Context context, ArrayList<FileItem> itemsArrayList) {

            super(context, R.layout.drawer_list_item, itemsArrayList);

            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }

        /**
         * Inflates a fresh row for each call and fills the file name and date of the item at that
         * position, both in the regular Roboto face loaded in onCreate.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 2. Set the layout for the row
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);


            // 3. Get the two text view from the rowView
            TextView tv_fileName = (TextView) rowView.findViewById(R.id.tv_listitem);
            TextView tv_fileDate = (TextView) rowView.findViewById(R.id.tv_listitem2);

            // 4. Set the text for textView
            tv_fileName.setText(itemsArrayList.get(position).getName());
            tv_fileDate.setText(itemsArrayList.get(position).getDate());


            //5 . set font
            tv_fileName.setTypeface(robo_regular);
            tv_fileDate.setTypeface(robo_regular);


            return rowView;
        }
    }


    /**
     * Registered only while conType is "usb". On attach it shows a toast and asks permission for
     * the reported device; on detach it only shows a toast.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE ATTACHED");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
                UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                mUsbManager.requestPermission(usbDevice, mPermissionIntent);

            }
            else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){
                Log.d(TAG, "USB DEVICE DETACHED" );
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Turns a level into a color string for Color.parseColor. The ColorBar gives an ARGB int for
     * the level given the file's reference level and scale; its hex form keeps the six RGB digits
     * and swaps the alpha for F0. For example 0xFF00FF00 becomes "FF00FF00", then "#F000FF00".
     */
    private String getColor(float rssi)
    {

        String mColor = "";

        int cc = cb.getColorCode(rssi , Float.parseFloat(mRefLevel),Float.parseFloat(mScale));

        mColor = Integer.toHexString(cc).toUpperCase();            //16진수 hax String Return
        // substring(2,8) assumes eight hex digits, which toHexString only produces when the alpha
        // byte is 0x10 or more; the F0 alpha makes markers slightly translucent.
        mColor = "#F0" + mColor.substring(2,8);    // Alpha 값 앞자리 FF -> F0 수정

        return mColor;
    }

}
