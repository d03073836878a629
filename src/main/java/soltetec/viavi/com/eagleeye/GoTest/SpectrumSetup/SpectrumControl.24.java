/*
 * Holds spectrum analyzer settings as strings, shows them in text and image views, and passes the
 * numeric ones to a chart service. updateChart copies one SpectrumSetupData into the fields and
 * sends reference level, scale and span to mService. It then refreshes the frequency, amplitude,
 * bandwidth, hold and gated-sweep controls, and ends by calling updateSweepMode and
 * refreshMeasureMode. refreshMeasureMode sends the measure mode and tracking position to the
 * service, limits the measurement bandwidth to the span, and shows the controls for mode 0, 1 or
 * 2. Both methods need mService and the view fields to be assigned before they run.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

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
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

/**
 * Settings stay in the string form that SpectrumSetupData returns. They are parsed only when sent
 * to the chart service or formatted for display, so the initializers below are the values in use
 * until updateChart replaces them.
 */
public class SpectrumControl extends AppCompatActivity
{
    /**
     * Labels written into a marker's trace tag in refreshMeasureMode, chosen by the trace the
     * marker follows.
     */
    String TRACE_MAX;
    String TRACE_MIN;
	String TRACE_CW;
	/**
	 * When activeMarkerCnt is 0, peak mode turns on marker 0. activeMarkerNo indexes the
	 * per-marker arrays and is shown one-based, as "M1", "M2" and so on.
	 */
	public int activeMarkerCnt;
	public int activeMarkerNo;
	public boolean[] isMarkerEnable;
	public boolean[] isMarkerAlwaysPeak;
	/**
	 * Indexed by marker number; each entry holds the trace index 0, 1 or 2 that was passed to
	 * mService.setMarkerEnable for that marker.
	 */
	public int[] isMarkerOnGraph;
    RelativeLayout[] rl_specCtl_info_marker;
    RelativeLayout[] rl_marker_m;
	TextView[] tv_marker_m;
	TextView[] tv_marker_m_t;

    RelativeLayout rl_specctrl_tdd_block;
    Spinner spinner_tags_tech;
	private ViewFlipper btmFlipper;

    /**
     * Only "CA4G" takes the branch in refreshMeasureMode that limits the bandwidth to mSpan. Any
     * other value goes through the span scaling that can read mTDD_Span.
     */
    private String mTargetType ="CA4G";

    // For TDD
    private String mTDD_Span;
    /**
     * Set by updateChart from the gated sweep mode. When true and the target is not CA4G,
     * refreshMeasureMode measures against mTDD_Span instead of mSpan.
     */
    private boolean mTDD_isGatedSweepOn;

    private ChartService_spectrum_control mService;
    /**
     * mMeasureMode selects a case of the switch in refreshMeasureMode. mMeasureBW is compared
     * with, and limited to, the span. mTrackingPos goes to the chart service with the mode and to
     * calTrackingBwban.
     */
    private int mMeasureMode = 0;
    private float mMeasureBW = 1;
    private float mMeasureBW_banCnt = 1;
    private int mTrackingPos = 250;
    private boolean m_isTAGSModeOn;
    private String mTAGS_Technology;

    /**
     * Empty means no tracking frequency has been chosen yet; refreshMeasureMode then fills it from
     * mCenterFreq.
     */
    private String mTrackingPosFreq = "";
    /**
     * Background resource ids put on toggle layouts to show them as on or off.
     */
    public int btnRes_ON;
    public int btnRes_OFF;
    /**
     * Which hold traces are shown. updateChart highlights their buttons and tells the service to
     * show the min and max traces only when these flags are set.
     */
    private boolean mCW_graph = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    /**
     * Hold interval in seconds. 0 shows "Unlimited" and calls holdtimer(false); any other value
     * calls holdtimer(true).
     */
    private int mMinMax_interval = 10;
    // CA4G
    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";
    private String mSpan = "1000000";
    private String mRBW = "100000";
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mPreamp = "0";
    private String mAtten = "0";
    private String mExoff = "0";
    private String mAttenMode = "0";
    private String mExoffMode = "0";
    private String mRBWMode = "0";

