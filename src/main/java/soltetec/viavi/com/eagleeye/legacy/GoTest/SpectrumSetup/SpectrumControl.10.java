package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.text.NumberFormat;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

/**
 * Holds spectrum settings as strings in Hz and dB. Each change is mirrored into m_specData and
 * then pushed to the chart.
 */
public class SpectrumControl extends AppCompatActivity{



    String STR_STARTFREQ;
    String STR_STOPFREQ;
    String STR_CENTERFREQ;
    String STR_SPAN;
    String STR_REF;
    String STR_SCALE;
    String STR_PREAMP;
    String STR_PREAMP2;
    String STR_ATTEN;
    String STR_EXTOFF;
    String STR_ATTENMODE;
    String STR_EXTOFFMODE;
    String STR_RBW;
    String STR_VBWRBW;
    String STR_RBWMODE;
    String STR_VBW;
    String STR_VBWMODE;
    String STR_AVERAGE;
    String STR_SWEEP;





    ImageView iv_amp_preamp;
    ImageView iv_amp_preamp2;

    private ChartService_spectrum_control mService;


    private int mMeasureMode = 0;
    private int mSweepMode = 0;
    private int mTrackingPos = 250;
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
    private String mAttenMode="0";
    private String mExoffMode="0";
    private String mRBWMode = "0";
    private String mVBW = "0";
    private String mVBWMode = "0";
    private String mVBWRBW = "1";
    private String mAVG = "0";
    private String mSweep = "0";
    private String mGatedSweepMode = "1";
    private String mTDD_Span;
    private boolean mTDD_isGatedSweepOn;

    /**
     * Holds the last SCPI command built. It is shared by both preamp toggles.
     */
    private String strCmd;

    private boolean m_isTAGSModeOn;
    private boolean m_bRANTAGSEnable;

    SpectrumSetupData m_specData = new SpectrumSetupData();



    //   =============== Converting Common Method ===============

