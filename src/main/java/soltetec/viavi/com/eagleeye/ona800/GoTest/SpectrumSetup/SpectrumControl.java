package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.app.PendingIntent;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import soltetec.viavi.com.eagleeye.ona800.GoTest.ActivityHandler;

public class SpectrumControl extends AppCompatActivity {

    // ---------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------
    private static final String TAG = "eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl";

    // Setting values
    private static final String VALUE_SWEEP_NORMAL = "0";
    private static final String VALUE_SWEEP_FAST = "1";
    private static final String VALUE_OFF = "Off";

    private static final String VALUE_AUTO = "Auto";
    /**
     * Same code as SENSITIVITY_ATTEN_AUTO. ATTEN_MODE_MANUAL ("1") is its counterpart.
     */
    private static final String VALUE_ATTEN_AUTO = "0";
    private static final String VALUE_GATED_SWEEP_OFF = "MeasureZero";
    private static final String VALUE_GATED_SWEEP_ON = "MeasureSweep";

    // Messages
    private static final int MSG_CONNECT_TIMEOUT      = 1001;
    /**
     * Both gate message codes are 1. Each dispatch table below checks only its own codes, so equal
     * values in different tables do not clash as long as each table serves its own handler.
     */
    private static final int MSG_GATE_DELAY_SET_TEXT   = 1;
    private static final int MSG_GATE_LENGTH_SET_TEXT = 1;

    // Other constants
    private static final double HUNDREDTHS_PER_MS         = 100.0;
    // Limit-line range (dBm)
    private static final double LIMIT_LINE_MIN_DBM = -120.0;
    private static final double LIMIT_LINE_MAX_DBM =  100.0;
    // Peak-level bounds
    private static final double PEAK_LEVEL_FLOOR_DBM  = -1000.0;
    private static final double PEAK_LEVEL_CEILING_DBM = 1000.0;
    private static final double REF_LEVEL_MIN_DBM       = -150.0;
    private static final double REF_LEVEL_MAX_DBM       =  100.0;
    // External offset range (dB)
    private static final double EXT_OFFSET_MIN_DB = -120.0;
    private static final double EXT_OFFSET_MAX_DB = 100.0;
    private static final double RBW_MAX_MHZ = 3.0;
    /**
     * This equals MEASURE_BW_MIN_HZ (1e3 Hz) and MEASURE_BW_MIN_MHZ (0.001), so the three floors
     * should move together.
     */
    private static final double RBW_MIN_MHZ = 0.001;  // 1 kHz
    /**
     * For example, a 10 MHz span gives 10 × 0.01 = 0.1 MHz.
     */
    private static final double RBW_AUTO_SPAN_RATIO = 0.01;  // auto RBW = span * ratio
    private static final int BW_TARGET_RBW = 0;
    private static final int BW_TARGET_VBW = 1;
    /**
     * This matches RBW_MAX_MHZ (3.0) as an int.
     */
    private static final int BW_MHZ_THRESHOLD = 3;

    private static final double SCALE_MIN_DB  = 1.0;
    private static final double SCALE_MAX_DB  = 20.0;

    /**
     * For example, 2,000,000 Hz × 0.000001 = 2 MHz.
     */
    private static final double HZ_TO_MHZ = 0.000001;

    private static final double MICROSECONDS_PER_MS = 1000.0;
    private static final int SENSITIVITY_MODE_NORMAL = 0;
    private static final int SENSITIVITY_MODE_HIGH   = 1;
    // Maximum trace queue size
    private static final int TRACE_QUEUE_MAX       = 9;
    private static final int TRACE_POINT_COUNT     = 501;
    /**
     * Must stay TRACE_POINT_COUNT − 1. It is a literal, so it will not follow a change to the
     * count.
     */
    private static final int TRACE_LAST_POINT      = 500;
    /**
     * Integer division: 501 / 2 = 250, the middle index of 0..500.
     */
    private static final int TRACE_CENTRE_POINT    = TRACE_POINT_COUNT / 2;
    private static final int TRACE_FEED_PORT       = 59153;
    private ViewFlipper btmFlipper;
    /**
     * The numbers skip 14 and 17, so they do not form a dense 0..n range. Do not derive the set
     * from a count.
     */
    public static final int FLIP_VIEW_MAIN            = 0;
    public static final int FLIP_VIEW_KEYPAD          = 1;
    public static final int FLIP_VIEW_FREQ            = 2;
    public static final int FLIP_VIEW_AMP             = 3;
    public static final int FLIP_VIEW_BW              = 4;
    public static final int FLIP_VIEW_VBWRBWRATIO     = 5;
    public static final int FLIP_VIEW_HOLD            = 6;
    public static final int FLIP_VIEW_MARKER          = 7;
    public static final int FLIP_VIEW_PEAK            = 8;
    public static final int FLIP_VIEW_LIMIT           = 9;
    public static final int FLIP_VIEW_MEASURE         = 10;
    public static final int FLIP_VIEW_BWVALUE         = 11;
    public static final int FLIP_VIEW_SENSITIVITY     = 12;
    public static final int FLIP_VIEW_SENS_BWVALUE    = 13;
    public static final int FLIP_VIEW_TDD_5G          = 15;
    public static final int FLIP_VIEW_TAGS            = 16;
    public static final int FLIP_VIEW_TAGS_LTE_BWVALUE = 18;
    // Keypad keys beyond the digits
    public static final int KEYPAD_KEY_DOT            = 10;
    public static final int KEYPAD_KEY_MINUS          = 11;
    // Keypad step auto-repeat timing (ms)
    private static final int KEYPAD_STEP_START_MS     = 80;
    private static final int KEYPAD_STEP_REPEAT_MS    = 50;

