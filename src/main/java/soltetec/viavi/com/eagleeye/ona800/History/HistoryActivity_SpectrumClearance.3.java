package soltetec.viavi.com.eagleeye.ona800.History;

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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;
import soltetec.viavi.com.eagleeye.ona800.report.CreateReportActivity;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

/**
 * Activity that shows spectrum clearance history on a map.
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity
        implements GoogleMap.OnMarkerClickListener{

    /**
     * Member Variables Define - public
     */
    public int mGPSLocationSource;


    public static int LOC_SOURCE_GOOGLEAPI = 1;

    /**
     * Member Variables Define - private
     */
    private String TAG = "HistoryActivity_SC";
    private String mRoot = "";


    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();



    private int measuremode = 0x0;

    final Context mContext = this;

    /* Var for Report */
    private String rpt_location;
    private String rpt_address;
    private String rpt_imagePath;
    private String rpt_remark;

    private Menu mMenu;

    private String mOperationMode;

    private String mCenterFreq;
    private String mSpan;
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mPoor;
    private String mExcellent;
    private String mLimit;
    private String strMeasureBW;
    private double mMeasureBW;
    private int mMeasureMode;




    private int m_nMarkerNo;
    private int m_nMarkerPos;

    private LatLng mFirstCoordinate;


    private boolean isPowerLimit_line_current;
    private int mPowerLimit_current;

    /* For Total & Failed Count & Filter */
    private int m_nTotalCount;
    private int m_nFailedCount;
    private String m_strSelectedFilename;



    /* ---------- For CellSite ---------- */

    ArrayList<CellSiteData> mCellSiteArray;
    private ArrayList<MarkerOptions> mCellSiteMarkerArray;
    private ArrayList<MarkerOptions> mAzimuthMarkerArray;

    /* ---------- For CellSite ---------- */

    private ChartService_history mService;

    /**
     * Draw Sweep Layout Control
     */
    private RelativeLayout rl_map_minispec_control;
    private RelativeLayout rl_map_minispec_specview;
    private ImageView iv_minispec_fold;
    private ImageView iv_minispec_full;

    private RelativeLayout rl_history_count;
    private TextView tv_chartFrequency;






    /* For USB connection */
    BroadcastReceiver mUsbReceiver;
    /* For GoogleMap Marker */
    private MarkerOptions mMarker;
    private MarkerOptions mAzimuthMarker;
    private IMap mMap;
    Bitmap bm_cellsite;
    Bitmap bm_eNB;

    /**
     * Member Variable for Floating Action Button
     */
    /* Layout Control */
    private TextView tv_failed_count_v;
    private TextView tv_total_count_v;
    private FloatingActionButton fab6_filter;
    private FloatingActionButton fab7_cellsite;

    /**
     * Member Variable for OpenStreet Map
     */
    private int mMapType;
    private String mOffMapRoot;
    private org.osmdroid.views.MapView oMapVIew;




    /*---------- For Color Setting    ----------*/
    EditText et_color_poor;
    EditText et_color_excellent;

    private void updateMenuTitles(String conType) {

        // mMenu must be set before this is called, or findItem runs on null.
        MenuItem menuItem_search = mMenu.findItem(R.id.menu_search);
        menuItem_search.setTitle(conType);

    }








    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "#onOptionsItemSelected >> " + String.valueOf(item.getItemId()));
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home first closes an open drawer and leaves the activity only when the drawer is
                // already closed.
                if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    exitByBackKey();
                } else {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    private String conType = "wifi";


    protected void exitByBackKey() {
        Log.d(TAG, "#exitByBackKey >>");
        finish();
    }

    @Override
    public void finish() {
        // Every exit, including the back path, returns RESULT_OK with the launching intent.
        Intent intent=getIntent();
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

        // The USB receiver is unregistered only for a USB connection; unregisterReceiver throws if
        // the receiver is not registered, and that is caught and logged here.
        if(conType.equals("usb")){
            try{
                unregisterReceiver(mUsbReceiver);
                Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
            }
            catch(Exception e){
                Log.e(TAG, e.toString());
            }
        }

    }

    /* Offline Map */

    private void loadingOSMmaps() {

        File f = new File(mOffMapRoot);

        if(!f.exists()){
            f.mkdirs();
        }


        // The list is sorted newest first, and each selectMapFile call replaces the tile provider,
        // so the .sqlite file handled last in this order stays active.
        File[] mapfilelist = f.listFiles();
        Arrays.sort(mapfilelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

        Log.d(TAG, "mapfilelist.length = " + mapfilelist.length);

        for (File item : mapfilelist) {
            String name =  item.getName();

            if (name.toLowerCase().endsWith(".sqlite")) {
                selectMapFile(name);
                oMapVIew.invalidate();
            }
        }
    }

    public void selectMapFile(String name) {

        File file = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + name);
        Log.d(TAG, "selected file name : " + file.getName());

        String ext = getExtension(name);

        if (file.exists()) {
            if (name.length() == 0) {
                return;
            }
            if (ArchiveFileFactory.isFileExtensionRegistered(name)) {
                // select SQLite
                if (ext.equals("sqlite")) {
                    try {
                        OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(mContext), new File[]{file});
                        oMapVIew.setTileProvider(tileProvider);


                        // The tile source name comes from the first archive's first source; the
                        // default source is used when there is no archive or no source.
                        IArchiveFile[] archives = tileProvider.getArchives();
                        if (archives.length > 0) {
                            // take the tile source from the first archive
                            IArchiveFile archiveFile = archives[0];
                            Set<String> tileSources = archiveFile.getTileSources();
                            if (!tileSources.isEmpty()) {
                                String sourceName = tileSources.iterator().next();
                                oMapVIew.setTileSource(FileBasedTileSource.getSource(sourceName));
                            } else {
                                oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                            }
                        } else {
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
     * mCenterFreq must already hold a number, and refreshHistory sets it only when the loaded file
     * has at least one trace.
     */
    public void createReport() {
        Intent intent = new Intent(HistoryActivity_SpectrumClearance.this, CreateReportActivity.class);
        intent.putExtra("address", rpt_address);
        intent.putExtra("location", rpt_location);


        if (mMeasureMode == 2) {
            intent.putExtra("frequency", EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }else {
            intent.putExtra("frequency",EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }


        Log.d(TAG, "rpt frequency = " + mCenterFreq);

        intent.putExtra("filename", "0");

        if(mOperationMode.equals("Clearing")) {
            intent.putExtra("image1", rpt_imagePath);
            Log.d(TAG, "rpt image path = " + rpt_imagePath);
            // The remark reads e.g. "Total: 12 / Failed: 3"; other modes send an empty remark and
            // no image.
            rpt_remark = "Total: " + m_nTotalCount + " / Failed: " + m_nFailedCount;

        } else {
            rpt_remark = "";
        }

        intent.putExtra("remark", rpt_remark);

        Log.d(TAG, "go Report FS_address = " + rpt_address);
        Log.d(TAG, "go Report FS_location = " + rpt_location);
        Log.d(TAG, "go Report frequency = " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

        startActivityForResult(intent, 0);
    }

    /* Get File Extension */
    public static String getExtension(String str) {
        // "map.sqlite" gives "sqlite". A name with no dot gives the whole name because lastIndexOf
        // returns -1. A name ending in "." gives an empty string, which is returned as null.
        String ext = str.substring(str.lastIndexOf(".") +1, str.length());
        return TextUtils.isEmpty(ext) ? null : ext;
    }

    public static String getFileName(String str, boolean isExt) {
        if(isExt) {
            // The string must contain a "/" before a "." or substring throws. "/a/b.txt" gives
            // "/b", keeping the slash; the other branch gives "b.txt".
            return str.substring(str.lastIndexOf("/"), str.lastIndexOf("."));
        }
        else {
            return str.substring(str.lastIndexOf("/") +1);
        }
    }

    private Bitmap getCircleBitmap(int alphacolor){

        int radius;

        // The bitmap is 50 by 50 with the circle centred at 25,25, so radius 25 fills it edge to
        // edge and 15 leaves a margin.
        if(mMapType == 1) {
            radius = 25;
        } else {
            radius = 15;
        }

        Bitmap bitmap=Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Bitmap alteredBitmap=bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas=new Canvas(alteredBitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(alphacolor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);

        canvas.drawCircle(25, 25, radius, paint);

        return alteredBitmap;
    }


    /**
     * The whole file is parsed just to read its mode; the trace list it returns is not kept.
     */
    public String getOperationMode(String szFilename) {

        ArrayList<Trace> mPeekArray = new ArrayList<Trace>();

        HistoryParser mParser = new HistoryParser();
        mParser.parsing(mRoot + "/" + szFilename);

        String operationMode = mParser.getOperationMode();

        Log.d(TAG, "Peek operation mode = " + operationMode);

        return operationMode;
    }


    public void refreshHistory(String selectedFilename) {

        // Clear the map
        mMap.clear();

        // Clear Trace Data
        if (this.mTraceArray.size() > 0) {
            this.mTraceArray.clear();
        }
        if (mTraceArray_forClearance.size() > 0) {
            this.mTraceArray_forClearance.clear();
        }

        // Clear Cell Site Data
        if (this.mCellSiteArray.size() > 0) {
            this.mCellSiteArray.clear();
            this.mCellSiteMarkerArray.clear();
            this.mAzimuthMarkerArray.clear();
        }

        mMarkerArray.clear();
        m_nTotalCount = 0;
        m_nFailedCount = 0;

        Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + selectedFilename);
        /* Restore selected filename */
        m_strSelectedFilename = selectedFilename;
        /* Parse the file */
        HistoryParser mParser = new HistoryParser();
        // mTraceArray and mCellSiteArray are replaced by the parser's lists, so the clears above
        // only empty the previous file's lists; the marker lists and both counters are reset so
        // totals cover this file only.
        mTraceArray = mParser.parsing(mRoot + "/" + selectedFilename);

        /* Parse the Cell Site Data */
        mCellSiteArray = mParser.getCellSiteArray();
        if(mCellSiteArray.size() > 0) {
            fab7_cellsite.setVisibility(View.VISIBLE);
            displayCellsiteMarker(false);
        } else {
            displayCellsiteMarker(true);
            fab7_cellsite.setVisibility(View.GONE);
        }

        /* Set Configuration */
        mOperationMode = mParser.getOperationMode();
        // Both fields hold the same mode; measuremode is the one written into each marker snippet.
        mMeasureMode = this.measuremode = mParser.getMeasureMode();
        mRefLevel = String.valueOf(mParser.getRefLevel());
        mScale = String.valueOf(mParser.getScale());
        float fPoor = mParser.getPoor();
        mPoor =  String.valueOf(fPoor);
        float fExcellent = mParser.getExcellent();

        Log.d(TAG, "refreshHistory > fPoor = " + fPoor + " / fExcellent = " + fExcellent);
        mExcellent =  String.valueOf(fExcellent);
        int limit = mParser.getLimit();
        mLimit =  String.valueOf(limit);
        mMeasureBW = mParser.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);

        mPowerLimit_current = limit;

        m_nMarkerNo = mParser.getMarkerNo();
        m_nMarkerPos = mParser.getMarkerPosition();

        Log.d(TAG, "refreshHistory > mPoor = " + mPoor + " / mExcellent = " + mExcellent);
        Log.d(TAG, "refreshHistory > mRefLevel = " + mRefLevel + " / mScale = " + mScale);

        /* For Operation Mode */
        if (mOperationMode.equals("Clearing")) {
            mService.clearChart();
            rl_history_count.setVisibility(View.VISIBLE);
            RefreshSpectrumGraph();
            fab6_filter.setVisibility(View.VISIBLE);
        } else {
            fab6_filter.setVisibility(View.GONE);
        }

        Log.d(TAG, "refreshHistory > mCellSiteArray = " + mCellSiteArray.size() + "/ mTraceArray = " + mTraceArray.size());
        /* Display Cell Site */
        try {
            if(mCellSiteArray.size() != 0){

                for (int i = 0; i < mCellSiteArray.size(); i++) {

                    String fsID = mCellSiteArray.get(i).getID();
                    double fsLatitude = Double.valueOf(mCellSiteArray.get(i).getLatitude());
                    double fsLongitude = Double.valueOf(mCellSiteArray.get(i).getLongitude());
                    double fsAzimuth = Double.valueOf(mCellSiteArray.get(i).getAzimuth());

                    // Equipment - Cell Site
                    LatLng LatLng_s = new LatLng(fsLatitude, fsLongitude);
                    // The snippet has seven comma-separated fields: the site ID sits at index 5
                    // and "CellSite" is last.
                    MarkerOptions mMarker_cellsite = new MarkerOptions().position(LatLng_s).title(String.valueOf(fsAzimuth))
                            .flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.azimuth_cell_site_64)).zIndex(0)
                            .snippet("0" + "," + "" + "," + "" + "," + "" + "," + "0" + "," + fsID + "," + "CellSite");
                    MarkerOptions mMarker_eNB = new MarkerOptions().position(LatLng_s).title(String.valueOf(fsAzimuth))
                            .flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.azimuth_128)).zIndex(0)
                            .rotation((float) fsAzimuth + 180)
                            .snippet("0" + "," + "" + "," + "" + "," + "" + "," + "0" + "," + fsID + "," + "CellSite");

                    // With the Google location source, markers use bitmap icons.
                    if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
                        mMarker_cellsite.icon(BitmapDescriptorFactory.fromBitmap(bm_cellsite));
                    }


                    mAzimuthMarker = mMap.addAzimuthMarker(mMarker_eNB, bm_eNB);

                    mAzimuthMarkerArray.add(mAzimuthMarker);
                }
            }
        } catch(Exception e) {
            Log.d(TAG, e.getMessage());
        }

        if (mTraceArray.size() != 0) {
            m_nTotalCount = mTraceArray.size();

            for (int i = 0; i < mTraceArray.size(); i++) {

                double Latitude = mTraceArray.get(i).getLatitude();
                double Longitude = mTraceArray.get(i).getLongitude();

                mTraceArray.get(i).setLatLng(new LatLng(Latitude,Longitude));
            }

            int i;
            float rssi;
            // mCenterFreq, mSpan, m_nMarkerNo and m_nMarkerPos are overwritten on every pass, so
            // the last trace's values win over the header values read above.
            for (i = 0; i < mTraceArray.size(); i++) {

                float freq = mTraceArray.get(i).getFrequency();
                // The float cast prints like "2140000.0", which parseDouble reads back below.
                mCenterFreq = String.valueOf((float) mTraceArray.get(i).getCenterFreq());
                rssi= mTraceArray.get(i).getmMaxTraceData();
                mSpan = String.valueOf((float) mTraceArray.get(i).getSpan());

                m_nMarkerNo = mTraceArray.get(i).getMarkerNo();
                m_nMarkerPos = mTraceArray.get(i).getMarkerPos();

                DecimalFormat fq = new DecimalFormat("###,###,###,###");
                fq.format(freq);

                String alphacolor;
                if (mOperationMode.equals("Clearing")) {
                    alphacolor = getColor_clearance(rssi);
                } else {
                    alphacolor = getColor_clearance(rssi);
                }
                Bitmap bm = getCircleBitmap(Color.parseColor(alphacolor));

                Log.d(TAG, "history color rssi = " + rssi + " / alphacolor = " + alphacolor);

                // The snippet carries eight comma-separated fields: index, measure mode, frequency
                // as a whole number, timestamp, index again, trace, marker number, marker
                // position. Anything that splits it depends on this order.
                MarkerOptions marker_option = new MarkerOptions().position(mTraceArray.get(i).getLatLng())
                        .title(String.valueOf(Math.round(rssi * 100.0) / 100.0)).snippet(i + "," + measuremode + "," + (long) (freq) + "," + mTraceArray.get(i).getTimestamp() + "," + i + "," + mTraceArray.get(i).getTrace() + "," + m_nMarkerNo + "," + m_nMarkerPos)
                        .flat(true).anchor(0.5f, 0.5f);

                if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
                    marker_option.icon(BitmapDescriptorFactory.fromBitmap(bm));
                }

                mMap.addMarker(marker_option, bm);

                // Keep a copy of the trace data for clearance
                Trace trace = new Trace();
                trace = mTraceArray.get(i);

                int fft_size = mTraceArray.get(i).getTdata().size();
                // This is a new list holding the same elements, so later changes to the trace's
                // own list do not alter the clearance copy.
                ArrayList copy_trace = new ArrayList<>(mTraceArray.get(i).getTdata());
                this.mTraceArray_forClearance.add(copy_trace);

                mMarker = mMap.addMarker(marker_option, bm);
                mMarkerArray.add(mMarker);
                LatLng location = mTraceArray.get(i).getLatLng();


                // Circle Radius Setting
                if (isPowerLimit_line_current == true && rssi > mPowerLimit_current) {
                    // The radius is in metres. The last strokeColor call wins, so the outline is
                    // always the fixed red, not the rssi colour.
                    CircleOptions circle = new CircleOptions().center(location).radius(10)
                            .fillColor(Color.parseColor(alphacolor)).strokeColor(Color.parseColor(alphacolor)).strokeWidth(7).strokeColor(Color.parseColor("#80bf1e06"));
                    mMap.addCircle(circle).zIndex(4);

                    // Failed count
                    m_nFailedCount++;
                }
            }

            Log.d(TAG, "refreshHistory > m_nMarkerNo " + m_nMarkerNo + " / m_nMarkerPos = " +  m_nMarkerPos );

            // The active marker is set on the chart only for a marker number of zero or more.
            if (m_nMarkerNo >= 0) {
                Log.d(TAG, "refreshHistory > m_nMarkerNo " + m_nMarkerNo + " / m_nMarkerPos = " +  m_nMarkerPos );

                mService.setActiveMarker(m_nMarkerNo);
                mService.setActiveMarkerXvalue(m_nMarkerNo, m_nMarkerPos);
            }

            tv_chartFrequency.setText("Center Freq: " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));


            // The camera moves to the first trace at zoom 16 only when the file has traces.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);

            mFirstCoordinate = mTraceArray.get(0).getLatLng();

            if(mOperationMode.equals("Clearing")) {
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);
                rl_history_count.setVisibility(View.VISIBLE);
            } else {
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);
                rl_history_count.setVisibility(View.GONE);

            }
        }

        // For Clearing the graph is redrawn again here, after the trace loop has set mCenterFreq
        // and mSpan.
        if (mOperationMode.equals("Clearing")) {
            Log.d(TAG, "refreshHistory > mSpan " + mSpan + " / measureBw = " +  mMeasureBW );
            RefreshSpectrumGraph();

            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }

        Log.d(TAG, "refresh history poor = " + mPoor + " / " + mExcellent);

        // The poor and excellent thresholds appear as hints, e.g. "-80.0", so the fields stay
        // empty until edited.
        et_color_poor.setHint(mPoor);
        et_color_excellent.setHint(mExcellent);

    }
}
