/*
 * Builds and sends the SCPI command sequences that move a connected analyzer into and out of gated
 * sweep (TDD) mode, and keeps the chart's gate markers and the TDD panel in step. Most sequences
 * branch on mTargetType. "CA4G" gets KEYP key-press commands through sendEquipSetupSCPI, and other
 * targets get SPECtrum/MODE commands through sendEquip5GSetupSCPI. mConType ("usb" or "wifi")
 * picks the waits and which link is torn down. Gate values live as millisecond strings in the
 * mTDD_ fields, shared by setStdSignal, the second-gate setter and the exit methods, which parse
 * them and write them to the default SharedPreferences; the Thread.sleep waits block whichever
 * thread calls these methods.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;

// Gated sweep (TDD) handling: gate length and span setup, SCPI command sequences
// for the CA4G and 5G targets, saving and exiting TDD mode, and the standard
// signal selection.
public class SpectrumControl extends AppCompatActivity {

    /**
     * Only logged on exit from TDD mode in the code here; starts at 1.
     */
    private float mMeasureBW = 1;
    /**
     * Likewise only logged on exit; starts at 250.
     */
    private int mTrackingPos = 250;

    /**
     * When true, the setup sequences skip both mode switches, and exit restores through
     * SetGatedSweepDefault_Rev instead of leaving gated sweep; saved as "tdd_gatedsweep".
     */
    private boolean mTDD_isGatedSweepOn;
    /**
     * Only cleared here, on the exit paths that leave gated sweep.
     */
    private boolean mTDD_isGatedSweepMode;

    /**
     * Chart service whose gate markers are moved to match the values sent to the analyzer; it must
     * be set before any gate or exit method runs.
     */
    private ChartService_spectrum_control mService;

    /**
     * Compared with "usb" and "wifi"; it must be non-null before a non-CA4G sequence, since equals
     * is called on it directly.
     */
    private String mConType;
    /**
     * Defaults to "CA4G". The code tests for "CA4G" and "CA5G", and any other value, such as
     * "ONA", takes the generic exit path.
     */
    private String mTargetType = "CA4G";
    /**
     * When true, the exit methods also save the second gate delay, and setStdSignal shows the
     * second delay in the delay label.
     */
    private boolean m_bDualGate;

    /**
     * Set to 23 just before the span query on the generic exit path.
     */
    private int m_nSendMsgType;
    /**
     * Wi-Fi socket to the analyzer; the exit paths close it and set it to null, so later code must
     * check for null.
     */
    private SocketServerService m_sockserver5G = null;

    private ViewFlipper btmFlipper;

    /**
     * Sequence panel, hidden together with rl_tdd_sequence_icon when TDD mode is exited.
     */
    RelativeLayout rl_tdd_sequence;

    /**
     * Gate timing values kept as decimal strings in milliseconds. The methods below parse them
     * with Double.parseDouble, so a null or non-numeric value throws before anything is sent.
     */
    private String mTDD_Span;
    private String mTDD_GateDelay;
    private String mTDD_GateDelay2nd;
    private String mTDD_GateLength;
    private String mTDD_GateLength2nd;
    private String mTDD_ZeroSpanTime;
    private String mTDD_GatePeriod;
    /**
     * Standard signal index from setStdSignal; indexes 0 to 3 change the panel, and it is saved as
     * a string under "tdd_stdsignal".
     */
    private int mTDD_StdSignal;
    /**
     * Second gate delay and length in hundredths of a millisecond, truncated by an int cast: 0.25
     * ms gives 25, while 0.29 ms gives 28 because 100.0 * 0.29 is 28.999999999999996.
     */
    private int mGateDelay2nd;
    private int mGateLength2nd;
    /**
     * Saved as "tdd_seq_enable" on exit.
     */
    private boolean mTDD_SeqPopEnabled;

    /**
     * USBTMC link used when not on Wi-Fi; the generic exit path closes it only while
     * isUSBTMCConnected is true, then nulls it and clears the flag.
     */
    private DeviceTask deviceTask;
    private boolean isUSBTMCConnected;

    /**
     * Places the second gate after the first on the chart and sends only the second gate's length
     * to the analyzer.
     */
    public void setTDD_GatedLength2nd() {
        double m_fGateDelay = Double.parseDouble(this.mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(this.mTDD_GateLength);
        double m_fGateDelay2nd = Double.parseDouble(this.mTDD_GateDelay2nd);
        double m_fGateLength2nd = Double.parseDouble(this.mTDD_GateLength2nd);
        // The second gate starts after the first gate ends, plus its own offset. For example,
        // delay 0.5, length 1.0 and delay2nd 0.25 give a start of 1.75 ms, and with length2nd 1.0
        // the chart end is 1.75 + 1.0 = 2.75 ms. All four strings must parse as numbers, or this
        // throws before anything is sent.
        double m_fGateDelayTotal = m_fGateDelay + m_fGateLength + m_fGateDelay2nd;
        // The chart gate is set twice with the same positions, first with false before the command
        // goes out and again with true after it.
        this.mService.setGateDelay2nd(m_fGateDelayTotal, false);
        this.mService.setGateLength2nd(m_fGateDelayTotal + m_fGateLength2nd, false);
        // CA4G takes "ms" after a space; other targets take it joined to the number, e.g.
        // "SPECtrum:GATEd:LENGth 1.0ms".
        String cmd = "SWEE:GATE:LENG " + this.mTDD_GateLength2nd + " ms";
        if (this.mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(cmd, false);
        } else {
            cmd = "SPECtrum:GATEd:LENGth " + this.mTDD_GateLength2nd + "ms";
            sendEquip5GSetupSCPI(cmd, false);
        }
        this.mService.setGateDelay2nd(m_fGateDelayTotal, true);
        this.mService.setGateLength2nd(m_fGateDelayTotal + m_fGateLength2nd, true);
        // Keeps the second-gate values in integer form; see the field note for the truncation.
        this.mGateDelay2nd = (int) (100.0 * m_fGateDelay2nd);
        this.mGateLength2nd = (int) (100.0 * m_fGateLength2nd);
    }

    /**
     * Sends the zero-span sweep time only to non-CA4G targets; on CA4G the call does nothing.
     */
    public void setTDD_ZeroSpanTime() {
        String cmd;
        if (!this.mTargetType.equals("CA4G")) {
            cmd = "SPECtrum:GATEd:SPAN:TIME " + mTDD_ZeroSpanTime + "ms";
            sendEquip5GSetupSCPI(cmd, false);
        }
    }

    /**
     * Puts the analyzer into gated sweep with a GPS trigger. CA4G gets a fixed key sequence ending
     * in trigger source 2 and returns at once. Other targets switch to spectrum analyzer mode
     * unless gated sweep is already on, wait 300 ms, set the GPS trigger, wait 2 s, then enable
     * gatedSweep under the same condition. The call therefore blocks at least 2.3 s, and up to
     * about 2.5 s over USB.
     */
    public void setTDD_Setting_SCPI() {
        String cmd;
        if (this.mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI("KEYP:MODE", false);
            sendEquipSetupSCPI("KEYP:SWEE", false);
            sendEquipSetupSCPI("KEYP:CUS6", true);
            sendEquipSetupSCPI("TRIG 2", false);
            return;
        }
        if (!mTDD_isGatedSweepOn) {
            // Both branches send the same command; USB only waits 100 ms first.
            if (this.mConType.equals("usb")) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
            } else {
                sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
            }
        }

        try {
            // Pause between the mode change and the trigger command; an interrupted sleep is
            // caught and the sequence carries on.
            Thread.sleep(300);
        } catch (Exception e) {
            e.getStackTrace();
        }
        cmd = "SPECtrum:GATEd:TRIGger:MODE GPS";
        sendEquip5GSetupSCPI(cmd, false);

        // Longest wait, taken after the GPS trigger command and before the gated sweep mode.
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Tests the same flag again, so the gated sweep command goes out only when the mode switch
        // above did.
        if (!mTDD_isGatedSweepOn) {
            if (this.mConType.equals("usb")) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
            } else {
                sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
            }
        }
    }

    /**
     * Same command sequence and waits as setTDD_Setting_SCPI, with a log line of the gated sweep
     * flag added.
     */
    public void setTDD_Setting_SCPI_Rev() {
        String cmd;
        if (this.mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI("KEYP:MODE", false);
            sendEquipSetupSCPI("KEYP:SWEE", false);
            sendEquipSetupSCPI("KEYP:CUS6", true);
            sendEquipSetupSCPI("TRIG 2", false);
            return;
        }
        Log.d("SpectrumControl", "setTDD_Setting_SCPI_Rev = " + mTDD_isGatedSweepOn);
        if (!mTDD_isGatedSweepOn) {
            if (this.mConType.equals("usb")) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
            } else {
                sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
            }
        }

        try {
            Thread.sleep(300);
        } catch (Exception e) {
            e.getStackTrace();
        }
        cmd = "SPECtrum:GATEd:TRIGger:MODE GPS";
        sendEquip5GSetupSCPI(cmd, false);

        try {
            Thread.sleep(2000);
        } catch (Exception e) {
            e.getStackTrace();
        }

        if (!mTDD_isGatedSweepOn) {
            if (this.mConType.equals("usb")) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
            } else {
                sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
            }
        }
    }

    /**
     * Sends the CA4G previous-key command through the CA4G path whatever the target type.
     */
    public void setTDD_Prev_SCPI() {
        String cmd = "KEYP:PREV";
        sendEquipSetupSCPI(cmd, false);
    }

    /**
     * Leaves TDD mode. It first resets the chart's first gate from the stored strings and hides
     * the sequence panel, then saves the TDD values, then restores the analyzer per target. Last,
     * it refreshes the measure mode and shows the first bottom page. On non-CA4G targets with
     * gated sweep off, it also drops the link to the analyzer before sendServerSocketInformation
     * runs.
     */
    public void setTDD_Exit_SCPI() {
        String cmd;
        this.mService.setGateDelay(Double.parseDouble(this.mTDD_GateDelay), false);
        this.mService.setGateLength(Double.parseDouble(this.mTDD_GateLength), false);
        this.rl_tdd_sequence_icon.setVisibility(View.GONE);
        this.rl_tdd_sequence.setVisibility(View.GONE);
        // Preferences are written before any command goes out, so they are saved even if a later
        // step throws. apply() writes in the background, and a failure here is logged while the
        // exit carries on.
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor mEdit1 = SP.edit();
            mEdit1.putString("tdd_span", this.mTDD_Span);
            mEdit1.putString("tdd_stdsignal", String.valueOf(this.mTDD_StdSignal));
            mEdit1.putString("tdd_gate_delay", this.mTDD_GateDelay);
            // Without dual gate, the stored "tdd_gate_delay2nd" keeps its earlier value; the
            // second gate length is not saved at all.
            if (this.m_bDualGate) {
                mEdit1.putString("tdd_gate_delay2nd", this.mTDD_GateDelay2nd);
            }
            mEdit1.putString("tdd_gate_length", this.mTDD_GateLength);
            mEdit1.putString("tdd_gate_period", this.mTDD_GatePeriod);
            mEdit1.putBoolean("tdd_seq_enable", this.mTDD_SeqPopEnabled);
            mEdit1.putBoolean("tdd_gatedsweep", this.mTDD_isGatedSweepOn);
            mEdit1.apply();
        } catch (Exception ex) {
            Log.e("SpectrumControl", ex.toString());
        }
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_Span = " + mTDD_Span);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_StdSignal = " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_GateDelay = " + mTDD_GateDelay);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_GateLength = " + mTDD_GateLength);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_GatePeriod = " + mTDD_GatePeriod);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
        // CA4G leaves through two key commands and closes no link.
        if (this.mTargetType.equals("CA4G")) {
            cmd = "KEYP:PREV";
            sendEquipSetupSCPI(cmd, false);
            cmd = "KEYP:MODE";
            sendEquipSetupSCPI(cmd, false);
        } else if (this.mTargetType.equals("CA5G")) {
            Log.d("SpectrumControl", "Gated Sweep Exit : " + this.mTDD_isGatedSweepOn);
            // With gated sweep on, the analyzer is set back through SetGatedSweepDefault_Rev and
            // no link is closed.
            if (this.mTDD_isGatedSweepOn) {
                SetGatedSweepDefault_Rev(this.mTDD_StdSignal);
            } else {
                this.mTDD_isGatedSweepMode = false;
                sendLiveFeedStopCmd();
                // Over USB the live-feed stop is sent twice, over Wi-Fi once.
                if (!this.mConType.equals("wifi")) {
                    sendLiveFeedStopCmd();
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                cmd = "SPECtrum:GATEd:TRIGger:MODE Internal";
                sendEquip5GSetupSCPI(cmd, false);

                cmd = "MODE interferenceAnalyzer";
                sendEquip5GSetupSCPI(cmd, false);

                // Inside the CA5G branch mTargetType is "CA5G", so the spectrum mode command is
                // sent twice on both connection types.
                cmd = "INTERference:MODE spectrum";
                if (this.mTargetType.equals("CA5G")) {
                    for (int i = 0; i < 2; i++) {
                        sendEquip5GSetupSCPI(cmd, false);
                    }
                } else if (this.mTargetType.equals("ONA")) {
                    if (this.mConType.equals("wifi")) {
                        for (int i2 = 0; i2 < 2; i2++) {
                            sendEquip5GSetupSCPI(cmd, false);
                        }
                    } else {
                        sendEquip5GSetupSCPI(cmd, false);
                    }
                }
                // For CA5G the wifi socket is dropped after the trigger and mode commands go out,
                // and m_sockserver5G is null afterwards.
                if (this.mConType.equals("wifi")) {
                    if (this.m_sockserver5G != null) {
                        this.m_sockserver5G.setConnected(false);
                        this.m_sockserver5G.closeSocket();
                        this.m_sockserver5G = null;
                    }
                }
                // Runs after the Wi-Fi socket, if any, has been closed and nulled.
                sendServerSocketInformation();
            }
        } else {
            // Generic path for targets other than CA4G and CA5G. The span query goes out first,
            // over the Wi-Fi socket or over USBTMC, whether or not gated sweep is on.
            this.m_nSendMsgType = 23;
            if (this.mConType.equals("wifi")) {
                sendEquip5GQuerySCPI("SPECtrum:GATE:FREQuency:SPAN?", true);
            } else {
                sendEquip5GQueryTMC("SPECtrum:GATE:FREQuency:SPAN?", true);
            }

            // Same choice as on CA5G, but the live-feed stop is sent once, and the spectrum mode
            // command is sent twice only over Wi-Fi.
            if (this.mTDD_isGatedSweepOn) {
                SetGatedSweepDefault_Rev(this.mTDD_StdSignal);
            } else {
                this.mTDD_isGatedSweepMode = false;
                sendLiveFeedStopCmd();

                cmd = "SPECtrum:GATEd:TRIGger:MODE Internal";
                sendEquip5GSetupSCPI(cmd, false);

                cmd = "MODE interferenceAnalyzer";
                sendEquip5GSetupSCPI(cmd, false);

                cmd = "INTERference:MODE spectrum";
                if (this.mConType.equals("wifi")) {
                    for (int i = 0; i < 2; i++) {
                        sendEquip5GSetupSCPI(cmd, false);
                    }
                } else {
                    sendEquip5GSetupSCPI(cmd, false);
                }
                if (this.mConType.equals("wifi")) {
                    if (this.m_sockserver5G != null) {
                        this.m_sockserver5G.setConnected(false);
                        this.m_sockserver5G.closeSocket();
                        this.m_sockserver5G = null;
                    }
                } else {
                    // Over USB this path also closes the USBTMC device task, which the CA5G path
                    // does not.
                    if (this.isUSBTMCConnected) {
                        deviceTask.close();
                        deviceTask = null;
                        isUSBTMCConnected = false;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                sendServerSocketInformation();
            }
        }
        Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + this.mMeasureBW);
        Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + this.mTrackingPos);
        // Non-CA4G targets run refreshMeasureMode twice, here and after the bottom flipper resets.
        // CA4G runs it once and instead requests the equipment setup after the 1 s wait.
        refreshMeasureMode();
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.getStackTrace();
        }

        if (this.mTargetType.equals("CA4G")) {
            requestEquipSetupForRefreshChart();
        }
        this.btmFlipper.setDisplayedChild(0);
        if (!this.mTargetType.equals("CA4G")) {
            refreshMeasureMode();
        }
    }

    /**
     * Same exit sequence as setTDD_Exit_SCPI, except that the chart's second gate is also reset.
     */
    public void setTDD_Exit_SCPI_Rev() {
        String cmd;
        this.mService.setGateDelay(Double.parseDouble(this.mTDD_GateDelay), false);
        this.mService.setGateLength(Double.parseDouble(this.mTDD_GateLength), false);
        // The second gate marker is placed on the first gate's delay and length, so both markers
        // coincide after exit.
        this.mService.setGateDelay2nd(Double.parseDouble(this.mTDD_GateDelay), false);
        this.mService.setGateLength2nd(Double.parseDouble(this.mTDD_GateLength), false);
        this.rl_tdd_sequence_icon.setVisibility(View.GONE);
        this.rl_tdd_sequence.setVisibility(View.GONE);
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor mEdit1 = SP.edit();
            mEdit1.putString("tdd_span", this.mTDD_Span);
            mEdit1.putString("tdd_stdsignal", String.valueOf(this.mTDD_StdSignal));
            mEdit1.putString("tdd_gate_delay", this.mTDD_GateDelay);
            if (this.m_bDualGate) {
                mEdit1.putString("tdd_gate_delay2nd", this.mTDD_GateDelay2nd);
            }
            mEdit1.putString("tdd_gate_length", this.mTDD_GateLength);
            mEdit1.putString("tdd_gate_period", this.mTDD_GatePeriod);
            mEdit1.putBoolean("tdd_seq_enable", this.mTDD_SeqPopEnabled);
            mEdit1.putBoolean("tdd_gatedsweep", this.mTDD_isGatedSweepOn);
            mEdit1.apply();
        } catch (Exception ex) {
            Log.e("SpectrumControl", ex.toString());
        }
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_Span = " + mTDD_Span);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_StdSignal = " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_GateDelay = " + mTDD_GateDelay);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_GateLength = " + mTDD_GateLength);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_GatePeriod = " + mTDD_GatePeriod);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
        if (this.mTargetType.equals("CA4G")) {
            cmd = "KEYP:PREV";
            sendEquipSetupSCPI(cmd, false);
            cmd = "KEYP:MODE";
            sendEquipSetupSCPI(cmd, false);
        } else if (this.mTargetType.equals("CA5G")) {
            Log.d("SpectrumControl", "Gated Sweep Exit : " + this.mTDD_isGatedSweepOn);
            if (this.mTDD_isGatedSweepOn) {
                SetGatedSweepDefault_Rev(this.mTDD_StdSignal);
            } else {
                this.mTDD_isGatedSweepMode = false;
                sendLiveFeedStopCmd();
                if (!this.mConType.equals("wifi")) {
                    sendLiveFeedStopCmd();
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                cmd = "SPECtrum:GATEd:TRIGger:MODE Internal";
                sendEquip5GSetupSCPI(cmd, false);

                cmd = "MODE interferenceAnalyzer";
                sendEquip5GSetupSCPI(cmd, false);

                cmd = "INTERference:MODE spectrum";
                if (this.mTargetType.equals("CA5G")) {
                    for (int i = 0; i < 2; i++) {
                        sendEquip5GSetupSCPI(cmd, false);
                    }
                } else if (this.mTargetType.equals("ONA")) {
                    if (this.mConType.equals("wifi")) {
                        for (int i2 = 0; i2 < 2; i2++) {
                            sendEquip5GSetupSCPI(cmd, false);
                        }
                    } else {
                        sendEquip5GSetupSCPI(cmd, false);
                    }
                }
                if (this.mConType.equals("wifi")) {
                    if (this.m_sockserver5G != null) {
                        this.m_sockserver5G.setConnected(false);
                        this.m_sockserver5G.closeSocket();
                        this.m_sockserver5G = null;
                    }
                }
                sendServerSocketInformation();
            }
        } else {
            this.m_nSendMsgType = 23;
            if (this.mConType.equals("wifi")) {
                sendEquip5GQuerySCPI("SPECtrum:GATE:FREQuency:SPAN?", true);
            } else {
                sendEquip5GQueryTMC("SPECtrum:GATE:FREQuency:SPAN?", true);
            }

            if (this.mTDD_isGatedSweepOn) {
                SetGatedSweepDefault_Rev(this.mTDD_StdSignal);
            } else {
                this.mTDD_isGatedSweepMode = false;
                sendLiveFeedStopCmd();

                cmd = "SPECtrum:GATEd:TRIGger:MODE Internal";
                sendEquip5GSetupSCPI(cmd, false);

                cmd = "MODE interferenceAnalyzer";
                sendEquip5GSetupSCPI(cmd, false);

                cmd = "INTERference:MODE spectrum";
                if (this.mConType.equals("wifi")) {
                    for (int i = 0; i < 2; i++) {
                        sendEquip5GSetupSCPI(cmd, false);
                    }
                } else {
                    sendEquip5GSetupSCPI(cmd, false);
                }

                if (this.mConType.equals("wifi")) {
                    if (this.m_sockserver5G != null) {
                        this.m_sockserver5G.setConnected(false);
                        this.m_sockserver5G.closeSocket();
                        this.m_sockserver5G = null;
                    }
                } else {
                    if (this.isUSBTMCConnected) {
                        deviceTask.close();
                        deviceTask = null;
                        isUSBTMCConnected = false;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                sendServerSocketInformation();
            }
        }
        Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + this.mMeasureBW);
        Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + this.mTrackingPos);
        refreshMeasureMode();
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.getStackTrace();
        }

        if (this.mTargetType.equals("CA4G")) {
            requestEquipSetupForRefreshChart();
        }
        this.btmFlipper.setDisplayedChild(0);
        if (!this.mTargetType.equals("CA4G")) {
            refreshMeasureMode();
        }
    }

    /**
     * Applies a standard signal index. It updates the signal and period icons for that index,
     * applies its gate defaults, refreshes the labels and moves the chart gate.
     */
    public void setStdSignal(int signal) {
        this.mTDD_StdSignal = signal;
        Log.d("SpectrumControl", "#tdd >>> mTDD_StdSignal = " + this.mTDD_StdSignal);
        switch (this.mTDD_StdSignal) {
            // Index 0 shows the LTE icon on CA4G, and 1 and 3 the WiMAX icon; all three show the
            // standard-signal period icon and hide the value text.
            case 0:
                this.tv_tdd_stdsignal_value.setVisibility(View.GONE);
                if (this.mTargetType.equals("CA4G")) {
                    this.iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                    this.iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_lte);
                }
                this.iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
            case 1:
                this.tv_tdd_stdsignal_value.setVisibility(View.GONE);
                if (this.mTargetType.equals("CA4G")) {
                    this.iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                    this.iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_wimax);
                }
                this.iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
            case 2:
                // Custom signal: gate values are entered manually
                this.tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);
                // Only CA4G gets the "Custom" text; other targets make the value text visible
                // without setting it here.
                if (this.mTargetType.equals("CA4G")) {
                    this.iv_tdd_stdsignal_switch.setVisibility(View.GONE);
                    this.tv_tdd_stdsignal_value.setText("Custom");
                }
                this.iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
                break;
            case 3:
                this.tv_tdd_stdsignal_value.setVisibility(View.GONE);
                if (this.mTargetType.equals("CA4G")) {
                    this.iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                    this.iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_wimax);
                }
                this.iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
        }
        // Called after the icons and before the labels, so the labels and chart below read the TDD
        // fields as they stand once it returns. An index outside 0 to 3 changes no icon but still
        // reaches this call.
        SetGatedSweepDefault(signal);


        this.tv_tdd_gateperiod_value.setText(this.mTDD_GatePeriod + " ms");
        this.tv_tdd_gatedelay_value.setText(this.mTDD_GateDelay + " ms");
        // With dual gate, the delay label is overwritten with the second gate's delay.
        if (this.m_bDualGate) {
            this.tv_tdd_gatedelay_value.setText(this.mTDD_GateDelay2nd + " ms");
        }
        this.tv_tdd_gatelength_value.setText(this.mTDD_GateLength + " ms");
        setTDD_GatedLength();
        Log.d("SpectrumControl", "setStdSignal delay = " + this.mTDD_GateDelay + " / " + this.mTDD_GateLength);
        // All three strings must parse, including the second delay even without dual gate, or this
        // throws before the chart is touched.
        double m_fGateDelay = Double.parseDouble(this.mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(this.mTDD_GateLength);
        double m_fGateDelay2nd = Double.parseDouble(this.mTDD_GateDelay2nd);
        // The chart gate end is delay plus length, so 0.5 ms and 1.0 ms put it at 1.5 ms.
        this.mService.setGateLength(m_fGateDelay + m_fGateLength, true);
        this.mService.refreshChart();
    }

    /**
     * Panel widgets read by setStdSignal and the exit methods without null checks, so they must be
     * bound before those methods run.
     */
    ImageView iv_tdd_period_auto, iv_tdd_stdsignal_switch;
    TextView tv_tdd_gateperiod_value, tv_tdd_gatelength_value, tv_tdd_stdsignal_value, tv_tdd_gatedelay_value;
    RelativeLayout rl_tdd_sequence_icon;
}