    String STR_CENTERFREQ;
    String STR_SPAN;
    String STR_STARTFREQ;
    String STR_STOPFREQ;
    String STR_ZEROSPAN_TIME;
    String STR_RBW;
    String STR_VBW;
    String STR_VBWRBW;
    String STR_GATE_PERIOD;

    String STR_RBWMODE;
    String STR_VBWMODE;

    String STR_GATE_LENGTH;

    String STR_SCALE;
    String STR_HOLD;
    String STR_REF;
    String STR_ATTEN;
    String STR_ATTENMODE;
    String STR_EXTOFF;
    String STR_EXTOFFMODE;
    String STR_PREAMP;
    String STR_PREAMP2;
    String STR_SWEEP;
    String STR_AVERAGE;
    String STR_MEASURE;
    String STR_MEASUREBW;
    String STR_LIMIT;
    String STR_MARKER;
    String STR_MARKER_SET;
    String STR_GATE_DELAY;

    String STR_PEAK;
    String STR_TRACKING;

    /**
     * In #AARRGGBB form the first pair is alpha: 0x30 is 48 of 255, about 19% opaque.
     */
    private static final String COLOR_DIMMED_WHITE = "#30FFFFFF";

    /* Tags mode */
    String STR_TAGS_SPAN;
    String STR_TAGS_SUBFRAME;
    String STR_TAGS_SPECIALSUBFRAME;
    String STR_TAGS_BANDWIDTH;
    String STR_TAGS_GSCN;
    String STR_TAGS_SSBFREQUENCY;
    String STR_TAGS_SSBPERIODICITY;
    String STR_TAGS_SLOTNO;
    String STR_TAGS_PATTERN2SLOT;
    String STR_TAGS_STARTSYMBOLNO;
    String STR_TAGS_SYMBOLWIDTH;
    String STR_TAGS_UPSYMBOL;
    String STR_TAGS_DOWNSYMBOL;
    String STR_TAGS_UPSLOT;
    String STR_TAGS_DOWNSLOT;
    private static final int TAGS_SLOT_MIN = 1;
    private static final int TAGS_SLOT_MAX = 18;
    private static final int TAGS_SLOT_NO_MIN = 0;
    /**
     * Slot numbers are zero-based: 0–9 gives 10 LTE slots, and 0–19 gives 20 NR slots.
     */
    private static final int TAGS_SLOT_NO_MAX_LTE = 9;
    private static final int TAGS_SLOT_NO_MAX_NR = 19;
    private static final int TAGS_PATTERN2_SLOT_MIN = -1;
    private static final int TAGS_PATTERN2_SLOT_MAX = 1;
    private static final double TAGS_START_SYMBOL_MIN = 0.0;
    /**
     * The start symbol can be 0–13, which is 14 positions. This matches TAGS_SYMBOL_WIDTH_MAX.
     */
    private static final double TAGS_START_SYMBOL_MAX = 13.0;
    private static final int TAGS_SYMBOL_WIDTH_MIN = 0;
    private static final int TAGS_SYMBOL_WIDTH_MAX = 14;
    private static final int TAGS_SYMBOL_MIN = 1;
    private static final int TAGS_SYMBOL_MAX = 12;

