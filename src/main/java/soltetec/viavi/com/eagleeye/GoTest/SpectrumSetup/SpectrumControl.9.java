/*
 * Keeps the state of a spectrum-analyzer setup screen as strings and turns each user edit into a
 * consistent set of values. updateSpectrumValue is the central entry point: it takes a setting key
 * and a new value, recomputes the dependent frequencies (start, stop, center, span) and any
 * bandwidths in Auto mode, and mirrors every change into m_specData. Every path through it ends by
 * handing m_specData to updateChart5G. updatePreamp2 toggles the second preamp, sends the matching
 * SCPI command and then records the result through updateSpectrumValue. updateMarkerValue moves
 * the frequency window while keeping the span fixed.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

/**
 * The m-prefixed fields hold the current settings as text, and m_specData receives a copy of each
 * change. Frequencies are kept in Hz as grouping-free decimal strings, so the methods reparse them
 * with Double.parseDouble on every call.
 */
public class SpectrumControl extends AppCompatActivity {
    /**
     * Switched between the on and off switch drawables by updatePreamp2, so the picture follows
     * mPreamp2.
     */
    ImageView iv_amp_preamp2;
    // Spectrum control string:
    String STR_CENTERFREQ;
    /**
     * The STR_ fields are the setting keys that updateSpectrumValue and updateMarkerValue compare
     * against the incoming type string with equals, one branch per key.
     */
    String STR_STARTFREQ;
    String STR_STOPFREQ;
    String STR_SPAN;
    String STR_RBW;
    String STR_REF;
    String STR_SCALE;
    String STR_PREAMP;
    String STR_PREAMP2;
    String STR_AVERAGE;
    String STR_SWEEP;
    String STR_ATTEN;
    String STR_ATTENMODE;
    String STR_EXTOFF;
    String STR_EXTOFFMODE;
    String STR_RBWMODE;
    String STR_VBW;
    String STR_VBWMODE;
    String STR_VBWRBW;

    /**
     * Derived only from the sweep text in updateSpectrumValue: "Normal" gives 0 and any other text
     * gives 1.
     */
    private int mSweepMode = 0; // 0:Normal, 1:other sweep modes
    /**
     * Defaults in Hz; the default center is not the midpoint of the default start and stop, so the
     * three only agree after the first frequency edit recomputes them.
     */
    private String mCenterFreq         = "100000000";
    private String mStartFreq          = "9900000";
    private String mStopFreq           = "11000000";
    private String mSpan               = "1000000";
    private String mRBW                = "100000";
    private String mRefLevel           = "0";
    private String mScale              = "10";
    private String mPreamp             = "0";
    /**
     * Holds "On" or "Off"; updatePreamp2 branches on exactly "Off", so any other text counts as
     * on.
     */
    private String mPreamp2            = "Off";
    private String mAtten              = "0";
    private String mExoff              = "0";
    /**
     * Stored as "1" for Manual and "0" otherwise, unlike mRBWMode and mVBWMode, which keep the raw
     * text and are tested against "Auto".
     */
    private String mAttenMode          = "0";
    private String mExoffMode          = "0";
    private String mRBWMode            = "0";
    private String mVBW                = "0";
    private String mVBWMode            = "0";
    /**
     * Multiplier applied to RBW to get the Auto VBW, parsed as a double, so a value such as 3
     * gives a VBW three times the RBW before stepping.
     */
    private String mVBWRBW            = "1";
    private String mAVG                = "0";
    private String mSweep              = "0";
    /**
     * Refreshed from m_specData at the end of every updateSpectrumValue call rather than set
     * directly.
     */
    private String mGatedSweepMode     = "1";
    /**
     * Used instead of mSpan when gated sweep is on, so a span edit in that mode leaves mSpan
     * unchanged.
     */
    private String mTDD_Span;
    private boolean mTDD_isGatedSweepOn;
    SpectrumSetupData m_specData       = new SpectrumSetupData();
    /**
     * Holds the last SCPI command built by updatePreamp2.
     */
    private String strCmd;
    /**
     * Together with m_bRANTAGSEnable this selects the command prefix in updatePreamp2: TAGS mode
     * without RAN gives TAGS, TAGS mode with RAN gives RAN, and otherwise both INTERference and
     * SPECtrum commands are sent.
     */
    private boolean m_isTAGSModeOn;
    private boolean m_bRANTAGSEnable;

