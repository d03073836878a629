/*
 * Runs the ready screen shown once an instrument has been picked. It reads connection details from
 * shared preferences and the launching intent, decides whether the instrument counts as connected,
 * and turns the instrument's reported option list into licence flags. Those flags, together with
 * GPS and tablet licence checks, gate three test buttons. Each button confirms with a dialog,
 * switches the instrument mode on a background task through CheckDevice, stores the chosen mode in
 * preferences and opens MapsActivity. onResume registers a USB receiver and rebuilds connection
 * state, and onPause unregisters it and saves the connection type, target type and firmware text
 * that onCreate reads back.
 */
package soltetec.viavi.com.eagleeye.ona800;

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
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.List;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.EagleEyeHelp;
import soltetec.viavi.com.eagleeye.common.EagleEyeUpdater;
import soltetec.viavi.com.eagleeye.common.Setting.SettingsActivity;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.Connect.CheckDevice;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsActivity;
import soltetec.viavi.com.eagleeye.ona800.History.HistoryActivity_SpectrumClearance;

/**
 * Finishes with RESULT_OK and its own launching intent when the instrument counts as connected,
 * and with RESULT_CANCELED otherwise; see exitByBackKey.
 */
public class EagleEyeMain_Ready extends Activity {
    private static final String TAG = "eagleeye.ona800.EagleEyeMain_Ready";

    SoundEffect mSound;

    /**
     * The receiver filter and mPermissionIntent must use this same action string, or the USB
     * permission reply is never delivered back to mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private static final String DEVICE_LABEL_ONA = "OneAdvisor 800";
    /**
     * isExpectedDeviceName accepts a Wi-Fi device name only when it starts with this prefix, so a
     * name such as "ON..." passes and "XY..." does not.
     */
    private static final String IDN_PREFIX_ONA = "ON";
    /**
     * Compared with equals, so it is case-sensitive: an option entry of "Enabled" or " enabled"
     * counts as off.
     */
    private static final String OPTION_ENABLED = "enabled";
    private static final String IP_ADDRESS_UNSET = "0";
    /**
     * Also the default for the "FWVer" preference; onActivityResult treats firmware text equal to
     * this value as not connected.
     */
    private static final String FIRMWARE_VERSION_UNKNOWN = "3.000.000";
    /**
     * The ih mode values are stored under "ih_mode" and the operation mode values under
     * "OperationMode" by saveOperationMode.
     */
    private static final String IH_MODE_IA = "0";
    private static final String IH_MODE_TAGS = "1";
    private static final String OPERATION_MODE_INTERFERENCE_HUNTING = "0";
    private static final String OPERATION_MODE_SPECTRUM_CLEARANCE = "1";
    private static final String COLOUR_STATUS_BAR = "#FF31054A";
    private static final String COLOUR_LICENCE_INSTALLED = "#2CB34A";
    private static final String COLOUR_LICENCE_MISSING = "#38000000";
    private static final String PREF_GPS_SOURCE_MIGRATED_TO_TABLET = "gpsSourceMigratedToTablet";
    /**
     * Used only by setAdaptiveLayout, which applies the dp height solely when the display width
     * equals PANEL_WIDTH_TALL exactly.
     */
    private static final int PANEL_ARTWORK_HEIGHT_PX = 1374;
    private static final int PANEL_WIDTH_TALL = 2304;
    private static final int PANEL_ARTWORK_HEIGHT_DP = 520;
    private static final int FIRMWARE_TEXT_SIZE = 10;
    /**
     * mLicenseListONA800 holds two halves of this size: slots 0 to 4 and slots 5 to 9.
     */
    private static final int LICENCE_HALF_SIZE = 5;
    /**
     * Positions inside one half, added to the half's offset (0 or 5). Position 0 is the base
     * option that becomes mLicenseOptionRequired.
     */
    private static final int OPTION_OFFSET_GATED_SWEEP = 1;
    private static final int OPTION_OFFSET_GPS = 2;
    private static final int OPTION_OFFSET_TAGS = 3;
    private static final int OPTION_OFFSET_RAN_TAGS = 4;
    /**
     * Parallel arrays: row i of the licence dialog uses entry i of each array. The loop runs over
     * LICENCE_LABEL_IDS.length, so the other two arrays must be at least as long. The length must
     * also not exceed LICENCE_HALF_SIZE, since offset 5 plus index 5 would read slot 10 and throw.
     */
    private static final int[] LICENCE_LABEL_IDS = {
            R.id.tv_licenselist_010, R.id.tv_licenselist_011,
            R.id.tv_licenselist_016, R.id.tv_licenselist_180, R.id.tv_licenselist_181
    };
    private static final int[] LICENCE_STATUS_IDS = {
            R.id.tv_licenselist_010_status, R.id.tv_licenselist_011_status,
            R.id.tv_licenselist_016_status, R.id.tv_licenselist_180_status, R.id.tv_licenselist_181_status
    };
    private static final int[] LICENCE_LABEL_TEXT = {
            R.string.software_options_ona_s013, R.string.software_options_ona_s015,
            R.string.software_options_ona_s002, R.string.software_options_ona_s021, R.string.software_options_ona_s046
    };