    private static final int TAGS_NR_DOWNLINK_SLOT = 0;
    private static final int TAGS_NR_UPLINK_SLOT = 1;
    private static final int TAGS_NR_DOWNLINK_SYMBOL = 2;
    private static final int TAGS_NR_UPLINK_SYMBOL = 3;
    private static final int TAGS_NR_PATTERN2_SLOT = 4;

    /* Tags technology */
    private static final int TAGS_TECH_NO_NR = 0;
    private static final int TAGS_TECH_NO_LTE = 1;
    private static final String TAGS_TECH_NR = "NR";
    private static final String TAGS_TECH_LTE = "LTE";
    private static final int TAGS_TECH_SPINNER_LTE = 1;

    // Tags search poll limits
    private static final int SSB_SEARCH_MAX_POLLS = 130;
    private static final int SIB1_SEARCH_MAX_POLLS = 50;

    /* Keypad types */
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
    public static final int KEYPAD_TYPE_SENSITIVITY_SPAN = 14;
    public static final int KEYPAD_TYPE_SENSITIVITY_RBW = 15;
    public static final int KEYPAD_TYPE_SENSITIVITY_ATTEN = 16;
    public static final int KEYPAD_TYPE_FREQ_TRACKING = 17;
    public static final int KEYPAD_TYPE_TDD_VBWRBW = 20;
    public static final int KEYPAD_TYPE_TDD_GATEDELAY = 21;
    public static final int KEYPAD_TYPE_TDD_GATELENGTH = 22;
    public static final int KEYPAD_TYPE_TDD_GATEPERIOD = 23;
    public static final int KEYPAD_TYPE_TDD_GATEDELAY2ND = 25;
    public static final int KEYPAD_TYPE_TDD_ZEROSPANTIME = 26;
    public static final int KEYPAD_TYPE_TAGS_SPAN = 27;
    public static final int KEYPAD_TYPE_TAGS_LTESUBFRAME = 38;
    public static final int KEYPAD_TYPE_TAGS_LTESPECIALSUBFRAME = 39;
    public static final int KEYPAD_TYPE_TAGS_GSCN = 29;
    public static final int KEYPAD_TYPE_TAGS_SSBFREQUENCY = 28;
    public static final int KEYPAD_TYPE_TAGS_SLOTNO = 35;
    public static final int KEYPAD_TYPE_TAGS_PATTERN2SLOT = 34;
    public static final int KEYPAD_TYPE_TAGS_STARTSYMBOLNO = 36;
    public static final int KEYPAD_TYPE_TAGS_SYMBOLWIDTH = 37;
    public static final int KEYPAD_TYPE_TAGS_UPLINKSLOT = 31;
    public static final int KEYPAD_TYPE_TAGS_DOWNLINKSLOT = 30;
    public static final int KEYPAD_TYPE_TAGS_UPLINKSYMBOL = 33;
    public static final int KEYPAD_TYPE_TAGS_DOWNLINKSYMBOL = 32;
    public static final int KEYPAD_TYPE_MARKER = 18;

    /**
     * Full tuning range minus the lowest start: 6,000,000,000 − 9,000 = 5,999,991,000 Hz. Keep it
     * in step with START_FREQ_MIN_HZ and STOP_FREQ_MAX_HZ.
     */
    private static final double SPAN_MAX_HZ = 5999991000.0;  // 6 GHz − 9 kHz
    private static final double START_FREQ_MIN_HZ = 9000.0;
    /**
     * One minimum span below the stop ceiling: 6,000,000,000 − SPAN_MIN_HZ (1,000) = 5,999,999,000
     * Hz, so a start at this limit still leaves room for the narrowest span.
     */
    private static final double START_FREQ_MAX_HZ = 5999999000.0;
    private static final double STOP_FREQ_MAX_HZ = 6000000000.0;
    private static final double ZERO_SPAN_MAX_MS = 1000000.0;  // 1e6 ms
    private static final double ZERO_SPAN_MIN_MS = 0.001;     // 0.001 ms (1 μs floor)
    // UI text labels
    String TRACE_CW;
    String TRACE_MAX;
    String TRACE_MIN;

    // UI control geometry
    private static final float POPUP_ELEVATION = 10.0f;

    private static final int MEASURE_TAB_TRACKING = 0;
    private static final int MEASURE_TAB_BANDWIDTH = 1;

    // CHP ELEMENT--------------------------------------------------------------------
    private static final String CHP_BAR_COLOR_CHP = "#4033FF00";
    private static final String CHP_BAR_COLOR_PEAK = "#4000FFF2";
    private static final double MEASURE_BW_MIN_HZ = 1e3;
    private static final float MEASURE_BW_MIN_MHZ = 0.001f;

