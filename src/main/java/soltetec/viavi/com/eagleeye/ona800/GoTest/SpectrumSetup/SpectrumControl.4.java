package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

// This file is an excerpt of a larger class. It holds the field declarations and the
// activity setup code that creates the bottom bar tab listeners.
// Members used here but declared elsewhere in the class:
//   private String mInstrumentConnectionType
//   private final SpectrumScpi mScpi
//   private void wireKeypadButtons()
//   private void wireKeypadEnter()
//   private void wireFreqMenu()
//   private void wireAmpMenu()
//   private void wireBandwidthMenu()
//   private void wireHoldMenu()
//   private void wireMarkerMenu()
//   private void wirePeakMenu()
//   private void wireLimitMenu()
//   private void wireMeasureMenu()
//   private void wireSensitivityMenu()
//   private void wireTddDualGateMenu()
//   private void wireTagsMenu()
//   private void wireBottomMenu()
//   private void initUsbManager()
//   public void applyLimitLineMode(boolean z)
//   private void changeLayoutsize()
//   private void changeTDDLayout()
//   public void setSpectrumHold()
//   public void refreshSensitivityMode(int mSensitivityMode)
//   public void setTDD_ControlEnable(boolean z)
//   public void setTDD_ENTER_SCPI()
//   public void markerPeakSearch(int i)
//   public void markerActivate(int markerNo)
//   public void refreshViewPage(int i)
//   private void refreshMeasureMode()
//   public void ComponentInit()
public class SpectrumControl extends AppCompatActivity {

    /* Controls for display and layout */
    private SoundEffect mSound;
    private Typeface robo_light, robo_medium, robo_bold, robo_regular;
    public int btnRes_ON;
    public int btnRes_OFF;
    private boolean mStatusHold = false;
    public int btnlimit_ON;
    public int btnlimit_OFF;

    /* UI tags */
    private RelativeLayout rl_spectrumhold_set;
    private TextView tv_spectrumhold_set;

    /* Tab and main flipper controllers */
    private ViewFlipper btmFlipper;

    /* Used for playing the UI touch sound effect */
    private SoundPool mSoundPool;
    private int mSoundIdTick;

