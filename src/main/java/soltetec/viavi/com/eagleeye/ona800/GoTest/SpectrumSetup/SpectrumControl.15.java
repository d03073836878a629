package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

/**
 * Holds the spectrum settings as numeric strings (frequencies in Hz) and keeps center, start, stop
 * and span consistent within 9 kHz to 6 GHz before handing them to the chart.
 */
public class SpectrumControl extends AppCompatActivity {
    private static final String TAG = "eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl";
    ArrayBlockingQueue<Trace> mTraceDataQueue = null;

    String STR_CENTERFREQ;
    String STR_STARTFREQ;
    String STR_STOPFREQ;
    String STR_SPAN;
    String STR_REF;
    String STR_SCALE;
    String STR_PREAMP;
    String STR_PREAMP2;
    String STR_ATTEN;
    String STR_ATTENMODE;
    String STR_EXTOFF;
    String STR_EXTOFFMODE;
    String STR_RBW;
    String STR_RBWMODE;
    String STR_VBW;
    String STR_VBWMODE;
    String STR_VBWRBW;
    String STR_AVERAGE;
    String STR_SWEEP;

    // spectrum control panel
    private ImageView iv_sensitivity_atten_switch, iv_amp_preamp;
    private ImageView iv_sweep_switch;
    private TextView tv_specCtl_chp_bw, tv_measure_bw_value, tv_measure_tracking_value;
    private TextView tv_spectrumhold;
    // spectrum chart
    private ChartService_spectrum_control mSpectrumChartService;

    // limit line
    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;
    // chart mode, 0-rssi, 1-chp, 2-peak
    private int mMeasureMode = 0;
    private float mMeasureBW = 1.0f, mMeasureBW_banCnt = 1.0f;
    // limit line
    private boolean mPowerLimit_line_current = true;
    private boolean mPowerLimit_line_rssi = true;
    private boolean mPowerLimit_line_chp = true;
    private boolean mPowerLimit_line_peak = true;
    // sweep, 0-normal, 1-fast
    private int mSweepMode = 0;
    /**
     * Chart column from 0 to 500, where 250 is the center frequency.
     */
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";
    private boolean mStatusHold = false;
    SpectrumSetupData mSpectrumSetupData = new SpectrumSetupData();
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private String mSensitivity_AttenMode = "";
    // scpi mode
    private String mCenterFreq = "100000000"; // 100MHz
    private String mStartFreq = "9900000"; // 9.9MHz
    private String mStopFreq = "11000000"; // 11MHz
    private String mSpan = "1000000"; // 1MHz
    private String mRBW = "100000"; // 100KHz
    private String mVBW = "0";
    private String mRefLevel = "0"; // 0dBm
    private String mScale = "10"; // 10dBdiv
    private String mPreamp = "Off";
    private String mPreamp2 = "Off";
    /**
     * Uses elapsedRealtime, so it is not affected by changes to the wall clock.
     */
    private long mLastSettingChangedAtMs = 0;
    /**
     * Cleared together with the stable count whenever the preamp setting changes.
     */
    private String mPreampEchoLastValue = null;
    private int mPreampEchoStableCount = 0;
    private String mAtten = "0"; // 0dB
    private String mAttenMode = "0";
    private String mExtOff = "0"; // 0dB
    private String mExtOffMode = "Off";
    private String mRBWMode = "0";
    private String mVBWMode = "0";
    private String mVBWRBW = "1";
    private String mAverage = "0";
    private String mSweep = "0";

    // TDD gated sweep state
    private String mGatedSweepMode = "1";
    private boolean mTDD_GatedSweepActive = false;