    /**
     * 1e-6 MHz is 1 Hz.
     */
    private static final double VBW_MIN_MHZ = 1e-6;
    private static final int    GATE_SELECTION_FIRST  = 0;

    // Marker area geometry (px)
    private static final int MARKER_AREA_DEFAULT_TOP_PX    = 156;
    private static final int MARKER_AREA_DEFAULT_RIGHT_PX  = 24;
    /**
     * The Tags offsets are relative to the defaults: 156 − 10 = 146 and 24 + 82 = 106.
     */
    private static final int MARKER_AREA_TAGS_TOP_PX       = 146;   // Tags mode 10px higher
    private static final int MARKER_AREA_TAGS_RIGHT_PX     = 106;   // Tags mode +82px wider
    private static final int MARKER_AREA_WIDTH_PX          = 520;
    private static final int MARKER_AREA_HEIGHT_PX         = 500;

    private static final double SENSITIVITY_PREAMP_LIMIT_DB = 10.0;

    private static final int MOVE_LEFT = 0;

    // Screen resolution check
    private static final int SCREEN_WIDTH_2560 = 2560;

    // Amplitude
    private static final int ATTEN_MIN_DB = 0;
    /**
     * With ATTEN_STEP_DB = 5 this gives 12 settings: 0, 5, …, 55 dB. The maximum must stay a
     * multiple of the step.
     */
    private static final int ATTEN_MAX_DB = 55;
    private static final double ATTEN_STEP_DB = 5.0;

    private static final double ATTEN_PREAMP_LIMIT_DB = 20.0;

    private static final String ATTEN_MODE_MANUAL = "1";

    /**
     * The layout widths 1600 and 1800 are tied to the 2048 px screen width. They are not scaled
     * for other widths.
     */
    private static final int TDD_LAYOUT_WIDTH_AT_2048_PX = 1600;

    private static final int TAGS_LTE_SUBFRAME = 0;

    private static final int TAGS_LTE_SPECIAL_SUBFRAME = 1;
    private static final int TAGS_LTE_BANDWIDTH = 2;
    private static final int SOCKET_RETRY_LIMIT = 3;

    private static final String HOLD_ON = "1";
    private static final long HOLD_RESET_START_MS = 10L;
    private static final long CONNECT_TIMEOUT_MS   = 10000L;
    private static final double GATE_PERIOD_MIN_MS = 0.1;
    private static final double GATE_PERIOD_MAX_MS = 200000.0;

    private static final int SCREEN_WIDTH_2048 = 2048;

    private static final int TDD_LAYOUT_HEIGHT_PX = 224;

    private static final int AMPSCALE_WIDTH_AT_2048_PX = 1800;

    private static final int AMPSCALE_HEIGHT_PX = 224;

    public static final int MARKER_COUNT = 6;

    private static final String COLOR_CHP_LIGHT              = "#70000000";
    private static final String COLOR_CHP_DARK               = "#70FFFFFF";
    private static final String COLOR_MEASURE_MODE_LIGHT     = "#54000000";
    private static final String COLOR_MEASURE_MODE_DARK      = "#54FFFFFF";
    private static final String STATUS_BAR_COLOR              = "#FF31054A";
    private static final String TITLE_COLOR_DISABLED          = "#66FFFFFF";
    private static final String TITLE_COLOR_ENABLED            = "#FFFFFFFF";
    private static final float  TAB_ALPHA_ENABLED             = 1.0f;

    // MARKER — inactive color
    private static final String MARKER_COLOR_INACTIVE         = "#FF500778";
    // MARKER — enabled color (white)
    private static final String MARKER_COLOR_ENABLED           = "#FFFFFFFF";

    private static final int MSG_TRACKING_SET_TEXT  = 1;
    private static final int GATE_SELECTION_SECOND  = 1;

    // Keypad types
    public static final int KEYPAD_TYPE_FREQ_CENTER     = 11;
    public static final int KEYPAD_TYPE_FREQ_START      = 12;
    public static final int KEYPAD_TYPE_FREQ_STOP       = 13;

    // Marker states
    public static final int MARKER_NONE     = 7;
    public static final int MARKER_ON_CW    = 0;
    public static final int MARKER_ON_MIN   = 1;
    public static final int MARKER_ON_MAX   = 2;
    public static final int MARKER_ON_NONE  = 3;

