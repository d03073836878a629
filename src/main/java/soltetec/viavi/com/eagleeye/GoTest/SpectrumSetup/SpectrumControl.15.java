/*
 * Drives the TAGS and RAN sync and search screens by turning user choices into SCPI command
 * strings and toggling the matching views. Every command gets the TAGS: prefix when
 * m_bRANTAGSEnable is false and RAN: when it is true. The String setters store their argument in
 * an mTAGS_ field, pause 100 ms, then hand the command to sendEquip5GSetupSCPI. The search methods
 * come in Start/Change/Status sets: Start sends a mode command, Change(false) cancels a timer and
 * sends a typed query through ssocket5G, and Status(false) blanks the result fields. ssocket5G and
 * the view fields are dereferenced without null checks, so they must be assigned before any call.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Timer;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.R;

/*
 * TAGS (sync and search) control logic: UI state toggles, and the setters that
 * send SCPI commands to the 5G equipment for the TAGS and RAN modes.
 */
public class SpectrumControl extends AppCompatActivity{

    /**
     * Timer shared by the NR and LTE SIB searches. The Change(false) and Status(false) methods
     * cancel it and set it to null, so a second stop skips the cancel.
     */
    private Timer timer_tags_search;
    /**
     * Timer for the SSB auto search. Only setTAGS_AutoSearchChange(false) cancels and clears it
     * here.
     */
    private Timer timer_tags_autosearch;
    /**
     * Link used for the typed query commands. It starts as null, so a Change(false) call made
     * before it is assigned throws a NullPointerException.
     */
    private SocketClient5G ssocket5G = null;
    /**
     * Mirrors the last value passed to ssocket5G.setMessageType. It is -104 after an auto-search
     * stop, -103 after an NR search stop and -95 after an LTE search stop.
     */
    private int m_nMessageType = 0x00;
    /**
     * Read here only by the log line in setTAGSMode.
     */
    private boolean m_isTAGSModeOn;
    /**
     * Prefix switch for every command built in this class. For example, false turns a GSCN value
     * of 100 into "TAGS:GSCN 100", while true gives "RAN:GSCN 100".
     */
    private boolean m_bRANTAGSEnable;
    /**
     * Reset to false by every path that stops the SIB or LTE search.
     */
    private boolean m_bTAGSSearchRunning;
    /**
     * Reset to false when the auto search is stopped through setTAGS_AutoSearchChange(false).
     */
    private boolean m_bSSBAutoSearchRunning;
    /**
     * Raw strings last passed to the setters, kept as given with no parsing or range checks.
     */
    private String mTAGS_SlotNo;
    private String mTAGS_StartSymbolNo;
    private String mTAGS_SymbolWidth;
    private String mTAGS_Pattern2Slot;
    private String mTAGS_DownlinkSlot;
    private String mTAGS_UplinkSlot;
    private String mTAGS_DownlinkSymbol;
    private String mTAGS_UplinkSymbol;

    // TAGS
    ImageView iv_tags_search_progress;
    /**
     * Progress icons spun with rotate_anim while a search runs and hidden when it stops.
     */
    ImageView iv_tags_ssbautosearch_progress;
    ImageView iv_tags_lte_search_progress;

    /**
     * Tab headers switched by setTAGSMode: NR shows the SSB auto-search and TDD config tabs, and
     * LTE shows only the LTE TDD config tab.
     */
    RelativeLayout rl_tags_tab_title_tddconfig;
    RelativeLayout rl_tags_tab_title_ltetddconfig;
    RelativeLayout rl_tags_tab_title_ssbautosearch;

    /**
     * Start and stop buttons come in pairs, and the code shows one button of each pair while
     * hiding the other.
     */
    RelativeLayout rl_tags_search;
    RelativeLayout rl_tags_search_stop;
    RelativeLayout rl_tags_ssb_autosearch;
    RelativeLayout rl_tags_ssb_autosearch_stop;
    RelativeLayout rl_tags_lte_search;
    RelativeLayout rl_tags_lte_search_stop;

    /**
     * Result fields that the Status(false) methods reset to "---".
     */
    TextView tv_tags_downlinkslot_value;
    TextView tv_tags_uplinkslot_value;
    TextView tv_tags_downlink_symbol_value;
    TextView tv_tags_uplink_symbol_value;
    TextView tv_tags_pattern2slot_value;
    TextView tv_tags_ssb_frequency_value;
    TextView tv_tags_gscn_value;
    TextView tv_tags_title_ssbautosearch;
    TextView tv_tags_lte_bandwidth_value;
    TextView tv_tags_lte_subframe_value;
    TextView tv_tags_lte_specialsubframe_value;
    TextView tv_tags_technology_value;

