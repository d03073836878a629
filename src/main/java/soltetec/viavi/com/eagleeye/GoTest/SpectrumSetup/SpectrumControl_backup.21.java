/*
 * Binds the widgets of a spectrum-control screen to fields of an Activity, gives each text a font
 * weight, sets the starting visibility of panels and popups, installs a custom action bar and
 * loads the labels the screen uses. ComponentInit does all of this in one pass.
 * setBWValueVisibility then shows or hides six of the VBW choices in two panels at once. View and
 * label fields are filled only by ComponentInit, and the four arrays start with null slots. So the
 * method must run after the content view holding these ids is set and after the four Typeface
 * fields have values, and before other code reads any of these fields.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import soltetec.viavi.com.eagleeye.R;

/**
 * Extending the platform Activity lets findViewById, getString, getResources, getActionBar and
 * getWindow work against this screen. Apart from the few private fields, members have package
 * access, so code in the same package can read and change the bound views directly.
 */
public class SpectrumControl_backup extends Activity {
    /**
     * Four font weights used by ComponentInit, which reads them but does not assign them, so they
     * must be set before that call. Titles and buttons mostly get medium, values and secondary
     * texts mostly get light, units and list entries mostly get regular, and only the measure-mode
     * header gets bold.
     */
    Typeface robo_bold, robo_light, robo_medium, robo_regular;

