/*
 * Declares the state of a spectrum control screen built as an AppCompat activity. It defines
 * integer code tables for marker placement, marker search actions, keypad entry types and bottom
 * panel view indices, plus a SCPI autoscale command string. Instance fields hold references to
 * widgets, dialogs, a chart service, a Handler, view flippers, shared preferences and sound
 * players. Each code group is a set of plain int constants, so the grouping is only a convention
 * and the same numbers appear in several groups. Fields without an initializer start as null or
 * zero, so code that reads them must run after they are assigned. Exactly two fields are static
 * and not final, TIME_OUT and mPermissionIntent, so one value is shared by every instance of the
 * activity.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.usb.UsbManager;
import android.media.SoundPool;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

import org.achartengine.GraphicalView;

public class SpectrumControl extends AppCompatActivity {

    /**
     * Public, static and not final, so any class can reassign it and every reader then sees the
     * new value; nothing here gives 1001 a unit.
     */
    public static int TIME_OUT = 1001;
    /**
     * A PendingIntent built with this action and the receiver that filters for it must use the
     * same string, so both should refer to this constant rather than a copied literal.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Static, so it belongs to the class rather than one activity instance: it stays set across
     * instances in the same process and is null until assigned.
     */
    private static PendingIntent mPermissionIntent;

    /**
     * Marker placement codes 0 to 2; these values overlap the MACTION_* and FLIP_VIEW_* codes, so
     * a stored int does not show which group it came from.
     */
    public static final int MARKER_ON_CW = 0;
    public static final int MARKER_ON_MIN = 1;
    public static final int MARKER_ON_MAX = 2;

    /**
     * Marker search action codes run 0 to 5 with no gaps; a new action would take 6.
     */
    public static final int MACTION_PEAK_SEARCH = 0;
    public static final int MACTION_NEXT_PEAK = 1;
    public static final int MACTION_NEXT_PEAK_RIGHT = 2;
    public static final int MACTION_NEXT_PEAK_LEFT = 3;
    public static final int MACTION_MIN_SEARCH = 4;
    public static final int MACTION_ALWAYS_PEAK = 5;

    /**
     * FLIP_VIEW_MAIN is 0 and FLIP_VIEW_KEYPAD (1) through FLIP_VIEW_TAGS_LTE_BWVALUE (18)
     * continue below the keypad block, so together the panel codes cover 0 to 18 without gaps.
     */
    public static final int FLIP_VIEW_MAIN = 0;
    /**
     * Keypad entry types run 0 to 39 with no gaps and share their numbers with the FLIP_VIEW_*
     * codes, for example KEYPAD_TYPE_REF and FLIP_VIEW_FREQ are both 2, so passing a code from the
     * wrong group compiles and runs silently.
     */
    public static final int KEYPAD_TYPE_FREQ = 0;
    public static final int KEYPAD_TYPE_FREQ_SPAN = 1;
    public static final int KEYPAD_TYPE_REF = 2;
    public static final int KEYPAD_TYPE_SCALE = 3;
    public static final int KEYPAD_TYPE_ATTEN = 4;
    public static final int KEYPAD_TYPE_EXOFF = 5;
    public static final int KEYPAD_TYPE_VBWRBW = 6;
    public static final int KEYPAD_TYPE_AVERAGE = 7;
    public static final int KEYPAD_TYPE_HOLDTIME = 8;
    public static final int KEYPAD_TYPE_LIMIT = 9;
    public static final int KEYPAD_TYPE_MEASURE = 10;
    public static final int KEYPAD_TYPE_FREQ_CENTER = 11;
    public static final int KEYPAD_TYPE_FREQ_START = 12;
    public static final int KEYPAD_TYPE_FREQ_STOP = 13;
    /**
     * Sensitivity entry types take 14 to 16. Their span, RBW and attenuation codes are distinct
     * numbers from KEYPAD_TYPE_FREQ_SPAN (1), KEYPAD_TYPE_VBWRBW (6) and KEYPAD_TYPE_ATTEN (4), so
     * each needs its own branch wherever codes are compared.
     */
    public static final int KEYPAD_TYPE_SENSITIVITY_SPAN = 14;
    public static final int KEYPAD_TYPE_SENSITIVITY_RBW = 15;
    public static final int KEYPAD_TYPE_SENSITIVITY_ATTEN = 16;
    public static final int KEYPAD_TYPE_FREQ_TRACKING = 17;
    public static final int KEYPAD_TYPE_MARKER = 18;
    /**
     * TDD entry types occupy 19 to 26. TAGS types follow at 27 to 39, so the last code is
     * KEYPAD_TYPE_TAGS_LTESPECIALSUBFRAME at 39.
     */
    public static final int KEYPAD_TYPE_TDD_SPAN = 19;
    public static final int KEYPAD_TYPE_TDD_VBWRBW = 20;
    public static final int KEYPAD_TYPE_TDD_GATEDELAY = 21;
    public static final int KEYPAD_TYPE_TDD_GATELENGTH = 22;
    public static final int KEYPAD_TYPE_TDD_GATEPERIOD = 23;
    public static final int KEYPAD_TYPE_TDD_VIDEOTRIGGER = 24;
    public static final int KEYPAD_TYPE_TDD_GATEDELAY2ND = 25;
    public static final int KEYPAD_TYPE_TDD_ZEROSPANTIME = 26;
    public static final int KEYPAD_TYPE_TAGS_SPAN = 27;
    public static final int KEYPAD_TYPE_TAGS_SSBFREQUENCY = 28;
    public static final int KEYPAD_TYPE_TAGS_GSCN = 29;
    public static final int KEYPAD_TYPE_TAGS_DOWNLINKSLOT = 30;
    public static final int KEYPAD_TYPE_TAGS_UPLINKSLOT = 31;
    public static final int KEYPAD_TYPE_TAGS_DOWNLINKSYMBOL = 32;
    public static final int KEYPAD_TYPE_TAGS_UPLINKSYMBOL = 33;
    public static final int KEYPAD_TYPE_TAGS_PATTERN2SLOT = 34;
    public static final int KEYPAD_TYPE_TAGS_SLOTNO = 35;
    public static final int KEYPAD_TYPE_TAGS_STARTSYMBOLNO = 36;
    public static final int KEYPAD_TYPE_TAGS_SYMBOLWIDTH = 37;
    public static final int KEYPAD_TYPE_TAGS_LTESUBFRAME = 38;
    public static final int KEYPAD_TYPE_TAGS_LTESPECIALSUBFRAME = 39;

    /**
     * Resumes the panel code sequence after FLIP_VIEW_MAIN.
     */
    public static final int FLIP_VIEW_KEYPAD = 1;
    public static final int FLIP_VIEW_FREQ = 2;
    public static final int FLIP_VIEW_AMP = 3;
    public static final int FLIP_VIEW_BW = 4;
    public static final int FLIP_VIEW_VBWRBWRATIO = 5;
    public static final int FLIP_VIEW_HOLD = 6;
    public static final int FLIP_VIEW_MARKER = 7;
    public static final int FLIP_VIEW_PEAK = 8;
    public static final int FLIP_VIEW_LIMIT = 9;
    public static final int FLIP_VIEW_MEASURE = 10;
    public static final int FLIP_VIEW_BWVALUE = 11;
    public static final int FLIP_VIEW_SENSITIVITY = 12;
    public static final int FLIP_VIEW_SENS_BWVALUE = 13;
    public static final int FLIP_VIEW_TDD = 14;
    public static final int FLIP_VIEW_TDD_5G = 15;
    public static final int FLIP_VIEW_TAGS = 16;
    public static final int FLIP_VIEW_TAGS_BWVALUE = 17;
    public static final int FLIP_VIEW_TAGS_LTE_BWVALUE = 18;

    /**
     * Public constant holding the SCPI command text, so other classes can reuse the same string
     * instead of repeating the literal.
     */
    public static final String SCPI_CMD_AUTOSCALE = "AMPL:AUTO";

    /**
     * Package-private and not initialized, so these trace strings are null until assigned.
     */
    String TRACE_MIN;
    String TRACE_MAX;
    String TRACE_CW;

    /**
     * Only two bottom info modes exist. CENTER is 0, so an int field that was never set reads as
     * BTM_INFO_MODE_CENTER rather than START.
     */
    private static final int BTM_INFO_MODE_START = 1;
    private static final int BTM_INFO_MODE_CENTER = 0;

    /**
     * Public constant equal to the class's simple name, reusable by other classes that need the
     * same tag.
     */
    public static final String TAG = "SpectrumControl";
    ImageView iv_amp_preamp2;
    ImageView iv_amp_preamp;
    ImageView iv_amp_exoff;
    ImageView iv_amp_autopreamp;
    ImageView iv_amp_atten;
    ImageView iv_rbw_auto;
    ImageView iv_vbw_auto;
    ActionBar mActionBar;
    Toolbar mToolbar;
    private ImageButton ib_right;
    Typeface robo_light;
    Typeface robo_bold;
    ImageView iv_bwV_exit;
    ImageView iv_bwR_exit;
    ImageView iv_bw_exit;
    ImageView iv_bottom_exit_amp;
    ImageView iv_hold_exit;
    ImageView iv_bottom_exit_freq;
    /**
     * All of these STR_* fields are package-private and start as null; code that formats or
     * compares them must run after they are assigned.
     */
    String STR_CENTERFREQ, STR_STARTFREQ, STR_STOPFREQ, STR_SPAN, STR_RBW, STR_ATTEN, STR_ATTENMODE, STR_PREAMP, STR_PREAMP2, STR_EXTOFF, STR_EXTOFFMODE, STR_VBW, STR_VBWMODE, STR_VBWRBW, STR_RBWMODE, STR_AVERAGE, STR_HOLD, STR_MARKER, STR_MEASURE, STR_MARKER_SET, STR_TRACKING;
    String STR_PEAK, STR_REF, STR_SCALE, STR_LIMIT, STR_SWEEP, STR_MEASUREBW, STR_GATE_DELAY, STR_GATE_LENGTH, STR_GATE_PERIOD, STR_ZEROSPAN_TIME;
    String STR_TAGS_GSCN, STR_TAGS_DOWNSLOT, STR_TAGS_UPSLOT, STR_TAGS_DOWNSYMBOL, STR_TAGS_UPSYMBOL;
    String STR_TAGS_SUBFRAME, STR_TAGS_PATTERN2SLOT, STR_TAGS_SLOTNO, STR_TAGS_STARTSYMBOLNO, STR_TAGS_SYMBOLWIDTH, STR_TAGS_SPECIALSUBFRAME, STR_TAGS_BANDWIDTH;
    String STR_TAGS_SPAN, STR_TAGS_SSBFREQUENCY, STR_TAGS_SSBPERIODICITY;
    ImageView iv_measure_exit;
    ImageView iv_marker_exit;
    ImageView iv_marker_popup_min;
    ImageView iv_marker_popup_max;
    ImageView iv_marker_popup_cw;
    ImageView iv_peak_exit;
    ImageView iv_peak_always;
    ImageView iv_keypad_exit;

    ImageView iv_keypad_del;
    ImageView iv_keypad_enter;
    ImageView iv_keypad_dot;
    ImageView iv_keypad_hz;
    ImageView iv_keypad_khz;
    ImageView iv_keypad_mhz;
    ImageView iv_keypad_ghz;
    ImageView iv_keypad_minus;

    ImageView iv_specCtr_back;
    ImageView iv_specCtrl_gradient_left;
    ImageView iv_specCtrl_gradient_right;

    ImageView iv_sweep_switch;
    ImageView iv_limit_switch;
    ImageView iv_spec_setup_save;
    ImageView iv_spec_setup_load;

    ImageView iv_sensitivity_exit;
    ImageView iv_sensitivity_bwR_exit;
    ImageView iv_sensitivity_mode_switch;
    ImageView iv_sensitivity_atten_switch;
    ImageView iv_sensitivity_preamp_switch;
    ImageView iv_sensitivity_rbw_auto;
    ImageView iv_sensitivity_sweep_switch;

    LinearLayout ll_specctl_ampscale;
    HorizontalScrollView hscrollview_tdd_rev;
    /**
     * Typed to String, so any list it backs holds plain text entries.
     */
    ArrayAdapter<String> arrayAdapter;
    RelativeLayout rl_bottom_main_freq;
    RelativeLayout rl_bottom_main_amp;
    RelativeLayout rl_bottom_main_bw;
    RelativeLayout rl_bottom_main_peak;
    RelativeLayout rl_bottom_main_marker;
    RelativeLayout rl_bottom_main_hold;
    RelativeLayout rl_bottom_main_tdd;
    RelativeLayout rl_bottom_main_tags;
    RelativeLayout rl_bottom_main_measure;
    RelativeLayout rl_bottom_main_limit;
    RelativeLayout rl_bottom_main_sensitivity;

    RelativeLayout rl_bw_rbw;
    RelativeLayout rl_bw_vbw;
    RelativeLayout rl_bw_rbwvbw;
    RelativeLayout rl_bw_avg;

    RelativeLayout rl_bwV_1;
    RelativeLayout rl_bwV_3;
    RelativeLayout rl_bwV_10;
    RelativeLayout rl_bwV_30;
    RelativeLayout rl_bwV_30k;
    RelativeLayout rl_bwV_60k;
    RelativeLayout rl_bwV_100k;
    RelativeLayout rl_bwV_120k;
    RelativeLayout rl_bwV_240k;
    RelativeLayout rl_bwV_300k;
    RelativeLayout rl_bwV_1k;
    RelativeLayout rl_bwV_3k;
    RelativeLayout rl_bwV_10k;
    RelativeLayout rl_bwV_100;
    RelativeLayout rl_bwV_300;
    RelativeLayout rl_bwV_1m;
    RelativeLayout rl_bwV_3m;
    RelativeLayout rl_bwV_auto;

    RelativeLayout rl_bwV_tags_30k;
    RelativeLayout rl_bwV_tags_60k;
    RelativeLayout rl_bwV_tags_100k;
    RelativeLayout rl_bwV_tags_120k;
    RelativeLayout rl_bwV_tags_240k;
    RelativeLayout rl_bwV_tags_1m;

    RelativeLayout rl_bwV_tags_lte_1_4m;
    RelativeLayout rl_bwV_tags_lte_3m;
    RelativeLayout rl_bwV_tags_lte_5m;
    RelativeLayout rl_bwV_tags_lte_10m;
    RelativeLayout rl_bwV_tags_lte_15m;
    RelativeLayout rl_bwV_tags_lte_20m;

    RelativeLayout rl_sensitivity_bwV_1;
    RelativeLayout rl_sensitivity_bwV_3;
    RelativeLayout rl_sensitivity_bwV_10;
    RelativeLayout rl_sensitivity_bwV_30;
    RelativeLayout rl_sensitivity_bwV_30k;
    RelativeLayout rl_sensitivity_bwV_60k;
    RelativeLayout rl_sensitivity_bwV_100k;
    RelativeLayout rl_sensitivity_bwV_120k;
    RelativeLayout rl_sensitivity_bwV_240k;
    RelativeLayout rl_sensitivity_bwV_300k;
    RelativeLayout rl_sensitivity_bwV_1k;
    RelativeLayout rl_sensitivity_bwV_3k;
    RelativeLayout rl_sensitivity_bwV_10k;
    RelativeLayout rl_sensitivity_bwV_100;
    RelativeLayout rl_sensitivity_bwV_300;
    RelativeLayout rl_sensitivity_bwV_1m;
    RelativeLayout rl_sensitivity_bwV_3m;
    RelativeLayout rl_sensitivity_bwV_auto;

    RelativeLayout rl_sensitivity_mode;
    RelativeLayout rl_sensitivity_span;
    RelativeLayout rl_sensitivity_rbw;
    RelativeLayout rl_sensitivity_atten;
    RelativeLayout rl_sensitivity_preamp;
    RelativeLayout rl_sensitivity_sweep;
    RelativeLayout rl_sensitivity_apply;

    RelativeLayout rl_bwR_0003, rl_bwR_001, rl_bwR_003, rl_bwR_01, rl_bwR_03, rl_bwR_1;
    RelativeLayout rl_freq_center, rl_freq_start, rl_freq_stop, rl_freq_span;
    RelativeLayout rl_amp_ref, rl_amp_scale, rl_amp_atten, rl_amp_preamp2, rl_amp_autopreamp, rl_amp_exoff;
    RelativeLayout rl_peak_ap, rl_peak_ps, rl_peak_np, rl_peak_ActiveM, rl_peak_npl, rl_peak_npr, rl_peak_ms;
    RelativeLayout rl_marker_tabm_title_m,rl_marker_tabm_start,rl_marker_tabm_center,rl_marker_tabm_stop, rl_marker_tabm_title_p;
    RelativeLayout rl_marker_tabp_title_m, rl_marker_tabp_title_p;
    RelativeLayout rl_specctr_marker_tabp_left, rl_specctr_marker_tabp_peak, rl_specctr_marker_tabp_right;
    RelativeLayout rl_hold_time, rl_hold_max, rl_hold_min, rl_hold_cw;
    RelativeLayout rl_measure_bw, rl_measure_chp, rl_measure_rssi, rl_measure_tracking;
    RelativeLayout rl_measure_max;
    RelativeLayout rl_measure_tabbw_title_bw;
    RelativeLayout rl_measure_tabbw_title_t;
    RelativeLayout rl_measure_tabt_title_bw;
    RelativeLayout rl_measure_tabt_title_t;
    RelativeLayout rl_measure_tracking_left;
    RelativeLayout rl_measure_tracking_right;
    RelativeLayout rl_btminfo1_start;
    RelativeLayout rl_btminfo2_center;
    RelativeLayout rl_btminfo3_stop;
    RelativeLayout rl_btminfo4_span;
    RelativeLayout rl_btminfo5_rbw;
    RelativeLayout rl_btminfo6_atten;
    RelativeLayout rl_btminfo6_autopreamp;
    RelativeLayout rl_btminfo7_preamp;
    RelativeLayout rl_btminfo8_preamp2;
    RelativeLayout rl_marker_popup;
    RelativeLayout rl_spectrumhold_set;
    RelativeLayout rl_specCtl_specView_titleback;
    RelativeLayout rl_specCtl_gatedsweep_seq_popup_backgound;

    RelativeLayout rl_tdd_mode;
    RelativeLayout rl_tdd_stdsignal;
    RelativeLayout rl_tdd_sequence;
    RelativeLayout rl_tdd_sequence_icon;
    RelativeLayout rl_tdd_gatedelay_selection;
    RelativeLayout rl_tdd_gatedelay;
    RelativeLayout rl_tdd_gatelength;
    RelativeLayout rl_tdd_gateperiod;
    RelativeLayout rl_tdd_videotrigger;
    RelativeLayout rl_tdd_zerospantime;
    RelativeLayout rl_tdd_gatedsweep_status;
    RelativeLayout rl_tdd_dualgate;
    RelativeLayout rl_tags_search;
    RelativeLayout rl_tags_search_stop;
    RelativeLayout rl_tags_updownconfig;
    RelativeLayout rl_tags_gscn;
    RelativeLayout rl_tags_downlinkslot;
    RelativeLayout rl_tags_uplinkslot;
    RelativeLayout rl_tags_downlinksymbol;
    RelativeLayout rl_tags_uplinksymbol;
    RelativeLayout rl_tags_pattern2slot;
    RelativeLayout rl_tags_slotno;
    RelativeLayout rl_tags_startsymbolno;
    RelativeLayout rl_tags_symbolwidth;
    RelativeLayout rl_tags_spectrum_tagsync;

    RelativeLayout rl_specctrl_preamp_block;

    RelativeLayout rl_tdd_stdsignal_rev;
    RelativeLayout rl_tdd_mode_rev;
    RelativeLayout rl_tdd_gatedelay_left;
    RelativeLayout rl_tdd_gatedelay_right;
    RelativeLayout rl_tdd_gatedelay_rev;
    RelativeLayout rl_tdd_gatedelay_left_rev;
    RelativeLayout rl_tdd_gatedelay_right_rev;
    RelativeLayout rl_tdd_gatelength_left;
    RelativeLayout rl_tdd_gatelength_right;
    RelativeLayout rl_tdd_gatelength_rev;
    RelativeLayout rl_tdd_gatelength_left_rev;
    RelativeLayout rl_tdd_gatelength_right_rev;
    RelativeLayout rl_tdd_gateperiod_rev;
    RelativeLayout rl_tdd_videotrigger_rev;
    RelativeLayout rl_specctrl_tdd_block;
    RelativeLayout rl_specctrl_tdd_block_rev;
    RelativeLayout rl_specctrl_tdd_exit_rev;
    RelativeLayout rl_tdd_tabd_title_length;
    RelativeLayout rl_tdd_tabd_title_length_rev;
    RelativeLayout rl_tdd_tabd_title_video;
    RelativeLayout rl_tdd_tabd_title_video_rev;
    RelativeLayout rl_tdd_tabv_title_length;
    RelativeLayout rl_tdd_tabv_title_length_rev;
    RelativeLayout rl_tdd_tabv_title_delay;
    RelativeLayout rl_tdd_tabv_title_delay_rev;
    RelativeLayout rl_tdd_tabl_title_video;
    RelativeLayout rl_tdd_tabl_title_video_rev;
    RelativeLayout rl_tdd_tabl_title_delay;
    RelativeLayout rl_tdd_tabl_title_delay_rev;

    ImageView iv_tdd_exit;
    ImageView iv_tdd_exit_rev;
    ImageView iv_tdd_stdsignal_switch;
    ImageView iv_tdd_switch;
    ImageView iv_tdd_switch_rev;
    ImageView iv_tdd_gatedelay_selection;
    ImageView iv_tdd_dualgate;
    ImageView iv_tdd_period_auto;
    ImageView iv_tdd_period_auto_rev;
    ImageView iv_tdd_sequence_close;
    ImageView iv_tdd_sequence_icon;

    RelativeLayout rl_tags_tab_title_ltetddconfig;
    RelativeLayout rl_tags_tab_title_tddconfig;
    RelativeLayout rl_tags_tab_title_ssbautosearch;
    RelativeLayout rl_tags_tab_title_gatewindow;
    RelativeLayout rl_tdd_blankarea_rev;
    RelativeLayout rl_tdd_blankarea1_rev;
    RelativeLayout rl_tdd_delaylength_area_rev;

    ImageView iv_tags_exit;

    RelativeLayout rl_tags_ssb_frequency;
    RelativeLayout rl_tags_ssb_autosearch;
    RelativeLayout rl_tags_ssb_autosearch_stop;
    RelativeLayout rl_tags_lte_search;
    RelativeLayout rl_tags_lte_search_stop;
    RelativeLayout rl_tags_lte_bandwidth;
    ImageView iv_tags_ssbautosearch_progress;
    ImageView iv_tags_search_progress;
    ImageView iv_tags_lte_search_progress;

    RelativeLayout rl_limit_edit;
    RelativeLayout rl_limit_edit_btn;

    ImageView iv_limit_exit;

    /**
     * Public int fields that default to 0, so the ON and OFF values compare equal until each is
     * assigned.
     */
    public int btnlimit_ON;
    public int btnlimit_OFF;
    public int btnRes_ON;
    public int btnRes_OFF;

    /**
     * A separate field from USBDeviceConnectProgressDialog; each holds its own dialog reference,
     * and dismissing one does not affect the other.
     */
    private ProgressDialog DeviceConnectProgressDialog;

    //변수 선언
    UsbManager mUsbManager;
    /**
     * An android.os.Handler posts work to the Looper it is bound to, which lets code running off
     * that thread hand results back to it.
     */
    private Handler mHandler;
    /**
     * Typed as the chart service used by this screen; it is null until assigned.
     */
    private ChartService_spectrum_control mService;
    /**
     * A separate dialog reference from the two device connect dialogs.
     */
    private ProgressDialog mSSBAutoSearchDialog;
    /**
     * ViewFlipper.setDisplayedChild takes a zero-based child position, which is the 0 to 18 range
     * that the FLIP_VIEW_* codes occupy.
     */
    private ViewFlipper btmFlipper;
    /**
     * Marker and measure tabs each have their own flipper, so switching one does not change the
     * child shown in the other.
     */
    private ViewFlipper markerTabFlipper;
    private ViewFlipper measureTabFlipper;
    /**
     * An achartengine GraphicalView is the Android view that draws a chart; it redraws when
     * repaint() is called on it.
     */
    private GraphicalView mView;

    private RelativeLayout rl_spc_chp_bar_parent;
    private RelativeLayout rl_spc_chp_bar;
    private RelativeLayout mMainCurveLayout;
    private RelativeLayout rl_specctr_autoscale;
    RelativeLayout rl_specctr_btm_info;
    private ImageButton ib_left;
    private ProgressDialog USBDeviceConnectProgressDialog;
    /**
     * Keeping a LayoutParams object lets code change its margins or rules in place; the change
     * shows on the view after the params are set again or a layout pass is requested.
     */
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;
    private RelativeLayout.LayoutParams rl_tdd_sequence_icon_layparam;
    private RelativeLayout.LayoutParams rl_tdd_sequence_layparam;
    RelativeLayout rl_sepcCtl_info_markerarea;

    /**
     * Package-private; like the other fields it is null until assigned.
     */
    SharedPreferences mSP;

    SoundEffect mSound;
    /**
     * Stored next to mSound. A SoundPool plays sounds that were loaded into it earlier, and it
     * should be released when no longer needed.
     */
    SoundPool mSoundPool;
}