    public void updatePreamp() {
        String s = "Off";
        // Only the exact string "Off" takes the switch-on branch. Any other stored value,
        // including the initial "0", takes the switch-off branch.
        if (mPreamp.equals("Off")) {
            // Preamp cannot be switched on above 20 dB attenuation
            if (Integer.parseInt(mAtten) > 20) {
                Toast.makeText(this, R.string.specCtrl_toast_err_invalidpreamp_ca5g, Toast.LENGTH_LONG).show();
                return;
            }
            s = "On";
            iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            if (m_isTAGSModeOn)
            {
                if (m_bRANTAGSEnable == false)
                    strCmd = "TAGS:AMPlitude:PREAmp:FIRSt On";
                else
                    strCmd = "RAN:AMPlitude:PREAmp:FIRSt On";

                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
            }
            else{
                strCmd = "INTERference:AMPlitude:PREAmp:FIRSt On";
                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
                strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt On";
                sendEquip5GPacket("nPreampMode","SPECtrum:AMPlitude:PREAmp:FIRSt On", 0x02, null);
            }
            // This stores the new state in mPreamp, which the next toggle reads, and redraws the
            // chart.
            updateSpectrumValue(STR_PREAMP,"On");
        } else {
            iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            if (m_isTAGSModeOn)
            {
                if (!m_bRANTAGSEnable)
                    strCmd = "TAGS:AMPlitude:PREAmp:FIRSt Off";
                else
                    strCmd = "RAN:AMPlitude:PREAmp:FIRSt Off";

                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);

            }
            else {
                strCmd = "INTERference:AMPlitude:PREAmp:FIRSt Off";
                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
                strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt Off";
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
            }
            updateSpectrumValue(STR_PREAMP,"Off");
        }
        Log.d("SpectrumControl", " >> SpectrumControl preamp value = " + s + " / " + mPreamp);
    }

    public void updatePreamp2() {
        String s = "Off";
        if (mPreamp2.equals("Off")) {
            // The same attenuation limit as the first preamp applies before switching on.
            if (Integer.parseInt(mAtten) > 20) {
                Toast.makeText(this, R.string.specCtrl_toast_err_invalidpreamp_ca5g, Toast.LENGTH_LONG).show();
                return;
            }
            s = "On";
            iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            if (m_isTAGSModeOn)
            {
                if (!m_bRANTAGSEnable)
                    strCmd = "TAGS:AMPlitude:PREAmp:SECond On";
                else
                    strCmd = "RAN:AMPlitude:PREAmp:SECond On";

                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode", strCmd, 0x02, null);
            }
            else{
                strCmd = "INTERference:AMPlitude:PREAmp:SECOnd On";
                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
                strCmd = "SPECtrum:AMPlitude:PREAmp:SECond On";
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
            }
            updateSpectrumValue(STR_PREAMP2,"On");
        } else {
            iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            if (m_isTAGSModeOn)
            {
                if (!m_bRANTAGSEnable)
                    strCmd = "TAGS:AMPlitude:PREAmp:SECond Off";
                else
                    strCmd = "RAN:AMPlitude:PREAmp:SECond Off";
                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode", strCmd, 0x02, null);
            }
            else{
                strCmd = "INTERference:AMPlitude:PREAmp:SECOnd Off";
                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
                strCmd = "SPECtrum:AMPlitude:PREAmp:SECond Off";
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
            }
            updateSpectrumValue(STR_PREAMP2,"Off");
        }
        Log.d("SpectrumControl", " >> SpectrumControl preamp value = " + s + " / " + mPreamp);
    }

    public void updateBWAuto(String s_span) {

        BigDecimal val = new BigDecimal(s_span);
        double dTmp = val.doubleValue();

        if (mRBWMode.equals("Auto")) {
            // Auto RBW is 1% of the span, stepped in MHz and converted back to Hz. A span of 1 MHz
            // passes 0.01 to findBWStep.
            dTmp = dTmp*0.01;
            Log.d("SpectrumControl", "Calculated bef RBW = " + dTmp);
            dTmp = EagleeyeConvert.findBWStep(dTmp*1.0e-6, 3.0, 0.001);
            dTmp*=1e6;
            // Double.toString always includes a fraction, for example "10000.0". At 1e7 and above
            // it switches to exponent form, such as "1.0E7", so readers of mRBW and mVBW must
            // parse these as doubles.
            String sRBW = String.valueOf(dTmp);
            Log.d("SpectrumControl", "Calculated after RBW = " + sRBW);
            mRBW = sRBW;
            m_specData.setnRBW(mRBW);
        }

        // This runs after the RBW step so it uses the RBW just computed. VBW is RBW times the
        // VBW/RBW ratio.
        if (mVBWMode.equals("Auto")) {
            dTmp = Double.parseDouble(mRBW)*Double.parseDouble(mVBWRBW);
            Log.d("SpectrumControl", "Calculated bef VBW = " + dTmp);
            dTmp = EagleeyeConvert.findBWStep(dTmp*1.0e-6, Double.parseDouble(mRBW), 0.000001);
            dTmp*=1e6;
            String sVBW = String.valueOf(dTmp);
            Log.d("SpectrumControl", "Calculated after VBW = " + sVBW);
            mVBW = sVBW;
            m_specData.setnVBW(mVBW);
        }
    }

    public void updateMarkerValue(String s_param,String s_value) {

        double dTmp;
        double dSpan = Double.parseDouble(mSpan);
        // With grouping off, thousand separators stay out of the stored strings, which are parsed
        // again with Double.parseDouble. Output uses the default locale and at most three fraction
        // digits.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(false);

        try
        {
            // Marker moves keep the span fixed and shift the other two edges, with no 9 kHz to 6
            // GHz clamp. Centre 100 MHz with span 1 MHz gives 99.5 MHz to 100.5 MHz.
            if(s_param.equals(STR_CENTERFREQ))
            {
                BigDecimal val = new BigDecimal(s_value);
                dTmp = val.doubleValue();

                Log.d("SpectrumControl", "cal_marker center = " + formatter.format(dTmp)+ " / " + formatter.format(dSpan));
                mCenterFreq = formatter.format(dTmp);
                m_specData.setLiCenterFreq(mCenterFreq);
                mStartFreq = formatter.format(dTmp - (dSpan * 0.5));
                Log.d("SpectrumControl", "cal_marker Center->mStartFreq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);
                mStopFreq = formatter.format(dTmp + (dSpan * 0.5));
                Log.d("SpectrumControl", "cal_marker Center->mStopFreq = " + mStopFreq);
                m_specData.setLiStopFreq(mStopFreq);
            }

            if(s_param.equals(STR_STARTFREQ))
            {
                BigDecimal val = new BigDecimal(s_value);
                dTmp = val.doubleValue();
                Log.d("SpectrumControl", "cal_marker input = " + formatter.format(dTmp)+ " / " + dSpan);
                mStartFreq = formatter.format(dTmp);
                m_specData.setLiStartFreq(mStartFreq);
                mCenterFreq = formatter.format(dTmp+(dSpan / 2));
                m_specData.setLiCenterFreq(mCenterFreq);
                Log.d("SpectrumControl", "cal_marker start->mCenterFreq = " + mCenterFreq);
                mStopFreq = formatter.format(dTmp+dSpan);
                m_specData.setLiStopFreq(mStopFreq);
                Log.d("SpectrumControl", "cal_marker start->mStopFreq = " + mStopFreq);

            }

            if(s_param.equals(STR_STOPFREQ))
            {
                BigDecimal val = new BigDecimal(s_value);
                dTmp = val.doubleValue();
                Log.d("SpectrumControl", "cal_marker input = " + formatter.format(dTmp)+ " / " + dSpan);
                mStopFreq = formatter.format(dTmp);
                m_specData.setLiStopFreq(mStopFreq);
                mCenterFreq = formatter.format(dTmp-(dSpan / 2));
                m_specData.setLiCenterFreq(mCenterFreq);
                Log.d("SpectrumControl", "cal_marker stop->mCenterFreq = " + mCenterFreq);
                mStartFreq = formatter.format(dTmp-dSpan);
                Log.d("SpectrumControl", "cal_marker stop->mStartFreq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);
            }

        }
        catch (NumberFormatException e) {
            Log.d("SpectrumControl", " updateMarkerValue #Err " + e.getMessage());
        }

        updateChart5G(m_specData);
    }



    //    ====================================================

    public void updateSpectrumValue(String s_param,String s_value) {

        // These are the values from before this update, and the start and stop branches rely on
        // them. They are parsed outside the try, so a bad stored value throws out of the method.
        double dStart = Double.parseDouble(mStartFreq);
        double dStop = Double.parseDouble(mStopFreq);
        double dCenterFreq = Double.parseDouble(mCenterFreq);
        double dSpan = Double.parseDouble(mSpan);

        Log.d("SpectrumControl", "updateSpectrumValue = " + s_param+ " / " + s_value);

        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(false);

        try
        {
            if(s_param.equals(STR_CENTERFREQ))
            {
                BigDecimal val = new BigDecimal(s_value);
                double dTmp;
                dTmp = val.doubleValue();

                Log.d("SpectrumControl", "cal_freq center = " + formatter.format(dTmp)+ " / " + formatter.format(dSpan));
                mCenterFreq = formatter.format(dTmp);
                m_specData.setLiCenterFreq(mCenterFreq);
                double dBias = dTmp + dSpan*0.5;
                if( dBias > 6000*1.0e6)
                {
                    // The stop edge may not pass 6 GHz, so the span shrinks to twice the room left
                    // above the centre. With centre 5.9 GHz and span 400 MHz, the stop edge would
                    // be 6.1 GHz, so span becomes 200 MHz, start 5.8 GHz and stop 6 GHz.
                    mSpan = formatter.format((6000*1.0e6 - dTmp)*2);
                    Log.d("SpectrumControl", "cal_freq Center->mSpan = " + mSpan);
                    m_specData.setLiSpan(mSpan);
                    dSpan = Double.parseDouble(mSpan);
                }

                // The low side only clamps the start edge to 9 kHz and leaves the span unchanged,
                // so near the bottom the centre is no longer midway between start and stop.
                dBias = dTmp - dSpan*0.5;
                if(dBias<9000){
                    dBias = 9000;
                }
                else if( dBias> 5.999999e9){
                    dBias = 5.999999e9;
                }
                mStartFreq = formatter.format(dBias);
                Log.d("SpectrumControl", "cal_freq Center->mStartFreq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);

                dBias = dTmp +dSpan*0.5;
                if( dBias> 6000*1.0e6 ){
                    dBias =6000*1.0e6;
                }

                mStopFreq = formatter.format(dBias);
                Log.d("SpectrumControl", "cal_freq Center->mStopFreq = " + mStopFreq);
                m_specData.setLiStopFreq(mStopFreq);
            }

            if(s_param.equals(STR_STARTFREQ))
            {
                BigDecimal val = new BigDecimal(s_value);
                double dTmp;
                double dBias = 1000;
                dTmp = val.doubleValue();
                mStartFreq = formatter.format(dTmp);
                m_specData.setLiStartFreq(mStartFreq);
                Log.d("SpectrumControl", "cal_freq start->mSpan = " + dStop+ " / " + dTmp);
                // The stop edge stays where it was and the span is whatever lies between. If the
                // new start is at or above the old stop, the span falls back to 1000 Hz. Start 90
                // MHz with stop 110 MHz gives span 20 MHz and centre 100 MHz.
                if( dStop > dTmp) { dBias = dStop - dTmp;}
                mSpan = formatter.format(dBias);
                m_specData.setLiSpan(mSpan);
                Log.d("SpectrumControl", "cal_freq start->mSpan = " + mSpan);
                updateBWAuto(mSpan);
                mCenterFreq = formatter.format(dTmp + dBias/2);
                m_specData.setLiCenterFreq(mCenterFreq);
                Log.d("SpectrumControl", "cal_freq start->mCenterFreq = " + mCenterFreq);
                // Only the stop edge is clamped to 6 GHz, so after a clamp the stored span and
                // centre still come from the unclamped stop.
                dBias = dTmp + dBias;
                if( dBias> 6000*1.0e6 ){
                    dBias =6000*1.0e6;
                }
                mStopFreq = formatter.format(dBias);
                m_specData.setLiStopFreq(mStopFreq);
                Log.d("SpectrumControl", "cal_freq start->mStopFreq = " + mStopFreq);
            }

            if(s_param.equals(STR_STOPFREQ))
            {
                BigDecimal val = new BigDecimal(s_value);
                double dTmp;
                double dBias=1000;
                dTmp = val.doubleValue();
                mStopFreq = formatter.format(dTmp);
                m_specData.setLiStopFreq(mStopFreq);
                // This mirrors the start case. The old start stays fixed, and the span falls back
                // to 1000 Hz when the new stop is at or below it. The start edge is then clamped
                // to 9 kHz.
                if( dStart < dTmp) { dBias = dTmp - dStart;}
                mSpan = formatter.format(dBias);
                m_specData.setLiSpan(mSpan);
                Log.d("SpectrumControl", "cal_freq stop->mSpan = " + mSpan);
                updateBWAuto(mSpan);
                mCenterFreq = formatter.format(dTmp-dBias / 2);
                m_specData.setLiCenterFreq(mCenterFreq);
                Log.d("SpectrumControl", "cal_freq stop->mCenterFreq = " + mCenterFreq);
                dBias = dTmp-dBias;
                if( dBias<9000){
                    dBias =9000;
                }
                mStartFreq = formatter.format(dBias);
                Log.d("SpectrumControl", "cal_freq stop->mStartFreq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);
            }



            if(s_param.equals(STR_SPAN))
            {
                BigDecimal val = new BigDecimal(s_value);
                double dTmp;
                dTmp = val.doubleValue();
                // With gated sweep on, the value goes only to the gate span and mSpan keeps its
                // old value. Start, stop and centre are still rebuilt from the new value.
                if(mTDD_isGatedSweepOn)
                {
                    Log.d("SpectrumControl", "cal_freq input tdd dfValue = " + dTmp);
                    s_value = formatter.format(dTmp);
                    mTDD_Span = s_value;
                    m_specData.setLiSpanGate(mTDD_Span);
                    Log.d("SpectrumControl", "cal_freq input tdd span = " + mTDD_Span);
                }
                else {
                    mSpan = formatter.format(dTmp);
                    m_specData.setLiSpan(mSpan);
                }
                double dStart0 = dCenterFreq - (dTmp*0.5);
                if(dStart0<9000){
                    dStart0 = 9000;
                }
                mStartFreq = formatter.format(dStart0);
                Log.d("SpectrumControl", "cal_freq span->Start Freq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);
                // If the stop edge would pass 6 GHz, it is pinned there and the start moves down
                // so the full span is kept. Centre 5.95 GHz with span 200 MHz gives start 5.8 GHz,
                // stop 6 GHz and centre 5.9 GHz.
                double dStop0 = dStart0 + dTmp ;
                if(dStop0>6000*1.0e6){
                    dStop0 = 6000*1.0e6;
                    dStart0 = dStop0 - dTmp;
                    mStartFreq = formatter.format(dStart0);
                    Log.d("SpectrumControl", "cal_freq span->Start Freq = " + mStartFreq);
                    m_specData.setLiStartFreq(mStartFreq);
                }
                mStopFreq = formatter.format(dStop0);
                Log.d("SpectrumControl", "cal_freq span->Stop Freq = " + mStopFreq);
                m_specData.setLiStopFreq(mStopFreq);
                // The centre is recomputed from the final start, so it follows any clamp above.
                dCenterFreq = dStart0 + dTmp*0.5;
                mCenterFreq = formatter.format(dCenterFreq);
                Log.d("SpectrumControl", "cal_freq span->Center Freq = " + mCenterFreq);
                m_specData.setLiCenterFreq(mCenterFreq);

                if (mRBWMode.equals("Auto")) {
                    dTmp = dTmp*0.01;
                    Log.d("SpectrumControl", "Calculated bef BW = " + dTmp);
                    dTmp = EagleeyeConvert.findBWStep(dTmp*1.0e-6, 3.0, 0.001);
                    dTmp*=1e6;
                    String sRBW = String.valueOf(dTmp);
                    Log.d("SpectrumControl", "Calculated after RBW = " + sRBW);
                    mRBW = sRBW;
                    m_specData.setnRBW(mRBW);
                }

                if (mVBWMode.equals("Auto")) {
                    dTmp = Double.parseDouble(mRBW)*Double.parseDouble(mVBWRBW);
                    dTmp = EagleeyeConvert.findBWStep(dTmp*1.0e-6, Double.parseDouble(mRBW), 0.000001);
                    dTmp*=1e6;
                    String sVBW = String.valueOf(dTmp);
                    Log.d("SpectrumControl", "Calculated after VBW = " + sVBW);
                    mVBW = sVBW;
                    m_specData.setnVBW(mVBW);
                }

            }
        }
        catch (NumberFormatException e) {
            Log.d("SpectrumControl", " updateSpectrumValue #Err " + e.getMessage());
        }

        // These settings are handled outside the try, so they are still stored and pushed to the
        // chart after a frequency value fails to parse.
        if(s_param.equals(STR_REF)) {mRefLevel = s_value; m_specData.setfRefLevel(mRefLevel);}
        if(s_param.equals(STR_SCALE)) {
            mScale = s_value;
            m_specData.setnScaleDiv(mScale);
        }
        if(s_param.equals(STR_PREAMP)) {
            mPreamp = s_value;
            m_specData.setnPreampMode(mPreamp);
        }
        if(s_param.equals(STR_PREAMP2)) {
            mPreamp2 = s_value;
            m_specData.setnPreamp2Mode(mPreamp2);
        }
        if(s_param.equals(STR_ATTEN)) {
            mAtten = s_value;
            m_specData.setnAttenuation(mAtten);
        }
        if(s_param.equals(STR_ATTENMODE)) {

            // Only "Manual" maps to "1". Any other text, including an empty string, maps to "0".
            if (s_value.equals("Manual"))
                mAttenMode = "1";
            else
                mAttenMode = "0";

            m_specData.setnAttenuationMode(mAttenMode);
        }
        if(s_param.equals(STR_EXTOFF)) {
            mExoff = s_value;
            m_specData.setfExternalOffset(mExoff);
        }
        if(s_param.equals(STR_EXTOFFMODE)) {
            mExoffMode = s_value;
            m_specData.setnExternalOffsetMode(s_value);
        }
        if(s_param.equals(STR_RBW)) {
            mRBW = s_value;
            m_specData.setnRBW(mRBW);

            // A manual RBW change only refreshes VBW when VBW is on Auto. updateBWAuto leaves RBW
            // alone unless RBW is also on Auto.
            if (mVBWMode.equals("Auto")) {
                updateBWAuto(mSpan);
            }
        }
        if(s_param.equals(STR_VBW)) {
            mVBW = s_value;
            m_specData.setnVBW(mVBW);
        }
        if(s_param.equals(STR_RBWMODE)) {
            mRBWMode = s_value;
            m_specData.setnRBWMode(mRBWMode);
            if (mRBWMode.equals("Auto")) {updateBWAuto(mSpan);}
        }

        if(s_param.equals(STR_VBWMODE)) {
            mVBWMode = s_value;
            m_specData.setnVBWMode(mVBWMode);
            if (mVBWMode.equals("Auto")) {updateBWAuto(mSpan);}
        }

        if(s_param.equals(STR_VBWRBW)) {
            mVBWRBW = s_value;
            Log.d("SpectrumControl", "input mRBWVBW = " + mVBWRBW);
            m_specData.setnVBWRBW(mVBWRBW);
            if (mVBWMode.equals("Auto")) {updateBWAuto(mSpan);}
        }

        if(s_param.equals(STR_AVERAGE)) {mAVG = s_value;  m_specData.setnAverage(mAVG);}
        if(s_param.equals(STR_SWEEP)) {
            mSweep = s_value;
            // Only "Normal" maps to mode 0, and everything else maps to 1. The raw text stored
            // just above is replaced by the mode number.
            if (s_value.equals("Normal")) {mSweepMode = 0;} else {mSweepMode = 1;}
            mSweep=String.valueOf(mSweepMode);

            Log.d("SpectrumControl", "updateSpectrumValue mSweepMode = " + mSweepMode + " / " + mSweep + " / " + s_value);

            m_specData.setnSweepMode(mSweep);
        }
        // The gated sweep mode is always read back from the setup data, never set from s_value.
        mGatedSweepMode = m_specData.getnGatedSweepMode();

        Log.d("SpectrumControl", "updateSpectrumValue mSpan = " + m_specData.getLiSpan());

        updateChart5G(m_specData);
    }

    public static String FloatToString(Float number){
        if(number == null)
            return null;
        if(number.isNaN() || number.isInfinite())
            return number.toString();
        // Both 0.0 and -0.0 return "0" here.
        if(number == 0.0)
            return "0";
        // Use big decimal to strip trailing 0s and print normal String
        return new BigDecimal(number.toString()).stripTrailingZeros().toPlainString();
    }

    //    =============== Service via Chart Service Method ===============

    public void moveTrackingPosition() {

        // mService must be set before this is called. Measure modes 1 and 2 both also adjust the
        // bar width.
        mService.setmMeasureMode(mMeasureMode,mTrackingPos);

        if (mMeasureMode == 1) {
            setChpBarWidth();
        }
        else if (mMeasureMode == 2) {
            setChpBarWidth();
        }

    }
}
