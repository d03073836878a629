package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.usb.UsbManager;
import android.media.SoundPool;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import java.util.Timer;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsFPS;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

import org.achartengine.GraphicalView;

/**
 * Activity that keeps references to its spectrum screen's views, dialogs, sound and timers. The
 * view references are only valid while this activity's view hierarchy exists. Holding them after
 * onDestroy keeps that whole hierarchy in memory.
 */
public class SpectrumControl extends AppCompatActivity {
    private Toolbar mToolbar;
    /**
     * getSupportActionBar() returns null until setSupportActionBar() has been called with the
     * toolbar, so this stays null until that call has run.
     */
    private ActionBar mActionBar;
    private LinearLayout ll_specctl_ampscale;
    /**
     * An AChartEngine chart view. It draws only when repainted, so changing the chart data alone
     * does not update the screen until repaint() is called.
     */
    private GraphicalView mView;
    /**
     * edit().apply() writes to disk asynchronously, while commit() blocks the calling thread until
     * the write finishes. Choose between them per call site.
     */
    private SharedPreferences mSP;
    private ChartService_spectrum_control mSpectrumChartService;
    private RelativeLayout mMainCurveLayout;
    private HorizontalScrollView specControlMenu;
    private TextView mTvPeakDebug;
    private MapsFPS mPeakDebugFps;
    /**
     * All five dialogs belong to this activity's window. They must be shown and dismissed on the
     * UI thread. They must be dismissed before the activity is destroyed, or Android reports a
     * leaked window.
     */
    private ProgressDialog mUsbConnectDialog;
    private ProgressDialog mSpectrumSetupDialog;
    private ProgressDialog mTDDSettingToggleDialog;
    private ProgressDialog mGatedSweepToggleDialog;
    private ProgressDialog mConnectDialog;

    private boolean mSkipGpsLockDebug;
    /**
     * Obtained through getSystemService. Listing devices needs no permission, but opening a device
     * needs the user's USB permission for that device.
     */
    private UsbManager mUsbManager;
    private SoundEffect mSound;
    /**
     * An int handle of the kind SoundPool uses for loaded sounds. Such a handle is only meaningful
     * to the SoundPool that issued it.
     */
    private int mSoundIdTick;
    /**
     * A SoundPool holds native audio resources until release() is called. After release(), neither
     * this pool nor any id it issued may be used again.
     */
    private SoundPool mSoundPool;


    /**
     * Typeface objects are immutable, so these four can be shared by any number of TextViews.
     */
    private Typeface robo_bold;
    private Typeface robo_regular;
    private Typeface robo_light;
    private Typeface robo_medium;
    private ImageView iv_bottom_exit_freq;
    private RelativeLayout rl_peak_np;
    private RelativeLayout rl_peak_npl;
    private RelativeLayout rl_peak_npr;
    private RelativeLayout rl_peak_ps;
    private RelativeLayout rl_peak_ms;
    private RelativeLayout rl_peak_ap;
    private RelativeLayout rl_peak_ActiveM;
    private TextView tv_peak_np;
    private TextView tv_peak_npl;
    private TextView tv_peak_npr;
    private TextView tv_peak_ps;
    private TextView tv_peak_ms;
    private TextView tv_peak_ap;
    private TextView tv_peak_activeM;
    private TextView tv_marker_popup_max;
    private TextView tv_marker_popup_min;
    private TextView tv_marker_popup_cw;
    private ImageView iv_marker_popup_max;
    private ImageView iv_marker_popup_min;
    private ImageView iv_marker_popup_cw;

    private RelativeLayout rl_freq_center ;
    private RelativeLayout rl_freq_span ;
    private RelativeLayout rl_freq_start ;
    private RelativeLayout rl_freq_stop ;

    private TextView tv_center;      private TextView tv_center1;
    private TextView tv_span;        private TextView tv_span1;

    private RelativeLayout rl_specctr_marker_tabp_left;    private RelativeLayout rl_specctr_marker_tabp_right;
    private RelativeLayout rl_specctr_marker_tabp_peak;
    /**
     * A ViewFlipper shows one child at a time. setDisplayedChild takes an index into its children,
     * so adding or reordering children in the layout shifts every index used with it.
     */
    private ViewFlipper markerTabFlipper;
    private ViewFlipper measureTabFlipper;

