package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;
import android.os.Bundle;
import android.media.AudioManager;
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
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Message;
import android.widget.Spinner;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.TraceJSONParser;
import soltetec.viavi.com.eagleeye.legacy.GoTest.TraceParser;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;
import java.text.NumberFormat;
import java.util.TimerTask;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.EagleEyeConnectionMain;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import android.graphics.drawable.ColorDrawable;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.util.DisplayMetrics;
import java.util.List;
import java.io.IOException;
import soltetec.viavi.com.eagleeye.legacy.GoTest.MapsActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import soltetec.viavi.com.eagleeye.legacy.GoTest.WriteXml;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import android.view.Window;
import android.view.WindowManager;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.Display;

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

    /*
 * Activity holding the spectrum setup state and views. Background work reaches it only through the
 * nested handlers, each of which forwards to a method of this activity.
 */


    private ViewFlipper tddTabFlipper;
    private ViewFlipper tddTabFlipper_Rev;
    private ViewFlipper tagsTabFlipper;
    private HorizontalScrollView specControlMenu;
    private Timer timer;
    private Timer timer_livefeed;
    private Timer timer_minmax;
    private Timer timer_tags_autosearch;
    private Timer timer_tags_search;
    private Timer timer_tags_sync;

    /**
     * Refers to the activity itself, so it is valid only as long as this activity is.
     */
    final Context mContext = this;
    private ProgressDialog spectrumSetupDialog;

    private Timer timer_spec;
    private Thread specThread;
    private int mSpectrumGraphTheme = 0;

    /**
     * Null means no address has been set yet.
     */
    private String mAddr = null; // To store the IP address
    private int mPort = 66; // To store the port number
    private int mPort_5G = 5600;
    private int mPort_Svr = 0;

    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;
    private int mMeasureMode = 0;
    private float mMeasureBW = 1.000000f;
    private float mMeasureBW_banCnt = 1.000000f;
    private int mInterval = 500, mDistance = 50, mGPSSource = 1;
    private boolean isPowerLimit_line_current = true;
    private boolean isPowerLimit_line_rssi = true;
    private boolean isPowerLimit_line_chp = true;
    private boolean isPowerLimit_line_peak = true;

    private int mSweepMode = 0;
    private int mSensitivityMode = 0;
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";

    private int mMarkerPos = 0;
    private String mMarkerFreq = "";
    private boolean mCW_graph = true, mMin_graph = false, mMax_graph = false;
    private int mMinMax_interval = 10;

    private String mCenterFreq = "100000000", mStartFreq = "9900000", mStopFreq = "11000000", mSpan = "1000000";
    private String mRBW = "100000", mRefLevel = "0", mScale = "10", mAutoPreamp = "On", mPreamp = "0", mPreamp2 = "Off";
    private String mAtten = "0", mExoff = "0", mAttenMode = "0", mExoffMode = "0";
    private String mRBWMode = "0";
    private String mVBW = "0", mVBWMode = "0", mVBWRBW = "1";
    private String mAVG = "0";
    private String mSweep = "0", mHold = "0";
    private String mGatedSweepMode = "1";
    private String
            devicename = "",
            mRFOptions = "";

    private boolean
            mAlarmOnOff_spectrum = false,
            isHold = false,
            isSetHold = false;

    private SocketClient ssocket = null;
    private String mTargetType = "CA4G";
    private SocketClient5G ssocket5G = null;
    private int m_nMessageType = 0;
    private SocketServerService m_sockserver5G = null;
    private int m_nPort = 59153;
    /**
     * Starts false for each new activity instance.
     */
    private boolean isSetupComplete = false;
    private int m_nDeviceMeasMode = 1;
    private boolean m_bUpdateFlag = false;
    Trace tra = new Trace();
    TraceParser traceparser = new TraceParser();
    TraceJSONParser traJsonparser = new TraceJSONParser();
    SpectrumSetupData m_specData = new SpectrumSetupData();
    private int m_nParsingErrorCnt = 0;

    Typeface robo_bold;
    Typeface robo_light;
    Typeface robo_medium;
    Typeface robo_regular;

    Spinner spinner_tags_tech;
    Spinner spinner_tdd_tech;

    private TextView tv_strclt_gtsweepIcon;

    TextView
            tv_specCtr_title,
            tv_sweep_title,
            tv_tdd_title,
            tv_tdd_title_rev,
            tv_marker_title,
            tv_bw_title,
            tv_bwV_title, tv_bwR_title,
            tv_limit_title,
            tv_freq_title,
            tv_peak_title,
            tv_peak_ps,
            tv_peak_ms,
            tv_peak_ap,
            tv_peak_np,
            tv_peak_activeM,
            tv_peak_activeM_t,
            tv_peak_npl,
            tv_peak_npr,
            tv_hold_title,
            tv_hold_cw,
            tv_hold_max,
            tv_hold_min,
            tv_hold_time,
            tv_hold_time1,
            tv_measure_title,
            tv_measure_max,
            tv_measure_rssi,
            tv_measure_bw,
            tv_measure_bw_value,
            tv_measure_tracking,
            tv_measure_tracking_value,
            tv_measure_chp, tv_amp_title, tv_amp_ref,
            tv_amp_ref1,
            tv_amp_scale,
            tv_amp_scale1,
            tv_amp_preamp,
            tv_amp_atten,
            tv_amp_atten1,
            tv_amp_exoff,
            tv_amp_exoff1,
            tv_bw_rbwvbw,
            tv_bw_rbwvbw1,
            tv_bw_avg,
            tv_bw_avg1,
            tv_bw_rbw,
            tv_bw_vbw,
            tv_bw_rbw2,
            tv_bw_vbw2;

    TextView
            tv_specCtl_info_center, tv_specCtl_info_center_v, tv_specCtl_info_start, tv_specCtl_info_start_v, tv_specCtl_info_stop, tv_specCtl_info_stop_v, tv_specCtl_info_span, tv_specCtl_info_span_v, tv_specCtl_info_rbw, tv_specCtl_info_rbw_v, tv_specCtl_info_atten, tv_specCtl_info_atten_v, tv_specctrl_marker_slidetext, tv_specCtl_chp, tv_specCtl_chp_bw, tv_specCtrl_preamp, tv_specCtrl_preamp_v, tv_specCtrl_preamp2, tv_specCtrl_preamp2_v, tv_specCtr_measuremode, tv_spectrumhold, tv_spectrumhold_set, tv_marker_tabm_title_p, tv_marker_tabm_title_m, tv_marker_tabp_title_p, tv_marker_tabp_title_m, tv_marker_tabp_ms, tv_marker_tabm_start, tv_marker_tabm_center, tv_marker_tabm_stop, tv_marker_popup_max, tv_marker_popup_min, tv_marker_popup_cw, tv_span, tv_start, tv_start1, tv_stop, tv_stop1, tv_span1, tv_center, tv_center1, tv_bwV_auto, tv_bwV_1k, tv_bwV_1k_u, tv_bwV_10k, tv_bwV_10k_u, tv_bwV_100k, tv_bwV_100k_u, tv_bwV_1m, tv_bwV_1m_u, tv_bwV_3k, tv_bwV_3k_u, tv_bwV_30k, tv_bwV_30k_u, tv_bwV_300k, tv_bwV_300k_u, tv_bwV_3m, tv_bwV_3m_u, tv_bwV_1, tv_bwV_1_u, tv_bwV_10, tv_bwV_10_u, tv_bwV_100, tv_bwV_100_u, tv_bwV_3, tv_bwV_3_u, tv_bwV_30, tv_bwV_30_u, tv_bwV_300, tv_bwV_300_u, tv_bwR_0003, tv_bwR_001, tv_bwR_01, tv_bwR_1, tv_bwR_003, tv_bwR_03, tv_limit_dbm, tv_limit_value, tv_sensitivity_mode, tv_sensitivity_span, tv_sensitivity_rbw, tv_sensitivity_atten, tv_sensitivity_apply, tv_sensitivity_sweep_title, tv_sensitivity_mode_title, tv_sensitivity_span_title, tv_sensitivity_rbw_title, tv_sensitivity_atten_title, tv_sensitivity_preamp_title, tv_tags_title;
    TextView
            tv_keypad_title,
            tv_keypad_unit,
            tv_keypad_value;

    TextView
            tv_tags_downlink_symbol_value,
            tv_tags_downlinkslot_title,
            tv_tags_downlinkslot_value,
            tv_tags_gscn_title,
            tv_tags_gscn_value,
            tv_tags_lte_bandwidth_unit,
            tv_tags_lte_bandwidth_value,
            tv_tags_lte_specialsubframe_value,
            tv_tags_lte_subframe_value,
            tv_tags_pattern1_title,
            tv_tags_pattern2_title,
            tv_tags_pattern2slot_value,
            tv_tags_slotno_value,
            tv_tags_ssb_frequency_value,
            tv_tags_ssbfrequency_title,
            tv_tags_startsymbolno_value,
            tv_tags_symbolwidth_value,
            tv_tags_technology_title,
            tv_tags_technology_value,
            tv_tags_title_gatewindow,
            tv_tags_title_ltetddconfiguration,
            tv_tags_title_ssbautosearch,
            tv_tags_title_tddconfiguration,
            tv_tags_uplink_symbol_value,
            tv_tags_uplinkslot_title,
            tv_tags_uplinkslot_value;

    TextView tv_bottom_main_freq;
    TextView tv_bottom_main_measure;
    TextView tv_bottom_main_amp;
    TextView tv_bottom_main_bw;
    TextView tv_bottom_main_limit;
    TextView tv_bottom_main_peak;
    TextView tv_bottom_main_autoscale;
    TextView tv_bottom_main_sensitivity;
    TextView tv_bottom_main_tdd;
    TextView tv_bottom_main_marker;
    TextView tv_bottom_main_hold;
    TextView tv_bottom_main_tags;

    /* TDD/LTE */
    RelativeLayout rl_tdd_tabv_title_length;
    RelativeLayout rl_tdd_tabv_title_delay;
    RelativeLayout rl_tdd_tabv_title_length_rev;
    RelativeLayout rl_tdd_tabv_title_delay_rev;
    RelativeLayout rl_tdd_zerospantime;
    RelativeLayout rl_tdd_videotrigger;
    RelativeLayout rl_tdd_videotrigger_rev;
    TextView tv_tdd_tagssync,
            tv_tdd_mode_title,
            tv_tdd_mode_title_rev,
            tv_tdd_stdsignal_title,
            tv_tdd_stdsignal_title_rev,
            tv_tdd_stdsignal_value,
            tv_tdd_stdsignal_value_rev,
            tv_tdd_gatedelay_title,
            tv_tdd_gatedelay_title_rev,
            tv_tdd_gatedelay_title2_rev,
            tv_tdd_gatedelay_value,
            tv_tdd_gatedelay_value_rev,
            tv_tdd_gateperoid_title,
            tv_tdd_gateperoid_title_rev,
            tv_tdd_gateperiod_value,
            tv_tdd_gateperiod_value_rev,
            tv_tdd_gatelength_title,
            tv_tdd_gatelength_title_rev,
            tv_tdd_gatelength_title2_rev,
            tv_tdd_gatelength_value,
            tv_tdd_gatelength_value_rev,
            tv_tdd_zerospantime_title,
            tv_tdd_zerospantime_value;

    TextView tv_tdd_gatedelay_selection_title,
            tv_tdd_dualgate_title;
    int soundId_tick;
    private AlertDialog USBDeviceConnectLostDialog;
    private boolean isRetrying;
    boolean isTestStart;
    private String strCmd;
    private String strCmdSA;
    private Handler handler;
    private boolean m_bAutoScaledPressed;
    private int m_nUpdateCnt;
    private String mCA5GVer;
    private int m_nSpecCount;
    private boolean m_bAutoPreamp;
    private boolean m_bSpectrumClearanceMode;

/***
 * Handler
 ***/

    static class ChartHandler extends Handler {
        /**
         * Only a weak reference to the activity is kept, so a message still queued after the
         * activity is destroyed does not keep it in memory. Once the reference is cleared, the
         * message is dropped with no effect. The class is static for the same reason: an inner
         * class would hold an implicit strong reference to the activity.
         */
        private final WeakReference<SpectrumControl> mActivity;

        /**
         * The no-argument Handler constructor binds to the Looper of the thread that creates it,
         * so messages are handled on that thread. Creating one on a thread that has no Looper
         * throws.
         */
        ChartHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Forwards every message whatever its what code. Any filtering is left to
         * chart_handleMessage.
         */
        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.chart_handleMessage(msg);
            }
        }
    }

    /**
     * Same weak-reference forwarding as ChartHandler, passing every message to
     * chpband_handleMessage.
     */
    static class ChpBandHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        ChpBandHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.chpband_handleMessage(msg);
            }
        }
    }

    /**
     * Same weak-reference forwarding, passing every message to trace5G_handleMessage.
     */
    static class Trace5GHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        Trace5GHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.trace5G_handleMessage(msg);
            }
        }
    }

    /**
     * Same weak-reference forwarding, passing every message to trace_handleMessage.
     */
    static class TraceHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        TraceHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.trace_handleMessage(msg);
            }
        }
    }

    /**
     * Unlike the plain forwarders, this one acts only on what == 1. Other codes are ignored, even
     * while the activity is alive.
     */
    static class TrackingSetTextHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        TrackingSetTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                SpectrumControl activity = mActivity.get();
                if (activity != null) {
                    activity.trackingSetText(msg);
                }
            }
        }
    }

    static class GateDelayTextHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        GateDelayTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled. The gate updated depends on mTargetType as it is when the
            // message is delivered, not when it was posted: "CA4G" updates the first gate and
            // every other target type updates the second. Changing mTargetType between post and
            // delivery therefore redirects the update.
            if (msg.what == 1) {
                SpectrumControl activity = mActivity.get();
                if (activity != null) {
                    // equals() is called on mTargetType, so it must not be null at delivery; its
                    // field default keeps it non-null.
                    if (activity.mTargetType.equals("CA4G")) {
                        activity.setGateDelayText(msg);
                    } else {
                        activity.setGateDelay2ndText(msg);
                    }
                }
            }
        }
    }

    /**
     * Weak-reference handler for the gate length text, filtered on what == 1.
     */
    static class GateLengthTextHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        GateLengthTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Mirrors GateDelayTextHandler for the gate length, with the same split on target type
            // at delivery time.
            if (msg.what == 1) {
                SpectrumControl activity = mActivity.get();
                if (activity != null) {
                    if (activity.mTargetType.equals("CA4G")) {
                        activity.setGateLengthText(msg);
                    } else {
                        activity.setGateLength2ndText(msg);
                    }
                }
            }
        }
    }

    /**
     * Weak-reference handler that can only switch the TAGS auto search change and status off.
     */
    static class TAGSSSBAutoSearchHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        TAGSSSBAutoSearchHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            // what 1 calls setTAGS_AutoSearchChange(false) and what 2 calls
            // setTAGS_AutoSearchStatus(false). No path here passes true, and any other code is
            // ignored.
            switch (msg.what) {
                // The braces give each case its own scope, so both cases can declare a local named
                // activity.
                case 1: {
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.setTAGS_AutoSearchChange(false);
                    }
                }
                break;
                case 2: {
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.setTAGS_AutoSearchStatus(false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Weak-reference handler that rebuilds the gated sweep menu on what == 1 and ignores any other
     * code.
     */
    static class GatedSweepMenuHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        GatedSweepMenuHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A local declared directly in a case stays in scope for later cases. A new
                    // case that declares activity again would not compile unless this one is
                    // wrapped in braces, as in TAGSSSBAutoSearchHandler.
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.setChangeGatedSweepMenu();
                    }
                    break;
            }
        }
    }


    /**
     * Container for file information:
     * name and date
     */
    private class FileItem {

        private String name;
        private String date;

        /** Returns name of the file.
         *
         * @return the file name
         */
        public String getName() {
            return name;
        }

        /** Set file name.
         *
         * @param name the name of the file
         */
        public void setName(String name) {
            this.name = name;
        }

        /**Returns the date of the file.
         *
         * @return the file date
         */
        public String getDate() {
            return date;
        }

        /**Set file date.
         *
         * @param date the file date
         */
        public void setDate(String date) {
            this.date = date;
        }

        /**Creates file item.
         *
         * @param name filename
         * @param date file date
         */
        public FileItem(String name, String date) {
            // Values are stored as given, with no null or format checks.
            this.name = name;
            this.date = date;
        }
    }
    private String mOperationMode;
    private String mSetupFilename;
    private boolean m_bSaveSetupPressed, m_bLoadSetupPressed;
    private String mRoot;
    private String mPath;
    private String mLoadFilename;
    private boolean m_bCA5GScreenLock;
    ArrayList<SpectrumControl.FileItem> mFileArray;
    ArrayList arrayList;


    private boolean m_bTAGSMode, m_isTAGSModeOn, m_bRANTAGSEnable;
    private boolean m_bSSBAutoSearchPressed, m_bSSBAutoSearchStopPressed, m_bTAGSSearchPressed, m_bTAGSSearchStopPressed;
    private boolean m_bSSBAutoSearchRunning, m_bTAGSSearchRunning;
    private boolean m_bSiB1UpdateStatus;
    private boolean[] m_bTAGS_NR_TDDUpdate, m_BTAGS_LTE_TDDUpdate;
    private int mTAGS_TechNo;
    private String mTAGSMode, mTAGS_Technology, mTAGS_Span, mTAGS_SSBPeriodicity, mTAGS_SSBFrequency, mTAGS_GSCN;
    private String mTAGS_DownlinkSlot, mTAGS_UplinkSlot, mTAGS_DownlinkSymbol, mTAGS_UplinkSymbol;
    private String mTAGS_PCIMode, mTAGS_PCI, mTAGS_SlotNo, mTAGS_StartSymbolNo, mTAGS_SymbolWidth, mTAGS_Pattern2Slot;
    private String mTAGS_LTESubFrame, mTAGS_LTESpecialSubFrame, mTAGS_LTEBandwidth, mTAGS_SyncStatus;
    private int m_nSSBAutoSearchCount, m_nSiB1SearchCount, m_nMiB1SearchCount;
    private String mRANTAGSMode;
    ArrayList tags_arrayList;
    private String mTAGSSyncStatus;

    /**
     * Pushes the TAGS sync status to the activity. The status string is read when the message is
     * handled, not when it is sent, so a later change before delivery wins.
     */
    class TAGSSyncStatusHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        TAGSSyncStatusHandler(SpectrumControl activity){
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 triggers an update. Any other code is ignored.
            switch (msg.what){
                case 1:

                    // If the activity has already been collected, the message is dropped without
                    // effect.
                    SpectrumControl spectrum = mActivity.get();
                    if(spectrum != null){
                        spectrum.updateSyncStatus(mTAGSSyncStatus);
                    }
                    break;
            }
        }
    }
    /**
     * Final, so it is assigned once when the activity is constructed and never replaced.
     */
    private final TAGSSyncStatusHandler syncStatusHandler;

    Handler mHandler_tmcTask;
    Handler mHandler_deviceCheckProgressDialog;
    private Runnable closeDialog;
    private Runnable updateResults;
    Handler scpiHandler;

    Handler mHandler_showConlost;
    BroadcastReceiver mUsbReceiver;

    /*
 * Activity that configures and shows the spectrum of a CA5G or ONA target, over Wi-Fi sockets or a
 * USBTMC link. Most state lives in fields set up in the constructor.
 */
    /**
     * Static, so every instance shares it. It is passed to requestPermission when a USB device
     * attaches, so it has to be set before that broadcast arrives.
     */
    private static PendingIntent mPermissionIntent = null;

    private int btn_info_mode = 0;

    private final int CHART_INTERVAL = 150; //ms
    private final int CHART_INTERVAL_120 = 120; //ms
    private final int timer_counter = 300;

    //5gcontrol
    private String scpicmd5G[] = {
            "INTERference:FREQuency:CENTer"
            , "INTERference:FREQuency:STARt"
            , "INTERference:FREQuency:STOP"
            , "INTERference:FREQuency:SPAN"
            , "INTERference:AMPlitude:REFerence"
            , "INTERference:AMPlitude:SCALe"
            , "INTERference:AMPlitude:PREAmp:FIRSt"
            , "INTERference:AMPlitude:EXTernal"
            , "INTERference:AMPlitude:EXTernal:MODE"
            , "INTERference:RBW"
            , "INTERference:RBW:MODE"
            , "INTERference:VBW"
            , "INTERference:VBW:MODE"
            , "INTERference:VBW:RBW"
            , "INTERference:AVERage"
            , "INTERference:SWEEp:TYPE"
            , "INTERference:SWEEp:HOLD"
            , "INTERference:AMPlitude:ATTenuation"
            , "INTERference:AMPlitude:MODE"
            , "SPECtrum:GATEd:SWEEp:MEASure:SELect"
            , "INTERference:AMPlitude:PREAmp:SECond"
    };

    /**
     * ONA uses the same order, and replies are labelled by the same positions.
     */
    private String scpicmdONA[] = {
            "INTERference:FREQuency:CENTer"
            , "INTERference:FREQuency:STARt"
            , "INTERference:FREQuency:STOP"
            , "INTERference:FREQuency:SPAN"
            , "INTERference:AMPlitude:REFerence"
            , "INTERference:AMPlitude:SCALe"
            , "INTERference:AMPlitude:PREAmp:FIRSt"
            , "INTERference:AMPlitude:EXTernal"
            , "INTERference:AMPlitude:EXTernal:MODE"
            , "INTERference:RBW"
            , "INTERference:RBW:MODE"
            , "INTERference:VBW"
            , "INTERference:VBW:MODE"
            , "INTERference:VBW:RBW"
            , "INTERference:AVERage"
            , "INTERference:SWEEp:TYPE"
            , "INTERference:SWEEp:HOLD"
            , "INTERference:AMPlitude:ATTenuation"
            , "INTERference:AMPlitude:MODE"
            , "SPECtrum:GATEd:SWEEp:MEASure:SELect"
            , "INTERference:AMPlitude:PREAmp:SECond"
    };



    /**
     * Number of replies in one round. m_nSendCnt runs from 0 to m_nTotalCnt-1 and then wraps.
     */
    private int m_nTotalCnt = 20;
    private int m_nSendCnt = 0;
    /**
     * Holds replies by position. Its 22 slots are more than the 20 positions a round uses.
     */
    private String[] receivedCmd = new String[22];
    /**
     * Collects the replies of a round for the parser. mHandler_tmcTask case 0 clears it.
     */
    private ArrayList<String> mSpectrumSpec = new ArrayList<String>();

    /**
     * Selects how a case-3 reply is read: 1 is centre frequency in MHz, 5 is reference level, 23
     * is gate span.
     */
    private int m_nSendMsgType = 0;

    private boolean ca5g_6Goption = false;
    private String m_bGSSLicense = "";


    private final TraceHandler traceHandler = new TraceHandler(this);
    private final ChartHandler chartHandler = new ChartHandler(this);
    private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);
    private final Trace5GHandler trace5GHandler = new Trace5GHandler(this);

    ArrayBlockingQueue<Trace> q_TraceDataQ = null;

    Trace tracedata_forMarker = null;

    // marker
    public int selectedMarker = 0;
    public boolean isselectedMarker = false;

    public int keypayCallViewno = 2;
    public int keypayType = 0 ;
    public String keypadTitle = "";
    public boolean keypayisFirstShow = true;

    public boolean isEnterPressed = false;

    // Marker
    public  int   activeMarkerCnt	=  0;
    public	int    activeMarkerNo   =  0;
    /**
     * The marker arrays hold six entries, one per marker, indexed alike.
     */
    public  boolean [] isMarkerEnable = new boolean[6];
    public  boolean [] isMarkerActive = new boolean[6];
    public  boolean [] isMarkerAlwaysPeak = new boolean[6];
    public  int [] isMarkerPosition = new int[6];
    public  int [] isMarkerOnGraph = new int[6];

    public int mBWValue = 0;
    public int priv_marker =0;
    public int up_marker = 0;
    public int down_marker = 0;

    RelativeLayout [] rl_specCtl_info_marker = new RelativeLayout[6];
    TextView [] tv_specCtl_info_marker = new TextView[6];
    ImageView [] iv_keypad = new ImageView[10];

    RelativeLayout [] rl_marker_m = new RelativeLayout[6];
    TextView [] tv_marker_m = new TextView[6];
    TextView [] tv_marker_m_t = new TextView[6];

    private int watchdog_cnt = 0;
    private int m_nWatchDogMaxCount = 100;
    private AlertDialog DeviceNotResponseDialog = null;
    boolean isConnected = false;
    boolean callSpecCtrl = false;
    /**
     * Starts at 3; see the timeout handler for how the value picks retry or failure.
     */
    private int retryCnt = 3;
    Timer testTimer = null;
    private DeviceTask deviceTask = null;

    private boolean isUSBTMCPermission = true;

    //5G Sensitivity & TDD Measurement
    private String mSensitivity_Span = "";
    private String mSensitivity_Rbw = "";
    private String mSensitivity_RbwMode = "";
    private String mSensitivity_Vbw = "";
    private String mSensitivity_Vbw_Mode = "";
    private String mSensitivity_Atten = "";
    private String mSensitivity_AttenMode = "";
    private String mSensitivity_Preamp = "";
    private String mSensitivity_Sweep = "";

    private String mTDD_Span = "0";
    private String mTDD_Rbw = "100";
    private String mTDD_Vbw = "100";
    private String mTDD_GateDelay = "1.3";
    private String mTDD_GateDelay2nd = "1.0";
    private String mTDD_GateLength = "0.7";
    private String mTDD_GateLength2nd = "0.7";
    private String mTDD_GatePeriod = "10";
    private String mTDD_ZeroSpanTime = "10";

    private boolean mTDD_StdManual = false;
    private boolean mTDD_isGPSLock = false;
    private boolean mTDD_SeqPopEnabled = true;
    private boolean mTDD_isGatedSweepOn = false;
    private boolean mTDD_isGatedSweepMode = false;

    private int mGateDelay = 0;
    private int mGateDelay2nd = 0;
    private int mGateDelay1Pos = 0;
    private int mGateLength = 0;
    private int mGateLength2nd = 0;

    private int mTDD_StdSignal = 0;
    private int mTDD_PrevStdSignal = 0;

    private double mTDD_fZeroSpanTime = 10; //ms
    private double mTDD_fDefaultZeroSpanTime = 10;//ms
    private double mTDD_fPrevZeroSpanTIme = 10;//ms
    private double m_fZeroSpanRatio = 1;
    private double m_fZeroSpanRangeRatio = 1;

    private final int TDD_STD_LTE 	   = 0;
    private final int TDD_STD_WIMAX	   = 1;
    private final int TDD_STD_CUSTOM = 2;
    private final int TDD_STD_5GNR		   = 3;

    private final int TAGS_TECH_5GNR		   = 0;
    private final int TAGS_TECH_LTE		   = 1;

    private boolean m_bDualGate = true;
    private int m_nGateDelaySelection = 0;
    private int mTrackingPos_priv = 250;
    private float mMeasureBW_priv = 100.0f;

    /****************** HANDLER *******************************************/
    private final TrackingSetTextHandler trackingHandler  = new TrackingSetTextHandler(this);
    private final GateDelayTextHandler gatedelayHandler = new GateDelayTextHandler(this);
    private final GateLengthTextHandler gatelengthHandler = new GateLengthTextHandler(this);
    private final TAGSSSBAutoSearchHandler tagsAutoSearchHandler = new TAGSSSBAutoSearchHandler(this);
    private final TAGSSearchHandler tagsSearchHandler = new TAGSSearchHandler(this);
    private final GatedSweepMenuHandler gatedSweepHandler = new GatedSweepMenuHandler(this);

    /// for marker setting
    private boolean isMarkerSetMode = false;

    private String mConType = "wifi";

    /**
     * Runs before onCreate, so no views exist yet. The handlers built below are bound to the main
     * looper. The plain Handler for the watchdog uses the looper of the constructing thread.
     */
    public SpectrumControl() {
        isUSBTMCConnected = true;
        USBDeviceConnectLostDialog = null;
        isRetrying = false;
        isTestStart = false;

        strCmd = null;
        strCmdSA = null;

        /// watchdog
        handler = new Handler();

        m_bAutoScaledPressed = false;
        m_nUpdateCnt = 0;
        mCA5GVer = "";
        m_nSpecCount = 20;
        m_bAutoPreamp = false;
        m_bSpectrumClearanceMode = false;
        mOperationMode = "";

        //setup file
        mSetupFilename = "";
        m_bSaveSetupPressed = false;
        m_bLoadSetupPressed = false;
        mRoot = "";
        mPath = "";
        mLoadFilename = "";
        m_bCA5GScreenLock = true;
        mFileArray = new ArrayList<>();
        arrayList = new ArrayList<>();

        //TAGS
        m_bTAGSMode = false;
        m_isTAGSModeOn = false;
        m_bRANTAGSEnable = false;
        m_bSSBAutoSearchPressed = false;
        m_bSSBAutoSearchStopPressed = false;
        m_bTAGSSearchPressed = false;
        m_bTAGSSearchStopPressed = false;
        m_bSSBAutoSearchRunning = false;
        m_bTAGSSearchRunning = false;
        m_bSiB1UpdateStatus = true;
        // The sizes 5 and 3 match the loop bounds in the -103 and -95 branches.
        m_bTAGS_NR_TDDUpdate = new boolean[5];
        m_BTAGS_LTE_TDDUpdate = new boolean[3];
        mTAGS_TechNo = 0;
        mTAGSMode = "";
        mTAGS_Technology = "";
        mTAGS_Span = "";
        mTAGS_SSBPeriodicity = "10";
        mTAGS_SSBFrequency = "";
        mTAGS_GSCN = "";
        mTAGS_DownlinkSlot = "0";
        mTAGS_UplinkSlot = "0";
        mTAGS_DownlinkSymbol = "0";
        mTAGS_UplinkSymbol = "0";
        mTAGS_PCIMode = "Manual";
        mTAGS_PCI = "";
        mTAGS_SlotNo = "0";
        mTAGS_StartSymbolNo = "1";
        mTAGS_SymbolWidth = "1";
        mTAGS_Pattern2Slot = "0";
        mTAGS_LTESubFrame = "1";
        mTAGS_LTESpecialSubFrame = "1";
        mTAGS_LTEBandwidth = "";
        mTAGS_SyncStatus = "";
        m_nSSBAutoSearchCount = 0;
        m_nSiB1SearchCount = 0;
        m_nMiB1SearchCount = 0;
        mRANTAGSMode = "";
        tags_arrayList = new ArrayList<>();
        mTAGSSyncStatus = "";
        syncStatusHandler = new TAGSSyncStatusHandler(this);

        /**************************** MAIN HANDLER *******************************************/
        mHandler_tmcTask = new Handler(Looper.getMainLooper()){
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 0:

                        // nflte version support
                        if(mTargetType.equals("CA5G")){
                            if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer) == true){
                                m_nTotalCnt = 20;
                            }else{
                                m_nTotalCnt = 20;
                            }
                        }

                        Spectrum5GParser parser = new Spectrum5GParser();
                        mSpectrumSpec.clear();
                        break;

                    case 1:

                        try{
                            Log.d("SpectrumControl", "# ConnectDevice");

                            if(isConnected){
                                Log.d("SpectrumControl", "# Connected OK - deviceTask.start()");

                                //connect
                                deviceTask.start();
                            }
                        }catch (Exception e){
                            Log.e("USBTMC", e.toString());
                        }

                        break;
                }
            }
        };
        /************************************************************************************************/

        /**************************** MAIN HANDLER *******************************************/
        mHandler_deviceCheckProgressDialog = new Handler(Looper.getMainLooper()){
            public void handleMessage(Message msg) {
                if (msg.what == TIME_OUT) {
                    // A TIME_OUT only acts while still unconnected and the progress dialog is
                    // still up. One that arrives after case 0 has connected has no effect.
                    if(isConnected == false){
                        if(DeviceConnectProgressDialog.isShowing() == true){
                            DeviceConnectProgressDialog.dismiss();

                            if(mConType.equals("wifi")){
                                // A timeout with retryCnt at 3 means no retry has begun yet, so it
                                // goes straight to the failure dialog. From 2, 1 or 0 it retries,
                                // and each retry through mHandler_showConlost case 1 subtracts
                                // one. Below 0 the failure dialog shows.
                                if(retryCnt !=3 && retryCnt >= 0){
                                    // retry: reconnect and request again
                                    mHandler_showConlost.sendEmptyMessage(1);
                                }else{
                                    Toast.makeText(mContext, R.string.mapsactivity_dialog_devInit_fail_detail, Toast.LENGTH_SHORT).show();
                                    showConnectionLostDialog();
                                }
                            }
                        }
                    }
                }
            }
        };

        //TAGS
        /* closeDialog will be called and dismiss dialog box when timeout */
        closeDialog = new Runnable() {
            public void run() {
                mSSBAutoSearchDialog.dismiss();
            }
        };

        // Marks setup complete before the device task starts, so a connect event after this does
        // not resend the setup.
        updateResults = new Runnable() {
            public void run() {
                spectrumSetupDialog.dismiss();
                isSetupComplete = true;
                Log.d("SpectrumControl", "#tmc updateResults done");
                deviceTask.start();
            }
        };

        /**************************** MAIN HANDLER *******************************************/
        scpiHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // decimal setting
                NumberFormat f = NumberFormat.getInstance();
                // Grouping is off so the stored frequency has no separators, e.g. "3500000000"
                // rather than "3,500,000,000". The format follows the default locale.
                f.setGroupingUsed(false);

                if(mTargetType.equals("CA5G")){
                    if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer) == true){
                        m_nTotalCnt = 20;
                    }else{
                        m_nTotalCnt = 20;
                    }
                }

                Log.d("SpectrumControl","MAIN> Handler msg = " + msg.what);
                switch (msg.what) {
                    case 3:
                        String str = (String)msg.obj;
                        Log.d("SpectrumControl","scpiHandler received spec: 3 / " + m_nSendMsgType + " / " + ssocket5G.getMessageType() + " / " + str);
                        // main screen
                        if(m_nSendMsgType == 1){
                            try{
                                double freq = Double.parseDouble(str);
                                // The reply is read as MHz and stored in Hz, e.g. "3500.5" becomes
                                // 3500500000.
                                freq = freq * 1000000;
                                String freqStr = f.format(freq);
                                m_specData.setLiCenterFreq(freqStr);
                                updateChart5G(m_specData);
                            }catch(Exception ex){
                                Log.e("SpectrumControl",ex.getMessage());
                            }
                        }else if(m_nSendMsgType == 5){
                            Log.d("SpectrumControl","scpiHandler received(ref level): " + str);
                            str = (String)msg.obj;
                            m_specData.setfRefLevel(str);
                            updateChart5G(m_specData);
                        }else if(m_nSendMsgType == 23){
                            Log.d("SpectrumControl","scpiHandler received(span gate): " + str);
                            str = (String)msg.obj;

                            m_specData.setLiSpanGate(str);
                        }

                        // TAGS
                        if(ssocket5G.getMessageType() == -106){
                            Log.d("SpectrumControl","scpiHandler received(ssb autosearch): " + str);
                            if(str.equals("Start")){
                                m_bSSBAutoSearchRunning = true;
                            }else{
                                m_bSSBAutoSearchRunning = false;
                                Log.d("SpectrumControl", "tags sync ssb auto received value: " + str);
                                tagsAutoSearchHandler.sendEmptyMessage(1);
                            }
                        }
                        else if(ssocket5G.getMessageType() == -105){
                            if(str.equals("Start")){
                                m_bTAGSSearchRunning = true;
                            }else{
                                m_bTAGSSearchRunning = false;
                                Log.d("SpectrumControl", "tags sync received value: " + str);
                                tagsSearchHandler.sendEmptyMessage(1);
                            }
                        }
                        else if(ssocket5G.getMessageType() == -96){
                            if(str.equals("Start")){
                                m_bTAGSSearchRunning = true;
                            }else{
                                m_bTAGSSearchRunning = false;
                                Log.d("SpectrumControl", "tags sync lte search received value: " + str);
                                tagsSearchHandler.sendEmptyMessage(3);
                            }
                        }
                        else if(ssocket5G.getMessageType() == -104){
                            // A reply of "1" is ignored here. Anything else is passed on to the
                            // auto-search handler.
                            if(!str.equals("1")){
                                Log.d("SpectrumControl", "tags sync ssb search received value: " + str);
                                tagsAutoSearchHandler.sendEmptyMessage(2);
                            }
                        }
                        else if(ssocket5G.getMessageType() == -103){
                            // A reply of "1" marks all five NR TDD fields as updated; any other
                            // value clears them and reports the search status. The loop bound
                            // matches the length of m_bTAGS_NR_TDDUpdate.
                            if(str.equals("1")){
                                for(int i=0; i<5; i++){
                                    m_bTAGS_NR_TDDUpdate[i] = true;
                                }
                                m_bSiB1UpdateStatus = true;
                            }else{
                                for(int i=0; i<5; i++){
                                    m_bTAGS_NR_TDDUpdate[i] = false;
                                }
                                m_bSiB1UpdateStatus = false;
                                Log.d("SpectrumControl", "scpiHandler received: search status message send = " + str);
                                tagsSearchHandler.sendEmptyMessage(2);
                            }
                        }
                        else if(ssocket5G.getMessageType() == -95){
                            // Same rule for LTE, with three fields to match m_BTAGS_LTE_TDDUpdate.
                            if(str.equals("1")){
                                for(int i=0; i<3; i++){
                                    m_BTAGS_LTE_TDDUpdate[i] = true;
                                }
                                m_bSiB1UpdateStatus = true;
                            }else{
                                for(int i=0; i<3; i++){
                                    m_BTAGS_LTE_TDDUpdate[i] = false;
                                }
                                m_bSiB1UpdateStatus = false;
                                Log.d("SpectrumControl", "scpiHandler received: lte search status message send = " + str);
                                tagsSearchHandler.sendEmptyMessage(4);
                            }
                        }
                        else if(ssocket5G.getMessageType() == -94){
                            Log.d("SpectrumControl", "scpiHandler received: sync message = " + str + " / " + str.length());
                            mTAGSSyncStatus = str;

                            // Only "1" counts as synced. Any other reply goes to
                            // tagsSearchHandler, and the raw value is kept in mTAGSSyncStatus.
                            if(str.equals("1")){
                                syncStatusHandler.sendEmptyMessage(1);
                            }else{
                                tagsSearchHandler.sendEmptyMessage(0);
                            }

                        }else{
                            //main spectrum
                            try{
                                // Replies are matched to the query lists only by arrival position.
                                // The reply for step n is stored at receivedCmd[n] and logged
                                // against scpicmd5G[n] or scpicmdONA[n]. A lost or extra reply
                                // shifts every later label.
                                receivedCmd[m_nSendCnt] = str;
                                mSpectrumSpec.add(str);
                                if(mTargetType.equals("CA5G")){
                                    Log.d("SpectrumControl", "scpiHandler " + scpicmd5G[m_nSendCnt] + " = " + str + " / " + m_nSendCnt + " / " + m_nTotalCnt);

                                    // nflte version support
                                    if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer) == true){
                                        m_nTotalCnt = 20;
                                    }else{
                                        m_nTotalCnt = 20;
                                    }
                                }
                                if(mTargetType.equals("ONA")){
                                    Log.d("SpectrumControl", "scpiHandler " + scpicmdONA[m_nSendCnt] + " = " + str + " / " + m_nSendCnt + " / " + m_nTotalCnt);
                                    m_nTotalCnt = 20;
                                }
                                // On the last reply of a round (index m_nTotalCnt-1, i.e. 19 for
                                // 20 replies) the whole mSpectrumSpec list is parsed into
                                // m_specData and the counter wraps to 0. Any other reply only
                                // advances the counter.
                                if(m_nSendCnt == m_nTotalCnt-1){
                                    Log.d("SpectrumControl", "scpiHandler parsing done = " + m_nSendCnt + " / " + m_nTotalCnt);
                                    Spectrum5GParser parser = new Spectrum5GParser();
                                    m_specData = parser.parsing(mSpectrumSpec);
                                    updateChart5G(m_specData);

                                    m_nSendCnt = 0;
                                }else{
                                    m_nSendCnt++;
                                }
                            }catch (Exception ex){
                                Log.e("SpectrumControl", "scpiHandler 5g parser exception = " + ex.getMessage());
                            }

                        }
                        break;

                    case 9:
                        Log.d("SpectrumControl","scpiHandler received query: 9 / " + msg.obj + " / ");
                        break;

                    case 0:
                        if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")){

                            //set flag
                            isConnected = true;

                            // The spectrum setup goes out once per connection. Case 10 clears
                            // isSetupComplete, so a reconnect sends it again.
                            if(isSetupComplete == false){
                                sendSpectrumSetup();
                                isSetupComplete = true;
                            }

                            // 5G spectrum socket connect
                            sendServerSocketInformation();
                            // A successful connection restores the full retry budget.
                            retryCnt = 3;

                            if(DeviceConnectProgressDialog.isShowing()){
                                DeviceConnectProgressDialog.dismiss();
                            }

                            // timer
                            if(timer != null){
                                timer.cancel();
                                timer = null;
                            }

                            watchdog_cnt = 0;
                            timer = new Timer();
                            // The first tick comes after 10 ms, then one every 120 ms. The task
                            // runs on the timer thread and only posts to chartHandler, which does
                            // the chart work.
                            timer.schedule(new TimerTask() {
                                public void run() {
                                    chartHandler.sendMessage(chartHandler.obtainMessage());

                                    watchdog_cnt++;

                                    if(watchdog_cnt > 100){
                                        try {
                                            // The task stops its own timer once watchdog_cnt
                                            // passes 100. Counting from 0 at 120 ms per tick, that
                                            // is 101 ticks, about 12.1 s after the first tick.
                                            // Chart updates end with it.
                                            timer.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, 10, CHART_INTERVAL_120);

                        }
                        Log.d("SpectrumControl", "CA5G Mapsactivity callback.onConnected(host)");
                        break;
                    case 10:
                        // close socket when reconnect.
                        Log.d("SpectrumControl","scpihandler socket reconnect = ");
                        // Flags are cleared and the timer stopped before the sockets close, so the
                        // next case 0 resends setup and starts a new ticker.
                        isConnected = false;
                        isSetupComplete = false;
                        if(timer != null){
                            timer.cancel();
                        }
                        timer = null;

                        // Both sockets are closed and dropped, so request_SpectrumData() starts
                        // from new connections.
                        if(m_sockserver5G!=null){
                            m_sockserver5G.setConnected(false);
                            m_sockserver5G.closeSocket();
                            m_sockserver5G = null;
                        }

                        if(ssocket5G != null){
                            ssocket5G.setConnected(false);
                            ssocket5G.closeSocket();
                            ssocket5G = null;
                        }

                        try {Thread.sleep(10);} catch (Exception e) {Log.d("SpectrumControl",e.getMessage());}
                        request_SpectrumData();
                        refreshMeasureMode();
                        break;
                }

            }
        };
        /**************************************************************************************************/

        mHandler_showConlost = new Handler(Looper.getMainLooper()){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        try{

                            DeviceNotResponseDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle(R.string.mapsactivity_dialog_devNotRes_title)
                                    .setCancelable(false)
                                    .setMessage(R.string.mapsactivity_dialog_devNotRes_detail)
                                    .setPositiveButton(R.string.mapsactivity_dialog_devNotRes_Yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            // With CLEAR_TOP, an EagleEyeConnectionMain already in
                                            // the task is brought forward and the activities above
                                            // it are finished.
                                            Intent rIntent = new Intent(SpectrumControl.this, EagleEyeConnectionMain.class);
                                            rIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(rIntent);
                                        }
                                    }).setNeutralButton(R.string.mapsactivity_dialog_devNotRes_Retry, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Over Wi-Fi, the old sockets are closed and dropped
                                            // first so the request builds new ones.
                                            if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                                                if(mConType.equals("wifi")){
                                                    if(ssocket5G != null){
                                                        ssocket5G.setConnected(false);
                                                        ssocket5G.closeSocket();
                                                        ssocket5G = null;
                                                    }
                                                    if(m_sockserver5G!=null){
                                                        m_sockserver5G.setConnected(false);
                                                        m_sockserver5G.closeSocket();
                                                        m_sockserver5G = null;
                                                    }
                                                }
                                            }

                                            request_SpectrumSetup();
                                        }
                                    }).setNegativeButton(R.string.mapsactivity_dialog_devNotRes_No, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).show();
                        }catch(Exception e){
                            Log.e("SpectrumControl", e.toString());
                        }
                        break;

                    case 1:
                        String toastString = getResources().getString(R.string.mapsactivity_dialog_devNotRes_reconnect);
                        Toast.makeText(SpectrumControl.this, toastString,Toast.LENGTH_LONG).show();
                        retryCnt--;
                        request_SpectrumSetup();
                        break;

                    // Any open progress or lost dialog is closed first so dialogs do not stack. OK
                    // marks the link down and asks for USBTMC data again.
                    case 2:

                        try {
                            if(DeviceConnectProgressDialog != null){
                                if(DeviceConnectProgressDialog.isShowing()){
                                    DeviceConnectProgressDialog.dismiss();
                                }
                            }

                            if(USBDeviceConnectLostDialog != null){
                                if(USBDeviceConnectLostDialog.isShowing()){
                                    USBDeviceConnectLostDialog.dismiss();
                                }
                            }


                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        USBDeviceConnectLostDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(R.string.mapsactivity_dialog_devNotRes_title).setCancelable(false).setMessage(R.string.mapsactivity_dialog_devNotRes_reconnect)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        isConnected = false;
                                        request_SpectrumData_tmc();
                                    }
                                }).show();
                        break;
                }
            }
        };

        // The BroadcastReceiver that tracks USB connections
        mUsbReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                //connect
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    Log.d("SpectrumControl", "USB DEVICE ATTACHED");
                    isUSBTMCConnected = true;

                    //request permission
                    UsbDevice usbdevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // The permission result arrives through mPermissionIntent. It is handled below
                    // when it comes in as the USB_PERMISSION action.
                    mUsbManager.requestPermission(usbdevice, mPermissionIntent);

                    isRetrying = true;

                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    Log.d("SpectrumControl", "USB DEVICE DETACHED");
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A detach without a device extra is ignored.
                    if (device != null) {

                        isConnected = false;
                        isUSBTMCPermission = false;
                        isUSBTMCConnected = false;
                        isRetrying = false;

                        // Errors while closing the task or the dialog are dropped, so the alarm is
                        // still switched off and the lost-connection dialog still shows.
                        try {
                            deviceTask.close();
                            deviceTask = null;
                            if(USBDeviceConnectProgressDialog.isShowing()){
                                USBDeviceConnectProgressDialog.dismiss();
                            }

                        } catch (Exception e) {
                        }

                        mService.setAlarmOnOff(false);
                        showConnectionLostDialog();
                    }
                } else if ("com.android.example.USB_PERMISSION".equals(action)) {
                    // The lock is the receiver object itself, not the activity.
                    synchronized (this) {
                        isRetrying = true;
                        try {
                            if(USBDeviceConnectLostDialog.isShowing()){
                                USBDeviceConnectLostDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        Log.d("SpectrumControl", "# permission result. isRetrying = " + isRetrying);

                        UsbDevice usbdevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // A missing EXTRA_PERMISSION_GRANTED reads as false and takes the denied
                        // branch.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (usbdevice != null) {
                                Log.d("SpectrumControl", "permission OK. " + usbdevice);
                                isUSBTMCPermission = true;

                                try {
                                    if(USBDeviceConnectProgressDialog.isShowing()){
                                        USBDeviceConnectProgressDialog.dismiss();
                                    }

                                    if(USBDeviceConnectLostDialog.isShowing()){
                                        USBDeviceConnectLostDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    Log.e("SpectrumControl", e.toString());
                                }

                                Log.d("SpectrumControl", "usb permission granted and connect");

                                //request spectrum data to device
                                request_SpectrumSetup();
                            }
                        } else {
                            isUSBTMCPermission = false;

                            try {
                                if(USBDeviceConnectProgressDialog.isShowing()){
                                    USBDeviceConnectProgressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                Log.e("SpectrumControl", e.toString());
                            }
                            Toast.makeText(SpectrumControl.this, "Permission denied for USB device", Toast.LENGTH_SHORT).show();
                            Log.d("SpectrumControl", "permission denied for device " + usbdevice);
                        }
                    }
                }
            }
        };
    }

    /*
 * Spectrum control screen. It moves the markers, the tracking position and the TDD gate delay on a
 * 501-point trace (0..500), and sends every change to the chart service.
 */

    private void changeTDDLayout(){
        Point actual = this.getResolution();
        Log.d("SpectrumControl", "actual size width = " + actual.x + " / height = " + actual.y);
        int width = actual.x;
        HorizontalScrollView hscrollview = findViewById(R.id.hscrollview_tdd_rev);
        ViewGroup.LayoutParams params = hscrollview.getLayoutParams();
        // Only widths of exactly 2560 and 2048 px are handled, and any other width keeps the
        // layout from XML. -2 is WRAP_CONTENT. The blank areas are shown only on the wider screen.
        if(width == 2560){
            int margin_left_tdd_exit_rev = 70;
            int margin_left_tdd_hscrollview_rev = 80;
            int margin_left_tdd_delaylength_area_rev = 35;

            params.height = 224;
            params.width = -2;
            hscrollview.setLayoutParams(params);

            setMargins(rl_tdd_delaylength_area_rev, margin_left_tdd_delaylength_area_rev, 0, 0, 0);
            setMargins(hscrollview_tdd_rev, margin_left_tdd_hscrollview_rev, 0, 0, 0);
            setMargins(rl_specctrl_tdd_exit_rev, margin_left_tdd_exit_rev, 0, 0, 0);
            rl_tdd_blankarea_rev.setVisibility(View.VISIBLE);
            rl_tdd_blankarea1_rev.setVisibility(View.VISIBLE);
        }else if(width == 2048 ){
            int margin_left_tdd_exit_rev = 0;
            int margin_left_tdd_hscrollview_rev = 0;
            int margin_left_tdd_stdsignal_rev = 0;

            params.height = 224;
            params.width = 1600;
            hscrollview.setLayoutParams(params);

            setMargins(rl_tdd_delaylength_area_rev, margin_left_tdd_stdsignal_rev,0,0,0);
            setMargins(hscrollview_tdd_rev, margin_left_tdd_hscrollview_rev, 0, 0, 0);
            setMargins(rl_specctrl_tdd_exit_rev, margin_left_tdd_exit_rev, 0, 0, 0);
            rl_tdd_blankarea_rev.setVisibility(View.GONE);
            rl_tdd_blankarea1_rev.setVisibility(View.GONE);

        }
    }

    private void changeLayoutsize(){
        float fontScale = getResources().getConfiguration().fontScale;
        float density = getResources().getDisplayMetrics().density;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        ViewGroup.LayoutParams params = ll_specctl_ampscale.getLayoutParams();

        params.height = 224;

        if(width == 2048){
            params.width = 1800;
        }

        // Scales the 1800 px width used at 2048 in proportion, so 2560 gives 2250. Narrower
        // screens keep the XML width, and the height is fixed at 224 px.
        if(width > 2048){
            params.width = (int)((width/2048.)*1800);
            Log.d("SpectrumControl", "setting width = "+params.width);
        }

        ll_specctl_ampscale.setLayoutParams(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_spectrumcontrol, menu);

        //Icon Color
        for(int i = 0 ; i < menu.size() ; i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // Mutating first keeps the tint on this menu's icon instead of on the drawable
                // state shared with other users of the resource.
                icon.mutate();
                icon.setColorFilter(getResources().getColor(R.color.half_black), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                exitByBackKey();
                return true;
            }
            case R.id.menu_load: {
                // Load and save are refused while gated sweep is on. Returning true consumes the
                // item.
                if(mTDD_isGatedSweepOn) {
                    Toast.makeText(mContext, R.string.toast_notsupported, Toast.LENGTH_SHORT).show();
                    return true;
                }
                loadxml_setup();
                break;
            }
            case R.id.menu_save: {
                if(mTDD_isGatedSweepOn) {
                    Toast.makeText(mContext, R.string.toast_notsupported, Toast.LENGTH_SHORT).show();
                    return true;
                }
                savexml_setup();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean blockBottomMenu(){
        // Child 14 is the gated sweep panel, and every bottom menu is refused while it shows.
        // Child 1 is always refused, but a toast appears only for keypad types 21, 22, 23 and 25.
        // Any other child refreshes the measure mode and lets the caller go on.
        if(btmFlipper.getDisplayedChild() == 14) {
            Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return true;
        } else if(btmFlipper.getDisplayedChild() == 1) {
            if(keypayType == 21 || keypayType == 25 || keypayType == 22 || keypayType == 23)
                Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            refreshMeasureMode();
        }
        return false;
    }

    private void markerTableClick(int markerNo){
        if(btmFlipper.getDisplayedChild() == 14) {
            Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return;
        } else {
            if(blockBottomMenu()) return;

            // Switches to panel 7 and selects the clicked marker before opening its keypad.
            if (btmFlipper.getDisplayedChild() != 7)
                btmFlipper.setDisplayedChild(7);
            if (activeMarkerNo != markerNo)
                onmSwipeUp(markerNo);
        }
        showMarkerKeypad(markerNo);
    }

    private void setMarkerMove(int direction){
        int mPosition =0;
        if(activeMarkerCnt != 0){
            // A marker held on always-peak is released before it is moved by hand. The icon, the
            // local flag and the service are kept in step.
            boolean isMarkerAlwaysPeak = this.isMarkerAlwaysPeak[activeMarkerNo];
            if(isMarkerAlwaysPeak){
                iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                this.isMarkerAlwaysPeak[activeMarkerNo] = false;
                mService.setMarkerAlwaysP(activeMarkerNo, false);
            }
            mPosition = mService.getActiveMarkerXvalue(activeMarkerNo);
            if(direction == 0) mPosition--;
            else mPosition++;

            Log.d("SpectrumControl", "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
            Log.d("SpectrumControl", "~~! setMarkerMove > mPosition = " + mPosition);

            // Marker positions are kept within 0..500, the same 501-point grid as the tracking
            // position.
            if(mPosition <= 0) mPosition = 0;
            if(mPosition >= 501) mPosition = 500;
            // isMarkerPosition is only updated when the service call does not throw, and a failure
            // is silently dropped.
            try {
                mService.setActiveMarkerXvalue(activeMarkerNo, mPosition);
                isMarkerPosition[activeMarkerNo] = mPosition;
            }catch (Exception e){}
        }
    }

    private void setMarkerMove_longtouch(int direction){
        // Unlike setMarkerMove, this does not check activeMarkerCnt and does not release
        // always-peak.
        int mPosition = mService.getActiveMarkerXvalue(activeMarkerNo);
        if(direction == 0) mPosition--;
        else mPosition++;

        Log.d("SpectrumControl", "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
        Log.d("SpectrumControl", "~~! setMarkerMove > mPosition = " + mPosition);

        if(mPosition <= 0) mPosition = 0;
        if(mPosition >= 501) mPosition = 500;
        try {
            mService.setActiveMarkerXvalue(activeMarkerNo, mPosition);
            isMarkerPosition[activeMarkerNo] = mPosition;
        }catch (Exception e){}
    }

    public void setKeypadupdownvalue(boolean up){
        long value;
        DecimalFormatSymbols symbols;
        if(isMarkerSetMode){
            int position = isMarkerPosition[activeMarkerNo];
            Log.d("SpectrumControl", "~~! isMarkerPosition[activeMarkerNo] = " + position);
            if(up){
                // Stops at 500 going up and 0 going down, leaving both the service and the keypad
                // text unchanged.
                if(position > 499) return;
                mService.setActiveMarkerXvalue(activeMarkerNo, position + 1);
                isMarkerPosition[activeMarkerNo] +=1;
            }
            else{
                if(position < 1) return;
                mService.setActiveMarkerXvalue(activeMarkerNo, position - 1);
                isMarkerPosition[activeMarkerNo] -=1;
            }
            // Frequency of the marker point. Example: start 9900000, span 1000000, position 10
            // gives 9900000 + 2000*10 = 9920000.
            value = Long.parseLong(mStartFreq) + ((Long.parseLong(mSpan)/500) * isMarkerPosition[activeMarkerNo]);
        }
        else {
            // Spaces are removed in case the text still carries a grouping separator. The value
            // is truncated to whole units before stepping by 1.
            value = (int) Float.valueOf(tv_keypad_value.getText().toString().replace(" ", "").trim()).floatValue();
            if (up)
                value += 1;
            else
                value -= 1;
        }

        symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        // Written without grouping or decimals, so 9920000 shows as "9920000" and the keypad's
        // enter reads it back.
        DecimalFormat df = new DecimalFormat("0", symbols);
        final String result = df.format(value);

        // The text update is posted to the main looper.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                tv_keypad_value.setText(result);
            }
        });

        if(keypayisFirstShow){
            keypayisFirstShow = false;
        }
    }

    /**
     * Returns how many trace points half the measure bandwidth spans. The 5G span is normalised to
     * Hz first; the gated span comes from mTDD_Span, where a decimal value of four characters or
     * fewer is taken as MHz ("5.5" gives 5500000) and a longer one as Hz. Example: span 1000000
     * and mMeasureBW 100000 give 1000000/500 = 2000 Hz per point, so 50000/2000 = 25 points. The
     * cast truncates toward zero.
     */
    private int calTrackingBwban(int MeasureBW_banCnt){

        double calAfterSpan;
        double PointFreq;
        double MeasureBW;
        int ban;
        String REs_Span;

        if(mTargetType.equals("CA5G")){
            Log.d("SpectrumControl","REs cal>> span  = " + mSpan + " / mTDD_Span = " + mTDD_Span);

            // values of more than 4 characters are taken as Hz, shorter ones as MHz
            if(mSpan.length() > 4){
                REs_Span = String.valueOf(1L * Long.parseLong(mSpan));
            }else{
                REs_Span = String.valueOf(Long.parseLong(mSpan) * 1000000L);
            }

            if (mTDD_isGatedSweepOn){

                long Re_factor;
                String Re_mTDD_Span;
                if (mTDD_Span.contains("."))
                {
                    if (mTDD_Span.length() > 4)
                    {
                        Re_factor = (long)(1 * (Double.parseDouble(mTDD_Span)));
                    }
                    else
                    {
                        Re_factor = (long)(1000000 * (Double.parseDouble(mTDD_Span)));
                    }
                }else{

                    if(mTDD_Span.length() > 4){
                        Re_factor = 1 * Long.parseLong(mTDD_Span);
                    }else{
                        Re_factor = Long.parseLong(mTDD_Span) * 1000000L;
                    }
                }
                Re_mTDD_Span = String.valueOf(Re_factor);
                Log.d("SpectrumControl","REs cal>> span  = " + mSpan + " / mTDD_Span2 = " + Re_mTDD_Span);

                calAfterSpan = Double.parseDouble(Re_mTDD_Span);
            }else {
                calAfterSpan = Double.parseDouble(REs_Span);
            }
        }else{
            calAfterSpan = Double.parseDouble(mSpan);
        }

        PointFreq = calAfterSpan / 500;
        Log.d("SpectrumControl","REs cal>> pointFreq = " + PointFreq);

        MeasureBW = mMeasureBW/2.0;
        ban = (int)(MeasureBW / PointFreq);
        Log.d("SpectrumControl","REs cal>> banBW = " + MeasureBW);
        Log.d("SpectrumControl","REs cal>> (int)(banBW / pointFreq) = " + ban);

        return ban;
    }
    private void setTrackingPosMove(int direction){
        BigDecimal bigCenterFreq;

        if(mTrackingPosFreq.equals("")) {
            bigCenterFreq = new BigDecimal(mCenterFreq);
        } else {
            bigCenterFreq = new BigDecimal(mTrackingPosFreq);
        }

        String bigCenterFreqStr = bigCenterFreq.toPlainString();

        double doubleCenterFreq = Double.parseDouble(bigCenterFreqStr);

        long caculMid = Long.parseLong(mSpan) / 500L;
        long nPointFreq =  caculMid;
        long targetMFreq = Long.parseLong(mCenterFreq);
        double nCenterFreq = Double.parseDouble(bigCenterFreqStr);

        String strFreq = "";

        if(direction == 0) mTrackingPos--;
        else mTrackingPos++;

        // Positions move by one, so only -1 and 501 can fall outside 0..500. They are pulled back,
        // and nothing else changes.
        if(mTrackingPos == -1) {
            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
            mTrackingPos = 0;
            return;
        } else if(mTrackingPos == 501) {
            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
            mTrackingPos = 500;
            return;
        }

        // Offsets from mCenterFreq, not from the previous tracking frequency, with point 250 as
        // the centre. Example: centre 100000000, span 1000000 gives 2000 Hz per point, so position
        // 251 yields 100002000. The span/500 division is integer, so a span of 1000001 still steps
        // 2000.
        double freq = targetMFreq - (Long) (nPointFreq * (250 - mTrackingPos));

        Log.d("SpectrumControl", "RE>> mTrackingPos = " + mTrackingPos);
        Log.d("SpectrumControl", "RE>> mMeasureBW_banCnt  = " + mMeasureBW_banCnt);

        if(mMeasureMode > 0) {
            // In a measure mode the band of plus or minus mMeasureBW_banCnt points around the
            // tracking position must stay within 0..500. Otherwise the step is undone, and
            // mTrackingPosFreq and the label keep their old values.
            if (mTrackingPos - mMeasureBW_banCnt < 0 || mTrackingPos + mMeasureBW_banCnt > 500) {
                Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
                if (direction == 0) mTrackingPos++;
                else mTrackingPos--;
                return;
            }
        }

        mTrackingPosFreq = strFreq = String.valueOf(freq);
        Log.d("SpectrumControl", ">>> Tracking Pos : " + mTrackingPos+" / Freq : "+mTrackingPosFreq);
        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(strFreq), true));

        moveTrackingPosition();

        refreshMeasureMode();
    }

    private void setTrackingPosMove_longtouch(int direction){
        BigDecimal bigCenterFreq;

        if(mTrackingPosFreq.equals("")) {
            bigCenterFreq = new BigDecimal(mCenterFreq);
        } else {
            bigCenterFreq = new BigDecimal(mTrackingPosFreq);
        }

        String bigCenterFreqStr = bigCenterFreq.toPlainString();

        Log.d("SpectrumControl", "Longtouch ---->"+bigCenterFreqStr+" / "+mTrackingPos);

        double doubleCenterFreq = Double.parseDouble(bigCenterFreqStr);

        long caculMid = Long.parseLong(mSpan) / 500L;
        long nPointFreq =  caculMid;
        long targetMFreq = Long.parseLong(mCenterFreq);
        double nCenterFreq = Double.parseDouble(bigCenterFreqStr);

        if(direction == 0) mTrackingPos--;
        else mTrackingPos++;

        // Same bounds as the single-step move, but without toasts.
        if(mTrackingPos == -1) {
            mTrackingPos = 0;
            return;
        } else if(mTrackingPos == 501) {
            mTrackingPos = 500;
            return;
        }

        double freq = targetMFreq - (Long) (nPointFreq * (250 - mTrackingPos));

        Log.d("SpectrumControl", "RE>> mTrackingPos = " + mTrackingPos);
        Log.d("SpectrumControl", "RE>> mMeasureBW_banCnt  = " + mMeasureBW_banCnt);

        if(mMeasureMode > 0) {
            if (mTrackingPos - mMeasureBW_banCnt < 0 || mTrackingPos + mMeasureBW_banCnt > 500) {
                if (direction == 0) mTrackingPos++;
                else mTrackingPos--;
                return;
            }
        }

        mTrackingPosFreq = String.valueOf(freq);
        Log.d("SpectrumControl", ">>> Tracking Pos : " + mTrackingPos+" / Freq : "+mTrackingPosFreq);

        // Unlike the single-step move, this pushes the position straight to mService and leaves
        // the label to trackingHandler.
        mService.setmMeasureMode(mMeasureMode, mTrackingPos);

        trackingHandler.sendEmptyMessage(1);
    }

    private void setGateDelayMove(int direction){
        Log.d("SpectrumControl","Gate setGateDelayMove");

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);

        Log.d("SpectrumControl", "#tddf m_fGateDelay = " + m_fGateDelay);
        Log.d("SpectrumControl", "#tddf m_fGateLength = " + m_fGateLength);

        int nGateDelay;
        int nGateLength;

        Log.d("SpectrumControl", "#tddf mGateDelay before = " + mGateDelay);
        // A zero counts as not yet loaded and is reseeded from the text in hundredths of a
        // millisecond ("1.25" gives 125). The text of a delay stepped to 0 is "0.00", so reseeding
        // yields 0 again.
        if(mGateDelay == 0) {
            mGateDelay = (int) (m_fGateDelay * 100);
        }
        if(mGateLength == 0) {
            mGateLength = (int) (m_fGateLength * 100);
        }
        if(direction == 0) mGateDelay--;
        else mGateDelay++;

        Log.d("SpectrumControl", "#tddf moved mGateDelay = " + mGateDelay);

        nGateDelay = mGateDelay;
        nGateLength = mGateLength;

        // The delay plus the gate length may not reach 999 hundredths. Example: length 500 and
        // delay 499 stepped up to 500 sum to 1000, so the delay goes back to 499. The lower clamp
        // runs second, so a length over 999 ends in a delay of 0.
        if(nGateDelay + nGateLength >= 999) {
            nGateDelay = 999 - nGateLength;
            mGateDelay = nGateDelay;
        }
        if(nGateDelay < 0) {
            nGateDelay = 0;
            mGateDelay = nGateDelay;
        }
        m_fGateDelay = (double) (nGateDelay * 0.01);

        Log.d("SpectrumControl", "#tddf moved m_fGateDelay = " + m_fGateDelay);

        mService.setGateDelay(m_fGateDelay, true);


        Log.d("SpectrumControl","Gate Delay value ------> "+m_fGateDelay);

        if(mService.isGateLengthOn()){
            // The gate length is sent as the gate end (length plus delay), so the end moves with
            // the delay.
            mService.setGateLength(m_fGateLength+m_fGateDelay, true);
        }

        mTDD_GateDelay = calStr(String.valueOf(m_fGateDelay), 2);
        tv_tdd_gatedelay_value.setText(mTDD_GateDelay+" ms");

        // Any manual delay change switches the standard signal selection to 2.
        if(mTDD_StdSignal != 2){
            setStdSignal(2);
        }
        // Redrawn last, once the delay, gate end and label are all set.
        mService.refreshChart();
    }

    private void setGatedDelay_longtouch(int direction){
        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        int nGateDelay;
        int nGateLength;

        if(mGateDelay == 0) {
            mGateDelay = (int) (m_fGateDelay * 100);
        }
        if(mGateLength == 0) {
            mGateLength = (int) (m_fGateLength * 100);
        }
        if(direction == 0) mGateDelay--;
        else mGateDelay++;

        nGateDelay = mGateDelay;
        nGateLength = mGateLength;

        if(nGateDelay + nGateLength >= 999) {
            nGateDelay = 999 - nGateLength;
            mGateDelay = nGateDelay;
        }
        if(nGateDelay < 0) {
            nGateDelay = 0;
            mGateDelay = nGateDelay;
        }
        m_fGateDelay = (double) (nGateDelay * 0.01);

        mService.setGateDelay(m_fGateDelay, true);

        Log.d("SpectrumControl","Gate Delay value ------> "+m_fGateDelay);

        if(mService.isGateLengthOn()){
            mService.setGateLength(m_fGateLength+m_fGateDelay, true);
        }

        mTDD_GateDelay = calStr(String.valueOf(m_fGateDelay), 2);
        gatedelayHandler.sendEmptyMessage(1);

        mService.refreshChart();
    }

    /*
 * Activity part that steps the TDD gate delay and length values. Each value is kept twice: as
 * millisecond text in the mTDD_* strings, and as whole hundredths of a millisecond in the mGate*
 * ints. One button step changes the int by 1, which is 0.01 ms.
 */

    /**
     * PlusMinus 0 shortens the gate by one step and any other value lengthens it. Both lengths
     * move together, but only the first length is clamped to the 0..999 window.
     */
    private void setGateLengthMove(int PlusMinus) {
        double fCurrentDelay2nd;
        double fCurrentLength;

        Log.d("SpectrumControl", "Gate setGateLengthMove = " + PlusMinus);

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double m_fGateLength2nd = Double.parseDouble(mTDD_GateLength2nd);

        if (mGateDelay == 0) {
            mGateDelay = (int) (m_fGateDelay * 100.0);
            mGateDelay2nd = (int) (m_fGateDelay2nd * 100.0);
        }

        if (mGateLength == 0) {
            mGateLength = (int) (m_fGateLength * 100.0);
            mGateLength2nd = (int) (m_fGateLength2nd * 100.0);
        }

        if (PlusMinus == 0) {
            mGateLength--;
            mGateLength2nd--;
        } else {
            mGateLength++;
            mGateLength2nd++;
        }
        // Delay plus length may not pass 999 (9.99 ms). For example, delay 300 and length 700 give
        // a length of 699.
        if ((mGateDelay + mGateLength) >= 999)
            mGateLength = 999 - mGateDelay;

        // This runs after the upper clamp, so a delay above 999 leaves the length at 0 rather than
        // negative.
        if (mGateLength < 0)
            mGateLength = 0;

        fCurrentDelay2nd = 0.01 * mGateDelay;
        mService.setGateDelay(fCurrentDelay2nd, true);
        fCurrentLength = fCurrentDelay2nd + m_fGateLength + (0.01 * mGateDelay2nd);
        // A CA4G target never has a second gate sent to the service.
        if (!mTargetType.equals("CA4G")) {
            if (m_bDualGate)
                mService.setGateDelay2nd(fCurrentLength, true);
        }

        double m_dbMinus;
        double dbPlus;

        m_dbMinus = ((mGateDelay + mGateLength) * 0.01);
        dbPlus = ((mGateDelay2nd + mGateDelay + mGateLength + mGateLength) * 0.01);

        mService.setGateLength(m_dbMinus, true);
        Log.d("SpectrumControl", "Gate Length value ------> " + m_dbMinus + " / " + dbPlus);
        double temp = (mGateLength * 0.01);
        mTDD_GateLength = calStr(String.valueOf(temp), 2);
        if (!mTargetType.equals("CA4G")) {
            if (m_bDualGate)
                mService.setGateLength2nd(dbPlus, true);
            temp = (mGateLength2nd * 0.01);
            mTDD_GateLength2nd = calStr(String.valueOf(temp), 2);
        }
        if (mTargetType.equals("CA4G")) {
            tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
            // Editing a gate moves the standard-signal selection to 2 unless it already is 2.
            if (mTDD_StdSignal != 2)
                setStdSignal(2);
        } else {
            tv_tdd_gatelength_value_rev.setText(mTDD_GateLength + " ms");
            if (mTDD_StdSignal != 2)
                setStdSignal_Rev(2);
        }
        mService.refreshChart();
    }

    /**
     * Long-touch variant. It always sends the second gate's delay and length, whatever the target
     * type or dual-gate flag. It sets no label itself.
     */
    private void setGateLength_longtouch(int PlusMinus) {
        double fCurrentDelay2nd;
        double fCurrentLength;

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double m_fGateLength2nd = Double.parseDouble(mTDD_GateLength2nd);

        if (mGateDelay == 0) {
            mGateDelay = (int) (m_fGateDelay * 100.0);
            mGateDelay2nd = (int) (m_fGateDelay2nd * 100.0);
        }

        if (mGateLength == 0) {
            mGateLength = (int) (m_fGateLength * 100.0);
            mGateLength2nd = (int) (m_fGateLength2nd * 100.0);
        }

        if (PlusMinus == 0) {
            mGateLength--;
            mGateLength2nd--;
        } else {
            mGateLength++;
            mGateLength2nd++;
        }
        if ((mGateDelay + mGateLength) >= 999)
            mGateLength = 999 - mGateDelay;

        if (mGateLength < 0)
            mGateLength = 0;

        fCurrentDelay2nd = 0.01 * mGateDelay;
        mService.setGateDelay(fCurrentDelay2nd, true);
        fCurrentLength = fCurrentDelay2nd + m_fGateLength + (0.01 * mGateDelay2nd);
        mService.setGateDelay2nd(fCurrentLength, true);

        double dbMinus;
        double dbPlus;
        dbMinus = ((mGateDelay + mGateLength) * 0.01);
        dbPlus = fCurrentLength + (mGateLength2nd * 0.01);
        mService.setGateLength(dbMinus, true);
        mService.setGateLength2nd(dbPlus, true);
        Log.d("SpectrumControl", "Gate Length value ------> " + mGateLength);
        double temp = (mGateLength * 0.01);
        mTDD_GateLength = calStr(String.valueOf(temp), 2);
        // The label is refreshed by gatelengthHandler on message 1, not here.
        gatelengthHandler.sendEmptyMessage(1);
    }

    private void setGateDelayMove_Rev(int PlusMinus) {

        // Values are rounded to 0.01 before scaling. Without Math.round, 0.29 * 100 is
        // 28.999999999999996, and an int cast of that gives 28 instead of 29.
        double m_fGateDelay = Math.round(Double.parseDouble(mTDD_GateDelay) * 100) / 100.0;
        Log.d("SpectrumControl", "#tdd delaymove init m_fGateDelay = " + m_fGateDelay + " / " + mTDD_GateDelay);
        double m_fGateLength = Math.round(Double.parseDouble(mTDD_GateLength) * 100) / 100.0;

        // Unlike the length methods, this reloads both ints from the strings on every call. The
        // step therefore always starts from the displayed text.
        mGateDelay = (int) Math.round(m_fGateDelay * 100);
        mGateLength = (int) Math.round(m_fGateLength * 100);
        Log.d("SpectrumControl", "#tddf m_fGateDelay = " + m_fGateDelay);
        Log.d("SpectrumControl", "#tddf m_fGateLength = " + m_fGateLength);
        Log.d("SpectrumControl", "#tddf mGateDelay = " + mGateDelay);
        Log.d("SpectrumControl", "#tdd delaymove mGateDelay #1 = " + PlusMinus + " / " + mGateDelay + " / " + mTDD_GateDelay);
        if (mGateDelay == 0)
            mGateDelay = (int) (m_fGateDelay * 100.0);

        if (PlusMinus == 0) {
            mGateDelay--;
        } else {
            mGateDelay++;
        }
        // Here the delay is clipped instead of the length. For example, length 700 and delay 300
        // give a delay of 299.
        if ((mGateDelay + mGateLength) >= 999)
            mGateDelay = 999 - mGateLength;
        if (mGateDelay < 0)
            mGateDelay = 0;

        m_fGateDelay = (Math.round(mGateDelay * 0.01 * 100)) / 100.0;
        Log.d("SpectrumControl", "#tdd delaymove m_fGateDelay  = " + m_fGateDelay + " / Length = " + m_fGateLength);

        double dGateLength = (Math.round((m_fGateDelay + m_fGateLength) * 100)) / 100.0;
        Log.d("SpectrumControl", "#tdd delaymove m_fGateLength = " + dGateLength + " / " + mService.isGateLengthOn());
        // Keeps a zero ratio from reaching the service.
        if (m_fZeroSpanRangeRatio == 0.0)
            m_fZeroSpanRangeRatio = 1.0;
        mService.setGateDelayRatio(m_fGateDelay, m_fZeroSpanRangeRatio, true);
        // The gate end is sent as an absolute time, delay plus length, for example 1.25 + 2.50 =
        // 3.75 ms. It is sent only when the service reports the gate length as on.
        if (mService.isGateLengthOn())
            mService.setGateLengthRatio(dGateLength, m_fZeroSpanRangeRatio, true);

        mTDD_GateDelay = calStr(String.valueOf(m_fGateDelay), 2);
        Log.d("SpectrumControl", "#tdd delaymove mGateDelay #2 = " + PlusMinus + " / " + mGateDelay + " / " + mTDD_GateDelay);

        tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms");

        Log.d("SpectrumControl", "#tdd delaymove final m_fGateDelay = " + m_fGateDelay + " / " + mTDD_GateDelay);
        Log.d("SpectrumControl", "#tdd delaymove --------------------------------");
        mService.refreshChart();
    }

    /**
     * Long-touch version of the delay step. It follows the same rules as above, but the label goes
     * through gatedelayHandler.
     */
    private void setGatedDelay_longtouch_Rev(int PlusMinus) {

        double m_fGateDelay = Math.round(Double.parseDouble(mTDD_GateDelay) * 100) / 100.0;
        double m_fGateLength = Math.round(Double.parseDouble(mTDD_GateLength) * 100) / 100.0;

        mGateDelay = (int) Math.round(m_fGateDelay * 100);
        mGateLength = (int) Math.round(m_fGateLength * 100);

        if (mGateDelay == 0)
            mGateDelay = (int) (m_fGateDelay * 100.0);

        if (PlusMinus == 0) {
            mGateDelay--;
        } else {
            mGateDelay++;
        }
        if ((mGateDelay + mGateLength) >= 999)
            mGateDelay = 999 - mGateLength;
        if (mGateDelay < 0)
            mGateDelay = 0;

        if (m_fZeroSpanRangeRatio == 0.0)
            m_fZeroSpanRangeRatio = 1.0;
        double m_fRes = (Math.round(mGateDelay * 0.01 * 100)) / 100.0;
        mService.setGateDelayRatio(m_fRes, m_fZeroSpanRangeRatio, true);
        double dGateLength = (Math.round((m_fRes + m_fGateLength) * 100)) / 100.0;

        Log.d("SpectrumControl", "Gate Delay value ------> " + m_fRes);

        if (mService.isGateLengthOn())
            mService.setGateLengthRatio(dGateLength, m_fZeroSpanRangeRatio, true);
        double temp = Math.round((mGateDelay) * 0.01 * 100.0) / 100.0;
        mTDD_GateDelay = calStr(String.valueOf(temp), 2);
        gatedelayHandler.sendEmptyMessage(1);
        mService.refreshChart();
    }

    /**
     * The second delay is counted from the end of the first gate. When m_nGateDelaySelection is 0
     * nothing is stepped, but the second gate's position is still recomputed and sent.
     */
    private void setGateDelay2ndMove(int PlusMinus) {

        double dGateLength;

        double m_fGateDelay = Math.round(Double.parseDouble(mTDD_GateDelay) * 100) / 100.0;
        double m_fGateDelay2nd = Math.round(Double.parseDouble(mTDD_GateDelay2nd) * 100) / 100.0;
        double m_fGateLength = Math.round(Double.parseDouble(mTDD_GateLength) * 100) / 100.0;

        double fTotalLength = m_fGateDelay + m_fGateLength;

        double fLenght2nd = (Math.round((fTotalLength + m_fGateDelay2nd) * 100)) / 100.0;

        Log.d("SpectrumControl", "#tddf 2nd m_fGateDelay = " + m_fGateDelay2nd);
        Log.d("SpectrumControl", "#tddf 2nd m_fGateLength = " + m_fGateLength);
        Log.d("SpectrumControl", "#tddf 2nd mGateDelay = " + mGateDelay2nd);

        if (mGateDelay2nd == 0)
            mGateDelay2nd = (int) (Math.round(m_fGateDelay2nd * 100.0));

        // Only a selected second delay is stepped. The clamp pairs it with the first gate's
        // length.
        if (m_nGateDelaySelection != 0) {
            if (PlusMinus == 0) {
                mGateDelay2nd--;
            } else {
                mGateDelay2nd++;
            }
            Log.d("SpectrumControl", "#tddf moved mGateDelay2nd = " + PlusMinus + " / " + mGateDelay2nd);
            if ((mGateDelay2nd + mGateLength) >= 999)
                mGateDelay2nd = 999 - mGateLength;
            if (mGateDelay2nd < 0)
                mGateDelay2nd = 0;
        }

        double m_fRes = 0.01 * mGateDelay2nd;
        Log.d("SpectrumControl", "#tddf moved m_fGateDelay2nd = " + m_fRes);
        // Absolute start of the second gate. For example, delay 1.00 + length 2.50 + second delay
        // 0.50 gives 4.00 ms.
        dGateLength = (Math.round((fTotalLength + m_fRes) * 100) / 100.0);
        if (m_fZeroSpanRangeRatio == 0.0)
            m_fZeroSpanRangeRatio = 1.0;
        mService.setGateDelay2ndRatio(dGateLength, m_fZeroSpanRangeRatio, true);
        // The second gate's end reuses the first gate's length, so 4.00 + 2.50 = 6.50 ms.
        fLenght2nd = (Math.round((dGateLength + m_fGateLength) * 100)) / 100.0;
        if (mService.isGateLengthOn())
            mService.setGateLength2ndRatio(fLenght2nd, m_fZeroSpanRangeRatio, true);

        mTDD_GateDelay2nd = calStr(String.valueOf(m_fRes), 2);

        // The reversed delay label shows whichever delay is selected, and only in dual-gate mode.
        if (m_bDualGate) {
            if (m_nGateDelaySelection == 0)
                tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms");
            else
                tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay2nd + " ms");
        }

        mService.refreshChart();
    }

    /**
     * Long-touch version of the second-delay step. The label is updated through gatedelayHandler.
     */
    private void setGatedDelay2nd_longtouch(int PlusMinus) {

        double dGateLength;

        double m_fGateDelay = Math.round(Double.parseDouble(mTDD_GateDelay) * 100) / 100.0;
        double m_fGateDelay2nd = Math.round(Double.parseDouble(mTDD_GateDelay2nd) * 100) / 100.0;
        double m_fGateLength = Math.round(Double.parseDouble(mTDD_GateLength) * 100) / 100.0;

        double fTotalLength = m_fGateDelay + m_fGateLength;

        double fLenght2nd = (Math.round((fTotalLength + m_fGateDelay2nd) * 100)) / 100.0;
        if (mGateDelay2nd == 0)
            mGateDelay2nd = (int) (Math.round(m_fGateDelay2nd * 100.0));

        if (m_nGateDelaySelection != 0) {

            if (PlusMinus == 0)
                mGateDelay2nd--;
            else
                mGateDelay2nd++;
            if ((mGateDelay2nd + mGateLength) >= 999)
                mGateDelay2nd = 999 - mGateLength;
            if (mGateDelay2nd < 0)
                mGateDelay2nd = 0;
        }
        double m_fRes = 0.01 * mGateDelay2nd;
        dGateLength = (Math.round((fTotalLength + m_fRes) * 100)) / 100.0;

        if (m_fZeroSpanRangeRatio == 0.0)
            m_fZeroSpanRangeRatio = 1.0;
        mService.setGateDelay2ndRatio(dGateLength, m_fZeroSpanRangeRatio, true);
        Log.d("SpectrumControl", "Gate Delay 2nd value ------> " + dGateLength);
        fLenght2nd = (Math.round((dGateLength + m_fGateLength) * 100)) / 100.0;
        if (mService.isGateLengthOn())
            mService.setGateLength2ndRatio(fLenght2nd, m_fZeroSpanRangeRatio, true);
        mTDD_GateDelay2nd = calStr(String.valueOf(m_fRes), 2);
        gatedelayHandler.sendEmptyMessage(1);
        mService.refreshChart();
    }

    /**
     * Same stepping as setGateLengthMove, but the ints are loaded with Math.round. The second gate
     * is sent whenever dual gate is on, without a CA4G check.
     */
    private void setGateLengthMove_Rev(int PlusMinus) {

        double fCurrentDelay2nd;
        double fCurrentLength;

        Log.d("SpectrumControl", "Gate setGateLengthMove = " + PlusMinus);

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double m_fGateLength2nd = Double.parseDouble(mTDD_GateLength2nd);

        double fTotalLength = Math.round((m_fGateDelay + m_fGateLength + m_fGateDelay2nd) * 100);
        if (mGateDelay == 0) {
            mGateDelay = (int) (Math.round(m_fGateDelay * 100.0));
            mGateDelay2nd = (int) (Math.round(m_fGateDelay2nd * 100.0));
        }

        if (mGateLength == 0) {
            mGateLength = (int) (Math.round(m_fGateLength * 100.0));
            mGateLength2nd = (int) (Math.round(m_fGateLength2nd * 100.0));
        }

        if (PlusMinus == 0) {
            mGateLength--;
            mGateLength2nd--;
        } else {
            mGateLength++;
            mGateLength2nd++;
        }
        if ((mGateDelay + mGateLength) >= 999)
            mGateLength = 999 - mGateDelay;

        if (mGateLength < 0)
            mGateLength = 0;

        fCurrentDelay2nd = 0.01 * mGateDelay;
        mService.setGateDelay(fCurrentDelay2nd, true);
        fCurrentLength = fCurrentDelay2nd + m_fGateLength + (0.01 * mGateDelay2nd);
        // Rounded to 0.01 ms, so float noise from 0.01 * n is not sent to the service.
        fCurrentLength = Math.round(fCurrentLength * 100) / 100.0;

        if (m_bDualGate)
            mService.setGateDelay2nd(fCurrentLength, true);

        double dbMinus;
        double dbPlus;

        dbMinus = ((mGateDelay + mGateLength) * 0.01);
        dbPlus = ((mGateDelay2nd + mGateDelay + mGateLength + mGateLength) * 0.01);

        mService.setGateLength(dbMinus, true);
        if (m_bDualGate)
            mService.setGateLength2nd(dbPlus, true);
        Log.d("SpectrumControl", "Gate Length value ------> " + dbMinus + " / " + dbPlus);
        mTDD_GateLength = calStr(String.valueOf(mGateLength * 0.01), 2);
        mTDD_GateLength2nd = calStr(String.valueOf(mGateLength2nd * 0.01), 2);

        if (mTargetType.equals("CA4G")) {
            tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
            if (mTDD_StdSignal != 2)
                setStdSignal(2);
        } else {
            tv_tdd_gatelength_value_rev.setText(mTDD_GateLength + " ms");
            if (mTDD_StdSignal != 2)
                setStdSignal_Rev(2);
        }
        mService.refreshChart();
    }

    /**
     * Long-touch version of the reversed length step. Both length strings are updated, and the
     * label goes through gatelengthHandler.
     */
    private void setGateLength_longtouch_Rev(int PlusMinus) {

        double m_fGateDelay;
        double m_fGateLength;
        double m_fGateDelay2nd;
        double m_fGateLength2nd;

        m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        m_fGateLength = Double.parseDouble(mTDD_GateLength);
        m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        m_fGateLength2nd = Double.parseDouble(mTDD_GateLength2nd);
        double fTotalLength = Math.round((m_fGateDelay + m_fGateLength + m_fGateDelay2nd) * 100);
        if (mGateDelay == 0) {
            mGateDelay = (int) (Math.round(m_fGateDelay * 100.0));
            mGateDelay2nd = (int) (Math.round(m_fGateDelay2nd * 100.0));
        }

        if (mGateLength == 0) {
            mGateLength = (int) (Math.round(m_fGateLength * 100.0));
            mGateLength2nd = (int) (Math.round(m_fGateLength2nd * 100.0));
        }

        if (PlusMinus == 0) {
            mGateLength--;
            mGateLength2nd--;
        } else {
            mGateLength++;
            mGateLength2nd++;
        }
        if ((mGateDelay + mGateLength) >= 999)
            mGateLength = 999 - mGateDelay;

        if (mGateLength < 0)
            mGateLength = 0;

        double fCurrentDelay2nd;
        double fCurrentLength;
        fCurrentDelay2nd = 0.01 * mGateDelay;
        mService.setGateDelay(fCurrentDelay2nd, true);
        fCurrentLength = fCurrentDelay2nd + (0.01 * mGateLength) + (0.01 * mGateDelay2nd);
        fCurrentLength = Math.round(fCurrentLength * 100) / 100.0;

        if (m_bDualGate)
            mService.setGateDelay2nd(fCurrentLength, true);

        double dbMinus;
        double dbPlus;

        dbPlus = ((mGateDelay2nd + mGateDelay + mGateLength + mGateLength2nd) * 0.01);
        // Only the first gate end is rounded to 0.01 here.
        dbMinus = Math.round((mGateDelay + mGateLength) * 0.01 * 100.0) / 100.0;

        mService.setGateLength(dbMinus, true);
        if (m_bDualGate)
            mService.setGateLength2nd(dbPlus, true);
        Log.d("SpectrumControl", "Gate Length value ------> " + dbMinus + " / " + dbPlus);
        double temp = (mGateLength * 0.01);
        mTDD_GateLength = calStr(String.valueOf(temp), 2);
        temp = (mGateLength2nd * 0.01);
        mTDD_GateLength2nd = calStr(String.valueOf(temp), 2);
        gatelengthHandler.sendEmptyMessage(1);
    }

    /**
     * Selection 0 sends the first delay and any other value sends the SECond delay. The stored
     * text is sent with "ms" appended, so it must already be in milliseconds.
     */
    private void sendGateDelay5G(int selection) {
        if (selection == 0) {
            sendEquip5GSetupSCPI("SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms", false);
        } else {
            sendEquip5GSetupSCPI("SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms", false);
        }
    }

    private void sendGateLength5G() {
        sendEquip5GSetupSCPI("SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms", false);
    }

    /**
     * Dual-window mode is switched on the instrument side by a single SCPI command.
     */
    private void sendDualGateOnOff(boolean bOnOff) {
        String sSCPI;
        if (bOnOff) {
            sSCPI = "SPECtrum:GATEd:DUAL:WINdow:MODE On";

        } else {
            sSCPI = "SPECtrum:GATEd:DUAL:WINdow:MODE Off";
        }
        sendEquip5GSetupSCPI(sSCPI, false);
    }

    /**
     * Handler callback for the delay label. Like the setters, it forces standard signal 2 before
     * showing the value.
     */
    private void setGateDelayText(Message msg) {

        if (mTDD_StdSignal != 2)
            setStdSignal(2);

        tv_tdd_gatedelay_value.setText(mTDD_GateDelay + " ms");

        refreshMeasureMode();
    }

    /**
     * Shows whichever delay m_nGateDelaySelection picks, matching setGateDelay2ndMove.
     */
    private void setGateDelay2ndText(Message msg) {

        if (mTDD_StdSignal != 2)
            setStdSignal(2);

        if (m_nGateDelaySelection == 0)
            tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms");
        else
            tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay2nd + " ms");
        refreshMeasureMode();

    }

    private void setGateLengthText(Message msg) {

        if (mTDD_StdSignal != 2)
            setStdSignal(2);

        tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");

        refreshMeasureMode();
    }

    private void setGateLength2ndText(Message msg) {

        if (mTDD_StdSignal != 2)
            setStdSignal(2);

        tv_tdd_gatelength_value_rev.setText(mTDD_GateLength2nd + " ms");

        refreshMeasureMode();
    }

    /**
     * The label shows mTrackingPosFreq, which must parse as a double. The position is then clamped
     * to 0..500, and the default of 250 is the midpoint. The clamp does not change the text just
     * set.
     */
    private void trackingSetText(Message msg) {
        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mTrackingPosFreq)), true));
        if (mTrackingPos <= 0)
            mTrackingPos = 0;

        if (mTrackingPos >= 500)
            mTrackingPos = 500;

        refreshMeasureMode();
    }
	private boolean	isUSBTMCConnected = false;
	
	/**
	 * Prefills keypad 7 with the frequency under marker index. Span is divided by 500 before the
	 * multiply, so any remainder is dropped: with the defaults 9900000 and 1000000 each x step is
	 * 2000, and x = 250 gives 10400000.
	 */
	private void showMarkerKeypad(int index) {
		Log.d("SpectrumControl", "~~! showMarkerKeypad");
		// marker x position (0..500) scaled over the span
		long freq = Long.parseLong(mStartFreq) + (Long.parseLong(mSpan)/500) * mService.getActiveMarkerXvalue(index); 
		
		showKeypad(7,
				STR_MARKER_SET, "MHz", 18, "", String.valueOf(freq));
	}
	
	
	
	private void request_SpectrumSetup(){
		Log.d("SpectrumControl", "~~! request_SpectrumSetup");
		
 		try {
				// The connect dialog is null on the first call, so the NPE is caught and logged.
				// Dismissing first keeps repeated calls from stacking dialogs.
				if (DeviceConnectProgressDialog.isShowing()) {
					DeviceConnectProgressDialog.dismiss();
				}
			} catch (Exception e) {
			Log.e("SpectrumControl", "request_SpectrumSetup exception = " + e.toString());
		}
		
		try {
			DeviceConnectProgressDialog = ProgressDialog.show(SpectrumControl.this, null, null, true, true);
			DeviceConnectProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));	
			DeviceConnectProgressDialog.setContentView(R.layout.progress_layout);
			// Posts TIME_OUT (1001) after 5 seconds; what happens then is up to
			// mHandler_deviceCheckProgressDialog.
			mHandler_deviceCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 5000);
		} catch (Exception e) {
			Log.e("SpectrumControl", e.toString());
		}
		
		// CA5G and ONA over usb take the dedicated TMC path. Every other case, including CA4G on
		// either link, goes through request_SpectrumData.
		if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
			if (mConType.equals("usb")) {
				try {
					spectrumSetupDialog = ProgressDialog.show(mContext, null, null, true, true);
					spectrumSetupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					spectrumSetupDialog.setContentView(R.layout.progress_layout);
					// Not cancelable, so this dialog goes away only when code dismisses it.
					spectrumSetupDialog.setCancelable(false);
				} catch (Exception e) {
					Log.d("SpectrumControl", "spectrumSetupDialog error =" + e.getMessage());
				}
				request_SpectrumData_tmc();
			} else {
				request_SpectrumData();
				refreshMeasureMode();
			}
		} else {
			// CA4G over wifi or usb
			request_SpectrumData();
		}
	}
	
	private void request_SpectrumData(){
		Log.d("SpectrumControl", "~~! request_SpectrumData");
		
		watchdog_cnt = 0;

		Log.d("SpectrumControl", "~~! ssocket is null >> Create!! new thread.");
		// Any connection type other than "wifi" takes the USBTMC path. mConType must be set before
		// this runs.
		if(mConType.equals("wifi")){
			new Thread(new Runnable(){
				public void run() {
					try{
						Thread.sleep(100);

						if (mTargetType.equals("CA4G")) {
							ssocket = new SocketClient( mAddr, mPort, traceHandler, (byte)0x84 );
							ssocket.start();
						} else {
							Log.d("SpectrumControl", "request_spectrumdata ca5g " + String.valueOf(ssocket5G));
							Log.d("SpectrumControl", "ipaddr = " + mAddr + " / port = " + mPort_5G);
							// The 5G socket uses mPort_5G and scpiHandler, while 4G uses mPort and
							// traceHandler.
							ssocket5G = new SocketClient5G(mAddr, mPort_5G, scpiHandler, (byte)0x84);
							ssocket5G.start();
							
							// The watchdog limit is set only on the 5G wifi path. On other paths
							// it keeps its previous value, which is 0 if it was never set.
							// mTAGSMode must be non-null here.
							if (mTAGSMode.equals("0") == true) {
								m_nWatchDogMaxCount = 100;
							} else {
								m_nWatchDogMaxCount = 1000;
							}
						}
					}catch (Exception e){
						Log.e("SpectrumControl", e.toString());
					}
				}
			}).start();
		}else{
			new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						Thread.sleep(100);
						Log.d("SpectrumControl", "#tmc");
						if (mTargetType.equals("CA4G")) {
							deviceTask = new	DeviceTask(mContext, traceHandler);
							deviceTask.setTargetType(0); // 4G
						} else {
							deviceTask = new	DeviceTask(mContext, trace5GHandler);
							deviceTask.setTargetType(1); // 5G
						}
						
						// Only a return of 0 counts as connected; any other value takes the
						// failure branch.
						if(deviceTask.connect() == 0){ //success
							try{
								// The lost-connection dialog may never have been created, so a
								// null is caught here.
								if (USBDeviceConnectLostDialog.isShowing()){
									USBDeviceConnectLostDialog.dismiss();
								}
							}catch(Exception e){
								e.getStackTrace();
							}
			    			isConnected	= true;
			    			Log.d("SpectrumControl", "Connected OK");
							// 4G streams as soon as the task starts, while 5G first sends the
							// spectrum setup.
							if (mTargetType.equals("CA4G")) {
								deviceTask.start();
							} else {
								Log.d("SpectrumControl", "#tmc Connected OK - deviceTask.start()");
								sendSpectrumSetup_TMC();
							}
			    		}else{ //fail
			    			isConnected	= false;
			    			Log.d("SpectrumControl", "Connected Fail");
			    			Log.d("SpectrumControl", "# Connected Fail");
			    			mSound.PlaySound(1  ,5);
			    			// Message 2 asks mHandler_showConlost to report the lost connection.
			    			mHandler_showConlost.sendEmptyMessage(2);
			    		}
					}catch (Exception e){
						Log.e("USBTMC", e.toString());
					}
				}
			}).start();
		}
	}
	
	/**
	 * Always connects as a 5G target. A fresh task is created on every call.
	 */
	private void request_SpectrumData_tmc(){
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					Thread.sleep(100);
					Log.d("SpectrumControl", "#tmc deviceTask = " + deviceTask);
					deviceTask = new	DeviceTask(mContext, trace5GHandler);
					deviceTask.setTargetType(1); // 5G
					
					if(deviceTask.connect() == 0){ //success
						Log.d("SpectrumControl", "#tmc deviceTask = " + deviceTask.getConnectedStatus());
						Thread.sleep(20);
						try{
							if (USBDeviceConnectLostDialog.isShowing()){
								USBDeviceConnectLostDialog.dismiss();
							}
						}catch(Exception e){
							e.getStackTrace();
							Log.d("SpectrumControl", "#tmc Connected exception = "+e.getMessage());
						}
		    			isConnected	= true;
		    			Log.d("SpectrumControl", "#tmc Connected OK");
		    			try {
		    				// After the first successful setup, a reconnect only reposts
		    				// updateResults instead of sending the setup again.
		    				if (!isSetupComplete) {
		    					sendSpectrumSetup_TMC(); // TMC
		    				} else {
		    					handler.post(updateResults); // TMC
		    				}
		    			} catch ( Exception e) {
		    				Log.d("SpectrumControl", "#tmc send = " + e.getMessage());
		    			}
		    		}else{ //fail
		    			isConnected	= false;
		    			Log.d("SpectrumControl", "#tmc Connected Fail");
		    			mSound.PlaySound(1  ,5);
		    			mHandler_showConlost.sendEmptyMessage(2);
		    		}
				}catch (Exception e){
					Log.e("USBTMC", "#tmc = "+e.toString());
				}
			}
		}).start();
		
	}
	
	/**
	 * Unlike the other connect paths, this one also sets isUSBTMCConnected. It sends the server
	 * socket information between two 300 ms waits and only then starts the device task.
	 */
	private void request_connection_tmc(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					Thread.sleep(100);
					Log.d("SpectrumControl", "#tmc connection = " + deviceTask);
					deviceTask = new	DeviceTask(mContext, trace5GHandler);
					deviceTask.setTargetType(1); // 5G
		    		Log.d("SpectrumControl", "#tmc connection = " + deviceTask);
					if(deviceTask.connect() == 0){ //success
						Thread.sleep(20);
						try{
							if (USBDeviceConnectLostDialog.isShowing()){
								USBDeviceConnectLostDialog.dismiss();
							}
						}catch(Exception e){
							e.getStackTrace();
							Log.d("SpectrumControl", "#tmc Connected exception = "+e.getMessage());
						}
		    			isConnected	= true;
		    			isUSBTMCConnected = true;
		    			Log.d("SpectrumControl", "#tmc Connected OK");
		    			Thread.sleep(300);
		    			sendServerSocketInformation(); // TMC
		    			Thread.sleep(300);
		    			deviceTask.start();
		    		}else{ //fail
		    			isConnected	= false;
		    			Log.d("SpectrumControl", "#tmc Connected Fail");
		    			mSound.PlaySound(1  ,5);
		    			mHandler_showConlost.sendEmptyMessage(2);
		    		}
				}catch (Exception e){
					Log.e("USBTMC", e.toString());
				}
			}
		}).start();
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spectrum_control);
        // Keeps the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ///////////////////////////////////////////////////////////////////
        btmFlipper = (ViewFlipper)findViewById(R.id.specctrl_flipper);
        btmFlipper.setInAnimation(this, R.anim.slide_top_flip);
        btmFlipper.setOutAnimation(this, R.anim.slide_bottom_flip);
        ///////////////////////////////////////////////////////////////////
        markerTabFlipper = (ViewFlipper)findViewById(R.id.specctrl_flipper_markertab);
        ///////////////////////////////////////////////////////////////////
        measureTabFlipper = (ViewFlipper)findViewById(R.id.specctrl_flipper_trackingtab);
        ///////////////////////////////////////////////////////////////////
        tddTabFlipper = (ViewFlipper)findViewById(R.id.specctrl_flipper_tddtab);
        tddTabFlipper_Rev = (ViewFlipper)findViewById(R.id.specctrl_flipper_tddtab_rev);
        tagsTabFlipper = (ViewFlipper)findViewById(R.id.specctrl_flipper_tagstab);
        ///////////////////////////////////////////////////////////////////
        q_TraceDataQ = new ArrayBlockingQueue<>(10);
        ///////////////////////////////////////////////////////////////////
        robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        ///////////////////////////////////////////////////////////////////
        btnRes_ON = R.drawable.map_spectrum_control_mediumbutton_up;
        btnRes_OFF = R.drawable.map_spectrum_control_mediumbutton_off;
        btnlimit_ON = R.drawable.map_spectrum_control_limit_switch_on;
        btnlimit_OFF = R.drawable.map_spectrum_control_limit_switch_off;
        // Six markers, each starting at index 250 of the 500-point trace, disabled, on trace 0.
        // Trace codes follow the labels set elsewhere: 0 CW, 1 MIN, 2 MAX.
        for (int i = 0; i < 6; i++){
            isMarkerEnable[i] = false;
            isMarkerActive[i] = false;
            isMarkerAlwaysPeak[i] = false;
            isMarkerPosition[i] = 250;
            isMarkerOnGraph[i] = 0;
        }
        ///////////////////////////////////////////////////////////////////
        mSoundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        soundId_tick = mSoundPool.load(this, R.raw.blob, 1);

        tv_spectrumhold = (TextView)findViewById(R.id.tv_specCtr_spectrum_hold);
        tv_spectrumhold.setTypeface(robo_medium);
        tv_spectrumhold.setVisibility(View.GONE);

        rl_spectrumhold_set = (RelativeLayout)findViewById(R.id.rl_spectrum_hold_set);
        tv_spectrumhold_set = (TextView)findViewById(R.id.tv_spectrum_hold_set);
        tv_spectrumhold_set.setTypeface(robo_medium);

        rl_spectrumhold_set.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setSpectrumHold();
            }
        });

        ///////////////////////////////////////////////////////////////////
        ComponentInit();

        mSound = new SoundEffect(mContext);

        ///////////////////////////////////////////////////////////////////
        iv_specCtr_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.d("SpectrumControl","iv_specCtr_back back key pressed");
                exitByBackKey();
            }
        });

        // btmFlipper children used here: 0 main, 2 frequency, 3 amplitude, 4 BW, 5 RBW/VBW ratio,
        // 6 hold, 7 marker, 8 peak, 9 limit, 10 measure, 11 BW values, 12 sensitivity, 13
        // sensitivity RBW.
        rl_bottom_main_freq.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                refreshViewPage(2);
                btmFlipper.setDisplayedChild(2);
            }
        });

        rl_bottom_main_amp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                changeLayoutsize();
                btmFlipper.setDisplayedChild(3);
            }
        });

        rl_bottom_main_bw.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(4);
            }
        });

        rl_bottom_main_hold.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(6);
            }
        });

        rl_bottom_main_marker.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(7);
                checkNSetAlwaysPeakOnMarkerview();
            }
        });

        rl_bottom_main_peak.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(8);
                Log.d("SpectrumControl","trace status : " +
                        "active = " + activeMarkerCnt +
                        "/ min = " + mMin_graph +
                        " / max = " + mMax_graph +
                        " / cw = " + mCW_graph);
                // With no marker yet, marker 0 is placed on a shown trace. The checks run MIN,
                // then MAX, then CW, so when several traces are shown CW wins, then MAX, then MIN.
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
                    // The marker is only swiped up and peak-searched when at least one trace is
                    // shown.
                    if (mCW_graph || mMin_graph || mMax_graph){
                        Log.d("SpectrumControl","trace status : " +
                                "active = " + activeMarkerCnt +
                                "/ min = " + mMin_graph +
                                " / max = " + mMax_graph +
                                " / cw = " + mCW_graph);
                        onmSwipeUp(0);
                        // Measure mode 2 forces always-peak on the new marker. peakSearch(5) is
                        // the code used whenever always-peak is set.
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
                    tv_peak_activeM.setText("M" + (activeMarkerNo+1));
                    setPeakActivedTrace(activeMarkerNo);
                    // With markers present, the search follows the active marker's always-peak
                    // flag: 5 when set, otherwise 0.
                    if (isMarkerAlwaysPeak[activeMarkerNo]){
                        peakSearch(5);
                    } else{
                        peakSearch(0);
                    }
                }
            }
        });

        rl_bottom_main_limit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(9);
                setLimitLineOnOff(isPowerLimit_line_current);
            }
        });

        rl_bottom_main_measure.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(10);

                refreshMeasureMode();
            }
        });

        rl_bottom_main_sensitivity.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(12);
                refreshSensitivyMode_SP(mSensitivityMode);
            }
        });

        rl_bottom_main_tdd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Spectrum Clearance
                if (m_bSpectrumClearanceMode)
                {
                    Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_spectrumclearance, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mSweepMode == 1)
                {
                    Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_sweepfast, Toast.LENGTH_SHORT).show();
                    return;
                }
                // CA4G gated sweep needs GPS lock. Without lock the button only offers to turn an
                // active gated sweep off, and always returns before StartGatedSweep.
                if (mTargetType.equals("CA4G"))
                {
                    if (!mTDD_isGPSLock)
                    {
                        if (!mTDD_isGatedSweepOn)
                        {
                            Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_GPSlockfail2, Toast.LENGTH_SHORT).show();
                        }else{
                            // send turn off
                            new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle(R.string.specCtrl_dlg_GatedSweepOff_title)
                                    .setCancelable(false)
                                    .setMessage(R.string.specCtrl_dlg_GatedSweepOff_msg)
                                    .setPositiveButton(R.string.mapsactivity_dialog_devNotRes_Yes,
                                            new DialogInterface.OnClickListener() {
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
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                }
                                            }).show();
                        }
                        return;
                    }

                    Log.d("SpectrumControl","tdd gated sweep status = " + mTDD_isGatedSweepOn);
                    if (mTDD_isGatedSweepOn){
                        iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
                    } else{
                        iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                    }
                }
                else{ // CA5G / ONA
                    Log.d("SpectrumControl","m_bGSSLicense = " + m_bGSSLicense);
                    // m_bGSSLicense is a string, compared with "false". That value stops CA5G/ONA
                    // here with a licence message.
                    if (m_bGSSLicense.equals("false")){
                        if (mTargetType.equals("CA5G")){
                            Toast.makeText(SpectrumControl.this, getString(R.string.require_license_gss_ca5g), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SpectrumControl.this, getString(R.string.require_license_gss_ona), Toast.LENGTH_LONG).show();
                        }
                        return;
                    }

                    // show() does not block. The code below, including StartGatedSweep, runs
                    // before the user answers this dialog.
                    if (mTDD_isGatedSweepOn){
                        new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(R.string.specCtrl_dlg_GatedSweepOff_title)
                                .setCancelable(false)
                                .setMessage(R.string.specCtrl_dlg_GatedSweepOff_msg)
                                .setPositiveButton(R.string.mapsactivity_dialog_devNotRes_Yes,
                                        new DialogInterface.OnClickListener() {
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
                                            // Declining leaves gated sweep on, so the mode-on and
                                            // MeasureSweep commands are sent again to keep the
                                            // instrument in that state.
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

                    // On wifi the link is marked down, and 200 ms pass before the live feed stop
                    // is sent and the socket closed. The field is then set to null. Over USB only
                    // the stop is sent.
                    if (mConType.equals("wifi"))
                    {
                        m_sockserver5G.setConnected(false);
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
                    mTDD_isGatedSweepMode = true;


                }
                // Reached only after every guard above has passed: CA4G with GPS lock, or CA5G/ONA
                // with the licence and the live feed stopped.
                StartGatedSweep sweepDetected = new StartGatedSweep();
                sweepDetected.execute();
            }
        });

        // TAGS menu (flipper child 16), behind the same clearance and GSS licence checks as TDD.
        rl_bottom_main_tags.setOnClickListener(v -> {
            if (m_bSpectrumClearanceMode) {
                Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_spectrumclearance, Toast.LENGTH_SHORT).show();
            } else if (m_bGSSLicense.equals("false")) {
                Toast.makeText(SpectrumControl.this, getString(mTargetType.equals("CA5G") ? R.string.require_license_gss_ca5g : R.string.require_license_gss_ona), Toast.LENGTH_LONG).show();
            } else {
                new StartTDDAutoGatedSweep().execute();
            }
        });

        // A tap on the measure mode label locks or unlocks the instrument's touch screen.
        tv_specCtr_measuremode.setOnClickListener(v -> sendScreenLock());
    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    iv_keypad_exit.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            btmFlipper.setDisplayedChild(keypayCallViewno);
        }
    });

    iv_keypad_hz.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Each unit button does nothing if its unit is already shown. Otherwise it shows
            // itself pressed and the other three released, so exactly one unit looks selected.
            if (tv_keypad_unit.getText().toString().equals("Hz"))	return;
            iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_down);
            iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
            iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_up);
            iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
            tv_keypad_unit.setText("Hz");
        }
    });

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

    iv_keypad_minus.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(11);
        }
    });

    iv_keypad_dot.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            addvalue(10);
        }
    });

    iv_keypad_del.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            delvalue();
        }
    });

    iv_keypad_enter.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            String value;
            BigDecimal bvalue;
            double dvalue;
                // An empty entry is refused before parsing. Input that BigDecimal cannot read,
                // such as "-" or ".", is refused in the catch below with the text shown in the
                // toast.
                if (tv_keypad_value.getText().toString().equals("") ||
                        tv_keypad_value.getText().toString().length() == 0){
                    Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalid), Toast.LENGTH_LONG).show();
                    return;
                }
                value = tv_keypad_value.getText().toString();
                try{
                    bvalue = new BigDecimal(value);
                    dvalue = bvalue.doubleValue();
                }catch (Exception e){
                    Log.d("SpectrumControl",e.toString());
                    Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalid) + value, Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("SpectrumControl","bvalue = " + bvalue);
                Log.d("SpectrumControl","dvalue = " + dvalue);

                // Unit multipliers for the keypad text. BigDecimal keeps the product exact, so
                // "2.4" GHz gives 2400000000.0, and toPlainString later keeps it out of exponent
                // form.
                BigDecimal gNum = new BigDecimal("1000000000");
                BigDecimal mNum = new BigDecimal("1000000");
                BigDecimal kNum = new BigDecimal("1000");
                BigDecimal resultNum;
                Log.d("SpectrumControl","devicename = " + devicename);
                // An empty device name is filled for CA5G/ONA so that substring(0,4) below has
                // four characters. "CA50" and "ONA-" match neither JD78 nor JD74, so only the
                // target-type checks apply to them.
                if (devicename.length() == 0){

                    if (mTargetType.equals("CA5G")){
                        devicename = "CA5000";
                    } else if (mTargetType.equals("ONA")){
                        devicename = "ONA-800";
                    }
                }
                String unit;
                // keypayType is the value passed as the fourth argument to showKeypad. From the
                // callers: 1 span, 2 reference, 3 scale, 4 attenuation, 5 external offset, 7
                // average, 8 hold time, 9 limit, 10 measure bandwidth, 11 center, 12 start, 13
                // stop, 14 sensitivity span, 16 sensitivity attenuation, 17 tracking, 21 gate
                // delay, 22 gate length, 23 gate period. Any other code falls to default and does
                // nothing.
                switch(keypayType){
                    case 0:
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
                                    bvalue.doubleValue() <= 9000)
                            {
                                Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                                Toast.makeText(SpectrumControl.this,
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
                                Toast.makeText(SpectrumControl.this,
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
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_freq_center), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                            }
                        }
                        String resStr = bvalue.toPlainString();
                        Log.d("SpectrumControl","convert > resStr = " + bvalue.toPlainString());

                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, resStr, "Hz");
                        }else{
                            strCmd = resStr;
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "Hz");
                        }
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        break;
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
                            if (bvalue.doubleValue() > 7999991000.0 ||
                                    bvalue.doubleValue() < 9000)
                            {
                                Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                                Toast.makeText(SpectrumControl.this,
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
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_span_4), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }

                        // CA5G/ONA spans must lie between 1,000 and 6,000,000,000 - 9,000 =
                        // 5,999,991,000 Hz. m_bUpdateFlag is false on refusal and true while the
                        // value passes.
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                            if (bvalue.doubleValue() < 1000){
                                Toast.makeText(SpectrumControl.this,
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
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_span), Toast.LENGTH_LONG).show();
                                m_bUpdateFlag = false;
                                Log.d("SpectrumControl","Span - 6g center freq error!" + bvalue);
                                return;
                            }else{
                                m_bUpdateFlag = true;
                            }
                        }
                        // Besides its own range, a new span must keep both edges inside the
                        // device, with the current center fixed. For example, JD74 with center
                        // 3,900,000,000 and span 400,000,000 puts the stop at 4,100,000,000, so it
                        // is rejected. mCenterFreq must parse as a number.
                        double fCenter = Double.parseDouble(mCenterFreq);
                        double fFreqval;
                        fFreqval = fCenter + bvalue.doubleValue()/2;
                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if (fFreqval > 8000000000.0)
                            {
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_span_8_stop), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (fFreqval > 4000000000.0)
                            {
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_span_4_stop), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        fFreqval = fCenter - bvalue.doubleValue()/2;
                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if (fFreqval < 9000)
                            {
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_span_8), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (fFreqval < 100000)
                            {
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_span_4), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }

                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if (fFreqval < 9000)
                            {
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_span_8_start), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (fFreqval < 100000)
                            {
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_span_4_start), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }

                        resStr = bvalue.toPlainString();
                        Log.d("SpectrumControl","convert > resStr = " + bvalue.toPlainString());

                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, resStr, "Hz");
                        }else{
                            // With gated sweep on, the 5G span goes to the gate span command
                            // instead of the interference span command.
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

                        // In measure modes 1 and 2, a measure bandwidth wider than the new span is
                        // cut down to the span. The chart service then gets the new width and the
                        // tracking position again.
                        if (mMeasureMode >= 1){ // CHP TableView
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
                    case 2:
                        mService.setMin_reset();
                        mService.setMax_reset();
                        if ((dvalue > 100.00) || (dvalue < -150.00)){
                            Log.d("SpectrumControl",dvalue + "is invalid value.");
                            if (mTargetType.equals("CA4G")){
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_ref), Toast.LENGTH_LONG).show();
                            } else{
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_ca5g_ref), Toast.LENGTH_LONG).show();
                            }
                            tv_keypad_value.setText("");
                            return;
                        }
                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, value, "dBm");
                        } else{
                            // The CA5G/ONA reference level always goes out with a decimal point.
                            // "-20" becomes "-20.0" and "-20.5" becomes "-20.50".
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
                    case 3:
                        mService.setMin_reset();
                        mService.setMax_reset();
                        if ((dvalue > 20.0) || (dvalue < 1.0)){
                            Log.d("SpectrumControl",dvalue + "is invalid value.");
                            if (mTargetType.equals("CA4G")){
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_scale), Toast.LENGTH_LONG).show();
                            } else{
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_ca5g_scale), Toast.LENGTH_LONG).show();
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
                    case 5:
                        mService.setMin_reset();
                        mService.setMax_reset();
                        if (mTargetType.equals("CA4G")){
                            if ((dvalue > 120.0) || (dvalue < -120.0)){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_exoff), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if ((dvalue > 100.0) || (dvalue < -120.0)){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_ca5g_exoff), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        Log.d("SpectrumControl","ExOFF = " + value + " / " + dvalue + " / " + bvalue);
                        if (mTargetType.equals("CA4G")){
                            sendEquipSetupPacket(keypadTitle, value, "dB");
                        } else{
                            String value_ = value;
                            if (value.contains(".")){
                                double fVal = Double.parseDouble(value);
                                value_ = String.format("%.2f", fVal);
                            }else{
                                // A whole-number offset such as "10" is sent as "10.0", matching
                                // the decimal form used for fractional input.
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
                    case 4:
                        mService.setMin_reset();
                        mService.setMax_reset();
                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if ((dvalue > 55.0) || (dvalue < 0.0)){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_atten_8), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        else if (devicename.substring(0,4).equals("JD74"))
                        {
                            if ((dvalue > 50.0) || (dvalue < 0.0)){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_atten_4), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                            if ((dvalue > 55.0) || (dvalue < 0.0)){
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_ca5g_atten), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        // Attenuation must be a multiple of 5 within the device limits, for
                        // example 0, 5, …, 55. A value of 12.5 leaves 2.5 and is refused.
                        if ((dvalue % 5) != 0){
                            Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_atten_mat5), Toast.LENGTH_LONG).show();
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
                            // On CA5G/ONA the first preamp cannot be switched on above 20 dB of
                            // attenuation (see iv_amp_preamp). Raising the attenuation above 20 dB
                            // while it is on therefore goes through updatePreamp().
                            if ((dvalue > 20.0) && (mPreamp.equals("On")))
                                updatePreamp();
                        }
                        btmFlipper.setDisplayedChild(keypayCallViewno);

                        break;
                    case 8:
                        if (mTargetType.equals("CA4G")){
                            if ((dvalue > 1000) ){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_interval), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if ((dvalue > 1000) ){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_ca5g_interval), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        // A hold time of 0 means unlimited and stops the hold timer. Other values
                        // are cut to whole seconds, so 2.7 becomes 2.
                        if (dvalue == 0){
                            tv_hold_time1.setText(R.string.unlimited);
                        }
                        else{
                            tv_hold_time1.setText((int)dvalue + " s" );
                        }
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        Log.d("SpectrumControl","KEYPAD_TYPE_HOLDTIME mMinMax_interval = " + mMinMax_interval);
                        // The old interval is logged before the new one replaces it.
                        mMinMax_interval = (int)dvalue;
                        if (mMinMax_interval == 0)
                            holdtimer(false);
                        else
                            holdtimer(true);
                        break;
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
                        // The measure bandwidth must lie between 1 kHz and the current span. mSpan
                        // must parse as a number.
                        if (mTargetType.equals("CA4G")){
                            if (bvalue.doubleValue() > Double.valueOf(mSpan) ||
                                    bvalue.doubleValue() < 1000){
                                Log.d("SpectrumControl",bvalue.doubleValue() + "is invalid value.");
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_bw), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if (bvalue.doubleValue() > Double.valueOf(mSpan) ||
                                    bvalue.doubleValue() < 1000){
                                Log.d("SpectrumControl",bvalue.doubleValue() + "is invalid value.");
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_ca5g_bw), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }

                        if (mMeasureMode > 0){
                            double banbw = bvalue.doubleValue() / 2.0;
                            // The measure band centered on the tracking frequency must fit between
                            // start and stop. For example, tracking 1,000 MHz with a 20 MHz
                            // bandwidth needs start ≤ 990 MHz and stop ≥ 1,010 MHz.
                            if (Double.parseDouble(mTrackingPosFreq) - banbw < Double.parseDouble(mStartFreq) ||
                                    Double.parseDouble(mTrackingPosFreq) + banbw > Double.parseDouble(mStopFreq)){
                                Log.d("SpectrumControl","input bw = " + bvalue.doubleValue() + " is invalid value.");
                                Log.d("SpectrumControl","input bw mTrackingPosFreq  = " + mTrackingPosFreq);
                                Log.d("SpectrumControl","input bw banbw  = " + banbw);
                                Log.d("SpectrumControl","input bw mStartFreq  = " + mStartFreq);
                                Log.d("SpectrumControl","input bw mStopFreq  = " + mStopFreq);
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalid_tracking), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        resStr = bvalue.toPlainString();
                        Log.d("SpectrumControl","convert > resStr = " + resStr);
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        // The bandwidth label and the CHP bandwidth line both show the new value
                        // before the chart service gets it.
                        tv_measure_bw_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(resStr), true));
                        tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw) + ": " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(resStr), true));
                        Log.d("SpectrumControl","convert > resStr final = " + Double.parseDouble(resStr));
                        Log.d("SpectrumControl","convert > resStr final bw = " + Double.parseDouble(resStr));
                        mMeasureBW = (float) bvalue.doubleValue();
                        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                        Log.d("SpectrumControl","Change MEAURE > mMeasureBW_banCnt = " + mMeasureBW_banCnt);
                        mService.setChbw((float) bvalue.doubleValue());
                        mService.setmMeasureMode(mMeasureMode, mTrackingPos);
                        setChpBarWidth();
                        break;
                    case 7:
                        mService.setMin_reset();
                        mService.setMax_reset();
                        if ((dvalue > 100.0) || (dvalue < 1.0)){
                            Log.d("SpectrumControl",dvalue + "is invalid value.");
                            if (mTargetType.equals("CA4G")){
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_avg), Toast.LENGTH_LONG).show();
                            } else{
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_ca5g_avg), Toast.LENGTH_LONG).show();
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
                    case 9:
                        if (mTargetType.equals("CA4G")){
                            if ((dvalue > 200.0) || (dvalue < -200.0)){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_limit), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if ((dvalue > 100.0) || (dvalue < -120.0)){
                                Log.d("SpectrumControl",dvalue + "is invalid value.");
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_ca5g_limit), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        // The limit is stored as a whole number of dBm; the int cast drops the
                        // fraction. CA4G accepts -200..200 and the others -120..100.
                        setLimitlineValue((int)dvalue);
                        tv_limit_value.setText(String.valueOf(mPowerLimit_current));
                        mService.setLimitline(mPowerLimit_current);

                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        break;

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
							// The start limits leave room for the smallest span above them:
							// 8,000,000,000 - 9,000 = 7,999,991,000 for JD78. For JD74 below, the
							// value is 4,000,000,000 - 100,000 = 3,999,900,000.
							if (bvalue.doubleValue() > 7999991000.0 ||
								bvalue.doubleValue() < 9000)
							{
								Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
								Toast.makeText(SpectrumControl.this, 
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
								Toast.makeText(SpectrumControl.this, 
										getString(R.string.specCtrl_toast_err_freq_4_start), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							} 
						}
						// m_bUpdateFlag is true while a CA5G/ONA start passes its checks. It is
						// set back to false once the commands are sent.
						if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
							if (bvalue.doubleValue() < 9000){
								Toast.makeText(SpectrumControl.this, 
										getString(R.string.specCtrl_toast_err_ca5g_6g_freq_start), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								m_bUpdateFlag = false;
								return;
							}else{
								m_bUpdateFlag = true;
							}
							// The CA5G/ONA start ceiling is 6,000,000,000 - 1,000, so at least the
							// 1,000 Hz minimum span still fits below 6 GHz.
							if (bvalue.doubleValue() > 5999999000.0)
							{
								Toast.makeText(SpectrumControl.this, 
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
                            // The stop floors are the device bottom plus the smallest span: 9,000
                            // + 9,000 = 18,000 for JD78 and 100,000 + 100,000 = 200,000 for JD74.
                            if (bvalue.doubleValue() > 8000000000.0 ||
                                    bvalue.doubleValue() < 18000)
                            {
                                Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                                Toast.makeText(SpectrumControl.this,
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
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_freq_4_stop), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){

                            // The CA5G/ONA stop floor is 9,000 + 1,000 = 10,000 Hz, and the
                            // ceiling is the full 6 GHz.
                            if (bvalue.doubleValue() < 10000){
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_freq_stop), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                m_bUpdateFlag = false;
                                return;
                            }else{
                                m_bUpdateFlag = true;
                            }
                            if (bvalue.doubleValue() > 6000000000.0)
                            {
                                Toast.makeText(SpectrumControl.this,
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
							Toast.makeText(SpectrumControl.this, 
									getString(R.string.specCtrl_toast_err_invalid_tracking), Toast.LENGTH_LONG).show();
							tv_keypad_value.setText("");
							return;
						}

						// Converts the typed marker frequency to a trace index, where each of the
						// 500 points is span/500 Hz wide. For example, start 1,000,000,000 Hz,
						// span 100,000,000 Hz and value 1,050,000,000 Hz give a step of 200,000
						// Hz, a difference of 50,000,000 Hz and index 250. The start/stop check
						// above keeps the index between 0 and 500. mStartFreq and mSpan must hold
						// whole numbers for Long.valueOf.
						long lcha = (bvalue.longValue() - ((Long.valueOf(mStartFreq))));
						Log.d("SpectrumControl","convert > lcha = " + lcha);
						int mIndex = (int)(lcha/(Long.valueOf(mSpan)/500));
						Log.d("SpectrumControl","convert > mIndex = " + mIndex);
						Log.d("SpectrumControl","convert > activeMarkerNo = " + activeMarkerNo);
						// The service and the local position array both get the new index, so
						// later start/stop/center moves use it.
						mService.setActiveMarkerXvalue(activeMarkerNo, mIndex);
						isMarkerPosition[activeMarkerNo] = mIndex;
						break;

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
								Toast.makeText(SpectrumControl.this, 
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
								Toast.makeText(SpectrumControl.this, 
										getString(R.string.specCtrl_toast_err_span_4), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							} 
						}
						if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
							if (bvalue.doubleValue() < 1000){
								Toast.makeText(SpectrumControl.this, 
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
								Toast.makeText(SpectrumControl.this, 
										getString(R.string.specCtrl_toast_err_ca5g_6g_span), Toast.LENGTH_LONG).show();
								m_bUpdateFlag = false;
								Log.d("SpectrumControl","Span - 6g center freq error!" + bvalue);
								return;
							}else{
								m_bUpdateFlag = true;
							}
						}
						// The sensitivity span gets the same center ± span/2 edge checks as case
						// 1, checking the lower edge first.
						fCenter = Double.parseDouble(mCenterFreq);
						fFreqval = fCenter - bvalue.doubleValue()/2;
						Log.d("SpectrumControl","fCenter- = " + fCenter);
						Log.d("SpectrumControl","fFreqval- = " + fFreqval);
						if (devicename.substring(0,4).equals("JD78"))
						{
							if (fFreqval < 9000)
							{
								Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.E#3");
								Toast.makeText(SpectrumControl.this, 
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
								Toast.makeText(SpectrumControl.this, 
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
								Toast.makeText(SpectrumControl.this, 
										getString(R.string.specCtrl_toast_err_span_8_stop), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							}
						}else if(devicename.substring(0,4).equals("JD74"))
						{
							if (fFreqval > 4000000000.0)
							{
								Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.E#6");
								Toast.makeText(SpectrumControl.this, 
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
							strCmd = "SPECtrum:GATE:FREQuency:SPAN " + resStr + " Hz";
							sendEquip5GPacket(keypadTitle, strCmd, 2, "");
							strCmd = "INTERference:FREQuency:SPAN " + resStr + " Hz";
							Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
							sendEquip5GPacket(keypadTitle, strCmd, 2, "");
							updateSpectrumValue(STR_SPAN, resStr);
						}
						// The sensitivity span is stored and applied for both targets. The 5G
						// commands are sent with an empty unit.
						mSensitivity_Span = resStr;
						btmFlipper.setDisplayedChild(keypayCallViewno);
						updateSensitivityMode(0, mSensitivity_Span);
						break;
					case 15:
						updateSensitivityMode(1, mSensitivity_Rbw);
						break;
					case 16:
						if (devicename.substring(0,4).equals("JD78"))
						{
							if ((dvalue > 55.0) || (dvalue < 0.0)){
								Log.d("SpectrumControl",dvalue + "is invalid value.");
								Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_atten_8), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							}
						}
						else if (devicename.substring(0,4).equals("JD74"))
						{
							if ((dvalue > 50.0) || (dvalue < 0.0)){
								Log.d("SpectrumControl",dvalue + "is invalid value.");
								Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_atten_4), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							}
						}
						if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
							if ((dvalue > 55.0) || (dvalue < 0.0)){
								Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_ca5g_atten), Toast.LENGTH_LONG).show();
								tv_keypad_value.setText("");
								return;
							}
						}
						// Sensitivity attenuation follows the same limits and step of 5 as the
						// amplitude keypad. Above 10 dB, the sensitivity preamp setting is set
						// back to "0" before the attenuation is stored.
						if ((dvalue % 5) != 0){
							Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_atten_mat5), Toast.LENGTH_LONG).show();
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
                            // The center limits are the device range narrowed by half of that
                            // device's smallest accepted span. For JD78, 9,000 + 4,500 = 13,500
                            // and 8,000,000,000 - 4,500 = 7,999,995,500. This keeps center ±
                            // span/2 inside 9 kHz to 8 GHz.
                            if (dfvalue > 7999995500.0 || dfvalue < 13500)
                            {
                                Log.d("SpectrumControl",dfvalue + " is invalid value.");
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_freq_8_center_135), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                            if (dfvalue > 7999995500.0)
                            {
                                Toast.makeText(SpectrumControl.this,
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
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_freq_4_center), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                            // JD74 center limits follow the same rule: 100,000 + 50,000 = 150,000
                            // and 4,000,000,000 - 50,000 = 3,999,950,000. The first check above is
                            // the wider device range; these two narrow it.
                            if (dfvalue < 150000)
                            {
                                Log.d("SpectrumControl",dfvalue + " is invalid value. MIN");
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_freq_4_center), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                            if (dfvalue > 3999950000.0)
                            {
                                Log.d("SpectrumControl",dfvalue + " is invalid value. MAX");
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_freq_4_center), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                            // For CA5G/ONA the smallest span is 1,000 Hz, so the center must lie
                            // in 9,000 + 500 = 9,500 to 6,000,000,000 - 500 = 5,999,999,500 Hz.
                            if (bvalue.doubleValue() < 9500){
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_freq_center), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                m_bUpdateFlag = false;
                                return;
                            }else{
                                m_bUpdateFlag = true;
                            }
                            if (bvalue.doubleValue() > 5999999500.0)
                            {
                                Toast.makeText(SpectrumControl.this,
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
                            // The two center commands are sent 100 ms apart. On wifi the center is
                            // then read back, with m_nSendMsgType set to 1 before the query goes
                            // out.
                            try{
                                Thread.sleep(100);
                            } catch (Exception e){}
                            strCmd = "INTERference:FREQuency:CENTer " + resStr + " Hz";
                            Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                            sendEquip5GPacket(keypadTitle, strCmd, 2, "Hz");
                            if (mConType.equals("wifi")){
                                m_nSendMsgType = 1;
                                sendEquip5GQuerySCPI("SPECtrum:FREQuency:CENTer?", true);
                            }
                            updateSpectrumValue(STR_CENTERFREQ, resStr);
                            m_bUpdateFlag = false;
                        }
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        break;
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
                            // With a measure band active, the whole band around the new tracking
                            // frequency must fit the display. Without one, only the frequency
                            // itself must lie within start..stop.
                            if (bvalue.doubleValue() - banbw < Double.parseDouble(mStartFreq) ||
                                    bvalue.doubleValue() + banbw > Double.parseDouble(mStopFreq)){
                                Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalid_tracking), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else if (bvalue.doubleValue() < Double.parseDouble(mStartFreq) ||
                                bvalue.doubleValue() > Double.parseDouble(mStopFreq)){
                            Log.d("SpectrumControl",bvalue.doubleValue() + " is invalid value.");
                            Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalid_tracking), Toast.LENGTH_LONG).show();
                            tv_keypad_value.setText("");
                            return;
                        }
                        resStr = bvalue.toPlainString();
                        Log.d("SpectrumControl","convert > resStr = " + bvalue.toPlainString());
                        Log.d("SpectrumControl","input measure mCenterFreq = " + mCenterFreq + " / mSpan = " + mSpan);
                        // 500 trace points, center at index 250
                        long nCenterFreq = Long.parseLong(mCenterFreq);
                        Double fValue = Double.parseDouble(resStr);
                        long nStep = Long.parseLong(mSpan) / 500;
                        if (fValue > nCenterFreq){
                            long nCal = fValue.longValue() - nCenterFreq;
                            // When the span is under 500 Hz, nStep is 0 and the raw Hz difference
                            // is kept undivided. This guard is what stops a division by zero.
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
                        // The tracking marker is moved before the frequency string is stored, and
                        // the measure display is refreshed last.
                        moveTrackingPosition();
                        mTrackingPosFreq = resStr;
                        Log.d("SpectrumControl",">>> mTrackingPos : " + mTrackingPos + " / Freq : " + mTrackingPosFreq);
                        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(resStr), true));
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        refreshMeasureMode();
                        break;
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
                                Toast.makeText(SpectrumControl.this,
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
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_span_4), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                            if (bvalue.doubleValue() < 1000){
                                Toast.makeText(SpectrumControl.this,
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
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_ca5g_6g_span), Toast.LENGTH_LONG).show();
                                m_bUpdateFlag = false;
                                Log.d("SpectrumControl","Span - 6g center freq error!" + bvalue);
                                return;
                            }else{
                                m_bUpdateFlag = true;
                            }
                        }
                        // The TDD span gets the same edge checks as case 1, but every failure
                        // shows the plain span message.
                        fCenter = Double.parseDouble(mCenterFreq);
                        fFreqval = fCenter - bvalue.doubleValue()/2;
                        if (devicename.substring(0,4).equals("JD78"))
                        {
                            if (fFreqval < 9000)
                            {
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_span_8), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (fFreqval < 100000)
                            {
                                Toast.makeText(SpectrumControl.this,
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
                                Toast.makeText(SpectrumControl.this,
                                        getString(R.string.specCtrl_toast_err_span_8), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }else if(devicename.substring(0,4).equals("JD74"))
                        {
                            if (fFreqval > 4000000000.0)
                            {
                                Toast.makeText(SpectrumControl.this,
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
                            // These two commands put no space between the number and "Hz", unlike
                            // the other span commands.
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
                        mTDD_Span = String.valueOf(fVal);
                        btmFlipper.setDisplayedChild(keypayCallViewno);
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
                    case 21:
                        Log.d("SpectrumControl","#tdd KEYPAD_TYPE_TDD_GATEDELAY");
                        Log.d("SpectrumControl","#tdd convert > bvalue = " + bvalue);
                        Log.d("SpectrumControl","#tdd convert > bvalue.doubleValue = " + bvalue.doubleValue());
                        resStr = bvalue.toPlainString();
                        // Gate delay is kept to four characters, so "1.2345" becomes "1.23" and
                        // "12.5" is unchanged. The 9.99 ms check that follows uses the shortened
                        // text.
                        if (resStr.length() > 4){
                            resStr = resStr.substring(0, 4);
                        }
                        if (mTargetType.equals("CA4G")){
                            // Delay plus length must not exceed 9.99 ms. For example, delay 4.00
                            // with length 6.00 is refused.
                            if (Float.parseFloat(resStr) + Float.parseFloat(mTDD_GateLength) > 9.99){
                                Toast.makeText(SpectrumControl.this, getString(R.string.tdd_settings_GD_err), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if (Float.parseFloat(resStr) + Float.parseFloat(mTDD_GateLength) > 9.99){
                                Toast.makeText(SpectrumControl.this, getString(R.string.tdd_settings_ca5g_GD_err), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        }
                        // A one-character entry such as "3" is stored as "3.0", so the stored
                        // delay always carries a decimal point.
                        if (resStr.length() == 1){
                            mTDD_GateDelay = String.valueOf(Float.parseFloat(resStr) * 1.0);
                        }else{
                            mTDD_GateDelay = resStr;
                        }
                        Log.d("SpectrumControl","#tdd Gate Delay value floor ------> " + mTDD_GateDelay);
                        // Any typed delay moves the standard-signal selection to 2. The stdsignal
                        // toggles below only cycle between 0 and 1, so 2 is reached only through a
                        // typed delay or length.
                        if (mTDD_StdSignal != 2){
                            setStdSignal(2);
                        }
                        mService.setGateDelay(Double.parseDouble(mTDD_GateDelay), true);
                        Log.d("SpectrumControl","#tdd Gate Delay value ------> " + mTDD_GateDelay);
                        // The chart takes the gate length as an absolute end point, which is delay
                        // plus length. For example, delay 1.0 ms and length 2.5 ms give 3.5.
                        if (mService.isGateLengthOn()){
                            mService.setGateLength(Double.parseDouble(mTDD_GateDelay) + Double.parseDouble(mTDD_GateLength), true);
                        }
                        Log.d("SpectrumControl","#tddf Double.parseDouble(mTDD_GateDelay) * 100 ------> " + Double.parseDouble(mTDD_GateDelay) * 100.0);
                        Log.d("SpectrumControl","#tddf (int) Double.parseDouble(mTDD_GateDelay) * 100 ------> " + (int)(Double.parseDouble(mTDD_GateDelay) * 100.0));
                        Log.d("SpectrumControl","#tddf (int) Double.parseDouble(mTDD_GateDelay) * 100 ------> " + (int)(Float.parseFloat(mTDD_GateDelay) * 100.0f));
                        // Delay and length are also kept as integer hundredths of a millisecond.
                        // For example, "2.5" becomes 250 and "1.25" becomes 125.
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
                        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                            setTDD_GatedDelay();
                            mService.refreshChart();
                        }
                        Log.d("SpectrumControl","#tdd post keypad no : " + keypayCallViewno);
                        btmFlipper.setDisplayedChild(keypayCallViewno);
                        break;
                    case 22:
                        Log.d("SpectrumControl","#tdd KEYPAD_TYPE_TDD_GATELENGTH");
                        Log.d("SpectrumControl","#tdd convert > bvalue = " + bvalue);
                        Log.d("SpectrumControl","#tdd convert > bvalue.doubleValue = " + bvalue.doubleValue());
                        resStr = bvalue.toPlainString();
                        // Same four-character cut and 9.99 ms sum rule as the gate delay above,
                        // checked against the current delay.
                        if (resStr.length() > 4){
                            resStr = resStr.substring(0, 4);
                        }
                        if (mTargetType.equals("CA4G")){
                            if (Float.parseFloat(resStr) + Float.parseFloat(mTDD_GateDelay) > 9.99){
                                Toast.makeText(SpectrumControl.this, getString(R.string.tdd_settings_GL_err), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if (Float.parseFloat(resStr) + Float.parseFloat(mTDD_GateDelay) > 9.99){
                                Toast.makeText(SpectrumControl.this, getString(R.string.tdd_settings_ca5g_GL_err), Toast.LENGTH_LONG).show();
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
                        // The chart end point is delay plus the new length. The integer hundredths
                        // copies are refreshed after it.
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
                    case 23:
                        Log.d("SpectrumControl","convert > bvalue = " + bvalue);
                        Log.d("SpectrumControl","convert > bvalue.doubleValue = " + bvalue.doubleValue());
                        resStr = bvalue.toPlainString();
                        // The period limit is checked on the full input: at most 10 for CA4G and
                        // 200,000 for the others. Only after that is the text cut to four
                        // characters, so "123456" is stored as "1234".
                        if (mTargetType.equals("CA4G")){
                            if (Float.parseFloat(resStr) > 10.0f){
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_period), Toast.LENGTH_LONG).show();
                                tv_keypad_value.setText("");
                                return;
                            }
                        } else{
                            if (Float.parseFloat(resStr) > 200000.0f){
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_ca5g_period), Toast.LENGTH_LONG).show();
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
                        // The period is not shown or sent here. ApplyGatePeriod is started with
                        // mTDD_GatePeriod already updated.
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
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });
		
		rl_freq_center.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btn_info_mode = 0;
				// Frequency entries open the keypad and refresh the measure display at once,
				// before any value is entered.
				showKeypad(2, STR_CENTERFREQ, "MHz", 11, "liCenterFreq", mCenterFreq);
				refreshMeasureMode();
			}
		});
		
		rl_freq_span.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btn_info_mode = 0;
				// For CA5G with gated sweep on, the span keypad starts from the MHz TDD span
				// converted to Hz, not from mSpan.
				if (mTargetType.equals("CA5G")){
					if (mTDD_isGatedSweepOn){
						String strTmp = "";
						// mTDD_Span holds MHz. A string of up to four characters is turned back
						// into Hz, so "2.5" becomes 2500000. Longer strings are passed to the
						// keypad unchanged.
						if (mTDD_Span.length() > 4){
							strTmp = mTDD_Span;
						}else{
							double fVal = Double.parseDouble(mTDD_Span);
							long nVal = (long)(fVal*1000000);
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
		
		rl_amp_ref.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showKeypad(3, STR_REF, "dBm", 2, "fRefLevel", mRefLevel);
			}
		});
		
		rl_amp_scale.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showKeypad(3, STR_SCALE, "dB", 3, "nScaleDiv", mScale);
			}
		});
		
		iv_amp_autopreamp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mTargetType.equals("CA5G")){
					Log.d("SpectrumControl","Current AutoPreamp = " + mAutoPreamp);
					if (mAutoPreamp.equals("On")){
						mAutoPreamp = "Off";
						// CA5G firmware "5.076.002r" takes AUTO:PREAmp, while other versions take
						// PREAmp:AUTO. The interference and spectrum commands are sent 30 ms
						// apart.
						if (mCA5GVer.equals("5.076.002r"))
							strCmd = "INTERference:AMPlitude:AUTO:PREAmp Off";
						else
							strCmd = "INTERference:AMPLitude:PREAmp:AUTO Off";
						Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
						sendEquip5GPacket("nAutoPreampMode", strCmd, 2, null);
						try{
							Thread.sleep(30);
						}catch(Exception e){
						}
						if (mCA5GVer.equals("5.076.002r"))
							strCmd = "SPECtrum:AMPlitude:AUTO:PREAmp  Off";
						else
							strCmd = "SPECtrum:AMPLitude:PREAmp:AUTO Off";
						sendEquip5GPacket("nAutoPreampMode", strCmd, 2, null);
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
		
		iv_amp_preamp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String value;
				if (mTargetType.equals("CA4G")){
					// CA4G keeps the preamp as "0"/"1" and allows switching it on only up to 10 dB
					// attenuation. CA5G/ONA use "On"/"Off" with a 20 dB limit.
					if (mPreamp.equals("0")){
						if (Integer.parseInt(mAtten) > 10){
							Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalidpreamp), Toast.LENGTH_LONG).show();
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
								Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_AutoPreampOff), Toast.LENGTH_LONG).show();
								return;
							}
						}
						if (mPreamp.equals("Off")){
							// CA5G refuses the first preamp above 20 dB attenuation. The second
							// preamp below uses the same limit.
							if (Integer.parseInt(mAtten) > 20){
								Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalidpreamp_ca5g), Toast.LENGTH_LONG).show();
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
								Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalidpreamp_ca5g), Toast.LENGTH_LONG).show();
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

        iv_amp_preamp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value="";

                if (!mTargetType.equals("CA4G")) {

                    if (mTargetType.equals("CA5G")){
                        // Check Auto Preamp
                        if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
                            if (mAutoPreamp.equals("On")){
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_AutoPreampOff), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        if (mPreamp2.equals("Off")){
                            if (Integer.parseInt(mAtten) > 20){
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalidpreamp_ca5g), Toast.LENGTH_LONG).show();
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
				// The long press is refused above 10 dB attenuation, the same limit the CA4G
				// preamp uses.
				if (Integer.parseInt(mAtten) > 10){
					Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalidpreamp), Toast.LENGTH_LONG).show();
					return false;
				}

				// A first long press starts a timer that flips the preamp every 300 ms after a 30
				// ms delay. A second long press cancels it. Any old timer is cancelled before a
				// new one is made.
				if (!isTestStart){
					if (testTimer != null){
						testTimer.cancel();
						testTimer = null;
					}
					Toast.makeText(SpectrumControl.this, "Test Start!!", Toast.LENGTH_LONG).show();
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
			   	   Toast.makeText(SpectrumControl.this, "Test Stop.", Toast.LENGTH_LONG).show();
			   	   if (testTimer != null){
					   testTimer.cancel();
					   testTimer = null;
				   }
				   isTestStart = false;
			   }

					// Besides starting or stopping the test, each long press also flips the preamp
					// once right away. Returning false leaves the long press unconsumed.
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
				return false;
			}
		});
		
		iv_amp_atten.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mTargetType.equals("CA4G")){
					// Attenuation mode is "1" for manual on CA4G. Going back to manual also
					// resends the stored attenuation.
					if (mAttenMode.equals("1")){
						iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
						sendEquipSetupPacket("nAttenuationMode", "0", null);
					} else{
						iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
						sendEquipSetupPacket("nAttenuationMode", "1", null);
						sendEquipSetupPacket("nAttenuation", mAtten, null);
					}
				}else{
					if (mTargetType.equals("CA5G")){
						// Check Auto Preamp
						if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
							if (mAutoPreamp.equals("On")){
								Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_AutoPreampOff), Toast.LENGTH_LONG).show();
								return;
							}
						}
					}
					String value;
					// The CA5G/ONA attenuation toggle reads mAttenMode against "1". Switching to
					// manual also resends mAtten to both modes.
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
		
		rl_amp_atten.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mTargetType.equals("CA5G")){
					if ((EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer))){
						if (mAutoPreamp.equals("On")){
							Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_AutoPreampOff), Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
				showKeypad(3, STR_ATTEN, "dB", 4, "nAttenuation", mAtten);
			}
		});
		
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
		
		rl_amp_exoff.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showKeypad(3, STR_EXTOFF, "dB", 5, "fExternalOffset", mExoff);
			}
		});

        rl_specctr_autoscale.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
    	        // The flag drops repeated presses while this sequence runs. It is cleared after
    	        // the catch, so an exception still releases it.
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
    				        sendEquipSetupSCPI("AMPL:AUTO", true);
    			        }
    			        else
    			        {
                                // Auto scale is sent to both modes, 100 ms apart, and the
                                // reference level is then read back.
                                sendEquip5GSetupSCPI("INTERference:SCALe:AUTO", false);
                                try{
                                    Thread.sleep(100);
                                } catch (Exception e){}
                                sendEquip5GSetupSCPI("SPECtrum:SCALe:AUTO", false);
                                try{
                                    Thread.sleep(100);
                                } catch (Exception e){}

                            m_nSendMsgType = 5;

    				        if (mConType.equals("wifi"))
    				        {
    					        sendEquip5GQuerySCPI("INTERference:AMPlitude:REFerence?", true);
    				        } else{
    					        String strRet = sendEquip5GQueryTMC("INTERference:AMPlitude:REFerence?", true);
					
                                    // Over USB, only a reply of 1 to 9 characters updates
                                    // mRefLevel and the chart. Any other length leaves them
                                    // unchanged.
                                    if (strRet.length() > 0 && strRet.length() < 10) {
        					            strRet = EagleeyeConvert.getOnlyDigits(strRet);
        					            mRefLevel = strRet;
        					            m_specData.setfRefLevel(mRefLevel);
        					            runOnUiThread(() -> updateChart5G(m_specData));
                                    }
    				        }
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

        rl_bw_rbw.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // RBW selection always refreshes value visibility. VBW does so only for CA5G/ONA.
                mBWValue = 0; // RBW
                tv_bwV_title.setText(R.string.specctr_keypad_STR_RBW);
                setBWValueVisibility(mBWValue);
                btmFlipper.setDisplayedChild(11);
            }
        });

        rl_bw_vbw.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // For VBW, value visibility is updated only for CA5G/ONA. CA4G keeps whatever the
                // page last showed.
                mBWValue = 1; // VBW
                tv_bwV_title.setText(R.string.specctr_keypad_STR_VBW);
                if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                    setBWValueVisibility(mBWValue);
                }
                btmFlipper.setDisplayedChild(11);
            }
        });
		
		rl_bw_rbwvbw.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btmFlipper.setDisplayedChild(5);
			}
		});
		
		// CA4G takes the RBW/VBW ratio as an index: 0 for 1, then 0.3, 0.1, 0.03, 0.01 and 0.003
		// up to 5. CA5G/ONA take the ratio itself.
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
		     @Override
		         public void onClick(View v) {
		    	 btmFlipper.setDisplayedChild(0);
		     	}
		});
		
		rl_hold_cw.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Hiding a trace passes each enabled marker on that trace to OnmarkerEnable.
				// Codes: CW 0, MIN 1, MAX 2.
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
					// The hold timer runs while MIN or MAX is shown. It starts with the first of
					// them and stops only when both are off.
					if (!mMax_graph)
						holdtimer(false);
				} else{
					mMin_graph = true;
					rl_hold_min.setBackgroundResource(btnRes_ON);
					// Showing MIN or MAX resets that trace first, so it starts from fresh data.
					mService.setMin_reset();
					if (!mMax_graph)
						holdtimer(true);
				}
				mService.setMin_graph_show(mMin_graph);
			}
		});
		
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
				showKeypad(6, STR_HOLD, "sec", 8	, "", String.valueOf(mMinMax_interval));
			}
		});
        ///////////////////////////////////////////////////////////////////
        //////////////////////////////Marker MENU/////////////////////////////
        ///////////////////////////////////////////////////////////////////
		iv_marker_exit.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 rl_marker_popup.setVisibility(View.GONE);
		    	 disableMarkerReady();
		    	 // mMarkerPos is taken from the active marker only when a marker exists.
		    	 if (activeMarkerCnt > 0)
		    		 mMarkerPos = isMarkerPosition[activeMarkerNo];

		    	 refreshMeasureMode();
		    	 
		    	 btmFlipper.setDisplayedChild(0);
		     	}
		});
		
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
		
		rl_marker_tabm_start.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// These three buttons do nothing when no marker is active, since isMarkerPosition
				// is read at activeMarkerNo.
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
		    	// CA4G sends the new start only outside measure mode 2 and when the active marker
		    	// is not always-peak. The stop and center buttons below follow the same rule.
		    	if (mTargetType.equals("CA4G")){
		    		if (mMeasureMode != 2){
		    			if (!isMarkerAlwaysPeak[activeMarkerNo])
		    				sendEquipSetupPacket("liStartFreq", String.valueOf(freq), "Hz");
		    		}
		    	} else{
		    		// Moves the span so that it starts at the marker. For example, start
		    		// 1,000,000,000, span 100,000,000 and position 300 give a step of 200,000, a
		    		// new start of 1,060,000,000 and a stop of 1,160,000,000. The interference and
		    		// spectrum commands both get the pair.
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
		    	// All markers are switched off after any start, stop or center move, whichever
		    	// target is used.
		    	markerAllOff();
			}
		});
              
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
		    		 // Ends the span at the marker: with the numbers above, stop 1,060,000,000 and
		    		 // start 960,000,000.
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
		    		 // Centers on the marker frequency, which is start plus step times position:
		    		 // 1,060,000,000 with the numbers above.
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
		
		rl_specctr_marker_tabp_left.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				if (activeMarkerCnt == 0)
					return false;
				// Moving a marker by hand turns its always-peak off first, and the service is told
				// before the repeat starts.
				if (isMarkerAlwaysPeak[activeMarkerNo]){
					iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
					isMarkerAlwaysPeak[activeMarkerNo] = false;
					mService.setMarkerAlwaysP(activeMarkerNo, false);
				}
				// The repeat runs every 30 ms on the timer thread while the button stays pressed,
				// and cancels itself on the first tick after release.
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
		
		rl_specctr_marker_tabp_peak.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 // Same first-marker setup as the bottom-menu peak button. This version does not
		    	 // check that a trace is shown before searching.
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
		
		iv_limit_switch.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 setLimitLineOnOff(!isPowerLimit_line_current);
		     	}
		});
		
		rl_limit_edit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit keypad starts from the current whole-dBm limit.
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
	    
	    rl_measure_tracking.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 showKeypad(10, STR_TRACKING, "MHz", 17, "", 
							String.valueOf(mTrackingPosFreq));
		     	}
		});
	    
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
				tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mTrackingPosFreq), true));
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
				tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mTrackingPosFreq), true));
				return true;
			}
		});
	    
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
		
		tv_sensitivity_apply.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 // Fast sweep ("1") cannot be applied with gated sweep on. CA4G fast sweep also
		    	 // requires an RBW of 30,000 Hz or less.
		    	 if (mTDD_isGatedSweepOn && mSensitivity_Sweep.equals("1")){
					Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_gatedsweepfast, Toast.LENGTH_SHORT).show();
		    		return;
		    	 }
		    		
		    	 if (mTargetType.equals("CA4G")){
		    		 
		    		 Log.d("SpectrumControl","sensitivity sweep mode = " + mSensitivity_Sweep);
		    		 Log.d("SpectrumControl","sensitivity rbw = " + mSensitivity_Rbw);
		    		 
			    	 if (mSensitivity_Sweep.equals("1") && mTargetType.equals("CA4G")){
			    		 if (Integer.parseInt(mSensitivity_Rbw) > 30000){
			    			 Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_invalid_sweep_rbw_2, Toast.LENGTH_SHORT).show();
			    			 return;
			    		 }
					}
		    	 }
		    	 // The mode is applied first and then saved.
		    	 setSensitivyMode(mSensitivityMode);
		    	 // To Save for Sensitivity mode
		    	 saveSenstivityMode_SP(); // Saving
		     	}
		});
		
		iv_sensitivity_mode_switch.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 // Sensitivity mode toggles between 0 and 1 through refreshSensitivyMode_SP.
		    	 if (mSensitivityMode == 0){
		    		 refreshSensitivyMode_SP(1);
		    	 } else{
		    		 refreshSensitivyMode_SP(0);
		    	 }
		     	}
		});

		rl_sensitivity_span.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btn_info_mode = 0;
				showKeypad(12, STR_SPAN, "MHz", 14, "liSpan", mSensitivity_Span);
			}
		});
		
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
		
		iv_sensitivity_atten_switch.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 // Attenuation mode flips between "0" and "1" and is applied immediately.
		    	 if (mSensitivity_AttenMode.equals("0")){
		    		 mSensitivity_AttenMode = "1";
		    		 updateSensitivityMode(2, mSensitivity_AttenMode);
		    	 } else{
		    		 mSensitivity_AttenMode = "0";
		    		 updateSensitivityMode(2, mSensitivity_AttenMode);
		    	 }
		     	}
		});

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
		    		 updateSensitivityMode(3, "1");
		    	 } else{
		    		 mSensitivity_Preamp = "0";
		    		 updateSensitivityMode(3, mSensitivity_Preamp);
		    	 }
		     	}
		});
		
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
		
		iv_tdd_switch.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 setGatedSweepOnOff(mTDD_isGatedSweepOn);
		     	}
		});
		
		iv_tdd_period_auto.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 setGatedPeriodAutoMan(mTDD_StdManual);
		     	}
		});
		
		rl_tdd_gateperiod.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
					isEnterPressed = false;
		    	 // isEnterPressed is cleared before the period keypad opens.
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
		
		rl_specctrl_tdd_block.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff,  Toast.LENGTH_SHORT).show();
		     	}
		});
		
		rl_tdd_stdsignal.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
					// The standard-signal toggle cycles 0 ↔ 1. From 2, which only a typed delay or
					// length sets, it returns to 0.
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
					// The switch icon also re-applies the gate length after changing the signal.
					// The text row above does not.
					setTDD_GatedLength();
		     	}
		});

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
		
		rl_tdd_tabd_title_length.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
						// The delay and length tabs switch only while gated sweep is off. Each
						// switch pushes the current delay or end point to the chart first.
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
		
		rl_tdd_gatedelay_left.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				// Long-press changes to delay and length are refused while gated sweep is on.
				if (mTDD_isGatedSweepOn){
					Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff,  Toast.LENGTH_SHORT).show();
					return false;
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						// While held, each tick moves the delay locally. CA5G/ONA get the value
						// once, on release, rather than on every step.
						if (rl_tdd_gatedelay_left.isPressed()) {
							Log.d("SpectrumControl", "Is Pressed!!!!");
							setGatedDelay_longtouch(0);
						} else{
							Log.d("SpectrumControl", "Is released!!!!");
							timer.cancel();
							if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
								sendGateDelay5G(0);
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
								sendGateDelay5G(0);
							}
						}
					}
				}, 30, 30);
				return true;
			}
		});
		
		rl_tdd_gatedelay_left.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 setGateDelayMove(0);
					if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
						sendGateDelay5G(0);
					}
		     	}
		});
		
		rl_tdd_gatedelay_right.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 setGateDelayMove(1);
					if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
						sendGateDelay5G(0);
					}
		     	}
		});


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
						// Same release-then-send pattern as the gate delay long press, for the
						// gate length.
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
		
		rl_tdd_gatelength_left.setOnClickListener(new View.OnClickListener(){
		     @Override
		         public void onClick(View v) {
		    	 // The length buttons are refused while gated sweep is on. A changed length is
		    	 // sent at once to CA5G/ONA.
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

		// CA5G/ONA TDD menu (flipper child 15): the same controls on the _rev views, with dual gate.
		iv_tdd_exit_rev.setOnClickListener(v -> setTDD_Exit_SCPI_Rev());
		iv_tdd_switch_rev.setOnClickListener(v -> setGatedSweepOnOff_Rev(mTDD_isGatedSweepOn));
		iv_tdd_period_auto_rev.setOnClickListener(v -> setGatedPeriodAutoMan_Rev(mTDD_StdManual));
		rl_tdd_gateperiod_rev.setOnClickListener(v -> showKeypad(15, STR_GATE_PERIOD, "ms", 23, "", String.valueOf(mTDD_GatePeriod)));
		rl_tdd_gatedelay_rev.setOnClickListener(v -> showKeypad(15, STR_GATE_DELAY, "ms", 21, "", String.valueOf(mTDD_GateDelay)));
		rl_tdd_gatelength_rev.setOnClickListener(v -> showKeypad(15, STR_GATE_LENGTH, "ms", 22, "", String.valueOf(mTDD_GateLength)));
		rl_specctrl_tdd_block_rev.setOnClickListener(v -> Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show());
		rl_tdd_tabd_title_length_rev.setOnClickListener(v -> {
			if (!mTDD_isGatedSweepOn) {
				mService.setGateLength(Double.parseDouble(mTDD_GateDelay) + Double.parseDouble(mTDD_GateLength), true);
				tddTabFlipper_Rev.setDisplayedChild(1);
			}
		});
		rl_tdd_tabl_title_delay_rev.setOnClickListener(v -> {
			if (!mTDD_isGatedSweepOn) {
				mService.setGateDelay(Double.parseDouble(mTDD_GateDelay), true);
				tddTabFlipper_Rev.setDisplayedChild(0);
			}
		});
		// Spinner position 2 is standard signal 3 (5G); 0 and 1 are their own.
		spinner_tdd_tech.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int i, long id) {
				int std = (i == 2) ? 3 : i;
				if (std != mTDD_StdSignal) {
					setStdSignal_Rev(std);
					setTDD_StdSignal(std);
				}
			}
			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {
			}
		});
		iv_tdd_dualgate.setOnClickListener(v -> {
			if (mTDD_isGatedSweepOn) {
				Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
			} else {
				m_bDualGate = !m_bDualGate;
				sendDualGateOnOff(m_bDualGate);
			}
		});
		// Picks which delay (1st or 2nd) the arrows and the delay label work on; dual gate only.
		iv_tdd_gatedelay_selection.setOnClickListener(v -> {
			if (mTDD_isGatedSweepOn || !m_bDualGate) {
				Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
			} else {
				m_nGateDelaySelection = (m_nGateDelaySelection == 0) ? 1 : 0;
				iv_tdd_gatedelay_selection.setImageResource((m_nGateDelaySelection == 0) ? R.drawable.button_switch_vertical_delay1_74x104px : R.drawable.button_switch_vertical_delay2_74x104px);
				tv_tdd_gatedelay_value_rev.setText(((m_nGateDelaySelection == 0) ? mTDD_GateDelay : mTDD_GateDelay2nd) + " ms");
			}
		});
		// Left (0) and right (1) arrows: a tap steps once and sends; a long press repeats every
		// 30 ms and sends on release, as on the CA4G menu.
		RelativeLayout[][] tddArrows_Rev = {{rl_tdd_gatedelay_left_rev, rl_tdd_gatedelay_right_rev}, {rl_tdd_gatelength_left_rev, rl_tdd_gatelength_right_rev}};
		for (int d = 0; d < 2; d++) {
			final int direction = d;
			tddArrows_Rev[0][d].setOnClickListener(v -> {
				if (mTDD_isGatedSweepOn) {
					Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
					return;
				}
				if (m_nGateDelaySelection == 0) setGateDelayMove_Rev(direction);
				setGateDelay2ndMove(direction);
				sendGateDelay5G(m_nGateDelaySelection);
			});
			tddArrows_Rev[1][d].setOnClickListener(v -> {
				if (mTDD_isGatedSweepOn) {
					Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
					return;
				}
				setGateLengthMove_Rev(direction);
				sendGateLength5G();
			});
			for (int k = 0; k < 2; k++) {
				final int kind = k;
				tddArrows_Rev[k][d].setOnLongClickListener(v -> {
					if (mTDD_isGatedSweepOn) {
						Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
						return false;
					}
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (v.isPressed()) {
								if (kind == 1) setGateLength_longtouch_Rev(direction);
								else if (m_nGateDelaySelection == 0) setGatedDelay_longtouch_Rev(direction);
								else setGatedDelay2nd_longtouch(direction);
							} else {
								timer.cancel();
								if (kind == 1) sendGateLength5G();
								else sendGateDelay5G(m_nGateDelaySelection);
							}
						}
					}, 30, 30);
					return true;
				});
			}
		}

		// TAGS menu (flipper child 16): tabs, technology and the SSB, LTE and SIB1 searches.
		iv_tags_exit.setOnClickListener(v -> btmFlipper.setDisplayedChild(0));
		RelativeLayout[] rl_TAGS_title = {rl_tags_tab_title_ssbautosearch, rl_tags_tab_title_tddconfig, rl_tags_tab_title_ltetddconfig, rl_tags_tab_title_gatewindow};
		for (int i = 0; i < rl_TAGS_title.length; i++) {
			final int tab = i;
			rl_TAGS_title[i].setOnClickListener(v -> setTAGS_Title(tab));
		}
		spinner_tags_tech.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is 5G NR and 1 is LTE, as setTAGS_Technology numbers them.
				mTAGS_TechNo = position;
				mTAGS_Technology = (position == 0) ? "NR" : "LTE";
				setTAGS_Technology(position);
				setTAGSMode(position);
			}
			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {
			}
		});
		rl_tags_ssb_autosearch.setOnClickListener(v -> RunSSBAutoSearch());
		rl_tags_ssb_autosearch_stop.setOnClickListener(v -> StopSSBAutoSearch());
		rl_tags_lte_search.setOnClickListener(v -> RunLTESearch());
		rl_tags_lte_search_stop.setOnClickListener(v -> StopLTESearch());
		rl_tags_search.setOnClickListener(v -> RunSib1Search());
		rl_tags_search_stop.setOnClickListener(v -> StopSib1Search());

        rl_btminfo1_start.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each info button does nothing when blockBottomMenu() returns true.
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
                if (mTargetType.equals("CA5G")){
                    if (mTDD_isGatedSweepOn){
                        // Converts the MHz span to Hz without grouping separators or exponent
                        // notation. For example, "20.0" gives 20000000 rather than "2.0E7".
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
        rl_btminfo6_atten.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (blockBottomMenu()){
                    return;
                }

                if (mTargetType.equals("CA5G")){
                    if ((EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer))){
                        if (mAutoPreamp.equals("On")){
                            Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_AutoPreampOff), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                showKeypad(3, STR_ATTEN, "dB", 4, "nAttenuation", mAtten);
            }
        });
        rl_btminfo7_preamp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (blockBottomMenu()){
                    return;
                }

				String value="";
                // CA4G toggles "0"/"1" with the 10 dB limit. CA5G/ONA call updatePreamp() and then
                // build the command from mPreamp as it stands afterwards.
                if (mTargetType.equals("CA4G")){
                    if (mPreamp.equals("0")){
                        if (Integer.parseInt(mAtten) > 10){
                            Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalidpreamp), Toast.LENGTH_LONG).show();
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
                                Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_AutoPreampOff), Toast.LENGTH_LONG).show();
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

		specControlMenu.scrollTo(0,0);

		InitDefaultSensitivityMode();

		// The intent data is read before the graph is initialised and before the keypad arrows are
		// wired.
		setInitData(getIntent());
		spectrumGraphInit();

		ib_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setKeypadupdownvalue(false);
			}
		});

		// Holding a keypad arrow repeats the step every 50 ms after an 80 ms start, until release.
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

		// Only USB connections get the USB manager and the permission broadcast intent. It is kept
		// in a static field.
		if (mConType.equals("usb")){
			mUsbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
			mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION").setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);

		}

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("SpectrumControl", "####### onResume! ");
        // mConType must be set before the first resume, since both checks call equals on it.
        // Connection types other than "usb" and "wifi" go down the USB branch.
        if (mConType.equals("usb")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.example.USB_PERMISSION");
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            try {
                registerReceiver(mUsbReceiver, filter);
            } catch (Exception e) {
                Log.e("SpectrumControl", e.toString());
            }
            Log.d("SpectrumControl", "**# [USB Receiver] registerReceiver.");
        }
        if (mConType.equals("wifi")) {
            request_SpectrumSetup();
        } else {
            Log.d("SpectrumControl", "#[USB]#  isRetrying = " + isRetrying);
            // Only the first USB resume requests the setup. Later USB resumes show a cancelable
            // progress dialog and return here, skipping every reset and preference reload below.
            if (isRetrying == true) {
                USBDeviceConnectProgressDialog = ProgressDialog.show(this, null, null, true, true);
                USBDeviceConnectProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                USBDeviceConnectProgressDialog.setContentView(R.layout.progress_layout);
                USBDeviceConnectProgressDialog.setCancelable(true);
                Log.d("SpectrumControl", "#[USB]#  return onResume()");
                return;
            } else {
                Log.d("SpectrumControl","onResume usbtmc connect");
                request_SpectrumSetup();
                isRetrying = true;
            }
        }

        if (m_specData == null) {
            m_specData = new SpectrumSetupData();
        }
        retryCnt = 3;
        watchdog_cnt = 0;
        isConnected = false;
        callSpecCtrl = false;

        changeTDDLayout();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        mOperationMode = prefs.getString("OperationMode", "0");
        Log.d("SpectrumControl","onResume operation mode = " + mOperationMode);

        // Only "0" and "1" change the clearance flag. Any other value keeps its previous state.
        if(mOperationMode.equals("0")) {
            m_bSpectrumClearanceMode = false;
        } else if (mOperationMode.equals("1")) {
            m_bSpectrumClearanceMode = true;
        }

        mTAGSMode = prefs.getString("ih_mode", "0");
        Log.d("SpectrumControl", "onResume ih mode = " + mTAGSMode);
        mRANTAGSMode = prefs.getString("RANTAGSEnable", "true");
        // Any value other than the exact string "true" disables RAN TAGS.
        if(mRANTAGSMode.equals("true"))
            m_bRANTAGSEnable = true;
        else {
            m_bRANTAGSEnable = false;
        }
        Log.d("SpectrumControl","onResume ran tags = " + mRANTAGSMode + " / " + m_bRANTAGSEnable);

        RelativeLayout.LayoutParams params_btminfo_marker = new RelativeLayout.LayoutParams(520,500);
        // TAGS mode ("1") hides the normal VBW choices, and normal mode hides the TAGS-only 240k,
        // 120k and 60k choices. The views hidden in either branch stay hidden for the life of this
        // activity.
        if(mTAGSMode.equals("1"))
        {
            //TAGS Mode
            params_btminfo_marker.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params_btminfo_marker.setMargins(0,146,106,0);

            m_bTAGSMode = true;
            m_isTAGSModeOn = true;

            tv_tdd_tagssync.setVisibility(View.VISIBLE);

            rl_bwV_auto.setVisibility(View.GONE);
            rl_bwV_3m.setVisibility(View.GONE);
            rl_bwV_300k.setVisibility(View.GONE);
            rl_bwV_10k.setVisibility(View.GONE);
            rl_bwV_3k.setVisibility(View.GONE);
            rl_bwV_1k.setVisibility(View.GONE);

            rl_sepcCtl_info_markerarea.setLayoutParams(params_btminfo_marker);

        } else {
            //Normal Mode
            params_btminfo_marker.setMargins(0,156,24,0);

            m_bTAGSMode = false;
            m_isTAGSModeOn = false;

            tv_tdd_tagssync.setVisibility(View.GONE);

            rl_bwV_tags_240k.setVisibility(View.GONE);
            rl_bwV_tags_120k.setVisibility(View.GONE);
            rl_bwV_tags_60k.setVisibility(View.GONE);
        }

        // Search progress and stop controls start hidden on every resume, whatever state they were
        // left in.
        iv_tags_ssbautosearch_progress.setVisibility(View.GONE);
        rl_tags_ssb_autosearch_stop.setVisibility(View.GONE);

        rl_tags_lte_search_stop.setVisibility(View.GONE);
        iv_tags_search_progress.setVisibility(View.GONE);
        iv_tags_lte_search_progress.setVisibility(View.GONE);
        rl_tags_search_stop.setVisibility(View.GONE);

        // The preference holds MHz, for example "1" becomes 1000000 Hz. A non-numeric value throws
        // here.
        mMeasureBW = (float) (Double.parseDouble(prefs.getString("masureBW", "1"))*1e+6);
        if (mSpan != null) {
            mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
        }
        Log.d("SpectrumControl", "onResume! ----> mMeasureBW " + mMeasureBW);

        mTDD_isGatedSweepOn = prefs.getBoolean("tdd_gatedsweep", false);
        // The mode string is inverted: "0" means gated sweep on and "1" means off.
        if(mTDD_isGatedSweepOn)
            mGatedSweepMode = "0";
        else
            mGatedSweepMode = "1";

        Log.d("SpectrumControl", "tdd_gatedsweep = " + mTDD_isGatedSweepOn + " / " + mGatedSweepMode);

        // The stored standard signal must be an integer string, or parseInt throws.
        mTDD_StdSignal = Integer.parseInt(prefs.getString("tdd_stdsignal", "0"));
        mTDD_GateDelay = prefs.getString("tdd_gate_delay", "1.3");
        mTDD_GateLength = prefs.getString("tdd_gate_length", "0.7");
        mTDD_GatePeriod = prefs.getString("tdd_gate_period", "10");

        // The default span is in MHz for CA4G and in Hz for other targets.
        if(mTargetType.equals("CA4G")) {
            mTDD_Span = prefs.getString("tdd_span", "30");
        } else {
            mTDD_Span = prefs.getString("tdd_span", "30000000");
        }

        // This is null when no firmware version has been stored, and it is passed on unchanged to
        // the CA5G version check.
        mCA5GVer = prefs.getString("FWVer", null);

        Log.d("SpectrumControl", "onResume! ----> GatedSweepOn " + mTDD_isGatedSweepOn);
        Log.d("SpectrumControl", "onResume! ----> mTDD_Span " + mTDD_Span);
        Log.d("SpectrumControl", "onResume! ----> mTDD_StdSignal " + mTDD_StdSignal);
        Log.d("SpectrumControl", "onResume! ----> mTDD_GateDelay " + mTDD_GateDelay);
        Log.d("SpectrumControl", "onResume! ----> mTDD_GateLength " + mTDD_GateLength);
        Log.d("SpectrumControl", "onResume! ----> mTDD_GatePeriod " + mTDD_GatePeriod);
        Log.d("SpectrumControl", "onResume! ----> mSpan " + mSpan);


        long centerFreq=0L;

        // The position read here replaces the field before the frequency is computed.
        // calTrackingBwban above still used the previous value.
        mTrackingPos = Integer.parseInt(prefs.getString("trackingpos","250"));
        if(mTargetType.equals("CA4G"))
            centerFreq = Long.parseLong(mStartFreq) + (Long.parseLong(mSpan)/500L)*mTrackingPos;
        else {
            if (mTDD_isGatedSweepOn) {
                // Gated sweep: tracking position is measured from the center of the TDD span
                String gateTPSpan;
                long span = 0;

                if (mTDD_Span.contains(".")) {
                    double dTmp = Double.parseDouble(mTDD_Span);
                    // A span with a decimal point and of up to 6 characters is read as MHz and
                    // scaled to Hz.
                    if (mTDD_Span.length() <= 6)
                        span = (long) dTmp * 1000000;
                    else {
                        span = Long.parseLong(mTDD_Span);
                        span *= 1;
                    }
                } else {
                    // A span without a decimal point and of up to 4 characters is read as MHz
                    // ("30" becomes 30000000). Longer values are already in Hz, which matches the
                    // non-CA4G default "30000000".
                    if (mTDD_Span.length() <= 4)
                        span = Long.parseLong(mTDD_Span) * 1000000;
                    else {
                        span = Long.parseLong(mTDD_Span);
                        span *= 1;
                    }
                }

                gateTPSpan = String.valueOf(span);
                // Gated sweep measures the tracking position from the screen centre (point 250 of
                // 500). For example, centre 100000000, span 30000000 and position 200 give 250-200
                // = 50 points of 60000 Hz, so 100000000 - 3000000 = 97000000. Position 250 returns
                // the centre itself.
                int markerpos = 250 - mTrackingPos;
                centerFreq = Long.parseLong(mCenterFreq) - (Long.parseLong(gateTPSpan) / 500L) * markerpos;
                Log.d("SpectrumControl", "onResume ----> mTracking Pos : " + mTrackingPos + " / mTrackingPosFreq 1" + centerFreq);
            } else {
                centerFreq = Long.parseLong(mStartFreq) + (Long.parseLong(mSpan)/500L)*mTrackingPos;
            }
        }
        mTrackingPosFreq = String.valueOf(centerFreq);
        Log.d("SpectrumControl","onResume ----> mTracking Pos : " + mTrackingPos + " / mTrackingPosFreq 2" + mTrackingPosFreq);

        // mTrackingPosFreq always holds a whole number of Hz, so it parses back as a double
        // without loss for display.
        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mTrackingPosFreq), true));

        Log.d("SpectrumControl", "firmware version = " + mCA5GVer);

        if(mTargetType.equals("CA5G")) {
            if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)) {
                rl_amp_autopreamp.setVisibility(View.VISIBLE);
                iv_amp_atten.setVisibility(View.GONE);
                rl_btminfo6_autopreamp.setVisibility(View.GONE);
            } else {
                rl_amp_autopreamp.setVisibility(View.GONE);
                iv_amp_atten.setVisibility(View.VISIBLE);
                rl_btminfo6_autopreamp.setVisibility(View.GONE);
            }
        } else if (mTargetType.equals("ONA")){
            rl_amp_autopreamp.setVisibility(View.VISIBLE);
            rl_btminfo6_autopreamp.setVisibility(View.GONE);
            iv_amp_atten.setVisibility(View.GONE);
            rl_amp_preamp2.setVisibility(View.GONE);
            rl_btminfo8_preamp2.setVisibility(View.GONE);
        } else {
            rl_amp_autopreamp.setVisibility(View.GONE);
            rl_btminfo6_autopreamp.setVisibility(View.GONE);
            rl_amp_preamp2.setVisibility(View.GONE);
            rl_btminfo8_preamp2.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here, and callSpecCtrl is set even when exitByBackKey
            // refuses to leave.
            callSpecCtrl = true;
            exitByBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void exitByBackKey() {

        Log.d("SpectrumControl","exitByBackKey pressed");

        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
            Log.d("SpectrumControl","exitByBackKey mTrackingPosFreq = " + mTrackingPosFreq + " / " + mTrackingPos);

            // CA5G and ONA refuse to leave while the trace is held or a TAGS search is running.
            // The user must stop these first, and the screen stays as it is.
            if (isHold == true) {
                Toast.makeText(this, R.string.specCtrl_toast_err_ca5g_hold, Toast.LENGTH_SHORT).show();
                return;
            }

            if (m_isTAGSModeOn) {
                if (m_bSSBAutoSearchRunning) {
                    //Stop TAGS SSB auto search points measurement first before exit from the spectrum control screen.
                    Toast.makeText(mContext, R.string.specCtrl_toast_ssbautosearch_running, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (m_bTAGSSearchRunning) {
                    //Stop TAGS LTE Band Search before exit from the spectrum control screen.
                    Toast.makeText(mContext, R.string.specCtrl_toast_tagssearch_running, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            // Other targets stop their polling timer before any view change, even when the back
            // key only switches views.
            if (timer_spec != null) {
                timer_spec.cancel();
                timer_spec = null;
            }
        }

        // From child 1 with keypad types 21 to 23, back returns to the time-domain view: child 15
        // for CA5G and ONA, child 14 otherwise.
        if (btmFlipper.getDisplayedChild() == 1) {
            if (keypayType == 21
                    || keypayType == 21
                    || keypayType == 22
                    || keypayType == 23) {
                if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                    btmFlipper.setDisplayedChild(15);
                } else {
                    btmFlipper.setDisplayedChild(14);
                }
                return;
            }
        }

        if (btmFlipper.getDisplayedChild() == 14) { // get back time domain mode
            setTDD_Exit_SCPI();
        } else if (btmFlipper.getDisplayedChild() == 15) { // get back time domain mode rev
            setTDD_Exit_SCPI_Rev();
        } else if (btmFlipper.getDisplayedChild() == 7 && mMeasureMode == 2) { // get back by marker back key
            rl_marker_popup.setVisibility(View.GONE);
            disableMarkerReady();
            //marker pos 혹시 활성화 되어 있으면 적용은 해둔다.
            if (activeMarkerCnt > 0) {
                // This assumes activeMarkerNo indexes a filled slot of isMarkerPosition whenever
                // any marker is active.
                mMarkerPos = isMarkerPosition[activeMarkerNo];
            }
            refreshMeasureMode();
            btmFlipper.setDisplayedChild(0);
        } else {
            if (btmFlipper.getDisplayedChild() != 0) { // get back main view
                btmFlipper.setDisplayedChild(0);
            } else { // finish activity main
                // check callSpecCtrl flag
                callSpecCtrl = true;

                if ( mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
                    isConnected = false;
                    if (ssocket5G != null) {
                        // The live feed is stopped while ssocket5G still exists. The pauses
                        // between steps give each close time to take effect before the server
                        // socket and the final client close.
                        sendLiveFeedStopCmd();

                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        if (ssocket5G.isAlive()) {
                            ssocket5G.setConnected(false);
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                            }
                            ssocket5G.closeSocket();
                            ssocket5G = null;
                        }

                        try {
                            Thread.sleep(1200);
                        } catch (Exception e) {
                        }
                        if (m_sockserver5G != null) {
                            m_sockserver5G.closeSocket();
                            m_sockserver5G = null;
                            Log.d("SpectrumControl", "m_sockserver5G close socket!");
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        // This second close only runs when the client socket was not alive above,
                        // so it is still non-null at this point.
                        if (ssocket5G != null) {
                            ssocket5G.setConnected(false);
                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {
                            }
                            ssocket5G.closeSocket();
                            ssocket5G = null;
                        }
                    }
                    // Together these sleeps hold the key-event thread for up to about 3.4 seconds
                    // before finish().
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                }

                //stop monitor
                if (mConType.equals("usb")) {
                    // A USB connection always reports RESULT_OK. For CA5G and ONA over other
                    // links, isConnected was cleared above, so they report RESULT_CANCELED.
                    isConnected = true;
                    sendLiveFeedStopCmd();
                }

                Intent intent = getIntent();
                if (isConnected == true) {
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED, intent);
                }
                finish();
            }
        }
    }

    /**
     * This maps a ratio index "0" to "5" onto its ratio string. Any other input returns an empty
     * string.
     */
    public String getBWRatio(String currentBW) {
        String result = "";


        if (currentBW.equals("0")) {
            result = "1";
        } else if (currentBW.equals("1")) {
            result = "0.3";
        } else if (currentBW.equals("2")) {
            result = "0.1";
        } else if (currentBW.equals("3")) {
            result = "0.03";
        } else if (currentBW.equals("4")) {
            result = "0.01";
        } else if (currentBW.equals("5")) {
            result = "0.003";
        }
        return result;
    }

    /**
     * This maps a bandwidth in whole Hz onto a display label. Only exact strings match, so
     * "1000000.0" or an unlisted value gives an empty string.
     */
    public String getBWValue(String currentBW) {
        String result = "";

        if (currentBW.equals("1000")) {
            result = "1 kHz";
        } else if (currentBW.equals("3000")) {
            result = "3 kHz";
        } else if (currentBW.equals("10000")) {
            result = "10 kHz";
        } else if (currentBW.equals("30000")) {
            result = "30 kHz";
        } else if (currentBW.equals("100000")) {
            result = "100 kHz";
        } else if (currentBW.equals("300000")) {
            result = "300 kHz";
        } else if (currentBW.equals("1000000")) {
            result = "1 MHz";
        } else if (currentBW.equals("3000000")) {
            result = "3 MHz";
        } else if (currentBW.equals("1")) {
            result = "1 Hz";
        } else if (currentBW.equals("3")) {
            result = "3 Hz";
        } else if (currentBW.equals("10")) {
            result = "10 Hz";
        } else if (currentBW.equals("30")) {
            result = "30 Hz";
        } else if (currentBW.equals("100")) {
            result = "100 Hz";
        } else if (currentBW.equals("300")) {
            result = "300 Hz";
        } else if (currentBW.equals("240000")) {
            result = "240 kHz";
        } else if (currentBW.equals("120000")) {
            result = "120 kHz";
        } else if (currentBW.equals("60000")) {
            result = "60 kHz";
        }

        return result;
    }

    /*
 * Activity that turns spectrum control choices into equipment commands and keeps the chart service
 * in step. Setup packets go to CA4G targets; text commands go to all other target types.
 */

    public void setBWValue(String value) {
        // 0 sets RBW and 1 sets VBW; any other value only switches the flipper page.
        switch (mBWValue) {
            case 0: // RBW
                Log.d("SpectrumControl", "rbw m_isTAGSModeOn " + m_isTAGSModeOn + " / " + mTAGSMode + " / " + mBWValue);

                if (value.equals("auto")) {
                    if (mTargetType.equals("CA4G")) {
                        // For CA4G, "auto" is sent as mode "0", and the displayed values are not
                        // updated here.
                        sendEquipSetupPacket("nRBWMode", "0", null);
                    } else {
                        if (m_isTAGSModeOn) {
                            if (!m_bRANTAGSEnable) {
                                strCmd = "TAGS:RBW:MODE Auto";
                            } else {
                                strCmd = "RAN:RBW:MODE Auto";
                            }
                            sendEquip5GPacket("nRBWMode", strCmd, 2, null);
                        } else {
                            // Outside TAGS both the interference and spectrum measurements get the
                            // same setting, so switching between them keeps the bandwidth.
                            strCmd = "INTERference:RBW:MODE Auto";
                            sendEquip5GPacket("nRBWMode", strCmd, 2, null);
                            strCmd = "SPECtrum:RBW:MODE Auto";
                            sendEquip5GPacket("nRBWMode", strCmd, 2, null);
                        }

                        updateSpectrumValue(STR_RBWMODE, "Auto");
                    }

                } else {
                    if (mTargetType.equals("CA4G")) {
                        sendEquipSetupPacket("nRBW", value, "Hz");
                    } else {
                        String strTemp = getBWValue(value);
                        if (m_isTAGSModeOn) {
                            if (!m_bRANTAGSEnable) {
                                strCmd = "TAGS:RBW " + strTemp;
                            } else {
                                strCmd = "RAN:RBW " + strTemp;
                            }
                            sendEquip5GPacket("nRBW", strCmd, 2, null);
                        } else {
                            strCmd = "INTERference:RBW " + strTemp;
                            sendEquip5GPacket("nRBW", strCmd, 2, null);

                            strCmd = "SPECtrum:RBW " + strTemp;
                            sendEquip5GPacket("nRBW", strCmd, 2, null);
                        }

                        updateSpectrumValue(STR_RBWMODE, "Manual");
                        updateSpectrumValue(STR_RBW, value);
                    }

                }
                break;
            case 1: // VBW

                if (value.equals("auto")) {
                    if (mTargetType.equals("CA4G")) {
                        sendEquipSetupPacket("nVBWMode", "0", null);
                    } else {
                        strCmd = "INTERference:VBW:MODE Auto";
                        sendEquip5GPacket("nVBWMode", strCmd, 2, null);
                        strCmd = "SPECtrum:VBW:MODE Auto";
                        sendEquip5GPacket("nVBWMode", strCmd, 2, null);
                        updateSpectrumValue(STR_VBWMODE, "Auto");
                    }
                } else {
                    Log.d("SpectrumControl", "set BW Value = " + mRBW + " / " + value);
                    // VBW must not exceed RBW
                    if (mTargetType.equals("CA4G")) {
                        // Equal values pass. The check uses mRBW, not the displayed RBW. CA4G
                        // values are integers, so Integer.parseInt throws on a decimal string.
                        if (Integer.parseInt(mRBW) < Integer.parseInt(value)) {
                            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_vbw, Toast.LENGTH_SHORT).show();
                            // Returning here skips the page change below, so the user stays on the
                            // input page.
                            return;
                        }
                    } else {
                        if (Float.parseFloat(mRBW) < Float.parseFloat(value)) {
                            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_vbw, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (mTargetType.equals("CA4G")) {
                        sendEquipSetupPacket("nVBW", value, "Hz");
                    } else {
                        String strTemp = getBWValue(value);
                        strCmd = "INTERference:VBW " + strTemp;
                        sendEquip5GPacket("nVBW", strCmd, 2, null);

                        strCmd = "SPECtrum:VBW " + strTemp;
                        sendEquip5GPacket("nVBW", strCmd, 2, null);

                        updateSpectrumValue(STR_VBWMODE, "Manual");
                        updateSpectrumValue(STR_VBW, value);
                    }
                }
                break;
        }

        // Runs only when the value was accepted.
        btmFlipper.setDisplayedChild(4);

    }

    public void setTAGS_BWValue(String value) {
        // Only RBW is handled; any other mBWValue just switches the page.
        switch (mBWValue) {
            case 0: // RBW

                String strTemp = getBWValue(value);
                if (!m_bRANTAGSEnable) {
                    strCmd = "TAGS:RBW " + strTemp;
                } else {
                    strCmd = "RAN:RBW " + strTemp;
                }
                sendEquip5GPacket("nRBW", strCmd, 2, null);

                updateSpectrumValue(STR_RBWMODE, "Manual");
                updateSpectrumValue(STR_RBW, value);

                break;
        }

        btmFlipper.setDisplayedChild(4);

    }

    public void setTAGS_LTEBandwidthValue(int value) {
        String strTemp = getTAGS_LTEBandwidth(value);
        if (!m_bRANTAGSEnable) {
            strCmd = "TAGS:LTE:BANDwidth " + strTemp;
        } else {
            strCmd = "RAN:LTE:BANDwidth " + strTemp;
        }
        Log.d("SpectrumControl", "setTAGS_LTEBandwidthValue cmd = " + strCmd);

        sendEquip5GPacket("nRBW", strCmd, 2, null);
        // Marks the LTE bandwidth slot as changed.
        m_BTAGS_LTE_TDDUpdate[2] = true;

        btmFlipper.setDisplayedChild(16);
    }


    public void setPeakActivedTrace(int index) {
        int value = isMarkerOnGraph[index];
    }

    public void setLimitLineOnOff(boolean on) {
        if(!on) {
            iv_limit_switch.setImageResource(btnlimit_OFF);
            rl_limit_edit.setVisibility(View.INVISIBLE);
            rl_limit_edit_btn.setBackgroundResource(R.drawable.map_spectrum_control_bigbutton_inactive);
            tv_limit_dbm.setTextColor(Color.parseColor("#30FFFFFF"));
            tv_limit_value.setVisibility(View.INVISIBLE);
            // Saves the flag for the current measure mode first, so setRefreshLimitLine restores
            // it after a mode change.
            setLimitline_enable(false);
            mService.setIsLimitLine(false);

            // The edit button is not clickable while the limit line is off.
            rl_limit_edit_btn.setClickable(false);
        } else {
            iv_limit_switch.setImageResource(btnlimit_ON);
            rl_limit_edit.setVisibility(View.VISIBLE);
            rl_limit_edit_btn.setBackgroundResource(R.drawable.map_spectrum_control_bigbutton_up);
            tv_limit_dbm.setTextColor(Color.WHITE);
            tv_limit_value.setVisibility(View.VISIBLE);
            tv_limit_value.setText(String.valueOf(mPowerLimit_current));

            setLimitline_enable(true);
            mService.setIsLimitLine(true);
            rl_limit_edit_btn.setClickable(true);
        }

        mService.refreshChart();
    }

    public void setRefreshLimitLine() {
        Log.d("SpectrumControl", "setRefreshLimitLine mMeasureMode = " + mMeasureMode);
        try {
            int nNum = mMeasureMode;
            // Copies the saved limit and on/off flag for the active mode into the current values.
            // An unknown mode keeps the current values but still pushes them to the chart.
            switch (nNum) {
                case 0:
                    mPowerLimit_current = mPowerLimit_rssi;
                    isPowerLimit_line_current = isPowerLimit_line_rssi;
                    break;
                case 1:
                    mPowerLimit_current = mPowerLimit_chp;
                    isPowerLimit_line_current = isPowerLimit_line_chp;
                    break;
                case 2:
                    mPowerLimit_current = mPowerLimit_peak;
                    isPowerLimit_line_current = isPowerLimit_line_peak;
                    break;
            }
            mService.setLimitline(mPowerLimit_current);
            mService.setIsLimitLine(isPowerLimit_line_current);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public void setLimitlineValue(int enable) {
        switch (mMeasureMode) {
            case 0:
                mPowerLimit_rssi = enable;
                break;
            case 1:
                mPowerLimit_chp = enable;
                break;
            case 2:
                mPowerLimit_peak = enable;
                break;
        }
        // The value is stored for the active mode and also becomes current immediately.
        mPowerLimit_current = enable;

        Log.d("SpectrumControl", "setLimitlineValue mMeasureMode = " + mMeasureMode + " / enable = " + mPowerLimit_current);
    }

    public void setLimitline_enable(boolean enable) {
        switch (mMeasureMode) {
            case 0:
                isPowerLimit_line_rssi = enable;
                break;
            case 1:
                isPowerLimit_line_chp = enable;
                break;
            case 2:
                isPowerLimit_line_peak = enable;
                break;
        }
        isPowerLimit_line_current = enable;

        Log.d("SpectrumControl", "setLimitline_enable mMeasureMode = " + mMeasureMode + " / enable = " + isPowerLimit_line_current);
    }

    public void setScreenlock() {

        // Shares isSetHold with setSpectrumHold, so a lock and a sweep hold toggle the same state.
        if (!isSetHold) {
            strCmd = "SYSTem:TOUCh:LOCK";
            sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
            isSetHold = true;
            isHold = true;
            tv_spectrumhold.setVisibility(View.VISIBLE);

        } else {
            strCmd = "SYSTem:TOUCh:UNLOck";
            sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
            isSetHold = false;
            isHold = false;
            tv_spectrumhold.setVisibility(View.GONE);
        }
    }

    public void setSpectrumHold() {
        Log.d("SpectrumControl", "onClick - spectrum hold : " + isSetHold);

        if (!isSetHold) {
            mService.setSpectrumHold(true);
            if (mTargetType.equals("CA4G")) {
                // For CA4G, "0" turns hold on and "1" turns it off.
                sendEquipSetupPacket("nGlobalHold", "0", null);
            } else {
                if (m_isTAGSModeOn) {
                    if (!m_bRANTAGSEnable) {
                        strCmd = "TAGS:SWEEp:HOLD On";
                    } else {
                        strCmd = "RAN:SWEEp:HOLD On";
                    }
                    sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
                } else {
                    strCmd = "INTERference:SWEEp:HOLD On";
                    sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
                    strCmd = "SPECtrum:SWEEp:HOLD On";
                    sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
                }
            }
            isSetHold = true;
            isHold = true;
            tv_spectrumhold.setVisibility(View.VISIBLE);
            // Min and max traces are shown only while held, and only when they are enabled.
            if(mMin_graph || mMax_graph) {
                holdtimer(false);
                if(mMin_graph) mService.setMin_graph_show(true);
                if(mMax_graph) mService.setMax_graph_show(true);
                mService.refreshChart();
            }
        } else {
            mService.setSpectrumHold(false);
            if (mTargetType.equals("CA4G")) {
                sendEquipSetupPacket("nGlobalHold", "1", null);
            } else {
                if (m_isTAGSModeOn) {
                    if (!m_bRANTAGSEnable) {
                        strCmd = "TAGS:SWEEp:HOLD Off";
                    } else {
                        strCmd = "RAN:SWEEp:HOLD Off";
                    }
                    sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
                } else {
                    strCmd = "INTERference:SWEEp:HOLD Off";
                    sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
                    strCmd = "SPECtrum:SWEEp:HOLD Off";
                    sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
                }
            }
            isSetHold = false;
            isHold = false;

            tv_spectrumhold.setVisibility(View.GONE);
            // holdtimer is called only when a min or max graph is active.
            if(mMin_graph || mMax_graph) holdtimer(true);
        }

    }

    /**
     * Maps mTrackingPosFreq onto the 500-point trace (center 250) after the center or span
     * changes. If the band no longer fits, it falls back to the center.
     */
    public void resetTrackingPositionByFreqMove() {
        Log.d("SpectrumControl", "resetTrackingPositionByFreqMove");
        long nCal = 0;
        long nStep = 0;

        Log.d("SpectrumControl", "tracking ------------------------------------------");
        Log.d("SpectrumControl", "tracking mTrackingPos = " + mTrackingPos + " / mTrackingPosFreq = " + mTrackingPosFreq);
        Log.d("SpectrumControl", "#mTrackingPos mCenter = " + mCenterFreq + " / mSpan = " + mSpan + " / StartFreq = " + mStartFreq);

        // Computed before the zero-span check, so it changes even when the method returns early.
        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);

        // Zero span would make the step below zero, so the method stops before any division.
        if (mSpan.contains(".")) {
            if (Double.parseDouble(mSpan) == 0) {
                Log.d("SpectrumControl", "ZERO SPAN Return resetTrackingPositionByFreqMove");
                return;
            }
        } else {
            if (Long.parseLong(mSpan) == 0) {
                Log.d("SpectrumControl", "ZERO SPAN Return resetTrackingPositionByFreqMove");
                return;
            }
        }

        long nCenter = Long.parseLong(mCenterFreq);
        // mTrackingPosFreq must already hold a number; Double.parseDouble throws otherwise.
        Double nTrackingPos = Double.parseDouble(mTrackingPosFreq);

        String mSpan_new = "";

        if (mTargetType.equals("CA5G")) {
            if (mTDD_isGatedSweepOn) {
                mSpan_new = mTDD_Span;
                Log.d("SpectrumControl", "Tracking span mTDD_Span = " + mTDD_Span);

                // short span strings are in MHz
                if (mSpan_new.contains(".")) {
                    double trSpan = Double.parseDouble(mSpan_new);
                    // More than four characters is taken as Hz; shorter strings are MHz. For
                    // example, "20" becomes 20000000.
                    if(mTDD_Span.length() > 4) {
                        mSpan_new = String.valueOf((long) trSpan * 1);
                    } else {
                        mSpan_new = String.valueOf((long) trSpan * 1000000);
                    }
                } else {
                    long trSpan = Long.parseLong(mSpan_new);
                    if(mTDD_Span.length() > 4) {
                        mSpan_new = String.valueOf(trSpan * 1);
                    } else {
                        mSpan_new = String.valueOf(trSpan * 1000000);
                    }
                }
            } else {
                if(mSpan.length() > 4) {
                    mSpan_new = mSpan;
                } else {
                    mSpan_new = String.valueOf(Long.parseLong(mSpan) * 1000000);
                }
            }
        } else {
            mSpan_new = mSpan;

            // Spans over 100 have their last two digits replaced with "00", rounding down to 100
            // Hz. For example, "1000050" becomes "1000000".
            if (Long.parseLong(mSpan_new) > 100) {
                mSpan_new = mSpan_new.substring(0, mSpan.length() - 2);
                mSpan_new += "00";
            }
        }
        Log.d("SpectrumControl", "Tracking span mSpan_new = " + mSpan_new + " / center = " + nCenter);
        // Hz per trace point. For example, a 1000000 Hz span gives a step of 2000.
        nStep = Long.parseLong(mSpan_new) / 500;

        boolean needToReset = false;
        // Example: center 100000000, tracking 100100000, step 2000. The offset is 100000 / 2000 =
        // 50, so the position is 300.
        if (nTrackingPos > nCenter) {
            nCal = nTrackingPos.longValue() - nCenter;

            Log.d("SpectrumControl", "tracking nCal = " + nCal);
            Log.d("SpectrumControl", "tracking nStep = " + nStep);

            if (nCal != 0) {
                // The step is 0 when the span is under 500 Hz; then the raw Hz offset is used as
                // the point count.
                if (nStep != 0) {
                    nCal = nCal / nStep;
                }
            }
            mTrackingPos = 250 + (int) (nCal);
        } else {
            nCal = nCenter - nTrackingPos.longValue();

            Log.d("SpectrumControl", "tracking nCal = " + nCal);
            Log.d("SpectrumControl", "tracking nStep = " + nStep);

            if (nCal != 0) {
                if (nStep != 0) {
                    nCal = nCal / nStep;
                }

            }
            mTrackingPos = 250 - (int) (nCal);
        }
        Log.d("SpectrumControl", " RE> Tracking mTrackingPos = " + mTrackingPos + " / trackingfreq = " + mTrackingPosFreq + " / " + nCal);
        // Only overflow past 500 is pulled back here; negative positions are caught by
        // needToReset.
        if (mTrackingPos > 500)
            mTrackingPos = 250;

        Log.d("SpectrumControl", " RE> resetTrackingPositionByFreqMove");
        Log.d("SpectrumControl", " RE> mTrackingPos = " + mTrackingPos + " / trackingfreq = " + mTrackingPosFreq);
        Log.d("SpectrumControl", " RE> tracking mMeasureBW_banCnt = " + mMeasureBW_banCnt);

        if(mTargetType.equals("CA4G")) {
            // In channel power and peak modes, the band of mMeasureBW_banCnt points on each side
            // must fit within 0..500. In RSSI mode only the point itself must fit.
            needToReset = (mMeasureMode > 0) ?
                    (mTrackingPos - mMeasureBW_banCnt >= 0 && mTrackingPos + mMeasureBW_banCnt <= 500) ? false : true
                    :
                    (mTrackingPos >= 0 && mTrackingPos <= 500) ? false : true;
        } else {
            needToReset = (mMeasureMode > 0) ?
                    (mTrackingPos - mMeasureBW_banCnt >= 0 && mTrackingPos + mMeasureBW_banCnt <= 500) ? false : true
                    :
                    (mTrackingPos >= 0 && mTrackingPos <= 500) ? false : true;
        }

        Log.d("SpectrumControl", " RE> mTrackingPos needToReset = " + needToReset + " / RE> tracking mMeasureBW_banCnt 1 = " + mTrackingPosFreq);

        long nPos = 0;

        if(!mTargetType.equals("CA4G")) {
            Log.d("SpectrumControl", " RE> mTrackingPos mSpan_new = " + mSpan_new + " / mTrackingPos = " + mTrackingPos);

            // Converts the position back to a frequency around the center. For example, position
            // 300 gives offset -50, and with step 2000 the result is center + 100000.
            int nOffset = 250 - mTrackingPos;
            nPos = Long.parseLong(mCenterFreq) - ((Long.parseLong(mSpan_new) / 500) * nOffset);

            Log.d("SpectrumControl", " RE> mTrackingPos mCenterFreq = " + mCenterFreq + " / mSpan_new = " + mSpan_new + " / nPos = " + nOffset + " _/ mTrackingPosFreq 2 = " + nPos);

            mTrackingPosFreq = String.valueOf(nPos);

            tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mTrackingPosFreq)), true));

        } else {
            // CA4G counts from the start frequency: start + step * position.
            nPos = Long.parseLong(mStartFreq) + ((Long.parseLong(mSpan) / 500) * mTrackingPos);
        }

        // The rounded frequency replaces the tracked one, so repeated calls do not drift.
        mTrackingPosFreq = String.valueOf(nPos);
        Log.d("SpectrumControl", " RE> mTrackingPos needToReset = " + needToReset + " / mTrackingPosFreq 3 = " + mTrackingPosFreq);

        Log.d("SpectrumControl", " RE> needToReset = " + needToReset);
        if (needToReset) {

            mTrackingPos = 250;
            mTrackingPosFreq = mCenterFreq;
            if(mTargetType.equals("CA4G")) {
                // The reset width is a tenth of the span. For example, span 1000000 gives 100000.
                mMeasureBW = Long.parseLong(mSpan) / 10;
            } else {
                if (mTDD_isGatedSweepOn)
                    mMeasureBW = Long.parseLong(mSpan_new) / 10;
                else
                    mMeasureBW = Long.parseLong(mSpan_new) / 10;
            }
            Log.d("SpectrumControl", " RE> tracking needToReset mSpan_new = " + mSpan_new + " / mMeasureBW = " + mMeasureBW);
            // Floor of 1000 Hz. For example, span 5000 would give 500, which is raised to 1000.
            if(mMeasureBW < 1000) {
                mMeasureBW = 1000;
            }
            Log.d("SpectrumControl", " RE> tracking needToReset / mMeasureBW = " + mMeasureBW);

            // Recomputed because the position and width have just changed.
            mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);

            tv_measure_bw_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));

            tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw) + ": " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));

            tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mTrackingPosFreq)), true));

        }

        Log.d("SpectrumControl", " RE> tracking mMeasureBW = " + mMeasureBW);
        // The service needs the mode and position, then the width, before moveTrackingPosition
        // runs.
        mService.setmMeasureMode(mMeasureMode, mTrackingPos);
        mService.setChbw(mMeasureBW);

        moveTrackingPosition();
    }

    /*
 * Holds spectrum settings as strings in Hz and dB. Each change is mirrored into m_specData and
 * then pushed to the chart.
 */



    //   =============== Converting Common Method ===============

    public void updatePreamp() {
        String s = "Off";
        // Only the exact string "Off" takes the switch-on branch. Any other stored value,
        // including the initial "0", takes the switch-off branch.
        if (mPreamp.equals("Off")) {
            // Preamp cannot be switched on above 20 dB attenuation
            if (Integer.parseInt(mAtten) > 20) {
                Toast.makeText(this, R.string.specCtrl_toast_err_invalidpreamp_ca5g, Toast.LENGTH_LONG).show();
                return;
            }
            s = "On";
            iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            if (m_isTAGSModeOn)
            {
                if (m_bRANTAGSEnable == false)
                    strCmd = "TAGS:AMPlitude:PREAmp:FIRSt On";
                else
                    strCmd = "RAN:AMPlitude:PREAmp:FIRSt On";

                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
            }
            else{
                strCmd = "INTERference:AMPlitude:PREAmp:FIRSt On";
                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
                strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt On";
                sendEquip5GPacket("nPreampMode","SPECtrum:AMPlitude:PREAmp:FIRSt On", 0x02, null);
            }
            // This stores the new state in mPreamp, which the next toggle reads, and redraws the
            // chart.
            updateSpectrumValue(STR_PREAMP,"On");
        } else {
            iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            if (m_isTAGSModeOn)
            {
                if (!m_bRANTAGSEnable)
                    strCmd = "TAGS:AMPlitude:PREAmp:FIRSt Off";
                else
                    strCmd = "RAN:AMPlitude:PREAmp:FIRSt Off";

                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);

            }
            else {
                strCmd = "INTERference:AMPlitude:PREAmp:FIRSt Off";
                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
                strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt Off";
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
            }
            updateSpectrumValue(STR_PREAMP,"Off");
        }
        Log.d("SpectrumControl", " >> SpectrumControl preamp value = " + s + " / " + mPreamp);
    }

    public void updatePreamp2() {
        String s = "Off";
        if (mPreamp2.equals("Off")) {
            // The same attenuation limit as the first preamp applies before switching on.
            if (Integer.parseInt(mAtten) > 20) {
                Toast.makeText(this, R.string.specCtrl_toast_err_invalidpreamp_ca5g, Toast.LENGTH_LONG).show();
                return;
            }
            s = "On";
            iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            if (m_isTAGSModeOn)
            {
                if (!m_bRANTAGSEnable)
                    strCmd = "TAGS:AMPlitude:PREAmp:SECond On";
                else
                    strCmd = "RAN:AMPlitude:PREAmp:SECond On";

                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode", strCmd, 0x02, null);
            }
            else{
                strCmd = "INTERference:AMPlitude:PREAmp:SECOnd On";
                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
                strCmd = "SPECtrum:AMPlitude:PREAmp:SECond On";
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
            }
            updateSpectrumValue(STR_PREAMP2,"On");
        } else {
            iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            if (m_isTAGSModeOn)
            {
                if (!m_bRANTAGSEnable)
                    strCmd = "TAGS:AMPlitude:PREAmp:SECond Off";
                else
                    strCmd = "RAN:AMPlitude:PREAmp:SECond Off";
                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode", strCmd, 0x02, null);
            }
            else{
                strCmd = "INTERference:AMPlitude:PREAmp:SECOnd Off";
                Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
                strCmd = "SPECtrum:AMPlitude:PREAmp:SECond Off";
                sendEquip5GPacket("nPreampMode",strCmd, 0x02, null);
            }
            updateSpectrumValue(STR_PREAMP2,"Off");
        }
        Log.d("SpectrumControl", " >> SpectrumControl preamp value = " + s + " / " + mPreamp);
    }

    public void updateBWAuto(String s_span) {

        BigDecimal val = new BigDecimal(s_span);
        double dTmp = val.doubleValue();

        if (mRBWMode.equals("Auto")) {
            // Auto RBW is 1% of the span, stepped in MHz and converted back to Hz. A span of 1 MHz
            // passes 0.01 to findBWStep.
            dTmp = dTmp*0.01;
            Log.d("SpectrumControl", "Calculated bef RBW = " + dTmp);
            dTmp = EagleeyeConvert.findBWStep(dTmp*1.0e-6, 3.0, 0.001);
            dTmp*=1e6;
            // Double.toString always includes a fraction, for example "10000.0". At 1e7 and above
            // it switches to exponent form, such as "1.0E7", so readers of mRBW and mVBW must
            // parse these as doubles.
            String sRBW = String.valueOf(dTmp);
            Log.d("SpectrumControl", "Calculated after RBW = " + sRBW);
            mRBW = sRBW;
            m_specData.setnRBW(mRBW);
        }

        // This runs after the RBW step so it uses the RBW just computed. VBW is RBW times the
        // VBW/RBW ratio.
        if (mVBWMode.equals("Auto")) {
            dTmp = Double.parseDouble(mRBW)*Double.parseDouble(mVBWRBW);
            Log.d("SpectrumControl", "Calculated bef VBW = " + dTmp);
            dTmp = EagleeyeConvert.findBWStep(dTmp*1.0e-6, Double.parseDouble(mRBW), 0.000001);
            dTmp*=1e6;
            String sVBW = String.valueOf(dTmp);
            Log.d("SpectrumControl", "Calculated after VBW = " + sVBW);
            mVBW = sVBW;
            m_specData.setnVBW(mVBW);
        }
    }

    public void updateMarkerValue(String s_param,String s_value) {

        double dTmp;
        double dSpan = Double.parseDouble(mSpan);
        // With grouping off, thousand separators stay out of the stored strings, which are parsed
        // again with Double.parseDouble. Output uses a dot and at most three fraction digits.
        NumberFormat formatter = NumberFormat.getInstance(java.util.Locale.US);
        formatter.setGroupingUsed(false);

        try
        {
            // Marker moves keep the span fixed and shift the other two edges, with no 9 kHz to 6
            // GHz clamp. Centre 100 MHz with span 1 MHz gives 99.5 MHz to 100.5 MHz.
            if(s_param.equals(STR_CENTERFREQ))
            {
                BigDecimal val = new BigDecimal(s_value);
                dTmp = val.doubleValue();

                Log.d("SpectrumControl", "cal_marker center = " + formatter.format(dTmp)+ " / " + formatter.format(dSpan));
                mCenterFreq = formatter.format(dTmp);
                m_specData.setLiCenterFreq(mCenterFreq);
                mStartFreq = formatter.format(dTmp - (dSpan * 0.5));
                Log.d("SpectrumControl", "cal_marker Center->mStartFreq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);
                mStopFreq = formatter.format(dTmp + (dSpan * 0.5));
                Log.d("SpectrumControl", "cal_marker Center->mStopFreq = " + mStopFreq);
                m_specData.setLiStopFreq(mStopFreq);
            }

            if(s_param.equals(STR_STARTFREQ))
            {
                BigDecimal val = new BigDecimal(s_value);
                dTmp = val.doubleValue();
                Log.d("SpectrumControl", "cal_marker input = " + formatter.format(dTmp)+ " / " + dSpan);
                mStartFreq = formatter.format(dTmp);
                m_specData.setLiStartFreq(mStartFreq);
                mCenterFreq = formatter.format(dTmp+(dSpan / 2));
                m_specData.setLiCenterFreq(mCenterFreq);
                Log.d("SpectrumControl", "cal_marker start->mCenterFreq = " + mCenterFreq);
                mStopFreq = formatter.format(dTmp+dSpan);
                m_specData.setLiStopFreq(mStopFreq);
                Log.d("SpectrumControl", "cal_marker start->mStopFreq = " + mStopFreq);

            }

            if(s_param.equals(STR_STOPFREQ))
            {
                BigDecimal val = new BigDecimal(s_value);
                dTmp = val.doubleValue();
                Log.d("SpectrumControl", "cal_marker input = " + formatter.format(dTmp)+ " / " + dSpan);
                mStopFreq = formatter.format(dTmp);
                m_specData.setLiStopFreq(mStopFreq);
                mCenterFreq = formatter.format(dTmp-(dSpan / 2));
                m_specData.setLiCenterFreq(mCenterFreq);
                Log.d("SpectrumControl", "cal_marker stop->mCenterFreq = " + mCenterFreq);
                mStartFreq = formatter.format(dTmp-dSpan);
                Log.d("SpectrumControl", "cal_marker stop->mStartFreq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);
            }

        }
        catch (NumberFormatException e) {
            Log.d("SpectrumControl", " updateMarkerValue #Err " + e.getMessage());
        }

        updateChart5G(m_specData);
    }



    //    ====================================================

    public void updateSpectrumValue(String s_param,String s_value) {

        // These are the values from before this update, and the start and stop branches rely on
        // them. They are parsed outside the try, so a bad stored value throws out of the method.
        double dStart = Double.parseDouble(mStartFreq);
        double dStop = Double.parseDouble(mStopFreq);
        double dCenterFreq = Double.parseDouble(mCenterFreq);
        double dSpan = Double.parseDouble(mSpan);

        Log.d("SpectrumControl", "updateSpectrumValue = " + s_param+ " / " + s_value);

        NumberFormat formatter = NumberFormat.getInstance(java.util.Locale.US);
        formatter.setGroupingUsed(false);

        try
        {
            if(s_param.equals(STR_CENTERFREQ))
            {
                BigDecimal val = new BigDecimal(s_value);
                double dTmp;
                dTmp = val.doubleValue();

                Log.d("SpectrumControl", "cal_freq center = " + formatter.format(dTmp)+ " / " + formatter.format(dSpan));
                mCenterFreq = formatter.format(dTmp);
                m_specData.setLiCenterFreq(mCenterFreq);
                double dBias = dTmp + dSpan*0.5;
                if( dBias > 6000*1.0e6)
                {
                    // The stop edge may not pass 6 GHz, so the span shrinks to twice the room left
                    // above the centre. With centre 5.9 GHz and span 400 MHz, the stop edge would
                    // be 6.1 GHz, so span becomes 200 MHz, start 5.8 GHz and stop 6 GHz.
                    mSpan = formatter.format((6000*1.0e6 - dTmp)*2);
                    Log.d("SpectrumControl", "cal_freq Center->mSpan = " + mSpan);
                    m_specData.setLiSpan(mSpan);
                    dSpan = Double.parseDouble(mSpan);
                }

                // The low side only clamps the start edge to 9 kHz and leaves the span unchanged,
                // so near the bottom the centre is no longer midway between start and stop.
                dBias = dTmp - dSpan*0.5;
                if(dBias<9000){
                    dBias = 9000;
                }
                else if( dBias> 5.999999e9){
                    dBias = 5.999999e9;
                }
                mStartFreq = formatter.format(dBias);
                Log.d("SpectrumControl", "cal_freq Center->mStartFreq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);

                dBias = dTmp +dSpan*0.5;
                if( dBias> 6000*1.0e6 ){
                    dBias =6000*1.0e6;
                }

                mStopFreq = formatter.format(dBias);
                Log.d("SpectrumControl", "cal_freq Center->mStopFreq = " + mStopFreq);
                m_specData.setLiStopFreq(mStopFreq);
            }

            if(s_param.equals(STR_STARTFREQ))
            {
                BigDecimal val = new BigDecimal(s_value);
                double dTmp;
                double dBias = 1000;
                dTmp = val.doubleValue();
                mStartFreq = formatter.format(dTmp);
                m_specData.setLiStartFreq(mStartFreq);
                Log.d("SpectrumControl", "cal_freq start->mSpan = " + dStop+ " / " + dTmp);
                // The stop edge stays where it was and the span is whatever lies between. If the
                // new start is at or above the old stop, the span falls back to 1000 Hz. Start 90
                // MHz with stop 110 MHz gives span 20 MHz and centre 100 MHz.
                if( dStop > dTmp) { dBias = dStop - dTmp;}
                mSpan = formatter.format(dBias);
                m_specData.setLiSpan(mSpan);
                Log.d("SpectrumControl", "cal_freq start->mSpan = " + mSpan);
                updateBWAuto(mSpan);
                mCenterFreq = formatter.format(dTmp + dBias/2);
                m_specData.setLiCenterFreq(mCenterFreq);
                Log.d("SpectrumControl", "cal_freq start->mCenterFreq = " + mCenterFreq);
                // Only the stop edge is clamped to 6 GHz, so after a clamp the stored span and
                // centre still come from the unclamped stop.
                dBias = dTmp + dBias;
                if( dBias> 6000*1.0e6 ){
                    dBias =6000*1.0e6;
                }
                mStopFreq = formatter.format(dBias);
                m_specData.setLiStopFreq(mStopFreq);
                Log.d("SpectrumControl", "cal_freq start->mStopFreq = " + mStopFreq);
            }

            if(s_param.equals(STR_STOPFREQ))
            {
                BigDecimal val = new BigDecimal(s_value);
                double dTmp;
                double dBias=1000;
                dTmp = val.doubleValue();
                mStopFreq = formatter.format(dTmp);
                m_specData.setLiStopFreq(mStopFreq);
                // This mirrors the start case. The old start stays fixed, and the span falls back
                // to 1000 Hz when the new stop is at or below it. The start edge is then clamped
                // to 9 kHz.
                if( dStart < dTmp) { dBias = dTmp - dStart;}
                mSpan = formatter.format(dBias);
                m_specData.setLiSpan(mSpan);
                Log.d("SpectrumControl", "cal_freq stop->mSpan = " + mSpan);
                updateBWAuto(mSpan);
                mCenterFreq = formatter.format(dTmp-dBias / 2);
                m_specData.setLiCenterFreq(mCenterFreq);
                Log.d("SpectrumControl", "cal_freq stop->mCenterFreq = " + mCenterFreq);
                dBias = dTmp-dBias;
                if( dBias<9000){
                    dBias =9000;
                }
                mStartFreq = formatter.format(dBias);
                Log.d("SpectrumControl", "cal_freq stop->mStartFreq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);
            }



            if(s_param.equals(STR_SPAN))
            {
                BigDecimal val = new BigDecimal(s_value);
                double dTmp;
                dTmp = val.doubleValue();
                // With gated sweep on, the value goes only to the gate span and mSpan keeps its
                // old value. Start, stop and centre are still rebuilt from the new value.
                if(mTDD_isGatedSweepOn)
                {
                    Log.d("SpectrumControl", "cal_freq input tdd dfValue = " + dTmp);
                    s_value = formatter.format(dTmp);
                    mTDD_Span = s_value;
                    m_specData.setLiSpanGate(mTDD_Span);
                    Log.d("SpectrumControl", "cal_freq input tdd span = " + mTDD_Span);
                }
                else {
                    mSpan = formatter.format(dTmp);
                    m_specData.setLiSpan(mSpan);
                }
                double dStart0 = dCenterFreq - (dTmp*0.5);
                if(dStart0<9000){
                    dStart0 = 9000;
                }
                mStartFreq = formatter.format(dStart0);
                Log.d("SpectrumControl", "cal_freq span->Start Freq = " + mStartFreq);
                m_specData.setLiStartFreq(mStartFreq);
                // If the stop edge would pass 6 GHz, it is pinned there and the start moves down
                // so the full span is kept. Centre 5.95 GHz with span 200 MHz gives start 5.8 GHz,
                // stop 6 GHz and centre 5.9 GHz.
                double dStop0 = dStart0 + dTmp ;
                if(dStop0>6000*1.0e6){
                    dStop0 = 6000*1.0e6;
                    dStart0 = dStop0 - dTmp;
                    mStartFreq = formatter.format(dStart0);
                    Log.d("SpectrumControl", "cal_freq span->Start Freq = " + mStartFreq);
                    m_specData.setLiStartFreq(mStartFreq);
                }
                mStopFreq = formatter.format(dStop0);
                Log.d("SpectrumControl", "cal_freq span->Stop Freq = " + mStopFreq);
                m_specData.setLiStopFreq(mStopFreq);
                // The centre is recomputed from the final start, so it follows any clamp above.
                dCenterFreq = dStart0 + dTmp*0.5;
                mCenterFreq = formatter.format(dCenterFreq);
                Log.d("SpectrumControl", "cal_freq span->Center Freq = " + mCenterFreq);
                m_specData.setLiCenterFreq(mCenterFreq);

                if (mRBWMode.equals("Auto")) {
                    dTmp = dTmp*0.01;
                    Log.d("SpectrumControl", "Calculated bef BW = " + dTmp);
                    dTmp = EagleeyeConvert.findBWStep(dTmp*1.0e-6, 3.0, 0.001);
                    dTmp*=1e6;
                    String sRBW = String.valueOf(dTmp);
                    Log.d("SpectrumControl", "Calculated after RBW = " + sRBW);
                    mRBW = sRBW;
                    m_specData.setnRBW(mRBW);
                }

                if (mVBWMode.equals("Auto")) {
                    dTmp = Double.parseDouble(mRBW)*Double.parseDouble(mVBWRBW);
                    dTmp = EagleeyeConvert.findBWStep(dTmp*1.0e-6, Double.parseDouble(mRBW), 0.000001);
                    dTmp*=1e6;
                    String sVBW = String.valueOf(dTmp);
                    Log.d("SpectrumControl", "Calculated after VBW = " + sVBW);
                    mVBW = sVBW;
                    m_specData.setnVBW(mVBW);
                }

            }
        }
        catch (NumberFormatException e) {
            Log.d("SpectrumControl", " updateSpectrumValue #Err " + e.getMessage());
        }

        // These settings are handled outside the try, so they are still stored and pushed to the
        // chart after a frequency value fails to parse.
        if(s_param.equals(STR_REF)) {mRefLevel = s_value; m_specData.setfRefLevel(mRefLevel);}
        if(s_param.equals(STR_SCALE)) {
            mScale = s_value;
            m_specData.setnScaleDiv(mScale);
        }
        if(s_param.equals(STR_PREAMP)) {
            mPreamp = s_value;
            m_specData.setnPreampMode(mPreamp);
        }
        if(s_param.equals(STR_PREAMP2)) {
            mPreamp2 = s_value;
            m_specData.setnPreamp2Mode(mPreamp2);
        }
        if(s_param.equals(STR_ATTEN)) {
            mAtten = s_value;
            m_specData.setnAttenuation(mAtten);
        }
        if(s_param.equals(STR_ATTENMODE)) {

            // Only "Manual" maps to "1". Any other text, including an empty string, maps to "0".
            if (s_value.equals("Manual"))
                mAttenMode = "1";
            else
                mAttenMode = "0";

            m_specData.setnAttenuationMode(mAttenMode);
        }
        if(s_param.equals(STR_EXTOFF)) {
            mExoff = s_value;
            m_specData.setfExternalOffset(mExoff);
        }
        if(s_param.equals(STR_EXTOFFMODE)) {
            mExoffMode = s_value;
            m_specData.setnExternalOffsetMode(s_value);
        }
        if(s_param.equals(STR_RBW)) {
            mRBW = s_value;
            m_specData.setnRBW(mRBW);

            // A manual RBW change only refreshes VBW when VBW is on Auto. updateBWAuto leaves RBW
            // alone unless RBW is also on Auto.
            if (mVBWMode.equals("Auto")) {
                updateBWAuto(mSpan);
            }
        }
        if(s_param.equals(STR_VBW)) {
            mVBW = s_value;
            m_specData.setnVBW(mVBW);
        }
        if(s_param.equals(STR_RBWMODE)) {
            mRBWMode = s_value;
            m_specData.setnRBWMode(mRBWMode);
            if (mRBWMode.equals("Auto")) {updateBWAuto(mSpan);}
        }

        if(s_param.equals(STR_VBWMODE)) {
            mVBWMode = s_value;
            m_specData.setnVBWMode(mVBWMode);
            if (mVBWMode.equals("Auto")) {updateBWAuto(mSpan);}
        }

        if(s_param.equals(STR_VBWRBW)) {
            mVBWRBW = s_value;
            Log.d("SpectrumControl", "input mRBWVBW = " + mVBWRBW);
            m_specData.setnVBWRBW(mVBWRBW);
            if (mVBWMode.equals("Auto")) {updateBWAuto(mSpan);}
        }

        if(s_param.equals(STR_AVERAGE)) {mAVG = s_value;  m_specData.setnAverage(mAVG);}
        if(s_param.equals(STR_SWEEP)) {
            mSweep = s_value;
            // Only "Normal" maps to mode 0, and everything else maps to 1. The raw text stored
            // just above is replaced by the mode number.
            if (s_value.equals("Normal")) {mSweepMode = 0;} else {mSweepMode = 1;}
            mSweep=String.valueOf(mSweepMode);

            Log.d("SpectrumControl", "updateSpectrumValue mSweepMode = " + mSweepMode + " / " + mSweep + " / " + s_value);

            m_specData.setnSweepMode(mSweep);
        }
        // The gated sweep mode is always read back from the setup data, never set from s_value.
        mGatedSweepMode = m_specData.getnGatedSweepMode();

        Log.d("SpectrumControl", "updateSpectrumValue mSpan = " + m_specData.getLiSpan());

        updateChart5G(m_specData);
    }

    public static String FloatToString(Float number){
        if(number == null)
            return null;
        if(number.isNaN() || number.isInfinite())
            return number.toString();
        // Both 0.0 and -0.0 return "0" here.
        if(number == 0.0)
            return "0";
        // Use big decimal to strip trailing 0s and print normal String
        return new BigDecimal(number.toString()).stripTrailingZeros().toPlainString();
    }

    //    =============== Service via Chart Service Method ===============

    public void moveTrackingPosition() {

        // mService must be set before this is called. Measure modes 1 and 2 both also adjust the
        // bar width.
        mService.setmMeasureMode(mMeasureMode,mTrackingPos);

        if (mMeasureMode == 1) {
            setChpBarWidth();
        }
        else if (mMeasureMode == 2) {
            setChpBarWidth();
        }

    }

    /*
 * Spectrum control screen: sensitivity, sweep and TDD settings, reading and
 * saving their preferences, updating their on-screen controls and sending
 * them to the instrument.
 */


	/**
	 * @param value "auto" or a bandwidth value
	 */
	public void setSensitivityBWValue(String value) {

		// mBWValue 0 edits RBW and 1 edits VBW. "auto" only switches the mode to "0" and keeps the
		// previous bandwidth value.
		if (mBWValue == 0) {

			if (value.equals("auto")) {
				mSensitivity_RbwMode = "0";
			} else {
				mSensitivity_RbwMode = "1";
				mSensitivity_Rbw = value;
			}

			if (mSensitivity_RbwMode.equals("0")) {
				iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
			} else {
				iv_sensitivity_rbw_auto.setVisibility(View.GONE);
			}

		} else if (mBWValue == 1) {
			if (value.equals("auto")) {
				mSensitivity_Vbw_Mode = "0";
			} else {
				mSensitivity_Vbw_Mode = "1";
				mSensitivity_Vbw = value;
			}
		}

		Log.d("SpectrumControl", "sensitivity rbw mode = " + mSensitivity_RbwMode);
		Log.d("SpectrumControl", "sensitivity rbw = " + mSensitivity_Rbw);

		// Runs for both RBW and VBW, so the flipper always returns to child 12 and the RBW row is
		// redrawn.
		SpectrumControl.this.btmFlipper.setDisplayedChild(12);
		this.updateSensitivityMode(1, mSensitivity_Rbw);
	}

	public void updateSweepMode(int value) {
		if(value == 1) {
			mSweepMode = 1;
			iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
		} else {
			mSweepMode = 0;
			iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
		}
	}

	/**
	 * Toggles between normal (0) and fast (1). Switching to fast is refused while gated sweep is
	 * on, leaving mSweepMode unchanged.
	 */
	public void setSweepMode() {


		String strValue = "";
		if (mSweepMode == 0) {

			if (mTDD_isGatedSweepOn) {
				Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_gatedsweepfast,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if(mTargetType.equals("CA4G")) {
				// For CA4G, mRBW must hold an integer string. Integer.parseInt throws
				// NumberFormatException on a decimal value, even though the log line alone would
				// trigger it.
				Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Integer.parseInt(mRBW));
			} else {
				Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Float.parseFloat(mRBW));
			}

			// RBW above 30000 blocks fast sweep on CA4G. The default mRBW of "100000" is already
			// over this limit, so fast sweep stays refused until mRBW is lowered.
			if(mTargetType.equals("CA4G") && Integer.parseInt(mRBW) > 30000) {
				Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_invalid_sweep_rbw,
						Toast.LENGTH_SHORT).show();
				return;
			}

			mSweepMode = 1;
			strValue = "Fast";

			// On CA4G the icon is not changed here; only the numeric mode is sent.
			if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
				iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
			}
		} else {
			mSweepMode = 0;
			strValue = "Normal";

			if(mTargetType.equals("CA4G")) {
				Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Integer.parseInt(mRBW));
			} else {
				Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Float.parseFloat(mRBW));
			}

			if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
				iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
			}
		}

		if(mTargetType.equals("CA4G")) {
			sendEquipSetupPacket("nSweepMode", String.valueOf(mSweepMode), null);
		} else {
			// Non-CA4G targets receive the same sweep type twice, once for the spectrum and once
			// for the interference measurement.
			strCmd = "SPECtrum:SWEEp:TYPE " + strValue;
			sendEquip5GPacket("nSweepMode", strCmd, 2,
					null);

			Log.d("SpectrumControl",
					"SpectrumControl setSweepMode value = " + strValue);

			strCmd = "INTERference:SWEEp:TYPE " + strValue;
			sendEquip5GPacket("nSweepMode", strCmd, 2, null);
			updateSpectrumValue(STR_SWEEP, strValue);
		}

	}

	/**
	 * Unlike updateSweepMode, this also sends the mode to CA4G equipment. Other targets get only
	 * the icon change.
	 */
	public void updateSweepModeAuto(int value) {
		if(value == 1) {
			mSweepMode = 1;
			iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
		} else {
			mSweepMode = 0;
			iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
		}

		if(mTargetType.equals("CA4G")) {
			sendEquipSetupPacket("nSweepMode", String.valueOf(mSweepMode), null);
		}
	}

	public void setAttenstatus(String value) {
		// Any value other than "0" (auto) or "1" (manual) leaves the icon and mode unchanged.
		if (value.equals("0")) {
			iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
			mSensitivity_AttenMode = "0";
		} else if (value.equals("1")) {
			iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
			mSensitivity_AttenMode = "1";
		}
	}

	public void setPreampstatus(String value) {
		// While attenuation is above 10 dB, turning the preamp on ("1") is refused and only the
		// toast appears. This also holds when refreshSensitivyMode_SP passes a stored "1", so the
		// preamp icon is not updated there.
		if (value.equals("1")
				&& Double.parseDouble(mSensitivity_Atten) > 10) {
			Toast.makeText(SpectrumControl.this,
					R.string.specCtrl_toast_err_invalidpreamp,
					Toast.LENGTH_LONG).show();
			return;
		}

		if (value.equals("1")) {
			iv_sensitivity_preamp_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
			mSensitivity_Preamp = "1";
		} else if (value.equals("0")) {
			iv_sensitivity_preamp_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
			mSensitivity_Preamp = "0";
		}
	}

	/**
	 * Any value other than "0" (normal) or "1" (fast) leaves the state unchanged.
	 */
	public void setSweepstatus(String value) {
		if (value.equals("0")) {
			iv_sensitivity_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
			mSensitivity_Sweep = "0";
		} else if (value.equals("1")) {
			iv_sensitivity_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
			mSensitivity_Sweep = "1";
		}
	}


	public void refreshSensitivyMode_SP(int mode) {
		mSensitivityMode = mode;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		// Any mode other than 0 loads the high set. These defaults must stay equal to those
		// written by InitDefaultSensitivityMode.
		if (mSensitivityMode == 0) {
			mSensitivity_Span = prefs.getString("normal_span", "2000000");
			mSensitivity_Rbw = prefs.getString("normal_rbw", "1000000");
			mSensitivity_RbwMode = prefs.getString("normal_rbwmode", "1");
			mSensitivity_Atten = prefs.getString("normal_atten", "10");
			mSensitivity_AttenMode = prefs.getString("normal_attenmode", "0");
			mSensitivity_Preamp = prefs.getString("normal_preamp", "0");
			mSensitivity_Sweep = prefs.getString("normal_sweepmode", "0");
		} else {
			mSensitivity_Span = prefs.getString("high_span", "10000000");
			mSensitivity_Rbw = prefs.getString("high_rbw", "100000");
			mSensitivity_RbwMode = prefs.getString("high_rbwmode", "1");
			mSensitivity_Atten = prefs.getString("high_atten", "0");
			mSensitivity_AttenMode = prefs.getString("high_attenmode", "1");
			mSensitivity_Preamp = prefs.getString("high_preamp", "1");
			mSensitivity_Sweep = prefs.getString("high_sweepmode", "1");
		}

		if (mSensitivityMode == 0) {
			iv_sensitivity_mode_switch
					.setImageResource(R.drawable.map_spectrum_control_sensitivitymode_switch_normal_vertical);
		} else if (mSensitivityMode == 1) {
			iv_sensitivity_mode_switch
					.setImageResource(R.drawable.map_spectrum_control_sensitivitymode_switch_high_vertical);
		}

		//update sensitivity values
		String strvalue = EagleeyeConvert.convertToStringRepresentation(Double
				.parseDouble(mSensitivity_Span), true);
		tv_sensitivity_span.setText(strvalue);

		// Sensitivity - RBW Auto Or Manual
		if (mSensitivity_RbwMode.equals("0")) {
			iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
		} else {
			iv_sensitivity_rbw_auto.setVisibility(View.GONE);
		}

		strvalue = EagleeyeConvert.convertToStringRepresentation(Double
				.parseDouble(mSensitivity_Rbw), false);
		tv_sensitivity_rbw.setText(strvalue);

		// setAtten Auto Or Manual
		this.setAttenstatus(mSensitivity_AttenMode);

		// Atten Value
		strvalue = mSensitivity_Atten + " dB";
		tv_sensitivity_atten.setText(strvalue);

		// Set Preamp
		this.setPreampstatus(mSensitivity_Preamp);
		// Set Sweep
		this.setSweepstatus(mSensitivity_Sweep);
	}

	/**
	 * param selects the row: 0 span, 1 RBW, 2 attenuation, 3 preamp, 4 sweep. Other values only
	 * log. value is used only by cases 3 and 4.
	 */
	public void updateSensitivityMode(int param, String value) {

		Log.d("SpectrumControl", "updateSensitivityMode --- " + param + " / " + value);

		String strvalue = "";
		switch (param) {
		case 0: // Span
			strvalue = EagleeyeConvert.convertToStringRepresentation(Double
					.parseDouble(mSensitivity_Span), true);
			Log.d("SpectrumControl", "strvalue --- " + strvalue);
			tv_sensitivity_span.setText(strvalue);
			break;
		case 1: // RBW
			if (mSensitivity_RbwMode.equals("0")) {
				iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
			} else {
				iv_sensitivity_rbw_auto.setVisibility(View.GONE);
			}
			strvalue = EagleeyeConvert.convertToStringRepresentation(Double
					.parseDouble(mSensitivity_Rbw), false);
			tv_sensitivity_rbw.setText(strvalue);
			break;

		case 2: // Atten
			// Only the icon depends on the mode; the text is the same in both branches.
			if (mSensitivity_AttenMode.equals("0")) {
				iv_sensitivity_atten_switch
						.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
				strvalue = mSensitivity_Atten + " dB";
				tv_sensitivity_atten.setText(strvalue);
			} else {
				iv_sensitivity_atten_switch
						.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
				strvalue = mSensitivity_Atten + " dB";
				tv_sensitivity_atten.setText(strvalue);
			}
			break;

		case 3: // Preamp
			this.setPreampstatus(value);
			break;

		case 4: // Sweep
			this.setSweepstatus(value);
			break;
		}

	}

	public void setSensitivyMode(int param) {
		Log.d("SpectrumControl",
				"setSensitiviyMode --- Span : " + mSensitivity_Span);
		Log.d("SpectrumControl", "setSensitiviyMode --- RbwMode : "
				+ mSensitivity_RbwMode);
		Log
				.d("SpectrumControl", "setSensitiviyMode --- Rbw : "
						+ mSensitivity_Rbw);
		Log.d("SpectrumControl", "setSensitiviyMode --- AttenMode : "
				+ mSensitivity_AttenMode);
		Log.d("SpectrumControl", "setSensitiviyMode --- Atten : "
				+ mSensitivity_Atten);
		Log.d("SpectrumControl", "setSensitiviyMode --- Preamp : "
				+ mSensitivity_Preamp);
		Log
				.d("SpectrumControl", "setSensitiviyMode --- Sweep : "
						+ mSensitivity_Sweep);

		if (mTargetType.equals("CA4G")) {
			sendEquipSensitiviyPacket();
		} else {
			sendSensitivity5GSetup();
		}

		// Only non-CA4G targets mirror the new values into the spectrum display. Preamp shows
		// "Off" only for "0"; any other value shows "On".
		if (!mTargetType.equals("CA4G")) {
			updateSpectrumValue(STR_SPAN, mSensitivity_Span);
			updateSpectrumValue(STR_RBW, mSensitivity_Rbw);
			updateSpectrumValue(STR_ATTEN, mSensitivity_Atten);
			String strPreamp;
			if (mSensitivity_Preamp.equals("0")) {
				strPreamp = "Off";
			} else {
				strPreamp = "On";
			}
			updateSpectrumValue(STR_PREAMP, strPreamp);
		}
	}

	public void saveSenstivityMode_SP() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		SharedPreferences.Editor editor = prefs.edit();

		// "sensitivitymode" is written along with the set. The values for the other mode are left
		// untouched.
		if (mSensitivityMode == 0) {
			editor.putString("sensitivitymode", "0");
			editor.putString("normal_span", mSensitivity_Span);
			editor.putString("normal_rbw", mSensitivity_Rbw);
			editor.putString("normal_rbwmode", mSensitivity_RbwMode);
			editor.putString("normal_atten", mSensitivity_Atten);
			editor.putString("normal_attenmode", mSensitivity_AttenMode);
			editor.putString("normal_preamp", mSensitivity_Preamp);
			editor.putString("normal_sweepmode", mSensitivity_Sweep);
			Toast.makeText(this, R.string.sensitivity_mode_normal_applied,
					Toast.LENGTH_SHORT).show();
		} else {
			editor.putString("sensitivitymode", "1");
			editor.putString("high_span", mSensitivity_Span);
			editor.putString("high_rbw", mSensitivity_Rbw);
			editor.putString("high_rbwmode", mSensitivity_RbwMode);
			editor.putString("high_atten", mSensitivity_Atten);
			editor.putString("high_attenmode", mSensitivity_AttenMode);
			editor.putString("high_preamp", mSensitivity_Preamp);
			editor.putString("high_sweepmode", mSensitivity_Sweep);
			Toast.makeText(this, R.string.sensitivity_mode_high_applied,
					Toast.LENGTH_SHORT).show();
		}

		// apply() writes to disk asynchronously; the in-memory preferences change immediately.
		editor.apply();
	}

	public void InitDefaultSensitivityMode() {
		mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = mSP.edit();

		// Defaults are written once. "initial" is set to "1" in the same commit, so later calls
		// skip this block and keep any user changes.
		String initial_flag = mSP.getString("initial", "0");
		if (initial_flag.equals("0")) {

			Log.d("SpectrumControl", "init default sensitivity mode values");

			editor.putString("normal_span", "2000000");
			editor.putString("normal_rbw", "1000000");
			editor.putString("normal_rbwmode", "1");
			editor.putString("normal_atten", "10");
			editor.putString("normal_attenmode", "0");
			editor.putString("normal_preamp", "0");
			editor.putString("normal_sweepmode", "0");

			editor.putString("high_span", "10000000");
			editor.putString("high_rbw", "100000");
			editor.putString("high_rbwmode", "1");
			editor.putString("high_atten", "0");
			editor.putString("high_attenmode", "1");
			editor.putString("high_preamp", "1");
			editor.putString("high_sweepmode", "1");

			editor.putString("initial", "1");

			editor.apply();
		} else {
			Log.d("SpectrumControl", ">>> Skipped initialization!!");
		}
	}

	private void setChangeGatedSweepMenu() {
		if (mTargetType.equals("CA4G")) {
			// Child indices must match the flipper layout order.
			btmFlipper.setDisplayedChild(14);
		} else {
			// CA5G tdd menu
			btmFlipper.setDisplayedChild(15);
		}
	}

	private void UpdateTddSetting() {

		Log.d("SpectrumControl", "Std Signal = " + mTDD_StdSignal);

		// LTE and WiMAX (0, 1) set mTDD_StdManual true, and 2 or 3 set it false. Other values keep
		// the previous flag and icons.
		switch (mTDD_StdSignal) {
		case 0: //LTE
			tv_tdd_stdsignal_value.setVisibility(View.GONE);
			if (mTargetType.equals("CA4G")) {
				iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
				iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_lte);
			}
			iv_tdd_period_auto
					.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
			mTDD_StdManual = true;
			break;

		case 1: //WiMAX
			tv_tdd_stdsignal_value.setVisibility(View.GONE);
			if (mTargetType.equals("CA4G")) {
				iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
				iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_wimax);
			}
			iv_tdd_period_auto
					.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
			mTDD_StdManual = true;
			break;

		case 2:
		case 3:
			tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);
			// The standard-signal switch is hidden and the manual icon set only on CA4G.
			if (mTargetType.equals("CA4G")) {
				iv_tdd_stdsignal_switch.setVisibility(View.GONE);
				iv_tdd_period_auto
						.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
			}
			mTDD_StdManual = false;
			break;
		default:
			break;
		}

		// Truncates to two decimals rather than rounding: "1.239" gives 123.9, floored to 123,
		// shown as "1.23". For negatives floor moves away from zero, so "-1.231" becomes "-1.24".
		// Gate period is shown as stored, without this truncation.
		mTDD_GateDelay = String.valueOf(Math.floor(
				Double.parseDouble(mTDD_GateDelay) * 100) / 100);
		mTDD_GateLength = String.valueOf(Math.floor(
				Double.parseDouble(mTDD_GateLength) * 100) / 100);

		tv_tdd_gatedelay_value.setText(mTDD_GateDelay + " ms");
		tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
		tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");

		// The sequence row is only ever shown here, never hidden.
		if (mTDD_SeqPopEnabled == true) {
			rl_tdd_sequence.setVisibility(View.VISIBLE);
		}
		rl_tdd_sequence_icon.setVisibility(View.VISIBLE);

		if (mTDD_isGatedSweepOn) {
			iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
			rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
		} else {
			iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
			rl_specctrl_tdd_block.setVisibility(View.GONE);
		}
	}

    /*
 * Activity holding the TDD gated-sweep settings as strings and mirroring them to the
 * spectrum-control views. mTargetType "CA4G" selects sendEquipGatedSweepPacket; any other target
 * builds text commands in strCmd.
 */


    /**
     * Mirrors the current standard, gate timing and switch state into the views. The views must be
     * bound and the four gate strings must be numeric before this runs.
     */
    private void UpdateTddSetting_Rev() {
        Log.d("SpectrumControl", "UpdateTddSetting_Rev Std Signal = " + mTDD_StdSignal);
        switch (mTDD_StdSignal) {
            // Case 0 has no statements and falls through into the WiMAX branch. Standard 0
            // therefore also shows the spinner, selects position 0 and sets manual mode.
            case 0:

            case 1: //WiMAX
                tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
                spinner_tdd_tech.setVisibility(View.VISIBLE);

                {
                    // std signal 3 sits at spinner position 2
                    int std = mTDD_StdSignal;
                    if (std == 3)
                        spinner_tdd_tech.setSelection(std - 1);
                    else
                        spinner_tdd_tech.setSelection(std);
                }
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                mTDD_StdManual = true;
                break;

            case 2: //LTE
                spinner_tdd_tech.setVisibility(View.GONE);
                tv_tdd_stdsignal_value_rev.setVisibility(View.VISIBLE);
                // Outside CA4G the standard-signal switch and the period image keep their previous
                // state.
                if (mTargetType.equals("CA4G")) {
                    iv_tdd_stdsignal_switch.setVisibility(View.GONE);
                    iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
                }
                mTDD_StdManual = false;
                break;

            case 3: //5G

                spinner_tdd_tech.setVisibility(View.VISIBLE);
                tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
                // Inside this case std is always 3, so the spinner always lands on position 2.
                int std = mTDD_StdSignal;
                if (std == 3)
                    spinner_tdd_tech.setSelection(std - 1);
                else
                    spinner_tdd_tech.setSelection(std);

                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                mTDD_StdManual = true;
                break;
        }

        // This truncates to two decimals rather than rounding: "1.379" becomes 1.37.
        // String.valueOf on a double always adds a fraction, so "10" becomes "10.0". All four
        // fields must already hold numeric text, because a null or non-numeric value throws from
        // parseDouble and nothing here catches it.
        mTDD_GateDelay = String.valueOf(Math.floor(Double.parseDouble(mTDD_GateDelay) * 100) / 100.0);
        mTDD_GateLength = String.valueOf(Math.floor(Double.parseDouble(mTDD_GateLength) * 100) / 100.0);
        mTDD_GateDelay2nd = String.valueOf(Math.floor(Double.parseDouble(mTDD_GateDelay2nd) * 100) / 100.0);
        mTDD_GateLength2nd = String.valueOf(Math.floor(Double.parseDouble(mTDD_GateLength2nd) * 100) / 100.0);

        Log.d("SpectrumControl", "delayrev UpdateTDD = " + m_nGateDelaySelection);
        // Selection 0 shows the first gate delay; any other value shows the second.
        if (m_nGateDelaySelection == 0)
            tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms");
        else
            tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay2nd + " ms");
        tv_tdd_gatelength_value_rev.setText(mTDD_GateLength + " ms");
        tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");


        // The sequence row is only ever made visible here and never hidden, while its icon is
        // always shown.
        if (mTDD_SeqPopEnabled) {
            rl_tdd_sequence.setVisibility(View.VISIBLE);

        }
        rl_tdd_sequence_icon.setVisibility(View.VISIBLE);

        if (mTDD_isGatedSweepOn == true) {
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
            rl_specctrl_tdd_block_rev.setVisibility(View.VISIBLE);
        } else {
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
            rl_specctrl_tdd_block_rev.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the gated-sweep flag and the per-standard span, RBW, VBW and gate timing from the
     * default shared preferences. Standard 0 uses the LTE keys with gate timing, 2 uses the LTE
     * keys without it, 1 is WiMAX and 3 is 5G. Any other value changes no field, but the final
     * delay-plus-length check still runs.
     */
    public void SetGatedSweepDefault(int nStdSignal) {
        Log.d("SpectrumControl", "SetGatedSweepDefault");
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The flag is false when the key is absent.
        mTDD_isGatedSweepOn = sPref.getBoolean("tdd_gatedsweep", false);
        Log.d("SpectrumControl", "#tdd mTDD_StdSignal = " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd techStd  = " + nStdSignal);
        switch (nStdSignal) {
            case 0:
                if (mTargetType.equals("CA4G")) {
                    mTDD_Span = sPref.getString("tdd_lte_span", "30");
                } else {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_lte_rbw", "100");
                mTDD_Vbw = sPref.getString("tdd_lte_vbw", "100");
                mTDD_GateDelay = sPref.getString("tdd_lte_gate_delay", "1.3");
                mTDD_GateLength = sPref.getString("tdd_lte_gate_length", "0.7");
                mTDD_GatePeriod = sPref.getString("tdd_lte_gate_period", "10");

                try {
                    if (mTargetType.equals("CA4G")) {
                        // In CA4G mode the span is truncated to six decimals by the same floor
                        // step. The default "30" becomes "30.0".
                        double span = Float.parseFloat(mTDD_Span) * 1000000;
                        span = Math.floor(span) / 1000000;
                        mTDD_Span = String.valueOf(span);
                    }
                    // The product is taken in float before being widened to double and floored.
                    // This truncates to two decimals, so 1.379 gives 1.37.
                    double delay = Float.parseFloat(mTDD_GateDelay) * 100;
                    delay = Math.floor(delay) / 100;
                    mTDD_GateDelay = String.valueOf(delay);

                    double length = Float.parseFloat(mTDD_GateLength) * 100;
                    length = Math.floor(length) / 100;
                    mTDD_GateLength = String.valueOf(length);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                Log.d("SpectrumControl", "#tdd mTDD_Span 1-1 = " + mTDD_Span);
                break;

            // This case reads only span, RBW and VBW. The gate fields keep whatever an earlier
            // call stored, and if none did, the parse after the switch gets null.
            case 2: //LTE
                if (mTargetType.equals("CA4G")) {
                    mTDD_Span = sPref.getString("tdd_lte_span", "30");
                } else {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_lte_rbw", "100");
                mTDD_Vbw = sPref.getString("tdd_lte_vbw", "100");
                break;
            case 1: //WiMAX
                if (mTargetType.equals("CA4G")) {
                    mTDD_Span = sPref.getString("tdd_wimax_span", "30");
                } else {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_wimax_rbw", "100");
                mTDD_Vbw = sPref.getString("tdd_wimax_vbw", "100");
                mTDD_GateDelay = sPref.getString("tdd_wimax_gate_delay", "3.8");
                mTDD_GateLength = sPref.getString("tdd_wimax_gate_length", "0.5");
                mTDD_GatePeriod = sPref.getString("tdd_wimax_gate_period", "10");

                try {
                    if (mTargetType.equals("CA4G")) {
                        double span = Float.parseFloat(mTDD_Span) * 1000000;
                        span = Math.floor(span) / 1000000;
                        mTDD_Span = String.valueOf(span);
                    }

                    double delay = Float.parseFloat(mTDD_GateDelay) * 100;
                    delay = Math.floor(delay) / 100;
                    mTDD_GateDelay = String.valueOf(delay);

                    double length = Float.parseFloat(mTDD_GateLength) * 100;
                    length = Math.floor(length) / 100;
                    mTDD_GateLength = String.valueOf(length);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                break;

            // In CA4G mode this case reads no span, so mTDD_Span keeps its earlier value.
            case 3: //5G NR TDD
                if (mTargetType.equals("CA4G") == false) {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_5gnr_rbw", "3");
                mTDD_Vbw = sPref.getString("tdd_5gnr_vbw", "3");
                mTDD_GateDelay = sPref.getString("tdd_5gnr_gate_delay", "1.8");
                mTDD_GateLength = sPref.getString("tdd_5gnr_gate_length", "1.2");
                mTDD_GateDelay2nd = sPref.getString("tdd_5gnr_gate_delay2nd", "3.6");
                mTDD_GateLength2nd = sPref.getString("tdd_5gnr_gate_length", "1.2");
                mTDD_GatePeriod = sPref.getString("tdd_5gnr_gate_period", "20");

                try {
                    double delay = Float.parseFloat(mTDD_GateDelay) * 100;
                    delay = Math.floor(delay) / 100;
                    mTDD_GateDelay = String.valueOf(delay);

                    double length = Float.parseFloat(mTDD_GateLength) * 100;
                    length = Math.floor(length) / 100;
                    mTDD_GateLength = String.valueOf(length);
                } catch (Exception e) {
                    e.getStackTrace();
                }

                break;
        }

        Log.d("SpectrumControl", "#tdd mTDD_Span 2 = " + mTDD_Span + " / " + nStdSignal);

        // If gate delay plus length is 10 or more, the length is zeroed, whatever the gate period
        // is. The WiMAX defaults give 3.8 + 0.5 = 4.3 and are kept, while 9.5 + 0.7 = 10.2 would
        // become "0". This parse sits outside the try, so text that failed to parse above throws
        // here.
        double mTemp = Double.parseDouble(mTDD_GateDelay) + Double.parseDouble(mTDD_GateLength);
        if (mTemp >= 10) {
            mTDD_GateLength = "0";
        }
    }

    /**
     * Loads the same values as SetGatedSweepDefault, plus the second gate delay and length for
     * standards 0, 1 and 3, which UpdateTddSetting_Rev parses. It does not read the tdd_gatedsweep
     * flag. Two defaults differ: the WiMAX period is 5, and the non-CA4G 5G span is 100000000.
     */
    public void SetGatedSweepDefault_Rev(int nStdSignal) {


        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Log.d("SpectrumControl", "#tdd mTDD_isGatedSweepOn 1 = " + mTDD_isGatedSweepOn);
        Log.d("SpectrumControl", "#tdd mTDD_isGatedSweepOn 2 = " + mTDD_isGatedSweepOn);
        Log.d("SpectrumControl", "#tdd mTDD_StdSignal = " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd techStd  = " + nStdSignal);
        switch (nStdSignal) {
            case 0:
                if (mTargetType.equals("CA4G")) {
                    mTDD_Span = sPref.getString("tdd_lte_span", "30");
                } else {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_lte_rbw", "100");
                mTDD_Vbw = sPref.getString("tdd_lte_vbw", "100");
                mTDD_GateDelay = sPref.getString("tdd_lte_gate_delay", "1.3");
                mTDD_GateLength = sPref.getString("tdd_lte_gate_length", "0.7");
                mTDD_GatePeriod = sPref.getString("tdd_lte_gate_period", "10");

                mTDD_GateDelay2nd = sPref.getString("tdd_lte_gate_delay2nd", "1.0");
                mTDD_GateLength2nd = sPref.getString("tdd_lte_gate_length", "0.7");

                try {
                    if (mTargetType.equals("CA4G")) {
                        double span = Float.parseFloat(mTDD_Span) * 1000000;
                        span = Math.floor(span) / 1000000;
                        mTDD_Span = String.valueOf(span);
                    }
                    double delay = Float.parseFloat(mTDD_GateDelay) * 100;
                    delay = Math.floor(delay) / 100;
                    mTDD_GateDelay = String.valueOf(delay);

                    double length = Float.parseFloat(mTDD_GateLength) * 100;
                    length = Math.floor(length) / 100;
                    mTDD_GateLength = String.valueOf(length);

                    double delay2nd = Float.parseFloat(mTDD_GateDelay2nd) * 100;
                    delay2nd = Math.floor(delay2nd) / 100;
                    mTDD_GateDelay2nd = String.valueOf(delay2nd);

                    double length2nd = Float.parseFloat(mTDD_GateLength2nd) * 100;
                    length2nd = Math.floor(length2nd) / 100;
                    mTDD_GateLength2nd = String.valueOf(length2nd);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                Log.d("SpectrumControl", "#tdd mTDD_Span 1-1 = " + mTDD_Span);
                break;

            case 2: //LTE
                if (mTargetType.equals("CA4G")) {
                    mTDD_Span = sPref.getString("tdd_lte_span", "30");
                } else {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_lte_rbw", "100");
                mTDD_Vbw = sPref.getString("tdd_lte_vbw", "100");
                break;
            // In CA4G mode the WiMAX span is stored as read, without the six-decimal truncation.
            case 1: //WiMAX
                if (mTargetType.equals("CA4G")) {
                    mTDD_Span = sPref.getString("tdd_wimax_span", "30");
                } else {
                    mTDD_Span = sPref.getString("tdd_span", "30000000");
                }
                mTDD_Rbw = sPref.getString("tdd_wimax_rbw", "100");
                mTDD_Vbw = sPref.getString("tdd_wimax_vbw", "100");
                mTDD_GateDelay = sPref.getString("tdd_wimax_gate_delay", "3.8");
                mTDD_GateLength = sPref.getString("tdd_wimax_gate_length", "0.5");
                mTDD_GatePeriod = sPref.getString("tdd_wimax_gate_period", "5");

                mTDD_GateDelay2nd = sPref.getString("tdd_wimax_gate_delay2nd", "1.0");
                mTDD_GateLength2nd = sPref.getString("tdd_wimax_gate_length2nd", "0.5");

                try {
                    double delay = Float.parseFloat(mTDD_GateDelay) * 100;
                    delay = Math.floor(delay) / 100;
                    mTDD_GateDelay = String.valueOf(delay);

                    double length = Float.parseFloat(mTDD_GateLength) * 100;
                    length = Math.floor(length) / 100;
                    mTDD_GateLength = String.valueOf(length);

                    double delay2nd = Float.parseFloat(mTDD_GateDelay2nd) * 100;
                    delay2nd = Math.floor(delay2nd) / 100;
                    mTDD_GateDelay2nd = String.valueOf(delay2nd);

                    double length2nd = Float.parseFloat(mTDD_GateLength2nd) * 100;
                    length2nd = Math.floor(length2nd) / 100;
                    mTDD_GateLength2nd = String.valueOf(length2nd);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                break;

            case 3: //5G NR TDD
                if (mTargetType.equals("CA4G") == false) {
                    mTDD_Span = sPref.getString("tdd_span", "100000000");
                }
                mTDD_Rbw = sPref.getString("tdd_5gnr_rbw", "3");
                mTDD_Vbw = sPref.getString("tdd_5gnr_vbw", "3");
                mTDD_GateDelay = sPref.getString("tdd_5gnr_gate_delay", "1.8");
                mTDD_GateLength = sPref.getString("tdd_5gnr_gate_length", "1.2");

                mTDD_GatePeriod = sPref.getString("tdd_5gnr_gate_period", "20");

                mTDD_GateDelay2nd = sPref.getString("tdd_5gnr_gate_delay2nd", "3.6");
                mTDD_GateLength2nd = sPref.getString("tdd_5gnr_gate_length2nd", "1.2");

                try {

                    if (mTargetType.equals("CA4G")) {
                        double span = Float.parseFloat(mTDD_Span) * 1000000;
                        span = Math.floor(span) / 1000000;
                        mTDD_Span = String.valueOf(span);
                    }
                    double delay = Float.parseFloat(mTDD_GateDelay) * 100;
                    delay = Math.floor(delay) / 100;
                    mTDD_GateDelay = String.valueOf(delay);

                    double length = Float.parseFloat(mTDD_GateLength) * 100;
                    length = Math.floor(length) / 100;
                    mTDD_GateLength = String.valueOf(length);

                    double delay2nd = Float.parseFloat(mTDD_GateDelay2nd) * 100;
                    delay2nd = Math.floor(delay2nd) / 100;
                    mTDD_GateDelay2nd = String.valueOf(delay2nd);

                    double length2nd = Float.parseFloat(mTDD_GateLength2nd) * 100;
                    length2nd = Math.floor(length2nd) / 100;
                    mTDD_GateLength2nd = String.valueOf(length2nd);
                } catch (Exception e) {
                    e.getStackTrace();
                }

                break;
        }

        Log.d("SpectrumControl", "#tdd mTDD_Span 2 = " + mTDD_Span + " / " + nStdSignal);

        double mTemp = Double.parseDouble(mTDD_GateDelay) + Double.parseDouble(mTDD_GateLength);
        if (mTemp >= 10) {
            mTDD_GateLength = "0";
        }
    }


    /**
     * RBW and VBW are scaled by 1000 before formatting: RBW "100" gives "100000.0". The span,
     * held in Hz outside CA4G, is not: "30000000" gives "30000000.0". The "%.1f" format follows
     * the default locale. All three fields must be numeric even in CA4G mode, because they are
     * parsed before the branch.
     */
    public void setTDDDefaultValue(final int techStd_rev) {
        double RevSPAN = Double.parseDouble(mTDD_Span);
        String strSpan = String.format("%.1f", RevSPAN);

        double revmRbw = Double.parseDouble(mTDD_Rbw) * 1000;
        String strRbw = String.valueOf(revmRbw);

        RevSPAN = Double.parseDouble(mTDD_Vbw) * 1000;
        String strVbw = String.valueOf(RevSPAN);

        Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd_rev + " (" + strSpan + ", " + strRbw + " , " + strVbw + ")");

        // In CA4G mode the span sent comes from mTDD_Span, held in MHz: "30" becomes
        // "30000000.0".
        if (mTargetType.equals("CA4G")) {
            Log.d("SpectrumControl", "setTDDDefaultValue mSpan = " + mSpan);
            double dSpan = Double.parseDouble(mTDD_Span) * 1000000;
            strSpan = String.format("%.1f", dSpan);
            Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd_rev + " (" + strSpan + ", " + strRbw + " , " + strVbw + ")");

            sendEquipGatedSweepPacket(strSpan, strRbw, strVbw);
        } else {
            // Each assignment replaces strCmd, so after these three lines it holds only the VBW
            // command.
            strCmd = "SPECtrum:GATE:FREQuency:SPAN " + strSpan + " Hz";
            strCmd = "SPECtrum:RBW " + strRbw;
            strCmd = "SPECtrum:VBW " + strVbw;
        }
    }

    /**
     * Unlike setTDDDefaultValue, nothing is scaled, so values go out as stored: "30000000" gives
     * "30000000.0". CA4G mode sends only the span, with empty RBW and VBW strings.
     */
    public void setTDDDefaultValue_Rev(final int techStd) {
        Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd + " (" + ", " + " , " + ")");


        if (mTargetType.equals("CA4G")) {
            Log.d("SpectrumControl", "setTDDDefaultValue mSpan = " + mSpan);
            double dSpan = Double.parseDouble(mTDD_Span) * 1000000;
            String strSpan = String.format("%.1f", dSpan);
            Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd + " (" + strSpan + ",  , )");

            sendEquipGatedSweepPacket(strSpan, "", "");
        } else {
            String strSpan = String.format("%.1f", Double.parseDouble(mTDD_Span));
            String strRbw = String.valueOf(Double.parseDouble(mTDD_Rbw));
            String strVbw = String.valueOf(Double.parseDouble(mTDD_Vbw));

            // Each assignment replaces strCmd, so only the VBW command remains afterwards.
            strCmd = "SPECtrum:GATE:FREQuency:SPAN " + strSpan + " Hz";
            strCmd = "SPECtrum:RBW " + strRbw;
            strCmd = "SPECtrum:VBW " + strVbw;

            Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd + " (" + mTDD_Span + ", " + strRbw + " , " + strVbw + ")");

        }
    }

    /*
 * TDD (time-division duplex) gated sweep controls: switching gated sweep on and off,
 * choosing period mode and standard signal, enabling or disabling the TDD controls,
 * and sending gate delay, length and span settings to the instrument.
 */

    /**
     * refresh false switches gated sweep on and true switches it off. All four gate strings are
     * parsed first, so a null or non-numeric value throws before any UI or instrument change, even
     * when switching off.
     */
    public void setGatedSweepOnOff(boolean refresh){

        // Double.parseDouble throws NumberFormatException on non-numeric text and
        // NullPointerException on null, so the gate strings must hold numbers in ms before this
        // runs.
        double gatedelay = Double.parseDouble(mTDD_GateDelay);
        double gatelength = Double.parseDouble(mTDD_GateLength);

        double gatedelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double gatelength2nd = Double.parseDouble(mTDD_GateLength);

        if (mTargetType.equals("CA4G")) {
            // This is applied before the GPS check, so it still takes effect when the lock check
            // below returns early.
            mService.setZeroSpanTime(10.0);
            // Without GPS lock on CA4G the method only shows a toast. The switch image,
            // mTDD_isGatedSweepOn and the panels keep their previous state.
            if (mTDD_isGPSLock == false) {
                Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_GPSlockfail_rev, Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (refresh != true) {	// turn on TDD sweep
                    iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
                    mTDD_isGatedSweepOn = true;

                    setTDDDefaultValue(mTDD_StdSignal);
                    // set gatedelay
                    String scpi = "SWEE:GATE:DEL " + mTDD_GateDelay + " ms";
                    sendEquipSetupSCPI(scpi, false);

                    // set gatelength
                    scpi = "SWEE:GATE:LENG " + mTDD_GateLength + " ms";
                    sendEquipSetupSCPI(scpi, false);

                    mService.setGateDelay(gatedelay, false);
                    // The chart takes the gate end position, not its length. For example, delay
                    // 1.0 and length 2.5 put the gate end at 3.5.
                    mService.setGateLength(gatedelay + gatelength, false);

                    sendEquipSetupSCPI("SPEC:GATE:SWEEP ON", false);
                    setTDD_Prev_SCPI();

                    rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);

                    setTDD_Exit_SCPI();

                    rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
                } else {  // turn off TDD sweep
                    iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                    mTDD_isGatedSweepOn = false;

                    sendEquipSetupSCPI("SPEC:GATE:SWEEP OFF", false);

                    rl_tdd_gatedsweep_status.setVisibility(View.GONE);

                    rl_specctrl_tdd_block.setVisibility(View.GONE);
                }
            }
        } else { // 5G
            // The 5G path has no GPS-lock precondition, and it refreshes the chart after both on
            // and off.
            if(refresh != true){
                iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
                mTDD_isGatedSweepOn = true;
                Log.d("SpectrumControl", "setGatedSweepOnOff = " + mTDD_isGatedSweepOn);

                sendEquip5GSetupSCPI("SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms", false);

                sendEquip5GSetupSCPI("SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms", false);

                mService.setGateDelay(gatedelay, false);
                mService.setGateLength(gatedelay + gatelength, false);

                sendEquip5GSetupSCPI("SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms", false);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms", false);
                mService.setGateDelay2nd(gatedelay2nd, false);
                mService.setGateLength2nd(gatedelay2nd + gatelength2nd, false);

                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MODE On", false);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureSweep", false);

                mService.clearGateDelay2nd();

                rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
                rl_specctrl_tdd_block.setVisibility(View.VISIBLE);

                m_specData.setnGatedSweepMode("MeasureSweep");

            } else {
                iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                mTDD_isGatedSweepOn = false;

                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MODE Off", false);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero", false);

                rl_tdd_gatedsweep_status.setVisibility(View.GONE);
                rl_specctrl_tdd_block.setVisibility(View.GONE);

                m_specData.setnGatedSweepMode("MeasureZero");
            }

            Log.d("SpectrumControl", "#tdd setGatedSweepOnOff mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
            mService.refreshChart();
        }
    }

    /**
     * refresh false switches gated sweep on and true switches it off. Only non-CA4G targets change
     * state here. For CA4G this only sets the zero span time and refreshes the chart.
     */
    public void setGatedSweepOnOff_Rev(boolean refresh){

        double nextGateDelay;
        double gatedelay = Double.parseDouble(mTDD_GateDelay);      // ms
        double gatelength = Double.parseDouble(mTDD_GateLength);
        double gatedelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double gatelength2nd = Double.parseDouble(mTDD_GateLength);

        mService.setZeroSpanTime(10.0);

        if (!mTargetType.equals("CA4G")) { // 5G
            if(refresh != true){
                iv_tdd_switch_rev.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
                mTDD_isGatedSweepOn = true;
                setTDDDefaultValue_Rev(mTDD_StdSignal);
                Log.d("SpectrumControl", "setGatedSweepOnOff_Rev = " + mTDD_isGatedSweepOn);

                sendEquip5GSetupSCPI("SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms", false);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms", false);
                mService.setGateDelay(gatedelay, false);
                mService.setGateLength(gatedelay + gatelength, false);

                // This stays 0 when dual gate is off, so the delay2 log line then reports 0.
                nextGateDelay = 0;
                if (m_bDualGate) {

                    sendEquip5GSetupSCPI("SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms", false);
                    // The second gate starts after the end of the first gate. For example, delay
                    // 1.0, length 2.5 and second delay 0.5 give a start of 4.0.
                    nextGateDelay = gatedelay + gatelength + gatedelay2nd;
                    mService.setGateDelay2nd(nextGateDelay, false);
                    mService.setGateLength2nd(nextGateDelay + gatelength2nd, false);
                }

                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MODE On", false);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureSweep", false);

                Log.d("SpectrumControl", "tdd gatedsweep set on signal = " + mTDD_StdSignal);
                Log.d("SpectrumControl", "tdd gatedsweep set on delay1 = " + gatedelay + " / " + mTDD_GateDelay);
                Log.d("SpectrumControl", "tdd gatedsweep set on length = " + (gatedelay + gatelength) + " / " + mTDD_GateLength);
                Log.d("SpectrumControl", "tdd gatedsweep set on delay2 = " + nextGateDelay + " / " + mTDD_GateDelay2nd);
                Log.d("SpectrumControl", "tdd gatedsweep set on length2 = " + (nextGateDelay + gatelength2nd));

                m_specData.setnGatedSweepMode("MeasureSweep");
                setTDDControlEnable(true);
            } else {
                iv_tdd_switch_rev.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                mTDD_isGatedSweepOn = false;
                Log.d("SpectrumControl", "setGatedSweepOnOff_Rev = " + mTDD_isGatedSweepOn);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MODE Off", false);
                sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero", false);

                // When switching off, chart positions for both gates are still set. The second
                // gate is always placed cumulatively here, whatever m_bDualGate is.
                mService.setGateDelay(gatedelay, true);
                mService.setGateLength(gatedelay + gatelength, true);
                mService.setGateDelay2nd(gatedelay + gatelength + gatedelay2nd, true);
                mService.setGateLength2nd(gatedelay + gatelength + gatedelay2nd + gatelength2nd, true);

                Log.d("SpectrumControl", "tdd gatedsweep set off signal = " + mTDD_StdSignal);
                Log.d("SpectrumControl", "tdd gatedsweep set off delay1 = " + gatedelay + " / " + mTDD_GateDelay);
                Log.d("SpectrumControl", "tdd gatedsweep set off length = " + (gatedelay + gatelength) + " / " + mTDD_GateLength);
                Log.d("SpectrumControl", "tdd gatedsweep set off delay2 = " + (gatedelay + gatelength + gatedelay2nd) + " / " + mTDD_GateDelay2nd);
                Log.d("SpectrumControl", "tdd gatedsweep set off length2 = " +  (gatedelay + gatelength + gatedelay2nd + gatelength2nd));

                m_specData.setnGatedSweepMode("MeasureZero");

                setTDDControlEnable(false);
            }

            Log.d("SpectrumControl", "#tdd setGatedSweepOnOff mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
        }

        mService.refreshChart();
    }

    /**
     * refresh true selects Auto and false selects Manual. CA4G uses the numeric SWEE mode (0 or
     * 1), and other targets use the SPECtrum Auto or Manual keywords.
     */
    public void setGatedPeriodAutoMan(boolean refresh){

        String param_scpi;

        if (refresh) { //switch to Auto
            iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);

            tv_tdd_stdsignal_value.setVisibility(View.GONE);

            if (mTargetType.equals("CA4G")) {
                iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
            }

            if (mTargetType.equals("CA4G")) {
                param_scpi = "SWEE:GATE:PER:MODE 0";  // auto
            } else {
                param_scpi = "SPECtrum:GATEd:PERIod:TYPE Auto";
            }

            mTDD_StdManual = false;
            // Auto resets the standard signal to index 0 and Manual forces index 2. Neither
            // restores an earlier choice, unlike the _Rev variant.
            setStdSignal(0);

        } else { // switch to manual

            iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);

            tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);

            if (mTargetType.equals("CA4G")) {
                iv_tdd_stdsignal_switch.setVisibility(View.GONE);
            }

            if (mTargetType.equals("CA4G")) {
                param_scpi = "SWEE:GATE:PER:MODE 1";  // manual
            } else {
                param_scpi = "SPECtrum:GATEd:PERIod:TYPE Manual";
            }

            mTDD_StdManual = true;
            setStdSignal(2);
        }

        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(param_scpi, false);
        } else {
            sendEquip5GSetupSCPI(param_scpi, false);
        }
    }

    /**
     * Only the 5G command set is sent, whatever mTargetType is.
     */
    public void setGatedPeriodAutoMan_Rev(boolean refresh){

        String param_scpi;

        if (refresh) { //switch to Auto
            iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);

            tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
            spinner_tdd_tech.setVisibility(View.VISIBLE);

            param_scpi = "SPECtrum:GATEd:PERIod:TYPE Auto";

            mTDD_StdManual = false;

            setStdSignal_Rev(mTDD_PrevStdSignal);

        } else { // switch to manual

            iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);

            tv_tdd_stdsignal_value_rev.setVisibility(View.VISIBLE);
            spinner_tdd_tech.setVisibility(View.GONE);

            param_scpi = "SPECtrum:GATEd:PERIod:TYPE Manual";

            // The current signal is saved before forcing index 2, so that going back to Auto
            // restores it. If Auto is chosen before Manual ever was, this field is still the int
            // default 0.
            mTDD_PrevStdSignal = mTDD_StdSignal;

            mTDD_StdManual = true;

            setStdSignal_Rev(2);
        }
        Log.d("SpectrumControl","#tdd setGatedPeriodAutoMan mTDD_StdManual = " + mTDD_StdManual);
        sendEquip5GSetupSCPI(param_scpi, false);
    }

    // true locks (greys out) the TDD controls while gated sweep is on, false unlocks them
    public void setTDDControlEnable(boolean lock){

        if (lock) {

            spinner_tdd_tech.setEnabled(false);
            iv_tdd_dualgate.setEnabled(false);
            iv_tdd_gatedelay_selection.setEnabled(false);

            rl_tdd_gatedelay_left_rev.setEnabled(false);
            rl_tdd_gatedelay_right_rev.setEnabled(false);
            rl_tdd_gatelength_left_rev.setEnabled(false);
            rl_tdd_gatelength_right_rev.setEnabled(false);

            // ARGB colour: alpha 0x66 (about 40 % opacity) white greys out the titles, and
            // #FFFFFFFF restores opaque white.
            tv_tdd_stdsignal_title_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gateperoid_title_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatedelay_title_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatelength_title_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatedelay_title2_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatelength_title2_rev.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_dualgate_title.setTextColor(Color.parseColor("#66FFFFFF"));
            tv_tdd_gatedelay_selection_title.setTextColor(Color.parseColor("#66FFFFFF"));

            tv_tdd_zerospantime_title.setTextColor(Color.parseColor("#66FFFFFF"));
        } else {
            spinner_tdd_tech.setEnabled(true);
            iv_tdd_dualgate.setEnabled(true);
            iv_tdd_gatedelay_selection.setEnabled(true);

            rl_tdd_gatedelay_left_rev.setEnabled(true);
            rl_tdd_gatedelay_right_rev.setEnabled(true);
            rl_tdd_gatelength_left_rev.setEnabled(true);
            rl_tdd_gatelength_right_rev.setEnabled(true);

            tv_tdd_stdsignal_title_rev.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_gateperoid_title_rev.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_gatedelay_title_rev.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_gatelength_title_rev.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_gatedelay_title2_rev.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_gatelength_title2_rev.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_dualgate_title.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_tdd_gatedelay_selection_title.setTextColor(Color.parseColor("#FFFFFFFF"));

            tv_tdd_zerospantime_title.setTextColor(Color.parseColor("#FFFFFFFF"));
        }
    }

    /**
     * Only indices 0, 1 and 3 map to a name. Index 2 and any other value send the command with an
     * empty signal name.
     */
    public void setTDD_StdSignal(int index){
        String signal = "";

        switch(index){
            case 0:
                signal = "LTE";
                break;
            case 1:
                signal = "WiMAX";
                break;
            case 3:
                signal = "NR5G";
                break;
            default :
                break;
        }
        sendEquip5GSetupSCPI("SPECtrum:GATEd:SIGNal " + signal, false);
    }

    /**
     * CA4G puts a space before "ms", while the 5G command has none. The displayed value is updated
     * for both targets.
     */
    public void setTDD_GatedPeriod(){
        String scpi = "SWEE:GATE:PER " + mTDD_GatePeriod + " ms";

        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(scpi, false);
        } else {
            sendEquip5GSetupSCPI("SPECtrum:GATEd:PERIod " + mTDD_GatePeriod + "ms", false);
        }

        tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");
    }
    public void setTDD_GatedPeriod_Rev(){
        String scpi = "SWEE:GATE:PER " + mTDD_GatePeriod + " ms";

        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(scpi, false);
        } else {
            sendEquip5GSetupSCPI("SPECtrum:GATEd:PERIod " + mTDD_GatePeriod + "ms", false);
        }

        tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");
    }

    /**
     * The gate length is resent along with the delay, so the instrument receives both values from
     * this one call.
     */
    public void setTDD_GatedDelay(){
        double gateDelay = Double.parseDouble(mTDD_GateDelay);
        double gateLength = Double.parseDouble(mTDD_GateLength);

        mService.setZeroSpanTime(10.0);
        mService.setGateDelay(gateDelay, false);
        mService.setGateLength(gateDelay + gateLength, false);

        String scpi = "SWEE:GATE:DEL " + mTDD_GateDelay + " ms";
        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(scpi, false);
        } else {
            scpi = "SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms";
            sendEquip5GSetupSCPI(scpi, false);
        }

        scpi = "SWEE:GATE:LENG " + mTDD_GateLength + " ms";
        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(scpi, false);
        } else {
            scpi = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
            sendEquip5GSetupSCPI(scpi, false);
        }
        mService.setGateDelay(gateDelay, true);
        mService.setGateLength(gateDelay + gateLength, true);

        // The value is stored in 0.01 ms units. The int cast truncates, so "1.257" ms becomes 125.
        mGateDelay = (int) (gateDelay * 100);
    }
    /**
     * The second gate is drawn after the first gate's end. The chart gets delay + length + second
     * delay, for example 1.0 + 2.5 + 0.5 = 4.0.
     */
    public void setTDD_GatedDelay2nd(){
        double prevGateDelay = Double.parseDouble(mTDD_GateDelay);
        double gatelength = Double.parseDouble(mTDD_GateLength);
        double gateDelay = Double.parseDouble(mTDD_GateDelay2nd);
        double nextGateDelay = prevGateDelay + gatelength + gateDelay;

        mService.setZeroSpanTime(10.0);
        mService.setGateDelay2nd(nextGateDelay, false);

        String scpi = "SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms";
        sendEquip5GSetupSCPI(scpi, false);
        if (m_bDualGate) {

            scpi = "SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms";
            sendEquip5GSetupSCPI(scpi, false);
            mService.setGateDelay2nd(nextGateDelay, true);

            // This stores the entered second delay, not the cumulative chart position, in 0.01 ms
            // units.
            mGateDelay2nd = (int) (gateDelay * 100);
        }

        scpi = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
        sendEquip5GSetupSCPI(scpi, false);
        mService.setGateDelay2nd(nextGateDelay, true);

        // This runs whether or not dual gate is on, so mGateDelay2nd is always updated from
        // mTDD_GateDelay2nd.
        mGateDelay2nd = (int) (gateDelay * 100);
    }

    /**
     * The chart receives delay + length as the gate end, for example 1.0 + 2.5 = 3.5.
     */
    public void setTDD_GatedLength(){
        double prevGateDelay = Double.parseDouble(mTDD_GateDelay);
        double gateLength = Double.parseDouble(mTDD_GateLength);

        mService.setGateDelay(prevGateDelay, false);
        mService.setGateLength(prevGateDelay + gateLength, false);

        String scpi = "SWEE:GATE:LENG " + mTDD_GateLength + " ms";
        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(scpi, false);
        } else {
            scpi = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
            sendEquip5GSetupSCPI(scpi, false);
        }

        mService.setGateDelay(prevGateDelay, true);
        mService.setGateLength(prevGateDelay + gateLength, true);

        // Both fields are stored in 0.01 ms units with truncation. For example, 1.0 and 2.5 become
        // 100 and 250.
        mGateDelay = (int) (prevGateDelay * 100);
        mGateLength = (int) (gateLength * 100);
    }
    /**
     * The second gate start is built cumulatively, as in setTDD_GatedDelay2nd. For example, 1.0 +
     * 2.5 + 0.5 = 4.0.
     */
    public void setTDD_GatedLength2nd(){
        double prevGateDelay = Double.parseDouble(mTDD_GateDelay);
        double gatelength = Double.parseDouble(mTDD_GateLength);
        double gateDelay = Double.parseDouble(mTDD_GateDelay2nd);
        double gatelength2nd = Double.parseDouble(mTDD_GateLength2nd);
        double prevGateDealy2nd = prevGateDelay + gatelength + gateDelay;

        mService.setGateDelay2nd(prevGateDealy2nd, false);
        mService.setGateLength2nd(prevGateDealy2nd + gatelength2nd, false);
        // CA4G gets the SWEE command, which has a space before "ms". Other targets get the
        // SPECtrum command with no space.
        String scpi = "SWEE:GATE:LENG " + mTDD_GateLength2nd + " ms";

        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI(scpi, false);
        } else {
            scpi = "SPECtrum:GATEd:LENGth " + mTDD_GateLength2nd + "ms";
            sendEquip5GSetupSCPI(scpi, false);
        }

        mService.setGateDelay2nd(prevGateDealy2nd, true);
        mService.setGateLength2nd(prevGateDealy2nd + gatelength2nd, true);

        mGateDelay2nd = (int) (gateDelay * 100);
        // Both are stored in 0.01 ms units with truncation, so a length of 2.5 becomes 250.
        mGateLength2nd = (int) (gatelength2nd * 100);
    }

    /**
     * This sends only for non-CA4G targets. On CA4G the call does nothing, and the only zero span
     * value there is the fixed 10.0 passed to the chart elsewhere.
     */
    public void setTDD_ZeroSpanTime(){
        if (!mTargetType.equals("CA4G")) {
            sendEquip5GSetupSCPI("SPECtrum:GATEd:SPAN:TIME " + mTDD_ZeroSpanTime + "ms", false);
        }

    }

    /*
 * Screen that drives the TDD gated-sweep setup of the instrument, over a Wi-Fi socket or USBTMC
 * depending on mConType. Every method here blocks its calling thread with Thread.sleep, and the
 * pauses add up to seconds per call.
 */


    /**
     * Puts the instrument into gated sweep. CA4G gets key presses ending with TRIG 2. Other
     * targets first switch to spectrum analyzer mode, but only when gated sweep is not already on.
     * They then set GPS triggering and select gatedSweep, again only when it was off.
     */
    public void setTDD_Setting_SCPI() {
        if (mTargetType.equals("CA4G")){
            sendEquipSetupSCPI("KEYP:MODE", false);
            sendEquipSetupSCPI("KEYP:SWEE", false);
            sendEquipSetupSCPI("KEYP:CUS6", true);
            sendEquipSetupSCPI("TRIG 2", false);
        } else {
            if (mTDD_isGatedSweepOn == false) {
                // Both branches send the same command; USB just waits 100 ms first.
                if(mConType.equals("usb")){
                    try{
                        Thread.sleep(100);
                    }catch(Exception e){
                        // getStackTrace only returns the trace, so an interrupted sleep is dropped
                        // silently and the sequence carries on early.
                        e.getStackTrace();
                    }

                    sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
                } else {
                    sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
                }
            }

            try{
                // Waits 300 ms after the mode change before the trigger source is set.
                Thread.sleep(300);
            }catch(Exception e){
                e.getStackTrace();
            }
            sendEquip5GSetupSCPI("SPECtrum:GATEd:TRIGger:MODE GPS", false);

            try{
                // The gatedSweep mode is selected only after this 2 s wait following the GPS
                // trigger command.
                Thread.sleep(2000);
            }catch(Exception e){
                e.getStackTrace();
            }

            if (mTDD_isGatedSweepOn == false) {
                if(mConType.equals("usb")){
                    try{
                        Thread.sleep(100);
                    }catch(Exception e){
                        e.getStackTrace();
                    }

                    sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
                } else {
                    sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
                }
            }
        }
    }
    /**
     * Same command sequence as setTDD_Setting_SCPI, with a log of the gated sweep flag added.
     */
    public void setTDD_Setting_SCPI_Rev() {
        if (mTargetType.equals("CA4G")){
            sendEquipSetupSCPI("KEYP:MODE", false);
            sendEquipSetupSCPI("KEYP:SWEE", false);
            sendEquipSetupSCPI("KEYP:CUS6", true);
            sendEquipSetupSCPI("TRIG 2", false);
        } else {
            Log.d("SpectrumControl", "setTDD_Setting_SCPI_Rev = " + mTDD_isGatedSweepOn);
            if (mTDD_isGatedSweepOn == false) {
                if(mConType.equals("usb")){
                    try{
                        Thread.sleep(100);
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                    sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
                } else {
                    sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
                }
            }

            try{
                Thread.sleep(300);
            }catch(Exception e){
                e.getStackTrace();
            }
            sendEquip5GSetupSCPI("SPECtrum:GATEd:TRIGger:MODE GPS", false);

            try{
                Thread.sleep(2000);
            }catch(Exception e){
                e.getStackTrace();
            }

            if (mTDD_isGatedSweepOn == false) {
                if(mConType.equals("usb")){
                    try{
                        Thread.sleep(100);
                    }catch(Exception e){
                        e.getStackTrace();
                    }

                    sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
                } else {
                    sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
                }
            }
        }
    }


    public void setTDD_Prev_SCPI() {
        sendEquipSetupSCPI("KEYP:PREV", false);
    }

    /**
     * Leaves the TDD screen. It pushes the gate values to the chart, saves them, restores the
     * instrument mode for the target type, releases the link when gated sweep is off, and switches
     * back to the chart. mTDD_GateDelay and mTDD_GateLength must be numeric strings, or
     * parseDouble throws before anything else runs.
     */
    public void setTDD_Exit_SCPI() {
        mService.setGateDelay(Double.parseDouble(mTDD_GateDelay),false);
        mService.setGateLength(Double.parseDouble(mTDD_GateLength),false);

        rl_tdd_sequence_icon.setVisibility(View.GONE);
        rl_tdd_sequence.setVisibility(View.GONE);

        // 변경된 TDD Setting 정보들을 Preferences 값으로 저장함
        try {
            // apply() writes asynchronously. Every value except the two flags is stored as a
            // string; the standard signal index becomes its decimal text, so 2 is saved as "2".
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            editor.putString("tdd_span", mTDD_Span);
            editor.putString("tdd_stdsignal", String.valueOf(mTDD_StdSignal));
            editor.putString("tdd_gate_delay", mTDD_GateDelay);

            // 2nd Gate
            if (m_bDualGate) {
                editor.putString("tdd_gate_delay2nd", mTDD_GateDelay2nd);
            }

            editor.putString("tdd_gate_length", mTDD_GateLength);
            editor.putString("tdd_gate_period", mTDD_GatePeriod);
            editor.putBoolean("tdd_seq_enable", mTDD_SeqPopEnabled);
            editor.putBoolean("tdd_gatedsweep", mTDD_isGatedSweepOn);
            editor.apply();
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }

        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_Span = " + mTDD_Span);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_StdSignal = " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_GateDelay = " + mTDD_GateDelay);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_GateLength = " + mTDD_GateLength);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_GatePeriod = " + mTDD_GatePeriod);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

        //EagleEye 장비는 TDD Setting 설정값을 KEYP 처리로 변경함
        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI("KEYP:PREV", false);
            sendEquipSetupSCPI("KEYP:MODE", false);
        }
        else if (mTargetType.equals("CA5G")) {
            Log.d("SpectrumControl", "Gated Sweep Exit : " + mTDD_isGatedSweepOn);
            // With gated sweep on, the link stays open and SetGatedSweepDefault_Rev keeps the
            // sweep running. Nothing else in this branch runs.
            if (mTDD_isGatedSweepOn) {
                // Gatedsweep On 일때는 그냥 Gatedsweep 하는 동작을 유지 해 주어야 한다.
                SetGatedSweepDefault_Rev(mTDD_StdSignal);
            }
            else {
                mTDD_isGatedSweepMode = false;
                sendLiveFeedStopCmd();

                // Only the Wi-Fi socket is closed here. The USB path sends the stop command a
                // second time and leaves the device open.
                if(mConType.equals("wifi")) {
                    // 소켓 초기화
                    if (m_sockserver5G != null) {
                        m_sockserver5G.setConnected(false);
                        m_sockserver5G.closeSocket();
                        m_sockserver5G = null;
                    }
                }else {
                    sendLiveFeedStopCmd();
                }

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                sendEquip5GSetupSCPI("SPECtrum:GATEd:TRIGger:MODE Internal", false);


                sendEquip5GSetupSCPI("MODE interferenceAnalyzer", false);
                if (mTargetType.equals("CA5G")) {
                    // INTERference:MODE spectrum is sent twice for CA5G.
                    for (int i = 0; i < 2; i++) {
                        sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                    }
                } else if (mTargetType.equals("ONA")) {
                    if(mConType.equals("wifi")) {
                        for (int i = 0; i < 2; i++) {
                            sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                        }
                    }else {
                        sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                    }
                }

                //socket information
                sendServerSocketInformation();
            }
        }
        else {
            // Set before the span query is sent. Wi-Fi queries through the SCPI socket path,
            // anything else through USBTMC.
            m_nSendMsgType = 23;
            if(mConType.equals("wifi")) {
                sendEquip5GQuerySCPI("SPECtrum:GATE:FREQuency:SPAN?", true);
            }else {
                sendEquip5GQueryTMC("SPECtrum:GATE:FREQuency:SPAN?", true);
            }

            if (mTDD_isGatedSweepOn) {
                // Gatedsweep On 일때는 그냥 Gatedsweep 하는 동작을 유지 해 주어야 한다.
                SetGatedSweepDefault_Rev(mTDD_StdSignal);
            }
            else {
                mTDD_isGatedSweepMode = false;
                sendLiveFeedStopCmd();

                // Here the mode commands go out before the link is closed below, whereas the CA5G
                // path closes the Wi-Fi socket first.
                sendEquip5GSetupSCPI("SPECtrum:GATEd:TRIGger:MODE Internal", false);

                sendEquip5GSetupSCPI("MODE interferenceAnalyzer", false);

                if(mConType.equals("wifi")) {
                    for (int i = 0; i < 2; i++) {
                        sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                    }
                } else {
                    sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                }

                if(mConType.equals("wifi")) {
                    // 소켓 초기화
                    if (m_sockserver5G != null) {
                        m_sockserver5G.setConnected(false);
                        m_sockserver5G.closeSocket();
                        m_sockserver5G = null;
                    }

                }else if(isUSBTMCConnected){
                    deviceTask.close();
                    deviceTask = null;
                    isUSBTMCConnected = false;
                }

                // 100 ms pause after closing, before the socket information is sent.
                try{
                    Thread.sleep(100);
                }catch(Exception e){}
                //socket information
                sendServerSocketInformation();
            }
        }

        Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + mMeasureBW);
        Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + mTrackingPos);

        //tracking ui refresh
        refreshMeasureMode();

        try{
            // 1 s pause between the first measure-mode refresh and the chart request (CA4G) or the
            // second refresh (other targets).
            Thread.sleep(1000);
        }catch(Exception e){
            e.getStackTrace();
        }

        if (mTargetType.equals("CA4G")) {
            requestEquipSetupForRefreshChart();
        }

        // Chart Switch
        btmFlipper.setDisplayedChild(0);

        // Targets other than CA4G refresh the measure mode again after the chart is shown, so
        // refreshMeasureMode runs twice for them.
        if (!mTargetType.equals("CA4G")) {
            refreshMeasureMode();
        }
    }

    /**
     * Same as setTDD_Exit_SCPI, except the chart's second gate also receives the first gate's
     * delay and length before anything is saved.
     */
    public void setTDD_Exit_SCPI_Rev() {
        mService.setGateDelay(Double.parseDouble(mTDD_GateDelay),false);
        mService.setGateLength(Double.parseDouble(mTDD_GateLength),false);

        // 2ND Gate Setup
        mService.setGateDelay2nd(Double.parseDouble(mTDD_GateDelay),false);
        mService.setGateLength2nd(Double.parseDouble(mTDD_GateLength),false);

        rl_tdd_sequence_icon.setVisibility(View.GONE);
        rl_tdd_sequence.setVisibility(View.GONE);

        // 변경된 TDD Setting 정보들을 Preferences 값으로 저장함
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            editor.putString("tdd_span", mTDD_Span);
            editor.putString("tdd_stdsignal", String.valueOf(mTDD_StdSignal));
            editor.putString("tdd_gate_delay", mTDD_GateDelay);

            // 2nd Gate
            if (m_bDualGate) {
                editor.putString("tdd_gate_delay2nd", mTDD_GateDelay2nd);
            }

            editor.putString("tdd_gate_length", mTDD_GateLength);
            editor.putString("tdd_gate_period", mTDD_GatePeriod);
            editor.putBoolean("tdd_seq_enable", mTDD_SeqPopEnabled);
            editor.putBoolean("tdd_gatedsweep", mTDD_isGatedSweepOn);
            editor.apply();
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }

        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_Span = " + mTDD_Span);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_StdSignal = " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_GateDelay = " + mTDD_GateDelay);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_GateLength = " + mTDD_GateLength);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_GatePeriod = " + mTDD_GatePeriod);
        Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI_Rev  Save Value - mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

        //EagleEye 장비는 TDD Setting 설정값을 KEYP 처리로 변경함
        if (mTargetType.equals("CA4G")) {
            sendEquipSetupSCPI("KEYP:PREV", false);
            sendEquipSetupSCPI("KEYP:MODE", false);
        }
        else if (mTargetType.equals("CA5G")) {
            Log.d("SpectrumControl", "Gated Sweep Exit : " + mTDD_isGatedSweepOn);
            if (mTDD_isGatedSweepOn) {
                // Gatedsweep On 일때는 그냥 Gatedsweep 하는 동작을 유지 해 주어야 한다.
                SetGatedSweepDefault_Rev(mTDD_StdSignal);
            }
            else {
                mTDD_isGatedSweepMode = false;
                sendLiveFeedStopCmd();

                if(mConType.equals("wifi")) {
                    // 소켓 초기화
                    if (m_sockserver5G != null) {
                        m_sockserver5G.setConnected(false);
                        m_sockserver5G.closeSocket();
                        m_sockserver5G = null;
                    }
                }else {
                    sendLiveFeedStopCmd();
                }

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                sendEquip5GSetupSCPI("SPECtrum:GATEd:TRIGger:MODE Internal", false);


                sendEquip5GSetupSCPI("MODE interferenceAnalyzer", false);
                if (mTargetType.equals("CA5G")) {
                    for (int i = 0; i < 2; i++) {
                        sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                    }
                } else if (mTargetType.equals("ONA")) {
                    if(mConType.equals("wifi")) {
                        for (int i = 0; i < 2; i++) {
                            sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                        }
                    }else {
                        sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                    }
                }

                //socket information
                sendServerSocketInformation();
            }
        }
        else {
            m_nSendMsgType = 23;
            if(mConType.equals("wifi")) {
                sendEquip5GQuerySCPI("SPECtrum:GATE:FREQuency:SPAN?", true);
            }else {
                sendEquip5GQueryTMC("SPECtrum:GATE:FREQuency:SPAN?", true);
            }

            if (mTDD_isGatedSweepOn) {
                // Gatedsweep On 일때는 그냥 Gatedsweep 하는 동작을 유지 해 주어야 한다.
                SetGatedSweepDefault_Rev(mTDD_StdSignal);
            }
            else {
                mTDD_isGatedSweepMode = false;
                sendLiveFeedStopCmd();

                sendEquip5GSetupSCPI("SPECtrum:GATEd:TRIGger:MODE Internal", false);


                sendEquip5GSetupSCPI("MODE interferenceAnalyzer", false);
                if(mConType.equals("wifi")) {
                    for (int i = 0; i < 2; i++) {
                        sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                    }
                }else {
                    sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                }

                if(mConType.equals("wifi")) {
                    // 소켓 초기화
                    if (m_sockserver5G != null) {
                        m_sockserver5G.setConnected(false);
                        m_sockserver5G.closeSocket();
                        m_sockserver5G = null;
                    }

                }else if(isUSBTMCConnected){
                    deviceTask.close();
                    deviceTask = null;
                    isUSBTMCConnected = false;
                }

                try{
                    Thread.sleep(100);
                }catch(Exception e){}
                //socket information
                sendServerSocketInformation();
            }
        }

        Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + mMeasureBW);
        Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + mTrackingPos);

        //tracking ui refresh
        refreshMeasureMode();

        try{
            Thread.sleep(1000);
        }catch(Exception e){
            e.getStackTrace();
        }

        if (mTargetType.equals("CA4G")) {
            requestEquipSetupForRefreshChart();
        }

        // Chart Switch
        btmFlipper.setDisplayedChild(0);

        if (!mTargetType.equals("CA4G")) {
            refreshMeasureMode();
        }
    }

    /**
     * Applies a standard signal index, then refreshes the gate labels and the chart. 0, 1 and 3
     * show a signal icon (CA4G only) and the standard-signal period image. 2 shows the value text,
     * set to "Custom" on CA4G, and the manual period image. Other values change no icons but still
     * run the rest.
     */
    public void setStdSignal(int nStdSignal){
        this.mTDD_StdSignal = nStdSignal;
        Log.d("SpectrumControl", "#tdd >>> mTDD_StdSignal = " + mTDD_StdSignal);
        switch(mTDD_StdSignal)
        {
            case 0:
                tv_tdd_stdsignal_value.setVisibility(View.GONE);
                if (mTargetType.equals("CA4G")) {
                    iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                    iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_lte);
                }
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
            case 1:
                tv_tdd_stdsignal_value.setVisibility(View.GONE);

                if (mTargetType.equals("CA4G")) {
                    iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                    iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_wimax);
                }
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
            case 2:
                tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);
                if (mTargetType.equals("CA4G")) {
                    iv_tdd_stdsignal_switch.setVisibility(View.GONE);
                    tv_tdd_stdsignal_value.setText("Custom");
                }
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
                break;
            case 3:
                tv_tdd_stdsignal_value.setVisibility(View.GONE);
                if (mTargetType.equals("CA4G")) {
                    iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                    iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_wimax);
                }
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
        }
        // Runs before the labels are filled, so the labels show the gate values as they stand
        // after this call.
        SetGatedSweepDefault(mTDD_StdSignal);

        tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");
        tv_tdd_gatedelay_value.setText(mTDD_GateDelay + " ms");
        // With dual gate, the delay label shows the second gate's delay, overwriting the text set
        // on the line above.
        if(m_bDualGate) tv_tdd_gatedelay_value.setText(mTDD_GateDelay2nd + " ms");
        tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");

        setTDD_GatedLength();
        Log.d("SpectrumControl","setStdSignal delay = " + mTDD_GateDelay + " / " + mTDD_GateLength);

        // These parse the strings after setTDD_GatedLength has run, so they must be numeric at
        // this point; a null or non-numeric value throws here.
        double GateDelayValue = Double.parseDouble(mTDD_GateDelay);
        double GateLengthValue = Double.parseDouble(mTDD_GateLength);
        // The result is unused. The call only throws if mTDD_GateDelay2nd is null or not a number.
        Double.parseDouble(mTDD_GateDelay2nd);

        // The chart gets the end of the gate as its length, delay plus length: a delay of 1.5 ms
        // and a length of 0.5 ms give 2.0.
        mService.setGateLength(GateDelayValue + GateLengthValue, true);
        mService.refreshChart();
    }

    /*
 * Spectrum-control screen holding the gated-sweep (TDD gate) settings and the TAGS search tabs.
 */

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
        m_nSSBAutoSearchCount = 0;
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
                        if (timer_tags_autosearch != null)
                        {
                            timer_tags_autosearch.cancel();
                            timer_tags_autosearch = null;
                        }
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
                // Over "wifi" this sends with message type -96. With the RAN prefix enabled, both
                // paths query the "RAN:" form.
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
                    if (m_bRANTAGSEnable == true)
                        sSCPI1 = "RAN:SIB1:MODE?";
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
        m_nSiB1SearchCount = 0;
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
        String ssbcmd="TAGS:SSB:CENTer " + downlinkslot;
        if(m_bRANTAGSEnable)ssbcmd="RAN:SSB:CENTer " + downlinkslot;
        sendEquip5GSetupSCPI(ssbcmd, false);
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

    /*
 * Spectrum control screen logic: enabling markers 0 to 5 on the CW, min or max trace, choosing
 * which marker is active, and moving the active one by peak search. activeMarkerNo 7 means no
 * marker is active.
 */


    /**
     *   Change marker position to Peak value
     *   0 : maximum peak value
     *   1 : next maximum peak value
     *   2 : next maximum peak value - right
     *   3 : next maximum peak value - left
     *   4 : minimum peak value
     *   5 : always peak on
     */
    public void peakSearch(int type) {
        if(activeMarkerCnt == 0){
            return;
        }

        // 7 marks "no active marker"; markerAllOff sets it together with a count of 0.
        if(activeMarkerNo == 7){
            return;
        }

        // 501 entries bound how many peaks can be recorded.
        int peak_position[] = new int[501];
        double peak_data[] = new double[501];
        int peakcnt = 0;
        double datainp;
        double privdata;
        // Floor for the max search. A peak at or below -1000 is never chosen, and the position
        // then stays 0, as it also does when no peak was found.
        double maxdata = -1000;
        int cur_position;
        double cur_data;
        int Max_Position = 0;
        int Min_Position = 0;
        List dataarray = new ArrayList<>();
        int trace_no = mService.getTraceno(activeMarkerNo);

        Log.d("SpectrumControl", ">>> peakSearch >  activeMarkerNo = " + activeMarkerNo);
        Log.d("SpectrumControl", ">>> peakSearch >  trace no = " + trace_no);

        // Trace 0 is the current trace, 1 the min trace and 2 the max trace, matching the labels
        // set in enableMarker. Any other value leaves the list empty, and the parse check below
        // returns.
        switch (trace_no){
            case 0 :
                try{
                    dataarray = tracedata_forMarker.getTdata();
                }catch (Exception e){
                    Log.e("SpectrumControl", e.toString());
                    return;
                }
                break;

            case 1 :
                try{
                    dataarray = mService.getMintrace();
                }catch (Exception e){
                    Log.e("SpectrumControl", e.toString());
                    return;
                }
                break;

            case 2 :
                try{
                    dataarray = mService.getMaxtrace();
                }catch (Exception e){
                    Log.e("SpectrumControl", e.toString());
                    return;
                }
                break;
        }

        // Type 5 only turns the switch image on and returns; it does not call setMarkerAlwaysP.
        // The trace is fetched first, so a fetch failure returns before the image changes.
        if(type == 5){
            iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            return;
        }
        Log.d("onFling", "peakSearch > setMarkerAlwaysP false activeMarkerNo = " + activeMarkerNo);
        // Any other search type turns always-peak off for the active marker, even when the search
        // then finds no data and returns.
        mService.setMarkerAlwaysP(activeMarkerNo, false);
        isMarkerAlwaysPeak[activeMarkerNo] = false;
        iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);

        boolean check_edgeDown = false;

        // stop if the trace holds no parsable data
        try {
            // An empty list throws here, which ends the search.
            Double.parseDouble(dataarray.get(0).toString());
            Double.parseDouble(dataarray.get(0).toString());
        } catch (Exception e) {
            return;
        }

        // peak position 찾기
        try {
            cur_position = mService.getActiveMarkerXvalue(activeMarkerNo);
            Log.d("SpectrumControl", ">>>> cur_position = " + cur_position);
            // A marker position outside the list throws and ends the search without moving the
            // marker.
            cur_data = Double.parseDouble(dataarray.get(cur_position).toString());
            Log.d("SpectrumControl", ">>>> cur_data = " + cur_data);
            privdata = Double.parseDouble(dataarray.get(0).toString());
            Log.d("SpectrumControl", ">>>> privdata = " + privdata);
            // Peak rule: a sample counts as a peak when the step into it rose and the next step
            // does not rise. Sample 0 counts when it is above sample 1, and a rise into the last
            // sample counts too. On a flat top only the leftmost sample is recorded. Example: [1,
            // 3, 2, 5] gives peaks at position 1 (value 3) and position 3 (value 5).
            for (int i = 1; i < dataarray.size(); i++) {
                try {
                    datainp = Double.parseDouble(dataarray.get(i).toString());
                    if (i == 1) {
                        if (privdata > datainp) {
                            check_edgeDown = true;
                        } else {
                            check_edgeDown = false;
                        }
                    }
                    if (!(privdata < datainp)) {//하강구간
                        if(check_edgeDown == true){
                            peak_position[peakcnt] = i - 1;
                            peak_data[peakcnt] = privdata;
                            peakcnt++;
                            check_edgeDown = false;
                        }
                    }else {  //상승구간
                        check_edgeDown = true;
                        if(i == dataarray.size()-1){
                            peak_position[peakcnt] = i;
                            peak_data[peakcnt] = datainp;
                            peakcnt++;
                        }
                    }
                    // Reached only when this sample parsed, so a bad sample is skipped and the
                    // next one is compared with the last good value.
                    privdata = Double.parseDouble(dataarray.get(i).toString());
                } catch (Exception e) {
                    Log.d("SpectrumControl", " > " + e.toString());
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.getStackTrace();
            return;
        }

        Log.d("SpectrumControl", ">>>> peak Count = " + peakcnt);

        switch (type){
            case 0 :
                // The strict comparison keeps the leftmost of equal peaks.
                for (int i = 0; i < peakcnt; i++) {
                    if(maxdata < peak_data[i]){
                        maxdata = peak_data[i];
                        Max_Position = peak_position[i];
                    }
                }
                Log.d("SpectrumControl", ">>>> Max_Position = " + Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                isMarkerPosition[activeMarkerNo] = Max_Position;
                break;

            case 1 :
                for (int i = 0; i < peakcnt; i++) {
                    if(maxdata < peak_data[i]){
                        // Next peak down: the highest peak strictly below the marker's current
                        // level. If none qualifies, the marker goes to position 0.
                        if(cur_data > peak_data[i]){
                            maxdata = peak_data[i];
                            Max_Position = peak_position[i];
                        }
                    }
                }
                Log.d("SpectrumControl", ">>>> Max_Position = " + Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                isMarkerPosition[activeMarkerNo] = Max_Position;
                break;

            case 2 :
                // Defaults to the last peak, so with no peak right of the marker the marker goes
                // to the rightmost peak. With no peak at all the marker stays.
                Max_Position = (peakcnt > 0) ? peak_position[peakcnt-1] : cur_position;
                for (int i = 0; i < peakcnt; i++) {
                    if(peak_position[i] > cur_position){
                        if(maxdata < peak_data[i]){
                            maxdata = peak_data[i];
                            Max_Position = peak_position[i];
                        }
                        Log.d("SpectrumControl", ">>>> Max_data = " + maxdata + " / Max_Position = " + Max_Position);
                    }
                }
                if(peakcnt > 1){
                    Log.d("SpectrumControl", ">>>> peak_position[peakcnt-2] = " + peak_position[peakcnt-2]);
                }
                // The marker service is told only when the marker moves; isMarkerPosition is
                // written either way.
                if(Max_Position != cur_position){
                    Log.d("SpectrumControl", ">>>> Max_Position = " + Max_Position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                }else{
                    Log.d("SpectrumControl", ">>>> Last_Position = " + Max_Position);

                }
                isMarkerPosition[activeMarkerNo] = Max_Position;
                break;

            case 3 :
                // Defaults to the first peak. With no peaks recorded, this reads 0 from the
                // freshly allocated array.
                Max_Position = peak_position[0];
                for (int i = 0; i < peakcnt; i++) {
                    if(peak_position[i] < cur_position && maxdata < peak_data[i]){
                        maxdata = peak_data[i];
                        Max_Position = peak_position[i];
                    }
                }
                if(Max_Position != cur_position){
                    Log.d("SpectrumControl", ">>>> Max_Position = " + Max_Position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                }else{
                    Log.d("SpectrumControl", ">>>> First_Position = " + Max_Position);
                }
                isMarkerPosition[activeMarkerNo] = Max_Position;
                break;

            case 4 :
                // Ceiling for the search. This picks the lowest of the local peaks, not the lowest
                // sample of the trace.
                double mindata = 1000;
                for (int i = 0; i < peakcnt; i++) {
                    if(mindata > peak_data[i]){
                        mindata = peak_data[i];
                        Min_Position = peak_position[i];
                    }
                }
                Log.d("SpectrumControl", ">>>> Min_Position = " + Min_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Min_Position);
                isMarkerPosition[activeMarkerNo] = Min_Position;
                break;
        }
    }

    public void markerAllOff(){
        Log.d("SpectrumControl", "markerAllOff~");
        // Resets all six markers, and position 250 is set even for disabled ones. After the loop
        // the active marker is 7 and the count is 0.
        for(int i = 0; i < 6; i++){
            priv_marker = i;
            Log.d("SpectrumControl", "isMarkerEnable[" + priv_marker + "] = " + isMarkerEnable[priv_marker]);
            isMarkerPosition[priv_marker] = 250;
            if(isMarkerEnable[priv_marker] == true){

                // The listener is empty, so the off look is applied right away rather than when
                // the animation ends.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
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
                rl_marker_m[priv_marker].startAnimation(animation);
                rl_marker_m[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                tv_marker_m[priv_marker].setTextColor(Color.parseColor("#30FFFFFF"));
                tv_marker_m_t[priv_marker].setVisibility(View.GONE);
                isMarkerActive[priv_marker] = false;
                isMarkerEnable[priv_marker] = false;
                isMarkerAlwaysPeak[priv_marker] = false;
                Log.d("onFling", "markerAllOff > setMarkerAlwaysP false activeMarkerNo = " + activeMarkerNo);
                mService.setMarkerAlwaysP(priv_marker, false);
                // Trace argument 3 is passed whenever a marker is disabled.
                mService.setMarkerEnable(priv_marker, false, 3);
                rl_specCtl_info_marker[priv_marker].setVisibility(View.GONE);
                rl_specCtl_info_marker[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
            }
            mService.setActiveMarker(7);
            activeMarkerNo= 7;
            activeMarkerCnt = 0;
        }
    }

    public  void  OnmarkerEnable(int my) {
        rl_marker_popup.setVisibility(View.GONE);
        disableMarkerReady();
        selectedMarker = my;
        Log.d("onFling", "OnmarkerEnable > selectedMarker = " + selectedMarker);
        Log.d("SpectrumControl", "isMarkerEnable[0] = " + isMarkerEnable[0] + " / my = " + my);
        Log.d("SpectrumControl", "isMarkerEnable[1] = " + isMarkerEnable[1] + " / my = " + my);
        Log.d("SpectrumControl", "isMarkerEnable[2] = " + isMarkerEnable[2] + " / my = " + my);
        Log.d("SpectrumControl", "isMarkerEnable[3] = " + isMarkerEnable[3] + " / my = " + my);
        Log.d("SpectrumControl", "isMarkerEnable[4] = " + isMarkerEnable[4] + " / my = " + my);
        Log.d("SpectrumControl", "isMarkerEnable[5] = " + isMarkerEnable[5] + " / my = " + my);
        if(isMarkerEnable[my] == true){
            Animation animation;
            Log.d("onFling", "ENABLE > OFF!!  no = " + my);
            if(isMarkerActive[my] == true){

                isMarkerActive[my] = false;
                // The count is lowered only for a marker that was active; an enabled but inactive
                // marker just loses its enabled state.
                activeMarkerCnt--;

                Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                down_marker = my;

                animation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    // down_marker is read when the animation ends, so this styles the marker
                    // stored in the field at that time.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                        tv_marker_m[down_marker].setTextColor(Color.parseColor("#30FFFFFF"));
                        tv_marker_m_t[down_marker].setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rl_marker_m[down_marker].startAnimation(animation);

            }
            rl_marker_m[my].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            tv_marker_m[my].setTextColor(Color.parseColor("#30FFFFFF"));
            tv_marker_m_t[my].setVisibility(View.GONE);

            isMarkerEnable[my] = false;
            isMarkerAlwaysPeak[my] = false;
            Log.d("onFling", "OnmarkerEnable > setMarkerAlwaysP false my = " + my);
            mService.setMarkerAlwaysP(my, false);
            // When the last active marker is gone, goFirstMarkerActive(7) decides the next active
            // one. A false result leaves 7, meaning none.
            if(activeMarkerCnt == 0) {
                if(goFirstMarkerActive(7) == false){
                    activeMarkerNo = 7;
                }
                checkNSetAlwaysPeakOnMarkerview();
            }
            mService.setMarkerEnable(my, false, 3);

            rl_specCtl_info_marker[my].setVisibility(View.GONE);

        }else{
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int left_margin = 0;
            double metric_density = metrics.density;
            if(metric_density == 2.0){
                left_margin = 48;
            }else if(metric_density == 2.25){
                left_margin = 156;
            }
            // Density 2.0 gives 48 × 2 = 96 px, density 2.25 gives 156 × 2.25 = 351 px, and any
            // other density gives 0. Each marker slot then shifts the popup 188 px, so marker 2 at
            // density 2.0 sits at 96 + 376 = 472 px.
            left_margin = Math.round(left_margin * metrics.density);
            Log.d("SpectrumControl", "OnmarkerEnable left margin value = " + left_margin + " / " + metrics.density + " / " + my);
            rl_marker_popup_layparam.leftMargin = left_margin + (my*188);
            rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);


            int cnt_trace = 0;
            if(mCW_graph == true){
                cnt_trace++;
                tv_marker_popup_cw.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_cw.setEnabled(true);
            }else{
                tv_marker_popup_cw.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_cw.setEnabled(false);
            }
            if(mMin_graph == true){
                cnt_trace++;
                tv_marker_popup_min.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_min.setEnabled(true);
            }else{
                tv_marker_popup_min.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_min.setEnabled(false);
            }
            if(mMax_graph == true){
                cnt_trace++;
                tv_marker_popup_max.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_max.setEnabled(true);
            }else{
                tv_marker_popup_max.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_max.setEnabled(false);
            }
            // One trace shown: the marker is enabled on it directly. Several: the picker is shown
            // and the marker gets the "ready" look, which disableMarkerReady can revert. None:
            // nothing happens.
            switch (cnt_trace){
                case 0 :
                    break;
                case 1 :
                    if(mCW_graph == true){
                        enableMarker(selectedMarker, 0);
                    }else if(mMin_graph == true){
                        enableMarker(selectedMarker, 1);
                    }else if(mMax_graph == true){
                        enableMarker(selectedMarker, 2);
                    }
                    break;
                default:
                    rl_marker_popup.setVisibility(View.VISIBLE);
                    rl_marker_m[my].setBackgroundResource(R.drawable.map_spectrum_control_marker_ready);
                    isselectedMarker = true;
                    break;
            }
        }

    }

    /**
     * Undoes the "ready" look that OnmarkerEnable leaves when several traces were offered.
     */
    public void disableMarkerReady(){
        if(isselectedMarker == true){
            rl_marker_m[selectedMarker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            isselectedMarker = false;
        }
    }

    public void enableMarker(int my, int traceno){
        Log.d("onFling", "ENABLE > ON!!  no = " + my);
        disableMarkerReady();
        rl_marker_m[my].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
        tv_marker_m[my].setTextColor(Color.parseColor("#FF500778"));
        tv_marker_m_t[my].setVisibility(View.VISIBLE);

        switch (traceno){
            case 0 :
                tv_marker_m_t[my].setText(TRACE_CW);
                break;
            case 1 :
                tv_marker_m_t[my].setText(TRACE_MIN);
                break;
            case 2 :
                tv_marker_m_t[my].setText(TRACE_MAX);
                break;
        }
        isMarkerEnable[my] = true;
        isMarkerOnGraph[my] = traceno;
        mService.setMarkerEnable(my, true, traceno);
        rl_specCtl_info_marker[my].setVisibility(View.VISIBLE);
        // The position resets to 250 on every enable.
        isMarkerPosition[my] = 250;
        if(activeMarkerCnt == 0) {// no marker active yet: make this one the active marker
            onmSwipeUp(my);
        }

        rl_marker_popup.setVisibility(View.GONE);
    }

    /**
     * Takes down at most one marker: the first active one other than num, then returns. Box
     * backgrounds are reset for each index other than num up to and including that one.
     */
    public void downothers(int num){
        for(int i = 0; i < 6; i++){
            if(i != num) {
                priv_marker = i;
                rl_specCtl_info_marker[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
                if(isMarkerActive[priv_marker] == true) {

                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        // The listener reads the priv_marker field when the animation ends, not
                        // when it starts, so it acts on whatever index the field holds then.
                        // activeMarkerCnt is lowered only at that point, so the log below still
                        // shows the count before the decrement.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rl_marker_m[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                            tv_marker_m[priv_marker].setTextColor(Color.parseColor("#FF500778"));
                            tv_marker_m_t[priv_marker].setVisibility(View.VISIBLE);

                            isMarkerActive[priv_marker] = false;
                            activeMarkerCnt--;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                        rl_marker_m[priv_marker].startAnimation(animation);

                    Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                    return;
                }
            }
        }
    }

    public void checkNSetAlwaysPeakOnMarkerview() {
        Log.d("SpectrumControl", "checkNSetAlwaysPeakOnMarkerview  > activeMarkerNo = " + activeMarkerNo);
        // 7 means no active marker, so it is not used as an index.
        if(activeMarkerNo == 7){
            return;
        }else{
            Log.d("SpectrumControl", "isMarkerAlwaysPeak  > activeMarkerNo = " + isMarkerAlwaysPeak[activeMarkerNo]);
        }
    }



	public void onmSwipeUp(int no){
		android.util.Log.d("onFling", "UP!!  no = "+no);

		// Only an enabled, inactive marker is raised, so activeMarkerCnt counts each marker once.
		if(isMarkerEnable[no] && !isMarkerActive[no]){
			isMarkerActive[no] = true;
			activeMarkerCnt++;
			activeMarkerNo = no;

			android.util.Log.d("onFling", "activeMarkerCnt++  = "+activeMarkerCnt);
			android.util.Log.d("onFling", "activeMarkerNo  = "+activeMarkerNo);
			up_marker = no;
			downothers(no);
			mService.setActiveMarker(no);
			rl_specCtl_info_marker[no].setVisibility(View.VISIBLE);
			rl_specCtl_info_marker[no].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);
			Animation anim_up = AnimationUtils.loadAnimation(this, R.anim.slide_top_marker);

			// The listener reads up_marker when the animation ends, not when it was started.
			anim_up.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0){
					rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
					tv_marker_m[up_marker].setTextColor(Color.parseColor("#FFFFFFFF"));
					tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {}
			});
			rl_marker_m[up_marker].startAnimation(anim_up);

			checkNSetAlwaysPeakOnMarkerview();
		}else{
			android.util.Log.d("onFling", no+" isMarkerEnable is = "+isMarkerEnable[no] + " / isMarkerActive = "+isMarkerActive[no]);
		}
	}

	public void onmSwipeDown(int no){
		android.util.Log.d("onFling", "Down!!  no = "+no);

		//change marker status (Active -> Deactive)
		if(isMarkerEnable[no] && isMarkerActive[no]){

			isMarkerActive[no] = false;
			activeMarkerCnt--;
			android.util.Log.d("onFling", "activeMarkerCnt--  = "+activeMarkerCnt);
			// When the last active marker goes down, another enabled marker is raised through
			// onmSwipeUp, which brings activeMarkerCnt back to 1. If no other marker is enabled,
			// the count stays 0.
			if(activeMarkerCnt == 0)
				this.goFirstMarkerActive(no);
			down_marker = no;
			Animation anim_down = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
			anim_down.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0){
					rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
					tv_marker_m[down_marker].setTextColor(Color.parseColor("#FF500778"));
					tv_marker_m_t[down_marker].setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {}
			});

			rl_marker_m[down_marker].startAnimation(anim_down);

			checkNSetAlwaysPeakOnMarkerview();
		}else{
			android.util.Log.d("onFling", no+" isMarkerEnable is = "+isMarkerEnable[no] + " / isMarkerActive = "+isMarkerActive[no]);
		}
	}

	/**
	 * Only indices 0 to 5 are scanned, so the marker arrays need at least 6 entries. Returns false
	 * when no other marker is enabled.
	 */
	public boolean goFirstMarkerActive(int except_no){
		for(int n = 0 ; n < 6 ; n++){
			if(n != except_no){
				if(isMarkerEnable[n]){
					onmSwipeUp(n);
					return true;
				}
			}
		}
		return false;
	}

	public void holdtimer(boolean isStart){
		android.util.Log.d("SpectrumControl", "holdtimer  enable = "+isStart);
		android.util.Log.d("SpectrumControl", "holdtimer  mMinMax_interval = "+mMinMax_interval);
		android.util.Log.d("SpectrumControl", "holdtimer  mMax_graph = "+mMax_graph);
		android.util.Log.d("SpectrumControl", "holdtimer  mMin_graph = "+mMin_graph);
		// Reset runs only while a min or max graph is shown.
		if(isStart && (mMax_graph || mMin_graph)){
			//timer start
			if(mMinMax_interval == 0) return;
			// Cancel any earlier timer so only one reset schedule exists.
			if( timer_minmax != null)  {
				timer_minmax.cancel();
				timer_minmax = null;
			}
			timer_minmax = new Timer();
			// First reset after 10 ms, then every mMinMax_interval seconds, e.g. 10 gives 10000
			// ms. It runs on the Timer thread, not the UI thread.
			timer_minmax.schedule(new TimerTask(){
				@Override
				public void run() {
					mService.setMin_reset();
					mService.setMax_reset();
				}
			}, 10, mMinMax_interval * 1000);
		}else{
			//timer destroy
			if( timer_minmax != null)  {
				timer_minmax.cancel();
				timer_minmax = null;
			}
		}
	}

	/**
	 * f_Freq must parse as a BigDecimal, or this throws NumberFormatException. Frequency types
	 * show it in MHz, e.g. "9900000" / 1000000 = 9.9. Dividing by a power of ten always
	 * terminates, so divide() needs no scale here.
	 */
	public void showKeypad(int viewno, String titlestr, String hintstr, int type, String keypadTitle, String f_Freq){//default MHz
		android.util.Log.d("SpectrumControl", "showKeypad  > "+titlestr);
		BigDecimal bValue = new BigDecimal(f_Freq);
		BigDecimal bUnit = new BigDecimal("1000000");
		android.util.Log.d("SpectrumControl", "showKeypad bValue = "+bValue);
		tv_keypad_title.setText(titlestr);
		tv_keypad_value.setText(bValue.toPlainString());
		tv_keypad_unit.setText(hintstr);

		// Unit images, MHz highlight and the dot key are reset before the switch so a type can
		// override them. setEnableHzUnit only restores visibility, so it relies on this reset.
		iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
		iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
		iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
		iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
		iv_keypad_dot.setEnabled(true);
		btmFlipper.setDisplayedChild(1);
		keypayCallViewno = viewno;
		keypayisFirstShow = true;

		keypayType = type;
		this.keypadTitle = keypadTitle;
		android.util.Log.d("SpectrumControl", "showKeypad type = "+type);
		// Types not listed keep the raw value text and leave the unit and minus keys as the
		// previous call set them.
		switch(type){
			case 0:
			case 17:
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(false);
				setEnableHzUnit();
				iv_keypad_hz.setEnabled(true);
				iv_keypad_khz.setEnabled(true);
				iv_keypad_mhz.setEnabled(true);
				iv_keypad_ghz.setEnabled(true);
				break;
			case 1:
			case 14:
			case 19:
			case 27:
			case 28:
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(false);
				setEnableHzUnit();
				iv_keypad_hz.setEnabled(true);
				iv_keypad_khz.setEnabled(true);
				iv_keypad_mhz.setEnabled(true);
				iv_keypad_ghz.setEnabled(true);
				break;
			case 2:
				setDisableHzUnit();
				iv_keypad_minus.setEnabled(true);
				break;
			case 3:
				setDisableHzUnit();
				iv_keypad_dot.setEnabled(false);
				iv_keypad_minus.setEnabled(true);
				break;
			case 4:
			case 16:
				setDisableHzUnit();
				iv_keypad_minus.setEnabled(false);
				iv_keypad_dot.setEnabled(false);
				break;
			case 5:
				setDisableHzUnit();
				iv_keypad_minus.setEnabled(true);
				iv_keypad_dot.setEnabled(true);
				break;
			case 6:
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(false);
				setEnableHzUnit();
				iv_keypad_hz.setEnabled(true);
				iv_keypad_khz.setEnabled(true);
				iv_keypad_mhz.setEnabled(true);
				// Same as the MHz types, except GHz cannot be picked.
				iv_keypad_ghz.setEnabled(false);
				break;
			case 7:
			case 8:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 38:
			case 39:
				setDisableHzUnit();
				iv_keypad_minus.setEnabled(false);
				iv_keypad_dot.setEnabled(false);
				break;
			case 9:
				setDisableHzUnit();
				iv_keypad_minus.setEnabled(true);
				iv_keypad_dot.setEnabled(false);
				break;
			case 10:			// measure

				android.util.Log.d("SpectrumControl", "showKeypad KEYPAD_TYPE_MEASURE = "+bValue.divide(bUnit).toPlainString());
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(true);
				setEnableHzUnit();
				iv_keypad_hz.setEnabled(true);
				iv_keypad_khz.setEnabled(true);
				iv_keypad_mhz.setEnabled(true);
				iv_keypad_ghz.setEnabled(true);
				iv_keypad_dot.setEnabled(true);
				break;
			case 11:
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(false);
				setEnableHzUnit();
				iv_keypad_hz.setEnabled(true);
				iv_keypad_khz.setEnabled(true);
				iv_keypad_mhz.setEnabled(true);
				iv_keypad_ghz.setEnabled(true);
				break;
			case 12:
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(false);
				setEnableHzUnit();
				iv_keypad_hz.setEnabled(true);
				iv_keypad_khz.setEnabled(true);
				iv_keypad_mhz.setEnabled(true);
				iv_keypad_ghz.setEnabled(true);
				break;
			case 13:
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(false);
				setEnableHzUnit();
				iv_keypad_hz.setEnabled(true);
				iv_keypad_khz.setEnabled(true);
				iv_keypad_mhz.setEnabled(true);
				iv_keypad_ghz.setEnabled(true);
				break;
			case 18:
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(true);
				setEnableHzUnit();
				iv_keypad_hz.setEnabled(true);
				iv_keypad_khz.setEnabled(true);
				iv_keypad_mhz.setEnabled(true);
				iv_keypad_ghz.setEnabled(true);
				break;
			case 21:
			case 22:
			case 23:
			case 25:
			case 26:
				setDisableHzUnit();
				iv_keypad_minus.setEnabled(false);
				iv_keypad_dot.setEnabled(true);
				break;
			case 36:
			case 37:
				setDisableHzUnit();
				iv_keypad_minus.setEnabled(false);
				iv_keypad_dot.setEnabled(true);
				break;
		}
	}

	public void setEnableHzUnit(){
		iv_keypad_hz.setVisibility(View.VISIBLE);
		iv_keypad_khz.setVisibility(View.VISIBLE);
		iv_keypad_mhz.setVisibility(View.VISIBLE);
		iv_keypad_ghz.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides and disables all unit keys for types entered without a unit.
	 */
	public void setDisableHzUnit(){
		iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_inactive);
		iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_inactive);
		iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_inactive);
		iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_inactive);
		iv_keypad_hz.setEnabled(false);
		iv_keypad_khz.setEnabled(false);
		iv_keypad_mhz.setEnabled(false);
		iv_keypad_ghz.setEnabled(false);
		iv_keypad_hz.setVisibility(View.GONE);
		iv_keypad_khz.setVisibility(View.GONE);
		iv_keypad_mhz.setVisibility(View.GONE);
		iv_keypad_ghz.setVisibility(View.GONE);
	}

	/**
	 * 0 to 9 append a digit, 10 adds a dot, 11 toggles a leading minus.
	 */
	public void addvalue(int value){
		String oriTxt = tv_keypad_value.getText().toString();
		// A single space is the empty value that delvalue leaves behind.
		if(oriTxt.equals(" ")) oriTxt = "";
		// The first key after showKeypad replaces the preset value instead of appending to it.
		if(keypayisFirstShow){
			keypayisFirstShow =false;
			oriTxt = "";
		}
		String modTxt = null;

		switch(value){
			default: //digit
				modTxt = oriTxt+String.valueOf(value);
				tv_keypad_value.setText(modTxt);
				break;
			case 10: //.
				// A dot is refused on an empty value or when one is already present.
				if(oriTxt.equals("")) return;
				if(oriTxt.contains(".")) return;
				modTxt = oriTxt+".";
				tv_keypad_value.setText(modTxt);
				break;
			case 11: //-
				// Minus on an empty value starts it with "-".
				if(oriTxt.equals("")){
					modTxt = "-"+oriTxt;
					tv_keypad_value.setText(modTxt);
				}else{
					String sign = oriTxt.substring(0, 1);
					if(sign.equals("-")){
						modTxt = oriTxt.substring(1, oriTxt.length());
						tv_keypad_value.setText(modTxt);
					}else{
						modTxt = "-"+oriTxt;
						tv_keypad_value.setText(modTxt);
					}
				}
				break;
		}
	}

	public void delvalue(){
		String orivalue = tv_keypad_value.getText().toString();
		android.util.Log.d("SpectrumControl", "delvalue > orivalue = "+orivalue);
		String mvalue;
		if(orivalue.length() == 0 || orivalue.equals(" ")){
			android.util.Log.d("SpectrumControl", "delvalue > return = ");
			return;
		}else if(orivalue.length() == 1){
			// Writes a space rather than an empty string, which addvalue treats as empty.
			tv_keypad_value.setText(" ");
			android.util.Log.d("SpectrumControl", "delvalue > null ");
		}else {
			mvalue = String.valueOf(orivalue.substring(0, orivalue.length()-1));
			tv_keypad_value.setText(mvalue);
			android.util.Log.d("SpectrumControl", "delvalue > mvalue = "+mvalue);
		}
	}

	public void refreshViewPage(int page){
		// Page 2 shows the frequency labels, so they are refreshed before it is displayed. A parse
		// failure is logged and the page is still flipped.
		if(page == 2){
			android.util.Log.d("SpectrumControl", "refreshViewPage span = "+mSpan+" / "+mTDD_Span);
			try {
				tv_center1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
				tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
				tv_start1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq),true));
				tv_stop1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq),true));
			} catch (NumberFormatException e) {
				android.util.Log.d("SpectrumControl", "refreshViewPage Err# " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		btmFlipper.setDisplayedChild(page);
	}

	/**
	 * Reads the single character three places from the end, e.g. "1.5KHz" gives "K" and so "kHz".
	 * Only upper case K, M and G match; anything else is Hz. A value shorter than 3 characters
	 * throws StringIndexOutOfBoundsException.
	 */
	public String getUnit(String value){
		String unit_tmp = value.substring(value.length()-3, value.length()-2);
		android.util.Log.d("SpectrumControl", "getUnit > unit = "+unit_tmp);
		String res_unit = "";
		switch(unit_tmp){
			case "K":
				res_unit = "kHz";
				break;
			case "M":
				res_unit = "MHz";
				break;
			case "G":
				res_unit = "GHz";
				break;
			default:
				res_unit = "Hz";
				break;
		}
		android.util.Log.d("SpectrumControl", "getUnit > res = "+res_unit);
		return res_unit;
	}

	/**
	 * data_value must be a whole number, since Long.valueOf throws NumberFormatException on "1.5".
	 * An unknown from_unit is taken as Hz.
	 */
	public String convertTofreq(String data_value, String from_unit, String to_unit){
		long res1 = Long.valueOf(data_value);
		double res2 = 0;
		String res_string = data_value;
		android.util.Log.d("SpectrumControl", "convertToHz > from_unit = "+from_unit);
		android.util.Log.d("SpectrumControl", "convertToHz > to_unit = "+to_unit);
		switch(from_unit){
			case "kHz":
				res1 *= 1000;
				break;
			case "MHz":
				res1 *= 1000000;
				break;
			case "GHz":
				res1 *= 1000000000;
				break;
		}
		android.util.Log.d("SpectrumControl", "convertToHz > res1 = "+res1);
		java.text.DecimalFormat mFormat = new java.text.DecimalFormat();
		mFormat.setGroupingUsed(false);
		// The remainder is kept in the fraction digits set below, e.g. 1500 Hz to kHz gives
		// "1.500"; Hz keeps the format's default of up to 3 fraction digits.
		switch(to_unit){
			case "kHz":
				res2 = res1/1000.0;
				mFormat.setMaximumFractionDigits(3);
				mFormat.setMinimumFractionDigits(3);
				break;
			case "MHz":
				res2 = res1/1000000.0;
				mFormat.setMaximumFractionDigits(6);
				mFormat.setMinimumFractionDigits(6); //default is 0...
				break;
			case "GHz":
				res2 = res1/1000000000.0;
				mFormat.setMaximumFractionDigits(9);
				mFormat.setMinimumFractionDigits(9);
				break;
			default:
				res2 = res1;
				break;
		}
		android.util.Log.d("SpectrumControl", "convertToHz > res2 = "+String.valueOf(res2));
		res_string = mFormat.format(res2);
		return res_string;
	}

    /*
 * Activity showing a spectrum chart. setInitData copies the launch extras and stored settings into
 * fields and adjusts the views; spectrumGraphInit then builds the chart from those fields.
 */

    public void setInitData(Intent intent) {
        // Every read goes through getExtras(), which returns null when the intent has no extras,
        // so the intent must carry extras. A missing int key reads as 0, a boolean as false and a
        // string as null, replacing the field initializers; an absent "mInterval" gives 0, not
        // 500.
        mSpectrumGraphTheme = intent.getExtras().getInt("mSpectrumGraphTheme");
        mAddr = intent.getExtras().getString("ipaddr");
        m_bGSSLicense = intent.getExtras().getString("GSSlicense");
        Log.d("SpectrumControl", "setInitData m_bGSSLicense = " + m_bGSSLicense);
        mPowerLimit_current = intent.getExtras().getInt("mPowerLimit_current");
        mPowerLimit_rssi = intent.getExtras().getInt("mPowerLimit_rssi");
        mPowerLimit_chp = intent.getExtras().getInt("mPowerLimit_chp");
        mPowerLimit_peak = intent.getExtras().getInt("mPowerLimit_peak");
        isPowerLimit_line_current = intent.getExtras().getBoolean("isPowerLimit_line_current");
        isPowerLimit_line_rssi = intent.getExtras().getBoolean("isPowerLimit_line_rssi");
        Log.d("SpectrumControl", "setInitData " + isPowerLimit_line_chp);
        isPowerLimit_line_chp = intent.getExtras().getBoolean("isPowerLimit_line_chp");
        isPowerLimit_line_peak = intent.getExtras().getBoolean("isPowerLimit_line_peak");
        // The key is read as "mMasureMode"; the sender must use this exact spelling, or the mode
        // reads as 0.
        mMeasureMode = intent.getExtras().getInt("mMasureMode");
        Log.d("SpectrumControl", "mMasureMode = " + mMeasureMode);
        mInterval = intent.getExtras().getInt("mInterval");
        mDistance = intent.getExtras().getInt("mDistance");
        mGPSSource = intent.getExtras().getInt("mGPSSource");
        mMin_graph = intent.getExtras().getBoolean("mMin_graph");
        mMax_graph = intent.getExtras().getBoolean("mMax_graph");
        mMinMax_interval = intent.getExtras().getInt("mMinMax_interval");
        mCenterFreq = intent.getExtras().getString("mCenterFreq");
        Log.d("SpectrumControl", "setInitData mCenterFreq = " + mCenterFreq);
        mStartFreq = intent.getExtras().getString("mStartFreq");
        mStopFreq = intent.getExtras().getString("mStopFreq");
        mSpan = intent.getExtras().getString("mSpan");

        // Only these four frequencies get a fallback when their extra is absent, and the fallbacks
        // differ from the field initializers ("1000000000" here against "100000000"). mRBW,
        // mScale, mRefLevel, mHold, devicename, mConType and mTargetType stay null when absent.
        if (mCenterFreq == null) mCenterFreq = "1000000000";
        if (mStartFreq == null) mStartFreq = "99000000";
        if (mStopFreq == null) mStopFreq = "101000000";
        if (mSpan == null) mSpan = "10000000";

        mRBW = intent.getExtras().getString("mRBW");
        mScale = intent.getExtras().getString("mScale");
        mRefLevel = intent.getExtras().getString("mRefLevel");

        devicename = intent.getExtras().getString("devicename");
        mAlarmOnOff_spectrum = intent.getExtras().getBoolean("mAlarmOnOff_spectrum");
        // mSound must already be assigned before this method runs; nothing here creates it.
        mSound.setAlarmEnable(mAlarmOnOff_spectrum);

        mSweepMode = intent.getExtras().getInt("mSweepMode");
        mSweep = String.valueOf(mSweepMode);

        mTDD_isGPSLock = intent.getExtras().getBoolean("tdd_gpslock");

        mConType = intent.getExtras().getString("ConType");
        // mTargetType is compared with equals below and in spectrumGraphInit, so a missing
        // "TargetType" extra throws NullPointerException.
        mTargetType = intent.getExtras().getString("TargetType");

        mHold = intent.getExtras().getString("mHold");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The setting is a string, so a non-numeric value makes parseDouble throw
        // NumberFormatException. For example, "1" gives 1000000 Hz and "0.2" gives 200000 Hz.
        String masureBW = preferences.getString("masureBW", "1");
        // Setting is in MHz, stored in Hz
        mMeasureBW = (float) (Double.parseDouble(masureBW) * 1000000);
        Log.d("SpectrumControl", " setInitData mMeasureBW : " + mMeasureBW);
        // mSpan cannot be null here because of the fallback above, so the band count is always
        // recomputed from mTrackingPos.
        if (mSpan != null) {
            mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
        }

        // parseInt throws on a non-integer setting. Only modes 0 and 1 load the mSensitivity_*
        // fields; any other value leaves them unchanged, which is null on a first call.
        mSensitivityMode = Integer.parseInt(preferences.getString("sensitivitymode", "1"));
        Log.d("SpectrumControl", "Sensitivity Mode (from setting) ------------> " + mSensitivityMode);

        switch (mSensitivityMode) {
            case 0:
                mSensitivity_Span = preferences.getString("normal_span", "2000000");
                mSensitivity_Rbw = preferences.getString("normal_rbw", "1000000");
                mSensitivity_RbwMode = preferences.getString("normal_rbwmode", "1");
                mSensitivity_Atten = preferences.getString("normal_atten", "10");
                mSensitivity_AttenMode = preferences.getString("normal_attenmode", "0");
                mSensitivity_Preamp = preferences.getString("normal_preamp", "0");
                mSensitivity_Sweep = preferences.getString("normal_sweepmode", "0");
                break;

            case 1:
                mSensitivity_Span = preferences.getString("high_span", "10000000");
                mSensitivity_Rbw = preferences.getString("high_rbw", "100000");
                mSensitivity_RbwMode = preferences.getString("high_rbwmode", "1");
                mSensitivity_Atten = preferences.getString("high_atten", "0");
                mSensitivity_AttenMode = preferences.getString("high_attenmode", "1");
                mSensitivity_Preamp = preferences.getString("high_preamp", "1");
                mSensitivity_Sweep = preferences.getString("high_sweepmode", "1");
                break;
        }

        //tdd
        Log.d("SpectrumControl", "#tdd setInitData() ");
        // The standard signal is reset to 0 on every call, so SetGatedSweepDefault always receives
        // 0 here, whatever was chosen before.
        mTDD_StdSignal = 0;
        mTDD_SeqPopEnabled = preferences.getBoolean("tdd_seq_enable", true);

        SetGatedSweepDefault(mTDD_StdSignal);

        Log.d("SpectrumControl", "#tdd mTDD_StdSignal =  " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd mTDD_SeqPopEnabled =  " + mTDD_SeqPopEnabled);

        mOperationMode = preferences.getString("OperationMode", "0");
        Log.d("SpectrumControl", "setInitData mOperationMode = " + mOperationMode + " / " + mMeasureMode);
        mTAGSMode = preferences.getString("ih_mode", "0");
        Log.d("SpectrumControl", "setInitData mOperationMode mTAGSMode = " + mTAGSMode);
        // The flag is stored as a string. Only the exact, case-sensitive "true" enables it, so
        // "True" or "1" give false.
        mRANTAGSMode = preferences.getString("RANTAGSEnable", "true");

        if (mRANTAGSMode.equals("true")) {
            m_bRANTAGSEnable = true;
        } else {
            m_bRANTAGSEnable = false;
        }
        Log.d("SpectrumControl", "setInitData mOperationMode RANTAGSEnable = " + m_bRANTAGSEnable);

        // The view fields must be bound before this method runs, or these calls throw
        // NullPointerException. TAGS mode "1" hides the standard bandwidth choices and disables
        // both RBW/VBW rows. Any other mode hides the three TAGS-only choices instead.
        if (mTAGSMode.equals("1")) { // ON
            m_isTAGSModeOn = true;
            rl_bwV_auto.setVisibility(View.GONE);
            rl_bwV_3m.setVisibility(View.GONE);
            rl_bwV_300k.setVisibility(View.GONE);
            rl_bwV_10k.setVisibility(View.GONE);
            rl_bwV_3k.setVisibility(View.GONE);
            rl_bwV_1k.setVisibility(View.GONE);
            rl_bw_vbw.setEnabled(false);
            rl_bw_rbwvbw.setEnabled(false);

            tv_bw_vbw2.setText("---");
            tv_bw_rbwvbw1.setText("---");
        } else {
            m_isTAGSModeOn = false;
            rl_bwV_tags_240k.setVisibility(View.GONE);
            rl_bwV_tags_120k.setVisibility(View.GONE);
            rl_bwV_tags_60k.setVisibility(View.GONE);
        }

        // These checks only ever hide panels and never show one again, so a panel hidden by an
        // earlier call stays hidden.
        if (mTargetType.equals("CA4G")) {
            rl_bottom_main_tags.setVisibility(View.GONE);
        }

        // Operation mode "1" hides both bottom panels. Mode "0" keeps exactly one, TDD or TAGS
        // depending on mTAGSMode. Any other value leaves them as the target-type check set them.
        if (mOperationMode.equals("1")) {
            rl_bottom_main_tdd.setVisibility(View.GONE);
            rl_bottom_main_tags.setVisibility(View.GONE);
        } else if (mOperationMode.equals("0")) {
            if (mTAGSMode.equals("1")) {
                rl_bottom_main_tdd.setVisibility(View.GONE);
            } else {
                rl_bottom_main_tags.setVisibility(View.GONE);
            }
        }


        Log.d("SpectrumControl", " Intent >> ");
        Log.d("SpectrumControl", " mAddr : " + mAddr);
        Log.d("SpectrumControl", " mMeasureMode : " + mMeasureMode);
        Log.d("SpectrumControl", " mMeasureBW : " + mMeasureBW);
        Log.d("SpectrumControl", " mMeasureBW_banCnt : " + mMeasureBW_banCnt);
        Log.d("SpectrumControl", " mInterval : " + mInterval);
        Log.d("SpectrumControl", " mDistance : " + mDistance);
        Log.d("SpectrumControl", " mGPSSource : " + mGPSSource);
        Log.d("SpectrumControl", "mPowerLimit_current = " + mPowerLimit_current);
        Log.d("SpectrumControl", "mPowerLimit_rssi = " + mPowerLimit_rssi);
        Log.d("SpectrumControl", "mPowerLimit_chp = " + mPowerLimit_chp);
        Log.d("SpectrumControl", "mPowerLimit_peak = " + mPowerLimit_peak);
        Log.d("SpectrumControl", "isPowerLimit_line_current = " + isPowerLimit_line_current);
        Log.d("SpectrumControl", "isPowerLimit_line_rssi = " + isPowerLimit_line_rssi);
        Log.d("SpectrumControl", "isPowerLimit_line_chp = " + isPowerLimit_line_chp);
        Log.d("SpectrumControl", "isPowerLimit_line_peak = " + isPowerLimit_line_peak);
        Log.d("SpectrumControl", " mMin_graph : " + mMin_graph);
        Log.d("SpectrumControl", " mMax_graph : " + mMax_graph);
        Log.d("SpectrumControl", " mMinMax_interval : " + mMinMax_interval);
        Log.d("SpectrumControl", " mCenterFreq : " + mCenterFreq);
        Log.d("SpectrumControl", " mStartFreq : " + mStartFreq);
        Log.d("SpectrumControl", " mStopFreq : " + mStopFreq);
        Log.d("SpectrumControl", " mSpan : " + mSpan);
        Log.d("SpectrumControl", " mScale : " + mScale);
        Log.d("SpectrumControl", " mRefLevel : " + mRefLevel);
        Log.d("SpectrumControl", " devicename : " + devicename);
        Log.d("SpectrumControl", " mSweepMode : " + mSweepMode);
        Log.d("SpectrumControl", " mConType : " + mConType);
        Log.d("SpectrumControl", " mAlarmOnOff_spectrum : " + mAlarmOnOff_spectrum);
    }

    /**
     * Builds the chart and applies the theme from the current field values, so setInitData must
     * run first for the intent's theme, limit, measure mode and alarm settings to take effect. The
     * chart view is added to the layout only after the renderer is configured.
     */
    private void spectrumGraphInit(){
        mMainCurveLayout = (RelativeLayout)findViewById(R.id.rl_specCtl_specView_graph);
        mService = new ChartService_spectrum_control(SpectrumControl.this, chpbandHandler);
        mService.setXYMultipleSeriesDataset();
        // The theme branch below sets this background again and decides the final color.
        mMainCurveLayout.setBackgroundColor(Color.BLACK);
        mService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, mPowerLimit_current);
        mView=mService.getGraphicalView();
        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setRefreshLimitLine();
        mService.setmMeasureMode(mMeasureMode, mTrackingPos);
        mService.setChbw(mMeasureBW);
        mService.setAlarmOnOff(mAlarmOnOff_spectrum);

        // Theme 0 is the dark scheme; every other value falls to the light scheme.
        if(mSpectrumGraphTheme == 0){
            mMainCurveLayout.setBackgroundColor(Color.BLACK);
            rl_specctr_btm_info.setBackgroundColor(Color.BLACK);
            tv_specCtl_info_center.setTextColor(Color.WHITE);
            tv_specCtl_info_start.setTextColor(Color.WHITE);
            tv_specCtl_info_stop.setTextColor(Color.WHITE);
            tv_specCtl_info_span.setTextColor(Color.WHITE);

            tv_specCtl_info_center_v.setTextColor(Color.WHITE);
            tv_specCtl_info_start_v.setTextColor(Color.WHITE);
            tv_specCtl_info_stop_v.setTextColor(Color.WHITE);
            tv_specCtl_info_span_v.setTextColor(Color.WHITE);

            tv_specCtl_info_rbw.setTextColor(Color.WHITE);
            tv_specCtl_info_atten.setTextColor(Color.WHITE);
            tv_specCtrl_preamp.setTextColor(Color.WHITE);
            tv_specCtrl_preamp2.setTextColor(Color.WHITE);

            tv_specCtl_info_rbw_v.setTextColor(Color.WHITE);
            tv_specCtl_info_atten_v.setTextColor(Color.WHITE);
            tv_specCtrl_preamp_v.setTextColor(Color.WHITE);
            tv_specCtrl_preamp2_v.setTextColor(Color.WHITE);

            // The marker array must hold at least six TextViews, or this loop throws
            // ArrayIndexOutOfBoundsException.
            final int marker_count = 6;
            for(int i = 0; i < marker_count; i++) {
                tv_specCtl_info_marker[i].setTextColor(Color.WHITE);
            }

            // The leading byte is alpha: 0x54 is 84 of 255, about 33% opaque, and 0x70 is 112 of
            // 255, about 44%. These labels therefore stay dimmer than the values.
            tv_specCtr_measuremode.setTextColor(Color.parseColor("#54FFFFFF"));
            tv_specCtl_chp.setTextColor(Color.parseColor("#70FFFFFF"));
            tv_specCtl_chp_bw.setTextColor(Color.parseColor("#70FFFFFF"));

            rl_btminfo1_start.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
            rl_btminfo2_center.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
            rl_btminfo3_stop.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
            rl_btminfo4_span.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
            rl_btminfo5_rbw.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
            rl_btminfo6_atten.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
            rl_btminfo6_autopreamp.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
            rl_btminfo7_preamp.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
            rl_btminfo8_preamp2.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
            rl_specCtl_gatedsweep_seq_popup_backgound.setBackgroundResource(R.drawable.map_spectrum_control_gatesweep_learn_backgrounbox);
        }
        else{
            mMainCurveLayout.setBackgroundColor(Color.WHITE);
            rl_specctr_btm_info.setBackgroundColor(Color.WHITE);
            tv_specCtl_info_center.setTextColor(Color.BLACK);
            tv_specCtl_info_start.setTextColor(Color.BLACK);
            tv_specCtl_info_stop.setTextColor(Color.BLACK);
            tv_specCtl_info_span.setTextColor(Color.BLACK);

            tv_specCtl_info_center_v.setTextColor(Color.BLACK);
            tv_specCtl_info_start_v.setTextColor(Color.BLACK);
            tv_specCtl_info_stop_v.setTextColor(Color.BLACK);
            tv_specCtl_info_span_v.setTextColor(Color.BLACK);

            tv_specCtl_info_rbw.setTextColor(Color.BLACK);
            tv_specCtl_info_atten.setTextColor(Color.BLACK);
            tv_specCtrl_preamp.setTextColor(Color.BLACK);
            tv_specCtrl_preamp2.setTextColor(Color.BLACK);

            tv_specCtl_info_rbw_v.setTextColor(Color.BLACK);
            tv_specCtl_info_atten_v.setTextColor(Color.BLACK);
            tv_specCtrl_preamp_v.setTextColor(Color.BLACK);
            tv_specCtrl_preamp2_v.setTextColor(Color.BLACK);

            final int marker_count = 6;
            for(int i = 0; i < marker_count; i++) {
                tv_specCtl_info_marker[i].setTextColor(Color.BLACK);
            }
            tv_specCtr_measuremode.setTextColor(Color.parseColor("#54000000"));
            tv_specCtl_chp.setTextColor(Color.parseColor("#70000000"));
            tv_specCtl_chp_bw.setTextColor(Color.parseColor("#70000000"));

            rl_btminfo1_start.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
            rl_btminfo2_center.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
            rl_btminfo3_stop.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
            rl_btminfo4_span.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
            rl_btminfo5_rbw.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
            rl_btminfo6_atten.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
            rl_btminfo6_autopreamp.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
            rl_btminfo7_preamp.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
            rl_btminfo8_preamp2.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
            rl_specCtl_gatedsweep_seq_popup_backgound.setBackgroundResource(R.drawable.map_spectrum_control_gatesweep_learn_backgrounbox_w);
        }

        // Only CA5G relabels the preamp captions; other targets keep the layout's text.
        if (mTargetType.equals("CA5G")) {
            tv_amp_preamp.setText(R.string.preamp1);
            tv_specCtrl_preamp.setText(R.string.preamp1dot);
            tv_sensitivity_preamp_title.setText(R.string.preamp1);
        }

        // CA4G uses the standard-signal switch. Every other target type, CA5G included, uses the
        // technology spinner instead.
        if (mTargetType.equals("CA4G")) {
            iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
            spinner_tdd_tech.setVisibility(View.GONE);
        } else {
            spinner_tdd_tech.setVisibility(View.VISIBLE);
            iv_tdd_stdsignal_switch.setVisibility(View.GONE);
        }

        mService.setTargetType(mTargetType);
    }

	/**
	 * Only the first comma-separated field is checked. "enabled" sets ca5g_6Goption, and nothing
	 * here clears it. An empty string changes nothing, and the method always returns 0.
	 */
	private int checkRFOptions(String data) {
		String FFman=data;

		// RF option check, e.g. RFOptions,enabled,enabled,enabled

		Log.d("SpectrumControl", "checkRFOptions = "+FFman);

		if (FFman.length() != 0) {
			String disOptions[] = FFman.split(",");
				if (disOptions[0].equals("enabled")) 
					ca5g_6Goption = true;
				Log.d("SpectrumControl", "checkRFOptions ca5g_6Goption "+ca5g_6Goption);
			}
		return 0;
		}    


 /**
  * This handles messages from the 4G connection: 0 connected, 1 trace data, 2 disconnected, 3
  * spectrum setup. Other codes are ignored.
  */
 private void trace_handleMessage(Message msg) {
    	switch(msg.what){
    	// connected
    	case 0:
    		Log.d("SpectrumControl", "~~! @#@# SIMSOCK_CONNECTED");
    		
    		if (mConType.equals("wifi")) {
    			// The two commands are sent 100 ms apart, and an interrupted sleep is ignored.
    			ssocket.sendString((byte) -126, null);
            
	        try { 
	            Thread.sleep(100);
	        } catch( Exception localException) {
	        }    			
	        
	        ssocket.sendString((byte) -124, null);
    		Log.d("SpectrumControl", "@#@# sendString(SocketClient.CONNECTION_TYPE_REQ_LOGGING_START");
    		if (timer != null) {
    			timer.cancel();
    			timer = null;
    		}
    		// On wifi the chart is refreshed every 150 ms, and each tick also counts toward the
    		// watchdog. More than 100 ticks without trace data, about 101 × 150 ms ≈ 15 s,
    		// triggers the reconnect path.
    		timer = new Timer();
    		timer.schedule(new TimerTask() {
    			public void run() {
    				chartHandler.sendMessage(chartHandler.obtainMessage());
    				// watchdog: reconnect when no data arrives for a while
    				watchdog_cnt++;
	    			if (watchdog_cnt > 100) {
	    				try {
	    					timer.cancel();
							ssocket.setConnected(false);	
							Log.d("SpectrumControl", "watchDog bark >>> ssocket mConnected false");
							if (ssocket != null && ssocket.isAlive()) {
								ssocket.closeSocket();
							}						
							Thread.sleep(300);
							Log.d("SpectrumControl", "retryCnt >>> " + retryCnt);
							// While retryCnt is above zero, the lost connection goes to
							// mHandler_showConlost. Otherwise the dialog is shown and retryCnt is
							// set back to 3.
							if(retryCnt > 0){
								mHandler_showConlost.sendEmptyMessage(1);
							}else{
								showConnectionLostDialog();
								retryCnt = 3;
							}
	    				} catch (Exception e) {
							e.printStackTrace();
						}
	    			}
    			}
    		}, 10, 150);  		
    		} else {
    			if (timer != null) {
    				timer.cancel();
    				timer = null;
    			}
    			// On the non-wifi path the chart is refreshed every 80 ms with no watchdog.
    			timer = new Timer();
    			timer.schedule(new TimerTask() {
    				public void run() {
    					chartHandler.sendMessage(chartHandler.obtainMessage());
    				}
    			}, 30, 80);
    		}

			// request the spectrum data periodically
    		if (timer_spec != null) {
    			timer_spec.cancel();
    			timer_spec = null;
    		}
    		
   		// Every 1000 ms after a 2000 ms delay, -126 is resent, but only on wifi with a socket.
   		// Otherwise the ticks do nothing.
   		timer_spec = new Timer();
    		Log.d("SpectrumControl", "timer_test is running!");
    		timer_spec.schedule(new TimerTask() {
  				// every 1 second	    	
  				public void run() {
  					if (mConType.equals("wifi") && ssocket != null) 
  						ssocket.sendString((byte) -126, null);
  				}
  			}, 2000, 1000);		

	        // The connected state and retry budget are set only after the timers have been
	        // replaced.
	        isConnected = true;
	        retryCnt = 3;
	        mService.setAlarmOnOff(mAlarmOnOff_spectrum);	
    		
    		break;
    	// disconnected
    	case 2:
    		Log.i("SpectrumControl", "~~! ssocket DISCONNECTED");
    		isConnected = false;
    		DeviceConnectProgressDialog.dismiss();
    		
    		// Timer and socket references are nulled here, so the next connect message creates new
    		// ones.
    		if(mConType.equals("wifi")){
			try {
				timer.cancel();
				if (ssocket != null&&ssocket.isAlive())
			    	
					ssocket.closeSocket();
				timer = null;
				ssocket   = null;
			} catch (Exception e) {
				e.printStackTrace();
			}      	

    		}else{        	
				deviceTask.close();
				deviceTask = null;
                specThread = null;
			}  		

        mService.setAlarmOnOff(false);
    		
    		break;
    	// trace data
    	case 1:
	    	// The watchdog is cleared as soon as a trace message arrives, even if it is then
	    	// dropped as too long or unparsable. It measures whether data arrives, not whether it
	    	// is valid.
	    	watchdog_cnt = 0;

	    	String str = (String) msg.obj;
            // Messages longer than 10000 characters are dropped without parsing.
            if(str.length()>10000){
                break;
            }
	    	tra=null;
	    	tra = traceparser.parsing(str);

			if(tra ==null){//trace section index parsing error
					Log.e("SpectrumControl", "~~! Parsing ERROR");
					break;
				}

			// A non-numeric span, RBW or center frequency throws here. The outer catch then drops
			// the trace, so it is neither queued nor used for markers.
			try{
				tra.setMasuremode(mMeasureMode);
				// The cast drops the fraction, for example 1.5f becomes 1.
				tra.setMasureBW((long)mMeasureBW);
				tra.setSpan(Long.valueOf(mSpan));

                tra.setmRBW(Float.parseFloat(mRBW));

	                // switch the sweep mode back to normal for a wide RBW
	                if(mSweepMode == 1 && Float.parseFloat(mRBW) >= 100000){
						Log.d("SpectrumControl","change mSweepMode to normal");
						updateSweepModeAuto(0);
					}
	                tra.setmMaxTraceData((float)tra.getMaxT(mTrackingPos));
	                tra.setmMinTraceData((float)tra.getMinT());
	                tra.setCenterFreq(Long.valueOf(mCenterFreq));
	                long frequency = getFreqtolong(tra.getmMaxTraceDataIndex());
	                tra.setFrequency(frequency);

					mHold=  tra.getHold() ;

					// A trace without a hold field leaves the previous hold state and label
					// unchanged.
					if(mHold!=null) {
						if (mHold.equals("1")) {
							isSetHold = true;
							isHold = true;
							mService.setSpectrumHold(true);
							tv_spectrumhold.setVisibility(View.VISIBLE);
						} else {
							isSetHold = false;
							isHold = false;
							mService.setSpectrumHold(false);
							tv_spectrumhold.setVisibility(View.GONE);

						}
					}

				// Once 10 traces are queued the oldest is polled first. For example, 10 → 9 → add
				// → 10, so at most 10 are kept.
				if(q_TraceDataQ.size()!=0){
					if (q_TraceDataQ.size() > 9) {	// keep at most 10 traces
						q_TraceDataQ.poll();
					}
				}
				q_TraceDataQ.add(tra);         
				// This is the latest trace that was accepted into the queue.
				tracedata_forMarker=tra;

	    	}catch(Exception e){
	    		tra=null;
	    		Log.e("SpectrumControl",e.toString());
	    	} 
			break;
		// spectrum setup data
		case 3:
    		Log.i("SpectrumControl", "~~! ssocket SIMSOCK_DATA_SPEC");
    	    String spec_str = (String) msg.obj;
    	    Log.d("SpectrumControl", "data length = "+spec_str.length());
    	    Log.i("SpectrumControl", spec_str);
            SpectrumSetupData sp = new SpectrumParser().parsing(spec_str);
                updateChart(sp);
                // While the spectrum is on hold, the min and max traces are not reset.
                if(!isHold) {
                    try {
                        if (mMin_graph)
                            mService.setMin_reset();
                        if (mMax_graph)
                            mService.setMax_reset();
                    }catch (Exception e) {
                    }
                }

            try {
                if(DeviceConnectProgressDialog.isShowing())
                    DeviceConnectProgressDialog.dismiss();
            } catch (Exception e) {
            }
                

        	break;    			    	
    	}
    }
 /**
  * This handles the 5G connection with the same codes plus 6, whose USB-TMC data is only logged.
  */
 private void trace5G_handleMessage(Message msg) {
    	switch(msg.what){
		// connected
		case 0:
    			if (mConType.equals("wifi")) {
    				Log.d("SpectrumControl", "~~! @#@# trace5G socket server SIMSOCK_CONNECTED");
	    			if(timer != null){
	    				timer.cancel();
	    				timer = null;
	    			}
	    			// Same 150 ms tick, but the limit is m_nWatchDogMaxCount. For example, a limit
	    			// of 40 is reached after about 41 × 150 ms ≈ 6 s.
	    			timer = new Timer();  
	    			timer.schedule(new TimerTask() { 
						public void run() { 
							chartHandler.sendMessage(chartHandler.obtainMessage());
	    					// watchdog: reconnect when no data arrives for a while
							watchdog_cnt++;
			    			Log.d("SpectrumControl", "socket5g timer specctrl>>> "+watchdog_cnt);
							if(watchdog_cnt > m_nWatchDogMaxCount) {
								try {
									timer.cancel();
									ssocket5G.setConnected(false);  
									Log.d("SpectrumControl", "watchDog bark >>> trace5g ssocket5g mConnected false");
				    				if (ssocket5G != null) {
				    					// The live-feed stop command is sent before the socket is
				    					// closed. ssocket5G is nulled only when it was still
				    					// alive.
				    					sendLiveFeedStopCmd();
				    					if (ssocket5G.isAlive()) {
											ssocket5G.closeSocket();
											ssocket5G = null;
				    					}
				    				}	
									if(m_sockserver5G != null) {
										Log.d("SpectrumControl", "ssocket5g m_sockserver5g crash : " + String.valueOf(m_sockserver5G));
										m_sockserver5G.closeSocket();
										m_sockserver5G = null;
									}
				    				Thread.sleep(300);
				    				Log.d("SpectrumControl", "retryCnt >>> " + retryCnt);
				    				if(retryCnt > 0){
				    					mHandler_showConlost.sendEmptyMessage(1);
				    				}else{
		    							showConnectionLostDialog();
		    							retryCnt = 3;
		    						}
								} catch (Exception e) {
									e.printStackTrace();
								}	
							}
						}    	 
					}, 10, 150);
 			} else {
 				Log.d("SpectrumControl", "~~! @#@# trace5G usbtmc SIMSOCK_CONNECTED");
				// Over USB the setup is requested as soon as the connection comes up. The chart
				// timer has no watchdog.
				setupSpectrumSetup();

                try {
                    if(DeviceConnectProgressDialog.isShowing())
                        DeviceConnectProgressDialog.dismiss();
                } catch (Exception e) {
                }
	    			if(timer != null){
	    				timer.cancel();
	    				timer = null;
	    			}
	    			timer = new Timer();  
	    			timer.schedule(new TimerTask() { 
	    				public void run() {
	    					chartHandler.sendMessage(chartHandler.obtainMessage());
	    				}    	 
	    			}, 10, 150);


			}

	    	isConnected = true;
	    	retryCnt = 3;

	        mService.setAlarmOnOff(mAlarmOnOff_spectrum);	   	    	
    
			
			break;
    	// disconnected
    	case 2:
			Log.d("SpectrumControl", "~~! ssocket5g DISCONNECTED "+msg.sendingUid);
			isConnected = false;
    		DeviceConnectProgressDialog.dismiss();
            
            if(mConType.equals("wifi")){
				try {
					timer.cancel();
					if (ssocket5G!= null){
						sendLiveFeedStopCmd();
						Log.d("SpectrumControl", "~~! ssocket5g closeSocket");
						if (ssocket5G.isAlive()) {
							ssocket5G.closeSocket();
						}

	    				   }
					timer = null;
					ssocket5G   = null;
					
				} catch (Exception e) {
					e.printStackTrace();
				}   
	

    		}else{ 
				sendLiveFeedStopCmd();
				
				deviceTask.close();
				deviceTask = null;
			}  	

            mService.setAlarmOnOff(false);
    		break;
    	// trace data
    	case 1:
			watchdog_cnt = 0;			
    		String str = (String) msg.obj;
            // Empty messages are dropped. Unlike the 4G handler there is no length limit.
            if((str.length()==0)){
                break;
            }



	    	Log.d("SpectrumControl", "~~! @#@# SIMSOCK_DATA");
			this.tra=null;
			this.tra = this.traJsonparser.parsing(str);
	    	
	    	// too many parsing errors: drop the connection and request the setup again
	    	if(m_nParsingErrorCnt>30) {
				m_nParsingErrorCnt = 0;			
				if(ssocket5G!= null){
					ssocket5G.setConnected(false);
					ssocket5G.closeSocket();
					ssocket5G = null;
				}
				if(m_sockserver5G!= null){
					m_sockserver5G.setConnected(false);
					m_sockserver5G.closeSocket();
					m_sockserver5G = null;		
				}
				try{
					Thread.sleep(100);
					}catch(Exception err){
						Log.d("SpectrumControl",err.getMessage());
					}
				request_SpectrumSetup();
				
			}			

			if(tra ==null){
				Log.e("SpectrumControl", "~~! Parsing ERROR");
				m_nParsingErrorCnt++;
				break;
			}
	    	// Any parse that succeeds clears the counter, so only an unbroken run of failures
	    	// leads to a reconnect.
	    	m_nParsingErrorCnt=0;
			try{
				tra.setMasuremode(mMeasureMode);

					tra.setMasureBW((long)mMeasureBW);

				tra.setSpan(Long.valueOf(mSpan));
				tra.setmRBW(Float.parseFloat(mRBW));

				// The current sweep mode is reapplied on every trace, not only when the RBW is
				// wide.
				updateSweepModeAuto(mSweepMode);

				tra.setmMaxTraceData((float) tra.getMaxT(mTrackingPos));
				tra.setmMinTraceData((float) tra.getMinT());

					// A bad center frequency is only logged here, and the trace is still queued
					// without a center or peak frequency.
					try{
						tra.setCenterFreq(Long.parseLong(mCenterFreq));
						long frequency = getFreqtolong( tra.getmMaxTraceDataIndex());
						tra.setFrequency(frequency);
					}catch(NumberFormatException e){
						Log.e("SpectrumControl","#NFE Err "+ e.toString());
					}

				mHold=  tra.getHold() ;

				if(mHold!=null) {
					if (mHold.equals("1")) {
						isSetHold = true;
						isHold = true;
						mService.setSpectrumHold(true);
						tv_spectrumhold.setVisibility(View.VISIBLE);
					} else {
						isSetHold = false;
						isHold = false;
						mService.setSpectrumHold(false);
						tv_spectrumhold.setVisibility(View.GONE);

					}
				}

				// TDD gated sweep
				String gatedSweepMode = tra.getGatedSweepMode();
				// When the trace has no gated sweep field, mGatedSweepMode and the switch icon
				// keep their previous values.
				if(gatedSweepMode != null)
				{
					Log.d("SpectrumControl","GatedSweep Mode = "+gatedSweepMode);
					if(gatedSweepMode.equals("Off")){
						mTDD_isGatedSweepOn = false;
						rl_tdd_gatedsweep_status.setVisibility(View.GONE);
						iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
						mGatedSweepMode = "MeasureZero";
						Log.d("SpectrumControl", "gated sweep off = " + gatedSweepMode);
					}else{
						// The gated sweep is on only for "MeasureSweep". Every other value shows
						// it as off with mode "MeasureZero".
						String gatedsweepmode = tra.getselectModeGatedSweep();
						if(gatedsweepmode.equals("MeasureSweep")){
							mTDD_isGatedSweepOn = true;
							rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
							iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
							mGatedSweepMode = "MeasureSweep";
						}else{
							mTDD_isGatedSweepOn = false;
							rl_tdd_gatedsweep_status.setVisibility(View.GONE);
							iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
							mGatedSweepMode = "MeasureZero";
							Log.d("SpectrumControl", "gated sweep off = " + gatedSweepMode);
						}
					}
				}else{
					Log.d("SpectrumControl", "GatedSweep Mode is null");
					mTDD_isGatedSweepOn = false;
					rl_tdd_gatedsweep_status.setVisibility(View.GONE);
				}

					Log.d("SpectrumControl", "trace5g_handler trace queue size  = " + q_TraceDataQ.size()+" / "+tra);

					if(q_TraceDataQ.size()!=0){
						if(q_TraceDataQ.size()>9) {	// keep at most 10 traces
							q_TraceDataQ.poll();}
							}

					q_TraceDataQ.add(tra);


				tracedata_forMarker=tra;
	    	}catch(Exception e){
	    		tra=null;
	    		Log.e("SpectrumControl", "#Err "+e.toString());
	    	}
			break;
		// spectrum setup data
		case 3:
    		Log.i("SpectrumControl", "~~! ssocket SIMSOCK_DATA_SPEC");
    	    String spec_str = (String) msg.obj;
    	    Log.d("SpectrumControl", "data length = "+spec_str.length());
    	    Log.i("SpectrumControl", spec_str);
            SpectrumParser parser = new SpectrumParser();
            // The setup is applied to the chart only for target type "CA4G". The min/max reset
            // still runs for every target.
            if (mTargetType.equals("CA4G")) {
                updateChart(parser.parsing(spec_str));
            }
                if(!isHold) {
                    try {
                        if (mMin_graph)
                            mService.setMin_reset();
                        if (mMax_graph)
                            mService.setMax_reset();
                    }catch (Exception e) {
                    }
                }

            try {
                if(DeviceConnectProgressDialog.isShowing())
                    DeviceConnectProgressDialog.dismiss();
            } catch (Exception e) {
            }
        	break;
		// USB-TMC data
		case 6:
			Log.d("SpectrumControl", "tmc data length = " + ((String) msg.obj).length());
			break;
    	}
    }


    // Reads the spectrum settings passed in the intent extras into m_specData
    private void setupSpectrumSetup() {
        Intent intent = getIntent();
        // Any failure here, such as missing extras, stops the remaining fields and skips
        // updateChart5G. Fields already read keep their new values.
        try {
            mCenterFreq = intent.getExtras().getString("mCenterFreq");
            m_specData.setLiCenterFreq(mCenterFreq);
            mStartFreq = intent.getExtras().getString("mStartFreq");
            m_specData.setLiStartFreq(mStartFreq);
            mStopFreq = intent.getExtras().getString("mStopFreq");
            m_specData.setLiStopFreq(mStopFreq);
            mSpan = intent.getExtras().getString("mSpan");
            m_specData.setLiSpan(mSpan);
            mRBW = intent.getExtras().getString("mRBW");
            m_specData.setnRBW(mRBW);
            mVBW = intent.getExtras().getString("mVBW");
            m_specData.setnVBW(mVBW);
            mScale = intent.getExtras().getString("mScale");
            m_specData.setnScaleDiv(mScale);
            mRefLevel = intent.getExtras().getString("mRefLevel");
            m_specData.setfRefLevel(mRefLevel);
            mAtten = intent.getExtras().getString("mAtten");
            m_specData.setnAttenuation(mAtten);
            mPreamp = intent.getExtras().getString("mPreamp");
            m_specData.setnPreampMode(mPreamp);
            mHold = intent.getExtras().getString("mHold");
            m_specData.setnHold(mHold);
            // getInt returns 0 when the key is absent, unlike the string getters, which give null.
            mSweepMode = intent.getExtras().getInt("mSweepMode");
            Log.d("SpectrumControl","setupSpectrumSetup mSweepMode = " + mSweepMode);
            mSweep = String.valueOf(mSweepMode);
            m_specData.setnSweepMode(mSweep);
            mAttenMode = intent.getExtras().getString("mAttenMode");
            m_specData.setnAttenuationMode(mAttenMode);
            mExoff = intent.getExtras().getString("mExtOff");
            m_specData.setfExternalOffset(mExoff);
            mExoffMode = intent.getExtras().getString("mExtOffMode");
            m_specData.setnExternalOffsetMode(mExoffMode);
            mRBWMode = intent.getExtras().getString("mRBWMode");
            m_specData.setnRBWMode(mRBWMode);
            mVBWMode = intent.getExtras().getString("mVBWMode");
            m_specData.setnVBWMode(mVBWMode);
            mVBWRBW = intent.getExtras().getString("mVBWRBW");
            Log.d("SpectrumControl","mVBWRBW = " + mVBWRBW);
            m_specData.setnVBWRBW(mVBWRBW);
            mAVG = intent.getExtras().getString("mAverage");
            m_specData.setnAverage(mAVG);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The preference holds the bandwidth in MHz, and this converts it to Hz, e.g. "1"
            // gives 1000000. A non-numeric value throws into the catch below.
            mMeasureBW = (float) (Double.parseDouble(prefs.getString("masureBW", "1")) * 1000000);
            mTDD_isGatedSweepOn = prefs.getBoolean("tdd_gatedsweep", false);
            Log.d("SpectrumControl","setupSpectrumSetup tdd mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

            // Gated sweep on maps to "0"/MeasureSweep and off maps to "1"/MeasureZero. Only "1"
            // makes sendSpectrumSetup switch the analyzer mode first.
            if (mTDD_isGatedSweepOn) {
                mGatedSweepMode = "0";
                m_specData.setnGatedSweepMode("MeasureSweep");
            } else {
                mGatedSweepMode = "1";
                m_specData.setnGatedSweepMode("MeasureZero");
            }

            updateChart5G(m_specData);
        } catch (Exception e) {
            Log.e("SpectrumControl", e.getMessage());
        }
        Log.d("SpectrumControl","usbtmc send spectrum done");
    }


    // Send Commands
    private void sendSpectrumSetup() {
        int i;
        // -108 is the same type byte the setup queries are sent with.
        m_nMessageType = -108;

        if(mConType.equals("wifi")){
            Log.d("SpectrumControl","sendSpectrumSetup mTAGSMode = "+ mTAGSMode);
            // Interference analyzer mode is selected before the spectrum sub-mode, with 100 ms
            // between them. This only happens with gated sweep off and TAGS mode "0".
            if(mGatedSweepMode.equals("1") && mTAGSMode.equals("0") && ssocket5G.isConnected()){
                ssocket5G.sendString5G((byte) 97, "MODE interferenceAnalyzer");
                Log.d("SpectrumControl","sendSpectrumSetup IA Mode sent = MODE interferenceAnalyzer");
                try {
                    Thread.sleep(100);
                }catch (Exception e){ }
                ssocket5G.sendString5G((byte) 97, "INTERference:MODE spectrum");
                Log.d("SpectrumControl","sendSpectrumSetup IA Mode sent = INTERference:MODE spectrum");
            }

            // Either branch gives 20 queries. Any other target type keeps the previous
            // m_nTotalCnt, and the command tables must hold at least that many entries.
            if(mTargetType.equals("CA5G")) {
                if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
                    m_nTotalCnt = 20;
                }else{
                    m_nTotalCnt = 20;
                }
            }
            if(mTargetType.equals("ONA")) {
                if(EagleeyeUtils.checkONAFirmwareVer(mCA5GVer)){
                    m_nTotalCnt = 20;
                }else{
                    m_nTotalCnt = 20;
                }
            }

            boolean isRepeat = true;

            // Queries go out 200 ms apart, so 20 commands block the calling thread for about 4 s.
            // Replies are not read here.
            for(i=0;i<m_nTotalCnt;i++) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }

                if (isRepeat) {
                    m_nMessageType = -108;

                    if (ssocket5G.isConnected()) {
                        if (mTargetType.equals("CA5G")) {
                            // Every target other than CA5G uses the ONA command table.
                            ssocket5G.sendString5G((byte) -108, scpicmd5G[i] + "?");
                        } else {
                            ssocket5G.sendString5G((byte) -108, scpicmdONA[i] + "?");
                        }
                    }else{
                        Log.d("SpectrumControl","Socket 5G disconnected!");
                    }
                }
            }
        }
    }

    private void sendSpectrumSetup_TMC() {

        // Clearing first keeps a stale reply from being taken as the answer to the first query.
        deviceTask.clearbuffer();

        if(mTargetType.equals("CA5G")) {
            if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
                m_nTotalCnt = 20;
            }else{
                m_nTotalCnt = 20;
            }
        }
        if(mTargetType.equals("ONA")) {
            if(EagleeyeUtils.checkONAFirmwareVer(mCA5GVer)){
                m_nTotalCnt = 20;
            }
        }


        m_nMessageType = -108;

        // The queries block on the device, so they run off the UI thread. Results come back
        // through handler.
        specThread = new Thread(new Runnable(){
            boolean isRun = false;

            @Override
            public void run() {
                isRun = true;

                int i;
                String temp;
                try {
                    Thread.sleep(200);
                }catch (Exception e){
                }
                // Each command costs at least 100 ms of sleeps plus two or three blocking queries.
                for (i = 0; i < m_nTotalCnt; i++) {

                    try {
                        Thread.sleep(70);
                    }catch (Exception e){
                    }

                    m_nMessageType = -108;

                    if (mTargetType.equals("CA5G")) {
                        // The first reply for each command is dropped. Only the answer to the
                        // second query, sent 30 ms later, is stored.
                        deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                    } else {
                        deviceTask.sendQuery5G(scpicmdONA[i] + "?", true);
                    }

                    try {
                        Thread.sleep(30);
                    }catch (Exception e){
                    }

                    m_nMessageType = -108;

                    if (mTargetType.equals("CA5G")) {
                        temp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                    } else {
                        temp = deviceTask.sendQuery5G(scpicmdONA[i] + "?", true);
                    }
                    // The raw reply goes into receivedCmd. The copy in mSpectrumSpec has its CRLF
                    // pairs removed.
                    if (temp.length() > 0) {
                        receivedCmd[m_nSendCnt] = temp;
                        String str = temp.replace("\r\n", "");

                        mSpectrumSpec.add(str);
                        // m_nSendCnt counts stored replies separately from i. Reaching the last
                        // slot sends message 0 to mHandler_tmcTask and resets the count, so the
                        // next round starts at slot 0.
                        if (m_nSendCnt == m_nTotalCnt - 1) {
                            Log.d("SpectrumControl", "sendSpectrumSetup(usbtmc) spectrum data setup!");

                            mHandler_tmcTask.sendEmptyMessage(0);

                            m_nSendCnt = 0;
                        } else {
                            m_nSendCnt++;
                        }


                    } else {
                        // empty reply, query once more
                        if (mTargetType.equals("CA5G")) {
                            temp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                        } else {
                            temp = deviceTask.sendQuery5G(scpicmdONA[i] + "?", true);
                        }
                        if (temp.length() > 0) {
                            receivedCmd[m_nSendCnt] = temp;
                            String str = temp.replace("\r\n", "");

                            mSpectrumSpec.add(str);

                            if (m_nSendCnt == m_nTotalCnt - 1) {
                                Log.d("SpectrumControl", "sendSpectrumSetup(usbtmc) spectrum data setup!");

                                mHandler_tmcTask.sendEmptyMessage(0);

                                m_nSendCnt = 0;
                            } else {
                                m_nSendCnt++;
                            }


                        } else {
                            // After two empty replies an empty entry is still added, so
                            // mSpectrumSpec keeps one entry per command.
                            mSpectrumSpec.add(temp);
                            if (m_nSendCnt == m_nTotalCnt - 1) {
                                mHandler_tmcTask.sendEmptyMessage(0);
                                m_nSendCnt = 0;
                            } else {
                                m_nSendCnt++;
                            }
                        }

                    }

                }
                isRun = false;

                // updateResults runs on the handler's thread only after all m_nTotalCnt commands
                // were tried.
                handler.post(updateResults);
            }
        });

        specThread.start();




    }



    private void sendSensitivity5GSetup() {
        String temp = "";
        m_nMessageType = -108;
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Span : " + mSensitivity_Span);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- RbwMode : " + mSensitivity_RbwMode);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Rbw : " + mSensitivity_Rbw);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- AttenMode : " + mSensitivity_AttenMode);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Atten : " + mSensitivity_Atten);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Preamp : " + mSensitivity_Preamp);
        Log.d("SpectrumControl","sendSensitivity5GSetup --- Sweep : " + mSensitivity_Sweep);

        m_nMessageType = -108;
        // The commands are joined with CRLF into one string. TAGS mode leaves out the RBW mode,
        // attenuation mode and sweep type lines.
        if (!m_isTAGSModeOn)
            temp = "INTERference:FREQuency:SPAN " + mSensitivity_Span + " Hz";
        else
            temp = "TAGS:FREQuency:SPAN " + mSensitivity_Span + " Hz";

        temp += "\r\n";
        if (!m_isTAGSModeOn) {
            // A mode value of "0" means Auto and any other value means Manual. The preamp and
            // sweep lines below follow the same rule with Off/On and Normal/Fast.
            temp += "INTERference:RBW:MODE " + (mSensitivity_RbwMode.equals("0") ? "Auto" : "Manual");
            temp += "\r\n";
            temp += "INTERference:RBW " + mSensitivity_Rbw + " Hz";
        } else {
            temp += "\r\n";
            // In TAGS mode, m_bRANTAGSEnable picks the RAN prefix over TAGS.
            if (!m_bRANTAGSEnable)
                temp += "TAGS:RBW " + mSensitivity_Rbw + " Hz";
            else
                temp += "RAN:RBW " + mSensitivity_Rbw + " Hz";
        }

        if (!m_isTAGSModeOn) {
            temp += "\r\n";
            temp += "INTERference:AMPlitude:MODE " + (mSensitivity_AttenMode.equals("0") ? "Auto" : "Manual");
        }

        temp += "\r\n";
        if (!m_isTAGSModeOn)
            temp += "INTERference:AMPlitude:ATTenuation " + mSensitivity_Atten;
        else if (!m_bRANTAGSEnable)
            temp += "TAGS:AMPlitude:ATTenuation " + mSensitivity_Atten;
        else
            temp += "RAN:AMPlitude:ATTenuation " + mSensitivity_Atten;

        temp += "\r\n";
        if (!m_isTAGSModeOn)
            temp += "INTERference:AMPlitude:PREAmp:FIRSt " + (mSensitivity_Preamp.equals("0") ? "Off" : "On");
        else if (!m_bRANTAGSEnable)
            temp += "TAGS:AMPlitude:PREAmp:FIRSt " + (mSensitivity_Preamp.equals("0") ? "Off" : "On");
        else
            temp += "RAN:AMPlitude:PREAmp:FIRSt " + (mSensitivity_Preamp.equals("0") ? "Off" : "On");

        // In TAGS mode this leaves a trailing CRLF with no sweep line after it.
        temp += "\r\n";
        if (!m_isTAGSModeOn)
            temp += "INTERference:SWEEp:TYPE " + (mSensitivity_Sweep.equals("0") ? "Normal" : "Fast");

        Log.d("SpectrumControl","sendSensitivity5GSetup = " + temp);

        if(mConType.equals("wifi")){
            if (ssocket5G.isConnected()) {
                ssocket5G.sendString5G((byte) -108, temp);
            }
        }else{
            //usb tmc
            sendEquip5GSetupSCPI(temp,false);

        }

        // This 200 ms pause follows every send, over Wi-Fi or USB TMC.
        try {
            Thread.sleep(200);
        }catch (Exception e){
            Log.d("SpectrumControl",e.getMessage());
        }
    }

    private void sendServerSocketInformation() {
        long millis = 100;
        if(mConType.equals("wifi")){
            Log.d("SpectrumControl","##### Spectrum Control server socket start >>>>");

            if(ssocket5G.isConnected()) {

                // The previous feed server is closed before a new one is made.
                if (m_sockserver5G != null) {
                    m_sockserver5G.closeSocket();
                    m_sockserver5G = null;
                }
                try {
                    // tmp ranges from 0 to 9, so the port is 50000 to 50009, e.g. 0.73 gives
                    // 50007.
                    int tmp = (int) (Math.random() * 10.0D);
                    m_nPort = 50000 + tmp;
                    Log.d("SpectrumControl", "server port = " + m_nPort);
                    m_sockserver5G = new SocketServerService(m_nPort, trace5GHandler, (byte) 194);
                    m_sockserver5G.start_sync();
                    Log.d("SpectrumControl", "socket server is running!");
                } catch (IOException e) {
                    Log.d("SpectrumControl", "socket server create failed! " + e.getMessage());
                }

                // CA5G gets 800 ms for the server to come up before the port is announced. ONA and
                // other targets get 100 ms.
                if (mTargetType.equals("CA5G")) millis = 800;
                else if (mTargetType.equals("ONA")) millis = 100;

                try {
                    Thread.sleep(millis);
                }catch (Exception e){ }


                // The port must be announced before the feed starts. The 1 s pause separates the
                // two commands.
                ssocket5G.sendString5G((byte) 97, "SYSTem:FEED:PORT " + m_nPort);
                Log.d("SpectrumControl", "scpiHandler ssocket5G send port number");

                try { Thread.sleep(1000); }catch (Exception e){ }

                ssocket5G.sendString5G((byte) 97, "SYSTem:FEED:STARt");

                try { Thread.sleep(500); }catch (Exception e){ }
            }else{
                Log.d("SpectrumControl","socket server  not created! "+ssocket5G);
            }
        }else{
            //usb tmc

            if(isUSBTMCConnected) {

                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }

                // Over USB TMC the port is always 9999, and FEED:STARt is sent twice, 100 ms
                // apart.
                strCmd = "SYSTem:FEED:PORT 9999";
                sendEquip5GSetupSCPI("SYSTem:FEED:PORT 9999",false);

                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }

                strCmd = "SYSTem:FEED:STARt";
                sendEquip5GSetupSCPI("SYSTem:FEED:STARt",false);

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                strCmd = "SYSTem:FEED:STARt";
                sendEquip5GSetupSCPI("SYSTem:FEED:STARt",false);

                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }

                // Cancelling the old timer keeps a single live feed timer running.
                if (timer_livefeed != null) {
                    timer_livefeed.cancel();
                    timer_livefeed = null;
                }

                timer_livefeed = new Timer();
                // After a 100 ms delay this fires every 150 ms and pokes chartHandler each time.
                timer_livefeed.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d("SpectrumControl", "send server information = " + watchdog_cnt);
                        chartHandler.sendMessage(chartHandler.obtainMessage());
                        // This only acts once watchdog_cnt exceeds 100. It is not changed in this
                        // task.
                        if (watchdog_cnt > 100) {
                            try {
                                timer.cancel();
                                Thread.sleep(300);
                                Log.d("SpectrumControl","retryCnt >>> "+retryCnt);

                                // With retries left, message 1 reports the USB TMC timeout.
                                // Otherwise the dialog is shown and retryCnt is set to 3.
                                if(retryCnt>0){
                                    mHandler_showConlost.sendEmptyMessage(1); //usb tmc connection timeout
                                }else{
                                    showConnectionLostDialog();
                                    retryCnt = 3;
                                }

                            }catch (Exception e){
                                Log.e("SpectrumControl","timer_livefeed Exception");
                                e.printStackTrace();
                            }
                        }
                    }
                }, 100, 150);

            }else{

                // With no USB TMC connection, no feed commands are sent; a connection request is
                // made instead.
                Log.d("SpectrumControl","#tmc send request");
                //usb tmc
                request_connection_tmc();

            }
        }
    }

    private void sendLiveFeedStartCmd() {
        if(mConType.equals("wifi")){

            // Feed start and stop use type byte -109. Setup queries use -108 and mode or feed
            // setup commands use 97.
            ssocket5G.sendString5G((byte) -109, "SYSTem:FEED:STARt");

        }else{
            //usb tmc
            deviceTask.sendLiveFeedStart();
        }
    }

    private void sendLiveFeedStopCmd() {
        if(mConType.equals("wifi")){
            Log.d("SpectrumControl","sendLiveFeedStopCmd ssocket5g status = "+ssocket5G.isConnected());
            // A failed stop send is only logged and never leaves this method.
            try {
                ssocket5G.sendString5G((byte) -109, "SYSTem:FEED:STOP");
            }catch (Exception e){
                Log.d("SpectrumControl","exception SYSTem:FEED:STOP");
            }


        }else{
            //usb tmc
            deviceTask.sendLiveFeedStop();

        }
    }

    private void chpband_handleMessage(Message msg){

        // The channel power bar is only recoloured in measure mode 1.
        if(mMeasureMode!=1) return;

        // msg.obj must be a non-null Boolean. True gives a translucent red-orange bar and false a
        // translucent green one, both at alpha 0x40.
        if((Boolean) msg.obj){
            rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));
        }else{
            rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
        }

    }


    public void showConnectionLostDialog(){

        Log.d("SpectrumControl","showConnectionLostDialog");

        // Nothing is shown while callSpecCtrl is set or the connect progress dialog is up. In
        // those cases isConnected is left unchanged.
        if(callSpecCtrl) {
            Log.d("SpectrumControl","showConnectionLostDialog return > callSpecCtrl");
            return;
        }

        if(DeviceConnectProgressDialog.isShowing()){
            Log.d("SpectrumControl","showConnectionLostDialog return > DeviceConnectProgressDialog isShowing");
            return;
        }

        isConnected = false;

        mSound.PlaySound(1,5);

        // Message 0 means Wi-Fi lost and 2 means USB TMC lost. Message 1 is the USB TMC timeout
        // sent by the live feed watchdog.
        if(mConType.equals("wifi")){
            mHandler_showConlost.sendEmptyMessage(0); //wifi
        }else{
            mHandler_showConlost.sendEmptyMessage(2); //usb tmc
        }


    }

    /*
 * Activity that shows spectrum analyzer settings and marker readouts. Settings are refreshed from
 * incoming Trace objects, but only for the CA5G and ONA target types.
 */

    /////////////////////////////////////////////////////////////////////

    private void chart_handleMessage(Message msg) {

        // May be null. The chart is still updated, but the settings refresh below is skipped for a
        // null trace.
        Trace tdata = q_TraceDataQ.poll();

        mService.updateChart(tdata);

        Log.d(TAG, "~~! @#@# trace5G chartHandler is running! = " + q_TraceDataQ.size() + " / " + tdata);


        updateMarkerInfoTxt();


        // Auto Refresh Setting Infor
        if (tdata != null && (mTargetType.equals("CA5G") || mTargetType.equals("ONA"))){

            // Throttled refresh, see m_nUpdateCnt.
            if (m_nUpdateCnt == 1) {
                // Atten
                int attenuation = tdata.getAttenuation();

                // Preamp1
                String preamplifier = tdata.getPreamp();

                // RBW
                String r_bw = tdata.getRBW();

                // VBW
                String v_bw = tdata.getVBW();

                // VBWRBW
                String vbwrbw = tdata.getVBWRBW();

                // Center Frequency
                String center = tdata.getCenterFreqStr();

                // Span
                String span = tdata.getSpanStr();

                // Start Frequency
                String start = tdata.getStartFreqStr();

                // Stop Frequency
                String stop = tdata.getStopFreqStr();

                // Auto Preamp Mode
                String autopreamp = tdata.getAutoPreamp();

                String spanGate = tdata.getSpanGate();

                // Ref Level
                String refLevel = tdata.getReferenceLevel();

                // Preamp2
                String preamp2 = tdata.getPreampSecond();

                // TAGS
                String c_ssb_freq = tdata.getSSBFrequency();
                String c_gscn = tdata.getSyncGSCN();
                String c_bandwidth = tdata.getBandwidth();
                String c_dl_slot = tdata.getDlSlot();
                String c_ul_slot = tdata.getUlSlot();
                String c_dl_symbol = tdata.getDlSymbol();
                String c_ul_symbol = tdata.getUlSymbol();
                String c_pattern2_slot = tdata.getPattern2Slot();
                String c_slot_no = tdata.getSlotNo();
                String c_start_symbol_no = tdata.getStartSymbolNo();
                String c_symbol_width = tdata.getSymbolWidth();
                String c_tech_mode = tdata.getTechMode();
                String c_subframe = tdata.getSubFrameAssignment();
                String c_special_subframe = tdata.getSpecialSubFrameAssignment();
                String c_tags_syncstatus = tdata.getSyncStatus();


                // Gated sweep span is used when present
                try {

                    Log.d(TAG, "refresh gate span = " + spanGate + " / " + mTDD_isGatedSweepMode);

                    // Once a CA5G trace carries a gate span, gated mode latches on for every later
                    // trace.
                    if (mTargetType.equals("CA5G") && spanGate != null){
                        mTDD_isGatedSweepMode = true;
                    }
                    // In gated mode the gate span wins. Without a gate span the normal span is
                    // stored.
                    if (mTDD_isGatedSweepMode){
                        if (spanGate != null){
                            m_specData.setLiSpanGate(spanGate);
                        } else {
                            m_specData.setLiSpan(span);
                        }
                    } else {
                        m_specData.setLiSpan(span);
                    }

                    // Each value is stored only when the trace carries it, so a missing value
                    // keeps the previous one.
                    if (center != null) {
                        m_specData.setLiCenterFreq(center);
                    }

                    if (start != null) {
                        m_specData.setLiStartFreq(start);
                    }

                    if (stop != null) {
                        m_specData.setLiStopFreq(stop);
                    }

                    Log.d(TAG, "refresh atten = " + attenuation + " /  preamp = " + preamplifier + " / " + r_bw + " / " + v_bw + " / " + vbwrbw);
                    Log.d(TAG, "refresh autopreamp = " + autopreamp + " / preamp1 = " + preamplifier + " / preamp2 =" + preamp2);

                    // A negative attenuation counts as absent.
                    if (attenuation >= 0) {
                        m_specData.setnAttenuation(String.valueOf(tdata.getAttenuation()));
                    }

                    if (preamplifier != null) {
                        m_specData.setnPreampMode(preamplifier);
                    }

                    if (preamp2 != null) {
                        m_specData.setnPreamp2Mode(preamp2);
                    }

                    if (r_bw != null) {
                        m_specData.setnRBW(r_bw);
                    }

                    if (v_bw != null) {
                        m_specData.setnVBW(v_bw);
                    }

                    if (vbwrbw != null) {
                        m_specData.setnVBWRBW(vbwrbw);
                    }

                    if (autopreamp != null) {
                        mAutoPreamp = autopreamp;
                        m_specData.setnAutoPreampMode(autopreamp);
                    }

                    if (refLevel != null) {
                        mRefLevel = refLevel;
                        m_specData.setfRefLevel(refLevel);
                    }

                    // The TAGS values are stored only when an SSB frequency is present. The other
                    // TAGS values are then copied even if they are null.
                    if (c_ssb_freq != null) {
                        m_specData.setSSBFrequency(c_ssb_freq);
                        m_specData.setGSCN(c_gscn);
                        m_specData.setDownlinkSlot(c_dl_slot);
                        m_specData.setUplinkSlot(c_ul_slot);
                        m_specData.setDownlinkSymbol(c_dl_symbol);
                        m_specData.setUplinkSymbol(c_ul_symbol);
                        m_specData.setPattern2Slot(c_pattern2_slot);
                        m_specData.setSlotNo(c_slot_no);
                        m_specData.setStartSymbolNo(c_start_symbol_no);
                        m_specData.setSymbolWidth(c_symbol_width);
                        m_specData.setTechMode(c_tech_mode);
                        m_specData.setTAGSSyncStatus(c_tags_syncstatus);

                    }

                    // LTE subframe data is keyed on the subframe assignment being present.
                    if (c_subframe != null) {
                        m_specData.setLTESubFrame(c_subframe);
                        m_specData.setLTESpecialSubFrame(c_special_subframe);
                        m_specData.setLTEBandwidth(c_bandwidth);
                    }

                    // The display is redrawn only when attenuation, preamp, RBW and VBW are all
                    // present. The counter is reset either way.
                    if (attenuation >= 0 && (preamplifier != null && r_bw != null && v_bw != null)) {
                        refreshSpectrumValue(m_specData);
                        refreshSpectrumValue_TAGS(m_specData);
                        setChpBarWidth();
                    }
                    // If anything above throws, this reset is skipped. The counter stays at 1 and
                    // the next message retries the refresh.
                    m_nUpdateCnt = 0;
                } catch (Exception e) {
                    Log.d(TAG, "Err = " + e.getMessage());
                }
            } else {
                m_nUpdateCnt++;
            }

            //------------------------------------------------------------------
        }
    }


    private void updateTraceData(Trace tdata) {

        // This tests whether the queue has entries, but it reads the tdata argument. Unlike
        // chart_handleMessage, it never latches gated mode and does not update preamp2, VBW/RBW
        // ratio or TAGS values.
        if (q_TraceDataQ.size() != 0 && (mTargetType.equals("CA5G") || mTargetType.equals("ONA"))){

            if (m_nUpdateCnt == 1) {
                // Atten
                int attenuation = tdata.getAttenuation();

                // Preamp
                String preamplifier = tdata.getPreamp();

                // RBW
                String r_bw = tdata.getRBW();

                // VBW
                String v_bw = tdata.getVBW();

                // Center Frequency
                String center = tdata.getCenterFreqStr();

                // Span
                String span = tdata.getSpanStr();

                // Start Frequency
                String start = tdata.getStartFreqStr();

                // Stop Frequency
                String stop = tdata.getStopFreqStr();

                // Auto preamp mode
                String autopreamp = tdata.getAutoPreamp();

                String spanGate = tdata.getSpanGate();

                // Ref Level
                String refLevel = tdata.getReferenceLevel();

                // Gated sweep span is used when present
                if (mTDD_isGatedSweepMode){
                    if (spanGate != null){
                        m_specData.setLiSpanGate(spanGate);
                    } else {
                        m_specData.setLiSpan(span);
                    }
                } else {
                    m_specData.setLiSpan(span);
                }

                if (center != null) {
                    Log.d(TAG, "refresh center = " + center);
                    m_specData.setLiCenterFreq(center);
                }

                if (start != null) {
                    m_specData.setLiStartFreq(start);
                }

                if (stop != null) {
                    m_specData.setLiStopFreq(stop);
                }

                Log.d(TAG, "refresh atten = " + attenuation + " /  preamp = " + preamplifier + " / " + r_bw + " / " + v_bw);

                if (attenuation >= 0) {
                    m_specData.setnAttenuation(String.valueOf(tdata.getAttenuation()));
                }

                if (preamplifier != null) {
                    m_specData.setnPreampMode(preamplifier);
                }

                if (r_bw != null) {
                    m_specData.setnRBW(r_bw);
                }

                if (v_bw != null) {
                    m_specData.setnVBW(v_bw);
                }

                if (autopreamp != null) {
                    mAutoPreamp = autopreamp;
                    m_specData.setnAutoPreampMode(autopreamp);
                }

                if (refLevel != null) {
                    mRefLevel = refLevel;
                    m_specData.setfRefLevel(refLevel);
                }

                if (attenuation >= 0 && (preamplifier != null && r_bw != null && v_bw != null)) {
                    refreshSpectrumValue(m_specData);
                }
                m_nUpdateCnt = 0;
            } else {
                m_nUpdateCnt++;
            }
        }
    }


    /**
     * Rewrites the text of each enabled marker (M1..M6) and the channel power line.
     */
    private void updateMarkerInfoTxt(){
        DecimalFormat format = new DecimalFormat("#.##");

        for (int i = 0; i < 6; i++) {
            if (isMarkerEnable[i]) {

                if (isMarkerAlwaysPeak[i]) {

                    // In always-peak mode the frequency comes from the peak index of the marker's
                    // chart. The level still comes from the active marker position.
                    int peakAreaElement = mService.getPeakData_eachChart(isMarkerOnGraph[i]); // Get Peak Area, Index


                    // CA4G prints the raw double. Other types round to two decimals with "#.##",
                    // so -45.678 prints as "-45.68".
                    if (mTargetType.equals("CA4G")) {
                        tv_specCtl_info_marker[i].setText("M" + (i + 1) + " : " + getFreq(peakAreaElement) + " / " +
                                getRssi(mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i]) + " dBm");
                    } else {
                        tv_specCtl_info_marker[i].setText("M" + (i + 1) + " : " + getFreq(peakAreaElement) + " / " +
                                format.format(getRssi(mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i])) + " dBm");
                    }
                } else {
                    if (mTargetType.equals("CA4G")) {
                        tv_specCtl_info_marker[i].setText("M" + (i + 1) + " : " + getFreq(mService.getActiveMarkerXvalue(i)) + " / " +
                                getRssi(mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i]) + " dBm");
                    } else {
                        tv_specCtl_info_marker[i].setText("M" + (i + 1) + " : " + getFreq(mService.getActiveMarkerXvalue(i)) + " / " +
                                format.format(getRssi(mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i])) + " dBm");
                    }
                }
            }
        }

        // for CHP
        if (tracedata_forMarker != null) {
            // Rounds to two decimals, so -12.3456 prints as "-12.35 dBm".
            tv_specCtl_chp.setText(String.valueOf(Math.round(tracedata_forMarker.getmMaxTraceData() * 100.0) / 100.0) + " dBm");
        }
    }

    /**
     * "1" selects one background color and any other value selects the other. A null status leaves
     * the color unchanged.
     */
    public void updateSyncStatus(String status){
        if (status != null) {
            Log.d(TAG, ">>> TAGS updateSyncStatus = " + status);
            if (status.equals("1")) {
                tv_tdd_tagssync.setBackgroundColor(Color.parseColor("#2CB34A"));
            } else {
                tv_tdd_tagssync.setBackgroundColor(Color.parseColor("#D50032"));
            }
        }
    }

    /**
     * Maps a point index to a frequency, with 500 steps across the span. With start 9,900,000 and
     * span 1,000,000 the step is 2,000, so x = 250 gives 10,400,000. Both strings must parse as
     * numbers in Hz.
     */
    private String getFreq(int x) {
        double FeqValue = Double.parseDouble(mStartFreq);
        double SpanValue = Double.parseDouble(mSpan);
        double StartF = SpanValue / 500;
        double CalFeq = FeqValue + (StartF * x);
        return EagleeyeConvert.convertToStringRepresentation(CalFeq, true);
    }

    /**
     * The span here comes from stop minus start, and the step is truncated by integer division.
     * With start 9,900,000 and stop 11,000,000 the step is 2,200, so x = 10 gives 9,922,000.
     * Strings with a fraction throw NumberFormatException.
     */
    private long getFreqtolong(int x) {
        long FeqValue = Long.parseLong(mStartFreq);
        long StopFeqValue = Long.parseLong(mStopFreq);
        long SpanValue = StopFeqValue - FeqValue;

        long StartF = SpanValue / 500;
        long CalFeq = Long.parseLong(mStartFreq) + (StartF * x);
        return CalFeq;
    }

    /**
     * cType 0 reads the current trace, 1 the min-hold data and 2 the max-hold data. Any other
     * cType, a null trace or an index out of range returns 0.0 after logging.
     */
    private double getRssi(int x, int cType) {
        double ret = 0.0d;

        try {
            if (cType == 0) {
                ret = Double.parseDouble((tracedata_forMarker.getTdata().get(x)).toString());
            } else if (cType == 1) {
                ret = Double.parseDouble(mService.getMinData()[x].toString());
            } else if (cType == 2) {
                ret = Double.parseDouble(mService.getMaxData()[x].toString());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return ret;
    }

    /**
     * Reads the settings as MHz, converts them to Hz and writes the Hz strings back into both the
     * fields and m_specData. The callers pass m_specData and refill it in MHz from a trace before
     * each call.
     */
    private void refreshSpectrumValue(SpectrumSetupData t) {

        NumberFormat nf = NumberFormat.getInstance();
        // Grouping is off so the formatted strings can be read back by Double.parseDouble and
        // Long.parseLong.
        nf.setGroupingUsed(false);

        try {

            mPreamp = t.getnPreampMode();
            mAtten = t.getnAttenuation();
            mRBW = t.getnRBW();
            mVBW = t.getnVBW();

            mCenterFreq = t.getLiCenterFreq();
            mStartFreq = t.getLiStartFreq();
            mStopFreq = t.getLiStopFreq();

            mSpan = t.getLiSpan();
            mRefLevel = t.getfRefLevel();
            String spanGate = t.getLiSpanGate();
            mAutoPreamp = t.getnAutoPreamp();
            mPreamp2 = t.getnPreamp2Mode();

            if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {

                if (mTDD_isGatedSweepMode) {

                    // spanGate must be non-null here. An empty gate span gives 0.
                    double d_spanGate = 0, d_span = 0;

                    if (!spanGate.equals("")){
                        d_spanGate = Double.parseDouble(spanGate);
                    }

                    // values of up to 4 characters are scaled by 1E06
                    if (spanGate.length() > 4) {
                        d_spanGate *= 1.0;
                    } else {
                        d_spanGate *= 1000000.0;
                    }

                    mTDD_Span = nf.format(d_spanGate);
                    m_specData.setLiSpanGate(mTDD_Span);
                    tv_specCtl_info_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mTDD_Span), true));
                    tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mTDD_Span), true));


                    d_span = Double.parseDouble(mSpan);
                    if(mSpan.length() > 4) {
                        d_span *= 1.0;
                    } else {
                        d_span *= 1000000.0;
                    }

                    mSpan = nf.format(d_span);
                    m_specData.setLiSpan(mSpan);


                } else {  // General Mode

                    // The non-gated CA5G/ONA span is always scaled, with no length check.
                    double d_mSpan = Double.parseDouble(mSpan) * 1000000.0;
                    mSpan = nf.format(d_mSpan);
                    m_specData.setLiSpan(mSpan);

                    tv_specCtl_info_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
                    tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
                }


            } else {
                double out = Double.parseDouble(mSpan);
                if(mSpan.length() > 4) {
                    out *= 1.0;
                } else {
                    out *= 1000000.0;
                }

                mSpan = nf.format(out);
                m_specData.setLiSpan(mSpan);
                tv_specCtl_info_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
                tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
            }

            // Center, start and stop are always scaled from MHz. "100" becomes 100,000,000.
            if (mCenterFreq != null) {
                double out = Double.parseDouble(mCenterFreq);
                out *= 1000000.0;
                mCenterFreq = nf.format(out);
                m_specData.setLiCenterFreq(mCenterFreq);
                tv_specCtl_info_center_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
                tv_center1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
            }

            if (mStartFreq != null) {
                double out = Double.parseDouble(mStartFreq);
                out *= 1000000.0;
                mStartFreq = nf.format(out);
                m_specData.setLiStartFreq(mStartFreq);
                tv_specCtl_info_start_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
                tv_start1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
            }

            if (mStopFreq != null) {
                double out = Double.parseDouble(mStopFreq);
                out *= 1000000.0;
                mStopFreq = nf.format(out);
                m_specData.setLiStopFreq(mStopFreq);
                tv_specCtl_info_stop_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
                tv_stop1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
            }

            if (mAutoPreamp != null) {
                // Any value other than "Off" counts as on.
                if (mAutoPreamp.equals("Off")) {
                    m_bAutoPreamp = false;
                    iv_amp_autopreamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                } else {
                    m_bAutoPreamp = true;
                    iv_amp_autopreamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
                }
            }

            if (mPreamp != null) {
                if (mPreamp.equals("Off")) {
                    iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                    tv_specCtrl_preamp_v.setText(R.string.set_off);
                } else {
                    iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
                    tv_specCtrl_preamp_v.setText(R.string.set_on);
                }
            }

            if (mPreamp2 != null) {
                if (mPreamp2.equals("Off")) {
                    iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                    tv_specCtrl_preamp2_v.setText(R.string.set_off);
                } else {
                    iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
                    tv_specCtrl_preamp2_v.setText(R.string.set_on);
                }
            }

            if (mAttenMode != null) {
                if (mAttenMode.equals("0")) {
                    iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                    tv_amp_atten1.setText(mAtten + " dB");
                } else {
                    iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
                    tv_amp_atten1.setText(mAtten + " dB");
                }
                tv_specCtl_info_atten_v.setText(mAtten + " dB");
            } else {
                mAttenMode = "Auto";
                iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                tv_amp_atten1.setText(mAtten + " dB");
            }
            // An empty RBW or VBW string is skipped and keeps its previous display.
            if (mRBW != null && !mRBW.equals("")) {
                double out = Double.parseDouble(mRBW);
                out *= 1000000.0;
                mRBW = nf.format(out);

                tv_bw_rbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), false));
                tv_specCtl_info_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), true));

            }

            if (mVBW != null && !mVBW.equals("")) {
                double out = Double.parseDouble(mVBW);
                out *= 1000000.0;
                Log.d(TAG, "refreshSpectrumValue VBW = " + mVBW + " / " + nf.format(out));
                mVBW = nf.format(out);

                // In TAGS mode the VBW is hidden and shown as "---".
                if (m_isTAGSModeOn) {
                    tv_bw_vbw2.setText("---");
                } else {
                    tv_bw_vbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mVBW), false));
                }
            }

            if (mRefLevel != null) {
                // The reference level and the mScale value set the chart's Y axis. Both must parse
                // as floats.
                mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
                tv_amp_ref1.setText(mRefLevel + " dBm");
            }
        } catch (Exception ex) {
        	Log.e(TAG, ex.getMessage());
        }
    }   

    /**
     * Copies every TAGS value out of specData, then updates the views only when mTAGSMode is "1".
     * A value of -999 means no value and is shown as "---". mTAGSMode must be set before this
     * runs. Any exception, such as a null mode or a non-numeric string, is logged and ends the
     * call, so views after the failing field keep their old text.
     */
    private void refreshSpectrumValue_TAGS(SpectrumSetupData specData) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(false);

        try {
            mTAGS_SSBFrequency = specData.getSSBFrequency();
            mTAGS_GSCN = specData.getGSCN();
            mTAGS_DownlinkSlot = specData.getDownlinkSlot();
            mTAGS_UplinkSlot = specData.getUplinkSlot();
            mTAGS_DownlinkSymbol = specData.getDownlinkSymbol();
            mTAGS_UplinkSymbol = specData.getUplinkSymbol();
            mTAGS_Pattern2Slot = specData.getPattern2SLot();
            mTAGS_SlotNo = specData.getSlotNo();
            mTAGS_StartSymbolNo = specData.getStartSymbolNo();
            mTAGS_SymbolWidth = specData.getSymbolWidth();
            mTAGS_Technology = specData.getTechMode();
            mTAGS_LTESubFrame = specData.getLTESubFrame();
            mTAGS_LTESpecialSubFrame = specData.getLTESpecialSubFrame();
            mTAGS_LTEBandwidth = specData.getLTEBandwidth();
            mTAGS_SyncStatus = specData.getTAGSSyncStatus();
            Log.d("SpectrumControl", "refreshSpectrumValue_TAGS sync = " + mTAGS_SyncStatus);

            if (mTAGSMode.equals("1")) {
                // Any technology other than "NR" is shown as LTE.
                if(mTAGS_Technology != null) {
                    if(mTAGS_Technology.equals("NR")) {
                        tv_tags_technology_value.setText(R.string.tags_technology_5gnr);
                    }else
                        tv_tags_technology_value.setText(R.string.tags_technology_lte);
                }

                if (mTAGS_SSBFrequency != null) {
                    // value is given in MHz, shown in Hz
                    double tagsSSBFrequency = Double.parseDouble(mTAGS_SSBFrequency) * 1E06;

                    // Grouping is off so the formatted text has no separators and can be parsed
                    // back as a double on the next lines.
                    String tagsSSBFrequencyString = formatter.format(tagsSSBFrequency);

                    Log.d("SpectrumControl", "ssb frequency = " + mTAGS_SSBFrequency + " / " + tagsSSBFrequencyString);

                    tv_tags_ssb_frequency_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(tagsSSBFrequencyString),true));
                }

                if (mTAGS_GSCN != null) {
                    int GSCN = Integer.parseInt(mTAGS_GSCN);
                    // The value is stored in m_specData before the -999 check, so the -999 marker
                    // is stored too.
                    m_specData.setGSCN(mTAGS_GSCN);
                    if (GSCN == -999) {
                        tv_tags_gscn_value.setText("---");
                    } else {
                        tv_tags_gscn_value.setText(mTAGS_GSCN);
                    }
                }

                if (mTAGS_DownlinkSlot != null) {
                    int DownlinkSlot = Integer.parseInt(mTAGS_DownlinkSlot);
                    m_specData.setDownlinkSlot(mTAGS_DownlinkSlot);

                    if (DownlinkSlot == -999) {
                        tv_tags_downlinkslot_value.setText("---");
                    } else {
                        // A real value is shown only while its update flag is set. Otherwise the
                        // view shows "---", the same as for -999.
                        if (m_bTAGS_NR_TDDUpdate[0]) {
                            tv_tags_downlinkslot_value.setText(mTAGS_DownlinkSlot);
                        } else {
                            tv_tags_downlinkslot_value.setText("---");
                        }
                    }
                }

                if (mTAGS_UplinkSlot != null) {
                    int UplinkSlot = Integer.parseInt(mTAGS_UplinkSlot);
                    m_specData.setUplinkSlot(mTAGS_UplinkSlot);
                    if (UplinkSlot == -999) {
                        tv_tags_uplinkslot_value.setText("---");
                    } else {
                        if (m_bTAGS_NR_TDDUpdate[1]) {
                            tv_tags_uplinkslot_value.setText(mTAGS_UplinkSlot);
                        } else {
                            tv_tags_uplinkslot_value.setText("---");
                        }
                    }
                }

                if (mTAGS_DownlinkSymbol != null) {
                    int DownlinkSymbol = Integer.parseInt(mTAGS_DownlinkSymbol);
                    m_specData.setDownlinkSymbol(mTAGS_DownlinkSymbol);
                    if (DownlinkSymbol == -999) {
                        tv_tags_downlink_symbol_value.setText("---");
                    } else {
                        if (m_bTAGS_NR_TDDUpdate[2]) {
                            tv_tags_downlink_symbol_value.setText(mTAGS_DownlinkSymbol);
                        } else {
                            tv_tags_downlink_symbol_value.setText("---");
                        }
                    }
                }


                if (mTAGS_UplinkSymbol != null) {
                    int Uplinksymbol = Integer.parseInt(mTAGS_UplinkSymbol);
                    m_specData.setUplinkSymbol(mTAGS_UplinkSymbol);
                    if (Uplinksymbol == -999) {
                        tv_tags_uplink_symbol_value.setText("---");
                    } else {
                        if (m_bTAGS_NR_TDDUpdate[3]) {
                            tv_tags_uplink_symbol_value.setText(mTAGS_UplinkSymbol);
                        } else {
                            tv_tags_uplink_symbol_value.setText("---");
                        }
                    }
                }

                if (mTAGS_Pattern2Slot != null) {
                    int Pattern2Slot = Integer.parseInt(mTAGS_Pattern2Slot);
                    m_specData.setPattern2Slot(mTAGS_Pattern2Slot);
                    if (Pattern2Slot == -999) {
                        tv_tags_pattern2slot_value.setText("---");
                    } else {
                        if (m_bTAGS_NR_TDDUpdate[4]) {
                            tv_tags_pattern2slot_value.setText(mTAGS_Pattern2Slot);
                        } else {
                            tv_tags_pattern2slot_value.setText("---");
                        }
                    }
                }

                // Slot number, start symbol and symbol width ignore the update flags and are shown
                // whenever they are not -999.
                if (mTAGS_SlotNo != null) {
                    int SlotNo = Integer.parseInt(mTAGS_SlotNo);
                    m_specData.setSlotNo(mTAGS_SlotNo);
                    if (SlotNo == -999) {
                        tv_tags_slotno_value.setText("---");
                    } else {
                        tv_tags_slotno_value.setText(mTAGS_SlotNo);
                    }
                }


                if (mTAGS_StartSymbolNo != null) {
                    int StartSymbolNo = Integer.parseInt(mTAGS_StartSymbolNo);
                    m_specData.setStartSymbolNo(mTAGS_StartSymbolNo);
                    if (StartSymbolNo == -999) {
                        tv_tags_startsymbolno_value.setText("---");
                    } else {
                        tv_tags_startsymbolno_value.setText(mTAGS_StartSymbolNo);
                    }
                }

                if (mTAGS_SymbolWidth != null) {
                    int SymbolWidth = Integer.parseInt(mTAGS_SymbolWidth);
                    m_specData.setSymbolWidth(mTAGS_SymbolWidth);
                    if (SymbolWidth == -999) {
                        tv_tags_symbolwidth_value.setText("---");
                    } else {
                        tv_tags_symbolwidth_value.setText(mTAGS_SymbolWidth);
                    }
                }

                // The LTE fields are read only when the technology is exactly "LTE", and unlike
                // the NR fields they are not copied into m_specData.
                if (mTAGS_LTESubFrame != null && mTAGS_Technology.equals("LTE")) {
                    int SubFrame = Integer.parseInt(mTAGS_LTESubFrame);

                    String strTemp_LTESubFrame = mTAGS_LTESubFrame;

                    if (SubFrame == -999) {
                        tv_tags_lte_subframe_value.setText("---");
                    } else {
                        if (m_BTAGS_LTE_TDDUpdate[0]) {
                            tv_tags_lte_subframe_value.setText(strTemp_LTESubFrame);
                        } else {
                            tv_tags_lte_subframe_value.setText("---");
                        }
                    }
                }

                if (mTAGS_LTESpecialSubFrame != null && mTAGS_Technology.equals("LTE")) {
                    int SpecicialSubFrame = Integer.parseInt(mTAGS_LTESpecialSubFrame);
                    String strTemp_LTESpecialSubFrame = mTAGS_LTESpecialSubFrame;

                    if (SpecicialSubFrame == -999) {
                        tv_tags_lte_specialsubframe_value.setText("---");
                    } else {
                        if (m_BTAGS_LTE_TDDUpdate[1]) {
                            tv_tags_lte_specialsubframe_value.setText(strTemp_LTESpecialSubFrame);
                        } else {
                            tv_tags_lte_specialsubframe_value.setText("---");
                        }
                    }
                }

                if (mTAGS_LTEBandwidth != null && mTAGS_Technology.equals("LTE")) {
                    int Lte_Bandwidth = Integer.parseInt(mTAGS_LTESpecialSubFrame);
                    String strLTE_Bandwidth = mTAGS_LTEBandwidth;

                    if (Lte_Bandwidth == -999) {
                        tv_tags_lte_bandwidth_value.setText("---");
                    } else {
                        if (m_BTAGS_LTE_TDDUpdate[2]) {
                            tv_tags_lte_bandwidth_value.setText(strLTE_Bandwidth);
                        } else {
                            tv_tags_lte_bandwidth_value.setText("---");
                        }
                    }
                }

                // Sync status is passed on for both technologies and for every value except null.
                if (mTAGS_SyncStatus != null) {
                    Log.d("SpectrumControl", "update TAGS sync = " + mTAGS_SyncStatus);
                    updateSyncStatus(mTAGS_SyncStatus);
                }
            }
        } catch (Exception e) {
            Log.e("SpectrumControl", e.getMessage());
        }
    }

    /**
     * Copies every setup value from the data object into the string fields, then redraws the chart
     * axes, the control panels and the info panel from those fields. If a getter throws, the
     * fields not yet copied keep their earlier values, a toast is shown, and the redraw still
     * runs.
     */
    private void updateChart5G(SpectrumSetupData data) {
        NumberFormat formatter = NumberFormat.getInstance();
        // Grouping is off so a scaled value like 100000 formats as "100000" rather than "100,000",
        // which Double.parseDouble could not read back.
        formatter.setGroupingUsed(false);
        Log.d("SpectrumControl", "updateChart5G start");
        try {
            mCenterFreq = data.getLiCenterFreq();
            mStartFreq = data.getLiStartFreq();
            mStopFreq = data.getLiStopFreq();
            mSpan = data.getLiSpan();

            mScale = data.getnScaleDiv();
            mRefLevel = data.getfRefLevel();

            mPreamp = data.getnPreampMode();
            mPreamp2 = data.getnPreamp2Mode();

            mAtten = data.getnAttenuation();
            mAttenMode = data.getnAttenuationMode();

            mExoff = data.getfExternalOffset();
            mExoffMode = data.getnExternalOffsetMode();

            mRBW = data.getnRBW();
            mRBWMode = data.getnRBWMode();

            mVBW = data.getnVBW();
            mVBWMode = data.getnVBWMode();

            mVBWRBW = data.getnVBWRBW();
            mAVG = data.getnAverage();
            mSweep = data.getnSweepMode();
            mHold = data.getnHold();

            //Gated sweep
            mGatedSweepMode = data.getnGatedSweepMode();

            Log.d("SpectrumControl", "updateChart5G!!");
            Log.d("SpectrumControl", "----- mCenterFreq = " + mCenterFreq);
            Log.d("SpectrumControl", "----- mStartFreq = " + mStartFreq);
            Log.d("SpectrumControl", "----- mStopFreq = " + mStopFreq);
            Log.d("SpectrumControl", "----- mSpan = " + mSpan);
            Log.d("SpectrumControl", "----- mScale = " + mScale);
            Log.d("SpectrumControl", "----- mRefLevel = " + mRefLevel);
            Log.d("SpectrumControl", "----- mPreamp = " + mPreamp);
            Log.d("SpectrumControl", "----- mPreamp2 = " + mPreamp2);
            Log.d("SpectrumControl", "----- mAtten = " + mAtten);
            Log.d("SpectrumControl", "----- mAttenMode = " + mAttenMode);
            Log.d("SpectrumControl", "----- mExoff = " + mExoff);
            Log.d("SpectrumControl", "----- mExoffMode = " + mExoffMode);
            Log.d("SpectrumControl", "----- mRBW = " + mRBW);
            Log.d("SpectrumControl", "----- mRBWMode = " + mRBWMode);
            Log.d("SpectrumControl", "----- mVBW = " + mVBW);
            Log.d("SpectrumControl", "----- mVBWMode = " + mVBWMode);
            Log.d("SpectrumControl", "----- mVBWRBW = " + mVBWRBW);
            Log.d("SpectrumControl", "----- mAVG = " + mAVG);
            Log.d("SpectrumControl", "----- mSweep = " + mSweep);
            Log.d("SpectrumControl", "----- mHold = " + mHold);
            Log.d("SpectrumControl", "----- mGatedSweepMode = " + mGatedSweepMode);
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
            //update chart fail!!
            Toast.makeText(this, R.string.specCtrl_toast_updataChartFail, Toast.LENGTH_LONG).show();
        }

        Log.d("SpectrumControl", "Update Chart5G!! mSpan = " + mSpan + " / " + mRefLevel + " / " + mScale);
        // Reference level and scale must be numeric strings here. There is no catch around these
        // parses, so a bad value ends the whole update before any view is touched.
        mService.setYAxis(Float.parseFloat(mRefLevel),Float.parseFloat(mScale));//Update Y axis reference level and scale
        // The span is sent to the chart only when it is present. An empty span leaves the chart's
        // previous span in place.
        if (mSpan != null && !mSpan.equals("")) {
            mService.setSpan(Float.parseFloat(mSpan));
        }

        try {
            // Empty strings are skipped. The first value that fails to parse stops the rest of
            // this block, so later frequency labels keep their old text.
            if(!mCenterFreq.equals("")){
                tv_center1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq),true));
            }
            if(!mSpan.equals("")){
                tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan),true));
            }
            if(!mStartFreq.equals("")){
                tv_start1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq),true));
            }
            if(!mStopFreq.equals("")){
                tv_stop1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq),true));
            }


        }catch (NumberFormatException Err1){
            Log.d("SpectrumControl","updateChart5G #Err1 "+Err1.getMessage());
        }

        tv_amp_ref1.setText(mRefLevel + " dBm");
        tv_amp_scale1.setText(mScale + " dB");

        // A null preamp mode leaves the previous image. Any value other than "Off", including the
        // default "0", shows the switch as on.
        if(mPreamp != null) {
            if(mPreamp.equals("Off")) {
                iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            } else {
                iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            }
        }

        if(mPreamp2 != null) {
            if(mPreamp2.equals("Off")) {
                iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            } else {
                iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            }
        }


        // A null mode falls back to "0" (auto). The attenuation text is the same in every branch;
        // only the switch image differs.
        if(mAttenMode != null) {
            if(mAttenMode.equals("0")) {
                iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                tv_amp_atten1.setText(mAtten + " dB");
            } else {
                iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
                tv_amp_atten1.setText(mAtten + " dB");
            }
        }else {
            mAttenMode = "0";
            iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
            tv_amp_atten1.setText(mAtten + " dB");
        }

        // Only the exact string "Off" selects the off image; every other value shows the switch as
        // on. The offset text is the same in both cases.
        if(mExoffMode.equals("Off")) {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off);
            tv_amp_exoff1.setText(mExoff + " dB");
        } else {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
            tv_amp_exoff1.setText(mExoff + " dB");
        }

        try {
            Log.d("SpectrumControl", "Current mode value = " + mRBWMode);
            // Only "Auto" shows the icon. A null mode throws and is logged, leaving the icon's
            // visibility as it was.
            if(mRBWMode.equals("Auto")) {
                iv_rbw_auto.setVisibility(View.VISIBLE);
            } else {
                iv_rbw_auto.setVisibility(View.GONE);
            }
        }catch (Exception rbw_auto){
            Log.d("SpectrumControl",rbw_auto.getMessage());
        }

        // A value of 3 or less is taken as MHz and scaled to Hz; larger values are used as they
        // are. For example, "0.1" becomes 100000, while "100000" is shown unchanged.
        if(!mRBW.equals("")){
            double value = Double.parseDouble(mRBW);
            if(value<=3){
                String scaled = formatter.format(value*1000000);
                tv_bw_rbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(scaled),false));
            }else{
                tv_bw_rbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW),false));
            }
        }

        try {
            Log.d("SpectrumControl", "Current mode value = " + mVBWMode);
            if (mVBWMode.equals("Auto")) {
                iv_vbw_auto.setVisibility(View.VISIBLE);
            } else {
                iv_vbw_auto.setVisibility(View.GONE);
            }
        } catch (Exception vbw_auto) {
            Log.d("SpectrumControl", vbw_auto.getMessage());
        }

        if(!mVBW.equals("")){
            Log.d("SpectrumControl","updateChart5G VBW = " + mVBW);
            double value = Double.parseDouble(mVBW);
            if(value<=3){
                String scaled = formatter.format(value*1000000);
                tv_bw_vbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(scaled),false));
            }else{
                tv_bw_vbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mVBW),false));
            }
        }

        if(!mVBWRBW.equals("")){
            Log.d("SpectrumControl","mVBWRBW = " + mVBWRBW);
            tv_bw_rbwvbw1.setText(mVBWRBW);
        }
        tv_bw_avg1.setText(mAVG);

        if(mCW_graph) {
            rl_hold_cw.setBackgroundResource(btnRes_ON);
        } else {
            rl_hold_cw.setBackgroundResource(btnRes_OFF);
        }
        // The chart is told to show the min or max trace only when it is on. Turning it off here
        // does not clear the trace on the chart.
        if(mMin_graph) {
            rl_hold_min.setBackgroundResource(btnRes_ON);
            mService.setMin_graph_show(mMin_graph);

        } else {
            rl_hold_min.setBackgroundResource(btnRes_OFF);
        }
        if(mMax_graph) {
            rl_hold_max.setBackgroundResource(btnRes_ON);
            mService.setMax_graph_show(mMax_graph);
        } else {
            rl_hold_max.setBackgroundResource(btnRes_OFF);
        }

        // An interval of 0 means unlimited and stops the hold timer. Any other value keeps the
        // timer running and shows the interval in seconds.
        if (mMinMax_interval == 0) {
            tv_hold_time1.setText("Unlimited");
            holdtimer(false);
        } else {
            holdtimer(true);
            tv_hold_time1.setText(mMinMax_interval + " s");
        }

        // An empty or non-numeric value throws here. Every info row after the failing one,
        // including attenuation, then keeps its previous text.
        try {
            tv_specCtl_info_center_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq),true));
            tv_specCtl_info_start_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq),true));
            tv_specCtl_info_stop_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq),true));
            tv_specCtl_info_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan),true));


            double value = Double.parseDouble(mRBW);
            if(value<=3){
                String scaled = formatter.format(value*1000000);
                tv_specCtl_info_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(scaled),true));
            }else{
                tv_specCtl_info_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW),true));
            }


            tv_specCtl_info_atten_v.setText(mAtten + " dB");
        }catch (NumberFormatException Err4){
            Log.d("SpectrumControl","updateChart5G #Err4 "+Err4.getMessage());
        }


        if(mPreamp != null) {
            Log.d("SpectrumControl","updateChart5G preamp = " + mPreamp);
            if(mPreamp.equals("Off")) {
                tv_specCtrl_preamp_v.setText(R.string.set_off);
            } else {
                tv_specCtrl_preamp_v.setText(R.string.set_on);
            }
        }

        if(mPreamp2 != null) {
            Log.d("SpectrumControl","updateChart5G preamp2 = " + mPreamp2);
            if(mPreamp2.equals("Off")) {
                tv_specCtrl_preamp2_v.setText(R.string.set_off);
            } else {
                tv_specCtrl_preamp2_v.setText(R.string.set_on);
            }
        }

        // "0" selects sweep mode 0; any other non-null value selects mode 1.
        if(mSweep != null) {
            Log.d("SpectrumControl", "updateChart5G sweep speed = " + mSweep);
            if (mSweep.equals("0")) {
                updateSweepMode(0);
            } else {
                updateSweepMode(1);
            }
        }

        //Gated sweep
        Log.d("SpectrumControl","updateChart5G tdd mGatedSweepMode = " + mGatedSweepMode);
        // This method only ever sets the flag to true. Any other mode leaves the flag as it was
        // before.
        if(mGatedSweepMode.equals("MeasureSweep")) {
            mTDD_isGatedSweepOn = true;
        } else {
            Log.d("SpectrumControl","gated sweep off = " + mGatedSweepMode);
        }

        // The spec list is emptied before refreshMeasureMode, so that call sees no entries from an
        // earlier update.
        mSpectrumSpec.clear();

        refreshMeasureMode();
    }

    /*
 * Activity that shows the spectrum analyser settings and pushes them to the chart service;
 * settings are kept as strings and parsed only when used.
 */

    /**
     * Copies a SpectrumSetupData into the fields and redraws every control from them. If a getter
     * throws, the fields not yet copied keep their old values, a toast is shown, and the redraw
     * still runs.
     */
    private void updateChart(SpectrumSetupData info) {
        try {
            mCenterFreq = info.getLiCenterFreq();
            mStartFreq = info.getLiStartFreq();
            mStopFreq = info.getLiStopFreq();

            mSpan = info.getLiSpan();
            mScale = info.getnScaleDiv();
            mRefLevel = info.getfRefLevel();
            mPreamp = info.getnPreampMode();
            mAtten = info.getnAttenuation();
            mAttenMode = info.getnAttenuationMode();
            mExoff = info.getfExternalOffset();
            mExoffMode = info.getnExternalOffsetMode();
            mRBW = info.getnRBW();
            mRBWMode = info.getnRBWMode();
            mVBW = info.getnVBW();
            mVBWMode = info.getnVBWMode();
            mVBWRBW = info.getnVBWRBW();
            mAVG = info.getnAverage();
            mSweep = info.getnSweepMode();
            mHold = info.getnHold();
            mGatedSweepMode = info.getnGatedSweepMode();

            Log.d("SpectrumControl", "CA4G Update Chart!!");
            Log.d("SpectrumControl", "----- CA4G mCenterFreq = " + mCenterFreq);
            Log.d("SpectrumControl", "----- CA4G mStartFreq = " + mStartFreq);
            Log.d("SpectrumControl", "----- CA4G mStopFreq = " + mStopFreq);
            Log.d("SpectrumControl", "----- CA4G mSpan = " + mSpan);
            Log.d("SpectrumControl", "----- CA4G mScale = " + mScale);
            Log.d("SpectrumControl", "----- CA4G mRefLevel = " + mRefLevel);
            Log.d("SpectrumControl", "----- CA4G mPreamp = " + mPreamp);
            Log.d("SpectrumControl", "----- CA4G mAtten = " + mAtten);
            Log.d("SpectrumControl", "----- CA4G mAttenMode = " + mAttenMode);
            Log.d("SpectrumControl", "----- CA4G mExoff = " + mExoff);
            Log.d("SpectrumControl", "----- CA4G mExoffMode = " + mExoffMode);
            Log.d("SpectrumControl", "----- CA4G mRBW = " + mRBW);
            Log.d("SpectrumControl", "----- CA4G mRBWMode = " + mRBWMode);
            Log.d("SpectrumControl", "----- CA4G mVBW = " + mVBW);
            Log.d("SpectrumControl", "----- CA4G mVBWMode = " + mVBWMode);
            Log.d("SpectrumControl", "----- CA4G mRBWVBW = " + mVBWRBW);
            Log.d("SpectrumControl", "----- CA4G mAVG = " + mAVG);
            Log.d("SpectrumControl", "----- CA4G mSweep = " + mSweep);
            Log.d("SpectrumControl", "----- CA4G mHold = " + mHold);
            Log.d("SpectrumControl", "----- CA4G mGatedSweepMode = " + mGatedSweepMode);


        } catch (Exception e) {
            Log.e("SpectrumControl", (e.toString()));
            Toast.makeText(this, R.string.specCtrl_toast_updataChartFail, Toast.LENGTH_LONG).show();
        }


        // Runs outside the try, so a non-numeric or empty reference level, scale or span throws
        // out of this method.
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale)); //float refLevel, float scale
        mService.setSpan(Float.parseFloat(mSpan));

        // An empty frequency leaves the old label text instead of being parsed.
        if (!mCenterFreq.equals("")) {
            tv_center1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        }
        if (!mSpan.equals("")) {
            tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
        }
        if (!mStartFreq.equals("")) {
            tv_start1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
        }
        if (!mStopFreq.equals("")) {
            tv_stop1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
        }

        tv_amp_ref1.setText(mRefLevel + " dBm");
        tv_amp_scale1.setText(mScale + " dB");
        if (mPreamp.equals("0")) {
            iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
        } else {
            iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
        }

        // Both modes show the same value; only the icon tells auto from manual.
        if (mAttenMode.equals("0")) {
            iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
            tv_amp_atten1.setText(mAtten + " dB");
        } else {
            iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
            tv_amp_atten1.setText(mAtten + " dB");
        }
        // The value is shown in both states; only the icon tells on from off.
        if (mExoffMode.equals("0")) {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off);
            tv_amp_exoff1.setText(mExoff + " dB");
        } else {
            iv_amp_exoff.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
            tv_amp_exoff1.setText(mExoff + " dB");
        }
        if (mRBWMode.equals("0")) {
            iv_rbw_auto.setVisibility(View.VISIBLE);
        } else {
            iv_rbw_auto.setVisibility(View.GONE);
        }
        tv_bw_rbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), false));

        try {
            if (mVBWMode.equals("0")) {
                iv_vbw_auto.setVisibility(View.VISIBLE);
            } else {
                iv_vbw_auto.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        tv_bw_vbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mVBW), false));

        // Indices 0 to 5 map to the VBW/RBW ratios shown; any other integer leaves the previous
        // text, and a non-integer throws.
        switch (Integer.parseInt(mVBWRBW)) {
            case 0:
                tv_bw_rbwvbw1.setText("1");
                break;
            case 1:
                tv_bw_rbwvbw1.setText("0.3");
                break;
            case 2:
                tv_bw_rbwvbw1.setText("0.1");
                break;
            case 3:
                tv_bw_rbwvbw1.setText("0.03");
                break;
            case 4:
                tv_bw_rbwvbw1.setText("0.01");
                break;
            case 5:
                tv_bw_rbwvbw1.setText("0.003");
                break;
            default:
                break;
        }
        tv_bw_avg1.setText(mAVG);

        if (mCW_graph) {
            rl_hold_cw.setBackgroundResource(btnRes_ON);
        } else {
            rl_hold_cw.setBackgroundResource(btnRes_OFF);
        }

        // Only the "on" state is pushed to the service here; the "off" state changes just the
        // button.
        if (mMin_graph) {
            rl_hold_min.setBackgroundResource(btnRes_ON);
            mService.setMin_graph_show(mMin_graph);
        } else {
            rl_hold_min.setBackgroundResource(btnRes_OFF);
        }

        if (mMax_graph) {
            rl_hold_max.setBackgroundResource(btnRes_ON);
            mService.setMax_graph_show(mMax_graph);
        } else {
            rl_hold_max.setBackgroundResource(btnRes_OFF);
        }

        // An interval of 0 means no time limit, so the timer is stopped rather than started with
        // 0.
        if (mMinMax_interval == 0) {
            tv_hold_time1.setText("Unlimited");
            holdtimer(false);
        } else {
            holdtimer(true);
            tv_hold_time1.setText(mMinMax_interval + " s");
        }

        tv_specCtl_info_center_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        tv_specCtl_info_start_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
        tv_specCtl_info_stop_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
        tv_specCtl_info_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
        tv_specCtl_info_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), true));
        tv_specCtl_info_atten_v.setText(mAtten + " dB");
        if (mPreamp.equals("0")) {
            tv_specCtrl_preamp_v.setText(R.string.set_off);
        } else {
            tv_specCtrl_preamp_v.setText(R.string.set_on);
        }

        // gated sweep mode "0" means the TDD gated sweep is on
        if (mGatedSweepMode.equals("0")) {
            mTDD_isGatedSweepOn = true;
            rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
            rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
        } else {
            mTDD_isGatedSweepOn = false;
            rl_tdd_gatedsweep_status.setVisibility(View.GONE);
            rl_specctrl_tdd_block.setVisibility(View.GONE);
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
        }
        Log.d("SpectrumControl", "# UpdateChart set mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

        // Runs last because refreshMeasureMode reads mSpan and mTDD_isGatedSweepOn, which are set
        // above.
        updateSweepMode(Integer.parseInt(mSweep));
        refreshMeasureMode();

    }

    /**
     * Sends the measure mode to the service, resets all three mode buttons to off, then turns on
     * the one for mMeasureMode and its overlay.
     */
    private void refreshMeasureMode() {
        Log.d("SpectrumControl", "Refresh measure mode ----> " + mMeasureMode + " / Pos : " + mTrackingPos);
        mService.setmMeasureMode(mMeasureMode, mTrackingPos);
        rl_measure_rssi.setBackgroundResource(btnRes_OFF);
        rl_measure_chp.setBackgroundResource(btnRes_OFF);
        rl_measure_max.setBackgroundResource(btnRes_OFF);

        // Any parse failure in this block blanks the bandwidth and tracking values and does not
        // stop the mode redraw below.
        try {
            setRefreshLimitLine();
            Log.d("SpectrumControl", "Refresh measure mode > mMeasureBW = " + mMeasureBW);
            Log.d("SpectrumControl", "Refresh measure mode > mSpan = " + Float.valueOf(mSpan));
            if (mTargetType.equals("CA4G")) {
                // Measure bandwidth is clamped to the span and the band count recomputed; a zero
                // span skips the clamp. Example: mMeasureBW 5000000 with span "1000000" becomes
                // 1000000.
                if (Float.valueOf(mSpan) != 0 && mMeasureBW > Float.valueOf(mSpan)) {
                    mMeasureBW = Float.valueOf(mSpan);
                    mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                }
            } else {
                // spans of up to 4 characters are given in MHz
                if (mTDD_isGatedSweepOn) {
                    double span = Double.parseDouble(mTDD_Span);
                    long cal;
                    if (mTDD_Span.length() <= 4) {
                        // The (long) cast applies before the multiply, so any fraction is dropped
                        // first: "20" gives 20000000 and "2.5" gives 2000000.
                        cal = (long) span * 1000000L;
                    } else {
                        cal = (long) span * 1L;
                    }
                    String cal2 = String.valueOf(cal);
                    Log.d("SpectrumControl", "Refresh measure mode > cal = " + cal2 + " / " + mMeasureBW);
                    mService.setSpan(Float.valueOf(cal2));
                    if (Float.valueOf(cal2) != 0 && mMeasureBW > Float.valueOf(cal2)) {
                        mMeasureBW = Float.valueOf(cal2);
                        Log.d("SpectrumControl", "Refresh measure mode > cal2 = " + cal2 + " / " + mMeasureBW);
                        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                    }
                } else {
                    double span = Double.parseDouble(mSpan);
                    long cal;
                    // Same rule as the gated branch: "10" becomes 10000000, while "1000000" (7
                    // characters) is used as is.
                    if (mSpan.length() <= 4) {
                        cal = (long) span * 1000000L;
                    } else {
                        cal = (long) span * 1L;
                    }
                    String cal2 = String.valueOf(cal);
                    Log.d("SpectrumControl", "Refresh measure mode > cal = " + cal2 + " / " + mMeasureBW);
                    mService.setSpan(Float.valueOf(cal2));

                    if (Float.valueOf(cal2) != 0 && mMeasureBW > Float.valueOf(cal2)) {
                        mMeasureBW = Float.valueOf(cal2);
                        Log.d("SpectrumControl", "Refresh measure mode > cal2 = " + cal2 + " / " + mMeasureBW);
                        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                    }
                }
            }


            Log.d("SpectrumControl", "Refresh measure mode > mMeasureBW = " + mMeasureBW);
            Log.d("SpectrumControl", "Refresh measure mode > tv_measure_bw_value.settext = " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));
            tv_measure_bw_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));
            tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw) + ": " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));
            // With no tracking frequency yet, the center frequency is used.
            if (mTrackingPosFreq.equals("")) {
                mTrackingPosFreq = mCenterFreq;
            }
            Log.d("SpectrumControl", "Refresh measure mode > mTrackingPosFreq = " + mTrackingPosFreq);
            tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mTrackingPosFreq)), true));
        } catch (Exception e) {
            Log.e("SpectrumControl", (e.toString()));
            tv_measure_bw_value.setText("");
            tv_measure_tracking_value.setText("");
        }

        // Hidden by default; only modes 1 and 2 show the bandwidth row and the bar.
        rl_measure_bw.setVisibility(View.INVISIBLE);
        rl_spc_chp_bar_parent.setVisibility(View.GONE);
        switch (mMeasureMode) {
            case 0:
                tv_specCtr_measuremode.setText(R.string.measuremode_rssi);
                rl_measure_rssi.setBackgroundResource(btnRes_ON);
                break;
            case 1:
                rl_spc_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
                tv_specCtr_measuremode.setText(R.string.measuremode_chp);
                rl_measure_chp.setBackgroundResource(btnRes_ON);
                mService.setChbw(mMeasureBW);

                tv_specCtl_chp.setVisibility(View.VISIBLE);
                tv_specCtl_chp_bw.setVisibility(View.VISIBLE);
                // While the flipper shows child 14, the label, its bandwidth and the bar stay
                // INVISIBLE, so they keep their layout space.
                if (btmFlipper.getDisplayedChild() == 14) {
                    tv_specCtl_chp.setVisibility(View.INVISIBLE);
                    tv_specCtl_chp_bw.setVisibility(View.INVISIBLE);
                    rl_spc_chp_bar_parent.setVisibility(View.INVISIBLE);
                }
                rl_measure_bw.setVisibility(View.VISIBLE);
                mService.setmMeasureMode(mMeasureMode, mTrackingPos);
                setChpBarWidth();

                break;
            case 2:
                rl_spc_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4000FFF2"));
                tv_specCtl_chp.setVisibility(View.VISIBLE);
                tv_specCtl_chp_bw.setVisibility(View.VISIBLE);
                Log.d("SpectrumControl", "refresh display = " + btmFlipper.getDisplayedChild());
                if (btmFlipper.getDisplayedChild() == 14) {

                    tv_specCtl_chp.setVisibility(View.INVISIBLE);
                    tv_specCtl_chp_bw.setVisibility(View.INVISIBLE);
                    rl_spc_chp_bar_parent.setVisibility(View.INVISIBLE);

                }
                tv_specCtr_measuremode.setText(R.string.measuremode_peak);
                rl_measure_max.setBackgroundResource(btnRes_ON);
                rl_measure_bw.setVisibility(View.VISIBLE);
                mService.setmMeasureMode(mMeasureMode, mTrackingPos);
                Log.d("SpectrumControl", "Refresh measure mode > if no marker enabled, enable no 0 marker");
                // In peak mode with no active marker, marker 0 is turned on so there is always a
                // marker to track the peak.
                if (activeMarkerCnt == 0) {
                    rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                    tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));
                    isMarkerEnable[0] = true;
                    activeMarkerNo = 0;
                    tv_marker_m_t[0].setVisibility(View.VISIBLE);
                    if (mMin_graph) {
                        mService.setMarkerEnable(0, true, 1);
                        isMarkerOnGraph[0] = 1;
                        tv_marker_m_t[0].setText(TRACE_MIN);
                    }
                    if (mMax_graph) {
                        mService.setMarkerEnable(0, true, 2);
                        isMarkerOnGraph[0] = 2;
                        tv_marker_m_t[0].setText(TRACE_MAX);
                    }
                    // The checks run min, max, then CW, so the last enabled trace wins: CW over
                    // max over min, for both the service and the label.
                    if (mCW_graph) {
                        mService.setMarkerEnable(0, true, 0);
                        isMarkerOnGraph[0] = 0;
                        tv_marker_m_t[0].setText(TRACE_CW);
                    }


                    // Peak search and always-peak run only if at least one trace is shown;
                    // otherwise marker 0 is enabled but not placed.
                    if (mCW_graph || mMin_graph || mMax_graph) {
                        onmSwipeUp(activeMarkerNo);
                        peakSearch(activeMarkerNo);
                        rl_specCtl_info_marker[0].setVisibility(View.VISIBLE);
                        tv_peak_activeM.setText("M1");
                        setPeakActivedTrace(0);
                        isMarkerAlwaysPeak[activeMarkerNo] = true;
                        mService.setMarkerAlwaysP(activeMarkerNo, true);
                    }
                } else {
                    // Marker labels are 1-based, so index 0 shows as "M1".
                    tv_peak_activeM.setText("M" + (activeMarkerNo + 1));
                    setPeakActivedTrace(activeMarkerNo);
                }
                Log.d("onFling", "refreshMeasureMode > setMarkerAlwaysP true activeMarkerNo = " + activeMarkerNo);
                setChpBarWidth();
                break;
            default:
                break;


        }

        // Keeps the tracking position in line with the current frequency range after the mode
        // redraw.
        if (mSpan != null) {
            resetTrackingPositionByFreqMove();
        }

        // In TAGS mode with LTE, the technology spinner is set to its second entry.
        if (m_isTAGSModeOn && mTAGS_Technology.equals("LTE")) {
            spinner_tags_tech.setSelection(1);
        }

    }


    /**
     * Midpoint of the 0 to 500 tracking scale. This value keeps the bar centred.
     */
    private static final int TRACKING_POS_CENTER = 250;

    /**
     * Bar width is the parent width times mMeasureBW over the span in Hz. For example, 800 px ×
     * 5000000 / 20000000 gives 200 px. The cast to int truncates, so a tiny ratio gives a
     * zero-width bar.
     */
    public void setChpBarWidth() {
        float Thirty_Span;
        long TDDTemp;
        int Width = rl_spc_chp_bar_parent.getWidth();
        int percentage;
        if (mTargetType.equals("CA4G")) {
            // For CA4G, mSpan is divided as is, with no MHz scaling.
            percentage = (int) (Width * (mMeasureBW / Float.parseFloat(mSpan)));
        }
        else{
            // Span values of up to 4 characters are scaled by 1000000
            if (mTDD_isGatedSweepOn) {
                Thirty_Span = Float.parseFloat(mTDD_Span);
                // A 4-character string such as "20" is taken as MHz and becomes 20000000 Hz. A
                // longer one such as "1000000" is used as Hz unchanged.
                if (mTDD_Span.length() > 4) {
                    TDDTemp = 1L * (long) Thirty_Span;
                } else {
                    TDDTemp = (long) (1000000L * Thirty_Span);
                }
                String tddSpan = String.valueOf(TDDTemp);
                percentage = (int) (Width * (mMeasureBW / Float.parseFloat(tddSpan)));
                Log.d("SpectrumControl", "SPC_chpbar_width mTDD_Span = " + tddSpan);
            } else {
                Thirty_Span = Float.parseFloat(mSpan);
                long temp;
                if (mSpan.length() > 4) {
                    temp = 1L * (long) Thirty_Span;
                } else {
                    temp = (long) (1000000L * Thirty_Span);
                }
                String span = String.valueOf(temp);
                percentage = (int) (Width * (mMeasureBW / Float.parseFloat(span)));
                Log.d("SpectrumControl", "SPC_chpbar_width mSpan = " + mSpan + " / " + mSpan.length());
            }
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(percentage, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

        // Place the bar at the tracking position, or centre it
        if (mTrackingPos != TRACKING_POS_CENTER) {
            // clear parent rules - center_horizontal
            lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            // left align because layout_margin minus that view's width
            lp.addRule(RelativeLayout.ALIGN_LEFT, -1);
            Log.d("SpectrumControl", "SPC_chpbar_tracking pos = " + mTrackingPos);
            // mTrackingPos runs on a 0 to 500 scale across the parent's width. For example,
            // tracking 375 on an 800 px parent gives 600 px.
            double pos = ((double) mTrackingPos / (double) 500) * (double) rl_spc_chp_bar_parent.getWidth();
            // Half the bar width is subtracted so the bar is centred on the tracking point. With a
            // 200 px bar at 600 px the start margin is 500. Near the left edge this can go
            // negative, and the int cast truncates the fraction.
            double startMargin = pos - ((double) percentage / 2.0);
            Log.d("SpectrumControl", "SPC_chpbar_tracking pos(calc) = " + startMargin);

            // move that view's start by setting left margin
            lp.setMarginStart((int) startMargin);
        } else {
            // reset layout rules - set center_horizontal
            lp.removeRule(RelativeLayout.ALIGN_LEFT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        }

        rl_spc_chp_bar.setLayoutParams(lp);

    }


    /**
     * Over USB a packet with nCallCnt above 1 is sent twice, 100 ms apart. All errors are logged
     * and swallowed, so the caller never learns of a failure.
     */
    private void sendCA5GSetupPacket(String freqVal, String packet, int nCallCnt, String str) {
        try {
            if(mConType.equals("wifi")) {
                ssocket5G.sendString5G((byte) 0x81, packet);
            }
            else {
                if(nCallCnt > 1) {
                    deviceTask.sendCmd5G(packet, false, 1);
                    try {Thread.sleep(100);} catch(Exception e){}
                    deviceTask.sendCmd5G(packet, false, 1);
                }
                else {
                    deviceTask.sendCmd5G(packet, false, 1);
                }
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }
    }


    /**
     * str must hold at least 10 entries. Index 4 is not written. Each value fills both DValue and
     * LValue.
     */
    private void sendCA4GSetupPacket(String[] str) {

        String packet = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                + "<liCenterFreq DValue=\"" + str[0] + "\" Unit=\"Hz\" LValue=\"" + str[0] + "\"/>\n"
                + "<liSpan DValue=\"" + str[1] + "\" Unit=\"Hz\" LValue=\"" + str[1] + "\"/>\n"
                + "<fRefLevel DValue=\"" + str[2] + "\" Unit=\"dBm\" LValue=\"" + str[2] + "\"/>\n"
                + "<nScaleDiv DValue=\"" + str[3] + "\" Unit=\"dB\" LValue=\"" + str[3] + "\"/>\n"
                + "<nPreampMode DValue=\"" + str[5] + "\" Unit=\"null\" LValue=\"" + str[5] + "\"/>\n"
                + "<nAttenuation DValue=\"" + str[6] + "\" Unit=\"dB\" LValue=\"" + str[6] + "\"/>\n"
                + "<fExternalOffset DValue=\"" + str[7] + "\" Unit=\"dB\" LValue=\"" + str[7] + "\"/>\n"
                + "<nRBW DValue=\"" + str[8] + "\" Unit=\"Hz\" LValue=\"" + str[8] + "\"/>\n"
                + "<nVBW DValue=\"" + str[9] + "\" Unit=\"Hz\" LValue=\"" + str[9] + "\"/>\n"
                + "</SpectrumCommon>";

        Log.d("SpectrumControl", "sendCA4GSetupPacket send XML \n" + packet);

        try {
            if(mConType.equals("wifi"))
                ssocket.sendString((byte) 0x81, packet);
            else {
                Log.d("SpectrumControl", "deviceTask sendCmd " + packet);
                deviceTask.sendCmd(packet, false, 1);
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    private void sendEquipSetupPacket(String attr, String settingVal, String str) {

        String packet = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                + "<" + attr + " DValue=\"" + settingVal + "\" Unit=\"" + str + "\" LValue=\"" + settingVal + "\"/>\n"
                + "</SpectrumCommon>";
        // An attenuation value is always preceded by nAttenuationMode 1 in the same packet.
        if (attr.equals("nAttenuation")) {
            packet = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                    + "<nAttenuationMode DValue=\"1\" LValue=\"1\"/>\n"
                    + "<" + attr + " DValue=\"" + settingVal + "\" Unit=\"" + str + "\" LValue=\"" + settingVal + "\"/>\n"
                    + "</SpectrumCommon>";
        }

        Log.d("SpectrumControl", "sendEquipSetupPacket send XML \n" + packet);
        try {
            if(mConType.equals("wifi"))
                ssocket.sendString((byte) 0x81, packet);
            else {
                Log.d("SpectrumControl", "deviceTask sendCmd " + packet);
                deviceTask.sendCmd(packet, false, 1);
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    /**
     * All mSensitivity_* fields should be set before calling. A null field is written into the XML
     * as the text "null".
     */
    private void sendEquipSensitiviyPacket() {

        String packet = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                + "<liSpan DValue=\"" + mSensitivity_Span + "\" Unit=\"Hz\" LValue=\"" + mSensitivity_Span + "\"/>\n"
                + "<nAttenuation DValue=\"" + mSensitivity_Atten + "\" Unit=\"dB\" LValue=\"" + mSensitivity_Atten + "\"/>\n"
                + "<nAttenuationMode DValue=\"" + mSensitivity_AttenMode + "\" LValue=\"" + mSensitivity_AttenMode + "\"/>\n"
                + "<nPreampMode DValue=\"" + mSensitivity_Preamp + "\" LValue=\"" + mSensitivity_Preamp + "\"/>\n"
                + "<nRBW DValue=\"" + mSensitivity_Rbw + "\" Unit=\"Hz\" LValue=\"" + mSensitivity_Rbw + "\"/>\n"
                + "<nRBWMode DValue=\"" + mSensitivity_RbwMode + "\" LValue=\"" + mSensitivity_RbwMode + "\"/>\n"
                + "<nSweepMode DValue=\"" + mSensitivity_Sweep + "\" LValue=\"" + mSensitivity_Sweep + "\"/>\n"
                + "</SpectrumCommon>";

        Log.d("SpectrumControl", "send sendEquipSensitiviyPacket() \n" + packet);

        try {
            if(mConType.equals("wifi"))
                ssocket.sendString((byte) 0x81, packet);
            else {
                deviceTask.sendCmd(packet, false, 1);
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    private void sendEquipGatedSweepPacket(String span, String rbw, String vbw) {

        String packet = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                + "<liSpan DValue=\"" + span + "\" Unit=\"Hz\" LValue=\"" + span + "\"/>\n"
                + "<nRBW DValue=\"" + rbw + "\" Unit=\"Hz\" LValue=\"" + rbw + "\"/>\n"
                + "<nVBW DValue=\"" + vbw + "\" Unit=\"Hz\" LValue=\"" + vbw + "\"/>\n"
                + "</SpectrumCommon>";

        try {
            if(mConType.equals("wifi"))
                ssocket.sendString((byte) 0x81, packet);
            else {
                deviceTask.sendCmd(packet, false, 1);
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    /**
     * Blocks the calling thread for 400 ms, or 800 ms when a refresh is requested. SCPI uses type
     * 0x61 over wifi and flag 0 over USB, where the XML packets use 0x81 and 1.
     */
    private void sendEquipSetupSCPI(String packet, boolean isRefreshSpec) {

        Log.d("SpectrumControl", "send SCPI " + packet + " / isRefreshSpec = " + isRefreshSpec);

        try {
            if (mConType.equals("wifi")){
                ssocket.sendString((byte) 0x61, packet);
            }
            else {
                deviceTask.sendCmd(packet, false, 0);
            }

            // The 400 ms pause comes before the spectrum request, after the setting has been sent.
            if (isRefreshSpec) {
                Thread.sleep(400);
                if (mConType.equals("wifi"))
                    ssocket.sendString((byte) 0x82, null);
                else
                    deviceTask.sendCmd("IA:EE:SPEC?", true, 0);
            }
            Thread.sleep(400);
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }


    private void sendEquip5GPacket(String freqVal, String packet, int nCallCnt, String str) {
        try {
            if (mConType.equals("wifi"))
                ssocket5G.sendString5G((byte) 0x81, packet);
            else {
                if(nCallCnt > 1){
                    deviceTask.sendCmd5G(packet, false, 1);
                    try {Thread.sleep(100);} catch(Exception e){}
                    deviceTask.sendCmd5G(packet, false, 1);
                }
                else
                    deviceTask.sendCmd5G(packet, false, 1);
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    /**
     * Same flow as sendEquipSetupSCPI with 200 ms pauses. Over USB the refresh resends the same
     * command with "?" appended.
     */
    private void sendEquip5GSetupSCPI(String packet, boolean isRefreshSpec) {

        Log.d("SpectrumControl", "send 5G SCPI " + packet + " / isRefreshSpec = " + isRefreshSpec);

        try {
            if (mConType.equals("wifi"))
                ssocket5G.sendString5G((byte) 0x61, packet);
            else {
                deviceTask.sendCmd5G(packet, false, 0);
            }

            if (isRefreshSpec) {
                Thread.sleep(200);
                if (mConType.equals("wifi"))
                    ssocket5G.sendString5G((byte) 0x82, null);
                else
                    deviceTask.sendCmd5G(packet+"?", true, 0);
            }
            Thread.sleep(200);
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    private void sendEquip5GQuerySCPI(String packet, boolean isRefreshSpec) {

        Log.d("SpectrumControl", "send 5G SCPI " + packet + " / isRefreshSpec = " + isRefreshSpec);

        try {
            if (mConType.equals("wifi"))
                ssocket5G.sendString5G((byte) 0x61, packet);
            else {
                deviceTask.sendCmd5G(packet, true, 0);
            }

            Thread.sleep(100);
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    /**
     * Always goes through deviceTask, whatever mConType is. It returns "" when the query throws.
     */
    private String sendEquip5GQueryTMC(String packet, boolean isRefreshSpec) {
        String ret = "";
        try {
            ret = deviceTask.sendQuery5G(packet, true);
            Thread.sleep(100);
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }
        return ret;
    }

    /**
     * Any running timer is cancelled first, so at most one sync timer exists. A new one starts
     * only in TAGS mode. It first runs after 10 s and then every 10319 ms, on the Timer's own
     * thread rather than the UI thread.
     */
    public void setTAGSSyncTimer(boolean onoff){
        if (onoff) {
            if(timer_tags_sync != null) {
                timer_tags_sync.cancel();
                timer_tags_sync = null;
            }
            if( m_bTAGSMode ) {
                timer_tags_sync = new Timer();
                timer_tags_sync.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        String ret = sendEquipSyncStatusCmd();
                        Log.d("SpectrumControl", "tags sync is running!");
                        // Only numeric replies reach updateSyncStatus, with CRLF stripped. The
                        // wifi path of sendEquipSyncStatusCmd returns the empty-string literal, so
                        // it never gets past this check.
                        if(ret != "" && Boolean.valueOf(EagleeyeConvert.isNumericDouble(ret))) {
                            String tags_ret = ret;
                            if (tags_ret != null) {
                                tags_ret = tags_ret.replace("\r\n", "");
                            }
                            updateSyncStatus(tags_ret);
                        }
                    }
                }, 10000, 10319);
            }

        } else {
            if(timer_tags_sync != null) {
                timer_tags_sync.cancel();
                timer_tags_sync = null;
            }
            Log.d("SpectrumControl", "tags sync is stopped!");
        }
    }

    /**
     * Over wifi the reply is not returned here, so the result is always "". Over USB it is
     * whatever sendQuery5G returns, or "" if the query throws.
     */
    public String sendEquipSyncStatusCmd(){
        String r = "";
        m_nMessageType = -94;
        String cmd;
        if(!m_bRANTAGSEnable)
            cmd = "TAGS:SYNC?";
        else
            cmd = "RAN:SYNC?";

        Log.d("SpectrumControl", "send 5G SCPI - "+cmd);

        try {
            if (mConType.equals("wifi")) {
                // (byte) -94 equals 0xA2. The message type is set on the socket before the command
                // goes out.
                ssocket5G.setMessageType((byte) m_nMessageType);
                ssocket5G.sendString5G((byte) 0x98, cmd);
            }
            else {
                deviceTask.clearbuffer();
                try {
                    r = deviceTask.sendQuery5G(cmd, true);
                    Thread.sleep(10);
                } catch (Exception err) {
                    Log.e("SpectrumControl", err.toString());
                }
            }
        }catch(Exception e){}

        return r;
    }

    /**
     * Over USB only a CA4G target sends a refresh request; other targets send nothing.
     */
    private void requestEquipSetupForRefreshChart() {

        try {
            if (mConType.equals("wifi"))
                ssocket.sendString((byte) 0x82, null);
            else if(mTargetType.equals("CA4G"))
                deviceTask.sendCmd("IA:EE:SPEC?", true, 0);
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }


    /**
     * Connection errors are logged and swallowed so that the result intent is still delivered.
     */
    @Override
    public void finish() {
        Log.d("SpectrumControl", "### SpectrumControl finish~");

        try {
            mService.setIsLimitLine(false);
            mService.onFinish();

            // For CA4G the socket is only marked disconnected, not closed. For 5G the live feed is
            // stopped first. Only the wifi 5G socket is closed and cleared; the USB link is left
            // as is.
            if (mTargetType.equals("CA4G")) {
                ssocket.setConnected(false);
            } else {
                if(ssocket5G != null) {
                    sendLiveFeedStopCmd();

                    if (mConType.equals("wifi")) {
                        ssocket5G.setConnected(false);
                        ssocket5G.closeSocket();
                        ssocket5G = null;
                    }
                }
                else{
                    Log.d("SpectrumControl", "execption = " + ssocket5G);
                }
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

        int activemarker = 0;

        // activemarker is 1-based, so marker number 2 is sent as 3. It stays 0 when no marker is
        // active or activeMarkerNo is 7.
        if (activeMarkerCnt != 0 && activeMarkerNo != 7)
            activemarker = activeMarkerNo + 1;

        // The arrays are read only for an active marker, never at index 7.
        if (activeMarkerCnt != 0 && activeMarkerNo != 7) {
            Log.d("SpectrumControl", "SpectrumControl ----> activemarkerCnt : " + activeMarkerCnt + " / " + activeMarkerNo);
            Log.d("SpectrumControl", "SpectrumControl ----> activemarker : " + activemarker);
            Log.d("SpectrumControl", "SpectrumControl ----> markertrace : " + isMarkerOnGraph[activeMarkerNo]);
            Log.d("SpectrumControl", "SpectrumControl ----> setMarkerVal : " + isMarkerPosition[activeMarkerNo]);
        }


        Intent intent = new Intent(this, MapsActivity.class);
        intent.putExtra("activemarker", activemarker);
        // The marker extras are sent only when activeMarkerNo is not 7, and the arrays are indexed
        // by it.
        if (activeMarkerNo != 7) {
            intent.putExtra("markertrace", isMarkerOnGraph[activeMarkerNo]);
            intent.putExtra("trackingpos", mTrackingPos);
            intent.putExtra("markerxvalue", isMarkerPosition[activeMarkerNo]);
        }
        // setResult must come before super.finish() for the caller to receive code 2 and the
        // extras.
        setResult(2, intent);
        super.finish();
        // Called after finish() so the exit uses these animations.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

    }


    @Override
    public void onBackPressed() {
        // Back first returns the flipper to page 0. Only on page 0 does it ask to leave.
        if (btmFlipper.getDisplayedChild() != 0) {

            btmFlipper.setDisplayedChild(0);
        } else {
            // callSpecCtrl stays true while the dialog is up and is cleared on "No".
            callSpecCtrl = true;
            new AlertDialog.Builder(SpectrumControl.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage(R.string.mapsactivity_dialog_exit_title_specctl)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        @Override

                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Qualified super call, so this override and its dialog are skipped
                            // and the activity goes on to finish().
                            SpectrumControl.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            callSpecCtrl = false;
                        }
                    })
                    .show();
        }
    }

    /**
     * Truncates the fraction only when the text from the point onwards is longer than 6
     * characters. For example, "1.23456789" with nCalVal 6 becomes 1.234567, while "1.2345" with
     * nCalVal 2 is returned unchanged.
     */
    private String calStr(String str, int nCalVal) {
        double f =0 ;

        if(nCalVal == 6) {
            f = 1000000;
        }else if(nCalVal == 2) {
            f =100;
        }

        int PointIndex = str.indexOf(".");
        Log.d("SpectrumControl", "@cal str = " + str);
        Log.d("SpectrumControl", "@cal pointindex = " + PointIndex);
        if (PointIndex != -1) {
            int Length = str.length() - PointIndex;
            Log.d("SpectrumControl", "@cal pointlength = " + Length);
            if (Length > 6) {
                // Math.floor rounds toward negative infinity, so -1.2345678 becomes -1.234568.
                str = String.valueOf(Math.floor(Double.parseDouble(str) * f) / f);
                Log.d("SpectrumControl", "@cal (Math.floor str = " + str);
            }
        }
        return str;
    }

    /*
 * Activity that holds the spectrum settings, mostly as strings. It persists them to the default
 * shared preferences on pause and saves or loads them as setup XML files.
 */

    /**
     * Closes the USB connection, or the CA5G and ONA sockets, then writes the current settings to
     * preferences.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("SpectrumControl", "# onPause()");

        // All USB teardown steps share one try block. An exception in any step skips the remaining
        // steps and is only logged.
        if (mConType.equals("usb")) {
            try {
                Log.d("SpectrumControl", "#tmc onpause close");
                deviceTask.close();
                deviceTask = null;
                if (specThread != null) specThread.interrupt();   // a CA4G streams without it
                unregisterReceiver(mUsbReceiver);
                Log.d("SpectrumControl", "[USB Receiver] unregisterReceiver.");

            } catch (Exception e) {
                Log.e("SpectrumControl", e.toString());
            }

        } else {

            if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
                isConnected = false;
                if (ssocket5G != null) {
                    try {
                        // Short pause before checking the 5G client, and an interrupt during it is
                        // ignored. The client is closed and cleared only while it is alive;
                        // otherwise the reference is kept.
                        Thread.sleep(100);
                    }catch(Exception e){}
                    if (ssocket5G.isAlive())
                    {
                        Log.d("SpectrumControl", "socket ssocket5G close socket! - onPause()");
                        ssocket5G.setConnected(false);
                        ssocket5G.closeSocket();
                        ssocket5G = null;
                    }
                }
                // The 5G server socket is closed whenever it exists, whether or not the client was
                // alive.
                if (m_sockserver5G != null) {
                    m_sockserver5G.closeSocket();
                    m_sockserver5G = null;
                    Log.d("SpectrumControl", "m_sockserver5G close socket!");
                }
            }
        }


        // Stored scaled down by 1,000,000, rounded to six decimals and floored at 0.001. With the
        // default mMeasureBW of 1 the result is 0.000001, so 0.001 is saved; 5,000,000 is saved as
        // 5.0.
        float measbw_pause = mMeasureBW/1000000.0f;
        Log.d("SpectrumControl", "onPause measure mMeasureBW_pause = " + measbw_pause + " / " + mMeasureBW);
        measbw_pause = (float)Math.round(measbw_pause*1000000.0f)/1000000.0f;
        if (measbw_pause < 0.001f)
            measbw_pause = 0.001f;

        SharedPreferences sp_pause;
        sp_pause = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        SharedPreferences.Editor editor_pause = sp_pause.edit();

        editor_pause.putString("measuremode",String.valueOf(mMeasureMode));
        Log.d("SpectrumControl", "onPause mMeasureBW_pause = " + measbw_pause);
        // The key is "masureBW" as written. Anything reading this value back must use the same
        // spelling.
        editor_pause.putString("masureBW",String.valueOf(measbw_pause));

        editor_pause.putBoolean("limitline_rssi_enable",isPowerLimit_line_rssi);
        editor_pause.putBoolean("limitline_chp_enable",isPowerLimit_line_chp);
        editor_pause.putBoolean("limitline_peak_enable",isPowerLimit_line_peak);
        editor_pause.putString("limitline_rssi_value",String.valueOf(mPowerLimit_rssi));
        editor_pause.putString("limitline_chp_value",String.valueOf(mPowerLimit_chp));
        editor_pause.putString("limitline_peak_value",String.valueOf(mPowerLimit_peak));

        editor_pause.putBoolean("min_trace",mMin_graph);
        editor_pause.putBoolean("max_trace",mMax_graph);
        editor_pause.putString("traceRefreshTime",String.valueOf(mMinMax_interval));

        editor_pause.putString("sweepmode",String.valueOf(mSweepMode));
        editor_pause.putString("trackingpos",String.valueOf(mTrackingPos));
        editor_pause.putString("trackingposFreq", mTrackingPosFreq);
        Log.d("SpectrumControl", "onPause trackingposFreq = " + mTrackingPosFreq);

        //tdd param
        editor_pause.putString("tdd_stdsignal", String.valueOf(mTDD_StdSignal));
        editor_pause.putString("tdd_span", mTDD_Span);
        editor_pause.putString("tdd_gate_delay", mTDD_GateDelay);
        editor_pause.putString("tdd_gate_length", mTDD_GateLength);
        editor_pause.putString("tdd_gate_period", mTDD_GatePeriod);
        editor_pause.putBoolean("tdd_seq_enable", mTDD_SeqPopEnabled);
        editor_pause.putBoolean("tdd_gatedsweep", mTDD_isGatedSweepOn);
        Log.d("SpectrumControl", "onPause mTDD_Span = " + mTDD_Span);
        Log.d("SpectrumControl", "onPause mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

        editor_pause.putString("mRefLevel", mRefLevel);
        editor_pause.putString("mScale", mScale);
        editor_pause.putString("mCenterFreq",mCenterFreq);
        editor_pause.putString("mStartFreq",mStartFreq);
        editor_pause.putString("mStopFreq",mStopFreq);
        editor_pause.putString("mSpan", mSpan);
        Log.d("SpectrumControl", "onPause mSpan = " + mSpan);

        editor_pause.putString("mRBW", mRBW);
        editor_pause.putString("mVBW", mVBW);

        editor_pause.putString("mPreamp", mPreamp);
        editor_pause.putString("mAtten", mAtten);
        // mSweep is refreshed only here, so savexml_setup writes the sweep mode as of the last
        // pause, or "0" if no pause has happened yet.
        mSweep = String.valueOf(mSweepMode);
        editor_pause.putString("mSweepMode", mSweep);

        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor_pause.apply();


        Log.d("SpectrumControl", "mMeasureMode = " + mMeasureMode);
        Log.d("SpectrumControl", "#2 mMeasureBW = " + mMeasureBW);
        Log.d("SpectrumControl", "mMin_graph = " + mMin_graph);
        Log.d("SpectrumControl", "mMax_graph = " + mMax_graph);
        Log.d("SpectrumControl", "mMinMax_interval = " + mMinMax_interval);
        Log.d("SpectrumControl", "#tdd onPause()");
        Log.d("SpectrumControl", "#tdd onPause mTDD_Span = " + mTDD_Span);
        Log.d("SpectrumControl", "#tdd mTDD_Rbw = " + mTDD_Rbw);
        Log.d("SpectrumControl", "#tdd mTDD_Vbw = " + mTDD_Vbw);
        Log.d("SpectrumControl", "#tdd mTDD_GateDelay = " + mTDD_GateDelay);
        Log.d("SpectrumControl", "#tdd mTDD_GateLength = " + mTDD_GateLength);
        Log.d("SpectrumControl", "#tdd mTDD_GatePeriod = " + mTDD_GatePeriod);
        Log.d("SpectrumControl", "#tdd mTDD_SeqPopEnabled = " + mTDD_SeqPopEnabled);

        // Only the min/max timer is stopped on pause. timer_spec is cancelled in onStop, and only
        // for the Wi-Fi CA4G case.
        if (timer_minmax != null) {
            timer_minmax.cancel();
            timer_minmax = null;
        }
    }

    /**
     * Clears isRetrying. For a Wi-Fi CA4G target it also stops the spectrum timer and closes the
     * socket.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("SpectrumControl", "### SpectrumControl onStop()~");
        isRetrying = false;

        try{
            if(mConType.equals("wifi")) {
                isConnected = false;

                if(mTargetType.equals("CA4G")) {

                    if(timer_spec != null) {
                        timer_spec.cancel();
                        timer_spec = null;
                    }

                    if(ssocket != null) {
                        if (ssocket.isAlive()) {
                            // Sends the one-byte command 0x85 with no payload before closing.
                            // Aliveness is checked again before closeSocket. The reference is
                            // dropped even if the socket was already dead.
                            ssocket.sendString((byte) 0x85, null);

                            if (ssocket.isAlive()) {
                                ssocket.closeSocket();
                            }
                        }
                        ssocket = null;
                    }
                }
            }

            // For every target other than CA4G, the spec list is emptied and m_specData becomes
            // null, whatever the connection type.
            if(!mTargetType.equals("CA4G")) {
                mSpectrumSpec.clear();
                m_specData = null;
            }

        }
        catch(Exception e){
            Log.e("SpectrumControl", "onStop() Exception");
            Log.e("SpectrumControl", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("SpectrumControl", "### SpectrumControl onDestroy~");
        if (timer_livefeed != null) {
            timer_livefeed.cancel();
            timer_livefeed = null;
        }
        // Leaving by Back, or over USB, leaves these running; their threads would outlive the screen.
        if (timer != null) timer.cancel();
        if (timer_spec != null) timer_spec.cancel();
        if (testTimer != null) testTimer.cancel();
        if (timer_tags_autosearch != null) timer_tags_autosearch.cancel();
        if (timer_tags_search != null) timer_tags_search.cancel();
    }

    /**
     * Only dashes separate the fields, so the result can sit inside a file name. It follows
     * "Setup_" in the default save name.
     */
    private String getCurrentTime()
    {
        Long current = System.currentTimeMillis();
        CharSequence cs = DateFormat.format("yyyy-MM-dd-HH-mm-ss", current);
        String cur = cs.toString();
        return cur;
    }

    /**
     * Captures the current settings into a SpectrumSetupData, then asks for a file name and writes
     * them as setup XML once confirmed. The snapshot is taken before the dialog opens, so later
     * changes are not included.
     */
    private boolean savexml_setup()
    {
        // Grouping is off, so large values carry no thousands separator.
        NumberFormat f = NumberFormat.getInstance(java.util.Locale.US);
        f.setGroupingUsed(false);
        f.setMaximumFractionDigits(6);

        Log.d("SpectrumControl", "(save) mTraceVertexArray size =  ");

        SpectrumSetupData tmpData_s = new SpectrumSetupData();
        List<String> savearray_s = new ArrayList<String>();
        tmpData_s.setMeasureMode(String.valueOf(mMeasureMode));
        savearray_s.add(String.valueOf(mMeasureMode));

        tmpData_s.setLiCenterFreq(mCenterFreq);
        savearray_s.add(mCenterFreq);
        tmpData_s.setLiSpan(mSpan);
        savearray_s.add(mSpan);
        tmpData_s.setfRefLevel(mRefLevel);
        savearray_s.add(mRefLevel);
        tmpData_s.setnScaleDiv(mScale);
        savearray_s.add(mScale);
        tmpData_s.setnAutoPreampMode(mAutoPreamp);
        savearray_s.add(mAutoPreamp);
        tmpData_s.setnPreampMode(mPreamp);
        savearray_s.add(mPreamp);
        tmpData_s.setnPreamp2Mode(mPreamp2);
        tmpData_s.setnAttenuation(mAtten);
        savearray_s.add(mAtten);
        tmpData_s.setfExternalOffset(mExoff);
        savearray_s.add(mExoff);
        tmpData_s.setnSweepMode(mSweep);
        savearray_s.add(mSweep);
        Log.d("SpectrumControl", "savexml_setup sweep mode = " + mSweep);

        // RBW and VBW are saved divided by 1,000,000, with a dot and up to six fraction digits,
        // so "100000" becomes "0.1" and "100" becomes "0.0001".
        String m_rbw = f.format(Double.parseDouble(mRBW)/1000000);
        savearray_s.add(m_rbw);
        tmpData_s.setnRBW(m_rbw);
        String m_vbw = f.format(Double.parseDouble(mVBW)/1000000);
        savearray_s.add(m_vbw);
        tmpData_s.setnVBW(m_vbw);
        Log.d("SpectrumControl", "savexml(after) mAtten = " + mAtten + " / mExtOff = " + mExoff + " / mRBW = " + m_rbw + " / mVBW = " + m_vbw);
        savearray_s.add(String.valueOf(mPowerLimit_current));
        tmpData_s.setLimit(String.valueOf(mPowerLimit_current));

        if( mTargetType.equals("CA5G") ){
            savearray_s.add(mPreamp2);
            tmpData_s.setnPreamp2Mode(mPreamp2);
        }

        LayoutInflater li_s = LayoutInflater.from(mContext);
        View promptsView_s = li_s.inflate(R.layout.savedialog, null);

        //set AlertDialog
        AlertDialog.Builder alertDialogBuilder_s =
                new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        alertDialogBuilder_s.setView(promptsView_s);

        TextView title_s = (TextView) promptsView_s.findViewById(R.id.tv_savedlgTitle);
        title_s.setTypeface(robo_bold);

        final EditText userInput_s = (EditText) promptsView_s.findViewById(R.id.editTextDialogUserInput);
        userInput_s.setTypeface(robo_medium);
        userInput_s.setText("Setup_" + getCurrentTime());

        // The dialog is not cancelable and closes only through its buttons.
        alertDialogBuilder_s.setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String newFilename = userInput_s.getText().toString();
                        // mSetupFilename is set before validation, so it also holds rejected
                        // names.
                        mSetupFilename = newFilename;
                        if(newFilename != null && !newFilename.equals("")) {
                            if(newFilename.contains("/") == true) {
                                Toast.makeText(SpectrumControl.this, R.string.mapsactivity_toast_save_filenameErr, Toast.LENGTH_SHORT).show();
                            } else {
                                WriteXml m_wrxml_s = new WriteXml(newFilename,1);
                                Log.d("SpectrumControl", "sc result poor = ");
                                boolean rsts = m_wrxml_s.writeToXml_Setup(tmpData_s);
                                if(rsts) {
                                    Toast.makeText(SpectrumControl.this, R.string.filesaveok, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SpectrumControl.this, R.string.filesaveFail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(SpectrumControl.this, R.string.mapsactivity_toast_save_filenameNull, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.dlg_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog_s = alertDialogBuilder_s.create();

        userInput_s.addTextChangedListener(new TextWatcher() {
            String input_Text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
                input_Text = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only warns: the text is not cut, and the toast repeats on every change
                // while the name has 30 or more characters.
                if(s.toString().length() >= 30) {
                    Toast.makeText(mContext, R.string.mapdowndialog_filenamelimit, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // the save button is only enabled while a file name is entered
                Button button_s = alertDialog_s.getButton(DialogInterface.BUTTON_POSITIVE);

                // The listener runs only on edits. The button therefore starts enabled, because
                // the field is prefilled with a default name.
                if (userInput_s.getText().toString().length() <= 0) {
                    button_s.setEnabled(false);
                } else {
                    button_s.setEnabled(true);
                }
            }
        });

        // show it
        alertDialog_s.show();

        // Always returns true. The outcome of the save is reported later by toast.
        return true;
    }

    /**
     * Lists the setup XML files in the config directory and previews the chosen one. On Ok, it
     * applies that file to the connected target.
     */
    private boolean loadxml_setup()
    {
        ContextThemeWrapper themedContext_s;
        themedContext_s = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(themedContext_s);
        builderSingle.setTitle("Select setup file:");

        // The list is rebuilt on every call, so a reopened dialog reflects the current directory.
        mFileArray.clear();

        mRoot = EagleeyeUtils.PATH_EAGLE_CONFIG;
        try {
            Log.d("SpectrumControl", "mRoot = " + mRoot);
            File fileRoot = new File(mRoot);

            if (!fileRoot.exists()){
                fileRoot.mkdirs();
            }

            // listFiles returns null if the path is not a readable directory. Arrays.sort then
            // throws, the catch swallows it, and the dialog shows an empty list. On any other
            // exception the list keeps whatever was added before it.
            File[] fileArray = fileRoot.listFiles();
            // Newest files come first, and this order carries into the dialog list.
            Arrays.sort(fileArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            Log.d("SpectrumControl", "fileArray.length = " + fileArray.length);

            SimpleDateFormat t = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            for(File file : fileArray) {
                String f_name = file.getName();
                String f_date = t.format(new Date(file.lastModified()));
                // Only files with the xml extension are listed.
                if(EagleeyeUtils.getExtension(file.getName()).equals("xml"))
                {
                    SpectrumControl.FileItem item = new SpectrumControl.FileItem(f_name, f_date);
                    mFileArray.add(item);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

        for(int i=0; i < mFileArray.size(); i++) {
            arrayAdapter.add(mFileArray.get(i).getName());
        }

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The adapter was filled in mFileArray order, so which indexes both.
                final String strSelectedFilename  = arrayAdapter.getItem(which);
                mLoadFilename = strSelectedFilename;
                String value = "";

                SpectrumSetupParser m_parser = new SpectrumSetupParser();
                // The file is parsed here only for the preview text. It is parsed again when Ok is
                // pressed.
                SpectrumSetupData mSetup_data = m_parser.parsing(mRoot+"/"+mLoadFilename);

                value += "\n Frequency: "+mSetup_data.getLiCenterFreq()+"\n";
                value += " Span: "+mSetup_data.getLiSpan()+"\n";
                value += " Reference Level: "+mSetup_data.getfRefLevel()+"\n";
                value += " Scale: "+mSetup_data.getnScaleDiv()+"\n";
                if(!mTargetType.equals("CA4G"))
                    value += " Auto Preamp: "+mSetup_data.getnAutoPreamp()+"\n";
                if(mTargetType.equals("CA5G"))
                    value += " Preamp 1: "+mSetup_data.getnPreampMode()+"\n";
                else
                    value += " Preamp: "+mSetup_data.getnPreampMode()+"\n";
                if(mTargetType.equals("CA5G"))
                    value += " Preamp 2: "+mSetup_data.getnPreamp2Mode()+"\n";
                value += " Attenuation: "+mSetup_data.getnAttenuationMode()+"\n";
                value += " RBW: "+mSetup_data.getnRBW()+"\n";
                value += " VBW: "+mSetup_data.getnVBW()+"\n";
                if(m_parser.getLimit() != null)
                    value += " Limit: "+m_parser.getLimit()+"\n";
                else
                    value += " Limit: N/A\n";
                // A sweep mode other than "0" or "1" adds no line at all.
                if(m_parser.getSweepMode() != null) {
                    if (m_parser.getSweepMode().equals("0"))
                        value  += " Sweep Speed: Normal\n";
                    else if (m_parser.getSweepMode().equals("1"))
                        value += " Sweep Speed: Fast\n";
                }
                else
                    value += " Sweep Speed: N/A\n";

                AlertDialog.Builder builderInner = new AlertDialog.Builder(SpectrumControl.this);
                builderInner.setTitle("Select setup file: ");
                builderInner.setMessage(strSelectedFilename + value);
                Log.d("SpectrumControl", "load set values = " + value);

                builderInner.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // CA5G and ONA targets apply the saved limit locally and then run
                        // LoadSetupTask. Every other target gets the values sent through
                        // sendCA4GSetupPacket.
                        if( mTargetType.equals("CA5G") || mTargetType.equals("ONA") ) {
                            // apply the saved limit line, if any
                            SpectrumSetupParser tgtLoad = new SpectrumSetupParser();
                            tgtLoad.parsing(mRoot+"/"+mLoadFilename);

                            String limitline = tgtLoad.getLimit();
                            if(limitline != null)
                            {
                                setLimitline_enable(true);
                                // The stored limit must be an integer string, because
                                // Integer.parseInt throws otherwise.
                                mPowerLimit_current = Integer.parseInt(limitline);
                                setLimitlineValue(Integer.parseInt(limitline));
                                tv_limit_value.setText(String.valueOf(mPowerLimit_current));
                                mService.setLimitline(mPowerLimit_current);
                                setRefreshLimitLine();
                                mService.refreshChart();
                            }
                            LoadSetupTask load_ = new LoadSetupTask();
                            load_.execute();
                        } else {
                            SpectrumSetupParser m_parser = new SpectrumSetupParser();
                            m_parser.parsing(mRoot + "/" + mLoadFilename);

                            Log.d("SpectrumControl", "send setup filename = " + mRoot + "/" + mLoadFilename);

                            // The position of each value is what sendCA4GSetupPacket receives, so
                            // keep this order. RBW and VBW are scaled back up by 1,000,000,
                            // undoing the division done on save: a stored "0.1" becomes
                            // "100000.0".
                            String setValue[] = {m_parser.getCenterFreq(),
                                    m_parser.getSpan(),
                                    m_parser.getRefLevel(),
                                    m_parser.getScale(),
                                    m_parser.getAutoPreamp(),
                                    m_parser.getPreamp1(),
                                    m_parser.getAtten(),
                                    m_parser.getExtOffset(),
                                    String.valueOf(Double.parseDouble(m_parser.getRBW()) * 1000000.0),
                                    String.valueOf(Double.parseDouble(m_parser.getVBW()) * 1000000.0)};

                            sendCA4GSetupPacket(setValue);
                        }

                    }
                });
                builderInner.show();
            }
        });
        builderSingle.show();

        return true;
    }

    // lock or unlock screen mode
    private void sendScreenLock() {
        // Each call alternates lock and unlock. The flag is flipped before the command is sent. It
        // starts true, so the first call sends UNLOck.
        if (m_bCA5GScreenLock){
            m_bCA5GScreenLock = false;
            strCmd = "SYSTem:TOUCh:UNLOck";
            Log.d("SpectrumControl", "Instrument screen unlock!");
        } else {
            m_bCA5GScreenLock = true;
            strCmd = "SYSTem:TOUCh:LOCK";
            Log.d("SpectrumControl", "Instrument screen lock!");
        }
        sendEquip5GSetupSCPI(strCmd, false);
    }

    // BW and Sensitivity visibility
    private void setBWValueVisibility(int bwMode) {
        // Only bwMode 1 shows the 1 to 300 rows; any other value hides them. This branch leaves
        // the auto, 3m to 1k and 240k to 60k sensitivity rows as they were.
        if(bwMode == 1){
            rl_bwV_1.setVisibility(View.VISIBLE);
            rl_bwV_3.setVisibility(View.VISIBLE);
            rl_bwV_10.setVisibility(View.VISIBLE);
            rl_bwV_30.setVisibility(View.VISIBLE);
            rl_bwV_100.setVisibility(View.VISIBLE);
            rl_bwV_300.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_1.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_3.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_10.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_30.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_100.setVisibility(View.VISIBLE);
           rl_sensitivity_bwV_300.setVisibility(View.VISIBLE);
        }else {
            rl_bwV_1.setVisibility(View.GONE);
            rl_bwV_3.setVisibility(View.GONE);
            rl_bwV_10.setVisibility(View.GONE);
            rl_bwV_30.setVisibility(View.GONE);
            rl_bwV_100.setVisibility(View.GONE);
            rl_bwV_300.setVisibility(View.GONE);
            rl_sensitivity_bwV_1.setVisibility(View.GONE);
            rl_sensitivity_bwV_3.setVisibility(View.GONE);
            rl_sensitivity_bwV_10.setVisibility(View.GONE);
            rl_sensitivity_bwV_30.setVisibility(View.GONE);
            rl_sensitivity_bwV_100.setVisibility(View.GONE);
            rl_sensitivity_bwV_300.setVisibility(View.GONE);

            // With TAGS mode on, only the 240k, 120k and 60k sensitivity rows stay shown. With it
            // off, only those three are hidden, and the auto through 1k rows keep whatever
            // visibility they had.
            if (m_isTAGSModeOn) {
                rl_sensitivity_bwV_auto.setVisibility(View.GONE);
                rl_sensitivity_bwV_3m.setVisibility(View.GONE);
                rl_sensitivity_bwV_300k.setVisibility(View.GONE);
                rl_sensitivity_bwV_10k.setVisibility(View.GONE);
                rl_sensitivity_bwV_3k.setVisibility(View.GONE);
                rl_sensitivity_bwV_1k.setVisibility(View.GONE);
                rl_sensitivity_bwV_240k.setVisibility(View.VISIBLE);
                rl_sensitivity_bwV_120k.setVisibility(View.VISIBLE);
                rl_sensitivity_bwV_60k.setVisibility(View.VISIBLE);
            }else{
                rl_sensitivity_bwV_240k.setVisibility(View.GONE);
                rl_sensitivity_bwV_120k.setVisibility(View.GONE);
                rl_sensitivity_bwV_60k.setVisibility(View.GONE);
            }
        }
    }

    /*
 * Screen that lets the user set up the spectrum view: frequency, amplitude, bandwidth, hold,
 * marker, peak, limit, measure, sensitivity, TDD and TAGS. ComponentInit looks up every view once
 * and sets its starting typeface and visibility, so the other members of this class can use the
 * fields without looking views up again.
 */

    /**
     * Binds all views of this screen and sets their first look. It must run after the content view
     * that holds these ids is set, or findViewById finds nothing and the first setTypeface call
     * throws. Every cast assumes the view under that id has the given widget type; a different
     * type throws ClassCastException. The robo_* typefaces must already be loaded, because they
     * are only read here.
     */
    public void ComponentInit(){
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
        tv_specCtrl_preamp2 = (TextView) findViewById(R.id.tv_specCtl_info_preamp2);
        tv_specCtl_info_rbw_v = (TextView) findViewById(R.id.tv_specCtl_btm_rbw_value);
        tv_specCtl_info_atten_v = (TextView) findViewById(R.id.tv_specCtl_btm_atten_value);
        tv_specCtrl_preamp_v = (TextView) findViewById(R.id.tv_specCtl_btm_preamp_value);
        tv_specCtrl_preamp2_v = (TextView) findViewById(R.id.tv_specCtl_btm_preamp2_value);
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

        rl_specctr_btm_info = (RelativeLayout) findViewById(R.id.rl_specctr_btm_info);
        tv_specCtr_measuremode = (TextView) findViewById(R.id.tv_specCtr_measuremode);
        tv_specCtl_chp = (TextView) findViewById(R.id.tv_specCtr_chp);
        tv_specCtl_chp_bw = (TextView) findViewById(R.id.tv_specCtr_chp_bw);
        tv_specCtr_measuremode.setTypeface(robo_bold);
        tv_specCtl_chp.setTypeface(robo_light);
        tv_specCtl_chp_bw.setTypeface(robo_light);
        // INVISIBLE rather than GONE, so the channel-power bandwidth text keeps its space in the
        // layout while hidden and nothing around it shifts when it is shown.
        tv_specCtl_chp_bw.setVisibility(View.INVISIBLE);

        rl_specctr_autoscale = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_autoscale);
        rl_sepcCtl_info_markerarea = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo);
        // rl_specCtl_info_marker needs at least six slots. Indexes 0 to 5 map to markers m1 to m6,
        // and the loops below are fixed at 6.
        rl_specCtl_info_marker[0] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m1);
        rl_specCtl_info_marker[1] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m2);
        rl_specCtl_info_marker[2] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m3);
        rl_specCtl_info_marker[3] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m4);
        rl_specCtl_info_marker[4] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m5);
        rl_specCtl_info_marker[5] = (RelativeLayout) findViewById(R.id.rl_specCtr_markerinfo_m6);

        // All six marker info rows start hidden, so no marker readout is shown until it is turned
        // on elsewhere.
        for (int i=0; i<6; i++) {
            rl_specCtl_info_marker[i].setVisibility(View.GONE);
        }

        tv_specCtl_info_marker[0] = (TextView) findViewById(R.id.tv_specCtl_m1);
        tv_specCtl_info_marker[1] = (TextView) findViewById(R.id.tv_specCtl_m2);
        tv_specCtl_info_marker[2] = (TextView) findViewById(R.id.tv_specCtl_m3);
        tv_specCtl_info_marker[3] = (TextView) findViewById(R.id.tv_specCtl_m4);
        tv_specCtl_info_marker[4] = (TextView) findViewById(R.id.tv_specCtl_m5);
        tv_specCtl_info_marker[5] = (TextView) findViewById(R.id.tv_specCtl_m6);

        // The typeface loop uses the same fixed count of 6 as the marker rows and assumes all six
        // TextViews were found.
        for (int i=0; i<6; i++) {
            tv_specCtl_info_marker[i].setTypeface(robo_light);
        }

        rl_bottom_main_freq = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_freq);
        rl_bottom_main_amp = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_amp);
        rl_bottom_main_bw = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_bw);
        rl_bottom_main_hold = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_hold);
        rl_bottom_main_marker = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_marker);
        rl_bottom_main_peak = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_peak);
        rl_bottom_main_limit = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_limit);
        rl_bottom_main_measure = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_measure);
        rl_bottom_main_sensitivity = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_sensitivity);
        rl_bottom_main_tdd = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_tdd);
        rl_bottom_main_tags = (RelativeLayout) findViewById(R.id.rl_specctr_btm_main_tags);

        tv_bottom_main_freq = (TextView) findViewById(R.id.tv_specctr_btm_main_freq);
        tv_bottom_main_amp = (TextView) findViewById(R.id.tv_specctr_btm_main_amp);
        tv_bottom_main_autoscale = (TextView) findViewById(R.id.tv_specctr_btm_main_autoscale);
        tv_bottom_main_bw = (TextView) findViewById(R.id.tv_specctr_btm_main_bw);
        tv_bottom_main_hold = (TextView) findViewById(R.id.tv_specctr_btm_main_hold);
        tv_bottom_main_marker = (TextView) findViewById(R.id.tv_specctr_btm_main_marker);
        tv_bottom_main_peak = (TextView) findViewById(R.id.tv_specctr_btm_main_peak);
        tv_bottom_main_limit = (TextView) findViewById(R.id.tv_specctr_btm_main_limit);
        tv_bottom_main_measure = (TextView) findViewById(R.id.tv_specctr_btm_main_measure);
        tv_bottom_main_sensitivity = (TextView) findViewById(R.id.tv_specctr_btm_main_sensitivity);
        tv_bottom_main_tdd = (TextView) findViewById(R.id.tv_specctr_btm_main_tdd);
        tv_bottom_main_tags = (TextView) findViewById(R.id.tv_specctr_btm_main_tags);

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

        tv_keypad_title = (TextView) findViewById(R.id.tv_keypad_title);
        tv_keypad_value = (TextView) findViewById(R.id.tv_keypad_value);
        tv_keypad_unit = (TextView) findViewById(R.id.tv_keypad_unit);
        tv_keypad_title.setTypeface(robo_medium);
        tv_keypad_value.setTypeface(robo_medium);
        tv_keypad_unit.setTypeface(robo_regular);

        // The array index is the digit on the key: iv_keypad[0] is key 0 and iv_keypad[9] is key
        // 9.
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
        iv_keypad_minus = (ImageView) findViewById(R.id.iv_keypad_minus);
        iv_keypad_dot = (ImageView) findViewById(R.id.iv_keypad_dot);
        iv_keypad_del = (ImageView) findViewById(R.id.iv_keypad_delete);
        iv_keypad_enter = (ImageView) findViewById(R.id.iv_keypad_enter);
        iv_keypad_exit = (ImageView) findViewById(R.id.iv_keypad_exit);
        iv_keypad_hz = (ImageView) findViewById(R.id.iv_keypad_hz);
        iv_keypad_khz = (ImageView) findViewById(R.id.iv_keypad_khz);
        iv_keypad_mhz = (ImageView) findViewById(R.id.iv_keypad_mhz);
        iv_keypad_ghz = (ImageView) findViewById(R.id.iv_keypad_ghz);

        iv_bottom_exit_freq = (ImageView) findViewById(R.id.iv_specctrl_btm_freq_exit);
        rl_freq_center = (RelativeLayout) findViewById(R.id.rl_specctrl_freq_child_center);
        rl_freq_span = (RelativeLayout) findViewById(R.id.rl_specctrl_freq_child_span);
        rl_freq_start = (RelativeLayout) findViewById(R.id.rl_specctrl_freq_child_start);
        rl_freq_stop = (RelativeLayout) findViewById(R.id.rl_specctrl_freq_child_stop);

        tv_freq_title = (TextView) findViewById(R.id.tv_specctrl_freq_title);
        tv_center = (TextView) findViewById(R.id.tv_specctrl_freq_child_center);
        tv_span = (TextView) findViewById(R.id.tv_specctrl_freq_child_span);
        tv_start = (TextView) findViewById(R.id.tv_specctrl_freq_child_start);
        tv_stop = (TextView) findViewById(R.id.tv_specctrl_freq_child_stop);
        tv_center1 = (TextView) findViewById(R.id.tv_specctrl_freq_child_center1);
        tv_span1 = (TextView) findViewById(R.id.tv_specctrl_freq_child_span1);
        tv_start1 = (TextView) findViewById(R.id.tv_specctrl_freq_child_start1);
        tv_stop1 = (TextView) findViewById(R.id.tv_specctrl_freq_child_stop1);

        tv_freq_title.setTypeface(robo_medium);
        tv_center.setTypeface(robo_medium);
        tv_span.setTypeface(robo_medium);
        tv_start.setTypeface(robo_medium);
        tv_stop.setTypeface(robo_medium);
        tv_center1.setTypeface(robo_light);
        tv_span1.setTypeface(robo_light);
        tv_start1.setTypeface(robo_light);
        tv_stop1.setTypeface(robo_light);

        iv_bottom_exit_amp = (ImageView) findViewById(R.id.iv_specctrl_btm_amp_exit);
        rl_amp_ref = (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_ref);
        rl_amp_scale = (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_scale);
        rl_amp_autopreamp = (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_autopreamp);
        iv_amp_autopreamp = (ImageView) findViewById(R.id.iv_specctrl_amp_autopreamp);
        iv_amp_preamp = (ImageView) findViewById(R.id.iv_specctrl_amp_preamp);
        rl_amp_preamp2 = (RelativeLayout) findViewById(R.id.rl_specctr_amp_child_preamp2);
        iv_amp_preamp2 = (ImageView) findViewById(R.id.iv_specctrl_amp_preamp2);
        rl_amp_atten = (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_atten);
        rl_amp_exoff = (RelativeLayout) findViewById(R.id.rl_specctrl_amp_child_exoff);
        iv_amp_atten = (ImageView) findViewById(R.id.iv_specctrl_amp_atten);
        iv_amp_exoff = (ImageView) findViewById(R.id.iv_specctrl_amp_exoff);

        tv_amp_title = (TextView) findViewById(R.id.tv_specctrl_amp_title);
        tv_amp_ref = (TextView) findViewById(R.id.tv_specctrl_ref);
        tv_amp_ref1 = (TextView) findViewById(R.id.tv_specctrl_ref1);
        tv_amp_scale = (TextView) findViewById(R.id.tv_specctrl_scale);
        tv_amp_scale1 = (TextView) findViewById(R.id.tv_specctrl_scale1);
        tv_amp_preamp = (TextView) findViewById(R.id.tv_specctrl_preamp);
        tv_amp_atten = (TextView) findViewById(R.id.tv_specctrl_atten);
        tv_amp_atten1 = (TextView) findViewById(R.id.tv_specctrl_atten1);
        tv_amp_exoff = (TextView) findViewById(R.id.tv_specctrl_exoff);
        tv_amp_exoff1 = (TextView) findViewById(R.id.tv_specctrl_exoff1);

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

        rl_bw_rbw = (RelativeLayout) findViewById(R.id.rl_specctrl_bw_child_rbw);
        rl_bw_vbw = (RelativeLayout) findViewById(R.id.rl_specctrl_bw_child_vbw);
        rl_bw_rbwvbw = (RelativeLayout) findViewById(R.id.rl_specctrl_bw_child_rbvbw);
        rl_bw_avg = (RelativeLayout) findViewById(R.id.rl_specctrl_bw_child_avg);

        rl_bwR_1 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_1);
        rl_bwR_03 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_03);
        rl_bwR_01 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_01);
        rl_bwR_003 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_003);
        rl_bwR_001 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_001);
        rl_bwR_0003 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwR_child_0003);

        iv_bw_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_bw_exit);
        iv_bwR_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_bwR_exit);
        iv_bwV_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_bwV_exit);
        iv_rbw_auto = (ImageView) findViewById(R.id.iv_specctrl_bw_child_rbw_auto);
        iv_vbw_auto = (ImageView) findViewById(R.id.iv_specctrl_bw_child_vbw_auto);

        tv_bw_title = (TextView) findViewById(R.id.tv_specctrl_bw_title);
        tv_bw_rbw = (TextView) findViewById(R.id.tv_specctrl_bw_child_rbw);
        tv_bw_vbw = (TextView) findViewById(R.id.tv_specctrl_bw_child_vbw);
        tv_bw_rbwvbw = (TextView) findViewById(R.id.tv_specctrl_bw_child_rbvbw);
        tv_bw_avg = (TextView) findViewById(R.id.tv_specctrl_bw_child_avg);
        tv_bw_rbwvbw1 = (TextView) findViewById(R.id.tv_specctrl_bw_child_rbvbw1);
        tv_bw_avg1 = (TextView) findViewById(R.id.tv_specctrl_bw_child_avg1);
        tv_bw_rbw2 = (TextView) findViewById(R.id.tv_specctrl_bw_child_rbw2);
        tv_bw_vbw2 = (TextView) findViewById(R.id.tv_specctrl_bw_child_vbw2);
        // The auto indicators for RBW and VBW start hidden. They only show once something
        // elsewhere turns them on.
        iv_rbw_auto.setVisibility(View.GONE);
        iv_vbw_auto.setVisibility(View.GONE);

        tv_bwR_title = (TextView) findViewById(R.id.tv_specctrl_bwR_title);
        tv_bwV_title = (TextView) findViewById(R.id.tv_specctrl_bwV_title);
        tv_bwR_1 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_1);
        tv_bwR_03 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_03);
        tv_bwR_01 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_01);
        tv_bwR_003 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_003);
        tv_bwR_001 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_001);
        tv_bwR_0003 = (TextView) findViewById(R.id.tv_specctrl_bwR_child_0003);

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

        rl_bwV_auto = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_auto);
        rl_bwV_1 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_1);
        rl_bwV_3 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_3);
        rl_bwV_10 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_10);
        rl_bwV_30 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_30);
        rl_bwV_100 =(RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_100);
        rl_bwV_300 = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_300);
        rl_bwV_1k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_1k);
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

        tv_bwV_auto = (TextView) findViewById(R.id.tv_specctrl_bwV_child_auto);
        tv_bwV_1 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_1);
        tv_bwV_3 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3);
        tv_bwV_10 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_10);
        tv_bwV_100 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_100);
        tv_bwV_30 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_30);
        tv_bwV_300 = (TextView) findViewById(R.id.tv_specctrl_bwV_child_300);
        tv_bwV_1k =(TextView) findViewById(R.id.tv_specctrl_bwV_child_1k);
        tv_bwV_10k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_10k);
        tv_bwV_100k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_100k);
        tv_bwV_3k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3k);
        tv_bwV_30k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_30k);
        tv_bwV_300k = (TextView) findViewById(R.id.tv_specctrl_bwV_child_300k);
        tv_bwV_1m =(TextView) findViewById(R.id.tv_specctrl_bwV_child_1m);
        tv_bwV_3m = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3m);
        tv_bwV_1_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_1_u);
        tv_bwV_3_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3_u);
        tv_bwV_10_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_10_u);
        tv_bwV_30_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_30_u);
        tv_bwV_100_u =(TextView) findViewById(R.id.tv_specctrl_bwV_child_100_u);
        tv_bwV_300_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_300_u);
        tv_bwV_1k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_1k_u);
        tv_bwV_3k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3k_u);
        tv_bwV_10k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_10k_u);
        tv_bwV_30k_u =(TextView) findViewById(R.id.tv_specctrl_bwV_child_30k_u);
        tv_bwV_100k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_100k_u);
        tv_bwV_300k_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_300k_u);
        tv_bwV_1m_u =(TextView) findViewById(R.id.tv_specctrl_bwV_child_1m_u);
        tv_bwV_3m_u = (TextView) findViewById(R.id.tv_specctrl_bwV_child_3m_u);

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


        rl_hold_cw = (RelativeLayout) findViewById(R.id.rl_specctrl_hold_child_cw);
        rl_hold_min = (RelativeLayout) findViewById(R.id.rl_specctrl_hold_child_min);
        rl_hold_max = (RelativeLayout) findViewById(R.id.rl_specctrl_hold_child_max);
        rl_hold_time = (RelativeLayout) findViewById(R.id.rl_specctrl_hold_child_interval);

        iv_hold_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_hold_exit);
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

        rl_marker_m[0] = (RelativeLayout) findViewById(R.id.rl_specctrl_marker_child_m1);
        rl_marker_m[1] = (RelativeLayout) findViewById(R.id.rl_specctrl_marker_child_m2);
        rl_marker_m[2] = (RelativeLayout) findViewById(R.id.rl_specctrl_marker_child_m3);
        rl_marker_m[3] = (RelativeLayout) findViewById(R.id.rl_specctrl_marker_child_m4);
        rl_marker_m[4] = (RelativeLayout) findViewById(R.id.rl_specctrl_marker_child_m5);
        rl_marker_m[5] = (RelativeLayout) findViewById(R.id.rl_specctrl_marker_child_m6);

        iv_marker_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_marker_exit);
        tv_marker_title = (TextView) findViewById(R.id.tv_specctrl_marker_title);
        tv_specctrl_marker_slidetext = (TextView) findViewById(R.id.tv_specctrl_marker_slidetext);
        tv_marker_m[0] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m1);
        tv_marker_m[1] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m2);
        tv_marker_m[2] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m3);
        tv_marker_m[3] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m4);
        tv_marker_m[4] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m5);
        tv_marker_m[5] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m6);
        tv_marker_m_t[0] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m1_t);
        tv_marker_m_t[1] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m2_t);
        tv_marker_m_t[2] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m3_t);
        tv_marker_m_t[3] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m4_t);
        tv_marker_m_t[4] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m5_t);
        tv_marker_m_t[5] = (TextView) findViewById(R.id.tv_specctrl_marker_child_m6_t);

        tv_marker_title.setTypeface(robo_medium);
        tv_specctrl_marker_slidetext.setTypeface(robo_light);
        // tv_marker_m and tv_marker_m_t need six slots, matched by index to markers m1 to m6. The
        // _t texts start hidden.
        for (int i=0; i<6; i++) {
            tv_marker_m[i].setTypeface(robo_medium);
            tv_marker_m_t[i].setTypeface(robo_light);
            tv_marker_m_t[i].setVisibility(View.GONE);
        }

        // shift the marker popup right by 96dp, converted to pixels
        float pendingDp = 96.0f;
        // Shifts the marker popup right by 96dp, converted to pixels with the screen density. At
        // density 2.0 that is Math.round(96 * 2.0) = 192 px. At density 1.5 it is 144 px. Rounding
        // keeps the margin a whole pixel count.
        float multi = getResources().getDisplayMetrics().density;
        int pxb = Math.round(pendingDp * multi);
        rl_marker_popup = (RelativeLayout) findViewById(R.id.rl_specCtl_maker_popup);
        // The cast to RelativeLayout.LayoutParams needs the popup's parent to be a RelativeLayout;
        // any other parent throws ClassCastException here. The params are changed in place and
        // then passed back with setLayoutParams so that the new margin is laid out.
        rl_marker_popup_layparam = (RelativeLayout.LayoutParams)rl_marker_popup.getLayoutParams();
        rl_marker_popup_layparam.leftMargin = pxb;
        rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

        iv_marker_popup_cw = (ImageView) findViewById(R.id.iv_specCtl_maker_popup_cw);
        iv_marker_popup_min = (ImageView) findViewById(R.id.iv_specCtl_maker_popup_min);
        iv_marker_popup_max = (ImageView) findViewById(R.id.iv_specCtl_maker_popup_max);
        tv_marker_popup_cw = (TextView) findViewById(R.id.tv_specCtl_maker_popup_cw);
        tv_marker_popup_min = (TextView) findViewById(R.id.tv_specCtl_maker_popup_min);
        tv_marker_popup_max = (TextView) findViewById(R.id.tv_specCtl_maker_popup_max);
        // The popup starts hidden. The margin above is still applied, so the popup opens at the
        // shifted place when it is shown.
        rl_marker_popup.setVisibility(View.GONE);
        tv_marker_popup_cw.setTypeface(robo_medium);
        tv_marker_popup_min.setTypeface(robo_medium);
        tv_marker_popup_max.setTypeface(robo_medium);

        rl_marker_tabm_title_m = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_title_m);
        rl_marker_tabm_title_p = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_title_p);
        tv_marker_tabm_title_m = (TextView) findViewById(R.id.tv_specctr_marker_tabm_title_m);
        tv_marker_tabm_title_p = (TextView) findViewById(R.id.tv_specctr_marker_tabm_title_p);
        rl_marker_tabm_start = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_start);
        rl_marker_tabm_center = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_center);
        rl_marker_tabm_stop = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabm_stop);
        tv_marker_tabm_start = (TextView) findViewById(R.id.tv_specctr_marker_tabm_start);
        tv_marker_tabm_center = (TextView) findViewById(R.id.tv_specctr_marker_tabm_center);
        tv_marker_tabm_stop = (TextView) findViewById(R.id.tv_specctr_marker_tabm_stop);
        tv_marker_tabm_title_m.setTypeface(robo_medium);
        tv_marker_tabm_title_p.setTypeface(robo_light);
        tv_marker_tabm_start.setTypeface(robo_regular);
        tv_marker_tabm_center.setTypeface(robo_regular);
        tv_marker_tabm_stop.setTypeface(robo_regular);

        rl_marker_tabp_title_m = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_title_m);
        rl_marker_tabp_title_p = (RelativeLayout) findViewById(R.id.rl_specctr_marker_tabp_title_p);
        tv_marker_tabp_title_m = (TextView) findViewById(R.id.tv_specctr_marker_tabp_title_m);
        tv_marker_tabp_title_p = (TextView) findViewById(R.id.tv_specctr_marker_tabp_title_p);
        tv_marker_tabp_ms = (TextView) findViewById(R.id.tv_specctr_marker_tabp_ms);
        tv_marker_tabp_title_m.setTypeface(robo_light);
        tv_marker_tabp_title_p.setTypeface(robo_medium);
        tv_marker_tabp_ms.setTypeface(robo_regular);

        rl_specctr_marker_tabp_left = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_left);
        rl_specctr_marker_tabp_right = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_right);
        rl_specctr_marker_tabp_peak = (RelativeLayout)findViewById(R.id.rl_specctr_marker_tabp_peak);

        rl_peak_ActiveM = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_ActiveM);
        rl_peak_ps = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_ps);
        rl_peak_np = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_np);
        rl_peak_npr = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_npr);
        rl_peak_npl = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_npl);
        rl_peak_ms = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_ms);
        rl_peak_ap = (RelativeLayout) findViewById(R.id.rl_specctrl_peak_child_ap);

        iv_peak_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_peak_exit);
        tv_peak_title = (TextView) findViewById(R.id.tv_specctrl_peak_title);
        tv_peak_activeM = (TextView) findViewById(R.id.tv_specctrl_peak_child_activeM);
        tv_peak_ps = (TextView) findViewById(R.id.tv_specctrl_peak_child_ps);
        tv_peak_np = (TextView) findViewById(R.id.tv_specctrl_peak_child_np);
        tv_peak_npr = (TextView) findViewById(R.id.tv_specctrl_peak_child_npr);
        tv_peak_npl = (TextView) findViewById(R.id.tv_specctrl_peak_child_npl);
        tv_peak_ms = (TextView) findViewById(R.id.tv_specctrl_peak_child_ms);
        tv_peak_ap = (TextView) findViewById(R.id.tv_specctrl_peak_child_ap);
        tv_peak_title.setTypeface(robo_medium);
        tv_peak_activeM.setTypeface(robo_medium);
        tv_peak_ps.setTypeface(robo_regular);
        tv_peak_np.setTypeface(robo_regular);
        tv_peak_npr.setTypeface(robo_regular);
        tv_peak_npl.setTypeface(robo_regular);
        tv_peak_ms.setTypeface(robo_regular);
        tv_peak_ap.setTypeface(robo_regular);

        iv_peak_always = (ImageView) findViewById(R.id.iv_specctrl_peak_child_ap);
        iv_limit_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_limit_exit);
        iv_limit_switch = (ImageView) findViewById(R.id.iv_specctrl_limit_switch);
        rl_limit_edit = (RelativeLayout) findViewById(R.id.rl_specctrl_limit_edit);
        rl_limit_edit_btn = (RelativeLayout) findViewById(R.id.rl_specctrl_limit_edit_detail);
        tv_limit_title = (TextView) findViewById(R.id.tv_specctrl_limit_title);
        tv_limit_value = (TextView) findViewById(R.id.tv_specctrl_limit_value);
        tv_limit_dbm = (TextView) findViewById(R.id.tv_specctrl_limit_dbm);
        tv_limit_title.setTypeface(robo_medium);
        tv_limit_value.setTypeface(robo_medium);
        tv_limit_dbm.setTypeface(robo_regular);
        // INVISIBLE keeps the space of the limit edit row while it is hidden, so the limit rows do
        // not move when it appears.
        rl_limit_edit.setVisibility(View.INVISIBLE);

        iv_measure_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_measure_exit);
        rl_measure_rssi = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_rssi);
        rl_measure_chp = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_chp);
        rl_measure_max = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_max);
        rl_measure_bw = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_bw);
        tv_measure_title = (TextView) findViewById(R.id.tv_specctrl_measure_title);
        tv_measure_rssi = (TextView) findViewById(R.id.tv_specctrl_measure_rssi);
        tv_measure_chp = (TextView) findViewById(R.id.tv_specctrl_measure_chp);
        tv_measure_max = (TextView) findViewById(R.id.tv_specctrl_measure_max);
        tv_measure_bw_value = (TextView) findViewById(R.id.tv_specctrl_measure_bw_value);
        tv_measure_title.setTypeface(robo_medium);
        tv_measure_rssi.setTypeface(robo_medium);
        tv_measure_chp.setTypeface(robo_medium);
        tv_measure_max.setTypeface(robo_medium);
        tv_measure_bw_value.setTypeface(robo_light);

        rl_measure_tracking = (RelativeLayout) findViewById(R.id.rl_specctrl_measure_tracking);
        tv_measure_tracking_value = (TextView) findViewById(R.id.tv_specctrl_measure_tracking_value);
        tv_measure_tracking_value.setTypeface(robo_light);

        rl_measure_tabt_title_t = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabt_title_t);
        rl_measure_tabt_title_bw = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabt_title_bw);
        rl_measure_tabbw_title_t = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabbw_title_t);
        rl_measure_tabbw_title_bw = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabbw_title_bw);
        rl_measure_tracking_left = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabt_tracking_left);
        rl_measure_tracking_right = (RelativeLayout) findViewById(R.id.rl_specctr_measure_tabt_tracking_right);

        iv_sweep_switch = (ImageView) findViewById(R.id.iv_specctrl_freq_sweep);
        tv_sweep_title = (TextView) findViewById(R.id.tv_specctrl_freq_child_sweep);
        tv_sweep_title.setTypeface(robo_medium);

        iv_sensitivity_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_sensitivity_exit);
        iv_sensitivity_bwR_exit = (ImageView) findViewById(R.id.iv_specctrl_sens_btm_bwV_exit);

        rl_sensitivity_mode = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_mode);
        rl_sensitivity_span = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_span);
        rl_sensitivity_rbw = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_rbw);
        rl_sensitivity_preamp = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_preamp);
        rl_sensitivity_atten = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_atten);
        rl_sensitivity_sweep = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_sweep);
        rl_sensitivity_apply = (RelativeLayout) findViewById(R.id.rl_specctrl_btm_sensitivity_apply);
        iv_sensitivity_mode_switch = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_mode);
        iv_sensitivity_preamp_switch = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_preamp);
        iv_sensitivity_atten_switch = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_atten);
        iv_sensitivity_sweep_switch = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_sweep);
        iv_sensitivity_rbw_auto = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_child_rbw_auto);
        // The sensitivity RBW auto indicator starts hidden, like the RBW and VBW auto indicators
        // on the bandwidth panel.
        iv_sensitivity_rbw_auto.setVisibility(View.GONE);

        tv_sensitivity_mode_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_title);
        tv_sensitivity_mode = (TextView) findViewById(R.id.tv_specctrl_sensitivity_mode);
        tv_sensitivity_span_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_span);
        tv_sensitivity_rbw_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_rbw);
        tv_sensitivity_atten_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_atten);
        tv_sensitivity_preamp_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_preamp);
        tv_sensitivity_sweep_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_sweep);
        tv_sensitivity_apply = (TextView) findViewById(R.id.tv_specctrl_btm_sensitivity_apply);
        tv_sensitivity_mode_title.setTypeface(robo_medium);
        tv_sensitivity_mode.setTypeface(robo_medium);
        tv_sensitivity_span_title.setTypeface(robo_medium);
        tv_sensitivity_rbw_title.setTypeface(robo_medium);
        tv_sensitivity_atten_title.setTypeface(robo_medium);
        tv_sensitivity_preamp_title.setTypeface(robo_medium);
        tv_sensitivity_sweep_title.setTypeface(robo_medium);
        tv_sensitivity_apply.setTypeface(robo_medium);

        tv_sensitivity_span = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_span1);
        tv_sensitivity_rbw = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_rbw1);
        tv_sensitivity_atten = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_atten1);
        tv_sensitivity_span.setTypeface(robo_light);
        tv_sensitivity_rbw.setTypeface(robo_light);
        tv_sensitivity_atten.setTypeface(robo_light);

        rl_sensitivity_bwV_auto = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_auto);
        rl_sensitivity_bwV_1k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1k);
        rl_sensitivity_bwV_3k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3k);
        rl_sensitivity_bwV_10k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_10k);
        rl_sensitivity_bwV_30k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_30k);
        rl_sensitivity_bwV_100k =(RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_100k);
        rl_sensitivity_bwV_300k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_300k);
        rl_sensitivity_bwV_1m = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1m);
        rl_sensitivity_bwV_3m = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3m);
        rl_sensitivity_bwV_1 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1);
        rl_sensitivity_bwV_3 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3);
        rl_sensitivity_bwV_10 =(RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_10);
        rl_sensitivity_bwV_30 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_30);
        rl_sensitivity_bwV_100 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_100);
        rl_sensitivity_bwV_300 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_300);
        rl_sensitivity_bwV_240k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_240k);
        rl_sensitivity_bwV_120k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_120k);
        rl_sensitivity_bwV_60k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_60k);

        // The low VBW rows, 1 to 300, on both the bandwidth panel and the sensitivity panel are
        // forced VISIBLE here, whatever the layout file says.
        rl_bwV_1.setVisibility(View.VISIBLE);
        rl_bwV_3.setVisibility(View.VISIBLE);
        rl_bwV_10.setVisibility(View.VISIBLE);
        rl_bwV_30.setVisibility(View.VISIBLE);
        rl_bwV_100.setVisibility(View.VISIBLE);
        rl_bwV_300.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_1.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_3.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_10.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_30.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_100.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_300.setVisibility(View.VISIBLE);

        specControlMenu = (HorizontalScrollView)findViewById(R.id.scrollview_specctrl);

        // The spinner below takes its entries from the R.array.TDDTech resource, not from
        // arrayList. Adding to or changing arrayList does not change what the spinner offers.
        arrayList.add("LTE");
        arrayList.add("WIMAX");
        arrayList.add("5G NR");
        // spinner_item is the row layout for both the closed spinner and its entries, because no
        // separate drop-down layout is set.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.TDDTech, R.layout.spinner_item);
        spinner_tdd_tech = (Spinner)findViewById(R.id.sp_specctrl_tdd_child_stdsignal);
        spinner_tdd_tech.setAdapter(adapter);

        iv_tdd_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_tdd_exit);
        iv_tdd_switch = (ImageView) findViewById(R.id.iv_specctrl_tdd_gated_sweep);
        iv_tdd_period_auto = (ImageView) findViewById(R.id.iv_specctrl_tdd_gateperiod);

        tv_tdd_title = (TextView) findViewById(R.id.tv_specctrl_tdd_title);
        rl_tdd_mode = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gatedsweep);
        rl_tdd_gatedelay = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatedelay);
        rl_tdd_gatelength = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatelength);
        rl_tdd_stdsignal = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_stdsignal);
        rl_tdd_gateperiod = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gateperiod);
        rl_tdd_tabd_title_length = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_title_length);
        rl_tdd_tabl_title_delay = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_title_delay);
        rl_tdd_gatedelay_left = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_left);
        rl_tdd_gatedelay_right = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_right);
        rl_tdd_gatelength_left = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_left);
        rl_tdd_gatelength_right = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_right);

        // The gated-sweep status icon starts hidden.
        rl_tdd_gatedsweep_status = (RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_status_icon);
        rl_tdd_gatedsweep_status.setVisibility(View.GONE);

        tv_tdd_mode_title = (TextView) findViewById(R.id.tv_specctrl_tdd_gated_sweep);
        tv_tdd_stdsignal_title = (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal);
        tv_tdd_gateperoid_title = (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod);
        tv_tdd_gatedelay_title = (TextView) findViewById(R.id.tv_specctr_tdd_tabd_title_delay);
        tv_tdd_gatelength_title = (TextView) findViewById(R.id.tv_specctr_tdd_tabl_title_length);

        // The TDD block starts hidden.
        rl_specctrl_tdd_block = (RelativeLayout)findViewById(R.id.rl_specctrl_tdd_block);
        rl_specctrl_tdd_block.setVisibility(View.GONE);
        tv_tdd_stdsignal_value = (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal1);
        tv_tdd_gateperiod_value = (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod1);
        tv_tdd_gatedelay_value = (TextView) findViewById(R.id.tv_specctrl_tdd_gatedelay_value);
        tv_tdd_gatelength_value = (TextView) findViewById(R.id.tv_specctrl_tdd_gatelength_value);
        tv_tdd_title.setTypeface(robo_medium);
        tv_tdd_mode_title.setTypeface(robo_medium);
        tv_tdd_gatedelay_title.setTypeface(robo_medium);
        tv_tdd_gatelength_title.setTypeface(robo_medium);
        tv_tdd_stdsignal_value.setTypeface(robo_light);
        tv_tdd_gateperiod_value.setTypeface(robo_light);
        tv_tdd_gatedelay_value.setTypeface(robo_light);
        tv_tdd_gatelength_value.setTypeface(robo_light);

        // The standard-signal value text is hidden. The spinner in the same row shows the choice
        // instead.
        tv_tdd_stdsignal_value.setVisibility(View.GONE);
        iv_tdd_stdsignal_switch = (ImageView) findViewById(R.id.iv_specctrl_tdd_child_stdsignal1);
        rl_tdd_sequence = (RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_seq_popup);
        // 160 is applied as raw pixels, with no density scaling, unlike the 96dp marker popup
        // margin. It is the same value as the margin of the sequence icon below, so the popup and
        // its icon line up on the left.
        rl_tdd_sequence_layparam = (RelativeLayout.LayoutParams)rl_tdd_sequence.getLayoutParams();
        rl_tdd_sequence_layparam.leftMargin = 160;
        rl_tdd_sequence.setLayoutParams(rl_tdd_sequence_layparam);
        // The sequence popup starts hidden. Its margin is already set, ready for when it is shown.
        rl_tdd_sequence.setVisibility(View.GONE);

        rl_tdd_sequence_icon = (RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_seq_icon);
        rl_specCtl_gatedsweep_seq_popup_backgound =(RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_seq_popup_backgound);
        // This cast also needs a RelativeLayout parent. The icon gets the same 160 px left margin
        // as the sequence popup so the two stay aligned.
        rl_tdd_sequence_icon_layparam = (RelativeLayout.LayoutParams)rl_tdd_sequence_icon.getLayoutParams();
        rl_tdd_sequence_icon_layparam.leftMargin = 160;
        rl_tdd_sequence_icon.setLayoutParams(rl_tdd_sequence_icon_layparam);
        rl_tdd_sequence_icon.setVisibility(View.GONE);
        iv_tdd_sequence_icon = (ImageView)findViewById(R.id.iv_specCtl_gatedsweep_seq_icon);
        iv_tdd_sequence_close = (ImageView)findViewById(R.id.iv_specctrl_tdd_sequence_close);

        iv_tdd_exit_rev = (ImageView) findViewById(R.id.iv_specctrl_btm_tdd_exit_rev);
        iv_tdd_switch_rev = (ImageView) findViewById(R.id.iv_specctrl_tdd_gated_sweep_rev);
        iv_tdd_period_auto_rev = (ImageView) findViewById(R.id.iv_specctrl_tdd_gateperiod_rev);

        tv_tdd_title_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_title_rev);
        rl_tdd_mode_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gatedsweep_rev);
        rl_tdd_gatedelay_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatedelay_rev);
        rl_tdd_gatelength_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatelength_rev);
        rl_tdd_stdsignal_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_stdsignal_rev);
        rl_tdd_gateperiod_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gateperiod_rev);
        rl_tdd_tabd_title_length_rev = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_title_length_rev);
        rl_tdd_tabl_title_delay_rev = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_title_delay_rev);
        rl_tdd_delaylength_area_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_delaylength_rev);
        rl_tdd_gatedelay_left_rev = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_left_rev);
        rl_tdd_gatedelay_right_rev = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_right_rev);
        rl_tdd_gatelength_left_rev = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_left_rev);
        rl_tdd_gatelength_right_rev = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_right_rev);
        tv_tdd_mode_title_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_gated_sweep_rev);
        tv_tdd_stdsignal_title_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal_rev);
        tv_tdd_gateperoid_title_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod_rev);
        tv_tdd_gatedelay_title_rev = (TextView) findViewById(R.id.tv_specctr_tdd_tabd_title_delay_rev);
        tv_tdd_gatelength_title2_rev = (TextView) findViewById(R.id.tv_specctr_tdd_tabd_title_length_rev);
        tv_tdd_gatelength_title_rev = (TextView) findViewById(R.id.tv_specctr_tdd_tabl_title_length_rev);
        tv_tdd_gatedelay_title2_rev = (TextView) findViewById(R.id.tv_specctr_tdd_tabl_title_delay_rev);

        rl_specctrl_tdd_block_rev = (RelativeLayout)findViewById(R.id.rl_specctrl_tdd_block_rev);
        // The reversed TDD block starts hidden, like the first TDD block.
        rl_specctrl_tdd_block_rev.setVisibility(View.GONE);
        rl_specctrl_tdd_exit_rev = (RelativeLayout)findViewById(R.id.rl_specctrl_tdd_exit_rev);

        tv_tdd_stdsignal_value_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal1_rev);
        tv_tdd_gateperiod_value_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod1_rev);
        tv_tdd_gatedelay_value_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_gatedelay_value_rev);
        tv_tdd_gatelength_value_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_gatelength_value_rev);
        tv_tdd_title_rev.setTypeface(robo_medium);
        tv_tdd_mode_title_rev.setTypeface(robo_medium);
        tv_tdd_gatedelay_title_rev.setTypeface(robo_medium);
        tv_tdd_gatelength_title_rev.setTypeface(robo_medium);
        tv_tdd_stdsignal_value_rev.setTypeface(robo_light);
        tv_tdd_gateperiod_value_rev.setTypeface(robo_light);
        tv_tdd_gatedelay_value_rev.setTypeface(robo_light);
        tv_tdd_gatelength_value_rev.setTypeface(robo_light);

        // As on the first TDD panel, the standard-signal value text of the reversed panel starts
        // hidden.
        tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
        hscrollview_tdd_rev = (HorizontalScrollView)findViewById(R.id.hscrollview_tdd_rev);
        // This binds the same sequence popup and icon ids again, with the same 160 px margins and
        // GONE visibility, so the fields end up pointing at the same views as before.
        rl_tdd_sequence = (RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_seq_popup);
        rl_tdd_sequence_layparam = (RelativeLayout.LayoutParams)rl_tdd_sequence.getLayoutParams();
        rl_tdd_sequence_layparam.leftMargin = 160;
        rl_tdd_sequence.setLayoutParams(rl_tdd_sequence_layparam);
        rl_tdd_sequence.setVisibility(View.GONE);
        rl_tdd_sequence_icon = (RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_seq_icon);
        rl_specCtl_gatedsweep_seq_popup_backgound =(RelativeLayout)findViewById(R.id.rl_specCtl_gatedsweep_seq_popup_backgound);
        rl_tdd_sequence_icon_layparam = (RelativeLayout.LayoutParams)rl_tdd_sequence_icon.getLayoutParams();
        rl_tdd_sequence_icon_layparam.leftMargin = 160;
        rl_tdd_sequence_icon.setLayoutParams(rl_tdd_sequence_icon_layparam);
        rl_tdd_sequence_icon.setVisibility(View.GONE);

        iv_tdd_sequence_icon = (ImageView)findViewById(R.id.iv_specCtl_gatedsweep_seq_icon);
        iv_tdd_sequence_close = (ImageView)findViewById(R.id.iv_specctrl_tdd_sequence_close);
        rl_tdd_dualgate = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_dualgate);
        rl_tdd_gatedelay_selection = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatedelay_selection);
        rl_tdd_zerospantime = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_zerospantime_rev);
        rl_tdd_blankarea_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_blankarea_rev);
        rl_tdd_blankarea1_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_blankarea2_rev);
        tv_tdd_dualgate_title = (TextView) findViewById(R.id.tv_specctrl_tdd_dualgate_title);
        tv_tdd_gatedelay_selection_title = (TextView) findViewById(R.id.tv_specctrl_tdd_delay_title);
        tv_tdd_zerospantime_title = (TextView) findViewById(R.id.tv_specctrl_tdd_zerospan_time_rev);
        tv_tdd_zerospantime_value = (TextView) findViewById(R.id.tv_specctrl_tdd_zerospan_time_value_rev);
        iv_tdd_dualgate = (ImageView) findViewById(R.id.iv_specctrl_tdd_dualgate);
        iv_tdd_gatedelay_selection = (ImageView) findViewById(R.id.iv_specctrl_tdd_delay_selection);

        rl_tags_tab_title_ssbautosearch = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_title_ssbautosearch);
        rl_tags_tab_title_tddconfig = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_title_tddconfiguration);
        rl_tags_tab_title_ltetddconfig = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_title_lteconfiguration);
        rl_tags_tab_title_gatewindow = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_title_gatewidnow);
        rl_tags_ssb_autosearch = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_ssb_search);
        rl_tags_ssb_autosearch_stop = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_ssb_search_stop);
        rl_tags_search = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_tab2_search);
        rl_tags_search_stop = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_tab2_search_stop);
        rl_tags_lte_search = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_search);
        rl_tags_lte_search_stop = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_search_stop);
        rl_tags_ssb_frequency = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_ssb_frequency);
        rl_tags_gscn = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_gscn);
        rl_tags_uplinkslot = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_ulslot);
        rl_tags_downlinkslot = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_dlslot);
        rl_tags_uplinksymbol = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_ulsymbol);
        rl_tags_downlinksymbol = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_dlsymbol);
        rl_tags_pattern2slot = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_pattern2slot);
        rl_tags_lte_bandwidth = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_lte_bandwidth_value);
        rl_tags_slotno = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_slotno);
        rl_tags_startsymbolno = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_startsymbolno);
        rl_tags_symbolwidth = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_child_symbolwidth);
        iv_tags_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_tags_exit);
        iv_tags_ssbautosearch_progress = (ImageView) findViewById(R.id.iv_specctrl_tags_ssb_autosearch_progress);
        iv_tags_search_progress = (ImageView) findViewById(R.id.iv_specctrl_tags_tab2_search_progress);
        iv_tags_lte_search_progress = (ImageView) findViewById(R.id.iv_specctrl_tags_ltesearch_progress);
        tv_tags_title = (TextView) findViewById(R.id.tv_specctrl_tags_title);
        tv_tags_technology_title = (TextView) findViewById(R.id.tv_specctrl_tags_child_technology);
        tv_tags_technology_value = (TextView) findViewById(R.id.tv_specctrl_tags_child_technology_value);
        tv_tags_ssb_frequency_value =  (TextView) findViewById(R.id.tv_specctrl_tags_child_ssbfrequency_value);
        tv_tags_gscn_value =  (TextView) findViewById(R.id.tv_specctrl_tags_child_gscn_value);
        tv_tags_title_ssbautosearch = (TextView)findViewById(R.id.tv_specctr_tags_title_ssbautosearch);
        tv_tags_title_tddconfiguration = (TextView)findViewById(R.id.tv_specctr_tags_title_tddconfiguration);
        tv_tags_title_ltetddconfiguration = (TextView)findViewById(R.id.tv_specctr_tags_title_lteconfiguration);
        tv_tags_title_gatewindow = (TextView)findViewById(R.id.tv_specctr_tags_title_gatewindow);
        tv_tags_ssbfrequency_title = (TextView)findViewById(R.id.tv_specctrl_tags_child_ssbfrequency_title);
        tv_tags_gscn_title = (TextView)findViewById(R.id.tv_specctrl_tags_child_gscn_title);
        tv_tags_pattern1_title = (TextView)findViewById(R.id.tv_specctrl_tags_child_pattern1_title);
        tv_tags_pattern2_title = (TextView)findViewById(R.id.tv_specctrl_tags_child_pattern2_title);
        tv_tags_uplinkslot_title = (TextView)findViewById(R.id.tv_specctrl_tags_child_uplinkslot_title);
        tv_tags_downlinkslot_title = (TextView)findViewById(R.id.tv_specctrl_tags_child_downlinkslot_title);
        tv_tags_downlinkslot_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_downlinkslot_value);
        tv_tags_uplinkslot_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_uplinkslot_value);
        tv_tags_downlink_symbol_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_downlinksymbol_value);
        tv_tags_uplink_symbol_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_uplinksymbol_value);
        tv_tags_pattern2slot_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_slot_value);
        tv_tags_slotno_value = (TextView)findViewById(R.id.tv_specctrl_tags_slotno_value);
        tv_tags_startsymbolno_value = (TextView)findViewById(R.id.tv_specctrl_tags_startsymbolno_value);
        tv_tags_symbolwidth_value = (TextView)findViewById(R.id.tv_specctrl_tags_symbolwidth_value);
        tv_tags_lte_subframe_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_ltesubframe_value);
        tv_tags_lte_specialsubframe_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_ltespecial_value);
        tv_tags_lte_bandwidth_value = (TextView)findViewById(R.id.tv_specctrl_tags_child_ltebandwidth_value);
        tv_tags_lte_bandwidth_unit = (TextView)findViewById(R.id.tv_specctrl_tags_child_ltebandwidth_unit);


        tv_tags_title.setTypeface(robo_medium);
        tv_tags_technology_title.setTypeface(robo_medium);
        tv_tags_title_ssbautosearch.setTypeface(robo_medium);
        tv_tags_title_tddconfiguration.setTypeface(robo_medium);
        tv_tags_title_ltetddconfiguration.setTypeface(robo_medium);
        tv_tags_title_gatewindow.setTypeface(robo_medium);
        tv_tags_pattern1_title.setTypeface(robo_light);
        tv_tags_pattern2_title.setTypeface(robo_light);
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

        // As with the TDD spinner, the TAGS spinner takes its entries from R.array.TAGSTech and
        // not from tags_arrayList.
        tags_arrayList.add("5G NR");
        tags_arrayList.add("LTE");
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.TAGSTech, R.layout.spinner_item);
        spinner_tags_tech = (Spinner)findViewById(R.id.sp_specctrl_tags_child_technology);
        spinner_tags_tech.setAdapter(adapter1);
        // The technology is chosen with the spinner, so the plain text value in the same row is
        // hidden.
        spinner_tags_tech.setVisibility(View.VISIBLE);
        tv_tags_technology_value.setVisibility(View.GONE);

        // These ids are the same ids bound to rl_bwV_1m, rl_bwV_240k, rl_bwV_120k, rl_bwV_100k,
        // rl_bwV_60k and rl_bwV_30k above. Both fields point at one view, so a visibility change
        // made through either one shows on the other.
        rl_bwV_tags_1m = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_1m);
        rl_bwV_tags_240k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_240k);
        rl_bwV_tags_120k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_120k);
        rl_bwV_tags_100k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_100k);
        rl_bwV_tags_60k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_60k);
        rl_bwV_tags_30k = (RelativeLayout) findViewById(R.id.rl_specctrl_bwV_child_30k);

        // The LTE bandwidth rows have their own ids (1.4, 3, 5, 10, 15 and 20 MHz rows). They do
        // not share ids with the VBW rows.
        rl_bwV_tags_lte_1_4m = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_bwV_child_1_4m);
        rl_bwV_tags_lte_3m = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_bwV_child_3m);
        rl_bwV_tags_lte_5m = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_bwV_child_5m);
        rl_bwV_tags_lte_10m = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_bwV_child_10m);
        rl_bwV_tags_lte_15m = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_bwV_child_15m);
        rl_bwV_tags_lte_20m = (RelativeLayout) findViewById(R.id.rl_specctrl_tags_lte_bwV_child_20m);

        rl_tags_spectrum_tagsync = (RelativeLayout) findViewById(R.id.rl_tags_spectrum_tagsync);
        tv_tdd_tagssync = (TextView) findViewById(R.id.tv_specCtr_spectrum_tagssync);

        iv_specCtr_back = (ImageView)findViewById(R.id.iv_specCtr_back);
        iv_spec_setup_save = (ImageView)findViewById(R.id.iv_specctrl_save);
        iv_spec_setup_load = (ImageView)findViewById(R.id.iv_specctrl_load);
        // Save and load start hidden.
        iv_spec_setup_save.setVisibility(View.GONE);
        iv_spec_setup_load.setVisibility(View.GONE);
        //actionbar
        mToolbar = (Toolbar) findViewById(R.id.spec_toolbar);
        // The title colour is read from the app's resources, so it follows the colour resource and
        // not the theme.
        mToolbar.setTitleTextColor(getResources().getColor(R.color.background));
        // setSupportActionBar must come before getSupportActionBar. Without it getSupportActionBar
        // returns null and the next line throws.
        setSupportActionBar(mToolbar);

        mActionBar = getSupportActionBar();
        // Shows the Up arrow in the toolbar. Pressing it is reported as the home item, which is
        // handled outside this method.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);

        Window window = SpectrumControl.this.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to have any effect.
        // Without it the status bar keeps the theme colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The colour string is in #AARRGGBB form. The FF alpha makes the status bar fully opaque.
        window.setStatusBarColor(Color. parseColor("#FF31054A"));
        rl_spc_chp_bar_parent = (RelativeLayout) findViewById(R.id.rl_spc_chp_bar_parent);
        rl_spc_chp_bar = (RelativeLayout)findViewById(R.id.rl_spc_chp_bar);

        ib_left = (ImageButton)findViewById(R.id.ib_left);
        ib_right = (ImageButton)findViewById(R.id.ib_right);

        rl_btminfo1_start = (RelativeLayout)findViewById(R.id.rl_btminfo1_start);
        rl_btminfo2_center = (RelativeLayout)findViewById(R.id.rl_btminfo2_center);
        rl_btminfo3_stop = (RelativeLayout)findViewById(R.id.rl_btminfo3_stop);
        rl_btminfo4_span = (RelativeLayout)findViewById(R.id.rl_btminfo4_span);
        rl_btminfo5_rbw = (RelativeLayout)findViewById(R.id.rl_btminfo5_rbw);
        rl_btminfo6_atten = (RelativeLayout)findViewById(R.id.rl_btminfo6_atten);
        rl_btminfo6_autopreamp = (RelativeLayout)findViewById(R.id.rl_btminfo6_autopreamp);
        rl_btminfo7_preamp = (RelativeLayout)findViewById(R.id.rl_btminfo7_preamp);
        rl_btminfo8_preamp2 = (RelativeLayout)findViewById(R.id.rl_btminfo8_preamp2);

        tv_strclt_gtsweepIcon = (TextView)findViewById(R.id.tv_strclt_gtsweepIcon);

        // This replaces the light face given to tv_amp_exoff1 earlier in this method. The later
        // call is the one the user sees.
        tv_amp_exoff1.setTypeface(robo_regular);

        ll_specctl_ampscale = (LinearLayout)findViewById(R.id.ll_specctl_amp);

        // The keypad title labels come from string resources, so they follow the device locale.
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

        STR_GATE_PERIOD = getString(R.string.specctr_keypad_STR_GATE_PERIOD);
        STR_GATE_DELAY = getString(R.string.specctr_keypad_STR_GATE_DELAY);
        STR_GATE_LENGTH = getString(R.string.specctr_keypad_STR_GATE_LENGTH);
        STR_ZEROSPAN_TIME = getString(R.string.specctr_keypad_STR_ZEROSPAN_TIME);
        TRACE_CW = getString(R.string.specctr_keypad_STR_TRACE_CW);
        TRACE_MIN = getString(R.string.specctr_keypad_STR_TRACE_MIN);
        TRACE_MAX = getString(R.string.specctr_keypad_STR_TRACE_MAX);


        // Unlike the labels above, these mode and TAGS labels are fixed string literals and stay
        // English in every locale.
        STR_EXTOFFMODE = "Ext.Off Mode";
        STR_ATTENMODE = "Attenuation Mode";
        STR_RBWMODE = "RBW Mode";
        STR_VBWMODE ="VBW Mode";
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

    /*****************************************************************************************
     * UTILITY METHODS
     ****************************************************************************************/
    private void setMargins(View view, int left, int top, int right, int bottom) {
        // Margins are applied only when the view already has margin layout params; otherwise the
        // call does nothing. requestLayout makes the new margins take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * getRealSize needs API level 17 or higher.
     */
    @SuppressLint("NewApi")
    private Point getResolution() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // Obtain the value of the physic resolution.
        display.getRealSize(size);

        @SuppressWarnings("unused")
        int width = size.x;
        @SuppressWarnings("unused")
        int height = size.y;

        return size;
    }

    private String getStdSingal(int stdSignal) {
        // Codes 0, 1 and 2 map to names, and any other code yields an empty string.
        String Std = "";
        if (stdSignal == 0)
            Std = "LTE";
        else if (stdSignal == 1)
            Std = "WiMax";
        else if (stdSignal == 2)
            Std = "Custom";
        return Std;
    }

    public String getTAGS_LTEBandwidth(int mdeviceChBw) {
        String CBW = "Bandwidth10";

        // Indexes 0 to 5 select a bandwidth tag, so 4 gives "Bandwidth15". Any other value falls
        // back to "Bandwidth10", which is the same result as index 3.
        switch (mdeviceChBw) {
            case 0:
                CBW = "Bandwidth14";
                break;
            case 1:
                CBW = "Bandwidth3";
                break;
            case 2:
                CBW = "Bandwidth5";
                break;
            case 3:
                CBW = "Bandwidth10";
                break;
            case 4:
                CBW = "Bandwidth15";
                break;
            case 5:
                CBW = "Bandwidth20";
                break;
            default:
                break;
        }

        return CBW;
    }

    private class MyAdapter extends ArrayAdapter<FileItem> {
        private final Context context;
        private final ArrayList<FileItem> itemsArrayList;
        public MyAdapter(Context context, ArrayList<FileItem> itemsArrayList) {
            super(context, R.layout.drawer_list_item, itemsArrayList);
            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 2. Get rowView from inflater
            View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);

            // 3. Get name and date views from the rowView
            TextView nameView = (TextView) rowView.findViewById(R.id.tv_listitem);
            TextView dateView = (TextView) rowView.findViewById(R.id.tv_listitem2);

            // position indexes the same list that was handed to the superclass, so both must stay
            // in step.
            nameView.setText(itemsArrayList.get(position).getName());
            dateView.setText(itemsArrayList.get(position).getDate());

            nameView.setTypeface(robo_regular);
            dateView.setTypeface(robo_regular);

            return rowView;
        }
    }

    public void updateTAGS_Setting() {
    }

    /* LoadSetupTask start */

    /*
     * Loads a saved spectrum setup file, builds the SCPI commands for the current target
     * (CA5G, ONA or CA4G), sends them to the equipment and refreshes the chart when the
     * scale or sweep mode changed.
     */
    private class LoadSetupTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog asyncDialog;
        /**
         * These start empty for each task instance. doInBackground fills them, and onPostExecute
         * reads them after the background work finishes.
         */
        String strScale="";
        String strSweepMode="";
        String strSweepValue="";
        String strCmdTmp="";

        @Override
        protected Boolean doInBackground(Void... params) {

            SpectrumSetupParser mDataManager;
            try {
                mDataManager = new SpectrumSetupParser ( );
            } catch (Exception e) {
                // If the parser cannot be created, nothing is sent and strScale and strSweepMode
                // keep their initial values. onPostExecute still runs and compares those against
                // mScale and mSweep.
                return true;
            }

            try {
                // The path is built as root + "/" + file name, so mRoot is expected to carry no
                // trailing separator. Everything from here to the end of the try shares the one
                // catch below, so a failure at any step skips all later steps.
                mDataManager.parsing(mRoot+"/"+mLoadFilename);
                Log.d("SpectrumControl","send setup filename = "+mRoot+"/"+mLoadFilename);
                String centerFreq = mDataManager.getCenterFreq ( );
                String span = mDataManager.getSpan ( );
                String refLevel = mDataManager.getRefLevel ( );
                strScale = mDataManager.getScale ( );
                String autoPreamp = mDataManager.getAutoPreamp ( );
                String preamp1 = mDataManager.getPreamp1 ( );
                String preamp2 = mDataManager.getPreamp2 ( );
                String atten = mDataManager.getAtten ( );
                String extOffset = mDataManager.getExtOffset ( );
                String rbw = mDataManager.getRBW ( );
                String vbw = mDataManager.getVBW ( );
                mDataManager.getMeasureMode();
                mDataManager.getLimit();


                strSweepMode = mDataManager.getSweepMode();

                // Only preamp2 is mapped from "0"/"1" to "Off"/"On". Any other value, and preamp1
                // in every case, is sent exactly as stored in the file.
                if (preamp2.equals("0")) {
                    preamp2 = "Off";
                } else if (preamp2.equals("1")) {
                    preamp2 = "On";
                }

                try {
                    Thread.sleep(50);
                } catch ( Exception e ) {

                }

                // Any target type other than CA5G or ONA, including the "CA4G" default, takes the
                // last branch.
                if (mTargetType.equals("CA5G")) {
                    if ( m_isTAGSModeOn == true) {
                        if (m_bRANTAGSEnable == false) {
                            // Each command after the first starts with ":" after the ";". In SCPI
                            // this returns to the root, so every header in the packet is absolute.
                            // Dropping the colon would make the next header relative to the
                            // previous one.
                            strCmdTmp =  "TAGS:FREQuency:CENTer " + centerFreq + " Hz;" ;
                            strCmdTmp += ":TAGS:FREQuency:SPAN " + span + " Hz;" ;
                            strCmdTmp += ":TAGS:AMPlitude:REFerence " + refLevel +";" ;
                            strCmdTmp += ":TAGS:AMPlitude:SCALe  " + strScale +";" ;
                        }
                        else {
                            // RAN uses a different span path (TSPE) from TAGS and INTERference.
                            // The other three commands mirror the TAGS ones.
                            strCmdTmp =  "RAN:FREQuency:CENTer " + centerFreq + " Hz;" ;
                            strCmdTmp += ":RAN:TSPE:FREQuency:SPAN " + span + " Hz;" ;
                            strCmdTmp += ":RAN:AMPlitude:REFerence " + refLevel +";" ;
                            strCmdTmp += ":RAN:AMPlitude:SCALe  " + strScale +";" ;
                        }

                    } else {
                        strCmdTmp =  "INTERference:FREQuency:CENTer " + centerFreq + " Hz;" ;
                        strCmdTmp += ":INTERference:FREQuency:SPAN " + span + " Hz;" ;
                        strCmdTmp += ":INTERference:AMPlitude:REFerence " + refLevel +";" ;
                        strCmdTmp += ":INTERference:AMPlitude:SCALe " + strScale +";" ;
                    }

                    // strCmdSA is rebuilt only in operation mode "0", and it is sent only under
                    // the same test. A value left over from an earlier group is therefore never
                    // sent.
                    if(mOperationMode.equals("0") ){
                        strCmdSA =  "SPECtrum:FREQuency:CENTer " + centerFreq + " Hz;" ;
                        strCmdSA += ":SPECtrum:FREQuency:SPAN " + span +" Hz;" ;
                        strCmdSA += ":SPECtrum:AMPlitude:REFerence " + refLevel +";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:SCALe " + strScale +";" ;
                    }
                    Log.d("SpectrumControl","send setup scpi (CA5G)= " + strCmdTmp);

                    // Over wifi each group goes out once. Other connections send it twice with a
                    // 100 ms pause before each round. Example, CA5G non-wifi in operation mode
                    // "0": 2 rounds × (100 + 50) ms gives 300 ms of sleeping and 4 packets per
                    // group, and 12 packets over the three groups.
                    if(mConType.equals("wifi")==true) {
                        try {
                            Thread.sleep(50);
                        } catch ( Exception e ) {

                        }
                        sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                        if(mOperationMode.equals("0") ){
                            try {
                                Thread.sleep(50);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                        }
                    }
                    else { // other connections send each command twice
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }

                    // A 10 ms pause separates one command group from the next in addition to the
                    // per-send pauses.
                    try {
                        Thread.sleep(10);
                    } catch ( Exception e ) {

                    }

                    if ( m_isTAGSModeOn == true ) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp =  "TAGS:AMPLitude:PREAmp:AUTO " + autoPreamp +";" ;
                            strCmdTmp += ":TAGS:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                            strCmdTmp += ":TAGS:AMPlitude:PREAmp:SECond " + preamp2 + ";" ;
                            strCmdTmp += ":TAGS:AMPlitude:ATTenuation " + atten + ";" ;
                        }
                        else {
                            strCmdTmp =  "RAN:AMPLitude:PREAmp:AUTO " + autoPreamp +";" ;
                            strCmdTmp += ":RAN:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                            strCmdTmp += ":RAN:AMPlitude:PREAmp:SECond " + preamp2 + ";" ;
                            strCmdTmp += ":RAN:AMPlitude:ATTenuation " + atten + ";" ;
                        }

                    } else {
                        strCmdTmp =  "INTERference:AMPLitude:PREAmp:AUTO " + autoPreamp +";" ;
                        strCmdTmp += ":INTERference:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                        strCmdTmp += ":INTERference:AMPlitude:PREAmp:SECond " + preamp2 + ";" ;
                        strCmdTmp += ":INTERference:AMPlitude:ATTenuation " + atten + ";" ;
                    }
                    if(mOperationMode.equals("0") ){
                        strCmdSA =  "SPECtrum:AMPLitude:PREAmp:AUTO " + autoPreamp +";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:PREAmp:SECond " + preamp2 + ";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:ATTenuation " + atten + ";" ;
                    }

                    Log.d("SpectrumControl","send setup scpi (CA5G)= " + strCmdTmp);

                    if(mConType.equals("wifi")==true) {
                        try {
                            Thread.sleep(50);
                        } catch ( Exception e ) {

                        }
                        sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                        if(mOperationMode.equals("0") ){
                            try {
                                Thread.sleep(50);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                        }
                    }
                    else { // other connections send each command twice
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }


                    try {
                        Thread.sleep(10);
                    } catch ( Exception e ) {

                    }
                    // An empty or missing sweep mode counts as "0" (Normal) and "1" means Fast.
                    // Any other value leaves strSweepValue at its initial empty string, because
                    // each task instance runs only once.
                    if(strSweepMode ==null || strSweepMode.isEmpty())
                        strSweepValue = "Normal";
                    else if (strSweepMode.equals("0")) {
                        strSweepValue = "Normal";
                    } else if (strSweepMode.equals("1")) {
                        strSweepValue = "Fast";
                    }

                    // The TAGS and RAN groups carry only the external offset and RBW. VBW and
                    // sweep type are sent only in the INTERference and SPECtrum groups.
                    if ( m_isTAGSModeOn == true ) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp =  "TAGS:AMPlitude:EXTernal " + extOffset + ";" ;
                            strCmdTmp += ":TAGS:RBW " + rbw + " MHz;" ;
                        }
                        else {
                            strCmdTmp =  "RAN:AMPlitude:EXTernal " + extOffset + ";" ;
                            strCmdTmp += ":RAN:RBW " + rbw + " MHz;" ;
                        }

                    } else {
                        strCmdTmp =  "INTERference:RBW " + rbw + " MHz;" ;
                        strCmdTmp += ":INTERference:VBW " + vbw + " MHz;" ;
                        strCmdTmp += ":INTERference:AMPlitude:EXTernal " + extOffset + ";" ;
                        strCmdTmp += ":INTERference:SWEEp:TYPE " + strSweepValue + ";" ;
                    }

                    Log.d("SpectrumControl","send setup scpi (CA5G)= " + strCmdTmp);
                    if(mOperationMode.equals("0") ){

                        strCmdSA =  "SPECtrum:AMPlitude:EXTernal " + extOffset + ";" ;
                        strCmdSA += ":SPECtrum:RBW " + rbw + " MHz;" ;
                        strCmdSA += ":SPECtrum:VBW " + vbw + " MHz;" ;
                        // The spectrum analyser path uses SWEEp:MODE, while INTERference uses
                        // SWEEp:TYPE. Both take the same Normal/Fast value.
                        strCmdSA += ":SPECtrum:SWEEp:MODE " + strSweepValue + ";" ;
                    }

                    if(mConType.equals("wifi")==true) {
                        try {
                            Thread.sleep(50);
                        } catch ( Exception e ) {

                        }
                        sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                        if(mOperationMode.equals("0") ){
                            try {
                                Thread.sleep(50);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                        }
                    }
                    else { // other connections send each command twice
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }

                    // This sleep sits outside an inner try, so an interrupt here goes to the outer
                    // catch. Nothing is skipped, since it is the last step of the branch.
                    Thread.sleep(10);
                }
                else if (mTargetType.equals("ONA")) {
                    if ( m_isTAGSModeOn == true ) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp =  "TAGS:FREQuency:CENTer " + centerFreq + " Hz;" ;
                            strCmdTmp += ":TAGS:FREQuency:SPAN " + span + " Hz;" ;
                            strCmdTmp += ":TAGS:AMPlitude:REFerence " + refLevel +";" ;
                            strCmdTmp += ":TAGS:AMPlitude:SCALe " + strScale +";" ;
                        }
                        else {
                            strCmdTmp =  "RAN:FREQuency:CENTer " + centerFreq + " Hz;" ;
                            strCmdTmp += ":RAN:TSPE:FREQuency:SPAN " + span + " Hz;" ;
                            strCmdTmp += ":RAN:AMPlitude:REFerence " + refLevel +";" ;
                            strCmdTmp += ":RAN:AMPlitude:SCALe " + strScale +";" ;
                        }

                    } else {
                        strCmdTmp  =  "INTERference:FREQuency:CENTer " + centerFreq + " Hz;" ;
                        strCmdTmp += ":INTERference:FREQuency:SPAN " + span + " Hz;" ;
                        strCmdTmp += ":INTERference:AMPlitude:REFerence " + refLevel +";" ;
                        strCmdTmp += ":INTERference:AMPlitude:SCALe " + strScale +";" ;
                    }

                    Log.d("SpectrumControl","send setup scpi (ONA) = " + strCmdTmp);
                    if(mOperationMode.equals("0") ){
                        strCmdSA =  "SPECtrum:FREQuency:CENTer " + centerFreq + " Hz;" ;
                        strCmdSA += ":SPECtrum:FREQuency:SPAN " + span +" Hz;" ;
                        strCmdSA += ":SPECtrum:AMPlitude:REFerence " + refLevel +";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:SCALe " + strScale +";" ;
                    }


                    // Unlike CA5G, ONA repeats every group twice even over wifi, so both branches
                    // here do the same thing.
                    if(mConType.equals("wifi")==true) {
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }
                    else {
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }

                        }
                    }

                    try {
                        Thread.sleep(10);
                    } catch ( Exception e ) {

                    }

                    // ONA omits the second preamp setting in every mode, so the On/Off mapping of
                    // preamp2 applies only to CA5G.
                    if ( m_isTAGSModeOn == true ) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp =  "TAGS:AMPLitude:PREAmp:AUTO " + autoPreamp +";" ;
                            strCmdTmp += ":TAGS:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                            strCmdTmp += ":TAGS:AMPlitude:ATTenuation " + atten + ";" ;
                        }
                        else {
                            strCmdTmp =  "RAN:AMPLitude:PREAmp:AUTO " + autoPreamp +";" ;
                            strCmdTmp += ":RAN:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                            strCmdTmp += ":RAN:AMPlitude:ATTenuation " + atten + ";" ;
                        }

                    } else {
                        strCmdTmp  =  "INTERference:AMPLitude:PREAmp:AUTO " + autoPreamp +";" ;
                        strCmdTmp += ":INTERference:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                        strCmdTmp += ":INTERference:AMPlitude:ATTenuation " + atten + ";" ;
                    }


                    Log.d("SpectrumControl","send setup scpi (ONA) = " + strCmdTmp);
                    if(mOperationMode.equals("0") ){
                        strCmdSA =  "SPECtrum:AMPLitude:PREAmp:AUTO " + autoPreamp +";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:ATTenuation " + atten + ";" ;
                    }


                    if(mConType.equals("wifi")==true) {
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);

                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }
                    else {
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }


                    try {
                        Thread.sleep(10);
                    } catch ( Exception e ) {

                    }
                    if(strSweepMode ==null || strSweepMode.isEmpty())
                        strSweepValue = "Normal";
                    else if (strSweepMode.equals("0")) {
                        strSweepValue = "Normal";
                    } else if (strSweepMode.equals("1")) {
                        strSweepValue = "Fast";
                    }

                    if ( m_isTAGSModeOn == true ) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp =  "TAGS:AMPlitude:EXTernal " + extOffset + ";" ;
                            strCmdTmp += ":TAGS:RBW " + rbw + " MHz;" ;
                        }
                        else {
                            strCmdTmp =  "RAN:AMPlitude:EXTernal " + extOffset + ";" ;
                            strCmdTmp += ":RAN:RBW " + rbw + " MHz;" ;
                        }

                    } else {
                        strCmdTmp  =  "INTERference:AMPlitude:EXTernal " + extOffset + ";" ;
                        strCmdTmp += ":INTERference:RBW " + rbw + " MHz;" ;
                        strCmdTmp += ":INTERference:VBW " + vbw + " MHz;" ;
                        strCmdTmp += ":INTERference:SWEEp:TYPE " + strSweepValue + ";" ;
                    }


                    Log.d("SpectrumControl","send setup scpi (ONA) = " + strCmdTmp);
                    if(mOperationMode.equals("0") ){
                        strCmdSA =  "SPECtrum:AMPlitude:EXTernal " + extOffset + ";" ;
                        strCmdSA += ":SPECtrum:RBW " + rbw + " MHz;" ;
                        strCmdSA += ":SPECtrum:VBW " + vbw + " MHz;" ;
                        strCmdSA += ":SPECtrum:SWEEp:MODE " + strSweepValue + ";" ;
                    }


                    if(mConType.equals("wifi")==true) {
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }
                    else {
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }

                    Thread.sleep(10);


                }
                else{
                    // CA4G hands the values over as one array, where the index fixes each value's
                    // meaning. It carries no second preamp and no sweep mode.
                    String[] setupTmp = new String[10];

                    setupTmp[0] = centerFreq;
                    setupTmp[1] = span;
                    setupTmp[2] = refLevel;
                    setupTmp[3] = strScale;
                    setupTmp[4] = autoPreamp;
                    setupTmp[5] = preamp1;
                    setupTmp[6] = atten;
                    setupTmp[7] = extOffset;
                    setupTmp[8] = rbw;
                    setupTmp[9] = vbw;
                    sendCA4GSetupPacket(setupTmp);

                }




            } catch (Exception exception_parse_setup) {
                // Any exception from parsing, sending or an interrupted final sleep ends the task
                // with false. Command groups already sent stay applied on the equipment, later
                // groups are never sent, and onPostExecute skips the chart update.
                Log.e("SpectrumControl", "load setup failed", exception_parse_setup);
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            if(asyncDialog!=null)
                asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(asyncDialog!=null)
                asyncDialog.dismiss();

            if (result == null || result == false)
                return;

            Log.d("SpectrumControl","send setup scpi (CA5G)= completed");
            Log.d("SpectrumControl","send setup scpi (CA5G)= msweep = "+mSweep+" / "+strSweepMode);

            // A scale change resets the chart's min and max before the new scale division is
            // applied. Changing the order would leave the old min and max in the redraw.
            if ( mScale.equals(strScale) == false) {
                mService.setMin_reset();
                mService.setMax_reset();
                mScale = strScale;
                m_specData.setnScaleDiv(mScale);
                updateChart5G(m_specData);
            }

            // A null sweep mode from the file makes mSweep null, which updateChart5G skips and the
            // next load compares without failing. If both scale and sweep changed, the chart is
            // updated twice.
            if ( java.util.Objects.equals(mSweep, strSweepMode) == false) {
                mSweep = strSweepMode;
                m_specData.setnSweepMode(mSweep);
                updateChart5G(m_specData);
            }

        }

    
        ArrayList<String> tmpStr = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            Handler handler = new Handler(Looper.getMainLooper());

            // Show the progress dialog on the main thread
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    asyncDialog = ProgressDialog.show(mContext, null, null, true,false);
                    // The window background is made transparent so that only progress_layout
                    // shows. The content view is set after show() has been called.
                    asyncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    asyncDialog.setContentView(R.layout.progress_layout);
                    asyncDialog.setCancelable(false);
                }
            }, 0);

            super.onPreExecute();
        }
} /* LoadSetupTask end */

    private class SpectrumSetupTask extends AsyncTask<Void, Void, Boolean> {
        String strTmp = "";
        ArrayList<String> tmpStr = new ArrayList<String>  ();

        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            Handler handler = new Handler(Looper.getMainLooper());

            // Show the progress dialog on the main thread
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    asyncDialog = new ProgressDialog(mContext);
                    asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    asyncDialog.setCancelable(false);
                    asyncDialog.show();
                }
            }, 0);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception, whether from a query or from parsing, stops the remaining queries and
            // skips updateChart5G.
            try {
                // Each command in scpicmd5G becomes a query by appending "?". The loop sleeps 50
                // ms before the first send and 10 ms between sends, so ten commands spend at least
                // 600 ms sleeping before any answer time is counted.
                for(int i = 0;i < scpicmd5G.length;i ++)
                {
                    // An interrupted sleep is swallowed and the loop carries on with the next
                    // send.
                    try {Thread.sleep(50);} catch(Exception e) {}

                    m_nMessageType = -108;
                    strTmp = deviceTask.sendQuery5G(scpicmd5G[i]+"?",true);
                    try {Thread.sleep(10);}catch(Exception e){}

                    // The query is sent a second time and only this answer is kept
                    strTmp = deviceTask.sendQuery5G(scpicmd5G[i]+"?",true);

                    // Empty answers are dropped, so mSpectrumSpec can end up with fewer entries
                    // than there are commands, although the command order is kept.
                    if(strTmp.length() > 0)
                        mSpectrumSpec.add(strTmp);
                }

                Spectrum5GParser p5G = new Spectrum5GParser();
                SpectrumSetupData sd = p5G.parsing(mSpectrumSpec);
                updateChart5G(sd);
            } catch (Exception e) {
            }
            // The task returns true even after an exception, so onPostExecute cannot tell a failed
            // load from a good one.
            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            // This null check is needed because the posted runnable may not yet have created the
            // dialog when the task ends.
            if (null != asyncDialog) {
                asyncDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(final Boolean isSuccessLoad) {
            // This has the same null guard as onCancelled, for the same reason.
            if (null != asyncDialog) {
                asyncDialog.dismiss();
            }
        }
    }

    /*
 * Activity that pushes a stored spectrum setup to the connected equipment. The target type,
 * TAGS/RAN flags, operation mode and connection type decide which command prefixes are used and
 * how often each packet is sent.
 */

	public static enum TAGS_NR_Control{DLSlot, ULSlot, DLSymbol, ULSymbol, Pattern2Slot}
	public static enum TAGS_LTE_Control{SubFrame, SpecialSubframe, Bandwidth}

	private class StartGatedSweep extends AsyncTask <Void, Integer, Boolean>
	{
		ProgressDialog asyncDialog;

		@Override
		protected void onPreExecute() {
			Log.d("SpectrumControl", "#tdd StartGatedSweep!! onPreExecute()");
			//StartGatedSweep
			gatedSweepHandler.sendEmptyMessage(1);
			asyncDialog = new ProgressDialog(mContext);
			asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			asyncDialog.setCancelable(false);
			asyncDialog.setMessage(getResources().getString(R.string.startgatedsweep));
			asyncDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			Log.d("SpectrumControl", "#tdd StartGatedSweep!! doInBackground()");
			// Only the exact value "CA4G" takes the 4G sequence; every other target type takes the
			// 5G one. In both paths, defaults for the chosen signal are applied before the gate
			// delay and length, so the later values are the ones that stay.
			if(mTargetType.equals("CA4G") == true) {
				//tdd sequence
				setTDD_Prev_SCPI();

				SetGatedSweepDefault(mTDD_StdSignal);
				Log.d("SpectrumControl", "#tdd StartGatedSweep!! setTDDDefaultValue()");
				setTDD_GatedDelay();
				setTDD_GatedLength();
				setTDD_Setting_SCPI();

			}
			else{

				Log.d("SpectrumControl", "#tdd StartGatedSweep!! ="+ mTDD_StdSignal);
				SetGatedSweepDefault_Rev(mTDD_StdSignal);
				// An interrupted sleep is only logged, and the sequence goes on with the next
				// command.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				setTDD_Setting_SCPI_Rev();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				setTDD_GatedDelay();
				setTDD_GatedLength();
				// Second gate delay and length are sent only in dual-gate mode. Otherwise the
				// stored 2nd values are logged but not applied.
				if(m_bDualGate){
					setTDD_GatedDelay2nd();
					setTDD_GatedLength2nd();
				}

				Log.d("SpectrumControl", "tdd gatedsweep start signal = "+mTDD_StdSignal );
				Log.d("SpectrumControl", "tdd gatedsweep start delay1 = "+mTDD_GateDelay );
				Log.d("SpectrumControl", "tdd gatedsweep start length = "+mTDD_GateLength );
				Log.d("SpectrumControl", "tdd gatedsweep start delay2 = "+mTDD_GateDelay2nd );
				Log.d("SpectrumControl", "tdd gatedsweep start length2 = "+mTDD_GateLength2nd );
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.d("SpectrumControl", "#tdd StartGatedSweep mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

			// Always reports success. No command result is checked here.
			return true;
		}
		@Override
		protected void onCancelled(Boolean result) {
			// onPostExecute is skipped when the task is cancelled, so the non-cancelable dialog
			// has to be dismissed here as well.
			asyncDialog.dismiss();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			asyncDialog.dismiss();
			Log.d("SpectrumControl", "#tdd StartGatedSweep");

			Log.d("SpectrumControl", "#tdd StartGatedSweep mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
			Log.d("SpectrumControl", "#tdd mTDD_StdSignal = " + mTDD_StdSignal);
			Log.d("SpectrumControl", "#tdd mTDD_GateDelay = " + mTDD_GateDelay);
			Log.d("SpectrumControl", "#tdd mTDD_GateLength  = " + mTDD_GateLength);
			Log.d("SpectrumControl", "#tdd mTDD_GatePeriod  = " + mTDD_GatePeriod);

			// The 4G path refreshes the chart and clears the second gate delay in the service. The
			// 5G path re-sends the socket server information instead.
			if(mTargetType.equals("CA4G") == true) {
				requestEquipSetupForRefreshChart();
				UpdateTddSetting();
				mService.clearGateDelay2nd();
			}
			else{
				Log.d("SpectrumControl", "socket server created!");
				sendServerSocketInformation();
				UpdateTddSetting_Rev();
			}

			refreshMeasureMode();

		}
	}

	/**
	 * The background step only waits 200 ms and sends nothing to the instrument. The result is
	 * switching the bottom panel to child 16 and refreshing the measure mode.
	 */
	private class StartTDDAutoGatedSweep extends AsyncTask <Void, Integer, Boolean>
	{
		ProgressDialog asyncDialog;

		@Override
		protected void onPreExecute() {
			Log.d("SpectrumControl", "#tdd StartTAGS!! onPreExecute()");
			asyncDialog = new ProgressDialog(mContext);
			asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			asyncDialog.setCancelable(false);
			asyncDialog.setMessage(getResources().getString(R.string.starttags));
			asyncDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			Log.d("SpectrumControl", "#tdd StartTAGS!! doInBackground()");

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return true;
		}
		@Override
		protected void onCancelled(Boolean result) {
			asyncDialog.dismiss();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			asyncDialog.dismiss();

			btmFlipper.setDisplayedChild(16);
			refreshMeasureMode();
		}
	}

	private class ApplyGatePeriod extends AsyncTask <Void, Integer, Boolean>
	{
		ProgressDialog periodAsyncDialog;

		@Override
		protected void onPreExecute() {
			Log.d("SpectrumControl", "#tdd ApplyGatePeriod!! onPreExecute()");
			periodAsyncDialog = new ProgressDialog(mContext);
			periodAsyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			periodAsyncDialog.setCancelable(false);
			periodAsyncDialog.setMessage(getResources().getString(R.string.applygateperiod));
			periodAsyncDialog.show();
			Log.d("SpectrumControl", "post keypad no : "+keypayCallViewno);
			// Returns the bottom panel to the view that opened the keypad, before the command is
			// sent.
			btmFlipper.setDisplayedChild(keypayCallViewno);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			Log.d("SpectrumControl", "#tdd ApplyGatePeriod!! doInBackground()");

			// The period is taken as milliseconds. A period of "10" sends "SWEE:GATE:PER 10 ms" to
			// 4G and "SPECtrum:GATEd:PERIod 10ms" to 5G; the 5G form has no space before the unit.
			String scpiString = "SWEE:GATE:PER " + mTDD_GatePeriod + " ms";

			if(mTargetType.equals("CA4G") == true) {
				sendEquipSetupSCPI(scpiString,false);
			}

			else{
				String scpiString5G = "SPECtrum:GATEd:PERIod "+ mTDD_GatePeriod + "ms";
				sendEquip5GSetupSCPI(scpiString5G,false);
			}

			String modeString = "";
			String modeString5G = "";

			// the period counts as standard when it matches the selected signal's standard period
			mTDD_StdManual = false;
			// The comparison is on exact strings, so "10.0" with signal 0 counts as manual, while
			// "10" counts as standard. Signal 2 has no standard period here and always ends up
			// manual.
			if(mTDD_StdSignal == 0 && "10".equals(mTDD_GatePeriod))
				mTDD_StdManual = true;
			if(mTDD_StdSignal == 1 && "5".equals(mTDD_GatePeriod))
				mTDD_StdManual = true;
			if(mTDD_StdSignal == 3 && "20".equals(mTDD_GatePeriod))
				mTDD_StdManual = true;

			if(mTDD_StdManual == true){
				modeString =  "SWEE:GATE:PER:MODE 0";
				modeString5G = "SPECtrum:GATEd:PERIod:TYPE Standard";
			}
			else{
				modeString =  "SWEE:GATE:PER:MODE 1";
				modeString5G = "SPECtrum:GATEd:PERIod:TYPE Manual";
			}

			if(mTargetType.equals("CA4G") == true) {
				sendEquipSetupSCPI(modeString,false);
			}

			else{
				sendEquip5GSetupSCPI(modeString5G,false);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			periodAsyncDialog.dismiss();
			tv_tdd_gateperiod_value.setText(mTDD_GatePeriod+" ms");
			tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod+" ms");

			// A period that matched the standard leaves this block with mTDD_StdManual false and
			// signal 0 selected. Any other period leaves it true with signal 2 selected. So the
			// flag ends up the opposite of what doInBackground computed, and a match for signal 1
			// or 3 still resets the selection to 0.
			if(mTDD_StdManual == true) {
				if(mTargetType.equals("CA4G") == true) {
					iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);//manual->stdsignal
					tv_tdd_stdsignal_value.setVisibility(View.GONE);
					iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);

					mTDD_StdManual = false;
					setStdSignal(0);
				}
				else{
					iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
					tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
					spinner_tdd_tech.setVisibility(View.VISIBLE);

					mTDD_StdManual = false;
					setStdSignal_Rev(0);
				}
			}
			else{
				if(mTargetType.equals("CA4G") == true) {
					iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
					tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);
					iv_tdd_stdsignal_switch.setVisibility(View.GONE);
					mTDD_StdManual = true;
					setStdSignal(2);
				}
				else{
					iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
					tv_tdd_stdsignal_value_rev.setVisibility(View.VISIBLE);
					spinner_tdd_tech.setVisibility(View.GONE);
					mTDD_StdManual = true;
					setStdSignal_Rev(2);
				}
			}
			Log.d("SpectrumControl", "#tdd on ApplyGatePeriod start");
		}
	}

	/**
	 * Runs on a plain thread, so none of it may touch views. It switches to interference-analyzer
	 * spectrum mode first, then queries each entry of scpicmd5G. The sleeps of 200, 100, 50 and 10
	 * ms space the commands apart.
	 */
	private class SpectrumSetupThread extends Thread {
		String strTmp = "";
		public void run() {
			sendEquip5GSetupSCPI("MODE interferenceAnalyzer",false);

			Log.d("SpectrumControl", "sendSpectrumSetup mode ia sent - usbtmc");
			try {
				Thread.sleep(200);
			} catch (Exception ex) {
			}

			// INTERference:MODE spectrum
			sendEquip5GSetupSCPI("INTERference:MODE spectrum",false);

			Log.d("SpectrumControl", "sendSpectrumSetup mode ia spectrum sent - usbtmc");
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
			}
			int i = 0;
			for (i = 0; i < scpicmd5G.length; i++) {
				try {
					Thread.sleep(50);
				} catch (Exception ex) {
				}
				m_nMessageType = -108;
				// The first reply is overwritten. Only the second query's reply is kept, and only
				// when it is non-empty, so the parser never sees blank entries.
				strTmp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
				try {
					Thread.sleep(10);
				} catch (Exception ex) {
				}
				strTmp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
				if (strTmp.length() > 0)
					mSpectrumSpec.add(strTmp);
			}
			Spectrum5GParser spec5GParser = new Spectrum5GParser();
			SpectrumSetupData mSpectrumSetup = spec5GParser.parsing(mSpectrumSpec);

			updateChart5G(mSpectrumSetup);
		}
	}

	/**
	 * This dialog shows a spinner without a message. The bottom panel returns to child 0
	 * afterwards on both targets.
	 */
	private class Exit5GGatedSweep extends AsyncTask <Void, Integer, Boolean>
	{
		ProgressDialog asyncDialog;

  		@Override
		protected void onPreExecute() {
			Log.d("SpectrumControl", "#tdd Exit5GGatedSweep!! onPreExecute()");
			asyncDialog = new ProgressDialog(mContext);
			asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			asyncDialog.setCancelable(false);
			asyncDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... unused) {

			Log.d("SpectrumControl", "#tdd Exit5GGatedSweep!! doInBackground()");
			setTDD_Exit_SCPI();
			return true;
		}
		@Override
		protected void onCancelled(Boolean result) {
			asyncDialog.dismiss();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			asyncDialog.dismiss();

			if(mTargetType.equals("CA4G") == true) {
				requestEquipSetupForRefreshChart();
			}
			else{
				Log.d("SpectrumControl", "socket server created!");
				sendServerSocketInformation();
			}
			btmFlipper.setDisplayedChild(0);
			refreshMeasureMode();
		}
	}

	/**
	 * Codes 1 and 2 go to the general search setters, codes 3 and 4 to the LTE ones. All four pass
	 * false.
	 */
	static class TAGSSearchHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;
        TAGSSearchHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
          	SpectrumControl activity = mActivity.get();
    		if (activity != null) {
    			switch (msg.what) {
    			case 1:
    				activity.setTAGS_SearchChange(false);
    				break;
				case 2:
					activity.setTAGS_SearchStatus(false);
					break;
				case 3:
					activity.setTAGS_LTESearchChange(false);
					break;
				case 4:
					activity.setTAGS_LTESearchStatus(false);
					break;
    			}
    		}
        }
    }
}
