/*
 * Hosts the start screen where the user picks Wi-Fi or USB and one of three target types, connects
 * to an instrument, and opens settings, history, the help PDF or an app update. A connect press
 * shows a progress dialog, queues a delayed TIME_OUT message and asks CheckDevice to probe the
 * instrument. CheckDevice answers through onConnected, which checks the reported name, reads
 * licenses into shared arrays and launches the next screen. The update check runs sftp_connect on
 * a worker thread, polls the session every three seconds, lists the remote folder, compares the
 * first file name with the built-in version and can then download and install the package.
 * Connection type, target type, IP address and firmware version are saved to default
 * SharedPreferences in onPause and read back in onResume, and the USB receiver is registered only
 * between onResume and onPause.
 */
package soltetec.viavi.com.eagleeye;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import soltetec.viavi.com.eagleeye.Connect.CheckDevice;
import soltetec.viavi.com.eagleeye.Connect.network.ConnectionCallback;
import soltetec.viavi.com.eagleeye.Connect.network.DeviceInfo;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumJsonParser;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.TraceJSONParser;
import soltetec.viavi.com.eagleeye.GoTest.TraceParser;
import soltetec.viavi.com.eagleeye.History.HistoryActivity;
import soltetec.viavi.com.eagleeye.History.HistoryActivity_Pathloss;
import soltetec.viavi.com.eagleeye.History.HistoryActivity_SpectrumClearance;
import soltetec.viavi.com.eagleeye.History.HistoryActivity_playback;
import soltetec.viavi.com.eagleeye.Setting.SettingsActivity;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.FTPUtill;
import soltetec.viavi.com.eagleeye.Utils.SFTPUtill;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.Utils.sshutils.SessionController;
import soltetec.viavi.com.eagleeye.Utils.sshutils.SessionUserInfo;
import soltetec.viavi.com.eagleeye.Utils.sshutils.SftpProgressDialog;
import soltetec.viavi.com.eagleeye.Utils.sshutils.TaskCallbackHandler;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamAdapter;

/**
 * Serves as the CheckDevice ConnectionCallback, so every probe result comes back through
 * onConnected. Its fields are shared by click listeners, main-looper handlers, worker threads and
 * AsyncTasks, and most of the state flags (isConnected, isConnectBtnPressed, m_updateChecked) are
 * plain booleans that several of these read and write.
 */
