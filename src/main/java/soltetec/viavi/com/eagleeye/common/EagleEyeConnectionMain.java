/*
 * Implements the launcher screen where the user chooses Wi-Fi or USB and one of three instrument
 * families ("CA4G", "CA5G", "ONA"), checks that the instrument answers, and then opens that
 * family's main menu. The connect button shows a non-cancelable progress dialog and posts a
 * delayed TIME_OUT message to the main-looper handler before starting a CheckDevice check.
 * CheckDevice reports back through the ConnectionCallback method onConnected, which validates the
 * reply name, reads the option list into the license arrays, releases the connection and starts
 * the menu activity for a result. The selected transport and family live in two fields that
 * onPause saves to default shared preferences and onResume reloads. The USB receiver is registered
 * in onResume and unregistered in onPause, so attach, detach and permission broadcasts are seen
 * only while the screen is in front.
 */
package soltetec.viavi.com.eagleeye.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Setting.SettingsActivity;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.legacy.Connect.CheckDevice;
import soltetec.viavi.com.eagleeye.legacy.Connect.network.ConnectionCallback;
import soltetec.viavi.com.eagleeye.legacy.Connect.network.DeviceInfo;
import soltetec.viavi.com.eagleeye.legacy.EagleEyeMain_Ready_ih;
import soltetec.viavi.com.eagleeye.legacy.History.HistoryActivity;
import soltetec.viavi.com.eagleeye.legacy.History.HistoryActivity_SpectrumClearance;
import soltetec.viavi.com.eagleeye.legacy.History.HistoryActivity_playback;
import soltetec.viavi.com.eagleeye.ona800.EagleEyeMain_Ready;

/**
 * The EagleEye launcher: it lets the user pick the instrument family, reach it over Wi-Fi or USB,
 * and hands off to the family's main menu once the connection succeeds.
 */
public class EagleEyeConnectionMain extends Activity implements ConnectionCallback {

    /**
     * Request code used when the update button opens the unknown-app-sources settings screen for a
     * result.
     */
    public static final int INSTALL_PACKAGES_REQUESTCODE = 1234;
    /**
     * Address of the instrument: copied from the IP field when a Wi-Fi check starts, replaced by
     * the "ipaddr" extra on a RESULT_OK return, and reloaded from preferences in onResume, where
     * "0" means nothing was saved.
     */
    private String mInstrumentIp = null;
    private final Context mContext = this;
    /**
     * Set by onConnected after an accepted reply and by a RESULT_OK return; cleared at the start
     * of each attempt, on any other result and in onPause. It gates the settings and help tiles
     * and the time-out handler.
     */
    private boolean mIsConnected = false;
    /**
     * Six option slots shared by the CA4G reader, which fills at most five, and the CA5G reader,
     * which fills up to all six; both reset every slot to false first.
     */
    private boolean[] mLicenseListLegacy = new boolean[6];
    /**
     * Eleven ONA option slots read as two groups of five, starting at index 0 and index 5; index
     * 10 is filled by the reader but lies in neither group.
     */
    private boolean[] mLicenseListONA800 = new boolean[11];
    // Connection type and target family, as the user last selected them
    private String mInstrumentConnectionType = "wifi";
    /**
     * Compared with equals against the literals "CA4G", "CA5G" and "ONA", so the spelling must
     * match exactly; the product selectors only ever store these three values.
     */
    private String mInstrumentFamily  = "ONA";
    /**
     * Trimmed firmware version from the last accepted connection, or empty when the instrument
     * sent none; saved as "FWVer" in onPause.
     */
    private String mInstrumentVersion = "";
    /**
     * Holds "true" or "false" from String.valueOf once a CA5G or ONA option list is read, and
     * stays empty until then; the CA4G reader leaves it unchanged. Forwarded as "GSSlicense".
     */
    private String mInstrumentOptionGatedSweep = "";
    /**
     * Raw option reply: the CA4G comma string as received, or the toString form of the CA5G and
     * ONA lists such as "[enabled, disabled]"; forwarded as "Devicelicense".
     */
    private String mInstrumentOptions = "";
    /**
     * Same "true"/"false" form as the gated-sweep flag, set by the same two readers and forwarded
     * as "RANTAGSEnable".
     */
    private String mInstrumentOptionRanTags = "";

    private ImageView lv_con_type;

    private TextView tv_product_type_ca5g;
    private TextView tv_product_type_ca4g;
    private TextView tv_product_type_ona800;

    // Update
    private Button btn_checkupdate;
    /**
     * Shown instead of btn_checkupdate when the "update_avail" preference is true; onResume
     * switches which of the two is visible.
     */
    private Button btn_availableupdate;
    private RelativeLayout rl_check_update;

    /**
     * Runs the update check; its listener, built in onCreate, restyles btn_checkupdate when a
     * newer version is reported.
     */
    private EagleEyeUpdater mAppUpdater;
    /**
     * The address is read from this field only for Wi-Fi; setContype hides it while USB is
     * selected, and it must be bound before setContype or hideKeyboard run.
     */
    private EditText et_ipaddr;
    private RelativeLayout rl_main_input_IP;
    private ImageView iv_main_bg;
    private RelativeLayout rl_main_bg;
// Product Layout depends on the CA4G/CA5G/ONA800

    private RelativeLayout rl_product_ca5g;
    private RelativeLayout rl_product_ca4g;
    private RelativeLayout rl_product_ona800;



    private TextView tv_connect_wifi;
    private TextView tv_connect_usb;

    private TextView tv_con_type_usb;

    /**
     * Created once in onCreate with this activity as its callback; setTargettype keeps its target
     * index in step with mInstrumentFamily before each check.
     */
    private CheckDevice mCheckDevice;

    /**
     * Replaced on every attempt and made non-cancelable, so the only ways out are the time-out or
     * error handler, an accepted reply in onConnected, or the shutdown reply in isExpectedDevice.
     */
    private ProgressDialog mDeviceConnectProgressDialog;

    private TextView tv_eagleeyemain_title;

    /**
     * Updated by the attach, detach and permission broadcasts and by the bus scan in onResume;
     * connectDevice5G refuses a Wi-Fi attempt while it is true.
     */
    private boolean mIsUSBCableConnected = false;

    private Typeface robo_light;
    private Typeface robo_medium;
    private Typeface robo_bold;
    private RelativeLayout rl_main_product;

    // USB
    private UsbManager mUsbManager;
    /**
     * Broadcast intent handed to requestPermission; the system fills in the device and grant
     * extras, which is why it is made mutable from Android 12 (API 31) on, and setPackage keeps
     * the broadcast inside this app.
     */
    private PendingIntent mPermissionIntent;
    /**
     * Custom action string carried by mPermissionIntent; the receiver matches on it to recognise
     * the permission answer.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Compared with getVendorId of each attached device in isViaviUsbAttached.
     */
    private static final int VENDOR_ID_VIAVI = 5518;

