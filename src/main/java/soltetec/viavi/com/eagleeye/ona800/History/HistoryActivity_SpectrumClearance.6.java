package soltetec.viavi.com.eagleeye.ona800.History;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_history;

/**
 * Activity that replays stored spectrum-clearance history: it draws one saved trace at a time on
 * the chart and manages six markers that the user swipes up (active) or down (enabled but
 * inactive).
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {

    private String TAG = "HistoryActivity_SC";

    private RelativeLayout rl_chp_bar, rl_chp_bar_parent;
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();
    ArrayList<Trace> mTraceArray_Failed = new ArrayList<Trace>();
    private ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<>();
    private String mScale = "10", mRefLevel = "0";

    TextView[] tv_marker_m;
    TextView[] tv_marker_m_t;
    RelativeLayout[] rl_marker_m;
    RelativeLayout[] rl_specCtl_info_marker;

    public int activeMarkerCnt;
    public int activeMarkerNo;
    public int up_marker;
    public int down_marker;
    public int selectedMarker;
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerActive;


    private int mMainViewType, mSpectrumGraphTheme = 0;

    private boolean isFullSpec;
    private RelativeLayout mMainCurveLayout;

    private int m_nTrackingPos;
    private ChartService_history mService;
    private int mMeasureMode;
    private double mMeasureBW;
    private String mPoor;
    private String mExcellent;
    private String mSpan;
    private boolean isPowerLimit_line_current;
    private int mPowerLimit_current;
    private Boolean m_bFilterAllowed;
    private ArrayList<Integer> spectroDataList;



    private int screen_width, screen_height;


    /**
     * Theme 0 gives a black background; any other value gives white. The same value is passed to
     * the chart so its drawing matches the background.
     */
    private void SetSpectrumGraphTheme() {
        if (mSpectrumGraphTheme == 0) {
            mMainCurveLayout.setBackgroundColor(Color.BLACK);
        } else {
            mMainCurveLayout.setBackgroundColor(Color.WHITE);
        }
        mService.set_theme(mSpectrumGraphTheme);
    }

    private void RefreshSpectrumGraph() {
        // The 250 passed here is the same centre position that setChpBarWidth treats as "not
        // tracking".
        mService.setmMeasureMode(mMeasureMode, 250, isFullSpec);
        // Float.parseFloat throws on a non-numeric string, so mRefLevel, mScale and mSpan must
        // hold numbers before this runs.
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        mService.setSpan(Float.parseFloat(mSpan));

        // Mode 0 has no channel bar, so the bandwidth and bar width are only applied for other
        // modes.
        if (mMeasureMode != 0) {
            mService.setChbw((float) mMeasureBW);
            setChpBarWidth();
        }
        mService.setIsLimitLine(isPowerLimit_line_current);
        mService.setLimitline(mPowerLimit_current);
        Log.d(TAG, "mService is = " + isPowerLimit_line_current + " / Limit = " + mPowerLimit_current);

        mService.setminmax_reset();
        mService.refreshChart(true);
        mService.clearXAxis();

        Log.d(TAG, "RefreshSpectrumGraph measure mode= " + mMeasureMode);
        // Modes 1 and 2 show the bar in translucent colours (alpha 0x40). Any other mode value
        // leaves the bar's visibility as it was.
        switch (mMeasureMode) {
            case 0:
                rl_chp_bar_parent.setVisibility(View.GONE);
                break;
            case 1:
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
                break;
            case 2:
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(Color.parseColor("#4000FFF2"));
                break;

        }
        Log.d(TAG, "mService mRefLevel = " + mRefLevel + "/ mScale = " + mScale + "/ mSpan = " + mSpan);
        Log.d(TAG, "mService mPoor = " + mPoor + " / mExcellent = " + mExcellent);
        Log.d(TAG, "mService mMeasureMode = " + mMeasureMode + "/ mMeasureBW = " + mMeasureBW + " / Limit = " + mPowerLimit_current);
    }


    /**
     * The bar width is the drawable width times the share of the span the bandwidth covers. For
     * example, with a width of 501, a bandwidth of 5 and a span of 20, the ratio is 0.25 and the
     * bar is 125 px.
     */
    public void setChpBarWidth() {

        if (mMeasureMode == 0)
            return;

        int chpbar_width;
        int temp_width;
        if (mMainViewType == 1)
            temp_width = 501;
        else
            temp_width = getChpBarWidthbyDimension();

        float value = (float) mMeasureBW / Float.parseFloat(mSpan);
        Log.d(TAG, "setChpBarWidth mMeasureBW = " + mMeasureBW + " / mSpan = " + mSpan);
        chpbar_width = (int) (temp_width * value);
        Log.d(TAG, "setChpBarWidth chpbar_width = " + chpbar_width + " value = " + value);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(chpbar_width, ViewGroup.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Tracking position 250 is the centre, so the bar is centred by a layout rule. Otherwise
        // it is placed by a start margin.
        if (m_nTrackingPos != 250) {
            // Shift the bar so that it is centred on the tracking position (0..500)
            param.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            param.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
            double float_chpbar_width = chpbar_width;
            // The bar's centre sits at the tracking position scaled to the width. For example, pos
            // 375 with width 501 gives 375.75 − 62.5 = 313.25, so the margin is 313.
            double chpbar_x = (temp_width * (m_nTrackingPos / 500.0)) - (float_chpbar_width / 2);
            Log.d(TAG, "SPC_chpbar_tracking pos = " + m_nTrackingPos + " / " + chpbar_width);
            Log.d(TAG, "SPC_chpbar_tracking pos(calc) = " + chpbar_x + " / " + temp_width);
            param.setMarginStart((int) chpbar_x);
        } else {
            param.removeRule(RelativeLayout.ALIGN_LEFT);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        rl_chp_bar.setLayoutParams(param);
    }

    private void getScreenDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;
        Log.d(TAG, "resolution width = " + screen_width + " / height = " + screen_height);
    }

    /**
     * This also overwrites screen_width as a side effect. A 2560-wide screen subtracts 150; every
     * other width subtracts 148.
     */
    private int getChpBarWidthbyDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        int nRetWidth;
        if (screen_width == 2048)
            nRetWidth = size.x - 148;
        else if (screen_width == 2560)
            nRetWidth = size.x - 150;
        else
            nRetWidth = size.x - 148;
        Log.d(TAG, "getChpBarWidthbyDimension nRetWidth = " + nRetWidth);
        return nRetWidth;
    }


    private int m_nChartIndex;

    private void setHistoryPosition(int refresh_time_index) {
        Log.v(TAG, "refresh filter index = " + refresh_time_index + " / mTraceArray_Failed.size() = " + mTraceArray_Failed.size()
                + " / marker = " + mMarkerArray_Failed.size());

        // Only an index exactly equal to the list size is pulled back to the last entry. The list
        // used depends on whether the failed-only filter is on.
        if (m_bFilterAllowed) {
            if (mMarkerArray_Failed.size() == refresh_time_index) {
                refresh_time_index = mMarkerArray_Failed.size() - 1;
                Log.v(TAG, "refresh filter(allowed) = " + refresh_time_index);
            }
        } else {
            if (mMarkerArray.size() == refresh_time_index) {
                refresh_time_index = mMarkerArray.size() - 1;
                Log.v(TAG, "refresh filter(normal) = " + refresh_time_index);
            }
        }

        String s_snippet = "";

        if (m_bFilterAllowed) {
            s_snippet = mMarkerArray_Failed.get(refresh_time_index).getSnippet();
        } else {
            s_snippet = mMarkerArray.get(refresh_time_index).getSnippet();
        }
        // Field 4 of the comma-separated marker snippet holds the trace index for that marker.
        String sArray[] = s_snippet.split(",");
        Log.v(TAG, "refresh filter index = " + refresh_time_index + " / " + sArray[4]);


        int traceSize = mTraceArray_forClearance.size();

        // If the stored index is at or beyond the number of traces, this is zero or negative and
        // the last trace is shown instead.
        int spectro_index = (traceSize - Integer.parseInt(sArray[4]));


        int chart_index = Integer.parseInt(sArray[4]);

        if (spectro_index <= 0)
            chart_index = traceSize - 1;


        Log.v(TAG, "refresh filter spectroIndex = " + spectro_index + "  / chartIndex = " + chart_index );

        // Any failure while loading the trace is only logged. In that case m_nChartIndex keeps its
        // previous value.
        try {
            mService.updateChart_forClerance(mTraceArray_forClearance.get(chart_index));
            mService.SetCurrentTrace(mTraceArray_forClearance.get(chart_index));
            m_nChartIndex = chart_index;
            // Every enabled marker is moved back to the centre position (250) of the newly loaded
            // trace.
            for (int i = 0; i < 6; i++) {
                if (isMarkerEnable[i]) {
                    mService.setActiveMarker(i);
                    mService.setActiveMarkerXvalue(i, 250);
                    enableMarker(selectedMarker, 0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    /**
     * Builds a 501×100 all-black bitmap. Color.BLACK is a negative int, so the >= 500 check never
     * stops the copy and all 50100 pixels are filled.
     */
    private Bitmap getEmptySpectro() {

        int ix = 0;

        spectroDataList = new ArrayList<>(501*100);

        for (int i = 0; i < 501*100; i++) {
            spectroDataList.add(Color.BLACK);
        }

        int[] pixels = new int[spectroDataList.size()];

        for (Integer pixel : spectroDataList) {
            if (pixel >= 500) {
                break;
            }

            pixels[ix] = pixel;
            ix++;
        }

        Bitmap btmap_output = Bitmap.createBitmap(pixels, 501, 100, Bitmap.Config.ARGB_8888);
        return btmap_output;
    }

    /**
     * Unlike onmSwipeUp, the state check here only logs. The marker is made active regardless,
     * activeMarkerCnt is not changed, and the active styling is applied at once without animation.
     */
    public void keepMarkerEnable(int active_marker_number)
    {

        if (!isMarkerEnable[active_marker_number] || isMarkerActive[active_marker_number])
            Log.d("onFling", active_marker_number + " isMarkerEnable is = " + isMarkerEnable[active_marker_number] + " / isMarkerActive = " + isMarkerActive[active_marker_number]);

        isMarkerActive[active_marker_number] = true;
        activeMarkerNo = active_marker_number;
        Log.d("onFling", "activeMarkerCnt++  = " + activeMarkerCnt);
        Log.d("onFling", "activeMarkerNo  = " + activeMarkerNo);
        up_marker = active_marker_number;

        downothers(active_marker_number);

        mService.setActiveMarker(active_marker_number);
        rl_specCtl_info_marker[active_marker_number].setVisibility(View.VISIBLE);
        rl_specCtl_info_marker[active_marker_number].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);

                rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
                tv_marker_m[up_marker].setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);
                updateMarkerInfoTxt();
                mService.refreshChart(true);
    }

    public void onmSwipeUp(int active_marker_number)
    {
        Log.d("onFling", "UP!!  no = " + active_marker_number);
        // A swipe up is ignored for a disabled marker or one that is already active.
        if(!isMarkerEnable[active_marker_number] || isMarkerActive[active_marker_number])
            Log.d("onFling", "onSwipeUp = " + active_marker_number + " isMarkerEnable is = " + isMarkerEnable[active_marker_number] + " / isMarkerActive = " + isMarkerActive[active_marker_number]);
        else
        {
            isMarkerActive[active_marker_number] = true;
            activeMarkerCnt++;
            activeMarkerNo = active_marker_number;
            Log.d("onFling", "onSwipeUp activeMarkerCnt++  = " + activeMarkerCnt);
            Log.d("onFling", "onSwipeUp activeMarkerNo  = " + activeMarkerNo);
            up_marker = active_marker_number;

            downothers(active_marker_number);

            mService.setActiveMarker(active_marker_number);
            rl_specCtl_info_marker[active_marker_number].setVisibility(View.VISIBLE);
            rl_specCtl_info_marker[active_marker_number].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);

            // up_marker is a field, so the listener styles whichever marker was swiped up most
            // recently when the animation ends, not necessarily this one.
            Animation anim1 = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_top_marker);
            anim1.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation anim1) {
                }

                @Override
                public void onAnimationRepeat(Animation anim1) {
                }

                @Override
                public void onAnimationEnd(Animation anim1) {
                        rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
                        tv_marker_m[up_marker].setTextColor(Color.parseColor("#FFFFFFFF"));
                        tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);
                        mService.updateActiveMarkerColor();
                        updateMarkerInfoTxt();
                        mService.refreshChart(true);

                }
            });
            rl_marker_m[up_marker].startAnimation(anim1);

            // Only marker 0 is re-centred when it is activated. Other markers keep their x
            // position.
            if(active_marker_number ==0)
                mService.setActiveMarkerXvalue(active_marker_number, 250);
            updateMarkerInfoTxt();
            mService.refreshChart(true);
        }
    }

    public void onmSwipeDown(int active_marker_number)
    {
        Log.d("onFling", "Down!!  no = " + active_marker_number);
        // A swipe down is ignored for a disabled marker or one that is already inactive.
        if (!isMarkerEnable[active_marker_number] || !isMarkerActive[active_marker_number])
            Log.d("onFling", active_marker_number + " isMarkerEnable is = " + isMarkerEnable[active_marker_number] + " / isMarkerActive = " + isMarkerActive[active_marker_number]);
        else
        {
            isMarkerActive[active_marker_number] = false;
            activeMarkerCnt--;
            Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);

            // When the last active marker is swiped down, another enabled marker is activated.
            // That goes through onmSwipeUp, which raises the count back to 1 and updates
            // up_marker.
            if (activeMarkerCnt == 0)
                goFirstMarkerActive(active_marker_number);

            // This is set after goFirstMarkerActive so the down animation targets the marker being
            // deactivated.
            down_marker = active_marker_number;

            Animation anim2 = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_bottom_marker);


            anim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim2) {
                }

                @Override
                public void onAnimationRepeat(Animation anim2) {
                }

                @Override
                public void onAnimationEnd(Animation anim2) {

                        rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on );
                        tv_marker_m[down_marker].setTextColor(Color.parseColor("#FF500778"));
                        tv_marker_m_t[down_marker].setVisibility(View.VISIBLE);

                }
            });
            rl_marker_m[down_marker].startAnimation(anim2);
        }
    }

    /**
     * Scans markers 0–5 in order, skipping the given one, and swipes up the first enabled marker
     * found. It returns true once such a marker is found, and false if no other marker is enabled.
     */
    public boolean goFirstMarkerActive(int active_marker_number)
    {
        for(int i=0; i<6;i++)
        {
            if(i != active_marker_number) {
                if (isMarkerEnable[i])
                {
                    onmSwipeUp(i);
                    return true;
                }
            }
        }
        return false;
    }
}