    /**
     * onActivityResult returns early for this code, so coming back from the unknown-sources
     * settings never changes the connection flag.
     */
    public static final int INSTALL_PACKAGES_REQUESTCODE = 1234;
    public static final int REQCODE_MAPSACTIVITY = 0;

    RelativeLayout rl_license;
    RelativeLayout rl_main_bg;
    private Button btn_checkupdate;
    private Button btn_availableupdate;
    private ImageView iv_con_device;
    private TextView tv_con_name;
    private TextView tv_con_fw_text;
    private ImageView iv_main_sc_bg;
    private ImageView iv_main_ih_bg;

    private EagleEyeUpdater mAppUpdater;

    private Button btn_gotest_sc;
    private Button btn_gotest_ih;
    private Button btn_gotest_ih_tags;

    Typeface robo_medium;
    Typeface robo_bold;
    Typeface robo_regular;

    /**
     * Stays null until onResume loads "IPAddress", which falls back to IP_ADDRESS_UNSET.
     */
    String mInstrumentIp = null;
    ImageView iv_con_status;
    final Context mContext = this;
    /**
     * Gates the settings and help tiles and decides the result code in exitByBackKey.
     * initConnectionInfo sets it on every resume.
     */
    boolean mStatusConnected = false;
    UsbManager mUsbManager;
    private PendingIntent mPermissionIntent;

    /**
     * Set from the base slot in checkLicenseONA800, which runs only for the "ONA" family; for
     * other families it keeps its previous value, false at first.
     */
    private boolean mLicenseOptionRequired = false;
    private boolean[] mLicenseListONA800 = new boolean[10];

    private String mInstrumentConnectionType = "wifi";
    private String mInstrumentFamily = "ONA";
    /**
     * The option fields hold "true" or "false" from String.valueOf and stay empty until licences
     * are parsed. They travel to MapsActivity as string extras and are read back with
     * Boolean.parseBoolean, which treats "" as false.
     */
    private String mInstrumentOptionGatedSweep = "";
    private String mInstrumentOptionTags = "";
    private String mInstrumentOptionRanTags = "";
    private String mInstrumentDeviceName = "";
    private String mInstrumentSelectRanTags = "";
    private String mInstrumentVersion = "";
    private String mInstrumentCurrentMode = "";
    /**
     * Both start true, so the half offset is 0 until checkLicenseONA800 recomputes them.
     */
    private boolean mInstrumentFlagONA = true;
    private boolean mInstrumentFlagDenali = true;

    /**
     * Reloaded in onResume from "isSCActivate" and "isIHActivate".
     */
    private boolean mLicenseSpectrumClearance = false;
    private boolean mLicenseInterferenceHunting = false;

    private CheckDevice mCheckDevice;

