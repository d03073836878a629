/*
 * Keeps a spectrum analyzer control screen in step with a SpectrumSetupData snapshot and a chart
 * service. refreshSpectrumValue copies the snapshot's string fields into member fields and scales
 * frequency and bandwidth values, mostly by one million. It mirrors the scaled strings into
 * m_specData, writes formatted text and switch images to the views, and pushes the reference level
 * and scale to the chart's Y axis. updateMarkerInfoTxt then reads the scaled mStartFreq and mSpan,
 * the marker arrays and the chart service to label six markers and the channel power readout. The
 * views, arrays, mService and tracedata_forMarker must be assigned before either method runs.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;
import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

/**
 * Settings are held as strings. Frequency fields start empty, so getFreq's Double.parseDouble
 * throws until refreshSpectrumValue has filled mStartFreq and mSpan.
 */
public class SpectrumControl_backup extends Activity {

    // Current spectrum measurement parameters, pushed to the views and chart in refreshSpectrumValue
    private String mCenterFreq = "";
    private String mStartFreq = "";
    private String mStopFreq = "";
    private String mSpan = "";
    /**
     * mScale is passed as the Y-axis scale next to mRefLevel. mTargetType picks the span scaling
     * rule in refreshSpectrumValue and the level format in updateMarkerInfoTxt. An mAttenMode of
     * "0" selects the auto attenuation image.
     */
    private String mRBW = "100000",
                   mRefLevel = "0",
                   mScale = "10",
                   mAutoPreamp = "On",
                   mPreamp = "0",
                   mPreamp2 = "0",
                   mAtten = "0",
                   mAttenMode = "0",
                   mVBW = "0",
                   mTargetType = "CA4G";
    /**
     * Receives the scaled span, center, start and stop strings, so it holds base-unit values
     * rather than the snapshot's raw ones.
     */
    SpectrumSetupData m_specData = new SpectrumSetupData();
    /**
     * Set false only when mAutoPreamp is "Off"; any other non-null value sets it true.
     */
    private boolean m_bAutoPreamp;

    // Spectrum Layout Info
    TextView tv_specCtl_info_center_v,
             tv_specCtl_info_span_v,
             tv_specCtl_info_stop_v,
             tv_specCtl_info_start_v,
             tv_specCtl_info_atten_v,
             tv_specCtl_info_rbw_v,
             tv_specCtrl_preamp_v,
             tv_specCtrl_preamp2_v;
    ImageView iv_amp_autopreamp, iv_amp_preamp, iv_amp_preamp2, iv_amp_atten;

    // Header Info
    TextView tv_center1, tv_span1, tv_amp_ref1, tv_amp_atten1, tv_start1, tv_stop1, tv_bw_vbw2, tv_bw_rbw2;

    // 6 Marker List
    TextView[] tv_specCtl_info_marker;
    /**
     * Live trace read by getRssi for trace 0; its maximum also feeds the channel power text.
     */
    Trace tracedata_forMarker;

    TextView tv_specCtl_chp;

    /**
     * Parallel per-marker arrays indexed 0 to 5; each needs at least six entries because
     * updateMarkerInfoTxt loops over a fixed count.
     */
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerAlwaysPeak;
    /**
     * Trace selector per marker: 0 is the live trace, 1 the chart's min data and 2 its max data;
     * getRssi returns 0 for any other value.
     */
    public int[] isMarkerOnGraph;

    /**
     * Chart service that supplies marker positions, peak indexes and min and max data, and
     * receives Y-axis updates.
     */
    private ChartService_spectrum_control mService;

    // TDD sweep smart measurement: backup of the gated spectrum span info
    private String mTDD_Span;
    /**
     * In CA5G or ONA mode this chooses between showing the gate span and the sweep span.
     */
    private boolean mTDD_isGatedSweepMode;

