package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

/**
 * Screen that drives the TDD gated-sweep setup of the instrument, over a Wi-Fi socket or USBTMC
 * depending on mConType. Every method here blocks its calling thread with Thread.sleep, and the
 * pauses add up to seconds per call.
 */
public class SpectrumControl extends AppCompatActivity {

    /**
     * Only "usb" and "wifi" are compared. A null value throws NullPointerException at the first
     * equals call. Any other string is treated as Wi-Fi where "usb" is tested and as USB where
     * "wifi" is tested.
     */
    private String mConType;  // wifi, usb 에 대한 어떤 방법으로 접속 했는지에 대한 멤버
    private SocketServerService m_sockserver5G = null;
    private DeviceTask deviceTask;
    private boolean isUSBTMCConnected;

    private ViewFlipper btmFlipper;
    private ChartService_spectrum_control mService;
    /**
     * mMeasureBW and mTrackingPos are only logged here, on exit.
     */
    private float mMeasureBW = 1.0F;
    private int mTrackingPos = 250;
    /**
     * "CA4G" selects the key-press (KEYP) commands. "CA5G" and every other value take the 5G
     * command paths.
     */
    private String mTargetType = "CA4G";

    // TDD Setting
    ImageView iv_tdd_period_auto;
    ImageView iv_tdd_stdsignal_switch;
    RelativeLayout rl_tdd_sequence;
    RelativeLayout rl_tdd_sequence_icon;
    TextView tv_tdd_stdsignal_value;
    TextView tv_tdd_gateperiod_value;
    TextView tv_tdd_gatedelay_value;
    TextView tv_tdd_gatelength_value;


    /**
     * Only set here, to 23, just before the gate span query on the exit path for targets other
     * than CA4G and CA5G.
     */
    private int m_nSendMsgType;

    // ===================================================================================================================
    //  Time-Domain Duplexing Settings 관련 Global 변수들
    // ===================================================================================================================
    // 1st Gating Settings
    private String mTDD_Span;
    private String mTDD_GateDelay;
    private String mTDD_GateLength;
    private String mTDD_GatePeriod;
    private boolean mTDD_SeqPopEnabled;
    /**
     * Index 0 to 3 as handled by setStdSignal; 2 is the custom setting.
     */
    private int mTDD_StdSignal;

    // 2nd Gating Window Settings
    private boolean m_bDualGate;
    /**
     * When m_bDualGate is set, setStdSignal shows this value in the gate delay label. It must hold
     * a number even when dual gate is off, because setStdSignal parses it either way.
     */
    private String mTDD_GateDelay2nd;

    // Gated Sweep 관련
    private boolean mTDD_isGatedSweepOn;
    /**
     * mTDD_isGatedSweepOn is the flag that gets saved. mTDD_isGatedSweepMode is only cleared here,
     * when leaving with gated sweep off.
     */
    private boolean mTDD_isGatedSweepMode;