    /**
     * Handles three broadcasts: attach asks the user for permission, the permission reply switches
     * the connection type to "usb", and detach only shows a toast and leaves the connection type
     * as it was.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "usb device attached");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                // The user's answer comes back as an ACTION_USB_PERMISSION broadcast through
                // mPermissionIntent and is handled by the branch below in this same receiver.
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "usb device detached");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();

            } else if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                // A grant with a non-null device sets "usb", which onPause then saves under
                // "ConType"; a refusal leaves the connection type unchanged.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        Log.d(TAG, "usb permission granted, device = " + device);
                        mInstrumentConnectionType = "usb";
                    }
                } else {
                    Toast.makeText(mContext, "Permission denied for USB device", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "usb permission denied, device = " + device);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        setContentView(R.layout.eagleeyemain_ready);
        applyFullscreen();

        // The typefaces must exist before bindViews, which applies them to the views.
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        bindViews();

        // Built with the field defaults ("wifi" and a null IP) because preferences are read
        // further down; initConnectionInfo later passes the current values through
        // updateConnection.
        mCheckDevice = new CheckDevice(mContext, mInstrumentConnectionType, mInstrumentIp);
        mSound = new SoundEffect(mContext);

        // The updater's outcome decides which of the two update buttons is visible. onResume also
        // sets them from the "update_avail" preference.
        mAppUpdater = new EagleEyeUpdater(this, mSound, new EagleEyeUpdater.UpdateOutcomeListener() {
            @Override
            public void onUpdateAvailable(String currentVersion) {
                btn_checkupdate.setVisibility(View.GONE);
                btn_availableupdate.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNoUpdate(String currentVersion) {
                btn_checkupdate.setVisibility(View.VISIBLE);
                btn_availableupdate.setVisibility(View.GONE);
            }
        });

        // Replaces the handler for every thread in the process, not only this activity's thread.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler());
        Log.d(TAG, "navigation bar = " + isNavigationBar() + ", density = " + getResources().getDisplayMetrics().density);

        // Needs the views bound above, since it changes their layout params.
        setAdaptiveLayout();

        setupGoTestButtons();

        iv_con_status.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitByBackKey();
            }
        });

        rl_license.setOnClickListener(new OnClickListener() {
            //클릭시 라이센스 리스트 다이얼로그 표출
            @Override
            public void onClick(View v) {
                showLicenselistDialog();
            }
        });

        setupMenuTiles();
        setupUpdateButton();

        EagleeyeUtils.checkApkFolder();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // A one-time step: the flag is saved in the same edit, so later launches keep whatever GPS
        // source the user picks afterwards.
        if (!prefs.getBoolean(PREF_GPS_SOURCE_MIGRATED_TO_TABLET, false)) {
            Log.d(TAG, "GPSSource forced to tablet");
            prefs.edit()
                .putString("GPSSource", String.valueOf(EagleeyeUtils.GPS_TABLET))
                .putBoolean(PREF_GPS_SOURCE_MIGRATED_TO_TABLET, true)
                .apply();
        }

        // onResume reads "ConType" and "TargetType" again, so these values matter mainly for the
        // firmware text and for anything before the first resume.
        mInstrumentConnectionType = prefs.getString("ConType", "wifi");
        mInstrumentFamily = prefs.getString("TargetType", "ONA");
        mInstrumentVersion = prefs.getString("FWVer", FIRMWARE_VERSION_UNKNOWN);

        Log.d(TAG, "connection type = " + mInstrumentConnectionType + ", target type = "
            + mInstrumentFamily + ", firmware = " + mInstrumentVersion);

        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Making the intent explicit with setPackage keeps the broadcast inside this app. On
        // Android 12 and later a mutability flag is required, and it must be mutable so the system
        // can add the device and grant extras.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    }

    private void setupGoTestButtons() {
        btn_gotest_sc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpectrumClearance();
            }
        });

        btn_gotest_ih.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startInterferenceHunting();
            }
        });

        btn_gotest_ih_tags.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startTagsHunting();
            }
        });
    }

    /**
     * The gates run in order and stop at the first failure, and each failing gate gives its own
     * feedback. Spectrum clearance needs GPS, the base licence and the tablet spectrum-clearance
     * licence.
     */
    private void startSpectrumClearance() {
        if (!requireTabletGPS()) return;
        if (!requireLicence()) return;
        if (!requireTabletSpectrumClearance()) return;

        // The map intent is built before the dialog, so the gated-sweep preferences are cleared
        // even if the user then cancels.
        Intent intent = buildMapsIntent();
        confirmMode(R.string.main_dialog_connection_title, R.string.check_ca5g_ia_mode,
            android.R.string.cancel, false, new Runnable() {
            @Override
            public void run() {
                // The first runnable runs on the task's worker thread. The second runs on the UI
                // thread after the switch, so the mode is saved before MapsActivity starts.
                new ModeSwitchTask(() -> EagleEyeMain_Ready.this.switchToInterferenceAnalyzer(), () -> {
                    saveOperationMode(OPERATION_MODE_SPECTRUM_CLEARANCE, IH_MODE_IA);
                    startActivityForResult(intent, REQCODE_MAPSACTIVITY);
                }).execute();
            }
        });
    }

    /**
     * The same flow as spectrum clearance, but it checks the tablet interference-hunting licence
     * and saves the interference-hunting operation mode.
     */
    private void startInterferenceHunting() {
        if (!requireTabletGPS()) return;
        if (!requireLicence()) return;
        if (!requireTabletInterferenceHunting()) return;

        Intent intent = buildMapsIntent();
        confirmMode(R.string.main_dialog_connection_title, R.string.check_ca5g_ia_mode,
            android.R.string.cancel, true, new Runnable() {
            @Override
            public void run() {
                new ModeSwitchTask(() -> EagleEyeMain_Ready.this.switchToInterferenceAnalyzer(), () -> {
                    saveOperationMode(OPERATION_MODE_INTERFERENCE_HUNTING, IH_MODE_IA);
                    startActivityForResult(intent, REQCODE_MAPSACTIVITY);
                }).execute();
            }
        });
    }

