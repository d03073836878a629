package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.text.NumberFormat;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

public class SpectrumControl extends AppCompatActivity {
    private ChartService_spectrum_control mService;

    RelativeLayout rl_hold_cw, rl_hold_min, rl_hold_max; //Hold graph set view & layout control
    TextView tv_center1, tv_start1, tv_stop1, tv_span1, tv_hold_time1; //frequency
    TextView tv_bw_rbw2, tv_bw_vbw2, tv_bw_rbwvbw1, tv_bw_avg1;  //bandwidth
    TextView tv_amp_ref1, tv_amp_scale1, tv_amp_atten1, tv_amp_exoff1; //amplitude
    ImageView iv_amp_preamp, iv_amp_preamp2, iv_amp_atten, iv_amp_exoff;
    ImageView iv_rbw_auto, iv_vbw_auto;
    TextView tv_specCtl_info_center_v, tv_specCtl_info_start_v, tv_specCtl_info_stop_v, tv_specCtl_info_span_v;
    TextView tv_specCtl_info_rbw_v, tv_specCtl_info_atten_v;
    TextView tv_specCtrl_preamp_v, tv_specCtrl_preamp2_v;
    public int btnRes_ON, btnRes_OFF;

    /**
     * Only the CW trace is shown by default; the min and max traces start off.
     */
    private boolean mCW_graph = true, mMin_graph = false, mMax_graph = false;
    /**
     * 0 means no time limit for the min/max hold; otherwise the value is a number of seconds.
     */
    private int mMinMax_interval = 10;  //0 - unlimited, otherwise seconds
    private String mCenterFreq = "100000000", mStartFreq = "9900000", mStopFreq = "11000000"; //frequency
    private String mSpan = "1000000", mRBW = "100000", mRefLevel = "0", mScale = "10";
    private String mPreamp = "0", mPreamp2 = "Off", mAtten = "0", mExoff = "0";
    private String mAttenMode = "0", mExoffMode = "0", mRBWMode = "0";
    private String mVBW = "0", mVBWMode = "0";
    private String mVBWRBW = "1";
    private String mAVG = "0", mSweep = "0", mHold = "0";

    //Gated sweep
    private String mGatedSweepMode = "1";
    private boolean mTDD_isGatedSweepOn;

    private ArrayList<String> mSpectrumSpec;