    /**
     * With true, switches the auto-search views to their running state only. With false, it
     * cancels the timer, sends a one-off SYNC? query tagged -104, clears the running flag and
     * brings back the start button. The views are changed directly rather than posted, so callers
     * must be on the UI thread.
     */
    public void setTAGS_AutoSearchChange(boolean bMode)
    {
        if(bMode)
        {
            rl_tags_ssb_autosearch.setVisibility(View.GONE);
            rl_tags_ssb_autosearch_stop.setVisibility(View.VISIBLE);
            iv_tags_ssbautosearch_progress.setVisibility(View.VISIBLE);
        }
        else {
            String strCmd = "";
            Log.d("SpectrumControl", "tags sync auto search change now restart!");
            // Cancelling and then nulling the timer stops its pending task. It also makes a
            // repeated false call skip this step.
            if (timer_tags_autosearch != null) {
                timer_tags_autosearch.cancel();
                timer_tags_autosearch = null;
            }
            // The same number is written to this field, to setMessageType and to the type byte of
            // sendString5G. Change all three together, or they stop agreeing.
            m_nMessageType = -104;
            ssocket5G.setMessageType(-104);
            if (m_bRANTAGSEnable == false) {
                strCmd = "TAGS:SYNC?";
            } else {
                strCmd = "RAN:SYNC?";
            }
            ssocket5G.sendString5G((byte) -104, strCmd);
            m_bSSBAutoSearchRunning = false;

            rl_tags_ssb_autosearch_stop.setVisibility(View.GONE);
            iv_tags_ssbautosearch_progress.setVisibility(View.GONE);
            rl_tags_ssb_autosearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the false case does anything: it blanks the SSB frequency and GSCN fields. It sends no
     * command and leaves the timers alone.
     */
    public void setTAGS_AutoSearchStatus(boolean bMode)
    {
        if(bMode==false)
        {
            Log.d("SpectrumControl", "tags sync auto search status now restart!");
            tv_tags_ssb_frequency_value.setText("---");
            tv_tags_gscn_value.setText("---");
        }

    }


    /**
     * Sends the SIB1 mode command, starts the spinner when starting, then posts the button swap.
     * For example, with the RAN prefix on and bValue false, the command is "RAN:SIB1:MODE Stop".
     */
    public void setTAGS_SearchStart(final boolean bValue)
    {
        try
        {
            // Blocks the calling thread for 100 ms before sending. An interrupt is caught and
            // ignored, and the command is still sent.
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        String strParam = "";
        String strCmd = "";
        if( bValue==true)
            strParam += "Start";
        else
            strParam += "Stop";
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:SIB1:MODE "+strParam;
        else
            strCmd = "RAN:SIB1:MODE "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);

        if(bValue)
        {
            // The rotation is only started here. On stop, the posted block below hides the icon
            // instead.
            Animation mAni_tagssearch = null;
            mAni_tagssearch = AnimationUtils.loadAnimation(SpectrumControl.this, R.anim.rotate_anim);
            // Every callback of this listener is empty, so it adds no behaviour to the animation.
            mAni_tagssearch.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

            });
            iv_tags_search_progress.startAnimation(mAni_tagssearch);
        }

        // Posting to the main looper runs the visibility changes on the UI thread after this
        // method returns, whichever thread calls it. bValue is final so the Runnable can read it.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bValue == true) {
                    rl_tags_search.setVisibility(View.GONE);
                    rl_tags_search_stop.setVisibility(View.VISIBLE);
                    iv_tags_search_progress.setVisibility(View.VISIBLE);
                } else {
                    rl_tags_search_stop.setVisibility(View.GONE);
                    iv_tags_search_progress.setVisibility(View.GONE);
                    rl_tags_search.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * With true, shows the running state only. With false, it stops the NR search: it cancels the
     * shared timer, sends a SIB? query tagged -103 and restores the start button.
     */
    public void setTAGS_SearchChange(boolean bMode)
    {
        if(bMode)
        {
            rl_tags_search.setVisibility(View.GONE);
            rl_tags_search_stop.setVisibility(View.VISIBLE);
            iv_tags_search_progress.setVisibility(View.VISIBLE);
        }
        else
        {
            String strCmd = "";
            Log.d("SpectrumControl", "tags sync search change now restart!");
            if (timer_tags_search != null) {
                timer_tags_search.cancel();
                timer_tags_search = null;
            }
            m_bTAGSSearchRunning = false;
            m_nMessageType = -103;
            ssocket5G.setMessageType(-103);
            // Prefix rule applied to the query, so it is "TAGS:SIB?" or "RAN:SIB?".
            if (m_bRANTAGSEnable == false)
                strCmd = "TAGS:SIB?";
            else
                strCmd = "RAN:SIB?";
            ssocket5G.sendString5G((byte) -103, strCmd);

            rl_tags_search_stop.setVisibility(View.GONE);
            iv_tags_search_progress.setVisibility(View.GONE);
            rl_tags_search.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With false, cancels the shared timer and resets the five TDD result fields to "---" without
     * sending a command. With true, it only shows the running views.
     */
    public void setTAGS_SearchStatus(boolean bMode)
    {
        if(bMode)
        {
            rl_tags_search.setVisibility(View.GONE);
            rl_tags_search_stop.setVisibility(View.VISIBLE);
            iv_tags_search_progress.setVisibility(View.VISIBLE);
        }
        else
        {
            Log.d("SpectrumControl", "tags sync search status now restart!");
            if (timer_tags_search != null) {
                timer_tags_search.cancel();
                timer_tags_search = null;
            }
            m_bTAGSSearchRunning = false;
            tv_tags_uplinkslot_value.setText("---");
            tv_tags_downlinkslot_value.setText("---");
            tv_tags_uplink_symbol_value.setText("---");
            tv_tags_downlink_symbol_value.setText("---");
            tv_tags_pattern2slot_value.setText("---");
        }

    }

    /**
     * Same SIB1 mode command as setTAGS_SearchStart, so it is "TAGS:SIB1:MODE Start" when starting
     * with the TAGS prefix. Only the views it animates and swaps differ: it uses the LTE search
     * button pair and progress icon.
     */
    public void setTAGS_LTESearchStart(final boolean bMode)
    {
        try
        {
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        String strParam = "";
        String strCmd = "";
        if(bMode == true)
            strParam += "Start";
        else
            strParam += "Stop";
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:SIB1:MODE "+strParam;
        else
            strCmd = "RAN:SIB1:MODE "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);

        if(bMode)
        {
            Animation mAni_ltesearch = null;
            mAni_ltesearch = AnimationUtils.loadAnimation(SpectrumControl.this, R.anim.rotate_anim);
            mAni_ltesearch.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

            });
            iv_tags_lte_search_progress.startAnimation(mAni_ltesearch);
        }

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bMode == true) {
                    rl_tags_lte_search.setVisibility(View.GONE);
                    rl_tags_lte_search_stop.setVisibility(View.VISIBLE);
                    iv_tags_lte_search_progress.setVisibility(View.VISIBLE);
                } else {
                    rl_tags_lte_search_stop.setVisibility(View.GONE);
                    iv_tags_lte_search_progress.setVisibility(View.GONE);
                    rl_tags_lte_search.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * LTE counterpart of setTAGS_SearchChange. It sends the same SIB? query, but tags it -95
     * instead of -103.
     */
    public void setTAGS_LTESearchChange(boolean bMode)
    {
        if(bMode)
        {
            rl_tags_lte_search.setVisibility(View.GONE);
            rl_tags_lte_search_stop.setVisibility(View.VISIBLE);
            iv_tags_lte_search_progress.setVisibility(View.VISIBLE);
        }
        else
        {
            String strCmd = "";
            Log.d("SpectrumControl", "tags sync lte search change now restart!");
            // This is the same timer the NR search uses, so stopping either search cancels the one
            // shared timer.
            if (timer_tags_search != null) {
                timer_tags_search.cancel();
                timer_tags_search = null;
            }
            m_bTAGSSearchRunning = false;
            m_nMessageType = -95;
            ssocket5G.setMessageType(-95);
            if (m_bRANTAGSEnable == false)
                strCmd = "TAGS:SIB?";
            else
                strCmd = "RAN:SIB?";
            ssocket5G.sendString5G((byte) -95, strCmd);

            rl_tags_lte_search_stop.setVisibility(View.GONE);
            iv_tags_lte_search_progress.setVisibility(View.GONE);
            rl_tags_lte_search.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With false, cancels the shared timer and blanks the three LTE result fields. With true, it
     * does nothing.
     */
    public void setTAGS_LTESearchStatus(boolean bMode)
    {

        if(bMode==false)
        {
            Log.d("SpectrumControl", "tags sync lte search status now restart!");
            if (timer_tags_search != null) {
                timer_tags_search.cancel();
                timer_tags_search = null;
            }
            m_bTAGSSearchRunning = false;
            tv_tags_lte_subframe_value.setText("---");
            tv_tags_lte_specialsubframe_value.setText("---");
            tv_tags_lte_bandwidth_value.setText("---");
        }

    }

    /**
     * Posts a layout switch to the main looper. nMode 0 selects the NR tabs, texts and title 0,
     * and any other value, such as 1 or 5, selects the LTE tabs, texts and title 2.
     */
    public void setTAGSMode(final int nMode)
    {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(nMode==0) {
                    rl_tags_tab_title_ssbautosearch.setVisibility(View.VISIBLE);
                    rl_tags_tab_title_tddconfig.setVisibility(View.VISIBLE);
                    rl_tags_tab_title_ltetddconfig.setVisibility(View.GONE);
                    tv_tags_technology_value.setText(R.string.tags_technology_5gnr);
                    tv_tags_title_ssbautosearch.setText(R.string.tags_ssbconfiguration);

                    setTAGS_Title(0);
                }
                else {
                    rl_tags_tab_title_ssbautosearch.setVisibility(View.GONE);
                    rl_tags_tab_title_tddconfig.setVisibility(View.GONE);
                    rl_tags_tab_title_ltetddconfig.setVisibility(View.VISIBLE);
                    tv_tags_technology_value.setText(R.string.tags_technology_lte);
                    tv_tags_title_ssbautosearch.setText(R.string.tags_lteconfiguration);
                    setTAGS_Title(2);
                }
            }
        });
        // Runs before the posted block, because post only queues the Runnable.
        Log.d("SpectrumControl", "setTAGS Mode = " + m_isTAGSModeOn);
    }

    /**
     * Maps 0 to NR and 1 to LTE. Any other value leaves the parameter empty, so only the prefix
     * and "TECHnology " are sent. Unlike the String setters, it does not pause first. For example,
     * 1 with the TAGS prefix sends "TAGS:TECHnology LTE".
     */
    public void setTAGS_Technology(int nValue)
    {
        String strParam = "";
        String strCmd = "";

        switch(nValue)
        {
            case 0:
                strParam += "NR";
                break;
            case 1:
                strParam += "LTE";
                break;
        }
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:TECHnology "+strParam;
        else
            strCmd = "RAN:TECHnology "+strParam;
        Log.d("SpectrumControl", " tech >> " + strCmd);
        sendEquip5GSetupSCPI(strCmd, false);
    }

    public void updateTAGS_Setting()
    {

    }

    /**
     * Sends the SSB centre value exactly as given. For example, "3500" becomes "TAGS:SSB:CENTer
     * 3500" with the TAGS prefix.
     */
    public void setTAGS_ssbFreqquency(String value)
    {
        String strParam = "";
        String strCmd = "";
        strParam = value;
        mTAGS_DownlinkSlot = value;
        try
        {
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:SSB:CENTer "+strParam;
        else
            strCmd = "RAN:SSB:CENTer "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);
    }

    /**
     * GSCN setter. The value is appended after a single space, so "7711" with the RAN prefix gives
     * "RAN:GSCN 7711".
     */
    public void setTAGS_Gscn(String value)
    {
        String strParam = "";
        String strCmd = "";
        strParam = value;
        mTAGS_DownlinkSlot = value;
        try
        {
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:GSCN "+strParam;
        else
            strCmd = "RAN:GSCN "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);
    }

    /**
     * Downlink slot count setter. For example, "7" with the TAGS prefix sends "TAGS:SLOT:DL 7".
     */
    public void setTAGS_downlinkSlot(String value)
    {
        String strParam = "";
        String strCmd = "";
        strParam = value;
        mTAGS_DownlinkSlot = value;
        try
        {
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:SLOT:DL "+strParam;
        else
            strCmd = "RAN:SLOT:DL "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);
    }

    /**
     * Uplink slot count setter. For example, "2" with the RAN prefix sends "RAN:SLOT:UL 2".
     */
    public void setTAGS_uplinkSlot(String value)
    {
        String strParam = "";
        String strCmd = "";
        strParam = value;
        mTAGS_UplinkSlot = value;
        try
        {
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:SLOT:UL "+strParam;
        else
            strCmd = "RAN:SLOT:UL "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);
    }

    /**
     * Downlink symbol setter. For example, "6" gives "TAGS:SYMBol:DL 6" or "RAN:SYMBol:DL 6",
     * depending on the prefix switch.
     */
    public void setTAGS_downlinkSymbol(String value)
    {
        String strParam = "";
        String strCmd = "";
        strParam = value;
        mTAGS_DownlinkSymbol = value;
        try
        {
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:SYMBol:DL "+strParam;
        else
            strCmd = "RAN:SYMBol:DL "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);
    }

    /**
     * Uplink symbol setter, built the same way as the downlink one. For example, "4" with the TAGS
     * prefix gives "TAGS:SYMBol:UL 4".
     */
    public void setTAGS_uplinkSymbol(String value)
    {
        String strParam = "";
        String strCmd = "";
        strParam = value;
        mTAGS_UplinkSymbol = value;
        try
        {
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:SYMBol:UL "+strParam;
        else
            strCmd = "RAN:SYMBol:UL "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);
    }

    /**
     * Sends the pattern 2 slot value under SLOT:PATT. The value is passed through verbatim, so
     * formatting is left to the caller.
     */
    public void setTAGS_pattern2Slot(String value)
    {
        String strParam = "";
        String strCmd = "";
        strParam = value;
        mTAGS_Pattern2Slot = value;
        try
        {
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:SLOT:PATT "+strParam;
        else
            strCmd = "RAN:SLOT:PATT "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);
    }

    /**
     * Slot number setter. For example, "0" with the TAGS prefix sends "TAGS:SLOT 0".
     */
    public void setTAGS_SlotNum(String value)
    {
        String strParam = "";
        String strCmd = "";
        strParam = value;
        mTAGS_SlotNo = value;
        try
        {
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:SLOT "+strParam;
        else
            strCmd = "RAN:SLOT "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);
    }

    /**
     * Start symbol setter. For example, "3" with the RAN prefix sends "RAN:SYMBol:STARt 3".
     */
    public void setTAGS_StartSymbolNo(String value)
    {
        String strParam = "";
        String strCmd = "";
        strParam = value;
        mTAGS_StartSymbolNo = value;
        try
        {
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:SYMBol:STARt "+strParam;
        else
            strCmd = "RAN:SYMBol:STARt "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);
    }

    /**
     * Symbol width setter. For example, "2" with the TAGS prefix sends "TAGS:SYMBol:WIDTH 2".
     */
    public void setTAGS_SymbolWidth(String value)
    {
        String strParam = "";
        String strCmd = "";
        strParam = value;
        mTAGS_SymbolWidth = value;
        try
        {
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:SYMBol:WIDTH "+strParam;
        else
            strCmd = "RAN:SYMBol:WIDTH "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);
    }

    /**
     * LTE subframe setter under the LTE:SUBFrame node. It is used in the LTE layout that
     * setTAGSMode selects for non-zero modes.
     */
    public void setTAGS_LTESubframe(String value)
    {
        String strParam = "";
        String strCmd = "";
        strParam = value;
        mTAGS_SymbolWidth = value;
        try
        {
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:LTE:SUBFrame "+strParam;
        else
            strCmd = "RAN:LTE:SUBFrame "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);
    }

    /**
     * LTE special subframe setter. For example, "7" with the TAGS prefix sends "TAGS:LTE:SPECial
     * 7", after the same 100 ms pause as the other setters.
     */
    public void setTAGS_LTESpecialSubframe(String value)
    {
        String strParam = "";
        String strCmd = "";
        strParam = value;
        mTAGS_SymbolWidth = value;
        try
        {
            Thread.sleep(100);
        }catch(Exception e)
        {

        }
        if(m_bRANTAGSEnable==false)
            strCmd = "TAGS:LTE:SPECial "+strParam;
        else
            strCmd = "RAN:LTE:SPECial "+strParam;
        sendEquip5GSetupSCPI(strCmd, false);
    }
}