    private RelativeLayout rl_marker_tabm_center ;
    private RelativeLayout rl_marker_tabm_start ;
    private RelativeLayout rl_marker_tabm_stop ;


    private TextView tv_marker_tabm_center;
    private TextView tv_marker_tabm_start;
    private TextView tv_marker_tabm_stop;

    private RelativeLayout rl_marker_tabm_title_p ;    private TextView tv_marker_tabm_title_p;
    private RelativeLayout rl_marker_tabm_title_m ;    private TextView tv_marker_tabm_title_m;

    private RelativeLayout rl_marker_tabp_title_p ;    private TextView tv_marker_tabp_title_p;
    private RelativeLayout rl_marker_tabp_title_m ;    private TextView tv_marker_tabp_title_m;
    private TextView tv_marker_tabp_ms;


    private RelativeLayout rl_amp_ref;                   private TextView tv_amp_ref;               private TextView tv_amp_ref1;
    private RelativeLayout rl_amp_scale;                 private TextView tv_amp_scale;             private TextView tv_amp_scale1;
    private RelativeLayout rl_amp_atten;                 private TextView tv_amp_atten;             private TextView tv_amp_atten1;
    private RelativeLayout rl_amp_exoff;                 private TextView tv_amp_exoff;             private TextView tv_amp_exoff1;
    private RelativeLayout rl_amp_autopreamp;            private ImageView iv_amp_preamp;           private TextView tv_amp_preamp;
    private RelativeLayout rl_amp_preamp2;               private ImageView iv_amp_preamp2;
    private ImageView iv_amp_atten;                      private ImageView iv_amp_autopreamp;       private ImageView iv_amp_exoff;

    private RelativeLayout rl_sensitivity_span;
    private TextView tv_sensitivity_span_title;          private TextView tv_sensitivity_span;

    private RelativeLayout rl_sensitivity_rbw;
    private TextView tv_sensitivity_rbw_title;           private TextView tv_sensitivity_rbw;
    private ImageView iv_sensitivity_rbw_auto;

    private RelativeLayout rl_sensitivity_atten;
    private TextView tv_sensitivity_atten_title;         private TextView tv_sensitivity_atten;
    private ImageView iv_sensitivity_atten_switch;

    private RelativeLayout rl_sensitivity_sweep;
    private TextView tv_sensitivity_sweep_title;
    private ImageView iv_sensitivity_sweep_switch;

    private RelativeLayout rl_specctrl_preamp_block;
    private RelativeLayout rl_specctrl_tdd_block;
    private RelativeLayout rl_specctrl_tdd_block_rev;
    private RelativeLayout rl_btminfo7_preamp;
    private RelativeLayout rl_btminfo6_atten;
    private RelativeLayout rl_btminfo6_autopreamp;
    private RelativeLayout rl_btminfo8_preamp2;

    private RelativeLayout rl_sensitivity_mode;
    private TextView tv_sensitivity_mode_title;          private TextView tv_sensitivity_mode;
    private ImageView iv_sensitivity_mode_switch;

    private RelativeLayout rl_sensitivity_preamp;
    private TextView tv_sensitivity_preamp_title;
    private ImageView iv_sensitivity_preamp_switch;

    private RelativeLayout rl_sensitivity_apply;
    private TextView tv_sensitivity_apply;
    private ImageView iv_sensitivity_exit;

    private RelativeLayout rl_hold_time;                 private TextView tv_hold_time;             private TextView tv_hold_time1;
    private RelativeLayout rl_hold_max;                  private TextView tv_hold_max;
    private RelativeLayout rl_hold_min;                  private TextView tv_hold_min;
    private RelativeLayout rl_hold_cw;                   private TextView tv_hold_cw;

    private RelativeLayout rl_bw_rbw;                    private TextView tv_bw_rbw;                private TextView tv_bw_rbw2;
    private RelativeLayout rl_bw_vbw;                    private TextView tv_bw_vbw;                private TextView tv_bw_vbw2;
    private RelativeLayout rl_bw_rbwvbw;                 private TextView tv_bw_rbwvbw;             private TextView tv_bw_rbwvbw1;
    private RelativeLayout rl_bw_avg;                    private TextView tv_bw_avg;                private TextView tv_bw_avg1;

