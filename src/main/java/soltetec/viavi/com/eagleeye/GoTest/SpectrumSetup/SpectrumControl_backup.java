/*
 * Holds the declarations behind an Android spectrum-control screen. It declares integer codes for
 * its flipper pages, keypad entry kinds, marker trace modes and marker actions, plus fields for
 * its views, progress dialogs, timers, sound, fonts, preferences, USB access and an AChartEngine
 * chart view. Within each family the codes form an unbroken run from zero, so each code is unique
 * in its family and, being a compile-time constant, can serve as a switch label. Object fields
 * with no initializer start out null, so each must be assigned before use; the public constants
 * can be read by other classes without an instance.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.usb.UsbManager;
import android.media.SoundPool;
import android.os.Handler;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.util.Timer;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

import org.achartengine.GraphicalView;

/**
 * Extends Activity, so the Android framework creates it and drives its lifecycle, and it has to be
 * declared in the app manifest before it can be started.
 */
public class SpectrumControl_backup extends Activity {

	/**
	 * Its value is the literal SpectrumControl, not this class's own simple name, so a log filter
	 * on this class's name will not match lines tagged with it.
	 */
	public final static String TAG = "SpectrumControl";
	/**
	 * Command text in SCPI form, a colon-separated header with no argument. As a static final
	 * String constant it is inlined into every class that reads it, so changing it means
	 * recompiling those classes too.
	 */
	public static final String SCPI_CMD_AUTOSCALE="AMPL:AUTO";
	/**
	 * Three marker trace modes numbered 0 to 2; the TRACE_CW, TRACE_MIN and TRACE_MAX string
	 * fields further down share the same three names but are separate, non-constant fields.
	 */
	public static final int MARKER_ON_CW=0;
	public static final int MARKER_ON_MIN=1;
	public static final int MARKER_ON_MAX=2;

	/**
	 * Page codes. Together with FLIP_VIEW_MARKER, FLIP_VIEW_PEAK and FLIP_VIEW_MEASURE near the
	 * end of the class, the fifteen FLIP_VIEW constants take each value 0 to 14 exactly once, so a
	 * new page needs the next free number, 15.
	 */
	public static final int FLIP_VIEW_MAIN=0;
	public static final int FLIP_VIEW_KEYPAD=1;
	public static final int FLIP_VIEW_FREQ=2;
	public static final int FLIP_VIEW_AMP=3;
	public static final int FLIP_VIEW_BW=4;
	
	/**
	 * Numbered 11 although declared among the low codes; the values are not in declaration order,
	 * so read the numbers, not the positions.
	 */
	public static final int FLIP_VIEW_BWVALUE=11;

	
	/**
	 * Continues the run at 5 and 6, then jumps to 9 and 12 to 14; the gaps at 7, 8 and 10 are
	 * filled by MARKER, PEAK and MEASURE at the end of the class.
	 */
	public static final int FLIP_VIEW_VBWRBWRATIO=5;
	public static final int FLIP_VIEW_HOLD=6;
	public static final int FLIP_VIEW_LIMIT=9;
	public static final int FLIP_VIEW_SENSITIVITY=12;
	public static final int FLIP_VIEW_SENS_BWVALUE=13;
	public static final int FLIP_VIEW_TDD=14;
	/**
	 * Two private modes, 0 and 1, visible only inside this class.
	 */
	private final static int BTM_INFO_MODE_CENTER=0;
	private final static int BTM_INFO_MODE_START=1;
	
