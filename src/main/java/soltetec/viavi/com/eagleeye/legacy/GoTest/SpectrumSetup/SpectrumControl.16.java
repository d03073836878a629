package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;

/*
 * TAGS (sync) screen controls: search start/stop, auto search, mode switching and
 * the slot, symbol and subframe settings sent to the instrument.
 */
public class SpectrumControl extends AppCompatActivity{

    private SocketClient5G ssocket5G=null;

    private boolean m_isTAGSModeOn;
    private boolean m_bRANTAGSEnable;
    private boolean m_bTAGSSearchRunning;
    private boolean m_bSSBAutoSearchRunning;

    private Timer timer_tags_autosearch;
    private Timer timer_tags_search;

    /**
     * Mirrors the last message type handed to ssocket5G, e.g. -103 for the NR SIB query.
     */
    private int m_nMessageType=0;//socket message type

    private String mTAGS_DownlinkSlot,mTAGS_UplinkSlot;
    private String mTAGS_DownlinkSymbol,mTAGS_UplinkSymbol;
    private String mTAGS_Pattern2Slot,mTAGS_SlotNo;
    private String mTAGS_StartSymbolNo,mTAGS_SymbolWidth;

    ImageView iv_tags_search_progress, iv_tags_ssbautosearch_progress, iv_tags_lte_search_progress;
    RelativeLayout rl_tags_search,rl_tags_search_stop;
    RelativeLayout rl_tags_ssb_autosearch,rl_tags_ssb_autosearch_stop;
    RelativeLayout rl_tags_lte_search,rl_tags_lte_search_stop;
    RelativeLayout rl_tags_tab_title_tddconfig,rl_tags_tab_title_ssbautosearch,rl_tags_tab_title_ltetddconfig;

    TextView tv_tags_technology_value,tv_tags_title_ssbautosearch;
    TextView tv_tags_gscn_value,tv_tags_ssb_frequency_value,tv_tags_uplinkslot_value,tv_tags_downlinkslot_value,tv_tags_uplink_symbol_value,tv_tags_downlink_symbol_value;
    TextView tv_tags_pattern2slot_value,tv_tags_lte_subframe_value,tv_tags_lte_specialsubframe_value,tv_tags_lte_bandwidth_value;


    /**
     * true shows the stop button and spinner for a running auto search; false ends the auto
     * search, asks the instrument for its sync state and restores the start button.
     */
    public void setTAGS_AutoSearchChange(boolean change) {
        if (change){
            rl_tags_ssb_autosearch.setVisibility(View.GONE);
            rl_tags_ssb_autosearch_stop.setVisibility(View.VISIBLE);
            iv_tags_ssbautosearch_progress.setVisibility(View.VISIBLE);
        }else{
            Log.d("SpectrumControl","tags sync auto search change now restart!");
            if (timer_tags_autosearch != null) {
                // A cancelled java.util.Timer cannot schedule new tasks, so the reference is
                // dropped and a fresh Timer must be created for the next run.
                timer_tags_autosearch.cancel();
                timer_tags_autosearch = null;
            }
            // The local m_nMessageType and the socket's message type are set to the same value
            // before the send, and the same byte goes out with the command; keep all three in step
            // when changing the type.
            m_nMessageType=-104;
            ssocket5G.setMessageType(-104);
            String autosearchcmd="TAGS:SYNC?";
            if(m_bRANTAGSEnable)autosearchcmd="RAN:SYNC?";
            ssocket5G.sendString5G((byte) -104,autosearchcmd);
            m_bSSBAutoSearchRunning=false;
            rl_tags_ssb_autosearch_stop.setVisibility(View.GONE);
            iv_tags_ssbautosearch_progress.setVisibility(View.GONE);
            rl_tags_ssb_autosearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only false has an effect: the SSB frequency and GSCN results are reset to "---". true leaves
     * the screen unchanged.
     */
    public void setTAGS_AutoSearchStatus(boolean status) {
        if (!status) {
            Log.d("SpectrumControl", "tags sync auto search status now restart!");
            tv_tags_ssb_frequency_value.setText("---");
            tv_tags_gscn_value.setText("---");
        }
    }

    /**
     * true sends "Start" and starts the spinner animation before showing the stop button; false
     * sends "Stop" and shows the start button again, without stopping the animation here.
     */
    public void setTAGS_SearchStart(boolean bValue) {
        // Waits 100 ms before sending; an interruption is swallowed and the command is still sent.
        try {
            // The sleep blocks the calling thread for the full 100 ms.
            Thread.sleep(100);
        }catch (Exception e){}

        String sSearchMode = "";
        if(bValue) sSearchMode = "Start";
        else sSearchMode = "Stop";

        String searchcmd="TAGS:SIB1:MODE " + sSearchMode;
        // With m_bRANTAGSEnable set, the RAN: prefix replaces TAGS: and the rest of the command
        // stays the same; every setter below follows this rule.
        if(m_bRANTAGSEnable)searchcmd="RAN:SIB1:MODE " + sSearchMode;
        sendEquip5GSetupSCPI(searchcmd, false);

        if(bValue){
            Animation startRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
            startRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }
                @Override
                public void onAnimationRepeat(Animation arg0) {
                }
                @Override
                public void onAnimationEnd(Animation arg0) {

                }
            });
            iv_tags_search_progress.startAnimation(startRotateAnimation);
        }

