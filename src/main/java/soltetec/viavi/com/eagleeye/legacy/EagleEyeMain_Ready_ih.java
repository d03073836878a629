/*
 * Runs the screen shown once a device link is up. It reads the device name and license list from
 * the launching intent, checks the name prefix for the selected target type and shows the device
 * image, firmware text and license state. From here the user starts a test on the map screen,
 * opens settings, history or the bundled PDF help, or checks for an app update. The SFTP update
 * check connects on a worker thread, polls until the session is up, lists the remote upgrade
 * folder, compares the first file name's version fields with a fixed tablet version and, if the
 * user agrees, downloads the APK and hands it to the package installer; the FTP tasks do the same
 * through AsyncTasks. Connection type, target type and firmware text are saved to default shared
 * preferences in onPause and read back in onCreate and onResume, and a USB receiver registered
 * only while resumed switches the connection type to usb once permission is granted.
 */
package soltetec.viavi.com.eagleeye.legacy;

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
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Setting.SettingsActivity;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.FTPUtill;
import soltetec.viavi.com.eagleeye.common.Utils.SFTPUtill;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.SessionController;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.SessionUserInfo;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.SftpProgressDialog;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.TaskCallbackHandler;
import soltetec.viavi.com.eagleeye.legacy.Connect.CheckDevice;
import soltetec.viavi.com.eagleeye.legacy.Connect.network.ConnectionCallback;
import soltetec.viavi.com.eagleeye.legacy.Connect.network.DeviceInfo;
import soltetec.viavi.com.eagleeye.legacy.GoTest.MapsActivity;
import soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup.SpectrumJsonParser;
import soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.TraceJSONParser;
import soltetec.viavi.com.eagleeye.legacy.GoTest.TraceParser;
import soltetec.viavi.com.eagleeye.legacy.History.HistoryActivity;
import soltetec.viavi.com.eagleeye.legacy.History.HistoryActivity_Pathloss;
import soltetec.viavi.com.eagleeye.legacy.History.HistoryActivity_SpectrumClearance;
import soltetec.viavi.com.eagleeye.legacy.History.HistoryActivity_playback;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamAdapter;

public class EagleEyeMain_Ready_ih extends Activity implements ConnectionCallback {

    /**
     * Request code for the chooser started by openFile; onActivityResult has no branch for it, so
     * only the resultCode switch runs when the chooser returns.
     */
    private static final int CHOOSE_FILE_REQUESTCODE = 8777;

    String TAG = "EAGLEEYE_" + EagleEyeMain_Ready_ih.class.getSimpleName();

    private ImageView iv_main_sc_bg, iv_main_ih_bg;
    private RelativeLayout rl_main_product;

    ImageView iv_con_status, iv_menu_setting, iv_menu_history, iv_menu_help;
    ImageView iv_conn, iv_main_bg;
    ImageView iv_main_update;

    private RelativeLayout rl_main_menu1, rl_main_menu2, rl_main_menu3;
    RelativeLayout rl_main_menus;
    private RelativeLayout rl_con_discon, rl_con_license_text;
    LinearLayout ll_product_ca4g, ll_product_ca5g, ll_product_ona800;

    private TextView tv_con_fw_text, tv_main_go, tv_main_connect, tv_main_disconnect, tv_main_settings, tv_main_history, tv_main_help, tv_con_license_title, tv_con_license_text;
    TextView tv_product_type_ca4g, tv_product_type_ca5g, tv_product_type_ona800;

    private TextView tv_con_name;
    private ImageView iv_con_device;
    Animation fadeIn, fadeOut;
    Animation myFadeInAnimation, slide_in_top, slide_out_bottom;

    /**
     * Device address: loaded from the "IPAddress" preference (default "0") in onResume, replaced
     * by the "ipaddr" extra of an OK activity result, and passed on to the map screen.
     */
    String ipaddr = null;
    public ProgressDialog DeviceConnectProgressDialog;
    final Context mContext = this;
    /**
     * isConnected gates settings and help; initConnectionInfo sets it true and onActivityResult
     * may clear it. isDevMode comes from the "dev_mode" preference and makes the history menu show
     * a chooser instead of opening one screen.
     */
    boolean isConnected = false, isDevMode = false;
    AlertDialog DialogAB = null;

    /**
     * Request code for the map screen; its result is handled only by the resultCode switch in
     * onActivityResult.
     */
    final static public int REQCODE_MAPSACTIVITY = 0;
    public static final int INSTALL_PACKAGES_REQUESTCODE = 1234;
    public static final int GET_UNKNOWN_APP_SOURCES = 1235;
    private static final int PICKFILE_REQUEST_CODE = 8779;
    private static final int PICKFILE_RESULT_CODE = 8778;

    private ViewSwitcher vs;

    /**
     * Destination root for the copied help assets. Paths below it are built by plain string
     * concatenation with "eagleeye_help" or "eagleeye_help/EagleEye_Help.pdf", so the root is
     * expected to end with a separator.
     */
    String TARGET_BASE_PATH = EagleeyeUtils.PATH_EAGLE_HELP;
    String assets_path = "eagleeye_help";

    private boolean isLicenseEnabled = false;
    private boolean isSettingBtnPressed = false;

    private boolean isHistoryBtnPressed = false;

    private int screen_width;
    private int screen_height;

    private Button btn_gotest_ih_solo, btn_checkupdate, btn_availableupdate;

    TextView tv_connect_wifi, tv_connect_usb;

    /**
     * Device checker whose target number follows targetType (0, 1 or 2); onCreate registers this
     * activity as its connection callback.
     */
    private CheckDevice checkdevice;
    SoundEffect mSound;

    RelativeLayout rl_license;

    private final static int REQUEST_WRITE_PERMISSION = 786;

    TextView tv_licenselist_010, tv_licenselist_010_status;
    TextView tv_licenselist_011, tv_licenselist_011_status;
    TextView tv_licenselist_016, tv_licenselist_016_status;
    TextView tv_licenselist_180, tv_licenselist_180_status;
    TextView tv_licenselist_181, tv_licenselist_181_status;
    TextView tv_licenselist_046, tv_licenselist_title;

    /**
     * Install flags for up to six software options, filled by checkLicense, checkLicense5G or
     * checkLicenseONA. Slot i drives status row i of the license dialog, in the layout order 010,
     * 011, 016, 180, 181, 046.
     */
    private boolean licenselist[] = new boolean[6];

    Typeface robo_light, robo_regular, robo_bold, robo_medium;

    RelativeLayout rl_main_bg;
    private TextView tv_update;
    private TextView tv_about_lastupdate;

    /**
     * "wifi" by default and "usb" after USB permission is granted; saved under "ConType" and
     * decides whether initConnectionInfo checks the device name for CA5G and ONA.
     */
    private String conType = "wifi";
    /**
     * One of "CA4G", "CA5G" or "ONA". It picks the name check, the license parser, the device
     * image and the CheckDevice target number, and it is saved under "TargetType".
     */
    private String targetType = "CA4G";
    private String ca5GOptions = "";
    /**
     * Slot 1 of the CA5G or ONA license list as the text "true" or "false", forwarded to the map
     * screen as the "GSSlicense" extra.
     */
    private String gssLicense = "";
    /**
     * Raw device name from the "devicename" extra, passed to the map screen by the go-test button.
     */
    private String strConnectedDevice = "";

    private boolean isUSBCableConnected = false;
    private boolean isUSBPermission = false;

    /**
     * Parse state for trace and spectrum data; tra is replaced by the trace parsed in
     * onActivityResult.
     */
    Trace tra = new Trace();
    SpectrumSetupData spec = new SpectrumSetupData();
    TraceParser traceparser = new TraceParser();
    TraceJSONParser traJsonparser = new TraceJSONParser();
    SpectrumJsonParser specJsonparser = new SpectrumJsonParser();

    /**
     * Firmware text shown under the device name for every target. It is read from "FWVer" with the
     * default "3.000.000" and written back in onPause; onActivityResult treats that default text
     * as not connected.
     */
    private String mCA5GVer = "";

    private ArrayList<File> mFilenames = new ArrayList<>();
    /**
     * Message codes understood by mHandler_deviceCheckProgressDialog. TIME_OUT is also the delayed
     * message code of the SFTP update check.
     */
    public static int CON_ERROR = 1002;
    public static int PERM_ERROR = 1003;
    public static int TIME_OUT = 1001;

    /**
     * Spinner shown by checkStartUpdate. It is closed either by the timeout handler or after the
     * remote listing has started in remote_handleMessage.
     */
    private ProgressDialog updateCheckDialog;
    private File mRootFile;
    /**
     * Name of entry 0 of the remote listing. It serves as the version string for
     * checkNewVersionFunc and as the file name installAPK looks for after the SFTP download.
     */
    private String mTargetFile;
    /**
     * Result of the last SFTP listing. Both the version check and sftp_downloadFile treat entry 0
     * as the update candidate.
     */
    private Vector<ChannelSftp.LsEntry> files;

    private SessionUserInfo mSUI;
    /**
     * Shared SFTP controller. sftp_connect creates it on first use and reuses it afterwards, and
     * it reports download completion through downHandler.
     */
    private SessionController mSessionController;
    /**
     * These handlers carry messages from worker threads to the main thread. On remoteHandler, what
     * 0 means the session is up; on downHandler, what 0 means a download ended.
     */
    private final RemoteHandler remoteHandler = new RemoteHandler(this);
    private final DownloadCompleteHandler downHandler = new DownloadCompleteHandler(this);
    private Handler mhandler = new Handler();

    /**
     * Set once the update check is over, either by the listing callback or by the 10 s timeout.
     * The polling thread stops on it, and the timeout handler acts only while it is false.
     */
    private boolean m_updateChecked = false;
    /**
     * Set by checkNewVersionFunc when the server file is not newer, so the result toast says the
     * app is current rather than that the check failed.
     */
    private boolean isLatestVersionSftp = false;

    /**
     * Operation mode from the "OperationMode" preference ("0" by default). The go-test button
     * writes "0", and TestGoFunc lets mode "1" start a test only when isSCActivate is true.
     */
    private String mOperationMode = "";
    private boolean isSCActivate = false;
    private String mIHMode = "";