    /**
     * Toggles the second preamp from its current text state. Turning it on is refused with a
     * toast, leaving all state untouched, when the attenuation is above 20. mAtten must hold an
     * integer string, because Integer.parseInt throws for text such as "10.5" and nothing here
     * catches it.
     */
    public void updatePreamp2() {
        String data;
        if(mPreamp2.equals("Off")) {
            // Preamp2 can only be switched on while the attenuation is 20 dB or less
            if(Integer.parseInt(mAtten) > 20) {
                // Show Toast here
                Toast.makeText(this, R.string.specCtrl_toast_err_invalidpreamp_ca5g, Toast.LENGTH_LONG).show();
                // Returning here skips the image change, the command and the state update, so
                // mPreamp2 stays "Off".
                return;
            }
            else {
                // Change image to preamp2 on
                iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);

                // Commands are sent before the state is stored; updateSpectrumValue then writes
                // "On" to mPreamp2 and m_specData and redraws the chart.
                if (m_isTAGSModeOn) {
                    if (!m_bRANTAGSEnable) {
                        strCmd = "TAGS:AMPlitude:PREAmp:SECond On";
                    } else {
                        strCmd = "RAN:AMPlitude:PREAmp:SECond On";
                    }
                    Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                    sendEquip5GPacket("nPreampMode", strCmd, 2, null);
                } else {
                    // Outside TAGS mode two commands go out, one for the interference prefix and
                    // one for the spectrum prefix, so both measurement modes get the same preamp
                    // setting.
                    strCmd = "INTERference:AMPlitude:PREAmp:SECOnd On";
                    Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                    sendEquip5GPacket("nPreampMode", strCmd, 2, null);

                    strCmd = "SPECtrum:AMPlitude:PREAmp:SECond On";
                    sendEquip5GPacket("nPreampMode", "SPECtrum:AMPlitude:PREAmp:SECond On", 2, null);
                }
                data = "On";
                updateSpectrumValue(STR_PREAMP2, data);
            }
        }
        else {
            // Change image to preamp2 off
            iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);