    /**
     * Puts the instrument into gated sweep. CA4G gets key presses ending with TRIG 2. Other
     * targets first switch to spectrum analyzer mode, but only when gated sweep is not already on.
     * They then set GPS triggering and select gatedSweep, again only when it was off.
     */
    public void setTDD_Setting_SCPI() {
        if (mTargetType.equals("CA4G")){
            sendEquipSetupSCPI("KEYP:MODE", false);
            sendEquipSetupSCPI("KEYP:SWEE", false);
            sendEquipSetupSCPI("KEYP:CUS6", true);
            sendEquipSetupSCPI("TRIG 2", false);
        } else {
            if (mTDD_isGatedSweepOn == false) {
                // Both branches send the same command; USB just waits 100 ms first.
                if(mConType.equals("usb")){
                    try{
                        Thread.sleep(100);
                    }catch(Exception e){
                        // getStackTrace only returns the trace, so an interrupted sleep is dropped
                        // silently and the sequence carries on early.
                        e.getStackTrace();
                    }

                    sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
                } else {
                    sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
                }
            }

            try{
                // Waits 300 ms after the mode change before the trigger source is set.
                Thread.sleep(300);
            }catch(Exception e){
                e.getStackTrace();
            }
            sendEquip5GSetupSCPI("SPECtrum:GATEd:TRIGger:MODE GPS", false);

            try{
                // The gatedSweep mode is selected only after this 2 s wait following the GPS
                // trigger command.
                Thread.sleep(2000);
            }catch(Exception e){
                e.getStackTrace();
            }

            if (mTDD_isGatedSweepOn == false) {
                if(mConType.equals("usb")){
                    try{
                        Thread.sleep(100);
                    }catch(Exception e){
                        e.getStackTrace();
                    }

                    sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
                } else {
                    sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
                }
            }
        }
    }
    /**
     * Same command sequence as setTDD_Setting_SCPI, with a log of the gated sweep flag added.
     */
    public void setTDD_Setting_SCPI_Rev() {
        if (mTargetType.equals("CA4G")){
            sendEquipSetupSCPI("KEYP:MODE", false);
            sendEquipSetupSCPI("KEYP:SWEE", false);
            sendEquipSetupSCPI("KEYP:CUS6", true);
            sendEquipSetupSCPI("TRIG 2", false);
        } else {
            Log.d("SpectrumControl", "setTDD_Setting_SCPI_Rev = " + mTDD_isGatedSweepOn);
            if (mTDD_isGatedSweepOn == false) {
                if(mConType.equals("usb")){
                    try{
                        Thread.sleep(100);
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                    sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
                } else {
                    sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
                }
            }

            try{
                Thread.sleep(300);
            }catch(Exception e){
                e.getStackTrace();
            }
            sendEquip5GSetupSCPI("SPECtrum:GATEd:TRIGger:MODE GPS", false);

            try{
                Thread.sleep(2000);
            }catch(Exception e){
                e.getStackTrace();
            }

            if (mTDD_isGatedSweepOn == false) {
                if(mConType.equals("usb")){
                    try{
                        Thread.sleep(100);
                    }catch(Exception e){
                        e.getStackTrace();
                    }

                    sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
                } else {
                    sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
                }
            }
        }
    }


    public void setTDD_Prev_SCPI() {
        sendEquipSetupSCPI("KEYP:PREV", false);
    }

    /**
     * Leaves the TDD screen. It pushes the gate values to the chart, saves them, restores the
     * instrument mode for the target type, releases the link when gated sweep is off, and switches
     * back to the chart. mTDD_GateDelay and mTDD_GateLength must be numeric strings, or
     * parseDouble throws before anything else runs.
     */
    public void setTDD_Exit_SCPI() {
        mService.setGateDelay(Double.parseDouble(mTDD_GateDelay),false);
        mService.setGateLength(Double.parseDouble(mTDD_GateLength),false);

        rl_tdd_sequence_icon.setVisibility(View.GONE);
        rl_tdd_sequence.setVisibility(View.GONE);

        // 변경된 TDD Setting 정보들을 Preferences 값으로 저장함
        try {
            // apply() writes asynchronously. Every value except the two flags is stored as a
            // string; the standard signal index becomes its decimal text, so 2 is saved as "2".
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            editor.putString("tdd_span", mTDD_Span);
            editor.putString("tdd_stdsignal", String.valueOf(mTDD_StdSignal));
            editor.putString("tdd_gate_delay", mTDD_GateDelay);

            // 2nd Gate
            if (m_bDualGate) {
                editor.putString("tdd_gate_delay", mTDD_GateDelay);
            }

            editor.putString("tdd_gate_length", mTDD_GateLength);
            editor.putString("tdd_gate_period", mTDD_GatePeriod);
            editor.putBoolean("tdd_seq_enable", mTDD_SeqPopEnabled);
            editor.putBoolean("tdd_gatedsweep", mTDD_isGatedSweepOn);
            editor.apply();
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }

        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_Span = " + mTDD_Span);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_StdSignal = " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_GateDelay = " + mTDD_GateDelay);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_GateLength = " + mTDD_GateLength);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_GatePeriod = " + mTDD_GatePeriod);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

        //EagleEye 장비는 TDD Setting 설정값을 KEYP 처리로 변경함
        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI("KEYP:PREV", false);
            sendEquipSetupSCPI("KEYP:MODE", false);
        }
        else if (mTargetType.equals("CA5G")) {
            Log.d("SpectrumControl", "Gated Sweep Exit : " + mTDD_isGatedSweepOn);
            // With gated sweep on, the link stays open and SetGatedSweepDefault_Rev keeps the
            // sweep running. Nothing else in this branch runs.
            if (mTDD_isGatedSweepOn) {
                // Gatedsweep On 일때는 그냥 Gatedsweep 하는 동작을 유지 해 주어야 한다.
                SetGatedSweepDefault_Rev(mTDD_StdSignal);
            }
            else {
                mTDD_isGatedSweepMode = false;
                sendLiveFeedStopCmd();

                // Only the Wi-Fi socket is closed here. The USB path sends the stop command a
                // second time and leaves the device open.
                if(mConType.equals("wifi")) {
                    // 소켓 초기화
                    if (m_sockserver5G != null) {
                        m_sockserver5G.setConnected(false);
                        m_sockserver5G.closeSocket();
                        m_sockserver5G = null;
                    }
                }else {
                    sendLiveFeedStopCmd();
                }

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                sendEquip5GSetupSCPI("SPECtrum:GATEd:TRIGger:MODE Internal", false);


                sendEquip5GSetupSCPI("MODE interferenceAnalyzer", false);
                if (mTargetType.equals("CA5G")) {
                    // INTERference:MODE spectrum is sent twice for CA5G.
                    for (int i = 0; i < 2; i++) {
                        sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                    }
                } else if (mTargetType.equals("ONA")) {
                    if(mConType.equals("wifi")) {
                        for (int i = 0; i < 2; i++) {
                            sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                        }
                    }else {
                        sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                    }
                }

                //socket information
                sendServerSocketInformation();
            }
        }
        else {
            // Set before the span query is sent. Wi-Fi queries through the SCPI socket path,
            // anything else through USBTMC.
            m_nSendMsgType = 23;
            if(mConType.equals("wifi")) {
                sendEquip5GQuerySCPI("SPECtrum:GATE:FREQuency:SPAN?", true);
            }else {
                sendEquip5GQueryTMC("SPECtrum:GATE:FREQuency:SPAN?", true);
            }

            if (mTDD_isGatedSweepOn) {
                // Gatedsweep On 일때는 그냥 Gatedsweep 하는 동작을 유지 해 주어야 한다.
                SetGatedSweepDefault_Rev(mTDD_StdSignal);
            }
            else {
                mTDD_isGatedSweepMode = false;
                sendLiveFeedStopCmd();

                // Here the mode commands go out before the link is closed below, whereas the CA5G
                // path closes the Wi-Fi socket first.
                sendEquip5GSetupSCPI("SPECtrum:GATEd:TRIGger:MODE Internal", false);

                sendEquip5GSetupSCPI("MODE interferenceAnalyzer", false);

                if(mConType.equals("wifi")) {
                    for (int i = 0; i < 2; i++) {
                        sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                    }
                } else {
                    sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                }

                if(mConType.equals("wifi")) {
                    // 소켓 초기화
                    if (m_sockserver5G != null) {
                        m_sockserver5G.setConnected(false);
                        m_sockserver5G.closeSocket();
                        m_sockserver5G = null;
                    }

                }else if(isUSBTMCConnected){
                    deviceTask.close();
                    deviceTask = null;
                    isUSBTMCConnected = false;
                }

                // 100 ms pause after closing, before the socket information is sent.
                try{
                    Thread.sleep(100);
                }catch(Exception e){}
                //socket information
                sendServerSocketInformation();
            }
        }

        Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + mMeasureBW);
        Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + mTrackingPos);

        //tracking ui refresh
        refreshMeasureMode();

        try{
            // 1 s pause between the first measure-mode refresh and the chart request (CA4G) or the
            // second refresh (other targets).
            Thread.sleep(1000);
        }catch(Exception e){
            e.getStackTrace();
        }

        if (mTargetType.equals("CA4G")) {
            requestEquipSetupForRefreshChart();
        }

        // Chart Switch
        btmFlipper.setDisplayedChild(0);

        // Targets other than CA4G refresh the measure mode again after the chart is shown, so
        // refreshMeasureMode runs twice for them.
        if (!mTargetType.equals("CA4G")) {
            refreshMeasureMode();
        }
    }

    /**
     * Same as setTDD_Exit_SCPI, except the chart's second gate also receives the first gate's
     * delay and length before anything is saved.
     */
    public void setTDD_Exit_SCPI_Rev() {
        mService.setGateDelay(Double.parseDouble(mTDD_GateDelay),false);
        mService.setGateLength(Double.parseDouble(mTDD_GateLength),false);

        // 2ND Gate Setup
        mService.setGateDelay2nd(Double.parseDouble(mTDD_GateDelay),false);
        mService.setGateLength2nd(Double.parseDouble(mTDD_GateLength),false);

        rl_tdd_sequence_icon.setVisibility(View.GONE);
        rl_tdd_sequence.setVisibility(View.GONE);

        // 변경된 TDD Setting 정보들을 Preferences 값으로 저장함
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            editor.putString("tdd_span", mTDD_Span);
            editor.putString("tdd_stdsignal", String.valueOf(mTDD_StdSignal));
            editor.putString("tdd_gate_delay", mTDD_GateDelay);

            // 2nd Gate
            if (m_bDualGate) {
                editor.putString("tdd_gate_delay", mTDD_GateDelay);
            }

            editor.putString("tdd_gate_length", mTDD_GateLength);
            editor.putString("tdd_gate_period", mTDD_GatePeriod);
            editor.putBoolean("tdd_seq_enable", mTDD_SeqPopEnabled);
            editor.putBoolean("tdd_gatedsweep", mTDD_isGatedSweepOn);
            editor.apply();
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }

        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_Span = " + mTDD_Span);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_StdSignal = " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_GateDelay = " + mTDD_GateDelay);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_GateLength = " + mTDD_GateLength);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_GatePeriod = " + mTDD_GatePeriod);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

        //EagleEye 장비는 TDD Setting 설정값을 KEYP 처리로 변경함
        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI("KEYP:PREV", false);
            sendEquipSetupSCPI("KEYP:MODE", false);
        }
        else if (mTargetType.equals("CA5G")) {
            Log.d("SpectrumControl", "Gated Sweep Exit : " + mTDD_isGatedSweepOn);
            if (mTDD_isGatedSweepOn) {
                // Gatedsweep On 일때는 그냥 Gatedsweep 하는 동작을 유지 해 주어야 한다.
                SetGatedSweepDefault_Rev(mTDD_StdSignal);
            }
            else {
                mTDD_isGatedSweepMode = false;
                sendLiveFeedStopCmd();

                if(mConType.equals("wifi")) {
                    // 소켓 초기화
                    if (m_sockserver5G != null) {
                        m_sockserver5G.setConnected(false);
                        m_sockserver5G.closeSocket();
                        m_sockserver5G = null;
                    }
                }else {
                    sendLiveFeedStopCmd();
                }

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                sendEquip5GSetupSCPI("SPECtrum:GATEd:TRIGger:MODE Internal", false);


                sendEquip5GSetupSCPI("MODE interferenceAnalyzer", false);
                if (mTargetType.equals("CA5G")) {
                    for (int i = 0; i < 2; i++) {
                        sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                    }
                } else if (mTargetType.equals("ONA")) {
                    if(mConType.equals("wifi")) {
                        for (int i = 0; i < 2; i++) {
                            sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                        }
                    }else {
                        sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                    }
                }

                //socket information
                sendServerSocketInformation();
            }
        }
        else {
            m_nSendMsgType = 23;
            if(mConType.equals("wifi")) {
                sendEquip5GQuerySCPI("SPECtrum:GATE:FREQuency:SPAN?", true);
            }else {
                sendEquip5GQueryTMC("SPECtrum:GATE:FREQuency:SPAN?", true);
            }

            if (mTDD_isGatedSweepOn) {
                // Gatedsweep On 일때는 그냥 Gatedsweep 하는 동작을 유지 해 주어야 한다.
                SetGatedSweepDefault_Rev(mTDD_StdSignal);
            }
            else {
                mTDD_isGatedSweepMode = false;
                sendLiveFeedStopCmd();

                sendEquip5GSetupSCPI("SPECtrum:GATEd:TRIGger:MODE Internal", false);


                sendEquip5GSetupSCPI("MODE interferenceAnalyzer", false);
                if(mConType.equals("wifi")) {
                    for (int i = 0; i < 2; i++) {
                        sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                    }
                }else {
                    sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                }

                if(mConType.equals("wifi")) {
                    // 소켓 초기화
                    if (m_sockserver5G != null) {
                        m_sockserver5G.setConnected(false);
                        m_sockserver5G.closeSocket();
                        m_sockserver5G = null;
                    }

                }else if(isUSBTMCConnected){
                    deviceTask.close();
                    deviceTask = null;
                    isUSBTMCConnected = false;
                }

                try{
                    Thread.sleep(100);
                }catch(Exception e){}
                //socket information
                sendServerSocketInformation();
            }
        }

        Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + mMeasureBW);
        Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + mTrackingPos);

        //tracking ui refresh
        refreshMeasureMode();

        try{
            Thread.sleep(1000);
        }catch(Exception e){
            e.getStackTrace();
        }

        if (mTargetType.equals("CA4G")) {
            requestEquipSetupForRefreshChart();
        }

        // Chart Switch
        btmFlipper.setDisplayedChild(0);

        if (!mTargetType.equals("CA4G")) {
            refreshMeasureMode();
        }
    }

    /**
     * Applies a standard signal index, then refreshes the gate labels and the chart. 0, 1 and 3
     * show a signal icon (CA4G only) and the standard-signal period image. 2 shows the value text,
     * set to "Custom" on CA4G, and the manual period image. Other values change no icons but still
     * run the rest.
     */
    public void setStdSignal(int nStdSignal){
        this.mTDD_StdSignal = nStdSignal;
        Log.d("SpectrumControl", "#tdd >>> mTDD_StdSignal = " + mTDD_StdSignal);
        switch(mTDD_StdSignal)
        {
            case 0:
                tv_tdd_stdsignal_value.setVisibility(View.GONE);
                if (mTargetType.equals("CA4G")) {
                    iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                    iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_lte);
                }
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
            case 1:
                tv_tdd_stdsignal_value.setVisibility(View.GONE);

                if (mTargetType.equals("CA4G")) {
                    iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                    iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_wimax);
                }
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
            case 2:
                tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);
                if (mTargetType.equals("CA4G")) {
                    iv_tdd_stdsignal_switch.setVisibility(View.GONE);
                    tv_tdd_stdsignal_value.setText("Custom");
                }
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
                break;
            case 3:
                tv_tdd_stdsignal_value.setVisibility(View.GONE);
                if (mTargetType.equals("CA4G")) {
                    iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                    iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_wimax);
                }
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
        }
        // Runs before the labels are filled, so the labels show the gate values as they stand
        // after this call.
        SetGatedSweepDefault(mTDD_StdSignal);

        tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");
        tv_tdd_gatedelay_value.setText(mTDD_GateDelay + " ms");
        // With dual gate, the delay label shows the second gate's delay, overwriting the text set
        // on the line above.
        if(m_bDualGate) tv_tdd_gatedelay_value.setText(mTDD_GateDelay2nd + " ms");
        tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");

        setTDD_GatedLength();
        Log.d("SpectrumControl","setStdSignal delay = " + mTDD_GateDelay + " / " + mTDD_GateLength);

        // These parse the strings after setTDD_GatedLength has run, so they must be numeric at
        // this point; a null or non-numeric value throws here.
        double GateDelayValue = Double.parseDouble(mTDD_GateDelay);
        double GateLengthValue = Double.parseDouble(mTDD_GateLength);
        // The result is unused. The call only throws if mTDD_GateDelay2nd is null or not a number.
        Double.parseDouble(mTDD_GateDelay2nd);

        // The chart gets the end of the gate as its length, delay plus length: a delay of 1.5 ms
        // and a length of 0.5 ms give 2.0.
        mService.setGateLength(GateDelayValue + GateLengthValue, true);
        mService.refreshChart();
    }
}