    /* Tab flippers */
    private ViewFlipper markerTabFlipper;
    private ViewFlipper measureTabFlipper;
    private ViewFlipper tddTabFlipper;
    private ViewFlipper tddTabFlipper_Rev;
    private ViewFlipper tagsTabFlipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spectrum_control);
        // Keeps the display on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        btmFlipper = findViewById(R.id.specctrl_flipper);
        btmFlipper.setInAnimation(this, R.anim.slide_top_flip);
        btmFlipper.setOutAnimation(this, R.anim.slide_bottom_flip);

        markerTabFlipper = findViewById(R.id.specctrl_flipper_markertab);
        measureTabFlipper = findViewById(R.id.specctrl_flipper_trackingtab);
        tddTabFlipper = findViewById(R.id.specctrl_flipper_tddtab);
        tddTabFlipper_Rev = findViewById(R.id.specctrl_flipper_tddtab_rev);
        tagsTabFlipper = findViewById(R.id.specctrl_flipper_tagstab);

        // Queue of incoming traces
        mTraceDataQueue = new ArrayBlockingQueue<>(10);

        // Fonts
        robo_light = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");
        robo_medium = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Medium.ttf");
        robo_bold = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Bold.ttf");
        robo_regular = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");

        btnRes_ON = R.drawable.map_spectrum_control_mediumbutton_up;
        btnRes_OFF = R.drawable.map_spectrum_control_mediumbutton_off;
        btnlimit_ON = R.drawable.map_spectrum_control_limit_switch_on;
        btnlimit_OFF = R.drawable.map_spectrum_control_limit_switch_off;

        // Markers
        Arrays.fill(mMarkerEnable, false);
        Arrays.fill(mMarkerActive, false);
        Arrays.fill(mMarkerAlwaysPeak, false);
        Arrays.fill(mMarkerPosition, 250);
        Arrays.fill(mMarkerOnGraph, 0);  // marker on graph index

        // Mark all TAGS fields as updated
        Arrays.fill(mTAGS_NR_FieldUpdated, true);
        Arrays.fill(mTAGS_LTE_FieldUpdated, true);

        // Get the touch button sound effect
        mSound = new SoundEffect(mContext);
        // With one stream, starting a new tick stops one that is still playing.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        // Loading is asynchronous, so playing this id before loading finishes produces no sound.
        mSoundIdTick = mSoundPool.load(this, R.raw.blob, 1);

        // Setup hold button
        tv_spectrumhold = findViewById(R.id.tv_specCtr_spectrum_hold);
        tv_spectrumhold.setTypeface(robo_medium);
        tv_spectrumhold.setVisibility(View.GONE);
        rl_spectrumhold_set = findViewById(R.id.rl_spectrum_hold_set);
        tv_spectrumhold_set = findViewById(R.id.tv_spectrum_hold_set);
        tv_spectrumhold_set.setTypeface(robo_medium);
        rl_spectrumhold_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpectrumHold();
            }
        });

        // The tab listeners use views such as rl_bottom_main_freq, which onCreate does not look up
        // itself. They must be assigned before wireBottomBarTabs runs.
        ComponentInit();
        changeTDDLayout();

        wireBottomBarTabs();
        wireKeypadButtons();
        wireKeypadEnter();
        wireFreqMenu();
        wireAmpMenu();
        wireBandwidthMenu();
        wireHoldMenu();
        wireMarkerMenu();
        wirePeakMenu();
        wireLimitMenu();
        wireMeasureMenu();
        wireSensitivityMenu();
        wireTddDualGateMenu();
        wireTagsMenu();
        wireBottomMenu();

        // USB connection to the instrument
        initUsbManager();
    }

    private void wireBottomBarTabs() {
        // Bottom bar tabs
        tv_specCtr_measuremode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock starts true, so the first tap sends false to the instrument.
                mInstrumentScreenLock = !mInstrumentScreenLock;
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "screen lock = " + mInstrumentScreenLock);
                mInstrument.setScreenLock(mInstrumentScreenLock);
            }
        });

        rl_bottom_main_freq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frequency page is refreshed before it is shown.
                refreshViewPage(2);
                btmFlipper.setDisplayedChild(2);
            }
        });

        rl_bottom_main_amp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout size is adjusted before the amplitude page is shown.
                changeLayoutsize();
                btmFlipper.setDisplayedChild(3);
            }
        });

        RelativeLayout[] bottomRows = {rl_bottom_main_bw, rl_bottom_main_hold, rl_bottom_main_marker};
        int[] viewPages = {4, 6, 7};
        View.OnClickListener listener;

        // Rows and pages are paired by index, so both arrays must keep the same length and order:
        // bw→4, hold→6, marker→7.
        for (int i = 0; i < bottomRows.length; ++i) {
            // A per-iteration final copy, so each listener keeps its own page number rather than
            // the loop's last value.
            final int page = viewPages[i];
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btmFlipper.setDisplayedChild(page);
                }
            };
            bottomRows[i].setOnClickListener(listener);
        }

        rl_bottom_main_peak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(8);
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "active markers = " + mMarkerActiveCnt + ", min = " + mMin_graph + ", max = " + mMax_graph + ", cw = " + mCW_graph);
                // A marker count of zero means no marker is active yet, so M1 is set up here.
                if (mMarkerActiveCnt != 0) {
                    tv_peak_activeM.setText("M" + (mMarkerActiveNo+1));
                    // The peak search argument follows the active marker's always-peak flag: 5
                    // when set, 0 otherwise.
                    markerPeakSearch(mMarkerAlwaysPeak[mMarkerActiveNo] ? 5 : 0);
                }
                else {
                    // No marker active yet: enable M1 on the shown trace
                    rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                    tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));
                    mMarkerEnable[0] = true;
                    mMarkerActiveNo = 0;
                    tv_marker_m_t[0].setVisibility(View.VISIBLE);

                    // These three checks are not chained with else, so when several traces are
                    // shown the last match wins: CW over MAX over MIN. The marker then lands on
                    // that trace, using the codes 0 = CW, 1 = MIN, 2 = MAX.
                    if (mMin_graph) {
                        mSpectrumChartService.setMarkerEnable(0, true, 1);
                        mMarkerOnGraph[0] = 1;
                        tv_marker_m_t[0].setText(TRACE_MIN);
                    }
                    if (mMax_graph) {
                        mSpectrumChartService.setMarkerEnable(0, true, 2);
                        mMarkerOnGraph[0] = 2;
                        tv_marker_m_t[0].setText(TRACE_MAX);
                    }
                    if (mCW_graph) {
                        mSpectrumChartService.setMarkerEnable(0, true, 0);
                        mMarkerOnGraph[0] = 0;
                        tv_marker_m_t[0].setText(TRACE_CW);
                    }
                    // If no trace is shown, M1 is still marked enabled and its label made visible,
                    // but it is not activated and gets no peak search.
                    if (mCW_graph || mMin_graph || mMax_graph) {
                        markerActivate(0);

                        // In measure mode 2 the new marker is set to always peak, and peak search
                        // is run with argument 5 instead of 0.
                        if (mMeasureMode == 2) {
                            mMarkerAlwaysPeak[0] = true;
                            mSpectrumChartService.setMarkerAlwaysP(mMarkerActiveNo, true);
                        }
                        markerPeakSearch(mMeasureMode == 2 ? 5 : 0);

                        rl_specCtl_info_marker[0].setVisibility(View.VISIBLE);
                        tv_peak_activeM.setText("M1");
                    }
                }
            }
        });

        rl_bottom_main_limit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                btmFlipper.setDisplayedChild(9);
                // The stored limit-line state is reapplied each time the limit page opens.
                applyLimitLineMode(mPowerLimit_line_current);
            }
        });

        rl_bottom_main_measure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(10);
                // Measure mode is refreshed after switching pages, so the page shows the current
                // mode.
                refreshMeasureMode();
            }
        });

        rl_bottom_main_sensitivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(12);
                // The current sensitivity mode is pushed to the page each time it opens.
                refreshSensitivityMode(mSensitivityMode);
            }
        });

        rl_bottom_main_tdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TAGS check runs before changeTDDLayout, so the layout is left alone in TAGS
                // mode. The later checks run after it, so the layout still changes when those
                // checks refuse.
                if (mTAGS_ModeActive) {
                    Toast.makeText(SpectrumControl.this, R.string.toast_notsupportedtags, Toast.LENGTH_LONG).show();
                    return;
                }
                changeTDDLayout();
                if (mOperationClearanceMode) {
                    Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_spectrumclearance, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the exact value "false" blocks. Any other value, including one not yet read
                // from the instrument, lets the TDD page open.
                if ("false".equals(mInstrumentOptionGatedSweep)) {
                    Toast.makeText(SpectrumControl.this, getString(R.string.require_license_gss_ona), Toast.LENGTH_LONG).show();
                    return;
                }
                // The debug flag lets TDD open without a GPS lock.
                if (!(mTDD_GpsLock || mSkipGpsLockDebug)) {
                    Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_GPSlockfail_ona800, Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gated sweep = " + mTDD_GatedSweepActive + ", gps lock = " + mTDD_GpsLock);
                if (mTDD_GatedSweepActive) {
                    iv_tdd_switch_rev.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
                    mScpi.setGatedSweep(true);
                    mScpi.setGatedSweepMeasureSelect(true);
                    setTDD_ControlEnable(true);
                }
                // Runs before the TDD SCPI entry commands, and only while hold is on.
                if (mStatusHold) setSpectrumHold();
                setTDD_ENTER_SCPI();
            }
        });

        rl_bottom_main_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOperationClearanceMode) {
                    Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_spectrumclearance, Toast.LENGTH_SHORT).show();
                    return;
                }
                // As on the TDD tab, only the exact value "false" blocks.
                if (mInstrumentOptionGatedSweep.equals("false")) {
                    Toast.makeText(SpectrumControl.this, getString(R.string.require_license_gss_ona), Toast.LENGTH_LONG).show();
                    return;
                }
                btmFlipper.setDisplayedChild(16);
                refreshMeasureMode();
            }
        });
    }

    /* Spectrum chart */
    private ChartService_spectrum_control mSpectrumChartService;
    final Context mContext = this;

    /* Instrument; reached over the network when connected by wifi */
    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            return mInstrumentConnectionType.equals("wifi");
        }
    });

    /* Debugging controls */
    private boolean mSkipGpsLockDebug;

    /* Operation clearance mode control */
    private boolean mOperationClearanceMode = false;
    /* Instrument screen lock command and response */
    private boolean mInstrumentScreenLock = true;
    /* Instrument option feature licensing */
    private String mInstrumentOptionGatedSweep = "";
    /* Instrument measurement control */
    private int mMeasureMode = 0;
    private int mSensitivityMode = 0;
    /* ONA800 TDD mode */
    private boolean mTDD_GpsLock = false;
    private boolean mTDD_GatedSweepActive = false;
    /* TAGS mode */
    private boolean mTAGS_ModeActive = false;
    private boolean[] mTAGS_NR_FieldUpdated = new boolean[5];
    private boolean[] mTAGS_LTE_FieldUpdated = new boolean[3];

    /* Bottom bar tabs */
    private RelativeLayout rl_bottom_main_freq, rl_bottom_main_bw, rl_bottom_main_amp;
    private RelativeLayout rl_bottom_main_marker, rl_bottom_main_peak, rl_bottom_main_hold;
    private RelativeLayout rl_bottom_main_limit, rl_bottom_main_measure;
    private RelativeLayout rl_bottom_main_sensitivity, rl_bottom_main_tdd, rl_bottom_main_tags;
    private ImageView iv_tdd_switch_rev;
    /* UI and Chart Objects */
    private TextView tv_spectrumhold, tv_specCtr_measuremode, tv_peak_activeM;

    /* Markers */
    private boolean mMarkerEnable[] = new boolean[6];
    private boolean mMarkerActive[] = new boolean[6];
    private boolean mMarkerAlwaysPeak[] = new boolean[6];
    private int mMarkerPosition[] = new int[6];
    private int mMarkerOnGraph[] = new int[6];           // 0 = CW, 1 = MIN, 2 = MAX
    private int mMarkerActiveNo = 0, mMarkerActiveCnt = 0;
    private RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];
    private RelativeLayout[] rl_marker_m = new RelativeLayout[6];
    private TextView[] tv_marker_m = new TextView[6];
    private TextView[] tv_marker_m_t = new TextView[6];
    private boolean mPowerLimit_line_current = true;
    /**
     * By default only the CW trace is shown.
     */
    private boolean mCW_graph = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    /**
     * Stays null until onCreate creates the queue.
     */
    ArrayBlockingQueue<Trace> mTraceDataQueue = null;
    /* Trace labels shown on markers */
    String TRACE_MAX;
    String TRACE_MIN;
    String TRACE_CW;


}
