/*
 * Replays a saved measurement history file on a map and, for "Clearing" files, on a spectrum
 * chart. refreshHistory parses the file with HistoryParser and copies its settings into string
 * fields. It then draws one colored circle marker per trace and one rotated azimuth marker per
 * cell site through the IMap wrapper, and counts the traces whose peak exceeds the power limit.
 * Offline osmdroid tiles come from the .sqlite files found by loadingOSMmaps. createReport passes
 * the location, center frequency and, in Clearing mode, the total/failed counts to
 * CreateReportActivity; it reads mCenterFreq and mOperationMode, which refreshHistory sets.
 */
package soltetec.viavi.com.eagleeye.History;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import soltetec.viavi.com.eagleeye.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.report.CreateReportActivity;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

/**
 * Also acts as a Google Maps marker-click listener; trace markers carry their data in
 * comma-separated snippets built in refreshHistory.
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {
    private String TAG = "HistoryActivity_SC";
    private ChartService_history mService;
    /** Map variable **/
    private String mRoot = "";
    /**
     * Replaced by the parser's list on each refreshHistory call; every element gets its LatLng
     * filled in before markers are drawn.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    /**
     * Holds one entry per drawn trace marker, in the same order as mTraceArray, so index i in both
     * refers to the same measurement.
     */
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();
    /**
     * Per-trace copies of each Trace's Tdata list, appended in mTraceArray order, so index i
     * matches the trace and its marker.
     */
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();

    /**
     * Kept equal to mMeasureMode by the chained assignment in refreshHistory, and written into the
     * second field of each trace marker snippet.
     */
    private int measuremode = 0;
    /**
     * Overwritten for every trace in the drawing loop, so after a refresh it holds the last
     * trace's center frequency as a string.
     */
    private String mCenterFreq;
    private String mSpan;
    private String strMeasureBW;
    private String mPoor;
    private String mExcellent;
    private String mRefLevel = "0";
    private String mLimit;

    private String m_strSelectedFilename;
    private String mScale = "10";
    private String mOperationMode;

    //variables for offline map
    private String mOffMapRoot;
    private org.osmdroid.views.MapView oMapVIew;
    final Context mContext = this;

    /** Drawer layout variable **/
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    private Menu mMenu;

    private String rpt_address, rpt_location;
    private String rpt_imagePath, rpt_remark;
    /**
     * Reset to zero at the start of each refresh; total is the trace count and failed counts
     * traces above mPowerLimit_current.
     */
    private int m_nTotalCount, m_nFailedCount;
    private LatLng mFirstCoordinate;

    private int mPowerLimit_current;
    /**
     * Failed traces are counted and circled only while this flag is true.
     */
    private boolean isPowerLimit_line_current;
    private double mMeasureBW;
    private int m_nMarkerPos;
    private int m_nMarkerNo;
    private int mMeasureMode;

    /**
     * onPause unregisters mUsbReceiver only when this equals "usb".
     */
    private String conType ="wifi";

    //for cell site marker
    ArrayList<CellSiteData> mCellSiteArray;
    private ArrayList<MarkerOptions> mCellSiteMarkerArray;
    private ArrayList<MarkerOptions> mAzimuthMarkerArray;
    private MarkerOptions mMarker;
    private MarkerOptions mAzimuthMarker;
    Bitmap bm_cellsite;
    Bitmap bm_eNB;

    private TextView tv_chartFrequency;
    private TextView tv_total_count_v;
    private TextView tv_failed_count_v;
    private RelativeLayout rl_map_minispec_control;
    private RelativeLayout rl_map_minispec_specview;

    private RelativeLayout rl_history_count;
    private IMap mMap;
    private int mMapType;

    private FloatingActionButton fab6_filter;
    private FloatingActionButton fab7_cellsite;

    /**
     * When mGPSLocationSource equals this value, the bitmap is also set as the MarkerOptions icon
     * before IMap adds the marker.
     */
    public static int LOC_SOURCE_GOOGLEAPI = 1;
    public int mGPSLocationSource;

    EditText et_color_poor;
    EditText et_color_excellent;
    private ImageView iv_minispec_full;
    private ImageView iv_minispec_fold;

    BroadcastReceiver mUsbReceiver;

    /**
     * Returns true so the options menu is displayed; no items are inflated here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    /**
     * Needs mMenu to be non-null and to contain the menu_search item, otherwise findItem or
     * setTitle fails.
     */
    private void updateMenuTitles(String remotecontrol) {

        MenuItem bedMenuItem = mMenu.findItem(R.id.menu_search);
        bedMenuItem.setTitle(remotecontrol);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d(TAG, "#onOptionsItemSelected >> " + item.getItemId());
        int curId = item.getItemId();

        // The home button first closes an open drawer; only when the drawer is closed does it
        // leave the activity.
        switch (curId) {
            case android.R.id.home:
                if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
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

    /**
     * Every exit path reports RESULT_OK with the launching intent back to the caller.
     */
    @Override
    public void finish() {
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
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

        if(conType.equals("usb")){
            try{
                unregisterReceiver(mUsbReceiver);
                Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
            }catch(Exception e){
                Log.e(TAG, e.toString());
            }

        }
    }

    /**
     * Creates the offline map folder if needed, then applies each .sqlite file found there as the
     * tile source.
     */
    private void loadingOSMmaps() {
        File directory = new File(mOffMapRoot);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File[] mapfilelist = directory.listFiles();
        //sort date modifed
        Arrays.sort(mapfilelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

        Log.d(TAG, "mapfilelist.length = " + mapfilelist.length);
        for (File aMapFilelist : mapfilelist) {
            String file_name = aMapFilelist.getName();

            if (!(file_name.toLowerCase().endsWith(".sqlite"))) {
            } else {
                selectMapFile(file_name);
                oMapVIew.invalidate();
            }
        }
    }

    /**
     * Builds the path from EagleeyeUtils.PATH_EAGLE_OFFLINEMAP, not mOffMapRoot. It proceeds only
     * if the file exists, osmdroid has an archive handler for its extension, and that extension is
     * "sqlite".
     */
    public void selectMapFile(final String filename) {
        File f = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP +  filename);
        Log.d(TAG, "selected file name : " + f.getName());
        String ext = getExtension(filename);

        if (f.exists()) {
            // An empty name resolves to the folder itself, which can exist, so it is rejected
            // here.
            if (filename.length() == 0) {
                return;
            } else if (ArchiveFileFactory.isFileExtensionRegistered(filename)) {
                if(ext.equals("sqlite")){
                    try {
                        org.osmdroid.tileprovider.modules.OfflineTileProvider tileProvider = new org.osmdroid.tileprovider.modules.OfflineTileProvider(new SimpleRegisterReceiver(this), new
                                File[]{f});
                        oMapVIew.setTileProvider(tileProvider);
                        // The tile source name is taken from the first archive's first source;
                        // with no archive or no source name the default tile source is used.
                        final IArchiveFile[] archives = tileProvider.getArchives();
                        if (archives.length > 0) {
                            // Set the tile source from the first archive
                            Set<String> tileSources = archives[0].getTileSources();
                            if (!tileSources.isEmpty()) {
                                String source = tileSources.iterator().next();
                                oMapVIew.setTileSource(FileBasedTileSource.getSource(source));
                            } else {
                                oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                            }
                        } else {
                            oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                        }
                        oMapVIew.invalidate();
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Starts CreateReportActivity with request code 0. mCenterFreq must hold a parsable number,
     * which refreshHistory sets only when the file has traces.
     */
    public void createReport() {
        Intent i = new Intent(this, CreateReportActivity.class);
        i.putExtra("address", rpt_address);

        i.putExtra("location", rpt_location);

        if(mMeasureMode == 2){
            i.putExtra("frequency", EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }else{
            i.putExtra("frequency", EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }
        Log.d(TAG, "rpt frequency = " + mCenterFreq);
        // The report receives the literal "0" as its file name, not m_strSelectedFilename.
        i.putExtra("filename", "0");
        // In Clearing mode the remark summarises the counts: 40 traces with 3 over the limit give
        // "Total: 40 / Failed: 3"; other modes send an empty remark and no image.
        if (mOperationMode.equals("Clearing")) {
            i.putExtra("image1", rpt_imagePath);
            Log.d(TAG, "rpt image path = " + rpt_imagePath);
            rpt_remark = "Total: " + m_nTotalCount + " / Failed: " + m_nFailedCount;
        } else {
            rpt_remark = "";
        }

        i.putExtra("remark", rpt_remark);
        Log.d(TAG, "go Report FS_address = " + rpt_address);
        Log.d(TAG, "go Report FS_location = " + rpt_location);

        Log.d(TAG, "go Report frequency = " +  EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        startActivityForResult(i, 0);
    }
    /**
     * Returns the text after the last dot: "map.sqlite" gives "sqlite". A name with no dot returns
     * the whole string (lastIndexOf is -1, so the substring starts at 0), and a trailing dot gives
     * null.
     */
    public static String getExtension(String fileStr) {
        String fileExtension = fileStr.substring(fileStr.lastIndexOf(".") + 1, fileStr.length());
        return TextUtils.isEmpty(fileExtension) ? null : fileExtension;
    }
    /**
     * With isExtension true it keeps the slash and drops the extension: "/a/map.sqlite" gives
     * "/map". With false it returns "map.sqlite". In the true case, a path with no dot makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public static String getFileName(String fileStr, boolean isExtension) {
        String fileName;
        if (isExtension)
            fileName = fileStr.substring(fileStr.lastIndexOf("/"), fileStr.lastIndexOf("."));
        else
            fileName = fileStr.substring(fileStr.lastIndexOf("/") + 1);
        return fileName;
    }

    /**
     * Draws a filled anti-aliased circle centered in a 50x50 transparent bitmap. The radius is 15
     * px, or 25 px when mMapType is 1, which fills the full width.
     */
    private Bitmap getCircleBitmap(int color) {
        int circleRadius = 15;

        if(mMapType == 1) circleRadius = 25;

        Bitmap bitMap;
        bitMap =  Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // copy(..., true) yields a mutable bitmap that the Canvas can draw into.
        bitMap = bitMap.copy(bitMap.getConfig(), true);
        Canvas canvas = new Canvas(bitMap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        canvas.drawCircle(25, 25, circleRadius, paint);

        return bitMap;
    }



    /**
     * Parses the whole file only to read its operation mode; the path is mRoot plus "/" plus the
     * name, as in refreshHistory.
     */
    public String getOperationMode(String filename) {
        new ArrayList<String>();
        HistoryParser hPa = new HistoryParser();
        hPa.parsing(mRoot + "/" + filename);// file parsing
        String strMode = hPa.getOperationMode();
        Log.d(TAG,"Peek operation mode = " + strMode);
        return strMode;
    }


    /**
     * Rebuilds the whole map view from one history file. It clears the old state, parses the file,
     * stores its settings, draws cell sites and then trace markers, and finally updates the chart,
     * counts and threshold hints.
     */
    public void refreshHistory(String filename) {
        // Removes every marker and circle from the previous file before anything new is drawn.
        mMap.clear();
        if(mTraceArray.size() > 0){
            mTraceArray.clear();
        }
        if(mTraceArray_forClearance.size() > 0){
            mTraceArray_forClearance.clear();
        }
        // The two cell-site marker lists are cleared only together with mCellSiteArray, so they
        // are left untouched when the previous file had no cell sites.
        if(mCellSiteArray.size() > 0){
            mCellSiteArray.clear();
            mCellSiteMarkerArray.clear();
            mAzimuthMarkerArray.clear();
        }
        mMarkerArray.clear();

        m_nTotalCount = 0;
        m_nFailedCount = 0;

        Log.d(TAG,"refreshHistory > pathNfilename = " + (mRoot + "/" + filename));
        m_strSelectedFilename = filename;

        HistoryParser hPa = new HistoryParser();
        mTraceArray = hPa.parsing(mRoot + "/" + filename);// file parsing
        mCellSiteArray = hPa.getCellSiteArray();
        // The cell-site button is visible only when the parsed file contains cell sites.
        if(mCellSiteArray.size()>0){
            fab7_cellsite.setVisibility(View.VISIBLE);
            displayCellsiteMarker(false);
        }else{
            displayCellsiteMarker(true);
            fab7_cellsite.setVisibility(View.GONE);
        }

        mOperationMode = hPa.getOperationMode();
        // Both fields receive the same parsed mode; measuremode is the one written into marker
        // snippets.
        measuremode = mMeasureMode = hPa.getMeasureMode();
        float fRefLevel = hPa.getRefLevel();
        mRefLevel = String.valueOf(fRefLevel);
        int nScale = hPa.getScale();
        mScale = String.valueOf(nScale);
        float fPoor = hPa.getPoor();
        mPoor = String.valueOf(fPoor);
        float fExcellent = hPa.getExcellent();
        Log.d(TAG, "refreshHistory > fPoor = " + fPoor +" / fExcellent = " + fExcellent);
        mExcellent = String.valueOf(fExcellent);
        int nLimit = hPa.getLimit();
        mLimit = String.valueOf(nLimit);
        mMeasureBW = hPa.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);

        // The parsed limit becomes the threshold that the trace loop compares each peak value
        // against.
        mPowerLimit_current = nLimit;
        m_nMarkerNo = hPa.getMarkerNo();

        m_nMarkerPos = hPa.getMarkerPosition();

        Log.d(TAG, "refreshHistory > mPoor = " + mPoor + " / mExcellent = " + mExcellent);
        Log.d(TAG, "refreshHistory > mRefLevel = " + mRefLevel+ " / mScale = " + mScale);

        // For Clearing files the chart is cleared and redrawn here. It is redrawn again after the
        // trace loop, once mCenterFreq and mSpan hold values from the traces.
        if (mOperationMode.equals("Clearing")) {
            mService.clearChart();
            rl_history_count.setVisibility(View.VISIBLE);
            RefreshSpectrumGraph();
            fab6_filter.setVisibility(View.VISIBLE);
        }else{
            fab6_filter.setVisibility(View.GONE);
        }

        Log.d(TAG, "refreshHistory > mCellSiteArray = " +  mCellSiteArray.size() +"/ mTraceArray = " + mTraceArray.size());
        //cell site location display
        try{
            // Coordinates and azimuth are stored as strings and parsed with Double.valueOf. A bad
            // value throws, and the catch below then skips all remaining cell sites.
            if(mCellSiteArray.size()!= 0){
                for(int i =0; i < mCellSiteArray.size(); i++){
                    String strCellSiteID = mCellSiteArray.get(i).getID();
                    double currentLatitude = Double.valueOf(mCellSiteArray.get(i).getLatitude());
                    double currentLongitude = Double.valueOf(mCellSiteArray.get(i).getLongitude());
                    double currentAzimuth = Double.valueOf(mCellSiteArray.get(i).getAzimuth());
                    LatLng latLng = new LatLng(currentLatitude, currentLongitude);

                        // Snippet is "0,,,,0,<id>,CellSite": seven comma-separated fields with the
                        // cell-site ID sixth and the tag last.
                        MarkerOptions markerOptions = new MarkerOptions().position(latLng)

                                .title(String.valueOf(currentAzimuth))
                                .flat(true)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.azimuth_cell_site_64))
                                .zIndex(0.0f)
                                .snippet("0," + "," + "," + "," + "0," + strCellSiteID + "," + "CellSite");

                    // Rotation is azimuth plus 180 degrees, so an azimuth of 90 gives 270. Because
                    // the marker is flat, the rotation stays fixed relative to the map.
                    MarkerOptions markerOptions2 = new MarkerOptions().position(latLng)

                                .title(String.valueOf(currentAzimuth))
                                .flat(true)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.azimuth_128))
                                .zIndex(0.0f)
                                .rotation(((float)currentAzimuth)+180.0f)
                                .snippet("0," + "," + "," + "," + "0," + strCellSiteID + "," + "CellSite");

                    if(mGPSLocationSource == LOC_SOURCE_GOOGLEAPI){
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm_cellsite));
                    }

                    // Only the rotated azimuth marker is added to the map, drawn with bm_eNB, and
                    // its returned options are kept in mAzimuthMarkerArray.
                    mAzimuthMarker = mMap.addAzimuthMarker(markerOptions2, bm_eNB);
                    mAzimuthMarkerArray.add(mAzimuthMarker);


                }
            }
        }catch(Exception e){
            Log.d(TAG, e.getMessage());
        }

        // With no traces, the counts stay 0, the camera does not move, and mCenterFreq and mSpan
        // keep their earlier values.
        if (mTraceArray.size() != 0) {

            m_nTotalCount = mTraceArray.size();

            // This first pass fills each trace's LatLng, which the second pass and the camera move
            // read through getLatLng.
            for (int i = 0; i < mTraceArray.size(); i++) {
                double lat = mTraceArray.get(i).getLatitude();
                double lon = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(lat, lon));
            }
            int arraycount = mTraceArray.size();
            for (int i = 0; i < arraycount; i++) {
                float freq = mTraceArray.get(i).getFrequency();
                float centerfreq = mTraceArray.get(i).getCenterFreq();
                mCenterFreq = String.valueOf(centerfreq);
                float rssi = mTraceArray.get(i).getmMaxTraceData();

                float span = mTraceArray.get(i).getSpan();
                mSpan = String.valueOf(span);

                // Overwritten for each trace, so the active chart marker set after the loop comes
                // from the last trace.
                m_nMarkerNo = mTraceArray.get(i).getMarkerNo();
                m_nMarkerPos = mTraceArray.get(i).getMarkerPos();
                float x_freq = freq;

                DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                String strFreq_xxx = formatter.format(x_freq);

                String alphaColor = "";
                if (mOperationMode.equals("Clearing")) {
                    alphaColor = getColor_clearance(rssi);
                } else {
                    alphaColor = getColor_clearance(rssi);
                }

                // alphaColor must be a string that Color.parseColor accepts; otherwise parseColor
                // throws IllegalArgumentException and the refresh stops.
                Bitmap mBreadCromCircle = getCircleBitmap(Color.parseColor(alphaColor));
                Log.d(TAG, "history color rssi = " + rssi + " / alphacolor = " + alphaColor);
                float mmMaxTData = rssi;

                // Title rounds the peak to two decimals: -67.456 becomes round(-6745.6) / 100 =
                // -67.46. Snippet fields: index, measure mode, frequency truncated to long,
                // timestamp, index again, getTrace() value, marker number, marker position.
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title(String.valueOf(Math.round(rssi*100.0)/100.0))
                        .snippet(i + "," + measuremode + "," + (long) freq + "," + mTraceArray.get(i).getTimestamp() +
                                "," + i + "," + mTraceArray.get(i).getTrace() + "," + m_nMarkerNo + "," + m_nMarkerPos)
                        .flat(true)
                        .anchor(0.5f, 0.5f);

                if(mGPSLocationSource == LOC_SOURCE_GOOGLEAPI){
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBreadCromCircle));
                }

                mMap.addMarker(markerOptions, mBreadCromCircle);

                Trace trace = new Trace();
                trace = mTraceArray.get(i);
                int tSize_archived = mTraceArray.get(i).getTdata().size();
                // The copy constructor gives the clearance list its own list object, so clearing
                // it later does not empty the trace's Tdata.
                ArrayList<String> tData = new ArrayList<String>(mTraceArray.get(i).getTdata());
                mTraceArray_forClearance.add(tData);

                // The options returned here are kept in mMarkerArray at the same index as the
                // trace.
                mMarker = mMap.addMarker(markerOptions, mBreadCromCircle);
                mMarkerArray.add(mMarker);

                LatLng latLng = mTraceArray.get(i).getLatLng();

                // A trace fails only when the limit flag is set and its peak is strictly above the
                // limit. With a limit of -60, a peak of -55 fails and -60 does not. Each failure
                // also gets a 10 m circle at the trace position.
                if (isPowerLimit_line_current) {
                    if (mmMaxTData > mPowerLimit_current) {
                            mMap.addCircle(new CircleOptions().center(latLng).radius(10)
                                    .fillColor(Color.parseColor(alphaColor)).strokeColor(Color.parseColor(alphaColor))
                                    .strokeWidth(7)
                                    .strokeColor(Color.parseColor("#80bf1e06"))).zIndex(4);

                        m_nFailedCount++;
                    }
                }
            }


            Log.d(TAG, "refreshHistory > m_nMarkerNo "+ m_nMarkerNo + " / m_nMarkerPos = " + m_nMarkerPos);
            // A negative marker number means no chart marker was active, so the chart marker is
            // left unset.
            if(m_nMarkerNo >= 0){
                Log.d(TAG, "refreshHistory > m_nMarkerNo "+ m_nMarkerNo + " / m_nMarkerPos = " + m_nMarkerPos);

                mService.setActiveMarker(m_nMarkerNo);
                mService.setActiveMarkerXvalue(m_nMarkerNo, m_nMarkerPos);
            }

            // Uses the center frequency from the last trace in the file.
            double md_centerfreq = Double.parseDouble(mCenterFreq);
            tv_chartFrequency.setText("Center Freq: " + EagleeyeUtils.convertToStringRepresentation(md_centerfreq, true));


            // Centers the map at zoom 16 on the first trace and remembers that point in
            // mFirstCoordinate.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16.0f);
            mFirstCoordinate = mTraceArray.get(0).getLatLng();

            if (mOperationMode.equals("Clearing")) {
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);
                rl_history_count.setVisibility(View.VISIBLE);
            }else{
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);
                rl_history_count.setVisibility(View.GONE);
            }
        }

        // Runs even when the file has no traces, in which case the chart uses whatever mCenterFreq
        // and mSpan held before and both counts show 0.
        if (mOperationMode.equals("Clearing")) {
            Log.d(TAG, "refreshHistory > mSpan " + mSpan + " / measureBw = " + mMeasureBW );
            RefreshSpectrumGraph();

            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));

        }

        Log.d(TAG,"refresh history poor = " + mPoor + " / " + mExcellent);
        // The color threshold inputs show the file's poor and excellent values as hints, not as
        // entered text.
        et_color_poor.setHint(mPoor);
        et_color_excellent.setHint(mExcellent);
    }

}