    private String mVBW = "0";
    private String mVBWMode = "0";
    private String mVBWRBW= "1";
    private String mAVG = "0";
    private String mSweep = "0";
    private String mHold = "0";
    private String mGatedSweepMode ="1";

    // UI
    TextView tv_bw_avg1;
    TextView tv_bw_rbw2;
    TextView tv_bw_vbw2;
    TextView tv_bw_rbwvbw1;
    ImageView iv_rbw_auto;
    ImageView iv_vbw_auto;

    TextView tv_span1;
    TextView tv_center1;
    TextView tv_start1;
    TextView tv_stop1;

    TextView tv_amp_ref1;
    TextView tv_amp_scale1;
    ImageView iv_amp_preamp;
    TextView tv_amp_atten1;
    TextView tv_amp_exoff1;
    ImageView iv_amp_atten;
    ImageView iv_amp_exoff;

    TextView tv_specCtl_info_center_v;
    TextView tv_specCtl_info_start_v;
    TextView tv_specCtl_info_stop_v;
    TextView tv_specCtl_info_span_v;
    TextView tv_specCtl_info_rbw_v;
    TextView tv_specCtl_info_atten_v;
    TextView tv_specCtrl_preamp_v;

    RelativeLayout rl_measure_rssi;
    RelativeLayout rl_measure_chp;
    RelativeLayout rl_measure_max;
    private RelativeLayout rl_spc_chp_bar_parent;

    private RelativeLayout rl_spc_chp_bar;

    RelativeLayout rl_hold_cw;
    RelativeLayout rl_hold_min;
    RelativeLayout rl_hold_max;
    TextView tv_hold_time1;

    RelativeLayout rl_tdd_gatedsweep_status;
    ImageView iv_tdd_switch;

    RelativeLayout rl_measure_bw;

    TextView tv_measure_bw_value;

    TextView tv_measure_tracking_value;

    TextView tv_specCtr_measuremode;

    TextView tv_specCtl_chp;
    TextView tv_specCtl_chp_bw;

    TextView tv_peak_activeM;