    /**
     * Set when an attempt starts and cleared by the time-out or error handler, by onConnected and
     * by the shutdown reply; while set, the connect button returns at once.
     */
    private boolean mIsConnectBtnPressed = false; // Prevents double clicking

    /**
     * Both licence flags come only from the "isIHActivate" and "isSCActivate" preferences read in
     * onResume and are forwarded to the menu activity unchanged.
     */
    private boolean mLicenseInterferenceHunting = false;
    private boolean mLicenseSpectrumClearance = false;

    /**
     * Matched in onRequestPermissionsResult, the only request code it handles.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;
    /**
     * Passed with the menu activity intent; onActivityResult treats every request code the same
     * way.
     */
    private static final int REQCODE_MAINREADYACTIVITY = 1;
    private static final String TAG = "eagleeye.common.EagleEyeConnectionMain";

    // error code to display error on the screen instead of the log
    private static final int TIME_OUT = 1001;
    private static final int CON_ERROR = 1002;
    private static final int PERM_ERROR = 1003;

    // "JD" / "CA" / "ON"
    private static final String IDN_PREFIX_CA4G       = "JD";
    /**
     * isExpectedDevice accepts a reply name when it starts with the prefix for the selected
     * family; startsWith is case-sensitive.
     */
    private static final String IDN_PREFIX_CA5G       = "CA";
    private static final String IDN_PREFIX_ONA        = "ON";
    // SCPI idn command return "BREAK" when instrument shut down
    private static final String IDN_SHUTTING_DOWN     = "BREAK";

    // mCheckDevice.setTargetType(...) indices
    private static final int TARGET_INDEX_CA4G = 0;
    /**
     * Indices passed to CheckDevice.setTargetType; setTargettype maps each family string to one of
     * them.
     */
    private static final int TARGET_INDEX_CA5G = 1;
    private static final int TARGET_INDEX_ONA  = 2;

    // Legacy license list slot positions
    // ONA option slots: the original group starts at index 0, the Denali group at index 5
    private static final int ONA_FAMILY_FIRST_SLOT     = 0;
    /**
     * Width of each ONA slot group; anyEnabled scans this many slots from the group start.
     */
    private static final int ONA_FAMILY_SLOT_COUNT     = 5;
    /**
     * Offsets added to the chosen group start: with base 5, gated sweep reads index 6, RAN tags
     * index 9 and the interference analyzer index 5.
     */
    private static final int ONA_SLOT_INTERFERENCE_ANALYZER = 0;
    private static final int ONA_SLOT_GATED_SWEEP           = 1;
    private static final int ONA_SLOT_RAN_TAGS              = 4;
    private static final int DENALI_FAMILY_FIRST_SLOT       = 5;
    /**
     * These CA5G offsets index mLicenseListLegacy directly, with no group base.
     */
    private static final int CA5G_SLOT_INTERFERENCE_ANALYZER = 0;
    private static final int CA5G_SLOT_GATED_SWEEP           = 1;
    private static final int CA5G_SLOT_RAN_TAGS              = 4;

    /**
     * Parsed with Color.parseColor each time they are used; the eight-digit forms carry an alpha
     * byte first.
     */
    private static final String COLOUR_SELECTED_LABEL   = "#500778";
    private static final String COLOUR_UPDATE_AVAILABLE = "#00A9E0";
    private static final String COLOUR_STATUS_BAR       = "#FF31054A";
    private static final String COLOUR_TRANSPARENT      = "#00000000";
    // Panel width that gets the tall layout
    private static final int PANEL_WIDTH_TALL = 2304;

    // Pause after the mode query before the connection check is finished
    private static final long MODE_QUERY_SETTLE_MS = 50;

    /**
     * Delay before the TIME_OUT message fires: the CA4G path waits 6000 ms and the CA5G and ONA
     * path waits 8000 ms.
     */
    private static final long CONNECT_TIMEOUT_CA4G_MS = 6000;
    private static final long CONNECT_TIMEOUT_5G_MS   = 8000;

    /**
     * Plays feedback sounds; the handler uses it when an attempt fails.
     */
    private SoundEffect mSound;

