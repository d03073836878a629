/*
 * Copies one spectrum analyzer setup snapshot into string fields of an Android activity, then
 * repaints the spectrum control panel and the live info panel from those fields. The single method
 * reads every value from a SpectrumSetupData, sets the chart's Y axis and span through the chart
 * service, fills the frequency, amplitude, bandwidth, hold and gated sweep views, and finally
 * clears the spec list and calls refreshMeasureMode. The string fields are shared state: this
 * method overwrites them, and their initial values show only until the first snapshot arrives.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.text.NumberFormat;
import java.util.ArrayList;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

/**
 * Activity whose fields hold the panel views and the last setup values, all kept as text exactly
 * as the setup object returns them.
 */
public class SpectrumControl_backup
        extends Activity {
    TextView tv_center1, tv_span1, tv_start1, tv_stop1;
    TextView tv_amp_ref1, tv_amp_scale1;
    ImageView iv_amp_preamp, iv_amp_atten, iv_amp_exoff;
    ImageView iv_amp_preamp2;
    TextView tv_amp_atten1, tv_amp_exoff1;
    ImageView iv_rbw_auto, iv_vbw_auto;
    TextView tv_bw_rbwvbw1, tv_bw_avg1;
    TextView tv_bw_rbw2, tv_bw_vbw2;
    RelativeLayout rl_hold_max, rl_hold_min, rl_hold_cw;
    TextView tv_hold_time1;
    RelativeLayout rl_specctrl_tdd_block;
    RelativeLayout rl_tdd_gatedsweep_status;

    private ChartService_spectrum_control mService;

    /**
     * Trace selection flags; only the continuous trace is shown at start. updateChart5G reads
     * these but never changes them.
     */
    private boolean mCW_graph = true;
    private boolean mMin_graph = false, mMax_graph = false;
    /**
     * Hold interval in seconds; 0 is shown as "Unlimited" and stops the hold timer, so the initial
     * 10 displays as "10 s".
     */
    private int mMinMax_interval = 10;
    private String mCenterFreq = "";
    private String mStartFreq = "";
    private String mStopFreq = "";

    private String mSpan = "";
    /**
     * Initial setup values, replaced as a group by updateChart5G. Mode fields are compared to
     * different texts below: "Off", "Auto", "0" or "MeasureSweep", depending on the field.
     */
    private String mRBW = "100000";
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mPreamp = "0";
    private String mPreamp2 = "0";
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

    /** Live Spectrum Info **/
    TextView tv_specCtl_info_center_v, tv_specCtl_info_start_v, tv_specCtl_info_stop_v, tv_specCtl_info_span_v;
    TextView tv_specCtl_info_rbw_v;
    TextView tv_specCtl_info_atten_v;

    /**
     * Background resource ids for the on and off look of the hold buttons.
     */
    public int btnRes_OFF;
    public int btnRes_ON;
    /**
     * Cleared on every chart update, just before the measure mode refresh.
     */
    private ArrayList<String> mSpectrumSpec = new ArrayList<>();
    /**
     * Set from the gated sweep mode on each update, true only for "MeasureSweep".
     */
    private boolean mTDD_isGatedSweepOn;

    TextView tv_specCtrl_preamp_v;

    /**
     * Copies all setup values first, then drives the chart service and views from the fields. If a
     * getter throws, the fields already copied keep their new values, the rest keep their old
     * ones, a toast is shown and the method carries on with that mix.
     */
    private void updateChart5G(SpectrumSetupData mSpectrumSetupData) {
        String strTmp = "";
        double fTmp = 0;
        NumberFormat format = NumberFormat.getInstance();
        // Grouping is off so a scaled value such as 1000000 formats without separators and
        // Double.parseDouble can read it back below.
        format.setGroupingUsed(false);

        Log.d("SpectrumControl", "updateChart5G start");

        try {
            mCenterFreq = mSpectrumSetupData.getLiCenterFreq();
            mStartFreq = mSpectrumSetupData.getLiStartFreq();
            mStopFreq = mSpectrumSetupData.getLiStopFreq();
            mSpan = mSpectrumSetupData.getLiSpan();
            mScale = mSpectrumSetupData.getnScaleDiv();
            mRefLevel = mSpectrumSetupData.getfRefLevel();
            mPreamp = mSpectrumSetupData.getnPreampMode();
            mPreamp2 = mSpectrumSetupData.getnPreamp2Mode();
            mAtten = mSpectrumSetupData.getnAttenuation();
            mAttenMode = mSpectrumSetupData.getnAttenuationMode();
            mExoff = mSpectrumSetupData.getfExternalOffset();
            mExoffMode = mSpectrumSetupData.getnExternalOffsetMode();
            mRBW = mSpectrumSetupData.getnRBW();
            mRBWMode = mSpectrumSetupData.getnRBWMode();
            mVBW = mSpectrumSetupData.getnVBW();
            mVBWMode = mSpectrumSetupData.getnVBWMode();
            mVBWRBW = mSpectrumSetupData.getnVBWRBW();
            mAVG = mSpectrumSetupData.getnAverage();
            mSweep = mSpectrumSetupData.getnSweepMode();
            mHold = mSpectrumSetupData.getnHold();
            mGatedSweepMode = mSpectrumSetupData.getnGatedSweepMode();

            Log.d("SpectrumControl", "Update Chart5G!!");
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

            String dbgMsg = "";
            dbgMsg += "Update Chart5G!!\r\n";
            dbgMsg += "----- mCenterFreq = " + mCenterFreq + "\r\n";
            dbgMsg += "----- mStartFreq = " + mStartFreq + "\r\n";
            dbgMsg += "----- mStopFreq = " + mStopFreq + "\r\n";
            dbgMsg += "----- mSpan = " + mSpan + "\r\n";
            dbgMsg += "----- mScale = " + mScale + "\r\n";
            dbgMsg += "----- mRefLevel = " + mRefLevel + "\r\n";
            dbgMsg += "----- mPreamp = " + mPreamp + "\r\n";
            dbgMsg += "----- mAtten = " + mAtten + "\r\n";
            dbgMsg += "----- mAttenMode = " + mAttenMode + "\r\n";
            dbgMsg += "----- mExoff = " + mExoff + "\r\n";
            dbgMsg += "----- mExoffMode = " + mExoffMode + "\r\n";
            dbgMsg += "----- mRBW = " + mRBW + "\r\n";
            dbgMsg += "----- mRBWMode = " + mRBWMode + "\r\n";
            dbgMsg += "----- mVBW = " + mVBW + "\r\n";
            dbgMsg += "----- mVBWMode = " + mVBWMode + "\r\n";
            dbgMsg += "----- mVBWRBW = " + mVBWRBW + "\r\n";
            dbgMsg += "----- mAVG = " + mAVG + "\r\n";
            dbgMsg += "----- mSweep = " + mSweep + "\r\n";
            dbgMsg += "----- mHold = " + mHold + "\r\n";
            dbgMsg += "----- mGatedSweepMode = " + mGatedSweepMode + "\r\n";

        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
            Toast.makeText(SpectrumControl_backup.this, R.string.specCtrl_toast_updataChartFail, Toast.LENGTH_LONG).show();
        }

        // The Y axis parses run outside any try block. A null value, an empty string or non-numeric
        // text for the reference level or scale throws here and ends the method before any
        // view is updated. An empty or non-numeric span is logged and the span is not set.
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        // A bad span skips only the service call; the span text view below has its own check.
        try {
            mService.setSpan(Float.parseFloat(mSpan));
        } catch (NumberFormatException e) {
            Log.d("SpectrumControl", "updateChart5G #Err0 " + e.getMessage());
        }

        try {
            // Each field is skipped when empty, but one non-numeric value ends the whole block.
            // For example, bad center text leaves the span, start and stop views unchanged. A null
            // field throws NullPointerException, which this catch does not handle.
            if (!mCenterFreq.equals("")) {
                tv_center1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
            }

            if (!mSpan.equals("")) {
                tv_span1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan), true));
            }

            if (!mStartFreq.equals("")) {
                tv_start1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
            }

            if (!mStopFreq.equals("")) {
                tv_stop1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
            }

        } catch (NumberFormatException e) {
            Log.d("SpectrumControl", "updateChart5G #Err1 " + e.getMessage());
        }

        // Reference level and scale are shown as raw text with units added, without being parsed
        // again.
        tv_amp_ref1.setText(mRefLevel + " dBm");
        tv_amp_scale1.setText(mScale + " dB");

        // Only the exact text "Off" selects the off image. Any other non-null value, including the
        // initial "0", selects the on image.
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

        // Attenuation mode "0" means auto here, and the value text is the same in both modes. A
        // null mode is reset to "0", so later reads of the field see auto.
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

        // External offset has no null guard; a null mode throws and ends the method.
        if (mExoffMode.equals("Off")) {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off);
            tv_amp_exoff1.setText(mExoff + " dB");
        } else {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
            tv_amp_exoff1.setText(mExoff + " dB");
        }

        // The catch also covers a null mode, which is logged while the auto icon keeps its last
        // visibility.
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

        // Values of 3 or less are multiplied by 1,000,000 before display. For example, "0.1"
        // becomes 100000, formats as "100000" and is parsed again, while "100000" is passed on
        // unchanged. This parse is outside any try, so non-numeric text ends the method.
        if (!mRBW.equals("")) {
            fTmp = Double.parseDouble(mRBW);
            if (fTmp <= 3) {
                fTmp *= 1000000;
                strTmp = format.format(fTmp);
                tv_bw_rbw2.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), false));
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

        // Same scaling rule as RBW: "3" becomes 3000000, while "3.5" is shown as 3.5.
        if (!mVBW.equals("")) {
            fTmp = Double.parseDouble(mVBW);
            if (fTmp <= 3) {
                fTmp *= 1000000;
                strTmp = format.format(fTmp);
                tv_bw_vbw2.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), false));
            } else {
                tv_bw_vbw2.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mVBW), false));
            }
        }

        // The VBW/RBW ratio is shown as given; an empty value leaves the previous text in place.
        if (!mVBWRBW.equals("")) {
            Log.d("SpectrumControl", "mVBWRBW = " + mVBWRBW);
            tv_bw_rbwvbw1.setText(mVBWRBW);
        }

        tv_bw_avg1.setText(mAVG);


        // The button backgrounds follow the flags. A true min or max flag is also pushed to the
        // chart service, but a false flag is not sent from here.
        if (mCW_graph) {
            rl_hold_cw.setBackgroundResource(btnRes_ON);
        } else {
            rl_hold_cw.setBackgroundResource(btnRes_OFF);
        }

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

        // Interval 0 disables the hold timer; any other value enables it and is shown in seconds.
        if (mMinMax_interval == 0) {
            tv_hold_time1.setText("Unlimited");
            holdtimer(false);
        } else {
            holdtimer(true);
            tv_hold_time1.setText(mMinMax_interval + " s");
        }

        /** Live Spectrum Info **/
        Log.d("SpectrumControl", "updateChart5G mCenterFreq = " + mCenterFreq + " / " + mSpan);
        // Unlike the panel above, these parses have no empty checks. An empty or bad value in any
        // field stops the rest of the block, so, for example, an empty start frequency also leaves
        // stop, span, RBW and attenuation unchanged.
        try {

            tv_specCtl_info_center_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

            tv_specCtl_info_start_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
            tv_specCtl_info_stop_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));

            tv_specCtl_info_span_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan), true));

            // Values up to 3 are scaled by 1e6 before display
            Log.d("SpectrumControl", "updateChart5G mRBW = " + mRBW);
            // Uses the same 3-or-less scaling as the RBW panel, but passes true to the converter
            // where that panel passes false.
            fTmp = Double.parseDouble(mRBW);
            if (fTmp <= 3) {
                fTmp *= 1000000;
                strTmp = format.format(fTmp);
                tv_specCtl_info_rbw_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));
            } else {
                tv_specCtl_info_rbw_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mRBW), true));
            }
            Log.d("SpectrumControl", "updateChart5G mRBW = " + mRBW + " / " + strTmp);

            // The attenuation text is reached only if every parse above succeeded.
            tv_specCtl_info_atten_v.setText(mAtten + " dB");
        } catch (NumberFormatException e) {
            Log.d("SpectrumControl", "updateChart5G #Err4 " + e.getMessage());
        }

        // Preamp1
        if (mPreamp != null) {
            // Same rule as the preamp image: only "Off" shows the off text, and any other value
            // shows on.
            Log.d("SpectrumControl", "updateChart5G preamp = " + mPreamp);
            if (mPreamp.equals("Off")) {
                tv_specCtrl_preamp_v.setText(R.string.set_off);
            } else {
                tv_specCtrl_preamp_v.setText(R.string.set_on);
            }
        }

        // Preamp2
        if (mPreamp2 != null) {
            // The second preamp value is only logged here; its image was set above.
            Log.d("SpectrumControl", "updateChart5G preamp2 = " + mPreamp2);
        }

        // Gated Sweep
        Log.d("SpectrumControl", "updateChart5G mGatedSweepMode = " + mGatedSweepMode);
        // Only the exact text "MeasureSweep" turns gated sweep on. Any other value, including the
        // initial "1", turns it off, and a null value throws. The flag and both layouts always
        // change together.
        if (mGatedSweepMode.equals("MeasureSweep")) {
            mTDD_isGatedSweepOn = true;
            rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
            rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
            Log.d("SpectrumControl", "gated sweep on = " + mGatedSweepMode);

        } else {
            mTDD_isGatedSweepOn = false;
            rl_tdd_gatedsweep_status.setVisibility(View.GONE);
            rl_specctrl_tdd_block.setVisibility(View.GONE);
            Log.d("SpectrumControl", "gated sweep off = " + mGatedSweepMode);
        }
        Log.d("SpectrumControl", "# UpdateChart5G set mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

        // The spec list is emptied before refreshMeasureMode runs, so that call starts from an
        // empty list.
        mSpectrumSpec.clear();

        refreshMeasureMode();
    }

}
