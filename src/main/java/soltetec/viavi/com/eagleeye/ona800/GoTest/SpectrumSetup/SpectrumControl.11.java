package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

/**
 * Manages user interactions of Spectrum Control Menu.
 */
public class SpectrumControl extends AppCompatActivity {

    // Convenience number used by the numeric-keypad conversion methods.
    private static final BigDecimal MHZ = new BigDecimal("1000000");

    // Keys used when updating spectrum state.
    String STR_CENTERFREQ;
    String STR_STARTFREQ;
    String STR_STOPFREQ;
    String STR_SPAN;
    String STR_REF;
    String STR_SCALE;
    String STR_ATTEN;
    String STR_ATTENMODE;
    String STR_RBW;
    String STR_RBWMODE;
    String STR_VBW;
    String STR_VBWMODE;
    String STR_EXTOFF;
    String STR_EXTOFFMODE;
    String STR_AVERAGE;

    // Bottom view flipper that switches between the control views and the keypad.
    private ViewFlipper btmFlipper;

    // Spectrum control services and data models.
    private ChartService_spectrum_control mSpectrumChartService;

    // Power limit line.
    private RelativeLayout rl_limit_edit_btn;
    private RelativeLayout rl_limit_edit;
    private TextView tv_limit_dbm;

    public int btnlimit_OFF;
    public int btnlimit_ON;
    private TextView tv_limit_value;
    private ImageView iv_limit_switch;
    private int mPowerLimit_current = -50;

    private TextView tv_specCtl_chp_bw;

    // Measure mode.
    private int mMeasureMode = 0;
    private float mMeasureBW = 1;
    private float mMeasureBW_banCnt = 1;
    private int mTrackingPos = 250;  // Center of the 500-position chart.
    private String mTrackingPosFreq = "";
    ArrayBlockingQueue<Trace> mTraceDataQueue = null;

    // Flipper child shown once a keypad value has been applied.
    public int mKeypayCallViewNo = 2;

    // Hold min/max parameters.
    private int mMinMax_interval = 10;  // 10 sec

    // Marker parameters.
    private int mMarkerActiveNo = 0;
    /**
     * One chart position per marker, indexed by mMarkerActiveNo.
     */
    private int[] mMarkerPosition = new int[6];

    // Parameter used for IndexValueInputView.
    public int mBWTarget = 0;   // 0: Resolution Bandwidth; 1: Video Bandwidth.

    private String mSensitivity_Span = "";
    private String mSensitivity_Rbw = "";
    /**
     * Sensitivity preamp uses "1" for on and "0" for off, as set in applySensitivityAtten.
     */
    private String mSensitivity_RbwMode = "";  // 0: Auto; 1: Manual
    private String mSensitivity_Atten = "";
    private String mSensitivity_Preamp = "";

    /**
     * Frequencies, span and RBW are kept in Hz as plain digit strings because they are parsed with
     * Double.parseDouble and Long.parseLong.
     */
    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";
    private String mSpan = "1000000";
    private String mRBW = "100000";
    private String mPreamp = "Off";

    private TextView tv_keypad_unit;

    private TextView tv_hold_time1;
    private TextView tv_measure_bw_value;
    private TextView tv_measure_tracking_value;

    private ImageView iv_sensitivity_rbw_auto;

    private int mTDD_StdSignal = 0;
    private String mTDD_GatePeriod = "10";
    private String mTDD_ZeroSpanTime = "10";
    private boolean mTAGS_ModeActive = false;

    /**
     * Validates center frequency and forwards it to analyzer when valid.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyCenterFrequency(BigDecimal tmpDecimalVal) {
        // Hold traces are reset before validation, so they are cleared even when the entered value
        // is rejected.
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

        String str_unit = tv_keypad_unit.getText().toString();

		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "centre frequency = " + tmpDecimalVal + " " + str_unit);

        /* Ensure the centre frequency fits into the range of spans */
        double[] centerRange = FrequencyRangeClamp.centerBoundsForSpan(Double.parseDouble(this.mSpan));
        // The comparison is done in MHz. The Hz bounds are scaled by 1e-6 to match, and a null
        // result means the value was rejected and a message was shown.
        if (checkRangedValue(tmpDecimalVal.divide(MHZ), centerRange[0] * 1e-6, centerRange[1] * 1e-6,
                R.string.specCtrl_toast_err_range_check_decimal_mhz) == null) {
            return;
        }