    /**
     * Copies every setup value from the data object into the string fields, then redraws the chart
     * axes, the control panels and the info panel from those fields. If a getter throws, the
     * fields not yet copied keep their earlier values, a toast is shown, and the redraw still
     * runs.
     */
    private void updateChart5G(SpectrumSetupData data) {
        NumberFormat formatter = NumberFormat.getInstance();
        // Grouping is off so a scaled value like 100000 formats as "100000" rather than "100,000",
        // which Double.parseDouble could not read back.
        formatter.setGroupingUsed(false);
        Log.d("SpectrumControl", "updateChart5G start");
        try {
            mCenterFreq = data.getLiCenterFreq();
            mStartFreq = data.getLiStartFreq();
            mStopFreq = data.getLiStopFreq();
            mSpan = data.getLiSpan();

            mScale = data.getnScaleDiv();
            mRefLevel = data.getfRefLevel();

            mPreamp = data.getnPreampMode();
            mPreamp2 = data.getnPreamp2Mode();

            mAtten = data.getnAttenuation();
            mAttenMode = data.getnAttenuationMode();

            mExoff = data.getfExternalOffset();
            mExoffMode = data.getnExternalOffsetMode();

            mRBW = data.getnRBW();
            mRBWMode = data.getnRBWMode();

            mVBW = data.getnVBW();
            mVBWMode = data.getnVBWMode();

            mVBWRBW = data.getnVBWRBW();
            mAVG = data.getnAverage();
            mSweep = data.getnSweepMode();
            mHold = data.getnHold();

            //Gated sweep
            mGatedSweepMode = data.getnGatedSweepMode();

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
            //update chart fail!!
            Toast.makeText(this, R.string.specCtrl_toast_updataChartFail, Toast.LENGTH_LONG).show();
        }

        Log.d("SpectrumControl", "Update Chart5G!! mSpan = " + mSpan + " / " + mRefLevel + " / " + mScale);
        // Reference level and scale must be numeric strings here. There is no catch around these
        // parses, so a bad value ends the whole update before any view is touched.
        mService.setYAxis(Float.parseFloat(mRefLevel),Float.parseFloat(mScale));//Update Y axis reference level and scale
        // The span is sent to the chart only when it is present. An empty span leaves the chart's
        // previous span in place.
        if (mSpan != null && !mSpan.equals("")) {
            mService.setSpan(Float.parseFloat(mSpan));
        }

        try {
            // Empty strings are skipped. The first value that fails to parse stops the rest of
            // this block, so later frequency labels keep their old text.
            if(!mCenterFreq.equals("")){
                tv_center1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq),true));
            }
            if(!mSpan.equals("")){
                tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan),true));
            }
            if(!mStartFreq.equals("")){
                tv_start1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq),true));
            }
            if(!mStopFreq.equals("")){
                tv_stop1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq),true));
            }


        }catch (NumberFormatException Err1){
            Log.d("SpectrumControl","updateChart5G #Err1 "+Err1.getMessage());
        }

        tv_amp_ref1.setText(mRefLevel + " dBm");
        tv_amp_scale1.setText(mScale + " dB");

        // A null preamp mode leaves the previous image. Any value other than "Off", including the
        // default "0", shows the switch as on.
        if(mPreamp != null) {
            if(mPreamp.equals("Off")) {
                iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            } else {
                iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            }
        }

        if(mPreamp2 != null) {
            if(mPreamp2.equals("Off")) {
                iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            } else {
                iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            }
        }


        // A null mode falls back to "0" (auto). The attenuation text is the same in every branch;
        // only the switch image differs.
        if(mAttenMode != null) {
            if(mAttenMode.equals("0")) {
                iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                tv_amp_atten1.setText(mAtten + " dB");
            } else {
                iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
                tv_amp_atten1.setText(mAtten + " dB");
            }
        }else {
            mAttenMode = "0";
            iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
            tv_amp_atten1.setText(mAtten + " dB");
        }

        // Only the exact string "Off" selects the off image; every other value shows the switch as
        // on. The offset text is the same in both cases.
        if(mExoffMode.equals("Off")) {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off);
            tv_amp_exoff1.setText(mExoff + " dB");
        } else {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
            tv_amp_exoff1.setText(mExoff + " dB");
        }

        try {
            Log.d("SpectrumControl", "Current mode value = " + mRBWMode);
            // Only "Auto" shows the icon. A null mode throws and is logged, leaving the icon's
            // visibility as it was.
            if(mRBWMode.equals("Auto")) {
                iv_rbw_auto.setVisibility(View.VISIBLE);
            } else {
                iv_rbw_auto.setVisibility(View.GONE);
            }
        }catch (Exception rbw_auto){
            Log.d("SpectrumControl",rbw_auto.getMessage());
        }

        // A value of 3 or less is taken as MHz and scaled to Hz; larger values are used as they
        // are. For example, "0.1" becomes 100000, while "100000" is shown unchanged.
        if(!mRBW.equals("")){
            double value = Double.parseDouble(mRBW);
            if(value<=3){
                String scaled = formatter.format(value*1000000);
                tv_bw_rbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(scaled),false));
            }else{
                tv_bw_rbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW),false));
            }
        }

        try {
            Log.d("SpectrumControl", "Current mode value = " + mVBWMode);
            if (mVBWMode.equals("Auto")) {
                iv_vbw_auto.setVisibility(View.VISIBLE);
            } else {
                iv_vbw_auto.setVisibility(View.GONE);
            }
        } catch (Exception vbw_auto) {
            Log.d("SpectrumControl", vbw_auto.getMessage());
        }

        if(!mVBW.equals("")){
            Log.d("SpectrumControl","updateChart5G VBW = " + mVBW);
            double value = Double.parseDouble(mVBW);
            if(value<=3){
                String scaled = formatter.format(value*1000000);
                tv_bw_vbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(scaled),false));
            }else{
                tv_bw_vbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mVBW),false));
            }
        }

        if(!mVBWRBW.equals("")){
            Log.d("SpectrumControl","mVBWRBW = " + mVBWRBW);
            tv_bw_rbwvbw1.setText(mVBWRBW);
        }
        tv_bw_avg1.setText(mAVG);

        if(mCW_graph) {
            rl_hold_cw.setBackgroundResource(btnRes_ON);
        } else {
            rl_hold_cw.setBackgroundResource(btnRes_OFF);
        }
        // The chart is told to show the min or max trace only when it is on. Turning it off here
        // does not clear the trace on the chart.
        if(mMin_graph) {
            rl_hold_min.setBackgroundResource(btnRes_ON);
            mService.setMin_graph_show(mMin_graph);

        } else {
            rl_hold_min.setBackgroundResource(btnRes_OFF);
        }
        if(mMax_graph) {
            rl_hold_max.setBackgroundResource(btnRes_ON);
            mService.setMax_graph_show(mMax_graph);
        } else {
            rl_hold_max.setBackgroundResource(btnRes_OFF);
        }

        // An interval of 0 means unlimited and stops the hold timer. Any other value keeps the
        // timer running and shows the interval in seconds.
        if (mMinMax_interval == 0) {
            tv_hold_time1.setText("Unlimited");
            holdtimer(false);
        } else {
            holdtimer(true);
            tv_hold_time1.setText(mMinMax_interval + " s");
        }

        // An empty or non-numeric value throws here. Every info row after the failing one,
        // including attenuation, then keeps its previous text.
        try {
            tv_specCtl_info_center_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq),true));
            tv_specCtl_info_start_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq),true));
            tv_specCtl_info_stop_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq),true));
            tv_specCtl_info_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan),true));


            double value = Double.parseDouble(mRBW);
            if(value<=3){
                String scaled = formatter.format(value*1000000);
                tv_specCtl_info_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(scaled),true));
            }else{
                tv_specCtl_info_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW),true));
            }


            tv_specCtl_info_atten_v.setText(mAtten + " dB");
        }catch (NumberFormatException Err4){
            Log.d("SpectrumControl","updateChart5G #Err4 "+Err4.getMessage());
        }


        if(mPreamp != null) {
            Log.d("SpectrumControl","updateChart5G preamp = " + mPreamp);
            if(mPreamp.equals("Off")) {
                tv_specCtrl_preamp_v.setText(R.string.set_off);
            } else {
                tv_specCtrl_preamp_v.setText(R.string.set_on);
            }
        }

        if(mPreamp2 != null) {
            Log.d("SpectrumControl","updateChart5G preamp2 = " + mPreamp2);
            if(mPreamp2.equals("Off")) {
                tv_specCtrl_preamp2_v.setText(R.string.set_off);
            } else {
                tv_specCtrl_preamp2_v.setText(R.string.set_on);
            }
        }

        // "0" selects sweep mode 0; any other non-null value selects mode 1.
        if(mSweep != null) {
            Log.d("SpectrumControl", "updateChart5G sweep speed = " + mSweep);
            if (mSweep.equals("0")) {
                updateSweepMode(0);
            } else {
                updateSweepMode(1);
            }
        }

        //Gated sweep
        Log.d("SpectrumControl","updateChart5G tdd mGatedSweepMode = " + mGatedSweepMode);
        // This method only ever sets the flag to true. Any other mode leaves the flag as it was
        // before.
        if(mGatedSweepMode.equals("MeasureSweep")) {
            mTDD_isGatedSweepOn = true;
        } else {
            Log.d("SpectrumControl","gated sweep off = " + mGatedSweepMode);
        }

        // The spec list is emptied before refreshMeasureMode, so that call sees no entries from an
        // earlier update.
        mSpectrumSpec.clear();

        refreshMeasureMode();
    }


}