    /**
     * For each enabled marker, the frequency comes from the chart's peak index when the marker
     * tracks the peak, otherwise from the marker's x position. The level is always read at the
     * marker's x position. CA4G prints the raw double; other targets round it with "#.##", so
     * -45.678 becomes -45.68.
     */
    private void updateMarkerInfoTxt() {
        DecimalFormat form = new DecimalFormat("#.##");
        for(int count = 0; count < 6; count++) {
            if(isMarkerEnable[count]) {
                if(isMarkerAlwaysPeak[count]) {
                    // peakIndex only moves the frequency label; the level below still uses the
                    // active marker x value.
                    int peakIndex = mService.getPeakData_eachChart(isMarkerOnGraph[count]);
                    if (mTargetType.equals("CA4G")) {
                        tv_specCtl_info_marker[count].setText("M" + (count + 1) + " : " + getFreq(peakIndex) + " / " + getRssi(mService.getActiveMarkerXvalue(count), isMarkerOnGraph[count]) + " dBm");
                    } else {
                        tv_specCtl_info_marker[count].setText("M" + (count + 1) + " : " + getFreq(peakIndex) + " / " + form.format(getRssi(mService.getActiveMarkerXvalue(count), isMarkerOnGraph[count])) + " dBm");
                    }
                }
                else {
                    if(mTargetType.equals("CA4G")) {
                        tv_specCtl_info_marker[count].setText("M" + (count + 1) + " : " + getFreq(mService.getActiveMarkerXvalue(count)) + " / " + getRssi(mService.getActiveMarkerXvalue(count), isMarkerOnGraph[count]) + " dBm");
                    } else {
                        tv_specCtl_info_marker[count].setText("M" + (count + 1) + " : " + getFreq(mService.getActiveMarkerXvalue(count)) + " / " + form.format(getRssi(mService.getActiveMarkerXvalue(count), isMarkerOnGraph[count])) + " dBm");
                    }
                }
            }
        }
        if(tracedata_forMarker != null) {
            // Rounds to two decimals: -12.346 times 100 is -1234.6, Math.round gives -1235, and
            // dividing gives -12.35.
            tv_specCtl_chp.setText(String.valueOf(Math.round(tracedata_forMarker.getmMaxTraceData() * 100.0) / 100.0) + " dBm");
        }
    }

    /**
     * Maps a sweep point to a frequency with 500 steps across the span. Start 1000000000, span
     * 20000000 and x 250 give 1000000000 + 40000 × 250 = 1010000000.
     */
    private String getFreq(int xvalue) {
        return EagleeyeUtils.convertToStringRepresentation((Double.parseDouble(mStartFreq)) + (Double.parseDouble(mSpan)/(500))*xvalue, true);
    }

    /**
     * Integer division truncates the step: start 100 and stop 1099 give range 999 / 500 = 1.
     * Long.parseLong throws if the stored strings carry a fraction.
     */
    private long getFreqtolong(int index) {
        long startfreq  = Long.parseLong(mStartFreq);
        long stopfreq  = Long.parseLong(mStopFreq);
        long range = (stopfreq - startfreq) / 500;

        long freq = (Long.parseLong(mStartFreq) + (index * range));
        return freq;
    }

    /**
     * Looks up the level at a sweep point on the selected trace. An out-of-range index, a missing
     * trace or an unparsable value is logged and yields 0, so the marker then shows 0 dBm.
     */
    private double getRssi(int xvalue, int tracenum) {
        double resdata = 0;
        try {
            switch(tracenum){
                case 0:
                    resdata = Double.parseDouble(tracedata_forMarker.getTdata().get(xvalue).toString());
                    break;
                case 1:
                    resdata = Double.parseDouble(mService.getMinData()[xvalue].toString());
                    break;
                case 2:
                    resdata = Double.parseDouble(mService.getMaxData()[xvalue].toString());
                    break;
            }
        } catch(Exception e) {
            Log.e("SpectrumControl",e.toString());
        }
        return resdata;
    }

