/*
 * Loads TDD gated-sweep settings from the default shared preferences, normalizes them, and either
 * shows them in views or turns span, RBW and VBW into outgoing strings. SetGatedSweepDefault or
 * SetGatedSweepDefault_Rev fills the shared mTDD_ string fields for a technology index.
 * setTDDDefaultValue or setTDDDefaultValue_Rev then formats span, RBW and VBW, and
 * UpdateTddSetting_Rev pushes the gate values and flags into the views. Those fields must be
 * loaded first: the later methods parse them, and parsing a null string throws. mTargetType
 * selects between a CA4G path, which passes values to sendEquipGatedSweepPacket, and a path that
 * builds command text in strCmd.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import soltetec.viavi.com.eagleeye.R;

public class SpectrumControl extends AppCompatActivity {

    /**
     * Read only for logging on the CA4G path of the setTDDDefaultValue methods.
     */
    private String mSpan = "1000000";
    /**
     * Starts as "CA4G", which selects the CA4G branch in every method below that compares it.
     */
    private String mTargetType = "CA4G";

    //----------------------------------------------------------------------------
    private int mTDD_StdSignal, m_nGateDelaySelection;
    /**
     * Numeric values kept as strings. Each method parses them with Float.parseFloat or
     * Double.parseDouble, so they must hold parseable numbers before those steps run.
     */
    private String mTDD_Span, mTDD_Rbw, mTDD_Vbw, mTDD_GateDelay, mTDD_GateDelay2nd, mTDD_GateLength, mTDD_GateLength2nd, mTDD_GatePeriod;
    private String strCmd;
    /**
     * mTDD_StdManual is set by UpdateTddSetting_Rev. mTDD_isGatedSweepOn chooses the on or off
     * switch image, and mTDD_SeqPopEnabled decides whether the sequence row is made visible.
     */
    private boolean mTDD_StdManual, mTDD_isGatedSweepOn, mTDD_SeqPopEnabled;

    /**
     * Views written by UpdateTddSetting_Rev; each must be non-null before that method runs.
     */
    ImageView  iv_tdd_period_auto, iv_tdd_stdsignal_switch, iv_tdd_switch;
    RelativeLayout rl_tdd_sequence, rl_tdd_sequence_icon;
    TextView tv_tdd_stdsignal_value_rev, tv_tdd_gatedelay_value_rev, tv_tdd_gatelength_value_rev, tv_tdd_gateperiod_value_rev;
    Spinner spinner_tdd_tech;
    RelativeLayout rl_specctrl_tdd_block_rev;




    /**
     * Refreshes the TDD panel from the loaded fields: it chooses spinner or text by technology,
     * truncates the four gate strings in place, and sets the text, visibility and switch images.
     * mTDD_GateDelay2nd and mTDD_GateLength2nd are parsed here as well, so they must already hold
     * numbers, not null.
     */
    private void UpdateTddSetting_Rev() {
        android.util.Log.d("SpectrumControl", "UpdateTddSetting_Rev Std Signal = " + mTDD_StdSignal);

        // Index 2 shows a fixed text instead of the spinner and clears mTDD_StdManual. Indexes 0,
        // 1 and 3 show the spinner and set it. Any other value matches no case and leaves
        // visibility and mTDD_StdManual unchanged.
        switch (mTDD_StdSignal) {
            case 2:
            {
                spinner_tdd_tech.setVisibility(View.GONE);
                tv_tdd_stdsignal_value_rev.setVisibility(View.VISIBLE);

                // Only the CA4G target hides the standard-signal switch and shows the manual
                // gated-sweep image.
                if(mTargetType.equals("CA4G")){
                    iv_tdd_stdsignal_switch.setVisibility(View.GONE);
                    iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
                }
                mTDD_StdManual = false;
            } break;
            case 0:
            case 1:
            case 3: {
                tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
                spinner_tdd_tech.setVisibility(View.VISIBLE);

                int nPosition;

                // 스피너에는 2번 항목이 없으므로 3은 한 칸 앞으로
                if (mTDD_StdSignal ==3 ) nPosition = mTDD_StdSignal -1;
                else nPosition = mTDD_StdSignal;

                // Index 0 selects spinner row 0, 1 selects row 1, and 3 selects row 2.
                spinner_tdd_tech.setSelection(nPosition);

                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                mTDD_StdManual = true;
            } break;
        }

        //소수점 2번째 자리 버림
        mTDD_GateDelay = String.valueOf((double) Math.floor(Double.parseDouble(mTDD_GateDelay) * 100.0) / 100.0);
        mTDD_GateLength = String.valueOf((double) Math.floor(Double.parseDouble(mTDD_GateLength) * 100.0) / 100.0);
        mTDD_GateDelay2nd = String.valueOf((double) Math.floor(Double.parseDouble(mTDD_GateDelay2nd) * 100.0) / 100.0);
        mTDD_GateLength2nd = String.valueOf((double) Math.floor(Double.parseDouble(mTDD_GateLength2nd) * 100.0) / 100.0);

        android.util.Log.d("SpectrumControl", "delayrev UpdateTDD = " + m_nGateDelaySelection);
        // The label shows either the first or the second gate delay; the gate length label below
        // always uses the first length.
        if (m_nGateDelaySelection == 0)
            tv_tdd_gatedelay_value_rev.setText(String.valueOf(mTDD_GateDelay) + " ms");
        else
            tv_tdd_gatedelay_value_rev.setText(String.valueOf(mTDD_GateDelay2nd) + " ms");

        tv_tdd_gatelength_value_rev.setText(String.valueOf(mTDD_GateLength) + " ms");
        tv_tdd_gateperiod_value_rev.setText(String.valueOf(mTDD_GatePeriod) + " ms");

        // The sequence row is only ever made visible here, never hidden. The icon row is shown on
        // every call.
        if (mTDD_SeqPopEnabled) rl_tdd_sequence.setVisibility(View.VISIBLE);
        rl_tdd_sequence_icon.setVisibility(View.VISIBLE);

        // The switch image and the TDD block follow the gated-sweep flag together: the block is
        // visible only when the flag is on.
        if (mTDD_isGatedSweepOn) {
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
            rl_specctrl_tdd_block_rev.setVisibility(View.VISIBLE);
        } else {
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
            rl_specctrl_tdd_block_rev.setVisibility(View.GONE);
        }

    }

    /**
     * Loads preference values for technology index techStd into the mTDD_ fields and reads the
     * gated-sweep flag. It truncates gate delay and length to two decimals and finally zeroes the
     * gate length when delay plus length reach 10.
     */
    public void SetGatedSweepDefault(int techStd) {

        android.util.Log.d("SpectrumControl", "SetGatedSweepDefault");

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Missing key means gated sweep off. Only this variant reads the flag; the _Rev variant
        // leaves it as it is.
        mTDD_isGatedSweepOn = SP.getBoolean("tdd_gatedsweep", false);

        android.util.Log.d("SpectrumControl", "#tdd mTDD_StdSignal = " + mTDD_StdSignal);
        android.util.Log.d("SpectrumControl", "#tdd techStd  = " + techStd);

        // Index 0 reads the tdd_lte_ keys, 1 the tdd_wimax_ keys, and 3 the tdd_5gnr_ keys. Index
        // 2 reads only span, RBW and VBW, so the gate fields keep their earlier values. Any other
        // index loads nothing.
        switch (techStd) {
            case 0: {
                // CA4G reads a per-technology span with default "30"; setTDDDefaultValue later
                // multiplies it by 1,000,000. Other targets read the shared "tdd_span" key, with
                // default "30000000".
                if(mTargetType.equals("CA4G")){
                    mTDD_Span = SP.getString("tdd_lte_span", "30");
                }else{
                    mTDD_Span = SP.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = SP.getString("tdd_lte_rbw", "100");
                mTDD_Vbw = SP.getString("tdd_lte_vbw", "100");
                mTDD_GateDelay = SP.getString("tdd_lte_gate_delay", "1.3");
                mTDD_GateLength = SP.getString("tdd_lte_gate_length", "0.7");
                mTDD_GatePeriod = SP.getString("tdd_lte_gate_period", "10");

                //소수점 2번째 자리 버림
                try {
                    if(mTargetType.equals("CA4G")) {
                        // Keeps six decimals of the span: "30" gives 3.0E7, then floor, then
                        // division by 1,000,000 gives "30.0".
                        mTDD_Span = String.valueOf(Math.floor(Float.parseFloat(mTDD_Span) * 1000000.0f) / 1000000.0);
                    }
                    // Same two-decimal truncation, done in float arithmetic: "1.256" becomes
                    // "1.25", and "10" becomes "10.0".
                    mTDD_GateDelay  = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateDelay) * 100.0f) / 100.0);
                    mTDD_GateLength = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateLength) * 100.0f) / 100.0);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                android.util.Log.d("SpectrumControl", "#tdd mTDD_Span 1-1 = " + mTDD_Span);
                break;
            }
            case 1: {
                if(mTargetType.equals("CA4G")){
                    mTDD_Span = SP.getString("tdd_wimax_span", "30");
                }else{
                    mTDD_Span = SP.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = SP.getString("tdd_wimax_rbw", "100");
                mTDD_Vbw = SP.getString("tdd_wimax_vbw", "100");
                mTDD_GateDelay = SP.getString("tdd_wimax_gate_delay", "3.8");
                mTDD_GateLength = SP.getString("tdd_wimax_gate_length", "0.5");
                mTDD_GatePeriod = SP.getString("tdd_wimax_gate_period", "10");

                //소수점 2번째 자리 버림
                try {
                    if(mTargetType.equals("CA4G")) {
                        mTDD_Span = String.valueOf(Math.floor(Float.parseFloat(mTDD_Span) * 1000000.0f) / 1000000.0);
                    }
                    mTDD_GateDelay = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateDelay) * 100.0f) / 100.0);
                    mTDD_GateLength = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateLength) * 100.0f) / 100.0);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                break;
            }
            case 2: {
                if(mTargetType.equals("CA4G")){
                    mTDD_Span = SP.getString("tdd_lte_span", "30");
                }else{
                    mTDD_Span = SP.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = SP.getString("tdd_lte_rbw", "100");
                mTDD_Vbw = SP.getString("tdd_lte_vbw", "100");
                break;
            }
            // For CA4G no span is read in this case, so mTDD_Span keeps its current value. Only
            // the first gate delay and length are truncated here; UpdateTddSetting_Rev truncates
            // the second pair.
            case 3: { // 5G NR
                if(!mTargetType.equals("CA4G")){
                    mTDD_Span = SP.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = SP.getString("tdd_5gnr_rbw", "3");
                mTDD_Vbw = SP.getString("tdd_5gnr_vbw", "3");

                mTDD_GateDelay = SP.getString("tdd_5gnr_gate_delay", "1.8");
                mTDD_GateLength = SP.getString("tdd_5gnr_gate_length", "1.2");

                mTDD_GateDelay2nd = SP.getString("tdd_5gnr_gate_delay2nd", "3.6");
                mTDD_GateLength2nd = SP.getString("tdd_5gnr_gate_length", "1.2");

                mTDD_GatePeriod = SP.getString("tdd_5gnr_gate_period", "20");
                try {
                    mTDD_GateDelay  = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateDelay) * 100.0f) / 100.0);
                    mTDD_GateLength = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateLength) * 100.0f) / 100.0);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                break;
            }
        }
        android.util.Log.d("SpectrumControl", "#tdd mTDD_Span 2 = " + mTDD_Span + " / " + techStd);
        // Runs for every index, including 2, which relies on gate values loaded earlier. Example:
        // delay 9.5 plus length 0.7 gives 10.2, which is at least 10, so the length becomes "0".
        // The WiMAX defaults 3.8 plus 0.5 give 4.3 and stay unchanged.
        double mTDD_GateDelay_d = Double.parseDouble(mTDD_GateDelay);
        double mTDD_GateLength_d = Double.parseDouble(mTDD_GateLength);
        if ((mTDD_GateDelay_d + mTDD_GateLength_d) >= 10) {
            mTDD_GateLength = "0";
        }

    }

    /**
     * Loads the same preference groups as SetGatedSweepDefault, but also loads and truncates the
     * second gate delay and length for indexes 0, 1 and 3, and does not read the gated-sweep flag.
     * Defaults differ: the WiMAX gate period is "5", and the 5G NR shared span is "100000000". The
     * same rule that zeroes the gate length applies at the end.
     */
    public void SetGatedSweepDefault_Rev(int techStd) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        android.util.Log.d("SpectrumControl", "#tdd mTDD_isGatedSweepOn 1 = " + mTDD_isGatedSweepOn);
        android.util.Log.d("SpectrumControl", "#tdd mTDD_isGatedSweepOn 2 = " + mTDD_isGatedSweepOn);

        android.util.Log.d("SpectrumControl", "#tdd mTDD_StdSignal = " + mTDD_StdSignal);
        android.util.Log.d("SpectrumControl", "#tdd techStd  = " + techStd);

        switch (techStd) {
            case 0: {
                if(mTargetType.equals("CA4G")){
                    mTDD_Span = SP.getString("tdd_lte_span", "30");
                }else{
                    mTDD_Span = SP.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = SP.getString("tdd_lte_rbw", "100");
                mTDD_Vbw = SP.getString("tdd_lte_vbw", "100");
                mTDD_GateDelay = SP.getString("tdd_lte_gate_delay", "1.3");
                mTDD_GateLength = SP.getString("tdd_lte_gate_length", "0.7");
                mTDD_GatePeriod = SP.getString("tdd_lte_gate_period", "10");

                mTDD_GateDelay2nd = SP.getString("tdd_lte_gate_delay2nd", "1.0");
                mTDD_GateLength2nd = SP.getString("tdd_lte_gate_length", "0.7");

                //소수점 2번째 자리 버림
                try {
                    // The CA4G span is truncated to six decimals for LTE here; the WiMAX case
                    // below skips this step.
                    if(mTargetType.equals("CA4G")) {
                        mTDD_Span = String.valueOf(Math.floor(Float.parseFloat(mTDD_Span) * 1000000.0f) / 1000000.0);
                    }
                    mTDD_GateDelay  = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateDelay) * 100.0f) / 100.0);
                    mTDD_GateLength = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateLength) * 100.0f) / 100.0);

                    mTDD_GateDelay2nd = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateDelay2nd) * 100.0f) / 100.0);
                    mTDD_GateLength2nd = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateLength2nd) * 100.0f) / 100.0);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                android.util.Log.d("SpectrumControl", "#tdd mTDD_Span 1-1 = " + mTDD_Span);
                break;
            }
            case 1: {
                if(mTargetType.equals("CA4G")){
                    mTDD_Span = SP.getString("tdd_wimax_span", "30");
                }else{
                    mTDD_Span = SP.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = SP.getString("tdd_wimax_rbw", "100");
                mTDD_Vbw = SP.getString("tdd_wimax_vbw", "100");
                mTDD_GateDelay = SP.getString("tdd_wimax_gate_delay", "3.8");
                mTDD_GateLength = SP.getString("tdd_wimax_gate_length", "0.5");
                mTDD_GatePeriod = SP.getString("tdd_wimax_gate_period", "5");

                mTDD_GateDelay2nd = SP.getString("tdd_wimax_gate_delay2nd", "1.0");
                mTDD_GateLength2nd = SP.getString("tdd_wimax_gate_length2nd", "0.5");

                //소수점 2번째 자리 버림
                try {
                    mTDD_GateDelay  = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateDelay) * 100.0f) / 100.0);
                    mTDD_GateLength = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateLength) * 100.0f) / 100.0);

                    mTDD_GateDelay2nd = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateDelay2nd) * 100.0f) / 100.0);
                    mTDD_GateLength2nd = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateLength2nd) * 100.0f) / 100.0);

                } catch (Exception e) {
                    e.getStackTrace();
                }
                break;
            }
            case 2: {
                if(mTargetType.equals("CA4G")){
                    mTDD_Span = SP.getString("tdd_lte_span", "30");
                }else{
                    mTDD_Span = SP.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = SP.getString("tdd_lte_rbw", "100");
                mTDD_Vbw = SP.getString("tdd_lte_vbw", "100");
                break;
            } // case 2
            case 3: {
                if(!mTargetType.equals("CA4G")){
                    // Non-CA4G 5G NR uses a larger default span, "100000000", than the other
                    // indexes.
                    mTDD_Span = SP.getString("tdd_span", "100000000");
                }
                mTDD_Rbw = SP.getString("tdd_5gnr_rbw", "3");
                mTDD_Vbw = SP.getString("tdd_5gnr_vbw", "3");

                mTDD_GateDelay = SP.getString("tdd_5gnr_gate_delay", "1.8");
                mTDD_GateLength = SP.getString("tdd_5gnr_gate_length", "1.2");
                mTDD_GatePeriod = SP.getString("tdd_5gnr_gate_period", "20");

                mTDD_GateDelay2nd = SP.getString("tdd_5gnr_gate_delay2nd", "3.6");
                mTDD_GateLength2nd = SP.getString("tdd_5gnr_gate_length2nd", "1.2");

                try {
                    // For CA4G the 5G NR span is not reloaded, so this truncates whatever value
                    // mTDD_Span already holds.
                    if(mTargetType.equals("CA4G")) {
                        mTDD_Span = String.valueOf(Math.floor(Float.parseFloat(mTDD_Span) * 1000000.0f) / 1000000.0);
                    }
                    mTDD_GateDelay  = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateDelay) * 100.0f) / 100.0);
                    mTDD_GateLength = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateLength) * 100.0f) / 100.0);

                    mTDD_GateDelay2nd = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateDelay2nd) * 100.0f) / 100.0);
                    mTDD_GateLength2nd = String.valueOf((double) Math.floor(Float.parseFloat(mTDD_GateLength2nd) * 100.0f) / 100.0);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                break;
            }
        }
        android.util.Log.d("SpectrumControl", "#tdd mTDD_Span 2 = " + mTDD_Span + " / " + techStd);
        double mTDD_GateDelay_d = Double.parseDouble(mTDD_GateDelay);
        double mTDD_GateLength_d = Double.parseDouble(mTDD_GateLength);
        // As in SetGatedSweepDefault: a delay plus length of 10 or more sets the gate length to
        // "0".
        if ((mTDD_GateDelay_d + mTDD_GateLength_d) >= 10) {
            mTDD_GateLength = "0";
        }
    }

    /**
     * Converts the loaded span, RBW and VBW for output. RBW and VBW are parsed and multiplied by
     * 1000, so "100" becomes "100000.0". For CA4G the three strings go to
     * sendEquipGatedSweepPacket; otherwise command text is built in strCmd.
     */
    public void setTDDDefaultValue(int techStd) {
        String m_fTDDSpan, m_fTDDRbw, m_fTDDVbw;

        // One-decimal formatting: "30000000" becomes "30000000.0". The CA4G branch replaces this
        // value.
        m_fTDDSpan = String.format("%.1f", Double.parseDouble(mTDD_Span));
        m_fTDDRbw = String.valueOf(Double.parseDouble(mTDD_Rbw) * 1000);
        m_fTDDVbw = String.valueOf(Double.parseDouble(mTDD_Vbw) * 1000);



        android.util.Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd + " (" + m_fTDDSpan + ", " + m_fTDDRbw + " , " + m_fTDDVbw + ")");

        if(mTargetType.equals("CA4G")){
            android.util.Log.d("SpectrumControl", "setTDDDefaultValue mSpan = "+ mSpan);
            // The span sent for CA4G comes from mTDD_Span, scaled by 1,000,000 and printed with one
            // decimal: "30" becomes "30000000.0".
            m_fTDDSpan = String.format("%.1f", Double.parseDouble(mTDD_Span) * 1000000);

            android.util.Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd + " (" + m_fTDDSpan + ", " + m_fTDDRbw + " , " + m_fTDDVbw + ")");
            // RBW and VBW reach this call already scaled by 1000.
            sendEquipGatedSweepPacket(m_fTDDSpan, m_fTDDRbw, m_fTDDVbw);
        }else{
            // Example result with the defaults: "SPECtrum:GATE:FREQuency:SPAN 30000000.0 Hz",
            // "SPECtrum:RBW 100000.0", "SPECtrum:VBW 100000.0".
            strCmd = "SPECtrum:GATE:FREQuency:SPAN " + m_fTDDSpan + " Hz";
            strCmd = "SPECtrum:RBW " + m_fTDDRbw;
            strCmd = "SPECtrum:VBW " + m_fTDDVbw;
        }
    }

    /**
     * Variant that does all formatting inside the branches. In the CA4G branch only the span is
     * computed, so RBW and VBW are passed on as their initial empty strings. In the other branch
     * RBW and VBW are not multiplied by 1000.
     */
    public void setTDDDefaultValue_Rev(int techStd) {
        String m_fTDDSpan = "", m_fTDDRbw = "", m_fTDDVbw = "";

        android.util.Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd + " (" + m_fTDDSpan + ", " + m_fTDDRbw + " , " + m_fTDDVbw + ")");

        if(mTargetType.equals("CA4G")){
            android.util.Log.d("SpectrumControl", "setTDDDefaultValue mSpan = "+ mSpan);
            // "30" times 1,000,000, printed with one decimal, gives "30000000.0".
            m_fTDDSpan = String.format("%.1f", Double.parseDouble(mTDD_Span) * 1000000);

            android.util.Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd + " (" + m_fTDDSpan + ", " + m_fTDDRbw + " , " + m_fTDDVbw + ")");
            sendEquipGatedSweepPacket(m_fTDDSpan, m_fTDDRbw, m_fTDDVbw);
        }else{
            // Values pass through unscaled: span "100000000" becomes "100000000.0", and RBW "3"
            // becomes "3.0".
            m_fTDDSpan = String.format("%.1f", Double.parseDouble(mTDD_Span));
            m_fTDDRbw = String.valueOf(Double.parseDouble(mTDD_Rbw));
            m_fTDDVbw = String.valueOf(Double.parseDouble(mTDD_Vbw));

            strCmd = "SPECtrum:GATE:FREQuency:SPAN " + m_fTDDSpan + " Hz";
            strCmd = "SPECtrum:RBW " + m_fTDDRbw;
            strCmd = "SPECtrum:VBW " + m_fTDDVbw;

            // This log prints the raw mTDD_Span rather than the formatted span.
            android.util.Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd + " (" + mTDD_Span + ", " + m_fTDDRbw + " , " + m_fTDDVbw + ")");
        }




    }








}
