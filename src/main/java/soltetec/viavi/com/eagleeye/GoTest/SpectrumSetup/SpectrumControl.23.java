/*
 * Copies a SpectrumSetupData snapshot into the activity's string fields, then drives the chart
 * service and the on-screen labels and switch icons from those fields. updateChart5G first reads
 * every setup value inside one guarded block, then sets the chart's Y axis and span, and writes
 * the frequency, amplitude, bandwidth, hold and info-panel labels. It finishes by starting or
 * stopping the hold timer, choosing the sweep mode, and clearing mSpectrumSpec before calling
 * refreshMeasureMode. The fields hold the last applied values between calls, and mService and
 * every view must be assigned before the method runs.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.text.NumberFormat;
import java.util.ArrayList;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class SpectrumControl extends AppCompatActivity {

    /**
     * Emptied at the end of each updateChart5G call, so the list is empty whenever
     * refreshMeasureMode runs from there.
     */
    private ArrayList<String> mSpectrumSpec;

    /**
     * Hold-button flags: each one picks btnRes_ON or btnRes_OFF as its button's background. The
     * min and max flags also pass true to the chart when they are set.
     */
    private boolean mCW_graph = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    /**
     * Hold interval in seconds, shown with an " s" suffix. A value of 0 shows "Unlimited" and
     * calls holdtimer(false); any other value calls holdtimer(true).
     */
    private int mMinMax_interval = 10;

    /**
     * Set to true in updateChart5G only when the gated sweep mode reads exactly "MeasureSweep".
     */
    private boolean mTDD_isGatedSweepOn = false;

    /**
     * Setup values are kept as strings because they are shown as text and parsed only at display
     * time. These defaults stay in place until the first successful update.
     */
    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";
    private String mSpan = "1000000";
    private String mRBW = "100000";
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mPreamp = "0";
    private String mPreamp2 = "Off";
    private String mAtten = "0";
    private String mExoff = "0";
    private String mAttenMode = "0";
    private String mExoffMode = "0";
    private String mRBWMode = "0";
    private String mVBW = "0";
    private String mVBWMode = "0";
    private String mVBWRBW = "1";
    private String mAVG = "0";
    private String mSweep = "0";
    private String mHold = "0";
    private String mGatedSweepMode = "1";

    // Start,stop,span,center, saparator
    TextView tv_center1;
    TextView tv_span1;
    TextView tv_start1;
    TextView tv_stop1;

    // scale/div, ref Level, preamp / preamp2 (Off/On)
    TextView tv_amp_scale1;
    TextView tv_amp_ref1;
    ImageView iv_amp_preamp;
    ImageView iv_amp_preamp2;

    // atten, exoff
    TextView tv_amp_atten1;
    TextView tv_amp_exoff1;
    ImageView iv_amp_atten;
    ImageView iv_amp_exoff;

    // RBW/VBW/RBW&VBW/AVG
    TextView tv_bw_rbw2;
    TextView tv_bw_vbw2;
    TextView tv_bw_rbwvbw1;
    TextView tv_bw_avg1;
    ImageView iv_vbw_auto;
    ImageView iv_rbw_auto;

    // CW, Min, Max, Hold time
    RelativeLayout rl_hold_cw;
    RelativeLayout rl_hold_min;
    RelativeLayout rl_hold_max;
    TextView tv_hold_time1;

    // Spectrum control Info distribute
    TextView tv_specCtl_info_center_v;
    TextView tv_specCtl_info_start_v;
    TextView tv_specCtl_info_stop_v;
    TextView tv_specCtl_info_span_v;
    TextView tv_specCtl_info_rbw_v;
    TextView tv_specCtl_info_atten_v;

    TextView tv_specCtrl_preamp_v;
    TextView tv_specCtrl_preamp2_v;

    /**
     * Dereferenced without a null check in updateChart5G for the Y axis, the span and the min/max
     * display.
     */
    private ChartService_spectrum_control mService;       //메인 SpectrumControl 기준의 Chart 객체

    /**
     * Background resources applied to the CW, Min and Max hold buttons to mark them selected or
     * not selected.
     */
    public int btnRes_ON;
    public int btnRes_OFF;

    // Pushes spectrum setup values into the chart and the on-screen labels and indicators.
    private void updateChart5G(SpectrumSetupData spectrumdata) {

        // Grouping is off, so a scaled bandwidth such as 300000.0 formats as "300000" with no
        // separators and can be read back by Double.parseDouble.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(false);

        Log.d("SpectrumControl", "updateChart5G start");

        // All getters run in one try block. If one throws, the fields already assigned keep their
        // new values and the later fields keep their previous values. A toast is shown and the
        // method carries on with that mix.
        try {
            mCenterFreq = spectrumdata.getLiCenterFreq();
            mStartFreq = spectrumdata.getLiStartFreq();
            mStopFreq = spectrumdata.getLiStopFreq();
            mSpan = spectrumdata.getLiSpan();
            mScale = spectrumdata.getnScaleDiv();
            mRefLevel = spectrumdata.getfRefLevel();
            mPreamp = spectrumdata.getnPreampMode();
            mPreamp2 = spectrumdata.getnPreamp2Mode();
            mAtten = spectrumdata.getnAttenuation();
            mAttenMode = spectrumdata.getnAttenuationMode();
            mExoff = spectrumdata.getfExternalOffset();
            mExoffMode = spectrumdata.getnExternalOffsetMode();
            mRBW = spectrumdata.getnRBW();
            mRBWMode = spectrumdata.getnRBWMode();
            mVBW = spectrumdata.getnVBW();
            mVBWMode = spectrumdata.getnVBWMode();
            mVBWRBW = spectrumdata.getnVBWRBW();
            mAVG = spectrumdata.getnAverage();
            mSweep = spectrumdata.getnSweepMode();
            mHold = spectrumdata.getnHold();
            mGatedSweepMode = spectrumdata.getnGatedSweepMode();

            Log.d("SpectrumControl", "updateChart5G!!");
            Log.d("SpectrumControl", "----- mCenterFreq = " + mCenterFreq);
            Log.d("SpectrumControl", "----- mStartFreq = " + mStartFreq);
            Log.d("SpectrumControl", "----- mStopFreq = " + mStopFreq);
            Log.d("SpectrumControl", "----- mSpan = " + mSpan);
            Log.d("SpectrumControl", "----- mScale = " + mScale);
            Log.d("SpectrumControl", "----- mRefLevel = " + mRefLevel);
            Log.d("SpectrumControl", "----- mPreamp = " + mPreamp);
            Log.d("SpectrumControl", "----- mPreamp2 = " + mPreamp2);
            Log.d("SpectrumControl", "----- mAtten = " + mAtten);
            Log.d("SpectrumControl", "----- mAttenMode = " + mAttenMode);
            Log.d("SpectrumControl", "----- mExoff = " + mExoff);
            Log.d("SpectrumControl", "----- mExoffMode = " + mExoffMode);
            Log.d("SpectrumControl", "----- mRBW = " + mRBW);
            Log.d("SpectrumControl", "----- mRBWMode = " + mRBWMode);
            Log.d("SpectrumControl", "----- mVBW = " + mVBW);
            Log.d("SpectrumControl", "----- mVBWMode = " + mVBWMode);
            Log.d("SpectrumControl", "----- mVBWRBW = " + mVBWRBW);
            Log.d("SpectrumControl", "----- mAVG = " + mAVG);
            Log.d("SpectrumControl", "----- mSweep = " + mSweep);
            Log.d("SpectrumControl", "----- mHold = " + mHold);
            Log.d("SpectrumControl", "----- mGatedSweepMode = " + mGatedSweepMode);
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
            Toast.makeText(this, R.string.specCtrl_toast_updataChartFail, Toast.LENGTH_LONG).show();
        }

        Log.d("SpectrumControl", "Update Chart5G!! mSpan = " + mSpan + " / " + mRefLevel + " / " + mScale);
        // The ref level and the scale become the Y-axis settings, so for example ref "0" and scale
        // "10" give setYAxis(0.0f, 10.0f).
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));

        // The span goes to the chart only when it is non-null and non-empty. Otherwise the chart
        // keeps its current span.
        if (mSpan != null && !mSpan.equals("")) {
            mService.setSpan(Float.parseFloat(mSpan));
        }
        // An empty string skips its label. A NumberFormatException ends the whole block, so a bad
        // start value also leaves the stop label unchanged.
        try {
            if (!mCenterFreq.equals("")) {
                tv_center1.setText((EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true)));
            }

            if (!mSpan.equals("")) {
                tv_span1.setText((EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan), true)));
            }

            if (!mStartFreq.equals("")) {
                tv_start1.setText((EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStartFreq), true)));
            }

            if (!mStopFreq.equals("")) {
                tv_stop1.setText((EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStopFreq), true)));
            }
        } catch (NumberFormatException e) {
            Log.d("SpectrumControl", "updateChart5G #Err1 " + e.getMessage());
        }

        // The ref level and the scale are shown as raw text with their units appended and are not
        // parsed.
        tv_amp_ref1.setText(mRefLevel + " dBm");
        tv_amp_scale1.setText(mScale + " dB");

        // Only the exact text "Off" selects the off icon. Any other non-null value, such as "0",
        // shows the on icon.
        if (mPreamp != null) {
            if (mPreamp.equals("Off")) {
                iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            } else {
                iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            }
        }

        if (mPreamp2 != null) {
            if (mPreamp2.equals("Off")) {
                iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            } else {
                iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            }
        }

        // Mode "0" shows the auto icon and any other value shows the manual icon; the attenuation
        // text is the same either way. A null mode is reset to "0" so that later reads see auto.
        if (mAttenMode != null) {
            if (mAttenMode.equals("0")) {
                iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                tv_amp_atten1.setText(mAtten + " dB");
            } else {
                iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
                tv_amp_atten1.setText(mAtten + " dB");
            }
        } else {
            mAttenMode = "0";
            iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
            tv_amp_atten1.setText(mAtten + " dB");
        }

        // Only "Off" selects the off icon. The offset text is written the same way in both
        // branches.
        if (mExoffMode.equals("Off")) {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off);
            tv_amp_exoff1.setText(mExoff + " dB");
        } else {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
            tv_amp_exoff1.setText(mExoff + " dB");
        }

        // The RBW auto marker is visible only for the exact text "Auto". An exception here is
        // caught and logged, so the rest of the update still runs.
        try {
            Log.d("SpectrumControl", "Current mode value = " + mRBWMode);
            if (mRBWMode.equals("Auto")) {
                iv_rbw_auto.setVisibility(View.VISIBLE);
            } else {
                iv_rbw_auto.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d("SpectrumControl", e.getMessage());
        }

        // Values at or below 3 are multiplied by 1,000,000 before display. For example, "0.3"
        // becomes 300000.0, formats as "300000" and is shown from that number, while "100000" is
        // above 3 and is shown as it is.
        if (!mRBW.equals("")) {
            double ddata = Double.parseDouble(mRBW);
            if(ddata <= 3) {
                ddata *= 1000000;
                String dd = formatter.format(ddata);
                tv_bw_rbw2.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(dd), false));
            } else {
                tv_bw_rbw2.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mRBW), false));
            }
        }

        try {
            Log.d("SpectrumControl", "Current mode value = " + mVBWMode);
            if (mVBWMode.equals("Auto")) {
                iv_vbw_auto.setVisibility(View.VISIBLE);
            } else {
                iv_vbw_auto.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d("SpectrumControl", e.getMessage());
        }

        // Same scaling rule as RBW. For example, "1" becomes 1000000 before it is formatted for
        // display.
        if (!mVBW.equals("")) {
            Log.d("SpectrumControl", "updateChart5G VBW = " + mVBW);
            double ddata = Double.parseDouble(mVBW);
            if (ddata <= 3) {
                ddata *= 1000000;
                String dd = formatter.format(ddata);
                tv_bw_vbw2.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(dd), false));
            } else {
                tv_bw_vbw2.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mVBW), false));
            }
        }

        // The VBW/RBW ratio is shown as raw text without parsing.
        if (!mVBWRBW.equals("")) {
            Log.d("SpectrumControl", "mVBWRBW = " + mVBWRBW);
            tv_bw_rbwvbw1.setText(mVBWRBW);
        }

        tv_bw_avg1.setText(mAVG);

        //Actual value of CW, Min, Max, hold speed
        if (mCW_graph) {
            rl_hold_cw.setBackgroundResource(btnRes_ON);
        } else {
            rl_hold_cw.setBackgroundResource(btnRes_OFF);
        }

        // The chart is called only when a flag is set, and then always with true. A cleared flag
        // changes only the button background.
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

        // With the default interval of 10, the label reads "10 s" and holdtimer(true) is called.
        if (mMinMax_interval == 0) {
            tv_hold_time1.setText("Unlimited");
            holdtimer(false);
        } else {
            holdtimer(true);
            tv_hold_time1.setText(mMinMax_interval + " s");
        }

        // The info panel repeats the frequency values and applies the same RBW scaling, but passes
        // true instead of false to the formatter. A parse failure stops the remaining info labels,
        // including attenuation.
        try {
            tv_specCtl_info_center_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
            tv_specCtl_info_start_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
            tv_specCtl_info_stop_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
            tv_specCtl_info_span_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan), true));

            double ddata = Double.parseDouble(mRBW);
            if (ddata <= 3) {
                ddata *= 1000000;
                String dd = formatter.format(ddata);
                tv_specCtl_info_rbw_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(dd), true));
            } else {
                tv_specCtl_info_rbw_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mRBW), true));
            }

            tv_specCtl_info_atten_v.setText(mAtten + " dB");
        } catch (NumberFormatException e) {
            Log.d("SpectrumControl", "updateChart5G #Err4 " + e.getMessage());
        }

        // The info-panel preamp text follows the same rule as the icons: only "Off" reads as off.
        if (mPreamp != null) {
            Log.d("SpectrumControl", "updateChart5G preamp = " + mPreamp);
            if (mPreamp.equals("Off")) {
                tv_specCtrl_preamp_v.setText(R.string.set_off);
            } else {
                tv_specCtrl_preamp_v.setText(R.string.set_on);
            }
        }

        if (mPreamp2 != null) {
            Log.d("SpectrumControl", "updateChart5G preamp2 = " + mPreamp2);
            if (mPreamp2.equals("Off")) {
                tv_specCtrl_preamp2_v.setText(R.string.set_off);
            } else {
                tv_specCtrl_preamp2_v.setText(R.string.set_on);
            }
        }

        // A sweep value of "0" selects mode 0 and any other non-null value selects mode 1. A null
        // value leaves the sweep mode untouched.
        if (mSweep != null) {
            Log.d("SpectrumControl", "updateChart5G sweep speed = " + mSweep);
            if (mSweep.equals("0")) {
                updateSweepMode(0);
            } else {
                updateSweepMode(1);
            }
        }

        Log.d("SpectrumControl", "updateChart5G tdd mGatedSweepMode = " + mGatedSweepMode);
        // Any other mode value is only logged, so mTDD_isGatedSweepOn keeps whatever value it
        // already had.
        if (mGatedSweepMode.equals("MeasureSweep")) {
            mTDD_isGatedSweepOn = true;
        } else {
            Log.d("SpectrumControl", "gated sweep off = " + mGatedSweepMode);
        }

        // The spec list is cleared first so that refreshMeasureMode starts from an empty list.
        mSpectrumSpec.clear();
        refreshMeasureMode();
    }

}
