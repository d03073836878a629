package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.R;

/**
 * Activity holding the TDD gated-sweep settings as strings and mirroring them to the
 * spectrum-control views. mTargetType "CA4G" selects sendEquipGatedSweepPacket; any other target
 * builds text commands in strCmd.
 */
public class SpectrumControl extends AppCompatActivity {
    private boolean mTDD_isGatedSweepOn = false;
    private boolean mTDD_SeqPopEnabled = false;
    private boolean mTDD_StdManual = false;

    private String mTDD_Span;
    private String mTDD_GateDelay2nd;
    private String mTDD_GateLength2nd;

    private String mTDD_Rbw;

    private String mTDD_Vbw;
    private String mTDD_GateDelay;
    private String mTDD_GateLength;
    private String mTDD_GatePeriod;

    private int mTDD_StdSignal = 0;
    private String strCmd;
    private String mTargetType = "CA4G";
    private String mSpan = "1000000";
    /**
     * 0 picks the first gate delay for display; any other value picks the second.
     */
    private int m_nGateDelaySelection = 0;

    /* =========== Declare Resources ============ */
    TextView tv_tdd_stdsignal_value_rev;
    TextView tv_tdd_gatedelay_value_rev;
    TextView tv_tdd_gatelength_value_rev;
    TextView tv_tdd_gateperiod_value_rev;
    RelativeLayout rl_specctrl_tdd_block_rev;
    RelativeLayout rl_tdd_sequence;

    RelativeLayout rl_tdd_sequence_icon;
    ImageView iv_tdd_stdsignal_switch;
    ImageView iv_tdd_period_auto;

    ImageView iv_tdd_switch;
    Spinner spinner_tdd_tech;


    /**
     * Mirrors the current standard, gate timing and switch state into the views. The views must be
     * bound and the four gate strings must be numeric before this runs.
     */
    private void UpdateTddSetting_Rev() {
        Log.d("SpectrumControl", "UpdateTddSetting_Rev Std Signal = " + mTDD_StdSignal);
        switch (mTDD_StdSignal) {
            // Case 0 has no statements and falls through into the WiMAX branch. Standard 0
            // therefore also shows the spinner, selects position 0 and sets manual mode.
            case 0:

            case 1: //WiMAX
                tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
                spinner_tdd_tech.setVisibility(View.VISIBLE);

                {
                    // std signal 3 sits at spinner position 2
                    int std = mTDD_StdSignal;
                    if (std == 3)
                        spinner_tdd_tech.setSelection(std - 1);
                    else
                        spinner_tdd_tech.setSelection(std);
                }
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                mTDD_StdManual = true;
                break;

            case 2: //LTE
                spinner_tdd_tech.setVisibility(View.GONE);
                tv_tdd_stdsignal_value_rev.setVisibility(View.VISIBLE);
                // Outside CA4G the standard-signal switch and the period image keep their previous
                // state.
                if (mTargetType.equals("CA4G")) {
                    iv_tdd_stdsignal_switch.setVisibility(View.GONE);
                    iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
                }
                mTDD_StdManual = false;
                break;

            case 3: //5G

                spinner_tdd_tech.setVisibility(View.VISIBLE);
                tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
                // Inside this case std is always 3, so the spinner always lands on position 2.
                int std = mTDD_StdSignal;
                if (std == 3)
                    spinner_tdd_tech.setSelection(std - 1);
                else
                    spinner_tdd_tech.setSelection(std);

                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                mTDD_StdManual = true;
                break;
        }

        // This truncates to two decimals rather than rounding: "1.379" becomes 1.37.
        // String.valueOf on a double always adds a fraction, so "10" becomes "10.0". All four
        // fields must already hold numeric text, because a null or non-numeric value throws from
        // parseDouble and nothing here catches it.
        mTDD_GateDelay = String.valueOf(Math.floor(Double.parseDouble(mTDD_GateDelay) * 100) / 100.0);
        mTDD_GateLength = String.valueOf(Math.floor(Double.parseDouble(mTDD_GateLength) * 100) / 100.0);
        mTDD_GateDelay2nd = String.valueOf(Math.floor(Double.parseDouble(mTDD_GateDelay2nd) * 100) / 100.0);
        mTDD_GateLength2nd = String.valueOf(Math.floor(Double.parseDouble(mTDD_GateLength2nd) * 100) / 100.0);

        Log.d("SpectrumControl", "delayrev UpdateTDD = " + m_nGateDelaySelection);
        // Selection 0 shows the first gate delay; any other value shows the second.
        if (m_nGateDelaySelection == 0)
            tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms");
        else
            tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay2nd + " ms");
        tv_tdd_gatelength_value_rev.setText(mTDD_GateLength + " ms");
        tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");