    /**
     * Each measure mode keeps its own limit value and on/off flag. An unknown mode leaves the
     * current values as they are but still pushes them to the chart.
     */
    public void setRefreshLimitLine() {
        switch (mMeasureMode) {
            case 0: // rssi
                mPowerLimit_current = mPowerLimit_rssi;
                mPowerLimit_line_current = mPowerLimit_line_rssi;
                break;
            case 1: // chp
                mPowerLimit_current = mPowerLimit_chp;
                mPowerLimit_line_current = mPowerLimit_line_chp;
                break;
            case 2: // peak
                mPowerLimit_current = mPowerLimit_peak;
                mPowerLimit_line_current = mPowerLimit_line_peak;
                break;
            default:
                break;
        }
        mSpectrumChartService.setLimitline(mPowerLimit_current);
        mSpectrumChartService.setIsLimitLine(mPowerLimit_line_current);
    }

    /**
     * Stores the value only. The chart keeps the old line until setRefreshLimitLine runs.
     */
    public void setLimitlineValue(int _value) {
        switch (mMeasureMode) {
            case 0: // rssi
                mPowerLimit_rssi = _value;
                break;
            case 1: // chp
                mPowerLimit_chp = _value;
                break;
            case 2: // peak
                mPowerLimit_peak = _value;
                break;
            default:
                break;
        }
        mPowerLimit_current = _value;

        Log.d(TAG, "limit line value, measure mode = " + mMeasureMode + ", value = " + mPowerLimit_current);
    }

    public void setLimitlineEnable(boolean _enabled) {
        switch (mMeasureMode) {
            case 0: // rssi
                mPowerLimit_line_rssi = _enabled;
                break;
            case 1: // chp
                mPowerLimit_line_chp = _enabled;
                break;
            case 2: // peak
                mPowerLimit_line_peak = _enabled;
                break;
            default:
                break;
        }
        mPowerLimit_line_current = _enabled;

        Log.d(TAG, "limit line enabled, measure mode = " + mMeasureMode + ", enabled = " + mPowerLimit_line_current);
    }

    public void setSweepMode() {
        // no switch to fast mode while TDD gated sweep is active
        if (mSweepMode == 0 && mTDD_GatedSweepActive) {
            Toast.makeText(this, R.string.specCtrl_toast_gatedsweepfast, Toast.LENGTH_SHORT).show();
            return;
        }

        mSweepMode = (mSweepMode == 0) ? 1 : 0;
        iv_sweep_switch.setImageResource((mSweepMode != 0)
                ? R.drawable.map_spectrum_control_sweepmode_switch_fast
                : R.drawable.map_spectrum_control_sweepmode_switch_normal);
        String value = (mSweepMode != 0) ? "Fast" : "Normal";
        mScpi.setSweepType(value);
        updateSpectrumValue(STR_SWEEP, value);

        Log.d(TAG, "sweep mode = " + value);
    }

    public void setSpectrumHold() {
        // Chart hold is set before the instrument command and before mStatusHold is updated.
        boolean holdFlag = !mStatusHold;
        String holdValue = (holdFlag) ? "On" : "Off";
        mSpectrumChartService.setSpectrumHold(holdFlag);
        mScpi.setHold(holdValue);
        mStatusHold = holdFlag;
        tv_spectrumhold.setVisibility((mStatusHold) ? View.VISIBLE : View.GONE);

        if (mMin_graph || mMax_graph){
            holdtimer(!holdFlag);
            // On entering hold, min/max traces are shown again and the chart is redrawn so they
            // stay visible.
            if (holdFlag){
                if (mMin_graph)
                    mSpectrumChartService.setMin_graph_show(true);
                if (mMax_graph)
                    mSpectrumChartService.setMax_graph_show(true);
                mSpectrumChartService.refreshChart();
            }
        }

        Log.d(TAG, "spectrum hold = " + holdValue);
    }

    public void resetTrackingPositionByFreqMove() {
        // Recomputed before the zero-span return, so the band count is refreshed even when the
        // position is not.
        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);

        // With a zero span there is no Hz-per-column step, so the position is left as it is.
        if (parseLongSafe(mSpan) == 0){
            return;
        }

        String mSpanTemp = mSpan;
        // Dropping the last two digits makes the per-column step come out even. For example,
        // 1499999 becomes 1499900, which gives 2998 Hz per column.
        if ((long) Double.parseDouble(mSpanTemp) > 100){
            mSpanTemp = mSpan.substring(0, mSpan.length()-2) + "00"; // 1499999 => 1499900
        }