    private RelativeLayout rl_marker_popup;
    /**
     * Held so the popup's position or size can be changed later. Editing the fields of a
     * LayoutParams has no effect until it is passed back through setLayoutParams or a layout is
     * requested.
     */
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;

    private RelativeLayout rl_bottom_main_freq;   private TextView tv_bottom_main_freq;
    private RelativeLayout rl_bottom_main_amp;   private TextView tv_bottom_main_amp;
    private RelativeLayout rl_bottom_main_bw;   private TextView tv_bottom_main_bw;
    private RelativeLayout rl_bottom_main_measure;   private TextView tv_bottom_main_measure;
    private RelativeLayout rl_bottom_main_marker;   private TextView tv_bottom_main_marker;
    private RelativeLayout rl_bottom_main_peak;       private TextView tv_bottom_main_peak;

    private TextView tv_bottom_main_autoscale;
    private RelativeLayout rl_bottom_main_limit;        private TextView tv_bottom_main_limit;
    private RelativeLayout rl_bottom_main_sensitivity;  private TextView tv_bottom_main_sensitivity;
    private RelativeLayout rl_bottom_main_tags;     private TextView tv_bottom_main_tags;
    private RelativeLayout rl_bottom_main_hold;     private TextView tv_bottom_main_hold;
    private RelativeLayout rl_bottom_main_tdd;      private TextView tv_bottom_main_tdd;

    private ImageView iv_bottom_exit_amp;


    private TextView tv_freq_title;
    private TextView tv_amp_title;
    private TextView tv_bw_title;
    private TextView tv_measure_title;             private ImageView iv_measure_exit;
    private TextView tv_marker_title;
    private TextView tv_peak_title;                private ImageView iv_peak_exit;

    private TextView tv_limit_title;               private ImageView iv_limit_exit;
    private TextView tv_hold_title;
    private RelativeLayout rl_tdd_tabv_title_length;     private RelativeLayout rl_tdd_tabv_title_delay;
    private RelativeLayout rl_tdd_tabd_title_video;     private RelativeLayout rl_tdd_tabd_title_length;
    private RelativeLayout rl_tdd_tabl_title_video;     private RelativeLayout rl_tdd_tabl_title_delay;



    private RelativeLayout rl_btminfo1_start ;              private TextView tv_specCtl_info_start;     private TextView tv_specCtl_info_start_v;
    private RelativeLayout rl_btminfo3_stop ;               private TextView tv_specCtl_info_stop;      private TextView tv_specCtl_info_stop_v;
    private RelativeLayout rl_btminfo2_center ;             private TextView tv_specCtl_info_center;      private TextView tv_specCtl_info_center_v;
    private RelativeLayout rl_btminfo4_span ;             private TextView tv_specCtl_info_span;       private TextView tv_specCtl_info_span_v;
    private RelativeLayout rl_btminfo5_rbw ;              private TextView tv_specCtl_info_rbw;         private TextView tv_specCtl_info_rbw_v;
    private TextView tv_specCtl_info_atten;    private TextView tv_specCtl_info_atten_v;

    private TextView tv_specCtrl_preamp;        private TextView tv_specCtrl_preamp_v;
    private TextView tv_specCtrl_preamp2;        private TextView tv_specCtrl_preamp2_v;


    private TextView tv_specCtr_measuremode,tv_specCtr_title;
    private ImageView iv_specCtr_back;

    private RelativeLayout rl_sepcCtl_info_markerarea;

     private RelativeLayout rl_specCtl_gatedsweep_seq_popup_backgound;

    private RelativeLayout rl_spc_chp_bar;
    private RelativeLayout rl_spc_chp_bar_parent;
    private TextView tv_specCtl_chp;

    private TextView tv_specCtl_chp_bw;

