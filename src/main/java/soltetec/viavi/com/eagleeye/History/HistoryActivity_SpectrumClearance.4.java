/*
 * Replays a saved measurement history file on a map and a spectrum chart. A history file is parsed
 * into Trace objects, each placed on the map as a coloured marker, and in the failed-only view the
 * traces over the power limit are also kept in parallel lists for the chart. Three lists share one
 * index: mTraceArray_Failed, mTraceArray_forClearance and the index written into each marker
 * snippet. The rewind callback set up in onResume maps a clicked marker back to that index to
 * redraw the chart and the marker readout. m_bFilterAllowed decides whether a click reads the full
 * trace list or the failed list.
 */
package soltetec.viavi.com.eagleeye.History;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import soltetec.viavi.com.eagleeye.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.Maps.IRewindmodeCallback;

/**
 * Implements the map marker listener so plain marker clicks reach onMarkerClick, while rewind-mode
 * clicks arrive through the IMap callback.
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener{


    private String               TAG = "HistoryActivity_SC";

    UsbManager mUsbManager;
    BroadcastReceiver                       mUsbReceiver; // USB広播接收器
    /**
     * Static, so every instance shares it, and each onResume in USB mode replaces it.
     */
    private static PendingIntent            mPermissionIntent; // Intent中介類別
    /**
     * Compared with mGPSLocationSource to decide whether markers get the circle bitmap as their
     * own icon.
     */
    public  static int LOC_SOURCE_GOOGLEAPI  = 1 ;

    /**
     * Holds the marker options returned by the map for failed traces, filled in the same order as
     * mTraceArray_Failed.
     */
    private ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<>();


    /**
     * Kept as strings because getColor parses them back to floats; these defaults apply until a
     * file's header replaces them.
     */
    private String mScale = "10";
    private String mRefLevel = "0";

    private String conType     = "wifi" ; //Connection Method wifi/usb

    private int mMapType;

    private int mMainViewType    ;


    public int mGPSLocationSource;

    private int mMeasureMode;
    private double mMeasureBW;
    private String mPoor, mExcellent, mLimit;
    private String strMeasureBW;
    private String mCenterFreq;
    private String mSpan;

    private boolean isPowerLimit_line_current;
    private int mPowerLimit_current;

    public int               activeMarkerNo;
    public int               activeMarkerCnt;
    private String mOperationMode;

    private RelativeLayout rl_map_minispec_control,rl_map_minispec_specview;

    private int m_nMarkerNo, m_nMarkerPos;
    private TextView tv_total_count_v,tv_failed_count_v;


    private int m_nTotalCount = 0;
    private int m_nFailedCount = 0;
    /**
     * Set to true by refreshHistory_onlyFailed and to false by selectItem; it stays null until one
     * of them runs.
     */
    private Boolean m_bFilterAllowed;
    private int m_nChartIndex = 0;

    Trace tracedata_forMarker;

    RelativeLayout[] rl_specCtl_info_marker;

    TextView tv_title;
    TextView[] tv_specCtl_info_marker;
    private boolean m_bTraceEnabled = false;


    private ChartService_history mService;

    private IMap mMap;
    private MarkerOptions           mMarker;

    private CharSequence mTitle;
    private String mRoot = "";
    private String mPath = "";


    private int measuremode = 0;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private ListView mDrawerList;
    ArrayList<Trace>                        mTraceArray = new ArrayList<>();
    ArrayList<FileItem>                     mFileArray  = new ArrayList<>();
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();        //add marker icon for all trace including filtered ones
    /**
     * Each entry is a copy of one failed trace's data list, stored at the same index as that trace
     * in mTraceArray_Failed.
     */
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<>();        //for clearance mode
    ArrayList<Trace>                        mTraceArray_Failed = new ArrayList<>();


    private ImageView iv_minispec_fold,iv_minispec_full;

    private ColorBar cb;

    private LatLng mFirstCoordinate, mSelectedCoordinate;


    /**
     * Maps a level to a marker colour string using the colour bar, the reference level and the
     * scale.
     */
    private String getColor(float specvalue)
    {

        // The parses throw NumberFormatException if mRefLevel or mScale is not numeric.
        int c = cb.getColorCode(specvalue, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        String hexVal = Integer.toHexString(c).toUpperCase();

        // toHexString must yield eight digits (alpha of at least 0x10), or substring throws. The
        // alpha byte is then replaced with F0. For example, 0xFF00FF00 gives "FF00FF00", then
        // "00FF00", then "#F000FF00".
        return ("#F0" +hexVal.substring(2,8));
    }
    // Reloads the history file and shows only the traces above the power limit
    public void refreshHistory_onlyFailed(String filename){
        // Clears everything drawn and all per-file lists so markers from the previous file do not
        // mix with the new ones.
        mMap.clear();
        if(mTraceArray.size() > 0){
            mTraceArray.clear();
        }
        if(mTraceArray_forClearance.size() > 0){
            mTraceArray_forClearance.clear();
        }
        mMarkerArray.clear();
        mTraceArray_Failed.clear();
        mMarkerArray_Failed.clear();
        m_bFilterAllowed = true;

        m_nTotalCount = 0;
        m_nFailedCount = 0;
        int     nIndex = 0;



        Log.d(TAG, "refresh filter > pathNfilename = " +  mRoot + "/" + filename);
        // After parsing, the header values (mode, reference level, scale, thresholds, limit,
        // bandwidth and marker) come from the same parser. The file's limit overrides the -50 set
        // by selectItem.
        HistoryParser hPa = new HistoryParser();
        mTraceArray = hPa.parsing(mRoot+"/"+filename);

        mOperationMode = hPa.getOperationMode();
        measuremode = hPa.getMeasureMode();
        mMeasureMode = measuremode;
        float fRefLevel = hPa.getRefLevel();
        mRefLevel = String.valueOf(fRefLevel);
        int nScale = hPa.getScale();
        mScale = String.valueOf(nScale);
        float fPoor = hPa.getPoor();
        mPoor = String.valueOf(fPoor);
        float fExcellent = hPa.getExcellent();
        mExcellent = String.valueOf(fExcellent);
        int nLimit = hPa.getLimit();
        mLimit = String.valueOf(nLimit);
        mMeasureBW = hPa.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);
        mPowerLimit_current = nLimit;

        m_nMarkerNo = hPa.getMarkerNo();
        m_nMarkerPos = hPa.getMarkerPosition();

        Log.d(TAG, "onlyFailed > operation mode = " +  mOperationMode);
        Log.d(TAG, "onlyFailed > mLimit " +  mLimit + " / measureBw = " + mMeasureBW);

        // In Clearing mode the chart is emptied before the new file's traces can be drawn into it.
        if (mOperationMode.equals("Clearing")){
            mService.clearChart();
        }

        if(mTraceArray.size() != 0) {
            m_nTotalCount = mTraceArray.size();
            // Caches a LatLng on each trace so the markers, the camera and the click handler all
            // reuse the same position.
            for (int i = 0; i < mTraceArray.size(); i++) {
                double lat = mTraceArray.get(i).getLatitude();
                double lon = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(lat, lon));
            }

            int arraycount = mTraceArray.size();

            // mCenterFreq and mSpan are overwritten on every pass, so after the loop they hold the
            // last trace's values.
            for (int i = 0; i < arraycount; i++) {

                float x_freq = mTraceArray.get(i).getFrequency();
                float centerfreq = mTraceArray.get(i).getCenterFreq();
                mCenterFreq = String.valueOf(centerfreq);
                float rssi = mTraceArray.get(i).getmMaxTraceData();
                float span = mTraceArray.get(i).getSpan();
                mSpan = String.valueOf(span);


                //--- Add Marker --
                DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                formatter.format(x_freq);


                // The colour comes from the trace's maximum level, and the same string colours
                // both the marker bitmap and the circle.
                String alphaColor = getColor_clearance(rssi);

                Bitmap mBreadCromCircle = getCircleBitmap(Color.parseColor(alphaColor));


                Log.d(TAG, "history color rssi = " + rssi + " / alphacolor = " + alphaColor);
                final float mmFreq = x_freq;
                final float mmMaxTData = rssi;
                // The comparison is strict and also needs the limit line enabled. With a limit of
                // -50, a trace at -50 is not failed, but one at -49.9 is.
                if (isPowerLimit_line_current && mmMaxTData > mPowerLimit_current) {
                    mTraceArray_Failed.add(mTraceArray.get(i));

                    // The title rounds to two decimals: -47.356 becomes -4735.6, rounds to -4736,
                    // and gives -47.36. Field 4 of the snippet repeats nIndex, and the click
                    // callback uses it as the chart index.
                    mMarker = new MarkerOptions()
                            .position(mTraceArray.get(i).getLatLng())
                            .title(String.valueOf(Math.round(rssi * 100.0) / 100.0))
                            .snippet("" + nIndex + "," + measuremode + "," + (long) (mmFreq) + "," + mTraceArray.get(i).getTimestamp() + "," + nIndex + "," + mTraceArray.get(i).getTrace()
                                    + "," + m_nMarkerNo + "," + m_nMarkerPos)
                            .flat(true)
                            .anchor(0.5f, 0.5f);
                    Log.d(TAG, " >> refresh failed : " + mMarker.getTitle() + " / " + mMarker.getPosition() + " / " + nIndex);
                    // Only the GoogleAPI location source gets the circle bitmap set as the marker
                    // icon itself.
                    if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
                        mMarker.icon(BitmapDescriptorFactory.fromBitmap(mBreadCromCircle));
                    }
                    mMap.addMarker(mMarker, mBreadCromCircle);

                    Trace      traceData2    = new Trace();
                    Trace traceTrace = mTraceArray.get(i);

                    int traceSize = mTraceArray.get(i).getTdata().size();
                    // The ArrayList copy constructor makes a new list, so this entry stays
                    // independent of the trace's own list object.
                    ArrayList<String> tData = new ArrayList<>(mTraceArray.get(i).getTdata());
                    mTraceArray_forClearance.add(tData);

                    mMarker = mMap.addMarker(mMarker, mBreadCromCircle);
                    // The stored marker is the one returned by the map, at the same index as the
                    // failed trace.
                    mMarkerArray_Failed.add(mMarker);

                    LatLng markerloc = mTraceArray.get(i).getLatLng();
                    if (isPowerLimit_line_current && mmMaxTData > mPowerLimit_current) {

                        // The radius is in metres. The second strokeColor call replaces the first,
                        // so the ring always uses the fixed stroke colour, while the fill follows
                        // the level.
                        mMap.addCircle(new CircleOptions().center(markerloc).radius(10)
                                .fillColor(Color.parseColor(alphaColor))
                                .strokeColor(Color.parseColor(alphaColor))
                                .strokeWidth(7f)
                                .strokeColor(Color.parseColor("#80bf1e06"))).zIndex(4f);


                        // Counts failed traces for the failed-count text shown in Clearing mode.
                        m_nFailedCount++;
                    }


                    // nIndex advances only for failed traces, so it equals the trace's position in
                    // mTraceArray_Failed and mTraceArray_forClearance.
                    nIndex++;
                }
            }

            Log.d(TAG, "refresh filter mTrace = " +  mTraceArray.size() + " / failed = " + mTraceArray_Failed.size());

            // Safe here because this block runs only when at least one trace was parsed; the
            // camera centres on the first trace at zoom 16.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);
            mFirstCoordinate = mTraceArray.get(0).getLatLng();
            // The mini spectrum view and its controls are shown only for Clearing-mode files.
            if (mOperationMode.equals("Clearing")) {
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);

            } else {
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);
            }
        }

        // This sits outside the size check, so in Clearing mode the graph and counts refresh even
        // for an empty file, with both counts shown as 0.
        if (mOperationMode.equals("Clearing")) {

            Log.d(TAG, "onlyFailed > mSpan " +  mSpan + " / measureBw = " + mMeasureBW);

            RefreshSpectrumGraph();
            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }
    }


    /**
     * Returns null for a path that is not a directory. Otherwise it records the path in mPath for
     * getAbsolutePath.
     */
    public String[] getFileList(String strPath) {
        String[] list;
        File fileRoot = new File(strPath);
        Log.d(TAG, "getFileList str path = " + strPath);
        // An invalid folder leaves mPath unchanged, so relative navigation keeps working from the
        // last good folder.
        if(!fileRoot.isDirectory()) {
            Log.d(TAG, "fileRoot.isDirectory() == false");
            return null;
        }

        mPath = strPath;
        // Names are sorted by String natural order, which is case-sensitive and character-based,
        // so "log10" sorts before "log2".
        list = fileRoot.list();
        Arrays.sort(list);
        return list;
    }
    /**
     * Resolves a folder name against mPath, the folder last listed by getFileList.
     */
    public String getAbsolutePath(String strFolder){
        String strPath;
        // ".." drops the last path segment, so "/storage/data/logs" becomes "/storage/data". mPath
        // must contain '/', or substring(0, -1) throws.
        if(Objects.equals(strFolder, ".."))
        {
            int pos = mPath.lastIndexOf("/");
            strPath = mPath.substring(0, pos);
        }
        else
        {
            strPath = mPath + "/" + strFolder;
        }
        return strPath;
    }
    // 選單點撃
    private void selectItem(int position) {
        Log.d(TAG, "#selectItem po >> " + position);
        // Info windows are closed only for map type 1; other map types skip this step.
        switch(mMapType) {
            case 1:
                mMap.closeAllInfoWindow();
                break;
        }

        // Rewind mode is enabled on both the chart service and the map before the file loads, so
        // marker clicks go through the rewind callback.
        mService.setRewindMode(true);
        mMap.setRewindmode(true);

        // Clearing the filter flag makes marker clicks index mTraceArray instead of the failed
        // list.
        m_bFilterAllowed = false;

        mDrawerList.setItemChecked(position, true);
        setTitle(mFileArray.get(position).getName());
        mPowerLimit_current = -50;
        refreshHistory(mFileArray.get(position).getName());

        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Stores the title and shows it in tv_title; super is not called, so the window's own title is
     * not changed.
     */
    @Override
    public void setTitle(CharSequence title) {
        Log.d(TAG, "#setTitle title >> " + title);

        mTitle = title;
        tv_title.setText(title);
    }
    /**
     * Only markers whose tag was set to an Integer show the toast, and a tag of any other type
     * would throw ClassCastException on the cast.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        // Retrieve the data from the marker.
        Integer clickCount = (Integer) marker.getTag();

        // Check if a click count was set, then display the click count.
        if (clickCount != null) {
            clickCount = clickCount + 1;
            marker.setTag(clickCount);
            Toast.makeText(this,
                    marker.getTitle() +
                            " has been clicked " + clickCount + " times.",
                    Toast.LENGTH_SHORT).show();
        }

        // Return false to indicate that we have not consumed the event and that we wish
        // for the default behavior to occur (which is for the camera to move such that the
        // marker is centered and for the marker's info window to open, if it has one).
        return false;
    }
    /**
     * On a touch down outside a focused EditText, clears its focus and hides the soft keyboard.
     * The event is still passed to super, so the touched view also receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if( ev.getAction() == MotionEvent.ACTION_DOWN){
            Log.d (TAG, "dispatchTouchEvent!!");
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( ev );
    }
    /**
     * Reads the connection type saved in preferences each time the activity resumes. Only "usb"
     * registers mUsbReceiver for the permission, attach and detach broadcasts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");
        conType = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ConType", "wifi") ;
        if(conType.equals("usb"))
        {
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.example.USB_PERMISSION");
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "**# [USB Receiver] registerReceiver.");
        }
        RefreshSpectrumGraph();
        if (mMeasureMode != 0) {
                setChpBarWidth();
        }
        // Installs the handlers the map calls in rewind mode.
        mMap.onRewindmodeCallback(new IRewindmodeCallback() {
            @Override
            public void OnRewindMapClick() {


            }

            @Override
            public void onRewindMarkerClick_index(int index) {
                // A plain index click only moves the history position, without touching the chart.
                setHistoryPosition(index);

            }

            @Override
            public void onRewindMarkerClick(String[] info) {
                int spectroIndex;
                int spectroSize;
                int chartIndex;
                // info[4] is the index written into the snippet. An index at or beyond the list
                // size (spectroIndex <= 0) is clamped to the last entry: with a size of 5, an
                // index of 7 gives spectroIndex -2 and chartIndex 4.
                if (!m_bFilterAllowed){
                    spectroSize = mTraceArray.size() ;
                    spectroIndex = spectroSize - Integer.parseInt(info[4]);
                    chartIndex = Integer.parseInt(info[4]);
                    if(spectroIndex <= 0){
                        chartIndex = spectroSize -1 ;
                    }
                    Log.d(TAG, "refresh filter index(normal) = " +  Integer.parseInt(info[4]));
                }else{
                    Log.d(TAG, "refresh filter index(filtered) = " +  Integer.parseInt(info[4]));
                    spectroSize = mTraceArray_Failed.size();
                    spectroIndex = spectroSize - Integer.parseInt(info[4]);
                    chartIndex = Integer.parseInt(info[4]);
                    // The same clamp applies to the failed list, so a filtered click never indexes
                    // past mTraceArray_Failed.
                    if(spectroIndex <= 0){
                        chartIndex = spectroSize -1 ;
                    }
                }
                Log.d(TAG, "refresh filter size = " +  spectroSize + " specindex = " + spectroIndex + "  / chartIndex = " + chartIndex);


                try {
                    // The trace list and mTraceArray_forClearance are read with the same
                    // chartIndex, so both must be filled in matching order.
                    ArrayList<Trace> traceList = m_bFilterAllowed ? mTraceArray_Failed : mTraceArray;
                    Log.d(TAG, "refresh markerno = " + traceList.get(chartIndex).getMarkerNo() + " / markerpos = " + traceList.get(chartIndex).getMarkerPos());
                    // Redraws the chart from the stored data copy, using the marker number and
                    // position saved with that trace.
                    mService.updateChart_forCleranceMode(mTraceArray_forClearance.get(chartIndex), traceList.get(chartIndex).getMarkerNo(), traceList.get(chartIndex).getMarkerPos());





                    // Keeps the selected trace and its marker settings so later marker actions use
                    // the trace last clicked.
                    tracedata_forMarker = traceList.get(chartIndex);
                    m_nMarkerNo = traceList.get(chartIndex).getMarkerNo();
                    m_nMarkerPos = traceList.get(chartIndex).getMarkerPos();
                    float mmTData = (float) traceList.get(chartIndex).getMaxT();
                    DecimalFormat form = new DecimalFormat("#.##");
                    TextView v = tv_specCtl_info_marker[activeMarkerNo];
                    // activeMarkerNo must be a valid index into tv_specCtl_info_marker. With
                    // activeMarkerNo 0, the text reads "M1 : <freq> / -47.36 dBm", with at most
                    // two decimals.
                    v.setText("M" + (activeMarkerNo + 1) + " : " + (getFreq(m_nMarkerPos)) + " / " + form.format(getRssi(chartIndex, m_nMarkerPos, 0)) + " dBm");


                    mSelectedCoordinate = traceList.get(chartIndex).getLatLng();
                    Log.d(TAG, "selected location = " + mSelectedCoordinate.latitude + " / " + mSelectedCoordinate.longitude);
                    m_nChartIndex = chartIndex;

                    Log.d(TAG, "activeMarkerCnt = " + activeMarkerCnt + " / activeMarkerNo = " + activeMarkerNo);

                    // Marker state is reapplied only while at least one marker is active.
                    if (activeMarkerCnt > 0) {
                        keepMarkerEnable(activeMarkerNo);
                    }

                    // In chart view, all six marker info rows are hidden, so the array needs at
                    // least six entries.
                    if (mMainViewType == 1) {        //CHART VIEW
                        for (int i = 0; i < 6; i++) {

                            rl_specCtl_info_marker[i].setVisibility(View.GONE);
                        }
                    }
                    m_bTraceEnabled = true;


                } catch (Exception e) {

                    // Any failure, such as an index out of range, is only logged, and the steps
                    // after the failing call are skipped.
                    Log.e(TAG, e.toString());
                }
            }
        });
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

    /**
     * The toggle is synced here rather than in onCreate so that it reflects any restored drawer
     * state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
    @Override
    public void onBackPressed() {
        Log.d (TAG, "#onBackPressed >>");
        // Back first closes an open drawer; only a back press with the drawer closed exits.
        if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
            exitByBackKey();
        }
        else {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
}
