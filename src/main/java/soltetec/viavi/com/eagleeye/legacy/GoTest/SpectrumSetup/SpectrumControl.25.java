package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

/**
 * Activity that shows the spectrum analyser settings and pushes them to the chart service;
 * settings are kept as strings and parsed only when used.
 */
public class SpectrumControl extends AppCompatActivity {
    private ChartService_spectrum_control mService;
    private String mSpan = "1000000";

    public int activeMarkerNo;
    // 0: RSSI, 1: channel power, 2: peak
    private int mMeasureMode = 0;
    private int mTrackingPos = 250;

    public int btnRes_OFF;
    public int btnRes_ON;

    RelativeLayout[] rl_marker_m;
    TextView[] tv_marker_m, tv_marker_m_t;
    private RelativeLayout rl_spc_chp_bar, rl_spc_chp_bar_parent;
    TextView tv_specCtl_chp, tv_specCtl_chp_bw;
    String TRACE_MAX;
    String TRACE_MIN;
    String TRACE_CW;

    RelativeLayout rl_measure_rssi, rl_measure_bw, rl_measure_chp, rl_measure_max;

    private String mRBW = "100000";
    private String mAtten = "0";

    private String mVBWMode = "0";

    RelativeLayout[] rl_specCtl_info_marker;

    private String mRefLevel = "0";
    RelativeLayout rl_hold_cw, rl_hold_max, rl_hold_min;

    ImageView iv_amp_preamp, iv_amp_atten, iv_amp_exoff, iv_rbw_auto, iv_vbw_auto;
    Spinner spinner_tags_tech;

    private boolean mTDD_isGatedSweepOn;
    private String mGatedSweepMode = "1";
    private String mTDD_Span;

    /**
     * Min/max hold interval in seconds; 0 is shown as "Unlimited" and stops the hold timer.
     */
    private int mMinMax_interval = 10;

    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private boolean mCW_graph = true;

    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";

    private String mScale = "10";

    private String mPreamp = "0";
    private String mExoff = "0";

    private String mAttenMode = "0";
    private String mExoffMode = "0";
    private String mRBWMode = "0";
    private String mVBW = "0";
    private String mVBWRBW = "1";
    private String mAVG = "0";
    private String mSweep = "0";
    private String mHold = "0";
    private String mTargetType = "CA4G";

    private float mMeasureBW = 1;
    private float mMeasureBW_banCnt = 1;
    private String mTrackingPosFreq = "";

    TextView tv_amp_ref1, tv_amp_scale1, tv_amp_exoff1, tv_amp_atten1, tv_center1, tv_span1, tv_start1, tv_stop1;
    TextView tv_measure_bw_value, tv_measure_tracking_value, tv_bw_rbw2, tv_bw_vbw2, tv_bw_rbwvbw1, tv_bw_avg1;

    TextView tv_specCtr_measuremode, tv_peak_activeM, tv_hold_time1, tv_specCtrl_preamp_v;
    TextView tv_specCtl_info_center_v, tv_specCtl_info_start_v, tv_specCtl_info_stop_v, tv_specCtl_info_span_v, tv_specCtl_info_rbw_v;
    TextView tv_specCtl_info_atten_v;

    private ViewFlipper btmFlipper;
    RelativeLayout rl_tdd_gatedsweep_status, rl_specctrl_tdd_block;

    ImageView iv_tdd_switch;
    private String mTAGS_Technology;
    private boolean m_isTAGSModeOn;

    public int activeMarkerCnt;
    public int[] isMarkerOnGraph;
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerAlwaysPeak;

