/*
 * Drives the TDD gated-sweep settings of a spectrum screen by turning gate timing held as text
 * into instrument commands, chart gate markers and widget states. Each setter reads the
 * millisecond strings in the gate fields, parses them with Double.parseDouble and builds command
 * text. mTargetType picks the dialect: "CA4G" uses the SWEE:GATE forms through sendEquipSetupSCPI,
 * and any other value uses the SPECtrum:GATEd forms through sendEquip5GSetupSCPI. Gate positions
 * go to mService as start and end points, and the _Rev methods drive a second set of widgets. The
 * string fields must hold numbers before any parsing method runs.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;

/**
 * Keeps the view references and the gate state shared by the setters below; only the gate-control
 * methods are shown here.
 */
public class SpectrumControl extends AppCompatActivity {

    ImageView iv_tdd_dualgate;
    ImageView iv_tdd_period_auto;
    ImageView iv_tdd_period_auto_rev;
    ImageView iv_tdd_switch;
    ImageView iv_tdd_switch_rev;
    ImageView iv_tdd_stdsignal_switch;
    ImageView iv_tdd_gatedelay_selection;
    /**
     * Chart service that receives gate start and end positions in milliseconds, the zero-span time
     * and refresh requests.
     */
    private ChartService_spectrum_control mService;
    RelativeLayout rl_tdd_gatedsweep_status;
    RelativeLayout rl_specctrl_tdd_block;
    RelativeLayout rl_tdd_gatedelay_left_rev;
    RelativeLayout rl_tdd_gatedelay_right_rev;
    RelativeLayout rl_tdd_gatelength_left_rev;
    RelativeLayout rl_tdd_gatelength_right_rev;
    /**
     * Records the chosen gated-sweep measure mode, "MeasureSweep" or "MeasureZero", as the 5G
     * paths send it.
     */
    SpectrumSetupData m_specData = new SpectrumSetupData();

    /**
     * Gate timings as millisecond text. They are put into commands as written and parsed for the
     * chart, so null throws NullPointerException and non-numeric text throws
     * NumberFormatException.
     */
    private String mTDD_GateDelay;
    private String mTDD_GateLength;
    private String mTDD_GatePeriod;
    private String mTDD_GateDelay2nd;

    /**
     * Selects the command dialect; "CA4G" is the only value tested, and every other value takes
     * the 5G branch.
     */
    private String mTargetType = "CA4G";
    private boolean mTDD_isGatedSweepOn;
    private boolean mTDD_StdManual;
    private boolean mTDD_isGPSLock;
    private boolean m_bDualGate;

    /**
     * Gate timings in hundredths of a millisecond, truncated by the int cast: 1.257 ms becomes
     * 125.
     */
    private int mGateDelay;
    private int mGateLength;
    private int mGateDelay2nd;
    /**
     * Standard-signal index; setTDD_StdSignal maps 0, 1 and 3 to names.
     */
    private int mTDD_StdSignal;
    /**
     * Holds the signal chosen before switching to manual period, so switching back to auto can
     * restore it.
     */
    private int mTDD_PrevStdSignal;
    Spinner spinner_tdd_tech;
    TextView tv_tdd_gateperiod_value;
    TextView tv_tdd_gateperoid_title_rev;
    TextView tv_tdd_gatedelay_title_rev;
    TextView tv_tdd_gatedelay_title2_rev;
    TextView tv_tdd_gatelength_title_rev;
    TextView tv_tdd_gatelength_title2_rev;
    TextView tv_tdd_stdsignal_title_rev;
    TextView tv_tdd_stdsignal_value;
    TextView tv_tdd_gateperiod_value_rev;
    TextView tv_tdd_stdsignal_value_rev;
    TextView tv_tdd_dualgate_title;
    TextView tv_tdd_gatedelay_selection_title;
    TextView tv_tdd_zerospantime_title;

