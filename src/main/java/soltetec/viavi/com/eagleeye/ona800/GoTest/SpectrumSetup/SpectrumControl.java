package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.app.PendingIntent;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import soltetec.viavi.com.eagleeye.ona800.GoTest.ActivityHandler;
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import java.util.Timer;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsFPS;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;
import org.achartengine.GraphicalView;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.TraceJSONParser;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import java.util.Arrays;
import soltetec.viavi.com.eagleeye.R;
import java.util.TimerTask;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import android.widget.AdapterView;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import java.text.NumberFormat;
import java.math.RoundingMode;
import android.graphics.Point;
import android.view.ViewGroup;
import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import java.io.IOException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.animation.AnimationUtils;
import android.view.animation.Animation;
import java.text.DecimalFormat;
import java.util.List;
import android.content.DialogInterface;
import java.text.DecimalFormatSymbols;
import soltetec.viavi.com.eagleeye.common.EagleEyeConnectionMain;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsActivity;
import android.util.DisplayMetrics;
import android.widget.ArrayAdapter;
import android.view.Window;
import android.os.AsyncTask;
import android.view.Display;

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

    /**
     * This gives anonymous inner classes, such as the USB receiver, a way to reach the activity as
     * a Context.
     */
    final Context mContext = this;
    private int mSpectrumGraphTheme = 0;

    // The instrument is reached over the network when the connection type is Wi-Fi
    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        // The connection type is read on every call, not captured at construction. Changing
        // mInstrumentConnectionType later switches the instrument between network and non-network
        // handling. It must never be null, or equals() throws.
        @Override public boolean isNetwork() { return mInstrumentConnectionType.equals("wifi"); }
    });

    /**
     * The address stays null until it is set, while the port starts at 5600.
     */
    private String mInstrumentIp = null;
    private int mInstrumentPort = 5600;

    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;

    private int mMeasureMode = 0;
    private float mMeasureBW = 1.0f;
    private float mMeasureBW_banCnt = 1.0f;
    private int mInterval = 500;
    private int mDistance = 50;
    private int mGPSSource = 1;

    private boolean mPowerLimit_line_current = true;
    private boolean mPowerLimit_line_rssi = true;
    private boolean mPowerLimit_line_chp = true;
    private boolean mPowerLimit_line_peak = true;

    private int mSweepMode = 0;

    private int mSensitivityMode = 0;

    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";

    private boolean mAlarmOnOff_spectrum = false;

    private boolean mStatusHold = false;

    TraceJSONParser mTraceParser = new TraceJSONParser();

    SpectrumSetupData mSpectrumSetupData = new SpectrumSetupData();

    private int mTraceParseErrorCount = 0;

    ArrayBlockingQueue<Trace> mTraceDataQueue = null;

    Trace mTraceForMarker = null;

    public int mKeypayCallViewNo = 2;
    public int mKeypayType = 0;
    public boolean mKeypayFirstEdit = true;

    private boolean mCW_graph = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private int mMinMax_interval = 10;

    private int mMarkerActiveCnt = 0;
    private int mMarkerActiveNo = 0;
    public int mMarkerSelected = 0;
    public boolean mMarkerSelectionActive = false;
    /**
     * The six-slot marker arrays run in parallel, so index i means the same marker in each. Their
     * sizes must stay equal to each other and to the six-slot view arrays.
     */
    private boolean[] mMarkerEnable = new boolean[6];
    private boolean[] mMarkerActive = new boolean[6];
    private boolean[] mMarkerAlwaysPeak = new boolean[6];
    private boolean[] mGatedSweepSavedMarkerEnable = new boolean[6];
    private boolean[] mGatedSweepSavedMarkerAlwaysPeak = new boolean[6];
    private int[] mGatedSweepSavedMarkerOnGraph = new int[6];
    private int[] mMarkerPosition = new int[6];
    private int[] mMarkerOnGraph = new int[6];

	private ImageView[] iv_keypad = new ImageView[10];


	private TextView tv_start;
	private TextView tv_stop;

	private TextView tv_start1;
	private TextView tv_stop1;

	private TextView tv_spectrumhold;
    private TextView tv_spectrumhold_set;
    private TextView tv_sweep_title;

    private AlertDialog mUsbConnectLostDialog = null;


    /**
     * These view arrays have one slot per marker and match the six-slot marker state arrays.
     */
    private RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];
    private RelativeLayout[] rl_marker_m = new RelativeLayout[6];
    private TextView[] tv_specCtl_info_marker = new TextView[6];
    private TextView[] tv_marker_m = new TextView[6];

	private TextView[] tv_marker_m_t = new TextView[6];

	private TextView tv_specctrl_marker_slidetext;

    private boolean mStatusUsbTmcPermission = true;
    private boolean mStatusUsbTmcConnected = true;
    private boolean mStatusUsbTmcRetrying = false;
    private boolean mStatusSpectrumSetupApplied = false;
    /**
     * The connect timeout is retried at most this many times before giving up.
     */
    private int mConnectTimeoutRetriesLeft = 3;
    private int mChartUpdateCount = 0;

    public int mBWTarget = 0;


    boolean mStatusConnected = false;
    boolean mStatusLeavingScreen = false;


    /**
     * The DISPATCH_* constants are static and declared further down. That is fine because static
     * fields are set when the class loads, before any instance field initializer runs.
     */
    private final Handler chartHandler = new ActivityHandler<>(this, DISPATCH_CHART);
    private final Handler chpbandHandler = new ActivityHandler<>(this, DISPATCH_CHP_BAND);
    private final Handler traceHandler = new ActivityHandler<>(this, DISPATCH_TRACE);

    private final Handler trackingHandler = new ActivityHandler<>(this, DISPATCH_TRACKING_SET_TEXT);
    private final Handler gatedelayHandler = new ActivityHandler<>(this, DISPATCH_GATE_DELAY);
    private final Handler gatelengthHandler = new ActivityHandler<>(this, DISPATCH_GATE_LENGTH);
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity.
     */
    private Handler handler = new Handler();

    private final Handler mHandler_connectTimeout = new ActivityHandler<>(this, DISPATCH_CONNECT_TIMEOUT);

    private final SpectrumScpi mScpi = new SpectrumScpi(
            new SpectrumScpi.Host() {
                @Override public boolean isGatedSweepMode() {
                    // Either flag counts as gated sweep, so the SCPI layer treats the switch-on
                    // phase and the running phase alike.
                    return mTDD_GatedSweepMode || mTDD_GatedSweepActive;
                }
                @Override public boolean isTagsMode() { return mTAGS_ModeActive; }
                @Override public boolean isRanTags() { return mTAGS_RanModeActive; }
                // This mirrors the check in mInstrument's host. Both read the same field, so the
                // SCPI layer and the instrument always agree on the transport.
                @Override public boolean isNetwork() { return mInstrumentConnectionType.equals("wifi"); }
            }, mInstrument);

	private final Handler mConnectionLostHandler = new ActivityHandler<>(this, DISPATCH_CONNECTION_LOST);

    private boolean mOperationClearanceMode = false;
    private boolean mInstrumentScreenLock = true;

    private String mOperationMode = "";
    private String mOperationHuntingMode = "";

    private String mInstrumentVersion = "";
    private String mInstrumentSelectRanTags = "";

    private String mInstrumentFamily = "ONA";
    /**
     * Wi-Fi is the default, so a fresh screen uses the network path until this value is changed.
     */
    private String mInstrumentConnectionType = "wifi";

    private String mInstrumentDeviceName = "";
    private String mInstrumentOptionGatedSweep = "";

    private String mSetupFileRoot = "";

    private String mLoadFilename = "";

    private String mSensitivity_Span = "";
    private String mSensitivity_Rbw = "";
    private String mSensitivity_RbwMode = "";
    private String mSensitivity_Atten = "";
    private String mSensitivity_AttenMode = "";
    private String mSensitivity_Preamp = "";
    private String mSensitivity_Sweep = "";

    /**
     * Frequency settings are kept as strings rather than numbers.
     */
    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";
    private String mSpan = "1000000";
    private String mRBW = "100000";
    private String mVBW = "0";
    private String mRefLevel = "0";

    private String mScale = "10";

    private String mAutoPreamp = "On";
    private String mPreamp = "Off";
    private String mPreamp2 = "Off";

    private long mLastSettingChangedAtMs = 0L;
    private String mPreampEchoLastValue = null;
    private int mPreampEchoStableCount = 0;

    private String mAtten = "0";
    private String mAttenMode = "0";
    private String mExtOff = "0";
    private String mExtOffMode = "Off";
    private String mRBWMode = "0";
    private String mVBWMode = "0";
    private String mVBWRBW = "1";
    private String mAverage = "0";
    private String mSweep = "0";
    private String mHold = "0";
    private String mGatedSweepMode = "1";

    private int mTDD_GateDelayHundredths = 0;
    private int mTDD_GateDelay2ndHundredths = 0;
    private int mTDD_GateLengthHundredths = 0;
    private int mTDD_StdSignal = 0;
    private boolean mTDD_GatedSweepTransitioning = false;

    private int mTDD_GateDelaySelection = 0;

    private String mTDD_GateDelay1st = "1.3";
    private String mTDD_GateDelay2nd = "1.0";
    private String mTDD_GateLength = "0.7";
    private String mTDD_GatePeriod = "10";
    private String mTDD_ZeroSpanTime = "10";
    private boolean mTDD_StdManual = false;
    private boolean mTDD_GpsLock = false;
    private boolean mTDD_SeqPopEnabled = true;

    private boolean mTDD_GatedSweepActive = false;
    private boolean mTDD_GatedSweepMode = false;
    private boolean mTDD_DualGated = true;


    private int mTAGS_TechNo = 0;
    private int mTAGS_AutoSearchPollCount = 0;
    private String mTAGS_Technology = "";
    private String mTAGS_SSBFrequency = "";
    private String mTAGS_GSCN = "";
    private String mTAGS_DownlinkSlot = "0";
    private String mTAGS_UplinkSlot = "0";
    private String mTAGS_DownlinkSymbol = "0";
    private String mTAGS_UplinkSymbol = "0";

    private String mTAGS_SlotNo = "0";
    private String mTAGS_StartSymbolNo = "1";
    private String mTAGS_SymbolWidth = "1";
    private String mTAGS_Pattern2Slot = "0";

    private String mTAGS_LTESubFrame = "1";
    private String mTAGS_LTESpecialSubFrame = "1";
    private String mTAGS_LTEBandwidth = "";

    private String mTAGS_SyncStatus = "";

    private boolean mTAGS_ModeActive = false;
    private boolean mTAGS_RanModeActive = false;
    private boolean mTAGS_SearchPressed = false;
    private boolean mTAGS_SearchRunning = false;

    /**
     * There is one flag per NR field (five) and one per LTE field (three). The array sizes must
     * match the number of fields tracked.
     */
    private boolean[] mTAGS_NR_FieldUpdated = new boolean[5];
    private boolean[] mTAGS_LTE_FieldUpdated = new boolean[3];

    ArrayList<String> mTAGS_TechNames = new ArrayList<>();

    private TextView tv_tags_title_gatewindow;
    private TextView tv_tags_title_ssbautosearch;
    private TextView tv_tags_title_ltetddconfiguration;
    private TextView tv_tags_title_tddconfiguration;

    private TextView tv_tags_title;

    private TextView tv_tags_technology_title;
    private TextView tv_tags_technology_value;

    private TextView tv_tags_ssbfrequency_title;
    private TextView tv_tags_ssb_frequency_value;
    private TextView tv_tags_gscn_title;
    private TextView tv_tags_gscn_value;
    private TextView tv_tags_downlinkslot_title;
    private TextView tv_tags_downlink_symbol_value;
    private TextView tv_tags_downlinkslot_value;
    private TextView tv_tags_uplinkslot_title;
    private TextView tv_tags_uplinkslot_value;
    private TextView tv_tags_uplink_symbol_value;

    private TextView tv_tags_slotno_value;
    private TextView tv_tags_startsymbolno_value;
    private TextView tv_tags_symbolwidth_value;

    private TextView tv_tags_pattern2_title;
    private TextView tv_tags_pattern2slot_value;

    private TextView tv_tags_pattern1_title;
    private TextView tv_tags_lte_subframe_value;
    private TextView tv_tags_lte_specialsubframe_value;
    private TextView tv_tags_lte_bandwidth_value;
    private TextView tv_tags_lte_bandwidth_unit;

    private TextView tv_tdd_title;
    private TextView tv_tdd_title_rev;
    private TextView tv_tdd_mode_title;
    private TextView tv_tdd_mode_title_rev;
    private TextView tv_tdd_stdsignal_title;
    private TextView tv_tdd_stdsignal_title_rev;
    private TextView tv_tdd_stdsignal_value;
    private TextView tv_tdd_dualgate_title;

    private TextView tv_tdd_gatedelay_selection_title;

    private TextView tv_tdd_gatedelay_value;
    private TextView tv_tdd_gatedelay_title;
    private TextView tv_tdd_gatedelay_value_rev;
    private TextView tv_tdd_gatedelay_title_rev;
    private TextView tv_tdd_gatedelay_title2_rev;
    private TextView tv_tdd_gatelength_value;
    private TextView tv_tdd_gatelength_title;
    private TextView tv_tdd_gatelength_value_rev;
    private TextView tv_tdd_gatelength_title2_rev;
    private TextView tv_tdd_gatelength_title_rev;
    private TextView tv_tdd_gateperiod_value;
    private TextView tv_tdd_gateperoid_title;
    private TextView tv_tdd_gateperiod_value_rev;
    private TextView tv_tdd_gateperoid_title_rev;
    private TextView tv_tdd_zerospantime_value;
    private TextView tv_tdd_zerospantime_title;
    private TextView tv_tdd_tagssync;
    // Tracks USB attach/detach and the result of the USB permission request
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                android.util.Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb device : attached");
                mStatusUsbTmcConnected = true;
                mStatusUsbTmcRetrying = true;
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                android.util.Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb device : detached");
				// A detach broadcast without a device extra leaves every status flag and the
				// instrument untouched.
				if (device != null) {
                    // All four USB flags are cleared together. A later attach sets connected and
                    // retrying again, and permission is set again only once the permission result
                    // arrives.
                    mStatusConnected = false;
                    mStatusUsbTmcPermission = false;
                    mStatusUsbTmcConnected = false;
                    mStatusUsbTmcRetrying = false;

					// A failure while closing is only logged. The dialog dismissal, alarm
					// switch-off and connection-lost dialog below still run, so the screen always
					// reflects the lost link.
					try {
                        mInstrument.close();
                    } catch (Exception e) {
                        android.util.Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "could not stop the usb live feed", e);
                    }

                    dismissConnectDialog(mUsbConnectDialog, "usb connect");
                    // Turning the alarm off here keeps it from staying on while no traces can
                    // arrive.
                    mSpectrumChartService.setAlarmOnOff(false);

					showConnectionLostDialog();
				}
            } else if ("com.android.example.USB_PERMISSION".equals(action)) {
                // The lock is the receiver object itself, not the activity, because this block
                // sits inside the anonymous BroadcastReceiver. It only orders permission results
                // handled by this receiver.
                synchronized (this) {
                    // Retrying is set before the granted/denied check, so it stays true on a
                    // denial as well.
                    mStatusUsbTmcRetrying = true;
                    dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");

					android.util.Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb permission result, retrying = " + mStatusUsbTmcRetrying);

					// A missing EXTRA_PERMISSION_GRANTED defaults to false and is handled as a
					// denial.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // If permission is granted but the intent has no device, nothing happens:
                        // no setup is requested and the connect dialog stays open.
                        if (device != null) {
                            android.util.Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb permission = granted, device = " + device);
                            mStatusUsbTmcPermission = true;
                            dismissConnectDialog(mUsbConnectDialog, "usb connect");
							dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
							// The spectrum setup request is sent only after permission is granted
							// for a known device.
							request_SpectrumSetup();
                        }
					} else {
                        mStatusUsbTmcPermission = false;
                        dismissConnectDialog(mUsbConnectDialog, "usb connect");
						// mContext is used because inside the receiver "this" is the
						// BroadcastReceiver, not the activity.
						Toast.makeText(mContext, "Permission denied for USB device", Toast.LENGTH_SHORT).show();
                        android.util.Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb permission = denied, device = " + device);
					}
                }
			}
        }
    };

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
    /**
     * Wires the unit, digit, sign, point and delete keys. Digits go in as 0 to 9, the point as 10
     * and the minus as 11.
     */
    private void wireKeypadButtons() {
        iv_keypad_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit returns to the menu page held in mKeypayCallViewNo. The frequency menu
                // opens the keypad with 2 and the amplitude menu with 3 as the first argument, so
                // exit goes back to the menu that opened it.
                btmFlipper.setDisplayedChild(mKeypayCallViewNo);
            }
        });

        iv_keypad_hz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four unit images work as one radio group, with exactly one shown pressed.
                // Tapping the unit that is already selected returns early and leaves the images as
                // they are.
                if (tv_keypad_unit.getText().toString().equals("Hz")) return;
                iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_down);
                iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
                iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_up);
                iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
                tv_keypad_unit.setText("Hz");
            }
        });
        iv_keypad_khz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_keypad_unit.getText().toString().equals("kHz")) return;
                iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
                iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_down);
                iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_up);
                iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
                tv_keypad_unit.setText("kHz");
            }
        });
        iv_keypad_mhz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_keypad_unit.getText().toString().equals("MHz")) return;
                iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
                iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
                iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
                iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
                tv_keypad_unit.setText("MHz");
            }
        });
        iv_keypad_ghz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_keypad_unit.getText().toString().equals("GHz")) return;
                iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
                iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
                iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_up);
                iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_down);
                tv_keypad_unit.setText("GHz");
            }
        });
        iv_keypad[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(0);
            }
        });
        iv_keypad[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(1);
            }
        });
        iv_keypad[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(2);
            }
        });
        iv_keypad[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(3);
            }
        });
        iv_keypad[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(4);
            }
        });
        iv_keypad[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(5);
            }
        });
        iv_keypad[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(6);
            }
        });
        iv_keypad[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(7);
            }
        });
        iv_keypad[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(8);
            }
        });
        iv_keypad[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(9);
            }
        });

        // 11 = minus sign, 10 = decimal point
        iv_keypad_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(11);
            }
        });
        iv_keypad_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(10);
            }
        });
        iv_keypad_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delvalue();
            }
        });

    }
    /**
     * Parses the keypad text and sends it to the setter for the current type code. Invalid text
     * shows a toast and changes nothing.
     */
    private void wireKeypadEnter() {
        iv_keypad_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = tv_keypad_value.getText().toString();
                // An empty entry is refused before parsing, so no handler is ever called without a
                // number.
                if (txt.isEmpty()) {
                    Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalid),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                BigDecimal val;
                try {
                    // BigDecimal keeps the entry exactly as typed, so "0.1" is not rounded as a
                    // double would be. A lone "-" or "." has no digits and ends in the catch
                    // below.
                    val = new BigDecimal(txt);
                } catch (NumberFormatException e) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "keypad entry is not a number = " + txt);
                    // The rejected text is appended so the user sees what was refused.
                    Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalid) + " = " + txt,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "keypad enter = " + val + ", type = " + mKeypayType);
                // The type code set when the keypad was opened picks the target. Codes with no
                // case here, such as the initial 0, only log the entry and change nothing. Case 15
                // ignores the typed value and uses the held RBW. Cases 29, 38 and 39 take the raw
                // text instead of the parsed number.
                switch (mKeypayType) {
                    case 1:
                        applySpan(val);
                        break;
                    case 2:
                        // Several handlers also get the raw text, so the value can be shown or
                        // sent in the form the user typed.
                        applyReferenceLevel(val, txt); break;
                    case 3:
                        applyScale(val, txt); break;
                    case 4:
                        applyAttenuation(val, txt); break;
                    case 5:
                        applyExternalOffset(val, txt); break;
                    case 7:
                        applyAverage(val, txt); break;
                    case 8:
                        applyHoldTime(val); break;
                    case 9:
                        applyLimitLine(val); break;
                    case 10:
                        applyTrackingBandwidth(val); break;
                    case 11:
                        applyCenterFrequency(val);
                        break;
                    case 12:
                        applyStartFrequency(val);
                        break;
                    case 13:
                        applyStopFrequency(val);
                        break;
                    case 14:
                        applySensitivitySpan(val); break;
                    case 15:
                        updateSensitivityMode(1, mSensitivity_Rbw); break;
                    case 16:
                        applySensitivityAtten(val); break;
                    case 17:
                        applyTrackingFrequency(val); break;
                    case 18:
                        applyMarkerFrequency(val); break;
                    case 21:
                        applyTDDGateDelay1st(val); break;
                    case 22:
                        applyTDDGateLength(val); break;
                    case 23:
                        applyTDDGatePeriod(val); break;
                    case 25:
                        applyTDDGateDelay2nd(val); break;
                    case 26:
                        applyTDDZeroSpanTime(val); break;
                    case 28:
                        applyTagsSsbFrequency(val); break;
                    case 29:
                        applyTagsGscn(txt); break;
                    case 30:
                        applyTagsDownlinkSlot(val); break;
                    case 31:
                        applyTagsUplinkSlot(val); break;
                    case 32:
                        applyTagsDownlinkSymbol(val); break;
                    case 33:
                        applyTagsUplinkSymbol(val); break;
                    case 34:
                        applyTagsPattern2Slot(val); break;
                    case 35:
                        applyTagsSlotNo(val); break;
                    case 36:
                        applyTagsStartSymbolNo(val); break;
                    case 37:
                        applyTagsSymbolWidth(val); break;
                    case 38:
                        applyTagsLteSubframe(txt); break;
                    case 39:
                        applyTagsLteSpecialSubframe(txt); break;
                }
            }
        });
    }
    /**
     * Frequency page: each entry opens the keypad in MHz with the held value, then refreshes the
     * measure mode.
     */
    private void wireFreqMenu() {
        iv_bottom_exit_freq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });
        rl_freq_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type code passed here (11 center, 1 span, 12 start, 13 stop) has to match a
                // case in wireKeypadEnter. Otherwise the entry is dropped there.
                showKeypad(2, STR_CENTERFREQ, "MHz", 11, mCenterFreq);
                refreshMeasureMode();
            }
        });
        rl_freq_span.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(2, STR_SPAN, "MHz", 1, mSpan);
                refreshMeasureMode();
            }
        });
        rl_freq_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In TAGS mode, start and stop cannot be entered, though center and span still
                // can.
                if (mTAGS_ModeActive) {
                    Toast.makeText(SpectrumControl.this,
                            R.string.toast_notsupportedtags,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                showKeypad(2, STR_STARTFREQ, "MHz", 12, mStartFreq);
                refreshMeasureMode();
            }
        });
        rl_freq_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTAGS_ModeActive) {
                    Toast.makeText(SpectrumControl.this,
                            R.string.toast_notsupportedtags,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                showKeypad(2, STR_STOPFREQ, "MHz", 13, mStopFreq);
                refreshMeasureMode();
            }
        });
    }
    /**
     * Amplitude page: reference, scale, attenuation and external offset use the keypad. Preamp,
     * offset mode and auto-scale act at once.
     */
    private void wireAmpMenu() {
        iv_bottom_exit_amp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { btmFlipper.setDisplayedChild(0); }
        });
        rl_amp_ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Amplitude entries open with dBm or dB as the unit and use type codes 2 to 5,
                // which wireKeypadEnter sends to reference, scale, attenuation and external
                // offset.
                showKeypad(3, STR_REF, "dBm", 2, mRefLevel);
            }
        });
        rl_amp_scale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(3, STR_SCALE, "dB", 3, mScale);
            }
        });
        iv_amp_preamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePreamp();
            }
        });
        iv_amp_preamp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rl_amp_atten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(3, STR_ATTEN, "dB", 4, mAtten);
            }
        });
        iv_amp_exoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next mode is the opposite of the held mode. The switch image, the instrument
                // and the displayed value all take the next mode.
                String next = mExtOffMode.equals("On") ? "Off" : "On";
                boolean isOn = next.equals("On");
                iv_amp_exoff.setImageResource(isOn
                        ? R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on
                        : R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off);
                mScpi.setExternalOffsetMode(next);
                updateSpectrumValue(STR_EXTOFFMODE, next);
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "external offset mode = " + next + ", held = " + mExtOffMode);
            }
        });
        rl_amp_exoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(3, STR_EXTOFF, "dB", 5, mExtOff);
            }
        });
        rl_specctr_autoscale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto-scale is refused in TAGS mode before the button is disabled, so the button
                // stays usable.
                if (mTAGS_ModeActive) {
                    Toast.makeText(SpectrumControl.this,
                            R.string.toast_notsupportedtags,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // The button stays disabled from here until the chart is restarted, so a second
                // tap cannot start another auto-scale while one is still waiting. The wait runs
                // off the UI thread; the button is enabled again back on the UI thread.
                rl_specctr_autoscale.setEnabled(false);
                new Thread(() -> {
                    // Wait five sweep times (sweep time / 1000 per sweep), at least 1000
                    long sweepTime = parseLongSafe(mScpi.querySweepTime());

                    // The chart is stopped before the queue is cleared, so traces queued under the
                    // old scale are dropped and not drawn after the auto-scale.
                    stopChartSchedule();
                    mTraceDataQueue.clear();

                    mScpi.setAutoScale();
                    // Example: a sweep time of 400000 gives 400000 * 5 / 1000 = 2000; a sweep time
                    // of 100000 gives 500, which is raised to the floor of 1000. Integer division
                    // truncates, so any sweep time below 200000 ends at the floor.
                    settle(Math.max(sweepTime * 5L / 1000L, 1000L));
                    startChartSchedule(10L, 150L);

                    runOnUiThread(() -> rl_specctr_autoscale.setEnabled(true));
                }).start();
            }
        });
    }

    private void wireBandwidthMenu() {
    // [Bandwidth 메뉴 종료]
        iv_bw_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        // [VBW/RBW 비율 메뉴 종료]
        iv_bwR_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the Bandwidth menu, the screen that opened the ratio menu.
                btmFlipper.setDisplayedChild(4);
            }
        });

        // [BW 값 메뉴 종료, 호출한 화면으로 복귀]
        iv_bwV_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to whichever screen opened the BW value menu, as recorded in
                // mKeypayCallViewNo.
                btmFlipper.setDisplayedChild(mKeypayCallViewNo);
            }
        });

        /*
         * [RBW 및 VBW 설정 변경]
         */
        // [RBW 설정 버튼]
        rl_bw_rbw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBWTarget is set before changeBWLayout because that call receives it, and it
                // also tells later BW picks which bandwidth is being set.
                mBWTarget = 0;
                tv_bwV_title.setText(R.string.specctr_keypad_STR_RBW);

                changeBWLayout(mBWTarget);

                // Makes the BW value menu's exit key return to the Bandwidth menu (child 4) rather
                // than the default child 2.
                mKeypayCallViewNo = 4;
                btmFlipper.setDisplayedChild(11);
            }
        });

        // [VBW 설정 버튼]
        rl_bw_vbw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In TAGS mode only RBW can be changed, so the VBW key and the ratio key just show
                // a toast.
                if (mTAGS_ModeActive == true) {
                    Toast.makeText(SpectrumControl.this, R.string.toast_notsupportedtags, Toast.LENGTH_LONG).show();
                } else {
                    mBWTarget = 1;
                    tv_bwV_title.setText(R.string.specctr_keypad_STR_VBW);

                    changeBWLayout(mBWTarget);

                    mKeypayCallViewNo = 4;
                    btmFlipper.setDisplayedChild(11);
                }
            }
        });

        // [VBW/RBW 설정 버튼]
        rl_bw_rbwvbw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTAGS_ModeActive == true) {
                    Toast.makeText(SpectrumControl.this, R.string.toast_notsupportedtags, Toast.LENGTH_LONG).show();
                } else {
                    btmFlipper.setDisplayedChild(5);
                }
            }
        });

        // [VBW/RBW 비율 설정]
        final RelativeLayout[] relativeLayouts = {
                rl_bwR_1,
                rl_bwR_03,
                rl_bwR_01,
                rl_bwR_003,
                rl_bwR_001,
                rl_bwR_0003
        };

        final String[] ratios = {"1","0.3","0.1","0.03","0.01","0.003"};

        // ratios and relativeLayouts are paired by index, so both arrays must keep the same length
        // and order. A shorter layout array throws on a missing index.
        for (int i = 0; i < ratios.length; i++) {
            // The value is copied into a final local so each listener keeps its own ratio, since
            // the loop index cannot be captured.
            final String ratio = ratios[i];
            relativeLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mScpi.setVbwRbw(ratio);
                    // Traces queued under the previous setting are dropped here. mTraceDataQueue
                    // starts null and must be assigned before any ratio is tapped.
                    mTraceDataQueue.clear();

                    // 방금 설정된 값을 View에 보내서 반영
                    updateSpectrumValue(STR_VBWRBW, ratio);

                    btmFlipper.setDisplayedChild(4);
                }
            });
        }

        rl_bw_avg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current average string, "0" at start, is passed as the keypad's starting
                // value.
                showKeypad(4, STR_AVERAGE, "", 7, mAverage);
            }
        });

        final RelativeLayout[] rl_layouts1 = {
                rl_bwV_auto,
                rl_bwV_1,
                rl_bwV_3,
                rl_bwV_10,
                rl_bwV_30,
                rl_bwV_100,
                rl_bwV_300,
                rl_bwV_1k,
                rl_bwV_3k,
                rl_bwV_10k,
                rl_bwV_30k,
                rl_bwV_100k,
                rl_bwV_300k,
                rl_bwV_1m,
                rl_bwV_3m
        };

        // Labels are sent as plain numbers in the same order as rl_layouts1, so the 1k button
        // (index 7) sends "1000" and 3M sends "3000000".
        final String[] bandwidths1 = {
                "auto",
                "1",
                "3",
                "10",
                "30",
                "100",
                "300",
                "1000",
                "3000",
                "10000",
                "30000",
                "100000",
                "300000",
                "1000000",
                "3000000",
        };

        for(int i = 0; i < bandwidths1.length;i++) {
            final String bandwidth = bandwidths1[i];
            rl_layouts1[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyBW(bandwidth);
                }
            });
        }

        final RelativeLayout[] rl_layouts2 = {
                rl_bwV_240k,
                rl_bwV_120k,
                rl_bwV_60k
        };

        // The TAGS bandwidths go through setTAGS_BWValue instead of applyBW, and the order must
        // match rl_layouts2.
        final String[] bandwidths2 = {
                "240000",
                "120000",
                "60000"
        };

        for(int i = 0; i < bandwidths2.length;i++) {
            final String bandwidth = bandwidths2[i];
            rl_layouts2[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTAGS_BWValue(bandwidth);
                }
            });
        }
    }

    private void wireHoldMenu() {
        // [홀드 메뉴 탈출]
        iv_hold_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        // [CW그래프]
        rl_hold_cw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCW_graph = !(mCW_graph);
                rl_hold_cw.setBackgroundResource(mCW_graph ? btnRes_ON : btnRes_OFF);

                if (mCW_graph) {
                    if (mMeasureMode == 2)
                        refreshMeasureMode();
                } else {
                    // Every enabled marker sitting on the CW trace is toggled when that trace is
                    // turned off.
                    for (int ii = 0; ii < 6; ii++) {
                        if (mMarkerEnable[ii] == true && mMarkerOnGraph[ii] == 0)
                            markerToggle(ii);
                    }
                }

                mSpectrumChartService.setCW_graph_show(mCW_graph);
            }
        });

        // [MIN그래프]
        rl_hold_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMin_graph = !(mMin_graph);
                rl_hold_min.setBackgroundResource(mMin_graph ? btnRes_ON : btnRes_OFF);

                if (mMin_graph) {
                    // The MIN trace is reset every time it is switched on, before it is shown.
                    mSpectrumChartService.setMin_reset();
                } else {
                    for (int ii = 0; ii < 6; ii++) {
                        if (mMarkerEnable[ii] == true && mMarkerOnGraph[ii] == 1)
                            markerToggle(ii);
                    }
                }

                // One hold timer serves both MIN and MAX. It starts when the first of the two is
                // turned on and stops only when the last is turned off. For example, with MAX
                // already on, turning MIN on or off leaves the timer alone.
                if ((mMax_graph) == false)
                    holdtimer(mMin_graph);

                mSpectrumChartService.setMin_graph_show(mMin_graph);
            }
        });

        // [MAX그래프]
        rl_hold_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMax_graph = !(mMax_graph);
                rl_hold_max.setBackgroundResource(mMax_graph ? btnRes_ON : btnRes_OFF);

                if (mMax_graph) {
                    // The MAX trace is reset every time it is switched on, before it is shown.
                    mSpectrumChartService.setMax_reset();
                } else {
                    for (int ii = 0; ii < 6; ii++) {
                        if (mMarkerEnable[ii] == true && mMarkerOnGraph[ii] == 2)
                            markerToggle(ii);
                    }
                }

                if ((mMin_graph) == false)
                    holdtimer(mMax_graph);

                mSpectrumChartService.setMax_graph_show(mMax_graph);
            }
        });

        // [HOLD time설정]
        rl_hold_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current hold interval (10 at start) is passed to the keypad as text, with
                // "sec" as the unit.
                showKeypad(6, STR_HOLD, "sec", 8, String.valueOf(mMinMax_interval));
            }
        });
    }

    private void wireMarkerMenu() {
        iv_marker_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the popup and clear marker state before returning the bottom flipper to its
                // first page.
                rl_marker_popup.setVisibility(View.GONE);
                markerClearReady();
                refreshMeasureMode();
                btmFlipper.setDisplayedChild(0);
            }
        });

        for (int j = 0; j < 6; j++) {
            // j changes as the loop runs, so each listener captures its own final copy of the
            // marker index.
            final int jj = j;
            // Swipe up activates, swipe down deactivates and a single tap toggles marker jj.
            rl_marker_m[j].setOnTouchListener(new OnSwipeTouchListener(this) {
                @Override
                public void onSwipeUp() {
                    markerActivate(jj);
                }

                @Override
                public void onSwipeDown() {
                    markerDeactivate(jj);
                }

                @Override
                public void onmSingleTapUp() {
                    markerToggle(jj);
                }
            });
        }

        // Button index k maps to trace number 0 CW, 1 MIN, 2 MAX, the same numbering used for
        // mMarkerOnGraph.
        ImageView[] iv_popup_arr = {iv_marker_popup_cw, iv_marker_popup_min, iv_marker_popup_max};
        int[] iv_popup_arr_type = {0, 1, 2};
        for (int k = 0; k < 3; k++) {
            final int traceNo = iv_popup_arr_type[k];
            iv_popup_arr[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts the selected marker on the trace of the pressed button.
                    markerEnable(mMarkerSelected, traceNo);
                }
            });
        }


        for (int j = 0; j < 6; j++) {
            final int row = j;
            rl_specCtl_info_marker[j].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markerTableClick(row);
                }
            });
        }


        rl_marker_tabm_title_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTabFlipper.setDisplayedChild(1);
            }
        });
        rl_marker_tabp_title_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTabFlipper.setDisplayedChild(0);
            }
        });

        rl_marker_tabm_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving start, stop or centre needs an active marker; without one,
                // mMarkerActiveNo and its position are not used.
                if (mMarkerActiveCnt == 0)
                    return;

                rl_marker_popup.setVisibility(View.GONE);
                markerClearReady();


                // Maps the marker position (0 to 500) to a frequency: start + (span / 500) *
                // position. With the defaults, span 1000000 gives 2000 per step, so position 250
                // gives 9900000 + 500000 = 10400000. The integer division drops any remainder of
                // span / 500.
                long startFreq_update_val = parseLongSafe(mStartFreq) + ((parseLongSafe(mSpan) / 500l) * mMarkerPosition[mMarkerActiveNo]);
                String startFreq_ = String.valueOf(startFreq_update_val);
                // The stop value is only logged; only the start value is passed to
                // updateMarkerValue.
                String stopFreq_ = String.valueOf(startFreq_update_val + parseLongSafe(mSpan));
                updateMarkerValue(STR_STARTFREQ, startFreq_);
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker to start, start = " + startFreq_ + ", stop = " + stopFreq_);

                // The new start frequency is the marker's old frequency, so the marker now sits at
                // the left edge, position 0.
                mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, 0);
                mMarkerPosition[mMarkerActiveNo] = 0;

            }
        });

        rl_marker_tabm_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMarkerActiveCnt == 0)
                    return;

                rl_marker_popup.setVisibility(View.GONE);
                markerClearReady();


                long stopFreq_update_val = parseLongSafe(mStartFreq) + ((parseLongSafe(mSpan) / 500l) * mMarkerPosition[mMarkerActiveNo]);
                String stopFreq_ = String.valueOf(stopFreq_update_val);
                // The start value is only logged; only the stop value is passed to
                // updateMarkerValue.
                String startFreq_ = String.valueOf(stopFreq_update_val - parseLongSafe(mSpan));
                updateMarkerValue(STR_STOPFREQ, stopFreq_);
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker to stop, start = " + startFreq_ + ", stop = " + stopFreq_);

                // The new stop frequency is the marker's old frequency, so the marker moves to the
                // right edge, position 500.
                mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, 500);
                mMarkerPosition[mMarkerActiveNo] = 500;
            }
        });

        rl_marker_tabm_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMarkerActiveCnt == 0)
                    return;

                rl_marker_popup.setVisibility(View.GONE);
                markerClearReady();

                long centerFreq_update_val = parseLongSafe(mStartFreq) + ((parseLongSafe(mSpan) / 500l) * mMarkerPosition[mMarkerActiveNo]);
                String centerFreq_ = String.valueOf(centerFreq_update_val);
                updateMarkerValue(STR_CENTERFREQ, centerFreq_);
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker to centre, centre = " + centerFreq_);

                // The new centre frequency is the marker's old frequency, so the marker moves to
                // mid-screen, position 250, half of 500.
                mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, 250);
                mMarkerPosition[mMarkerActiveNo] = 250;
            }
        });

        RelativeLayout[] rl_marker_peakstep_btn = {rl_specctr_marker_tabp_left, rl_specctr_marker_tabp_right};
        for (int k = 0; k < 2; k++) {
            final int type = k;
            final RelativeLayout row = rl_marker_peakstep_btn[k];
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markerStep(type);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long click unconsumed when no marker is active,
                    // so no repeat timer is started.
                    if (mMarkerActiveCnt == 0)
                        return false;

                    // Switch off always peak, if it's active
                    if (mMarkerAlwaysPeak[mMarkerActiveNo]) {
                        iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                        mMarkerAlwaysPeak[mMarkerActiveNo] = false;
                        mSpectrumChartService.setMarkerAlwaysP(mMarkerActiveNo, false);
                    }

                    // Repeats every 30 ms after a first 30 ms delay and stops itself once the row
                    // is no longer pressed. The task runs on the Timer's own thread, not the UI
                    // thread. Each long press starts a new Timer.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (row.isPressed()) {
                                markerStepRepeat(type);
                            } else {
                                timer.cancel();
                            }
                        }
                    }, 30, 30);

                    return true;
                }
            });
        }
        rl_specctr_marker_tabp_peak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(8);

                // With no active marker, marker 1 is enabled and made active before the peak
                // search, so the search always has a marker to act on.
                if (mMarkerActiveCnt == 0) {
                    rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                    tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));
                    tv_marker_m_t[0].setVisibility(View.VISIBLE);

                    mMarkerEnable[0] = true;
                    mMarkerActiveNo = 0;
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
                    // The trace checks run MIN, then MAX, then CW, and each one overwrites the
                    // last. When several traces are shown, marker 1 ends up on CW, then MAX, then
                    // MIN, in that order of preference.
                    if (mCW_graph) {
                        mSpectrumChartService.setMarkerEnable(0, true, 0);
                        mMarkerOnGraph[0] = 0;
                        tv_marker_m_t[0].setText(TRACE_CW);
                    }
                    markerActivate(0);
                    // In measure mode 2 (MAX), the marker created here also follows the peak on
                    // every update.
                    if (mMeasureMode == 2) {
                        mMarkerAlwaysPeak[0] = true;
                        mSpectrumChartService.setMarkerAlwaysP(mMarkerActiveNo, true);
                    }
                    rl_specCtl_info_marker[0].setVisibility(View.VISIBLE);
                    tv_peak_activeM.setText("M1");
                } else {
                    tv_peak_activeM.setText("M" + (mMarkerActiveNo + 1));
                }
                // Action 5 is used while always-peak is on for the active marker; otherwise action
                // 0 is used, the same action as the first peak-menu button.
                markerPeakSearch(mMarkerAlwaysPeak[mMarkerActiveNo] ? 5 : 0);
            }
        });
    }

    private void wirePeakMenu() {
        iv_peak_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        rl_peak_ActiveM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(7);
            }
        });

        RelativeLayout[] rl_peak_arr = {rl_peak_ps, rl_peak_np, rl_peak_npr, rl_peak_npl, rl_peak_ms};
        int[] rl_peak_type = {0, 1, 2, 3, 4};
        for (int k = 0; k < 5; k++) {
            final int action = rl_peak_type[k];
            rl_peak_arr[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markerPeakSearch(action);
                }
            });
        }

        iv_peak_always.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles always-peak only for the active marker. The icon, the local flag and the
                // chart service are kept in step.
                boolean always_peak = !mMarkerAlwaysPeak[mMarkerActiveNo];

                iv_peak_always.setImageResource((always_peak) ? R.drawable.map_spectrum_control_ampscale_pream_switch_on : R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                mMarkerAlwaysPeak[mMarkerActiveNo] = always_peak;
                mSpectrumChartService.setMarkerAlwaysP(mMarkerActiveNo, always_peak);
            }
        });
    }

    private void wireLimitMenu() {
        iv_limit_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        iv_limit_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLimitLineMode(!mPowerLimit_line_current);
            }
        });

        rl_limit_edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(9, STR_LIMIT, "dBm", 9, String.valueOf(mPowerLimit_current));
            }
        });

        iv_sweep_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sweep mode is left unchanged while TAGS mode is active; a toast is shown
                // instead.
                if (!mTAGS_ModeActive) {
                    setSweepMode();
                } else {
                    Toast.makeText(SpectrumControl.this, R.string.toast_notsupportedtags, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void wireMeasureMenu() {
        iv_measure_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        RelativeLayout[] rl_measure_set_arr = {rl_measure_rssi, rl_measure_chp, rl_measure_max};
        int[] rl_measure_set_type = {0, 1, 2};
        for (int k = 0; k < 3; k++) {
            final int mode = rl_measure_set_type[k];
            rl_measure_set_arr[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bandwidth label is hidden only in RSSI mode (0) and shown for CHP and
                    // MAX.
                    tv_specCtl_chp_bw.setVisibility((mode == 0) ? View.INVISIBLE : View.VISIBLE);
                    mMeasureMode = mode;
                    refreshMeasureMode();
                }
            });
        }
        rl_measure_bw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(10, STR_MEASUREBW, "MHz", 10, String.valueOf(mMeasureBW));
            }
        });

        rl_measure_tabt_title_bw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measureTabFlipper.setDisplayedChild(1);
            }
        });
        rl_measure_tabbw_title_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measureTabFlipper.setDisplayedChild(0);
            }
        });

        rl_measure_tracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(10, STR_TRACKING, "MHz", 17, String.valueOf(mTrackingPosFreq));
            }
        });
        RelativeLayout[] rl_popup_measure_tracking_btn = {rl_measure_tracking_left, rl_measure_tracking_right};
        for (int k = 0; k < 2; k++) {
            final int direction = k;
            final RelativeLayout row = rl_popup_measure_tracking_btn[k];
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTrackingPosMove(direction);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (row.isPressed()) {
                                setTrackingPosMove_longtouch(direction);
                            } else {
                                timer.cancel();
                            }
                        }
                    }, 30, 30);
                    // The label is set once, when the long press starts; the timer does not update
                    // it here.
                    double tkpos = Double.parseDouble(mTrackingPosFreq);
                    tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(tkpos, true));
                    return true;
                }
            });
        }
    }

    private void wireSensitivityMenu() {
        iv_sensitivity_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        tv_sensitivity_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While TDD gated sweep or TAGS mode is active, a sweep value of "1" blocks Apply,
                // so nothing is set or saved until the sweep is toggled back.
                if ((mTDD_GatedSweepActive || mTAGS_ModeActive) && mSensitivity_Sweep.equals("1")) {
                    Toast.makeText(SpectrumControl.this,R.string.specCtrl_toast_gatedsweepfast,Toast.LENGTH_SHORT).show();
                } else {
                    setSensitivityMode();
                    saveSensitivityProfile();
                }
            }
        });

        iv_sensitivity_mode_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 0 flips to 1; any other mode value falls back to 0.
                refreshSensitivityMode(mSensitivityMode == 0 ? 1 : 0);
            }
        });

        rl_sensitivity_span.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(12, STR_SPAN, "MHz", 14, mSensitivity_Span);
            }
        });

        rl_sensitivity_rbw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBWTarget is public, and 0 selects RBW for changeBWLayout and the list below.
                mBWTarget = 0;//rbw
                tv_bwV_title.setText(R.string.specctr_keypad_STR_RBW);
                changeBWLayout(mBWTarget);
                btmFlipper.setDisplayedChild(13);
            }
        });
        iv_sensitivity_bwR_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to child 12, the view that opened the bandwidth list.
                btmFlipper.setDisplayedChild(12);
            }
        });


        RelativeLayout[] rls = {rl_sensitivity_bwV_auto, rl_sensitivity_bwV_1, rl_sensitivity_bwV_3, rl_sensitivity_bwV_10, rl_sensitivity_bwV_30,
                rl_sensitivity_bwV_100, rl_sensitivity_bwV_300, rl_sensitivity_bwV_1k, rl_sensitivity_bwV_3k, rl_sensitivity_bwV_10k, rl_sensitivity_bwV_30k, rl_sensitivity_bwV_60k,
                rl_sensitivity_bwV_100k, rl_sensitivity_bwV_120k, rl_sensitivity_bwV_240k, rl_sensitivity_bwV_300k, rl_sensitivity_bwV_1m, rl_sensitivity_bwV_3m};

        // Index-aligned with rls: entry i is the value sent when rls[i] is tapped, so both arrays
        // must keep the same order and length. For example, rls[7] (1k) sends "1000".
        String[] bws = {"auto", "1", "3", "10", "30", "100", "300", "1000", "3000", "10000", "30000", "60000",
                "100000", "120000", "240000", "300000", "1000000", "3000000"};

        // The loop runs over rls.length, so a shorter bws would throw
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < rls.length; i++) {
            // A per-iteration final copy, so each listener keeps its own bandwidth rather than the
            // loop index.
            final String bandwidth = bws[i];

            rls[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applySensitivityBW(bandwidth);
                }
            });
        }

        iv_sensitivity_atten_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than "0", including the initial empty string, turns into "0" on
                // the first tap.
                mSensitivity_AttenMode = mSensitivity_AttenMode.equals("0") ? "1" : "0";
                updateSensitivityMode(2, mSensitivity_AttenMode);
            }
        });

        rl_sensitivity_atten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(12, STR_ATTEN, "dB", 16, mSensitivity_Atten);
                updateSensitivityMode(2, mSensitivity_Atten);
            }
        });

        iv_sensitivity_preamp_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constant comes first, so a null value still turns into "0" instead of
                // throwing. setSensitivityPreampStatus stores the new value, or refuses "1" above 10 dB.
                updateSensitivityMode(3, "0".equals(mSensitivity_Preamp) ? "1" : "0");
            }
        });

        iv_sensitivity_sweep_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In TAGS mode the toggle is refused before the flip, so mSensitivity_Sweep keeps
                // its value.
                if (mTAGS_ModeActive) {
                    Toast.makeText(SpectrumControl.this, R.string.toast_notsupportedtags, Toast.LENGTH_LONG).show();
                    return;
                }

                // As with preamp, an empty or unexpected value turns into "0".
                mSensitivity_Sweep = "0".equals(mSensitivity_Sweep) ? "1" : "0";
                updateSensitivityMode(4, mSensitivity_Sweep);
            }
        });
    }

    private void wireTddDualGateMenu() {
        iv_tdd_exit_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hold in force is released before leaving TDD.
                if (mStatusHold) {
                    setSpectrumHold();
                }
                setTDD_Exit_SCPI();
            }
        });

        iv_tdd_switch_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current state, not the negated one.
                setTDD_GatedSweepActive(mTDD_GatedSweepActive);
            }
        });

        iv_tdd_period_auto_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Period mode, like the other gate values, can be changed only while the gated
                // sweep is off.
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    setTDD_GatedSweepPeriodMode(mTDD_StdManual);
                }
            }
        });

        rl_tdd_gateperiod_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    showKeypad(15, STR_GATE_PERIOD, "ms", 23, String.valueOf(mTDD_GatePeriod));
                }
            }
        });

        rl_tdd_gatedelay_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    // Selection 0 opens the keypad on the first delay and 1 on the second; each
                    // field uses its own fourth argument.
                    boolean is1st = mTDD_GateDelaySelection == 0;
                    showKeypad(15, STR_GATE_DELAY, "ms", is1st ? 21 : 25, is1st ? mTDD_GateDelay1st : mTDD_GateDelay2nd);
                }
            }
        });

        rl_tdd_gatelength_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    showKeypad(15, STR_GATE_LENGTH, "ms", 22, String.valueOf(mTDD_GateLength));
                }
            }
        });

        // overlay block layer
        rl_specctrl_tdd_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes taps over the locked controls so they never reach the views beneath, and
                // explains why.
                Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            }
        });

        spinner_tdd_tech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Selections that arrive while the gated sweep is switching state are dropped and
                // mTDD_StdSignal is left unchanged.
                if (mTDD_GatedSweepTransitioning) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd tech spinner ignored while transitioning, i = " + i + ", mTDD_StdSignal = " + mTDD_StdSignal);
                    return;
                }
                // Spinner calls onItemSelected on first layout and again when the code sets the
                // same index, so an unchanged index returns here and setTDD_StdSignal is not
                // called again.
                if (i == mTDD_StdSignal) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd tech spinner re-fire swallowed, i = " + i + ", mTDD_StdSignal = " + mTDD_StdSignal);
                    return;
                }
                // Stored before setTDD_StdSignal is called so any echo from that call matches and
                // is swallowed above.
                mTDD_StdSignal = i;
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd technology = " + mTDD_StdSignal);
                setTDD_StdSignal(mTDD_StdSignal);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        iv_tdd_dualgate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    // Flip first, then apply and save, so the saved setting matches the mode just
                    // applied.
                    mTDD_DualGated = !mTDD_DualGated;
                    setTDD_DualGateMode();
                    saveTDDGateSettings();
                }
            }
        });

        iv_tdd_gatedelay_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else if (!mTDD_DualGated) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    // Only switches which delay the arrows and keypad edit; nothing is sent to the
                    // instrument.
                    mTDD_GateDelaySelection = (mTDD_GateDelaySelection == 0) ? 1 : 0;
                    iv_tdd_gatedelay_selection.setImageResource((mTDD_GateDelaySelection == 0) ?
                            R.drawable.button_switch_vertical_delay1_74x104px :
                            R.drawable.button_switch_vertical_delay2_74x104px);
                    String strGateDelaySelection = (mTDD_GateDelaySelection == 0) ? mTDD_GateDelay1st : mTDD_GateDelay2nd;
                    // Shown with three decimals, so "1.3" becomes "1.300 ms"; the decimal
                    // separator follows the default locale.
                    tv_tdd_gatedelay_value_rev.setText(String.format("%.3f", Double.parseDouble(strGateDelaySelection)) + " ms");
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd gate selection = " + mTDD_GateDelaySelection);
                }
            }
        });

        rl_tdd_zerospantime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    showKeypad(15, STR_ZEROSPAN_TIME, "ms", 26, String.valueOf(mTDD_ZeroSpanTime));
                }
            }
        });

        iv_tdd_sequence_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTDD_SeqPopEnabled = !mTDD_SeqPopEnabled;
                // The sequence popup opens and closes with the icon; the close button below always
                // hides it.
                rl_tdd_sequence.setVisibility(mTDD_SeqPopEnabled ? View.VISIBLE : View.GONE);
            }
        });

        iv_tdd_sequence_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTDD_SeqPopEnabled = false;
                rl_tdd_sequence.setVisibility(View.GONE);
            }
        });

        rl_tdd_tabd_title_length_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored with no toast while the sweep is active, unlike the other controls.
                if (mTDD_GatedSweepActive) {
                    return;
                }
                // The length tab shows the gate end, not the length, for example 1.3 + 0.7 = 2.0
                // ms with the defaults. Either string that is not a number throws
                // NumberFormatException.
                mSpectrumChartService.setGateLength(
                        Double.parseDouble(mTDD_GateDelay1st) + Double.parseDouble(mTDD_GateLength),
                        true);
                tddTabFlipper_Rev.setDisplayedChild(1);
            }
        });

        rl_tdd_tabl_title_delay_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    return;
                }
                mSpectrumChartService.setGateDelay1st(Double.parseDouble(mTDD_GateDelay1st), true);
                tddTabFlipper_Rev.setDisplayedChild(0);
            }
        });


        // direction is the row's index: 0 = left (decrease), 1 = right (increase)
        RelativeLayout[] gateDelayRows = {rl_tdd_gatedelay_left_rev, rl_tdd_gatedelay_right_rev};
        // Index 0 is the left row and steps by -1, index 1 is the right row and steps by +1.
        for (int index = 0; index < 2; index++) {
            final RelativeLayout row = gateDelayRows[index];
            final int direction = index;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTDD_GatedSweepActive) {
                        Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                    } else {
                        // With the first delay selected, one step moves both delays. With the
                        // second selected, only the second moves.
                        if (mTDD_GateDelaySelection == 0) {
                            setTDDGateDelay1stMove(direction, direction == 0 ? -1 : 1);
                            setTDDGateDelay2ndMove(direction, direction == 0 ? -1 : 1);
                            // Local values are stepped first and then sent, once per click.
                            mScpi.setGateDelay1st(mTDD_GateDelay1st);
                            mScpi.setGateDelay2nd(mTDD_GateDelay2nd);
                        } else {
                            setTDDGateDelay2ndMove(direction, direction == 0 ? -1 : 1);
                            mScpi.setGateDelay2nd(mTDD_GateDelay2nd);
                        }
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                // Returning true consumes the long press, so onClick does not also run when the
                // finger lifts.
                @Override
                public boolean onLongClick(View v) {
                    if (mTDD_GatedSweepActive) {
                        Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        // repeat the move every 30 ms while the row stays pressed
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (row.isPressed()) {
                                    if (mTDD_GateDelaySelection == 0) {
                                        setTDDGateDelay1stMove(direction, direction == 0 ? -1 : 1);
                                        setTDDGateDelay2ndMove(direction, direction == 0 ? -1 : 1);
                                    } else {
                                        setTDDGateDelay2ndMove(direction, direction == 0 ? -1 : 1);
                                    }
                                } else {
                                    // Cancelling from inside run() is allowed; this run still
                                    // finishes and sends the last value.
                                    timer.cancel();
                                    if (mTDD_GateDelaySelection == 0) {
                                        mScpi.setGateDelay1st(mTDD_GateDelay1st);
                                        mScpi.setGateDelay2nd(mTDD_GateDelay2nd);
                                    } else {
                                        mScpi.setGateDelay2nd(mTDD_GateDelay2nd);
                                    }
                                }
                            }
                        }, 30, 30);
                    }
                    return true;
                }
            });
        }

        // Same left and right scheme as the delay rows, for gate length.
        RelativeLayout[] gateLengthRows = {rl_tdd_gatelength_left_rev, rl_tdd_gatelength_right_rev};
        for (int index = 0; index < 2; index++) {
            final RelativeLayout row = gateLengthRows[index];
            final int direction = index;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTDD_GatedSweepActive) {
                        Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                    } else {
                        // One step, then the new length is sent right away.
                        setTDDGateLengthMove(direction, direction == 0 ? -1 : 1);
                        mScpi.setGateLength(mTDD_GateLength);
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mTDD_GatedSweepActive) {
                        Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        // repeat the move every 30 ms while the row stays pressed
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (row.isPressed()) {
                                    setTDDGateLengthMove(direction, direction == 0 ? -1 : 1);
                                } else {
                                    timer.cancel();
                                    mScpi.setGateLength(mTDD_GateLength);
                                }
                            }
                        }, 30, 30);
                        tv_tdd_gatelength_value.setText(String.format("%.3f", Double.parseDouble(mTDD_GateLength)) + " ms");
                    }
                    return true;
                }
            });
        }

        // overlay block layer
        rl_specctrl_tdd_block_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            }
        });
    }



	private void wireTagsMenu() {

		iv_tags_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaving the tags panel, like most tags controls, is ignored while the SSB
				// auto-search runs.
				if (ssbAutoSearchRunning()) return;
				btmFlipper.setDisplayedChild(0);
			}
		});

		spinner_tags_tech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (ssbAutoSearchRunning()) return;

				// position indexes mTAGS_TechNames, so that list must stay in the same order as
				// the spinner's items. A name other than "5G NR" or "LTE" leaves the previous
				// technology number in place.
				String techName = String.valueOf(mTAGS_TechNames.get(position));

				if(techName.equals("5G NR")) {

					mTAGS_TechNo = 0;
					mTAGS_Technology = "NR";
				}
				else if(techName.equals("LTE")) {

					mTAGS_TechNo = 1;
					mTAGS_Technology = "LTE";
				}

				Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tags technology = " + mTAGS_Technology);
				// The instrument command is derived from mTAGS_TechNo rather than
				// mTAGS_Technology, so any number other than 0 is sent as LTE.
				mScpi.setTagsTechnology(mTAGS_TechNo==0?"NR":"LTE");
				setTAGS_Mode(mTAGS_TechNo);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		RelativeLayout[] rl_TAGS_title = {rl_tags_tab_title_ssbautosearch, rl_tags_tab_title_tddconfig, rl_tags_tab_title_ltetddconfig, rl_tags_tab_title_gatewindow};

		for(int i = 0; i < rl_TAGS_title.length; i++) {

			// This copy of i is captured by the listener. setTAGS_Title receives the tab's
			// position in rl_TAGS_title.
			final int tabIndex = i;

			rl_TAGS_title[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					setTAGS_Title(tabIndex);
				}
			});
		}

		rl_tags_ssb_autosearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				startTagsAutoSearchSSB();
			}
		});

		rl_tags_ssb_autosearch_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				stopTagsAutoSearchSSB();
			}
		});

		rl_tags_lte_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				startTagsAutoSearchLTE();
			}
		});

		rl_tags_lte_search_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				TagsStopAutoSearchLTE();
			}
		});

		rl_tags_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				startTagsAutoSearchSib1();
			}
		});

		rl_tags_search_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				stopTagsAutoSearchSib1();
			}
		});

		rl_tags_ssb_frequency.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// mTAGS_SSBFrequency is held in MHz but handed to the keypad in Hz, like the other
				// frequency fields. For example "3500.5" becomes "3.5005E9", because
				// String.valueOf(double) switches to exponent form from 10^7 up. The field must
				// hold a parsable number before this tap, or parseDouble throws.
				String ssbFrequency = String.valueOf(Double.parseDouble(mTAGS_SSBFrequency)*1000000);
				showKeypad(16, STR_TAGS_SSBFREQUENCY, "MHz", 28, ssbFrequency);
			}
		});

		rl_tags_gscn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_GSCN, "", 29, mTAGS_GSCN);
			}
		});

		rl_tags_uplinkslot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_UPSLOT, "", 31, mTAGS_UplinkSlot);
			}
		});

		rl_tags_downlinkslot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_DOWNSLOT, "", 30, mTAGS_DownlinkSlot);
			}
		});

		rl_tags_uplinksymbol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_UPSYMBOL, "", 33, mTAGS_UplinkSymbol);
			}
		});

		rl_tags_downlinksymbol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_DOWNSYMBOL, "", 32, mTAGS_DownlinkSymbol);
			}
		});

		rl_tags_pattern2slot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_PATTERN2SLOT, "", 34, mTAGS_Pattern2Slot);
			}
		});

		rl_tags_slotno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_SLOTNO, "", 35, mTAGS_SlotNo);
			}
		});

		rl_tags_startsymbolno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_STARTSYMBOLNO, "",36, mTAGS_StartSymbolNo);
			}
		});

		rl_tags_symbolwidth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_SYMBOLWIDTH, "",37, mTAGS_SymbolWidth);
			}
		});

		tv_tags_lte_subframe_value.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_SUBFRAME, "",38, mTAGS_LTESubFrame);
			}
		});

		tv_tags_lte_specialsubframe_value.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_SPECIALSUBFRAME, "",39, mTAGS_LTESpecialSubFrame);
			}
		});

		rl_tags_lte_bandwidth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				btmFlipper.setDisplayedChild(18);
			}
		});

		// Flipper child 18 is the bandwidth list opened from the tags panel. Its exit always goes
		// back to child 16, the same view number the tags keypads below are opened with.
		View iv_specctrl_btm_bwV_exit = btmFlipper.getChildAt(18).findViewById(R.id.iv_specctrl_btm_bwV_exit);

		iv_specctrl_btm_bwV_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				btmFlipper.setDisplayedChild(16);
			}
		});

		RelativeLayout[] bwV_NR_value = {rl_bwV_tags_30k, rl_bwV_tags_100k, rl_bwV_tags_1m};
		final String[] bwNVs = {"30000", "100000", "1000000"};

		for(int i = 0; i < bwV_NR_value.length; i++) {

			final String bandwidth = bwNVs[i];

			bwV_NR_value[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (ssbAutoSearchRunning()) return;
					// The 30 kHz, 100 kHz and 1 MHz rows are shared. In tags mode they set the
					// tags bandwidth; otherwise they apply as a normal bandwidth.
					if (mTAGS_ModeActive) setTAGS_BWValue(bandwidth);
					else applyBW(bandwidth);
				}
			});
		}

		RelativeLayout[] bwV_NR_tagValue = {rl_bwV_tags_60k, rl_bwV_tags_120k, rl_bwV_tags_240k};
		final String[] bwTVs = {"60000", "120000", "240000"};

		// The 60 kHz, 120 kHz and 240 kHz rows only ever set the tags bandwidth.
		for(int i = 0; i < bwV_NR_tagValue.length; i++) {

			final String bandwidth = bwTVs[i];

			bwV_NR_tagValue[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ssbAutoSearchRunning()) return;
					setTAGS_BWValue(bandwidth);
				}
			});
		}

		// The row index passed on is the position in this array: 0 = 1.4 MHz up to 5 = 20 MHz.
		// Reordering the array changes which bandwidth each row selects.
		RelativeLayout[] bwV_LTE_tagValue = {rl_bwV_tags_lte_1_4m, rl_bwV_tags_lte_3m, rl_bwV_tags_lte_5m, rl_bwV_tags_lte_10m, rl_bwV_tags_lte_15m, rl_bwV_tags_lte_20m};

		for(int i = 0; i < bwV_LTE_tagValue.length; i++) {

			final int row = i;

			bwV_LTE_tagValue[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (ssbAutoSearchRunning()) return;
					setTAGS_LTEBandwidthValue(row);
				}
			});
		}
	}
	
	private void wireBottomMenu() {

		rl_btminfo1_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (blockBottomMenu()) return;

				// Start and stop frequency cannot be edited in tags mode; center and span stay
				// editable.
				if(!mTAGS_ModeActive) {

					showKeypad(btmFlipper.getDisplayedChild(), STR_STARTFREQ, "MHz", 12, mStartFreq);
				}
				else {

					Toast.makeText(SpectrumControl.this, R.string.toast_notsupportedtags, Toast.LENGTH_LONG).show();
				}
			}
		});

		rl_btminfo2_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (bottomBarBlocked()) return;

				showKeypad(btmFlipper.getDisplayedChild(), STR_CENTERFREQ, "MHz", 11, mCenterFreq);
			}
		});

		rl_btminfo3_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (blockBottomMenu()) return;

				if(!mTAGS_ModeActive) {

					showKeypad(btmFlipper.getDisplayedChild(), STR_STOPFREQ, "MHz", 13, mStopFreq);
				}
				else {

					Toast.makeText(SpectrumControl.this, R.string.toast_notsupportedtags, Toast.LENGTH_LONG).show();
				}
			}
		});

		rl_btminfo4_span.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (bottomBarBlocked()) return;

				showKeypad(btmFlipper.getDisplayedChild(), STR_SPAN, "MHz", 1, mSpan);
			}
		});

		rl_btminfo5_rbw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (bottomBarBlocked()) return;

				mBWTarget = 0;

				tv_bwV_title.setText(R.string.specctr_keypad_STR_RBW);

				changeBWLayout(mBWTarget);

				// Remembers the current child before switching to child 11, so the bandwidth view
				// knows where to return. mBWTarget 0 selects RBW for changeBWLayout.
				mKeypayCallViewNo = btmFlipper.getDisplayedChild();

				btmFlipper.setDisplayedChild(11);
			}
		});

		rl_btminfo6_atten.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (ssbAutoSearchRunning()) return;

				showKeypad(btmFlipper.getDisplayedChild(), STR_ATTEN, "dB", 4, mAtten);
			}
		});

		rl_btminfo7_preamp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (ssbAutoSearchRunning()) return;

				updatePreamp();
			}
		});

		rl_btminfo8_preamp2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				bottomBarBlocked();
			}
		});

		iv_spec_setup_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				saveSetup();
			}
		});

		iv_spec_setup_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				loadSetup();
			}
		});

		specControlMenu.scrollTo(0, 0);  // scroll to the start

		// Sensitivity defaults are set first, then InitData reads the launching intent, and only
		// after that is the graph set up.
		InitDefaultSensitivityMode();

		InitData(getIntent());

		InitSpectrumGraph();

		// keypad value step decrease/increase buttons; a long press repeats the step while held
		final ImageButton[] ib_arrow = new ImageButton[]{ib_left, ib_right};

		for (int i=0 ; i < ib_arrow.length; i++) {

			final boolean up = i==1;
			final ImageButton button = ib_arrow[i];

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					stepKeypadValue(up);
				}
			});

			button.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// Each long press starts its own Timer: the first step comes after 80 ms, then
					// one every 50 ms. The task runs on the Timer's own thread, not the UI thread,
					// and cancels the Timer itself once the button is no longer pressed.
					final Timer t = new Timer();
					t.schedule(new TimerTask() {
						@Override
						public void run() {
							if (button.isPressed()) stepKeypadValue(up);
							else t.cancel();
						}
					}, 80, 50);

					// Returning true consumes the long press, so the click listener does not also
					// fire and add one more step on release.
					return true;
				}
			});
		}
	}

	private void initUsbManager() {

		// Only a USB connection needs the manager. With the default "wifi", mUsbManager stays null
		// and no permission intent is created.
		if (!mInstrumentConnectionType.equals("usb")) return;

		mUsbManager = (UsbManager) getSystemService(USB_SERVICE);

		// Recent Android versions require an explicit mutability flag on a PendingIntent. The
		// intent is kept in a static field, so the latest activity instance overwrites it.
		mPermissionIntent = PendingIntent.getBroadcast(
								this,
								0, 
								new Intent("com.android.example.USB_PERMISSION").setPackage(getPackageName()), 
								PendingIntent.FLAG_MUTABLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_spectrumcontrol, menu);

		Drawable icon;
		for (int i = 0; i < menu.size(); i++) {

			icon = menu.getItem(i).getIcon();
			if (icon != null) {
				// mutate() gives this icon its own state, so tinting it does not recolor other
				// users of the same drawable resource.
				icon.mutate();
				icon.setColorFilter(getResources().getColor(R.color.half_black), PorterDuff.Mode.SRC_ATOP);
			}
		}

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				exitByBackKey();
				return true;
			case R.id.menu_save:
			case R.id.menu_load:
				// Save and load share one check: both are refused with a toast while the gated
				// sweep is active. Otherwise the chosen action runs and control still falls
				// through to the superclass.
				if (mTDD_GatedSweepActive) {
					Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
					return true;
				}
				if (item.getItemId() == R.id.menu_save) {
					saveSetup();
				} else {
					loadSetup();
				}
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Validates center frequency and forwards it to analyzer when valid.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyCenterFrequency(BigDecimal tmpDecimalVal) {
        // Hold traces are reset before validation, so they are cleared even when the entered value
        // is rejected.
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

        String str_unit = tv_keypad_unit.getText().toString();

		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "centre frequency = " + tmpDecimalVal + " " + str_unit);

        /* Ensure the centre frequency fits into the range of spans */
        double[] centerRange = FrequencyRangeClamp.centerBoundsForSpan(Double.parseDouble(this.mSpan));
        // The comparison is done in MHz. The Hz bounds are scaled by 1e-6 to match, and a null
        // result means the value was rejected and a message was shown.
        if (checkRangedValue(tmpDecimalVal.divide(MHZ), centerRange[0] * 1e-6, centerRange[1] * 1e-6,
                R.string.specCtrl_toast_err_range_check_decimal_mhz) == null) {
            return;
        }

        // The stored value stays in Hz while the analyzer is sent MHz.
        String strSaveString = tmpDecimalVal.toPlainString();
        // BigDecimal.divide without a MathContext throws when the result does not terminate.
        // Dividing by 10^6 always terminates, so this is exact. toPlainString keeps plain digits,
        // for example "100" rather than an exponent form, for the analyzer command.
        String str_freq = tmpDecimalVal.divide(MHZ).toPlainString();

        mScpi.setCenterFrequency(str_freq);
        // Queued traces are cleared after the setting is sent, so traces taken under the old
        // setting are not drawn.
        mTraceDataQueue.clear();

        updateSpectrumValue(STR_CENTERFREQ, strSaveString);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Validates start frequency and applies it.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyStartFrequency(BigDecimal tmpDecimalVal) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

        String str_unit = tv_keypad_unit.getText().toString();

		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "start frequency = " + tmpDecimalVal + " " + str_unit);

        /* Ensure the start frequency fits into the range */
        double[] startRange = FrequencyRangeClamp.startBoundsForStop(Double.parseDouble(this.mStopFreq));
        if ((tmpDecimalVal.doubleValue() < startRange[0])
                || (tmpDecimalVal.doubleValue() > startRange[1])) {
            rejectKeypadValueKeepingText(tmpDecimalVal,
                    R.string.specCtrl_toast_err_range_check_decimal_mhz,
                    startRange[0] * 1e-6, startRange[1] * 1e-6);
            return;
        }

        String str_freq = tmpDecimalVal.divide(MHZ).toPlainString();
        String strSaveString = tmpDecimalVal.toPlainString();

        mScpi.setStartFrequency(str_freq);
        mTraceDataQueue.clear();

        updateSpectrumValue(STR_STARTFREQ, strSaveString);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Validates stop frequency and applies it.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyStopFrequency(BigDecimal tmpDecimalVal) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

        String str_unit = tv_keypad_unit.getText().toString();

		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "stop frequency = " + tmpDecimalVal + " " + str_unit);

        /* Ensure the stop frequency fits into the range */
        double[] stopRange = FrequencyRangeClamp.stopBoundsForStart(Double.parseDouble(this.mStartFreq));
        if ((tmpDecimalVal.doubleValue() < stopRange[0])
                || (tmpDecimalVal.doubleValue() > stopRange[1])) {
            rejectKeypadValueKeepingText(tmpDecimalVal,
                    R.string.specCtrl_toast_err_range_check_decimal_mhz,
                    stopRange[0] * 1e-6, stopRange[1] * 1e-6);
            return;
        }

        String str_freq = tmpDecimalVal.divide(MHZ).toPlainString();
        String strSaveString = tmpDecimalVal.toPlainString();

        mScpi.setStopFrequency(str_freq);
        mTraceDataQueue.clear();

        updateSpectrumValue(STR_STOPFREQ, strSaveString);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Validates span and adjusts the measure bandwidth to it.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applySpan(BigDecimal tmpDecimalVal) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

        String str_unit = tv_keypad_unit.getText().toString();

		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "span = " + tmpDecimalVal + " " + str_unit);

        /* Ensure the span fits into permitted range */
        double doubleVal = tmpDecimalVal.doubleValue();
        double[] limitSpanRangeNormal = FrequencyRangeClamp.spanBoundsForCenter(Double.parseDouble(this.mCenterFreq));
        if ((doubleVal < limitSpanRangeNormal[0])
                || (doubleVal > limitSpanRangeNormal[1])) {
            rejectKeypadValueKeepingText(tmpDecimalVal,
                    R.string.specCtrl_toast_err_range_check_decimal_mhz,
                    limitSpanRangeNormal[0] * 1e-6, limitSpanRangeNormal[1] * 1e-6);
            return;
        }

        // In TAGS mode a span must pass both the normal range and the TAGS range.
        double[] limitSpanRangeTags = FrequencyRangeClamp.spanBoundsForCenterTags();
        if (mTAGS_ModeActive) {
            if ((doubleVal < limitSpanRangeTags[0])
                    || (doubleVal > limitSpanRangeTags[1])) {
                rejectKeypadValueKeepingText(tmpDecimalVal,
                        R.string.specCtrl_toast_err_range_check_decimal_mhz,
                        limitSpanRangeTags[0] * 1e-6, limitSpanRangeTags[1] * 1e-6);
                return;
            }
        }

        String str_freq = tmpDecimalVal.divide(MHZ).toPlainString();
        String strSaveString = tmpDecimalVal.toPlainString();

        mScpi.setSpan(str_freq);
        mTraceDataQueue.clear();

        updateSpectrumValue(STR_SPAN, strSaveString);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

        // In measure modes 1 and 2 a measure bandwidth wider than the new span is narrowed to the
        // span. mMeasureBW_banCnt is computed again after mMeasureBW changes.
        if (mMeasureMode == 1 || mMeasureMode == 2) {
            mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
            if (mMeasureBW > doubleVal) {
                NumberFormat nf = NumberFormat.getInstance();
                // Grouping is turned off so mSpan stays parseable by Double.parseDouble;
                // "1,000,000" would fail.
                nf.setGroupingUsed(false);
                mMeasureBW = (float) doubleVal;
                mSpan = nf.format(doubleVal);
                mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
                mSpectrumChartService.setChbw(mMeasureBW);
                mSpectrumChartService.setmMeasureMode(mMeasureMode,mTrackingPos);
            }
        }
    }

    /**
     * Validates reference level and applies it.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     * @param mRefLevel     Reference level string.
     */
    private void applyReferenceLevel(BigDecimal tmpDecimalVal, String mRefLevel) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal, -150.0, 100.0,
                R.string.specCtrl_toast_err_range_check_decimal_dbm) == null) {
            return;
        }

        // The saved and sent level comes from mRefLevel while the range check uses tmpDecimalVal,
        // so both must describe the same entry. It is formatted with two decimals, for example
        // "-20" becomes "-20.00".
        String strSaveRefLvl = String.format("%.2f", Double.parseDouble(mRefLevel));

        mScpi.setReferenceLevel(strSaveRefLvl);
        mTraceDataQueue.clear();

        updateSpectrumValue(STR_REF, strSaveRefLvl);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Applies scale per division.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     * @param mInputScale   Scale string.
     */
    private void applyScale(BigDecimal tmpDecimalVal, String mInputScale) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal, 1.0, 20.0,
                R.string.specCtrl_toast_err_range_check_decimal_db) == null) {
            return;
        }

        String strSaveScale = String.format("%.2f", Double.parseDouble(mInputScale));

        mScpi.setScaleDiv(strSaveScale);

        updateSpectrumValue(STR_SCALE, strSaveScale);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Applies internal attenuation level.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     * @param strAtten      Attenuation string.
     */
    private void applyAttenuation(BigDecimal tmpDecimalVal, String strAtten) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal, 0, 55,
                R.string.specCtrl_toast_err_range_check_int_db) == null) {
            return;
        }

        double doubleVal = tmpDecimalVal.doubleValue();

        // Only multiples of 5 dB are accepted (0, 5, ..., 55); 12.5 or 13 is refused after the
        // range check.
        if (doubleVal % 5 != 0) {
            Toast.makeText(this, R.string.specCtrl_toast_err_atten_mat5, Toast.LENGTH_LONG).show();
            return;
        }

        mScpi.setAttenuation(strAtten);
        mTraceDataQueue.clear();

        updateSpectrumValue(STR_ATTEN, strAtten);
        // A typed attenuation always switches the attenuation mode to Manual.
        updateSpectrumValue(STR_ATTENMODE, "Manual");

        // updatePreamp is called only when attenuation is 20 dB or more and the preamp is "On".
        if (doubleVal >= 20) {
            if (mPreamp.equals("On")) {
                updatePreamp();
            }
        }

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Applies external offset value.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     * @param mExternalOffset Offset string.
     */
    private void applyExternalOffset(BigDecimal tmpDecimalVal, String mExternalOffset) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

        if (checkRangedValue(tmpDecimalVal, -120.0, 100.0,
                R.string.specCtrl_toast_err_range_check_decimal_db) == null) {
            return;
        }

        String strSaveExtOff = String.format("%.2f", Double.parseDouble(mExternalOffset));

        mScpi.setExternalOffset(strSaveExtOff);

        updateSpectrumValue(STR_EXTOFF, strSaveExtOff);
        updateSpectrumValue(STR_EXTOFFMODE, "On");

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Applies RBW or VBW value/mode from bandwidth dialog input.
     * @param item_str Selected bandwidth item ("auto" or bandwidth value).
     */
    public void applyBW(String item_str) {

        switch (mBWTarget) {
            case 0:
                /* Resolution Bandwidth */
                if (item_str.equals("auto")) {
                    mScpi.setRbwAuto();
                    mTraceDataQueue.clear();

                    updateSpectrumValue(STR_RBWMODE, "Auto");
                } else {

                    // The analyzer gets a label form of the bandwidth while the raw item string is
                    // what gets stored.
                    String rbw_str = this.convertBwValueToLabel(item_str);
                    mScpi.setRbw(rbw_str);
                    mTraceDataQueue.clear();

                    updateSpectrumValue(STR_RBWMODE, "Manual");
                    updateSpectrumValue(STR_RBW, item_str);
                }
                break;
            case 1:
                /* Video Bandwidth */
                if (item_str.equals("auto")) {
                    mScpi.setVbwAuto();
                    mTraceDataQueue.clear();

                    updateSpectrumValue(STR_VBWMODE, "Auto");
                } else {
                    // VBW may not exceed the current RBW. For example, with RBW 100000 a VBW of
                    // 300000 is refused and nothing is changed.
                    if (Float.parseFloat(mRBW) < Float.parseFloat(item_str)) {
                        Toast.makeText(this, R.string.specCtrl_toast_err_invalid_vbw,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String vbw_str = this.convertBwValueToLabel(item_str);
                    mScpi.setVbw(vbw_str);
                    mTraceDataQueue.clear();

                    updateSpectrumValue(STR_VBWMODE, "Manual");
                    updateSpectrumValue(STR_VBW, item_str);
                }
                break;
        }

        // For any mBWTarget other than 0 or 1 nothing is applied, and only the view is switched.
        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Validates and applies average amount.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     * @param mAverage      Average amount string.
     */
    private void applyAverage(BigDecimal tmpDecimalVal, String mAverage) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal, 1, 100,
                R.string.specCtrl_toast_err_range_check_int) == null) {
            return;
        }

        mScpi.setAverage(mAverage);

        updateSpectrumValue(STR_AVERAGE, mAverage);
        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Applies hold time interval and updates its UI state.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyHoldTime(BigDecimal tmpDecimalVal) {
		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal, 0, 1000,
                R.string.specCtrl_toast_err_range_check_int_sec) == null) {
            return;
        }

        // The interval is truncated to whole seconds, for example 2.7 becomes 2. Zero means
        // unlimited and stops the hold timer.
        mMinMax_interval = (int) tmpDecimalVal.doubleValue();

        tv_hold_time1.setText(mMinMax_interval == 0 ?
                getString(R.string.unlimited) : mMinMax_interval + " s");

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "hold interval = " + mMinMax_interval + " s");

        holdtimer(mMinMax_interval != 0);
    }

    /**
     * Updates power limit line value on chart and keypad state.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyLimitLine(BigDecimal tmpDecimalVal) {
        /* Check the input value */
        if (checkRangedValue(tmpDecimalVal, -120.0, 100.0,
                R.string.specCtrl_toast_err_range_check_decimal_dbm) == null) {
            return;
        }

        // The cast truncates toward zero, for example -50.7 becomes -50. mPowerLimit_current is
        // read after setLimitlineValue, so the text and the chart use the value as that call
        // leaves it.
        setLimitlineValue((int) tmpDecimalVal.doubleValue());

        tv_limit_value.setText(String.valueOf(mPowerLimit_current));

        mSpectrumChartService.setLimitline(mPowerLimit_current);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    /**
     * Enables or disables limit line UI and marks limit line as enabled.
     * @param isOn True to enable limit line.
     */
    public void applyLimitLineMode(boolean isOn) {
        iv_limit_switch.setImageResource(isOn ? btnlimit_ON : btnlimit_OFF);
        rl_limit_edit.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);
        rl_limit_edit_btn.setBackgroundResource(isOn ? R.drawable.map_spectrum_control_bigbutton_up : R.drawable.map_spectrum_control_bigbutton_inactive);
        rl_limit_edit_btn.setClickable(isOn ? true : false);
        // Disabled text is drawn as white with alpha 0x30.
        tv_limit_dbm.setTextColor(isOn ? Color.WHITE : Color.parseColor("#30FFFFFF"));
        tv_limit_value.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);

        if (isOn) {
            tv_limit_value.setText(String.valueOf(mPowerLimit_current));
        }

        // The enable state is stored and passed to the chart before refreshChart, so the line
        // appears or disappears at once.
        setLimitlineEnable(isOn);
        mSpectrumChartService.setIsLimitLine(isOn);
        mSpectrumChartService.refreshChart();
    }

    /**
     * Validates tracking marker bandwidth and updates measurement views.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyTrackingBandwidth(BigDecimal tmpDecimalVal) {
        String str_unit = tv_keypad_unit.getText().toString();
		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "measure bandwidth = " + tmpDecimalVal + " " + str_unit);

        double doubleVal = tmpDecimalVal.doubleValue();

		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal.divide(MHZ), 0.001, Double.parseDouble(this.mSpan)
                * 1e-6, R.string.specCtrl_toast_err_range_check_decimal_mhz) == null) {
            return;
        }

        if (mMeasureMode > 0) {
            /* Ensure the bandwidth fits into the spectrum at this position */
            double halfBandDiff = (doubleVal / 2);
            double accumulatedTracking = Double.parseDouble(mTrackingPosFreq);

            // The whole measured band, centred on the tracking frequency, must lie inside
            // start..stop. For example, with tracking at 100 MHz and a 2 MHz bandwidth, 99 to 101
            // MHz must fit.
            if (((accumulatedTracking - halfBandDiff) < Double.parseDouble(this.mStartFreq))
                    || ((accumulatedTracking + halfBandDiff) > Double.parseDouble(this.mStopFreq))) {
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "measure bandwidth does not fit, tracking = " + mTrackingPosFreq + ", half band = " + halfBandDiff + ", start = " + this.mStartFreq + ", stop = " + this.mStopFreq);
                rejectKeypadValue(tmpDecimalVal,
                        R.string.specCtrl_toast_err_invalid_tracking);
                return;
            }
        }

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

        String strMeasureBandwidth = EagleeyeConvert.convertToStringRepresentation(doubleVal, true);

        tv_measure_bw_value.setText(strMeasureBandwidth);
        tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw) + ": " + strMeasureBandwidth);

        mMeasureBW = (float) doubleVal;
        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
        mSpectrumChartService.setChbw(mMeasureBW);

        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);

        setChpBarWidth();
    }

    /**
     * Validates tracking frequency and moves tracking marker accordingly.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyTrackingFrequency(BigDecimal tmpDecimalVal) {

        String str_unit = tv_keypad_unit.getText().toString();
		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tracking frequency = " + tmpDecimalVal + " " + str_unit + ", start = " + this.mStartFreq + ", stop = " + this.mStopFreq);

        double doubleVal = tmpDecimalVal.doubleValue();

        /* Ensure the tracking position fits into the spectrum */
        double halfBandDiff = 0;
        if (mMeasureMode > 0) {
            halfBandDiff = mMeasureBW / 2;
        }

        // Outside measure mode the half band is zero, so only the tracking frequency itself has to
        // fall within start..stop.
        if (((doubleVal - halfBandDiff) < Double.parseDouble(this.mStartFreq))
                || ((doubleVal + halfBandDiff) > Double.parseDouble(this.mStopFreq))) {
            rejectKeypadValue(tmpDecimalVal,
                    R.string.specCtrl_toast_err_invalid_tracking);
            return;
        }

        long centerFreq = parseLongSafe(mCenterFreq);
        long totalSpan = parseLongSafe(mSpan);
        long trackingDiff = Math.abs((long) doubleVal - centerFreq);

        long maxPosition = 500;
        long perUnitBandwidth = totalSpan / maxPosition;
        // The division is skipped when perUnitBandwidth is zero, which happens for spans under 500
        // Hz; long division by zero would throw ArithmeticException.
        if (trackingDiff != 0 && perUnitBandwidth != 0) {
            trackingDiff /= perUnitBandwidth;
        }

        // Maps a frequency onto the 500-position chart with the centre frequency at position 250.
        // For example, a 1,000,000 Hz span gives 2,000 Hz per position, so a tracking frequency
        // 100,000 Hz above centre lands on 250 + 50 = 300.
        mTrackingPos = doubleVal > centerFreq ? 250 + ((int) trackingDiff) : 250 - ((int) trackingDiff);
        moveTrackingPosition();
        // Stored in Hz as a plain string, and read back as the band centre in
        // applyTrackingBandwidth.
        mTrackingPosFreq = tmpDecimalVal.toPlainString();

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tracking position = " + mTrackingPos + ", frequency = " + mTrackingPosFreq);

        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(doubleVal, true));

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

        refreshMeasureMode();
    }

    /**
     * Validates sensitivity span and applies it to the sensitivity mode.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applySensitivitySpan(BigDecimal tmpDecimalVal) {
        mSpectrumChartService.setMin_reset();
        mSpectrumChartService.setMax_reset();

        String str_unit = tv_keypad_unit.getText().toString();

		/* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "sensitivity span = " + tmpDecimalVal + " " + str_unit);

		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal.divide(MHZ), 0.001, 5999.991,
                R.string.specCtrl_toast_err_range_check_decimal_mhz) == null) {
            return;
        }

        mSensitivity_Span = tmpDecimalVal.toPlainString();

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

        updateSensitivityMode(0, mSensitivity_Span);
    }

    /**
     * Applies sensitivity RBW auto/manual mode and updates related UI.
     * @param item_str Selected bandwidth item ("auto" or numeric value).
     */
    public void applySensitivityBW(String item_str) {

        if (mBWTarget == 0) {
            /* Resolution Bandwidth */
            boolean isAuto = item_str.equals("auto");
            // "0" means Auto and "1" means Manual. Choosing Auto keeps the last manual RBW, which
            // is still passed on below.
            mSensitivity_RbwMode = isAuto ? "0" : "1";
            if (!isAuto) {
                mSensitivity_Rbw = item_str;
            }
            iv_sensitivity_rbw_auto.setVisibility(isAuto ? View.VISIBLE : View.GONE);
        }

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "sensitivity rbw mode = " + mSensitivity_RbwMode + ", rbw = " + mSensitivity_Rbw);

        // Returns to flipper child 12 rather than mKeypayCallViewNo.
        btmFlipper.setDisplayedChild(12);

        // The 1st parameter is a pre-defined number.
        updateSensitivityMode(1, mSensitivity_Rbw);
    }

    /**
     * Validates attenuation value for sensitivity mode and disables preamp when needed.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applySensitivityAtten(BigDecimal tmpDecimalVal) {
		/* Check the input value */
        if (checkRangedValue(tmpDecimalVal, 0, 55,
                R.string.specCtrl_toast_err_range_check_int_db) == null) {
            return;
        }

        double doubleVal = tmpDecimalVal.doubleValue();

        if (doubleVal % 5 != 0) {
            Toast.makeText(this, R.string.specCtrl_toast_err_atten_mat5, Toast.LENGTH_LONG).show();
            return;
        }

        // If Preamp is on, turn off it automatically when user set Attenuation value is over 10.
        if (doubleVal > 10) {
            if (mSensitivity_Preamp.equals("1")) {
                mSensitivity_Preamp = "0";

                // The 1st parameter is a pre-defined number.
                updateSensitivityMode(3, "0");
            }
        }

        // Stored as a whole number, for example 15.0 becomes "15".
        mSensitivity_Atten = String.valueOf((int) doubleVal);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

        updateSensitivityMode(2, mSensitivity_Atten);
    }

    /**
     * Applies a marker frequency from keypad to corresponding marker position.
     * @param tmpDecimalVal Raw numeric value entered in keypad.
     */
    private void applyMarkerFrequency(BigDecimal tmpDecimalVal) {
        String str_unit = tv_keypad_unit.getText().toString();
        /* Convert to absolute value */
        tmpDecimalVal = scaleByUnit(tmpDecimalVal, str_unit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker frequency = " + tmpDecimalVal + " " + str_unit + ", start = " + this.mStartFreq + ", stop = " + this.mStopFreq);

        if ((tmpDecimalVal.doubleValue() < Double.parseDouble(this.mStartFreq))
                || (tmpDecimalVal.doubleValue() > Double.parseDouble(this.mStopFreq))) {
            rejectKeypadValue(tmpDecimalVal,
                    R.string.specCtrl_toast_err_invalid_tracking);
            return;
        }

        // Position is the offset from the start frequency divided by the width of one of the 500
        // positions. For example, with a start of 99,500,000 Hz and a span of 1,000,000 Hz, a
        // marker at 100,000,000 Hz gives 500,000 / 2,000 = 250. mStartFreq and mSpan must hold
        // whole-number strings for Long.parseLong, and the span must be at least 500 Hz so the
        // divisor is nonzero.
        int position = (int) ((tmpDecimalVal.longValue() - Long.parseLong(this.mStartFreq)) / (Long.parseLong(this.mSpan) / 500));

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker = " + mMarkerActiveNo + ", position = " + position);

        mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, position);
        // The chart is updated first and the position is then remembered for the active marker.
        // mMarkerActiveNo must be 0 to 5 to index the six entries.
        mMarkerPosition[mMarkerActiveNo] = position;
    }

    /**
     * Checks whether zero-span period values match selected standard signal.
     * @return True when gate period and zero-span time are compatible.
     */
    private boolean isPeriodStdSignal() {
        double tempStd = Double.parseDouble(stdZeroSpanMs(mTDD_StdSignal));
        double tempPeriod = Double.parseDouble(mTDD_GatePeriod);
        double tempZeroSpanTime = Double.parseDouble(mTDD_ZeroSpanTime);

        // Both the gate period and the zero-span time must equal the standard's value exactly,
        // using double equality.
        if ((tempPeriod == tempStd) && (tempZeroSpanTime == tempStd)) {
            return true;
        } else {
            return false;
        }
    }

    private void applyTDDGatePeriod(BigDecimal mValue) {
        double mDoubleValue = mValue.doubleValue();
        boolean outOfRange = mDoubleValue < 0.1 || mDoubleValue > 200000.0;

        if (outOfRange) {
            // Unlike the other gate fields, an out-of-range period is not discarded. The error is
            // shown, then the value is clamped to 0.1–200000 and applied, e.g. 250000 →
            // "200000.000".
            rejectKeypadValueKeepingText(mValue, R.string.specCtrl_toast_err_range_check_decimal, 0.1, 200000.0);

            // Forcing the edited value to be in the allowed range
            mValue = BigDecimal.valueOf(Math.max(0.1, Math.min(200000.0, mDoubleValue)));
        }

        String mTextValue = mValue.setScale(3, RoundingMode.DOWN).toPlainString();

        // The stored period is compared as text, so a first entry of 10 becomes "10.000" and still
        // differs from the initial "10".
        if (mTextValue.equals(mTDD_GatePeriod)) {
            btmFlipper.setDisplayedChild(mKeypayCallViewNo);
            return;
        }

        mTDD_GatePeriod = mTextValue;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
        mScpi.setGatePeriod(mTDD_GatePeriod);

        // Entering a period clears the flag, so the mode call sends true and the manual switch
        // image is chosen. The flag is then flipped, so it ends as true.
        mTDD_StdManual = false;
        mScpi.setGatePeriodMode(!mTDD_StdManual);

        tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");
        tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");
        iv_tdd_period_auto_rev.setImageResource(mTDD_StdManual ? R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal : R.drawable.map_spectrum_control_gatedsweep_switch_manual);
        mTDD_StdManual = !mTDD_StdManual;

        saveTDDGateSettings();
    }

    private void applyTDDGateDelay1st(BigDecimal mValue) {
        // Gate 1 delay must leave room for its own length and, in dual mode, for the second delay
        // and second length. The defaults give 10 − 0.7 − (0.7 + 1.0) = 7.6 ms. A negative bound
        // is clamped so only 0 is accepted.
        double mGateDelayMax = Double.parseDouble(mTDD_ZeroSpanTime) - Float.parseFloat(mTDD_GateLength);

        if (mTDD_DualGated) {
            mGateDelayMax -= (Float.parseFloat(mTDD_GateLength) + Float.parseFloat(mTDD_GateDelay2nd));
        }

        String mCheckedValue = checkRangedValue(mValue, 0.0, mGateDelayMax < 0.0 ? 0.0 : mGateDelayMax, R.string.specCtrl_toast_err_range_check_decimal);

        // Not updating if the value is out of range.
        if (mCheckedValue == null) {
            return;
        }

        mTDD_GateDelay1st = mValue.setScale(3, RoundingMode.DOWN).toPlainString();
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate delay = " + mTDD_GateDelay1st + " ms");

        double mDelay1stValue = Double.parseDouble(mTDD_GateDelay1st);
        double mLengthValue = Double.parseDouble(mTDD_GateLength);
        mSpectrumChartService.setGateDelay1st(mDelay1stValue, true);

        if (mSpectrumChartService.isGateLengthOn()) {
            // Chart gates take absolute end positions, so the gate end is delay plus length.
            mSpectrumChartService.setGateLength(mDelay1stValue + mLengthValue, true);
        }

        // Cached as whole hundredths of a ms with the remainder cut, e.g. 1.309 → 130.
        // applyTDDGateDelay2nd reads the delay back from here.
        mTDD_GateDelayHundredths = (int) (mDelay1stValue * 100.0);
        mTDD_GateLengthHundredths = (int) (mLengthValue * 100.0);

        tv_tdd_gatedelay_value_rev.setText(String.format("%.3f", mDelay1stValue) + " ms");
        tv_tdd_gatelength_value_rev.setText(String.format("%.3f", mLengthValue) + " ms");

        setTDD_GatedDelay1st();
        setTDD_GatedDelay2nd();
        setTDD_GatedLength();

        saveTDDGateSettings();
        mSpectrumChartService.refreshChart();

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTDDGateDelay2nd(BigDecimal mValue) {
        // The upper bound leaves room for two gate lengths after gate 1's delay; the defaults give
        // 10 − 1.4 − 1.3 = 7.3 ms. A negative bound collapses the range to exactly 0.
        double mGateSpan2Start = Double.parseDouble(mTDD_ZeroSpanTime) - Float.parseFloat(mTDD_GateLength) * 2.0F - Float.parseFloat(mTDD_GateDelay1st);
        String mCheckedValue = checkRangedValue(mValue, 0.0, mGateSpan2Start < 0.0 ? 0.0 : mGateSpan2Start, R.string.specCtrl_toast_err_range_check_decimal);

        // Not updating if the value is out of range.
        if (mCheckedValue == null) {
            return;
        }

        mTDD_GateDelay2nd = mValue.setScale(3, RoundingMode.DOWN).toPlainString();
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate delay 2nd = " + mTDD_GateDelay2nd + " ms");

        // Gate 1 delay is read from the hundredths cache, not from mTDD_GateDelay1st. It therefore
        // carries only two decimals and stays 0 until a delay-1st or length entry has set it.
        double mDelay1stValue = mTDD_GateDelayHundredths / 100.0;

        mSpectrumChartService.setGateDelay2nd(mDelay1stValue + Double.parseDouble(mTDD_GateDelay2nd), true);

        if (mSpectrumChartService.isGateLengthOn()) {
            // The second gate uses the same length as the first, so its end is delay 1 + delay 2 +
            // length.
            mSpectrumChartService.setGateLength2nd(mDelay1stValue + Double.parseDouble(mTDD_GateDelay2nd)+Double.parseDouble(mTDD_GateLength), true);
        }

        mTDD_GateDelay2ndHundredths = ( int ) ( Float.parseFloat( mTDD_GateDelay2nd ) * 100.0 );
        mTDD_GateLengthHundredths = ( int ) ( Float.parseFloat( mTDD_GateLength ) * 100.0 );

        tv_tdd_gatedelay_value_rev.setText(String.format("%.3f", Double.parseDouble(mTDD_GateDelay2nd)) + " ms");
        tv_tdd_gatelength_value_rev.setText(String.format("%.3f", Double.parseDouble(mTDD_GateLength)) + " ms");

        setTDD_GatedDelay2nd();
        setTDD_GatedLength();

        saveTDDGateSettings();
        mSpectrumChartService.refreshChart();

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTDDGateLength(BigDecimal mValue){
        double mZeroSpanTime = Math.floor((Double.parseDouble(mTDD_ZeroSpanTime) * 1000))/1000.0;
        double mTDDGateDelay1st = Double.parseDouble(mTDD_GateDelay1st);
        double mTDDGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        // Minimum gate length in ms, from integer division: the zero span in thousandths of a ms
        // is divided by 500 with the remainder dropped, then multiplied by 4. For 10 ms that is
        // 10000/500 = 20, ×4 = 80, giving 0.08 ms. Any zero span under 0.5 ms gives 0.
        double mZeroSpanTimeL = (Math.round(mZeroSpanTime * 1000)) / 500 * 4/1000.0;
        // The largest length that still fits is what remains after delay 1, and in dual mode also
        // after delay 2, split between the two equal gates. The defaults give (10 − 1.3 − 1.0)/2 =
        // 3.85 ms.
        double mGateSize = mZeroSpanTime - mTDDGateDelay1st;

        if (mTDD_DualGated) {
            mGateSize = (mGateSize - mTDDGateDelay2nd)/2;
        }

        // Raised to the minimum so the checked range is never inverted.
        if(mGateSize < mZeroSpanTimeL)
            mGateSize = mZeroSpanTimeL;

        String mCheckedValue = checkRangedValue( mValue, mZeroSpanTimeL, mGateSize, R.string.specCtrl_toast_err_range_check_decimal );

        // Not updating if the value is out of range.
        if(mCheckedValue == null)
            return;

        mTDD_GateLength = mValue.setScale(3, RoundingMode.DOWN).toPlainString();
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate length = " + mTDD_GateLength + " ms");

        double mDelay1stValue = Double.parseDouble( mTDD_GateDelay1st );
        double mLengthValue = Double.parseDouble( mTDD_GateLength );
        mSpectrumChartService.setGateLength( mDelay1stValue + mLengthValue, true );

        mTDD_GateDelayHundredths = ( int ) ( mDelay1stValue * 100.0 );
        mTDD_GateLengthHundredths = ( int ) ( mLengthValue * 100.0 );

        tv_tdd_gatedelay_value.setText(String.format("%.3f", mDelay1stValue)+" ms");
        tv_tdd_gatelength_value.setText(String.format("%.3f", mLengthValue)+" ms");
        tv_tdd_gatedelay_value_rev.setText(String.format("%.3f", mDelay1stValue) + " ms");
        tv_tdd_gatelength_value_rev.setText(String.format("%.3f", mLengthValue) + " ms");

        setTDD_GatedLength();
        saveTDDGateSettings();
        mSpectrumChartService.refreshChart();

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTDDZeroSpanTime(BigDecimal mValue){
        // Truncated to 3 decimals toward zero before the range check, so 0.0009 becomes "0.000"
        // and is rejected.
        String mCheckedValue = mValue.setScale(3, RoundingMode.DOWN).toPlainString();
        double mFloatVal = Float.parseFloat(mCheckedValue);
        boolean checkValue = mFloatVal < 0.001 || mFloatVal > 1000000.0;

        if(checkValue){
            rejectKeypadValue(mValue, R.string.tdd_settings_ca5g_ZST_err);
            return;
        }

        mTDD_ZeroSpanTime = mCheckedValue;

        double mDelay1stFloat = Double.parseDouble(mTDD_GateDelay1st);
        double mLengthFloat = Double.parseDouble(mTDD_GateLength);

        // the delay of Gate2 is always expressed relative to Gate1
        double mDelay2ndFloat = mDelay1stFloat + mLengthFloat;
        // the second gate's delay: the gap between the end of gate 1 and the start of gate 2
        double mGateDelay2ndFloat = Double.parseDouble(mTDD_GateDelay2nd);
        double mZeroSpanTimeFloat = Double.parseDouble(mTDD_ZeroSpanTime);
        // Times are compared as rounded thousandths of a ms. In dual mode both gates share one
        // length, so it is counted twice. The defaults 1.3 + 0.7 + 1.0 + 0.7 give 3700 against
        // 10000 for 10 ms.
        long mZeroSpanTimeLong = Math.round(mZeroSpanTimeFloat * 1000);
        long mDelay1stLong = Math.round(mDelay1stFloat * 1000);
        long mLengthLong = Math.round(mLengthFloat * 1000);
        long mGateDelay2ndLong = Math.round(mGateDelay2ndFloat * 1000);
        // in this case, the check is must be performed using sum of the both gate widths
        long mTotalDuration = ( mTDD_DualGated )
                ?(( mDelay1stLong + mLengthLong ) + ( mGateDelay2ndLong + mLengthLong ))
                : (  mDelay1stLong + mLengthLong );

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "zero span time = " + mZeroSpanTimeFloat + " ms, total = " + (mTotalDuration/1000.0) + " ms");
        // The chart's zero span is set before the gates are placed within it.
        mSpectrumChartService.setZeroSpanTime( mZeroSpanTimeFloat );

        // When both gates and their delays do not fit in the zero span, all three values are reset
        // to a quarter of it. In dual mode the gates then exactly fill the window: for 3 ms, delay
        // 0.75, gate 1 ends at 1.5, gate 2 starts at 2.25 and ends at 3.0.
        if ( mTotalDuration > mZeroSpanTimeLong ) {
            // Invalid set of gate values - setup is reset to defaults
            String mDownTime = String.valueOf(( mZeroSpanTimeLong / 4 ) / 1000.0 );
            mTDD_GateDelay1st = mDownTime;
            mTDD_GateLength = mDownTime;
            mTDD_GateDelay2nd = mDownTime;

            double mDelay1stFloatZST = Double.parseDouble(mTDD_GateDelay1st);
            double mLengthFloatZST = Double.parseDouble(mTDD_GateLength);
            double mDelay2ndFloatZST = Double.parseDouble(mTDD_GateDelay2nd);

            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gates rebuilt, quarter = " + mDelay1stFloatZST);
            mSpectrumChartService.setGateDelay1st( mDelay1stFloatZST, true );
            mSpectrumChartService.setGateLength( mDelay1stFloatZST + mLengthFloatZST, true );

            if ( mTDD_DualGated) {
                mSpectrumChartService.setGateDelay2nd(mDelay1stFloatZST + mLengthFloatZST + mDelay2ndFloatZST, true );
                mSpectrumChartService.setGateLength2nd(mDelay1stFloatZST + mLengthFloatZST + mDelay2ndFloatZST + mLengthFloatZST, true );
            } else {
                mSpectrumChartService.clearGateDelay2nd();
            }
        } else {
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gates kept, delay = " + mDelay1stFloat + ", end = " + mDelay2ndFloat
                    + ", second gate start = " + (mDelay2ndFloat + mGateDelay2ndFloat) + ", end = " + (mDelay2ndFloat + mGateDelay2ndFloat + mLengthFloat));

            mSpectrumChartService.setGateDelay1st(mDelay1stFloat, true);
            mSpectrumChartService.setGateLength(mDelay2ndFloat, true);

            if (mTDD_DualGated) {
                mSpectrumChartService.setGateDelay2nd(mDelay2ndFloat + mGateDelay2ndFloat, true);
                mSpectrumChartService.setGateLength2nd(mDelay2ndFloat + mGateDelay2ndFloat + mLengthFloat, true);
            } else {
                mSpectrumChartService.clearGateDelay2nd();
            }
        }

        UpdateTddSetting();
        // update real-time points
        mSpectrumChartService.refreshChart();

        tv_tdd_zerospantime_value.setText(mTDD_ZeroSpanTime + " ms");
        mScpi.setGateZeroSpanTime(mTDD_ZeroSpanTime);
        mSpectrumChartService.refreshChart();
        saveTDDGateSettings();

        // The sync runs only with a connected transport; otherwise only local state and the chart
        // change. Any earlier dialog is dismissed first so only one spinner is open.
        if(mInstrument.isTransportConnected()) {

            if (mTDDSettingToggleDialog != null) {
                mTDDSettingToggleDialog.dismiss();
            }

            mTDDSettingToggleDialog = new ProgressDialog(mContext);
            mTDDSettingToggleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mTDDSettingToggleDialog.setCancelable(false);

            mTDDSettingToggleDialog.setMessage(getResources().getString(R.string.startgatedsweep));
            mTDDSettingToggleDialog.show();

            // The sync runs off the UI thread. The dialog is dismissed back on the UI thread and
            // nulled so a later call does not dismiss it again.
            new Thread(() -> {

                syncGatedSweepSetup("applyTDDZeroSpanTime", 1000L);

                runOnUiThread(() -> {

                    if (mTDDSettingToggleDialog != null) {
                        mTDDSettingToggleDialog.dismiss();
                        mTDDSettingToggleDialog = null;
                    }
                });
            }).start();
        }

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);

    }

    private String checkTagsValue(BigDecimal mValue, String text, double mFrom, double mTo, int id) {
        // The text is parsed before the range test, and the range is checked on value, not on
        // text. Non-integer or empty text throws NumberFormatException.
        String mCheckedValue = this.checkTagsValue(text);
        boolean condition = mValue.doubleValue( ) > mTo || mValue.doubleValue( ) < mFrom;

        if (condition) {
            rejectKeypadValue( mValue, id );
            return null;
        }

        return mCheckedValue;
    }

    private String checkRangedValue(BigDecimal value, int intervalFrom, int intervalTo, int rejectStringId) {
        // intValue drops the fraction before the check, so 18.9 passes 1–18 as "18" while 0.5
        // fails as 0. The returned text is the truncated integer.
        int val = value.intValue( );
        boolean condition = val > intervalTo || val < intervalFrom;

        if (condition) {
            rejectKeypadValue( value, rejectStringId, intervalFrom, intervalTo );
            return null;
        }

        return String.valueOf(val);
    }

    private String checkRangedValue(BigDecimal value, double intervalFrom, double intervalTo, int rejectStringId) {
        // Returns the double's text, so whole numbers come back as "5.0". The start symbol number
        // is stored in this form.
        double val = value.doubleValue( );
        boolean condition = val > intervalTo || val < intervalFrom;

        if (condition) {
            rejectKeypadValue( value, rejectStringId, intervalFrom, intervalTo );
            return null;
        }

        return String.valueOf(val);
    }

    private String checkTagsValue(String text)
    {
        // Integer.parseInt throws on null, empty or non-integer text. Accepted text is normalized,
        // e.g. "007" → "7".
        int val = Integer.parseInt(text);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tags value = " + val);

        return String.valueOf(val);
    }

    private void applyTagsSsbFrequency(BigDecimal value) {
        String mUnit = tv_keypad_unit.getText().toString();
        BigDecimal mValueInHz = scaleByUnit(value, mUnit);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "ssb frequency = " + mValueInHz + " " + mUnit);
        String mTextValue = mValueInHz.toPlainString();
        // The instrument is sent MHz while the field keeps Hz: 3500000000 → "3500". Division by a
        // power of ten always terminates, so divide without a scale cannot throw here. This field
        // has no range check and no update flag.
        String mEditedValue = mValueInHz.divide(MHZ).toPlainString();

        mScpi.setTagsSsbFrequency(mEditedValue);
        mTAGS_SSBFrequency = mTextValue;
        tv_tags_ssb_frequency_value.setText(EagleeyeConvert.convertToStringRepresentation(mValueInHz.doubleValue(), true));

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsGscn(String text) {
        String val = this.checkTagsValue(text);
        this.setTAGS_Gscn(val);
        tv_tags_gscn_value.setText(mTAGS_GSCN);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsDownlinkSlot(BigDecimal value) {
        String val = this.checkRangedValue(value, 1, 18, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_downlinkSlot(val);
        tv_tags_downlinkslot_value.setText(mTAGS_DownlinkSlot);
        // NR flags by index: 0 downlink slot, 1 uplink slot, 2 downlink symbol, 3 uplink symbol, 4
        // pattern 2 slot. Each is set only after its value passes the range check.
        mTAGS_NR_FieldUpdated[0] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsUplinkSlot(BigDecimal value) {
        String val = this.checkRangedValue(value, 1, 18, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_uplinkSlot(val);
        tv_tags_uplinkslot_value.setText(mTAGS_UplinkSlot);
        mTAGS_NR_FieldUpdated[1] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsDownlinkSymbol(BigDecimal value) {
        String val = this.checkRangedValue(value, 1, 12, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_downlinkSymbol(val);
        tv_tags_downlink_symbol_value.setText(mTAGS_DownlinkSymbol);
        mTAGS_NR_FieldUpdated[2] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsUplinkSymbol(BigDecimal value) {
        String val = this.checkRangedValue(value, 1, 12, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_uplinkSymbol(val);
        tv_tags_uplink_symbol_value.setText(mTAGS_UplinkSymbol);
        mTAGS_NR_FieldUpdated[3] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsPattern2Slot(BigDecimal value) {
        // Accepts -1, 0 or 1 after truncation, so -1.5 passes as -1.
        String val = this.checkRangedValue(value, -1, 1, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_pattern2Slot(val);
        tv_tags_pattern2slot_value.setText(mTAGS_Pattern2Slot);

        mTAGS_NR_FieldUpdated[4] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsSlotNo(BigDecimal value) {
        // Only the exact text "LTE" selects 0–9; any other technology, including the empty
        // default, allows 0–19.
        String val = this.checkRangedValue(value, 0, mTAGS_Technology.equals("LTE") ? 9 : 19, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_SlotNum(val);
        tv_tags_slotno_value.setText(mTAGS_SlotNo);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsStartSymbolNo(BigDecimal value) {
        String val = this.checkRangedValue(value, 0.0, 13.0, R.string.specCtrl_toast_err_range_check_decimal);

        if (val == null) {
            return;
        }
        this.setTAGS_StartSymbolNo(val);
        tv_tags_startsymbolno_value.setText(mTAGS_StartSymbolNo);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsSymbolWidth(BigDecimal value) {
        String val = this.checkRangedValue(value, 0, 14, R.string.specCtrl_toast_err_range_check_int);

        if (val == null) {
            return;
        }

        this.setTAGS_SymbolWidth(val);
        tv_tags_symbolwidth_value.setText(mTAGS_SymbolWidth);

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsLteSubframe(String text) {
        String val = this.checkTagsValue(text);
        this.setTAGS_LTESubframe(val);
        tv_tags_lte_subframe_value.setText(mTAGS_LTESubFrame);
        mTAGS_LTE_FieldUpdated[0] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }

    private void applyTagsLteSpecialSubframe(String text) {
        String val = this.checkTagsValue(text);
        this.setTAGS_LTESpecialSubframe(val);
        tv_tags_lte_specialsubframe_value.setText(mTAGS_LTESpecialSubFrame);
        mTAGS_LTE_FieldUpdated[1] = true;

        btmFlipper.setDisplayedChild(mKeypayCallViewNo);
    }


    /** Reshape the amp-scale strip to fit the current screen width. Reads
     *  the live DisplayMetrics. */
    private void changeLayoutsize() {
        final int rev_rl_height = 224;
        final int print_width = 1800;

        final android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
        final int rl_width = dm.widthPixels;

        ViewGroup.LayoutParams p = ll_specctl_ampscale.getLayoutParams();
        p.height = rev_rl_height;
        // 2048 px is the base width for the 1800 px strip. Wider screens scale it, so 2560 gives
        // 1.25 * 1800 = 2250. Narrower screens keep the layout's width, and only the height is
        // forced to 224.
        if (rl_width == 2048) {
            p.width = print_width;
        } else if (rl_width > 2048) {
            // Scale to the actual screen width
            double scale = rl_width / 2048.0;
            p.width = (int) (scale * print_width);
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "width = " + p.width);
        }
        ll_specctl_ampscale.setLayoutParams(p);
    }

    private void changeTDDLayout()
    {
        final int rl_height = 224;
        final int rl_width = 1600;

        int print_marginleft = 0;
        int print_marginright = 0;

        final Point rs = getResolution();
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "width = " + rs.x + ", height = " + rs.y);

        // Only 2560 and 2048 px wide screens are adjusted; others keep the layout as inflated.
        // 2560 uses wrap-content, margins of 35/80/70 and visible blank areas. 2048 uses a fixed
        // 1600 width, zero margins and no blank areas.
        if(rs.x ==2560 || rs.x ==2048)
        {
            int rl_width_std = (rs.x ==2560)? 1:0;
            HorizontalScrollView hscrollview_tdd = (HorizontalScrollView)findViewById(R.id.hscrollview_tdd_rev);
            ViewGroup.LayoutParams p = hscrollview_tdd.getLayoutParams();
            p.height =  rl_height;
            p.width = (rl_width_std == 1)? ViewGroup.LayoutParams. WRAP_CONTENT :rl_width;
            hscrollview_tdd.setLayoutParams(p);

            print_marginleft = (rl_width_std == 1)?35:0;
            print_marginright = 0;
            setMargins(rl_tdd_delaylength_area_rev, print_marginleft, print_marginright, 0,0);

            print_marginleft = (rl_width_std == 1)?80:0;
            print_marginright = 0;
            setMargins(hscrollview_tdd_rev, print_marginleft, print_marginright, 0,0);

            print_marginleft = (rl_width_std == 1)?70:0;
            print_marginright = 0;
            setMargins(rl_specctrl_tdd_exit_rev, print_marginleft, print_marginright, 0,0);

            rl_tdd_blankarea_rev.setVisibility((rl_width_std == 1)? View.VISIBLE:View.GONE);
            rl_tdd_blankarea1_rev.setVisibility((rl_width_std == 1)? View.VISIBLE:View.GONE);


        }
    }

    /** Toggle the bandwidth column in the top sweep strip. State=1 shows it, anything else hides it. */
    private void changeBWLayout(final int state)
    {
        if(state == 1)
        {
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

        }
        else {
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

            // Outside TAGS mode the three narrow sensitivity entries are hidden. The auto, 3m,
            // 300k, 10k, 3k and 1k entries are left as they are.
            if (mTAGS_ModeActive) {
                rl_sensitivity_bwV_auto.setVisibility(View.GONE);
                rl_sensitivity_bwV_3m.setVisibility(View.GONE);
                rl_sensitivity_bwV_300k.setVisibility(View.GONE);
                rl_sensitivity_bwV_10k.setVisibility(View.GONE);
                rl_sensitivity_bwV_3k.setVisibility(View.GONE);
                rl_sensitivity_bwV_1k.setVisibility(View.GONE);


                rl_sensitivity_bwV_240k.setVisibility(View.VISIBLE);
                rl_sensitivity_bwV_120k.setVisibility(View.VISIBLE);
                rl_sensitivity_bwV_60k.setVisibility(View.VISIBLE);

            } else {
                rl_sensitivity_bwV_240k.setVisibility(View.GONE);
                rl_sensitivity_bwV_120k.setVisibility(View.GONE);
                rl_sensitivity_bwV_60k.setVisibility(View.GONE);
            }

        }

    }

    /** Returns true if the tap should be swallowed. Two reasons to block:
     *  1. Gated-sweep is running (warn the user)
     *  2. The bottom flipper shows child 1
     *  Otherwise: refresh measure-mode UI and let the tap proceed. */
    private boolean blockBottomMenu()
    {
        int curView = btmFlipper.getDisplayedChild();
        boolean bFlag  = false;
        // A running gated sweep blocks every bottom-menu tap before the flipper is looked at.
        if(mTDD_GatedSweepActive == true) {
            Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return true;
        }

        // Child 1 always blocks. The toast only appears for key pad types 21, 22, 23 and 25.
        if (curView == 1 )
        {
            bFlag = (mKeypayType == 21 || mKeypayType == 25
                    || mKeypayType == 22 || mKeypayType == 23)? true : false;

            if(bFlag == true)
            {
                Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            }
            return true;

        }
        refreshMeasureMode();

        return false;
    }

    /** Warns the user and returns true while the auto search is pressed or running. */
    private boolean ssbAutoSearchRunning()
    {
        if(mTAGS_SearchRunning == true || mTAGS_SearchPressed == true) {
            Toast.makeText(mContext, R.string.specCtrl_toast_autosearch_running, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /** Combined gate for press handlers; the OR short-circuits after the first blocking check. */
    private boolean bottomBarBlocked()
    {
        // When blockBottomMenu lets the tap through, it has already refreshed the measure mode,
        // even if the auto-search check then blocks it.
        return (blockBottomMenu() || ssbAutoSearchRunning());
    }

    private void setTrackingPosMove(final int nDir)
    {
        // Cursor steps by one trace point; the position stays within 0..500.
        mTrackingPos = (nDir == 0) ? mTrackingPos - 1 : mTrackingPos + 1;

        // An out-of-range step pins the position to the nearest end and returns before the
        // frequency and the view are updated.
        if (mTrackingPos < 0 || (mTrackingPos >500)) {
            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
            mTrackingPos = (mTrackingPos < 0)? 0 : 500;
            return;
        }

        if(mMeasureMode >0)
        {
            // In a measure mode the band reaches mMeasureBW_banCnt points to each side of the
            // cursor and must stay inside 0..500. If it doesn't, the step is undone rather than
            // clamped.
            if((mTrackingPos - mMeasureBW_banCnt < 0) || ((mTrackingPos + mMeasureBW_banCnt) > 500)) {
                Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
                mTrackingPos = (nDir == 0) ? mTrackingPos + 1 : mTrackingPos - 1;
                return;
            }
        }

        // Integer division by the 500 trace points truncates the bin width, so a span that isn't a
        // multiple of 500 loses its remainder.
        final long CHART_WIDTH =parseLongSafe(mSpan) /500; //bin_hz
        final long TRACKING_POS_IDX = 250;
        // The cursor frequency is center minus bin width times the distance from index 250. With
        // span 1000000 the bin is 2000 Hz, so position 251 gives 100002000 and position 0 gives
        // 99500000.
        mTrackingPosFreq = String.valueOf(
                (double) parseLongSafe(mCenterFreq) - ( (CHART_WIDTH * (TRACKING_POS_IDX  - mTrackingPos))));

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tracking position = " + mTrackingPos + ", frequency = " + mTrackingPosFreq);
        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mTrackingPosFreq),true));

        moveTrackingPosition();
        refreshMeasureMode();
    }

    private void setTrackingPosMove_longtouch(final int nDir)
    {
        // Same bounds as setTrackingPosMove, but with no toasts. The text is updated through
        // trackingHandler rather than here.
        mTrackingPos = (nDir == 0) ? mTrackingPos - 1 : mTrackingPos + 1;

        if (mTrackingPos < 0 || (mTrackingPos >500)) {
            mTrackingPos = (mTrackingPos < 0)? 0 : 500;
            return;
        }

        if(mMeasureMode >0)
        {
            if((mTrackingPos - mMeasureBW_banCnt < 0) || ((mTrackingPos + mMeasureBW_banCnt) > 500)) {
                mTrackingPos = (nDir == 0) ? mTrackingPos + 1 : mTrackingPos - 1;
                return;
            }
        }

        final long CHART_WIDTH =parseLongSafe(mSpan) /500; //bin_hz
        final long TRACKING_POS_IDX = 250;
        mTrackingPosFreq = String.valueOf(
                (double) parseLongSafe(mCenterFreq) - ( (CHART_WIDTH * (TRACKING_POS_IDX  - mTrackingPos))));
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tracking position = " + mTrackingPos + ", frequency = " + mTrackingPosFreq);
        mSpectrumChartService.setmMeasureMode(mMeasureMode,mTrackingPos);
        trackingHandler.sendEmptyMessage(1);
    }

    private void setTDDGateDelay1stMove(int nDir, final int nStep) {

        double dDelay1st = Math.round(Double.parseDouble(mTDD_GateDelay1st) * 100) / 100.0;
        double dLength1st = Math.round(Double.parseDouble(mTDD_GateLength) * 100) / 100.0;
        mTDD_GateDelayHundredths  = (int)(Math.round(dDelay1st*100));
        mTDD_GateLengthHundredths = (int)(Math.round(dLength1st*100));

        // nStep is signed and carries the direction. nDir is only logged.
        mTDD_GateDelayHundredths += nStep;

        // All gate arithmetic is in integer hundredths of a ms, so repeated steps don't pile up
        // floating-point error. With zero span "10" and length 0.7, the limit is 1000 - 70 = 930.
        // When dual-gated, the second gate's length and delay are also taken off: 930 - (70 + 100)
        // = 760 with a 2nd delay of 1.0.
        int nLimit = (int)(Math.round(Double.parseDouble(mTDD_ZeroSpanTime) * 100)) - mTDD_GateLengthHundredths;
        if(mTDD_DualGated ==true)
            nLimit = nLimit - (mTDD_GateLengthHundredths + mTDD_GateDelay2ndHundredths);

        // The upper clamp runs before the lower one, so a negative limit still leaves the delay at
        // 0.
        if(mTDD_GateDelayHundredths > nLimit)
            mTDD_GateDelayHundredths = nLimit;

        if(mTDD_GateDelayHundredths < 0)
            mTDD_GateDelayHundredths = 0;

        double dDelay1stNew = 0;
        double dLength1stNew = 0;

        dDelay1stNew = mTDD_GateDelayHundredths/100.0;

        // The chart takes the gate length as an absolute end time, delay plus length: 1.3 + 0.7
        // gives 2.0.
        dLength1stNew = (dLength1st+dDelay1stNew);
        dLength1stNew = Math.round(dLength1stNew * 100) / 100.0;

        mSpectrumChartService.setGateDelay1st(dDelay1stNew, true);
        if(mSpectrumChartService.isGateLengthOn() == true)
        {
            mSpectrumChartService.setGateLength(dLength1stNew, true);
        }

        mTDD_GateDelay1st = calStr(String.valueOf(dDelay1stNew), 2);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate delay move: direction = " + nDir + ", step = " + nStep + ", delay = " + mTDD_GateDelay1st + " ms");
        gatedelayHandler.sendEmptyMessage(1);
        mSpectrumChartService.refreshChart();
    }

    private void setTDDGateDelay2ndMove(int nDir, final int nStep) {

        double dDelay1st = Math.round(Double.parseDouble(mTDD_GateDelay1st) * 100) / 100.0;
        double dLength = Math.round(Double.parseDouble(mTDD_GateLength) * 100) / 100.0;
        double dDelay2nd = Math.round(Double.parseDouble(mTDD_GateDelay2nd) * 100) / 100.0;

        // A zero count is taken as "not yet loaded" and is re-read from the string. A real delay
        // of 0 reads back as 0 anyway.
        if(mTDD_GateDelay2ndHundredths == 0)
        {
            mTDD_GateDelay2ndHundredths  = (int)(Math.round(dDelay2nd*100));
        }

        // The step only applies while the 2nd delay is selected. Otherwise the chart positions are
        // still recomputed from the current values.
        if(mTDD_GateDelaySelection != 0) { // 0 = 1st gate delay selected
            mTDD_GateDelay2ndHundredths += nStep;

            // The 2nd delay must leave room for two gate lengths after the 1st delay: 1000 - 140 -
            // 130 = 730 with the default values.
            int nLimit = (int)(Math.round(Double.parseDouble(mTDD_ZeroSpanTime) * 100))
                    - (mTDD_GateLengthHundredths * 2) - mTDD_GateDelayHundredths;

            if(mTDD_GateDelay2ndHundredths > nLimit)
                mTDD_GateDelay2ndHundredths = nLimit;

            if(mTDD_GateDelay2ndHundredths < 0)
                mTDD_GateDelay2ndHundredths = 0;
        }

        double dDelay2ndNew = 0;
        dDelay2ndNew  = mTDD_GateDelay2ndHundredths/100.0;

        // 2nd gate start on the chart: 1st delay + gate length + 2nd delay
        double dDelay2ndPos = Math.round((dDelay1st + dLength + dDelay2ndNew) * 100) / 100.0;
        // 2nd gate end on the chart
        double dLength2ndPos = Math.round((dLength + dDelay2ndPos) * 100) / 100.0;

        // A single-gated setup still stores the new 2nd delay text but sends nothing to the chart.
        if(mTDD_DualGated == true) {
            mSpectrumChartService.setGateDelay2nd(dDelay2ndPos, true);
            if (mSpectrumChartService.isGateLengthOn() == true) {
                mSpectrumChartService.setGateLength2nd(dLength2ndPos, true);
            }
        }

        mTDD_GateDelay2nd = calStr(String.valueOf(dDelay2ndNew), 2);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate delay 2nd move: direction = " + nDir + ", step = " + nStep + ", delay 2nd = " + mTDD_GateDelay2nd + " ms");
        gatedelayHandler.sendEmptyMessage(1);
        mSpectrumChartService.refreshChart();
    }

    private void setTDDGateLengthMove(int nDir, final int nStep) {

        double dDelay1st = Double.parseDouble(mTDD_GateDelay1st);
        double dDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double dLength = Double.parseDouble(mTDD_GateLength);
        double dZeroSpanTime = Double.parseDouble(mTDD_ZeroSpanTime);
        // Truncates the zero-span time to three decimals before it is used for the limits.
        dZeroSpanTime = Math.floor(dZeroSpanTime*1000)/1000;

        if(mTDD_GateDelayHundredths == 0)
            mTDD_GateDelayHundredths  = (int)(Math.round((dDelay1st*100)));
        if(mTDD_GateDelay2ndHundredths == 0)
            mTDD_GateDelay2ndHundredths  = (int)(Math.round((dDelay2nd*100)));
        if(mTDD_GateLengthHundredths == 0)
            mTDD_GateLengthHundredths  = (int)(Math.round(dLength*100));

        // Minimum gate length: four time steps of the zero-span sweep
        final long timestep =Math.round(dZeroSpanTime*1000) /500;
        double minLength = (timestep*4)/1000.0;
        // Maximum length is the time left after the 1st delay. When dual-gated it is split between
        // two gates after the 2nd delay: (10 - 1.3 - 1.0) / 2 = 3.85 ms.
        double tmp = (dZeroSpanTime - dDelay1st );
        if(mTDD_DualGated == true)
        {
            tmp = (tmp - dDelay2nd )/2;
        }

        // If the delays leave less than the minimum, the range collapses to exactly the minimum.
        double maxLength = (tmp < minLength)? minLength:tmp;

        // 1st, convert the ms to hundredths (integer). double -> int
        final int minLength_round = (int)(Math.round(minLength*100));
        final int maxLength_round = (int)(Math.round(maxLength*100));
        int int_length = mTDD_GateLengthHundredths;

        //2nd, in-crease or de-crease the integer number
        int_length += nStep;

        //3rd, check round value between min-max
        if(int_length < minLength_round || int_length  > maxLength_round){
            String rangeMsg = getString(R.string.specCtrl_toast_err_range_check_decimal_ms,
                    minLength, maxLength);
            // The toast is posted to the UI thread.
            runOnUiThread(() ->
                    Toast.makeText(mContext, rangeMsg, Toast.LENGTH_SHORT).show());
            return;
        }

        //4th, save the new length value
        mTDD_GateLengthHundredths = int_length;

        //5th, config the new length value to spectrum
        double dDelay1stNew = mTDD_GateDelayHundredths/100.0;
        double dDelay2ndPos = Math.round((dLength + dDelay1stNew + mTDD_GateDelay2ndHundredths/100.0) * 100) / 100.0;

        // End of the 2nd gate, in hundredths: delay + length + 2nd delay + length, so 130 + 70 +
        // 100 + 70 = 370 gives 3.7.
        double dDelay2ndNew_wide = (mTDD_GateDelayHundredths + mTDD_GateLengthHundredths + mTDD_GateDelay2ndHundredths + mTDD_GateLengthHundredths)
                / 100.0;

        mSpectrumChartService.setGateDelay1st(dDelay1stNew, true);
        mSpectrumChartService.setGateLength((mTDD_GateDelayHundredths + mTDD_GateLengthHundredths) /100.0, true);
        if(mTDD_DualGated == true) {
            mSpectrumChartService.setGateDelay2nd(dDelay2ndPos, true);
            mSpectrumChartService.setGateLength2nd(dDelay2ndNew_wide, true);
        }

        mTDD_GateLength = calStr(String.valueOf(mTDD_GateLengthHundredths/100.0), 2);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate length move: direction = " + nDir + ", step = " + nStep + ", length = " + mTDD_GateLength + " ms");

        gatelengthHandler.sendEmptyMessage(1);
    }

    private void setGateDelay2ndText(Message msg) {
		// Shows whichever delay is selected, 0 meaning the 1st, to three decimals.
		String sGateDelay = mTDD_GateDelaySelection == 0 ? mTDD_GateDelay1st : mTDD_GateDelay2nd;
		tv_tdd_gatedelay_value_rev.setText(String.format("%.3f", Double.parseDouble(sGateDelay)) + " ms");
        refreshMeasureMode();
    }
    private void setGateLength2ndText(Message msg) {
        tv_tdd_gatelength_value_rev.setText(
                String.format("%.3f", Double.parseDouble(mTDD_GateLength)) + " ms");
        refreshMeasureMode();
    }
    private void trackingSetText(Message msg) {
        double dFreq = Double.parseDouble(mTrackingPosFreq);
        String sFreq = EagleeyeConvert.convertToStringRepresentation(dFreq,true);
        tv_measure_tracking_value.setText(sFreq);
        // Keeps the position within 0..500 after a long-touch update.
        mTrackingPos = Math.max(0, Math.min(mTrackingPos, 500));
        refreshMeasureMode();
    }

    private void trace_handleMessage(Message msg) {
        // Unknown message codes are ignored.
        switch (msg.what) {
            case 0: // connected
                onInstrumentConnected();
                break;
            case 1: // trace received
                onTraceReceived(msg.obj);
                break;
            case 2: // disconnected
                onInstrumentDisconnected();
                break;
        }
    }

    // ================================================================================
    private void onConnectTimedOut() {
        // Does nothing if the feed connected in the meantime or the connect dialog was already
        // closed.
        if (mStatusConnected || mConnectDialog == null || !mConnectDialog.isShowing()) return;

        mConnectDialog.dismiss();

        // USB connections only dismiss the dialog; they never retry.
        if (!mInstrumentConnectionType.equals("wifi")) {
            return;
        }

        // WiFi path: give up once the retries are exhausted, otherwise retry.
        if (mConnectTimeoutRetriesLeft < 0) {
            Toast.makeText(mContext, R.string.mapsactivity_dialog_devInit_fail_detail, Toast.LENGTH_SHORT).show();
            showConnectionLostDialog();
            return;
        }

        mConnectionLostHandler.sendEmptyMessage(1);
    }

    private void onInstrumentConnected() {
        stopChartSchedule();
        dismissConnectDialog(mConnectDialog, "connect");
        // Also dismiss any stale USB-connection-lost dialog.
        dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");

        startChartSchedule(10, 150);
        mStatusConnected = true;
        mConnectTimeoutRetriesLeft = 3;  // reset for next session
        // Restores the user's alarm setting, which a disconnect forces off without changing
        // mAlarmOnOff_spectrum.
        mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_spectrum);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace feed connected, connection = " + mInstrumentConnectionType);
    }

    private void onInstrumentDisconnected() {
        // Dismiss BOTH connect-in-progress and any USB-connection-lost dialog. Either could
        // be on screen when the close arrives.
        dismissConnectDialog(mConnectDialog, "connect");
        dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
        mStatusConnected = false;
        // The chart schedule stops before the instrument is closed.
        stopChartSchedule();
        mInstrument.close();
        showConnectionLostDialog();
        mSpectrumChartService.setAlarmOnOff(false);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace feed disconnected");
    }

    /**
     * The timer runs on its own thread and only posts an empty message, so chart work happens on
     * the handler's thread. Call stopChartSchedule before starting again.
     */
    private void startChartSchedule(long delay, long period) {
        mChartTimer = new Timer();
        mChartTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                chartHandler.sendMessage(chartHandler.obtainMessage());
            }
        }, delay, period);
    }

    /**
     * Cancelling and clearing the field make repeated calls harmless.
     */
    private void stopChartSchedule() {
        if (mChartTimer != null) {
            mChartTimer.cancel();
            mChartTimer = null;
        }
    }

    /**
     * Closes a dialog safely, swallowing any exception from an invalid window
     * token (e.g. when the hosting activity has already been destroyed).
     */
    private static void dismissConnectDialog(Dialog dialog, String name) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception exception) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "could not dismiss the " + name + " dialog", exception);
        }
    }

    /**
     * Reports a lost connection to the instrument through the connection lost handler.
     */
    public void showConnectionLostDialog() {
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "showing the connection lost dialog");

        // nothing to show while the screen is being left
        if (mStatusLeavingScreen) {
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "connection lost dialog skipped : spectrum control is open");
            return;
        }

        // device connect dialog may be still showing, because it has a 10 seconds timeout
        if (mConnectDialog != null && mConnectDialog.isShowing()) {
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "skipped, device connect dialog is showing");
            return;
        }

        // the connection lost dialog is about to be displayed
        mStatusConnected = false;

        mSound.PlaySound(1, 5);

        // show device connection lost dialog
        if (mInstrumentConnectionType.equals("wifi")) {
            // What 0 is the network variant of the lost dialog and what 2 the usb variant; the
            // failure paths below send the same codes.
            mConnectionLostHandler.sendEmptyMessage(0);
        } else {
            mConnectionLostHandler.sendEmptyMessage(2);
        }
    }

    // request to connect the eagle eye server
    private void request_SpectrumSetup() {
        // Any dialogs left from an earlier attempt are closed first so repeated calls do not stack
        // them.
        dismissConnectDialog(mConnectDialog, "connect");
        dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
        dismissConnectDialog(mSpectrumSetupDialog, "spectrum setup");

        // stop the graph scheduling
        stopChartSchedule();

        // device connect dialog
        mConnectDialog = ProgressDialog.show(this, null, null, true, true);
        mConnectDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        mConnectDialog.setContentView(R.layout.progress_layout);
        // What 1001 fires after 10 seconds if nothing has removed it, which is why the connect
        // dialog may still be up when a lost connection is reported.
        mHandler_connectTimeout.sendEmptyMessageDelayed(1001, 1000 * 10);

        // set spectrum setup applied
        mStatusSpectrumSetupApplied = false;
        mSpectrumSetupDialog =
                ProgressDialog.show(mContext, null, null, true, true);
        mSpectrumSetupDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        mSpectrumSetupDialog.setContentView(R.layout.progress_layout);
        mSpectrumSetupDialog.setCancelable(false); // 입력 차단

        if (mInstrumentConnectionType.equals("usb"))
            request_SpectrumData_usb();
        else
            request_SpectrumData_network();
    }

    // connect to instrument over the network
    private void request_SpectrumData_network() {
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "requesting spectrum data over the network, ip = " + mInstrumentIp + ", port = " + mInstrumentPort);
        // connect to the instrument, and then acquire the screen lock
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (mInstrument.connectNetwork(mInstrumentIp, mInstrumentPort)) {
                        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "control client = connected");

                        // move the interference analyzer,
                        // unless the TDD gated sweep or the TAGS mode is active
                        if (mGatedSweepMode.equals("1") && !mTAGS_ModeActive) {
                            mInstrument.moveInterferenceAnalyzer();
                        }

                        mInstrumentScreenLock = true;
                        mInstrument.setScreenLock(true);

                        // check the center frequency range of the instrument
                        request_SpectrumData_Range();

                        // start the trace feed
                        if (mInstrument.isTransportConnected()) {
                            try {
                                mInstrument.startTrace(traceHandler, TRACE_FEED_PORT);
                                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace feed started, port = " + TRACE_FEED_PORT);
                            } catch (IOException exception) {
                                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "could not start the trace feed: " + exception);
                            }
                        } else {
                            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace server not started, no control connection");
                        }

                        // The connect runs on a worker thread, so status fields and dialogs are
                        // changed only on the UI thread. A successful connect restores the retry
                        // budget to 3.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // update the connection status
                                mStatusConnected = true;
                                dismissConnectDialog(mConnectDialog, "connect");
                                dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
                                mConnectTimeoutRetriesLeft = 3;
                                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "control connection = up");
                            }
                        });
                    } else {
                        // Any false return from connectNetwork is handled as a failed connect.
                        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "control client = already open");
                        onNetworkConnectFailed("");
                        return;
                    }
                } catch (IOException exception) {
                    onNetworkConnectFailed(": " + exception);
                }
            }
        }).start();
    }

    /**
     * Network connect failed or exception occurred
     */
    private void onNetworkConnectFailed(String whyMsg) {
        // Called from the worker thread, so state and the dialog request are moved to the UI
        // thread. Network failures always use what 0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusConnected = false;
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "network connect failed, retries left = "
                        + mConnectTimeoutRetriesLeft + whyMsg);

                // Device Connection Lost
                mSound.PlaySound(1, 5);

                mConnectionLostHandler.sendEmptyMessage(0);
            }
        });
    }

    // connect to instrument over usb
    private void request_SpectrumData_usb() {
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "requesting spectrum data over usb");

        try {
            // connect to USB device and open the stream
            mInstrument.connectUsb(mContext, traceHandler);
        } catch (IOException exception) {
            mStatusConnected = false;
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb connect = failed, retries left = "
                    + mConnectTimeoutRetriesLeft + ": " + exception);

            // Device Connection Lost
            mSound.PlaySound(1, 5);

            // On failure the method returns here, so the connect and setup dialogs opened by
            // request_SpectrumSetup stay up.
            mConnectionLostHandler.sendEmptyMessage(2);
            return;
        }

        // The dialogs are dismissed only after connectUsb returns without throwing.
        dismissConnectDialog(mConnectDialog, "connect");
        dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
        mStatusConnected = true;
        mStatusUsbTmcConnected = true;

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb connected ok");

        // pass the TAGS mode and the RAN TAGS selection to the instrument
        mInstrument.setUsbTagsType(
                mTAGS_ModeActive, "true".equals(mInstrumentSelectRanTags));

        // move the interference analyzer,
        // unless the TDD gated sweep or the TAGS mode is active
        if (mGatedSweepMode.equals("1") && ! mTAGS_ModeActive) {
            mInstrument.moveInterferenceAnalyzer();
        }

        mInstrumentScreenLock = true;
        mInstrument.setScreenLock(true);

        // check the center frequency range of the instrument
        request_SpectrumData_Range();

        // start the trace feed
        try {
            // Same trace port as the network path.
            mInstrument.startTrace(traceHandler, TRACE_FEED_PORT);
        } catch (IOException exception) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "could not start the usb trace feed: " + exception);
        }
    }

    // queries the center frequency (MHz) and resets it to 2000 MHz when it is out of range
    private void request_SpectrumData_Range() {
        String centerFreq = mScpi.queryCenterFrequency();
        // An empty reply leaves the centre frequency untouched.
        if (centerFreq.isEmpty()) return;

        double centerFreqMhz = Double.parseDouble(centerFreq);
        // The instrument reports MHz, so the bounds are in Hz: 9500 Hz up to 5.9999995e9 Hz. A
        // reply of "6000" gives 6.0e9, which is out of range, so the centre is reset to "2000"
        // MHz. A non-numeric reply makes parseDouble throw NumberFormatException.
        if (centerFreqMhz * 1e6 < 9500 || centerFreqMhz * 1e6 > 5.9999995E09) {
            // On the network path this method runs on the worker thread, so the toast has to be
            // posted to the UI thread.
            runOnUiThread(() -> {
                Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_ca5g_6g_freq_center, Toast.LENGTH_LONG).show();
            });

            mScpi.setCenterFrequency("2000");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        mTDD_GatedSweepActive = pref.getBoolean("tdd_gatedsweep", false);
        mTDD_GatedSweepMode = pref.getBoolean("tdd_gatedsweep_mode", false);

        // the gated sweep mode is "0" while the TDD gated sweep is active
        mGatedSweepMode = (mTDD_GatedSweepActive) ? "0" : "1" ;

        rl_bottom_main_freq.setEnabled(!mTDD_GatedSweepActive);
        rl_bottom_main_freq.setAlpha((mTDD_GatedSweepActive)? 0.4f : 1.0f);
        rl_bottom_main_bw.setEnabled(!mTDD_GatedSweepActive);
        rl_bottom_main_bw.setAlpha((mTDD_GatedSweepActive)? 0.4f : 1.0f);

        if (pref.getBoolean("ona800_fps_debug", false))
            mTvPeakDebug.setVisibility(View.VISIBLE);
        else
            mTvPeakDebug.setVisibility(View.GONE);

        mSkipGpsLockDebug = pref.getBoolean("ona800_skip_gps_lock_debug", false);

        // request to connect the eagle eye server
        if (!connectToInstrument()) return;

        if( mSpectrumSetupData == null )
        {
            mSpectrumSetupData = new SpectrumSetupData();
        }

        // Each resume starts with a full retry budget.
        mConnectTimeoutRetriesLeft = 3;

        mStatusConnected = false;
        mStatusLeavingScreen = false;

        changeTDDLayout();

        SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mOperationMode = mpref.getString("OperationMode", "0");                // 업무 모드 : Normal or 점유제거
        mOperationClearanceMode = mOperationMode.equals("1");
        mOperationHuntingMode = mpref.getString("ih_mode", "0");
        mTAGS_ModeActive = mOperationHuntingMode.equals("1");
        mInstrumentSelectRanTags = mpref.getString("RANTAGSEnable", "true");
        mTAGS_RanModeActive = mInstrumentSelectRanTags.equals("true");
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "operation mode = " + mOperationMode
                      + ", hunting mode = " + mOperationHuntingMode
                      + ", ran tags = " + mTAGS_RanModeActive);

        RelativeLayout.LayoutParams prm1;
        prm1 = new RelativeLayout.LayoutParams(520, 500);
        // The layout params are applied only in TAGS mode.
        if (mTAGS_ModeActive) {
            prm1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            prm1.setMargins(0, 146, 106, 0);
            rl_sepcCtl_info_markerarea.setLayoutParams(prm1);
        } else {
            prm1.setMargins(0, 156, 24, 0);
        }
        tv_tdd_tagssync.setVisibility(mTAGS_ModeActive ? View.VISIBLE : View.GONE);

        // hide the bandwidth buttons of the mode that is not active
        RelativeLayout[] rl_norm  = new RelativeLayout[]{rl_bwV_auto, rl_bwV_3m, rl_bwV_300k, rl_bwV_10k, rl_bwV_3k, rl_bwV_1k};
        RelativeLayout[] rl_tags  = new RelativeLayout[]{rl_bwV_tags_240k, rl_bwV_tags_120k, rl_bwV_tags_60k};
        // In TAGS mode the normal bandwidth buttons are hidden; otherwise the TAGS ones are
        // hidden.
        RelativeLayout[] rl_tmp   = mTAGS_ModeActive ? rl_norm : rl_tags;

        for (RelativeLayout relativeLayout : rl_tmp) {
            relativeLayout.setVisibility(View.GONE);
        }

        // hide the search progress indicators and stop buttons
        View[] iv_rl_tmp = new View[] {iv_tags_ssbautosearch_progress, rl_tags_ssb_autosearch_stop,
                                       iv_tags_search_progress,        rl_tags_search_stop,
                                       iv_tags_lte_search_progress,    rl_tags_lte_search_stop};

        for (View o: iv_rl_tmp) {
            o.setVisibility(View.GONE);
        }

        // The preference holds MHz; "1" becomes 1e6 Hz.
        mMeasureBW = (float) (1e6 * Double.parseDouble(mpref.getString("masureBW", "1")));
        if( mSpan != null )
        {
            mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
        }

        // Recomputed from the same preference read at the top of onResume.
        mTDD_GatedSweepActive = mpref.getBoolean("tdd_gatedsweep", false);
        mGatedSweepMode = (mTDD_GatedSweepActive) ? "0" : "1" ;
        loadTDDGateSettings();

        mInstrumentVersion = mpref.getString("FWVer", null);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gated sweep = " + mTDD_GatedSweepActive
                 + ", standard = " + mTDD_StdSignal
                 + ", span = " + mSpan
                 + ", delay = " + mTDD_GateDelay1st
                 + ", length = " + mTDD_GateLength
                 + ", period = " + mTDD_GatePeriod);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "firmware version = " + mInstrumentVersion);

        // restore the tracking position and compute its frequency
        mTrackingPos =  Integer.parseInt(
                mpref.getString("trackingpos", String.valueOf(250)) );

        // In gated sweep the position counts from the centre (250 maps to mCenterFreq); otherwise
        // it counts from mStartFreq. The span is divided by 500 with integer division before
        // multiplying. With the defaults, the step is 1000000 / 500 = 2000 Hz: gated gives
        // 100000000 - 2000 * (250 - 250) = 100000000, and non-gated gives 9900000 + 2000 * 250 =
        // 10400000.
        long trackingPosFrequency = (mTDD_GatedSweepActive) ?
                  (parseLongSafe(mCenterFreq)
                          - (parseLongSafe(mSpan)/500L) * (250 - mTrackingPos))
                :
                  (parseLongSafe(mStartFreq) + parseLongSafe(mSpan)/500L * mTrackingPos);

        mTrackingPosFreq = String.valueOf(trackingPosFrequency);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tracking position = " + mTrackingPos + ", frequency = " + mTrackingPosFreq);

        tv_measure_tracking_value.setText(
                EagleeyeConvert.convertToStringRepresentation(
                        Double.parseDouble(mTrackingPosFreq), true));

        rl_amp_autopreamp.setVisibility(View.GONE);
        rl_btminfo6_autopreamp.setVisibility(View.GONE);
        iv_amp_atten.setVisibility(View.GONE);

        rl_amp_preamp2.setVisibility(View.GONE);
        rl_btminfo8_preamp2.setVisibility(View.GONE);
    }

    private boolean connectToInstrument() {
        if (mInstrumentConnectionType.equals("wifi")) {
            // connect to the instrument over the network
            request_SpectrumSetup();
            return true;
        }

        IntentFilter filter = new IntentFilter();

        // Register USB Permission Listener
        String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        try {
            registerReceiver(mUsbReceiver, filter);
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb receiver = registered");
        } catch (Exception exception) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb receiver not registered", exception);
        }

        // mStatusUsbTmcRetrying is set after the first usb request, so later resumes show only the
        // usb connect dialog and wait.
        if (mStatusUsbTmcRetrying) {
            // already retrying: show the usb connect dialog and wait
            mUsbConnectDialog = ProgressDialog.show(this, null, null, true, true);
            mUsbConnectDialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
            mUsbConnectDialog.setContentView(R.layout.progress_layout);
            mUsbConnectDialog.setCancelable(true);
            return false;
        }

        request_SpectrumSetup();
        mStatusUsbTmcRetrying = true;
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The flag is set before exitByBackKey runs, including when the back key only changes
            // the displayed page.
            mStatusLeavingScreen = true;
            exitByBackKey();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void exitByBackKey() {
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tracking_freq = " + mTrackingPosFreq
                 + ", tracking_pos = " + mTrackingPos);

        // ignore the back key while the SSB auto search is running
        if (mTAGS_ModeActive
                && ssbAutoSearchRunning()) {
            return;
        }

        // keypad types 21, 25, 22 and 23 return to the TDD setup page
        if (btmFlipper.getDisplayedChild() == 1
                && (mKeypayType == 21
                || mKeypayType == 25
                || mKeypayType == 22
                || mKeypayType == 23))
        {
            btmFlipper.setDisplayedChild(15);
            return;
        }

        // Leaving page 15 releases the hold first, then sends the TDD exit commands.
        if(btmFlipper.getDisplayedChild() == 15)
        {
            if (mStatusHold == true) {
                setSpectrumHold();
            }

            setTDD_Exit_SCPI();
            return;
        }

        // Page 7 in measure mode 2 clears the marker state before returning to page 0.
        if (btmFlipper.getDisplayedChild() == 7 && mMeasureMode == 2) {
            rl_marker_popup.setVisibility(View.GONE);
            markerClearReady();
            refreshMeasureMode();
            btmFlipper.setDisplayedChild(0);
            return;
        }

        // Any other sub-page goes back to the main page before the screen can be left.
        if (btmFlipper.getDisplayedChild() != 0) {
            btmFlipper.setDisplayedChild(0);
            return;
        }

        // A held spectrum is released before the screen is left.
        if (mStatusHold) {
            setSpectrumHold();
        }
        mStatusLeavingScreen = true;

        mStatusConnected = false;

        // The chart timer is stopped before the instrument is closed so no tick runs against a
        // closed instrument.
        stopChartSchedule();
        mInstrument.close();

        Intent myIntent = getIntent();
        setResult(mStatusConnected ? RESULT_OK : RESULT_CANCELED, myIntent);

        finish();
    }

    /**
     * Each measure mode keeps its own limit value and on/off flag. An unknown mode leaves the
     * current values as they are but still pushes them to the chart.
     */
    public void setRefreshLimitLine() {
        switch (mMeasureMode) {
            case 0: // rssi
                mPowerLimit_current = mPowerLimit_rssi;
                mPowerLimit_line_current = mPowerLimit_line_rssi;
                break;
            case 1: // chp
                mPowerLimit_current = mPowerLimit_chp;
                mPowerLimit_line_current = mPowerLimit_line_chp;
                break;
            case 2: // peak
                mPowerLimit_current = mPowerLimit_peak;
                mPowerLimit_line_current = mPowerLimit_line_peak;
                break;
            default:
                break;
        }
        mSpectrumChartService.setLimitline(mPowerLimit_current);
        mSpectrumChartService.setIsLimitLine(mPowerLimit_line_current);
    }

    /**
     * Stores the value only. The chart keeps the old line until setRefreshLimitLine runs.
     */
    public void setLimitlineValue(int _value) {
        switch (mMeasureMode) {
            case 0: // rssi
                mPowerLimit_rssi = _value;
                break;
            case 1: // chp
                mPowerLimit_chp = _value;
                break;
            case 2: // peak
                mPowerLimit_peak = _value;
                break;
            default:
                break;
        }
        mPowerLimit_current = _value;

        Log.d(TAG, "limit line value, measure mode = " + mMeasureMode + ", value = " + mPowerLimit_current);
    }

    public void setLimitlineEnable(boolean _enabled) {
        switch (mMeasureMode) {
            case 0: // rssi
                mPowerLimit_line_rssi = _enabled;
                break;
            case 1: // chp
                mPowerLimit_line_chp = _enabled;
                break;
            case 2: // peak
                mPowerLimit_line_peak = _enabled;
                break;
            default:
                break;
        }
        mPowerLimit_line_current = _enabled;

        Log.d(TAG, "limit line enabled, measure mode = " + mMeasureMode + ", enabled = " + mPowerLimit_line_current);
    }

    public void setSweepMode() {
        // no switch to fast mode while TDD gated sweep is active
        if (mSweepMode == 0 && mTDD_GatedSweepActive) {
            Toast.makeText(this, R.string.specCtrl_toast_gatedsweepfast, Toast.LENGTH_SHORT).show();
            return;
        }

        mSweepMode = (mSweepMode == 0) ? 1 : 0;
        iv_sweep_switch.setImageResource((mSweepMode != 0)
                ? R.drawable.map_spectrum_control_sweepmode_switch_fast
                : R.drawable.map_spectrum_control_sweepmode_switch_normal);
        String value = (mSweepMode != 0) ? "Fast" : "Normal";
        mScpi.setSweepType(value);
        updateSpectrumValue(STR_SWEEP, value);

        Log.d(TAG, "sweep mode = " + value);
    }

    public void setSpectrumHold() {
        // Chart hold is set before the instrument command and before mStatusHold is updated.
        boolean holdFlag = !mStatusHold;
        String holdValue = (holdFlag) ? "On" : "Off";
        mSpectrumChartService.setSpectrumHold(holdFlag);
        mScpi.setHold(holdValue);
        mStatusHold = holdFlag;
        tv_spectrumhold.setVisibility((mStatusHold) ? View.VISIBLE : View.GONE);

        if (mMin_graph || mMax_graph){
            holdtimer(!holdFlag);
            // On entering hold, min/max traces are shown again and the chart is redrawn so they
            // stay visible.
            if (holdFlag){
                if (mMin_graph)
                    mSpectrumChartService.setMin_graph_show(true);
                if (mMax_graph)
                    mSpectrumChartService.setMax_graph_show(true);
                mSpectrumChartService.refreshChart();
            }
        }

        Log.d(TAG, "spectrum hold = " + holdValue);
    }

    public void resetTrackingPositionByFreqMove() {
        // Recomputed before the zero-span return, so the band count is refreshed even when the
        // position is not.
        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);

        // With a zero span there is no Hz-per-column step, so the position is left as it is.
        if (parseLongSafe(mSpan) == 0){
            return;
        }

        String mSpanTemp = mSpan;
        // Dropping the last two digits makes the per-column step come out even. For example,
        // 1499999 becomes 1499900, which gives 2998 Hz per column.
        if ((long) Double.parseDouble(mSpanTemp) > 100){
            mSpanTemp = mSpan.substring(0, mSpan.length()-2) + "00"; // 1499999 => 1499900
        }

        long centerFreq = parseLongSafe(mCenterFreq);
        // mTrackingPosFreq must already hold a numeric frequency here, or parseDouble throws.
        long position = (long) Double.parseDouble(mTrackingPosFreq) - centerFreq;
        long localSpan = (long) Double.parseDouble(mSpanTemp) / 500;

        // A span under 500 Hz gives a step of 0, and the raw Hz offset is then used as the column.
        if (localSpan != 0)
            position = position / localSpan;

        // Example: span 1 MHz (2000 Hz per column), center 100 MHz, tracking at 100.1 MHz gives an
        // offset of 50, so the column is 300.
        mTrackingPos = (int)position + 250;
        boolean isOverRange = false;
        // A column past the right edge snaps to center here. A negative column is caught by the
        // range check below.
        if (mTrackingPos > 500){
            mTrackingPos = 250;
        }

        if (mMeasureMode > 0){
            // In channel-power and peak modes, the whole band of half-width mMeasureBW_banCnt must
            // fit within 0 to 500.
            if (mTrackingPos - mMeasureBW_banCnt < 0 || mTrackingPos + mMeasureBW_banCnt > 500)
                isOverRange = true;
        }else{
            if (mTrackingPos < 0 || mTrackingPos > 500)
                isOverRange = true;
        }

        // recalculate tracking position of edge frequency
        long freqTrackingPos = centerFreq - (parseLongSafe(mSpanTemp) / 500 * (250 - mTrackingPos));

        mTrackingPosFreq = String.valueOf(freqTrackingPos);
        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(freqTrackingPos, true));

        // Out of range: tracking goes back to center and the band count is recomputed for column
        // 250.
        if (isOverRange){
            mTrackingPos = 250;
            mTrackingPosFreq = mCenterFreq;
            mMeasureBW_banCnt = calTrackingBwban(250);
            tv_measure_bw_value.setText(EagleeyeConvert.convertToStringRepresentation(mMeasureBW, true));
            tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw) + ": " + EagleeyeConvert.convertToStringRepresentation(mMeasureBW, true));
            tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mTrackingPosFreq), true));
        }
        Log.d(TAG, "tracking position = " + mTrackingPos + ", frequency = " + mTrackingPosFreq + ", measure bandwidth = " + mMeasureBW + ", reset = " + isOverRange);

        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);
        mSpectrumChartService.setChbw(mMeasureBW);

        moveTrackingPosition();

    }

    public void updatePreamp() {
        boolean isPreampOn = mPreamp.equals("On");
        // Refuses to turn the preamp on while attenuation is 20 dB or more. mAtten must parse as
        // an integer.
        if (!isPreampOn && Integer.parseInt(mAtten) >= 20) {
            Toast.makeText(this, R.string.specCtrl_toast_err_invalidpreamp_ona800, Toast.LENGTH_LONG).show();
            return;
        }

        // mPreamp still holds the old state, so the icon and value shown are the opposite of it.
        iv_amp_preamp.setImageResource((isPreampOn) ? R.drawable.map_spectrum_control_ampscale_pream_switch_off
                : R.drawable.map_spectrum_control_ampscale_pream_switch_on);
        String preampValue = ((isPreampOn) ? "Off" : "On");
        // switching preamp clears the queued traces
        mScpi.setPreamp(preampValue);
        // Cleared after the command so traces taken at the previous gain are not drawn.
        mTraceDataQueue.clear();
        // This also stamps the change time and resets the preamp echo tracking.
        updateSpectrumValue(STR_PREAMP, preampValue);

        Log.d(TAG, "preamp = " + preampValue);
    }

    public void updateBW(String span) {
        // BigDecimal also accepts exponent forms such as "1.0E7" from String.valueOf.
        double dbSpan = new BigDecimal(span).doubleValue();

        if (mRBWMode.equals("Auto")) {
            // Auto RBW starts from 1% of span, passed in MHz and converted back to Hz. A 1 MHz
            // span passes 0.01.
            double rbw = EagleeyeConvert.findBWStep(0.01 * dbSpan * 1E-6, 3e0, 1E-3);
            mRBW = String.valueOf(rbw * 1E6);
            mSpectrumSetupData.setnRBW(mRBW);
        }

        // Runs after auto RBW, so VBW is derived from the freshly computed RBW times the VBW/RBW
        // ratio.
        if (mVBWMode.equals("Auto")) {
            double vbw = EagleeyeConvert.findBWStep(Double.parseDouble(mRBW) * Double.parseDouble(mVBWRBW) * 1E-6, Double.parseDouble(mRBW), 1E-6);
            mVBW = String.valueOf(vbw * 1E6);
            mSpectrumSetupData.setnVBW(mVBW);
        }

        Log.d(TAG, "auto bandwidth, rbw = " + mRBW + ", vbw = " + mVBW);
    }

    public void moveTrackingPosition() {
        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);
        // Only channel-power and peak modes draw a band bar.
        if (mMeasureMode == 1 || mMeasureMode == 2)
            setChpBarWidth();
    }

    /**
     * Keeps the span fixed and moves the other two edges. Unlike updateSpectrumValue, nothing is
     * clamped to the 9 kHz to 6 GHz range. Example: span 1 MHz and start 99.5 MHz give center 100
     * MHz and stop 100.5 MHz.
     */
    public void updateMarkerValue(String name,String value) {

        double dbSpan = Double.parseDouble(mSpan);
        NumberFormat format = NumberFormat.getInstance(java.util.Locale.US);
        // Grouping is removed so the strings parse back with Double.parseDouble.
        format.setGroupingUsed(false); // 千分位符去掉
        try{
            double dbCenter = new BigDecimal(value).doubleValue();

            if(name.equals(STR_CENTERFREQ)){
                mCenterFreq = format.format(dbCenter);
                mStartFreq = format.format(dbCenter - (dbSpan / 2.0d));
                mStopFreq = format.format(dbCenter + (dbSpan / 2.0d));
            }else if(name.equals(STR_STARTFREQ)){
                mStartFreq = format.format(dbCenter);
                mCenterFreq = format.format(dbCenter + (dbSpan / 2.0d));
                mStopFreq = format.format(dbCenter + dbSpan);
            }else if(name.equals(STR_STOPFREQ)){
                mStopFreq = format.format(dbCenter);
                mCenterFreq = format.format(dbCenter - (dbSpan / 2.0d));
                mStartFreq = format.format(dbCenter - dbSpan);
            }

            mSpectrumSetupData.setLiCenterFreq(mCenterFreq);
            mSpectrumSetupData.setLiStartFreq(mStartFreq);
            mSpectrumSetupData.setLiStopFreq(mStopFreq);

            Log.d(TAG, name + " = " + value
                    + ", center = " + mCenterFreq + ", start = " + mStartFreq + ", stop = " + mStopFreq);

        }catch (NumberFormatException nfe){
            Log.e(TAG , "frequency not numeric = " + value, nfe);
        }
        // Runs even when the value was not numeric, redrawing with the unchanged settings.
        updateChart(mSpectrumSetupData);
    }

    public void updateSpectrumValue(String name,String value) {
        double startV = Double.parseDouble(mStartFreq);
        double stopV = Double.parseDouble(mStopFreq);
        double centerV = Double.parseDouble(mCenterFreq);
        double spanV = Double.parseDouble(mSpan);
        NumberFormat format = NumberFormat.getInstance(java.util.Locale.US);
        format.setGroupingUsed(false); // 千分位符去掉
        if (name.equals(STR_CENTERFREQ)) {
            double dbCenter = new BigDecimal(value).doubleValue();
            mCenterFreq = format.format(dbCenter);
            mSpectrumSetupData.setLiCenterFreq(mCenterFreq);
            double maxFreq = 6000000000d;
            // Shrinks the span so stop stays at or below 6 GHz. For example, center 5.9995 GHz
            // with span 2 MHz becomes span 1 MHz.
            if (dbCenter + (spanV / 2.0d) > maxFreq){
                mSpan = format.format((maxFreq - dbCenter) * 2);
                mSpectrumSetupData.setLiSpan(mSpan);
                spanV = Double.parseDouble(mSpan);
            }

            startV = dbCenter - (spanV / 2.0d);
            double minFreq = 9000d;
            double maxStart = 5999999000d;
            if(startV<minFreq){
                startV = minFreq;
            } else if(startV>maxStart){
                startV = maxStart;
            }
            mStartFreq = format.format(startV);
            mSpectrumSetupData.setLiStartFreq(mStartFreq);


            mStopFreq = format.format(Math.min(dbCenter + (spanV / 2.0d), maxFreq));
            mSpectrumSetupData.setLiStopFreq(mStopFreq);

        }else if(name.equals(STR_STARTFREQ)){
            double dbStart = new BigDecimal(value).doubleValue();
            mStartFreq = format.format(dbStart);
            mSpectrumSetupData.setLiStartFreq(mStartFreq);

            // If start is at or above stop, a 1000 Hz span is used.
            double dbSpan =	 1000d;
            if(stopV>dbStart){
                dbSpan = stopV - dbStart;
            }
            mSpan = format.format(dbSpan);
            mSpectrumSetupData.setLiSpan(mSpan);
            updateBW(mSpan);

            double maxFreq = 6000000000d;
            mCenterFreq  =  format.format(dbSpan/2.0d + dbStart);
            mSpectrumSetupData.setLiCenterFreq(mCenterFreq );

            mStopFreq = format.format(Math.min(dbStart + dbSpan, maxFreq));
            mSpectrumSetupData.setLiStopFreq(mStopFreq);

        }
        else if(name.equals(STR_STOPFREQ)){
            double dbStop = new BigDecimal(value).doubleValue();
            mStopFreq = format.format(dbStop);
            mSpectrumSetupData.setLiStopFreq(mStopFreq);

            double dbSpan =	 1000d;
            if(startV<dbStop){
                dbSpan = dbStop - startV;
            }
            mSpan = format.format(dbSpan);
            mSpectrumSetupData.setLiSpan(mSpan);
            updateBW(mSpan);

            double minFreq = 9000d;
            mCenterFreq =format.format(dbStop - (dbSpan/2.0d));
            mSpectrumSetupData.setLiCenterFreq(mCenterFreq);

            mStartFreq = format.format(Math.max(dbStop - dbSpan,minFreq));
            mSpectrumSetupData.setLiStartFreq(mStartFreq);

        }
        else if(name.equals(STR_SPAN)){
            double dbSpan = new BigDecimal(value).doubleValue();
            mSpan = format.format(dbSpan);
            mSpectrumSetupData.setLiSpan(mSpan);

            double minFreq = 9000d;
            // Start is clamped to 9 kHz first, then the window is shifted down if stop passes 6
            // GHz. The center is then recomputed from start, so it can move. Example: center 1 MHz
            // with span 4 MHz gives start 9 kHz, stop 4.009 MHz and center 2.009 MHz.
            startV = Math.max(centerV - (dbSpan/2.0d),minFreq);
            double maxFreq = 6000000000d;
            stopV = startV + dbSpan;
            if(stopV >maxFreq){
                stopV = maxFreq;
                startV = maxFreq - dbSpan;
            }

            mStartFreq = format.format(startV);
            mSpectrumSetupData.setLiStartFreq(mStartFreq);
            mStopFreq = format.format(stopV);
            mSpectrumSetupData.setLiStopFreq(mStopFreq);


            double center = startV+dbSpan/2.0d ;
            mCenterFreq = format.format(center);
            mSpectrumSetupData.setLiCenterFreq(mCenterFreq);

            updateBW(String.valueOf(dbSpan));
        }else if(name.equals(STR_REF)){
            mRefLevel = value;
            mSpectrumSetupData.setfRefLevel(mRefLevel);
        }else if(name.equals(STR_SCALE)){
            mScale = value;
            mSpectrumSetupData.setnScaleDiv(mScale);
        }else if(name.equals(STR_PREAMP)){
            mPreamp = value;
            mSpectrumSetupData.setnPreampMode(mPreamp);
            mLastSettingChangedAtMs = SystemClock.elapsedRealtime();
            mPreampEchoLastValue = null;
            mPreampEchoStableCount = 0;
        }else if(name.equals(STR_PREAMP2)){
            mPreamp2 = value;
            mSpectrumSetupData.setnPreamp2Mode(mPreamp2);
        }else if(name.equals(STR_ATTEN)){
            mAtten = value;
            mSpectrumSetupData.setnAttenuation(mAtten);
            mLastSettingChangedAtMs = SystemClock.elapsedRealtime();
        }else if(name.equals(STR_ATTENMODE)){
            // Stored as "1" for Manual and "0" for anything else, matching the modes
            // setSensitivityAttenStatus accepts.
            mAttenMode = value.equals("Manual") ?"1":"0";
            mSpectrumSetupData.setnAttenuationMode(mAttenMode);
        }else if(name.equals(STR_EXTOFF)){
            mExtOff = value;
            mSpectrumSetupData.setfExternalOffset(mExtOff);
        }else if(name.equals(STR_EXTOFFMODE)){
            mExtOffMode = value;
            mSpectrumSetupData.setnExternalOffsetMode(mExtOffMode);
        }else if(name.equals(STR_RBW)){
            mRBW = value;
            mSpectrumSetupData.setnRBW(mRBW);
            // If RBW mode is also Auto, updateBW recomputes RBW from the span and replaces the
            // value just stored.
            if(mVBWMode.equals("Auto")){
                updateBW(mSpan);
            }
        }else if(name.equals(STR_VBW)){
            mVBW = value;
            mSpectrumSetupData.setnVBW(mVBW);
        }else if(name.equals(STR_RBWMODE)){
            mRBWMode = value;
            mSpectrumSetupData.setnRBWMode(mRBWMode);
            if(mRBWMode.equals("Auto")){
                updateBW(mSpan);
            }
        }else if(name.equals(STR_VBWMODE)){
            mVBWMode = value;
            mSpectrumSetupData.setnVBWMode(mVBWMode);
            if(mVBWMode.equals("Auto")){
                updateBW(mSpan);
            }
        }else if(name.equals(STR_VBWRBW)){
            mVBWRBW = value;
            mSpectrumSetupData.setnVBWRBW(mVBWRBW);
            if(mVBWMode.equals("Auto")){
                updateBW(mSpan);
            }
        }else if(name.equals(STR_AVERAGE)){
            mAverage = value;
            mSpectrumSetupData.setnAverage(mAverage);
        }else if(name.equals(STR_SWEEP)){
            // Any value other than "Normal" counts as fast. The switch icon is not updated here.
            mSweepMode = value.equals("Normal")?0:1;
            mSweep = String.valueOf(mSweepMode);
            mSpectrumSetupData.setnSweepMode(mSweep);
        }

        // keep gated sweep mode in sync with the setup data
        mGatedSweepMode = mSpectrumSetupData.getnGatedSweepMode();
        updateChart(mSpectrumSetupData);
    }

    public void updateSweepMode(int mode) {
        // Any mode other than 1 means normal. No instrument command is sent.
        mSweepMode = (mode == 1) ? 1 : 0;
        iv_sweep_switch.setImageResource((mSweepMode == 1)
                ? R.drawable.map_spectrum_control_sweepmode_switch_fast
                : R.drawable.map_spectrum_control_sweepmode_switch_normal);
    }

    public void setSensitivityAttenStatus(String _mode) {
        // Values other than "0" and "1" are ignored, leaving the previous mode and icon.
        if (_mode.equals("0") || _mode.equals("1")) {
            mSensitivity_AttenMode = _mode;
            iv_sensitivity_atten_switch.setImageResource((_mode.equals("0"))
                    ? R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto
                    : R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
        }
    }

    public void setSensitivityPreampStatus(String status) {
        // The check reads the requested status, so while attenuation is above 10, e.g. "15", a
        // call with "1" only shows the toast and changes nothing. Attenuation must parse as a
        // number or parseDouble throws. Status values other than "0" and "1" are ignored.
        if (status.equals("1") && Double.parseDouble(mSensitivity_Atten) > 10) { //preamp on case : Max. atten is 10dB
            Toast.makeText(this, R.string.specCtrl_toast_err_invalidpreamp, Toast.LENGTH_LONG).show();
        } else if (status.equals("1")) {
            mSensitivity_Preamp = "1";
            iv_sensitivity_preamp_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
        } else if (status.equals("0")) {
            mSensitivity_Preamp = "0";
            iv_sensitivity_preamp_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
        }
    }

    public void setSensitivitySweepStatus(String status) {
        // Only "0" and "1" are accepted; other values leave the sweep state and icon unchanged.
        if (status.equals("0")) {
            mSensitivity_Sweep = "0";
            iv_sensitivity_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
        } else if (status.equals("1")) {
            mSensitivity_Sweep = "1";
            iv_sensitivity_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
        }
    }

    /**
     * Each missing key falls back to the built-in default for that mode, so a profile loads even
     * before InitDefaultSensitivityMode has written anything.
     */
    private void loadSensitivityProfile(int mode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String p = sensitivityPrefix(mode);
        mSensitivity_Span     = sp.getString(p + "span",      sensitivityDefault("span", mode));
        mSensitivity_Rbw      = sp.getString(p + "rbw",       sensitivityDefault("rbw", mode));
        mSensitivity_RbwMode  = sp.getString(p + "rbwmode",   sensitivityDefault("rbwmode", mode));
        mSensitivity_Atten    = sp.getString(p + "atten",     sensitivityDefault("atten", mode));
        mSensitivity_AttenMode= sp.getString(p + "attenmode", sensitivityDefault("attenmode", mode));
        mSensitivity_Preamp   = sp.getString(p + "preamp",    sensitivityDefault("preamp", mode));
        mSensitivity_Sweep    = sp.getString(p + "sweepmode", sensitivityDefault("sweepmode", mode));
    }

    private static String sensitivityDefault(String key, int mode) {
        for (String[] row : SENSITIVITY_DEFAULTS) {
            // Mode 0 reads the second column and every other mode the third, so any mode but 0
            // gets the same defaults as mode 1. An unknown key yields "".
            if (row[0].equals(key)) return row[mode == 0 ? 1 : 2];
        }
        return "";
    }

    public void saveSensitivityProfile() {    //save current mode's values
        // The mode is inverted here and inverted back when written below, so "sensitivitymode"
        // always receives the current mode: mode 0 writes "0" and mode 1 writes "1". The toast
        // reports the high mode whenever the current mode is not 0.
        int mode = (mSensitivityMode == 0) ? 1 : 0;
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        // Values go under the prefix of the current mode, so each mode keeps its own stored
        // profile and saving one never overwrites the other.
        String p = sensitivityPrefix(mSensitivityMode);
        editor.putString("sensitivitymode", mode == 0 ? "1" : "0");
        editor.putString(p + "span",      mSensitivity_Span);
        editor.putString(p + "rbw",       mSensitivity_Rbw);
        editor.putString(p + "rbwmode",   mSensitivity_RbwMode);
        editor.putString(p + "atten",     mSensitivity_Atten);
        editor.putString(p + "attenmode", mSensitivity_AttenMode);
        editor.putString(p + "preamp",    mSensitivity_Preamp);
        editor.putString(p + "sweepmode", mSensitivity_Sweep);
        // apply() is asynchronous, so the toast can appear before the values reach disk.
        editor.apply();
        Toast.makeText(this,
                mode == 0 ? R.string.sensitivity_mode_high_applied : R.string.sensitivity_mode_normal_applied,
                Toast.LENGTH_SHORT).show();
    }

    public void refreshSensitivityMode(int mode) {
        mSensitivityMode = mode;
        // The profile is loaded before any view is drawn, because every view below reads the
        // freshly loaded fields.
        loadSensitivityProfile(mSensitivityMode);   //refresh sensitivity mode values

        // image
        if (mSensitivityMode == 0) {
            iv_sensitivity_mode_switch.setImageResource(R.drawable.map_spectrum_control_sensitivitymode_switch_normal_vertical);
        } else {
            iv_sensitivity_mode_switch.setImageResource(R.drawable.map_spectrum_control_sensitivitymode_switch_high_vertical);
        }

        // display
        tv_sensitivity_span.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSensitivity_Span), true));

        // RBW mode "0" shows the auto marker; any other value hides it.
        if (mSensitivity_RbwMode.equals("0")) {
            iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
        } else {
            iv_sensitivity_rbw_auto.setVisibility(View.GONE);
        }
        tv_sensitivity_rbw.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSensitivity_Rbw),false));

        setSensitivityAttenStatus(mSensitivity_AttenMode);
        tv_sensitivity_atten.setText(mSensitivity_Atten + " "+ "dB");
        // Runs after attenuation is loaded, so a profile with preamp "1" and attenuation above 10
        // shows the error toast and keeps the loaded preamp value.
        setSensitivityPreampStatus(mSensitivity_Preamp);
        setSensitivitySweepStatus(mSensitivity_Sweep); //sweep normal/fast
    }

    public void updateSensitivityMode(int mode, String status) {
        // mode selects the control to redraw: 0 span, 1 RBW, 2 attenuation, 3 preamp, 4 sweep.
        // status is used only by 3 and 4, and any other mode does nothing.
        switch (mode) {
            case 0:  //span mode case
                tv_sensitivity_span.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSensitivity_Span), true));
                break;
            case 1:  //rbw mode case
                if (mSensitivity_RbwMode.equals("0")) {
                    iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
                } else {
                    iv_sensitivity_rbw_auto.setVisibility(View.GONE);
                }
                tv_sensitivity_rbw.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSensitivity_Rbw),false));
                break;
            case 2:  //atten mode case
                // image
                if (mSensitivity_AttenMode.equals("0")) {
                    // Attenuation mode "0" shows the auto icon; any other value shows manual.
                    iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                } else {
                    iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
                }
                // display
                tv_sensitivity_atten.setText(mSensitivity_Atten + " " + "dB");
                break;
            case 3:  //amp mode case
                setSensitivityPreampStatus(status);
                break;
            case 4:  //sweep mode case
                setSensitivitySweepStatus(status); //sweep normal/fast
                break;
            default:
                break;
        }
    }

    public void setSensitivityMode() {
        sendSensitivitySetup();
        updateSpectrumValue(STR_SPAN, mSensitivity_Span);
        updateSpectrumValue(STR_RBW, mSensitivity_Rbw);
        updateSpectrumValue(STR_ATTEN, mSensitivity_Atten);
        // Only "0" counts as Off or Normal; any other stored value is reported as On or Fast.
        updateSpectrumValue(STR_PREAMP, (mSensitivity_Preamp.equals("0")) ? "Off" : "On");
        updateSpectrumValue(STR_SWEEP, (mSensitivity_Sweep.equals("0")) ? "Normal" : "Fast");
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "sensitivity applied, span = " + mSensitivity_Span + ", rbw = " + mSensitivity_Rbw
                + ", atten = " + mSensitivity_Atten + ", preamp = " + mSensitivity_Preamp
                + ", sweep = " + mSensitivity_Sweep);
    }

    // first launch only : write both default profiles to SharedPreferences.
    // Re-launches are left untouched.
    public void InitDefaultSensitivityMode() {
        Context context = getBaseContext();
        mSP = PreferenceManager.getDefaultSharedPreferences(context);
        // Any stored value other than "0" counts as already written. A missing key reads as "0",
        // so the defaults are written.
        if (!mSP.getString("initial", "0").equals("0")) {
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "sensitivity defaults already written");
            return;
        }
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "writing the default sensitivity profiles");
        SharedPreferences.Editor editor = mSP.edit();
        putSensitivityDefaults(editor, 0);
        putSensitivityDefaults(editor, 1);
        // The flag goes into the same editor as both profiles, so one apply() commits them
        // together. apply() updates the in-memory preferences at once and writes to disk
        // asynchronously.
        editor.putString("initial", "1");
        editor.apply();
    }

    private static void putSensitivityDefaults(SharedPreferences.Editor editor, int mode) {
        String p = sensitivityPrefix(mode);
        for (String[] row : SENSITIVITY_DEFAULTS) {
            // This uses the same mode-to-column rule as sensitivityDefault, so the defaults
            // written here match the ones loadSensitivityProfile falls back to.
            editor.putString(p + row[0], row[mode == 0 ? 1 : 2]);
        }
    }

    public void InitData(Intent intent) {
        // getExtras() returns null when the intent carries no extras, and the getters below would
        // then throw. Missing keys read as 0, false or null.
        Bundle extras = intent.getExtras();
        mSpectrumGraphTheme = extras.getInt("mSpectrumGraphTheme");
        mInstrumentIp = extras.getString("ipaddr");
        mInstrumentDeviceName = extras.getString("devicename");
        mInstrumentConnectionType = extras.getString("ConType");
        mInstrumentFamily = extras.getString("TargetType");
        mInstrumentOptionGatedSweep = extras.getString("GSSlicense");

        mPowerLimit_current = extras.getInt("mPowerLimit_current");
        mPowerLimit_rssi = extras.getInt("mPowerLimit_rssi");
        mPowerLimit_chp = extras.getInt("mPowerLimit_chp");
        mPowerLimit_peak = extras.getInt("mPowerLimit_peak");
        mPowerLimit_line_current = extras.getBoolean("isPowerLimit_line_current");
        mPowerLimit_line_rssi = extras.getBoolean("isPowerLimit_line_rssi");
        mPowerLimit_line_chp = extras.getBoolean("isPowerLimit_line_chp");
        mPowerLimit_line_peak = extras.getBoolean("isPowerLimit_line_peak");

        mMeasureMode = extras.getInt("mMasureMode");
        mInterval = extras.getInt("mInterval");
        mDistance = extras.getInt("mDistance");
        mGPSSource = extras.getInt("mGPSSource");

        mMin_graph = extras.getBoolean("mMin_graph");
        mMax_graph = extras.getBoolean("mMax_graph");
        mMinMax_interval = extras.getInt("mMinMax_interval");
        mHold = extras.getString("mHold");

        mAlarmOnOff_spectrum = extras.getBoolean("mAlarmOnOff_spectrum");
        mSound.setAlarmEnable(mAlarmOnOff_spectrum);

        mTDD_GpsLock = extras.getBoolean("tdd_gpslock");

        Context context = getBaseContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // "masureBW" is stored in MHz and converted to Hz here, e.g. "1" gives 1000000 and "0.5"
        // gives 500000. A non-numeric value throws NumberFormatException.
        mMeasureBW = (float) ( Double.parseDouble(sp.getString("masureBW","1")) * 1000000);
        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
        // Defaults to mode 1 when nothing was saved. The stored value must parse as an integer.
        mSensitivityMode = Integer.parseInt(sp.getString("sensitivitymode","1"));
        loadSensitivityProfile(mSensitivityMode); //load sensitivity values
        // Values other than 0 and 1, such as -1 or 7, become 2 on the next line.
        mTDD_StdSignal = Integer.parseInt(sp.getString("tdd_stdsignal","0"));
        mTDD_StdSignal = (mTDD_StdSignal == 0 || mTDD_StdSignal == 1) ? mTDD_StdSignal : 2; //max.range check (0,1/2)
        mTDD_SeqPopEnabled = sp.getBoolean("tdd_seq_enable",true);//TDD

        mOperationMode = sp.getString("OperationMode","0");
        mOperationHuntingMode = sp.getString("ih_mode","0");
        mInstrumentSelectRanTags = sp.getString("RANTAGSEnable","true");
        // A missing "RANTAGSEnable" key counts as enabled, because its default is "true".
        mTAGS_RanModeActive = mInstrumentSelectRanTags.equals("true") ? true : false;
        mTAGS_ModeActive = mOperationHuntingMode.equals("1") ? true : false;

        // Exactly one set of bandwidth choices stays visible: TAGS mode hides the six standard
        // ones, and any other mode hides the three TAGS ones. Every view listed must already be
        // bound, or setVisibility throws.
        RelativeLayout[]  rl_bwV_ban = null;  //bandwidth band views to hide
        if( mTAGS_ModeActive)
        {
            rl_bwV_ban = new RelativeLayout[6];
            rl_bwV_ban[0] = rl_bwV_auto;
            rl_bwV_ban[1] = rl_bwV_3m;
            rl_bwV_ban[2] = rl_bwV_300k;
            rl_bwV_ban[3] = rl_bwV_10k;
            rl_bwV_ban[4] = rl_bwV_3k;
            rl_bwV_ban[5] = rl_bwV_1k;
        }else
        {
            rl_bwV_ban = new RelativeLayout[3];
            rl_bwV_ban[0] = rl_bwV_tags_240k;
            rl_bwV_ban[1] = rl_bwV_tags_120k;
            rl_bwV_ban[2] = rl_bwV_tags_60k;
        }

        for(RelativeLayout tmp : rl_bwV_ban)
            {  tmp.setVisibility(View.GONE);  }

        // In TAGS mode the VBW and RBW/VBW rows cannot be selected and show "---" instead of a
        // value.
        if( mTAGS_ModeActive)
       {   rl_bw_vbw.setEnabled(false);
           rl_bw_rbwvbw.setEnabled(false);
           tv_bw_vbw2.setText("---");
           tv_bw_rbwvbw1.setText("---");
       }

        // "1" hides both bottom bars, "0" keeps only the bar matching the TAGS state, and any
        // other value leaves both visible.
        if(mOperationMode.equals("1"))
        {
            rl_bottom_main_tdd.setVisibility(View.GONE);
            rl_bottom_main_tags.setVisibility(View.GONE);
        }
        else if(mOperationMode.equals("0"))
        {
            if(mTAGS_ModeActive)
            {
                rl_bottom_main_tdd.setVisibility(View.GONE);
            }
            else{
                rl_bottom_main_tags.setVisibility(View.GONE);
            }
        }

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "instrument = " + mInstrumentDeviceName + ", ip = " + mInstrumentIp
                + ", connection = " + mInstrumentConnectionType + ", family = " + mInstrumentFamily
                + ", gated sweep licence = " + mInstrumentOptionGatedSweep);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "operation mode = " + mOperationMode + ", ih mode = " + mOperationHuntingMode
                + ", ran tags = " + mTAGS_RanModeActive + ", sensitivity mode = " + mSensitivityMode
                + ", tdd standard = " + mTDD_StdSignal + ", tdd sequence popup = " + mTDD_SeqPopEnabled);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "centre = " + mCenterFreq + ", start = " + mStartFreq + ", stop = " + mStopFreq
                + ", span = " + mSpan + ", rbw = " + mRBW + ", scale = " + mScale
                + ", reference level = " + mRefLevel + ", sweep mode = " + mSweepMode);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "measure mode = " + mMeasureMode + ", bandwidth = " + mMeasureBW
                + ", tracking band count = " + mMeasureBW_banCnt + ", gps source = " + mGPSSource
                + ", alarm = " + mAlarmOnOff_spectrum + ", min hold = " + mMin_graph
                + ", max hold = " + mMax_graph + ", hold interval = " + mMinMax_interval);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "power limit current = " + mPowerLimit_current + ", rssi = " + mPowerLimit_rssi
                + ", chp = " + mPowerLimit_chp + ", peak = " + mPowerLimit_peak
                + ", lines = " + mPowerLimit_line_current + "/" + mPowerLimit_line_rssi
                + "/" + mPowerLimit_line_chp + "/" + mPowerLimit_line_peak);

    }

    private void InitSpectrumGraph(){//그래프 관련 추가

        mMainCurveLayout = (RelativeLayout)findViewById(R.id.rl_specCtl_specView_graph);

        mSpectrumChartService = new ChartService_spectrum_control(this, chpbandHandler);
        mSpectrumChartService.setXYMultipleSeriesDataset();
        mSpectrumChartService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, mPowerLimit_current);

        mView = mSpectrumChartService.getGraphicalView();
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mMainCurveLayout.addView(mView, lParams);

        mTvPeakDebug = new TextView(this);
        mTvPeakDebug.setTextColor(Color.WHITE);
        mTvPeakDebug.setBackgroundColor(Color.argb(160, 0, 0, 0));
        mTvPeakDebug.setTextSize(14f);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        mMainCurveLayout.addView(mTvPeakDebug, tvParams);
        // The FPS overlay is added after the graph view so it is drawn on top of it.
        mPeakDebugFps = new MapsFPS(mTvPeakDebug, () -> new ProgressDialog[0], () -> mTraceDataQueue.size());
        mSpectrumChartService.setDebugFps(mPeakDebugFps);

        // Debug overlay can be dragged around the graph
        mTvPeakDebug.setOnTouchListener(new View.OnTouchListener() {
            private float dX, dY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Store the offset between the view corner and the finger so the overlay
                        // keeps that offset while dragging instead of jumping.
                        dX = view.getX() - event.getRawX();
                        dY = view.getY() - event.getRawY();
                        // Returning true on ACTION_DOWN is what makes Android deliver the later
                        // ACTION_MOVE events to this listener.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        layoutParams.leftMargin = (int)(event.getRawX() + dX);
                        layoutParams.topMargin = (int)(event.getRawY() + dY);
                        view.setLayoutParams(layoutParams);
                        return true;
                    default:
                        return false;
                }
            }
        });
        setRefreshLimitLine();
        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);
        mSpectrumChartService.setChbw(mMeasureBW);
        mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_spectrum);

        //theme
        //default = dark theme
        int mTheme = 0;
        // The mapping is inverted: graph theme 0 gives mTheme 1, which is dark.
        if (mSpectrumGraphTheme == 0) mTheme = 1;	// 1 : dark theme, 0 : white theme
        else mTheme = 0;

        // Graph Scope background
        mMainCurveLayout.setBackgroundColor(mTheme != 0 ? Color.BLACK : Color.WHITE);

        // Informations Background
        rl_specctr_btm_info.setBackgroundColor(mTheme != 0 ? Color.BLACK : Color.WHITE);

        TextView Color_Change_TxtView[] = { tv_specCtl_info_center, //1
                tv_specCtl_info_start, //2
                tv_specCtl_info_stop, //3
                tv_specCtl_info_span, //4
                tv_specCtl_info_center_v, //5
                tv_specCtl_info_start_v, //6
                tv_specCtl_info_stop_v, //7
                tv_specCtl_info_span_v, //8
                tv_specCtl_info_rbw,  //9
                tv_specCtl_info_atten, //10
                tv_specCtrl_preamp,   //11
                tv_specCtrl_preamp2,  //12
                tv_specCtl_info_rbw_v, //13
                tv_specCtl_info_atten_v, //14
                tv_specCtrl_preamp_v, //15
                tv_specCtrl_preamp2_v }; //16

        int i;
        // The bound must match the array size, 16 entries.
        for(i=0;i<16;i++)
        {
            Color_Change_TxtView[i].setTextColor(mTheme != 0 ? Color.WHITE: Color.BLACK);
        }

        for (TextView tv : tv_specCtl_info_marker) {
            tv.setTextColor(mTheme != 0 ? Color.WHITE: Color.BLACK);
        }

        tv_specCtr_measuremode.setTextColor(Color.parseColor(mTheme != 0? "#54FFFFFF" : "#54000000"));
        tv_specCtl_chp.setTextColor(Color.parseColor(mTheme != 0? "#70FFFFFF" : "#70000000"));
        tv_specCtl_chp_bw.setTextColor(Color.parseColor(mTheme != 0? "#70FFFFFF" : "#70000000"));

        // Informations Background
        RelativeLayout Color_Change_RlView[] = {rl_btminfo1_start //1
                , rl_btminfo2_center //2
                , rl_btminfo3_stop //3
                , rl_btminfo4_span //4
                , rl_btminfo5_rbw //5
                , rl_btminfo6_atten//6
                , rl_btminfo6_autopreamp//7
                , rl_btminfo7_preamp //8
                , rl_btminfo8_preamp2};  //9
        // The bound must match the array size, 9 entries.
        for(i=0;i<9;i++)
        {
            Color_Change_RlView[i].setBackgroundResource(mTheme != 0 ? R.drawable.btn_map_spectrl_btm_info : R.drawable.btn_map_spectrl_btm_info_wt);
        }

        // TDD Seq Window
        rl_specCtl_gatedsweep_seq_popup_backgound.setBackgroundResource(mTheme != 0 ? R.drawable.map_spectrum_control_gatesweep_learn_backgrounbox :
                R.drawable.map_spectrum_control_gatesweep_learn_backgrounbox_w);

        // UI related to TDD Setting
        spinner_tdd_tech.setVisibility(android.view.View.VISIBLE);	// STD Signal - Spinner - Visible
        iv_tdd_stdsignal_switch.setVisibility(android.view.View.GONE); // STD Signal - Switch - Gone
    }

    // TDD - UI update related to TDD panel setting
    private void UpdateTddSetting() {
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd settings redraw: standard = " + mTDD_StdSignal + " / gate selection = " + mTDD_GateDelaySelection);

        // STD Signal
        spinner_tdd_tech.setVisibility(android.view.View.VISIBLE);
        spinner_tdd_tech.setSelection(mTDD_StdSignal);

        // Gate Period
        iv_tdd_period_auto.setImageResource(mTDD_StdManual ? R.drawable.map_spectrum_control_gatedsweep_switch_manual
                : R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);

        String gate_delay;

        // Selection 0 shows the first gate delay; any other value shows the second.
        if (mTDD_GateDelaySelection == 0) {
            gate_delay = mTDD_GateDelay1st;
        } else {
            gate_delay = mTDD_GateDelay2nd;
        }

        // Each stored value must parse as a decimal, or Double.parseDouble throws. It is shown
        // with three decimals, e.g. "1.3" -> "1.300 ms". Output follows the default locale, so the
        // decimal mark may be a comma.
        gate_delay = String.format("%.3f", Double.parseDouble((gate_delay)));
        tv_tdd_gatedelay_value_rev.setText(gate_delay + " ms");
        String gate_length = String.format("%.3f", Double.parseDouble(mTDD_GateLength));
        tv_tdd_gatelength_value_rev.setText(gate_length + " ms");
        String gate_period = String.format("%.3f", Double.parseDouble(mTDD_GatePeriod));
        tv_tdd_gateperiod_value_rev.setText(gate_period + " ms");
        String zero_span_time = String.format("%.3f", Double.parseDouble(mTDD_ZeroSpanTime));
        tv_tdd_zerospantime_value.setText(zero_span_time + " ms");
        mSpectrumChartService.setZeroSpanTime(Double.parseDouble(mTDD_ZeroSpanTime));
        // The sequence popup and icon are only made visible while the flipper shows child 15. This
        // method never hides them.
        if (btmFlipper.getDisplayedChild() == 15) {

            if (mTDD_SeqPopEnabled)
                rl_tdd_sequence.setVisibility(View.VISIBLE);

            rl_tdd_sequence_icon.setVisibility(View.VISIBLE);
        }

        //TDD on/off
        iv_tdd_switch.setImageResource(mTDD_GatedSweepActive ? R.drawable.map_spectrum_control_tdd_switch_on :
                R.drawable.map_spectrum_control_tdd_switch_off);

        rl_specctrl_tdd_block_rev.setVisibility(mTDD_GatedSweepActive ? View.VISIBLE : View.GONE);
    }

    /**
     * turnOn is the state before the toggle. true switches gated sweep off and false switches it
     * on. The flag, SCPI calls, images and setup mode all use the inverse of turnOn.
     */
    public void setTDD_GatedSweepActive(boolean turnOn) {
        if (mGatedSweepToggleDialog != null) {
            mGatedSweepToggleDialog.dismiss();
        }

        mGatedSweepToggleDialog = new ProgressDialog(mContext);
        mGatedSweepToggleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mGatedSweepToggleDialog.setCancelable(false);
        // Not cancelable, so only code can dismiss this dialog. This method never dismisses it
        // itself.
        mGatedSweepToggleDialog.setMessage(getResources().getString(turnOn ? R.string.stopgatedsweep : R.string.startgatedsweep));
        mGatedSweepToggleDialog.show();

        double delay1st = Double.parseDouble(mTDD_GateDelay1st);
        double gateLen = Double.parseDouble(mTDD_GateLength);
        double delay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        // The second gate reuses the first gate's length.
        double gates2nd = Double.parseDouble(mTDD_GateLength);
        // The second delay counts from the end of the first gate. With defaults 1.3, 0.7 and 1.0:
        // first gate ends at 2.0, second starts at 3.0 and ends at 3.7 ms.
        double end1st = delay1st + gateLen;
        double start2nd = delay2nd + end1st;
        mSpectrumChartService.setZeroSpanTime(Double.parseDouble(mTDD_ZeroSpanTime));
        iv_tdd_switch_rev.setImageResource(turnOn ? R.drawable.map_spectrum_control_tdd_switch_off :
                R.drawable.map_spectrum_control_tdd_switch_on);

        // The flag is set before the SCPI calls and marker handling below, which all follow the
        // new state.
        mTDD_GatedSweepActive = !turnOn;

        mScpi.setGatedSweep(!turnOn);
        mScpi.setGatedSweepMeasureSelect(!turnOn);
        //TDD Off -> On
        if (!turnOn) {
            // Off -> on: remove drawn gate lines.
            mSpectrumChartService.clearAllGateSeries();

            // Markers must be copied before markerClearAll, or their enable, graph and always-peak
            // state is lost.
            for (int i=0; i<mMarkerEnable.length; i++) {
                mGatedSweepSavedMarkerEnable[i] = mMarkerEnable[i];
                mGatedSweepSavedMarkerOnGraph[i] = mMarkerOnGraph[i];
                mGatedSweepSavedMarkerAlwaysPeak[i] = mMarkerAlwaysPeak[i];
            }

            // TDD marker off
            markerClearAll();

        // TDD On -> Off
        } else {
            // On -> off: gate lines are drawn at absolute times. The "length" calls receive gate
            // end times, not durations.
            mSpectrumChartService.setGateDelay1st(delay1st, true);
            mSpectrumChartService.setGateLength(delay1st + gateLen, true);
            if (mTDD_DualGated) {
                mSpectrumChartService.setGateDelay2nd(start2nd, true);
                mSpectrumChartService.setGateLength2nd(start2nd + gates2nd, true);
            } else {
                // Single-gate mode removes any second gate left from an earlier dual-gate run.
                mSpectrumChartService.clearGateDelay2nd();
            }
        }

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gated sweep " + (!turnOn ? "on" : "off") + ": standard = " + mTDD_StdSignal + " / delay = " + delay1st
                + " / length = " + (delay1st + gateLen) + " / second gate start = " + start2nd
                + " / second gate end = " + (start2nd + gates2nd));

        // Turning off stores "MeasureZero" and turning on stores "MeasureSweep".
        mSpectrumSetupData.setnGatedSweepMode(turnOn ? "MeasureZero" : "MeasureSweep");
        // Controls are locked while gated sweep is active so frequency and bandwidth cannot change
        // under it.
        setTDD_ControlEnable(!turnOn);

        mSpectrumChartService.refreshChart();
    }

    /**
     * turnOn true selects standard-signal (auto) gate period; false selects manual. mTDD_StdManual
     * stores the inverse.
     */
    public void setTDD_GatedSweepPeriodMode(final boolean turnOn) {
        iv_tdd_period_auto_rev.setImageResource(turnOn ? R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal :
                R.drawable.map_spectrum_control_gatedsweep_switch_manual);

        mTDD_StdManual = !turnOn;

        // Gate Period Manual <-> Auto
        if (mInstrument.isTransportConnected()) {
            if (mTDDSettingToggleDialog != null) {
                mTDDSettingToggleDialog.dismiss();
            }

            mTDDSettingToggleDialog = new ProgressDialog(mContext);
            mTDDSettingToggleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mTDDSettingToggleDialog.setCancelable(false);
            mTDDSettingToggleDialog.setMessage(getResources().getString(R.string.startgatedsweep));
            mTDDSettingToggleDialog.show();
        }

        // The zero-span time for the current standard is sent only when switching to auto period.
        if (turnOn) {
            String mTDD_GateZeroSpan = stdZeroSpanMs(mTDD_StdSignal);
            mScpi.setGateZeroSpanTime(mTDD_GateZeroSpan);
        }

        mScpi.setGatePeriodMode(!turnOn);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate period manual = " + mTDD_StdManual + " / standard = " + mTDD_StdSignal);

        // Device sync
        final String source = "setTDD_GatedSweepPeriodMode";
        if (mInstrument.isTransportConnected()) {
            // Sync runs off the UI thread. The dialog is dismissed and cleared back on the UI
            // thread.
            new Thread(() -> {
                syncGatedSweepSetup(source, 1000);
                runOnUiThread(() -> {
                    if (mTDDSettingToggleDialog != null) {
                        mTDDSettingToggleDialog.dismiss();
                        // Clearing the field prevents a later setter from dismissing a dialog that
                        // is already gone.
                        mTDDSettingToggleDialog = null;
                    }
                });
            }).start();
        }
    }

    // TDD - To prevent the user from changing Freq., BW, enable / disable TDD UI Controls
    public void setTDD_ControlEnable(boolean tdd_start) {
        // tdd_start true disables and dims the controls; false enables them.
        boolean tdd_end = !tdd_start;
        // Titles use 0x66 alpha white while disabled and opaque white while enabled.
        int enableTextColor = Color.parseColor(tdd_end ? "#FFFFFFFF" : "#66FFFFFF");

        //STD Signal..
        spinner_tdd_tech.setEnabled(tdd_end);
        iv_tdd_dualgate.setEnabled(tdd_end);
        iv_tdd_gatedelay_selection.setEnabled(tdd_end);
        rl_tdd_gatedelay_left_rev.setEnabled(tdd_end);
        rl_tdd_gatedelay_right_rev.setEnabled(tdd_end);
        rl_tdd_gatelength_left_rev.setEnabled(tdd_end);
        rl_tdd_gatelength_right_rev.setEnabled(tdd_end);

        tv_tdd_stdsignal_title_rev.setTextColor(enableTextColor);
        tv_tdd_gateperoid_title_rev.setTextColor(enableTextColor);
        tv_tdd_gatedelay_title_rev.setTextColor(enableTextColor);
        tv_tdd_gatelength_title_rev.setTextColor(enableTextColor);
        tv_tdd_gatedelay_title2_rev.setTextColor(enableTextColor);
        tv_tdd_gatelength_title2_rev.setTextColor(enableTextColor);
        tv_tdd_dualgate_title.setTextColor(enableTextColor);
        tv_tdd_gatedelay_selection_title.setTextColor(enableTextColor);
        tv_tdd_zerospantime_title.setTextColor(enableTextColor);

        // Frequency and bandwidth buttons are dimmed to 40% while disabled.
        float alpha = tdd_end ? 1.0f : 0.4f;
        rl_bottom_main_freq.setEnabled(tdd_end);
        rl_bottom_main_freq.setAlpha(alpha);
        rl_bottom_main_bw.setEnabled(tdd_end);
        rl_bottom_main_bw.setAlpha(alpha);
    }

    // TDD - STD Signal setting number
    public void setTDD_StdSignal(final int signal) {
        // Unlike the period setter, this dialog is always shown. Without a connection it is
        // dismissed at the end of this method.
        if (mTDDSettingToggleDialog != null) {
            mTDDSettingToggleDialog.dismiss();
        }

        mTDDSettingToggleDialog = new ProgressDialog(mContext);
        mTDDSettingToggleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mTDDSettingToggleDialog.setCancelable(false);
        mTDDSettingToggleDialog.setMessage(getResources().getString(R.string.startgatedsweep));
        mTDDSettingToggleDialog.show();

        // Sync Zero Span Time
        mScpi.setGateZeroSpanTime(stdZeroSpanMs(signal));
        // Short pause before setting the signal type
        settle(500);

        mScpi.setGatedSignalType(scpiStdSignalName(signal));

        // Device sync
        final String source = "setTDD_StdSignal";
        if (mInstrument.isTransportConnected()) {
            new Thread(() -> {
                syncGatedSweepSetup(source, 1000);
                runOnUiThread(() -> {
                    if (mTDDSettingToggleDialog != null) {
                        mTDDSettingToggleDialog.dismiss();
                        mTDDSettingToggleDialog = null;
                    }
                });
            }).start();
        } else {
            // Without a connection no sync runs, so the dialog is closed here. This keeps a
            // non-cancelable dialog from staying on screen.
            mTDDSettingToggleDialog.dismiss();
            mTDDSettingToggleDialog = null;
        }
    }

    // TDD - loading setting values from sharedPreference
    private void loadTDDGateSettings() {
        SharedPreferences prefMeasure = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The standard is stored as a string and must parse as an integer, or parseInt throws.
        int stdSignal = Integer.parseInt(prefMeasure.getString("tdd_stdsignal", "0"));
        // Any value other than 0 or 1 is stored as 2, e.g. 5 -> 2.
        mTDD_StdSignal = stdSignal == 0 || stdSignal == 1 ? stdSignal : 2;
        mTDD_DualGated = prefMeasure.getBoolean("tdd_dualgate", true);
        // Gate values stay strings here. They are parsed only when shown or sent, so a bad stored
        // value fails there.
        mTDD_GatePeriod = prefMeasure.getString("tdd_period", "10");
        mTDD_ZeroSpanTime = prefMeasure.getString("tdd_zero_span_time", "10");
        mTDD_GateDelay1st = prefMeasure.getString("tdd_delay", "1.3");
        mTDD_GateDelay2nd = prefMeasure.getString("tdd_delay2nd", "1.0");
        mTDD_GateLength = prefMeasure.getString("tdd_length", "0.7");
        mTDD_StdManual = prefMeasure.getBoolean("tdd_period_automan", false);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "loadTDDGateSettings std signal = " + mTDD_StdSignal + ", dual gate = " + mTDD_DualGated + ", period = " + mTDD_GatePeriod
                + ", zero span time = " + mTDD_ZeroSpanTime + ", gate delay = " + mTDD_GateDelay1st
                + ", gate delay 2nd = " + mTDD_GateDelay2nd + ", gate length = " + mTDD_GateLength + ", std manual = " + mTDD_StdManual);
    }

	/**
	 * Persists the TDD gate setup as strings and booleans; the standard signal index is stored as
	 * a string. apply() writes in the background.
	 */
	private void saveTDDGateSettings() {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		editor.putString("tdd_stdsignal", String.valueOf(mTDD_StdSignal));
		editor.putBoolean("tdd_dualgate", mTDD_DualGated);
		editor.putString("tdd_period", mTDD_GatePeriod);
		editor.putBoolean("tdd_period_automan", mTDD_StdManual);
		editor.putString("tdd_zero_span_time", mTDD_ZeroSpanTime);
		editor.putString("tdd_delay", mTDD_GateDelay1st);
		editor.putString("tdd_delay2nd", mTDD_GateDelay2nd);
		editor.putString("tdd_length", mTDD_GateLength);
		editor.apply();
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "saveTDDGateSettings std signal = " + mTDD_StdSignal + ", dual gate = " + mTDD_DualGated + ", period = " +
                mTDD_GatePeriod + ", zero span time = " + mTDD_ZeroSpanTime + ", gate delay = " + mTDD_GateDelay1st +
                ", gate delay 2nd = " + mTDD_GateDelay2nd + ", gate length = " + mTDD_GateLength);
	}

    public void setTDD_DualGateMode(){

        iv_tdd_dualgate.setImageResource(mTDD_DualGated ? R.drawable.button_switch_vertical_on_74x104px : R.drawable.button_switch_vertical_off_74x104px);

        // Gate times are held as millisecond strings; scaling by 1000 and rounding lets the fit
        // test compare whole microseconds. With the defaults, "1.3" gives 1300, "0.7" gives 700,
        // "1.0" gives 1000 and "10" gives 10000.
        final long zero_span = Math.round(Double.parseDouble(mTDD_ZeroSpanTime) * 1000);
        final long dly  = Math.round(Double.parseDouble(mTDD_GateDelay1st) * 1000);
        final long len  = Math.round(Double.parseDouble(mTDD_GateLength) * 1000);
        final long dly2 = Math.round(Double.parseDouble(mTDD_GateDelay2nd) * 1000);

        // One gate needs delay plus length. A dual gate adds the second delay and a second gate of
        // the same length: 1300+700+1000+700 = 3700 µs, which fits in 10000.
        long doubleGateLength = dly + len;
        if (mTDD_DualGated){
            doubleGateLength += (dly2+len);
        }

        // gates don't fit into the zero span: reset them to a quarter of it
        if (doubleGateLength > zero_span){
            // The integer division truncates to whole microseconds before going back to ms. A 10
            // ms zero span gives 10000/4 = 2500, so "2.5". Four quarters then fill the span
            // exactly: delay, length, delay 2, length.
            mTDD_GateDelay1st = mTDD_GateDelay2nd = mTDD_GateLength = String.valueOf(((zero_span/4) / 1000.0));
        }

        final double gateDelay1st_mS = Double.parseDouble(mTDD_GateDelay1st);
        final double gateLength_mS = Double.parseDouble(mTDD_GateLength);

        mSpectrumChartService.setDualGateOnOff(mTDD_DualGated);
        mSpectrumChartService.setGateDelay1st(gateDelay1st_mS, true);
        // The chart takes the gate end as an absolute time, not a length: 1.3 + 0.7 = 2.0 ms.
        mSpectrumChartService.setGateLength(gateDelay1st_mS + gateLength_mS, true);
        // The int cast truncates the fraction rather than rounding; 1.3 ms gives 130.
        mTDD_GateDelayHundredths 	= (int)(gateDelay1st_mS * 100);
        mTDD_GateLengthHundredths 	= (int)(gateLength_mS * 100);

        if (mTDD_DualGated) {
            iv_tdd_gatedelay_selection.setImageResource(mTDD_GateDelaySelection == 0
                    ? R.drawable.button_switch_vertical_delay1_74x104px
                    : R.drawable.button_switch_vertical_delay2_74x104px
            );

            final double gateDelay2nd_mS = Double.parseDouble(mTDD_GateDelay2nd);
            // The second delay is measured from the end of the first gate, so the chart gets
            // 1.3+0.7+1.0 = 3.0 ms. The second gate reuses the first length and ends at 3.7 ms.
            mSpectrumChartService.setGateDelay2nd(gateDelay1st_mS + gateLength_mS + gateDelay2nd_mS, true);
            mSpectrumChartService.setGateLength2nd(gateDelay1st_mS + gateLength_mS + gateDelay2nd_mS + gateLength_mS, true);
            mTDD_GateDelay2ndHundredths = (int) (gateDelay2nd_mS * 100);
        } else {
            iv_tdd_gatedelay_selection.setImageResource(R.drawable.button_switch_vertical_inactive_74x104px);
            mSpectrumChartService.clearGateDelay2nd();
            // A single gate has no second delay to select, so the label below falls back to the
            // first delay.
            mTDD_GateDelaySelection = 0;
        }

        // The delay label follows the selected gate, while the length label is shared by both
        // gates.
        final String timeVal = mTDD_GateDelaySelection == 0 ? mTDD_GateDelay1st : mTDD_GateDelay2nd;
        tv_tdd_gatedelay_value_rev.setText(String.format("%.3f", Double.parseDouble(timeVal)) + " ms");
        tv_tdd_gatelength_value_rev.setText(String.format("%.3f", gateLength_mS) + " ms");

        mScpi.setDualGate(mTDD_DualGated);
        mSpectrumChartService.refreshChart();

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd dual gate = " + mTDD_DualGated);

        // The instrument is only resynced while the transport is connected; otherwise only the
        // chart and the controls change.
        if (mInstrument.isTransportConnected()){
            // dismiss previous progress dialog
            if (mTDDSettingToggleDialog != null) {
                mTDDSettingToggleDialog.dismiss();
            }

            // create a progress dialog for setting TDD gate on/off
            mTDDSettingToggleDialog = new ProgressDialog(mContext);
            mTDDSettingToggleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancellable, so the gate settings cannot be changed while the sync thread runs.
            mTDDSettingToggleDialog.setCancelable(false);
            mTDDSettingToggleDialog.setMessage(getResources().getString(R.string.startgatedsweep));
            mTDDSettingToggleDialog.show();

            // sync the gated sweep setup off the UI thread, then dismiss the dialog
            new Thread( () -> {
                syncGatedSweepSetup("setTDD_DualGateMode", 1000L);
                // The dialog may only be touched on the UI thread. It is nulled afterwards, so the
                // next toggle does not dismiss it again.
                runOnUiThread( () -> {
                    if (mTDDSettingToggleDialog != null) {
                        mTDDSettingToggleDialog.dismiss();
                        mTDDSettingToggleDialog = null;
                    }
                });
            }).start();
        }
    }

    /**
     * The period string is sent and shown unchanged, in ms.
     */
    public void setTDD_GatedPeriod(){
        mScpi.setGatePeriod(mTDD_GatePeriod);
        tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");
    }

    public void setTDD_GatedDelay1st() {
        final double gateDelay1st_mS = Double.parseDouble(mTDD_GateDelay1st);
        // The order is chart update (false), then instrument command, then chart update (true);
        // keep the SCPI call between the two chart calls.
        mSpectrumChartService.setGateDelay1st(gateDelay1st_mS, false);
        mScpi.setGateDelay1st(mTDD_GateDelay1st);
        mSpectrumChartService.setGateDelay1st(gateDelay1st_mS, true);
        mTDD_GateDelayHundredths = (int)(gateDelay1st_mS * 100);
    }

    public void setTDD_GatedDelay2nd(){
        final double gateDelay1st_mS = Double.parseDouble(mTDD_GateDelay1st);
        final double gateLength_mS   = Double.parseDouble(mTDD_GateLength);
        final double gateDelay2nd_mS = Double.parseDouble(mTDD_GateDelay2nd);
        // Absolute start of the second gate: first delay + length + second delay.
        final double ddtue = gateDelay1st_mS + gateLength_mS + gateDelay2nd_mS;
        mSpectrumChartService.setGateDelay2nd(ddtue, false);
        mScpi.setGateDelay2nd(mTDD_GateDelay2nd);
        mSpectrumChartService.setGateDelay2nd(ddtue, true);
        mTDD_GateDelay2ndHundredths = (int)(gateDelay2nd_mS * 100);
    }

    public void setTDD_GatedLength() {
        final double gateLength_mS = Double.parseDouble(mTDD_GateLength);
        final double gateDelay1st_mS = Double.parseDouble(mTDD_GateDelay1st);
        final double gateDelay2nd_mS = Double.parseDouble(mTDD_GateDelay2nd);
        // End of the first gate, then the start of the second. The second gate has the same length
        // as the first, so every gate edge moves.
        final double ddtue = gateDelay1st_mS + gateLength_mS;
        final double dttue = ddtue + gateDelay2nd_mS;

        mSpectrumChartService.setGateDelay1st(gateDelay1st_mS, false);
        mSpectrumChartService.setGateLength(ddtue, false);
        mSpectrumChartService.setGateDelay2nd(dttue, false);
        mSpectrumChartService.setGateLength2nd(dttue + gateLength_mS, false);
        mScpi.setGateLength(mTDD_GateLength);
        mSpectrumChartService.setGateDelay1st(gateDelay1st_mS, true);
        mSpectrumChartService.setGateLength(ddtue, true);
        mSpectrumChartService.setGateDelay2nd(dttue, true);
        mSpectrumChartService.setGateLength2nd(dttue + gateLength_mS, true);
        mTDD_GateLengthHundredths 	= (int)(gateLength_mS * 100);
        mTDD_GateDelayHundredths = (int)(gateDelay1st_mS * 100);
        mTDD_GateDelay2ndHundredths = (int)(gateDelay2nd_mS * 100);
    }

    public void setTDD_ENTER_SCPI(){
        new StartGatedSweep().execute();
    }

    public void setTDD_Exit_SCPI(){
        new StopGatedSweep().execute();
    }

    public void setTAGS_Title(final int selection){
        // TAGS Title
        final View[] LayoutsInTagsTab = new View[]{
                rl_tags_tab_title_ssbautosearch,
                rl_tags_tab_title_tddconfig,
                rl_tags_tab_title_ltetddconfig,
                rl_tags_tab_title_gatewindow};

        final TextView[] ViewsInTagsTabFlipperMenu = new TextView[]{
                tv_tags_title_ssbautosearch,
                tv_tags_title_tddconfiguration,
                tv_tags_title_ltetddconfiguration,
                tv_tags_title_gatewindow};

        // Both arrays hold four entries in flipper child order; an index outside 0..3 is ignored.
        if (selection < 0 || selection >= LayoutsInTagsTab.length){return;}

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tags tab = " + selection);

        tagsTabFlipper.setDisplayedChild(selection);

        tv_tags_title_ssbautosearch.setTypeface(robo_bold);
        final int layoutColor = Color.parseColor("#333333");
        final int layoutColorNA = Color.parseColor("#292929");
        final int textColor = Color.parseColor("#00A9E0");
        final int textColorNA = Color.parseColor("#FFFFFFFF");


        // lay out highlight according to the selection
        for (int i=0; i<LayoutsInTagsTab.length; i++){
            final boolean lightup = (i == selection);
            LayoutsInTagsTab[i].setBackgroundColor(lightup ? layoutColor : layoutColorNA);
            ViewsInTagsTabFlipperMenu[i].setTextColor(lightup ? textColor: textColorNA);
        }
    }

    // pick a SCPI based on RAN MODE
    private String forTagsMode(String normal, String ran){
        return mTAGS_RanModeActive ? ran : normal;
    }

    /**
     * While a search runs, the start button (ra1) is hidden, and the stop button (ra2) and spinner
     * are shown.
     */
    private void showSearchRunning(boolean running, View ra1, View ra2, View iv){
        ra1.setVisibility(running ? View.GONE : View.VISIBLE);
        ra2.setVisibility(running ? View.VISIBLE : View.GONE);
        iv.setVisibility(running ? View.VISIBLE : View.GONE);
    }

    //----------------------------------------------------------------
    // sending commands to ONA instrument
    //----------------------------------------------------------------
    private void cancelTagsSearchTimer(){
        // Nulling the field lets a task that is already running see that its timer is no longer
        // current.
        if (mTAGS_AutoSearchTimer != null){
            mTAGS_AutoSearchTimer.cancel();
            mTAGS_AutoSearchTimer = null;
        }
    }

    private void startSearch(boolean enable, String command, View ra1, View ra2, View iv){
        // sends the command first and updates the UI second
        mInstrument.write(command + (enable ? "Start" : "Stop"));

        if (enable) {
            // start rotating animation
            iv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_anim));
        }

        // toggles the pair of buttons and the spinning icon
        new Handler(Looper.getMainLooper()).post(() -> showSearchRunning(enable, ra1, ra2, iv));
    }

    //-------------------------------------
    public void startTagsAutoSearchSSB(){
        // ignore while a search is running
        if (ssbAutoSearchRunning()) return;

        final Timer thisTimer;
        mTAGS_SearchPressed = true;
        setTagsAutoSearchSSB(true);

        // resets timer if any
        cancelTagsSearchTimer();
        // create a new timer
        thisTimer = mTAGS_AutoSearchTimer = new Timer();

        // starts polling the instrument 2 seconds later, every second
        mTAGS_AutoSearchPollCount = 0;
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "ssb auto search polling started");
        mTAGS_AutoSearchTimer.schedule( new TimerTask(){
            @Override
          public void run() {
              // A task from a cancelled or replaced timer can still be running; it does nothing
              // unless its timer is the current one.
              if (mTAGS_AutoSearchTimer != thisTimer) return;

              // Runs start at 2 s and repeat each second, and the count is raised in the log line
              // below. So this is first true on run 131, about 133 s after start.
              if (130 < mTAGS_AutoSearchPollCount){
                  // forces stop of SSB autosearch after 130 polls
                  stopTagsAutoSearchSSB();
              }
              final String state = mScpi.querySSBAutoSearchState();
              Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "ssb auto search state = " + state + ", poll = " + mTAGS_AutoSearchPollCount++);

              // Only the exact replies "Start" and "Stop" are acted on; any other reply leaves the
              // state as is and polling goes on.
              if (state.equals("Start")){
                  mTAGS_SearchRunning = true;
              } else if (state.equals("Stop")){
                  // turn off ssb auto search
                  stopTagsAutoSearchSSB();
              }
          }
        }, 2000, 1000);
        // The search counts as running from now on, before the first poll arrives 2 s later.
        mTAGS_SearchRunning = true;
        mTAGS_SearchPressed = false;
    }

    /**
     * Clears both flags, stops polling, and sends the Stop command to the instrument.
     */
    public void stopTagsAutoSearchSSB(){
        mTAGS_SearchRunning = false;
        mTAGS_SearchPressed = false;
        // resets timer if any
        cancelTagsSearchTimer();
        setTagsAutoSearchSSB(false);
    }

    public void startTagsAutoSearchLTE(){
        // Uses the same guard as the SSB search. Unlike the SSB and SIB1 searches, this polling
        // has no count limit and runs until "Stop" is reported or it is stopped.
        if (ssbAutoSearchRunning()) return;

        final Timer thisTimer;
        mTAGS_SearchPressed = true;
        setTagsAutoSearchLTE(true);

        // resets timer if any
        cancelTagsSearchTimer();
        // create a new timer
        thisTimer = mTAGS_AutoSearchTimer = new Timer();

        // starts polling the instrument 2 seconds later, every second
        mTAGS_AutoSearchPollCount = 0;
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "lte search polling started");
        mTAGS_AutoSearchTimer.schedule( new TimerTask(){
            @Override
            public void run() {
                if (mTAGS_AutoSearchTimer != thisTimer) return;

                final String state = mScpi.queryLTESearchState();
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "lte search state = " + state);
                if (state.equals("Start")){
                    mTAGS_SearchRunning = true;
                } else if (state.equals("Stop")){
                    // turn off lte search
                    TagsStopAutoSearchLTE();
                }
            }
        }, 2000, 1000);
        mTAGS_SearchRunning = true;
        mTAGS_SearchPressed = false;
    }

    public void TagsStopAutoSearchLTE(){
        mTAGS_SearchRunning = false;
        mTAGS_SearchPressed = false;
        // resets timer if any
        cancelTagsSearchTimer();
        setTagsAutoSearchLTE(false);
    }

    public void startTagsAutoSearchSib1(){
        if (ssbAutoSearchRunning()) return;

        final Timer thisTimer;
        mTAGS_SearchPressed = true;
        setTagsAutoSearchSib1(true);
        // resets timer if any
        cancelTagsSearchTimer();
        // create a new timer
        thisTimer = mTAGS_AutoSearchTimer = new Timer();

        // starts polling the instrument 2 seconds later, every second
        mTAGS_AutoSearchPollCount = 0;
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "sib1 search polling started");
        mTAGS_AutoSearchTimer.schedule( new TimerTask(){
            @Override
            public void run() {
                if (mTAGS_AutoSearchTimer != thisTimer) return;

                // First true on run 51, about 53 s after start.
                if (50 < mTAGS_AutoSearchPollCount){
                    // forces stop of sib1 search after 50 polls
                    stopTagsAutoSearchSib1();
                }
                final String state = mScpi.queryLTESearchState();
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "sib1 search state = " + state + ", poll = " + mTAGS_AutoSearchPollCount++);
                if (state.equals("Start")){
                    mTAGS_SearchRunning = true;
                } else if (state.equals("Stop")){
                    // turn off sib1 search
                    stopTagsAutoSearchSib1();
                }
            }
        }, 2000, 1000);
        mTAGS_SearchRunning = true;
        mTAGS_SearchPressed = false;
    }

    public void stopTagsAutoSearchSib1(){
        mTAGS_SearchRunning = false;
        mTAGS_SearchPressed = false;
        // resets timer if any
        cancelTagsSearchTimer();
        setTagsAutoSearchSib1(false);
    }

    //---------------
    public void setTagsAutoSearchSSB(boolean switchOn){
        startSearch(switchOn,
                forTagsMode("TAGS:SSB:MODE ", "RAN:SSB:MODE "),
                rl_tags_ssb_autosearch,
                rl_tags_ssb_autosearch_stop,
                iv_tags_ssbautosearch_progress);
    }

    public void setTagsAutoSearchSib1(boolean switchOn){
        startSearch(switchOn,
                forTagsMode("TAGS:SIB1:MODE ", "RAN:SIB1:MODE "),
                rl_tags_search,
                rl_tags_search_stop,
                iv_tags_search_progress);
    }

    public void setTagsAutoSearchLTE(boolean switchOn){
        startSearch(switchOn,
                forTagsMode("TAGS:SIB1:MODE ", "RAN:SIB1:MODE "),
                rl_tags_lte_search,
                rl_tags_lte_search_stop,
                iv_tags_lte_search_progress);
    }

    public void setTAGS_Mode(int tagsMode){
        // Mode 0 is NR; any other value is treated as LTE.
        final boolean nr = (tagsMode == 0);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tags technology = " + (nr ? "NR" : "LTE"));

        // creates a new Handler to accept a runnable for the UI thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            rl_tags_tab_title_ssbautosearch.setVisibility(nr ? View.VISIBLE : View.GONE);
            rl_tags_tab_title_tddconfig.setVisibility(nr ? View.VISIBLE : View.GONE);
            rl_tags_tab_title_ltetddconfig.setVisibility(!nr ? View.VISIBLE : View.GONE);
            tv_tags_technology_value.setText(nr ? R.string.tags_technology_5gnr : R.string.tags_technology_lte);
            tv_tags_title_ssbautosearch.setText(nr ? R.string.tags_ssbconfiguration : R.string.tags_lteconfiguration);
            // NR opens tab 0 and LTE opens tab 2, the LTE TDD tab, which is the one made visible
            // for LTE.
            setTAGS_Title(nr ? 0 : 2);
        });
    }

    /**
     * Each TAGS setter stores the value and sends it to the instrument at once, as the string it
     * was given.
     */
    public void setTAGS_Gscn(String mTAGS_GSCN){
        this.mTAGS_GSCN = mTAGS_GSCN;
        mScpi.setTagsGscn(mTAGS_GSCN);
    }

    public void setTAGS_downlinkSlot(String mTAGS_DownlinkSlot){
        this.mTAGS_DownlinkSlot = mTAGS_DownlinkSlot;
        mScpi.setTagsDownlinkSlot(mTAGS_DownlinkSlot);
    }

    public void setTAGS_uplinkSlot(String mTAGS_UplinkSlot) {
        this.mTAGS_UplinkSlot = mTAGS_UplinkSlot;
        mScpi.setTagsUplinkSlot(mTAGS_UplinkSlot);
    }

    public void setTAGS_downlinkSymbol(String mTAGS_DownlinkSymbol){
        this.mTAGS_DownlinkSymbol = mTAGS_DownlinkSymbol;
        mScpi.setTagsDownlinkSymbol(mTAGS_DownlinkSymbol);
    }

    public void setTAGS_uplinkSymbol(String mTAGS_UplinkSymbol){
        this.mTAGS_UplinkSymbol = mTAGS_UplinkSymbol;
        mScpi.setTagsUplinkSymbol(mTAGS_UplinkSymbol);
    }

    public void setTAGS_pattern2Slot(String mTAGS_Pattern2Slot){
        this.mTAGS_Pattern2Slot = mTAGS_Pattern2Slot;
        mScpi.setTagsPattern2Slot(mTAGS_Pattern2Slot);

    }

    public void setTAGS_SlotNum(String mTAGS_SlotNo){
        this.mTAGS_SlotNo = mTAGS_SlotNo;
        mScpi.setTagsSlotNumber(mTAGS_SlotNo);
    }

    /**
     * Each TAGS setter keeps the local copy and forwards the same string to mScpi, so the two
     * always match after a call.
     */
    public void setTAGS_StartSymbolNo(String mTAGS_StartSymbolNo) {
        this.mTAGS_StartSymbolNo = mTAGS_StartSymbolNo;

        mScpi.setTagsStartSymbolNo(mTAGS_StartSymbolNo);
    }

    public void setTAGS_SymbolWidth(String mTAGS_SymbolWidth) {
        this.mTAGS_SymbolWidth = mTAGS_SymbolWidth;

        mScpi.setTagsSymbolWidth(mTAGS_SymbolWidth);
    }

    public void setTAGS_LTESubframe(String mTAGS_LTESubFrame) {
        this.mTAGS_LTESubFrame = mTAGS_LTESubFrame;

        mScpi.setTagsLteSubframe(mTAGS_LTESubFrame);
    }

    public void setTAGS_LTESpecialSubframe(String mTAGS_LTESpecialSubFrame) {
        this.mTAGS_LTESpecialSubFrame = mTAGS_LTESpecialSubFrame;

        mScpi.setTagsLteSpecialSubframe(mTAGS_LTESpecialSubFrame);
    }

    public void setTAGS_BWValue(String valueStr) {
        // Only mBWTarget 0 applies the value as RBW, which also forces RBW mode to Manual. The
        // flipper returns to child 4 whatever the target.
        if(mBWTarget == 0) {
            mScpi.setRbw(convertBwValueToLabel(valueStr));
            updateSpectrumValue(STR_RBWMODE, "Manual");
            updateSpectrumValue(STR_RBW, valueStr);
        }
        btmFlipper.setDisplayedChild(4);
    }

    public void setTAGS_LTEBandwidthValue(int value) {
        String valueStr = getTAGS_LTEBandwidth(value);
        mScpi.setTagsLteBandwidth(valueStr);

        // Index 2 of mTAGS_LTE_FieldUpdated records that the LTE bandwidth was set.
        mTAGS_LTE_FieldUpdated[2] = true;
        btmFlipper.setDisplayedChild(16);
    }

    /**
     * Moves the active marker to a peak chosen by searchType: 0 highest, 1 next lower, 2 right, 3
     * left, 4 lowest. 5 only switches the always-peak icon on.
     */
    public void markerPeakSearch(int searchType)  {
        if(mMarkerActiveCnt == 0) {
            return;
        }
        // 7 means no marker is active, so there is nothing to move.
        if(mMarkerActiveNo == 7) {
            return;
        }

        // Trace 0 is the live trace from mTraceForMarker, 1 the min hold, 2 the max hold. Any
        // other number leaves the list empty and returns at the empty check.
        int traceNo = mSpectrumChartService.getTraceno(mMarkerActiveNo);
        if((traceNo == 0) && (mTraceForMarker == null)) {
            return;
        }

        List<String> trace = new ArrayList<String>();
        switch (traceNo) {
            case 0: {
                 try {
                     trace = mTraceForMarker.getTdata();
                } catch (Exception e) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "peak search, trace not ready = " + e);
                    return;
                }
                break;
            }
            case 1: {
                 try {
                    trace = mSpectrumChartService.getMintrace();
                } catch (Exception e) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "peak search, trace not ready = " + e);
                    return;
                }
                break;
            }
            case 2: {
                try {
                    trace = mSpectrumChartService.getMaxtrace();
                } catch (Exception e) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "peak search, trace not ready = " + e);
                    return;
                }
                break;
            }
        }

        // This returns before any search and does not set mMarkerAlwaysPeak. Every other search
        // type turns always-peak off for the active marker.
        if(searchType == 5) {
            iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            return;
        }
        else {
            mSpectrumChartService.setMarkerAlwaysP(mMarkerActiveNo, false);
            mMarkerAlwaysPeak[mMarkerActiveNo] = false;
            iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
        }

        if((trace == null) || (trace.isEmpty())) {
            return;
        }

        int currentPositionIndex = mSpectrumChartService.getActiveMarkerXvalue(mMarkerActiveNo);
        // The chart index must address a sample of the chosen trace, or no search is done.
        if((currentPositionIndex < 0) || (currentPositionIndex >= trace.size())) {
            return;
        }

        double currentLevel;
        double lastValue;
        try {
            currentLevel = Double.parseDouble(trace.get(currentPositionIndex));
            lastValue = Double.parseDouble(trace.get(0));
        } catch (Exception e) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "peak search, trace value not numeric = " + e);
            return;
        }

        double value;
        int peaks = 0;
        // Holds at most 501 peaks.
        int[] positions = new int[501];
        double[] peakLevels = new double[501];
        boolean raising = false;
        for(int i= 1; i < trace.size(); i++) {
            try {
                value = Double.parseDouble(trace.get(i));

                // If the first sample is above the second, index 0 counts as a peak. Example:
                // trace 5,3,4,2 gives peaks at index 0 (level 5) and index 2 (level 4).
                if (i == 1) {
                    if (lastValue > value) {
                        raising = true;
                    }
                }

                // Equal samples count as falling, so a flat top is reported at its first sample.
                if (!(lastValue < value)) {
                    // falling or stable, looking for peak
                    if (raising == true) {
                        // found peak
                        positions[peaks] = i - 1;
                        peakLevels[peaks] = lastValue;
                        peaks++;
                        raising = false;
                    }
                } else {
                    // raising, looking for peak
                    raising = true;
                    // A trace still rising at its last sample counts that sample as a peak.
                    if (i == trace.size() - 1) {
                        // found peak
                        positions[peaks] = i;
                        peakLevels[peaks] = value;
                        peaks++;
                    }
                }
            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "peak search, trace value not numeric = " + e);
                // A non-numeric sample is skipped without updating lastValue, so the next sample
                // is compared with the last numeric one.
                continue;
            }

            lastValue = value;
        }

        int foundPosition = 0;
        double foundLevel;
        switch (searchType) {
            case 0: {               // Auto peak
                // -1000 is the starting level, so only peaks above it can be chosen.
                foundLevel = -1000.0;
                for(int i = 0; i < peaks; i++) {
                    if(foundLevel < peakLevels[i]) {
                        foundLevel = peakLevels[i];
                        foundPosition = positions[i];
                    }
                }
                break;
            }
            case 2: {               // Peak to right
                foundLevel = -1000.0;
                // Starts from the rightmost peak, so it falls back to that peak if no peak lies
                // right of the marker. With no peak at all the marker stays.
                foundPosition = (peaks > 0) ? positions[peaks - 1] : currentPositionIndex;

                for(int i = 0; i < peaks; i++) {
                    if(positions[i] > currentPositionIndex) {
                        if(foundLevel < peakLevels[i]) {
                            foundLevel = peakLevels[i];
                            foundPosition = positions[i];
                        }
                    }
                }
                break;
            }
            case 3: {               // Peak to left
                foundLevel = -1000.0;
                // Starts from the leftmost peak, so it falls back to that peak if no peak lies
                // left of the marker.
                foundPosition = positions[0];

                for(int i = 0; i < peaks; i++) {
                    if(positions[i] < currentPositionIndex) {
                        if(foundLevel < peakLevels[i]) {
                            foundLevel = peakLevels[i];
                            foundPosition = positions[i];
                        }
                    }
                }
                break;
            }
            case 1: {               // Next peak
                foundLevel = -1000.0;
                foundPosition = 0;
                for(int i = 0; i < peaks; i++) {
                    // Picks the highest peak strictly below the marker's current level. If there
                    // is none, the position stays 0.
                    if((peakLevels[i] < currentLevel) && (foundLevel < peakLevels[i])) {
                        foundPosition = positions[i];
                        foundLevel = peakLevels[i];
                    }
                }
                break;
            }
            case 4: {               // Minimum peak
                // Picks the lowest local peak, not the lowest sample of the trace.
                foundLevel = 1000.0;
                foundPosition = 0;
                for(int i = 0; i < peaks; i++) {
                    if(foundLevel > peakLevels[i]) {
                        foundPosition = positions[i];
                        foundLevel = peakLevels[i];
                    }
                }
                break;
            }
            default: {
                return;
            }
        }

        if(((searchType == 2) || (searchType == 3))) {
            // marker is only moved if a different peak was found
            if(foundPosition != currentPositionIndex) {
                mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, foundPosition);
            }
        }
        else {
            mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, foundPosition);
        }
        // The stored position is updated even when the left or right search leaves the chart
        // marker where it was.
        mMarkerPosition[mMarkerActiveNo] = foundPosition;
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "peak search, action = " + searchType + ", peaks = " + peaks + ", position = " + foundPosition);
    }

    // Marker
    public void markerToggle(final int markerNo) {
        // Tapping a marker button first closes the popup and drops any pending ready state.
        rl_marker_popup.setVisibility(View.GONE);

        markerClearReady();

        mMarkerSelected = markerNo;

        Animation anim;
        // An enabled marker is switched off. If it was also active, the active count drops and the
        // button slides down.
        if(mMarkerEnable[markerNo]) {
            if(mMarkerActive[markerNo]) {
                mMarkerActive[markerNo] = false;
                mMarkerActiveCnt--;

                anim = AnimationUtils.loadAnimation(SpectrumControl.this, R.anim.slide_bottom_marker);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                        tv_marker_m[markerNo].setTextColor(Color.parseColor("#30FFFFFF"));
                        tv_marker_m_t[markerNo].setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_marker_m[markerNo].startAnimation(anim);
            }
            rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            tv_marker_m[markerNo].setTextColor(Color.parseColor("#30FFFFFF"));
            tv_marker_m_t[markerNo].setVisibility(View.GONE);

            mMarkerEnable[markerNo] = false;
            mMarkerAlwaysPeak[markerNo] = false;
            mSpectrumChartService.setMarkerAlwaysP(markerNo, false);

            // If no marker is left active, the lowest-index enabled marker takes over. Passing 7
            // lets every marker be considered. With none left, 7 marks no active marker.
            if(mMarkerActiveCnt == 0) {
                if(markerActivateFirst(7) != true) {
                    // turn off active marker
                    mMarkerActiveNo = 7;
                }
            }
            // Graph number 3 is what the disable paths pass here.
            mSpectrumChartService.setMarkerEnable(markerNo, false, 3);
            rl_specCtl_info_marker[markerNo].setVisibility(View.GONE);
            return;
        }
        else {
            // get xy location of button (ready for popup placement)
            int [] btmMarkerLocation = new int[2];
            rl_marker_m[markerNo].getLocationOnScreen(btmMarkerLocation);

            int [] btmAppLocation = new int[2];
            ((View) rl_marker_popup.getParent()).getLocationOnScreen(btmAppLocation);
            // Centers the popup over the button, in the coordinates of the popup's parent.
            // Example: button at x 300 and width 80, parent at x 20, popup width 200 give a center
            // of 320 and a leftMargin of 220.
            int popupXLocation = btmMarkerLocation[0] - btmAppLocation[0] + (rl_marker_m[markerNo].getWidth() / 2);
            rl_marker_popup_layparam.leftMargin = popupXLocation - (rl_marker_popup_layparam.width / 2);
            rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

            // enable/disable popup options based on chart settings (Cw/Max/Min hold) and set current state
            tv_marker_popup_cw.setTextColor(mCW_graph ? Color.parseColor("#FFFFFFFF") : Color.parseColor("#30FFFFFF"));
            iv_marker_popup_cw.setEnabled(mCW_graph);

            tv_marker_popup_min.setTextColor(mMin_graph ? Color.parseColor("#FFFFFFFF") : Color.parseColor("#30FFFFFF"));
            iv_marker_popup_min.setEnabled(mMin_graph);

            tv_marker_popup_max.setTextColor(mMax_graph ? Color.parseColor("#FFFFFFFF") : Color.parseColor("#30FFFFFF"));
            iv_marker_popup_max.setEnabled(mMax_graph);

            // Counts the traces shown. With none, nothing happens. With one, the marker goes
            // straight onto it without a popup. With two or more, the popup asks which trace to
            // use.
            int options = mCW_graph ? 1 : 0;
            options += mMin_graph ? 1 :0;
            options += mMax_graph ? 1 : 0;
            if(options == 0) {
                return;
            }

            if(options == 1) {
                if(mCW_graph) {
                    markerEnable(mMarkerSelected, 0);
                }
                else if(mMin_graph) {
                    markerEnable(mMarkerSelected, 1);
                }
                else {
                    markerEnable(mMarkerSelected, 2);
                }
                return;
            }

            // show popup
            rl_marker_popup.setVisibility(View.VISIBLE);
            rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_ready);
            // Records the ready state so markerClearReady can turn this button back off.
            mMarkerSelectionActive = true;
        }
    }

    /**
     * Undoes only the ready highlight set by markerToggle. It does nothing when no selection is
     * pending.
     */
    public void markerClearReady() {
        if(!mMarkerSelectionActive) {
            return;
        }

        rl_marker_m[mMarkerSelected].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
        mMarkerSelectionActive = false;
    }

    public void markerEnable(final int markerNo, int graphNo) {
        markerClearReady();

        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
        tv_marker_m[markerNo].setTextColor(Color.parseColor("#FF500778"));
        tv_marker_m_t[markerNo].setVisibility(View.VISIBLE);
        switch (graphNo) {
            case 0: {
                tv_marker_m_t[markerNo].setText(TRACE_CW);
                break;
            }
            case 1: {
                tv_marker_m_t[markerNo].setText(TRACE_MIN);
                break;
            }
            case 2: {
                tv_marker_m_t[markerNo].setText(TRACE_MAX);
                break;
            }
        }
        mMarkerEnable[markerNo] = true;
        mMarkerOnGraph[markerNo] = graphNo;
        // Each newly enabled marker starts at chart index 250.
        mMarkerPosition[markerNo] = 250;            // initial marker position
        mSpectrumChartService.setMarkerEnable(markerNo, true, graphNo);
        rl_specCtl_info_marker[markerNo].setVisibility(View.VISIBLE);
        // Only the first marker enabled while none is active becomes active. Later ones stay
        // inactive.
        if(mMarkerActiveCnt == 0) {
            markerActivate(markerNo);
        }
        rl_marker_popup.setVisibility(View.GONE);
    }

    /**
     * Resets every other info box to the inactive look, but animates only the first other active
     * marker it finds.
     */
    public void markerDeactivateOthers(final int markerNo) {
        Animation anim;
        for (int i=0; i<6; i++) {
            if(i != markerNo) {
                rl_specCtl_info_marker[i].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
                if (mMarkerActive[i]) {
                    final int markerNo2 = i;
                    anim = AnimationUtils.loadAnimation(SpectrumControl.this, R.anim.slide_bottom_marker);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rl_marker_m[markerNo2].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                            tv_marker_m[markerNo2].setTextColor(Color.parseColor("#FF500778"));
                            tv_marker_m_t[markerNo2].setVisibility(View.VISIBLE);
                            mMarkerActive[markerNo2] = false;
                            // The count drops only when the animation ends. Until then
                            // mMarkerActiveCnt still includes the marker being replaced.
                            mMarkerActiveCnt--;
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    rl_marker_m[markerNo2].startAnimation(anim);
                    break;
                }
            }
        }
    }

    public void markerClearAll() {
        Animation anim;

        for (int i=0; i<6; i++) {
            // Positions are reset for all six markers, including disabled ones.
            mMarkerPosition[i] = 250;
            if(mMarkerEnable[i]) {
                anim = AnimationUtils.loadAnimation(SpectrumControl.this, R.anim.slide_bottom_marker);
                rl_marker_m[i].startAnimation(anim);
                rl_marker_m[i].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                tv_marker_m[i].setTextColor(Color.parseColor("#30FFFFFF"));
                tv_marker_m_t[i].setVisibility(View.GONE);

                mMarkerActive[i] = false;
                mMarkerEnable[i] = false;
                mMarkerAlwaysPeak[i] = false;
                mSpectrumChartService.setMarkerAlwaysP(i, false);
                mSpectrumChartService.setMarkerEnable(i, false, 3);
                rl_specCtl_info_marker[i].setVisibility(View.GONE);
                rl_specCtl_info_marker[i].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
            }
        }
        // Leaves the chart and this screen both at 7, with no marker active.
        mSpectrumChartService.setActiveMarker(7);
        mMarkerActiveNo = 7;

        mMarkerActiveCnt = 0;
    }

    public void markerActivate(final int markerNo) {
        // Only an enabled, not yet active marker can be activated. It becomes mMarkerActiveNo and
        // the previously active one slides down.
        if(mMarkerEnable[markerNo]) {
            if (!mMarkerActive[markerNo]) {
                mMarkerActive[markerNo] = true;
                // The count is raised before the others are deactivated. Their decrement arrives
                // later, when their animation ends.
                mMarkerActiveCnt++;
                mMarkerActiveNo = markerNo;
                markerDeactivateOthers(markerNo);
                mSpectrumChartService.setActiveMarker(markerNo);
                rl_specCtl_info_marker[markerNo].setVisibility(View.VISIBLE);
                rl_specCtl_info_marker[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);

                Animation anim;
                anim = AnimationUtils.loadAnimation(SpectrumControl.this, R.anim.slide_top_marker);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
                        tv_marker_m[markerNo].setTextColor(Color.parseColor("#FFFFFFFF"));
                        tv_marker_m_t[markerNo].setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_marker_m[markerNo].startAnimation(anim);
            }
        }
    }
    public void markerDeactivate(final int markerNo) {
        if(mMarkerEnable[markerNo]) {
            if (mMarkerActive[markerNo]) {
                mMarkerActive[markerNo] = false;
                mMarkerActiveCnt--;
                // When the last active marker is deactivated, another enabled marker is activated.
                // If there is none, mMarkerActiveNo keeps this marker's number.
                if (mMarkerActiveCnt == 0) {
                    markerActivateFirst(markerNo);
                }

                Animation anim;
                anim = AnimationUtils.loadAnimation(SpectrumControl.this, R.anim.slide_bottom_marker);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                        tv_marker_m[markerNo].setTextColor(Color.parseColor("#FF500778"));
                        tv_marker_m_t[markerNo].setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_marker_m[markerNo].startAnimation(anim);
            }
        }
    }

    /**
     * Activates the lowest-index enabled marker other than currentMarker. Returns false if there
     * is none.
     */
    public boolean markerActivateFirst(int currentMarker) {
        for (int i=0; i<6; i++) {
            if(i != currentMarker) {
                if(mMarkerEnable[i]) {
                    markerActivate(i);
                    return true;
                }
            }
        }
        return false;
    }

    // update marker info panels
    private void markerUpdateInfo() {
        DecimalFormat df = new DecimalFormat("#.##");
        for (int i=0; i<6; i++) {
            if(mMarkerEnable[i]) {
                int xValue = mSpectrumChartService.getActiveMarkerXvalue(i);

                int peakIndex;
                peakIndex = xValue;
                if(mMarkerAlwaysPeak[i]) {
                    // With always-peak on, the frequency comes from the chart's peak index. The
                    // level is still read at the marker's own x value.
                    peakIndex = mSpectrumChartService.getPeakData_eachChart(mMarkerOnGraph[i]);
                }

                tv_specCtl_info_marker[i].setText("M" + (i + 1) + " : " + getFreq(peakIndex) + " / " + df.format(markerReadLevel(xValue, mMarkerOnGraph[i])) + " dBm");
            }
        }
        if(mTraceForMarker != null) {
            // Rounds to two decimals. Example: -45.678 becomes -4567.8, rounds to -4568 and ends
            // as -45.68.
            tv_specCtl_chp.setText(Math.round(mTraceForMarker.getmMaxTraceData() * 100.0) / 100.0 + " dBm");
        }
    }

    // marker table cell click actions
    private void markerTableClick(int markerNo) {
        // Child 15 is the gated sweep view, where marker editing is refused.
        if(btmFlipper.getDisplayedChild() == 15) {
            // Disable while Gated Sweep
            Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return;
        }

        if(blockBottomMenu()) {
            return;
        }

        if(btmFlipper.getDisplayedChild() != 7) {
            btmFlipper.setDisplayedChild(7);
        }

        // Activates the tapped marker before its keypad opens, so the keypad acts on the active
        // marker.
        if(mMarkerActiveNo != markerNo) {
            markerActivate(markerNo);
        }

        showMarkerKeypad(markerNo);
    }

	private void showMarkerKeypad(int i) {

		// start + span / 500 * pos(0 - 500)
		long curFreq = parseLongSafe(mStartFreq) + parseLongSafe(mSpan) / 500l * mSpectrumChartService.getActiveMarkerXvalue(i);
		// The span is divided by 500 in integer arithmetic before scaling, so any remainder is
		// dropped. With start 9900000, span 1000000 and position 250, the result is 9900000 + 2000
		// * 250 = 10400000.
		showKeypad(7
				, STR_MARKER_SET
				, "MHz"
				, 18
				, String.valueOf(curFreq));
	}

	/**
	 * Does nothing while no marker is active. Moving a marker by hand clears its always-peak
	 * setting, both in the flag array and in the chart.
	 */
	private void markerStep(int dir) {

		if (mMarkerActiveCnt == 0) {
			return;
		}

		int position = 0;
		if (mMarkerAlwaysPeak[mMarkerActiveNo]) {
			iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
			mMarkerAlwaysPeak[mMarkerActiveNo] = false;
			mSpectrumChartService.setMarkerAlwaysP(mMarkerActiveNo, false);
		}

		position = mSpectrumChartService.getActiveMarkerXvalue(mMarkerActiveNo);
		position = (dir == 0) ? (position - 1) : (position + 1);
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker step, marker = " + mMarkerActiveNo + ", position = " + position);
		// Chart positions run from 0 to 500 (501 points). A step past either end is held at the
		// end.
		if (position <= 0) position = 0;
		if (position >= 501) position = 500;

		try {
			mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, position);
			mMarkerPosition[mMarkerActiveNo] = position;
		} catch (Exception e) {
			return;
		}
		return;
	}

	/**
	 * Unlike markerStep, this neither checks for an active marker nor clears always-peak.
	 */
	private void markerStepRepeat(int dir) {

		int position = mSpectrumChartService.getActiveMarkerXvalue(mMarkerActiveNo);
		position = (dir == 0) ? (position - 1) : (position + 1);
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker step repeat, marker = " + mMarkerActiveNo + ", position = " + position);
		if (position <= 0) position = 0;
		if (position >= 501) position = 500;

		try {
			mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, position);
			mMarkerPosition[mMarkerActiveNo] = position;
		} catch (Exception e) {
			return;
		}
		return;
	}

	/**
	 * Type 0 reads the current trace and is bounds-checked, returning 0 when out of range. Types 1
	 * and 2 index the chart's min and max arrays without a check. Any other type returns 0.
	 */
	private double markerReadLevel(int index, int peakType) {
		double value = 0;
		switch (peakType) {
			case 0:
				if (mTraceForMarker == null) return 0;
				float[] data = mTraceForMarker.getFloatData();
				if ((index < 0) || (index >= data.length))
					value = 0;
				else
					value = data[index];
				break;
			case 1:
				value = mSpectrumChartService.getMinData()[index];
				break;
			case 2:
				value = mSpectrumChartService.getMaxData()[index];
				break;
		}
		return value;
	}

	private void rejectKeypadValue(final BigDecimal value, final int messageId) {
		rejectKeypadValueKeepingText(value, messageId);
		tv_keypad_value.setText("");
	}

	private void rejectKeypadValue(final BigDecimal value, final int messageId, final int arg1, final int arg2) {
		rejectKeypadValueKeepingText(value, messageId, arg1, arg2);
		tv_keypad_value.setText("");
	}

	private void rejectKeypadValue(final BigDecimal value, final int messageId, final double arg1, final double arg2) {
		rejectKeypadValueKeepingText(value, messageId, arg1, arg2);
		tv_keypad_value.setText("");
	}

	private void rejectKeypadValueKeepingText(final BigDecimal value, final int messageId) {
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "keypad value out of range = " + value.doubleValue());
		Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
	}

	private void rejectKeypadValueKeepingText(final BigDecimal value, final int messageId, final int arg1, final int arg2) {
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "keypad value out of range = " + value.doubleValue());
		Toast.makeText(this, getString(messageId, arg1, arg2), Toast.LENGTH_LONG).show();
	}

	private void rejectKeypadValueKeepingText(final BigDecimal value, final int messageId, final double arg1, final double arg2) {
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "keypad value out of range = " + value.doubleValue());
		Toast.makeText(this, getString(messageId, arg1, arg2), Toast.LENGTH_LONG).show();
	}

	public void stepKeypadValue(boolean increase) {
		// Spaces are removed in case the text still carries a grouping separator. The value is
		// truncated to an int, so "1234.56" steps up to "1235", written without grouping or
		// decimals so that enter and integer settings read it back. Empty text throws
		// NumberFormatException to the caller.
		final int value = (int) Float.parseFloat(tv_keypad_value.getText().toString().replace(" ", "").trim());
		long newValue;
		if (increase)
			newValue = value + 1;
		else
			newValue = value - 1;

		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setGroupingSeparator(' ');
		DecimalFormat formatter = new DecimalFormat("0", dfs);
		final String formatValue = formatter.format(newValue);
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				tv_keypad_value.setText(formatValue);
			}
		});

		mKeypayFirstEdit = false;
	}

	public void showKeypad(int nViewNo, String title, String unit, int type, String value) {
		// The value must be a plain decimal string, otherwise this throws before any view is
		// changed. Frequency types show the MHz form, overwriting the raw value set just below.
		final BigDecimal bdInitValue = new BigDecimal(value);
		final BigDecimal bdMhzValue = bdInitValue.divide(MHZ);
		tv_keypad_title.setText(title);
		tv_keypad_value.setText(bdInitValue.toPlainString());
		tv_keypad_unit.setText(unit);
		iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
		iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
		iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
		iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
		iv_keypad_dot.setEnabled(true);
		btmFlipper.setDisplayedChild(1);
		mKeypayCallViewNo = nViewNo;
		mKeypayFirstEdit = true;
		mKeypayType = type;
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "keypad " + title.replace("\n", " ") + " = " + value + ", type = " + type);

		// Types not listed leave the unit buttons and the minus button as the previous keypad left
		// them.
		switch(type) {
			case 1:
			case 11:
			case 12:
			case 13:
			case 14:
			case 17:
			case 27:
			case 28:
				showFrequencyKeypad(bdMhzValue, false, true);
				break;
			case 2:
			case 5:
				showNumericKeypad(true, true);
				break;
			case 3:
			case 9:
				showNumericKeypad(true, false);
				break;
			case 4:
			case 8:
			case 16:
			case 7:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 38:
			case 39:
				showNumericKeypad(false, false);
				break;
			case 6:
				showFrequencyKeypad(bdMhzValue, false, false);
				break;
			case 10:
			case 18:
				showFrequencyKeypad(bdMhzValue, true, true);
				break;
			case 21:
				showNumericKeypad(false, true);
				break;
			case 22:
				showNumericKeypad(false, true);
				break;
			case 23:
				showNumericKeypad(false, true);
				break;
			case 25:
				showNumericKeypad(false, true);
				break;
			case 26:
			case 36:
			case 37:
				showNumericKeypad(false, true);
				break;
			default:
				break;
		}
	}

	private void showFrequencyKeypad(BigDecimal value, boolean isMinusEnable, boolean isGhzEnable) {
		tv_keypad_value.setText(value.toPlainString());
		iv_keypad_minus.setEnabled(isMinusEnable);
		final ImageView[] images = {iv_keypad_hz, iv_keypad_khz, iv_keypad_mhz, iv_keypad_ghz};
		for (ImageView image : images) {
			image.setVisibility(View.VISIBLE);
			image.setEnabled(true);
		}
		// GHz is disabled only after all four buttons are enabled, so this line must stay after
		// the loop. The dot button keeps the state showKeypad gave it.
		iv_keypad_ghz.setEnabled(isGhzEnable);
	}

	private void showNumericKeypad(boolean isMinusEnable, boolean isDotEnable) {
		final ImageView[] images = {iv_keypad_hz, iv_keypad_khz, iv_keypad_mhz, iv_keypad_ghz};
		final int[] src = {R.drawable.map_spectrum_control_numeric_keypad_hz_inactive
				, R.drawable.map_spectrum_control_numeric_keypad_khz_inactive
				, R.drawable.map_spectrum_control_numeric_keypad_mhz_inactive
				, R.drawable.map_spectrum_control_numeric_keypad_ghz_inactive};
		for (int i = 0; i < images.length; i++) {
			images[i].setImageResource(src[i]);
			images[i].setEnabled(false);
			images[i].setVisibility(View.GONE);
		}
		iv_keypad_minus.setEnabled(isMinusEnable);
		iv_keypad_dot.setEnabled(isDotEnable);
	}

	public void addvalue(int nValue) {
		String temp = tv_keypad_value.getText().toString();
		// A lone space is the empty placeholder left by delvalue. On the first edit the preset
		// value is discarded, so the first key replaces it instead of appending.
		if(temp.equals(" ") || mKeypayFirstEdit)
		{
			temp = "";
			mKeypayFirstEdit = false;
		}

		switch(nValue)
		{
			// Key 10 is the decimal point: it is ignored on empty text or a second dot. On the
			// first edit this leaves the shown value in place but still ends the first edit.
			case 10:
				if(temp.isEmpty() || temp.contains("."))
					break;
				else
					temp += ".";
				tv_keypad_value.setText(temp);
				break;
			// Key 11 toggles a leading minus sign. Any other key number is appended as a digit.
			case 11:
				if(temp.startsWith("-"))
					temp = temp.substring(1);
				else
					temp = "-" + temp;
				tv_keypad_value.setText(temp);
				break;
			default:
				tv_keypad_value.setText(temp + nValue);
				break;
		}

	}
	public void delvalue() {
		String temp = tv_keypad_value.getText().toString();
		if(temp.isEmpty())
			return;

		if(temp.equals(" ")) {
			return;
		}
		else if(temp.length() == 1) {
			// Deleting the last character leaves the space placeholder rather than an empty
			// string, which addvalue treats as empty.
			temp = " ";
		}
		else
			temp = temp.substring(0, temp.length() - 1);
		tv_keypad_value.setText(temp);
	}

	/**
	 * Only view 2 refreshes its frequency readouts. A parse failure stops partway, leaving earlier
	 * readouts updated. The flipper switches either way.
	 */
	public void refreshViewPage(int nViewNo) {
		switch(nViewNo)
		{
			case 2:
			{
				double dblFreq = 0.0;

				try
				{
					dblFreq = Double.parseDouble(mCenterFreq);
					String strWriteVal = EagleeyeConvert.convertToStringRepresentation(dblFreq, true);
					tv_center1.setText(strWriteVal);

					double dblSpan = Double.parseDouble(mSpan );
					strWriteVal = EagleeyeConvert.convertToStringRepresentation(dblSpan, true);
					tv_span1.setText(strWriteVal);

					double dblStart = Double.parseDouble(mStartFreq);
					strWriteVal = EagleeyeConvert.convertToStringRepresentation(dblStart, true);
					tv_start1.setText(strWriteVal);

					double dblStop = Double.parseDouble(mStopFreq);
					strWriteVal = EagleeyeConvert.convertToStringRepresentation(dblStop, true);
					tv_stop1.setText(strWriteVal);

				}
				catch (Exception e)
				{
					Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "frequency readout failed, center = " + mCenterFreq + ", span = " + mSpan, e);
				}
			}
		}
		btmFlipper.setDisplayedChild(nViewNo);
	}

	/**
	 * Sleeps on the calling thread for the settle time, then queries the instrument, so the caller
	 * blocks for at least delayMs. Only the UI update is posted to the UI thread.
	 */
	private void syncGatedSweepSetup(String caller, long delayMs) {
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "syncGatedSweepSetup() called from " + caller + ", settle = " + delayMs + " ms");

		if (!mInstrument.isTransportConnected()) {
			Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gated sweep query skipped, transport not connected");
			return;
		}

		settle(delayMs);

		try {
			final SpectrumSetupData gatedSweepSetup = mScpi.readGatedSweepSetting();
			runOnUiThread(() -> updateGatedSweep(gatedSweepSetup));
		} catch (Exception e) {
			Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gated sweep replies not applied", e);
		}
	}

	/**
	 * An interrupt ends the wait early. It is only logged and the interrupt status is not kept.
	 */
	private static void settle(long delayMs) {
		try {
			Thread.sleep(delayMs);
		} catch (InterruptedException e) {
			Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "interrupted while settling for " + delayMs + " ms", e);
		}
	}

	/**
	 * The setup is captured now, so changes made while the name dialog is open are not saved.
	 */
	private void saveSetup() {
		//build all the setup information
		final NumberFormat nf = NumberFormat.getInstance(java.util.Locale.US);
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(6);
		SpectrumSetupData ssd = new SpectrumSetupData();
		ssd.setMeasureMode(String.valueOf(mMeasureMode));
		ssd.setLiCenterFreq(mCenterFreq);
		ssd.setLiSpan(mSpan);
		ssd.setfRefLevel(mRefLevel);
		ssd.setnScaleDiv(mScale);
		ssd.setnAutoPreampMode(mAutoPreamp);
		ssd.setnPreampMode(mPreamp);
		ssd.setnPreamp2Mode(mPreamp2);
		ssd.setnAttenuation(mAtten);
		ssd.setfExternalOffset(mExtOff);
		ssd.setnExternalOffsetMode(mExtOffMode);
		ssd.setnSweepMode(mSweep);
		ssd.setLimit(String.valueOf(mPowerLimit_current));
		ssd.setnVBWRBW(mVBWRBW);
		ssd.setnAverage(mAverage);

		double RBW = Double.parseDouble(mRBW);
		double VBW = Double.parseDouble(mVBW);
		// Grouping is off so no thousands separators reach the file. The format writes a dot and
		// keeps up to six fraction digits, so RBW 100000 Hz is stored as "0.1" and 100 Hz as "0.0001".
		String RBW_MHZ = nf.format(RBW/(1000*1000));
		String VBW_MHZ = nf.format(VBW/(1000*1000));
		ssd.setnRBW(RBW_MHZ);
		ssd.setnVBW(VBW_MHZ);
		ssd.setnMeasureBW(nf.format((mMeasureBW/(1000*1000))));

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// The stored standard-signal index must parse as an integer, otherwise this throws and
		// nothing is saved.
		ssd.setnGatedSignalType(scpiStdSignalName(Integer.parseInt(preferences.getString("tdd_stdsignal", "0"))));
		ssd.setnDualGate(preferences.getBoolean("tdd_dualgate", true) ? "On" : "Off");
		ssd.setfGatePeriod(preferences.getString("tdd_period", "10"));
		ssd.setnGatePeriodMode(preferences.getBoolean("tdd_period_automan", false) ? "Manual" : "Standard");
		ssd.setfGateZeroSpanTime(preferences.getString("tdd_zero_span_time", "10"));
		ssd.setfGateDelay(preferences.getString("tdd_delay", "1.3"));
		ssd.setfGateDelay2nd(preferences.getString("tdd_delay2nd", "1.0"));
		ssd.setfGateLength(preferences.getString("tdd_length", "0.7"));

		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "setup saved, atten = " + mAtten + ", external offset = " + mExtOff + ", rbw = " + RBW_MHZ
				+ ", vbw = " + VBW_MHZ + ", sweep mode = " + mSweep);

		SpectrumSetupFile.askName(this, robo_bold, robo_medium, file -> {
			SpectrumSetupFile.write(this, file, ssd);
		});
	}

	private void loadSetup() {
		// Browsing always starts again from the setup root, not from the last folder used.
		mSetupFileRoot = SpectrumSetupFile.ROOT; // reset
		SpectrumSetupFile.askSetup(this, mSetupFileRoot, filename -> {
			// LoadSetupTask reads mLoadFilename, so it must be set before execute.
			mLoadFilename = filename;
			new LoadSetupTask().execute(new Void[0]);
		});
	}

	// Sends the sensitivity setup to the instrument
	private void sendSensitivitySetup() {
		// The sensitivity fields must be filled before this call. An empty span string makes the
		// BigDecimal constructor throw before any command is sent.
		mScpi.setSpan(new BigDecimal(mSensitivity_Span).divide(MHZ).toPlainString());
		// RBW mode "0" selects auto RBW. Preamp "0" means Off and sweep "0" means Normal; any
		// other value means On or Fast.
		if(mSensitivity_RbwMode.equals("0")){
			mScpi.setRbwAuto();
		}else {
			final String rbw = convertBwValueToLabel(mSensitivity_Rbw);
			mScpi.setRbw(rbw);
		}

		mScpi.setAttenuation(mSensitivity_Atten);
		final String strPreamp = mSensitivity_Preamp.equals("0") ? "Off" : "On";

		mScpi.setPreamp(strPreamp);

		final String strSweepMode = mSensitivity_Sweep.equals("0") ? "Normal" : "Fast";
		mScpi.setSweepMode(strSweepMode);

	}

	// Runs the body on a worker thread and waits up to 10 seconds for it to finish;
	// a worker still running after that is logged and left alone.
	private static void runAndWait(final String threadNameSuffix, final Runnable body) {
		final Thread worker = new Thread(body, threadNameSuffix);
		worker.start();
		try {
			worker.join(10_000);
		} catch (InterruptedException e) {
			// Restores the interrupt status so the caller can see it. The wait ends early and the
			// worker keeps running.
			Thread.currentThread().interrupt();
		}
		if (worker.isAlive()) {
			Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "worker still running after timeout, label = " + threadNameSuffix);
		}
	}

	private void showDeviceNotRespondingDialog() {
		try {
			new AlertDialog.Builder(mContext, 5)
					.setTitle(R.string.mapsactivity_dialog_devNotRes_title)
					.setCancelable(false)
					.setMessage(R.string.mapsactivity_dialog_devNotRes_detail)
					.setPositiveButton(R.string.mapsactivity_dialog_devNotRes_Yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(SpectrumControl.this, EagleEyeConnectionMain.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							})
					.setNeutralButton(R.string.mapsactivity_dialog_devNotRes_Retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry closes the link before requesting the setup again. "No" only
							// dismisses the dialog.
							mInstrument.close();
							request_SpectrumSetup();
						}
					})
					.setNegativeButton(R.string.mapsactivity_dialog_devNotRes_No,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							})
					.show();

		} catch (Exception e) {
			Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", e.toString());
		}
	}

	private void reconnectAfterConnectionLost() {

		Toast toast = Toast.makeText(this, getResources().getString(R.string.mapsactivity_dialog_devNotRes_reconnect), Toast.LENGTH_LONG);
		toast.show();
		// The retry counter is decremented here with no lower bound; checking it is left to the
		// caller.
		mConnectTimeoutRetriesLeft--;
		mInstrument.close();
		request_SpectrumSetup();
	}

	private void showUsbConnectionLostDialog() {
		// Both dialogs are dismissed first so that only one connection-lost dialog is ever shown.
		dismissConnectDialog(mConnectDialog, "connect");
		dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");

		mUsbConnectLostDialog = new AlertDialog.Builder(mContext, 5).setTitle(R.string.mapsactivity_dialog_devNotRes_title).setCancelable(false)
				.setMessage(R.string.mapsactivity_dialog_devNotRes_reconnect)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Marked as disconnected before the USB request restarts.
						mStatusConnected = false;
						request_SpectrumData_usb();
					}
				}).show();
	}

	private void chpband_handleMessage(final Message msg) {
		if (mMeasureMode != 1) {
			return;
		}

		// msg.obj must be a Boolean. A null or another type throws here. Colors are ARGB with
		// alpha 0x40, so the bar stays translucent.
		final boolean withinBandwidth = (boolean) msg.obj;
		rl_spc_chp_bar.setBackgroundColor(Color.parseColor(withinBandwidth ? "#40FF3300" : "#4033FF00"));
	}

	public void updateSyncStatus(String content) {

		if (content == null)
			return;

		// Only the exact string "1" counts as synced. A null leaves the indicator unchanged.
		final boolean syncOk = content.equals("1");
		tv_tdd_tagssync.setBackgroundColor(Color.parseColor(syncOk ? "#2CB34A" : "#D50032"));
	}

	private String getFreq(int pos) {
		// Same position-to-frequency mapping as the marker keypad, but in double, so nothing is
		// truncated. With start 9900000, span 1000000 and position 250, this gives 10400000.
		return EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq) + Double.parseDouble(mSpan) / 500.0 * pos, true);
	}


	private void onTraceReceived(Object obj) {


	    if (null != mPeakDebugFps) {
	        mPeakDebugFps.onTraceReceived();
        }

		// obj must be a String. This cast sits outside the try, so anything else throws out of
		// this method.
		String singlerecvTrace = (String)obj;

		// An empty frame is ignored and does not count as a parse error.
		if(singlerecvTrace.length() == 0) {
			return;
		}

		// too many unparsable frames in a row: reconnect and request the setup again
		if (mTraceParseErrorCount > 30) {
            // The count is cleared first so the new connection gets a full 31 failures before the
            // next reconnect.
            mTraceParseErrorCount = 0;

		    mInstrument.close();


            settle(100);
            request_SpectrumSetup();

            return;
        }

        Trace refinedTrace = mTraceParser.parsing(singlerecvTrace);

		if (null == refinedTrace) {
		    mTraceParseErrorCount++;

		    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl",
                    "trace frame not parsed, errors = " + mTraceParseErrorCount);

            return;
        }

        // Only consecutive failures count, so a good frame starts the count again.
        mTraceParseErrorCount = 0;

        refinedTrace.setReceivedAtMs( SystemClock.elapsedRealtime() );

        // GPS lock means the latitude degrees are not the literal text "null".
        mTDD_GpsLock = !"null".equals(refinedTrace.getLatDeg());


        if(null != mPeakDebugFps) {
            if (mTDD_GpsLock && !"null".equals(refinedTrace.getLatDeg())) {
                double lati = EagleeyeConvert.ConvertDMSToDegree_5G(
                        refinedTrace.getLatDeg(), refinedTrace.getLatMin(), refinedTrace.getLatSec(),
                        refinedTrace.getNS());
                double lax = EagleeyeConvert.ConvertDMSToDegree_5G(
                        refinedTrace.getLonDeg(), refinedTrace.getLonMin(), refinedTrace.getLonSec(),
                        refinedTrace.getEW());

                mPeakDebugFps.setGpsInfo("lat = " + lati + ", lon = " + lax +
                        ", gps source = " + mGPSSource);
            }
        }





        // Any exception here drops the whole frame. It is not queued, the marker trace stays on
        // the previous one, and views changed so far keep their new state.
        try {

            updateSweepMode(mSweepMode);

            refinedTrace.setMasuremode(mMeasureMode);
            // The cast drops any fraction, so a bandwidth of 1.5 is stored as 1.
            refinedTrace.setMasureBW((long) mMeasureBW);
            refinedTrace.setSpan(parseLongSafe(mSpan));
            // mRBW must hold a plain number. refreshSpectrumValue keeps it in Hz without grouping
            // separators.
            refinedTrace.setmRBW(Float.parseFloat(mRBW));

            float maxOfSweep = (float)refinedTrace.getMaxT(mTrackingPos);
            refinedTrace.setmMaxTraceData(maxOfSweep);


            if (mMeasureMode == 2) {
                if (null != mPeakDebugFps) {
                    mPeakDebugFps.setPeakPowerInfo("peak power span = " + mSpan +
                            ", bandwidth = " + mMeasureBW +
                            ", window = " + refinedTrace.getmPeakWindowStart() + ".." + refinedTrace.getmPeakWindowStop() +
                            ", peak at " + refinedTrace.getmMaxTraceDataIndex());
                }
            }

            refinedTrace.setmMinTraceData((float)(refinedTrace.getMinT()));

            refinedTrace.setCenterFreq(parseLongSafe(mCenterFreq));

            refinedTrace.setFrequency(getFreqtolong(refinedTrace.getmMaxTraceDataIndex()));

            // A frame without a hold field leaves the hold state and its label as they were.
            mHold = refinedTrace.getHold();
            if(mHold != null){
                mStatusHold = mHold.equals("1");
                mSpectrumChartService.setSpectrumHold(mStatusHold);
                tv_spectrumhold.setVisibility(mStatusHold ? View.VISIBLE : View.GONE);
            }


            // gated sweep
            String gatedSweepMode = refinedTrace.getGatedSweepMode();
            // Both previous states are captured before the gated sweep fields are overwritten
            // below.
            boolean tdd_GatedSweepWasActive = mTDD_GatedSweepActive;
            // Dialog closing compares the status pane's visibility before this frame with the new
            // active state, not the previous flag.
            boolean wasGatedSweepSerialVisible = rl_tdd_gatedsweep_status.getVisibility() == View.VISIBLE;

            // A frame without a gated sweep mode counts as inactive and closes any pending toggle
            // dialog. mGatedSweepMode keeps its last value.
            if (null == gatedSweepMode) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl",
                            "gatedSweepMode == null, statusWasVisible = " + wasGatedSweepSerialVisible +
                                ", dialog pending = " + (mGatedSweepToggleDialog != null) );
                mTDD_GatedSweepActive = false;
                rl_tdd_gatedsweep_status.setVisibility(View.GONE);

                if (null != mGatedSweepToggleDialog) {
                    mGatedSweepToggleDialog.dismiss();
                    mGatedSweepToggleDialog = null;
                }
            }
            else {
                if (gatedSweepMode.equals("Off")) {
                    mTDD_GatedSweepActive = false;
                }
                else {
                    // Any mode other than "Off" is active only when the selected gated mode is
                    // "MeasureSweep".
                    mTDD_GatedSweepActive = "MeasureSweep".equals (
                                            refinedTrace.getselectModeGatedSweep() );
                }

                rl_tdd_gatedsweep_status.setVisibility(
                        mTDD_GatedSweepActive ? View.VISIBLE : View.GONE);

                iv_tdd_switch.setImageResource( mTDD_GatedSweepActive ?
                        R.drawable.map_spectrum_control_tdd_switch_on :
                        R.drawable.map_spectrum_control_tdd_switch_off);

                mGatedSweepMode = mTDD_GatedSweepActive ? "MeasureSweep" : "MeasureZero";
            }

            // the toggle dialog is closed once the gated sweep state has changed
            if ((null != mGatedSweepToggleDialog) && (wasGatedSweepSerialVisible != mTDD_GatedSweepActive)) {
                mGatedSweepToggleDialog.dismiss();
                mGatedSweepToggleDialog = null;
            }

            // redraw the gate series when the gated sweep state changed while the TDD pane is shown
            boolean paramsChanged = (15 == btmFlipper.getDisplayedChild()) &&
                                            (tdd_GatedSweepWasActive != mTDD_GatedSweepActive);
            if (paramsChanged) {

                if (mTDD_GatedSweepActive) {
                    mSpectrumChartService.clearAllGateSeries();
                }
                else {
                    // A non-numeric gate value skips the rest of the gate setup, but the chart is
                    // still refreshed below.
                    try {
                        double delay1 = Double.parseDouble(mTDD_GateDelay1st);
                        double length1 = Double.parseDouble(mTDD_GateLength);

                        mSpectrumChartService.setZeroSpanTime( Double.parseDouble(mTDD_ZeroSpanTime) );
                        mSpectrumChartService.setDualGateOnOff( mTDD_DualGated );

                        // The chart takes end positions, not lengths. With the defaults 1.3 and
                        // 0.7, the first gate spans 1.3 to 2.0.
                        mSpectrumChartService.setGateDelay1st(delay1, true);
                        mSpectrumChartService.setGateLength(delay1 + length1, true);

                        if (mTDD_DualGated) {
                            // The second gate starts after the first ends plus the second delay.
                            // With 1.3 + 0.7 + 1.0 it starts at 3.0, and with length 0.7 it ends
                            // at 3.7.
                            double delay2 = delay1 + length1 + Double.parseDouble(mTDD_GateDelay2nd);

                            mSpectrumChartService.setGateDelay2nd(delay2, true);
                            mSpectrumChartService.setGateLength2nd(delay2 + Double.parseDouble(mTDD_GateLength), true);
                        }
                        else {
                            mSpectrumChartService.clearGateDelay2nd();
                        }
                    } catch (NumberFormatException nex) {
                        Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl",
                                "gate value not numeric, delay = " + mTDD_GateDelay1st +
                            ", length = " + mTDD_GateLength, nex);
                    }
                }

                mSpectrumChartService.refreshChart();
            }


            // keep at most the last 10 traces
            if (mTraceDataQueue.size()>9) {
                mTraceDataQueue.poll();
            }

            mTraceDataQueue.add(refinedTrace);

            // The marker trace is replaced only after the trace was queued.
            mTraceForMarker = refinedTrace;
        }
        catch (Exception e) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace frame not applied", e);
        }
	}

    /**
     * Applies a setup reply to the fields and views. Frequencies and bandwidths arrive in MHz and
     * are stored as Hz strings.
     */
    private void refreshSpectrumValue(SpectrumSetupData setupData) {

		NumberFormat formatter = NumberFormat.getInstance();
		// Without grouping, the Hz strings parse back as plain numbers. The default formatter
		// keeps at most three fraction digits, so 1.5 MHz becomes "1500000".
		formatter.setGroupingUsed(false);

		try {

            mPreamp      = setupData.getnPreampMode();
            mAtten       = setupData.getnAttenuation();

            mRBW         = setupData.getnRBW();
			mVBW         = setupData.getnVBW();
			// A null value from the setup still replaces the stored one. The null checks below
			// only skip the conversion and display.
			mCenterFreq  = setupData.getLiCenterFreq();
			mStartFreq   = setupData.getLiStartFreq();
			mStopFreq    = setupData.getLiStopFreq();
			mRefLevel    = setupData.getfRefLevel();
			mScale       = setupData.getnScaleDiv();
			mExtOff      = setupData.getfExternalOffset();
			mExtOffMode  = setupData.getnExternalOffsetMode();
			mAutoPreamp  = setupData.getnAutoPreamp();
			mPreamp2     = setupData.getnPreamp2Mode();

			// frequencies come in MHz and are kept in Hz
			if(setupData.getLiSpan() != null) {
			    mSpan = formatter.format(Double.parseDouble(setupData.getLiSpan()) * 1e+6);
				mSpectrumSetupData.setLiSpan(mSpan);

				String human = EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true);
				tv_specCtl_info_span_v.setText(human);
				tv_span1.setText(human);
			}
			
			if(mCenterFreq != null) {
				mCenterFreq = formatter.format(Double.parseDouble(mCenterFreq) * 1e+6);
				mSpectrumSetupData.setLiCenterFreq(mCenterFreq);

				String human = EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true);
				tv_specCtl_info_center_v.setText(human);
				tv_center1.setText(human);
				
			}

			if(mStartFreq != null) {
				mStartFreq = formatter.format(Double.parseDouble(mStartFreq) * 1e+6);
				mSpectrumSetupData.setLiStartFreq(mStartFreq);

                String human = EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq), true);
                tv_specCtl_info_start_v.setText(human);
                tv_start1.setText(human);
                
			}

			if(mStopFreq != null) {
				mStopFreq = formatter.format(Double.parseDouble(mStopFreq) * 1e+6);
				mSpectrumSetupData.setLiStopFreq(mStopFreq);

                String human = EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq), true);
                tv_specCtl_info_stop_v.setText(human);
                tv_stop1.setText(human);
                
			}
			
			if(mPreamp != null) {
				
				boolean preampOff = mPreamp.equals("Off");
				iv_amp_preamp.setImageResource(preampOff ?
								R.drawable.map_spectrum_control_ampscale_pream_switch_off : R.drawable.map_spectrum_control_ampscale_pream_switch_on);
				tv_specCtrl_preamp_v.setText(preampOff ? R.string.set_off : R.string.set_on);
			}

			if(mPreamp2 != null) {
				
				boolean preamp2Off = mPreamp2.equals("Off");
				iv_amp_preamp2.setImageResource(preamp2Off ?
								R.drawable.map_spectrum_control_ampscale_pream_switch_off : R.drawable.map_spectrum_control_ampscale_pream_switch_on);
				tv_specCtrl_preamp2_v.setText(preamp2Off ? R.string.set_off : R.string.set_on);
			}
			
			tv_amp_atten1.setText(mAtten + " dB");
			// The info bar shows attenuation only while a mode is set. Otherwise the mode falls
			// back to "Auto".
			if(mAttenMode != null) {
				tv_specCtl_info_atten_v.setText(mAtten + " dB");
			}
			else{
				mAttenMode = "Auto";
			}	
			
			if(mExtOff != null) {
				iv_amp_exoff.setImageResource("Off".equals(mExtOffMode)
                		? R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off : R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
				tv_amp_exoff1.setText(mExtOff + " dB");
			}
			
			// An empty RBW is skipped, so parsing never sees an empty string.
			if(mRBW != null && !mRBW.isEmpty()) {
				mRBW = formatter.format(Double.parseDouble(mRBW) * 1e+6);
				tv_bw_rbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), false));
				tv_specCtl_info_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), true));
			}

			mRBWMode = setupData.getnRBWMode();
			if(mRBWMode != null) {
				iv_rbw_auto.setVisibility("Auto".equals(mRBWMode) ?
						View.VISIBLE : View.GONE);
			
			}
			
			if(mVBW != null && !mVBW.isEmpty()) {
				mVBW = formatter.format(Double.parseDouble(mVBW) * 1e+6);
				// In TAGS mode the VBW value is replaced by "---".
				tv_bw_vbw2.setText(mTAGS_ModeActive ? "---" :
                	EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mVBW), false));
			}
			
			mVBWMode = setupData.getnVBWMode();
			if(mVBWMode != null) {				
				iv_vbw_auto.setVisibility("Auto".equals(mVBWMode) ?
							View.VISIBLE : View.GONE);
			}
			
			mVBWRBW = setupData.getnVBWRBW();
			if(mVBWRBW != null && !mVBWRBW.isEmpty()) {
				tv_bw_rbwvbw1.setText(mVBWRBW);
			}
			
			mAverage = setupData.getnAverage();
			if(mAverage != null && !mAverage.isEmpty()) {
				tv_bw_avg1.setText(mAverage);
			}
			
		
			if(mRefLevel != null) {
				// mScale must also be numeric. If it is not, the reference label below stays
				// unchanged.
				mSpectrumChartService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));

				tv_amp_ref1.setText(mRefLevel + " dBm");

			}
			
				
		} catch (Exception e) {
			// Fields and views updated before a failure keep their new values. Later ones may
			// still hold unconverted MHz values or old text.
			Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "spectrum values not applied = " + e);
		}

	}

    // Reads the TAGS values from the given data, stores them in this screen's setup data and shows them;
    // -999 marks a value that is not available and is shown as "---".
    private void refreshSpectrumValue_TAGS (SpectrumSetupData mSpectrumSetupData) {
        // Grouping is turned off so the formatted frequency can be parsed back by
        // Double.parseDouble; a grouped "3,500,010,000" would throw.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        // Any null or unparsable value aborts the rest of the block, so labels set before the
        // failure keep their new text and later ones keep their old text.
        try {
            mTAGS_SSBFrequency = mSpectrumSetupData.getSSBFrequency();
            mTAGS_GSCN = mSpectrumSetupData.getGSCN();
            mTAGS_DownlinkSlot = mSpectrumSetupData.getDownlinkSlot();
            mTAGS_UplinkSlot = mSpectrumSetupData.getUplinkSlot();
            mTAGS_DownlinkSymbol = mSpectrumSetupData.getDownlinkSymbol();
            mTAGS_UplinkSymbol = mSpectrumSetupData.getUplinkSymbol();
            mTAGS_Pattern2Slot = mSpectrumSetupData.getPattern2SLot();

            mTAGS_SlotNo = mSpectrumSetupData.getSlotNo();
            mTAGS_StartSymbolNo = mSpectrumSetupData.getStartSymbolNo();
            mTAGS_SymbolWidth = mSpectrumSetupData.getSymbolWidth();
            mTAGS_Technology = mSpectrumSetupData.getTechMode();
            mTAGS_LTESubFrame = mSpectrumSetupData.getLTESubFrame();
            mTAGS_LTESpecialSubFrame = mSpectrumSetupData.getLTESpecialSubFrame();
            mTAGS_LTEBandwidth = mSpectrumSetupData.getLTEBandwidth();
            mTAGS_SyncStatus = mSpectrumSetupData.getTAGSSyncStatus();
            // All values are copied into fields before this check, so they are kept even when the
            // hunting mode is not "1"; only the labels are skipped.
            if (!mOperationHuntingMode.equals("1"))
                return;
            // Any technology string other than "NR" is shown with the LTE label.
            if (mTAGS_Technology != null) {
                tv_tags_technology_value.setText((mTAGS_Technology.equals("NR") ?
                        R.string.tags_technology_5gnr : R.string.tags_technology_lte));
            }

            if (mTAGS_SSBFrequency != null) {
                // Scales the SSB value by 1,000,000 before display, e.g. "3500.01" gives
                // "3500010000". The default NumberFormat keeps at most three fraction digits, so
                // the result is rounded there.
                String ssbFrequency = nf.format(Double.parseDouble(mTAGS_SSBFrequency)*1000000);
                tv_tags_ssb_frequency_value.setText(EagleeyeConvert.
                        convertToStringRepresentation(Double.parseDouble
                                (ssbFrequency), true));
            }

            if (mTAGS_GSCN != null) {
                // "this." writes to the screen's own setup data; the parameter of the same name is
                // only the source.
                this.mSpectrumSetupData.setGSCN(mTAGS_GSCN);
                tv_tags_gscn_value.setText
                        ((Integer.parseInt(mTAGS_GSCN)
                                != -999) ?
                                mTAGS_GSCN : "---");
            }

            if (mTAGS_DownlinkSlot != null) {
                this.mSpectrumSetupData.setDownlinkSlot(mTAGS_DownlinkSlot);
                // NR slot and symbol values need both a real value and their mTAGS_NR_FieldUpdated
                // flag, in the index order listed with that array; otherwise "---" is shown.
                tv_tags_downlinkslot_value.setText
                        ((Integer.parseInt(mTAGS_DownlinkSlot)
                                != -999 &&
                                mTAGS_NR_FieldUpdated[0] ) ?
                                mTAGS_DownlinkSlot : "---");
            }

            if (mTAGS_UplinkSlot != null) {
                this.mSpectrumSetupData.setUplinkSlot(mTAGS_UplinkSlot);
                tv_tags_uplinkslot_value.setText
                        ((Integer.parseInt(mTAGS_UplinkSlot)
                                != -999 &&
                                mTAGS_NR_FieldUpdated[1] ) ?
                                mTAGS_UplinkSlot : "---");
            }

            if (mTAGS_DownlinkSymbol != null) {
                this.mSpectrumSetupData.setDownlinkSymbol(mTAGS_DownlinkSymbol);
                tv_tags_downlink_symbol_value.setText
                        ((Integer.parseInt(mTAGS_DownlinkSymbol)
                                != -999 &&
                                mTAGS_NR_FieldUpdated[2] ) ?
                                mTAGS_DownlinkSymbol : "---");
            }

            if (mTAGS_UplinkSymbol != null) {
                this.mSpectrumSetupData.setUplinkSymbol(mTAGS_UplinkSymbol);
                tv_tags_uplink_symbol_value.setText
                        ((Integer.parseInt(mTAGS_UplinkSymbol)
                                != -999 &&
                                mTAGS_NR_FieldUpdated[3] ) ?
                                mTAGS_UplinkSymbol : "---");
            }

            if (mTAGS_Pattern2Slot != null) {
                this.mSpectrumSetupData.setPattern2Slot(mTAGS_Pattern2Slot);
                tv_tags_pattern2slot_value.setText
                        ((Integer.parseInt(mTAGS_Pattern2Slot)
                                != -999 &&
                                mTAGS_NR_FieldUpdated[4] ) ?
                                mTAGS_Pattern2Slot : "---");
            }

            // Slot number, start symbol and symbol width have no update flag and are shown
            // whenever they are not -999.
            if (mTAGS_SlotNo != null) {
                this.mSpectrumSetupData.setSlotNo(mTAGS_SlotNo);
                tv_tags_slotno_value.setText
                        ((Integer.parseInt(mTAGS_SlotNo)
                                != -999) ?
                                mTAGS_SlotNo : "---");
            }

            if (mTAGS_StartSymbolNo != null) {
                this.mSpectrumSetupData.setStartSymbolNo(mTAGS_StartSymbolNo);
                tv_tags_startsymbolno_value.setText
                        ((Integer.parseInt(mTAGS_StartSymbolNo)
                                != -999) ?
                                mTAGS_StartSymbolNo : "---");
            }

            if (mTAGS_SymbolWidth != null) {
                this.mSpectrumSetupData.setSymbolWidth(mTAGS_SymbolWidth);
                tv_tags_symbolwidth_value.setText
                        ((Integer.parseInt(mTAGS_SymbolWidth)
                                != -999) ?
                                mTAGS_SymbolWidth : "---");
            }

            // LTE labels are only touched when the technology is exactly "LTE"; for any other
            // technology they keep whatever text they had.
            if (mTAGS_LTESubFrame != null && mTAGS_Technology.equals("LTE")) {
                tv_tags_lte_subframe_value.setText
                        ((Integer.parseInt(mTAGS_LTESubFrame)
                                != -999 &&
                                mTAGS_LTE_FieldUpdated[0]) ?
                                mTAGS_LTESubFrame : "---");
            }

            if (mTAGS_LTESpecialSubFrame != null && mTAGS_Technology.equals("LTE")) {
                tv_tags_lte_specialsubframe_value.setText
                        ((Integer.parseInt(mTAGS_LTESpecialSubFrame)
                                != -999 &&
                                mTAGS_LTE_FieldUpdated[1]) ?
                                mTAGS_LTESpecialSubFrame : "---");
            }

            if (mTAGS_LTEBandwidth != null && mTAGS_Technology.equals("LTE")) {
                tv_tags_lte_bandwidth_value.setText
                        ((Integer.parseInt(mTAGS_LTESpecialSubFrame)
                                != -999 &&
                                mTAGS_LTE_FieldUpdated[2]) ?
                                mTAGS_LTEBandwidth : "---");
            }

            // Sync status is handled last, so it is skipped if any earlier value fails to parse.
            if (mTAGS_SyncStatus != null) {
                updateSyncStatus(mTAGS_SyncStatus);
            }
       }
       catch (Exception e) {
          Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tags values not applied = " + e);
       }
    }

    /**
     * Handles one chart message by drawing the next queued trace. Only every second trace that
     * reaches the apply branch copies its setup echo into mSpectrumSetupData and refreshes the
     * setup views; the others only draw the chart and markers.
     */
    private void chart_handleMessage(Message msg) {
        // poll() does not block, so an empty queue just ends this message without counting it
        // toward mChartUpdateCount.
        Trace trace = mTraceDataQueue.poll();
        if (trace == null) return;
        mSpectrumChartService.updateChart(trace);
        markerUpdateInfo();
        // The count runs 0, 1, apply and reset to 0, so setup values are applied on the 2nd, 4th,
        // 6th and later drawn traces. If the try block throws, the reset is skipped and the count
        // stays 1, so the next trace tries to apply again.
        if (mChartUpdateCount == 1) {
            int atten = ((Trace) trace).getAttenuation();
            String preampMode = ((Trace) trace).getPreamp();
            String preampMode2 = ((Trace) trace).getPreampSecond();
            String autoPreampMode = ((Trace) trace).getAutoPreamp();
            String rbw = ((Trace) trace).getRBW();
            String rbwAuto = ((Trace) trace).getRBWMode();
            String vbw = ((Trace) trace).getVBW();
            String vbwAuto = ((Trace) trace).getVBWMode();
            String vbwrbw = ((Trace) trace).getVBWRBW();
            String average = ((Trace) trace).getAverage();
            String refLevel = ((Trace) trace).getReferenceLevel();
            String scale = ((Trace) trace).getScale();
            String extOffset = ((Trace) trace).getExternalOffset();
            String extOffsetOn = ((Trace) trace).getExternalOffsetMode();
            String centerFreq = ((Trace) trace).getCenterFreqStr();
            // While a gated sweep is set or running, the span comes from the gate span field
            // rather than the normal span.
            String span = (mTDD_GatedSweepMode || mTDD_GatedSweepActive) ? ((Trace) trace).getSpanGate() : ((Trace) trace).getSpanStr();
            String startFreq = ((Trace) trace).getStartFreqStr();
            String stopFreq = ((Trace) trace).getStopFreqStr();
            String ssbFrequency = ((Trace) trace).getSSBFrequency();
            String gscn = ((Trace) trace).getSyncGSCN();
            String bandwidth = ((Trace) trace).getBandwidth();
            String downlinkSlot = ((Trace) trace).getDlSlot();
            String uplinkSlot = ((Trace) trace).getUlSlot();
            String downlinkSymbol = ((Trace) trace).getDlSymbol();
            String uplinkSymbol = ((Trace) trace).getUlSymbol();
            String pattern2 = ((Trace) trace).getPattern2Slot();
            String slotNo = ((Trace) trace).getSlotNo();
            String startSymbolNo = ((Trace) trace).getStartSymbolNo();
            String symbolWidth = ((Trace) trace).getSymbolWidth();
            String techMode = ((Trace) trace).getTechMode();
            String lteSubFrame = ((Trace) trace).getSubFrameAssignment();
            String lteSpecialSubFrame = ((Trace) trace).getSpecialSubFrameAssignment();
            String lteBandwidth = ((Trace) trace).getLTEBandwidth();
            String syncStatus = ((Trace) trace).getSyncStatus();
            try {
                // Check if the echo has timed out (2 s since the last setting change).
                boolean echoTimedOut = ((Trace) trace).getReceivedAtMs() - mLastSettingChangedAtMs >= 2000;

                // Only trust the preamp echo when it has been stable for at least 6 charts, or after the 2 s timeout.
                if (preampMode != null && preampMode.equals(mPreampEchoLastValue)) {
                    // The streak only grows on apply passes, so 6 equal echoes in a row cover
                    // about 12 drawn traces.
                    mPreampEchoStableCount++;
                } else {
                    // A null echo never matches, so it starts a new streak with null as the last
                    // value and the count at 1.
                    mPreampEchoLastValue = preampMode;
                    mPreampEchoStableCount = 1;
                }
                boolean preampEchoStable = mPreampEchoStableCount >= 6 || echoTimedOut;

                // Log when the preamp was accepted through the timeout rather than through stability.
                if (preampEchoStable  && mPreampEchoStableCount < 6) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "preamp settled via timeout fallback, not stability -"
                            + " value = " + preampMode
                            + ", stableCount = " + mPreampEchoStableCount
                            + ", echoTimedOut = " + echoTimedOut
                            + ", preampSettled = " + preampEchoStable);
                }

                if (span != null) {
                    mSpectrumSetupData.setLiSpan(span);
                }
                if (centerFreq != null) {
                    mSpectrumSetupData.setLiCenterFreq(centerFreq);
                }
                if (startFreq != null) {
                    mSpectrumSetupData.setLiStartFreq(startFreq);
                }
                if (stopFreq != null) {
                    mSpectrumSetupData.setLiStopFreq(stopFreq);
                }

                // Preamp updates are gated on the stability detection; the other fields are always updated.
                if (preampMode != null && preampEchoStable) {
                    mSpectrumSetupData.setnPreampMode(preampMode);
                }
                if (preampMode2 != null) {
                    mSpectrumSetupData.setnPreamp2Mode(preampMode2);
                }
                if (rbw != null) {
                    mSpectrumSetupData.setnRBW(rbw);
                }
                if (rbwAuto != null) {
                    mSpectrumSetupData.setnRBWMode(rbwAuto);
                }
                if (vbw != null) {
                    mSpectrumSetupData.setnVBW(vbw);
                }
                if (vbwAuto != null) {
                    mSpectrumSetupData.setnVBWMode(vbwAuto);
                }
                if (vbwrbw != null) {
                    mSpectrumSetupData.setnVBWRBW(vbwrbw);
                }
                if (average != null) {
                    mSpectrumSetupData.setnAverage(average);
                }
                if (autoPreampMode != null) {
                    mSpectrumSetupData.setnAutoPreampMode(autoPreampMode);
                }
                if (refLevel != null) {
                    mSpectrumSetupData.setfRefLevel(refLevel);
                }
                if (scale != null) {
                    mSpectrumSetupData.setnScaleDiv(scale);
                }
                if (extOffset != null) {
                    mSpectrumSetupData.setfExternalOffset(extOffset);
                }
                if (extOffsetOn != null) {
                    mSpectrumSetupData.setnExternalOffsetMode(extOffsetOn);
                }
                // Only update attenuation once the echo has timed out.
                if (echoTimedOut) {
                    // Attenuation is written only after the timeout, so it can lag the other
                    // fields. A negative reading is stored as "0", for example -5 becomes "0".
                    mSpectrumSetupData.setnAttenuation((atten >= 0) ? String.valueOf(atten) : "0");
                }
                // The NR fields are written as one group keyed only on ssbFrequency. The others
                // are copied even when they are null.
                if (ssbFrequency != null) {
                    mSpectrumSetupData.setSSBFrequency(ssbFrequency);
                    mSpectrumSetupData.setGSCN(gscn);
                    mSpectrumSetupData.setDownlinkSlot(downlinkSlot);
                    mSpectrumSetupData.setUplinkSlot(uplinkSlot);
                    mSpectrumSetupData.setDownlinkSymbol(downlinkSymbol);
                    mSpectrumSetupData.setUplinkSymbol(uplinkSymbol);
                    mSpectrumSetupData.setPattern2Slot(pattern2);
                    mSpectrumSetupData.setSlotNo(slotNo);
                    mSpectrumSetupData.setStartSymbolNo(startSymbolNo);
                    mSpectrumSetupData.setSymbolWidth(symbolWidth);
                    mSpectrumSetupData.setTechMode(techMode);
                    mSpectrumSetupData.setBandwidth(bandwidth);
                    mSpectrumSetupData.setTAGSSyncStatus(syncStatus);
                }
                // The LTE fields are keyed on the subframe assignment in the same way, so the
                // special subframe and bandwidth may be written as null.
                if (lteSubFrame != null) {
                    mSpectrumSetupData.setLTESubFrame(lteSubFrame);
                    mSpectrumSetupData.setLTESpecialSubFrame(lteSpecialSubFrame);
                    mSpectrumSetupData.setLTEBandwidth(lteBandwidth);
                }

                // The setup data must be filled before these refreshes, because they read the
                // values just stored.
                refreshSpectrumValue(mSpectrumSetupData);
                refreshSpectrumValue_TAGS(mSpectrumSetupData);
                setChpBarWidth();  // Update CHP bar width.

                // Runs once per activity instance. It switches the measure mode and closes the
                // setup dialog on the first successful apply only.
                if (mStatusSpectrumSetupApplied == false) {
                    mStatusSpectrumSetupApplied = true;
                    refreshMeasureMode();
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: first setup applied:");
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: atten = " + atten);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: preamp = " + preampMode);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: preamp2 = " + preampMode2);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: autoPreamp = " + autoPreampMode);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: rbw = " + rbw);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: rbwMode = " + rbwAuto);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: vbw = " + vbw);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: vbwMode = " + vbwAuto);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: vbwRbw = " + vbwrbw);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: average = " + average);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: refLevel = " + refLevel);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: scale = " + scale);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: centerFreq = " + centerFreq);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: span = " + span);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: startFreq = " + startFreq);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: stopFreq = " + stopFreq);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: ssbFrequency = " + ssbFrequency);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: gscn = " + gscn);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: bandwidth = " + bandwidth);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: downlinkSlot = " + downlinkSlot);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: uplinkSlot = " + uplinkSlot);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: downlinkSymbol = " + downlinkSymbol);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: uplinkSymbol = " + uplinkSymbol);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: pattern2Slot = " + pattern2);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: slotNo = " + slotNo);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: startSymbolNo = " + startSymbolNo);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: symbolWidth = " + symbolWidth);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: techMode = " + techMode);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: lteSubFrame = " + lteSubFrame);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: lteSpecialSubFrame = " + lteSpecialSubFrame);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: lteBandwidth = " + lteBandwidth);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: syncStatus = " + syncStatus);

                    // dismiss the spectrum setup dialog.
                    dismissConnectDialog(mSpectrumSetupDialog, "spectrum setup");
                }
                // Reached only when every step above succeeded.
                mChartUpdateCount = 0;
            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace setup values not applied = " + e);
            }
        } else {
            // Reached on the traces in between applies, which only advance the count to 1.
            mChartUpdateCount++;
        }
    }



    /**
     * Applies the gated sweep settings to the preferences, the GUI and the chart.
     */
    private void updateGatedSweep(SpectrumSetupData data) {
        // All preference writes go through this one editor and are written together by apply()
        // below.
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        String stdsignal = data.getnGatedSignalType();
        if (stdsignal != null && !stdsignal.isEmpty()) {
            stdsignal = stdsignal.trim();
            // The index must match the item order of spinner_tdd_tech: LTE 0, WiMAX 1, NR5G 2. It
            // is stored as the string "0", "1" or "2".
            if (stdsignal.equalsIgnoreCase("LTE"))
                mTDD_StdSignal = 0;
            else if (stdsignal.equalsIgnoreCase("WiMAX"))
                mTDD_StdSignal = 1;
            else if (stdsignal.equalsIgnoreCase("NR5G"))
                mTDD_StdSignal = 2;
            else // unknown signal types fall back to LTE
                mTDD_StdSignal = 0;
            // update preferences
            sp.putString("tdd_stdsignal", String.valueOf(mTDD_StdSignal));
        }
        String delay = data.getfGateDelay();
        if (delay != null && !delay.isEmpty()) {
            try {
                // Each time reply is divided by 1000 before display in ms. For example "1300"
                // becomes "1.3" and is shown as "1.300 ms".
                mTDD_GateDelay1st = String.valueOf((Double.parseDouble(delay) / 1000.0));
                sp.putString("tdd_delay", mTDD_GateDelay1st);
            } catch (NumberFormatException e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate delay not numeric = " + delay);
            }
        }
        String length = data.getfGateLength();
        if (length != null && !length.isEmpty()) {
            try {
                mTDD_GateLength = String.valueOf((Double.parseDouble(length) / 1000.0));
                sp.putString("tdd_length", mTDD_GateLength);
            } catch (NumberFormatException e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate length not numeric = " + length);
            }
        }
        String period = data.getfGatePeriod();
        if (period != null && !period.isEmpty()) {
            try {
                mTDD_GatePeriod = String.valueOf((Double.parseDouble(period) / 1000.0));
                sp.putString("tdd_period", mTDD_GatePeriod);
            } catch (NumberFormatException e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate period not numeric = " + period);
            }
        }
        String delay2nd = data.getfGateDelay2nd();
        if (delay2nd != null && !delay2nd.isEmpty()) {
            try {
                mTDD_GateDelay2nd = String.valueOf((Double.parseDouble(delay2nd) / 1000.0));
                sp.putString("tdd_delay2nd", mTDD_GateDelay2nd);
            } catch (NumberFormatException e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate delay 2nd not numeric = " + delay2nd);
            }
        }
        // Gate period mode: "1" or "Manual" means manual, anything else auto.
        String periodMode = data.getnGatePeriodMode();
        if (periodMode != null && !periodMode.isEmpty()) {
            periodMode = periodMode.trim();
            mTDD_StdManual = (periodMode.equals("1") || periodMode.equalsIgnoreCase("Manual"));
            // The trimmed reply is stored as it is, for example "Manual", not as the derived
            // boolean.
            sp.putString("tdd_automan", periodMode);
        }
        String zeroSpanTime = data.getfGateZeroSpanTime();
        if (zeroSpanTime != null && !zeroSpanTime.isEmpty()) {
            try {
                mTDD_ZeroSpanTime = String.valueOf((Double.parseDouble(zeroSpanTime) / 1000.0));
            } catch (NumberFormatException e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "zero span time reply is not numeric = " + zeroSpanTime);
            }
            // the current value is stored even if the reply was not numeric.
            sp.putString("tdd_zero_span_time", mTDD_ZeroSpanTime);
        }
        String dualGate = data.getnDualGate();
        if (dualGate != null && !dualGate.isEmpty()) {
            dualGate = dualGate.trim();
            // Anything other than "On" (any case) or "1" turns dual gate off, and the result is
            // stored as a boolean.
            mTDD_DualGated = (dualGate.equalsIgnoreCase("On") || dualGate.equals("1"));
            sp.putBoolean("tdd_dualgate", mTDD_DualGated);
        }
        sp.apply();
        mTDD_GateDelayHundredths = 0;
        mTDD_GateDelay2ndHundredths = 0;
        mTDD_GateLengthHundredths = 0;

        // refresh the GUI
        String ms;
        // Both delay views show the 1st or the 2nd delay depending on the current selection. The
        // selection is read here, before the single-gate reset further down.
        ms = String.format("%.3f", Double.parseDouble((mTDD_GateDelaySelection == 0) ? mTDD_GateDelay1st : mTDD_GateDelay2nd)) + " ms";
        tv_tdd_gatedelay_value.setText(ms);
        tv_tdd_gatedelay_value_rev.setText(ms);
        ms = String.format("%.3f", Double.parseDouble(mTDD_GateLength)) + " ms";
        tv_tdd_gatelength_value.setText(ms);
        tv_tdd_gatelength_value_rev.setText(ms);
        tv_tdd_gateperiod_value_rev.setText(String.format("%.3f", Double.parseDouble(mTDD_GatePeriod)) + " ms");
        tv_tdd_zerospantime_value.setText(String.format("%.3f", Double.parseDouble(mTDD_ZeroSpanTime)) + " ms");

        // update the chart.
        double delay1stValue, lengthValue;
        delay1stValue = Double.parseDouble(mTDD_GateDelay1st);
        lengthValue = Double.parseDouble(mTDD_GateLength);

        // Update the model before repositioning the gate lines.
        mSpectrumChartService.setZeroSpanTime(Double.parseDouble(mTDD_ZeroSpanTime));
        mSpectrumChartService.setDualGateOnOff(mTDD_DualGated);

        /*
         * Position the gate lines from left to right:
         * 1st gate end = GD1 + GL
         * 1st delay    = GD1
         * Dual gated only:
         * 2nd delay    = GD1 + GL + GD2
         * 2nd gate end = GD1 + GL + GD2 + GL
         */
        mSpectrumChartService.setGateLength(delay1stValue + lengthValue, true);
        // With the defaults GD1 1.3 and GL 0.7, the 1st gate end is at 2.0 and the 1st delay at
        // 1.3.
        mSpectrumChartService.setGateDelay1st(delay1stValue, true);

        if (mTDD_DualGated) {
            double delay2ndValue, length2ndValue, current_pos;
            delay2ndValue = Double.parseDouble(mTDD_GateDelay2nd);
            // The 2nd gate reuses the same gate length as the 1st, because there is no separate
            // 2nd length.
            length2ndValue = Double.parseDouble(mTDD_GateLength);

            // With the defaults GD2 1.0, the 2nd delay is 1.3 + 0.7 + 1.0 = 3.0 and the 2nd gate
            // end is 3.0 + 0.7 = 3.7.
            current_pos = delay1stValue + lengthValue + delay2ndValue;
            mSpectrumChartService.setGateDelay2nd(current_pos, true);
            current_pos += length2ndValue;
            mSpectrumChartService.setGateLength2nd(current_pos, true);
        } else {
            // Clean up the 2nd gate lines.
            mSpectrumChartService.clearGateDelay2nd();
        }

        // While a gated sweep is running, the gate lines placed above are all removed again before
        // the chart is drawn.
        if (mTDD_GatedSweepActive) {
            mSpectrumChartService.clearAllGateSeries();
        }

        // Render the chart.
        mSpectrumChartService.refreshChart();

        // gatedsweep auto/manual button
        iv_tdd_period_auto_rev.setImageResource((mTDD_StdManual) ? R.drawable.map_spectrum_control_gatedsweep_switch_manual : R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
        // dual gate on/off button
        iv_tdd_dualgate.setImageResource((mTDD_DualGated) ? R.drawable.button_switch_vertical_on_74x104px : R.drawable.button_switch_vertical_off_74x104px);
        // The image is set from the selection only while dual gate is on.
        if (mTDD_DualGated)
            iv_tdd_gatedelay_selection.setImageResource((mTDD_GateDelaySelection == 0) ? R.drawable.button_switch_vertical_delay1_74x104px : R.drawable.button_switch_vertical_delay2_74x104px);
        else {   // single gate: show the selection as inactive and reset it to the 1st delay.
            iv_tdd_gatedelay_selection.setImageResource(R.drawable.button_switch_vertical_inactive_74x104px);
            mTDD_GateDelaySelection = 0;
        }
        // Select the signal type in the spinner if it is in range.
        if (mTDD_StdSignal >= 0 && mTDD_StdSignal < spinner_tdd_tech.getAdapter().getCount()) {
            spinner_tdd_tech.setSelection(mTDD_StdSignal);
        } else {
            Log.w("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "spinner selection out of range = " + mTDD_StdSignal);
        }
    }


    /**
     * Copies every setting from d into the fields, then redraws all labels, switches and trace
     * buttons from those fields. If a getter throws, the fields assigned before it hold the new
     * values and the rest keep their old ones. A toast reports the failure and the redraw still
     * runs.
     */
    private void updateChart(SpectrumSetupData d)
    {
        // Grouping is off so the formatted text has no separators and parses back with
        // Double.parseDouble.
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);

        double rbw = 0;
        double vbw = 0;

        try
        {
            // parameters for chart
            mCenterFreq 	= d.getLiCenterFreq();
            mStartFreq 		= d.getLiStartFreq();
            mStopFreq 		= d.getLiStopFreq();
            mSpan			= d.getLiSpan();
            mScale			= d.getnScaleDiv();
            mRefLevel		= d.getfRefLevel();
            mPreamp			= d.getnPreampMode();
            mPreamp2		= d.getnPreamp2Mode();
            mAtten			= d.getnAttenuation();
            mAttenMode		= d.getnAttenuationMode();
            mExtOff			= d.getfExternalOffset();
            mExtOffMode		= d.getnExternalOffsetMode();
            mRBW			= d.getnRBW();
            mRBWMode		= d.getnRBWMode();
            mVBW			= d.getnVBW();
            mVBWMode		= d.getnVBWMode();
            mVBWRBW			= d.getnVBWRBW();
            mAverage		= d.getnAverage();
            mSweep			= d.getnSweepMode();
            mHold      = d.getnHold();
            mGatedSweepMode = d.getnGatedSweepMode();

        } catch (Exception e) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "chart update failed = " + e);
            Toast.makeText(this, R.string.specCtrl_toast_updataChartFail, Toast.LENGTH_LONG).show();
        }

        mSpectrumChartService.setYAxis((float)parseDoubleSafe(mRefLevel), (float)parseDoubleSafe(mScale));
        mSpectrumChartService.setSpan((float)parseDoubleSafe(mSpan));


        tv_center1.setText(EagleeyeConvert.convertToStringRepresentation(parseDoubleSafe(mCenterFreq),true));
        tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(parseDoubleSafe(mSpan), true));
        tv_start1.setText(EagleeyeConvert.convertToStringRepresentation(parseDoubleSafe(mStartFreq), true));
        tv_stop1.setText(EagleeyeConvert.convertToStringRepresentation(parseDoubleSafe(mStopFreq), true));

        tv_amp_ref1.setText(mRefLevel + " dBm");
        tv_amp_scale1.setText(mScale + " dB");

        if (mPreamp != null) {
            iv_amp_preamp.setImageResource(mPreamp.equals("Off") ? R.drawable.map_spectrum_control_ampscale_pream_switch_off : R.drawable.map_spectrum_control_ampscale_pream_switch_on);
        }


        if (mPreamp2 != null) {
            iv_amp_preamp2.setImageResource(mPreamp2.equals("Off") ? R.drawable.map_spectrum_control_ampscale_pream_switch_off : R.drawable.map_spectrum_control_ampscale_pream_switch_on);
        }

        // A null attenuation mode falls back to "0".
        if (mAttenMode == null) mAttenMode = "0";
        tv_amp_atten1.setText(mAtten + " dB");

        iv_amp_exoff.setImageResource("Off".equals(mExtOffMode) ? R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off : R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
        tv_amp_exoff1.setText(mExtOff + " dB");


        if (mRBWMode != null) {
            iv_rbw_auto.setVisibility("Auto".equals(mRBWMode) ? View.VISIBLE : View.GONE);
        }

        // make mRBW in Hz, show without unit
        if (!mRBW.isEmpty()) {
            rbw = Double.parseDouble(mRBW);
            if (rbw <= 3) { // values up to 3 are taken as MHz
                // Formatting and parsing again rounds to NumberFormat's default of three fraction
                // digits. For example, 0.3 MHz is 300000.00000000006 before rounding and 300000
                // after.
                rbw = Double.parseDouble(format.format(rbw * 1000000)); //from MHz
            }
            tv_bw_rbw2.setText(EagleeyeConvert.convertToStringRepresentation(rbw,false));
        }

        if (mVBWMode != null) {
            iv_vbw_auto.setVisibility(mVBWMode.equals("Auto") ? View.VISIBLE : View.GONE);
        }
        // make mVBW in Hz, show without unit
        if (!mVBW.isEmpty()) {
            vbw = Double.parseDouble(mVBW);
            if (vbw <= 3) {
                vbw = Double.parseDouble(format.format(vbw * 1000000)); //from MHz
            }
            tv_bw_vbw2.setText(EagleeyeConvert.convertToStringRepresentation(vbw, false));
        }

        // An empty ratio leaves the previous text in place.
        if (!mVBWRBW.isEmpty()) {
            tv_bw_rbwvbw1.setText(mVBWRBW);
        }

        tv_bw_avg1.setText(mAverage);

        rl_hold_cw.setBackgroundResource(mCW_graph ? btnRes_ON : btnRes_OFF);
        rl_hold_min.setBackgroundResource(mMin_graph ? btnRes_ON : btnRes_OFF);
        if(mMin_graph){
            mSpectrumChartService.setMin_graph_show(true);
        }
        rl_hold_max.setBackgroundResource(mMax_graph ? btnRes_ON : btnRes_OFF);
        if(mMax_graph){
            mSpectrumChartService.setMax_graph_show(true);
        }
        // An interval of 0 means unlimited hold. holdtimer(false) cancels any running reset timer,
        // so min/max are never cleared.
        holdtimer(mMinMax_interval != 0);
        tv_hold_time1.setText(mMinMax_interval == 0 ? "Unlimited" : mMinMax_interval + " s");

        // A non-numeric value stops the info panel update at that field. Fields already set keep
        // their new text, and the steps below still run.
        try {
            tv_specCtl_info_center_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
            tv_specCtl_info_start_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
            tv_specCtl_info_stop_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
            tv_specCtl_info_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
            rbw = Double.parseDouble(mRBW);
            if (rbw <= 3) {
                rbw = Double.parseDouble(format.format(rbw * 1000000)); //from MHz
            }
            tv_specCtl_info_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(rbw, true));
            tv_specCtl_info_atten_v.setText(mAtten + " dB");
        } catch (NumberFormatException e) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "spectrum info not numeric = " + e);
        }

        if (mPreamp != null) {
            tv_specCtrl_preamp_v.setText(mPreamp.equals("Off") ? R.string.set_off : R.string.set_on);
        }
        if (mPreamp2 != null) {
            tv_specCtrl_preamp2_v.setText(mPreamp2.equals("Off") ? R.string.set_off : R.string.set_on);
        }

        if (mSweep != null) {
            // "0" selects sweep mode 0, and any other value selects 1.
            updateSweepMode(mSweep.equals("0") ? 0 : 1);
        }

        // The gated-sweep flag is only ever set to true here, never cleared.
        if("MeasureSweep".equals(mGatedSweepMode)){
            mTDD_GatedSweepActive = true;
        }

        refreshMeasureMode();

    }

    /**
     * Resets all three mode buttons to off, and the mode-specific method then turns one back on. A
     * mode other than 0, 1 or 2 leaves all buttons off and the bandwidth and channel-power bar
     * hidden.
     */
    private void refreshMeasureMode()
    {
        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);
        rl_measure_rssi.setBackgroundResource(btnRes_OFF);
        rl_measure_chp.setBackgroundResource(btnRes_OFF);
        rl_measure_max.setBackgroundResource(btnRes_OFF);

        setRefreshLimitLine();

        long lSpan = parseLongSafe(mSpan);
        float fSpan = (float) lSpan;
        mSpectrumChartService.setSpan(fSpan);
        // Clamps the measure bandwidth to the span unless the span is 0. For example, span 1000000
        // and bandwidth 5000000 give bandwidth 1000000 and a band count of 500000 / 2000 = 250
        // points.
        if (lSpan != 0 && this.mMeasureBW > fSpan) {
            this.mMeasureBW = fSpan;
            this.mMeasureBW_banCnt = calTrackingBwban(this.mTrackingPos);
        }

        String bw_string;
        bw_string = EagleeyeConvert.convertToStringRepresentation(this.mMeasureBW,true);
        tv_measure_bw_value.setText(bw_string);
        tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw) + ": " + bw_string);
		// The tracking frequency defaults to the center frequency the first time it is needed.
		if(mTrackingPosFreq.isEmpty()){
            mTrackingPosFreq = mCenterFreq;
        }
        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(parseDoubleSafe(mTrackingPosFreq),true));

        // default bw and chp instruction
        rl_measure_bw.setVisibility(View.INVISIBLE);
        rl_spc_chp_bar_parent.setVisibility(View.GONE);

        // different bw and chp instruction depends on mode
        switch (mMeasureMode)
        {
            case 0:
                refreshMeasureRSSI();
                break;

            case 1:
                refreshMeasureCHP();
                break;

            case 2:
                refreshMeasurePeak();
                break;
        }
        if(null != mSpan) {
            resetTrackingPositionByFreqMove();
        }
        if (mTAGS_ModeActive && mTAGS_Technology.equals("LTE")) {
            spinner_tags_tech.setSelection(1);
        }
    }

    private void refreshMeasureRSSI()
    {
        tv_specCtr_measuremode.setText(R.string.measuremode_rssi);
        rl_measure_rssi.setBackgroundResource(btnRes_ON);
    }

    private void refreshMeasureCHP()
    {
        rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
        tv_specCtr_measuremode.setText(R.string.measuremode_chp);
        rl_measure_chp.setBackgroundResource(btnRes_ON);
        mSpectrumChartService.setChbw(this.mMeasureBW);

        // INVISIBLE rather than GONE keeps the layout space while the flipper shows child 15.
        boolean bottom_pannel_opened = (btmFlipper.getDisplayedChild() == 15 );

        tv_specCtl_chp.setVisibility(bottom_pannel_opened ? View.INVISIBLE : View.VISIBLE);
        tv_specCtl_chp_bw.setVisibility(bottom_pannel_opened ? View.INVISIBLE : View.VISIBLE);
        rl_spc_chp_bar_parent.setVisibility(bottom_pannel_opened ? View.INVISIBLE : View.VISIBLE);
        rl_measure_bw.setVisibility(View.VISIBLE);

        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);
        setChpBarWidth();
    }

    private void refreshMeasurePeak()
    {
        rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4000FFF2"));
        tv_specCtr_measuremode.setText(R.string.measuremode_peak);
        rl_measure_max.setBackgroundResource(btnRes_ON);

        boolean bottom_pannel_opened = (btmFlipper.getDisplayedChild() == 15 );

        tv_specCtl_chp.setVisibility(bottom_pannel_opened ? View.INVISIBLE : View.VISIBLE);
        tv_specCtl_chp_bw.setVisibility(bottom_pannel_opened ? View.INVISIBLE : View.VISIBLE);
        rl_spc_chp_bar_parent.setVisibility(bottom_pannel_opened ? View.INVISIBLE : View.VISIBLE);
        rl_measure_bw.setVisibility(View.VISIBLE);

        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos);

        // With no active marker, marker 1 is switched on. When several traces are shown, the last
        // matching check wins, so CW takes priority over Max and Max over Min.
        if(mMarkerActiveCnt == 0)
        {
            rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
            tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));
            mMarkerEnable[0] = true;
            mMarkerActiveNo = 0;
			tv_marker_m_t[0].setVisibility(View.VISIBLE);
			if(mMin_graph){
				mSpectrumChartService.setMarkerEnable(0, true, 1);
				mMarkerOnGraph[0] = 1;
				tv_marker_m_t[0].setText(TRACE_MIN);
			}
			if(mMax_graph){
				mSpectrumChartService.setMarkerEnable(0, true, 2);
				mMarkerOnGraph[0] = 2;
				tv_marker_m_t[0].setText(TRACE_MAX);
			}
			if(mCW_graph){
				mSpectrumChartService.setMarkerEnable(0, true, 0);
				mMarkerOnGraph[0] = 0;
				tv_marker_m_t[0].setText(TRACE_CW);
			}

            // The marker is activated, peak-searched and set to always-peak only if at least one
            // trace is shown.
            if(mCW_graph || mMin_graph || mMax_graph){
                markerActivate(0);
                markerPeakSearch(0);

                rl_specCtl_info_marker[0].setVisibility(View.VISIBLE);
                tv_peak_activeM.setText("M1");

                mMarkerAlwaysPeak[mMarkerActiveNo] = true;
                mSpectrumChartService.setMarkerAlwaysP(mMarkerActiveNo, true);
            }

        }
        else
        {
            // Marker labels are 1-based, so index 0 shows as "M1".
            tv_peak_activeM.setText("M" +(mMarkerActiveNo + 1));
        }

        setChpBarWidth();
    }

    /**
     * Returns half the measure bandwidth as a count of display points, with span / 500 Hz per
     * point. For example, span 1000000 gives 2000 Hz per point, and bandwidth 20000 gives 10000 /
     * 2000 = 5.
     */
    private int calTrackingBwban(int tracking_pos){
        int bwban = 0;
        double pointFreq = 0;
        double banBW = 0;

        if(mInstrumentFamily.equals("ONA"))
            pointFreq = Double.parseDouble(mSpan) / 500.0;
        banBW = mMeasureBW / 2.0;
        bwban = (int) (banBW / pointFreq);

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "pointFreq = " + pointFreq + ", banBW = " + banBW + ", bwban = " + bwban);
        return bwban;
    }




    /**
     * Sizes the channel-power bar as the fraction measureBW / span of its parent. For example,
     * parent 1000 px, span 1000000 and bandwidth 200000 give 200 px. getWidth() returns 0 until
     * the parent has been laid out, which gives a zero-width bar. Families other than ONA also get
     * width 0.
     */
    public void setChpBarWidth()
    {
        int chpw = 0;

        int parent_width = rl_spc_chp_bar_parent.getWidth();
        if(mInstrumentFamily.equals("ONA"))
        {
            long span = (long) (Float.parseFloat(mSpan));
            float ratio = mMeasureBW / span;
            chpw = (int) (parent_width * ratio);
        }
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(chpw, RelativeLayout.LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // 250 is the middle of the 0..500 position scale, so the bar stays centered. Otherwise it
        // is left-aligned and its center is placed at the tracking point. For example, with width
        // 1000, position 100 and bar 200, the margin is 200 - 100 = 100.
        if(mTrackingPos != 250) {
            rllp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            rllp.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
            rllp.setMarginStart((int) (parent_width * (mTrackingPos / 500.0) - ((double) chpw / 2.0)));
        }

        rl_spc_chp_bar.setLayoutParams(rllp);

        if(null != mPeakDebugFps){
            mPeakDebugFps.setChpBarInfo("chp bar: bandwidth = " + mMeasureBW + ", span = " + mSpan + ", width = " + chpw + " of " + parent_width);
        }
    }






    /**
     * Starts a timer that clears the min and max traces every interval, or cancels it when hold is
     * off or neither min nor max is shown.
     */
    public void holdtimer(boolean ht)
    {
        boolean isMaxMinEnabled = ht && ( mMax_graph || mMin_graph);

        if (isMaxMinEnabled && mMinMax_interval == 0) {
            return;
        }

        // Any old timer is cancelled first so two timers never reset the traces together.
        if (mMinMaxTimer != null) {
            mMinMaxTimer.cancel();
            mMinMaxTimer = null;
        }
        if (!isMaxMinEnabled) {
            return;
        }
        mMinMaxTimer = new Timer();
        // The first reset comes after 10 ms, then one every interval * 1000 ms, computed as long.
        // For example, 10 s gives 10000 ms. The task runs on the Timer's own thread.
        mMinMaxTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        mSpectrumChartService.setMin_reset();
                        mSpectrumChartService.setMax_reset();
                    }
                },
                10L,
                mMinMax_interval*1000L);
    }


    @Override
    public void finish()
    {
        // Cleanup failures are only logged, so the result below is still sent.
        try
        {
            mSpectrumChartService.setIsLimitLine(false);
            mSpectrumChartService.onFinish();
            mInstrument.close();
        }
        catch (Exception ex)
        {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", ex.toString());
        }

        // next_active_marker is 1-based, and 0 means no marker is active.
        int next_active_marker = 0 ;
        if(mMarkerActiveCnt != 0 && mMarkerActiveNo != 7)
            next_active_marker = mMarkerActiveNo + 1 ;
        if(mMarkerActiveCnt != 0 && mMarkerActiveNo != 7)
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "active_marker_cnt = " + mMarkerActiveCnt + ", active_marker_no = " + mMarkerActiveNo + ", next_active_marker = " + next_active_marker + ", marker_on_graph = " + mMarkerOnGraph[mMarkerActiveNo] + ", marker_position = " + mMarkerPosition[mMarkerActiveNo]);

        Intent i = new Intent(this, MapsActivity.class);
        i.putExtra("activemarker", next_active_marker );
        // When mMarkerActiveNo is 7, only the active marker extra is sent.
        if(mMarkerActiveNo != 7) {
            i.putExtra("markertrace", mMarkerOnGraph[mMarkerActiveNo]);
            i.putExtra("trackingpos", mTrackingPos);
            i.putExtra("markerxvalue", mMarkerPosition[mMarkerActiveNo]);
        }
        // The result has to be set before super.finish() so that MapsActivity receives it.
        setResult(2, i);
        super.finish();

        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onBackPressed()
    {
        // Back first returns any open bottom panel to child 0. Only from child 0 does it ask
        // before leaving.
        if (btmFlipper.getDisplayedChild() != 0)
        {
            btmFlipper.setDisplayedChild(0);
        }
        else
        {
            // This stays true while the exit dialog is open and is reset when the user answers No.
            mStatusLeavingScreen = true;

            new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage(R.string.mapsactivity_dialog_exit_title_specctl)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // super.onBackPressed() finishes the activity, so the overridden
                            // finish() above still sends the marker result.
                            SpectrumControl.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mStatusLeavingScreen = false;
                        }
                    })
                    .show();
        }

    }


    /**
     * Charting is stopped and the instrument closed before every setting is written to the default
     * preferences.
     */
    @Override
    protected void onPause() {
        super.onPause();

        stopChartSchedule();

        mInstrument.close();
        mStatusConnected = false;
        // The receiver is unregistered only for the usb connection. Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        if (mInstrumentConnectionType.equals("usb")) {
            unregisterReceiver(mUsbReceiver);
        }

        // mMeasureBW is held in Hz, rounded to a whole Hz, then saved in MHz, so 2500000.4 Hz is
        // saved as 2.5. Math.round(float) returns an int, so anything above 2147483647 Hz
        // saturates there.
        float tmpMeasBW = Math.round(mMeasureBW) / 1000000.0f;
        // Anything under 1 kHz, including the 1.0 default (0.000001 MHz), is saved as 0.001.
        if (tmpMeasBW < 0.001f)
            tmpMeasBW = 0.001f;
        // mSweep is refreshed from mSweepMode, so the "sweepmode" and "mSweepMode" keys always
        // hold the same value.
        mSweep = String.valueOf(mSweepMode);

        // Numbers are stored as strings, so whatever reads these keys back has to parse them, and
        // the key names have to match the reader exactly.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("measuremode", String.valueOf(mMeasureMode));
        edit.putString("masureBW", String.valueOf(tmpMeasBW));
        edit.putBoolean("limitline_rssi_enable", mPowerLimit_line_rssi);
        edit.putBoolean("limitline_chp_enable", mPowerLimit_line_chp);
        edit.putBoolean("limitline_peak_enable", mPowerLimit_line_peak);
        edit.putString("limitline_rssi_value", String.valueOf(mPowerLimit_rssi));
        edit.putString("limitline_chp_value", String.valueOf(mPowerLimit_chp));
        edit.putString("limitline_peak_value", String.valueOf(mPowerLimit_peak));
        edit.putBoolean("min_trace", mMin_graph);
        edit.putBoolean("max_trace", mMax_graph);
        edit.putString("traceRefreshTime", String.valueOf(mMinMax_interval));
        edit.putString("sweepmode", String.valueOf(mSweepMode));
        edit.putString("trackingpos", String.valueOf(mTrackingPos));
        edit.putString("trackingposFreq", mTrackingPosFreq);
        edit.putBoolean("tdd_seq_enable", mTDD_SeqPopEnabled);
        edit.putBoolean("tdd_gatedsweep", mTDD_GatedSweepActive);
        edit.putBoolean("tdd_gatedsweep_mode", mTDD_GatedSweepMode);

        edit.putString("mRefLevel", mRefLevel);
        edit.putString("mScale", mScale);
        edit.putString("mCenterFreq", mCenterFreq);
        edit.putString("mStartFreq", mStartFreq);
        edit.putString("mStopFreq", mStopFreq);
        edit.putString("mSpan", mSpan);
        edit.putString("mRBW", mRBW);
        edit.putString("mVBW", mVBW);
        edit.putString("mPreamp", mPreamp);
        edit.putString("mAtten", mAtten);
        edit.putString("mSweepMode", mSweep);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so onPause does not wait on the write.
        edit.apply();

        saveTDDGateSettings();

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "settings saved, measure bandwidth = " + tmpMeasBW + " MHz, span = " + mSpan +
                      ", tracking position = " + mTrackingPos + ", gated sweep = " + mTDD_GatedSweepActive);
        // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and a new
        // Timer has to be created before the min/max traces run again.
        if (mMinMaxTimer != null) {
            mMinMaxTimer.cancel();
            mMinMaxTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // onPause has already closed the instrument. Here it is shut down before
        // super.onDestroy().
        mInstrument.shutdown();
        // A TAGS search left running would keep polling the shut-down instrument.
        cancelTagsSearchTimer();

        if (mPeakDebugFps != null) mPeakDebugFps.stop();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStatusUsbTmcRetrying = false;

        mSpectrumSetupData = null;
    }

    /**
     * Needs the content view holding these ids and the robo_* typefaces in place first. A missing
     * id leaves a null view and the following setTypeface call throws. The chained find* calls
     * also wire the keypad, frequency and amplitude views, so this one call covers them all.
     */
    public void ComponentInit() {
        tv_specCtl_info_center = (TextView)findViewById(R.id.tv_specCtl_info_center);
        tv_specCtl_info_start = (TextView)findViewById(R.id.tv_specCtl_info_start);
        tv_specCtl_info_stop = (TextView)findViewById(R.id.tv_specCtl_info_stop);
        tv_specCtl_info_span = (TextView)findViewById(R.id.tv_specCtl_info_span);
        tv_specCtl_info_center_v = (TextView)findViewById(R.id.tv_specCtl_info_center_value);
        tv_specCtl_info_start_v = (TextView)findViewById(R.id.tv_specCtl_info_start_value);
        tv_specCtl_info_stop_v = (TextView)findViewById(R.id.tv_specCtl_info_stop_value);
        tv_specCtl_info_span_v = (TextView)findViewById(R.id.tv_specCtl_info_span_value);

        tv_specCtl_info_rbw = (TextView)findViewById(R.id.tv_specCtl_info_rbw);
        tv_specCtl_info_atten = (TextView)findViewById(R.id.tv_specCtl_info_atten);
        tv_specCtrl_preamp = (TextView)findViewById(R.id.tv_specCtl_info_preamp);
        tv_specCtrl_preamp2 = (TextView)findViewById(R.id.tv_specCtl_info_preamp2);

        tv_specCtl_info_rbw_v = (TextView)findViewById(R.id.tv_specCtl_btm_rbw_value);
        tv_specCtl_info_atten_v = (TextView)findViewById(R.id.tv_specCtl_btm_atten_value);
        tv_specCtrl_preamp_v = (TextView)findViewById(R.id.tv_specCtl_btm_preamp_value);
        tv_specCtrl_preamp2_v = (TextView)findViewById(R.id.tv_specCtl_btm_preamp2_value);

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

        rl_specctr_btm_info = (RelativeLayout)findViewById(R.id.rl_specctr_btm_info);
        tv_specCtr_measuremode = (TextView)findViewById(R.id.tv_specCtr_measuremode);
        tv_specCtl_chp = (TextView)findViewById(R.id.tv_specCtr_chp);
        tv_specCtl_chp_bw = (TextView)findViewById(R.id.tv_specCtr_chp_bw);

        tv_specCtr_measuremode.setTypeface(robo_bold);
        tv_specCtl_chp.setTypeface(robo_light);
        tv_specCtl_chp_bw.setTypeface(robo_light);
        // INVISIBLE keeps the bandwidth label's space in the layout, while the GONE marker rows
        // below take none.
        tv_specCtl_chp_bw.setVisibility(View.INVISIBLE);

        rl_specctr_autoscale = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_autoscale);

        rl_sepcCtl_info_markerarea = (RelativeLayout)findViewById(R.id.rl_specCtr_markerinfo);

        int[] markerNum = {
            R.id.rl_specCtr_markerinfo_m1,
            R.id.rl_specCtr_markerinfo_m2,
            R.id.rl_specCtr_markerinfo_m3,
            R.id.rl_specCtr_markerinfo_m4,
            R.id.rl_specCtr_markerinfo_m5,
            R.id.rl_specCtr_markerinfo_m6,
        };
        int[] markerText = {
            R.id.tv_specCtl_m1,
            R.id.tv_specCtl_m2,
            R.id.tv_specCtl_m3,
            R.id.tv_specCtl_m4,
            R.id.tv_specCtl_m5,
            R.id.tv_specCtl_m6,
        };
        // The bound of 6 has to match both id arrays and both marker arrays. Every marker row
        // starts hidden.
        for (int i = 0; i < 6; i++) {
            rl_specCtl_info_marker[i] = (RelativeLayout)findViewById(markerNum[i]);
            rl_specCtl_info_marker[i].setVisibility(View.GONE);
            tv_specCtl_info_marker[i] = (TextView)findViewById(markerText[i]);
            tv_specCtl_info_marker[i].setTypeface(robo_light);
        }

        rl_bottom_main_freq = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_freq);
        rl_bottom_main_amp = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_amp);
        rl_bottom_main_bw = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_bw);
        rl_bottom_main_hold = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_hold);
        rl_bottom_main_marker = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_marker);
        rl_bottom_main_peak = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_peak);
        rl_bottom_main_limit = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_limit);
        rl_bottom_main_measure = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_measure);
        rl_bottom_main_sensitivity = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_sensitivity);
        rl_bottom_main_tdd = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_tdd);
        rl_bottom_main_tags = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_tags);

        tv_bottom_main_freq = (TextView)findViewById(R.id.tv_specctr_btm_main_freq);
        tv_bottom_main_amp = (TextView)findViewById(R.id.tv_specctr_btm_main_amp);
        tv_bottom_main_autoscale = (TextView)findViewById(R.id.tv_specctr_btm_main_autoscale);
        tv_bottom_main_bw = (TextView)findViewById(R.id.tv_specctr_btm_main_bw);
        tv_bottom_main_hold = (TextView)findViewById(R.id.tv_specctr_btm_main_hold);
        tv_bottom_main_marker = (TextView)findViewById(R.id.tv_specctr_btm_main_marker);
        tv_bottom_main_peak = (TextView)findViewById(R.id.tv_specctr_btm_main_peak);
        tv_bottom_main_limit = (TextView)findViewById(R.id.tv_specctr_btm_main_limit);
        tv_bottom_main_measure = (TextView)findViewById(R.id.tv_specctr_btm_main_measure);
        tv_bottom_main_sensitivity = (TextView)findViewById(R.id.tv_specctr_btm_main_sensitivity);
        tv_bottom_main_tdd = (TextView)findViewById(R.id.tv_specctr_btm_main_tdd);
        tv_bottom_main_tags = (TextView)findViewById(R.id.tv_specctr_btm_main_tags);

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

        findKeypadComponents();
    }

    private void findKeypadComponents() {
        //----------------------------------------------------------------------------------------------
        // find keypad UI components
        //----------------------------------------------------------------------------------------------
        tv_keypad_title = (TextView)findViewById(R.id.tv_keypad_title);
        tv_keypad_value = (TextView)findViewById(R.id.tv_keypad_value);
        tv_keypad_unit = (TextView)findViewById(R.id.tv_keypad_unit);

        tv_keypad_title.setTypeface(robo_medium);
        tv_keypad_value.setTypeface(robo_medium);
        tv_keypad_unit.setTypeface(robo_regular);

        int[] keypadNumber = {
            R.id.iv_keypad_0,
            R.id.iv_keypad_1,
            R.id.iv_keypad_2,
            R.id.iv_keypad_3,
            R.id.iv_keypad_4,
            R.id.iv_keypad_5,
            R.id.iv_keypad_6,
            R.id.iv_keypad_7,
            R.id.iv_keypad_8,
            R.id.iv_keypad_9,
        };

        // iv_keypad[i] holds the key for digit i, so the id list has to stay in order 0 to 9.
        for (int i = 0; i < 10; i++) {
            iv_keypad[i] = (ImageView)findViewById(keypadNumber[i]);
        }

        iv_keypad_minus = (ImageView)findViewById(R.id.iv_keypad_minus);
        iv_keypad_dot = (ImageView)findViewById(R.id.iv_keypad_dot);
        iv_keypad_del = (ImageView)findViewById(R.id.iv_keypad_delete);
        iv_keypad_enter = (ImageView)findViewById(R.id.iv_keypad_enter);
        iv_keypad_exit = (ImageView)findViewById(R.id.iv_keypad_exit);
        iv_keypad_hz = (ImageView)findViewById(R.id.iv_keypad_hz);
        iv_keypad_khz = (ImageView)findViewById(R.id.iv_keypad_khz);
        iv_keypad_mhz = (ImageView)findViewById(R.id.iv_keypad_mhz);
        iv_keypad_ghz = (ImageView)findViewById(R.id.iv_keypad_ghz);

        findFreqComponents();

    }

    private void findFreqComponents(){
        iv_bottom_exit_freq = (ImageView)findViewById(R.id.iv_specctrl_btm_freq_exit);
        rl_freq_center = (RelativeLayout)findViewById(R.id.rl_specctrl_freq_child_center);
        rl_freq_span = (RelativeLayout)findViewById(R.id.rl_specctrl_freq_child_span);
        rl_freq_start = (RelativeLayout)findViewById(R.id.rl_specctrl_freq_child_start);
        rl_freq_stop = (RelativeLayout)findViewById(R.id.rl_specctrl_freq_child_stop);
        tv_freq_title = (TextView)findViewById(R.id.tv_specctrl_freq_title);
        tv_center = (TextView)findViewById(R.id.tv_specctrl_freq_child_center);
        tv_span = (TextView)findViewById(R.id.tv_specctrl_freq_child_span);
        tv_start = (TextView)findViewById(R.id.tv_specctrl_freq_child_start);
        tv_stop = (TextView)findViewById(R.id.tv_specctrl_freq_child_stop);
        tv_center1 = (TextView)findViewById(R.id.tv_specctrl_freq_child_center1);
        tv_span1 = (TextView)findViewById(R.id.tv_specctrl_freq_child_span1);
        tv_start1 = (TextView)findViewById(R.id.tv_specctrl_freq_child_start1);
        tv_stop1 = (TextView)findViewById(R.id.tv_specctrl_freq_child_stop1);

        tv_freq_title.setTypeface(robo_medium);
        tv_center.setTypeface(robo_medium);
        tv_span.setTypeface(robo_medium);
        tv_start.setTypeface(robo_medium);
        tv_stop.setTypeface(robo_medium);

        tv_center1.setTypeface(robo_light);
        tv_span1.setTypeface(robo_light);
        tv_start1.setTypeface(robo_light);
        tv_stop1.setTypeface(robo_light);

        findAmpComponents();
    }

    //----------------------------------------------------------------------------------------------
    // truncate a value with more than five digits after the point:
    // mode 6 keeps six decimals, mode 2 keeps two
    //----------------------------------------------------------------------------------------------
    private String calStr(String strCal, int mode){
        // dbScale stays 0.0 unless mode is 6 or 2.
        double dbScale = 0.0;
        if(mode == 6){
            dbScale = 1000000.0;
        } else if(mode == 2){
            dbScale = 100.0;
        }

        // diff counts the point as well, so diff > 6 means more than five digits after it:
        // "1.2345678" gives 9 - 1 = 8. A string without a point is returned unchanged.
        int index = strCal.indexOf(".");
        int diff = strCal.length() - index;
        if(index != -1 && diff > 6) {
            // With mode 6, "1.2345678" becomes 1234567.8, floors to 1234567 and comes back as
            // "1.234567". parseDouble throws NumberFormatException for text that is not a number.
            double dbTemp = Double.parseDouble(strCal) * dbScale;
            // floor rounds toward negative infinity, so with mode 6 "-1.2345678" becomes
            // "-1.234568", one step further from zero rather than cut off.
            dbTemp = Math.floor(dbTemp);
            dbTemp = dbTemp / dbScale;
            // String.valueOf(double) switches to exponent notation below 0.001 and from 10^7
            // upward, so with mode 6 "0.00012345678" comes back as "1.23E-4".
            strCal = String.valueOf(dbTemp);
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "rounded value = " + strCal);
        }
        return strCal;
    }

    /**
     * First link in a setup chain: this method calls findBandwidthComponents, which calls
     * findHoldComponents, which calls findMarkerComponents. Calling this one runs every step in
     * that order. Calling a later step directly skips the panels before it. Calling any step twice
     * repeats its lookups and font settings.
     */
    private void findAmpComponents(){
        // Every lookup here needs a content view that holds all of these ids. If an id is absent,
        // findViewById returns null and the setTypeface calls below throw a NullPointerException.
        iv_bottom_exit_amp = findViewById(R.id.iv_specctrl_btm_amp_exit);
        rl_amp_ref = findViewById(R.id.rl_specctrl_amp_child_ref);
        rl_amp_scale = findViewById(R.id.rl_specctrl_amp_child_scale);
        rl_amp_autopreamp = findViewById(R.id.rl_specctrl_amp_child_autopreamp);
        iv_amp_autopreamp = findViewById(R.id.iv_specctrl_amp_autopreamp);
        iv_amp_preamp = findViewById(R.id.iv_specctrl_amp_preamp);
        rl_amp_preamp2 = findViewById(R.id.rl_specctr_amp_child_preamp2);
        iv_amp_preamp2 = findViewById(R.id.iv_specctrl_amp_preamp2);
        rl_amp_atten = findViewById(R.id.rl_specctrl_amp_child_atten);
        rl_amp_exoff = findViewById(R.id.rl_specctrl_amp_child_exoff);
        iv_amp_atten = findViewById(R.id.iv_specctrl_amp_atten);
        iv_amp_exoff = findViewById(R.id.iv_specctrl_amp_exoff);
        tv_amp_title = findViewById(R.id.tv_specctrl_amp_title);
        tv_amp_ref = findViewById(R.id.tv_specctrl_ref);
        tv_amp_ref1 = findViewById(R.id.tv_specctrl_ref1);
        tv_amp_scale = findViewById(R.id.tv_specctrl_scale);
        tv_amp_scale1 = findViewById(R.id.tv_specctrl_scale1);
        tv_amp_preamp = findViewById(R.id.tv_specctrl_preamp);
        tv_amp_atten = findViewById(R.id.tv_specctrl_atten);
        tv_amp_atten1 = findViewById(R.id.tv_specctrl_atten1);
        tv_amp_exoff = findViewById(R.id.tv_specctrl_exoff);
        tv_amp_exoff1 = findViewById(R.id.tv_specctrl_exoff1);


        //Font setting
        tv_amp_title.setTypeface(robo_medium);
        tv_amp_ref.setTypeface(robo_medium);
        // Font rule across all panels: titles and row labels use medium, the value text beside a
        // label (ids ending in 1 or 2) uses light, and unit text (ids ending in _u) uses regular.
        tv_amp_ref1.setTypeface(robo_light);
        tv_amp_scale.setTypeface(robo_medium);
        tv_amp_scale1.setTypeface(robo_light);
        tv_amp_preamp.setTypeface(robo_medium);
        tv_amp_atten.setTypeface(robo_medium);
        tv_amp_atten1.setTypeface(robo_light);
        tv_amp_exoff.setTypeface(robo_medium);
        tv_amp_exoff1.setTypeface(robo_light);
        // Kept as the last statement so the amplitude fonts are applied before the bandwidth panel
        // is set up.
        findBandwidthComponents();
    }

    /**
     * Binds the bandwidth panel and its two picker lists, one for RBW (bwR) and one for VBW (bwV),
     * then hands off to the hold panel.
     */
    private void findBandwidthComponents(){
        rl_bw_rbw = findViewById(R.id.rl_specctrl_bw_child_rbw);
        rl_bw_vbw = findViewById(R.id.rl_specctrl_bw_child_vbw);
        rl_bw_rbwvbw = findViewById(R.id.rl_specctrl_bw_child_rbvbw);
        rl_bw_avg = findViewById(R.id.rl_specctrl_bw_child_avg);
        rl_bwR_1 = findViewById(R.id.rl_specctrl_bwR_child_1);
        rl_bwR_03 = findViewById(R.id.rl_specctrl_bwR_child_03);
        rl_bwR_01 = findViewById(R.id.rl_specctrl_bwR_child_01);
        rl_bwR_003 = findViewById(R.id.rl_specctrl_bwR_child_003);
        rl_bwR_001 = findViewById(R.id.rl_specctrl_bwR_child_001);
        rl_bwR_0003 = findViewById(R.id.rl_specctrl_bwR_child_0003);
        iv_bw_exit = findViewById(R.id.iv_specctrl_btm_bw_exit);
        iv_bwR_exit = findViewById(R.id.iv_specctrl_btm_bwR_exit);
        iv_bwV_exit = findViewById(R.id.iv_specctrl_btm_bwV_exit);
        iv_rbw_auto = findViewById(R.id.iv_specctrl_bw_child_rbw_auto);
        iv_vbw_auto = findViewById(R.id.iv_specctrl_bw_child_vbw_auto);
        tv_bw_title = findViewById(R.id.tv_specctrl_bw_title);
        tv_bw_rbw = findViewById(R.id.tv_specctrl_bw_child_rbw);
        tv_bw_vbw = findViewById(R.id.tv_specctrl_bw_child_vbw);
        tv_bw_rbwvbw = findViewById(R.id.tv_specctrl_bw_child_rbvbw);
        tv_bw_avg = findViewById(R.id.tv_specctrl_bw_child_avg);
        tv_bw_rbwvbw1 = findViewById(R.id.tv_specctrl_bw_child_rbvbw1);
        tv_bw_avg1 = findViewById(R.id.tv_specctrl_bw_child_avg1);
        tv_bw_rbw2 = findViewById(R.id.tv_specctrl_bw_child_rbw2);
        tv_bw_vbw2 = findViewById(R.id.tv_specctrl_bw_child_vbw2);
        // Both auto icons start hidden as soon as they are looked up. GONE also removes the space
        // they would take in the row, unlike INVISIBLE.
        iv_rbw_auto.setVisibility(View.GONE);
        iv_vbw_auto.setVisibility(View.GONE);
        tv_bwR_title = findViewById(R.id.tv_specctrl_bwR_title);
        tv_bwV_title = findViewById(R.id.tv_specctrl_bwV_title);
        tv_bwR_1 = findViewById(R.id.tv_specctrl_bwR_child_1);
        tv_bwR_03 = findViewById(R.id.tv_specctrl_bwR_child_03);
        tv_bwR_01 = findViewById(R.id.tv_specctrl_bwR_child_01);
        tv_bwR_003 = findViewById(R.id.tv_specctrl_bwR_child_003);
        tv_bwR_001 = findViewById(R.id.tv_specctrl_bwR_child_001);
        tv_bwR_0003 = findViewById(R.id.tv_specctrl_bwR_child_0003);


        //font setting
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





        // The VBW list binds more rows than labels. The auto row and the 1 to 3m rows get a label
        // and a unit view, but 240k, 120k and 60k are looked up only as rows. Their text keeps the
        // typeface set in the layout.
        rl_bwV_auto = findViewById(R.id.rl_specctrl_bwV_child_auto);
        rl_bwV_1 = findViewById(R.id.rl_specctrl_bwV_child_1);
        rl_bwV_3 = findViewById(R.id.rl_specctrl_bwV_child_3);
        rl_bwV_10 = findViewById(R.id.rl_specctrl_bwV_child_10);
        rl_bwV_30 = findViewById(R.id.rl_specctrl_bwV_child_30);
        rl_bwV_100 = findViewById(R.id.rl_specctrl_bwV_child_100);
        rl_bwV_300 = findViewById(R.id.rl_specctrl_bwV_child_300);
        rl_bwV_1k = findViewById(R.id.rl_specctrl_bwV_child_1k);
        rl_bwV_3k = findViewById(R.id.rl_specctrl_bwV_child_3k);
        rl_bwV_10k = findViewById(R.id.rl_specctrl_bwV_child_10k);
        rl_bwV_30k = findViewById(R.id.rl_specctrl_bwV_child_30k);
        rl_bwV_100k = findViewById(R.id.rl_specctrl_bwV_child_100k);
        rl_bwV_300k = findViewById(R.id.rl_specctrl_bwV_child_300k);
        rl_bwV_1m = findViewById(R.id.rl_specctrl_bwV_child_1m);
        rl_bwV_3m = findViewById(R.id.rl_specctrl_bwV_child_3m);
        rl_bwV_240k = findViewById(R.id.rl_specctrl_bwV_child_240k);
        rl_bwV_120k = findViewById(R.id.rl_specctrl_bwV_child_120k);
        rl_bwV_60k = findViewById(R.id.rl_specctrl_bwV_child_60k);
        tv_bwV_auto = findViewById(R.id.tv_specctrl_bwV_child_auto);
        tv_bwV_1 = findViewById(R.id.tv_specctrl_bwV_child_1);
        tv_bwV_3 = findViewById(R.id.tv_specctrl_bwV_child_3);
        tv_bwV_10 = findViewById(R.id.tv_specctrl_bwV_child_10);
        tv_bwV_30 = findViewById(R.id.tv_specctrl_bwV_child_30);
        tv_bwV_100 = findViewById(R.id.tv_specctrl_bwV_child_100);
        tv_bwV_300 = findViewById(R.id.tv_specctrl_bwV_child_300);
        tv_bwV_1k = findViewById(R.id.tv_specctrl_bwV_child_1k);
        tv_bwV_3k = findViewById(R.id.tv_specctrl_bwV_child_3k);
        tv_bwV_10k = findViewById(R.id.tv_specctrl_bwV_child_10k);
        tv_bwV_30k = findViewById(R.id.tv_specctrl_bwV_child_30k);
        tv_bwV_100k = findViewById(R.id.tv_specctrl_bwV_child_100k);
        tv_bwV_300k = findViewById(R.id.tv_specctrl_bwV_child_300k);
        tv_bwV_1m = findViewById(R.id.tv_specctrl_bwV_child_1m);
        tv_bwV_3m = findViewById(R.id.tv_specctrl_bwV_child_3m);


        // Each unit view pairs by suffix with the label of the same name above, for example
        // tv_bwV_1k with tv_bwV_1k_u. Adding a VBW step means adding a row, a label and a unit
        // entry together.
        tv_bwV_1_u = findViewById(R.id.tv_specctrl_bwV_child_1_u);
        tv_bwV_3_u = findViewById(R.id.tv_specctrl_bwV_child_3_u);
        tv_bwV_10_u = findViewById(R.id.tv_specctrl_bwV_child_10_u);
        tv_bwV_30_u = findViewById(R.id.tv_specctrl_bwV_child_30_u);
        tv_bwV_100_u = findViewById(R.id.tv_specctrl_bwV_child_100_u);
        tv_bwV_300_u = findViewById(R.id.tv_specctrl_bwV_child_300_u);
        tv_bwV_1k_u = findViewById(R.id.tv_specctrl_bwV_child_1k_u);
        tv_bwV_3k_u = findViewById(R.id.tv_specctrl_bwV_child_3k_u);
        tv_bwV_10k_u = findViewById(R.id.tv_specctrl_bwV_child_10k_u);
        tv_bwV_30k_u = findViewById(R.id.tv_specctrl_bwV_child_30k_u);
        tv_bwV_100k_u = findViewById(R.id.tv_specctrl_bwV_child_100k_u);
        tv_bwV_300k_u = findViewById(R.id.tv_specctrl_bwV_child_300k_u);
        tv_bwV_1m_u = findViewById(R.id.tv_specctrl_bwV_child_1m_u);
        tv_bwV_3m_u = findViewById(R.id.tv_specctrl_bwV_child_3m_u);

        //font setting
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
        // The numbers keep the medium face set above, and their units use regular.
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


        // Called only after every bandwidth font is set, so the hold panel is set up last within
        // this step.
        findHoldComponents();

    }

    /**
     * Binds the hold panel (cw, min, max and the time row), sets its fonts, then hands off to the
     * marker step.
     */
    private void findHoldComponents(){
        rl_hold_cw = findViewById(R.id.rl_specctrl_hold_child_cw);
        rl_hold_min = findViewById(R.id.rl_specctrl_hold_child_min);
        rl_hold_max = findViewById(R.id.rl_specctrl_hold_child_max);
        // The time fields are bound to the layout's interval ids. Renaming either side means
        // updating the other.
        rl_hold_time = findViewById(R.id.rl_specctrl_hold_child_interval);
        iv_hold_exit = findViewById(R.id.iv_specctrl_btm_hold_exit);
        tv_hold_title = findViewById(R.id.tv_specctrl_hold_title);
        tv_hold_cw = findViewById(R.id.tv_specctrl_hold_child_cw);
        tv_hold_min = findViewById(R.id.tv_specctrl_hold_child_min);
        tv_hold_max = findViewById(R.id.tv_specctrl_hold_child_max);
        tv_hold_time = findViewById(R.id.tv_specctrl_hold_child_interval);
        tv_hold_time1 = findViewById(R.id.tv_specctrl_hold_child_interval1);


        tv_hold_title.setTypeface(robo_medium);
        tv_hold_cw.setTypeface(robo_medium);
        tv_hold_min.setTypeface(robo_medium);
        tv_hold_max.setTypeface(robo_medium);
        tv_hold_time.setTypeface(robo_medium);
        // The interval value text is light, matching the value text in the other panels.
        tv_hold_time1.setTypeface(robo_light);




        // Final hand-off in this part of the chain. Everything bound above must already be in
        // place when it runs.
        findMarkerComponents();
    }

    /**
     * Binds the marker panel views and applies their fonts, then chains through the peak, limit,
     * measure and sensitivity finders. Because the whole chain starts here, calling this once
     * binds every panel. It must run after the content view is set, since a missing view is
     * returned as null and the first setTypeface on it throws. The robo_* typefaces are only read
     * here, so they must be loaded before this runs.
     */
    private void findMarkerComponents() {
        int[] rl_marker_m_id = {R.id.rl_specctrl_marker_child_m1, R.id.rl_specctrl_marker_child_m2, R.id.rl_specctrl_marker_child_m3,
                R.id.rl_specctrl_marker_child_m4, R.id.rl_specctrl_marker_child_m5, R.id.rl_specctrl_marker_child_m6};

        int[] tv_marker_m_id = {R.id.tv_specctrl_marker_child_m1, R.id.tv_specctrl_marker_child_m2, R.id.tv_specctrl_marker_child_m3,
                R.id.tv_specctrl_marker_child_m4, R.id.tv_specctrl_marker_child_m5, R.id.tv_specctrl_marker_child_m6};

        int[] tv_marker_m_t_id = {R.id.tv_specctrl_marker_child_m1_t, R.id.tv_specctrl_marker_child_m2_t, R.id.tv_specctrl_marker_child_m3_t,
                R.id.tv_specctrl_marker_child_m4_t, R.id.tv_specctrl_marker_child_m5_t, R.id.tv_specctrl_marker_child_m6_t};

        // The three id arrays are parallel: index i in each is the same marker. The bound of 6
        // matches the length of every array and of rl_marker_m, tv_marker_m and tv_marker_m_t, so
        // all of them must change size together.
        for(int i=0; i<6; i++) {
            rl_marker_m[i] = findViewById(rl_marker_m_id[i]);
            tv_marker_m[i] = findViewById(tv_marker_m_id[i]);
            tv_marker_m[i].setTypeface(robo_medium);
            tv_marker_m_t[i] = findViewById(tv_marker_m_t_id[i]);
            tv_marker_m_t[i].setTypeface(robo_light);
            // The secondary marker line starts hidden and takes no space until something shows it.
            tv_marker_m_t[i].setVisibility(View.GONE);
        }

        iv_marker_exit = findViewById(R.id.iv_specctrl_btm_marker_exit);
        tv_marker_title = findViewById(R.id.tv_specctrl_marker_title);
        tv_specctrl_marker_slidetext = findViewById(R.id.tv_specctrl_marker_slidetext);
        tv_marker_title.setTypeface(robo_medium);
        tv_specctrl_marker_slidetext.setTypeface(robo_light);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // place the marker popup 96dp from the left edge
        rl_marker_popup = findViewById(R.id.rl_specCtl_maker_popup);
        // This cast only holds while the popup's parent in the layout is a RelativeLayout. Under
        // any other parent it throws ClassCastException.
        rl_marker_popup_layparam = (RelativeLayout.LayoutParams) rl_marker_popup.getLayoutParams();
        // This converts dp to pixels by screen density. For example, a density of 2.0 gives 192
        // px, and 2.625 gives 252.0, which rounds to 252.
        float dpToPx = metrics.density * 96;
        rl_marker_popup_layparam.leftMargin = Math.round(dpToPx);
        // Setting the params again is what makes the new margin take effect on the next layout
        // pass.
        rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

        iv_marker_popup_cw = findViewById(R.id.iv_specCtl_maker_popup_cw);
        iv_marker_popup_min = findViewById(R.id.iv_specCtl_maker_popup_min);
        iv_marker_popup_max = findViewById(R.id.iv_specCtl_maker_popup_max);

        tv_marker_popup_cw = findViewById(R.id.tv_specCtl_maker_popup_cw);
        tv_marker_popup_min = findViewById(R.id.tv_specCtl_maker_popup_min);
        tv_marker_popup_max = findViewById(R.id.tv_specCtl_maker_popup_max);
        // The popup is positioned first and then hidden, so it already has its margin when it is
        // later shown.
        rl_marker_popup.setVisibility(View.GONE);
        tv_marker_popup_cw.setTypeface(robo_medium);
        tv_marker_popup_min.setTypeface(robo_medium);
        tv_marker_popup_max.setTypeface(robo_medium);

        rl_marker_tabm_title_m = findViewById(R.id.rl_specctr_marker_tabm_title_m);
        rl_marker_tabm_title_p = findViewById(R.id.rl_specctr_marker_tabm_title_p);
        tv_marker_tabm_title_m = findViewById(R.id.tv_specctr_marker_tabm_title_m);
        tv_marker_tabm_title_p = findViewById(R.id.tv_specctr_marker_tabm_title_p);
        rl_marker_tabm_start = findViewById(R.id.rl_specctr_marker_tabm_start);
        rl_marker_tabm_center = findViewById(R.id.rl_specctr_marker_tabm_center);
        rl_marker_tabm_stop = findViewById(R.id.rl_specctr_marker_tabm_stop);

        tv_marker_tabm_start = findViewById(R.id.tv_specctr_marker_tabm_start);
        tv_marker_tabm_center = findViewById(R.id.tv_specctr_marker_tabm_center);
        tv_marker_tabm_stop = findViewById(R.id.tv_specctr_marker_tabm_stop);

        tv_marker_tabm_title_m.setTypeface(robo_medium);
        tv_marker_tabm_title_p.setTypeface(robo_light);
        tv_marker_tabm_start.setTypeface(robo_regular);
        tv_marker_tabm_center.setTypeface(robo_regular);
        tv_marker_tabm_stop.setTypeface(robo_regular);

        rl_marker_tabp_title_m = findViewById(R.id.rl_specctr_marker_tabp_title_m);
        rl_marker_tabp_title_p = findViewById(R.id.rl_specctr_marker_tabp_title_p);
        tv_marker_tabp_title_m = findViewById(R.id.tv_specctr_marker_tabp_title_m);
        tv_marker_tabp_title_p = findViewById(R.id.tv_specctr_marker_tabp_title_p);
        tv_marker_tabp_ms = findViewById(R.id.tv_specctr_marker_tabp_ms);

        tv_marker_tabp_title_m.setTypeface(robo_light);
        tv_marker_tabp_title_p.setTypeface(robo_medium);
        tv_marker_tabp_ms.setTypeface(robo_regular);

        rl_specctr_marker_tabp_left = findViewById(R.id.rl_specctr_marker_tabp_left);
        rl_specctr_marker_tabp_right = findViewById(R.id.rl_specctr_marker_tabp_right);
        rl_specctr_marker_tabp_peak = findViewById(R.id.rl_specctr_marker_tabp_peak);

        // Each finder calls the next one in turn. Calling one of the later finders directly skips
        // the ones before it.
        findPeakComponents();
    }


    /**
     * Binds the peak panel rows and labels, then continues to the limit panel.
     */
    private void findPeakComponents() {

        rl_peak_ActiveM = findViewById(R.id.rl_specctrl_peak_child_ActiveM);
        rl_peak_ps = findViewById(R.id.rl_specctrl_peak_child_ps);
        rl_peak_np = findViewById(R.id.rl_specctrl_peak_child_np);
        rl_peak_npr = findViewById(R.id.rl_specctrl_peak_child_npr);
        rl_peak_npl = findViewById(R.id.rl_specctrl_peak_child_npl);
        rl_peak_ms = findViewById(R.id.rl_specctrl_peak_child_ms);
        rl_peak_ap = findViewById(R.id.rl_specctrl_peak_child_ap);

        iv_peak_exit = findViewById(R.id.iv_specctrl_btm_peak_exit);
        tv_peak_title = findViewById(R.id.tv_specctrl_peak_title);
        tv_peak_activeM = findViewById(R.id.tv_specctrl_peak_child_activeM);
        tv_peak_ps = findViewById(R.id.tv_specctrl_peak_child_ps);
        tv_peak_np = findViewById(R.id.tv_specctrl_peak_child_np);
        tv_peak_npr = findViewById(R.id.tv_specctrl_peak_child_npr);
        tv_peak_npl = findViewById(R.id.tv_specctrl_peak_child_npl);
        tv_peak_ms = findViewById(R.id.tv_specctrl_peak_child_ms);
        tv_peak_ap = findViewById(R.id.tv_specctrl_peak_child_ap);

        tv_peak_title.setTypeface(robo_medium);
        tv_peak_activeM.setTypeface(robo_medium);
        tv_peak_ps.setTypeface(robo_regular);
        tv_peak_np.setTypeface(robo_regular);
        tv_peak_npr.setTypeface(robo_regular);
        tv_peak_npl.setTypeface(robo_regular);
        tv_peak_ms.setTypeface(robo_regular);
        tv_peak_ap.setTypeface(robo_regular);

        // This takes its id from the same "ap" row as tv_peak_ap, so it is the image half of that
        // row.
        iv_peak_always = findViewById(R.id.iv_specctrl_peak_child_ap);

        findLimitComponents();

    }

    /**
     * Binds the limit panel and continues to the measure panel.
     */
    private void findLimitComponents() {

        iv_limit_exit = findViewById(R.id.iv_specctrl_btm_limit_exit);
        iv_limit_switch = findViewById(R.id.iv_specctrl_limit_switch);

        rl_limit_edit = findViewById(R.id.rl_specctrl_limit_edit);
        rl_limit_edit_btn = findViewById(R.id.rl_specctrl_limit_edit_detail);
        tv_limit_title = findViewById(R.id.tv_specctrl_limit_title);
        tv_limit_value = findViewById(R.id.tv_specctrl_limit_value);
        tv_limit_dbm = findViewById(R.id.tv_specctrl_limit_dbm);

        tv_limit_title.setTypeface(robo_medium);
        tv_limit_value.setTypeface(robo_medium);
        tv_limit_dbm.setTypeface(robo_regular);

        // INVISIBLE rather than GONE keeps the edit area's space reserved, so the limit row does
        // not shift when it appears.
        rl_limit_edit.setVisibility(View.INVISIBLE);
        findMeasureComponents();
    }


    /**
     * Binds the measure and sweep views, then hands off to the sensitivity finder as the last step
     * of the chain.
     */
    private void findMeasureComponents() {

        iv_measure_exit = findViewById(R.id.iv_specctrl_btm_measure_exit);
        rl_measure_rssi = findViewById(R.id.rl_specctrl_measure_rssi);
        rl_measure_chp = findViewById(R.id.rl_specctrl_measure_chp);
        rl_measure_max = findViewById(R.id.rl_specctrl_measure_max);
        rl_measure_bw = findViewById(R.id.rl_specctrl_measure_bw);
        tv_measure_title = findViewById(R.id.tv_specctrl_measure_title);
        tv_measure_rssi = findViewById(R.id.tv_specctrl_measure_rssi);
        tv_measure_chp = findViewById(R.id.tv_specctrl_measure_chp);
        tv_measure_max = findViewById(R.id.tv_specctrl_measure_max);
        tv_measure_bw_value = findViewById(R.id.tv_specctrl_measure_bw_value);

        tv_measure_title.setTypeface(robo_medium);
        tv_measure_rssi.setTypeface(robo_medium);
        tv_measure_chp.setTypeface(robo_medium);
        tv_measure_max.setTypeface(robo_medium);
        tv_measure_bw_value.setTypeface(robo_light);

        rl_measure_tracking = findViewById(R.id.rl_specctrl_measure_tracking);
        tv_measure_tracking_value = findViewById(R.id.tv_specctrl_measure_tracking_value);

        tv_measure_tracking_value.setTypeface(robo_light);

        rl_measure_tabt_title_t = findViewById(R.id.rl_specctr_measure_tabt_title_t);
        rl_measure_tabt_title_bw = findViewById(R.id.rl_specctr_measure_tabt_title_bw);
        rl_measure_tabbw_title_t = findViewById(R.id.rl_specctr_measure_tabbw_title_t);
        rl_measure_tabbw_title_bw = findViewById(R.id.rl_specctr_measure_tabbw_title_bw);
        rl_measure_tracking_left = findViewById(R.id.rl_specctr_measure_tabt_tracking_left);
        rl_measure_tracking_right = findViewById(R.id.rl_specctr_measure_tabt_tracking_right);

        iv_sweep_switch = findViewById(R.id.iv_specctrl_freq_sweep);

        tv_sweep_title = findViewById(R.id.tv_specctrl_freq_child_sweep);
        tv_sweep_title.setTypeface(robo_medium);


        // This is the end of the binding chain that findMarkerComponents starts.
        findSensitivityComponents();
    }

    /**
     * Sets up the views for the sensitivity section of the spectrum control screen:
     * looks up each widget by its resource id, applies fonts, and sets initial visibility.
     */
    private void findSensitivityComponents() {
        // Each lookup returns null when the id is not in the current content view, so the layout
        // must already be set. A cast throws if the layout declares a different widget type for
        // that id.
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
        // The RBW auto indicator starts hidden on every call, whatever state it had before.
        iv_sensitivity_rbw_auto.setVisibility(View.GONE);

        tv_sensitivity_mode_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_title);
        tv_sensitivity_mode = (TextView) findViewById(R.id.tv_specctrl_sensitivity_mode);
        tv_sensitivity_span_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_span);
        tv_sensitivity_rbw_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_rbw);
        tv_sensitivity_atten_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_atten);
        tv_sensitivity_preamp_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_preamp);
        tv_sensitivity_sweep_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_sweep);
        tv_sensitivity_apply = (TextView) findViewById(R.id.tv_specctrl_btm_sensitivity_apply);

        // The fonts are read at call time, so robo_medium and robo_light must be loaded before
        // this method runs. Title and apply labels use the medium weight.
        tv_sensitivity_mode_title.setTypeface(robo_medium);
        tv_sensitivity_mode.setTypeface(robo_medium);
        tv_sensitivity_span_title.setTypeface(robo_medium);
        tv_sensitivity_rbw_title.setTypeface(robo_medium);
        tv_sensitivity_atten_title.setTypeface(robo_medium);
        tv_sensitivity_preamp_title.setTypeface(robo_medium);
        tv_sensitivity_sweep_title.setTypeface(robo_medium);
        tv_sensitivity_apply.setTypeface(robo_medium);

        // The value fields sit under ids ending in "1", separate from the title ids above, and use
        // the light weight so values read differently from their titles.
        tv_sensitivity_span = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_span1);
        tv_sensitivity_rbw = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_rbw1);
        tv_sensitivity_atten = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_atten1);
        // These three are the only value fields styled here. Mode and the switch rows use their
        // own widgets.
        tv_sensitivity_span.setTypeface(robo_light);
        tv_sensitivity_rbw.setTypeface(robo_light);
        tv_sensitivity_atten.setTypeface(robo_light);

        // Bandwidth choices that end in k or m. Their visibility is not touched here, so it comes
        // from the layout or from other code.
        rl_sensitivity_bwV_auto = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_auto);
        rl_sensitivity_bwV_1k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1k);
        rl_sensitivity_bwV_3k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3k);
        rl_sensitivity_bwV_10k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_10k);
        rl_sensitivity_bwV_30k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_30k);
        rl_sensitivity_bwV_100k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_100k);
        rl_sensitivity_bwV_300k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_300k);
        rl_sensitivity_bwV_1m = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1m);
        rl_sensitivity_bwV_3m = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3m);

        // Bandwidth choices without a k or m suffix. Unlike the row above, they are forced visible
        // below on every call.
        rl_sensitivity_bwV_1 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1);
        rl_sensitivity_bwV_3 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3);
        rl_sensitivity_bwV_10 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_10);
        rl_sensitivity_bwV_30 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_30);
        rl_sensitivity_bwV_100 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_100);
        rl_sensitivity_bwV_300 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_300);

        // These three are only bound here, with no visibility change.
        rl_sensitivity_bwV_240k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_240k);
        rl_sensitivity_bwV_120k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_120k);
        rl_sensitivity_bwV_60k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_60k);

        // This method never assigns the rl_bwV_* fields, so they must already hold views when it
        // runs, or each call here throws a NullPointerException.
        rl_bwV_1.setVisibility(View.VISIBLE);
        rl_bwV_3.setVisibility(View.VISIBLE);
        rl_bwV_10.setVisibility(View.VISIBLE);
        rl_bwV_30.setVisibility(View.VISIBLE);
        rl_bwV_100.setVisibility(View.VISIBLE);
        rl_bwV_300.setVisibility(View.VISIBLE);

        // These calls undo any earlier hiding of these rows each time the section is set up.
        rl_sensitivity_bwV_1.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_3.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_10.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_30.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_100.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_300.setVisibility(View.VISIBLE);
        specControlMenu = (HorizontalScrollView) findViewById(R.id.scrollview_specctrl);

        // Runs last, after every sensitivity view and the scroll menu are bound.
        findGatedSweepComponents();
    }

    /**
     * Binds every gated sweep view and sets its starting state. Must run after the content view is
     * set, or findViewById returns null and the first dereference throws. robo_light and
     * robo_medium are read at call time, so assign them first; assigning them later does not
     * restyle these views.
     */
    private void findGatedSweepComponents() {
        // Spinner entries come from the TDDTech string array, with each row drawn by the
        // spinner_item layout.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
                (this, R.array.TDDTech, R.layout.spinner_item);
        spinner_tdd_tech = (Spinner) findViewById(R.id.sp_specctrl_tdd_child_stdsignal);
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

        rl_tdd_gatedsweep_status = (RelativeLayout) findViewById(R.id.rl_specCtl_gatedsweep_status_icon);
        // The status icon starts hidden.
        rl_tdd_gatedsweep_status.setVisibility(View.GONE);

        tv_tdd_mode_title = (TextView) findViewById(R.id.tv_specctrl_tdd_gated_sweep);
        tv_tdd_stdsignal_title = (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal);
        tv_tdd_gateperoid_title = (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod);
        tv_tdd_gatedelay_title = (TextView) findViewById(R.id.tv_specctr_tdd_tabd_title_delay);
        tv_tdd_gatelength_title = (TextView) findViewById(R.id.tv_specctr_tdd_tabl_title_length);
        rl_specctrl_tdd_block = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_block);
        // The block starts hidden, as does its "_rev" counterpart further down.
        rl_specctrl_tdd_block.setVisibility(View.GONE);

        tv_tdd_stdsignal_value = (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal1);
        tv_tdd_gateperiod_value = (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod1);

        tv_tdd_gatedelay_value = (TextView) findViewById(R.id.tv_specctrl_tdd_gatedelay_value);
        tv_tdd_gatelength_value = (TextView) findViewById(R.id.tv_specctrl_tdd_gatelength_value);

        // Titles get the medium face and values get the light face. The same split is repeated for
        // the "_rev" set.
        tv_tdd_title.setTypeface(robo_medium);
        tv_tdd_mode_title.setTypeface(robo_medium);
        tv_tdd_gatedelay_title.setTypeface(robo_medium);
        tv_tdd_gatelength_title.setTypeface(robo_medium);

        tv_tdd_stdsignal_value.setTypeface(robo_light);
        tv_tdd_gateperiod_value.setTypeface(robo_light);
        tv_tdd_gatedelay_value.setTypeface(robo_light);
        tv_tdd_gatelength_value.setTypeface(robo_light);

        /// Default value initialize /
        tv_tdd_stdsignal_value.setVisibility(View.GONE);

        iv_tdd_stdsignal_switch = (ImageView) findViewById(R.id.iv_specctrl_tdd_child_stdsignal1);

        rl_tdd_sequence = (RelativeLayout) findViewById(R.id.rl_specCtl_gatedsweep_seq_popup);
        // The cast assumes the popup's parent is a RelativeLayout and throws ClassCastException
        // otherwise. The margin is in pixels, not dp, so its on-screen offset varies with screen
        // density.
        rl_tdd_sequence_layparam = (RelativeLayout.LayoutParams) rl_tdd_sequence.getLayoutParams();
        rl_tdd_sequence_layparam.leftMargin = 160;
        // Editing the params object alone does not relayout the view, so it is set back.
        rl_tdd_sequence.setLayoutParams(rl_tdd_sequence_layparam);
        rl_tdd_sequence.setVisibility(View.GONE);
        // Elevation lifts the popup's shadow and z-order, and bringToFront moves it last among its
        // siblings so it draws over them while shown.
        rl_tdd_sequence.setElevation(10);
        rl_tdd_sequence.bringToFront();

        rl_tdd_sequence_icon = (RelativeLayout) findViewById(R.id.rl_specCtl_gatedsweep_seq_icon);
        rl_specCtl_gatedsweep_seq_popup_backgound = (RelativeLayout) findViewById(R.id.rl_specCtl_gatedsweep_seq_popup_backgound);
        rl_tdd_sequence_icon_layparam = (RelativeLayout.LayoutParams) rl_tdd_sequence_icon.getLayoutParams();
        // Uses the same 160 px offset as the popup so the icon lines up with it. Change both
        // together.
        rl_tdd_sequence_icon_layparam.leftMargin = 160 ;
        rl_tdd_sequence_icon.setLayoutParams(rl_tdd_sequence_icon_layparam);
        rl_tdd_sequence_icon.setVisibility(View.GONE);

        iv_tdd_sequence_icon = (ImageView) findViewById(R.id.iv_specCtl_gatedsweep_seq_icon);

        iv_tdd_sequence_close = (ImageView) findViewById(R.id.iv_specctrl_tdd_sequence_close);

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
        // The crossing is deliberate: tv_tdd_gatelength_title2_rev binds the tabd length title,
        // and tv_tdd_gatedelay_title2_rev (below) binds the tabl delay title.
        tv_tdd_gatelength_title2_rev = (TextView) findViewById(R.id.tv_specctr_tdd_tabd_title_length_rev);
        tv_tdd_gatelength_title_rev = (TextView) findViewById(R.id.tv_specctr_tdd_tabl_title_length_rev);
        tv_tdd_gatedelay_title2_rev = (TextView) findViewById(R.id.tv_specctr_tdd_tabl_title_delay_rev);

        rl_specctrl_tdd_block_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_block_rev);
        rl_specctrl_tdd_block_rev.setVisibility(View.GONE);

        rl_specctrl_tdd_exit_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_exit_rev);

        tv_tdd_gateperiod_value_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod1_rev);

        tv_tdd_gatedelay_value_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_gatedelay_value_rev);
        tv_tdd_gatelength_value_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_gatelength_value_rev);

        tv_tdd_title_rev.setTypeface(robo_medium);
        tv_tdd_mode_title_rev.setTypeface(robo_medium);
        tv_tdd_gatedelay_title_rev.setTypeface(robo_medium);
        tv_tdd_gatelength_title_rev.setTypeface(robo_medium);


        // The "_rev" set has no standard-signal value view, so only three values get the light
        // face here.
        tv_tdd_gateperiod_value_rev.setTypeface(robo_light);
        tv_tdd_gatedelay_value_rev.setTypeface(robo_light);
        tv_tdd_gatelength_value_rev.setTypeface(robo_light);

        hscrollview_tdd_rev = (HorizontalScrollView)findViewById(R.id.hscrollview_tdd_rev);

        //ZERO SPAN TIME
        rl_tdd_dualgate = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_dualgate);
        rl_tdd_gatedelay_selection = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatedelay_selection);
        // This field has no "_rev" suffix but binds a "_rev" layout id, as do the zero-span title
        // and value below.
        rl_tdd_zerospantime = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_zerospantime_rev);
        rl_tdd_blankarea_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_blankarea_rev);
        // rl_tdd_blankarea1_rev binds the blankarea2_rev id.
        rl_tdd_blankarea1_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_blankarea2_rev);

        tv_tdd_dualgate_title = (TextView) findViewById(R.id.tv_specctrl_tdd_dualgate_title);
        tv_tdd_gatedelay_selection_title = (TextView) findViewById(R.id.tv_specctrl_tdd_delay_title);

        tv_tdd_zerospantime_title = (TextView) findViewById(R.id.tv_specctrl_tdd_zerospan_time_rev);
        tv_tdd_zerospantime_value = (TextView) findViewById(R.id.tv_specctrl_tdd_zerospan_time_value_rev);

        iv_tdd_dualgate = (ImageView) findViewById(R.id.iv_specctrl_tdd_dualgate);
        iv_tdd_gatedelay_selection = (ImageView) findViewById(R.id.iv_specctrl_tdd_delay_selection);

        // Called last, so every field bound above is already set when it runs.
        findTagsComponents();

    }

    /**
     * Must run after the layout is set: every lookup below is dereferenced straight away, and a
     * view missing from the layout throws NullPointerException.
     */
    private void findTagsComponents() {
        rl_tags_tab_title_ssbautosearch = findViewById(R.id.rl_specctrl_tags_child_title_ssbautosearch);
        rl_tags_tab_title_tddconfig = findViewById(R.id.rl_specctrl_tags_child_title_tddconfiguration);
        rl_tags_tab_title_ltetddconfig = findViewById(R.id.rl_specctrl_tags_child_title_lteconfiguration);
        rl_tags_tab_title_gatewindow = findViewById(R.id.rl_specctrl_tags_child_title_gatewidnow);
        rl_tags_ssb_autosearch = findViewById(R.id.rl_specctrl_tags_ssb_search);
        rl_tags_ssb_autosearch_stop = findViewById(R.id.rl_specctrl_tags_ssb_search_stop);
        rl_tags_search = findViewById(R.id.rl_specctrl_tags_tab2_search);
        rl_tags_search_stop = findViewById(R.id.rl_specctrl_tags_tab2_search_stop);
        rl_tags_lte_search = findViewById(R.id.rl_specctrl_tags_lte_search);
        rl_tags_lte_search_stop = findViewById(R.id.rl_specctrl_tags_lte_search_stop);
        rl_tags_ssb_frequency = findViewById(R.id.rl_specctrl_tags_child_ssb_frequency);
        rl_tags_gscn = findViewById(R.id.rl_specctrl_tags_child_gscn);
        rl_tags_uplinkslot = findViewById(R.id.rl_specctrl_tags_child_ulslot);
        rl_tags_downlinkslot = findViewById(R.id.rl_specctrl_tags_child_dlslot);
        rl_tags_uplinksymbol = findViewById(R.id.rl_specctrl_tags_child_ulsymbol);
        rl_tags_downlinksymbol = findViewById(R.id.rl_specctrl_tags_child_dlsymbol);
        rl_tags_pattern2slot = findViewById(R.id.rl_specctrl_tags_child_pattern2slot);
        rl_tags_lte_bandwidth = findViewById(R.id.rl_specctrl_tags_child_lte_bandwidth_value);
        rl_tags_slotno = findViewById(R.id.rl_specctrl_tags_child_slotno);
        rl_tags_startsymbolno = findViewById(R.id.rl_specctrl_tags_child_startsymbolno);
        rl_tags_symbolwidth = findViewById(R.id.rl_specctrl_tags_child_symbolwidth);

        iv_tags_exit = findViewById(R.id.iv_specctrl_btm_tags_exit);
        iv_tags_ssbautosearch_progress = findViewById(R.id.iv_specctrl_tags_ssb_autosearch_progress);
        iv_tags_search_progress = findViewById(R.id.iv_specctrl_tags_tab2_search_progress);
        iv_tags_lte_search_progress = findViewById(R.id.iv_specctrl_tags_ltesearch_progress);

        tv_tags_title = findViewById(R.id.tv_specctrl_tags_title);
        tv_tags_technology_title = findViewById(R.id.tv_specctrl_tags_child_technology);
        tv_tags_technology_value =  findViewById(R.id.tv_specctrl_tags_child_technology_value);
        tv_tags_ssb_frequency_value =  findViewById(R.id.tv_specctrl_tags_child_ssbfrequency_value);
        tv_tags_gscn_value =  findViewById(R.id.tv_specctrl_tags_child_gscn_value);
        tv_tags_title_ssbautosearch = findViewById(R.id.tv_specctr_tags_title_ssbautosearch);
        tv_tags_title_tddconfiguration = findViewById(R.id.tv_specctr_tags_title_tddconfiguration);
        tv_tags_title_ltetddconfiguration = findViewById(R.id.tv_specctr_tags_title_lteconfiguration);
        tv_tags_title_gatewindow = findViewById(R.id.tv_specctr_tags_title_gatewindow);
        tv_tags_ssbfrequency_title = findViewById(R.id.tv_specctrl_tags_child_ssbfrequency_title);
        tv_tags_gscn_title = findViewById(R.id.tv_specctrl_tags_child_gscn_title);
        tv_tags_pattern1_title = findViewById(R.id.tv_specctrl_tags_child_pattern1_title);
        tv_tags_pattern2_title = findViewById(R.id.tv_specctrl_tags_child_pattern2_title);
        tv_tags_uplinkslot_title = findViewById(R.id.tv_specctrl_tags_child_uplinkslot_title);
        tv_tags_downlinkslot_title = findViewById(R.id.tv_specctrl_tags_child_downlinkslot_title);
        tv_tags_downlinkslot_value = findViewById(R.id.tv_specctrl_tags_child_downlinkslot_value);
        tv_tags_uplinkslot_value = findViewById(R.id.tv_specctrl_tags_child_uplinkslot_value);
        tv_tags_downlink_symbol_value = findViewById(R.id.tv_specctrl_tags_child_downlinksymbol_value);
        tv_tags_uplink_symbol_value = findViewById(R.id.tv_specctrl_tags_child_uplinksymbol_value);
        tv_tags_pattern2slot_value = findViewById(R.id.tv_specctrl_tags_child_slot_value);
        tv_tags_slotno_value = findViewById(R.id.tv_specctrl_tags_slotno_value);
        tv_tags_startsymbolno_value = findViewById(R.id.tv_specctrl_tags_startsymbolno_value);
        tv_tags_symbolwidth_value = findViewById(R.id.tv_specctrl_tags_symbolwidth_value);
        tv_tags_lte_subframe_value = findViewById(R.id.tv_specctrl_tags_child_ltesubframe_value);
        tv_tags_lte_specialsubframe_value = findViewById(R.id.tv_specctrl_tags_child_ltespecial_value);
        tv_tags_lte_bandwidth_value = findViewById(R.id.tv_specctrl_tags_child_ltebandwidth_value);
        tv_tags_lte_bandwidth_unit = findViewById(R.id.tv_specctrl_tags_child_ltebandwidth_unit);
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

        // This list is separate from the spinner's entries, which come from the TAGSTech array
        // resource, so changing one does not change the other.
        mTAGS_TechNames.add("5G NR");
        mTAGS_TechNames.add("LTE");
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.TAGSTech, R.layout.spinner_item);
        spinner_tags_tech = findViewById(R.id.sp_specctrl_tags_child_technology);
        spinner_tags_tech.setAdapter(adapter);


        // The spinner and the plain value text share one slot; only one of them should be visible
        // at a time.
        spinner_tags_tech.setVisibility(View.VISIBLE);
        tv_tags_technology_value.setVisibility(View.GONE);
        rl_bwV_tags_1m = findViewById(R.id.rl_specctrl_bwV_child_1m);
        rl_bwV_tags_240k = findViewById(R.id.rl_specctrl_bwV_child_240k);
        rl_bwV_tags_120k = findViewById(R.id.rl_specctrl_bwV_child_120k);
        rl_bwV_tags_100k = findViewById(R.id.rl_specctrl_bwV_child_100k);
        rl_bwV_tags_60k = findViewById(R.id.rl_specctrl_bwV_child_60k);
        rl_bwV_tags_30k = findViewById(R.id.rl_specctrl_bwV_child_30k);

        rl_bwV_tags_lte_1_4m = findViewById(R.id.rl_specctrl_tags_lte_bwV_child_1_4m);
        rl_bwV_tags_lte_3m = findViewById(R.id.rl_specctrl_tags_lte_bwV_child_3m);
        rl_bwV_tags_lte_5m = findViewById(R.id.rl_specctrl_tags_lte_bwV_child_5m);
        rl_bwV_tags_lte_10m = findViewById(R.id.rl_specctrl_tags_lte_bwV_child_10m);
        rl_bwV_tags_lte_15m = findViewById(R.id.rl_specctrl_tags_lte_bwV_child_15m);
        rl_bwV_tags_lte_20m = findViewById(R.id.rl_specctrl_tags_lte_bwV_child_20m);

        rl_tags_spectrum_tagsync=findViewById(R.id.rl_tags_spectrum_tagsync);
        tv_tdd_tagssync=findViewById(R.id.tv_specCtr_spectrum_tagssync);
        iv_specCtr_back=findViewById(R.id.iv_specCtr_back);
        iv_spec_setup_save=findViewById(R.id.iv_specctrl_save);
        iv_spec_setup_load=findViewById(R.id.iv_specctrl_load);
        // Save and load are hidden on this screen but are still looked up, so any later code that
        // touches them finds a view rather than null.
        iv_spec_setup_save.setVisibility(View.GONE);
        iv_spec_setup_load.setVisibility(View.GONE);

        // Runs last so the TAGS views are bound before the toolbar and chart views are set up.
        findChartComponents();
    }

    private void findChartComponents(){
        // Must be a Toolbar; setSupportActionBar throws IllegalStateException if the theme already
        // supplies an action bar.
        mToolbar =  findViewById(R.id.spec_toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.background));
        setSupportActionBar(mToolbar);
        // Non-null here only because setSupportActionBar has just installed the toolbar.
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        Window window = getWindow();
        // Without this flag the window does not draw the status bar background, and
        // setStatusBarColor has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#FF31054A"));

        rl_spc_chp_bar_parent = (RelativeLayout) findViewById(R.id.rl_spc_chp_bar_parent);
        rl_spc_chp_bar = (RelativeLayout) findViewById(R.id.rl_spc_chp_bar);
        ib_left = (ImageButton) findViewById(R.id.ib_left);
        ib_right = (ImageButton) findViewById(R.id.ib_right);

        rl_btminfo1_start = findViewById(R.id.rl_btminfo1_start);
        rl_btminfo2_center = findViewById(R.id.rl_btminfo2_center);
        rl_btminfo3_stop = findViewById(R.id.rl_btminfo3_stop);
        rl_btminfo4_span = findViewById(R.id.rl_btminfo4_span);
        rl_btminfo5_rbw = findViewById(R.id.rl_btminfo5_rbw);
        rl_btminfo6_atten = findViewById(R.id.rl_btminfo6_atten);
        rl_btminfo6_autopreamp = findViewById(R.id.rl_btminfo6_autopreamp);
        rl_btminfo7_preamp = findViewById(R.id.rl_btminfo7_preamp);
        rl_btminfo8_preamp2 = findViewById(R.id.rl_btminfo8_preamp2);

        // This method does not look up tv_amp_exoff1, so it must already hold a view when this
        // runs.
        tv_amp_exoff1.setTypeface(robo_regular);

        ll_specctl_ampscale = (LinearLayout)findViewById(R.id.ll_specctl_amp);

        // These labels come from resources and follow the device locale.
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
        // From here on the labels are fixed literals, so they stay in English whatever the locale.
        STR_EXTOFFMODE = "Ext.Off Mode";
        STR_ATTENMODE = "Attenuation Mode";
        STR_RBWMODE = "RBW Mode";
        STR_VBWMODE = "VBW Mode";
        STR_SWEEP = "Sweep Mode";
        STR_TAGS_SPAN="TAGS Span";
        STR_TAGS_SSBPERIODICITY="SSB Periodicity";
        STR_TAGS_SSBFREQUENCY="SSB Frequency";
        STR_TAGS_GSCN="GSCN";
        STR_TAGS_DOWNSLOT="Downlink Slot";
        STR_TAGS_UPSLOT="Uplink Slot";
        STR_TAGS_DOWNSYMBOL="Downlink Symbol";
        STR_TAGS_UPSYMBOL="Uplink Symbol";
        STR_TAGS_PATTERN2SLOT="Pattern2 Slot";
        STR_TAGS_SLOTNO="Slot No";
        STR_TAGS_STARTSYMBOLNO="Start Symbol No";
        STR_TAGS_SYMBOLWIDTH="Symbol Width";
        STR_TAGS_SUBFRAME="Subframe";
        STR_TAGS_SPECIALSUBFRAME="Special Subframe";
        STR_TAGS_BANDWIDTH="Bandwidth";
    }

    // Accepts integer or decimal text; decimals are truncated, anything else gives 0
    private static long parseLongSafe(String value) {
        // Null and empty give 0, which looks the same as a real "0"; callers cannot tell a missing
        // value from zero.
        if (value == null || value.isEmpty()) return 0L;
        try {
            // The integer path runs first because it is exact over the whole long range; a double
            // holds integers exactly only up to 2^53, so "9007199254740993" would come back as
            // 9007199254740992 through the second path.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            try {
                // The cast truncates toward zero and saturates: "12.9" gives 12, "-12.9" gives
                // -12, "1e3" gives 1000, " 42" gives 42 because parseDouble trims whitespace,
                // "NaN" gives 0, and "9223372036854775808" gives Long.MAX_VALUE.
                return (long) Double.parseDouble(value);
            } catch (NumberFormatException e2) {
                return 0L;
            }
        }
    }

    /**
     * Lenient double parse: null, empty or unparseable text gives 0.0.
     */
    private static double parseDoubleSafe(String value) {
        if (value == null || value.isEmpty()) return 0.0;
        try {
            // Also accepts surrounding whitespace, exponents and a trailing d or f, as in "1.5f"
            // giving 1.5. "NaN" and "Infinity" pass through as NaN and Infinity rather than 0.0,
            // so callers that compare or format the result must allow for them.
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Returns the frequency at the given index across a 500-step grid from mStartFreq to
     * mStopFreq. The result is only meaningful for indices 0 to 500.
     */
    private long getFreqtolong(int index) {

        // mStartFreq, mStopFreq 주파수를 500 등분해 놓고 index 번째 의 주파수를 long 으로 반환함
        long lstart = parseLongSafe(mStartFreq);
        long lstop = parseLongSafe(mStopFreq);

        // Integer division truncates the step, so index 500 can land short of mStopFreq. With the
        // defaults, (11000000 - 9900000) / 500 = 2200 Hz, and index 250 gives 10450000.
        long lstep = (lstop - lstart)/500L;
        long freq = lstart + (lstep*index);

        return  freq;
    }

    /**
     * Maps an RBW/VBW value in Hz, given as an exact integer string, to its display label. Any
     * other string, such as "1000.0", returns "".
     */
    public String convertBwValueToLabel(String s) {
        switch (s) {
            case "1":
                return "1 Hz";
            case "3":
                return "3 Hz";
            case "10":
                return "10 Hz";
            case "30":
                return "30 Hz";
            case "100":
                return "100 Hz";
            case "300":
                return "300 Hz";
            case "1000":
                return "1 kHz";
            case "3000":
                return "3 kHz";
            case "10000":
                return "10 kHz";
            case "30000":
                return "30 kHz";
            case "60000":
                return "60 kHz";
            case "100000":
                return "100 kHz";
            case "120000":
                return "120 kHz";
            case "240000":
                return "240 kHz";
            case "300000":
                return "300 kHz";
            case "1000000":
                return "1 MHz";
            case "3000000":
                return "3 MHz";
            default:
                return "";
        }
    }


    /**
     * The unit match is case-sensitive. "Hz" and any unrecognized unit return the value unchanged.
     * For example, 2.4 with "GHz" gives 2400000000.
     */
    private static BigDecimal scaleByUnit(BigDecimal value, String unit) {
        switch (unit) {
            case "kHz":   return value.multiply(KHZ);
            case "MHz":   return value.multiply(MHZ);
            case "GHz":  return value.multiply(GHZ);
            default:      return value; // "Hz" etc.
        }
    }


    /**
     * Does nothing unless the view's layout params support margins. requestLayout makes the new
     * margins take effect.
     */
    private void setMargins (View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    private Point getResolution() {
        Point point = new Point();
        Display display = getWindowManager().getDefaultDisplay();  // use getWindowManager on Activity
        // getRealSize includes areas taken by system bars, unlike getSize.
        display.getRealSize(point);
        return point;
    }

    // SCPI name of the TDD standard signal: 1 = WiMAX, 2 = NR5G, otherwise LTE
    private String scpiStdSignalName(int signal) {
        switch (signal) {
            case 1:  return "WiMAX";
            case 2:  return "NR5G";
            default: return "LTE";
        }
    }

    /**
     * Any non-zero sensitivity selects the "high_" prefix.
     */
    private static String sensitivityPrefix(int sensitivity) {
        return sensitivity == 0 ? "normal_" : "high_";
    }

    // Default zero span time (ms) for the TDD standard signal
    private String stdZeroSpanMs(int signal) {
        switch (signal) {
            case 1:  return "5";
            case 2:  return "20";
            default: return "10";
        }
    }

    /**
     * Index 3, and any index outside 0 to 5, falls through to "Bandwidth10".
     */
    public String getTAGS_LTEBandwidth(int index) {
        switch (index) {
            case 0:  return "Bandwidth14";
            case 1:  return "Bandwidth3";
            case 2:  return "Bandwidth5";
            case 4:  return "Bandwidth15";
            case 5:  return "Bandwidth20";
            default: return "Bandwidth10";
        }
    }


    /**
     * Applies a saved setup file in three stages. It parses the file and sends the settings to the
     * instrument in the background, stores any TDD gate values in preferences, then updates the
     * activity fields and chart on the main thread.
     */
    private class LoadSetupTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog asyncDialog;
        String loadedScale = "";
        String loadedSweepMode = "";
        String loadedLimit = null;
        String loadedMeasureMode = null;
        String loadedMeasureBW = null;
        String loadedVBWRBW = null;
        String loadedAverage = null;
        String loadedGatedSignalType = null;
        Boolean loadedDualGate = null;
        String loadedGatePeriod = null;
        Boolean loadedGatePeriodManual = null;
        String loadedGateZeroSpanTime = null;
        String loadedGateDelay = null;
        String loadedGateDelay2nd = null;
        String loadedGateLength = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 핸들러 사용해서 딜레이 붙이기
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    asyncDialog = ProgressDialog.show(mContext, null, null, true, false);
                    asyncDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    asyncDialog.setContentView(R.layout.progress_layout);
                    asyncDialog.setCancelable(false);
                }
            }, 0);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                SpectrumSetupParser parser = new SpectrumSetupParser();

                parser.parsing(mSetupFileRoot + "/" + mLoadFilename);

                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl","send setup filename = " + mSetupFileRoot + "/" + mLoadFilename);

                String freq = parser.getCenterFreq();
                String span = parser.getSpan();
                String ref = parser.getRefLevel();
                loadedScale = parser.getScale();
                loadedLimit = parser.getLimit();
                loadedMeasureMode = parser.getMeasureMode();
                loadedMeasureBW = parser.getMeasureBW();

                String preamp = parser.getPreamp1();
                String attenuation = parser.getAtten();
                String extOffsetValue = parser.getExtOffset();
                String extOffsetMode = parser.getExtOffsetMode();  // "On" / "Off" string

                // When the mode is missing, derive it from whether the offset is non-zero.
                if (extOffsetMode == null) {
                    extOffsetMode = (Double.parseDouble(extOffsetValue) == 0) ? "Off" : "On";
                }

                String rbw = parser.getRBW();
                String vbw = parser.getVBW();
                loadedSweepMode = parser.getSweepMode();
                String sweep = "";
                loadedVBWRBW = parser.getVBWRBW();

                loadedAverage = parser.getAverage();
                loadedGatedSignalType = parser.getGatedSignalType();

                String sDualGate = parser.getDualGate();
                if (sDualGate != null) {
                    String v = sDualGate.trim();
                    // Only "On" (any case) or "1" count as dual gate. Every other value is stored
                    // as false.
                    loadedDualGate = (v.equalsIgnoreCase("On") || v.equals("1"));
                }
                loadedGatePeriod = parser.getGatePeriod();
                String sGatePeriodMode = parser.getGatePeriodMode();
                if (sGatePeriodMode != null) {
                    String v = sGatePeriodMode.trim();
                    // Only "1" or "Manual" (any case) select the manual period. Every other value
                    // is stored as false.
                    loadedGatePeriodManual = (v.equals("1") || v.equalsIgnoreCase("Manual"));
                }
                loadedGateZeroSpanTime = parser.getGateZeroSpanTime();
                loadedGateDelay = parser.getGateDelay();
                loadedGateDelay2nd = parser.getGateDelay2nd();
                loadedGateLength = parser.getGateLength();

                settle(50);
                // Frequencies are sent in MHz. Grouping is off so large values carry no
                // separators, and the default NumberFormat keeps at most 3 fraction digits. For
                // example, 2400000000 Hz becomes "2400" and 1234567 Hz becomes "1.235".
                NumberFormat formatter = NumberFormat.getInstance();
                formatter.setGroupingUsed(false);
                freq = formatter.format(Double.parseDouble(freq)/1e6);
                span = formatter.format(Double.parseDouble(span)/1e6);

                mScpi.setCenterFrequency(freq);
                mScpi.setSpan(span);
                mScpi.setReferenceLevel(ref);
                mScpi.setScaleDiv(loadedScale);
                settle(10);
                mScpi.setPreamp(preamp);
                mScpi.setAttenuation(attenuation);
                settle(10);
                // Only "0" and "1" map to a sweep name. Any other value leaves sweep empty, and
                // the empty string is what gets sent.
                if ("0".equals(loadedSweepMode))
                    sweep = "Normal";
                else if ("1".equals(loadedSweepMode))
                    sweep = "Fast";
                mScpi.setExternalOffset(extOffsetValue);
                mScpi.setExternalOffsetMode(extOffsetMode);
                // Both manual modes are sent before the ratio and the explicit RBW/VBW values.
                mScpi.setRbwManual();
                mScpi.setVbwManual();
                if (loadedVBWRBW != null) mScpi.setVbwRbw(loadedVBWRBW);
                // The setup file stores RBW and VBW in MHz, so the unit is appended here.
                mScpi.setRbw(rbw + " MHz");
                mScpi.setVbw(vbw + " MHz");
                mScpi.setSweepMode(sweep);
                settle(10);
                if (loadedAverage != null) {
                    mScpi.setAverage(loadedAverage);
                }
                settle(10);

                // Skip the gate block when the setup file carries no TDD gate settings.
                boolean hasAnyGateParam =
                        loadedGatedSignalType    != null
                                || loadedDualGate        != null
                                || loadedGatePeriod      != null
                                || loadedGatePeriodManual!= null
                                || loadedGateZeroSpanTime != null
                                || loadedGateDelay       != null
                                || loadedGateDelay2nd    != null
                                || loadedGateLength      != null;

                if (hasAnyGateParam) {
                    SharedPreferences sp =
                            PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor editor = sp.edit();
                    if (loadedGatedSignalType != null) {
                        // Unknown or differently spelled names fall back to 0, the same code
                        // scpiStdSignalName turns back into "LTE".
                        String gst = loadedGatedSignalType.trim();
                        int code = 0;
                        if      (gst.equalsIgnoreCase("WiMAX")) code = 1;
                        else if (gst.equalsIgnoreCase("NR5G"))  code = 2;
                        editor.putString("tdd_stdsignal", String.valueOf(code));
                    }
                    if (loadedDualGate != null) {
                        editor.putBoolean("tdd_dualgate", loadedDualGate);
                    }
                    if (loadedGatePeriod != null) {
                        editor.putString("tdd_period", loadedGatePeriod);
                    }
                    if (loadedGatePeriodManual != null) {
                        editor.putBoolean("tdd_period_automan", loadedGatePeriodManual);
                    }
                    if (loadedGateZeroSpanTime != null) {
                        editor.putString("tdd_zero_span_time", loadedGateZeroSpanTime);
                    }
                    if (loadedGateDelay != null) {
                        editor.putString("tdd_delay", loadedGateDelay);
                    }
                    if (loadedGateDelay2nd != null) {
                        editor.putString("tdd_delay2nd", loadedGateDelay2nd);
                    }
                    if (loadedGateLength != null) {
                        editor.putString("tdd_length", loadedGateLength);
                    }
                    // apply() updates the in-memory preferences at once, so the reload below
                    // already sees these values.
                    editor.apply();

                    // Reload the mTDD_* fields from the stored preferences.
                    loadTDDGateSettings();

                    // In gated sweep, send the gate settings to the instrument.
                    if (mTDD_GatedSweepMode || mTDD_GatedSweepActive) {
                        // The standard default zero span time goes first, ahead of the signal
                        // type. The stored value sent a few lines later then replaces it.
                        mScpi.setGateZeroSpanTime(stdZeroSpanMs(mTDD_StdSignal));
                        settle(500);
                        mScpi.setGatedSignalType(scpiStdSignalName(mTDD_StdSignal));
                        settle(500);
                        mScpi.setGatePeriod(mTDD_GatePeriod);
                        mScpi.setGatePeriodMode(mTDD_StdManual);
                        mScpi.setGateZeroSpanTime(mTDD_ZeroSpanTime);
                        mScpi.setDualGate(mTDD_DualGated);
                        mScpi.setGateLength(mTDD_GateLength);
                        mScpi.setGateDelay1st(mTDD_GateDelay1st);
                        mScpi.setGateDelay2nd(mTDD_GateDelay2nd);

                        syncGatedSweepSetup("LoadSetupTask.doInBackground", 1000L);
                    }
                }
            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "load setup failed = " + e);
                return false;
            }
            return true;
        }


        @Override
        protected void onCancelled(Boolean aBoolean) {
            if (asyncDialog != null) asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (asyncDialog != null) asyncDialog.dismiss();
            // A failed load leaves the screen as it was.
            if (result == null || !result) return;
            boolean mChanged = false;

            // A new scale division clears the chart's min/max so the axis is recomputed.
            if (!mScale.equals(loadedScale)) {
                mSpectrumChartService.setMin_reset();
                mSpectrumChartService.setMax_reset();
                mScale = loadedScale;
                mSpectrumSetupData.setnScaleDiv(mScale);
                mChanged = true;
            }
            if (!java.util.Objects.equals(mSweep, loadedSweepMode)) {
                mSweep = loadedSweepMode;
                mSpectrumSetupData.setnSweepMode(mSweep);
                mChanged = true;
            }
            if (loadedVBWRBW != null && !mVBWRBW.equals(loadedVBWRBW)) {
                mVBWRBW = loadedVBWRBW;
                mSpectrumSetupData.setnVBWRBW(mVBWRBW);
                mChanged = true;
            }
            if (loadedAverage != null && !mAverage.equals(loadedAverage)) {
                mAverage = loadedAverage;
                mSpectrumSetupData.setnAverage(mAverage);
                mChanged = true;
            }
            // The chart is redrawn once, and only if at least one of the four values changed.
            if (mChanged) updateChart(mSpectrumSetupData);

            if (loadedGatedSignalType != null || loadedDualGate != null
                    || loadedGatePeriod != null || loadedGatePeriodManual != null
                    || loadedGateZeroSpanTime != null || loadedGateDelay != null
                    || loadedGateDelay2nd != null || loadedGateLength != null) {
                UpdateTddSetting();
            }

            if (loadedMeasureMode != null) {
                mMeasureMode = Integer.parseInt(loadedMeasureMode);
            }
            if (loadedMeasureBW != null) {
                // The file stores the measure bandwidth in MHz, while mMeasureBW holds Hz. For
                // example, "5" becomes 5000000.0f.
                mMeasureBW = (float)(Double.parseDouble(loadedMeasureBW) * 1e6);
            }
            if (loadedMeasureMode != null || loadedMeasureBW != null) {
                refreshMeasureMode();
            }
            // One loaded limit overwrites all four power limits and switches all four limit lines
            // on.
            if (loadedLimit != null) {
                mPowerLimit_current = Integer.parseInt(loadedLimit);
                mPowerLimit_rssi = mPowerLimit_current;
                mPowerLimit_chp = mPowerLimit_current;
                mPowerLimit_peak = mPowerLimit_current;

                mPowerLimit_line_current = true;
                mPowerLimit_line_rssi = true;
                mPowerLimit_line_chp = true;
                mPowerLimit_line_peak = true;

                tv_limit_value.setText(String.valueOf(mPowerLimit_current));
                mSpectrumChartService.setLimitline(mPowerLimit_current);
                setRefreshLimitLine();
                mSpectrumChartService.refreshChart();
            }
        }
    }


    // Gated sweep (TDD mode): background tasks that leave and enter the gated sweep
    private class StopGatedSweep extends AsyncTask<Void, Integer, Boolean> {

        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            mTDD_GatedSweepTransitioning = true;
            mSpectrumChartService.clearAllGateSeries();

            rl_tdd_sequence_icon.setVisibility(View.GONE);
            rl_tdd_sequence.setVisibility(View.GONE);

            // The TDD flags and gate settings are saved on the UI thread before any background
            // work starts.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            editor.putBoolean("tdd_seq_enable", mTDD_SeqPopEnabled);
            editor.putBoolean("tdd_gatedsweep", mTDD_GatedSweepActive);
            editor.apply();
            saveTDDGateSettings();
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd prefs saved, span = " + mSpan + ", std signal = " + mTDD_StdSignal
                    + ", gate delay = " + mTDD_GateDelay1st + ", gate length = " + mTDD_GateLength
                    + ", gate period = " + mTDD_GatePeriod + ", gated sweep = " + mTDD_GatedSweepActive);
            // The progress dialog is created only when the gated sweep is not active, so
            // asyncDialog stays null otherwise.
            if(!mTDD_GatedSweepActive){
                asyncDialog = new ProgressDialog(mContext);
                asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                asyncDialog.setCancelable(false); // Prevent cancel by User.
                asyncDialog.setMessage(getResources().getString(R.string.stopgatedsweep));
                asyncDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // When the gated sweep is active the background step does nothing, and onPostExecute
            // still resets the screen.
            if(!mTDD_GatedSweepActive) {
                mTDD_GatedSweepMode = false;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                editor.putBoolean("tdd_gatedsweep_mode", mTDD_GatedSweepMode);
                editor.apply();

                // The chart schedule and trace feed are stopped and mStatusConnected cleared
                // before the mode switch; both restart inside runAndWait below.
                stopChartSchedule();
                mInstrument.stopTrace();
                mStatusConnected = false;

                // Grouping is off so 1500 MHz is sent as "1500", not "1,500". The decimal
                // separator follows the default locale, and results keep six fraction digits, so
                // 1234567 Hz becomes "1.234567" and a 300 Hz VBW "0.0003". A non-numeric field
                // throws NumberFormatException here.
                NumberFormat nf = NumberFormat.getInstance();
                nf.setGroupingUsed(false);
                nf.setMaximumFractionDigits(6);
                String span_text = nf.format(Double.parseDouble(mSpan) / 1_000_000);
                String rbw_text = nf.format(Double.parseDouble(mRBW) / 1_000_000);
                String vbw_text = nf.format(Double.parseDouble(mVBW) / 1_000_000);
                String ctr_text = nf.format(Double.parseDouble(mCenterFreq) / 1_000_000);
                // The instrument mode is moved first, then the current settings are synced into
                // the new mode.
                mInstrument.moveInterferenceAnalyzer();
                mScpi.syncupIAwithSA(span_text, rbw_text, mRBWMode, vbw_text, mVBWMode, mAverage,
                        mVBWRBW, ctr_text, mRefLevel, mScale, mPreamp, mAtten, mExtOff, mExtOffMode);

                // Cleared so the spectrum setup counts as not applied after the mode change.
                mStatusSpectrumSetupApplied = false;

                runAndWait("trace-feed-start", new Runnable() {
                    public void run() {
                        try {
                            // Both tasks start the trace feed on the same port, 59153.
                            mInstrument.startTrace(traceHandler, TRACE_FEED_PORT);
                            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace feed started, port = 59153");
                            mStatusConnected = true;
                            startChartSchedule(10, 150);
                        } catch (IOException e) {
                            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "could not start the trace feed: " + e);
                            // On failure mStatusConnected stays false and the disconnect path runs
                            // instead of the chart schedule.
                            onInstrumentDisconnected();
                        }
                    }
                });
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mTDD_GatedSweepTransitioning = false;
            // Null when the dialog was never shown.
            if(asyncDialog != null) asyncDialog.dismiss();
            // refreshMeasureMode runs both before and after the one-second settle and the switch
            // of the bottom panel to child 0.
            refreshMeasureMode();
            settle(1000);
            btmFlipper.setDisplayedChild(0);
            refreshMeasureMode();
        }
    }

    private class StartGatedSweep extends AsyncTask<Void, Integer, Boolean> {

        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            mTDD_GatedSweepTransitioning = true;
            btmFlipper.setDisplayedChild(15);
            markerClearAll();
            if(!mTDD_GatedSweepActive){
                asyncDialog = new ProgressDialog(mContext);
                asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                asyncDialog.setCancelable(false); // Prevent cancel by User.
                asyncDialog.setMessage(getResources().getString(R.string.startgatedsweep));
                asyncDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "enter gated sweep, already on = " + mTDD_GatedSweepActive);
            if(!mTDD_GatedSweepActive) {
                stopChartSchedule();
                mInstrument.stopTrace();
                mStatusConnected = false;

                NumberFormat nf = NumberFormat.getInstance();
                nf.setGroupingUsed(false);
                nf.setMaximumFractionDigits(6);
                String span_text = nf.format(Double.parseDouble(mSpan) / 1_000_000);
                String rbw_text = nf.format(Double.parseDouble(mRBW) / 1_000_000);
                String vbw_text = nf.format(Double.parseDouble(mVBW) / 1_000_000);
                String ctr_text = nf.format(Double.parseDouble(mCenterFreq) / 1_000_000);
                mInstrument.moveSpectrumAnalyzerGatedSweep();
                mScpi.syncupSAwithIA(span_text, rbw_text, mRBWMode, vbw_text, mVBWMode, mAverage,
                        mVBWRBW, ctr_text, mRefLevel, mScale, mPreamp, mAtten, mExtOff, mExtOffMode);

                // The gated mode flag is persisted after the settings sync here, while
                // StopGatedSweep persists it before stopping the feed.
                mTDD_GatedSweepMode = true;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                editor.putBoolean("tdd_gatedsweep_mode", mTDD_GatedSweepMode);
                editor.apply();

                // Stored gate settings are loaded before the gate commands below, so those
                // commands send the stored values.
                loadTDDGateSettings();

                // Zero-span time is sent twice: first the value derived from the standard, then
                // the stored mTDD_ZeroSpanTime, which is the last value the instrument receives.
                mScpi.setGateZeroSpanTime(stdZeroSpanMs(mTDD_StdSignal));
                settle(500); // pause between gate commands
                mScpi.setGatedSignalType(scpiStdSignalName(mTDD_StdSignal));
                settle(500);
                mScpi.setGatePeriod(mTDD_GatePeriod);
                mScpi.setGatePeriodMode(mTDD_StdManual);
                mScpi.setGateZeroSpanTime(mTDD_ZeroSpanTime);
                mScpi.setDualGate(mTDD_DualGated);
                mScpi.setGateLength(mTDD_GateLength);
                mScpi.setGateDelay1st(mTDD_GateDelay1st);
                mScpi.setGateDelay2nd(mTDD_GateDelay2nd);
                syncGatedSweepSetup("StartGatedSweep.doInBackground", 1000);

                mStatusSpectrumSetupApplied = false;

                runAndWait("trace-feed-start", new Runnable() {
                    public void run() {
                        try {
                            mInstrument.startTrace(traceHandler, TRACE_FEED_PORT);
                            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace feed started, port = 59153");
                            mStatusConnected = true;
                            startChartSchedule(10, 150);
                        } catch (IOException e) {
                            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "could not start the trace feed: " + e);
                            onInstrumentDisconnected();
                        }
                    }
                });
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // UpdateTddSetting runs before the transitioning flag is cleared.
            UpdateTddSetting();
            mTDD_GatedSweepTransitioning = false;
            refreshMeasureMode();
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gated sweep starting, standard = " + mTDD_StdSignal + ", period = "
                    + mTDD_GatePeriod + ", delay = " + mTDD_GateDelay1st
                    + ", length = " + mTDD_GateLength + ", dual gate = " + mTDD_DualGated
                    + ", delay 2nd = " + mTDD_GateDelay2nd + ", length 2nd = " + mTDD_GateLength);
            if(asyncDialog != null) asyncDialog.dismiss();
        }
    }
}
