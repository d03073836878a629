package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.ona800.GoTest.ActivityHandler;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsFPS;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

import org.achartengine.GraphicalView;

/**
 * Activity for the spectrum view with gated-sweep (TDD) settings. Dialog fields hold at most one
 * progress dialog per kind; each setter dismisses the old one before replacing it.
 */
public class SpectrumControl extends AppCompatActivity {
    private ProgressDialog mTDDSettingToggleDialog, mGatedSweepToggleDialog;

    //기본 변수들
    final Context mContext = this;
    private GraphicalView mView;												//첫번째 그래프 View
    private RelativeLayout mMainCurveLayout;
    private ChartService_spectrum_control mSpectrumChartService;
    private int mSpectrumGraphTheme = 0;
    private int mPowerLimit_current = -50;
    private int mMeasureMode = 0;
    private float mMeasureBW = 1f;  //채널파워
    private MapsFPS mPeakDebugFps;
    private TextView mTvPeakDebug;
    private int mTrackingPos = 250;
    private boolean mAlarmOnOff_spectrum = false; //Alarm On off - Spectrum

    SpectrumSetupData mSpectrumSetupData = new SpectrumSetupData();

    ArrayBlockingQueue<Trace> mTraceDataQueue = null;

    private TextView[] tv_specCtl_info_marker = new TextView[6];

    private boolean[] mMarkerEnable = new boolean[6]; // 1-6
    private boolean[] mMarkerAlwaysPeak = new boolean[6];
    /**
     * Marker state is copied here while gated sweep is on. Index 0-5 matches mMarkerEnable.
     */
    private boolean[] mGatedSweepSavedMarkerEnable = new boolean[6];
    private boolean[] mGatedSweepSavedMarkerAlwaysPeak = new boolean[6];
    private int[] mGatedSweepSavedMarkerOnGraph = new int[6];
    private int[] mMarkerOnGraph = new int[6]; // 1-6

    // UI Widget Variables for TDD
    private RelativeLayout rl_specctrl_tdd_block_rev, rl_tdd_gatedelay_left_rev, rl_tdd_gatedelay_right_rev;
    private ImageView iv_tdd_switch, iv_tdd_switch_rev, iv_tdd_period_auto_rev, iv_tdd_stdsignal_switch, iv_tdd_period_auto, iv_tdd_gatedelay_selection, iv_tdd_dualgate;
    private TextView tv_tdd_gatedelay_value_rev, tv_tdd_gatelength_value_rev, tv_tdd_gateperiod_value_rev, tv_tdd_zerospantime_value;
    private int mTDD_StdSignal = 0, mTDD_GateDelaySelection = 0;
    private String mTDD_GateDelay1st = "1.3", mTDD_GateDelay2nd = "1.0", mTDD_GateLength = "0.7", mTDD_GatePeriod = "10", mTDD_ZeroSpanTime = "10";
    private boolean mTDD_StdManual = false;
    private RelativeLayout rl_tdd_sequence, rl_tdd_sequence_icon;
    /**
     * mTDD_GatedSweepActive changes only in setTDD_GatedSweepActive and drives the on/off image in
     * UpdateTddSetting.
     */
    private boolean mTDD_SeqPopEnabled = true, mTDD_GatedSweepActive = false, mTDD_DualGated = true;
    private Spinner spinner_tdd_tech;
    private RelativeLayout rl_specCtl_gatedsweep_seq_popup_backgound,
            rl_bottom_main_freq, rl_bottom_main_bw;

    private final Handler chpbandHandler = new ActivityHandler<>(this, DISPATCH_CHP_BAND);

