package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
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
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

import org.achartengine.GraphicalView;

/**
 * Spectrum control activity: its constants and the fields that hold its views,
 * layouts, preferences, sound and chart state.
 */
public class SpectrumControl extends AppCompatActivity {

    public static final String TAG = "SpectrumControl";

    /**
     * This field is public, static and not final. Any class can reassign it, and the new value is
     * shared by every instance.
     */
    public static int TIME_OUT = 1001;

    //-> keypad types
    public final static int KEYPAD_TYPE_FREQ = 0;						//freq
    /**
     * Every keypad type is an offset from KEYPAD_TYPE_FREQ, so the set runs from 0 to 39 with no
     * gaps. Changing KEYPAD_TYPE_FREQ shifts them all together. Each offset must stay unique, or
     * two keypad types would share one value.
     */
    public final static int KEYPAD_TYPE_FREQ_SPAN = KEYPAD_TYPE_FREQ +1;				//freq (span)
    public final static int KEYPAD_TYPE_REF = KEYPAD_TYPE_FREQ +2;						//ref amplitude
    public final static int KEYPAD_TYPE_SCALE = KEYPAD_TYPE_FREQ +3;					//scale
    public final static int KEYPAD_TYPE_ATTEN = KEYPAD_TYPE_FREQ +4;					//atten
    public final static int KEYPAD_TYPE_EXOFF = KEYPAD_TYPE_FREQ +5;					//ext off
    public final static int KEYPAD_TYPE_VBWRBW = KEYPAD_TYPE_FREQ +6;					//VBW vs RBW
    public final static int KEYPAD_TYPE_AVERAGE = KEYPAD_TYPE_FREQ +7;					//average
    public final static int KEYPAD_TYPE_HOLDTIME = KEYPAD_TYPE_FREQ +8;				//hold time
    public final static int KEYPAD_TYPE_LIMIT = KEYPAD_TYPE_FREQ +9;					//limit
    public final static int KEYPAD_TYPE_MEASURE = KEYPAD_TYPE_FREQ +10;				//measure
    public final static int KEYPAD_TYPE_FREQ_CENTER = KEYPAD_TYPE_FREQ +11;			//freq center
    public final static int KEYPAD_TYPE_FREQ_START = KEYPAD_TYPE_FREQ +12;				//freq start
    public final static int KEYPAD_TYPE_FREQ_STOP = KEYPAD_TYPE_FREQ +13;				//freq stop

    /**
     * The sensitivity keypad types occupy offsets 14 to 16. For example,
     * KEYPAD_TYPE_SENSITIVITY_ATTEN is 0 + 16 = 16.
     */
    public final static int KEYPAD_TYPE_SENSITIVITY_SPAN = KEYPAD_TYPE_FREQ +14;		//span Sensitivity
    public final static int KEYPAD_TYPE_SENSITIVITY_RBW = KEYPAD_TYPE_FREQ +15;		//rbw Sensitivity
    public final static int KEYPAD_TYPE_SENSITIVITY_ATTEN = KEYPAD_TYPE_FREQ +16;		//atten Sensitivity

    public final static int KEYPAD_TYPE_FREQ_TRACKING = KEYPAD_TYPE_FREQ +17;			//frequency tracking

    public final static int KEYPAD_TYPE_MARKER = KEYPAD_TYPE_FREQ +18;					// marker :marker tab frequency set

    /**
     * The TDD keypad types occupy offsets 19 to 26, ending with KEYPAD_TYPE_TDD_ZEROSPANTIME at
     * 26.
     */
    public final static int KEYPAD_TYPE_TDD_SPAN = KEYPAD_TYPE_FREQ +19;				// TDD	:span
    public final static int KEYPAD_TYPE_TDD_VBWRBW = KEYPAD_TYPE_FREQ +20;				//TDD 	:VBW vs RBW
    public final static int KEYPAD_TYPE_TDD_GATEDELAY = KEYPAD_TYPE_FREQ +21;			//TDD	:gatedelay
    public final static int KEYPAD_TYPE_TDD_GATELENGTH = KEYPAD_TYPE_FREQ +22;				//TDD	:gatelength
    public final static int KEYPAD_TYPE_TDD_GATEPERIOD = KEYPAD_TYPE_FREQ +23;				//TDD	:gateperiod
    public final static int KEYPAD_TYPE_TDD_VIDEOTRIGGER = KEYPAD_TYPE_FREQ +24;			//TDD	:VideoTrigger
    public final static int KEYPAD_TYPE_TDD_GATEDELAY2ND = KEYPAD_TYPE_FREQ +25;			//TDD	:gatedelay 2nd period