        // The stored value stays in Hz while the analyzer is sent MHz.
        String strSaveString = tmpDecimalVal.toPlainString();
        // BigDecimal.divide without a MathContext throws when the result does not terminate.
        // Dividing by 10^6 always terminates, so this is exact. toPlainString keeps plain digits,
        // for example "100" rather than an exponent form, for the analyzer command.
        String str_freq = tmpDecimalVal.divide(MHZ).toPlainString();

        mScpi.setCenterFrequency(str_freq);
        // Queued traces are cleared after the setting is sent, so traces taken under the old
        // setting are not drawn.
        mTraceDataQueue.clear();

        updateSpectrumValue(STR_CENTERFREQ, strSaveString);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Validates start frequency and applies it.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyStartFrequency(BigDecimal tmpDecimalVal) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

        String str_unit = tv_keypad_unit.getText().toString();

		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "start frequency = " + tmpDecimalVal + " " + str_unit);

        /* Ensure the start frequency fits into the range */
        double[] startRange = FrequencyRangeClamp.startBoundsForStop(Double.parseDouble(this.mStopFreq));
        if ((tmpDecimalVal.doubleValue() < startRange[0])
                || (tmpDecimalVal.doubleValue() > startRange[1])) {
            rejectKeypadValueKeepingText(tmpDecimalVal,
                    R.string.specCtrl_toast_err_range_check_decimal_mhz,
                    startRange[0] * 1e-6, startRange[1] * 1e-6);
            return;
        }

        String str_freq = tmpDecimalVal.divide(MHZ).toPlainString();
        String strSaveString = tmpDecimalVal.toPlainString();

        mScpi.setStartFrequency(str_freq);
        mTraceDataQueue.clear();

        updateSpectrumValue(STR_STARTFREQ, strSaveString);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Validates stop frequency and applies it.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyStopFrequency(BigDecimal tmpDecimalVal) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

        String str_unit = tv_keypad_unit.getText().toString();

		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "stop frequency = " + tmpDecimalVal + " " + str_unit);

        /* Ensure the stop frequency fits into the range */
        double[] stopRange = FrequencyRangeClamp.stopBoundsForStart(Double.parseDouble(this.mStartFreq));
        if ((tmpDecimalVal.doubleValue() < stopRange[0])
                || (tmpDecimalVal.doubleValue() > stopRange[1])) {
            rejectKeypadValueKeepingText(tmpDecimalVal,
                    R.string.specCtrl_toast_err_range_check_decimal_mhz,
                    stopRange[0] * 1e-6, stopRange[1] * 1e-6);
            return;
        }

        String str_freq = tmpDecimalVal.divide(MHZ).toPlainString();
        String strSaveString = tmpDecimalVal.toPlainString();

        mScpi.setStopFrequency(str_freq);
        mTraceDataQueue.clear();

        updateSpectrumValue(STR_STOPFREQ, strSaveString);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Validates span and adjusts the measure bandwidth to it.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applySpan(BigDecimal tmpDecimalVal) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

        String str_unit = tv_keypad_unit.getText().toString();

		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "span = " + tmpDecimalVal + " " + str_unit);

        /* Ensure the span fits into permitted range */
        double doubleVal = tmpDecimalVal.doubleValue();
        double[] limitSpanRangeNormal = FrequencyRangeClamp.spanBoundsForCenter(Double.parseDouble(this.mCenterFreq));
        if ((doubleVal < limitSpanRangeNormal[0])
                || (doubleVal > limitSpanRangeNormal[1])) {
            rejectKeypadValueKeepingText(tmpDecimalVal,
                    R.string.specCtrl_toast_err_range_check_decimal_mhz,
                    limitSpanRangeNormal[0] * 1e-6, limitSpanRangeNormal[1] * 1e-6);
            return;
        }

        // In TAGS mode a span must pass both the normal range and the TAGS range.
        double[] limitSpanRangeTags = FrequencyRangeClamp.spanBoundsForCenterTags();
        if (mTAGS_ModeActive) {
            if ((doubleVal < limitSpanRangeTags[0])
                    || (doubleVal > limitSpanRangeTags[1])) {
                rejectKeypadValueKeepingText(tmpDecimalVal,
                        R.string.specCtrl_toast_err_range_check_decimal_mhz,
                        limitSpanRangeTags[0] * 1e-6, limitSpanRangeTags[1] * 1e-6);
                return;
            }
        }

        String str_freq = tmpDecimalVal.divide(MHZ).toPlainString();
        String strSaveString = tmpDecimalVal.toPlainString();

        mScpi.setSpan(str_freq);
        mTraceDataQueue.clear();

        updateSpectrumValue(STR_SPAN, strSaveString);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

        // In measure modes 1 and 2 a measure bandwidth wider than the new span is narrowed to the
        // span. mMeasureBW_banCnt is computed again after mMeasureBW changes.
        if (mMeasureMode == 1 || mMeasureMode == 2) {
            mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
            if (mMeasureBW > doubleVal) {
                NumberFormat nf = NumberFormat.getInstance();
                // Grouping is turned off so mSpan stays parseable by Double.parseDouble;
                // "1,000,000" would fail.
                nf.setGroupingUsed(false);
                mMeasureBW = (float) doubleVal;
                mSpan = nf.format(doubleVal);
                mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                mSpectrumChartService.setChbw(mMeasureBW);
                mSpectrumChartService.setmMeasureMode(mMeasureMode,mTrackingPos);
            }
        }
    }

    /**
     * Validates reference level and applies it.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     * @param mRefLevel     Reference level string.
     */
    private void applyReferenceLevel(BigDecimal tmpDecimalVal, String mRefLevel) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal, -150.0, 100.0,
                R.string.specCtrl_toast_err_range_check_decimal_dbm) == null) {
            return;
        }

        // The saved and sent level comes from mRefLevel while the range check uses tmpDecimalVal,
        // so both must describe the same entry. It is formatted with two decimals, for example
        // "-20" becomes "-20.00".
        String strSaveRefLvl = String.format("%.2f", Double.parseDouble(mRefLevel));

        mScpi.setReferenceLevel(strSaveRefLvl);
        mTraceDataQueue.clear();

        updateSpectrumValue(STR_REF, strSaveRefLvl);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Applies scale per division.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     * @param mInputScale   Scale string.
     */
    private void applyScale(BigDecimal tmpDecimalVal, String mInputScale) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal, 1.0, 20.0,
                R.string.specCtrl_toast_err_range_check_decimal_db) == null) {
            return;
        }

        String strSaveScale = String.format("%.2f", Double.parseDouble(mInputScale));

        mScpi.setScaleDiv(strSaveScale);

        updateSpectrumValue(STR_SCALE, strSaveScale);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Applies internal attenuation level.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     * @param strAtten      Attenuation string.
     */
    private void applyAttenuation(BigDecimal tmpDecimalVal, String strAtten) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal, 0, 55,
                R.string.specCtrl_toast_err_range_check_int_db) == null) {
            return;
        }

        double doubleVal = tmpDecimalVal.doubleValue();

        // Only multiples of 5 dB are accepted (0, 5, ..., 55); 12.5 or 13 is refused after the
        // range check.
        if (doubleVal % 5 != 0) {
            Toast.makeText(this, R.string.specCtrl_toast_err_atten_mat5, Toast.LENGTH_LONG).show();
            return;
        }

        mScpi.setAttenuation(strAtten);
        mTraceDataQueue.clear();

        updateSpectrumValue(STR_ATTEN, strAtten);
        // A typed attenuation always switches the attenuation mode to Manual.
        updateSpectrumValue(STR_ATTENMODE, "Manual");

        // updatePreamp is called only when attenuation is 20 dB or more and the preamp is "On".
        if (doubleVal >= 20) {
            if (mPreamp.equals("On")) {
                updatePreamp();
            }
        }

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Applies external offset value.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     * @param mExternalOffset Offset string.
     */
    private void applyExternalOffset(BigDecimal tmpDecimalVal, String mExternalOffset) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

        if (checkRangedValue(tmpDecimalVal, -120.0, 100.0,
                R.string.specCtrl_toast_err_range_check_decimal_db) == null) {
            return;
        }

        String strSaveExtOff = String.format("%.2f", Double.parseDouble(mExternalOffset));

        mScpi.setExternalOffset(strSaveExtOff);

        updateSpectrumValue(STR_EXTOFF, strSaveExtOff);
        updateSpectrumValue(STR_EXTOFFMODE, "On");

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Applies RBW or VBW value/mode from bandwidth dialog input.
     * @param item_str Selected bandwidth item ("auto" or bandwidth value).
     */
    public void applyBW(String item_str) {

        switch (mBWTarget) {
            case 0:
                /* Resolution Bandwidth */
                if (item_str.equals("auto")) {
                    mScpi.setRbwAuto();
                    mTraceDataQueue.clear();

                    updateSpectrumValue(STR_RBWMODE, "Auto");
                } else {

                    // The analyzer gets a label form of the bandwidth while the raw item string is
                    // what gets stored.
                    String rbw_str = this.convertBwValueToLabel(item_str);
                    mScpi.setRbw(rbw_str);
                    mTraceDataQueue.clear();

                    updateSpectrumValue(STR_RBWMODE, "Manual");
                    updateSpectrumValue(STR_RBW, item_str);
                }
                break;
            case 1:
                /* Video Bandwidth */
                if (item_str.equals("auto")) {
                    mScpi.setVbwAuto();
                    mTraceDataQueue.clear();

                    updateSpectrumValue(STR_VBWMODE, "Auto");
                } else {
                    // VBW may not exceed the current RBW. For example, with RBW 100000 a VBW of
                    // 300000 is refused and nothing is changed.
                    if (Float.parseFloat(mRBW) < Float.parseFloat(item_str)) {
                        Toast.makeText(this, R.string.specCtrl_toast_err_invalid_vbw,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String vbw_str = this.convertBwValueToLabel(item_str);
                    mScpi.setVbw(vbw_str);
                    mTraceDataQueue.clear();

                    updateSpectrumValue(STR_VBWMODE, "Manual");
                    updateSpectrumValue(STR_VBW, item_str);
                }
                break;
        }

        // For any mBWTarget other than 0 or 1 nothing is applied, and only the view is switched.
        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Validates and applies average amount.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     * @param mAverage      Average amount string.
     */
    private void applyAverage(BigDecimal tmpDecimalVal, String mAverage) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal, 1, 100,
                R.string.specCtrl_toast_err_range_check_int) == null) {
            return;
        }

        mScpi.setAverage(mAverage);

        updateSpectrumValue(STR_AVERAGE, mAverage);
        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Applies hold time interval and updates its UI state.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyHoldTime(BigDecimal tmpDecimalVal) {
		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal, 0, 1000,
                R.string.specCtrl_toast_err_range_check_int_sec) == null) {
            return;
        }

        // The interval is truncated to whole seconds, for example 2.7 becomes 2. Zero means
        // unlimited and stops the hold timer.
        mMinMax_interval = (int) tmpDecimalVal.doubleValue();

        tv_hold_time1.setText(mMinMax_interval == 0 ?
                getString(R.string.unlimited) : mMinMax_interval + " s");

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "hold interval = " + mMinMax_interval + " s");

        holdtimer(mMinMax_interval != 0);
    }

    /**
     * Updates power limit line value on chart and keypad state.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyLimitLine(BigDecimal tmpDecimalVal) {
        /* Check the input value */
        if (checkRangedValue(tmpDecimalVal, -120.0, 100.0,
                R.string.specCtrl_toast_err_range_check_decimal_dbm) == null) {
            return;
        }

        // The cast truncates toward zero, for example -50.7 becomes -50. mPowerLimit_current is
        // read after setLimitlineValue, so the text and the chart use the value as that call
        // leaves it.
        setLimitlineValue((int) tmpDecimalVal.doubleValue());

        tv_limit_value.setText(String.valueOf(mPowerLimit_current));

        mSpectrumChartService.setLimitline(mPowerLimit_current);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Enables or disables limit line UI and marks limit line as enabled.
     * @param isOn True to enable limit line.
     */
    public void applyLimitLineMode(boolean isOn) {
        iv_limit_switch.setImageResource(isOn ? btnlimit_ON : btnlimit_OFF);
        rl_limit_edit.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);
        rl_limit_edit_btn.setBackgroundResource(isOn ? R.drawable.map_spectrum_control_bigbutton_up : R.drawable.map_spectrum_control_bigbutton_inactive);
        rl_limit_edit_btn.setClickable(isOn ? true : false);
        // Disabled text is drawn as white with alpha 0x30.
        tv_limit_dbm.setTextColor(isOn ? Color.WHITE : Color.parseColor("#30FFFFFF"));
        tv_limit_value.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);

        if (isOn) {
            tv_limit_value.setText(String.valueOf(mPowerLimit_current));
        }

        // The enable state is stored and passed to the chart before refreshChart, so the line
        // appears or disappears at once.
        setLimitlineEnable(isOn);
        mSpectrumChartService.setIsLimitLine(isOn);
        mSpectrumChartService.refreshChart();
    }

    /**
     * Validates tracking marker bandwidth and updates measurement views.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyTrackingBandwidth(BigDecimal tmpDecimalVal) {
        String str_unit = tv_keypad_unit.getText().toString();
		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "measure bandwidth = " + tmpDecimalVal + " " + str_unit);

        double doubleVal = tmpDecimalVal.doubleValue();

		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal.divide(MHZ), 0.001, Double.parseDouble(this.mSpan)
                * 1e-6, R.string.specCtrl_toast_err_range_check_decimal_mhz) == null) {
            return;
        }

        if (mMeasureMode > 0) {
            /* Ensure the bandwidth fits into the spectrum at this position */
            double halfBandDiff = (doubleVal / 2);
            double accumulatedTracking = Double.parseDouble(mTrackingPosFreq);

            // The whole measured band, centred on the tracking frequency, must lie inside
            // start..stop. For example, with tracking at 100 MHz and a 2 MHz bandwidth, 99 to 101
            // MHz must fit.
            if (((accumulatedTracking - halfBandDiff) < Double.parseDouble(this.mStartFreq))
                    || ((accumulatedTracking + halfBandDiff) > Double.parseDouble(this.mStopFreq))) {
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "measure bandwidth does not fit, tracking = " + mTrackingPosFreq + ", half band = " + halfBandDiff + ", start = " + this.mStartFreq + ", stop = " + this.mStopFreq);
                rejectKeypadValue(tmpDecimalVal,
                        R.string.specCtrl_toast_err_invalid_tracking);
                return;
            }
        }

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

        String strMeasureBandwidth = EagleeyeConvert.convertToStringRepresentation(doubleVal, true);

        tv_measure_bw_value.setText(strMeasureBandwidth);
        tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw) + ": " + strMeasureBandwidth);

        mMeasureBW = (float) doubleVal;
        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
        mSpectrumChartService.setChbw(mMeasureBW);

        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);

        setChpBarWidth();
    }

    /**
     * Validates tracking frequency and moves tracking marker accordingly.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyTrackingFrequency(BigDecimal tmpDecimalVal) {

        String str_unit = tv_keypad_unit.getText().toString();
		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tracking frequency = " + tmpDecimalVal + " " + str_unit + ", start = " + this.mStartFreq + ", stop = " + this.mStopFreq);

        double doubleVal = tmpDecimalVal.doubleValue();

        /* Ensure the tracking position fits into the spectrum */
        double halfBandDiff = 0;
        if (mMeasureMode > 0) {
            halfBandDiff = mMeasureBW / 2;
        }

        // Outside measure mode the half band is zero, so only the tracking frequency itself has to
        // fall within start..stop.
        if (((doubleVal - halfBandDiff) < Double.parseDouble(this.mStartFreq))
                || ((doubleVal + halfBandDiff) > Double.parseDouble(this.mStopFreq))) {
            rejectKeypadValue(tmpDecimalVal,
                    R.string.specCtrl_toast_err_invalid_tracking);
            return;
        }

        long centerFreq = parseLongSafe(mCenterFreq);
        long totalSpan = parseLongSafe(mSpan);
        long trackingDiff = Math.abs((long) doubleVal - centerFreq);

        long maxPosition = 500;
        long perUnitBandwidth = totalSpan / maxPosition;
        // The division is skipped when perUnitBandwidth is zero, which happens for spans under 500
        // Hz; long division by zero would throw ArithmeticException.
        if (trackingDiff != 0 && perUnitBandwidth != 0) {
            trackingDiff /= perUnitBandwidth;
        }

        // Maps a frequency onto the 500-position chart with the centre frequency at position 250.
        // For example, a 1,000,000 Hz span gives 2,000 Hz per position, so a tracking frequency
        // 100,000 Hz above centre lands on 250 + 50 = 300.
        mTrackingPos = doubleVal > centerFreq ? 250 + ((int) trackingDiff) : 250 - ((int) trackingDiff);
        moveTrackingPosition();
        // Stored in Hz as a plain string, and read back as the band centre in
        // applyTrackingBandwidth.
        mTrackingPosFreq = tmpDecimalVal.toPlainString();

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tracking position = " + mTrackingPos + ", frequency = " + mTrackingPosFreq);

        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(doubleVal, true));

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

        refreshMeasureMode();
    }

    /**
     * Validates sensitivity span and applies it to the sensitivity mode.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applySensitivitySpan(BigDecimal tmpDecimalVal) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

        String str_unit = tv_keypad_unit.getText().toString();

		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "sensitivity span = " + tmpDecimalVal + " " + str_unit);

		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal.divide(MHZ), 0.001, 5999.991,
                R.string.specCtrl_toast_err_range_check_decimal_mhz) == null) {
            return;
        }

        mSensitivity_Span = tmpDecimalVal.toPlainString();

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

        updateSensitivityMode(0, mSensitivity_Span);
    }

    /**
     * Applies sensitivity RBW auto/manual mode and updates related UI.
     * @param item_str Selected bandwidth item ("auto" or numeric value).
     */
    public void applySensitivityBW(String item_str) {

        if (mBWTarget == 0) {
            /* Resolution Bandwidth */
            boolean isAuto = item_str.equals("auto");
            // "0" means Auto and "1" means Manual. Choosing Auto keeps the last manual RBW, which
            // is still passed on below.
            mSensitivity_RbwMode = isAuto ? "0" : "1";
            if (!isAuto) {
                mSensitivity_Rbw = item_str;
            }
            iv_sensitivity_rbw_auto.setVisibility(isAuto ? View.VISIBLE : View.GONE);
        }

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "sensitivity rbw mode = " + mSensitivity_RbwMode + ", rbw = " + mSensitivity_Rbw);

        // Returns to flipper child 12 rather than mKeypayCallViewNo.
        btmFlipper.setDisplayedChild(12);

        // The 1st parameter is a pre-defined number.
        updateSensitivityMode(1, mSensitivity_Rbw);
    }

    /**
     * Validates attenuation value for sensitivity mode and disables preamp when needed.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applySensitivityAtten(BigDecimal tmpDecimalVal) {
		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal, 0, 55,
                R.string.specCtrl_toast_err_range_check_int_db) == null) {
            return;
        }

        double doubleVal = tmpDecimalVal.doubleValue();

        if (doubleVal % 5 != 0) {
            Toast.makeText(this, R.string.specCtrl_toast_err_atten_mat5, Toast.LENGTH_LONG).show();
            return;
        }

        // If Preamp is on, turn off it automatically when user set Attenuation value is over 10.
        if (doubleVal > 10) {
            if (mSensitivity_Preamp == "1") {
                mSensitivity_Preamp = "0";

                // The 1st parameter is a pre-defined number.
                updateSensitivityMode(3, "0");
            }
        }

        // Stored as a whole number, for example 15.0 becomes "15".
        mSensitivity_Atten = String.valueOf((int) doubleVal);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

        updateSensitivityMode(2, mSensitivity_Atten);
    }

    /**
     * Applies a marker frequency from keypad to corresponding marker position.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyMarkerFrequency(BigDecimal tmpDecimalVal) {
        String str_unit = tv_keypad_unit.getText().toString();
        /* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker frequency = " + tmpDecimalVal + " " + str_unit + ", start = " + this.mStartFreq + ", stop = " + this.mStopFreq);

        if ((tmpDecimalVal.doubleValue() < Double.parseDouble(this.mStartFreq))
                || (tmpDecimalVal.doubleValue() > Double.parseDouble(this.mStopFreq))) {
            rejectKeypadValue(tmpDecimalVal,
                    R.string.specCtrl_toast_err_invalid_tracking);
            return;
        }

        // Position is the offset from the start frequency divided by the width of one of the 500
        // positions. For example, with a start of 99,500,000 Hz and a span of 1,000,000 Hz, a
        // marker at 100,000,000 Hz gives 500,000 / 2,000 = 250. mStartFreq and mSpan must hold
        // whole-number strings for Long.parseLong, and the span must be at least 500 Hz so the
        // divisor is nonzero.
        int position = (int) ((tmpDecimalVal.longValue() - Long.parseLong(this.mStartFreq)) / (Long.parseLong(this.mSpan) / 500));

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker = " + mMarkerActiveNo + ", position = " + position);

        mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, position);
        // The chart is updated first and the position is then remembered for the active marker.
        // mMarkerActiveNo must be 0 to 5 to index the six entries.
        mMarkerPosition[mMarkerActiveNo] = position;
    }

    /**
     * Checks whether zero-span period values match selected standard signal.
     * @return True when gate period and zero-span time are compatible.
     */
    private boolean isPeriodStdSignal() {
        double tempStd = Double.parseDouble(stdZeroSpanMs(mTDD_StdSignal));
        double tempPeriod = Double.parseDouble(mTDD_GatePeriod);
        double tempZeroSpanTime = Double.parseDouble(mTDD_ZeroSpanTime);

        // Both the gate period and the zero-span time must equal the standard's value exactly,
        // using double equality.
        if ((tempPeriod == tempStd) && (tempZeroSpanTime == tempStd)) {
            return true;
        } else {
            return false;
        }
    }

}