    private  RelativeLayout rl_measure_chp;      private  TextView tv_measure_chp;
    private  RelativeLayout rl_measure_bw;       private  TextView tv_measure_bw;        private TextView tv_measure_bw_value;
    private  RelativeLayout rl_measure_rssi;      private  TextView tv_measure_rssi;
    private  RelativeLayout rl_measure_max;        private  TextView tv_measure_max;
    private  RelativeLayout rl_measure_tracking;   private  TextView tv_measure_tracking;  private TextView tv_measure_tracking_value;
    private  RelativeLayout rl_measure_tracking_left;   private  RelativeLayout rl_measure_tracking_right;

    private RelativeLayout rl_measure_tabbw_title_bw;     private RelativeLayout rl_measure_tabbw_title_t;
    private RelativeLayout rl_measure_tabt_title_bw;      private RelativeLayout rl_measure_tabt_title_t;


    private ImageView iv_tdd_gatedelay_selection;

    private ImageView iv_tdd_period_auto;

    private ImageView iv_tdd_dualgate;

    private ViewFlipper tddTabFlipper ;


    private ViewFlipper tddTabFlipper_Rev ;


    private RelativeLayout rl_tdd_gatedelay_left ;
    private RelativeLayout rl_tdd_gatelength_left;
    private RelativeLayout rl_tdd_gatedelay_right ;
    private RelativeLayout rl_tdd_gatelength_right;
    private RelativeLayout rl_tdd_gatedelay_selection;
    private RelativeLayout rl_tdd_gatedelay;
    private RelativeLayout rl_tdd_gatelength;
    private RelativeLayout rl_tdd_gateperiod;


    private HorizontalScrollView hscrollview_tdd_rev ;

    private RelativeLayout rl_tdd_mode;    private ImageView iv_tdd_switch;
    private RelativeLayout rl_tdd_mode_rev;    private ImageView iv_tdd_switch_rev;

    private RelativeLayout rl_tdd_stdsignal;    private ImageView iv_tdd_stdsignal_switch;
    private RelativeLayout rl_tdd_stdsignal_rev;


    private RelativeLayout rl_tdd_videotrigger;
    private RelativeLayout rl_tdd_videotrigger_rev;

    private RelativeLayout rl_tdd_zerospantime;
    private RelativeLayout rl_tdd_dualgate;

    private ImageView iv_tdd_exit;

    private ImageView iv_tdd_exit_rev;


    private RelativeLayout rl_tdd_blankarea_rev;
    private RelativeLayout rl_tdd_blankarea1_rev;
    private RelativeLayout rl_tdd_delaylength_area_rev;


    private RelativeLayout rl_specctrl_tdd_exit_rev;


    private RelativeLayout rl_tdd_sequence;
    /**
     * Same rule as the marker popup params: changes take effect only after the params are
     * reapplied to the view.
     */
    private RelativeLayout.LayoutParams rl_tdd_sequence_layparam;
    private RelativeLayout rl_tdd_sequence_icon;
    /**
     * Reapplying these params is needed separately from the sequence params above, since they
     * belong to a different view.
     */
    private RelativeLayout.LayoutParams rl_tdd_sequence_icon_layparam;
    private ImageView iv_tdd_sequence_icon;

    private ImageView iv_tdd_sequence_close;

    /**
     * A Spinner reports its initial selection to the OnItemSelectedListener once it is laid out,
     * so the listener may run without any user action.
     */
    private Spinner spinner_tags_tech;

    private ViewFlipper tagsTabFlipper ;
    private RelativeLayout rl_tags_tab_title_ltetddconfig ;
    private RelativeLayout rl_tags_tab_title_tddconfig ;
    private RelativeLayout rl_tags_tab_title_gatewindow ;
    private RelativeLayout rl_tags_tab_title_ssbautosearch ;

    private RelativeLayout rl_tags_search;
    private RelativeLayout rl_tags_search_stop;
    private RelativeLayout rl_tags_ssb_autosearch_stop;
    private RelativeLayout rl_tags_lte_search_stop;
    private RelativeLayout rl_tags_ssb_autosearch;


    private RelativeLayout rl_tags_slotno;
    private RelativeLayout rl_tags_gscn;
    private RelativeLayout rl_tags_startsymbolno;
    private RelativeLayout rl_tags_pattern2slot;
    private RelativeLayout rl_tags_uplinkslot;
    private RelativeLayout rl_tags_uplinksymbol,rl_tags_downlinksymbol;
    private RelativeLayout rl_tags_downlinkslot;
    private RelativeLayout rl_tags_symbolwidth;
    private RelativeLayout rl_tags_ssb_frequency;