    /**
     * Reads every setting from the argument, not from the member fields. Passing m_specData back
     * in would multiply center, start and stop by one million a second time.
     */
    private void refreshSpectrumValue(SpectrumSetupData spectrumsetupdata) {
        try{
            double fVal;
            NumberFormat f = NumberFormat.getInstance();
            String strTmp;
            String strSpanGate="";
            // Without grouping, a value formats as "1500000000" instead of "1,500,000,000", so the
            // later Double.parseDouble calls on strTmp can read it back.
            f.setGroupingUsed(false);

            // Raw getter values overwrite the fields first; a null from a getter reaches the null
            // checks below, while a null span fails at parseDouble.
            mPreamp = spectrumsetupdata.getnPreampMode();
            mAtten = spectrumsetupdata.getnAttenuation();
            mRBW = spectrumsetupdata.getnRBW();
            mVBW = spectrumsetupdata.getnVBW();
            mCenterFreq = spectrumsetupdata.getLiCenterFreq();
            mStartFreq = spectrumsetupdata.getLiStartFreq();
            mStopFreq = spectrumsetupdata.getLiStopFreq();
            mSpan = spectrumsetupdata.getLiSpan();
            mRefLevel  = spectrumsetupdata.getfRefLevel();
            strSpanGate = spectrumsetupdata.getLiSpanGate();

            mAutoPreamp = spectrumsetupdata.getnAutoPreamp();
            mPreamp2 = spectrumsetupdata.getnPreamp2Mode();

            Log.d("SpectrumControl", "refreshSpectrumValue mPreamp = " + mPreamp + " / mAtten = " + mAtten + " / " + mRBW + " / " + mVBW);

            // CA5G and ONA targets may show a gate span; all other targets use the length rule on
            // the sweep span alone.
            if(mTargetType.equals("CA5G")|| mTargetType.equals("ONA")) {

                // TDD sweep smart measurement: gated sweep shows the gate span
                if(mTDD_isGatedSweepMode)
                {
                    Log.d("SpectrumControl", "refreshSpectrumValue mTDD_Span strSpanGate = " + strSpanGate);
                    fVal = 0;
                    // An empty gate string leaves fVal at 0, so the span readout shows zero.
                    if(!strSpanGate.equals(""))fVal =  Double.parseDouble(strSpanGate);
                    // Strings of up to four characters are multiplied by one million and longer
                    // ones are kept as is. "20" becomes 20000000, "20.5" becomes 20500000 and
                    // "100.5" stays 100.5.
                    if(strSpanGate.length() > 4)fVal = fVal * 1;
                    else fVal = fVal * 1000000;
                    strTmp = f.format(fVal);
                    mTDD_Span = strTmp;
                    m_specData.setLiSpanGate(strTmp);

                    tv_specCtl_info_span_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));
                    tv_span1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));