    /**
     * Copies a SpectrumSetupData into the fields and redraws every control from them. If a getter
     * throws, the fields not yet copied keep their old values, a toast is shown, and the redraw
     * still runs.
     */
    private void updateChart(SpectrumSetupData info) {
        try {
            mCenterFreq = info.getLiCenterFreq();
            mStartFreq = info.getLiStartFreq();
            mStopFreq = info.getLiStopFreq();

            mSpan = info.getLiSpan();
            mScale = info.getnScaleDiv();
            mRefLevel = info.getfRefLevel();
            mPreamp = info.getnPreampMode();
            mAtten = info.getnAttenuation();
            mAttenMode = info.getnAttenuationMode();
            mExoff = info.getfExternalOffset();
            mExoffMode = info.getnExternalOffsetMode();
            mRBW = info.getnRBW();
            mRBWMode = info.getnRBWMode();
            mVBW = info.getnVBW();
            mVBWMode = info.getnVBWMode();
            mVBWRBW = info.getnVBWRBW();
            mAVG = info.getnAverage();
            mSweep = info.getnSweepMode();
            mHold = info.getnHold();
            mGatedSweepMode = info.getnGatedSweepMode();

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
            Log.e("SpectrumControl", (e.toString()));
            Toast.makeText(this, R.string.specCtrl_toast_updataChartFail, Toast.LENGTH_LONG).show();
        }


        // Runs outside the try, so a non-numeric or empty reference level, scale or span throws
        // out of this method.
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale)); //float refLevel, float scale
        mService.setSpan(Float.parseFloat(mSpan));

        // An empty frequency leaves the old label text instead of being parsed.
        if (!mCenterFreq.equals("")) {
            tv_center1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }
        if (!mSpan.equals("")) {
            tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
        }
        if (!mStartFreq.equals("")) {
            tv_start1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
        }
        if (!mStopFreq.equals("")) {
            tv_stop1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
        }

        tv_amp_ref1.setText(mRefLevel + " dBm");
        tv_amp_scale1.setText(mScale + " dB");
        if (mPreamp.equals("0")) {
            iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
        } else {
            iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
        }

        // Both modes show the same value; only the icon tells auto from manual.
        if (mAttenMode.equals("0")) {
            iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
            tv_amp_atten1.setText(mAtten + " dB");
        } else {
            iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
            tv_amp_atten1.setText(mAtten + " dB");
        }
        // The value is shown in both states; only the icon tells on from off.
        if (mExoffMode.equals("0")) {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off);
            tv_amp_exoff1.setText(mExoff + " dB");
        } else {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
            tv_amp_exoff1.setText(mExoff + " dB");
        }
        if (mRBWMode.equals("0")) {
            iv_rbw_auto.setVisibility(View.VISIBLE);
        } else {
            iv_rbw_auto.setVisibility(View.GONE);
        }
        tv_bw_rbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), false));

        try {
            if (mVBWMode.equals("0")) {
                iv_vbw_auto.setVisibility(View.VISIBLE);
            } else {
                iv_vbw_auto.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        tv_bw_vbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mVBW), false));

        // Indices 0 to 5 map to the VBW/RBW ratios shown; any other integer leaves the previous
        // text, and a non-integer throws.
        switch (Integer.parseInt(mVBWRBW)) {
            case 0:
                tv_bw_rbwvbw1.setText("1");
                break;
            case 1:
                tv_bw_rbwvbw1.setText("0.3");
                break;
            case 2:
                tv_bw_rbwvbw1.setText("0.1");
                break;
            case 3:
                tv_bw_rbwvbw1.setText("0.03");
                break;
            case 4:
                tv_bw_rbwvbw1.setText("0.01");
                break;
            case 5:
                tv_bw_rbwvbw1.setText("0.003");
                break;
            default:
                break;
        }
        tv_bw_avg1.setText(mAVG);

        if (mCW_graph) {
            rl_hold_cw.setBackgroundResource(btnRes_ON);
        } else {
            rl_hold_cw.setBackgroundResource(btnRes_OFF);
        }

        // Only the "on" state is pushed to the service here; the "off" state changes just the
        // button.
        if (mMin_graph) {
            rl_hold_min.setBackgroundResource(btnRes_ON);
            mService.setMin_graph_show(mMin_graph);
        } else {
            rl_hold_min.setBackgroundResource(btnRes_OFF);
        }

        if (mMax_graph) {
            rl_hold_max.setBackgroundResource(btnRes_ON);
            mService.setMax_graph_show(mMax_graph);
        } else {
            rl_hold_max.setBackgroundResource(btnRes_OFF);
        }

        // An interval of 0 means no time limit, so the timer is stopped rather than started with
        // 0.
        if (mMinMax_interval == 0) {
            tv_hold_time1.setText("Unlimited");
            holdtimer(false);
        } else {
            holdtimer(true);
            tv_hold_time1.setText(mMinMax_interval + " s");
        }

        tv_specCtl_info_center_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        tv_specCtl_info_start_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
        tv_specCtl_info_stop_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
        tv_specCtl_info_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
        tv_specCtl_info_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), true));
        tv_specCtl_info_atten_v.setText(mAtten + " dB");
        if (mPreamp.equals("0")) {
            tv_specCtrl_preamp_v.setText(R.string.set_off);
        } else {
            tv_specCtrl_preamp_v.setText(R.string.set_on);
        }

        // gated sweep mode "0" means the TDD gated sweep is on
        if (mGatedSweepMode.equals("0")) {
            mTDD_isGatedSweepOn = true;
            rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
            rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
        } else {
            mTDD_isGatedSweepOn = false;
            rl_tdd_gatedsweep_status.setVisibility(View.GONE);
            rl_specctrl_tdd_block.setVisibility(View.GONE);
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
        }
        Log.d("SpectrumControl", "# UpdateChart set mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

        // Runs last because refreshMeasureMode reads mSpan and mTDD_isGatedSweepOn, which are set
        // above.
        updateSweepMode(Integer.parseInt(mSweep));
        refreshMeasureMode();

    }

    /**
     * Sends the measure mode to the service, resets all three mode buttons to off, then turns on
     * the one for mMeasureMode and its overlay.
     */
    private void refreshMeasureMode() {
        Log.d("SpectrumControl", "Refresh measure mode ----> " + mMeasureMode + " / Pos : " + mTrackingPos);
        mService.setmMeasureMode(mMeasureMode, mTrackingPos);
        rl_measure_rssi.setBackgroundResource(btnRes_OFF);
        rl_measure_chp.setBackgroundResource(btnRes_OFF);
        rl_measure_max.setBackgroundResource(btnRes_OFF);

        // Any parse failure in this block blanks the bandwidth and tracking values and does not
        // stop the mode redraw below.
        try {
            setRefreshLimitLine();
            Log.d("SpectrumControl", "Refresh measure mode > mMeasureBW = " + mMeasureBW);
            Log.d("SpectrumControl", "Refresh measure mode > mSpan = " + Float.valueOf(mSpan));
            if (mTargetType.equals("CA4G")) {
                // Measure bandwidth is clamped to the span and the band count recomputed; a zero
                // span skips the clamp. Example: mMeasureBW 5000000 with span "1000000" becomes
                // 1000000.
                if (Float.valueOf(mSpan) != 0 && mMeasureBW > Float.valueOf(mSpan)) {
                    mMeasureBW = Float.valueOf(mSpan);
                    mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                }
            } else {
                // spans of up to 4 characters are given in MHz
                if (mTDD_isGatedSweepOn) {
                    double span = Double.parseDouble(mTDD_Span);
                    long cal;
                    if (mTDD_Span.length() <= 4) {
                        // The (long) cast applies before the multiply, so any fraction is dropped
                        // first: "20" gives 20000000 and "2.5" gives 2000000.
                        cal = (long) span * 1000000L;
                    } else {
                        cal = (long) span * 1L;
                    }
                    String cal2 = String.valueOf(cal);
                    Log.d("SpectrumControl", "Refresh measure mode > cal = " + cal2 + " / " + mMeasureBW);
                    mService.setSpan(Float.valueOf(cal2));
                    if (Float.valueOf(cal2) != 0 && mMeasureBW > Float.valueOf(cal2)) {
                        mMeasureBW = Float.valueOf(cal2);
                        Log.d("SpectrumControl", "Refresh measure mode > cal2 = " + cal2 + " / " + mMeasureBW);
                        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                    }
                } else {
                    double span = Double.parseDouble(mSpan);
                    long cal;
                    // Same rule as the gated branch: "10" becomes 10000000, while "1000000" (7
                    // characters) is used as is.
                    if (mSpan.length() <= 4) {
                        cal = (long) span * 1000000L;
                    } else {
                        cal = (long) span * 1L;
                    }
                    String cal2 = String.valueOf(cal);
                    Log.d("SpectrumControl", "Refresh measure mode > cal = " + cal2 + " / " + mMeasureBW);
                    mService.setSpan(Float.valueOf(cal2));

                    if (Float.valueOf(cal2) != 0 && mMeasureBW > Float.valueOf(cal2)) {
                        mMeasureBW = Float.valueOf(cal2);
                        Log.d("SpectrumControl", "Refresh measure mode > cal2 = " + cal2 + " / " + mMeasureBW);
                        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                    }
                }
            }


            Log.d("SpectrumControl", "Refresh measure mode > mMeasureBW = " + mMeasureBW);
            Log.d("SpectrumControl", "Refresh measure mode > tv_measure_bw_value.settext = " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));
            tv_measure_bw_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));
            tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw) + ": " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));
            // With no tracking frequency yet, the center frequency is used.
            if (mTrackingPosFreq.equals("")) {
                mTrackingPosFreq = mCenterFreq;
            }
            Log.d("SpectrumControl", "Refresh measure mode > mTrackingPosFreq = " + mTrackingPosFreq);
            tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mTrackingPosFreq)), true));
        } catch (Exception e) {
            Log.e("SpectrumControl", (e.toString()));
            tv_measure_bw_value.setText("");
            tv_measure_tracking_value.setText("");
        }

        // Hidden by default; only modes 1 and 2 show the bandwidth row and the bar.
        rl_measure_bw.setVisibility(View.INVISIBLE);
        rl_spc_chp_bar_parent.setVisibility(View.GONE);
        switch (mMeasureMode) {
            case 0:
                tv_specCtr_measuremode.setText(R.string.measuremode_rssi);
                rl_measure_rssi.setBackgroundResource(btnRes_ON);
                break;
            case 1:
                rl_spc_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
                tv_specCtr_measuremode.setText(R.string.measuremode_chp);
                rl_measure_chp.setBackgroundResource(btnRes_ON);
                mService.setChbw(mMeasureBW);

                tv_specCtl_chp.setVisibility(View.VISIBLE);
                tv_specCtl_chp_bw.setVisibility(View.VISIBLE);
                // While the flipper shows child 14, the label, its bandwidth and the bar stay
                // INVISIBLE, so they keep their layout space.
                if (btmFlipper.getDisplayedChild() == 14) {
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
                Log.d("SpectrumControl", "refresh display = " + btmFlipper.getDisplayedChild());
                if (btmFlipper.getDisplayedChild() == 14) {

                    tv_specCtl_chp.setVisibility(View.INVISIBLE);
                    tv_specCtl_chp_bw.setVisibility(View.INVISIBLE);
                    rl_spc_chp_bar_parent.setVisibility(View.INVISIBLE);

                }
                tv_specCtr_measuremode.setText(R.string.measuremode_peak);
                rl_measure_max.setBackgroundResource(btnRes_ON);
                rl_measure_bw.setVisibility(View.VISIBLE);
                mService.setmMeasureMode(mMeasureMode, mTrackingPos);
                Log.d("SpectrumControl", "Refresh measure mode > if no marker enabled, enable no 0 marker");
                // In peak mode with no active marker, marker 0 is turned on so there is always a
                // marker to track the peak.
                if (activeMarkerCnt == 0) {
                    rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                    tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));
                    isMarkerEnable[0] = true;
                    activeMarkerNo = 0;
                    tv_marker_m_t[0].setVisibility(View.VISIBLE);
                    if (mMin_graph) {
                        mService.setMarkerEnable(0, true, 1);
                        isMarkerOnGraph[0] = 1;
                        tv_marker_m_t[0].setText(TRACE_MIN);
                    }
                    if (mMax_graph) {
                        mService.setMarkerEnable(0, true, 2);
                        isMarkerOnGraph[0] = 2;
                        tv_marker_m_t[0].setText(TRACE_MAX);
                    }
                    // The checks run min, max, then CW, so the last enabled trace wins: CW over
                    // max over min, for both the service and the label.
                    if (mCW_graph) {
                        mService.setMarkerEnable(0, true, 0);
                        isMarkerOnGraph[0] = 0;
                        tv_marker_m_t[0].setText(TRACE_CW);
                    }


                    // Peak search and always-peak run only if at least one trace is shown;
                    // otherwise marker 0 is enabled but not placed.
                    if (mCW_graph || mMin_graph || mMax_graph) {
                        onmSwipeUp(activeMarkerNo);
                        peakSearch(activeMarkerNo);
                        rl_specCtl_info_marker[0].setVisibility(View.VISIBLE);
                        tv_peak_activeM.setText("M1");
                        setPeakActivedTrace(0);
                        isMarkerAlwaysPeak[activeMarkerNo] = true;
                        mService.setMarkerAlwaysP(activeMarkerNo, true);
                    }
                } else {
                    // Marker labels are 1-based, so index 0 shows as "M1".
                    tv_peak_activeM.setText("M" + (activeMarkerNo + 1));
                    setPeakActivedTrace(activeMarkerNo);
                }
                Log.d("onFling", "refreshMeasureMode > setMarkerAlwaysP true activeMarkerNo = " + activeMarkerNo);
                setChpBarWidth();
                break;
            default:
                break;


        }

        // Keeps the tracking position in line with the current frequency range after the mode
        // redraw.
        if (mSpan != null) {
            resetTrackingPositionByFreqMove();
        }

        // In TAGS mode with LTE, the technology spinner is set to its second entry.
        if (m_isTAGSModeOn && mTAGS_Technology.equals("LTE")) {
            spinner_tags_tech.setSelection(1);
        }

    }

}