	/**
	 * Keypad kinds: the twenty-five KEYPAD_TYPE constants take each value 0 to 24 exactly once,
	 * but not in declaration order, so check the numbers before adding one; the next free value is
	 * 25.
	 */
	public static final int KEYPAD_TYPE_FREQ=0;
	public static final int KEYPAD_TYPE_FREQ_SPAN=1;
	/**
	 * Center, start and stop take 11 to 13, after MEASURE's 10, even though they are declared
	 * beside the span code 1.
	 */
	public static final int KEYPAD_TYPE_FREQ_CENTER = 11;
	public static final int KEYPAD_TYPE_FREQ_START = 12;
	public static final int KEYPAD_TYPE_FREQ_STOP = 13;
	/**
	 * Tracking is 17, between the sensitivity codes 14 to 16 and MARKER's 18.
	 */
	public static final int KEYPAD_TYPE_FREQ_TRACKING = 17;
	public static final int KEYPAD_TYPE_REF=2;
	public static final int KEYPAD_TYPE_SCALE=3;
	public static final int KEYPAD_TYPE_ATTEN=4;
	public static final int KEYPAD_TYPE_EXOFF=5;
	public static final int KEYPAD_TYPE_VBWRBW=6;
	public static final int KEYPAD_TYPE_AVERAGE=7;
	public static final int KEYPAD_TYPE_HOLDTIME=8;
	public static final int KEYPAD_TYPE_LIMIT=9;
	public static final int KEYPAD_TYPE_MEASURE=10;
	public static final int KEYPAD_TYPE_SENSITIVITY_SPAN=14;
	public static final int KEYPAD_TYPE_SENSITIVITY_RBW=15;
	public static final int KEYPAD_TYPE_SENSITIVITY_ATTEN=16;
	public static final int KEYPAD_TYPE_MARKER=18;
	/**
	 * The six TDD codes take 19 to 24 in declaration order, the top of the keypad run.
	 */
	public static final int KEYPAD_TYPE_TDD_SPAN = 19;
	public static final int KEYPAD_TYPE_TDD_VBWRBW=20;
	public static final int KEYPAD_TYPE_TDD_GATEDELAY = 21;
	public static final int KEYPAD_TYPE_TDD_GATELENGTH = 22;
	public static final int KEYPAD_TYPE_TDD_GATEPERIOD = 23;
	public static final int KEYPAD_TYPE_TDD_VIDEOTRIGGER = 24;
	/**
	 * Action string for a broadcast; under Android's intent rules a receiver sees that broadcast
	 * only when its intent filter names the same string, so sender and filter should both use this
	 * one constant.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * Public, static and not final, so any class can change it and the change applies to every
	 * instance; it starts at 1001.
	 */
	public static int TIME_OUT = 1001;
	TextView tv_specCtr_title;
	ImageView iv_specCtr_back;
	ImageView iv_specCtrl_gradient_left, iv_specCtrl_gradient_right;
	private ImageButton ib_left, ib_right;
	RelativeLayout rl_specCtl_specView_titleback;

	
	//Slid Txt
	TextView tv_specctrl_marker_slidetext;
	LinearLayout ll_specctl_ampscale;
	
	/**
	 * Four separate ProgressDialog fields, each null until built; calling dismiss on one that is
	 * still null throws a NullPointerException, so each needs a null check before use.
	 */
	private ProgressDialog mWaitDailog;
	private ProgressDialog spectrumSetupDialog;
	private ProgressDialog DeviceConnectProgressDialog;
	private RelativeLayout rl_spc_chp_bar;
	private RelativeLayout rl_spc_chp_bar_parent;
	private ProgressDialog USBDeviceConnectProgressDialog;

	
	
	/**
	 * Static, so one PendingIntent is shared by every instance of this activity and outlives any
	 * single instance.
	 */
	private static PendingIntent mPermissionIntent;
	UsbManager mUsbManager;
	ImageView iv_marker_popup_cw,iv_marker_popup_min,iv_marker_popup_max;



	TextView tv_tdd_gatelength_title,tv_tdd_gatedelay_title,tv_tdd_gatedelay_value;
	
	

	/**
	 * A Java Thread can be started only once; a second start throws IllegalThreadStateException,
	 * so each run needs a new Thread object.
	 */
	private Thread specThread;

	


	//--------------------SharedPreferences----------------------
	SharedPreferences mSP;

	SoundEffect mSound;
	SoundPool mSoundPool;
	int soundId_tick;

	Typeface robo_bold, robo_light, robo_medium, robo_regular;
	