public class EagleEyeMain_Rev extends Activity implements
        ConnectionCallback
{

String TAG = "EAGLEEYE_" + EagleEyeMain_Rev.class.getSimpleName();

private ImageView iv_con_device;
ImageView lv_con_type;

ImageView iv_menu_setting, iv_menu_history, iv_menu_help, iv_main_bg, iv_main_update, iv_product_select_left;
TextView tv_con_type_usb, tv_eagleeyemain_title;

LinearLayout ll_type_usb, ll_type_wifi, ll_product_ca4g, ll_product_ca5g, ll_product_ona800;
TextView tv_connect_wifi, tv_connect_usb, tv_main_connect, tv_main_history, tv_main_help, tv_main_settings;
Typeface robo_light, robo_medium, robo_bold, robo_regular;
RelativeLayout rl_main_bg, rl_main_input_IP, rl_main_menus, rl_main_product, rl_check_update, rl_checkupdate, rl_main_menu1, rl_main_menu2, rl_main_menu3;
RelativeLayout rl_product_ca4g, rl_product_ca5g, rl_product_ona800;
TextView tv_product_type_ca4g, tv_product_type_ca5g, tv_product_type_ona800;

private RelativeLayout rl_main_connect;
private ViewSwitcher vs;

private Button btn_availableupdate;
private Button btn_checkupdate;
private Button btn_main_connect;

ImageView iv_conn, iv_gotest;

String ipaddr = null;

Animation fadeIn, fadeOut;

TextView tv_licenselist_title, tv_licenselist_010, tv_licenselist_011, tv_licenselist_016, tv_licenselist_180, tv_licenselist_181;
TextView tv_licenselist_010_status, tv_licenselist_011_status, tv_licenselist_016_status, tv_licenselist_180_status, tv_licenselist_181_status;

Animation slide_in_top, slide_out_bottom, myFadeInAnimation;

/**
 * Holds the activity itself so anonymous listeners, handlers and inner tasks can pass a Context
 * without qualifying EagleEyeMain_Rev.this.
 */
final Context mContext = this;

public static final int GET_UNKNOWN_APP_SOURCES = 1235;
/**
 * Request code used when the update buttons open the unknown-sources settings screen; installAPK
 * also passes it to callInstallProcess.
 */
public static final int INSTALL_PACKAGES_REQUESTCODE = 1234;

/**
 * Custom broadcast action carried by mPermissionIntent; mUsbReceiver matches it to learn the
 * user's answer to the USB permission prompt.
 */
private static final String ACTION_USB_PERMISSION    = "com.android.example.USB_PERMISSION";
/**
 * Static, yet rebuilt in every onCreate; mUsbReceiver hands it to UsbManager.requestPermission
 * each time a device attaches.
 */
private static PendingIntent mPermissionIntent;
UsbManager mUsbManager;
private TextView tv_update;

private int screen_height;
private int screen_width;

/*device check*/
boolean isConnected = false;
/**
 * Loaded from the "dev_mode" preference in onResume. When true, the history buttons show the
 * chooser from createDialogBox instead of opening HistoryActivity_SpectrumClearance directly.
 */
boolean isDevMode = false;
/**
 * Created anew by each connect attempt. The device-check handler and onConnected dismiss it, and
 * the connect button stays locked through isConnectBtnPressed while it is showing.
 */
public ProgressDialog DeviceConnectProgressDialog;
AlertDialog DialogAB = null;

/**
 * Base folder the help assets are copied under. assets_path is appended to it both for the copy
 * target and for the PDF path, so the two must stay in step.
 */
String TARGET_BASE_PATH = EagleeyeUtils.PATH_EAGLE_HELP;
String assets_path = "eagleeye_help";

/**
 * Message codes for mHandler_deviceCheckProgressDialog; TIME_OUT is also the code for
 * mHandler_updateCheckProgressDialog. The nested update tasks declare their own TIME_OUT of 10,
 * which shadows this one inside those classes.
 */
public static int TIME_OUT = 1001;
public static int CON_ERROR = 1002;
public static int PERM_ERROR = 1003;

private boolean isLicenseEnabled = false;
/**
 * Blocks a second connect attempt while one is running. connectDevice and connectDevice5G set it;
 * it is cleared when a timeout or error message dismisses the dialog, when a "BREAK" name arrives,
 * or when onConnected succeeds.
 */
private boolean isConnectBtnPressed = false;
private boolean isSettingBtnPressed = false;
private boolean isHistoryBtnPressed = false;

/**
 * Either "wifi" or "usb". setContype and the connect paths treat any value other than "wifi" as
 * USB.
 */
private String conType = "wifi";
/**
 * One of "CA4G", "CA5G" or "ONA". Any value that is neither "CA4G" nor "CA5G" takes the ONA path,
 * which maps to CheckDevice target index 2.
 */
private String targetType = "CA4G";
private String ca5GOptions = "";
/**
 * gssLicense, tagsLicense and ranTagsLicense hold String.valueOf of a boolean ("true" or "false")
 * after a 5G or ONA license check, and deviceLicense holds the raw license text. Nothing resets
 * them, so they keep their last values across connections.
 */
private String gssLicense = "";
private String deviceLicense = "";
private String tagsLicense = "";
private String ranTagsLicense = "";

/**
 * Set true on USB attach or on a permission grant, and false on detach. While it is true, a Wi-Fi
 * connect to a CA5G or ONA target is refused.
 */
private boolean isUSBCableConnected = false;
private boolean isUSBPermission = false;

/**
 * Five license flags filled by checkLicense or checkLicense5G and shown by showLicenselistDialog.
 * Slots the current check does not write keep the values from an earlier connection.
 */
private boolean[] licenselist = new boolean[5];
/**
 * Eleven flags filled by checkLicenseONA_Rev. Entries 0-4 and 5-9 are two alternative layouts of
 * the same five licenses, and the selection logic looks only at entries 0-9.
 */
private boolean[] onalicenselist = new boolean[11];

private EditText et_ipaddr;
private RadioGroup radioGroup;
/**
 * Parse results. onActivityResult clears tra and refills it from traJsonparser, while spec is only
 * cleared there.
 */
Trace tra = new Trace();
SpectrumSetupData spec = new SpectrumSetupData();

TraceParser traceparser = new TraceParser();
TraceJSONParser traJsonparser = new TraceJSONParser();
SpectrumJsonParser specJsonparser = new SpectrumJsonParser();

SoundEffect mSound;

/**
 * Firmware version reported by the device for every target type, not only CA5G; onPause stores it
 * under "FWVer".
 */
private String mCA5GVer = "";
private CheckDevice checkdevice;

private RadioButton r_btn1;
private RadioButton r_btn2;

// device check - SSH
private SessionUserInfo mSUI;
/**
 * Stays null until the first update check calls sftp_connect, which fetches the SessionController
 * singleton; later checks reuse it.
 */
private SessionController mSessionController;
private ArrayList<java.io.File> mFilenames = new ArrayList<java.io.File>();
private File mRootFile;
/**
 * Listing from the last successful showRemoteFiles. Entry 0 is treated as the update package by
 * showRemoteFiles, CheckNewVersionSFTP and sftp_downloadFile.
 */
private Vector<ChannelSftp.LsEntry> files;
/**
 * Name of remote entry 0. download_handleMessage installs this name from the local APK folder, so
 * the download must be saved under the same name.
 */
private String mTargetFile;

/**
 * Both handlers are static nested classes that hold only a WeakReference, so messages still queued
 * by the SFTP session do not keep a finished activity in memory. A message that arrives after the
 * activity has been collected is dropped.
 */
private final RemoteHandler remoteHandler = new RemoteHandler(this);
private final DownloadCompleteHandler downHandler = new DownloadCompleteHandler(this);

private static final int REQUEST_WRITE_PERMISSION = 786;
private ProgressDialog updateCheckDialog;
private Handler mhandler = new Handler();

/**
 * Ends the three-second polling thread started by handler. It is set true when the 10-second
 * update deadline fires or when showRemoteFiles receives a listing, and checkStartUpdate clears it
 * for each new check.
 */
private boolean m_updateChecked = false;
/**
 * Set by checkNewVersionFunc when the server version is not newer, and used to choose between the
 * "is latest" and "check failed" toasts. Nothing here sets it back to false.
 */
private boolean isLatestVersionSftp = false;

/**
 * Both values are read from preferences in onResume. TestGoFunc lets operation mode "1" proceed
 * only when isSCActivate is true.
 */
private String mOperationMode = "";
private boolean isSCActivate = false;

private int mONAType = 0;

/**
 * Loops without end, reading the SFTP controller's download flag and calling installAPK with
 * mRootFile's name every time the flag reads true. mSessionController and mRootFile must already
 * be set by sftp_connect before this runs.
 */
private Runnable installAPKRun = new Runnable() {
    @Override
    public void run() {
        while (true) {
            Log.d(TAG, "session check install apk");
            if (mSessionController.getSftpController().getDownloadComplete()) {
                Log.d(TAG, "install APK = " + mRootFile.getName());
                installAPK(mRootFile.getName());
            }
        }
    }
};


/**
 * Builds the screen in order: window flags, view lookups, fonts, listeners, CheckDevice and sound
 * setup, and folder creation, then restores the saved connection and target type. The listeners
 * and setAdaptiveLayout use views found earlier in this method, so the lookups must stay ahead of
 * them.
 */
@Override
protected void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);

    this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_trans80));
    // Window features have to be requested before setContentView adds content, otherwise
    // requestFeature throws AndroidRuntimeException.
    this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    this.setContentView(R.layout.eagleeyemain_rev);
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    Window window = this.getWindow();
    // The draws-system-bar-backgrounds flag is needed for a status-bar colour to take effect. This
    // second colour replaces the one set a few lines above.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(Color.parseColor("#FF31054A"));
    View decorView = getWindow().getDecorView();
    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
    // Replaces the earlier system UI flags, so the final state is a stable layout with the status
    // bar hidden (FULLSCREEN) rather than LAYOUT_FULLSCREEN.
    decorView.setSystemUiVisibility(uiOptions);

    robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
    robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
    robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

    tv_main_settings = findViewById(R.id.tv_main_settings);
    tv_main_history = findViewById(R.id.tv_main_history);
    tv_main_help = findViewById(R.id.tv_main_help);
    tv_main_settings.setTypeface(robo_bold);
    tv_main_history.setTypeface(robo_bold);
    tv_main_help.setTypeface(robo_bold);

    rl_main_bg = findViewById(R.id.rl_main_bg);
    rl_check_update = findViewById(R.id.rl_check_update);

    iv_main_bg = findViewById(R.id.iv_main_bg);
    rl_main_input_IP = findViewById(R.id.rl_main_inputIP);

    rl_main_menus = findViewById(R.id.rl_main_menus);
    btn_main_connect = findViewById(R.id.btn_main_connect);

    iv_menu_setting = findViewById(R.id.iv_main_settings);
    iv_menu_history = findViewById(R.id.iv_main_history);
    iv_menu_help = findViewById(R.id.iv_main_help);

    rl_checkupdate = findViewById(R.id.rl_check_update);
    rl_main_menu1 = findViewById(R.id.rl_main_menu1);
    rl_main_menu2 = findViewById(R.id.rl_main_menu2);
    rl_main_menu3 = findViewById(R.id.rl_main_menu3);

    btn_checkupdate = findViewById(R.id.btn_update);
    btn_availableupdate = findViewById(R.id.btn_availableupdate);

    iv_con_device = findViewById(R.id.iv_con_device);

    ll_type_wifi = findViewById(R.id.ll_type_wifi);
    ll_type_usb = findViewById(R.id.ll_type_usb);
    lv_con_type = findViewById(R.id.iv_connectionType);

    tv_con_type_usb = findViewById(R.id.tv_con_type_usb);
    tv_con_type_usb.setTypeface(robo_light);

    tv_connect_wifi = findViewById(R.id.tv_connect_wifi);
    tv_connect_usb = findViewById(R.id.tv_connect_usb);
    tv_connect_wifi.setTypeface(robo_bold);
    tv_connect_usb.setTypeface(robo_bold);

    rl_main_product = findViewById(R.id.rl_main_product);
    ll_product_ca4g = findViewById(R.id.ll_product_ca4g);
    ll_product_ca5g = findViewById(R.id.ll_product_ca5g);
    ll_product_ona800 = findViewById(R.id.ll_product_ona800);

    rl_product_ca4g = findViewById(R.id.rl_product_ca4g);
    rl_product_ca5g = findViewById(R.id.rl_product_ca5g);
    rl_product_ona800 = findViewById(R.id.rl_product_ona800);

    tv_product_type_ca4g = findViewById(R.id.tv_product_ca4g);
    tv_product_type_ca5g = findViewById(R.id.tv_product_ca5g);
    tv_product_type_ona800 = findViewById(R.id.tv_product_ona800);

    iv_product_select_left = findViewById(R.id.iv_producttype);
    tv_eagleeyemain_title = findViewById(R.id.tv_eagleeyemain_title);
    tv_eagleeyemain_title.setTypeface(robo_bold);


    slide_in_top = AnimationUtils.loadAnimation(this, R.anim.slide_top);
    slide_out_bottom = AnimationUtils.loadAnimation(this, R.anim.slide_bottom);

    // CheckDevice reports back through this activity's onConnected. The initial target index 0 is
    // overwritten by setTargettype once the saved target type is loaded at the end of onCreate.
    this.checkdevice = new CheckDevice(mContext);
    checkdevice.setConnectionCallback(this);
    checkdevice.setTargetType(0);

    mSound = new SoundEffect(mContext);

    getScreenDimensions();

    // Replaces the process-wide handler for uncaught exceptions, so it also covers the worker
    // threads started later by the connect and update flows.
    Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

    boolean bRet = isNavigationBar();
    Log.d(TAG, "navigation bar = " + bRet);

    // Uses rl_main_bg and rl_main_product, so it must run after their findViewById calls.
    setAdaptiveLayout();

    // init license list
    for(int i=0; i<5; i++) {
        // Resets the five shared license flags; onalicenselist is not touched here.
        licenselist[i] = false;
    }

    et_ipaddr = (EditText)findViewById(R.id.et_main_ip);
    et_ipaddr.setTypeface(robo_medium);

    // Hides the soft keyboard on Enter. Returning false in both branches leaves every key event to
    // the EditText's normal handling.
    et_ipaddr.setOnKeyListener(new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.d(TAG, "onKeyDown >> " + keyCode);
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) EagleEyeMain_Rev.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.hideSoftInputFromWindow(et_ipaddr.getWindowToken(), 0);
                return false;
            }
            return false;
        }
    });
    // Hides the keyboard whenever the IP field loses focus to another view.
    et_ipaddr.setOnFocusChangeListener(new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.d(TAG, "hasFocus >> " + hasFocus);
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) EagleEyeMain_Rev.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.hideSoftInputFromWindow(et_ipaddr.getWindowToken(), 0);
            }
        }
    });

    // Tapping the background only dismisses the keyboard; focus stays on the IP field.
    rl_main_bg.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) EagleEyeMain_Rev.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            assert imm != null;
            imm.hideSoftInputFromWindow(et_ipaddr.getWindowToken(), 0);
        }
    });

    // Entry point of the connect flow. It checks the input, then calls connectDevice for "CA4G"
    // and connectDevice5G for every other target, ONA included.
    btn_main_connect.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps while an attempt is running. The connect methods set the flag, and the
            // timeout, error and success paths clear it.
            if (isConnectBtnPressed) {
                return;
            }

            // Only Wi-Fi needs an address; for USB the field is hidden and its text is not
            // checked. The test compares the raw text, so a string of spaces passes.
            if (conType.equals("wifi")) {
                if (et_ipaddr.getText().toString().equals("")) {
                    Toast.makeText(EagleEyeMain_Rev.this.mContext,R.string.connection_ip_address , Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The ipaddr logged here still holds the value loaded in onResume; the connect methods
            // read the field again.
            if(targetType.equals("CA4G")){
                Log.d(TAG,"Selected CA4G = " + ipaddr);
                connectDevice();
            }else if(targetType.equals("CA5G")){
                Log.d(TAG,"Selected CA5G = " + ipaddr);
                connectDevice5G();
            }else{
                Log.d(TAG,"Selected ONA800 = " + ipaddr);
                connectDevice5G();
            }
        }
    });

    // Settings need a live connection. Because onPause and onResume both clear isConnected, this
    // passes only between onConnected and leaving the screen.
    rl_main_menu1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isSettingBtnPressed) {
                return;
            }

            if(false == isConnected){
                Toast.makeText(EagleEyeMain_Rev.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();

                return;
            }

            // The flag is set and cleared around startActivity, which returns at once, so it
            // guards only against re-entry during this one call.
            isSettingBtnPressed = true;

            Intent intent = new Intent(EagleEyeMain_Rev.this, SettingsActivity.class);
            intent.putExtra("isPlay", false);
            intent.putExtra("mTargetType",targetType);
            startActivity(intent);

            isSettingBtnPressed = false;
        }
    });

    iv_menu_setting.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isSettingBtnPressed) {
                return;
            }

            if(false == isConnected){
                Toast.makeText(EagleEyeMain_Rev.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();

                return;
            }

            isSettingBtnPressed = true;

            Intent intent = new Intent(EagleEyeMain_Rev.this, SettingsActivity.class);
            intent.putExtra("isPlay", false);
            intent.putExtra("mTargetType",targetType);
            startActivity(intent);

            isSettingBtnPressed = false;
        }
    });

    // History opens without a connection; dev mode offers the algorithm chooser instead.
    rl_main_menu2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isHistoryBtnPressed) {
                return;
            }

            if(isDevMode){
                createDialogBox();
            }else{
                Intent intent = new Intent(EagleEyeMain_Rev.this, HistoryActivity_SpectrumClearance.class);
                startActivity(intent);
            }
        }
    });

    iv_menu_history.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isHistoryBtnPressed) {
                return;
            }

            if(isDevMode){
                createDialogBox();
            }else{
                Intent intent = new Intent(EagleEyeMain_Rev.this, HistoryActivity_SpectrumClearance.class);
                startActivity(intent);
            }
        }
    });

    // Copies the bundled help once per help version and then opens the PDF. If the versioned
    // marker file is present inside the copied folder, the PDF opens directly; otherwise the
    // folder is deleted and copied again.
    rl_main_menu3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(false == isConnected){
                Toast.makeText(EagleEyeMain_Rev.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();

                return;
            }

            Log.d(TAG, "#HELP iv_menu_help setOnClickListener ");

            File dir = new File(EagleeyeUtils.PATH_EAGLE_HELP + assets_path);
            Log.d(TAG, "#HELP dir = " + dir.getAbsolutePath());

            if(dir.exists()) {
                try{
                    // The marker path is built from this fixed version string, for example
                    // ".../eagleeye_help/1.6.4.txt".
                    String versionName = "1.6.4";

                    File helpversion = new File(EagleeyeUtils.PATH_EAGLE_HELP + assets_path +"/"+versionName+".txt");
                    Log.d(TAG, "#HELP helpversion = " + helpversion.getAbsolutePath());
                    if(helpversion.exists()){
                        Log.d(TAG, "#HELP showHelpOnBrowser()");
                        showHelpOnBrowser();
                    }else{
                        // deleteFiles returns true once the rm process is launched, not when it
                        // completes. A false result skips both the copy and the PDF.
                        boolean deleteResult = deleteFiles(dir);
                        if(deleteResult){
                            Log.d(TAG, "#HELP Delete dir OK.");
                            Log.d(TAG, "#HELP CopyAsset");
                            DownloadFileAsync copyAssets = new DownloadFileAsync();
                            copyAssets.execute();
                        }
                    }

                }catch (Exception e){

                }

            }else{
                // With no folder yet, all help assets are copied in the background, and
                // DownloadFileAsync opens the PDF when it finishes.
                Log.d(TAG, "#HELP dir is not exists. CopyAsset");
                DownloadFileAsync copyAssets = new DownloadFileAsync();
                copyAssets.execute();
            }

        }
    });

    // Same flow as rl_main_menu3; keep both in step when changing the help logic.
    iv_menu_help.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(false == isConnected){
                Toast.makeText(EagleEyeMain_Rev.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();

                return;
            }

            Log.d(TAG, "#HELP iv_menu_help setOnClickListener ");

            File dir = new File(EagleeyeUtils.PATH_EAGLE_HELP + assets_path);
            Log.d(TAG, "#HELP dir = " + dir.getAbsolutePath());

            if(dir.exists()) {
                try{
                    String versionName = "1.6.4";

                    File helpversion = new File(EagleeyeUtils.PATH_EAGLE_HELP + assets_path +"/"+versionName+".txt");
                    Log.d(TAG, "#HELP helpversion = " + helpversion.getAbsolutePath());
                    if(helpversion.exists()){
                        Log.d(TAG, "#HELP showHelpOnBrowser()");
                        showHelpOnBrowser();
                    }else{
                        boolean deleteResult = deleteFiles(dir);
                        if(deleteResult){
                            Log.d(TAG, "#HELP Delete dir OK.");
                            Log.d(TAG, "#HELP CopyAsset");
                            DownloadFileAsync copyAssets = new DownloadFileAsync();
                            copyAssets.execute();
                        }
                    }

                }catch (Exception e){

                }

            }else{
                Log.d(TAG, "#HELP dir is not exists. CopyAsset");
                DownloadFileAsync copyAssets = new DownloadFileAsync();
                copyAssets.execute();
            }

        }
    });

    // Update check: it requires a network, and on Android 7.0+ it makes sure the app may install
    // packages before checkStartUpdate opens the SFTP session.
    btn_checkupdate.setOnClickListener(new View.OnClickListener() {
        public void onClick(View arg0) {

            if(EagleeyeUtils.isOnline(mContext)){
                if (Build.VERSION.SDK_INT >= 24) {
                    // INSTALL_PACKAGES is granted only to system or privileged apps, so this test
                    // normally fails. On Android 8.0+ the real gate is canRequestPackageInstalls;
                    // without it the user is sent to the unknown-sources screen and the check
                    // stops.
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!getPackageManager().canRequestPackageInstalls()) {
                                Toast.makeText(mContext, R.string.install_permission_fail, Toast.LENGTH_LONG).show();
                                getPackageManager().canRequestPackageInstalls();
                                startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))));

                                return;
                            }
                        }

                    }

                    // Second gate, for REQUEST_INSTALL_PACKAGES. It starts the settings screen
                    // with INSTALL_PACKAGES_REQUESTCODE, which onActivityResult does not act on,
                    // so the user must tap the button again after granting.
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!getPackageManager().canRequestPackageInstalls()) {

                                startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))), INSTALL_PACKAGES_REQUESTCODE);
                                return;
                            }
                        }

                    }


                }
                // Reached once both gates pass, or directly on Android releases below 7.0.
                checkStartUpdate();

                try {
                    // Holds the UI thread for 200 ms after the check has been launched; the
                    // spinner is already showing by then.
                    Thread.sleep(200);
                } catch (Exception ex) {
                    ex.toString();
                }
            }else{
                Toast.makeText(mContext, R.string.about_update_NetworkFail, Toast.LENGTH_LONG).show();
            }

        }
    });

    // Same handler as btn_checkupdate, attached to the surrounding layout.
    rl_checkupdate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(EagleeyeUtils.isOnline(mContext)){
                if (Build.VERSION.SDK_INT >= 24) {
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!getPackageManager().canRequestPackageInstalls()) {
                                Toast.makeText(mContext, R.string.install_permission_fail, Toast.LENGTH_LONG).show();
                                getPackageManager().canRequestPackageInstalls();
                                startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))));

                                return;
                            }
                        }

                    }

                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!getPackageManager().canRequestPackageInstalls()) {

                                startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))), INSTALL_PACKAGES_REQUESTCODE);
                                return;
                            }
                        }

                    }


                }

                checkStartUpdate();

                try {
                    Thread.sleep(200);
                } catch (Exception ex) {
                    ex.toString();
                }
            }else{
                Toast.makeText(mContext, R.string.about_update_NetworkFail, Toast.LENGTH_LONG).show();
            }

        }
    });

    // Creates the storage folders before any help copy or download uses them. It also removes the
    // APK folder left from earlier runs.
    checkEagleFolder();

    // The choice is kept in memory only; onPause is what persists it.
    ll_type_wifi.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            conType = "wifi";
            setContype();

            Log.d(TAG, "--------- hit type wifi");
        }
    });

    ll_type_usb.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            conType = "usb";
            setContype();

            Log.d(TAG, "--------- hit type usb");
        }
    });

    // setTargettype already sets the CheckDevice index, so setupTargetType repeats the same
    // mapping.
    ll_product_ca4g.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            targetType = "CA4G";
            setTargettype();
            setupTargetType();
        }
    });

    ll_product_ca5g.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            targetType = "CA5G";
            setTargettype();
            setupTargetType();
        }
    });

    ll_product_ona800.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                targetType = "ONA";
                setTargettype();
                setupTargetType();
        }
    });


    // Restores the last choices. onResume reads the same keys again, so the values stored by
    // onPause win on every return to the screen.
    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    conType = SP.getString("ConType", "wifi");
    targetType = SP.getString("TargetType", "CA4G");

    Log.d(TAG, "ConType, TargetType = " + conType + " / " +targetType);

    setContype();
    setTargettype();

    mUsbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
    // The PendingIntent is explicit (setPackage), so only this app receives it. On Android 12+ it
    // must state its mutability, and FLAG_MUTABLE lets the system add EXTRA_DEVICE and
    // EXTRA_PERMISSION_GRANTED before broadcasting.
    mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()),
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

}

/**
 * Builds the intent for EagleEyeMain_Ready from the current state without a device check. CA5G and
 * ONA first show a confirmation dialog, while CA4G starts at once. Request code 0 equals
 * REQCODE_MAPSACTIVITY, so the result of this launch is the one onActivityResult reads.
 */