        long centerFreq = parseLongSafe(mCenterFreq);
        // mTrackingPosFreq must already hold a numeric frequency here, or parseDouble throws.
        long position = (long) Double.parseDouble(mTrackingPosFreq) - centerFreq;
        long localSpan = (long) Double.parseDouble(mSpanTemp) / 500;

        // A span under 500 Hz gives a step of 0, and the raw Hz offset is then used as the column.
        if (localSpan != 0)
            position = position / localSpan;

        // Example: span 1 MHz (2000 Hz per column), center 100 MHz, tracking at 100.1 MHz gives an
        // offset of 50, so the column is 300.
        mTrackingPos = (int)position + 250;
        boolean isOverRange = false;
        // A column past the right edge snaps to center here. A negative column is caught by the
        // range check below.
        if (mTrackingPos > 500){
            mTrackingPos = 250;
        }

        if (mMeasureMode > 0){
            // In channel-power and peak modes, the whole band of half-width mMeasureBW_banCnt must
            // fit within 0 to 500.
            if (mTrackingPos - mMeasureBW_banCnt < 0 || mTrackingPos + mMeasureBW_banCnt > 500)
                isOverRange = true;
        }else{
            if (mTrackingPos < 0 || mTrackingPos > 500)
                isOverRange = true;
        }

        // recalculate tracking position of edge frequency
        long freqTrackingPos = centerFreq - (parseLongSafe(mSpanTemp) / 500 * (250 - mTrackingPos));