    private RelativeLayout rl_tags_spectrum_tagsync;


    private ImageView iv_tags_search_progress;
    private ImageView iv_tags_exit;
    private ImageView iv_tags_lte_search_progress;
    private ImageView iv_tags_ssbautosearch_progress;

    private RelativeLayout rl_tags_lte_search;
    private RelativeLayout rl_tags_lte_bandwidth;
    /**
     * A java.util.Timer runs its tasks on one background thread of its own. Views must not be
     * touched directly from those tasks; updates have to be posted to the UI thread.
     */
    private Timer mChartTimer;
    /**
     * Once cancel() has been called, a Timer rejects new tasks with IllegalStateException.
     * Restarting the work therefore needs a new Timer instance. The same holds for the other
     * timers here.
     */
    private Timer mTAGS_AutoSearchTimer;

    private Spinner spinner_tdd_tech;
    /**
     * Public and mutable, so any code holding a reference to this activity can change it. Nothing
     * in this class guards the values it may take.
     */
    public int btnlimit_ON;

    /**
     * Each live Timer keeps its own thread. Unless it is cancelled when the activity finishes,
     * that thread keeps running and keeps alive whatever its tasks reference.
     */
    private Timer mMinMaxTimer ;


    private ImageView iv_spec_setup_load;
    private ImageView iv_spec_setup_save;




    private RelativeLayout rl_spectrumhold_set;
    private ImageView iv_hold_exit;
    private ImageButton ib_right,ib_left;


    private ImageView iv_specCtrl_gradient_right,iv_specCtrl_gradient_left;
    private RelativeLayout rl_specctr_btm_info,rl_specctr_autoscale;

    private ImageView iv_marker_exit;


    private ImageView iv_limit_switch;
    private ImageView iv_peak_always;
    private ImageView iv_tdd_period_auto_rev;

    private RelativeLayout rl_tdd_gateperiod_rev;
    private RelativeLayout rl_tdd_gatedelay_left_rev;
    private RelativeLayout rl_tdd_gatelength_left_rev;
    private RelativeLayout rl_tdd_gatedelay_rev;
    private RelativeLayout rl_tdd_gatelength_rev;
    private RelativeLayout rl_tdd_gatedelay_right_rev;
    private RelativeLayout rl_tdd_gatelength_right_rev;


    private RelativeLayout rl_tdd_tabv_title_length_rev;     private RelativeLayout rl_tdd_tabv_title_delay_rev;
    private RelativeLayout rl_tdd_tabd_title_video_rev;     private RelativeLayout rl_tdd_tabd_title_length_rev;
    private RelativeLayout rl_tdd_tabl_title_video_rev;     private RelativeLayout rl_tdd_tabl_title_delay_rev;


    private ImageView iv_bw_exit;
    private ImageView iv_bwR_exit;
    private ImageView iv_bwV_exit;


    private RelativeLayout rl_specCtl_specView_titleback;

    private ImageView iv_keypad_enter,iv_keypad_del;
    private ImageView iv_keypad_exit,iv_keypad_dot,iv_keypad_minus;
    private ImageView iv_keypad_ghz;
    private ImageView iv_keypad_mhz;
    private ImageView iv_keypad_khz;
    private ImageView iv_keypad_hz;

    private TextView tv_keypad_title, tv_keypad_value, tv_keypad_unit ;


    private RelativeLayout rl_limit_edit;            private TextView tv_limit_dbm;    private TextView tv_limit_value;
    private RelativeLayout rl_limit_edit_btn;

    private ImageView iv_sweep_switch;