    // handles connect time-out and connection errors
    private final Handler mHandler_deviceCheckProgressDialog =
            new Handler(Looper.getMainLooper()) {
                // Bound to the main looper, so the USB worker thread can post results here while
                // dialog dismissal and toasts run on the UI thread. Example: a Wi-Fi CA4G attempt
                // posts TIME_OUT for 6000 ms later; if onConnected has not run by then, the dialog
                // closes, the button unlocks, the sound plays and the failure toast shows.
                // PERM_ERROR closes the dialog and plays the sound but shows no toast.
                @Override
                public void handleMessage(Message msg) {
                    // Only acts while still unconnected and the progress dialog is up
                    if (mIsConnected == false && mDeviceConnectProgressDialog != null
                            && mDeviceConnectProgressDialog.isShowing()) {
                        if (msg.what == TIME_OUT || msg.what == CON_ERROR || msg.what == PERM_ERROR) {
                            mDeviceConnectProgressDialog.dismiss();
                            mIsConnectBtnPressed = false;

                            mSound.PlaySound(0, 2);
                            if (msg.what == TIME_OUT) {
                                Toast.makeText(mContext, R.string.main_toast_con_fail, Toast.LENGTH_SHORT).show();
                            } else if (msg.what == CON_ERROR){
                            	Toast.makeText(mContext, R.string.cableReconnect, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }
            };

    /*
     * Notifications from UsbManager
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        // Registered only between onResume and onPause. An attach asks the system for permission
        // on that device, and the answer comes back here as ACTION_USB_PERMISSION through
        // mPermissionIntent.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB device attached");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
                mIsUSBCableConnected = true;

                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // call method to set up device communication
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "USB device detached");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
                mIsUSBCableConnected = false;
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks on the receiver object itself, not on the activity.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            Log.d(TAG, "USB permission granted for " + device);
                            mIsUSBCableConnected = true;
                            // A granted permission switches the screen to USB even if Wi-Fi was
                            // selected, then refreshes both the transport labels and the target
                            // highlight.
                            mInstrumentConnectionType = "usb";
                            setContype();
                            setTargettype();
                        }
                    } else {
                        Toast.makeText(mContext, "Permission denied for USB device", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "USB permission denied for " + device);
                    }
                }
            }
        }
    };

    /**
     * Order matters: window features before setContentView, typefaces before bindViews, views
     * before the setup methods, and CheckDevice before setTargettype; mUsbManager is made last but
     * before onResume, which scans the bus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // applyWindowFlags calls requestFeature, which Android accepts only before setContentView
        // adds content.
        applyWindowFlags();
        setContentView(R.layout.eagleeyemain_rev);
        applyFullscreen();
        // set fonts
        robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        // The three typefaces are fields because bindViews, the IP field setup and the title use
        // them after this point.
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

		// Must run after the typefaces above are created, because it applies robo_bold and
		// robo_light while binding.
		bindViews();

        // setTargetType(TARGET_INDEX_CA4G) is only a starting value. setTargettype() below replaces
        // it with the saved family.
        mCheckDevice = new CheckDevice(mContext);
        // The callback registration is what routes a successful check back into onConnected.
        mCheckDevice.setConnectionCallback(this);
        mCheckDevice.setTargetType(TARGET_INDEX_CA4G);

        mSound = new SoundEffect(mContext);

        // The listener only restyles btn_checkupdate: a reported version swaps in the download
        // icon, the highlight colour and the "update available" text, while onNoUpdate restores
        // the check-update text.
        mAppUpdater = new EagleEyeUpdater(this, mSound, new EagleEyeUpdater.UpdateOutcomeListener() {
            @Override
            public void onUpdateAvailable(String newVersion) {
                btn_checkupdate.setCompoundDrawables(getResources().getDrawable(
                        R.drawable.icon_clouddownoad_48x48_normal), null, null, null);
                btn_checkupdate.setTextColor(Color.parseColor(COLOUR_UPDATE_AVAILABLE));
                btn_checkupdate.setText(R.string.main_update_available);
            }

            @Override
            public void onNoUpdate(String dismissedVersion) {
                btn_checkupdate.setText(R.string.main_check_update);
            }
        });

        // Uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler());
        // Every setup call from here on needs the views bound above; setupIpAddressField assigns
        // et_ipaddr, which setContype below relies on.
        logScreenDimensions();
        setAdaptiveLayout();
        setupIpAddressField();
        setupConnectButton();
        setupMenuTiles();
        setupUpdateButton();
        setupTransportSelector();
        setupProductSelector();
        // make sure the storage skeleton exists before anything tries to write to it
        checkEagleFolder();

        // load the last connection type and target the user selected
        SharedPreferences savedSettings =
                PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Defaults apply on a first run with nothing saved: Wi-Fi and the ONA family.
        mInstrumentConnectionType = savedSettings.getString("ConType", "wifi");
        mInstrumentFamily         = savedSettings.getString("TargetType", "ONA");
        Log.d(TAG, "restored connection type " + mInstrumentConnectionType
                + ", target " + mInstrumentFamily);

        // Brings the labels, IP field and CheckDevice target in line with the restored values.
        setContype();
        setTargettype();

        // permission has to be granted to launch with usb mode
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Request code 0 with no extras makes this the single permission PendingIntent for the
        // app.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    }

    /**
     * Runs before setContentView; the layout flags and status-bar colour set here are replaced by
     * applyFullscreen, because setSystemUiVisibility and setStatusBarColor overwrite rather than
     * add.
     */
    private void applyWindowFlags() {
        // Set system UI visibility and clean flags
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_trans80));
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    /**
     * Runs after setContentView; keeps the screen on and leaves the visibility as FULLSCREEN plus
     * LAYOUT_STABLE with a fixed status-bar colour.
     */
    private void applyFullscreen() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor(COLOUR_STATUS_BAR));
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Looks up every view the screen uses once, so later code can work on fields; each id in the
     * bold list must name a TextView or the cast fails.
     */
    private void bindViews() {
        // bold Roboto for the menu and transport labels
        int[] boldTextIds = {R.id.tv_main_settings, R.id.tv_main_history,
                R.id.tv_main_help, R.id.tv_connect_wifi, R.id.tv_connect_usb};
        for (int id : boldTextIds) {
            ((TextView) findViewById(id)).setTypeface(robo_bold);
        }

		rl_main_bg = findViewById(R.id.rl_main_bg);
        rl_check_update = findViewById(R.id.rl_check_update);
        iv_main_bg = findViewById(R.id.iv_main_bg);
        rl_main_input_IP = findViewById(R.id.rl_main_inputIP);
        btn_checkupdate = findViewById(R.id.btn_update);
        btn_availableupdate = findViewById(R.id.btn_availableupdate);
        lv_con_type = findViewById(R.id.iv_connectionType);

        tv_con_type_usb = findViewById(R.id.tv_con_type_usb);
        tv_con_type_usb.setTypeface(robo_light);
        tv_connect_wifi = findViewById(R.id.tv_connect_wifi);
        tv_connect_usb = findViewById(R.id.tv_connect_usb);

        rl_main_product = findViewById(R.id.rl_main_product);
        rl_product_ca4g = findViewById(R.id.rl_product_ca4g);
        rl_product_ca5g = findViewById(R.id.rl_product_ca5g);
        rl_product_ona800 = findViewById(R.id.rl_product_ona800);
        tv_product_type_ca4g = findViewById(R.id.tv_product_ca4g);
        tv_product_type_ca5g = findViewById(R.id.tv_product_ca5g);
        tv_product_type_ona800 = findViewById(R.id.tv_product_ona800);
		
		tv_eagleeyemain_title = findViewById(R.id.tv_eagleeyemain_title);
		tv_eagleeyemain_title.setTypeface(robo_bold);
    }

    /**
     * Enter, losing focus and tapping the background all close the soft keyboard. The key listener
     * returns false, so Enter still reaches the field's default handling.
     */
    private void setupIpAddressField() {
        et_ipaddr = findViewById(R.id.et_main_ip);
        et_ipaddr.setTypeface(robo_medium);
        et_ipaddr.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                }
                return false;
            }
        });
        et_ipaddr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });
        rl_main_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
    }

    /**
     * Uses the IP field's window token, so it only works once et_ipaddr is bound; a missing
     * InputMethodManager is skipped.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et_ipaddr.getWindowToken(), 0);
        }
    }

    /**
     * The press is ignored while an attempt is running. Wi-Fi with an empty address shows a toast
     * and starts nothing; USB ignores the field. "CA4G" takes connectDevice and every other family
     * takes connectDevice5G.
     */
    private void setupConnectButton() {
        findViewById(R.id.btn_main_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsConnectBtnPressed) {
                    return;
                }
                if (mInstrumentConnectionType.equals("wifi") && et_ipaddr.getText().length() == 0) {
                    Toast.makeText(mContext, R.string.connection_ip_address, Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "connecting to " + mInstrumentFamily + " at " + mInstrumentIp);
                    if (mInstrumentFamily.equals("CA4G")) {
                        connectDevice();
                    } else {
                        connectDevice5G();
                    }
                }
            }
        });
    }

    /**
     * Settings and help both need a live connection; history opens without one. Each tile and its
     * icon share the same behaviour, and settings receives the family as "mTargetType".
     */
    private void setupMenuTiles() {
        View.OnClickListener openHelp = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requireConnection()) {
                    EagleEyeHelp.open(EagleEyeConnectionMain.this);
                }
            }
        };
        findViewById(R.id.rl_main_menu1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!requireConnection()) return;
                Intent settingIntent = new Intent(EagleEyeConnectionMain.this, SettingsActivity.class);
                settingIntent.putExtra("isPlay", false);
                settingIntent.putExtra("mTargetType", mInstrumentFamily);
                startActivity(settingIntent);
            }
        });
        findViewById(R.id.iv_main_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!requireConnection()) return;
                Intent settingIntent = new Intent(EagleEyeConnectionMain.this, SettingsActivity.class);
                settingIntent.putExtra("isPlay", false);
                settingIntent.putExtra("mTargetType", mInstrumentFamily);
                startActivity(settingIntent);
            }
        });
        findViewById(R.id.rl_main_menu2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent historyIntent = new Intent(EagleEyeConnectionMain.this, HistoryActivity_SpectrumClearance.class);
                startActivity(historyIntent);
            }
        });
        findViewById(R.id.iv_main_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent historyIntent = new Intent(EagleEyeConnectionMain.this, HistoryActivity_SpectrumClearance.class);
                startActivity(historyIntent);
            }
        });
        findViewById(R.id.rl_main_menu3).setOnClickListener(openHelp);
        findViewById(R.id.iv_main_help).setOnClickListener(openHelp);
    }

    /**
     * Returns the connection flag and shows the need-connection toast when it is false.
     */
    private boolean requireConnection() {
        if (mIsConnected) {
            return true;
        }
        Toast.makeText(EagleEyeConnectionMain.this,
                R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Offline shows a toast. From Android 8 (API 26) on, when the app may not yet request
     * installs, the two permission checks send the user to the unknown-sources settings screen;
     * only if both pass does the updater start anyway. Earlier versions start the updater straight
     * away.
     */
    private void setupUpdateButton() {
        View.OnClickListener checkForUpdate = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!EagleeyeUtils.isOnline(mContext)) {
                    Toast.makeText(mContext, R.string.about_update_NetworkFail, Toast.LENGTH_LONG).show();
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && !getPackageManager().canRequestPackageInstalls()) {
                    Intent startInstall = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                            .setData(Uri.parse("package:" + getPackageName()));
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(mContext, R.string.install_permission_fail, Toast.LENGTH_LONG).show();
                        startActivity(startInstall);
                        return;
                    }
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(startInstall, INSTALL_PACKAGES_REQUESTCODE);
                        return;
                    }
                }
                mAppUpdater.start();
            }
        };
        btn_checkupdate.setOnClickListener(checkForUpdate);
        rl_check_update.setOnClickListener(checkForUpdate);
    }

    /**
     * Changes only the field and the on-screen highlight; the choice is saved in onPause and needs
     * no CheckDevice change, because the transport is chosen when a check starts.
     */
    private void setupTransportSelector() {
        findViewById(R.id.ll_type_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInstrumentConnectionType = "wifi";
                setContype();
            }
        });
        findViewById(R.id.ll_type_usb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInstrumentConnectionType = "usb";
                setContype();
            }
        });
    }

    /**
     * Each tile stores its family string and then calls setTargettype, which also updates the
     * CheckDevice target.
     */
    private void setupProductSelector() {
        setProductListener(R.id.ll_product_ca4g, "CA4G");
        setProductListener(R.id.ll_product_ca5g, "CA5G");
        setProductListener(R.id.ll_product_ona800, "ONA");
    }

    private void setProductListener(int viewId, final String family) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInstrumentFamily = family;
                setTargettype();
            }
        });
    }

    /**
     * Looks the framework bool up by name; getIdentifier returns 0 when it does not exist, which
     * yields false without reading the resource.
     */
    private boolean isNavigationBar() {
        int hasIdentifier = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return hasIdentifier > 0 && getResources().getBoolean(hasIdentifier);
    }

    /**
     * "CA4G" forwards the name the instrument reported; "ONA" and every other family get a fixed
     * label literal instead of the reply.
     */
    private String getTargetTypeString(String targetType, String deviceName) {
        String strTargetType;

        if(targetType.equals("CA4G")) {
            strTargetType = deviceName;
        }else if(targetType.equals("ONA")) {
            strTargetType = "ONA800";
        }else {
            strTargetType = "CA5000";
        }
        return strTargetType;
    }

    /**
     * The time-out is posted before the check starts, so a check that never calls back still
     * closes the dialog. Wi-Fi reads the address now; USB hands off to ConnectUSBDevice.
     */
    private void connectDevice() {
        mIsConnected = false;
        mIsConnectBtnPressed = true;
        mDeviceConnectProgressDialog = ProgressDialog.show(mContext,
                this.getString(R.string.main_dialog_connection_title), getString(R.string.main_dialog_connection_detail), true);
        mDeviceConnectProgressDialog.setCancelable(false);
        mHandler_deviceCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, CONNECT_TIMEOUT_CA4G_MS);
        if (mInstrumentConnectionType.equals("wifi")) {
            mInstrumentIp = et_ipaddr.getText().toString();
            hideKeyboard();
            mCheckDevice.CheckDeviceWIFI_Start(mInstrumentIp);
        } else {
            ConnectUSBDevice();
        }
    }

    /**
     * While a cable is known to be attached, a Wi-Fi attempt is refused with a toast before any
     * flag, dialog or time-out is set. Otherwise it follows the same steps as connectDevice with
     * the longer time-out and the 5G Wi-Fi check.
     */
    private void connectDevice5G() {
        if (mInstrumentConnectionType.equals("wifi") && mIsUSBCableConnected) {
            Toast.makeText(getApplicationContext(), R.string.disconnect_usb_cable, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        mIsConnected = false;
        mIsConnectBtnPressed = true;
        mDeviceConnectProgressDialog = ProgressDialog.show(mContext,
                this.getString(R.string.main_dialog_connection_title), getString(R.string.main_dialog_connection_detail), true);
        mDeviceConnectProgressDialog.setCancelable(false);
        mHandler_deviceCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, CONNECT_TIMEOUT_5G_MS);
        if (mInstrumentConnectionType.equals("wifi")) {
            mInstrumentIp = et_ipaddr.getText().toString();
            hideKeyboard();
            mCheckDevice.CheckDevice5GWIFI_Start(mInstrumentIp);
        } else {
            ConnectUSBDevice();
        }
    }

    /**
     * CheckDeviceUSB_Start runs on a new worker thread, and its result code goes back to the UI
     * thread through the handler. Only CA4G codes are translated; any other code, and every code
     * for other families, posts nothing and leaves the scheduled TIME_OUT or onConnected to end
     * the attempt.
     */
    private void ConnectUSBDevice() {
        Thread thread_connect_usb = new Thread(new Runnable() {
            @Override
            public void run() {
                int rt = mCheckDevice.CheckDeviceUSB_Start();
                Log.d(TAG, "USB connect returned " + rt);

                // CA4G: 0 = time-out, 3 = cable error, 6 = permission error
                if(mInstrumentFamily.equals("CA4G")) {
                    if (rt == 0) {
                        mHandler_deviceCheckProgressDialog.sendEmptyMessage(TIME_OUT);
                    } else if (rt == 3) {
                        mHandler_deviceCheckProgressDialog.sendEmptyMessage(CON_ERROR);
                    } else if(rt == 6){
                        mHandler_deviceCheckProgressDialog.sendEmptyMessage(PERM_ERROR);
                    }
                }
            }
        });
        thread_connect_usb.start();
    }

    /*
     * Show which transport (Wi-Fi or USB) is active by highlighting its label
     */
    private void setContype() {
        // Any value other than "wifi" counts as USB here: the USB label is highlighted, the USB
        // icon shown, and the USB caption replaces the IP field.
        Log.d(TAG, "connection type = " + mInstrumentConnectionType);
        boolean isWifi = mInstrumentConnectionType.equals("wifi");
        int selectedColor = Color.parseColor(COLOUR_SELECTED_LABEL);

        tv_connect_wifi.setTextColor(isWifi ? selectedColor : Color.WHITE);
        tv_connect_usb.setTextColor(isWifi ? Color.WHITE : selectedColor);
        lv_con_type.setImageResource(isWifi
                ? R.drawable.main_connecttype_wifi : R.drawable.main_connecttype_usb);

        // WiFi and USB share the IP box's space, so one hides while the other shows
        tv_con_type_usb.setVisibility(isWifi ? View.INVISIBLE : View.VISIBLE);
        et_ipaddr.setVisibility(isWifi ? View.VISIBLE : View.INVISIBLE);
    }

    /*
     * Highlight the selected product and tell CheckDevice which family to expect
     */
    private void setTargettype(){

        // Any family that is neither "CA4G" nor "CA5G" is treated as ONA. For example a saved
        // "ONA" highlights the third tile and sets target index 2.
        Log.d(TAG, "target type = " + mInstrumentFamily);

        boolean isCa4g  = mInstrumentFamily.equals("CA4G");
        boolean isCa5g  = mInstrumentFamily.equals("CA5G");
        boolean isOna800 = !isCa4g && !isCa5g;

        highlightProduct(rl_product_ca4g, tv_product_type_ca4g, isCa4g);
        highlightProduct(rl_product_ca5g, tv_product_type_ca5g, isCa5g);
        highlightProduct(rl_product_ona800, tv_product_type_ona800, isOna800);

        if(isCa4g) {
            mCheckDevice.setTargetType(TARGET_INDEX_CA4G);
        } else if (isCa5g) {
            mCheckDevice.setTargetType(TARGET_INDEX_CA5G);
        } else {
            mCheckDevice.setTargetType(TARGET_INDEX_ONA);
        }
    }

    /**
     * The selected box gets the rounded drawable, cast to GradientDrawable, and the others a
     * transparent colour; only the selected label is bold.
     */
    private void highlightProduct(RelativeLayout productBox, TextView label, boolean selected) {
        if (selected) {
            productBox.setBackground(
                    (GradientDrawable) getDrawable(R.drawable.rounded_transparent));
        } else {
            productBox.setBackgroundColor(Color.parseColor(COLOUR_TRANSPARENT));
        }
        // the selected product's label is bold
        label.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Runs once from onCreate. With a navigation bar, the background height becomes 1374 pixels
     * minus the bar height; on a panel exactly PANEL_WIDTH_TALL pixels wide, the background and
     * product area are re-laid out instead.
     */
    private void setAdaptiveLayout(){

        // Subtract the navigation bar height from the background's height when the bar is shown
        if (isNavigationBar() == true) {
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                ViewGroup.LayoutParams params = rl_main_bg.getLayoutParams();
                // Changes the existing LayoutParams object in place without calling
                // setLayoutParams.
                params.height = 1374 - getResources().getDimensionPixelSize(resourceId);
            }
        }

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        float density = getResources().getDisplayMetrics().density;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        float font_scale = getResources().getConfiguration().fontScale;

        Log.d(TAG, "panel " + width + "x" + height + ", density " + density
                + " (" + densityDpi + " dpi), font scale " + font_scale
                + ", navigation bar " + isNavigationBar());

        // Exact equality: a width one pixel different keeps the XML layout. The new LayoutParams
        // replace the background's params entirely, so any height set above is dropped on this
        // panel.
        if(width == PANEL_WIDTH_TALL){
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1140);
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rl_main_bg.setLayoutParams(param);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rl_main_product.getLayoutParams();
            // Converts 120 dp to pixels for the current density; at density 2.0 the top margin
            // becomes 240 px.
            layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
            rl_main_product.setLayoutParams(layoutParams);
        }
    }

    /**
     * Creates each missing working folder and logs, rather than stops on, one that cannot be made.
     * The APK folder is handled the other way round: an existing one is deleted with its contents,
     * and a missing one is created. Any exception is logged and the screen continues.
     */
    private void checkEagleFolder() {
        try {
            String[] eagleFolderPaths = {
                    EagleeyeUtils.PATH_EAGLE_SCREENCAPTURE,
                    EagleeyeUtils.PATH_EAGLE_SAVE,
                    EagleeyeUtils.PATH_EAGLE_REPORT,
                    EagleeyeUtils.PATH_EAGLE_HELP,
                    EagleeyeUtils.PATH_EAGLE_CONFIG,
                    EagleeyeUtils.PATH_EAGLE_CACHE,
                    EagleeyeUtils.PATH_EAGLE_OFFLINEMAP,
                    EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_CACHES
            };

            for (String eagleFolderPath : eagleFolderPaths) {
                File dir = new File(eagleFolderPath);
                if (!dir.exists() && !dir.mkdirs()) {
                    Log.e(TAG, "Could not create " + eagleFolderPath);
                }
            }

            // Erase APKs left over from a previous update
            File forUpdate = new File(EagleeyeUtils.PATH_EAGLE_APK);
            // A folder that existed is only removed on this pass and is not made again here.
            if (forUpdate.exists()) {
                deleteDirectory(forUpdate);
            } else if (!forUpdate.mkdirs()) {
                Log.e(TAG, "Could not create " + forUpdate);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not create the EagleEye working directories", e);
        }
    }

    /**
     * Depth-first: files are deleted, subfolders are emptied by recursion, and then the folder
     * itself goes. listFiles returns null for a non-folder or an I/O error, which skips straight
     * to the final delete. The result is only the outcome of deleting this folder, false when
     * anything is left inside.
     */
    private boolean deleteDirectory(File folder) {
        // delete the contents recursively, then the folder itself
        File[] resident = folder.listFiles();

        if (resident != null) {
            for (File resi : resident) {
                if (resi.isDirectory()) {
                    deleteDirectory(resi);
                } else {
                    if(!resi.delete()) {
                        Log.e(TAG, "Could not delete " + resi);
                    }
                }
            }
        }
        return(folder.delete());
    }

    /**
     * Back is consumed and turned into a confirmation dialog; every other key keeps its default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Yes sends the task back, removes it from recents and ends the process; No only lets the
     * dialog close.
     */
    private void exitByBackKey() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setMessage(R.string.mapsactivity_dialog_exit)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveTaskToBack(true);
                        finishAndRemoveTask();
                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void createDialogBox()
    {
        // The leading spaces are part of the list item text.
        final String[] items = {"  HISTORY", "  History for Algorithm"};

        AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        ab.setTitle("Choose Algorithm");
        ab.setIcon(R.drawable.map_pinmarker);
        ab.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Log.d(TAG, "whichButton = " + whichButton);
                Intent intent = null;
                // Item 0 opens HistoryActivity; any other index opens the playback history.
                if(whichButton == 0) {
                    intent = new Intent(EagleEyeConnectionMain.this, HistoryActivity.class);
                }else {
                    intent = new Intent(EagleEyeConnectionMain.this, HistoryActivity_playback.class);
                }
                startActivity(intent);
                dialog.dismiss();
            }
        });
        AlertDialog alert = ab.create();
        alert.show();
    }

    /**
     * Any request code is treated alike. A RESULT_OK return keeps the connection and, when data is
     * present, takes its "ipaddr"; anything else, such as RESULT_CANCELED, marks the screen
     * unconnected. Android delivers this before onResume, so a RESULT_OK return stops onResume
     * from resetting the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode = " + requestCode
                + " , resultCode = " + resultCode);

        // RESULT_OK keeps the connection and takes over the address that was handed back
        if(resultCode == RESULT_OK) {
            if (data != null) {
                mInstrumentIp = data.getStringExtra("ipaddr");
            }
            mIsConnected = true;
        }else {
            mIsConnected = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so it
        // is caught and logged.
        try {
            unregisterReceiver(mUsbReceiver);
            Log.d(TAG, "USB receiver unregistered");
        } catch (Exception e) {
            Log.e(TAG, "USB receiver was never registered", e);
        }

        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();

        // The address is saved only for Wi-Fi, so a USB session keeps the last address typed for
        // Wi-Fi.
        if (mInstrumentConnectionType.equals("wifi")) {
            editor.putString("IPAddress", et_ipaddr.getText().toString());
        }
        editor.putString("ConType", mInstrumentConnectionType);
        editor.putString("TargetType", mInstrumentFamily);
        editor.putString("FWVer", mInstrumentVersion);

        Log.d(TAG, "saved connection type " + mInstrumentConnectionType
                + ", target " + mInstrumentFamily
                + ", firmware " + mInstrumentVersion);
        editor.apply();

        // Cleared after saving; only a RESULT_OK return from a started activity, which comes
        // before onResume, sets it again.
        mIsConnected = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        SharedPreferences savedSettings =
                PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // "0" is the marker for no saved address, which the reset below turns into an empty field.
        mInstrumentIp             = savedSettings.getString("IPAddress", "0");
        mInstrumentConnectionType = savedSettings.getString("ConType", "wifi");
        mInstrumentFamily         = savedSettings.getString("TargetType", "ONA");

        // show the matching update button depending on whether an app update is available
        boolean isAppNeedUpdated = savedSettings.getBoolean("update_avail", false);
        // Shows exactly one of the two update buttons, according to the saved flag.
        if(isAppNeedUpdated == true) {
            btn_checkupdate.setVisibility(View.GONE);
            btn_availableupdate.setVisibility(View.VISIBLE);
        }else {
            btn_checkupdate.setVisibility(View.VISIBLE);
            btn_availableupdate.setVisibility(View.GONE);
        }

        // The licence flags come from preferences, not from the instrument, and are forwarded
        // unchanged in launchMainMenu.
        mLicenseInterferenceHunting = savedSettings.getBoolean("isIHActivate", false);
        mLicenseSpectrumClearance = savedSettings.getBoolean("isSCActivate", false);

        Log.d(TAG, "licensed interference hunting = " + mLicenseInterferenceHunting
                + " / spectrum clearance = " + mLicenseSpectrumClearance);

        // All three actions go to one receiver, and unregistering in onPause undoes them together.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        try {
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "USB receiver registered");
        } catch (Exception e) {
            Log.e(TAG, "Could not register the USB receiver", e);
        }

        // Attach broadcasts are missed while paused, so the bus is scanned directly to catch a
        // cable plugged in meanwhile.
        mIsUSBCableConnected = isViaviUsbAttached();

        // Reset the connect screen unless already connected
        if (mIsConnected == false) {
            // Only an unconnected screen is rebuilt from the saved values; the title below is
            // reset either way.
            setContype();
            setTargettype();

            // The cursor is put after the restored address so typing continues at its end.
            if (mInstrumentIp.equals("0")) {
                et_ipaddr.setText("");
            } else {
                et_ipaddr.setText(mInstrumentIp);
                et_ipaddr.setSelection(et_ipaddr.getText().length());
            }
            iv_main_bg.setImageResource(R.drawable.main_background_image_connect_instrument2x);
            rl_main_input_IP.setVisibility(View.VISIBLE);
            rl_check_update.setVisibility(View.VISIBLE);
            rl_main_product.setVisibility(View.VISIBLE);
        }
        tv_eagleeyemain_title.setText(getString(R.string.main_bg_connect));
    }

    @Override
    public void onConnected(DeviceInfo deviceInfo) {
        // Order: check the reply, mark connected and cancel TIME_OUT, read options, close the
        // dialog and unlock the button, release the connection, then launch. Marking connected
        // before closing the dialog means the handler ignores any message that arrives in between.
        String deviceReplyId = deviceInfo.getDeviceName();
        Log.d(TAG, "connected, device name = " + deviceReplyId);

        // A rejected reply returns with the dialog still open for CA4G and mismatches, leaving the
        // pending time-out to end the attempt.
        if (!isExpectedDevice(deviceReplyId)) {
            return;
        }

        Log.d(TAG, "connection completed");

        mIsConnected = true;
        mHandler_deviceCheckProgressDialog.removeMessages(TIME_OUT);

        // Options are read before the launch so the intent carries this instrument's values rather
        // than those of an earlier one.
        readLicenses(deviceInfo);

        if(mDeviceConnectProgressDialog != null) {
            mDeviceConnectProgressDialog.dismiss();
        }

        mIsConnectBtnPressed = false;

        releaseHandshake();

        // Launched last, after the connection is released.
        launchMainMenu(deviceReplyId);
    }

    /*
     * Decide whether the instrument on the other end is the family the user asked for
     */
    private boolean isExpectedDevice(String deviceReplyId) {
        // Null fails for every family, with a toast and a finished check except for CA4G. CA4G
        // needs a non-empty name starting with "JD". Over USB any other non-null name passes. Over
        // Wi-Fi an empty name or one with the family prefix passes. Example: ONA over Wi-Fi
        // answering "CA…" is logged, finished and rejected.
        if (deviceReplyId == null) {
            // Received parameter has a null value
            Log.e(TAG, "connect failed, the instrument returned no name");
            if (mInstrumentFamily.equals("CA4G") == false) {
                Toast.makeText(mContext, R.string.idn_wrong_info, Toast.LENGTH_LONG).show();
                mCheckDevice.CheckDeviceFinished();
            }
            return false;
        }

        if (mInstrumentFamily.equals("CA4G")) {
            if (!deviceReplyId.isEmpty() && deviceReplyId.startsWith(IDN_PREFIX_CA4G)) {
                return true;
            }
            Log.e(TAG, "connect failed, not a CellAdvisor: " + deviceReplyId);
            return false;
        }

        // Over USB the reply is not checked against the family prefix
        if (!mInstrumentConnectionType.equals("wifi")) {
            // Over USB the family is not checked against the reply name here.
            return true;
        }

        // "CA5G" expects "CA"; "ONA" and any other family expect "ON".
        String expectedPrefix = mInstrumentFamily.equals("CA5G")
                ? IDN_PREFIX_CA5G
                : IDN_PREFIX_ONA;
        // an empty reply is accepted
        if (!deviceReplyId.isEmpty() && !deviceReplyId.startsWith(expectedPrefix)) {
            // "BREAK" must match exactly; only this case closes the dialog and unlocks the button
            // at once, while other mismatches wait for the time-out.
            if (deviceReplyId.equals(IDN_SHUTTING_DOWN)) {
                mDeviceConnectProgressDialog.dismiss();
                mIsConnectBtnPressed = false;
                Toast.makeText(mContext, R.string.close_application, Toast.LENGTH_LONG).show();
            } else {
                Log.e(TAG, "connect failed, expected " + expectedPrefix + " but got " + deviceReplyId);
            }
            // The check is finished on every rejected Wi-Fi reply, including the shutdown case.
            mCheckDevice.CheckDeviceFinished();
            return false;
        }
        return true;
    }

    /*
     * Store the option list reply in the format matching the selected instrument family
     */
    private void readLicenses(DeviceInfo deviceInfo) {
        // A null version becomes an empty string. The readers' boolean results are not used here;
        // their effect is the fields they set.
        String version = deviceInfo.getDeviceFWVersion();

        // set firmware version
        mInstrumentVersion = version == null ? "" : version.trim();
        Log.d(TAG, "firmware version = " + mInstrumentVersion);

        // Get the licensed option info
        if (mInstrumentFamily.equals("CA4G")) {
            // The reader is chosen by the same family rule as setTargettype: anything other than
            // "CA4G" or "CA5G" goes to the ONA reader.
            checkLicense4G(deviceInfo);
        } else if (mInstrumentFamily.equals("CA5G")) {
            checkLicense5G(deviceInfo);
        } else {
            checkLicenseONA800(deviceInfo);
        }
    }

    /*
     * Finish the connection check on the transport in use
     */
    private void releaseHandshake() {
        // Over Wi-Fi the 5G families get a mode query first, followed by a short pause
        if (!mInstrumentFamily.equals("CA4G")
                && mInstrumentConnectionType.equals("wifi")) {
            // The mode query goes out on the still-open connection, so it has to come before
            // CheckDeviceFinished below; the sleep holds the calling thread for
            // MODE_QUERY_SETTLE_MS.
            mCheckDevice.checkCurrentModeString();
            try {
                Thread.sleep(MODE_QUERY_SETTLE_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it, then carries on with the
                // release.
                Thread.currentThread().interrupt();
            }
        }

        // release the connection so the next one starts clean
        if (mInstrumentConnectionType.equals("wifi")) {
            // Wi-Fi and USB each have their own release call on CheckDevice, matching how the
            // check was started.
            mCheckDevice.CheckDeviceFinished();
        } else {
            mCheckDevice.CheckUSBDeviceFinished();
        }
    }

    /*
     * Open the menu that belongs to the instrument family that was just connected
     */
    private void launchMainMenu(String deviceReplyId) {
        // "CA4G" opens the legacy interference-hunting menu, "ONA" the ona800 menu, and any other
        // family the legacy main menu.
        Intent i;

        if (mInstrumentFamily.equals("CA4G")) {
            i = new Intent(getApplicationContext(), EagleEyeMain_Ready_ih.class);
        } else if (mInstrumentFamily.equals("ONA")) {
            i = new Intent(getApplicationContext(), EagleEyeMain_Ready.class);
        } else {
            i = new Intent(getApplicationContext(),
                    soltetec.viavi.com.eagleeye.legacy.EagleEyeMain_Ready.class);
        }

        // The extras mirror the state gathered for this connection; "devicename" is the reply name
        // only for CA4G.
        i.putExtra("ipaddr", mInstrumentIp);
        i.putExtra("devicename",
                getTargetTypeString(mInstrumentFamily, deviceReplyId));
        i.putExtra("ConType", mInstrumentConnectionType);
        i.putExtra("TargetType", mInstrumentFamily);
        // Holds "true", "false", or an empty string when no CA5G or ONA list has been read.
        i.putExtra("GSSlicense", mInstrumentOptionGatedSweep);
        i.putExtra("Devicelicense", mInstrumentOptions);
        i.putExtra("isIHActivate", mLicenseInterferenceHunting);
        i.putExtra("isSCActivate", mLicenseSpectrumClearance);
        i.putExtra("RANTAGSEnable", mInstrumentOptionRanTags);

        Log.d(TAG, "handing off to the main menu, options = " + mInstrumentOptions);
        // Started for a result so that onActivityResult decides whether this screen counts as
        // still connected on return.
        startActivityForResult(i, REQCODE_MAINREADYACTIVITY);
    }

    /*
     * Reads the option list for CA4G-series devices (JD**)
     */
    private boolean checkLicense4G(DeviceInfo deviceInfo) {

        // Clears all slots first, so a short reply leaves the rest false. A null option list gives
        // an empty option string and false. The return value is slot 1.
        Arrays.fill(mLicenseListLegacy, false);
        String licenseListString = deviceInfo.getDeviceLicense();
        mInstrumentOptions = licenseListString;

        // Received parameter has a null value
        if (licenseListString == null) {
            Log.d(TAG, "the instrument reported no option list");
            mInstrumentOptions = "";
            return false;
        }

        // The character class "[,]" splits on commas only; String.split drops trailing empty
        // strings, which can shorten the array.
        String [] relicenseListString = licenseListString.split("[,]");
        // the reply alternates name and state; the states sit at the odd positions
        int optionCount = 0;
        // Reads the states at positions 1, 3, 5, 7 and 9, so at most five slots are filled.
        // Example: "a,enable,b,disable,c,enable" fills [true, false, true, false, false, false],
        // and slot 1 is returned as false.
        for (int i = 1; i < 10; i+=2) {
            if((i >= relicenseListString.length))
                break;
            // Only the exact, case-sensitive word "enable" counts; any other value is false.
            if (relicenseListString[i].equals("enable")) {
                mLicenseListLegacy[optionCount++] = true;
            } else {
                mLicenseListLegacy[optionCount++] = false;
            }
        }

        Log.d(TAG, "ca4g options (" + optionCount + " read) = "
                + Arrays.toString(mLicenseListLegacy));
        return mLicenseListLegacy[1];
    }

    /*
     * Reads the option list for CA5000-series devices
     */
    private boolean checkLicense5G(DeviceInfo deviceInfo) {
        // Each list entry maps to the slot with the same index, and only the exact word "enabled"
        // counts. Example: seven entries "enabled, disabled, enabled, x, enabled, enabled,
        // enabled" are cut to six, giving [T, F, T, F, T, T]: gated sweep "false", RAN tags
        // "true", return true.
        Arrays.fill(mLicenseListLegacy, false);
        ArrayList<String> licenseListString = deviceInfo.getDevice5GLicense();
        // The raw list text is kept before clamping, so it can list more entries than the slots
        // hold.
        mInstrumentOptions = licenseListString.toString();

        int size  = licenseListString.size();
        // Defensive clamp: a reply longer than the key table would overrun it
        if (size > mLicenseListLegacy.length) {
            size = mLicenseListLegacy.length;
        }
        for (int i = 0; i < size; i++) {
            if (licenseListString.get(i).equals("enabled")) {
                mLicenseListLegacy[i] = true;
            } else {
                mLicenseListLegacy[i] = false;
            }
        }

        Log.d(TAG, "ca5g options (" + size + " read) = "
                + Arrays.toString(mLicenseListLegacy));

        // Stored as the strings "true" or "false" because the menu intent passes them as string
        // extras.
        mInstrumentOptionGatedSweep = String.valueOf(mLicenseListLegacy[CA5G_SLOT_GATED_SWEEP]);
        mInstrumentOptionRanTags = String.valueOf(mLicenseListLegacy[CA5G_SLOT_RAN_TAGS]);

        Log.d(TAG, "ca5g gated sweep = " + mInstrumentOptionGatedSweep
                + ", ran-tags = " + mInstrumentOptionRanTags);

        return mLicenseListLegacy[CA5G_SLOT_INTERFERENCE_ANALYZER];
    }

    /*
     * Reads the option list for ONA devices
     */
    private boolean checkLicenseONA800(DeviceInfo deviceInfo) {
        // Same entry-to-slot mapping as the CA5G reader, over eleven slots. Example: only entry 6
        // "enabled" leaves slots 0 to 4 off, so base is 5: gated sweep reads slot 6 as "true", RAN
        // tags slot 9 as "false", and slot 5 is returned.
        Arrays.fill(mLicenseListONA800, false);
        ArrayList<String> licenseListString = deviceInfo.getDevice5GLicense();
        mInstrumentOptions = licenseListString.toString();

        // A list shorter than eleven leaves the remaining slots false from the fill above.
        int size = licenseListString.size();
        // Defensive clamp: a reply longer than the key table would overrun it
        if (size > mLicenseListONA800.length) {
            size = mLicenseListONA800.length;
        }
        for (int i = 0; i < size; i++) {
            if (licenseListString.get(i).equals("enabled")) {
                mLicenseListONA800[i] = true;
            } else {
                mLicenseListONA800[i] = false;
            }
        }

        Log.d(TAG, "ona options (" + size + " read) = "
                + Arrays.toString(mLicenseListONA800));

        // Use the original slot group if any of its options is on, otherwise the Denali group
        int base;
        // Any enabled slot from 0 to 4 selects the first group, even when the second group also
        // has options on.
        if (anyEnabled(ONA_FAMILY_FIRST_SLOT)) {
            base = ONA_FAMILY_FIRST_SLOT;
        } else {
            base = DENALI_FAMILY_FIRST_SLOT;
        }

        Log.d(TAG, "reading the " + (base == ONA_FAMILY_FIRST_SLOT
                ? "original ONA option slots" : "Denali option slots"));

        mInstrumentOptionGatedSweep = String.valueOf(mLicenseListONA800[base + ONA_SLOT_GATED_SWEEP]);
        mInstrumentOptionRanTags  = String.valueOf(mLicenseListONA800[base + ONA_SLOT_RAN_TAGS]);

        Log.d(TAG, "ona gated sweep = " + mInstrumentOptionGatedSweep
                + ", ran-tags = " + mInstrumentOptionRanTags);

        // The returned interference-analyzer flag comes from the same group that supplied the two
        // string flags.
        return mLicenseListONA800[base + ONA_SLOT_INTERFERENCE_ANALYZER];
    }

    /*
     * Tells whether any option in the ONA slot group starting at startIndex is enabled
     */
    private boolean anyEnabled(int startIndex){
        // The end index is exclusive: a start of 5 checks slots 5 to 9. A start above 6 would run
        // past the eleven-slot array.
        final int endIndex  = startIndex + ONA_FAMILY_SLOT_COUNT;
        boolean bLicEnable = false;
        // The loop does not stop at the first hit; the result is the same, only the scan is
        // longer.
        for(int i = startIndex; i < endIndex; i++){
            if(mLicenseListONA800[i])
                bLicEnable = true;
        }
        return bLicEnable;
    }

    /*
     * Returns true when a Viavi device is already sitting on the bus
     */
    private boolean isViaviUsbAttached() {
        // getDeviceList maps device names to devices; an empty map returns false.
        HashMap<String, UsbDevice> attachedDevices = mUsbManager.getDeviceList();
        // The first device whose vendor ID matches the vendor constant returns true.
        for (UsbDevice attachedDevice : attachedDevices.values()) {
            if (attachedDevice.getVendorId() == VENDOR_ID_VIAVI) {
                return true;
            }
        }
        return false;
    }

    // Log the display resolution
    private void logScreenDimensions() {
        // Used only for logging; it does not affect the layout decisions in setAdaptiveLayout.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        Log.d(TAG, "resolution width = " + width + " / height = " + height);
    }

    // Permission request result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Other request codes fall through with no action, and the write-permission toast shows
        // only when the first result is a grant.
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.toast_permission, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Installed in onCreate as the default handler, so it covers every thread without a handler of
     * its own, including the USB worker thread. It logs the thread name and stack, then ends the
     * process.
     */
    private static class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.e(TAG, "app crash on thread " + thread.getName(), ex);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
