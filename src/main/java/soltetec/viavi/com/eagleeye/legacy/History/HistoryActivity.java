/*
 * Lists saved measurement files in a side drawer and plots the points of the chosen file as
 * coloured markers on either a Google map or an offline OSM map. onCreate picks the map backend
 * from the "maptype" preference, or forces OSM when the system language is Chinese. It then fills
 * the drawer with the .xml files in the save folder, newest first, and wires the zoom and map-type
 * buttons. Tapping a drawer row runs selectItem, which retitles the screen and calls
 * refreshHistory. That method parses the file with HistoryParser and turns each trace into a
 * marker whose colour comes from the ColorBar through getColor. A USB receiver is registered in
 * onResume and unregistered in onPause only while the "ConType" preference is "usb".
 */
package soltetec.viavi.com.eagleeye.legacy.History;

import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.RelativeLayout.LayoutParams;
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
import com.google.android.gms.maps.GoogleMap;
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
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;
import soltetec.viavi.com.eagleeye.legacy.Maps.ISetZoomLevelListener;
import soltetec.viavi.com.eagleeye.legacy.Maps.OsmMapView;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

public class HistoryActivity extends FragmentActivity {

    private String TAG = "HistoryActivity";

    /**
     * Folder of saved measurement files, set in onCreate; refreshHistory joins it with "/" and the
     * chosen file name.
     */
    private String mRoot = "";
    /**
     * Last directory accepted by getFileList; getAbsolutePath resolves names against it, so
     * getFileList must run first.
     */
    private String mPath = "";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    TextView tv_title, tv_specCtr_title;
    private TextView tv_maxdata;
    ImageView iv_history_back, iv_report;
    RelativeLayout rl_actionbar, rl_mapcontrol, rl_history_titleback;
    public Typeface robo_medium, robo_regular, robo_bold, robo_light;
    ActionBar ab;

    View mCustomView;
    FloatingActionsMenu fab_menu;

    /**
     * Points of the file now on the map; refreshHistory replaces it on every selection.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    /**
     * Drawer rows, filled once in onCreate and shared with MyAdapter, so a list position is also
     * an index into this array.
     */
    ArrayList<HistoryActivity.FileItem> mFileArray = new ArrayList<HistoryActivity.FileItem>();

    /**
     * Measure mode from the last parsed file; it is written into every marker snippet.
     */
    private int measuremode = 0;

    private String m_strLanguage;
    final Context mContext = this;


    private int nLoadCount = 0;

    /**
     * Scale and reference level are kept as strings and parsed back to floats in getColor; they
     * hold "10" and "0" until a file has been parsed.
     */
    private String mScale = "10";
    private String mRefLevel = "0";

    /**
     * Re-read from preferences in every onResume; onPause checks the same value, so register and
     * unregister stay paired.
     */
    private String conType = "wifi"; // usb
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    UsbManager mUsbManager;
    private static PendingIntent mPermissionIntent;

    /**
     * True while the satellite layer is shown; the map-type button toggles it.
     */
    private boolean isMaptypeOn = false;
    private ColorBar cb;
    SoundEffect mSound;

    /**
     * These constants double as ViewFlipper child indexes in setDisplayedChild, so the flipper
     * children must be laid out Google first, OSM second.
     */
    private final int MAPTYPE_GOOGLEMAP = 0;
    private final int MAPTYPE_OSM = 1;
    private int mMapType = MAPTYPE_GOOGLEMAP;

    private MapView gMapVIew = null;
    private org.osmdroid.views.MapView oMapVIew = null;

    private ViewFlipper mapviewFlipper;



    private int zoomCnt = 0;


    private int mMainViewType = 1;

    //======================================================================================
    // OSM MAP VIEW
    //======================================================================================


    private String mOffMapRoot = EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;

    //======================================================================================
    // GOOGLE MAP
    //======================================================================================
    public static int LOC_SOURCE_GOOGLEAPI = 0x01;
    /**
     * LOC_SOURCE_LOCMNG is chosen for Chinese-language systems; refreshHistory sets marker icons
     * only under LOC_SOURCE_GOOGLEAPI.
     */
    public static int LOC_SOURCE_LOCMNG = 0x02;
    public int mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;