    /**
     * Copies one setup into the fields, then redraws the controls from them. It ends with
     * updateSweepMode and refreshMeasureMode, so both see the new span and gated sweep state.
     */
    private void updateChart(SpectrumSetupData spectrumsetupdata)
    {
        // If a getter throws, the fields assigned before it hold new values and the rest keep
        // their old ones. A toast reports the failure, and the method still goes on to use the
        // fields.
        try {

                mCenterFreq = spectrumsetupdata.getLiCenterFreq();
                mStartFreq = spectrumsetupdata.getLiStartFreq();
                mStopFreq = spectrumsetupdata.getLiStopFreq();
                mSpan = spectrumsetupdata.getLiSpan();
                mScale = spectrumsetupdata.getnScaleDiv();
                mRefLevel = spectrumsetupdata.getfRefLevel();

                mPreamp = spectrumsetupdata.getnPreampMode();
                mAtten = spectrumsetupdata.getnAttenuation();
                mAttenMode = spectrumsetupdata.getnAttenuationMode();

                mExoff = spectrumsetupdata.getfExternalOffset();
                mExoffMode = spectrumsetupdata.getnExternalOffsetMode();

                mRBW = spectrumsetupdata.getnRBW();
                mRBWMode = spectrumsetupdata.getnRBWMode();

                mVBW = spectrumsetupdata.getnVBW();
                mVBWMode = spectrumsetupdata.getnVBWMode();
                mVBWRBW = spectrumsetupdata.getnVBWRBW();

                mAVG = spectrumsetupdata.getnAverage();
                mSweep = spectrumsetupdata.getnSweepMode();

                mHold = spectrumsetupdata.getnHold();

                mGatedSweepMode =spectrumsetupdata.getnGatedSweepMode();

                Log.d("SpectrumControl", "CA4G Update Chart!!");
                Log.d("SpectrumControl", "----- CA4G mCenterFreq = " + mCenterFreq);
                Log.d("SpectrumControl", "----- CA4G mStartFreq = " + mStartFreq);
                Log.d("SpectrumControl", "----- CA4G mStopFreq = " + mStopFreq);
                Log.d("SpectrumControl", "----- CA4G mSpan = " + mSpan);
                Log.d("SpectrumControl", "----- CA4G mScale = " + mScale);
                Log.d("SpectrumControl", "----- CA4G mRefLevel = " + mRefLevel);
                Log.d("SpectrumControl", "----- CA4G mPreamp = " + mPreamp);
                Log.d("SpectrumControl", "----- CA4G mAtten = " + mAtten);
                Log.d("SpectrumControl", "----- CA4G mAttenMode = " + mAttenMode);
                Log.d("SpectrumControl", "----- CA4G mExoff = " + mExoff);
                Log.d("SpectrumControl", "----- CA4G mExoffMode = " + mExoffMode);
                Log.d("SpectrumControl", "----- CA4G mRBW = " + mRBW);
                Log.d("SpectrumControl", "----- CA4G mRBWMode = " + mRBWMode);
                Log.d("SpectrumControl", "----- CA4G mVBW = " + mVBW);
                Log.d("SpectrumControl", "----- CA4G mVBWMode = " + mVBWMode);
                Log.d("SpectrumControl", "----- CA4G mRBWVBW = " + mVBWRBW);

                Log.d("SpectrumControl", "----- CA4G mAVG = " + mAVG);
                Log.d("SpectrumControl", "----- CA4G mSweep = " + mSweep);

                Log.d("SpectrumControl", "----- CA4G mHold = " + mHold);

                Log.d("SpectrumControl", "----- CA4G mGatedSweepMode = " + mGatedSweepMode);


        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
            Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_updataChartFail, Toast.LENGTH_LONG).show();
        }
        // Sent to the service before any text is set. A reference level, scale or span that is not
        // numeric throws here and out of updateChart.
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        mService.setSpan(Float.parseFloat(mSpan));