    /**
     * bMode is the switch's current state, so false turns the gated sweep on and true turns it
     * off.
     */
    public void setGatedSweepOnOff(boolean bMode){
        String cmd;
        String cmd1;

        // All four strings are parsed before any branch, so a bad value throws even when the sweep
        // is being turned off.
        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        // Both gates share one length, so the second length is parsed from mTDD_GateLength.
        double m_fGateLength2nd = Double.parseDouble(mTDD_GateLength);

        // The CA4G path sets a fixed zero-span time of 10 and changes nothing else unless GPS is
        // locked.
        if(mTargetType.equals("CA4G")){
            mService.setZeroSpanTime(10);
            if(mTDD_isGPSLock == false) {
                Toast.makeText(this, R.string.specCtrl_toast_GPSlockfail_rev, Toast.LENGTH_SHORT).show();
                // Returns with the switch image and mTDD_isGatedSweepOn left unchanged.
                return;
            }

            if(bMode == false){
                iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
                mTDD_isGatedSweepOn = true;

                // Runs before the command strings are built, so the commands carry the field
                // values as this call leaves them.
                setTDDDefaultValue(mTDD_StdSignal);

                cmd = "SWEE:GATE:DEL " + mTDD_GateDelay + " ms";
                sendEquipSetupSCPI(cmd, false);

                cmd = "SWEE:GATE:LENG " + mTDD_GateLength + " ms";
                sendEquipSetupSCPI(cmd, false);

                mService.setGateDelay(m_fGateDelay, false);
                // The chart takes an end position, not a duration: delay 1.5 and length 2.0 give a
                // gate from 1.5 to 3.5.
                mService.setGateLength(m_fGateDelay + m_fGateLength, false);
                cmd = "SPEC:GATE:SWEEP ON";
                sendEquipSetupSCPI(cmd, false);

                setTDD_Prev_SCPI();

                rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
                setTDD_Exit_SCPI();
                rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
            }
            else{
                iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                mTDD_isGatedSweepOn = false;

                cmd = "SPEC:GATE:SWEEP OFF";
                sendEquipSetupSCPI(cmd, false);
                rl_tdd_gatedsweep_status.setVisibility(View.GONE);
                rl_specctrl_tdd_block.setVisibility(View.GONE);
            }

        } else {
            // The 5G path sends both gates whatever m_bDualGate holds, and it does not check GPS
            // lock.
            if(bMode == false){
                iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
                mTDD_isGatedSweepOn = true;
                Log.d("SpectrumControl", "setGatedSweepOnOff = " + mTDD_isGatedSweepOn);

                cmd = "SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms";
                sendEquip5GSetupSCPI(cmd, false);

                cmd = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
                sendEquip5GSetupSCPI(cmd, false);

                mService.setGateDelay(m_fGateDelay, false);
                mService.setGateLength(m_fGateDelay + m_fGateLength, false);

                cmd1 = "SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms";
                sendEquip5GSetupSCPI(cmd1, false);

                cmd1 = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
                sendEquip5GSetupSCPI(cmd1, false);

                mService.setGateDelay2nd(m_fGateDelay2nd, false);
                // Here the second gate is placed from zero: delay2nd 0.5 and length 2.0 give 0.5
                // to 2.5, unlike the chained offset in the _Rev method.
                mService.setGateLength2nd(m_fGateDelay2nd + m_fGateLength2nd, false);

                cmd1 = "SPECtrum:GATEd:SWEEp:MODE On";
                sendEquip5GSetupSCPI(cmd1, false);

                cmd1 = "SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureSweep";
                sendEquip5GSetupSCPI(cmd1, false);

                mService.clearGateDelay2nd();
                rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
                rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
                // Keeps the stored mode in step with the MeasureSweep command just sent.
                m_specData.setnGatedSweepMode("MeasureSweep");
            }
            else{
                iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                mTDD_isGatedSweepOn = false;

                cmd1 = "SPECtrum:GATEd:SWEEp:MODE Off";
                sendEquip5GSetupSCPI(cmd1, false);

                cmd1 = "SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero";
                sendEquip5GSetupSCPI(cmd1, false);

                rl_tdd_gatedsweep_status.setVisibility(View.GONE);
                rl_specctrl_tdd_block.setVisibility(View.GONE);
                m_specData.setnGatedSweepMode("MeasureZero");
            }
            Log.d("SpectrumControl", "#tdd setGatedSweepOnOff mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
            // Only this path refreshes the chart; the CA4G path leaves the redraw to other code.
            mService.refreshChart();
        }
    }

    /**
     * Same on/off rule as setGatedSweepOnOff, with false turning the sweep on, but this version
     * drives the _Rev widgets and sends only 5G commands.
     */
    public void setGatedSweepOnOff_Rev(boolean bMode){
        String cmd;
        String cmd2;
        String cmd1;

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        double m_fGateDelayTotal = 0;
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double m_fGateLength2nd = Double.parseDouble(mTDD_GateLength);

        mService.setZeroSpanTime(10);
        // For CA4G this method only applies the zero-span time and redraws; no command is sent and
        // no state changes.
        if(mTargetType.equals("CA4G")) {
            mService.refreshChart();
            return;
        }
        if(bMode == false){
            iv_tdd_switch_rev.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
            mTDD_isGatedSweepOn = true;

            // Runs before the command strings are built, so the commands use the fields as this
            // call leaves them.
            setTDDDefaultValue_Rev(mTDD_StdSignal);

            Log.d("SpectrumControl", "setGatedSweepOnOff_Rev = " + mTDD_isGatedSweepOn);
            cmd = "SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms";
            sendEquip5GSetupSCPI(cmd, false);

            cmd1 = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
            sendEquip5GSetupSCPI(cmd1, false);

            mService.setGateDelay(m_fGateDelay, false);
            mService.setGateLength(m_fGateDelay + m_fGateLength, false);

            // The second delay command and its markers are sent only in dual-gate mode.
            if(m_bDualGate){
                cmd2 = "SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms";
                sendEquip5GSetupSCPI(cmd2, false);
                // The second gate begins after the first one ends: delay 1.0, length 2.0 and
                // delay2nd 0.5 give a start of 3.5 and an end of 5.5.
                m_fGateDelayTotal = m_fGateDelay + m_fGateLength + m_fGateDelay2nd;
                mService.setGateDelay2nd(m_fGateDelayTotal, false);
                mService.setGateLength2nd(m_fGateDelayTotal + m_fGateLength2nd, false);
            }

            cmd2 = "SPECtrum:GATEd:SWEEp:MODE On";
            sendEquip5GSetupSCPI(cmd2, false);

            cmd2 = "SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureSweep";
            sendEquip5GSetupSCPI(cmd2, false);
            Log.d("SpectrumControl", "tdd gatedsweep set on signal = " + mTDD_StdSignal);
            Log.d("SpectrumControl", "tdd gatedsweep set on delay1 = " + m_fGateDelay + " / " + mTDD_GateDelay);
            Log.d("SpectrumControl", "tdd gatedsweep set on length = " + (m_fGateDelay + m_fGateLength) + " / " + mTDD_GateLength);
            Log.d("SpectrumControl", "tdd gatedsweep set on delay2 = " + m_fGateDelayTotal + " / " + mTDD_GateDelay2nd);
            Log.d("SpectrumControl", "tdd gatedsweep set on length2 = " + (m_fGateDelayTotal + m_fGateLength2nd));

            m_specData.setnGatedSweepMode("MeasureSweep");

            // Passing true greys out and disables the timing controls while the gated sweep runs.
            setTDDControlEnable(true);
        }
        else{
            iv_tdd_switch_rev.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
            mTDD_isGatedSweepOn = false;
            Log.d("SpectrumControl", "setGatedSweepOnOff_Rev = " + mTDD_isGatedSweepOn);

            cmd1 = "SPECtrum:GATEd:SWEEp:MODE Off";
            sendEquip5GSetupSCPI(cmd1, false);

            cmd1 = "SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero";
            sendEquip5GSetupSCPI(cmd1, false);

            // The off path passes true as the second argument and sets the second-gate markers
            // even when dual gate is off.
            mService.setGateDelay(m_fGateDelay, true);
            mService.setGateLength(m_fGateDelay + m_fGateLength, true);
            m_fGateDelayTotal = m_fGateDelay + m_fGateLength + m_fGateDelay2nd;
            mService.setGateDelay2nd(m_fGateDelayTotal, true);
            mService.setGateLength2nd(m_fGateDelayTotal + m_fGateLength2nd, true);

            Log.d("SpectrumControl", "tdd gatedsweep set off signal = " + mTDD_StdSignal);
            Log.d("SpectrumControl", "tdd gatedsweep set off delay1 = " + m_fGateDelay + " / " + mTDD_GateDelay);
            Log.d("SpectrumControl", "tdd gatedsweep set off length = " + (m_fGateDelay + m_fGateLength) + " / " + mTDD_GateLength);
            Log.d("SpectrumControl", "tdd gatedsweep set off delay2 = " + m_fGateDelayTotal + " / " + mTDD_GateDelay2nd);
            Log.d("SpectrumControl", "tdd gatedsweep set off length2 = " + (m_fGateDelayTotal + m_fGateLength2nd));

            m_specData.setnGatedSweepMode("MeasureZero");
            // Re-enables the controls once the sweep is off.
            setTDDControlEnable(false);
        }
        Log.d("SpectrumControl", "#tdd setGatedSweepOnOff mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
        mService.refreshChart();
    }

    /**
     * bMode true selects an automatic period with signal index 0, and false selects a manual
     * period with index 2.
     */
    public void setGatedPeriodAutoMan(boolean bMode){
        String cmd;

        if(bMode == true){
            iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
            tv_tdd_stdsignal_value.setVisibility(View.GONE);

            // Only the CA4G layout uses the standard-signal switch, so other targets leave its
            // visibility alone.
            if(mTargetType.equals("CA4G")) {
                iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
            }
            if(mTargetType.equals("CA4G")) {
                cmd = "SWEE:GATE:PER:MODE 0";
            }
            else{
                cmd = "SPECtrum:GATEd:PERIod:TYPE Auto";
            }
            mTDD_StdManual = false;
            setStdSignal(0);
        }
        else{
            iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
            tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);

            if(mTargetType.equals("CA4G")) {
                iv_tdd_stdsignal_switch.setVisibility(View.GONE);
            }
            if(mTargetType.equals("CA4G")) {
                cmd = "SWEE:GATE:PER:MODE 1";
            }
            else{
                cmd = "SPECtrum:GATEd:PERIod:TYPE Manual";
            }
            mTDD_StdManual = true;
            setStdSignal(2);
        }

        // One command is sent after the branch, with the sender matched to the dialect chosen
        // above.
        if(mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(cmd,false);
        }
        else {
            sendEquip5GSetupSCPI(cmd, false);
        }
    }

    /**
     * Variant for the _Rev layout. It always uses the 5G dialect and toggles the technology
     * spinner in place of the signal switch.
     */
    public void setGatedPeriodAutoMan_Rev(boolean bMode){
        String cmd;

        if(bMode == true){
            iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
            tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
            spinner_tdd_tech.setVisibility(View.VISIBLE);

            cmd = "SPECtrum:GATEd:PERIod:TYPE Auto";

            mTDD_StdManual = false;
            // Restores the signal saved when manual mode was chosen; if manual was never chosen,
            // the field's default value is used.
            setStdSignal_Rev(mTDD_PrevStdSignal);
        }
        else{
            iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
            tv_tdd_stdsignal_value_rev.setVisibility(View.VISIBLE);
            spinner_tdd_tech.setVisibility(View.GONE);
            // Saved before index 2 is applied, so a later switch to auto can return to this
            // signal.
            mTDD_PrevStdSignal = mTDD_StdSignal;

            cmd = "SPECtrum:GATEd:PERIod:TYPE Manual";

            mTDD_StdManual = true;
            setStdSignal_Rev(2);
        }

        Log.d("SpectrumControl", "#tdd setGatedPeriodAutoMan mTDD_StdManual = " + mTDD_StdManual);
        sendEquip5GSetupSCPI(cmd,false);
    }

    /**
     * The flag is inverted: true disables the controls, meaning a sweep is running, and false
     * enables them.
     */
    public void setTDDControlEnable(boolean bMode) {
        if(bMode == true){
            spinner_tdd_tech.setEnabled(false);
            iv_tdd_dualgate.setEnabled(false);
            iv_tdd_gatedelay_selection.setEnabled(false);
            rl_tdd_gatedelay_left_rev.setEnabled(false);
            rl_tdd_gatedelay_right_rev.setEnabled(false);
            rl_tdd_gatelength_left_rev.setEnabled(false);
            rl_tdd_gatelength_right_rev.setEnabled(false);

            // Dims the titles to partly transparent white to match the disabled controls; the
            // other branch restores opaque white.
            tv_tdd_stdsignal_title_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gateperoid_title_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatedelay_title_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatelength_title_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatedelay_title2_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatelength_title2_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_dualgate_title.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatedelay_selection_title.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_zerospantime_title.setTextColor(Color.parseColor("#66FFFFFF"));
        }
        else{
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
     * Sends the signal name for an index. Indexes outside 0, 1 and 3, including 2, leave the name
     * empty, so the command ends with no argument.
     */
    public void setTDD_StdSignal(int nStdSignal){
        String cmd;
        String std = "";
        switch(nStdSignal){
            case 0:
                std = "LTE";
                break;
            case 1:
                std = "WiMAX";
                break;
            case 3:
                std = "NR5G";
                break;
        }
        cmd = "SPECtrum:GATEd:SIGNal " + std;
        sendEquip5GSetupSCPI(cmd, false);
    }

    /**
     * Builds the CA4G text first, then replaces it for other targets, where there is no space
     * before "ms".
     */
    public void setTDD_GatedPeriod(){
        String cmd;

        cmd = "SWEE:GATE:PER " + mTDD_GatePeriod + " ms";
        if(mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(cmd, false);
        }
        else{
            cmd = "SPECtrum:GATEd:PERIod " + mTDD_GatePeriod + "ms";
            sendEquip5GSetupSCPI(cmd, false);
        }
        // The label is updated whether or not the command text was accepted.
        tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");
    }

    /**
     * Same as setTDD_GatedPeriod but writes the period into the _Rev label.
     */
    public void setTDD_GatedPeriod_Rev(){
        String cmd;

        cmd = "SWEE:GATE:PER " + mTDD_GatePeriod + " ms";
        if(mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(cmd, false);
        }
        else{
            cmd = "SPECtrum:GATEd:PERIod " + mTDD_GatePeriod + "ms";
            sendEquip5GSetupSCPI(cmd, false);
        }
        tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");
    }

    /**
     * The length is sent again after the delay because the chart's gate end is delay plus length
     * and moves with the delay.
     */
    public void setTDD_GatedDelay(){
        String cmd;
        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);

        mService.setZeroSpanTime(10);
        // Markers are set with false before the commands and again with true after them, using the
        // same values.
        mService.setGateDelay(m_fGateDelay, false);
        mService.setGateLength(m_fGateDelay + m_fGateLength, false);
        cmd = "SWEE:GATE:DEL " + mTDD_GateDelay + " ms";
        if(mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(cmd, false);
        }
        else{
            cmd = "SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms";
            sendEquip5GSetupSCPI(cmd, false);
        }

        cmd = "SWEE:GATE:LENG " + mTDD_GateLength + " ms";
        if(mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(cmd, false);
        }
        else {
            cmd = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
            sendEquip5GSetupSCPI(cmd, false);
        }

        mService.setGateDelay(m_fGateDelay, true);
        mService.setGateLength(m_fGateDelay + m_fGateLength, true);
        // Only the delay is stored in hundredths; mGateLength is left as it was.
        mGateDelay = (int)(m_fGateDelay * 100);
    }

    /**
     * Always uses the 5G dialect, even when mTargetType is "CA4G".
     */
    public void setTDD_GatedDelay2nd(){
        String cmd;
        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        // The chart's second gate starts after the first gate ends: delay 1.0, length 2.0 and
        // delay2nd 0.5 give 3.5.
        double m_fGateDelayTotal = m_fGateDelay + m_fGateLength + m_fGateDelay2nd;

        mService.setZeroSpanTime(10);
        mService.setGateDelay2nd(m_fGateDelayTotal, false);

        cmd = "SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms";
        sendEquip5GSetupSCPI(cmd, false);

        if(m_bDualGate) {
            cmd = "SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms";
            sendEquip5GSetupSCPI(cmd, false);

            mService.setGateDelay2nd(m_fGateDelayTotal, true);
            mGateDelay2nd = (int) (m_fGateDelay2nd * 100);
        }

        // The shared gate length is resent after the second delay so the instrument holds a length
        // for both gates.
        cmd = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
        sendEquip5GSetupSCPI(cmd, false);

        mService.setGateDelay2nd(m_fGateDelayTotal, true);
        // Stored whatever m_bDualGate holds: 0.75 ms becomes 75.
        mGateDelay2nd = (int)(m_fGateDelay2nd * 100);
    }

    /**
     * Unlike the delay setters, this one does not reset the zero-span time.
     */
    public void setTDD_GatedLength(){
        String cmd;
        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);

        // The chart end moves with the length: delay 1.0 and a new length of 3.0 give an end of
        // 4.0.
        mService.setGateDelay(m_fGateDelay, false);
        mService.setGateLength(m_fGateDelay + m_fGateLength, false);

        cmd = "SWEE:GATE:LENG " + mTDD_GateLength + " ms";
        if(mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(cmd, false);
        }
        else{
            cmd = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
            sendEquip5GSetupSCPI(cmd, false);
        }

        mService.setGateDelay(m_fGateDelay, true);
        mService.setGateLength(m_fGateDelay + m_fGateLength, true);
        // Both timings are stored in hundredths with truncation, so 2.999 ms becomes 299.
        mGateDelay = (int)(m_fGateDelay * 100);
        mGateLength = (int)(m_fGateLength * 100);
    }
}