        // Visibility changes are posted to the main looper so they run on the UI thread whichever
        // thread calls this; they therefore land after this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(bValue){
                    rl_tags_search.setVisibility(View.GONE);
                    rl_tags_search_stop.setVisibility(View.VISIBLE);
                    iv_tags_search_progress.setVisibility(View.VISIBLE);
                }else{
                    rl_tags_search_stop.setVisibility(View.GONE);
                    iv_tags_search_progress.setVisibility(View.GONE);
                    rl_tags_search.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * true shows the NR search as running; false cancels the search timer, clears the running
     * flag, sends a SIB? query with type -103 and restores the start button.
     */
    public void setTAGS_SearchChange(boolean change) {
        if (change){
            rl_tags_search.setVisibility(View.GONE);
            rl_tags_search_stop.setVisibility(View.VISIBLE);
            iv_tags_search_progress.setVisibility(View.VISIBLE);
        }else{
            Log.d("SpectrumControl","tags sync search change now restart!");
            if (timer_tags_search != null) {
                timer_tags_search.cancel();
                timer_tags_search = null;
            }
            // The running flag is cleared before the query goes out, so a reply arriving
            // afterwards finds no search in progress.
            m_bTAGSSearchRunning = false;
            m_nMessageType=-103;
            ssocket5G.setMessageType(-103);
            String searchcmd="TAGS:SIB?";
            if(m_bRANTAGSEnable)searchcmd="RAN:SIB?";
            ssocket5G.sendString5G((byte) -103,searchcmd);
            rl_tags_search_stop.setVisibility(View.GONE);
            iv_tags_search_progress.setVisibility(View.GONE);
            rl_tags_search.setVisibility(View.VISIBLE);
        }
    }

    /**
     * false also blanks the slot, symbol and pattern results with "---", unlike
     * setTAGS_SearchChange, which keeps them.
     */
    public void setTAGS_SearchStatus(boolean status) {
        if (status){
            rl_tags_search.setVisibility(View.GONE);
            rl_tags_search_stop.setVisibility(View.VISIBLE);
            iv_tags_search_progress.setVisibility(View.VISIBLE);
        }else {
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
     * Same flow as setTAGS_SearchStart, but it drives the LTE search widgets.
     */
    public void setTAGS_LTESearchStart(boolean bMode) {
        try {
            Thread.sleep(100);
        }catch (Exception e){}

        String sSearchMode = "";
        if(bMode) sSearchMode = "Start";
        else sSearchMode = "Stop";

        // The LTE search sends the same SIB1:MODE command as the NR search; only the LTE widgets
        // differ.
        String searchcmd="TAGS:SIB1:MODE " + sSearchMode;
        if(m_bRANTAGSEnable)searchcmd="RAN:SIB1:MODE " + sSearchMode;
        sendEquip5GSetupSCPI(searchcmd, false);

        if(bMode){
            Animation startRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
            startRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }
                @Override
                public void onAnimationRepeat(Animation arg0) {
                }
                @Override
                public void onAnimationEnd(Animation arg0) {

                }
            });
            iv_tags_lte_search_progress.startAnimation(startRotateAnimation);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(bMode){
                    rl_tags_lte_search.setVisibility(View.GONE);
                    rl_tags_lte_search_stop.setVisibility(View.VISIBLE);
                    iv_tags_lte_search_progress.setVisibility(View.VISIBLE);
                }else{
                    rl_tags_lte_search_stop.setVisibility(View.GONE);
                    iv_tags_lte_search_progress.setVisibility(View.GONE);
                    rl_tags_lte_search.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * LTE counterpart of setTAGS_SearchChange, using message type -95.
     */
    public void setTAGS_LTESearchChange(boolean change) {
        if (change){
            rl_tags_lte_search.setVisibility(View.GONE);
            rl_tags_lte_search_stop.setVisibility(View.VISIBLE);
            iv_tags_lte_search_progress.setVisibility(View.VISIBLE);
        }else{
            Log.d("SpectrumControl","tags sync lte search change now restart!");
            // timer_tags_search is shared with the NR search, so this cancels whichever search
            // timer is running, NR or LTE.
            if (timer_tags_search != null) {
                timer_tags_search.cancel();
                timer_tags_search = null;
            }
            m_bTAGSSearchRunning = false;
            // Only this message type (-95) separates the LTE query from the NR query in
            // setTAGS_SearchChange; the SCPI text sent is the same SIB? query.
            m_nMessageType=-95;
            ssocket5G.setMessageType(-95);
            String searchcmd="TAGS:SIB?";
            if(m_bRANTAGSEnable)searchcmd="RAN:SIB?";
            ssocket5G.sendString5G((byte) -95,searchcmd);
            rl_tags_lte_search_stop.setVisibility(View.GONE);
            iv_tags_lte_search_progress.setVisibility(View.GONE);
            rl_tags_lte_search.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only false has an effect: the LTE search stops and the subframe, special subframe and
     * bandwidth results are reset to "---".
     */
    public void setTAGS_LTESearchStatus(boolean status) {
        if (!status) {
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
     * nMode 0 selects the NR tabs and labels; any other value selects LTE.
     */
    public void setTAGSMode(final int nMode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // NR shows the SSB and TDD configuration tabs and hides the LTE TDD tab.
                if(nMode==0){
                    rl_tags_tab_title_ssbautosearch.setVisibility(View.VISIBLE);
                    rl_tags_tab_title_tddconfig.setVisibility(View.VISIBLE);
                    rl_tags_tab_title_ltetddconfig.setVisibility(View.GONE);

                    tv_tags_technology_value.setText(R.string.tags_technology_5gnr);
                    tv_tags_title_ssbautosearch.setText(R.string.tags_ssbconfiguration);

                    setTAGS_Title(0);
                }else{
                    rl_tags_tab_title_ssbautosearch.setVisibility(View.GONE);
                    rl_tags_tab_title_tddconfig.setVisibility(View.GONE);
                    rl_tags_tab_title_ltetddconfig.setVisibility(View.VISIBLE);

                    tv_tags_technology_value.setText(R.string.tags_technology_lte);
                    tv_tags_title_ssbautosearch.setText(R.string.tags_lteconfiguration);

                    setTAGS_Title(2);
                }
            }
        });
        // This line runs before the posted mode change, since the post only queues it.
        Log.d("SpectrumControl","setTAGS Mode = "+m_isTAGSModeOn);
    }

    /**
     * 0 maps to NR and 1 to LTE.
     */
    public void setTAGS_Technology(int nValue)
    {
        String sTech = "";
        // Values other than 0 and 1 leave sTech empty, so the command goes out with no technology
        // argument.
        switch (nValue)
        {
            case 0:
                sTech = "NR";
                break;
            case 1:
                sTech = "LTE";
                break;
        }

        String techcmd="TAGS:TECHnology " + sTech;
        if(m_bRANTAGSEnable)techcmd="RAN:TECHnology " + sTech;
        Log.d("SpectrumControl"," tech >> " + techcmd);
        sendEquip5GSetupSCPI(techcmd, false);
    }
    /**
     * Each setter below first stores the value in its field, then waits 100 ms and sends the
     * command, so the field holds the last requested value even if the send has no effect.
     */
    public void setTAGS_ssbFreqquency(String downlinkslot)
    {
        mTAGS_DownlinkSlot=downlinkslot;
        try {
            Thread.sleep(100);
        }catch (Exception e){}
        sendEquip5GSetupSCPI("TAGS:SSB:CENTer " + downlinkslot, false);
    }
    public void setTAGS_Gscn(String downlinkslot)
    {
        mTAGS_DownlinkSlot=downlinkslot;
        try {
            Thread.sleep(100);
        }catch (Exception e){}

        String gscncmd="TAGS:GSCN " + downlinkslot;
        if(m_bRANTAGSEnable)gscncmd="RAN:GSCN " + downlinkslot;
        sendEquip5GSetupSCPI(gscncmd, false);
    }
    public void setTAGS_downlinkSlot(String downlinkslot)
    {
        mTAGS_DownlinkSlot=downlinkslot;
        try {
            Thread.sleep(100);
        }catch (Exception e){}

        String downlinkslotcmd="TAGS:SLOT:DL " + downlinkslot;
        if(m_bRANTAGSEnable)downlinkslotcmd="RAN:SLOT:DL " + downlinkslot;
        sendEquip5GSetupSCPI(downlinkslotcmd, false);
    }
    public void setTAGS_uplinkSlot(String uplinkslot)
    {
        mTAGS_UplinkSlot=uplinkslot;
        try {
            Thread.sleep(100);
        }catch (Exception e){}

        String uplinkslotcmd="TAGS:SLOT:UL " + uplinkslot;
        if(m_bRANTAGSEnable)uplinkslotcmd="RAN:SLOT:UL " + uplinkslot;
        sendEquip5GSetupSCPI(uplinkslotcmd, false);
    }
    public void setTAGS_downlinkSymbol(String downlinkSymbol)
    {
        mTAGS_DownlinkSymbol=downlinkSymbol;
        try {
            Thread.sleep(100);
        }catch (Exception e){}
        String downlinkSymbolcmd="TAGS:SYMBol:DL " + downlinkSymbol;
        if(m_bRANTAGSEnable)downlinkSymbolcmd="RAN:SYMBol:DL " + downlinkSymbol;
        sendEquip5GSetupSCPI(downlinkSymbolcmd, false);
    }
    public void setTAGS_uplinkSymbol(String uplinkSymbol)
    {
        mTAGS_UplinkSymbol=uplinkSymbol;
        try {
            Thread.sleep(100);
        }catch (Exception e){}
        String uplinkSymbolcmd="TAGS:SYMBol:UL " + uplinkSymbol;
        if(m_bRANTAGSEnable)uplinkSymbolcmd="RAN:SYMBol:UL " + uplinkSymbol;

        sendEquip5GSetupSCPI(uplinkSymbolcmd, false);
    }
    public void setTAGS_pattern2Slot(String pattern2Slot)
    {
        mTAGS_Pattern2Slot=pattern2Slot;
        try {
            Thread.sleep(100);
        }catch (Exception e){}
        String pattern2Slotcmd="TAGS:SLOT:PATT " + pattern2Slot;
        if(m_bRANTAGSEnable)pattern2Slotcmd="RAN:SLOT:PATT " + pattern2Slot;
        sendEquip5GSetupSCPI(pattern2Slotcmd, false);
    }
    public void setTAGS_SlotNum(String slotno)
    {
        mTAGS_SlotNo=slotno;
        try {
            Thread.sleep(100);
        }catch (Exception e){}
        String slotnocmd="TAGS:SLOT " + slotno;
        if(m_bRANTAGSEnable)slotnocmd="RAN:SLOT " + slotno;
        sendEquip5GSetupSCPI(slotnocmd, false);
    }
    public void setTAGS_StartSymbolNo(String startsymbolno)
    {
        mTAGS_StartSymbolNo=startsymbolno;
        try {
            Thread.sleep(100);
        }catch (Exception e){}
        String startsymbolnocmd="TAGS:SYMBol:STARt " + startsymbolno;
        if(m_bRANTAGSEnable)startsymbolnocmd="RAN:SYMBol:STARt " + startsymbolno;
        sendEquip5GSetupSCPI(startsymbolnocmd, false);
    }
    public void setTAGS_SymbolWidth(String symbolwidth)
    {
        mTAGS_SymbolWidth=symbolwidth;
        try {
            Thread.sleep(100);
        }catch (Exception e){}
        String symbolwidthcmd="TAGS:SYMBol:WIDTH " + symbolwidth;
        if(m_bRANTAGSEnable)symbolwidthcmd="RAN:SYMBol:WIDTH " + symbolwidth;
        sendEquip5GSetupSCPI(symbolwidthcmd, false);
    }

    public void setTAGS_LTESubframe(String symbolwidth)
    {
        mTAGS_SymbolWidth=symbolwidth;
        try {
            Thread.sleep(100);
        }catch (Exception e){}
        String symbolwidthcmd="TAGS:LTE:SUBFrame " + symbolwidth;
        if(m_bRANTAGSEnable)symbolwidthcmd="RAN:LTE:SUBFrame " + symbolwidth;
        sendEquip5GSetupSCPI(symbolwidthcmd, false);
    }

    public void setTAGS_LTESpecialSubframe(String symbolwidth)
    {
        mTAGS_SymbolWidth=symbolwidth;
        try {
            Thread.sleep(100);
        }catch (Exception e){}
        String symbolwidthcmd="TAGS:LTE:SPECial " + symbolwidth;
        if(m_bRANTAGSEnable)symbolwidthcmd="RAN:LTE:SPECial " + symbolwidth;
        sendEquip5GSetupSCPI(symbolwidthcmd, false);
    }

}