        // An empty string leaves each of these four labels unchanged.
        if(!mCenterFreq.equals("")) {
            tv_center1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }
        if(!mSpan.equals("")) {
            tv_span1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan), true));
        }
        if(!mStartFreq.equals("")) {
            tv_start1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
        }
        if(!mStopFreq.equals("")) {
            tv_stop1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
        }

        tv_amp_ref1.setText(mRefLevel + " dBm");
        tv_amp_scale1.setText(mScale+ " dB");
        // "0" shows the preamp as off; any other string shows it as on.
        if (mPreamp.equals("0"))
            iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
        else
            iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);

        // Both branches show the attenuation value. Only the switch image tells auto ("0") from
        // manual.
        if (mAttenMode.equals("0")) {
            iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
            tv_amp_atten1.setText(mAtten + " dB");
        } else {
            iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
            tv_amp_atten1.setText(mAtten + " dB");
        }
        if (mExoffMode.equals("0")) {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off);
            tv_amp_exoff1.setText(mExoff + " dB");
        } else {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
            tv_amp_exoff1.setText(mExoff + " dB");
        }
        // For both RBW and VBW, "0" means auto and shows the auto icon.
        if (mRBWMode.equals("0")) iv_rbw_auto.setVisibility(View.VISIBLE);
        else iv_rbw_auto.setVisibility(View.GONE);

        tv_bw_rbw2.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mRBW), false));
        // An exception while setting the VBW auto icon is dropped, so the VBW value below is still
        // written.
        try {
            if (mVBWMode.equals("0")) iv_vbw_auto.setVisibility(View.VISIBLE);
            else iv_vbw_auto.setVisibility(View.GONE);
        }catch (Exception e){}
        tv_bw_vbw2.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mVBW), false));
        // mVBWRBW is an index, not the ratio itself: 2 shows "0.1" and 5 shows "0.003". An index
        // outside 0..5 leaves the previous text.
        switch (Integer.parseInt(mVBWRBW)){
            case 0: tv_bw_rbwvbw1.setText("1"); break;
            case 1: tv_bw_rbwvbw1.setText("0.3"); break;
            case 2: tv_bw_rbwvbw1.setText("0.1"); break;
            case 3: tv_bw_rbwvbw1.setText("0.03"); break;
            case 4: tv_bw_rbwvbw1.setText("0.01"); break;
            case 5: tv_bw_rbwvbw1.setText("0.003"); break;
        }
        tv_bw_avg1.setText(mAVG);

        if (mCW_graph) rl_hold_cw.setBackgroundResource(btnRes_ON);
        else rl_hold_cw.setBackgroundResource(btnRes_OFF);

        // Only the on state goes to the service. A trace that is off here only gets the off
        // background.
        if (mMin_graph) {
            rl_hold_min.setBackgroundResource(btnRes_ON);
            mService.setMin_graph_show(mMin_graph);
        }
        else rl_hold_min.setBackgroundResource(btnRes_OFF);

        if (mMax_graph)
        {
            rl_hold_max.setBackgroundResource(btnRes_ON);
            mService.setMax_graph_show(mMax_graph);
        }
        else rl_hold_max.setBackgroundResource(btnRes_OFF);

        // For example, an interval of 10 starts the hold timer and shows "10 s".
        if (mMinMax_interval == 0)
        {
            tv_hold_time1.setText("Unlimited");
            holdtimer(false);
        }
        else
        {
            holdtimer(true);
            tv_hold_time1.setText(mMinMax_interval + " s");
        }

        //left_info Set text
        tv_specCtl_info_center_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        tv_specCtl_info_start_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
        tv_specCtl_info_stop_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
        tv_specCtl_info_span_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan), true));
        tv_specCtl_info_rbw_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mRBW), true));
        tv_specCtl_info_atten_v.setText(mAtten + " dB");
        if (mPreamp.equals("0")) tv_specCtrl_preamp_v.setText(R.string.set_off);
        else tv_specCtrl_preamp_v.setText(R.string.set_on);

        // Unlike the other mode strings, "0" here turns gated sweep on and shows the TDD status
        // and block. mTDD_isGatedSweepOn is set before refreshMeasureMode runs at the end, which
        // uses it to pick the span source.
        if (mGatedSweepMode.equals("0"))
        {
            mTDD_isGatedSweepOn = true;
            rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
            rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
        }
        else
        {
            mTDD_isGatedSweepOn = false;
            rl_tdd_gatedsweep_status.setVisibility(View.GONE);
            rl_specctrl_tdd_block.setVisibility(View.GONE);
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
        }

        Log.d("SpectrumControl", "# UpdateChart set mTDD_isGatedSweepOn = "+mTDD_isGatedSweepOn);


        // mSweep must parse as an int, or this throws out of updateChart.
        updateSweepMode(Integer.parseInt(mSweep));
        refreshMeasureMode();
    }

	

    /**
     * Sets all three mode buttons to off, then lights the one for mMeasureMode. Modes 0 to 2 end
     * with one button lit; any other value leaves none lit.
     */
    private void refreshMeasureMode() {
        Log.d("SpectrumControl", "Refresh measure mode ----> " + mMeasureMode + " / Pos : " + mTrackingPos);
        mService.setmMeasureMode(mMeasureMode, mTrackingPos);
        rl_measure_rssi.setBackgroundResource(btnRes_OFF);
        rl_measure_chp.setBackgroundResource(btnRes_OFF);
        rl_measure_max.setBackgroundResource(btnRes_OFF);
        // A failure in span parsing or formatting clears the bandwidth and tracking labels, but
        // the mode switch below still runs.
        try {
            setRefreshLimitLine();
            Log.d("SpectrumControl", "Refresh measure mode > mMeasureBW = " + mMeasureBW);
            Log.d("SpectrumControl", "Refresh measure mode > mSpan = " + Float.valueOf(mSpan));

            if(mTargetType.equals("CA4G"))
            {
                // A span of 0 skips the limit. For example, span "1000000" with mMeasureBW 5000000
                // sets mMeasureBW to 1000000 and recalculates the band count for mTrackingPos.
                if (Float.valueOf(mSpan) != 0 && mMeasureBW > Float.valueOf(mSpan))
                {
                    mMeasureBW = Float.valueOf(mSpan);
                    mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                }
            }
            else
            {
                // cal holds the span in Hz as a whole number, read from mTDD_Span while gated
                // sweep is on and from mSpan otherwise.
                long cal = 0;

                if(mTDD_isGatedSweepOn) // span is the TDD span
                {
                    double tmpSpan = Double.parseDouble(mTDD_Span);
                    if(mTDD_Span.length() > 4) // longer values are already in Hz, short ones in MHz
                    {
                        cal = ((long)tmpSpan * 1L);
                    }
                    else
                    {
                        // For example, "20" gives 20000000. "20.5" has only four characters, so it
                        // is read as MHz and cut to 20 before scaling, also giving 20000000.
                        cal = ((long)tmpSpan * 1000000L);
                    }
                }
                else
                {
                    double tmpSpan = Double.parseDouble(mSpan);
                    if(mSpan.length() > 4) // longer values are already in Hz, short ones in MHz
                    {
                        cal = ((long)tmpSpan * 1L);
                    }
                    else
                    {
                        cal = ((long)tmpSpan * 1000000L);
                    }
                }

                // The service span is replaced by this scaled value, which overrides the raw mSpan
                // that updateChart sent.
                String str_cal = String.valueOf(cal);

                Log.d("SpectrumControl", "Refresh measure mode > cal = " + str_cal +" / "+mMeasureBW);
                mService.setSpan(Float.valueOf(str_cal));
                // The same limit as in the CA4G branch, but against the scaled span; a scaled span
                // of 0 skips it.
                if(Float.valueOf(str_cal) != 0 && mMeasureBW>Float.valueOf(str_cal) ) {
                    mMeasureBW = Float.valueOf(str_cal);
                    Log.d("SpectrumControl", "Refresh measure mode > cal2 = " + str_cal +" / "+mMeasureBW);
                    mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                }
            }
            Log.d("SpectrumControl", "Refresh measure mode > mMeasureBW = " + mMeasureBW);
            Log.d("SpectrumControl", "Refresh measure mode > tv_measure_bw_value.settext = " +
                    EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));
            tv_measure_bw_value.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));
            tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw)+ ": "+ EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));

            // Until a tracking frequency is set, the center frequency is shown in its place.
            if(mTrackingPosFreq.equals(""))
            {
                mTrackingPosFreq = mCenterFreq;
            }

            Log.d("SpectrumControl", "Refresh measure mode > mTrackingPosFreq = " + mTrackingPosFreq);
            tv_measure_tracking_value.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(String.valueOf(mTrackingPosFreq)), true));
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
            tv_measure_bw_value.setText("");
            tv_measure_tracking_value.setText("");
        }

        // Both are hidden first, and each case shows only what its mode needs.
        rl_measure_bw.setVisibility(View.INVISIBLE);
        rl_spc_chp_bar_parent.setVisibility(View.GONE);
        switch (mMeasureMode) {
            case 0:
                tv_specCtr_measuremode.setText(R.string.measuremode_rssi);
                rl_measure_rssi.setBackgroundResource(btnRes_ON);
                break;
            case 1:
                rl_spc_chp_bar_parent.setVisibility(View.VISIBLE);
                // Modes 1 and 2 share this bar and differ only in its fill colour.
                rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
                tv_specCtr_measuremode.setText(R.string.measuremode_chp);
                rl_measure_chp.setBackgroundResource(btnRes_ON);
                // The channel bandwidth sent to the service is mMeasureBW after the limit above.
                mService.setChbw(mMeasureBW);

                tv_specCtl_chp.setVisibility(View.VISIBLE);
                tv_specCtl_chp_bw.setVisibility(View.VISIBLE);

                // While the flipper shows child 14, the channel power labels and the bar are
                // hidden again after being made visible.
                if(btmFlipper.getDisplayedChild() == 14)
                {
                    tv_specCtl_chp.setVisibility(View.INVISIBLE);
                    tv_specCtl_chp_bw.setVisibility(View.INVISIBLE);
                    rl_spc_chp_bar_parent.setVisibility(View.INVISIBLE);
                }

                rl_measure_bw.setVisibility(View.VISIBLE);
                mService.setmMeasureMode(mMeasureMode, mTrackingPos);
                setChpBarWidth();
                break;
            case 2:
                rl_spc_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4000FFF2"));

                tv_specCtl_chp.setVisibility(View.VISIBLE);
                tv_specCtl_chp_bw.setVisibility(View.VISIBLE);

                Log.d("SpectrumControl", "refresh display = "+btmFlipper.getDisplayedChild());

                if(btmFlipper.getDisplayedChild() == 14)
                {
                    tv_specCtl_chp.setVisibility(View.INVISIBLE);
                    tv_specCtl_chp_bw.setVisibility(View.INVISIBLE);
                    rl_spc_chp_bar_parent.setVisibility(View.INVISIBLE);
                }

                tv_specCtr_measuremode.setText(R.string.measuremode_peak);
                rl_measure_max.setBackgroundResource(btnRes_ON);
                rl_measure_bw.setVisibility(View.VISIBLE);
                mService.setmMeasureMode(mMeasureMode, mTrackingPos);
                Log.d("SpectrumControl", "Refresh measure mode > if no marker enabled, enable no 0 marker");

                // With no active marker, marker 0 is turned on. The three trace checks run in
                // order and each makes its own service call, so the last one that matches sets
                // isMarkerOnGraph and the label. With CW and Max both on, marker 0 ends on trace 0
                // with TRACE_CW.
                if(activeMarkerCnt == 0)
                {
	                rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
	                tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));
	                isMarkerEnable[0] = true;
	                activeMarkerNo = 0;
	                tv_marker_m_t[0].setVisibility(View.VISIBLE);
	                if(mMin_graph){mService.setMarkerEnable(0,true,1);isMarkerOnGraph[0] = 1;tv_marker_m_t[0].setText(TRACE_MIN);}
		            if(mMax_graph){mService.setMarkerEnable(0,true,2);isMarkerOnGraph[0] = 2;tv_marker_m_t[0].setText(TRACE_MAX);}
		            if(mCW_graph){mService.setMarkerEnable(0,true,0);isMarkerOnGraph[0] = 0;tv_marker_m_t[0].setText(TRACE_CW);}
	                // Peak search and always-peak run only when some trace is shown; otherwise
	                // marker 0 is turned on without them.
	                if(mCW_graph || mMin_graph || mMax_graph)
	                {
		                onmSwipeUp(activeMarkerNo);
		                peakSearch(0);
		                rl_specCtl_info_marker[activeMarkerNo].setVisibility(View.VISIBLE);
		                tv_peak_activeM.setText("M1");
		                setPeakActivedTrace(activeMarkerNo);
		                isMarkerAlwaysPeak[activeMarkerNo] = true;
		                mService.setMarkerAlwaysP(activeMarkerNo,true);
	                }
                }
                else
                {
	                // Otherwise the current active marker keeps its place and is shown one-based,
	                // so marker 2 appears as "M3".
	                tv_peak_activeM.setText("M"+(activeMarkerNo+1));
	                setPeakActivedTrace(activeMarkerNo);
                }

                Log.d("onFling", "refreshMeasureMode > setMarkerAlwaysP true activeMarkerNo = " + activeMarkerNo);
	            setChpBarWidth();
                break;
            default:
                break;
        }
        // Runs after every mode, including values outside 0 to 2, as long as mSpan is not null.
        if(mSpan !=null){
            resetTrackingPositionByFreqMove();
        }
        // mTAGS_Technology is read only when TAGS mode is on; "LTE" selects spinner position 1.
        if(m_isTAGSModeOn && mTAGS_Technology.equals("LTE"))
        {
            spinner_tags_tech.setSelection(1);
        }
    }


}
