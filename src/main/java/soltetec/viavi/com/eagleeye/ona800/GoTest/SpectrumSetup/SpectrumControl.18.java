package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

/*
 * Activity that controls the spectrum SCPIs and the charts
 */
public class SpectrumControl extends AppCompatActivity{

    private Typeface robo_bold;

    // TDD Gate variables
	private int mTDD_GateDelayHundredths = 0, mTDD_GateDelay2ndHundredths = 0;
	private int mTDD_GateLengthHundredths = 0, mTDD_StdSignal = 0;
	private int mTDD_GateDelaySelection = 0;			// 0 = 1st gate selected, otherwise 2nd gate selected
	private String mTDD_GateDelay1st = "1.3", mTDD_GateDelay2nd = "1.0";
	private String mTDD_GateLength = "0.7", mTDD_GatePeriod = "10", mTDD_ZeroSpanTime = "10";
	private boolean mTDD_StdManual = false;
	private boolean mTDD_DualGated = true;

    // TAGS variables
	private int mTAGS_AutoSearchPollCount = 0;
	private String mTAGS_GSCN = "";
	private String mTAGS_DownlinkSlot = "0", mTAGS_UplinkSlot = "0";
	private String mTAGS_DownlinkSymbol = "0", mTAGS_UplinkSymbol = "0";
	private String mTAGS_SlotNo = "0", mTAGS_Pattern2Slot = "0";
	private boolean mTAGS_RanModeActive = false;
	private boolean mTAGS_SearchPressed = false;
	private boolean mTAGS_SearchRunning = false;

	/**
	 * Activity context, used to create the progress dialog.
	 */
	final Context mContext = this;

    // TDD View
	private TextView tv_tdd_gatedelay_value_rev;
	private TextView tv_tdd_gatelength_value_rev;
	private TextView tv_tdd_gateperiod_value_rev;
	private ImageView iv_tdd_gatedelay_selection;
	private ImageView iv_tdd_dualgate;

    // TAGS View
    private RelativeLayout rl_tags_tab_title_ssbautosearch;
    private RelativeLayout rl_tags_tab_title_tddconfig;
    private RelativeLayout rl_tags_tab_title_ltetddconfig;
    private RelativeLayout rl_tags_tab_title_gatewindow;
    private RelativeLayout rl_tags_ssb_autosearch;
    private RelativeLayout rl_tags_ssb_autosearch_stop;
    private RelativeLayout rl_tags_search;
    private RelativeLayout rl_tags_search_stop;
    private RelativeLayout rl_tags_lte_search;
    private RelativeLayout rl_tags_lte_search_stop;

    private TextView tv_tags_title_ssbautosearch;
    private TextView tv_tags_title_tddconfiguration;
    private TextView tv_tags_title_ltetddconfiguration;
    private TextView tv_tags_title_gatewindow;
    private TextView tv_tags_technology_value;

    private ViewFlipper tagsTabFlipper;
	private ImageView iv_tags_ssbautosearch_progress;
	private ImageView iv_tags_search_progress;
	private ImageView iv_tags_lte_search_progress;