	//--------------BOTTOM MENU INFORMATIOn ---------------------------------
	RelativeLayout rl_specctr_btm_info, rl_btminfo1_start, rl_btminfo2_center, rl_btminfo3_stop, rl_btminfo4_span,
			rl_btminfo5_rbw, rl_btminfo6_atten, rl_btminfo7_preamp,rl_btminfo6_autopreamp;
	TextView tv_specCtl_info_start, tv_specCtl_info_stop, tv_specCtl_info_center, tv_specCtl_info_span,
			tv_specCtl_info_rbw, tv_specCtl_info_atten;
	TextView tv_specCtl_info_start_v, tv_specCtl_info_stop_v, tv_specCtl_info_center_v, tv_specCtl_info_span_v,
			tv_specCtl_info_rbw_v, tv_specCtl_info_atten_v;
	TextView tv_specCtl_chp, tv_specCtl_chp_bw;


	RelativeLayout rl_marker_tabm_title_m, rl_marker_tabm_title_p, rl_marker_tabp_title_m,
			rl_marker_tabp_title_p;
	TextView tv_marker_tabm_title_m, tv_marker_tabm_title_p, tv_marker_tabp_title_m, tv_marker_tabp_title_p;
	TextView tv_marker_tabp_ms;
	RelativeLayout rl_measure_tabt_title_t, rl_measure_tabt_title_bw, rl_measure_tabbw_title_t,
			rl_measure_tabbw_title_bw;
	RelativeLayout rl_sensitivity_mode;
	TextView tv_sensitivity_mode;

	RelativeLayout rl_sensitivity_span;
	TextView tv_sensitivity_span;

	RelativeLayout rl_sensitivity_atten;
	TextView tv_sensitivity_atten;

	RelativeLayout rl_sensitivity_rbw;
	TextView tv_sensitivity_rbw;

	RelativeLayout rl_sensitivity_sweep;

	RelativeLayout rl_sensitivity_preamp;

	RelativeLayout rl_specctrl_preamp_block;

	/**
	 * Four java.util.Timer fields; each Timer runs its tasks on its own background thread, not the
	 * UI thread, and once cancelled it cannot schedule again, so a fresh Timer is needed after
	 * each cancel.
	 */
	private Timer timer;
	private Timer timer_spec;
	private Timer timer_livefeed;
	private Timer timer_minmax;
	private ChartService_spectrum_control mService;
	private RelativeLayout mMainCurveLayout;
	private GraphicalView mView;
	/**
	 * A Handler runs posted work on the thread whose Looper it is bound to; Android views may only
	 * be touched on the UI thread, so work from the timers or the thread above has to reach views
	 * that way.
	 */
	private Handler mHandler;
	

