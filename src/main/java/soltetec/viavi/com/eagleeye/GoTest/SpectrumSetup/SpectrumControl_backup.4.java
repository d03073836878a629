/*
 * Runs the spectrum control screen. onCreate sets up a bottom ViewFlipper of menu pages, six
 * marker slots and instrument state, then wires every button, swipe and long press. Most numeric
 * edits go through one keypad whose enter handler switches on keypayType, scales the text by the
 * chosen unit and checks limits keyed by the devicename prefix and mTargetType. It then sends a
 * setup packet when mTargetType is "CA4G", or command strings otherwise, and usually flips back to
 * keypayCallViewno. mService receives trace, marker, limit and gate changes so the chart follows,
 * and Timer tasks repeat moves while a view stays pressed.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

/**
 * Every setting lives in fields of this Activity, and the listeners read and write them on the UI
 * thread. The Timer tasks behind the long presses and the autoscale worker thread reach the same
 * fields and methods from other threads, so any field touched there can change between two UI
 * steps.
 */
public class SpectrumControl_backup extends Activity {
    // Definition
    public int btnRes_ON;
    /**
     * Drawable ids chosen in onCreate. The hold page uses btnRes_ON and btnRes_OFF as backgrounds
     * for its trace buttons, so a button's look is the only on-screen record of whether that trace
     * is shown.
     */
    public int btnRes_OFF;
    public int btnlimit_ON;
    public int btnlimit_OFF;
    // Flipper
    private ViewFlipper btmFlipper;
    /**
     * The marker page has its own inner flipper: the title ending in _p shows child 1 and
     * refreshes the always-peak switch, and the one ending in _m shows child 0. measureTabFlipper
     * is switched the same way by the tracking and bandwidth titles on the measure page.
     */
    private ViewFlipper markerTabFlipper;
    private ViewFlipper measureTabFlipper;

    /**
     * Built only when mConType is "usb", as the last step of onCreate. Because it is static, it is
     * shared by every instance of this Activity and replaced each time such an instance is
     * created.
     */
    private static PendingIntent mPermissionIntent;
    /**
     * Fetched together with mPermissionIntent for a usb connection and left unassigned otherwise.
     */
    UsbManager mUsbManager;
    /**
     * Chart service that mirrors local edits. The handlers push trace resets, marker enable and
     * position, always-peak flags, limit line, channel bandwidth, measure mode and gate timing
     * into it, usually right after a keypad check passes.
     */
    private ChartService_spectrum_control mService;

    /**
     * Labels with two roles: the title shown on the keypad and the key handed to
     * updateSpectrumValue or updateMarkerValue, so one string names a setting in both places.
     */
    String STR_AVERAGE;
    String STR_HOLD;
    String STR_LIMIT;
    String STR_SPAN;
    String STR_CENTERFREQ;
    String STR_STARTFREQ;
    String STR_STOPFREQ;
    String STR_REF;
    String STR_SCALE;
    String STR_ATTEN;
    String STR_ATTENMODE;
    String STR_EXTOFF;
    String STR_EXTOFFMODE;
    String STR_PREAMP;
    String STR_PREAMP2;
    String STR_MEASUREBW;
    String STR_TRACKING;
    String STR_VBWRBW;

    /**
     * Keypad titles for the three gate timing entries, opened from the gated sweep page with
     * millisecond units.
     */
    String STR_GATE_PERIOD;
    String STR_GATE_DELAY;
    String STR_GATE_LENGTH;

    /**
     * Texts written under a marker label to show its trace: TRACE_MIN for trace 1, TRACE_MAX for
     * trace 2 and TRACE_CW for trace 0, the live trace.
     */
    String TRACE_MAX;
    String TRACE_MIN;
    String TRACE_CW;

    /**
     * Single-stream pool on the notification stream. onCreate loads the tick sound into it and
     * keeps the returned id.
     */
    SoundPool mSoundPool;

    /**
     * Sound helper, created after ComponentInit and separate from mSoundPool.
     */
    SoundEffect	mSound;
    /**
     * Exit and toggle images of the bottom pages. The frequency, amplitude and bandwidth exits
     * return to page 0, while the RBW and VBW exits return to the bandwidth page 4.
     */
    ImageView iv_specCtr_back, iv_bottom_exit_freq, iv_bottom_exit_amp, iv_bwV_exit, iv_bwR_exit, iv_bw_exit;
    private RelativeLayout iv_specctr_autoscale;
    ImageView iv_tdd_exit, iv_tdd_switch, iv_tdd_period_auto;
    ImageView iv_tdd_stdsignal_switch, iv_tdd_sequence_icon, iv_tdd_sequence_close;

    // Keypad
    private ImageButton ib_left;
    /**
     * Step keys beside the keypad. A tap calls setKeypadupdownvalue once, false for left and true
     * for right, and a long press repeats that call every 50 ms after an 80 ms wait while the key
     * stays pressed.
     */
    private ImageButton ib_right;
    /**
     * Unit keys and the value keys of the numeric keypad. The unit label these keys set is what
     * the enter handler reads to scale the typed number.
     */
    ImageView iv_keypad_exit, iv_keypad_hz, iv_keypad_khz, iv_keypad_mhz, iv_keypad_ghz;
    ImageView iv_keypad_minus, iv_keypad_dot, iv_keypad_del, iv_keypad_enter;

    // Marker
    ImageView iv_peak_exit;
    /**
     * Switch for always-peak on the active marker. Its image is the visual state, and
     * isMarkerAlwaysPeak holds the matching flag for each marker.
     */
    ImageView iv_peak_always;
    // Hold
    ImageView iv_hold_exit;

    // Measure
    ImageView iv_measure_exit;
    /**
     * Sweep mode switch on the measure page; its tap goes straight to setSweepMode.
     */
    ImageView iv_sweep_switch;

    // Preamp
    ImageView iv_amp_atten, iv_amp_exoff, iv_amp_autopreamp, iv_amp_preamp, iv_amp_preamp2;
    RelativeLayout rl_amp_scale, rl_amp_ref, rl_amp_atten, rl_amp_exoff;

    // Marker Popup
    ImageView iv_marker_exit;
    /**
     * Popup choices that bind the selected marker to the live, min or max trace through
     * enableMarker, with trace codes 0, 1 and 2.
     */
    ImageView iv_marker_popup_cw, iv_marker_popup_min, iv_marker_popup_max;

    // Sensitivity
    ImageView iv_sensitivity_exit;
    /**
     * Sensitivity page switches. Each toggles a "0"/"1" string field and pushes it at once with
     * updateSensitivityMode under its own key: 2 for attenuation, 3 for preamp and 4 for sweep.
     */
    ImageView iv_sensitivity_mode_switch;
    ImageView iv_sensitivity_atten_switch, iv_sensitivity_preamp_switch, iv_sensitivity_sweep_switch;
    ImageView iv_sensitivity_bwR_exit;

    // Bottom menu
    RelativeLayout rl_bottom_main_freq, rl_bottom_main_amp, rl_bottom_main_bw, rl_bottom_main_hold, rl_bottom_main_marker;
    RelativeLayout rl_bottom_main_peak, rl_bottom_main_limit, rl_bottom_main_measure, rl_bottom_main_sensitivity;
    RelativeLayout rl_bottom_main_tdd;
    /**
     * Items of the bottom information bar. Each first asks blockBottomMenu and does nothing when
     * it returns true.
     */
    RelativeLayout rl_btminfo1_start, rl_btminfo2_center, rl_btminfo3_stop, rl_btminfo4_span;
    RelativeLayout rl_btminfo5_rbw, rl_btminfo6_atten, rl_btminfo7_preamp;

    // BW
    RelativeLayout rl_bwR_1, rl_bwR_03, rl_bwR_01, rl_bwR_003, rl_bwR_001, rl_bwR_0003;
    /**
     * Fixed bandwidth choices. Each passes a Hz value as text to setBWValue; for example, the 1k
     * layout passes "1000".
     */
    RelativeLayout rl_bwV_1k, rl_bwV_10k, rl_bwV_100k, rl_bwV_1m;
    RelativeLayout rl_bwV_1, rl_bwV_3, rl_bwV_10, rl_bwV_30, rl_bwV_100;

    // Limit
    ImageView iv_limit_exit;
    /**
     * Limit line on/off switch. Each tap passes the inverse of isPowerLimit_line_current to
     * setLimitLineOnOff.
     */
    ImageView iv_limit_switch;