    public final static int KEYPAD_TYPE_TDD_ZEROSPANTIME = KEYPAD_TYPE_FREQ +26;			// TDD	:ZeroSpanTime

    /**
     * The TAGS keypad types occupy offsets 27 to 39. Any type added after them takes offset 40.
     */
    public final static int KEYPAD_TYPE_TAGS_SPAN = KEYPAD_TYPE_FREQ +27;				// TAGS	:TAGS Span
    public final static int KEYPAD_TYPE_TAGS_SSBFREQUENCY = KEYPAD_TYPE_FREQ +28;			// TAGS	:TAGS SSB Frequency
    public final static int KEYPAD_TYPE_TAGS_GSCN = KEYPAD_TYPE_FREQ +29;				// TAGS	:TAGS GSCN

    // TAGS
    public final static int KEYPAD_TYPE_TAGS_DOWNLINKSLOT = KEYPAD_TYPE_FREQ +30;				// TAGS	:TAGS Down Link Slot
    public final static int KEYPAD_TYPE_TAGS_UPLINKSLOT = KEYPAD_TYPE_FREQ +31;				// TAGS	:TAGS UpLink Slot
    public final static int KEYPAD_TYPE_TAGS_DOWNLINKSYMBOL = KEYPAD_TYPE_FREQ +32;			// TAGS	:TAGS Down Link Symbol
    public final static int KEYPAD_TYPE_TAGS_UPLINKSYMBOL = KEYPAD_TYPE_FREQ +33;				// TAGS	:TAGS Up Link Symbol
    public final static int KEYPAD_TYPE_TAGS_PATTERN2SLOT = KEYPAD_TYPE_FREQ +34;				// TAGS	:TAGS Pattern 2Slot
    public final static int KEYPAD_TYPE_TAGS_SLOTNO = KEYPAD_TYPE_FREQ +35;
    public final static int KEYPAD_TYPE_TAGS_STARTSYMBOLNO = KEYPAD_TYPE_FREQ +36;				//TAGS :TAGS StartSymbolNo
    public final static int KEYPAD_TYPE_TAGS_SYMBOLWIDTH = KEYPAD_TYPE_FREQ +37;

    public final static int KEYPAD_TYPE_TAGS_LTESUBFRAME = KEYPAD_TYPE_FREQ +38;

    /**
     * This is the highest keypad type, 0 + 39 = 39. A new type needs the next free offset, not one
     * of these.
     */
    public final static int KEYPAD_TYPE_TAGS_LTESPECIALSUBFRAME = KEYPAD_TYPE_FREQ +39;
    /**
     * The flip view numbers are written as literals rather than derived from FLIP_VIEW_MAIN.
     * Inserting a view in the middle therefore means renumbering the later ones by hand. They run
     * from 0 to 18 and must stay unique.
     */
    public final static int FLIP_VIEW_MAIN = 0;
    public final static int FLIP_VIEW_KEYPAD = 1;
    public final static int FLIP_VIEW_FREQ = 2;
    public final static int FLIP_VIEW_AMP = 3;
    public final static int FLIP_VIEW_BW = 4;
    public final static int FLIP_VIEW_VBWRBWRATIO = 5;
    public final static int FLIP_VIEW_HOLD = 6;
    public final static int FLIP_VIEW_MARKER = 7;
    public final static int FLIP_VIEW_PEAK = 8;
    public final static int FLIP_VIEW_LIMIT = 9;
    public final static int FLIP_VIEW_MEASURE = 10;
    public final static int FLIP_VIEW_BWVALUE = 11;
    public final static int FLIP_VIEW_SENSITIVITY = 12;
    public final static int FLIP_VIEW_SENS_BWVALUE = 13;

