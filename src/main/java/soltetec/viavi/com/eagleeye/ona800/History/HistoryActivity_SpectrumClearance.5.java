package soltetec.viavi.com.eagleeye.ona800.History;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;

import org.achartengine.GraphicalView;

/**
 * History screen for a spectrum clearance run. mMainViewType picks which of the map and the
 * spectrum graph fills the screen, and the other is shown in a 606x364 inset at the top right.
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {
    private String TAG = "HistoryActivity_SC";
    private String mScale = "10";
    private String mRefLevel = "0";
    private int mSpectrumGraphTheme = 0;
    public Typeface robo_light;
    public Typeface robo_regular;
    public Typeface robo_medium;
    private int mMapType;
    private LatLng mSelectedCoordinate;
    private int mMainViewType;
    private boolean isMinispectrumFolded;
    private boolean isFullSpec;
    private int mMeasureMode;
    private int m_nTrackingPos;
    private IMap mMap;
    private RelativeLayout mMainCurveLayout;
    private ChartService_history mService;
    private GraphicalView mView;
    private String mExcellent;
    private String mPoor;
    private ColorBar cb;
    private final ChpBandHandler chpbandHandler;
    private RelativeLayout rl_chp_bar;
    private RelativeLayout rl_chp_bar_parent;
    private TextView tv_chartFrequency;
    private RelativeLayout rl_specview_graph;
    private RelativeLayout rl_spectrumhold;
    RelativeLayout rl_keypad_title;
    TextView tv_keypad_title, tv_keypad_value, tv_keypad_unit;
    ImageView[] iv_keypad;
    ImageView iv_keypad_minus;
    ImageView iv_keypad_dot;
    ImageView iv_keypad_del;
    ImageView iv_keypad_enter;
    ImageView iv_keypad_exit;
    ImageView iv_keypad_hz;
    ImageView iv_keypad_khz;
    ImageView iv_keypad_mhz;
    ImageView iv_keypad_ghz;
    private LinearLayout mbottomInfoLayout;
    private RelativeLayout mbottomCurveLayout;
    private RelativeLayout rl_bottom_marker_control;
    private RelativeLayout rl_history_count;
    RelativeLayout rl_history_colorcode;
    private RelativeLayout rl_map_mapview;
    private RelativeLayout rl_his_fabmenu;
    private RelativeLayout rl_map_minispec_specview;
    private RelativeLayout rl_map_minispec_control;
    // mini spectrum control
    private ImageView iv_minispec_fold;
    private ImageView iv_minispec_full;
    private ViewFlipper btmFlipper;
    FloatingActionsMenu fab_menu;
    RelativeLayout[] rl_specCtl_info_marker;
    TextView[] tv_specCtl_info_marker;
    public boolean[] isMarkerEnable;
    private int m_nMarkerNo;
    String STR_MARKER_SET;
    private String mCustom_Poor;
    private String mCustom_Excellent;
    private LatLng mFirstCoordinate;


    private String getColor_clearance (float fSignal) {
        double scale = 0;
        int color = 0;
        // "-500.0" and "500.0" mean no threshold is set. They are compared as text, so a value
        // written as "-500" would count as a set threshold. With both set, the colour steps are
        // tenths of the excellent-to-poor span: excellent -40 and poor -90 give 5.0 per step.
        if (!mPoor.equals("-500.0") && !mExcellent.equals("500.0")) {
            scale = ((Double.parseDouble(mExcellent) - Double.parseDouble(mPoor)) / 10.0);
            Log.d(TAG, "history color getColor excellent = " + Double.parseDouble(mExcellent) + " / poor = " + mPoor + " / scale = " + scale );
            color = cb.getColorCode(fSignal, Float.parseFloat(mExcellent), (float) scale);
        }
        // With neither threshold set, the colour bar is based on the reference level and display
        // scale instead. If only one threshold is set, neither branch runs and color stays 0.
        if (mPoor.equals("-500.0") && mExcellent.equals("500.0")) {
            Log.d(TAG, "history color getColor reflevel = " + mRefLevel + " / scale = " + mScale );
            scale = ((Double.parseDouble(mExcellent) - Double.parseDouble(mPoor)) / 10.0);
            color = cb.getColorCode(fSignal, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        }
        // Integer.toHexString drops leading zeros, so substring(2,8) needs the full 8 digits,
        // which it only gets when the top hex digit is nonzero. For 0xFF3366CC this gives
        // "FF3366CC", then "3366CC", and returns "#FF3366CC".
        String color_ = Integer.toHexString(color).toUpperCase().substring(2,8);
        return "#FF" + color_;
    }

    /**
     * Same mapping as getColor_clearance but with the custom thresholds. There is no
     * reference-level fallback here.
     */
    private String getColor_custom (float fSignal) {
        double scale = 0;
        int color = 0;
        Log.d(TAG, "history color getColor mPoor before = " + mCustom_Poor + " / mExcellent = " + mCustom_Excellent + " / scale = " + mScale );
        if (!mCustom_Poor.equals("-500.0") && !mCustom_Excellent.equals("500.0")) {
            scale = ((Double.parseDouble(mCustom_Excellent) - Double.parseDouble(mCustom_Poor)) / 10.0);
            color = cb.getColorCode(fSignal, Float.parseFloat(mCustom_Excellent), (float) scale);
        }
        Log.d(TAG, "history color getColor custom exc color = " + color + " / scale = " + scale );
        String color_ = Integer.toHexString(color).toUpperCase();
        // Any hex string shorter than 8 digits, including a color left at 0 because a threshold is
        // unset, returns the fixed "#FF0000FF" instead of being cut.
        if (color_.length()<8) {
            return "#FF0000FF";
        } else {
            color_ = Integer.toHexString(color).toUpperCase().substring(2, 8);
            return "#FF" + color_;
        }
    }

    /**
     * Swaps the map and the spectrum graph between full screen and inset, then flips mMainViewType
     * between 0 (spectrum main) and 1 (map main). Fresh layout params are built on every call, so
     * earlier margin changes do not carry over.
     */
    private void changeMainView() {
        Log.d(TAG, "changeMainView");
        int SPACE = 16;
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp1.leftMargin = 100;
        lp1.rightMargin = SPACE;
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp2.leftMargin = 48;
        lp2.rightMargin = SPACE;
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp4.bottomMargin = 120;

        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp2.bottomMargin = 0;

        RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 220);
        lp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40);
        lp8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40);
        lp9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp9.topMargin = 24;
        lp9.rightMargin = 48;

        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
        lp10.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp10.topMargin = SPACE;
        lp10.leftMargin = SPACE;

        RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp11.topMargin = 24;
        lp11.leftMargin = 96;

        RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp12.topMargin = 32;
        lp12.leftMargin = 48;

        // Going to the map view, the fab menu is expanded and the bottom flipper, marker controls
        // and all six marker labels are hidden. The marker arrays need at least 6 entries.
        if (mMainViewType == 0) {   //spectrum -> map
            Log.d(TAG, "changeMainView spectrum -> map ");
            fab_menu.expand();
            RelativeLayout.LayoutParams minispecparam = new RelativeLayout.LayoutParams(606,364);
            minispecparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            minispecparam.topMargin = 32;
            minispecparam.rightMargin = 16;

            mMainViewType = 1;
            lp9.topMargin = 72;
            lp9.rightMargin = 20;
            fab_menu.setLayoutParams(lp9);
            rl_map_mapview.setLayoutParams(lp3);
            rl_map_minispec_specview.setLayoutParams(minispecparam);
            rl_specview_graph.setLayoutParams(lp6);

            rl_map_minispec_specview.bringToFront();
            rl_map_minispec_specview.invalidate();
            rl_map_minispec_specview.setBackgroundColor(Color.WHITE);
            rl_map_minispec_control.setVisibility(View.VISIBLE);
            rl_map_minispec_control.bringToFront();
            rl_map_minispec_control.invalidate();
            rl_his_fabmenu.bringToFront();
            rl_his_fabmenu.invalidate();
            rl_history_count.bringToFront();
            rl_history_count.invalidate();
            rl_history_colorcode.setVisibility(View.VISIBLE);
            rl_history_colorcode.bringToFront();
            rl_history_colorcode.invalidate();

            btmFlipper.setVisibility(View.GONE);
            rl_bottom_marker_control.setVisibility(View.GONE);
            for (int i=0 ; i<6 ; i++ ) {
                rl_specCtl_info_marker[i].setVisibility(View.GONE);
            }
            Log.d(TAG, "changeMainView size  = " + isMinispectrumFolded);
            // A folded mini spectrum stays hidden after the swap, so only the map shows.
            if (isMinispectrumFolded) {
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_mapview.setVisibility(View.VISIBLE);
            }
            isFullSpec = false;

            // Only a tracking position other than 250 is passed to the chart service. At 250 the
            // overload without a position is used.
            if (m_nTrackingPos != 250) {
                mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
            } else {
                mService.setmMeasureMode(mMeasureMode, isFullSpec);
            }
            // In the inset the chart gets grid size 0 and isFullSpec false. The spectrum branch
            // restores grid size 1 and isFullSpec true.
            mService.setGridSize(0);
            mbottomCurveLayout.setLayoutParams(lp8);
            tv_chartFrequency.setVisibility(View.VISIBLE);

            mbottomInfoLayout.setVisibility(View.GONE);
            // reset frequency
            mService.clearXAxis();

            rl_chp_bar_parent.setLayoutParams(lp2);
            rl_spectrumhold.setLayoutParams(lp12);
            rl_spectrumhold.bringToFront();
            rl_spectrumhold.invalidate();
            fab_menu.bringToFront();
            fab_menu.invalidate();

        }

        else if (mMainViewType == 1) {  //map -> spectrum
            Log.d(TAG, "changeMainView map -> spectrum");
            // Going back to spectrum, the fab menu collapses into a 48x48 button at the top right,
            // and the map takes the inset params.
            fab_menu.collapse();
            RelativeLayout.LayoutParams fabpram = new RelativeLayout.LayoutParams(48, 48);
            fabpram.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            fabpram.topMargin = 32;
            fabpram.rightMargin = 28;
            fab_menu.setLayoutParams(fabpram);
            RelativeLayout.LayoutParams minispecparam = new RelativeLayout.LayoutParams(606,364);
            minispecparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            minispecparam.topMargin = 32;
            minispecparam.rightMargin = 16;
            lp3.bottomMargin = 0;
            rl_map_minispec_specview.setLayoutParams(lp5);
            rl_map_minispec_specview.setBackgroundColor(Color.BLACK);
            rl_map_mapview.setLayoutParams(minispecparam);
            rl_specview_graph.setLayoutParams(lp4);

            rl_map_minispec_specview.bringToFront();
            rl_map_minispec_specview.invalidate();

            rl_map_minispec_control.bringToFront();
            rl_map_minispec_control.invalidate();
            rl_map_mapview.bringToFront();
            rl_map_mapview.invalidate();
            rl_his_fabmenu.bringToFront();
            rl_his_fabmenu.invalidate();
            rl_history_count.bringToFront();
            rl_history_count.invalidate();
            rl_history_colorcode.setVisibility(View.GONE);

            btmFlipper.setVisibility(View.VISIBLE);
            rl_bottom_marker_control.setVisibility(View.VISIBLE);
            for (int i=0 ; i<6 ; i++ ) {
                // Only enabled markers are made visible again, but all six are raised above the
                // graph so they are not drawn under it.
                if (isMarkerEnable[i]) {
                    rl_specCtl_info_marker[i].setVisibility(View.VISIBLE);
                }
                rl_specCtl_info_marker[i].bringToFront();
                rl_specCtl_info_marker[i].invalidate();
            }
            mMainViewType = 0;
            // In the folded state the mini spectrum is shown and the map inset is hidden, the
            // reverse of the other branch.
            if (isMinispectrumFolded) {
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_mapview.setVisibility(View.GONE);

            }
            isFullSpec = true;
            if (m_nTrackingPos != 250) {
                mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
            } else {
                mService.setmMeasureMode(mMeasureMode, isFullSpec);
            }
            mService.setGridSize(1);
            mbottomCurveLayout.setLayoutParams(lp7);
            tv_chartFrequency.setVisibility(View.VISIBLE);

            // The first marker label is only shown once at least one marker exists.
            if (m_nMarkerNo>0) {
                tv_specCtl_info_marker[0].setVisibility(View.VISIBLE);
            }
            mbottomInfoLayout.setVisibility(View.GONE);
            // reset frequency
            mService.clearXAxis();
            rl_chp_bar_parent.setLayoutParams(lp1);
            rl_spectrumhold.setLayoutParams(lp11);
            rl_spectrumhold.bringToFront();
            rl_spectrumhold.invalidate();
            fab_menu.bringToFront();
            fab_menu.invalidate();

        }


        Log.d(TAG, "position = " + rl_map_minispec_specview.getLayoutParams().width + " / " + rl_map_minispec_specview.getLayoutParams().height );
        setChpBarWidth();
        try {
            // For map type 1 the camera move runs 300 ms later, after the new layout params have
            // been applied. Other map types move at once and fall back to the first coordinate
            // when nothing is selected.
            if (mMapType == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSelectedCoordinate != null) {
                            mMap.animateCamera(mSelectedCoordinate);
                        }
                    }
                }, 300);
            } else {
                if (mSelectedCoordinate != null) {
                    mMap.animateCamera(mSelectedCoordinate);
                } else if (mFirstCoordinate != null) {
                    mMap.animateCamera(mFirstCoordinate);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void chpband_handleMessage(Message msg) {
        // msg.obj must be a Boolean. A null or any other type fails on the unboxing cast.
        boolean enable = (boolean) msg.obj;
        // The translucent bar (alpha 0x40) turns red when enable is true and green otherwise.
        if(enable)
            rl_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));
        else
            rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
    }


    /**
     * Binds the chart, marker, mini spectrum and keypad views and builds the chart service. The
     * marker arrays and iv_keypad, which needs at least 10 entries, must already be allocated.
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

        // The marker rows and labels are looked up by fixed ids m1 to m6, so index i is marker
        // i+1.
        rl_specCtl_info_marker[0] =(RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m1);
        rl_specCtl_info_marker[1] =(RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m2);
        rl_specCtl_info_marker[2] =(RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m3);
        rl_specCtl_info_marker[3] =(RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m4);
        rl_specCtl_info_marker[4] =(RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m5);
        rl_specCtl_info_marker[5] =(RelativeLayout) findViewById(R.id.rl_his_specCtr_markerinfo_m6);

        for (int i=0 ; i<6 ; i++ ) {
        }
        tv_specCtl_info_marker[0] = (TextView) findViewById(R.id.tv_his_specCtl_m1);
        tv_specCtl_info_marker[1] = (TextView) findViewById(R.id.tv_his_specCtl_m2);
        tv_specCtl_info_marker[2] = (TextView) findViewById(R.id.tv_his_specCtl_m3);
        tv_specCtl_info_marker[3] = (TextView) findViewById(R.id.tv_his_specCtl_m4);
        tv_specCtl_info_marker[4] = (TextView) findViewById(R.id.tv_his_specCtl_m5);
        tv_specCtl_info_marker[5] = (TextView) findViewById(R.id.tv_his_specCtl_m6);

        for (int i=0 ; i<6 ; i++ ) {
            tv_specCtl_info_marker[i].setTypeface(robo_light);
        }


        rl_chp_bar_parent = (RelativeLayout) findViewById(R.id.rl_chp_bar_parent);
        rl_chp_bar = (RelativeLayout) findViewById(R.id.rl_chp_bar);

        // The chart service gets chpbandHandler, so its channel power band state comes back
        // through chpband_handleMessage. The dataset is set before the renderer, and both before
        // getGraphicalView.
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
        // This is the same view as mMainCurveLayout. changeMainView resizes the chart through this
        // reference.
        rl_specview_graph = (RelativeLayout) findViewById(R.id.history_graph);
        // rl_spectrumhold is looked up inside the chart container, not across the whole activity
        // layout.
        rl_spectrumhold = (RelativeLayout) mMainCurveLayout.findViewById(R.id.rl_spectrumhold);
        // The mini spectrum and its controls start hidden and are only shown when changeMainView
        // switches to the map.
        iv_minispec_fold.setVisibility(View.GONE);
        iv_minispec_full.setVisibility(View.GONE);
        rl_map_minispec_specview.setVisibility(View.GONE);
        rl_map_minispec_control.setVisibility(View.GONE);
        rl_bottom_marker_control = (RelativeLayout) findViewById(R.id.rl_his_chart_bottom);
        rl_history_colorcode = (RelativeLayout) findViewById(R.id.rl_history_colorcode);


        Log.d(TAG, "spectrumGraphInit measure mode= " + mMeasureMode);
        // 0: spectrum, 1: channel power, 2: adjacent channel power
        switch(mMeasureMode) {
            // Any other mode leaves the band bar as the layout file defines it.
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
        // STR_MARKER_SET is read once here and is null until this method has run.
        STR_MARKER_SET = getString(R.string.specctr_keypad_STR_MARKER_SET);

    }



}