                    // The sweep span is still rescaled and stored so that getFreq keeps using the
                    // sweep span, not the gate span shown on screen.
                    fVal = Double.parseDouble(mSpan);
                    if(mSpan.length() > 4)fVal = fVal * 1;
                    else fVal = fVal * 1000000;
                    strTmp = f.format(fVal);
                    mSpan = strTmp;
                    m_specData.setLiSpan(strTmp);
                }
                else
                {
                    Log.d("SpectrumControl", "refreshSpectrumValue strSpan = " + mSpan);

                    // This path scales by one million whatever the string length, unlike the other
                    // two span paths.
                    fVal = Double.parseDouble(mSpan);
                    fVal = fVal * 1000000;
                    strTmp = f.format(fVal);
                    mSpan = strTmp;
                    m_specData.setLiSpan(strTmp);

                    tv_specCtl_info_span_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));
                    tv_span1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));
                }

            }else {

                fVal = Double.parseDouble(mSpan);
                if(mSpan.length() > 4)fVal = fVal * 1;
                else fVal = fVal * 1000000;
                strTmp = f.format(fVal);
                mSpan = strTmp;
                m_specData.setLiSpan(strTmp);

                tv_specCtl_info_span_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));
                tv_span1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));

            }

            // Center, start and stop are always multiplied by one million, so "1850.5" becomes
            // "1850500000".
            if(mCenterFreq != null)
            {
                fVal = Double.parseDouble(mCenterFreq );
                fVal = fVal * 1000000;
                strTmp = f.format(fVal);
                mCenterFreq = strTmp;
                m_specData.setLiCenterFreq(strTmp);
                tv_specCtl_info_center_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));
                tv_center1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));
            }

            if(mStartFreq != null){
                fVal = Double.parseDouble(mStartFreq );
                fVal = fVal * 1000000;
                strTmp = f.format(fVal);
                mStartFreq = strTmp;
                m_specData.setLiStartFreq(strTmp);
                tv_specCtl_info_start_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));
                tv_start1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));
            }
            if(mStopFreq != null){
                fVal = Double.parseDouble(mStopFreq );
                fVal = fVal * 1000000;
                strTmp = f.format(fVal);
                mStopFreq = strTmp;
                m_specData.setLiStopFreq(strTmp);
                tv_specCtl_info_stop_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));
                tv_stop1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));
            }

            Log.d("SpectrumControl", "refreshSpectrumValue mAutoPreamp = " + mAutoPreamp + " / mPreamp = " + mPreamp + " / mPreamp2 =" + mPreamp2);

            // Only the exact string "Off" turns the auto preamp image off.
            if(mAutoPreamp != null) {
                if(mAutoPreamp.equals("Off")) {
                    m_bAutoPreamp = false;
                    iv_amp_autopreamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                } else {
                    m_bAutoPreamp = true;
                    iv_amp_autopreamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
                }
            }

            // As with the auto preamp, any non-null value other than "Off" shows the preamp as on.
            if(mPreamp!= null) {
                if(mPreamp.equals("Off")) {
                    iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                    tv_specCtrl_preamp_v.setText(R.string.set_off);
                } else
                {   iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
                    tv_specCtrl_preamp_v.setText(R.string.set_on);
                }
            }
            if(mPreamp2 != null) {
                if(mPreamp2.equals("Off")) {
                    iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                    tv_specCtrl_preamp2_v.setText(R.string.set_off);
                } else
                {   iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
                    tv_specCtrl_preamp2_v.setText(R.string.set_on);
                }
            }

            // The header text is the same in both modes; only the switch image differs. With a
            // null mode the field becomes "Auto" and the info attenuation text is left unchanged.
            if(mAttenMode != null) {
                if(mAttenMode.equals("0")) {
                    iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                    tv_amp_atten1.setText(mAtten + " dB");
                } else {
                    iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
                    tv_amp_atten1.setText(mAtten + " dB");
                }
                tv_specCtl_info_atten_v.setText(mAtten + " dB");
            }
            else {
                mAttenMode ="Auto";
                iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                tv_amp_atten1.setText(mAtten + " dB");
            }

            // The scaled RBW is stored back in mRBW. The header passes false and the info panel
            // passes true to the same formatter.
            if(mRBW != null && !mRBW.equals("")){

                fVal = Double.parseDouble(mRBW );
                fVal = fVal * 1000000;

                strTmp = f.format(fVal);
                mRBW = strTmp;
                tv_bw_rbw2.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), false));
                tv_specCtl_info_rbw_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));
            }

            // The scaled VBW only reaches the header text; mVBW keeps the raw snapshot value.
            if(mVBW != null && !mVBW.equals("")){

                fVal = Double.parseDouble(mVBW );
                fVal = fVal * 1000000;

                strTmp = f.format(fVal);
                tv_bw_vbw2.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), false));
            }

            if(mRefLevel != null) {
                // A reference level or scale that does not parse jumps to the catch and leaves the
                // Y axis and the reference text unchanged.
                mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
                tv_amp_ref1.setText(mRefLevel + " dBm");
            }


        } catch(Exception e){
            // Any parse failure stops the rest of the refresh. Views and fields updated before
            // that point keep their new values.
            Log.e("SpectrumControl", e.getMessage());
        }

    }
}
