/*
 * Shows one stored spectrum-clearance trace as a chart inside a FragmentActivity that also serves
 * as a Google Maps marker click listener. spectrumGraphInit binds the views and builds a
 * ChartService_history whose view fills the main curve layout. SetSpectrumGraphTheme and
 * RefreshSpectrumGraph then push theme, axis, span, channel-bandwidth and limit-line settings into
 * that service, parsing several of them from string fields that must already hold numbers.
 * setHistoryPosition maps a map marker to a row of mTraceArray_forClearance through the fifth
 * comma-separated field of its snippet, and loads that row into the chart. setChpBarWidth sizes
 * and places a band overlay from mMeasureBW, mSpan and m_nTrackingPos, and keepMarkerEnable
 * highlights one of six chart markers.
 */
package soltetec.viavi.com.eagleeye.History;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.R;

import org.achartengine.GraphicalView;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {
    private String TAG = "HistoryActivity_SC";

    //region spectrum view
    private Boolean m_bFilterAllowed;
    /**
     * Map markers whose snippet is a comma-separated string; setHistoryPosition parses field 4 as
     * a row index into mTraceArray_forClearance.
     */
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
    /**
     * One row per stored trace, each row being the string values handed to the chart service for
     * display.
     */
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<>();
    /**
     * Scale and reference level are kept as text and parsed with Float.parseFloat in
     * RefreshSpectrumGraph, so they must stay numeric strings.
     */
    private String mScale = "10";
    private String mRefLevel = "0";
    /**
     * 0 selects the black chart background in SetSpectrumGraphTheme; any other value selects
     * white.
     */
    private int mSpectrumGraphTheme = 0;
    private RelativeLayout mMainCurveLayout;
    private LinearLayout mbottomInfoLayout;
    private RelativeLayout mbottomCurveLayout;
    private GraphicalView mView;
    private ChartService_history mService;
    /**
     * When this equals 1, setChpBarWidth uses a fixed 501-pixel chart width instead of one derived
     * from the screen.
     */
    private int mMainViewType;
    private boolean isFullSpec;
    private int mMeasureMode;
    private double mMeasureBW;

    /**
     * Starts as null; Float.parseFloat(null) throws, so it must be assigned before
     * RefreshSpectrumGraph or setChpBarWidth run.
     */
    private String mSpan;
    private ImageView iv_minispec_fold;
    private ImageView iv_minispec_full;

    private RelativeLayout rl_spectrumhold;
    private RelativeLayout rl_his_fabmenu;
    private RelativeLayout rl_map_minispec_control;
    private RelativeLayout rl_map_minispec_specview;
    private RelativeLayout rl_specview_graph;
    private RelativeLayout rl_bottom_marker_control;
    RelativeLayout rl_history_colorcode;


    public Typeface robo_light;
    public Typeface robo_medium;
    public Typeface robo_regular;
    private String mPoor;
    private String mExcellent;
    private int screen_height;
    private int screen_width;
    private TextView tv_chartFrequency;
    String STR_MARKER_SET;

    private RelativeLayout rl_chp_bar_parent;
    private RelativeLayout rl_chp_bar;

    /* Keypad variables */
    RelativeLayout rl_keypad_title;
    ImageView[] iv_keypad = new ImageView[10];
    ImageView iv_keypad_dot;
    ImageView iv_keypad_minus;
    ImageView iv_keypad_del;
    ImageView iv_keypad_enter;
    ImageView iv_keypad_exit;
    ImageView iv_keypad_hz;
    ImageView iv_keypad_khz;
    ImageView iv_keypad_mhz;
    ImageView iv_keypad_ghz;
    private ArrayList<Integer> spectroDataList;

    TextView tv_keypad_title;
    TextView tv_keypad_value;
    TextView tv_keypad_unit;
    /**
     * Position of the band overlay on a 0 to 500 scale; 250 means centred, and any other value
     * places the bar by left margin in setChpBarWidth.
     */
    private int m_nTrackingPos;
    private final ChpBandHandler chpbandHandler;
    private boolean isPowerLimit_line_current;
    private int mPowerLimit_current;

    //endregion

    //region marker
    TextView[] tv_marker_m;
    TextView[] tv_marker_m_t;
    /**
     * Six marker info boxes and texts, indexed 0 to 5 by marker number in keepMarkerEnable and
     * setHistoryPosition.
     */
    TextView[] tv_specCtl_info_marker = new TextView[6];
    RelativeLayout[] rl_marker_m;
    RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];
    public int activeMarkerCnt;
    public int activeMarkerNo;
    public int up_marker;
    public int selectedMarker;
    /**
     * Read for indices 0 to 5, so both arrays need at least six entries before setHistoryPosition
     * or keepMarkerEnable run.
     */
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerActive;
    //endregion

    //region purge
    ArrayList<Trace> mTraceArray_Failed = new ArrayList<>();
    private ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<>();
    //endregion

    private int m_nChartIndex;

    /**
     * Looks up the chart, marker-info, band-bar and keypad views and creates the chart service, so
     * it has to run before any other method here touches those fields. The typefaces, mMeasureMode
     * and mSpectrumGraphTheme are read here, so they should be set first.
     */
    private void spectrumGraphInit() {
        mMainCurveLayout = (RelativeLayout) findViewById(R.id.history_graph);
        mbottomInfoLayout = (LinearLayout) findViewById(R.id.rl_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);
        mbottomCurveLayout = (RelativeLayout) findViewById(R.id.rl_history_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);
        tv_chartFrequency = (TextView) findViewById(R.id.tv_chart_frequency);
        tv_chartFrequency.setTypeface(robo_light);
        tv_chartFrequency.setVisibility(View.VISIBLE);


        rl_specCtl_info_marker[0] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m1);
        rl_specCtl_info_marker[1] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m2);
        rl_specCtl_info_marker[2] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m3);
        rl_specCtl_info_marker[3] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m4);
        rl_specCtl_info_marker[4] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m5);
        rl_specCtl_info_marker[5] = (RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m6);

        for (int i = 0; i < 6; i++) {
        }
        tv_specCtl_info_marker[0] = (TextView) findViewById(R.id.tv_his_specCtl_m1);
        tv_specCtl_info_marker[1] = (TextView) findViewById(R.id.tv_his_specCtl_m2);
        tv_specCtl_info_marker[2] = (TextView) findViewById(R.id.tv_his_specCtl_m3);
        tv_specCtl_info_marker[3] = (TextView) findViewById(R.id.tv_his_specCtl_m4);
        tv_specCtl_info_marker[4] = (TextView) findViewById(R.id.tv_his_specCtl_m5);
        tv_specCtl_info_marker[5] = (TextView) findViewById(R.id.tv_his_specCtl_m6);

        for (int i = 0; i < 6; i++) {
            tv_specCtl_info_marker[i].setTypeface(robo_light);
        }

        rl_chp_bar_parent = (RelativeLayout) findViewById(R.id.rl_chp_bar_parent);
        rl_chp_bar = (RelativeLayout) findViewById(R.id.rl_chp_bar);

        // The service is built, given a dataset, then given a renderer for the current theme, and
        // only after that is its graphical view fetched and attached.
        mService = new ChartService_history(this, chpbandHandler);
        mService.setXYMultipleSeriesDataset();
        mService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, -50);
        mView = mService.getGraphicalView();

        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        iv_minispec_fold = (ImageView) findViewById(R.id.iv_his_map_minispec_fold);
        iv_minispec_full = (ImageView) findViewById(R.id.iv_his_map_minispec_fullscreen);
        rl_his_fabmenu = (RelativeLayout) findViewById(R.id.rl_his_fabmenu);
        rl_map_minispec_specview = (RelativeLayout) findViewById(R.id.rl_his_map_minispec_specview);
        rl_map_minispec_control = (RelativeLayout) findViewById(R.id.rl_his_map_minispec_control);
        rl_specview_graph = (RelativeLayout) findViewById(R.id.history_graph);
        // Searched inside the chart layout rather than the whole window.
        rl_spectrumhold = (RelativeLayout) mMainCurveLayout.findViewById(R.id.rl_spectrumhold);
        iv_minispec_fold.setVisibility(View.GONE);
        iv_minispec_full.setVisibility(View.GONE);
        rl_map_minispec_specview.setVisibility(View.GONE);
        rl_map_minispec_control.setVisibility(View.GONE);
        rl_bottom_marker_control = (RelativeLayout) findViewById(R.id.rl_his_chart_bottom);
        rl_history_colorcode = (RelativeLayout) findViewById(R.id.rl_history_colorcode);


        Log.d(TAG, "spectrumGraphInit " + "measure mode= " + mMeasureMode);
        // Mode 0 hides the band overlay; modes 1 and 2 show it, each with its own tint. Other
        // values leave its visibility as the layout set it.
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
            default:
                break;
        }

        //region keypad
        rl_keypad_title = (RelativeLayout) findViewById(R.id.rl_keypad_title);
        tv_keypad_title = (TextView) findViewById(R.id.tv_keypad_title);
        tv_keypad_value = (TextView) findViewById(R.id.tv_keypad_value);
        tv_keypad_unit = (TextView) findViewById(R.id.tv_keypad_unit);
        tv_keypad_title.setTypeface(robo_medium);
        tv_keypad_value.setTypeface(robo_medium);
        tv_keypad_unit.setTypeface(robo_regular);

        iv_keypad[0] = (ImageView) findViewById(R.id.iv_keypad_0);
        iv_keypad[1] = (ImageView) findViewById(R.id.iv_keypad_1);
        iv_keypad[2] = (ImageView) findViewById(R.id.iv_keypad_2);
        iv_keypad[3] = (ImageView) findViewById(R.id.iv_keypad_3);
        iv_keypad[4] = (ImageView) findViewById(R.id.iv_keypad_4);
        iv_keypad[5] = (ImageView) findViewById(R.id.iv_keypad_5);
        iv_keypad[6] = (ImageView) findViewById(R.id.iv_keypad_6);
        iv_keypad[7] = (ImageView) findViewById(R.id.iv_keypad_7);
        iv_keypad[8] = (ImageView) findViewById(R.id.iv_keypad_8);
        iv_keypad[9] = (ImageView) findViewById(R.id.iv_keypad_9);
        iv_keypad_minus = (ImageView) findViewById(R.id.iv_keypad_minus);
        iv_keypad_dot = (ImageView) findViewById(R.id.iv_keypad_dot);
        iv_keypad_del = (ImageView) findViewById(R.id.iv_keypad_delete);
        iv_keypad_enter = (ImageView) findViewById(R.id.iv_keypad_enter);
        iv_keypad_exit = (ImageView) findViewById(R.id.iv_keypad_exit);
        iv_keypad_hz = (ImageView) findViewById(R.id.iv_keypad_hz);
        iv_keypad_khz = (ImageView) findViewById(R.id.iv_keypad_khz);
        iv_keypad_mhz = (ImageView) findViewById(R.id.iv_keypad_mhz);
        iv_keypad_ghz = (ImageView) findViewById(R.id.iv_keypad_ghz);
        STR_MARKER_SET = getString(R.string.specctr_keypad_STR_MARKER_SET);
        //endregion
    }


    /**
     * Keeps the layout background and the service theme in step: 0 gives black, anything else
     * white.
     */
    private void SetSpectrumGraphTheme() {
        if (mSpectrumGraphTheme == 0) {
            mMainCurveLayout.setBackgroundColor(Color.BLACK);
        } else {
            mMainCurveLayout.setBackgroundColor(Color.WHITE);
        }
        mService.set_theme(mSpectrumGraphTheme);
    }

    /**
     * Pushes the current settings into the chart service and redraws. A non-numeric mRefLevel,
     * mScale or mSpan makes Float.parseFloat throw before anything is applied.
     */
    private void RefreshSpectrumGraph() {
        mService.setmMeasureMode(mMeasureMode, 250, isFullSpec);
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        mService.setSpan(Float.parseFloat(mSpan));
        // Channel bandwidth and the band overlay only matter in a measuring mode, so mode 0 skips
        // both.
        if (mMeasureMode != 0) {
            mService.setChbw((float) mMeasureBW);
            setChpBarWidth();
        }
        mService.setIsLimitLine(isPowerLimit_line_current);
        mService.setLimitline(mPowerLimit_current);
        Log.d(TAG, "mService is = " + isPowerLimit_line_current + " / Limit = " + mPowerLimit_current);

        // The settings calls above come first so that the reset, redraw and axis clear work with
        // the new values.
        mService.setminmax_reset();
        mService.refreshChart(true);
        mService.clearXAxis();

        Log.d(TAG, "RefreshSpectrumGraph " + "measure mode= " + mMeasureMode);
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
            default:
                break;
        }
        Log.d(TAG, "mService mRefLevel = " + mRefLevel + "/ mScale = " + mScale + "/ mSpan = " + mSpan);
        Log.d(TAG, "mService mPoor = " + mPoor + " / mExcellent = " + mExcellent);
        Log.d(TAG, "mService mMeasureMode = " + mMeasureMode + "/ mMeasureBW = " + mMeasureBW + " / Limit = " + mPowerLimit_current);
    }

    /**
     * Sets the overlay width to the bandwidth's share of the chart width. Example: view type 1
     * gives a chart width of 501, and mMeasureBW 5 with mSpan "20" gives 0.25, so the bar is
     * (int)(501 × 0.25) = 125 pixels wide. Nothing happens in mode 0.
     */
    public void setChpBarWidth() {
        if (mMeasureMode != 0) {
            int chpwidth;
            if (mMainViewType == 1) {
                chpwidth = 501;
            } else {
                chpwidth = getChpBarWidthbyDimension();
            }

            // Float division; a span of "0" yields Infinity or NaN, which the int cast then turns
            // into an extreme or zero width.
            float value = (float) mMeasureBW / Float.parseFloat(mSpan);
            Log.d(TAG, "setChpBarWidth mMeasureBW = " + mMeasureBW + " / mSpan = " + mSpan);
            int chpbar_width = (int) (chpwidth * value);
            Log.d(TAG, "setChpBarWidth chpbar_width = " + chpbar_width + " value = " + value);
            RelativeLayout.LayoutParams params_chpbar = new RelativeLayout.LayoutParams(chpbar_width, RelativeLayout.LayoutParams.MATCH_PARENT);
            params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            // Any position other than 250 replaces centring with left alignment plus a margin, so
            // the removeRule calls keep the two placements from both applying.
            if (m_nTrackingPos != 250) {
                params_chpbar.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                params_chpbar.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);

                // Centres the bar on the tracked point. Example: position 100 with width 501 and
                // bar 125 gives 501 × 0.2 − 62.5 = 37.7, which is truncated to a margin of 37.
                double nVal = (double) m_nTrackingPos / 500.0;
                double nPos = ((double) chpwidth * nVal) - ((double) chpbar_width / 2);
                Log.d(TAG, "SPC_chpbar_tracking " + "pos = " + m_nTrackingPos + " / " + chpbar_width);
                Log.d(TAG, "SPC_chpbar_tracking " + "pos(calc) = " + nPos + " / " + chpwidth);
                params_chpbar.setMarginStart((int) nPos);
            } else {
                params_chpbar.removeRule(RelativeLayout.ALIGN_LEFT);
                params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            rl_chp_bar.setLayoutParams(params_chpbar);
        }
    }

    /**
     * Stores the default display's size in pixels in screen_width and screen_height, for logging
     * and for anyone who reads those fields later.
     */
    private void getScreenDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int nRetWidth = size.x;
        screen_width = nRetWidth;
        screen_height = size.y;
        Log.d(TAG, "resolution width = " + screen_width + " / height = " + screen_height);
    }

    /**
     * Returns the display width minus a side allowance and also overwrites screen_width with the
     * raw width. Example: a 1920-pixel display gives 1772.
     */
    private int getChpBarWidthbyDimension() {
        int nRetWidth;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        nRetWidth = size.x;
        screen_width = nRetWidth;

        // Only a width of exactly 2560 subtracts 150; 2048 and every other width subtract 148.
        if (nRetWidth == 2048) {
            nRetWidth = size.x - 148;
        } else if (nRetWidth == 2560) {
            nRetWidth = size.x - 150;
        } else {
            nRetWidth = size.x - 148;
        }
        Log.d(TAG, "getChpBarWidthbyDimension " + "nRetWidth = " + nRetWidth);

        return nRetWidth;
    }

    //region marker
    private void setHistoryPosition(final int index) {
        String[] info;
        // An index equal to the list size is pulled back to the last marker; any other index past
        // the end, or a negative one, throws from get outside the try block.
        int iindex = index;
        Log.v(TAG, "refresh filter index = " + iindex + " / mTraceArray_Failed.size() = " + mTraceArray_Failed.size() + " / marker = " + mMarkerArray_Failed.size());
        if (m_bFilterAllowed) {
            if (mMarkerArray_Failed.size() == iindex) {
                iindex = mMarkerArray_Failed.size() - 1;
                Log.v(TAG, "refresh filter(allowed) = " + iindex);
            }
            info = mMarkerArray_Failed.get(iindex).getSnippet().split(",");
        } else {
            if (mMarkerArray.size() == iindex) {
                iindex = mMarkerArray.size() - 1;
                Log.v(TAG, "refresh filter(normal) = " + iindex);
            }
            info = mMarkerArray.get(iindex).getSnippet().split(",");
        }

        Log.v(TAG, "refresh filter index = " + iindex + " / " + info[4]);

        // Field 4 of the snippet is the trace row. If it is not smaller than the row count, the
        // last row is used instead. Example: 10 rows and field "12" give spectroIndex −2 and
        // chartIndex 9, while field "3" gives chartIndex 3.
        int spectroIndex = mTraceArray_forClearance.size() - Integer.parseInt(info[4]);
        int chartIndex = Integer.parseInt(info[4]);
        if (spectroIndex <= 0) {
            chartIndex = mTraceArray_forClearance.size() - 1;
        }
        Log.v(TAG, "refresh filter spectroIndex = " + spectroIndex + "  / chartIndex = " + chartIndex);

        try {
            // Both calls get the same row, and m_nChartIndex records it only if they succeed; a
            // failure, such as a negative index, is only logged.
            mService.updateChart_forClerance(mTraceArray_forClearance.get(chartIndex));
            mService.SetCurrentTrace(mTraceArray_forClearance.get(chartIndex));
            m_nChartIndex = chartIndex;
            // Each enabled marker is set active and moved to x position 250, the same value that
            // means centred elsewhere in this class.
            int mPosition = 250;
            for (int i = 0; i < 6; ++i) {
                if (isMarkerEnable[i]) {
                    mService.setActiveMarker(i);
                    mService.setActiveMarkerXvalue(i, mPosition);
                    enableMarker(selectedMarker, 0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    //endregion
    private Bitmap getEmptySpectro() {
        spectroDataList = new ArrayList<>(50100);
        for (int i = 0; i < 50100; i++) {
            spectroDataList.add(Color.BLACK);
        }

        int[] data = new int[spectroDataList.size()];
        int count = 0;
        for (int i : spectroDataList) {
            // Color.BLACK is stored as a negative int, so it is always below 500.
            if (i >= 500) {
                break;
            }
            data[count++] = i;
        }
        return Bitmap.createBitmap(data, 501, 100, Bitmap.Config.ARGB_8888);
    }

    /**
     * Makes marker my (0 to 5) the active one in both the chart service and the UI, then redraws.
     * rl_marker_m, tv_marker_m and tv_marker_m_t are indexed here but are not created in
     * spectrumGraphInit, so they must be filled before this is called.
     */
    public void keepMarkerEnable(int my) {

        // Only logs a marker that is disabled or already active; the marker is activated either
        // way.
        if (!isMarkerEnable[my] || isMarkerActive[my]) {
            Log.d("onFling", my + " isMarkerEnable is = " + isMarkerEnable[my] + " / isMarkerActive = " + isMarkerActive[my]);
        }
        isMarkerActive[my] = true;
        activeMarkerNo = my;
        Log.d("onFling", "activeMarkerCnt++  = " + activeMarkerCnt);
        Log.d("onFling", "activeMarkerNo  = " + activeMarkerNo);

        // up_marker is set before downothers and the styling lines below, which use it as the
        // marker to highlight.
        up_marker = my;
        downothers(my);
        mService.setActiveMarker(my);
        rl_specCtl_info_marker[my].setVisibility(View.VISIBLE);
        rl_specCtl_info_marker[my].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);
        rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
        tv_marker_m[up_marker].setTextColor(Color.parseColor("#FFFFFFFF"));
        tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);
        updateMarkerInfoTxt();

        mService.refreshChart(true);
    }

    /**
     * Returning false lets the Maps library run its default behaviour for a marker click, which
     * moves the camera and shows the info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