public void TestGoFunc(){

    Intent intent = new Intent(getApplicationContext(), EagleEyeMain_Ready.class);
    intent.putExtra("ipaddr", ipaddr);
    intent.putExtra("devicename",(getTargetTypeString(targetType, "")));
    intent.putExtra("ConType", conType);
    intent.putExtra("TargetType", targetType);
    intent.putExtra("GSSlicense", gssLicense);
    intent.putExtra("RANTAGSEnable", ranTagsLicense);

    Log.d(TAG, "ipaddr = " + ipaddr);


    if(targetType.equals("CA5G") || targetType.equals("ONA")){
        AlertDialog.Builder alertDialog =new AlertDialog.Builder(mContext,5);

        // Dialog Title
        alertDialog.setTitle(R.string.main_dialog_connection_title);

        // Dialog Messages
        alertDialog.setMessage(R.string.check_ca5g_ia_mode);

        // Dialog Confirm Button
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                // Operation mode "1" requires the SC activation flag from preferences. Without it,
                // the toast reuses the need-connection message and nothing starts.
                if(mOperationMode.equals("1")) {
                    if(isSCActivate){
                        startActivityForResult(intent, 0);
                    }else{
                        Toast.makeText(EagleEyeMain_Rev.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    startActivityForResult(intent, 0);
                }
            }
        });

        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        // Show MessageBox
        alertDialog.show();
    }else {
        startActivityForResult(intent, 0);
    }

    Log.d(TAG, "MotionEvent.ACTION_UP >> startActivity~");
}



    /**
     * Reads the framework's own "config_showNavigationBar" boolean. getIdentifier returns 0 when
     * that resource is absent, which yields false.
     */
    public boolean isNavigationBar() {
        int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && getResources().getBoolean(id);
    }

    /**
     * "CA4G" returns the device name passed in. "CA5G", "ONA" and any unknown value return fixed
     * display names; onConnected passes the reported name.
     */
    public String getTargetTypeString(final String strValue, final String devName){
    String reStr = "";

    if(strValue.equals("CA4G")){
        reStr = devName;
    }else if(strValue.equals("CA5G")){
        reStr = "CA5000";
    }else if(strValue.equals("ONA")){
        reStr = "ONA800";
    }else{
        reStr = "CA5000";
    }


        return reStr;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Starts a CA4G connection. The dialog cannot be cancelled, so it closes only through the
     * device-check handler or onConnected.
     */
    private void connectDevice(){

    isConnected = false;
    isConnectBtnPressed = true;

    DeviceConnectProgressDialog = ProgressDialog.show(mContext,
            getString(R.string.main_dialog_connection_title),
            getString(R.string.main_dialog_connection_detail),
            true);
    DeviceConnectProgressDialog.setCancelable(false);

    // Sets a 6-second deadline. The handler ignores it once onConnected has set isConnected, and
    // onConnected also removes the pending message.
    mHandler_deviceCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 6000);

    // Wi-Fi probes the address typed now and keeps it in ipaddr for the next screen; USB probing
    // runs on a worker thread.
    if(conType.equals("wifi")){
        ipaddr = et_ipaddr.getText().toString();
        InputMethodManager imm = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(et_ipaddr.getWindowToken(), 0);
        checkdevice.CheckDeviceWIFI_Start(ipaddr);
    }else{
        ConnectUSBDevice();
    }

}

    /**
     * Same flow for CA5G and ONA, with an 8-second deadline.
     */
    private void connectDevice5G(){

    isConnected = false;
    isConnectBtnPressed = true;

    DeviceConnectProgressDialog = ProgressDialog.show(mContext,
            getString(R.string.main_dialog_connection_title),
            getString(R.string.main_dialog_connection_detail),
            true);
    DeviceConnectProgressDialog.setCancelable(false);

    mHandler_deviceCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 8000);

    if(conType.equals("wifi")){

        // (1) display alert message for disconnect USB cable
        if(isUSBCableConnected) {

            // Returns after the dialog and the 8-second deadline are already in place. The dialog
            // therefore stays up until the timeout handler dismisses it and re-enables the button.
            Toast.makeText(getApplicationContext(), R.string.disconnect_usb_cable, Toast.LENGTH_LONG).show();
            return;

        }

        ipaddr = et_ipaddr.getText().toString();
        InputMethodManager imm = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(et_ipaddr.getWindowToken(), 0);
        checkdevice.CheckDevice5GWIFI_Start(ipaddr);
    }else{
        ConnectUSBDevice();
    }

}

    /**
     * CheckDeviceUSB_Start blocks, so it runs on its own thread and reports through the
     * main-looper handler. Result 0 maps to TIME_OUT, 3 to CON_ERROR and 6 to PERM_ERROR; any
     * other result sends nothing and leaves the outcome to onConnected or the delayed timeout.
     */
    private void ConnectUSBDevice(){
    Thread th = new Thread(new Runnable() {

        @Override
        public void run() {
            int conusb = checkdevice.CheckDeviceUSB_Start();
            Log.d(TAG, " # conusb result is = " + conusb);
            // Results are mapped only for "CA4G"; CA5G and ONA rely on onConnected or the 8-second
            // timeout.
            if(targetType.equals("CA4G")) {

                if (conusb == 0) {
                    mHandler_deviceCheckProgressDialog.sendEmptyMessage(TIME_OUT);
                } else if (conusb == 3) {
                    mHandler_deviceCheckProgressDialog.sendEmptyMessage(CON_ERROR);
                } else if (conusb == 6) {
                    mHandler_deviceCheckProgressDialog.sendEmptyMessage(PERM_ERROR);
                }
            }

        }
    });

    th.start();


}

    /**
     * Runs on the main looper so worker threads can post to it. Every case acts only while not
     * connected and while the dialog is still showing, so a late or duplicate message after
     * success or an earlier error does nothing. PERM_ERROR ends the attempt without a toast.
     */
    Handler mHandler_deviceCheckProgressDialog = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_OUT) {
                if(isConnected==false) {
                    if (DeviceConnectProgressDialog.isShowing()) {
                        DeviceConnectProgressDialog.dismiss();
                        isConnectBtnPressed = false;
                        mSound.PlaySound(0, 2);

                        Toast.makeText(mContext, R.string.main_toast_con_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }else if (msg.what == CON_ERROR) {
                if(isConnected==false) {
                    if (DeviceConnectProgressDialog.isShowing()) {
                        DeviceConnectProgressDialog.dismiss();
                        isConnectBtnPressed = false;
                        mSound.PlaySound(0, 2);

                        Toast.makeText(mContext, R.string.cableReconnect, Toast.LENGTH_SHORT).show();
                    }
                }
            }else if (msg.what == PERM_ERROR) {
                if(isConnected==false) {
                    if (DeviceConnectProgressDialog.isShowing()) {
                        DeviceConnectProgressDialog.dismiss();
                        isConnectBtnPressed = false;
                        mSound.PlaySound(0, 2);
                    }
                }
            }
        }
    };

    /**
     * Highlights the chosen connection type and swaps the IP field for the USB label. INVISIBLE
     * keeps both views in the layout, so the row does not shift.
     */
    private void setContype() {

        Log.d(TAG, "setContype = " + conType);

        if (conType.equals("wifi")) {
            tv_connect_wifi.setTextColor(Color.parseColor("#500778"));
            tv_connect_usb.setTextColor(Color.parseColor("#FFFFFF"));
            lv_con_type.setImageResource(R.drawable.main_connecttype_wifi);
            tv_con_type_usb.setVisibility(View.INVISIBLE);
            et_ipaddr.setVisibility(View.VISIBLE);
        } else {
            tv_connect_usb.setTextColor(Color.parseColor("#500778"));
            tv_connect_wifi.setTextColor(Color.parseColor("#FFFFFF"));
            lv_con_type.setImageResource(R.drawable.main_connecttype_usb);
            tv_con_type_usb.setVisibility(View.VISIBLE);
            et_ipaddr.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Highlights the selected product row and tells CheckDevice which target to probe: "CA4G" → 0,
     * "CA5G" → 1, anything else → 2.
     */
    private void setTargettype() {

    Log.d(TAG, "setTargettype = " + targetType);
    GradientDrawable gDrawable1 = (GradientDrawable) getDrawable(R.drawable.rounded_transparent);

    if (targetType.equals("CA4G")) {

        // change background color for selected item
        rl_product_ca4g.setBackgroundColor(Color.parseColor("#26FFFFFF"));
        // setBackground replaces the colour set on the previous line with the rounded drawable.
        // The other rows get a transparent colour, which also drops any rounded drawable left from
        // an earlier selection.
        rl_product_ca4g.setBackground(gDrawable1);

        // change background color for non-selected item (i.e. for initializing)
        rl_product_ca5g.setBackgroundColor(Color.parseColor("#00000000"));
        rl_product_ona800.setBackgroundColor(Color.parseColor("#00000000"));

        tv_product_type_ca4g.setTypeface(null, Typeface.BOLD);
        tv_product_type_ca5g.setTypeface(null, Typeface.NORMAL);
        tv_product_type_ona800.setTypeface(null, Typeface.NORMAL);

        checkdevice.setTargetType(0);

    } else if (targetType.equals("CA5G")) {



        rl_product_ca5g.setBackgroundColor(Color.parseColor("#26FFFFFF"));
        rl_product_ca5g.setBackground(gDrawable1);
        rl_product_ca4g.setBackgroundColor(Color.parseColor("#00000000"));
        rl_product_ona800.setBackgroundColor(Color.parseColor("#00000000"));

        tv_product_type_ca5g.setTypeface(null, Typeface.BOLD);
        tv_product_type_ca4g.setTypeface(null, Typeface.NORMAL);
        tv_product_type_ona800.setTypeface(null, Typeface.NORMAL);

        checkdevice.setTargetType(1);

    } else {


        rl_product_ona800.setBackgroundColor(Color.parseColor("#26FFFFFF"));
        rl_product_ona800.setBackground(gDrawable1);
        rl_product_ca5g.setBackgroundColor(Color.parseColor("#00000000"));
        rl_product_ca4g.setBackgroundColor(Color.parseColor("#00000000"));

        tv_product_type_ona800.setTypeface(null, Typeface.BOLD);
        tv_product_type_ca4g.setTypeface(null, Typeface.NORMAL);
        tv_product_type_ca5g.setTypeface(null, Typeface.NORMAL);

        checkdevice.setTargetType(2);

    }

}

    /**
     * Performs only the CheckDevice index part of setTargettype and leaves the views alone.
     */
    private void setupTargetType() {
        Log.d(TAG, "setupTargetType = " + targetType);

        if (targetType.equals("CA4G")) {
            checkdevice.setTargetType(0);
        } else if (targetType.equals("CA5G")) {
            checkdevice.setTargetType(1);
        } else {
            checkdevice.setTargetType(2);
        }

    }

    /**
     * Removes a folder by running "rm -r" as a separate process. It returns false when the path
     * does not exist or the process cannot start. True means only that the command was launched,
     * because exec does not wait for it.
     */
    private boolean deleteFiles(File file){
        boolean rct = false;
        if(file.exists()){
            String deleteCmd = "rm -r " + file.getAbsolutePath();
            Runtime runtime = Runtime.getRuntime();
            try{
                runtime.exec(deleteCmd);
                rct = true;
            }catch(IOException e){
                rct = false;
            }
        }

        return rct;
    }

    /**
     * Adjusts the background and product row for screens with a navigation bar and for screens
     * exactly 2304 px wide; the font scale and density values are read for logging.
     */
    private void setAdaptiveLayout(){
    // modify layout params for devices with a navigation bar
    if(isNavigationBar()){

        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
               int deviceHeight = getResources().getDimensionPixelSize(resourceId) ;
               // Example: a 96-px navigation bar gives 1374 − 96 = 1278 px. The bar height comes
               // from the framework dimension, already in pixels.
               rl_main_bg.getLayoutParams().height = 1374 - deviceHeight;
        }
    }

    float scale = getResources().getConfiguration().fontScale;
    float density = getResources().getDisplayMetrics().density;
    float densityDpi = getResources().getDisplayMetrics().densityDpi;
    float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
    int width = getResources().getDisplayMetrics().widthPixels;
    int height = getResources().getDisplayMetrics().heightPixels;
    Log.d(TAG, "setting scale font size: " + scale);
    Log.d(TAG, "setting scale density: " + density);
    Log.d(TAG, "setting scale densityDpi: " + densityDpi);
    Log.d(TAG, "setting scale scaledDensity: " + scaledDensity);
    Log.d(TAG, "setting scale width: " + width + " / height: " + height);


    int navi_height = 1310;
    int nTopMargin = 120;
    int img_original_height = 1140;
    // Example: density 2.0 gives (int)(1310 × 2.0 + 0.5) = 2620. Adding 0.5 before the int cast
    // rounds to the nearest pixel.
    navi_height = (int) (1310 * density + 0.5f);
    Log.d(TAG, "navigation bar scale = " + density);

    // Exact width match. Any other width keeps the navigation-bar adjustment above, while at 2304
    // px rl_main_bg's params are replaced and that adjustment is discarded.
    if(width == 2304){
        int margin = (int) ( 655 * density + 0.5f);
        Log.d(TAG, "setting calculated px = " + margin);
        img_original_height = 1140;
        // The height is 1140 raw pixels, not dp.
        RelativeLayout.LayoutParams rel_bg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, img_original_height);
        rel_bg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl_main_bg.setLayoutParams(rel_bg);

        // modify menu margin top
        nTopMargin = 120;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_main_product.getLayoutParams();
        // Converts 120 dp to pixels for the top margin, for example 240 px at density 2.0.
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nTopMargin, getResources().getDisplayMetrics());
        rl_main_product.setLayoutParams(params);
    }

}

    /**
     * Shows the five licenselist flags in a title-less dialog that closes on an outside tap. Only
     * CA5G and ONA set row labels, so CA4G keeps the layout's defaults. ONA also reads licenselist
     * here, although its check fills onalicenselist.
     */
    public void showLicenselistDialog() {

    View dialogView = getLayoutInflater().inflate(R.layout.licenselist, null);

    tv_licenselist_title = dialogView.findViewById(R.id.tv_licenselist_title);
    tv_licenselist_010 = dialogView.findViewById(R.id.tv_licenselist_010);
    tv_licenselist_011 = dialogView.findViewById(R.id.tv_licenselist_011);
    tv_licenselist_016 = dialogView.findViewById(R.id.tv_licenselist_016);
    tv_licenselist_180 = dialogView.findViewById(R.id.tv_licenselist_180);
    tv_licenselist_181 = dialogView.findViewById(R.id.tv_licenselist_181);

    tv_licenselist_title.setTypeface(robo_medium);
    tv_licenselist_010.setTypeface(robo_regular);
    tv_licenselist_011.setTypeface(robo_regular);
    tv_licenselist_016.setTypeface(robo_regular);
    tv_licenselist_180.setTypeface(robo_regular);
    tv_licenselist_181.setTypeface(robo_regular);

    // The status views are indexed in the same order as licenselist, so the text in slot i
    // reflects licenselist[i].
    TextView tv_licenselist_status[] = new TextView[5];
    tv_licenselist_status[1] = dialogView.findViewById(R.id.tv_licenselist_011_status);
    tv_licenselist_status[2] = dialogView.findViewById(R.id.tv_licenselist_016_status);
    tv_licenselist_status[3] = dialogView.findViewById(R.id.tv_licenselist_180_status);
    tv_licenselist_status[4] = dialogView.findViewById(R.id.tv_licenselist_181_status);

    tv_licenselist_status[0] = dialogView.findViewById(R.id.tv_licenselist_010_status);

    tv_licenselist_title.setText(R.string.software_options_licenses_5g);

    if(targetType.equals("CA5G")){
        tv_licenselist_010.setText(R.string.software_options_5g_s013);
        tv_licenselist_011.setText(R.string.software_options_5g_s015);
        tv_licenselist_016.setText(R.string.software_options_5g_s002);
        tv_licenselist_180.setText(R.string.software_options_5g_s004);
        tv_licenselist_181.setText(R.string.software_options_5g_s021);
    }else if(targetType.equals("ONA")){
        tv_licenselist_010.setText(R.string.software_options_ona_s013);
        tv_licenselist_011.setText(R.string.software_options_ona_s015);
        tv_licenselist_016.setText(R.string.software_options_ona_s002);
        tv_licenselist_180.setText(R.string.software_options_ona_s004);
        // ONA hides the fourth row and its status view, but the loop below still fills that status
        // view.
        tv_licenselist_180.setVisibility(View.GONE);
        tv_licenselist_status[3].setVisibility(View.GONE);
        tv_licenselist_181.setText(R.string.software_options_ona_s021);
    }


    // Installed licenses show in green and missing ones in a translucent black.
    for(int i=0; i<5; i++) {
        tv_licenselist_status[i].setTypeface(robo_medium);

        if (licenselist[i]) {
            tv_licenselist_status[i].setText(R.string.license_installed);
            tv_licenselist_status[i].setTextColor(Color.parseColor("#2CB34A"));
        } else {
            tv_licenselist_status[i].setText(R.string.license_notinstalled);
            tv_licenselist_status[i].setTextColor(Color.parseColor("#38000000"));
        }
    }

    AlertDialog.Builder buider = new AlertDialog.Builder(this);
    buider.setView(dialogView);
    AlertDialog dialog = buider.create();
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();

}

    /**
     * Creates each storage folder that is missing; mkdirs also creates missing parents. An
     * exception is logged, and the folders after it are skipped.
     */
    public void checkEagleFolder() {
    /*create necessary spaces*/
    try{
        File dir_screenshot = new File(EagleeyeUtils.PATH_EAGLE_SCREENCAPTURE);
        File dir_save = new File(EagleeyeUtils.PATH_EAGLE_SAVE);
        File dir_report = new File(EagleeyeUtils.PATH_EAGLE_REPORT);
        File dir_help = new File(EagleeyeUtils.PATH_EAGLE_HELP);
        File dir_apk = new File(EagleeyeUtils.PATH_EAGLE_APK);
        File dir_config = new File(EagleeyeUtils.PATH_EAGLE_CONFIG);
        File dir_cache = new File(EagleeyeUtils.PATH_EAGLE_CACHE);
        File dir_offlinemap = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP);
        File dir_offlinemapcache = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_CACHES);

        if(!dir_screenshot.exists()){
            dir_screenshot.mkdirs();
        }

        if(!dir_save.exists()){
            dir_save.mkdirs();
        }

        if(!dir_report.exists()){
            dir_report.mkdirs();
        }

        if(!dir_help.exists()){
            dir_help.mkdirs();
        }

        if(!dir_config.exists()){
            dir_config.mkdirs();
        }

        if(!dir_cache.exists()){
            dir_cache.mkdirs();
        }

        // An existing APK folder is removed together with its contents rather than emptied. After
        // startup it stays absent until sftp_downloadFile recreates it.
        if(!dir_apk.exists()){
            dir_apk.mkdirs();
        }else{
            deleteDirectory(dir_apk);
        }

        if(!dir_offlinemap.exists()){
            dir_offlinemap.mkdirs();
        }

        if(!dir_offlinemapcache.exists()){
            dir_offlinemapcache.mkdirs();
        }

    }catch (Exception e){
        Log.e(TAG, e.toString());
    }
}

    /**
     * Deletes files and subfolders recursively, then the folder itself. The result is that final
     * delete, so false means the folder is still there or never existed.
     */
    public boolean deleteDirectory(File path) {
    if( path.exists() ) {
        File[] files = path.listFiles();
        Log.d(TAG, "deleteDirectory > files.length = " + files.length);
        for(int i=0; i<files.length; i++) {
            Log.d(TAG, "deleteDirectory > files = " + files[i].toString());
            if(files[i].isDirectory()) {
                deleteDirectory(files[i]);
            }
            else {
                files[i].delete();
            }
        }
    }
    return( path.delete() );
}

    /**
     * Opens the bundled help PDF in an external viewer. The PDF must already have been copied
     * under TARGET_BASE_PATH + assets_path.
     */
    public void showHelpOnBrowser(){

    Intent intent = new Intent(Intent.ACTION_VIEW);
    String pdfpath = null;

    // Chinese locales get the Chinese PDF; every other language gets the default one.
    if(Locale.getDefault().getLanguage().equals("zh")){
        pdfpath = assets_path+"/EagleEye_Help_Ch.pdf";
    }else{
        pdfpath = assets_path+"/EagleEye_Help.pdf";
    }

    Uri fileURI = null;
    if (Build.VERSION.SDK_INT >= 24) {
        fileURI = FileProvider.getUriForFile(this, getPackageName()+".provider", new File(TARGET_BASE_PATH+pdfpath));
        intent.setDataAndType(fileURI, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // grant URI access to every application that can open the PDF
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Each app that can open the PDF is granted access to the content URI explicitly, in
        // addition to the intent flags.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            Log.d(TAG, "showHelpOnBrowser packageName > " + packageName);
            grantUriPermission(packageName, fileURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    } else {
        fileURI = Uri.fromFile(new File(TARGET_BASE_PATH+pdfpath));
        intent.setDataAndType(fileURI, "application/pdf");
    }
    startActivity(intent);
}

/**
 * Back never closes the screen directly; it always goes through the exit confirmation.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    if(keyCode==KeyEvent.KEYCODE_BACK)
    {
        exitByBackKey();
        return true;
    }
    return super.onKeyDown(keyCode, event);
}

/**
 * Confirming moves the task to the background, removes it from recents and ends the process.
 * Cancelling leaves everything as it is.
 */
protected void exitByBackKey() {

    AlertDialog alertExit = new AlertDialog.Builder(
            this,5).setMessage(
            R.string.mapsactivity_dialog_exit).setPositiveButton( // 버튼1 (직접 이벤트 처리)
            R.string.dialog_yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1) {

                    moveTaskToBack(true); // 태스크를 백그라운드로 이동
                    finishAndRemoveTask(); // 액티비티 종료 + 태스크 리스트에서 지우기
                    System.exit(0);        // 애플리케이션 종료
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }).setNegativeButton(R.string.dialog_no,
            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1) {
                    // do nothing.
                }
            }).show();

}