	private HorizontalScrollView specControlMenu;
	private ViewFlipper btmFlipper;
	RelativeLayout rl_peak_ms;
	TextView tv_peak_ms;
	RelativeLayout rl_peak_ap;
	TextView tv_peak_ap;
	ImageView iv_peak_always;
	RelativeLayout rl_peak_ps;
	TextView tv_peak_ps;
	RelativeLayout rl_peak_np;
	TextView tv_peak_np;
	RelativeLayout rl_peak_npl;
	TextView tv_peak_npl;
	RelativeLayout rl_peak_npr;
	TextView tv_peak_npr;
	RelativeLayout rl_peak_ActiveM;
	TextView tv_peak_activeM_t;
	TextView tv_peak_activeM;
	TextView tv_peak_title;
	RelativeLayout rl_marker_tabm_center;
	RelativeLayout rl_marker_tabm_start;
	RelativeLayout rl_marker_tabm_stop;
	TextView tv_marker_tabm_center;
	TextView tv_marker_tabm_start;
	TextView tv_marker_tabm_stop;
	RelativeLayout rl_measure_chp;
	TextView tv_measure_chp;
	RelativeLayout rl_measure_max;
	TextView tv_measure_max;
	RelativeLayout rl_measure_bw;
	TextView tv_measure_bw;
	TextView tv_measure_bw_value;
	RelativeLayout rl_measure_rssi;
	TextView tv_measure_rssi;
	RelativeLayout rl_measure_tracking;
	TextView tv_measure_tracking;
	TextView tv_measure_tracking_value;
	RelativeLayout rl_bottom_main_freq;
	RelativeLayout rl_hold_min;
	TextView tv_hold_min;
	RelativeLayout rl_hold_max;
	TextView tv_hold_max;
	RelativeLayout rl_hold_cw;
	TextView tv_hold_cw;
	TextView tv_hold_title;
	TextView tv_bottom_main_autoscale;
	private RelativeLayout iv_specctr_autoscale;
	RelativeLayout rl_bottom_main_amp;
	RelativeLayout rl_amp_ref;
	RelativeLayout rl_amp_scale;
	RelativeLayout rl_amp_atten;
	RelativeLayout rl_amp_exoff;
	TextView tv_specCtrl_preamp;
	TextView tv_specCtrl_preamp_v, tv_specCtrl_preamp2_v;
	ImageView iv_amp_autopreamp;
	RelativeLayout rl_amp_preamp2;
	ImageView iv_measure_exit;
	RelativeLayout rl_limit_edit;
	RelativeLayout rl_limit_edit_btn;
	RelativeLayout rl_bottom_main_limit;
	RelativeLayout rl_bwR_0003, rl_bwR_001, rl_bwR_003, rl_bwR_01, rl_bwR_03, rl_bwR_1;
	TextView tv_bwR_0003, tv_bwR_001, tv_bwR_003, tv_bwR_01, tv_bwR_03, tv_bwR_1;
	ImageView iv_bwR_exit;
	TextView tv_bw_vbw;
	TextView tv_bw_rbw2;
	TextView tv_bw_vbw2;
	TextView tv_bw_title;
	RelativeLayout rl_bottom_main_bw;
	ImageView iv_vbw_auto;
	ImageView iv_rbw_auto;
	ImageView iv_bwV_exit;
	RelativeLayout rl_bwV_1;
	RelativeLayout rl_bw_rbw;
	TextView tv_bw_rbw;
	RelativeLayout rl_bottom_main_hold;
	TextView tv_bottom_main_hold;
	ImageView iv_peak_exit, iv_hold_exit, iv_marker_exit, iv_limit_exit, iv_bw_exit, iv_bottom_exit_freq,
			iv_bottom_exit_amp, iv_tdd_exit;
	RelativeLayout rl_bottom_main_peak;
	RelativeLayout rl_amp_autopreamp;
	ImageView iv_amp_preamp2;
	ImageView iv_amp_preamp;
	TextView tv_amp_preamp;
	TextView tv_bottom_main_limit;
	ImageView iv_limit_switch;
	RelativeLayout rl_bottom_main_marker;
	RelativeLayout rl_bw_avg;
	TextView tv_bw_avg;
	TextView tv_bw_avg1;
 
	ImageView iv_amp_atten, iv_amp_exoff;
	TextView tv_amp_ref, tv_amp_scale, tv_amp_atten, tv_amp_exoff;

	RelativeLayout rl_hold_time;
	TextView tv_hold_time;
	TextView tv_spectrumhold;
	RelativeLayout rl_spectrumhold_set;
	TextView tv_spectrumhold_set;

	TextView tv_specCtr_measuremode;
	
	
	
	//---------------Sensitivity Mode-------------------------------
	ImageView iv_sensitivity_exit;
	ImageView iv_sensitivity_atten_switch;
	ImageView iv_sensitivity_preamp_switch;
	ImageView iv_sensitivity_rbw_auto;
	ImageView iv_sensitivity_mode_switch;

	RelativeLayout rl_marker_popup;
	/**
	 * Layout params held in a field, so the popup's size or margins can be changed later and
	 * reapplied to the view with setLayoutParams.
	 */
	private RelativeLayout.LayoutParams rl_marker_popup_layparam;
	TextView tv_marker_title, tv_marker_popup_cw, tv_marker_popup_min, tv_marker_popup_max;
	TextView tv_center,tv_span, tv_start, tv_stop, tv_center1, tv_span1, tv_start1, tv_stop1,tv_amp_title;
	TextView tv_bottom_main_freq, tv_bottom_main_amp, tv_bottom_main_bw, tv_bottom_main_peak,
			tv_bottom_main_measure, tv_bottom_main_tdd;
	TextView tv_bottom_main_marker, tv_bottom_main_sensitivity;
	RelativeLayout rl_bottom_main_measure;
	RelativeLayout rl_bottom_main_tdd;

