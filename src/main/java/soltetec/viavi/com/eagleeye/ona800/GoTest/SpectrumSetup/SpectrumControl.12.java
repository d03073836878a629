package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.math.RoundingMode;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

public class SpectrumControl extends AppCompatActivity {
    final Context mContext = this;

    /**
     * Kept as BigDecimal so the Hz-to-MHz conversion is exact.
     */
    private static final BigDecimal MHZ = new BigDecimal("1000000");

    /**
     * The flipper child every apply method returns to. Range-checked methods that reject an entry
     * return before switching, leaving the current child shown.
     */
    public int mKeypayCallViewNo = 2;

    //----------------------------
    // 갱신한 후 Spectrum 환경 정보들
    private int mTDD_GateDelayHundredths = 0;
    /**
     * Hundredths of a ms truncated from the text fields, written by the delay and length apply
     * methods.
     */
    private int mTDD_GateDelay2ndHundredths = 0;
    private int mTDD_GateLengthHundredths = 0;

    private String mTDD_GateDelay1st = "1.3";
    private String mTDD_GateDelay2nd = "1.0";
    private String mTDD_GateLength = "0.7";
    private String mTDD_GatePeriod = "10";  // TDD GatePeriod
    private String mTDD_ZeroSpanTime = "10";   // TDD ZeroSpan Time
    private boolean mTDD_StdManual = false;
    private boolean mTDD_DualGated = true;
    //----------------------------

    //----------------------------
    // TAGS Line
    private String mTAGS_Technology = "";

    //----------------------------
    // NR / TAGS Line Gsm_Ssb_Frequency
    private String mTAGS_SSBFrequency = "";
    private String mTAGS_GSCN = ""; //NR / TAGS Line GSCN
    private String mTAGS_DownlinkSlot = "0";    //NR / TAGS Line DownlinkSlot
    private String mTAGS_UplinkSlot = "0";    //NR / TAGS Line UplinkSlot
    private String mTAGS_DownlinkSymbol = "0";    //NR / TAGS Line Down Symbol
    private String mTAGS_UplinkSymbol = "0";    //NR / TAGS Line UP Symbol
    private String mTAGS_SlotNo = "0";    //NR / TAGS Line Slot No
    private String mTAGS_StartSymbolNo = "1";
    private String mTAGS_SymbolWidth = "1";
    private String mTAGS_Pattern2Slot = "0";
    //----------------------------

    //----------------------------
    // LTE / TAGS Line Based LTE
    private String mTAGS_LTESubFrame = "1";    //LTE / TAGS Line SubFrame
    private String mTAGS_LTESpecialSubFrame = "1";    //LTE / TAGS Line Special SubFrame
    //----------------------------

    private ViewFlipper btmFlipper;

    //----------------------------
    // TAGS Field를 갱신 해야 하는 Field들
    // NR / TAGS Line Downlink Slot, Uplink Slot
    // Down Symbol, Up Symbol
    //----------------------------
    private boolean[] mTAGS_NR_FieldUpdated = new boolean[5];
    /**
     * Index 0 marks the subframe and 1 the special subframe.
     */
    private boolean[] mTAGS_LTE_FieldUpdated = new boolean[3];

    private ImageView iv_tdd_period_auto_rev;

    private TextView tv_tdd_gateperiod_value_rev;
    private TextView tv_tdd_gateperiod_value;
    private TextView tv_tdd_gatedelay_value;
    private TextView tv_tdd_gatedelay_value_rev;
    private TextView tv_tdd_gatelength_value;
    private TextView tv_tdd_gatelength_value_rev;
    private TextView tv_tdd_zerospantime_value;

    //------------------------
    // Step Slot Settings
    //------------------------
    private TextView tv_tags_ssb_frequency_value;
    private TextView tv_tags_downlinkslot_value;
    private TextView tv_tags_uplinkslot_value;
    private TextView tv_tags_downlink_symbol_value;
    private TextView tv_tags_uplink_symbol_value;
    private TextView tv_tags_pattern2slot_value;
    private TextView tv_tags_slotno_value;
    private TextView tv_tags_startsymbolno_value;
    private TextView tv_tags_symbolwidth_value;

    private TextView tv_tags_lte_subframe_value;
    private TextView tv_tags_lte_specialsubframe_value;

    //------------------------
    // Keypad Unit
    //------------------------
    private TextView tv_keypad_unit;

