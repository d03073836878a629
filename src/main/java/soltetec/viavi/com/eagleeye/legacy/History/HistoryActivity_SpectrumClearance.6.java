package soltetec.viavi.com.eagleeye.legacy.History;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_history;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {
    private String TAG = "HistoryActivity_SC";
    private ChartService_history mService;

    private RelativeLayout mMainCurveLayout;
    private RelativeLayout rl_chp_bar;
    private RelativeLayout rl_chp_bar_parent;

    private int screen_height;
    private int screen_width;

    private ArrayList<Integer> spectroDataList;

    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();;
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();;
    ArrayList<Trace> mTraceArray_Failed = new ArrayList<Trace>();
    private ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<MarkerOptions>();

    private String mScale = "10";
    private String mRefLevel = "0";
    private int mSpectrumGraphTheme = 0;
    private int mMainViewType;
    private boolean isFullSpec;
    private int mMeasureMode;
    private double mMeasureBW;
    private int m_nTrackingPos;
    private String mPoor;
    private String mExcellent;
    private String mSpan;
    private boolean isPowerLimit_line_current;
    private int mPowerLimit_current;
    private Boolean m_bFilterAllowed;
    private int m_nChartIndex;

    RelativeLayout rl_marker_m[];
    TextView tv_marker_m[];
    TextView tv_marker_m_t[];
    RelativeLayout rl_specCtl_info_marker[];

    public int activeMarkerCnt;
    public int activeMarkerNo;
    public int up_marker, down_marker;
    public int selectedMarker;
    public boolean isMarkerEnable[];
    public boolean isMarkerActive[];

    private void SetSpectrumGraphTheme() {
        // Theme 0 gives a black background. Every other value gives white.
        if (mSpectrumGraphTheme == 0)
            mMainCurveLayout.setBackgroundColor(Color.BLACK);
        else
            mMainCurveLayout.setBackgroundColor(Color.WHITE);
        mService.set_theme(mSpectrumGraphTheme);
    }

    private void RefreshSpectrumGraph() {
        mService.setmMeasureMode(mMeasureMode, 250, isFullSpec);
        // Float.parseFloat throws on a null or non-numeric string. mSpan has no default, so it
        // must be set before this runs.
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        mService.setSpan(Float.parseFloat(mSpan));
        // Measure mode 0 has no channel bandwidth, so the channel bar is neither sized nor shown.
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
        switch (mMeasureMode) {
            case 0:
                rl_chp_bar_parent.setVisibility(View.GONE);
                break;
            case 1:
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                // Both bar colours have alpha 0x40 (about 25%), so the trace stays visible under
                // the bar.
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
     * Sizes the channel bar to the share of the span taken by the measured bandwidth: width = view
     * width * (mMeasureBW / mSpan). With a 501 px view, 5 bandwidth and 20 span, the ratio is 0.25
     * and the bar is 125 px wide.
     */
    public void setChpBarWidth() {
        if (mMeasureMode != 0) {
            int chpbar_width;
            int nImageViewWidth = 0;
            // View type 1 uses a fixed 501 px plot width, which matches the 501-column spectrogram
            // bitmap. Other view types take the width from the screen.
            if (mMainViewType == 1)
                nImageViewWidth = 501;
            else
                nImageViewWidth = getChpBarWidthbyDimension();

            // *** calculate chpbar with value *** //
            double targetValue = mMeasureBW;
            String spanString = mSpan;
            float value = Float.parseFloat(spanString);
            value = (float) targetValue / value;

            Log.d(TAG, "setChpBarWidth mMeasureBW = " + mMeasureBW + " / mSpan = " + mSpan);

            chpbar_width = (int) (nImageViewWidth * value);
            Log.d(TAG, "setChpBarWidth chpbar_width = " + chpbar_width + " value = " + value);
            // The height of -1 is MATCH_PARENT. The -1 passed to addRule is RelativeLayout.TRUE.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(chpbar_width, -1);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

            // **** tracking pos setting ****//
            if (m_nTrackingPos != 250) {
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, -1);

                double ktr_cal = nImageViewWidth * (m_nTrackingPos / 500.0);
                // Shifts left by half the bar so the bar is centred on the tracking point. With
                // 501 px, position 125 and a 125 px bar, the margin is 125.25 - 62.5 = 62.75,
                // which is truncated to 62.
                ktr_cal = ktr_cal - (chpbar_width / 2.0);

                Log.d(TAG, "SPC_chpbar_tracking pos = " + m_nTrackingPos + " / " + chpbar_width);
                Log.d(TAG, "SPC_chpbar_tracking pos(calc) = " + ktr_cal + " / " + nImageViewWidth);

                layoutParams.setMarginStart((int) ktr_cal);
            } else {
                layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            }
            rl_chp_bar.setLayoutParams(layoutParams);
        }
    }

    private void getScreenDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screen_width = point.x;
        screen_height = point.y;

        Log.d(TAG, "resolution width = " + screen_width + " / height = " + screen_height);
    }

    private int getChpBarWidthbyDimension() {
        int nRetWidth;
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screen_width = point.x;

        // The plot width is the screen width minus a fixed side inset: 150 px at 2560 wide and 148
        // px otherwise. For example, 2048 gives 1900.
        if (screen_width == 2048) {
            nRetWidth = point.x;
            nRetWidth = nRetWidth - 148;
        } else if (screen_width == 2560) {
            nRetWidth = point.x;
            nRetWidth = nRetWidth - 150;
        } else {
            nRetWidth = point.x;
            nRetWidth = nRetWidth - 148;
        }

        Log.d(TAG, "getChpBarWidthbyDimension nRetWidth = " + nRetWidth);

        return nRetWidth;
    }

    private void setHistoryPosition(int idx) {
        int index = idx;
        String markerInfo[];

        Log.v(TAG, "refresh filter index = " + index + " / mTraceArray_Failed.size() = " + mTraceArray_Failed.size() + " / marker = " + mMarkerArray_Failed.size());

        // When filtering is allowed, the failed-only marker list is read instead of the full list.
        // An index equal to the list size is pulled back to the last marker. Any larger index
        // still throws, because this lookup is outside the try block.
        if (m_bFilterAllowed)
        {
            if (mMarkerArray_Failed.size() == index) {
                index = (mMarkerArray_Failed.size() - 1);
                Log.v(TAG, "refresh filter(allowed) = " + index);
            }
            // The fifth comma-separated field of the marker snippet is read as the trace index
            // into mTraceArray_forClearance.
            markerInfo = mMarkerArray_Failed.get(index).getSnippet().split(",");
        }
        else
        {
            if (mMarkerArray.size() == index) {
                    index = (mMarkerArray.size() - 1);
                Log.v(TAG, "refresh filter(normal) = " + index);
            }
            markerInfo = mMarkerArray.get(index).getSnippet().split(",");
        }

        Log.v(TAG, "refresh filter index = " + index + " / " + markerInfo[4]);

        int chartSize = mTraceArray_forClearance.size();
        int spectroIndex = (chartSize - Integer.parseInt(markerInfo[4]));
        int chartIndex = Integer.parseInt(markerInfo[4]);

        // an index past the end of the trace list falls back to the last trace
        if(spectroIndex <= 0)
            chartIndex = chartSize - 1;

        Log.v(TAG, "refresh filter spectroIndex = " + spectroIndex + "  / chartIndex = " + chartIndex);

        //*** show the selected trace ***//
        try {
            mService.updateChart_forClerance(mTraceArray_forClearance.get(chartIndex));
            mService.SetCurrentTrace(mTraceArray_forClearance.get(chartIndex));
            m_nChartIndex = chartIndex;

            // *** update spectrum graph X position ***//
            for (int i = 0; i < 6; i++) {
                if (isMarkerEnable[i] == true) {
                    mService.setActiveMarker(i);
                    mService.setActiveMarkerXvalue(i, 250);
                    enableMarker(selectedMarker, 0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private Bitmap getEmptySpectro() {
        // 50100 is 501 * 100, exactly the pixel count createBitmap needs for a 501 x 100 bitmap. A
        // smaller array would make it throw.
        spectroDataList = new ArrayList<Integer>(50100);
        for (int j = 0; j < 50100; j++)
            spectroDataList.add(0xFF000000);

        int[] imageToDraw = new int[spectroDataList.size()];

        int ji = 0;
        for (Integer i : spectroDataList) {
            // Every entry is 0xFF000000, which is negative as an int. So all 50100 pixels are
            // copied and the result is an opaque black bitmap.
            if (i >= 500)
                break;
            imageToDraw[ji] = i;
            ji++;
        }
        return Bitmap.createBitmap(imageToDraw, 501, 100, Bitmap.Config.ARGB_8888);
    }

    /**
     * Activates a marker at once, without the slide animation. Unlike onmSwipeUp, it does not
     * change activeMarkerCnt and does not check whether the marker was already active.
     */
    public void keepMarkerEnable(int no)
    {
        if (isMarkerEnable[no] == false || isMarkerActive[no] == true)
        {
            Log.d("onFling", no + " isMarkerEnable is = " + isMarkerEnable[no] + " / isMarkerActive = " + isMarkerActive[no]);
        }

        isMarkerActive[no] = true;
        activeMarkerNo = no;

        Log.d("onFling", "activeMarkerCnt++  = " + activeMarkerCnt);
        Log.d("onFling", "activeMarkerNo  = " + activeMarkerNo);
        up_marker = no;
        downothers(no);
        mService.setActiveMarker(no);
        rl_specCtl_info_marker[no].setVisibility(View.VISIBLE);
        rl_specCtl_info_marker[no].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);
        rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
        tv_marker_m[up_marker].setTextColor(Color.parseColor("#FFFFFFFF"));
        tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);
        updateMarkerInfoTxt();
        mService.refreshChart(true);
    }

    public void onmSwipeUp(int no) {
        Log.d("onFling", "UP!!  no = " + no);
        // Only an enabled marker that is not yet active is raised. Each raise adds exactly one to
        // activeMarkerCnt.
        if (isMarkerEnable[no] == true && isMarkerActive[no] == false)
        {
            isMarkerActive[no] = true;
            activeMarkerCnt++;
            activeMarkerNo = no;

            Log.d("onFling", "onSwipeUp activeMarkerCnt++  = " + activeMarkerCnt);
            Log.d("onFling", "onSwipeUp activeMarkerNo  = " + activeMarkerNo);
            up_marker = no;
            downothers(no);
            mService.setActiveMarker(up_marker);
            rl_specCtl_info_marker[up_marker].setVisibility(View.VISIBLE);
            rl_specCtl_info_marker[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);
            Animation slideUpMarker = AnimationUtils.loadAnimation(this, R.anim.slide_top_marker);
            // initiate the listener
            slideUpMarker.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // The listener reads up_marker when the animation ends. If another marker is
                // raised before then, the newer marker gets these styles.
                @Override
                public void onAnimationEnd(Animation animation) {
                    rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
                    tv_marker_m[up_marker].setTextColor(Color.parseColor("#FFFFFFFF"));
                    tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);
                    mService.updateActiveMarkerColor();
                    updateMarkerInfoTxt();
                    mService.refreshChart(true);
                }
            });
            rl_marker_m[up_marker].startAnimation(slideUpMarker);

            // Marker 0 is placed at the centre (250) each time it is raised. Other markers keep
            // their last X position.
            if (no == 0)
                mService.setActiveMarkerXvalue(no, 250);

            updateMarkerInfoTxt();
            mService.refreshChart(true);
        }
        else
        {
            Log.d("onFling", "onSwipeUp = " + no + " isMarkerEnable is = " + isMarkerEnable[no] + " / isMarkerActive = " + isMarkerActive[no]);
        }
    }

    public void onmSwipeDown(int no) {
        Log.d("onFling", "Down!!  no = " + no);
        if (isMarkerEnable[no] == true && isMarkerActive[no] == true)
        {
            isMarkerActive[no] = false;
            activeMarkerCnt--;
            Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
            // When the last active marker is lowered, another enabled marker is raised so the
            // chart keeps an active marker. If no other marker is enabled, the count stays at 0.
            if (activeMarkerCnt == 0)
            {
                goFirstMarkerActive(no);
            }

            down_marker = no;
            Animation slideDownmarker = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
            // initiate the listener
            slideDownmarker.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                    tv_marker_m[down_marker].setTextColor(Color.parseColor("#FF500778"));
                    tv_marker_m_t[down_marker].setVisibility(View.VISIBLE);
                }
            });
            rl_marker_m[down_marker].startAnimation(slideDownmarker);
        }
        else
        {
            Log.d("onFling", no + " isMarkerEnable is = " + isMarkerEnable[no] + " / isMarkerActive = " + isMarkerActive[no]);
        }
    }

    /**
     * Raises the lowest-numbered enabled marker other than `except` and returns true. It returns
     * false when none exists. The marker arrays must hold at least 6 entries.
     */
    public boolean goFirstMarkerActive(int except)
    {
        boolean result = false;

        for(int i = 0; i < 6; i++)
        {
            if (i == except) continue;
            if (isMarkerEnable[i])
            {
                onmSwipeUp(i);
                result = true;
                break;
            }
        }
        return result;
    }

}