    /**
     * Common wrapper over either map backend; every map call in this activity goes through it.
     */
    private IMap mMap;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "#onCreate");


        setContentView(R.layout.history_main);


        mapviewFlipper = (ViewFlipper) this.findViewById(R.id.mapview_flipper_his);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The preference stores the type as a string, so "1" gives MAPTYPE_OSM and the default "0"
        // gives the Google map.
        mMapType = Integer.parseInt(prefs.getString("maptype", "0"));

        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
        String strCountry = systemLocale.getDisplayCountry();
        String strLanguage = systemLocale.getCountry();
        m_strLanguage = systemLocale.getLanguage();
        Log.d(TAG, " language >> " + m_strLanguage + " / country >> " + strLanguage);
        // A "zh" language overrides the preference: it switches both the location source and the
        // map to OSM.
        if (m_strLanguage.equals("zh")) {
            mGPSLocationSource = LOC_SOURCE_LOCMNG;
            mMapType = MAPTYPE_OSM;
        } else
            mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;

        Log.d(TAG, "onCreate maptype old = " + mMapType);
        Log.d(TAG, "onCreate maptype old = " + mMapType);
        Log.d(TAG, "[is_demomode] mMapType  = " + mMapType);

        mMap = null;

        // Each branch builds the IMap wrapper for its backend and shows the flipper child with the
        // same index.
        switch (mMapType) {
            case MAPTYPE_GOOGLEMAP:

                SupportMapFragment map_fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemap_fragment_his);

                mMap = new GoogleMapView(mContext, map_fragment);
                mapviewFlipper.setDisplayedChild(MAPTYPE_GOOGLEMAP);
                break;
            case MAPTYPE_OSM:

                // osmdroid sends this user agent with its tile requests, so it is set before the
                // OSM view loads any tiles.
                Configuration.getInstance().setUserAgentValue("soltetec.viavi.com.soltetec");

                oMapVIew = (org.osmdroid.views.MapView) findViewById(R.id.osm_fragment);
                // Runs after oMapVIew is found, because selectMapFile sets tile providers on it,
                // and before OsmMapView wraps the view.
                loadingOSMmaps();

                mMap = new OsmMapView(oMapVIew, mContext);
                mapviewFlipper.setDisplayedChild(MAPTYPE_OSM);
                break;
        }

        // The zoom callback only logs the level.
        mMap.setOnZoomListener(new ISetZoomLevelListener() {

            @Override
            public void setZoomLevel(int nZoomLevel) {
                Log.d(TAG, "set Zoom Level = " + nZoomLevel);
            }

        });



        // For custom font style
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        // Custom actionbar design
        ab = getActionBar();

        LayoutParams params;
        tv_title = new TextView(getApplicationContext());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tv_title.setLayoutParams(params);
        tv_title.setText(R.string.history);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTypeface(robo_medium);
        // The size is in raw pixels, so it does not follow the user's font scale.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
        // Showing only the custom view puts tv_title in place of the normal title; setTitle
        // updates both.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(tv_title);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);


        // colarbar init
        cb = new ColorBar(HistoryActivity.this);
        // The ColorBar from the layout stays hidden and is used only to look up marker colours in
        // getColor.
        cb = (ColorBar) findViewById(R.id.ColorBarHistory);
        cb.setVisibility(View.GONE);

        // sound setting init
        mSound = new SoundEffect(mContext);
        // Alarm sound follows the "alarmsound_map" preference and defaults to on.
        mSound.setAlarmEnable(prefs.getBoolean("alarmsound_map", true));


        // Creates the save folder when it is absent, so a first run shows an empty drawer.
        mRoot = EagleeyeUtils.PATH_EAGLE_SAVE;
        try {
            Log.d(TAG, "mRoot = " + mRoot);
            File mRootdir = new File(mRoot);
            if (!mRootdir.exists())
                mRootdir.mkdirs();


            File[] filelist2 = mRootdir.listFiles();
            // Newest-first order here becomes the drawer order.
            Arrays.sort(filelist2, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            Log.d(TAG, "filelist2.length = " + filelist2.length);

            // The pattern is formatted in the default locale, so day and month names follow the
            // device language.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            for (File f : filelist2) {
                String filename = f.getName();
                String definingDate = sdf.format(new Date(f.lastModified()));

                // Only names whose text after the last dot is "xml" become rows; "run.2.xml"
                // qualifies, "run.txt" does not.
                if (getExtension(f.getName()).equals("xml")) {

                    FileItem ft = new FileItem(filename, definingDate);
                    mFileArray.add(ft);
                }
            }
        } catch (Exception e) {
            // Any failure while listing is swallowed; the drawer then shows only the rows added
            // before it.
            e.getStackTrace();
        }

        // Both titles start as the activity title; the drawer callbacks swap the action bar title
        // between them.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Create List Items
        HistoryActivity.MyAdapter adapter = new HistoryActivity.MyAdapter(HistoryActivity.this, mFileArray);

        // Set the adapter for the list view
        mDrawerList.setAdapter(adapter);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new HistoryActivity.DrawerItemClickListener());

        // Setup drawer toggle
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.actionbar_back, R.string.drawer_open, R.string.drawer_close) {


            @Override
            public void onDrawerClosed(View view) {
                Log.d(TAG, "#setTitle onDrawerClosed >> " + mTitle);
                ab.setTitle(mTitle);
                invalidateOptionsMenu(); // call onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "#setTitle onDrawerOpened >> " + mDrawerTitle);
                ab.setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // call onPrepareOptionsMenu()
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The drawer opens at start so a file is picked first; the map stays empty until then.
        mDrawerLayout.openDrawer(mDrawerList);


        // fab
        fab_menu = (FloatingActionsMenu) findViewById(R.id.his_multiple_actions);
        final FloatingActionButton fab1_zoomin = (FloatingActionButton) findViewById(R.id.his_fab1_zoomin);
        final FloatingActionButton fab2_zoomout = (FloatingActionButton) findViewById(R.id.his_fab2_zoomout);
        FloatingActionButton fab3_sc = (FloatingActionButton) findViewById(R.id.his_fab3_sc);
        final FloatingActionButton fab4_maptype = (FloatingActionButton) findViewById(R.id.his_fab4_maptype);
        FloatingActionButton fab5_report = (FloatingActionButton) findViewById(R.id.his_fab5_report);
        fab5_report.setVisibility(View.GONE);

        fab1_zoomin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooms in one step, then reads the level back to set the button states.
                mMap.animateCamera(1);
                int zoomlevel = (int) mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + zoomlevel);
                mMap.setZoomLevel(zoomlevel);

                // Below 3 disables zoom-out and 21 or above disables zoom-in; any level in
                // between, such as 10, re-enables both buttons.
                if (zoomlevel < 3)
                    fab2_zoomout.setEnabled(false);
                else if (zoomlevel >= 21)
                    fab1_zoomin.setEnabled(false);
                else {
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }

            }
        });

        fab2_zoomout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooms out one step; its bounds differ slightly from zoom-in.
                mMap.animateCamera(2);
                int zoomlevel = (int) mMap.getZoomLevel();
                Log.d(TAG, "Current Zoom Level = " + zoomlevel);
                mMap.setZoomLevel(zoomlevel);

                // At 3 or below zoom-out is disabled, and above 21 zoom-in is disabled. For
                // example, landing on 3 here disables zoom-out, while a later zoom-in to 4 enables
                // both again.
                if (zoomlevel <= 3)
                    fab2_zoomout.setEnabled(false);
                else if (zoomlevel > 21)
                    fab1_zoomin.setEnabled(false);
                else {
                    fab1_zoomin.setEnabled(true);
                    fab2_zoomout.setEnabled(true);
                }
            }
        });

        fab4_maptype.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the IMap between the satellite and normal map types. The button is
                // shown only for the Google map (see the end of onCreate).
                if (!isMaptypeOn) {
                    isMaptypeOn = true;
                    fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_down);
                    fab4_maptype.setColorNormalResId(R.color.white_menu);
                    fab4_maptype.setColorPressedResId(R.color.white_menu_pressed);
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    // Turning satellite off restores the plain icon and colours used before the
                    // first press.
                    isMaptypeOn = false;
                    fab4_maptype.setIcon(R.drawable.map_map_control_floating_satellite_up);
                    fab4_maptype.setColorNormalResId(R.color.white);
                    fab4_maptype.setColorPressedResId(R.color.white_pressed);
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }

            }
        });


        // The button uses GoogleMap type constants, so it is shown only for the Google backend.
        if (mMapType == MAPTYPE_GOOGLEMAP)
            fab4_maptype.setVisibility(View.VISIBLE);
        else
            fab4_maptype.setVisibility(View.GONE);

    }

    //======================================================================================
    // OSM MAP VIEW
    //======================================================================================


    private void loadingOSMmaps() {
        // Creates the offline map folder when it is missing so that later listings succeed.
        File mapRoot = new File(mOffMapRoot);
        if (!mapRoot.exists())
            mapRoot.mkdirs();

        File[] mapfilelist = mapRoot.listFiles();
        // listFiles returns null when the path is not a readable directory; then no offline map is
        // loaded.
        if (mapfilelist == null)
            return;
        Arrays.sort(mapfilelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        Log.d(TAG, "mapfilelist.length = " + mapfilelist.length);

        // Each .sqlite file replaces the previous tile provider, so when several load without
        // error the last one handled, the oldest by modification time, stays in use.
        for (File f : mapfilelist) {
            String filename = f.getName();

            // The suffix match ignores case.
            if (filename.toLowerCase().endsWith(".sqlite")) {
                selectMapFile(filename);
                oMapVIew.invalidate();
            }

        }
    }

    public void selectMapFile(String filename) {

        // The name is appended directly, so PATH_EAGLE_OFFLINEMAP must end with a separator to
        // find the files listed from mOffMapRoot.
        File file = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + filename);
        Log.d(TAG, "selected file name : " + file.getName());
        String sExt = getExtension(filename);
        if (file.exists()) {
            if (filename.length() == 0)
                return;
            // Only extensions that osmdroid's ArchiveFileFactory has registered pass; of those,
            // only "sqlite" is handled.
            if (ArchiveFileFactory.isFileExtensionRegistered(sExt)) {
                if (sExt.equals("sqlite")) {
                    try {
                        // The provider reads tiles from this single archive file in place of
                        // network tiles.
                        OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(mContext), new File[]{file});
                        oMapVIew.setTileProvider(tileProvider);
                        final IArchiveFile[] archives = tileProvider.getArchives();
                        // Uses the first tile source named in the first archive; an archive with
                        // no sources, or no archives at all, falls back to osmdroid's default
                        // source.
                        if (archives.length > 0) {
                            Set<String> tileSources = archives[0].getTileSources();
                            if (!tileSources.isEmpty()) {
                                String tileSourceString = tileSources.iterator().next();
                                oMapVIew.setTileSource(FileBasedTileSource.getSource(tileSourceString));
                            } else {
                                oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                            }
                        } else {
                            oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                        }
                        oMapVIew.invalidate();
                    } catch (Exception ex) {
                        // On failure the map keeps whatever provider was set before the exception.
                        ex.printStackTrace();
                    }
                }

            }
        }
    }


    /**
     * Returns the text after the last dot, or null when that text is empty. "log.xml" gives "xml",
     * "file." gives null, and "notes" (no dot, index -1) gives the whole name.
     */
    public static String getExtension(String fileStr) {
        String ext = fileStr.substring(fileStr.lastIndexOf(".") + 1, fileStr.length());

        return TextUtils.isEmpty(ext) ? null : ext;
    }

    /**
     * With hasExtension true, "/a/b/c.xml" gives "/c", which keeps the slash and drops the
     * extension. With false it gives "c.xml", the text after the last slash.
     */
    public static String getFileName(String absolutePath, boolean hasExtension) {
        if (hasExtension) {
            return absolutePath.substring(absolutePath.lastIndexOf("/"), absolutePath.lastIndexOf("."));
        } else {
            return absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
        }
    }


    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position indexes mFileArray directly.
            selectItem(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "#onOptionsItemSelected >> " + item.getItemId());
        // The home button closes an open drawer first and leaves the screen only when the drawer
        // is already closed.
        if (item.getItemId() == android.R.id.home) {
            if (!mDrawerLayout.isDrawerOpen(mDrawerList))
                exitByBackKey();
            else
                mDrawerLayout.closeDrawer(mDrawerList);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    protected void exitByBackKey() {

        Log.d(TAG, "#exitByBackKey >>");

        finish();
    }

    @Override
    public void finish() {
        // Every exit path reports RESULT_OK and hands back the launching intent.
        setResult(Activity.RESULT_OK, getIntent());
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

        // Unregisters only in USB mode, matching onResume. The try absorbs the exception
        // unregisterReceiver throws when the receiver is not registered.
        if (conType.equals("usb")) {
            try {
                unregisterReceiver(mUsbReceiver);
                Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }






    /**
     * Draws a filled circle at the centre of a 50x50 bitmap. Its radius is 15 for Google and 25
     * for OSM, so the OSM circle spans the full 50-pixel width.
     */
    private Bitmap getCircleBitmap(int color) {
        int size = 15;
        if (mMapType == MAPTYPE_OSM) size = 25;

        int radius = size;
        // Fixed 50x50 canvas; the circle is drawn at its centre
        Bitmap output = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // copy with true returns a mutable bitmap for the Canvas to draw on.
        Bitmap bmp = output.copy(output.getConfig(), true);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        canvas.drawCircle(25, 25, radius, paint);

        return bmp;
    }

    public void refreshHistory(String filename) {
        // Old markers are cleared before parsing, so an empty or failed file leaves a blank map.
        mMap.clear();


        if (mTraceArray.size() > 0)
            mTraceArray.clear();

        Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + filename);
        HistoryParser hp = new HistoryParser();
        mTraceArray = hp.parsing(mRoot + "/" + filename);

        // Mode, reference level and scale are read from the parser after parsing; getColor then
        // uses the new level and scale.
        measuremode = hp.getMeasureMode();
        mRefLevel = String.valueOf(hp.getRefLevel());
        int nScale = hp.getScale();
        mScale = String.valueOf(nScale);

        Log.d(TAG, "refreshHistory > mTraceArray_sum.size() = " + mTraceArray.size());
        Log.d(TAG, "mRefLevel = " + mRefLevel);
        Log.d(TAG, "nScale = " + nScale);

        // With no traces the camera is not moved.
        if (mTraceArray.size() == 0)
            return;
        else {

            // The first pass stores a LatLng on each trace; marker positions and the final camera
            // move read it.
            for (int nIdx = 0; nIdx < mTraceArray.size(); nIdx++) {

                double lat = mTraceArray.get(nIdx).getLatitude();
                double log = mTraceArray.get(nIdx).getLongitude();
                mTraceArray.get(nIdx).setLatLng(new LatLng(lat, log));
            }


            float rssi;
            int mh_size = mTraceArray.size();
            for (int nIdx = 0; nIdx < mh_size; nIdx++) {
                float frequency = mTraceArray.get(nIdx).getFrequency();
                rssi = mTraceArray.get(nIdx).getmMaxTraceData();

                DecimalFormat df = new DecimalFormat("###,###,###,###");
                String freqStr = df.format(frequency);

                Bitmap bm;
                // The colour depends on rssi and on the current reference level and scale, e.g.
                // "#F012AB34".
                String alphaColor = getColor(rssi);
                Log.d(TAG, "##$ rssi = " + rssi + " /  alphaColor = " + alphaColor);

                bm = getCircleBitmap(Color.parseColor(alphaColor));

                // The title is rssi rounded to two decimals, so -72.456 becomes -72.46. The
                // snippet is "0,mode,frequency,timestamp" with the frequency cut to a whole
                // number.
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(mTraceArray.get(nIdx).getLatLng())   // LatLng
                        .title(String.valueOf(Math.round(rssi * 100D) / 100D))
                        .snippet("0," + measuremode + "," + (long) frequency + "," + mTraceArray.get(nIdx).getTimestamp())
                        .flat(true)
                        .anchor(0.5f, 0.5f);

                Log.d(TAG, " >> refresh history : " + markerOptions.getTitle() + " / " + markerOptions.getPosition());
                if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI)    // 중국의 경우 ICON을 Set하지 말라
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm));

                // The bitmap is passed to the IMap whether or not the icon was set above.
                mMap.addMarker(markerOptions, bm);

            }

            // Centres on the first trace at zoom 16.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16.f);
        }
    }





    //======================================================================================
    // Offline Maps
    //======================================================================================
    public String[] getFileList(String str_path) {
        // Returns the sorted child names, or null when the path is not a directory; on success it
        // also records the path in mPath.
        File f = new File(str_path);
        Log.d(TAG, "getFileList str path = " + str_path);
        if(!f.isDirectory()) {
            // File has no children.
            Log.d(TAG, "fileRoot.isDirectory() == false");
            return null;
        } else {
            // Make it easier to return the full path when calling a folder.
            mPath = str_path;
        }

        String rString[] = f.list();
        Arrays.sort(rString);
        return rString;
    }



    /**
     * ".." removes the last segment of mPath, so "/sdcard/maps/x" becomes "/sdcard/maps". Any
     * other name is appended after a slash.
     */
    public String getAbsolutePath(String str_path) {
        String rPath;
        if(Objects.equals(str_path, "..")) {
            int pos = mPath.lastIndexOf("/");
            rPath = mPath.substring(0, pos);
        } else {
            rPath = mPath + "/" + str_path;
        }
        return rPath;
    }
    //======================================================================================
    // Offline Maps
    // End
    //======================================================================================


    private void selectItem(int position) {
        Log.d(TAG, "#selectItem po >> " + position);

        // Open OSM info windows are closed before the markers are replaced.
        if (mMapType == MAPTYPE_OSM)
            mMap.closeAllInfoWindow();

        // Marks the row, retitles with the file name, redraws the map, then closes the drawer.
        mDrawerList.setItemChecked(position, true);
        setTitle(mFileArray.get(position).getName());

        refreshHistory(mFileArray.get(position).getName());

        mDrawerLayout.closeDrawer(mDrawerList);        // 클릭 File Open 후 DrawerLayout.close

    }

    @Override
    public void setTitle(CharSequence title) {

        // Keeps mTitle, the action bar title and the custom title view in step; onDrawerClosed
        // restores mTitle.
        Log.d(TAG, "#setTitle title >> " + title);
        mTitle = title;
        getActionBar().setTitle(mTitle);

        tv_title.setText(mTitle);
    }


    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "#onResume");

        // Re-read on each resume so a preference change applies on return to this screen.
        conType = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ConType", "wifi");
        if (conType.equals("usb")) {
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

            // The permission answer for a device comes back as an ACTION_USB_PERMISSION broadcast
            // through this intent.
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

            // Paired with the unregister in onPause.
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

        // Syncs the toggle icon with the drawer state after any restored state is applied.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "#onBackPressed >>");

        // Back works like the home button: an open drawer closes first.
        if (!mDrawerLayout.isDrawerOpen(mDrawerList))
            exitByBackKey();
        else
            mDrawerLayout.closeDrawer(mDrawerList);
    }


    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the drawer toggle can update its icon for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Binds each FileItem to a row showing the file name and its formatted modification date.
     */
    private class MyAdapter extends ArrayAdapter<HistoryActivity.FileItem> {
        private final Context context;
        private final ArrayList<HistoryActivity.FileItem> itemsArrayList;

        public MyAdapter(Context context, ArrayList<HistoryActivity.FileItem> itemsArrayList) {

            super(context, R.layout.drawer_list_item, itemsArrayList);

            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 2. Get rowView from inflater
            View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);

            // 3. Get text view from the rowView
            TextView labelName = (TextView) rowView.findViewById(R.id.tv_listitem);
            // Both labels use the Roboto Regular face loaded in onCreate.
            TextView labelDate = (TextView) rowView.findViewById(R.id.tv_listitem2);


            // 4. Set the text for textView
            labelName.setText(itemsArrayList.get(position).getName());
            labelDate.setText(itemsArrayList.get(position).getDate());
            labelName.setTypeface(robo_regular);
            labelDate.setTypeface(robo_regular);

            return rowView;
        }

    }


    /**
     * Holds a file name relative to mRoot and its modification time already formatted for display.
     */
    private class FileItem {
        private String name;
        private String date;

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

        public FileItem(String name, String date) {
            this.name = name;
            this.date = date;
        }
    }

    private String getColor(float rssi) {


        // The ColorBar maps rssi onto a colour using the parsed reference level and scale.
        int alphaColor = cb.getColorCode(rssi, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));

        // Takes hex digits 2 to 8, dropping the alpha byte: 0xFF12AB34 gives "FF12AB34", then
        // "12AB34".
        String strAlpha = Integer.toHexString(alphaColor).toUpperCase().substring(2, 8);

        // Every marker gets the same fixed alpha of F0.
        String strColor = "#F0" + strAlpha;

        return strColor;
    }

    /**
     * Shows a toast when a USB device is attached or detached and requests
     * permission for an attached device.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE ATTACHED");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
                // Asks the user for permission to use the newly attached device; the answer
                // returns through mPermissionIntent.
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                mUsbManager.requestPermission(device, mPermissionIntent);


            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE DETACHED");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
            }

        }
    };
}
