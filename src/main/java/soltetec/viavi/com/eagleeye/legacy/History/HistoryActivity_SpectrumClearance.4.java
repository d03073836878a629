package soltetec.viavi.com.eagleeye.legacy.History;
import android.app.Activity;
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
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;
import soltetec.viavi.com.eagleeye.legacy.Maps.IRewindmodeCallback;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {

    UsbManager mUsbManager;
    private static PendingIntent mPermissionIntent;
    public static int LOC_SOURCE_GOOGLEAPI = 1;

    private String TAG = "HistoryActivity_SC";

    private boolean m_bTraceEnabled;
    private Boolean m_bFilterAllowed;

    private int m_nChartIndex;

    private int m_nTotalCount, m_nFailedCount;

    private LatLng mSelectedCoordinate, mFirstCoordinate;
    private String mSpan;
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mLimit, mCenterFreq;
    private String mPoor, mExcellent, mOperationMode;
    private String strMeasureBW;

    private int m_nMarkerNo, m_nMarkerPos;
    private boolean isPowerLimit_line_current;
    private int mPowerLimit_current;
    public int activeMarkerCnt, activeMarkerNo;

    private double mMeasureBW;
    private int mMeasureMode;
    public int mGPSLocationSource;
    private int measuremode = 0;
    Trace tracedata_forMarker;

    private String mRoot = "";
    private String mPath = "";

    // TODO Differentiate Below two variables (naming)
    ArrayList<Trace> mTraceArray = new ArrayList<>();
    ArrayList<FileItem> mFileArray = new ArrayList<>();

    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();


    ArrayList<Trace> mTraceArray_Failed = new ArrayList<>();
    private ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<>();

    private CharSequence mTitle;

    private MarkerOptions mMarker;

    private ChartService_history mService;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;


    private ImageView iv_minispec_fold, iv_minispec_full;
    private RelativeLayout rl_map_minispec_specview, rl_map_minispec_control;
    private TextView tv_total_count_v, tv_failed_count_v;
    private ColorBar cb;

    RelativeLayout[] rl_specCtl_info_marker;
    TextView[] tv_specCtl_info_marker;

    BroadcastReceiver mUsbReceiver;

    private int mMapType, mMainViewType;
    private IMap mMap;
    TextView tv_title;
    private String conType = "wifi";//get usb or wifi by preference

    public void refreshHistory_onlyFailed(String historyFileName) {

        // The map and lists are emptied first so nothing from a previously loaded file stays on
        // screen or in the index-matched lists.
        mMap.clear();

        if (mTraceArray.size() > 0) mTraceArray.clear();

        if (mTraceArray_forClearance.size() > 0) mTraceArray_forClearance.clear();

        mMarkerArray.clear();

        m_nTotalCount = 0;
        m_nFailedCount = 0;


        String pathNfilename = mRoot + "/" + historyFileName;
        Log.d(TAG, "refresh filter > pathNfilename = " + pathNfilename);

        HistoryParser parser = new HistoryParser();

        mTraceArray = parser.parsing(pathNfilename);

        mOperationMode = parser.getOperationMode();
        measuremode = mMeasureMode = parser.getMeasureMode();

        mRefLevel = String.valueOf(parser.getRefLevel());
        mScale = String.valueOf(parser.getScale());
        mPoor = String.valueOf(parser.getPoor());
        mExcellent = String.valueOf(parser.getExcellent());
        int limitfromparse = parser.getLimit();
        mLimit = String.valueOf(limitfromparse);
        mMeasureBW = parser.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);
        mPowerLimit_current = limitfromparse;

        m_nMarkerNo = parser.getMarkerNo();
        m_nMarkerPos = parser.getMarkerPosition();

        Log.d(TAG, "onlyFailed > operation mode = " + mOperationMode);
        Log.d(TAG, "onlyFailed > mLimit " + mLimit + " / measureBw = " + mMeasureBW);

        // The chart is cleared only in Clearing mode. Other modes leave it as it was.
        if (mOperationMode.equals("Clearing")) {
            mService.clearChart();
        }

        if (mTraceArray.size() != 0) {

            m_nTotalCount = mTraceArray.size();

            // Each trace gets its LatLng here before any marker, circle or camera call reads
            // getLatLng.
            for (int k = 0; k < mTraceArray.size(); k++) {
                double lat = mTraceArray.get(k).getLatitude();
                double lon = mTraceArray.get(k).getLongitude();
                mTraceArray.get(k).setLatLng(new LatLng(lat, lon));
            }

            int i = 0;
            String strAlphaColor;
            int nMarkerTag;
            int traceSize = mTraceArray.size();
            for (int traceIdx = 0; traceIdx < traceSize; traceIdx++) {

                float freq = mTraceArray.get(traceIdx).getFrequency();
                mCenterFreq = String.valueOf(mTraceArray.get(traceIdx).getCenterFreq());

                float rssi = mTraceArray.get(traceIdx).getmMaxTraceData();
                mSpan = String.valueOf(mTraceArray.get(traceIdx).getSpan());
                String strFreq = new DecimalFormat("###,###,###,###").format(freq);
                strAlphaColor = getColor_clearance(rssi);
                Bitmap bm = getCircleBitmap(Color.parseColor(strAlphaColor)); //0xFFFF0000 / 0xAACC0000 , AA is for transparency

                Log.d(TAG, "history color rssi = " + rssi + " / alphacolor = " + strAlphaColor);

                // Markers, circles and chart rows are created only when the limit line is on and
                // the peak is strictly above the limit. A peak equal to the limit counts as
                // passing.
                if (isPowerLimit_line_current) {

                    if (rssi > mPowerLimit_current) {

                        mTraceArray_Failed.add(mTraceArray.get(traceIdx));

                        nMarkerTag = i;

                        // The snippet is a comma-separated record. Field 4 is i, the position
                        // among failed traces, which onRewindMarkerClick reads back as
                        // strMarkerInfo[4] to pick the chart data. Keep the field order in step
                        // with that reader.
                        MarkerOptions markerOption = new MarkerOptions()
                                .position(mTraceArray.get(traceIdx).getLatLng())
                                .title(String.valueOf(Math.round(rssi * 100.0) / 100.0))
                                .snippet(nMarkerTag + "," + measuremode + "," + (long) freq
                                        + "," + mTraceArray.get(traceIdx).getTimestamp()
                                        + "," + i + "," + mTraceArray.get(traceIdx).getTrace()
                                        + "," + m_nMarkerNo + "," + m_nMarkerPos)
                                .flat(true)
                                .anchor(0.5f, 0.5f);

                        Log.d(TAG, " >> refresh failed : " + markerOption.getTitle() + " / " + markerOption.getPosition() + " / " + i);
                        if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI)
                            markerOption.icon(BitmapDescriptorFactory.fromBitmap(bm));

                        mMap.addMarker(markerOption, bm);

                        Trace tr = new Trace();
                        Trace t_1 = mTraceArray.get(traceIdx);

                        int nSize = mTraceArray.get(traceIdx).getTdata().size();

                        ArrayList<String> fchart_f = new ArrayList<String>(mTraceArray.get(traceIdx).getTdata());

                        // Entries are added only for failed traces, so this list's index matches i
                        // in the snippet and not traceIdx.
                        mTraceArray_forClearance.add(fchart_f);

                        mMarker = mMap.addMarker(markerOption, bm);
                        mMarkerArray_Failed.add(mMarker);

                        i++;

                        LatLng latlng = mTraceArray.get(traceIdx).getLatLng();

                        if (isPowerLimit_line_current) {
                            if (rssi > mPowerLimit_current) {


                                mMap.addCircle(
                                        new CircleOptions()
                                                .center(latlng)
                                                .radius(10)
                                                .fillColor(Color.parseColor(strAlphaColor))
                                                .strokeColor(Color.parseColor(strAlphaColor))
                                                .strokeWidth(7f)
                                                .strokeColor(Color.parseColor("#80bf1e06"))
                                ).zIndex(4);

                                // This rises once per failed trace, in step with i. m_nTotalCount
                                // instead counts every parsed trace.
                                m_nFailedCount++;

                            }
                        }
                    }
                }
            }

            Log.d(TAG, "refresh filter mTrace = " + mTraceArray.size() + " / failed = " + mTraceArray_Failed.size());

            // The camera centres on the first parsed trace, whether or not it failed. This is
            // reached only when at least one trace exists.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);
            mFirstCoordinate = mTraceArray.get(0).getLatLng();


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


        // For an empty file, mSpan and mCenterFreq keep their earlier values, since the loop that
        // sets them did not run.
        if (mOperationMode.equals("Clearing")) {

            Log.d(TAG, "onlyFailed > mSpan " + mSpan + " / measureBw = " + mMeasureBW);

            RefreshSpectrumGraph();

            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }

    }

    public String[] getFileList(String strPath) {
        File fileRoot = new File(strPath);

        Log.d(TAG, "getFileList str path = " + strPath);

        if (!fileRoot.isDirectory()) {
            Log.d(TAG, "fileRoot.isDirectory() == false");
            return null;

        } else {
            // mPath is updated only for a valid directory. getAbsolutePath builds its paths from
            // it.
            mPath = strPath;
            // Entries are sorted by plain string order, so "10" comes before "9".
            String[] strList = fileRoot.list();
            Arrays.sort(strList);
            return strList;
        }
    }

    public String getAbsolutePath(String strName) {
        // ".." drops the last path segment: "/a/b" becomes "/a". mPath must contain a slash, or
        // substring is called with -1 and throws.
        if (Objects.equals(strName, "..")) {
            int nIndex = mPath.lastIndexOf("/");
            return mPath.substring(0, nIndex);
        } else {
            return mPath + "/" + strName;
        }
    }


    /**
     * Closes open info windows on map type 1 only, marks the chosen file, loads it, and closes the
     * drawer.
     */
    private void selectItem(int position) {
        Log.d(TAG, "#selectItem po >> " + position);

        if (mMapType == 1) {
            mMap.closeAllInfoWindow();
        }

        // Rewind mode is switched on for both chart and map before the file is loaded and drawn.
        mService.setRewindMode(true);
        mMap.setRewindmode(true);

        m_bFilterAllowed = false;

        mDrawerList.setItemChecked(position, true);
        setTitle(mFileArray.get(position).getName());
        // The power limit is reset to -50 before each newly chosen file is loaded.
        mPowerLimit_current = -50;
        refreshHistory(mFileArray.get(position).getName());

        // Close the drawer
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        Log.d(TAG, "#setTitle title >> " + title);
        mTitle = title;
        tv_title.setText(title);
    }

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
     * 현재 Focus된 View외에 다른 곳을 터치했을 때 Focus clearing
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        // Focus is checked only on the first touch of a gesture. Raw screen coordinates are
        // compared with the view's on-screen rectangle.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            Log.d(TAG, "dispatchTouchEvent!!");

            View view = getCurrentFocus();

            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so a touch that clears focus still reaches its target.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "#onResume");


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        conType = pref.getString("ConType", "wifi");
        // The USB receiver is registered only when the saved connection type is "usb". A missing
        // setting counts as "wifi".
        if (conType.equals("usb")) {
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

            // FLAG_IMMUTABLE is needed because newer Android versions reject a PendingIntent that
            // states no mutability. The action string must match the filter action below.
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.example.USB_PERMISSION");
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "**# [USB Receiver] registerReceiver.");
        }

        RefreshSpectrumGraph();

        // The channel-power bar width is set only for a non-zero measure mode.
        if (mMeasureMode != 0) {
            setChpBarWidth();
        }

        // The rewind callback is installed again on every resume and replaces the previous one.
        mMap.onRewindmodeCallback(new IRewindmodeCallback() {
            @Override
            public void onRewindMarkerClick(String[] strMarkerInfo) {
                int size, specIndex, chartIndex;


                // selectItem sets this flag to false. As a Boolean it has to be set before the
                // first click, or unboxing it throws.
                if (!m_bFilterAllowed) {

                    size = mTraceArray.size();
                    // specIndex is used only to clamp the index. A marker index at or past the
                    // list size falls back to the last entry: size 5 and index 5 give specIndex 0
                    // and chartIndex 4.
                    specIndex = size - Integer.parseInt(strMarkerInfo[4]);
                    chartIndex = Integer.parseInt(strMarkerInfo[4]);
                    if (specIndex <= 0) chartIndex = size - 1;

                    Log.d(TAG, "refresh filter index(normal) = " + Integer.parseInt(strMarkerInfo[4]));

                } else {

                    Log.d(TAG, "refresh filter index(filtered) = " + Integer.parseInt(strMarkerInfo[4]));

                    size = mTraceArray_Failed.size();
                    specIndex = size - Integer.parseInt(strMarkerInfo[4]);
                    chartIndex = Integer.parseInt(strMarkerInfo[4]);
                    if (specIndex <= 0) chartIndex = size - 1;
                }


                Log.d(TAG, "refresh filter size = " + size + " specindex = " + specIndex + "  / chartIndex = " + chartIndex);


                // Any bad index or malformed snippet field lands here, and the click then only
                // logs the exception.
                try {

                    Log.d(TAG, "refresh markerno = " + mTraceArray.get(chartIndex).getMarkerNo() + " / markerpos = " + mTraceArray.get(chartIndex).getMarkerPos());

                    mService.updateChart_forCleranceMode(mTraceArray_forClearance.get(chartIndex), mTraceArray.get(chartIndex).getMarkerNo(), mTraceArray.get(chartIndex).getMarkerPos());

                    tracedata_forMarker = mTraceArray.get(chartIndex);
                    m_nMarkerNo = mTraceArray.get(chartIndex).getMarkerNo();
                    m_nMarkerPos = mTraceArray.get(chartIndex).getMarkerPos();
                    mTraceArray.get(chartIndex).getMaxT();

                    DecimalFormat format = new DecimalFormat("#.##");

                    // activeMarkerNo must be a valid index into tv_specCtl_info_marker.
                    tv_specCtl_info_marker[activeMarkerNo].setText("M" + (activeMarkerNo + 1) + " : " + getFreq(m_nMarkerPos) + " / " + format.format(getRssi(chartIndex, m_nMarkerPos, 0)) + " dBm");
                    mSelectedCoordinate = mTraceArray.get(chartIndex).getLatLng();
                    Log.d(TAG, "selected location = " + mSelectedCoordinate.latitude + " / " + mSelectedCoordinate.longitude);

                    m_nChartIndex = chartIndex;
                    Log.d(TAG, "activeMarkerCnt = " + activeMarkerCnt + " / activeMarkerNo = " + activeMarkerNo);

                    if (activeMarkerCnt > 0) {
                        keepMarkerEnable(activeMarkerNo);
                    }

                    if (mMainViewType == 1) {
                        // This assumes rl_specCtl_info_marker holds at least six rows.
                        for (int marker = 0; marker < 6; marker++) {
                            rl_specCtl_info_marker[marker].setVisibility(View.GONE);
                        }
                    }
                    m_bTraceEnabled = true;
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

            }

            @Override
            public void onRewindMarkerClick_index(int index) {
                setHistoryPosition(index);

            }


            @Override
            public void OnRewindMapClick() {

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
        // The toggle is synced after state restore so the drawer indicator matches whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "#onBackPressed >>");
        // close DrawerLayout if open, otherwise exit
        if (!mDrawerLayout.isDrawerOpen(mDrawerList))
            exitByBackKey();
        else
            mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The toggle is forwarded configuration changes so its indicator stays correct after
        // rotation.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private String getColor(float rssi) {

        // Keeps only the colour's low six hex digits and puts a fixed F0 alpha in front. For
        // example, 0xFF12AB34 prints as "ff12ab34", is cut to "12AB34" and becomes "#F012AB34".
        // This relies on the int printing as eight hex digits, so its top nibble must be non-zero.
        // mRefLevel and mScale must also parse as floats; their defaults are "0" and "10".
        return "#F0" + Integer.toHexString(cb.getColorCode(rssi, Float.parseFloat(mRefLevel), Float.parseFloat(mScale))).toUpperCase().substring(2, 8);

    }


}
