package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;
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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

/**
 * Spectrum-control screen holding the gated-sweep (TDD gate) settings and the TAGS search tabs.
 */
public class SpectrumControl extends AppCompatActivity {

    final Context mContext = this;
    private SocketClient5G ssocket5G = null;

    /**
     * Message type handed to the socket before each "wifi" send. The value tells the receiver
     * which reply is expected.
     */
    private int m_nMessageType = 0;
    private String	mTDD_GateDelay;    // millisecond chart
    private String	mTDD_GateDelay2nd;    // millisecond chart
    private String	mTDD_GateLength;    // milisecond chart
    private String	mTDD_GateLength2nd;    // milisecond chart
    private String		mTDD_GatePeriod;    // millisecond
    private String		mTDD_ZeroSpanTime;    // millisecond
    /**
     * Standard-signal mode from 0 to 3. See setStdSignal_Rev.
     */
    private int		mTDD_StdSignal;
    private double	mTDD_fPrevZeroSpanTIme;
    private boolean	m_bDualGate;

    /**
     * 1 selects the second gate, and any other value the first.
     */
    private int		m_nGateDelaySelection;

    /**
     * "wifi" sends commands asynchronously over ssocket5G. Any other value uses the synchronous
     * query path.
     */
    private String mConType;

    private boolean		m_bRANTAGSEnable;
    private boolean		m_bSSBAutoSearchPressed;
    private boolean		m_bTAGSSearchPressed;
    private boolean		m_bSSBAutoSearchStopPressed;
    private boolean		m_bTAGSSearchStopPressed;

    /**
     * These timers run their tasks on their own threads, not the UI thread.
     */
    private Timer timer_tags_autosearch, timer_tags_search;
    private boolean     m_bSSBAutoSearchRunning;

    private boolean     m_bTAGSSearchRunning;

    private String mTAGS_Technology;

    private int			m_nSSBAutoSearchCount;
    private int			m_nSiB1SearchCount;

    RelativeLayout rl_tags_tab_title_ssbautosearch, rl_tags_tab_title_tddconfig, rl_tags_tab_title_ltetddconfig, rl_tags_tab_title_gatewindow;
    RelativeLayout rl_tags_ssb_autosearch, rl_tags_ssb_autosearch_stop;
    ImageView iv_tdd_period_auto_rev;
    ImageView iv_tags_ssbautosearch_progress;

    private ViewFlipper tagsTabFlipper;

    TextView tv_tags_title_ssbautosearch;
    TextView tv_tags_title_tddconfiguration;
    TextView tv_tags_title_ltetddconfiguration;
    TextView tv_tags_title_gatewindow;

    Typeface robo_bold;

    TextView tv_tdd_gatedelay_value_rev; // millisecond chart
    TextView tv_tdd_gateperiod_value_rev; // millisecond
    TextView tv_tdd_gatelength_value_rev; // millisecond
    TextView tv_tdd_zerospantime_value; // millisecond
    TextView tv_tdd_stdsignal_value_rev;
    Spinner spinner_tdd_tech;

    private ChartService_spectrum_control mService;