	// Internal variables
	private ChartService_spectrum_control mSpectrumChartService;
	private ProgressDialog mTDDSettingToggleDialog = null;
	private Timer mTAGS_AutoSearchTimer;

    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            // The instrument counts as networked only when the connection type is exactly "wifi".
            return mInstrumentConnectionType.equals("wifi");
        }
    });

	/**
	 * Persists the TDD gate setup as strings and booleans; the standard signal index is stored as
	 * a string. apply() writes in the background.
	 */
	private void saveTDDGateSettings() {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		editor.putString("tdd_stdsignal", String.valueOf(mTDD_StdSignal));
		editor.putBoolean("tdd_dualgate", mTDD_DualGated);
		editor.putString("tdd_period", mTDD_GatePeriod);
		editor.putBoolean("tdd_period_automan", mTDD_StdManual);
		editor.putString("tdd_zero_span_time", mTDD_ZeroSpanTime);
		editor.putString("tdd_delay", mTDD_GateDelay1st);
		editor.putString("tdd_delay2nd", mTDD_GateDelay2nd);
		editor.putString("tdd_length", mTDD_GateLength);
		editor.apply();
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "saveTDDGateSettings std signal = " + mTDD_StdSignal + ", dual gate = " + mTDD_DualGated + ", period = " +
                mTDD_GatePeriod + ", zero span time = " + mTDD_ZeroSpanTime + ", gate delay = " + mTDD_GateDelay1st +
                ", gate delay 2nd = " + mTDD_GateDelay2nd + ", gate length = " + mTDD_GateLength);
	}

    public void setTDD_DualGateMode(){

        iv_tdd_dualgate.setImageResource(mTDD_DualGated ? R.drawable.button_switch_vertical_on_74x104px : R.drawable.button_switch_vertical_off_74x104px);

        // Gate times are held as millisecond strings; scaling by 1000 and rounding lets the fit
        // test compare whole microseconds. With the defaults, "1.3" gives 1300, "0.7" gives 700,
        // "1.0" gives 1000 and "10" gives 10000.
        final long zero_span = Math.round(Double.parseDouble(mTDD_ZeroSpanTime) * 1000);
        final long dly  = Math.round(Double.parseDouble(mTDD_GateDelay1st) * 1000);
        final long len  = Math.round(Double.parseDouble(mTDD_GateLength) * 1000);
        final long dly2 = Math.round(Double.parseDouble(mTDD_GateDelay2nd) * 1000);

        // One gate needs delay plus length. A dual gate adds the second delay and a second gate of
        // the same length: 1300+700+1000+700 = 3700 µs, which fits in 10000.
        long doubleGateLength = dly + len;
        if (mTDD_DualGated){
            doubleGateLength += (dly2+len);
        }

        // gates don't fit into the zero span: reset them to a quarter of it
        if (doubleGateLength > zero_span){
            // The integer division truncates to whole microseconds before going back to ms. A 10
            // ms zero span gives 10000/4 = 2500, so "2.5". Four quarters then fill the span
            // exactly: delay, length, delay 2, length.
            mTDD_GateDelay1st = mTDD_GateDelay2nd = mTDD_GateLength = String.valueOf(((zero_span/4) / 1000.0));
        }

        final double gateDelay1st_mS = Double.parseDouble(mTDD_GateDelay1st);
        final double gateLength_mS = Double.parseDouble(mTDD_GateLength);

        mSpectrumChartService.setDualGateOnOff(mTDD_DualGated);
        mSpectrumChartService.setGateDelay1st(gateDelay1st_mS, true);
        // The chart takes the gate end as an absolute time, not a length: 1.3 + 0.7 = 2.0 ms.
        mSpectrumChartService.setGateLength(gateDelay1st_mS + gateLength_mS, true);
        // The int cast truncates the fraction rather than rounding; 1.3 ms gives 130.
        mTDD_GateDelayHundredths 	= (int)(gateDelay1st_mS * 100);
        mTDD_GateLengthHundredths 	= (int)(gateLength_mS * 100);

        if (mTDD_DualGated) {
            iv_tdd_gatedelay_selection.setImageResource(mTDD_GateDelaySelection == 0
                    ? R.drawable.button_switch_vertical_delay1_74x104px
                    : R.drawable.button_switch_vertical_delay2_74x104px
            );

            final double gateDelay2nd_mS = Double.parseDouble(mTDD_GateDelay2nd);
            // The second delay is measured from the end of the first gate, so the chart gets
            // 1.3+0.7+1.0 = 3.0 ms. The second gate reuses the first length and ends at 3.7 ms.
            mSpectrumChartService.setGateDelay2nd(gateDelay1st_mS + gateLength_mS + gateDelay2nd_mS, true);
            mSpectrumChartService.setGateLength2nd(gateDelay1st_mS + gateLength_mS + gateDelay2nd_mS + gateLength_mS, true);
            mTDD_GateDelay2ndHundredths = (int) (gateDelay2nd_mS * 100);
        } else {
            iv_tdd_gatedelay_selection.setImageResource(R.drawable.button_switch_vertical_inactive_74x104px);
            mSpectrumChartService.clearGateDelay2nd();
            // A single gate has no second delay to select, so the label below falls back to the
            // first delay.
            mTDD_GateDelaySelection = 0;
        }

        // The delay label follows the selected gate, while the length label is shared by both
        // gates.
        final String timeVal = mTDD_GateDelaySelection == 0 ? mTDD_GateDelay1st : mTDD_GateDelay2nd;
        tv_tdd_gatedelay_value_rev.setText(String.format("%.3f", Double.parseDouble(timeVal)) + " ms");
        tv_tdd_gatelength_value_rev.setText(String.format("%.3f", gateLength_mS) + " ms");

        mScpi.setDualGate(mTDD_DualGated);
        mSpectrumChartService.refreshChart();

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd dual gate = " + mTDD_DualGated);

        // The instrument is only resynced while the transport is connected; otherwise only the
        // chart and the controls change.
        if (mInstrument.isTransportConnected()){
            // dismiss previous progress dialog
            if (mTDDSettingToggleDialog != null) {
                mTDDSettingToggleDialog.dismiss();
            }

            // create a progress dialog for setting TDD gate on/off
            mTDDSettingToggleDialog = new ProgressDialog(mContext);
            mTDDSettingToggleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancellable, so the gate settings cannot be changed while the sync thread runs.
            mTDDSettingToggleDialog.setCancelable(false);
            mTDDSettingToggleDialog.setMessage(getResources().getString(R.string.startgatedsweep));
            mTDDSettingToggleDialog.show();

            // sync the gated sweep setup off the UI thread, then dismiss the dialog
            new Thread( () -> {
                syncGatedSweepSetup("setTDD_DualGateMode", 1000L);
                // The dialog may only be touched on the UI thread. It is nulled afterwards, so the
                // next toggle does not dismiss it again.
                runOnUiThread( () -> {
                    if (mTDDSettingToggleDialog != null) {
                        mTDDSettingToggleDialog.dismiss();
                        mTDDSettingToggleDialog = null;
                    }
                });
            }).start();
        }
    }

    /**
     * The period string is sent and shown unchanged, in ms.
     */
    public void setTDD_GatedPeriod(){
        mScpi.setGatePeriod(mTDD_GatePeriod);
        tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");
    }

    public void setTDD_GatedDelay1st() {
        final double gateDelay1st_mS = Double.parseDouble(mTDD_GateDelay1st);
        // The order is chart update (false), then instrument command, then chart update (true);
        // keep the SCPI call between the two chart calls.
        mSpectrumChartService.setGateDelay1st(gateDelay1st_mS, false);
        mScpi.setGateDelay1st(mTDD_GateDelay1st);
        mSpectrumChartService.setGateDelay1st(gateDelay1st_mS, true);
        mTDD_GateDelayHundredths = (int)(gateDelay1st_mS * 100);
    }

    public void setTDD_GatedDelay2nd(){
        final double gateDelay1st_mS = Double.parseDouble(mTDD_GateDelay1st);
        final double gateLength_mS   = Double.parseDouble(mTDD_GateLength);
        final double gateDelay2nd_mS = Double.parseDouble(mTDD_GateDelay2nd);
        // Absolute start of the second gate: first delay + length + second delay.
        final double ddtue = gateDelay1st_mS + gateLength_mS + gateDelay2nd_mS;
        mSpectrumChartService.setGateDelay2nd(ddtue, false);
        mScpi.setGateDelay2nd(mTDD_GateDelay2nd);
        mSpectrumChartService.setGateDelay2nd(ddtue, true);
        mTDD_GateDelay2ndHundredths = (int)(gateDelay2nd_mS * 100);
    }

    public void setTDD_GatedLength() {
        final double gateLength_mS = Double.parseDouble(mTDD_GateLength);
        final double gateDelay1st_mS = Double.parseDouble(mTDD_GateDelay1st);
        final double gateDelay2nd_mS = Double.parseDouble(mTDD_GateDelay2nd);
        // End of the first gate, then the start of the second. The second gate has the same length
        // as the first, so every gate edge moves.
        final double ddtue = gateDelay1st_mS + gateLength_mS;
        final double dttue = ddtue + gateDelay2nd_mS;

        mSpectrumChartService.setGateDelay1st(gateDelay1st_mS, false);
        mSpectrumChartService.setGateLength(ddtue, false);
        mSpectrumChartService.setGateDelay2nd(dttue, false);
        mSpectrumChartService.setGateLength2nd(dttue + gateLength_mS, false);
        mScpi.setGateLength(mTDD_GateLength);
        mSpectrumChartService.setGateDelay1st(gateDelay1st_mS, true);
        mSpectrumChartService.setGateLength(ddtue, true);
        mSpectrumChartService.setGateDelay2nd(dttue, true);
        mSpectrumChartService.setGateLength2nd(dttue + gateLength_mS, true);
        mTDD_GateLengthHundredths 	= (int)(gateLength_mS * 100);
        mTDD_GateDelayHundredths = (int)(gateDelay1st_mS * 100);
        mTDD_GateDelay2ndHundredths = (int)(gateDelay2nd_mS * 100);
    }

    public void setTDD_ENTER_SCPI(){
        new StartGatedSweep().execute();
    }

    public void setTDD_Exit_SCPI(){
        new StopGatedSweep().execute();
    }

    public void setTAGS_Title(final int selection){
        // TAGS Title
        final View[] LayoutsInTagsTab = new View[]{
                rl_tags_tab_title_ssbautosearch,
                rl_tags_tab_title_tddconfig,
                rl_tags_tab_title_ltetddconfig,
                rl_tags_tab_title_gatewindow};

        final TextView[] ViewsInTagsTabFlipperMenu = new TextView[]{
                tv_tags_title_ssbautosearch,
                tv_tags_title_tddconfiguration,
                tv_tags_title_ltetddconfiguration,
                tv_tags_title_gatewindow};

        // Both arrays hold four entries in flipper child order; an index outside 0..3 is ignored.
        if (selection < 0 || selection >= LayoutsInTagsTab.length){return;}

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tags tab = " + selection);

        tagsTabFlipper.setDisplayedChild(selection);

        tv_tags_title_ssbautosearch.setTypeface(robo_bold);
        final int layoutColor = Color.parseColor("#333333");
        final int layoutColorNA = Color.parseColor("#292929");
        final int textColor = Color.parseColor("#00A9E0");
        final int textColorNA = Color.parseColor("#FFFFFFFF");


        // lay out highlight according to the selection
        for (int i=0; i<LayoutsInTagsTab.length; i++){
            final boolean lightup = (i == selection);
            LayoutsInTagsTab[i].setBackgroundColor(lightup ? layoutColor : layoutColorNA);
            ViewsInTagsTabFlipperMenu[i].setTextColor(lightup ? textColor: textColorNA);
        }
    }

    // pick a SCPI based on RAN MODE
    private String forTagsMode(String normal, String ran){
        return mTAGS_RanModeActive ? ran : normal;
    }

    /**
     * While a search runs, the start button (ra1) is hidden, and the stop button (ra2) and spinner
     * are shown.
     */
    private void showSearchRunning(boolean running, View ra1, View ra2, View iv){
        ra1.setVisibility(running ? View.GONE : View.VISIBLE);
        ra2.setVisibility(running ? View.VISIBLE : View.GONE);
        iv.setVisibility(running ? View.VISIBLE : View.GONE);
    }

    //----------------------------------------------------------------
    // sending commands to ONA instrument
    //----------------------------------------------------------------
    private void cancelTagsSearchTimer(){
        // Nulling the field lets a task that is already running see that its timer is no longer
        // current.
        if (mTAGS_AutoSearchTimer != null){
            mTAGS_AutoSearchTimer.cancel();
            mTAGS_AutoSearchTimer = null;
        }
    }

    private void startSearch(boolean enable, String command, View ra1, View ra2, View iv){
        // sends the command first and updates the UI second
        mInstrument.write(command + (enable ? "Start" : "Stop"));

        if (enable) {
            // start rotating animation
            iv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_anim));
        }

        // toggles the pair of buttons and the spinning icon
        new Handler(Looper.getMainLooper()).post(() -> showSearchRunning(enable, ra1, ra2, iv));
    }

    //-------------------------------------
    public void startTagsAutoSearchSSB(){
        // ignore while a search is running
        if (ssbAutoSearchRunning()) return;

        final Timer thisTimer;
        mTAGS_SearchPressed = true;
        setTagsAutoSearchSSB(true);

        // resets timer if any
        cancelTagsSearchTimer();
        // create a new timer
        thisTimer = mTAGS_AutoSearchTimer = new Timer();

        // starts polling the instrument 2 seconds later, every second
        mTAGS_AutoSearchPollCount = 0;
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "ssb auto search polling started");
        mTAGS_AutoSearchTimer.schedule( new TimerTask(){
            @Override
          public void run() {
              // A task from a cancelled or replaced timer can still be running; it does nothing
              // unless its timer is the current one.
              if (mTAGS_AutoSearchTimer != thisTimer) return;

              // Runs start at 2 s and repeat each second, and the count is raised in the log line
              // below. So this is first true on run 131, about 133 s after start.
              if (130 < mTAGS_AutoSearchPollCount){
                  // forces stop of SSB autosearch after 130 polls
                  stopTagsAutoSearchSSB();
              }
              final String state = mScpi.querySSBAutoSearchState();
              Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "ssb auto search state = " + state + ", poll = " + mTAGS_AutoSearchPollCount++);

              // Only the exact replies "Start" and "Stop" are acted on; any other reply leaves the
              // state as is and polling goes on.
              if (state.equals("Start")){
                  mTAGS_SearchRunning = true;
              } else if (state.equals("Stop")){
                  // turn off ssb auto search
                  stopTagsAutoSearchSSB();
              }
          }
        }, 2000, 1000);
        // The search counts as running from now on, before the first poll arrives 2 s later.
        mTAGS_SearchRunning = true;
        mTAGS_SearchPressed = false;
    }

    /**
     * Clears both flags, stops polling, and sends the Stop command to the instrument.
     */
    public void stopTagsAutoSearchSSB(){
        mTAGS_SearchRunning = false;
        mTAGS_SearchPressed = false;
        // resets timer if any
        cancelTagsSearchTimer();
        setTagsAutoSearchSSB(false);
    }

    public void startTagsAutoSearchLTE(){
        // Uses the same guard as the SSB search. Unlike the SSB and SIB1 searches, this polling
        // has no count limit and runs until "Stop" is reported or it is stopped.
        if (ssbAutoSearchRunning()) return;

        final Timer thisTimer;
        mTAGS_SearchPressed = true;
        setTagsAutoSearchLTE(true);

        // resets timer if any
        cancelTagsSearchTimer();
        // create a new timer
        thisTimer = mTAGS_AutoSearchTimer = new Timer();

        // starts polling the instrument 2 seconds later, every second
        mTAGS_AutoSearchPollCount = 0;
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "lte search polling started");
        mTAGS_AutoSearchTimer.schedule( new TimerTask(){
            @Override
            public void run() {
                if (mTAGS_AutoSearchTimer != thisTimer) return;

                final String state = mScpi.queryLTESearchState();
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "lte search state = " + state);
                if (state.equals("Start")){
                    mTAGS_SearchRunning = true;
                } else if (state.equals("Stop")){
                    // turn off lte search
                    TagsStopAutoSearchLTE();
                }
            }
        }, 2000, 1000);
        mTAGS_SearchRunning = true;
        mTAGS_SearchPressed = false;
    }

    public void TagsStopAutoSearchLTE(){
        mTAGS_SearchRunning = false;
        mTAGS_SearchPressed = false;
        // resets timer if any
        cancelTagsSearchTimer();
        setTagsAutoSearchLTE(false);
    }

    public void startTagsAutoSearchSib1(){
        if (ssbAutoSearchRunning()) return;

        final Timer thisTimer;
        mTAGS_SearchPressed = true;
        setTagsAutoSearchSib1(true);
        // resets timer if any
        cancelTagsSearchTimer();
        // create a new timer
        thisTimer = mTAGS_AutoSearchTimer = new Timer();

        // starts polling the instrument 2 seconds later, every second
        mTAGS_AutoSearchPollCount = 0;
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "sib1 search polling started");
        mTAGS_AutoSearchTimer.schedule( new TimerTask(){
            @Override
            public void run() {
                if (mTAGS_AutoSearchTimer != thisTimer) return;

                // First true on run 51, about 53 s after start.
                if (50 < mTAGS_AutoSearchPollCount){
                    // forces stop of sib1 search after 50 polls
                    stopTagsAutoSearchSib1();
                }
                final String state = mScpi.queryLTESearchState();
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "sib1 search state = " + state + ", poll = " + mTAGS_AutoSearchPollCount++);
                if (state.equals("Start")){
                    mTAGS_SearchRunning = true;
                } else if (state.equals("Stop")){
                    // turn off sib1 search
                    stopTagsAutoSearchSib1();
                }
            }
        }, 2000, 1000);
        mTAGS_SearchRunning = true;
        mTAGS_SearchPressed = false;
    }

    public void stopTagsAutoSearchSib1(){
        mTAGS_SearchRunning = false;
        mTAGS_SearchPressed = false;
        // resets timer if any
        cancelTagsSearchTimer();
        setTagsAutoSearchSib1(false);
    }

    //---------------
    public void setTagsAutoSearchSSB(boolean switchOn){
        startSearch(switchOn,
                forTagsMode("TAGS:SSB:MODE ", "RAN:SSB:MODE "),
                rl_tags_ssb_autosearch,
                rl_tags_ssb_autosearch_stop,
                iv_tags_ssbautosearch_progress);
    }

    public void setTagsAutoSearchSib1(boolean switchOn){
        startSearch(switchOn,
                forTagsMode("TAGS:SIB1:MODE ", "RAN:SIB1:MODE "),
                rl_tags_search,
                rl_tags_search_stop,
                iv_tags_search_progress);
    }

    public void setTagsAutoSearchLTE(boolean switchOn){
        startSearch(switchOn,
                forTagsMode("TAGS:SIB1:MODE ", "RAN:SIB1:MODE "),
                rl_tags_lte_search,
                rl_tags_lte_search_stop,
                iv_tags_lte_search_progress);
    }

    public void setTAGS_Mode(int tagsMode){
        // Mode 0 is NR; any other value is treated as LTE.
        final boolean nr = (tagsMode == 0);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tags technology = " + (nr ? "NR" : "LTE"));

        // creates a new Handler to accept a runnable for the UI thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            rl_tags_tab_title_ssbautosearch.setVisibility(nr ? View.VISIBLE : View.GONE);
            rl_tags_tab_title_tddconfig.setVisibility(nr ? View.VISIBLE : View.GONE);
            rl_tags_tab_title_ltetddconfig.setVisibility(!nr ? View.VISIBLE : View.GONE);
            tv_tags_technology_value.setText(nr ? R.string.tags_technology_5gnr : R.string.tags_technology_lte);
            tv_tags_title_ssbautosearch.setText(nr ? R.string.tags_ssbconfiguration : R.string.tags_lteconfiguration);
            // NR opens tab 0 and LTE opens tab 2, the LTE TDD tab, which is the one made visible
            // for LTE.
            setTAGS_Title(nr ? 0 : 2);
        });
    }

    /**
     * Each TAGS setter stores the value and sends it to the instrument at once, as the string it
     * was given.
     */
    public void setTAGS_Gscn(String mTAGS_GSCN){
        this.mTAGS_GSCN = mTAGS_GSCN;
        mScpi.setTagsGscn(mTAGS_GSCN);
    }

    public void setTAGS_downlinkSlot(String mTAGS_DownlinkSlot){
        this.mTAGS_DownlinkSlot = mTAGS_DownlinkSlot;
        mScpi.setTagsDownlinkSlot(mTAGS_DownlinkSlot);
    }

    public void setTAGS_uplinkSlot(String mTAGS_UplinkSlot) {
        this.mTAGS_UplinkSlot = mTAGS_UplinkSlot;
        mScpi.setTagsUplinkSlot(mTAGS_UplinkSlot);
    }

    public void setTAGS_downlinkSymbol(String mTAGS_DownlinkSymbol){
        this.mTAGS_DownlinkSymbol = mTAGS_DownlinkSymbol;
        mScpi.setTagsDownlinkSymbol(mTAGS_DownlinkSymbol);
    }

    public void setTAGS_uplinkSymbol(String mTAGS_UplinkSymbol){
        this.mTAGS_UplinkSymbol = mTAGS_UplinkSymbol;
        mScpi.setTagsUplinkSymbol(mTAGS_UplinkSymbol);
    }

    public void setTAGS_pattern2Slot(String mTAGS_Pattern2Slot){
        this.mTAGS_Pattern2Slot = mTAGS_Pattern2Slot;
        mScpi.setTagsPattern2Slot(mTAGS_Pattern2Slot);

    }

    public void setTAGS_SlotNum(String mTAGS_SlotNo){
        this.mTAGS_SlotNo = mTAGS_SlotNo;
        mScpi.setTagsSlotNumber(mTAGS_SlotNo);
    }
}