    // Instrument control used for connectivity queries in this class.
    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            // Only the exact, case-sensitive string "wifi" counts as a network connection.
            return mInstrumentConnectionType.equals("wifi");
        }
    });


    // UI Widget Variables
    // TDD - Time Domain Duplexing
    private RelativeLayout rl_btminfo1_start, rl_btminfo2_center, rl_btminfo3_stop, rl_btminfo4_span, rl_btminfo5_rbw,
            rl_btminfo6_atten, rl_btminfo6_autopreamp, rl_btminfo7_preamp, rl_btminfo8_preamp2, rl_specctr_btm_info;
    private TextView tv_specCtr_measuremode, tv_specCtl_chp, tv_specCtl_chp_bw, tv_specCtrl_preamp_v, tv_specCtrl_preamp2_v, tv_specCtl_info_rbw_v, tv_specCtrl_preamp,
            tv_specCtrl_preamp2, tv_specCtl_info_center, tv_specCtl_info_atten, tv_specCtl_info_atten_v, tv_specCtl_info_center_v, tv_specCtl_info_start, tv_specCtl_info_rbw,
            tv_specCtl_info_start_v, tv_specCtl_info_stop, tv_specCtl_info_stop_v, tv_specCtl_info_span, tv_specCtl_info_span_v;
    private ViewFlipper btmFlipper;

    private void InitSpectrumGraph(){//그래프 관련 추가

        mMainCurveLayout = (RelativeLayout)findViewById(R.id.rl_specCtl_specView_graph);

        mSpectrumChartService = new ChartService_spectrum_control(this, chpbandHandler);
        mSpectrumChartService.setXYMultipleSeriesDataset();
        mSpectrumChartService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, mPowerLimit_current);

        mView = mSpectrumChartService.getGraphicalView();
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mMainCurveLayout.addView(mView, lParams);

        mTvPeakDebug = new TextView(this);
        mTvPeakDebug.setTextColor(Color.WHITE);
        mTvPeakDebug.setBackgroundColor(Color.argb(160, 0, 0, 0));
        mTvPeakDebug.setTextSize(14f);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        mMainCurveLayout.addView(mTvPeakDebug, tvParams);
        // The FPS overlay is added after the graph view so it is drawn on top of it.
        mPeakDebugFps = new MapsFPS(mTvPeakDebug, () -> new ProgressDialog[0], () -> mTraceDataQueue.size());
        mSpectrumChartService.setDebugFps(mPeakDebugFps);

        // Debug overlay can be dragged around the graph
        mTvPeakDebug.setOnTouchListener(new View.OnTouchListener() {
            private float dX, dY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Store the offset between the view corner and the finger so the overlay
                        // keeps that offset while dragging instead of jumping.
                        dX = view.getX() - event.getRawX();
                        dY = view.getY() - event.getRawY();
                        // Returning true on ACTION_DOWN is what makes Android deliver the later
                        // ACTION_MOVE events to this listener.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        layoutParams.leftMargin = (int)(event.getRawX() + dX);
                        layoutParams.topMargin = (int)(event.getRawY() + dY);
                        view.setLayoutParams(layoutParams);
                        return true;
                    default:
                        return false;
                }
            }
        });
        setRefreshLimitLine();
        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);
        mSpectrumChartService.setChbw(mMeasureBW);
        mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_spectrum);

        //theme
        //default = dark theme
        int mTheme = 0;
        // The mapping is inverted: graph theme 0 gives mTheme 1, which is dark.
        if (mSpectrumGraphTheme == 0) mTheme = 1;	// 1 : dark theme, 0 : white theme
        else mTheme = 0;

        // Graph Scope background
        mMainCurveLayout.setBackgroundColor(mTheme != 0 ? Color.BLACK : Color.WHITE);

        // Informations Background
        rl_specctr_btm_info.setBackgroundColor(mTheme != 0 ? Color.BLACK : Color.WHITE);

        TextView Color_Change_TxtView[] = { tv_specCtl_info_center, //1
                tv_specCtl_info_start, //2
                tv_specCtl_info_stop, //3
                tv_specCtl_info_span, //4
                tv_specCtl_info_center_v, //5
                tv_specCtl_info_start_v, //6
                tv_specCtl_info_stop_v, //7
                tv_specCtl_info_span_v, //8
                tv_specCtl_info_rbw,  //9
                tv_specCtl_info_atten, //10
                tv_specCtrl_preamp,   //11
                tv_specCtrl_preamp2,  //12
                tv_specCtl_info_rbw_v, //13
                tv_specCtl_info_atten_v, //14
                tv_specCtrl_preamp_v, //15
                tv_specCtrl_preamp2_v }; //16

        int i;
        // The bound must match the array size, 16 entries.
        for(i=0;i<16;i++)
        {
            Color_Change_TxtView[i].setTextColor(mTheme != 0 ? Color.WHITE: Color.BLACK);
        }

        for (TextView tv : tv_specCtl_info_marker) {
            tv.setTextColor(mTheme != 0 ? Color.WHITE: Color.BLACK);
        }

        tv_specCtr_measuremode.setTextColor(Color.parseColor(mTheme != 0? "#54FFFFFF" : "#54000000"));
        tv_specCtl_chp.setTextColor(Color.parseColor(mTheme != 0? "#70FFFFFF" : "#70000000"));
        tv_specCtl_chp_bw.setTextColor(Color.parseColor(mTheme != 0? "#70FFFFFF" : "#70000000"));

        // Informations Background
        RelativeLayout Color_Change_RlView[] = {rl_btminfo1_start //1
                , rl_btminfo2_center //2
                , rl_btminfo3_stop //3
                , rl_btminfo4_span //4
                , rl_btminfo5_rbw //5
                , rl_btminfo6_atten//6
                , rl_btminfo6_autopreamp//7
                , rl_btminfo7_preamp //8
                , rl_btminfo8_preamp2};  //9
        // The bound must match the array size, 9 entries.
        for(i=0;i<9;i++)
        {
            Color_Change_RlView[i].setBackgroundResource(mTheme != 0 ? R.drawable.btn_map_spectrl_btm_info : R.drawable.btn_map_spectrl_btm_info_wt);
        }

        // TDD Seq Window
        rl_specCtl_gatedsweep_seq_popup_backgound.setBackgroundResource(mTheme != 0 ? R.drawable.map_spectrum_control_gatesweep_learn_backgrounbox :
                R.drawable.map_spectrum_control_gatesweep_learn_backgrounbox_w);

        // UI related to TDD Setting
        spinner_tdd_tech.setVisibility(android.view.View.VISIBLE);	// STD Signal - Spinner - Visible
        iv_tdd_stdsignal_switch.setVisibility(android.view.View.GONE); // STD Signal - Switch - Gone
    }

    // TDD - UI update related to TDD panel setting
    private void UpdateTddSetting() {
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd settings redraw: standard = " + mTDD_StdSignal + " / gate selection = " + mTDD_GateDelaySelection);

        // STD Signal
        spinner_tdd_tech.setVisibility(android.view.View.VISIBLE);
        spinner_tdd_tech.setSelection(mTDD_StdSignal);

        // Gate Period
        iv_tdd_period_auto.setImageResource(mTDD_StdManual ? R.drawable.map_spectrum_control_gatedsweep_switch_manual
                : R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);

        String gate_delay;

        // Selection 0 shows the first gate delay; any other value shows the second.
        if (mTDD_GateDelaySelection == 0) {
            gate_delay = mTDD_GateDelay1st;
        } else {
            gate_delay = mTDD_GateDelay2nd;
        }

        // Each stored value must parse as a decimal, or Double.parseDouble throws. It is shown
        // with three decimals, e.g. "1.3" -> "1.300 ms". Output follows the default locale, so the
        // decimal mark may be a comma.
        gate_delay = String.format("%.3f", Double.parseDouble((gate_delay)));
        tv_tdd_gatedelay_value_rev.setText(gate_delay + " ms");
        String gate_length = String.format("%.3f", Double.parseDouble(mTDD_GateLength));
        tv_tdd_gatelength_value_rev.setText(gate_length + " ms");
        String gate_period = String.format("%.3f", Double.parseDouble(mTDD_GatePeriod));
        tv_tdd_gateperiod_value_rev.setText(gate_period + " ms");
        String zero_span_time = String.format("%.3f", Double.parseDouble(mTDD_ZeroSpanTime));
        tv_tdd_zerospantime_value.setText(zero_span_time + " ms");
        mSpectrumChartService.setZeroSpanTime(Double.parseDouble(mTDD_ZeroSpanTime));
        // The sequence popup and icon are only made visible while the flipper shows child 15. This
        // method never hides them.
        if (btmFlipper.getDisplayedChild() == 15) {

            if (mTDD_SeqPopEnabled)
                rl_tdd_sequence.setVisibility(View.VISIBLE);

            rl_tdd_sequence_icon.setVisibility(View.VISIBLE);
        }

        //TDD on/off
        iv_tdd_switch.setImageResource(mTDD_GatedSweepActive ? R.drawable.map_spectrum_control_tdd_switch_on :
                R.drawable.map_spectrum_control_tdd_switch_off);

        rl_specctrl_tdd_block_rev.setVisibility(mTDD_GatedSweepActive ? View.VISIBLE : View.GONE);
    }

    /**
     * turnOn is the state before the toggle. true switches gated sweep off and false switches it
     * on. The flag, SCPI calls, images and setup mode all use the inverse of turnOn.
     */
    public void setTDD_GatedSweepActive(boolean turnOn) {
        if (mGatedSweepToggleDialog != null) {
            mGatedSweepToggleDialog.dismiss();
        }

        mGatedSweepToggleDialog = new ProgressDialog(mContext);
        mGatedSweepToggleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mGatedSweepToggleDialog.setCancelable(false);
        // Not cancelable, so only code can dismiss this dialog. This method never dismisses it
        // itself.
        mGatedSweepToggleDialog.setMessage(getResources().getString(turnOn ? R.string.stopgatedsweep : R.string.startgatedsweep));
        mGatedSweepToggleDialog.show();

        double delay1st = Double.parseDouble(mTDD_GateDelay1st);
        double gateLen = Double.parseDouble(mTDD_GateLength);
        double delay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        // The second gate reuses the first gate's length.
        double gates2nd = Double.parseDouble(mTDD_GateLength);
        // The second delay counts from the end of the first gate. With defaults 1.3, 0.7 and 1.0:
        // first gate ends at 2.0, second starts at 3.0 and ends at 3.7 ms.
        double end1st = delay1st + gateLen;
        double start2nd = delay2nd + end1st;
        mSpectrumChartService.setZeroSpanTime(Double.parseDouble(mTDD_ZeroSpanTime));
        iv_tdd_switch_rev.setImageResource(turnOn ? R.drawable.map_spectrum_control_tdd_switch_off :
                R.drawable.map_spectrum_control_tdd_switch_on);

        // The flag is set before the SCPI calls and marker handling below, which all follow the
        // new state.
        mTDD_GatedSweepActive = !turnOn;

        mScpi.setGatedSweep(!turnOn);
        mScpi.setGatedSweepMeasureSelect(!turnOn);
        //TDD Off -> On
        if (!turnOn) {
            // Off -> on: remove drawn gate lines.
            mSpectrumChartService.clearAllGateSeries();

            // Markers must be copied before markerClearAll, or their enable, graph and always-peak
            // state is lost.
            for (int i=0; i<mMarkerEnable.length; i++) {
                mGatedSweepSavedMarkerEnable[i] = mMarkerEnable[i];
                mGatedSweepSavedMarkerOnGraph[i] = mMarkerOnGraph[i];
                mGatedSweepSavedMarkerAlwaysPeak[i] = mMarkerAlwaysPeak[i];
            }

            // TDD marker off
            markerClearAll();

        // TDD On -> Off
        } else {
            // On -> off: gate lines are drawn at absolute times. The "length" calls receive gate
            // end times, not durations.
            mSpectrumChartService.setGateDelay1st(delay1st, true);
            mSpectrumChartService.setGateLength(delay1st + gateLen, true);
            if (mTDD_DualGated) {
                mSpectrumChartService.setGateDelay2nd(start2nd, true);
                mSpectrumChartService.setGateLength2nd(start2nd + gates2nd, true);
            } else {
                // Single-gate mode removes any second gate left from an earlier dual-gate run.
                mSpectrumChartService.clearGateDelay2nd();
            }
        }

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gated sweep " + (!turnOn ? "on" : "off") + ": standard = " + mTDD_StdSignal + " / delay = " + delay1st
                + " / length = " + (delay1st + gateLen) + " / second gate start = " + start2nd
                + " / second gate end = " + (start2nd + gates2nd));

        // Turning off stores "MeasureZero" and turning on stores "MeasureSweep".
        mSpectrumSetupData.setnGatedSweepMode(turnOn ? "MeasureZero" : "MeasureSweep");
        // Controls are locked while gated sweep is active so frequency and bandwidth cannot change
        // under it.
        setTDD_ControlEnable(!turnOn);

        mSpectrumChartService.refreshChart();
    }

    /**
     * turnOn true selects standard-signal (auto) gate period; false selects manual. mTDD_StdManual
     * stores the inverse.
     */
    public void setTDD_GatedSweepPeriodMode(final boolean turnOn) {
        iv_tdd_period_auto_rev.setImageResource(turnOn ? R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal :
                R.drawable.map_spectrum_control_gatedsweep_switch_manual);

        mTDD_StdManual = !turnOn;

        // Gate Period Manual <-> Auto
        if (mInstrument.isTransportConnected()) {
            if (mTDDSettingToggleDialog != null) {
                mTDDSettingToggleDialog.dismiss();
            }

            mTDDSettingToggleDialog = new ProgressDialog(mContext);
            mTDDSettingToggleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mTDDSettingToggleDialog.setCancelable(false);
            mTDDSettingToggleDialog.setMessage(getResources().getString(R.string.startgatedsweep));
            mTDDSettingToggleDialog.show();
        }

        // The zero-span time for the current standard is sent only when switching to auto period.
        if (turnOn) {
            String mTDD_GateZeroSpan = stdZeroSpanMs(mTDD_StdSignal);
            mScpi.setGateZeroSpanTime(mTDD_GateZeroSpan);
        }

        mScpi.setGatePeriodMode(!turnOn);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate period manual = " + mTDD_StdManual + " / standard = " + mTDD_StdSignal);

        // Device sync
        final String source = "setTDD_GatedSweepPeriodMode";
        if (mInstrument.isTransportConnected()) {
            // Sync runs off the UI thread. The dialog is dismissed and cleared back on the UI
            // thread.
            new Thread(() -> {
                syncGatedSweepSetup(source, 1000);
                runOnUiThread(() -> {
                    if (mTDDSettingToggleDialog != null) {
                        mTDDSettingToggleDialog.dismiss();
                        // Clearing the field prevents a later setter from dismissing a dialog that
                        // is already gone.
                        mTDDSettingToggleDialog = null;
                    }
                });
            }).start();
        }
    }

    // TDD - To prevent the user from changing Freq., BW, enable / disable TDD UI Controls
    public void setTDD_ControlEnable(boolean tdd_start) {
        // tdd_start true disables and dims the controls; false enables them.
        boolean tdd_end = !tdd_start;
        // Titles use 0x66 alpha white while disabled and opaque white while enabled.
        int enableTextColor = Color.parseColor(tdd_end ? "#FFFFFFFF" : "#66FFFFFF");

        //STD Signal..
        spinner_tdd_tech.setEnabled(tdd_end);
        iv_tdd_dualgate.setEnabled(tdd_end);
        iv_tdd_gatedelay_selection.setEnabled(tdd_end);
        rl_tdd_gatedelay_left_rev.setEnabled(tdd_end);
        rl_tdd_gatedelay_right_rev.setEnabled(tdd_end);
        rl_tdd_gatelength_left_rev.setEnabled(tdd_end);
        rl_tdd_gatelength_right_rev.setEnabled(tdd_end);

        tv_tdd_stdsignal_title_rev.setTextColor(enableTextColor);
        tv_tdd_gateperoid_title_rev.setTextColor(enableTextColor);
        tv_tdd_gatedelay_title_rev.setTextColor(enableTextColor);
        tv_tdd_gatelength_title_rev.setTextColor(enableTextColor);
        tv_tdd_gatedelay_title2_rev.setTextColor(enableTextColor);
        tv_tdd_gatelength_title2_rev.setTextColor(enableTextColor);
        tv_tdd_dualgate_title.setTextColor(enableTextColor);
        tv_tdd_gatedelay_selection_title.setTextColor(enableTextColor);
        tv_tdd_zerospantime_title.setTextColor(enableTextColor);

        // Frequency and bandwidth buttons are dimmed to 40% while disabled.
        float alpha = tdd_end ? 1.0f : 0.4f;
        rl_bottom_main_freq.setEnabled(tdd_end);
        rl_bottom_main_freq.setAlpha(alpha);
        rl_bottom_main_bw.setEnabled(tdd_end);
        rl_bottom_main_bw.setAlpha(alpha);
    }

    // TDD - STD Signal setting number
    public void setTDD_StdSignal(final int signal) {
        // Unlike the period setter, this dialog is always shown. Without a connection it is
        // dismissed at the end of this method.
        if (mTDDSettingToggleDialog != null) {
            mTDDSettingToggleDialog.dismiss();
        }

        mTDDSettingToggleDialog = new ProgressDialog(mContext);
        mTDDSettingToggleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mTDDSettingToggleDialog.setCancelable(false);
        mTDDSettingToggleDialog.setMessage(getResources().getString(R.string.startgatedsweep));
        mTDDSettingToggleDialog.show();

        // Sync Zero Span Time
        mScpi.setGateZeroSpanTime(stdZeroSpanMs(signal));
        // Short pause before setting the signal type
        settle(500);

        mScpi.setGatedSignalType(scpiStdSignalName(signal));

        // Device sync
        final String source = "setTDD_StdSignal";
        if (mInstrument.isTransportConnected()) {
            new Thread(() -> {
                syncGatedSweepSetup(source, 1000);
                runOnUiThread(() -> {
                    if (mTDDSettingToggleDialog != null) {
                        mTDDSettingToggleDialog.dismiss();
                        mTDDSettingToggleDialog = null;
                    }
                });
            }).start();
        } else {
            // Without a connection no sync runs, so the dialog is closed here. This keeps a
            // non-cancelable dialog from staying on screen.
            mTDDSettingToggleDialog.dismiss();
            mTDDSettingToggleDialog = null;
        }
    }

    // TDD - loading setting values from sharedPreference
    private void loadTDDGateSettings() {
        SharedPreferences prefMeasure = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The standard is stored as a string and must parse as an integer, or parseInt throws.
        int stdSignal = Integer.parseInt(prefMeasure.getString("tdd_stdsignal", "0"));
        // Any value other than 0 or 1 is stored as 2, e.g. 5 -> 2.
        mTDD_StdSignal = stdSignal == 0 || stdSignal == 1 ? stdSignal : 2;
        mTDD_DualGated = prefMeasure.getBoolean("tdd_dualgate", true);
        // Gate values stay strings here. They are parsed only when shown or sent, so a bad stored
        // value fails there.
        mTDD_GatePeriod = prefMeasure.getString("tdd_period", "10");
        mTDD_ZeroSpanTime = prefMeasure.getString("tdd_zero_span_time", "10");
        mTDD_GateDelay1st = prefMeasure.getString("tdd_delay", "1.3");
        mTDD_GateDelay2nd = prefMeasure.getString("tdd_delay2nd", "1.0");
        mTDD_GateLength = prefMeasure.getString("tdd_length", "0.7");
        mTDD_StdManual = prefMeasure.getBoolean("tdd_period_automan", false);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "loadTDDGateSettings std signal = " + mTDD_StdSignal + ", dual gate = " + mTDD_DualGated + ", period = " + mTDD_GatePeriod
                + ", zero span time = " + mTDD_ZeroSpanTime + ", gate delay = " + mTDD_GateDelay1st
                + ", gate delay 2nd = " + mTDD_GateDelay2nd + ", gate length = " + mTDD_GateLength + ", std manual = " + mTDD_StdManual);
    }
}