    public static final int MACTION_PEAK_SEARCH    = 0;
    public static final int MACTION_NEXT_PEAK      = 1;
    public static final int MACTION_NEXT_PEAK_RIGHT = 2;
    public static final int MACTION_NEXT_PEAK_LEFT = 3;
    public static final int MACTION_MIN_SEARCH     = 4;
    public static final int MACTION_ALWAYS_PEAK    = 5;

    // Marker tabs
    private static final int MARKER_TAB_MARKER_TO = 0;
    private static final int MARKER_TAB_PEAK = 1;

    private static final int    TRACE_TIMER_START_MS     = 10;
    private static final long   TRACE_WORKER_TIMEOUT_MS  = 10000L;
    private static final int    CHART_INTERVAL           = 150;
    private static final int    AVERAGE_MAX              = 100;
    private static final int    AVERAGE_MIN              = 1;
    /**
     * At the maximum, 1,000 s × MILLIS_PER_SECOND = 1,000,000 ms, which fits in an int.
     */
    private static final int    HOLD_INTERVAL_MAX_S      = 1000;
    private static final int    HOLD_INTERVAL_MIN_S      = 0;
    private static final long   MILLIS_PER_SECOND        = 1000L;

    // Conn Lost
    private static final int CONLOST_ASK_WHAT_TO_DO = 0;
    private static final int CONLOST_RECONNECTING   = 1;
    private static final int CONLOST_USB_LOST    = 2;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Static, so one intent is shared by every instance of this activity for as long as the
     * process lives.
     */
    private static PendingIntent mPermissionIntent;

    // Frequency unit multipliers
    private static final BigDecimal GHZ = new BigDecimal("1000000000");
    private static final BigDecimal MHZ = new BigDecimal("1000000");
    private static final BigDecimal KHZ = new BigDecimal("1000");

    // ---------------------------------------------------------------------------
    // SCPI response constants
    // ---------------------------------------------------------------------------
    private static final String OPERATION_MODE_HUNTING  = "0";
    private static final String OPERATION_MODE_CLEARANCE = "1";
    private static final String HUNTING_MODE_IA         = "0";
    private static final String HUNTING_MODE_TAGS       = "1";
    private static final String BW_PICK_AUTO            = "auto";
    private static final int    SWEEP_MODE_NORMAL       = 0;
    private static final int    SWEEP_MODE_FAST         = 1;
    // No reading available
    private static final int    TAGS_NO_READING         = -999;
    // SCPI standard names
    private static final String SCPI_STD_LTE            = "LTE";
    private static final String SCPI_STD_5GNR           = "NR5G";
    private static final String SCPI_STD_WIMAX          = "WiMAX";
    // TDD standard indices
    private static final int TDD_STD_LTE_NUM    = 0;
    private static final int TDD_STD_WIMAX_NUM  = 1;
    private static final int TDD_STD_5GNR_NUM   = 2;

    private static final int TDD_EXIT_SETTLE_MS = 1000;

    private static final int TDD_SEQUENCE_MARGIN_PX = 160;

    // Settle delay before reconnecting (ms)
    private static final int RECONNECT_SETTLE_MS      = 100;

    private static final String NO_VALUE = "---";
    /**
     * This is the four-letter text "null", not a null reference. Compare it with equals().
     */
    private static final String NO_FIX = "null";

    /* Tags mode */
    // Tags tab colors
    private static final String TAGS_TAB_SELECTED   = "#333333";
    private static final String TAGS_TAB_UNSELECTED  = "#292929";
    // Tags title text colors
    private static final String TAGS_TITLE_SELECTED  = "#00A9E0";
    private static final String TAGS_TITLE_UNSELECTED = "#FFFFFFFF";

    private static final int SETTING_ECHO_STABLE_COUNT = 6;
    private static final long SETTING_ECHO_SETTLE_MS   = 2000L;