/**
 * Offers two history viewers in dev mode; the tapped position picks the activity to open.
 */
private void createDialogBox(){
    String[] items = {"  HISTORY",  "  History for Algorithm"};

    AlertDialog.Builder ab = new AlertDialog.Builder(this,5);
    ab.setTitle("Choose Algorithm");
    ab.setIcon(R.drawable.map_pinmarker);

    ab.setItems(items, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton){
            Log.d(TAG, "whichButton = " + whichButton);
            switch(whichButton){
                case 0:
                    Intent intent = new Intent(EagleEyeMain_Rev.this, HistoryActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    Intent intent2 = new Intent(EagleEyeMain_Rev.this, HistoryActivity_playback.class);
                    startActivity(intent2);
                    break;
                case 2:
                    Intent intent3 = new Intent(EagleEyeMain_Rev.this, HistoryActivity_Pathloss.class);
                    startActivity(intent3);
                    break;
            }
            dialog.dismiss();
        }
    });

    DialogAB = ab.create();
    DialogAB.show();
}

/**
 * Active only between onResume and onPause. An attach asks the user for permission, and the answer
 * comes back as ACTION_USB_PERMISSION through mPermissionIntent.
 */
BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            Log.d(TAG, "USB DEVICE ATTACHED");
            Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
            // An attached device counts as a cable connection at once, before permission is known,
            // which already blocks Wi-Fi connects to CA5G and ONA targets.
            isUSBCableConnected = true;

            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            mUsbManager.requestPermission(device, mPermissionIntent);

        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            Log.d(TAG, "USB DEVICE DETACHED");
            Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
            isUSBCableConnected = false;
        } else if (ACTION_USB_PERMISSION.equals(action)) {
            // Handles the permission answer. Both the grant and denial branches update
            // isUSBPermission, but only a grant with a non-null device changes the mode.
            synchronized (this) {
                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if(device != null){
                        Log.d(TAG, "permission OK. " + device);
                        isUSBPermission = true;
                        isUSBCableConnected = true;
                        // A granted device switches the screen to USB mode and refreshes both
                        // highlight groups; conType is saved only at the next onPause.
                        conType = "usb";
                        setContype();
                        setTargettype();
                    }
                }
                else {
                    isUSBPermission = false;
                    Toast.makeText(mContext, "Permission denied for USB device", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "permission denied for device " + device);
                }
            }
        }
    }
};

/**
 * Handles two cases. The picker request code parses a fixed log file, and request code 0
 * (REQCODE_MAPSACTIVITY) sets ipaddr and isConnected from the result. All other request codes
 * return after the first switch.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG,"onActivityResult requestCode = " + requestCode + " , resultCode = " + resultCode);
    switch(requestCode)
    {
        // Reads a fixed log file name under the external-storage "/Eagle/" folder; the returned
        // Intent data is not consulted.
        case PICKFILE_REQUEST_CODE:
            tra = null;
            spec = null;

            String str = "";
            String name_str = "2020-04-29-10_log_1.txt";
            File file = new File(Environment.getExternalStorageDirectory()+ "/Eagle/", name_str);

            try
            {

                FileInputStream fis = new FileInputStream(file);
                FileChannel fc = fis.getChannel();
                // The whole file is memory-mapped read-only and decoded with the platform default
                // charset.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY,0,fc.size());
                str = Charset.defaultCharset().decode(bb).toString();
                // Drops every character outside letters, digits, whitespace, the JSON punctuation
                // {}[]-:,." and the Hangul syllables range, so stray control or binary bytes do
                // not reach the JSON parser.
                String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z{}\\[\\]\\-:,.\"\\s]";
                str = str.replaceAll(match, "");
                Log.d(TAG,str);
                // Newlines count as whitespace and survive the filter above, so they are removed
                // in this second pass.
                str = str.replaceAll("\n","");

                try{
                    tra = traJsonparser.parsing(str);
                }catch (Throwable e){
                    // Anything the parser throws propagates out of onActivityResult; only an
                    // IOException from reading is caught.
                    throw e;
                }


            }
            catch (IOException ex)
            {
                ex.printStackTrace();

            }

            // A failed read leaves tra null and returns before the result-code handling below.
            if(tra == null){
                Log.e(TAG,"~~! Parsing ERROR");
                return;
            }else{
                Log.d(TAG,("tra parsing = " + tra.toString()));
            }



            break;
        default: break;
    }

    // Results from EagleEyeMain_Ready started by onConnected use code 1 and stop here.
    if (requestCode != REQCODE_MAPSACTIVITY) {
        return;
    }

    switch (resultCode)
    {
        case RESULT_OK:
            // onResume runs after onActivityResult, reloads ipaddr from preferences and sets
            // isConnected back to false, so these values last only until then.
            ipaddr = data.getStringExtra("ipaddr");
            isConnected = true;

            break;
        case RESULT_CANCELED:
            isConnected = false;

            break;
        default:
            isConnected = false;

            break;
    }
}

/**
 * Opens a file chooser for the given MIME type. When the vendor file-picker action resolves, it
 * leads the chooser and the standard GET_CONTENT intent is added as an extra choice; otherwise the
 * standard picker is used alone.
 */
public void openFile(String mimeType) {

// Choose a file using the Storage Access Framework
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType(mimeType);
    intent.addCategory(Intent.CATEGORY_OPENABLE);

    Intent sIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
    sIntent.putExtra("CONTENT_TYPE", mimeType);
    sIntent.addCategory(Intent.CATEGORY_DEFAULT);

    Intent chooserIntent;
    if (getPackageManager().resolveActivity(sIntent, 0) != null) {
        chooserIntent = Intent.createChooser(sIntent, "Open file");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent });
    } else {
        chooserIntent = Intent.createChooser(intent, "Open file");
    }

    try {
        // The result returns with CHOOSE_FILE_REQUESTCODE (8777), which onActivityResult does not
        // act on. A missing chooser target is ignored.
        startActivityForResult(chooserIntent, CHOOSE_FILE_REQUESTCODE);
    } catch (ActivityNotFoundException ex) {

    }
}

private static final int PICKFILE_REQUEST_CODE = 8779;
private static final int PICKFILE_RESULT_CODE = 8778;
private static final int CHOOSE_FILE_REQUESTCODE = 8777;

/**
 * Returns the display name for content URIs, otherwise the last path segment. Example: a URI whose
 * path is "/docs/report.pdf" and which has no display name yields "report.pdf"; a path without '/'
 * is returned whole.
 */
public String getFileName(Uri uri) {
    String result = null;
    if (uri.getScheme().equals("content")) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    if (result == null) {
        result = uri.getPath();
        int cut = result.lastIndexOf('/');
        if (cut != -1) {
            result = result.substring(cut + 1);
        }
    }
    return result;
}

//gps 체크
public boolean checkGPSenabled(){
    // Reports only whether the GPS provider is enabled, not whether a position fix is available.
    LocationManager locationManager = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));
    boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    return enabled;
}

/**
 * Saves the connection settings and drops the connected state every time the screen leaves the
 * foreground.
 */
