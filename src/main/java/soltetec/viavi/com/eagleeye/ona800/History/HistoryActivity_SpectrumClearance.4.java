package soltetec.viavi.com.eagleeye.ona800.History;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;
import soltetec.viavi.com.eagleeye.ona800.Maps.IRewindmodeCallback;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements
        GoogleMap.OnMarkerClickListener {

    private TextView tv_failed_count_v, tv_total_count_v;

    TextView[] tv_specCtl_info_marker;
    RelativeLayout[] rl_specCtl_info_marker;
    private RelativeLayout rl_map_minispec_control, rl_map_minispec_specview;
    private ImageView iv_minispec_full, iv_minispec_fold;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;

    UsbManager mUsbManager;
    BroadcastReceiver mUsbReceiver;

    private ChartService_history mService;

    private CharSequence mTitle;

    private IMap mMap;

    private ColorBar cb;

    private int measuremode = 0, m_nMarkerNo, m_nMarkerPos;

    private String
            TAG = "HistoryActivity_SC",
            mRoot = "",
            mPath = "",
            mScale = "10", mRefLevel = "0", conType = "wifi";

    public int mGPSLocationSource;
    private int mMapType, mMeasureMode, m_nTotalCount, m_nFailedCount;
    private String mPoor, mExcellent, mLimit, strMeasureBW, mOperationMode, mCenterFreq, mSpan;
    private boolean isPowerLimit_line_current;
    private double mMeasureBW;
    private int mPowerLimit_current;

    private int m_nChartIndex;
    private static PendingIntent mPermissionIntent;

    private int mMainViewType;
    TextView tv_title;

    private MarkerOptions mMarker;
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();
    ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();
    ArrayList<Trace> mTraceArray_Failed = new ArrayList<Trace>();
    private ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<MarkerOptions>();

    public static int LOC_SOURCE_GOOGLEAPI = 1;
    private LatLng mFirstCoordinate, mSelectedCoordinate;
    private Boolean m_bFilterAllowed;

    public int activeMarkerCnt, activeMarkerNo;

    Trace tracedata_forMarker;
    private boolean m_bTraceEnabled;

    public void refreshHistory_onlyFailed(String m_strSelectedFilename)
    {
        // Clears the map and the parsed lists before reparsing, so markers and counts from the
        // previous file do not mix with the new one.
        mMap.clear();

        if(mTraceArray.size() > 0){
            mTraceArray.clear();
        }
        if(mTraceArray_forClearance.size() > 0){
            mTraceArray_forClearance.clear();
        }

        mMarkerArray.clear();
        m_nTotalCount = 0;
        m_nFailedCount = 0;

        Log.d(TAG, "refresh filter > pathNfilename = "+mRoot + "/" + m_strSelectedFilename);
        HistoryParser historyParser = new HistoryParser();
        mTraceArray = historyParser.parsing(mRoot + "/" + m_strSelectedFilename);
        mOperationMode = historyParser.getOperationMode();
        measuremode = historyParser.getMeasureMode();
        mMeasureMode = measuremode;
        mRefLevel = String.valueOf(historyParser.getRefLevel());
        mScale = String.valueOf(historyParser.getScale());
        mPoor = String.valueOf(historyParser.getPoor());
        mExcellent = String.valueOf(historyParser.getExcellent());
        mLimit = String.valueOf(historyParser.getLimit());
        mMeasureBW = historyParser.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);
        mPowerLimit_current = historyParser.getLimit();

        m_nMarkerNo = historyParser.getMarkerNo();
        m_nMarkerPos = historyParser.getMarkerPosition();

        Log.d(TAG, "onlyFailed > operation mode = "+mOperationMode);
        Log.d(TAG, "onlyFailed > mLimit "+mLimit+" / measureBw = "+mMeasureBW);
        // Clearing mode empties the chart first so the redrawn spectrum holds only this file's
        // traces.
        if(mOperationMode.equals("Clearing")) mService.clearChart();
        if(mTraceArray.size() != 0)
        {
            // The total counts every trace in the file, while the failed count only grows for
            // traces drawn below.
            m_nTotalCount = mTraceArray.size();
            for(int i = 0; i < mTraceArray.size();i++)
            {
                double dLatitude = mTraceArray.get(i).getLatitude();
                double dLongitute = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(dLatitude, dLongitute));
            }

            // index counts only the traces that failed, so it matches each marker's position in
            // mTraceArray_forClearance; the rewind click handler reads it back from snippet field
            // 4 to pick the chart data.
            int index = 0;
            for(int i = 0; i< mTraceArray.size(); i++)
            {
                float rssi = 0;
                float freq = mTraceArray.get(i).getFrequency();
                mCenterFreq = String.valueOf((float)mTraceArray.get(i).getCenterFreq());

                rssi = mTraceArray.get(i).getmMaxTraceData();

                mSpan = String.valueOf((float)mTraceArray.get(i).getSpan());

                // Groups thousands with commas, e.g. 2412000000 becomes "2,412,000,000".
                DecimalFormat df = new DecimalFormat("###,###,###,###");
                String freq_str = df.format(freq);

                String strHexColor = getColor_clearance(rssi);
                int color = Color.parseColor(strHexColor);
                Bitmap bitmap = getCircleBitmap(color);
                Log.d(TAG, "history color rssi = "+ rssi +" / alphacolor = "+strHexColor);
                boolean isColorAdded = false;

                // A trace fails only when the limit line is on and its peak is strictly above the
                // limit; a peak equal to the limit passes, and with the line off no marker is
                // drawn at all.
                if(isPowerLimit_line_current)
                {
                    if(rssi > mPowerLimit_current) {
                        isColorAdded = true;
                    }
                }

                if(isColorAdded)
                {
                    mTraceArray_Failed.add(mTraceArray.get(i));
                    MarkerOptions marker_failed = new MarkerOptions()
                            .position(mTraceArray.get(i).getLatLng())
                            .title(String.valueOf(Math.round(rssi*100.0)/100.0))
                            .snippet(index+","+measuremode+","+(long)freq+","+mTraceArray.get(i).getTimestamp()+","+index+","+mTraceArray.get(i).getTrace()+","+m_nMarkerNo+","+m_nMarkerPos)
                            .flat(true)      // 마커를 회전 될 수 있도록 설정함.
                            .anchor(0.5f, 0.5f);   // 이미지의 위도, 경도를 마커의 좌표와 일치시키기 위해 이미지 포지션 설정
                    Log.d(TAG, " >> refresh failed : "+marker_failed.getTitle()+" / "+marker_failed.getPosition()+" / "+index);
                    // Only the Google API source gets the bitmap as the marker icon; the bitmap is
                    // still handed to the map wrapper in every case.
                    if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
                        marker_failed.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                    mMap.addMarker(marker_failed, bitmap);
                    Trace td = new Trace();
                    td = mTraceArray.get(i);
                    ArrayList<String> mdata = new ArrayList<String>();
                    mdata = mTraceArray.get(i).getTdata();
                    int size = mdata.size();
                    // Copies the list, so later changes to the trace's own list do not alter the
                    // stored chart data.
                    mdata = new ArrayList<String>(mTraceArray.get(i).getTdata());
                    mTraceArray_forClearance.add(mdata);
                    mMarker = mMap.addMarker(marker_failed, bitmap);
                    mMarkerArray_Failed.add(mMarker);		// for multi view
                    LatLng latlng = mTraceArray.get(i).getLatLng();
                    // Same test as the one that set isColorAdded, so each failed marker gets one
                    // circle and adds one to the failed count.
                    if(isPowerLimit_line_current)
                    {
                        if(rssi > mPowerLimit_current)
                        {
                            // The later strokeColor call overrides the earlier one, so the outline
                            // always uses the fixed half-transparent colour.
                            CircleOptions c = new CircleOptions()
                                    .center(latlng)
                                    .radius(10)
                                    .fillColor(Color.parseColor(strHexColor))
                                    .strokeColor(Color.parseColor(strHexColor))
                                    .strokeWidth(7)
                                    .strokeColor(Color.parseColor("#80bf1e06"));
                            mMap.addCircle(c).zIndex(4);
                            m_nFailedCount++;
                        }
                    }
                    index++;
                }
            }

            Log.d(TAG, "refresh filter mTrace = "+mTraceArray.size()+" / failed = "+mTraceArray_Failed.size());
            // The camera centres on the first trace in the file, not the first failed one; this
            // block runs only when the file has traces, so get(0) exists.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);

            mFirstCoordinate = mTraceArray.get(0).getLatLng();

            if(mOperationMode.equals("Clearing"))
            {
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);
            }
            else
            {
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);
            }
        }

        // Kept outside the size check so an empty file in Clearing mode still shows 0 / 0.
        if(mOperationMode.equals("Clearing"))
        {
            Log.d(TAG, "onlyFailed > mSpan "+mSpan+" / measureBw = "+mMeasureBW);
            RefreshSpectrumGraph();
            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }
    }

    public String[] getFileList(String str_Path) {

        // 파라메터로 넘어온 디렉토리 위치를 지정한다.
        File fileRoot = new File(str_Path);

        Log.d(TAG, "getFileList str path = "+str_Path);
        // 디렉토리가 진짜로 디렉토리인지 여부를 묻는다.
        if(fileRoot.isDirectory() != true) {
            Log.d(TAG, "fileRoot.isDirectory() == false");
            return null;
        }

        // mPath is updated only when the path is a directory, so getAbsolutePath resolves against
        // the last directory listed.
        mPath = str_Path;

        // 디렉토리에서 파일 리스트를 조사한다.
        String[] arr_strFile;
        arr_strFile = fileRoot.list();
        // Natural String order, so it is case-sensitive and "file10" sorts before "file2".
        Arrays.sort(arr_strFile);

        return arr_strFile;
    }

    public String getAbsolutePath(String strChild) {

        String str_Path = "";

        // ".." moves up to the parent directory
        if(Objects.equals(strChild, "..")) {
            // mPath must contain a "/"; "/sdcard/a/b" becomes "/sdcard/a", and with no slash
            // lastIndexOf gives -1 and substring throws.
            int pos = mPath.lastIndexOf("/");
            str_Path = mPath.substring(0, pos);
        }
        else {
            str_Path = mPath+"/"+strChild;
        }

        return str_Path;
    }

    private void selectItem(int position) {
        Log.d(TAG, "#selectItem po >> "+position);
        if(mMapType == 1)
            mMap.closeAllInfoWindow();
        mService.setRewindMode(true);
        mMap.setRewindmode(true);
        m_bFilterAllowed = false;
        mDrawerList.setItemChecked(position, true);
        setTitle(mFileArray.get(position).getName());
        // Each newly selected file starts unfiltered in rewind mode with the limit reset to -50
        // before it is parsed.
        mPowerLimit_current = -50;
        refreshHistory(mFileArray.get(position).getName());
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        Log.d(TAG, "#setTitle title >> "+title);
        mTitle = title;
        tv_title.setText(title);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Markers can be tagged with any object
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

    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
        final int action = event.getAction();
        if ( action == MotionEvent.ACTION_DOWN ) {
            Log.d(TAG, "dispatchTouchEvent!!");
            View v = this.getCurrentFocus();
            // A tap outside the focused text field drops its focus and hides the keyboard; the
            // event is still passed on below.
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        conType = sharedPrefs.getString("ConType", "wifi");

        // The USB receiver and its permission intent are set up only when the saved connection
        // type is "usb".
        if(conType.equals("usb")) {
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

            mPermissionIntent = PendingIntent.getBroadcast(
                    this, 0,
                    new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.example.USB_PERMISSION");
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "**# [USB Receiver] registerReceiver.");
        }

        RefreshSpectrumGraph();
        // The channel power bar width applies only when the measure mode is not 0.
        if(mMeasureMode != 0) {
            setChpBarWidth();
        }
        mMap.onRewindmodeCallback(new IRewindmodeCallback() {

            @Override
            public void onRewindMarkerClick(String[] traceData) {
                int arrayMaxSize = 0, chartIndex = 0, specIndex = 0;

                // an index past the end of the list falls back to the last entry
                if(!m_bFilterAllowed) {
                    arrayMaxSize = mTraceArray.size();
                    // Example with 5 entries: index 3 gives specIndex 2 and chartIndex 3, while
                    // index 5 gives specIndex 0 and chartIndex 4.
                    specIndex = arrayMaxSize-Integer.parseInt(traceData[4]);
                    chartIndex = specIndex > 0 ? Integer.parseInt(traceData[4]) : arrayMaxSize-1;
                    Log.d(TAG, "refresh filter index(normal) = "+Integer.parseInt(traceData[4]));
                }
                else {
                    Log.d(TAG, "refresh filter index(filtered) = "+Integer.parseInt(traceData[4]));
                    arrayMaxSize = mTraceArray_Failed.size();
                    specIndex = arrayMaxSize-Integer.parseInt(traceData[4]);
                    chartIndex = specIndex > 0 ? Integer.parseInt(traceData[4]) : arrayMaxSize-1;
                }

                Log.d(TAG, "refresh filter size = "+arrayMaxSize+" specindex = "+specIndex+"  / chartIndex = "+chartIndex);
                // Any exception while updating the chart or the marker label is only logged, so a
                // bad index or short trace list leaves the previous chart shown.
                try {
                    Log.d(TAG, "refresh markerno = "+mTraceArray.get(chartIndex).getMarkerNo()+" / markerpos = "
                            +mTraceArray.get(chartIndex).getMarkerPos());

                    mService.updateChart_forCleranceMode(mTraceArray_forClearance.get(chartIndex),
                            mTraceArray.get(chartIndex).getMarkerNo(), mTraceArray.get(chartIndex).getMarkerPos());
                    tracedata_forMarker = mTraceArray.get(chartIndex);
                    m_nMarkerNo = mTraceArray.get(chartIndex).getMarkerNo();
                    m_nMarkerPos = mTraceArray.get(chartIndex).getMarkerPos();

                    mTraceArray.get(chartIndex).getMaxT();

                    DecimalFormat df =new DecimalFormat("#.##");
                    // Labels are numbered from 1, so activeMarkerNo 0 shows "M1"; "#.##" prints at
                    // most two decimals, e.g. -47.5 stays "-47.5".
                    tv_specCtl_info_marker[activeMarkerNo].setText("M"+(activeMarkerNo+1)+" : "+ getFreq(m_nMarkerPos) +
                            " / " + df.format(getRssi(chartIndex, m_nMarkerPos, 0)) + " dBm");
                    mSelectedCoordinate = mTraceArray.get(chartIndex).getLatLng();
                    Log.d(TAG, "selected location = "+mSelectedCoordinate.latitude+" / "+mSelectedCoordinate.longitude);

                    m_nChartIndex = chartIndex;
                    Log.d(TAG, "activeMarkerCnt = "+activeMarkerCnt+" / activeMarkerNo = "+activeMarkerNo);
                    if(activeMarkerCnt > 0) keepMarkerEnable(activeMarkerNo);
                    // This view type hides all six marker info rows, so both marker arrays need at
                    // least six entries.
                    if(mMainViewType == 1) {
                        for(int i = 0;i<6;i++) {
                            rl_specCtl_info_marker[i].setVisibility(View.GONE);
                        }
                    }
                    // Set only after the chart and the label update have succeeded.
                    m_bTraceEnabled = true;
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }

            @Override
            public void OnRewindMapClick() {
            }

            @Override
            public void onRewindMarkerClick_index(int index) {
                setHistoryPosition(index);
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

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer icon with the drawer state after any restored state is applied.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "#onBackPressed >>");
        // Back closes an open drawer first and only exits when the drawer is already closed.
        if(!mDrawerLayout.isDrawerOpen(mDrawerList)) exitByBackKey();
        else mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the drawer toggle so its icon follows the change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The colour bar's code must have an alpha byte of at least 0x10, so that toHexString gives 8
     * digits; otherwise substring(2,8) fails. Example: 0xFF12AB34 gives "#F012AB34".
     */
    private String getColor(float lRssi) {
        String str_ChartColor = "#F0";
        String color = Integer.toHexString(cb.getColorCode(lRssi, Float.parseFloat(mRefLevel),
                Float.parseFloat(mScale))).toUpperCase();
        str_ChartColor += color.substring(2,8);
        return str_ChartColor;
    }
}