        mTrackingPosFreq = String.valueOf(freqTrackingPos);
        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(freqTrackingPos, true));

        // Out of range: tracking goes back to center and the band count is recomputed for column
        // 250.
        if (isOverRange){
            mTrackingPos = 250;
            mTrackingPosFreq = mCenterFreq;
            mMeasureBW_banCnt = calTrackingBwban(250);
            tv_measure_bw_value.setText(EagleeyeConvert.convertToStringRepresentation(mMeasureBW, true));
            tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw) + ": " + EagleeyeConvert.convertToStringRepresentation(mMeasureBW, true));
            tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mTrackingPosFreq), true));
        }
        Log.d(TAG, "tracking position = " + mTrackingPos + ", frequency = " + mTrackingPosFreq + ", measure bandwidth = " + mMeasureBW + ", reset = " + isOverRange);

        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);
        mSpectrumChartService.setChbw(mMeasureBW);

        moveTrackingPosition();

    }

    public void updatePreamp() {
        boolean isPreampOn = mPreamp.equals("On");
        // Refuses to turn the preamp on while attenuation is 20 dB or more. mAtten must parse as
        // an integer.
        if (!isPreampOn && Integer.parseInt(mAtten) >= 20) {
            Toast.makeText(this, R.string.specCtrl_toast_err_invalidpreamp_ona800, Toast.LENGTH_LONG).show();
            return;
        }

        // mPreamp still holds the old state, so the icon and value shown are the opposite of it.
        iv_amp_preamp.setImageResource((isPreampOn) ? R.drawable.map_spectrum_control_ampscale_pream_switch_off
                : R.drawable.map_spectrum_control_ampscale_pream_switch_on);
        String preampValue = ((isPreampOn) ? "Off" : "On");
        // switching preamp clears the queued traces
        mScpi.setPreamp(preampValue);
        // Cleared after the command so traces taken at the previous gain are not drawn.
        mTraceDataQueue.clear();
        // This also stamps the change time and resets the preamp echo tracking.
        updateSpectrumValue(STR_PREAMP, preampValue);

        Log.d(TAG, "preamp = " + preampValue);
    }

    public void updateBW(String span) {
        // BigDecimal also accepts exponent forms such as "1.0E7" from String.valueOf.
        double dbSpan = new BigDecimal(span).doubleValue();

        if (mRBWMode.equals("Auto")) {
            // Auto RBW starts from 1% of span, passed in MHz and converted back to Hz. A 1 MHz
            // span passes 0.01.
            double rbw = EagleeyeConvert.findBWStep(0.01 * dbSpan * 1E-6, 3e0, 1E-3);
            mRBW = String.valueOf(rbw * 1E6);
            mSpectrumSetupData.setnRBW(mRBW);
        }

        // Runs after auto RBW, so VBW is derived from the freshly computed RBW times the VBW/RBW
        // ratio.
        if (mVBWMode.equals("Auto")) {
            double vbw = EagleeyeConvert.findBWStep(Double.parseDouble(mRBW) * Double.parseDouble(mVBWRBW) * 1E-6, Double.parseDouble(mRBW), 1E-6);
            mVBW = String.valueOf(vbw * 1E6);
            mSpectrumSetupData.setnVBW(mVBW);
        }

        Log.d(TAG, "auto bandwidth, rbw = " + mRBW + ", vbw = " + mVBW);
    }

    public void moveTrackingPosition() {
        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);
        // Only channel-power and peak modes draw a band bar.
        if (mMeasureMode == 1 || mMeasureMode == 2)
            setChpBarWidth();
    }

    /**
     * Keeps the span fixed and moves the other two edges. Unlike updateSpectrumValue, nothing is
     * clamped to the 9 kHz to 6 GHz range. Example: span 1 MHz and start 99.5 MHz give center 100
     * MHz and stop 100.5 MHz.
     */
    public void updateMarkerValue(String name,String value) {

        double dbSpan = Double.parseDouble(mSpan);
        NumberFormat format = NumberFormat.getInstance();
        // Grouping is removed so the strings parse back with Double.parseDouble.
        format.setGroupingUsed(false); // 千分位符去掉
        try{
            double dbCenter = new BigDecimal(value).doubleValue();

            if(name.equals(STR_CENTERFREQ)){
                mCenterFreq = format.format(dbCenter);
                mStartFreq = format.format(dbCenter - (dbSpan / 2.0d));
                mStopFreq = format.format(dbCenter + (dbSpan / 2.0d));
            }else if(name.equals(STR_STARTFREQ)){
                mStartFreq = format.format(dbCenter);
                mCenterFreq = format.format(dbCenter + (dbSpan / 2.0d));
                mStopFreq = format.format(dbCenter + dbSpan);
            }else if(name.equals(STR_STOPFREQ)){
                mStopFreq = format.format(dbCenter);
                mCenterFreq = format.format(dbCenter - (dbSpan / 2.0d));
                mStartFreq = format.format(dbCenter - dbSpan);
            }

            mSpectrumSetupData.setLiCenterFreq(mCenterFreq);
            mSpectrumSetupData.setLiStartFreq(mStartFreq);
            mSpectrumSetupData.setLiStopFreq(mStopFreq);

            Log.d(TAG, name + " = " + value
                    + ", center = " + mCenterFreq + ", start = " + mStartFreq + ", stop = " + mStopFreq);

        }catch (NumberFormatException nfe){
            Log.e(TAG , "frequency not numeric = " + value, nfe);
        }
        // Runs even when the value was not numeric, redrawing with the unchanged settings.
        updateChart(mSpectrumSetupData);
    }

    public void updateSpectrumValue(String name,String value) {
        double startV = Double.parseDouble(mStartFreq);
        double stopV = Double.parseDouble(mStopFreq);
        double centerV = Double.parseDouble(mCenterFreq);
        double spanV = Double.parseDouble(mSpan);
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false); // 千分位符去掉
        if (name.equals(STR_CENTERFREQ)) {
            double dbCenter = new BigDecimal(value).doubleValue();
            mCenterFreq = format.format(dbCenter);
            mSpectrumSetupData.setLiCenterFreq(mCenterFreq);
            double maxFreq = 6000000000d;
            // Shrinks the span so stop stays at or below 6 GHz. For example, center 5.9995 GHz
            // with span 2 MHz becomes span 1 MHz.
            if (dbCenter + (spanV / 2.0d) > maxFreq){
                mSpan = format.format((maxFreq - dbCenter) * 2);
                mSpectrumSetupData.setLiSpan(mSpan);
                spanV = Double.parseDouble(mSpan);
            }

            startV = dbCenter - (spanV / 2.0d);
            double minFreq = 9000d;
            double maxStart = 5999999000d;
            if(startV<minFreq){
                startV = minFreq;
            } else if(startV>maxStart){
                startV = maxStart;
            }
            mStartFreq = format.format(startV);
            mSpectrumSetupData.setLiStartFreq(mStartFreq);


            mStopFreq = format.format(Math.min(dbCenter + (spanV / 2.0d), maxFreq));
            mSpectrumSetupData.setLiStopFreq(mStopFreq);

        }else if(name.equals(STR_STARTFREQ)){
            double dbStart = new BigDecimal(value).doubleValue();
            mStartFreq = format.format(dbStart);
            mSpectrumSetupData.setLiStartFreq(mStartFreq);

            // If start is at or above stop, a 1000 Hz span is used.
            double dbSpan =	 1000d;
            if(stopV>dbStart){
                dbSpan = stopV - dbStart;
            }
            mSpan = format.format(dbSpan);
            mSpectrumSetupData.setLiSpan(mSpan);
            updateBW(mSpan);

            double maxFreq = 6000000000d;
            mCenterFreq  =  format.format(dbSpan/2.0d + dbStart);
            mSpectrumSetupData.setLiCenterFreq(mCenterFreq );

            mStopFreq = format.format(Math.min(dbStart + dbSpan, maxFreq));
            mSpectrumSetupData.setLiStopFreq(mStopFreq);

        }
        else if(name.equals(STR_STOPFREQ)){
            double dbStop = new BigDecimal(value).doubleValue();
            mStopFreq = format.format(dbStop);
            mSpectrumSetupData.setLiStopFreq(mStopFreq);

            double dbSpan =	 1000d;
            if(startV<dbStop){
                dbSpan = dbStop - startV;
            }
            mSpan = format.format(dbSpan);
            mSpectrumSetupData.setLiSpan(mSpan);
            updateBW(mSpan);

            double minFreq = 9000d;
            mCenterFreq =format.format(dbStop - (dbSpan/2.0d));
            mSpectrumSetupData.setLiCenterFreq(mCenterFreq);

            mStartFreq = format.format(Math.max(dbStop - dbSpan,minFreq));
            mSpectrumSetupData.setLiStartFreq(mStartFreq);

        }
        else if(name.equals(STR_SPAN)){
            double dbSpan = new BigDecimal(value).doubleValue();
            mSpan = format.format(dbSpan);
            mSpectrumSetupData.setLiSpan(mSpan);

            double minFreq = 9000d;
            // Start is clamped to 9 kHz first, then the window is shifted down if stop passes 6
            // GHz. The center is then recomputed from start, so it can move. Example: center 1 MHz
            // with span 4 MHz gives start 9 kHz, stop 4.009 MHz and center 2.009 MHz.
            startV = Math.max(centerV - (dbSpan/2.0d),minFreq);
            double maxFreq = 6000000000d;
            stopV = startV + dbSpan;
            if(stopV >maxFreq){
                stopV = maxFreq;
                startV = maxFreq - dbSpan;
            }

            mStartFreq = format.format(startV);
            mSpectrumSetupData.setLiStartFreq(mStartFreq);
            mStopFreq = format.format(stopV);
            mSpectrumSetupData.setLiStopFreq(mStopFreq);


            double center = startV+dbSpan/2.0d ;
            mCenterFreq = format.format(center);
            mSpectrumSetupData.setLiCenterFreq(mCenterFreq);

            updateBW(String.valueOf(dbSpan));
        }else if(name.equals(STR_REF)){
            mRefLevel = value;
            mSpectrumSetupData.setfRefLevel(mRefLevel);
        }else if(name.equals(STR_SCALE)){
            mScale = value;
            mSpectrumSetupData.setnScaleDiv(mScale);
        }else if(name.equals(STR_PREAMP)){
            mPreamp = value;
            mSpectrumSetupData.setnPreampMode(mPreamp);
            mLastSettingChangedAtMs = SystemClock.elapsedRealtime();
            mPreampEchoLastValue = null;
            mPreampEchoStableCount = 0;
        }else if(name.equals(STR_PREAMP2)){
            mPreamp2 = value;
            mSpectrumSetupData.setnPreamp2Mode(mPreamp2);
        }else if(name.equals(STR_ATTEN)){
            mAtten = value;
            mSpectrumSetupData.setnAttenuation(mAtten);
            mLastSettingChangedAtMs = SystemClock.elapsedRealtime();
        }else if(name.equals(STR_ATTENMODE)){
            // Stored as "1" for Manual and "0" for anything else, matching the modes
            // setSensitivityAttenStatus accepts.
            mAttenMode = value.equals("Manual") ?"1":"0";
            mSpectrumSetupData.setnAttenuationMode(mAttenMode);
        }else if(name.equals(STR_EXTOFF)){
            mExtOff = value;
            mSpectrumSetupData.setfExternalOffset(mExtOff);
        }else if(name.equals(STR_EXTOFFMODE)){
            mExtOffMode = value;
            mSpectrumSetupData.setnExternalOffsetMode(mExtOffMode);
        }else if(name.equals(STR_RBW)){
            mRBW = value;
            mSpectrumSetupData.setnRBW(mRBW);
            // If RBW mode is also Auto, updateBW recomputes RBW from the span and replaces the
            // value just stored.
            if(mVBWMode.equals("Auto")){
                updateBW(mSpan);
            }
        }else if(name.equals(STR_VBW)){
            mVBW = value;
            mSpectrumSetupData.setnVBW(mVBW);
        }else if(name.equals(STR_RBWMODE)){
            mRBWMode = value;
            mSpectrumSetupData.setnRBWMode(mRBWMode);
            if(mRBWMode.equals("Auto")){
                updateBW(mSpan);
            }
        }else if(name.equals(STR_VBWMODE)){
            mVBWMode = value;
            mSpectrumSetupData.setnVBWMode(mVBWMode);
            if(mVBWMode.equals("Auto")){
                updateBW(mSpan);
            }
        }else if(name.equals(STR_VBWRBW)){
            mVBWRBW = value;
            mSpectrumSetupData.setnVBWRBW(mVBWRBW);
            if(mVBWMode.equals("Auto")){
                updateBW(mSpan);
            }
        }else if(name.equals(STR_AVERAGE)){
            mAverage = value;
            mSpectrumSetupData.setnAverage(mAverage);
        }else if(name.equals(STR_SWEEP)){
            // Any value other than "Normal" counts as fast. The switch icon is not updated here.
            mSweepMode = value.equals("Normal")?0:1;
            mSweep = String.valueOf(mSweepMode);
            mSpectrumSetupData.setnSweepMode(mSweep);
        }

        // keep gated sweep mode in sync with the setup data
        mGatedSweepMode = mSpectrumSetupData.getnGatedSweepMode();
        updateChart(mSpectrumSetupData);
    }

    public void updateSweepMode(int mode) {
        // Any mode other than 1 means normal. No instrument command is sent.
        mSweepMode = (mode == 1) ? 1 : 0;
        iv_sweep_switch.setImageResource((mSweepMode == 1)
                ? R.drawable.map_spectrum_control_sweepmode_switch_fast
                : R.drawable.map_spectrum_control_sweepmode_switch_normal);
    }

    public void setSensitivityAttenStatus(String _mode) {
        // Values other than "0" and "1" are ignored, leaving the previous mode and icon.
        if (_mode.equals("0") || _mode.equals("1")) {
            mSensitivity_AttenMode = _mode;
            iv_sensitivity_atten_switch.setImageResource((_mode.equals("0"))
                    ? R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto
                    : R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
        }
    }
}