    /**
     * Ends a pending device-connect wait. Each code acts only while isConnected is false and the
     * connect dialog is showing: it closes the dialog and plays sound 0,2. Timeout and connect
     * error also show a toast; permission error does not.
     */
    Handler mHandler_deviceCheckProgressDialog = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == TIME_OUT && !isConnected) {
                if (DeviceConnectProgressDialog.isShowing()) {
                    DeviceConnectProgressDialog.dismiss();
                    mSound.PlaySound(0, 2);
                    Toast.makeText(mContext, R.string.main_toast_con_fail, Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == CON_ERROR && !isConnected) {
                if (DeviceConnectProgressDialog.isShowing()) {
                    DeviceConnectProgressDialog.dismiss();
                    mSound.PlaySound(0, 2);
                    Toast.makeText(mContext, R.string.cableReconnect, Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == PERM_ERROR && !isConnected && DeviceConnectProgressDialog.isShowing()) {
                DeviceConnectProgressDialog.dismiss();
                mSound.PlaySound(0, 2);
            }
        }
    };

    /**
     * Forwards messages to the activity through a weak reference, so a message still queued after
     * the activity is gone does not keep it reachable; once the reference is cleared, the message
     * is dropped.
     */
    static class RemoteHandler extends Handler {

        private final WeakReference<EagleEyeMain_Ready_ih> mActivity;
        RemoteHandler(final EagleEyeMain_Ready_ih activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final EagleEyeMain_Ready_ih activity = mActivity.get();
            if (activity != null) {
                activity.remote_handleMessage(msg);
            }
        }
    }

    /**
     * Same weak-reference forwarding as RemoteHandler, used for the SFTP controller's download
     * completion messages.
     */
    static class DownloadCompleteHandler extends Handler {

        private final WeakReference<EagleEyeMain_Ready_ih> mActivity;
        DownloadCompleteHandler(final EagleEyeMain_Ready_ih activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final EagleEyeMain_Ready_ih activity = mActivity.get();
            if (activity != null) {
                activity.download_handleMessage(msg);
            }
        }
    }

    /**
     * Builds the UI and creates CheckDevice with target 0, which setTargettype replaces once the
     * saved target is read. It installs the crash logger, wires every button, and restores
     * connection type, target type and firmware text from preferences. The launching intent is
     * read later, in onResume through initConnectionInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content transitions must be requested before setContentView, so this call comes first.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        this.setContentView(R.layout.eagleeyemain_ready_ih);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Window window = this.getWindow();
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds, so
        // that flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#FF31054A"));

        tv_main_settings = findViewById(R.id.tv_main_settings);
        tv_main_history = findViewById(R.id.tv_main_history);
        tv_main_help = findViewById(R.id.tv_main_help);

        tv_main_settings.setTypeface(robo_bold);
        tv_main_history.setTypeface(robo_bold);
        tv_main_help.setTypeface(robo_bold);

        rl_license = findViewById(R.id.rl_con_license);
        rl_main_bg = findViewById(R.id.rl_main_ready);
        btn_gotest_ih_solo = findViewById(R.id.btn_main_gotest_ih_solo);

        rl_main_menus = findViewById(R.id.rl_main_menus);
        rl_main_menu1 = findViewById(R.id.rl_main_menu1);
        rl_main_menu2 = findViewById(R.id.rl_main_menu2);
        rl_main_menu3 = findViewById(R.id.rl_main_menu3);

        iv_conn = findViewById(R.id.iv_main_connect);
        rl_con_discon = findViewById(R.id.rl_con_discon);
        iv_con_status = findViewById(R.id.iv_con_status);
        iv_menu_setting = findViewById(R.id.iv_main_settings);
        iv_menu_history = findViewById(R.id.iv_main_history);
        iv_menu_help = findViewById(R.id.iv_main_help);

        btn_checkupdate = findViewById(R.id.btn_checkupdate);
        btn_availableupdate = findViewById(R.id.btn_availableupdate);

        iv_con_device = findViewById(R.id.iv_con_device);
        tv_con_name = findViewById(R.id.tv_con_name);
        tv_con_fw_text = findViewById(R.id.tv_con_fw_text);
        tv_con_license_title = findViewById(R.id.tv_con_license_title);
        tv_con_license_text = findViewById(R.id.tv_con_license_text);
        rl_con_license_text = findViewById(R.id.rl_con_license_text);

        tv_con_name.setTypeface(robo_bold);
        tv_con_fw_text.setTypeface(robo_medium);

        tv_connect_wifi = findViewById(R.id.tv_connect_wifi);
        tv_connect_usb = findViewById(R.id.tv_connect_usb);

        rl_main_product = findViewById(R.id.rl_main_product);
        ll_product_ca4g = findViewById(R.id.ll_product_ca4g);
        ll_product_ca5g = findViewById(R.id.ll_product_ca5g);
        ll_product_ona800 = findViewById(R.id.ll_product_ona800);

        tv_product_type_ca4g = findViewById(R.id.tv_product_ca4g);
        tv_product_type_ca5g = findViewById(R.id.tv_product_ca5g);
        tv_product_type_ona800 = findViewById(R.id.tv_product_ona800);

        iv_main_ih_bg = findViewById(R.id.iv_main_ih_bg);

        robo_light = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");
        robo_medium = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Medium.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Bold.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");

        // Hides the status bar while keeping the layout size stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);

        checkdevice = new CheckDevice(mContext);
        checkdevice.setConnectionCallback(this);
        checkdevice.setTargetType(0);
        mSound = new SoundEffect(mContext);

        getScreenDimensions();

        // Installs TopExceptionHandler as the process-wide default; it captures the default in
        // place at that moment and passes crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

        slide_in_top = AnimationUtils.loadAnimation(this, R.anim.slide_top);
        slide_out_bottom = AnimationUtils.loadAnimation(this,R.anim.slide_bottom);

        boolean nav_bar = isNavigationBar();
        Log.d(TAG,"navigation bar = "+nav_bar);
        float scale = getResources().getDisplayMetrics().density;

        Log.d(TAG,"navigation bar scale = "+scale);

        // shrink the main background by the navigation bar height
        if(isNavigationBar()) {
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
                // Subtracts the navigation bar height from a fixed 1374-pixel layout height; a 96
                // px bar gives 1278. A resourceId of 0 means the platform defines no such
                // dimension, and the height stays as laid out.
                int newheight = 1374 - navigationBarHeight;
                rl_main_bg.getLayoutParams().height = newheight;
            }
        }

        for(int i=0 ; i<5 ; i++) {
            licenselist[i] = false;
        }

        // Go-test button. It requires GPS, then builds the map-screen intent with the address, raw
        // device name, connection type, target type and GSS license flag, and resets the operation
        // mode and ih_mode preferences to "0".
        btn_gotest_ih_solo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the GPS provider, the user is only offered the location settings and no
                // test starts.
                if(!checkGPSenabled()) {
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.location_disable).setMessage(R.string.location_disable_msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).show();
                } else {

                    Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
                    intent.putExtra("ipaddr", ipaddr);
                    Log.d(TAG, "devicename = " + strConnectedDevice);
                    intent.putExtra("devicename", strConnectedDevice);
                    intent.putExtra("ConType", conType);
                    intent.putExtra("TargetType", targetType);
                    intent.putExtra("GSSlicense", gssLicense);
                    Log.d(TAG, "ipaddr = " + ipaddr);

                    mOperationMode = "0";
                    mIHMode = "0";
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                            getBaseContext()).edit();
                    editor.putString("OperationMode", mOperationMode);
                    editor.putString("ih_mode", mIHMode);
                    // apply writes asynchronously, but the fields already hold the new values, so
                    // the dialog below does not depend on the write finishing.
                    editor.apply();

                    // CA4G starts the map screen at once. CA5G and ONA first end the device check
                    // and ask the user to confirm the mode.
                    if (!targetType.equals("CA5G") && !targetType.equals("ONA"))
                        startActivityForResult(intent, REQCODE_MAPSACTIVITY);
                    else {
                        checkdevice.CheckDeviceFinished();
                        new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(R.string.main_dialog_connection_title)
                                .setMessage(R.string.check_ca5g_ia_mode)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // mOperationMode was set to "0" just above, so unless
                                        // onResume reloads a different value while the dialog is
                                        // open, OK starts the map screen.
                                        if(mOperationMode.equals("0"))
                                            startActivityForResult(intent, REQCODE_MAPSACTIVITY);
                                        else{
                                            Toast.makeText(EagleEyeMain_Ready_ih.this,R.string.main_toast_need_connection,Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                    Log.d(TAG, "MotionEvent.ACTION_UP >> startActivity~");
                }
            }
        });

        // Tapping the connection status icon leaves the screen the same way the Back key does.
        iv_con_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitByBackKey();
            }
        });

        rl_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLicenselistDialog();
            }
        });

        // Settings require a connection. The flag blocks re-entry while this handler runs and is
        // cleared once startActivity returns.
        rl_main_menu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSettingBtnPressed) return;
                if(!isConnected) {
                    Toast.makeText(EagleEyeMain_Ready_ih.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                isSettingBtnPressed = true;
                Intent settings = new Intent(EagleEyeMain_Ready_ih.this, SettingsActivity.class);
                settings.putExtra("isPlay", false);
                settings.putExtra("mTargetType",targetType);
                startActivity(settings);
                isSettingBtnPressed = false;
            }
        });

        // Same settings behaviour as the first menu entry, reached through the icon.
        iv_menu_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSettingBtnPressed) return;
                if(!isConnected) {
                    Toast.makeText(EagleEyeMain_Ready_ih.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                isSettingBtnPressed = true;
                Intent settings = new Intent(EagleEyeMain_Ready_ih.this, SettingsActivity.class);
                settings.putExtra("isPlay", false);
                settings.putExtra("mTargetType",targetType);
                startActivity(settings);
                isSettingBtnPressed = false;
            }
        });

        // History needs no connection. In developer mode a chooser of history screens is offered;
        // otherwise the spectrum clearance history opens directly.
        rl_main_menu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isHistoryBtnPressed) return;
                if(isDevMode){
                    createDialogBox();
                }
                else {
                    Intent historyIntent = new Intent(EagleEyeMain_Ready_ih.this, HistoryActivity_SpectrumClearance.class);
                    startActivity(historyIntent);
                }
            }
        });

        // Same history behaviour as the second menu entry, reached through the icon.
        iv_menu_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isHistoryBtnPressed) return;
                if(isDevMode){
                    createDialogBox();
                }
                else {
                    Intent historyIntent = new Intent(EagleEyeMain_Ready_ih.this, HistoryActivity_SpectrumClearance.class);
                    startActivity(historyIntent);
                }
            }
        });

        // Help requires a connection. A marker file named for help version 1.7.0 shows whether the
        // copied help is current: if it is present, the PDF opens; if not, the old folder is
        // removed and the assets are copied again, after which DownloadFileAsync opens the PDF. If
        // deleteFiles returns false, nothing is shown.
        rl_main_menu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isConnected){
                    Toast.makeText(EagleEyeMain_Ready_ih.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d(TAG, "#HELP iv_menu_help setOnClickListener ");
                File helpDir = new File(EagleeyeUtils.PATH_EAGLE_HELP+"eagleeye_help");
                Log.d(TAG, "#HELP dir = " + helpDir.getAbsolutePath());
                if(helpDir.exists()) {
                    try {
                        File helpversion = new File(EagleeyeUtils.PATH_EAGLE_HELP+"eagleeye_help/1.7.0.txt");
                        Log.d(TAG, "#HELP helpversion = " + helpversion.getAbsolutePath());
                        if (helpversion.exists()) {
                            Log.d(TAG, "#HELP showHelpOnBrowser()");
                            showHelpOnBrowser();
                        }
                        else if(deleteFiles(helpDir)){
                            Log.d(TAG, "#HELP Delete dir OK.");
                            Log.d(TAG, "#HELP CopyAsset");
                            new DownloadFileAsync().execute();
                        }

                    } catch (Exception io) {
                    }
                } else {
                    Log.d(TAG, "#HELP dir is not exists. CopyAsset");
                    new DownloadFileAsync().execute();
                }

            }
        });

        // Same help flow as the third menu entry, reached through the help icon.
        iv_menu_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isConnected){
                    Toast.makeText(EagleEyeMain_Ready_ih.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d(TAG, "#HELP iv_menu_help setOnClickListener ");
                File helpDir = new File(EagleeyeUtils.PATH_EAGLE_HELP+"eagleeye_help");
                Log.d(TAG, "#HELP dir = " + helpDir.getAbsolutePath());
                if(helpDir.exists()) {
                    try {
                        File helpversion = new File(EagleeyeUtils.PATH_EAGLE_HELP+"eagleeye_help/1.7.0.txt");
                        Log.d(TAG, "#HELP helpversion = " + helpversion.getAbsolutePath());
                        if (helpversion.exists()) {
                            Log.d(TAG, "#HELP showHelpOnBrowser()");
                            showHelpOnBrowser();
                        }
                        else if(deleteFiles(helpDir)){
                            Log.d(TAG, "#HELP Delete dir OK.");
                            Log.d(TAG, "#HELP CopyAsset");
                            new DownloadFileAsync().execute();
                        }

                    } catch (Exception io) {
                    }
                } else {
                    Log.d(TAG, "#HELP dir is not exists. CopyAsset");
                    new DownloadFileAsync().execute();
                }

            }
        });

        // Update check. It needs network access, and on Android O and later the app must be
        // allowed to install packages. Otherwise the user is sent to this package's
        // unknown-sources settings and must tap again after granting.
        btn_checkupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(EagleeyeUtils.isOnline(mContext)){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                && !getPackageManager().canRequestPackageInstalls()) {
                            Toast.makeText(mContext, R.string.install_permission_fail, Toast.LENGTH_LONG).show();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
                                startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                        .setData(Uri.parse(String.format("package:%s", getPackageName()))));
                                return;
                            }

                        } else if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                && !getPackageManager().canRequestPackageInstalls()) {

                            startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                    .setData(Uri.parse(String.format("package:%s", getPackageName()))), INSTALL_PACKAGES_REQUESTCODE);

                            return;

                        }

                    }
                    // Starts the SFTP check in the background. The result comes back later through
                    // handler, remoteHandler and showRemoteFiles.
                    checkStartUpdate();

                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.toString();
                    }

                } else {
                    Toast.makeText(mContext, R.string.about_update_NetworkFail, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Creates the storage folders and clears the APK folder before preferences are read.
        checkEagleFolder();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getBaseContext());
        // Restores the connection and target type saved in onPause; on first run these fall back
        // to wifi and CA4G.
        conType = prefs.getString("ConType","wifi");
        targetType = prefs.getString("TargetType","CA4G");

        Log.d(TAG,"ConType, TargetType = "+conType+" / "+targetType);
        mCA5GVer = prefs.getString("FWVer","3.000.000");
        Log.d(TAG,"mCA5GVer = "+mCA5GVer);
        setContype();
        setTargettype();

        // Local Usb device detected
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Broadcast that UsbManager.requestPermission uses to report the user's answer to
        // mUsbReceiver. It is limited to this package and mutable, so the system can add the
        // device and granted extras.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);
    }


    /**
     * Another way to start a test. The extras match the go-test button, except that the device
     * name is the displayed text from tv_con_name. For CA5G and ONA, operation mode "1" starts a
     * test only when isSCActivate is true; any other mode starts the map screen after the user
     * confirms.
     */
    public void TestGoFunc() {
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        intent.putExtra("ipaddr", ipaddr);
        intent.putExtra("devicename", tv_con_name.getText());
        intent.putExtra("ConType", conType);
        intent.putExtra("TargetType", targetType);
        intent.putExtra("GSSlicense", gssLicense);

        Log.d(TAG, "ipaddr = " + ipaddr);

        if (!targetType.equals("CA5G") && !targetType.equals("ONA"))
            startActivityForResult(intent, REQCODE_MAPSACTIVITY);
        else {
            new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.main_dialog_connection_title)
                    .setMessage(R.string.check_ca5g_ia_mode)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(mOperationMode.equals("1")){
                                if(isSCActivate)
                                    startActivityForResult(intent, REQCODE_MAPSACTIVITY);
                                else
                                    Toast.makeText(EagleEyeMain_Ready_ih.this,R.string.main_toast_need_connection,Toast.LENGTH_SHORT).show();
                            }
                            else
                                startActivityForResult(intent, REQCODE_MAPSACTIVITY);

                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
        Log.d(TAG, "MotionEvent.ACTION_UP >> startActivity~");
    }

    /**
     * Reads the platform's config_showNavigationBar boolean. A missing resource gives id 0, which
     * counts as no navigation bar.
     */
    public boolean isNavigationBar(){
        int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && getResources().getBoolean(id);
    }

    /**
     * Hides both navigation and status bars and shows a toast naming the call.
     */
    private void hideNavigationBar(){
        Toast.makeText(getApplicationContext(), "hideNavigationBar()", Toast.LENGTH_SHORT).show();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Logs the current connection type; it changes no state.
     */
    private void setContype() {

        Log.d(TAG,"setContype = "+conType);
        conType.equals("wifi");
    }

    /**
     * Maps the target type to the CheckDevice target number: CA4G gives 0, CA5G gives 1, and
     * anything else, such as ONA, gives 2. It runs after the type is restored and after USB
     * permission is granted.
     */
    private void setTargettype() {

        Log.d(TAG,"setTargettype = "+targetType);

        if(targetType.equals("CA4G")) {
            checkdevice.setTargetType(0);
        }
        else if(targetType.equals("CA5G")) checkdevice.setTargetType(1);
        else checkdevice.setTargetType(2);
    }

    /**
     * Same mapping as setTargettype.
     */
    private void setupTargetType(){

        Log.d(TAG,"setupTargetType = "+targetType);

        if(targetType.equals("CA4G")) {
            checkdevice.setTargetType(0);
        }
        else if(targetType.equals("CA5G")) checkdevice.setTargetType(1);
        else checkdevice.setTargetType(2);
    }

    /**
     * Removes a folder tree by running rm -r in a separate process. It returns true as soon as the
     * process starts, without waiting for it to end, and false when the path does not exist or the
     * command cannot be started.
     */
    private boolean deleteFiles(File path) {
        if(path.exists()) {
            String command = "rm -r " + path.getAbsolutePath();
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(command);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Builds the license dialog from licenselist and targetType. CA5G and ONA get their own option
     * names. Unused rows are hidden: 181 for CA5G, 180 and 181 for ONA, and 046 for CA4G. Each
     * status reads installed in green or not installed in faint grey.
     */
    public void showLicenselistDialog() {

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.licenselist, null);

        tv_licenselist_title = dialogLayout.findViewById(R.id.tv_licenselist_title);

        tv_licenselist_010 = dialogLayout.findViewById(R.id.tv_licenselist_010);
        tv_licenselist_011 = dialogLayout.findViewById(R.id.tv_licenselist_011);
        tv_licenselist_016 = dialogLayout.findViewById(R.id.tv_licenselist_016);
        tv_licenselist_180 = dialogLayout.findViewById(R.id.tv_licenselist_180);
        tv_licenselist_181 = dialogLayout.findViewById(R.id.tv_licenselist_181);

        tv_licenselist_046 = dialogLayout.findViewById(R.id.tv_licenselist_046);

        tv_licenselist_title.setTypeface(robo_medium);

        tv_licenselist_010.setTypeface(robo_regular);
        tv_licenselist_011.setTypeface(robo_regular);
        tv_licenselist_016.setTypeface(robo_regular);
        tv_licenselist_180.setTypeface(robo_regular);
        tv_licenselist_181.setTypeface(robo_regular);
        tv_licenselist_046.setTypeface(robo_regular);

        // Status rows use the same indexes as licenselist, so slot i of the parsed license string
        // drives row i.
        TextView licenselist_array[] = new TextView[6];
        licenselist_array[1] = dialogLayout.findViewById(R.id.tv_licenselist_011_status);
        licenselist_array[2] = dialogLayout.findViewById(R.id.tv_licenselist_016_status);
        licenselist_array[3] = dialogLayout.findViewById(R.id.tv_licenselist_180_status);
        licenselist_array[4] = dialogLayout.findViewById(R.id.tv_licenselist_181_status);
        licenselist_array[5] = dialogLayout.findViewById(R.id.tv_licenselist_046_status);
        licenselist_array[0] = dialogLayout.findViewById(R.id.tv_licenselist_010_status);

        if(targetType.equals("CA5G")) {
            tv_licenselist_title.setText(R.string.software_options_licenses_5g);
            tv_licenselist_010.setText(R.string.software_options_5g_s013);
            tv_licenselist_011.setText(R.string.software_options_5g_s015);
            tv_licenselist_016.setText(R.string.software_options_5g_s002);
            tv_licenselist_180.setText(R.string.software_options_5g_s004);
            tv_licenselist_181.setVisibility(View.GONE);
            licenselist_array[4].setVisibility(View.GONE);
        } else if (targetType.equals("ONA")) {
            tv_licenselist_title.setText(R.string.software_options_licenses_5g);
            tv_licenselist_010.setText(R.string.software_options_ona_s013);
            tv_licenselist_011.setText(R.string.software_options_ona_s015);
            tv_licenselist_016.setText(R.string.software_options_ona_s002);
            tv_licenselist_180.setText(R.string.software_options_ona_s004);
            tv_licenselist_180.setVisibility(View.GONE);
            licenselist_array[3].setVisibility(View.GONE);
            tv_licenselist_181.setVisibility(View.GONE);
            licenselist_array[4].setVisibility(View.GONE);
        } else if(targetType.equals("CA4G")) {
            tv_licenselist_046.setVisibility(View.GONE);
            licenselist_array[5].setVisibility(View.GONE);
        }

        // Slots 0 to 4 are painted from licenselist; row 5 keeps the text set in the layout.
        for(int i=0 ; i<5 ; i++) {
            licenselist_array[i].setTypeface(robo_medium);
            if(licenselist[i]) {
                licenselist_array[i].setText(R.string.license_installed);
                licenselist_array[i].setTextColor(Color.parseColor("#2CB34A"));
            } else {
                licenselist_array[i].setText(R.string.license_notinstalled);
                licenselist_array[i].setTextColor(Color.parseColor("#38000000"));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);

        final AlertDialog alertDialog = builder.create();
        // Removing the title and using a transparent background lets the inflated layout define
        // the whole look of the dialog.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    /**
     * Creates each storage folder that does not exist yet. An existing APK folder is instead
     * removed with its contents, so downloaded installers are cleared each time this screen is
     * created; the folder then stays absent until sftp_downloadFile creates it again. An exception
     * is logged and skips the folders after it.
     */
    public void checkEagleFolder() {
        try {
            File screen = new File(EagleeyeUtils.PATH_EAGLE_SCREENCAPTURE);
            File save = new File(EagleeyeUtils.PATH_EAGLE_SAVE);
            File report = new File(EagleeyeUtils.PATH_EAGLE_REPORT);
            File help = new File(EagleeyeUtils.PATH_EAGLE_HELP);

            File apk = new File(EagleeyeUtils.PATH_EAGLE_APK);
            File config = new File(EagleeyeUtils.PATH_EAGLE_CONFIG);
            File cache = new File(EagleeyeUtils.PATH_EAGLE_CACHE);
            File offlinemap = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP);
            File offlinemap_cache = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_CACHES);

            if (!screen.exists()) {
                screen.mkdirs();
            }

            if (!save.exists()) {
                save.mkdirs();
            }

            if (!report.exists()) {
                report.mkdirs();
            }

            if (!help.exists()) {
                help.mkdirs();
            }

            if (!config.exists()) {
                config.mkdirs();
            }

            if (!cache.exists()) {
                cache.mkdirs();
            }

            if (!apk.exists()) {
                apk.mkdirs();
            } else {
                deleteDirectory(apk);
            }

            if (!offlinemap.exists()) {
                offlinemap.mkdirs();
            }

            if (!offlinemap_cache.exists()) {
                offlinemap_cache.mkdirs();
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Removes a folder depth-first: files are deleted, subfolders recursed into, then the folder
     * itself. The return value is the result of that last delete, so it is false for a path that
     * does not exist or for a folder that still holds something.
     */
    public boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            Log.d(TAG, "deleteDirectory > files.length = " + files.length);
            for (int i = 0; i < files.length; i++) {
                Log.d(TAG, "deleteDirectory > files = " + files[i].toString());
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    public void showHelpOnBrowser() {
        Intent help_Intent = new Intent(Intent.ACTION_VIEW);
        String path = "";

        if (Locale.getDefault().getLanguage().equals("zh")) {
            path = "eagleeye_help/EagleEye_Help_Ch.pdf";
        } else {
            path = "eagleeye_help/EagleEye_Help.pdf";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this,
                    getPackageName() + ".provider",
                    new File(TARGET_BASE_PATH + path));
            help_Intent.setDataAndType(uri, "application/pdf");
            help_Intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            help_Intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(help_Intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                String packageName = resolvedIntentInfo.activityInfo.packageName;
                Log.d(TAG, "showHelpOnBrowser packageName > " + packageName);
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            help_Intent.setDataAndType(Uri.fromFile(new File(TARGET_BASE_PATH + path)), "application/pdf");
        }

        startActivity(help_Intent);
    }

    /**
     * Back is consumed and routed to exitByBackKey, so the default finish does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitByBackKey();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the launching intent with RESULT_OK while connected and RESULT_CANCELED otherwise,
     * so the caller learns whether the link is still up.
     */
    protected void exitByBackKey() {
        Intent data = getIntent();
        if (isConnected)
            setResult(RESULT_OK, data);
        else
            setResult(RESULT_CANCELED, data);

        finish();
    }


    /**
     * Logs the full trace of any uncaught throwable, including the cause and its trace. It then
     * hands the throwable to the handler that was the default when this one was created; if there
     * was none, it kills the process and exits with status 10.
     */
    public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultUEH;
        private Activity app = null;

        public TopExceptionHandler(Activity app) {
            this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
            this.app = app;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            StackTraceElement[] arr = e.getStackTrace();
            String report = e.toString() + "\n\n";
            report += "--------- Stack trace ---------\n\n";
            for (int i = 0; i < arr.length; i++) {
                report += "    " + arr[i].toString() + "\n";
            }
            report += "-------------------------------\n\n";

            // If the exception was thrown in a background thread inside
            // AsyncTask, then the actual exception can be found with getCause
            report += "---------   Cause   --------- \n\n";
            Throwable cause = e.getCause();
            if (cause != null) {
                report += cause.toString() + "\n\n";
                arr = cause.getStackTrace();
                for (int i = 0; i < arr.length; i++) {
                    report += "    " + arr[i].toString() + "\n";
                }
            }

            Log.e(TAG, report);
            // Delegating keeps the platform's crash behaviour. Because each onCreate installs a
            // new instance that wraps the current default, recreating the activity chains these
            // handlers.
            if (defaultUEH != null) {
                defaultUEH.uncaughtException(t, e);
                return;
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);

        }
    }

    /**
     * Developer-mode history chooser: list position 0 opens HistoryActivity and position 1 opens
     * the playback history. The dialog is kept in DialogAB and closed after a choice.
     */
    private void createDialogBox() {

        CharSequence[] items = {"  HISTORY","  History for Algorithm"};
        AlertDialog.Builder algochoice = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        algochoice.setTitle("Choose Algorithm");

        algochoice.setIcon(R.drawable.map_pinmarker);
        algochoice.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.d(TAG, "whichButton = " + whichButton);
                Intent HIntent;

                switch (whichButton) {
                    case 0:
                        HIntent = new Intent(EagleEyeMain_Ready_ih.this, HistoryActivity.class);
                        startActivity(HIntent);
                        break;
                    case 1:
                        HIntent = new Intent(EagleEyeMain_Ready_ih.this, HistoryActivity_playback.class);
                        startActivity(HIntent);
                        break;
                    case 2:
                        HIntent = new Intent(EagleEyeMain_Ready_ih.this, HistoryActivity_Pathloss.class);
                        startActivity(HIntent);
                        break;
                }
                dialog.dismiss();
            }
        });

        DialogAB = algochoice.create();
        DialogAB.show();
    }

    /**
     * Handles results from the screens started here. A PICKFILE_REQUEST_CODE result parses a trace
     * from a fixed log file under the external Eagle folder, and a failed parse returns before the
     * result switch. Every other path sets isConnected from the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG,"onActivityResult requestCode = "+requestCode+" , resultCode = "+resultCode);

        if (requestCode == PICKFILE_REQUEST_CODE) {
            tra = null;
            spec = null;

            File file = new File(Environment.getExternalStorageDirectory() + "/Eagle/","2020-04-29-10_log_1.txt");
            FileInputStream inputStream = null;
            try {

                inputStream = new FileInputStream(file);
                FileChannel fileChannel = inputStream.getChannel();
                // Memory-maps the whole file and decodes it in one piece with the platform default
                // charset.
                MappedByteBuffer mappedBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
                String bufferStr = Charset.defaultCharset().decode(mappedBuffer).toString();
                bufferStr = bufferStr.replaceAll("[^\uac00-\ud7a3xfe0-9a-zA-Z\\{\\}\\[\\]\\-\\:\\,\\.\\\"\\s]", "");
                String processBuffer = bufferStr.replaceAll("\n", "");
                Log.d(TAG, bufferStr);
                tra = traJsonparser.parsing(processBuffer);

            }catch (IOException e) {
                e.printStackTrace();
            }
            // A failed read or parse leaves tra null and returns early, so isConnected keeps its
            // previous value.
            if (tra == null) {
                Log.e(TAG, "~~! Parsing ERROR");
                return;
            }
            Log.d(TAG, "tra parsing = " + tra.toString());
        }
        switch ( resultCode ) {
            case Activity.RESULT_OK:
                // An OK result carries the device address. The link counts only when the firmware
                // text is not "3.000.000", the default onCreate uses when no firmware text was
                // saved.
                ipaddr = data.getStringExtra("ipaddr");

                isConnected = true;

                if(tv_con_fw_text.getText().equals("3.000.000")){
                    isConnected = false;
                }
                break;

            default:
                // Any other result code, including RESULT_CANCELED, marks the device as
                // disconnected.
                isConnected = false;
                break;
        }

    }

    /**
     * Opens a chooser for a file of the given MIME type. When a vendor file manager handles the
     * PICK_DATA action, it leads the chooser and the standard GET_CONTENT picker is added as an
     * extra initial choice; otherwise only GET_CONTENT is offered. If no app can handle it, a
     * toast is shown instead.
     */
    public void openFile(String minType){

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(minType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent realIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        realIntent.putExtra("CONTENT_TYPE", minType);
        realIntent.addCategory(Intent.CATEGORY_DEFAULT);

        Intent chooserIntent;
        if (getPackageManager().resolveActivity(realIntent, 0) != null) {
            chooserIntent = Intent.createChooser(realIntent, "Open file");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent });

        }
        else {
            chooserIntent = Intent.createChooser(intent, "Open file");
        }

        try{
            startActivityForResult(chooserIntent, CHOOSE_FILE_REQUESTCODE);
        }
        catch(ActivityNotFoundException ex){
            Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds a display name for a picked URI. Content URIs are queried for
     * OpenableColumns.DISPLAY_NAME; other schemes, or a query that yields nothing, fall back to
     * the last path segment. So "/sdcard/a/log.txt" gives "log.txt", and a path without '/' is
     * returned whole.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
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

    /**
     * True only when the GPS provider is enabled; network-only location does not count.
     */
    public boolean checkGPSenabled() {
        LocationManager manager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE );

        if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Unregisters the USB receiver; unregistering one that is not registered throws, which is
     * caught. It then saves connection type, target type and firmware text so onCreate and
     * onResume can restore them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG,"**# onPause");

        try {
            Log.d(TAG,"**# [USB Receiver] unregisterReceiver.");
            unregisterReceiver(mUsbReceiver);
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                getBaseContext()).edit();
        editor.putString("ConType", conType);
        editor.putString("TargetType", targetType);
        editor.putString("FWVer",mCA5GVer);

        editor.apply();

    }

    /**
     * Each time the screen returns, reloads connection state from preferences, registers the USB
     * receiver for the resumed period and re-reads the launching intent through
     * initConnectionInfo.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"**# onResume");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getBaseContext());
        ipaddr = prefs.getString("IPAddress","0");
        isDevMode = prefs.getBoolean("dev_mode",false);
        conType = prefs.getString("ConType","wifi");
        targetType = prefs.getString("TargetType","CA4G");

        // update_avail is written by the update checks and the installers. When true, the
        // available-update button replaces the check button.
        boolean update_avail = prefs.getBoolean("update_avail",false);

        if(update_avail) {
            btn_checkupdate.setVisibility(View.GONE);
            btn_availableupdate.setVisibility(View.VISIBLE);
        } else {
            btn_checkupdate.setVisibility(View.VISIBLE);
            btn_availableupdate.setVisibility(View.GONE);
        }

        mOperationMode = prefs.getString("OperationMode", "0");
        Log.d(TAG, "operation mode = " + mOperationMode);

        // isSCActivate decides in TestGoFunc whether operation mode "1" may start a test.
        isSCActivate = prefs.getBoolean("isSCActivate", false);
        Log.d(TAG, "operation mode (SC enable) = " + isSCActivate);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        try {
            registerReceiver(mUsbReceiver, filter);
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }

        Log.d(TAG,"**#[USB Receiver] registerReceiver.");

        // Reads the device name and license list from the launching intent and updates the device
        // panel.
        initConnectionInfo();

        if(!isConnected){
            setContype();
            setTargettype();
            fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        }

    }

    /**
     * Reads the device name and license list from the intent extras. For wifi links it checks the
     * name prefix for the target type; USB links to CA5G and ONA skip the check. isConnected is
     * set true before the checks, so a rejected name returns with it still true and the device
     * panel unchanged. The target's license parser also fills licenselist for the license dialog.
     */
    private void initConnectionInfo() {
        Intent data = getIntent();

        String devicename = data.getExtras().getString("devicename");

        Log.d(TAG,"devicename = "+devicename);
        strConnectedDevice = devicename;
        data.getExtras().getString("GSSlicense");
        // Removes brackets and spaces to leave a plain comma list: "[a, enabled, b]" becomes
        // "a,enabled,b".
        String phone_number = data.getExtras().getString("Devicelicense").replace("[","")
                .replace("]","").replace(" ","");

        final String EAGLEEYECOMMENT = "JD";
        final String CA5GCOMMENT = "CA";
        final String ONACOMMENT = "ON";
        final String BREAKCONNECTION = "BREAK";

        isConnected = true;

        if(targetType.equals("CA4G")) {
            try {
                // A CA4G name must start with the two characters in EAGLEEYECOMMENT. A
                // one-character name makes substring throw, which is caught and also rejects it.
                if (devicename.equals("") || devicename.equals(null)) return;
                if (!devicename.substring(0, 2).equals(EAGLEEYECOMMENT)) return;
            } catch (Exception e) {
                Log.e(TAG,e.toString());
                return;
            }
        } else if (targetType.equals("CA5G")) {
            if(conType.equals("wifi")) {
                try {
                    if(devicename.equals(null)) {
                        Toast.makeText(mContext,R.string.idn_wrong_info, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // An empty name skips the prefix test and is accepted. A name with any other
                    // prefix is rejected, and the BREAK name also shows the close-application
                    // toast.
                    if(devicename.length() != 0 && !devicename.substring(0,2).equals(CA5GCOMMENT)) {
                        if (devicename.equals(BREAKCONNECTION)) {
                            Toast.makeText(mContext,R.string.close_application,Toast.LENGTH_LONG).show();
                        }
                        return;
                    }
                } catch(Exception e) {
                    Log.e(TAG,"Connection error! = "+e.toString());
                    return;
                }
            }
        } else {
            if(conType.equals("wifi")) {
                try {

                    if(devicename.equals(null)) {
                        Toast.makeText(mContext,R.string.idn_wrong_info, Toast.LENGTH_LONG).show();
                        checkdevice.CheckDeviceFinished();
                        return;
                    }

                    // Same prefix rule as CA5G, using ONACOMMENT.
                    if(devicename.length() != 0 && !devicename.substring(0,2).equals(ONACOMMENT)) {
                        if (devicename.equals(BREAKCONNECTION)) {
                            DeviceConnectProgressDialog.dismiss();
                            Toast.makeText(mContext,R.string.close_application,Toast.LENGTH_LONG).show();
                        }
                        else
                            Log.d(TAG,"Connection Failed. wrong device info.");

                        return;
                    }
                } catch(Exception e) {
                    Log.e(TAG,e.toString());
                    return;
                }
            }
        }

        // Sets the device image and display name for each target. The firmware text is mCA5GVer
        // for every target, shown in a smaller size for CA5G and ONA.
        if(targetType.equals("CA4G")) {
            iv_con_device.setImageResource(R.drawable.img_jd785a);
            tv_con_name.setText(getTargetTypeString(targetType));
            tv_con_name.setTypeface(null,Typeface.BOLD);
            tv_con_fw_text.setText(mCA5GVer);

            if(checkLicense(phone_number)) isLicenseEnabled = true;
            else isLicenseEnabled = false;
        } else if(targetType.equals("CA5G")) {
            iv_con_device.setImageResource(R.drawable.img_ca5000);
            tv_con_name.setText(getTargetTypeString(targetType));
            tv_con_name.setTypeface(null,Typeface.BOLD);
            tv_con_fw_text.setTextSize(10);
            tv_con_fw_text.setText(mCA5GVer);

            if(checkLicense5G(phone_number)) isLicenseEnabled = true;
            else isLicenseEnabled = false;
        } else {
            iv_con_device.setImageResource(R.drawable.img_ona800);
            tv_con_name.setText(getTargetTypeString(targetType));
            tv_con_name.setTypeface(null,Typeface.BOLD);
            tv_con_fw_text.setTextSize(10);
            tv_con_fw_text.setText(mCA5GVer);

            if(checkLicenseONA(phone_number)) isLicenseEnabled = true;
            else isLicenseEnabled = false;
        }

        Log.d(TAG,"info- initConnectionInfo done!");

    }

    /**
     * Returns the display name for a target type; an unknown type gets the same name as CA5G.
     */
    public String getTargetTypeString(String targetType){
        String out;

        if(targetType.equals("CA4G")) out = "CellAdvisor";
        else if(targetType.equals("CA5G")) out = "CellAdvisor 5G";
        else if(targetType.equals("ONA")) out = "OneAdvisor 800";
        else out = "CellAdvisor 5G";

        return out;
    }

    /**
     * CA4G license parser. Tokens 1, 3, 5, 7 and 9 of the comma list fill slots 0 to 4, each true
     * only for the exact word "enable", and the result is slot 1. With fewer than ten tokens, the
     * index error is caught and false is returned, keeping the slots already filled. For
     * "a,enable,b,enable,c,x,d,x,e,enable" the slots are true, true, false, false, true and the
     * result is true.
     */
    private boolean checkLicense(String data) {
        String[] smsplit = data.split("[,]");

        int j=0;

        try {
            for(int i=1 ; i<10 ; i+=2) {
                if(smsplit[i].equals("enable")) licenselist[j] = true;
                else licenselist[j] = false;

                Log.d(TAG,"licenselist["+j+"] = "+ licenselist[j]);
                j++;
            }
        } catch(Exception e) {
            Log.d(TAG,e.toString());
            return false;
        }

        if(licenselist[1]) return true;
        else return false;
    }

    /**
     * CA5G license parser. The first four tokens fill slots 0 to 3, each true only for "enabled";
     * slot 1 becomes gssLicense and slot 0 is the result. With fewer than four tokens the index
     * error is caught, and the result is slot 0, which the first pass always sets because split
     * returns at least one token. For "enabled,disabled,enabled,enabled" the result is true and
     * gssLicense is "false".
     */
    private boolean checkLicense5G(String data) {

        Log.d(TAG,"checkLicense5G = "+data);
        String[] smsplit = data.split("[,]");

        int license_len = 4;    // default value

        if(smsplit.length != license_len) Log.d(TAG,"license size = "+smsplit.length);

        if(smsplit.length == 4) {
            Log.d(TAG,"ca5g license[0] = "+smsplit[0]);
            Log.d(TAG,"ca5g license[1] = "+smsplit[1]);
            Log.d(TAG,"ca5g license[2] = "+smsplit[2]);
            Log.d(TAG,"ca5g license[3] = "+smsplit[3]);
        }

        Log.d(TAG,"licenselist total count = "+license_len);

        int j=0;

        // license to array
        try {
            for (int i = 0; i < license_len; i++) {
                if(smsplit[i].equals("enabled")) licenselist[j] = true;
                else licenselist[j] = false;

                Log.d(TAG,"licenselist["+j+"] = "+licenselist[j]);
                j++;
            }
            gssLicense = String.valueOf(licenselist[1]);
            if (licenselist[0]) return true;
            else return false;

        } catch (Exception e) {
            if( licenselist[0] ) return true;
            Log.d(TAG,e.toString());
            return false;
        }
    }

    /**
     * ONA license parser with the same rules as checkLicense5G: four "enabled" flags, slot 1 as
     * gssLicense and slot 0 as the result.
     */
    private boolean checkLicenseONA(String data) {

        String[] smsplit = data.split("[,]");

        int license_len = 4;    // default value

        if(smsplit.length != license_len) Log.d(TAG,"license size = "+smsplit.length);

        int j=0;

        Log.d(TAG,"licenselist total count = "+license_len);

        // license to array
        try {
            for (int i = 0; i < license_len; i++) {
                if(smsplit[i].equals("enabled")) licenselist[j] = true;
                else licenselist[j] = false;

                Log.d(TAG,"licenselist["+j+"] = "+licenselist[j]);
                j++;
            }
            gssLicense = String.valueOf(licenselist[1]);
            if (licenselist[0]) return true;
            else return false;

        } catch (Exception e) {
            if( licenselist[0] ) return true;
            Log.d(TAG,"licenselist exc "+license_len);
            Log.d(TAG,e.toString());
            return false;
        }
    }

    /**
     * Compares the version fields of a server file name with the fixed tablet version "1.7.0".
     * After splitting on dots, server fields 1 to 3 are compared with tablet fields 0 to 2, so the
     * name is expected to start with one leading field. For example, "app.1.8.0.apk" splits into
     * [app,1,8,0,apk]: 1 equals 1, then 8 > 7 returns true. A higher tablet field, or all fields
     * equal, sets isLatestVersionSftp and returns false.
     */
    private boolean checkNewVersionFunc(String serverVer) {
        String Tabletver = "";
        try {
            Tabletver = "1.7.0";
        } catch(Exception e) { e.toString();}

        try {
            String[] sversion = serverVer.split("[.]");
            for (int i = 0; i < sversion.length; i++) {
                Log.d(TAG, "Server_ver[" + i + "] = " + sversion[i]);
            }

            String[] tversion = Tabletver.split("[.]");
            for (int i = 0; i < tversion.length; i++) {
                Log.d(TAG, "Tablet_ver[" + i + "] = " + tversion[i]);
            }

            if (Integer.parseInt(sversion[1]) > Integer.parseInt(tversion[0])) return true;
            else if (Integer.parseInt(sversion[1]) < Integer.parseInt(tversion[0])) {
                isLatestVersionSftp = true;
                return false;
            }

            if (Integer.parseInt(sversion[2]) > Integer.parseInt(tversion[1])) return true;
            else if (Integer.parseInt(sversion[2]) < Integer.parseInt(tversion[1])) {
                isLatestVersionSftp = true;
                return false;
            }

            if (Integer.parseInt(sversion[3]) > Integer.parseInt(tversion[2])) return true;
            else if (Integer.parseInt(sversion[3]) < Integer.parseInt(tversion[2])) {
                isLatestVersionSftp = true;
                return false;
            }

            // Names with more than five fields carry a build number at index 4. "app.1.7.0.2.apk"
            // splits into six fields with equal main fields, and 2 is greater than the tablet
            // build 0, so an update is offered.
            if (sversion.length > 5) {
                Log.d(TAG, "For QA Release");
                Log.d(TAG, "Server version = " + serverVer);
                Log.d(TAG, "Tablet version = " + Tabletver);
                int Tablet_betaver = (tversion.length > 3) ? Integer.parseInt(tversion[3]) : 0;
                Log.d(TAG, "Tablet betaver = " + Tablet_betaver);

                if (Integer.parseInt(sversion[4]) > Tablet_betaver) return true;
            }
        } catch (Exception e) {
            // A null name, too few fields or a non-numeric field ends here with false and leaves
            // isLatestVersionSftp unchanged, so the caller reports a failed check unless that flag
            // is already set.
            e.getStackTrace();
            return false;
        }

        isLatestVersionSftp = true;
        return false;
    }

    /**
     * Runs on the main thread once the polling thread sees a connected session. It starts the
     * remote listing of the upgrade folder, then sleeps 2 s on the main thread before closing the
     * check spinner.
     */
    private void remote_handleMessage(Message msg) {
        if (msg.what == 0) {
            Log.d(TAG, "handler session connected = " + mSessionController.getSessionConnected());
            if (mSessionController.getSessionConnected()) {
                showRemoteFiles("/upgrade/Eagleeye/");
                try {
                    Thread.sleep(2000);
                } catch (Exception e ) {
                    e.toString();
                }
                updateCheckDialog.dismiss();
            } else {
                Log.d(TAG, "session not connected 2");
            }
        }
    }

    /**
     * Handles the SFTP controller's messages on the main thread: what 0 with a completed download
     * installs the file named by mTargetFile from the APK folder.
     */
    private void download_handleMessage(Message msg) {
        if (msg.what == 0) {
            Log.d(TAG,"handler session download completed");
            if (mSessionController.getFileDownloadComplete()) {
                Log.d(TAG, "sftp downloaded file = " + mTargetFile);
                installAPK(mTargetFile);
            }
            else {
                Log.d(TAG, "session not connected 2");
            }
        }
    }

    /**
     * Looks only at the Wi-Fi network info. It returns true when that network reports connected,
     * and false otherwise or when there is no ConnectivityManager.
     */
    public boolean checkMobileInternetConn(){
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (ni != null && ni.isConnected()){
                return true;
            }
        }

        return false;
    }

    /**
     * Asks whether to open Wi-Fi settings; No just closes the dialog.
     */
    public void showWifiConnectionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle("Wi-Fi OFF...");
        alertDialogBuilder.setMessage("Do you want to go to Wi-Fi settings?")
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Copies the help files from the assets and opens them
    private class DownloadFileAsync extends AsyncTask<String, String, String> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable spinner keeps the user from starting a second copy while the assets
            // are being written.
            mProgressDialog = new ProgressDialog(EagleEyeMain_Ready_ih.this);

            final String title = getString(R.string.help_copy_title);
            mProgressDialog.setTitle(title);
            mProgressDialog.setMessage("Initializing the online help...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {

            try {
                Log.d(TAG,"copyFileOrDir > TARGET_BASE_PATH =  "+TARGET_BASE_PATH);
                Log.d(TAG,"copyFileOrDir > assets_path =  "+assets_path);
                // Copies the whole help asset tree. Failures are swallowed, and onPostExecute
                // still tries to open the PDF.
                copyFileOrDir(TARGET_BASE_PATH, assets_path);
            } catch (Exception e) {
                e.getStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // Runs on the main thread after the copy, so the viewer opens only once every file has
            // been written.
            mProgressDialog.dismiss();
            showHelpOnBrowser();
        }
    }

    /**
     * Copies assets recursively. AssetManager.list returns nothing for a file, which is then
     * copied; for a folder, the matching destination folder is created and each child is visited
     * as subPath + "/" + name. With "eagleeye_help" holding "EagleEye_Help.pdf", the second call
     * copies "eagleeye_help/EagleEye_Help.pdf" to path plus that relative path.
     */
    private void copyFileOrDir(String path,String subPath) {
        AssetManager assetManager = this.getAssets();
        String assets[] = null;
        try {
            Log.i(TAG, "copyFileOrDir() "+subPath);
            assets = assetManager.list(subPath);
            if (assets.length == 0) {
                copyFile(path,subPath);
            } else {
                String fullPath = path +subPath;
                Log.i(TAG, "path="+fullPath);
                File dir = new File(fullPath);
                // mkdirs also returns false when the folder already exists, so this log does not
                // by itself mean an error.
                if (!dir.mkdirs()) Log.i(TAG, "could not create dir "+fullPath);
                for (int i = 0; i < assets.length; ++i) {
                    String p;
                    if (subPath.equals("")) p = "";
                    else p = subPath +"/";
                    copyFileOrDir(path,p + assets[i]);
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, "I/O Exception", ex);
        }
    }

    /**
     * Streams one asset to path + subPath in 1 KB chunks; any failure is logged with the target
     * path.
     */
    private void copyFile(String path,String subPath) {
        AssetManager assetManager = this.getAssets();
        String a_path = null;
        try {
            Log.i("tag", "copyFile() "+subPath);
            InputStream in = assetManager.open(subPath);
            a_path = path +subPath;
            OutputStream out = new FileOutputStream(a_path);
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
            Log.e("tag", "Exception in copyFile() of "+ a_path);
            Log.e("tag", "Exception in copyFile() "+e.toString());
        }
    }

    /**
     * Starts the update check: shows a non-cancelable spinner, schedules the 10 s timeout, clears
     * m_updateChecked and connects on a worker thread. After sftp_connect returns, the worker
     * posts what 0 to handler, which starts the polling thread. This order matters because the
     * poll reads mSessionController, which sftp_connect creates.
     */
    private void checkStartUpdate() {

        updateCheckDialog = new ProgressDialog(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        updateCheckDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        updateCheckDialog.setCancelable(false);
        updateCheckDialog.setMessage(getResources().getString(R.string.about_update_checkUpdate));
        updateCheckDialog.show();
        mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT,10000);

        m_updateChecked = false;

        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                sftp_connect();
                handler.sendEmptyMessage(0);
            }
        });
        t1.start();
    }

    /**
     * Timeout for checkStartUpdate. If no result has arrived after 10 s, it marks the check
     * finished so the poll loop stops, closes the spinner, plays a sound and reports failure.
     */
    Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if( msg.what == TIME_OUT && m_updateChecked == false ) {
                m_updateChecked = true;
                updateCheckDialog.dismiss();
                mSound.PlaySound(0, 2);
                Toast.makeText(mContext,R.string.main_toast_checkupdate_fail,Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Created as a field on the main thread, so its messages run there; each message starts one
     * polling thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // polls until the SFTP session is connected, then lists the remote files
            Thread t2 = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // Checks every 3 s. A timeout or a finished check ends the loop, and a
                            // connected session is handed to remoteHandler once.
                            Thread.sleep(3000);
                            if (m_updateChecked) break;
                            if (mSessionController.getSessionConnected()) {
                                Log.d(TAG, "session connected 1");
                                remoteHandler.sendEmptyMessage(0);
                                break;
                            } else {
                                Log.d(TAG, "sesson not connected 1");
                            }
                        } catch (InterruptedException e) { }
                    }
                }
            });
            t2.start();
        }
    };

    /**
     * Builds the session info from SFTPUtill's credentials on port 22 and connects the shared
     * controller, with downHandler receiving its messages. The first call also stores the external
     * storage root in mRootFile.
     */
    private void sftp_connect() {
        SFTPUtill sftp = new SFTPUtill("/upgrade/Eagleeye/");
        mSUI = new SessionUserInfo(sftp.user, sftp.host, sftp.password, 22);

        if (mSessionController == null) {
            mSessionController = SessionController.getSessionController();
            Log.d(TAG, "sftp session " + sftp.user + " / " + sftp.host + " / " );
            mSessionController.setUserInfo(mSUI);
            mSessionController.setHanlder(downHandler);
            mSessionController.connect();
            mRootFile = Environment.getExternalStorageDirectory();
        } else {
            mSessionController.setUserInfo(mSUI);
            mSessionController.setHanlder(downHandler);
            mSessionController.connect();
        }
        mSessionController.setPath("");
    }

    /**
     * Lists the remote folder through the controller. The callback takes entry 0 as the candidate,
     * checks its version and marks the check finished. It then either offers the update or
     * restores the check button with a current-version or failure toast. An empty listing leaves
     * mTargetFile as set by any earlier check.
     */
    private void showRemoteFiles(String path) {
        final ProgressDialog progressDialog = new ProgressDialog(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // A one-element array lets the anonymous callback store its result.
        final Boolean[] isAvailable = new Boolean[1];
        isAvailable[0] = false;

        try {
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
                public void onTaskFinished(Vector<ChannelSftp.LsEntry> lsentrys) {
                    files = lsentrys;

                    Log.d(TAG, "sftp remote files = " + (files == null ? 0 : files.size()));
                    progressDialog.dismiss();
                    if (files != null && !files.isEmpty()) {
                        Log.d(TAG, "session sftp file list = " + files.get(0));
                        if (files.size() > 1) Log.d(TAG, "session sftp file list = " + files.get(1));
                        String fileName = files.get(0).getFilename();
                        mTargetFile = fileName;
                        long size = files.get(0).getAttrs().getSize();
                        Log.d(TAG, "session sftp file name  = " + fileName);
                    }
                    Log.d(TAG, "session sftp check file = " + mTargetFile);
                    // A null mTargetFile makes checkNewVersionFunc return false through its catch.
                    isAvailable[0] = checkNewVersionFunc(mTargetFile);
                    Log.d(TAG, "session sftp check new version ready!! = " + String.valueOf(isAvailable[0]));
                    m_updateChecked = true;
                    if (isAvailable[0]) {
                        checkInstallFile(isAvailable[0]);
                    }
                    else {
                        btn_checkupdate.setVisibility(View.VISIBLE);
                        btn_availableupdate.setVisibility(View.GONE);
                        if (isLatestVersionSftp) {
                            Toast.makeText(mContext, R.string.about_update_isLastest, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }, path);
        } catch (JSchException e1) {
            Log.e(TAG, "ShowRemoteFiles exception " + e1.getMessage());
            progressDialog.dismiss();
        } catch (SftpException e2) {
            Log.e(TAG, "ShowRemoteFiles exception " + e2.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Stores update_avail and the last-check text, then updates the buttons. With an update
     * available it asks the user: OK starts the SFTP download and Later does nothing. commit
     * follows each put, so each write is saved as it is made.
     */
    private void checkInstallFile(boolean isavail) {
        final AlertDialog alertbox;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                getBaseContext()).edit();
        editor.putBoolean("update_avail", isavail);
        editor.commit();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");

        // The stored text is the localized last-check prefix followed by the current date as
        // year/month/day.
        editor.putString("lastupdate", getResources().getString(R.string.about_update_lastcheckon)+
                df.format(c.getTime()));
        editor.commit();

        if(!isavail) {
            btn_checkupdate.setVisibility(View.VISIBLE);
            btn_availableupdate.setVisibility(View.GONE);

            if(isLatestVersionSftp) {
                Toast.makeText(mContext, R.string.about_update_isLastest, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext,R.string.main_toast_checkupdate_fail,Toast.LENGTH_LONG).show();
            }
        } else {
            btn_checkupdate.setVisibility(View.GONE);
            btn_availableupdate.setVisibility(View.VISIBLE);
            alertbox = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(R.string.about_update_newversionAvail)
                    .setPositiveButton(R.string.about_update_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG,"session - start to sftp download");

                            sftp_downloadFile();
                        }
                    }).setNegativeButton(R.string.about_update_later, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Downloads entry 0 of the last listing into the APK folder, creating the folder if
     * checkEagleFolder removed it, and hands a horizontal progress dialog to the controller.
     * Completion is reported through downHandler. With no listing, both names stay empty strings.
     */
    final void sftp_downloadFile() {
        if (mSessionController != null) {
            String localfile = "";
            String remotefile = "";
            SftpProgressDialog progressDialog = new SftpProgressDialog(EagleEyeMain_Ready_ih.this, 0);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage(getResources().getString(R.string.about_update_downloading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            try {
                if (files != null) {
                    String filename = files.get(0).getFilename();
                    Log.d(TAG, "session remote file name = " + filename);
                    String rname = "/upgrade/Eagleeye/upgrade_test/" + filename;
                    Log.d(TAG, "session remote file rname = " + rname);
                    remotefile = filename;

                    File eagle_apk = new File(EagleeyeUtils.PATH_EAGLE_APK);
                    if (!eagle_apk.exists()) {
                        Log.e(TAG, "error = " + eagle_apk.getPath());
                        eagle_apk.mkdir();
                    }

                    String lname = EagleeyeUtils.PATH_EAGLE_APK + filename;
                    Log.d(TAG, "session local file name = " + lname);
                    localfile = lname;
                }
                final boolean result = mSessionController.downloadFile(remotefile, localfile, progressDialog);
                Log.d(TAG, "session sftp_download2 = " + result);
            } catch (JSchException e2) {
                Log.d(TAG, "JschException " + e2.getMessage());
            } catch (SftpException e1) {
                Log.d(TAG, "SftpException " + e1.getMessage());
            }
        }
    }

    /**
     * The division by 1000 is an integer division done before scaling, so the result is a whole
     * number of thousands: 2,345,678 gives 2345, then 2345.0.
     */
    private double getRound(long size) {
        return Math.round(size / 1000L * 100.0) / 100.0;
    }

    /**
     * Update check over the SFTP listing in files. It schedules its own 12 s timeout, records
     * mTargetFile, stores update_avail false with the check date, resets the update icon and text,
     * and shows a toast; it always returns false.
     */
    class CheckNewVersionSFTP extends AsyncTask<Void, Integer, Boolean> {

        final EagleEyeMain_Ready_ih eagleEyeMain = EagleEyeMain_Ready_ih.this;
        SftpProgressDialog sftpprogressDialog = new SftpProgressDialog(EagleEyeMain_Ready_ih.this, 0);
        AlertDialog alertbox;

        String targetFile;

        /**
         * Shadows the outer TIME_OUT (1001) with 10, the code this task's own timeout handler
         * matches.
         */
        int TIME_OUT = 10;
        boolean isChecked = false;
        boolean isLatestVersion = false;

        Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == TIME_OUT && !isChecked) {
                    mSound.PlaySound(0, 2);
                    Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };

        /**
         * Private constructor: instances are created only from within the enclosing activity.
         */
        private CheckNewVersionSFTP() {
        }

        @Override
        protected void onPreExecute() {
            mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT,12000);
            isChecked = false;

            Log.d(TAG,"CheckNewVersion onPreExecute~");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                if (files != null) {
                    Log.d(TAG, "session sftp file list = " + files.get(0));
                    String fileName = files.get(0).getFilename();
                    Log.d(TAG, "session sftp file name  = " + fileName);

                    mTargetFile = fileName;
                }

                isChecked = true;

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                        getBaseContext()).edit();
                editor.putBoolean("update_avail", false);
                editor.commit();

                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");

                editor.putString("lastupdate", getResources().getString(R.string.about_update_lastcheckon)+
                        df.format(c.getTime()));
                editor.commit();

                iv_main_update.setImageResource(R.drawable.icon_timeclock_48x48_normal);
                tv_update.setText(R.string.main_check_update);

                if(isLatestVersion) {
                    Toast.makeText(mContext, R.string.about_update_isLastest, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext,R.string.main_toast_checkupdate_fail,Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) { e.printStackTrace(); }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Log.d(TAG,"CheckNewVersion onPostExecute~");

            super.onPostExecute(aBoolean);
        }
    }

    /**
     * FTP update check as an AsyncTask. onPreExecute shows a spinner and sets a 10 s timeout; the
     * background step connects, lists and checks the version; onPostExecute shows and stores the
     * result on the main thread.
     */
    private class CheckNewVersion extends AsyncTask<Void, Integer, Boolean> {

        ProgressDialog asyncDialog = new ProgressDialog(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        AlertDialog alertbox;

        FTPUtill ftp;
        FTPFile targetFile;

        int TIME_OUT = 10;
        boolean isChecked = false;
        boolean isLatestVersion = false;

        Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == TIME_OUT && !isChecked) {
                    asyncDialog.dismiss();
                    mSound.PlaySound(0, 2);
                    Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setCancelable(false);
            asyncDialog.setMessage(getResources().getString(R.string.about_update_checkUpdate));
            asyncDialog.show();
            mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT,10000);
            isChecked = false;

            Log.d(TAG,"CheckNewVersion onPreExecute~");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Log.d(TAG,"CheckNewVersion doInBackground~");
                // Closes any connection left from an earlier run before opening a new one.
                if(ftp != null) {
                    ftp.disconnect();
                    ftp = null;
                }
                ftp = new FTPUtill("/upgrade/Eagleeye/");
                ftp.connect();
                ftp.login();
                ftp.cd();

                FTPFile files[] = ftp.list();

                if(files != null) {
                    // The third entry of the listing is the candidate. A shorter or null listing
                    // throws when it is used, which is caught and gives false.
                    targetFile = files[2];
                }

                ftp.logout();
                ftp.disconnect();

                if(checkNewVersion(targetFile.getName())) return true;

            } catch (Exception e) { e.printStackTrace(); }
            return false;
        }

        /**
         * Same field rule as checkNewVersionFunc, except that it sets this task's isLatestVersion.
         */
        private boolean checkNewVersion(String serverVer) {
            String Tabletver = "";
            try {
                Tabletver = "1.7.0";
            } catch(Exception e) { e.toString();}

            try {
                String[] sversion = serverVer.split("[.]");
                for (int i = 0; i < sversion.length; i++) {
                    Log.d(TAG, "Server_ver[" + i + "] = " + sversion[i]);
                }

                String[] tversion = Tabletver.split("[.]");
                for (int i = 0; i < tversion.length; i++) {
                    Log.d(TAG, "Tablet_ver[" + i + "] = " + tversion[i]);
                }

                if (Integer.parseInt(sversion[1]) > Integer.parseInt(tversion[0])) return true;
                else if (Integer.parseInt(sversion[1]) < Integer.parseInt(tversion[0])) {
                    isLatestVersion = true;
                    return false;
                }

                if (Integer.parseInt(sversion[2]) > Integer.parseInt(tversion[1])) return true;
                else if (Integer.parseInt(sversion[2]) < Integer.parseInt(tversion[1])) {
                    isLatestVersion = true;
                    return false;
                }

                if (Integer.parseInt(sversion[3]) > Integer.parseInt(tversion[2])) return true;
                else if (Integer.parseInt(sversion[3]) < Integer.parseInt(tversion[2])) {
                    isLatestVersion = true;
                    return false;
                }

                if (sversion.length > 5) {
                    Log.d(TAG, "For QA Release");
                    Log.d(TAG, "Server version = " + serverVer);
                    Log.d(TAG, "Tablet version = " + Tabletver);
                    int Tablet_betaver = (tversion.length > 3) ? Integer.parseInt(tversion[3]) : 0;
                    Log.d(TAG, "Tablet betaver = " + Tablet_betaver);

                    if (Integer.parseInt(sversion[4]) > Tablet_betaver) return true;
                }
            } catch (Exception e) {
                e.getStackTrace();
                return false;
            }

            isLatestVersion = true;
            return false;
        }

        /**
         * Closes the spinner and sets isChecked, which stops a still-pending timeout from
         * reporting failure. It then stores the result and date, and offers the FTP download when
         * an update exists.
         */
        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            Log.d(TAG,"CheckNewVersion onPostExecute~");
            asyncDialog.dismiss();

            isChecked = true;

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    getBaseContext()).edit();
            editor.putBoolean("update_avail", aBoolean);
            editor.commit();

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");

            editor.putString("lastupdate", getResources().getString(R.string.about_update_lastcheckon)+
                    df.format(c.getTime()));
            editor.commit();

            if(!aBoolean) {
                btn_checkupdate.setVisibility(View.VISIBLE);
                btn_availableupdate.setVisibility(View.GONE);

                if(isLatestVersion) {
                    Toast.makeText(mContext, R.string.about_update_isLastest, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext,R.string.main_toast_checkupdate_fail,Toast.LENGTH_LONG).show();
                }

            } else {
                btn_checkupdate.setVisibility(View.GONE);
                btn_availableupdate.setVisibility(View.VISIBLE);
                alertbox = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(R.string.about_update_newversionAvail)
                        .setPositiveButton(R.string.about_update_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                new DownloadApplication().execute();
                            }
                        }).setNegativeButton(R.string.about_update_later, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }

            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Downloads the update over FTP. It lists the folder again, takes the third entry, deletes any
     * local copy with the same name and shows progress in kilobytes. It returns the file name on
     * success and null otherwise, and onPostExecute passes either to installAPK.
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

            // Progress dialog for downloading the update
            dialog.setMessage(getResources().getString(R.string.about_update_downloading));
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.setCancelable(false);
            dialog.setProgressNumberFormat("%1dKB / %2dKB");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            FTPUtill ftp = new FTPUtill("/upgrade/Eagleeye/");
            FTPFile targetFile;
            FTPFile files[];

            try {
                ftp.connect();
                ftp.login();
                ftp.cd();
                files = ftp.list();
                targetFile = files[2];
            } catch (Exception e) {
                e.getStackTrace();
                return null;
            }

            String apkfilename = EagleeyeUtils.PATH_EAGLE_APK;
            File apkfile = new File(apkfilename + targetFile.getName());
            Log.d("FTPTask", "apkfile = " + apkfile.toString());
            if (apkfile.exists()) {
                Log.d("FTPTask", "apkfile exists >> delete file");
                apkfile.delete();
            }

            // Progress is counted in thousands of bytes: a 5,432,100-byte file gives a maximum of
            // 5432, matching the KB figures in the progress number format.
            int max = (int) (targetFile.getSize() / 1000);

            Log.d("FTPTask", "maxsize = " + max);
            dialog.setMax(max);

            CopyStreamAdapter listener = new CopyStreamAdapter() {

                @Override
                public void bytesTransferred(
                        long totalBytesTransferred, int bytesTransferred, long streamSize) {
                    // this method will be called everytime some new bytes are transferred

                    int percent = (int) (totalBytesTransferred / 1000);
                    Log.d("FTPTask", "percent = " + percent);
                    // publishProgress forwards the count to onProgressUpdate on the main thread.
                    DownloadApplication.this.publishProgress(new Integer[]{percent});
                }
            };
            ftp.ftpClient.setCopyStreamListener(listener);

            try {
                // A false result from DownloadContents falls through to return null, and an
                // exception also returns null.
                if(ftp.DownloadContents(targetFile)) {
                    return targetFile.getName();
                }
            } catch(Exception e) {
                Toast.makeText(mContext, R.string.main_toast_download_fail, Toast.LENGTH_LONG).show();
                return null;
            }

            Log.d("FTPTask", "FTP File list complete = " + files.length);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            dialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String strs) {
            super.onPostExecute(strs);
            Log.v("FTPTask", "FTP connection complete");
            Log.v("FTPTask", "strs = " + strs);

            // A null name builds a path ending in "null" inside installAPK; unless such a file
            // exists, its exists check fails and the download-failed toast is shown.
            installAPK(strs);

            dialog.dismiss();
        }
    }

    private void installAPK(String filename) {

        Log.v("FTPTask", "installAPK > filename = "+filename);
        String apkfilename = EagleeyeUtils.PATH_EAGLE_APK;
        File apkfile = new File(apkfilename + filename);

        if (!apkfile.exists()) {
            Log.v("FTPTask","apkfile is not exist");
            Toast.makeText(mContext, R.string.main_toast_download_fail, Toast.LENGTH_LONG).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Uri uri = FileProvider.getUriForFile(mContext,
                    "soltetec.viavi.com.soltetec.provider",
                    apkfile);
            Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls() ) {
                callInstallProcess(apkfile.toString(),INSTALL_PACKAGES_REQUESTCODE);
            }

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            startActivity(intent);
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                getBaseContext()).edit();
        editor.putBoolean("update_avail", false);
        editor.commit();
    }

    /**
     * Static variant that takes a full file path and the caller's Context. It follows the same
     * steps as installAPK but stores update_avail as true at the end.
     */
    public static void installAPKTo(Context context, String filename) {

        Log.v("FTPTask", "installAPKTo > filename = " + filename);
        String apkfilename = EagleeyeUtils.PATH_EAGLE_APK;
        File apkfile = new File(filename);
        Log.d("APKinstall", "install filename = " + filename);

        if (!apkfile.exists()) {
            Log.v("APKinstall","apkfile is not exist");
            Toast.makeText(context, R.string.main_toast_download_fail, Toast.LENGTH_LONG).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Uri uri = FileProvider.getUriForFile(context,
                    "soltetec.viavi.com.soltetec.provider",
                    apkfile);
            Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Log.d("APKInstall","installer = "+context.getPackageManager().canRequestPackageInstalls());

            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls() ) {
                callInstallProcess(context,apkfile.toString(),INSTALL_PACKAGES_REQUESTCODE);
            }

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                context).edit();
        editor.putBoolean("update_avail", true);
        editor.commit();
    }

    /**
     * Starts the INSTALL_PACKAGE activity for a file through the fixed FileProvider authority with
     * read access granted. Any failure, such as getUriForFile rejecting a path outside the
     * provider's roots, is logged and swallowed.
     */
    public static void callInstallProcess(Context context, String path,int requestCode) {
        try {

            Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(context,
                    "soltetec.viavi.com.soltetec.provider",
                    file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        } catch (Exception e) {
            Log.d("Main", e.toString());
        }
    }

    /**
     * Instance form of callInstallProcess that uses this activity's context.
     */
    public void callInstallProcess(String path,int requestCode) {
        try {
            Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(mContext,
                    "soltetec.viavi.com.soltetec.provider",
                    file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }
    /**
     * Stores the default display's size in pixels.
     */
    private void getScreenDimensions() {
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;

        Log.d(TAG,"resolution width = "+screen_width+" / "+
                "height = "+screen_height);
    }

    /**
     * Shows a toast when the storage write permission requested by requestPermission is granted.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == REQUEST_WRITE_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.toast_permission, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE has not been granted.
     */
    private boolean canReadWriteExternal() {
        return ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED));
    }

    /**
     * The answer arrives in onRequestPermissionsResult under REQUEST_WRITE_PERMISSION.
     */
    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);

    }

    /**
     * Action of the permission broadcast built in onCreate and handled by mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private static PendingIntent mPermissionIntent;
    UsbManager mUsbManager;

    /**
     * Handles USB events while the screen is resumed. Attach marks the cable present and requests
     * access to the device; detach clears it. A granted permission with a device switches conType
     * to usb and reapplies the target type; a denial only clears isUSBPermission and shows a
     * toast.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE ATTACHED");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
                isUSBCableConnected = true;
                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE DETACHED");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
                isUSBCableConnected = false;
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                // Holds the receiver's own lock while the permission result is applied.
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            Log.d(TAG, "permission OK. " + device);
                            isUSBPermission = true;
                            isUSBCableConnected = true;
                            conType = "usb";
                            setContype();
                            setTargettype();
                        }
                    } else {
                        isUSBPermission = false;
                        Toast.makeText(mContext,"Permission denied for USB device",Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "permission denied for device " + device);
                    }
                }
            }
        }
    };

    /**
     * Loops with no exit, checking the SFTP controller's download flag on every pass and calling
     * installAPK with the name of mRootFile whenever the flag is set.
     */
    private Runnable installAPKRun = new Runnable() {
        @Override
        public void run() {
            for(;;) {
                Log.d(TAG, "session check install apk");
                if (mSessionController.getSftpController().getDownloadComplete()) {
                    Log.d(TAG, "install APK = " + mRootFile.getName());
                    installAPK(mRootFile.getName());
                }
            }
        }
    };

    /**
     * Connection callback from CheckDevice. This screen does nothing with it and takes its
     * connection details from the launching intent instead.
     */
    @Override
    public void onConnected(DeviceInfo deviceInfo) {

    }
}
