/*
 * An Android activity that drives gated-sweep (TDD) settings and TAGS/RAN synchronization searches
 * on connected 5G test equipment. setStdSignal_Rev switches the panel between standard-signal and
 * manual mode, forces the zero span time to 10 ms when needed, and pushes absolute gate positions
 * into the chart service. The search methods start java.util.Timer pollers. When mConType is
 * "wifi" each tick sends a typed query through the socket client. On any other connection type
 * each tick waits for the reply from sendEquip5GQueryTMC and reacts to "Start" or "Stop". Pressed
 * flags guard against re-entry, running flags track device state, and m_bRANTAGSEnable picks the
 * "TAGS:" or "RAN:" command prefix for every command.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Timer;
import java.util.TimerTask;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;

public class SpectrumControl extends AppCompatActivity {

    /**
     * Held so the Toasts raised inside RunSSBAutoSearch can use the activity as their context.
     */
    final Context mContext = this;

    /**
     * Chart that receives absolute gate positions in milliseconds; setStdSignal_Rev calls
     * refreshChart after changing them.
     */
    private ChartService_spectrum_control mService;

    /**
     * Used only when mConType is "wifi"; each search tick sets a message type on it before sending
     * its query.
     */
    private SocketClient5G ssocket5G = null;
    /**
     * Last message type handed to the socket: RunSSBAutoSearch sets -106, RunLTESearch sets -96
     * and RunSib1Search sets -105.
     */
    private int m_nMessageType = 0x00;

    Typeface robo_bold;

    // TAGS
    RelativeLayout rl_tags_tab_title_ssbautosearch;
    RelativeLayout rl_tags_tab_title_tddconfig;
    RelativeLayout rl_tags_tab_title_ltetddconfig;
    RelativeLayout rl_tags_tab_title_gatewindow;

    ImageView iv_tags_ssbautosearch_progress;
    TextView tv_tags_title_ssbautosearch;
    TextView tv_tags_title_tddconfiguration;
    TextView tv_tags_title_ltetddconfiguration;
    TextView tv_tags_title_gatewindow;

    RelativeLayout rl_tags_ssb_autosearch;
    RelativeLayout rl_tags_ssb_autosearch_stop;

    TextView tv_tdd_stdsignal_value_rev;
    Spinner spinner_tdd_tech;
    TextView tv_tdd_gateperiod_value_rev;
    TextView tv_tdd_gatedelay_value_rev;
    TextView tv_tdd_gatelength_value_rev;
    ImageView iv_tdd_period_auto_rev;

    TextView tv_tdd_zerospantime_value;

    private ViewFlipper tagsTabFlipper;

    /**
     * Gate timings are kept as decimal text in milliseconds and parsed with Double.parseDouble, so
     * each one must hold a parseable number; text that is not a number throws
     * NumberFormatException.
     */
    private String mTDD_GateDelay;
    private String mTDD_GateDelay2nd;
    private String mTDD_GateLength;
    private String mTDD_GateLength2nd;
    private String mTDD_GatePeriod;
    private String mTDD_ZeroSpanTime;
    private int mTDD_StdSignal;
    private double mTDD_fPrevZeroSpanTIme;
    /**
     * When true, setStdSignal_Rev also sets and charts a second gate that is placed after the
     * first one.
     */
    private boolean m_bDualGate;

    /**
     * A value of 1 makes the delay field show the second gate's delay while dual gate is on.
     */
    private int m_nGateDelaySelection;

    /**
     * Tick counters reset at each search start; SSB auto search stops once its count exceeds 130,
     * SIB1 search once its count exceeds 50.
     */
    private int m_nSSBAutoSearchCount;
    private int m_nSiB1SearchCount;

    /**
     * The pressed flags block a second call while one is being handled; the running flags make a
     * new start return early while a search is active.
     */
    private boolean m_bTAGSSearchPressed;
    private boolean m_bTAGSSearchStopPressed;
    private boolean m_bSSBAutoSearchPressed;
    private boolean m_bSSBAutoSearchStopPressed;
    private boolean m_bTAGSSearchRunning;
    private boolean m_bSSBAutoSearchRunning;

    /**
     * Shared by RunLTESearch and RunSib1Search, so starting either search cancels whatever timer
     * the other left here.
     */
    private Timer timer_tags_search;
    private Timer timer_tags_autosearch;

    /**
     * Signals 0, 1 and 3 show the technology spinner and the standard-signal switch image, while 2
     * shows the manual text and image; any other value leaves the views as they are but still runs
     * everything below.
     */
    public void setStdSignal_Rev(int signal){
        mTDD_StdSignal = signal;
        switch (mTDD_StdSignal) {
            case 0:
            case 1:
                spinner_tdd_tech.setVisibility(View.VISIBLE);
                tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
                iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
            // manual
            case 2:
                tv_tdd_stdsignal_value_rev.setVisibility(View.VISIBLE);
                spinner_tdd_tech.setVisibility(View.GONE);
                iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
                break;
            case 3:
                spinner_tdd_tech.setVisibility(View.VISIBLE);
                tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
                iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
        }
        // Runs before the zero-span check and the display updates below, all of which read the
        // mTDD_ fields.
        SetGatedSweepDefault_Rev(mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd >>> stdsignal mTDD_StdSignal = " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd >>> stdsignal m_nGateDelaySelection = " + m_nGateDelaySelection);

        // Exact numeric comparison, so "10" and "10.0" both pass, but "9.99" takes the else
        // branch, which resets the time to "10", pushes it, refreshes the chart and records 10.0
        // as the previous value.
        if (Double.parseDouble(mTDD_ZeroSpanTime) == 10.0) {
            tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");
            tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms");
            tv_tdd_gatelength_value_rev.setText(mTDD_GateLength + " ms");
        } else {
            // set default zero span time = 10
            mTDD_ZeroSpanTime = "10";
            setTDD_ZeroSpanTime();
            mService.refreshChart();
            mTDD_fPrevZeroSpanTIme = Double.parseDouble(mTDD_ZeroSpanTime);

            tv_tdd_zerospantime_value.setText(mTDD_ZeroSpanTime + " ms");
            tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");
            tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms");
            tv_tdd_gatelength_value_rev.setText(mTDD_GateLength + " ms");
        }
        Log.d("SpectrumControl", "#tdd >>> stdsignal mTDD_GatePeriod = " + mTDD_GatePeriod + " / " + mTDD_StdSignal);
        // Signal 3 maps to spinner position 2, so signals 2 and 3 select the same entry; every
        // other value is used directly as the position.
        if(mTDD_StdSignal == 3) spinner_tdd_tech.setSelection(2);
        else                    spinner_tdd_tech.setSelection(mTDD_StdSignal);

        setTDD_GatedPeriod_Rev();
        setTDD_GatedDelay();
        // In dual-gate mode with selection 1, the delay field is overwritten with the second
        // gate's delay and the second-gate length setter runs instead of the first.
        if ( m_bDualGate ) {
            setTDD_GatedDelay2nd();
            if ( m_nGateDelaySelection == 1 ) {
                tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay2nd + " ms");
                setTDD_GatedLength2nd();
            } else {
                setTDD_GatedLength();
            }
        }
        Log.d("SpectrumControl", "#tdd >>> stdsignal  delay = " + mTDD_GateDelay + " / " + mTDD_GateLength);

        // All four strings are parsed even with a single gate, so the second-gate fields must also
        // hold numbers.
        double m_fGateDelay      = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength     = Double.parseDouble(mTDD_GateLength);
        double m_fGateDelay2nd   = Double.parseDouble(mTDD_GateDelay2nd);
        double m_fGateLength2nd  = Double.parseDouble(mTDD_GateLength2nd);
        // The float literal is widened to double; it stays 0 in the log when dual gate is off.
        double m_fGateDelay2ndCalculate = 0.0f;
        // The chart takes the absolute end of gate 1 rather than its length: delay 1.5 and length
        // 2.0 give 3.5.
        mService.setGateLength(m_fGateDelay + m_fGateLength, true);
        if (m_bDualGate) {
            // The second gate is offset from the end of the first: 1.5 + 2.0 + delay2nd 0.5 puts
            // its start at 4.0, and length2nd 1.0 puts its end at 5.0.
            m_fGateDelay2ndCalculate = m_fGateDelay + m_fGateLength + m_fGateDelay2nd;
            mService.setGateDelay2nd(m_fGateDelay2ndCalculate, true);
            mService.setGateLength2nd(m_fGateDelay2ndCalculate + m_fGateLength2nd, true);
        }
        Log.d("SpectrumControl", "#tdd >>> stdsignal after delay = " + m_fGateDelay + " / " + (m_fGateDelay + m_fGateLength));
        Log.d("SpectrumControl", "#tdd >>> stdsignal after delay2nd = " + m_fGateDelay2ndCalculate + " / " + (m_fGateDelay2ndCalculate + m_fGateLength2nd));

        mService.refreshChart();

    }

    /**
     * Indexes 0 to 3 flip to the matching page and highlight its tab (background #333333, text
     * #00A9E0) while the others get #292929 and white; any other index changes nothing. The bold
     * typeface is applied only to the SSB auto search title, whatever the index.
     */
    public void setTAGS_Title(int nIndex){
        Log.d("SpectrumControl", "selected index = " + nIndex);
        switch(nIndex){
            case 0:
                tagsTabFlipper.setDisplayedChild(0);
                rl_tags_tab_title_ssbautosearch.setBackgroundColor(Color.parseColor("#333333"));
                rl_tags_tab_title_tddconfig.setBackgroundColor(Color.parseColor("#292929"));
                rl_tags_tab_title_ltetddconfig.setBackgroundColor(Color.parseColor("#292929"));
                rl_tags_tab_title_gatewindow.setBackgroundColor(Color.parseColor("#292929"));

                tv_tags_title_ssbautosearch.setTypeface(robo_bold);
                tv_tags_title_ssbautosearch.setTextColor(Color.parseColor("#00A9E0"));
                tv_tags_title_tddconfiguration.setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_tags_title_ltetddconfiguration.setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_tags_title_gatewindow.setTextColor(Color.parseColor("#FFFFFFFF"));
                break;
            case 1:
                tagsTabFlipper.setDisplayedChild(1);
                rl_tags_tab_title_ssbautosearch.setBackgroundColor(Color.parseColor("#292929"));
                rl_tags_tab_title_tddconfig.setBackgroundColor(Color.parseColor("#333333"));
                rl_tags_tab_title_ltetddconfig.setBackgroundColor(Color.parseColor("#292929"));
                rl_tags_tab_title_gatewindow.setBackgroundColor(Color.parseColor("#292929"));

                tv_tags_title_ssbautosearch.setTypeface(robo_bold);
                tv_tags_title_ssbautosearch.setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_tags_title_tddconfiguration.setTextColor(Color.parseColor("#00A9E0"));
                tv_tags_title_ltetddconfiguration.setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_tags_title_gatewindow.setTextColor(Color.parseColor("#FFFFFFFF"));
                break;
            case 2:
                tagsTabFlipper.setDisplayedChild(2);
                rl_tags_tab_title_ssbautosearch.setBackgroundColor(Color.parseColor("#292929"));
                rl_tags_tab_title_tddconfig.setBackgroundColor(Color.parseColor("#292929"));
                rl_tags_tab_title_ltetddconfig.setBackgroundColor(Color.parseColor("#333333"));
                rl_tags_tab_title_gatewindow.setBackgroundColor(Color.parseColor("#292929"));

                tv_tags_title_ssbautosearch.setTypeface(robo_bold);
                tv_tags_title_ssbautosearch.setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_tags_title_tddconfiguration.setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_tags_title_ltetddconfiguration.setTextColor(Color.parseColor("#00A9E0"));
                tv_tags_title_gatewindow.setTextColor(Color.parseColor("#FFFFFFFF"));
                break;
            case 3:
                tagsTabFlipper.setDisplayedChild(3);
                rl_tags_tab_title_ssbautosearch.setBackgroundColor(Color.parseColor("#292929"));
                rl_tags_tab_title_tddconfig.setBackgroundColor(Color.parseColor("#292929"));
                rl_tags_tab_title_ltetddconfig.setBackgroundColor(Color.parseColor("#292929"));
                rl_tags_tab_title_gatewindow.setBackgroundColor(Color.parseColor("#333333"));

                tv_tags_title_ssbautosearch.setTypeface(robo_bold);
                tv_tags_title_ssbautosearch.setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_tags_title_tddconfiguration.setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_tags_title_ltetddconfiguration.setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_tags_title_gatewindow.setTextColor(Color.parseColor("#00A9E0"));
                break;
        }
    }

    /**
     * RunSSBAutoSearch refuses to start when this equals "LTE".
     */
    private String mTAGS_Technology;
    /**
     * Checks the guards, sends the start commands, then polls the device once a second until it
     * reports "Stop" or the tick limit is passed.
     */
    public void RunSSBAutoSearch(){
        if ( m_bSSBAutoSearchPressed )
            return;
        m_bSSBAutoSearchPressed = true;

        if(m_bSSBAutoSearchRunning){
            Toast.makeText(mContext, R.string.specCtrl_toast_ssbautosearch_running, Toast.LENGTH_SHORT).show();
            return;
        }

        if(mTAGS_Technology.equals("LTE")){
            Toast.makeText(mContext, R.string.specCtrl_toast_technology_notmatch, Toast.LENGTH_SHORT).show();
            return;
        }

        // The start commands go out and the stop button appears before the first poll is
        // scheduled.
        setTAGS_AutoSearchStart(true);

        // Cancelling any earlier timer keeps a single poller writing the shared counter and flags.
        if ( timer_tags_autosearch != null ) {
            timer_tags_autosearch.cancel();
            timer_tags_autosearch = null;
        }


        m_nSSBAutoSearchCount = 0;
        timer_tags_autosearch = new Timer();
        Log.d("SpectrumControl", "timer_tags_autosearch is running!");
        // The first tick runs 2000 ms after scheduling and later ticks every 1000 ms on the
        // Timer's background thread.
        timer_tags_autosearch.schedule( new TimerTask() {
            public void run() {
                Log.d("SpectrumControl", "timer_tags_autosearch count = " + m_nSSBAutoSearchCount);
                // With count 131 reached on the 132nd tick, about 133 s after start,
                // StopSSBAutoSearch runs; the rest of this tick still sends its query and
                // increments the count.
                if ( m_nSSBAutoSearchCount > 130 ) {
                    StopSSBAutoSearch();
                }

                // The Wi-Fi branch only sends the query and reads no reply, so its ticks never
                // change the running flag.
                if ( mConType.equals("wifi") ) {
                    m_nMessageType = -106;
                    ssocket5G.setMessageType(m_nMessageType);
                    Log.d("SpectrumControl", "send autosearch message = " + m_nMessageType);
                    String cmd;
                    if ( !m_bRANTAGSEnable )
                        cmd = "TAGS:SSB:MODE?";
                    else
                        cmd = "RAN:SSB:MODE?";
                    ssocket5G.sendString5G((byte)-106, cmd);
                } else {
                    String cmd;
                    if ( !m_bRANTAGSEnable )
                        cmd = "TAGS:SSB:MODE?";
                    else
                        cmd = "RAN:SSB:MODE?";
                    String strRcv = sendEquip5GQueryTMC(cmd, true);
                    Log.d("SpectrumControl", "autosearch received msg = " + strRcv);
                    // The trailing CRLF is stripped before the exact compare; any reply other than
                    // "Start" or "Stop" leaves the state unchanged.
                    strRcv = strRcv.replace("\r\n", "");

                    if(strRcv.equals("Start")){
                        m_bSSBAutoSearchRunning = true;
                    } else if (strRcv.equals("Stop")) {
                        m_bSSBAutoSearchRunning = false;

                        setTAGS_AutoSearchStart(false);

                        if ( !m_bRANTAGSEnable )
                            cmd = "TAGS:SYNC?";
                        else
                            cmd = "RAN:SYNC?";
                        sendEquip5GQueryTMC(cmd, true);

                        if ( timer_tags_autosearch != null ) {
                            timer_tags_autosearch.cancel();
                            timer_tags_autosearch = null;
                        }
                    }
                }

                m_nSSBAutoSearchCount++;
            }
        }, 2000, 1000);

        // The running flag is set right after scheduling, before any reply arrives, so a repeated
        // start call returns on its running check.
        m_bSSBAutoSearchRunning = true;

        m_bSSBAutoSearchPressed = false;
    }

    /**
     * Sets and then clears its own pressed flag in the same call, then cancels the poller and
     * sends the Stop commands through setTAGS_AutoSearchStart; it is also called from the timer
     * thread once the tick limit is passed.
     */
    public void StopSSBAutoSearch(){
        if ( m_bSSBAutoSearchStopPressed )
            return;

        m_bSSBAutoSearchStopPressed = true;
        m_bSSBAutoSearchRunning = false;

        m_bSSBAutoSearchPressed = false;
        m_bSSBAutoSearchStopPressed = false;

        if ( timer_tags_autosearch != null ) {
            timer_tags_autosearch.cancel();
            timer_tags_autosearch = null;
        }

        setTAGS_AutoSearchStart(false);
    }

    /**
     * Polls the SIB1 mode every second with no tick limit; a "Stop" reply clears the running flag
     * and resets the UI but leaves the timer scheduled until StopLTESearch cancels it.
     */
    public void RunLTESearch(){

        if ( m_bTAGSSearchPressed )
            return;

        m_bTAGSSearchPressed = true;

        if(m_bTAGSSearchRunning){
            return;
        }

        // Shares m_bTAGSSearchPressed and m_bTAGSSearchRunning with RunSib1Search, so while either
        // search is running the other returns early.
        setTAGS_LTESearchStart(true);

        if ( timer_tags_search != null ) {
            timer_tags_search.cancel();
            timer_tags_search = null;
        }

        timer_tags_search = new Timer();
        Log.d("SpectrumControl", "timer_tags_lteearch is running!");
        timer_tags_search.schedule( new TimerTask() {
            public void run() {
                if ( mConType.equals("wifi") ) {
                    m_nMessageType = -96;
                    ssocket5G.setMessageType(m_nMessageType);
                    Log.d("SpectrumControl", "send autosearch message = " + m_nMessageType);
                    String cmd;
                    if ( !m_bRANTAGSEnable )
                        cmd = "TAGS:SIB1:MODE?";
                    else
                        cmd = "RAN:SIB1:MODE?";
                    ssocket5G.sendString5G((byte)-96, cmd);
                } else {
                    String cmd;
                    if ( !m_bRANTAGSEnable )
                        cmd = "TAGS:SIB1:MODE?";
                    else
                        cmd = "RAN:SIB1:MODE?";
                    String strRcv = sendEquip5GQueryTMC(cmd, true);
                    Log.d("SpectrumControl", "received msg = " + strRcv);
                    strRcv = strRcv.replace("\r\n", "");

                    if(strRcv.equals("Start")){
                        m_bTAGSSearchRunning = true;
                    } else if(strRcv.equals("Stop")){
                        m_bTAGSSearchRunning = false;
                        setTAGS_LTESearchStart(false);
                    }
                }
            }
        }, 2000, 1000);

        m_bTAGSSearchRunning = true;

        m_bTAGSSearchPressed = false;

    }

    /**
     * Clears both search flags, cancels the shared timer and resets the LTE search UI.
     */
    public void StopLTESearch(){
        if ( m_bTAGSSearchStopPressed )
            return;

        m_bTAGSSearchStopPressed = true;
        m_bTAGSSearchRunning = false;

        m_bTAGSSearchPressed = false;
        m_bTAGSSearchStopPressed = false;

        if ( timer_tags_search != null ) {
            timer_tags_search.cancel();
            timer_tags_search = null;
        }

        setTAGS_LTESearchStart(false);
    }

    /**
     * Same guards and command as the LTE search, but with a tick limit and a faster poll: the
     * first tick runs at 1000 ms, later ones every 500 ms.
     */
    public void RunSib1Search(){
        if ( m_bTAGSSearchPressed )
            return;

        m_bTAGSSearchPressed = true;

        if(m_bTAGSSearchRunning){
            return;
        }

        setTAGS_SearchStart(true);

        if ( timer_tags_search != null ) {
            timer_tags_search.cancel();
            timer_tags_search = null;
        }

        m_nSiB1SearchCount = 0;
        timer_tags_search = new Timer();
        Log.d("SpectrumControl", "timer_tags_search is running!");
        timer_tags_search.schedule( new TimerTask() {
            public void run() {
                Log.d("SpectrumControl", "timer_tags_search count = " + m_nSiB1SearchCount);
                // Count 51 is reached on the 52nd tick, at 1 + 51 × 0.5 = 26.5 s, where
                // StopSib1Search resets the flags and the search UI.
                if ( m_nSiB1SearchCount > 50 )
                    StopSib1Search();

                if ( mConType.equals("wifi") ) {
                    m_nMessageType = -105;
                    ssocket5G.setMessageType(m_nMessageType);
                    Log.d("SpectrumControl", "send search message = " + m_nMessageType);
                    String cmd;
                    if ( !m_bRANTAGSEnable )
                        cmd = "TAGS:SIB1:MODE?";
                    else
                        cmd = "RAN:SIB1:MODE?";
                    ssocket5G.sendString5G((byte)-105, cmd);
                } else {
                    String cmd;
                    if ( !m_bRANTAGSEnable )
                        cmd = "TAGS:SIB1:MODE?";
                    else
                        cmd = "RAN:SIB1:MODE?";
                    String strRcv = sendEquip5GQueryTMC(cmd, true);
                    Log.d("SpectrumControl", "received msg = " + strRcv);
                    strRcv = strRcv.replace("\r\n", "");

                    if(strRcv.equals("Start")){
                        m_bTAGSSearchRunning = true;
                    } else if(strRcv.equals("Stop")){
                        m_bTAGSSearchRunning = false;
                        setTAGS_SearchStart(false);

                        // Cancelling from inside the running task lets this run finish, so the
                        // counter below still increments.
                        timer_tags_search.cancel();
                        timer_tags_search = null;
                    }
                }

                m_nSiB1SearchCount++;
            }
        }, 1000, 500);

        m_bTAGSSearchRunning = true;

        m_bTAGSSearchPressed = false;

    }

    /**
     * Resets the shared search flags and the search start UI through setTAGS_SearchStart(false).
     */
    public void StopSib1Search(){
        if ( m_bTAGSSearchStopPressed )
            return;

        m_bTAGSSearchStopPressed = true;
        m_bTAGSSearchRunning = false;

        m_bTAGSSearchPressed = false;
        m_bTAGSSearchStopPressed = false;

        setTAGS_SearchStart(false);

    }

    /**
     * Sends "SSB:TYPE Auto" and then "SSB:MODE Start" or "Stop", with a 100 ms sleep before each,
     * blocking whichever thread calls it, UI or Timer.
     */
    public void setTAGS_AutoSearchStart(final boolean bMode){

        try{
            Thread.sleep(100);
        }catch(Exception e){}
        String strCmd;
        if ( !m_bRANTAGSEnable )
            strCmd = "TAGS:SSB:TYPE Auto";
        else
            strCmd = "RAN:SSB:TYPE Auto";
        sendEquip5GSetupSCPI(strCmd, false);

        try{
            Thread.sleep(100);
        }catch(Exception e){}

        final String strParam;
        if(bMode)   strParam = "Start";
        else        strParam = "Stop";
        if ( !m_bRANTAGSEnable )
            strCmd = "TAGS:SSB:MODE " + strParam;
        else
            strCmd = "RAN:SSB:MODE " + strParam;
        sendEquip5GSetupSCPI(strCmd, false);

        // The rotation animation starts only on a start request; a stop request just hides the
        // progress icon below.
        if(bMode){
            Animation mAni_ssbautosearch = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
            mAni_ssbautosearch.setAnimationListener( new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            iv_tags_ssbautosearch_progress.startAnimation(mAni_ssbautosearch);
        }

        // Visibility changes are posted to the main looper because this method is also reached
        // from Timer threads, where views must not be touched directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(bMode){
                    rl_tags_ssb_autosearch.setVisibility(View.GONE);
                    rl_tags_ssb_autosearch_stop.setVisibility(View.VISIBLE);
                    iv_tags_ssbautosearch_progress.setVisibility(View.VISIBLE);
                }else{
                    rl_tags_ssb_autosearch_stop.setVisibility(View.GONE);
                    iv_tags_ssbautosearch_progress.setVisibility(View.GONE);
                    rl_tags_ssb_autosearch.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * False selects the "TAGS:" command prefix and true selects "RAN:" in every command this class
     * builds.
     */
    private boolean m_bRANTAGSEnable;

    /**
     * "wifi" sends search queries through ssocket5G; any other value uses sendEquip5GQueryTMC and
     * reads the reply synchronously.
     */
    private String mConType;

}
