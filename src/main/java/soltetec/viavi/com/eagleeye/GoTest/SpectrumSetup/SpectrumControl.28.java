/*
 * Binds the views of a spectrum-control screen once its layout is in place. ComponentInit looks up
 * each panel row, label, icon, keypad key and popup by id, stores them in package-visible fields,
 * and gives the text views one of four typefaces. It then sets the starting state: marker rows,
 * auto icons, the limit editor, gated-sweep blocks and popups are hidden, and two popups get left
 * margins. It also attaches string-array adapters to two spinners, installs the toolbar as the
 * action bar, colors the status bar and fills the keypad label strings. The layout and the
 * typeface fields must be ready before it runs.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import java.util.ArrayList;
import soltetec.viavi.com.eagleeye.R;

/**
 * Activity that keeps each bound view, label string and typeface in an instance field. Apart from
 * the view arrays and the two lists, which are created with the object, each field is null until
 * assigned. ComponentInit assigns all of them except the four typefaces, so code reading a view or
 * label field before that call gets null.
 */
public class SpectrumControl extends AppCompatActivity {
    /**
     * Keypad and panel title labels. ComponentInit fills some from string resources and the mode
     * and TAGS ones from fixed literals; each is null before that call.
     */
    String STR_ATTEN;
    String STR_ATTENMODE;
    String STR_AVERAGE;
    String STR_CENTERFREQ;
    String STR_EXTOFF;
    String STR_EXTOFFMODE;
    String STR_GATE_DELAY;
    String STR_GATE_LENGTH;
    String STR_GATE_PERIOD;
    String STR_HOLD;
    String STR_LIMIT;
    String STR_MARKER;
    String STR_MARKER_SET;
    String STR_MEASURE;
    String STR_MEASUREBW;
    String STR_PEAK;
    String STR_PREAMP;
    String STR_PREAMP2;
    String STR_RBW;
    String STR_RBWMODE;
    String STR_REF;
    String STR_SCALE;
    String STR_SPAN;
    String STR_STARTFREQ;
    String STR_STOPFREQ;
    String STR_SWEEP;
    String STR_TAGS_BANDWIDTH;
    String STR_TAGS_DOWNSLOT;
    String STR_TAGS_DOWNSYMBOL;
    String STR_TAGS_GSCN;
    String STR_TAGS_PATTERN2SLOT;
    String STR_TAGS_SLOTNO;
    String STR_TAGS_SPAN;
    String STR_TAGS_SPECIALSUBFRAME;
    String STR_TAGS_SSBFREQUENCY;
    String STR_TAGS_SSBPERIODICITY;
    String STR_TAGS_STARTSYMBOLNO;
    String STR_TAGS_SUBFRAME;
    String STR_TAGS_SYMBOLWIDTH;
    String STR_TAGS_UPSLOT;
    String STR_TAGS_UPSYMBOL;
    String STR_TRACKING;
    String STR_VBW;
    String STR_VBWMODE;
    String STR_VBWRBW;
    String STR_ZEROSPAN_TIME;
    /**
     * Trace-mode labels, read from string resources in ComponentInit right after the STR_ labels
     * that come from resources.
     */
    String TRACE_CW;
    String TRACE_MAX;
    String TRACE_MIN;
    /**
     * Scroll container of the _rev gated-sweep panel, bound in ComponentInit; nothing here scrolls
     * or sizes it.
     */
    HorizontalScrollView hscrollview_tdd_rev;
    /**
     * Only these two fields are private; every other field has package access, so other classes in
     * this package can read or replace the bound views directly.
     */
    private ImageButton ib_left;
    private ImageButton ib_right;
    ImageView iv_amp_atten;
    ImageView iv_amp_autopreamp;
    ImageView iv_amp_exoff;
    ImageView iv_amp_preamp;
    ImageView iv_amp_preamp2;
    ImageView iv_bottom_exit_amp;
    ImageView iv_bottom_exit_freq;
    ImageView iv_bwR_exit;
    ImageView iv_bwV_exit;
    ImageView iv_bw_exit;
    ImageView iv_hold_exit;
    /**
     * Keypad control keys, bound next to the digit keys in iv_keypad: minus, dot, delete, enter,
     * exit and four unit keys, each in its own field rather than in the digit array.
     */
    ImageView iv_keypad_del;
    ImageView iv_keypad_dot;
    ImageView iv_keypad_enter;
    ImageView iv_keypad_exit;
    ImageView iv_keypad_ghz;
    ImageView iv_keypad_hz;
    ImageView iv_keypad_khz;
    ImageView iv_keypad_mhz;
    ImageView iv_keypad_minus;
    ImageView iv_limit_exit;
    ImageView iv_limit_switch;
    ImageView iv_marker_exit;
    /**
     * Icons of the marker popup's three trace choices; their text labels are the tv_marker_popup_*
     * fields, and the popup containing them starts hidden.
     */
    ImageView iv_marker_popup_cw;
    ImageView iv_marker_popup_max;
    ImageView iv_marker_popup_min;
    ImageView iv_measure_exit;
    ImageView iv_peak_always;
    ImageView iv_peak_exit;
    ImageView iv_rbw_auto;
    /**
     * Switch icons of the sensitivity panel's mode, preamp, atten and sweep rows, plus the exit of
     * its own bwV list.
     */
    ImageView iv_sensitivity_atten_switch;
    ImageView iv_sensitivity_bwR_exit;
    ImageView iv_sensitivity_exit;
    ImageView iv_sensitivity_mode_switch;
    ImageView iv_sensitivity_preamp_switch;
    ImageView iv_sensitivity_rbw_auto;
    ImageView iv_sensitivity_sweep_switch;
    ImageView iv_specCtr_back;
    /**
     * Save and load icons; ComponentInit binds them and immediately sets both GONE.
     */
    ImageView iv_spec_setup_load;
    ImageView iv_spec_setup_save;
    ImageView iv_sweep_switch;
    ImageView iv_tags_exit;
    /**
     * Progress icons shown beside the ssb, tab2 and lte search actions of the TAGS panel.
     */
    ImageView iv_tags_lte_search_progress;
    ImageView iv_tags_search_progress;
    ImageView iv_tags_ssbautosearch_progress;
    /**
     * Icons of the two gated-sweep panel variants; the _rev ones belong to the second panel, which
     * has its own ids.
     */
    ImageView iv_tdd_dualgate;
    ImageView iv_tdd_exit;
    ImageView iv_tdd_exit_rev;
    ImageView iv_tdd_gatedelay_selection;
    ImageView iv_tdd_period_auto;
    ImageView iv_tdd_period_auto_rev;
    ImageView iv_tdd_sequence_close;
    ImageView iv_tdd_sequence_icon;
    ImageView iv_tdd_stdsignal_switch;
    ImageView iv_tdd_switch;
    ImageView iv_tdd_switch_rev;
    ImageView iv_vbw_auto;
    /**
     * Container bound from the ll_specctl_amp id; it is a LinearLayout, unlike the RelativeLayout
     * rows around it.
     */
    LinearLayout ll_specctl_ampscale;
    /**
     * Action bar obtained once mToolbar has been installed; ComponentInit calls three setters on
     * it straight away.
     */
    ActionBar mActionBar;
    Toolbar mToolbar;
    RelativeLayout rl_amp_atten;
    RelativeLayout rl_amp_autopreamp;
    RelativeLayout rl_amp_exoff;
    RelativeLayout rl_amp_preamp2;
    RelativeLayout rl_amp_ref;
    RelativeLayout rl_amp_scale;
    RelativeLayout rl_bottom_main_amp;
    RelativeLayout rl_freq_center;
    /**
     * Fonts applied throughout ComponentInit. That method reads them but never assigns them, so
     * they must be loaded before it runs for the text views to get these fonts.
     */
    Typeface robo_light, robo_bold, robo_medium, robo_regular;
    /**
     * Marker info rows and their labels. Index i holds the view whose id ends in m(i+1), so index
     * 0 is m1 and index 5 is m6. The loops in ComponentInit use the literal 6, which has to stay
     * equal to these array lengths.
     */
    RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];
    TextView[] tv_specCtl_info_marker = new TextView[6];
    /**
     * Digit keys; index d holds the view bound from the id ending in _d, for d from 0 to 9, so the
     * array index equals the digit on the key.
     */
    ImageView[] iv_keypad = new ImageView[10];
    /**
     * Marker rows of the marker panel with their main and secondary labels, indexed like
     * rl_specCtl_info_marker: index 0 is the m1 row and index 5 the m6 row.
     */
    RelativeLayout[] rl_marker_m = new RelativeLayout[6];
    TextView[] tv_marker_m = new TextView[6];
    TextView[] tv_marker_m_t = new TextView[6];
    /**
     * Lists created with the object. ComponentInit appends entries to each on every call, so a
     * second call leaves duplicates. The spinner adapters it builds read string-array resources,
     * not these lists.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    ArrayList<String> tags_arrayList = new ArrayList<>();
    TextView tv_specCtl_info_center, tv_specCtl_info_start, tv_specCtl_info_stop, tv_specCtl_info_span,
            tv_specCtl_info_center_v, tv_specCtl_info_start_v, tv_specCtl_info_stop_v, tv_specCtl_info_span_v,
            tv_specCtl_info_rbw, tv_specCtl_info_atten, tv_specCtl_info_rbw_v, tv_specCtl_info_atten_v,
            tv_specCtrl_preamp, tv_specCtrl_preamp2, tv_specCtrl_preamp_v, tv_specCtrl_preamp2_v,
            tv_specCtr_measuremode, tv_specCtl_chp, tv_specCtl_chp_bw;
    /**
     * Bottom info strip, autoscale entry and the area that holds the six marker info rows.
     */
    RelativeLayout rl_specctr_btm_info, rl_specctr_autoscale, rl_sepcCtl_info_markerarea;
    /**
     * Bottom menu rows for each panel; the amp row has its own field above and the autoscale row
     * is rl_specctr_autoscale.
     */
    RelativeLayout rl_bottom_main_freq, rl_bottom_main_bw, rl_bottom_main_hold, rl_bottom_main_marker,
            rl_bottom_main_peak, rl_bottom_main_limit, rl_bottom_main_measure, rl_bottom_main_sensitivity,
            rl_bottom_main_tdd, rl_bottom_main_tags;
    TextView tv_bottom_main_freq, tv_bottom_main_amp, tv_bottom_main_autoscale, tv_bottom_main_bw,
            tv_bottom_main_hold, tv_bottom_main_marker, tv_bottom_main_peak, tv_bottom_main_limit,
            tv_bottom_main_measure, tv_bottom_main_sensitivity, tv_bottom_main_tdd, tv_bottom_main_tags;
    /**
     * Keypad header views: title, typed value and unit.
     */
    TextView tv_keypad_title, tv_keypad_value, tv_keypad_unit;
    RelativeLayout rl_freq_span, rl_freq_start, rl_freq_stop;
    TextView tv_freq_title, tv_center, tv_span, tv_start, tv_stop, tv_center1, tv_span1, tv_start1, tv_stop1;
    TextView tv_amp_title, tv_amp_ref, tv_amp_ref1, tv_amp_scale, tv_amp_scale1, tv_amp_preamp,
            tv_amp_atten, tv_amp_atten1, tv_amp_exoff, tv_amp_exoff1;
    RelativeLayout rl_bw_rbw, rl_bw_vbw, rl_bw_rbwvbw, rl_bw_avg,
            rl_bwR_1, rl_bwR_03, rl_bwR_01, rl_bwR_003, rl_bwR_001, rl_bwR_0003;
    TextView tv_bw_title, tv_bw_rbw, tv_bw_vbw, tv_bw_rbwvbw, tv_bw_avg, tv_bw_rbwvbw1, tv_bw_avg1,
            tv_bw_rbw2, tv_bw_vbw2, tv_bwR_title, tv_bwV_title,
            tv_bwR_1, tv_bwR_03, tv_bwR_01, tv_bwR_003, tv_bwR_001, tv_bwR_0003;
    RelativeLayout rl_bwV_auto, rl_bwV_1, rl_bwV_3, rl_bwV_10, rl_bwV_30, rl_bwV_100, rl_bwV_300,
            rl_bwV_1k, rl_bwV_3k, rl_bwV_10k, rl_bwV_30k, rl_bwV_100k, rl_bwV_300k, rl_bwV_1m, rl_bwV_3m,
            rl_bwV_240k, rl_bwV_120k, rl_bwV_60k;
    TextView tv_bwV_auto, tv_bwV_1, tv_bwV_3, tv_bwV_10, tv_bwV_30, tv_bwV_100, tv_bwV_300,
            tv_bwV_1k, tv_bwV_3k, tv_bwV_10k, tv_bwV_30k, tv_bwV_100k, tv_bwV_300k, tv_bwV_1m, tv_bwV_3m;
    TextView tv_bwV_1_u, tv_bwV_3_u, tv_bwV_10_u, tv_bwV_30_u, tv_bwV_100_u, tv_bwV_300_u,
            tv_bwV_1k_u, tv_bwV_3k_u, tv_bwV_10k_u, tv_bwV_30k_u, tv_bwV_100k_u, tv_bwV_300k_u,
            tv_bwV_1m_u, tv_bwV_3m_u;
    RelativeLayout rl_hold_cw, rl_hold_min, rl_hold_max, rl_hold_time;
    TextView tv_hold_title, tv_hold_cw, tv_hold_min, tv_hold_max, tv_hold_time, tv_hold_time1;
    /**
     * Marker panel title and the light-font slide text under it.
     */
    TextView tv_marker_title, tv_specctrl_marker_slidetext;
    /**
     * Marker popup container and the layout params whose left margin ComponentInit sets.
     */
    RelativeLayout rl_marker_popup;
    /**
     * Layout params of rl_marker_popup, kept after ComponentInit writes its left margin into them.
     */
    RelativeLayout.LayoutParams rl_marker_popup_layparam;
    TextView tv_marker_popup_cw, tv_marker_popup_min, tv_marker_popup_max;
    RelativeLayout rl_marker_tabm_title_m, rl_marker_tabm_title_p, rl_marker_tabm_start,
            rl_marker_tabm_center, rl_marker_tabm_stop, rl_marker_tabp_title_m, rl_marker_tabp_title_p,
            rl_specctr_marker_tabp_left, rl_specctr_marker_tabp_right, rl_specctr_marker_tabp_peak;
    TextView tv_marker_tabm_title_m, tv_marker_tabm_title_p, tv_marker_tabm_start, tv_marker_tabm_center,
            tv_marker_tabm_stop, tv_marker_tabp_title_m, tv_marker_tabp_title_p, tv_marker_tabp_ms;
    RelativeLayout rl_peak_ActiveM, rl_peak_ps, rl_peak_np, rl_peak_npr, rl_peak_npl, rl_peak_ms, rl_peak_ap;
    TextView tv_peak_title, tv_peak_activeM, tv_peak_ps, tv_peak_np, tv_peak_npr, tv_peak_npl,
            tv_peak_ms, tv_peak_ap;
    RelativeLayout rl_limit_edit, rl_limit_edit_btn;
    TextView tv_limit_title, tv_limit_value, tv_limit_dbm;
    RelativeLayout rl_measure_rssi, rl_measure_chp, rl_measure_max, rl_measure_bw, rl_measure_tracking,
            rl_measure_tabt_title_t, rl_measure_tabt_title_bw, rl_measure_tabbw_title_t,
            rl_measure_tabbw_title_bw, rl_measure_tracking_left, rl_measure_tracking_right;
    TextView tv_measure_title, tv_measure_rssi, tv_measure_chp, tv_measure_max, tv_measure_bw_value,
            tv_measure_tracking_value, tv_sweep_title;
    RelativeLayout rl_sensitivity_mode, rl_sensitivity_span, rl_sensitivity_rbw, rl_sensitivity_preamp,
            rl_sensitivity_atten, rl_sensitivity_sweep, rl_sensitivity_apply;
    TextView tv_sensitivity_mode_title, tv_sensitivity_mode, tv_sensitivity_span_title,
            tv_sensitivity_rbw_title, tv_sensitivity_atten_title, tv_sensitivity_preamp_title,
            tv_sensitivity_sweep_title, tv_sensitivity_apply, tv_sensitivity_span, tv_sensitivity_rbw,
            tv_sensitivity_atten;
    RelativeLayout rl_sensitivity_bwV_auto, rl_sensitivity_bwV_1k, rl_sensitivity_bwV_3k,
            rl_sensitivity_bwV_10k, rl_sensitivity_bwV_30k, rl_sensitivity_bwV_100k, rl_sensitivity_bwV_300k,
            rl_sensitivity_bwV_1m, rl_sensitivity_bwV_3m, rl_sensitivity_bwV_1, rl_sensitivity_bwV_3,
            rl_sensitivity_bwV_10, rl_sensitivity_bwV_30, rl_sensitivity_bwV_100, rl_sensitivity_bwV_300,
            rl_sensitivity_bwV_240k, rl_sensitivity_bwV_120k, rl_sensitivity_bwV_60k;
    /**
     * Horizontal scroll container bound from the scrollview_specctrl id.
     */
    HorizontalScrollView specControlMenu;
    /**
     * Technology spinners of the gated-sweep and TAGS panels; each gets an adapter built from a
     * string-array resource.
     */
    Spinner spinner_tdd_tech, spinner_tags_tech;
    RelativeLayout rl_tdd_mode, rl_tdd_gatedelay, rl_tdd_gatelength, rl_tdd_stdsignal, rl_tdd_gateperiod,
            rl_tdd_tabd_title_length, rl_tdd_tabl_title_delay, rl_tdd_gatedelay_left, rl_tdd_gatedelay_right,
            rl_tdd_gatelength_left, rl_tdd_gatelength_right, rl_tdd_gatedsweep_status, rl_specctrl_tdd_block,
            rl_tdd_sequence, rl_tdd_sequence_icon, rl_specCtl_gatedsweep_seq_popup_backgound;
    /**
     * Layout params of the gated-sweep sequence popup and its icon; ComponentInit sets each left
     * margin to 160 raw pixels.
     */
    RelativeLayout.LayoutParams rl_tdd_sequence_layparam, rl_tdd_sequence_icon_layparam;
    TextView tv_tdd_title, tv_tdd_mode_title, tv_tdd_stdsignal_title, tv_tdd_gateperoid_title,
            tv_tdd_gatedelay_title, tv_tdd_gatelength_title, tv_tdd_stdsignal_value, tv_tdd_gateperiod_value,
            tv_tdd_gatedelay_value, tv_tdd_gatelength_value;
    /**
     * Views of the second gated-sweep panel; the _rev suffix is part of every id they come from.
     */
    RelativeLayout rl_tdd_mode_rev, rl_tdd_gatedelay_rev, rl_tdd_gatelength_rev, rl_tdd_stdsignal_rev,
            rl_tdd_gateperiod_rev, rl_tdd_tabd_title_length_rev, rl_tdd_tabl_title_delay_rev,
            rl_tdd_delaylength_area_rev, rl_tdd_gatedelay_left_rev, rl_tdd_gatedelay_right_rev,
            rl_tdd_gatelength_left_rev, rl_tdd_gatelength_right_rev, rl_specctrl_tdd_block_rev,
            rl_specctrl_tdd_exit_rev;
    TextView tv_tdd_title_rev, tv_tdd_mode_title_rev, tv_tdd_stdsignal_title_rev, tv_tdd_gateperoid_title_rev,
            tv_tdd_gatedelay_title_rev, tv_tdd_gatelength_title2_rev, tv_tdd_gatelength_title_rev,
            tv_tdd_gatedelay_title2_rev, tv_tdd_stdsignal_value_rev, tv_tdd_gateperiod_value_rev,
            tv_tdd_gatedelay_value_rev, tv_tdd_gatelength_value_rev;
    /**
     * Dual gate and gate delay selection rows, plus the _rev zero-span time row and two blank
     * areas.
     */
    RelativeLayout rl_tdd_dualgate, rl_tdd_gatedelay_selection, rl_tdd_zerospantime, rl_tdd_blankarea_rev,
            rl_tdd_blankarea1_rev;
    TextView tv_tdd_dualgate_title, tv_tdd_gatedelay_selection_title, tv_tdd_zerospantime_title,
            tv_tdd_zerospantime_value;
    /**
     * TAGS panel tab headers, search and stop buttons, and the configuration rows.
     */
    RelativeLayout rl_tags_tab_title_ssbautosearch, rl_tags_tab_title_tddconfig, rl_tags_tab_title_ltetddconfig,
            rl_tags_tab_title_gatewindow, rl_tags_ssb_autosearch, rl_tags_ssb_autosearch_stop, rl_tags_search,
            rl_tags_search_stop, rl_tags_lte_search, rl_tags_lte_search_stop, rl_tags_ssb_frequency, rl_tags_gscn,
            rl_tags_uplinkslot, rl_tags_downlinkslot, rl_tags_uplinksymbol, rl_tags_downlinksymbol,
            rl_tags_pattern2slot, rl_tags_lte_bandwidth, rl_tags_slotno, rl_tags_startsymbolno,
            rl_tags_symbolwidth;
    TextView tv_tags_title, tv_tags_technology_title, tv_tags_technology_value, tv_tags_ssb_frequency_value,
            tv_tags_gscn_value, tv_tags_title_ssbautosearch, tv_tags_title_tddconfiguration,
            tv_tags_title_ltetddconfiguration, tv_tags_title_gatewindow, tv_tags_ssbfrequency_title,
            tv_tags_gscn_title, tv_tags_pattern1_title, tv_tags_pattern2_title, tv_tags_uplinkslot_title,
            tv_tags_downlinkslot_title, tv_tags_downlinkslot_value, tv_tags_uplinkslot_value,
            tv_tags_downlink_symbol_value, tv_tags_uplink_symbol_value, tv_tags_pattern2slot_value,
            tv_tags_slotno_value, tv_tags_startsymbolno_value, tv_tags_symbolwidth_value,
            tv_tags_lte_subframe_value, tv_tags_lte_specialsubframe_value, tv_tags_lte_bandwidth_value,
            tv_tags_lte_bandwidth_unit;
    /**
     * TAGS bandwidth rows. The first six are looked up with the same ids as rl_bwV_1m,
     * rl_bwV_240k, rl_bwV_120k, rl_bwV_100k, rl_bwV_60k and rl_bwV_30k, so each holds the same
     * view object as that field and a visibility change through one shows through the other. The
     * lte rows have ids of their own.
     */
    RelativeLayout rl_bwV_tags_1m, rl_bwV_tags_240k, rl_bwV_tags_120k, rl_bwV_tags_100k, rl_bwV_tags_60k,
            rl_bwV_tags_30k, rl_bwV_tags_lte_1_4m, rl_bwV_tags_lte_3m, rl_bwV_tags_lte_5m, rl_bwV_tags_lte_10m,
            rl_bwV_tags_lte_15m, rl_bwV_tags_lte_20m;
    /**
     * TAGS sync indicator and the chp bar with its parent container.
     */
    RelativeLayout rl_tags_spectrum_tagsync, rl_spc_chp_bar_parent, rl_spc_chp_bar;
    TextView tv_tdd_tagssync, tv_strclt_gtsweepIcon;
    /**
     * Containers of the bottom info items; the ids number them 1 to 8, with two items at 6, atten
     * and autopreamp.
     */
    RelativeLayout rl_btminfo1_start, rl_btminfo2_center, rl_btminfo3_stop, rl_btminfo4_span, rl_btminfo5_rbw,
            rl_btminfo6_atten, rl_btminfo6_autopreamp, rl_btminfo7_preamp, rl_btminfo8_preamp2;

    /**
     * Binds every view field, applies fonts and sets the starting visibility, margins, adapters,
     * toolbar and status bar, then fills the label strings. It must run after the content view
     * holding all these ids is set: findViewById returns null for an id not in the view tree, and
     * the first method call on such a field throws NullPointerException, leaving the rest of the
     * setup undone. The four typeface fields must be assigned before it runs.
     */
    public void ComponentInit() {
        // Labels and values of the center, start, stop and span summary; all of them get the light
        // font below.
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

        // The rbw and atten value views come from btm_* ids, not from the info_* ids that their
        // field names follow.
        tv_specCtl_info_rbw_v = (TextView) findViewById(R.id.tv_specCtl_btm_rbw_value);
        tv_specCtl_info_atten_v = (TextView) findViewById(R.id.tv_specCtl_btm_atten_value);

        // Preamp labels come from info_* ids and their values from btm_* ids, the same split as
        // rbw and atten.
        tv_specCtrl_preamp = (TextView) findViewById(R.id.tv_specCtl_info_preamp);
        tv_specCtrl_preamp2 = (TextView) findViewById(R.id.tv_specCtl_info_preamp2);
        tv_specCtrl_preamp_v = (TextView) findViewById(R.id.tv_specCtl_btm_preamp_value);
        tv_specCtrl_preamp2_v = (TextView) findViewById(R.id.tv_specCtl_btm_preamp2_value);


        // Fonts are set straight after the lookups, so each of these views must exist or the first
        // setTypeface throws.
        tv_specCtl_info_center.setTypeface(robo_light);
        tv_specCtl_info_start.setTypeface(robo_light);
        tv_specCtl_info_stop.setTypeface(robo_light);
        tv_specCtl_info_span.setTypeface(robo_light);

        tv_specCtl_info_center_v.setTypeface(robo_light);
        tv_specCtl_info_start_v.setTypeface(robo_light);
        tv_specCtl_info_stop_v.setTypeface(robo_light);
        tv_specCtl_info_span_v.setTypeface(robo_light);

        tv_specCtl_info_rbw.setTypeface(robo_light);
        tv_specCtl_info_rbw_v.setTypeface(robo_light);
        tv_specCtl_info_atten.setTypeface(robo_light);
        tv_specCtl_info_atten_v.setTypeface(robo_light);

        tv_specCtrl_preamp.setTypeface(robo_light);
        tv_specCtrl_preamp2.setTypeface(robo_light);
        tv_specCtrl_preamp_v.setTypeface(robo_light);
        tv_specCtrl_preamp2_v.setTypeface(robo_light);

        // Container of the bottom info strip.
        rl_specctr_btm_info = (RelativeLayout) findViewById(R.id.rl_specctr_btm_info);

        // Measure-mode header in bold, with the chp value and its bandwidth in light.
        tv_specCtr_measuremode = (TextView) findViewById(R.id.tv_specCtr_measuremode);
        tv_specCtl_chp = (TextView) findViewById(R.id.tv_specCtr_chp);
        tv_specCtl_chp_bw = (TextView) findViewById(R.id.tv_specCtr_chp_bw);

        tv_specCtr_measuremode.setTypeface(robo_bold);
        tv_specCtl_chp.setTypeface(robo_light);
        tv_specCtl_chp_bw.setTypeface(robo_light);

        // INVISIBLE hides the chp bandwidth but keeps its layout space, so nothing around it
        // shifts when it is shown again; GONE would collapse it.
        tv_specCtl_chp_bw.setVisibility(View.INVISIBLE);

        // Autoscale entry, bound from a btm_main id like the bottom menu rows below but kept in
        // its own field.
        rl_specctr_autoscale = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_autoscale);

        // Container of the six marker info rows.
        rl_sepcCtl_info_markerarea = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo);

        // Index 0 takes the m1 row and index 5 the m6 row; the loops below rely on all six slots
        // being filled.
        rl_specCtl_info_marker[0] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m1);
        rl_specCtl_info_marker[1] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m2);
        rl_specCtl_info_marker[2] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m3);
        rl_specCtl_info_marker[3] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m4);
        rl_specCtl_info_marker[4] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m5);
        rl_specCtl_info_marker[5] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m6);

        // Starts all six marker info rows GONE, so they take no space in the marker area while
        // hidden.
        for(int i=0; i<6; i++){
            rl_specCtl_info_marker[i].setVisibility(View.GONE);
        }

        // Marker info labels, indexed the same way as the rows.
        tv_specCtl_info_marker[0] = (TextView) findViewById(R.id.tv_specCtl_m1);
        tv_specCtl_info_marker[1] = (TextView) findViewById(R.id.tv_specCtl_m2);
        tv_specCtl_info_marker[2] = (TextView) findViewById(R.id.tv_specCtl_m3);
        tv_specCtl_info_marker[3] = (TextView) findViewById(R.id.tv_specCtl_m4);
        tv_specCtl_info_marker[4] = (TextView) findViewById(R.id.tv_specCtl_m5);
        tv_specCtl_info_marker[5] = (TextView) findViewById(R.id.tv_specCtl_m6);

        // The marker labels get the same light font as the summary values.
        for(int i=0; i<6; i++){
            tv_specCtl_info_marker[i].setTypeface(robo_light);
        }

        // Bottom menu rows, one per panel. A missing id here leaves a null field, which only fails
        // when that field is used.
        rl_bottom_main_freq = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_freq);
        rl_bottom_main_amp  = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_amp);
        rl_bottom_main_bw  = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_bw);
        rl_bottom_main_hold = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_hold);
        rl_bottom_main_marker = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_marker);
        rl_bottom_main_peak= (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_peak);
        rl_bottom_main_limit= (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_limit);
        rl_bottom_main_measure= (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_measure);
        rl_bottom_main_sensitivity = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_sensitivity);
        rl_bottom_main_tdd= (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_tdd);
        rl_bottom_main_tags= (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_tags);

        // Captions of the bottom menu, including the autoscale caption whose row is
        // rl_specctr_autoscale.
        tv_bottom_main_freq = (TextView) findViewById(R.id.tv_specctr_btm_main_freq);
        tv_bottom_main_amp  = (TextView) findViewById(R.id.tv_specctr_btm_main_amp);
        tv_bottom_main_autoscale  = (TextView) findViewById(R.id.tv_specctr_btm_main_autoscale);
        tv_bottom_main_bw = (TextView) findViewById(R.id.tv_specctr_btm_main_bw);
        tv_bottom_main_hold = (TextView) findViewById(R.id.tv_specctr_btm_main_hold);
        tv_bottom_main_marker = (TextView) findViewById(R.id.tv_specctr_btm_main_marker);
        tv_bottom_main_peak= (TextView) findViewById(R.id.tv_specctr_btm_main_peak);
        tv_bottom_main_limit= (TextView) findViewById(R.id.tv_specctr_btm_main_limit);
        tv_bottom_main_measure= (TextView) findViewById(R.id.tv_specctr_btm_main_measure);
        tv_bottom_main_sensitivity = (TextView) findViewById(R.id.tv_specctr_btm_main_sensitivity);
        tv_bottom_main_tdd= (TextView) findViewById(R.id.tv_specctr_btm_main_tdd);
        tv_bottom_main_tags= (TextView) findViewById(R.id.tv_specctr_btm_main_tags);

        // Every bottom menu caption uses the medium font.
        tv_bottom_main_freq.setTypeface(robo_medium);
        tv_bottom_main_amp.setTypeface(robo_medium);
        tv_bottom_main_autoscale.setTypeface(robo_medium);
        tv_bottom_main_bw.setTypeface(robo_medium);
        tv_bottom_main_hold.setTypeface(robo_medium);
        tv_bottom_main_marker.setTypeface(robo_medium);
        tv_bottom_main_peak.setTypeface(robo_medium);
        tv_bottom_main_limit.setTypeface(robo_medium);
        tv_bottom_main_measure.setTypeface(robo_medium);
        tv_bottom_main_sensitivity.setTypeface(robo_medium);
        tv_bottom_main_tdd.setTypeface(robo_medium);
        tv_bottom_main_tags.setTypeface(robo_medium);

        // Keypad header: title and typed value in medium, unit in regular.
        tv_keypad_title = (TextView) findViewById(R.id.tv_keypad_title);
        tv_keypad_value = (TextView) findViewById(R.id.tv_keypad_value);
        tv_keypad_unit = (TextView) findViewById(R.id.tv_keypad_unit);

        tv_keypad_title.setTypeface(robo_medium);
        tv_keypad_value.setTypeface(robo_medium);
        tv_keypad_unit.setTypeface(robo_regular);

        // Digit i is bound to iv_keypad[i], so the array index always equals the digit named in
        // the key's id.
        iv_keypad[0] = (ImageView) findViewById(R.id.iv_keypad_0);
        iv_keypad[1] = (ImageView) findViewById(R.id.iv_keypad_1);
        iv_keypad[2] = (ImageView) findViewById(R.id.iv_keypad_2);
        iv_keypad[3] = (ImageView) findViewById(R.id.iv_keypad_3);
        iv_keypad[4] = (ImageView) findViewById(R.id.iv_keypad_4);
        iv_keypad[5] = (ImageView) findViewById(R.id.iv_keypad_5);
        iv_keypad[6] = (ImageView) findViewById(R.id.iv_keypad_6);
        iv_keypad[7] = (ImageView) findViewById(R.id.iv_keypad_7);
        iv_keypad[8] = (ImageView) findViewById(R.id.iv_keypad_8);
        iv_keypad[9] = (ImageView) findViewById(R.id.iv_keypad_9);
        // Remaining keypad keys; the four unit keys get separate fields rather than slots in
        // iv_keypad.
        iv_keypad_minus  = (ImageView) findViewById(R.id.iv_keypad_minus);
        iv_keypad_dot    = (ImageView) findViewById(R.id.iv_keypad_dot);
        iv_keypad_del    = (ImageView) findViewById(R.id.iv_keypad_delete);
        iv_keypad_enter = (ImageView) findViewById(R.id.iv_keypad_enter);
        iv_keypad_exit  = (ImageView) findViewById(R.id.iv_keypad_exit);
        iv_keypad_hz    = (ImageView) findViewById(R.id.iv_keypad_hz);
        iv_keypad_khz   = (ImageView) findViewById(R.id.iv_keypad_khz);
        iv_keypad_mhz   = (ImageView) findViewById(R.id.iv_keypad_mhz);
        iv_keypad_ghz   = (ImageView) findViewById(R.id.iv_keypad_ghz);

        // Frequency panel: exit icon, then the center, span, start and stop rows with their titles
        // and their *1 value views.
        iv_bottom_exit_freq  = (ImageView) findViewById(R.id.iv_specctrl_btm_freq_exit);
        rl_freq_center = (RelativeLayout) findViewById(R.id.rl_specctrl_freq_child_center);
        rl_freq_span   = (RelativeLayout) findViewById(R.id.rl_specctrl_freq_child_span);
        rl_freq_start  = (RelativeLayout) findViewById(R.id.rl_specctrl_freq_child_start);
        rl_freq_stop   = (RelativeLayout) findViewById(R.id.rl_specctrl_freq_child_stop);
        tv_freq_title  = (TextView)  findViewById(R.id.tv_specctrl_freq_title);
        tv_center  = (TextView)  findViewById(R.id.tv_specctrl_freq_child_center);
        tv_span    = (TextView)  findViewById(R.id.tv_specctrl_freq_child_span);
        tv_start   = (TextView)  findViewById(R.id.tv_specctrl_freq_child_start);
        tv_stop    = (TextView)  findViewById(R.id.tv_specctrl_freq_child_stop);
        tv_center1  = (TextView)  findViewById(R.id.tv_specctrl_freq_child_center1);
        tv_span1    = (TextView)  findViewById(R.id.tv_specctrl_freq_child_span1);
        tv_start1   = (TextView)  findViewById(R.id.tv_specctrl_freq_child_start1);
        tv_stop1    = (TextView)  findViewById(R.id.tv_specctrl_freq_child_stop1);

        // Titles get medium and the *1 value views get light, the same split used in most panels
        // below.
        tv_freq_title.setTypeface(robo_medium);
        tv_center.setTypeface(robo_medium);
        tv_span.setTypeface(robo_medium);
        tv_start.setTypeface(robo_medium);
        tv_stop.setTypeface(robo_medium);
        tv_center1.setTypeface(robo_light);
        tv_span1.setTypeface(robo_light);
        tv_start1.setTypeface(robo_light);
        tv_stop1.setTypeface(robo_light);

        // Amplitude panel: exit icon and the ref, scale and auto preamp rows with the auto preamp
        // icon.
        iv_bottom_exit_amp  = (ImageView) findViewById(R.id.iv_specctrl_btm_amp_exit);
        rl_amp_ref= (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_ref);
        rl_amp_scale= (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_scale);
        rl_amp_autopreamp= (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_autopreamp);
        iv_amp_autopreamp = (ImageView) findViewById(R.id.iv_specctrl_amp_autopreamp);

        // The first preamp has an icon but no row field, while preamp2 has both.
        iv_amp_preamp = (ImageView) findViewById(R.id.iv_specctrl_amp_preamp);
        rl_amp_preamp2= (RelativeLayout) findViewById(R.id.rl_specctr_amp_child_preamp2);
        iv_amp_preamp2 = (ImageView) findViewById(R.id.iv_specctrl_amp_preamp2);

        // Atten and ext offset rows with their icons.
        rl_amp_atten = (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_atten);
        rl_amp_exoff= (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_exoff);
        iv_amp_atten = (ImageView) findViewById(R.id.iv_specctrl_amp_atten);
        iv_amp_exoff = (ImageView) findViewById(R.id.iv_specctrl_amp_exoff);

        // Amplitude titles and their *1 value views.
        tv_amp_title  = (TextView)  findViewById(R.id.tv_specctrl_amp_title);
        tv_amp_ref    = (TextView)  findViewById(R.id.tv_specctrl_ref);
        tv_amp_ref1    = (TextView)  findViewById(R.id.tv_specctrl_ref1);
        tv_amp_scale    = (TextView)  findViewById(R.id.tv_specctrl_scale);
        tv_amp_scale1    = (TextView)  findViewById(R.id.tv_specctrl_scale1);
        tv_amp_preamp    = (TextView)  findViewById(R.id.tv_specctrl_preamp);
        tv_amp_atten    = (TextView)  findViewById(R.id.tv_specctrl_atten);
        tv_amp_atten1    = (TextView)  findViewById(R.id.tv_specctrl_atten1);
        tv_amp_exoff    = (TextView)  findViewById(R.id.tv_specctrl_exoff);
        tv_amp_exoff1    = (TextView)  findViewById(R.id.tv_specctrl_exoff1);

        // Titles medium and values light; tv_amp_exoff1 is given a different font again near the
        // end of this method, and that later call is the one that stays.
        tv_amp_title.setTypeface(robo_medium);
        tv_amp_ref.setTypeface(robo_medium);
        tv_amp_ref1.setTypeface(robo_light);
        tv_amp_scale.setTypeface(robo_medium);
        tv_amp_scale1.setTypeface(robo_light);
        tv_amp_preamp.setTypeface(robo_medium);
        tv_amp_atten.setTypeface(robo_medium);
        tv_amp_atten1.setTypeface(robo_light);
        tv_amp_exoff.setTypeface(robo_medium);
        tv_amp_exoff1.setTypeface(robo_light);

        // Bandwidth panel rows for rbw, vbw, rbvbw and avg.
        rl_bw_rbw = (RelativeLayout) findViewById(R.id.rl_specctrl_bw_child_rbw);
        rl_bw_vbw = (RelativeLayout) findViewById(R.id.rl_specctrl_bw_child_vbw);
        rl_bw_rbwvbw = (RelativeLayout) findViewById(R.id.rl_specctrl_bw_child_rbvbw);
        rl_bw_avg = (RelativeLayout) findViewById(R.id.rl_specctrl_bw_child_avg);

        // Rows of the bwR choice list, bound from ids with the suffixes 1, 03, 01, 003, 001 and
        // 0003.
        rl_bwR_1 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_1);
        rl_bwR_03 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_03);
        rl_bwR_01 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_01);
        rl_bwR_003= (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_003);
        rl_bwR_001 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_001);
        rl_bwR_0003 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_0003);

        // Exit icons of the bandwidth panel and its bwR and bwV lists, plus the auto icons of the
        // rbw and vbw rows.
        iv_bw_exit= (ImageView) findViewById(R.id.iv_specctrl_btm_bw_exit);
        iv_bwR_exit= (ImageView) findViewById(R.id.iv_specctrl_btm_bwR_exit);
        iv_bwV_exit= (ImageView) findViewById(R.id.iv_specctrl_btm_bwV_exit);
        iv_rbw_auto = (ImageView) findViewById(R.id.iv_specctrl_bw_child_rbw_auto);
        iv_vbw_auto = (ImageView) findViewById(R.id.iv_specctrl_bw_child_vbw_auto);

        // Bandwidth titles and the current-value views rbw2, vbw2, rbvbw1 and avg1.
        tv_bw_title    = (TextView)  findViewById(R.id.tv_specctrl_bw_title);
        tv_bw_rbw = (TextView)  findViewById(R.id.tv_specctrl_bw_child_rbw);
        tv_bw_vbw = (TextView) findViewById(R.id.tv_specctrl_bw_child_vbw);
        tv_bw_rbwvbw = (TextView) findViewById(R.id.tv_specctrl_bw_child_rbvbw);
        tv_bw_avg = (TextView) findViewById(R.id.tv_specctrl_bw_child_avg);
        tv_bw_rbwvbw1 = (TextView) findViewById(R.id.tv_specctrl_bw_child_rbvbw1);
        tv_bw_avg1  = (TextView)  findViewById(R.id.tv_specctrl_bw_child_avg1);
        tv_bw_rbw2 = (TextView)  findViewById(R.id.tv_specctrl_bw_child_rbw2);
        tv_bw_vbw2  = (TextView)  findViewById(R.id.tv_specctrl_bw_child_vbw2);

        // Both auto icons start GONE and take no space in their rows until made visible.
        iv_rbw_auto.setVisibility(View.GONE);
        iv_vbw_auto.setVisibility(View.GONE);

        // Titles of the bwR and bwV lists, then the bwR entry labels.
        tv_bwR_title  = (TextView)  findViewById(R.id.tv_specctrl_bwR_title);
        tv_bwV_title  = (TextView)  findViewById(R.id.tv_specctrl_bwV_title);

        tv_bwR_1 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_1);
        tv_bwR_03 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_03);
        tv_bwR_01 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_01);
        tv_bwR_003= (TextView) findViewById(R.id.tv_specctrl_bwR_child_003);
        tv_bwR_001 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_001);
        tv_bwR_0003 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_0003);

        // Titles and list entries take medium; the current-value views rbw2, vbw2, rbvbw1 and avg1
        // take light.
        tv_bw_title.setTypeface(robo_medium);
        tv_bwR_title.setTypeface(robo_medium);
        tv_bwV_title.setTypeface(robo_medium);
        tv_bw_rbw.setTypeface(robo_medium);
        tv_bw_vbw.setTypeface(robo_medium);
        tv_bw_rbwvbw.setTypeface(robo_medium);
        tv_bw_avg.setTypeface(robo_medium);
        tv_bw_rbw2.setTypeface(robo_light);
        tv_bw_vbw2.setTypeface(robo_light);
        tv_bw_rbwvbw1.setTypeface(robo_light);
        tv_bw_avg1.setTypeface(robo_light);
        tv_bwR_1.setTypeface(robo_medium);
        tv_bwR_03.setTypeface(robo_medium);
        tv_bwR_01.setTypeface(robo_medium);
        tv_bwR_003.setTypeface(robo_medium);
        tv_bwR_001.setTypeface(robo_medium);
        tv_bwR_0003.setTypeface(robo_medium);

        // bwV choice rows. The 1m, 240k, 120k, 100k, 60k and 30k rows are the same views that the
        // rl_bwV_tags_* fields bind to later.
        rl_bwV_auto = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_auto);
        rl_bwV_1 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_1);
        rl_bwV_3 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_3);
        rl_bwV_10= (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_10);
        rl_bwV_30 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_30);
        rl_bwV_100 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_100);
        rl_bwV_300 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_300);
        rl_bwV_1k= (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_1k);
        rl_bwV_3k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_3k);
        rl_bwV_10k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_10k);
        rl_bwV_30k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_30k);
        rl_bwV_100k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_100k);
        rl_bwV_300k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_300k);
        rl_bwV_1m = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_1m);
        rl_bwV_3m = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_3m);
        rl_bwV_240k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_240k);
        rl_bwV_120k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_120k);
        rl_bwV_60k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_60k);

        // Number labels of the bwV rows. The auto row has no unit label, and the 240k, 120k and
        // 60k rows have neither a number nor a unit field.
        tv_bwV_auto = (TextView) findViewById(R.id.tv_specctrl_bwV_child_auto);
        tv_bwV_1 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_1);
        tv_bwV_3 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3);
        tv_bwV_10= (TextView) findViewById(R.id.tv_specctrl_bwV_child_10);
        tv_bwV_30 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_30);
        tv_bwV_100 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_100);
        tv_bwV_300 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_300);
        tv_bwV_1k= (TextView) findViewById(R.id.tv_specctrl_bwV_child_1k);
        tv_bwV_3k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3k);
        tv_bwV_10k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_10k);
        tv_bwV_30k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_30k);
        tv_bwV_100k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_100k);
        tv_bwV_300k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_300k);
        tv_bwV_1m = (TextView) findViewById(R.id.tv_specctrl_bwV_child_1m);
        tv_bwV_3m = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3m);

        // Unit labels paired one to one with the number labels above.
        tv_bwV_1_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_1_u);
        tv_bwV_3_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3_u);
        tv_bwV_10_u= (TextView) findViewById(R.id.tv_specctrl_bwV_child_10_u);
        tv_bwV_30_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_30_u);
        tv_bwV_100_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_100_u);
        tv_bwV_300_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_300_u);
        tv_bwV_1k_u= (TextView) findViewById(R.id.tv_specctrl_bwV_child_1k_u);
        tv_bwV_3k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3k_u);
        tv_bwV_10k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_10k_u);
        tv_bwV_30k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_30k_u);
        tv_bwV_100k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_100k_u);
        tv_bwV_300k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_300k_u);
        tv_bwV_1m_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_1m_u);
        tv_bwV_3m_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3m_u);

        // Numbers take medium while their units below take regular.
        tv_bwV_auto.setTypeface(robo_medium);
        tv_bwV_1.setTypeface(robo_medium);
        tv_bwV_3.setTypeface(robo_medium);
        tv_bwV_10.setTypeface(robo_medium);
        tv_bwV_30.setTypeface(robo_medium);
        tv_bwV_100.setTypeface(robo_medium);
        tv_bwV_300.setTypeface(robo_medium);
        tv_bwV_1k.setTypeface(robo_medium);
        tv_bwV_3k.setTypeface(robo_medium);
        tv_bwV_10k.setTypeface(robo_medium);
        tv_bwV_30k.setTypeface(robo_medium);
        tv_bwV_100k.setTypeface(robo_medium);
        tv_bwV_300k.setTypeface(robo_medium);
        tv_bwV_1m.setTypeface(robo_medium);
        tv_bwV_3m.setTypeface(robo_medium);

        tv_bwV_1_u.setTypeface(robo_regular);
        tv_bwV_3_u.setTypeface(robo_regular);
        tv_bwV_10_u.setTypeface(robo_regular);
        tv_bwV_30_u.setTypeface(robo_regular);
        tv_bwV_100_u.setTypeface(robo_regular);
        tv_bwV_300_u.setTypeface(robo_regular);
        tv_bwV_1k_u.setTypeface(robo_regular);
        tv_bwV_3k_u.setTypeface(robo_regular);
        tv_bwV_10k_u.setTypeface(robo_regular);
        tv_bwV_30k_u.setTypeface(robo_regular);
        tv_bwV_100k_u.setTypeface(robo_regular);
        tv_bwV_300k_u.setTypeface(robo_regular);
        tv_bwV_1m_u.setTypeface(robo_regular);
        tv_bwV_3m_u.setTypeface(robo_regular);

        // Hold panel rows for the three trace modes and the interval, with the exit icon.
        rl_hold_cw = (RelativeLayout)findViewById(R.id.rl_specctrl_hold_child_cw);
        rl_hold_min = (RelativeLayout)findViewById(R.id.rl_specctrl_hold_child_min);
        rl_hold_max = (RelativeLayout)findViewById(R.id.rl_specctrl_hold_child_max);
        rl_hold_time = (RelativeLayout)findViewById(R.id.rl_specctrl_hold_child_interval);
        iv_hold_exit= (ImageView) findViewById(R.id.iv_specctrl_btm_hold_exit);

        // Hold titles in medium; only the interval value view tv_hold_time1 is light.
        tv_hold_title = (TextView) findViewById(R.id.tv_specctrl_hold_title);
        tv_hold_cw = (TextView) findViewById(R.id.tv_specctrl_hold_child_cw);
        tv_hold_min = (TextView) findViewById(R.id.tv_specctrl_hold_child_min);
        tv_hold_max = (TextView) findViewById(R.id.tv_specctrl_hold_child_max);
        tv_hold_time = (TextView) findViewById(R.id.tv_specctrl_hold_child_interval);
        tv_hold_time1 = (TextView) findViewById(R.id.tv_specctrl_hold_child_interval1);

        tv_hold_title.setTypeface(robo_medium);
        tv_hold_cw.setTypeface(robo_medium);
        tv_hold_min.setTypeface(robo_medium);
        tv_hold_max.setTypeface(robo_medium);
        tv_hold_time.setTypeface(robo_medium);
        tv_hold_time1.setTypeface(robo_light);

        // Marker panel rows m1 to m6 in index order 0 to 5, matching tv_marker_m and
        // tv_marker_m_t.
        rl_marker_m[0] = (RelativeLayout)findViewById(R.id.rl_specctrl_marker_child_m1);
        rl_marker_m[1] = (RelativeLayout)findViewById(R.id.rl_specctrl_marker_child_m2);
        rl_marker_m[2] = (RelativeLayout)findViewById(R.id.rl_specctrl_marker_child_m3);
        rl_marker_m[3] = (RelativeLayout)findViewById(R.id.rl_specctrl_marker_child_m4);
        rl_marker_m[4] = (RelativeLayout)findViewById(R.id.rl_specctrl_marker_child_m5);
        rl_marker_m[5] = (RelativeLayout)findViewById(R.id.rl_specctrl_marker_child_m6);

        // Exit icon, title and slide text of the marker panel.
        iv_marker_exit= (ImageView) findViewById(R.id.iv_specctrl_btm_marker_exit);

        tv_marker_title = (TextView) findViewById(R.id.tv_specctrl_marker_title);
        tv_specctrl_marker_slidetext = (TextView) findViewById(R.id.tv_specctrl_marker_slidetext);
        // Main labels of the six marker rows.
        tv_marker_m[0] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m1);
        tv_marker_m[1] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m2);
        tv_marker_m[2] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m3);
        tv_marker_m[3] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m4);
        tv_marker_m[4] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m5);
        tv_marker_m[5] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m6);

        // Secondary labels of the six marker rows.
        tv_marker_m_t[0] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m1_t);
        tv_marker_m_t[1] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m2_t);
        tv_marker_m_t[2] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m3_t);
        tv_marker_m_t[3] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m4_t);
        tv_marker_m_t[4] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m5_t);
        tv_marker_m_t[5] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m6_t);
        tv_marker_title.setTypeface(robo_medium);
        tv_specctrl_marker_slidetext.setTypeface(robo_light);

        // For each of the six markers: main label medium, secondary label light and GONE, so it
        // takes no space until shown.
        for (int i = 0;i < 6 ; i++) {
            tv_marker_m[i].setTypeface(robo_medium);
            tv_marker_m_t[i].setTypeface(robo_light);
            tv_marker_m_t[i].setVisibility(View.GONE);
        }

        // the marker popup is placed 96dp from the left edge
        final float scale = getResources().getDisplayMetrics().density;
        // For example at density 2.0 this gives 96 × 2.0 = 192 px and at 1.5 it gives 144 px;
        // Math.round covers fractional densities, so 2.625 gives 252.
        int pixels = Math.round(96f * scale);

        rl_marker_popup = (RelativeLayout)findViewById(R.id.rl_specCtl_maker_popup);
        // The cast needs the popup's parent to be a RelativeLayout; with another parent type,
        // getLayoutParams returns a different class and the cast throws ClassCastException.
        rl_marker_popup_layparam = (RelativeLayout.LayoutParams)rl_marker_popup.getLayoutParams();

        // Editing the params object does not move the view by itself; handing it back through
        // setLayoutParams requests a new layout with the margin applied.
        rl_marker_popup_layparam.leftMargin = pixels;
        rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

        iv_marker_popup_cw = (ImageView) findViewById(R.id.iv_specCtl_maker_popup_cw);
        iv_marker_popup_min = (ImageView) findViewById(R.id.iv_specCtl_maker_popup_min);
        iv_marker_popup_max = (ImageView) findViewById(R.id.iv_specCtl_maker_popup_max);

        tv_marker_popup_cw = (TextView) findViewById(R.id.tv_specCtl_maker_popup_cw);
        tv_marker_popup_min = (TextView) findViewById(R.id.tv_specCtl_maker_popup_min);
        tv_marker_popup_max = (TextView) findViewById(R.id.tv_specCtl_maker_popup_max);
        // The popup is hidden after its margin is set; the margin stays in its params for whenever
        // it is shown.
        rl_marker_popup.setVisibility(View.GONE);

        // Popup choice labels in medium.
        tv_marker_popup_cw.setTypeface(robo_medium);
        tv_marker_popup_min.setTypeface(robo_medium);
        tv_marker_popup_max.setTypeface(robo_medium);

        // Marker tab m: its own title and the p tab title, then the start, center and stop
        // buttons.
        rl_marker_tabm_title_m = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_title_m);
        rl_marker_tabm_title_p = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_title_p);
        tv_marker_tabm_title_m = (TextView)findViewById(R.id.tv_specctr_marker_tabm_title_m);
        tv_marker_tabm_title_p = (TextView)findViewById(R.id.tv_specctr_marker_tabm_title_p);

        rl_marker_tabm_start  = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_start);
        rl_marker_tabm_center = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_center);
        rl_marker_tabm_stop   = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabm_stop);
        tv_marker_tabm_start = (TextView)findViewById(R.id.tv_specctr_marker_tabm_start);
        tv_marker_tabm_center = (TextView)findViewById(R.id.tv_specctr_marker_tabm_center);
        tv_marker_tabm_stop = (TextView)findViewById(R.id.tv_specctr_marker_tabm_stop);

        // On tab m the m title is medium and the p title light, marking which tab it is; the
        // buttons take regular.
        tv_marker_tabm_title_m.setTypeface(robo_medium);
        tv_marker_tabm_title_p.setTypeface(robo_light);
        tv_marker_tabm_start.setTypeface(robo_regular);
        tv_marker_tabm_center.setTypeface(robo_regular);
        tv_marker_tabm_stop.setTypeface(robo_regular);

        // Marker tab p: title views and the ms label, then the left, right and peak rows bound
        // below.
        rl_marker_tabp_title_m = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_title_m);
        rl_marker_tabp_title_p = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_title_p);

        tv_marker_tabp_title_m = (TextView)findViewById(R.id.tv_specctr_marker_tabp_title_m);
        tv_marker_tabp_title_p = (TextView)findViewById(R.id.tv_specctr_marker_tabp_title_p);
        tv_marker_tabp_ms = (TextView)findViewById(R.id.tv_specctr_marker_tabp_ms);

        // The weights are the reverse of tab m: p title medium, m title light.
        tv_marker_tabp_title_m.setTypeface(robo_light);
        tv_marker_tabp_title_p.setTypeface(robo_medium);
        tv_marker_tabp_ms.setTypeface(robo_regular);

        rl_specctr_marker_tabp_left  = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_left);
        rl_specctr_marker_tabp_right= (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_right);
        rl_specctr_marker_tabp_peak= (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_peak);

        // Peak panel rows and exit icon.
        rl_peak_ActiveM = (RelativeLayout)findViewById(R.id.rl_specctrl_peak_child_ActiveM);
        rl_peak_ps = (RelativeLayout)findViewById(R.id.rl_specctrl_peak_child_ps);
        rl_peak_np = (RelativeLayout)findViewById(R.id.rl_specctrl_peak_child_np);
        rl_peak_npr = (RelativeLayout)findViewById(R.id.rl_specctrl_peak_child_npr);
        rl_peak_npl = (RelativeLayout)findViewById(R.id.rl_specctrl_peak_child_npl);
        rl_peak_ms = (RelativeLayout)findViewById(R.id.rl_specctrl_peak_child_ms);
        rl_peak_ap = (RelativeLayout)findViewById(R.id.rl_specctrl_peak_child_ap);

        iv_peak_exit= (ImageView) findViewById(R.id.iv_specctrl_btm_peak_exit);

        tv_peak_title = (TextView) findViewById(R.id.tv_specctrl_peak_title);

        tv_peak_activeM = (TextView) findViewById(R.id.tv_specctrl_peak_child_activeM);
        tv_peak_ps = (TextView) findViewById(R.id.tv_specctrl_peak_child_ps);
        tv_peak_np = (TextView) findViewById(R.id.tv_specctrl_peak_child_np);
        tv_peak_npr = (TextView) findViewById(R.id.tv_specctrl_peak_child_npr);
        tv_peak_npl = (TextView) findViewById(R.id.tv_specctrl_peak_child_npl);
        tv_peak_ms = (TextView) findViewById(R.id.tv_specctrl_peak_child_ms);
        tv_peak_ap = (TextView) findViewById(R.id.tv_specctrl_peak_child_ap);

        // The title and active-marker label take medium and the action labels regular.
        tv_peak_title.setTypeface(robo_medium);
        tv_peak_activeM.setTypeface(robo_medium);
        tv_peak_ps.setTypeface(robo_regular);
        tv_peak_np.setTypeface(robo_regular);
        tv_peak_npr.setTypeface(robo_regular);
        tv_peak_npl.setTypeface(robo_regular);
        tv_peak_ms.setTypeface(robo_regular);
        tv_peak_ap.setTypeface(robo_regular);

        // Icon of the peak ap row, bound separately from its text label.
        iv_peak_always = (ImageView) findViewById(R.id.iv_specctrl_peak_child_ap);

        // Limit panel: exit and switch icons, the edit row and its detail button, value and unit.
        iv_limit_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_limit_exit);
        iv_limit_switch = (ImageView) findViewById(R.id.iv_specctrl_limit_switch);
        rl_limit_edit = (RelativeLayout)findViewById(R.id.rl_specctrl_limit_edit);
        rl_limit_edit_btn = (RelativeLayout)findViewById(R.id.rl_specctrl_limit_edit_detail);
        tv_limit_title= (TextView) findViewById(R.id.tv_specctrl_limit_title);
        tv_limit_value= (TextView) findViewById(R.id.tv_specctrl_limit_value);
        tv_limit_dbm= (TextView) findViewById(R.id.tv_specctrl_limit_dbm);

        tv_limit_title.setTypeface(robo_medium);
        tv_limit_value.setTypeface(robo_medium);
        tv_limit_dbm.setTypeface(robo_regular);

        // INVISIBLE keeps the edit row's space reserved, so showing it later does not shift the
        // rows around it.
        rl_limit_edit.setVisibility(View.INVISIBLE);

        // Measure panel rows and exit icon.
        iv_measure_exit= (ImageView) findViewById(R.id.iv_specctrl_btm_measure_exit);
        rl_measure_rssi= (RelativeLayout) findViewById(R.id.rl_specctrl_measure_rssi);
        rl_measure_chp = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_chp);
        rl_measure_max = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_max);
        rl_measure_bw = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_bw);

        tv_measure_title = (TextView) findViewById(R.id.tv_specctrl_measure_title);
        tv_measure_rssi = (TextView) findViewById(R.id.tv_specctrl_measure_rssi);
        tv_measure_chp = (TextView) findViewById(R.id.tv_specctrl_measure_chp);
        tv_measure_max = (TextView) findViewById(R.id.tv_specctrl_measure_max);
        tv_measure_bw_value = (TextView) findViewById(R.id.tv_specctrl_measure_bw_value);

        // Measure titles medium; the bw value view light.
        tv_measure_title.setTypeface(robo_medium);
        tv_measure_rssi.setTypeface(robo_medium);
        tv_measure_chp.setTypeface(robo_medium);
        tv_measure_max.setTypeface(robo_medium);
        tv_measure_bw_value.setTypeface(robo_light);

        // Tracking row of the measure panel with its light value view.
        rl_measure_tracking = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_tracking);
        tv_measure_tracking_value = (TextView) findViewById(R.id.tv_specctrl_measure_tracking_value);
        tv_measure_tracking_value.setTypeface(robo_light);

        // Headers of the measure panel's t and bw tabs, and the tracking left and right buttons.
        rl_measure_tabt_title_t = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabt_title_t);
        rl_measure_tabt_title_bw = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabt_title_bw);
        rl_measure_tabbw_title_t = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabbw_title_t);
        rl_measure_tabbw_title_bw = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabbw_title_bw);
        rl_measure_tracking_left  = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabt_tracking_left);
        rl_measure_tracking_right = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabt_tracking_right);

        // Sweep switch and its title, bound from ids carrying the freq prefix.
        iv_sweep_switch = (ImageView) findViewById(R.id.iv_specctrl_freq_sweep);
        tv_sweep_title  = (TextView)  findViewById(R.id.tv_specctrl_freq_child_sweep);
        tv_sweep_title.setTypeface(robo_medium);

        // Sensitivity panel: its exit icon, the exit of its own bwV list, and the rows from mode
        // through apply.
        iv_sensitivity_exit =  (ImageView) findViewById(R.id.iv_specctrl_btm_sensitivity_exit);
        iv_sensitivity_bwR_exit =  (ImageView) findViewById(R.id.iv_specctrl_sens_btm_bwV_exit);

        rl_sensitivity_mode = (RelativeLayout)findViewById(R.id.rl_specctrl_sensitivity_child_mode);
        rl_sensitivity_span = (RelativeLayout)findViewById(R.id.rl_specctrl_sensitivity_child_span);
        rl_sensitivity_rbw = (RelativeLayout)findViewById(R.id.rl_specctrl_sensitivity_child_rbw);
        rl_sensitivity_preamp = (RelativeLayout)findViewById(R.id.rl_specctrl_sensitivity_child_preamp);
        rl_sensitivity_atten = (RelativeLayout)findViewById(R.id.rl_specctrl_sensitivity_child_atten);
        rl_sensitivity_sweep= (RelativeLayout)findViewById(R.id.rl_specctrl_sensitivity_child_sweep);
        rl_sensitivity_apply= (RelativeLayout)findViewById(R.id.rl_specctrl_btm_sensitivity_apply);

        // Switch icons of the mode, preamp, atten and sweep rows.
        iv_sensitivity_mode_switch =  (ImageView) findViewById(R.id.iv_specctrl_sensitivity_mode);
        iv_sensitivity_preamp_switch = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_preamp);
        iv_sensitivity_atten_switch  = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_atten);
        iv_sensitivity_sweep_switch   = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_sweep);

        // The sensitivity rbw auto icon starts GONE, like the bandwidth panel's auto icons.
        iv_sensitivity_rbw_auto = (ImageView)findViewById(R.id.iv_specctrl_sensitivity_child_rbw_auto);
        iv_sensitivity_rbw_auto.setVisibility(View.GONE);

        // Sensitivity titles and the apply label.
        tv_sensitivity_mode_title = (TextView)findViewById(R.id.tv_specctrl_sensitivity_title);
        tv_sensitivity_mode = (TextView)findViewById(R.id.tv_specctrl_sensitivity_mode);
        tv_sensitivity_span_title = (TextView)findViewById(R.id.tv_specctrl_sensitivity_child_span);
        tv_sensitivity_rbw_title = (TextView)findViewById(R.id.tv_specctrl_sensitivity_child_rbw);
        tv_sensitivity_atten_title = (TextView)findViewById(R.id.tv_specctrl_sensitivity_child_atten);
        tv_sensitivity_preamp_title= (TextView)findViewById(R.id.tv_specctrl_sensitivity_child_preamp);
        tv_sensitivity_sweep_title= (TextView)findViewById(R.id.tv_specctrl_sensitivity_child_sweep);
        tv_sensitivity_apply= (TextView)findViewById(R.id.tv_specctrl_btm_sensitivity_apply);

        tv_sensitivity_mode_title.setTypeface(robo_medium);
        tv_sensitivity_mode.setTypeface(robo_medium);
        tv_sensitivity_span_title.setTypeface(robo_medium);
        tv_sensitivity_rbw_title.setTypeface(robo_medium);
        tv_sensitivity_atten_title.setTypeface(robo_medium);
        tv_sensitivity_preamp_title.setTypeface(robo_medium);
        tv_sensitivity_sweep_title.setTypeface(robo_medium);
        tv_sensitivity_apply.setTypeface(robo_medium);

        // Value views of the span, rbw and atten rows, given light after the titles' medium.
        tv_sensitivity_span = (TextView)findViewById(R.id.tv_specctrl_sensitivity_child_span1);
        tv_sensitivity_rbw = (TextView)findViewById(R.id.tv_specctrl_sensitivity_child_rbw1);
        tv_sensitivity_atten = (TextView)findViewById(R.id.tv_specctrl_sensitivity_child_atten1);

        tv_sensitivity_span.setTypeface(robo_light);
        tv_sensitivity_rbw.setTypeface(robo_light);
        tv_sensitivity_atten.setTypeface(robo_light);

        // bwV list of the sensitivity panel: a second set of views separate from rl_bwV_*, with
        // its own 240k, 120k and 60k rows.
        rl_sensitivity_bwV_auto = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_auto);
        rl_sensitivity_bwV_1k= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1k);
        rl_sensitivity_bwV_3k= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3k);
        rl_sensitivity_bwV_10k= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_10k);
        rl_sensitivity_bwV_30k= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_30k);
        rl_sensitivity_bwV_100k= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_100k);
        rl_sensitivity_bwV_300k= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_300k);
        rl_sensitivity_bwV_1m= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1m);
        rl_sensitivity_bwV_3m= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3m);

        rl_sensitivity_bwV_1= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1);
        rl_sensitivity_bwV_3= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3);
        rl_sensitivity_bwV_10= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_10);
        rl_sensitivity_bwV_30= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_30);
        rl_sensitivity_bwV_100= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_100);
        rl_sensitivity_bwV_300= (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_300);
        rl_sensitivity_bwV_240k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_240k);
        rl_sensitivity_bwV_120k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_120k);
        rl_sensitivity_bwV_60k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_60k);

        // Sets the 1 to 300 rows of the main bwV list VISIBLE, whatever state the layout gave
        // them.
        rl_bwV_1.setVisibility(View.VISIBLE);
        rl_bwV_3.setVisibility(View.VISIBLE);
        rl_bwV_10.setVisibility(View.VISIBLE);
        rl_bwV_30.setVisibility(View.VISIBLE);
        rl_bwV_100.setVisibility(View.VISIBLE);
        rl_bwV_300.setVisibility(View.VISIBLE);

        // The same six rows of the sensitivity bwV list are also made VISIBLE, so both lists start
        // with them shown.
        rl_sensitivity_bwV_1.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_3.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_10.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_30.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_100.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_300.setVisibility(View.VISIBLE);

        // Horizontal scroll container bound from scrollview_specctrl.
        specControlMenu = (HorizontalScrollView) findViewById(R.id.scrollview_specctrl);

        // Three entries are appended to arrayList on each call; the adapter below does not use
        // them.
        arrayList.add("LTE");
        arrayList.add("WIMAX");
        arrayList.add("5G NR");

        // Adapter entries come from the TDDTech string array, each drawn with the spinner_item
        // layout; as no separate dropdown layout is set, that layout also draws the open list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.TDDTech, R.layout.spinner_item);

        // The spinner is bound from a stdsignal id, in the gated-sweep panel's stdsignal row.
        spinner_tdd_tech = (Spinner) findViewById(R.id.sp_specctrl_tdd_child_stdsignal);
        spinner_tdd_tech.setAdapter(adapter);

        // First gated-sweep panel: exit, switch and period auto icons, then its main rows.
        iv_tdd_exit= (ImageView) findViewById(R.id.iv_specctrl_btm_tdd_exit);
        iv_tdd_switch= (ImageView) findViewById(R.id.iv_specctrl_tdd_gated_sweep);
        iv_tdd_period_auto= (ImageView) findViewById(R.id.iv_specctrl_tdd_gateperiod);

        tv_tdd_title= (TextView) findViewById(R.id.tv_specctrl_tdd_title);
        rl_tdd_mode= (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gatedsweep);
        rl_tdd_gatedelay= (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatedelay);
        rl_tdd_gatelength= (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatelength);
        rl_tdd_stdsignal= (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_stdsignal);
        rl_tdd_gateperiod= (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gateperiod);

        // Headers of the delay and length tabs, then the left and right buttons of each tab.
        rl_tdd_tabd_title_length = (RelativeLayout)findViewById(R.id.rl_specctr_tdd_tabd_title_length);
        rl_tdd_tabl_title_delay = (RelativeLayout)findViewById(R.id.rl_specctr_tdd_tabl_title_delay);

        rl_tdd_gatedelay_left= (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_left);
        rl_tdd_gatedelay_right= (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_right);
        rl_tdd_gatelength_left= (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_left);
        rl_tdd_gatelength_right= (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_right);

        // Status icon starts GONE.
        rl_tdd_gatedsweep_status= (RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_status_icon);
        rl_tdd_gatedsweep_status.setVisibility(View.GONE);

        // Titles of the first gated-sweep panel.
        tv_tdd_mode_title= (TextView) findViewById(R.id.tv_specctrl_tdd_gated_sweep);
        tv_tdd_stdsignal_title= (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal);
        tv_tdd_gateperoid_title= (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod);

        tv_tdd_gatedelay_title= (TextView) findViewById(R.id.tv_specctr_tdd_tabd_title_delay);
        tv_tdd_gatelength_title= (TextView) findViewById(R.id.tv_specctr_tdd_tabl_title_length);

        // The whole first gated-sweep block starts GONE.
        rl_specctrl_tdd_block = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_block);

        rl_specctrl_tdd_block.setVisibility(View.GONE);

        // Value views of the stdsignal, gate period, gate delay and gate length rows.
        tv_tdd_stdsignal_value= (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal1);
        tv_tdd_gateperiod_value= (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod1);
        tv_tdd_gatedelay_value= (TextView) findViewById(R.id.tv_specctrl_tdd_gatedelay_value);
        tv_tdd_gatelength_value= (TextView) findViewById(R.id.tv_specctrl_tdd_gatelength_value);

        // Titles medium and values light; stdsignal_title and gateperoid_title get no typeface
        // here.
        tv_tdd_title.setTypeface(robo_medium);
        tv_tdd_mode_title.setTypeface(robo_medium);
        tv_tdd_gatedelay_title.setTypeface(robo_medium);
        tv_tdd_gatelength_title.setTypeface(robo_medium);

        tv_tdd_stdsignal_value.setTypeface(robo_light);
        tv_tdd_gateperiod_value.setTypeface(robo_light);
        tv_tdd_gatedelay_value.setTypeface(robo_light);
        tv_tdd_gatelength_value.setTypeface(robo_light);

        // The stdsignal value text starts GONE, while spinner_tdd_tech, bound from a stdsignal id,
        // is not hidden here.
        tv_tdd_stdsignal_value.setVisibility(View.GONE);

        // Switch icon of the stdsignal row.
        iv_tdd_stdsignal_switch= (ImageView) findViewById(R.id.iv_specctrl_tdd_child_stdsignal1);

        // Sequence popup: its left margin is set in raw pixels, then it is hidden.
        rl_tdd_sequence = (RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_seq_popup);
        rl_tdd_sequence_layparam = (RelativeLayout.LayoutParams) rl_tdd_sequence.getLayoutParams();
        // 160 is not scaled by density, unlike the 96 dp marker margin: at density 2.0 it equals
        // 80 dp and at 1.0 it equals 160 dp, so the offset looks smaller on denser screens.
        rl_tdd_sequence_layparam.leftMargin = 160;
        rl_tdd_sequence.setLayoutParams(rl_tdd_sequence_layparam);
        rl_tdd_sequence.setVisibility(View.GONE);
        // Sequence icon container and the popup background, bound by id.
        rl_tdd_sequence_icon = (RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_seq_icon);
        rl_specCtl_gatedsweep_seq_popup_backgound= (RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_seq_popup_backgound);
        // The icon gets the same raw 160 px margin and also starts GONE.
        rl_tdd_sequence_icon_layparam = (RelativeLayout.LayoutParams)rl_tdd_sequence_icon.getLayoutParams();
        rl_tdd_sequence_icon_layparam.leftMargin = 160;
        rl_tdd_sequence_icon.setLayoutParams(rl_tdd_sequence_icon_layparam);
        rl_tdd_sequence_icon.setVisibility(View.GONE);

        // Sequence icon image and the popup's close icon.
        iv_tdd_sequence_icon = (ImageView) findViewById(R.id.iv_specCtl_gatedsweep_seq_icon);
        iv_tdd_sequence_close= (ImageView) findViewById(R.id.iv_specctrl_tdd_sequence_close);

        // Second gated-sweep panel: the same controls as the first, each bound from an id with the
        // _rev suffix.
        iv_tdd_exit_rev= (ImageView) findViewById(R.id.iv_specctrl_btm_tdd_exit_rev);
        iv_tdd_switch_rev= (ImageView) findViewById(R.id.iv_specctrl_tdd_gated_sweep_rev);
        iv_tdd_period_auto_rev= (ImageView) findViewById(R.id.iv_specctrl_tdd_gateperiod_rev);

        tv_tdd_title_rev= (TextView) findViewById(R.id.tv_specctrl_tdd_title_rev);
        rl_tdd_mode_rev= (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gatedsweep_rev);
        rl_tdd_gatedelay_rev= (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatedelay_rev);
        rl_tdd_gatelength_rev= (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatelength_rev);
        rl_tdd_stdsignal_rev= (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_stdsignal_rev);
        rl_tdd_gateperiod_rev= (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gateperiod_rev);

        // Tab headers of the _rev panel, and the container of its delay and length area.
        rl_tdd_tabd_title_length_rev = (RelativeLayout)findViewById(R.id.rl_specctr_tdd_tabd_title_length_rev);
        rl_tdd_tabl_title_delay_rev = (RelativeLayout)findViewById(R.id.rl_specctr_tdd_tabl_title_delay_rev);

        rl_tdd_delaylength_area_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_delaylength_rev);

        // Left and right buttons of the _rev delay and length tabs.
        rl_tdd_gatedelay_left_rev= (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_left_rev);
        rl_tdd_gatedelay_right_rev= (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_right_rev);
        rl_tdd_gatelength_left_rev= (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_left_rev);
        rl_tdd_gatelength_right_rev= (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_right_rev);

        // The _rev panel has two extra title views: title2 for length comes from the delay-tab id
        // and title2 for delay from the length-tab id.
        tv_tdd_mode_title_rev= (TextView) findViewById(R.id.tv_specctrl_tdd_gated_sweep_rev);
        tv_tdd_stdsignal_title_rev= (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal_rev);
        tv_tdd_gateperoid_title_rev= (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod_rev);
        tv_tdd_gatedelay_title_rev= (TextView) findViewById(R.id.tv_specctr_tdd_tabd_title_delay_rev);
        tv_tdd_gatelength_title2_rev= (TextView) findViewById(R.id.tv_specctr_tdd_tabd_title_length_rev);
        tv_tdd_gatelength_title_rev= (TextView) findViewById(R.id.tv_specctr_tdd_tabl_title_length_rev);
        tv_tdd_gatedelay_title2_rev= (TextView) findViewById(R.id.tv_specctr_tdd_tabl_title_delay_rev);

        // The _rev block starts GONE like the first block; its exit row is bound right after.
        rl_specctrl_tdd_block_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_block_rev);

        rl_specctrl_tdd_block_rev.setVisibility(View.GONE);
        rl_specctrl_tdd_exit_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_exit_rev);

        // Value views of the _rev rows.
        tv_tdd_stdsignal_value_rev= (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal1_rev);
        tv_tdd_gateperiod_value_rev= (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod1_rev);
        tv_tdd_gatedelay_value_rev= (TextView) findViewById(R.id.tv_specctrl_tdd_gatedelay_value_rev);
        tv_tdd_gatelength_value_rev= (TextView) findViewById(R.id.tv_specctrl_tdd_gatelength_value_rev);

        // Same font split as the first panel; the title2 views and the stdsignal and gateperoid
        // titles get no typeface here.
        tv_tdd_title_rev.setTypeface(robo_medium);
        tv_tdd_mode_title_rev.setTypeface(robo_medium);
        tv_tdd_gatedelay_title_rev.setTypeface(robo_medium);
        tv_tdd_gatelength_title_rev.setTypeface(robo_medium);

        tv_tdd_stdsignal_value_rev.setTypeface(robo_light);
        tv_tdd_gateperiod_value_rev.setTypeface(robo_light);
        tv_tdd_gatedelay_value_rev.setTypeface(robo_light);
        tv_tdd_gatelength_value_rev.setTypeface(robo_light);

        // The _rev stdsignal value text starts GONE, as in the first panel.
        tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);

        // Scroll container of the _rev panel.
        hscrollview_tdd_rev = (HorizontalScrollView) findViewById(R.id.hscrollview_tdd_rev);

        // Looks up the sequence popup and icon again by the same ids and applies the same 160 px
        // margins and GONE state, so these fields end up holding the same views and values as
        // after the earlier block.
        rl_tdd_sequence = (RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_seq_popup);
        rl_tdd_sequence_layparam = (RelativeLayout.LayoutParams) rl_tdd_sequence.getLayoutParams();
        rl_tdd_sequence_layparam.leftMargin = 160;
        rl_tdd_sequence.setLayoutParams(rl_tdd_sequence_layparam);
        rl_tdd_sequence.setVisibility(View.GONE);
        rl_tdd_sequence_icon = (RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_seq_icon);
        rl_specCtl_gatedsweep_seq_popup_backgound= (RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_seq_popup_backgound);
        rl_tdd_sequence_icon_layparam = (RelativeLayout.LayoutParams)rl_tdd_sequence_icon.getLayoutParams();
        rl_tdd_sequence_icon_layparam.leftMargin = 160;
        rl_tdd_sequence_icon.setLayoutParams(rl_tdd_sequence_icon_layparam);
        rl_tdd_sequence_icon.setVisibility(View.GONE);

        // Binds the sequence icon and close icon again by the same ids as before.
        iv_tdd_sequence_icon= (ImageView) findViewById(R.id.iv_specCtl_gatedsweep_seq_icon);
        iv_tdd_sequence_close= (ImageView) findViewById(R.id.iv_specctrl_tdd_sequence_close);
        // Dual gate and gate delay selection rows, plus the _rev zero-span time row and blank
        // areas.
        rl_tdd_dualgate = (RelativeLayout)findViewById(R.id.rl_specctrl_tdd_dualgate);
        rl_tdd_gatedelay_selection = (RelativeLayout)findViewById(R.id.rl_specctrl_tdd_gatedelay_selection);
        rl_tdd_zerospantime = (RelativeLayout)findViewById(R.id.rl_specctrl_tdd_child_zerospantime_rev);
        rl_tdd_blankarea_rev = (RelativeLayout)findViewById(R.id.rl_specctrl_tdd_blankarea_rev);
        rl_tdd_blankarea1_rev = (RelativeLayout)findViewById(R.id.rl_specctrl_tdd_blankarea2_rev);

        // Titles and value view of those rows; none of them gets a typeface here.
        tv_tdd_dualgate_title = (TextView)findViewById(R.id.tv_specctrl_tdd_dualgate_title);
        tv_tdd_gatedelay_selection_title= (TextView) findViewById(R.id.tv_specctrl_tdd_delay_title);
        tv_tdd_zerospantime_title = (TextView)findViewById(R.id.tv_specctrl_tdd_zerospan_time_rev);
        tv_tdd_zerospantime_value = (TextView)findViewById(R.id.tv_specctrl_tdd_zerospan_time_value_rev);

        // Icons of the dual gate and gate delay selection rows.
        iv_tdd_dualgate= (ImageView) findViewById(R.id.iv_specctrl_tdd_dualgate);
        iv_tdd_gatedelay_selection= (ImageView) findViewById(R.id.iv_specctrl_tdd_delay_selection);

        // TAGS panel tab headers, then the search and stop buttons for the ssb and tab2 searches.
        rl_tags_tab_title_ssbautosearch = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_title_ssbautosearch);
        rl_tags_tab_title_tddconfig = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_title_tddconfiguration);
        rl_tags_tab_title_ltetddconfig = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_title_lteconfiguration);
        rl_tags_tab_title_gatewindow = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_title_gatewidnow);
        rl_tags_ssb_autosearch  = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_ssb_search);
        rl_tags_ssb_autosearch_stop= (RelativeLayout)findViewById(R.id.rl_specctrl_tags_ssb_search_stop);
        rl_tags_search  = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_tab2_search);
        rl_tags_search_stop = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_tab2_search_stop);

        // Lte search and stop buttons, then the configuration rows from ssb frequency through
        // symbol width.
        rl_tags_lte_search  = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_lte_search);
        rl_tags_lte_search_stop = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_lte_search_stop);
        rl_tags_ssb_frequency  = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_ssb_frequency);
        rl_tags_gscn = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_gscn);
        rl_tags_uplinkslot = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_ulslot);
        rl_tags_downlinkslot= (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_dlslot);
        rl_tags_uplinksymbol= (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_ulsymbol);
        rl_tags_downlinksymbol= (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_dlsymbol);
        rl_tags_pattern2slot = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_pattern2slot);
        rl_tags_lte_bandwidth  = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_lte_bandwidth_value);
        rl_tags_slotno            = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_slotno);
        rl_tags_startsymbolno  = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_startsymbolno);
        rl_tags_symbolwidth  = (RelativeLayout)findViewById(R.id.rl_specctrl_tags_child_symbolwidth);

        // TAGS exit icon and the three search progress icons.
        iv_tags_exit = (ImageView)findViewById(R.id.iv_specctrl_btm_tags_exit);
        iv_tags_ssbautosearch_progress = (ImageView)findViewById(R.id.iv_specctrl_tags_ssb_autosearch_progress);
        iv_tags_search_progress = (ImageView)findViewById(R.id.iv_specctrl_tags_tab2_search_progress);
        iv_tags_lte_search_progress = (ImageView)findViewById(R.id.iv_specctrl_tags_ltesearch_progress);

        // TAGS titles and value views, bound in the order of the panel's sections.
        tv_tags_title = (TextView)findViewById(R.id.tv_specctrl_tags_title);
        tv_tags_technology_title = (TextView)findViewById(R.id.tv_specctrl_tags_child_technology);
        tv_tags_technology_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_technology_value);
        tv_tags_ssb_frequency_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_ssbfrequency_value);
        tv_tags_gscn_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_gscn_value);
        tv_tags_title_ssbautosearch = (TextView)findViewById(R.id.tv_specctr_tags_title_ssbautosearch);
        tv_tags_title_tddconfiguration= (TextView)findViewById(R.id.tv_specctr_tags_title_tddconfiguration);
        tv_tags_title_ltetddconfiguration = (TextView)findViewById(R.id.tv_specctr_tags_title_lteconfiguration);
        tv_tags_title_gatewindow= (TextView)findViewById(R.id.tv_specctr_tags_title_gatewindow);
        tv_tags_ssbfrequency_title = (TextView)findViewById(R.id.tv_specctrl_tags_child_ssbfrequency_title);
        tv_tags_gscn_title = (TextView)findViewById(R.id.tv_specctrl_tags_child_gscn_title);
        tv_tags_pattern1_title= (TextView)findViewById(R.id.tv_specctrl_tags_child_pattern1_title);
        tv_tags_pattern2_title= (TextView)findViewById(R.id.tv_specctrl_tags_child_pattern2_title);
        tv_tags_uplinkslot_title = (TextView)findViewById(R.id.tv_specctrl_tags_child_uplinkslot_title);
        tv_tags_downlinkslot_title= (TextView)findViewById(R.id.tv_specctrl_tags_child_downlinkslot_title);
        tv_tags_downlinkslot_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_downlinkslot_value);
        tv_tags_uplinkslot_value= (TextView) findViewById(R.id.tv_specctrl_tags_child_uplinkslot_value);
        tv_tags_downlink_symbol_value= (TextView)findViewById(R.id.tv_specctrl_tags_child_downlinksymbol_value);
        tv_tags_uplink_symbol_value= (TextView)findViewById(R.id.tv_specctrl_tags_child_uplinksymbol_value);
        tv_tags_pattern2slot_value= (TextView)findViewById(R.id.tv_specctrl_tags_child_slot_value);
        tv_tags_slotno_value= (TextView)findViewById(R.id.tv_specctrl_tags_slotno_value);
        tv_tags_startsymbolno_value = (TextView)findViewById(R.id.tv_specctrl_tags_startsymbolno_value);
        tv_tags_symbolwidth_value = (TextView)findViewById(R.id.tv_specctrl_tags_symbolwidth_value);
        tv_tags_lte_subframe_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_ltesubframe_value);
        tv_tags_lte_specialsubframe_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_ltespecial_value);
        tv_tags_lte_bandwidth_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_ltebandwidth_value);
        tv_tags_lte_bandwidth_unit = (TextView)findViewById(R.id.tv_specctrl_tags_child_ltebandwidth_unit);

        // Section titles take medium and pattern titles light; the ssb frequency, gscn and slot
        // titles get no typeface here.
        tv_tags_title.setTypeface(robo_medium);
        tv_tags_technology_title.setTypeface(robo_medium);
        tv_tags_title_ssbautosearch.setTypeface(robo_medium);
        tv_tags_title_tddconfiguration.setTypeface(robo_medium);
        tv_tags_title_ltetddconfiguration.setTypeface(robo_medium);
        tv_tags_title_gatewindow.setTypeface(robo_medium);
        tv_tags_pattern1_title.setTypeface(robo_light);
        tv_tags_pattern2_title.setTypeface(robo_light);

        // Every TAGS value view, including the bandwidth unit, takes the light font.
        tv_tags_technology_value.setTypeface(robo_light);
        tv_tags_ssb_frequency_value.setTypeface(robo_light);
        tv_tags_gscn_value.setTypeface(robo_light);
        tv_tags_downlinkslot_value.setTypeface(robo_light);
        tv_tags_uplinkslot_value.setTypeface(robo_light);
        tv_tags_downlink_symbol_value.setTypeface(robo_light);
        tv_tags_uplink_symbol_value.setTypeface(robo_light);
        tv_tags_pattern2slot_value.setTypeface(robo_light);
        tv_tags_slotno_value.setTypeface(robo_light);
        tv_tags_startsymbolno_value.setTypeface(robo_light);
        tv_tags_symbolwidth_value.setTypeface(robo_light);
        tv_tags_lte_subframe_value.setTypeface(robo_light);
        tv_tags_lte_specialsubframe_value.setTypeface(robo_light);
        tv_tags_lte_bandwidth_value.setTypeface(robo_light);
        tv_tags_lte_bandwidth_unit.setTypeface(robo_light);

        // tags_arrayList receives two entries on each call; like arrayList, it is not the
        // adapter's source.
        tags_arrayList.add("5G NR");
        tags_arrayList.add("LTE");

        // The TAGSTech string array supplies the technology spinner's entries, drawn with the same
        // spinner_item layout as the gated-sweep spinner.
        ArrayAdapter<CharSequence> tags_adapter = ArrayAdapter.createFromResource(this ,R.array.TAGSTech,R.layout.spinner_item);
        spinner_tags_tech = (Spinner)findViewById(R.id.sp_specctrl_tags_child_technology);
        spinner_tags_tech.setAdapter(tags_adapter);
        // The spinner is shown and the plain technology text hidden, so the technology appears
        // through the spinner.
        spinner_tags_tech.setVisibility(View.VISIBLE);
        tv_tags_technology_value.setVisibility(View.GONE);

        // These ids are bwV ids already bound above, so no new views are found; each field holds
        // the same object as its rl_bwV_* counterpart.
        rl_bwV_tags_1m= (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_1m);
        rl_bwV_tags_240k= (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_240k);
        rl_bwV_tags_120k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_120k);
        rl_bwV_tags_100k= (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_100k);
        rl_bwV_tags_60k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_60k);
        rl_bwV_tags_30k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_30k);

        // Lte bandwidth rows use their own tags_lte ids, from 1_4m through 20m.
        rl_bwV_tags_lte_1_4m = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_bwV_child_1_4m);
        rl_bwV_tags_lte_3m = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_bwV_child_3m);
        rl_bwV_tags_lte_5m = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_bwV_child_5m);
        rl_bwV_tags_lte_10m = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_bwV_child_10m);
        rl_bwV_tags_lte_15m = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_bwV_child_15m);
        rl_bwV_tags_lte_20m = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_bwV_child_20m);

        // TAGS sync indicator and its text.
        rl_tags_spectrum_tagsync= (RelativeLayout)findViewById(R.id.rl_tags_spectrum_tagsync);
        tv_tdd_tagssync = (TextView)findViewById(R.id.tv_specCtr_spectrum_tagssync);

        // Back icon, then the save and load icons, which start GONE.
        iv_specCtr_back= (ImageView) findViewById(R.id.iv_specCtr_back);
        iv_spec_setup_save= (ImageView) findViewById(R.id.iv_specctrl_save);
        iv_spec_setup_load= (ImageView) findViewById(R.id.iv_specctrl_load);

        iv_spec_setup_save.setVisibility(View.GONE);
        iv_spec_setup_load.setVisibility(View.GONE);

        // The title color is looked up from the background color resource.
        mToolbar = (Toolbar) findViewById(R.id.spec_toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.background));
        // The toolbar must be installed first: getSupportActionBar then returns a bar backed by
        // it, and the three calls below would throw NullPointerException if it returned null. If
        // the theme already provides an action bar, setSupportActionBar throws
        // IllegalStateException.
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        // Shows the up arrow, enables the home button and keeps the title visible.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);

        // The window is fetched to color the status bar.
        Window window = this.getWindow();

        // lets the window draw the status bar background so its color can be set
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // The color string is ARGB, so its leading FF makes the status bar fully opaque;
        // setStatusBarColor exists from API level 21.
        window.setStatusBarColor(Color.parseColor("#FF31054A"));

        // The chp bar and its parent container.
        rl_spc_chp_bar_parent= (RelativeLayout)findViewById(R.id.rl_spc_chp_bar_parent);
        rl_spc_chp_bar= (RelativeLayout)findViewById(R.id.rl_spc_chp_bar);

        // The two private image buttons.
        ib_left = (ImageButton) findViewById(R.id.ib_left);
        ib_right = (ImageButton) findViewById(R.id.ib_right);

        // Bottom info item containers, start through preamp2.
        rl_btminfo1_start= (RelativeLayout) findViewById(R.id.rl_btminfo1_start);
        rl_btminfo2_center= (RelativeLayout) findViewById(R.id.rl_btminfo2_center);
        rl_btminfo3_stop = (RelativeLayout) findViewById(R.id.rl_btminfo3_stop);
        rl_btminfo4_span= (RelativeLayout)findViewById(R.id.rl_btminfo4_span);
        rl_btminfo5_rbw= (RelativeLayout)findViewById(R.id.rl_btminfo5_rbw);
        rl_btminfo6_atten= (RelativeLayout)findViewById(R.id.rl_btminfo6_atten);
        rl_btminfo6_autopreamp= (RelativeLayout)findViewById(R.id.rl_btminfo6_autopreamp);
        rl_btminfo7_preamp= (RelativeLayout)findViewById(R.id.rl_btminfo7_preamp);
        rl_btminfo8_preamp2= (RelativeLayout)findViewById(R.id.rl_btminfo8_preamp2);

        // Text view bound from tv_strclt_gtsweepIcon.
        tv_strclt_gtsweepIcon = (TextView) findViewById(R.id.tv_strclt_gtsweepIcon);
        // Overrides the light font given to tv_amp_exoff1 earlier in this method; the later call
        // wins, so this value text ends up regular unlike the other amplitude values.
        tv_amp_exoff1.setTypeface(robo_regular);
        // Amplitude container bound from ll_specctl_amp.
        ll_specctl_ampscale = (LinearLayout)findViewById(R.id.ll_specctl_amp);

        // Resolved with getString for the locale in effect when ComponentInit runs; a later locale
        // change leaves these strings as they are until the method runs again.
        STR_CENTERFREQ = getString(R.string.specctr_keypad_STR_CENTERFREQ);
        STR_SPAN = getString(R.string.specctr_keypad_STR_SPAN);
        STR_STARTFREQ = getString(R.string.specctr_keypad_STR_STARTFREQ);
        STR_STOPFREQ = getString(R.string.specctr_keypad_STR_STOPFREQ);
        STR_REF = getString(R.string.specctr_keypad_STR_REF);
        STR_SCALE = getString(R.string.specctr_keypad_STR_SCALE);
        STR_PREAMP = getString(R.string.specctr_keypad_STR_PREAMP);
        STR_PREAMP2 = getString(R.string.specctr_keypad_STR_PREAMP2);
        STR_ATTEN = getString(R.string.specctr_keypad_STR_ATTEN);
        STR_EXTOFF = getString(R.string.specctr_keypad_STR_EXOFF);
        STR_RBW = getString(R.string.specctr_keypad_STR_RBW);
        STR_VBW = getString(R.string.specctr_keypad_STR_VBW);
        STR_VBWRBW = getString(R.string.specctr_keypad_STR_VBWRBW);
        STR_AVERAGE = getString(R.string.specctr_keypad_STR_AVERAGE);
        STR_HOLD = getString(R.string.specctr_keypad_STR_HOLD);
        STR_MARKER = getString(R.string.specctr_keypad_STR_MARKER);
        STR_PEAK = getString(R.string.specctr_keypad_STR_PEAK);
        STR_LIMIT = getString(R.string.specctr_keypad_STR_LIMIT);
        STR_MEASURE = getString(R.string.specctr_keypad_STR_MEASURE);
        STR_MEASUREBW = getString(R.string.specctr_keypad_STR_MEASUREBW);
        STR_TRACKING = getString(R.string.specctr_keypad_STR_TRACKING);
        STR_MARKER_SET = getString(R.string.specctr_keypad_STR_MARKER_SET);
        // Gate and zero-span labels, also from resources.
        STR_GATE_PERIOD = getString(R.string.specctr_keypad_STR_GATE_PERIOD);
        STR_GATE_DELAY = getString(R.string.specctr_keypad_STR_GATE_DELAY);
        STR_GATE_LENGTH = getString(R.string.specctr_keypad_STR_GATE_LENGTH);
        STR_ZEROSPAN_TIME = getString(R.string.specctr_keypad_STR_ZEROSPAN_TIME);
        // Trace labels from resources as well.
        TRACE_CW = getString(R.string.specctr_keypad_STR_TRACE_CW);
        TRACE_MIN = getString(R.string.specctr_keypad_STR_TRACE_MIN);
        TRACE_MAX = getString(R.string.specctr_keypad_STR_TRACE_MAX);
        // From here on the labels are fixed English literals rather than resources, so they read
        // the same in every locale.
        STR_EXTOFFMODE = "Ext.Off Mode";
        STR_ATTENMODE = "Attenuation Mode";
        STR_RBWMODE = "RBW Mode";
        STR_VBWMODE = "VBW Mode";
        STR_SWEEP = "Sweep Mode";
        STR_TAGS_SPAN = "TAGS Span";
        STR_TAGS_SSBPERIODICITY = "SSB Periodicity";
        STR_TAGS_SSBFREQUENCY = "SSB Frequency";
        STR_TAGS_GSCN = "GSCN";
        STR_TAGS_DOWNSLOT = "Downlink Slot";
        STR_TAGS_UPSLOT = "Uplink Slot";
        STR_TAGS_DOWNSYMBOL = "Downlink Symbol";
        STR_TAGS_UPSYMBOL = "Uplink Symbol";
        STR_TAGS_PATTERN2SLOT = "Pattern2 Slot";
        STR_TAGS_SLOTNO = "Slot No";
        STR_TAGS_STARTSYMBOLNO = "Start Symbol No";
        STR_TAGS_SYMBOLWIDTH = "Symbol Width";
        STR_TAGS_SUBFRAME = "Subframe";
        STR_TAGS_SPECIALSUBFRAME = "Special Subframe";
        STR_TAGS_BANDWIDTH = "Bandwidth";
    }
}