@Override
protected void onPause()
{
    super.onPause();

    Log.d(TAG, "**# onPause");

    try {

        Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
        // Paired with registerReceiver in onResume. The call is wrapped because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(mUsbReceiver);

    } catch (Exception e) {
        Log.e(TAG,e.toString());
    }

    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    SharedPreferences.Editor editor;
    editor = SP.edit();

    // The address is saved only in Wi-Fi mode, so a USB session keeps the last Wi-Fi address.
    if (conType.equals("wifi")) {
        editor.putString("IPAddress", et_ipaddr.getText().toString());
    }
    editor.putString("ConType", conType);
    editor.putString("TargetType", targetType);
    editor.putString("FWVer", mCA5GVer);

    Log.d(TAG, "onPause ConType, TargetType = " + conType + " / " +targetType);
    Log.d(TAG, "onPause mCA5GVer = " + mCA5GVer);
    // apply updates the in-memory preferences at once and writes to disk later, so onResume
    // reading the same SharedPreferences sees these values immediately.
    editor.apply();
    // Every pause forgets the connection, so returning from the next screen requires connecting
    // again.
    isConnected = false;
    Log.d(TAG, "EagleEyeMain(onPause) connected = " + isConnected);

}

/**
 * Reloads the preferences other screens may have changed (dev mode, update availability, operation
 * mode, SC activation) and registers the USB receiver again.
 */
@Override
protected void onResume()
{
    super.onResume();

    Log.d(TAG, "**# onResume");

    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    // "0" means no saved address and is shown as an empty field below.
    ipaddr = SP.getString("IPAddress", "0");
    isDevMode = SP.getBoolean("dev_mode", false);
    conType = SP.getString("ConType", "wifi");
    targetType = SP.getString("TargetType", "CA4G");

    // update_avail, written by the update check and the install helpers, decides which of the two
    // update buttons is shown.
    if(SP.getBoolean("update_avail", false)){
        btn_checkupdate.setVisibility(View.GONE);
        btn_availableupdate.setVisibility(View.VISIBLE);
    }else{
        btn_checkupdate.setVisibility(View.VISIBLE);
        btn_availableupdate.setVisibility(View.GONE);
    }

    mOperationMode = SP.getString("OperationMode", "0");
    Log.d(TAG, "operation mode = " + mOperationMode);

    isSCActivate = SP.getBoolean("isSCActivate", false);
    Log.d(TAG, "operation mode (SC enable) = " + isSCActivate);


    IntentFilter filter = new IntentFilter();
    filter.addAction(ACTION_USB_PERMISSION);
    filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

    try {

        // A registration failure is only logged; attach and permission broadcasts are then missed
        // until the next resume.
        registerReceiver(mUsbReceiver, filter);

    } catch (Exception e)
    {
        Log.e(TAG,e.toString());
    }

    Log.d(TAG, "**#[USB Receiver] registerReceiver.");

    // Normally false at this point. Only a RESULT_OK for request code 0 delivered just before
    // onResume leaves it true, and then only the title is set.
    if(!isConnected) {
            setContype();
            setTargettype();

         if (ipaddr.equals("0")) // set ip information.
        {
            et_ipaddr.setText("");
        } else {
            et_ipaddr.setText(ipaddr);
            et_ipaddr.setSelection(et_ipaddr.getText().length());
        }

        // Load AnimationSet
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        iv_main_bg.setImageResource(R.drawable.main_background_image_connect_instrument2x);
        tv_eagleeyemain_title.setText(getString(R.string.main_bg_connect));
        rl_main_input_IP.setVisibility(View.VISIBLE);
        rl_check_update.setVisibility(View.VISIBLE);
        rl_main_product.setVisibility(View.VISIBLE);
    }else{
        tv_eagleeyemain_title.setText(getString(R.string.main_bg_connect));
    }

    // Whichever branch ran, the connection is treated as closed from here on.
    isConnected = false;
    Log.d(TAG, "onResume license =" + deviceLicense);

    Log.d(TAG, "EagleEyeMain(onResume) connected = " + isConnected);



}

// callback when the connected device info is received
@Override
public void onConnected(DeviceInfo host)
{
    // Checks the reported device name for the current target. On success it stops the deadline,
    // reads firmware and licenses, finishes the probe and opens the next screen. Every failing
    // check returns without dismissing the dialog or clearing isConnectBtnPressed, except "BREAK",
    // so the pending TIME_OUT message is what ends the attempt.
    String devname = host.getDeviceName();
    Log.d(TAG, "onConnected devicename = " + devname);

    // "CA4G" accepts only names that start with "JD". An empty name fails, and a one-character
    // name fails through the caught StringIndexOutOfBoundsException.
    if (targetType.equals("CA4G")) {

        try{
            if (devname.equals("") || devname.equals(null)) {
                Log.d(TAG, "Connection Failed. wrong device info.");
                return;
            }else {
                // checking connected device info, it should be corresponding to SolteTec
                String snifdev = devname.substring(0, 2);
                if (!snifdev.equals("JD")) {
                    Log.d(TAG, "Connection Failed. wrong device info.");
                    return;
                }
            }

        }catch (Exception e){
            Log.e(TAG, e.toString());
            return;
        }

    } else if (targetType.equals("CA5G")) {

        // Name checks apply only to Wi-Fi; over USB any reported name is accepted for CA5G and
        // ONA.
        if (conType.equals("wifi")) {
            // connection type by WIFI
            try
            {
                if (devname.equals(null))
                {

                    // connection failed
                    // instrument information does not come from eagle
                    Log.d(TAG, "Connection Failed. wrong device info.");
                    Toast.makeText(mContext, R.string.idn_wrong_info, Toast.LENGTH_LONG).show();
                    checkdevice.CheckDeviceFinished();
                    return;

                }else {

                    // A zero-length name skips the prefix test and is accepted.
                    if (devname.length() != 0) // get instrument information from eagle
                    {
                        // checking connected device info, it should be corresponding to CA5G
                        String snifdev = devname.substring(0, 2);

                        // Wi-Fi CA5G names must begin with "CA".
                        if (!snifdev.equals("CA")) {

                            // "BREAK" is the one failure that ends the attempt at once, closing
                            // the dialog and re-enabling the connect button instead of waiting for
                            // the timeout.
                            if(devname.equals("BREAK")){
                                DeviceConnectProgressDialog.dismiss();
                                isConnectBtnPressed = false;
                                Toast.makeText(mContext, R.string.close_application, Toast.LENGTH_LONG).show();
                            }else{
                                // connection failed
                                // eagle does not work
                                Log.d(TAG, "Connection Failed. wrong device info.");
                            }


                            return;

                        }
                    }

                }


            }
            catch (Exception e)
            {
                Log.e(TAG, "Connection error! = " + e.toString());
                return;

            }


        }


    }else{
        if (conType.equals("wifi")) {
            // connection type by WIFI
            try
            {
                if (devname.equals(null))
                {

                    // connection failed
                    // instrument information does not come from eagle
                    Log.d(TAG, "Connection Failed. wrong device info.");
                    Toast.makeText(mContext, R.string.idn_wrong_info, Toast.LENGTH_LONG).show();
                    checkdevice.CheckDeviceFinished();
                    return;

                }else {

                    if (devname.length() != 0) // get instrument information from eagle
                    {
                        Log.d(TAG, "devname = " + devname);
                        // checking connected device info, it should be corresponding to ONA
                        String snifdev = devname.substring(0, 2);

                        // Wi-Fi ONA names must begin with "ON".
                        if (!snifdev.equals("ON")) {

                            if(devname.equals("BREAK")){
                                DeviceConnectProgressDialog.dismiss();
                                isConnectBtnPressed = false;
                                Toast.makeText(mContext, R.string.close_application, Toast.LENGTH_LONG).show();
                            }else{
                                // connection failed
                                // eagle does not work
                                Log.d(TAG, "Connection Failed. wrong device info.");
                            }

                            return;

                        }
                    }

                }


            }
            catch (Exception e)
            {
                Log.e(TAG, e.toString());
                return;

            }


        }
    }

    Log.d(TAG, "connection completed!");

    // From here the attempt counts as successful, and the device-check handler ignores any message
    // that still arrives.
    isConnected = true;

    // Removes the pending deadline so it does not fire later.
    mHandler_deviceCheckProgressDialog.removeMessages(TIME_OUT);

    if (targetType.equals("CA4G")) {

        // CA4G trims the version directly; CA5G first checks for null and empty, and ONA only for
        // empty.
        mCA5GVer = host.getDeviceFWVersion();
        mCA5GVer = mCA5GVer.trim();

        if(checkLicense(host)){
            isLicenseEnabled = true;
        }else{
            isLicenseEnabled = false;
        }

    } else if (targetType.equals("CA5G")) {

        mCA5GVer = host.getDeviceFWVersion();
        if(mCA5GVer != null && mCA5GVer.length() > 0) {
            mCA5GVer = mCA5GVer.trim();
        }

        Log.d(TAG, "FWVer, mCA5GVer = " + mCA5GVer);

        // The return value decides isLicenseEnabled. The same call also refreshes the license
        // strings passed to the next screen.
        if(checkLicense5G(host)){
            isLicenseEnabled = true;
        }else{
            isLicenseEnabled = false;
        }

    } else {

        mCA5GVer = host.getDeviceFWVersion();

        if(mCA5GVer.length()>0){
            mCA5GVer = mCA5GVer.trim();
        }

        Log.d(TAG,"FWVer, mONAVer = " + mCA5GVer);

        if(checkLicenseONA_Rev(host)){
            isLicenseEnabled = true;
        }else{
            isLicenseEnabled = false;
        }

    }

    DeviceConnectProgressDialog.dismiss();
    isConnectBtnPressed = false;

    if (targetType.equals("CA5G") || targetType.equals("ONA")) {
        if (conType.equals("wifi")) {
            // setup CA5G device properties such as alarm setup.
            checkdevice.checkCurrentModeString();

                // A 50 ms pause separates the mode query from the follow-up read; both go through
                // CheckDevice before it is finished.
                try {
                    Thread.sleep(50);
                }catch (Exception e){}

                checkdevice.getCurrentInstrumentModeString();
                checkdevice.CheckDeviceFinished();
        }else{
            Log.d(TAG, "Flow#0>> Rev CheckUSBDeviceFinished");

            // USB sessions for CA5G and ONA skip the mode queries and only close the USB probe.
            checkdevice.CheckUSBDeviceFinished();
        }
    }else {
        if (conType.equals("wifi")) {
                checkdevice.CheckDeviceFinished();
        } else {
                checkdevice.CheckUSBDeviceFinished();
        }
    }

    // select activity, EAGLE / EAGLE_IH
    boolean bRetSel = false;
    // Both isSCActivate branches choose EagleEyeMain_Ready, so CA5G and ONA always go there and
    // only "CA4G" opens EagleEyeMain_Ready_ih.
    if(targetType.equals("CA5G") || targetType.equals("ONA")){
        if(isSCActivate)
        {
            bRetSel = true;
        }else{
            bRetSel = true;
        }
    }

    Intent intent = null;
    if(bRetSel)
    {
        intent = new Intent(getApplicationContext(), EagleEyeMain_Ready.class);
    }else{
        intent = new Intent(getApplicationContext(), EagleEyeMain_Ready_ih.class);
    }

    intent.putExtra("ipaddr", ipaddr);
    // CA4G passes the reported name; the other targets pass fixed display names from
    // getTargetTypeString.
    intent.putExtra("devicename",(getTargetTypeString(targetType, devname)));
    intent.putExtra("ConType", conType);
    intent.putExtra("TargetType", targetType);
    intent.putExtra("GSSlicense", gssLicense);
    intent.putExtra("Devicelicense", deviceLicense);
    intent.putExtra("isSCActivate", isSCActivate);

    intent.putExtra("RANTAGSEnable", ranTagsLicense);
    Log.d(TAG, "main license = " + deviceLicense);

    // Request code 1 (REQCODE_MAINREADYACTIVITY). onActivityResult returns early for it, so the
    // result of that screen does not change isConnected.
    startActivityForResult(intent, REQCODE_MAINREADYACTIVITY);
}


/**
 * Parses a comma-separated license string where names and states alternate, taking positions 1, 3,
 * 5, 7 and 9 as the states of five licenses. Example:
 * "a,enable,b,disable,c,enable,d,enable,e,disable" gives [true,false,true,true,false] and returns
 * false. A string with fewer than ten items throws inside the try and returns false, with the
 * earlier slots already written.
 */
private boolean checkLicense(DeviceInfo host) {

    String[] licensename = host.getDeviceLicense().split("[,]");
    this.deviceLicense = host.getDeviceLicense();

    int cnt = 0;

    try {

        // license states are at the odd positions of the list
        for (int i = 1; i < 10; i = i + 2) {
            licenselist[cnt] = (licensename[i].equals("enable"));
            Log.d(TAG, "licenselist[" + cnt + "] = " + licenselist[cnt]);
            cnt++;
        }

        // The second license decides whether the CA4G device is treated as licensed.
        return licenselist[1];

    } catch (Exception e) {
        Log.d(TAG, e.toString());

        return false;
    }
}

/**
 * Reads up to six states from the 5G license list into licenselist, exports slots 1, 3 and 4 as
 * gssLicense, tagsLicense and ranTagsLicense, and returns slot 0. Example: a four-entry list fills
 * only slots 0-3, so ranTagsLicense comes from slot 4 as an earlier check left it.
 */
private boolean checkLicense5G(DeviceInfo host) {

    ArrayList<String> swLicenses = host.getDevice5GLicense();
    this.deviceLicense = host.getDevice5GLicense().toString();

    Log.d(TAG, "ca5g license  = " + host.getDevice5GLicense());
	Log.d(TAG, "ca5g license size = " + swLicenses.size());

	// nTotalCnt ends up as the smaller of six and the list size.
	int nTotalCnt = 6; // 6: CA5G
	if(swLicenses.size() != nTotalCnt){
		if(swLicenses.size() > nTotalCnt){
			nTotalCnt = nTotalCnt;
		}else{
			nTotalCnt = swLicenses.size();

		}
	}else{
		Log.d(TAG, "license size = " + swLicenses.size());
	}

    Log.d(TAG, "license list total count = " + nTotalCnt);

    int cnt = 0;

    try {

        for (int i = 0; i < nTotalCnt; i++) {
			// Only the exact string "enabled" counts here, whereas the CA4G check looks for
			// "enable".
			licenselist[cnt] = (swLicenses.get(i).equals("enabled"));
            Log.d(TAG, "licenselist[" + cnt + "] = " + licenselist[cnt]);
            cnt++;
        }

        gssLicense = String.valueOf(licenselist[1]);
        tagsLicense = String.valueOf(licenselist[3]);
        ranTagsLicense = String.valueOf(licenselist[4]);

        Log.d(TAG, "license ca5g tags = " + tagsLicense + " / ran = " + ranTagsLicense);

        return licenselist[0];

    } catch (Exception e) {

        // On any exception, a slot 0 that is already true still reports the device as licensed,
        // and the three license strings keep their earlier values.
        if(licenselist[0])
        {
            return licenselist[0];
        }else{
            Log.d(TAG, e.toString());
            return false;
        }

    }
}