    /**
     * Labels of the info strip; the fields ending in _v on the next line are the value texts
     * paired with them, and ComponentInit gives both sets the light weight.
     */
    TextView tv_specCtl_info_center, tv_specCtl_info_start, tv_specCtl_info_stop, tv_specCtl_info_span;
    TextView tv_specCtl_info_center_v, tv_specCtl_info_start_v, tv_specCtl_info_stop_v, tv_specCtl_info_span_v;
    /**
     * The three value fields here are bound to ids under tv_specCtl_btm rather than
     * tv_specCtl_info, while their labels use the info ids.
     */
    TextView tv_specCtl_info_rbw, tv_specCtl_info_atten, tv_specCtrl_preamp, tv_specCtl_info_rbw_v, tv_specCtl_info_atten_v, tv_specCtrl_preamp_v;
    RelativeLayout rl_specctr_btm_info;
    TextView tv_specCtr_measuremode, tv_specCtl_chp, tv_specCtl_chp_bw;
    /**
     * Slot i holds marker m(i+1), so index 0 is m1 and index 5 is m6. The loops in ComponentInit
     * use a literal bound of 6, so resizing an array needs those loops changed too.
     */
    RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];
    TextView[] tv_specCtl_info_marker = new TextView[6];
    /**
     * Text labels of the bottom main menu. There are eleven of them, one more than the
     * RelativeLayout containers, because the autoscale container is kept in its own private field.
     */
    TextView tv_bottom_main_freq, tv_bottom_main_amp, tv_bottom_main_autoscale, tv_bottom_main_bw, tv_bottom_main_hold, tv_bottom_main_marker;
    TextView tv_bottom_main_peak, tv_bottom_main_limit, tv_bottom_main_measure, tv_bottom_main_sensitivity, tv_bottom_main_tdd;
    TextView tv_keypad_title, tv_keypad_value, tv_keypad_unit;
    /**
     * Digit keys stored by face value: iv_keypad[7] is the view with id iv_keypad_7, so an index
     * can be read directly as the digit pressed.
     */
    ImageView[] iv_keypad = new ImageView[10];
    RelativeLayout rl_freq_center, rl_freq_span, rl_freq_start, rl_freq_stop;
    /**
     * Frequency panel texts; the fields ending in 1 are the second text of each row and are set in
     * the light weight.
     */
    TextView tv_freq_title, tv_center, tv_span, tv_start, tv_stop, tv_center1, tv_span1, tv_start1, tv_stop1;
    TextView tv_amp_title, tv_amp_ref, tv_amp_ref1, tv_amp_scale, tv_amp_scale1, tv_amp_preamp, tv_amp_atten, tv_amp_atten1, tv_amp_exoff, tv_amp_exoff1;
    RelativeLayout rl_bw_rbw, rl_bw_vbw, rl_bw_rbwvbw, rl_bw_avg;
    TextView tv_bw_title, tv_bw_rbw, tv_bw_vbw, tv_bw_rbwvbw, tv_bw_avg, tv_bw_rbwvbw1, tv_bw_avg1, tv_bw_rbw2, tv_bw_vbw2;
    TextView tv_bwR_title, tv_bwV_title, tv_bwR_1, tv_bwR_03, tv_bwR_01, tv_bwR_003, tv_bwR_001, tv_bwR_0003;
    /**
     * VBW choice rows; the six rows 1 through 300 are declared separately further down and are the
     * only ones setBWValueVisibility changes.
     */
    RelativeLayout rl_bwV_auto, rl_bwV_1k, rl_bwV_3k, rl_bwV_30k, rl_bwV_300k, rl_bwV_1m, rl_bwV_3m;
    TextView tv_bwV_auto, tv_bwV_1, tv_bwV_3, tv_bwV_10, tv_bwV_30, tv_bwV_100, tv_bwV_300, tv_bwV_1k, tv_bwV_3k, tv_bwV_10k, tv_bwV_30k, tv_bwV_100k, tv_bwV_300k, tv_bwV_1m, tv_bwV_3m;
    /**
     * Unit texts of the VBW rows, one per row except auto, all set in the regular weight.
     */
    TextView tv_bwV_1_u, tv_bwV_3_u, tv_bwV_10_u, tv_bwV_30_u, tv_bwV_100_u, tv_bwV_300_u, tv_bwV_1k_u, tv_bwV_3k_u, tv_bwV_10k_u, tv_bwV_30k_u, tv_bwV_100k_u, tv_bwV_300k_u, tv_bwV_1m_u, tv_bwV_3m_u;
    RelativeLayout rl_hold_cw, rl_hold_min, rl_hold_max, rl_hold_time;
    TextView tv_hold_title, tv_hold_cw, tv_hold_min, tv_hold_max, tv_hold_time, tv_hold_time1;
    /**
     * Marker panel rows, indexed like rl_specCtl_info_marker so that one index names the same
     * marker in both places.
     */
    RelativeLayout[] rl_marker_m = new RelativeLayout[6];
    TextView tv_marker_title, tv_specctrl_marker_slidetext;
    TextView[] tv_marker_m = new TextView[6];
    /**
     * Secondary marker texts, hidden by ComponentInit when it styles them.
     */
    TextView[] tv_marker_m_t = new TextView[6];
    RelativeLayout rl_marker_popup;
    /**
     * Kept after ComponentInit sets its left margin, so later changes through this field can be
     * applied by passing it back to setLayoutParams.
     */
    RelativeLayout.LayoutParams rl_marker_popup_layparam;
    TextView tv_marker_popup_cw, tv_marker_popup_min, tv_marker_popup_max;
    RelativeLayout rl_marker_tabm_title_m, rl_marker_tabm_title_p, rl_marker_tabm_start, rl_marker_tabm_center, rl_marker_tabm_stop;
    TextView tv_marker_tabm_title_m, tv_marker_tabm_title_p, tv_marker_tabm_start, tv_marker_tabm_center, tv_marker_tabm_stop;
    RelativeLayout rl_marker_tabp_title_m, rl_marker_tabp_title_p;
    TextView tv_marker_tabp_title_m, tv_marker_tabp_title_p, tv_marker_tabp_ms;
    RelativeLayout rl_specctr_marker_tabp_left, rl_specctr_marker_tabp_right, rl_specctr_marker_tabp_peak;
    RelativeLayout rl_peak_ActiveM, rl_peak_ps, rl_peak_np, rl_peak_npr, rl_peak_npl, rl_peak_ms, rl_peak_ap;
    TextView tv_peak_title, tv_peak_activeM, tv_peak_ps, tv_peak_np, tv_peak_npr, tv_peak_npl, tv_peak_ms, tv_peak_ap;
    RelativeLayout rl_limit_edit, rl_limit_edit_btn;
    TextView tv_limit_title, tv_limit_value, tv_limit_dbm;
    RelativeLayout rl_measure_rssi, rl_measure_chp, rl_measure_max, rl_measure_bw, rl_measure_tracking;
    TextView tv_measure_title, tv_measure_rssi, tv_measure_chp, tv_measure_max, tv_measure_bw_value, tv_measure_tracking_value;
    RelativeLayout rl_measure_tabt_title_t, rl_measure_tabt_title_bw, rl_measure_tabbw_title_t, rl_measure_tabbw_title_bw, rl_measure_tracking_left, rl_measure_tracking_right;
    TextView tv_sweep_title;
    RelativeLayout rl_sensitivity_mode, rl_sensitivity_span, rl_sensitivity_rbw, rl_sensitivity_preamp, rl_sensitivity_atten, rl_sensitivity_sweep, rl_sensitivity_apply;
    RelativeLayout rl_sensitivity_bwV_auto, rl_sensitivity_bwV_1k, rl_sensitivity_bwV_3k, rl_sensitivity_bwV_10k, rl_sensitivity_bwV_30k;
    RelativeLayout rl_sensitivity_bwV_100k, rl_sensitivity_bwV_300k, rl_sensitivity_bwV_1m, rl_sensitivity_bwV_3m;
    TextView tv_sensitivity_mode_title, tv_sensitivity_mode, tv_sensitivity_span_title, tv_sensitivity_rbw_title, tv_sensitivity_atten_title;
    TextView tv_sensitivity_preamp_title, tv_sensitivity_sweep_title, tv_sensitivity_apply, tv_sensitivity_span, tv_sensitivity_rbw, tv_sensitivity_atten;
    /**
     * Scroll view holding the control menus, bound by id scrollview_specctrl.
     */
    HorizontalScrollView specControlMenu;
    TextView tv_tdd_title, tv_tdd_mode_title, tv_tdd_stdsignal_title, tv_tdd_gateperoid_title, tv_tdd_gatedelay_title, tv_tdd_gatelength_title;
    RelativeLayout rl_tdd_mode, rl_tdd_gatedelay, rl_tdd_gatelength, rl_tdd_stdsignal, rl_tdd_gateperiod, rl_tdd_tabd_title_length, rl_tdd_tabl_title_delay;
    RelativeLayout rl_tdd_gatedelay_left, rl_tdd_gatedelay_right, rl_tdd_gatelength_left, rl_tdd_gatelength_right, rl_tdd_gatedsweep_status, rl_specctrl_tdd_block;
    TextView tv_tdd_stdsignal_value, tv_tdd_gateperiod_value, tv_tdd_gatedelay_value, tv_tdd_gatelength_value;
    RelativeLayout rl_tdd_sequence, rl_tdd_sequence_icon, rl_specCtl_gatedsweep_seq_popup_backgound;
    /**
     * Parameter objects of the gated sweep sequence popup and its icon, each set to a 160-pixel
     * left margin by ComponentInit.
     */
    RelativeLayout.LayoutParams rl_tdd_sequence_layparam, rl_tdd_sequence_icon_layparam;
    TextView tv_specCtr_title;
    RelativeLayout rl_specCtl_specView_titleback, rl_spc_chp_bar_parent, rl_spc_chp_bar;
    TextView tv_strclt_gtsweepIcon;

    /**
     * The autoscale entry is stored as its RelativeLayout container, despite the iv prefix, and it
     * is private, unlike the other bottom-menu containers.
     */
    private RelativeLayout iv_specctr_autoscale;
    RelativeLayout rl_bottom_main_freq, rl_bottom_main_amp, rl_bottom_main_bw;
    RelativeLayout rl_bottom_main_hold, rl_bottom_main_marker, rl_bottom_main_peak;
    RelativeLayout rl_bottom_main_limit, rl_bottom_main_measure, rl_bottom_main_sensitivity;
    RelativeLayout rl_bottom_main_tdd;

    /**
     * Non-digit keypad keys, kept in named fields rather than in iv_keypad, so the digit array
     * holds exactly ten entries.
     */
    ImageView iv_keypad_minus, iv_keypad_dot, iv_keypad_del, iv_keypad_enter, iv_keypad_exit;
    ImageView iv_keypad_hz, iv_keypad_khz, iv_keypad_mhz, iv_keypad_ghz;

    ImageView  iv_bottom_exit_freq;
    RelativeLayout rl_amp_ref, rl_amp_scale, rl_amp_autopreamp, rl_amp_preamp2, rl_amp_atten, rl_amp_exoff;
    RelativeLayout rl_btminfo1_start, rl_btminfo2_center;
    RelativeLayout rl_btminfo3_stop, rl_btminfo4_span, rl_btminfo5_rbw,  rl_btminfo6_atten, rl_btminfo6_autopreamp;
    RelativeLayout rl_btminfo7_preamp;
    /**
     * Keypad titles read from string resources in ComponentInit; they are null until that method
     * runs.
     */
    String STR_CENTERFREQ, STR_SPAN, STR_STARTFREQ, STR_STOPFREQ;

    ImageView iv_bottom_exit_amp, iv_amp_autopreamp, iv_amp_preamp, iv_amp_preamp2;
    RelativeLayout rl_bwR_1, rl_bwR_03, rl_bwR_01, rl_bwR_003, rl_bwR_001, rl_bwR_0003;
    RelativeLayout rl_bwV_1, rl_bwV_3, rl_bwV_10, rl_bwV_30, rl_bwV_100, rl_bwV_300, rl_bwV_10k, rl_bwV_100k;
    ImageView iv_amp_atten, iv_amp_exoff, iv_bw_exit, iv_bwR_exit, iv_bwV_exit, iv_rbw_auto, iv_vbw_auto;
    ImageView iv_hold_exit;
    ImageView iv_marker_exit;

    ImageView iv_marker_popup_cw, iv_marker_popup_min, iv_marker_popup_max;

    ImageView iv_peak_exit, iv_peak_always;

    ImageView iv_limit_exit, iv_limit_switch;

    ImageView iv_measure_exit;

    ImageView iv_sweep_switch;

    ImageView iv_sensitivity_exit, iv_sensitivity_bwR_exit;
    RelativeLayout rl_sensitivity_bwV_1, rl_sensitivity_bwV_3, rl_sensitivity_bwV_10, rl_sensitivity_bwV_30, rl_sensitivity_bwV_100, rl_sensitivity_bwV_300;
    ImageView iv_sensitivity_mode_switch, iv_sensitivity_preamp_switch, iv_sensitivity_atten_switch, iv_sensitivity_sweep_switch, iv_sensitivity_rbw_auto;

    ImageView iv_tdd_exit, iv_tdd_switch, iv_tdd_period_auto;

    ImageView iv_tdd_stdsignal_switch;
    ImageView iv_tdd_sequence_close;
    ImageView iv_tdd_sequence_icon;

    /**
     * Trace mode labels loaded from resources by ComponentInit.
     */
    String TRACE_CW, TRACE_MIN, TRACE_MAX;
    ImageView iv_specCtr_back;

    /**
     * Marker-set and gate timing labels, also filled only by ComponentInit.
     */
    String STR_MARKER_SET, STR_GATE_PERIOD, STR_GATE_DELAY, STR_GATE_LENGTH;

    /**
     * Menu and measurement labels from resources, null before ComponentInit.
     */
    String STR_MARKER, STR_PEAK, STR_LIMIT, STR_MEASURE, STR_MEASUREBW, STR_TRACKING;

    /**
     * Amplitude labels from resources.
     */
    String STR_REF, STR_SCALE, STR_PREAMP, STR_PREAMP2, STR_ATTEN, STR_EXTOFF;
    /**
     * Private left and right image buttons, bound near the end of ComponentInit.
     */
    private ImageButton ib_left, ib_right;

    LinearLayout ll_specctl_ampscale;

    /**
     * Bandwidth, average and hold labels from resources.
     */
    String STR_RBW, STR_VBW, STR_VBWRBW, STR_AVERAGE, STR_HOLD;
    /**
     * The five mode labels here come from literals in ComponentInit rather than from resources.
     */
    String STR_RBWMODE, STR_VBWMODE, STR_SWEEP, STR_EXTOFFMODE, STR_ATTENMODE;
    /**
     * Switches the visibility of twelve rows together: the six lowest VBW choices (1, 3, 10, 30,
     * 100 and 300) in the bandwidth panel and the same six in the sensitivity panel. Rows from 1k
     * upward and auto are left alone. All twelve fields must be bound by ComponentInit first, or
     * the first call throws NullPointerException.
     */
    private void setBWValueVisibility(int nMode){
        // Only the value 1 shows the rows; 0, 2, negative or any other number falls to the else
        // branch and hides them. For example, nMode 1 leaves all twelve VISIBLE, and nMode 0 makes
        // all twelve GONE.
        if (nMode == 1){
            rl_bwV_1.setVisibility(View.VISIBLE); rl_bwV_3.setVisibility(View.VISIBLE); rl_bwV_10.setVisibility(View.VISIBLE);
            rl_bwV_30.setVisibility(View.VISIBLE); rl_bwV_100.setVisibility(View.VISIBLE);  rl_bwV_300.setVisibility(View.VISIBLE);

            // The sensitivity copies are changed in the same call so that the two VBW lists always
            // offer the same choices.
            rl_sensitivity_bwV_1.setVisibility(View.VISIBLE); rl_sensitivity_bwV_3.setVisibility(View.VISIBLE); rl_sensitivity_bwV_10.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_30.setVisibility(View.VISIBLE); rl_sensitivity_bwV_100.setVisibility(View.VISIBLE);  rl_sensitivity_bwV_300.setVisibility(View.VISIBLE);

        }else{
            // GONE, not INVISIBLE, so the hidden rows take no space and the remaining choices
            // close up in the list.
            rl_bwV_1.setVisibility(View.GONE); rl_bwV_3.setVisibility(View.GONE); rl_bwV_10.setVisibility(View.GONE);
            rl_bwV_30.setVisibility(View.GONE); rl_bwV_100.setVisibility(View.GONE);  rl_bwV_300.setVisibility(View.GONE);

            // The sensitivity list is hidden in step with the bandwidth list, matching the visible
            // branch above.
            rl_sensitivity_bwV_1.setVisibility(View.GONE); rl_sensitivity_bwV_3.setVisibility(View.GONE); rl_sensitivity_bwV_10.setVisibility(View.GONE);
            rl_sensitivity_bwV_30.setVisibility(View.GONE); rl_sensitivity_bwV_100.setVisibility(View.GONE);  rl_sensitivity_bwV_300.setVisibility(View.GONE);

        }
    }

    /**
     * Binds every view field, sets fonts and starting visibility, adjusts two popup margins,
     * installs the custom action bar, sets the status bar color and loads all label strings, all
     * in that order within one call. It reads the content view, so it must follow the call that
     * sets it. Calling it a second time looks up and restyles the same views again, and it resets
     * the visibility changes it makes.
     */
    public void ComponentInit(){
        // Each lookup searches the content view set on this Activity. If an id is absent from that
        // layout, the call returns null and the later setTypeface on the same field throws
        // NullPointerException, so the ids and the layout must change together. The explicit casts
        // throw ClassCastException if the layout gives an id a different widget type.
        tv_specCtl_info_center = (TextView) findViewById(R.id.tv_specCtl_info_center);
        tv_specCtl_info_start = (TextView) findViewById(R.id.tv_specCtl_info_start);
        tv_specCtl_info_stop = (TextView) findViewById(R.id.tv_specCtl_info_stop);
        tv_specCtl_info_span = (TextView) findViewById(R.id.tv_specCtl_info_span);
        tv_specCtl_info_center_v = (TextView) findViewById(R.id.tv_specCtl_info_center_value);
        tv_specCtl_info_start_v = (TextView) findViewById(R.id.tv_specCtl_info_start_value);
        tv_specCtl_info_stop_v = (TextView) findViewById(R.id.tv_specCtl_info_stop_value);
        tv_specCtl_info_span_v = (TextView) findViewById(R.id.tv_specCtl_info_span_value);
        tv_specCtl_info_rbw = (TextView) findViewById(R.id.tv_specCtl_info_rbw);
        tv_specCtl_info_atten = (TextView) findViewById(R.id.tv_specCtl_info_atten);
        tv_specCtrl_preamp = (TextView) findViewById(R.id.tv_specCtl_info_preamp);
        tv_specCtl_info_rbw_v = (TextView) findViewById(R.id.tv_specCtl_btm_rbw_value);
        tv_specCtl_info_atten_v = (TextView) findViewById(R.id.tv_specCtl_btm_atten_value);
        tv_specCtrl_preamp_v = (TextView) findViewById(R.id.tv_specCtl_btm_preamp_value);

        // Fonts are applied only after all fourteen info-strip views are bound, because each
        // setTypeface dereferences its field; moving a call above its lookup would hit a null
        // field.
        tv_specCtl_info_center.setTypeface(robo_light); tv_specCtl_info_start.setTypeface(robo_light);
        tv_specCtl_info_stop.setTypeface(robo_light); tv_specCtl_info_span.setTypeface(robo_light);
        tv_specCtl_info_center_v.setTypeface(robo_light); tv_specCtl_info_start_v.setTypeface(robo_light);
        tv_specCtl_info_stop_v.setTypeface(robo_light); tv_specCtl_info_span_v.setTypeface(robo_light);
        tv_specCtl_info_rbw.setTypeface(robo_light); tv_specCtl_info_rbw_v.setTypeface(robo_light);
        tv_specCtl_info_atten.setTypeface(robo_light); tv_specCtl_info_atten_v.setTypeface(robo_light);
        tv_specCtrl_preamp.setTypeface(robo_light); tv_specCtrl_preamp_v.setTypeface(robo_light);

        // The bottom-info container is bound here, while the measure-mode header and the two
        // channel-power texts next to it get fonts just below.
        rl_specctr_btm_info = (RelativeLayout) findViewById(R.id.rl_specctr_btm_info);
        tv_specCtr_measuremode = (TextView) findViewById(R.id.tv_specCtr_measuremode);
        tv_specCtl_chp = (TextView) findViewById(R.id.tv_specCtr_chp);
        tv_specCtl_chp_bw = (TextView) findViewById(R.id.tv_specCtr_chp_bw);

        tv_specCtr_measuremode.setTypeface(robo_bold);
        tv_specCtl_chp.setTypeface(robo_light);
        tv_specCtl_chp_bw.setTypeface(robo_light);
        // INVISIBLE rather than GONE keeps the bandwidth text's space in the layout, so its
        // neighbours do not shift when it is shown later.
        tv_specCtl_chp_bw.setVisibility(View.INVISIBLE);

        // The autoscale control is bound through its container id, rl_specctr_btm_main_autoscale,
        // into a RelativeLayout field; its label is bound with the other menu labels below.
        iv_specctr_autoscale = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_autoscale);
        // Two lookups per line fill the marker-info array in order: m1 and m2 first, then m3 and
        // m4, then m5 and m6.
        rl_specCtl_info_marker[0] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m1); rl_specCtl_info_marker[1] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m2);
        rl_specCtl_info_marker[2] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m3); rl_specCtl_info_marker[3] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m4);
        rl_specCtl_info_marker[4] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m5); rl_specCtl_info_marker[5] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m6);
        // All six marker-info rows start GONE and take no space, so the info strip shows no marker
        // entries until other code makes a row visible. The bound of 6 matches the array length; a
        // larger bound would throw ArrayIndexOutOfBoundsException.
        for (int ii=0; ii<6; ii++) rl_specCtl_info_marker[ii].setVisibility(View.GONE);
        tv_specCtl_info_marker[0] = (TextView) findViewById(R.id.tv_specCtl_m1); tv_specCtl_info_marker[1] = (TextView) findViewById(R.id.tv_specCtl_m2);
        tv_specCtl_info_marker[2] = (TextView) findViewById(R.id.tv_specCtl_m3); tv_specCtl_info_marker[3] = (TextView) findViewById(R.id.tv_specCtl_m4);
        tv_specCtl_info_marker[4] = (TextView) findViewById(R.id.tv_specCtl_m5); tv_specCtl_info_marker[5] = (TextView) findViewById(R.id.tv_specCtl_m6);
        // The marker texts are styled only after all six slots are filled, since any empty slot
        // here would throw NullPointerException.
        for (int ii=0; ii<6; ii++) tv_specCtl_info_marker[ii].setTypeface(robo_light);


        // Ten menu containers, suffixed freq, amp, bw, hold, marker, peak, limit, measure,
        // sensitivity and tdd, pair with the label of the same suffix bound just below.
        rl_bottom_main_freq = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_freq); rl_bottom_main_amp = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_amp);
        rl_bottom_main_bw = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_bw); rl_bottom_main_hold = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_hold);
        rl_bottom_main_marker = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_marker); rl_bottom_main_peak = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_peak);
        rl_bottom_main_limit = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_limit); rl_bottom_main_measure = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_measure);
        rl_bottom_main_sensitivity = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_sensitivity); rl_bottom_main_tdd = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_tdd);
        tv_bottom_main_freq = (TextView) findViewById(R.id.tv_specctr_btm_main_freq); tv_bottom_main_amp = (TextView) findViewById(R.id.tv_specctr_btm_main_amp);
        tv_bottom_main_autoscale = (TextView) findViewById(R.id.tv_specctr_btm_main_autoscale); tv_bottom_main_bw = (TextView) findViewById(R.id.tv_specctr_btm_main_bw);
        tv_bottom_main_hold = (TextView) findViewById(R.id.tv_specctr_btm_main_hold); tv_bottom_main_marker = (TextView) findViewById(R.id.tv_specctr_btm_main_marker);
        tv_bottom_main_peak = (TextView) findViewById(R.id.tv_specctr_btm_main_peak); tv_bottom_main_limit = (TextView) findViewById(R.id.tv_specctr_btm_main_limit);
        tv_bottom_main_measure = (TextView) findViewById(R.id.tv_specctr_btm_main_measure); tv_bottom_main_sensitivity = (TextView) findViewById(R.id.tv_specctr_btm_main_sensitivity);
        tv_bottom_main_tdd = (TextView) findViewById(R.id.tv_specctr_btm_main_tdd);

        // All eleven menu labels get the medium weight, applied after every label lookup so that
        // no call meets an unbound field.
        tv_bottom_main_freq.setTypeface(robo_medium); tv_bottom_main_amp.setTypeface(robo_medium); tv_bottom_main_autoscale.setTypeface(robo_medium); tv_bottom_main_bw.setTypeface(robo_medium);
        tv_bottom_main_hold.setTypeface(robo_medium); tv_bottom_main_marker.setTypeface(robo_medium); tv_bottom_main_peak.setTypeface(robo_medium); tv_bottom_main_limit.setTypeface(robo_medium);
        tv_bottom_main_measure.setTypeface(robo_medium); tv_bottom_main_sensitivity.setTypeface(robo_medium); tv_bottom_main_tdd.setTypeface(robo_medium);

        // Keypad header: the title and value texts use medium and the unit text uses regular.
        tv_keypad_title = (TextView) findViewById(R.id.tv_keypad_title); tv_keypad_value = (TextView) findViewById(R.id.tv_keypad_value);
        tv_keypad_unit = (TextView) findViewById(R.id.tv_keypad_unit);
        tv_keypad_title.setTypeface(robo_medium); tv_keypad_value.setTypeface(robo_medium); tv_keypad_unit.setTypeface(robo_regular);

        // Each array slot is assigned from the id with the same digit, so reordering these
        // statements has no effect as long as each index still pairs with its own id.
        iv_keypad[0] = (ImageView) findViewById(R.id.iv_keypad_0); iv_keypad[1] = (ImageView) findViewById(R.id.iv_keypad_1); iv_keypad[2] = (ImageView) findViewById(R.id.iv_keypad_2);
        iv_keypad[3] = (ImageView) findViewById(R.id.iv_keypad_3); iv_keypad[4] = (ImageView) findViewById(R.id.iv_keypad_4); iv_keypad[5] = (ImageView) findViewById(R.id.iv_keypad_5);
        iv_keypad[6] = (ImageView) findViewById(R.id.iv_keypad_6); iv_keypad[7] = (ImageView) findViewById(R.id.iv_keypad_7); iv_keypad[8] = (ImageView) findViewById(R.id.iv_keypad_8);
        iv_keypad[9] = (ImageView) findViewById(R.id.iv_keypad_9); iv_keypad_minus = (ImageView) findViewById(R.id.iv_keypad_minus); iv_keypad_dot = (ImageView) findViewById(R.id.iv_keypad_dot);
        iv_keypad_del = (ImageView) findViewById(R.id.iv_keypad_delete); iv_keypad_enter = (ImageView) findViewById(R.id.iv_keypad_enter); iv_keypad_exit = (ImageView) findViewById(R.id.iv_keypad_exit);
        iv_keypad_hz = (ImageView) findViewById(R.id.iv_keypad_hz); iv_keypad_khz = (ImageView) findViewById(R.id.iv_keypad_khz); iv_keypad_mhz = (ImageView) findViewById(R.id.iv_keypad_mhz);
        iv_keypad_ghz = (ImageView) findViewById(R.id.iv_keypad_ghz);
        // The frequency panel's exit image is bound before its four rows of center, span, start
        // and stop.
        iv_bottom_exit_freq = (ImageView) findViewById(R.id.iv_specctrl_btm_freq_exit);
        rl_freq_center = (RelativeLayout) findViewById(R.id.rl_specctrl_freq_child_center); rl_freq_span = (RelativeLayout) findViewById(R.id.rl_specctrl_freq_child_span);
        rl_freq_start = (RelativeLayout) findViewById(R.id.rl_specctrl_freq_child_start); rl_freq_stop = (RelativeLayout) findViewById(R.id.rl_specctrl_freq_child_stop);
        tv_freq_title = (TextView) findViewById(R.id.tv_specctrl_freq_title);
        tv_center = (TextView) findViewById(R.id.tv_specctrl_freq_child_center); tv_span = (TextView) findViewById(R.id.tv_specctrl_freq_child_span);
        tv_start = (TextView) findViewById(R.id.tv_specctrl_freq_child_start); tv_stop = (TextView) findViewById(R.id.tv_specctrl_freq_child_stop);
        tv_center1 = (TextView) findViewById(R.id.tv_specctrl_freq_child_center1); tv_span1 = (TextView) findViewById(R.id.tv_specctrl_freq_child_span1);
        tv_start1 = (TextView) findViewById(R.id.tv_specctrl_freq_child_start1); tv_stop1 = (TextView) findViewById(R.id.tv_specctrl_freq_child_stop1);
        // Row names get medium and their second texts light, matching the pattern used in the
        // amplitude, bandwidth and hold panels.
        tv_freq_title.setTypeface(robo_medium);
        tv_center.setTypeface(robo_medium); tv_span.setTypeface(robo_medium); tv_start.setTypeface(robo_medium); tv_stop.setTypeface(robo_medium);
        tv_center1.setTypeface(robo_light); tv_span1.setTypeface(robo_light); tv_start1.setTypeface(robo_light); tv_stop1.setTypeface(robo_light);

        // The amplitude panel binds row containers, toggle images and texts. Containers exist for
        // autopreamp and preamp2, while iv_amp_preamp is bound with no container field of its own.
        iv_bottom_exit_amp = (ImageView) findViewById(R.id.iv_specctrl_btm_amp_exit);
        rl_amp_ref = (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_ref); rl_amp_scale = (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_scale);
        rl_amp_autopreamp = (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_autopreamp); iv_amp_autopreamp = (ImageView) findViewById(R.id.iv_specctrl_amp_autopreamp);
        iv_amp_preamp = (ImageView) findViewById(R.id.iv_specctrl_amp_preamp); rl_amp_preamp2 = (RelativeLayout) findViewById(R.id.rl_specctr_amp_child_preamp2);
        iv_amp_preamp2 = (ImageView) findViewById(R.id.iv_specctrl_amp_preamp2); rl_amp_atten = (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_atten);
        rl_amp_exoff = (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_exoff);
        iv_amp_atten = (ImageView) findViewById(R.id.iv_specctrl_amp_atten); iv_amp_exoff = (ImageView) findViewById(R.id.iv_specctrl_amp_exoff);
        // In each pair here the plain name is the row title (medium) and the name ending in 1 is
        // its second text (light); tv_amp_preamp has no second text.
        tv_amp_title = (TextView) findViewById(R.id.tv_specctrl_amp_title); tv_amp_ref = (TextView) findViewById(R.id.tv_specctrl_ref);
        tv_amp_ref1 = (TextView) findViewById(R.id.tv_specctrl_ref1); tv_amp_scale = (TextView) findViewById(R.id.tv_specctrl_scale);
        tv_amp_scale1 = (TextView) findViewById(R.id.tv_specctrl_scale1); tv_amp_preamp = (TextView) findViewById(R.id.tv_specctrl_preamp);
        tv_amp_atten = (TextView) findViewById(R.id.tv_specctrl_atten); tv_amp_atten1 = (TextView) findViewById(R.id.tv_specctrl_atten1);
        tv_amp_exoff = (TextView) findViewById(R.id.tv_specctrl_exoff); tv_amp_exoff1 = (TextView) findViewById(R.id.tv_specctrl_exoff1);
        tv_amp_title.setTypeface(robo_medium);
        tv_amp_ref.setTypeface(robo_medium); tv_amp_ref1.setTypeface(robo_light); tv_amp_scale.setTypeface(robo_medium);
        tv_amp_scale1.setTypeface(robo_light); tv_amp_preamp.setTypeface(robo_medium); tv_amp_atten.setTypeface(robo_medium);
        tv_amp_atten1.setTypeface(robo_light); tv_amp_exoff.setTypeface(robo_medium); tv_amp_exoff1.setTypeface(robo_light);

        // Bandwidth panel: containers for the RBW, VBW, RBW-to-VBW and average rows, followed by
        // the six RBW choice rows.
        rl_bw_rbw = (RelativeLayout) findViewById(R.id.rl_specctrl_bw_child_rbw); rl_bw_vbw = (RelativeLayout) findViewById(R.id.rl_specctrl_bw_child_vbw);
        rl_bw_rbwvbw = (RelativeLayout) findViewById(R.id.rl_specctrl_bw_child_rbvbw); rl_bw_avg = (RelativeLayout) findViewById(R.id.rl_specctrl_bw_child_avg);
        rl_bwR_1 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_1); rl_bwR_03 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_03);
        rl_bwR_01 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_01); rl_bwR_003 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_003);
        rl_bwR_001 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_001); rl_bwR_0003 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_0003);
        // Three exit images, one each for the bandwidth panel and its RBW and VBW sub-lists.
        iv_bw_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_bw_exit); iv_bwR_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_bwR_exit);
        iv_bwV_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_bwV_exit);
        iv_rbw_auto = (ImageView) findViewById(R.id.iv_specctrl_bw_child_rbw_auto); iv_vbw_auto = (ImageView) findViewById(R.id.iv_specctrl_bw_child_vbw_auto);
        tv_bw_title = (TextView) findViewById(R.id.tv_specctrl_bw_title); tv_bw_rbw = (TextView) findViewById(R.id.tv_specctrl_bw_child_rbw);
        tv_bw_vbw = (TextView) findViewById(R.id.tv_specctrl_bw_child_vbw); tv_bw_rbwvbw = (TextView) findViewById(R.id.tv_specctrl_bw_child_rbvbw);
        tv_bw_avg = (TextView) findViewById(R.id.tv_specctrl_bw_child_avg); tv_bw_rbwvbw1 = (TextView) findViewById(R.id.tv_specctrl_bw_child_rbvbw1);
        tv_bw_avg1 = (TextView) findViewById(R.id.tv_specctrl_bw_child_avg1); tv_bw_rbw2 = (TextView) findViewById(R.id.tv_specctrl_bw_child_rbw2);
        tv_bw_vbw2 = (TextView) findViewById(R.id.tv_specctrl_bw_child_vbw2);
        // Both auto marks start GONE, so the RBW and VBW rows show no auto mark until other code
        // changes them.
        iv_rbw_auto.setVisibility(View.GONE); iv_vbw_auto.setVisibility(View.GONE);

        // RBW sub-list texts; the titles and all six choice labels use medium, set together a few
        // lines down.
        tv_bwR_title = (TextView) findViewById(R.id.tv_specctrl_bwR_title); tv_bwV_title = (TextView) findViewById(R.id.tv_specctrl_bwV_title);
        tv_bwR_1 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_1); tv_bwR_03 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_03);
        tv_bwR_01 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_01); tv_bwR_003 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_003);
        tv_bwR_001 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_001); tv_bwR_0003 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_0003);

        tv_bw_title.setTypeface(robo_medium); tv_bwR_title.setTypeface(robo_medium); tv_bwV_title.setTypeface(robo_medium);
        tv_bw_rbw.setTypeface(robo_medium); tv_bw_vbw.setTypeface(robo_medium); tv_bw_rbwvbw.setTypeface(robo_medium); tv_bw_avg.setTypeface(robo_medium);
        // The second texts of the bandwidth rows use light; the fields for RBW and VBW end in 2,
        // while the other two end in 1.
        tv_bw_rbw2.setTypeface(robo_light); tv_bw_vbw2.setTypeface(robo_light); tv_bw_rbwvbw1.setTypeface(robo_light); tv_bw_avg1.setTypeface(robo_light);
        tv_bwR_1.setTypeface(robo_medium); tv_bwR_03.setTypeface(robo_medium); tv_bwR_01.setTypeface(robo_medium); tv_bwR_003.setTypeface(robo_medium);
        tv_bwR_001.setTypeface(robo_medium); tv_bwR_0003.setTypeface(robo_medium);
        // The fifteen VBW rows run from auto through 3m. The six rows 1 through 300 are bound here
        // even though setBWValueVisibility is what later toggles them.
        rl_bwV_auto = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_auto); rl_bwV_1 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_1);
        rl_bwV_3 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_3); rl_bwV_10 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_10);
        rl_bwV_30 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_30); rl_bwV_100 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_100);
        rl_bwV_300 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_300); rl_bwV_1k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_1k);
        rl_bwV_3k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_3k); rl_bwV_10k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_10k);
        rl_bwV_30k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_30k); rl_bwV_100k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_100k);
        rl_bwV_300k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_300k); rl_bwV_1m = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_1m);
        rl_bwV_3m = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_3m);

        // VBW choice labels, one per row, all in medium.
        tv_bwV_auto = (TextView) findViewById(R.id.tv_specctrl_bwV_child_auto); tv_bwV_1 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_1);
        tv_bwV_3 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3); tv_bwV_10 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_10);
        tv_bwV_30 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_30); tv_bwV_100 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_100);
        tv_bwV_300 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_300); tv_bwV_1k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_1k);
        tv_bwV_3k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3k); tv_bwV_10k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_10k);
        tv_bwV_30k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_30k); tv_bwV_100k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_100k);
        tv_bwV_300k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_300k); tv_bwV_1m = (TextView) findViewById(R.id.tv_specctrl_bwV_child_1m);
        tv_bwV_3m = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3m);

        // Unit texts, one per VBW row except auto, so fourteen lookups; they all get regular
        // below.
        tv_bwV_1_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_1_u); tv_bwV_3_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3_u);
        tv_bwV_10_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_10_u); tv_bwV_30_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_30_u);
        tv_bwV_100_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_100_u); tv_bwV_300_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_300_u);
        tv_bwV_1k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_1k_u); tv_bwV_3k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3k_u);
        tv_bwV_10k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_10k_u); tv_bwV_30k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_30k_u);
        tv_bwV_100k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_100k_u); tv_bwV_300k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_300k_u);
        tv_bwV_1m_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_1m_u); tv_bwV_3m_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3m_u);
        tv_bwV_auto.setTypeface(robo_medium); tv_bwV_1.setTypeface(robo_medium); tv_bwV_3.setTypeface(robo_medium); tv_bwV_10.setTypeface(robo_medium);
        tv_bwV_30.setTypeface(robo_medium); tv_bwV_100.setTypeface(robo_medium); tv_bwV_300.setTypeface(robo_medium);
        tv_bwV_1k.setTypeface(robo_medium); tv_bwV_3k.setTypeface(robo_medium); tv_bwV_10k.setTypeface(robo_medium); tv_bwV_30k.setTypeface(robo_medium);
        tv_bwV_100k.setTypeface(robo_medium); tv_bwV_300k.setTypeface(robo_medium); tv_bwV_1m.setTypeface(robo_medium); tv_bwV_3m.setTypeface(robo_medium);
        tv_bwV_1_u.setTypeface(robo_regular); tv_bwV_3_u.setTypeface(robo_regular); tv_bwV_10_u.setTypeface(robo_regular); tv_bwV_30_u.setTypeface(robo_regular);
        tv_bwV_100_u.setTypeface(robo_regular); tv_bwV_300_u.setTypeface(robo_regular); tv_bwV_1k_u.setTypeface(robo_regular); tv_bwV_3k_u.setTypeface(robo_regular);
        tv_bwV_10k_u.setTypeface(robo_regular); tv_bwV_30k_u.setTypeface(robo_regular); tv_bwV_100k_u.setTypeface(robo_regular); tv_bwV_300k_u.setTypeface(robo_regular);
        tv_bwV_1m_u.setTypeface(robo_regular); tv_bwV_3m_u.setTypeface(robo_regular);

        // Hold panel: the cw, min, max and interval rows, where only the interval row has a second
        // text, which gets light.
        rl_hold_cw = (RelativeLayout) findViewById(R.id.rl_specctrl_hold_child_cw); rl_hold_min = (RelativeLayout) findViewById(R.id.rl_specctrl_hold_child_min);
        rl_hold_max = (RelativeLayout) findViewById(R.id.rl_specctrl_hold_child_max); rl_hold_time = (RelativeLayout) findViewById(R.id.rl_specctrl_hold_child_interval);
        iv_hold_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_hold_exit);
        tv_hold_title = (TextView) findViewById(R.id.tv_specctrl_hold_title); tv_hold_cw = (TextView) findViewById(R.id.tv_specctrl_hold_child_cw);
        tv_hold_min = (TextView) findViewById(R.id.tv_specctrl_hold_child_min); tv_hold_max = (TextView) findViewById(R.id.tv_specctrl_hold_child_max);
        tv_hold_time = (TextView) findViewById(R.id.tv_specctrl_hold_child_interval); tv_hold_time1 = (TextView) findViewById(R.id.tv_specctrl_hold_child_interval1);
        tv_hold_title.setTypeface(robo_medium); tv_hold_cw.setTypeface(robo_medium); tv_hold_min.setTypeface(robo_medium);
        tv_hold_max.setTypeface(robo_medium); tv_hold_time.setTypeface(robo_medium); tv_hold_time1.setTypeface(robo_light);

        // Marker panel rows m1 to m6, stored in rl_marker_m at indexes 0 to 5.
        rl_marker_m[0] = (RelativeLayout) findViewById(R.id.rl_specctrl_marker_child_m1); rl_marker_m[1] = (RelativeLayout) findViewById(R.id.rl_specctrl_marker_child_m2);
        rl_marker_m[2] = (RelativeLayout) findViewById(R.id.rl_specctrl_marker_child_m3); rl_marker_m[3] = (RelativeLayout) findViewById(R.id.rl_specctrl_marker_child_m4);
        rl_marker_m[4] = (RelativeLayout) findViewById(R.id.rl_specctrl_marker_child_m5); rl_marker_m[5] = (RelativeLayout) findViewById(R.id.rl_specctrl_marker_child_m6);

        iv_marker_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_marker_exit);
        // The slide text under the marker title gets light, while the title itself gets medium.
        tv_marker_title = (TextView) findViewById(R.id.tv_specctrl_marker_title); tv_specctrl_marker_slidetext = (TextView) findViewById(R.id.tv_specctrl_marker_slidetext);
        tv_marker_m[0] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m1); tv_marker_m[1] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m2);
        tv_marker_m[2] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m3); tv_marker_m[3] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m4);
        tv_marker_m[4] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m5); tv_marker_m[5] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m6);

        // Secondary marker texts, using the same index order as tv_marker_m.
        tv_marker_m_t[0] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m1_t); tv_marker_m_t[1] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m2_t);
        tv_marker_m_t[2] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m3_t); tv_marker_m_t[3] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m4_t);
        tv_marker_m_t[4] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m5_t); tv_marker_m_t[5] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m6_t);

        tv_marker_title.setTypeface(robo_medium); tv_specctrl_marker_slidetext.setTypeface(robo_light);
        // One loop styles both marker arrays by their shared index and hides each _t text, so the
        // six marker rows start with only their name text showing.
        for (int ii=0; ii<6; ii++) {
            tv_marker_m[ii].setTypeface(robo_medium);
            tv_marker_m_t[ii].setTypeface(robo_light); tv_marker_m_t[ii].setVisibility(View.GONE);
        }

        // density is the display's scale factor against a 160 dpi baseline, for example 2.0 on an
        // xhdpi screen.
        float scale = getResources().getDisplayMetrics().density;
        // Converts 96 density-independent pixels to physical pixels, rounding to the nearest
        // pixel: density 1.5 gives 144 px, density 2.0 gives 192 px and density 2.625 gives 252
        // px.
        int nMargin = (int)Math.round(96.0f * scale);

        // The marker popup (id spelled maker in the layout) gets its margin before it is hidden.
        rl_marker_popup = (RelativeLayout) findViewById(R.id.rl_specCtl_maker_popup);
        // The cast requires the popup's parent to be a RelativeLayout. The same params object is
        // also stored in rl_marker_popup_layparam, so later edits through that field act on this
        // view once they are set back.
        rl_marker_popup_layparam = (RelativeLayout.LayoutParams) rl_marker_popup.getLayoutParams();
        rl_marker_popup_layparam.leftMargin = nMargin;
        // Passing the params back makes the view lay itself out again; changing leftMargin alone
        // does not request a new layout.
        rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

        iv_marker_popup_cw = (ImageView) findViewById(R.id.iv_specCtl_maker_popup_cw); iv_marker_popup_min = (ImageView) findViewById(R.id.iv_specCtl_maker_popup_min);
        iv_marker_popup_max = (ImageView) findViewById(R.id.iv_specCtl_maker_popup_max);
        tv_marker_popup_cw = (TextView) findViewById(R.id.tv_specCtl_maker_popup_cw); tv_marker_popup_min = (TextView) findViewById(R.id.tv_specCtl_maker_popup_min);
        tv_marker_popup_max = (TextView) findViewById(R.id.tv_specCtl_maker_popup_max);
        // The popup is hidden only after its margin is set, so it keeps the 96 dp offset whenever
        // it is shown later.
        rl_marker_popup.setVisibility(View.GONE);
        tv_marker_popup_cw.setTypeface(robo_medium); tv_marker_popup_min.setTypeface(robo_medium); tv_marker_popup_max.setTypeface(robo_medium);

        // The marker panel's first tab set: its m title gets medium and its p title light, and the
        // start, center and stop entries use regular.
        rl_marker_tabm_title_m = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_title_m); rl_marker_tabm_title_p = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_title_p);
        tv_marker_tabm_title_m = (TextView) findViewById(R.id.tv_specctr_marker_tabm_title_m); tv_marker_tabm_title_p = (TextView) findViewById(R.id.tv_specctr_marker_tabm_title_p);

        rl_marker_tabm_start = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_start);
        rl_marker_tabm_center = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_center);
        rl_marker_tabm_stop = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_stop);

        tv_marker_tabm_start = (TextView) findViewById(R.id.tv_specctr_marker_tabm_start);
        tv_marker_tabm_center = (TextView) findViewById(R.id.tv_specctr_marker_tabm_center);
        tv_marker_tabm_stop = (TextView) findViewById(R.id.tv_specctr_marker_tabm_stop);

        tv_marker_tabm_title_m.setTypeface(robo_medium); tv_marker_tabm_title_p.setTypeface(robo_light);
        tv_marker_tabm_start.setTypeface(robo_regular); tv_marker_tabm_center.setTypeface(robo_regular); tv_marker_tabm_stop.setTypeface(robo_regular);

        // The second tab set reverses that pairing, with the m title light and the p title medium.
        rl_marker_tabp_title_m = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_title_m); rl_marker_tabp_title_p = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_title_p);
        tv_marker_tabp_title_m = (TextView) findViewById(R.id.tv_specctr_marker_tabp_title_m); tv_marker_tabp_title_p = (TextView) findViewById(R.id.tv_specctr_marker_tabp_title_p);
        tv_marker_tabp_ms = (TextView) findViewById(R.id.tv_specctr_marker_tabp_ms);
        tv_marker_tabp_title_m.setTypeface(robo_light); tv_marker_tabp_title_p.setTypeface(robo_medium); tv_marker_tabp_ms.setTypeface(robo_regular);
        // The left, right and peak containers of the second tab are bound without any text
        // styling.
        rl_specctr_marker_tabp_left = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_left);
        rl_specctr_marker_tabp_right = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_right);
        rl_specctr_marker_tabp_peak = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_peak);

        // Peak panel: seven rows (ActiveM, ps, np, npr, npl, ms and ap), with the title and
        // active-marker texts in medium and the other five in regular.
        rl_peak_ActiveM = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_ActiveM); rl_peak_ps = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_ps);
        rl_peak_np = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_np); rl_peak_npr = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_npr);
        rl_peak_npl = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_npl); rl_peak_ms = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_ms);
        rl_peak_ap = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_ap);
        iv_peak_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_peak_exit);
        tv_peak_title = (TextView) findViewById(R.id.tv_specctrl_peak_title); tv_peak_activeM = (TextView) findViewById(R.id.tv_specctrl_peak_child_activeM);
        tv_peak_ps = (TextView) findViewById(R.id.tv_specctrl_peak_child_ps); tv_peak_np = (TextView) findViewById(R.id.tv_specctrl_peak_child_np);
        tv_peak_npr = (TextView) findViewById(R.id.tv_specctrl_peak_child_npr); tv_peak_npl = (TextView) findViewById(R.id.tv_specctrl_peak_child_npl);
        tv_peak_ms = (TextView) findViewById(R.id.tv_specctrl_peak_child_ms); tv_peak_ap = (TextView) findViewById(R.id.tv_specctrl_peak_child_ap);
        tv_peak_title.setTypeface(robo_medium); tv_peak_activeM.setTypeface(robo_medium); tv_peak_ps.setTypeface(robo_regular);
        tv_peak_np.setTypeface(robo_regular); tv_peak_npr.setTypeface(robo_regular); tv_peak_npl.setTypeface(robo_regular);
        tv_peak_ms.setTypeface(robo_regular); tv_peak_ap.setTypeface(robo_regular);
        // The ap row has both a text and an image, bound from separate ids that share the ap
        // suffix.
        iv_peak_always = (ImageView) findViewById(R.id.iv_specctrl_peak_child_ap);

        // Limit panel: exit and switch images, the edit container and its detail button, and texts
        // for the title, value and unit.
        iv_limit_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_limit_exit);
        iv_limit_switch = (ImageView) findViewById(R.id.iv_specctrl_limit_switch);
        rl_limit_edit = (RelativeLayout) findViewById(R.id.rl_specctrl_limit_edit);
        rl_limit_edit_btn = (RelativeLayout) findViewById(R.id.rl_specctrl_limit_edit_detail);
        tv_limit_title = (TextView) findViewById(R.id.tv_specctrl_limit_title); tv_limit_value = (TextView) findViewById(R.id.tv_specctrl_limit_value);
        tv_limit_dbm = (TextView) findViewById(R.id.tv_specctrl_limit_dbm);
        tv_limit_title.setTypeface(robo_medium); tv_limit_value.setTypeface(robo_medium); tv_limit_dbm.setTypeface(robo_regular);
        // The limit editor starts INVISIBLE, keeping its space so the limit row does not reflow
        // when the editor is shown.
        rl_limit_edit.setVisibility(View.INVISIBLE);

        // Measure panel: the rssi, chp, max and bw rows, with the row names in medium and the
        // bandwidth value in light.
        iv_measure_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_measure_exit);
        rl_measure_rssi = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_rssi); rl_measure_chp = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_chp);
        rl_measure_max = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_max); rl_measure_bw = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_bw);
        tv_measure_title = (TextView) findViewById(R.id.tv_specctrl_measure_title); tv_measure_rssi = (TextView) findViewById(R.id.tv_specctrl_measure_rssi);
        tv_measure_chp = (TextView) findViewById(R.id.tv_specctrl_measure_chp); tv_measure_max = (TextView) findViewById(R.id.tv_specctrl_measure_max);
        tv_measure_bw_value = (TextView) findViewById(R.id.tv_specctrl_measure_bw_value);
        tv_measure_title.setTypeface(robo_medium); tv_measure_rssi.setTypeface(robo_medium); tv_measure_chp.setTypeface(robo_medium);
        tv_measure_max.setTypeface(robo_medium); tv_measure_bw_value.setTypeface(robo_light);
        // The tracking row has a value text in light, like the bandwidth value above it.
        rl_measure_tracking = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_tracking); tv_measure_tracking_value = (TextView) findViewById(R.id.tv_specctrl_measure_tracking_value);
        tv_measure_tracking_value.setTypeface(robo_light);
        // The tracking and bandwidth tab titles, plus the left and right containers of the
        // tracking tab, are bound as containers only.
        rl_measure_tabt_title_t = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabt_title_t); rl_measure_tabt_title_bw = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabt_title_bw);
        rl_measure_tabbw_title_t = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabbw_title_t); rl_measure_tabbw_title_bw = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabbw_title_bw);
        rl_measure_tracking_left = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabt_tracking_left); rl_measure_tracking_right = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabt_tracking_right);

        // The sweep switch and its title come from ids under the frequency panel, although they
        // are bound after the measure panel.
        iv_sweep_switch = (ImageView) findViewById(R.id.iv_specctrl_freq_sweep);

        tv_sweep_title = (TextView) findViewById(R.id.tv_specctrl_freq_child_sweep);
        tv_sweep_title.setTypeface(robo_medium);

        // Sensitivity panel: row containers for mode, span, rbw, preamp, atten and sweep, plus an
        // apply container.
        iv_sensitivity_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_sensitivity_exit);
        iv_sensitivity_bwR_exit = (ImageView) findViewById(R.id.iv_specctrl_sens_btm_bwV_exit);
        rl_sensitivity_mode = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_mode); rl_sensitivity_span = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_span);
        rl_sensitivity_rbw = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_rbw); rl_sensitivity_preamp = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_preamp);
        rl_sensitivity_atten = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_atten); rl_sensitivity_sweep = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_sweep);
        rl_sensitivity_apply = (RelativeLayout) findViewById(R.id.rl_specctrl_btm_sensitivity_apply);

        iv_sensitivity_mode_switch = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_mode); iv_sensitivity_preamp_switch = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_preamp);
        iv_sensitivity_atten_switch = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_atten); iv_sensitivity_sweep_switch = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_sweep);
        // The sensitivity RBW auto mark starts GONE, like the auto marks in the bandwidth panel.
        iv_sensitivity_rbw_auto = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_child_rbw_auto); iv_sensitivity_rbw_auto.setVisibility(View.GONE);
        // The sensitivity VBW list repeats the bandwidth VBW rows under sens ids, starting with
        // auto and 1k through 3m.
        rl_sensitivity_bwV_auto = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_auto); rl_sensitivity_bwV_1k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1k);
        rl_sensitivity_bwV_3k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3k); rl_sensitivity_bwV_10k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_10k);
        rl_sensitivity_bwV_30k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_30k); rl_sensitivity_bwV_100k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_100k);
        rl_sensitivity_bwV_300k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_300k); rl_sensitivity_bwV_1m = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1m);
        rl_sensitivity_bwV_3m = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3m);

        // These six sensitivity rows are the ones setBWValueVisibility toggles together with
        // rl_bwV_1 through rl_bwV_300.
        rl_sensitivity_bwV_1 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1); rl_sensitivity_bwV_3 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3);
        rl_sensitivity_bwV_10 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_10); rl_sensitivity_bwV_30 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_30);
        rl_sensitivity_bwV_100 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_100); rl_sensitivity_bwV_300 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_300);

        // Title texts of the sensitivity panel, including the apply label, all in medium.
        tv_sensitivity_mode_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_title); tv_sensitivity_mode = (TextView) findViewById(R.id.tv_specctrl_sensitivity_mode);
        tv_sensitivity_span_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_span); tv_sensitivity_rbw_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_rbw);
        tv_sensitivity_atten_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_atten); tv_sensitivity_preamp_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_preamp);
        tv_sensitivity_sweep_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_sweep); tv_sensitivity_apply = (TextView) findViewById(R.id.tv_specctrl_btm_sensitivity_apply);
        tv_sensitivity_mode_title.setTypeface(robo_medium); tv_sensitivity_mode.setTypeface(robo_medium); tv_sensitivity_span_title.setTypeface(robo_medium); tv_sensitivity_rbw_title.setTypeface(robo_medium);
        tv_sensitivity_atten_title.setTypeface(robo_medium); tv_sensitivity_preamp_title.setTypeface(robo_medium); tv_sensitivity_sweep_title.setTypeface(robo_medium); tv_sensitivity_apply.setTypeface(robo_medium);

        // The three sensitivity values (span, rbw, atten) use light, like the second texts in the
        // other panels.
        tv_sensitivity_span = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_span1); tv_sensitivity_rbw = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_rbw1);
        tv_sensitivity_atten = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_atten1);
        tv_sensitivity_span.setTypeface(robo_light); tv_sensitivity_rbw.setTypeface(robo_light); tv_sensitivity_atten.setTypeface(robo_light);

        // Bound as a HorizontalScrollView; the cast fails if the layout uses any other container
        // type for this id.
        specControlMenu = (HorizontalScrollView) findViewById(R.id.scrollview_specctrl);

        // TDD panel: exit, gated sweep switch and gate period auto images, then the row containers
        // for mode, delay, length, standard signal and period.
        iv_tdd_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_tdd_exit); iv_tdd_switch = (ImageView) findViewById(R.id.iv_specctrl_tdd_gated_sweep);
        iv_tdd_period_auto = (ImageView) findViewById(R.id.iv_specctrl_tdd_gateperiod);
        tv_tdd_title = (TextView) findViewById(R.id.tv_specctrl_tdd_title);
        rl_tdd_mode = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gatedsweep); rl_tdd_gatedelay = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatedelay);
        rl_tdd_gatelength = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatelength);
        rl_tdd_stdsignal = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_stdsignal);
        rl_tdd_gateperiod = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gateperiod);
        // The delay and length tabs each have a title container and left and right containers,
        // bound in pairs.
        rl_tdd_tabd_title_length = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_title_length); rl_tdd_tabl_title_delay = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_title_delay);
        rl_tdd_gatedelay_left = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_left); rl_tdd_gatedelay_right = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_right);
        rl_tdd_gatelength_left = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_left); rl_tdd_gatelength_right = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_right);
        // The gated sweep status icon starts GONE.
        rl_tdd_gatedsweep_status = (RelativeLayout) findViewById(R.id.rl_specCtl_gatedsweep_status_icon); rl_tdd_gatedsweep_status.setVisibility(View.GONE);
        tv_tdd_mode_title = (TextView) findViewById(R.id.tv_specctrl_tdd_gated_sweep); tv_tdd_stdsignal_title = (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal);
        tv_tdd_gateperoid_title = (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod); tv_tdd_gatedelay_title = (TextView) findViewById(R.id.tv_specctr_tdd_tabd_title_delay);
        tv_tdd_gatelength_title = (TextView) findViewById(R.id.tv_specctr_tdd_tabl_title_length);

        // The TDD block container starts GONE.
        rl_specctrl_tdd_block = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_block); rl_specctrl_tdd_block.setVisibility(View.GONE);

        // TDD value texts in light; the standard signal value is hidden right after it is styled.
        tv_tdd_stdsignal_value = (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal1 ); tv_tdd_gateperiod_value = (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod1 );
        tv_tdd_gatedelay_value = (TextView) findViewById(R.id.tv_specctrl_tdd_gatedelay_value); tv_tdd_gatelength_value = (TextView) findViewById(R.id.tv_specctrl_tdd_gatelength_value);
        tv_tdd_title.setTypeface(robo_medium);
        tv_tdd_mode_title.setTypeface(robo_medium); tv_tdd_gatedelay_title.setTypeface(robo_medium); tv_tdd_gatelength_title.setTypeface(robo_medium);
        tv_tdd_stdsignal_value.setTypeface(robo_light); tv_tdd_gateperiod_value.setTypeface(robo_light);
        tv_tdd_gatedelay_value.setTypeface(robo_light); tv_tdd_gatelength_value.setTypeface(robo_light);
        tv_tdd_stdsignal_value.setVisibility(View.GONE);

        iv_tdd_stdsignal_switch = (ImageView) findViewById(R.id.iv_specctrl_tdd_child_stdsignal1 );

        // Gated sweep sequence popup, stored along with its params object like the marker popup.
        rl_tdd_sequence = (RelativeLayout) findViewById(R.id.rl_specCtl_gatedsweep_seq_popup);
        rl_tdd_sequence_layparam = (RelativeLayout.LayoutParams) rl_tdd_sequence.getLayoutParams();
        // Unlike the marker popup, this margin is a raw 160 pixels with no density scaling, so it
        // spans 80 dp at density 2.0 and 160 dp at density 1.0.
        rl_tdd_sequence_layparam.leftMargin = 160;
        rl_tdd_sequence.setLayoutParams(rl_tdd_sequence_layparam);
        // The popup is hidden after its margin is applied, so the offset holds when it is shown
        // again.
        rl_tdd_sequence.setVisibility(View.GONE);

        // The sequence icon container and the popup background container are bound next to each
        // other.
        rl_tdd_sequence_icon = (RelativeLayout) findViewById(R.id.rl_specCtl_gatedsweep_seq_icon);
        rl_specCtl_gatedsweep_seq_popup_backgound = (RelativeLayout) findViewById(R.id.rl_specCtl_gatedsweep_seq_popup_backgound);
        rl_tdd_sequence_icon_layparam = (RelativeLayout.LayoutParams) rl_tdd_sequence_icon.getLayoutParams();
        // Uses the same raw 160-pixel left margin as the sequence popup, so at any density both
        // sit 160 px from the left of their parents.
        rl_tdd_sequence_icon_layparam.leftMargin = 160;
        rl_tdd_sequence_icon.setLayoutParams(rl_tdd_sequence_icon_layparam);
        rl_tdd_sequence_icon.setVisibility(View.GONE);
        iv_tdd_sequence_icon = (ImageView) findViewById(R.id.iv_specCtl_gatedsweep_seq_icon);
        iv_tdd_sequence_close = (ImageView) findViewById(R.id.iv_specctrl_tdd_sequence_close);
        // Shows the six low VBW rows in both the bandwidth and sensitivity lists, the same result
        // as setBWValueVisibility(1). It runs after all twelve rows are bound earlier in this
        // method.
        rl_bwV_1.setVisibility(View.VISIBLE); rl_bwV_3.setVisibility(View.VISIBLE); rl_bwV_10.setVisibility(View.VISIBLE); rl_bwV_30.setVisibility(View.VISIBLE);
        rl_bwV_100.setVisibility(View.VISIBLE); rl_bwV_300.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_1.setVisibility(View.VISIBLE); rl_sensitivity_bwV_3.setVisibility(View.VISIBLE); rl_sensitivity_bwV_10.setVisibility(View.VISIBLE); rl_sensitivity_bwV_30.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_100.setVisibility(View.VISIBLE); rl_sensitivity_bwV_300.setVisibility(View.VISIBLE);
        // getActionBar returns null when the Activity's theme has no action bar, and the next line
        // would then throw NullPointerException, so this screen relies on a theme that provides
        // one.
        ActionBar mActionBar = getActionBar();
        // With the home icon and the built-in title hidden, the custom view below is the only
        // content of the action bar.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        // Inflating with a null root ignores layout parameters set on the root of
        // R.layout.actionbar; the action bar applies its own when setCustomView is called.
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar, null);
        // The title and back controls are looked up through mCustomView, because they are not part
        // of the content view searched by the Activity's findViewById.
        tv_specCtr_title = (TextView) mCustomView.findViewById(R.id.tv_specCtr_title);
        tv_specCtr_title.setTypeface(robo_medium);
        // The title text comes from a string resource, so it follows the device locale.
        tv_specCtr_title.setText(R.string.spectrum_control);
        iv_specCtr_back = (ImageView) mCustomView.findViewById(R.id.iv_specCtr_back);
        rl_specCtl_specView_titleback = (RelativeLayout) mCustomView.findViewById(R.id.rl_specCtl_specView_titleback);
        // The custom view is shown only when DISPLAY_SHOW_CUSTOM is turned on, which the next line
        // does.
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The window is changed here, after the action bar, and this touches only the status bar.
        Window window = this.getWindow();
        // The status bar color set next takes effect only when the window draws the system bar
        // backgrounds, so this flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor needs API level 21 or later. parseColor reads the string as #AARRGGBB
        // and throws IllegalArgumentException if it is malformed.
        window.setStatusBarColor(Color.parseColor("#FF31054A"));

        // Parent and child containers of the channel-power bar, bound without further setup.
        rl_spc_chp_bar_parent = (RelativeLayout) findViewById(R.id.rl_spc_chp_bar_parent);
        rl_spc_chp_bar = (RelativeLayout) findViewById(R.id.rl_spc_chp_bar);

        // The private left and right buttons are bound as ImageButton, so a plain ImageView in the
        // layout under these ids would fail the cast.
        ib_left = (ImageButton) findViewById(R.id.ib_left);
        ib_right = (ImageButton) findViewById(R.id.ib_right);

        // Bottom-info containers. Two containers share the number 6 in their ids, one for atten
        // and one for autopreamp, and preamp follows as 7.
        rl_btminfo1_start = (RelativeLayout) findViewById(R.id.rl_btminfo1_start); rl_btminfo2_center = (RelativeLayout) findViewById(R.id.rl_btminfo2_center);
        rl_btminfo3_stop = (RelativeLayout) findViewById(R.id.rl_btminfo3_stop); rl_btminfo4_span = (RelativeLayout) findViewById(R.id.rl_btminfo4_span);
        rl_btminfo5_rbw = (RelativeLayout) findViewById(R.id.rl_btminfo5_rbw); rl_btminfo6_atten = (RelativeLayout) findViewById(R.id.rl_btminfo6_atten);
        rl_btminfo6_autopreamp = (RelativeLayout) findViewById(R.id.rl_btminfo6_autopreamp); rl_btminfo7_preamp = (RelativeLayout) findViewById(R.id.rl_btminfo7_preamp);

        // Text used for the gated sweep icon, bound without styling.
        tv_strclt_gtsweepIcon = (TextView) findViewById(R.id.tv_strclt_gtsweepIcon);

        // Replaces the light weight given to this text earlier in the method; since the later call
        // wins, the ext-offset value ends up regular while the other second texts of the amplitude
        // panel stay light.
        tv_amp_exoff1.setTypeface(robo_regular);

        // The amplitude scale group is bound as a LinearLayout from id ll_specctl_amp.
        ll_specctl_ampscale = (LinearLayout) findViewById(R.id.ll_specctl_amp);


        // The labels are loaded last, after all views are bound. Nothing in this method reads
        // them, and getString returns the text for the current locale.
        STR_CENTERFREQ = getString(R.string.specctr_keypad_STR_CENTERFREQ);
        STR_SPAN = getString(R.string.specctr_keypad_STR_SPAN);
        STR_STARTFREQ = getString(R.string.specctr_keypad_STR_STARTFREQ);
        STR_STOPFREQ = getString(R.string.specctr_keypad_STR_STOPFREQ);

        // Amplitude row labels, one resource each; STR_EXTOFF comes from the resource whose name
        // ends in EXOFF.
        STR_REF = getString(R.string.specctr_keypad_STR_REF);
        STR_SCALE = getString(R.string.specctr_keypad_STR_SCALE);
        STR_PREAMP = getString(R.string.specctr_keypad_STR_PREAMP);
        STR_PREAMP2 = getString(R.string.specctr_keypad_STR_PREAMP2);
        STR_ATTEN = getString(R.string.specctr_keypad_STR_ATTEN);
        STR_EXTOFF = getString(R.string.specctr_keypad_STR_EXOFF);

        // Bandwidth labels, including the VBW-to-RBW label and the average label.
        STR_RBW = getString(R.string.specctr_keypad_STR_RBW);
        STR_VBW = getString(R.string.specctr_keypad_STR_VBW);
        STR_VBWRBW = getString(R.string.specctr_keypad_STR_VBWRBW);
        STR_AVERAGE = getString(R.string.specctr_keypad_STR_AVERAGE);

        // Labels for the hold, marker, peak, limit and measure menus and for the measure bandwidth
        // and tracking modes.
        STR_HOLD = getString(R.string.specctr_keypad_STR_HOLD);
        STR_MARKER = getString(R.string.specctr_keypad_STR_MARKER);
        STR_PEAK = getString(R.string.specctr_keypad_STR_PEAK);
        STR_LIMIT = getString(R.string.specctr_keypad_STR_LIMIT);
        STR_MEASURE = getString(R.string.specctr_keypad_STR_MEASURE);
        STR_MEASUREBW = getString(R.string.specctr_keypad_STR_MEASUREBW);
        STR_TRACKING = getString(R.string.specctr_keypad_STR_TRACKING);

        // Marker-set and gate timing labels.
        STR_MARKER_SET = getString(R.string.specctr_keypad_STR_MARKER_SET);
        STR_GATE_PERIOD = getString(R.string.specctr_keypad_STR_GATE_PERIOD);
        STR_GATE_DELAY = getString(R.string.specctr_keypad_STR_GATE_DELAY);
        STR_GATE_LENGTH = getString(R.string.specctr_keypad_STR_GATE_LENGTH);

        // Trace mode labels for cw, min and max, stored in the TRACE_ fields rather than the STR_
        // fields.
        TRACE_CW = getString(R.string.specctr_keypad_STR_TRACE_CW);
        TRACE_MIN = getString(R.string.specctr_keypad_STR_TRACE_MIN);
        TRACE_MAX = getString(R.string.specctr_keypad_STR_TRACE_MAX);

        // These five labels are literals rather than resources, so unlike the strings above they
        // stay in English whatever the device locale.
        STR_EXTOFFMODE = "Ext.Off Mode";
        STR_ATTENMODE = "Attenuation Mode";
        STR_RBWMODE = "RBW Mode";
        STR_VBWMODE = "VBW Mode";
        STR_SWEEP = "Sweep Mode";

    }

}
