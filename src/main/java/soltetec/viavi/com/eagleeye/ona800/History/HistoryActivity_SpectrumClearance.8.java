package soltetec.viavi.com.eagleeye.ona800.History;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.text.DecimalFormat;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;

/**
 * History map for spectrum clearance: loads a saved file, places one coloured marker per trace
 * and, in Clearing mode, shows the mini spectrum and the total and failed counts.
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {

    private String TAG = "HistoryActivity_SC";
    private String mRoot = "";
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();

    private ChartService_history mService;

    private int measuremode = 0;
	private String mOperationMode;
	private String mStartFreq;
	private String mStopFreq;
	private String mCenterFreq;

	private int m_nMarkerNo;
	private int m_nMarkerPos;
	private String mSpan;
	private String mScale = "10";
	private String mRefLevel = "0";
	private String mPoor;
	private String mExcellent;
	private String mLimit;

	private int mPowerLimit_current;
	private boolean isPowerLimit_line_current;

	private MarkerOptions mMarker;

	private RelativeLayout rl_map_minispec_control;
    private RelativeLayout rl_map_minispec_specview;
    private RelativeLayout rl_history_count;

	private String strMeasureBW;
	private double mMeasureBW;
	private int mMeasureMode;

	private IMap mMap;
	private LatLng mFirstCoordinate;

    private TextView tv_chartFrequency;
    private ViewFlipper btmFlipper;
	private ImageView iv_minispec_fold;
	private ImageView iv_minispec_full;
	private TextView tv_total_count_v;
	private TextView tv_failed_count_v;
	private int m_nTotalCount;
	private int m_nFailedCount;

	private int m_nChartIndex;
	private boolean m_beNBInfoLoaded;

    private FloatingActionButton fab7_cellsite;

	TextView[] tv_specCtl_info_marker;
	public boolean[] isMarkerAlwaysPeak;
	public boolean[] isMarkerEnable;
	public int[] isMarkerOnGraph;
	public int[] isMarkerPosition;
	public int activeMarkerCnt;
	public int activeMarkerNo;

	int m_CurrentIndex;
    String STR_MARKER_SET;

	public static int LOC_SOURCE_GOOGLEAPI = 1;
	public int mGPSLocationSource;

    private void setMarkerMove_longtouch(int direction) {
        int mPosition = mService.getActiveMarkerXvalue(activeMarkerNo);

        // Direction 0 moves one point left; any other value moves one point right.
        if (direction == 0)
            mPosition--;
        else
            mPosition++;

        Log.d(TAG, "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
        Log.d(TAG, "~~! setMarkerMove > mPosition = " + mPosition);

        // The marker is kept within 0..500. Values of 501 or more become 500, and negative values
        // become 0.
        if (mPosition <= 0)
            mPosition = 0;
        if (mPosition >= 501)
            mPosition = 500;
        try {
            mService.setActiveMarkerXvalue(activeMarkerNo, mPosition);
            isMarkerPosition[activeMarkerNo] = mPosition;

        } catch (Exception e) {
        }

        mService.updateChartwithMarker(mPosition);
    }

    private void setMarkerMove(int mPosition) {
        Log.d(TAG, "activeMarkerNo = " + activeMarkerNo + " / dir = " + mPosition);

        // With no active marker nothing moves, but the chart is still refreshed below.
        if (activeMarkerCnt != 0) {
            int mPosition_org;
            // Moving a marker by hand turns off its always-peak tracking.
            if (isMarkerAlwaysPeak[activeMarkerNo]) {
                isMarkerAlwaysPeak[activeMarkerNo] = false;
            }

            mPosition_org = mService.getActiveMarkerXvalue(activeMarkerNo);
            Log.d(TAG, "~~! setMarkerMove > mPosition org = " + mPosition_org);

            if (mPosition == 0)
                mPosition_org--;
            else
                mPosition_org++;

            Log.d(TAG, "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
            Log.d(TAG, "~~! setMarkerMove > mPosition next = " + mPosition_org);

            if (mPosition_org <= 0)
                mPosition_org = 0;
            if (mPosition_org >= 501)
                mPosition_org = 500;
            // If setting the value throws, the chart is still updated with the clamped position.
            try {
                mService.setActiveMarkerXvalue(activeMarkerNo, mPosition_org);
                isMarkerPosition[activeMarkerNo] = mPosition_org;
            } catch (Exception e) {
            }

            mService.updateChartwithMarker(mPosition_org);
            updateMarkerInfoTxt();
        }
        mService.refreshChart(true);
    }

    private void showMarkerKeypad(int mIndex) {
        Log.d(TAG, "~~! showMarkerKeypad");

        // The index is read from the active marker when any of the six slots is enabled. Otherwise
        // it keeps its previous value.
        for (int i = 0; i < 6; i++) {
            if (isMarkerEnable[i])
                m_CurrentIndex = mService.getActiveMarkerXvalue(activeMarkerNo);
        }
        Log.d(TAG, "current index = " + m_CurrentIndex);

        // get current frequency value.
        double curFreq;
        // Position 250 is the middle of the 0..500 range, so the stored center frequency is used
        // directly.
        if (m_CurrentIndex == 250)
            curFreq = Double.parseDouble(mCenterFreq);
        else {
            curFreq = getFreqtolong(mService.getActiveMarkerXvalue(activeMarkerNo));
        }

        Log.d(TAG, "marker freq = " + curFreq);

        showKeypad(0, STR_MARKER_SET, "MHz", 18, "", String.valueOf(curFreq));
    }

    private void markerTableClick(int mIndex) {
        if (blockBottomMenu())
            return;
        // return the bottom menu to its first page before showing the keypad.
        if (btmFlipper.getDisplayedChild() != 0) {
            btmFlipper.setDisplayedChild(0);
        }

        // The active marker is switched first, so the keypad reads the position of the tapped
        // marker.
        if (activeMarkerNo != mIndex) {
            onmSwipeUp(mIndex);
        }

        showMarkerKeypad(mIndex);
    }

    private void updateMarkerInfoTxt() {
        // "#.##" shows at most two decimals and drops trailing zeros.
        DecimalFormat df = new DecimalFormat("#.##");

        // There are six marker slots, labelled M1 to M6. Only enabled slots get their text
        // rewritten, so disabled ones keep the text they last had.
        for (int i = 0; i < 6; i++) {
            Log.d(TAG, "marker enable = " + i + " / " + isMarkerEnable[i]);

            if (isMarkerEnable[i]) {
                Log.d(TAG, "marker " + i + " freq = " + mService.getActiveMarkerXvalue(i) + " rssi = " + getRssi(m_nChartIndex, mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i]));
                tv_specCtl_info_marker[i].setText("M" + (i+1) + " : " + (getFreq(mService.getActiveMarkerXvalue(i)) + " / "+df.format(getRssi(m_nChartIndex, mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i])) + " dBm"));
            }
        }
    }

    public void setPeakActivedTrace(int activedMarker) {
        int activedTrace = isMarkerOnGraph[activedMarker];
    }

    private String getFreq(int mPosition) {
        double freq = 0;
        // Chart positions run from 0 to 500. For example, center 100 and span 10 give a step of
        // 0.02 from a start of 95, so position 250 is 100.
        double spanVal = Double.parseDouble(mSpan) / 500;
        double spanHalf = Double.parseDouble(mSpan) / 2;
        freq = (double) (freq + (Double.parseDouble(mCenterFreq) - spanHalf) + (spanVal * mPosition));

        return EagleeyeConvert.convertToStringRepresentation(freq, true);
    }

    private long getFreqtolong(int mPosition) {
        long freq = Long.parseLong(mStartFreq);
        // Integer division truncates the step. For example, start 1000 and stop 2001 give a step
        // of 2, so position 500 maps to 2000.
        long spanVal = (Long.parseLong(mStopFreq) - Long.parseLong(mStartFreq)) / 500;
        freq = freq + (spanVal * mPosition);
        return freq;
    }

    /**
     * mColor picks the source: 0 is the stored trace at mTrace, 1 is the min data and 2 is the max
     * data. Other values, or any exception, give 0.
     */
    private double getRssi(int mTrace, int mIndex, int mColor) {
        double tmpRssi = 0;
        switch (mColor) {
            case 0:
                try {
                    tmpRssi = mTraceArray.get(mTrace).getMarkerT(mIndex);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
            case 1:
                try {
                    tmpRssi = Double.parseDouble(mService.getMinData()[mIndex].toString());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
            case 2:
                try {
                    tmpRssi = Double.parseDouble(mService.getMaxData()[mIndex].toString());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
        }
        return tmpRssi;
    }

    private void displayCellsiteMarker(boolean view) {
        // The flag is the inverse of the argument: showing the markers sets m_beNBInfoLoaded to
        // false.
        if (view) {
            m_beNBInfoLoaded = false;
            fab7_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_up);
            fab7_cellsite.setColorNormalResId(R.color.white);
            fab7_cellsite.setColorPressedResId(R.color.white_pressed);
        } else {
            m_beNBInfoLoaded = true;
            fab7_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_down);
            fab7_cellsite.setColorNormalResId(R.color.white_menu);
            fab7_cellsite.setColorPressedResId(R.color.white_menu_pressed);
        }
    }

    public void refreshHistory_newColor(String filename) {
        // Map, lists and counters are reset before parsing, so reloading a file replaces the old
        // markers instead of adding to them.
        mMap.clear();

        if (mTraceArray.size() > 0) {
            mTraceArray.clear();
        }

        if (mTraceArray_forClearance.size() > 0) {
            mTraceArray_forClearance.clear();
        }

        mMarkerArray.clear();

        m_nTotalCount = 0;
        m_nFailedCount = 0;

        Log.d(TAG, "refresh filter > pathNfilename = " + mRoot + "/" + filename);
        HistoryParser parser = new HistoryParser();
        mTraceArray = parser.parsing(mRoot + "/" + filename);

		/*
         additional measurement settings stored with the history
		 */
        mOperationMode = parser.getOperationMode();
        measuremode = parser.getMeasureMode();
        mMeasureMode = measuremode;
        mRefLevel = String.valueOf(parser.getRefLevel());
        mScale =String.valueOf( parser.getScale());
        mPoor = String.valueOf(parser.getPoor());
        mExcellent = String.valueOf(parser.getExcellent());
        mLimit = String.valueOf(parser.getLimit());
        mMeasureBW = parser.getMeasureBW();
        strMeasureBW = String.valueOf(mMeasureBW);
        mPowerLimit_current = parser.getLimit();


        m_nMarkerNo = parser.getMarkerNo();
        m_nMarkerPos = parser.getMarkerPosition();

        Log.d(TAG, "refreshHistory_newColor > operation mode = " + mOperationMode + " / length = " + mTraceArray.size());

        // mOperationMode comes from the parser and must not be null, because equals is called on
        // it here.
        if(mOperationMode.equals("Clearing"))
        {
           mService.clearChart();
        }
        if (mTraceArray.size() != 0) {
            m_nTotalCount = mTraceArray.size();
            for (int i = 0; i < mTraceArray.size(); i++) {
                double lat = mTraceArray.get(i).getLatitude();
                double lng = mTraceArray.get(i).getLongitude();

                mTraceArray.get(i).setLatLng(new LatLng(lat, lng));
            }

            int InputArrSize = mTraceArray.size();

            for (int i = 0; i < InputArrSize; i++) {
                float timestamp = mTraceArray.get(i).getFrequency();
                // Center frequency and span are overwritten on every pass, so the last trace's
                // values stay in place for getFreq and the center frequency label.
                mCenterFreq = String.valueOf((float)mTraceArray.get(i).getCenterFreq());
                float snippet = mTraceArray.get(i).getmMaxTraceData();
                mSpan = String.valueOf((float)mTraceArray.get(i).getSpan());
                DecimalFormat df = new DecimalFormat("###,###,###,###");
                final String startCenterFreqTxt = df.format(timestamp);

                String alphaColor = getColor_custom(snippet);

                Bitmap bitmap = getCircleBitmap(Color.parseColor(alphaColor));
                Log.d(TAG, "history color rssi = " + snippet + " / alphacolor = " + alphaColor);
                Log.d(TAG, "history limitline = " + isPowerLimit_line_current + " / limit current = " + mPowerLimit_current);

                MarkerOptions options = new MarkerOptions()
                        .position(mTraceArray.get(i).getLatLng())
                        .title(String.valueOf(Math.round(snippet * 100.0) / 100.0)) // Round to two decimal points
                        .snippet(i + "," + measuremode + "," + (long) timestamp + "," + mTraceArray.get(i).getTimestamp() + "," + i + "," + mTraceArray.get(i).getTrace() + "," + m_nMarkerNo + "," + m_nMarkerPos)
                        .flat(true)
                        .anchor(0.5f, 0.5f);
                // Google SDK markers take the icon from the options; the map also gets the bitmap
                if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI)
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                mMap.addMarker(options, bitmap);

                Trace trace = new Trace();
                trace = mTraceArray.get(i);

                int index = mTraceArray.get(i).getTdata().size();
                ArrayList<String> list_tmp = new ArrayList<String>(mTraceArray.get(i).getTdata());
                // A copy of each trace's data is stored here, so this list stays index-aligned
                // with mTraceArray and mMarkerArray.
                mTraceArray_forClearance.add(list_tmp);

                mMarker = mMap.addMarker(options, bitmap);
                mMarkerArray.add(mMarker);

                final LatLng tempLatLng = mTraceArray.get(i).getLatLng();
                // A point counts as failed only when the limit line is on and its max level is
                // above the limit. With the line off, the failed count stays 0.
                if (isPowerLimit_line_current && snippet > (float) mPowerLimit_current) {
                    mMap.addCircle(new CircleOptions().center(tempLatLng)
                            .radius(10)
                            .fillColor(Color.parseColor(alphaColor))
                            .strokeColor(Color.parseColor(alphaColor))
                            .strokeWidth((float) 7)
                            .strokeColor(Color.parseColor("#80bf1e06"))).zIndex(4.0f);
                    m_nFailedCount++;
                }

            }

            // restore the saved marker
            if(m_nMarkerNo>=0)
            {
                mService.setActiveMarker(m_nMarkerNo);
                mService.setActiveMarkerXvalue(m_nMarkerNo,m_nMarkerPos );
            }


            tv_chartFrequency.setText("Center Freq: " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
            // The camera goes to the first trace. This runs only inside the non-empty branch, so
            // get(0) has an element.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);
            mFirstCoordinate = mTraceArray.get(0).getLatLng();

            if(mOperationMode.equals("Clearing"))
            {
			/*
             show the mini spectrum and counters in clearing mode
			 */
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);
                rl_history_count.setVisibility(View.VISIBLE);
            }
            else
            {
			/*
             hide the mini spectrum and counters in other modes
			 */
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);
                rl_history_count.setVisibility(View.GONE);
            }

        }

        // Clearing mode redraws the graph and shows the counts even when the file has no traces;
        // both counts are then 0.
        if(mOperationMode.equals("Clearing"))
        {
        RefreshSpectrumGraph();

        tv_total_count_v.setText(String.valueOf(m_nTotalCount));
        tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
        }

    }


}