	RelativeLayout rl_freq_start, rl_freq_stop, rl_freq_center, rl_freq_span;
	TextView tv_limit_title, tv_limit_value, tv_limit_dbm;
	ImageView iv_keypad_exit, iv_keypad_ghz, iv_keypad_mhz, iv_keypad_khz, iv_keypad_hz, iv_keypad_del,
			iv_keypad_enter, iv_keypad_minus, iv_keypad_dot;
	TextView tv_keypad_value, tv_keypad_unit, tv_keypad_title;
	RelativeLayout rl_bottom_main_sensitivity;

	TextView tv_freq_title,tv_sweep_title;
	ImageView iv_sweep_switch;
	RelativeLayout rl_specctr_marker_tabp_left, rl_specctr_marker_tabp_peak, rl_specctr_marker_tabp_right;


	/**
	 * Non-final and unassigned here, so these three strings are null until set at runtime, unlike
	 * the MARKER_ON codes above, which are compile-time constants.
	 */
	String TRACE_MAX;
	String TRACE_MIN;
	String TRACE_CW;

	TextView tv_bwR_title;
	
	TextView tv_amp_atten1, tv_amp_exoff1, tv_amp_ref1, tv_amp_scale1;
	TextView tv_measure_title;
	RelativeLayout rl_measure_tracking_right, rl_tdd_gatedelay_right, rl_tdd_gatelength_right;
	RelativeLayout rl_measure_tracking_left, rl_tdd_gatedelay_left, rl_tdd_gatelength_left;
	/**
	 * These fourteen plus rl_bwV_1 above make fifteen, matching the fifteen rl_sensitivity_bwV_
	 * fields below suffix for suffix.
	 */
	RelativeLayout rl_bwV_10, rl_bwV_100, rl_bwV_1k, rl_bwV_10k, rl_bwV_100k, rl_bwV_1m, rl_bwV_3, rl_bwV_30,
			rl_bwV_300, rl_bwV_3k, rl_bwV_30k, rl_bwV_300k, rl_bwV_3m, rl_bwV_auto;
	TextView tv_bwV_title, tv_bwV_1_u, tv_bwV_10, tv_bwV_10_u, tv_bwV_100, tv_bwV_100_u, tv_bwV_1k, tv_bwV_1k_u,
			tv_bwV_10k, tv_bwV_10k_u, tv_bwV_100k, tv_bwV_100k_u, tv_bwV_1m, tv_bwV_1m_u, tv_bwV_auto, tv_bwV_3,
			tv_bwV_3_u, tv_bwV_30, tv_bwV_30_u, tv_bwV_300, tv_bwV_300_u, tv_bwV_3k, tv_bwV_3k_u, tv_bwV_30k,
			tv_bwV_30k_u, tv_bwV_300k, tv_bwV_300k_u, tv_bwV_3m, tv_bwV_3m_u, tv_bwV_1;
	RelativeLayout rl_bw_vbw;
	RelativeLayout rl_bw_rbwvbw;
	TextView tv_bw_rbwvbw;
	TextView tv_bw_rbwvbw1;
	RelativeLayout rl_sensitivity_bwV_1, rl_sensitivity_bwV_10, rl_sensitivity_bwV_100, rl_sensitivity_bwV_1k,
			rl_sensitivity_bwV_10k, rl_sensitivity_bwV_100k, rl_sensitivity_bwV_1m, rl_sensitivity_bwV_3,
			rl_sensitivity_bwV_30, rl_sensitivity_bwV_300, rl_sensitivity_bwV_3k, rl_sensitivity_bwV_30k,
			rl_sensitivity_bwV_300k, rl_sensitivity_bwV_3m, rl_sensitivity_bwV_auto;
	RelativeLayout rl_tdd_mode, rl_tdd_videotrigger, rl_tdd_gateperiod, rl_tdd_gatelength,
			rl_tdd_gatedelay, rl_tdd_gatedsweep_status, rl_tdd_stdsignal;
	ImageView iv_tdd_stdsignal_switch;
	ImageView iv_tdd_switch, iv_tdd_period_auto, iv_tdd_sequence_icon;
	ImageView iv_sensitivity_sweep_switch;
	private TextView tv_strclt_gtsweepIcon;
	TextView tv_sensitivity_span_title;
	RelativeLayout rl_sensitivity_apply;
	TextView tv_sensitivity_apply;
	TextView tv_sensitivity_atten_title;
	TextView tv_sensitivity_mode_title;
	TextView tv_sensitivity_preamp_title;
	TextView tv_sensitivity_rbw_title;
	TextView tv_sensitivity_sweep_title;
	RelativeLayout rl_specCtl_gatedsweep_seq_popup_backgound;
	RelativeLayout rl_tdd_sequence;
	private RelativeLayout.LayoutParams rl_tdd_sequence_layparam;
	RelativeLayout rl_tdd_tabd_title_length;
	RelativeLayout rl_tdd_tabd_title_video;
	RelativeLayout rl_tdd_tabl_title_delay, rl_tdd_tabl_title_video;
	RelativeLayout rl_tdd_tabv_title_delay, rl_tdd_tabv_title_length;
	private ViewFlipper measureTabFlipper;
	private ViewFlipper markerTabFlipper;
	RelativeLayout rl_specctrl_tdd_block;
	TextView tv_hold_time1;
	