    /**
     * The TDD and TAGS views continue the same sequence, 14 to 18. FLIP_VIEW_TAGS_LTE_BWVALUE at
     * 18 is currently the highest.
     */
    public final static int FLIP_VIEW_TDD = 14;
    public final static int FLIP_VIEW_TDD_5G = 15;
    public final static int FLIP_VIEW_TAGS = 16;
    public final static int FLIP_VIEW_TAGS_BWVALUE = 17;
    public final static int FLIP_VIEW_TAGS_LTE_BWVALUE = 18;

    //Marker peak mode
    public final static int MACTION_PEAK_SEARCH = 0;
    /**
     * The marker peak actions are offsets from MACTION_PEAK_SEARCH, giving 0 to 5.
     * MACTION_ALWAYS_PEAK is 0 + 5 = 5.
     */
    public final static int MACTION_NEXT_PEAK = MACTION_PEAK_SEARCH+1;
    public final static int MACTION_NEXT_PEAK_RIGHT = MACTION_PEAK_SEARCH+2;
    public final static int MACTION_NEXT_PEAK_LEFT = MACTION_PEAK_SEARCH+3;
    public final static int MACTION_MIN_SEARCH = MACTION_PEAK_SEARCH+4;

    //Marker	peak mode: always on peak
    public final static int MACTION_ALWAYS_PEAK = MACTION_PEAK_SEARCH+5;

    //Marker trace type
    public final static int MARKER_ON_CW = 0;
    /**
     * The marker trace types are literal values 0, 1 and 2. They are separate from the MACTION
     * values, which reuse 0 to 2 for different meanings.
     */
    public final static int MARKER_ON_MIN = 1;
    public final static int MARKER_ON_MAX = 2;

    //SCPI command
    public final static String SCPI_CMD_AUTOSCALE = "AMPL:AUTO";


    /**
     * There are only two bottom info modes, 0 for center and 1 for start.
     */
    private final static int BTM_INFO_MODE_CENTER = 0;
    private final static int BTM_INFO_MODE_START = 1;

    /**
     * The permission action name is private to this class. The intent that is sent and the filter
     * that listens for it must both use this same string.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * This field is static, so one PendingIntent is shared by every instance of the activity. It
     * is kept for as long as the class stays loaded, not just for one activity instance.
     */
    private static PendingIntent mPermissionIntent;


    private GraphicalView mView;
    private RelativeLayout mMainCurveLayout;
    private ChartService_spectrum_control mService;

    /**
     * The bottom menu, the marker tabs and the measure tabs each use their own ViewFlipper.
     * Switching one leaves the other two on their current child.
     */
    private ViewFlipper btmFlipper;

    private Handler mHandler;
    SharedPreferences mSP;
    ArrayAdapter<String> arrayAdapter;

    /**
     * The label strings have no initial value, so each stays null until it is assigned. Reading
     * one earlier yields null rather than text.
     */
    String STR_CENTERFREQ;
    String STR_SPAN;
    String STR_REF;
    String STR_SCALE;
    String STR_ATTEN;
    String STR_ATTENMODE;
    String STR_EXTOFF;
    String STR_EXTOFFMODE;
    String STR_VBWRBW;
    String STR_RBWMODE;
    String STR_VBWMODE;
    String STR_AVERAGE;
    String STR_HOLD;
    String STR_LIMIT;
    String STR_MARKER;
    String STR_MARKER_SET;
    String STR_MEASURE;
    String STR_PEAK;
    String STR_STARTFREQ;
    String STR_STOPFREQ;
    String STR_SWEEP;

    String STR_TRACKING;
    String STR_RBW;
    String STR_VBW;
    String STR_MEASUREBW;
    String STR_PREAMP;
    String STR_PREAMP2;
    String STR_GATE_DELAY;
    String STR_GATE_LENGTH;
    String STR_GATE_PERIOD;
    String STR_ZEROSPAN_TIME;

    String STR_TAGS_SPAN;
    String STR_TAGS_SSBFREQUENCY;
    String STR_TAGS_GSCN;