    /**
     * Applies standard-signal mode 0 to 3 and redraws the gate chart. 0, 1 and 3 show the
     * technology spinner and 2 shows the manual value. Any other value leaves the view visibility
     * as it was.
     */
    public void setStdSignal_Rev(int value)
    {
        mTDD_StdSignal = value;

        switch(mTDD_StdSignal)
        {
            case 0:
            case 1:
                spinner_tdd_tech.setVisibility(View.VISIBLE);
                tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
                iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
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
        SetGatedSweepDefault_Rev(mTDD_StdSignal);

        Log.d("SpectrumControl", "#tdd >>> stdsignal mTDD_StdSignal = " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd >>> stdsignal m_nGateDelaySelection = " + m_nGateDelaySelection);

        // Gate labels are shown against a 10 ms zero-span time. Any other value is reset to 10 and
        // pushed to the instrument before the labels are refreshed.
        if (Double.parseDouble(mTDD_ZeroSpanTime) == 10)
        {
            tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");
            tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms");
            tv_tdd_gatelength_value_rev.setText(mTDD_GateLength + " ms");
        } else {
            mTDD_ZeroSpanTime = "10";
            setTDD_ZeroSpanTime();
            mService.refreshChart();
            // Record the new span so later span changes compare against 10.
            mTDD_fPrevZeroSpanTIme = Double.parseDouble(mTDD_ZeroSpanTime);
            tv_tdd_zerospantime_value.setText(mTDD_ZeroSpanTime + " ms");
            tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");
            tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms");
            tv_tdd_gatelength_value_rev.setText(mTDD_GateLength + " ms");
        }
        Log.d("SpectrumControl", "#tdd >>> stdsignal mTDD_GatePeriod = " + mTDD_GatePeriod + " / " + mTDD_StdSignal);

        // Mode 3 shares spinner position 2. Modes 0 to 2 map straight to their own position.
        if (mTDD_StdSignal == 3)
            spinner_tdd_tech.setSelection(2);
        else
            spinner_tdd_tech.setSelection(mTDD_StdSignal);
        setTDD_GatedPeriod_Rev();

        setTDD_GatedDelay();
        if (m_bDualGate)
        {
            setTDD_GatedDelay2nd();

            // 1 selects the second gate, so its delay replaces the first-gate label shown above.
            if (m_nGateDelaySelection == 1)	// 2nd
            {
                tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay2nd + " ms");
                setTDD_GatedLength2nd();
            }
            else	//1st
            {
                setTDD_GatedLength();
            }
        }

        Log.d("SpectrumControl", "#tdd >>> stdsignal  delay = " + mTDD_GateDelay + " / " + mTDD_GateLength);

        // All four gate strings are parsed even without dual gate, so the 2nd-gate strings must
        // hold numbers too. A null or non-numeric value throws here.
        double d1 = Double.parseDouble(mTDD_GateDelay);
        double d2 = Double.parseDouble(mTDD_GateLength);

        double d3 = Double.parseDouble(mTDD_GateDelay2nd);
        double d4 = Double.parseDouble(mTDD_GateLength2nd);

        // The chart takes the end position of each gate, not its length. For delay 1 and length 2
        // the first gate ends at 3.
        mService.setGateLength(d1+ d2, true);
        // start of the second gate, stays 0 without dual gate
        double d5 = 0.0;
        if (m_bDualGate == true)
        {
            // The second gate starts after the end of the first gate plus its own delay. For
            // example, delay 1, length 2, delay2nd 0.5 and length2nd 1.5 give a second gate from
            // 3.5 to 5.0.
            d5 = d1+ d2 + d3;
            mService.setGateDelay2nd(d5, true);
            mService.setGateLength2nd(d5 + d4, true);
        }

        Log.d("SpectrumControl", "#tdd >>> stdsignal after delay = " + d1 + " / " + (d1+d2));
        Log.d("SpectrumControl", "#tdd >>> stdsignal after delay2nd = " + d5 + " / " + (d5 + d4));

        mService.refreshChart();
    }

    /**
     * Shows tab 0 to 3 and highlights its title. Other positions change nothing.
     */
    public void setTAGS_Title(int nPosition)
    {
        Log.d("SpectrumControl", "selected index = " + nPosition);

        switch(nPosition)
        {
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
            default:
                break;
        }

    }

    /**
     * Starts polling the instrument for SSB auto-search state on a background Timer thread. The
     * first poll runs after 2000 ms and then every 1000 ms.
     */
    public void RunSSBAutoSearch()
    {
        // Drops repeated taps while a start is already being handled.
        if (m_bSSBAutoSearchPressed == true) return;
        m_bSSBAutoSearchPressed = true;

        if (m_bSSBAutoSearchRunning == true)
        {
            Toast.makeText(mContext, R.string.specCtrl_toast_ssbautosearch_running, Toast.LENGTH_SHORT).show();
            return;
        }

        // SSB auto-search does not apply to LTE, so only a toast is shown.
        if (mTAGS_Technology.equals("LTE"))
        {
            Toast.makeText(mContext, R.string.specCtrl_toast_technology_notmatch, Toast.LENGTH_SHORT).show();
            return;
        }
        setTAGS_AutoSearchStart(true);

        // Only one auto-search timer exists at a time, and an earlier one is cancelled first.
        if (timer_tags_autosearch != null)
        {
            timer_tags_autosearch.cancel();
            timer_tags_autosearch = null;
        }
        timer_tags_autosearch = new Timer();
        Log.d("SpectrumControl", "timer_tags_autosearch is running!");
        timer_tags_autosearch.schedule(new TimerTask() {
            @Override
            public void run() {
                String sSCPI = "TAGS:SSB:MODE?";
                Log.d("SpectrumControl", "timer_tags_autosearch count = " + m_nSSBAutoSearchCount);

                // After more than 130 polls, about 2 s + 130 s, the search is stopped. This poll
                // still sends its query.
                if (m_nSSBAutoSearchCount > 130)
                    StopSSBAutoSearch();

                // Over "wifi" the query goes out asynchronously with message type -106 and the
                // reply is not read here. Other connections query synchronously below.
                if (mConType.equals("wifi") == true) {

                    m_nMessageType = -106;
                    ssocket5G.setMessageType(m_nMessageType);

                    Log.d("SpectrumControl", "send autosearch message = " + m_nMessageType);


                    // With the RAN prefix enabled, every command uses "RAN:" in place of "TAGS:".
                    if (m_bRANTAGSEnable == true)
                        sSCPI = "RAN:SSB:MODE?";

                    ssocket5G.sendString5G((byte) -106, sSCPI);
                }
                else
                {
                    if (m_bRANTAGSEnable == true)
                        sSCPI = "RAN:SSB:MODE?";

                    String sRec;
                    sRec = sendEquip5GQueryTMC(sSCPI, true);
                    Log.d("SpectrumControl", "autosearch received msg = " + sRec);
                    // Replies end in CRLF, which must be removed before comparing with "Start" or
                    // "Stop".
                    sRec = sRec.replace("\r\n", "");
                    if (sRec.equals("Start"))
                        m_bSSBAutoSearchRunning = true;
                    else if (sRec.equals("Stop"))
                    {
                        m_bSSBAutoSearchRunning = false;
                        setTAGS_AutoSearchStart(false);

                        // Once the instrument reports Stop, the sync state is queried and polling
                        // ends.
                        sSCPI = "TAGS:SYNC?";
                        if (m_bRANTAGSEnable == true)
                            sSCPI = "RAN:SYNC?";
                        sendEquip5GQueryTMC(sSCPI, true);
                        timer_tags_autosearch.cancel();
                        timer_tags_autosearch = null;
                    }
                }

                m_nSSBAutoSearchCount++;

            }
        }, 2000, 1000);
// 1sec

        m_bSSBAutoSearchRunning = true;
        // Clears the re-entry guard only after the timer is scheduled and the running flag is set.
        m_bSSBAutoSearchPressed = false;

    }
    /**
     * Cancels the polling timer, resets the run flags and sends the Stop command.
     */
    public void StopSSBAutoSearch()
    {
        if (m_bSSBAutoSearchStopPressed == true) return;

        m_bSSBAutoSearchRunning = false;
        m_bSSBAutoSearchPressed = false;
        m_bSSBAutoSearchStopPressed = false;

        if (timer_tags_autosearch != null)
        {
            timer_tags_autosearch.cancel();
            timer_tags_autosearch = null;
        }
        setTAGS_AutoSearchStart(false);
    }

    /**
     * Shares timer_tags_search and the TAGS running and pressed flags with RunSib1Search. While
     * either search runs, the other cannot start.
     */
    public void RunLTESearch()
    {
        if (m_bTAGSSearchPressed == true) return;
        m_bTAGSSearchPressed = true;

        if (m_bTAGSSearchRunning == true) return;
        setTAGS_LTESearchStart(true);

        if (timer_tags_search != null)
        {
            timer_tags_search.cancel();
            timer_tags_search = null;
        }
        timer_tags_search = new Timer();
        Log.d("SpectrumControl", "timer_tags_lteearch is running!");
        timer_tags_search.schedule(new TimerTask() {
            @Override
            public void run() {
                // Over "wifi" this sends with message type -96. The other path always queries the
                // "TAGS:" form, whatever the RAN setting.
                String sSCPI = "TAGS:SIB1:MODE?";
                if (mConType.equals("wifi") == true) {
                    m_nMessageType = -96;
                    ssocket5G.setMessageType(m_nMessageType);

                    Log.d("SpectrumControl", "send autosearch message = " + m_nMessageType);

                    if (m_bRANTAGSEnable == true)
                        sSCPI = "RAN:SIB1:MODE?";
                    ssocket5G.sendString5G((byte) -96, sSCPI);
                }
                else
                {
                    String sRec;
                    String sSCPI1 = "TAGS:SIB1:MODE?";
                    sRec = sendEquip5GQueryTMC(sSCPI1, true);
                    Log.d("SpectrumControl", "received msg = " + sRec);
                    sRec = sRec.replace("\r\n", "");
                    if (sRec.equals("Start"))
                        m_bTAGSSearchRunning = true;
                    else if (sRec.equals("Stop"))
                    {
                        // On Stop only the flag and buttons change. The timer keeps polling until
                        // StopLTESearch cancels it.
                        m_bTAGSSearchRunning = false;
                        setTAGS_LTESearchStart(false);
                    }
                }

            }
        }, 2000, 1000);
// 1sec

        m_bTAGSSearchRunning = true;
        m_bTAGSSearchPressed = false;

    }
    public void StopLTESearch()
    {
        if (m_bTAGSSearchStopPressed == true) return;

        m_bTAGSSearchRunning = false;
        m_bTAGSSearchPressed = false;
        m_bTAGSSearchStopPressed = false;

        if (timer_tags_search != null)
        {
            timer_tags_search.cancel();
            timer_tags_search = null;
        }
        setTAGS_LTESearchStart(false);
    }

    /**
     * Polls SIB1 search state. The first poll runs after 1000 ms and then every 500 ms, with
     * message type -105 over "wifi".
     */
    public void RunSib1Search()
    {
        if (m_bTAGSSearchPressed == true) return;
        m_bTAGSSearchPressed = true;

        if (m_bTAGSSearchRunning == true) return;
        setTAGS_SearchStart(true);

        if (timer_tags_search != null)
        {
            timer_tags_search.cancel();
            timer_tags_search = null;
        }
        timer_tags_search = new Timer();
        Log.d("SpectrumControl", "timer_tags_search is running!");
        timer_tags_search.schedule(new TimerTask() {
            @Override
            public void run() {
                String sSCPI = "TAGS:SIB1:MODE?";
                Log.d("SpectrumControl", "timer_tags_search count = " + m_nSiB1SearchCount);

                // After more than 50 polls, about 1 s + 25 s, the search is stopped.
                if (m_nSiB1SearchCount > 50)
                    StopSib1Search();

                if (mConType.equals("wifi") == true) {
                    m_nMessageType = -105;
                    ssocket5G.setMessageType(m_nMessageType);

                    Log.d("SpectrumControl", "send search message = " + m_nMessageType);

                    if (m_bRANTAGSEnable == true)
                        sSCPI = "RAN:SIB1:MODE?";
                    ssocket5G.sendString5G((byte) -105, sSCPI);
                }
                else
                {
                    if (m_bRANTAGSEnable == true)
                        sSCPI = "RAN:SIB1:MODE?";
                    String sRec;
                    sRec = sendEquip5GQueryTMC(sSCPI, true);
                    Log.d("SpectrumControl", "received msg = " + sRec);
                    sRec = sRec.replace("\r\n", "");
                    if (sRec.equals("Start"))
                        m_bTAGSSearchRunning = true;
                    else if (sRec.equals("Stop"))
                    {
                        m_bTAGSSearchRunning = false;
                        setTAGS_SearchStart(false);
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
    public void StopSib1Search()
    {
        if (m_bTAGSSearchStopPressed == true) return;

        m_bTAGSSearchRunning = false;
        m_bTAGSSearchPressed = false;
        m_bTAGSSearchStopPressed = false;

        setTAGS_SearchStart(false);
    }

    /**
     * Sets the SSB type to Auto, then sends Start or Stop, and updates the buttons and spinner. It
     * is called from both the UI thread and the timer thread.
     */
    public void setTAGS_AutoSearchStart(boolean bMode)
    {
        String sSCPI = null;

        try
        {
            // Pauses 100 ms before each command. Called from the UI thread, this blocks it for
            // about 200 ms in total.
            Thread.sleep(100);
        }
        catch(Exception e1)
        {

        }
        // The type must be set before the mode command that follows.
        if (m_bRANTAGSEnable == false)
            sSCPI = "TAGS:SSB:TYPE Auto";
        else
            sSCPI = "RAN:SSB:TYPE Auto";

        sendEquip5GSetupSCPI(sSCPI, false);

        try
        {
            Thread.sleep(100);
        }
        catch(Exception e1)
        {

        }

        if (m_bRANTAGSEnable == false)
        {
            if (bMode == true)
                sSCPI = "TAGS:SSB:MODE Start";
            else
                sSCPI = "TAGS:SSB:MODE Stop";
        }
        else
        {
            if (bMode == true)
                sSCPI = "RAN:SSB:MODE Start";
            else
                sSCPI = "RAN:SSB:MODE Stop";
        }
        sendEquip5GSetupSCPI(sSCPI, false);

        // The rotating progress icon is only started here. Stopping only hides it.
        if (bMode == true)
        {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            iv_tags_ssbautosearch_progress.startAnimation(animation);

        }
        // View visibility is changed through the main looper because this method also runs on the
        // timer thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(bMode)
                {
                    rl_tags_ssb_autosearch.setVisibility(View.GONE);
                    rl_tags_ssb_autosearch_stop.setVisibility(View.VISIBLE);
                    iv_tags_ssbautosearch_progress.setVisibility(View.VISIBLE);
                }
                else
                {
                    rl_tags_ssb_autosearch_stop.setVisibility(View.GONE);
                    iv_tags_ssbautosearch_progress.setVisibility(View.GONE);
                    rl_tags_ssb_autosearch.setVisibility(View.VISIBLE);
                }
            }
        });

    }

}