    private RelativeLayout rl_bwV_1k;  private TextView tv_bwV_1k, tv_bwV_1k_u;
    private RelativeLayout rl_bwV_3k;  private TextView tv_bwV_3k, tv_bwV_3k_u;
    private RelativeLayout rl_bwV_10k;  private TextView tv_bwV_10k, tv_bwV_10k_u;
    private RelativeLayout rl_bwV_30k;  private TextView tv_bwV_30k, tv_bwV_30k_u;
    private RelativeLayout rl_bwV_100k;  private TextView tv_bwV_100k, tv_bwV_100k_u;
    private RelativeLayout rl_bwV_300k;  private TextView tv_bwV_300k, tv_bwV_300k_u;
    private RelativeLayout rl_bwV_1m;  private TextView tv_bwV_1m, tv_bwV_1m_u;
    private RelativeLayout rl_bwV_3m;  private TextView tv_bwV_3m, tv_bwV_3m_u;
    private RelativeLayout rl_bwV_1;  private TextView tv_bwV_1, tv_bwV_1_u;
    private RelativeLayout rl_bwV_3;  private TextView tv_bwV_3, tv_bwV_3_u;
    private RelativeLayout rl_bwV_10;  private TextView tv_bwV_10, tv_bwV_10_u;
    private RelativeLayout rl_bwV_30;  private TextView tv_bwV_30, tv_bwV_30_u;
    private RelativeLayout rl_bwV_100;  private TextView tv_bwV_100, tv_bwV_100_u;
    private RelativeLayout rl_bwV_300;  private TextView tv_bwV_300, tv_bwV_300_u;
    private RelativeLayout rl_bwV_60k;
    private RelativeLayout rl_bwV_120k;
    private RelativeLayout rl_bwV_240k;


    private RelativeLayout rl_bwR_0003;  private TextView tv_bwR_0003;
    private RelativeLayout rl_bwR_001;  private TextView tv_bwR_001;
    private RelativeLayout rl_bwR_01;  private TextView tv_bwR_01;
    private RelativeLayout rl_bwR_003;  private TextView tv_bwR_003;
    private RelativeLayout rl_bwR_03;  private TextView tv_bwR_03;
    private RelativeLayout rl_bwR_1;  private TextView tv_bwR_1;
    private TextView tv_bwR_title;
    private TextView  tv_bwV_title;
    private ImageView iv_rbw_auto,iv_vbw_auto;

    private RelativeLayout rl_bwV_auto;  private TextView tv_bwV_auto;

    private RelativeLayout rl_sensitivity_bwV_1;
    private RelativeLayout rl_sensitivity_bwV_3;
    private RelativeLayout rl_sensitivity_bwV_10;
    private RelativeLayout rl_sensitivity_bwV_30;
    private RelativeLayout rl_sensitivity_bwV_100;
    private RelativeLayout rl_sensitivity_bwV_300;
    private RelativeLayout rl_sensitivity_bwV_1k;
    private RelativeLayout rl_sensitivity_bwV_3k;
    private RelativeLayout rl_sensitivity_bwV_10k;
    private RelativeLayout rl_sensitivity_bwV_30k;
    private RelativeLayout rl_sensitivity_bwV_60k;
    private RelativeLayout rl_sensitivity_bwV_100k;
    private RelativeLayout rl_sensitivity_bwV_120k;
    private RelativeLayout rl_sensitivity_bwV_240k;
    private RelativeLayout rl_sensitivity_bwV_300k;
    private RelativeLayout rl_sensitivity_bwV_1m;
    private RelativeLayout rl_sensitivity_bwV_3m;
    private RelativeLayout rl_sensitivity_bwV_auto;

    private RelativeLayout rl_tdd_gatedsweep_status;
    private ImageView iv_sensitivity_bwR_exit;

    private RelativeLayout rl_bwV_tags_30k;
    private RelativeLayout rl_bwV_tags_60k;
    private RelativeLayout rl_bwV_tags_100k;
    private RelativeLayout rl_bwV_tags_120k;
    private RelativeLayout rl_bwV_tags_240k;
    private RelativeLayout rl_bwV_tags_1m;

    private RelativeLayout rl_bwV_tags_lte_1_4m;
    private RelativeLayout rl_bwV_tags_lte_3m;
    private RelativeLayout rl_bwV_tags_lte_5m;
    private RelativeLayout rl_bwV_tags_lte_10m;
    private RelativeLayout rl_bwV_tags_lte_15m;
    private RelativeLayout rl_bwV_tags_lte_20m;

}