    //TAGS
    String STR_TAGS_DOWNSLOT;
    String STR_TAGS_UPSLOT;
    String STR_TAGS_DOWNSYMBOL;
    String STR_TAGS_UPSYMBOL;
    String STR_TAGS_PATTERN2SLOT;
    String STR_TAGS_SLOTNO;
    String STR_TAGS_STARTSYMBOLNO;
    String STR_TAGS_SYMBOLWIDTH;

    //LTE
    String STR_TAGS_SUBFRAME;
    String STR_TAGS_SPECIALSUBFRAME;
    String STR_TAGS_BANDWIDTH;

    //SSB Periodicity
    String STR_TAGS_SSBPERIODICITY;

    //Trace types
    String TRACE_CW;
    String TRACE_MAX;
    String TRACE_MIN;

    /**
     * The view fields start as null and must be bound before use. Any call on one beforehand
     * throws a NullPointerException.
     */
    ImageView iv_bottom_exit_freq, iv_bottom_exit_amp;

    ImageView iv_spec_setup_save, iv_spec_setup_load;

    ImageView iv_marker_popup_cw, iv_marker_popup_max, iv_marker_popup_min;
    ImageView iv_amp_exoff, iv_amp_atten, iv_amp_preamp, iv_amp_preamp2, iv_amp_autopreamp;

    ImageView iv_sweep_switch;
    ImageView iv_rbw_auto , iv_vbw_auto;
    ImageView iv_peak_always;
    ImageView iv_limit_switch;

    ImageView iv_bw_exit, iv_bwR_exit, iv_bwV_exit;

    //keypad
    ImageView iv_keypad_del, iv_keypad_dot, iv_keypad_enter, iv_keypad_exit, iv_keypad_minus;
    ImageView iv_keypad_hz, iv_keypad_khz, iv_keypad_mhz, iv_keypad_ghz;

    //sensitivity
    ImageView iv_sensitivity_exit, iv_sensitivity_bwR_exit;
    ImageView iv_sensitivity_atten_switch, iv_sensitivity_mode_switch, iv_sensitivity_preamp_switch, iv_sensitivity_sweep_switch;
    ImageView iv_sensitivity_rbw_auto;

    ImageView iv_specCtrl_gradient_left, iv_specCtrl_gradient_right;

    //TAGS
    ImageView iv_tags_exit;
    ImageView iv_tags_search_progress, iv_tags_lte_search_progress, iv_tags_ssbautosearch_progress;

    //TDD
    ImageView iv_tdd_exit, iv_tdd_exit_rev;
    ImageView iv_tdd_switch, iv_tdd_switch_rev;
    ImageView iv_tdd_period_auto, iv_tdd_period_auto_rev;
    ImageView iv_tdd_dualgate, iv_tdd_gatedelay_selection, iv_tdd_stdsignal_switch;
    ImageView iv_tdd_sequence_icon, iv_tdd_sequence_close;

    /**
     * These ints default to 0 until they are assigned.
     */
    public int btnlimit_ON;
    public int btnlimit_OFF;

    public int btnRes_ON;
    public int btnRes_OFF;

    /**
     * These layout params fields are held here so that later code can adjust the same instances
     * instead of building new ones.
     */
    private RelativeLayout.LayoutParams rl_tdd_sequence_layparam;
    private RelativeLayout.LayoutParams rl_tdd_sequence_icon_layparam;
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;

    /**
     * Both sound fields are null until set, so playback must not be attempted before then.
     */
    SoundPool mSoundPool;
    SoundEffect mSound;

    private ImageButton ib_left, ib_right;
    ImageView iv_specCtr_back, iv_hold_exit, iv_limit_exit, iv_marker_exit, iv_peak_exit, iv_measure_exit;
    private RelativeLayout rl_specctr_autoscale;
    RelativeLayout rl_specctr_btm_info;
    RelativeLayout rl_btminfo1_start;
    RelativeLayout rl_btminfo2_center;
    RelativeLayout rl_btminfo3_stop;
    RelativeLayout rl_btminfo4_span;
    RelativeLayout rl_btminfo5_rbw;
    RelativeLayout rl_btminfo6_atten;
    RelativeLayout rl_btminfo6_autopreamp;
    RelativeLayout rl_btminfo7_preamp;
    RelativeLayout rl_btminfo8_preamp2;