/**
 * Same cap-at-six reading as checkLicense5G, writing into the five-slot licenselist and returning
 * slot 0.
 */
private boolean checkLicenseONA(DeviceInfo host) {

    ArrayList<String> swLicenses = host.getDevice5GLicense();
    this.deviceLicense = host.getDevice5GLicense().toString();


    int nTotalCnt = 6;
    if(swLicenses.size() != 6){
        Log.d(TAG, "license size = " + swLicenses.size());

        if(swLicenses.size() > 6){
            nTotalCnt = 6;
        }else{
            nTotalCnt = swLicenses.size();
        }
    }

    Log.d(TAG, "license list total count = " + nTotalCnt);

    int cnt = 0;

    try {

        for (int i = 0; i < nTotalCnt; i++) {
            licenselist[cnt] = (swLicenses.get(i).equals("enabled"));
            Log.d(TAG, "licenselist[" + cnt + "] = " + licenselist[cnt]);
            cnt++;
        }

        gssLicense = String.valueOf(licenselist[1]);
        tagsLicense = String.valueOf(licenselist[3]);
        ranTagsLicense = String.valueOf(licenselist[4]);

        Log.d(TAG, "license ona tags = " + tagsLicense + " / ran = " + ranTagsLicense);

        return licenselist[0];

    } catch (Exception e) {

        if(licenselist[0])
        {
            return licenselist[0];
        }else{
            Log.d(TAG, "licenselist exc " + nTotalCnt);
            Log.d(TAG, e.toString());
            return false;
        }

    }
}

    /**
     * Reads up to eleven ONA license states into onalicenselist and works out which of two
     * five-entry layouts the device uses. If entries 0-4 are all off, the 5-9 layout supplies the
     * result and strings; if entries 5-9 are all off, the 0-4 layout does. Example: only entries 5
     * and 6 on returns true with gssLicense "true". When both halves hold an enabled entry,
     * neither block runs, false is returned and the strings keep their old values.
     */
    private boolean checkLicenseONA_Rev(DeviceInfo host) {

        ArrayList<String> swLicenses = host.getDevice5GLicense();
        this.deviceLicense = host.getDevice5GLicense().toString();

        boolean m_bRetLicenseFlag = false;

        // The cap is the smaller of eleven and the list size; a shorter list leaves the remaining
        // entries as earlier calls set them.
        int nTotalCnt = 11;
        if(swLicenses.size() != nTotalCnt){
            Log.d(TAG, "ona license size = " + swLicenses.size());

            if(swLicenses.size() > nTotalCnt){
                nTotalCnt = nTotalCnt;
            }else{
                nTotalCnt = swLicenses.size();
            }
        }

        Log.d(TAG, "ona license list total count = " + nTotalCnt);

        int cnt = 0;

        try {

            for (int i = 0; i < nTotalCnt; i++) {
                onalicenselist[cnt] = (swLicenses.get(i).equals("enabled"));
                Log.d(TAG, "ona license licenselist[" + cnt + "] = " + onalicenselist[cnt]);
                cnt++;
            }

            // Each flag stays true only if every entry in its half is off.
            boolean bONAFirstFlag =true;
            boolean bDenaliFlag = true;

            // entries 0-4
            for(int i=0; i<5; i++) {
                if(onalicenselist[i]){
                    bONAFirstFlag = false;
                }
            }

            // entries 5-9
            for(int i=5; i<10; i++) {
                if(onalicenselist[i]){
                    bDenaliFlag = false;
                }
            }


            // check case
            if(bONAFirstFlag){
                m_bRetLicenseFlag = onalicenselist[5];
                gssLicense = String.valueOf(onalicenselist[6]);
                tagsLicense = String.valueOf(onalicenselist[8]);
                ranTagsLicense = String.valueOf(onalicenselist[9]);
                Log.d(TAG, "ona license denali = " + m_bRetLicenseFlag + " / 0 = " + onalicenselist[0]);
            }


            // When both halves are all off, this block runs after the first one and wins,
            // returning entry 0, which is false.
            if(bDenaliFlag){
                m_bRetLicenseFlag = onalicenselist[0];
                gssLicense = String.valueOf(onalicenselist[1]);
                tagsLicense = String.valueOf(onalicenselist[3]);
                ranTagsLicense = String.valueOf(onalicenselist[4]);
                Log.d(TAG, "ona license org = " + m_bRetLicenseFlag + " / 0 = " + onalicenselist[5]);
            }


            Log.d(TAG, "ona license tags = " + tagsLicense + " / ran = " + ranTagsLicense);

            return m_bRetLicenseFlag;

        } catch (Exception e) {

            // On an exception the result depends only on entry 0.
            if(onalicenselist[0])
            {
                return onalicenselist[0];
            }else{
                Log.d(TAG, "licenselist exc " + nTotalCnt);
                Log.d(TAG, e.toString());
                return false;
            }

        }
    }

/**
 * Returns true only when the Wi-Fi network info reports connected; mobile data is not checked.
 */
public boolean checkMobileInternetConn() {
    ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null) {
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null) {
            if (mWifi.isConnected()) {
                return true;
            }
        }

    }
    return false;
}




/**
 * Offers to open the Wi-Fi settings; "No" simply closes the dialog.
 */
public void showWifiConnectionDialog(){

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext,5);

    // Dialog Title
    alertDialog.setTitle("Wi-Fi OFF...");

    // Dialog Messages
    alertDialog.setMessage("Do you want to go to Wi-Fi settings?");

    // Dialog Image
    alertDialog.setIcon(R.mipmap.ic_launcher);

    // Dialog Confirm Button
    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            Intent intent = new Intent((Settings.ACTION_WIFI_SETTINGS));
            startActivity(intent);

        }
    });

    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {

        }
    });

    // Show MessageBox
    alertDialog.show();

}

/**
 * Copies an asset path recursively to TARGET_BASE_PATH + path, mirroring folders.
 * AssetManager.list returns an empty array for a file, which is how files are told apart from
 * folders. Example: "eagleeye_help" containing "a.pdf" creates that folder and recurses into
 * "eagleeye_help/a.pdf", which is then copied.
 */
private void copyFileOrDir(String TARGET_BASE_PATH, String path) {
    AssetManager assetManager = this.getAssets();
    String assets[] = null;

    try {
        Log.i(TAG, "copyFileOrDir() "+path);
        assets = assetManager.list(path);
        if (assets.length == 0) {
            copyFile(TARGET_BASE_PATH, path);
        } else {
            String fullPath = TARGET_BASE_PATH + path;
            Log.i(TAG, "path="+fullPath);
            File dir = new File(fullPath);
            // mkdirs also returns false when the folder already exists, so this log line does not
            // stop the copy.
            if (!dir.mkdirs())
                Log.i(TAG, "could not create dir "+fullPath);
            for (int i = 0; i < assets.length; ++i) {
                String p;
                // The root path gets no prefix, so its children are not given a leading '/'.
                if (path.equals(""))
                    p = "";
                else
                    p = path + "/";
                copyFileOrDir(TARGET_BASE_PATH, p + assets[i]);
            }
        }
    } catch (IOException ex) {
        Log.e(TAG, "I/O Exception", ex);
    }
}

/**
 * Streams one asset to TARGET_BASE_PATH + filename in 1 KB chunks, overwriting any existing file.
 * Exceptions are only logged, so a failed copy leaves a partial or missing file and the caller is
 * not told.
 */
private void copyFile(String TARGET_BASE_PATH, String filename) {
    AssetManager assetManager = this.getAssets();

    String newFileName = null;
    try {
        Log.i("tag", "copyFile() "+filename);
        InputStream in = assetManager.open(filename);
        newFileName = TARGET_BASE_PATH + filename;
        OutputStream out = new FileOutputStream(newFileName);

        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        in = null;
        out.flush();
        out.close();
        out = null;
    } catch (Exception e) {
        Log.e("tag", "Exception in copyFile() of "+newFileName);
        Log.e("tag", "Exception in copyFile() "+e.toString());
    }

}


/**
 * Copies the help assets off the UI thread behind a dialog that cannot be cancelled, then opens
 * the PDF. It takes no parameters, and the outcome of the copy is not checked before
 * showHelpOnBrowser runs.
 */
private  class DownloadFileAsync extends AsyncTask<String, String, String> {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(EagleEyeMain_Rev.this);
        mProgressDialog.setTitle(R.string.help_copy_title);
        mProgressDialog.setMessage("Initializing the online help...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... aurl) {

        try {
            Log.d(TAG, "copyFileOrDir > TARGET_BASE_PATH =  " + TARGET_BASE_PATH);
            Log.d(TAG, "copyFileOrDir > assets_path =  " + assets_path);
            // Runs on the AsyncTask worker thread; TARGET_BASE_PATH and assets_path are the
            // activity's fields.
            copyFileOrDir(TARGET_BASE_PATH, assets_path);
        }catch (Exception e){
            e.getStackTrace();
        }

        return null;

    }



    /**
     * Runs on the UI thread after the copy, even if some files failed to copy.
     */
    protected void onPostExecute(String unused) {
        mProgressDialog.dismiss();
        showHelpOnBrowser();
    }
}

/**
 * Main-looper deadline for the SFTP update check. If no result has arrived, it marks the check as
 * done, which stops the polling thread, closes the spinner and reports failure. A listing that
 * arrives later is still processed.
 */
Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == TIME_OUT) {
            if(m_updateChecked==false) {
                m_updateChecked = true;
                if (updateCheckDialog != null && updateCheckDialog.isShowing()) {
                    updateCheckDialog.dismiss();
                }
                mSound.PlaySound(0, 2);
                Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }
};

/**
 * Starts an update check. It shows a spinner, queues the 10-second deadline, then connects the
 * SFTP session on a worker thread and hands over to handler, which polls for the session.
 */
private void checkStartUpdate(){

    updateCheckDialog = new ProgressDialog(mContext, 5);
    updateCheckDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    updateCheckDialog.setCancelable(false);
    updateCheckDialog.setMessage(getResources().getString(R.string.about_update_checkUpdate));
    updateCheckDialog.show();

    mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 10000);

    // Cleared for this check so the polling thread and the deadline handler both see a fresh
    // state.
    m_updateChecked = false;

    Thread th = new Thread(new Runnable() {
        @Override
        public void run(){
            sftp_connect();
            // The message is sent right after sftp_connect returns, whether or not the session
            // connected; the polling thread waits for the session itself.
            handler.sendEmptyMessage(0);
        }
    });

    th.start();
}

/**
 * Created on the main thread together with the activity, so it runs on the main looper; each
 * message it receives starts a new polling thread.
 */
Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg){
        final Thread th1 = new Thread(new Runnable() {
            @Override
            public void run(){
                // keep polling the session state; an interrupt restarts the polling
                while (true){
                    try{
                        while (true){
                            // Checks every 3 seconds. It stops as soon as the check is over
                            // (deadline or result) and forwards to remoteHandler once the session
                            // reports connected.
                            Thread.sleep(3000);
                            if (m_updateChecked) {
                                return;
                            }
                            if (mSessionController.getSessionConnected()){
                                Log.d(TAG, "session connected 1");

                                remoteHandler.sendEmptyMessage(0);
                                return;
                            }else {
                                Log.d(TAG, "sesson not connected 1");
                            }
                        }
                    }catch (InterruptedException e){

                    }
                }
            }
        });

        th1.start();
    }

};

/**
 * Connects the shared SFTP session to SFTPUtill's host and account on port 22, with downHandler
 * receiving download events. The first call also fetches the SessionController singleton and sets
 * mRootFile; later calls reuse the controller and connect again.
 */
private void sftp_connect() {
    SFTPUtill sftp = new SFTPUtill("/upgrade/Eagleeye/");
    mSUI = new SessionUserInfo(sftp.user, sftp.host, sftp.password, 22);

    if (mSessionController == null){
        mSessionController = SessionController.getSessionController();
        Log.d(TAG, "sftp session " + sftp.user + " / " + sftp.host + " / ");
        mSessionController.setUserInfo(mSUI);
        mSessionController.setHanlder(downHandler);
        mSessionController.connect();

        mRootFile = Environment.getExternalStorageDirectory();
    }else {
        mSessionController.setUserInfo(mSUI);
        mSessionController.setHanlder(downHandler);
        mSessionController.connect();
    }
    // An empty path is set after connecting; showRemoteFiles later passes its own folder to the
    // listing.
    mSessionController.setPath("");
}

/**
 * Lists a remote folder and, when the listing arrives, decides whether entry 0 is a newer app
 * version. The callback ends the update check through m_updateChecked and either offers the
 * download through checkInstallFile or resets the button and reports "latest" or failure.
 */
