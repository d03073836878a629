/*
 * Holds the state of a screen that reviews saved spectrum-clearance results: trace lists and their
 * failed subsets, the map markers built from them, marker and keypad settings, colour-code
 * thresholds and cell-site overlays. Three handlers and one broadcast receiver tie the state to
 * the display. mHandler refreshes marker text and then the chart. ChpBandHandler passes messages
 * back to the activity through a weak reference. mHandler_displayeNB toggles cell-site markers on
 * the main looper. The USB receiver asks for permission when a device attaches and only shows a
 * toast when it detaches.
 */
package soltetec.viavi.com.eagleeye.History;

import android.app.ActionBar;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

import org.achartengine.GraphicalView;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener{
    /**
     * Log tag used by every Log.d call here, including those inside the receiver and the handlers.
     */
    private String TAG = "HistoryActivity_SC";
    private String mRoot = "";
    private String                  mPath = "";
    private String                  mLoadFilename = "";
    /**
     * All traces loaded from the chosen file; mTraceArray_Failed below holds the subset, and each
     * list has its own MarkerOptions list for the map.
     */
    ArrayList<Trace>                mTraceArray  = new ArrayList<Trace>();
    ArrayList<FileItem>             mFileArray = new ArrayList<FileItem>();
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();
    ArrayList<Trace> mTraceArray_Failed  = new ArrayList<Trace>();
    private ArrayList<MarkerOptions> mMarkerArray_Failed = new ArrayList<MarkerOptions>();
    private int measuremode = 0;

    final Context mContext = this;
    private ChartService_history mService;
    private GraphicalView mView;
    private int nLoadCount = 0;
    private String mScale = "10";
    private String mRefLevel = "0";
    private String conType = "wifi";
    private boolean isMaptypeOn = false;
    private int mSpectrumGraphTheme = 0;
    private String m_strLanguage;
//====Map View====
    private final int MAPTYPE_GOOGLEMAP = 0;
    private final int MAPTYPE_OSM = 1;
    private int mMapType = MAPTYPE_GOOGLEMAP;

    /**
     * One view field per map backend; both stay null until assigned, so code must check mMapType
     * before using either.
     */
    private MapView gMapVIew = null;
    private org.osmdroid.views.MapView oMapVIew = null;
    private int zoomCnt = 0;
    private int mMainViewType = 0;
    private IMap mMap;
    private String mOffMapRoot = EagleeyeUtils.PATH_EAGLE_OFFLINEMAP;
    private RelativeLayout rl_map_mapview,rl_map_spectrumhold;
    private RelativeLayout rl_map_minispec_specview,rl_map_minispec_spectrogram;
    /**
     * Values for mGPSLocationSource: 1 for the Google location API and 2 for the platform location
     * manager, with 1 as the default.
     */
    public static int LOC_SOURCE_GOOGLEAPI = 1;
    public static int LOC_SOURCE_LOCMNG = 2;
    public int                      mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;

    private boolean isMinispectrumFolded = false;
    private boolean isFullSpec = false;
    //====Action Bar====
    private CharSequence            mTitle;
    Toolbar toolbar;
    RelativeLayout rl_actionbar;
    RelativeLayout rl_mapcontrol;
    private RelativeLayout rl_specview_graph, rl_spec;
    private RelativeLayout rl_his_fabmenu;
    RelativeLayout rl_history_titleback;
    private RelativeLayout rl_history_count,rl_history_rootview;
    RelativeLayout rl_history_colorcode;
    RelativeLayout rl_specctr_btm_info,rl_peak_ActiveM;
    private LinearLayout mbottomInfoLayout;
    private ViewFlipper mapviewFlipper;
    ActionBar actionBar;
    private CharSequence            mDrawerTitle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle   mDrawerToggle;

    private int mMeasureMode = 0;
    private double mMeasureBW = 0;
    /**
     * The default of 250 is the middle index of the 501 columns set by spectroWCont (indexes 0 to
     * 500).
     */
    private int m_nTrackingPos = 250;
    /**
     * Colour-code thresholds are kept as text with poor at -130, below excellent at -70, so they
     * must be parsed before any comparison.
     */
    private String mPoor = "-130";
    private String mExcellent = "-70";
    private String mLimit = "-50";
    private String strMeasureBW = "10";
    /**
     * Frequency settings are stored as decimal strings and have to be parsed before any
     * arithmetic.
     */
    private String mStartFreq = "1000000000.0";
    private String mStopFreq = "1000000000.0";
    private String mCenterFreq = "1000000000.0";
    private String mSpan = "10000000.0";
    /**
     * Created with this activity, but the handler keeps only a weak reference to it.
     */
    private final ChpBandHandler chpbandHandler = new ChpBandHandler(this);
    private boolean isPowerLimit_line_current = true;
    /**
     * Integer form of the same -50 default that mLimit holds as text.
     */
    private int mPowerLimit_current = -50;

    View mCustomView;
    private String mOperationMode = "";
    private int m_nMarkerNo = 0;
    private int m_nMarkerPos = 0;

    //Measurement Screen
    final private int spectroWCont = 501;
    final private int spectroHCont = 100;
    private ArrayList<Integer> spectroDataList;
    TextView tv_tb_title, tv_title;
    TextView tv_specCtr_title;
    private TextView tv_failed_count, tv_failed_count_v;
    private TextView tv_total_count, tv_total_count_v;
    private RelativeLayout rl_map_minispec_control;
    private TextView tv_markerFrequency, tv_chartFrequency;
    private ImageView iv_minispec_setting;
    private TextView tv_maxdata;
    private LatLng mFirstCoordinate = null;
    private LatLng mSelectedCoordinate = null;
    private int m_nTotalCount = 0, m_nFailedCount = 0;
    private String m_strSelectedFilename = "";
    /**
     * Boxed Boolean that starts as false, so it never unboxes to a NullPointerException unless
     * null is assigned later.
     */
    private Boolean m_bFilterAllowed = false;
    private boolean isFilteredResult = false;

    //Result Popup View
    private String rpt_address = "", rpt_location = "", rpt_imagePath = "";
    private String rpt_remark = "";
    /**
     * Labels for the two operating tabs, in index order 0 and 1.
     */
    private String [] strTabs ={"Hunting","Clearing"};

    private Menu mMenu = null;

    public Typeface robo_bold;
    public Typeface robo_light;
    public Typeface robo_medium;
    public Typeface robo_regular;

    private MarkerOptions mMarker;
    private ColorBar cb;
    private RelativeLayout rl_chp_bar, rl_chp_bar_parent;
    private MarkerOptions mAzimuthMarker;
    private MarkerOptions mCellSiteMarker;
    FloatingActionsMenu fab_menu;
    private FloatingActionButton fab6_filter, fab7_cellsite, fab8_colorcode,fab9_spectrumNet;
    /**
     * Ten keypad image slots, indexes 0 to 9.
     */
    ImageView[] iv_keypad = new ImageView[10];
    private boolean mCW_graph = true;

    private RelativeLayout mbottomCurveLayout;
    private RelativeLayout mMainCurveLayout;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private int m_nChartIndex = 0;

    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    //=======Vaiables for Key Pad View ========
    private ViewFlipper btmFlipper, markerTabFlipper;
    /**
     * The marker arrays from here down all hold six slots and share an index, so slot i in each
     * array describes the same marker (0 to 5).
     */
    RelativeLayout rl_marker_m[] = new RelativeLayout[6];
    TextView tv_marker_m[] = new TextView[6];
    TextView tv_marker_m_t[] = new TextView[6];
    RelativeLayout rl_specCtl_info_marker[] = new RelativeLayout[6];
    TextView tv_specCtl_info_marker[] = new TextView[6];
    public int activeMarkerCnt = 0;
    public int activeMarkerNo = 0;
    public int priv_marker = 0;
    public int up_marker = 0;
    public int down_marker = 0;
    public int selectedMarker = 0;
    public boolean isselectedMarker = false;
    public boolean[] isMarkerEnable = new boolean[6];
    public boolean[] isMarkerActive = new boolean[6];
    public boolean[] isMarkerAlwaysPeak = new boolean[6];
    public int[] isMarkerPosition = new int[6];
    /**
     * Holds one of the MARKER_ON_* values for each marker slot, naming the trace the marker sits
     * on.
     */
    public int[] isMarkerOnGraph = new int[6];

    public final static int MARKER_ON_CW = 0;
    public final static int MARKER_ON_MIN = 1;
    public final static int MARKER_ON_MAX = 2;

    /**
     * Starts at FLIP_VIEW_PEAK (2); using this static constant before its declaration is legal
     * because it is a compile-time constant.
     */
    public int keypayCallViewno = FLIP_VIEW_PEAK;
    public int keypayType = 0;
    public String keypadTitle = "";
    public boolean keypayisFirstShow = true;
    public boolean isEnterPressed = false;
    TextView tv_keypad_title, tv_keypad_value, tv_keypad_unit;
    ImageView iv_keypad_ghz, iv_keypad_mhz, iv_keypad_khz, iv_keypad_hz, iv_keypad_dot,
            iv_keypad_del, iv_keypad_enter, iv_keypad_exit, iv_keypad_minus;
    RelativeLayout rl_keypad_title;
    SoundEffect mSound;
    String STR_MARKER_SET;
    String TRACE_CW;
    RelativeLayout rl_marker_popup, rl_marker_title;
    RelativeLayout rl_marker_tabp_title_p, rl_marker_tabp_title_m;
    RelativeLayout rl_marker_tabm_title_p, rl_marker_tabm_title_m;
    ImageView iv_marker_exit, iv_marker_popup_cw;
    TextView tv_marker_title, tv_marker_popup_cw;
    TextView tv_marker_tabp_title_p, tv_marker_tabp_title_m;
    TextView tv_marker_tabm_title_p, tv_marker_tabm_title_m;
    RelativeLayout rl_marker_tabm_start, rl_marker_tabm_center, rl_marker_tabm_stop;
    TextView tv_marker_tabm_start, tv_marker_tabm_center, tv_marker_tabm_stop;
    RelativeLayout rl_specctr_marker_tabp_left, rl_specctr_marker_tabp_peak, rl_specctr_marker_tabp_right;
    TextView tv_specctrl_marker_slidetext;
    TextView tv_marker_tabp_ms;

    //=======Vaiables for Peak Marker View ========
    public final static int FLIP_VIEW_MARKER = 0;
    public final static int FLIP_VIEW_KEYPAD = 1;
    public final static int FLIP_VIEW_PEAK = 2;
    public final static int KEYPAD_TYPE_MARKER = 18;

    RelativeLayout rl_peak_ap, rl_peak_ps, rl_peak_ms, rl_peak_np, rl_peak_npl, rl_peak_npr;
    TextView tv_peak_ap, tv_peak_ps, tv_peak_ms, tv_peak_np, tv_peak_npl, tv_peak_npr;
    TextView tv_peak_title, tv_peak_activeM,tv_peak_activeM_t;
    ImageView iv_peak_always, iv_peak_exit;
    private ImageView iv_minispec_fold, iv_minispec_full, iv_minispec_refresh;
    private RelativeLayout rl_bottom_marker_control, rl_spectrumhold;
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;
    /**
     * Marker action codes 0 to 5, from peak search through min search to always-peak.
     */
    public final static int MACTION_PEAK_SEARCH = 0;
    public final static int MACTION_NEXT_PEAK = 1;
    public final static int MACTION_NEXT_PEAK_RIGHT = 2;
    public final static int MACTION_NEXT_PEAK_LEFT = 3;
    public final static int MACTION_MIN_SEARCH = 4;
    public final static int MACTION_ALWAYS_PEAK = 5;
    Trace tracedata_forMarker = null;
    int m_PeakPosition;
    int m_CurrentIndex;
    private boolean m_bTraceEnabled = false;

    //CellSite Related
    ArrayList<CellSiteData> mCellSiteArray = new ArrayList<CellSiteData>();
    private ArrayList<MarkerOptions> mCellSiteMarkerArray = new ArrayList<MarkerOptions>();
    private ArrayList<MarkerOptions> mAzimuthMarkerArray = new ArrayList<MarkerOptions>();
    private boolean m_beNBInfoLoaded = false;
    /**
     * Cell-site and eNB sector icons stay null until they are loaded, so marker drawing has to
     * wait for them.
     */
    BitmapDrawable bd_map_cellsite = null;
    Bitmap bm_cellsite = null;
    BitmapDrawable bd_map_eNBsector = null;
    Bitmap bm_eNB = null;

    //==Color Code========
    private int screen_width, screen_height;
    EditText et_color_poor;
    EditText et_color_excellent;
    private String mCustom_Poor = "-130";
    private String mCustom_Excellent = "-70";
    TextView tv_custom_poor, tv_custom_excellent,tv_color_poor,tv_color_excellent;
    EditText et_popup_color_poor;
    EditText et_popup_color_excellent;
    ImageView iv_history_back;

    /**
     * Reacts only to USB attach and detach actions; any other action is ignored.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE ATTACHED");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
                UsbDevice device = (UsbDevice) intent
                        .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Needs mUsbManager and mPermissionIntent to be assigned before an attach
                // broadcast arrives, or this call throws a NullPointerException.
                mUsbManager.requestPermission(device, mPermissionIntent);

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE DETACHED");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Static, so every instance of this activity shares one permission PendingIntent.
     */
    private static PendingIntent mPermissionIntent;
    UsbManager mUsbManager;

    /**
     * Handles every message the same way and never reads msg.what; mService must be set before the
     * first message, or the refresh throws.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){

            // The marker text is updated first, so the chart redraw that follows shows matching
            // values.
            updateMarkerInfoTxt();
            mService.refreshChart(true);
        }
    };

    /**
     * Static nested class, so it holds no hidden reference to the activity, and a message still
     * queued after the activity is collected does not keep it alive.
     */
    static class ChpBandHandler extends Handler {
        private final WeakReference<HistoryActivity_SpectrumClearance> mActivity;

        ChpBandHandler(HistoryActivity_SpectrumClearance activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            final HistoryActivity_SpectrumClearance activity = mActivity.get();
            // When the activity has already been collected, the message is dropped without effect.
            if(activity != null){
                activity.chpband_handleMessage(msg);
            }
        }
    }

    /**
     * Simple holder for one history file entry; mode is not set by the constructor and stays null
     * until setMode is called.
     */
    private class FileItem {
        private String mode;
        private String name;
        private String date;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public FileItem(String name, String date) {
            this.name = name;
            this.date = date;
        }
    }

    // what 0: redraw the cell-site markers, 1: show them
    Handler mHandler_displayeNB = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        Log.d(TAG, "cellsite data size = " + mCellSiteArray.size());
                        // With cell sites loaded, the current markers are hidden and the flag
                        // cleared before displayCellsiteMarker(true) redraws them; with none
                        // loaded, only the flag is cleared.
                        if (mCellSiteArray.size() > 0) {
                            mMap.hideCellSiteMarker();
                            m_beNBInfoLoaded = false;
                            displayCellsiteMarker(true);
                        } else
                            m_beNBInfoLoaded = false;
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    try {
                        // Shows the existing markers and sets the flag to true only when cell-site
                        // data exists; otherwise the flag stays false.
                        if (mCellSiteArray.size() > 0) {
                            mMap.showCellSiteMarker();
                            m_beNBInfoLoaded = true;
                            displayCellsiteMarker(false);
                        } else
                            m_beNBInfoLoaded = false;
                    } catch (Exception e) {

                    }
                    // Any other value of msg.what falls through the switch and is ignored.
                    break;
            }
        }
    };
}
