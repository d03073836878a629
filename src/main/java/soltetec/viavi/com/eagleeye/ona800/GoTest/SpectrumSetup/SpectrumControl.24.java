package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsActivity;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsFPS;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

/**
 * Screen for spectrum settings, trace hold and measurement modes (RSSI, channel power, peak). Most
 * settings are kept as the strings read from SpectrumSetupData, and the marker and tracking state
 * is returned to MapsActivity in finish().
 */
public class SpectrumControl extends AppCompatActivity {

    /**
     * The instrument counts as networked only when the connection type is exactly "wifi".
     */
    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            return SpectrumControl.this.mInstrumentConnectionType.equals("wifi");
        }
    });
    private String mInstrumentFamily = "ONA";

    private RelativeLayout rl_hold_cw;
    private RelativeLayout rl_hold_min;
    private RelativeLayout rl_hold_max;

    private RelativeLayout rl_measure_rssi;
    private RelativeLayout rl_measure_chp;
    private RelativeLayout rl_measure_max;

    private RelativeLayout rl_measure_bw;
    private TextView tv_measure_bw_value;
    private TextView tv_measure_tracking_value;
    private RelativeLayout rl_spc_chp_bar_parent;
    private RelativeLayout rl_spc_chp_bar;
    private TextView tv_specCtl_chp;
    private TextView tv_specCtl_chp_bw;
	private TextView tv_peak_activeM;
    private TextView tv_specCtr_measuremode;

    private ViewFlipper btmFlipper;

    private Spinner spinner_tags_tech;

    public int btnRes_ON;
    public int btnRes_OFF;

    private RelativeLayout[]		rl_specCtl_info_marker = new RelativeLayout[6];
    private RelativeLayout[]		rl_marker_m = new RelativeLayout[6];
    private TextView[]				tv_marker_m = new TextView[6];
    private TextView[]				tv_marker_m_t = new TextView[6];


    private ChartService_spectrum_control mSpectrumChartService;
    String TRACE_CW, TRACE_MIN, TRACE_MAX; // using for spectrum trace
    private MapsFPS mPeakDebugFps;

    private int 					mMeasureMode = 0;
    private float mMeasureBW = 1.0F;
    private float mMeasureBW_banCnt = 1.0F;
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";
    private boolean mCW_graph = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private Timer mMinMaxTimer;
    private int mMinMax_interval = 10;
    private int mMarkerActiveCnt = 0;
    private int mMarkerActiveNo = 0;
    private boolean[] mMarkerEnable = new boolean[6];
	private boolean[] mMarkerAlwaysPeak = new boolean[6];
    private int[] mMarkerPosition = new int[6];
	private int[] mMarkerOnGraph = new int[6];


    boolean mStatusLeavingScreen = false;


    private TextView tv_center1;
    private TextView tv_span1;
    private TextView tv_start1;
    private TextView tv_stop1;

    private TextView tv_amp_ref1;
    private TextView tv_amp_scale1;
    private ImageView iv_amp_preamp;
    private ImageView iv_amp_preamp2;
    private TextView tv_amp_atten1;
    private ImageView iv_amp_exoff;
    private TextView tv_amp_exoff1;

    private ImageView iv_rbw_auto;
    private TextView tv_bw_rbw2;
    private ImageView iv_vbw_auto;
    private TextView tv_bw_vbw2;
    private TextView tv_bw_rbwvbw1;
    private TextView tv_bw_avg1;

    private TextView tv_hold_time1;

    private TextView tv_specCtl_info_center_v;
    private TextView tv_specCtl_info_start_v;
    private TextView tv_specCtl_info_stop_v;
    private TextView tv_specCtl_info_span_v;
    private TextView tv_specCtl_info_rbw_v;
    private TextView tv_specCtl_info_atten_v;
    private TextView tv_specCtrl_preamp_v;
    private TextView tv_specCtrl_preamp2_v;


    private String mCenterFreq				= "100000000";
    private String mStartFreq				= "9900000";
    private String mStopFreq				= "11000000";
    private String mSpan					= "1000000";
    private String mRBW					= "100000";
    private String mVBW					= "0";
    private String mRefLevel				= "0";
    private String mScale					= "10";
    private String mPreamp					= "Off";
    private String mPreamp2					= "Off";
    private String mAtten					= "0";
    private String mAttenMode				= "0";
    private String mExtOff					= "0";
    private String mExtOffMode				= "Off";
    private String mRBWMode				= "0";
    private String mVBWMode				= "0";
    private String mVBWRBW					= "1";
    private String mAverage				= "0";
    private String mSweep					= "0";
    private String mHold					= "0";
    private String mGatedSweepMode = "1";
    private boolean mTDD_GatedSweepActive = false;
    private String mTAGS_Technology = "";
    private boolean mTAGS_ModeActive = false;


    /**
     * Copies every setting from d into the fields, then redraws all labels, switches and trace
     * buttons from those fields. If a getter throws, the fields assigned before it hold the new
     * values and the rest keep their old ones. A toast reports the failure and the redraw still
     * runs.
     */
    private void updateChart(SpectrumSetupData d)
    {
        // Grouping is off so the formatted text has no separators and parses back with
        // Double.parseDouble.
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);

        double rbw = 0;
        double vbw = 0;

        try
        {
            // parameters for chart
            mCenterFreq 	= d.getLiCenterFreq();
            mStartFreq 		= d.getLiStartFreq();
            mStopFreq 		= d.getLiStopFreq();
            mSpan			= d.getLiSpan();
            mScale			= d.getnScaleDiv();
            mRefLevel		= d.getfRefLevel();
            mPreamp			= d.getnPreampMode();
            mPreamp2		= d.getnPreamp2Mode();
            mAtten			= d.getnAttenuation();
            mAttenMode		= d.getnAttenuationMode();
            mExtOff			= d.getfExternalOffset();
            mExtOffMode		= d.getnExternalOffsetMode();
            mRBW			= d.getnRBW();
            mRBWMode		= d.getnRBWMode();
            mVBW			= d.getnVBW();
            mVBWMode		= d.getnVBWMode();
            mVBWRBW			= d.getnVBWRBW();
            mAverage		= d.getnAverage();
            mSweep			= d.getnSweepMode();
            mHold      = d.getnHold();
            mGatedSweepMode = d.getnGatedSweepMode();

        } catch (Exception e) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "chart update failed = " + e);
            Toast.makeText(this, R.string.specCtrl_toast_updataChartFail, Toast.LENGTH_LONG).show();
        }

        mSpectrumChartService.setYAxis((float)parseDoubleSafe(mRefLevel), (float)parseDoubleSafe(mScale));
        mSpectrumChartService.setSpan((float)parseDoubleSafe(mSpan));


        tv_center1.setText(EagleeyeConvert.convertToStringRepresentation(parseDoubleSafe(mCenterFreq),true));
        tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(parseDoubleSafe(mSpan), true));
        tv_start1.setText(EagleeyeConvert.convertToStringRepresentation(parseDoubleSafe(mStartFreq), true));
        tv_stop1.setText(EagleeyeConvert.convertToStringRepresentation(parseDoubleSafe(mStopFreq), true));

        tv_amp_ref1.setText(mRefLevel + " dBm");
        tv_amp_scale1.setText(mScale + " dB");

        if (mPreamp != null) {
            iv_amp_preamp.setImageResource(mPreamp.equals("Off") ? R.drawable.map_spectrum_control_ampscale_pream_switch_off : R.drawable.map_spectrum_control_ampscale_pream_switch_on);
        }


        if (mPreamp2 != null) {
            iv_amp_preamp2.setImageResource(mPreamp2.equals("Off") ? R.drawable.map_spectrum_control_ampscale_pream_switch_off : R.drawable.map_spectrum_control_ampscale_pream_switch_on);
        }

        // A null attenuation mode falls back to "0".
        if (mAttenMode == null) mAttenMode = "0";
        tv_amp_atten1.setText(mAtten + " dB");

        iv_amp_exoff.setImageResource("Off".equals(mExtOffMode) ? R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off : R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
        tv_amp_exoff1.setText(mExtOff + " dB");


        if (mRBWMode != null) {
            iv_rbw_auto.setVisibility("Auto".equals(mRBWMode) ? View.VISIBLE : View.GONE);
        }

        // make mRBW in Hz, show without unit
        if (!mRBW.isEmpty()) {
            rbw = Double.parseDouble(mRBW);
            if (rbw <= 3) { // values up to 3 are taken as MHz
                // Formatting and parsing again rounds to NumberFormat's default of three fraction
                // digits. For example, 0.3 MHz is 300000.00000000006 before rounding and 300000
                // after.
                rbw = Double.parseDouble(format.format(rbw * 1000000)); //from MHz
            }
            tv_bw_rbw2.setText(EagleeyeConvert.convertToStringRepresentation(rbw,false));
        }

        if (mVBWMode != null) {
            iv_vbw_auto.setVisibility(mVBWMode.equals("Auto") ? View.VISIBLE : View.GONE);
        }
        // make mVBW in Hz, show without unit
        if (!mVBW.isEmpty()) {
            vbw = Double.parseDouble(mVBW);
            if (vbw <= 3) {
                vbw = Double.parseDouble(format.format(vbw * 1000000)); //from MHz
            }
            tv_bw_vbw2.setText(EagleeyeConvert.convertToStringRepresentation(vbw, false));
        }

        // An empty ratio leaves the previous text in place.
        if (!mVBWRBW.isEmpty()) {
            tv_bw_rbwvbw1.setText(mVBWRBW);
        }

        tv_bw_avg1.setText(mAverage);

        rl_hold_cw.setBackgroundResource(mCW_graph ? btnRes_ON : btnRes_OFF);
        rl_hold_min.setBackgroundResource(mMin_graph ? btnRes_ON : btnRes_OFF);
        if(mMin_graph){
            mSpectrumChartService.setMin_graph_show(true);
        }
        rl_hold_max.setBackgroundResource(mMax_graph ? btnRes_ON : btnRes_OFF);
        if(mMax_graph){
            mSpectrumChartService.setMax_graph_show(true);
        }
        // An interval of 0 means unlimited hold. holdtimer(false) cancels any running reset timer,
        // so min/max are never cleared.
        holdtimer(mMinMax_interval != 0);
        tv_hold_time1.setText(mMinMax_interval == 0 ? "Unlimited" : mMinMax_interval + " s");

        // A non-numeric value stops the info panel update at that field. Fields already set keep
        // their new text, and the steps below still run.
        try {
            tv_specCtl_info_center_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
            tv_specCtl_info_start_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
            tv_specCtl_info_stop_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
            tv_specCtl_info_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
            rbw = Double.parseDouble(mRBW);
            if (rbw <= 3) {
                rbw = Double.parseDouble(format.format(rbw * 1000000)); //from MHz
            }
            tv_specCtl_info_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(rbw, true));
            tv_specCtl_info_atten_v.setText(mAtten + " dB");
        } catch (NumberFormatException e) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "spectrum info not numeric = " + e);
        }

        if (mPreamp != null) {
            tv_specCtrl_preamp_v.setText(mPreamp.equals("Off") ? R.string.set_off : R.string.set_on);
        }
        if (mPreamp2 != null) {
            tv_specCtrl_preamp2_v.setText(mPreamp2.equals("Off") ? R.string.set_off : R.string.set_on);
        }

        if (mSweep != null) {
            // "0" selects sweep mode 0, and any other value selects 1.
            updateSweepMode(mSweep.equals("0") ? 0 : 1);
        }

        // The gated-sweep flag is only ever set to true here, never cleared.
        if("MeasureSweep".equals(mGatedSweepMode)){
            mTDD_GatedSweepActive = true;
        }

        refreshMeasureMode();

    }

    /**
     * Resets all three mode buttons to off, and the mode-specific method then turns one back on. A
     * mode other than 0, 1 or 2 leaves all buttons off and the bandwidth and channel-power bar
     * hidden.
     */
    private void refreshMeasureMode()
    {
        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);
        rl_measure_rssi.setBackgroundResource(btnRes_OFF);
        rl_measure_chp.setBackgroundResource(btnRes_OFF);
        rl_measure_max.setBackgroundResource(btnRes_OFF);

        setRefreshLimitLine();

        long lSpan = parseLongSafe(mSpan);
        float fSpan = (float) lSpan;
        mSpectrumChartService.setSpan(fSpan);
        // Clamps the measure bandwidth to the span unless the span is 0. For example, span 1000000
        // and bandwidth 5000000 give bandwidth 1000000 and a band count of 500000 / 2000 = 250
        // points.
        if (lSpan != 0 && this.mMeasureBW > fSpan) {
            this.mMeasureBW = fSpan;
            this.mMeasureBW_banCnt = calTrackingBwban(this.mTrackingPos);
        }

        String bw_string;
        bw_string = EagleeyeConvert.convertToStringRepresentation(this.mMeasureBW,true);
        tv_measure_bw_value.setText(bw_string);
        tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw) + ": " + bw_string);
		// The tracking frequency defaults to the center frequency the first time it is needed.
		if(mTrackingPosFreq.isEmpty()){
            mTrackingPosFreq = mCenterFreq;
        }
        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(parseDoubleSafe(mTrackingPosFreq),true));

        // default bw and chp instruction
        rl_measure_bw.setVisibility(View.INVISIBLE);
        rl_spc_chp_bar_parent.setVisibility(View.GONE);

        // different bw and chp instruction depends on mode
        switch (mMeasureMode)
        {
            case 0:
                refreshMeasureRSSI();
                break;

            case 1:
                refreshMeasureCHP();
                break;

            case 2:
                refreshMeasurePeak();
                break;
        }
        if(null != mSpan) {
            resetTrackingPositionByFreqMove();
        }
        if (mTAGS_ModeActive && mTAGS_Technology.equals("LTE")) {
            spinner_tags_tech.setSelection(1);
        }
    }

    private void refreshMeasureRSSI()
    {
        tv_specCtr_measuremode.setText(R.string.measuremode_rssi);
        rl_measure_rssi.setBackgroundResource(btnRes_ON);
    }

    private void refreshMeasureCHP()
    {
        rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
        tv_specCtr_measuremode.setText(R.string.measuremode_chp);
        rl_measure_chp.setBackgroundResource(btnRes_ON);
        mSpectrumChartService.setChbw(this.mMeasureBW);

        // INVISIBLE rather than GONE keeps the layout space while the flipper shows child 15.
        boolean bottom_pannel_opened = (btmFlipper.getDisplayedChild() == 15 );

        tv_specCtl_chp.setVisibility(bottom_pannel_opened ? View.INVISIBLE : View.VISIBLE);
        tv_specCtl_chp_bw.setVisibility(bottom_pannel_opened ? View.INVISIBLE : View.VISIBLE);
        rl_spc_chp_bar_parent.setVisibility(bottom_pannel_opened ? View.INVISIBLE : View.VISIBLE);
        rl_measure_bw.setVisibility(View.VISIBLE);

        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);
        setChpBarWidth();
    }

    private void refreshMeasurePeak()
    {
        rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4000FFF2"));
        tv_specCtr_measuremode.setText(R.string.measuremode_peak);
        rl_measure_max.setBackgroundResource(btnRes_ON);

        boolean bottom_pannel_opened = (btmFlipper.getDisplayedChild() == 15 );

        tv_specCtl_chp.setVisibility(bottom_pannel_opened ? View.INVISIBLE : View.VISIBLE);
        tv_specCtl_chp_bw.setVisibility(bottom_pannel_opened ? View.INVISIBLE : View.VISIBLE);
        rl_spc_chp_bar_parent.setVisibility(bottom_pannel_opened ? View.INVISIBLE : View.VISIBLE);
        rl_measure_bw.setVisibility(View.VISIBLE);

        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);

        // With no active marker, marker 1 is switched on. When several traces are shown, the last
        // matching check wins, so CW takes priority over Max and Max over Min.
        if(mMarkerActiveCnt == 0)
        {
            rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
            tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));
            mMarkerEnable[0] = true;
            mMarkerActiveNo = 0;
			tv_marker_m_t[0].setVisibility(View.VISIBLE);
			if(mMin_graph){
				mSpectrumChartService.setMarkerEnable(0, true, 1);
				mMarkerOnGraph[0] = 1;
				tv_marker_m_t[0].setText(TRACE_MIN);
			}
			if(mMax_graph){
				mSpectrumChartService.setMarkerEnable(0, true, 2);
				mMarkerOnGraph[0] = 2;
				tv_marker_m_t[0].setText(TRACE_MAX);
			}
			if(mCW_graph){
				mSpectrumChartService.setMarkerEnable(0, true, 0);
				mMarkerOnGraph[0] = 0;
				tv_marker_m_t[0].setText(TRACE_CW);
			}

            // The marker is activated, peak-searched and set to always-peak only if at least one
            // trace is shown.
            if(mCW_graph || mMin_graph || mMax_graph){
                markerActivate(0);
                markerPeakSearch(0);

                rl_specCtl_info_marker[0].setVisibility(View.VISIBLE);
                tv_peak_activeM.setText("M1");

                mMarkerAlwaysPeak[mMarkerActiveNo] = true;
                mSpectrumChartService.setMarkerAlwaysP(mMarkerActiveNo, true);
            }

        }
        else
        {
            // Marker labels are 1-based, so index 0 shows as "M1".
            tv_peak_activeM.setText("M" +(mMarkerActiveNo + 1));
        }

        setChpBarWidth();
    }

    /**
     * Returns half the measure bandwidth as a count of display points, with span / 500 Hz per
     * point. For example, span 1000000 gives 2000 Hz per point, and bandwidth 20000 gives 10000 /
     * 2000 = 5.
     */
    private int calTrackingBwban(int tracking_pos){
        int bwban = 0;
        double pointFreq = 0;
        double banBW = 0;

        if(mInstrumentFamily.equals("ONA"))
            pointFreq = Double.parseDouble(mSpan) / 500.0;
        banBW = mMeasureBW / 2.0;
        bwban = (int) (banBW / pointFreq);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "pointFreq = " + pointFreq + ", banBW = " + banBW + ", bwban = " + bwban);
        return bwban;
    }




    /**
     * Sizes the channel-power bar as the fraction measureBW / span of its parent. For example,
     * parent 1000 px, span 1000000 and bandwidth 200000 give 200 px. getWidth() returns 0 until
     * the parent has been laid out, which gives a zero-width bar. Families other than ONA also get
     * width 0.
     */
    public void setChpBarWidth()
    {
        int chpw = 0;

        int parent_width = rl_spc_chp_bar_parent.getWidth();
        if(mInstrumentFamily.equals("ONA"))
        {
            long span = (long) (Float.parseFloat(mSpan));
            float ratio = mMeasureBW / span;
            chpw = (int) (parent_width * ratio);
        }
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(chpw, RelativeLayout.LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // 250 is the middle of the 0..500 position scale, so the bar stays centered. Otherwise it
        // is left-aligned and its center is placed at the tracking point. For example, with width
        // 1000, position 100 and bar 200, the margin is 200 - 100 = 100.
        if(mTrackingPos != 250) {
            rllp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            rllp.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
            rllp.setMarginStart((int) (parent_width * (mTrackingPos / 500.0) - ((double) chpw / 2.0)));
        }

        rl_spc_chp_bar.setLayoutParams(rllp);

        if(null != mPeakDebugFps){
            mPeakDebugFps.setChpBarInfo("chp bar: bandwidth = " + mMeasureBW + ", span = " + mSpan + ", width = " + chpw + " of " + parent_width);
        }
    }






    /**
     * Starts a timer that clears the min and max traces every interval, or cancels it when hold is
     * off or neither min nor max is shown.
     */
    public void holdtimer(boolean ht)
    {
        boolean isMaxMinEnabled = ht && ( mMax_graph || mMin_graph);

        if (isMaxMinEnabled && mMinMax_interval == 0) {
            return;
        }

        // Any old timer is cancelled first so two timers never reset the traces together.
        if (mMinMaxTimer != null) {
            mMinMaxTimer.cancel();
            mMinMaxTimer = null;
        }
        if (!isMaxMinEnabled) {
            return;
        }
        mMinMaxTimer = new Timer();
        // The first reset comes after 10 ms, then one every interval * 1000 ms, computed as long.
        // For example, 10 s gives 10000 ms. The task runs on the Timer's own thread.
        mMinMaxTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        mSpectrumChartService.setMin_reset();
                        mSpectrumChartService.setMax_reset();
                    }
                },
                10L,
                mMinMax_interval*1000L);
    }


    @Override
    public void finish()
    {
        // Cleanup failures are only logged, so the result below is still sent.
        try
        {
            mSpectrumChartService.setIsLimitLine(false);
            mSpectrumChartService.onFinish();
            mInstrument.close();
        }
        catch (Exception ex)
        {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", ex.toString());
        }

        // next_active_marker is 1-based, and 0 means no marker is active.
        int next_active_marker = 0 ;
        if(mMarkerActiveCnt != 0 && mMarkerActiveNo != 7)
            next_active_marker = mMarkerActiveNo + 1 ;
        if(mMarkerActiveCnt != 0 || mMarkerActiveNo != 7)
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "active_marker_cnt = " + mMarkerActiveCnt + ", active_marker_no = " + mMarkerActiveNo + ", next_active_marker = " + next_active_marker + ", marker_on_graph = " + mMarkerOnGraph[mMarkerActiveNo] + ", marker_position = " + mMarkerPosition[mMarkerActiveNo]);

        Intent i = new Intent(this, MapsActivity.class);
        i.putExtra("activemarker", next_active_marker );
        // When mMarkerActiveNo is 7, only the active marker extra is sent.
        if(mMarkerActiveNo != 7) {
            i.putExtra("markertrace", mMarkerOnGraph[mMarkerActiveNo]);
            i.putExtra("trackingpos", mTrackingPos);
            i.putExtra("markerxvalue", mMarkerPosition[mMarkerActiveNo]);
        }
        // The result has to be set before super.finish() so that MapsActivity receives it.
        setResult(2, i);
        super.finish();

        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onBackPressed()
    {
        // Back first returns any open bottom panel to child 0. Only from child 0 does it ask
        // before leaving.
        if (btmFlipper.getDisplayedChild() != 0)
        {
            btmFlipper.setDisplayedChild(0);
        }
        else
        {
            // This stays true while the exit dialog is open and is reset when the user answers No.
            mStatusLeavingScreen = true;

            new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage(R.string.mapsactivity_dialog_exit_title_specctl)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // super.onBackPressed() finishes the activity, so the overridden
                            // finish() above still sends the marker result.
                            SpectrumControl.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mStatusLeavingScreen = false;
                        }
                    })
                    .show();
        }

    }

}