private void showRemoteFiles(String path) {
    final ProgressDialog progressDialog = new ProgressDialog(this,5);
    progressDialog.setIndeterminate(true);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setCancelable(false);

    // A one-element array lets the anonymous callback store a result, since captured locals must
    // be effectively final.
    final Boolean bRet[] = {false};

    try{
        mSessionController.listRemoteFiles(new TaskCallbackHandler() {
            @Override
            public void OnBegin() {
                progressDialog.show();
            }

            @Override
            public void onFail() {
                Log.e(TAG, "sftp Fail listing remote files");
                progressDialog.dismiss();
            }

            @Override
            public void onTaskFinished(Vector<ChannelSftp.LsEntry> result) {
                files = result;
                Log.d(TAG, "sftp remote files = " + files.size());
                progressDialog.dismiss();

                if(files != null){
                    Log.d(TAG,"session sftp file list = " + files.get(0));
                    Log.d(TAG,"session sftp file list = " + files.get(1));


                    // Only entry 0's file name drives the version test and the later download.
                    String tmpFile = files.get(0).getFilename();
                    mTargetFile = tmpFile;
                    long fileSize = files.get(0).getAttrs().getSize();
                    Log.d(TAG,"session sftp file name  = " + tmpFile);
                }

                Log.d(TAG,"session sftp check file = " + mTargetFile);
                bRet[0] = checkNewVersionFunc(mTargetFile);
                Log.d(TAG,"session sftp check new version ready!! = " + String.valueOf(bRet[0]));

                m_updateChecked = true;
                if(bRet[0]){

                    // Passing true stores update_avail and offers the download.
                    checkInstallFile(bRet[0]);

                }else {
                    btn_checkupdate.setText(R.string.main_check_update);

                    if(isLatestVersionSftp){
                        Toast.makeText(EagleEyeMain_Rev.this.mContext, R.string.about_update_isLastest,
                                Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(EagleEyeMain_Rev.this.mContext, R.string.main_toast_checkupdate_fail,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, path);
    }catch (JSchException j){
        Log.e(TAG, "ShowRemoteFiles exception " + j.getMessage());
        progressDialog.dismiss();
    }catch (SftpException s){
        Log.e(TAG, "ShowRemoteFiles exception " + s.getMessage());
        progressDialog.dismiss();
    }
}

/**
 * AsyncTask variant that reuses the SFTP listing. Its result stays false, so it stores
 * update_avail false and takes the not-available branch. Its own handler reports failure 12
 * seconds after start unless doInBackground has set isChecked.
 */
private class CheckNewVersionSFTP extends AsyncTask<Void, Integer, Boolean> {

AlertDialog alertbox;
SftpProgressDialog sftpprogressDialog = new SftpProgressDialog(EagleEyeMain_Rev.this, 0);
/**
 * Shadows the outer TIME_OUT, so messages inside this task use code 10.
 */
int TIME_OUT = 10;
boolean isChecked = false;
String targetFile;
boolean isLatestVersion = false;

@Override
protected void onPreExecute(){
    // Queued on this task's own handler below, not on the activity's handler of the same name.
    mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 12000);
    isChecked = false;
    Log.d(TAG, "CheckNewVersion onPreExecute~");
    super.onPreExecute();
}


@Override
protected Boolean doInBackground(Void... params) {

    try{

        if(files != null){
            Log.d(TAG,"session sftp file list = " + files.get(0));
            String tmpFile = files.get(0).getFilename();
            Log.d(TAG,"session sftp file name  = " + tmpFile);
            mTargetFile = tmpFile;
        }

        isChecked = true;
        boolean result = false;

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = SP.edit();

        editor.putBoolean("update_avail", result);
        editor.commit();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String strDate = getResources().getString(R.string.about_update_lastcheckon) + sdf.format(c.getTime());
        editor.putString("lastupdate", strDate);
        editor.commit();

        if(!result){
            // update is not available
            iv_main_update.setImageResource(R.drawable.icon_timeclock_48x48_normal);
            tv_update.setText(R.string.main_check_update);

            if(isLatestVersion){
                Toast.makeText(EagleEyeMain_Rev.this.mContext, R.string.about_update_isLastest,
                        Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(EagleEyeMain_Rev.this.mContext, R.string.main_toast_checkupdate_fail,
                        Toast.LENGTH_LONG).show();
            }
        }else{
            // update is available
            iv_main_update.setImageResource(R.drawable.btn_main_updateavailable);
            tv_update.setText(R.string.main_update_available);

            alertbox = new AlertDialog.Builder(mContext, 5)
                    .setMessage(R.string.about_update_newversionAvail)
                    .setPositiveButton(R.string.about_update_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            Log.d(TAG, "session - start to sftp download");
                            sftp_downloadFile();
                        }
                    })
                    .setNegativeButton(R.string.about_update_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    })
                    .show();
        }

    }catch (Exception e){
        e.printStackTrace();
    }

    return false;
}

    /**
     * Bound to the main looper explicitly, so it posts to the UI thread whatever thread creates
     * the task.
     */
    Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_OUT) {
                if(isChecked==false) {
                        mSound.PlaySound(0, 2);
                        Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };



protected void onPostExecute(Boolean result) {
    Log.d(TAG, "CheckNewVersion onPostExecute~");
    super.onPostExecute(result);
}
    }

/**
 * FTP-based update check. It lists the upgrade folder, takes the third entry and compares its file
 * name with the built-in version; onPostExecute stores the result and offers DownloadApplication.
 * A 10-second handler dismisses the spinner and reports failure if onPostExecute has not run by
 * then.
 */
private class CheckNewVersion extends AsyncTask<Void, Integer, Boolean> {


FTPUtill ftp;
AlertDialog alertbox;
ProgressDialog asyncDialog = new ProgressDialog(EagleEyeMain_Rev.this.mContext,5);

FTPFile targetFile;
int TIME_OUT = 10;
boolean isChecked = false;
boolean isLatestVersion = false;

Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == TIME_OUT) {
            if(isChecked==false) {
                asyncDialog.dismiss();
                mSound.PlaySound(0, 2);
                Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }
};

@Override
protected void onPreExecute(){
    asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    asyncDialog.setCancelable(false);
    asyncDialog.setMessage(getResources().getString(R.string.about_update_checkUpdate));
    asyncDialog.show();
    mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 10000);
    isChecked = false;
    Log.d(TAG, "CheckNewVersion onPreExecute~");
    super.onPreExecute();
}


@Override
protected Boolean doInBackground(Void... params) {

    try{
        Log.d(TAG, "CheckNewVersion doInBackground~");

        // A connection this task still holds is closed before a new one is opened.
        if(ftp != null){
            ftp.disconnect();
            ftp = null;
        }
        ftp = new FTPUtill("/upgrade/Eagleeye/");
        ftp.connect();
        ftp.login();
        ftp.cd();

        FTPFile[] files = ftp.list();

        if(files != null){
            // The third entry of the listing is taken as the package. A shorter listing throws,
            // and the task returns false.
            targetFile = files[2];
        }
        ftp.logout();
        ftp.disconnect();

        if(checkNewVersion(targetFile.getName())){
            return true;
        }
    }catch (Exception e){
        e.printStackTrace();
    }

    return false;
}

/**
 * Same comparison as checkNewVersionFunc, but it writes this task's isLatestVersion instead of
 * isLatestVersionSftp.
 */
private boolean checkNewVersion(String serverFilename){

    boolean result = false;
    try{
        String[] Server_ver = serverFilename.split("[.]");
        for(int i=0; i<Server_ver.length; i++){
            Log.d(TAG, "Server_ver[" + i + "] = " + Server_ver[i] );
        }

        String versionName = "1.6.4";

        String[] Tablet_ver = versionName.split("[.]");
        for(int i=0; i<Tablet_ver.length; i++){
            Log.d(TAG, "Tablet_ver[" + i + "] = " + Tablet_ver[i] );
        }

        if(Integer.parseInt(Server_ver[1]) > Integer.parseInt(Tablet_ver[0])){
            //Major: 2
            //Tablet: 1
            result = true;
        }else if(Integer.parseInt(Server_ver[1]) < Integer.parseInt(Tablet_ver[0])){
            //Major: 1
            //Tablet: 2
            isLatestVersion = true;
            result = false;
        }else{
            // same Major version.
            if(Integer.parseInt(Server_ver[2]) > Integer.parseInt(Tablet_ver[1])){
                //Minor: 7
                //Tablet: 6
                result = true;
            }else if(Integer.parseInt(Server_ver[2]) < Integer.parseInt(Tablet_ver[1])){
                //Minor: 6
                //Tablet: 7
                isLatestVersion = true;
                result = false;
            }else{
                // same Minor version.
                if(Integer.parseInt(Server_ver[3]) > Integer.parseInt(Tablet_ver[2])){
                    //Middle: 1
                    //Tablet: 0
                    result = true;
                }else if(Integer.parseInt(Server_ver[3]) < Integer.parseInt(Tablet_ver[2])){
                    //Middle: 0
                    //Tablet: 1
                    isLatestVersion = true;
                    result = false;
                }else{
                    // same Middle version.

                    // for QA release
                    if(Server_ver.length > 5){
                        Log.d(TAG, "For QA Release");
                        int betaver = 0;
                        Log.d(TAG, "Server version = " + serverFilename);
                        Log.d(TAG, "Tablet version = " + versionName);

                        if(Tablet_ver.length > 3){
                            betaver = Integer.parseInt(Tablet_ver[3]);
                        }

                        Log.d(TAG, "Tablet betaver = " + betaver);

                        if(Integer.parseInt(Server_ver[4]) > betaver){
                            result = true;
                        }

                    }

                    if(!result){
                        isLatestVersion = true;
                    }

                }
            }
        }
    }catch (Exception e){
        e.getStackTrace();
        result = false;
    }

    return result;
}

/**
 * Runs on the UI thread. It marks the check as done so the deadline handler stays quiet, then
 * persists the outcome and the "last checked" text.
 */
protected void onPostExecute(Boolean result) {
    Log.d(TAG, "CheckNewVersion onPostExecute~");

    asyncDialog.dismiss();
    isChecked = true;
    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    SharedPreferences.Editor editor = SP.edit();

    editor.putBoolean("update_avail", result);
    editor.commit();

    Calendar c = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    // The stored text is the localized "last check on" label followed by today's date formatted as
    // yyyy/MM/dd.
    String strDate = getResources().getString(R.string.about_update_lastcheckon) + sdf.format(c.getTime());
    editor.putString("lastupdate", strDate);
    editor.commit();

    if(!result){
        // update is not available
        btn_checkupdate.setText(R.string.main_check_update);

        if(isLatestVersion){
            Toast.makeText(EagleEyeMain_Rev.this.mContext, R.string.about_update_isLastest,
                    Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(EagleEyeMain_Rev.this.mContext, R.string.main_toast_checkupdate_fail,
                    Toast.LENGTH_LONG).show();
        }
    }else{
        // update is available
        btn_checkupdate.setText(R.string.main_update_available);

        alertbox = new AlertDialog.Builder(mContext,5)
                .setMessage(R.string.about_update_newversionAvail)
                .setPositiveButton(R.string.about_update_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Confirming starts the FTP download, which installs the package when it
                        // finishes.
                        DownloadApplication task2 = new DownloadApplication();
                        task2.execute();
                    }
                })
                .setNegativeButton(R.string.about_update_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .show();
    }

    super.onPostExecute(result);
}
} // End of CheckNewVersion

/**
 * Downloads the FTP package (third listing entry) into the APK folder with a progress bar counted
 * in thousands of bytes, then installs it. It returns the file name on success and null on any
 * failure, and onPostExecute passes that to installAPK in both cases.
 */
private class DownloadApplication extends AsyncTask<String, Integer, String> {

    private ProgressDialog dialog;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialog = new ProgressDialog(mContext);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {

            }
        });


        dialog.setMessage(getResources().getString(R.string.about_update_downloading));
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setCancelable(false);
        // %1d and %2d show the current and maximum progress, both counted in units of 1000 bytes.
        dialog.setProgressNumberFormat("%1dKB / %2dKB");
        dialog.show();
    }

    @Override
    protected String doInBackground(String... args) {

        FTPUtill ftp = new FTPUtill("/upgrade/Eagleeye/");
        FTPFile[] files;
        FTPFile targetFile;

        try{
            ftp.connect();
            ftp.login();
            ftp.cd();

            files = ftp.list();
            targetFile = files[2];
        }catch (Exception e){
            e.getStackTrace();
            return null;
        }

        String TARGETPATH = EagleeyeUtils.PATH_EAGLE_APK;
        File apkfile = new File(TARGETPATH + targetFile.getName());
        Log.d("FTPTask", "apkfile = " + apkfile.toString());

        // Rejects a server name that would land outside the APK folder, for example one containing
        // "../".
        if(!isInsideFolder(new File(TARGETPATH), apkfile)){
            Log.e("FTPTask", "invalid apk file name = " + targetFile.getName());
            return null;
        }

        // An old file with the same name is removed first so the download starts clean.
        if(apkfile.exists()){
            Log.d("FTPTask", "apkfile exists >> delete file" );
            apkfile.delete();
        }

        // Example: 25,400,123 bytes gives 25400 units. The int truncation gives a maximum of 0 for
        // a file under 1000 bytes.
        int maxsize = (int)(targetFile.getSize()/1000);
        Log.d("FTPTask", "maxsize = " + maxsize);
        dialog.setMax(maxsize);


        CopyStreamAdapter streamListener = new CopyStreamAdapter() {
            @Override
            public void bytesTransferred(long totalBytesTransferred,
                                         int bytesTransferred, long streamSize) {
                // Uses the same 1000-byte unit as setMax so the bar fills exactly at the end; for
                // example, 12,700,000 bytes reads as 12700.
                int ressize = (int)(totalBytesTransferred / 1000);
                Log.d("FTPTask", "percent = " + ressize);
                publishProgress(ressize);
            }
        };

        // The listener is attached to the FTP client before DownloadContents so every transferred
        // chunk is reported.
        ftp.ftpClient.setCopyStreamListener(streamListener);
        boolean bRet = false;
        try{
            // A false result from DownloadContents falls through and returns null.
            bRet = ftp.DownloadContents(targetFile);
            if(bRet){
                return targetFile.getName();
            }
        }catch (Exception e){
            Toast.makeText(EagleEyeMain_Rev.this.mContext, R.string.main_toast_download_fail,
                    Toast.LENGTH_LONG).show();
            return null;
        }

        Log.d("FTPTask", "FTP File list complete = " + files.length);

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // update progress bar.
        super.onProgressUpdate(values);
        dialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String strs) {
        super.onPostExecute(strs);
        Log.v("FTPTask", "FTP connection complete");
        Log.v("FTPTask", "strs = " + strs);
        // A null result builds a path that does not exist, so installAPK shows the download-failed
        // toast.
        installAPK(strs);
        dialog.dismiss();
    }
}

/**
 * Downloads listing entry 0 over the shared SFTP session into the APK folder behind a horizontal
 * progress dialog. Completion reaches download_handleMessage through downHandler, which installs
 * mTargetFile. Nothing happens when no session exists yet.
 */
private void sftp_downloadFile() {
    String name = "", rname = "";
    String fout = "";
    if (mSessionController != null) {
        final SftpProgressDialog progressDialog = new SftpProgressDialog(this, 0);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.about_update_downloading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        try {
            if (files != null) {
                name = files.get(0).getFilename();
                Log.d(TAG, "session remote file name = " + name);
                rname = "/upgrade/Eagleeye/upgrade_test/" + name;
                Log.d(TAG, "session remote file rname = " + rname);

                File localDir = new File(EagleeyeUtils.PATH_EAGLE_APK);

                // mkdir creates only the last level, so the parent folders made by
                // checkEagleFolder must exist.
                if (!localDir.exists()) {
                    Log.e(TAG, "error = " + localDir.getPath());
                    localDir.mkdir();
                }

                fout = EagleeyeUtils.PATH_EAGLE_APK + name;
                Log.d(TAG, "session local file name = " + fout);

                // Rejects names that resolve outside the APK folder and closes the dialog before
                // returning.
                if (!isInsideFolder(localDir, new File(fout))) {
                    Log.e(TAG, "invalid remote file name = " + name);
                    progressDialog.dismiss();
                    return;
                }
            }

            boolean bRet = mSessionController.downloadFile(name, fout, progressDialog);
            Log.d(TAG, "session sftp_download2 = " + bRet);

        } catch (JSchException je) {
            Log.d(TAG, "JschException " + je.getMessage());
        } catch (SftpException se) {
            Log.d(TAG, "SftpException " + se.getMessage());
        }
    }

}