    private TextView tv_tags_gscn_value;

    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            // Network mode applies only when the connection type equals "wifi" exactly, case
            // included.
            return SpectrumControl.this.mInstrumentConnectionType.equals("wifi");
        }
    });

    private ProgressDialog mTDDSettingToggleDialog;

    private ChartService_spectrum_control mSpectrumChartService;

    private void applyTDDGatePeriod(BigDecimal mValue) {
        double mDoubleValue = mValue.doubleValue();
        boolean outOfRange = mDoubleValue < 0.1 || mDoubleValue > 200000.0;

        if (outOfRange) {
            // Unlike the other gate fields, an out-of-range period is not discarded. The error is
            // shown, then the value is clamped to 0.1–200000 and applied, e.g. 250000 →
            // "200000.000".
            rejectKeypadValueKeepingText(mValue, R.string.specCtrl_toast_err_range_check_decimal, 0.1, 200000.0);

            // Forcing the edited value to be in the allowed range
            mValue = BigDecimal.valueOf(Math.max(0.1, Math.min(200000.0, mDoubleValue)));
        }

        String mTextValue = mValue.setScale(3, RoundingMode.DOWN).toPlainString();

        // The stored period is compared as text, so a first entry of 10 becomes "10.000" and still
        // differs from the initial "10".
        if (mTextValue.equals(mTDD_GatePeriod)) {
            btmFlipper.setDisplayedChild(mKeypayCallViewNo);
            return;
        }

        mTDD_GatePeriod = mTextValue;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
        mScpi.setGatePeriod(mTDD_GatePeriod);

        // Entering a period clears the flag, so the mode call sends true and the manual switch
        // image is chosen. The flag is then flipped, so it ends as true.
        mTDD_StdManual = false;
        mScpi.setGatePeriodMode(!mTDD_StdManual);

        tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");
        tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");
        iv_tdd_period_auto_rev.setImageResource(mTDD_StdManual ? R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal : R.drawable.map_spectrum_control_gatedsweep_switch_manual);
        mTDD_StdManual = !mTDD_StdManual;

        saveTDDGateSettings();
    }

    private void applyTDDGateDelay1st(BigDecimal mValue) {
        // Gate 1 delay must leave room for its own length and, in dual mode, for the second delay
        // and second length. The defaults give 10 − 0.7 − (0.7 + 1.0) = 7.6 ms. A negative bound
        // is clamped so only 0 is accepted.
        double mGateDelayMax = Double.parseDouble(mTDD_ZeroSpanTime) - Float.parseFloat(mTDD_GateLength);

        if (mTDD_DualGated) {
            mGateDelayMax -= (Float.parseFloat(mTDD_GateLength) + Float.parseFloat(mTDD_GateDelay2nd));
        }

        String mCheckedValue = checkRangedValue(mValue, 0.0, mGateDelayMax < 0.0 ? 0.0 : mGateDelayMax, R.string.specCtrl_toast_err_range_check_decimal);

        // Not updating if the value is out of range.
        if (mCheckedValue == null) {
            return;
        }

        mTDD_GateDelay1st = mValue.setScale(3, RoundingMode.DOWN).toPlainString();
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate delay = " + mTDD_GateDelay1st + " ms");

        double mDelay1stValue = Double.parseDouble(mTDD_GateDelay1st);
        double mLengthValue = Double.parseDouble(mTDD_GateLength);
        mSpectrumChartService.setGateDelay1st(mDelay1stValue, true);

        if (mSpectrumChartService.isGateLengthOn()) {
            // Chart gates take absolute end positions, so the gate end is delay plus length.
            mSpectrumChartService.setGateLength(mDelay1stValue + mLengthValue, true);
        }

        // Cached as whole hundredths of a ms with the remainder cut, e.g. 1.309 → 130.
        // applyTDDGateDelay2nd reads the delay back from here.
        mTDD_GateDelayHundredths = (int) (mDelay1stValue * 100.0);
        mTDD_GateLengthHundredths = (int) (mLengthValue * 100.0);

        tv_tdd_gatedelay_value_rev.setText(String.format("%.3f", mDelay1stValue) + " ms");
        tv_tdd_gatelength_value_rev.setText(String.format("%.3f", mLengthValue) + " ms");

        setTDD_GatedDelay1st();
        setTDD_GatedDelay2nd();
        setTDD_GatedLength();

        saveTDDGateSettings();
        mSpectrumChartService.refreshChart();

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTDDGateDelay2nd(BigDecimal mValue) {
        // The upper bound leaves room for two gate lengths after gate 1's delay; the defaults give
        // 10 − 1.4 − 1.3 = 7.3 ms. A negative bound collapses the range to exactly 0.
        double mGateSpan2Start = Double.parseDouble(mTDD_ZeroSpanTime) - Float.parseFloat(mTDD_GateLength) * 2.0F - Float.parseFloat(mTDD_GateDelay1st);
        String mCheckedValue = checkRangedValue(mValue, 0.0, mGateSpan2Start < 0.0 ? 0.0 : mGateSpan2Start, R.string.specCtrl_toast_err_range_check_decimal);

        // Not updating if the value is out of range.
        if (mCheckedValue == null) {
            return;
        }

        mTDD_GateDelay2nd = mValue.setScale(3, RoundingMode.DOWN).toPlainString();
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate delay 2nd = " + mTDD_GateDelay2nd + " ms");

        // Gate 1 delay is read from the hundredths cache, not from mTDD_GateDelay1st. It therefore
        // carries only two decimals and stays 0 until a delay-1st or length entry has set it.
        double mDelay1stValue = mTDD_GateDelayHundredths / 100.0;

        mSpectrumChartService.setGateDelay2nd(mDelay1stValue + Double.parseDouble(mTDD_GateDelay2nd), true);

        if (mSpectrumChartService.isGateLengthOn()) {
            // The second gate uses the same length as the first, so its end is delay 1 + delay 2 +
            // length.
            mSpectrumChartService.setGateLength2nd(mDelay1stValue + Double.parseDouble(mTDD_GateDelay2nd)+Double.parseDouble(mTDD_GateLength), true);
        }

        mTDD_GateDelay2ndHundredths = ( int ) ( Float.parseFloat( mTDD_GateDelay2nd ) * 100.0 );
        mTDD_GateLengthHundredths = ( int ) ( Float.parseFloat( mTDD_GateLength ) * 100.0 );

        tv_tdd_gatedelay_value_rev.setText(String.format("%.3f", Double.parseDouble(mTDD_GateDelay2nd)) + " ms");
        tv_tdd_gatelength_value_rev.setText(String.format("%.3f", Double.parseDouble(mTDD_GateLength)) + " ms");

        setTDD_GatedDelay2nd();
        setTDD_GatedLength();

        saveTDDGateSettings();
        mSpectrumChartService.refreshChart();

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTDDGateLength(BigDecimal mValue){
        double mZeroSpanTime = Math.floor((Double.parseDouble(mTDD_ZeroSpanTime) * 1000))/1000.0;
        double mTDDGateDelay1st = Double.parseDouble(mTDD_GateDelay1st);
        double mTDDGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        // Minimum gate length in ms, from integer division: the zero span in thousandths of a ms
        // is divided by 500 with the remainder dropped, then multiplied by 4. For 10 ms that is
        // 10000/500 = 20, ×4 = 80, giving 0.08 ms. Any zero span under 0.5 ms gives 0.
        double mZeroSpanTimeL = (Math.round(mZeroSpanTime * 1000)) / 500 * 4/1000.0;
        // The largest length that still fits is what remains after delay 1, and in dual mode also
        // after delay 2, split between the two equal gates. The defaults give (10 − 1.3 − 1.0)/2 =
        // 3.85 ms.
        double mGateSize = mZeroSpanTime - mTDDGateDelay1st;

        if (mTDD_DualGated) {
            mGateSize = (mGateSize - mTDDGateDelay2nd)/2;
        }

        // Raised to the minimum so the checked range is never inverted.
        if(mGateSize < mZeroSpanTimeL)
            mGateSize = mZeroSpanTimeL;

        String mCheckedValue = checkRangedValue( mValue, mZeroSpanTimeL, mGateSize, R.string.specCtrl_toast_err_range_check_decimal );

        // Not updating if the value is out of range.
        if(mCheckedValue == null)
            return;

        mTDD_GateLength = mValue.setScale(3, RoundingMode.DOWN).toPlainString();
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate length = " + mTDD_GateLength + " ms");

        double mDelay1stValue = Double.parseDouble( mTDD_GateDelay1st );
        double mLengthValue = Double.parseDouble( mTDD_GateLength );
        mSpectrumChartService.setGateLength( mDelay1stValue + mLengthValue, true );

        mTDD_GateDelayHundredths = ( int ) ( mDelay1stValue * 100.0 );
        mTDD_GateLengthHundredths = ( int ) ( mLengthValue * 100.0 );

        tv_tdd_gatedelay_value.setText(String.format("%.3f", mDelay1stValue)+" ms");
        tv_tdd_gatelength_value.setText(String.format("%.3f", mLengthValue)+" ms");
        tv_tdd_gatedelay_value_rev.setText(String.format("%.3f", mDelay1stValue) + " ms");
        tv_tdd_gatelength_value_rev.setText(String.format("%.3f", mLengthValue) + " ms");

        setTDD_GatedLength();
        saveTDDGateSettings();
        mSpectrumChartService.refreshChart();

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTDDZeroSpanTime(BigDecimal mValue){
        // Truncated to 3 decimals toward zero before the range check, so 0.0009 becomes "0.000"
        // and is rejected.
        String mCheckedValue = mValue.setScale(3, RoundingMode.DOWN).toPlainString();
        double mFloatVal = Float.parseFloat(mCheckedValue);
        boolean checkValue = mFloatVal < 0.001 || mFloatVal > 1000000.0;

        if(checkValue){
            rejectKeypadValue(mValue, R.string.tdd_settings_ca5g_ZST_err);
            return;
        }

        mTDD_ZeroSpanTime = mCheckedValue;

        double mDelay1stFloat = Double.parseDouble(mTDD_GateDelay1st);
        double mLengthFloat = Double.parseDouble(mTDD_GateLength);

        // the delay of Gate2 is always expressed relative to Gate1
        double mDelay2ndFloat = mDelay1stFloat + mLengthFloat;
        // Despite its name, this holds the second gate's delay, the gap between the end of gate 1
        // and the start of gate 2.
        double mLength2ndFloat = Double.parseDouble(mTDD_GateDelay2nd);
        double mZeroSpanTimeFloat = Double.parseDouble(mTDD_ZeroSpanTime);
        // Times are compared as rounded thousandths of a ms. In dual mode both gates share one
        // length, so it is counted twice. The defaults 1.3 + 0.7 + 1.0 + 0.7 give 3700 against
        // 10000 for 10 ms.
        long mZeroSpanTimeLong = Math.round(mZeroSpanTimeFloat * 1000);
        long mDelay1stLong = Math.round(mDelay1stFloat * 1000);
        long mLengthLong = Math.round(mLengthFloat * 1000);
        long mLength2ndLong = Math.round(mLength2ndFloat * 1000);
        // in this case, the check is must be performed using sum of the both gate widths
        long mTotalDuration = ( mTDD_DualGated )
                ?(( mDelay1stLong + mLengthLong ) + ( mLength2ndLong + mLengthLong ))
                : (  mDelay1stLong + mLengthLong );

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "zero span time = " + mZeroSpanTimeFloat + " ms, total = " + (mTotalDuration/1000.0) + " ms");
        // The chart's zero span is set before the gates are placed within it.
        mSpectrumChartService.setZeroSpanTime( mZeroSpanTimeFloat );

        // When both gates and their delays do not fit in the zero span, all three values are reset
        // to a quarter of it. In dual mode the gates then exactly fill the window: for 3 ms, delay
        // 0.75, gate 1 ends at 1.5, gate 2 starts at 2.25 and ends at 3.0.
        if ( mTotalDuration > mZeroSpanTimeLong ) {
            // Invalid set of gate values - setup is reset to defaults
            String mDownTime = String.valueOf(( mZeroSpanTimeLong / 4 ) / 1000.0 );
            mTDD_GateDelay1st = mDownTime;
            mTDD_GateLength = mDownTime;
            mTDD_GateDelay2nd = mDownTime;

            double mDelay1stFloatZST = Double.parseDouble(mTDD_GateDelay1st);
            double mLengthFloatZST = Double.parseDouble(mTDD_GateLength);
            double mDelay2ndFloatZST = Double.parseDouble(mTDD_GateDelay2nd);

            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gates rebuilt, quarter = " + mDelay1stFloatZST);
            mSpectrumChartService.setGateDelay1st( mDelay1stFloatZST, true );
            mSpectrumChartService.setGateLength( mDelay1stFloatZST + mLengthFloatZST, true );

            if ( mTDD_DualGated) {
                mSpectrumChartService.setGateDelay2nd(mDelay1stFloatZST + mLengthFloatZST + mDelay2ndFloatZST, true );
                mSpectrumChartService.setGateLength2nd(mDelay1stFloatZST + mLengthFloatZST + mDelay2ndFloatZST + mLengthFloatZST, true );
            } else {
                mSpectrumChartService.clearGateDelay2nd();
            }
        } else {
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gates kept, delay = " + mDelay1stFloat + ", end = " + mDelay2ndFloat
                    + ", second gate start = " + (mDelay2ndFloat + mLength2ndFloat) + ", end = " + (mDelay2ndFloat + mLength2ndFloat + mLengthFloat));

            mSpectrumChartService.setGateDelay1st(mDelay1stFloat, true);
            mSpectrumChartService.setGateLength(mDelay2ndFloat, true);

            if (mTDD_DualGated) {
                mSpectrumChartService.setGateDelay2nd(mDelay2ndFloat + mLength2ndFloat, true);
                mSpectrumChartService.setGateLength2nd(mDelay2ndFloat + mLength2ndFloat + mLengthFloat, true);
            } else {
                mSpectrumChartService.clearGateDelay2nd();
            }
        }

        UpdateTddSetting();
        // update real-time points
        mSpectrumChartService.refreshChart();

        tv_tdd_zerospantime_value.setText(mTDD_ZeroSpanTime + " ms");
        mScpi.setGateZeroSpanTime(mTDD_ZeroSpanTime);
        mSpectrumChartService.refreshChart();
        saveTDDGateSettings();

        // The sync runs only with a connected transport; otherwise only local state and the chart
        // change. Any earlier dialog is dismissed first so only one spinner is open.
        if(mInstrument.isTransportConnected()) {

            if (mTDDSettingToggleDialog != null) {
                mTDDSettingToggleDialog.dismiss();
            }

            mTDDSettingToggleDialog = new ProgressDialog(mContext);
            mTDDSettingToggleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mTDDSettingToggleDialog.setCancelable(false);

            mTDDSettingToggleDialog.setMessage(getResources().getString(R.string.startgatedsweep));
            mTDDSettingToggleDialog.show();

            // The sync runs off the UI thread. The dialog is dismissed back on the UI thread and
            // nulled so a later call does not dismiss it again.
            new Thread(() -> {

                syncGatedSweepSetup("applyTDDZeroSpanTime", 1000L);

                runOnUiThread(() -> {

                    if (mTDDSettingToggleDialog != null) {
                        mTDDSettingToggleDialog.dismiss();
                        mTDDSettingToggleDialog = null;
                    }
                });
            }).start();
        }

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

    }

    private String checkTagsValue(BigDecimal mValue, String text, double mFrom, double mTo, int id) {
        // The text is parsed before the range test, and the range is checked on value, not on
        // text. Non-integer or empty text throws NumberFormatException.
        String mCheckedValue = this.checkTagsValue(text);
        boolean condition = mValue.doubleValue( ) > mTo || mValue.doubleValue( ) < mFrom;

        if (condition) {
            rejectKeypadValue( mValue, id );
            return null;
        }

        return mCheckedValue;
    }

    private String checkRangedValue(BigDecimal value, int intervalFrom, int intervalTo, int rejectStringId) {
        // intValue drops the fraction before the check, so 18.9 passes 1–18 as "18" while 0.5
        // fails as 0. The returned text is the truncated integer.
        int val = value.intValue( );
        boolean condition = val > intervalTo || val < intervalFrom;

        if (condition) {
            rejectKeypadValue( value, rejectStringId, intervalFrom, intervalTo );
            return null;
        }

        return String.valueOf(val);
    }

    private String checkRangedValue(BigDecimal value, double intervalFrom, double intervalTo, int rejectStringId) {
        // Returns the double's text, so whole numbers come back as "5.0". The start symbol number
        // is stored in this form.
        double val = value.doubleValue( );
        boolean condition = val > intervalTo || val < intervalFrom;

        if (condition) {
            rejectKeypadValue( value, rejectStringId, intervalFrom, intervalTo );
            return null;
        }

        return String.valueOf(val);
    }

    private String checkTagsValue(String text)
    {
        // Integer.parseInt throws on null, empty or non-integer text. Accepted text is normalized,
        // e.g. "007" → "7".
        int val = Integer.parseInt(text);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tags value = " + val);

        return String.valueOf(val);
    }

    private void applyTagsSsbFrequency(BigDecimal value) {
        String mUnit = tv_keypad_unit.getText().toString();
        BigDecimal mValueInHz = scaleByUnit(value, mUnit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "ssb frequency = " + mValueInHz + " " + mUnit);
        String mTextValue = mValueInHz.toPlainString();
        // The instrument is sent MHz while the field keeps Hz: 3500000000 → "3500". Division by a
        // power of ten always terminates, so divide without a scale cannot throw here. This field
        // has no range check and no update flag.
        String mEditedValue = mValueInHz.divide(MHZ).toPlainString();

        mScpi.setTagsSsbFrequency(mEditedValue);
        mTAGS_SSBFrequency = mTextValue;
        tv_tags_ssb_frequency_value.setText(EagleeyeConvert.convertToStringRepresentation(mValueInHz.doubleValue(), true));

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsGscn(String text) {
        String val = this.checkTagsValue(text);
        this.setTAGS_Gscn(val);
        tv_tags_gscn_value.setText(mTAGS_GSCN);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsDownlinkSlot(BigDecimal value) {
        String val = this.checkRangedValue(value, 1, 18, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_downlinkSlot(val);
        tv_tags_downlinkslot_value.setText(mTAGS_DownlinkSlot);
        // NR flags by index: 0 downlink slot, 1 uplink slot, 2 downlink symbol, 3 uplink symbol, 4
        // pattern 2 slot. Each is set only after its value passes the range check.
        mTAGS_NR_FieldUpdated[0] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsUplinkSlot(BigDecimal value) {
        String val = this.checkRangedValue(value, 1, 18, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_uplinkSlot(val);
        tv_tags_uplinkslot_value.setText(mTAGS_UplinkSlot);
        mTAGS_NR_FieldUpdated[1] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsDownlinkSymbol(BigDecimal value) {
        String val = this.checkRangedValue(value, 1, 12, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_downlinkSymbol(val);
        tv_tags_downlink_symbol_value.setText(mTAGS_DownlinkSymbol);
        mTAGS_NR_FieldUpdated[2] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsUplinkSymbol(BigDecimal value) {
        String val = this.checkRangedValue(value, 1, 12, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_uplinkSymbol(val);
        tv_tags_uplink_symbol_value.setText(mTAGS_UplinkSymbol);
        mTAGS_NR_FieldUpdated[3] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsPattern2Slot(BigDecimal value) {
        // Accepts -1, 0 or 1 after truncation, so -1.5 passes as -1.
        String val = this.checkRangedValue(value, -1, 1, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_pattern2Slot(val);
        tv_tags_pattern2slot_value.setText(mTAGS_Pattern2Slot);

        mTAGS_NR_FieldUpdated[4] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsSlotNo(BigDecimal value) {
        // Only the exact text "LTE" selects 0–9; any other technology, including the empty
        // default, allows 0–19.
        String val = this.checkRangedValue(value, 0, mTAGS_Technology.equals("LTE") ? 9 : 19, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_SlotNum(val);
        tv_tags_slotno_value.setText(mTAGS_SlotNo);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsStartSymbolNo(BigDecimal value) {
        String val = this.checkRangedValue(value, 0.0, 13.0, R.string.specCtrl_toast_err_range_check_decimal);

        if (val == null) {
            return;
        }
        this.setTAGS_StartSymbolNo(val);
        tv_tags_startsymbolno_value.setText(mTAGS_StartSymbolNo);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsSymbolWidth(BigDecimal value) {
        String val = this.checkRangedValue(value, 0, 14, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_SymbolWidth(val);
        tv_tags_symbolwidth_value.setText(mTAGS_SymbolWidth);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsLteSubframe(String text) {
        String val = this.checkTagsValue(text);
        this.setTAGS_LTESubframe(val);
        tv_tags_lte_subframe_value.setText(mTAGS_LTESubFrame);
        mTAGS_LTE_FieldUpdated[0] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsLteSpecialSubframe(String text) {
        String val = this.checkTagsValue(text);
        this.setTAGS_LTESpecialSubframe(val);
        tv_tags_lte_specialsubframe_value.setText(mTAGS_LTESpecialSubFrame);
        mTAGS_LTE_FieldUpdated[1] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }
}