            // The off path mirrors the on path but has no attenuation check, so switching off
            // always proceeds.
            if (m_isTAGSModeOn) {
                if (!m_bRANTAGSEnable) {
                    strCmd = "TAGS:AMPlitude:PREAmp:SECond Off";
                } else {
                    strCmd = "RAN:AMPlitude:PREAmp:SECond Off";
                }
                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode", strCmd, 2, null);
            } else {
                strCmd = "INTERference:AMPlitude:PREAmp:SECOnd Off";
                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode", strCmd, 2, null);

                strCmd = "SPECtrum:AMPlitude:PREAmp:SECond Off";
                sendEquip5GPacket("nPreampMode", "SPECtrum:AMPlitude:PREAmp:SECond Off", 2, null);
            }
            data = "Off";
            updateSpectrumValue(STR_PREAMP2, data);
        }
        // data is always assigned here, because the only branch that leaves it unset returns
        // early.
        Log.d("SpectrumControl", " >> SpectrumControl preamp value = " + data + " / " + mPreamp);
    }

    /**
     * Recomputes RBW and then VBW for whichever is in Auto mode, from the given span in Hz. RBW
     * must be done first, because the VBW step reads mRBW and so picks up a freshly computed RBW.
     * Example: span 1000000 gives 1000000*0.01 = 10000 Hz, which is passed as 0.01 MHz to
     * findBWStep, and the result is scaled back by 1000000.
     */
    public void updateBWAuto(String strValue) {
        // BigDecimal accepts text such as "1000000" or "1E6" and throws NumberFormatException on
        // anything else; callers pass the formatted mSpan.
        BigDecimal bValue = new BigDecimal(strValue);
        double dfValue = bValue.doubleValue();
        double fBWValue;
        String strCalValue;

        double fCalBW;

        //RBW/VBW initial
        if(mRBWMode.equals("Auto")) {
            fBWValue = dfValue*0.01;
            Log.d("SpectrumControl", "Calculated bef RBW = " + fBWValue);
            fBWValue = fBWValue*0.000001; // change Hz -> MHz
            fCalBW = EagleeyeUtils.findBWStep(fBWValue, 3, 0.001);
            // String.valueOf on a double stores a result of 10000 as "10000.0", unlike the
            // NumberFormat text used for the frequencies.
            strCalValue = String.valueOf(fCalBW*1000000f);
            Log.d("SpectrumControl", "Calculated after RBW = " + strCalValue);
            mRBW = strCalValue;
            m_specData.setnRBW(strCalValue);
        }
        if(mVBWMode.equals("Auto")) {
            // Starts from the current RBW in Hz, whether it was just recomputed above or entered
            // manually.
            fBWValue = Double.parseDouble(mRBW);

            double fRatio = Double.parseDouble(mVBWRBW);
            fBWValue = fBWValue*fRatio;
            Log.d("SpectrumControl", "Calculated bef VBW = " + fBWValue);
            fBWValue = fBWValue*0.000001; // change Hz -> MHz
            // Unlike the RBW call, the second argument here is the RBW itself in Hz, taken from
            // the parsed mRBW.
            fCalBW = EagleeyeUtils.findBWStep(fBWValue, Double.parseDouble(mRBW), 0.000001);
            strCalValue = String.valueOf(fCalBW*1000000f);
            Log.d("SpectrumControl", "Calculated after VBW = " + strCalValue);
            mVBW = strCalValue;
            m_specData.setnVBW(strCalValue);
        }
    }

    //Marker
    public void updateMarkerValue(String strType, String strValue) {
        double dSpanVal = Double.parseDouble(mSpan);
        double dfValue;
        double fCalStop, fCalStart, fCalCenter;
        // Locale.US with grouping off produces text like "99500000" instead of "99,500,000", so
        // the strings can be reparsed with Double.parseDouble; NumberFormat also rounds to at most
        // three fraction digits.
        NumberFormat f = NumberFormat.getInstance(Locale.US);
        f.setGroupingUsed(false);
        try {
            //// Modify span value with new Freq(center) input value
            if(strType.equals(STR_CENTERFREQ)) {
                BigDecimal bValue = new BigDecimal(strValue);
                dfValue = bValue.doubleValue();

                Log.d("SpectrumControl", "cal_marker center = " + f.format(dfValue) + " / " + f.format(dSpanVal));
                mCenterFreq = f.format(dfValue);
                m_specData.setLiCenterFreq(mCenterFreq);

                // Start freq
                fCalStart = dfValue - dSpanVal * 0.5f;

                //2.Update the start frequency
                mStartFreq = f.format(fCalStart);
                Log.d("SpectrumControl", "cal_marker Center->mStartFreq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);

                // Stop freq
                fCalStop = dfValue + 0.5f * dSpanVal;
                //3.Update the stop frequency
                mStopFreq = f.format(fCalStop);
                Log.d("SpectrumControl", "cal_marker Center->mStopFreq = " + mStopFreq);
                m_specData.setLiStopFreq(mStopFreq);
            }

            // Separate ifs rather than else-if; only one matches because the key fields are
            // compared in turn against the same type string.
            if(strType.equals(STR_STARTFREQ)) {
                BigDecimal bValue = new BigDecimal(strValue);
                dfValue = bValue.doubleValue();

                Log.d("SpectrumControl", "cal_marker input = " + f.format(dfValue) + " / " + dSpanVal);
                // 1.reset the start freq value
                mStartFreq = f.format(dfValue);
                m_specData.setLiStartFreq(mStartFreq);

                // Center freq
                fCalCenter = dfValue + dSpanVal / 2f;
                mCenterFreq = f.format(fCalCenter);
                m_specData.setLiCenterFreq(mCenterFreq);
                Log.d("SpectrumControl", "cal_marker start->mCenterFreq = " + mCenterFreq);

                // Stop freq
                fCalStop = dfValue + dSpanVal;
                mStopFreq = f.format(fCalStop);
                m_specData.setLiStopFreq(mStopFreq);
                Log.d("SpectrumControl", "cal_marker start->mStopFreq = " + mStopFreq);
            }

            if(strType.equals(STR_STOPFREQ)) {
                BigDecimal bValue = new BigDecimal(strValue);
                dfValue = bValue.doubleValue();

                Log.d("SpectrumControl", "cal_marker input = " + f.format(dfValue) + " / " + dSpanVal);
                mStopFreq = f.format(dfValue);
                m_specData.setLiStopFreq(mStopFreq);

                fCalCenter = dfValue - dSpanVal / 2f;
                mCenterFreq = f.format(fCalCenter);
                m_specData.setLiCenterFreq(mCenterFreq);
                Log.d("SpectrumControl", "cal_marker stop->mCenterFreq = " + mCenterFreq);

                // Start freq
                fCalStart = dfValue - dSpanVal;
                mStartFreq = f.format(fCalStart);
                Log.d("SpectrumControl", "cal_marker stop->mStartFreq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);
            }
        }
        catch (NumberFormatException e) {
            Log.d("SpectrumControl", " updateMarkerValue #Err " + e.getMessage());
        }
        // show screen
        updateChart5G(m_specData);
    }


    /**
     * Applies one setting change identified by strType and keeps start, stop, center and span
     * consistent within 9000 to 6000000000 Hz. The four current frequencies are parsed before the
     * try block, so corrupt stored text throws out of this method instead of being logged.
     * Frequency branches catch NumberFormatException from the new value. All other settings are
     * stored as given, and the chart is redrawn at the end in every case.
     */
    public void updateSpectrumValue(String strType, String strValue) {

        double dStartFVal = Double.parseDouble(mStartFreq);
        double dStopFVal = Double.parseDouble(mStopFreq);
        double dCenterFVal = Double.parseDouble(mCenterFreq);

        double dSpanVal = Double.parseDouble(mSpan);
        Log.d("SpectrumControl", "updateSpectrumValue = " + strType + " / " + strValue);
        BigDecimal bValue;
        double dfValue, fCalCenter, fCalStart, fCalStop, fCalSpan, fBWValue, fCalBW;
        String strCalValue;
        double fRatio;
        NumberFormat f = NumberFormat.getInstance(Locale.US);
        f.setGroupingUsed(false);
        try {
            if (strType.equals(STR_CENTERFREQ)) {
                bValue = new BigDecimal(strValue);
                dfValue = bValue.doubleValue();

                Log.d("SpectrumControl", "cal_freq center = " + f.format(dfValue) + " / " + f.format(dSpanVal));
                mCenterFreq = f.format(dfValue);
                m_specData.setLiCenterFreq(mCenterFreq);

                // If the window would extend past 6000000000, the span shrinks so the stop lands
                // exactly on that limit. Example: center 5999500000 with span 2000000 gives span
                // (6000000000-5999500000)*2 = 1000000, start 5999000000 and stop 6000000000.
                if (dfValue + dSpanVal * 0.5f > 6000000000f) {
                    fCalSpan = (6000000000f - dfValue) * 2;
                    mSpan = f.format(fCalSpan);
                    Log.d("SpectrumControl", "cal_freq Center->mSpan = " + mSpan);
                    m_specData.setLiSpan(mSpan);
                    dSpanVal = Double.parseDouble(mSpan);
                }

                // Start freq
                fCalStart = dfValue - dSpanVal * 0.5f;
                // The start is clamped to 9000 on its own, without recomputing span or center, so
                // at low centers the stored window is no longer symmetric around the center.
                if (fCalStart < 9000f) {
                    fCalStart = 9000f;
                } else if (fCalStart > 5999999000.0) {
                    fCalStart = 5999999000.0;
                }

                mStartFreq = f.format(fCalStart);
                Log.d("SpectrumControl", "cal_freq Center->mStartFreq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);

                // Stop freq
                fCalStop = dfValue + dSpanVal * 0.5f;
                if (fCalStop > 6000000000f) {
                    fCalStop = 6000000000f;
                }

                mStopFreq = f.format(fCalStop);
                Log.d("SpectrumControl", "cal_freq Center->mStopFreq = " + mStopFreq);
                m_specData.setLiStopFreq(mStopFreq);

            } if (strType.equals(STR_STARTFREQ)) {
                bValue = new BigDecimal(strValue);
                dfValue = bValue.doubleValue();
                mStartFreq = f.format(dfValue);
                m_specData.setLiStartFreq(mStartFreq);
                Log.d("SpectrumControl", "cal_freq start->mSpan = " + dStopFVal + " / " + dfValue);

                if (dStopFVal > dfValue) {
                    fCalSpan = dStopFVal - dfValue;
                } else {
                    fCalSpan = 1000f;
                }
                mSpan = f.format(fCalSpan);
                m_specData.setLiSpan(mSpan);

                Log.d("SpectrumControl", "cal_freq start->mSpan = " + mSpan);
                // Auto bandwidths are refreshed from the new span before the center is computed;
                // the order does not matter for the frequencies, but m_specData gets both updates
                // before the redraw.
                updateBWAuto(mSpan);

                // Center freq
                fCalCenter = (dfValue) + fCalSpan / 2f;
                mCenterFreq = f.format(fCalCenter);
                m_specData.setLiCenterFreq(mCenterFreq);
                Log.d("SpectrumControl", "cal_freq start->mCenterFreq = " + mCenterFreq);

                // Stop freq
                fCalStop = dfValue + fCalSpan;
                if (fCalStop > 6000000000f) {
                    fCalStop = 6000000000f;
                }
                mStopFreq = f.format(fCalStop);
                m_specData.setLiStopFreq(mStopFreq);
                Log.d("SpectrumControl", "cal_freq start->mStopFreq = " + mStopFreq);
            } if (strType.equals(STR_STOPFREQ)) {
                bValue = new BigDecimal(strValue);
                dfValue = bValue.doubleValue();
                mStopFreq = f.format(dfValue);
                m_specData.setLiStopFreq(mStopFreq);

                if (dStartFVal < dfValue) {
                    fCalSpan = dfValue - dStartFVal;
                } else {
                    fCalSpan = 1000f;
                }
                mSpan = f.format(fCalSpan);
                m_specData.setLiSpan(mSpan);
                Log.d("SpectrumControl", "cal_freq stop->mSpan = " + mSpan);
                updateBWAuto(mSpan);

                // Center freq
                fCalCenter = (dfValue) - fCalSpan / 2f;
                mCenterFreq = f.format(fCalCenter);
                m_specData.setLiCenterFreq(mCenterFreq);
                Log.d("SpectrumControl", "cal_freq stop->mCenterFreq = " + mCenterFreq);

                // Start freq
                fCalStart = dfValue - fCalSpan;
                // Only the lower limit is applied here, because a start derived by subtracting a
                // positive span from the stop can only move downward.
                if (fCalStart < 9000f) {
                    fCalStart = 9000f;
                }
                mStartFreq = f.format(fCalStart);
                Log.d("SpectrumControl", "cal_freq stop->mStartFreq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);

            } if (strType.equals(STR_SPAN)) {
                bValue = new BigDecimal(strValue);
                dfValue = bValue.doubleValue();

                // Gated sweep (TDD) keeps its own span
                if(mTDD_isGatedSweepOn){
                    Log.d("SpectrumControl", "cal_freq input tdd dfValue = " + dfValue);
                    mTDD_Span = f.format(dfValue);
                    m_specData.setLiSpanGate(mTDD_Span);
                    Log.d("SpectrumControl", "cal_freq input tdd span = " + mTDD_Span);
                }
                else{
                    mSpan = f.format(dfValue);
                    m_specData.setLiSpan(mSpan);
                }

                // Uses the center parsed at entry, which is still current because only one branch
                // runs per call.
                fCalStart = dCenterFVal - dfValue * 0.5f;

                if (fCalStart < 9000f) {
                    fCalStart = 9000f;
                }

                mStartFreq = f.format(fCalStart);
                Log.d("SpectrumControl", "cal_freq span->Start Freq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);

                // Stop freq
                fCalStop = fCalStart + dfValue;
                // Hitting the upper limit pins the stop at 6000000000 and moves the start down by
                // the full span, so the window keeps its width.
                if (fCalStop > 6000000000f) {
                    fCalStop = 6000000000f;
                    fCalStart = fCalStop - dfValue;
                    mStartFreq = f.format(fCalStart);
                    Log.d("SpectrumControl", "cal_freq span->Start Freq = " + mStartFreq);
                    m_specData.setLiStartFreq(mStartFreq);
                }
                mStopFreq = f.format(fCalStop);
                Log.d("SpectrumControl", "cal_freq span->Stop Freq = " + mStopFreq);
                m_specData.setLiStopFreq(mStopFreq);

                // Center freq
                fCalCenter = fCalStart + dfValue * 0.5f;

                mCenterFreq = f.format(fCalCenter);
                Log.d("SpectrumControl", "cal_freq span->Center Freq = " + mCenterFreq);
                m_specData.setLiCenterFreq(mCenterFreq);

                // When span changed, update the RBW/VBW that are set to auto
                if (mRBWMode.equals("Auto")) {
                    fBWValue = dfValue * 0.01;
                    Log.d("SpectrumControl", "Calculated bef BW = " + fBWValue);
                    fBWValue = fBWValue * 0.000001; // change Hz -> MHz
                    fCalBW = EagleeyeUtils.findBWStep(fBWValue, 3, 0.001);
                    strCalValue = String.valueOf(fCalBW * 1000000f);
                    Log.d("SpectrumControl", "Calculated after RBW = " + strCalValue);
                    mRBW = strCalValue;
                    m_specData.setnRBW(strCalValue);
                }
                if (mVBWMode.equals("Auto")) {
                    fBWValue = Double.parseDouble(mRBW);
                    fRatio = Double.parseDouble(mVBWRBW);
                    fBWValue = fBWValue * fRatio;

                    fBWValue = fBWValue * 0.000001; // change Hz -> MHz
                    fCalBW = EagleeyeUtils.findBWStep(fBWValue, Double.parseDouble(mRBW), 0.000001);
                    strCalValue = String.valueOf(fCalBW * 1000000f);
                    Log.d("SpectrumControl", "Calculated after VBW = " + strCalValue);
                    mVBW = strCalValue;
                    m_specData.setnVBW(strCalValue);
                }
            }
        } catch (NumberFormatException e) {
            Log.d("SpectrumControl", " updateSpectrumValue #Err " + e.getMessage());
        }

        // The settings below are outside the try block and store the raw text without parsing, so
        // they never throw and never affect the frequencies.
        if (strType.equals(STR_REF)) {
            mRefLevel = strValue;
            m_specData.setfRefLevel(strValue);
        }
        if (strType.equals(STR_SCALE)) {
            mScale = strValue;
            m_specData.setnScaleDiv(strValue);
        }
        if (strType.equals(STR_PREAMP)) {
            mPreamp = strValue;
            m_specData.setnPreampMode(strValue);
        }
        if (strType.equals(STR_PREAMP2)) {
            mPreamp2 = strValue;
            m_specData.setnPreamp2Mode(strValue);
        }
        if (strType.equals(STR_ATTEN)) {
            mAtten = strValue;
            m_specData.setnAttenuation(strValue);
        }
        if (strType.equals(STR_ATTENMODE)) {
            // Only the exact text "Manual" gives "1"; any other text, including "Auto", gives "0".
            if(strValue.equals("Manual")){
                mAttenMode = "1";
            } else{
                mAttenMode = "0";
            }
            m_specData.setnAttenuationMode(mAttenMode);
        }
        if (strType.equals(STR_EXTOFF)) {
            mExoff = strValue;
            m_specData.setfExternalOffset(strValue);
        }
        if (strType.equals(STR_EXTOFFMODE)) {
            mExoffMode = strValue;
            m_specData.setnExternalOffsetMode(strValue);
        }
        // A manual RBW entry refreshes an Auto VBW. If RBW mode is also Auto, updateBWAuto
        // recomputes RBW from the span as well, replacing the value just entered.
        if (strType.equals(STR_RBW)) {
            mRBW = strValue;
            m_specData.setnRBW(strValue);
            if(mVBWMode.equals("Auto")) {
                updateBWAuto(mSpan); //update VBW
            }
        }
        if (strType.equals(STR_VBW)) {
            mVBW = strValue;
            m_specData.setnVBW(strValue);
        }
        if (strType.equals(STR_RBWMODE)) {
            mRBWMode = strValue;
            m_specData.setnRBWMode(strValue);
            // Switching a mode to Auto recomputes at once from the current span; switching to
            // anything else keeps the last value.
            if(mRBWMode.equals("Auto")) {
                updateBWAuto(mSpan);
            }
        }
        if (strType.equals(STR_VBWMODE)) {
            mVBWMode = strValue;
            m_specData.setnVBWMode(strValue);
            if(mVBWMode.equals("Auto")) {
                updateBWAuto(mSpan);
            }
        }
        // A new ratio only takes effect immediately when VBW is in Auto mode; otherwise it is
        // stored for the next Auto recompute.
        if (strType.equals(STR_VBWRBW)) {
            mVBWRBW = strValue;
            Log.d("SpectrumControl", "input mRBWVBW = " + mVBWRBW);
            m_specData.setnVBWRBW(mVBWRBW);
            if(mVBWMode.equals("Auto")) {
                updateBWAuto(mSpan);
            }
        }
        if (strType.equals(STR_AVERAGE)) {
            mAVG = strValue;
            m_specData.setnAverage(strValue);

        }
        // mSweep briefly holds the raw text, then is replaced by "0" for "Normal" or "1"
        // otherwise, so m_specData only ever receives the numeric form.
        if (strType.equals(STR_SWEEP)) {
            mSweep = strValue;
            if(strValue.equals("Normal")){
                mSweepMode = 0;
            } else{
                mSweepMode = 1;
            }
            mSweep = String.valueOf(mSweepMode);
            Log.d("SpectrumControl", "updateSpectrumValue mSweepMode = " + mSweepMode + " / " + mSweep + " / " + strValue);
            m_specData.setnSweepMode(mSweep);
        }
        // Runs on every call, whatever the key, so the gated mode always mirrors m_specData after
        // an update.
        mGatedSweepMode = m_specData.getnGatedSweepMode();

        Log.d("SpectrumControl", "updateSpectrumValue mSpan = " + m_specData.getLiSpan());

        // The redraw happens even when the key matched no branch or the frequency input failed to
        // parse.
        updateChart5G(m_specData);
    }
}