	RelativeLayout rl_tdd_sequence_icon;
	private RelativeLayout.LayoutParams rl_tdd_sequence_icon_layparam;
	
	ImageView iv_sensitivity_bwR_exit, iv_tdd_sequence_close;
	private ViewFlipper tddTabFlipper;
 
	/**
	 * Public int fields with no initializer, so they read 0 until assigned.
	 */
	public int btnRes_OFF, btnRes_ON, btnlimit_OFF, btnlimit_ON;
	/**
	 * Instance string labels with no initializer; each is null until assigned, and concatenating
	 * one before then yields the text null.
	 */
	String STR_EXTOFF, STR_RBW, STR_VBW, STR_AVERAGE, STR_LIMIT, STR_REF, STR_CENTERFREQ, STR_SPAN, STR_STARTFREQ,
			STR_STOPFREQ, STR_ATTEN, STR_PREAMP, STR_PREAMP2, STR_MARKER, STR_HOLD, STR_SCALE, STR_PEAK, STR_MEASURE,
			STR_MARKER_SET, STR_TRACKING, STR_SWEEP;
	String STR_GATE_DELAY,STR_VBWRBW,STR_GATE_PERIOD,STR_GATE_LENGTH,
		STR_EXTOFFMODE,STR_ATTENMODE,STR_VBWMODE,STR_RBWMODE, STR_MEASUREBW;
	
	/**
	 * Marker actions: with the five MACTION codes below, they take each value 0 to 5 exactly once.
	 */
	public static final int MACTION_ALWAYS_PEAK=5;
	/**
	 * The three remaining page codes, 8, 10 and 7, complete the FLIP_VIEW run of 0 to 14 started
	 * near the top.
	 */
	public static final int FLIP_VIEW_PEAK = 8;
	public static final int FLIP_VIEW_MEASURE = 10;
	public static final int FLIP_VIEW_MARKER = 7;
	
	public static final int MACTION_PEAK_SEARCH=0;
	public static final int MACTION_NEXT_PEAK=1;
	public static final int MACTION_NEXT_PEAK_LEFT=3;
	/**
	 * Right is 2 and left is 3, the reverse of their declaration order, so code should compare
	 * against the names rather than assume the order they appear in.
	 */
	public static final int MACTION_NEXT_PEAK_RIGHT=2;
	public static final int MACTION_MIN_SEARCH=4;
	
}