    //bottom main menu
    RelativeLayout rl_bottom_main_freq, rl_bottom_main_amp, rl_bottom_main_bw, rl_bottom_main_hold;
    RelativeLayout rl_bottom_main_limit, rl_bottom_main_marker, rl_bottom_main_measure, rl_bottom_main_peak;
    RelativeLayout rl_bottom_main_sensitivity, rl_bottom_main_tags, rl_bottom_main_tdd;

    //freq
    RelativeLayout rl_freq_center, rl_freq_span, rl_freq_start, rl_freq_stop;

    //amp
    RelativeLayout rl_amp_ref, rl_amp_scale, rl_amp_atten, rl_amp_exoff, rl_amp_preamp2, rl_amp_autopreamp;
    RelativeLayout rl_specctrl_preamp_block;

    //bw
    RelativeLayout rl_bw_rbw, rl_bw_vbw, rl_bw_rbwvbw, rl_bw_avg;
    RelativeLayout rl_bwR_0003, rl_bwR_001, rl_bwR_003, rl_bwR_01, rl_bwR_03, rl_bwR_1;
    RelativeLayout rl_bwV_auto, rl_bwV_1, rl_bwV_3, rl_bwV_10, rl_bwV_30, rl_bwV_100, rl_bwV_300;
    RelativeLayout rl_bwV_1k, rl_bwV_3k, rl_bwV_10k, rl_bwV_30k, rl_bwV_60k, rl_bwV_100k, rl_bwV_120k;
    RelativeLayout rl_bwV_240k, rl_bwV_300k, rl_bwV_1m, rl_bwV_3m;
    RelativeLayout rl_bwV_tags_30k, rl_bwV_tags_60k, rl_bwV_tags_100k, rl_bwV_tags_120k, rl_bwV_tags_240k, rl_bwV_tags_1m;
    RelativeLayout rl_bwV_tags_lte_1_4m, rl_bwV_tags_lte_3m, rl_bwV_tags_lte_5m, rl_bwV_tags_lte_10m, rl_bwV_tags_lte_15m, rl_bwV_tags_lte_20m;

    //hold
    RelativeLayout rl_hold_cw, rl_hold_max, rl_hold_min, rl_hold_time;

    //limit
    RelativeLayout rl_limit_edit, rl_limit_edit_btn;

    RelativeLayout rl_marker_popup;
    RelativeLayout rl_sepcCtl_info_markerarea;

    private ViewFlipper markerTabFlipper;
    RelativeLayout rl_marker_tabm_center;
    RelativeLayout rl_marker_tabm_start;
    RelativeLayout rl_marker_tabm_stop;
    RelativeLayout rl_marker_tabm_title_m, rl_marker_tabm_title_p, rl_marker_tabp_title_m, rl_marker_tabp_title_p;
    RelativeLayout rl_specctr_marker_tabp_peak, rl_specctr_marker_tabp_left, rl_specctr_marker_tabp_right;

    //peak
    RelativeLayout rl_peak_ActiveM, rl_peak_ap, rl_peak_ms, rl_peak_np, rl_peak_npl, rl_peak_npr, rl_peak_ps;

    private ViewFlipper measureTabFlipper;
    RelativeLayout rl_measure_tabbw_title_t, rl_measure_tabbw_title_bw, rl_measure_tabt_title_bw, rl_measure_tabt_title_t;
    RelativeLayout rl_measure_bw, rl_measure_chp, rl_measure_max, rl_measure_rssi;
    RelativeLayout rl_measure_tracking, rl_measure_tracking_left, rl_measure_tracking_right;

    private RelativeLayout rl_spc_chp_bar;
    private RelativeLayout rl_spc_chp_bar_parent;

