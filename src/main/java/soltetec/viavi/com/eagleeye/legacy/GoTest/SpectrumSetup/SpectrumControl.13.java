package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

/**
 * TDD (time-division duplex) gated sweep controls: switching gated sweep on and off,
 * choosing period mode and standard signal, enabling or disabling the TDD controls,
 * and sending gate delay, length and span settings to the instrument.
 */
public class SpectrumControl extends AppCompatActivity {

    private ChartService_spectrum_control mService;

    /**
     * Only the exact string "CA4G" takes the CA4G command set. Every other value, including a case
     * variant, is treated as 5G.
     */
    private String mTargetType = "CA4G";

    RelativeLayout rl_specctrl_tdd_block, rl_tdd_gatedsweep_status;
    ImageView iv_tdd_switch, iv_tdd_period_auto, iv_tdd_stdsignal_switch, iv_tdd_dualgate, iv_tdd_gatedelay_selection;
    TextView tv_tdd_stdsignal_value, tv_tdd_gateperiod_value;
    // REV
    RelativeLayout rl_tdd_gatedelay_left_rev, rl_tdd_gatedelay_right_rev, rl_tdd_gatelength_left_rev, rl_tdd_gatelength_right_rev;
    ImageView iv_tdd_switch_rev, iv_tdd_period_auto_rev;
    TextView tv_tdd_stdsignal_value_rev, tv_tdd_gateperiod_value_rev, tv_tdd_stdsignal_title_rev, tv_tdd_gateperoid_title_rev,
            tv_tdd_gatedelay_title_rev, tv_tdd_gatelength_title_rev, tv_tdd_gatedelay_title2_rev, tv_tdd_gatelength_title2_rev,
            tv_tdd_dualgate_title, tv_tdd_gatedelay_selection_title, tv_tdd_zerospantime_title;
    Spinner spinner_tdd_tech;

    SpectrumSetupData m_specData = new SpectrumSetupData();

    private boolean mTDD_isGatedSweepOn;
    private boolean mTDD_isGPSLock;
    private boolean mTDD_StdManual;
    private int mTDD_StdSignal;

    private int mGateDelay, mGateDelay2nd, mGateLength, mGateLength2nd;   // unit *0.01ms

    private String mTDD_GateDelay;
    private String mTDD_GateDelay2nd;
    private String mTDD_GateLength;
    private String mTDD_GateLength2nd;
    private String mTDD_GatePeriod;
    private String mTDD_ZeroSpanTime;


    private int mTDD_PrevStdSignal;

    private boolean m_bDualGate;

    /**
     * refresh false switches gated sweep on and true switches it off. All four gate strings are
     * parsed first, so a null or non-numeric value throws before any UI or instrument change, even
     * when switching off.
     */
    public void setGatedSweepOnOff(boolean refresh){

        // Double.parseDouble throws NumberFormatException on non-numeric text and
        // NullPointerException on null, so the gate strings must hold numbers in ms before this
        // runs.
        double gatedelay = Double.parseDouble(mTDD_GateDelay);
        double gatelength = Double.parseDouble(mTDD_GateLength);

        double gatedelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double gatelength2nd = Double.parseDouble(mTDD_GateLength);

        if (mTargetType.equals("CA4G")) {
            // This is applied before the GPS check, so it still takes effect when the lock check
            // below returns early.
            mService.setZeroSpanTime(10.0);
            // Without GPS lock on CA4G the method only shows a toast. The switch image,
            // mTDD_isGatedSweepOn and the panels keep their previous state.
            if (mTDD_isGPSLock == false) {
                Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_GPSlockfail_rev, Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (refresh != true) {	// turn on TDD sweep
                    iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
                    mTDD_isGatedSweepOn = true;

                    setTDDDefaultValue(mTDD_StdSignal);
                    // set gatedelay
                    String scpi = "SWEE:GATE:DEL " + mTDD_GateDelay + " ms";
                    sendEquipSetupSCPI(scpi, false);

                    // set gatelength
                    scpi = "SWEE:GATE:LENG " + mTDD_GateLength + " ms";
                    sendEquipSetupSCPI(scpi, false);

                    mService.setGateDelay(gatedelay, false);
                    // The chart takes the gate end position, not its length. For example, delay
                    // 1.0 and length 2.5 put the gate end at 3.5.
                    mService.setGateLength(gatedelay + gatelength, false);

                    sendEquipSetupSCPI("SPEC:GATE:SWEEP ON", false);
                    setTDD_Prev_SCPI();

                    rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);

                    setTDD_Exit_SCPI();

                    rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
                } else {  // turn off TDD sweep
                    iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                    mTDD_isGatedSweepOn = false;

                    sendEquipSetupSCPI("SPEC:GATE:SWEEP OFF", false);

                    rl_tdd_gatedsweep_status.setVisibility(View.GONE);

                    rl_specctrl_tdd_block.setVisibility(View.GONE);
                }
            }
        } else { // 5G
            // The 5G path has no GPS-lock precondition, and it refreshes the chart after both on
            // and off.
            if(refresh != true){
                iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
                mTDD_isGatedSweepOn = true;
                Log.d("SpectrumControl", "setGatedSweepOnOff = " + mTDD_isGatedSweepOn);

                sendEquip5GSetupSCPI("SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms", false);

                sendEquip5GSetupSCPI("SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms", false);

                mService.setGateDelay(gatedelay, false);
                mService.setGateLength(gatedelay + gatelength, false);

                sendEquip5GSetupSCPI("SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms", false);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms", false);
                mService.setGateDelay2nd(gatedelay2nd, false);
                mService.setGateLength2nd(gatedelay2nd + gatelength2nd, false);

                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MODE On", false);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureSweep", false);

                mService.clearGateDelay2nd();

                rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
                rl_specctrl_tdd_block.setVisibility(View.VISIBLE);

                m_specData.setnGatedSweepMode("MeasureSweep");

            } else {
                iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                mTDD_isGatedSweepOn = false;

                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MODE Off", false);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero", false);

