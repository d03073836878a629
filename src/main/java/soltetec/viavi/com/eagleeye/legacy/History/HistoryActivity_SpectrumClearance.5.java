package soltetec.viavi.com.eagleeye.legacy.History;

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
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;

import org.achartengine.GraphicalView;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {

    private RelativeLayout rl_map_mapview,
            rl_map_minispec_specview,
            rl_map_minispec_control,
            rl_specview_graph,
            rl_bottom_marker_control,
            rl_his_fabmenu,
            rl_spectrumhold,
            rl_chp_bar_parent,
            rl_chp_bar,
            rl_history_count;

    RelativeLayout rl_history_colorcode;
    private ImageView iv_minispec_fold, iv_minispec_full;

    private RelativeLayout mMainCurveLayout;
    private RelativeLayout mbottomCurveLayout;
    private LinearLayout mbottomInfoLayout;
    private TextView tv_chartFrequency;

    private ViewFlipper btmFlipper;

    private GraphicalView mView;
    private ChartService_history mService;

    private ColorBar cb;
    FloatingActionsMenu fab_menu;

    private String TAG = "HistoryActivity_SC";

    /**
     * "-500.0" and "500.0" mark Poor and Excellent as unset. These are compared as strings, so the
     * exact spelling matters.
     */
    private String mPoor, mExcellent;

    /**
     * The custom thresholds use the same "-500.0" and "500.0" unset markers.
     */
    private String mCustom_Poor, mCustom_Excellent;

    private int mMainViewType, mMapType;

    public Typeface robo_light, robo_regular, robo_medium;

    /**
     * Indexed 0 to 5, one flag per marker.
     */
    public boolean[] isMarkerEnable;

    RelativeLayout[] rl_specCtl_info_marker;
    TextView[] tv_specCtl_info_marker;
    RelativeLayout rl_keypad_title;
    TextView tv_keypad_title, tv_keypad_value, tv_keypad_unit;
    ImageView iv_keypad_minus, iv_keypad_dot, iv_keypad_del, iv_keypad_enter, iv_keypad_exit;
    ImageView iv_keypad[];
    ImageView iv_keypad_hz, iv_keypad_khz, iv_keypad_mhz, iv_keypad_ghz;

    private LatLng mFirstCoordinate, mSelectedCoordinate;
    String STR_MARKER_SET;

    private boolean isMinispectrumFolded,
            isFullSpec;

    private int mMeasureMode,
            m_nTrackingPos,
            m_nMarkerNo;

    /**
     * Being final, this handler is assigned once per instance before spectrumGraphInit passes it
     * to the chart service.
     */
    private final ChpBandHandler chpbandHandler;

    /**
     * Stored as strings and parsed as floats when colours are computed.
     */
    private String mScale = "10";
    private String mRefLevel = "0";

    private int mSpectrumGraphTheme = 0;

    private IMap mMap;

    /**
     * Maps a level in dB to an "#FFRRGGBB" colour string. The thresholds "-500.0" (Poor) and
     * "500.0" (Excellent) mean unset. Only when both are unset does it fall back to mRefLevel and
     * mScale.
     */
    private String getColor_clearance(float value_db) {

        int mExcellentColorCode = 0;

        // Runs only when both thresholds are set. If exactly one is unset, neither branch runs and
        // the colour code stays 0.
        if(mPoor.equals("-500.0")==false&&mExcellent.equals("500.0")==false){

            // 1. Poor and Excellent to calculate Scale

            double scale = (double)(Double.parseDouble(mExcellent)-Double.parseDouble(mPoor)) / (double)10;

            Log.d(TAG,"history color getColor excellent = "+Double.parseDouble(mExcellent)+" / poor = "+mPoor+" / scale = "+scale);

            // Excellent is passed as the top of the range and the tenth-band as the step size.
            mExcellentColorCode = cb.getColorCode(value_db, Float.parseFloat(mExcellent), (float) scale);

        }

        if(mPoor.equals("-500.0")&&mExcellent.equals("500.0")){

            // Poor and Excellent unset: use current mRefLevel and mScale

            Log.d(TAG,"history color getColor reflevel = "+mRefLevel+" / scale = "+mScale);

            Double.parseDouble(mExcellent);
            Double.parseDouble(mPoor);

            // mRefLevel and mScale are strings and must parse as floats. Their defaults are "0"
            // and "10".
            mExcellentColorCode = cb.getColorCode(value_db, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        }

        // The slice keeps the RGB digits of an eight-digit ARGB hex value and drops its alpha. The
        // result is then forced to full alpha, so 0xFF33CC00 becomes "33CC00" and returns
        // "#FF33CC00".
        String mColorString =  Integer.toHexString(mExcellentColorCode).toUpperCase().substring(2, 8);

        return "#FF"+mColorString;
    }

    /**
     * Like getColor_clearance but for the custom thresholds, and with no fallback to the reference
     * level. Unset thresholds leave the code at 0 and end in the fixed colour below.
     */
    private String getColor_custom(float value_db) {

        int mExcellentColorCode = 0;
        double scale = 0;

        Log.d(TAG,"history color getColor "
                +"mPoor before = "+mCustom_Poor
                +" / mExcellent = "+mCustom_Excellent
                +" / scale = "+mScale);

        // Both custom thresholds must be set. The same "-500.0" and "500.0" sentinels as the
        // clearance pair mark them unset.
        if(mCustom_Poor.equals("-500.0")==false && mCustom_Excellent.equals("500.0")==false){

            // 1. Poor and Excellent to calculate Scale

            scale = (double)(Double.parseDouble(mCustom_Excellent)-Double.parseDouble(mCustom_Poor)) / (double)10;

            mExcellentColorCode = cb.getColorCode(value_db, Float.parseFloat(mCustom_Excellent), (float) scale);

        }

        Log.d(TAG,"history color getColor custom "
                +"exc color = "+mExcellentColorCode
                +" / scale = "+scale);

        String mColorString =  Integer.toHexString(mExcellentColorCode).toUpperCase();

        // Integer.toHexString drops leading zeros. A code of 0, or one with alpha below 0x10, has
        // fewer than eight digits and gets the fixed fallback colour.
        if(mColorString.length()>=8){
            mColorString = mColorString.substring(2, 8);
            mColorString = "#FF"+mColorString;
        }else{
            mColorString = "#FF0000FF";
        }

        return mColorString;
    }



    /**
     * Swaps which pane is main. mMainViewType 0 means the spectrum is main and 1 means the map is
     * main. Each branch writes the opposite value, so one call toggles exactly once.
     */
    private void changeMainView(){

        Log.d(TAG,"changeMainView");

        RelativeLayout.LayoutParams param_spec_view_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param_spec_view_full.leftMargin = 100;
        param_spec_view_full.rightMargin = 16;

        RelativeLayout.LayoutParams param_spec_view_full_bottom_margin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param_spec_view_full_bottom_margin.leftMargin = 48;
        param_spec_view_full_bottom_margin.rightMargin = 16;

        RelativeLayout.LayoutParams param_spec_view_folded = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param_spec_view_folded.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams param_spec_view_folded_bottom_margin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param_spec_view_folded_bottom_margin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams param_map_view_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param_map_view_full.bottomMargin = 120;

        RelativeLayout.LayoutParams param_map_view_full_bottom_margin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        param_spec_view_full_bottom_margin.bottomMargin = 0;

        RelativeLayout.LayoutParams param_chart_bottom_show = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 220);
        param_chart_bottom_show.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams param_chart_bottom_margin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 40);
        param_chart_bottom_margin.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams param_record_top_margin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 40);
        param_record_top_margin.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param_record_top_margin.topMargin = 24;
        param_record_top_margin.rightMargin = 48;

        RelativeLayout.LayoutParams param_bottom_control_bg = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 120);
        param_bottom_control_bg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param_bottom_control_bg.topMargin = 16;
        param_bottom_control_bg.leftMargin = 16;

        RelativeLayout.LayoutParams param_fabmenu_hit = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param_fabmenu_hit.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param_fabmenu_hit.topMargin = 24;
        param_fabmenu_hit.leftMargin = 96;

        RelativeLayout.LayoutParams param_reorded_hit = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param_reorded_hit.topMargin = 32;
        param_reorded_hit.leftMargin = 48;

        // This must stay an if/else-if. The first branch sets mMainViewType to 1, so a plain
        // second if would run too and undo the switch.
        if(mMainViewType==0) {

            Log.d(TAG, "changeMainView spectrum -> map ");

            /*
                Spectrum View (Main) -> False, Map View (Main) -> True
             */

            fab_menu.expand(); // Expand Floating Action Button

            // RelativeLayout sizes and margins are in pixels, not dp. The spectrum becomes a 606 x
            // 364 px inset at the top right.
            RelativeLayout.LayoutParams param_specview_msfull = new RelativeLayout.LayoutParams(606, 364);
            param_specview_msfull.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param_specview_msfull.topMargin = 32;
            param_specview_msfull.rightMargin = 16;

            mMainViewType = 1;

            param_record_top_margin.topMargin = 72;
            param_record_top_margin.rightMargin = 20;
            fab_menu.setLayoutParams(param_record_top_margin);

            rl_map_mapview.setLayoutParams(param_spec_view_folded);
            rl_map_minispec_specview.setLayoutParams(param_specview_msfull);
            rl_specview_graph.setLayoutParams(param_map_view_full_bottom_margin);

            // bringToFront moves a view to the end of its parent's child list. The calls below
            // therefore decide stacking, and the last one called ends up on top.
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

            // The six marker info views are hidden while the map is main. The marker arrays must
            // hold at least six entries.
            for (int i = 0; i < 6; i++) {
                rl_specCtl_info_marker[i].setVisibility(View.GONE);
            }

            Log.d(TAG,"changeMainView size  = "+isMinispectrumFolded);

            // A folded mini spectrum is hidden outright, leaving the map showing.
            if(isMinispectrumFolded) {
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_mapview.setVisibility(View.VISIBLE);
            }

            isFullSpec = false;

            // A tracking position of 250 selects the overload without a position. The boolean
            // tells the chart whether the spectrum is full size.
            if(m_nTrackingPos!=250){
                mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, false);
            }else{
                mService.setmMeasureMode(mMeasureMode, false);
            }

            mService.setGridSize(0);

            mbottomCurveLayout.setLayoutParams(param_chart_bottom_margin);
            tv_chartFrequency.setVisibility(View.VISIBLE);
            mbottomInfoLayout.setVisibility(View.GONE);

            mService.clearXAxis();

            // The channel-power bar is laid out to match the chart before setChpBarWidth runs
            // below.
            rl_chp_bar_parent.setLayoutParams(param_spec_view_full_bottom_margin);
            rl_spectrumhold.setLayoutParams(param_reorded_hit);
            rl_spectrumhold.bringToFront();
            rl_spectrumhold.invalidate();
            fab_menu.bringToFront();
            fab_menu.invalidate();


        }
        else if(mMainViewType==1) {

            Log.d(TAG,"changeMainView map -> spectrum");

            /*
                Spectrum View (Main) -> True, Map View (Main) -> False
             */

            fab_menu.collapse(); // Collapse Floating Action Button

            RelativeLayout.LayoutParams param_fabmenu_msfull = new RelativeLayout.LayoutParams(48, 48);
            param_fabmenu_msfull.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param_fabmenu_msfull.topMargin = 32;
            param_fabmenu_msfull.rightMargin = 28;
            // Collapsed, the menu shrinks to a 48 x 48 px hit area in the top-right corner.
            fab_menu.setLayoutParams(param_fabmenu_msfull);

            RelativeLayout.LayoutParams param_mapview_msfull = new RelativeLayout.LayoutParams(606, 364);
            param_mapview_msfull.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param_mapview_msfull.topMargin = 32;
            param_mapview_msfull.rightMargin = 16;
            param_spec_view_folded.bottomMargin = 0;

            rl_map_minispec_specview.setLayoutParams(param_spec_view_folded_bottom_margin);
            rl_map_minispec_specview.setBackgroundColor(Color.BLACK);
            rl_map_mapview.setLayoutParams(param_mapview_msfull);
            rl_specview_graph.setLayoutParams(param_map_view_full);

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

            // Every marker view is raised, but only those flagged in isMarkerEnable are made
            // visible again. Others keep whatever visibility they had.
            for (int i = 0; i < 6; i++) {
                if (isMarkerEnable[i]) {
                    rl_specCtl_info_marker[i].setVisibility(View.VISIBLE);
                }
                rl_specCtl_info_marker[i].bringToFront();
                rl_specCtl_info_marker[i].invalidate();
            }


            mMainViewType = 0;

            // This mirrors the folded case above: with the spectrum main, the folded map inset is
            // hidden.
            if(isMinispectrumFolded) {
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_mapview.setVisibility(View.GONE);
            }

            isFullSpec = true;

            if(m_nTrackingPos!=250){
                mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, true);
            }else{
                mService.setmMeasureMode(mMeasureMode, true);
            }
            mService.setGridSize(1);



            mbottomCurveLayout.setLayoutParams(param_chart_bottom_show);
            tv_chartFrequency.setVisibility(View.VISIBLE);

            // Marker 1 info is shown only when at least one marker exists.
            if(m_nMarkerNo >0 ) {
                tv_specCtl_info_marker[0].setVisibility(View.VISIBLE);  // show marker 1 info by default
            }

            mbottomInfoLayout.setVisibility(View.GONE);

            mService.clearXAxis();

            rl_chp_bar_parent.setLayoutParams(param_spec_view_full);
            rl_spectrumhold.setLayoutParams(param_fabmenu_hit);
            rl_spectrumhold.bringToFront();
            rl_spectrumhold.invalidate();
            fab_menu.bringToFront();
            fab_menu.invalidate();
        }

        Log.d(TAG,"position = "+rl_map_minispec_specview.getLayoutParams().width+" / "+rl_map_minispec_specview.getLayoutParams().height);

        // Runs after both branches have assigned new layout params to the bar's parent.
        setChpBarWidth();

        try {
            // With map type 1 the camera move is posted 300 ms later on this thread's looper.
            // mSelectedCoordinate is read when the runnable fires, so a later selection wins. This
            // path has no fallback to mFirstCoordinate.
            if (mMapType == 1) {

                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mSelectedCoordinate != null) {
                                mMap.animateCamera(mSelectedCoordinate);
                            }
                        }
                    }, 300);
            }else{

                // The immediate path prefers the selected coordinate, then the first one. If both
                // are null it leaves the camera alone.
                if(mSelectedCoordinate!=null) {
                    mMap.animateCamera(mSelectedCoordinate);
                }else if(mFirstCoordinate!=null) {
                    mMap.animateCamera(mFirstCoordinate);
                }
            }
        }catch(Exception e){
            e.getStackTrace();
        }

    }

    /**
     * msg.obj must be a Boolean. A null or another type throws when it is cast and unboxed.
     */
    private void chpband_handleMessage(Message msg) {

        boolean isChpAlarm = (boolean)msg.obj;

        if(isChpAlarm) {
            // The 0x40 alpha keeps the bar about 25% opaque, so the trace shows through.
            rl_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));         // Alert for CHPWR exceed
        }else{
            rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));         // Normal for CHPWR
        }

    }

    /**
     * Finds the chart and control views and builds the chart service. The two marker arrays (six
     * entries) and iv_keypad (ten entries) must already be allocated. The typefaces and
     * mMeasureMode must be set before this call.
     */
    private void spectrumGraphInit(){

        mMainCurveLayout = (RelativeLayout)findViewById(R.id.history_graph);

        mbottomInfoLayout = (LinearLayout)findViewById(R.id.rl_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);

        mbottomCurveLayout = (RelativeLayout)findViewById(R.id.rl_history_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);

        tv_chartFrequency = (TextView)findViewById(R.id.tv_chart_frequency);
        tv_chartFrequency.setTypeface(robo_light);
        tv_chartFrequency.setVisibility(View.VISIBLE);

        rl_specCtl_info_marker[0] = (RelativeLayout)findViewById(R.id.rl_his_specCtr_markerinfo_m1);
        rl_specCtl_info_marker[1] = (RelativeLayout)findViewById(R.id.rl_his_specCtr_markerinfo_m2);
        rl_specCtl_info_marker[2] = (RelativeLayout)findViewById(R.id.rl_his_specCtr_markerinfo_m3);
        rl_specCtl_info_marker[3] = (RelativeLayout)findViewById(R.id.rl_his_specCtr_markerinfo_m4);
        rl_specCtl_info_marker[4] = (RelativeLayout)findViewById(R.id.rl_his_specCtr_markerinfo_m5);
        rl_specCtl_info_marker[5] = (RelativeLayout)findViewById(R.id.rl_his_specCtr_markerinfo_m6);

        for (int i = 0; i< 6; i++) {
        }

        tv_specCtl_info_marker[0] = (TextView)findViewById(R.id.tv_his_specCtl_m1);
        tv_specCtl_info_marker[1] = (TextView)findViewById(R.id.tv_his_specCtl_m2);
        tv_specCtl_info_marker[2] = (TextView)findViewById(R.id.tv_his_specCtl_m3);
        tv_specCtl_info_marker[3] = (TextView)findViewById(R.id.tv_his_specCtl_m4);
        tv_specCtl_info_marker[4] = (TextView)findViewById(R.id.tv_his_specCtl_m5);
        tv_specCtl_info_marker[5] = (TextView)findViewById(R.id.tv_his_specCtl_m6);

        for (int i = 0; i< 6; i++) {
            tv_specCtl_info_marker[i].setTypeface(robo_light);
        }

        rl_chp_bar_parent = (RelativeLayout)findViewById(R.id.rl_chp_bar_parent);
        rl_chp_bar = (RelativeLayout)findViewById(R.id.rl_chp_bar);

        // The chart service reports channel-power alarms through chpbandHandler, which is handled
        // by chpband_handleMessage.
        mService = new ChartService_history(this, chpbandHandler);

        mService.setXYMultipleSeriesDataset();
        // The dataset and renderer are set up before getGraphicalView, which builds the view from
        // them.
        mService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, -50);

        mView = mService.getGraphicalView();
        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        iv_minispec_fold = (ImageView)findViewById(R.id.iv_his_map_minispec_fold);
        iv_minispec_full = (ImageView)findViewById(R.id.iv_his_map_minispec_fullscreen);
        rl_his_fabmenu = (RelativeLayout)findViewById(R.id.rl_his_fabmenu);

        rl_map_minispec_specview = (RelativeLayout)findViewById(R.id.rl_his_map_minispec_specview);
        rl_map_minispec_control = (RelativeLayout)findViewById(R.id.rl_his_map_minispec_control);
        // This is the same id as mMainCurveLayout, so both fields refer to one view.
        rl_specview_graph = (RelativeLayout)findViewById(R.id.history_graph);
        // This view is looked up inside the chart container, not the whole activity.
        rl_spectrumhold = (RelativeLayout)mMainCurveLayout.findViewById(R.id.rl_spectrumhold);

        iv_minispec_fold.setVisibility(View.GONE);
        iv_minispec_full.setVisibility(View.GONE);

        rl_map_minispec_specview.setVisibility(View.GONE);
        rl_map_minispec_control.setVisibility(View.GONE);

        rl_bottom_marker_control = (RelativeLayout)findViewById(R.id.rl_his_chart_bottom);
        rl_history_colorcode = (RelativeLayout)findViewById(R.id.rl_history_colorcode);

        Log.d(TAG,"spectrumGraphInit measure mode= "+mMeasureMode);

        // Mode 0 hides the channel-power bar, while modes 1 and 2 show it with their starting
        // colour. Any other mode leaves the bar's visibility as the layout set it.
        switch (mMeasureMode) {
            case 0:
                rl_chp_bar_parent.setVisibility(View.GONE);
                break;
            case 1:
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                // This is the same colour chpband_handleMessage uses for the no-alarm state.
                rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));	// initial color
                break;
            case 2:
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(Color.parseColor("#4000FFF2"));	// initial color
                break;
        }

        rl_keypad_title = (RelativeLayout)findViewById(R.id.rl_keypad_title);
        tv_keypad_title = (TextView)findViewById(R.id.tv_keypad_title);
        tv_keypad_value = (TextView)findViewById(R.id.tv_keypad_value);
        tv_keypad_unit = (TextView)findViewById(R.id.tv_keypad_unit);
        tv_keypad_title.setTypeface(robo_medium);
        tv_keypad_value.setTypeface(robo_medium);
        tv_keypad_unit.setTypeface(robo_regular);

        iv_keypad[0] = (ImageView)findViewById(R.id.iv_keypad_0);
        iv_keypad[1] = (ImageView)findViewById(R.id.iv_keypad_1);
        iv_keypad[2] = (ImageView)findViewById(R.id.iv_keypad_2);
        iv_keypad[3] = (ImageView)findViewById(R.id.iv_keypad_3);
        iv_keypad[4] = (ImageView)findViewById(R.id.iv_keypad_4);
        iv_keypad[5] = (ImageView)findViewById(R.id.iv_keypad_5);
        iv_keypad[6] = (ImageView)findViewById(R.id.iv_keypad_6);
        iv_keypad[7] = (ImageView)findViewById(R.id.iv_keypad_7);
        iv_keypad[8] = (ImageView)findViewById(R.id.iv_keypad_8);
        iv_keypad[9] = (ImageView)findViewById(R.id.iv_keypad_9);
        iv_keypad_minus = (ImageView)findViewById(R.id.iv_keypad_minus);
        iv_keypad_dot = (ImageView)findViewById(R.id.iv_keypad_dot);
        iv_keypad_del = (ImageView)findViewById(R.id.iv_keypad_delete);
        iv_keypad_enter = (ImageView)findViewById(R.id.iv_keypad_enter);
        iv_keypad_exit = (ImageView)findViewById(R.id.iv_keypad_exit);
        iv_keypad_hz = (ImageView)findViewById(R.id.iv_keypad_hz);
        iv_keypad_khz = (ImageView)findViewById(R.id.iv_keypad_khz);
        iv_keypad_mhz = (ImageView)findViewById(R.id.iv_keypad_mhz);
        iv_keypad_ghz = (ImageView)findViewById(R.id.iv_keypad_ghz);

        STR_MARKER_SET = getString(R.string.specctr_keypad_STR_MARKER_SET);

    }

}