    /**
     * This path does not check GPS. It requires the base licence, the tablet interference-hunting
     * licence and either the tags or the ran-tags option, and it uses the tags dialog texts.
     */
    private void startTagsHunting() {
        if (!requireLicence()) return;
        if (!requireTabletInterferenceHunting()) return;
        if (!requireTagsLicence()) return;

        Intent intent = buildMapsIntent();
        confirmMode(R.string.main_dialog_tags_setting_title, R.string.check_ca5g_tags_setting,
            R.string.popup_no, true, new Runnable() {
            @Override
            public void run() {
                new ModeSwitchTask(() -> EagleEyeMain_Ready.this.switchToTagsMode(), () -> {
                    saveOperationMode(OPERATION_MODE_INTERFERENCE_HUNTING, IH_MODE_TAGS);
                    startActivityForResult(intent, REQCODE_MAPSACTIVITY);
                }).execute();
            }
        });
    }

    /**
     * Returns true when the GPS provider is on. Otherwise it offers the location settings and
     * returns false, so the user has to tap the test button again after enabling GPS.
     */
    private boolean requireTabletGPS() {
        if (checkGPSenabled()) return true;
        new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle(R.string.location_disable)
            .setMessage(R.string.location_disable_msg)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }).show();
        return false;
    }

    /**
     * Shows the licence dialog so the user can see which options are missing.
     */
    private boolean requireLicence() {
        if (mLicenseOptionRequired) return true;
        Toast.makeText(mContext, R.string.license_disable_toast, Toast.LENGTH_LONG).show();
        showLicenselistDialog();
        return false;
    }

    private boolean requireTabletSpectrumClearance() {
        if (mLicenseSpectrumClearance) return true;
        Toast.makeText(mContext, R.string.toast_needto_sc_license, Toast.LENGTH_LONG).show();
        return false;
    }

    private boolean requireTabletInterferenceHunting() {
        if (mLicenseInterferenceHunting) return true;
        Toast.makeText(mContext, R.string.toast_needto_ih_standard_license, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Passes when either option string is "true"; before any licence parsing both are empty and
     * this fails.
     */
    private boolean requireTagsLicence() {
        Log.d(TAG, "tags licence = " + mInstrumentOptionTags + ", ran-tags = " + mInstrumentOptionRanTags);
        boolean licensed = Boolean.parseBoolean(mInstrumentOptionTags)
            || Boolean.parseBoolean(mInstrumentOptionRanTags);
        if (licensed) return true;
        Toast.makeText(mContext, R.string.license_tags_disable_toast, Toast.LENGTH_LONG).show();
        showLicenselistDialog();
        return false;
    }

    /**
     * Build the hand-off intent to the map screen, resetting the gated-sweep
     * toggles first.
     */
    private Intent buildMapsIntent() {
        resetStalePreferences();

        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        // mInstrumentIp may be IP_ADDRESS_UNSET ("0") when no address was saved. All option values
        // are sent as "true"/"false" strings.
        intent.putExtra("ipaddr", mInstrumentIp);
        intent.putExtra("devicename", mInstrumentDeviceName);
        intent.putExtra("ConType", mInstrumentConnectionType);
        intent.putExtra("TargetType", mInstrumentFamily);
        intent.putExtra("GSSlicense", mInstrumentOptionGatedSweep);
        intent.putExtra("RANTAGSEnable", mInstrumentSelectRanTags);
        intent.putExtra("TAGSlicense", mInstrumentOptionTags);

        Log.d(TAG, "handing off to the map screen, target type = " + mInstrumentFamily
            + ", ipaddr = " + mInstrumentIp);
        return intent;
    }

    private void resetStalePreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit()
            .putBoolean("tdd_gatedsweep", false)
            .putBoolean("tdd_gatedsweep_mode", false)
            .apply();
    }

    /**
     * The positive button reads "yes" only for the tags title and "ok" otherwise. The negative
     * button has no listener and just dismisses, so nothing is switched or saved.
     */
    private void confirmMode(int title, int message, int negativeText, boolean showTags, Runnable onConfirmed) {
        new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(title == R.string.main_dialog_tags_setting_title ? R.string.popup_yes : R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onConfirmed.run();
                    }
                })
            .setNegativeButton(negativeText, null)
            .show();
    }

    private void switchToInterferenceAnalyzer() {
        // Called from ModeSwitchTask.doInBackground, so it runs off the UI thread.
        mCheckDevice.sendSetIAMode();
    }

    private void switchToTagsMode() {
        // "true" only when the tags option is absent and ran-tags is present, as computed in
        // checkLicenseONA800.
        boolean selectRanTags = Boolean.parseBoolean(mInstrumentSelectRanTags);
        mCheckDevice.sendSetTAGSMode(selectRanTags);
    }

    /**
     * apply writes asynchronously; the in-memory preferences already hold the new values when
     * MapsActivity starts right after.
     */
    private void saveOperationMode(String operationMode, String ihMode) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        prefs.putString("OperationMode", operationMode);
        prefs.putString("ih_mode", ihMode);
        prefs.apply();

        Log.d(TAG, "operation mode = " + operationMode + ", ih mode = " + ihMode);
    }

    private void applyFullscreen() {
        Window window = getWindow();
        // Keeps the display on while this screen is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // setStatusBarColor takes effect only when the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor(COLOUR_STATUS_BAR));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void bindViews() {
        // These three menu labels must exist in the layout; a missing id would throw a
        // NullPointerException here.
        int[] boldIds = {R.id.tv_main_settings, R.id.tv_main_history, R.id.tv_main_help};
        for (int id : boldIds) {
            ((TextView) findViewById(id)).setTypeface(robo_bold);
        }

        rl_license = findViewById(R.id.rl_con_license);
        rl_main_bg = findViewById(R.id.rl_main_ready);
        btn_gotest_sc = findViewById(R.id.btn_main_gotest_sc);
        btn_gotest_ih = findViewById(R.id.btn_main_gotest_ih);
        btn_gotest_ih_tags = findViewById(R.id.btn_main_gotest_ih_tags);
        iv_con_status = findViewById(R.id.iv_con_status);
        btn_checkupdate = findViewById(R.id.btn_checkupdate);
        btn_availableupdate = findViewById(R.id.btn_availableupdate);

        iv_con_device = findViewById(R.id.iv_con_device);
        tv_con_name = findViewById(R.id.tv_con_name);
        tv_con_fw_text = findViewById(R.id.tv_con_fw_text);
        tv_con_name.setTypeface(robo_bold);
        tv_con_fw_text.setTypeface(robo_medium);

        iv_main_sc_bg = findViewById(R.id.iv_main_sc_bg);
        iv_main_ih_bg = findViewById(R.id.iv_main_ih_bg);
    }

    private void setupMenuTiles() {
        // Settings and help require a connection. History opens without one.
        setTileListener(R.id.rl_main_menu1, R.id.iv_main_settings, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!requireConnection()) return;

                Intent intent = new Intent(EagleEyeMain_Ready.this, SettingsActivity.class);
                intent.putExtra("isPlay", false);
                intent.putExtra("mTargetType", mInstrumentFamily);
                startActivity(intent);
            }
        });

        setTileListener(R.id.rl_main_menu2, R.id.iv_main_history, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EagleEyeMain_Ready.this, HistoryActivity_SpectrumClearance.class);
                startActivity(intent);
            }
        });

        setTileListener(R.id.rl_main_menu3, R.id.iv_main_help, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!requireConnection()) return;
                EagleEyeHelp.open(EagleEyeMain_Ready.this);
            }
        });
    }

    /**
     * The same listener goes on both the tile and its icon, so tapping either one acts the same
     * way.
     */
    private void setTileListener(int tileId, int iconId, OnClickListener listener) {
        findViewById(tileId).setOnClickListener(listener);
        findViewById(iconId).setOnClickListener(listener);
    }

    private boolean requireConnection() {
        if (mStatusConnected) return true;
        Toast.makeText(this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
        return false;
    }

    private void setupUpdateButton() {
        btn_checkupdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check network is available, otherwise toast to user and return
                if (!EagleeyeUtils.isOnline(mContext)) {
                    Toast.makeText(mContext, R.string.about_update_NetworkFail, Toast.LENGTH_LONG).show();
                    return;
                }

                // API 26 (Oreo) and higher, check permission for installing packages from unknown sources
                if (Build.VERSION.SDK_INT >= 26) {
                    boolean canInstallFromUnknownSource = getPackageManager().canRequestPackageInstalls();
                    if (!canInstallFromUnknownSource) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse("package:" + getPackageName()));
                        // If INSTALL_PACKAGES is missing, the settings page opens with a toast.
                        // Otherwise, if REQUEST_INSTALL_PACKAGES is missing, it opens for a
                        // result. When both are held, the update starts even though installs
                        // cannot be requested.
                        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(mContext, R.string.install_permission_fail, Toast.LENGTH_LONG).show();
                            startActivity(intent);
                            return;
                        } else if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
                            startActivityForResult(intent, INSTALL_PACKAGES_REQUESTCODE);
                            return;
                        }
                    }
                }
                mAppUpdater.start();
            }
        });
    }

    private boolean isNavigationBar() {
        // getIdentifier returns 0 when the framework resource is missing, which counts as no
        // navigation bar.
        int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && getResources().getBoolean(id);
    }

    private void setAdaptiveLayout() {
        if (isNavigationBar()) {
            int navigationBarHeightId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (navigationBarHeightId > 0) {
                int navigationBarHeight = getResources().getDimensionPixelSize(navigationBarHeightId);
                // Shrinks the background by the bar height; for example, a 48 px bar gives 1374 -
                // 48 = 1326 px.
                rl_main_bg.getLayoutParams().height = PANEL_ARTWORK_HEIGHT_PX - navigationBarHeight;
            }
        }

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // On any other width only the navigation-bar adjustment above applies.
        if (screenWidth != PANEL_WIDTH_TALL) {
            return;
        }

        // Converts the dp value to pixels. At density 2.0, 520 dp becomes 1040 px, which is
        // applied to the background and both artwork images.
        int artworkHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PANEL_ARTWORK_HEIGHT_DP, getResources().getDisplayMetrics());
        setViewHeight(rl_main_bg, artworkHeight);
        setViewHeight(iv_main_sc_bg, artworkHeight);
        setViewHeight(iv_main_ih_bg, artworkHeight);
    }

    /**
     * setLayoutParams is called again so the view re-lays itself out with the new height.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public void showLicenselistDialog() {
        View alertView = getLayoutInflater().inflate(R.layout.licenselist, null);

        TextView titleText = (TextView) alertView.findViewById(R.id.tv_licenselist_title);
        titleText.setTypeface(robo_medium);
        titleText.setText(R.string.software_options_licenses_5g);

        // The 046 row has no slot in the arrays, so it is always hidden.
        alertView.findViewById(R.id.tv_licenselist_046).setVisibility(View.GONE);
        alertView.findViewById(R.id.tv_licenselist_046_status).setVisibility(View.GONE);

        // Same offset rule as checkLicenseONA800. With mInstrumentFlagONA false and
        // mInstrumentFlagDenali true the dialog shows slots 5 to 9; in every other case it shows
        // slots 0 to 4.
        int licenseOffset = (mInstrumentFlagONA || !mInstrumentFlagDenali) ? 0 : LICENCE_HALF_SIZE;

        for (int i = 0; i < LICENCE_LABEL_IDS.length; i++) {
            TextView labelText = (TextView) alertView.findViewById(LICENCE_LABEL_IDS[i]);
            labelText.setTypeface(robo_regular);
            labelText.setText(LICENCE_LABEL_TEXT[i]);

            // Row i shows slot offset + i. With offset 5, row 2 shows slot 7.
            boolean enabled = mLicenseListONA800[licenseOffset + i];
            TextView statusText = (TextView) alertView.findViewById(LICENCE_STATUS_IDS[i]);
            statusText.setTypeface(robo_medium);
            statusText.setText(enabled ? R.string.license_installed : R.string.license_notinstalled);
            statusText.setTextColor(Color.parseColor(enabled ? COLOUR_LICENCE_INSTALLED : COLOUR_LICENCE_MISSING));
        }

        AlertDialog dialog = new AlertDialog.Builder(this).setView(alertView).create();
        // requestWindowFeature must be called before show, and the transparent background lets the
        // inflated layout's own background show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leaves through exitByBackKey so the result code reflects the connection;
        // returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void exitByBackKey() {
        // The launching intent is returned unchanged as the result data.
        setResult(mStatusConnected ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "request code = " + requestCode + ", result code = " + resultCode);

        // Results from the install-permission settings screen do not change the connection state.
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            Log.d(TAG, "returned from the install-permission screen, connection untouched");
            return;
        }

        // Any result other than RESULT_OK, including a cancelled MapsActivity, marks the
        // instrument as disconnected.
        if (resultCode != RESULT_OK) {
            mStatusConnected = false;
            return;
        }

        if (data != null) {
            mInstrumentIp = data.getStringExtra("ipaddr");
        }
        // Connected only when the firmware text differs from FIRMWARE_VERSION_UNKNOWN. onResume
        // runs after this, reloads the IP from preferences and recomputes the flag in
        // initConnectionInfo.
        mStatusConnected = !FIRMWARE_VERSION_UNKNOWN.contentEquals(tv_con_fw_text.getText());
    }


    private boolean checkGPSenabled() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider; network location alone does not count.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering a receiver that was never registered throws, for example when registration
        // failed in onResume, so the error is caught and logged.
        try {
            unregisterReceiver(mUsbReceiver);
            Log.d(TAG, "usb receiver unregistered");
        } catch (Exception e) {
            Log.e(TAG, "usb receiver was never registered", e);
        }

        // These keys are read back in onCreate and onResume; this is the only place here that
        // saves a USB connection type.
        SharedPreferences.Editor sf = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        sf.putString("ConType", mInstrumentConnectionType);
        sf.putString("TargetType", mInstrumentFamily);
        sf.putString("FWVer", mInstrumentVersion);
        sf.apply();

        Log.d(TAG, "saved connection type = " + mInstrumentConnectionType + ", target type = "
            + mInstrumentFamily + ", firmware = " + mInstrumentVersion);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Preferences are reloaded on every resume, then initConnectionInfo lets non-empty intent
        // extras override the connection and target type.
        mInstrumentIp = prefs.getString("IPAddress", IP_ADDRESS_UNSET);
        mInstrumentConnectionType = prefs.getString("ConType", "wifi");
        mInstrumentFamily = prefs.getString("TargetType", "ONA");
        boolean showUpdate = prefs.getBoolean("update_avail", false);

        // Exactly one of the two update buttons is visible.
        btn_checkupdate.setVisibility(showUpdate ? View.GONE : View.VISIBLE);
        btn_availableupdate.setVisibility(showUpdate ? View.VISIBLE : View.GONE);

        mLicenseSpectrumClearance = prefs.getBoolean("isSCActivate", false);
        mLicenseInterferenceHunting = prefs.getBoolean("isIHActivate", false);

        Log.d(TAG, "operation mode = " + prefs.getString("OperationMode", OPERATION_MODE_INTERFERENCE_HUNTING)
            + ", ih mode = " + prefs.getString("ih_mode", IH_MODE_IA)
            + ", licence sc = " + mLicenseSpectrumClearance
            + ", licence ih = " + mLicenseInterferenceHunting);

        // Registered on every resume and unregistered on every pause, so the receiver is active
        // only while the screen is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        try {
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "usb receiver registered");
        } catch (Exception e) {
            Log.e(TAG, "usb receiver register failed", e);
        }

        // Runs last so it sees the reloaded preferences and can override them from the intent.
        initConnectionInfo();
        Log.d(TAG, "connected = " + mStatusConnected);
    }

    /**
     * Always reads the intent that launched the activity, so its extras are applied again on every
     * resume.
     */
    private void initConnectionInfo() {
        Intent intent = getIntent();

        String deviceName = intent.getStringExtra("devicename");
        mInstrumentDeviceName = (deviceName != null) ? deviceName : "";

        String deviceLicenses = intent.getStringExtra("Devicelicense");
        // Turns a list printed like "[enabled, disabled]" into "enabled,disabled" so it can be
        // split on commas; a missing extra becomes an empty list.
        String licenseList = (deviceLicenses != null)
            ? deviceLicenses.replace("[", "").replace("]", "").replace(" ", "")
            : "";

        if (!TextUtils.isEmpty(intent.getStringExtra("ConType"))) {
            mInstrumentConnectionType = intent.getStringExtra("ConType");
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("TargetType"))) {
            mInstrumentFamily = intent.getStringExtra("TargetType");
        }

        Log.d(TAG, "ipaddr = " + mInstrumentIp + ", device name = " + mInstrumentDeviceName
            + ", connection type = " + mInstrumentConnectionType
            + ", target type = " + mInstrumentFamily + ", firmware = " + mInstrumentVersion);
        Log.d(TAG, "option list = " + licenseList);

        // Only an "ONA" Wi-Fi connection is checked against the device name. USB and other
        // families are accepted as connected without that check.
        if (mInstrumentFamily.equals("ONA")
            && mInstrumentConnectionType.equals("wifi")
            && !isExpectedDeviceName(mInstrumentDeviceName)) {
            mStatusConnected = false;
            return;
        }

        mStatusConnected = true;
        // Hands the current transport and IP to CheckDevice before it is queried just below.
        mCheckDevice.updateConnection(mInstrumentConnectionType, mInstrumentIp);

        if (mInstrumentFamily.equals("ONA")) {
            iv_con_device.setImageResource(R.drawable.img_ona800);
            tv_con_name.setText(DEVICE_LABEL_ONA);
            tv_con_name.setTypeface(null, Typeface.BOLD);
            tv_con_fw_text.setTextSize(FIRMWARE_TEXT_SIZE);
            tv_con_fw_text.setText(mInstrumentVersion);

            // Index 0 holds the instrument's current mode and index 1 the dgnss flag, which is
            // compared with "enabled".
            List<String> modeWithDgnss = mCheckDevice.getCurrentModeWithDGNSS();
            mInstrumentCurrentMode = modeWithDgnss.get(0);
            String dgnssEnabled = modeWithDgnss.get(1);

            Log.d(TAG, "instrument current mode = " + mInstrumentCurrentMode
                + ", dgnss = " + dgnssEnabled + ", transport = " + mInstrumentConnectionType);
            mLicenseOptionRequired = checkLicenseONA800(licenseList, dgnssEnabled);
        }

        Log.d(TAG, "connection info applied");
    }

    private boolean isExpectedDeviceName(String deviceName) {
        // An empty name is accepted, so a connection that reports no name still counts as
        // connected.
        if (deviceName.isEmpty() || deviceName.startsWith(IDN_PREFIX_ONA)) {
            return true;
        }
        Log.e(TAG, "connection failed, not an ONA800, device name = " + deviceName);
        return false;
    }

    /**
     * Reads up to ten "enabled"/"disabled" entries into mLicenseListONA800, picks the half that
     * applies, and returns the base option of that half.
     */
    private boolean checkLicenseONA800(String licenseList, String dgnssEnabled) {
        // An empty list splits into one empty entry, which sets slot 0 to false and leaves the
        // other slots unchanged.
        String[] licenseEntries = licenseList.split("[,]");
        // Extra entries past ten are ignored. Slots beyond a shorter list keep their earlier
        // values, false on the first call.
        int entryCount = Math.min(licenseEntries.length, mLicenseListONA800.length);

        Log.d(TAG, "ona licence entries reported = " + licenseEntries.length + ", reading = " + entryCount);

        for (int i = 0; i < entryCount; i++) {
            mLicenseListONA800[i] = licenseEntries[i].equals(OPTION_ENABLED);
            Log.d(TAG, "ona licence [" + i + "] = " + mLicenseListONA800[i]);
        }

        // Each flag is true when any slot in its half is on.
        mInstrumentFlagONA = anyEnabled(0, LICENCE_HALF_SIZE);
        mInstrumentFlagDenali = anyEnabled(LICENCE_HALF_SIZE, mLicenseListONA800.length);

        Log.d(TAG, "ona licence, isOna = " + mInstrumentFlagONA + ", isDenali = " + mInstrumentFlagDenali);

        // Example: entries 5, 6 and 8 enabled, the rest disabled. mInstrumentFlagONA is false and
        // mInstrumentFlagDenali true, so the offset is 5: base = slot 5 true, gated sweep = slot 6
        // true, tags = slot 8 true, ran-tags = slot 9 false.
        int licenseOffset = (mInstrumentFlagONA || !mInstrumentFlagDenali) ? 0 : LICENCE_HALF_SIZE;
        // An enabled dgnss turns on the GPS slot of the first half only; mInstrumentFlagONA being
        // true already means the offset is 0.
        if (mInstrumentFlagONA && dgnssEnabled.equals(OPTION_ENABLED)) {
            mLicenseListONA800[licenseOffset + OPTION_OFFSET_GPS] = true;
        }

        boolean mode0 = mLicenseListONA800[licenseOffset + 0];
        mInstrumentOptionGatedSweep = String.valueOf(mLicenseListONA800[licenseOffset + OPTION_OFFSET_GATED_SWEEP]);
        mInstrumentOptionTags = String.valueOf(mLicenseListONA800[licenseOffset + OPTION_OFFSET_TAGS]);
        mInstrumentOptionRanTags = String.valueOf(mLicenseListONA800[licenseOffset + OPTION_OFFSET_RAN_TAGS]);

        boolean tagsAvailable = Boolean.parseBoolean(mInstrumentOptionTags);
        boolean ranTagsAvailable = Boolean.parseBoolean(mInstrumentOptionRanTags);
        // In the example above, tags is "true", so ran-tags selected is "false".
        mInstrumentSelectRanTags = String.valueOf(!tagsAvailable && ranTagsAvailable);

        Log.d(TAG, "ona licence ia = " + mode0
            + ", gss = " + mInstrumentOptionGatedSweep
            + ", tags = " + mInstrumentOptionTags
            + ", ran-tags = " + mInstrumentOptionRanTags
            + ", ran-tags selected = " + mInstrumentSelectRanTags);
        // The return value becomes mLicenseOptionRequired, which gates all three test buttons.
        return mode0;
    }

    /**
     * Checks slots start inclusive to end exclusive.
     */
    private boolean anyEnabled(int start, int end) {
        for (int i = start; i < end; i++) {
            if (mLicenseListONA800[i]) return true;
        }
        return false;
    }

    /**
     * Runs the instrument mode switch off the UI thread while showing a
     * progress dialog.
     */
    private class ModeSwitchTask extends AsyncTask<Void, Void, Void> {
        private final Runnable modeSwitch;
        private final Runnable onDone;
        private ProgressDialog dialog;

        /**
         * modeSwitch runs on the worker thread and onDone on the UI thread, after the dialog is
         * closed.
         */
        ModeSwitchTask(Runnable modeSwitch, Runnable onDone) {
            this.modeSwitch = modeSwitch;
            this.onDone = onDone;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(getString(R.string.main_dialog_mode_switch_detail));
            // Not cancelable, so the user cannot leave the dialog while the instrument is
            // switching.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any exception thrown here reaches the default handler set in onCreate, which ends
            // the process.
            modeSwitch.run();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Checks that the dialog is still showing before dismissing it, then runs onDone.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            onDone.run();
        }
    }

    /**
     * Logs the crash with its thread name, then kills the process.
     */
    public static class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            String fullName = t.getName();
            Log.e(TAG, "app crash on thread " + fullName, e);
            // killProcess normally ends the process right away; System.exit(10) runs only if it
            // does not.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }

    }
}