                rl_tdd_gatedsweep_status.setVisibility(View.GONE);
                rl_specctrl_tdd_block.setVisibility(View.GONE);

                m_specData.setnGatedSweepMode("MeasureZero");
            }

            Log.d("SpectrumControl", "#tdd setGatedSweepOnOff mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
            mService.refreshChart();
        }
    }

    /**
     * refresh false switches gated sweep on and true switches it off. Only non-CA4G targets change
     * state here. For CA4G this only sets the zero span time and refreshes the chart.
     */
    public void setGatedSweepOnOff_Rev(boolean refresh){

        double nextGateDelay;
        double gatedelay = Double.parseDouble(mTDD_GateDelay);      // ms
        double gatelength = Double.parseDouble(mTDD_GateLength);
        double gatedelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double gatelength2nd = Double.parseDouble(mTDD_GateLength);

        mService.setZeroSpanTime(10.0);

        if (!mTargetType.equals("CA4G")) { // 5G
            if(refresh != true){
                iv_tdd_switch_rev.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
                mTDD_isGatedSweepOn = true;
                setTDDDefaultValue_Rev(mTDD_StdSignal);
                Log.d("SpectrumControl", "setGatedSweepOnOff_Rev = " + mTDD_isGatedSweepOn);

                sendEquip5GSetupSCPI("SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms", false);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms", false);
                mService.setGateDelay(gatedelay, false);
                mService.setGateLength(gatedelay + gatelength, false);

                // This stays 0 when dual gate is off, so the delay2 log line then reports 0.
                nextGateDelay = 0;
                if (m_bDualGate) {

                    sendEquip5GSetupSCPI("SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms", false);
                    // The second gate starts after the end of the first gate. For example, delay
                    // 1.0, length 2.5 and second delay 0.5 give a start of 4.0.
                    nextGateDelay = gatedelay + gatelength + gatedelay2nd;
                    mService.setGateDelay2nd(nextGateDelay, false);
                    mService.setGateLength2nd(nextGateDelay + gatelength2nd, false);
                }

                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MODE On", false);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureSweep", false);

                Log.d("SpectrumControl", "tdd gatedsweep set on signal = " + mTDD_StdSignal);
                Log.d("SpectrumControl", "tdd gatedsweep set on delay1 = " + gatedelay + " / " + mTDD_GateDelay);
                Log.d("SpectrumControl", "tdd gatedsweep set on length = " + (gatedelay + gatelength) + " / " + mTDD_GateLength);
                Log.d("SpectrumControl", "tdd gatedsweep set on delay2 = " + nextGateDelay + " / " + mTDD_GateDelay2nd);
                Log.d("SpectrumControl", "tdd gatedsweep set on length2 = " + (nextGateDelay + gatelength2nd));

                m_specData.setnGatedSweepMode("MeasureSweep");
                setTDDControlEnable(true);
            } else {
                iv_tdd_switch_rev.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                mTDD_isGatedSweepOn = false;
                Log.d("SpectrumControl", "setGatedSweepOnOff_Rev = " + mTDD_isGatedSweepOn);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MODE Off", false);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero", false);

                // When switching off, chart positions for both gates are still set. The second
                // gate is always placed cumulatively here, whatever m_bDualGate is.
                mService.setGateDelay(gatedelay, true);
                mService.setGateLength(gatedelay + gatelength, true);
                mService.setGateDelay2nd(gatedelay + gatelength + gatedelay2nd, true);
                mService.setGateLength2nd(gatedelay + gatelength + gatedelay2nd + gatelength2nd, true);

                Log.d("SpectrumControl", "tdd gatedsweep set off signal = " + mTDD_StdSignal);
                Log.d("SpectrumControl", "tdd gatedsweep set off delay1 = " + gatedelay + " / " + mTDD_GateDelay);
                Log.d("SpectrumControl", "tdd gatedsweep set off length = " + (gatedelay + gatelength) + " / " + mTDD_GateLength);
                Log.d("SpectrumControl", "tdd gatedsweep set off delay2 = " + (gatedelay + gatelength + gatedelay2nd) + " / " + mTDD_GateDelay2nd);
                Log.d("SpectrumControl", "tdd gatedsweep set off length2 = " +  (gatedelay + gatelength + gatedelay2nd + gatelength2nd));

                m_specData.setnGatedSweepMode("MeasureZero");

                setTDDControlEnable(false);
            }

            Log.d("SpectrumControl", "#tdd setGatedSweepOnOff mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
        }

        mService.refreshChart();
    }

    /**
     * refresh true selects Auto and false selects Manual. CA4G uses the numeric SWEE mode (0 or
     * 1), and other targets use the SPECtrum Auto or Manual keywords.
     */
    public void setGatedPeriodAutoMan(boolean refresh){

        String param_scpi;

        if (refresh) { //switch to Auto
            iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);

            tv_tdd_stdsignal_value.setVisibility(View.GONE);

            if (mTargetType.equals("CA4G")) {
                iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
            }

            if (mTargetType.equals("CA4G")) {
                param_scpi = "SWEE:GATE:PER:MODE 0";  // auto
            } else {
                param_scpi = "SPECtrum:GATEd:PERIod:TYPE Auto";
            }

            mTDD_StdManual = false;
            // Auto resets the standard signal to index 0 and Manual forces index 2. Neither
            // restores an earlier choice, unlike the _Rev variant.
            setStdSignal(0);

        } else { // switch to manual

            iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);

            tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);

            if (mTargetType.equals("CA4G")) {
                iv_tdd_stdsignal_switch.setVisibility(View.GONE);
            }

            if (mTargetType.equals("CA4G")) {
                param_scpi = "SWEE:GATE:PER:MODE 1";  // manual
            } else {
                param_scpi = "SPECtrum:GATEd:PERIod:TYPE Manual";
            }

            mTDD_StdManual = true;
            setStdSignal(2);
        }

        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(param_scpi, false);
        } else {
            sendEquip5GSetupSCPI(param_scpi, false);
        }
    }

    /**
     * Only the 5G command set is sent, whatever mTargetType is.
     */
    public void setGatedPeriodAutoMan_Rev(boolean refresh){

        String param_scpi;

        if (refresh) { //switch to Auto
            iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);

            tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
            spinner_tdd_tech.setVisibility(View.VISIBLE);

            param_scpi = "SPECtrum:GATEd:PERIod:TYPE Auto";

            mTDD_StdManual = false;

            setStdSignal_Rev(mTDD_PrevStdSignal);

        } else { // switch to manual

            iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);

            tv_tdd_stdsignal_value_rev.setVisibility(View.VISIBLE);
            spinner_tdd_tech.setVisibility(View.GONE);

            param_scpi = "SPECtrum:GATEd:PERIod:TYPE Manual";

            // The current signal is saved before forcing index 2, so that going back to Auto
            // restores it. If Auto is chosen before Manual ever was, this field is still the int
            // default 0.
            mTDD_PrevStdSignal = mTDD_StdSignal;

            mTDD_StdManual = true;

            setStdSignal_Rev(2);
        }
        Log.d("SpectrumControl","#tdd setGatedPeriodAutoMan mTDD_StdManual = " + mTDD_StdManual);
        sendEquip5GSetupSCPI(param_scpi, false);
    }

    // true locks (greys out) the TDD controls while gated sweep is on, false unlocks them
    public void setTDDControlEnable(boolean lock){

        if (lock) {

            spinner_tdd_tech.setEnabled(false);
            iv_tdd_dualgate.setEnabled(false);
            iv_tdd_gatedelay_selection.setEnabled(false);

            rl_tdd_gatedelay_left_rev.setEnabled(false);
            rl_tdd_gatedelay_right_rev.setEnabled(false);
            rl_tdd_gatelength_left_rev.setEnabled(false);
            rl_tdd_gatelength_right_rev.setEnabled(false);

            // ARGB colour: alpha 0x66 (about 40 % opacity) white greys out the titles, and
            // #FFFFFFFF restores opaque white.
            tv_tdd_stdsignal_title_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gateperoid_title_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatedelay_title_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatelength_title_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatedelay_title2_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatelength_title2_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_dualgate_title.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatedelay_selection_title.setTextColor(Color.parseColor("#66FFFFFF"));

            tv_tdd_zerospantime_title.setTextColor(Color.parseColor("#66FFFFFF"));
        } else {
            spinner_tdd_tech.setEnabled(true);
            iv_tdd_dualgate.setEnabled(true);
            iv_tdd_gatedelay_selection.setEnabled(true);

            rl_tdd_gatedelay_left_rev.setEnabled(true);
            rl_tdd_gatedelay_right_rev.setEnabled(true);
            rl_tdd_gatelength_left_rev.setEnabled(true);
            rl_tdd_gatelength_right_rev.setEnabled(true);

            tv_tdd_stdsignal_title_rev.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_gateperoid_title_rev.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_gatedelay_title_rev.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_gatelength_title_rev.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_gatedelay_title2_rev.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_gatelength_title2_rev.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_dualgate_title.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_gatedelay_selection_title.setTextColor(Color.parseColor("#FFFFFFFF"));

            tv_tdd_zerospantime_title.setTextColor(Color.parseColor("#FFFFFFFF"));
        }
    }

    /**
     * Only indices 0, 1 and 3 map to a name. Index 2 and any other value send the command with an
     * empty signal name.
     */
    public void setTDD_StdSignal(int index){
        String signal = "";

        switch(index){
            case 0:
                signal = "LTE";
                break;
            case 1:
                signal = "WiMAX";
                break;
            case 3:
                signal = "NR5G";
                break;
            default :
                break;
        }
        sendEquip5GSetupSCPI("SPECtrum:GATEd:SIGNal " + signal, false);
    }

    /**
     * CA4G puts a space before "ms", while the 5G command has none. The displayed value is updated
     * for both targets.
     */
    public void setTDD_GatedPeriod(){
        String scpi = "SWEE:GATE:PER " + mTDD_GatePeriod + " ms";

        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(scpi, false);
        } else {
            sendEquip5GSetupSCPI("SPECtrum:GATEd:PERIod " + mTDD_GatePeriod + "ms", false);
        }

        tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");
    }
    public void setTDD_GatedPeriod_Rev(){
        String scpi = "SWEE:GATE:PER " + mTDD_GatePeriod + " ms";

        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(scpi, false);
        } else {
            sendEquip5GSetupSCPI("SPECtrum:GATEd:PERIod " + mTDD_GatePeriod + "ms", false);
        }

        tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");
    }

    /**
     * The gate length is resent along with the delay, so the instrument receives both values from
     * this one call.
     */
    public void setTDD_GatedDelay(){
        double gateDelay = Double.parseDouble(mTDD_GateDelay);

        mService.setZeroSpanTime(10.0);
        mService.setGateDelay(gateDelay, false);

        String scpi = "SWEE:GATE:DEL " + mTDD_GateDelay + " ms";
        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(scpi, false);
        } else {
            scpi = "SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms";
            sendEquip5GSetupSCPI(scpi, false);
        }

        scpi = "SWEE:GATE:LENG " + mTDD_GateLength + " ms";
        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(scpi, false);
        } else {
            scpi = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
            sendEquip5GSetupSCPI(scpi, false);
        }
        mService.setGateDelay(gateDelay, true);

        // The value is stored in 0.01 ms units. The int cast truncates, so "1.257" ms becomes 125.
        mGateDelay = (int) (gateDelay * 100);
    }
    /**
     * The second gate is drawn after the first gate's end. The chart gets delay + length + second
     * delay, for example 1.0 + 2.5 + 0.5 = 4.0.
     */
    public void setTDD_GatedDelay2nd(){
        double prevGateDelay = Double.parseDouble(mTDD_GateDelay);
        double gatelength = Double.parseDouble(mTDD_GateLength);
        double gateDelay = Double.parseDouble(mTDD_GateDelay2nd);
        double nextGateDelay = prevGateDelay + gatelength + gateDelay;

        mService.setZeroSpanTime(10.0);
        mService.setGateDelay2nd(nextGateDelay, false);

        String scpi = "SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms";
        sendEquip5GSetupSCPI(scpi, false);
        if (m_bDualGate) {

            scpi = "SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms";
            sendEquip5GSetupSCPI(scpi, false);
            mService.setGateDelay2nd(nextGateDelay, true);

            // This stores the entered second delay, not the cumulative chart position, in 0.01 ms
            // units.
            mGateDelay2nd = (int) (gateDelay * 100);
        }

        scpi = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
        sendEquip5GSetupSCPI(scpi, false);
        mService.setGateDelay2nd(nextGateDelay, true);

        // This runs whether or not dual gate is on, so mGateDelay2nd is always updated from
        // mTDD_GateDelay2nd.
        mGateDelay2nd = (int) (gateDelay * 100);
    }

    /**
     * nextGateDelay holds the parsed gate length in ms. The chart receives delay + length as the
     * gate end, for example 1.0 + 2.5 = 3.5.
     */
    public void setTDD_GatedLength(){
        double prevGateDelay = Double.parseDouble(mTDD_GateDelay);
        double nextGateDelay = Double.parseDouble(mTDD_GateLength);

        mService.setGateDelay(prevGateDelay, false);
        mService.setGateLength(prevGateDelay + nextGateDelay, false);

        String scpi = "SWEE:GATE:LENG " + mTDD_GateLength + " ms";
        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(scpi, false);
        } else {
            scpi = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
            sendEquip5GSetupSCPI(scpi, false);
        }

        mService.setGateDelay(prevGateDelay, true);
        mService.setGateLength(prevGateDelay + nextGateDelay, true);

        // Both fields are stored in 0.01 ms units with truncation. For example, 1.0 and 2.5 become
        // 100 and 250.
        mGateDelay = (int) (prevGateDelay * 100);
        mGateLength = (int) (nextGateDelay * 100);
    }
    /**
     * The second gate start is built cumulatively, as in setTDD_GatedDelay2nd. For example, 1.0 +
     * 2.5 + 0.5 = 4.0.
     */
    public void setTDD_GatedLength2nd(){
        double prevGateDelay = Double.parseDouble(mTDD_GateDelay);
        double gatelength = Double.parseDouble(mTDD_GateLength);
        double gateDelay = Double.parseDouble(mTDD_GateDelay2nd);
        double prevGateDealy2nd = prevGateDelay + gatelength + gateDelay;

        mService.setGateDelay2nd(prevGateDealy2nd, false);
        mService.setGateLength2nd(prevGateDealy2nd + gatelength, false);
        // CA4G gets the SWEE command, which has a space before "ms". Other targets get the
        // SPECtrum command with no space.
        String scpi = "SWEE:GATE:LENG " + mTDD_GateLength2nd + " ms";

        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(scpi, false);
        } else {
            scpi = "SPECtrum:GATEd:LENGth " + mTDD_GateLength2nd + "ms";
            sendEquip5GSetupSCPI(scpi, false);
        }

        mService.setGateDelay2nd(prevGateDealy2nd, true);
        mService.setGateLength2nd(prevGateDealy2nd + gatelength, true);

        mGateDelay2nd = (int) (gateDelay * 100);
        // Both are stored in 0.01 ms units with truncation, so a length of 2.5 becomes 250.
        mGateLength2nd = (int) (gatelength * 100);
    }

    /**
     * This sends only for non-CA4G targets. On CA4G the call does nothing, and the only zero span
     * value there is the fixed 10.0 passed to the chart elsewhere.
     */
    public void setTDD_ZeroSpanTime(){
        if (!mTargetType.equals("CA4G")) {
            sendEquip5GSetupSCPI("SPECtrum:GATEd:SPAN:TIME " + mTDD_ZeroSpanTime + "ms", false);
        }

    }

}