    //sensitivity
    RelativeLayout rl_sensitivity_apply, rl_sensitivity_atten, rl_sensitivity_mode, rl_sensitivity_preamp;
    RelativeLayout rl_sensitivity_rbw, rl_sensitivity_span, rl_sensitivity_sweep;
    RelativeLayout rl_sensitivity_bwV_auto, rl_sensitivity_bwV_1, rl_sensitivity_bwV_3, rl_sensitivity_bwV_10, rl_sensitivity_bwV_30, rl_sensitivity_bwV_100, rl_sensitivity_bwV_300;
    RelativeLayout rl_sensitivity_bwV_1k, rl_sensitivity_bwV_3k, rl_sensitivity_bwV_10k, rl_sensitivity_bwV_30k, rl_sensitivity_bwV_60k, rl_sensitivity_bwV_100k, rl_sensitivity_bwV_120k;
    RelativeLayout rl_sensitivity_bwV_240k, rl_sensitivity_bwV_300k, rl_sensitivity_bwV_1m, rl_sensitivity_bwV_3m;

    //TAGS
    RelativeLayout rl_tags_spectrum_tagsync, rl_tags_updownconfig;
    RelativeLayout rl_tags_downlinkslot, rl_tags_downlinksymbol, rl_tags_uplinkslot, rl_tags_uplinksymbol;
    RelativeLayout rl_tags_pattern2slot, rl_tags_slotno, rl_tags_startsymbolno, rl_tags_symbolwidth;
    RelativeLayout rl_tags_gscn, rl_tags_ssb_frequency, rl_tags_ssb_autosearch, rl_tags_ssb_autosearch_stop;
    RelativeLayout rl_tags_search, rl_tags_search_stop, rl_tags_lte_search, rl_tags_lte_search_stop, rl_tags_lte_bandwidth;
    RelativeLayout rl_tags_tab_title_gatewindow, rl_tags_tab_title_ltetddconfig, rl_tags_tab_title_ssbautosearch, rl_tags_tab_title_tddconfig;

    //TDD
    RelativeLayout rl_specctrl_tdd_block, rl_specctrl_tdd_block_rev, rl_specctrl_tdd_exit_rev;
    RelativeLayout rl_tdd_mode, rl_tdd_mode_rev, rl_tdd_stdsignal, rl_tdd_stdsignal_rev, rl_tdd_dualgate;
    RelativeLayout rl_tdd_gatedelay, rl_tdd_gatedelay_rev, rl_tdd_gatedelay_left, rl_tdd_gatedelay_left_rev;
    RelativeLayout rl_tdd_gatedelay_right, rl_tdd_gatedelay_right_rev, rl_tdd_gatedelay_selection;
    RelativeLayout rl_tdd_gatelength, rl_tdd_gatelength_rev, rl_tdd_gatelength_left, rl_tdd_gatelength_left_rev;
    RelativeLayout rl_tdd_gatelength_right, rl_tdd_gatelength_right_rev;
    RelativeLayout rl_tdd_gateperiod, rl_tdd_gateperiod_rev, rl_tdd_gatedsweep_status;
    RelativeLayout rl_tdd_blankarea_rev, rl_tdd_blankarea1_rev, rl_tdd_delaylength_area_rev;
    RelativeLayout rl_tdd_sequence, rl_tdd_sequence_icon;
    RelativeLayout rl_tdd_tabd_title_length, rl_tdd_tabd_title_length_rev, rl_tdd_tabd_title_video, rl_tdd_tabd_title_video_rev;
    RelativeLayout rl_tdd_tabl_title_delay, rl_tdd_tabl_title_delay_rev, rl_tdd_tabl_title_video, rl_tdd_tabl_title_video_rev;

    LinearLayout ll_specctl_ampscale;
    RelativeLayout rl_specCtl_specView_titleback;
    RelativeLayout rl_specCtl_gatedsweep_seq_popup_backgound;

    HorizontalScrollView hscrollview_tdd_rev;

    ActionBar mActionBar;
    Toolbar mToolbar;

    /**
     * Three separate dialogs are kept, so showing or dismissing one does not affect the other two.
     */
    private ProgressDialog DeviceConnectProgressDialog;
    private ProgressDialog mSSBAutoSearchDialog;
    private ProgressDialog USBDeviceConnectProgressDialog;
    /**
     * The USB manager is null until assigned, so any USB call made before then throws a
     * NullPointerException.
     */
    UsbManager mUsbManager;

    RelativeLayout rl_spectrumhold_set;

}