    // ---------------------------------------------------------------------------
    // Handler dispatch tables
    // ---------------------------------------------------------------------------

    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_CONNECT_TIMEOUT = (c, msg) -> {
        if (msg.what == MSG_CONNECT_TIMEOUT) {
            c.onConnectTimedOut();
        }
    };

    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_CONNECTION_LOST = (c, msg) -> {
        // Unknown codes fall to default and are dropped.
        switch (msg.what) {
            case CONLOST_ASK_WHAT_TO_DO:
                c.showDeviceNotRespondingDialog();
                break;
            case CONLOST_RECONNECTING:
                c.reconnectAfterConnectionLost();
                break;
            case CONLOST_USB_LOST:
                c.showUsbConnectionLostDialog();
                break;
            default:
                break;
        }
    };

    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_GATE_DELAY = (c, msg) -> {
        switch (msg.what) {
            case MSG_GATE_DELAY_SET_TEXT:
                c.setGateDelay2ndText(msg);
                break;
            default:
                break;
        }
    };

    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_GATE_LENGTH = (c, msg) -> {
        switch (msg.what) {
            case MSG_GATE_LENGTH_SET_TEXT:
                c.setGateLength2ndText(msg);
                break;
            default:
                break;
        }
    };

    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_TRACKING_SET_TEXT = (c, msg) -> {
        switch (msg.what) {
            case MSG_TRACKING_SET_TEXT:
                c.trackingSetText(msg);
                break;
            default:
                break;
        }
    };

    /**
     * These three pass every message on with no filter on msg.what. The receiving method must
     * ignore codes it does not know.
     */
    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_TRACE               = (c, msg) -> c.trace_handleMessage(msg);
    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_CHP_BAND           = (c, msg) -> c.chpband_handleMessage(msg);
    private static final ActivityHandler.Dispatch<SpectrumControl> DISPATCH_CHART               = (c, msg) -> c.chart_handleMessage(msg);

    // ---------------------------------------------------------------------------
    // Sensitivity popup items
    private static final int SENSITIVITY_ITEM_SPAN       = 0;
    private static final int SENSITIVITY_ITEM_RBW        = 1;
    private static final int SENSITIVITY_ITEM_ATTEN      = 2;
    private static final int SENSITIVITY_ITEM_PREAMP     = 3;
    private static final int SENSITIVITY_ITEM_SWEEP      = 4;
    // Sensitivity setting values
    private static final String SENSITIVITY_SWEEP_NORMAL = "0";
    private static final String SENSITIVITY_SWEEP_FAST   = "1";
    private static final String SENSITIVITY_RBW_AUTO     = "0";
    private static final String SENSITIVITY_RBW_MANUAL   = "1";
    private static final String SENSITIVITY_ATTEN_AUTO   = "0";
    private static final String SENSITIVITY_ATTEN_MANUAL = "1";
    private static final String SENSITIVITY_PREAMP_OFF   = "0";
    private static final String SENSITIVITY_PREAMP_ON    = "1";

    // ---------------------------------------------------------------------------
    // Sensitivity defaults
    // ---------------------------------------------------------------------------
    // Columns: setting key, then two preset values
    private static final String[][] SENSITIVITY_DEFAULTS = {
        { "span",          "2000000", "10000000"   },
        { "rbw",           "1000000", "100000"     },
        { "rbwmode",       "1",          "1"       },  // "1" = Manual
        { "atten",         "10",          "0"      },
        { "attenmode",     "0",          "1"       },  // "0" = Auto; otherwise = Manual
        { "preamp",        "0",          "1"       },  // "0" = Off
        { "sweepmode",     "0",          "1"       }   // "0" = Normal
    };

    private static final int MARKER_POPUP_INITIAL_MARGIN_DP = 96;

    //MEASURE ELEMENT----------------------------------------------------------------
    private static final int MEASURE_MODE_RSSI = 0;
    private static final int MEASURE_MODE_CHP  = 1;
    private static final int MEASURE_MODE_PEAK = 2;

    private static final int    MARKER_STEP_REPEAT_MS   = 30;
    private static final int    GATE_STEP_REPEAT_MS     = 30;
    // Gate periods per standard (ms)
    private static final String GATE_PERIOD_WIMAX_MS   = "5";

    private static final String GATE_PERIOD_LTE_MS   = "10";

    private static final String GATE_PERIOD_5GNR_MS   = "20";

    private static final float TAB_ALPHA_DISABLED = 0.4f;

    private static final double SPAN_MIN_HZ = 1000.0;

    private static final int TDD_TAB_DELAY = 0;
    private static final int TDD_TAB_LENGTH = 1;

    private static final int GATED_SWEEP_SETTLE_MS = 200;

    private static final int AUTOSCALE_SETTLE_MS = 1000;
    private static final String SCPI_SWEEP_NORMAL = "Normal";
    private static final String SCPI_SWEEP_FAST = "Fast";

    private static final int GRAPH_THEME_DARK = 0;

    private static final int    PARSE_ERROR_LIMIT      = 30;

    public int btnRes_OFF;
    public int btnRes_ON;
    public int btnlimit_OFF;
}