        // The sequence row is only ever made visible here and never hidden, while its icon is
        // always shown.
        if (mTDD_SeqPopEnabled) {
            rl_tdd_sequence.setVisibility(View.VISIBLE);

        }
        rl_tdd_sequence_icon.setVisibility(View.VISIBLE);

        if (mTDD_isGatedSweepOn == true) {
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
            rl_specctrl_tdd_block_rev.setVisibility(View.VISIBLE);
        } else {
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
            rl_specctrl_tdd_block_rev.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the gated-sweep flag and the per-standard span, RBW, VBW and gate timing from the
     * default shared preferences. Standard 0 uses the LTE keys with gate timing, 2 uses the LTE
     * keys without it, 1 is WiMAX and 3 is 5G. Any other value changes no field, but the final
     * delay-plus-length check still runs.
     */
    public void SetGatedSweepDefault(int nStdSignal) {
        Log.d("SpectrumControl", "SetGatedSweepDefault");
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The flag is false when the key is absent.
        mTDD_isGatedSweepOn = sPref.getBoolean("tdd_gatedsweep", false);
        Log.d("SpectrumControl", "#tdd mTDD_StdSignal = " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd techStd  = " + nStdSignal);
        switch (nStdSignal) {
            case 0:
                if (mTargetType.equals("CA4G")) {
                    mTDD_Span = sPref.getString("tdd_lte_span", "30");
                } else {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_lte_rbw", "100");
                mTDD_Vbw = sPref.getString("tdd_lte_vbw", "100");
                mTDD_GateDelay = sPref.getString("tdd_lte_gate_delay", "1.3");
                mTDD_GateLength = sPref.getString("tdd_lte_gate_length", "0.7");
                mTDD_GatePeriod = sPref.getString("tdd_lte_gate_period", "10");

                try {
                    if (mTargetType.equals("CA4G")) {
                        // In CA4G mode the span is truncated to six decimals by the same floor
                        // step. The default "30" becomes "30.0".
                        double span = Float.parseFloat(mTDD_Span) * 1000000;
                        span = Math.floor(span) / 1000000;
                        mTDD_Span = String.valueOf(span);
                    }
                    // The product is taken in float before being widened to double and floored.
                    // This truncates to two decimals, so 1.379 gives 1.37.
                    double delay = Float.parseFloat(mTDD_GateDelay) * 100;
                    delay = Math.floor(delay) / 100;
                    mTDD_GateDelay = String.valueOf(delay);

                    double length = Float.parseFloat(mTDD_GateLength) * 100;
                    length = Math.floor(length) / 100;
                    mTDD_GateLength = String.valueOf(length);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                Log.d("SpectrumControl", "#tdd mTDD_Span 1-1 = " + mTDD_Span);
                break;

            // This case reads only span, RBW and VBW. The gate fields keep whatever an earlier
            // call stored, and if none did, the parse after the switch gets null.
            case 2: //LTE
                if (mTargetType.equals("CA4G")) {
                    mTDD_Span = sPref.getString("tdd_lte_span", "30");
                } else {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_lte_rbw", "100");
                mTDD_Vbw = sPref.getString("tdd_lte_vbw", "100");
                break;
            case 1: //WiMAX
                if (mTargetType.equals("CA4G")) {
                    mTDD_Span = sPref.getString("tdd_wimax_span", "30");
                } else {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_wimax_rbw", "100");
                mTDD_Vbw = sPref.getString("tdd_wimax_vbw", "100");
                mTDD_GateDelay = sPref.getString("tdd_wimax_gate_delay", "3.8");
                mTDD_GateLength = sPref.getString("tdd_wimax_gate_length", "0.5");
                mTDD_GatePeriod = sPref.getString("tdd_wimax_gate_period", "10");

                try {
                    if (mTargetType.equals("CA4G")) {
                        double span = Float.parseFloat(mTDD_Span) * 1000000;
                        span = Math.floor(span) / 1000000;
                        mTDD_Span = String.valueOf(span);
                    }

                    double delay = Float.parseFloat(mTDD_GateDelay) * 100;
                    delay = Math.floor(delay) / 100;
                    mTDD_GateDelay = String.valueOf(delay);

                    double length = Float.parseFloat(mTDD_GateLength) * 100;
                    length = Math.floor(length) / 100;
                    mTDD_GateLength = String.valueOf(length);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                break;

            // In CA4G mode this case reads no span, so mTDD_Span keeps its earlier value.
            case 3: //5G NR TDD
                if (mTargetType.equals("CA4G") == false) {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_5gnr_rbw", "3");
                mTDD_Vbw = sPref.getString("tdd_5gnr_vbw", "3");
                mTDD_GateDelay = sPref.getString("tdd_5gnr_gate_delay", "1.8");
                mTDD_GateLength = sPref.getString("tdd_5gnr_gate_length", "1.2");
                mTDD_GateDelay2nd = sPref.getString("tdd_5gnr_gate_delay2nd", "3.6");
                mTDD_GateLength2nd = sPref.getString("tdd_5gnr_gate_length", "1.2");
                mTDD_GatePeriod = sPref.getString("tdd_5gnr_gate_period", "20");

                try {
                    double delay = Float.parseFloat(mTDD_GateDelay) * 100;
                    delay = Math.floor(delay) / 100;
                    mTDD_GateDelay = String.valueOf(delay);

                    double length = Float.parseFloat(mTDD_GateLength) * 100;
                    length = Math.floor(length) / 100;
                    mTDD_GateLength = String.valueOf(length);
                } catch (Exception e) {
                    e.getStackTrace();
                }

                break;
        }

        Log.d("SpectrumControl", "#tdd mTDD_Span 2 = " + mTDD_Span + " / " + nStdSignal);

        // If gate delay plus length is 10 or more, the length is zeroed, whatever the gate period
        // is. The WiMAX defaults give 3.8 + 0.5 = 4.3 and are kept, while 9.5 + 0.7 = 10.2 would
        // become "0". This parse sits outside the try, so text that failed to parse above throws
        // here.
        double mTemp = Double.parseDouble(mTDD_GateDelay) + Double.parseDouble(mTDD_GateLength);
        if (mTemp >= 10) {
            mTDD_GateLength = "0";
        }
    }

    /**
     * Loads the same values as SetGatedSweepDefault, plus the second gate delay and length for
     * standards 0, 1 and 3, which UpdateTddSetting_Rev parses. It does not read the tdd_gatedsweep
     * flag. Two defaults differ: the WiMAX period is 5, and the non-CA4G 5G span is 100000000.
     */
    public void SetGatedSweepDefault_Rev(int nStdSignal) {


        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Log.d("SpectrumControl", "#tdd mTDD_isGatedSweepOn 1 = " + mTDD_isGatedSweepOn);
        Log.d("SpectrumControl", "#tdd mTDD_isGatedSweepOn 2 = " + mTDD_isGatedSweepOn);
        Log.d("SpectrumControl", "#tdd mTDD_StdSignal = " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd techStd  = " + nStdSignal);
        switch (nStdSignal) {
            case 0:
                if (mTargetType.equals("CA4G")) {
                    mTDD_Span = sPref.getString("tdd_lte_span", "30");
                } else {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_lte_rbw", "100");
                mTDD_Vbw = sPref.getString("tdd_lte_vbw", "100");
                mTDD_GateDelay = sPref.getString("tdd_lte_gate_delay", "1.3");
                mTDD_GateLength = sPref.getString("tdd_lte_gate_length", "0.7");
                mTDD_GatePeriod = sPref.getString("tdd_lte_gate_period", "10");

                mTDD_GateDelay2nd = sPref.getString("tdd_lte_gate_delay2nd", "1.0");
                mTDD_GateLength2nd = sPref.getString("tdd_lte_gate_length", "0.7");

                try {
                    if (mTargetType.equals("CA4G")) {
                        double span = Float.parseFloat(mTDD_Span) * 1000000;
                        span = Math.floor(span) / 1000000;
                        mTDD_Span = String.valueOf(span);
                    }
                    double delay = Float.parseFloat(mTDD_GateDelay) * 100;
                    delay = Math.floor(delay) / 100;
                    mTDD_GateDelay = String.valueOf(delay);

                    double length = Float.parseFloat(mTDD_GateLength) * 100;
                    length = Math.floor(length) / 100;
                    mTDD_GateLength = String.valueOf(length);

                    double delay2nd = Float.parseFloat(mTDD_GateDelay2nd) * 100;
                    delay2nd = Math.floor(delay2nd) / 100;
                    mTDD_GateDelay2nd = String.valueOf(delay2nd);

                    double length2nd = Float.parseFloat(mTDD_GateLength2nd) * 100;
                    length2nd = Math.floor(length2nd) / 100;
                    mTDD_GateLength2nd = String.valueOf(length2nd);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                Log.d("SpectrumControl", "#tdd mTDD_Span 1-1 = " + mTDD_Span);
                break;

            case 2: //LTE
                if (mTargetType.equals("CA4G")) {
                    mTDD_Span = sPref.getString("tdd_lte_span", "30");
                } else {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_lte_rbw", "100");
                mTDD_Vbw = sPref.getString("tdd_lte_vbw", "100");
                break;
            // In CA4G mode the WiMAX span is stored as read, without the six-decimal truncation.
            case 1: //WiMAX
                if (mTargetType.equals("CA4G")) {
                    mTDD_Span = sPref.getString("tdd_wimax_span", "30");
                } else {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_wimax_rbw", "100");
                mTDD_Vbw = sPref.getString("tdd_wimax_vbw", "100");
                mTDD_GateDelay = sPref.getString("tdd_wimax_gate_delay", "3.8");
                mTDD_GateLength = sPref.getString("tdd_wimax_gate_length", "0.5");
                mTDD_GatePeriod = sPref.getString("tdd_wimax_gate_period", "5");

                mTDD_GateDelay2nd = sPref.getString("tdd_wimax_gate_delay2nd", "1.0");
                mTDD_GateLength2nd = sPref.getString("tdd_wimax_gate_length2nd", "0.5");

                try {
                    double delay = Float.parseFloat(mTDD_GateDelay) * 100;
                    delay = Math.floor(delay) / 100;
                    mTDD_GateDelay = String.valueOf(delay);

                    double length = Float.parseFloat(mTDD_GateLength) * 100;
                    length = Math.floor(length) / 100;
                    mTDD_GateLength = String.valueOf(length);

                    double delay2nd = Float.parseFloat(mTDD_GateDelay2nd) * 100;
                    delay2nd = Math.floor(delay2nd) / 100;
                    mTDD_GateDelay2nd = String.valueOf(delay2nd);

                    double length2nd = Float.parseFloat(mTDD_GateLength2nd) * 100;
                    length2nd = Math.floor(length2nd) / 100;
                    mTDD_GateLength2nd = String.valueOf(length2nd);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                break;

            case 3: //5G NR TDD
                if (mTargetType.equals("CA4G") == false) {
                    mTDD_Span = sPref.getString("tdd_span", "100000000");
                }
                mTDD_Rbw = sPref.getString("tdd_5gnr_rbw", "3");
                mTDD_Vbw = sPref.getString("tdd_5gnr_vbw", "3");
                mTDD_GateDelay = sPref.getString("tdd_5gnr_gate_delay", "1.8");
                mTDD_GateLength = sPref.getString("tdd_5gnr_gate_length", "1.2");

                mTDD_GatePeriod = sPref.getString("tdd_5gnr_gate_period", "20");

                mTDD_GateDelay2nd = sPref.getString("tdd_5gnr_gate_delay2nd", "3.6");
                mTDD_GateLength2nd = sPref.getString("tdd_5gnr_gate_length2nd", "1.2");

                try {

                    if (mTargetType.equals("CA4G")) {
                        double span = Float.parseFloat(mTDD_Span) * 1000000;
                        span = Math.floor(span) / 1000000;
                        mTDD_Span = String.valueOf(span);
                    }
                    double delay = Float.parseFloat(mTDD_GateDelay) * 100;
                    delay = Math.floor(delay) / 100;
                    mTDD_GateDelay = String.valueOf(delay);

                    double length = Float.parseFloat(mTDD_GateLength) * 100;
                    length = Math.floor(length) / 100;
                    mTDD_GateLength = String.valueOf(length);

                    double delay2nd = Float.parseFloat(mTDD_GateDelay2nd) * 100;
                    delay2nd = Math.floor(delay2nd) / 100;
                    mTDD_GateDelay2nd = String.valueOf(delay2nd);

                    double length2nd = Float.parseFloat(mTDD_GateLength2nd) * 100;
                    length2nd = Math.floor(length2nd) / 100;
                    mTDD_GateLength2nd = String.valueOf(length2nd);
                } catch (Exception e) {
                    e.getStackTrace();
                }

                break;
        }

        Log.d("SpectrumControl", "#tdd mTDD_Span 2 = " + mTDD_Span + " / " + nStdSignal);

        double mTemp = Double.parseDouble(mTDD_GateDelay) + Double.parseDouble(mTDD_GateLength);
        if (mTemp >= 10) {
            mTDD_GateLength = "0";
        }
    }


    /**
     * Span is scaled by 1e6 and RBW and VBW by 1000 before formatting: span "30" gives
     * "30000000.0" and RBW "100" gives "100000.0". The "%.1f" format follows the default locale.
     * All three fields must be numeric even in CA4G mode, because they are parsed before the
     * branch.
     */
    public void setTDDDefaultValue(final int techStd_rev) {
        double RevSPAN = Double.parseDouble(mTDD_Span) * 1000000;
        String strSpan = String.format("%.1f", RevSPAN);

        double revmRbw = Double.parseDouble(mTDD_Rbw) * 1000;
        String strRbw = String.valueOf(revmRbw);

        RevSPAN = Double.parseDouble(mTDD_Vbw) * 1000;
        String strVbw = String.valueOf(RevSPAN);

        Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd_rev + " (" + strSpan + ", " + strRbw + " , " + strVbw + ")");

        // In CA4G mode the span sent comes from mSpan, not mTDD_Span. The default "1000000"
        // becomes "1000000000000.0".
        if (mTargetType.equals("CA4G")) {
            Log.d("SpectrumControl", "setTDDDefaultValue mSpan = " + mSpan);
            double dSpan = Double.parseDouble(mSpan) * 1000000;
            strSpan = String.format("%.1f", dSpan);
            Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd_rev + " (" + strSpan + ", " + strRbw + " , " + strVbw + ")");

            sendEquipGatedSweepPacket(strSpan, strRbw, strVbw);
        } else {
            // Each assignment replaces strCmd, so after these three lines it holds only the VBW
            // command.
            strCmd = "SPECtrum:GATE:FREQuency:SPAN " + strSpan + " Hz";
            strCmd = "SPECtrum:RBW " + strRbw;
            strCmd = "SPECtrum:VBW " + strVbw;
        }
    }

    /**
     * Unlike setTDDDefaultValue, nothing is scaled, so values go out as stored: "30000000" gives
     * "30000000.0". CA4G mode sends only the span, with empty RBW and VBW strings.
     */
    public void setTDDDefaultValue_Rev(final int techStd) {
        Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd + " (" + ", " + " , " + ")");


        if (mTargetType.equals("CA4G")) {
            Log.d("SpectrumControl", "setTDDDefaultValue mSpan = " + mSpan);
            double dSpan = Double.parseDouble(mSpan) * 1000000;
            String strSpan = String.format("%.1f", dSpan);
            Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd + " (" + strSpan + ",  , )");

            sendEquipGatedSweepPacket(strSpan, "", "");
        } else {
            String strSpan = String.format("%.1f", Double.parseDouble(mTDD_Span));
            String strRbw = String.valueOf(Double.parseDouble(mTDD_Rbw));
            String strVbw = String.valueOf(Double.parseDouble(mTDD_Vbw));

            // Each assignment replaces strCmd, so only the VBW command remains afterwards.
            strCmd = "SPECtrum:GATE:FREQuency:SPAN " + strSpan + " Hz";
            strCmd = "SPECtrum:RBW " + strRbw;
            strCmd = "SPECtrum:VBW " + strVbw;

            Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd + " (" + mTDD_Span + ", " + strRbw + " , " + strVbw + ")");

        }
    }


}