/**
 * Returns true when file, after canonicalisation resolves "..", "." and symlinks, lies strictly
 * below baseDir. Example: base "/base" and file "/base/../x.apk" resolve to "/x.apk", which gives
 * false; "/base/app.apk" gives true. I/O errors count as outside.
 */
private static boolean isInsideFolder(File baseDir, File file) {
    try {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so a sibling such as "/base-x/f" does not match the prefix
        // "/base".
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    } catch (IOException e) {
        return false;
    }
}

/**
 * Converts bytes to thousands with integer division, so the two-decimal rounding never changes the
 * value. Example: 1,234,567 → 1234 → 1234.0.
 */
private double getRound(long value){

    long lvalue = value/1000;

    double roundedValue = Math.round(lvalue * 100.0) / 100.0;

    return roundedValue;
}

private void installAPK(String filename){
    Log.v("FTPTask", "installAPK > filename = " + filename);
    String TARGETPATH = EagleeyeUtils.PATH_EAGLE_APK;
    File apkfile = new File(TARGETPATH + filename);

    if(!apkfile.exists() || !isInsideFolder(new File(TARGETPATH), apkfile)){
        Log.v("FTPTask", "apkfile is not existed");
        Toast.makeText(EagleEyeMain_Rev.this.mContext, R.string.main_toast_download_fail,
                Toast.LENGTH_LONG).show();
        return;
    }else{

        // file:// URIs cannot be shared from Android 7.0 on, so a FileProvider URI is used
        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(mContext, "soltetec.viavi.com.soltetec.provider", apkfile);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            // On Android 8.0+ the installer starts only if the app may request installs; the
            // update buttons' permission gate is where the user grants that.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls()) {
                callInstallProcess(apkfile.toString(), INSTALL_PACKAGES_REQUESTCODE);
            }
        }else{
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(Uri.parse("file://"+apkfile.toString()), "application/vnd.android.package-archive");
            startActivity(installIntent);
        }



    }

    // After installation, initialize update check status.
    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    SharedPreferences.Editor editor = SP.edit();
    editor.putBoolean("update_avail", false);
    editor.commit();
}

/**
 * Static variant for other screens that takes a full path. It skips the folder check and, unlike
 * installAPK, stores update_avail as true afterwards.
 */
public static void installAPKTo(Context context, String filename){
    Log.v("FTPTask", "installAPKTo > filename = " + filename);
    String TARGETPATH = EagleeyeUtils.PATH_EAGLE_APK;
    File apkfile = new File(filename);
    Log.d("APKinstall", "install filename = " + filename);
    if(!apkfile.exists()){
        Log.v("APKinstall", "apkfile is not exist");
        Toast.makeText(context, R.string.main_toast_download_fail,
                Toast.LENGTH_LONG).show();
        return;
    }else{

        // file:// URIs cannot be shared from Android 7.0 on, so a FileProvider URI is used
        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(context, "soltetec.viavi.com.soltetec.provider", apkfile);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d("APKInstall", "installer = " + context.getPackageManager().canRequestPackageInstalls());

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls()) {
                callInstallProcess(context, apkfile.toString(), INSTALL_PACKAGES_REQUESTCODE);
            }
        }else{
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(Uri.parse("file://"+apkfile.toString()), "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        }



    }

    // store update check status
    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = SP.edit();
    // Marks an update as still available after handing the file to the installer.
    editor.putBoolean("update_avail", true);
    editor.commit();
}

/**
 * Opens the system install screen for a file through the fixed FileProvider authority. Any
 * exception is only logged, for example the IllegalArgumentException getUriForFile throws for a
 * file outside the provider's configured paths.
 */
public static void callInstallProcess(Context context, String filename, int request_code) {
    // 인텐트 생성(설치 화면을 열기 위함)
    try {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        File apkfile = new File(filename);

        Uri apkUri = FileProvider.getUriForFile(context, "soltetec.viavi.com.soltetec.provider", apkfile);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    } catch (Exception e) {
        Log.d("Main", e.toString());
    }
}

/**
 * Instance version of the same call, using mContext and this activity's startActivity.
 */
public void callInstallProcess(String filename, int request_code) {
    // 인텐트 생성(설치 화면을 열기 위함)
    try {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        File apkfile = new File(filename);
        Uri apkUri = FileProvider.getUriForFile(mContext, "soltetec.viavi.com.soltetec.provider", apkfile);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity(intent);
    } catch (Exception e) {
        Log.d(TAG, e.toString());
    }
}

/**
 * Stores the display size in pixels; Display.getSize excludes system decoration such as the
 * navigation bar.
 */
private void getScreenDimensions() {
    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    screen_width = size.x;
    screen_height = size.y;
    Log.d(TAG, "resolution width = " + screen_width + " / height = " + screen_height);
}

/**
 * Forwards SFTP session-state messages to remote_handleMessage while the activity is still alive.
 */
static class RemoteHandler extends Handler
{

    private final WeakReference<EagleEyeMain_Rev> mActivity;

    RemoteHandler(EagleEyeMain_Rev activity)
    {
        mActivity = new WeakReference<EagleEyeMain_Rev>(activity);
    }

    @Override
    public void handleMessage(Message inputMessage) {
        final EagleEyeMain_Rev activity = mActivity.get();
        if (activity != null) {
            activity.remote_handleMessage(inputMessage);
        }
    }
}

/**
 * Forwards download events from the SessionController to download_handleMessage; sftp_connect
 * registers downHandler with the controller.
 */
static class DownloadCompleteHandler extends Handler
{

    private final WeakReference<EagleEyeMain_Rev> mActivity;

    DownloadCompleteHandler(EagleEyeMain_Rev activity)
    {
        mActivity = new WeakReference<EagleEyeMain_Rev>(activity);
    }

    @Override
    public void handleMessage(Message inputMessage)
    {
        EagleEyeMain_Rev activity = mActivity.get();
        if(activity != null)
        {
            activity.download_handleMessage(inputMessage);
        }
    }
}

/**
 * Message 0 comes from the polling thread once the session is connected. It lists the upgrade
 * folder and then closes the check spinner.
 */
private void remote_handleMessage(Message inputMessage) {
    switch (inputMessage.what)
    {
        case 0:
            Log.d(TAG, "handler session connected = " + mSessionController.getSessionConnected());
            if(mSessionController.getSessionConnected()){
                showRemoteFiles("/upgrade/Eagleeye/");


                try{
                    // Blocks the UI thread for 2 seconds before the spinner is closed.
                    Thread.sleep(2000);
                } catch (Exception ex) {
                    ex.toString();
                }

                updateCheckDialog.dismiss();

            }else {
                Log.d(TAG, "session not connected 2");
            }
            break;

        default:
            break;
    }
}

// download handler
private void download_handleMessage(Message inputMessage)
{
    // Message 0 signals a finished download. The package is installed only if the controller
    // confirms completion, using the name saved from the listing.
    switch(inputMessage.what)
    {
        case 0:
            // download complete
            Log.d(TAG, "handler session download completed");
            if(mSessionController.getFileDownloadComplete())
            {
                Log.d(TAG, "sftp downloaded file = " + mTargetFile);

                //start install process
                installAPK(mTargetFile);

            }else {
                Log.d(TAG, "session not connected 2");
            }


            break;
        default:
            break;
    }
}

/**
 * Persists whether an update exists along with the "last checked" text, then updates the button.
 * On true it switches the button to an "update available" look and asks before starting
 * sftp_downloadFile; on false it picks the toast by isLatestVersionSftp.
 */
private void checkInstallFile(boolean result){

    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    SharedPreferences.Editor editor;
    editor = SP.edit();

    editor.putBoolean("update_avail", result);
    editor.commit();

    Calendar c = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    String strDate = getResources().getString(R.string.about_update_lastcheckon) + sdf.format(c.getTime());
    editor.putString("lastupdate", strDate);
    editor.commit();

    if(!result){
        // update is not available
        btn_checkupdate.setText(R.string.main_check_update);

        if(isLatestVersionSftp){
            Toast.makeText(EagleEyeMain_Rev.this.mContext, R.string.about_update_isLastest,
                    Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(EagleEyeMain_Rev.this.mContext, R.string.main_toast_checkupdate_fail,
                    Toast.LENGTH_LONG).show();
        }
    }else{
        // update is available
        Drawable img = getResources().getDrawable(R.drawable.icon_clouddownoad_48x48_normal);
        btn_checkupdate.setCompoundDrawables(img, null, null, null);
        btn_checkupdate.setTextColor(Color.parseColor("#00A9E0")); // blue
        btn_checkupdate.setText(R.string.main_update_available);

        new AlertDialog.Builder(mContext,5)
                .setMessage(R.string.about_update_newversionAvail)
                .setPositiveButton(R.string.about_update_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Log.d(TAG, "session - start to sftp download");
                        sftp_downloadFile();
                    }
                })
                .setNegativeButton(R.string.about_update_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .show();

    }
}

// compares the server file version with the app version
private boolean checkNewVersionFunc(String serverFilename){

    // The server name, split on '.', carries the app version from index 1 on, while the built-in
    // "1.6.4" is split from index 0. Example: "name.1.7.0.apk" gives ["name","1","7","0","apk"]; 1
    // equals 1, then 7 > 6, so it is newer. "name.1.6.4.apk" ties on all three parts and has only
    // five pieces, so it is not newer and isLatestVersionSftp becomes true.
    boolean result = false;
    try{
        String[] Server_ver = serverFilename.split("[.]");
        for(int i=0; i<Server_ver.length; i++){
            Log.d(TAG, "Server_ver[" + i + "] = " + Server_ver[i] );
        }

        String versionName = "1.6.4";

        String[] Tablet_ver = versionName.split("[.]");
        for(int i=0; i<Tablet_ver.length; i++){
            Log.d(TAG, "Tablet_ver[" + i + "] = " + Tablet_ver[i] );
        }

        if(Integer.parseInt(Server_ver[1]) > Integer.parseInt(Tablet_ver[0])){
            //Major: 2
            //Tablet: 1
            result = true;
        }else if(Integer.parseInt(Server_ver[1]) < Integer.parseInt(Tablet_ver[0])){
            //Major: 1
            //Tablet: 2
            isLatestVersionSftp = true;
            result = false;
        }else{
            // same Major version.
            if(Integer.parseInt(Server_ver[2]) > Integer.parseInt(Tablet_ver[1])){
                //Minor: 7
                //Tablet: 6
                result = true;
            }else if(Integer.parseInt(Server_ver[2]) < Integer.parseInt(Tablet_ver[1])){
                //Minor: 6
                //Tablet: 7
                isLatestVersionSftp = true;
                result = false;
            }else{
                // same Minor version.
                if(Integer.parseInt(Server_ver[3]) > Integer.parseInt(Tablet_ver[2])){
                    //Middle: 1
                    //Tablet: 0
                    result = true;
                }else if(Integer.parseInt(Server_ver[3]) < Integer.parseInt(Tablet_ver[2])){
                    //Middle: 0
                    //Tablet: 1
                    isLatestVersionSftp = true;
                    result = false;
                }else{
                    // same Middle version.

                    // for QA release
                    if(Server_ver.length > 5){
                        // A sixth piece marks a QA build. For "name.1.6.4.2.apk", the fifth piece
                        // 2 is compared with the local beta number, which is 0 when the local
                        // version has only three parts, so 2 > 0 means newer.
                        Log.d(TAG, "For QA Release");
                        int betaver = 0;
                        Log.d(TAG, "Server version = " + serverFilename);
                        Log.d(TAG, "Tablet version = " + versionName);

                        if(Tablet_ver.length > 3){
                            betaver = Integer.parseInt(Tablet_ver[3]);
                        }

                        Log.d(TAG, "Tablet betaver = " + betaver);

                        if(Integer.parseInt(Server_ver[4]) > betaver){
                            result = true;
                        }

                    }

                    if(!result){
                        isLatestVersionSftp = true;
                    }

                }
            }
        }
    }catch (Exception e){
        // A non-numeric or missing piece makes parsing throw, which returns false without setting
        // isLatestVersionSftp, so the failure toast is shown.
        e.getStackTrace();
        result = false;
    }

    return result;
}

/**
 * Only REQUEST_WRITE_PERMISSION is handled; a grant shows a confirmation toast and a denial does
 * nothing.
 */
@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
{
    switch (requestCode) {
        case REQUEST_WRITE_PERMISSION:
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, R.string.toast_permission, Toast.LENGTH_LONG).show();
            }
    }
}

/**
 * Asks at runtime for external-storage write access; the answer arrives in
 * onRequestPermissionsResult.
 */
private void requestPermission()
{
    requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_WRITE_PERMISSION);
}

/**
 * Returns true when WRITE_EXTERNAL_STORAGE is not granted and false when it is.
 */
private boolean canReadWriteExternal()
{
    if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
        return true;
    }
    return false;
}

/**
 * Installed in onCreate as the default handler for all threads. It formats the exception, its
 * stack and its cause's stack into a text report, then ends the process with killProcess followed
 * by System.exit(10).
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private Activity app = null;
    /**
     * Captures whichever default handler was set before this one replaced it.
     */
    private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

    public TopExceptionHandler(Activity app)
    {
        this.app = app;
    }

    public void uncaughtException(Thread t, Throwable e)
    {
        String report = "";

        StackTraceElement[] arr = e.getStackTrace();
        report = e.toString() + "\n\n";
        report += "--------- Stack trace ---------\n\n";

        for (int i = 0; i < arr.length; i++)
        {
            report += "    " + arr[i].toString() + "\n";
        }
        report += "-------------------------------\n\n";

        report += "---------   Cause   --------- \n\n";
        Throwable cause = e.getCause();
        if(cause != null)
        {
            report += cause.toString() + "\n\n";
            arr = cause.getStackTrace();
            for (int i = 0; i < arr.length; i++)
            {
                report += "    " + arr[i].toString() + "\n";
            }
        }
        report += "-------------------------------\n\n";

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}

/**
 * Request codes for onActivityResult; code 0 is the only one whose result changes isConnected.
 */
public static final int REQCODE_MAPSACTIVITY = 0;
public static final int REQCODE_MAINREADYACTIVITY = 1;

}