    /**
     * Builds the screen in a fixed order: views, flippers, fonts and marker arrays first, then
     * ComponentInit, then every listener. Only at the end come the default sensitivity mode, the
     * launching Intent's data through setInitData, and the graph, so incoming values land after
     * all handlers exist. mConType is read for the USB setup only after setInitData has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spectrum_control);
        // Keeps the display awake while this window is visible, so a measurement on screen is not
        // blanked by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ///////////////////////////////////////////////////////////////////
        btmFlipper = (ViewFlipper)findViewById(R.id.specctrl_flipper);
        // Every setDisplayedChild call on btmFlipper slides pages in and out with these two
        // animations; the inner tab flippers get no animation.
        btmFlipper.setInAnimation(this, R.anim.slide_top_flip);
        btmFlipper.setOutAnimation(this, R.anim.slide_bottom_flip);
        ///////////////////////////////////////////////////////////////////
        markerTabFlipper = (ViewFlipper)findViewById(R.id.specctrl_flipper_markertab);
        ///////////////////////////////////////////////////////////////////
        measureTabFlipper = (ViewFlipper)findViewById(R.id.specctrl_flipper_trackingtab);
        ///////////////////////////////////////////////////////////////////
        tddTabFlipper = (ViewFlipper)findViewById(R.id.specctrl_flipper_tddtab);
        ///////////////////////////////////////////////////////////////////
        q_TraceDataQ = new ArrayBlockingQueue<>(10);
        ///////////////////////////////////////////////////////////////////
        robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        // Fonts are loaded from app assets once and reused by the text views. createFromAsset
        // throws at runtime when a font file is missing, which would end onCreate here.
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        ///////////////////////////////////////////////////////////////////
        btnRes_ON = R.drawable.map_spectrum_control_mediumbutton_up;
        // Only drawable ids are stored; the views load the images when they are set as
        // backgrounds.
        btnRes_OFF = R.drawable.map_spectrum_control_mediumbutton_off;
        btnlimit_ON = R.drawable.map_spectrum_control_limit_switch_on;
        btnlimit_OFF = R.drawable.map_spectrum_control_limit_switch_off;
        // Resets all six marker slots: none enabled, none active, no always-peak, position 250 and
        // trace 0. Position 250 sits in the middle of the 500-step scale that the marker and
        // tracking math divide the span into, and trace 0 is the live trace.
        for (int i = 0; i < 6; i++){
            isMarkerEnable[i] = false;
            isMarkerActive[i] = false;
            isMarkerAlwaysPeak[i] = false;
            isMarkerPosition[i] = 250;
            isMarkerOnGraph[i] = 0;
        }
        ///////////////////////////////////////////////////////////////////
        mSoundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        // SoundPool.load works asynchronously. The returned id is valid at once, but playing it
        // before loading finishes gives no sound.
        soundId_tick = mSoundPool.load(this, R.raw.blob, 1);

        // The hold label and hold set button are looked up and styled here, before ComponentInit
        // runs; the label starts hidden.
        tv_spectrumhold = (TextView)findViewById(R.id.tv_specCtr_spectrum_hold);
        tv_spectrumhold.setTypeface(robo_medium);
        tv_spectrumhold.setVisibility(View.GONE);

        rl_spectrumhold_set = (RelativeLayout)findViewById(R.id.rl_spectrum_hold_set);
        tv_spectrumhold_set = (TextView)findViewById(R.id.tv_spectrum_hold_set);
        tv_spectrumhold_set.setTypeface(robo_medium);

        // Tapping the hold set area hands off to setSpectrumHold with no checks of its own.
        rl_spectrumhold_set.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setSpectrumHold();
            }
        });

        ///////////////////////////////////////////////////////////////////
        ComponentInit();

        // Built from mContext after ComponentInit and before any listener can fire.
        mSound = new SoundEffect(mContext);

        ///////////////////////////////////////////////////////////////////
        iv_specCtr_back.setOnClickListener(new View.OnClickListener(){
            // The back icon and the title bar both leave through exitByBackKey, so leaving the
            // screen takes a single path whichever is tapped.
            @Override
            public void onClick(View v) {
                Log.d("SpectrumControl","iv_specCtr_back back key pressed");
                exitByBackKey();
            }
        });

        // Title area tap: the same exit as the back icon, with its own log tag.
        rl_specCtl_specView_titleback.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.d("SpectrumControl","rl_specCtl_specView_titleback back key pressed");
                exitByBackKey();
            }
        });

        // refreshViewPage(2) runs before the flip, so the frequency page already shows current
        // values as it slides in.
        rl_bottom_main_freq.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                refreshViewPage(2);
                btmFlipper.setDisplayedChild(2);
            }
        });

        // changeLayoutsize runs before the amplitude page is shown, so its layout is adjusted
        // before the slide starts.
        rl_bottom_main_amp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                changeLayoutsize();
                btmFlipper.setDisplayedChild(3);
            }
        });

        // Bandwidth page 4 opens without a refresh. Its RBW, VBW and ratio entries lead on to
        // pages 11 and 5.
        rl_bottom_main_bw.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(4);
            }
        });

        // Hold page 6; the trace buttons there keep their own on/off backgrounds.
        rl_bottom_main_hold.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(6);
            }
        });

        // Marker page 7 opens first, then checkNSetAlwaysPeakOnMarkerview syncs the always-peak
        // switch with the active marker.
        rl_bottom_main_marker.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(7);
                checkNSetAlwaysPeakOnMarkerview();
            }
        });

        // Opens peak page 8 and makes sure a marker exists to search with. With no marker yet,
        // marker 0 is enabled and placed on a visible trace; with markers present, the active one
        // is searched again. The peak button on the marker page repeats this logic.
        rl_bottom_main_peak.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(8);
                Log.d("SpectrumControl","trace status : " +
                        "active = " + activeMarkerCnt +
                        "/ min = " + mMin_graph +
                        " / max = " + mMax_graph +
                        " / cw = " + mCW_graph);
                // activeMarkerCnt 0 means no marker is on, so marker 0 is created here.
                if (  activeMarkerCnt == 0){
                    Log.d("onFling", "if no marker enabled, enable no 0 marker");
                    // Marker 0 is styled as on and flagged enabled before any trace check, so it
                    // ends up enabled even when no trace is visible.
                    rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                    tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));
                    isMarkerEnable[0] = true;
                    activeMarkerNo = 0;
                    tv_marker_m_t[0].setVisibility(View.VISIBLE);
                    // The three trace checks run min, max, then live, and when several traces are
                    // shown the last match wins. Example: with min and max shown and live hidden,
                    // the marker gets trace 2 and the TRACE_MAX label. Whenever live is shown, the
                    // marker ends on trace 0.
                    if (mMin_graph){
                        mService.setMarkerEnable(0, true, 1);
                        isMarkerOnGraph[0] = 1;
                        tv_marker_m_t[0].setText(TRACE_MIN);
                    }
                    if (mMax_graph){
                        mService.setMarkerEnable(0, true, 2);
                        isMarkerOnGraph[0] = 2;
                        tv_marker_m_t[0].setText(TRACE_MAX);
                    }
                    if (mCW_graph){
                        mService.setMarkerEnable(0, true, 0);
                        isMarkerOnGraph[0] = 0;
                        tv_marker_m_t[0].setText(TRACE_CW);
                    }
                    // The search and table display happen only when some trace is visible. With
                    // all three hidden, marker 0 stays flagged but is not moved or searched.
                    if (mCW_graph || mMin_graph || mMax_graph){
                        Log.d("SpectrumControl","trace status : " +
                                "active = " + activeMarkerCnt +
                                "/ min = " + mMin_graph +
                                " / max = " + mMax_graph +
                                " / cw = " + mCW_graph);
                        // The same call a swipe up on marker 0 would make, done before the search.
                        onmSwipeUp(0);
                        // Measure mode 2 turns always-peak on for marker 0 and uses search code 5;
                        // any other mode runs a single peak search, code 0.
                        if (mMeasureMode == 2)
                        {
                            isMarkerAlwaysPeak[0] = true;
                            mService.setMarkerAlwaysP(activeMarkerNo, true);
                            peakSearch(5);
                        } else{
                            peakSearch(0);
                        }
                        rl_specCtl_info_marker[0].setVisibility(View.VISIBLE);
                        tv_peak_activeM.setText("M1");
                        setPeakActivedTrace(0);
                    }
                } else {
                    // The label uses one-based numbering, so activeMarkerNo 2 shows "M3".
                    tv_peak_activeM.setText("M" + (activeMarkerNo+1));
                    setPeakActivedTrace(activeMarkerNo);
                    // The active marker's always-peak flag decides between the continuous search
                    // (5) and a single one (0).
                    if (isMarkerAlwaysPeak[activeMarkerNo]){
                        peakSearch(5);
                    } else{
                        peakSearch(0);
                    }
                }
            }
        });

        // Limit page 9 opens with setLimitLineOnOff given the current state rather than its
        // inverse, so the switch is redrawn without toggling the line.
        rl_bottom_main_limit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(9);
                setLimitLineOnOff(isPowerLimit_line_current);
            }
        });

        // Measure page 10; refreshMeasureMode runs after the flip to sync the mode buttons with
        // mMeasureMode.
        rl_bottom_main_measure.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(10);

                refreshMeasureMode();
            }
        });

        // The sensitivity page 12 is drawn from mSensitivityMode through refreshSensitivyMode_SP.
        rl_bottom_main_sensitivity.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(12);
                refreshSensitivyMode_SP(mSensitivityMode);
            }
        });

        // Entry to gated sweep. It refuses while spectrum clearance mode is on or sweep mode is 1,
        // then splits by target: CA4G needs GPS lock, while other targets need the license flag
        // and have their live feed stopped. Every path that gets past these checks ends by running
        // StartGatedSweep.
        rl_bottom_main_tdd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Spectrum Clearance
                if (m_bSpectrumClearanceMode)
                {
                    // A short toast explains the refusal, and nothing else changes.
                    Toast.makeText(SpectrumControl_backup.this, R.string.specCtrl_toast_err_spectrumclearance, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sweep mode 1 blocks entry to gated sweep with its own toast.
                if (mSweepMode == 1)
                {
                    Toast.makeText(SpectrumControl_backup.this, R.string.specCtrl_toast_sweepfast, Toast.LENGTH_SHORT).show();
                    return;
                }
                // CA4G path: GPS lock decides whether the gated sweep page can open at all.
                if (mTargetType.equals("CA4G"))
                {
                    // Without GPS lock the handler always returns. If gated sweep is off it only
                    // shows the lock failure; if it is on, it offers to turn it off.
                    if (!mTDD_isGPSLock)
                    {
                        if (!mTDD_isGatedSweepOn)
                        {
                            Toast.makeText(SpectrumControl_backup.this, R.string.specCtrl_toast_GPSlockfail2, Toast.LENGTH_SHORT).show();
                        }else{
                            // send turn off
                            new AlertDialog.Builder(mContext, 5)
                                    .setTitle(R.string.specCtrl_dlg_GatedSweepOff_title)
                                    .setCancelable(false)
                                    .setMessage(R.string.specCtrl_dlg_GatedSweepOff_msg)
                                    .setPositiveButton(R.string.mapsactivity_dialog_devNotRes_Yes,
                                            new DialogInterface.OnClickListener() {
                                                // Yes: the switch image goes off and the flag is
                                                // cleared before the off command is sent, then the
                                                // status banner and the TDD block overlay are
                                                // hidden.
                                                public void onClick(DialogInterface arg0,
                                                                    int arg1) {
                                                    iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                                                    mTDD_isGatedSweepOn = false;
                                                    sendEquipSetupSCPI("SPEC:GATE:SWEEP OFF", false);

                                                    rl_tdd_gatedsweep_status.setVisibility(View.GONE);
                                                    rl_specctrl_tdd_block.setVisibility(View.GONE);
                                                }
                                            })
                                    .setNegativeButton(R.string.mapsactivity_dialog_devNotRes_No,
                                            new DialogInterface.OnClickListener() {
                                                // No changes nothing, because gated sweep stays on
                                                // and the handler has already returned.
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                }
                                            }).show();
                        }
                        return;
                    }

                    // With GPS lock, the switch image is set from mTDD_isGatedSweepOn before the
                    // sweep task runs.
                    Log.d("SpectrumControl","tdd gated sweep status = " + mTDD_isGatedSweepOn);
                    if (mTDD_isGatedSweepOn){
                        iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
                    } else{
                        iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                    }
                }
                else{ // CA5G / ONA
                    Log.d("SpectrumControl","m_bGSSLicense = " + m_bGSSLicense);
                    // m_bGSSLicense is text, so only the exact string "false" blocks; any other
                    // text lets the path continue.
                    if (m_bGSSLicense.equals("false")){
                        // The license toast differs by target: CA5G gets its own message, and
                        // every other non-CA4G target gets the other one.
                        if (mTargetType.equals("CA5G")){
                            Toast.makeText(SpectrumControl_backup.this, getString(R.string.require_license_gss_ca5g), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SpectrumControl_backup.this, getString(R.string.require_license_gss_ona), Toast.LENGTH_LONG).show();
                        }
                        return;
                    }

                    // A confirm dialog is shown when gated sweep is already on. show() does not
                    // block, so the live feed stop and the sweep task below run while the dialog
                    // is still open.
                    if (mTDD_isGatedSweepOn){
                        new AlertDialog.Builder(mContext, 5)
                                .setTitle(R.string.specCtrl_dlg_GatedSweepOff_title)
                                .setCancelable(false)
                                .setMessage(R.string.specCtrl_dlg_GatedSweepOff_msg)
                                .setPositiveButton(R.string.mapsactivity_dialog_devNotRes_Yes,
                                        new DialogInterface.OnClickListener() {
                                            // Yes turns gated sweep off on the instrument: mode
                                            // Off, then measure selection MeasureZero, matching
                                            // the value just stored in m_specData.
                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
                                                iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                                                mTDD_isGatedSweepOn = false;
                                                m_specData.setnGatedSweepMode("MeasureZero");
                                                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MODE Off", false);
                                                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero", false);
                                                rl_tdd_gatedsweep_status.setVisibility(View.GONE);
                                                rl_specctrl_tdd_block.setVisibility(View.GONE);
                                            }
                                        })
                                .setNegativeButton(R.string.mapsactivity_dialog_devNotRes_No,
                                        new DialogInterface.OnClickListener() {
                                            // No re-sends mode On and MeasureSweep, restating the
                                            // active gated sweep to the instrument.
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                if (mTDD_isGatedSweepOn){
                                                    String cmd = "SPECtrum:GATEd:SWEEp:MODE On";
                                                    sendEquip5GSetupSCPI(cmd, false);
                                                    cmd = "SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureSweep";
                                                    sendEquip5GSetupSCPI(cmd, false);
                                                }
                                            }
                                        }).show();
                    }

                    // Over wifi, the socket is first marked disconnected and given 200 ms, then
                    // the stop command goes out and the socket is closed and set to null, so later
                    // users of m_sockserver5G find it null. Other links only send the stop
                    // command.
                    if (mConType.equals("wifi"))
                    {
                        m_sockserver5G.setConnected(false);
                        // The 200 ms sleep runs on the UI thread, so the screen takes no input for
                        // that time.
                        try{
                            Thread.sleep(200);
                        }
                        catch(InterruptedException e){
                            e.printStackTrace();
                        }
                        sendLiveFeedStopCmd();
                        m_sockserver5G.closeSocket();
                        m_sockserver5G = null;
                    }else{
                        sendLiveFeedStopCmd();
                    }
                    // Set only on this non-CA4G path, after the live feed stop, to mark that gated
                    // sweep mode was entered.
                    mTDD_isGatedSweepMode = true;


                }
                // Reached by CA4G with GPS lock and by licensed non-CA4G targets. Each tap builds
                // a new StartGatedSweep instance before calling execute.
                StartGatedSweep sweepDetected = new StartGatedSweep();
                sweepDetected.execute();
            }
        });
    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    iv_keypad_exit.setOnClickListener(new View.OnClickListener(){
        // Leaving the keypad applies nothing and goes back to keypayCallViewno, the page the
        // keypad was opened from.
        @Override
        public void onClick(View v) {
            btmFlipper.setDisplayedChild(keypayCallViewno);
        }
    });

    // Each unit key returns early when its unit is already shown. Otherwise it presses its own
    // image, releases the other three and sets the label. Enter reads that label and scales Hz by
    // 1, kHz by 1000, MHz by 1000000 and GHz by 1000000000.
    iv_keypad_hz.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (tv_keypad_unit.getText().toString().equals("Hz"))	return;
            iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_down);
            iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
            iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_up);
            iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
            tv_keypad_unit.setText("Hz");
        }
    });

    // kHz label: a typed 3 becomes 3000 Hz on enter.
    iv_keypad_khz.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (tv_keypad_unit.getText().toString().equals("kHz"))	return;
            iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
            iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_down);
            iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_up);
            iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
            tv_keypad_unit.setText("kHz");
        }
    });

    // MHz label: a typed 2.5 becomes 2500000.0 Hz on enter, because BigDecimal keeps the typed
    // scale.
    iv_keypad_mhz.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (tv_keypad_unit.getText().toString().equals("MHz"))	return;
            iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
            iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
            iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
            iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
            tv_keypad_unit.setText("MHz");
        }
    });

    // GHz label: a typed 1.2 becomes 1200000000.0 Hz on enter.
    iv_keypad_ghz.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (tv_keypad_unit.getText().toString().equals("GHz"))	return;
            iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
            iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
            iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_up);
            iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_down);
            tv_keypad_unit.setText("GHz");
        }
    });

    // Digit keys hand their own digit to addvalue. Codes 10 and 11 are taken by the dot and minus
    // keys below, so addvalue receives 0 to 11.
    iv_keypad[0].setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(0);
        }
    });

    iv_keypad[1].setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(1);
        }
    });

    iv_keypad[2].setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(2);
        }
    });

    iv_keypad[3].setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(3);
        }
    });

    iv_keypad[4].setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(4);
        }
    });

    iv_keypad[5].setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(5);
        }
    });

    iv_keypad[6].setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(6);
        }
    });

    iv_keypad[7].setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(7);
        }
    });

    iv_keypad[8].setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(8);
        }
    });

    iv_keypad[9].setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(9);
        }
    });

    // Minus sends code 11. BigDecimal accepts a single leading sign, so a sign in any other place
    // fails to parse on enter.
    iv_keypad_minus.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(11);
        }
    });

    // Dot sends code 10; more than one dot makes the entry fail to parse on enter.
    iv_keypad_dot.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(10);
        }
    });

    // Delete goes through delvalue and leaves the unit label unchanged.
    iv_keypad_del.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            delvalue();
        }
    });

    // Applies the keypad entry. The text is parsed once into bvalue (BigDecimal) and dvalue
    // (double). Frequency cases scale bvalue by the unit label, while dB, count and time cases use
    // the raw number. Each case checks its limits; most failures clear the text and return with
    // the keypad still open, and success sends the value and usually flips to keypayCallViewno.
    iv_keypad_enter.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            String value;
            BigDecimal bvalue;
            double dvalue;
                // An empty entry stops here with the invalid-value toast, before BigDecimal could
                // throw on it.
                if (tv_keypad_value.getText().toString().equals("") ||
                        tv_keypad_value.getText().toString().length() == 0){
                    Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_invalid), Toast.LENGTH_LONG).show();
                    return;
                }
                value = tv_keypad_value.getText().toString();
                // Text that BigDecimal cannot read, such as a lone "-" or ".", lands in the catch
                // and is echoed after the message in the toast.
                try{
                    bvalue = new BigDecimal(value);
                    dvalue = bvalue.doubleValue();
                }catch (Exception e){
                    Log.d("SpectrumControl",e.toString());
                    Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_invalid) + value, Toast.LENGTH_LONG).show();
                    return;
                }
                // Both forms are logged: bvalue keeps exact decimal digits, while dvalue may
                // round.
                Log.d("SpectrumControl","bvalue = " + bvalue);
                Log.d("SpectrumControl","dvalue = " + dvalue);

                // Built from strings so products stay exact. multiply keeps the scale of the typed
                // number, so 2.5 × 1000000 prints as 2500000.0.
                BigDecimal gNum = new BigDecimal("1000000000");
                BigDecimal mNum = new BigDecimal("1000000");
                BigDecimal kNum = new BigDecimal("1000");
                BigDecimal resultNum;
                Log.d("SpectrumControl","devicename = " + devicename);
                // Only CA5G and ONA targets get a default name here. Every
                // devicename.substring(0,4) call below throws when the name is shorter than four
                // characters, so it must hold at least four by this point.
                if (devicename.length() == 0){

                    if (mTargetType.equals("CA5G")){
                        devicename = "CA5000";
                    } else if (mTargetType.equals("ONA")){
                        devicename = "ONA-800";
                    }
                }
                String unit;
                // keypayType picks the setting, as the showKeypad calls pair them: 1 span, 2
                // reference, 3 scale, 4 attenuation, 5 external offset, 7 average, 8 hold time, 9
                // limit, 10 measure bandwidth, 11 center, 12 start, 13 stop, 14 and 16 sensitivity
                // span and attenuation, 17 tracking, and 21 to 23 gate delay, length and period.
                // Case 0 sends a plain frequency under keypadTitle, 18 moves a marker, and 19 sets
                // span with the gate span command.
                switch(keypayType){
                    // Plain frequency. A JD78 device accepts values strictly between 9000 Hz and 8
                    // GHz, and a JD74 device strictly between 100 kHz and 4 GHz; 9000 exactly is
                    // refused on JD78. Other targets get the bare number text, with Hz passed as a
                    // separate argument.
                    case 0:
                        // The min and max hold traces restart from the new setting; most cases
                        // that change the sweep begin the same way.
                        mService.setMin_reset();
                        mService.setMax_reset();

                        unit = tv_keypad_unit.getText().toString();
                        Log.d("SpectrumControl","unit = " + unit);
                        // A label with no match, such as Hz, leaves bvalue unscaled; for example,
                        // 3 with kHz becomes 3000.
                        switch(unit){
                            case "GHz":
                                resultNum = bvalue.multiply(gNum);
                                bvalue = resultNum;
                                break;
                            case "MHz":
                                resultNum = bvalue.multiply(mNum);
                                bvalue = resultNum;
                                break;
                            case "kHz":
                                resultNum = bvalue.multiply(kNum);
                                bvalue = resultNum;
                                break;
                        }
                        Log.d("SpectrumControl","convert > bvalue = " + bvalue);
                        Log.d("SpectrumControl","convert > bvalue.doubleValue = " + bvalue.doubleValue());

                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if (bvalue.doubleValue() >= 8000000000.0 ||
                                    bvalue.doubleValue() <= 9000)
                            {
                                Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_freq_8_center), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (bvalue.doubleValue() >= 4000000000.0 ||
                                    bvalue.doubleValue() <= 100000)
                            {
                                Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_freq_4_center), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }

                        if (mTargetType.equals("CA5G"))
                        {
                            if (bvalue.doubleValue() >= 6000000000.0 ||
                                    bvalue.doubleValue() <= 100000)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_freq_center), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                            }
                        }
                        // toPlainString writes the number without an exponent, so text like 1E+9
                        // never reaches the instrument.
                        String resStr = bvalue.toPlainString();
                        Log.d("SpectrumControl","convert > resStr = " + bvalue.toPlainString());

                        // CA4G takes a setup packet of title, value and unit. Other targets get
                        // the value through sendEquip5GPacket, with strCmd holding the same number
                        // text.
                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, resStr, "Hz");
                        }else{
                            strCmd = resStr;
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "Hz");
                        }
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        break;
                    // Span. Its own range is checked first, then center ± span/2 must stay inside
                    // the device range. Example on JD74 with center 1 GHz: span 3 GHz gives stop
                    // 2.5 GHz, which is allowed, but start −0.5 GHz, below 100 kHz, so it is
                    // refused with the span message.
                    case 1:
                        mService.setMin_reset();
                        mService.setMax_reset();

                        unit = tv_keypad_unit.getText().toString();
                        Log.d("SpectrumControl","unit = " + unit);
                        switch(unit){
                            case "GHz":
                                resultNum = bvalue.multiply(gNum);
                                bvalue = resultNum;
                                break;
                            case "MHz":
                                resultNum = bvalue.multiply(mNum);
                                bvalue = resultNum;
                                break;
                            case "kHz":
                                resultNum = bvalue.multiply(kNum);
                                bvalue = resultNum;
                                break;
                        }
                        Log.d("SpectrumControl","convert > bvalue = " + bvalue);
                        Log.d("SpectrumControl","convert > bvalue.doubleValue = " + bvalue.doubleValue());

                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            // JD78 span runs from 9000 Hz to 7999991000 Hz inclusive; the JD74
                            // check below accepts 100 kHz up to, but not including, 4 GHz.
                            if (bvalue.doubleValue() > 7999991000.0 ||
                                    bvalue.doubleValue() < 9000)
                            {
                                Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_8), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (bvalue.doubleValue() >= 4000000000.0 ||
                                    bvalue.doubleValue() < 100000)
                            {
                                Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_4), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }

                        // CA5G and ONA take spans from 1000 Hz to 5999991000 Hz. m_bUpdateFlag
                        // goes false on each refusal and after the value is sent, and true while
                        // the checks pass.
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                            if (bvalue.doubleValue() < 1000){
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_span), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                m_bUpdateFlag = false;
                                return;
                            }else{
                                m_bUpdateFlag = true;
                            }
                            if (bvalue.doubleValue() > 5999991000.0 ||
                                    bvalue.doubleValue() < 1000)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_span), Toast.LENGTH_LONG).show();
                                m_bUpdateFlag = false;
                                Log.d("SpectrumControl","Span - 6g center freq error!" + bvalue);
                                return;
                            }else{
                                m_bUpdateFlag = true;
                            }
                        }
                        // mCenterFreq must be numeric text; parseDouble throws otherwise, and the
                        // click ends with that exception.
                        double fCenter = Double.parseDouble(mCenterFreq);
                        double fFreqval;
                        // Stop edge = center + span/2; for example, center 2 GHz and span 1 GHz
                        // give 2.5 GHz.
                        fFreqval = fCenter + bvalue.doubleValue()/2;
                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if (fFreqval > 8000000000.0)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_8_stop), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (fFreqval > 4000000000.0)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_4_stop), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        // Start edge = center − span/2, checked against the lower device limit.
                        fFreqval = fCenter - bvalue.doubleValue()/2;
                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if (fFreqval < 9000)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_8), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (fFreqval < 100000)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_4), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }

                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if (fFreqval < 9000)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_8_start), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (fFreqval < 100000)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_4_start), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }

                        // resStr is rebuilt from the same bvalue and holds the span in Hz without
                        // an exponent.
                        resStr = bvalue.toPlainString();
                        Log.d("SpectrumControl","convert > resStr = " + bvalue.toPlainString());

                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, resStr, "Hz");
                        }else{
                            // While gated sweep is on, the gate span command is used; otherwise
                            // the interference span command. Either way, the span is recorded
                            // locally in Hz and m_bUpdateFlag is cleared.
                            if (mTDD_isGatedSweepOn){
                                strCmd = "SPECtrum:GATE:FREQuency:SPAN " + resStr + " " + "Hz";
                            }else{
                                strCmd = "INTERference:FREQuency:SPAN " + resStr + " " + "Hz";
                            }
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "Hz");
                            updateSpectrumValue(STR_SPAN, resStr);
                            m_bUpdateFlag = false;
                        }

                        btmFlipper.setDisplayedChild(keypayCallViewno);

                        // Channel power modes (measure mode 1 or 2) need the measure bandwidth to
                        // fit in the span. A wider bandwidth shrinks to the span, and the chart
                        // gets the new width and tracking position. Example: measure bandwidth 5
                        // MHz with a new span of 2 MHz sets mMeasureBW to 2 MHz.
                        if (mMeasureMode >= 1){ // CHP TableView
                            // Band count from the tracking position, computed again below after
                            // mSpan and mMeasureBW change.
                            mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                            if (mMeasureBW > bvalue.doubleValue()){
                                mMeasureBW = (float) bvalue.doubleValue();
                                mSpan = resStr;
                                mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                                Log.d("SpectrumControl","Change SPAN RES > mMeasureBW_banCnt = " + mMeasureBW_banCnt);
                                mService.setChbw(mMeasureBW);
                                mService.setmMeasureMode(mMeasureMode, mTrackingPos);
                            }
                        }
                        break;
                    // Reference level in dBm, accepted from −150 to 100 inclusive for every
                    // target.
                    case 2:
                        mService.setMin_reset();
                        mService.setMax_reset();
                        // A failing value shows a range message chosen by target; CA4G and the
                        // others have separate texts.
                        if ((dvalue > 100.00) || (dvalue < -150.00)){
                            Log.d("SpectrumControl",dvalue + "is invalid value.");
                            if (mTargetType.equals("CA4G")){
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_ref), Toast.LENGTH_LONG).show();
                            } else{
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_ca5g_ref), Toast.LENGTH_LONG).show();
                            }
                            tv_keypad_value.setText("");
                            return;
                        }
                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, value, "dBm");
                        } else{
                            // Non-CA4G targets get a decimal form: text with a dot is formatted to
                            // two places, and text without one gets ".0". Example: "-20" becomes
                            // "-20.0", and "-20.5" becomes "-20.50". The same value goes to both
                            // SPECtrum and INTERference.
                            if (value.contains(".")){
                                double fVal = Double.parseDouble(value);
                                value = String.format("%.2f", fVal);
                            }else{
                                value += ".0";
                            }
                            strCmd = "SPECtrum:AMPlitude:REFerence " + value;
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "dBm");
                            strCmd = "INTERference:AMPlitude:REFerence " + value;
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "dBm");
                            Log.d("SpectrumControl","Reference Level = " + value);
                            updateSpectrumValue(STR_REF, value);
                        }
                        btmFlipper.setDisplayedChild(keypayCallViewno);

                        break;
                    // Scale per division in dB, 1 to 20 inclusive; the text is sent unchanged.
                    case 3:
                        mService.setMin_reset();
                        mService.setMax_reset();
                        if ((dvalue > 20.0) || (dvalue < 1.0)){
                            Log.d("SpectrumControl",dvalue + "is invalid value.");
                            if (mTargetType.equals("CA4G")){
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_scale), Toast.LENGTH_LONG).show();
                            } else{
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_ca5g_scale), Toast.LENGTH_LONG).show();
                            }
                            tv_keypad_value.setText("");
                            return;
                        }
                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, value, "dB");
                        } else{
                            strCmd = "SPECtrum:AMPlitude:SCALe " + value;
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "dB");
                            strCmd = "INTERference:AMPlitude:SCALe " + value;
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "dB");
                            updateSpectrumValue(STR_SCALE, value);
                        }
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        break;
                    // External offset in dB: CA4G accepts −120 to 120, other targets −120 to 100.
                    case 5:
                        mService.setMin_reset();
                        mService.setMax_reset();
                        if (mTargetType.equals("CA4G")){
                            if ((dvalue > 120.0) || (dvalue < -120.0)){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_exoff), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if ((dvalue > 100.0) || (dvalue < -120.0)){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_ca5g_exoff), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        Log.d("SpectrumControl","ExOFF = " + value + " / " + dvalue + " / " + bvalue);
                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, value, "dB");
                        } else{
                            // For non-CA4G targets the text is normalized: a dot means two
                            // decimals, while text without one goes through Float and × 1.0, so
                            // "5" becomes "5.0". Sending an offset also records the offset mode as
                            // On.
                            String value_ = value;
                            if (value.contains(".")){
                                double fVal = Double.parseDouble(value);
                                value_ = String.format("%.2f", fVal);
                            }else{
                                value_ = String.valueOf(Float.parseFloat(value_)*1.0);
                            }
                            strCmd = "SPECtrum:AMPlitude:EXTernal " + value_;
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "dB");
                            strCmd = "INTERference:AMPlitude:EXTernal " + value_;
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "dB");
                            Log.d("SpectrumControl","External Offset = " + value_);
                            updateSpectrumValue(STR_EXTOFF, value_);
                            updateSpectrumValue(STR_EXTOFFMODE, "On");
                        }
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        break;
                    // Attenuation in dB: JD78 0 to 55, JD74 0 to 50, CA5G and ONA 0 to 55, and
                    // always a multiple of 5. Example: 25 passes, while 12 and 12.5 are refused by
                    // the modulo test.
                    case 4:
                        mService.setMin_reset();
                        mService.setMax_reset();
                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if ((dvalue > 55.0) || (dvalue < 0.0)){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_atten_8), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        else if (devicename.substring(0,4).equals("JD74"))
                        {
                            if ((dvalue > 50.0) || (dvalue < 0.0)){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_atten_4), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                            if ((dvalue > 55.0) || (dvalue < 0.0)){
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_ca5g_atten), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        // The multiple-of-5 refusal keeps the typed text, unlike the range
                        // refusals above it.
                        if ((dvalue % 5) != 0){
                            Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_atten_mat5), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, value, "dB");
                        } else{
                            strCmd = "SPECtrum:AMPlitude:ATTenuation " + value;
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "dB");
                            strCmd = "INTERference:AMPlitude:ATTenuation " + value;
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "dB");
                            updateSpectrumValue(STR_ATTEN, value);
                            updateSpectrumValue(STR_ATTENMODE, "Manual");
                            // Above 20 dB with preamp On, updatePreamp runs. The preamp tap
                            // handlers for these targets refuse to switch on above 20 dB.
                            if ((dvalue > 20.0) && (mPreamp.equals("On")))
                                updatePreamp();
                        }
                        btmFlipper.setDisplayedChild(keypayCallViewno);

                        break;
                    // Hold interval in seconds, up to 1000. 0 shows the unlimited label and stops
                    // the hold timer. Other values show whole seconds: 2.7 shows "2 s" and becomes
                    // a 2 s interval.
                    case 8:
                        if (mTargetType.equals("CA4G")){
                            if ((dvalue > 1000) ){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_interval), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if ((dvalue > 1000) ){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_ca5g_interval), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        if (dvalue == 0){
                            tv_hold_time1.setText(R.string.unlimited);
                        }
                        else{
                            tv_hold_time1.setText((int)dvalue + " s" );
                        }
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        // The log prints the previous interval, because it runs before
                        // mMinMax_interval is reassigned.
                        Log.d("SpectrumControl","KEYPAD_TYPE_HOLDTIME mMinMax_interval = " + mMinMax_interval);
                        mMinMax_interval = (int)dvalue;
                        if (mMinMax_interval == 0)
                            holdtimer(false);
                        else
                            holdtimer(true);
                        break;
                    // Measure bandwidth in Hz, from 1000 up to the current span. In measure modes
                    // above 0, the band centred on mTrackingPosFreq must also lie within start and
                    // stop.
                    case 10:
                        Log.d("SpectrumControl","bvalue = " + bvalue);
                        unit = tv_keypad_unit.getText().toString();
                        Log.d("SpectrumControl","unit = " + unit);
                        switch(unit){
                            case "GHz":
                                resultNum = bvalue.multiply(gNum);
                                bvalue = resultNum;
                                break;
                            case "MHz":
                                resultNum = bvalue.multiply(mNum);
                                bvalue = resultNum;
                                break;
                            case "kHz":
                                resultNum = bvalue.multiply(kNum);
                                bvalue = resultNum;
                                break;
                        }
                        Log.d("SpectrumControl","convert > bvalue = " + bvalue);
                        Log.d("SpectrumControl","convert > bvalue.doubleValue = " + bvalue.doubleValue());
                        if (mTargetType.equals("CA4G")){
                            if (bvalue.doubleValue() > Double.valueOf(mSpan) ||
                                    bvalue.doubleValue() < 1000){
                                Log.d("SpectrumControl",bvalue.doubleValue() + "is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_bw), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if (bvalue.doubleValue() > Double.valueOf(mSpan) ||
                                    bvalue.doubleValue() < 1000){
                                Log.d("SpectrumControl",bvalue.doubleValue() + "is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_ca5g_bw), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }

                        if (mMeasureMode > 0){
                            // Example: start 100 MHz, stop 200 MHz, tracking 110 MHz. 30 MHz is
                            // refused, since 110 − 15 = 95 MHz falls below start; 20 MHz fits,
                            // since 110 − 10 = 100 MHz is not below it.
                            double banbw = bvalue.doubleValue() / 2.0;
                            if (Double.parseDouble(mTrackingPosFreq) - banbw < Double.parseDouble(mStartFreq) ||
                                    Double.parseDouble(mTrackingPosFreq) + banbw > Double.parseDouble(mStopFreq)){
                                Log.d("SpectrumControl","input bw = " + bvalue.doubleValue() + " is invalid value.");
                                Log.d("SpectrumControl","input bw mTrackingPosFreq  = " + mTrackingPosFreq);
                                Log.d("SpectrumControl","input bw banbw  = " + banbw);
                                Log.d("SpectrumControl","input bw mStartFreq  = " + mStartFreq);
                                Log.d("SpectrumControl","input bw mStopFreq  = " + mStopFreq);
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_invalid_tracking), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        resStr = bvalue.toPlainString();
                        Log.d("SpectrumControl","convert > resStr = " + resStr);
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        // Both labels format the value through convertToStringRepresentation; the
                        // second adds the integrated bandwidth caption.
                        tv_measure_bw_value.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(resStr), true));
                        tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw) + ": " + EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(resStr), true));
                        Log.d("SpectrumControl","convert > resStr final = " + Double.parseDouble(resStr));
                        Log.d("SpectrumControl","convert > resStr final bw = " + Double.parseDouble(resStr));
                        // mMeasureBW is updated before the band count is computed again and before
                        // the chart receives width, mode and position; setChpBarWidth then redraws
                        // the bar.
                        mMeasureBW = (float) bvalue.doubleValue();
                        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                        Log.d("SpectrumControl","Change MEAURE > mMeasureBW_banCnt = " + mMeasureBW_banCnt);
                        mService.setChbw((float) bvalue.doubleValue());
                        mService.setmMeasureMode(mMeasureMode, mTrackingPos);
                        setChpBarWidth();
                        break;
                    // Averaging count, 1 to 100 inclusive; the text is sent as typed with no unit.
                    case 7:
                        mService.setMin_reset();
                        mService.setMax_reset();
                        if ((dvalue > 100.0) || (dvalue < 1.0)){
                            Log.d("SpectrumControl",dvalue + "is invalid value.");
                            if (mTargetType.equals("CA4G")){
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_avg), Toast.LENGTH_LONG).show();
                            } else{
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_ca5g_avg), Toast.LENGTH_LONG).show();
                            }
                            tv_keypad_value.setText("");
                            return;
                        }
                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, value, "");
                        } else{
                            strCmd = "SPECtrum:AVERage " + value;
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "");
                            strCmd = "INTERference:AVERage " + value;
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "");
                            updateSpectrumValue(STR_AVERAGE, value);
                        }
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        break;
                    // Limit line in dBm: CA4G −200 to 200, others −120 to 100. The value is cast
                    // to int, truncating toward zero, so −50.7 becomes −50. The label then shows
                    // mPowerLimit_current as setLimitlineValue left it, and the chart gets the
                    // same value.
                    case 9:
                        if (mTargetType.equals("CA4G")){
                            if ((dvalue > 200.0) || (dvalue < -200.0)){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_limit), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if ((dvalue > 100.0) || (dvalue < -120.0)){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_ca5g_limit), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        setLimitlineValue((int)dvalue);
                        tv_limit_value.setText(String.valueOf(mPowerLimit_current));
                        mService.setLimitline(mPowerLimit_current);

                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        break;

					// Start frequency: JD78 9000 Hz to 7999991000 Hz, JD74 100 kHz to 3999900000
					// Hz, and CA5G and ONA 9000 Hz to 5999999000 Hz, all inclusive.
					case 12:
						mService.setMin_reset();
						mService.setMax_reset();
						
						unit = tv_keypad_unit.getText().toString();
						Log.d("SpectrumControl","unit = " + unit);
						switch(unit){
						case "GHz":
							resultNum = bvalue.multiply(gNum);
							bvalue = resultNum;
							break;
						case "MHz":
							resultNum = bvalue.multiply(mNum);
							bvalue = resultNum;
							break;
						case "kHz":
							resultNum = bvalue.multiply(kNum);
							bvalue = resultNum;
							break;
						}
						Log.d("SpectrumControl","convert > bvalue = " + bvalue);
						Log.d("SpectrumControl","convert > bvalue.doubleValue = " + bvalue.doubleValue());
						if (devicename.substring(0,4).equals("JD78"))
						{
							if (bvalue.doubleValue() > 7999991000.0 ||
								bvalue.doubleValue() < 9000)
							{
								Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
								Toast.makeText(SpectrumControl_backup.this, 
										getString(R.string.specCtrl_toast_err_freq_8_start), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							} 
						}
						else if(devicename.substring(0,4).equals("JD74"))
						{
							if (bvalue.doubleValue() > 3999900000.0 ||
								bvalue.doubleValue() < 100000)
							{
								Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
								Toast.makeText(SpectrumControl_backup.this, 
										getString(R.string.specCtrl_toast_err_freq_4_start), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							} 
						}
						if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
							if (bvalue.doubleValue() < 9000){
								Toast.makeText(SpectrumControl_backup.this, 
										getString(R.string.specCtrl_toast_err_ca5g_6g_freq_start), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								m_bUpdateFlag = false;
								return;
							}else{
								m_bUpdateFlag = true;
							}
							if (bvalue.doubleValue() > 5999999000.0)
							{
								Toast.makeText(SpectrumControl_backup.this, 
										getString(R.string.specCtrl_toast_err_ca5g_6g_freq_start), Toast.LENGTH_LONG).show();
								m_bUpdateFlag = false;
								return;
							}else{
								m_bUpdateFlag = true;
							}
						}
						
						resStr = bvalue.toPlainString();
						Log.d("SpectrumControl","convert > resStr = " + bvalue.toPlainString());
						if (mTargetType.equals("CA4G")){
							sendEquipSetupPacket(keypadTitle, resStr, "Hz");
						}else{
							// Start goes to SPECtrum first, then INTERference, each with " Hz"
							// inside the command text and both built from resStr.
							strCmd = "SPECtrum:FREQuency:STARt " + resStr + " Hz";
							sendEquip5GPacket(keypadTitle, strCmd, 2, "Hz");
							strCmd = "INTERference:FREQuency:STARt " + resStr + " Hz";
							Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
							sendEquip5GPacket(keypadTitle, strCmd, 2, "Hz");
							updateSpectrumValue(STR_STARTFREQ, resStr);
							m_bUpdateFlag = false;
						}
						btmFlipper.setDisplayedChild(keypayCallViewno);
						break;
                    // Stop frequency: JD78 18000 Hz to 8 GHz, JD74 200 kHz to 4 GHz, and CA5G and
                    // ONA 10000 Hz to 6 GHz, all inclusive.
                    case 13:
                        mService.setMin_reset();
                        mService.setMax_reset();

                        unit = tv_keypad_unit.getText().toString();
                        Log.d("SpectrumControl","unit = " + unit);
                        switch(unit){
                            case "GHz":
                                resultNum = bvalue.multiply(gNum);
                                bvalue = resultNum;
                                break;
                            case "MHz":
                                resultNum = bvalue.multiply(mNum);
                                bvalue = resultNum;
                                break;
                            case "kHz":
                                resultNum = bvalue.multiply(kNum);
                                bvalue = resultNum;
                                break;
                        }
                        Log.d("SpectrumControl","convert > bvalue = " + bvalue);
                        Log.d("SpectrumControl","convert > bvalue.doubleValue = " + bvalue.doubleValue());
                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if (bvalue.doubleValue() > 8000000000.0 ||
                                    bvalue.doubleValue() < 18000)
                            {
                                Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_freq_8_stop), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (bvalue.doubleValue() > 4000000000.0 ||
                                    bvalue.doubleValue() < 200000)
                            {
                                Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_freq_4_stop), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){

                            if (bvalue.doubleValue() < 10000){
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_freq_stop), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                m_bUpdateFlag = false;
                                return;
                            }else{
                                m_bUpdateFlag = true;
                            }
                            if (bvalue.doubleValue() > 6000000000.0)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_freq_stop), Toast.LENGTH_LONG).show();
                                m_bUpdateFlag = false;
                                return;
                            }else{
                                m_bUpdateFlag = true;
                            }
                        }

                        resStr = bvalue.toPlainString();
                        Log.d("SpectrumControl","convert > resStr = " + bvalue.toPlainString());
                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, resStr, "Hz");
                        }else{
                            strCmd = "SPECtrum:FREQuency:STOP " + resStr + " Hz";
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "Hz");
                            strCmd = "INTERference:FREQuency:STOP " + resStr + " Hz";
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "Hz");
                            updateSpectrumValue(STR_STOPFREQ, resStr);
                            m_bUpdateFlag = false;
                        }
                        btmFlipper.setDisplayedChild(keypayCallViewno);

						break;
					// Moves the active marker to a typed frequency, which must lie within start
					// and stop. The index is (f − start) / (span / 500), computed in whole
					// numbers.
					case 18:
						unit = tv_keypad_unit.getText().toString();
						Log.d("SpectrumControl","unit = " + unit);
					    switch(unit){
					    case "GHz":
					        resultNum = bvalue.multiply(gNum);
					        bvalue = resultNum;
					        break;
					    case "MHz":
					        resultNum = bvalue.multiply(mNum);
					        bvalue = resultNum;
					        break;
					    case "kHz":
					        resultNum = bvalue.multiply(kNum);
					        bvalue = resultNum;
					        break;
					    }
						Log.d("SpectrumControl","convert > bvalue = " + bvalue);
						Log.d("SpectrumControl","convert > bvalue.doubleValue = " + bvalue.doubleValue());
						Log.d("SpectrumControl","convert > mStartFreq = " + mStartFreq);
						Log.d("SpectrumControl","convert > mStopFreq = " + mStopFreq);
						if (bvalue.doubleValue() < Double.parseDouble(mStartFreq) ||
							bvalue.doubleValue() > Double.parseDouble(mStopFreq)){
							Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
							Toast.makeText(SpectrumControl_backup.this, 
									getString(R.string.specCtrl_toast_err_invalid_tracking), Toast.LENGTH_LONG).show();
							tv_keypad_value.setText("");
							return;
						}

						// Example: start 100 MHz, span 50 MHz and f 110 MHz give a step of 100
						// kHz, an offset of 10 MHz and index 100. Long.valueOf needs mStartFreq
						// and mSpan as integer text; a decimal point throws.
						long lcha = (bvalue.longValue() - ((Long.valueOf(mStartFreq))));
						Log.d("SpectrumControl","convert > lcha = " + lcha);
						int mIndex = (int)(lcha/(Long.valueOf(mSpan)/500));
						Log.d("SpectrumControl","convert > mIndex = " + mIndex);
						Log.d("SpectrumControl","convert > activeMarkerNo = " + activeMarkerNo);
						// The chart and isMarkerPosition get the same index, so the marker table
						// and the chart agree.
						mService.setActiveMarkerXvalue(activeMarkerNo, mIndex);
						isMarkerPosition[activeMarkerNo] = mIndex;
						break;

					// Span for the sensitivity mode, with the same range and center ± span/2
					// checks as the main span. It is stored in mSensitivity_Span and applied
					// through updateSensitivityMode key 0.
					case 14:
						mService.setMin_reset();
						mService.setMax_reset();

						unit = tv_keypad_unit.getText().toString();
						Log.d("SpectrumControl","unit = " + unit);
						switch(unit){
						case "GHz":
							resultNum = bvalue.multiply(gNum);
							bvalue = resultNum;
							break;
						case "MHz":
							resultNum = bvalue.multiply(mNum);
							bvalue = resultNum;
							break;
						case "kHz":
							resultNum = bvalue.multiply(kNum);
							bvalue = resultNum;
							break;
						}
						Log.d("SpectrumControl","convert > bvalue = " + bvalue);
						Log.d("SpectrumControl","convert > bvalue.doubleValue = " + bvalue.doubleValue());
						if (devicename.substring(0,4).equals("JD78"))
						{
							if (bvalue.doubleValue() > 7999991000.0 ||
									bvalue.doubleValue() < 9000)
							{
								Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value. E#1");
								Toast.makeText(SpectrumControl_backup.this, 
										getString(R.string.specCtrl_toast_err_span_8), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							} 
						}
						else if(devicename.substring(0,4).equals("JD74"))
						{
							if (bvalue.doubleValue() >= 4000000000.0 ||
									bvalue.doubleValue() < 100000)
							{
								Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.E#2");
								Toast.makeText(SpectrumControl_backup.this, 
										getString(R.string.specCtrl_toast_err_span_4), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							} 
						}
						if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
							if (bvalue.doubleValue() < 1000){
								Toast.makeText(SpectrumControl_backup.this, 
										getString(R.string.specCtrl_toast_err_ca5g_6g_span), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								m_bUpdateFlag = false;
								return;
							}else{
								m_bUpdateFlag = true;
							}
							if (bvalue.doubleValue() > 5999991000.0 ||
									bvalue.doubleValue() < 1000)
							{
								Toast.makeText(SpectrumControl_backup.this, 
										getString(R.string.specCtrl_toast_err_ca5g_6g_span), Toast.LENGTH_LONG).show();
								m_bUpdateFlag = false;
								Log.d("SpectrumControl","Span - 6g center freq error!" + bvalue);
								return;
							}else{
								m_bUpdateFlag = true;
							}
						}
						// fCenter and fFreqval were declared in the span case; each case assigns
						// them before reading them.
						fCenter = Double.parseDouble(mCenterFreq);
						fFreqval = fCenter - bvalue.doubleValue()/2;
						Log.d("SpectrumControl","fCenter- = " + fCenter);
						Log.d("SpectrumControl","fFreqval- = " + fFreqval);
						if (devicename.substring(0,4).equals("JD78"))
						{
							if (fFreqval < 9000)
							{
								Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.E#3");
								Toast.makeText(SpectrumControl_backup.this, 
										getString(R.string.specCtrl_toast_err_span_8_start), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							} 
						}
						else if(devicename.substring(0,4).equals("JD74"))
						{
							if (fFreqval < 100000)
							{
								Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.E#4");
								Toast.makeText(SpectrumControl_backup.this, 
										getString(R.string.specCtrl_toast_err_span_4_start), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							} 
						}
						fFreqval = fCenter + bvalue.doubleValue()/2;
						Log.d("SpectrumControl","fFreqval+ = " + fFreqval);
						if (devicename.substring(0,4).equals("JD78"))
						{
							if (fFreqval > 8000000000.0)
							{
								Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.E#5");
								Toast.makeText(SpectrumControl_backup.this, 
										getString(R.string.specCtrl_toast_err_span_8_stop), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							}
						}else if(devicename.substring(0,4).equals("JD74"))
						{
							if (fFreqval > 4000000000.0)
							{
								Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.E#6");
								Toast.makeText(SpectrumControl_backup.this, 
										getString(R.string.specCtrl_toast_err_span_4_stop), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							}
						}

						resStr = bvalue.toPlainString();
						Log.d("SpectrumControl","convert > resStr = " + bvalue.toPlainString());

						if (mTargetType.equals("CA4G")){
							sendEquipSetupPacket(keypadTitle, resStr, "Hz");
						}else{
							// Gate span and interference span both get the value here, with an
							// empty unit argument passed to sendEquip5GPacket.
							strCmd = "SPECtrum:GATE:FREQuency:SPAN " + resStr + " Hz";
							sendEquip5GPacket(keypadTitle, strCmd, 2, "");
							strCmd = "INTERference:FREQuency:SPAN " + resStr + " Hz";
							Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
							sendEquip5GPacket(keypadTitle, strCmd, 2, "");
							updateSpectrumValue(STR_SPAN, resStr);
						}
						mSensitivity_Span = resStr;
						btmFlipper.setDisplayedChild(keypayCallViewno);
						updateSensitivityMode(0, mSensitivity_Span);
						break;
					// Sensitivity RBW applies mSensitivity_Rbw again under key 1; the typed value
					// is not read.
					case 15:
						updateSensitivityMode(1, mSensitivity_Rbw);
						break;
					// Sensitivity attenuation uses the same device limits and multiple-of-5 rule
					// as case 4. Above 10 dB with sensitivity preamp "1", preamp is pushed as "0"
					// first. The stored value drops any fraction, so 15.0 becomes "15".
					case 16:
						if (devicename.substring(0,4).equals("JD78"))
						{
							if ((dvalue > 55.0) || (dvalue < 0.0)){
								Log.d("SpectrumControl",dvalue + "is invalid value.");
								Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_atten_8), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							}
						}
						else if (devicename.substring(0,4).equals("JD74"))
						{
							if ((dvalue > 50.0) || (dvalue < 0.0)){
								Log.d("SpectrumControl",dvalue + "is invalid value.");
								Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_atten_4), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							}
						}
						if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
							if ((dvalue > 55.0) || (dvalue < 0.0)){
								Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_ca5g_atten), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							}
						}
						if ((dvalue % 5) != 0){
							Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_atten_mat5), Toast.LENGTH_LONG).show();
							return;
						}
						if ((dvalue > 10) && (mSensitivity_Preamp.equals("1"))){
							mSensitivity_Preamp = "0";
							updateSensitivityMode(3, mSensitivity_Preamp);
						}
						mSensitivity_Atten = String.valueOf((int)dvalue);
						btmFlipper.setDisplayedChild(keypayCallViewno);
						updateSensitivityMode(2, mSensitivity_Atten);
						break;
                    // Center frequency. Effective ranges: JD78 13500 Hz to 7999995500 Hz; JD74 150
                    // kHz to 3999950000 Hz, because the wider first check is followed by two
                    // narrower ones; CA5G and ONA 9500 Hz to 5999999500 Hz.
                    case 11:
                        mService.setMin_reset();
                        mService.setMax_reset();

                        unit = tv_keypad_unit.getText().toString();
                        Log.d("SpectrumControl","unit = " + unit);
                        switch(unit){
                            case "GHz":
                                resultNum = bvalue.multiply(gNum);
                                bvalue = resultNum;
                                break;
                            case "MHz":
                                resultNum = bvalue.multiply(mNum);
                                bvalue = resultNum;
                                break;
                            case "kHz":
                                resultNum = bvalue.multiply(kNum);
                                bvalue = resultNum;
                                break;
                        }
                        Log.d("SpectrumControl","convert > bvalue = " + bvalue);
                        Log.d("SpectrumControl","convert > bvalue.doubleValue = " + bvalue.doubleValue());
                        double dStartf = Double.parseDouble(mStartFreq);
                        double dStopf = Double.parseDouble(mStopFreq);
                        double dfvalue = bvalue.doubleValue();
                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if (dfvalue > 7999995500.0 || dfvalue < 13500)
                            {
                                Log.d("SpectrumControl",dfvalue + " is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_freq_8_center_135), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                            if (dfvalue > 7999995500.0)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_freq_8_center_135), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        Log.d("SpectrumControl"," dfvalue = " + dfvalue);
                        Log.d("SpectrumControl"," dStartf = " + dStartf);
                        Log.d("SpectrumControl"," dStopf = " + dStopf);
                        if (devicename.substring(0,4).equals("JD74"))
                        {
                            if (dfvalue >= 4000000000.0 || dfvalue <= 100000)
                            {
                                Log.d("SpectrumControl",dfvalue + " is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_freq_4_center), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                            if (dfvalue < 150000)
                            {
                                Log.d("SpectrumControl",dfvalue + " is invalid value. MIN");
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_freq_4_center), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                            if (dfvalue > 3999950000.0)
                            {
                                Log.d("SpectrumControl",dfvalue + " is invalid value. MAX");
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_freq_4_center), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                            if (bvalue.doubleValue() < 9500){
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_freq_center), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                m_bUpdateFlag = false;
                                return;
                            }else{
                                m_bUpdateFlag = true;
                            }
                            if (bvalue.doubleValue() > 5999999500.0)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_freq_center), Toast.LENGTH_LONG).show();
                                m_bUpdateFlag = false;
                                return;
                            }else{
                                m_bUpdateFlag = true;
                            }
                        }

                        resStr = bvalue.toPlainString();
                        Log.d("SpectrumControl","convert > resStr = " + bvalue.toPlainString());
                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, resStr, "Hz");
                        }else{
                            strCmd = "SPECtrum:FREQuency:CENTer " + resStr + " Hz";
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "Hz");
                            // A 100 ms pause separates the SPECtrum and INTERference center
                            // commands. It runs on the UI thread and blocks input for that time.
                            try{
                                Thread.sleep(100);
                            } catch (Exception e){}
                            strCmd = "INTERference:FREQuency:CENTer " + resStr + " Hz";
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "Hz");
                            // Over wifi, the center is queried back, with m_nSendMsgType set to 1
                            // just before the query is sent.
                            if (mConType.equals("wifi")){
                                m_nSendMsgType = 1;
                                sendEquip5GQuerySCPI("SPECtrum:FREQuency:CENTer?", true);
                            }
                            updateSpectrumValue(STR_CENTERFREQ, resStr);
                            m_bUpdateFlag = false;
                        }
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        break;
                    // Tracking frequency for the measure band. The input must lie within start and
                    // stop; in measure modes above 0, the whole band must.
                    case 17:
                        unit = tv_keypad_unit.getText().toString();
                        Log.d("SpectrumControl","unit = " + unit);
                        switch(unit){
                            case "GHz":
                                resultNum = bvalue.multiply(gNum);
                                bvalue = resultNum;
                                break;
                            case "MHz":
                                resultNum = bvalue.multiply(mNum);
                                bvalue = resultNum;
                                break;
                            case "kHz":
                                resultNum = bvalue.multiply(kNum);
                                bvalue = resultNum;
                                break;
                        }
                        Log.d("SpectrumControl","convert > bvalue = " + bvalue);
                        Log.d("SpectrumControl","convert > mMeasureBW = " + mMeasureBW);
                        Log.d("SpectrumControl","convert > bvalue.doubleValue = " + bvalue.doubleValue());
                        Log.d("SpectrumControl","start : " + Double.parseDouble(mStartFreq) + " / stop :" + Double.parseDouble(mStopFreq));
                        if (mMeasureMode > 0){
                            // keep the whole measure band inside the displayed range
                            double banbw = mMeasureBW / 2.0f;
                            // Example: measure bandwidth 10 MHz and start 100 MHz. Tracking 104
                            // MHz is refused, because 104 − 5 = 99 MHz falls below start.
                            if (bvalue.doubleValue() - banbw < Double.parseDouble(mStartFreq) ||
                                    bvalue.doubleValue() + banbw > Double.parseDouble(mStopFreq)){
                                Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_invalid_tracking), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else if (bvalue.doubleValue() < Double.parseDouble(mStartFreq) ||
                                bvalue.doubleValue() > Double.parseDouble(mStopFreq)){
                            Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                            Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_invalid_tracking), Toast.LENGTH_LONG).show();
                            tv_keypad_value.setText("");
                            return;
                        }
                        resStr = bvalue.toPlainString();
                        Log.d("SpectrumControl","convert > resStr = " + bvalue.toPlainString());
                        Log.d("SpectrumControl","input measure mCenterFreq = " + mCenterFreq + " / mSpan = " + mSpan);
                        // 500 trace points, center at index 250
                        long nCenterFreq = Long.parseLong(mCenterFreq);
                        Double fValue = Double.parseDouble(resStr);
                        // Long.parseLong needs mCenterFreq and mSpan as integer text; a decimal
                        // value throws here.
                        long nStep = Long.parseLong(mSpan) / 500;
                        // Index = 250 ± |f − center| / step, where step = span / 500. Example:
                        // center 1 GHz and span 100 MHz give a step of 200 kHz. For f = 1.01 GHz,
                        // 10 MHz / 200 kHz = 50, so the index is 300; f = 0.99 GHz gives 200.
                        if (fValue > nCenterFreq){
                            long nCal = fValue.longValue() - nCenterFreq;
                            // With a span under 500 Hz the step is 0, so the raw Hz offset is used
                            // without division and no division by zero occurs.
                            if (nCal != 0 && nStep != 0){
                                nCal /= nStep;
                            }
                            mTrackingPos = (int)nCal + 250;
                        } else{
                            long nCal = nCenterFreq - fValue.longValue();
                            if (nCal != 0 && nStep != 0){
                                nCal /= nStep;
                            }
                            mTrackingPos = 250 - (int)nCal;
                        }
                        // mTrackingPos is set before moveTrackingPosition runs, and
                        // mTrackingPosFreq right after it.
                        moveTrackingPosition();
                        mTrackingPosFreq = resStr;
                        Log.d("SpectrumControl",">>> mTrackingPos : " + mTrackingPos + " / Freq : " + mTrackingPosFreq);
                        tv_measure_tracking_value.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(resStr), true));
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        // refreshMeasureMode runs after the flip back, so the measure page redraws
                        // with the new position.
                        refreshMeasureMode();
                        break;
                    // Span while gated: JD78 9000 Hz up to, but not including, 8 GHz; JD74 100 kHz
                    // up to, but not including, 4 GHz; CA5G and ONA 1000 Hz to 5999991000 Hz.
                    // Center ± span/2 must also stay inside the device range.
                    case 19:
                        mService.setMin_reset();
                        mService.setMax_reset();

                        unit = tv_keypad_unit.getText().toString();
                        Log.d("SpectrumControl","unit = " + unit);
                        switch(unit){
                            case "GHz":
                                resultNum = bvalue.multiply(gNum);
                                bvalue = resultNum;
                                break;
                            case "MHz":
                                resultNum = bvalue.multiply(mNum);
                                bvalue = resultNum;
                                break;
                            case "kHz":
                                resultNum = bvalue.multiply(kNum);
                                bvalue = resultNum;
                                break;
                        }
                        Log.d("SpectrumControl","convert > bvalue = " + bvalue);
                        Log.d("SpectrumControl","convert > bvalue.doubleValue = " + bvalue.doubleValue());
                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if (bvalue.doubleValue() >= 8000000000.0 ||
                                    bvalue.doubleValue() < 9000)
                            {
                                Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_8), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (bvalue.doubleValue() >= 4000000000.0 ||
                                    bvalue.doubleValue() < 100000)
                            {
                                Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_4), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                            if (bvalue.doubleValue() < 1000){
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_span), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                m_bUpdateFlag = false;
                                return;
                            }else{
                                m_bUpdateFlag = true;
                            }
                            if (bvalue.doubleValue() > 5999991000.0 ||
                                    bvalue.doubleValue() < 1000)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_span), Toast.LENGTH_LONG).show();
                                m_bUpdateFlag = false;
                                Log.d("SpectrumControl","Span - 6g center freq error!" + bvalue);
                                return;
                            }else{
                                m_bUpdateFlag = true;
                            }
                        }
                        fCenter = Double.parseDouble(mCenterFreq);
                        fFreqval = fCenter - bvalue.doubleValue()/2;
                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if (fFreqval < 9000)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_8), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (fFreqval < 100000)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_4), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        fFreqval = fCenter + bvalue.doubleValue()/2;
                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if (fFreqval > 8000000000.0)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_8), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (fFreqval > 4000000000.0)
                            {
                                Toast.makeText(SpectrumControl_backup.this,
                                        getString(R.string.specCtrl_toast_err_span_4), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }

                        resStr = bvalue.toPlainString();
                        Log.d("SpectrumControl","convert > resStr = " + bvalue.toPlainString());
                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, resStr, "Hz");
                        }else{
                            // The unit follows the number with no space, giving text such as
                            // "20000000Hz".
                            strCmd = "SPECtrum:GATE:FREQuency:SPAN " + resStr + "Hz";
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "Hz");
                            strCmd = "INTERference:FREQuency:SPAN " + resStr + "Hz";
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "Hz");
                            updateSpectrumValue(STR_SPAN, resStr);
                        }
                        // TDD span is kept in MHz
                        double fVal = bvalue.doubleValue() / 1000000.0;
                        // Example: 20000000 Hz is kept as "20.0" after division by one million.
                        mTDD_Span = String.valueOf(fVal);
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        // Same shrink rule as the main span: a measure bandwidth wider than the
                        // new span is cut down to it.
                        if (mMeasureMode >= 1){
                            Log.d("SpectrumControl","Change TDD SPAN > mMeasureBW_banCnt = " + mMeasureBW_banCnt);
                            if (mMeasureBW > bvalue.doubleValue()){
                                mSpan = resStr;
                                mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                                mMeasureBW = (float) bvalue.doubleValue();
                                mService.setChbw(mMeasureBW);
                                mService.setmMeasureMode(mMeasureMode, mTrackingPos);
                            }
                        }
                        break;
                    // Gate delay in ms; the unit label is not applied. Delay plus the current
                    // length must not exceed 9.99 ms.
                    case 21:
                        Log.d("SpectrumControl","#tdd KEYPAD_TYPE_TDD_GATEDELAY");
                        Log.d("SpectrumControl","#tdd convert > bvalue = " + bvalue);
                        Log.d("SpectrumControl","#tdd convert > bvalue.doubleValue = " + bvalue.doubleValue());
                        resStr = bvalue.toPlainString();
                        // The plain text is cut to four characters: "1.2345" becomes "1.23", and
                        // "12.5" stays as it is.
                        if (resStr.length() > 4){
                            resStr = resStr.substring(0, 4);
                        }
                        if (mTargetType.equals("CA4G")){
                            if (Float.parseFloat(resStr) + Float.parseFloat(mTDD_GateLength) > 9.99){
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.tdd_settings_GD_err), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if (Float.parseFloat(resStr) + Float.parseFloat(mTDD_GateLength) > 9.99){
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.tdd_settings_ca5g_GD_err), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        // One character means a whole number. Float × 1.0 turns "3" into "3.0", so
                        // the value always shows a decimal point.
                        if (resStr.length() == 1){
                            mTDD_GateDelay = String.valueOf(Float.parseFloat(resStr) * 1.0);
                        }else{
                            mTDD_GateDelay = resStr;
                        }
                        Log.d("SpectrumControl","#tdd Gate Delay value floor ------> " + mTDD_GateDelay);
                        // A typed delay moves the standard signal selection to 2 unless it is
                        // already 2.
                        if (mTDD_StdSignal != 2){
                            setStdSignal(2);
                        }
                        mService.setGateDelay(Double.parseDouble(mTDD_GateDelay), true);
                        Log.d("SpectrumControl","#tdd Gate Delay value ------> " + mTDD_GateDelay);
                        // The chart's length marker sits at delay + length, an absolute end time:
                        // delay 1.0 and length 2.5 put it at 3.5. It moves only when
                        // isGateLengthOn reports it shown.
                        if (mService.isGateLengthOn()){
                            mService.setGateLength(Double.parseDouble(mTDD_GateDelay) + Double.parseDouble(mTDD_GateLength), true);
                        }
                        Log.d("SpectrumControl","#tddf Double.parseDouble(mTDD_GateDelay) * 100 ------> " + Double.parseDouble(mTDD_GateDelay) * 100.0);
                        Log.d("SpectrumControl","#tddf (int) Double.parseDouble(mTDD_GateDelay) * 100 ------> " + (int)(Double.parseDouble(mTDD_GateDelay) * 100.0));
                        Log.d("SpectrumControl","#tddf (int) Double.parseDouble(mTDD_GateDelay) * 100 ------> " + (int)(Float.parseFloat(mTDD_GateDelay) * 100.0f));
                        // mGateDelay and mGateLength hold hundredths of a millisecond, so 1.23 ms
                        // becomes 123.
                        mGateDelay = (int)(Float.parseFloat(mTDD_GateDelay) * 100.0f);
                        mGateLength = (int)(Float.parseFloat(mTDD_GateLength) * 100.0f);
                        Log.d("SpectrumControl","#tddf mGateDelay ------> " + mGateDelay);
                        Log.d("SpectrumControl","#tddf mGateLength ------> " + mGateLength);
                        Log.d("SpectrumControl","#tdd convert > resStr = " + mTDD_GateDelay);
                        Log.d("SpectrumControl","#tdd keypad no : " + keypayCallViewno);
                        tv_tdd_gatedelay_value.setText(mTDD_GateDelay + " ms");
                        tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
                        Double.parseDouble(mTDD_GateDelay);
                        Double.parseDouble(mTDD_GateLength);
                        // CA5G and ONA also push the delay to the instrument and redraw the chart;
                        // for CA4G this case updates only local and chart state.
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                            setTDD_GatedDelay();
                            mService.refreshChart();
                        }
                        Log.d("SpectrumControl","#tdd post keypad no : " + keypayCallViewno);
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        break;
                    // Gate length in ms, with the same four-character cut and 9.99 ms total rule
                    // as the delay. Unlike the delay case, the chart length marker is always
                    // moved, to delay + length.
                    case 22:
                        Log.d("SpectrumControl","#tdd KEYPAD_TYPE_TDD_GATELENGTH");
                        Log.d("SpectrumControl","#tdd convert > bvalue = " + bvalue);
                        Log.d("SpectrumControl","#tdd convert > bvalue.doubleValue = " + bvalue.doubleValue());
                        resStr = bvalue.toPlainString();
                        if (resStr.length() > 4){
                            resStr = resStr.substring(0, 4);
                        }
                        if (mTargetType.equals("CA4G")){
                            if (Float.parseFloat(resStr) + Float.parseFloat(mTDD_GateDelay) > 9.99){
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.tdd_settings_GL_err), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if (Float.parseFloat(resStr) + Float.parseFloat(mTDD_GateDelay) > 9.99){
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.tdd_settings_ca5g_GL_err), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        if (resStr.length() == 1){
                            mTDD_GateLength = String.valueOf(Float.parseFloat(resStr) * 1.0);
                        }else{
                            mTDD_GateLength = resStr;
                        }
                        Log.d("SpectrumControl","#tdd Gate Delay value floor ------> " + mTDD_GateLength);
                        mService.setGateLength(Double.parseDouble(mTDD_GateDelay) + Double.parseDouble(mTDD_GateLength), true);
                        Log.d("SpectrumControl","#tdd Gate Length value ------> " + mGateLength);
                        mGateDelay = (int)(Float.parseFloat(mTDD_GateDelay) * 100.0f);
                        mGateLength = (int)(Float.parseFloat(mTDD_GateLength) * 100.0f);
                        Log.d("SpectrumControl","#tddf mGateDelay ------> " + mGateDelay);
                        Log.d("SpectrumControl","#tddf mGateLength ------> " + mGateLength);
                        if (mTDD_StdSignal != 2){
                            setStdSignal(2);
                        }
                        Log.d("SpectrumControl","#tdd convert > resStr = " + mTDD_GateLength);
                        Log.d("SpectrumControl","#tdd keypad no : " + keypayCallViewno);
                        tv_tdd_gatedelay_value.setText(mTDD_GateDelay + " ms");
                        tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
                        Double.parseDouble(mTDD_GateDelay);
                        Double.parseDouble(mTDD_GateLength);
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                            setTDD_GatedLength();
                            mService.refreshChart();
                        }
                        Log.d("SpectrumControl","#tdd post keypad no : " + keypayCallViewno);
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        break;
                    // Gate period: CA4G up to 10, other targets up to 200000. The check reads the
                    // full text, and the four-character cut comes after it, so "2.500" is stored
                    // as "2.50". ApplyGatePeriod then runs, and this case does not flip pages
                    // itself.
                    case 23:
                        Log.d("SpectrumControl","convert > bvalue = " + bvalue);
                        Log.d("SpectrumControl","convert > bvalue.doubleValue = " + bvalue.doubleValue());
                        resStr = bvalue.toPlainString();
                        if (mTargetType.equals("CA4G")){
                            if (Float.parseFloat(resStr) > 10.0f){
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_period), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if (Float.parseFloat(resStr) > 200000.0f){
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_ca5g_period), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        if (resStr.length() > 4){
                            resStr = resStr.substring(0, 4);
                        }
                        mTDD_GatePeriod = resStr;
                        Log.d("SpectrumControl","convert > resStr = " + bvalue.toPlainString());
                        Log.d("SpectrumControl","keypad no : " + keypayCallViewno);
                        ApplyGatePeriod task = new ApplyGatePeriod();
                        task.execute();
                        break;
					default:
						break;
                }
        }
    });


        ///////////////////////////////////////////////////////////////////
        //////////////////////////////BOTTOM INFO MENU/////////////////////
        ///////////////////////////////////////////////////////////////////

        iv_bottom_exit_freq.setOnClickListener(new View.OnClickListener(){
            // Frequency page exit returns to the main menu page 0.
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });
		
		// btn_info_mode is 0 for center and span entries and 1 for start and stop entries, here
		// and in the bottom info bar. refreshMeasureMode runs right after the keypad opens.
		rl_freq_center.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btn_info_mode = 0;
				showKeypad(2, STR_CENTERFREQ, "MHz", 11, "liCenterFreq", mCenterFreq);
				refreshMeasureMode();
			}
		});
		
		// For CA5G with gated sweep on, the keypad starts from mTDD_Span, which is kept in MHz.
		// Text of up to four characters becomes whole Hz by dropping the fraction and multiplying
		// by a million, so "20.0" gives "20000000"; longer text is passed as it stands.
		rl_freq_span.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btn_info_mode = 0;
				if (mTargetType.equals("CA5G")){
					if (mTDD_isGatedSweepOn){
						String strTmp = "";
						if (mTDD_Span.length() > 4){
							strTmp = mTDD_Span;
						}else{
							double fVal = Double.parseDouble(mTDD_Span);
							long nVal = ((long)fVal)*1000000;
							strTmp = String.valueOf(nVal);
						}
						Log.d("SpectrumControl","tdd span = " + mTDD_Span + " / " + strTmp);
						showKeypad(2, STR_SPAN, "MHz", 1, "liSpan", strTmp);
					}else{
						showKeypad(2, STR_SPAN, "MHz", 1, "liSpan", mSpan);
					}
				}else{
					showKeypad(2, STR_SPAN, "MHz", 1, "liSpan", mSpan);
				}
				refreshMeasureMode();
			}
		});
		
		rl_freq_start.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btn_info_mode = 1;
				showKeypad(2, STR_STARTFREQ, "MHz", 12, "liStartFreq", mStartFreq);
				refreshMeasureMode();
			}
		});
		
		rl_freq_stop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btn_info_mode = 1;
				showKeypad(2, STR_STOPFREQ, "MHz", 13, "liStopFreq", mStopFreq);
				refreshMeasureMode();
			}
		});
		
        ///////////////////////////////////////////////////////////////////
        //////////////////////////////AMP MENU////////////////////////////
        ///////////////////////////////////////////////////////////////////
        iv_bottom_exit_amp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });
		
		// Reference level keypad, type 2 in dBm, starting from mRefLevel.
		rl_amp_ref.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showKeypad(3, STR_REF, "dBm", 2, "fRefLevel", mRefLevel);
			}
		});
		
		// Scale keypad, type 3. A long press on the same layout starts or stops the preamp test
		// below.
		rl_amp_scale.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showKeypad(3, STR_SCALE, "dB", 3, "nScaleDiv", mScale);
			}
		});
		
		// Toggles automatic preamp for CA5G and ONA; CA4G taps do nothing. INTERference is sent
		// first and SPECtrum 30 ms later. On CA5G, firmware "5.076.002r" uses the AUTO:PREAmp form
		// and every other version uses PREAmp:AUTO; ONA always uses PREAmp:AUTO.
		iv_amp_autopreamp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mTargetType.equals("CA5G")){
					Log.d("SpectrumControl","Current AutoPreamp = " + mAutoPreamp);
					if (mAutoPreamp.equals("On")){
						mAutoPreamp = "Off";
						if (mCA5GVer.equals("5.076.002r"))
							strCmd = "INTERference:AMPlitude:AUTO:PREAmp Off";
						else
							strCmd = "INTERference:AMPLitude:PREAmp:AUTO Off";
						Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
						sendEquip5GPacket("nAutoPreampMode", strCmd, 2, null);
						// The 30 ms pause between the two commands runs on the UI thread.
						try{
							Thread.sleep(30);
						}catch(Exception e){
						}
						if (mCA5GVer.equals("5.076.002r"))
							strCmd = "SPECtrum:AMPlitude:AUTO:PREAmp  Off";
						else
							strCmd = "SPECtrum:AMPLitude:PREAmp:AUTO Off";
						sendEquip5GPacket("nAutoPreampMode", strCmd, 2, null);
						// m_bAutoPreamp mirrors the mAutoPreamp text as a boolean.
						m_bAutoPreamp = false;
					}else{
						mAutoPreamp = "On";
						if (mCA5GVer.equals("5.076.002r"))
							strCmd = "INTERference:AMPlitude:AUTO:PREAmp On";
						else
							strCmd = "INTERference:AMPLitude:PREAmp:AUTO On";
						Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
						sendEquip5GPacket("nAutoPreampMode", strCmd, 2, null);

						try{
							Thread.sleep(30);
						}catch(Exception e){
						}
						if (mCA5GVer.equals("5.076.002r"))
							strCmd = "SPECtrum:AMPlitude:AUTO:PREAmp  On";
						else
							strCmd = "SPECtrum:AMPLitude:PREAmp:AUTO On";
						sendEquip5GPacket("nAutoPreampMode", strCmd, 2, null);
						m_bAutoPreamp = true;
					}
				}else if (mTargetType.equals("ONA")){
					Log.d("SpectrumControl","Current AutoPreamp = " + mAutoPreamp);
					if (mAutoPreamp.equals("On")){
						mAutoPreamp = "Off";
						strCmd = "INTERference:AMPLitude:PREAmp:AUTO Off";
						Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
						sendEquip5GPacket("nAutoPreampMode", strCmd, 2, null);
						try{
							Thread.sleep(30);
						}catch(Exception e){
						}
						strCmd = "SPECtrum:AMPLitude:PREAmp:AUTO Off";
						sendEquip5GPacket("nAutoPreampMode", strCmd, 2, null);
						m_bAutoPreamp = false;
					}else{
						mAutoPreamp = "On";
						strCmd = "INTERference:AMPLitude:PREAmp:AUTO On";
						Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
						sendEquip5GPacket("nAutoPreampMode", strCmd, 2, null);
						try{
							Thread.sleep(30);
						}catch(Exception e){
						}
						strCmd = "SPECtrum:AMPLitude:PREAmp:AUTO On";
						sendEquip5GPacket("nAutoPreampMode", strCmd, 2, null);
						m_bAutoPreamp = true;
					}
				}
			}
		});
		
		// First preamp stage. CA4G uses "0"/"1" and refuses to switch on above 10 dB attenuation.
		// CA5G and ONA use "Off"/"On" and refuse above 20 dB. CA5G firmware that passes
		// checkCA5GFirmwareVer also requires auto preamp off, and leaves the switch image alone
		// here.
		iv_amp_preamp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String value;
				if (mTargetType.equals("CA4G")){
					if (mPreamp.equals("0")){
						// mAtten must be integer text; parseInt throws on a decimal value.
						if (Integer.parseInt(mAtten) > 10){
							Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_invalidpreamp), Toast.LENGTH_LONG).show();
							return;
						}
						iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
						sendEquipSetupPacket("nPreampMode", "1", null);
					} else {
						iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
						sendEquipSetupPacket("nPreampMode", "0", null);
					}
				} else{
					if (mTargetType.equals("CA5G")){

						// Check Auto Preamp
						if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
							if (mAutoPreamp.equals("On")){
								Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_AutoPreampOff), Toast.LENGTH_LONG).show();
								return;
							}
						}
						if (mPreamp.equals("Off")){
							if (Integer.parseInt(mAtten) > 20){
								Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_invalidpreamp_ca5g), Toast.LENGTH_LONG).show();
								return;
							}
							if (!EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
								iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
							}
							strCmd = "INTERference:AMPlitude:PREAmp:FIRSt On";
							Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
							sendEquip5GPacket("nPreampMode", strCmd, 2, null);
							strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt On";
							sendEquip5GPacket("nPreampMode", strCmd, 2, null);
							value = "On";
							updateSpectrumValue(STR_PREAMP, value);
						} else{
							if (!EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
								iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
							}
							strCmd = "INTERference:AMPlitude:PREAmp:FIRSt Off";
							Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
							sendEquip5GPacket("nPreampMode", strCmd, 2, null);
							strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt Off";
							sendEquip5GPacket("nPreampMode", strCmd, 2, null);
							value = "Off";
							updateSpectrumValue(STR_PREAMP, value);
						}
						Log.d("SpectrumControl"," >> SpectrumControl preamp value = " + value + " / " + mPreamp);
					} else{
						if (mPreamp.equals("Off")){
							if (Integer.parseInt(mAtten) > 20){
								Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_invalidpreamp_ca5g), Toast.LENGTH_LONG).show();
								return;
							}
							strCmd = "INTERference:AMPlitude:PREAmp:FIRSt On";
							Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
							sendEquip5GPacket("nPreampMode", strCmd, 2, null);
							strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt On";
							sendEquip5GPacket("nPreampMode", strCmd, 2, null);
							iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
							value = "On";
							updateSpectrumValue(STR_PREAMP, value);
						} else{
							strCmd = "INTERference:AMPlitude:PREAmp:FIRSt Off";
							Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
							sendEquip5GPacket("nPreampMode", strCmd, 2, null);
							strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt Off";
							sendEquip5GPacket("nPreampMode", strCmd, 2, null);
							iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
							value = "Off";
							updateSpectrumValue(STR_PREAMP, value);
						}
						Log.d("SpectrumControl"," >> SpectrumControl preamp value = " + value + " / " + mPreamp);
					}

				}
			}
		});

        // Second preamp stage, acted on only for CA5G with the same auto-preamp and 20 dB rules as
        // the first stage. ONA reaches the log-only branch, and CA4G skips the handler body.
        iv_amp_preamp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value="";

                if (!mTargetType.equals("CA4G")) {

                    if (mTargetType.equals("CA5G")){
                        // Check Auto Preamp
                        if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
                            if (mAutoPreamp.equals("On")){
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_AutoPreampOff), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        if (mPreamp2.equals("Off")){
                            if (Integer.parseInt(mAtten) > 20){
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_invalidpreamp_ca5g), Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (!EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
                                iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);


                            }

                            strCmd = "INTERference:AMPlitude:PREAmp:SECOnd On";
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket("nPreampMode", strCmd, 2, null);

                            strCmd = "SPECtrum:AMPlitude:PREAmp:SECOnd On";
                            sendEquip5GPacket("nPreampMode", strCmd, 2, null);
                            value = "On";
                            updateSpectrumValue(STR_PREAMP2, value);
                        } else{
                            if (!EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
                                iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);

                            }
                            strCmd = "INTERference:AMPlitude:PREAmp:SECOnd Off";
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket("nPreampMode", strCmd, 2, null);
                            strCmd = "SPECtrum:AMPlitude:PREAmp:SECond Off";
                            sendEquip5GPacket("nPreampMode", strCmd, 2, null);
                            value = "Off";
                            updateSpectrumValue(STR_PREAMP2, value);
                        }
                        Log.d("SpectrumControl"," >> SpectrumControl preamp value = " + value + " / " + mPreamp);
                    }
                    else{
                        Log.d("SpectrumControl"," >> SpectrumControl preamp value = " + value + " / " + mPreamp);
                    }

                }
            }
        });
		
		// long press toggles a repeating preamp on/off test
		rl_amp_scale.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				// Above 10 dB for any target, the test neither starts nor stops.
				if (Integer.parseInt(mAtten) > 10){
					Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_invalidpreamp), Toast.LENGTH_LONG).show();
					return false;
				}

				// A long press flips isTestStart. Starting cancels any leftover timer before
				// making a new one, and stopping cancels the timer and clears it.
				if (!isTestStart){
					if (testTimer != null){
						testTimer.cancel();
						testTimer = null;
					}
					Toast.makeText(SpectrumControl_backup.this, "Test Start!!", Toast.LENGTH_LONG).show();
					// The task runs on the Timer thread every 300 ms after a 30 ms delay. Each run
					// sends the preamp value opposite to mPreamp as read at that moment, so it
					// follows whatever state updates happened between runs.
					testTimer = new Timer();
			    testTimer.schedule(new TimerTask(){
				    @Override
				    public void run() { 
				    	String value;
							if (mPreamp.equals("0")){
							  value = "1";
							} else {
							  value = "0";
							}
							if (mTargetType.equals("CA4G")){
							  sendEquipSetupPacket("nPreampMode", value, null);
							} else{
							  if (value.equals("1")){
							  	strCmd = "INTERference:AMPlitude:PREAmp:FIRSt On";
							  } else{
								 strCmd = "INTERference:AMPlitude:PREAmp:FIRSt Off";
							  }
							  Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
							  sendEquip5GPacket("nPreampMode", strCmd, 2, null);
							  if (value.equals("1")){
							  	strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt On";
							  } else{
								 strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt Off";
							  }
							  sendEquip5GPacket("nPreampMode", strCmd, 2, null);
							}
				    	}
			    	}
				    , 30, 300);

			    isTestStart = true;
			   } else {
			   	   Toast.makeText(SpectrumControl_backup.this, "Test Stop.", Toast.LENGTH_LONG).show();
			   	   if (testTimer != null){
					   testTimer.cancel();
					   testTimer = null;
				   }
				   isTestStart = false;
			   }

					// Every long press that passes the 10 dB check also toggles preamp once right
					// away, whether it started or stopped the test.
					if (mTargetType.equals("CA4G")){
						if (mPreamp.equals("0")){
							iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
							sendEquipSetupPacket("nPreampMode", "1", null);
						} else {
							iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
							sendEquipSetupPacket("nPreampMode", "0", null);
						}
					} else{
						String value;
						if (mPreamp.equals("Off")){
							value = "On";
							iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
							strCmd = "INTERference:AMPlitude:PREAmp:FIRSt On";
							Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
							sendEquip5GPacket("nPreampMode", strCmd, 2, null);
							strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt On";
							sendEquip5GPacket("nPreampMode", strCmd, 2, null);
						} else{
							value = "Off";
							iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
							strCmd = "INTERference:AMPlitude:PREAmp:FIRSt Off";
							Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
							sendEquip5GPacket("nPreampMode", strCmd, 2, null);
							strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt Off";
							sendEquip5GPacket("nPreampMode", strCmd, 2, null);
						}
						updateSpectrumValue(STR_PREAMP, value);
						Log.d("SpectrumControl"," >> SpectrumControl preamp value = " + value);
					}
				// Returning false leaves the long press unconsumed, so on release the ordinary
				// click of this layout, the scale keypad, can also run.
				return false;
			}
		});
		
		// Attenuation mode switch. CA4G goes from "1" to auto ("0"), otherwise to manual ("1")
		// followed by the current attenuation. Other targets get auto or manual commands on both
		// subsystems, with manual followed by the current attenuation, and STR_ATTENMODE is then
		// recorded.
		iv_amp_atten.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mTargetType.equals("CA4G")){
					if (mAttenMode.equals("1")){
						iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
						sendEquipSetupPacket("nAttenuationMode", "0", null);
					} else{
						iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
						sendEquipSetupPacket("nAttenuationMode", "1", null);
						sendEquipSetupPacket("nAttenuation", mAtten, null);
					}
				}else{
					// On CA5G firmware that passes checkCA5GFirmwareVer, the mode cannot change
					// while auto preamp is on.
					if (mTargetType.equals("CA5G")){
						// Check Auto Preamp
						if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
							if (mAutoPreamp.equals("On")){
								Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_AutoPreampOff), Toast.LENGTH_LONG).show();
								return;
							}
						}
					}
					String value;
					if (mAttenMode.equals("1")){
						value = "Auto";
						iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
						strCmd = "INTERference:AMPlitude:MODE Auto";
						Log.d("SpectrumControl", ">> 5G SCPI --> " + value);
						sendEquip5GPacket("nAttenuationMode", strCmd, 2, null);
						strCmd = "SPECtrum:AMPlitude:MODE Auto";
						sendEquip5GPacket("nAttenuationMode", strCmd, 2, null);
					} else{
						value = "Manual";
						iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
						strCmd = "INTERference:AMPlitude:MODE Manual";
						Log.d("SpectrumControl", ">> 5G SCPI --> " + value);
						sendEquip5GPacket("nAttenuationMode", strCmd, 2, null);
						strCmd = "SPECtrum:AMPlitude:MODE Manual";
						sendEquip5GPacket("nAttenuationMode", strCmd, 2, null);
						strCmd = "INTERference:AMPlitude:ATTenuation  " + mAtten;
						Log.d("SpectrumControl", ">> 5G SCPI --> " + mAtten);
						sendEquip5GPacket("nAttenuation", strCmd, 2, null);
						strCmd = "SPECtrum:AMPlitude:ATTenuation  " + mAtten;
						sendEquip5GPacket("nAttenuation", strCmd, 2, null);
					}
					updateSpectrumValue(STR_ATTENMODE, value);
					Log.d("SpectrumControl"," >> SpectrumControl atten value = " + value + " / " + mAttenMode);
				}
			}
		});
		
		// Attenuation keypad, type 4, guarded by the same CA5G auto-preamp rule as the mode
		// switch.
		rl_amp_atten.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mTargetType.equals("CA5G")){
					if ((EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer))){
						if (mAutoPreamp.equals("On")){
							Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_AutoPreampOff), Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
				showKeypad(3, STR_ATTEN, "dB", 4, "nAttenuation", mAtten);
			}
		});
		
		// External offset mode. CA4G toggles "1"/"0"; other targets toggle "On"/"Off" on both
		// subsystems and record STR_EXTOFFMODE.
		iv_amp_exoff.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mTargetType.equals("CA4G")){
					if (mExoffMode.equals("1")){
						iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off);
						sendEquipSetupPacket("nExternalOffsetMode", "0", null);
					} else{
						iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
						sendEquipSetupPacket("nExternalOffsetMode", "1", null);
					}
				}else{
					Log.d("SpectrumControl"," >> SpectrumControl mExoffMode = " + mExoffMode);
					String value;
					if (mExoffMode.equals("On")){
						value = "Off";
						iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off);
						strCmd = "INTERference:AMPlitude:EXTernal:MODE Off";
						Log.d("SpectrumControl", ">> 5G SCPI --> " + value);
						sendEquip5GPacket("nExternalOffsetMode", strCmd, 2, null);
						strCmd = "SPECtrum:AMPlitude:EXTernal:MODE Off";
						sendEquip5GPacket("nExternalOffsetMode", strCmd, 2, null);
					} else{
						value = "On";
						iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
						strCmd = "INTERference:AMPlitude:EXTernal:MODE On";
						Log.d("SpectrumControl", ">> 5G SCPI --> " + value);
						sendEquip5GPacket("nExternalOffsetMode", strCmd, 2, null);
						strCmd = "SPECtrum:AMPlitude:EXTernal:MODE On";
						sendEquip5GPacket("nExternalOffsetMode", strCmd, 2, null);
					}
					updateSpectrumValue(STR_EXTOFFMODE, value);
				}
			}
		});
		
		// Offset value keypad, type 5 in dB, starting from mExoff.
		rl_amp_exoff.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showKeypad(3, STR_EXTOFF, "dB", 5, "fExternalOffset", mExoff);
			}
		});

        iv_specctr_autoscale.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
    	        // m_bAutoScaledPressed drops taps while a run is in progress. The worker clears it
    	        // at the end, also after a caught exception, because the reset sits outside the
    	        // try.
    	        if (m_bAutoScaledPressed)
    	        {
    		        return;
    	        }
    	        m_bAutoScaledPressed = true;
    	        // The sequence sleeps between its commands, so it runs off the UI thread.
    	        new Thread(() -> {
    		        try {
    			        if (mTargetType.equals("CA4G"))
    			        {
    				        // CA4G needs one command. Other targets auto-scale both subsystems 100
    				        // ms apart and then read the reference level back.
    				        sendEquipSetupSCPI("AMPL:AUTO", true);
    			        }
    			        else
    			        {
                                sendEquip5GSetupSCPI("INTERference:SCALe:AUTO", false);
                                try{
                                    Thread.sleep(100);
                                } catch (Exception e){}
                                sendEquip5GSetupSCPI("SPECtrum:SCALe:AUTO", false);
                                try{
                                    Thread.sleep(100);
                                } catch (Exception e){}

                            // m_nSendMsgType is set to 5 before either query path runs.
                            m_nSendMsgType = 5;

    				        if (mConType.equals("wifi"))
    				        {
    					        sendEquip5GQuerySCPI("INTERference:AMPlitude:REFerence?", true);
    				        } else{
    					        // Over other links the query returns its reply directly. A reply
    					        // of 1 to 9 characters goes through getOnlyDigits, is stored as
    					        // the reference level, and the chart update is posted to the UI
    					        // thread; other lengths are ignored.
    					        String strRet = sendEquip5GQueryTMC("INTERference:AMPlitude:REFerence?", true);
					
                                    if (strRet.length() > 0 && strRet.length() < 10) {
        					            strRet = EagleeyeUtils.getOnlyDigits(strRet);
        					            mRefLevel = strRet;
        					            m_specData.setfRefLevel(mRefLevel);
        					            runOnUiThread(() -> updateChart5G(m_specData));
                                    }
    				        }
			            // For non-CA4G targets, a 500 ms wait before the flag clears keeps taps
			            // blocked that much longer.
			            Thread.sleep(500);
		                    }
    	    		} catch (Exception e)
    	    		{

    	    		}
    	        m_bAutoScaledPressed = false;
    	        }).start();
        	}

        });

        ///////////////////////////////////////////////////////////////////
        ///////////////////BW Menu/////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        iv_bw_exit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        // The RBW and VBW value pages exit to the bandwidth page 4 rather than page 0.
        iv_bwR_exit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(4);
            }
        });

        iv_bwV_exit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(4);
            }
        });

        // mBWValue is set to 0 for RBW, or 1 for VBW below, before page 11 opens; both share that
        // page and its title.
        rl_bw_rbw.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mBWValue = 0; // RBW
                tv_bwV_title.setText(R.string.specctr_keypad_STR_RBW);
                setBWValueVisibility(mBWValue);
                btmFlipper.setDisplayedChild(11);
            }
        });

        // VBW: the value button visibility is adjusted only for CA5G and ONA.
        rl_bw_vbw.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mBWValue = 1; // VBW
                tv_bwV_title.setText(R.string.specctr_keypad_STR_VBW);
                if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                    setBWValueVisibility(mBWValue);
                }
                btmFlipper.setDisplayedChild(11);
            }
        });
		
		// Ratio page 5 lists the RBW to VBW choices.
		rl_bw_rbwvbw.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btmFlipper.setDisplayedChild(5);
			}
		});
		
		// Ratio buttons. CA4G receives the position, from 0 for ratio 1 through 5 for 0.003. Other
		// targets receive the ratio text on both subsystems and have it recorded in STR_VBWRBW.
		// All of them return to page 4.
		rl_bwR_1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String value;
				if (mTargetType.equals("CA4G")){
					sendEquipSetupPacket("nRBWVBW", "0", null);
				} else{
					strCmd = "INTERference:VBW:RBW 1";
					Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
					value = "1";
					sendEquip5GPacket("nRBWVBW", strCmd, 2, null);
					strCmd = "SPECtrum:VBW:RBW 1";
					sendEquip5GPacket("nRBWVBW", strCmd, 2, null);
					updateSpectrumValue(STR_VBWRBW, value);
				}
				btmFlipper.setDisplayedChild(4);
			}
		});
		
		rl_bwR_03.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String value;
				if (mTargetType.equals("CA4G")){
					sendEquipSetupPacket("nRBWVBW", "1", null);
				} else{
					strCmd = "INTERference:VBW:RBW 0.3";
					Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
					value = "0.3";
					sendEquip5GPacket("nRBWVBW", strCmd, 2, null);
					strCmd = "SPECtrum:VBW:RBW 0.3";
					sendEquip5GPacket("nRBWVBW", strCmd, 2, null);
					updateSpectrumValue(STR_VBWRBW, value);
				}
				btmFlipper.setDisplayedChild(4);
			}
		});
		
		rl_bwR_01.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String value;
				if (mTargetType.equals("CA4G")){
					sendEquipSetupPacket("nRBWVBW", "2", null);
				} else{
					strCmd = "INTERference:VBW:RBW 0.1";
					Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
					value = "0.1";
					sendEquip5GPacket("nRBWVBW", strCmd, 2, null);
					strCmd = "SPECtrum:VBW:RBW 0.1";
					sendEquip5GPacket("nRBWVBW", strCmd, 2, null);
					updateSpectrumValue(STR_VBWRBW, value);
				}
				btmFlipper.setDisplayedChild(4);
			}
		});
		
		rl_bwR_003.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String value;
				if (mTargetType.equals("CA4G")){
					sendEquipSetupPacket("nRBWVBW", "3", null);
				} else{
					strCmd = "INTERference:VBW:RBW 0.03";
					Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
					value = "0.03";
					sendEquip5GPacket("nRBWVBW", strCmd, 2, null);
					strCmd = "SPECtrum:VBW:RBW 0.03";
					sendEquip5GPacket("nRBWVBW", strCmd, 2, null);
					updateSpectrumValue(STR_VBWRBW, value);
				}
				btmFlipper.setDisplayedChild(4);
			}
		});
		
		rl_bwR_001.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String value;
				if (mTargetType.equals("CA4G")){
					sendEquipSetupPacket("nRBWVBW", "4", null);
				} else{
					strCmd = "INTERference:VBW:RBW 0.01";
					Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
					value = "0.01";
					sendEquip5GPacket("nRBWVBW", strCmd, 2, null);
					strCmd = "SPECtrum:VBW:RBW 0.01";
					sendEquip5GPacket("nRBWVBW", strCmd, 2, null);
					updateSpectrumValue(STR_VBWRBW, value);
				}
				btmFlipper.setDisplayedChild(4);
			}
		});
		
		rl_bwR_0003.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String value;
				if (mTargetType.equals("CA4G")){
					sendEquipSetupPacket("nRBWVBW", "5", null);
				} else{
					strCmd = "INTERference:VBW:RBW 0.003";
					Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
					value = "0.003";
					sendEquip5GPacket("nRBWVBW", strCmd, 2, null);
					strCmd = "SPECtrum:VBW:RBW 0.003";
					sendEquip5GPacket("nRBWVBW", strCmd, 2, null);
					updateSpectrumValue(STR_VBWRBW, value);
				}
				btmFlipper.setDisplayedChild(4);
			}
		});
		
		// Averaging keypad, type 7, with no unit.
		rl_bw_avg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showKeypad(4, STR_AVERAGE, "", 7, "nAverage", mAVG);
			}
		});
		///////////////////////////////////////////////////////////////////
		///////////////////BW sub menu/////////////////////////////////////////
		///////////////////////////////////////////////////////////////////
		rl_bwV_auto.setOnClickListener(new View.OnClickListener(){
			// Value buttons pass Hz values as text to setBWValue, from "1" up to "3000000", or
			// "auto".
			@Override
			public void onClick(View v) {
				setBWValue("auto");
			}
		});
		rl_bwV_1k.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("1000");

			}
		});
		rl_bwV_3k.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("3000");
			}
		});
		rl_bwV_10k.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("10000");
			}
		});
		rl_bwV_30k.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("30000");
			}
		});
		rl_bwV_100k.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("100000");
			}
		});
		rl_bwV_300k.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("300000");

			}
		});
		rl_bwV_1m.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("1000000");
			}
		});
		rl_bwV_3m.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("3000000");
			}
		});
		rl_bwV_1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("1");
			}
		});
		rl_bwV_3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("3");
			}
		});
		rl_bwV_10.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("10");
			}
		});
		rl_bwV_30.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("30");
			}
		});
		rl_bwV_100.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("100");
			}
		});
		rl_bwV_300.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setBWValue("300");
			}
		});
		
        ///////////////////////////////////////////////////////////////////
        //////////////////////////////HOLD MENU/////////////////////////////
        ///////////////////////////////////////////////////////////////////
		iv_hold_exit.setOnClickListener(new View.OnClickListener(){
		     // Hold page exit returns to page 0.
		     @Override
		         public void onClick(View v) {
		    	 btmFlipper.setDisplayedChild(0);
		     	}
		});
		
		// Live trace toggle. Hiding it calls OnmarkerEnable for each enabled marker on trace 0;
		// showing it refreshes the measure page when in mode 2. The chart is told the new state
		// last.
		rl_hold_cw.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mCW_graph){ // Graph Erase
					mCW_graph = false;
					rl_hold_cw.setBackgroundResource(btnRes_OFF);
					for (int i=0; i<6; i++){
						if (isMarkerEnable[i]){
							if (isMarkerOnGraph[i] == 0){
								OnmarkerEnable(i);
							}
						}
					}
				} else{
					mCW_graph = true;
					rl_hold_cw.setBackgroundResource(btnRes_ON);
					if (mMeasureMode == 2){
						refreshMeasureMode();
					}
				}
				mService.setCW_graph_show(mCW_graph);
			}
		});
		
		// Min hold toggle. The hold timer runs while min or max is shown: it stops only when max
		// is also off, and starts only when max was off. For example, turning min off while max is
		// on keeps the timer running.
		rl_hold_min.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mMin_graph){ // Graph Erase
					mMin_graph = false;
					rl_hold_min.setBackgroundResource(btnRes_OFF);
					for (int i=0; i<6; i++){
						if (isMarkerEnable[i]){
							if (isMarkerOnGraph[i] == 1){
								OnmarkerEnable(i);
							}
						}
					}
					if (!mMax_graph)
						holdtimer(false);
				} else{
					mMin_graph = true;
					rl_hold_min.setBackgroundResource(btnRes_ON);
					// The min trace restarts from scratch whenever it is turned on.
					mService.setMin_reset();
					if (!mMax_graph)
						holdtimer(true);
				}
				mService.setMin_graph_show(mMin_graph);
			}
		});
		
		// Max hold toggle, mirroring min: trace 2 markers are processed again on hide, the max
		// trace restarts on show, and the timer follows the same either-shown rule.
		rl_hold_max.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mMax_graph){ // Graph Erase
					mMax_graph = false;
					rl_hold_max.setBackgroundResource(btnRes_OFF);
					for (int i=0; i<6; i++){
						if (isMarkerEnable[i]){
							if (isMarkerOnGraph[i] == 2){
								OnmarkerEnable(i);
							}
						}
					}
					if (!mMin_graph)
						holdtimer(false);
				} else{
					mMax_graph = true;
					rl_hold_max.setBackgroundResource(btnRes_ON);
					mService.setMax_reset();
					if (!mMin_graph)
						holdtimer(true);
				}
				mService.setMax_graph_show(mMax_graph);
			}
		});
		
		rl_hold_time.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Hold time keypad, type 8 in seconds, starting from mMinMax_interval.
				showKeypad(6, STR_HOLD, "sec", 8	, "", String.valueOf(mMinMax_interval));
			}
		});
        ///////////////////////////////////////////////////////////////////
        //////////////////////////////Marker MENU/////////////////////////////
        ///////////////////////////////////////////////////////////////////
		iv_marker_exit.setOnClickListener(new View.OnClickListener(){
		     // Marker page exit. The popup closes and the marker ready state is cleared; with an
		     // active marker, its position is copied to mMarkerPos before refreshMeasureMode runs.
		     @Override
		         public void onClick(View v) {
		    	 rl_marker_popup.setVisibility(View.GONE);
		    	 disableMarkerReady();
		    	 if (activeMarkerCnt > 0)
		    		 mMarkerPos = isMarkerPosition[activeMarkerNo];

		    	 refreshMeasureMode();
		    	 
		    	 btmFlipper.setDisplayedChild(0);
		     	}
		});
		
	// Each marker button gets the same touch handling with its own index: swipe up and down go to
	// onmSwipeUp and onmSwipeDown, and a single tap goes to OnmarkerEnable.
	rl_marker_m[0].setOnTouchListener(new OnSwipeTouchListener(this) {
		
	          public void onSwipeDown() {
	       	Log.d("onFling", "## onSwipeDown()");
	       	onmSwipeDown(0);
	       }

	   

	          public void onSwipeUp() {
	       	Log.d("onFling", "## onSwipeUp()");
	       	onmSwipeUp(0);
	       }
	    	  	 
	    	  public void onmSingleTapUp() {
		        	OnmarkerEnable(0);
		     	}
	    	  
	   
	     
	});
	
	rl_marker_m[1].setOnTouchListener(new OnSwipeTouchListener(this) {
		
 public void onSwipeDown() {
	 onmSwipeDown(1);
 }



 public void onSwipeUp() {
	 onmSwipeUp(1);
 }
 
 public void onmSingleTapUp() {
 	OnmarkerEnable(1);
	}

});

rl_marker_m[2].setOnTouchListener(new OnSwipeTouchListener(this) {
	
 public void onSwipeDown() {
	 onmSwipeDown(2);
 }



 public void onSwipeUp() {
	 onmSwipeUp(2);
 }
 public void onmSingleTapUp() {
 	OnmarkerEnable(2);
	}    


});

		rl_marker_m[3].setOnTouchListener(new OnSwipeTouchListener(this) {
		
          public void onSwipeDown() {
        	  onmSwipeDown(3);
          }
                       
          public void onSwipeUp() {
        	  onmSwipeUp(3);
          }
          public void onmSingleTapUp() {
        	OnmarkerEnable(3);
 		}  
});

rl_marker_m[4].setOnTouchListener(new OnSwipeTouchListener(this) {
	
          public void onSwipeDown() {
        	  onmSwipeDown(4);
          }
      
          public void onSwipeUp() {
        	  onmSwipeUp(4);
          }
          public void onmSingleTapUp() {
        	OnmarkerEnable(4);
 		} 

});

rl_marker_m[5].setOnTouchListener(new OnSwipeTouchListener(this) {
	
      public void onSwipeDown() {
    	  onmSwipeDown(5);
      }
 
      public void onSwipeUp() {
    	  onmSwipeUp(5);
      }

      public void onmSingleTapUp() {
    	OnmarkerEnable(5);
		} 
});
		
		// Popup choices bind selectedMarker to the live (0), min (1) or max (2) trace.
		iv_marker_popup_cw.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 	enableMarker(selectedMarker, 0);
		     	}
		}); 
		
		iv_marker_popup_min.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 enableMarker(selectedMarker, 1);
		     	}
		}); 
		
		iv_marker_popup_max.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 enableMarker(selectedMarker, 2);
		     	}
		}); 
		
		// Table rows open markerTableClick with their row index, 0 to 5.
		rl_specCtl_info_marker[0].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				markerTableClick(0);
			}
		});
		rl_specCtl_info_marker[1].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				markerTableClick(1);
			}
		});
		rl_specCtl_info_marker[2].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				markerTableClick(2);
			}
		});
		rl_specCtl_info_marker[3].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				markerTableClick(3);
			}
		});
		rl_specCtl_info_marker[4].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				markerTableClick(4);
			}
		});
		rl_specCtl_info_marker[5].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				markerTableClick(5);
			}
		});
		
		// The peak tab also syncs the always-peak switch, like the marker entry on the main menu.
		rl_marker_tabm_title_p.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				markerTabFlipper.setDisplayedChild(1);
				checkNSetAlwaysPeakOnMarkerview();
			}
		});
		rl_marker_tabp_title_m.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				markerTabFlipper.setDisplayedChild(0);
			}
		});
		
		// Sets start from the active marker, whose index maps to start + index × (span / 500).
		// CA4G sends mCenterFreq − step × index as start, skipped in measure mode 2 or with
		// always-peak. Other targets put start at the marker and stop one span higher, keeping the
		// span. Example: start 100 MHz, span 50 MHz, index 100 give a new range of 110 to 160 MHz.
		rl_marker_tabm_start.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (activeMarkerCnt == 0){
					return;
				}
				rl_marker_popup.setVisibility(View.GONE);
				disableMarkerReady();

		    	Log.d("SpectrumControl","iv_marker_start  start = " + Long.parseLong(mStartFreq));
		    	Log.d("SpectrumControl","iv_marker_start  mSpan = " + Long.parseLong(mSpan));
		    	Log.d("SpectrumControl","iv_marker_start  mCenterFreq = " + Long.parseLong(mCenterFreq));
		    	Log.d("SpectrumControl","iv_marker_start  activeMarkerNo = " + isMarkerPosition[activeMarkerNo]);
		    	Log.d("SpectrumControl","iv_marker_start  + activeMarkerNo = " + Long.parseLong(mSpan)/500 * isMarkerPosition[activeMarkerNo]);
		    	long freq = (Long.parseLong(mCenterFreq) - ((Long.parseLong(mSpan)/500) * isMarkerPosition[activeMarkerNo]));
		    	Log.d("SpectrumControl","iv_marker_start  freq = " + freq);
		    	if (mTargetType.equals("CA4G")){
		    		if (mMeasureMode != 2){
		    			if (!isMarkerAlwaysPeak[activeMarkerNo])
		    				sendEquipSetupPacket("liStartFreq", String.valueOf(freq), "Hz");
		    		}
		    	} else{
		    		long ffreq = Long.parseLong(mStartFreq) + ((Long.parseLong(mSpan)/500) * isMarkerPosition[activeMarkerNo]);
		    		long stopfreq = ffreq + Long.parseLong(mSpan);
		    		Log.d("SpectrumControl","iv_marker freq = "+ ffreq + " / stop = " + stopfreq + " / " + isMarkerPosition[activeMarkerNo]);

		    		String value = String.valueOf(ffreq);
					strCmd = "INTERference:FREQuency:STARt " + value + " Hz";
					Log.d("SpectrumControl","value = " + strCmd);
					sendEquip5GPacket("liStartFreq", strCmd, 2, null);

					String value2 = String.valueOf(stopfreq);
					strCmd = "INTERference:FREQuency:STOP " + value2 + " Hz";
					Log.d("SpectrumControl","value2 = " + strCmd);
					sendEquip5GPacket("liStopFreq", strCmd, 2, null);

					strCmd = "SPECtrum:FREQuency:STARt " + value + " Hz";
					sendEquip5GPacket("liStartFreq", strCmd, 2, null);
					strCmd = "SPECtrum:FREQuency:STOP " + value2 + " Hz";
					sendEquip5GPacket("liStopFreq", strCmd, 2, null);

		    		updateMarkerValue(STR_STARTFREQ, value);
		    	}
		    	// All markers are switched off afterwards, whichever branch ran.
		    	markerAllOff();
			}
		});
              
		// Sets stop from the active marker. Other targets put stop at the marker and start one
		// span lower: start 100 MHz, span 50 MHz, index 100 give 60 to 110 MHz. CA4G sends
		// mCenterFreq + step × index, with the same mode 2 and always-peak skips.
		rl_marker_tabm_stop.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 if (activeMarkerCnt == 0){
		    		 return;
		    	 }
		    	 rl_marker_popup.setVisibility(View.GONE);
		    	 disableMarkerReady();
		    	 long freq = (Long.parseLong(mCenterFreq) + ((Long.parseLong(mSpan)/500) * isMarkerPosition[activeMarkerNo]));

		    	 Log.d("SpectrumControl","iv_marker_stop  freq = " + freq);
		    	 if (mTargetType.equals("CA4G")){
		    		 if (mMeasureMode != 2){
		    			 if (!isMarkerAlwaysPeak[activeMarkerNo])
		    				 sendEquipSetupPacket("liStopFreq", String.valueOf(freq), "Hz");
		    		 }
		    	 } else{
		    		 long ffreq = Long.parseLong(mStartFreq) + ((Long.parseLong(mSpan) / 500) * isMarkerPosition[activeMarkerNo]);
					 long startfreq = ffreq - Long.parseLong(mSpan);
					 Log.d("SpectrumControl","iv_marker freq = "+ ffreq + " / start = " + startfreq + " / " + isMarkerPosition[activeMarkerNo]);
					 String value = String.valueOf(ffreq);

					 strCmd = "INTERference:FREQuency:STOP " + value + " Hz";
					 Log.d("SpectrumControl","iv_marker value = " + strCmd);
					 sendEquip5GPacket("liStopFreq", strCmd, 2, null);

					 String value2 = String.valueOf(startfreq);
					 strCmd = "INTERference:FREQuency:STARt " + value2 + " Hz";
					 Log.d("SpectrumControl","iv_marker value = " + strCmd);
					 sendEquip5GPacket("liStartFreq", strCmd, 2, null);
					 strCmd = "SPECtrum:FREQuency:STOP " + value + " Hz";
					 sendEquip5GPacket("liStopFreq", strCmd, 2, null);
					 strCmd = "SPECtrum:FREQuency:STARt " + value2 + " Hz";
					 sendEquip5GPacket("liStartFreq", strCmd, 2, null);
		    		 updateMarkerValue(STR_STOPFREQ, value);
		    	 }
		    	 markerAllOff();
		     	}
		});
		
		// Sets center at the marker frequency, start + step × index, for every target; CA4G keeps
		// the mode 2 and always-peak skips.
		rl_marker_tabm_center.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 if (activeMarkerCnt == 0){
		    		 return;
		    	 }
		    	 rl_marker_popup.setVisibility(View.GONE);
		    	 disableMarkerReady();
		    	 long freq = (Long.parseLong(mStartFreq) + ((Long.parseLong(mSpan)/500) * isMarkerPosition[activeMarkerNo]));

		    	 Log.d("SpectrumControl","iv_marker_center  freq = " + freq);
		    	 if (mTargetType.equals("CA4G")){
		    		 if (mMeasureMode != 2){
		    			 if (!isMarkerAlwaysPeak[activeMarkerNo])
		    				 sendEquipSetupPacket("liCenterFreq", String.valueOf(freq), "Hz");
		    		 }
		    	 } else{
		    		 long ffreq = Long.parseLong(mStartFreq) + ((Long.parseLong(mSpan)/500) * isMarkerPosition[activeMarkerNo]);
		    		 String value = String.valueOf(ffreq);
		    		 strCmd = "INTERference:FREQuency:CENTer " + value + " Hz";
		    		 Log.d("SpectrumControl","iv_marker value = " + strCmd);
		    		 sendEquip5GPacket("liCenterFreq", strCmd, 2, null);
		    		 strCmd = "SPECtrum:FREQuency:CENTer " + value + " Hz";
		    		 sendEquip5GPacket("liCenterFreq", strCmd, 2, null);
		    		 updateMarkerValue(STR_CENTERFREQ, value);
		    	 }
		    	 markerAllOff();
		     	}
		});
		
		// A tap moves the active marker one step: 0 left, 1 right.
		rl_specctr_marker_tabp_left.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 	setMarkerMove(0);
		     	}
		});

		rl_specctr_marker_tabp_right.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 	setMarkerMove(1);
		     	}
		});
		
		// Holding an arrow first switches always-peak off for the active marker, then moves the
		// marker every 30 ms through setMarkerMove_longtouch on the Timer thread until the arrow
		// is released, when the task cancels its own timer. With no active marker it returns false
		// and starts no timer.
		rl_specctr_marker_tabp_left.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				if (activeMarkerCnt == 0)
					return false;
				if (isMarkerAlwaysPeak[activeMarkerNo]){
					iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
					isMarkerAlwaysPeak[activeMarkerNo] = false;
					mService.setMarkerAlwaysP(activeMarkerNo, false);
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						if (rl_specctr_marker_tabp_left.isPressed()) {
							setMarkerMove_longtouch(0);
						}else{
							timer.cancel();
						}
					}
				}, 30, 30);
				return true;
			}
		});
		rl_specctr_marker_tabp_right.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				if (activeMarkerCnt == 0)
					return false;
				if (isMarkerAlwaysPeak[activeMarkerNo]){
					iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
					isMarkerAlwaysPeak[activeMarkerNo] = false;
					mService.setMarkerAlwaysP(activeMarkerNo, false);
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						if (rl_specctr_marker_tabp_right.isPressed()) {
							setMarkerMove_longtouch(1);
						}else{
							timer.cancel();
						}
					}
				}, 30, 30);
				return true;
			}
		});
		
		// Same steps as the bottom peak entry: open page 8, create marker 0 if none exists, then
		// search. Here the swipe, search and table steps run even when no trace is visible.
		rl_specctr_marker_tabp_peak.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 btmFlipper.setDisplayedChild(8);
				if (  activeMarkerCnt == 0){
					Log.d("onFling", "if no marker enabled, enable no 0 marker");
					rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
					tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));
					isMarkerEnable[0] = true;
					activeMarkerNo = 0;
					tv_marker_m_t[0].setVisibility(View.VISIBLE);
					if (mMin_graph){
						mService.setMarkerEnable(0, true, 1);
						isMarkerOnGraph[0] = 1;
						tv_marker_m_t[0].setText(TRACE_MIN);
					}
                    if (mMax_graph){
                        mService.setMarkerEnable(0, true, 2);
                        isMarkerOnGraph[0] = 2;
                        tv_marker_m_t[0].setText(TRACE_MAX);
                    }
                    if (mCW_graph){
                        mService.setMarkerEnable(0, true, 0);
                        isMarkerOnGraph[0] = 0;
                        tv_marker_m_t[0].setText(TRACE_CW);
                    }
                    onmSwipeUp(0);
                    if (mMeasureMode == 2)
                    {
                        isMarkerAlwaysPeak[0] = true;
                        mService.setMarkerAlwaysP(activeMarkerNo, true);
                        peakSearch(5);
                    } else{
                        peakSearch(0);
                    }
                    rl_specCtl_info_marker[0].setVisibility(View.VISIBLE);
                    tv_peak_activeM.setText("M1");
                    setPeakActivedTrace(0);
                } else {
                    tv_peak_activeM.setText("M" + (activeMarkerNo+1));
                    setPeakActivedTrace(activeMarkerNo);
                    if (isMarkerAlwaysPeak[activeMarkerNo]){
                        peakSearch(5);
                    } else{
                        peakSearch(0);
                    }
                }
		     	}
		});
		
		iv_peak_exit.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 btmFlipper.setDisplayedChild(0);
		     	}
		}); 
		
		rl_peak_ActiveM.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 btmFlipper.setDisplayedChild(7);
		     	}
		}); 
		
		// Search codes: 0 for this button, 1 to 4 for the np, npr, npl and ms buttons, and 5 for
		// the continuous search used with always-peak.
		rl_peak_ps.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 	peakSearch(0);
		     	}
		}); 
		
		rl_peak_np.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 	peakSearch(1);
		     	}
		}); 
		
		rl_peak_npr.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 	peakSearch(2);
		     	}
		}); 
		
		rl_peak_npl.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 	peakSearch(3);
		     	}
		}); 
		
		rl_peak_ms.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 	peakSearch(4);
		     	}
		}); 
		
		// Flips always-peak for the active marker in three places together: the switch image,
		// isMarkerAlwaysPeak and the chart.
		iv_peak_always.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 if (isMarkerAlwaysPeak[activeMarkerNo]){
		    		 iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
		    		 isMarkerAlwaysPeak[activeMarkerNo] = false;
		    		 mService.setMarkerAlwaysP(activeMarkerNo, false);
		    	 } else{
		    		 iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
		    		 isMarkerAlwaysPeak[activeMarkerNo] = true;
		    		 mService.setMarkerAlwaysP(activeMarkerNo, true);
		    	 }
		     	}
		}); 

		///////////////////////////////////////////////////////////////////
		///////////////////LIMIT MENU(AMP)/////////////////////////////////
    	///////////////////////////////////////////////////////////////////
		iv_limit_exit.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 btmFlipper.setDisplayedChild(0);
		     	}
		}); 
		
		// The switch passes the inverse of the current state, while the page entry passes the
		// state itself.
		iv_limit_switch.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 setLimitLineOnOff(!isPowerLimit_line_current);
		     	}
		});
		
		// Limit keypad, type 9 in dBm, starting from mPowerLimit_current.
		rl_limit_edit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showKeypad(9, STR_LIMIT, "dBm", 9, "", 
						String.valueOf(mPowerLimit_current));
			}
		});
		
		 ///////////////////////////////////////////////////////////////////
		 //////////////////MEASURE(AMP)/////////////////////////////
			///////////////////////////////////////////////////////////////////
			iv_measure_exit.setOnClickListener(new View.OnClickListener(){
			     @Override
			         public void onClick(View v) {
			    	 btmFlipper.setDisplayedChild(0);
			     	}
			}); 
			
			// Measure modes: 0 hides the channel bandwidth label, while 1 and 2 show it.
			// refreshMeasureMode redraws the page for the new mode.
			rl_measure_rssi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_specCtl_chp_bw.setVisibility(View.INVISIBLE);
					mMeasureMode = 0;
					refreshMeasureMode();
				}
			});
			
			rl_measure_chp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_specCtl_chp_bw.setVisibility(View.VISIBLE);
					mMeasureMode = 1;
					refreshMeasureMode();
				}
			});
			
			rl_measure_max.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_specCtl_chp_bw.setVisibility(View.VISIBLE);
					mMeasureMode = 2;
					refreshMeasureMode();
				}
			});
			
			// Measure bandwidth keypad, type 10, starting from mMeasureBW in Hz.
			rl_measure_bw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showKeypad(10, STR_MEASUREBW, "MHz", 10, "", 
							String.valueOf(mMeasureBW));
				}
			});

	    rl_measure_tabt_title_bw.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 measureTabFlipper.setDisplayedChild(1);
		     	}
		});
	    
	    rl_measure_tabbw_title_t.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 measureTabFlipper.setDisplayedChild(0);
		     	}
		});
	    
	    // Tracking keypad, type 17, starting from mTrackingPosFreq in Hz.
	    rl_measure_tracking.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 showKeypad(10, STR_TRACKING, "MHz", 17, "", 
							String.valueOf(mTrackingPosFreq));
		     	}
		});
	    
		// While held, the tracking position moves every 30 ms on the Timer thread. The label is
		// set once at press time from mTrackingPosFreq, not after each step.
		rl_measure_tracking_left.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						if (rl_measure_tracking_left.isPressed()) {
							Log.d("SpectrumControl", "Is Pressed!!!!");
							setTrackingPosMove_longtouch(0);
						} else{
							timer.cancel();
						}
					}
				}, 30, 30);
				tv_measure_tracking_value.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mTrackingPosFreq), true));
				return true;
			}
		});
		rl_measure_tracking_right.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						if (rl_measure_tracking_right.isPressed()) {
							setTrackingPosMove_longtouch(1);
						} else{
							timer.cancel();
						}
					}
				}, 30, 30);
				tv_measure_tracking_value.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mTrackingPosFreq), true));
				return true;
			}
		});
	    
	    // A tap moves the tracking position one step: 0 left, 1 right.
	    rl_measure_tracking_left.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 setTrackingPosMove(0);
		     	}
		});
		
		rl_measure_tracking_right.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 setTrackingPosMove(1);
		     	}
		});

		iv_sweep_switch.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	setSweepMode();
		     	}
		});
		
		///////////////////////////////////////////////////////////////////
		//////////////////SENSITIVITY MENU////////////////////////////////
		///////////////////////////////////////////////////////////////////
		iv_sensitivity_exit.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 btmFlipper.setDisplayedChild(0);
		     	}
		});
		
		// Applies the sensitivity settings. Fast sweep ("1") is refused while gated sweep is on,
		// and for CA4G also with an RBW above 30000 Hz, so 100000 is refused and 30000 passes;
		// mSensitivity_Rbw must be integer text there. On success the mode is applied and saved.
		tv_sensitivity_apply.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 if (mTDD_isGatedSweepOn && mSensitivity_Sweep.equals("1")){
					Toast.makeText(SpectrumControl_backup.this, R.string.specCtrl_toast_gatedsweepfast, Toast.LENGTH_SHORT).show();
		    		return;
		    	 }
		    		
		    	 if (mTargetType.equals("CA4G")){
		    		 
		    		 Log.d("SpectrumControl","sensitivity sweep mode = " + mSensitivity_Sweep);
		    		 Log.d("SpectrumControl","sensitivity rbw = " + mSensitivity_Rbw);
		    		 
			    	 if (mSensitivity_Sweep.equals("1") && mTargetType.equals("CA4G")){
			    		 if (Integer.parseInt(mSensitivity_Rbw) > 30000){
			    			 Toast.makeText(SpectrumControl_backup.this, R.string.specCtrl_toast_err_invalid_sweep_rbw_2, Toast.LENGTH_SHORT).show();
			    			 return;
			    		 }
					}
		    	 }
		    	 setSensitivyMode(mSensitivityMode);
		    	 // To Save for Sensitivity mode
		    	 saveSenstivityMode_SP(); // Saving
		     	}
		});
		
		// Switches between sensitivity modes 0 and 1 by redrawing from the other mode.
		iv_sensitivity_mode_switch.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 if (mSensitivityMode == 0){
		    		 refreshSensitivyMode_SP(1);
		    	 } else{
		    		 refreshSensitivyMode_SP(0);
		    	 }
		     	}
		});

		// Sensitivity span keypad, type 14, opened from page 12.
		rl_sensitivity_span.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btn_info_mode = 0;
				showKeypad(12, STR_SPAN, "MHz", 14, "liSpan", mSensitivity_Span);
			}
		});
		
		// Sensitivity RBW values live on page 13; their visibility is adjusted only for CA5G and
		// ONA.
		rl_sensitivity_rbw.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mBWValue = 0; // RBW
				tv_bwV_title.setText(R.string.specctr_keypad_STR_RBW);
				if (mTargetType.equals("CA5G") || mTargetType.equals("ONA"))
					setBWValueVisibility(mBWValue);
				
				btmFlipper.setDisplayedChild(13);
			}
		});
		
		iv_sensitivity_bwR_exit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				btmFlipper.setDisplayedChild(12);
			}
		});
		
		// The sensitivity value buttons mirror the main bandwidth list, passing Hz text or "auto"
		// to setSensitivityBWValue.
		rl_sensitivity_bwV_auto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("auto");
			}
		});
		
		rl_sensitivity_bwV_1k.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("1000");
			}
		});
		
		rl_sensitivity_bwV_3k.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("3000");
			}
		});
		
		rl_sensitivity_bwV_10k.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("10000");
			}
		});
		
		rl_sensitivity_bwV_30k.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("30000");
			}
		});
		
		rl_sensitivity_bwV_100k.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("100000");
			}
		});
		
		rl_sensitivity_bwV_300k.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("300000");
			}
		});
		
		rl_sensitivity_bwV_1m.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("1000000");
			}
		});
		
		rl_sensitivity_bwV_3m.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("3000000");
			}
		});
		
		rl_sensitivity_bwV_1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("1");
			}
		});
		
		rl_sensitivity_bwV_3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("3");
			}
		});
		
		rl_sensitivity_bwV_10.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("10");
			}
		});
		
		rl_sensitivity_bwV_30.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("30");
			}
		});
		
		rl_sensitivity_bwV_100.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("100");
			}
		});
		
		rl_sensitivity_bwV_300.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSensitivityBWValue("300");
			}
		});
		
		// Attenuation mode toggles "0"/"1" and is pushed under key 2, the same key case 16 uses
		// for the attenuation value.
		iv_sensitivity_atten_switch.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 if (mSensitivity_AttenMode.equals("0")){
		    		 mSensitivity_AttenMode = "1";
		    		 updateSensitivityMode(2, mSensitivity_AttenMode);
		    	 } else{
		    		 mSensitivity_AttenMode = "0";
		    		 updateSensitivityMode(2, mSensitivity_AttenMode);
		    	 }
		     	}
		});

		// The keypad opens, and the current attenuation is pushed at once, before anything is
		// typed.
		rl_sensitivity_atten.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showKeypad(12, STR_ATTEN, "dB", 16, "nAttenuation", mSensitivity_Atten);
				updateSensitivityMode(2, mSensitivity_Atten);
			}
		});
		
		iv_sensitivity_preamp_switch.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 // The sensitivity preamp and sweep toggles flip between "0" and "1" and push the
		    	 // new value at once. setPreampstatus stores "1", or refuses it above 10 dB.
		    	 if (mSensitivity_Preamp.equals("0")){
		    		 // Turning preamp on passes "1" without storing it here; turning it off stores
		    		 // "0" first.
		    		 updateSensitivityMode(3, "1");
		    	 } else{
		    		 mSensitivity_Preamp = "0";
		    		 updateSensitivityMode(3, mSensitivity_Preamp);
		    	 }
		     	}
		});
		
		// Sweep toggles between "0" and "1" and is pushed under key 4.
		iv_sensitivity_sweep_switch.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 if (mSensitivity_Sweep == "0"){
		    		 mSensitivity_Sweep = "1";
		    		 updateSensitivityMode(4, mSensitivity_Sweep);
		    	 } else{
		    		 mSensitivity_Sweep = "0";
		    		 updateSensitivityMode(4, mSensitivity_Sweep);
		    	 }
		     	}
		});
		
		iv_tdd_exit.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
				if (mTargetType.equals("CA4G")) {
					setTDD_Exit_SCPI();
				}else{
					setTDD_Exit_SCPI();
				}
		     	}
		});
		
		// The switch passes the current gated sweep state, and setGatedSweepOnOff works out the
		// new one.
		iv_tdd_switch.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 setGatedSweepOnOff(mTDD_isGatedSweepOn);
		     	}
		});
		
		// Passes mTDD_StdManual to setGatedPeriodAutoMan.
		iv_tdd_period_auto.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 setGatedPeriodAutoMan(mTDD_StdManual);
		     	}
		});
		
		rl_tdd_gateperiod.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
					// isEnterPressed is cleared before the period keypad opens, type 23 in ms.
					isEnterPressed = false;
		    	 showKeypad(14, STR_GATE_PERIOD, "ms", 23, "", String.valueOf(mTDD_GatePeriod));
		     	}
		});
		
		rl_tdd_gatedelay.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 showKeypad(14, STR_GATE_DELAY, "ms", 21, "", String.valueOf(mTDD_GateDelay));
		     	}
		});
		
		rl_tdd_gatelength.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 showKeypad(14, STR_GATE_LENGTH, "ms", 22, "", String.valueOf(mTDD_GateLength));
		     	}
		});
		
		// The TDD block overlay answers taps with a toast about turning gated sweep off.
		rl_specctrl_tdd_block.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff,  Toast.LENGTH_SHORT).show();
		     	}
		});
		
		// Standard signal cycle: 2 goes to 0, then 0 and 1 alternate. In the handlers here, only a
		// typed gate delay or length sets 2.
		rl_tdd_stdsignal.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
					if (mTDD_StdSignal == 2){
						setStdSignal(0);
					}else if (mTDD_StdSignal == 0){
						setStdSignal(1);
					}else if (mTDD_StdSignal == 1){
						setStdSignal(0);
					}
		     	}
		});
		
		iv_tdd_stdsignal_switch.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
					if (mTDD_StdSignal == 2){
						setStdSignal(0);
					}else if (mTDD_StdSignal == 0){
						setStdSignal(1);
					}else if (mTDD_StdSignal == 1){
						setStdSignal(0);
					}
					// The switch variant also sends the gate length again after the change.
					setTDD_GatedLength();
		     	}
		});

		// Toggles the sequence popup. mTDD_SeqPopEnabled tracks its visibility so the close button
		// and the icon agree.
		iv_tdd_sequence_icon.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 if (mTDD_SeqPopEnabled){
		    		 rl_tdd_sequence.setVisibility(View.GONE);
		    		 mTDD_SeqPopEnabled = false;
		    	 } else{
		    		 rl_tdd_sequence.setVisibility(View.VISIBLE);
		    		 mTDD_SeqPopEnabled = true;
		    	 }
		     	}
		});
		
		iv_tdd_sequence_close.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 rl_tdd_sequence.setVisibility(View.GONE);
		    	 mTDD_SeqPopEnabled = false;
		     	}
		});
		
		// The delay and length tabs switch only while gated sweep is off. Each first places the
		// chart marker for its tab: the length tab at delay + length, the delay tab at delay.
		rl_tdd_tabd_title_length.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
						if (!mTDD_isGatedSweepOn){
							mService.setGateLength(Double.parseDouble(mTDD_GateDelay)+Double.parseDouble(mTDD_GateLength), true);
					        tddTabFlipper.setDisplayedChild(1);
				        }
		     	}
		});
		
		rl_tdd_tabl_title_delay.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 if (!mTDD_isGatedSweepOn){
						mService.setGateDelay(Double.parseDouble(mTDD_GateDelay), true);
						tddTabFlipper.setDisplayedChild(0);
					}
		     	}
		});
		
		// While held, and only with gated sweep off, the delay moves every 30 ms on the Timer
		// thread. On release the task cancels its timer and, for CA5G and ONA, sends the final
		// delay once rather than after every step.
		rl_tdd_gatedelay_left.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				if (mTDD_isGatedSweepOn){
					Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff,  Toast.LENGTH_SHORT).show();
					return false;
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						if (rl_tdd_gatedelay_left.isPressed()) {
							Log.d("SpectrumControl", "Is Pressed!!!!");
							setGatedDelay_longtouch(0);
						} else{
							Log.d("SpectrumControl", "Is released!!!!");
							timer.cancel();
							if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
								sendGateDelay5G();
							}
						}
					}
				}, 30, 30);
				return true;
			}
		});

		rl_tdd_gatedelay_right.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				if (mTDD_isGatedSweepOn){
					Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff,  Toast.LENGTH_SHORT).show();
					return false;
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						if (rl_tdd_gatedelay_right.isPressed()) {
							setGatedDelay_longtouch(1);
						} else{
							timer.cancel();
							if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
								sendGateDelay5G();
							}
						}
					}
				}, 30, 30);
				return true;
			}
		});
		
		// A tap moves the delay one step and, for CA5G and ONA, sends it right away.
		rl_tdd_gatedelay_left.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 setGateDelayMove(0);
					if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
						sendGateDelay5G();
					}
		     	}
		});
		
		rl_tdd_gatedelay_right.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 setGateDelayMove(1);
					if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
						sendGateDelay5G();
					}
		     	}
		});


		// Length hold works like the delay hold; the length label is set once at press time.
		rl_tdd_gatelength_left.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				if (mTDD_isGatedSweepOn){
					Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff,  Toast.LENGTH_SHORT).show();
					return false;
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						if (rl_tdd_gatelength_left.isPressed()) {
							Log.d("SpectrumControl", "Is Pressed!!!!");
							setGateLength_longtouch(0);
						} else{
							timer.cancel();
							if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
								sendGateLength5G();
							}
						}
					}
				}, 30, 30);
				tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
				return true;
			}
		});
		
		rl_tdd_gatelength_right.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				if (mTDD_isGatedSweepOn){
					Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff,  Toast.LENGTH_SHORT).show();
					return false;
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						if (rl_tdd_gatelength_right.isPressed()) {
							setGateLength_longtouch(1);
						} else{
							timer.cancel();
							if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
								sendGateLength5G();
							}
						}
					}
				}, 30, 30);
				tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
				return true;
			}
		});
		
		// Length taps are refused with a toast while gated sweep is on; otherwise they move one
		// step, sent at once for CA5G and ONA.
		rl_tdd_gatelength_left.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 if (!mTDD_isGatedSweepOn) {
					 setGateLengthMove(0);
					 if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
						 sendGateLength5G();
					 }
				 } else
				 	{
					 Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff,  Toast.LENGTH_SHORT).show();
				 }
		     	}
		});
		
		rl_tdd_gatelength_right.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
			 	if (!mTDD_isGatedSweepOn){
					setGateLengthMove(1);
					if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
						sendGateLength5G();
					}
				} else {
					Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
			}
		     	}
		});

        // Info bar items do nothing when blockBottomMenu returns true; otherwise they open the
        // same keypads as the menu pages.
        rl_btminfo1_start.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (blockBottomMenu()){
                    return;
                }

                btn_info_mode = 1;
                showKeypad(2, STR_STARTFREQ, "MHz", 12, "liStartFreq", mStartFreq);
            }
        });
        rl_btminfo2_center.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (blockBottomMenu()){
                    return;
                }

                btn_info_mode = 0;
                showKeypad(2, STR_CENTERFREQ, "MHz", 11, "liCenterFreq", mCenterFreq);
            }
        });
        rl_btminfo3_stop.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (blockBottomMenu()){
                    return;
                }

                btn_info_mode = 1;
                showKeypad(2, STR_STOPFREQ, "MHz", 13, "liStopFreq", mStopFreq);
            }
        });
        rl_btminfo4_span.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (blockBottomMenu()){
                    return;
                }

                btn_info_mode = 0;
                // For CA5G with gated sweep on, mTDD_Span (in MHz) is scaled to Hz and formatted
                // without grouping, so "2.5" becomes "2500000".
                if (mTargetType.equals("CA5G")){
                    if (mTDD_isGatedSweepOn){
                        java.text.NumberFormat f = NumberFormat.getInstance();
                        f.setGroupingUsed(false);
                        double fVal = Double.parseDouble(mTDD_Span) * 1000000;
                        String strTmp = f.format(fVal);
                        showKeypad(2, STR_SPAN, "MHz", 1, "liSpan", strTmp);
                    }else{
                        showKeypad(2, STR_SPAN, "MHz", 1, "liSpan", mSpan);
                    }
                }else{
                    showKeypad(2, STR_SPAN, "MHz", 1, "liSpan", mSpan);
                }
            }
        });
        // RBW from the info bar opens page 11 directly.
        rl_btminfo5_rbw.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (blockBottomMenu()){
                    return;
                }

                mBWValue = 0; // RBW
                tv_bwV_title.setText(R.string.specctr_keypad_STR_RBW);
                btmFlipper.setDisplayedChild(11);
            }
        });
        // Same CA5G auto-preamp rule as the attenuation entries on the amplitude page.
        rl_btminfo6_atten.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (blockBottomMenu()){
                    return;
                }

                if (mTargetType.equals("CA5G")){
                    if ((EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer))){
                        if (mAutoPreamp.equals("On")){
                            Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_AutoPreampOff), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                showKeypad(3, STR_ATTEN, "dB", 4, "nAttenuation", mAtten);
            }
        });
        // Preamp from the info bar. CA4G toggles "0"/"1" with the 10 dB check. Other targets go
        // through updatePreamp, and CA5G only with auto preamp off when the firmware check passes.
        // Afterwards the first-stage command is built from mPreamp as it stands after that call:
        // "On", or "Off" for anything else.
        rl_btminfo7_preamp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (blockBottomMenu()){
                    return;
                }

				String value="";
                if (mTargetType.equals("CA4G")){
                    if (mPreamp.equals("0")){
                        if (Integer.parseInt(mAtten) > 10){
                            Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_err_invalidpreamp), Toast.LENGTH_LONG).show();
                            return;
                        }
						value = "1";
						iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
						sendEquipSetupPacket("nPreampMode", value, null);
                    } else {
						value = "0";
						iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
						sendEquipSetupPacket("nPreampMode", value, null);
                    }
                } else{
                    if (mTargetType.equals("CA5G")){

                        // Check Auto Preamp
                        if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)) {
                            if (mAutoPreamp.equals("On")) {
                                Toast.makeText(SpectrumControl_backup.this, getString(R.string.specCtrl_toast_AutoPreampOff), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
						updatePreamp();
                    }else{
						updatePreamp();
					}

                }

				if (mTargetType.equals("CA4G")){
					sendEquipSetupPacket("nPreampMode", value, null);
				}else{
					if (mPreamp.equals("On"))
						value = "On";
					else
						value = "Off";
					strCmd = "INTERference:AMPlitude:PREAmp:FIRSt  " + value;
					Log.d("SpectrumControl","value = " + value);
					sendEquip5GPacket("nPreampMode", strCmd, 2, null);
					strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt  " + value;
					sendEquip5GPacket("nPreampMode", strCmd, 2, null);
				}
            }
        });

		// Scrolls the control menu back to its top-left corner.
		specControlMenu.scrollTo(0,0);

		// Defaults are set before setInitData reads the launching Intent, and spectrumGraphInit
		// runs last.
		InitDefaultSensitivityMode();

		setInitData(getIntent());
		spectrumGraphInit();

		// A left tap lowers the keypad value once through setKeypadupdownvalue(false).
		ib_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setKeypadupdownvalue(false);
			}
		});

		// Holding a step key repeats it on the Timer thread every 50 ms after 80 ms, until the key
		// is released and the task cancels its timer.
		ib_left.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						if (ib_left.isPressed()) {
							setKeypadupdownvalue(false);
						}else{
							timer.cancel();
						}
					}
				}, 80, 50);
				return true;
			}
		});

		ib_right.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setKeypadupdownvalue(true);
			}
		});

		ib_right.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						if (ib_right.isPressed()) {
							setKeypadupdownvalue(true);
						}else{
							timer.cancel();
						}
					}
				}, 80, 50);
				return true;
			}
		});

		// USB permission setup runs only for a usb connection; mConType is read here after
		// setInitData.
		if (mConType.equals("usb")){
			mUsbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
			// Any receiver of the permission result must filter on this same action string.
			mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), 0);

		}

    }

}
